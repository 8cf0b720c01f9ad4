package py3d.checkout;

import app.license.FileUtil;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asked on the way out while files still wait in the outbox: check them out first, go back to
 * the program, or leave anyway.
 */
public class CheckoutDialog extends JDialog {
	private final String outbox;
	private final JButton exitButton = new JButton();
	private boolean accepted = false;
	private boolean skipped = false;

	public CheckoutDialog(Frame frame, Application app, String outbox) {
		// Modal: setVisible(true) blocks until a button hides the dialog.
		super(frame, StringResources.getText("checkout.CheckoutDialog.0"), true);
		this.outbox = outbox;
		JButton checkoutButton = new JButton(StringResources.getText("checkout.CheckoutDialog.1"));
		JButton backButton = new JButton(StringResources.getText("common.Cancel"));
		exitButton.setText(StringResources.getText("common.Okay"));
		// Three outcomes. Check out sets accepted, back sets skipped, and exit sets neither.
		// Closing the window also leaves both false, as exit does.
		checkoutButton.addActionListener(e -> { accepted = true; setVisible(false); });
		backButton.addActionListener(e -> { skipped = true; setVisible(false); });
		exitButton.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(checkoutButton);
		buttons.add(backButton);
		buttons.add(exitButton);
		getContentPane().add(new JLabel(StringResources.getText("checkout.CheckoutDialog.2")), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(frame);
	}

	/**
	 * Relabels only the exit button.
	 */
	public void setButtonText(String text) {
		exitButton.setText(text);
	}

	/** Shows the dialog only when the outbox holds files. */
	public void showIfNeeded() {
		// With a null or empty outbox the dialog never shows, and both flags stay false.
		if (outbox != null && FileUtil.listFileNames(outbox).length > 0)
			setVisible(true);
	}

	public boolean isAccepted() {
		return accepted;
	}

	public boolean isSkipped() {
		return skipped;
	}
}
