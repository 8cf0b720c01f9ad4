/*
 * Listener with separate methods for error codes, errors, notifications, string events and
 * progress.
 */
package app.zip.bean;

import java.util.EventListener;

public interface ZipstreamEventListener extends EventListener {
  public void onErrorCode(ErrorCodeEvent e);
  public void onError(ErrorEvent e);
  public void onNotify(CompressErrorEvent e);
  public void onStringEvent(StringEvent e);
  public void onEvent(ProgressEvent2 e);
}
