package app.browser.config;

import static org.junit.Assert.assertEquals;

import app.license.IniFile;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The resolver looks up the master host named in the settings and stores its address there. */
public class IpResolverTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void theMasterHostIsResolvedAndItsAddressSaved() throws Exception {
		File file = temp.newFile("prefs.ini");
		Files.writeString(file.toPath(), "[MasterSwitches]\nHost=localhost\nPath=switches.ini\n");
		// The empty useStore keeps the run from acting on the settings; only the stored address is
		// checked.
		IpResolver resolver = new IpResolver(new IniFile(file.getPath())) {
			public void useStore(IniFile store) {
			}
		};
		resolver.run();

		// Read through a new IniFile, so the address must have been written to the file.
		assertEquals("127.0.0.1", new IniFile(file.getPath()).getRaw("MasterSwitches", "IP", null));
	}
}
