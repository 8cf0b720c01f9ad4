/*
 * Runs a modal prompt that offers to switch off one rendering feature. scheduleOpen pauses the
 * project and starts a one-shot timer. open then picks the first feature still on (shadows, then
 * multisampling, then the perspective view) and fills the text and action button for it. Apply
 * changes that display setting. The Close button, Apply and closing the window all unpause the
 * project and clear the running flag. The finished flag, set by Close and by the restart message,
 * stops any later prompt.
 */
package py3d.realview.dialog;

import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;
import app.license.WindowUtil;
import app.realview.RealViewApp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class PerformanceDialog extends JDialog
{

	private Frame owner;
	private Preferences settings;
	private RealViewApp project;
	/**
	 * These are the mode codes for the three offers. currentMode 0 matches none of them, so Apply
	 * changes no display setting until showModeInfo sets a mode.
	 */
	private int shadowsMode = 1;
	private int multisampleMode = 2;
	private int classicMode = 3;
	private int currentMode = 0;
	/**
	 * finished blocks further prompts once it is set. running blocks a second scheduleOpen while
	 * one is pending or shown, and is cleared when the dialog is left.
	 */
	private boolean finished = false;
	private boolean running = false;

	public PerformanceDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try
		{
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			buildUi();
			WindowUtil.centerOn(frame, this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public PerformanceDialog()
	{
		this(new Frame(), "RVPerformanceDialog", false);
	}

	/**
	 * Only this constructor sets owner, settings and project and makes the dialog modal; the
	 * others leave them null, so scheduleOpen and the handlers need this one. Its dark colours
	 * replace the pink and orange that buildUi set in the chained constructor.
	 */
	public PerformanceDialog(RealViewApp project, Application application)
	{
		this(application.getDialogs().getFrame(), StringResources.getText("realView.RVPerformanceDialog.1"), true);
		owner = application.getDialogs().getFrame();
		settings = application.getNetworkHandler();
		this.project = project;
		backgroundPanel.setBackground(application.getDialogs().getDarkColor());
		buttonBar.setBackground(application.getDialogs().getDarkColor());
	}

	private void buildUi() throws Exception
	{
		setSize(new Dimension(450, 200));
		backgroundPanel.setLayout(contentLayout);
		getContentPane().setLayout(contentPaneLayout);
		actionButtons.add(actionButton);
		actionButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent event)
			{
				onApply(event);
			}
		});
		actionButton.setPreferredSize(new Dimension(175, 23));
		actionButton.setFocusPainted(false);
		actionButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		actionButton.setText(StringResources.getText("realView.RVPerformanceDialog.3"));
		closeButton.setMaximumSize(new Dimension(100, 23));
		closeButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		closeButton.setMinimumSize(new Dimension(100, 23));
		closeButton.setPreferredSize(new Dimension(100, 23));
		closeButton.setText(StringResources.getText("realView.RVPerformanceDialog.5"));
		closeButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent event)
			{
				// Close records the checkbox, ends prompting for good and hides the dialog; no
				// display setting changes.
				saveSettings();
				finished = true;
				setVisible(false);
			}
		});
		buttonBar.setLayout(buttonBarLayout);
		buttonBar.setBackground(Color.orange);
		buttonBar.setBorder(BorderFactory.createLoweredBevelBorder());
		actionButtons.setOpaque(false);
		backgroundPanel.setBackground(Color.pink);
		getContentPane().add(backgroundPanel, BorderLayout.CENTER);
		backgroundPanel.add(buttonBar, BorderLayout.SOUTH);
		actionButtons.add(closeButton);
		buttonBar.add(actionButtons, BorderLayout.EAST);
		buttonBar.add(enabledCheckBox, BorderLayout.WEST);
		enabledCheckBox.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent event)
			{
				closeButton.setText(StringResources.getText("realView.RVPerformanceDialog.6"));
			}
		});
		enabledCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
		enabledCheckBox.setText(StringResources.getText("realView.RVPerformanceDialog.8"));
		textPage.setName("page1");
		textPage.setLayout(new BorderLayout());
		backgroundPanel.add(textPage);
		textPage.setBorder(new EmptyBorder(0, 0, 0, 0));
		textPage.add(infoText);
		infoText.setBorder(new EmptyBorder(5, 5, 5, 5));
		infoText.setOpaque(false);
		infoText.setWrapStyleWord(true);
		infoText.setLineWrap(true);
		infoText.setFont(new Font("Dialog", Font.PLAIN, 11));
		infoText.setEditable(false);
		infoText.setPreferredSize(new Dimension(0, 150));
	}

	/**
	 * Closing by the window frame unpauses the project and clears running. It leaves finished
	 * false and does not record the checkbox, so a later scheduleOpen may prompt again.
	 */
	protected void processWindowEvent(WindowEvent event)
	{
		if (event.getID() == WindowEvent.WINDOW_CLOSING)
		{
			running = false;
			project.setPaused(false);
		}
		super.processWindowEvent(event);
	}

	private void showRestartMessage()
	{
		JOptionPane.showMessageDialog(null, StringResources.getText("realView.RVPerformanceDialog.11"));
		finished = true;
	}

	private void onApply(ActionEvent event)
	{
		// Shadows are switched off and the settings are written right away. The other two modes
		// set finished through showRestartMessage, so applying shadows alone leaves later prompts
		// possible; the next open then offers multisampling, since shadows now read false.
		if (currentMode == shadowsMode)
		{
			settings.setDisplayBoolean("PerspectiveUseShadows", false);
			settings.saveSettings();
		}
		else if (currentMode == multisampleMode)
		{
			// The value 0 turns multisampling off, which matches the "0" test in open.
			settings.setDisplayInt("PerspectiveUseMultiSampling", 0);
			showRestartMessage();
		}
		else if (currentMode == classicMode)
		{
			// Switching from the perspective view to the classic view is the last of the three
			// offers.
			settings.setDisplayBoolean("PerspectiveView", false);
			settings.setDisplayBoolean("PerspectiveClassicView", true);
			showRestartMessage();
		}
		// This is the private saveSettings, not settings.saveSettings: it stores whether to keep
		// prompting and unpauses the project.
		saveSettings();
		setVisible(false);
	}

	private void saveSettings()
	{
		// A ticked box means do not show again, so the stored flag is its negation.
		settings.setShowPrompt("PerspectivePerformance", !enabledCheckBox.isSelected());
		running = false;
		project.setPaused(false);
	}

	/**
	 * currentMode is recorded so onApply knows which setting to change. For each mode, the text
	 * joins four resource strings and the button label comes from one.
	 */
	private void showModeInfo(int mode)
	{
		currentMode = mode;
		if (mode == shadowsMode)
		{
			infoText.setText(new StringBuilder(String.valueOf(StringResources.getText("realView.RVPerformanceDialog.17"))).append(StringResources.getText("realView.RVPerformanceDialog.18"))
					.append(StringResources.getText("realView.RVPerformanceDialog.19")).append(StringResources.getText("realView.RVPerformanceDialog.20")).toString());
			actionButton.setText(StringResources.getText("realView.RVPerformanceDialog.21"));
		}
		else if (mode == multisampleMode)
		{
			infoText.setText(new StringBuilder(String.valueOf(StringResources.getText("realView.RVPerformanceDialog.22"))).append(StringResources.getText("realView.RVPerformanceDialog.23"))
					.append(StringResources.getText("realView.RVPerformanceDialog.24")).append(StringResources.getText("realView.RVPerformanceDialog.25")).toString());
			actionButton.setText(StringResources.getText("realView.RVPerformanceDialog.26"));
		}
		else if (mode == classicMode)
		{
			infoText.setText(new StringBuilder(String.valueOf(StringResources.getText("realView.RVPerformanceDialog.27"))).append(StringResources.getText("realView.RVPerformanceDialog.28"))
					.append(StringResources.getText("realView.RVPerformanceDialog.29")).append(StringResources.getText("realView.RVPerformanceDialog.30")).toString());
			actionButton.setText(StringResources.getText("realView.RVPerformanceDialog.31"));
		}
	}

	private void open()
	{
		// Checks the features in order and offers only the first one still on. The defaults treat
		// unset shadows and perspective view as on, and unset multisampling as "2", which is also
		// on. If all are off, currentMode keeps its earlier value (0 on the first open) and the
		// dialog still shows.
		if (settings.getDisplayBoolean("PerspectiveUseShadows", true))
		{
			showModeInfo(shadowsMode);
		}
		else if (!settings.getDisplayString("PerspectiveUseMultiSampling", "2").equalsIgnoreCase("0"))
		{
			showModeInfo(multisampleMode);
		}
		else if (settings.getDisplayBoolean("PerspectiveView", true))
		{
			showModeInfo(classicMode);
		}
		WindowUtil.centerOn(owner, this);
		// The dialog is modal when built with the project constructor, so this call returns only
		// after the dialog is hidden.
		setVisible(true);
	}

	public void scheduleOpen()
	{
		// Returns early if prompts are turned off for this key or prompting has already finished.
		if (!settings.shouldShowPrompt("PerspectivePerformance") || finished)
			return;
		if (running)
			return;
		running = true;
		// The project stays paused until the dialog is left by Close, Apply or closing the window.
		project.setPaused(true);
		new DelayedOpener();
	}

	// Opens the dialog once from a one-shot Swing timer.
	private class DelayedOpener implements ActionListener
	{
		/**
		 * The delay is 1 ms, and setRepeats(false) in the constructor makes the timer fire once.
		 * It fires on the Swing event thread, so open runs after the current event is handled.
		 */
		private Timer timer = new Timer(1, this);

		public DelayedOpener()
		{
			timer.setRepeats(false);
			startTimer();
		}

		public void actionPerformed(ActionEvent event)
		{
			open();
		}

		public void startTimer()
		{
			timer.start();
		}
	}

	/**
	 * These fields are declared after the methods, but field initializers run right after
	 * super(...) in the constructor and before buildUi, so these widgets exist when buildUi uses
	 * them.
	 */
	private final JPanel backgroundPanel = new JPanel();
	private final BorderLayout contentLayout = new BorderLayout();
	private final BorderLayout contentPaneLayout = new BorderLayout();
	private final JPanel buttonBar = new JPanel();
	private final JPanel actionButtons = new JPanel();
	private final JButton closeButton = new JButton();
	private final BorderLayout buttonBarLayout = new BorderLayout();
	private final JPanel textPage = new JPanel();
	private final JButton actionButton = new JButton();
	private final JTextArea infoText = new JTextArea();
	private final JCheckBox enabledCheckBox = new JCheckBox();
}
