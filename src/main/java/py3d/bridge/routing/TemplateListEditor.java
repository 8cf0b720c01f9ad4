/*
 * A modal Swing dialog lists the text templates stored as ".txtt" files in the project's templates
 * directory and lets the user add, overwrite or delete them. The three-argument constructor first
 * builds the widgets through the (Frame, String, boolean) constructor. It then stores the editor,
 * owner and project, and only after that fills the list, because loading reads the templates
 * directory from the project's preferences. Add and Replace both write the editor's properties to
 * a file named after the entered or selected name. Each save attempt or confirmed delete ends by
 * reloading the list from disk.
 */
package py3d.bridge.routing;

import app.curve.ImageItem;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import layout.StretchFlowLayout;
import py3d.app.Application;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TemplateListEditor extends JDialog {

	/**
	 * Supplies the templates directory through its preferences; it is assigned only by the
	 * three-argument constructor.
	 */
	private Application project;
	private final JPanel mainPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final JPanel listPanel = new JPanel();
	private final AntialiasedButton addButton = new AntialiasedButton();
	private final AntialiasedButton doneButton = new AntialiasedButton();
	private final JScrollPane listScroll = new JScrollPane();
	private final BorderLayout listLayout = new BorderLayout();
	private final JList templateList = new JList();
	private final Border listBorder =
		BorderFactory.createEmptyBorder(10, 10, 10, 10);
	private final AntialiasedButton deleteButton = new AntialiasedButton();
	/**
	 * Item whose properties Add and Replace save; when null, Add stays disabled and both save
	 * handlers return at once.
	 */
	private ImageItem editor = null;
	/**
	 * Parent for the option panes; the other constructors leave it null.
	 */
	private Frame owner;
	private final JPanel centerPanel = new JPanel();
	private final AntialiasedButton replaceButton = new AntialiasedButton();
	private final PaddedTextArea helpText = new PaddedTextArea();
	private final AntialiasedButton helpButton = new AntialiasedButton();
	private final JPanel southPanel = new JPanel();
	private final JPanel buttonPanel = new JPanel();
	private final BorderLayout southLayout = new BorderLayout();
	private final StretchFlowLayout buttonLayout = new StretchFlowLayout();
	private final JPanel westPanel = new JPanel();
	private final StretchFlowLayout westLayout = new StretchFlowLayout();
	private final BorderLayout centerLayout = new BorderLayout();

	/**
	 * Any exception thrown while building, centering or wiring the dialog is printed and
	 * swallowed, so construction still completes.
	 */
	public TemplateListEditor(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		try {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			initComponents();
			WindowUtil.centerOnOwner(owner, this);
			WindowUtil.setDefaultButtons(getRootPane(), doneButton, doneButton);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Non-modal and parented to a fresh Frame; project and editor stay null here.
	 */
	public TemplateListEditor() {
		this(new Frame(), "TextTemplateListEditor", false);
	}

	public TemplateListEditor(Frame owner, Application p, ImageItem editor) {
		this(owner, "Text Template List Editor", true);

		// These assignments run after initComponents has already been called by the chained
		// constructor.
		this.editor = editor;
		this.owner = owner;
		this.project = p;

		// Overrides the disabled state set in initComponents, so Add works only when there is an
		// item to save.
		addButton.setEnabled(editor == null ? false : true);

		// Must follow the project assignment above, since loading reads the templates directory
		// from it.
		loadTemplates();
	}
	//Component initialization
	private void initComponents() throws Exception {
		helpText.setBorder(null);
		this.setSize(new Dimension(450, 350));
		mainPanel.setLayout(mainLayout);
		// Starts disabled; the three-argument constructor decides the final state.
		addButton.setEnabled(false);
		addButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		addButton.setFocusPainted(false);
		addButton.setText("Add");
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addTemplate(e);
			}
		});
		doneButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		doneButton.setFocusPainted(false);
		doneButton.setText("Done");
		doneButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog(e);
			}
		});
		listPanel.setLayout(listLayout);
		listPanel.setBorder(listBorder);
		// Delete and Replace start disabled and are enabled by onSelectionChanged once a list item
		// is selected.
		deleteButton.setEnabled(false);
		deleteButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		deleteButton.setFocusPainted(false);
		deleteButton.setText("Delete");
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteTemplate(e);
			}
		});
		centerPanel.setLayout(centerLayout);
		replaceButton.setEnabled(false);
		replaceButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		replaceButton.setText("Replace");
		replaceButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				replaceTemplate(e);
			}
		});
		helpText.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		helpText.setOpaque(false);
		helpText.setEditable(false);
		helpText.setMargin(new Insets(0, 10, 0, 0));
		helpText.setText("Adds the text box currently selected on page X to the list.\n\nReplaces the currently selected text box on page X with the selected item in the list.");
		helpText.setLineWrap(true);
		helpText.setWrapStyleWord(true);
		helpButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		helpButton.setText("Help");
		helpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showHelp(e);
			}
		});
		southPanel.setLayout(southLayout);
		buttonPanel.setLayout(buttonLayout);
		buttonLayout.setAlignment(StretchFlowLayout.ALIGN_RIGHT);
		westPanel.setLayout(westLayout);

		templateList.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		// Routes every selection change to onSelectionChanged so the Delete and Replace states
		// track the list.
		templateList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				onSelectionChanged(e);
			}
		});
		this.getContentPane().add(mainPanel);
		mainPanel.add(listPanel, BorderLayout.CENTER);
		listPanel.add(listScroll, BorderLayout.CENTER);
		// The list sits in the scroll pane's viewport so long template lists scroll inside the
		// fixed 450x350 dialog.
		listScroll.getViewport().add(templateList);
		mainPanel.add(southPanel, BorderLayout.SOUTH);
		southPanel.add(centerPanel, BorderLayout.CENTER);
		southPanel.add(buttonPanel, BorderLayout.EAST);
		buttonPanel.add(helpButton, null);
		buttonPanel.add(doneButton, null);
		southPanel.add(westPanel, BorderLayout.WEST);
		westPanel.add(addButton, null);
		westPanel.add(replaceButton, null);
		westPanel.add(deleteButton, null);
		centerPanel.add(helpText, BorderLayout.CENTER);
	}

	/**
	 * The filter is case-insensitive, so "Logo.TXTT" passes and is shown through
	 * FileUtil.stripExtension. Each candidate is test-loaded as an ImageItem first; any file that
	 * throws is printed and left out. Paths are built by plain concatenation of the directory
	 * string and the file name, with no separator added.
	 */
	private void loadTemplates() {
		// load list of existing templates
		String[] fList = FileUtil.listFileNames(project.getPreferences().getTemplatesDir());
		Vector list = new Vector();
		for (int i = 0; i < fList.length; i++)
			if (fList[i].toLowerCase().endsWith(".txtt"))
				try {
					// only list templates that can be loaded
					new ImageItem(
						project.getPreferences().getTemplatesDir() + (fList[i]));
					list.addElement(FileUtil.stripExtension(fList[i]));
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}

		// Replaces the whole list contents with the freshly scanned names.
		templateList.setListData(list);

	}

	private void onSelectionChanged(ListSelectionEvent e) {
		// Both buttons share one rule: they are enabled exactly when something is selected, and
		// disabled again when the selection clears.
		deleteButton.setEnabled(!templateList.isSelectionEmpty());
		replaceButton.setEnabled(!templateList.isSelectionEmpty());
	}

	/**
	 * Only hides the dialog; it is not disposed here, unlike closing the window, which disposes
	 * it.
	 */
	private void closeDialog(ActionEvent e) {
		setVisible(false);
	}

	/**
	 * Rebuilds the path from the displayed name plus ".txtt", so selecting "Logo" targets the
	 * templates directory + "Logo.txtt". If no such file exists, nothing happens and the list is
	 * not reloaded.
	 */
	private void deleteTemplate(ActionEvent e) {
		String tName = (String) templateList.getSelectedValue();
		if (tName == null)
			return;

		String tPath =
			project.getPreferences().getTemplatesDir() + (tName + ".txtt");
		File file = new File(tPath);
		if (file.exists()) {
			int result =
				JOptionPane.showConfirmDialog(
					owner,
					"Okay to delete template " + tName + "?\nLocation: " + tPath,
					"Text Template Editor",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (result == JOptionPane.YES_OPTION) {
				// The delete result is not checked; the reload shows whatever is actually left on
				// disk.
				file.delete();
				loadTemplates();
			}
		}
	}

	/**
	 * Saves the current editor's properties under a user-typed name. Cancelling the prompt returns
	 * null and aborts. An empty name is not rejected and produces a file named just ".txtt".
	 */
	private void addTemplate(ActionEvent e) {
		if (editor == null)
			return;
		try {
			String name =
				JOptionPane.showInputDialog(
					owner,
					"Enter a name for the template.",
					"");
			if (name == null)
				return;

			String tPath =
				project.getPreferences().getTemplatesDir() + (name + ".txtt");
			File file = new File(tPath);
			// Overwriting needs confirmation; declining returns before the reload.
			if (file.exists()) {
				int result =
					JOptionPane.showConfirmDialog(
						owner,
						"Okay to overwrite " + name + "?",
						"Text Box Template Editor",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (result != JOptionPane.YES_OPTION)
					return;
			}

			// The path is rebuilt here in the same way as tPath above.
			editor.saveProperties(
				project.getPreferences().getTemplatesDir() + (name + ".txtt"));
		}
		catch (java.io.IOException ex) {
			JOptionPane.showMessageDialog(
				owner,
				"Unable to save template.");
		}

		// Runs after both success and a failed save, so the list always reflects the directory.
		loadTemplates();
	}

	private void showHelp(ActionEvent e) {
		JOptionPane.showMessageDialog(
			owner,
			"To add a Text Box Template to the Template list:\n"
				+ "1) Create a text box on the chart using the Text Tool.\n"
				+ "2) Enter your default text and the text box options.\n"
				+ "3) Select 'Edit List...' from the Templates list in the \n"
				+ "    Text Tool Control Panel.\n"
				+ "4) Click 'Add' found in this dialog.\n",
			"Text Tool Template Help",
			JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Works like addTemplate, but the name comes from the list selection, so the file normally
	 * exists and the overwrite prompt appears.
	 */
	private void replaceTemplate(ActionEvent e) {
		if (editor == null)
			return;

		try {
			String name = (String) templateList.getSelectedValue();
			if (name == null)
				return;

			String tPath =
				project.getPreferences().getTemplatesDir() + (name + ".txtt");
			File file = new File(tPath);
			if (file.exists()) {
				int result =
					JOptionPane.showConfirmDialog(
						owner,
						"Okay to overwrite " + name + "?",
						"Text Box Template Editor",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (result != JOptionPane.YES_OPTION)
					return;
			}

			// Writes the editor's current properties over the selected template's file.
			editor.saveProperties(
				project.getPreferences().getTemplatesDir() + (name + ".txtt"));
		}
		catch (java.io.IOException ex) {
			JOptionPane.showMessageDialog(
				owner,
				"Unable to save template.");
		}

		loadTemplates();
	}

}
