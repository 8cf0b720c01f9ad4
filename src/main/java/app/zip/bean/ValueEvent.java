/*
 * Event object carrying one integer value, which defaults to 0.
 */
package app.zip.bean;

import java.util.EventObject;

public class ValueEvent extends EventObject {
  public int value = 0;

  public ValueEvent(Object source) {
    super(source);
  }
}
