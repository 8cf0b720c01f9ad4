/*
 * Event object carrying file bytes, a name, an index and a size, unset by default.
 */
package app.zip.bean;

import java.util.EventObject;

public class FileDataEvent extends EventObject {
  public byte[] data = null;
  public String name = null;
  public int index = 0;
  public int size = 0;

  public FileDataEvent(Object source) {
    super(source);
  }
}
