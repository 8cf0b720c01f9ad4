package py3d.anchor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import py3d.app.FrameStyle;
import app.ui.widgets.TextLabel;

/**
 * A panel that shows the icon of an anchor and highlights when the mouse is over it.
 */
public class SlotPanel extends JPanel 
{
private Anchor slot;   // The anchor shown in this slot.
private FrameStyle theme;
private BorderLayout layout = new BorderLayout();	
/**
 * A bevel type of 1 is BevelBorder.LOWERED.
 */
private Border border     = BorderFactory.createBevelBorder(1, Color.white, Color.white, new Color(117,117,117), new Color(168,168,168));
private TextLabel iconLabel = new TextLabel();  
 
/**
 * Instance initializer for toolkit only.
 */
public SlotPanel(FrameStyle style)
{
	try
	{
		theme = style;
		initComponents();
	}
	catch (Exception exception)
	{
		exception.printStackTrace();
	}
}

/**
 * Completes initialization.
 */
private void initComponents() throws Exception 
{
	iconLabel.setOpaque(false);
	setLayout(layout);
    setBorder(border);
    addMouseListener(new MouseAdapter()
    {
  	@Override
		public void mouseEntered(MouseEvent event)
	  { handleEnter(event); }
	@Override
		public void mouseExited(MouseEvent event)
	  { handleExit(event);  } });
    add(iconLabel, BorderLayout.CENTER);
    setBackground(theme.getDarkColor());
    // The slot starts empty, so a new panel shows no icon and does not highlight.
    setSlot(null);
}

/**
 * If the slot shows an icon, then highlight the background.
 * @param event MouseEvent
 */
private void handleEnter(MouseEvent event)
{  
	// An empty slot stays dark when the mouse enters, giving no highlight.
	if (iconLabel.getIcon() != null) setBackground(theme.getBaseColor());
}

/**
 * Restores the background to dark.
 * @param event MouseEvent
 */
private void handleExit(MouseEvent event)
{  
	setBackground(theme.getDarkColor());
}

/**
 * @return slot  The anchor shown in this slot.
 */
public Anchor getSlot()
{
	return slot;
}

/**
 * Sets the anchor and shows its icon.
 * @param slot  The anchor to show, or null for none.
 */
public void setSlot(Anchor slot)
{
	this.slot = slot;
	if (slot == null)
		iconLabel.setIcon(null);
	else
		iconLabel.setIcon( slot.getIcon() );
}

} // End SlotPanel
