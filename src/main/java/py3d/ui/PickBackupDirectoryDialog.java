/*
 * Dialog that embeds a directories-only file chooser, with the chooser's own buttons hidden, and
 * returns a backup directory picked by the user. The chooser starts on the desktop path from the
 * settings' preferences, and the left button jumps to the preferences' drill-backups directory,
 * creating it first. Confirm turns the chooser's selection into a directory path through
 * validateSelection and asks the user to confirm it. It stores the path only on yes and hides the
 * dialog either way, while cancel hides the dialog without storing anything. Callers read the
 * outcome with getSelectedPath, where null means nothing was stored.
 */
package py3d.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import app.license.FileUtil;
import app.ui.widgets.AntialiasedButton;
import py3d.app.Application;
import py3d.app.StringResources;

public class PickBackupDirectoryDialog extends JDialog {	
	/**
	 * Read for its preferences while the dialog is being built, and again by the default-directory
	 * button.
	 */
	private Application settings;
  private JPanel mainPanel = new JPanel(); 
	private JFileChooser fileChooser = new JFileChooser(); 
	private AntialiasedButton selectButton = new AntialiasedButton();
  private Frame owner;
	
	/**
	 * Stays null until a confirmation is answered yes; getSelectedPath appends a trailing slash to
	 * it.
	 */
	private String selectedPath = null;
	private AntialiasedButton confirmButton = new AntialiasedButton();
	private AntialiasedButton cancelButton = new AntialiasedButton();
	private JPanel bottomPanel = new JPanel();
	private JPanel centerPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();
	private BorderLayout centerLayout = new BorderLayout();
	private JPanel eastPanel = new JPanel();
	private JPanel westPanel = new JPanel();
	private BorderLayout bottomLayout = new BorderLayout();
	
	class DirectoryFilter extends FileFilter {		
		public String getDescription() {
			return StringResources.getText("utils.PickBackupDirectory.0");
		}
		/**
		 * Accepts directories only, so anything else is filtered from the chooser's list.
		 */
		public boolean accept(File f){
			if (f.isDirectory())
				return true;
			else {
				return false;
			}
		}
	}
	
  public PickBackupDirectoryDialog(Frame o, String title, boolean modal, Application settings){
    super(o, title, modal);    
		this.owner = o;
		this.settings = settings;
		try {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      initComponents();
			pack();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
	public PickBackupDirectoryDialog(){
		this(null, "", false, null);
  }	
	public PickBackupDirectoryDialog(Frame owner, Application settings){
	  this(owner, StringResources.getText("utils.PickBackupDirectory.2"), true, settings);
	}	
	private void initComponents() throws Exception{
		mainPanel.setLayout(mainLayout);
		selectButton.setText(StringResources.getText("utils.PickBackupDirectory.3"));		
			selectButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					onUseDefaultDirectory(e);
				}
			});		
		
		fileChooser.addActionListener(new ActionListener(){
	    public void actionPerformed(ActionEvent e) {
		    onFileChooserAction(e);
	    }
    });
		confirmButton.setText(StringResources.getText("utils.PickBackupDirectory.4"));		
			confirmButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					onConfirm(e);
				}
			});
		cancelButton.setText(StringResources.getText("utils.PickBackupDirectory.5"));		
			cancelButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					onCancel(e);
				}
			});
		centerPanel.setLayout(centerLayout);
		bottomPanel.setLayout(bottomLayout);
		westPanel.add(selectButton);
		eastPanel.add(cancelButton);
		eastPanel.add(confirmButton);		

    getContentPane().add(mainPanel, BorderLayout.CENTER);
    mainPanel.add(centerPanel,  BorderLayout.CENTER);
		centerPanel.add(fileChooser, BorderLayout.CENTER);
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.add(eastPanel, BorderLayout.EAST);
		bottomPanel.add(westPanel, BorderLayout.WEST);		

		DirectoryFilter directoryFilter = new DirectoryFilter();
		fileChooser.setFileFilter(directoryFilter);
		// With the chooser's own approve and cancel buttons hidden, the dialog's confirm and
		// cancel buttons are the only way to finish.
		fileChooser.setControlButtonsAreShown(false);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setFileHidingEnabled(true);
		// The chooser opens on the desktop path from the path settings, which needs settings to
		// be non-null at this point.
		String desktopPath = settings.getPreferences().getUserDesktopPath();
		fileChooser.setCurrentDirectory(new File(desktopPath)); 
		fileChooser.setSelectedFile(new File(desktopPath));
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
  }
  void onFileChooserAction(ActionEvent e) {
  }	
	void onUseDefaultDirectory(ActionEvent e) {
		File dir = new File(settings.getPreferences().getDrillBackupsDir());
		// mkdirs also creates missing parent directories. Its result is ignored, so the chooser is
		// pointed at the path even if creation fails.
		dir.mkdirs();
		fileChooser.setCurrentDirectory(dir);
		fileChooser.setSelectedFile(dir);
	}
	void onCancel(ActionEvent e){
	  // Hides rather than disposes, so selectedPath keeps its previous value and the dialog can be
	  // shown again.
	  this.setVisible(false);
	}	
	// Returns the selected directory, the directory of a selected file, or a missing
	// path once the user agrees to it; otherwise null.
	private String validateSelection(String path) {
		String s;
		File file = new File(fileChooser.getSelectedFile().getPath());
		s = file.getPath();
		// A directory is returned exactly as the chooser gave it, with no trailing separator added
		// here.
		if (file.isDirectory())
			return s;
		else if (file.exists()) {
			return FileUtil.getDirectory(s);
		} 
		else if (!file.exists()) {
			int result;
			result = JOptionPane.showOptionDialog(this.owner, StringResources.getText("utils.PickBackupDirectory.6")+s, StringResources.getText("utils.PickBackupDirectory.7"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
			// A missing path is accepted only
			// when the user confirms it.
			if (result == JOptionPane.YES_OPTION) return s;
			return null;
		}
		else JOptionPane.showMessageDialog(this.owner, StringResources.getText("utils.PickBackupDirectory.8"));
		return null;
	}	
	void onConfirm(ActionEvent e){
		File file = fileChooser.getSelectedFile();
		// With no selection, the dialog stays open and selectedPath is unchanged.
		if (file == null) return;
		String path;
		int result;
		path = validateSelection(file.getPath());
		result = JOptionPane.showOptionDialog(this.owner, StringResources.getText("utils.PickBackupDirectory.9")+path+StringResources.getText("utils.PickBackupDirectory.10"), StringResources.getText("utils.PickBackupDirectory.11"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
		// A no answer leaves selectedPath as it was, which may be a path confirmed during an
		// earlier showing.
		if (result == JOptionPane.YES_OPTION) selectedPath = path;
  	this.setVisible(false);
	}
	public String getSelectedPath(){
		if (selectedPath == null)
			return null;
		// Example: "/backups" becomes "/backups/", while "/backups/" is returned as is. A path
		// that uses only backslash separators still gets "/" appended.
		if (selectedPath.endsWith("/"))
			return selectedPath;
		else
			return selectedPath+"/";
	}
}
