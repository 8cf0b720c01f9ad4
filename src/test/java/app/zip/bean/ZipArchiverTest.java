package app.zip.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipArchiverTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void zipsAFolderAndUnzipsItAgain() throws Exception {
		File folder = temp.newFolder("drills");
		// Repeated text compresses well, while the second file holds raw bytes, 255 included, to
		// catch any text conversion.
		byte[] first = "set 1: 8 to 5, 16 counts\n".repeat(200).getBytes();
		byte[] second = { 0, 1, 2, (byte) 255 };
		Files.write(new File(folder, "show.3dz").toPath(), first);
		new File(folder, "sets").mkdir();
		Files.write(new File(folder, "sets/opener.bin").toPath(), second);
		File archive = new File(temp.getRoot(), "drills.zip");

		ZipArchiver zip = new ZipArchiver();
		zip.setFileName(archive.getPath());
		// The folder goes in under the entry prefix drills, so its entries read drills/show.3dz
		// and drills/sets/opener.bin.
		zip.addFile(folder.getPath(), "drills");
		zip.compress();

		File out = temp.newFolder("out");
		ZipArchiver unzip = new ZipArchiver();
		unzip.setFileName(archive.getPath());
		unzip.setWorkingDirectory(out.getPath());
		unzip.open();
		assertEquals("drills/show.3dz", unzip.getEntryName(1));
		unzip.extract();

		assertArrayEquals(first, Files.readAllBytes(new File(out, "drills/show.3dz").toPath()));
		assertArrayEquals(second, Files.readAllBytes(new File(out, "drills/sets/opener.bin").toPath()));
	}

	@Test
	public void listenerThatRefusesOverwriteKeepsTheFileOnDisk() throws Exception {
		File file = temp.newFile("a.txt");
		Files.writeString(file.toPath(), "archived");
		File archive = new File(temp.getRoot(), "a.tar");
		ZipArchiver2 tar = new ZipArchiver2();
		tar.setArchiveFile(archive.getPath());
		tar.addFile(file.getPath());
		tar.compress();
		// The file on disk now differs from the archived copy, so an overwrite can be seen.
		Files.writeString(file.toPath(), "newer");

		ZipArchiver2 untar = new ZipArchiver2();
		untar.setArchiveFile(archive.getPath());
		untar.setExtractToPath(temp.getRoot().getPath());
		// Overwrite off and the listener answering no to every prompt, so the newer text must
		// stay.
		untar.setOverwriteFiles(false);
		untar.addEventListener(new ZipEventListener() {
			public void onEvent(ArchiveErrorEvent e) { }
			public void onEvent(PromptEvent e) { e.overwrite = false; }
			public void onEvent(ProgressEvent4 e) { }
			public void onEvent(BeginFileEvent2 e) { }
			public void onEvent(CountEvent e) { }
		});
		untar.decompress();
		assertEquals("newer", Files.readString(file.toPath()));

		// With overwrite turned on, the second extraction must put the archived text back.
		untar.removeEventListener(null);
		untar.setOverwriteFiles(true);
		untar.decompress();
		assertEquals("archived", Files.readString(file.toPath()));
	}
}
