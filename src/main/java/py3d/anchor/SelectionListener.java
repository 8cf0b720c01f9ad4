package py3d.anchor;

import java.util.EventListener;

/**
 * A listener for view change events; every handler does nothing by default.
 */
public class SelectionListener implements EventListener
{
	/**
	 * Extending this class lets a listener override only the handlers it needs.
	 */
	public void onStart(ViewChangeEvent request)  {}
	public void onStop(ViewChangeEvent request)   {}
	public void onSelect(ViewChangeEvent request) {}
	public void onRemove(ViewChangeEvent request) {}
	public void onAdd(ViewChangeEvent request) {}
	public void onMove(ViewChangeEvent request)   {}
	public void onResize(ViewChangeEvent request) {}
	public void onSplit(ViewChangeEvent request)  {}
	public void onCreate(ViewChangeEvent request) {}

} // End SelectionListener
