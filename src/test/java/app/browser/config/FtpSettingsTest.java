package app.browser.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.license.IniFile;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Accounts and sign-on details are stored in the settings file and read back from it. */
public class FtpSettingsTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void accountsAndSignOnsAreStoredAndReadBack() throws Exception {
		File file = temp.newFile("prefs.ini");
		// The file starts with one account, written as "1001.Central High": the id, a dot, then
		// the suffix.
		Files.writeString(file.toPath(), "[Accounts]\nhome1=1001.Central High\n");
		FtpSettings settings = new FtpSettings(new IniFile(file.getPath()));
		UserList accounts = settings.loadAccounts();
		// A second account, so two are expected back.
		accounts.addUser("2002.Westfield Band", "guest");
		settings.saveAccounts(accounts);
		settings.setSignOn(settings.getHomeAccount(), "director", "baton", true);
		settings.setSignOn(accounts.findUser("2002"), "guest", "horn", false);
		settings.save();

		// A fresh IniFile on the same path shows the values came from the file, not from memory.
		FtpSettings read = new FtpSettings(new IniFile(file.getPath()));
		UserList readAccounts = read.loadAccounts();
		assertEquals(2, readAccounts.size());
		assertEquals("Westfield Band", readAccounts.findUser("2002").getSuffix());
		assertEquals("director", read.getSignOnUser(read.getHomeAccount()));
		assertEquals("baton", read.getSignOnPassword(read.getHomeAccount()));
		// The shown flag was set true for the home account.
		assertTrue(read.isSignOnShown(read.getHomeAccount()));
		Account guest = readAccounts.findUser("2002");
		assertEquals("guest", read.getSignOnUser(guest));
		assertEquals("horn", read.getSignOnPassword(guest));
	}
}
