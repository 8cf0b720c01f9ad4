package app.zip.bean;

import java.util.EventListener;

/**
 * Archive-level callbacks for errors, prompts and entry counts.
 */
public interface ZipEventListener extends EventListener {
  public void onArchiveError(ArchiveErrorEvent e);
  public void onPrompt(PromptEvent e);
  public void onBoard(Board e);
  public void onPreset(Preset e);
  public void onCount(CountEvent e);
}
