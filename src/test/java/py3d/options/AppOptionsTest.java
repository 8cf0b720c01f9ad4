package py3d.options;

import static org.junit.Assert.assertEquals;

import javax.swing.JSpinner;

import org.junit.BeforeClass;
import org.junit.Test;

import app.menutools.FileBackuperDialog;
import py3d.dialogs.DialogFixture;

/** File, Application options: a backup count changed on its tab is stored and used. */
public class AppOptionsTest extends DialogFixture {

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
	}

	@Test
	public void backupCountIsStoredAndTheBackupsUseIt() throws Exception {
		AppOptionsDialog options = new AppOptionsDialog(workspace, frame.menuBar, app, drill);
		BackupPanel backups = (BackupPanel) field(options, "filePanel");
		((JSpinner) field(backups, "countSpinner")).setValue(Integer.valueOf(3));
		press(options, "onOk");
		assertEquals(1, options.getResult());
		assertEquals(3, app.getNetworkHandler().getBackupMaxFiles());
		// stored in the settings file, not only in memory
		app.getNetworkHandler().getPrefs().reloadFile();
		assertEquals(3, app.getNetworkHandler().getBackupMaxFiles());
		FileBackuperDialog backup = new FileBackuperDialog(workspace, frame.menuBar, app, drill);
		assertEquals(Integer.valueOf(3), field(backup, "backupCount"));
	}
}
