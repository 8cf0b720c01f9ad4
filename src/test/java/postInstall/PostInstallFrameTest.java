package postInstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PostInstallFrameTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Run from a folder inside the app's folder, the step stamps the app's lib/install.timestamp and exits. */
    @Test
    public void stampsTheAppFolderAndExits() throws Exception {
        File bin = tmp.newFolder("app", "bin");
        tmp.newFolder("app", "lib");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The step ends its process, so it runs in its own JVM. Its working directory is app/bin,
        // and user.home points into the temporary folder.
        Process run = new ProcessBuilder(java, "-Duser.home=" + tmp.getRoot(), "-cp", System.getProperty("java.class.path"),
                PostInstallFrame.class.getName()).directory(bin).inheritIO().start();
        // waitFor returns the exit code, which must be 0.
        assertEquals(0, run.waitFor());
        assertTrue(new File(tmp.getRoot(), "app/lib/install.timestamp").isFile());
    }
}
