/*
 * Does nothing for every selection callback, so a subclass overrides only the ones it needs.
 */
package py3d.anchor;

import java.util.EventListener;

public class AnchorListener implements EventListener {
	public void onPlaybackChanged(SelectionEvent event) {}
	public void onLoopChanged(SelectionEvent event) {}
	public void onAllFramesChanged(SelectionEvent event) {}
	public void onSoundChanged(SelectionEvent event) {}
	public void onStepChanged(SelectionEvent event) {}
	public void onFastChanged(SelectionEvent event) {}
	public void onChange(SelectionEvent event) {}
}
