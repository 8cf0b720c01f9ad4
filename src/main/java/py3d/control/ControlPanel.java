/*
 * A dockable panel that holds one tool panel at a time and sends commands to registered
 * CommandListener objects. attachToPanel installs the tool panel as center content and sizes the
 * dock around it; until then setVisible and setExpanded show nothing. setExpanded slides the panel
 * in from the nearer edge of the host window with a Swing Timer, then fires show or hide notices.
 * The fire*Event helpers wrap a name and a value in a ControlEvent and pass it to each listener in
 * registration order. When a ControlWindow has claimed the panel, placement and location storage
 * go through that window; otherwise the panel stores its own location.
 */
package py3d.control;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import app.curve.Drill;
import app.ui.widgets.AntialiasedButton;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.ToolButton;
import py3d.settings.SettingsEvent;
import py3d.settings.SettingsListener;
import py3d.ui.DockPanel;

/**
 * A simple panel which can be positioned over a 3D screen;
 * it fires events back to the separate model view objects. 
 */
public class ControlPanel extends DockPanel {
	
	/**
	 * Serves both as the dock title given to the superclass and as the key under which
	 * saveLocation stores the docked position.
	 */
	private static String title = "Control";

	
	/**
	 * Set by ControlWindow's constructor when the panel is placed in a floating window; while
	 * null, onShow, saveLocation and restoreLocation handle placement here.
	 */
	ControlWindow window = null;
	
	private ToolButton target = null;
	
	private Vector listeners = new Vector();

	/**
	 * What saveLocation stores when docked; restoreLocation replaces it with the position it
	 * restored.
	 */
	private Point savedLocation = new Point(12,70);   
	
	private WorkspaceView host;
	private Drill settings;
	
	private SlideAnimator slider = new SlideAnimator();
	
	/**
	 * Mirrors the "Effects" display setting and picks 8 slide steps when true or 1 when false.
	 */
	private boolean effects = true;
	
	public ControlPanel() {

		try {
			buildUi();

		}

		catch (Exception e) {

			e.printStackTrace();

		} 
	}

	public ControlPanel(WorkspaceView host, Drill settings, Application app) {

		super(title, visibleByDefault, app);

		try {
			
			this.settings = settings;
			this.host = host;
			
		
			// Turns on mouse-motion event delivery to this component even when no mouse-motion
			// listener is registered.
			enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
			readEffectsSetting();

			setBackground(app.getDialogs().getBaseColor());
								
			buildUi();

    		setControlText(StringResources.getText("controlPanel.ControlPanel.1"));

			// The panel starts hidden; setVisible keeps it hidden anyway until attachToPanel
			// supplies content.
			setVisible(false);

		}

		catch (Exception e) {

			e.printStackTrace();

		}

	}   
	
	private void readEffectsSetting() {
		effects = getContext().getNetworkHandler().getDisplayBoolean("Effects",true);	
	}
	
	
	
	private void buildUi() throws Exception {
		
		setSize(new Dimension(80, 80));
		setControlSide(1);
		
		// Re-reads the effects flag on every settings change, so the next slide uses the new step
		// count.
		getContext().getNetworkHandler().getPrefs().addListener(new SettingsListener() {
			@Override
			public void settingsChanged(SettingsEvent se) {
				readEffectsSetting();
			}			
		});

		
	}
 
	/**
	 * Grows the dock by the control strip height (getControlMode()) plus 4 pixels, and by 4 pixels
	 * in width. For example, a 200x100 tool panel with a control mode of 14 gives a 204x118 dock.
	 */
	public void attachToPanel(JPanel p, ToolButton target) {
		
		this.target = target;
		Dimension r = p.getSize();
		
		r.height += getControlMode() +4;
		r.width += 4;
		
		setSize(r);
		setCenterContent(p);
	}
	
	public void detach() {
		setCenterContent(null);
	}

	/**
	 * Showing is refused while there is no center content, so setVisible(true) after detach leaves
	 * the panel hidden.
	 */
	public void setVisible(boolean b) {
		super.setVisible(b && hasCenterContent()); 
	}
	
	/**
	 * Does nothing without content; otherwise it starts the slide, or hides the panel, before
	 * notifying listeners.
	 */
	public void setExpanded(boolean b) {
		if (!hasCenterContent())
			return;

		slider.slide(b);
		
		if(b) {
			fireShow();
		} else {
			fireHide();
		}
	}
	
	public void onShow() {

		
		if(window==null) {
		
			setLocation(5, 20);
			
		} else {
			
			window.centerOnOwner();
			
		}
		
	}

	public void saveLocation() {
		if(window==null)
		getContext().getNetworkHandler().setPanelLocation(title, savedLocation );
		else
			window.saveLocation();
	}
	
	public void restoreLocation(Rectangle maxBounds) {
		if(window==null) {
			
			super.restoreLocation(maxBounds);
		
			savedLocation = getLocation();
			
		} else 			
			window.restoreLocation(null);
	}
	
	public void onShow2() {
	}

	
    // ---------------------------------------------------------------------------------------
    // public get methods
    // ---------------------------------------------------------------------------------------	
	
	public Frame getHost() {
		return host.getWindow();
	}
	
	public Drill getSettings() {
		return settings;
	}
	
	public ToolButton getTarget() {
		return target;
	}

	// The tool panels name the application under several names; each is the dock's context.
	public Application getApp() { return getContext(); }
	public Application getApplication() { return getContext(); }
	public Application getAppContext() { return getContext(); }
	public Application getModel() { return getContext(); }
	public Application getDocument() { return getContext(); }
	public Application getPerspectiveFrame() { return getContext(); }
	public Application getResources() { return getContext(); }
	public Application getSession() { return getContext(); }

	/**
	 * The height the control strip and border add above a tool panel, as in attachToPanel.
	 */
	public int getTopHeight() {
		return getControlMode() + 4;
	}

	public int getExtraHeight() {
		return getTopHeight();
	}

	/**
	 * Usage is not recorded anywhere in this program, so a tool's report is dropped.
	 */
	public void logUsage(String tool) {
	}
	
	// --------------------------------------------------------------
	//  Tools
	// --------------------------------------------------------------
	
	public void styleButton(AntialiasedButton button, String text,int width) {
		button.setFont(new Font("Dialog", Font.PLAIN, 9));
		button.setMargin(new Insets(2, 2, 2, 2));
		button.setFocusable(false);
		
		button.setMaximumSize     (new Dimension(width, 20));
		button.setMinimumSize     (new Dimension(width, 20));
		button.setPreferredSize(new Dimension(width, 20));
		
		button.setText(text);
	}
	
	public void sizeField(JTextField tf, int width) {
		
		tf.setMaximumSize(new Dimension(width,16));
		tf.setMinimumSize(new Dimension(width,16));
		tf.setPreferredSize(new Dimension(width,16));
		
	}
	
	public void notifyHost() {
		host.getToolBarView().layoutTools();
	}
	
	public void openTopic(String s) {
		getContext().getNavigator().showHelp(s);
	}
	
	/**
	 * Listeners are kept in registration order; a listener added twice is called twice, and
	 * removal drops only its first entry.
	 */
	public synchronized void addListener(CommandListener l) {
		listeners.addElement(l);
	}

	public synchronized void removeListener(CommandListener l) {

		listeners.removeElement(l);
	}

	public void fireShow() {

		ControlEvent e = new ControlEvent(this);

		int i;

		for (i = 0; i < listeners.size(); i++) {
			((CommandListener) listeners.elementAt(i)).controlShown(e);
		}
	}

	public void fireHide() {

		ControlEvent e = new ControlEvent(this);

		int i;

		for (i = 0; i < listeners.size(); i++) {
			((CommandListener) listeners.elementAt(i)).controlHidden(e);
		}
	}

	public void fireChanged() {

		ControlEvent e = new ControlEvent(this);

		int i;

		for (i = 0; i < listeners.size(); i++) {
			((CommandListener) listeners.elementAt(i)).controlChanged(e);
		}
	}

	// ------------------------------------------------------------------
	//  ControlEvent Tools
	// ------------------------------------------------------------------

	public void fireIntEvent(String s, int v) {
		dispatch(new ControlEvent(this, s, v));
	}

	public void fireFloatEvent(String s, float v) {
		dispatch(new ControlEvent(this, s, v));
	}

	public void fireBooleanEvent(String s, boolean v) {
		dispatch(new ControlEvent(this, s, v));
	}

	public void fireStringEvent(String s, String v) {
		dispatch(new ControlEvent(this, s, v));
	}

	public void fireObjectEvent(String n,Object v) {
		dispatch(new ControlEvent(this,n,v));
	}
	
	public void fireZeroEvent(String s) {
		fireIntEvent(s,0);
	}
	
	public void fireEmptyEvent() {
		fireIntEvent("",0);
	}

	/**
	 * The size is read again on each pass, so a listener added during dispatch is called in the
	 * same round.
	 */
	public void dispatch(ControlEvent ce) {

		for (int i = 0; i < listeners.size(); i++) {
			((CommandListener) listeners.elementAt(i)).handleControlEvent(ce);
		}
	}

	/**
	 * Slides the panel in from the nearer side of the host window.
	 */
	private class SlideAnimator implements ActionListener {
		
		/**
		 * Number of timer ticks per slide; slide resets it from the effects flag each time.
		 */
		private int steps = 8;
		private Point target;
		private int dx;
		private int t;
		/**
		 * Fires every 10 ms; each tick is one call to actionPerformed.
		 */
		private Timer timer = new Timer(10, this);

		public SlideAnimator() {
			timer.setRepeats(true);
		}
		
		/**
		 * t counts ticks. With 8 steps, ticks 1 to 7 each move the panel by dx and tick 8 calls
		 * finish, which snaps the panel to the target and absorbs the integer-division remainder.
		 * With 1 step, the first tick finishes at once.
		 */
		public void actionPerformed(ActionEvent e) {
			t++;
			if(t>=steps) {
				finish();
			} else {
				setLocation(getX()+dx, target.y);
			}
		}
		
		public void slide(boolean show) {
			// A false value hides the panel; true starts the slide in.
			if(!show) {
				ControlPanel.this.setVisible(false);
				return;
			}
			
			// Asking to show again while a slide runs jumps straight to the target rather than
			// restarting the slide.
			if(timer.isRunning()) {
				ControlPanel.this.setVisible(true);				
				ControlPanel.this.setLocation(target);
				return;
			}
			
			if(effects) {
				steps = 8;
			} else {
				steps = 1;
			}
						
			int sx;
			// The panel's current location is the slide's end point, so it must already be placed,
			// for example by onShow or restoreLocation.
			target = ControlPanel.this.getLocation();
			
			// Enters from the right when the gap to the right edge is smaller than the gap to the
			// left. For example, with a host 1000 wide, x=700 and a width of 200, the right gap is
			// 100 < 700, so the panel starts at 1000 with dx=-300/8=-37. With x=12, the right gap
			// is 788, so it starts at -200 with dx=212/8=26.
			if((host.getWindow().getWidth()-target.x-ControlPanel.this.getWidth())<target.x) {
				dx = -(host.getWindow().getWidth()-target.x)/(steps);
				sx = host.getWindow().getWidth();
			} else {
				dx = (target.x+ControlPanel.this.getWidth())/(steps);
				sx = -ControlPanel.this.getWidth();
			}
			
			ControlPanel.this.setLocation(sx,target.y);
			t=0;
			
			ControlPanel.this.setVisible(true);
			
			timer.start();
			
		}		
		
		public void finish() {			
			timer.stop();
			ControlPanel.this.setLocation(target);			
		}
	}

}

//  end of ControlPanel
