/*
 * Drives the activation step of ActivatorDialog. It shows a computer code made from the hardware
 * code and the major version, takes an activation code in two inputs, and sets the dialog's Next,
 * Back and blinking state. onEnter refreshes that state and then tries to prefill the inputs,
 * first from a code file in the user's documents folder and otherwise from an auto-fill tag file.
 * Either path disables the inputs and types a key into codeInput. When codeInput reports its
 * TypeEffect property as Finished, the panel re-enables the inputs and presses Next itself.
 * blinkTimer, started and stopped by refreshState and onLeave, flashes the computer code while
 * nothing has been typed.
 */
package py3d.activation;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import app.browser.BrowserOpener;
import app.license.FileUtil;
import app.license.HardwareInfo;
import app.license.IniFile;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextField;
import app.ui.widgets.TextLabel;
import py3d.app.StringResources;
import py3d.settings.AppConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * The panel that allows the user enter their new activation code to change
 * their license.
 * 
 */
public class ActivationPanel extends BasePanel {

	/**
	 * Every 500 ms flips codeDisplay's background between pink and white. The reference comparison
	 * works because the only pink ever set is the Color.pink constant itself, so any other
	 * background, including the initial one, turns pink on the next tick.
	 */
	private Timer blinkTimer = new Timer(500, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			if (codeDisplay.getBackground() == Color.pink) {
				codeDisplay.setBackground(Color.white);
			} else {
				codeDisplay.setBackground(Color.pink);
			}
		}
	});
	/**
	 * Set only by the one-argument constructor; refreshState, the prefill methods, the order
	 * handler and the type-effect handler all call through it.
	 */
	private ActivatorDialog frame;
	private PaddedTextArea infoText = new PaddedTextArea();
	private PaddedTextArea footerText = new PaddedTextArea();
	private JTextField codeField = new JTextField();
	private TextLabel codeLabel = new TextLabel();
	private TextLabel codeCaption = new TextLabel();
	private TextLabel keyLabel = new TextLabel();
	private TextField codeInput = new TextField();
	private TextLabel emailLabel = new TextLabel();
	private PaddedTextArea supportText = new PaddedTextArea();
	private TextLabel supportLabel = new TextLabel();
	private TextLabel errorLabel = new TextLabel();
	/**
	 * Read-only field showing the computer code, set once by the one-argument constructor;
	 * blinkTimer changes its background.
	 */
	private JTextField codeDisplay = new JTextField();
	private JPanel bottomPanel = new JPanel();
	private JPanel middlePanel = new JPanel();
	private JPanel topPanel = new JPanel();
	private JPanel footerPanel = new JPanel();
	private BorderLayout footerLayout = new BorderLayout();
	private BorderLayout topLayout = new BorderLayout();
	private BorderLayout middleLayout = new BorderLayout();
	private JPanel buyPanel = new JPanel();
	private JPanel codeRowPanel = new JPanel();
	private StretchFlowLayout codeRowLayout = new StretchFlowLayout();
	private StretchFlowLayout buyLayout = new StretchFlowLayout();
	private BorderLayout bottomLayout = new BorderLayout();
	private TextLabel errorTitle = new TextLabel();
	private TextLabel bottomLabel = new TextLabel();
	private TextLabel bottomText = new TextLabel();
	private JPanel bottomCenterPanel = new JPanel();
	private BoxLayoutAdapter bottomCenterLayout = new BoxLayoutAdapter();
	private StretchFlowLayout rootLayout = new StretchFlowLayout();
	private JPanel inputPanel = new JPanel();
	private BoxLayoutAdapter inputLayout = new BoxLayoutAdapter();
	private JPanel inputRowPanel = new JPanel();
	private BoxLayoutAdapter inputRowLayout = new BoxLayoutAdapter();
	private Border topBorder = BorderFactory.createEmptyBorder(30, 0, 0, 0);
	private Border footerBorder = BorderFactory.createEmptyBorder(30, 0, 0, 0);
	private Border bottomBorder = BorderFactory.createEmptyBorder(30, 0, 0, 0);
	private AntialiasedButton orderButton = new AntialiasedButton();
	private JPanel orderPanel = new JPanel();
	private StretchFlowLayout orderLayout = new StretchFlowLayout();
	private Border codeBorder = BorderFactory.createCompoundBorder(BorderFactory
			.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(
					117, 117, 117), new Color(168, 168, 168)), BorderFactory
			.createEmptyBorder(0, 0, 5, 0));

	/**
	 * Builds the widgets without a dialog, so no computer code is shown and frame stays null; any
	 * exception from initComponents is printed and the panel is left as far as it got.
	 */
	public ActivationPanel() {
		try {
			initComponents();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Any exception, including one from reading the hardware code or the dialog's base color, is
	 * printed rather than thrown, leaving the panel partly set up.
	 */
	public ActivationPanel(ActivatorDialog frame) {
		try {
			this.frame = frame;
			initComponents();

			// Set computer code on start
			String hardwareCode = HardwareInfo.getHardwareCode();
			String version = AppConstants.getMajorVersionString();
			// For example, a hardware code "X7Q" and major version "4" display as "X7Q.4".
			codeDisplay.setText(hardwareCode + '.' + version);
			codeRowPanel.setBackground(frame.getContext().getDialogs().getBaseColor());

		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Sets fonts, texts (from StringResources keys) and borders, wires the three listeners, then
	 * nests the panels. The root uses a centered StretchFlowLayout with 10 px horizontal and 5 px
	 * vertical gaps and receives the middle, top, footer, input, input-row and bottom panels in
	 * that order.
	 */
	void initComponents() throws Exception {
		infoText.setBorder(null);
		footerText.setBorder(null);
		supportText.setBorder(null);
		infoText.setWrapStyleWord(true);
		infoText.setLineWrap(true);
		infoText.setBackground(Color.lightGray);
		infoText.setFont(new Font("Dialog", Font.PLAIN, 12));
		infoText.setOpaque(false);
		infoText.setEditable(false);
		infoText.setText(
				StringResources.getText("activator.ActivationCodePanel.1")
						+ "800-555-0100"
						+ StringResources
								.getText("activator.ActivationCodePanel.2")
						+ StringResources
								.getText("activator.ActivationCodePanel.3")
						+ StringResources
								.getText("activator.ActivationCodePanel.4"));
		footerText.setBackground(Color.lightGray);
		footerText.setFont(new Font("Dialog", Font.PLAIN, 12));
		footerText.setOpaque(false);
		footerText.setEditable(false);
		footerText.setText(
				StringResources.getText("activator.ActivationCodePanel.6")
						+ StringResources
								.getText("activator.ActivationCodePanel.7")
						+ StringResources
								.getText("activator.ActivationCodePanel.8"));
		footerText.setLineWrap(true);
		footerText.setWrapStyleWord(true);
		codeLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		codeLabel.setPreferredSize(new Dimension(20, 15));
		codeLabel.setText(
				StringResources.getText("activator.ActivationCodePanel.10"));
		codeLabel.setVerticalAlignment(SwingConstants.TOP);
		codeCaption.setFont(new Font("Dialog", Font.PLAIN, 11));
		codeCaption.setPreferredSize(new Dimension(20, 15));
		codeCaption.setText(
				StringResources.getText("activator.ActivationCodePanel.12"));
		codeCaption.setVerticalAlignment(SwingConstants.TOP);
		keyLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		keyLabel.setPreferredSize(new Dimension(130, 16));
		keyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		keyLabel.setText(
				StringResources.getText("activator.ActivationCodePanel.14"));
		codeInput.setFont(new Font("Monospaced", Font.BOLD, 12));
		// Every property change on codeInput reaches onTypeEffectFinished, which itself filters
		// for the TypeEffect property.
		codeInput.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent event) {
				onTypeEffectFinished(event);
			}
		});
		// Each keystroke re-evaluates whether a code has been entered, so Next and the blinking
		// follow the input as it changes.
		codeInput.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent event) {
				onKeyTyped(event);
			}
		});
		emailLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		emailLabel.setPreferredSize(new Dimension(130, 16));
		emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		emailLabel.setText(
				StringResources.getText("activator.ActivationCodePanel.17"));
		supportText.setWrapStyleWord(true);
		supportText.setLineWrap(true);
		supportText.setText(
				StringResources.getText("activator.ActivationCodePanel.18")
						+ StringResources
								.getText("activator.ActivationCodePanel.19")
						+ StringResources
								.getText("activator.ActivationCodePanel.20")
						+ StringResources
								.getText("activator.ActivationCodePanel.21"));
		supportText.setEditable(false);
		supportText.setBackground(Color.lightGray);
		supportText.setFont(new Font("Dialog", Font.PLAIN, 12));
		supportText.setOpaque(false);
		supportLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		supportLabel.setPreferredSize(new Dimension(20, 15));
		supportLabel.setText(
				StringResources.getText("activator.ActivationCodePanel.24"));
		supportLabel.setVerticalAlignment(SwingConstants.TOP);
		errorLabel.setFont(new Font("Dialog", Font.BOLD, 11));
		errorLabel.setForeground(Color.red);
		errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		errorLabel
				.setText(
						StringResources.getText("activator.ActivationCodePanel.26"));
		codeDisplay.setFont(new Font("Monospaced", Font.BOLD, 16));
		codeDisplay.setForeground(Color.red);
		codeDisplay.setRequestFocusEnabled(false);
		codeDisplay.setEditable(false);
		codeDisplay.setHorizontalAlignment(SwingConstants.CENTER);
		footerPanel.setLayout(footerLayout);
		topPanel.setLayout(topLayout);
		middlePanel.setLayout(middleLayout);
		codeRowPanel.setLayout(codeRowLayout);
		buyPanel.setLayout(buyLayout);
		bottomPanel.setLayout(bottomLayout);
		errorTitle.setFont(new Font("Dialog", Font.BOLD, 11));
		errorTitle.setForeground(Color.red);
		errorTitle.setHorizontalAlignment(SwingConstants.CENTER);
		errorTitle.setText(
				StringResources.getText("activator.ActivationCodePanel.29"));
		codeRowLayout.setVgap(0);
		buyLayout.setHgap(20);
		bottomLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		bottomLabel.setPreferredSize(new Dimension(20, 15));
		bottomLabel.setText(
				StringResources.getText("activator.ActivationCodePanel.31"));
		bottomText.setFont(new Font("Dialog", Font.PLAIN, 12));
		bottomText.setText(
				StringResources.getText("activator.ActivationCodePanel.33"));
		bottomCenterPanel.setLayout(bottomCenterLayout);
		setLayout(rootLayout);
		rootLayout.setAlignment(FlowLayout.CENTER);
		rootLayout.setHgap(10);
		rootLayout.setVgap(5);
		inputPanel.setLayout(inputLayout);
		inputRowPanel.setLayout(inputRowLayout);
		topPanel.setBorder(topBorder);
		topPanel.setOpaque(false);
		footerPanel.setBorder(footerBorder);
		footerPanel.setOpaque(false);
		bottomPanel.setBorder(bottomBorder);
		bottomPanel.setOpaque(false);
		codeField.setFont(new Font("Monospaced", Font.BOLD, 12));
		orderButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		orderButton.setText(
				StringResources.getText("activator.ActivationCodePanel.36"));
		orderButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				onOrderClick(event);
			}
		});
		orderPanel.setLayout(orderLayout);
		orderLayout.setAlignment(FlowLayout.CENTER);
		setOpaque(false);
		middlePanel.setOpaque(false);
		codeRowPanel.setBorder(codeBorder);
		orderPanel.setOpaque(false);
		buyPanel.setOpaque(false);
		inputPanel.setOpaque(false);
		inputRowPanel.setOpaque(false);
		bottomCenterPanel.setOpaque(false);
		// The code row (error title, error label, computer code) goes to the east of middlePanel,
		// beside the support text.
		topPanel.add(codeCaption, BorderLayout.WEST);
		topPanel.add(infoText, BorderLayout.CENTER);
		codeRowPanel.add(errorTitle);
		codeRowPanel.add(errorLabel);
		codeRowPanel.add(codeDisplay);
		middlePanel.add(codeLabel, BorderLayout.WEST);
		middlePanel.add(supportText, BorderLayout.CENTER);
		middlePanel.add(codeRowPanel, BorderLayout.EAST);
		footerPanel.add(footerText, BorderLayout.CENTER);
		footerPanel.add(supportLabel, BorderLayout.WEST);
		footerPanel.add(buyPanel, BorderLayout.SOUTH);
		bottomPanel.add(bottomLabel, BorderLayout.WEST);
		bottomPanel.add(bottomCenterPanel, BorderLayout.CENTER);
		bottomCenterPanel.add(bottomText);
		inputRowPanel.add(emailLabel);
		inputRowPanel.add(codeInput);
		inputPanel.add(keyLabel);
		inputPanel.add(codeField);
		add(middlePanel);
		add(topPanel);
		add(footerPanel);
		add(inputPanel);
		add(inputRowPanel);
		add(bottomPanel);
		orderPanel.add(orderButton);
		// The order button is placed at the east of topPanel last, after topPanel is already in
		// the root.
		topPanel.add(orderPanel, BorderLayout.EAST);
	}

	/**
	 * Opens the registration URL from the dialog's storage in a browser; any exception, from
	 * building the opener or from opening the URL, shows the localized failure message instead.
	 */
	private void onOrderClick(ActionEvent event) {
		try {
			BrowserOpener browserOpener = new BrowserOpener(null);

			browserOpener.openUrlString(frame.getContext().getStorage().getRegisterUrl());
		} catch (Exception ee) {
			JOptionPane.showMessageDialog(frame,
					StringResources.getText("activator.ActivationCodePanel.37"));
		}
	}

	private void onKeyTyped(KeyEvent event) {
		refreshState();
	}

	private void refreshState() {
		// A code counts as entered only when codeInput holds something besides whitespace, because
		// getTypedCode trims it.
		boolean enable = getTypedCode().length() > 0;

		bottomText.setEnabled(enable);
		bottomLabel.setEnabled(enable);
		frame.setNextEnabled(enable);
		frame.setBlinking(enable);

		// With a code typed, the timer stops and codeDisplay keeps whichever background the last
		// tick left; with an empty code, it starts flashing again.
		if (enable) {
			blinkTimer.stop();
		} else {
			blinkTimer.start();
		}
	}

	/**
	 * Try to auto-fill the activation code fields
	 * 
	 * @return true if successful
	 */
	private boolean tryAutoFill() {
		// Looks for the tag file under the preferences' library path; when it is absent, it
		// returns false without touching any widget.
		String fileName = frame.getContext().getPreferences().getLibraryPath(
				"autoFill.ActCode.tag");

		if (!FileUtil.fileExists(fileName)) {
			return false;
		}

		// The inputs and the order button stay disabled until onTypeEffectFinished sees the typing
		// effect finish.
		orderButton.setEnabled(false);
		codeField.setEnabled(false);
		codeInput.setEnabled(false);

		IniFile autoFillFile = new IniFile(fileName);

		// The tag file is deleted after the IniFile object is built from it and before the code is
		// typed, so a later onEnter does not auto-fill from the same file.
		FileUtil.deleteFile(fileName);

		// The ActCode value of the AUTOFILL section is typed into codeInput; a missing value types
		// an empty string.
		codeInput.typeText(
				autoFillFile.getRaw("AUTOFILL", "ActCode", ""));
		
		// On this path codeField is emptied; only codeInput receives a value.
		codeField.setText("");

		return true;
	}

	/**
	 * Try to load the codes from an activation code file.
	 * 
	 * @return true if successful.
	 */
	private boolean tryLoadCodeFile() {
		// The file name is appended directly to the documents path, so that path must already end
		// with a separator.
		String fileName = frame.getContext().getPreferences()
				.getUserDocumentsPath() + "Acme Drill Activation Code.txt";

		if (!FileUtil.fileExists(fileName)) {
			return false;
		}

		// As with auto-fill, the controls stay disabled until the typing effect reports Finished.
		orderButton.setEnabled(false);
		codeField.setEnabled(false);
		codeInput.setEnabled(false);

		try {
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String line;
			String user = null;
			String key = null;

			// Each line is searched for the first key marker, then the second as a fallback, and
			// separately for the email marker. The text after a marker, past a fixed offset, is
			// kept, and a later matching line overwrites an earlier one.
			while ((line = reader.readLine()) != null) {
				int keyPos = line.indexOf(
						StringResources.getText("activator.ActivationCodePanel.42"));

				if (keyPos == -1) {
					keyPos = line.indexOf(
							StringResources.getText("activator.ActivationCodePanel.43"));
				}

				int emailPos = line.indexOf(
						StringResources.getText("activator.ActivationCodePanel.44"));

				if (keyPos != -1) {
					// The text after the key marker becomes user, which later fills codeField.
					user = line.substring(keyPos + 15);
				}

				if (emailPos != -1) {
					// The text after the email marker becomes key, which is later typed into
					// codeInput.
					key = line.substring(emailPos + 16);
				}
			}

			// Both values must have been found; otherwise loading reports failure.
			if (user == null | key == null) {
				return false;
			}

			// codeField is set directly, while key is typed with the effect whose completion later
			// presses Next.
			reader.close();
			codeField.setText(user);
			codeInput.typeText(key);

			// After a successful load, any file in the documents folder with the resource-given
			// name is deleted and the code file is renamed to that name, so the next onEnter does
			// not find the code file under its original name.
			File code = new File(frame.getContext()
					.getPreferences().getUserDocumentsPath()
					+ StringResources.getText("activator.ActivationCodePanel.0"));

			code.delete();
			new File(fileName).renameTo(code);

			return true;
		} catch (Exception ee) {
			return false;
		}
	}

	/**
	 * Acts only when the TypeEffect property (case-insensitive) changes to Finished; the && keeps
	 * the String cast from running for other properties.
	 */
	private void onTypeEffectFinished(PropertyChangeEvent event) {
		if (event.getPropertyName().equalsIgnoreCase("TypeEffect")
				&& ((String) event.getNewValue()).equalsIgnoreCase("Finished")) {
			// Next is enabled and clicked at once, so a prefilled code advances without user
			// action; the inputs and order button are re-enabled after that.
			frame.setNextEnabled(true);
			frame.clickNext();
			codeField.setEnabled(true);
			codeInput.setEnabled(true);
			orderButton.setEnabled(true);
		}
	}

	/**
	 * Trimmed text of codeField, the field that tryLoadCodeFile fills from the key marker.
	 */
	public String getActivationCode() {
		return codeField.getText().trim();
	}

	/**
	 * Trimmed text of codeInput; an empty result means refreshState treats no code as entered.
	 */
	public String getTypedCode() {
		return (codeInput.getText().trim());
	}

	@Override
	public void onEnter() {
		// State is refreshed before prefilling, so Next starts disabled and the flashing runs
		// while codeInput is empty.
		refreshState();
		frame.setBackEnabled(true);
		requestFocus();

		// The code file takes priority; the auto-fill tag is tried only when the code file is
		// absent or does not load.
		if (!tryLoadCodeFile()) {
			tryAutoFill();
		}
	}

	@Override
	public void onLeave() {
		// Stops both the local flashing and the dialog's blinking, so neither continues while
		// another step is shown.
		blinkTimer.stop();
		frame.setBlinking(false);
	}

	@Override
	public void requestFocus() {
		// Focus goes to codeField rather than to the panel itself.
		codeField.requestFocus();
	}

}
