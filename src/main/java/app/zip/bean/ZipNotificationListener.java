package app.zip.bean;

import java.util.EventListener;

/**
 * Per-file notification callbacks, ending with onEndFile.
 */
public interface ZipNotificationListener extends EventListener {
  public void onError(ErrorEvent2 e);
  public void onOverwrite(OverwriteEvent2 e);
  public void onProgress(ProgressEvent3 e);
  public void onValue(ValueEvent e);
  public void onEndFile(EndFileEvent e);
}
