package py3d.checkout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JButton;

import org.junit.BeforeClass;
import org.junit.Test;

import py3d.dialogs.DialogFixture;

/** On the way out, files waiting in the outbox are offered for checkout; Cancel calls off the exit. */
public class CheckoutDialogTest extends DialogFixture {

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
	}

	/**
	 * Searches the component tree depth-first and returns the first button with exactly this text,
	 * or null when there is none.
	 */
	private static JButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof JButton && text.equals(((JButton) k).getText()))
				return (JButton) k;
			if (k instanceof Container) {
				JButton b = button((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	public void anEmptyOutboxLetsTheProgramExit() throws Exception {
		// The folder stays in the temp directory between runs, so it is emptied first; a leftover
		// file would make the dialog ask.
		File outbox = new File(System.getProperty("java.io.tmpdir"), "dialogs-outbox-empty");
		outbox.mkdirs();
		for (File f : outbox.listFiles())
			f.delete();
		CheckoutDialog dialog = new CheckoutDialog(frame, app, outbox.getPath() + File.separator);
		dialog.showIfNeeded();
		// Neither accepted nor skipped means the dialog never asked. The non-short-circuit | reads
		// both flags.
		assertFalse(dialog.isAccepted() | dialog.isSkipped());
	}

	@Test
	public void waitingFilesAskAndCancelCallsOffTheExit() throws Exception {
		File outbox = new File(System.getProperty("java.io.tmpdir"), "dialogs-outbox-full");
		outbox.mkdirs();
		FileWriter w = new FileWriter(new File(outbox, "assignment.zip"));
		w.write("waiting");
		w.close();
		final CheckoutDialog dialog = new CheckoutDialog(frame, app, outbox.getPath() + File.separator);
		// The click is queued from windowOpened, so it runs only once the dialog is on screen and
		// showIfNeeded is still inside its call.
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowOpened(java.awt.event.WindowEvent e) {
				javax.swing.SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The button is found by its shown text, so this key must give the same
						// text as the dialog's Cancel button.
						button(dialog.getContentPane(), py3d.app.StringResources.getText("common.Cancel")).doClick();
					}
				});
			}
		});
		onEdt(new ThrowingRunnable() {
			public void run() {
				dialog.showIfNeeded();
			}
		});
		assertTrue(dialog.isSkipped());
	}
}
