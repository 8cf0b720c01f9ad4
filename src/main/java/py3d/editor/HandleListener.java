/*
 * Supplies empty callbacks for selection and handle events, each taking a SelectionEvent, so a
 * subclass overrides only the events it cares about and inherits do-nothing bodies for the rest.
 */
package py3d.editor;

/**
 * Listener adapter whose callbacks do nothing by default.
 */
public class HandleListener {
  /**
   * Each default body returns at once without reading the event, so any event value, null
   * included, is accepted.
   */
  public void onFocus(SelectionEvent event) {}

  public void onSelected(SelectionEvent event) {}

  public void onActivate(SelectionEvent event) {}

  public void onUpdate(SelectionEvent event) {}

  public void onShiftActivate(SelectionEvent event) {}

  public void onHover(SelectionEvent event) {}

  public void onBegin(SelectionEvent event) {}

  public void onEnd(SelectionEvent event) {}

  public void onMove(SelectionEvent event) {}

  public void onHit(SelectionEvent event) {}

  /**
   * Nothing here ties onBeforeChange to onAfterChange; any pairing or call order is left to
   * whoever fires them.
   */
  public void onBeforeChange(SelectionEvent event) {}

  public void onAfterChange(SelectionEvent event) {}

  public void onCreate(SelectionEvent event) {}

  public void onDrop(SelectionEvent event) {}

  public void onDataChanged(SelectionEvent event) {}

  public void onContentsChanged(SelectionEvent event) {}

  public void onGrow(SelectionEvent event) {}

  public void onKeep(SelectionEvent event) {}

  public void onNavigate(SelectionEvent event) {}

  public void onIntervalChanged(SelectionEvent event) {}

  public void onReferenceBegin(SelectionEvent event) {}

  public void onReferenceEnd(SelectionEvent event) {}

  public void onDescribe(SelectionEvent event) {}

  public void onInit(SelectionEvent event) {}

  public void onClose(SelectionEvent event) {}

  public void onReset(SelectionEvent event) {}
}
