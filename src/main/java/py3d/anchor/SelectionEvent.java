package py3d.anchor;

import java.util.EventObject;

/**
 * An event carrying a mode and a start/end cell range.
 * Its source is an AnimationPanel, whose toggle buttons can be queried.
 */
public class SelectionEvent extends EventObject
{
    /**
     * Mode values; a new event starts in MODE_STOP (1).
     */
    public static final int MODE_STOP   = 1;
    public static final int MODE_PLAY   = 2;
    public static final int MODE_RANGE  = 3;
    public static final int MODE_PAUSE  = 4;
    public static final int MODE_RESUME = 5;
 
	/**
	 * Start and end are inclusive cell indices; the end is not checked to be at or after the
	 * start.
	 */
	private int mode     = 1;
	private int start    = 0;
	private boolean enabled = false;
	private int end      = 0;
	
	/**
	 * Creates an event.
	 * @param source The panel that fires the event.
	 */
	public SelectionEvent(Object source)
	{	super(source);
	}
	
	/**
	 * Gets the mode.
	 * @return mode
	 */
	public int getMode()     { return mode; }
	
	/**
	 * Gets the cell left of the selection area.
	 * @return start
	 */
	public int getStart()    { return start; }
	
	/**
	 * @return start
	 */
	public int getPosition()  { return getStart(); }
	
	/**
	 * Gets the cell right of the selection area.
	 * @return end
	 */
	public int getEnd()      { return end; }
	
	/**
	 * Gets the enabled flag.
	 */
	public boolean isEnabled() { return enabled; }
	
	/**
	 * Sets the handling choice.
	 * @param choice 
	 */
	public void setMode(int choice) { mode = choice; }
	
	/**
	 * Sets the start of the selection area.
	 * @param position  An inclusive index.
	 */
	public void setStart(int position)   { start = position; }
	
	/**
	 * Sets both start and end.
	 * @param startPosition  The inclusive index of the first position.
	 * @param lastPosition   The inclusive index of the last position.
	 */
	public void setRange(int startPosition, int lastPosition)
	{
		// Both bounds are set together, so a listener never sees a new start paired with an old
		// end.
		start = startPosition;
		end   = lastPosition;
	}

	/**
	 * Sets the enabled flag.
	 * @param hasExtent  The new flag.
	 */
	public void setEnabled(boolean hasExtent) { enabled = hasExtent; }
	
	/**
 	 * Gets the selection of the source panel's loop button.
	 * @return  true if it is selected.
	 */
	public boolean isSnapSelected()
	{	return ((AnimationPanel) source).loopButton.isSelected(); 
	}
	
	/**
 	 * Gets the selection of the source panel's all button.
	 * @return  true if it is selected.
	 */
	public boolean isLoopSelected()
	{	return ((AnimationPanel) source).allButton.isSelected(); 
	}
	
	/**
 	 * Gets the selection of the source panel's sound button.
	 * @return  true if it is selected.
	 */
	public boolean isMuteSelected()
	{	return ((AnimationPanel) source).soundButton.isSelected(); 
	}

	/**
 	 * Gets the selection of the source panel's step button.
	 * @return  true if it is selected.
	 */
	public boolean isSoloSelected()
	{	return ((AnimationPanel) source).stepButton.isSelected(); 
	}
	
	/**
 	 * Gets the selection of the source panel's fast button.
	 * @return  true if it is selected.
	 */
	public boolean isLockSelected()
	{	return ((AnimationPanel) source).fastButton.isSelected(); 
	}
	
} // End SelectionEvent
