package app.axis;

import java.util.EventObject;

/**
 * Event that carries the GridView it was raised for.
 */
public class ModelEvent extends EventObject
{
  public ModelEvent(GridView source)
  {
    super(source);
  }

  public GridView getModel()
  {
    return (GridView) source;
  }
}
