/*
 * Gives an empty body to every page and item event handler, so a listener can extend this class
 * and override only the events it handles. Page events carry a SceneEvent and item events carry a
 * SelectionEvent, and calling any handler here does nothing.
 */
package app.curve;

import app.geometry.SelectionEvent;
import java.util.EventListener;

public class PageListenerAdapter implements EventListener {
	public void onPageAdded(SceneEvent event) {	}
	public void onPageRemoved(SceneEvent event) { }
	public void onPageMoved(SceneEvent event) { }
	public void onPageResized(SceneEvent event) { }
	public void onPageSelected(SceneEvent event) { }
	public void onPageHidden(SceneEvent event) { }
	public void onPageShown(SceneEvent event) { }
	public void onPageLocked(SceneEvent event) { }
	public void onPageUnlocked(SceneEvent event) { }
	public void onPageRenamed(SceneEvent event) { }
	public void onPageCleared(SceneEvent event) { }
	public void onPageReordered(SceneEvent event) { }
	public void onPageUpdated(SceneEvent event) { }
	public void onPageChanged(SceneEvent event) { }
	public void onPageDeleted(SceneEvent event) { }
	public void onPageInserted(SceneEvent event) { }
	public void onPageFocused(SceneEvent event) { }
	public void onPageBlurred(SceneEvent event) { }
	public void onPageOpened(SceneEvent event) { }
	public void onPageClosed(SceneEvent event) { }
	
	/**
	 * Item handlers take the selection event type from the geometry package rather than
	 * SceneEvent.
	 */
	public void onItemAdded(SelectionEvent event) { }
	public void onItemRemoved(SelectionEvent event) { }
	public void onItemChanged(SelectionEvent event) { }
	public void onItemSelected(SelectionEvent event) { }
	public void onItemMoved(SelectionEvent event) { }
}
