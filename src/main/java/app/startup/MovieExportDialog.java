/*
 * Drives a wizard that sizes a workspace view for recording a movie with external screen-recording
 * software, then restores the view afterwards. A CardLayout holds three pages: options
 * (resolution, view type, recording software), recording instructions, and a done page.
 * chooseButton runs onExport, which stores the target view's size and location, resizes it to
 * computeExportSize, shows page two and opens the chosen software's URL. recordButton runs
 * onRecord, which starts the canvas, hides the dialog and arms pendingShow; stateListener then
 * reopens the dialog on page three when it gets a stop event. previewButton runs onHidden, which
 * uses the fields onExport filled in to put the view's geometry and footer toggle back, and does
 * nothing to the views until an export has stored a size.
 */
package app.startup;

import layout.StretchFlowLayout;

import app.license.WindowUtil;
import app.curve.Drill;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

import app.browser.URLLauncher;
import py3d.WorkspaceView;
import py3d.MainFrame;
import py3d.anchor.AnchorListener;
import py3d.anchor.SelectionEvent;
import py3d.anchor.TrackPanel;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.dialogs2.PerspectiveWindow;
import py3d.realview.dialog.ExporterSetupDialog;

public class MovieExportDialog extends JDialog {

    private WorkspaceView workspace;
    private Frame parentFrame;
    private Application application;
    /**
     * Stays null until onExport records the resized view's size; onHidden tests only this field to
     * decide whether to restore. It is not cleared after a restore, so each later hide puts the
     * same geometry back again.
     */
    private Dimension savedSize = null;
    private Point savedLocation = null;
    private RealViewWindow perspectiveView;
    private PerspectiveWindow sceneView;
    private TrackPanel viewController;
    private MainFrame renderView;
    /**
     * Footer toggle state captured in onExport before anything is changed; onHidden clicks the
     * footer whenever the current state differs from it.
     */
    private boolean wasPerspectiveChecked;
    /**
     * Set by onRecord and cleared by stateListener after it reopens the dialog, so only the first
     * stop event after a recording starts shows page three.
     */
    private boolean pendingShow = false;
    /**
     * Holds perspectiveRadio and orthoRadio, which decide both the padding in computeExportSize
     * and which window onExport and onHidden resize.
     */
    private final ButtonGroup sizeGroup = new ButtonGroup();
    /**
     * Holds the six resolution buttons, with res640Button selected at start, so
     * selectedResolutionLabel and computeExportSize normally find exactly one selected.
     */
    private final ButtonGroup resolutionGroup = new ButtonGroup();
    private final JPanel contentPanel = new JPanel();
    private final BorderLayout contentLayout = new BorderLayout();
    private final BorderLayout rootLayout = new BorderLayout();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final JButton previewButton = new JButton();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final StretchFlowLayout page1Layout = new StretchFlowLayout();
    private final StretchFlowLayout page2Layout = new StretchFlowLayout();
    private final StretchFlowLayout headerLayout = new StretchFlowLayout();
    private final StretchFlowLayout infoLayout = new StretchFlowLayout();
    private final StretchFlowLayout page3Layout = new StretchFlowLayout();
    private final JPanel cardPanel = new JPanel();
    private final JPanel page1Panel = new JPanel();
    private final JPanel page2Panel = new JPanel();
    private final JPanel resolutionPanel = new JPanel();
    private final JLabel resolutionTitleLabel = new JLabel();
    private final JRadioButton res640Button = new JRadioButton();
    private final JRadioButton res800Button = new JRadioButton();
    private final JPanel softwareRow = new JPanel();
    private final JButton chooseButton = new JButton();
    private final CardLayout cardLayout = new CardLayout();
    private final JRadioButton res1024Button = new JRadioButton();
    private final JRadioButton res1024x576Button = new JRadioButton();
    private final JRadioButton res854x480Button = new JRadioButton();
    private final JRadioButton res1280Button = new JRadioButton();
    private final JLabel widthLabel = new JLabel();
    private final JLabel heightLabel = new JLabel();
    private final JLabel progressLabel = new JLabel();
    private final JLabel recordLabel = new JLabel();
    private final JPanel widthRow = new JPanel();
    private final JLabel selectedSizeLabel = new JLabel();
    private final JLabel formatLabel = new JLabel();
    private final JPanel formatRow = new JPanel();
    private final JRadioButton perspectiveRadio = new JRadioButton();
    private final JRadioButton orthoRadio = new JRadioButton();
    private final JLabel softwareCaption = new JLabel();
    private final JLabel leftBoldLabel = new JLabel();
    private final JLabel rightBoldLabel = new JLabel();
    private final JLabel spacerLabel = new JLabel();
    private final JPanel browsePanel = new JPanel();
    private final JButton browseButton = new JButton();
    private final JLabel softwareLabel = new JLabel();
    private final JPanel recordRow = new JPanel();
    private final JButton recordButton = new JButton();
    private final JPanel headerRow = new JPanel();
    private final JPanel infoRow = new JPanel();
    private final JPanel page3Panel = new JPanel();
    private final JLabel doneLabel = new JLabel();
    private final JPanel doneRow = new JPanel();
    private final JButton doClickButton = new JButton();
    private final JButton openButton = new JButton();
    private final JPanel spacerPanel = new JPanel();

    /**
     * Registered on viewController by the workspace constructor and never removed; it does nothing
     * unless onRecord has armed pendingShow.
     */
    private AnchorListener stateListener = new AnchorListener() {

        @Override
        public void onPlaybackChanged(SelectionEvent selection) {
            // Without this guard, stop events from ordinary playback would pop the dialog up even
            // when no recording is in progress.
            if (!MovieExportDialog.this.pendingShow) {
                return;
            }
            // The stop mode is the only mode that reopens the dialog; the flag is cleared so later
            // stop events don't show it again until onRecord arms it once more.
            if (selection.getMode() == SelectionEvent.MODE_STOP) {
                MovieExportDialog.this.setVisible(true);
                // The card name must match the setName value given to page3Panel, because
                // initComponents uses each panel's name as its CardLayout key.
                MovieExportDialog.this.cardLayout.show(MovieExportDialog.this.cardPanel, "page3");
                MovieExportDialog.this.pendingShow = false;
            }
        }
    };

    /**
     * Any exception from initComponents is printed and swallowed, so the dialog is still
     * constructed even if it was only partly built.
     */
    public MovieExportDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            // Closing through the window frame disposes the dialog without calling onHidden, so
            // resized views are put back only through previewButton.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            initComponents();
            WindowUtil.centerOn(frame, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a dialog on a new Frame with none of the workspace fields set. Only layout works here;
     * any action that reaches application, workspace or the views dereferences null.
     */
    public MovieExportDialog() {
        this(new Frame(), "Create a Movie", false);
    }

    /**
     * The single constructor that wires the workspace views and registers stateListener. The
     * listener is never removed, so the controller keeps a reference to this dialog after it is
     * disposed.
     */
    public MovieExportDialog(WorkspaceView workspace, Application application,
            Drill drill) {
        // The same frame that parents the dialog is kept in parentFrame for the URL launcher in
        // onExport.
        this(application.getDialogs().getFrame(),
                StringResources.getText("realView.RVExporter.1"), false);
        this.parentFrame = application.getDialogs().getFrame();
        this.application = application;
        this.workspace = workspace;
        this.perspectiveView = workspace.getOverview();
        this.sceneView = workspace.getPerspectiveFrame();
        this.viewController = workspace.getCanvas();
        this.renderView = workspace.getWindow();
        // These colours replace the pink and orange set in initComponents, because this body runs
        // after this(...) has built the components; the no-argument constructor keeps the
        // placeholder colours.
        this.contentPanel.setBackground(application.getDialogs().getBaseColor());
        this.bottomPanel.setBackground(application.getDialogs().getDarkColor());
        // Replaces the "<size>" placeholder; res640Button is preselected, so the label starts as
        // "640 x 480".
        this.selectedSizeLabel.setText(selectedResolutionLabel());
        this.viewController.addAnimationListener(this.stateListener);
    }

    /**
     * Sets a fixed 448 by 365 size and builds all three cards; each card's name is set before it
     * is added so that CardLayout.show can find it by that string.
     */
    private void initComponents() throws Exception {
        setSize(new Dimension(448, 365));
        this.contentPanel.setLayout(this.contentLayout);
        this.page3Panel.setLayout(this.page3Layout);
        this.page3Layout.setVgap(15);
        this.page3Layout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        getContentPane().setLayout(this.rootLayout);
        this.previewButton.setMaximumSize(new Dimension(100, 23));
        this.previewButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.previewButton.setMinimumSize(new Dimension(100, 23));
        this.previewButton.setPreferredSize(new Dimension(100, 23));
        this.previewButton.setText(StringResources.getText("realView.RVExporter.3"));
        // The button's text starts from RVExporter.3 and onExport replaces it with RVExporter.71;
        // in both cases it hides the dialog and restores geometry.
        this.previewButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                MovieExportDialog.this.onHidden(event);
            }
        });
        this.bottomPanel.setLayout(this.bottomLayout);
        // Placeholder colour, overwritten by the workspace constructor with the application's dark
        // colour.
        this.bottomPanel.setBackground(Color.orange);
        this.bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        this.buttonPanel.setOpaque(false);
        // Placeholder colour, overwritten by the workspace constructor with the application's base
        // colour.
        this.contentPanel.setBackground(Color.pink);
        getContentPane().add(this.contentPanel, "Center");
        this.contentPanel.add(this.bottomPanel, "South");
        this.buttonPanel.add(this.previewButton);
        this.bottomPanel.add(this.buttonPanel, "East");
        this.bottomPanel.add(this.browsePanel, "West");
        this.browsePanel.setOpaque(false);
        this.browsePanel.add(this.browseButton);
        this.browseButton.setPreferredSize(new Dimension(100, 23));
        this.browseButton.setFocusPainted(false);
        // Opens the recording software setup dialog without touching any view geometry.
        this.browseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                MovieExportDialog.this.onBrowse(event);
            }
        });
        this.headerRow.setLayout(this.headerLayout);
        this.headerLayout.setVgap(0);
        this.headerLayout.setHgap(0);
        this.infoRow.setLayout(this.infoLayout);
        this.infoLayout.setVgap(0);
        this.infoLayout.setHgap(0);
        this.browseButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.browseButton.setText(StringResources.getText("realView.RVExporter.5"));
        this.contentPanel.add(this.cardPanel, "Center");
        this.cardPanel.setLayout(this.cardLayout);
        this.page1Panel.setName("page1");
        this.page1Panel.setBorder(new EmptyBorder(0, 20, 0, 20));
        // The first card added to a CardLayout is the one shown at start, which is why page1
        // appears when the dialog opens.
        this.cardPanel.add(this.page1Panel, this.page1Panel.getName());
        this.resolutionTitleLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.resolutionTitleLabel.setText(StringResources.getText("realView.RVExporter.8"));
        // Zero rows means as many rows as needed with two columns; the order of the adds near the
        // end of initComponents decides which button lands in which column.
        this.resolutionPanel.setLayout(new GridLayout(0, 2));
        this.resolutionPanel.setBorder(new EmptyBorder(0, 20, 0, 0));
        // Each resolution button copies its own visible text into selectedSizeLabel, so page two
        // shows the size exactly as labelled on page one.
        this.res640Button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                MovieExportDialog.this.updateSelectedLabel((JRadioButton) event.getSource());
            }
        });
        // Preselecting 640 x 480 keeps computeExportSize from ever starting with a zero size at
        // first use.
        this.res640Button.setSelected(true);
        this.resolutionGroup.add(this.res640Button);
        this.res640Button.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.res640Button.setFocusPainted(false);
        this.res640Button.setText("640 x 480");
        this.res800Button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                MovieExportDialog.this.updateSelectedLabel((JRadioButton) event.getSource());
            }
        });
        this.res800Button.setFocusPainted(false);
        this.resolutionGroup.add(this.res800Button);
        this.res800Button.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.res800Button.setText("800 x 600");
        this.res1024Button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                MovieExportDialog.this.updateSelectedLabel((JRadioButton) event.getSource());
            }
        });
        this.resolutionGroup.add(this.res1024Button);
        this.res1024Button.setFocusPainted(false);
        this.res1024Button.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.res1024Button.setText("1024 x 768");
        this.res1024x576Button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                MovieExportDialog.this.updateSelectedLabel((JRadioButton) event.getSource());
            }
        });
        this.resolutionGroup.add(this.res1024x576Button);
        this.res1024x576Button.setFocusPainted(false);
        this.res1024x576Button.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.res1024x576Button.setText(StringResources.getText("realView.RVExporter.16"));
        this.res854x480Button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                MovieExportDialog.this.updateSelectedLabel((JRadioButton) event.getSource());
            }
        });
        this.resolutionGroup.add(this.res854x480Button);
        this.res854x480Button.setFocusPainted(false);
        this.res854x480Button.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.res854x480Button.setText(StringResources.getText("realView.RVExporter.18"));
        this.res1280Button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                MovieExportDialog.this.updateSelectedLabel((JRadioButton) event.getSource());
            }
        });
        this.resolutionGroup.add(this.res1280Button);
        this.res1280Button.setFocusPainted(false);
        this.res1280Button.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.res1280Button.setText(StringResources.getText("realView.RVExporter.20"));
        this.softwareRow.add(this.softwareCaption);
        this.softwareRow.setLayout(new BoxLayout(this.softwareRow, BoxLayout.X_AXIS));
        this.softwareCaption.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.softwareCaption.setText(StringResources.getText("realView.RVExporter.22"));
        this.softwareRow.add(this.chooseButton);
        this.chooseButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        // chooseButton is the step that begins an export; nothing is resized until it is pressed.
        this.chooseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                MovieExportDialog.this.onExport(event);
            }
        });
        this.chooseButton.setFocusPainted(false);
        this.chooseButton.setText(StringResources.getText("realView.RVExporter.24"));
        this.page1Panel.setLayout(this.page1Layout);
        this.page1Layout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        this.formatLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.formatLabel.setText(
                StringResources.getText("realView.RVExporter.26"));
        this.page1Panel.add(this.resolutionTitleLabel);
        this.page1Panel.add(this.resolutionPanel);
        this.page1Panel.add(this.formatLabel);
        this.page1Panel.add(this.formatRow);
        this.formatRow.setBorder(new EmptyBorder(0, 20, 0, 0));
        this.page1Panel.add(this.softwareLabel);
        this.page1Panel.add(this.softwareRow);
        // Opens the URL from application storage in a browser, independent of the configured
        // recording software.
        this.softwareRow.add(openButton);
        openButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                Frame frame = MovieExportDialog.this.application.getDialogs().getFrame();
                URLLauncher launcher = new URLLauncher(frame);

                launcher.open(MovieExportDialog.this.application.getStorage().getScreenRecorderUrl());
            }
        });
        this.openButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.openButton.setFocusPainted(false);
        this.openButton.setText(StringResources.getText("realView.RVExporter.28"));
        // Trailing filler panel at the end of the horizontal software row.
        this.softwareRow.add(spacerPanel);
        this.formatRow.setLayout(new BoxLayout(this.formatRow, BoxLayout.X_AXIS));
        this.formatRow.add(this.perspectiveRadio);
        // Perspective is the default view type, so a first export resizes perspectiveView or
        // sceneView rather than renderView.
        this.perspectiveRadio.setSelected(true);
        this.sizeGroup.add(this.perspectiveRadio);
        this.perspectiveRadio.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.perspectiveRadio.setFocusPainted(false);
        this.perspectiveRadio.setText(StringResources.getText("realView.RVExporter.30"));
        this.formatRow.add(this.orthoRadio);
        this.sizeGroup.add(this.orthoRadio);
        this.orthoRadio.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.orthoRadio.setFocusPainted(false);
        this.orthoRadio.setText(StringResources.getText("realView.RVExporter.32"));
        this.page3Panel.setName("page3");
        this.page2Panel.setName("page2");
        this.page2Panel.setBorder(new EmptyBorder(0, 20, 0, 20));
        this.page2Panel.setLayout(this.page2Layout);
        this.page2Layout.setVgap(10);
        this.page2Layout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        this.cardPanel.add(this.page2Panel, this.page2Panel.getName());
        this.progressLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.progressLabel.setText(StringResources.getText(
                "realView.RVExporter.36"));
        // A single space keeps the label at text height so it acts as a vertical gap between the
        // header and the size row.
        this.spacerLabel.setText(" ");
        this.recordRow.setLayout(new BoxLayout(this.recordRow, BoxLayout.X_AXIS));
        this.recordLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.recordRow.add(this.recordLabel);
        this.recordLabel.setText(StringResources.getText(
                "realView.RVExporter.39"));
        this.recordRow.add(this.recordButton);
        this.recordButton.setFocusPainted(false);
        // Page two's button starts the recording through onRecord.
        this.recordButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                MovieExportDialog.this.onRecord(event);
            }
        });
        this.recordButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.recordButton.setText(StringResources.getText(
                "realView.RVExporter.41"));
        this.rightBoldLabel.setFont(new Font("Dialog", Font.BOLD, 11));
        this.headerRow.add(this.leftBoldLabel);
        this.headerRow.add(this.rightBoldLabel);
        this.rightBoldLabel.setText(StringResources.getText(
                "realView.RVExporter.43"));
        this.leftBoldLabel.setFont(new Font("Dialog", Font.BOLD, 11));
        this.leftBoldLabel.setText(StringResources.getText(
                "realView.RVExporter.45"));
        this.page2Panel.add(this.headerRow);
        this.page2Panel.add(this.spacerLabel);
        this.page2Panel.add(this.infoRow);
        this.page2Panel.add(this.progressLabel);
        this.page2Panel.add(this.recordRow);
        this.widthRow.setLayout(new BoxLayout(this.widthRow, BoxLayout.X_AXIS));
        this.infoRow.add(this.widthRow);
        this.widthRow.add(this.widthLabel);
        this.widthLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.widthLabel.setText(StringResources.getText(
                "realView.RVExporter.47"));
        this.widthRow.add(this.selectedSizeLabel);
        this.selectedSizeLabel.setFont(new Font("Dialog", Font.BOLD, 11));
        // Placeholder text, replaced by selectedResolutionLabel in the workspace constructor.
        this.selectedSizeLabel.setText("<size>");
        this.heightLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.infoRow.add(this.heightLabel);
        this.heightLabel.setText(StringResources.getText(
                "realView.RVExporter.51"));
        // Filling the two-column grid in this order gives rows 640 x 480 | 854 x 480, 800 x 600 |
        // 1024 x 576, 1024 x 768 | 1280 x 720, putting the 4:3 sizes on the left and the
        // widescreen sizes on the right.
        this.resolutionPanel.add(this.res640Button);
        this.resolutionPanel.add(this.res854x480Button);
        this.resolutionPanel.add(this.res800Button);
        this.resolutionPanel.add(this.res1024x576Button);
        this.resolutionPanel.add(this.res1024Button);
        this.resolutionPanel.add(this.res1280Button);
        this.softwareLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.softwareLabel.setText(StringResources.getText(
                "realView.RVExporter.53"));
        // page3 is added last and is reached only through stateListener after a stop event.
        this.cardPanel.add(this.page3Panel, this.page3Panel.getName());
        this.page3Panel.add(this.doneLabel);
        this.doneLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.doneLabel.setText(StringResources.getText(
                "realView.RVExporter.55"));
        this.page3Panel.add(this.doneRow);
        this.doneRow.add(this.doClickButton);
        // Clicking this replays recordButton, so recording again from the done page runs onRecord
        // with the view still at its export size.
        this.doClickButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                MovieExportDialog.this.recordButton.doClick();
            }
        });
        this.doClickButton.setFocusPainted(false);
        this.doClickButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.doClickButton.setText(StringResources.getText(
                "realView.RVExporter.57"));
    }

    /**
     * Checks the buttons in a fixed order and returns the first match; the three 4:3 sizes are
     * literals, while the widescreen ones use their own resource keys, which differ from the keys
     * used for the buttons' text. Returns an empty string when no button is selected.
     */
    private String selectedResolutionLabel() {
        if (this.res640Button.isSelected()) {
            return "640 x 480";
        }
        if (this.res800Button.isSelected()) {
            return "800 x 600";
        }
        if (this.res1024Button.isSelected()) {
            return "1024 x 768";
        }
        if (this.res854x480Button.isSelected()) {
            return StringResources.getText("realView.RVExporter.61");
        }
        if (this.res1024x576Button.isSelected()) {
            return StringResources.getText("realView.RVExporter.62");
        }
        if (this.res1280Button.isSelected()) {
            return StringResources.getText("realView.RVExporter.63");
        }
        return "";
    }

    /**
     * Each later match overwrites the earlier one, so if several were somehow selected the last
     * one checked would win; with none selected the padding is added to a zero size.
     */
    private Dimension computeExportSize() {
        Dimension dimension = new Dimension();

        if (this.res640Button.isSelected()) {
            dimension = new Dimension(640, 480);
        }
        if (this.res800Button.isSelected()) {
            dimension = new Dimension(800, 600);
        }
        if (this.res1024Button.isSelected()) {
            dimension = new Dimension(1024, 768);
        }
        if (this.res854x480Button.isSelected()) {
            dimension = new Dimension(854, 480);
        }
        if (this.res1024x576Button.isSelected()) {
            dimension = new Dimension(1024, 576);
        }
        if (this.res1280Button.isSelected()) {
            dimension = new Dimension(1280, 720);
        }
        // Pad the chosen resolution by the decorations of the view being recorded
        if (this.perspectiveRadio.isSelected()) {
            if (this.application.getNetworkHandler().getDisplayBoolean("PerspectiveView", true)) {
                dimension.width += 28;
                dimension.height += 50;
            } else {
                dimension.width += 10;
                dimension.height += 46;
            }
        } else {
            dimension.width += 12;
            dimension.height += 50;
        }
        // Prints the padded size to standard output each time it is computed.
        System.out.println("dimension W: " + dimension.width + " H: "
                + dimension.height);
        return dimension;
    }

    /**
     * Reads the text from the button that fired the event, so the size label always matches
     * whatever text that button shows.
     */
    private void updateSelectedLabel(JRadioButton button) {
        this.selectedSizeLabel.setText(button.getText());
    }

    /**
     * Hides the dialog first, then restores geometry only if an export has stored a size; the
     * choice of window to restore depends on the same radio and flag that onExport read.
     */
    private void onHidden(ActionEvent event) {
        setVisible(false);
        if (this.savedSize == null) {
            return;
        }
        // The radio and flag are read again here, so they must still hold the values onExport saw
        // for the saved geometry to return to the window it came from.
        if (this.perspectiveRadio.isSelected()) {
            if (this.application.getNetworkHandler().getDisplayBoolean("PerspectiveView", true)) {
                this.perspectiveView.setSize(this.savedSize);
                this.perspectiveView.setLocation(this.savedLocation);
            } else if (this.sceneView != null) {
                this.sceneView.resizeTo(this.savedSize);
                this.sceneView.setLocation(this.savedLocation);
            }
        } else {
            this.renderView.setSize(this.savedSize);
            this.renderView.setLocation(this.savedLocation);
        }
        // Clicking the footer only when its state differs from the captured one makes this step
        // idempotent, so repeated hides don't flip it back and forth.
        if (this.viewController.getFooter().isSelected() != this.wasPerspectiveChecked) {
            this.viewController.getFooter().doClick();
        }
    }

    /**
     * Reads the ChosenSoftwareURL string; if it is empty, the setup dialog is shown and the value
     * is read again, and if it is still empty the method returns with no view changed and no
     * geometry saved.
     */
    private void onExport(ActionEvent event) {
        String softwareUrl = this.application.getNetworkHandler().getVcapString("ChosenSoftwareURL");

        if (softwareUrl.length() == 0) {
            new ExporterSetupDialog(this.application).setVisible(true);
            // This second read sees a value only if the setup dialog has stored one by the time
            // setVisible returns.
            softwareUrl = this.application.getNetworkHandler().getVcapString("ChosenSoftwareURL");
            if (softwareUrl.length() == 0) {
                return;
            }
        }
        // Captured before any resizing or clicking so that onHidden can put back the user's
        // original footer state.
        this.wasPerspectiveChecked = this.viewController.getFooter().isSelected();
        if (this.perspectiveRadio.isSelected()) {
            if (this.application.getNetworkHandler().getDisplayBoolean("PerspectiveView", true)) {
                // Size and location are saved before the resize; reversing the order would save
                // the export size and onHidden would restore nothing useful.
                this.savedSize = this.perspectiveView.getSize();
                this.savedLocation = this.perspectiveView.getLocation();
                this.perspectiveView.setSize(computeExportSize());
                // Each target window is moved to its own fixed origin after the resize: 46,22
                // here, 42,32 for sceneView and 40,0 for renderView.
                this.perspectiveView.setLocation(46, 22);
            } else if (this.sceneView != null) {
                this.savedSize = this.sceneView.getSize();
                this.savedLocation = this.sceneView.getLocation();
                this.sceneView.resizeTo(computeExportSize());
                this.sceneView.setLocation(42, 32);
            }
        } else {
            this.savedSize = this.renderView.getSize();
            this.savedLocation = this.renderView.getLocation();
            this.renderView.setSize(computeExportSize());
            this.renderView.setLocation(40, 0);
        }
        // The footer is clicked only when the controller reports isAtEnd and the footer is not
        // already selected; otherwise its state is left as it was.
        if ((this.viewController.isAtEnd())
                && (!this.viewController.getFooter().isSelected())) {
            this.viewController.getFooter().doClick();
        }
        // Switching to page two happens after the resize, so the recording instructions appear
        // once the view already has its export size.
        this.cardLayout.show(this.cardPanel, "page2");
        this.previewButton.setText(StringResources.getText(
                "realView.RVExporter.71"));

        // The software's URL is opened last, after the view has been positioned, with parentFrame
        // as the launcher's frame.
        URLLauncher launcher = new URLLauncher(this.parentFrame);

        launcher.open(softwareUrl);
    }

    private void onBrowse(ActionEvent event) {
        // Lets the user change the recording software setup at any time; the new value is read on
        // the next onExport.
        new ExporterSetupDialog(this.application).setVisible(true);
    }

    /**
     * Clicks the canvas's main panel, hides the dialog, then arms pendingShow. Because doClick
     * runs its listeners before returning, any stop event fired during that click still finds
     * pendingShow false and is ignored.
     */
    private void onRecord(ActionEvent event) {
        this.workspace.getCanvas().getMainPanel().doClick();
        setVisible(false);

        this.pendingShow = true;
    }
}
