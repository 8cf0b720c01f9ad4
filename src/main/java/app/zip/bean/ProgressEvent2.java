/*
 * Event object holding a data buffer, a name, a length and an index, all unset by default.
 */
package app.zip.bean;

import java.util.EventObject;

public class ProgressEvent2 extends EventObject
{
  //property variables
  public byte[] buffer = null;
  public String name = null;
  public int length = 0;
  public int index = 0;

  public ProgressEvent2(Object source) {
    super(source);
  }
}
