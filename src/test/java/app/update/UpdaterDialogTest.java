package app.update;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.browser.config.FtpSettings;
import app.browser.config.StringResources;
import app.ftp.job.BlockList;
import app.ftp.job.FtpJobManager;
import app.license.ByteStringCodec;
import app.license.IniFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdaterDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Component find(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            String shown = c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText() : null;
            if (shown != null && shown.contains(text)) return c;
            if (c instanceof Container) {
                Component found = find((Container) c, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The update check asks the server named in the settings; when nothing answers, the dialog says so. */
    @Test
    public void checkWithNoServerShowsTheFailure() throws Exception {
        // Binds port 0 to get a free port and closes it at once, so nothing listens there when the
        // update check connects.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File cmp = tmp.newFile("ftp2.cmp");
        // The least settings the session needs, with FTP Host Name on the closed port.
        Files.writeString(cmp.toPath(), "FTP Path Separator=/\nLocal FTP Dir=ftp\nRemote Root Dir=/drills\n"
            + "Local Data Files Default=drills\nDownloaded File Map=sem:drills\nUploadable File Map=sem:drills\n"
            + "File Type Name Map=sem:Drill\nAccount Prefs File Name=prefs.txt\nSystem Prefs File Name=sysprefs.txt\n"
            + "Headquarters Root Dir=/hq\nMessages File Name=messages.ini\nFTP Host Name=localhost:" + port + "\n"
            + "FTP User Name=anonymous\nFTP Password=\n");
        FtpJobManager session = new FtpJobManager();
        session.init(cmp.getPath(), new ByteStringCodec(), new FtpSettings(new IniFile()), tmp.newFolder("mirror").getPath(), tmp.newFolder("docs").getPath());

        final UpdaterDialog[] dialog = new UpdaterDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            // The Updater.7 button starts the check; the dialog is made and clicked on the event
            // thread.
            dialog[0] = new UpdaterDialog(new Frame(), session, null, tmp.getRoot().getPath() + "/", new UpdateQuery());
            ((AbstractButton) find(dialog[0].getContentPane(), StringResources.getString("Updater.7"))).doClick();
        });
        Component failure = null;
        // Polls every 100 ms for up to 10 s for the connect failure text in the dialog.
        for (int i = 0; i < 100 && failure == null; i++) {
            Thread.sleep(100);
            failure = find(dialog[0].getContentPane(), StringResources.getString("FTPJobManager.connect"));
        }
        assertTrue(failure != null);
    }

    private ProductEntry findUpdate(String section, String version) throws Exception {
        File prefs = tmp.newFile();
        // One update block for 7.3; the section text goes between the header and Title, so each
        // caller adds a description or version bounds.
        Files.writeString(prefs.toPath(), "[Update:7.3]\n" + section + "Title=Version 7.3\nFile=update73.zip\n");
        UpdateQuery query = new UpdateQuery();
        // The installed version is zero-padded, as in 07.02.04.
        query.version = version;
        return new ProductList(new BlockList(prefs.getPath())).findMatch(query);
    }

    /** An update entry without a description is still offered. */
    @Test
    public void updateWithoutDescriptionIsOffered() throws Exception {
        // No description and no bounds, yet the entry must still match.
        assertNotNull(findUpdate("", "07.02.04"));
    }

    /** Version bounds compare by number, so 7.1 to 7.10 takes the installed 07.02.04. */
    @Test
    public void versionBoundsCompareByNumber() throws Exception {
        // By number 7.1 ≤ 7.2.4 ≤ 7.10, since 10 is more than 2; compared as text, "7.10" would
        // sort below "7.2" and leave the installed version out.
        assertNotNull(findUpdate("Description=Fixes\nMinVersion=7.1\nMaxVersion=7.10\n", "07.02.04"));
    }
}
