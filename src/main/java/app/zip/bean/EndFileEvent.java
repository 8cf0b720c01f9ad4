/*
 * Event object carrying the entry index passed to ZipComponent.fireEndFile.
 */
package app.zip.bean;

import java.util.EventObject;

public class EndFileEvent extends EventObject
{
  //property variables
  public int fileIndex = 0;

  public EndFileEvent(Object source) {
    super(source);
  }
}
