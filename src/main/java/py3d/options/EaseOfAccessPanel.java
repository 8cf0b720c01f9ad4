package py3d.options;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;
import app.help.HelperEditorDialog;
import py3d.settings.AppConstants;
import py3d.ui.ColorSwatch;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Settings for several tools and a dialog box launcher for the HelperEditor dialog.
 */
public class EaseOfAccessPanel extends JPanel {

    /**
     * Dirty flag that every listener in this panel sets on a user change; saveSettings writes
     * nothing while it is false and clears it after writing. Swing change listeners also fire when
     * loadSettings calls setValue on a slider or spinner model and the value differs, so these
     * programmatic updates can set it too.
     */
    private boolean modified = false;

    /**
     * Both references stay null until bind is called; loadSettings, saveSettings, the three colour
     * choosers and openSettingsDialog all dereference them, so bind must run before any of those.
     */
    private Application session;
    private WorkspaceView owner;

    /**
     * Initial value 8, allowed range 4 to 25, step 1; the spinner is only attached to this model
     * later in initUi.
     */
    private SpinnerNumberModel countSizeModel = new SpinnerNumberModel (8, 4, 25, 1);

    /**
     * Initial value 2, range 1 to 4; the rows spinner is built on this model, so loadSettings and
     * saveSettings read and write the model rather than the spinner.
     */
    private SpinnerNumberModel toolBarRowsModel = new SpinnerNumberModel (2, 1, 4, 1);

    private TextLabel countIncLabel = new TextLabel();
    private JTextField countIncField = new JTextField();
    private TextLabel secondaryTitle = new TextLabel();
    private TextLabel secondaryNameLabel = new TextLabel();
    private JTextField secondarySizeField = new JTextField();
    private TextLabel secondarySizeLabel = new TextLabel();
    private ColorSwatch secondaryColorButton = new ColorSwatch();
    /**
     * Both preview panels re-read the matching size field and colour swatch on every paint, so a
     * repaint is enough to refresh them after an edit.
     */
    private SecondaryPreviewPanel secondaryPreview = new SecondaryPreviewPanel();
    private PerformerPreviewPanel performerPreview = new PerformerPreviewPanel();
    private TextLabel secondaryColorLabel = new TextLabel();
    private TextLabel performerTitle = new TextLabel();
    private TextLabel performerSizeLabel = new TextLabel();
    private JTextField performerSizeField = new JTextField();
    private TextLabel performerColorLabel = new TextLabel();
    private ColorSwatch performerColorButton = new ColorSwatch();
    private TextLabel performerColorNoteLabel = new TextLabel();
    private AntialiasedButton dialogButton = new AntialiasedButton();
    private JPanel accessPanel = new JPanel();
    private BoxLayoutAdapter accessLayout = new BoxLayoutAdapter();
    private JPanel secondaryPanel = new JPanel();
    private BoxLayoutAdapter secondaryLayout = new BoxLayoutAdapter();
    private JPanel performerPanel = new JPanel();
    private BoxLayoutAdapter performerLayout = new BoxLayoutAdapter();
    private JPanel dialogPanel = new JPanel();
    private StretchFlowLayout mainLayout = new StretchFlowLayout();
    private TextLabel countSizeLabel = new TextLabel();
    private JSpinner countSizeSpinner = new JSpinner();
    private TextLabel countSuffixLabel = new TextLabel();
    private JPanel countPanel = new JPanel();
    private BoxLayoutAdapter countLayout = new BoxLayoutAdapter();
    /**
     * Empty borders add 5 pixels below a row and nothing on the other sides, spacing the stacked
     * rows inside each group.
     */
    private Border countBorder = BorderFactory.createEmptyBorder(0, 0, 5, 0);
    private Border secondaryBorder = BorderFactory.createEmptyBorder(0, 0, 5, 0);
    private Border performerBorder = BorderFactory.createEmptyBorder(0, 0, 5, 0);
    private JPanel sizesPanel = new JPanel();
    /**
     * Titled group borders draw a one-pixel line in the system control-text colour; their title
     * fonts are set at the start of initUi.
     */
    private Border sizesLineBorder = BorderFactory.createLineBorder(SystemColor.controlText,1);
    private TitledBorder sizesBorder =
            new TitledBorder(sizesLineBorder, StringResources.getText("settings.PnlEaseOfAccess.0"));
    private StretchFlowLayout sizesLayout = new StretchFlowLayout();
    private JPanel colorsPanel = new JPanel();
    private Border colorsLineBorder = BorderFactory.createLineBorder(SystemColor.controlText,1);
    private TitledBorder colorsBorder =
            new TitledBorder(colorsLineBorder, StringResources.getText("settings.PnlEaseOfAccess.1"));
    private StretchFlowLayout colorsLayout = new StretchFlowLayout();
    private JPanel optionsPanel = new JPanel();
    private Border optionsLineBorder = BorderFactory.createLineBorder(SystemColor.controlText,1);
    private TitledBorder optionsBorder =
            new TitledBorder(optionsLineBorder, StringResources.getText("settings.PnlEaseOfAccess.2"));
    private JPanel toolBarPanel = new JPanel();
    private StretchFlowLayout optionsLayout = new StretchFlowLayout();
    private TextLabel toolBarLabel = new TextLabel();
    private BoxLayoutAdapter toolBarLayout = new BoxLayoutAdapter();
    private JPanel handlePanel = new JPanel();
    private TextLabel handleLabel = new TextLabel();
    private JSlider handleSlider = new JSlider();
    private TextLabel handleSuffixLabel = new TextLabel();
    private HandlePreviewPanel handlePreview = new HandlePreviewPanel();
    private BoxLayoutAdapter handleLayout = new BoxLayoutAdapter();
    private JPanel orientationPanel = new JPanel();
    private TextLabel orientationLabel = new TextLabel();
    private AntialiasedRadioButton horizontalRadio = new AntialiasedRadioButton();
    private AntialiasedRadioButton verticalRadio = new AntialiasedRadioButton();
    private TextLabel orientationNoteLabel = new TextLabel();
    private BoxLayoutAdapter orientationLayout = new BoxLayoutAdapter();
    /**
     * Slider position 0, 1 or 2 stands for a stored tool bar size of 18, 24 or 36; loadSettings
     * and saveSettings do the conversion both ways.
     */
    private JSlider toolBarSizeSlider = new JSlider();
    private ButtonGroup orientationGroup = new ButtonGroup();
    private CheckBox toolBarViewCheckbox = new CheckBox();
    private TextLabel toolBarSizeLabel = new TextLabel();
    private JPanel rowsPanel = new JPanel();
    private TextLabel rowsLabel = new TextLabel();
    /**
     * Built directly on toolBarRowsModel, so setting the model value in loadSettings updates what
     * this spinner shows.
     */
    private JSpinner rowsSpinner = new JSpinner(toolBarRowsModel);
    private BoxLayoutAdapter rowsLayout = new BoxLayoutAdapter();
    private TextLabel rowsNoteLabel = new TextLabel();
    private JPanel advancedPanel = new JPanel();
    private Border advancedLineBorder = BorderFactory.createLineBorder(Color.black, 1);
    private TitledBorder advancedBorder =
            new TitledBorder(advancedLineBorder,StringResources.getText("settings.PnlEaseOfAccess.3"));
    private Border consoleSizeLineBorder = BorderFactory.createLineBorder(Color.black, 1);
    private TitledBorder consoleSizeBorder = new TitledBorder(consoleSizeLineBorder, StringResources.getText("settings.PnlEaseOfAccess.4"));
    private StretchFlowLayout advancedLayout = new StretchFlowLayout();
    private Border rowsBorder = BorderFactory.createEmptyBorder(0, 0, 5, 0);
    private JPanel zonePanel = new JPanel();
    private TextLabel zoneLabel = new TextLabel();
    private ColorSwatch zoneColorButton = new ColorSwatch();
    /**
     * Range 2 to 75 once initUi sets it; ZonePreviewPanel divides the value by 100 to get an
     * alpha, so 30 paints at 0.30 opacity.
     */
    private JSlider zoneTransparencySlider = new JSlider();
    private TextLabel zoneTransparencyLabel = new TextLabel();
    private TextLabel zoneTransparencyNote = new TextLabel();
    private BoxLayoutAdapter zoneLayout = new BoxLayoutAdapter();
    /**
     * Unlike the other row borders, this one also insets the row by 5 pixels on the left.
     */
    private Border zoneBorder = BorderFactory.createEmptyBorder(0, 5, 5, 0);
    private ZonePreviewPanel zonePreview = new ZonePreviewPanel();
    private StretchFlowLayout bottomLayout = new StretchFlowLayout();

    private final CheckBox detachedCheckbox = new CheckBox();
    private final JPanel detachedPanel = new JPanel();
    private final TextLabel detachedSpacer = new TextLabel();
    private final JLabel detachedNoteLabel = new JLabel();
    private final JPanel bottomPanel = new JPanel();
    private final CheckBox alwaysShowSymbolsCheckbox = new CheckBox();
    private final CheckBox curvedCheckbox = new CheckBox();
    private final JPanel consoleSizePanel = new JPanel();
    private final TextLabel consoleSmallestLabel = new TextLabel();
    /**
     * Uses the same three-position scheme as toolBarSizeSlider, mapped to a stored ConsoleSize of
     * 18, 24 or 36.
     */
    private final JSlider consoleSizeSlider = new JSlider();
    private final TextLabel consoleLargestLabel = new TextLabel();

    /**
     * Constructor for the JPanel control panel.
     */
    public EaseOfAccessPanel() {
        // Any exception thrown while building the layout is printed and swallowed, so the panel is
        // still created but may be only partly built.
        try {
            initUi();
            detachedPanel.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default initialization of UI
     */
    private void initUi() throws Exception {
        // All five group titles share a bold 11-point Dialog font.
        sizesBorder.setTitleFont (new Font("Dialog", Font.BOLD, 11));
        colorsBorder.setTitleFont (new Font("Dialog", Font.BOLD, 11));
        optionsBorder.setTitleFont (new Font("Dialog", Font.BOLD, 11));
        advancedBorder.setTitleFont (new Font("Dialog", Font.BOLD, 11));
        consoleSizeBorder.setTitleFont (new Font("Dialog", Font.BOLD, 11));
        // The slider only repaints the handle preview through onHandleSizeChanged; it is not
        // focusable, so it responds to the mouse but not to keyboard focus traversal.
        handleSlider.setFocusable(false);
        handleSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                onHandleSizeChanged(e);
            }
        });
        handleSlider.setSnapToTicks(true);
        toolBarSizeSlider.setFocusable(false);
        // The tool bar size slider has no preview; a change only marks the panel modified.
        toolBarSizeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                modified = true;
            }
        });
        toolBarSizeSlider.setSnapToTicks(true);
        // mainLayout stacks the group panels vertically in the order they are added further down,
        // with 8 pixels between them.
        setLayout( mainLayout);
        mainLayout.setVgap(8);
        countIncLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.10")
        );
        countIncLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        // Width is capped at 30 pixels while height is left at Integer.MAX_VALUE, so the enclosing
        // box layout cannot widen the field.
        countIncField.setMaximumSize(new Dimension(30, 2147483647));
        // Placeholder text only; loadSettings overwrites it with the stored value.
        countIncField.setText("000");
        // keyReleased runs after the typed character is already in the field; for this field it
        // only marks the panel modified, since nothing previews the increment.
        countIncField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                onCountIncKey(e);
            }
        });
        secondaryTitle.setPreferredSize(new Dimension(150, 14));
        secondaryTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        secondaryTitle.setText (
                StringResources.getText("settings.PnlEaseOfAccess.14")
        );
        secondaryNameLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.15")
         );
        secondaryNameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        secondarySizeField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 13));
        secondarySizeField.setMaximumSize(new Dimension(30, 2147483647));
        secondarySizeField.setPreferredSize(new Dimension(30, 20));
        // Placeholder until loadSettings fills in the stored SecondarySize.
        secondarySizeField.setText("2");
        // Each released key repaints the secondary preview, which re-parses this field through
        // readSecondarySize.
        secondarySizeField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                onSecondarySizeKey(e);
            }
        });
        secondarySizeLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.19")
        );
        secondarySizeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		secondaryColorLabel.setText(
                StringResources.getText("settings.PnlEaseOfAccess.21")
        );
        secondaryColorLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        performerTitle.setPreferredSize(new Dimension(150, 14));
        performerTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        performerTitle.setText (
                StringResources.getText("settings.PnlEaseOfAccess.24")
        );
        performerSizeLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.25")
        );
        performerSizeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        // Same pattern as the secondary field: a key release repaints the performer preview and
        // marks the panel modified.
        performerSizeField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                onPerformerSizeKey(e);
            }
        });
        performerSizeField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 13));
        performerSizeField.setMaximumSize(new Dimension(30, 2147483647));
        performerSizeField.setPreferredSize(new Dimension(30, 20));
        // Placeholder matching the default of 7 that loadSettings uses when NewPerformerSize is
        // not stored.
        performerSizeField.setText("7");
        performerColorLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.29")
        );
        performerColorLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        // Clicking the swatch opens a colour chooser seeded with the swatch's current colour.
        performerColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choosePerformerColor(e);
            }
        });
        performerColorButton.setMaximumSize(new Dimension(20, 20));
        performerColorButton.setPreferredSize(new Dimension(20, 20));
        // Starting colour only; loadSettings replaces it with the stored or default
        // NewPerformerColor.
        performerColorButton.setColor(Color.blue);
        performerColorNoteLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.31")
        );
        performerColorNoteLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        // The button may shrink to 175 by 23 but prefers 200 by 44 pixels.
        dialogButton.setMaximumSize(new Dimension(175, 23));
        dialogButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        dialogButton.setMinimumSize(new Dimension(175, 23));
        dialogButton.setPreferredSize(new Dimension(200, 44));
        dialogButton.setFocusPainted(false);
        dialogButton.setText (
                StringResources.getText("settings.PnlEaseOfAccess.34")
        );
        // Opens the helper editor dialog; this action changes no setting held by this panel.
        dialogButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openSettingsDialog(e);
            }
        });
        accessPanel.setLayout(accessLayout);
        secondaryPanel.setLayout(secondaryLayout);
        performerPanel.setLayout(performerLayout);
        secondaryColorButton.setMaximumSize(new Dimension(20, 20));
        secondaryColorButton.setPreferredSize(new Dimension(20, 20));
        // Centres each stacked group horizontally within the panel.
        mainLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        // Non-opaque previews leave the parent background showing outside the white square they
        // paint.
        secondaryPreview.setOpaque(false);
        performerPreview.setOpaque(false);
        countSizeLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.35")
        );
        countSizeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        countSizeSpinner.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 13));
        // Fixed 40-pixel width for the spinner; the height limit of 32767 only matters if a layout
        // stretches it.
        countSizeSpinner.setMaximumSize(new Dimension(40, 32767));
        countSizeSpinner.setMinimumSize(new Dimension(40, 18));
        countSizeSpinner.setPreferredSize(new Dimension(40, 20));
        countSuffixLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.38")
        );
        countSuffixLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        countPanel.setLayout(countLayout);
        countPanel.setBorder(countBorder);
        countPanel.setOpaque(false);
        secondaryPanel.setBorder(secondaryBorder);
        secondaryPanel.setOpaque(false);
        performerPanel.setBorder(performerBorder);
        performerPanel.setOpaque(false);
        accessPanel.setOpaque(false);
        // Both checkboxes go into bottomPanel ahead of the console size row, which is added to the
        // same panel near the end of initUi.
        bottomPanel.add(alwaysShowSymbolsCheckbox);
        alwaysShowSymbolsCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modified = true;
            }
        });
        alwaysShowSymbolsCheckbox.setOpaque(false);
        alwaysShowSymbolsCheckbox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        alwaysShowSymbolsCheckbox.setText (
                StringResources.getText("settings.PnlEaseOfAccess.41")
        );
        bottomPanel.add(curvedCheckbox);
        curvedCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modified = true;
            }
        });
        curvedCheckbox.setOpaque(false);
        curvedCheckbox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        curvedCheckbox.setText (
                StringResources.getText("settings.PnlEaseOfAccess.43")
        );
        dialogPanel.setOpaque(false);
        sizesPanel.setBorder(sizesBorder);
        sizesPanel.setOpaque(false);
        sizesPanel.setLayout(sizesLayout);
        // Zero gaps let the empty borders on the inner rows control the spacing instead of the
        // layout.
        sizesLayout.setHgap(0);
        sizesLayout.setVgap(0);
        colorsPanel.setBorder(colorsBorder);
        colorsPanel.setOpaque(false);
        colorsPanel.setLayout(colorsLayout);
        colorsLayout.setHgap(0);
        colorsLayout.setVgap(0);
        optionsPanel.setBorder(optionsBorder);
        optionsPanel.setOpaque(false);
        optionsPanel.setLayout(optionsLayout);
        toolBarLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.44")
        );
        toolBarLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        // The tool bar row holds a label, the size slider and a trailing label, added near the end
        // of initUi.
        toolBarPanel.setLayout(toolBarLayout);
        optionsLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        optionsLayout.setHgap(0);
        optionsLayout.setVgap(0);
        toolBarPanel.setOpaque(false);
        handleLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.46")
        );
        handleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        handleSuffixLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.48")
        );
        handleSuffixLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        handlePanel.setLayout(handleLayout);
        handlePanel.setOpaque(false);
        // Setting the maximum first clamps the slider's default value of 50 down to 20; the
        // resulting range 9 to 20 is the side in pixels of the square drawn in the 24-pixel handle
        // preview.
        handleSlider.setMaximum(20);
        handleSlider.setMinimum(9);
        handleSlider.setMaximumSize(new Dimension(150, 24));
        handleSlider.setOpaque(false);
        orientationLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.50")
        );
        orientationLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        horizontalRadio.setOpaque(false);
        horizontalRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        horizontalRadio.setFocusPainted(false);
        horizontalRadio.setText (
                StringResources.getText("settings.PnlEaseOfAccess.53")
        );
        verticalRadio.setOpaque(false);
        verticalRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        verticalRadio.setFocusPainted(false);
        verticalRadio.setText (
                StringResources.getText("settings.PnlEaseOfAccess.55")
        );
        orientationNoteLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.ITALIC, 10));
        // A trailing space is appended to the resource text before it is shown.
        orientationNoteLabel.setText(StringResources.getText("settings.PnlEaseOfAccess.57") + " ");
        orientationPanel.setLayout(orientationLayout);
        // The minimum stays at the default 0, giving exactly three positions, 0 to 2; lowering the
        // maximum from 100 also clamps the default value of 50 to 2.
        toolBarSizeSlider.setMaximum(2);
        toolBarSizeSlider.setMaximumSize(new Dimension(150, 24));
        toolBarSizeSlider.setOpaque(false);
        toolBarSizeSlider.setPreferredSize(new Dimension(150, 24));
        consoleSizeSlider.setFocusable(false);
        consoleSizeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                modified = true;
            }
        });
        consoleSizeSlider.setSnapToTicks(true);
        // Same three-position range as the tool bar size slider, including the clamp of the
        // default value to 2.
        consoleSizeSlider.setMaximum(2);
        consoleSizeSlider.setMaximumSize(new Dimension(150, 24));
        consoleSizeSlider.setOpaque(false);
        consoleSizeSlider.setPreferredSize(new Dimension(150, 24));
        orientationPanel.setOpaque(false);
        toolBarViewCheckbox.setOpaque(false);
        toolBarViewCheckbox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        toolBarViewCheckbox.setFocusPainted(false);
        toolBarViewCheckbox.setText (
                StringResources.getText("settings.PnlEaseOfAccess.60")
        );
        // Toggling the tool bar checkbox also enables or disables every tool bar control through
        // updateEnabledStates.
        toolBarViewCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onToolBarViewToggled(e);
            }
        });
        toolBarSizeLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.61")
        );
        toolBarSizeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        rowsLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.63")
        );
        rowsLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        rowsPanel.setLayout(rowsLayout);
        rowsSpinner.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 13));
        rowsSpinner.setMaximumSize(new Dimension(40, 32767));
        rowsSpinner.setPreferredSize(new Dimension(40, 20));
        rowsNoteLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.ITALIC, 10));
        rowsNoteLabel.setText (
        		StringResources.getText("settings.PnlEaseOfAccess.67")
        );
        rowsPanel.setBorder(rowsBorder);
        rowsPanel.setOpaque(false);
        advancedPanel.setBorder(advancedBorder);
        advancedPanel.setOpaque(false);
        advancedPanel.setLayout(advancedLayout);
        zoneLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.68")
        );
        zoneLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        zoneColorButton.setMinimumSize(new Dimension(20, 20));
        zoneColorButton.setMaximumSize(new Dimension(20, 20));
        zoneColorButton.setPreferredSize(new Dimension(20, 20));
        zoneColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseStrideZoneColor(e);
            }
        });
        zoneTransparencyLabel.setText (
                StringResources.getText("settings.PnlEaseOfAccess.70")
        );
        zoneTransparencyLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        zoneTransparencyNote.setText (
                StringResources.getText("settings.PnlEaseOfAccess.72")
        );
        zoneTransparencyNote.setFont(new Font("Dialog", Font.PLAIN, 11));
        zonePanel.setLayout(zoneLayout);
        zonePanel.setBorder(zoneBorder);
        zonePanel.setOpaque(false);
        // Temporary background; bind replaces it with the dialog base colour from the session.
        setBackground(Color.orange);
        zoneTransparencySlider.setFocusable(false);
        zoneTransparencySlider.setMaximumSize(new Dimension(150, 24));
        // The range is 2 to 75, so the zone preview never becomes fully transparent or fully
        // opaque.
        zoneTransparencySlider.setMaximum(75);
        zoneTransparencySlider.setMinimum(2);
        zoneTransparencySlider.setOpaque(false);
        zoneTransparencySlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                onStrideTransparencyChanged(e);
            }
        });

        // From here the components are placed into their rows and the rows into the group panels;
        // the add order is the on-screen order.
        advancedLayout.setVgap(3);
        secondaryPanel.add(secondaryTitle);
        secondaryPanel.add(secondaryNameLabel);
        secondaryPanel.add(secondarySizeField);
        secondaryPanel.add(secondarySizeLabel);
        secondaryPanel.add(secondaryColorButton);
        secondaryPanel.add(secondaryColorLabel);
        secondaryPanel.add(secondaryPreview);
        performerPanel.add(performerTitle);
        performerPanel.add(performerSizeLabel);
        performerPanel.add(performerSizeField);
        performerPanel.add(performerColorLabel);
        performerPanel.add(performerColorButton);
        performerPanel.add(performerColorNoteLabel);
        performerPanel.add(performerPreview);
        countPanel.add(countSizeLabel);
        countPanel.add(countSizeSpinner);
        countPanel.add(countSuffixLabel);
        countPanel.add(countIncLabel);
        countPanel.add(countIncField);
        // Starting colour only; loadSettings replaces it with the stored or default
        // SecondaryColor.
        secondaryColorButton.setColor(Color.black);
        secondaryColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseSecondaryColor(e);
            }
        });
        // The spinner is created with a default model and switched to countSizeModel here;
        // loadSettings and saveSettings work through countSizeModel.
        countSizeSpinner.setModel(countSizeModel);
        countSizeSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                modified = true;
            }
        });
        rowsSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                modified = true;
            }
        });
        colorsPanel.add(performerPanel);
        colorsPanel.add(secondaryPanel);
        sizesPanel.add(countPanel);
        sizesPanel.add(accessPanel);
        // Top-level order is options, sizes, colours, advanced, then the bottom group at the end
        // of initUi, followed by the dialog button row.
        add(optionsPanel);
        rowsPanel.add(rowsLabel);
        rowsPanel.add(rowsSpinner);
        rowsPanel.add(rowsNoteLabel);
        optionsPanel.add(toolBarViewCheckbox);
        optionsPanel.add(toolBarPanel);
        optionsPanel.add(orientationPanel);
        optionsPanel.add(rowsPanel);
        orientationPanel.add(orientationLabel);
        orientationPanel.add(horizontalRadio);
        orientationPanel.add(verticalRadio);
        orientationPanel.add(orientationNoteLabel);
        handlePanel.add(handleLabel);
        handlePanel.add(handleSlider);
        handlePanel.add(handleSuffixLabel);
        handlePanel.add(handlePreview);
        toolBarPanel.add(toolBarLabel);
        toolBarPanel.add(toolBarSizeSlider);
        toolBarPanel.add(toolBarSizeLabel);
        add(sizesPanel);
        add(colorsPanel);
        add(advancedPanel);
        advancedPanel.add(handlePanel);
        advancedPanel.add(zonePanel);
        zonePanel.add(zoneLabel);
        zonePanel.add(zoneColorButton);
        zonePanel.add(zoneTransparencyLabel);
        zonePanel.add(zoneTransparencySlider);
        zonePanel.add(zoneTransparencyNote);
        zonePanel.add(zonePreview);
        dialogPanel.add(dialogButton);

        // The button group keeps exactly one orientation selected once loadSettings has selected
        // one.
        orientationGroup.add(horizontalRadio);
        orientationGroup.add(verticalRadio);
        // One shared listener marks the panel modified for both orientation radios and the
        // detached checkbox.
        java.awt.event.ActionListener markModified = new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modified = true;
            }
        };
        horizontalRadio.addActionListener(markModified);
        verticalRadio.addActionListener(markModified);
        detachedCheckbox.addActionListener(markModified);

        // The detached row is added last inside the options group, below the rows spinner.
        optionsPanel.add(detachedPanel);
        detachedPanel.setLayout(new BoxLayout(detachedPanel, BoxLayout.X_AXIS));
        detachedPanel.setOpaque(false);

        detachedPanel.add(detachedSpacer);
        // The spaces in this label indent the detached checkbox under the other tool bar options.
        detachedSpacer.setText("       ");

        detachedPanel.add(detachedCheckbox);
        detachedCheckbox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        detachedCheckbox.setOpaque(false);
        detachedCheckbox.setFocusPainted(false);
        detachedCheckbox.setText(StringResources.getText("settings.PnlEaseOfAccess.76"));

        detachedPanel.add(detachedNoteLabel);
        detachedNoteLabel.setFont (new java.awt.Font("Dialog", java.awt.Font.ITALIC, 10));
        detachedNoteLabel.setText(
                StringResources.getText("settings.PnlEaseOfAccess.78")
        );

        // The bottom group reuses consoleSizeBorder and holds the two tool checkboxes added
        // earlier, followed by the console size row.
        bottomPanel.setBorder(consoleSizeBorder);
        bottomPanel.setOpaque(false);
        bottomPanel.setLayout(bottomLayout);
        bottomLayout.setVgap(0);
        bottomLayout.setHgap(0);
        add(bottomPanel);

        bottomPanel.add(consoleSizePanel);

        consoleSizePanel.setOpaque(false);
        consoleSizePanel.setLayout(new BoxLayout(consoleSizePanel, BoxLayout.X_AXIS));
        consoleSizePanel.add(consoleSmallestLabel);
        consoleSmallestLabel.setFont(new Font("", Font.PLAIN, 11));
        // These two label texts are literal strings rather than entries from StringResources.
        consoleSmallestLabel.setText("Console Panel Size:   Smallest    ");
        consoleSizePanel.add(consoleSizeSlider);
        consoleSizePanel.add(consoleLargestLabel);
        consoleLargestLabel.setFont(new Font("", Font.PLAIN, 11));
        consoleLargestLabel.setText("Largest (Whiteboard friendly)");
        // The dialog button row is the last component in the main panel.
        add(dialogPanel);
    }

    /**
     * Parses the secondary size field as a decimal int. Any failure, such as empty text, letters
     * or a value beyond int range, yields 1; for example "12" gives 12 and "abc" gives 1, while
     * "-3" parses and is returned unchanged.
     */
    private int readSecondarySize() {
        int brushSize;
        try {
            brushSize = (new Integer(
                    secondarySizeField.getText()
            )).intValue();
        } catch (Exception ex) {
            brushSize = 1;
        }
        return brushSize;
    }

    /**
     * Same parsing as readSecondarySize but for the performer size field, again falling back to 1
     * when the text does not parse.
     */
    private int readPerformerSize() {
        int brushSize;
        try {
            brushSize = (new Integer(
                    performerSizeField.getText()
            )).intValue();
        } catch (Exception ex) {
            brushSize = 1;
        }
        return brushSize;
    }

    /**
     * Initialize form from settings.
     */
    private void loadSettings() {

        // The Preferences object comes from the bound session, so this fails if bind has not
        // supplied one.
        Preferences prefs = session.getNetworkHandler();

        // The flag is cleared before the controls are filled, so values written in this method are
        // not meant to count as user edits.
        modified = false;

        // The increment and both brush sizes are read and later written back as raw text in the
        // Display section, so the fields show exactly what is stored.
        countIncField.setText(prefs.getPrefs().getRaw("Display", "CountTrackInc", Integer.toString(8)));
        countSizeModel.setValue(new Integer(prefs.getDisplayInt("CountTrackSize", 4)));
        performerColorButton.setColor(prefs.getDisplayColor("NewPerformerColor", AppConstants.highlightColor));
        secondaryColorButton.setColor(prefs.getDisplayColor("SecondaryColor", AppConstants.textColor));
        performerSizeField.setText(prefs.getPrefs().getRaw("Display", "NewPerformerSize", Integer.toString(7)));
        secondarySizeField.setText(prefs.getPrefs().getRaw("Display", "SecondarySize", Integer.toString(4)));
        toolBarViewCheckbox.setSelected(prefs.getDisplayBoolean("ToolBarView", true));
        // Each if maps a stored pixel size to a slider position, 18 to 0, 24 to 1 and 36 to 2; any
        // other stored value leaves the slider at its current position, which on the first load is
        // 2.
        if (prefs.getDisplayInt("ToolBarSize", 18) == 18) {
            toolBarSizeSlider.setValue(0);
        }
        if (prefs.getDisplayInt("ToolBarSize", 18) == 24) {
            toolBarSizeSlider.setValue(1);
        }
        if (prefs.getDisplayInt("ToolBarSize", 18) == 36) {
            toolBarSizeSlider.setValue(2);
        }
        // Same mapping for the console size; the default of 18 selects position 0.
        if (prefs.getDisplayInt("ConsoleSize", 18) == 18) {
            consoleSizeSlider.setValue(0);
        }
        if (prefs.getDisplayInt("ConsoleSize", 18) == 24) {
            consoleSizeSlider.setValue(1);
        }
        if (prefs.getDisplayInt("ConsoleSize", 18) == 36) {
            consoleSizeSlider.setValue(2);
        }
        // Only "horz", in any letter case, selects horizontal; any other stored text selects
        // vertical.
        if (prefs.getDisplayString("ToolBarOrientation", "horz").equalsIgnoreCase("horz")) {
            horizontalRadio.setSelected(true);
        } else {
            verticalRadio.setSelected(true);
        }

        detachedCheckbox.setSelected(prefs.getDisplayBoolean("ToolBarDetached", false));

        // The default of 9 is the slider minimum; a stored value outside 9 to 20 is clamped by the
        // slider model.
        handleSlider.setValue(prefs.getDisplayInt("EditHandleSize", 9));
        toolBarRowsModel.setValue (new Integer(prefs.getDisplayInt("ToolBarRows", 2)));
        zoneColorButton.setColor(prefs.getDisplayColor("StrideZoneColor", AppConstants.strideZoneColor));
        // The default of 30 paints the zone preview at 0.30 opacity.
        zoneTransparencySlider.setValue(prefs.getDisplayInt("StrideZoneTransparency", 30));
        // These two flags live under the AllTools control panel section rather than under Display.
        alwaysShowSymbolsCheckbox.setSelected(prefs.getControlPanelBoolean("AllTools", "AlwaysShowSymbols", false));
        curvedCheckbox.setSelected(prefs.getControlPanelBoolean("AllTools", "AlwaysUseCurved", false));
    }

    /**
     * Called when the increment field is edited.
     */
    private void onCountIncKey(KeyEvent e) {
        // Marks the panel modified; the count increment has no preview to refresh.
        modified = true;
    }

    /**
     * Called when the secondary size field is edited.
     */
    private void onSecondarySizeKey(KeyEvent e) {
        // refresh the preview
        secondaryPreview.repaint();
        // The repaint re-parses the field through readSecondarySize, so the preview dot follows
        // the typed size immediately.
        modified = true; // flag configuration as changed
    }

    /**
     * Called when the secondary color button is clicked.
     */
    private void chooseSecondaryColor(ActionEvent e) {
        // Choose the secondary color
        JColorChooser CC = new JColorChooser();
        // showDialog returns null when the user cancels, which the check below handles by keeping
        // the old colour; the panel is still marked modified either way.
        Color selectedColor =
                CC.showDialog(
                    owner.getWindow(),
                    StringResources.getText("settings.PnlEaseOfAccess.5"),
                    secondaryColorButton.getColor());
        if (selectedColor != null) {
            secondaryColorButton.setColor(selectedColor);
        }
        secondaryPreview.repaint();
        modified = true; // flag configuration as changed
    }

    /**
     * Called when the performer size field is edited.
     */
    private void onPerformerSizeKey(KeyEvent e) {
        // refresh the preview
        performerPreview.repaint();
        modified = true; // flag configuration as changed
    }

    /**
     * Same flow as chooseSecondaryColor: the chooser is seeded with the current swatch colour, a
     * null result leaves it unchanged, and the preview and dirty flag are updated either way.
     */
    private void choosePerformerColor(ActionEvent e) {
        // Choose the performer color
        JColorChooser CC = new JColorChooser();
        Color selectedColor =
                CC.showDialog(
                    owner.getWindow(),
                    StringResources.getText("settings.PnlEaseOfAccess.102"),
                    performerColorButton.getColor());
        if (selectedColor != null) {
            performerColorButton.setColor(selectedColor);
        }
        performerPreview.repaint();
        modified = true; // flag configuration as changed
    }

    /**
     * Clears the prompts held by the session's preferences object first, then opens the helper
     * editor dialog owned by the workspace window.
     */
    private void openSettingsDialog(ActionEvent e) {
        session.getNetworkHandler().clearPrompts();
        HelperEditorDialog helperEditor = new HelperEditorDialog(owner.getWindow(), session);
        helperEditor.setVisible(true);
    }

    /**
     * The repaint makes HandlePreviewPanel redraw its square at the slider's new value.
     */
    private void onHandleSizeChanged(ChangeEvent e) {
        modified = true;
        handlePreview.repaint();
    }

    /**
     * Fixed 24 by 24 preview that draws a red square outline whose side equals the handle slider
     * value.
     */
    private class HandlePreviewPanel extends JPanel {
        private int previewSize = 24;

        public HandlePreviewPanel() {
            setBorder(BorderFactory.createLoweredBevelBorder());
            setMaximumSize(new Dimension(previewSize, previewSize));
            setMinimumSize(new Dimension(previewSize, previewSize));
            setPreferredSize(new Dimension(previewSize, previewSize));
        }

        public void paint(Graphics g) {
            super.paint(g);
            g.setColor(Color.red);
            // The square is centred on (12, 12): for a side of 9 the corner is at 12 - 4 = 8, and
            // for the maximum of 20 it is at 2, so it stays inside the 24-pixel panel.
            int x = previewSize / 2;
            int y = previewSize / 2;
            int sideDim = handleSlider.getValue();
            g.drawRect(x - sideDim / 2, y - sideDim / 2, sideDim, sideDim);
        }
    }

    /**
     * Marks the change and then refreshes which tool bar controls are enabled.
     */
    private void onToolBarViewToggled(ActionEvent e) {
        modified = true;
        updateEnabledStates();
    }

    /** Bind UI to application session.
     */
    public void bind (WorkspaceView owner, Application session) {
        // Stores the owner and session before anything that uses them; the background colour,
        // settings load and enabled states all depend on these being set.
        this.session = session;
        this.owner = owner;
        setBackground(session.getDialogs().getBaseColor());
        loadSettings();

        // Enable or disable the tool bar controls
        updateEnabledStates();
    }

    /**
     * Every tool bar control and its labels follow the tool bar checkbox; the handle, zone, colour
     * and size controls are not affected.
     */
    private void updateEnabledStates() {
        boolean useToolbar = toolBarViewCheckbox.isSelected();
        toolBarSizeSlider.setEnabled(useToolbar);
        horizontalRadio.setEnabled(useToolbar);
        verticalRadio.setEnabled(useToolbar);
        detachedCheckbox.setEnabled(useToolbar);
        toolBarLabel.setEnabled(useToolbar);
        toolBarSizeLabel.setEnabled(useToolbar);
        orientationLabel.setEnabled(useToolbar);
        orientationNoteLabel.setEnabled(useToolbar);
        rowsLabel.setEnabled(useToolbar);
        rowsNoteLabel.setEnabled(useToolbar);
        rowsSpinner.setEnabled(useToolbar);
    }

    /**
     * Same flow as the other colour choosers, applied to the zone colour swatch and the zone
     * preview.
     */
    private void chooseStrideZoneColor(ActionEvent e) {
        // Choose the zone color
        JColorChooser CC = new JColorChooser();
        Color selectedColor =
                CC.showDialog(
                    owner.getWindow(),
                    StringResources.getText("settings.PnlEaseOfAccess.103"),
                    zoneColorButton.getColor());
        if (selectedColor != null) {
            zoneColorButton.setColor(selectedColor);
        }
        modified = true;
        zonePreview.repaint();
    }

    /**
     * The repaint redraws the zone preview with the slider's new alpha.
     */
    private void onStrideTransparencyChanged(ChangeEvent e) {
        modified = true;
        zonePreview.repaint();
    }

    /**
     * Fixed 24 by 24 preview showing a translucent zone disc over a black cross, so the chosen
     * transparency can be judged.
     */
    private class ZonePreviewPanel extends JPanel {
        private int previewSize = 24;

        public ZonePreviewPanel() {
            setBorder(BorderFactory.createLoweredBevelBorder());
            setMaximumSize(new Dimension(previewSize, previewSize));
            setMinimumSize(new Dimension(previewSize, previewSize));
            setPreferredSize(new Dimension(previewSize, previewSize));
        }

        public void paint(Graphics g) {
            // normal
            super.paint(g);
            // The cross is drawn first at full opacity so the disc painted over it shows how much
            // of it remains visible.
            g.setColor(Color.black);
            g.drawLine(8, 8, 16, 16);
            g.drawLine(8, 16, 16, 8);

            // translucent
            Graphics2D g2 = (Graphics2D)g;
            g.setColor(zoneColorButton.getColor());
            // Slider value divided by 100 gives the alpha, so 30 gives 0.30 and the range 2 to 75
            // gives 0.02 to 0.75.
            g2.setComposite(
                    AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    (float)zoneTransparencySlider.getValue()/100));
            g2.fillOval(2, 2, 20, 20);
            // Restores a fully opaque composite so the alpha does not carry over to later drawing
            // on this Graphics.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        }

    }

    /**
     * Does nothing unless a change was recorded; otherwise it writes every setting shown on the
     * panel, persists them once, and clears the flag.
     */
    public void saveSettings() {
        if (!modified) {
            return;
        }

        Preferences prefs = session.getNetworkHandler();
        // The increment and size fields are stored exactly as typed, without parsing.
        prefs.getPrefs().putRaw("Display", "CountTrackInc", countIncField.getText());
        prefs.setDisplayInt("CountTrackSize", ((Integer)countSizeModel.getValue()).intValue());
        prefs.setDisplayColor("NewPerformerColor", performerColorButton.getColor());
        prefs.setDisplayColor("SecondaryColor", secondaryColorButton.getColor());
        prefs.getPrefs().putRaw("Display", "NewPerformerSize", performerSizeField.getText());
        prefs.getPrefs().putRaw("Display", "SecondarySize", secondarySizeField.getText());
        prefs.setDisplayBoolean("ToolBarView", toolBarViewCheckbox.isSelected());
        prefs.setDisplayBoolean("ToolBarDetached", detachedCheckbox.isSelected());
        // Inverse of the loadSettings mapping: position 0 stores 18, 1 stores 24 and 2 stores 36.
        if (toolBarSizeSlider.getValue() == 0) {
            prefs.setDisplayInt("ToolBarSize", 18);
        }
        else if (toolBarSizeSlider.getValue() == 1) {
            prefs.setDisplayInt("ToolBarSize", 24);
        }
        else if (toolBarSizeSlider.getValue() == 2) {
            prefs.setDisplayInt("ToolBarSize", 36);
        }
        // Console size uses the same position-to-pixel mapping as the tool bar size.
        if (consoleSizeSlider.getValue() == 0) {
            prefs.setDisplayInt("ConsoleSize", 18);
        }
        else if (consoleSizeSlider.getValue() == 1) {
            prefs.setDisplayInt("ConsoleSize", 24);
        }
        else if (consoleSizeSlider.getValue() == 2) {
            prefs.setDisplayInt("ConsoleSize", 36);
        }
        // Horizontal stores "horz" and anything else stores "vert", which loadSettings reads back
        // as vertical.
        if (horizontalRadio.isSelected()) {
            prefs.setDisplayString("ToolBarOrientation", "horz");
        }
        else {
            prefs.setDisplayString("ToolBarOrientation", "vert");
        }
        if (horizontalRadio.isSelected()) {
            prefs.setDisplayString("ToolBarOrientation", "horz");
        }
        else {
            prefs.setDisplayString("ToolBarOrientation", "vert");
        }
        prefs.setDisplayInt("EditHandleSize", handleSlider.getValue());
        // getNumber reads the rows value straight from the model behind the rows spinner.
        prefs.setDisplayInt("ToolBarRows", toolBarRowsModel.getNumber().intValue());
        prefs.setDisplayColor("StrideZoneColor", zoneColorButton.getColor());
        prefs.setDisplayInt("StrideZoneTransparency", zoneTransparencySlider.getValue());
        prefs.setControlPanelBoolean("AllTools", "AlwaysShowSymbols", alwaysShowSymbolsCheckbox.isSelected());
        prefs.setControlPanelBoolean("AllTools", "AlwaysUseCurved", curvedCheckbox.isSelected());

        // Persists all the values written above in a single call, after every put has been made.
        prefs.saveSettings();
        modified = false;
    }

    /**
     * Paints a white 20 by 20 square inside the bevel with a dot of the performer colour whose
     * diameter comes from readPerformerSize.
     */
    class PerformerPreviewPanel extends JPanel {
        public PerformerPreviewPanel() {
            setBorder(BorderFactory.createLoweredBevelBorder());
            setPreferredSize(new Dimension(22, 22));
            setMaximumSize(new Dimension(22, 22));
        }

        public void paint(Graphics g) {
            super.paint(g);
            int brushSize = readPerformerSize();
            g.setColor(Color.white);
            g.fillRect(1, 1, 20, 20);
            g.setColor(performerColorButton.getColor());
            // The dot is centred near (10, 10): a size of 7 puts its corner at 10 - 3 = 7, so it
            // spans 7 to 14.
            g.fillOval(10 - (brushSize / 2), 10 - (brushSize / 2), brushSize, brushSize);
        }
    }

    /**
     * Same preview as PerformerPreviewPanel, but driven by the secondary size field and colour
     * swatch.
     */
    class SecondaryPreviewPanel extends JPanel {
        public SecondaryPreviewPanel() {
            setBorder(BorderFactory.createLoweredBevelBorder());
            setPreferredSize(new Dimension(22, 22));
            setMaximumSize(new Dimension(22, 22));
        }

        public void paint(Graphics g) {
            super.paint(g);
            // An unparseable size falls back to 1, so the preview then shows a one-pixel dot.
            int brushSize = readSecondarySize();
            g.setColor(Color.white);
            g.fillRect(1, 1, 20, 20);
            g.setColor(secondaryColorButton.getColor());
            g.fillOval(10 - (brushSize / 2), 10 - (brushSize / 2), brushSize, brushSize);
        }
    }
}
