package py3d.visuals;

/**
 * Do-nothing base; subclasses override just the callbacks they need.
 */
public class EmptyListener{
   
   // override only desired methods
   public void onEvent(){}
   public void onChange(SelectionEvent event){}
   public void onSelect(SelectionEvent event){}
}
