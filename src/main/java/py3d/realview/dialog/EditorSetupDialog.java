/*
 * Lets the user pick the external image editor used for textures and stores its path through the
 * application's network handler. The Application constructor fills the path field from the stored
 * setting. If no path is stored, it fills the field from a disk search for GIMP instead. Browse,
 * Auto-detect and typing all edit only that field, and Save checks that the file exists before
 * storing it. The search tries the candidate install roots in a fixed order and keeps the first
 * match. Launch opens the texture editor URL held by storage.
 */
package py3d.realview.dialog;

import app.license.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import py3d.app.Application;
import py3d.app.StringResources;
import layout.StretchFlowLayout;
import app.license.FileUtil;
import app.browser.URLLauncher;

public class EditorSetupDialog extends JDialog {
	/**
	 * Parent for the file chooser and the URL launcher. Only the Application constructor sets it,
	 * so it stays null after the other two constructors.
	 */
	private Frame ownerFrame;
	/**
	 * Source of the stored editor path, the colours and the launch URL. It is null unless the
	 * Application constructor was used.
	 */
	private Application context;
	private final JPanel mainPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final BorderLayout contentLayout = new BorderLayout();
	private final JPanel bottomPanel = new JPanel();
	private final JPanel rightPanel = new JPanel();
	private final JButton closeButton = new JButton();
	private final BorderLayout bottomLayout = new BorderLayout();
	private final StretchFlowLayout pageLayout = new StretchFlowLayout();
	private final JPanel pagePanel = new JPanel();
	private final JPanel pathRowPanel = new JPanel();
	private final JButton browseButton = new JButton();
	private final JPanel spacerPanel = new JPanel();
	private final JButton saveButton = new JButton();
	private final JPanel launchRowPanel = new JPanel();
	private final JLabel pathLabel = new JLabel();
	private final JPanel gimpPanel = new JPanel();
	private final JLabel gimpLabel = new JLabel();
	private final JButton launchButton = new JButton();
	private final JTextField pathField = new JTextField();
	private final JPanel buttonSpacer = new JPanel();
	private final JButton detectButton = new JButton();
	
	/**
	 * If initComponents throws, the exception is printed and placement beside the owner is
	 * skipped, but the dialog object is still created.
	 */
	public EditorSetupDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		try {
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			initComponents();
			
			WindowUtil.placeRelativeTo(owner, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public EditorSetupDialog() {
		this(new Frame(), "RVEditorLauncher", false);
	}
	
	/**
	 * Opens non-modal. The delegated constructor has already run initComponents, so the dark
	 * colour set here replaces its pink and orange placeholders.
	 */
	public EditorSetupDialog(Application context) {		
		this(context.getDialogs().getFrame(), StringResources.getText("realView.RVEditorSetup.1"), false);
		this.ownerFrame = context.getDialogs().getFrame();
		this.context = context;
		mainPanel.setBackground(context.getDialogs().getDarkColor());
		bottomPanel.setBackground(context.getDialogs().getDarkColor());
		
		// A stored path wins, and the disk search runs only when none is stored. If the search
		// also returns null, the field is left untouched.
		String gimpAppPath = context.getNetworkHandler().getTextureEditor();
		if (gimpAppPath == null)
			gimpAppPath = autoDetectGimp();
		if (gimpAppPath != null)
			pathField.setText(gimpAppPath);
	}
	
	// The stored editor path, or null when none is stored.
	String getEditorPath() {
		return context.getNetworkHandler().getTextureEditor();
	}
	
	// Looks for a GIMP install in the usual Windows and Mac folders.
	String autoDetectGimp() {
		// Roots are tried in order and the first hit returns, so an install under Program Files
		// (x86) is preferred over one under Program Files.
		Vector gimpPaths = findGimpInstalls("c:/Program Files (x86)/", "/bin/");
	    String gimpPath = findGimpExecutable(gimpPaths);
	    if (gimpPath != null) return gimpPath;
	    
	    gimpPaths = findGimpInstalls("c:/Program Files/", "/bin/");
	    gimpPath = findGimpExecutable(gimpPaths);
	    if (gimpPath != null) return gimpPath;
	    
	    // The Mac root looks in the /Contents/ subfolder and uses a different matcher, one that
	    // wants an entry named Gimp rather than an executable file.
	    gimpPaths = findGimpInstalls("/applications/", "/Contents/");
	    gimpPath = findGimpAppFolder(gimpPaths);
	    if (gimpPath != null) return gimpPath;
	    
		// Reached only when none of the three roots yields a match.
		return null;
	}
	
	private void initComponents() throws Exception {
		setSize(new Dimension(520, 226));
		mainPanel.setLayout(mainLayout);
		getContentPane().setLayout(contentLayout);
		closeButton.setMaximumSize(new Dimension(100, 23));
		closeButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		closeButton.setMinimumSize(new Dimension(100, 23));
		closeButton.setPreferredSize(new Dimension(100, 23));
		closeButton.setText(StringResources.getText("realView.RVEditorSetup.3"));
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event) {
				onClose(event);
			}
		});
		bottomPanel.setLayout(bottomLayout);
		// These orange and pink backgrounds are placeholders; the Application constructor
		// overwrites both.
		bottomPanel.setBackground(Color.orange);
		bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		rightPanel.setOpaque(false);
		mainPanel.setBackground(Color.pink);
		// mainPanel fills the dialog. bottomPanel holds Save on its west side and Close on its
		// east side. pagePanel is added to mainPanel without a constraint, which BorderLayout
		// treats as CENTER.
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);
		rightPanel.add(closeButton);
		bottomPanel.add(rightPanel, BorderLayout.EAST);
		bottomPanel.add(spacerPanel, BorderLayout.WEST);
		spacerPanel.setOpaque(false);
		spacerPanel.add(saveButton);
		saveButton.setPreferredSize(new Dimension(100, 23));
		saveButton.setFocusPainted(false);
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event) {
				onSave(event);
			}
		});
		saveButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		saveButton.setText(StringResources.getText("realView.RVEditorSetup.5"));
		pagePanel.setName("page1");
		mainPanel.add(pagePanel);
		pagePanel.setBorder(new EmptyBorder(0, 20, 0, 20));
		launchRowPanel.setLayout(new BoxLayout(launchRowPanel, BoxLayout.X_AXIS));
		launchRowPanel.add(pathLabel);
		pathLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		pathLabel.setText(StringResources.getText("realView.RVEditorSetup.8"));
		launchRowPanel.add(launchButton);
		launchButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event) {
				onLaunch(event);
			}
		});
		launchButton.setFocusPainted(false);
		launchButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		launchButton.setText(StringResources.getText("realView.RVEditorSetup.10"));
		gimpPanel.setLayout(new BoxLayout(gimpPanel, BoxLayout.X_AXIS));
		gimpPanel.add(gimpLabel);
		gimpLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		gimpLabel.setText(StringResources.getText("realView.RVEditorSetup.12"));
		pathRowPanel.setLayout(new BoxLayout(pathRowPanel, BoxLayout.X_AXIS));
		pathRowPanel.add(pathField);
		pathRowPanel.add(browseButton);
		browseButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		browseButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event) {
				onBrowse(event);
			}
		});
		browseButton.setFocusPainted(false);
		browseButton.setText(StringResources.getText("realView.RVEditorSetup.14"));
		pagePanel.setLayout(pageLayout);
		pageLayout.setAlignment(FlowLayout.CENTER);
		// Rows are added as the launch row, a spacer, the editor label, and then the path field
		// with Browse and Auto-detect.
		pagePanel.add(launchRowPanel);
		pagePanel.add(buttonSpacer);
		pagePanel.add(gimpPanel);
		pagePanel.add(pathRowPanel);
		pathRowPanel.add(detectButton);
		detectButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		detectButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event) {
				onAutoDetect(event);
			}
		});
		detectButton.setFocusPainted(false);
		detectButton.setText(StringResources.getText("realView.RVEditorSetup.16"));
	}

	private String browseForExecutable() 
	{
		// Starts in the folder that contains the application path. It returns directory plus file
		// name, or null when the user cancels, so callers then leave the field unchanged.
		FileDialog fd = new FileDialog(ownerFrame, StringResources.getText("realView.RVEditorSetup.19"), FileDialog.LOAD);
		fd.setFilenameFilter(new ExecutableFilter());
		String path = FileUtil.getApplicationPath();
		
		fd.setDirectory(new File(path).getParentFile().getPath());
		fd.setVisible(true);
        String file = fd.getFile();
		return (file == null) ? null : fd.getDirectory() + file;
	}
	
	/**
	 * Accepts names that FileUtil reports as having the exe extension. Null names are rejected
	 * before that call.
	 */
	private final class ExecutableFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name == null) return false;
			return FileUtil.hasExtension(name, "exe");
		}
		public String getDescription() {
			return StringResources.getText("realView.RVEditorSetup.18");
		}
	}
	
	/**
	 * Lists searchPath and keeps each entry whose lower-cased name starts with gimp and for which
	 * searchPath + name + extension exists. For example, root c:/Program Files/, entry GIMP 2 and
	 * extension /bin/ give c:/Program Files/GIMP 2/bin/. The returned Vector may be empty but is
	 * never null.
	 */
	private Vector findGimpInstalls(String searchPath, String extension) 
	{
		Vector gimpPaths = new Vector();
		String[] folders = FileUtil.listDirectory(searchPath);
		for (String name : folders) {
			if (name.toLowerCase().startsWith("gimp")) {			
				String path = searchPath + name + extension;
				if (FileUtil.exists(path))
					gimpPaths.add(path);
			}
		}
		return gimpPaths;
	}
	
	/**
	 * Scans the candidate folders in list order and returns the first file whose lower-cased name
	 * starts with gimp and ends with exe, joined to its folder. For example, .../GIMP 2/bin/ plus
	 * gimp-2.exe gives .../GIMP 2/bin/gimp-2.exe. Returns null when no folder has such a file.
	 */
	private String findGimpExecutable(Vector gimpPaths) {
		for (Object obj : gimpPaths) {
			String path = (String)obj;
			String[] files = FileUtil.listDirectory(path);
			for (String file : files) {
				String lfile = file.toLowerCase();
				if (lfile.startsWith("gimp") && lfile.endsWith("exe"))
					return (path + file);
			}				
		}
		return null;
	}
	
	/**
	 * Unlike the Windows matcher, this comparison is exact and case-sensitive.
	 */
	private String findGimpAppFolder(Vector gimpPaths) {
		for (Object obj : gimpPaths) {
			String path = (String)obj;
			String[] files = FileUtil.listDirectory(path);
			for (String file : files) {
				if (file.equals("Gimp"))
					return (path + file);
			}				
		}
		return null;
	}
	
	/**
	 * Only hides the dialog. DISPOSE_ON_CLOSE applies to the window's own close control, not to
	 * this button.
	 */
	private void onClose(ActionEvent event) {
		setVisible(false);
	}
	
	private void onBrowse(ActionEvent event) {
		String gimpFilePath = browseForExecutable();
		if (gimpFilePath != null) {
			pathField.setText(gimpFilePath);
		}		
	}
	
	/**
	 * The path is trimmed before the existence check. A missing file only produces a message with
	 * the path appended, and nothing is stored. The dialog hides in both cases.
	 */
	private void onSave(ActionEvent event) {
		String gimpFilePath = pathField.getText().trim();
		if (!FileUtil.exists(gimpFilePath)) {
			JOptionPane.showMessageDialog(this, StringResources.getText("realView.RVEditorSetup.0") + gimpFilePath);
		}
		else {
			context.getNetworkHandler().setTextureEditor(gimpFilePath);
		}
		setVisible(false);
	}
	
	/**
	 * Opens the URL from storage rather than the chosen path, so it does not depend on any editor
	 * being set.
	 */
	private void onLaunch(ActionEvent event) {
		new URLLauncher(ownerFrame).open(context.getStorage().getTextureEditorUrl());
	}
	
	/**
	 * Writes the detected path into the field without storing it, so Save must still be pressed.
	 * When nothing is found, the field keeps its text and a message is shown.
	 */
	protected void onAutoDetect(ActionEvent event) {
		String gimpAppPath = autoDetectGimp();
		if (gimpAppPath != null)
			pathField.setText(gimpAppPath);
		else
			JOptionPane.showMessageDialog(this, StringResources.getText("realView.RVEditorSetup.31"));		
	}
	
}
