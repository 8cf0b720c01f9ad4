package app.zip.bean;

import java.util.EventListener;

/**
 * Per-file notification callbacks, ending with the end of a file.
 */
public interface ZipNotificationListener extends EventListener {
  public void onEvent(ErrorEvent2 e);
  public void onEvent(OverwriteEvent2 e);
  public void onEvent(ProgressEvent3 e);
  public void onEvent(ValueEvent e);
  public void onEvent(EndFileEvent e);
}
