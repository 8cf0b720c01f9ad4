package py3d.anchor;

import java.util.EventListener;

public class AnchorListener implements EventListener {
	/**
	 * Every callback is a no-op so subclasses override only the events they handle.
	 */
	public void onFor(Update update) {}
	public void onNew(Update update) {}
	public void onIf(Update update) {}
	public void onInt(Update update) {}
	public void onTry(Update update) {}
	public void onDo(Update update) {}
	public void onChange(Update update) {}
}
