package app.axis;

import java.util.EventObject;

/**
 * Event whose source is the GridRenderer whose settings changed.
 */
public class RenderEvent extends EventObject
{
  public RenderEvent(GridRenderer source)
  {
    super(source);
  }
}
