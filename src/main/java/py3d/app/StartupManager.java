/*
 * Chooses where the application's settings file lives, writes settings there when needed, and
 * shows a progress dialog while factory files, and optionally earlier-install files, are copied
 * into the data folders. A caller invokes start(), which ranks two data locations, builds the
 * SettingsStore and queues CopyTask entries. Showing the dialog triggers onWindowOpened, which
 * either offers to import an earlier installation or starts copying at once. copyNext works
 * through the shared copyTasks queue one FileCopier at a time, and finishCopy records the install
 * timestamp, sets finished and hides the dialog after a short delay.
 */
package py3d.app;

import app.realview.TextureList;
import app.license.CopyEvent;
import app.license.ResultListener;
import app.license.FileCopier;
import app.license.FileUtil;
import app.license.IniFile;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.FlashLabel;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

import layout.StretchFlowLayout;
import py3d.settings.AppConstants;
import py3d.settings.SettingsStore;

/**
 * When the dialog is built as modal, setVisible(true) in start and prepareUserDocuments blocks
 * until the dialog is hidden, so isFinished reflects the outcome once start returns.
 */
public class StartupManager extends JDialog {
	
	private Frame owner;
	private PathConfig directories = new PathConfig();	
	private SettingsStore installation;
	/**
	 * Set true only after copying completes or when no copying is needed; cancelling sets it
	 * false, so callers can tell a completed startup from an aborted one.
	 */
	private boolean finished = false;
	
	/**
	 * FIFO queue of CopyTask entries; start and prepareUserDocuments queue factory copies before
	 * the dialog opens, and startCopy appends earlier-install copies after them, so the factory
	 * copies run first.
	 */
	private Vector copyTasks = new Vector();
	/**
	 * Root of a detected earlier installation, ending in a slash so folder names can be appended
	 * directly; set by findInstallation.
	 */
	private String installPath = null;

	private final JPanel rootPanel = new JPanel();
	private final BorderLayout rootLayout = new BorderLayout();
	private final JPanel buttonPanel = new JPanel();
	private final AntialiasedButton cancelButton = new AntialiasedButton();
	private final FlashLabel statusLabel = new FlashLabel();
	private final TextLabel titleLabel = new TextLabel();
	private final JPanel bottomPanel = new JPanel();
	private final BorderLayout bottomLayout = new BorderLayout();
	private final JPanel topPanel = new JPanel();
	private final JPanel cardPanel = new JPanel();
	private final JPanel progressPanel = new JPanel();
	private final StretchFlowLayout progressLayout = new StretchFlowLayout();
	private final CardLayout cards = new CardLayout();
	private final JPanel copyOldPanel = new JPanel();
	private final JPanel copyOldInner = new JPanel();
	private final StretchFlowLayout copyLayout = new StretchFlowLayout();
	private final PaddedTextArea messageArea = new PaddedTextArea();
	private final CheckBox copyCheckbox = new CheckBox();
	private final AntialiasedButton continueButton = new AntialiasedButton();
	private final Border border = BorderFactory.createEmptyBorder(10, 0, 0, 0);
	private final JPanel westPanel = new JPanel();

	/**
	 * Builds the dialog for the given owner and sizes it to its components' preferred sizes with
	 * pack; construction errors are printed rather than thrown.
	 */
	public StartupManager(Frame owner, String title, boolean modal) {
		
		super(owner, title, modal);
		try {
			this.owner = owner;

			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
			pack();
		} 
		catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Builds a modal dialog on a fresh Frame with a fixed 500 by 275 size instead of packing;
	 * owner stays null, so the uniform warning dialog has no parent.
	 */
	public StartupManager() {
		super(new Frame(), "", true);
		try {
			setTitle(StringResources.getText("crew.StartupManager." + "26"));
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
			setSize(new Dimension(500, 275));
		} 
		catch (Exception e1) {
			e1.printStackTrace();
		}
	}

    private void initComponents() throws Exception {
    	
        rootPanel.setLayout(rootLayout);
        rootPanel.setBackground(AppConstants.dialogBackgroundColor);
        
        bottomPanel.setBackground(AppConstants.dialogBackgroundColor.darker());
        
        cancelButton.setFont(new Font("Dialog", Font.BOLD, 11));
        cancelButton.setFocusPainted(false);
        cancelButton.setText(StringResources.getText("crew.StartupManager." + "28"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel(e);
            }
        });
        
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {onWindowOpened(e);}
        });
        
        titleLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        titleLabel.setPreferredSize(new Dimension(400, 17));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText(StringResources.getText("crew.StartupManager." + "30"));
        
        statusLabel.setText(StringResources.getText("crew.StartupManager." + "31"));
        
        bottomPanel.setLayout(bottomLayout);
        
        topPanel.setBorder(border);
        topPanel.setOpaque(false);
        
        bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        
        cardPanel.setOpaque(false);
        cardPanel.setLayout(cards);
        
        progressPanel.setLayout(progressLayout);
        progressLayout.setAlignment(FlowLayout.CENTER);
        progressPanel.setOpaque(false);

        copyOldPanel.setLayout(copyLayout);
        
        messageArea.setFont(new Font("Dialog", Font.PLAIN, 12));
        messageArea.setBorder(null);
        messageArea.setOpaque(false);
        messageArea.setPreferredSize(new Dimension(400, 100));
        messageArea.setText(StringResources.getText("crew.StartupManager." + "33") + StringResources.getText("crew.StartupManager." + "34") +
        			StringResources.getText("crew.StartupManager." + "35") + StringResources.getText("crew.StartupManager." + "36"));
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        
        copyCheckbox.setFont(new Font("Dialog", Font.BOLD, 11));
        copyCheckbox.setOpaque(false);
        copyCheckbox.setFocusPainted(false);
        copyCheckbox.setHorizontalAlignment(SwingConstants.CENTER);
        copyCheckbox.setText(StringResources.getText("crew.StartupManager." + "38"));
        
        copyOldPanel.setOpaque(false);
        
        copyOldInner.setOpaque(false);
        
        continueButton.setFont(new Font("Dialog", Font.BOLD, 11));
        continueButton.setFocusPainted(false);
        continueButton.setText(StringResources.getText("crew.StartupManager." + "40"));
        continueButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startCopy(e);
            }
        });
        
        westPanel.setOpaque(false);

        buttonPanel.setOpaque(false);
        
        getContentPane().add(rootPanel);
        buttonPanel.add(continueButton);
        topPanel.add(titleLabel);
        rootPanel.add(bottomPanel, BorderLayout.SOUTH);
        rootPanel.add(topPanel, BorderLayout.NORTH);
        rootPanel.add(cardPanel, BorderLayout.CENTER);
        cardPanel.add(progressPanel, "Progress");
        progressPanel.add(statusLabel);
        cardPanel.add(copyOldPanel, "CopyOld");
        copyOldPanel.add(copyOldInner);
        copyOldInner.add(messageArea);
        copyOldPanel.add(copyCheckbox);
        bottomPanel.add(buttonPanel, BorderLayout.EAST);
        westPanel.add(cancelButton);
        bottomPanel.add(westPanel, BorderLayout.WEST);
    }

    /**
     * Switches to the progress card and starts on the queue; the continue button is disabled first
     * so a second click cannot queue the earlier-install folders twice.
     */
    private void startCopy(ActionEvent e) {
    	
    	continueButton.setEnabled(false);
        cards.show(cardPanel, "Progress");
        
        if (copyCheckbox.isSelected()) {

        	// Each earlier-install folder is copied non-recursively into its counterpart in the
        	// current layout; the Profiles folder goes into the shortcuts directory.
        	copyTasks.add(new CopyTask(installPath + "Audio/", directories.getAudioDir(), false));
        	copyTasks.add(new CopyTask(installPath + "Drills/", directories.getDrillsDir(), false));
        	copyTasks.add(new CopyTask(installPath + "Figurine Sets/", directories.getFigurineSetsDir(), false));
        	copyTasks.add(new CopyTask(installPath + "Floor Covers/", directories.getFloorCoversDir(), false));
        	copyTasks.add(new CopyTask(installPath + "Font/", directories.getFontsUserDir(), false));
        	copyTasks.add(new CopyTask(installPath + "Layouts/", directories.getLayoutsDir(), false));
        	copyTasks.add(new CopyTask(installPath + "Props/", directories.getPropsDir(), false));
        	copyTasks.add(new CopyTask(installPath + "Profiles/", directories.getShortcutsDir(), false));
        }
        
        // With the checkbox cleared, this runs only what start or prepareUserDocuments already
        // queued.
        copyNext();       
    }

    /**
     * Asks for confirmation; on yes it hides the dialog with finished left false, which releases a
     * blocked setVisible(true) caller and marks the startup as incomplete.
     */
    private void onCancel(ActionEvent e) {

        int n = JOptionPane.showConfirmDialog(this, StringResources.getText("crew.StartupManager." + "0"), 
                StringResources.getText("crew.StartupManager." + "53"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (n != JOptionPane.YES_OPTION)
        	return;
        
        finished = false;
        setVisible(false);
    }   

    /**
     * Runs when the dialog first appears: if an earlier installation is found it shows the import
     * card with the checkbox pre-selected and waits for the continue button; otherwise it skips
     * the choice and copies immediately.
     */
    private void onWindowOpened(WindowEvent e) {
    	
    	if (findInstallation()) {
    		
            cards.show(cardPanel, "CopyOld");
            copyCheckbox.setSelected(true);
            continueButton.setEnabled(true);			
		}
    	else {
            copyCheckbox.setSelected(false);
            startCopy(null);	    		
    	}
    }
    
    /**
     * Probes two fixed install roots in turn for lib/py3d.jar and returns true at the first hit;
     * on failure installPath is left at the second root, which startCopy reads only when the
     * checkbox is selected, and onWindowOpened clears it in that case.
     */
    private boolean findInstallation() {
    	
    	installPath = "C:/Program Files/Drill Studio 3D/";
        if (FileUtil.peekFile(installPath + "lib/py3d.jar"))
        	return true;
    	
        installPath = "/Applications/Drill Studio 3D/";
        if (FileUtil.peekFile(installPath + "lib/py3d.jar"))
        	return true;
        
   		return false;
    }

    //----------------------------------------------------------------------------------
    // #TIMESTAMP
    //----------------------------------------------------------------------------------
    
    private void writeInstallTimestamp() {
    	
    	// Stores the modification time of lib/install.timestamp, relative to the working
    	// directory, in the settings; DataLocationInfo.verify compares against this value on the
    	// next start, so a newer install file marks the location as stale.
    	File timestamp = new File("lib/install.timestamp");
    	installation.setLong("Version", "install.timestamp", timestamp.lastModified());
    	installation.tryRefresh();
    }
    
    /**
     * Tries the program-wide location before the per-user one and returns the first acceptable; a
     * returned location with saved set tells start that settings were just written and the factory
     * libraries must be copied.
     */
    private DataLocationInfo chooseDataLocation() {
    	
		DataLocationInfo primary = new DataLocationInfo(PathConfig.PROGRAM_DATA);
		
		// Is the primary location good?
		// Exists and up-to-date
		if (primary.exists && primary.writable && primary.upToDate) 
        {
			return primary;
		}		

		// Is primary writable? Then save defaults there
	 	if (primary.writable) {
			// A writable primary that is missing or stale gets factory settings merged into its
			// settings file and is used.
			primary.saveDefault();
			return primary;
		}

		// Is secondary location good?
		// Exists and up-to-date
		DataLocationInfo secondary = new DataLocationInfo(PathConfig.USER_DATA);
		if (secondary.exists && secondary.writable && secondary.upToDate)
		{
			return secondary;
		}

		// Maybe save old settings to the secondary location?				
		if (primary.exists && !secondary.exists)
		{
			// A primary that has settings but is not writable, with no per-user copy yet, seeds
			// the per-user file from the primary's settings before factory settings are merged in.
			secondary.save(primary.installPath);
			return secondary;
		}
	
		// Use factory defaults
		secondary.saveDefault();
		return secondary;
    }

    /**
     * Takes the head of the queue and hands it to a new FileCopier; the listener's onStart
     * callback moves on to the next task, or to finishCopy once the queue is empty, so each task
     * is launched from the previous copier's callback rather than from a loop.
     */
    private void copyNext() {
    	
    	// An empty queue, as when nothing was queued and the import checkbox was cleared, finishes
    	// straight away.
    	if (copyTasks.isEmpty()) {
    		finishCopy();
    		return;
    	}
    	
        CopyTask task = (CopyTask)copyTasks.elementAt(0);
        // Removing the task before copying keeps the isEmpty checks in the callback accurate.
        copyTasks.remove(0);

        FileCopier f = new FileCopier();
        f.setCopyAll(task.recursive);
        f.addCopyListener(new ResultListener() {

            public void onEnd(CopyEvent event) {
                // Shows the name of the file just handled in the status label.
                statusLabel.setPendingText(event.getFile().getName());
            }

            public void onStart(CopyEvent event) {
                if (!copyTasks.isEmpty()) {
                	copyNext();
                }
                else {
                	finishCopy();
                } 
            }
        });
        
        // Starts the copy from source to destination, with the task's recursive flag passed to
        // setCopyAll above.
        f.configure(task.source, task.destination, true);
    }    
    
    /**
     * Requires start to have set installation. Disables cancel so a completed run cannot be marked
     * as aborted, records the install timestamp so the chosen location counts as up to date on the
     * next start, then closes the dialog after the timer delay.
     */
    private void finishCopy() {
    	
    	cancelButton.setEnabled(false);
    	
    	writeInstallTimestamp();
    	
        statusLabel.setPendingText(StringResources.getText("crew.StartupManager." + "62"));
        
        finished = true;
        exitTimer.start();
    }
    
	/**
	 * Hides the dialog 1500 ms after finishCopy starts it, so the final status text stays visible
	 * briefly.
	 */
	private Timer exitTimer = new Timer(1500, new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			
			setVisible(false);
		}
	});
    
    /**
     * True when the layouts directory has no default.grd, which is taken to mean the user
     * documents were never populated.
     */
    private boolean isDefaultDataMissing() {
    	
    	return !FileUtil.peekFile(directories.getLayoutPath("default.grd"));
    }
    
    /**
     * If the user agrees, directories switch to temporary documents before the factory user
     * documents are queued, so the copy in prepareUserDocuments targets the path chosen here.
     */
    private void confirmResetUserData() {
    	
        String message = StringResources.getText("crew.StartupManager." + "64") + 
        	StringResources.getText("crew.StartupManager." + "65") + 
        	StringResources.getText("crew.StartupManager." + "66");
        	
        int n = JOptionPane.showConfirmDialog(this,	message, StringResources.getText("crew.StartupManager." + "67"), 
        	JOptionPane.YES_NO_OPTION);
        
        if (n == JOptionPane.YES_OPTION) {
	    	directories.useTemporaryDocuments();
	    }
    }

    /**
     * Used when the settings were already in place: the dialog opens only if the user documents
     * need repopulating; otherwise startup is marked finished without showing any window.
     */
    private void prepareUserDocuments() {
    	
    	if (isDefaultDataMissing()) {
    			
    		if (!FileUtil.peekFile(directories.getDocumentsPath2()))
   				confirmResetUserData();

	    	copyTasks.add(new CopyTask(directories.getFactoryDir() + "forUserDocuments/", directories.getUserDocumentsPath(), false));
	    	setVisible(true);
    	}
    	else {
    		finished = true;
    	}
    }
    
    //----------------------------------------------------------------------------------
    // #ACCESS
    //----------------------------------------------------------------------------------

    /** Returns whether startup completed. */
    public boolean isFinished() {
    	return finished;
    }

    public SettingsStore getInstallation() {
    	return installation;
    }
    
    public PathConfig getDirectories() {
    	return directories;
    }
    
    //----------------------------------------------------------------------------------
    // #WARNINGS
    //----------------------------------------------------------------------------------

    /** Warns about custom uniforms when the settings come from a version older than 7.1. */
    private void showUniformWarning() {
    	
    	// Reads the padded version that last wrote these settings; the default is at or above
    	// 07.01.00, so settings without the key skip the warning.
    	String oldVersion = installation.getRaw("Version", "AppPaddedVer", "07.02.04");
    	
    	// Zero-padded fields let plain string comparison order versions: 07.00.12 sorts before
    	// 07.01.00 and triggers the warning.
    	if ( oldVersion.compareTo("07.01.00") >= 0)
    		return;
    	
    	TextureList uniforms = new TextureList(installation);
    	if (uniforms.isEmpty())
    		return;
    	
    	String message = 
    		"Some 7.0 custom uniforms might not display correctly with the\n" +
    		"enhanced 7.1 Real View. If you use a custom fabric that you\n" +
      		"created in 7.0, and the uniform doesn’t look right, feel free\n" +
    		"to send it to us at fabrics@studio.example and we’ll update the uniform\n" +
    		"for you. You can still use one of the default uniforms provided in\n" +
      		"3D while you wait for your shiny, new uniforms.\n\n" + 
      		"Note: This only applies to uniforms. Instrument and flag silks\n" + 
    		"should not change.";
    		
	    JOptionPane.showMessageDialog(owner, message);
    }      
    
    //----------------------------------------------------------------------------------
    // #MAIN
    //----------------------------------------------------------------------------------

    /** Reads installation settings for this version.  If needed, prompt for
     * overwrite of older version.  Copies default setup libraries when the
     * settings were newly written. */
    public void start() throws IOException {
    	
        // The location is chosen first so the data scope and the SettingsStore point at the same
        // place before any copy paths are derived.
        DataLocationInfo bestLocation = chooseDataLocation();        
    	directories.setDataScope(bestLocation.index);        
    	installation = new SettingsStore(bestLocation.installPath);
    	
    	// Freshly written settings mean a new or refreshed install: warn about old uniforms, queue
    	// the factory library (recursive) and user document (non-recursive) copies, then show the
    	// dialog, whose opening starts the copy.
    	if (bestLocation.saved) {
	    	showUniformWarning();
	        copyTasks.add(new CopyTask(directories.getFactoryDir() + "forAppDataLib/", directories.getLibraryDir()));    		
	        copyTasks.add(new CopyTask(directories.getFactoryDir() + "forUserDocuments/", directories.getUserDocumentsPath(), false));   		
	        setVisible(true);
    	}
    	else {
    		prepareUserDocuments();
    	}
    }

    
    
    //----------------------------------------------------------------------------------
    // #INNER
    //----------------------------------------------------------------------------------



	private class DataLocationInfo
	{
		/**
		 * PathConfig location constant, PROGRAM_DATA or USER_DATA here, later passed to
		 * setDataScope.
		 */
		int index;
		String dataPath; 
		String installPath;
		IniFile preferences = null;
		
		/**
		 * Filled by verify; saved becomes true only through save, which start relies on to decide
		 * whether libraries must be copied.
		 */
		boolean exists = false;
		boolean writable = false;
		boolean upToDate = false;
		boolean saved = false;
		
		/**
		 * Resolves the paths and probes them; verify is skipped when the settings folder cannot be
		 * created, leaving every flag false.
		 */
		public DataLocationInfo(int index) {
			
			if (selectLocation(index))
				verify();
		}
		
		private boolean selectLocation(int index) {
			
			this.index = index;
			dataPath = directories.getAppDataRoot(index);
			installPath = directories.settingsFileFor(index);
			
			// Creates the settings file's parent folder up front, so a location that has never
			// been used can still be chosen.
			File f = new File(installPath).getParentFile();
			if (!f.exists())
				if (!f.mkdirs())
					return false;
						
			return true;
		}
		
		private void verify() {
			
			// Can we open and write to the target directory?
			File f = new File(dataPath + "/writeTest");
			// Writability is tested by creating and then deleting a probe file in the data folder;
			// if it cannot be created, writable stays false.
			if (!f.exists()) {
				try {	
					if (f.createNewFile())
						writable = f.canWrite();
				} catch (IOException ex) {}	
			}
			else
				writable = f.canWrite();
			
			f.delete();			
			// Without a settings file the location counts as neither existing nor up to date.
			if (!(new File(installPath).exists()))
				return;
			// Up to date means the stored timestamp equals the install file's current time; the -1
			// default keeps settings that lack the key from matching an existing install file.
			exists = true;
			
			// Does the stored install timestamp match the current one?
			upToDate = new File("lib/install.timestamp").lastModified() == 
				new IniFile(installPath).getLong("Version", "install.timestamp", -1L);			
		}
		
        /**
         * Picks panel and handle sizes by screen width: below 1280 pixels the smaller handle,
         * toolbar, count track and perspective sizes are used. save calls this only for settings
         * files that did not exist before, so existing files keep their display values.
         */
        private void applyDisplayDefaults()
        {
	        if( Toolkit.getDefaultToolkit().getScreenSize().width < 1280 )
	        {
				preferences.setInt("Display","EditHandleSize", 11);
		        preferences.setInt("Display","ConsoleSize", 18);
		        preferences.setInt("Display","ToolBarSize", 18);
		        preferences.setInt("Display","CountTrackSize", 4);
                preferences.setPoint("Panels","Defailt.Perspective.Size",new Point(367,171));
	        }
	        else
	        {
				preferences.setInt("Display","EditHandleSize", 9);
		        preferences.setInt("Display","ConsoleSize", 18);
		        preferences.setInt("Display","ToolBarSize", 24);
		        preferences.setPoint("Panels","Default.Perspective.Size", new Point(527,253));
                preferences.setInt("Display","CountTrackSize", 6);
            }        
        }					
		
		/**
		 * Loads the settings file at installPath, merges in startSettings when given and then the
		 * factory settings file, applies display defaults for new files and writes the result; a
		 * null startSettings means factory settings only.
		 */
		public void save(String startSettings) {
			
			preferences = new IniFile(installPath);						
			if (startSettings != null)
				preferences.mergeFile(startSettings, false);
			preferences.mergeFile(directories.getFactorySettingsFile(), false);
			
			//set start settings values depending on screen resolution
			if(!exists)					
				applyDisplayDefaults();
			
			
			preferences.tryRefresh();
			saved = true;
		}
			
		public void saveDefault() {save(null);}
		
		public String toString() {
			return "DataLocationInfo:\n  path:" + dataPath + "\n" +
				"  found:" + exists + "\n" +
				"  writable:" + writable + "\n" +
				"  current:" + upToDate;
		}
	}
	
    private class CopyTask {
        
         
        String source, destination;
        boolean recursive;

        /**
         * Two-argument form copies recursively; start uses it for the factory library folder.
         */
        public CopyTask(String source, String destination) {
        	
            this(source, destination, true);         
        }
        
        public CopyTask(String source, String destination, boolean recursive) {
        	
            this.source = source;
            this.destination = destination;
            this.recursive = recursive;
        }
        
        public String toString() {
        	return "Copy " + source + " to " + destination;
        }
    }    	    
}
