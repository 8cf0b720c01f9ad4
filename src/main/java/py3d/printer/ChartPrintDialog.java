/*
 * Shows a modal dialog in which the user picks how a report's charts are printed or saved as PDF.
 * It also previews them and turns the chosen options into printable pages. The three-argument
 * constructor takes the print controller and preferences from the session, and show calls
 * loadChart to restore saved options and fill the preview before the dialog appears. Print and
 * Save PDF both call startPrint, which sizes the page layout, builds one renderer and sends
 * control to the single-chart, flow or table path. Each of these paths builds PrintTitlePanel
 * pages through addHeaders, addChartPanel and addFooter, which read the widgets' current state,
 * and hands them to printPages. Progress events from the controller switch the lower-right card
 * between the buttons and a progress label. loadChart must run before any print, because it
 * creates pageLayout, alternateSeries and the preferences-backed settings.
 */
package py3d.printer;

import app.axis.ElementList;
import app.axis.GridView;
import app.curve.Drill;
import app.curve.PointSeries;
import app.curve.Property;
import app.license.FileUtil;
import app.license.PrintController;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;

import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2Pageable;
import com.wildcrest.j2printerworks.J2PanelPrinter;
import com.wildcrest.j2printerworks.PageEject;
import com.wildcrest.j2printerworks.PrintingEventHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.dialog2.LargePrintJobsDialog;
import py3d.printer2.DrillBookPanel;
import py3d.printer2.GridPanel;
import py3d.printer2.PrintGridPanel;
import py3d.printer2.PrintTitlePanel;
import py3d.printer2.ZoomPrintOptionsDialog;
import py3d.settings.AppConstants;

/**
 * The dialog's state falls into two groups: report and session handles that the three-argument
 * constructor sets, and widget fields whose selection is read each time a page is built. Only the
 * renderer, the PDF target and the zoom option string are kept between print jobs.
 */
public class ChartPrintDialog extends JDialog {
	private Frame parentFrame;
	/**
	 * Shared print controller taken from the session. The progress handler is added to it in the
	 * constructor and removed in closeDialog, so both calls must use the same handler object.
	 */
	private PrintController printer;
	/**
	 * Report whose point table supplies every chart. It stays null unless the three-argument
	 * constructor ran, so the other constructors give a dialog that cannot load or print.
	 */
	private Drill report = null;
	private Application session;
	private Preferences prefs;
	/**
	 * Created in loadChart from the preferences font file. startPrint resizes it to 1500 by 855
	 * before the renderer and chart panels read its view size.
	 */
	private GridView pageLayout = null;
	/**
	 * Rebuilt at the start of each print job and shared by every chart panel of that job, so
	 * option changes take effect on the next print.
	 */
	private ElementList chartRenderer = null;
	/**
	 * Record number given to loadChart. onPageNumberKeyReleased uses it to find the record again
	 * when the user changes the first page number.
	 */
	private int chartIndex = 0;
	/**
	 * These initial values are replaced in loadChart by the display preferences, which default to
	 * size 4 and the application text color.
	 */
	private int secondarySize = 2;
	private Color secondaryColor = Color.black;
	/**
	 * Series holding just the chart chosen in loadChart. The preview shows it when single-chart
	 * mode is on, and printSingleChart takes its label.
	 */
	private PointSeries alternateSeries;
	/**
	 * True when the record from loadChart was found in the report's point table. Only then does a
	 * single-chart page get an index label, and only then does a page-number edit renumber the
	 * alternate series.
	 */
	private boolean hasSecondary = false;
	/**
	 * Option string for the zoom-to-fit setting. It is loaded with default "PL", passed to each
	 * chart panel and saved unchanged by saveSettings.
	 */
	private String zoomOptions = "";
	private DrillBookPanel preview;
	/**
	 * Set by the Save PDF or Print handler just before startPrint. printPages reads it to choose
	 * between writing a PDF and showing the print preview.
	 */
	private boolean savePdf = false;
	/**
	 * File name offered in the save dialog. After the first successful choice it holds the chosen
	 * name with a pdf extension, so later saves offer the same name.
	 */
	private String pdfFileName = StringResources.getText("printer.ChartPrinter.1");
	// full path of the last chosen PDF file
	private String pdfDirectory = null;
	private final CheckBox printNotesBox = new CheckBox();
	private final JPanel notesPanel = new JPanel();
	private final AntialiasedRadioButton note1Button = new AntialiasedRadioButton();
	private final AntialiasedRadioButton note2Button = new AntialiasedRadioButton();
	private final AntialiasedRadioButton note5Button = new AntialiasedRadioButton();
	private final AntialiasedRadioButton note3Button = new AntialiasedRadioButton();
	private final AntialiasedRadioButton note4Button = new AntialiasedRadioButton();
	/**
	 * Number of the note (1 to 5) that addFooter prints. The onNote handlers and loadSettings keep
	 * it in step with the five note radios.
	 */
	private int noteSelected = 1;
	private final CheckBox thickerGridLinesBox =  new CheckBox();
	private final CheckBox setInfoBox = new CheckBox();
	private final JPanel textboxPanel = new JPanel();
	private final CheckBox overrideFontBox = new CheckBox();
	private final JTextField textboxFontSizeField = new JTextField();
	private final JPanel textboxFiller = new JPanel();

	

    /**
     * Listener on the print controller. pageStart switches the shared CardLayout to the progress
     * card and shows the page number after a resource prefix, and printingDone switches back to
     * the buttons. Only one of the two cards is visible at a time.
     */
    private final  class PrintProgressHandler extends PrintingEventHandler {
        public void pageStart(int num) {
            cardLayout.show(cardPanel, "progress");
            progressLabel.setText(StringResources.getText("printer.ChartPrinter.3")
                    + num);
        }

        public void printingDone() {
            cardLayout.show(cardPanel, "buttons");
        }
    }

    /**
     * A single instance, so that closeDialog can remove exactly the object the constructor added.
     */
    private final PrintProgressHandler progressHandler = new PrintProgressHandler();
    private final JPanel mainPanel = new JPanel();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final AntialiasedRadioButton singleChartRadio = new AntialiasedRadioButton();
    private final AntialiasedRadioButton flowChartsRadio = new AntialiasedRadioButton();
    private final AntialiasedRadioButton tablePagesRadio = new AntialiasedRadioButton();
    private final CheckBox symbolsBlackBox = new CheckBox();
    private final CheckBox labelsBox = new CheckBox();
    private final CheckBox textBox = new CheckBox();
    private final CheckBox propsBox = new CheckBox();
    private final CheckBox thickerBox = new CheckBox();
    private final AntialiasedButton printButton = new AntialiasedButton();
    private final AntialiasedButton saveSettingsButton = new AntialiasedButton();
    private final AntialiasedRadioButton previousRadio = new AntialiasedRadioButton();
    private final AntialiasedRadioButton nextRadio = new AntialiasedRadioButton();
    private final CheckBox performerBox = new CheckBox();
    private final CheckBox centerpointBox = new CheckBox();
	private final TextLabel pageLabel = new TextLabel();
	private final ComboBox symbolOptionsCombo = new ComboBox();
	private final ComboBox zoomCombo = new ComboBox();
	private final ComboBox symbolSizeCombo = new ComboBox();
	private final CheckBox magnifyBox = new CheckBox();
	private final TextLabel formatLabel = new TextLabel();
	private final JTextField pageNumberField = new JTextField();
	private final JTextField thumbsPerPageField = new JTextField();
	private final CheckBox zoomToFitBox = new CheckBox();
	private final AntialiasedButton propertiesButton = new AntialiasedButton();
	private final JPanel optionsPanel = new JPanel();
	private final GridLayout optionsGrid = new GridLayout();
	private final JPanel typePanel = new JPanel();
	private final Border optionsEtched = BorderFactory.createEtchedBorder(
			Color.white, new Color(156, 156, 158));
	private final Border optionsBorder = new TitledBorder(optionsEtched,
			StringResources.getText("printer.ChartPrinter.4"));
	private final StretchFlowLayout typeLayout = new StretchFlowLayout();
	private final Border typeEtched = BorderFactory.createEtchedBorder(
			Color.white, new Color(156, 156, 158));
	private final Border typeBorder = new TitledBorder(typeEtched,
			StringResources.getText("printer.ChartPrinter.0"));
	private final JPanel printOptionsPanel = new JPanel();
	private final JPanel westPanel = new JPanel();
	private final BoxLayoutAdapter westLayout = new BoxLayoutAdapter();
	private final JPanel northPanel = new JPanel();
	private final JPanel centerPanel = new JPanel();
	private final BorderLayout centerLayout = new BorderLayout();
	private final JPanel southPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final BoxLayoutAdapter northLayout = new BoxLayoutAdapter();
	private final Border mainBorder = BorderFactory
			.createEmptyBorder(5, 5, 5, 5);
	private final BorderLayout southLayout = new BorderLayout();
	private final JPanel formatPanel = new JPanel();
	private final BoxLayoutAdapter formatLayout = new BoxLayoutAdapter();
	private final TextLabel sizeLabel = new TextLabel();
	private final JPanel buttonsPanel = new JPanel();
	private final StretchFlowLayout buttonsLayout = new StretchFlowLayout();
	private final Border printOptionsEtched = BorderFactory.createEtchedBorder(Color.white,
			new Color(156, 156, 158));
	private final Border printOptionsBorder = new TitledBorder(printOptionsEtched,
			StringResources.getText("printer.ChartPrinter.2"));
	private final JPanel pageRowPanel = new JPanel();
	private final BoxLayoutAdapter pageRowLayout = new BoxLayoutAdapter();
	private final GridLayout buttonsGrid = new GridLayout();
	private final Border centerBorder = BorderFactory
			.createEmptyBorder(5, 5, 5, 5);
	private final JPanel cardPanel = new JPanel();
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel progressPanel = new JPanel();
	private final AntialiasedButton backButton = new AntialiasedButton();
	private final TextLabel progressLabel = new TextLabel();
	private final GridLayout progressGrid = new GridLayout();
	private final CheckBox facingBox = new CheckBox();
	private final AntialiasedButton savePdfButton = new AntialiasedButton();


    /**
     * Builds the widget tree, sizes the dialog to 1024 by 700, centers it on the owner and passes
     * the print and cancel buttons to WindowUtil.bindDefaultButtons. Any exception during setup is
     * printed and swallowed, which can leave a partly built dialog.
     */
    public ChartPrintDialog(Frame parent, String title, boolean modal) {
        super(parent, title, true);
        
        try {
        	parentFrame = parent;
        	// The preview must exist before initComponents, because initComponents adds it to the
        	// center panel.
        	preview = new DrillBookPanel(parent);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            initComponents();
            setSize(new Dimension(1024,700));
            
            WindowUtil.centerOnOwner(parent, this);
            WindowUtil.bindDefaultButtons(getRootPane(), printButton, cancelButton);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the dialog without a report or session, so printer, report and prefs stay null.
     * loadChart and the print actions need the three-argument constructor.
     */
    public ChartPrintDialog() {
        this(null, "", false);
        mainPanel.setBackground(Color.red);
    }

    /**
     * Main constructor. It binds the dialog to one report and session and resets the print
     * controller before registering the progress listener. It also shows the buttons card, because
     * the progress card was added to the card panel first and would otherwise be the one shown.
     */
    public ChartPrintDialog(Frame parentFrame, Drill report, Application session) {
        this(parentFrame, StringResources.getText("printer.ChartPrinter.9"), true);
        printer = session.getBundleStore();
        this.report = report;
        this.session = session;
        prefs = session.getNetworkHandler();
        savePdfButton.setVisible(true);
        mainPanel.setBackground(session.getDialogs().getBaseColor());
        printer.reset();
        printer.addPropertyListener(progressHandler);
        cardLayout.show(cardPanel, "buttons");
    }

    /**
     * Sets fonts, texts and listeners on every widget, then assembles the layout. The north area
     * holds the print type, options and secondary-direction panels, the center holds the preview,
     * and the south holds the combos on the west and the card panel on the east. The card names
     * "progress" and "buttons" used here must match the names used in every cardLayout.show call.
     */
    private void initComponents() throws Exception {
        mainPanel.setLayout(mainLayout);
        cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        cancelButton.setFocusPainted(false);
        cancelButton.setText(StringResources.getText("printer.ChartPrinter.12"));
        // Hides the dialog, then detaches the progress listener and marks the report dirty through
        // closeDialog.
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                    closeDialog();
                }
            });
        // The three print-type radios are not in a button group. selectSingleChart,
        // selectFlowCharts and selectTablePages keep them exclusive by hand, and flow printing is
        // the default at construction.
        singleChartRadio.setSelected(false);
        singleChartRadio.setText(StringResources.getText("printer.ChartPrinter.13"));
        singleChartRadio.setFocusPainted(false);
        singleChartRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        singleChartRadio.setOpaque(false);
        singleChartRadio.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	selectSingleChart();
                }
            });
        flowChartsRadio.setSelected(true);
        flowChartsRadio.setText(StringResources.getText("printer.ChartPrinter.15"));
        flowChartsRadio.setFocusPainted(false);
        flowChartsRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        flowChartsRadio.setOpaque(false);
        flowChartsRadio.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	selectFlowCharts();
                }
            });
        tablePagesRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        tablePagesRadio.setOpaque(false);
        tablePagesRadio.setFocusPainted(false);
        tablePagesRadio.setText(StringResources.getText("printer.ChartPrinter.18"));
        tablePagesRadio.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	selectTablePages(e);
                }
            });
        // These default selections are overwritten by loadSettings once loadChart runs.
        symbolsBlackBox.setSelected(true);
        symbolsBlackBox.setText(StringResources.getText("printer.ChartPrinter.19"));
        symbolsBlackBox.setFocusPainted(false);
        symbolsBlackBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        symbolsBlackBox.setOpaque(false);
        optionsPanel.add(symbolsBlackBox);
        thickerBox.setText(StringResources.getText("printer.ChartPrinter.25"));
        thickerBox.setFocusPainted(false);
        thickerBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        thickerBox.setOpaque(false);
        optionsPanel.add(thickerBox);
        printButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        printButton.setFocusPainted(false);
        printButton.setText(StringResources.getText("printer.ChartPrinter.28"));
        printButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onPrint(e);
                }
            });
        saveSettingsButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        saveSettingsButton.setPreferredSize(new Dimension(130, 23));
        saveSettingsButton.setFocusPainted(false);
        saveSettingsButton.setText(StringResources.getText("printer.ChartPrinter.30"));
        saveSettingsButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	onSaveSettings(e);
                }
            });
        previousRadio.setText(StringResources.getText("printer.ChartPrinter.31"));
        previousRadio.setFocusPainted(false);
        previousRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        previousRadio.setOpaque(false);
        previousRadio.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	onPreviousSelected(e);
                }
            });
        nextRadio.setText(StringResources.getText("printer.ChartPrinter.33"));
        nextRadio.setFocusPainted(false);
        nextRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        nextRadio.setOpaque(false);
        nextRadio.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	onNextSelected(e);
                }
            });
        mainPanel.setBorder(mainBorder);
        mainPanel.setMaximumSize(new Dimension(798, 120));
        labelsBox.setSelected(true);
        labelsBox.setText(StringResources.getText("printer.ChartPrinter.21"));
        labelsBox.setFocusPainted(false);
        labelsBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        labelsBox.setOpaque(false);
        optionsPanel.add(labelsBox);
        performerBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        performerBox.setOpaque(false);
        performerBox.setFocusPainted(false);
        performerBox.setText(StringResources.getText("printer.ChartPrinter.36"));
        optionsPanel.add(performerBox);
        optionsPanel.add(thickerGridLinesBox);
        thickerGridLinesBox.setOpaque(false);
        thickerGridLinesBox.setFocusPainted(false);
        thickerGridLinesBox.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
        thickerGridLinesBox.setText(StringResources.getText("printer.ChartPrinter.26"));
		symbolOptionsCombo.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		symbolOptionsCombo.setPreferredSize(new Dimension(85, 18));
		// The handler acts only on indexes 1 to 3 and then returns the combo to index 0, so index
		// 0 works as a resting entry and each real choice acts once.
		symbolOptionsCombo
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
                    	onSymbolOptionsChanged(e);
					}
				});
 		symbolOptionsCombo.addItem(StringResources.getText("printer.ChartPrinter.40"));
        symbolOptionsCombo.addItem(StringResources.getText("printer.ChartPrinter.41"));
        symbolOptionsCombo.addItem(StringResources.getText("printer.ChartPrinter.42"));
        symbolOptionsCombo.addItem(StringResources.getText("printer.ChartPrinter.43"));
        symbolOptionsCombo.setSelectedIndex(0);
		zoomCombo.addItem(StringResources.getText("printer.ChartPrinter.44"));
		zoomCombo.addItem(StringResources.getText("printer.ChartPrinter.45"));
		zoomCombo.addItem(StringResources.getText("printer.ChartPrinter.46"));
        zoomCombo.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        if (WindowUtil.isLargeScreen()) {
        	zoomCombo.setPreferredSize(new Dimension(95, 18));
        }
        else {
        	zoomCombo.setPreferredSize(new Dimension(85, 18));
        }
        zoomCombo.setSelectedIndex(0);
        symbolSizeCombo.addItem(StringResources.getText("printer.ChartPrinter.48"));
        symbolSizeCombo.addItem(StringResources.getText("printer.ChartPrinter.49"));
        symbolSizeCombo.addItem(StringResources.getText("printer.ChartPrinter.50"));
        symbolSizeCombo.addItem(StringResources.getText("printer.ChartPrinter.51"));
        symbolSizeCombo.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        symbolSizeCombo.setPreferredSize(new Dimension(85, 18));
        symbolSizeCombo.setSelectedIndex(0);
        pageLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        pageLabel.setPreferredSize(new java.awt.Dimension(80, 15));
        pageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        pageLabel.setText(StringResources.getText("printer.ChartPrinter.54"));
        // The zoom and symbol-size listeners are attached after setSelectedIndex(0), so the
        // initial selection does not call their handlers.
        zoomCombo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onZoomChanged(e);
			}
		});
        symbolSizeCombo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSymbolSizeChanged(e);
			}
		});
        magnifyBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        magnifyBox.setOpaque(false);
        magnifyBox.setFocusPainted(false);
        magnifyBox.setText(StringResources.getText("printer.ChartPrinter.56"));
        formatLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        formatLabel.setText(StringResources.getText("printer.ChartPrinter.58"));
        // Every key release reparses the field and renumbers the point table, so the preview
        // follows the typing as it happens.
        pageNumberField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				onPageNumberKeyReleased(e);
			}

		});
        centerpointBox.setText(StringResources.getText("printer.ChartPrinter.37"));
        centerpointBox.setFocusPainted(false);
        centerpointBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        centerpointBox.setOpaque(false);
        optionsPanel.add(centerpointBox);
        textBox.setSelected(true);
        textBox.setText(StringResources.getText("printer.ChartPrinter.23"));
        textBox.setFocusPainted(false);
        textBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        textBox.setOpaque(false);
        optionsPanel.add(textBox);
        optionsPanel.add(propsBox);
        propsBox.setSelected(true);
        propsBox.setOpaque(false);
        propsBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        propsBox.setFocusPainted(false);
        propsBox.setText(StringResources.getText("printer.ChartPrinter.24"));
        zoomToFitBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        zoomToFitBox.setOpaque(false);
        zoomToFitBox.setFocusPainted(false);
        zoomToFitBox.setText(StringResources.getText("printer.ChartPrinter.60"));
        zoomToFitBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onZoomToFitToggled(e);
			}

		});
        propertiesButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        propertiesButton.setText(StringResources.getText("printer.ChartPrinter.62"));
        propertiesButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onLargePrintJobs(e);
			}

		});
        optionsPanel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        optionsPanel.setBorder(optionsBorder);
        optionsPanel.setOpaque(false);
        optionsPanel.setLayout(optionsGrid);
        // With a nonzero row count, GridLayout works out the column count from the number of
        // components. The 15 components added to optionsPanel over five rows give three columns,
        // and the two columns set here are ignored.
        optionsGrid.setColumns(2);
        optionsGrid.setRows(5);
        typePanel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        typePanel.setBorder(typeBorder);
        typePanel.setOpaque(false);
        typePanel.setLayout(typeLayout);
        typeLayout.setHgap(0);
        typeLayout.setVgap(0);
        // printOptionsPanel is laid out by buttonsLayout, whose gaps are set to zero below;
        // buttonsPanel uses buttonsGrid instead.
        printOptionsPanel.setLayout(buttonsLayout);
        westPanel.setLayout(westLayout);
        northPanel.setLayout(northLayout);
        centerPanel.setLayout(centerLayout);
        centerPanel.setPreferredSize(new java.awt.Dimension(5, 10));
        centerPanel.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
        southPanel.setLayout(southLayout);
        printOptionsPanel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        printOptionsPanel.setBorder(printOptionsBorder);
        printOptionsPanel.setOpaque(false);
		northPanel.setOpaque(false);
        northPanel.setPreferredSize(new java.awt.Dimension(10, 125));
		thumbsPerPageField.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		// The thumbs-per-page field is held at 30 pixels wide, with its height left free.
		thumbsPerPageField.setMaximumSize(new java.awt.Dimension(30, Integer.MAX_VALUE));
		thumbsPerPageField.setMinimumSize(new java.awt.Dimension(30, 20));
		thumbsPerPageField.setPreferredSize(new java.awt.Dimension(30, 20));
		formatPanel.setLayout(formatLayout);
        sizeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        sizeLabel.setText(StringResources.getText("printer.ChartPrinter.68"));
        buttonsLayout.setHgap(0);
        buttonsLayout.setVgap(0);
		pageRowPanel.setLayout(pageRowLayout);
		buttonsPanel.setLayout(buttonsGrid);
        centerPanel.setBorder(centerBorder);
        centerPanel.setOpaque(false);
        cardPanel.setLayout(cardLayout);
        backButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        backButton.setText(StringResources.getText("printer.ChartPrinter.70"));
        backButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBack(e);
			}

		});
        progressLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        progressLabel.setForeground(Color.red);
        progressLabel.setText(StringResources.getText("printer.ChartPrinter.72"));
        progressPanel.setLayout(progressGrid);
        pageNumberField.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
        pageNumberField.setMaximumSize(new java.awt.Dimension(30, Integer.MAX_VALUE));
        pageNumberField.setPreferredSize(new java.awt.Dimension(30, 20));
		pageRowPanel.setOpaque(false);
		formatPanel.setOpaque(false);
		southPanel.setOpaque(false);
		westPanel.setOpaque(false);
		progressPanel.setOpaque(false);
		cardPanel.setOpaque(false);
        savePdfButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        savePdfButton.setText(StringResources.getText("printer.ChartPrinter.77"));
        savePdfButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	onSavePdf(e);
            }
        });
        typePanel.add(previousRadio);
        typePanel.add(nextRadio);
        typePanel.add(formatPanel);
        formatPanel.add(formatLabel);
        formatPanel.add(pageNumberField);
        westPanel.add(propertiesButton);
        westPanel.add(pageLabel);
        westPanel.add(symbolOptionsCombo);
        westPanel.add(zoomCombo);
        westPanel.add(symbolSizeCombo);
        pageRowPanel.add(tablePagesRadio);
        pageRowPanel.add(thumbsPerPageField);
        pageRowPanel.add(sizeLabel);
        printOptionsPanel.add(singleChartRadio);
        printOptionsPanel.add(flowChartsRadio);
        printOptionsPanel.add(pageRowPanel);
        optionsPanel.add(zoomToFitBox);
        optionsPanel.add(magnifyBox);
        getContentPane().add(mainPanel, "Center");
        northPanel.add(printOptionsPanel);
        northPanel.add(optionsPanel);
        optionsPanel.add(printNotesBox);
        printNotesBox.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
        printNotesBox.setOpaque(false);
        printNotesBox.setText("Print text from Production Sheet Note");
        printNotesBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPrintNotesToggled(e);
			}

		});
        optionsPanel.add(notesPanel);
        // The five note radios are laid out in a row in the order 1 to 5, whatever order their
        // fields are declared in.
        notesPanel.setLayout(new BoxLayout(notesPanel, BoxLayout.X_AXIS));
        notesPanel.setOpaque(false);
        note1Button.setName("rbNote1");
        notesPanel.add(note1Button);
        note1Button.setOpaque(false);
        note1Button.setMargin(new java.awt.Insets(2, 2, 2, 2));
        note1Button.setFont(new java.awt.Font("",java.awt.Font.PLAIN, 10));
        note1Button.setText("1");
        note1Button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onNote1(e);
			}

		});
        note2Button.setName("rbNote2");
        notesPanel.add(note2Button);
        note2Button.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
        note2Button.setMargin(new java.awt.Insets(2, 2, 2, 2));
        note2Button.setOpaque(false);
        note2Button.setText("2");
        note2Button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onNote2(e);
			}

		});
        note3Button.setName("rbNote3");
        notesPanel.add(note3Button);
        note3Button.setMargin(new java.awt.Insets(2, 2, 2, 2));
        note3Button.setOpaque(false);
        note3Button.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
        note3Button.setText("3");
        note3Button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onNote3(e);
			}

		});
        note4Button.setName("rbNote4");
        notesPanel.add(note4Button);
        note4Button.setMargin(new java.awt.Insets(2, 2, 2, 2));
        note4Button.setOpaque(false);
        note4Button.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
        note4Button.setText("4");
        note4Button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onNote4(e);
			}

		});
        note5Button.setName("rbNote5");
        notesPanel.add(note5Button);
        note5Button.setMargin(new java.awt.Insets(2, 2, 2, 2));
        note5Button.setOpaque(false);
        note5Button.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
        note5Button.setText("5");
        note5Button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onNote5(e);
			}

		});
        facingBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        facingBox.setOpaque(false);
        facingBox.setFocusPainted(false);
        facingBox.setText(StringResources.getText("printer.ChartPrinter.75"));
        optionsPanel.add(facingBox);
        optionsPanel.add(setInfoBox);
        setInfoBox.setSelected(true);
        setInfoBox.setOpaque(false);
        setInfoBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        setInfoBox.setFocusPainted(false);
        setInfoBox.setText("Print Set information.");
        optionsPanel.add(textboxPanel);
        textboxPanel.setOpaque(false);
        textboxPanel.setLayout(new BoxLayout(textboxPanel, BoxLayout.X_AXIS));
        textboxPanel.add(overrideFontBox);
        overrideFontBox.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
        overrideFontBox.setOpaque(false);
        overrideFontBox.setText("Force Textbox Font Size");
        // Checking or clearing the override box enables or disables the font size field through
        // updateTextboxFont.
        overrideFontBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOverrideFontToggled(e);
			}

		});
        textboxPanel.add(textboxFontSizeField);
        textboxFontSizeField.setPreferredSize(new Dimension(30,20));
        textboxFontSizeField.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
        textboxPanel.add(textboxFiller);
        textboxFiller.setOpaque(false);
        textboxFiller.setPreferredSize(new java.awt.Dimension(60,20));
        northPanel.add(typePanel);
        mainPanel.add(northPanel, "North");
        mainPanel.add(southPanel, "South");
        southPanel.add(westPanel, "West");
        buttonsPanel.add(saveSettingsButton);
        buttonsPanel.add(savePdfButton);
        buttonsPanel.add(printButton);
        buttonsPanel.add(cancelButton);
        mainPanel.add(centerPanel, "Center");
        centerPanel.add(preview, "Center");
        progressPanel.add(progressLabel);
        progressPanel.add(backButton);
        // CardLayout first shows the first card added, which is the progress card here. The
        // three-argument constructor therefore switches to the buttons card explicitly.
        southPanel.add(cardPanel, "East");
        cardPanel.add(progressPanel, "progress");
        cardPanel.add(buttonsPanel, "buttons");
    }

	/**
	 * Prepares the dialog for one record. It creates the page layout, reads the secondary marker
	 * size and color from the display preferences and restores the saved print options. It then
	 * gives the preview the full point table and an alternate series holding just this record. If
	 * the record is in the table at index i, the alternate series starts at firstNum + i: with
	 * first number 1 and the record at index 3, its label numbering starts at 4. If the record is
	 * not found, the series is given the record number through addNew.
	 */
	public void loadChart(int recordNum, int masterNum) {
    	chartIndex = recordNum;
    	pageLayout = new GridView(session.getPreferences().getArialFontFile());
		secondarySize = prefs.getDisplayInt("SecondarySize",4);
		secondaryColor = prefs.getDisplayColor("SecondaryColor", AppConstants.textColor);
    	loadSettings();
		PointSeries pt = report.getPtab();
		preview.setBook(pt);
		alternateSeries = new PointSeries(report);
    	
 	    int firstNum = pt.getFirstNumber();
 	    Property inpr = pt.findByValue(recordNum);
 	    
 	    if (inpr == null) {
 	    	hasSecondary = false;
 	    	alternateSeries.addNew(recordNum);
 	    }
 	    else {
 	    	hasSecondary = true;
	 	    int trType = pt.indexOf(inpr);
	 	    alternateSeries.setFirstNumber(firstNum + trType);
	 	    alternateSeries.addOrReplace(inpr);
 	    }
 	    
	    preview.setAlternateBook(alternateSeries);
	    // Preview mode follows the single-chart radio as it stands before the edition check below,
	    // which can change the radios afterwards.
	    preview.setAlternateMode(singleChartRadio.isSelected());
 	    pageNumberField.setText(Integer.toString(firstNum));
        // For sessions with the viewer edition flag, flow and single-chart printing are disabled
        // and table pages are forced on.
        if (session.getUpdater().hasEdition(LicenseManager.FLAG_DIRECTOR_VIEWER)) {
        	singleChartRadio.setEnabled(false);
        	flowChartsRadio.setEnabled(false);
        	tablePagesRadio.setEnabled(true);
        	singleChartRadio.setSelected(false);
        	flowChartsRadio.setSelected(false);
        	tablePagesRadio.setSelected(true);
        }
        // The basic tier hides the notes checkbox and the note radios.
        if (session.getUpdater().hasEdition(LicenseManager.TIER_BASIC)) {
        		printNotesBox.setVisible(false);
        		notesPanel.setVisible(false);
        }
    }

    /**
     * Writes every print option to the printing section of the preferences and then persists them.
     * Secondary is stored as "next" when the next radio is selected and as "previous" otherwise.
     * The thumb count and the font size go through the parsers, so text that is not a number is
     * stored as 0.
     */
    private void saveSettings() {
		if (nextRadio.isSelected()) {
			prefs.setPrintingString("Secondary", "next");
		}
		else {
			prefs.setPrintingString("Secondary", "previous");
		}
		prefs.setPrintingBoolean("SymbolsBlack", symbolsBlackBox.isSelected());
		prefs.setPrintingBoolean("Labels", labelsBox.isSelected());
		prefs.setPrintingBoolean("Text", textBox.isSelected());
		prefs.setPrintingBoolean("Props", propsBox.isSelected());
		prefs.setPrintingBoolean("Thicker", thickerBox.isSelected());
		prefs.setPrintingBoolean("ThickerGridLines", thickerGridLinesBox.isSelected());
		prefs.setPrintingBoolean("Centerpoint", centerpointBox.isSelected());
		prefs.setPrintingBoolean("MagnifySymbols", magnifyBox.isSelected());
		prefs.setPrintingInt("ThumbsPerPage", getThumbsPerPage());
		prefs.setPrintingBoolean("OverrideTextBoxFont", overrideFontBox.isSelected());
		prefs.setPrintingInt("OverrideTextBoxFontSize", getTextboxFontSize());
		prefs.setPrintingBoolean("ZoomToFit", zoomToFitBox.isSelected());
		prefs.setPrintingString("ZoomToFitOpts", zoomOptions);
		prefs.setPrintingBoolean("Facing", facingBox.isSelected());
		prefs.setPrintingBoolean("SetInfo", setInfoBox.isSelected());
		if (performerBox.isSelected()) {
			prefs.setPrintingString("Viewpoint", "performer");
		} 
    	else { 
			prefs.setPrintingString("Viewpoint", "director");
    	}
		prefs.setPrintingBoolean("PrintNotes", printNotesBox.isSelected());
		// The notes are checked from 5 down to 1, so if several radios were selected the lowest
		// number wins. If none is selected, NoteToPrint is left as it was.
		if (note5Button.isSelected()) {
			prefs.setPrintingString("NoteToPrint", "5");
		}
		if (note4Button.isSelected()) {
			prefs.setPrintingString("NoteToPrint", "4");
		}
		if (note3Button.isSelected()) {
			prefs.setPrintingString("NoteToPrint", "3");
		}
		if (note2Button.isSelected()) {
			prefs.setPrintingString("NoteToPrint", "2");
		}
		if (note1Button.isSelected()) {
			prefs.setPrintingString("NoteToPrint", "1");
		}
		prefs.saveSettings();
    }

	/**
	 * Restores the options saved by saveSettings and falls back to the defaults shown when a key
	 * is absent. Note values are matched from "5" down to "1". A stored value outside 1 to 5
	 * selects no radio and leaves noteSelected unchanged.
	 */
	private void loadSettings() {
		printNotesBox.setSelected(prefs.getPrintingBoolean("PrintNotes", false));
		String noteToPrint = prefs.getPrintingString("NoteToPrint", "1");
		if (noteToPrint.equals("5")) {
			note5Button.setSelected(true);
			noteSelected = 5;
		}
		if (noteToPrint.equals("4")) {
			note4Button.setSelected(true);
			noteSelected = 4;
		}
		if (noteToPrint.equals("3")) {
			note3Button.setSelected(true);
			noteSelected = 3;
		}
		if (noteToPrint.equals("2")) {
			note2Button.setSelected(true);
			noteSelected = 2;
		}
		if (noteToPrint.equals("1")) {
			note1Button.setSelected(true);
			noteSelected = 1;
		}
		// Runs after printNotesBox has been restored, so the note radios are enabled to match the
		// saved checkbox.
		updateNoteButtons();
		updateTextboxFont();
		symbolsBlackBox.setSelected(prefs.getPrintingBoolean("SymbolsBlack", true));
		labelsBox.setSelected(prefs.getPrintingBoolean("Labels", true));
		textBox.setSelected(prefs.getPrintingBoolean("Text", true));
		propsBox.setSelected(prefs.getPrintingBoolean("Props", true));
		thickerBox.setSelected(prefs.getPrintingBoolean("Thicker", false));
		thickerGridLinesBox.setSelected(prefs.getPrintingBoolean("ThickerGridLines", false));
		centerpointBox.setSelected(prefs.getPrintingBoolean("Centerpoint", false));
		magnifyBox.setSelected(prefs.getPrintingBoolean("MagnifySymbols", false));
		zoomToFitBox.setSelected(prefs.getPrintingBoolean("ZoomToFit", false));
		facingBox.setSelected(prefs.getPrintingBoolean("Facing", false));
		setInfoBox.setSelected(prefs.getPrintingBoolean("SetInfo", true));
		zoomOptions = prefs.getPrintingString("ZoomToFitOpts", "PL");
		thumbsPerPageField.setText(prefs.getPrintingString("ThumbsPerPage", "8") );
		overrideFontBox.setSelected(prefs.getPrintingBoolean("OverrideTextBoxFont", false));
		textboxFontSizeField.setText(prefs.getPrintingString("OverrideTextBoxFontSize", "10"));
		// Only the exact value "director" clears the performer box; any other stored value selects
		// it.
		if (prefs.getPrintingString("Viewpoint", "director").equals("director")) {
			setPerformerViewpoint(false);
		}
		else {
			setPerformerViewpoint(true);
		}
		// Any value other than "next", including the default "none", selects the previous radio,
		// so after loading one of the two direction radios is always selected.
		String direction = prefs.getPrintingString("Secondary", "none");
		nextRadio.setSelected(false);
		previousRadio.setSelected(false);
		if (direction.equals("next")) {
			nextRadio.setSelected(true);
		}
		else {
			previousRadio.setSelected(true);
		}
    }

	/**
	 * Section names that start with "Charts" print in portrait and all others in landscape. The
	 * section name is a resource string, so the orientation a job gets depends on that resource's
	 * text.
	 */
	private void printWithSection(String settingsSection) {
		int printOrientation = PrintController.landscapeValue;
		if (settingsSection.startsWith("Charts")) {
			printOrientation = PrintController.portraitValue;
		}
		printer.loadSettings(settingsSection, printOrientation, false);
	}

    /**
     * Each job begins with resetWithJobName and then adds one pageable at preview scale 1.0. In
     * PDF mode the system print dialog is turned off and the output goes to pdfDirectory, which is
     * the full path chosen in selectPdfFile. Otherwise the preview is shown, and the section's
     * printer settings are saved only when showPrintPreview returns true.
     */
    private void printPages(J2Pageable doc, String settingsSection) {
 		printer.resetWithJobName(StringResources.getText("printer.ChartPrinter.119"));
        printer.addPageable(doc);
		printer.setPreviewScale(1.0);
        printWithSection(settingsSection);
        if (savePdf) {
			printer.setPrintDialogUsed(false);
			printer.printToPdfNoFonts(pdfDirectory);
        }
        else {
			printer.setPrintDialogUsed(true);
			if (printer.showPrintPreview(this)) {
		        printer.saveSettings(settingsSection);
			}
        }
    }

    /**
     * Returns true only when the report's prodName is neither null nor empty. addFooter uses it to
     * decide whether prodName is printed as the page description.
     */
    private boolean hasPdfPath() {
    	if (report.prodName == null) {
    		return false;
    	}
    	if (report.prodName.length() == 0) {
    		return false;
    	}
    	return true;
    }

    /**
     * Returns 1.9 with the magnify option checked and 1.6 otherwise. addChartPanel passes it on as
     * the chart's font scale.
     */
    private float getScaleFactor() {
		if (magnifyBox.isSelected()) {
			return 1.9f;
		}
		else {
			return 1.6f;
		}
    }

	/**
	 * Empty or non-numeric text gives 0. printTableCharts then places one chart per page, because
	 * a count of 0 already meets the limit after each chart.
	 */
	private int getThumbsPerPage() {
		try {
			return Integer.parseInt(thumbsPerPageField.getText());
		}
		catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Empty or non-numeric text gives 0, which is then both passed to the chart panels and saved
	 * to the preferences.
	 */
	private int getTextboxFontSize() {
		try {
			return Integer.parseInt(textboxFontSizeField.getText());
		}
		catch (Exception ex) {
			return 0;
		}
	}

    /**
     * Only sets the performer checkbox. addViewpointLine and the chart panel's centered setting
     * read it at print time.
     */
    private void setPerformerViewpoint(boolean useCurrentMeasure) {
        performerBox.setSelected(useCurrentMeasure);
    }

    /**
     * Single-chart pages never get a neighbour, so the previous and next radios are disabled. The
     * preview switches to the one-chart alternate series.
     */
    private void selectSingleChart() {
		singleChartRadio.setSelected(true);
		flowChartsRadio.setSelected(false);
		tablePagesRadio.setSelected(false);
		preview.setAlternateMode(true);
		previousRadio.setEnabled(false);
		nextRadio.setEnabled(false);
    }
    
    /**
     * Flow pages use neighbours, so the direction radios are enabled and the preview shows the
     * full table again.
     */
    private void selectFlowCharts() {
		singleChartRadio.setSelected(false);
		flowChartsRadio.setSelected(true);
		tablePagesRadio.setSelected(false);
		preview.setAlternateMode(false);
		previousRadio.setEnabled(true);
		nextRadio.setEnabled(true);
    }
    
    /**
     * Same preview and direction state as flow mode; only the radio selection differs.
     */
    private void selectTablePages(java.awt.event.ActionEvent evt) {
		singleChartRadio.setSelected(false);
		flowChartsRadio.setSelected(false);
		tablePagesRadio.setSelected(true);
		preview.setAlternateMode(false);
		previousRadio.setEnabled(true);
		nextRadio.setEnabled(true);
    }
    
    /**
     * Enables all five note radios exactly when the notes checkbox is checked. Their selection is
     * kept either way.
     */
    private void updateNoteButtons() {
    	if (printNotesBox.isSelected()) {
			note1Button.setEnabled(true);
			note2Button.setEnabled(true);
			note3Button.setEnabled(true);
			note4Button.setEnabled(true);
			note5Button.setEnabled(true);
    	}
    	else{
        	note1Button.setEnabled(false);
			note2Button.setEnabled(false);
			note3Button.setEnabled(false);
			note4Button.setEnabled(false);
			note5Button.setEnabled(false);
    	}
    }

    private void updateTextboxFont() {
    	if (overrideFontBox.isSelected()) {
    		textboxFontSizeField.setEnabled(true);
    	}
    	else {
    		textboxFontSizeField.setEnabled(false);
    	}
    }

    /**
     * The title is a resource prefix followed by the report title. When the record has text, a
     * second resource separator and that text are added.
     */
    private void addHeader(PrintTitlePanel page, Property tr) {
    	String label = StringResources.getText("printer.ChartPrinter.120") + report.getTitle();
    	if (tr.text != null) {
    		label += StringResources.getText("printer.ChartPrinter.121") + tr.text;
    	}
    	page.setTitle(label);
    }

    private void addViewpointLine(PrintTitlePanel page) {
        if (performerBox.isSelected()) {
        	page.setViewpoint(StringResources.getText("printer.ChartPrinter.122"));
        }
		else {
        	page.setViewpoint(StringResources.getText("printer.ChartPrinter.123"));
		}
    }

    /**
     * Builds an HTML string holding the owner name from the updater and a resource line, separated
     * by a br.
     */
    private void addNoteLine(PrintTitlePanel page) {
    	page.setLicense("<html>" + session.getUpdater().getOwnerName() + "<br>"
    			+ StringResources.getText("printer.ChartPrinter.125") + "</html>");
    }

    /**
     * Builds the counts line. With index "12", setInfoBox checked and alias "A", it becomes
     * prefix, "12 ", "Meas: A ", then the number and the previous delta, each after its own
     * resource text. With the index null and setInfoBox unchecked, the line is empty. An alias
     * that is null or empty is left out.
     */
    private void addMeasureLine(PrintTitlePanel page, String indexValue, Property tr) {
    	String label = "";
		if (indexValue != null) {
	    	label = StringResources.getText("printer.ChartPrinter.127") + indexValue + " ";
		}
		if (setInfoBox.isSelected()) {
			if (tr.getAlias() != null) {
				if (tr.getAlias().isEmpty() == false) {
					label += "Meas: " + tr.getAlias() + " ";
				}
			}
			label += StringResources.getText("printer.ChartPrinter.129") + tr.number;
			label += StringResources.getText("printer.ChartPrinter.130") + tr.getPreviousDelta() + " ";
		}
		page.setCounts(label);
    }

    /**
     * The title is set before the counts line; each writes its own field of the page.
     */
    private void addHeaders(PrintTitlePanel page, String indexValue, Property tr) {
        addHeader(page, tr);
    	addMeasureLine(page, indexValue, tr);
    }

    /**
     * The note text comes from the record's value at noteSelected, so its number 1 to 5 picks
     * which note prints. The description is set only when hasPdfPath is true.
     */
    private void addFooter(PrintTitlePanel page, Property tr) {
        addViewpointLine(page);
        addNoteLine(page);
		if (printNotesBox.isSelected()) {
			page.setNote(tr.getValue(noteSelected));
		}
    	if (hasPdfPath()) {
    		page.setDescription(report.prodName);
    	}
    }

	/**
	 * Builds a renderer on pageLayout from the report grid's commands and fits it to its elements
	 * with factor 1.5. It loads the grid's cover image through a MediaTracker on this dialog, or
	 * clears its images when the grid has no cover.
	 */
	private ElementList createRenderer() {
		ElementList renderer = new ElementList(getToolkit(), pageLayout);
		renderer.parseCommands(report.getGrid());
		renderer.fitToElements( 1.5f);
		if (report.getGrid().hasCover()) {
			renderer.loadImage(getToolkit().createImage(
					report.getGrid().getCover()), new MediaTracker(this));
		} else {
			renderer.clearImages();
		}
		// The thicker option doubles the x repeat and the thicker grid lines option doubles the y
		// repeat. Both branches end in the same call, so with both off it is (1,1) and with only
		// thicker on it is (2,1).
		int xRep = 1; 
		int yRep = 1;
		if (thickerBox.isSelected() | thickerGridLinesBox.isSelected()) {
			if (thickerBox.isSelected()) xRep = 2;
			if (thickerGridLinesBox.isSelected()) yRep = 2;
			renderer.setRepeatAndLines(xRep, yRep);
		}
		else renderer.setRepeatAndLines(xRep, yRep);
		float scale = getScaleFactor();
		return renderer;
	}

    /**
     * A split view is only built for a primary-direction chart whose neighbour has a different
     * number; neighborNumber of -1 means no second chart.
     */
    private void addChartPanel(PrintTitlePanel page, Property chart, Property neighbor) {
        short pathType = chart.pathType;
        int chartNumber = chart.number;
		// A neighbour with the same number as the chart counts as no neighbour, which leaves -1.
		int neighborNumber = -1;

		if (neighbor != null) {
			if (neighbor.number != chart.number) {
				neighborNumber = neighbor.number;
			}
		}
		
		boolean makeSplit = (chart.direction == Property.PRIMARY && neighborNumber != -1);

        PrintGridPanel cp = new PrintGridPanel(report, session, chartNumber, neighborNumber, pathType,
				makeSplit);
        // The panel takes the view size that startPrint set on pageLayout, 1500 by 855, so every
        // chart on every page has the same size.
        Dimension viewSize = pageLayout.getViewSize();
        cp.setSize(viewSize.width, viewSize.height);
        cp.setPreferredSize(new Dimension(viewSize.width, viewSize.height));
        cp.setVisible(true);
        // Checkbox to setter mapping: centerpoint sets highlight, labels sets lines, symbols-black
        // sets custom color, performer sets centered, text sets symbols, props sets marks and
        // facing sets extras. The panel also receives the zoom-to-fit flag and options, the
        // secondary marker, the forced font size and the scale factor.
        cp.setRenderer(chartRenderer);
        cp.setHighlight(centerpointBox.isSelected());
        cp.setShowLines(labelsBox.isSelected());
        cp.setUseCustomColor(symbolsBlackBox.isSelected());
        cp.setCentered(performerBox.isSelected());
        cp.setShowSymbols(textBox.isSelected());
        cp.setShowMarks(propsBox.isSelected());
        cp.setShowExtras(facingBox.isSelected());
        cp.setText(zoomToFitBox.isSelected(), zoomOptions);
        cp.setMarker(secondaryColor, secondarySize);
		cp.setFixedLineWidth(overrideFontBox.isSelected(), getTextboxFontSize());
		cp.setFontScale( getScaleFactor());
		page.addPlot(cp);
    }
    
	/**
	 * Returns the record after recordIndex when next is selected, or the one before it when
	 * previous is selected. At either end of the table it returns null: with 5 records, index 4
	 * and next gives null, and index 0 and previous gives null. recordIndex counts all records,
	 * visible or not, so the neighbour can be a hidden record.
	 */
	private Property findNeighbor(PointSeries pt, int recordIndex) {
		int maxTr = pt.size();
		
	    if (nextRadio.isSelected()) {
	    	if (recordIndex < maxTr - 1) {
	    		return pt.getAt(recordIndex + 1);
	    	}
	    }
	    if (previousRadio.isSelected()) {
	    	if (recordIndex > 0) {
	    		return pt.getAt(recordIndex - 1);
	    	}
	    }
	    return null;
	}

    
    /**
     * Builds one page per visible record, each followed by a PageEject so every chart starts a new
     * sheet. When report.flagLock is set, the loop stops at the first record numbered over 2000,
     * and every record after it is skipped whatever its number.
     */
    private void printFlowCharts() {
        J2FlowPrinter flow = new J2FlowPrinter();
 		PointSeries pt = report.getPtab();
 		Property tr;
 		int maxTr = pt.size();
 	    int position;

		for (int i = 0; i < maxTr; i++) {
			tr = pt.getAt(i);
			if (report.flagLock & (tr.number > 2000)) {
				break;
			}
			if (tr.visible == true) {
		        position = i;
				PrintTitlePanel pageBody = new PrintTitlePanel();
		        addHeaders(pageBody, pt.labelForIndex(position, true), tr);
		        addChartPanel(pageBody, tr, findNeighbor(pt, i));
		        addFooter(pageBody, tr);
		        J2PanelPrinter page = new J2PanelPrinter();
		        page.setPanel(pageBody);
		        flow.addFlowable(page);
		        flow.addFlowable(new PageEject());
			}
		}

		printPages(flow, StringResources.getText("printer.ChartPrinter.132"));
 	}
 	    
	/**
	 * Collects the visible records' panels into GridPanels of thumbsPerPage each. With 8 per page
	 * and 19 visible records, pages of 8 and 8 are flushed inside the loop and the last 3 by the
	 * block after it. The flush check runs for hidden records too, but acts only when a page has
	 * been started. The flagLock cutoff works as in flow printing, and the partly filled page is
	 * still printed.
	 */
	private void printTableCharts() {
        J2FlowPrinter flow = new J2FlowPrinter();
		PointSeries pt = report.getPtab();
		Property tr;
		GridPanel pageBody = null;
		int maxTr = pt.size();
	    int position;
	    int trCount = 0;
	    int thumbsPerPage = getThumbsPerPage();

		for (int i = 0; i < maxTr; i++) {
			tr = pt.getAt(i);
			if (report.flagLock & (tr.number > 2000)) {
				break;
			}
			if (tr.visible == true) {
		        position = i;
		        PrintTitlePanel panelData = new PrintTitlePanel();
		        addHeaders(panelData, pt.labelForIndex(position, true), tr);
		        addChartPanel(panelData, tr, findNeighbor(pt, i));
		        addFooter(panelData, tr);
		        if (pageBody == null) {
		        	pageBody = new GridPanel();
		        }
		        pageBody.addItem(panelData);
		        trCount++;
			}
			if (trCount >= thumbsPerPage) {
				if (pageBody != null) {
			        J2PanelPrinter page = new J2PanelPrinter();
			        page.setPanel(pageBody);
			        flow.addFlowable(page);
			        flow.addFlowable(new PageEject());
			        pageBody = null;
			        trCount = 0;
				}
			}
		}
		if (pageBody != null) {
	        J2PanelPrinter page = new J2PanelPrinter();
	        page.setPanel(pageBody);
	        flow.addFlowable(page);
	        flow.addFlowable(new PageEject());
		}

		printPages(flow, StringResources.getText("printer.ChartPrinter.133"));
 	}
 	    
    /**
     * Prints the preview's first entry on one page. When hasSecondary is set, the index label
     * comes from the alternate series at position 0, so it follows the first number set in
     * loadChart or in the page number field. No neighbour is passed, so the chart is never split.
     */
    private void printSingleChart() {
		Property chart = preview.getEntry(0);
		PrintTitlePanel pageBody = new PrintTitlePanel();
		if (hasSecondary) {
		    addHeaders(pageBody, alternateSeries.labelForIndex(0, true), chart);
		}
		else {
		    addHeaders(pageBody, null, chart);
		}
        addChartPanel(pageBody, chart, null);
        addFooter(pageBody, chart);

        J2PanelPrinter page = new J2PanelPrinter();
        page.setPanel(pageBody);
 		printPages(page, StringResources.getText("printer.ChartPrinter.134"));
    }
    
	/**
	 * Runs from the cancel button and from the window closing. It detaches the progress handler
	 * from the shared controller and fires the report's dirty notification.
	 */
	private void closeDialog() {
		printer.removePropertyListener(progressHandler);
		report.fireDirty();
	}

  /**
   * The view size must be set before createRenderer and the chart panels read it. Only the path of
   * the selected print type runs; if no print-type radio is selected, nothing is printed.
   */
  private void startPrint() {
		pageLayout.setViewSize(1500, 855);
		chartRenderer = createRenderer();
        if (flowChartsRadio.isSelected()) {
        	printFlowCharts();
        }
        else if (singleChartRadio.isSelected()) {
        	printSingleChart();
        }
        else if (tablePagesRadio.isSelected()) {
        	printTableCharts();
        }
    }

    /**
     * The start directory is the target from an earlier save in this dialog, else the
     * lastPDFFilePath preference, else the user's documents folder. The method returns false when
     * the user cancels, because getFile then returns null. Otherwise it gives the name a pdf
     * extension, stores directory plus name as the PDF target and records the directory in the
     * preferences.
     */
    private boolean selectPdfFile() {
        FileDialog dialog = new FileDialog(parentFrame,
                StringResources.getText("printer.ChartPrinter.135"), FileDialog.SAVE);
        dialog.setFile(pdfFileName);
        if (pdfDirectory == null) {
        	if (prefs.getPrintingString("lastPDFFilePath", null) == null) {
        		dialog.setDirectory(session.getPreferences().getUserDocumentsPath());
        	}
        	else {
        		dialog.setDirectory(prefs.getPrintingString("lastPDFFilePath", null));
        	}
        }
        else {
        	dialog.setDirectory(pdfDirectory);
        }
        dialog.setVisible(true);
        String fileName = dialog.getFile();
        if (fileName == null) {
            return false;
        }
        pdfFileName = FileUtil.changeExtension(fileName, "pdf");
        pdfDirectory = dialog.getDirectory() + pdfFileName;
        prefs.setPrintingString("lastPDFFilePath", dialog.getDirectory());
        return true;
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // activation events are posted once more to the system event queue
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
        	Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
        }
        // The default handling runs first, so with DISPOSE_ON_CLOSE the dialog is disposed before
        // closeDialog detaches the listener.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            closeDialog();
        }
    }
    

	/**
	 * Cancelling the file dialog returns before savePdf is set, so nothing is printed and the mode
	 * stays as it was.
	 */
	private void onSavePdf(ActionEvent e) {
		if (selectPdfFile() == false) {
			return;
		}
		savePdf = true;
		startPrint();
	}

    /**
     * Clears savePdf, so an earlier PDF save does not send this job to a file.
     */
    private void onPrint(ActionEvent evt) {
    	savePdf = false;
		startPrint();
    }

	/**
	 * Saves only on a Yes answer; No, Cancel or closing the confirmation leaves the stored
	 * settings as they were.
	 */
	private void onSaveSettings(ActionEvent e) {
        if (JOptionPane.showConfirmDialog(parentFrame,
                StringResources.getText("printer.ChartPrinter.137")) == JOptionPane.YES_OPTION) {
            saveSettings();
        }
	}

	/**
	 * The direction radios are not grouped, so each handler clears the other radio itself.
	 */
	private void onPreviousSelected(ActionEvent e) {
		previousRadio.setSelected(true);
		nextRadio.setSelected(false);
	}

	private void onNextSelected(ActionEvent e) {
		previousRadio.setSelected(false);
		nextRadio.setSelected(true);
	}

	/**
	 * Each note handler clears the other four radios and records its number for addFooter.
	 * saveSettings reads the radios themselves, not this number.
	 */
	private void onNote1(ActionEvent e) {
		note1Button.setSelected(true);
		note2Button.setSelected(false);
		note3Button.setSelected(false);
		note4Button.setSelected(false);
		note5Button.setSelected(false);
		noteSelected = 1;
	}

	private void onNote2(ActionEvent e) {
		note1Button.setSelected(false);
		note2Button.setSelected(true);
		note3Button.setSelected(false);
		note4Button.setSelected(false);
		note5Button.setSelected(false);
		noteSelected = 2;
	}

	private void onNote3(ActionEvent e) {
		note1Button.setSelected(false);
		note2Button.setSelected(false);
		note3Button.setSelected(true);
		note4Button.setSelected(false);
		note5Button.setSelected(false);
		noteSelected = 3;
	}

	private void onNote4(ActionEvent e) {
		note1Button.setSelected(false);
		note2Button.setSelected(false);
		note3Button.setSelected(false);
		note4Button.setSelected(true);
		note5Button.setSelected(false);
		noteSelected = 4;
	}

	private void onNote5(ActionEvent e) {
		note1Button.setSelected(false);
		note2Button.setSelected(false);
		note3Button.setSelected(false);
		note4Button.setSelected(false);
		note5Button.setSelected(true);
		noteSelected = 5;
	}

	private void onPrintNotesToggled(ActionEvent e) {
		updateNoteButtons();
	}

	private void onOverrideFontToggled(ActionEvent e) {
		updateTextboxFont();
	}

	/**
	 * Index 1 checks every preview entry, 2 inverts the checks and 3 clears them. Resetting to 0
	 * lets the same choice be picked again.
	 */
	private void onSymbolOptionsChanged(ActionEvent e) {
	      if (symbolOptionsCombo.getSelectedIndex() == 1) {
	      	preview.setAllChecked(true);
	      }
		  if (symbolOptionsCombo.getSelectedIndex() == 2) {
		    	preview.invertSelection();
		  }
		  if (symbolOptionsCombo.getSelectedIndex() == 3) {
		    	preview.setAllChecked(false);
		  }
	      symbolOptionsCombo.setSelectedIndex(0);
	}

	/**
	 * Index 1 sets every preview flag and index 2 clears them, followed by the same reset to the
	 * resting entry.
	 */
	private void onZoomChanged(ActionEvent e) {
	      if (zoomCombo.getSelectedIndex() == 1) {
	      	preview.setAllFlags(true);
	      }
		  if (zoomCombo.getSelectedIndex() == 2) {
		    	preview.setAllFlags(false);
		  }
		  zoomCombo.setSelectedIndex(0);
	}

	/**
	 * Indexes 1 to 3 give every preview entry the path type name for all paths, none, or midpoint.
	 */
	private void onSymbolSizeChanged(ActionEvent e) {
	      if (symbolSizeCombo.getSelectedIndex() == 1) {
	      	preview.setAllNames(Property.pathTypeName(Property.ALL_PATHS));
	      }
		  if (symbolSizeCombo.getSelectedIndex() == 2) {
		      preview.setAllNames(Property.pathTypeName(Property.NONE));
		  }
		  if (symbolSizeCombo.getSelectedIndex() == 3) {
		      preview.setAllNames(Property.pathTypeName(Property.PATH_MIDPOINT));
		  }
	      symbolSizeCombo.setSelectedIndex(0);
	}

	/**
	 * Sets the typed number as the point table's first number. With hasSecondary set, the
	 * alternate series starts at that number plus the position of the loadChart record: typing 10
	 * with the record at index 2 makes it start at 12. Empty or non-numeric text makes parseInt
	 * throw, and the empty catch leaves all numbering unchanged. The preview refresh and the dirty
	 * notification run only after a successful parse.
	 */
	private void onPageNumberKeyReleased(KeyEvent e) {
        int recordCount = 1;
		try {
			int recordNum = Integer.parseInt(pageNumberField.getText());
			PointSeries pt = report.getPtab();
			pt.setFirstNumber(recordNum);
			if (hasSecondary) {
				int basePos = pt.indexOf(pt.findByValue(chartIndex));
		 	    alternateSeries.setFirstNumber(recordNum + basePos);
			}
			preview.refresh();
			report.fireDirty();
		}
		catch (Exception ex) {
			
		}
	}

	/**
	 * The options dialog opens only when the box is being checked. Clearing it leaves zoomOptions
	 * as it was, so the chosen options come back the next time it is checked.
	 */
	private void onZoomToFitToggled(ActionEvent e) {
        if (zoomToFitBox.isSelected()) {
        	ZoomPrintOptionsDialog dialog = new ZoomPrintOptionsDialog(parentFrame, zoomOptions);
        	dialog.setVisible(true);
        	if (dialog.isCancelled()) {
            	zoomOptions = dialog.getPrintOptions();
        	}
        }
	}

	/**
	 * Opens the large print jobs dialog; nothing from it is read back here.
	 */
	private void onLargePrintJobs(ActionEvent e) {
        LargePrintJobsDialog dialog = new LargePrintJobsDialog(parentFrame);
        dialog.setVisible(true);
	}

	/**
	 * Asks the controller to cancel the running job and shows the buttons card straight away,
	 * without waiting for printingDone.
	 */
	private void onBack(ActionEvent e) {
		printer.cancelPrinting();
        cardLayout.show(cardPanel, "buttons");
	}

	/**
	 * loadChart must run before setVisible, because showing a modal dialog blocks until it closes,
	 * and the widgets and preview must already hold the record's state.
	 */
	public void show(int recordNum, int masterNum) {
		loadChart(recordNum, masterNum);
		setVisible(true);
	}
}
