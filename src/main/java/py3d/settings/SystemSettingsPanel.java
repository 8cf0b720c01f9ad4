/*
 * Reads system settings from an IniFile. If the System/Enabled flag is false, it shows a note from
 * the Text section and ends the process. Otherwise it copies the FTP and CC user names and
 * passwords into an FtpSettings object.
 */
package py3d.settings;

import app.browser.config.FtpSettings;
import app.browser.config.IpResolver;
import app.license.IniFile;
import py3d.app.StringResources;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class SystemSettingsPanel extends IpResolver
{

  private Frame parentFrame;
  private FtpSettings credentials;

  public SystemSettingsPanel(Frame parent, IniFile settingsRepository)
  {
    super(settingsRepository);

    this.parentFrame = parent;
    this.credentials = new FtpSettings(settingsRepository);

    start();
  }

  @Override
  public void useStore(IniFile settingsRepository)
  {
    checkSystemEnabled(settingsRepository);
    loadCredentials(settingsRepository);
  }

  private void checkSystemEnabled(IniFile settingsRepository)
  {

    // A missing key counts as enabled.
    if (settingsRepository.getBoolean("System", "Enabled", true)) return;

    JOptionPane.showMessageDialog(
            parentFrame,
            settingsRepository.getRaw("Text", "SystemDisabledNote", ""),
            StringResources.getText("settings.Check3DMasterPanel.5"),
            JOptionPane.INFORMATION_MESSAGE);

    // Exits with status 0 once the message is dismissed, so loadCredentials never runs.
    System.exit(0);
  }

  private void loadCredentials(IniFile  settingsRepository)
  {
    // Missing keys are passed on as null.
    credentials.setMasterFtpPassword(settingsRepository.getRaw("FTP", "Pwd", null));
    credentials.setMasterFtpUser(settingsRepository.getRaw("FTP", "Usr", null));

    credentials.setCcMasterPassword(settingsRepository.getRaw("CC", "Pwd", null));
    credentials.setCcMasterUser(settingsRepository.getRaw("CC", "Usr", null));
  }

}
