/*
 * Declares five callbacks that a listener implements to receive archive events, each taking its
 * own event object.
 */
package app.zip.bean;

import java.util.EventListener;

public interface ArchiveEventListener extends EventListener {
  void onFileStarted(ErrorEvent3 arg);

  void onFileFinished(OverwriteEvent arg);

  void onArchiveChanged(FileDataEvent arg);

  void onFileError(BeginFileEvent arg);

  void onFileWarning(ProgressEvent arg);
}
