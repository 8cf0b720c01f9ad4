/*
 * Edits text templates stored as ".txtt" files in the preferences' templates directory, inside a
 * dialog. reloadTemplates fills the list on the left. Selecting an entry loads its text into the
 * editor and makes that entry's ImageItem the one that saving writes. The token buttons on the
 * right splice their action command into the text at the caret. Typing or inserting sets the
 * edited flag, and updateButtonStates derives Save, Save As, Delete and the editor's enabled state
 * from that flag, the current template and the list selection. Save writes back to the selected
 * file, Save As writes to a newly named file, and both reload the list afterwards.
 */
package py3d.bridge.routing;

import app.curve.ImageItem;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import py3d.app.Application;
import py3d.app.StringResources;
import py3d.ui.HelperButton;

/**
 * Close only hides the dialog, so the values returned by isEdited and getTemplateText can still be
 * read after it is hidden.
 */
public class TextTemplateEditor extends JDialog {
    private Frame parentFrame;
    private Application app;
    /**
     * Set by typing or by a token insert, and cleared whenever a template is loaded into the
     * editor; Save stays disabled while it is false.
     */
    private boolean edited = false;
    /**
     * The item whose text the save handlers overwrite and write out. It starts as the constructor
     * argument and is replaced by the selected entry's item on each selection.
     */
    private ImageItem template = null;
    /**
     * Built in the Application constructor, which must happen before initComponents because that
     * method sets its font and adds it to the bottom bar.
     */
    private HelperButton helperButton = null;
    private final JPanel contentPanel = new JPanel();
    private final BorderLayout contentLayout = new BorderLayout();
    private final JPanel editPanel = new JPanel();
    private final AntialiasedButton saveAsButton = new AntialiasedButton();
    private final AntialiasedButton closeButton = new AntialiasedButton();
    private final JScrollPane listScroll = new JScrollPane();
    private final BorderLayout editLayout = new BorderLayout();
    private final JList templateList = new JList();
    private final Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    private final AntialiasedButton deleteButton = new AntialiasedButton();
    private final JPanel centerPanel = new JPanel();
    private final AntialiasedButton saveButton = new AntialiasedButton();
    private final PaddedTextArea infoText = new PaddedTextArea();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel rightPanel = new JPanel();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final StretchFlowLayout rightLayout = new StretchFlowLayout();
    private final JPanel leftPanel = new JPanel();
    private final StretchFlowLayout leftLayout = new StretchFlowLayout();
    private final BorderLayout centerLayout = new BorderLayout();
    private final JPanel editorCenterPanel = new JPanel();
    private final JPanel buttonsPanel = new JPanel();
    private final JTextPane templateText = new JTextPane();
    private final BorderLayout editorLayout = new BorderLayout();
    private final AntialiasedButton noteOneButton = new AntialiasedButton();
    private final StretchFlowLayout buttonsLayout = new StretchFlowLayout();
    private final AntialiasedButton noteTwoButton = new AntialiasedButton();
    private final AntialiasedButton noteThreeButton = new AntialiasedButton();
    private final AntialiasedButton noteFourButton = new AntialiasedButton();
    private final AntialiasedButton noteFiveButton = new AntialiasedButton();
    private final AntialiasedButton countButton = new AntialiasedButton();
    private final AntialiasedButton transitionButton = new AntialiasedButton();
    private final AntialiasedButton titleButton = new AntialiasedButton();
    private final AntialiasedButton measuresButton = new AntialiasedButton();
    private final AntialiasedButton pageButton = new AntialiasedButton();
    private final TextLabel titleLabel = new TextLabel();
    private final TextLabel editorLabel = new TextLabel();
    private final JPanel listContainer = new JPanel();
    private final BorderLayout listLayout = new BorderLayout();
    private final TextLabel listLabel = new TextLabel();
    private final Border listBorder = BorderFactory.createEmptyBorder(0, 0, 0, 10);
    private final TextLabel sideLabel = new TextLabel();
    private final Border editorBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);
    /**
     * Shared by every token button. The text it inserts is the clicked button's action command,
     * which is read at click time, so the commands can be set after the listener is attached.
     */
    private ActionListener insertAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            TextTemplateEditor.this.onInsertAction(e);
        }
    };
    /**
     * Unlike the other token buttons, this is a plain JButton; it is wired to insertAction in the
     * same way.
     */
    private final JButton dateTimeButton = new JButton();

    public TextTemplateEditor(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        try {
            // Only initComponents and the window placement run on this path; any exception is
            // printed and leaves the dialog partly built.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            initComponents();
            WindowUtil.centerOnOwner(owner, this);
            WindowUtil.bindButtons(getRootPane(), this.closeButton, this.closeButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TextTemplateEditor() {
        this(new Frame(), "TextTemplateListEditor", false);
    }

    /**
     * The list is filled and the text set before initComponents runs; the button states are set
     * after it, since initComponents disables Save As.
     */
    public TextTemplateEditor(Application app, ImageItem t) {
        // The dialog is modal, so a caller's setVisible(true) blocks until Close hides it.
        super(app.getDialogs().getFrame(), StringResources.getText("toolUtils.TextTemplateEditorV5.1"), true);
        try {
            this.template = t;
            this.parentFrame = app.getDialogs().getFrame();
            this.app = app;
            this.contentPanel.setBackground(app.getDialogs().getBaseColor());
            this.saveAsButton.setEnabled(t != null);
            // Created before initComponents, which uses it.
            this.helperButton = new HelperButton(app.getPreferences().getImagesDir());
            if (t != null) {
                // Pre-fills the editor with the passed template's text; with a null template the
                // editor starts empty and stays disabled until an entry is selected.
                this.templateText.setText(t.getText());
            }
            // reloadTemplates reads the templates directory through app, so app must already be
            // assigned at this point.
            reloadTemplates();
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            initComponents();
            updateButtonStates();
            WindowUtil.centerOnOwner(this.parentFrame, this);
            WindowUtil.bindButtons(getRootPane(), this.closeButton, this.closeButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponents() throws Exception {
        this.infoText.setBorder(null);
        // Fixed starting size of 600 by 500.
        setSize(new Dimension(600, 500));
        // The help topic is requested only once the window is actually shown, not while it is
        // being built.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                TextTemplateEditor.this.onWindowOpened(e);
            }
        });
        // Every token button shares insertAction; they differ only in the action command assigned
        // further down.
        this.pageButton.addActionListener(this.insertAction);
        this.pageButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.measuresButton.addActionListener(this.insertAction);
        this.measuresButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.titleButton.addActionListener(this.insertAction);
        this.titleButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.transitionButton.addActionListener(this.insertAction);
        this.transitionButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.countButton.addActionListener(this.insertAction);
        this.countButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.noteThreeButton.addActionListener(this.insertAction);
        this.noteThreeButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.noteFourButton.addActionListener(this.insertAction);
        this.noteFourButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.noteFiveButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.noteFiveButton.addActionListener(this.insertAction);
        this.noteTwoButton.addActionListener(this.insertAction);
        this.noteTwoButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.noteOneButton.addActionListener(this.insertAction);
        this.noteOneButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.contentPanel.setLayout(this.contentLayout);
        // This overrides the constructor's setting; updateButtonStates re-enables Save As once the
        // constructor has a template and no selection.
        this.saveAsButton.setEnabled(false);
        this.saveAsButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.saveAsButton.setFocusPainted(false);
        this.saveAsButton.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.13"));
        this.saveAsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TextTemplateEditor.this.onSaveAsClicked(e);
            }
        });
        this.closeButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.closeButton.setFocusPainted(false);
        this.closeButton.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.0"));
        this.closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TextTemplateEditor.this.onCloseClicked(e);
            }
        });
        this.editPanel.setLayout(this.editLayout);
        this.editPanel.setBorder(this.emptyBorder);
        this.editPanel.setOpaque(false);
        // Delete and Save start disabled because nothing in the list is selected yet.
        this.deleteButton.setEnabled(false);
        this.deleteButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.deleteButton.setFocusPainted(false);
        this.deleteButton.setText("Delete");
        this.deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TextTemplateEditor.this.onDeleteClicked(e);
            }
        });
        this.centerPanel.setLayout(this.centerLayout);
        this.saveButton.setEnabled(false);
        this.saveButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.saveButton.setFocusPainted(false);
        this.saveButton.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.19"));
        this.saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TextTemplateEditor.this.onSaveClicked(e);
            }
        });
        this.infoText.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.infoText.setBorder(null);
        this.infoText.setOpaque(false);
        this.infoText.setEditable(false);
        this.infoText.setMargin(new Insets(0, 10, 0, 0));
        // The info text is made from three resource strings joined with no separator, so any
        // spacing has to come from the strings themselves.
        this.infoText.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.21") + StringResources.getText("toolUtils.TextTemplateEditorV5.22") + StringResources.getText("toolUtils.TextTemplateEditorV5.23"));
        this.infoText.setLineWrap(true);
        this.infoText.setWrapStyleWord(true);
        this.helperButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.helperButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                TextTemplateEditor.this.onMousePressed(e);
            }
        });
        this.bottomPanel.setLayout(this.bottomLayout);
        this.rightPanel.setLayout(this.rightLayout);
        this.rightLayout.setAlignment(StretchFlowLayout.ALIGN_RIGHT);
        this.leftPanel.setLayout(this.leftLayout);
        this.templateList.setFont(new Font("Dialog", Font.PLAIN, 11));
        // A single selection lets the handlers read one selected value.
        this.templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.templateList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                TextTemplateEditor.this.onSelectionChanged(e);
            }
        });
        this.editorCenterPanel.setLayout(this.editorLayout);
        this.editorCenterPanel.setBorder(this.editorBorder);
        this.editorCenterPanel.setOpaque(false);
        // The action command is the literal token inserted into the template text, for example
        // "<note 1>" for this button.
        this.noteOneButton.setActionCommand("<note 1>");
        this.noteOneButton.setFocusPainted(false);
        this.noteOneButton.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.27"));
        this.buttonsPanel.setLayout(this.buttonsLayout);
        this.buttonsLayout.setVgap(0);
        this.noteTwoButton.setActionCommand("<note 2>");
        this.noteTwoButton.setFocusPainted(false);
        this.noteTwoButton.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.29"));
        this.noteThreeButton.setActionCommand("<note 3>");
        this.noteThreeButton.setFocusPainted(false);
        this.noteThreeButton.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.31"));
        this.noteFourButton.setActionCommand("<note 4>");
        this.noteFourButton.setFocusPainted(false);
        this.noteFourButton.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.33"));
        this.noteFiveButton.setActionCommand("<note 5>");
        this.noteFiveButton.setFocusPainted(false);
        this.noteFiveButton.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.35"));
        this.dateTimeButton.setFont(new Font("", Font.PLAIN, 11));
        this.dateTimeButton.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.11"));
        this.dateTimeButton.setActionCommand("<date/time>");
        this.dateTimeButton.setFocusPainted(false);
        this.dateTimeButton.addActionListener(this.insertAction);
        this.countButton.setActionCommand("<count>");
        this.countButton.setFocusPainted(false);
        this.countButton.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.37"));
        this.transitionButton.setActionCommand("<transition>");
        this.transitionButton.setFocusPainted(false);
        this.transitionButton.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.39"));
        this.titleButton.setActionCommand("<title>");
        this.titleButton.setFocusPainted(false);
        this.titleButton.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.41"));
        this.measuresButton.setActionCommand("<measures>");
        this.measuresButton.setFocusPainted(false);
        this.measuresButton.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.43"));
        this.pageButton.setActionCommand("<page>");
        this.pageButton.setFocusPainted(false);
        this.pageButton.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.45"));
        // Gives the list column a 200-pixel preferred width inside the edit panel's West region.
        this.listScroll.setPreferredSize(new Dimension(200, 132));
        this.titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.titleLabel.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.46"));
        this.buttonsPanel.setBorder(BorderFactory.createEtchedBorder());
        this.buttonsPanel.setOpaque(false);
        this.editorLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.editorLabel.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.47"));
        this.listContainer.setLayout(this.listLayout);
        this.listLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.listLabel.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.48"));
        this.listContainer.setBorder(this.listBorder);
        this.listContainer.setOpaque(false);
        this.bottomPanel.setOpaque(false);
        this.rightPanel.setOpaque(false);
        this.leftPanel.setOpaque(false);
        this.centerPanel.setOpaque(false);
        this.sideLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.sideLabel.setText(StringResources.getText("toolUtils.TextTemplateEditorV5.49"));
        // Typed keys are how manual edits set the edited flag; token inserts set it in
        // onInsertAction.
        this.templateText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                TextTemplateEditor.this.onKeyTyped(e);
            }
        });
        // The content panel puts the edit area in the centre and the bottom bar in the south. In
        // the bottom bar, Save As, Save and Delete sit to the west, the info text in the centre,
        // and help and Close to the east.
        getContentPane().add(this.contentPanel);
        this.contentPanel.add(this.editPanel, "Center");
        this.contentPanel.add(this.bottomPanel, "South");
        this.bottomPanel.add(this.centerPanel, "Center");
        this.bottomPanel.add(this.rightPanel, "East");
        this.rightPanel.add(this.helperButton);
        this.rightPanel.add(this.closeButton);
        this.bottomPanel.add(this.leftPanel, "West");
        this.leftPanel.add(this.saveAsButton);
        this.leftPanel.add(this.saveButton);
        this.leftPanel.add(this.deleteButton);
        this.centerPanel.add(this.infoText, "Center");
        // The edit panel puts the editor in the centre, the token buttons to the east and the
        // labelled template list to the west.
        this.editPanel.add(this.editorCenterPanel, "Center");
        this.editPanel.add(this.buttonsPanel, "East");
        this.buttonsPanel.add(this.titleLabel);
        this.buttonsPanel.add(this.sideLabel);
        this.buttonsPanel.add(this.pageButton);
        this.buttonsPanel.add(this.titleButton);
        this.buttonsPanel.add(this.countButton);
        this.buttonsPanel.add(this.measuresButton);
        this.buttonsPanel.add(this.transitionButton);
        this.buttonsPanel.add(this.noteOneButton);
        this.buttonsPanel.add(this.noteTwoButton);
        this.buttonsPanel.add(this.noteThreeButton);
        this.buttonsPanel.add(this.noteFourButton);
        this.buttonsPanel.add(this.noteFiveButton);
        this.buttonsPanel.add(this.dateTimeButton);
        // The list is placed in the scroll pane's viewport so that long template lists scroll.
        this.listScroll.getViewport().add(this.templateList);
        this.editorCenterPanel.add(this.templateText, "Center");
        this.editorCenterPanel.add(this.editorLabel, "North");
        this.editPanel.add(this.listContainer, "West");
        this.listContainer.add(this.listScroll, "Center");
        this.listContainer.add(this.listLabel, "North");
    }

    private void onWindowOpened(WindowEvent e) {
        // Uses app without a null check, so it relies on the Application constructor.
        this.app.getNavigator().showHelp("TextTemplateEdit");
    }

    /**
     * Worked cases. With a template and no selection: Save As on, Save off, Delete off, editor on.
     * After selecting an entry: Save As off, Delete on, and Save off until a key is typed or a
     * token inserted. With no template and no selection: every button and the editor are off.
     */
    private void updateButtonStates() {
        boolean selEmpty = this.templateList.isSelectionEmpty();
        this.saveAsButton.setEnabled((this.template == null || !selEmpty) ? false : true);
        this.saveButton.setEnabled((selEmpty || !this.edited) ? false : true);
        this.deleteButton.setEnabled(!selEmpty);
        // The editor is enabled only when there is something to edit: the passed template or a
        // selected entry.
        this.templateText.setEnabled(this.template != null || !selEmpty);
        this.editorLabel.setEnabled(this.templateText.isEnabled());
    }

    /**
     * Rebuilds the list from the files on disk. Because JList.setListData installs a new model,
     * the current selection is cleared.
     */
    private void reloadTemplates() {
        Vector templates = new Vector();
        String templateDir = this.app.getPreferences().getTemplatesDir();
        String[] files = FileUtil.listFiles(templateDir);
        for (int i = 0; i < files.length; i++) {
            // The suffix test ignores case, so "Intro.TXTT" is listed and "intro.txt" is not.
            if (files[i].toLowerCase().endsWith(".txtt")) {
                // A file that fails to load as an ImageItem is skipped, and the stack trace is
                // printed; the rest of the list still loads.
                try {
                    templates.addElement(new TemplateEntry(files[i]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.templateList.setListData(templates);
    }

    private TemplateEntry getSelectedTemplate() {
        // Returns null when nothing is selected, so callers can fall back to the current template.
        return this.templateList.isSelectionEmpty() ? null : (TemplateEntry) this.templateList.getSelectedValue();
    }

    /**
     * Resets edited in both branches, so Save stays disabled right after a switch until the text
     * changes again.
     */
    private void loadSelectedTemplate() {
        TemplateEntry entry = getSelectedTemplate();
        if (entry == null) {
            // With no selection the editor shows this.template's text. After an earlier selection,
            // that is the last selected entry's text, not the original one, because of the swap
            // below.
            this.templateText.setText(this.template.getText());
        } else {
            this.templateText.setText(entry.getText());
            // From now on, Save and Save As write through the selected entry's ImageItem.
            this.template = entry.template;
        }
        this.edited = false;
    }

    private void onSelectionChanged(ListSelectionEvent e) {
        // Ignores intermediate events while the user is still dragging the selection, so the text
        // is loaded once per final choice.
        if (e.getValueIsAdjusting()) {
            return;
        }
        this.deleteButton.setEnabled(!this.templateList.isSelectionEmpty());
        this.saveButton.setEnabled(!this.templateList.isSelectionEmpty());
        this.saveAsButton.setEnabled(this.templateList.isSelectionEmpty());
        loadSelectedTemplate();
        // Runs last, so its rules set the final button states over the three direct setEnabled
        // calls above. It also sees the edited flag that loadSelectedTemplate just cleared.
        updateButtonStates();
    }

    private void onCloseClicked(ActionEvent e) {
        // Only hides the dialog, so its fields stay readable after a modal setVisible(true)
        // returns.
        setVisible(false);
    }

    private void onDeleteClicked(ActionEvent e) {
        TemplateEntry selValue = (TemplateEntry) this.templateList.getSelectedValue();
        // If the file has already vanished from disk, the list is simply refreshed, with no
        // prompt.
        if (!selValue.exists()) {
            reloadTemplates();
        } else if (JOptionPane.showConfirmDialog(this.parentFrame, StringResources.getText("toolUtils.TextTemplateEditorV5.52") + selValue.displayName + StringResources.getText("toolUtils.TextTemplateEditorV5.53") + selValue.path, StringResources.getText("toolUtils.TextTemplateEditorV5.54"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            selValue.delete();
            reloadTemplates();
        }
        // After a reload the selection is empty, so Delete and Save become disabled here.
        updateButtonStates();
    }

    private void onSaveAsClicked(ActionEvent e) {
        // Save As needs an ImageItem to write through; without one the click does nothing.
        if (this.template == null) {
            return;
        }
        try {
            String response = JOptionPane.showInputDialog(this.parentFrame, StringResources.getText("toolUtils.TextTemplateEditorV5.55"), "");
            // A null response means the input dialog was cancelled. A name that is empty after
            // trimming also returns early, and in both cases the list is left as it was.
            if (response == null) {
                return;
            }
            String name = response.trim();
            String fileName = FileUtil.toFileName(name);
            if (name.length() == 0) {
                return;
            }
            // If converting the name to a file name changes it by more than letter case, the user
            // must accept the converted name, and it is used from here on. Declining cancels the
            // save.
            if (!name.equalsIgnoreCase(fileName)) {
                int result = JOptionPane.showConfirmDialog(this.parentFrame, StringResources.getText("toolUtils.TextTemplateEditorV5.57"), StringResources.getText("toolUtils.TextTemplateEditorV5.58"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (result != JOptionPane.YES_OPTION) {
                    return;
                }
                name = fileName;
            }
            // The directory string is joined directly to the name and ".txtt", so the path depends
            // on how getTemplatesDir ends.
            String path = this.app.getPreferences().getTemplatesDir() + (name + ".txtt");
            // Overwriting an existing file requires a Yes. Any No returns before anything is
            // written and skips the reload.
            if (new File(path).exists()) {
                int overwriteResult = JOptionPane.showConfirmDialog(this.parentFrame, StringResources.getText("toolUtils.TextTemplateEditorV5.60") + name + "?", StringResources.getText("toolUtils.TextTemplateEditorV5.62"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (overwriteResult != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            try {
                Document doc = this.templateText.getDocument();
                // Reads the whole document, offset 0 up to its length, so the full edited text is
                // stored.
                String text = doc.getText(0, doc.getLength());
                this.template.setText(text);
                this.template.saveProperties(this.app.getPreferences().getTemplatesDir() + (name + ".txtt"));
            } catch (BadLocationException e1) {
            }
        } catch (IOException e2) {
            // Only an IOException reaches this message; a BadLocationException from reading the
            // text is swallowed above.
            JOptionPane.showMessageDialog(this.parentFrame, "Unable to save template.");
        }
        // Reached after a save attempt, whether or not it succeeded, so a new file shows up in the
        // list.
        reloadTemplates();
        updateButtonStates();
    }

    private void onMousePressed(MouseEvent e) {
        // the help shown for the editor closes itself
    }

    private void onSaveClicked(ActionEvent e) {
        TemplateEntry selValue = (TemplateEntry) this.templateList.getSelectedValue();
        // Asks before replacing a file that exists. If the file was deleted in the meantime, the
        // save writes it again with no prompt.
        if (selValue.exists()) {
            int result = JOptionPane.showConfirmDialog(this.parentFrame, StringResources.getText("toolUtils.TextTemplateEditorV5.66") + selValue.displayName + "?", StringResources.getText("toolUtils.TextTemplateEditorV5.68"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result != JOptionPane.YES_OPTION) {
                return;
            }
        }
        try {
            Document doc = this.templateText.getDocument();
            String text = doc.getText(0, doc.getLength());
            // this.template is the selected entry's item, set by loadSelectedTemplate, so the text
            // is saved to that entry's own path.
            this.template.setText(text);
            this.template.saveProperties(selValue.path);
        } catch (Exception e2) {
            JOptionPane.showMessageDialog(this.parentFrame, "Unable to save template.");
        }
        reloadTemplates();
        updateButtonStates();
    }

    private void onKeyTyped(KeyEvent e) {
        // Any typed key counts as an edit, even one that leaves the text unchanged.
        this.edited = true;
        updateButtonStates();
    }

    private void onInsertAction(ActionEvent e) {
        try {
            Document doc = this.templateText.getDocument();
            StringBuffer text = new StringBuffer(doc.getText(0, doc.getLength()));
            int cursorPos = this.templateText.getCaretPosition();
            // Splices the token in at the caret. Example: text "Page " with the caret at 5 and
            // command "<page>" gives "Page <page>".
            text.insert(cursorPos, e.getActionCommand());
            // Replacing the whole text moves the caret, which is why it is set again below.
            this.templateText.setText(text.toString());
            this.edited = true;
            updateButtonStates();
            // The token button took focus on the click, so focus is handed back to the editor.
            this.templateText.requestFocus();
            // Places the caret right after the inserted token; in the example, 5 + 6 = 11, the end
            // of "Page <page>".
            this.templateText.setCaretPosition(cursorPos + e.getActionCommand().length());
        } catch (BadLocationException e2) {
            e2.printStackTrace();
        }
    }

    public boolean isEdited() {
        return this.edited;
    }

    /**
     * Returns the editor's full current text, or an empty string if the document cannot be read.
     */
    public String getTemplateText() {
        try {
            Document doc = this.templateText.getDocument();
            return doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            return "";
        }
    }

    /**
     * One list row per ".txtt" file. It holds the full path, a display name and the template
     * loaded when the list was built.
     */
    private class TemplateEntry {
        private String path;
        private String displayName = null;
        private ImageItem template;

        public TemplateEntry(String path) throws Exception {
            // The file name from listFiles is joined to the templates directory to form the full
            // path.
            this.path = TextTemplateEditor.this.app.getPreferences().getTemplatesDir() + (path);
            // Loaded eagerly, so getText reflects the file as it was at the last reload.
            this.template = new ImageItem(this.path);
            this.displayName = FileUtil.getDisplayName(path);
        }

        public boolean exists() {
            return new File(this.path).exists();
        }

        @Override
        public String toString() {
            // JList renders each row with toString, so this is the name shown in the list.
            return this.displayName;
        }

        public void delete() {
            // The boolean result of File.delete is not checked; the caller reloads the list either
            // way.
            new File(this.path).delete();
        }

        public String getText() {
            return this.template.getText();
        }
    }
}
