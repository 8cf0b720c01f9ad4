package py3d.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.license.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsStoreTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String write(File file, String text) throws IOException {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		return file.getPath();
	}

	@Test
	public void freshStoreStartsFromFactoryAndKeepsWhatIsSaved() throws IOException {
		String factory = write(folder.newFile("factory.txt"), "[Display]\nEditHandleSize=9\n");
		// The lib folder does not exist yet: the store must start without its file or folder.
		String path = new File(folder.getRoot(), "lib/settings.txt").getPath();

		SettingsStore store = new SettingsStore(path, factory);
		// No settings file yet, so the factory value 9 is read.
		assertEquals(9, store.getInt("Display", "EditHandleSize", 0));
		store.setInt("Display", "EditHandleSize", 11);
		store.putRaw("Shortcuts", "Default", "Mine");
		// By now the changes are on disk: a second store on the same path reads them.
		assertTrue(store.tryRefresh());

		SettingsStore again = new SettingsStore(path, factory);
		assertEquals(11, again.getInt("Display", "EditHandleSize", 0));
		// Keys the factory file never had are kept too.
		assertEquals("Mine", again.getRaw("Shortcuts", "Default", null));
	}

	@Test
	public void factoryResetMovesSettingsAsideKeepingBackups() throws IOException {
		String home = folder.getRoot().getPath();
		String saved = System.getProperty("user.home");
		// The data directory follows user.home; it is put back in finally for the other tests.
		System.setProperty("user.home", home);
		try {
			File lib = new File(FileUtil.getDataDirectory(), "lib");
			lib.mkdirs();
			File settings = new File(lib, "settings.txt");
			write(settings, "[Display]\nEditHandleSize=11\n");
			// Each reset moves the file aside and keeps at most two backups.
			FileUtil.resetSettings(2);
			write(settings, "[Display]\nEditHandleSize=13\n");
			FileUtil.resetSettings(2);
			write(settings, "[Display]\nEditHandleSize=15\n");
			FileUtil.resetSettings(2);

			// After three resets with 11, 13 and 15: the settings file is gone, .1 holds the
			// newest (15), .2 the one before (13), and 11 is dropped, so there is no .3.
			assertFalse(settings.exists());
			assertEquals(15, new SettingsStore(new File(lib, "settings.txt.1").getPath()).getInt("Display", "EditHandleSize", 0));
			assertEquals(13, new SettingsStore(new File(lib, "settings.txt.2").getPath()).getInt("Display", "EditHandleSize", 0));
			assertFalse(new File(lib, "settings.txt.3").exists());
		} finally {
			System.setProperty("user.home", saved);
		}
	}
}
