/*
 * Event object carrying a single integer code field, default 0.
 */
package app.zip.bean;

import java.util.EventObject;

public class ErrorCodeEvent extends EventObject {
  public int code = 0;

  public ErrorCodeEvent(Object source) {
    super(source);
  }
}
