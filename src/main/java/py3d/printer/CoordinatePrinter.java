/*
 * Builds a modal options dialog for printing drill coordinate sheets, and runs the chosen report
 * on a background thread. The constructor loads stored printing preferences into the widgets, and
 * saveSettings writes them back. The Print and PDF buttons start run(), which calls
 * printDirectorCoords or printPlayerCoords. printDirectorCoords makes one page per set, listing
 * the selected performers; printPlayerCoords makes one sheet per performer, listing the sets. Both
 * paths queue J2PrinterWorks pageables on the application's print controller, then either write a
 * PDF or open a print preview. A nested listener on that controller switches the footer between
 * the button card and the progress card.
 */
package py3d.printer;

import app.curve.Drill;
import app.curve.Marker;
import app.curve.PackageArchive;
import app.curve.PageList;
import app.curve.Performer;
import app.curve.PointSeries;
import app.curve.Production;
import app.curve.Property;
import app.format.CoordFormatter;
import app.axis.ElementList;
import app.license.FileUtil;
import app.license.PrintController;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.ComboBox;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;

import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2TextPrinter;
import com.wildcrest.j2printerworks.PrintingEventHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.dialog2.LargePrintJobsDialog;
import py3d.editor.DrawingEditor;
import py3d.printer2.PrintStylePane;

/**
 * Implements Runnable so the dialog itself is the body of the job thread that onPrintClicked and
 * onPdfClicked start. run() reads the checkboxes, radios and combos directly, so a job uses
 * whatever options are on screen at the moment each one is read.
 */
public class CoordinatePrinter extends JDialog implements Runnable {
    /**
     * Owner frame, used for the PDF file chooser and the large-jobs dialog. Only the six-argument
     * constructor assigns it.
     */
    private Frame parentFrame;
    /**
     * Print controller taken from the application. Every pageable is queued here. The page
     * listener is attached to it in the full constructor and detached when the dialog is closed.
     */
    private PrintController printJob;
    /**
     * Editor whose selectedShapes list supplies the performers, their order and their positions
     * for both report kinds. Several methods re-point and re-sort that list as a side effect.
     */
    private DrawingEditor chartDocument;
    /**
     * Non-null from the moment a job thread is created until run() clears it on the event thread.
     * While it is set, the Print and PDF handlers return at once, so only one job runs at a time.
     */
    private Thread worker = null;
    private ElementList elementList;
    private Drill drill;
    /**
     * Chart index of the current set. Director reports use it to find the single set to print, and
     * the selection is pointed at it before performer reports.
     */
    private int chartIndex = 0;
    private Application application;
    // When set, only a few entries are printed and a notice is appended.
    private boolean compactMode = true;
    /**
     * Set per job: onPdfClicked sets it after a file is chosen, and onPrintClicked clears it. The
     * worker reads it only after all pages are queued, to choose between PDF output and the
     * preview.
     */
    private boolean saveToPdf = false;
    /**
     * Suggested name shown in the save dialog. After a successful choice it holds the picked name
     * with its extension replaced by pdf.
     */
    private String pdfFileName = StringResources.getText("printer.CoordinatePrinter.0");
    /**
     * Null until the first successful file choice. After that it holds the chosen directory joined
     * with the file name, and that combined string is what printToPdf receives.
     */
    private String pdfDirectory = null;
    /**
     * Built in the full constructor from the stage element list. applyFormatOptions reconfigures
     * its precision and terms before each report, and its labels also produce the column headings.
     */
    private CoordFormatter coordFormatter;
    /**
     * Four entries for the performer combo. saveSettings and printPlayerCoords read indexes 0 to 3
     * as 1, 2, 4 and 6 sets per sheet.
     */
    private final String[] studentCountLabels = new String[]{StringResources.getText("printer.CoordinatePrinter.1"), StringResources.getText("printer.CoordinatePrinter.2"), StringResources.getText("printer.CoordinatePrinter.3"), StringResources.getText("printer.CoordinatePrinter.4")};
    /**
     * Four entries for the director combo, read by printDirectorCoords with the same table:
     * indexes 0 to 3 mean 1, 2, 4 and 6 sets per sheet.
     */
    private final String[] directorCountLabels = new String[]{StringResources.getText("printer.CoordinatePrinter.5"), StringResources.getText("printer.CoordinatePrinter.6"), StringResources.getText("printer.CoordinatePrinter.7"), StringResources.getText("printer.CoordinatePrinter.8")};
    /**
     * A single instance is both added to and removed from the print controller, so removal targets
     * the object that was registered.
     */
    private final PageEventHandler pageListener = new PageEventHandler();
    private final JPanel mainPanel = new JPanel();
    /**
     * The performer and director radios are not placed in a ButtonGroup. selectPerformerReport and
     * selectDirectorReport keep them exclusive by setting both radios every time.
     */
    private final AntialiasedRadioButton performerRadio = new AntialiasedRadioButton();
    private final AntialiasedRadioButton directorRadio = new AntialiasedRadioButton();
    private final AntialiasedButton printButton = new AntialiasedButton();
    private final AntialiasedButton closeButton = new AntialiasedButton();
    private final CheckBox allSetsCheck = new CheckBox();
    private final AntialiasedRadioButton wholeRadio = new AntialiasedRadioButton();
    private final AntialiasedRadioButton halfRadio = new AntialiasedRadioButton();
    private final AntialiasedRadioButton quarterRadio = new AntialiasedRadioButton();
    /**
     * Disabled until the director report is selected. It decides whether a director job prints
     * every visible set or only the current chart's set.
     */
    private final CheckBox allSetDirectorCheck = new CheckBox();
    private final AntialiasedButton resetTermsButton = new AntialiasedButton();
    private final TextLabel leftTermLabel = new TextLabel();
    private final TextLabel rightTermLabel = new TextLabel();
    private final TextLabel topTermLabel = new TextLabel();
    private final TextLabel bottomTermLabel = new TextLabel();
    private final JTextField leftTermField = new JTextField();
    private final JTextField rightTermField = new JTextField();
    private final JTextField topTermField = new JTextField();
    private final JTextField bottomTermField = new JTextField();
    private final AntialiasedRadioButton labelSortRadio = new AntialiasedRadioButton();
    private final AntialiasedRadioButton symbolSortRadio = new AntialiasedRadioButton();
    private final AntialiasedRadioButton nameSortRadio = new AntialiasedRadioButton();
    private final AntialiasedRadioButton idSortRadio = new AntialiasedRadioButton();
    private final AntialiasedRadioButton shapeSortRadio = new AntialiasedRadioButton();
    /**
     * Mirrors the first number of the drill's set series. Key releases in this field write the
     * value straight back to the drill.
     */
    private final JTextField startNumberField = new JTextField();
    private final TextLabel startNumberLabel = new TextLabel();
    /**
     * When checked, subset entries are skipped in both report kinds. They are also skipped when
     * previousSetNumber counts steps between sets.
     */
    private final CheckBox omitSubSetsCheck = new CheckBox();
    private final AntialiasedRadioButton eighthRadio = new AntialiasedRadioButton();
    private final Border panelBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    private final JPanel reportTypePanel = new JPanel();
    private final layout.StretchFlowLayout reportTypeLayout = new layout.StretchFlowLayout();
    private final JPanel termsPanel = new JPanel();
    private final layout.StretchFlowLayout termsLayout = new layout.StretchFlowLayout();
    private final JPanel leftTermPanel = new JPanel();
    private final JPanel rightTermPanel = new JPanel();
    private final JPanel topTermPanel = new JPanel();
    private final JPanel bottomTermPanel = new JPanel();
    private final layout.BoxLayoutAdapter leftTermLayout = new layout.BoxLayoutAdapter();
    private final layout.BoxLayoutAdapter rightTermLayout = new layout.BoxLayoutAdapter();
    private final layout.BoxLayoutAdapter topTermLayout = new layout.BoxLayoutAdapter();
    private final layout.BoxLayoutAdapter bottomTermLayout = new layout.BoxLayoutAdapter();
    private final layout.BoxLayoutAdapter stepsLayout = new layout.BoxLayoutAdapter();
    private final layout.BoxLayoutAdapter horizontalLayout = new layout.BoxLayoutAdapter();
    private final layout.BoxLayoutAdapter sidelineLayout = new layout.BoxLayoutAdapter();
    private final layout.BoxLayoutAdapter customTermsLayout = new layout.BoxLayoutAdapter();
    private final layout.BoxLayoutAdapter verticalLayout = new layout.BoxLayoutAdapter();
    private final JPanel coordsPanel = new JPanel();
    private final layout.StretchFlowLayout coordsLayout = new layout.StretchFlowLayout();
    private final JPanel resolutionPanel = new JPanel();
    private final GridLayout resolutionLayout = new GridLayout();
    private final JPanel omitPanel = new JPanel();
    private final layout.BoxLayoutAdapter omitLayout = new layout.BoxLayoutAdapter();
    private final JPanel sortPanel = new JPanel();
    private final layout.StretchFlowLayout sortLayout = new layout.StretchFlowLayout();
    private final JPanel southPanel = new JPanel();
    private final JPanel optionsGridPanel = new JPanel();
    private final GridLayout optionsGridLayout = new GridLayout();
    private final BorderLayout mainLayout = new BorderLayout();
    private final BorderLayout contentLayout = new BorderLayout();
    private final JPanel buttonPanel = new JPanel();
    private final BorderLayout southLayout = new BorderLayout();
    /**
     * Enabled only when the drill has a label. When checked, performer reports gather every page
     * of that production into one flow per performer.
     */
    private final CheckBox mergeCoordsCheck = new CheckBox();
    private final JPanel perSetPanel = new JPanel();
    private final PaddedTextArea helpTextArea = new PaddedTextArea();
    private final layout.BoxLayoutAdapter perSetLayout = new layout.BoxLayoutAdapter();
    private final TextLabel mergeSubtitleLabel = new TextLabel();
    private final JPanel blankPanel = new JPanel();
    private final Border resolutionBorder = BorderFactory.createEmptyBorder(0, 20, 0, 0);
    private final Border sortEtchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(156, 156, 158));
    private final Border sortTitledBorder = new TitledBorder(this.sortEtchedBorder, StringResources.getText("printer.CoordinatePrinter.9"));
    private final Border coordsEtchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(156, 156, 158));
    private final Border coordsTitledBorder = new TitledBorder(this.coordsEtchedBorder, StringResources.getText("printer.CoordinatePrinter.10"));
    private final Border termsEtchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(156, 156, 158));
    private final Border termsTitledBorder = new TitledBorder(this.termsEtchedBorder, StringResources.getText("printer.CoordinatePrinter.11"));
    private final TextLabel studentCountLabel = new TextLabel();
    private final ComboBox studentCountBox = new ComboBox();
    private final JPanel studentCountPanel = new JPanel();
    private final Border studentEmptyBorder = BorderFactory.createEmptyBorder(0, 20, 0, 0);
    private final Border perSetEmptyBorder = BorderFactory.createEmptyBorder(0, 20, 0, 0);
    private final Border setTitleEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(156, 156, 158));
    private final Border setTitleTitledBorder = new TitledBorder(this.setTitleEtchedBorder, StringResources.getText("printer.CoordinatePrinter.12"));
    /**
     * Title border wrapped with 5 pixels of right padding. It is used around the report type
     * panel.
     */
    private final Border performerBorder = BorderFactory.createCompoundBorder(this.setTitleTitledBorder, BorderFactory.createEmptyBorder(0, 0, 0, 5));
    private final layout.BoxLayoutAdapter studentCountLayout = new layout.BoxLayoutAdapter();
    private final JPanel directorCountPanel = new JPanel();
    private final TextLabel directorCountLabel = new TextLabel();
    private final ComboBox directorCountBox = new ComboBox();
    private final layout.BoxLayoutAdapter directorCountLayout = new layout.BoxLayoutAdapter();
    private final Border directorPanelBorder = BorderFactory.createEmptyBorder(0, 20, 0, 0);
    private final AntialiasedButton previewButton = new AntialiasedButton();
    private final JPanel previewPanel = new JPanel();
    private final JPanel cardPanel = new JPanel();
    /**
     * Switches the south-east area between the "buttons" card and the "progress" card. Those names
     * must match the ones registered in initComponents.
     */
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel progressPanel = new JPanel();
    private final TextLabel progressLabel = new TextLabel();
    private final AntialiasedButton backButton = new AntialiasedButton();
    private final GridLayout progressLayout = new GridLayout();
    private final layout.BoxLayoutAdapter previewLayout = new layout.BoxLayoutAdapter();
    private final GridLayout buttonLayout = new GridLayout();
    private final CheckBox printIdCheck = new CheckBox();
    private final ButtonGroup sortGroup = new ButtonGroup();
    private final ButtonGroup resolutionGroup = new ButtonGroup();
    private final CheckBox timeDateCheck = new CheckBox();
    private final JButton pdfButton = new JButton();
    /**
     * When checked, sets whose visible flag is false are skipped in both report loops.
     */
    private final CheckBox selectedChartsCheck = new CheckBox();
    private final JPanel customTermsPanel = new JPanel();
    /**
     * Toggles whether the steps, yard line and sideline terms are editable. Its state is also
     * passed as the flag to the formatter's long labels.
     */
    private final CheckBox customTermsCheck = new CheckBox();
    private final PaddedTextArea customTermsHint = new PaddedTextArea();
    private final JPanel stepsPanel = new JPanel();
    private final TextLabel stepsLabel = new TextLabel();
    private final JTextField stepsField = new JTextField();
    private final JPanel horizontalPanel = new JPanel();
    private final TextLabel horizontalLabel = new TextLabel();
    private final JTextField horizontalField = new JTextField();
    private final JPanel sidelinePanel = new JPanel();
    private final TextLabel sidelineLabel = new TextLabel();
    private final JTextField sidelineField = new JTextField();
    private final JPanel verticalPanel = new JPanel();
    private final TextLabel verticalLabel = new TextLabel();
    private final JTextField verticalField = new JTextField();
    /**
     * Adds a title column to performer sheets. It also changes the column titles and the
     * x-coordinate padding in buildPlayerCoords.
     */
    private final CheckBox setTitleCheck = new CheckBox();
    /**
     * Created here, but added to its group and panel only at the end of initComponents, which
     * makes it the last cell of the resolution grid.
     */
    private final AntialiasedRadioButton tenthRadio = new AntialiasedRadioButton();

    /**
     * Base constructor used by the others. Any exception while building the widgets is printed and
     * swallowed, so a failure leaves a partly built dialog rather than throwing to the caller.
     */
    public CoordinatePrinter(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            // Closing the window releases the dialog rather than only hiding it.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            initComponents();
            // Fixed 600 by 600 size, set after the widgets exist and before centring, so centring
            // uses the final size.
            setSize(new Dimension(600, 600));
            WindowUtil.centerOn(frame, this);
            WindowUtil.bindDefaultButtons(getRootPane(), this.printButton, this.closeButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No owner, empty title, modeless. It never sets the application, drill, editor or print
     * controller, so the settings and printing paths depend on the six-argument constructor.
     */
    public CoordinatePrinter() {
        this(null, "", false);
    }

    /**
     * Full constructor. The order matters: the widgets exist after this(...); the combo models
     * must be installed before loadSettings selects indexes in them; and updateSetOptions runs
     * after loadSettings, so the editor state decides the all-sets checkbox.
     */
    public CoordinatePrinter(Frame frame, Application application, Drill drill, DrawingEditor editor, WorkspaceView workspaceView, int chartIndex) {
        this(frame, StringResources.getText("printer.CoordinatePrinter.20"), true);
        this.parentFrame = frame;
        this.printJob = application.getBundleStore();
        this.chartDocument = editor;
        this.elementList = workspaceView.getMainPanel().getStagePanel().elements;
        this.drill = drill;
        this.chartIndex = chartIndex;
        this.application = application;
        // Uses the non-short-circuit OR, so both the drill flag and the licence check are
        // evaluated. Either one being true limits the output.
        this.compactMode = drill.flagLock | application.getUpdater().isFeatureRestricted(LicenseManager.EDITION_NONE);
        this.coordFormatter = new CoordFormatter(this.elementList);
        this.pdfButton.setVisible(true);
        // Overrides the red background set in initComponents with the application's dialog colour.
        this.mainPanel.setBackground(application.getDialogs().getBaseColor());
        // Applies the drill's cast table here. printDirectorCoords applies it again at the start
        // of each director job.
        drill.applyCastTable();
        this.studentCountBox.setModel(new DefaultComboBoxModel<>(this.studentCountLabels));
        this.directorCountBox.setModel(new DefaultComboBoxModel<>(this.directorCountLabels));
        loadSettings();
        // The field shows the series' first number as text. Later edits reach the drill through
        // onStartNumberChanged.
        int firstNumber = drill.getPtab().getFirstNumber();
        this.startNumberField.setText(new StringBuilder().append(firstNumber).toString());
        updateSetOptions();
        // Matches the hasLabel test that printPlayerCoords repeats before building merged drills.
        this.mergeCoordsCheck.setEnabled(drill.hasLabel());
        // The controller is reset before the listener is attached. The footer then starts on the
        // button card.
        this.printJob.reset();
        this.printJob.addPropertyListener(this.pageListener);
        this.cardLayout.show(this.cardPanel, "buttons");
    }

    /**
     * Creates, styles and lays out every widget and wires each button to its handler. Only widget
     * defaults are set here; loadSettings later replaces most selections and texts with stored
     * preferences.
     */
    private void initComponents() throws Exception {
        this.helpTextArea.setBorder(null);
        this.mainPanel.setLayout(this.mainLayout);
        // Performer is the widget default. It stays selected when the stored report type matches
        // neither recognised value.
        this.performerRadio.setSelected(true);
        this.performerRadio.setText(StringResources.getText("printer.CoordinatePrinter.23"));
        this.performerRadio.setFocusPainted(false);
        this.performerRadio.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.performerRadio.setOpaque(false);
        // Each listener forwards to a private handler on the outer instance, so the handlers can
        // be changed without touching the wiring.
        this.performerRadio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                CoordinatePrinter.this.onPerformerSelected(actionEvent);
            }
        });
        this.directorRadio.setText(StringResources.getText("printer.CoordinatePrinter.25"));
        this.directorRadio.setFocusPainted(false);
        this.directorRadio.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.directorRadio.setOpaque(false);
        this.directorRadio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                CoordinatePrinter.this.onDirectorSelected(actionEvent);
            }
        });
        this.printButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.printButton.setFocusPainted(false);
        this.printButton.setText(StringResources.getText("printer.CoordinatePrinter.28"));
        this.printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                CoordinatePrinter.this.onPrintClicked(actionEvent);
            }
        });
        this.closeButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.closeButton.setFocusPainted(false);
        this.closeButton.setText(StringResources.getText("printer.CoordinatePrinter.30"));
        this.closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                CoordinatePrinter.this.onCloseClicked(actionEvent);
            }
        });
        this.allSetsCheck.setText(StringResources.getText("printer.CoordinatePrinter.31"));
        this.allSetsCheck.setFocusPainted(false);
        this.allSetsCheck.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.allSetsCheck.setOpaque(false);
        this.wholeRadio.setText(StringResources.getText("printer.CoordinatePrinter.33"));
        this.wholeRadio.setFocusPainted(false);
        this.wholeRadio.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.wholeRadio.setOpaque(false);
        // Half is only the widget default. loadSettings selects quarter when nothing is stored,
        // and half survives only if the stored value matches no radio.
        this.halfRadio.setSelected(true);
        this.halfRadio.setText(StringResources.getText("printer.CoordinatePrinter.35"));
        this.halfRadio.setFocusPainted(false);
        this.halfRadio.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.halfRadio.setOpaque(false);
        this.quarterRadio.setText(StringResources.getText("printer.CoordinatePrinter.37"));
        this.quarterRadio.setFont(new Font("", Font.PLAIN, 10));
        this.quarterRadio.setOpaque(false);
        this.quarterRadio.setFocusPainted(false);
        this.eighthRadio.setText(StringResources.getText("printer.CoordinatePrinter.39"));
        this.eighthRadio.setFocusPainted(false);
        this.eighthRadio.setFont(new Font("Dialog", Font.PLAIN, 10));
        // Starts disabled. selectDirectorReport enables it and selectPerformerReport disables it
        // again, which keeps it usable only for director reports.
        this.allSetDirectorCheck.setEnabled(false);
        this.allSetDirectorCheck.setFont(new Font("", Font.PLAIN, 10));
        this.allSetDirectorCheck.setOpaque(false);
        this.allSetDirectorCheck.setText(StringResources.getText("printer.CoordinatePrinter.42"));
        this.allSetDirectorCheck.setFocusPainted(false);
        this.allSetDirectorCheck.setMargin(new Insets(2, 20, 2, 2));
        this.resetTermsButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.resetTermsButton.setPreferredSize(new Dimension(125, 23));
        this.resetTermsButton.setFocusPainted(false);
        this.resetTermsButton.setText(StringResources.getText("printer.CoordinatePrinter.44"));
        this.resetTermsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                CoordinatePrinter.this.onResetTermsClicked(actionEvent);
            }
        });
        this.leftTermLabel.setFont(new Font("", Font.PLAIN, 9));
        this.leftTermLabel.setPreferredSize(new Dimension(100, 14));
        this.leftTermLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.leftTermLabel.setText(StringResources.getText("printer.CoordinatePrinter.46"));
        this.rightTermLabel.setFont(new Font("", Font.PLAIN, 9));
        this.rightTermLabel.setPreferredSize(new Dimension(100, 14));
        this.rightTermLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.rightTermLabel.setText(StringResources.getText("printer.CoordinatePrinter.48"));
        this.topTermLabel.setFont(new Font("", Font.PLAIN, 9));
        this.topTermLabel.setPreferredSize(new Dimension(100, 14));
        this.topTermLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.topTermLabel.setText(StringResources.getText("printer.CoordinatePrinter.50"));
        this.bottomTermLabel.setFont(new Font("", Font.PLAIN, 9));
        this.bottomTermLabel.setPreferredSize(new Dimension(100, 14));
        this.bottomTermLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.bottomTermLabel.setText(StringResources.getText("printer.CoordinatePrinter.52"));
        this.leftTermField.setFont(new Font("Dialog", Font.PLAIN, 12));
        this.leftTermField.setText(StringResources.getText("printer.CoordinatePrinter.54"));
        this.rightTermField.setFont(new Font("Dialog", Font.PLAIN, 12));
        this.rightTermField.setText(StringResources.getText("printer.CoordinatePrinter.56"));
        this.topTermField.setFont(new Font("Dialog", Font.PLAIN, 12));
        this.topTermField.setText(StringResources.getText("printer.CoordinatePrinter.58"));
        this.bottomTermField.setFont(new Font("Dialog", Font.PLAIN, 12));
        this.bottomTermField.setText(StringResources.getText("printer.CoordinatePrinter.60"));
        this.mainPanel.setBackground(Color.red);
        this.mainPanel.setBorder(this.panelBorder);
        this.labelSortRadio.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.labelSortRadio.setOpaque(false);
        this.labelSortRadio.setFocusPainted(false);
        this.labelSortRadio.setText(StringResources.getText("printer.CoordinatePrinter.62"));
        this.symbolSortRadio.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.symbolSortRadio.setOpaque(false);
        this.symbolSortRadio.setFocusPainted(false);
        this.symbolSortRadio.setText(StringResources.getText("printer.CoordinatePrinter.64"));
        this.nameSortRadio.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.nameSortRadio.setOpaque(false);
        this.nameSortRadio.setFocusPainted(false);
        this.nameSortRadio.setText(StringResources.getText("printer.CoordinatePrinter.66"));
        this.idSortRadio.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.idSortRadio.setOpaque(false);
        this.idSortRadio.setFocusPainted(false);
        this.idSortRadio.setText(StringResources.getText("printer.CoordinatePrinter.68"));
        this.shapeSortRadio.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.shapeSortRadio.setOpaque(false);
        this.shapeSortRadio.setText(StringResources.getText("printer.CoordinatePrinter.70"));
        // Fires on key release, so every keystroke that leaves a parsable number updates the drill
        // at once, and not only when editing ends.
        this.startNumberField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent keyEvent) {
                CoordinatePrinter.this.onStartNumberChanged(keyEvent);
            }
        });
        this.startNumberLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.startNumberLabel.setText(StringResources.getText("printer.CoordinatePrinter.72"));
        this.omitSubSetsCheck.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.omitSubSetsCheck.setOpaque(false);
        this.omitSubSetsCheck.setText(StringResources.getText("printer.CoordinatePrinter.74"));
        this.eighthRadio.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.eighthRadio.setOpaque(false);
        this.eighthRadio.setText(StringResources.getText("printer.CoordinatePrinter.76"));
        this.reportTypePanel.setLayout(this.reportTypeLayout);
        this.termsPanel.setLayout(this.termsLayout);
        this.reportTypeLayout.setHgap(0);
        this.reportTypeLayout.setVgap(2);
        this.termsLayout.setHgap(40);
        this.termsLayout.setVgap(0);
        this.leftTermPanel.setLayout(this.leftTermLayout);
        this.rightTermPanel.setLayout(this.rightTermLayout);
        this.topTermPanel.setLayout(this.topTermLayout);
        this.bottomTermPanel.setLayout(this.bottomTermLayout);
        this.coordsPanel.setLayout(this.coordsLayout);
        this.resolutionPanel.setLayout(this.resolutionLayout);
        // With three rows and five radios, GridLayout computes ceil(5/3) = 2 columns and fills
        // them row by row. The order of adding therefore gives quarter and half, then eighth and
        // whole, then tenth alone in the last row.
        this.resolutionLayout.setRows(3);
        this.omitPanel.setLayout(this.omitLayout);
        this.coordsLayout.setHgap(0);
        this.coordsLayout.setVgap(0);
        this.sortPanel.setLayout(this.sortLayout);
        this.sortLayout.setHgap(0);
        this.sortLayout.setVgap(0);
        this.optionsGridPanel.setLayout(this.optionsGridLayout);
        // A 2 by 2 grid. The four panels added later land as report type top left, sort top right,
        // coordinates bottom left and terms bottom right.
        this.optionsGridLayout.setColumns(2);
        this.optionsGridLayout.setHgap(10);
        this.optionsGridLayout.setRows(2);
        this.optionsGridLayout.setVgap(10);
        getContentPane().setLayout(this.contentLayout);
        this.southPanel.setLayout(this.southLayout);
        this.startNumberField.setFont(new Font("Dialog", Font.PLAIN, 12));
        this.startNumberField.setMaximumSize(new Dimension(30, Integer.MAX_VALUE));
        this.startNumberField.setPreferredSize(new Dimension(30, 22));
        this.mergeCoordsCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.mergeCoordsCheck.setOpaque(false);
        // The checkbox has no text of its own; the help text area added beside it in perSetPanel
        // carries the explanation.
        this.mergeCoordsCheck.setText("");
        this.mergeCoordsCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                CoordinatePrinter.this.onMergeChanged(actionEvent);
            }
        });
        this.perSetPanel.setLayout(this.perSetLayout);
        this.helpTextArea.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.helpTextArea.setOpaque(false);
        // Read-only, wrapped text area used as a multi-line label. Word wrap keeps the help text
        // inside the narrow panel.
        this.helpTextArea.setEditable(false);
        this.helpTextArea.setMargin(new Insets(0, 0, 0, 0));
        this.helpTextArea.setText(StringResources.getText("printer.CoordinatePrinter.81"));
        this.helpTextArea.setLineWrap(true);
        this.helpTextArea.setWrapStyleWord(true);
        this.coordsPanel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.coordsPanel.setBorder(this.coordsTitledBorder);
        this.coordsPanel.setOpaque(false);
        this.reportTypePanel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.reportTypePanel.setBorder(this.performerBorder);
        this.reportTypePanel.setOpaque(false);
        this.sortPanel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.sortPanel.setBorder(this.sortTitledBorder);
        this.sortPanel.setOpaque(false);
        this.termsPanel.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.termsPanel.setBorder(this.termsTitledBorder);
        this.termsPanel.setOpaque(false);
        this.mergeSubtitleLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.mergeSubtitleLabel.setText(StringResources.getText("printer.CoordinatePrinter.87"));
        this.resolutionPanel.setBorder(this.resolutionBorder);
        this.resolutionPanel.setOpaque(false);
        this.studentCountLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.studentCountLabel.setText(StringResources.getText("printer.CoordinatePrinter.89"));
        this.studentCountPanel.setLayout(this.studentCountLayout);
        this.studentCountPanel.setBorder(this.studentEmptyBorder);
        this.studentCountPanel.setOpaque(false);
        this.perSetPanel.setBorder(this.perSetEmptyBorder);
        this.perSetPanel.setOpaque(false);
        this.studentCountBox.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.directorCountLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.directorCountLabel.setText(StringResources.getText("printer.CoordinatePrinter.92"));
        this.directorCountPanel.setLayout(this.directorCountLayout);
        this.directorCountPanel.setBorder(this.directorPanelBorder);
        this.directorCountPanel.setOpaque(false);
        this.directorCountBox.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.previewButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.previewButton.setText(StringResources.getText("printer.CoordinatePrinter.95"));
        this.previewButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                CoordinatePrinter.this.onPreviewClicked(actionEvent);
            }
        });
        this.cardPanel.setLayout(this.cardLayout);
        this.progressLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        this.progressLabel.setForeground(Color.red);
        this.progressLabel.setText(StringResources.getText("printer.CoordinatePrinter.97"));
        this.backButton.setText(StringResources.getText("printer.CoordinatePrinter.98"));
        this.backButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                CoordinatePrinter.this.onStopClicked(actionEvent);
            }
        });
        this.progressPanel.setLayout(this.progressLayout);
        this.previewPanel.setLayout(this.previewLayout);
        this.buttonPanel.setLayout(this.buttonLayout);
        this.printIdCheck.setFont(new Font("", Font.PLAIN, 10));
        this.printIdCheck.setOpaque(false);
        this.printIdCheck.setFocusPainted(false);
        this.printIdCheck.setText(StringResources.getText("printer.CoordinatePrinter.100"));
        this.timeDateCheck.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.timeDateCheck.setOpaque(false);
        this.timeDateCheck.setText(StringResources.getText("printer.CoordinatePrinter.102"));
        this.southPanel.setOpaque(false);
        this.optionsGridPanel.setOpaque(false);
        this.bottomTermPanel.setOpaque(false);
        this.topTermPanel.setOpaque(false);
        this.rightTermPanel.setOpaque(false);
        this.leftTermPanel.setOpaque(false);
        this.blankPanel.setOpaque(false);
        this.omitPanel.setOpaque(false);
        this.progressPanel.setOpaque(false);
        this.buttonPanel.setOpaque(false);
        this.buttonPanel.setPreferredSize(new Dimension(425, 23));
        this.cardPanel.setOpaque(false);
        this.pdfButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.pdfButton.setText(StringResources.getText("printer.CoordinatePrinter.104"));
        this.pdfButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                CoordinatePrinter.this.onPdfClicked(actionEvent);
            }
        });
        this.previewPanel.setOpaque(false);
        // Each direction label is paired with its field in its own box panel. The four boxes then
        // go into the terms panel in left, right, top, bottom order.
        this.topTermPanel.add(this.topTermLabel);
        this.topTermPanel.add(this.topTermField);
        this.bottomTermPanel.add(this.bottomTermLabel);
        this.bottomTermPanel.add(this.bottomTermField);
        this.leftTermPanel.add(this.leftTermLabel);
        this.leftTermPanel.add(this.leftTermField);
        this.rightTermPanel.add(this.rightTermLabel);
        this.rightTermPanel.add(this.rightTermField);
        this.termsPanel.add(this.leftTermPanel);
        this.termsPanel.add(this.rightTermPanel);
        this.termsPanel.add(this.topTermPanel);
        this.termsPanel.add(this.bottomTermPanel);
        this.omitPanel.add(this.startNumberLabel);
        this.omitPanel.add(this.startNumberField);
        this.omitPanel.add(this.blankPanel);
        this.resolutionPanel.add(this.quarterRadio);
        this.resolutionPanel.add(this.halfRadio);
        this.resolutionPanel.add(this.eighthRadio);
        this.resolutionPanel.add(this.wholeRadio);
        this.perSetPanel.add(this.mergeCoordsCheck);
        this.perSetPanel.add(this.helpTextArea);
        // The report type panel stacks the performer radio, its per-set and count options, then
        // the director radio with its own options. Each option group follows its radio.
        this.reportTypePanel.add(this.performerRadio);
        this.reportTypePanel.add(this.perSetPanel);
        this.reportTypePanel.add(this.studentCountPanel);
        this.reportTypePanel.add(this.directorRadio);
        this.reportTypePanel.add(this.allSetDirectorCheck);
        this.reportTypePanel.add(this.directorCountPanel);
        this.directorCountPanel.add(this.directorCountLabel);
        this.directorCountPanel.add(this.directorCountBox);
        this.coordsPanel.add(this.allSetsCheck);
        this.coordsPanel.add(this.omitSubSetsCheck);
        this.coordsPanel.add(this.mergeSubtitleLabel);
        this.coordsPanel.add(this.resolutionPanel);
        this.coordsPanel.add(this.omitPanel);
        this.coordsPanel.add(this.printIdCheck);
        this.coordsPanel.add(this.timeDateCheck);
        this.coordsPanel.add(this.selectedChartsCheck);
        this.sortPanel.add(this.shapeSortRadio);
        this.sortPanel.add(this.idSortRadio);
        this.sortPanel.add(this.nameSortRadio);
        this.sortPanel.add(this.symbolSortRadio);
        this.sortPanel.add(this.labelSortRadio);
        this.optionsGridPanel.add(this.reportTypePanel);
        this.optionsGridPanel.add(this.sortPanel);
        this.optionsGridPanel.add(this.coordsPanel);
        this.optionsGridPanel.add(this.termsPanel);
        // The custom-terms checkbox and hint are appended after the four direction rows. The
        // steps, horizontal, vertical and sideline rows follow, in that order.
        this.termsPanel.add(this.customTermsPanel);
        this.customTermsPanel.setOpaque(false);
        this.customTermsPanel.setLayout(this.customTermsLayout);
        this.customTermsPanel.add(this.customTermsCheck);
        this.customTermsCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                CoordinatePrinter.this.onCustomTermsToggled(actionEvent);
            }
        });
        this.customTermsCheck.setFont(new Font("", Font.PLAIN, 9));
        this.customTermsCheck.setOpaque(false);
        this.customTermsPanel.add(this.customTermsHint);
        this.customTermsHint.setFont(new Font("", Font.PLAIN, 9));
        this.customTermsHint.setText("Use custom terms for steps, yardlines, & sidelines.");
        this.termsPanel.add(this.stepsPanel);
        this.stepsPanel.setLayout(this.stepsLayout);
        this.stepsPanel.setOpaque(false);
        this.stepsPanel.add(this.stepsLabel);
        this.stepsLabel.setPreferredSize(new Dimension(100, 14));
        this.stepsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.stepsLabel.setFont(new Font("", Font.PLAIN, 9));
        this.stepsLabel.setText("Steps");
        this.stepsPanel.add(this.stepsField);
        this.stepsField.setText("Steps");
        this.stepsField.setFont(new Font("Dialog", Font.PLAIN, 12));
        this.termsPanel.add(this.horizontalPanel);
        this.horizontalPanel.setLayout(this.horizontalLayout);
        this.horizontalPanel.setOpaque(false);
        this.horizontalPanel.add(this.horizontalLabel);
        this.horizontalLabel.setPreferredSize(new Dimension(100, 14));
        this.horizontalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.horizontalLabel.setFont(new Font("", Font.PLAIN, 9));
        this.horizontalLabel.setText("Horizontal Yard Line");
        this.horizontalPanel.add(this.horizontalField);
        this.horizontalField.setText("yd ln");
        this.horizontalField.setFont(new Font("Dialog", Font.PLAIN, 12));
        this.termsPanel.add(this.verticalPanel);
        this.verticalPanel.setLayout(this.verticalLayout);
        this.verticalPanel.setOpaque(false);
        this.verticalPanel.add(this.verticalLabel);
        this.verticalLabel.setPreferredSize(new Dimension(100, 14));
        this.verticalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.verticalLabel.setFont(new Font("", Font.PLAIN, 9));
        this.verticalLabel.setText("Vertical Yard Line");
        this.verticalPanel.add(this.verticalField);
        this.verticalField.setText("yd ln");
        this.verticalField.setFont(new Font("Dialog", Font.PLAIN, 12));
        this.termsPanel.add(this.sidelinePanel);
        this.sidelinePanel.setLayout(this.sidelineLayout);
        this.sidelinePanel.setOpaque(false);
        this.sidelinePanel.add(this.sidelineLabel);
        this.sidelineLabel.setPreferredSize(new Dimension(100, 14));
        this.sidelineLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.sidelineLabel.setFont(new Font("", Font.PLAIN, 9));
        this.sidelineLabel.setText("Sideline");
        this.sidelinePanel.add(this.sidelineField);
        this.sidelineField.setText("Sideline");
        this.sidelineField.setFont(new Font("Dialog", Font.PLAIN, 12));
        this.buttonPanel.add(this.resetTermsButton);
        this.buttonPanel.add(this.pdfButton);
        this.buttonPanel.add(this.printButton);
        this.buttonPanel.add(this.closeButton);
        // BorderLayout string constraints: options fill the centre and the preview and button
        // cards sit in the south panel.
        this.mainPanel.add(this.optionsGridPanel, "Center");
        this.mainPanel.add(this.southPanel, "South");
        getContentPane().add(this.mainPanel, "Center");
        this.studentCountPanel.add(this.studentCountLabel, null);
        this.studentCountPanel.add(this.studentCountBox, null);
        this.southPanel.add(this.previewPanel, "West");
        this.previewPanel.add(this.previewButton);
        this.southPanel.add(this.cardPanel, "East");
        // Registers the two card names that every cardLayout.show call in this class and in
        // PageEventHandler refers to.
        this.cardPanel.add(this.buttonPanel, "buttons");
        this.cardPanel.add(this.progressPanel, "progress");
        this.progressPanel.add(this.progressLabel);
        this.progressPanel.add(this.backButton);
        this.studentCountBox.setBackground(Color.white);
        this.directorCountBox.setBackground(Color.white);
        // The sort radios become mutually exclusive here. None is selected at this point, so a
        // sort radio is on only after loadSettings matches a stored value.
        this.sortGroup.add(this.shapeSortRadio);
        this.sortGroup.add(this.idSortRadio);
        this.sortGroup.add(this.nameSortRadio);
        this.sortGroup.add(this.symbolSortRadio);
        this.sortGroup.add(this.labelSortRadio);
        this.resolutionGroup.add(this.quarterRadio);
        this.resolutionGroup.add(this.eighthRadio);
        this.resolutionGroup.add(this.halfRadio);
        this.resolutionGroup.add(this.wholeRadio);
        // Tenth joins the resolution group late but is still exclusive with the other four radios.
        this.resolutionGroup.add(this.tenthRadio);
        this.resolutionPanel.add(this.tenthRadio);
        this.tenthRadio.setSelected(false);
        this.tenthRadio.setOpaque(false);
        this.tenthRadio.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.tenthRadio.setFocusPainted(false);
        this.tenthRadio.setText("Tenth Steps");
        this.selectedChartsCheck.setFont(new Font("", Font.PLAIN, 10));
        this.selectedChartsCheck.setOpaque(false);
        this.selectedChartsCheck.setFocusPainted(false);
        // The checkbox cannot take keyboard focus; it is still operable with the mouse.
        this.selectedChartsCheck.setFocusable(false);
        this.selectedChartsCheck.setSelected(false);
        this.selectedChartsCheck.setText("Print coordinates for only selected charts.");
        this.coordsPanel.add(this.setTitleCheck);
        this.setTitleCheck.setOpaque(false);
        this.setTitleCheck.setFont(new Font("", Font.PLAIN, 10));
        this.setTitleCheck.setText("Print Set Title on Coordinates.");
    }

    @Override
    protected void processWindowEvent(WindowEvent windowEvent) {
        if (windowEvent.getID() == WindowEvent.WINDOW_ACTIVATED) {
        }
        super.processWindowEvent(windowEvent);
        // Window closing: stop listening for print events.
        if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
            this.printJob.removePropertyListener(this.pageListener);
        }
    }

    /**
     * Prepares the editor selection for the dialog. A multi-chart editor enables the all-sets
     * checkbox and checks it. A single chart disables and unchecks it, then moves the editor to
     * the current chart and refreshes the selection, so selectedShapes reflects that chart.
     */
    private void updateSetOptions() {
        if (this.chartDocument.isMultiChart()) {
            this.allSetsCheck.setEnabled(true);
            this.allSetsCheck.setSelected(true);
        } else {
            this.allSetsCheck.setSelected(false);
            this.allSetsCheck.setEnabled(false);
            this.chartDocument.moveToPage(this.chartIndex);
            this.chartDocument.updateSelectionState();
        }
        // In both cases the selection is pointed at the current chart, ordered by id and fully
        // enabled. This gives a baseline order before applySortOrder rearranges it for a job.
        this.chartDocument.selectedShapes.setToolId(this.chartIndex);
        this.chartDocument.selectedShapes.ensureSortedById();
        this.chartDocument.selectedShapes.setAllEnabled(true);
    }

    /**
     * Shows a save dialog and returns true only when a file was chosen. The starting directory
     * comes from this dialog's previous choice if there is one, otherwise from the stored
     * lastPDFFilePath, otherwise from the user's documents folder.
     */
    private boolean chooseOutputFile() {
        Preferences preferences = this.application.getNetworkHandler();
        FileDialog fileDialog = new FileDialog(this.parentFrame, StringResources.getText("printer.CoordinatePrinter.107"), FileDialog.SAVE);
        fileDialog.setFile(this.pdfFileName);
        if (this.pdfDirectory == null) {
            if (preferences.getPrintingString("lastPDFFilePath", null) != null) {
                fileDialog.setDirectory(preferences.getPrintingString("lastPDFFilePath", null));
            } else {
                fileDialog.setDirectory(this.application.getPreferences().getUserDocumentsPath());
            }
        } else {
            fileDialog.setDirectory(this.pdfDirectory);
        }
        fileDialog.setVisible(true);
        String file = fileDialog.getFile();
        // A null file means the dialog was cancelled. The stored name, path and preference stay
        // unchanged, and no job is started.
        if (file == null) {
            return false;
        }
        // The name is forced to a pdf extension first, so both the stored name and the full output
        // path carry it.
        this.pdfFileName = FileUtil.replaceExtension(file, "pdf");
        this.pdfDirectory = fileDialog.getDirectory() + this.pdfFileName;
        // Only the directory part is stored, so a later dialog in a new session opens in the
        // folder last used.
        preferences.setPrintingString("lastPDFFilePath", fileDialog.getDirectory());
        return true;
    }

    /**
     * Writes every option to the printing preferences, then persists them. Each radio group is
     * written through separate if checks, so when no radio of a group is selected that key keeps
     * its earlier stored value.
     */
    private void saveSettings() {
        Preferences preferences = this.application.getNetworkHandler();
        preferences.setPrintingBoolean("AllSetDirectorCoords", this.allSetDirectorCheck.isSelected());
        preferences.setPrintingString("LeftTerm", this.leftTermField.getText());
        preferences.setPrintingString("RightTerm", this.rightTermField.getText());
        preferences.setPrintingString("TopTerm", this.topTermField.getText());
        preferences.setPrintingString("BottomTerm", this.bottomTermField.getText());
        preferences.setPrintingBoolean("UseCustomStepsTerm", this.customTermsCheck.isSelected());
        preferences.setPrintingString("StepsTerm", this.stepsField.getText());
        preferences.setPrintingString("HorzYardLineTerm", this.horizontalField.getText());
        preferences.setPrintingString("VertYardLineTerm", this.verticalField.getText());
        preferences.setPrintingString("SideLineTerm", this.sidelineField.getText());
        // Each radio in a group writes the same key with its own token. loadSettings compares
        // against these exact strings, so the two methods must change together.
        if (this.performerRadio.isSelected()) {
            preferences.setPrintingString("CoordReportType", "performer");
        }
        if (this.directorRadio.isSelected()) {
            preferences.setPrintingString("CoordReportType", "director");
        }
        if (this.wholeRadio.isSelected()) {
            preferences.setPrintingString("CoordResolution", "whole");
        }
        if (this.halfRadio.isSelected()) {
            preferences.setPrintingString("CoordResolution", "half");
        }
        if (this.quarterRadio.isSelected()) {
            preferences.setPrintingString("CoordResolution", "quarter");
        }
        if (this.eighthRadio.isSelected()) {
            preferences.setPrintingString("CoordResolution", "eighth");
        }
        if (this.tenthRadio.isSelected()) {
            preferences.setPrintingString("CoordResolution", "tenth");
        }
        if (this.labelSortRadio.isSelected()) {
            preferences.setPrintingString("CoordSort", "label.symbol");
        }
        if (this.symbolSortRadio.isSelected()) {
            preferences.setPrintingString("CoordSort", "symbol.label");
        }
        if (this.nameSortRadio.isSelected()) {
            preferences.setPrintingString("CoordSort", "name.symbol.label");
        }
        if (this.idSortRadio.isSelected()) {
            preferences.setPrintingString("CoordSort", "id");
        }
        if (this.shapeSortRadio.isSelected()) {
            preferences.setPrintingString("CoordSort", "shape.rank");
        }
        preferences.setPrintingBoolean("OmitSubSets", this.omitSubSetsCheck.isSelected());
        // Maps combo index to sets per sheet: 0 to 1, 1 to 2, 2 to 4, 3 to 6. An index of -1,
        // meaning no selection, writes nothing.
        if (this.studentCountBox.getSelectedIndex() == 0) {
            preferences.setPrintingInt("StudentCoordSetsPerPage", 1);
        }
        if (this.studentCountBox.getSelectedIndex() == 1) {
            preferences.setPrintingInt("StudentCoordSetsPerPage", 2);
        }
        if (this.studentCountBox.getSelectedIndex() == 2) {
            preferences.setPrintingInt("StudentCoordSetsPerPage", 4);
        }
        if (this.studentCountBox.getSelectedIndex() == 3) {
            preferences.setPrintingInt("StudentCoordSetsPerPage", 6);
        }
        // The director combo uses the same index-to-count table and writes under its own key.
        if (this.directorCountBox.getSelectedIndex() == 0) {
            preferences.setPrintingInt("DirectorCoordSetsPerPage", 1);
        }
        if (this.directorCountBox.getSelectedIndex() == 1) {
            preferences.setPrintingInt("DirectorCoordSetsPerPage", 2);
        }
        if (this.directorCountBox.getSelectedIndex() == 2) {
            preferences.setPrintingInt("DirectorCoordSetsPerPage", 4);
        }
        if (this.directorCountBox.getSelectedIndex() == 3) {
            preferences.setPrintingInt("DirectorCoordSetsPerPage", 6);
        }
        preferences.setPrintingBoolean("CoordPrintID", this.printIdCheck.isSelected());
        preferences.setPrintingBoolean("TimeAndDate", this.timeDateCheck.isSelected());
        preferences.setPrintingBoolean("SelectedCoordsFromCharts", this.selectedChartsCheck.isSelected());
        preferences.setPrintingBoolean("PrintSetTitles", this.setTitleCheck.isSelected());
        preferences.setPrintingBoolean("MergeCoords", this.mergeCoordsCheck.isSelected());
        preferences.saveSettings();
    }

    /**
     * Fills the widgets from stored preferences, falling back to fixed defaults for missing keys.
     * Text fields take the stored strings as they are, and radio groups are chosen by comparing
     * exact tokens.
     */
    private void loadSettings() {
        Preferences preferences = this.application.getNetworkHandler();
        this.allSetDirectorCheck.setSelected(preferences.getPrintingBoolean("AllSetDirectorCoords", true));
        this.leftTermField.setText(preferences.getPrintingString("LeftTerm", "Left"));
        this.rightTermField.setText(preferences.getPrintingString("RightTerm", "Right"));
        this.topTermField.setText(preferences.getPrintingString("TopTerm", "Visitor"));
        this.bottomTermField.setText(preferences.getPrintingString("BottomTerm", "Home"));
        this.customTermsCheck.setSelected(preferences.getPrintingBoolean("UseCustomStepsTerm", false));
        // Runs right after the checkbox is set, so the four term fields are enabled or disabled to
        // match it before their text is filled.
        updateCustomTermsEnabled();
        this.stepsField.setText(preferences.getPrintingString("StepsTerm", "Steps"));
        this.horizontalField.setText(preferences.getPrintingString("HorzYardLineTerm", "yd ln"));
        this.verticalField.setText(preferences.getPrintingString("VertYardLineTerm", "yd ln"));
        this.sidelineField.setText(preferences.getPrintingString("SideLineTerm", "Sideline"));
        this.printIdCheck.setSelected(preferences.getPrintingBoolean("CoordPrintID", true));
        this.timeDateCheck.setSelected(preferences.getPrintingBoolean("TimeAndDate", true));
        // Only "director" and "performer" are recognised. Any other stored value calls neither
        // method and leaves the widget default, performer.
        String reportType = preferences.getPrintingString("CoordReportType", "performer");
        if (reportType.equals("director")) {
            selectDirectorReport();
        }
        if (reportType.equals("performer")) {
            selectPerformerReport();
        }
        // Quarter is the default when nothing is stored. An unrecognised token leaves the half
        // radio from initComponents selected.
        String resolution = preferences.getPrintingString("CoordResolution", "quarter");
        if (resolution.equals("whole")) {
            this.wholeRadio.setSelected(true);
        }
        if (resolution.equals("half")) {
            this.halfRadio.setSelected(true);
        }
        if (resolution.equals("quarter")) {
            this.quarterRadio.setSelected(true);
        }
        if (resolution.equals("eighth")) {
            this.eighthRadio.setSelected(true);
        }
        if (resolution.equals("tenth")) {
            this.tenthRadio.setSelected(true);
        }
        preferences.getPrintingString("StudentCoordCount", "FromStart");
        // Shape rank is the default. An unrecognised token leaves no sort radio selected, and
        // applySortOrder then falls back to ordering by id, the same as the shape choice.
        String sortOrder = preferences.getPrintingString("CoordSort", "shape.rank");
        if (sortOrder.equals("label.symbol")) {
            this.labelSortRadio.setSelected(true);
        }
        if (sortOrder.equals("symbol.label")) {
            this.symbolSortRadio.setSelected(true);
        }
        if (sortOrder.equals("name.symbol.label")) {
            this.nameSortRadio.setSelected(true);
        }
        if (sortOrder.equals("id")) {
            this.idSortRadio.setSelected(true);
        }
        if (sortOrder.equals("shape.rank")) {
            this.shapeSortRadio.setSelected(true);
        }
        this.omitSubSetsCheck.setSelected(preferences.getPrintingBoolean("OmitSubSets", true));
        // The stored count is capped at 6. Values 1, 2, 4 and 6 map to indexes 0 to 3, and
        // anything else maps to index 2. For example, a stored 3 gives index 2, meaning 4 per
        // sheet, and a stored 9 is capped to 6, giving index 3.
        int studentSetsPerPage = Math.min(preferences.getPrintingInt("StudentCoordSetsPerPage", 4), 6);
        if (studentSetsPerPage == 1) {
            this.studentCountBox.setSelectedIndex(0);
        } else if (studentSetsPerPage == 2) {
            this.studentCountBox.setSelectedIndex(1);
        } else if (studentSetsPerPage == 4) {
            this.studentCountBox.setSelectedIndex(2);
        } else if (studentSetsPerPage == 6) {
            this.studentCountBox.setSelectedIndex(3);
        } else {
            this.studentCountBox.setSelectedIndex(2);
        }
        // The stored count is capped at 2, so a stored 4 or 6 reloads as index 1, meaning 2 per
        // sheet. Only 1 or 2 can reach the first two branches; 0 or below falls through to index
        // 2.
        int directorSetsPerPage = Math.min(preferences.getPrintingInt("DirectorCoordSetsPerPage", 2), 2);
        if (directorSetsPerPage == 1) {
            this.directorCountBox.setSelectedIndex(0);
        } else if (directorSetsPerPage == 2) {
            this.directorCountBox.setSelectedIndex(1);
        } else if (directorSetsPerPage == 3) {
            this.directorCountBox.setSelectedIndex(2);
        } else if (directorSetsPerPage == 4) {
            this.directorCountBox.setSelectedIndex(3);
        } else {
            this.directorCountBox.setSelectedIndex(2);
        }
        this.mergeCoordsCheck.setSelected(preferences.getPrintingBoolean("MergeCoords", true));
        this.selectedChartsCheck.setSelected(preferences.getPrintingBoolean("SelectedCoordsFromCharts", false));
        this.setTitleCheck.setSelected(preferences.getPrintingBoolean("PrintSetTitles", false));
    }

    /**
     * Loads the page settings stored under the given name, asking for landscape, then sets
     * landscape explicitly. The orientation is therefore landscape whatever the loaded settings
     * contained.
     */
    private void showReportPhase(String settingsName) {
        this.printJob.loadSettings(settingsName, PrintController.landscapeValue, false);
        this.printJob.setOrientation(PrintController.landscapeValue);
    }

    /**
     * Selects the performer report and disables the all-sets-director option. Setting both radios
     * keeps them exclusive even though they share no ButtonGroup.
     */
    private void selectPerformerReport() {
        this.allSetDirectorCheck.setEnabled(false);
        this.performerRadio.setSelected(true);
        this.directorRadio.setSelected(false);
    }

    /**
     * Mirror of selectPerformerReport: it enables the all-sets-director option and leaves only the
     * director radio selected.
     */
    private void selectDirectorReport() {
        this.allSetDirectorCheck.setEnabled(true);
        this.performerRadio.setSelected(false);
        this.directorRadio.setSelected(true);
    }

    /**
     * Job thread body. invokeAndWait shows the progress card, with Back disabled, on the event
     * thread before any pages are built. The report kind is then chosen from the director radio at
     * that moment.
     */
    @Override
    public void run() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    CoordinatePrinter.this.backButton.setEnabled(false);
                    CoordinatePrinter.this.cardLayout.show(CoordinatePrinter.this.cardPanel, "progress");
                }
            });
            if (this.directorRadio.isSelected()) {
                printDirectorCoords(this.drill);
            } else {
                printPlayerCoords(this.drill);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the field on the event thread matches where the button handlers read it. A new
        // job is accepted only after this runnable has executed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                CoordinatePrinter.this.worker = null;
            }
        });
    }

    /**
     * Ignores clicks while a job is running. Otherwise it marks the job as printer output and
     * starts a fresh thread with this dialog as its body.
     */
    private void onPrintClicked(ActionEvent actionEvent) {
        if (this.worker != null) {
            return;
        }
        this.saveToPdf = false;
        this.worker = new Thread(this);
        this.worker.setName("CoordinatePrinter");
        this.worker.start();
    }

    /**
     * Asks for the output file first. A cancelled chooser starts no thread and leaves saveToPdf as
     * it was.
     */
    private void onPdfClicked(ActionEvent actionEvent) {
        if (this.worker != null) {
            return;
        }
        if (chooseOutputFile()) {
            this.saveToPdf = true;
            this.worker = new Thread(this);
            this.worker.setName("CoordinatePrinter");
            this.worker.start();
        }
    }

    /**
     * Resets the editor, detaches the page listener and hides the dialog. It does not dispose it,
     * so the object and its widgets remain in memory.
     */
    private void onCloseClicked(ActionEvent actionEvent) {
        this.chartDocument.resetAll();
        this.printJob.removePropertyListener(this.pageListener);
        setVisible(false);
    }

    private void onPerformerSelected(ActionEvent actionEvent) {
        selectPerformerReport();
    }

    private void onDirectorSelected(ActionEvent actionEvent) {
        selectDirectorReport();
    }

    /**
     * saveSettings writes every option, not only the four direction terms. Answering No, Cancel or
     * closing the prompt leaves the stored preferences unchanged.
     */
    private void onResetTermsClicked(ActionEvent actionEvent) {
        // Confirming saves the current fields as the stored preferences.
        if (JOptionPane.showConfirmDialog(this, StringResources.getText("printer.CoordinatePrinter.185")) == JOptionPane.YES_OPTION) {
            saveSettings();
        }
    }

    /**
     * Integer.parseInt throws for empty text or text such as "1a". The exception is printed and
     * the drill's first number stays as it was, and fireDirty runs only after a successful update.
     */
    private void onStartNumberChanged(KeyEvent keyEvent) {
        try {
            this.drill.getPtab().setFirstNumber(Integer.parseInt(this.startNumberField.getText()));
            this.drill.fireDirty();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the large print jobs dialog, owned by the main frame. It does not build or queue any
     * pages itself.
     */
    private void onPreviewClicked(ActionEvent actionEvent) {
        new LargePrintJobsDialog(this.parentFrame).setVisible(true);
    }

    /**
     * Cancels the controller's printing and returns to the button card. The worker field is left
     * alone, so a new job is accepted only once run() has finished and cleared it.
     */
    private void onStopClicked(ActionEvent actionEvent) {
        this.printJob.cancelPrinting();
        this.cardLayout.show(this.cardPanel, "buttons");
    }

    /**
     * Sets the formatter's precision from the selected resolution radio. If none is selected, the
     * formatter keeps its previous precision. It then passes the four direction terms and the
     * long-term flag with its four strings; the strings are passed even when the flag is false.
     */
    private void applyFormatOptions() {
        if (this.wholeRadio.isSelected()) {
            this.coordFormatter.setPrecision(CoordFormatter.WHOLE_UNITS);
        }
        if (this.halfRadio.isSelected()) {
            this.coordFormatter.setPrecision(CoordFormatter.HALVES);
        }
        if (this.quarterRadio.isSelected()) {
            this.coordFormatter.setPrecision(CoordFormatter.QUARTERS);
        }
        if (this.eighthRadio.isSelected()) {
            this.coordFormatter.setPrecision(CoordFormatter.EIGHTHS);
        }
        if (this.tenthRadio.isSelected()) {
            this.coordFormatter.setPrecision(CoordFormatter.TENTHS);
        }
        this.coordFormatter.setLabels(this.leftTermField.getText(), this.rightTermField.getText(), this.topTermField.getText(), this.bottomTermField.getText());
        this.coordFormatter.setLongLabels(this.customTermsCheck.isSelected(), this.stepsField.getText(), this.horizontalField.getText(), this.verticalField.getText(), this.sidelineField.getText());
    }

    /**
     * Reorders the editor selection to match the sort radio. Label maps to sortByNumberDesc,
     * symbol to sortByNumber, name to sortByText and id to ensureSortedByKey; shape, or no
     * selection, maps to ensureSortedById. The first three use the drill's cast table.
     */
    private void applySortOrder(Drill drill) {
        if (this.labelSortRadio.isSelected()) {
            this.chartDocument.selectedShapes.sortByNumberDesc(drill.getCastTable());
        } else if (this.symbolSortRadio.isSelected()) {
            this.chartDocument.selectedShapes.sortByNumber(drill.getCastTable());
        } else if (this.nameSortRadio.isSelected()) {
            this.chartDocument.selectedShapes.sortByText(drill.getCastTable());
        } else if (this.idSortRadio.isSelected()) {
            this.chartDocument.selectedShapes.ensureSortedByKey();
        } else {
            this.chartDocument.selectedShapes.ensureSortedById();
        }
    }

    /**
     * Adds a different resource prefix to the drill title depending on whether the drill counts as
     * untitled.
     */
    private String chartTitle(Drill drill) {
        if (drill.isUntitled()) {
            return StringResources.getText("printer.CoordinatePrinter.187") + drill.getTitle();
        }
        return StringResources.getText("printer.CoordinatePrinter.188") + drill.getTitle();
    }

    /**
     * Builds the left columns of a director row: name, label, symbol, optional number, each
     * followed by a tab. The name is cut to 15 characters, so "Trumpet Section A" prints as
     * "Trumpet Section". Without the ID the number is left out but its tab stays, so the
     * coordinate columns keep their position.
     */
    private String formatPlayerLine(Marker marker) {
        String name = marker.getName();
        String shortName = name.substring(0, Math.min(15, name.length()));
        if (this.printIdCheck.isSelected()) {
            return shortName + '\t' + marker.getLabel() + '\t' + marker.symbol + '\t' + marker.getNumber() + '\t';
        }
        return shortName + '\t' + marker.getLabel() + '\t' + marker.symbol + '\t' + '\t';
    }

    /**
     * Right header for a director page: the set's label, found from its position in the series,
     * followed by its number string.
     */
    private String formatYardHeader(Drill drill, Property property) {
        int index = drill.getPtab().indexOf(property);
        return StringResources.getText("printer.CoordinatePrinter.189") + drill.getPtab().labelForIndex(index, true) + StringResources.getText("printer.CoordinatePrinter.190") + property.getNumberString();
    }

    /**
     * Column heading line for director pages. Each axis heading joins the formatter's two
     * opposite-side labels with a hyphen, and the prefix chosen depends on whether the ID column
     * is printed.
     */
    private String buildColumnHeader() {
        String horizontalHeading = this.coordFormatter.labelFor(CoordFormatter.LABEL_NEGATIVE_KIND) + '-' + this.coordFormatter.labelFor(CoordFormatter.LABEL_POSITIVE_KIND);
        String verticalHeading = this.coordFormatter.labelFor(CoordFormatter.LABEL_UNDER_KIND) + '-' + this.coordFormatter.labelFor(CoordFormatter.LABEL_OVER_KIND);
        if (this.printIdCheck.isSelected()) {
            return StringResources.getText("printer.CoordinatePrinter.191") + horizontalHeading + '\t' + verticalHeading + '\n';
        }
        return StringResources.getText("printer.CoordinatePrinter.192") + horizontalHeading + '\t' + verticalHeading + '\n';
    }

    /**
     * Builds one director page for a single set. It points the editor selection at that set,
     * formats and sorts the selection, and writes one row per performer into a small-mode pane.
     * Two left-header variants are set, selected by the values 0 and 1.
     */
    private J2TextPrinter buildTextPrinter(Drill drill, Property property) {
        J2TextPrinter printer = new J2TextPrinter();
        printer.setHeaderFont(new Font("Dialog", Font.BOLD, 12));
        printer.setHeaderStyle(1);
        printer.setLeftHeader(1, chartTitle(drill));
        printer.setLeftHeader(0, chartTitle(drill) + StringResources.getText("printer.CoordinatePrinter.194"));
        printer.setRightHeader(formatYardHeader(drill, property));
        printer.setFooterStyle(0);
        if (this.timeDateCheck.isSelected()) {
            printer.setLeftFooter(StringResources.getText("printer.CoordinatePrinter.195"));
        }
        printer.setRightFooter(StringResources.getText("printer.CoordinatePrinter.196"));
        // Re-pointing the selection at this set's number and refreshing it means selectedShapes
        // holds the positions for this set before any rows are written.
        this.chartDocument.selectedShapes.setToolId(property.number);
        this.chartDocument.updateSelectionState();
        // Formatting and sorting are reapplied for every set, because the refresh above can
        // rebuild the selection and lose the previous order.
        applyFormatOptions();
        applySortOrder(drill);
        PrintStylePane printStylePane = new PrintStylePane(PrintStylePane.MODE_SMALL);
        printStylePane.appendText(buildColumnHeader(), PrintStylePane.STYLE_COORD_HDR);
        for (int i = 0; i < this.chartDocument.selectedShapes.size(); i++) {
            Performer performer = this.chartDocument.selectedShapes.getItem(i);
            Marker marker = drill.findCastItem(performer.getId());
            // A performer with no cast entry gets a placeholder marker that carries only its id
            // and symbol, so it still prints a row with empty name and label.
            if (marker == null) {
                marker = new Marker(performer.getId());
                marker.symbol = performer.symbol;
            }
            // Picks one of four styles. Alternate rows and performers showing the diamond each
            // switch the style, giving striped rows plus a marked variant of each stripe.
            String style = WindowUtil.isAlternateRow(i) ? performer.isShowDiamond() ? PrintStylePane.STYLE_COORD_LINE_SET_REF : PrintStylePane.STYLE_COORD_LINE : performer.isShowDiamond() ? PrintStylePane.STYLE_COORD_LINE2_SET_REF : PrintStylePane.STYLE_COORD_LINE2;
            printStylePane.appendText(formatPlayerLine(marker), style);
            // The x coordinate goes through formatCharOffset and gets a trailing tab. The y
            // coordinate goes through formatCoordinate and ends the row before the newline.
            printStylePane.appendText(this.coordFormatter.formatCharOffset(performer.position.x) + '\t', style);
            printStylePane.appendText(this.coordFormatter.formatCoordinate(performer.position.y), style);
            printStylePane.appendNewline();
            // In compact mode the check runs after each row is written. At i = 9 it appends the
            // notice and pushes i past the end, so at most ten rows print; lists of ten or fewer
            // get no notice.
            if (this.compactMode && i > 8) {
                printStylePane.appendText(StringResources.getText("printer.CoordinatePrinter.197"), PrintStylePane.STYLE_DRILL_TITLE);
                i = this.chartDocument.selectedShapes.size();
            }
        }
        printer.setPane(printStylePane);
        return printer;
    }

    /**
     * Builds the director report. It sets the controller's sets per sheet, headers and footers,
     * queues one page per chosen set, and then sends the job to PDF or to the preview.
     */
    private void printDirectorCoords(Drill drill) {
        // 4 is kept as the count when the combo has no selection.
        int setsPerSheet = 4;
        if (this.directorCountBox.getSelectedIndex() == 0) {
            setsPerSheet = 1;
        } else if (this.directorCountBox.getSelectedIndex() == 1) {
            setsPerSheet = 2;
        } else if (this.directorCountBox.getSelectedIndex() == 2) {
            setsPerSheet = 4;
        } else if (this.directorCountBox.getSelectedIndex() == 3) {
            setsPerSheet = 6;
        }
        // Resetting with a job name clears pages queued by any earlier job before the new ones are
        // added.
        this.printJob.resetWithJobName(StringResources.getText("printer.CoordinatePrinter.198"));
        this.printJob.setNup(setsPerSheet);
        this.printJob.setHeaderFont(new Font("Dialog", Font.BOLD, 12));
        this.printJob.setHeaderStyle(PrintController.autoValue);
        this.printJob.setFooterStyle(PrintController.manualValue);
        if (this.timeDateCheck.isSelected()) {
            this.printJob.setLeftFooter(StringResources.getText("printer.CoordinatePrinter.200"));
        }
        this.printJob.setRightFooter(StringResources.getText("printer.CoordinatePrinter.201"));
        drill.applyCastTable();
        if (this.allSetDirectorCheck.isSelected()) {
            PointSeries sets = drill.getPtab();
            // Walks sets in ascending order through getNthSmallest, for ranks 1 up to the visible
            // count. That count is re-read on every pass.
            for (int rank = 1; rank <= sets.countVisible(); rank++) {
                Property property = sets.getNthSmallest(rank);
                // A set is dropped when it is a subset and subsets are omitted, or when only
                // visible charts are wanted and it is not visible. Either test leaves the rank
                // unprinted.
                if (this.omitSubSetsCheck.isSelected() && property.getSubset()) {
                    property = null;
                }
                if (this.selectedChartsCheck.isSelected() && property != null && !property.visible) {
                    property = null;
                }
                if (property != null) {
                    this.printJob.addPageable(buildTextPrinter(drill, property));
                    // The progress text shows the rank against the visible count, for example rank
                    // 3 of 12. Skipped ranks do not update it.
                    this.progressLabel.setText(StringResources.getText("printer.CoordinatePrinter.202") + rank + StringResources.getText("printer.CoordinatePrinter.203") + sets.countVisible() + ". ");
                }
                // In compact mode the rank jumps to the end after the first pass, so only rank 1
                // is considered. If that set is filtered out, no pages are queued.
                if (this.compactMode) {
                    rank = sets.countVisible();
                }
            }
        } else {
            // Without the all-sets option, only the set whose value equals chartIndex is printed.
            // If none is found, nothing is queued, but the job still goes on to the PDF or preview
            // step.
            Property property = drill.getPtab().findByValue(this.chartIndex);
            if (property != null) {
                this.printJob.addPageable(buildTextPrinter(drill, property));
            }
        }
        // Back to the button card and landscape settings before output. Back is enabled again once
        // the pages exist.
        this.cardLayout.show(this.cardPanel, "buttons");
        showReportPhase("Coords");
        this.progressLabel.setText(StringResources.getText("printer.CoordinatePrinter.207"));
        this.backButton.setEnabled(true);
        // PDF output skips the print dialog and returns without saving page settings. Only a
        // preview that returns true stores them under "Coords".
        if (this.saveToPdf) {
            this.printJob.setPrintDialogUsed(false);
            this.printJob.printToPdf(this.pdfDirectory);
            return;
        }
        this.printJob.setPrintDialogUsed(true);
        if (this.printJob.showPrintPreview(this)) {
            this.printJob.saveSettings("Coords");
        }
    }

    /**
     * Builds the performer caption from resource defaults. When a marker is given, its name (cut
     * to 20 characters), label, symbol and number replace the defaults. With a null marker the
     * symbol is a space and the number empty, and the number is shown only when the ID option is
     * on.
     */
    private String describePlayerHeader(Marker marker) {
        String label = StringResources.getText("printer.CoordinatePrinter.15");
        String name = StringResources.getText("printer.CoordinatePrinter.210");
        char symbol = ' ';
        String number = "";
        if (marker != null) {
            if (marker.getName() != "") {
                name = marker.getName().substring(0, Math.min(20, marker.getName().length()));
            }
            if (marker.getLabel() != "") {
                label = marker.getLabel();
            }
            symbol = marker.symbol;
            number = new StringBuilder().append(marker.getNumber()).toString();
        }
        if (this.printIdCheck.isSelected()) {
            return StringResources.getText("printer.CoordinatePrinter.230") + " " + name + " " + symbol + " " + label + StringResources.getText("printer.CoordinatePrinter.217") + number;
        }
        return StringResources.getText("printer.CoordinatePrinter.230") + " " + name + " " + symbol + " " + label;
    }

    /**
     * Finds the number of the set before the given one, used to count the steps between sets. The
     * index is clamped at 0, so the first set compares with itself and yields a difference of 0.
     * When subsets are omitted and the earlier entry is a subset, it recurses further back,
     * stopping at index 0.
     */
    private int previousSetNumber(Drill drill, Property property) {
        PointSeries sets = drill.getPtab();
        int previousIndex = Math.max(sets.indexOf(property) - 1, 0);
        Property previous = sets.getAt(previousIndex);
        // Example with numbers 1, 5, 8, 12 at indexes 0 to 3, index 2 a subset and omission on.
        // For 12, the previous entry 8 is a subset above index 0, so the search recurses to 5, and
        // the row shows 12 - 5 = 7.
        if (!this.omitSubSetsCheck.isSelected() || !previous.getSubset() || previousIndex <= 0) {
            return previous.number;
        }
        return previousSetNumber(drill, previous);
    }

    /**
     * Row label for a performer sheet: "#" and the set label for the rank's 0-based index, a tab,
     * the step count from previousSetNumber and a tab. With the title option, the set text is
     * added as well, cut to 7 characters.
     */
    private String formatRowLabel(Drill drill, int rank, Property property) {
        String setLabel = drill.getPtab().labelForIndex(rank - 1, true);
        if (this.setTitleCheck.isSelected()) {
            return "#" + setLabel + '\t' + (property.number - previousSetNumber(drill, property)) + '\t' + property.getText().substring(0, Math.min(property.getText().length(), 7)) + '\t';
        }
        return "#" + setLabel + '\t' + (property.number - previousSetNumber(drill, property)) + '\t';
    }

    /**
     * Column titles for performer sheets. With set titles, a Title column is inserted. Without it,
     * six spaces follow the horizontal heading, which pairs with the extra tab buildPlayerCoords
     * adds after short x values.
     */
    private String buildColumnTitles() {
        String horizontalHeading = this.coordFormatter.labelFor(CoordFormatter.LABEL_NEGATIVE_KIND) + '-' + this.coordFormatter.labelFor(CoordFormatter.LABEL_POSITIVE_KIND);
        String verticalHeading = this.coordFormatter.labelFor(CoordFormatter.LABEL_UNDER_KIND) + '-' + this.coordFormatter.labelFor(CoordFormatter.LABEL_OVER_KIND);
        if (this.setTitleCheck.isSelected()) {
            return StringResources.getText("printer.CoordinatePrinter.224") + '\t' + "Title" + '\t' + horizontalHeading + '\t' + verticalHeading + '\n';
        }
        return StringResources.getText("printer.CoordinatePrinter.224") + '\t' + horizontalHeading + "      " + '\t' + verticalHeading + '\n';
    }

    /**
     * Builds the table of one performer across all qualifying sets. Each set that passes the
     * subset and visibility filters gets one row, alternating between two stripe styles. withTitle
     * adds an in-pane caption line, which flow output uses because each drill there has its own
     * section.
     */
    private PrintStylePane buildPlayerCoords(Drill drill, Marker marker, boolean withTitle) throws Exception {
        String style;
        PrintStylePane printStylePane = new PrintStylePane(PrintStylePane.MODE_LARGE);
        PointSeries sets = drill.getPtab();
        drill.pageAt(0);
        // When both drill flags are set, the pane holds only a resource notice and no coordinates.
        if ((drill.flagLock && drill.flagLast)) {
            printStylePane.appendText(StringResources.getText("printer.CoordinatePrinter.225"), PrintStylePane.STYLE_PERFORMER);
            return printStylePane;
        }
        if (withTitle) {
            printStylePane.appendText(chartTitle(drill) + '\t' + describePlayerHeader(marker) + '\n', PrintStylePane.STYLE_PERFORMER);
        }
        printStylePane.appendText(buildColumnTitles(), PrintStylePane.STYLE_COORD_HDR);
        // The stripe flips only when a set passes the filters, so striping follows printed rows,
        // not ranks.
        int stripe = 0;
        for (int rank = 1; rank <= sets.countVisible(); rank++) {
            Property property = sets.getNthSmallest(rank);
            if (this.omitSubSetsCheck.isSelected() && property.getSubset()) {
                property = null;
            }
            if (this.selectedChartsCheck.isSelected() && property != null && !property.visible) {
                property = null;
            }
            if (property != null) {
                if (stripe != 0) {
                    style = PrintStylePane.STYLE_COORD_LINE2;
                } else {
                    style = PrintStylePane.STYLE_COORD_LINE;
                }
                PageList page = drill.pageAt(property.number);
                // A null marker prints the row label with a fixed resource text in place of
                // coordinates, so every set still shows.
                if (marker == null) {
                    printStylePane.appendText(formatRowLabel(drill, rank, sets.getNthSmallest(rank)), style);
                    printStylePane.appendText(StringResources.getText("printer.CoordinatePrinter.227"), style);
                } else if (page != null) {
                    Performer performer = page.findByKey(marker.getNumber());
                    if (performer != null) {
                        if (performer.isShowDiamond()) {
                            style = stripe != 0 ? PrintStylePane.STYLE_COORD_LINE2_SET_REF : PrintStylePane.STYLE_COORD_LINE_SET_REF;
                        }
                        printStylePane.appendText(formatRowLabel(drill, rank, sets.getNthSmallest(rank)), style);
                        // Without set titles, x text shorter than 12 characters gets an extra tab
                        // and space, so the y value lines up under the padded heading. Longer
                        // text, or the title layout, uses a single tab.
                        if (!this.setTitleCheck.isSelected() && this.coordFormatter.formatCharOffset(performer.position.x).length() < 12) {
                            printStylePane.appendText(this.coordFormatter.formatCharOffset(performer.position.x) + '\t' + " " + '\t', style);
                        } else {
                            printStylePane.appendText(this.coordFormatter.formatCharOffset(performer.position.x) + '\t', style);
                        }
                        printStylePane.appendText(this.coordFormatter.formatCoordinate(performer.position.y), style);
                    }
                }
                printStylePane.appendNewline();
                stripe = stripe != 0 ? 0 : 1;
            }
            // In compact mode the loop stops after rank 5, or at the last rank if that comes
            // first. The notice is appended in either case, so even a four-set sheet ends with it.
            if (this.compactMode) {
                if ((rank > 4) | (rank == sets.countVisible())) {
                    rank = sets.countVisible();
                    printStylePane.appendText(StringResources.getText("printer.CoordinatePrinter.228"), PrintStylePane.STYLE_DRILL_TITLE);
                }
            }
        }
        return printStylePane;
    }

    /**
     * Wraps one performer's table in a text printer. The header carries the performer caption and
     * the drill title: variant 1 cuts the title to 40 characters, variant 0 keeps it whole. That
     * is why the pane is built without its own caption.
     */
    private J2TextPrinter buildPlayerPrinter(Drill drill, Marker marker) throws Exception {
        J2TextPrinter printer = new J2TextPrinter();
        printer.setHeaderFont(new Font("Dialog", Font.BOLD, 12));
        printer.setHeaderStyle(1);
        new StringBuilder().append(marker.getName()).append("  ").append(marker.getLabel()).toString();
        String shortTitle = drill.getTitle().substring(0, Math.min(40, drill.getTitle().length()));
        printer.setLeftHeader(1, describePlayerHeader(marker));
        printer.setRightHeader(1, shortTitle);
        printer.setLeftHeader(0, describePlayerHeader(marker));
        printer.setRightHeader(0, drill.getTitle());
        printer.setFooterStyle(0);
        if (this.timeDateCheck.isSelected()) {
            printer.setLeftFooter(StringResources.getText("printer.CoordinatePrinter.232"));
        }
        printer.setRightFooter(StringResources.getText("printer.CoordinatePrinter.233"));
        printer.setPane(buildPlayerCoords(drill, marker, false));
        return printer;
    }

    /**
     * Builds one flow for a performer across every page of the production. The header text depends
     * on whether the marker has a label. Each drill in the array gets its own captioned table,
     * with its marker matched in that drill's cast table.
     */
    private J2FlowPrinter buildFlowPrinter(Drill drill, Drill[] drills, Marker marker) throws Exception {
        Production production = drill.getLabel();
        J2FlowPrinter flowPrinter = new J2FlowPrinter();
        flowPrinter.setHeaderFont(new Font("Dialog", Font.BOLD, 14));
        flowPrinter.setHeaderStyle(1);
        if (marker.hasLabel()) {
            flowPrinter.setCenterHeader(1, marker.getName() + StringResources.getText("printer.CoordinatePrinter.235") + production.getTitle() + "\"");
            flowPrinter.setLeftHeader(0, StringResources.getText("printer.CoordinatePrinter.237") + marker.getName() + StringResources.getText("printer.CoordinatePrinter.238"));
        } else {
            flowPrinter.setLeftHeader(StringResources.getText("printer.CoordinatePrinter.239"));
            flowPrinter.setRightHeader(StringResources.getText("printer.CoordinatePrinter.240") + production.getTitle() + "\"");
        }
        flowPrinter.setFooterStyle(0);
        if (this.timeDateCheck.isSelected()) {
            flowPrinter.setLeftFooter(StringResources.getText("printer.CoordinatePrinter.242"));
        }
        for (int i = 0; i < production.getPageCount(); i++) {
            Drill setDrill = drills[i];
            // The marker is matched again in each drill. If the match yields null,
            // buildPlayerCoords prints set labels with the placeholder text instead of
            // coordinates.
            Marker setMarker = setDrill.getCastTable().findBestMatch(marker, null);
            J2TextPrinter printer = new J2TextPrinter();
            printer.setPane(buildPlayerCoords(setDrill, setMarker, true));
            printer.setRightFooter(StringResources.getText("printer.CoordinatePrinter.243"));
            flowPrinter.addFlowable(printer);
        }
        return flowPrinter;
    }

    /**
     * Builds the performer report. It sets sets per sheet, prepares the selection, order and
     * format, optionally loads every production page, then queues one printer or flow per selected
     * performer before the shared output step.
     */
    private void printPlayerCoords(Drill drill) throws Exception {
        int setsPerSheet;
        this.printJob.resetWithJobName(StringResources.getText("printer.CoordinatePrinter.244"));
        if (this.studentCountBox.getSelectedIndex() == 0) {
            setsPerSheet = 1;
        } else if (this.studentCountBox.getSelectedIndex() == 1) {
            setsPerSheet = 2;
        } else if (this.studentCountBox.getSelectedIndex() == 2) {
            setsPerSheet = 4;
        } else if (this.studentCountBox.getSelectedIndex() == 3) {
            setsPerSheet = 6;
        } else {
            setsPerSheet = 4;
        }
        this.printJob.setNup(setsPerSheet);
        // When the all-sets option is disabled (single chart) or checked, the selection only needs
        // its chart index. Otherwise the editor moves to the current chart and rebuilds the
        // selection from an empty list.
        if (!this.allSetsCheck.isEnabled() || this.allSetsCheck.isSelected()) {
            this.chartDocument.selectedShapes.setToolId(this.chartIndex);
        } else {
            this.chartDocument.moveToPage(this.chartIndex);
            this.chartDocument.selectedShapes.clear();
            this.chartDocument.selectedShapes.setToolId(this.chartIndex);
            this.chartDocument.updateSelectionState();
        }
        applySortOrder(drill);
        applyFormatOptions();
        Drill[] drills = null;
        // Merged output needs the checkbox and a labelled drill. The array has one slot per
        // production page.
        if (this.mergeCoordsCheck.isSelected() && drill.hasLabel()) {
            Production production = drill.getLabel();
            drills = new Drill[production.getPageCount()];
            String titleRaw = drill.getTitleRaw();
            PackageArchive[] allPages = production.getAllPages();
            for (int i = 0; i < allPages.length; i++) {
                String filePath = allPages[i].getFilePath();
                // The page whose path matches the open drill's raw title, ignoring case, reuses
                // the open drill. Every other page is opened from its file, and each gets its cast
                // table applied.
                if (filePath.equalsIgnoreCase(titleRaw)) {
                    drills[i] = drill;
                } else {
                    Drill loaded = new Drill();
                    loaded.openDrill(filePath);
                    drills[i] = loaded;
                }
                drills[i].applyCastTable();
            }
        }
        // The size is read once. Compact mode ends the loop by assigning this value to the index.
        int size = this.chartDocument.selectedShapes.size();
        for (int i = 0; i < size; i++) {
            this.progressLabel.setText(StringResources.getText("printer.CoordinatePrinter.245") + i + StringResources.getText("printer.CoordinatePrinter.246") + size + ". ");
            Performer performer = this.chartDocument.selectedShapes.getItem(i);
            Marker marker = drill.findCastItem(performer.getId());
            if (marker == null) {
                marker = new Marker(performer.getId());
                marker.symbol = performer.symbol;
            }
            // A non-null array means merged output, giving one flow per performer across all
            // pages. Otherwise each performer gets a single sheet for this drill.
            if (drills != null) {
                this.printJob.addPageable(buildFlowPrinter(drill, drills, marker));
            } else {
                this.printJob.addPageable(buildPlayerPrinter(drill, marker));
            }
            // In compact mode the check follows each performer. At i = 5 the loop ends, so at most
            // six performers are queued.
            if (this.compactMode && i > 4) {
                i = size;
            }
        }
        showReportPhase("Coords");
        this.progressLabel.setText(StringResources.getText("printer.CoordinatePrinter.249"));
        this.backButton.setEnabled(true);
        if (this.saveToPdf) {
            this.printJob.setPrintDialogUsed(false);
            this.printJob.printToPdf(this.pdfDirectory);
            return;
        }
        this.printJob.setPrintDialogUsed(true);
        if (this.printJob.showPrintPreview(this)) {
            this.printJob.saveSettings("Coords");
        }
    }

    private void onMergeChanged(ActionEvent actionEvent) {
    }

    private void onCustomTermsToggled(ActionEvent actionEvent) {
        updateCustomTermsEnabled();
    }

    /**
     * Enables the four custom term fields only while the checkbox is on. Their text is kept either
     * way, and saved and passed to the formatter.
     */
    private void updateCustomTermsEnabled() {
        if (this.customTermsCheck.isSelected()) {
            this.stepsField.setEnabled(true);
            this.horizontalField.setEnabled(true);
            this.verticalField.setEnabled(true);
            this.sidelineField.setEnabled(true);
            return;
        }
        this.stepsField.setEnabled(false);
        this.horizontalField.setEnabled(false);
        this.verticalField.setEnabled(false);
        this.sidelineField.setEnabled(false);
    }

    /**
     * Receives events from the print controller and switches the footer cards. It writes to Swing
     * components from whatever thread the controller uses to deliver the callbacks.
     */
    private class PageEventHandler extends PrintingEventHandler {
        /**
         * Each page start shows the progress card, with the resource prefix followed by the page
         * number.
         */
        public void pageStart(int i) {
            CoordinatePrinter.this.cardLayout.show(CoordinatePrinter.this.cardPanel, "progress");
            CoordinatePrinter.this.progressLabel.setText(StringResources.getText("printer.CoordinatePrinter.14") + i);
        }

        /**
         * Completion of printing, the print dialog (OK or cancel) or the preview all return to the
         * button card, so the buttons come back however the job ends.
         */
        public void printingDone() {
            CoordinatePrinter.this.cardLayout.show(CoordinatePrinter.this.cardPanel, "buttons");
        }

        public void printDialogOK() {
            CoordinatePrinter.this.cardLayout.show(CoordinatePrinter.this.cardPanel, "buttons");
        }

        public void printDialogCanceled() {
            CoordinatePrinter.this.cardLayout.show(CoordinatePrinter.this.cardPanel, "buttons");
        }

        public void printPreviewDone() {
            CoordinatePrinter.this.cardLayout.show(CoordinatePrinter.this.cardPanel, "buttons");
        }
    }
}
