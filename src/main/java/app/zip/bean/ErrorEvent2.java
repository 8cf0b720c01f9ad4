/*
 * Error details filled in by ZipComponent.fireError; a listener may change cancel, which is copied
 * back to the caller.
 */
package app.zip.bean;

import java.util.EventObject;

public class ErrorEvent2 extends EventObject
{
  //property variables
  public String message = null;
  public int code = 0;
  public int index = 0;
  public String file = null;
  public boolean cancel = false;

  public ErrorEvent2(Object source) {
    super(source);
  }
}
