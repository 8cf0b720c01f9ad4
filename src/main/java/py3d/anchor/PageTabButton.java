package py3d.anchor;

import java.awt.Color;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import py3d.app.StringResources;
import py3d.event.UndoManager;
import py3d.ui.MenuToggleButton;

/**
 * A tab marking a cell position on the timeline. It can be dragged,
 * and a double click opens its options.
 */
public class PageTabButton extends MenuToggleButton 
{
	/**
	 * The tab is centered on its cell: setLocation shifts x left by half this width (13 pixels).
	 */
	private int tabWidth         = 27;
	private int position         = 0;
	private int originalPosition = -1;	// Position of pressed tab.
	private boolean fixed        = false;
	private Color color          = null; // Tab color, or null for the default border.
	private TimelinePanel editor;
	private int dragAnchorX;			// Center x of the pressed tab.
	private int pointerStartX;			// X of the initial mouse pointer.
	private Border defaultBorder;



/**
 * Instance initializer for form designer.
 */
public PageTabButton()
{
	try
	{ 
		initComponents();
	}
	catch (Exception e1)
	{
		e1.printStackTrace();
	}
}

/**
 * Instance initializer for a tab at a position of the given panel.
 */
public PageTabButton(TimelinePanel panel, int position, boolean unmovable, Color tabColor) 
{
	this();
	try
	{
		editor = panel;
        fixed  = unmovable; 
        setTabColor(tabColor);
        setPosition(position);
	}
	catch (Exception e1)
	{
		e1.printStackTrace();
	}
}

/**
 * Complete initialization.
 */
private void initComponents() throws Exception
{
	setSize(tabWidth,15);				// Width and height of tab icon.
	setFont(new Font("Dialog",Font.BOLD,9));
	addMouseListener(new MouseAdapter()
	{
		@Override
		public void mousePressed(MouseEvent event)
		{
			PageTabButton.this.handlePress(event);
		}
		@Override
		public void mouseClicked(MouseEvent event)
		{
			PageTabButton.this.handleDoubleClick(event);
		}
		@Override
		public void mouseReleased(MouseEvent event)
		{
			PageTabButton.this.handleRelease(event);
		}
	});
	addMouseMotionListener(new MouseMotionAdapter()
	{
		@Override
		public void mouseDragged(MouseEvent event)
		{	
			handleDrag(event);
		}
	});	
	defaultBorder = getBorder();
}


/**
 * Opens the options dialog on a double click with the first button.
 * @param event MouseEvent.
 */
private void handleDoubleClick(MouseEvent event)
{
	// This runs on every click; anything other than a first-button double click is ignored. A
	// non-short-circuit or is used, but both operands are plain comparisons.
	if (event.getClickCount() != 2 | event.getButton() != 1) return;

	UndoManager undoManager = editor.context.getProjectManager();
	// The snapshot is taken before the dialog opens, but saved only when the dialog is accepted.
	undoManager.takeSnapshot(this, StringResources.getText("track.PageTabButton.24"));
	PageTabOptionsDialog dialog = new PageTabOptionsDialog(editor.frame, editor.context, getPosition(), fixed, color);
	if (! dialog.isAccepted()) return;
	undoManager.saveSnapshot(true);
	setTabColor(dialog.getSelectedColor());
	// The event covers a single cell, with start and end both at this tab's position.
	ViewChangeEvent change = new ViewChangeEvent(this);
	change.setShown(dialog.isSecondChecked());
	change.setCellPosition(getPosition(), getPosition());
	change.setColor(dialog.getSelectedColor());
	if (dialog.isColorChecked()) {
		editor.notifyRangeEdited(change);
	} else {
		editor.notifyScrollChanged(change);
	}
}


/**
 * Activates this tab and records its position.
 * @param event MouseEvent.
 */
private void handlePress(MouseEvent event)
{
	// Both pointer and view left are stored, so a drag that scrolls the view keeps the tab under
	// the pointer.
	pointerStartX = MouseInfo.getPointerInfo().getLocation().x + editor.getViewLeft();
	dragAnchorX = getX() + getWidth() / 2;
	
	// The usage log entry and the marker moves share the same unlocked condition; they could be
	// one check.
	if (editor.zoomSlider.isUnlocked())
	{
		editor.context.getUsageLog().logUsage("PageTabOptions");
	}
	if (editor.zoomSlider.isUnlocked())			// Unlocked: the press moves the markers.
	{
		PageTabButton component = (PageTabButton) event.getComponent();
		// The press always moves the RIGHT marker. Alt also moves LEFT to the same cell, Shift
		// leaves LEFT where it is, and otherwise LEFT goes to the neighboring tab, or to cell 0
		// when there is none; Control changes which neighbor is searched.
		editor.markerFor(Anchor.RIGHT).setPosition(component.position); // Holding down the Alt key puts both into motion in the drag
		if (event.isAltDown())
		{
			editor.markerFor(Anchor.LEFT).setPosition(component.position);
		}
		else if (event.isShiftDown())
		{;																// Just the start is tracking.
		}
		else
		{
			PageTabButton neighbor = editor.trackRow.findPreviousTab(component.position, ! event.isControlDown());
			if (neighbor == null)
			{
				editor.markerFor(Anchor.LEFT).setPosition(0);
			}
			else
			{
				editor.markerFor(Anchor.LEFT).setPosition(neighbor.position);
			}
		}
		editor.updateHandles();
	}
	else if (event.isAltDown())						// Next   priority is new Tab.
	{
		rememberPosition();
		editor.context.getProjectManager().takeSnapshot(editor, StringResources.getText("track.PageTabButton.1")+getPosition());

		// Alt-press while locked adds a new tab at this position, wrapped in one undo snapshot.
		editor.trackRow.addTab(getPosition(), false, null);
		ViewChangeEvent change = new ViewChangeEvent(this);
		change.setCellPosition(getPosition(), getPosition());
		editor.notifyRangeEdited(change);
		editor.setCursor( getPosition() );
		editor.context.getProjectManager().saveSnapshot(true);
	}
	else											// Fall-through priority is normal selection.
	{
		// The original position is saved so release can tell whether a drag moved the tab.
		rememberPosition();
	    editor.setCursor( getPosition() );
	}
}

/**
 * Brings this tab into focus.
 * @param event MouseEvent
 */
private void handleRelease(MouseEvent event)
{
	setSelected(false);
	if (editor.zoomSlider.isUnlocked())
	{
		 editor.resolveOverlap();
	}
	else if (getOriginalPosition() != getPosition())	// A moved tab is recorded for undo.
	{
		editor.context.getProjectManager().takeSnapshot(editor, StringResources.getText("track.PageTabButton.2")+getOriginalPosition()+StringResources.getText("track.PageTabButton.3")+getPosition());

		ViewChangeEvent change = new ViewChangeEvent(this);
		change.setCellPosition(getOriginalPosition(), getPosition());
		editor.notifyZoomChanged(change);
		editor.context.getProjectManager().saveSnapshot(true);
	}
}

/**
 * Moves the tab with the mouse while the tabs are locked.
 * @param event MouseEvent
 */
private void handleDrag(MouseEvent event)
{
	if (editor.zoomSlider.isUnlocked()) return;
	// The pointer is taken in screen coordinates minus the start point, plus the current view
	// left, which cancels any scrolling since the press. For example, a start of 500 with view
	// left 0, then a pointer of 530 with view left 20, gives 50.
	int pointerX = (MouseInfo.getPointerInfo().getLocation().x - pointerStartX) + editor.getViewLeft(); 
	int targetX = dragAnchorX + pointerX;
	// A target at or beyond either view edge is ignored, so the tab stops at the visible range
	// instead of scrolling.
	if (targetX <= editor.getViewLeft() || targetX >= editor.getViewRight()) return;
	int positionIndex = editor.indexOfPosition(targetX);
	setPosition(positionIndex);
	editor.trackRow.relabelTabs();
	editor.setCursor( positionIndex );
}

/**
 * @param color  The tab color, or null for the default border.
 */
void setTabColor(Color color)
{
	// Compared by reference, so an equal but different Color object still resets the border.
	if (this.color == color) return;
	this.color = color;
    setColors(null,color);
    if (color == null )
    	setBorder(defaultBorder);
    else
    	setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, color, color));
}

/**
 * Sets the cell position of this tab and moves it there.
 * @param cell
 */
void setPosition(int cell)
{
	position = cell;
	setLocation( editor.positionOf(position), getY() );
}

/**
 * Sets the horizontal origin of this tab, allowing for the center.
 * @param centerX Center x.
 * @param y  Vertical position.
 */
@Override
public void setLocation(int centerX, int y)
{
	// The caller gives a center x in timeline coordinates; this converts it to the component's
	// left edge in panel pixels.
	super.setLocation(centerX - (tabWidth/2) + editor.offset, y);
}

/**
 * Remembers the current position as the original one.
 */
void rememberPosition()
{
	originalPosition = position;
}

/**
 * @return position the horizontal index at mouse press. 
 */
int getOriginalPosition()
{
	return originalPosition;
}

/**
 * @return position the horizontal index. 
 */
int getPosition()
{
	return position;
}

/**
 * @return flag which indicates the existence of a label that is fixed in position
 * and cannot be dragged around. 
 */
boolean isFixed()
{ 
	return fixed;
}

/**
 * Sets the label rendering.
 */
@Override
public void setText(String title)
{
	super.setText(title);
    // Titles longer than two characters use a plain 9-point font instead of bold, so they fit the
    // tab.
    if ( (title.length() > 2) ) setFont(new Font("Dialog",Font.PLAIN,9));
      else setFont(new Font("Dialog",Font.BOLD,9));
}

} // End PageTabButton.class
