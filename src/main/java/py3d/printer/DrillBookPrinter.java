/*
 * Builds the options dialog that turns a drill sheet into a drill book for each performer and then
 * prints it or exports it to PDF files. The constructor lays out the controls, loads stored
 * printing preferences and sets controls from the document's state. The print and export buttons
 * start run on a worker thread. run builds a marker list from the editor's selected shapes. For
 * each marker it assembles a J2FlowPrinter of cover, title and chart pages, taken either from this
 * sheet alone or from every page file of the sheet's production. The first marker goes through a
 * print preview or an output-folder prompt, and the shared skipPrinting flag, set by
 * PrintListener, the cancel button and that prompt, decides whether later markers are printed or
 * exported or the loop stops.
 */
package py3d.printer;

import app.axis.ElementList;
import app.axis.GridView;
import app.curve.Drill;
import app.curve.ItemList;
import app.curve.Marker;
import app.curve.Performer;
import app.curve.PointSeries;
import app.curve.Production;
import app.curve.Property;
import app.format.Point2;
import app.license.FileUtil;
import app.license.PrintController;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.coversheet.drillbook.ChartGridPanel;
import py3d.coversheet.drillbook.DrillBookCoverSheet;
import py3d.coversheet.drillbook.DrillBookPage;
import py3d.coversheet.drillbook.DrillBookTitlePage;
import py3d.coversheet.drillbook.DrillChartPanel;
import py3d.dialog2.LargePrintJobsDialog;
import py3d.editor.DrawingEditor;

import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2Pageable;
import com.wildcrest.j2printerworks.J2PanelPrinter;
import com.wildcrest.j2printerworks.PageEject;
import com.wildcrest.j2printerworks.PrintingEventHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * A modal dialog that is also the Runnable for its own print thread; the button handlers check
 * printThread so that only one run is active at a time.
 */
public class DrillBookPrinter extends JDialog implements Runnable {

    private Frame parentFrame;

    private Application appContext;
    private DrawingEditor document;

    /**
     * Worker thread running run; run sets it back to null when it finishes, which lets a new job
     * start.
     */
    private Thread printThread = null;

    /**
     * Marker size for the chart panels; 2 is only the starting value, which refreshControls passes
     * as the default when it reads the SecondarySize display setting.
     */
    private int secondarySize = 2;

    /**
     * Marker color for the chart panels; refreshControls reads SecondaryColor with black as the
     * default passed in.
     */
    private Color secondaryColor = Color.black;

    /**
     * Sheet the dialog was opened for; only the four-argument constructor sets it, and
     * refreshControls, run and the page builders dereference it.
     */
    private Drill sheet = null;

    /**
     * Pageables made for the current marker, the flow printer plus every panel printer;
     * disposePrintables releases them all after each marker.
     */
    private Vector printables = new Vector();

    /**
     * True while run exports PDFs instead of printing; the button handlers set it before the
     * thread starts, and run and PrintListener.printingDone read it.
     */
    private boolean exportMode;

    /**
     * Path prefix for exported PDFs; chooseOutputFolder replaces the resource default with the
     * chosen folder and base name, and buildPdfPath appends the marker to it.
     */
    private String outputPrefix = StringResources
            .getText("printer.DrillBookPrinter.0");

    private Preferences settings;

    /**
     * License manager; its restricted-edition check limits the cells addSheetPages prints and is
     * passed on to every single-page chart.
     */
    private LicenseManager options;

    /**
     * Shared print controller from the application; PrintListener is registered on it in the
     * constructor and removed on close so that it stops driving this dialog.
     */
    private PrintController printJob;

    private final JPanel contentPanel = new JPanel();

    private final AntialiasedButton printButton = new AntialiasedButton();

    /**
     * Switches between the "buttons" card and the "progress" card that holds the cancel button;
     * run, the listener, refreshControls and onCancelClicked choose which one shows.
     */
    private final JPanel cardPanel = new JPanel();

    private final CheckBox coverCheck = new CheckBox();

    /**
     * When selected and the sheet has a label, run prints pages from every file of the production
     * instead of this sheet alone.
     */
    private final CheckBox mergeCheck = new CheckBox();

    private final AntialiasedButton closeButton = new AntialiasedButton();

    /**
     * Gate for every job after the first. It starts true and becomes false only when the print
     * dialog is confirmed or an export folder is chosen, and cancel sets it back to true.
     * printIfEnabled and exportPage return at once while it is true, and run stops its loop.
     */
    private boolean skipPrinting = true;

    private final JPanel optionsPanel = new JPanel();

    private final StretchFlowLayout optionsLayout = new StretchFlowLayout();

    private final BorderLayout mainLayout = new BorderLayout();

    private final JPanel gridPanel = new JPanel();

    private final JPanel sortPanel = new JPanel();

    private final GridLayout sortGridLayout = new GridLayout();

    private final AntialiasedRadioButton sortIdRadio = new AntialiasedRadioButton();

    private final AntialiasedRadioButton sortNameRadio = new AntialiasedRadioButton();

    private final StretchFlowLayout sortLayout = new StretchFlowLayout();

    private final AntialiasedRadioButton sortSymbolRadio = new AntialiasedRadioButton();

    private final AntialiasedRadioButton sortLabelRadio = new AntialiasedRadioButton();

    /**
     * run uses it to skip markers whose number is not among the editor's selected shapes;
     * refreshControls enables it only when the document reports canSkipCover.
     */
    private final CheckBox skipCoverCheck = new CheckBox();

    private final Border sortBorderInner = BorderFactory.createEtchedBorder(EtchedBorder.RAISED,
            Color.white, new Color(168, 168, 168));

    private final Border sortTitledBorder = new TitledBorder(sortBorderInner,
            StringResources.getText("printer.DrillBookPrinter.1"));

    private final Border optionsBorderInner = BorderFactory.createEtchedBorder(
            0, Color.white, new Color(168, 168, 168));

    private final Border optionsTitledBorder = new TitledBorder(
            optionsBorderInner, StringResources
                    .getText("printer.DrillBookPrinter.2"));

    private final TextLabel headerLabel = new TextLabel();

    private final JPanel buttonPanel = new JPanel();

    private final JPanel buttonsPanel = new JPanel();

    private final JPanel progressPanel = new JPanel();

    private final BorderLayout buttonsLayout = new BorderLayout();

    private final CardLayout cardLayout = new CardLayout();

    private final TextLabel progressLabel = new TextLabel();

    private final BorderLayout progressLayout = new BorderLayout();

    private final AntialiasedButton cancelButton = new AntialiasedButton();

    private final AntialiasedButton helpButton = new AntialiasedButton();

    private final GridLayout buttonGridLayout = new GridLayout();

    private final BorderLayout contentLayout = new BorderLayout();

    private final ButtonGroup sortRadioGroup = new ButtonGroup();

    private final Border outerBorder = BorderFactory.createEmptyBorder(5, 5, 5,
            5);

    private final Border innerBorder = BorderFactory.createEmptyBorder(2, 2, 2,
            2);

    private final AntialiasedButton saveSettingsButton = new AntialiasedButton();

    private final CheckBox symbolsBlackCheck = new CheckBox();

    private final CheckBox labelsCheck = new CheckBox();

    private final CheckBox textCheck = new CheckBox();

    private final TextLabel footerLabel = new TextLabel();

    private final JPanel secondaryPanel = new JPanel();

    private final CheckBox overlayCheck = new CheckBox();

    private final AntialiasedRadioButton previousRadio = new AntialiasedRadioButton();

    private final AntialiasedRadioButton nextRadio = new AntialiasedRadioButton();

    private final BoxLayoutAdapter secondaryLayout = new BoxLayoutAdapter();

    private final ButtonGroup secondaryGroup = new ButtonGroup();

    private final CheckBox facingCheck = new CheckBox();

    private final JPanel northPanel = new JPanel();

    private final TextLabel iconLabel = new TextLabel();

    private final BorderLayout northLayout = new BorderLayout();

    private final JPanel centerPanel = new JPanel();

    private final TextLabel captionLabel = new TextLabel();

    private final StretchFlowLayout centerLayout = new StretchFlowLayout();

    private final TextLabel versionLabel = new TextLabel();

    private final TextLabel statusLabel = new TextLabel();

    private ImageIcon logoIcon;

    /**
     * Marker being processed, shown by PrintListener.pageStart in the progress text; null outside
     * a job.
     */
    private Marker currentPageSpec = null;

    /**
     * A single listener instance, so the exact object added to printJob can later be removed.
     */
    private final PrintListener printListener = new PrintListener();

    private final AntialiasedButton exportPdfButton = new AntialiasedButton();

    /**
     * Read by printIfEnabled to decide whether the quiet jobs after the first still use the print
     * dialog.
     */
    private final CheckBox fitCheck = new CheckBox();

    private final CheckBox zoomTopCheck = new CheckBox();

    /**
     * Puts each book page on its own printed page, and makes printWithPrompt and printIfEnabled
     * load landscape settings instead of portrait.
     */
    private final CheckBox oneChartCheck = new CheckBox();

    /**
     * Builds and sizes the dialog without any document. pack runs after buildUi, so the controls'
     * preferred sizes replace the fixed size buildUi set. Any exception during layout is only
     * printed, and construction continues.
     */
    public DrillBookPrinter(Frame owner, String title, boolean modal) {
        super(owner, title, modal);

        try {
            parentFrame = owner;

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            buildUi();
            pack();
            WindowUtil.centerOn(owner, this);
            WindowUtil.setDefaultButtons(getRootPane(), printButton,
                    closeButton);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates an untitled modeless dialog; no sheet, editor, settings or print controller is set
     * by this path.
     */
    public DrillBookPrinter() {
        this(null, "", false);
    }

    /**
     * Main constructor: builds the UI through the three-argument constructor, then binds the
     * sheet, the editor and the application services that the print paths use.
     */
    public DrillBookPrinter(Frame parent, Application appContext,
            DrawingEditor doc, Drill sheet) {

        this(parent, StringResources.getText("printer.DrillBookPrinter.13"),
                true);

        this.sheet = sheet;

        this.appContext = appContext;
        this.printJob = appContext.getBundleStore();
        this.document = doc;
        this.settings = appContext.getNetworkHandler();
        this.options = appContext.getUpdater();

        logoIcon = new ImageIcon(appContext.getPreferences().getImagePath(
                "logo.3d.ppt.100x64.png"));

        // Replaces the red background that buildUi gave the content panel with the application's
        // dialog color.
        contentPanel.setBackground(appContext.getDialogs().getBaseColor());

        exportPdfButton.setVisible(true);
        // Removed again by onCloseClicked or a window-closing event; until then, dialog and page
        // events from the shared controller reach this dialog.
        printJob.addPropertyListener(printListener);

        // Preferences fill the checkboxes and radios first; refreshControls then applies the state
        // that depends on the document, the sheet and the display settings.
        loadSettings();
        refreshControls();
    }

    /**
     * Creates the whole layout: a north header with logo and captions, a center grid with the
     * options and sort panels, and a south card panel holding the action buttons and the progress
     * row. The listeners only forward to the on...Clicked handlers.
     */
    private void buildUi() throws Exception {
        setSize(new Dimension(888, 572));
        getContentPane().setLayout(contentLayout);
        contentPanel.setLayout(mainLayout);
        zoomTopCheck.setOpaque(false);
        zoomTopCheck.setFocusPainted(false);
        zoomTopCheck.setFocusable(false);
        zoomTopCheck.setFont(new Font("", Font.PLAIN, 9));
        zoomTopCheck.setText("Zoom top chart for largest printout.");
        oneChartCheck.setOpaque(false);
        oneChartCheck.setFocusPainted(false);
        oneChartCheck.setFocusable(false);
        oneChartCheck.setFont(new Font("", Font.PLAIN, 9));
        oneChartCheck.setText("Print only one chart per page.");
        coverCheck.setFont(new Font("Dialog", Font.PLAIN, 9));
        coverCheck.setOpaque(false);
        coverCheck.setFocusPainted(false);
        coverCheck.setText(StringResources.getText("printer.DrillBookPrinter.16"));
        mergeCheck.setFont(new Font("Dialog", Font.PLAIN, 9));
        mergeCheck.setOpaque(false);
        mergeCheck.setFocusPainted(false);
        mergeCheck.setText(StringResources
                .getText("printer.DrillBookPrinter.18"));
        closeButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        closeButton.setPreferredSize(new Dimension(120, 28));
        closeButton.setFocusPainted(false);
        closeButton.setText(StringResources
                .getText("printer.DrillBookPrinter.3"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCloseClicked(e);
            }
        });
        optionsPanel.setLayout(optionsLayout);
        gridPanel.setLayout(sortGridLayout);
        sortIdRadio.setFont(new Font("Dialog", Font.PLAIN, 9));
        sortIdRadio.setOpaque(false);
        sortIdRadio.setFocusPainted(false);
        sortIdRadio.setText(StringResources
                .getText("printer.DrillBookPrinter.22"));
        sortNameRadio.setFont(new Font("Dialog", Font.PLAIN, 9));
        sortNameRadio.setOpaque(false);
        sortNameRadio.setFocusPainted(false);
        sortNameRadio.setText(StringResources
                .getText("printer.DrillBookPrinter.24"));
        sortPanel.setLayout(sortLayout);
        sortSymbolRadio.setFont(new Font("Dialog", Font.PLAIN, 9));
        sortSymbolRadio.setOpaque(false);
        sortSymbolRadio.setFocusPainted(false);
        sortSymbolRadio.setText(StringResources
                .getText("printer.DrillBookPrinter.26"));
        sortLabelRadio.setFont(new Font("Dialog", Font.PLAIN, 9));
        sortLabelRadio.setOpaque(false);
        sortLabelRadio.setFocusPainted(false);
        sortLabelRadio.setText(StringResources
                .getText("printer.DrillBookPrinter.28"));
        skipCoverCheck.setFont(new Font("Dialog", Font.PLAIN, 9));
        skipCoverCheck.setOpaque(false);
        skipCoverCheck.setFocusPainted(false);
        skipCoverCheck.setText(StringResources
                .getText("printer.DrillBookPrinter.30"));
        sortPanel.setFont(new Font("Dialog", Font.PLAIN, 11));
        sortPanel.setBorder(sortTitledBorder);
        sortPanel.setOpaque(false);
        optionsPanel.setBorder(optionsTitledBorder);
        optionsPanel.setOpaque(false);
        headerLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
        headerLabel.setText(StringResources
                .getText("printer.DrillBookPrinter.33"));
        cardPanel.setLayout(cardLayout);
        sortLayout.setVgap(0);
        buttonsPanel.setLayout(buttonsLayout);
        progressLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        progressLabel.setForeground(Color.red);
        progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        progressLabel.setText(StringResources
                .getText("printer.DrillBookPrinter.35"));
        progressPanel.setLayout(progressLayout);
        progressPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        progressPanel.setOpaque(false);
        cancelButton.setText(StringResources
                .getText("printer.DrillBookPrinter.37"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancelClicked(e);
            }
        });
        helpButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        helpButton.setText(StringResources
                .getText("printer.DrillBookPrinter.39"));
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onHelpClicked(e);
            }
        });
        buttonPanel.setLayout(buttonGridLayout);
        contentPanel.setBackground(Color.red);
        contentPanel.setBorder(outerBorder);
        cardPanel.setBorder(innerBorder);
        saveSettingsButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        saveSettingsButton.setPreferredSize(new Dimension(125, 23));
        saveSettingsButton.setText(StringResources
                .getText("printer.DrillBookPrinter.41"));
        saveSettingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSaveClicked(e);
            }
        });
        symbolsBlackCheck.setFont(new Font("Dialog", Font.PLAIN, 9));
        symbolsBlackCheck.setOpaque(false);
        symbolsBlackCheck.setFocusPainted(false);
        symbolsBlackCheck.setText(StringResources
                .getText("printer.DrillBookPrinter.43"));
        labelsCheck.setFont(new Font("Dialog", Font.PLAIN, 9));
        labelsCheck.setOpaque(false);
        labelsCheck.setFocusPainted(false);
        labelsCheck.setText(StringResources
                .getText("printer.DrillBookPrinter.45"));
        textCheck.setFont(new Font("Dialog", Font.PLAIN, 9));
        textCheck.setOpaque(false);
        textCheck.setFocusPainted(false);
        textCheck.setText(StringResources
                .getText("printer.DrillBookPrinter.47"));
        optionsLayout.setVgap(0);
        footerLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
        footerLabel.setText(StringResources
                .getText("printer.DrillBookPrinter.49"));
        overlayCheck.setFont(new Font("Dialog", Font.PLAIN, 9));
        overlayCheck.setOpaque(false);
        overlayCheck.setText(StringResources
                .getText("printer.DrillBookPrinter.51"));
        previousRadio.setFont(new Font("Dialog", Font.PLAIN, 9));
        previousRadio.setOpaque(false);
        previousRadio.setText(StringResources
                .getText("printer.DrillBookPrinter.53"));
        nextRadio.setFont(new Font("Dialog", Font.PLAIN, 9));
        nextRadio.setOpaque(false);
        nextRadio.setText(StringResources
                .getText("printer.DrillBookPrinter.55"));
        secondaryPanel.setLayout(secondaryLayout);
        facingCheck.setFont(new Font("Dialog", Font.PLAIN, 9));
        facingCheck.setOpaque(false);
        facingCheck.setFocusPainted(false);
        facingCheck.setText(StringResources
                .getText("printer.DrillBookPrinter.57"));
        iconLabel.setIcon(logoIcon);
        northPanel.setLayout(northLayout);
        northPanel.setBorder(BorderFactory.createEtchedBorder());
        northPanel.setOpaque(false);
        captionLabel.setText(StringResources
                .getText("printer.DrillBookPrinter.58"));
        versionLabel.setText(StringResources
                .getText("printer.DrillBookPrinter.59"));
        centerPanel.setLayout(centerLayout);
        statusLabel.setText(StringResources
                .getText("printer.DrillBookPrinter.60"));
        centerPanel.setBackground(Color.orange);
        centerPanel.setOpaque(false);
        centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        centerLayout.setHgap(10);
        centerLayout.setVgap(0);
        exportPdfButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        exportPdfButton.setText(StringResources
                .getText("printer.DrillBookPrinter.62"));
        exportPdfButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onExportClicked(e);
            }
        });
        fitCheck.setFont(new Font("Dialog", Font.PLAIN, 9));
        fitCheck.setOpaque(false);
        fitCheck.setText(StringResources
                .getText("printer.DrillBookPrinter.64"));
        fitCheck.setFocusPainted(false);
        gridPanel.setOpaque(false);
        secondaryPanel.setOpaque(false);
        buttonsPanel.setOpaque(false);
        buttonPanel.setOpaque(false);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        printButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        printButton.setFocusPainted(false);
        printButton.setText(StringResources
                .getText("printer.DrillBookPrinter.66"));
        printButton.setPreferredSize(new Dimension(120, 28));
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onPrintClicked(e);
            }
        });
        cardPanel.setOpaque(false);
        buttonPanel.add(saveSettingsButton, null);
        buttonPanel.add(exportPdfButton, null);
        buttonPanel.add(printButton, null);
        buttonPanel.add(closeButton, null);
        // The card names "progress" and "buttons" are the keys every cardLayout.show call uses.
        cardPanel.add(progressPanel, "progress");
        gridPanel.add(optionsPanel, null);
        gridPanel.add(sortPanel, null);
        sortPanel.add(sortIdRadio, null);
        sortPanel.add(sortNameRadio, null);
        sortPanel.add(sortSymbolRadio, null);
        sortPanel.add(sortLabelRadio, null);
        contentPanel.add(northPanel, BorderLayout.NORTH);
        optionsPanel.add(skipCoverCheck, null);
        optionsPanel.add(zoomTopCheck, null);
        optionsPanel.add(coverCheck, null);
        optionsPanel.add(mergeCheck, null);
        optionsPanel.add(symbolsBlackCheck, null);
        optionsPanel.add(labelsCheck, null);
        optionsPanel.add(textCheck, null);
        optionsPanel.add(facingCheck, null);
        optionsPanel.add(oneChartCheck, null);
        // The overlay checkbox and the previous/next radios sit in one sub-panel, and
        // findMergeTarget reads them together.
        optionsPanel.add(secondaryPanel, null);
        secondaryPanel.add(overlayCheck, null);
        optionsPanel.add(fitCheck, null);
        secondaryPanel.add(previousRadio, null);
        secondaryPanel.add(nextRadio, null);
        optionsPanel.add(headerLabel, null);
        optionsPanel.add(footerLabel, null);
        contentPanel.add(cardPanel, BorderLayout.SOUTH);
        contentPanel.add(gridPanel, BorderLayout.CENTER);
        cardPanel.add(buttonsPanel, "buttons");
        progressPanel.add(progressLabel, BorderLayout.CENTER);
        progressPanel.add(cancelButton, BorderLayout.EAST);
        buttonsPanel.add(helpButton, BorderLayout.WEST);
        buttonsPanel.add(buttonPanel, BorderLayout.EAST);
        // One ButtonGroup for each radio set, so at most one sort radio and at most one of
        // previous/next can be selected; applyFilters and saveSettings depend on that.
        sortRadioGroup.add(sortIdRadio);
        sortRadioGroup.add(sortNameRadio);
        sortRadioGroup.add(sortSymbolRadio);
        sortRadioGroup.add(sortLabelRadio);
        secondaryGroup.add(previousRadio);
        secondaryGroup.add(nextRadio);
        northPanel.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(captionLabel, null);
        centerPanel.add(versionLabel, null);
        northPanel.add(iconLabel, BorderLayout.WEST);
        centerPanel.add(statusLabel, null);
    }

    /**
     * Lets the default handling run first, then detaches the print listener on WINDOW_CLOSING, as
     * onCloseClicked does for the close button.
     */
    protected void processWindowEvent(WindowEvent e) {

        if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
        }

        super.processWindowEvent(e);

        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            printJob.removePropertyListener(printListener);
        }
    }

    /**
     * Applies state from the document and the display settings: the skip option is enabled and
     * selected only when the editor reports canSkipCover, and is otherwise cleared and disabled.
     */
    private void refreshControls() {
        if (document.canSkipCover()) {
            skipCoverCheck.setEnabled(true);
            skipCoverCheck.setSelected(true);
        }
        else {
            skipCoverCheck.setSelected(false);
            skipCoverCheck.setEnabled(false);
        }

        // The current field values, 2 and black unless changed, are passed as the second argument
        // of each read.
        secondarySize = settings.getDisplayInt("SecondarySize", secondarySize);
        secondaryColor = settings.getDisplayColor("SecondaryColor",
                secondaryColor);

        cardLayout.show(cardPanel, "buttons");

        // a sheet flagged as new cannot be printed
        printButton.setEnabled(!sheet.flagNew);

    }

    /**
     * Writes every option back under its printing key and then persists them; the sort radios map
     * to the same four strings that loadSettings recognises.
     */
    private void saveSettings() {
        Preferences settings = appContext.getNetworkHandler();

        settings.setPrintingBoolean("DrillBookCover", coverCheck.isSelected());
        settings.setPrintingBoolean("DrillBookMerge", mergeCheck.isSelected());
        settings.setPrintingBoolean("DrillBookZoomTop",
                zoomTopCheck.isSelected());

        // The sort radios are tested one by one; if none is selected, DrillBookSort is not written
        // and its earlier value stays.
        if (sortLabelRadio.isSelected()) {
            settings.setPrintingString("DrillBookSort", "label.symbol");
        }

        if (sortSymbolRadio.isSelected()) {
            settings.setPrintingString("DrillBookSort", "symbol.label");
        }

        if (sortNameRadio.isSelected()) {
            settings.setPrintingString("DrillBookSort", "name.symbol.label");
        }

        if (sortIdRadio.isSelected()) {
            settings.setPrintingString("DrillBookSort", "id");
        }

        settings.setPrintingBoolean("SymbolsBlack",
                symbolsBlackCheck.isSelected());

        settings.setPrintingBoolean("Labels", labelsCheck.isSelected());

        settings.setPrintingBoolean("Text", textCheck.isSelected());

        settings.setPrintingBoolean("Facing", facingCheck.isSelected());
        settings
                .setPrintingBoolean("OneChart", oneChartCheck
                .isSelected());
        settings.setPrintingBoolean("Overlay", overlayCheck.isSelected());

        // Any state other than next being selected is saved as previous.
        if (nextRadio.isSelected()) {
            settings.setPrintingString("Secondary", "next");
        }
        else {
            settings.setPrintingString("Secondary", "previous");
        }

        settings.saveSettings();
    }

    // copy the stored printing preferences into the controls on this dialog
    private void loadSettings() {
        // The second argument of each read is the value used when the key is missing: cover,
        // merge, black symbols, labels, text, facing and overlay on; zoom-top and one-chart off;
        // sort label.symbol; secondary next.
        Preferences settings = appContext.getNetworkHandler();

        coverCheck.setSelected(settings.getPrintingBoolean("DrillBookCover",
                true));
        mergeCheck.setSelected(settings.getPrintingBoolean("DrillBookMerge",
                true));
        zoomTopCheck.setSelected(settings.getPrintingBoolean(
                "DrillBookZoomTop", false));
        String optionString = settings.getPrintingString("DrillBookSort",
                "label.symbol");

        // A stored sort string that matches none of the four leaves every sort radio unselected,
        // and applyFilters then keeps the selection order.
        if (optionString.equals("label.symbol")) {
            sortLabelRadio.setSelected(true);
        }

        if (optionString.equals("symbol.label")) {
            sortSymbolRadio.setSelected(true);
        }

        if (optionString.equals("name.symbol.label")) {
            sortNameRadio.setSelected(true);
        }

        if (optionString.equals("id")) {
            sortIdRadio.setSelected(true);
        }

        symbolsBlackCheck.setSelected(settings.getPrintingBoolean(
                "SymbolsBlack", true));

        labelsCheck.setSelected(settings.getPrintingBoolean("Labels", true));

        textCheck.setSelected(settings.getPrintingBoolean("Text", true));

        facingCheck.setSelected(settings.getPrintingBoolean("Facing", true));

        overlayCheck.setSelected(settings.getPrintingBoolean("Overlay", true));
        oneChartCheck.setSelected(settings
                .getPrintingBoolean("OneChart", false));
        // The comparison ignores case, so "NEXT" also selects next; any other value selects
        // previous.
        if (settings.getPrintingString("Secondary", "next").equalsIgnoreCase(
                "next")) {
            nextRadio.setSelected(true);
        }
        else {
            previousRadio.setSelected(true);
        }
    }

    /**
     * Returns the nearest visible entry before index, calling itself past hidden ones, or null
     * when none is left. Example: with index 3, entry 2 hidden and entry 1 visible, it recurses
     * with 2 and returns entry 1. At index 0 it returns null at once. Recursion depth grows with
     * the run of hidden entries.
     */
    private Property findPrevCell(PointSeries ptab, int index) {
        int p = index;

        p--;
        if (p < 0) {
            return null;
        }

        if (!ptab.getAt(p).visible) {
            return findPrevCell(ptab, p);
        }
        else {
            return ptab.getAt(p);
        }

    }

    /**
     * Forward counterpart of findPrevCell: the nearest visible entry after index, or null once p
     * reaches ptab.size().
     */
    private Property findNextCell(PointSeries ptab, int index) {
        int p = index;

        p++;
        if (p >= ptab.size()) {
            return null;
        }

        if (!ptab.getAt(p).visible) {
            return findNextCell(ptab, p);
        }
        else {
            return ptab.getAt(p);
        }

    }

    /**
     * Scales the grid's zoom by fill and centres the view on the selected performer's position on
     * pageIndex. With zoom 100 and fill .35 the new zoom is Math.round(35.0) = 35, and a performer
     * at (120.4, -40.6) gives offset (120, -41). A performer missing from that page, or a fill of
     * 0, leaves the offset at (0, 0).
     */
    private void fitBufferToPage(Drill sheet, Marker selection, GridView grid,
            float fill, int pageIndex) {
        int zoom = grid.zoom;
        int wx = 0;
        int wy = 0;

        Point2 center = null;

        grid.setZoom(Math.round(zoom * fill));

        // center the view on the performer's position on the given page
        Performer found = sheet.pageAt(pageIndex).findByKey(selection.getNumber());
        if (found != null) {
            center = found.position;
            wx = Math.round(center.x);
            wy = Math.round(center.y);
        }
        if (fill == 0.0f) {
            wx = 0;
            wy = 0;
        }
        grid.setOffset(wx, wy);
    }

    /**
     * Gathers the selected performer's positions over the page ranges prev..here and here..next,
     * both inclusive, for the chart outline. With prev 3, here 5 and next 6 it visits pages 3, 4,
     * 5 and then 5, 6, so page 5 adds its point twice. Pages without the performer add nothing,
     * and a null prev or next drops that range.
     */
    private Point2[] collectPageGraphics(Drill sheet, Marker selection,
            Property prev, Property here, Property next) {
        Vector points = new Vector();

        if (prev != null) {
            for (int i = prev.number; i <= here.number; i++) {
                Performer p = sheet.pageAt(i).findByKey(
                        selection.getNumber());
                if (p != null) {
                    points.add(p.position);
                }
            }
        }

        if (next != null) {
            for (int i = here.number; i <= next.number; i++) {
                Performer p = sheet.pageAt(i).findByKey(
                        selection.getNumber());
                if (p != null) {
                    points.add(p.position);
                }
            }
        }

        Point2[] result = new Point2[points.size()];
        points.copyInto(result);
        return result;
    }

    // -- pop up the print preview window with command buttons that allow
    // -- the user to save, print or cancel the operation
    private void printWithPrompt(J2Pageable pageable, String documentName,
            Marker pageSpec) {

        // Stores the marker for the progress text, then rebuilds the controller's job around this
        // one pageable, named by a resource string followed by the marker.
        currentPageSpec = pageSpec;
        printJob.resetWithJobName(StringResources
                .getText("printer.DrillBookPrinter.107")
                + pageSpec);
        printJob.addPageable(pageable);

        printJob.setPreviewScale(1.0);
        printJob.setSeparateThread(false);
        // Orientation follows oneChartCheck: landscape for one chart per page, portrait otherwise.
        printJob.loadSettings(documentName,
                oneChartCheck.isSelected() ? PrintController.landscapeValue
                        : PrintController.portraitValue, true);
        printJob.setPrintDialogUsed(true);

        // Settings are saved under documentName only when the preview returns true. print is
        // called either way, and the listener's dialog events then set skipPrinting for the later
        // markers.
        if (printJob.showPrintPreview(this)) {
            printJob.saveSettings(documentName);
        }

        printJob.print();
    }

    /**
     * Quiet print for every marker after the first. It does nothing while skipPrinting is true;
     * otherwise it repeats printWithPrompt's setup without the preview and uses the print dialog
     * only when fitCheck is selected.
     */
    private void printIfEnabled(J2Pageable pageable, String documentName,
            Marker pageSpec) {

        if (skipPrinting) {
            return;
        }

        currentPageSpec = pageSpec;
        printJob.resetWithJobName(StringResources
                .getText("printer.DrillBookPrinter.108")
                + pageSpec);
        printJob.reset();
        printJob.addPageable(pageable);

        printJob.setPreviewScale(1.0);
        printJob.setSeparateThread(false);
        printJob.loadSettings(documentName,
                oneChartCheck.isSelected() ? PrintController.landscapeValue
                        : PrintController.portraitValue, true);
        printJob.setPrintDialogUsed(fitCheck.isSelected());

        printJob.print();
    }

    /**
     * Builds the right-hand column chart: a 900 by 513 view at 35% of the grid's zoom, centred on
     * the performer, with an outline of the performer's positions from prev through next. Overlays
     * are off and the scale is 2, against 1 for the single-page chart.
     */
    private DrillChartPanel buildChartPanel(Drill sheet, Marker selection,
            Property prev, Property here, Property next) {
        int page = here.number;

        GridView grid = null;
        ElementList elements = null;
        Dimension sizeHint = new Dimension(900, 513);

        grid = new GridView(appContext.getPreferences().getArialFontFile());
        grid.setViewSize(sizeHint.width, sizeHint.height);
        elements = new ElementList(getToolkit(), grid);
        elements.parseCommands(sheet.getGrid());

        // zoom out and center on the performer's position
        fitBufferToPage(sheet, selection, grid, .35f, page);

        // enable the background image if present
        if (sheet.getGrid().hasCover()) {
            elements.loadImage(getToolkit().createImage(
                    sheet.getGrid().getCover()), new MediaTracker(this));
        }
        else {
            elements.clearImages();
        }

        elements.setRepeatAndLines(1, 1);

        // The third and fourth arguments are the slots that buildSinglePagePanel fills with
        // nextPage and pathType; -1 is the value it uses when there is no distinct next page.
        DrillChartPanel chartNode = new DrillChartPanel(sheet, page, -1,
                0, false);
        chartNode.setSize(sizeHint.width, sizeHint.height);
        chartNode.setPreferredSize(new Dimension(sizeHint.width,
                sizeHint.height));
        chartNode.setVisible(true);
        chartNode.setViewport(elements);
        chartNode.setShowSymbols(labelsCheck.isSelected());
        chartNode.setFlipped(true);
        chartNode.setUseDefaultColor(symbolsBlackCheck.isSelected());
        chartNode.setShowOverlays(false);
        chartNode.setShowOverlays(false);
        chartNode.setMarker(secondaryColor, secondarySize);
        chartNode.setScale(2f);

        sheet.resetPages();
        elements.updateScreenCoords();

        chartNode.setOutline(collectPageGraphics(sheet, selection, prev, here,
                next));

        chartNode.selectItem(selection.getNumber());

        return chartNode;
    }

    /**
     * Builds the left-hand column chart for one cell: the cell's page and path type, plus a next
     * page only when the merge target lies on another page. Text overlays, indices and black
     * symbols follow the checkboxes, and the restricted-edition flag is passed to the panel.
     */
    private DrillChartPanel buildSinglePagePanel(Drill sheet,
            Marker selection, Property selectedCell, Property nextCell) {

        GridView grid = null;
        ElementList elements = null;
        Dimension sizeHint = new Dimension(900, 513);

        short pathType = selectedCell.pathType;
        int page = selectedCell.number;
        int nextPage = -1;

        // Example: a cell on page 4 with its merge target also on page 4 keeps nextPage at -1; a
        // target on page 5 sets it to 5; a null target also leaves -1.
        if (nextCell != null && nextCell.number != selectedCell.number) {
            nextPage = nextCell.number;
        }

        grid = new GridView(appContext.getPreferences().getArialFontFile());
        grid.setViewSize(sizeHint.width, sizeHint.height);
        elements = new ElementList(getToolkit(), grid);
        elements.parseCommands(sheet.getGrid());

        // Unlike the path chart, this view is fitted to all grid elements with factor 1.5 instead
        // of being centred on the performer.
        elements.fitToElements(1.5f);

        // enable the background image if present
        if (sheet.getGrid().hasCover()) {
            elements.loadImage(getToolkit().createImage(
                    sheet.getGrid().getCover()), new MediaTracker(this));
        }
        else {
            elements.clearImages();
        }

        elements.setRepeatAndLines(1, 1);

        DrillChartPanel chartNode = new DrillChartPanel(sheet, page, nextPage,
                pathType, options.isFeatureRestricted(LicenseManager.EDITION_NONE));
        chartNode.setSize(sizeHint.width, sizeHint.height);
        chartNode.setPreferredSize(new Dimension(sizeHint.width,
                sizeHint.height));
        chartNode.setVisible(true);
        chartNode.setViewport(elements);
        chartNode.setShowSymbols(false);
        chartNode.setFlipped(true);

        if (zoomTopCheck.isSelected()) {
            chartNode.setElements(true, "LPST");
        }

        chartNode.setUseDefaultColor(symbolsBlackCheck.isSelected());
        chartNode.setShowOverlays(textCheck.isSelected());
        chartNode.setShowIndices(facingCheck.isSelected());

        chartNode.setMarker(secondaryColor, secondarySize);

        chartNode.setScale(1f);

        sheet.resetPages();
        elements.updateScreenCoords();

        chartNode.selectItem(selection.getNumber());

        return chartNode;
    }

    /**
     * Adds one title page carrying the given label plus a spacer, wrapped in its own panel printer
     * and followed by a page eject; the panel printer is kept in printables for disposal.
     */
    private void addHeaderPage(Drill sheet, String label, J2FlowPrinter printer) {
        J2PanelPrinter component;
        ChartGridPanel page;

        page = new ChartGridPanel();
        page.addPanel(new DrillBookTitlePage(sheet, label));
        page.addSpacer();

        component = new J2PanelPrinter();
        printables.add(component);
        component.setPanel(page);
        printer.addFlowable(component);
        printer.addFlowable(new PageEject());
    }
    /**
     * Picks the neighbouring visible cell whose page the single-page chart also draws. It returns
     * null when overlay is off or the cell's direction is SECONDARY; otherwise it returns the next
     * or the previous visible cell, following the radio choice.
     */
    private Property findMergeTarget(PointSeries ptab, int i) {
        if (!overlayCheck.isSelected()) {
            return null;
        }

        Property cell = ptab.getAt(i);
        if (cell.direction == Property.SECONDARY) {
            return null;
        }

        if (nextRadio.isSelected()) {
            return findNextCell(ptab, i);
        }
        else {
            return findPrevCell(ptab, i);
        }

    }

    /**
     * Wraps a composed page in a panel printer, records it for disposal and ends it with a page
     * eject, so each ChartGridPanel starts a new printed page.
     */
    private void addPanelPage(J2FlowPrinter printer, ChartGridPanel page) {
        J2PanelPrinter component;
        component = new J2PanelPrinter();
        printables.add(component);
        component.setPanel(page);
        printer.addFlowable(component);
        printer.addFlowable(new PageEject());
    }

    /**
     * Adds this sheet's pages for one marker: an optional title page, then one book page for each
     * visible cell, two to a printed page unless one-chart mode is on.
     */
    private void addSheetPages(Drill sheet, Marker selection,
            J2FlowPrinter printer) {

        sheet.applyCastTable();

        PointSeries ptab = sheet.getPtab();
        ChartGridPanel page = new ChartGridPanel();

        // Without one-chart mode, the title panel stays in page and shares the first printed page
        // with the first book page.
        if (coverCheck.isSelected()) {
            page.addPanel(new DrillBookTitlePage(sheet, selection));
            if (oneChartCheck.isSelected()) {
                addPanelPage(printer, page);
                page = null;
            }
        }

        // The loop runs over the full series; hidden cells are skipped by the visible test.
        int cellCount = ptab.size();
        for (int i = 0; i < cellCount; i++) {
            Property cell = ptab.getAt(i);
            // Under the restricted edition, the loop stops at the first cell numbered above 2000,
            // so that cell and all later ones are left out.
            if (options.isFeatureRestricted(LicenseManager.EDITION_NONE)
                    && cell.number > 2000) {
                break;
            }

            // Neighbours are looked up for every cell, hidden ones included, but only visible
            // cells use them.
            Property prev = findPrevCell(ptab, i);
            Property next = findNextCell(ptab, i);

            if (cell.visible) {
                // add a panel to one page
                DrillBookPage bookPage = new DrillBookPage(appContext, sheet,
                        selection, i);

                // Column 0 holds the single-page chart and column 1 the path chart; updateCells
                // then reads the path chart's viewport.
                DrillChartPanel singlePagePanel = buildSinglePagePanel(sheet,
                        selection, cell, findMergeTarget(ptab, i));
                bookPage.addColumnComponent(0, singlePagePanel);
                DrillChartPanel chartNode = buildChartPanel(sheet, selection,
                        prev, cell, next);
                bookPage.addColumnComponent(1, chartNode);

                bookPage.updateCells(chartNode.getViewport(), selection);

                // print two on a page
                if (page == null) {
                    page = new ChartGridPanel();
                }

                page.addPanel(bookPage);

            }

            // By operator precedence this reads page != null && (two panels | last cell |
            // one-chart), so a page is flushed when it is full, at the end of the series, or after
            // every cell in one-chart mode. Example with cover on and cells 0 to 2 visible: the
            // cover and cell 0 fill page one, cell 1 waits, and cell 2, the last, completes page
            // two.
            if (page != null && page.getPanelCount() == 2 | i == cellCount - 1
                    | oneChartCheck.isSelected()) {

                // A flushed page holding one panel gets a spacer for its second slot, except in
                // one-chart mode.
                if (page.getPanelCount() == 1 & !oneChartCheck.isSelected()) {
                    page.addSpacer();
                }

                addPanelPage(printer, page);
                page = null;
            }

        }
    }

    /**
     * Prints one marker across the whole production: an optional cover sheet, then, for each page
     * file in production order, either that page's chart pages or a header page. For the file
     * whose name equals the sheet's raw title, ignoring case, the sheet already open in the dialog
     * is reused instead of opening the file.
     */
    private void addSummaryPages(J2FlowPrinter printer, Marker selection)
            throws Exception {

        String sheetName = selection.getName();
        Drill[] referTables = null;
        int pn = 0;

        if (coverCheck.isSelected()) {
            J2PanelPrinter component = new J2PanelPrinter();
            printables.add(component);
            component.setPageRule(3);
            component.setPanel(new DrillBookCoverSheet(appContext, sheet
                    .getLabel(), sheetName, sheet.symbolFontSized(24f),
                    selection.symbol, selection.getLabel(), oneChartCheck
                            .isSelected()));
            printer.addFlowable(component);
            printer.addFlowable(new PageEject());
        }

        Production production = sheet.getLabel();
        pn = production.getPageCount();
        referTables = new Drill[pn];
        String cue = sheet.getTitleRaw();

        // Every table, reused or newly opened, gets its cast table applied before matching.
        for (int i = 0; i < referTables.length; i++) {
            if (production.getPageFileName(i).equalsIgnoreCase(cue)) {
                referTables[i] = sheet;
            }
            else {
                Drill sheetPage = new Drill();
                sheetPage.openDrill(production.getPageFileName(i));

                referTables[i] = sheetPage;
            }

            referTables[i].applyCastTable();
        }

        for (int i = 0; i < referTables.length; i++) {
            Drill referTable = referTables[i];
            // Each page's own cast table is searched for a marker that matches the selection and
            // its name.
            Marker referMarker = referTable.getCastTable().findBestMatch(
                    selection, sheetName);

            // A page flagged new gets only a header page, whether or not a marker matched.
            if (referTable.flagNew) {

                // new page
                addHeaderPage(referTable, StringResources
                        .getText("printer.DrillBookPrinter.109"), printer);
            }
            else {
                if (referMarker == null) {

                    // no matching marker on this page
                    addHeaderPage(referTable, StringResources
                            .getText("printer.DrillBookPrinter.110"), printer);
                }
                else {
                    addSheetPages(referTable, referMarker, printer);
                }
            }
        }

    }

    /**
     * Sorts the marker list in place by the selected sort radio. The radios share a group, so at
     * most one branch runs; with none selected, the editor's selection order stays.
     */
    private void applyFilters(ItemList selections) {

        if (sortLabelRadio.isSelected()) {
            selections.sortByAltRow();
        }

        if (sortNameRadio.isSelected()) {
            selections.sortByRow();
        }

        if (sortIdRadio.isSelected()) {
            selections.sortById();
        }

        if (sortSymbolRadio.isSelected()) {
            selections.sortByKeyFirst();
        }

    }

    /**
     * Returns one marker for each selected shape, in the editor's selection order before sorting.
     * An empty selection is first turned into select-all, so printing with nothing selected covers
     * every shape.
     */
    private ItemList buildPageSet() {
        ItemList result;

        /* 
         * build a list of drill page specs that will be printed.
        */

        result = new ItemList();
        Marker item = null;
        ItemList castTable = sheet.getCastTable();
        int performerCount = document.selectedShapes.size();

        if (performerCount == 0) {
            document.setAllSelected();
            document.updateSelectionState();
            performerCount = document.selectedShapes.size();
        }

        for (int i = 0; i < performerCount; i++) {
            // A shape without a cast-table entry gets a bare Marker built from its id, so it still
            // prints.
            short id = document.selectedShapes.getItem(i).getId();
            item = castTable.findItemById(id);

            // create a marker if no marker record is found
            if (item == null) {
                item = new Marker(id);
            }
            result.addItem(item);
        }

        applyFilters(result);

        return result;
    }

    /**
     * Every element, flow printer or panel printer, is cast to J2Pageable and disposed; the list
     * is then emptied for the next marker.
     */
    private void disposePrintables() {
        for (int i = 0; i < printables.size(); i++) {
            ((J2Pageable) printables.elementAt(i)).dispose();
        }

        printables.removeAllElements();

    }

    /**
     * Worker body for both print and export. For each marker it builds a fresh flow printer, fills
     * it from this sheet or from the whole production, sends it out and disposes it. The UI
     * returns to the button card at the end, even after an exception.
     */
    public void run() {

        try {
            sheet.setSelectedIndex((short) -1, 0);
            ItemList markerList = buildPageSet();

            J2FlowPrinter printer = null;

            cardLayout.show(cardPanel, "progress");
            if (exportMode) {
                progressLabel.setText(StringResources
                        .getText("printer.DrillBookPrinter.112"));
            }
            else {
                progressLabel.setText(StringResources
                        .getText("printer.DrillBookPrinter.113"));
            }

            currentPageSpec = null;
            skipPrinting = true; // only set to false once the user confirms
            boolean question = true; // true until the first page is handled

            boolean skip = false;
            // Clears pageables left from an earlier job; each marker adds its own, and
            // disposePrintables empties the list again.
            printables.removeAllElements();

            // go through each performer marked for printing
            for (int i = 0; i < markerList.size(); i++) {
                System.out.println("i = " + i);
                // A new flow printer for each marker, so each marker becomes its own print job or
                // PDF file.
                printer = new J2FlowPrinter();
                printables.add(printer);

                Marker pageSpec = markerList.getItem(i);

                // skip markers that are not among the selected shapes
                skip = false;
                // Skipping needs the option both selected and enabled; refreshControls disables it
                // when the editor reports no skip, and then nothing is skipped. A skipped marker
                // still gets a printer, which disposePrintables releases.
                if (skipCoverCheck.isSelected() && skipCoverCheck.isEnabled()
                        && document.selectedShapes.findByKey(
                        pageSpec.getNumber()) == null) {
                    skip = true;
                }

                if (!skip) {
                    // Merge needs both the option and a label on the sheet; otherwise only this
                    // sheet's pages are used.
                    if (mergeCheck.isSelected() && sheet.hasLabel()) {
                        addSummaryPages(printer, pageSpec);
                    }
                    else {
                        addSheetPages(sheet, pageSpec, printer);
                    }

                    // send this page to the printer or exporter
                    if (exportMode) {
                        // Only the first exported marker asks for a folder. If that prompt is
                        // cancelled, skipPrinting stays true, exportPage does nothing and the loop
                        // ends below.
                        if (question && chooseOutputFolder()) {
                            skipPrinting = false;
                        }
                        exportPage(printer, "DrillBook", pageSpec);
                        question = false;
                    }
                    else {

                        if (question) {

                            // - put up the print preview dialog first time
                            // through the loop
                            appContext.getNavigator().showHelp(
                                    "DrillBookPreview");
                            printWithPrompt(printer, "DrillBook", pageSpec);
                            question = false;
                        }
                        else {
                            // - if the user confirmed print preview, print
                            // quietly with no prompt each time
                            printIfEnabled(printer, "DrillBook", pageSpec);
                        }
                    }

                    // when the user decides to cancel the preview
                    if (skipPrinting) {
                        // Setting i to the list size ends the loop after disposePrintables has run
                        // for this marker.
                        i = markerList.size();
                    }

                }

                disposePrintables();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after a normal end, a stop or an exception: clears the progress state and
        // printThread so the buttons can start a new job.
        repaint();
        currentPageSpec = null;
        cardLayout.show(cardPanel, "buttons");
        progressLabel.setText("");
        printThread = null;
    }

    /**
     * Resets editor and sheet state, detaches the print listener and hides the dialog; unlike the
     * window-close path, which uses DISPOSE_ON_CLOSE, this only hides it.
     */
    private void onCloseClicked(ActionEvent e) {
        document.resetAll();
        printJob.removePropertyListener(this.printListener);
        sheet.resetPages();
        this.setVisible(false);
    }

    private void onHelpClicked(ActionEvent e) {

        LargePrintJobsDialog dialog = new LargePrintJobsDialog(parentFrame);
        dialog.setVisible(true);
    }

    /**
     * Settings are written only on a Yes answer; No, Cancel or closing the box leaves the stored
     * preferences unchanged.
     */
    private void onSaveClicked(ActionEvent e) {
        int i = javax.swing.JOptionPane.showConfirmDialog(this, StringResources
                .getText("printer.DrillBookPrinter.120"));
        if (i == javax.swing.JOptionPane.YES_OPTION) {
            saveSettings();
        }
    }

    /**
     * Raising skipPrinting makes printIfEnabled and exportPage return at once and makes run leave
     * its loop after the current marker; the controller is also asked to cancel the running job.
     */
    private void onCancelClicked(ActionEvent e) {
        skipPrinting = true;
        printJob.cancelPrinting();
        cardLayout.show(cardPanel, "buttons");
    }

    /**
     * A click is ignored while a worker thread is still running; otherwise it starts a new one.
     */
    private void onPrintClicked(ActionEvent e) {
        if (printThread != null && printThread.isAlive()) {
            return;
        }
        // exportMode is set before the thread starts, so run and the listener both see this job's
        // mode.
        exportMode = false;
        printThread = new Thread(this);
        printThread.setName(StringResources
                .getText("printer.DrillBookPrinter.122"));
        printThread.start();
    }

    private void onExportClicked(ActionEvent e) {
        if (printThread != null && printThread.isAlive()) {
            return;
        }
        exportMode = true;
        printThread = new Thread(this);
        printThread.setName(StringResources
                .getText("printer.DrillBookPrinter.123"));
        printThread.start();
    }

    /**
     * Joins outputPrefix, a dot, the marker's string form and ".pdf": with prefix P and a marker
     * whose string is S, the result is P.S.pdf.
     */
    private String buildPdfPath(String pageTitle, Marker pageSpec) {
        return this.outputPrefix + "." + pageSpec + ".pdf";
    }

    /**
     * PDF counterpart of printIfEnabled: it returns while skipPrinting is true and otherwise
     * writes the pageable to the file from buildPdfPath, always in portrait and without a print
     * dialog.
     */
    private void exportPage(J2Pageable pageable, String documentName,
            Marker pageSpec) {
        if (this.skipPrinting) {
            return;
        }

        currentPageSpec = pageSpec;
        printJob.resetWithJobName(StringResources
                .getText("printer.DrillBookPrinter.126")
                + pageSpec);
        printJob.addPageable(pageable);
        printJob.setPreviewScale(1.0);
        printJob.setSeparateThread(false);
        printJob.loadSettings(documentName,
                PrintController.portraitValue, true);
        printJob.setPrintDialogUsed(false);

        printJob.printToPdfNoFonts(buildPdfPath(outputPrefix, pageSpec));
    }

    // ask for the output folder and the base file name;
    // returns false if the user cancels
    private boolean chooseOutputFolder() {

        String dir = "";
        String baseName = null;
        boolean badDir = true;
        File folder = null;

        // Loops until a folder is accepted; a path ending in documents or desktop, in any letter
        // case, brings up a warning first.
        while (badDir) {
            badDir = false;
            JFileChooser dlg = new JFileChooser();
            dlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            dlg.setDialogTitle(StringResources
                    .getText("printer.DrillBookPrinter.127"));
            dlg.showOpenDialog(this);
            folder = dlg.getSelectedFile();
            if (folder == null) {
                return false;
            }
            dir = folder.getPath();
            // warn the user when saving to the desktop or documents folder
            if (dir.toLowerCase().endsWith("documents")
                    | dir.toLowerCase().endsWith("desktop")) {
                int choice = JOptionPane
                        .showConfirmDialog(
                        parentFrame,
                        StringResources
                        .getText("printer.DrillBookPrinter.130")
                        + StringResources
                        .getText("printer.DrillBookPrinter.131")
                        + StringResources
                        .getText("printer.DrillBookPrinter.132"),
                        StringResources
                        .getText("printer.DrillBookPrinter.133"),
                        JOptionPane.YES_NO_CANCEL_OPTION);
                // Cancel aborts the export, No keeps the folder, and Yes or closing the box shows
                // the folder chooser again.
                if (choice == JOptionPane.CANCEL_OPTION) {
                    return false;
                }
                else if (choice == JOptionPane.NO_OPTION) {
                    badDir = false;
                }
                else {
                    badDir = true;
                }
            }
        }

        // A cancelled name prompt returns null and aborts before any folder is created.
        baseName = promptFileName();
        if (baseName == null) {
            return false;
        }

        // The folder is created only after both prompts have succeeded.
        if (!FileUtil.exists(dir)) {
            folder.mkdirs();
        }

        // outputPrefix becomes the folder, the separator and the base name with the pdf extension
        // applied; buildPdfPath then adds the marker and ".pdf" to it.
        baseName = FileUtil.withExtension(baseName, "pdf");
        this.outputPrefix = dir + File.separator + baseName;
        return true;
    }

    /**
     * Returns the typed name, or null when the input box is cancelled.
     */
    private String promptFileName() {
        return javax.swing.JOptionPane.showInputDialog(parentFrame, StringResources
                .getText("printer.DrillBookPrinter.135")
                + StringResources
                .getText("printer.DrillBookPrinter.136")
                + StringResources.getText("printer.DrillBookPrinter.137"));
    }

    /**
     * Receives events from the shared print controller and keeps the card panel and skipPrinting
     * in step with them; events arrive only while the listener is registered.
     */
    private class PrintListener extends PrintingEventHandler {

        /**
         * Cancelling the print dialog stops the quiet jobs for the remaining markers.
         */
        public void printDialogCanceled() {
            cardLayout.show(cardPanel, "buttons");
            skipPrinting = true;
        }

        /**
         * Confirming the print dialog lets printIfEnabled print the remaining markers.
         */
        public void printDialogOK() {
            cardLayout.show(cardPanel, "buttons");
            skipPrinting = false;

        }

        public void printingStart() {
        }

        /**
         * Shows the progress card with the page number, plus the marker whenever one is being
         * processed.
         */
        public void pageStart(int pageNumber) {
            cardLayout.show(cardPanel, "progress");
            if (currentPageSpec != null) {
                progressLabel.setText(StringResources
                        .getText("printer.DrillBookPrinter.6")
                        + pageNumber
                        + StringResources
                        .getText("printer.DrillBookPrinter.7")
                        + currentPageSpec + "]");
            }
            else {
                progressLabel
                        .setText(StringResources
                        .getText("printer.DrillBookPrinter.9")
                        + pageNumber);
            }
        }

        /**
         * During export the progress card stays up; run switches back to the buttons when its loop
         * ends.
         */
        public void printingDone() {
            if (!exportMode) {
                cardLayout.show(cardPanel, "buttons");
            }
        }

        public void printPreviewDone() {
            cardLayout.show(cardPanel, "buttons");
        }

    }
}
