package app.browser;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The launcher hands a URL to the system's opener. The test runs it in a second JVM whose PATH
 * starts with a folder holding an "xdg-open" that records what it is given.
 */
public class URLLauncherTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Entry point of the child JVM the test starts.
	 */
	public static void main(String[] args) {
		new URLLauncher(null).open(args[0]);
	}

	@Test
	public void aUrlIsHandedToTheSystemOpener() throws Exception {
		File bin = temp.newFolder("bin");
		File opened = new File(temp.getRoot(), "opened.txt");
		File opener = new File(bin, "xdg-open");
		Files.writeString(opener.toPath(), "#!/bin/sh\necho \"$1\" > " + opened.getPath() + "\n");
		opener.setExecutable(true);

		// The child runs headless, on the same classpath as the test.
		ProcessBuilder child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
			"-cp", System.getProperty("java.class.path"), URLLauncherTest.class.getName(), "http://localhost/guide.html");
		child.environment().put("PATH", bin.getPath() + File.pathSeparator + System.getenv("PATH"));
		child.inheritIO().start().waitFor();
		// Waits up to 5 seconds (50 × 100 ms), since the opener may still be running when the
		// child exits.
		for (int i = 0; i < 50 && !opened.exists(); i++)
			Thread.sleep(100);

		List<String> lines = Files.readAllLines(opened.toPath());
		assertEquals("http://localhost/guide.html", lines.get(0));
	}
}
