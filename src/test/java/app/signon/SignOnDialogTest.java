package app.signon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.browser.config.FtpSettings;
import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;
import app.license.ByteStringCodec;
import app.license.IniFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SignOnDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static <T> T find(Container parent, Class<T> type, String text) {
        for (Component c : parent.getComponents()) {
            String shown = c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText() : null;
            if (type.isInstance(c) && (text == null || (shown != null && shown.contains(text)))) return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A wrong password for the account's user is refused and the wrong-password dialog names the account's primary contact. */
    @Test
    public void wrongPasswordIsRefusedWithTheWrongPasswordDialog() throws Exception {
        File root = tmp.newFolder("server");
        new File(root, "drills/1001").mkdirs();
        Files.writeString(new File(root, "drills/sysprefs.txt").toPath(), "[Options]\nValidationGrace=5\n");
        Files.writeString(new File(root, "drills/1001/prefs.txt").toPath(),
            "[Account]\nName=Central High\n[:director]\npwd=baton\nlvl=3\neMail=pat@example.com\n");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser band = new BaseUser();
        band.setName("band");
        band.setPassword("secret");
        band.setHomeDirectory(root.getPath());
        band.setAuthorities(List.<org.apache.ftpserver.ftplet.Authority>of(new WritePermission()));
        factory.getUserManager().save(band);
        FtpServer server = factory.createServer();
        server.start();
        try {
            File cmp = tmp.newFile("ftp2.cmp");
            Files.writeString(cmp.toPath(), "FTP Path Separator=/\nLocal FTP Dir=ftp\nRemote Root Dir=/drills\n"
                + "Local Data Files Default=drills\nDownloaded File Map=sem:drills\nUploadable File Map=sem:drills\n"
                + "File Type Name Map=sem:Drill\nAccount Prefs File Name=prefs.txt\nSystem Prefs File Name=sysprefs.txt\n"
                + "Headquarters Root Dir=/hq\nMessages File Name=messages.ini\nFTP Host Name=localhost:"
                + ((DefaultFtpServer) server).getListener("default").getPort() + "\nFTP User Name=band\nFTP Password=secret\n");
            File prefs = tmp.newFile("prefs.ini");
            Files.writeString(prefs.toPath(), "[Accounts]\nhome1=1001.Central High\n");
            FtpSettings login = new FtpSettings(new IniFile(prefs.getPath()));
            FtpJobManager session = new FtpJobManager();
            session.init(cmp.getPath(), new ByteStringCodec(), login, tmp.newFolder("mirror").getPath(), tmp.newFolder("docs").getPath());
            session.startTaskList(FtpJob.createLoginJob(session, 999, login.getHomeAccount(), false), false);

            final SignOnDialog[] signOn = new SignOnDialog[1];
            SwingUtilities.invokeAndWait(() -> {
                signOn[0] = new SignOnDialog(new Frame(), session, login.getHomeAccount());
                signOn[0].useNamedAccount();
                find(signOn[0].getContentPane(), javax.swing.JTextField.class, null).setText("director");
                find(signOn[0].getContentPane(), JPasswordField.class, null).setText("wrong");
            });
            SwingUtilities.invokeLater(() -> find(signOn[0].getContentPane(), AbstractButton.class, app.browser.config.StringResources.getString("SignOnDialog.15")).doClick());

            WrongPasswordDialog refused = null;
            for (int i = 0; i < 100 && refused == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows())
                    if (w instanceof WrongPasswordDialog && w.isVisible()) refused = (WrongPasswordDialog) w;
            }
            assertNotNull(refused);
            final WrongPasswordDialog shown = refused;
            final boolean[] namesContact = { false };
            SwingUtilities.invokeAndWait(() -> {
                namesContact[0] = find(shown.getContentPane(), JLabel.class, "pat@example.com") != null;
                shown.dispose();
            });
            assertTrue(namesContact[0]);
            assertFalse(signOn[0].isSucceeded());
        } finally {
            server.stop();
        }
    }
}
