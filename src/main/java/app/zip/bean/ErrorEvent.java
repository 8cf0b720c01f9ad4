/*
 * Event object with a public integer code that defaults to 0.
 */
package app.zip.bean;

import java.util.EventObject;

public class ErrorEvent extends EventObject {
  public int code = 0;

  public ErrorEvent(Object source) {
    super(source);
  }
}
