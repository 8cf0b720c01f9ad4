package app.install.report;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

import app.browser.config.FtpSettings;
import app.ftp.job.FtpPrivilegeList;
import app.license.IniFile;
import py3d.dialogs.HelpPrinterDialog;
import py3d.printer.PrintFixture;

/**
 * The setup help pages as the help menu prints them: the group is picked, then all pages printed.
 * The account's privilege file is what the scheduler holds once it has fetched it: two read groups,
 * the drumline with a setup label; the sign-on settings hold the home account.
 */
public class PrintStartPanelTest extends PrintFixture {

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
		loadDrill();
		File privileges = new File(home, "privileges.ini");
		Files.write(privileges.toPath(), ("[:drumline]\npwd=beat\nlvl=1\n[:colorguard]\npwd=flag\nlvl=1\n"
				+ "[Labels]\ndrumline=Battery setup\n").getBytes());
		// The scheduler's private fields are set by reflection so no server fetch is needed; the
		// field names must match the scheduler's.
		Field prefs = app.getScheduler().getClass().getDeclaredField("accountPrefs");
		prefs.setAccessible(true);
		prefs.set(app.getScheduler(), new FtpPrivilegeList(privileges.getPath()));
		// and the sign-on settings with the home account
		File login = new File(home, "login.ini");
		// The home account's "band" part appears in the colorguard report checked below.
		Files.write(login.toPath(), "[Accounts]\nhome1=northhigh.band\n".getBytes());
		Field settings = app.getScheduler().getClass().getDeclaredField("login");
		settings.setAccessible(true);
		settings.set(app.getScheduler(), new FtpSettings(new IniFile(login.getPath())));
	}

	@SuppressWarnings("unchecked")
	private String printAllPagesFor(final String group) throws Exception {
		final HelpPrinterDialog[] dialog = new HelpPrinterDialog[1];
		onEdt(() -> dialog[0] = new HelpPrinterDialog(frame, app, drill));
		// The dialog's panels and widgets are private and are read by field name.
		Object pick = field(dialog[0], "pickPanel"), print = field(dialog[0], "printPanel");
		final JComboBox<Object> groups = (JComboBox<Object>) field(pick, "groupCombo");
		onEdt(() -> {
			// Selects the group whose name matches; with no match the combo keeps its default.
			for (int i = 0; i < groups.getItemCount(); i++)
				if (((GroupSetupSelection) groups.getItemAt(i)).getName().equals(group))
					groups.setSelectedIndex(i);
		});
		button(pick, "continueButton").doClick();
		button(print, "allPagesRadio").doClick();
		return printed(button(print, "startButton")::doClick, null);
	}

	@Test
	public void labelledGroupPrintsTheGroupReportAndOtherGroupsTheirOwnInstallReport() throws Exception {
		// Drumline has a label in [Labels], so its pages carry that label.
		assertTrue(printAllPagesFor("drumline").contains("Batterysetup"));
		String own = printAllPagesFor("colorguard");
		// Colorguard has no label, so it prints its own install report with its name, its password
		// and the account.
		assertTrue(own, own.contains("colorguard") && own.contains("flag") && own.contains("band"));
	}
}
