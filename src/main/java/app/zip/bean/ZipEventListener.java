/*
 * Listener with one onEvent overload per event type, chosen by the argument's static type.
 */
package app.zip.bean;

import java.util.EventListener;

public interface ZipEventListener extends EventListener {
  public void onEvent(ArchiveErrorEvent e);
  public void onEvent(PromptEvent e);
  public void onEvent(ProgressEvent4 e);
  public void onEvent(BeginFileEvent2 e);
  public void onEvent(CountEvent e);
}
