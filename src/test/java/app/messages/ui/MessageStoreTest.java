package app.messages.ui;

import static org.junit.Assert.assertEquals;

import app.browser.config.FtpSettings;
import app.license.IniFile;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The messages the store shows for an installation's settings. */
public class MessageStoreTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void showsTheMessagesThatMatchTheInstallationAndWereNotDismissed() throws Exception {
		File messages = temp.newFile("messages.ini");
		Files.writeString(messages.toPath(), "[Options]\nTotal Messages=4\n"
			+ "[message001]\nSubject=Band camp\nID=m1\n"
			+ "[message002]\nSubject=Restricted copies only\nID=m2\nRestrictions=0*******\n"
			+ "[message003]\nSubject=Full copies only\nID=m3\nRestrictions=1*******\n"
			+ "[message004]\nSubject=Dismissed\nID=m4\n");
		File prefs = temp.newFile("prefs.ini");
		// The installation's restrictions are 01111111: message002 asks for 0 in the first place
		// and is shown, message003 asks for 1 and is left out, and * matches any digit. m4 has a
		// dismissal entry and is left out.
		Files.writeString(prefs.toPath(), "[Licensing]\nRestrictions=01111111\n[Pygraphics Messages]\nm4=2099-01-01 00:00:00.0\n");

		MessageStore store = new MessageStore();
		store.load(new IniFile(messages.getPath()), new FtpSettings(new IniFile(prefs.getPath())));

		assertEquals(Arrays.asList("Band camp", "Restricted copies only"), store.subjects());
		// Indexes follow the shown order, so 1 is the second shown message, m2.
		assertEquals("m2", store.idAt(1));
	}
}
