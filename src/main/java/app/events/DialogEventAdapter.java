/*
 * Both callbacks do nothing, so a subclass overrides only the one it needs.
 */
package app.events;

/**
 * Empty implementation of {@link DialogListener}.
 */
public class DialogEventAdapter implements DialogListener {

	@Override
	public void onTextChanged(DialogEvent eventObj) {
	}


	@Override
	public void onStatusChanged(DialogEvent eventObj) {
	}

}
