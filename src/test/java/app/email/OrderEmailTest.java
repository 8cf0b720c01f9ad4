package app.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.axis.GridView;
import app.browser.config.FtpSettings;
import app.curve.Drill;
import app.license.ByteStringCodec;
import app.license.IniFile;
import py3d.app.Application;
import py3d.editor.DrawingEditor;
import py3d.settings.SettingsStore;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import ibizpay.Icharge;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OrderEmailTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth-first search for the first component of the given type; when text is given, only an
     * AbstractButton whose text contains it matches.
     */
    private static Component find(Container parent, Class<?> type, String text) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && ((AbstractButton) c).getText().contains(text)))) return c;
            if (c instanceof Container) {
                Component found = find((Container) c, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Once a test approves the charge, the completed order is mailed to the order desk through the settings' mail server. */
    @Test
    public void approvedOrderIsMailedToTheOrderDesk() throws Exception {
        String home = System.getProperty("user.home");
        // The Application writes its settings under user.home, so it is pointed at a temporary
        // folder and restored in the finally block.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        // A dynamic port avoids clashing with any fixed SMTP port in use.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        // The order desk mailbox receives the mail checked below; its password "desk" matches
        // MastPwd set in the settings.
        smtp.setUser("orders@localhost", "orders@localhost", "desk");
        try {
            GridView view = new GridView();
            Drill drill = new Drill();
            Application app = new Application(new JFrame(), drill, new DrawingEditor(drill, view), view);
            SettingsStore prefs = app.getNetworkHandler().getPrefs();
            prefs.setInt("EmailService", "Port1", smtp.getSmtp().getPort());
            prefs.setString("Mail", "MastPwd", "desk");
            int ftpPort;
            // Binding port 0 yields a free port that is closed again at once, so the FTP host
            // entry names a port with no server listening.
            try (ServerSocket free = new ServerSocket(0)) {
                ftpPort = free.getLocalPort();
            }
            File cmp = tmp.newFile("ftp2.cmp");
            Files.writeString(cmp.toPath(), "FTP Path Separator=/\nLocal FTP Dir=ftp\nRemote Root Dir=/drills\n"
                + "Local Data Files Default=drills\nDownloaded File Map=sem:drills\nUploadable File Map=sem:drills\n"
                + "File Type Name Map=sem:Drill\nAccount Prefs File Name=prefs.txt\nSystem Prefs File Name=sysprefs.txt\n"
                + "Headquarters Root Dir=/hq\nMessages File Name=messages.ini\nFTP Host Name=localhost:" + ftpPort + "\n"
                + "FTP User Name=anonymous\nFTP Password=\nMail Password=\n");
            app.getScheduler().init(cmp.getPath(), new ByteStringCodec(), new FtpSettings(prefs), tmp.newFolder("mirror").getPath(), tmp.newFolder("docs").getPath());
            // Test approval is global to Icharge, so it is reset in the finally block; an approved
            // charge is what triggers the mail.
            Icharge.setTestApproval(true);

            final CatalogDialog[] shown = new CatalogDialog[1];
            SwingUtilities.invokeAndWait(() -> {
                CatalogDialog dialog = shown[0] = new CatalogDialog(new JFrame(), app);
                IniFile catalog = new IniFile();
                catalog.putRaw(CatalogDialog.getCatalogVersion(), "3DJV", "149.00;www.example.com;1;0");
                // The catalog prices 3DJV at 149.00, the cost checked in the mail body.
                dialog.getPurchaseState().setSystemPrefs(catalog);
                find(dialog.getContentPane(), PurchasePanel.class, null).setVisible(true);
            });
            // A second event-thread task runs only after the dialog and its purchase panel are set
            // up by the first.
            SwingUtilities.invokeAndWait(() -> {
                CatalogDialog dialog = shown[0];
                dialog.getPurchaseState().setItemSelected("3DJV", true);
                dialog.getPaymentInfo().fillSampleData();
                ((AbstractButton) find(dialog.getContentPane(), AbstractButton.class, "Purchase Now")).doClick();
            });

            // Waits up to 15 seconds for exactly one message to arrive.
            assertTrue(smtp.waitForIncomingEmail(15000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("orders@localhost", mail.getAllRecipients()[0].toString());
            // The order text is the first part of the multipart message.
            String body = (String) ((MimeMultipart) mail.getContent()).getBodyPart(0).getContent();
            assertTrue(body, body.contains("product1=3DJV;desc:"));
            assertTrue(body, body.contains(";cost:149.00"));
            assertTrue(body, body.contains("form=3D.CATALOG.01"));
        } finally {
            Icharge.setTestApproval(false);
            smtp.stop();
            System.setProperty("user.home", home);
        }
    }
}
