/*
 * Edits the figurines found in one folder: a combo box picks a figurine, a list shows its parts, a
 * color table sets the selected part's value, and a 3x3 grid of labels previews the figurine's
 * nine slot images. setCurrentPath has to run before any editing, because it creates the
 * FigurineLoader that fills the combo; until then figurineLoader is null and the combo is empty.
 * Selecting a figurine rebuilds the part list, and the list's change event loads that part's color
 * into the table. Picking a color writes it back into the figurine and redraws the grid. Save and
 * Cancel dispose the loader and report the outcome to listeners as a UserInput property change,
 * and the two left bottom buttons unpack or pack .fgn archives of the current folder.
 */
package py3d.dialogs2;

import app.geometry.Figurine;
import app.geometry.FigurineLoader;
import app.curve.Drill;
import app.license.FileUtil;
import app.license.Zipper;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.ComboBox;
import app.ui.widgets.IntegerField;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.app.StringResources;
import py3d.ui.SymbolInputDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class FigurineEditorPanel extends JPanel {
    private Frame parentFrame;
    /**
     * Created anew by reloadFigurines on each setCurrentPath and set to null after save or cancel;
     * confirmDiscardChanges treats null as nothing unsaved.
     */
    private FigurineLoader figurineLoader;
    private Application settings;
    private Drill drill;
    /**
     * Folder whose figurines are edited; it starts at the preferences' figurines folder, but
     * nothing is loaded from it until setCurrentPath runs.
     */
    private String currentPath;

    /**
     * Its UserInput events go to onUserInput; onPartSelectionChanged and onOverrideToggled each
     * set its enabled state, and whichever runs last wins.
     */
    private final ColorTablePanel colorGrid = new ColorTablePanel();
    private final FigurineList figurineList = new FigurineList();
    /**
     * True when currentPath equals, ignoring case, the preferences' figurines folder; onExport
     * picks part of its prompt text from it.
     */
    private boolean defaultFlag = true;

    private final JPanel contentPanel = new JPanel();
    private final BorderLayout contentLayout = new BorderLayout();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final AntialiasedButton saveButton = new AntialiasedButton();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final JPanel buttonPanel = new JPanel();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final JPanel sidePanel = new JPanel();
    private final JPanel gridPanel = new JPanel();
    private final BorderLayout centerLayout = new BorderLayout();
    private final TextLabel titleLabel = new TextLabel();
    private final ComboBox figurineCombo = new ComboBox();
    private final TextLabel previewLabel = new TextLabel();
    private final JPanel partPanel = new JPanel();
    private final GridLayout gridLayout = new GridLayout();
    /**
     * Nine preview labels, each showing the slot image with the same index as its name.
     */
    private final TextLabel imageLabel0 = new TextLabel();
    private final TextLabel imageLabel1 = new TextLabel();
    private final TextLabel imageLabel2 = new TextLabel();
    private final TextLabel imageLabel3 = new TextLabel();
    private final TextLabel imageLabel4 = new TextLabel();
    private final TextLabel imageLabel5 = new TextLabel();
    private final TextLabel imageLabel6 = new TextLabel();
    private final TextLabel imageLabel7 = new TextLabel();
    private final TextLabel imageLabel8 = new TextLabel();
    private final BorderLayout partLayout = new BorderLayout();
    private final CheckBox overrideCheckBox = new CheckBox();
    private final JScrollPane partsScrollPane = new JScrollPane();
    private final Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 0, 5);
    private final BorderLayout rootLayout = new BorderLayout();
    private final JPanel optionsPanel = new JPanel();
    private final StretchFlowLayout optionsLayout = new StretchFlowLayout();
    private final BorderLayout sideLayout = new BorderLayout();
    private final JPanel leftButtonPanel = new JPanel();
    private final AntialiasedButton exportButton = new AntialiasedButton();
    private final AntialiasedButton zipButton = new AntialiasedButton();
    private final JPanel nameRowPanel = new JPanel();
    private final JLabel nameLabel = new JLabel();
    private final IntegerField nameInput = new IntegerField();
    private final JLabel hintLabel = new JLabel();
    private final JPanel pathPanel = new JPanel();
    private final JLabel pathLabel = new JLabel();
    private final JTextField pathField = new JTextField();

    /**
     * Only builds and wires the widgets; loading figurines is left to setCurrentPath. Any
     * exception during setup is printed and the panel stays as far as it got.
     */
    public FigurineEditorPanel(Frame parentFrame, Drill drill, Application settings) {
        try {
            this.parentFrame = parentFrame;
            this.settings = settings;
            this.drill = drill;
            this.currentPath = settings.getPreferences().getFigurinesDir();
            jbInit();

            nameRowPanel.setVisible(true);
            pathPanel.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FigurineEditorPanel() {
        this(new Frame(), null, null);
    }

    /**
     * Sets fonts, texts and listeners, then assembles the panel: the slot grid scrolls in the
     * center, the east side panel holds options on top, the part list in the middle and the color
     * table below, and the bottom bar has export and pack on the left, save and cancel on the
     * right.
     */
    private void jbInit() throws Exception {
        contentPanel.setLayout(contentLayout);

        saveButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        saveButton.setPreferredSize(new Dimension(80, 23));
        saveButton.setText(StringResources.getText("perspective.FigurineEditorPanel.3"));
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FigurineEditorPanel.this.onSave(e);
            }
        });

        cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.setText(StringResources.getText("perspective.FigurineEditorPanel.5"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FigurineEditorPanel.this.onCancel(e);
            }
        });

        bottomPanel.setLayout(bottomLayout);
        centerPanel.setLayout(centerLayout);
        titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        titleLabel.setText(StringResources.getText("perspective.FigurineEditorPanel.7"));

        sidePanel.setLayout(sideLayout);
        nameRowPanel.setLayout(new BoxLayout(nameRowPanel, BoxLayout.X_AXIS));
        nameRowPanel.setOpaque(false);
        nameRowPanel.add(nameLabel);

        nameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        nameLabel.setText(StringResources.getText("perspective.FigurineEditorPanel.9"));
        nameRowPanel.add(nameInput);

        // Each key release copies the typed number into the selected figurine, so edits take
        // effect without a separate confirm step.
        nameInput.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                FigurineEditorPanel.this.onNameTyped(e);
            }
        });
        nameInput.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        nameRowPanel.add(hintLabel);
        hintLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        hintLabel.setText(StringResources.getText("perspective.FigurineEditorPanel.0"));
        pathPanel.setLayout(new BoxLayout(pathPanel, BoxLayout.Y_AXIS));
        pathPanel.setOpaque(false);
        pathPanel.add(pathLabel);
        pathLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        pathLabel.setText(StringResources.getText("perspective.FigurineEditorPanel.14"));
        pathPanel.add(pathField);
        // A mouse press opens the symbol dialog instead of relying only on typing; both paths end
        // in onPathTyped.
        pathField.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                FigurineEditorPanel.this.onPathClicked(e);
            }
        });
        pathField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                FigurineEditorPanel.this.onPathTyped(e);
            }
        });
        pathField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        previewLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        previewLabel.setText(StringResources.getText("perspective.FigurineEditorPanel.17"));

        // GridLayout fills row by row, so the order the labels are added further down decides each
        // slot's cell.
        gridPanel.setLayout(gridLayout);
        gridLayout.setColumns(3);
        gridLayout.setRows(3);

        sidePanel.setBorder(emptyBorder);
        sidePanel.setOpaque(false);
        sidePanel.setPreferredSize(new Dimension(164, 10));
        figurineCombo.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        figurineCombo.setMaximumRowCount(30);
        figurineCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                FigurineEditorPanel.this.onFigurineChanged(e);
            }
        });
        partPanel.setLayout(partLayout);
        partPanel.setOpaque(false);
        partPanel.setPreferredSize(new Dimension(152, 400));
        colorGrid.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                FigurineEditorPanel.this.onUserInput(evt);
            }
        });
        colorGrid.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        figurineList.setBorder(BorderFactory.createEtchedBorder());
        figurineList.setPreferredSize(new Dimension(150, 120));
        figurineList.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                FigurineEditorPanel.this.onPartSelectionChanged(evt);
            }
        });
        overrideCheckBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        overrideCheckBox.setOpaque(false);
        overrideCheckBox.setFocusPainted(false);
        overrideCheckBox.setText(StringResources.getText("perspective.FigurineEditorPanel.21"));
        overrideCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                FigurineEditorPanel.this.onOverrideToggled(e);
            }
        });
        colorGrid.setBorder(BorderFactory.createEtchedBorder());

        setLayout(rootLayout);
        optionsPanel.setLayout(optionsLayout);
        exportButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        exportButton.setPreferredSize(new Dimension(80, 23));
        exportButton.setText(StringResources.getText("perspective.FigurineEditorPanel.23"));
        exportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FigurineEditorPanel.this.onExport(e);
            }
        });
        zipButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        zipButton.setPreferredSize(new Dimension(80, 23));
        zipButton.setText(StringResources.getText("perspective.FigurineEditorPanel.25"));
        zipButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FigurineEditorPanel.this.onPack(e);
            }
        });
        gridPanel.setBackground(Color.white);
        gridPanel.setOpaque(false);
        setBackground(Color.pink);
        contentPanel.setOpaque(false);
        bottomPanel.setBackground(Color.orange);
        bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        centerPanel.setOpaque(false);
        buttonPanel.setOpaque(false);
        leftButtonPanel.setOpaque(false);
        optionsPanel.setOpaque(false);
        contentPanel.add(bottomPanel, BorderLayout.SOUTH);
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        bottomPanel.add(leftButtonPanel, BorderLayout.WEST);
        leftButtonPanel.add(exportButton);
        leftButtonPanel.add(zipButton);
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        bottomPanel.add(buttonPanel, BorderLayout.EAST);
        // Added as rows 7 0 1 / 6 8 2 / 5 4 3, which puts slot 8 in the center and slots 0 to 7
        // clockwise around it, starting at the top middle.
        gridPanel.add(imageLabel7);
        gridPanel.add(imageLabel0);
        gridPanel.add(imageLabel1);
        gridPanel.add(imageLabel6);
        gridPanel.add(imageLabel8);
        gridPanel.add(imageLabel2);
        gridPanel.add(imageLabel5);
        gridPanel.add(imageLabel4);
        gridPanel.add(imageLabel3);
        optionsPanel.add(titleLabel);
        optionsPanel.add(figurineCombo);
        optionsPanel.add(overrideCheckBox);
        optionsPanel.add(nameRowPanel);
        optionsPanel.add(pathPanel);
        optionsPanel.add(previewLabel);
        partsScrollPane.getViewport().add(gridPanel);
        partPanel.add(colorGrid, BorderLayout.CENTER);
        centerPanel.add(sidePanel, BorderLayout.EAST);
        centerPanel.add(partsScrollPane, BorderLayout.CENTER);
        add(contentPanel, BorderLayout.CENTER);
        sidePanel.add(figurineList, BorderLayout.CENTER);
        sidePanel.add(optionsPanel, BorderLayout.NORTH);
        sidePanel.add(partPanel, BorderLayout.SOUTH);
    }

    /**
     * Read-only figurines cannot toggle override, and the box mirrors the figurine's stored
     * override flag. Does nothing while no figurine is selected.
     */
    private void refreshEnabledState() {
        Figurine f = getSelectedFigurine();

        if (f == null) {
            return;
        }

        overrideCheckBox.setEnabled(!f.isReadOnly());
        overrideCheckBox.setSelected(f.isOverridden());
    }

    /**
     * Copies the selected figurine's number and path into the two edit fields; does nothing
     * without a selection.
     */
    private void refreshNameFields() {
        Figurine f = getSelectedFigurine();

        if (f == null) {
            return;
        }

        nameInput.setInt(f.getNumber());
        pathField.setText(f.getPath());
    }

    /**
     * Builds a fresh loader for currentPath, loads it and refills the combo with its figurines in
     * the order the loader returns them.
     */
    private void reloadFigurines() {
        figurineLoader = new FigurineLoader(parentFrame, currentPath, Color.white, null,
            null);
        figurineLoader.load();

        Figurine[] buff = figurineLoader.getFigurines();

        figurineCombo.removeAllItems();

        for (int iCount = 0; iCount < buff.length; iCount++) {
            figurineCombo.addItem(buff[iCount]);
        }

        refreshEnabledState();
    }

    private void refreshPartList() {
        figurineList.setFigurine(getSelectedFigurine());
    }

    /**
     * A slot without an image clears the label's icon, so a picture from the previously shown
     * figurine is not left behind.
     */
    private void setSlotImage(TextLabel target, int i) {
        Figurine f = getSelectedFigurine();

        if (f == null) {
            return;
        }

        Image buff = f.getSlotImage(i);

        if (buff == null) {
            target.setIcon(null);
        } else {
            target.setIcon(new ImageIcon(buff));
        }
    }

    /**
     * Shows the wait cursor while all nine slot images are fetched, then puts back the cursor that
     * was there before.
     */
    private void refreshAllSlots() {
        Figurine f = getSelectedFigurine();

        if (f == null) {
            return;
        }

        Cursor oldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        f.setRefreshing(false);

        setSlotImage(imageLabel7, 7);
        setSlotImage(imageLabel0, 0);
        setSlotImage(imageLabel1, 1);
        setSlotImage(imageLabel6, 6);
        setSlotImage(imageLabel8, 8);
        setSlotImage(imageLabel2, 2);
        setSlotImage(imageLabel5, 5);
        setSlotImage(imageLabel4, 4);
        setSlotImage(imageLabel3, 3);

        setCursor(oldCursor);
    }

    /**
     * Resets every part in the selected part's group by applying a null value. Example: with
     * "hair.none" selected, getSelectedParts returns every item starting with "hair.", such as
     * "hair.all" and "hair.front", and each gets applyPart(name, null). Needs a selected figurine
     * and a selected part name that contains a dot.
     */
    private void applySelectedParts() {
        Figurine f = getSelectedFigurine();
        String[] parts = figurineList.getSelectedParts();

        for (int i = 0; i < parts.length; i++) {
            f.applyPart(parts[i], null);
        }
    }

    /**
     * Returns null while the combo is empty or has no selection, which callers use to skip work.
     */
    private Figurine getSelectedFigurine() {
        return figurineCombo.getSelectedIndex() == -1
        ? null : (Figurine)figurineCombo.getSelectedItem();
    }

    private String getSelectedPartName() {
        return figurineList.getSelectedPath();
    }

    /**
     * Opens a load dialog in the user documents folder as resolved by FileUtil and returns
     * directory plus file name, or null when the dialog is cancelled or the chosen name lacks
     * .fgn.
     */
    private String chooseFgnFileToOpen() {
        FileDialog fd = new FileDialog(parentFrame,
                StringResources.getText("perspective.FigurineEditorPanel.26"),
                FileDialog.LOAD);
        FgnFileFilter filter = new FgnFileFilter();
        fd.setFilenameFilter(filter);
        fd.setDirectory(FileUtil.resolveDirectory(
                settings.getPreferences().getUserDocumentsPath(), true));
        fd.setVisible(true);

        String buff = fd.getFile();

        if (buff == null) {
            return null;
        }

        // The name is checked again after the dialog closes, because a FileDialog does not apply
        // its filename filter on every platform; a rejected name shows the filter's message.
        if (!filter.accept(null, buff)) {
            JOptionPane.showMessageDialog(parentFrame, filter.getRejectMessage());

            return null;
        }

        return fd.getDirectory() + buff;
    }

    /**
     * Same dialog flow as chooseFgnFileToOpen but for saving; the name is not checked here, since
     * onPack adds the extension itself.
     */
    private String chooseSaveFile() {
        FileDialog fd = new FileDialog(parentFrame,
                StringResources.getText("perspective.FigurineEditorPanel.27"),
                FileDialog.SAVE);
        fd.setFilenameFilter(new FgnFileFilter());
        fd.setDirectory(settings.getPreferences().getUserDocumentsPath());
        fd.setVisible(true);

        String buff = fd.getFile();

        if (buff == null) {
            return null;
        }

        return fd.getDirectory() + buff;
    }

    /**
     * Routes a window close through the cancel button, so unsaved changes still get the
     * keep-or-discard prompt.
     */
    protected void onWindowClosing(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            cancelButton.doClick();
        }
    }

    /**
     * With override on, the part list and color table are disabled; the flag is stored on the
     * selected figurine and the preview is redrawn. Assumes a figurine is selected.
     */
    private void onOverrideToggled(ItemEvent e) {
        figurineList.setEnabled(!overrideCheckBox.isSelected());
        colorGrid.setEnabled(!overrideCheckBox.isSelected());
        getSelectedFigurine().setOverridden(overrideCheckBox.isSelected());
        refreshAllSlots();
    }

    /**
     * A combo switch sends a DESELECTED and a SELECTED event; only SELECTED passes, so each switch
     * refreshes once. The part list is rebuilt first, since its rebuild event also loads the part
     * color.
     */
    private void onFigurineChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }

        refreshPartList();
        refreshEnabledState();
        refreshNameFields();
        refreshAllSlots();
    }

    /**
     * Runs for every property change of the list, not only its UserInput events;
     * JComponent.setEnabled, for example, fires an enabled change, so onOverrideToggled lands here
     * too. Choosing a .none item disables the color table and resets the whole group at once; any
     * other item enables it and loads that part's current value into the table.
     */
    private void onPartSelectionChanged(PropertyChangeEvent e) {
        colorGrid.setEnabled(!figurineList.isNoneSelected());

        if (figurineList.isNoneSelected()) {
            applySelectedParts();
            refreshAllSlots();
        }

        Figurine f = getSelectedFigurine();
        String path = getSelectedPartName();

        if ((path != null) && (f != null)) {
            colorGrid.setSelectedColor(f.getPartValue(path));
        }
    }

    /**
     * Only UserInput events from the color table count. With a .all item selected, the group is
     * reset first and the color then set on the .all item, so its siblings end up null and only
     * .all holds the color; otherwise only the selected part changes.
     */
    private void onUserInput(PropertyChangeEvent e) {
        if (!e.getPropertyName().equalsIgnoreCase("UserInput")) {
            return;
        }

        Figurine f = getSelectedFigurine();
        String path = getSelectedPartName();

        if (path == null) {
            return;
        }

        if (figurineList.isAllSelected()) {
            applySelectedParts();
        }

        f.applyPart(path, colorGrid.getSelectedColor());
        refreshAllSlots();
    }

    /**
     * If the user answers yes in confirmDiscardChanges, the save button fires first, and it
     * disposes the loader and nulls it. The dispose call below is then skipped.
     */
    private void onCancel(ActionEvent e) {
        if (!confirmDiscardChanges()) {
            return;
        }

        if (figurineLoader != null) {
            figurineLoader.dispose();
        }
        // With the loader gone, a later confirmDiscardChanges returns true at once.
        figurineLoader = null;
        // Listeners tell the two outcomes apart by the new value: btnCancel here, btnSave in
        // onSave.
        firePropertyChange("UserInput", "", "btnCancel");
    }

    /**
     * Writes the loader's changes and then releases it; it must only run while a loader exists,
     * that is after setCurrentPath and before another save or cancel.
     */
    private void onSave(ActionEvent e) {
        figurineLoader.save();
        figurineLoader.dispose();
        figurineLoader = null;
        firePropertyChange("UserInput", "", "btnSave");
    }

    /**
     * Unpacks a chosen .fgn archive into the current folder after a yes/no prompt, whose middle
     * text depends on whether that folder is the default one, then reloads through setCurrentPath
     * so a new loader reads the unpacked files.
     */
    private void onExport(ActionEvent e) {
        String buff;

        if (isDefaultFlag()) {
            buff = StringResources.getText("perspective.FigurineEditorPanel.35");
        } else {
            buff = StringResources.getText("perspective.FigurineEditorPanel.36");
        }

        if (JOptionPane.showConfirmDialog(parentFrame,
                    StringResources.getText(
                        "perspective.FigurineEditorPanel.37") + buff +
                    StringResources.getText("perspective.FigurineEditorPanel.38"),
                    StringResources.getText("perspective.FigurineEditorPanel.39"),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }

        String file = chooseFgnFileToOpen();

        if (file == null) {
            return;
        }

        // Any failure while unpacking or reloading is only printed; the panel keeps whatever state
        // it had reached.
        try {
            String path = getCurrentPath();
            new Zipper().unzip(file, path);
            setCurrentPath(path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Packs every file that FigurineLoader.findFiles finds under currentPath into one archive at
     * the chosen name with the fgn extension. Pending edits go through confirmDiscardChanges
     * first, so a Yes answer saves them before the files are collected.
     */
    private void onPack(ActionEvent e) {
        if (!confirmDiscardChanges()) {
            return;
        }

        String buff = chooseSaveFile();

        if (buff == null) {
            return;
        }

        try {
            String target = FileUtil.appendExtension(buff, "fgn");
            String tmp = FileUtil.getTempDirectory();
            new File(tmp).mkdirs();
            // The temp name is the temp folder plus the current millisecond count in hex (for
            // example 255 ms gives "ff"); the copy below reads that name with zip appended, where
            // the archive built by zipFiles is taken from.
            tmp += Long.toHexString(System.currentTimeMillis());

            Vector files = FigurineLoader.findFiles(currentPath, true);
            String[] array = new String[files.size()];
            files.copyInto(array);
            new Zipper().zipFiles(array, tmp);
            FileUtil.copyFile(FileUtil.appendExtension(tmp, "zip"), target);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on every key release, so the figurine's number follows the field as the user types.
     */
    private void onNameTyped(KeyEvent e) {
        getSelectedFigurine().setNumber(nameInput.getInt());
    }

    /**
     * Edits the path in the symbol dialog; only a confirmed result is copied to the field and,
     * through onPathTyped, to the figurine. onPathTyped ignores its event, so null is passed.
     */
    private void onPathClicked(MouseEvent e) {
        SymbolInputDialog dlg = new SymbolInputDialog(settings, drill);

        dlg.setInput(pathField.getText());
        dlg.setVisible(true);

        if (dlg.isConfirmed()) {
            String buff = dlg.getInput();
            pathField.setText(buff);
            onPathTyped(null);
        }
    }

    private void onPathTyped(KeyEvent e) {
        getSelectedFigurine().setPath(pathField.getText());
    }

    /**
     * Switches the editor to another folder: updates defaultFlag, rebuilds the loader and combo,
     * loads that folder's colors into the table, then rebuilds parts and slots for the selected
     * figurine. path must not be null.
     */
    public void setCurrentPath(String path) {
        currentPath = path;
        defaultFlag = path.equalsIgnoreCase(settings.getPreferences().getFigurinesDir());

        reloadFigurines();
        colorGrid.loadColors(path);
        refreshPartList();
        refreshAllSlots();
    }

    /**
     * Returns true when the caller may go on: no loader, no changes, Yes (saves through the save
     * button) or No (keeps going without saving). Only Cancel returns false; closing the prompt
     * returns CLOSED_OPTION, which counts like No.
     */
    public boolean confirmDiscardChanges() {
        if (figurineLoader == null) {
            return true;
        }

        if (!figurineLoader.hasChanges()) {
            return true;
        }

        int i = JOptionPane.showConfirmDialog(this,
                StringResources.getText("perspective.FigurineEditorPanel.42"),
                StringResources.getText("perspective.FigurineEditorPanel.43"),
                JOptionPane.YES_NO_CANCEL_OPTION);

        if (i == JOptionPane.CANCEL_OPTION) {
            return false;
        }

        if (i == JOptionPane.YES_OPTION) {
            // doClick runs onSave right away, so the loader is saved, disposed and null before
            // this method returns.
            saveButton.doClick();
        }

        return true;
    }

    public boolean isDefaultFlag() {
        return defaultFlag;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    void applyTheme(FrameStyle theme) {
        bottomPanel.setBackground(theme.getDarkColor());
    }

    /**
     * Accepts names ending in .fgn in any letter case and rejects null; the folder argument is
     * never read, so chooseFgnFileToOpen passes null.
     */
    private final class FgnFileFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            if (name == null) {
                return false;
            }

            return name.toLowerCase().endsWith(".fgn");
        }

        public String getRejectMessage() {
            return StringResources.getText("perspective.FigurineEditorPanel.1");
        }
    }
}
