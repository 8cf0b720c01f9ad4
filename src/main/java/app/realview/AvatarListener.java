/*
 * Base listener whose callbacks for avatar resets, sequence-item attach, detach and change, item
 * events and key presses all do nothing, so a subclass overrides only the events it handles.
 */
package app.realview;

public class AvatarListener
{
	public void onReset() { }

	public void onAttached(RealViewApp.SequenceItem sequenceItem) { }

	public void onItemEquipped(ViewEvent view) { }

	public void onDetached(RealViewApp.SequenceItem sequenceItem) { }

	public void onAttachmentChanged(RealViewApp.SequenceItem sequenceItem) { }

	public void onItemRemoved(ViewEvent view) { }

	public void onItemChanged(ViewEvent view) { }

	public void onItemSelected(ViewEvent view) { }

	public void onItemDropped(ViewEvent view) { }

	public void onKeyPressed(ModifiedKey key) { }

	public void onItemUsed(ViewEvent view) { }
}
