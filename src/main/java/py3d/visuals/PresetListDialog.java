/*
 * Modal editor for a list of saved presets, where the user adds, renames and deletes entries and
 * then saves or cancels. Each successful edit changes the PresetList, rebuilds the JList model
 * from presets.toListModel() and enables Save. Adding opens NewPresetDialog over the separate
 * template Vector, copies the chosen template and overwrites its visual fields from the
 * PasteOptions given at construction. updateButtons ties Delete and Rename to having a selection
 * and Add to lookups on the application's asset library and menus. showAndCheckSaved blocks until
 * Save or Cancel and reports which one was used.
 */
package py3d.visuals;

import py3d.app.Application;
import py3d.app.StringResources;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import layout.StretchFlowLayout;
import app.curve.Performer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import py3d.toolpanels.PasteVisualsPanel;

public class PresetListDialog extends JDialog {

    private Frame ownerFrame;    
    private Application editor;
        /**
         * Templates handed to NewPresetDialog, kept apart from the list being edited.
         */
        private Vector presetList;
        /**
         * The list being edited; Save writes it with saveAll, and Cancel calls reload instead.
         */
        private PresetList presets;
	    
    private boolean saved = false;
    /**
     * Values copied onto every preset created by onAdd.
     */
    private PasteVisualsPanel.PasteOptions visualSettings;
    
    /**
     * Builds the widgets only; editor and presets stay null, and updateButtons and the edit
     * handlers read them, so editing needs the four-argument constructor.
     */
    public PresetListDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            jbInit();
            WindowUtil.centerOnFrame(frame, this);
            WindowUtil.installDefaultButtons(this.getRootPane(), saveButton, cancelButton);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public PresetListDialog() {
        // Uses a new, never-shown Frame as the owner.
        this(new Frame(), "", false);
    }
    
    /**
     * Chains to the three-argument constructor for widgets, centring and default buttons, then
     * stores the collaborators; updateButtons comes last because it reads editor.
     */
    public PresetListDialog(Application theEditor, PresetList thePresets, Vector thePresetList, PasteVisualsPanel.PasteOptions visualSettings) {
        this(theEditor.getDialogs().getFrame(),
        StringResources.getText("visualsEditor.PresetListEditor.0"), 
        true);

   	    ownerFrame = theEditor.getDialogs().getFrame();
	    editor = theEditor;
            presetList = thePresetList;
            presets = thePresets;
            this.visualSettings = visualSettings;
            

        // Replaces the pink and orange placeholder colours set in jbInit.
        topPanel.setBackground(theEditor.getDialogs().getBaseColor());
        bottomPanel.setBackground(theEditor.getDialogs().getDarkColor());

        // Save stays off until an edit succeeds.
        saveButton.setEnabled(false);

        // The list shows a model built from presets, not listModel, and every later edit rebuilds
        // it the same way.
        presetJList.setModel(thePresets.toListModel());
        updateButtons();        
        
    }
    
// VCE:BEGIN:initComponents
    private final DefaultListModel listModel = new DefaultListModel();
    private final JList presetJList = new JList(listModel);
    private final JPanel topPanel = new JPanel();
    private final BorderLayout topLayout = new BorderLayout();
    private final BorderLayout contentLayout = new BorderLayout();
    private final JPanel headerPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel eastPanel = new JPanel();
    private final JPanel westPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final JScrollPane listScroll = new JScrollPane();
    private final BorderLayout centerLayout = new BorderLayout();
    private final AntialiasedButton deleteButton = new AntialiasedButton();
    private final AntialiasedButton addButton = new AntialiasedButton();
    private final StretchFlowLayout eastLayout = new StretchFlowLayout();
    private final JPanel buttonPanel = new JPanel();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final AntialiasedButton saveButton = new AntialiasedButton();
    private final BorderLayout southLayout = new BorderLayout();
    private final AntialiasedButton renameButton = new AntialiasedButton();
    /**
     * Ten-pixel gap below the list.
     */
    private final Border emptyBorder = BorderFactory.createEmptyBorder(0,0,10,0);
// VCE:END:initComponents

    private void jbInit() throws Exception {
// VCE:BEGIN:initComponents2
        this.setSize(new Dimension(400, 400));
        topPanel.setLayout(topLayout);
        this.getContentPane().setLayout(contentLayout);
        centerPanel.setLayout(centerLayout);
        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onDelete(e);
            }
        });
        addButton.setText("Add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onAdd(e);
            }
        });
        eastPanel.setLayout(eastLayout);
        cancelButton.setMaximumSize(new Dimension(100, 23));
        cancelButton.setMinimumSize(new Dimension(100, 23));
        cancelButton.setPreferredSize(new Dimension(100, 23));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel(e);
            }
        });
        saveButton.setEnabled(false);
        saveButton.setMaximumSize(new Dimension(100, 23));
        saveButton.setMinimumSize(new Dimension(100, 23));
        saveButton.setPreferredSize(new Dimension(100, 23));
        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSave(e);
            }
        });
        bottomPanel.setLayout(southLayout);
        presetJList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                onSelectionChanged(e);
            }
        });
        presetJList.setFont(new Font("Monospaced", Font.PLAIN, 11));
        // Single selection keeps getSelectedIndex and getSelectedValue pointing at the one preset
        // being acted on.
        presetJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        presetJList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onListClicked(e);
            }
        });
        renameButton.setText("Rename");
        renameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onRename(e);
            }
        });
        bottomPanel.setBackground(java.awt.Color.orange);
        bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        buttonPanel.setOpaque(false);
        topPanel.setBackground(java.awt.Color.pink);
        eastPanel.setOpaque(false);
        headerPanel.setOpaque(false);
        westPanel.setOpaque(false);
        centerPanel.setBorder(emptyBorder);
        centerPanel.setOpaque(false);
        this.getContentPane().add(topPanel, BorderLayout.CENTER);
        topPanel.add(headerPanel, BorderLayout.NORTH);
        topPanel.add(bottomPanel, BorderLayout.SOUTH);
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        topPanel.add(eastPanel, BorderLayout.EAST);
        eastPanel.add(addButton);
        eastPanel.add(renameButton);
        eastPanel.add(deleteButton);
        topPanel.add(westPanel, BorderLayout.WEST);
        topPanel.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(listScroll, BorderLayout.CENTER);
        listScroll.getViewport().add(presetJList);
        bottomPanel.add(buttonPanel, BorderLayout.EAST);
// VCE:END:initComponents2
    }
    
    /**
     * Name of the selected preset, or null with no selection; used in the delete prompt and for
     * removeByName.
     */
    private String getSelectedName() {
        Preset p = (Preset) presetJList.getSelectedValue();
        
        return p == null ? null : p.name;
    }
    
    /**
     * Delete and Rename need a selection, and index -1 means none. Add is enabled when any of the
     * three lookup results is non-null.
     */
    private void updateButtons() {
        int index = presetJList.getSelectedIndex();

        deleteButton.setEnabled(index != -1);
        renameButton.setEnabled(index != -1);
        
        Performer single = editor.getAssetLibrary().getMatch();
        Performer formOnly = editor.getAssetLibrary().getMatch();
        Vector formIndexPerformers = editor.getMenus().collectValues(formOnly);
        
        addButton.setEnabled(formOnly != null | single != null | formIndexPerformers != null);
    }

    /**
     * Mouse clicks and selection changes both refresh the buttons.
     */
    private void onListClicked(MouseEvent e) {
        updateButtons();        
    }    
    
    private void onSelectionChanged(ListSelectionEvent e) {
        updateButtons();
    }    
    
    private void onAdd(ActionEvent e) {
        // Templates come from presetList, while the new preset goes into presets.
        NewPresetDialog dialog = new NewPresetDialog(editor, presetList);
        if (!dialog.showAndCheckConfirmed()) {
            return;
        }
                        
            // getChosenPreset() returns null when there is no template to copy, and nothing is
            // added then.
            if (dialog.getChosenPreset() == null) {
                return;
            }
            // Copies the chosen template and then names it from the sanitized description, so
            // "A/B" becomes "A.B".
            Preset p = new Preset(dialog.getChosenPreset());
            p.name = dialog.getTitle();

            // Use this data
            p.uniform = visualSettings.uniform;
            p.hat = visualSettings.hat;
            p.equipment = visualSettings.equipmentChanges;
            p.equipmentMoves = visualSettings.equipmentMoves;
            p.bodyMoves = visualSettings.bodyMoves;
            p.facing = visualSettings.facing;
            p.holding = visualSettings.holding;
            p.marching = visualSettings.marching;
            p.sequence = visualSettings.sequence;

            // After adding, the model is rebuilt and the new preset is selected and scrolled into
            // view; that selection change also runs updateButtons through the list listener.
            presets.addPreset(p);
            saveButton.setEnabled(true);
               presetJList.setModel(presets.toListModel());
    	    presetJList.setSelectedValue(p, true);
        }        
    
    private void onDelete(ActionEvent e) {
        // showConfirmDialog returns 0 (YES_OPTION) only for Yes; No, or closing the prompt (-1),
        // returns early.
        if (JOptionPane.showConfirmDialog(
                this.ownerFrame, 
                StringResources.getText("visualsEditor.PresetListEditor.1")+" ["+getSelectedName()+"]?", 
                StringResources.getText("visualsEditor.PresetListEditor.2"), 
                JOptionPane.YES_NO_OPTION)
            != 0) {
            return;
        }
        // When removeByName reports no removal, Save and the list stay as they were.
        if (!presets.removeByName(getSelectedName())){
            return;
        }
        saveButton.setEnabled(true);
        presetJList.setModel(presets.toListModel());
    }    
    
    
    private void onRename(ActionEvent e) {
        // Rename is disabled without a selection, so p is the selected preset; the prompt starts
        // from its current name.
        Preset p = (Preset)presetJList.getSelectedValue();        
        String name = JOptionPane.showInputDialog(
            ownerFrame, 
            StringResources.getText("visualsEditor.PresetListEditor.3"),
            p.name);
        
        // Input that WindowUtil.isBlank flags leaves the preset unchanged.
        if (WindowUtil.isBlank(name)) {
            return;
        }
        
        // Renames the Preset object in place; rebuilding the model redraws the list from the
        // changed object.
        p.name = name;                
        presetJList.setModel(presets.toListModel());
        saveButton.setEnabled(true);
    }    
    
    
    /**
     * Cancel calls presets.reload() rather than saveAll, and saved stays false for
     * showAndCheckSaved.
     */
    private void onCancel(ActionEvent e) {
        saved = false;
        presets.reload();
        this.setVisible(false);
    }
    
    /**
     * saved is set before hiding because showAndCheckSaved reads it as soon as setVisible(true)
     * returns.
     */
    private void onSave(ActionEvent e) {
        saved = true;
        presets.saveAll();
        this.setVisible(false);
    }
    
    /**
     * Still readable after the dialog is hidden; returns null when nothing is selected.
     */
    public Preset getSelectedPreset() {
        return (Preset) presetJList.getSelectedValue();
    }
    
    /**
     * Resets saved, writes the list once before showing, and refreshes the buttons for the current
     * selection. It then blocks while the modal dialog is open and returns true only if onSave
     * ran.
     */
    public boolean showAndCheckSaved() {
        saved = false;
        presets.saveAll();
        updateButtons();
        this.setVisible(true);
        
        return saved;
    }

}
