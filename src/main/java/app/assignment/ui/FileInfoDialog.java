/*
 * Shows read-only details of one ProjectFile in a modal dialog. The three-argument constructor
 * builds the layout and packs it, and the ProjectFile constructor then fills the fields. The name
 * and description come from the file, and the type is looked up in Config by the original name.
 * Size, an offline or online status, the version and the upload date follow, with the last two
 * blank when the file is offline, and the history list goes below them. Several fields hold
 * something other than their names suggest, so the constructor is the place to check what each one
 * shows.
 */
package app.assignment.ui;

import app.browser.config.Config;
import app.browser.config.ProjectFile;
import app.browser.config.StringResources;
import app.license.WindowUtil;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class FileInfoDialog extends JDialog {

private static final long serialVersionUID = 1L;

/**
 * Root panel: north takes the four info rows, center the bordered details area, and south the
 * close button.
 */
private JPanel mainPanel = new JPanel();
	
	private TextLabel nameLabel = new TextLabel();
	private TextLabel locationLabel = new TextLabel();
	private JButton closeButton = new JButton();
	private JTextField nameField = new JTextField();
	private JTextField locationField = new JTextField();
	private TextLabel sizeLabel = new TextLabel();
	/**
	 * Holds the offline or online status text, not a file type, and sits in the last north row
	 * beside sizeLabel.
	 */
	private JTextField typeField = new JTextField();
	private TextLabel diskSizeLabel = new TextLabel();
	private JTextField sizeField = new JTextField();
	private JScrollPane scrollPane = new JScrollPane();
	private TextLabel ownerLabel = new TextLabel();

	private TextLabel createdLabel = new TextLabel();
	/**
	 * Receives the file's version number, or an empty string when the file is offline.
	 */
	private JTextField childCountField = new JTextField();
	private TextLabel modifiedLabel = new TextLabel();
	private JTextField modifiedField = new JTextField();
	/**
	 * Receives the upload date, or an empty string when the file is offline, and sits beside
	 * countLabel.
	 */
	private JTextField pathField = new JTextField();
	private TextLabel countLabel = new TextLabel();
	private TextLabel titleLabel = new TextLabel();
	/**
	 * Filled from the file's history; it is disabled in initComponents, so its rows cannot be
	 * selected.
	 */
	private JList contentsList = new JList();
	private JPanel southPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private BorderLayout southLayout = new BorderLayout();
	private JPanel northPanel = new JPanel();
	private JPanel infoPanel = new JPanel();
	private StretchFlowLayout northLayout = new StretchFlowLayout();
	private JPanel typePanel = new JPanel();
	private JPanel sizePanel = new JPanel();
	private JPanel namePanel = new JPanel();
	private BoxLayoutAdapter infoLayout = new BoxLayoutAdapter();
	private BoxLayoutAdapter typeLayout = new BoxLayoutAdapter();
	private BoxLayoutAdapter sizeLayout = new BoxLayoutAdapter();
	private BoxLayoutAdapter nameLayout = new BoxLayoutAdapter();
	private JPanel detailsPanel = new JPanel();
	private JPanel middlePanel = new JPanel();
	private StretchFlowLayout detailsLayout = new StretchFlowLayout();
	private JPanel countPanel = new JPanel();
	private JPanel modifiedPanel = new JPanel();
	private JPanel bottomPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();
	private BoxLayoutAdapter middleLayout = new BoxLayoutAdapter();
	private BoxLayoutAdapter modifiedLayout = new BoxLayoutAdapter();
	private BoxLayoutAdapter countLayout = new BoxLayoutAdapter();
	private JPanel nameSpacer = new JPanel();
	private JPanel typeSpacer = new JPanel();
	private JPanel ownerSpacer = new JPanel();
	private JPanel sizeSpacer = new JPanel();
	private JPanel modifiedSpacer = new JPanel();
	private JPanel countSpacer = new JPanel();
	/**
	 * An etched outline with 10 pixels of inner padding around the details panel.
	 */
	private Border detailsBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158)),BorderFactory.createEmptyBorder(10, 10, 10, 10));
	private BorderLayout bottomLayout = new BorderLayout();
	private JPanel contentPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();
	private Border contentBorder = BorderFactory.createEmptyBorder(20, 20, 20, 20);
	private TextLabel noteLabel = new TextLabel();
	/**
	 * Holds the file type looked up in Config, shown on the first north row after the name.
	 */
	private JTextField noteField = new JTextField();


	/**
	 * Builds and packs the layout before any text is set, so the fixed preferred sizes decide the
	 * window size, not the content. If building fails, the stack trace is printed and a partly
	 * built dialog is still returned. closeButton goes in both places where AccountPicker passes
	 * its OK and Cancel buttons, so one button covers both roles.
	 */
	public FileInfoDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		try {
			initComponents();
			pack();
			WindowUtil.centerOn(owner,this);
			WindowUtil.registerButtons(this.getRootPane(), closeButton, closeButton);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unowned, untitled and non-modal, with empty fields.
	 */
	public FileInfoDialog() {
		this(null, "", false);
	}

	/**
	 * Modal, so showing it blocks the caller until onClose hides it. The fields are filled here,
	 * after the delegated constructor has already sized the window.
	 */
	public FileInfoDialog(Frame owner, ProjectFile current, Config coreConfig) {
		this(owner, StringResources.getString("FileInfoDialog.1"), true);
		nameField.setText(current.getOriginalName());
		locationField.setText(current.getDescription());
		
		// Uses the same original name that nameField shows as the lookup key.
		String type = coreConfig.getFileType(current.getOriginalName());
		noteField.setText(type);
		// Written as a plain decimal number, with no unit and no digit grouping.
		sizeField.setText(Long.toString(current.getSize()));
		
		// Offline files clear the version and upload-date fields. Otherwise the version is written
		// as a decimal long and the upload date as returned.
		if (current.isOffline()){
			typeField.setText(StringResources.getString("FileInfoDialog.2"));
			childCountField.setText("");
			pathField.setText("");
		}
		else{
			typeField.setText(StringResources.getString("FileInfoDialog.5"));			
			childCountField.setText(Long.toString(current.getVersion()));
			pathField.setText(current.getUploadDate());			
		}
		
		contentsList.setListData(current.getHistory());
	}

	/**
	 * Configures every component first, then assembles the tree of panels from the inside out.
	 */
	private void initComponents() throws Exception {
		mainPanel.setLayout(mainLayout);
		nameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		nameLabel.setPreferredSize(new Dimension(100, 15));
		nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nameLabel.setText(StringResources.getString("FileInfoDialog.7"));
		locationLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		locationLabel.setPreferredSize(new Dimension(100, 15));
		locationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		locationLabel.setText(StringResources.getString("FileInfoDialog.9"));
		closeButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		closeButton.setFocusPainted(false);
		closeButton.setText(StringResources.getString("FileInfoDialog.11"));
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onClose(e);
			}
		});
		sizeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		sizeLabel.setPreferredSize(new Dimension(100, 15));
		sizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		sizeLabel.setText(StringResources.getString("FileInfoDialog.13"));
		// Text fields stay enabled but not editable, so their text is not greyed out and can still
		// be selected and copied.
		nameField.setEnabled(true);
		nameField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		// A maximum height of Integer.MAX_VALUE leaves the height free for the box layout while
		// capping the width at 200 pixels.
		nameField.setMaximumSize(new Dimension(200, 2147483647));
		nameField.setPreferredSize(new Dimension(200, 20));
		nameField.setEditable(false);
		locationField.setEnabled(true);
		locationField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		locationField.setEditable(false);
		typeField.setEnabled(true);
		typeField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		typeField.setMaximumSize(new Dimension(100, 2147483647));
		typeField.setPreferredSize(new Dimension(100, 20));
		typeField.setEditable(false);
		diskSizeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		diskSizeLabel.setPreferredSize(new Dimension(100, 15));
		diskSizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		diskSizeLabel.setText(StringResources.getString("FileInfoDialog.18"));
		sizeField.setEnabled(true);
		sizeField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		sizeField.setMaximumSize(new Dimension(100, 2147483647));
		sizeField.setPreferredSize(new Dimension(100, 20));
		sizeField.setEditable(false);
		ownerLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		ownerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		ownerLabel.setText(StringResources.getString("FileInfoDialog.21"));
		createdLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		createdLabel.setPreferredSize(new Dimension(100, 15));
		createdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		createdLabel.setText(StringResources.getString("FileInfoDialog.23"));
		childCountField.setEnabled(true);
		childCountField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		childCountField.setMaximumSize(new Dimension(100, 2147483647));
		childCountField.setPreferredSize(new Dimension(100, 20));
		childCountField.setEditable(false);
		modifiedLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		modifiedLabel.setPreferredSize(new Dimension(100, 15));
		modifiedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		modifiedLabel.setText(StringResources.getString("FileInfoDialog.26"));
		modifiedField.setEnabled(true);
		modifiedField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		modifiedField.setMaximumSize(new Dimension(200, 2147483647));
		modifiedField.setPreferredSize(new Dimension(200, 20));
		modifiedField.setEditable(false);
		pathField.setEnabled(true);
		pathField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		pathField.setMaximumSize(new Dimension(200, 2147483647));
		pathField.setPreferredSize(new Dimension(200, 20));
		pathField.setEditable(false);
		countLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		countLabel.setPreferredSize(new Dimension(100, 15));
		countLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		countLabel.setText(StringResources.getString("FileInfoDialog.30"));
		titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText(StringResources.getString("FileInfoDialog.32"));
		// The packed size is final because the user cannot resize the window.
		setResizable(false);
		southPanel.setLayout(southLayout);
		northPanel.setBorder(null);
		northPanel.setLayout(northLayout);
		infoPanel.setLayout(infoLayout);
		typePanel.setLayout(typeLayout);
		sizePanel.setLayout(sizeLayout);
		namePanel.setLayout(nameLayout);
		detailsPanel.setBorder(detailsBorder);
		detailsPanel.setLayout(detailsLayout);
		middlePanel.setLayout(middleLayout);
		modifiedPanel.setLayout(modifiedLayout);
		countPanel.setLayout(countLayout);
		bottomPanel.setLayout(bottomLayout);
		// These two preferred sizes, 541 by 90 for the history block and 615 by 260 for the
		// details area, mostly decide the packed size of the dialog.
		bottomPanel.setPreferredSize(new Dimension(541, 90));
		contentPanel.setLayout(contentLayout);
		contentPanel.setBorder(contentBorder);
		contentPanel.setPreferredSize(new Dimension(615, 260));
		// The list and its scroll pane are disabled, so the history is for display only.
		contentsList.setEnabled(false);
		contentsList.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		contentsList.setOpaque(false);
		scrollPane.setEnabled(false);
		scrollPane.setOpaque(false);
		noteLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		noteLabel.setText(StringResources.getString("FileInfoDialog.35"));
		noteField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		noteField.setMaximumSize(new Dimension(150, 2147483647));
		noteField.setPreferredSize(new Dimension(150, 20));
		noteField.setEditable(false);
		noteField.setText("");
		// Details rows, top to bottom: title, version, upload date, the never-filled modified row,
		// and then the history block.
		countPanel.add(countLabel);
		countPanel.add(pathField);
		countPanel.add(countSpacer);
		modifiedPanel.add(modifiedLabel);
		modifiedPanel.add(modifiedField);
		modifiedPanel.add(modifiedSpacer);
		middlePanel.add(createdLabel);
		middlePanel.add(childCountField);
		middlePanel.add(sizeSpacer);
		detailsPanel.add(titleLabel);
		detailsPanel.add(middlePanel);
		detailsPanel.add(countPanel);
		detailsPanel.add(modifiedPanel);
		detailsPanel.add(bottomPanel);
		// The close button is pushed to the right edge of the south area.
		southPanel.add(buttonPanel, BorderLayout.EAST);
		buttonPanel.add(closeButton);
		// North rows, top to bottom: name with type, description, size, and status.
		northPanel.add(infoPanel);
		northPanel.add(typePanel);
		northPanel.add(sizePanel);
		northPanel.add(namePanel);
		namePanel.add(sizeLabel);
		namePanel.add(typeField);
		namePanel.add(ownerSpacer);
		sizePanel.add(diskSizeLabel);
		sizePanel.add(sizeField);
		sizePanel.add(typeSpacer);
		typePanel.add(locationLabel);
		typePanel.add(locationField);
		infoPanel.add(nameLabel);
		infoPanel.add(nameField);
		infoPanel.add(noteLabel);
		infoPanel.add(noteField);
		infoPanel.add(nameSpacer);
		mainPanel.add(southPanel, BorderLayout.SOUTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// The label sits to the left of the scrolling history list.
		bottomPanel.add(ownerLabel, BorderLayout.WEST);
		bottomPanel.add(scrollPane, BorderLayout.CENTER);
		scrollPane.getViewport().add(contentsList);
		contentPanel.add(detailsPanel, BorderLayout.CENTER);
		mainPanel.add(contentPanel, BorderLayout.CENTER);
		mainPanel.add(northPanel, BorderLayout.NORTH);
	}

	/**
	 * Only hides the window without disposing it, which lets a modal setVisible call in the caller
	 * return. The dialog can be shown again as it is.
	 */
	void onClose(ActionEvent e) {
		this.setVisible(false);
	}

}
