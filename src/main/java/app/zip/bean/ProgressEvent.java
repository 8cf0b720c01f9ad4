/*
 * Event object reporting progress as an integer percent, default 0.
 */
package app.zip.bean;

import java.util.EventObject;

public class ProgressEvent extends EventObject {
  public int percent = 0;

  public ProgressEvent(Object source) {
    super(source);
  }
}
