/*
 * Lets the user pick how audio is kept in step with the track, or import a .snc file into the
 * track's sync data. The three-argument constructor reads the stored sync style from the settings
 * object and selects the matching controls. Because that dialog is modal, its setVisible(true)
 * call blocks until one of the handlers hides it. Confirm turns the controls into a mode from 0 to
 * 3 and writes it back. Cancel and import leave choice at 0 and the stored style untouched, so
 * callers read getChoice once the constructor returns.
 */
package py3d.anchor;

import app.curve.Drill;
import app.curve.Property2;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;
import app.help.HelperManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog for choosing the audio synchronization style, with an option
 * to import a .snc synchronization file.
 */
public class AudioFileSyncOptions extends JDialog {
    /**
     * Mode 0. The other modes are the plain numbers 1, 2 and 3, which confirm and the constructor
     * map to the radio and checkbox states.
     */
    public static final int SYNC_NONE = 0;  // No synchronization

    /**
     * Stays 0 unless confirm picks a mode.
     */
    private int choice = 0;  // User's selected sync option
    private Frame owner;     // Parent frame
    private HelperManager helpHandler;
    /**
     * Taken from app.getNetworkHandler(); the constructor reads the audio sync style from it and
     * confirm writes it back.
     */
    private Preferences syncSettings;
    private Application app;
    /**
     * Its sync property is read and replaced by importFile.
     */
    private Drill trackData;  // Drill containing the track

    private final JPanel contentPanel = new JPanel();
    private final AntialiasedRadioButton recordTimeRadio = new AntialiasedRadioButton();
    private final AntialiasedRadioButton advanceFrameRadio = new AntialiasedRadioButton();
    private final JPanel optionsPanel = new JPanel();
    private final StretchFlowLayout optionsLayout = new StretchFlowLayout();
    private final BorderLayout mainLayout = new BorderLayout();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel rightButtonPanel = new JPanel();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final AntialiasedButton confirmButton = new AntialiasedButton();
    private final TextLabel infoLabel = new TextLabel();
    private final JPanel northPanel = new JPanel();
    private final JPanel infoPanel = new JPanel();
    private final BorderLayout northLayout = new BorderLayout();
    private final ButtonGroup radioGroup = new ButtonGroup();
    private final AntialiasedButton helpButton = new AntialiasedButton();
    private final BorderLayout westLayout = new BorderLayout();
    private final JPanel westPanel = new JPanel();
    private final JPanel sizePanel = new JPanel();
    private final StretchFlowLayout sizeLayout = new StretchFlowLayout();
    private final TextLabel noteLabel = new TextLabel();
    private final TextLabel noteLabel2 = new TextLabel();
    private final JButton importButton = new JButton();
    private final JCheckBox includeSubsetsCheckBox = new JCheckBox();

    /**
     * Default constructor with a new frame.
     */
    public AudioFileSyncOptions() {
        // Builds a non-modal dialog with a new Frame as owner; app, trackData, syncSettings and
        // helpHandler stay null on this path.
        this(new Frame(), "AudioFileSyncOptions", false);
    }

    /**
     * Main constructor.
     * @param frame   Parent frame
     * @param title   Dialog title
     * @param modal   Whether dialog is modal
     */
    public AudioFileSyncOptions(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        // Any exception while building the UI is printed and swallowed, so the dialog object is
        // still created.
        try {
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            buildUi();
            // The fixed size is set after the components exist, and only then is the dialog
            // centred over the frame, so centring uses the final size.
            this.setSize(new Dimension(443, 233));
            WindowUtil.centerOver(frame, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and displays the sync options dialog.
     * @param frame   Parent frame
     * @param app     Application
     * @param drill   Drill containing track data for sync
     */
    public AudioFileSyncOptions(Frame frame, Application app, Drill drill) {
        // Passes modal = true, so the setVisible(true) call at the end blocks until a button
        // handler hides the dialog.
        this(frame, StringResources.getText("track.AudioFileSyncOptions.1"), true);
        // Replaces the info text that buildUi set from key 6.
        infoLabel.setText(StringResources.getText("track.AudioFileSyncOptions.2"));
        this.trackData = drill;
        this.app = app;
        this.owner = frame;
        this.helpHandler = app.getNavigator();
        this.syncSettings = app.getNetworkHandler();
        // Mode 1 selects record-time. Mode 2 selects advance-frame with the checkbox off, and mode
        // 3 selects it with the checkbox on. Any other value leaves both radios unselected, so
        // confirm yields 0 unless the user picks one.
        int currentMode = syncSettings.getAudioSyncStyle();
        if (currentMode == 1) {
            this.recordTimeRadio.setSelected(true);
        } else if (currentMode == 2) {
            this.advanceFrameRadio.setSelected(true);
            this.includeSubsetsCheckBox.setSelected(false);
        } else if (currentMode == 3) {
            this.advanceFrameRadio.setSelected(true);
            this.includeSubsetsCheckBox.setSelected(true);
        }
        // Returns only after cancel, confirm or a successful import hides the dialog; by then
        // choice holds the result.
        setVisible(true);
    }

    /**
     * Constructs the dialog's UI components.
     */
    private void buildUi() throws Exception {
        // The info label sits in a lowered light-gray panel at the top. The radios, checkbox and
        // note labels flow in the centre, and the help button sits bottom-left with
        // cancel/import/confirm bottom-right.
        contentPanel.setLayout(mainLayout);
        recordTimeRadio.setFont(new Font("Dialog", Font.PLAIN, 11));
        recordTimeRadio.setFocusPainted(false);
        recordTimeRadio.setText(StringResources.getText("track.AudioFileSyncOptions.3"));
        advanceFrameRadio.setFont(new Font("Dialog", Font.PLAIN, 11));
        advanceFrameRadio.setFocusPainted(false);
        advanceFrameRadio.setText(StringResources.getText("track.AudioFileSyncOptions.4"));
        optionsPanel.setLayout(optionsLayout);
        optionsLayout.setVgap(0);
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        cancelButton.setText(StringResources.getText("track.PageTabOptions.11"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel(e);
            }
        });
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importFile(e);
            }
        });
        importButton.setFont(new Font("", Font.PLAIN, 10));
        importButton.setFocusPainted(false);
        importButton.setText("Import");
        confirmButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        confirmButton.setText(StringResources.getText("track.AudioFileSyncOptions.5"));
        confirmButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                confirm(e);
            }
        });
        // bottomPanel uses a BorderLayout so the button group can go EAST and the help button
        // WEST.
        bottomPanel.setLayout(westLayout);
        infoLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        infoLabel.setText(StringResources.getText("track.AudioFileSyncOptions.6"));
        northPanel.setLayout(northLayout);
        infoPanel.setBackground(Color.lightGray);
        infoPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        optionsLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        helpButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        helpButton.setText(StringResources.getText("track.PageTabOptions.15"));
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHelp(e);
            }
        });
        // The preferred size of 10x40 fixes the height of the row that holds the two italic note
        // labels inside the options flow.
        sizePanel.setPreferredSize(new Dimension(10, 40));
        sizePanel.setLayout(sizeLayout);
        sizeLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        sizeLayout.setHgap(0);
        sizeLayout.setVgap(0);
        this.getContentPane().add(contentPanel);
        optionsPanel.add(recordTimeRadio);
        optionsPanel.add(advanceFrameRadio);
        optionsPanel.add(includeSubsetsCheckBox);
        optionsPanel.add(sizePanel);
        noteLabel.setFont(new Font("Dialog", Font.ITALIC, 11));
        sizePanel.add(noteLabel);
        noteLabel.setText(StringResources.getText("track.AudioFileSyncOptions.7"));
        noteLabel2.setFont(new Font("Dialog", Font.ITALIC, 11));
        sizePanel.add(noteLabel2);
        noteLabel2.setText(StringResources.getText("track.AudioFileSyncOptions.8"));
        contentPanel.add(northPanel, BorderLayout.NORTH);
        infoPanel.add(infoLabel);
        contentPanel.add(bottomPanel, BorderLayout.SOUTH);
        rightButtonPanel.add(cancelButton);
        rightButtonPanel.add(importButton);
        rightButtonPanel.add(confirmButton);
        contentPanel.add(optionsPanel, BorderLayout.CENTER);
        northPanel.add(infoPanel, BorderLayout.CENTER);
        // Only the two radios are grouped, so the checkbox stays independent and can be ticked
        // while record-time is selected; confirm then ignores it.
        radioGroup.add(recordTimeRadio);
        radioGroup.add(advanceFrameRadio);
        // The 20-pixel left margin indents the checkbox under the advance-frame option.
        includeSubsetsCheckBox.setMargin(new Insets(2, 20, 2, 2));
        includeSubsetsCheckBox.setFocusPainted(false);
        includeSubsetsCheckBox.setFont(new Font("", Font.PLAIN, 11));
        includeSubsetsCheckBox.setText(StringResources.getText("track.AudioFileSyncOptions.10"));
        bottomPanel.add(rightButtonPanel, BorderLayout.EAST);
        bottomPanel.add(westPanel, BorderLayout.WEST);
        westPanel.add(helpButton);
    }

    /**
     * Accepts names ending in ".snc" in any letter case; the directory argument is never used,
     * which lets chooseSncFile pass null.
     */
    private class SncFileFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            boolean valid = false;
            if (name.toLowerCase().endsWith(".snc")) {
                valid = true;
            }
            return valid;
        }

        public String getRejectMessage() {
            return StringResources.getText("track.AudioFileSyncOptions.9");
        }
    }

    /**
     * Opens a load dialog in the drills directory. It returns null if the user cancels, the name
     * lacks the .snc suffix (after showing a message), or the combined path does not exist;
     * otherwise it returns the full path.
     */
    private String chooseSncFile() {
        FileDialog dialog = new FileDialog(this.owner, StringResources.getText("track.AudioFileSyncOptions.11"), FileDialog.LOAD);
        SncFileFilter filter = new SncFileFilter();
        dialog.setDirectory(this.app.getPreferences().getDrillsDir());
        dialog.setFilenameFilter(filter);
        dialog.setVisible(true);
        String filename = dialog.getFile();
        if (filename == null) {
            return null;
        }
        // The name is checked again because AWT FileDialog does not apply a FilenameFilter on
        // every platform.
        if (!(filter.accept(null, filename))) {
            JOptionPane.showMessageDialog(this.owner, filter.getRejectMessage());
            return null;
        }
        // The chosen directory and file name are joined to form the path that is checked and
        // returned.
        filename = dialog.getDirectory() + filename;
        if (!(FileUtil.exists(filename))) {
            return null;
        }
        return filename;
    }

    /**
     * Imports a synchronization file into the track's sync data.
     * @param e  Action event
     */
    private void importFile(ActionEvent e) {
        // A null path means the user cancelled or the file was rejected, so nothing changes.
        String filepath = chooseSncFile();
        if (filepath == null) {
            return;
        }
        try {
            // The name is read before readValues, which replaces it from the file, so the track
            // keeps its own name.
            String originalName = trackData.getSync().getAudioName();
            DataInputStream input = new DataInputStream(new FileInputStream(filepath));
            Property2 syncProperty = trackData.getSync();
            // The existing sync values are cleared before the file's values are read into the same
            // property. If reading throws, the clear has already happened.
            syncProperty.clearValues();
            syncProperty.readValues(input);
            // The success message is modal, so the name restore and change notification below run
            // only after the user dismisses it.
            JOptionPane.showMessageDialog(this.owner, StringResources.getText("track.AudioFileSyncOptions.12"));
            syncProperty.setAudioName(originalName, false);
            // Fired after the name is restored, so listeners see the imported values with the
            // track's original audio name.
            trackData.fireSyncChanged(syncProperty);
            // An import counts as no mode choice, and the stored sync style is not written.
            this.choice = SYNC_NONE;
            setVisible(false);
        } catch (IOException ex) {
            // On failure the dialog stays open, and the message ends with the path that failed.
            String errorMessage = StringResources.getText("track.AudioFileSyncOptions.13") + filepath;
            JOptionPane.showMessageDialog(this.owner, errorMessage);
        }
    }

    private void showHelp(ActionEvent e) {
        // Opens the help topic keyed by the dialog's class name.
        this.helpHandler.showHelpWithoutDontShow("AudioFileSyncOptions");
    }

    private void cancel(ActionEvent e) {
        // Hides the dialog without touching the stored sync style.
        this.choice = SYNC_NONE;
        setVisible(false);
    }

    private void confirm(ActionEvent e) {
        // Worked mapping: advance-frame with the checkbox ticked gives 3, and without it gives 2.
        // Record-time gives 1 whatever the checkbox holds, and no radio selected gives 0.
        if (this.advanceFrameRadio.isSelected()) {
            if (this.includeSubsetsCheckBox.isSelected()) {
                this.choice = 3;
            } else {
                this.choice = 2;
            }
        } else if (this.recordTimeRadio.isSelected()) {
            this.choice = 1;
        } else {
            this.choice = SYNC_NONE;
        }
        // The result is stored even when it is 0, so confirming with nothing selected clears the
        // stored style.
        this.syncSettings.setAudioSyncStyle(this.choice);
        setVisible(false);
    }

    /**
     * Gets the selected synchronization option.
     * @return  The sync mode (SYNC_NONE, 1, 2, or 3)
     */
    public int getChoice() {
        // Only meaningful once the modal constructor has returned. It then holds 0 after cancel or
        // import, or 0 to 3 after confirm.
        return choice;
    }
}
