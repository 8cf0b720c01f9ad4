/*
 * Directory picker dialog that embeds a JFileChooser limited to directories and replaces the
 * chooser's own buttons with a root button plus OK and Cancel. It opens on the drills directory
 * from the application preferences. OK asks the user to confirm the resolved path in a yes/no box
 * and stores it only on Yes, and both OK and Cancel then hide the dialog. Callers read the choice
 * afterwards through getSelectedDirectory, which is null unless Yes was chosen.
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

public class PptDirectoryDialog extends JDialog
{
	//////////////////////////////////////////////
	
	private Application context;
	private JPanel mainPanel = new JPanel();
	private JFileChooser chooser = new JFileChooser();
	private AntialiasedButton rootButton = new AntialiasedButton();
	private Frame parentFrame;
	/**
	 * Stays null until a confirmed OK; read through getSelectedDirectory.
	 */
	private String selectedPath = null;
	private AntialiasedButton okButton = new AntialiasedButton();
	private AntialiasedButton cancelButton = new AntialiasedButton();
	private JPanel southPanel = new JPanel();
	private JPanel centerPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();
	private BorderLayout centerLayout = new BorderLayout();
	private JPanel eastButtons = new JPanel();
	private JPanel westButtons = new JPanel();
	private BorderLayout southLayout = new BorderLayout();
	
	//////////////////////////////////////////////
	
	public PptDirectoryDialog (Frame f, String title, boolean modal, Application ctx)
	{
		super (f, title, modal);
		
		parentFrame = f;
		context = ctx;
		
		try
		{
			// Closing by the window frame disposes the dialog without setting a path.
			setDefaultCloseOperation (DISPOSE_ON_CLOSE);
			initComponents();
			pack();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	//////////////////////////////////////////////
	
	public PptDirectoryDialog (Frame f, Application ctx)
	{
		this (f, StringResources.getText ("utils.PickPPTDirectory.2"), true, ctx);
	}
	
	//////////////////////////////////////////////
	
	public PptDirectoryDialog()
	{
		this (null, "", false, null);
	}
	
	//////////////////////////////////////////////
	
	private void initComponents() throws Exception
	{
		// component initialization
		mainPanel.setLayout (mainLayout);
		
		rootButton.setText (StringResources.getText ("utils.PickPPTDirectory.3"));
		rootButton.addActionListener (new ActionListener()
		{
			@Override
			public void actionPerformed (ActionEvent e)
			{
				onRootSelected (e);
			}
		});
		
		chooser.addActionListener (new ActionListener()
		{
			@Override
			public void actionPerformed (ActionEvent e)
			{
				onChooserAction (e);
			}
		});
		
		okButton.setText (StringResources.getText ("utils.PickPPTDirectory.4"));
		okButton.addActionListener (new ActionListener()
		{
			@Override
			public void actionPerformed (ActionEvent e)
			{
				onConfirm (e);
			}
		});
		
		cancelButton.setText (StringResources.getText ("utils.PickPPTDirectory.5"));
		cancelButton.addActionListener (new ActionListener()
		{
			@Override
			public void actionPerformed (ActionEvent e)
			{
				onCancel (e);
			}
		});
		
		// component initialization
		centerPanel.setLayout (centerLayout);
		southPanel.setLayout (southLayout);
		
		westButtons.add (rootButton);
		eastButtons.add (cancelButton);
		eastButtons.add (okButton);
		
		getContentPane().add (mainPanel, BorderLayout.CENTER);
		mainPanel.add (centerPanel, BorderLayout.CENTER);
		centerPanel.add (chooser, BorderLayout.CENTER);
		getContentPane().add (southPanel, BorderLayout.SOUTH);
		southPanel.add (eastButtons, BorderLayout.EAST);
		southPanel.add (westButtons, BorderLayout.WEST);
		
		DirectoryFilter directoryFilter = new DirectoryFilter();
		chooser.setFileFilter (directoryFilter);
		// The chooser's own approve and cancel buttons are hidden, so a choice is completed only
		// through this dialog's OK button; directories-only mode together with the filter keeps
		// plain files out of the list.
		chooser.setControlButtonsAreShown (false);
		chooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
		chooser.setFileHidingEnabled (true);
		
		// The chooser opens on the drills directory, both as current
		// directory and as selection.
		String root = context.getPreferences().getDrillsDir();
		chooser.setCurrentDirectory (new File(root));
		chooser.setSelectedFile (new File(root));
		
		chooser.setDialogType (JFileChooser.OPEN_DIALOG);
	}
	
	//////////////////////////////////////////////
	
	void onChooserAction (ActionEvent e)
	{
		// event handler
	}
	
	//////////////////////////////////////////////
	
	void onRootSelected (ActionEvent e)
	{
		// event handler
		File rootFile = new File ("/");
		
		// Jumps to the filesystem root "/" as both shown directory and selection, so OK right
		// after picks the root.
		chooser.setCurrentDirectory (rootFile);
		chooser.setSelectedFile (rootFile);
	}
	
	//////////////////////////////////////////////
	
	void onCancel (ActionEvent e)
	{
		// event handler
		setVisible (false);
	}
	
	//////////////////////////////////////////////
	
	private String resolveSelection (String name)
	{
		// Works from the chooser's current selection: a directory path comes back unchanged, an
		// existing non-directory is turned into a directory path by FileUtil.toDirectoryPath, and
		// a missing path yields null.
		File file = new File (chooser.getSelectedFile().getPath());
		String p = file.getPath();
		
		if (file.isDirectory())
			return (p);
		
		if (file.exists())
			return (FileUtil.toDirectoryPath (p));
		
		if (file.exists() == false)
			return (null);
		
		JOptionPane.showMessageDialog (parentFrame, 
			StringResources.getText ("utils.PickPPTDirectory.7"));
		return (null);
	}
	
	//////////////////////////////////////////////
	
	void onConfirm (ActionEvent e)
	{
		// event handler
		File selectedFile = chooser.getSelectedFile();
		
		// With no selection, OK does nothing and the dialog stays open.
		if (selectedFile == null)
			return;
		
		String resolvedPath = resolveSelection (selectedFile.getPath());
		
		// The question text places the resolved path between two resource strings.
		int option = JOptionPane.showOptionDialog (parentFrame,
			StringResources.getText ("utils.PickPPTDirectory.8") +
			resolvedPath + 
			StringResources.getText ("utils.PickPPTDirectory.9"),
			StringResources.getText ("utils.PickPPTDirectory.10"),
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null, null, null);
		
		// Only Yes records the path; No or closing the box keeps any earlier value, and the dialog
		// hides either way.
		if (option == JOptionPane.YES_OPTION)
			selectedPath = resolvedPath;
		
		setVisible (false);
	}
	
	//////////////////////////////////////////////
	
	public String getSelectedDirectory()
	{
		if (selectedPath == null)
			return (null);
		
		// Appends a slash when missing, so "/data/drills" becomes "/data/drills/" while "/" is
		// returned as is.
		if (selectedPath.endsWith ("/") == false)
			return (selectedPath + "/");
		
		return (selectedPath);
	}
	
	//////////////////////////////////////////////
	
	class DirectoryFilter extends FileFilter
	{
		@Override
		public String getDescription()
		{
			return (StringResources.getText ("utils.PickPPTDirectory.0"));
		}
		
		@Override
		public boolean accept (File f)
		{
			// Accepts directories only.
			if (f.isDirectory())
				return (true);
			
			return (false);
		}
	}
	
	//////////////////////////////////////////////
}
