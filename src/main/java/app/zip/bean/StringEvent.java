/*
 * Event object carrying text and a flag, set to null and false on construction.
 */
package app.zip.bean;

import java.util.EventObject;

public class StringEvent extends EventObject {
  public String text;
  public boolean flag;

  public StringEvent(Object source) {
    super(source);
    text = null;
    flag = false;
  }
}
