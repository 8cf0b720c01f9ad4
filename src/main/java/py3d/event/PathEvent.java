/*
 * Event object carrying up to two undo snapshots, taken before and after a path change, and
 * exposing their labels. A missing snapshot reads as an empty string.
 */
package py3d.event;

import java.util.EventObject;

public class PathEvent extends EventObject
{
	private UndoManager.Snapshot before = null;
	private UndoManager.Snapshot after = null;

	public PathEvent(Object source, UndoManager.Snapshot before)
	{
		super(source);
		this.before = before;
	}

	public PathEvent(Object source, UndoManager.Snapshot before, UndoManager.Snapshot after)
	{
		super(source);
		this.before = before;
		this.after = after;
	}

	public String getBeforeText() {
		return before == null ? "" : before.getLabel();
	}

	public String getAfterText() {
		return after == null ? "" : after.getLabel();
	}
}
