/*
 * Modal dialog that records the user's answer about optional updates through the network handler's
 * OptUpdate flag. The Application constructor makes it modal, so showing it blocks the caller
 * until OK, Cancel or Reset hides it. The caller then reads isConfirmed. OK and Cancel switch the
 * flag on or off. Reset instead deletes the stored AskOptUpdate preference and leaves the flag as
 * it was.
 */
package py3d.realview.dialog;

import app.license.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import py3d.app.Application;
import py3d.app.StringResources;
import layout.StretchFlowLayout;

public class OptionalAssetDialog extends JDialog {
	private Application app;
	/**
	 * Only the three button handlers change this. Closing the window with its own control leaves
	 * it at its last value, which is false on first show.
	 */
	private boolean confirmed = false;
	private final JPanel mainPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final BorderLayout contentLayout = new BorderLayout();
	private final JPanel lowerPanel = new JPanel();
	private final JPanel buttonPanel = new JPanel();
	private final JButton okButton = new JButton();
	private final BorderLayout lowerLayout = new BorderLayout();
	private final StretchFlowLayout pageLayout = new StretchFlowLayout();
	private final JPanel pagePanel = new JPanel();
	private final JLabel titleLabel = new JLabel();
	private final JLabel descriptionLabel = new JLabel();
	private final JButton resetButton = new JButton();
	private final JLabel detailLabel = new JLabel();
	
	private final JLabel hintLabel = new JLabel();
	private final JButton cancelButton = new JButton();
	private final JLabel rightLabel = new JLabel();
	private final JLabel infoLabel = new JLabel();
	private final JLabel noteLabel = new JLabel();
	
	/**
	 * If initComponents throws, the exception is printed and placement is skipped, but the dialog
	 * object still exists.
	 */
	public OptionalAssetDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		try {
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			initComponents();
			WindowUtil.placeRelativeTo(owner, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public OptionalAssetDialog() {
		this(new Frame(), "RVOptionalAssetChoice", false);
	}
	
	/**
	 * Modal, unlike the editor setup dialog. initComponents has already run, so the dark colours
	 * here replace its pink and orange placeholders.
	 */
	public OptionalAssetDialog(Application app) {		
		this(app.getDialogs().getFrame(), StringResources.getText("realView.RVOptionalAssetChoice.1"), true);
		this.app = app;		
		mainPanel.setBackground(app.getDialogs().getDarkColor());
		lowerPanel.setBackground(app.getDialogs().getDarkColor());
	}
	
	private void initComponents()  throws Exception
	{
		setSize(new Dimension(475, 225));
		mainPanel.setLayout(mainLayout);
		getContentPane().setLayout(contentLayout);
		// Buttons go into buttonPanel as Cancel, Reset, then OK, which fixes their left-to-right
		// order in its default flow layout.
		buttonPanel.add(cancelButton);
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event) {
				onCancel(event);
			}
		});
		cancelButton.setFocusPainted(false);
		cancelButton.setPreferredSize(new Dimension(100, 23));
		cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		cancelButton.setText(StringResources.getText("realView.RVOptionalAssetChoice.3"));
		buttonPanel.add(resetButton);
		resetButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event) {
				onReset(event);
			}
		});
		resetButton.setPreferredSize(new Dimension(100, 23));
		resetButton.setFocusPainted(false);
		resetButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		resetButton.setText(StringResources.getText("realView.RVOptionalAssetChoice.5"));
		okButton.setMaximumSize(new Dimension(100, 23));
		okButton.setFocusPainted(false);
		okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		okButton.setMinimumSize(new Dimension(100, 23));
		okButton.setPreferredSize(new Dimension(100, 23));
		okButton.setText(StringResources.getText("realView.RVOptionalAssetChoice.7"));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event) {
				onOk(event);
			}
		});
		lowerPanel.setLayout(lowerLayout);
		lowerPanel.setBackground(Color.orange);
		lowerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		buttonPanel.setOpaque(false);
		mainPanel.setBackground(Color.pink);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(lowerPanel, BorderLayout.SOUTH);
		buttonPanel.add(okButton);
		// Only the EAST slot of lowerPanel is filled, so the buttons sit at its right edge.
		lowerPanel.add(buttonPanel, BorderLayout.EAST);
		pagePanel.setName("page1");
		mainPanel.add(pagePanel);
		pagePanel.setBorder(new EmptyBorder(0, 20, 0, 20));
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 11));
		titleLabel.setText(StringResources.getText("realView.RVOptionalAssetChoice.10"));
		// Labels are added as title, detail, hint, description, info, note, then right. This
		// sequence is their order on the page.
		pagePanel.add(titleLabel);
		pagePanel.add(detailLabel);
		detailLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		detailLabel.setText(StringResources.getText("realView.RVOptionalAssetChoice.12"));
		
		pagePanel.add(hintLabel);
		hintLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		hintLabel.setText(StringResources.getText("realView.RVOptionalAssetChoice.14"));
		descriptionLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		pagePanel.add(descriptionLabel);
		descriptionLabel.setText(StringResources.getText("realView.RVOptionalAssetChoice.16"));
		// Both gaps are zeroed so the label lines sit against each other.
		pagePanel.setLayout(pageLayout);
		pageLayout.setVgap(0);
		pageLayout.setHgap(0);
		pageLayout.setAlignment(FlowLayout.CENTER);
		
		pagePanel.add(infoLabel);
		infoLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		infoLabel.setText(StringResources.getText("realView.RVOptionalAssetChoice.18"));
		pagePanel.add(noteLabel);
		noteLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		noteLabel.setText(StringResources.getText("realView.RVOptionalAssetChoice.20"));
		pagePanel.add(rightLabel);
		rightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		rightLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		rightLabel.setText(StringResources.getText("realView.RVOptionalAssetChoice.22"));
	}

	/**
	 * Sets the flag before hiding, so the handler is already updated when the blocked caller
	 * resumes.
	 */
	private void onOk(ActionEvent event) {
		app.getNetworkHandler().setOptUpdateEnabled(true);
		confirmed = true;
		setVisible(false);
	}
	
	protected void onCancel(ActionEvent event) {
		app.getNetworkHandler().setOptUpdateEnabled(false);
		confirmed = false;
		setVisible(false);
	}
	
	/**
	 * Removes the RealView/AskOptUpdate key instead of touching the flag, and reports not
	 * confirmed to the caller.
	 */
	protected void onReset(ActionEvent event) {
		app.getNetworkHandler().getPrefs().removeKey("RealView", "AskOptUpdate");
		confirmed = false;
		setVisible(false);
	}
	
	/**
	 * Meant to be read after the modal show returns. It is true only when OK was the last button
	 * pressed.
	 */
	public boolean isConfirmed() {
		return confirmed;
	}
	
}
