/*
 * Two callbacks, each receiving the DialogEvent that describes the change.
 */
package app.events;

import java.util.EventListener;

public interface DialogListener extends EventListener {
	public void onTextChanged(DialogEvent eventObj);
	public void onStatusChanged(DialogEvent eventObj);
}
