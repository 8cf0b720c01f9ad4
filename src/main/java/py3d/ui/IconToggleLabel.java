/*
 * Label that shows one of three icons depending on its state: a rollover icon while the mouse is
 * over it, a selected icon while toggled, and otherwise the normal icon. Each icon setter, each
 * hover change and each toggle change funnels into updateIcon, which picks the icon by that
 * priority, and then the label repaints. Clicking does not flip the toggled flag here; callers
 * change it through setToggled, toggle, activate or deactivate.
 */
package py3d.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import app.ui.widgets.TextLabel;

@SuppressWarnings("serial")
public class IconToggleLabel extends TextLabel {

	private boolean toggled = false;
	private ImageIcon normalIcon = null;
	private ImageIcon selectedIcon = null;
	private ImageIcon rolloverIcon = null;
	private boolean hovered = false;

	public IconToggleLabel() {
		try {
			// Field initializers run before this body, so hoverListener is already built when
			// initUi registers it.
			this.initUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

  private MouseAdapter hoverListener = new MouseAdapter(){
    public void mouseEntered(MouseEvent me) {
			hovered = true;
			updateIcon();
			repaint();
    }
    public void mouseExited(MouseEvent me) {
			hovered = false;
			updateIcon();
			repaint();
    }
	};
	
	private void initUi() {
		this.setFocusable(false);
		this.setHorizontalAlignment(SwingConstants.CENTER);
		this.addMouseListener(hoverListener);
	}

	public IconToggleLabel(String normalIconPath, String selectedIconPath, String rolloverIconPath) {
		this();
		setNormalIconPath(normalIconPath);
		setSelectedIconPath(selectedIconPath);
		setRolloverIconPath(rolloverIconPath);
	}
	public IconToggleLabel(String normalIconPath, String selectedIconPath) {
		this(normalIconPath, selectedIconPath, null);
	}
	public IconToggleLabel(String normalIconPath) {
		this(normalIconPath, null, null);
		updateIcon();		
	}

	public void setNormalIconByPath(String path) {
		setNormalIcon(new ImageIcon(path));		
	}
	public void setNormalIcon(ImageIcon icon) {
		this.normalIcon = icon;
		updateIcon();
		super.repaint();
	}
	public void setSelectedIconPath(String path) {
		if (path != null) selectedIcon = new ImageIcon(path);
		else selectedIcon=null;
		updateIcon();
		super.repaint();
	}

	public void setNormalIconPath(String path) {
		if (path != null) normalIcon = new ImageIcon(path);
		else normalIcon = null;
		updateIcon();
		super.repaint();
	}
	
	public void setRolloverIconPath(String path) {
		if (path != null) rolloverIcon = new ImageIcon(path);
		else rolloverIcon = null;
		updateIcon();
		super.repaint();
	}
	
	private void updateIcon() {
		// Hover outranks toggle, so a toggled label with a rollover icon shows the rollover icon
		// while hovered. A missing rollover or selected icon falls through to the next case, and a
		// null normal icon leaves the label with no icon.
		if(hovered && rolloverIcon!=null) {
			super.setIcon(rolloverIcon);
		} else if(toggled && selectedIcon!=null) {
			super.setIcon(selectedIcon);
		} else {
			super.setIcon(normalIcon);			
		}
	}
	
	public void setToggled(boolean toggled) {
		// Setting the same value returns before updateIcon and repaint.
		if (toggled == this.toggled) return;
		this.toggled = toggled;
		updateIcon();
		super.repaint();
	}
	
	public boolean isToggled() {
		return this.toggled;
	}
	public void toggle() {
		setToggled(!toggled);
	}
	public boolean isOn() {
		return this.isToggled();
	}
	public boolean isOff() {
		return !this.isToggled();
	}
	
	public void activate() {
		setToggled(true);
	}
	public void deactivate() {
		setToggled(false);
	}
}
