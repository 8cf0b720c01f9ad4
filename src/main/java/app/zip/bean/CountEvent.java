/*
 * Event object carrying a single integer count, zero until set.
 */
package app.zip.bean;

import java.util.EventObject;

public class CountEvent extends EventObject
{
  //property variables
  public int count = 0;

  public CountEvent(Object source) {
    super(source);
  }
}
