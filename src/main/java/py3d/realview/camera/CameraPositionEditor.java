/*
 * Runs a dialog that edits the sky camera and the view options for a track. A Sky Camera tab holds
 * a SkyCameraPanel and a view options tab holds a ViewOptionsPanel, with OK and Cancel buttons
 * below them. OK first has the view panel save its choices, then has the sky panel apply the
 * camera path, then sets confirmed and hides the dialog. Cancel clears confirmed and hides the
 * dialog. The caller reads the outcome as the return value of showAt.
 */
package py3d.realview.camera;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.curve.Drill;
import app.realview.RealViewApp;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class CameraPositionEditor extends JDialog {
	/**
	 * Only OK sets this to true and only Cancel sets it to false. Closing through the title bar
	 * disposes the dialog without changing it, so on a first showing that returns false.
	 */
	private boolean confirmed = false;
	private ViewOptionsPanel viewOptions;
	private SkyCameraPanel skyPanel;
	private final JPanel southPanel = new JPanel();
	private final AntialiasedButton cancelButton = new AntialiasedButton();
	private final JPanel buttonPanel = new JPanel();
	private final BorderLayout borderLayout = new BorderLayout();
	private final JButton okButton = new JButton();
	private final JTabbedPane tabs = new JTabbedPane();
	private final JPanel eastPanel = new JPanel();
	private long lastTime = 0;
	
	/**
	 * Any exception during setup is printed rather than thrown, so the dialog can still appear
	 * with only part of its layout built.
	 */
	public CameraPositionEditor(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
			setSize(430, 260);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public CameraPositionEditor() {
		this(new Frame(), "CameraPositionEditor", false);
	}

	/**
	 * Always modal. Both panels must exist before initComponents runs, because initComponents adds
	 * them as tabs.
	 */
	public CameraPositionEditor(Drill track, Application app,
			RealViewApp realView, int minFrame, int maxFrame) {
		super(app.getDialogs().getFrame(), 
			StringResources.getText("realView.CameraPositionEditor.1"), true);
		try {
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			viewOptions = new ViewOptionsPanel(app);
			skyPanel = new SkyCameraPanel(track, app, realView, minFrame, maxFrame);
			this.getContentPane().setBackground(app.getDialogs().getBaseColor());
			 WindowUtil.setDefaultButtons(this.rootPane, okButton, cancelButton);
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The buttons sit at the bottom of an east panel inside the south panel, which places OK and
	 * Cancel at the lower right. The tabs are added with no constraint, so they fill the content
	 * pane's center.
	 */
	private void initComponents() throws Exception {
		this.setSize(430, 260);
		southPanel.setLayout(borderLayout);
		southPanel.setOpaque(false);
		this.getContentPane().add(southPanel, BorderLayout.SOUTH);
		southPanel.add(eastPanel, java.awt.BorderLayout.EAST);
		eastPanel.setOpaque(false);
		eastPanel.setLayout(new java.awt.BorderLayout());
		buttonPanel.add(okButton);
		okButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		eastPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);
		buttonPanel.setOpaque(false);
		okButton.setFocusPainted(false);
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOkClicked(e);
			}
		});
		okButton.setPreferredSize(new java.awt.Dimension(75, 23));
		okButton.setText(StringResources
				.getText("realView.CameraPositionEditor.3"));
		cancelButton.setFocusPainted(false);
		cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		cancelButton.setPreferredSize(new java.awt.Dimension(75, 23));
		cancelButton
				.setText(StringResources
						.getText("realView.CameraPositionEditor.5"));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hiding the dialog, rather than disposing it, is what lets a blocked setVisible
				// call in showAt return.
				confirmed = false;
				setVisible(false);
			}
		});
		buttonPanel.add(cancelButton);
		tabs.add(StringResources
				.getText("realView.CameraPositionEditor.6"), skyPanel);
		tabs.add(StringResources
				.getText("realView.CameraPositionEditor.7"), viewOptions);
		tabs.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		this.getContentPane().add(tabs);
	}
	
	
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
	}
	
	/**
	 * Both panels write their state before confirmed is set. Setting confirmed before hiding means
	 * a modal showAt already sees true when setVisible returns.
	 */
	private void onOkClicked(ActionEvent e) {
		viewOptions.saveSettings();
		skyPanel.applyCameraPath();
		confirmed = true;
		setVisible(false);
	}
	
	public int getSelectedRadio() {
		return skyPanel.getSelectedRadio();
	}
	
	
	/**
	 * With a modal dialog, setVisible blocks until OK or Cancel hides the dialog, so the value
	 * returned reflects the button pressed. With a non-modal dialog it returns at once, holding
	 * the previous value.
	 */
	public boolean showAt(int x, int y) {
		this.setLocation(x, y);
		this.setVisible(true);
		return confirmed;
	}

}
