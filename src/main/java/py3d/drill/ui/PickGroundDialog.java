/*
 * Modal dialog for choosing a PNG, JPG or GIF ground picture from a folder, and for copying
 * pictures into the grounds directory held in the preferences. The caller invokes showFor, which
 * picks the starting folder and blocks while the dialog is visible, then reads isConfirmed or
 * isAccepted and getSelectedPath. directoryLabel's text is the current folder and nameField's text
 * is the chosen name. Every path is built by concatenating the two with no separator inserted, and
 * both are state rather than display alone. Picking a list row updates nameField and the preview
 * and enables OK. OK then stores the folder as the recent "PickGround" path.
 */
package py3d.drill.ui;

import py3d.app.Application;
import py3d.app.StringResources;
import app.browser.BrowserOpener;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PickGroundDialog extends JDialog {

	/**
	 * Null when the no-argument constructor is used.
	 */
	private Application application;
	
	/**
	 * Parent for the message boxes and file dialogs; its toolkit also loads the preview image.
	 */
	private Frame ownerFrame;
	
	/**
	 * Set true only by onOkClick and false by onCancelClick; closing the window another way leaves
	 * it at its last value, false on the first showing.
	 */
	private boolean confirmed = false;
	
	private final JList fileList = new JList();
	
	/**
	 * True while directoryLabel names the grounds directory, ignoring case. It disables the
	 * Default and Save buttons and decides which branch onSaveClick takes.
	 */
	boolean defaultSelected = false;
	
	private final JPanel mainPanel = new JPanel();
	private final JScrollPane listScrollPane = new JScrollPane();
	private final AntialiasedButton cancelButton = new AntialiasedButton();
	private final AntialiasedButton okButton = new AntialiasedButton();
	private final AntialiasedButton saveButton = new AntialiasedButton();
	private final DefaultListModel fileListModel = new DefaultListModel();
	/**
	 * Its text is the current folder, which refreshFileList, showPreview, validatePaths and
	 * getSelectedPath all read back.
	 */
	private final JLabel directoryLabel = new JLabel();
	private final TextLabel folderLabel = new TextLabel();
	private final TextLabel nameLabel = new TextLabel();
	/**
	 * Read-only; holds the previewed file name, written by showPreview and read by
	 * getSelectedPath, createFile and the window-activation handler.
	 */
	private final JTextField nameField = new JTextField();
	private final JPanel sidePanel = new JPanel();
	private final JPanel southPanel = new JPanel();
	private final JPanel eastPanel = new JPanel();
	private final BorderLayout southLayout = new BorderLayout();
	private final StretchFlowLayout eastLayout = new StretchFlowLayout();
	private final JPanel previewCenterPanel = new JPanel();
	private final StretchFlowLayout previewLayout = new StretchFlowLayout();
	private final JPanel centerPanel = new JPanel();
	private final JPanel northPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final BorderLayout centerLayout = new BorderLayout();
	private final Border paddingBorder = BorderFactory.createEmptyBorder( 10, 10, 10, 10 );
	private final Border northBorder = BorderFactory.createEmptyBorder( 10, 10, 0, 10 );
	private final StretchFlowLayout sideLayout = new StretchFlowLayout();
	private final JPanel listPanel = new JPanel();
	private final BorderLayout listLayout = new BorderLayout();
	private final Border eastBorder = BorderFactory.createEmptyBorder( 0, 5, 0, 0 );
	private final JPanel nameRowPanel = new JPanel();
	private final BoxLayoutAdapter nameRowLayout = new BoxLayoutAdapter();
	private final JPanel spacerPanel = new JPanel();
	private final JButton openButton = new JButton();
	private final JPanel previewPanel = new JPanel();
	private final JLabel previewLabel = new JLabel();
	private final JButton browseButton = new JButton();
	private final JButton defaultButton = new JButton();
	
	/**
	 * Construct a {@link PickGroundDialog} with a null {@link Application}.
	 */
	public PickGroundDialog() {
		// Non-modal with a throwaway Frame and no Application. Handlers that use application or
		// ownerFrame would fail if this instance were ever shown.
		super( new Frame(), "", false );
		
		try {
			layoutComponents();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	public PickGroundDialog( Application application ) {
		// Modal and owned by the application frame, so showFor's setVisible(true) blocks until OK
		// or Cancel hides the dialog.
		super( application.getDialogs().getFrame(), "", true );
		
		try {
			
			setTitle( StringResources.getText("drill.PickGroundDialog.2") );
		
			this.application = application;
			this.ownerFrame = application.getDialogs().getFrame();
			
			setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
			
			layoutComponents();
			
			// The colours are set after layoutComponents so the dark colour replaces the light
			// grey that layoutComponents gives sidePanel.
			mainPanel.setBackground( application.getDialogs().getBaseColor() );
			southPanel.setBackground( application.getDialogs().getDarkColor() );
			sidePanel.setBackground( application.getDialogs().getDarkColor() );
			
			WindowUtil.attachTo( ownerFrame, this );
			WindowUtil.bindButtons( getRootPane(), okButton, cancelButton );
			
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	private void layoutComponents() throws Exception {
		
		setSize( new Dimension(500, 500) );
		
		mainPanel.setLayout(mainLayout);
		cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		cancelButton.setOpaque(false);
		cancelButton.setFocusPainted(false);
		cancelButton.setText(StringResources.getText("drill.PickGroundDialog.4"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancelClick( e );
			}
		});
		// OK stays disabled until onSelectionChanged sees a selected row.
		okButton.setEnabled(false);
		okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		okButton.setOpaque(false);
		okButton.setDefaultCapable(true);
		okButton.setFocusPainted(false);
		okButton.setText(StringResources.getText("drill.PickGroundDialog.6"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOkClick( e );
			}
		});
		sidePanel.add(defaultButton);
		defaultButton.setFocusPainted(false);
		defaultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Returns to the grounds directory; setDirectory then disables this button because
				// that folder is now shown.
				setDirectory( application.getPreferences().getGroundsDir() );
			}
		});
		defaultButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		defaultButton.setText(StringResources.getText("drill.PickGroundDialog.8"));
		sidePanel.add(openButton);
		openButton.setFocusPainted(false);
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOpenFolderClick( e );
			}
		});
		
		openButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		openButton.setText(StringResources.getText("drill.PickGroundDialog.10"));
		folderLabel.setFont(new Font("Dialog", Font.BOLD, 11));
		folderLabel.setText(StringResources.getText("drill.PickGroundDialog.12"));
		nameLabel.setFont(new Font("Dialog", Font.BOLD, 11));
		nameLabel.setText(StringResources.getText("drill.PickGroundDialog.14"));
		directoryLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		nameField.setFont(new Font("Dialog", Font.PLAIN, 11));
		nameField.setEditable(false);
		sidePanel.setBackground(Color.lightGray);
		sidePanel.setBorder(BorderFactory.createLoweredBevelBorder());
		sidePanel.setPreferredSize(new Dimension(175, 135));
		sidePanel.setLayout(sideLayout);
		sideLayout.setVgap(10);
		fileList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				onSelectionChanged( e );
			}
		});
		fileList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				onListClick( e );
			}
		});
		this.addWindowListener(new WindowAdapter() {
			// Activation also calls refreshFileList through selectFile, so files copied or changed
			// on disk while the dialog was inactive appear in the list.
			public void windowActivated(WindowEvent e) {
				
				/* when the dialog is activated, we attempt to select the current
				 * filename in the file list. */
				
				selectFile( nameField.getText() );
			}
		});
		southPanel.setLayout(southLayout);
		eastPanel.setLayout(eastLayout);
		previewCenterPanel.setLayout(previewLayout);
		previewLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		centerPanel.setLayout(centerLayout);
		centerPanel.setBorder(paddingBorder);
		centerPanel.setOpaque(false);
		northPanel.setBorder(northBorder);
		northPanel.setLayout(new BorderLayout());
		northPanel.setOpaque(false);
		southPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		southPanel.setPreferredSize(new Dimension(500, 70));
		eastLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		eastLayout.setVgap(0);
		listPanel.setLayout(listLayout);
		listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		listPanel.setOpaque(false);
		previewLayout.setHgap(0);
		previewLayout.setVgap(0);
		eastPanel.setBorder(eastBorder);
		eastPanel.setOpaque(false);
		nameRowPanel.setLayout(nameRowLayout);
		spacerPanel.setMinimumSize(new Dimension(5, 5));
		spacerPanel.setOpaque(false);
		spacerPanel.setPreferredSize(new Dimension(5, 5));
		previewCenterPanel.setOpaque(false);
		nameRowPanel.setOpaque(false);
		this.getContentPane().add(mainPanel, null);
		northPanel.add(folderLabel, BorderLayout.WEST);
		northPanel.add(directoryLabel, null);
		eastPanel.add(okButton, null);
		eastPanel.add(spacerPanel, null);
		eastPanel.add(cancelButton, null);
		southPanel.add(previewCenterPanel, BorderLayout.CENTER);
		nameRowPanel.add(nameLabel, null);
		nameRowPanel.add(nameField, null);
		previewCenterPanel.add(nameRowPanel, null);
		southPanel.add(eastPanel, BorderLayout.EAST);
		mainPanel.add(northPanel, BorderLayout.NORTH);
		northPanel.add(browseButton, BorderLayout.EAST);
		browseButton.setFocusPainted(false);
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBrowseClick( e );
			}
		});
		browseButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		browseButton.setText(StringResources.getText("drill.PickGroundDialog.18"));
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		mainPanel.add(southPanel, BorderLayout.SOUTH);
		centerPanel.add(sidePanel, BorderLayout.EAST);
		sidePanel.add(previewPanel);
		previewPanel.setBorder(new LineBorder(Color.black, 1, false));
		// The 170-pixel height matches the 170 by 170 image that showPreview scales.
		previewPanel.setPreferredSize(new Dimension(0, 170));
		previewPanel.setLayout(new BorderLayout());
		previewPanel.add(previewLabel);
		saveButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		saveButton.setOpaque(false);
		saveButton.setFocusPainted(false);
		saveButton.setText(StringResources.getText("drill.PickGroundDialog.20"));
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSaveClick( e );
			}
		} );
		sidePanel.add(saveButton, null);
		listPanel.add(listScrollPane, BorderLayout.CENTER);
		centerPanel.add(listPanel, BorderLayout.CENTER);
		fileList.setModel(fileListModel);
		listScrollPane.getViewport().setView(fileList);
	}
	
	private void refreshFileList() {
		// Emptying the model can drop the selection and fire onSelectionChanged, which clears
		// nameField and disables OK.
		fileListModel.clear();
		
		String[] files = FileUtil.listFiles( directoryLabel.getText() );
		// Only names whose extension FileUtil.hasExtension matches as png, jpg or gif are kept;
		// for a.png, b.txt and c.gif the list becomes a.png and c.gif.
		for( String file : files ) {
			if( FileUtil.hasExtension(file, "png") ) {
				fileListModel.addElement( file );
			} else if( FileUtil.hasExtension(file, "jpg") ) {
				fileListModel.addElement( file );
			} else if( FileUtil.hasExtension(file, "gif") ) {
				fileListModel.addElement( file );
			}
		}
		
		// The old preview is cleared even when nameField still holds a name.
		previewLabel.setIcon( null );
	}
	
	private void showPreview( String name ) {
		nameField.setText( name );
		// Both width and height are given, so the picture is stretched to 170 by 170 without
		// keeping its aspect ratio. With an empty name the path is the folder itself.
		Image i = ownerFrame.getToolkit().createImage( directoryLabel.getText() + name ).getScaledInstance(170, 170, Image.SCALE_SMOOTH);
		ImageIcon icon = new ImageIcon(i);
		previewLabel.setIcon( icon );
	}
	
	private void setDirectory( String dir ) {
		directoryLabel.setText( dir );
		// The comparison is textual, so "D:\Grounds" and "D:\Grounds\" do not match, while
		// "d:\grounds\" and "D:\Grounds\" do.
		defaultSelected = dir.equalsIgnoreCase( application.getPreferences().getGroundsDir() );
		
		defaultButton.setEnabled( !defaultSelected );
		saveButton.setEnabled( !defaultSelected );
		
		refreshFileList();
	}
	
	/**
	 * Validate a file and directory, then copy the file into
	 * the preferences directory.
	 * @param path The directory containing the file.
	 * @param file The name of the file.
	 * @return If the validation and the copy passed.
	 */
	private boolean validatePaths( String path, String file ) {
		
		// A cancelled FileDialog returns null for both the file and the directory, so that case
		// ends here without a message.
		if( file == null | path == null ) {
			return false;
		}
		
		if( !FileUtil.exists(path + file) ) {
			JOptionPane.showMessageDialog( ownerFrame, StringResources.getText("drill.PickGroundDialog.24") + path + "." );
			return false;
		}
		
		// The copy keeps the source file name, so an existing picture of the same name in the
		// grounds directory is overwritten only after the user answers Yes.
		String dest = application.getPreferences().getGroundsDir() + file;
		if( FileUtil.exists( dest ) ) {
			if( JOptionPane.showConfirmDialog(ownerFrame, StringResources.getText("drill.PickGroundDialog.26") + dest, StringResources.getText("drill.PickGroundDialog.27"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION ) {
				return false;
			}
		}

		/* attempt to copy the item in place */
		
		if( !FileUtil.copyFile(path + file, dest) ) {
			// A failed copy shows the destination path and returns false.
			JOptionPane.showMessageDialog( ownerFrame, StringResources.getText("drill.PickGroundDialog.28") + dest + "." );
			return false;
		}
		
		return true;
	}
	
	private void selectFile( String name ) {
		// The name has already been passed in as an argument, so clearing the list, which can
		// empty nameField, does not lose it. If the name is not in the refreshed list, the
		// selection stays empty.
		refreshFileList();
		fileList.clearSelection();
		fileList.setSelectedValue(name, true);
	}
	
	/**
	 * Copy the picture the user has selected into the preferences
	 * directory and select it there.
	 */
	private void createFile() {
		// validatePaths performs the copy itself, so by the second question the file is already in
		// the grounds directory; answering No only keeps the current folder displayed.
		String name = nameField.getText();
		
		if( !validatePaths(directoryLabel.getText(), name) )
			return;
		
		if( JOptionPane.showConfirmDialog(ownerFrame, StringResources.getText("drill.PickGroundDialog.30"), StringResources.getText("drill.PickGroundDialog.31"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION ) {
			return;
		}
		
		setDirectory( application.getPreferences().getGroundsDir() );
		selectFile(name);
	}
	
	/**
	 * Prompt the user for any picture located on disk and copy it
	 * into the preferences directory.
	 * This is like {@link #createFile()}, but the source location is
	 * chosen by the user.
	 */
	private void importFile() {
		FileDialog dialog = new FileDialog(ownerFrame, StringResources.getText("drill.PickGroundDialog.36"), FileDialog.LOAD);
		// The dialog starts in the recent "ImportGround" folder, or in the user documents path
		// when none is stored.
		dialog.setDirectory( application.getNetworkHandler().getRecentPath("ImportGround", application.getPreferences().getUserDocumentsPath()) );
		dialog.setFilenameFilter( new ImageFileFilter() );
		dialog.setVisible( true );
		
		String file = dialog.getFile();
		String dir = dialog.getDirectory();
		
		// onSaveClick calls this only while the grounds directory is shown, so the refreshed list
		// that selectFile builds contains the new copy.
		if( !validatePaths( dir, file ) )
			return;
		
		application.getNetworkHandler().setRecentPath("ImportGround", dir);
		selectFile(file);
	}
	
	/**
	 * Accepted filenames:
	 * JPEG (.jpg) 
	 * GIF (.gif)  
	 * PNG (.png) 
	 */
	private class ImageFileFilter implements FilenameFilter {
	
		public boolean accept(File dir, String name) {
			
			if( name == null )
				return false;
			
			boolean state = false;
			
			// The suffix test is lower-cased, so "Photo.JPG" passes and "a.jpeg" does not.
			if( name.toLowerCase().endsWith(".jpg") )
				state = true;
			
			if( name.toLowerCase().endsWith(".gif") )
				state = true;
			
			if( name.toLowerCase().endsWith(".png") )
				state = true;
			
			return state;
		}
		
		public String getDescription() {
			return StringResources.getText("drill.PickGroundDialog.35");
		}
		
	}
	
	private void onSelectionChanged( ListSelectionEvent e ) {
		// The event argument is never read, which lets onListClick pass null. With no selection
		// the preview and nameField are emptied.
		okButton.setEnabled( fileList.getSelectedIndex() > -1 );
		if( okButton.isEnabled() ) {
			showPreview( (String)fileList.getSelectedValue() );
		} else {
			showPreview( "" );
		}
	}
	
	private void onListClick( MouseEvent e ) {
		// Only double clicks act; doClick runs onOkClick through the button's listener, but only
		// if a row is selected.
		if( e.getClickCount() != 2 )
			return;
		
		onSelectionChanged( null );
		if( okButton.isEnabled() ) {
			okButton.doClick();
		}
	}
	
	private void onSaveClick( ActionEvent e ) {
		
		if( !defaultSelected ) {
			createFile();
		} else {
			// Runs when the grounds directory is shown, so the file is copied in from a folder the
			// user picks.
			importFile();
		}
	}
	
	private void onOpenFolderClick( ActionEvent e ) {
		try {
			URI uri = BrowserOpener.fileToUri( application.getPreferences().getGroundsDir(), "" );
			// Opens the grounds directory in the system browser; any failure is silently ignored.
			new BrowserOpener( ownerFrame ).openUri( uri );
		} catch( Exception ee ) {}
	}

	private void onBrowseClick( ActionEvent e ) {
		FileDialog dialog = new FileDialog( ownerFrame, StringResources.getText("drill.PickGroundDialog.41"), FileDialog.LOAD );
		// No filename filter is set here, so any existing file can be picked. A non-image file
		// changes the folder but is not in the list, so nothing gets selected.
		dialog.setDirectory( application.getNetworkHandler().getRecentPath("PickGround", application.getPreferences().getGroundsDir()) );
		dialog.setVisible( true );
		
		String name = dialog.getFile();
		
		if( name == null )
			return;
		
		if( !FileUtil.exists(dialog.getDirectory() + name) )
			return;
		
		setDirectory( dialog.getDirectory() );
		fileList.clearSelection();
		fileList.setSelectedValue(name, true);
	}
	
	private void onCancelClick( ActionEvent e ) {
		confirmed = false;
		setVisible( false );
	}
	
	private void onOkClick( ActionEvent e ) {
		confirmed = true;
		// Stores the folder so that the next showFor for a missing picture starts here.
		application.getNetworkHandler().setRecentPath("PickGround", directoryLabel.getText());
		setVisible( false );
	}
	
	/**
	 * @return Indicates whether the user has clicked the Ok button.
	 */
	public boolean isConfirmed() {
		return confirmed;
	}
	
	/**
	 * Prompt the user for a ground picture given a current one.
	 * @param path The current ground picture.
	 */
	public void showFor( String path ) {
		// For an existing "D:\Grounds\field.png" the parent folder is listed and field.png is
		// previewed. The window-activation handler then selects it in the list.
		if( FileUtil.exists( path ) ) {
			setDirectory( FileUtil.parentOf(path) );
			showPreview( FileUtil.nameOf(path) );
		} else {
			// When the current picture does not exist, the dialog falls back to the last confirmed
			// folder, or to the grounds directory.
			setDirectory( application.getNetworkHandler().getRecentPath("PickGround", application.getPreferences().getGroundsDir()) );
		}
		setVisible( true );
	}
	
	/**
	 * @return The selected ground picture path.
	 */
	public String getSelectedPath() {
		// When no row is selected, nameField is empty, so this returns just the folder text.
		return directoryLabel.getText() + nameField.getText();
	}
	
	/**
	 * @return Indicates whether the user has clicked the Ok button.
	 */
	public boolean isAccepted() {
		return confirmed;
	}
	
}
