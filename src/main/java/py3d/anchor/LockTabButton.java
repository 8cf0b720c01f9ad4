package py3d.anchor;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

import py3d.ui.MenuToggleButton;

/**
 * A toggle button that locks or unlocks the page tabs.
 */
public class LockTabButton extends MenuToggleButton
{
	private ZoomToolButton tabState = null;
	private TimelinePanel editor;
	
/**
 * Instance initializer for form designer.
 */
public LockTabButton()
{
	try
	{ 
		initComponents();
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * Instance initializer for a panel.
 * @param panel  Instance of creator.
 * @param tabState  Instance to be updated.
 */
public LockTabButton(TimelinePanel panel, ZoomToolButton tabState) 
{
	try
	{
		editor = panel;
		this.tabState  = tabState;
		setSelectedIcon(new ImageIcon(editor.context.getPreferences().getImagePath("countTrackPageTabBinUnlocked.png")));
		setRolloverSelectedIcon(new ImageIcon(editor.context.getPreferences().getImagePath("countTrackPageTabBinUnlocked.png")));
		setIcon(new ImageIcon(editor.context.getPreferences().getImagePath("countTrackPageTabBinLocked.png")));
	    initComponents();
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * Complete initialization.
 */
private void initComponents() throws Exception
{
	setText("");
	setForeground(Color.green);
	addMouseListener(new MouseAdapter()
	{
		@Override
		public void mousePressed(MouseEvent event)
		{
			toggle();
		}
	});
}

/**
 * Unlocks the tabs: shows the handles and markers.
 */
public void applyUnlocked()
{
	// The locked flag is held true while the handles, markers and modes change, and cleared at the
	// end, so the editor can tell this switch apart from a user edit.
	editor.locked = true;
	setSelected(false);
	// The zoom tool is set to zoom-out and the editor turned off here; locking does the reverse.
	tabState.setMode(ZoomToolButton.MODE_ZOOM_OUT);
	editor.setMode(ViewChangeEvent.MODE_OFF);
	editor.leftHandle.setVisible(true);
	editor.rightHandle.setVisible(true);
	editor.markerFor(Anchor.LEFT).setVisible(true);
	editor.markerFor(Anchor.RIGHT).setVisible(true);
    setForeground(Color.green);
    editor.locked = false;
}

/**
 * Locks the tabs: hides the handles and markers.
 */
public void applyLocked()
{
	// Selected means locked, so isUnlocked stays consistent with the state applied here.
	setSelected(true);
	tabState.setMode(ZoomToolButton.MODE_ZOOM_IN);
	editor.setMode(ViewChangeEvent.MODE_ON);
	editor.leftHandle.setVisible(false);
	editor.rightHandle.setVisible(false);
	editor.markerFor(Anchor.LEFT).setVisible(false);
	editor.markerFor(Anchor.RIGHT).setVisible(false);
	setForeground(Color.orange);
}

/**
 * @return true if the tabs are unlocked.
 */
public boolean isUnlocked()
{
	return ! isSelected();
}

/**
 * Logs the use and switches the lock state.
 */
@Override
public void toggle()
{
	editor.context.getUsageLog().logUsage("PageTabLock");
	// Each press switches to the other state; the usage log entry is written before the switch.
	if (isUnlocked()) applyLocked(); 
	              else applyUnlocked();
}
} // End LockTabButton.class
