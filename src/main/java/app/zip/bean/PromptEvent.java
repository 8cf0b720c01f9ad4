/*
 * Event object carrying a path and an overwrite choice, which defaults to false.
 */
package app.zip.bean;

import java.util.EventObject;

public class PromptEvent extends EventObject
{
  //property variables
  public String path = null;
  public boolean overwrite = false;

  public PromptEvent(Object source) {
    super(source);
  }
}
