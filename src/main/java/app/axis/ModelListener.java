package app.axis;

import java.util.EventListener;

/**
 * Listener base whose modelChanged handler does nothing unless overridden.
 */
public class ModelListener implements EventListener
{
  public ModelListener()
  {
  }
  public void modelChanged(ModelEvent e){}
}
