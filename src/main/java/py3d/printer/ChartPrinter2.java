/*
 * Prints the pages of a Drill as the current chart alone, as every visible chart one per page, or
 * as thumbnails grouped several per page, and sends the result to a print preview or to a PDF
 * file. The full constructor builds the widgets and attaches a progress listener to the
 * application's shared PrintController. showChart calls loadChart, which copies saved preferences
 * into the widgets and prepares the preview. The Print and PDF buttons set savingPdf and call
 * renderPages, which builds one shared renderer and picks a print method that composes
 * PrintTitlePanel pages for printPageable. Closing detaches the listener and marks the chart
 * dirty.
 */
package py3d.printer;

import app.curve.Drill;
import app.curve.Property;
import app.curve.PointSeries;
import app.axis.ElementList;
import app.axis.GridView;
import app.license.FileUtil;
import app.license.PrintController;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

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
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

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

public class ChartPrinter2 extends JDialog {
	private Frame parentFrame;
	/**
	 * Shared controller taken from the application's bundle store. The full constructor resets it
	 * and attaches printHandler, and closeDialog detaches the handler again so it stops receiving
	 * this controller's progress events once the dialog is gone.
	 */
	private PrintController printJob;

	/**
	 * The drill being printed. Its getPtab() series supplies the pages, its grid supplies the
	 * renderer commands, and prodName supplies the optional description line.
	 */
	private Drill chart = null;
	private Application project;
	private Preferences settings;

	/**
	 * Rebuilt by each loadChart from the preferences' Arial font file. renderPages fixes its view
	 * size at 1500 by 855 before the renderer is made, and addChartView sizes every plot panel
	 * from that view size.
	 */
	private GridView pageLayout = null;
	/**
	 * Built once per renderPages call and handed to every PrintGridPanel of that job, so all plots
	 * in one job share the same parsed grid, cover image and line settings.
	 */
	private ElementList renderer = null;
	/**
	 * Position passed to loadChart. sizeField_keyReleased looks it up again in the full series to
	 * keep the one-entry series numbering in step with the typed first number.
	 */
	private int startPage = 0;
	/**
	 * These are defaults only. loadChart replaces the size and color from the display settings (4
	 * and AppConstants.textColor when unset), and addChartView passes both to setMarker.
	 */
	private int secondarySize = 2;
	private Color secondaryColor = Color.black;
	/**
	 * One-entry series shown by the preview in current-chart mode and labelled by
	 * printCurrentChart. Each loadChart builds it fresh.
	 */
	private PointSeries series;
	/**
	 * True when loadChart found an existing entry at the requested position, so the one-entry
	 * series reuses it and its label is printed. False when a new entry was added for that
	 * position instead.
	 */
	private boolean hasSecondary = false;
	/**
	 * Zoom-to-fit option string. It is loaded from settings with default "PL", can be replaced
	 * through ZoomPrintOptionsDialog, is passed to each plot together with the checkbox state, and
	 * is written back by saveSettings.
	 */
	private String zoomOptions = "";

	private DrillBookPanel preview;

	/**
	 * Set just before renderPages, to true by the PDF button and to false by the Print button.
	 * printPageable reads it to choose between PDF output and the print preview.
	 */
	private boolean savingPdf = false;
	private String pdfFileName = StringResources.getText("printer.ChartPrinter.1");
	/**
	 * Null until the first PDF file is chosen. promptPdfFile then stores the chosen directory
	 * joined with the file name; printPageable uses that as the PDF target, and the next prompt
	 * uses it as its starting directory.
	 */
	private String pdfDirectory = null;

	private final CheckBox printNotesCheck = new CheckBox();
	private final JPanel notePanel = new JPanel();
	private final AntialiasedRadioButton note1Radio = new AntialiasedRadioButton();
	private final AntialiasedRadioButton note2Radio = new AntialiasedRadioButton();
	private final AntialiasedRadioButton note5Radio = new AntialiasedRadioButton();
	private final AntialiasedRadioButton note3Radio = new AntialiasedRadioButton();
	private final AntialiasedRadioButton note4Radio = new AntialiasedRadioButton();
	/**
	 * Note index from 1 to 5, passed to Property.getValue when notes are printed. loadSettings and
	 * the five note radio handlers keep it in step with the selected radio.
	 */
	private int selectedNote = 1;
	private final CheckBox thickerGridCheck = new CheckBox();
	private final CheckBox printSetInfoCheck = new CheckBox();
	private final JPanel textBoxPanel = new JPanel();
	private final CheckBox overrideFontCheck = new CheckBox();
	private final JTextField textBoxFontField = new JTextField();
	private final JPanel textBoxSpacer = new JPanel();

	/**
	 * Registered on printJob by the full constructor and removed by closeDialog. It swaps the card
	 * panel between the buttons card and the progress card.
	 */
	private final ChartPrinter2.PrintProgressHandler printHandler = new ChartPrinter2.PrintProgressHandler();

	private final JPanel contentPanel = new JPanel();
	private final AntialiasedButton closeButton = new AntialiasedButton();
	private final AntialiasedRadioButton currentChartRadio = new AntialiasedRadioButton();
	private final AntialiasedRadioButton allChartsRadio = new AntialiasedRadioButton();
	private final AntialiasedRadioButton groupedRadio = new AntialiasedRadioButton();
	private final CheckBox symbolsBlackCheck = new CheckBox();
	private final CheckBox labelsCheck = new CheckBox();
	private final CheckBox textCheck = new CheckBox();
	private final CheckBox propsCheck = new CheckBox();
	private final CheckBox thickerCheck = new CheckBox();
	private final AntialiasedButton printButton = new AntialiasedButton();
	private final AntialiasedButton resetButton = new AntialiasedButton();
	private final AntialiasedRadioButton previousRadio = new AntialiasedRadioButton();
	private final AntialiasedRadioButton nextRadio = new AntialiasedRadioButton();
	private final CheckBox performerCheck = new CheckBox();
	private final CheckBox centerpointCheck = new CheckBox();
	private final TextLabel paginationLabel = new TextLabel();
	private final ComboBox pageActionBox = new ComboBox();
	private final ComboBox alignActionBox = new ComboBox();
	private final ComboBox styleActionBox = new ComboBox();
	private final CheckBox magnifyCheck = new CheckBox();
	private final TextLabel textBoxLabel = new TextLabel();
	private final JTextField sizeField = new JTextField();
	private final JTextField thumbsField = new JTextField();
	private final CheckBox zoomFitCheck = new CheckBox();
	private final AntialiasedButton notesButton = new AntialiasedButton();
	private final JPanel optionsPanel = new JPanel();
	private final GridLayout optionsLayout = new GridLayout();
	private final JPanel leftPanel = new JPanel();
	/**
	 * Panel borders
	 */
	private final Border etchedBorder = BorderFactory.createEtchedBorder(Color.white,
			new Color(156, 156, 158));
	private final Border optionsBorder = new TitledBorder(etchedBorder,
			StringResources.getText("printer.ChartPrinter.4"));
	private final StretchFlowLayout leftLayout = new StretchFlowLayout();
	private final Border leftEtchedBorder = BorderFactory.createEtchedBorder(Color.white,
			new Color(156, 156, 158));
	private final Border leftBorder = new TitledBorder(leftEtchedBorder,
			StringResources.getText("printer.ChartPrinter.0"));
	private final JPanel actionPanel = new JPanel();
	private final JPanel westPanel = new JPanel();
	private final BoxLayoutAdapter westLayout = new BoxLayoutAdapter();
	private final JPanel northPanel = new JPanel();
	private final JPanel centerPanel = new JPanel();
	private final BorderLayout centerLayout = new BorderLayout();
	private final JPanel southPanel = new JPanel();
	private final BorderLayout contentLayout = new BorderLayout();
	private final BoxLayoutAdapter northLayout = new BoxLayoutAdapter();
	private final Border outerEmptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	private final BorderLayout southLayout = new BorderLayout();
	private final JPanel sizeRowPanel = new JPanel();
	private final BoxLayoutAdapter sizeRowLayout = new BoxLayoutAdapter();
	private final TextLabel thumbsLabel = new TextLabel();
	private final JPanel buttonsPanel = new JPanel();
	private final StretchFlowLayout actionLayout = new StretchFlowLayout();
	private final Border noteEtchedBorder = BorderFactory.createEtchedBorder(Color.white,
			new Color(156, 156, 158));
	private final Border noteBorder = new TitledBorder(noteEtchedBorder,
			StringResources.getText("printer.ChartPrinter.2"));
	private final JPanel groupRowPanel = new JPanel();
	private final BoxLayoutAdapter groupRowLayout = new BoxLayoutAdapter();
	private final GridLayout buttonsLayout = new GridLayout();
	private final Border centerEmptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	private final JPanel cardPanel = new JPanel();
	/**
	 * Holds two cards, "progress" and "buttons". The constructor, cancelPrint and printHandler
	 * switch between them.
	 */
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel progressPanel = new JPanel();
	private final AntialiasedButton cancelButton = new AntialiasedButton();
	private final TextLabel progressLabel = new TextLabel();
	private final GridLayout progressLayout = new GridLayout();
	private final CheckBox facingCheck = new CheckBox();
	private final AntialiasedButton pdfButton = new AntialiasedButton();

	/**
	 * Builds the dialog, sizes it at 1024 by 700, and registers printButton and closeButton with
	 * WindowUtil's default-button setup. The dialog is always created modal. Any exception from
	 * setup is printed and swallowed, which leaves a partly built dialog rather than failing the
	 * caller.
	 */
	public ChartPrinter2(Frame parent, String title, boolean modal) {
		super(parent, title, true);
		try {
			parentFrame = parent;
			// Created before initComponents because the widget setup adds it to centerPanel and
			// the combo-box handlers call into it.
			preview = new DrillBookPanel(parent);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			initComponents();
			setSize(new Dimension(1024, 700));
			WindowUtil.setupDialog(parent, this);
			WindowUtil.setupDefaultButtons(getRootPane(), printButton, closeButton);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves chart, project, settings and printJob null, so loadChart, printing and closing all
	 * need the three-argument constructor. Beyond that it only sets a red content background.
	 */
	public ChartPrinter2() {
		this(null, "", false);
		contentPanel.setBackground(Color.red);
	}

	/**
	 * The constructor used for real printing; it takes the print controller, settings and base
	 * color from the application. printJob.reset() runs before the listener is attached. The
	 * "buttons" card is shown explicitly because CardLayout would otherwise start on "progress",
	 * the first card added.
	 */
	public ChartPrinter2(Frame parent, Drill track, Application appl) {
		this(parent, StringResources.getText("printer.ChartPrinter.9"), true);
		printJob = appl.getBundleStore();
		chart = track;
		project = appl;
		settings = appl.getNetworkHandler();
		pdfButton.setVisible(true);
		contentPanel.setBackground(appl.getDialogs().getBaseColor());
		printJob.reset();
		printJob.addPropertyListener(printHandler);
		cardLayout.show(cardPanel, "buttons");
	}

	/**
	 * Creates, styles and wires every widget, then assembles the panels. The order of the add
	 * calls fixes positions, such as the cells of optionsPanel's grid and the order of the cards.
	 * The radio buttons are not put in a ButtonGroup, so each handler clears the others itself.
	 */
	private void initComponents() throws Exception {
		contentPanel.setLayout(contentLayout);
		closeButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		closeButton.setFocusPainted(false);
		closeButton.setText(StringResources.getText("printer.ChartPrinter.12"));
		// Hides the dialog and then runs closeDialog. Hiding does not raise WINDOW_CLOSING, so
		// processWindowEvent does not run closeDialog a second time on this path.
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				closeDialog();
			}
		});
		currentChartRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		currentChartRadio.setText(StringResources.getText("printer.ChartPrinter.13"));
		currentChartRadio.setFocusPainted(false);
		currentChartRadio.setSelected(false);
		currentChartRadio.setOpaque(false);
		currentChartRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectCurrentChart();
			}
		});
		allChartsRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		allChartsRadio.setSelected(true);
		allChartsRadio.setText(StringResources.getText("printer.ChartPrinter.15"));
		allChartsRadio.setFocusPainted(false);
		allChartsRadio.setOpaque(false);
		allChartsRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAllCharts();
			}
		});
		groupedRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		groupedRadio.setOpaque(false);
		groupedRadio.setFocusPainted(false);
		groupedRadio.setText(StringResources.getText("printer.ChartPrinter.18"));
		groupedRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectGrouped(e);
			}
		});
		symbolsBlackCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		symbolsBlackCheck.setText(StringResources.getText("printer.ChartPrinter.19"));
		symbolsBlackCheck.setFocusPainted(false);
		symbolsBlackCheck.setOpaque(false);
		symbolsBlackCheck.setSelected(true);
		// Option checkboxes fill optionsPanel's grid cells in the order they are added here and
		// further down.
		optionsPanel.add( symbolsBlackCheck );
		thickerCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		thickerCheck.setText(StringResources.getText("printer.ChartPrinter.25"));
		thickerCheck.setFocusPainted(false);
		thickerCheck.setOpaque(false);
		optionsPanel.add( thickerCheck );
		printButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		printButton.setFocusPainted(false);
		printButton.setText(StringResources.getText("printer.ChartPrinter.28"));
		printButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printButton_actionPerformed(e);
			}
		});
		resetButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		resetButton.setPreferredSize(new Dimension(130, 23));
		resetButton.setFocusPainted(false);
		resetButton.setText(StringResources.getText("printer.ChartPrinter.30"));
		resetButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetButton_actionPerformed(e);
			}
		});
		previousRadio.setText(StringResources.getText("printer.ChartPrinter.31"));
		previousRadio.setFocusPainted(false);
		previousRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		previousRadio.setOpaque(false);
		previousRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				previousRadio_actionPerformed(e);
			}
		});
		nextRadio.setText(StringResources.getText("printer.ChartPrinter.33"));
		nextRadio.setFocusPainted(false);
		nextRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		nextRadio.setOpaque(false);
		nextRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextRadio_actionPerformed(e);
			}
		});
		contentPanel.setBorder(outerEmptyBorder);
		contentPanel.setMaximumSize(new Dimension(798, 120));
		labelsCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		labelsCheck.setText(StringResources.getText("printer.ChartPrinter.21"));
		labelsCheck.setFocusPainted(false);
		labelsCheck.setOpaque(false);
		labelsCheck.setSelected(true);
		optionsPanel.add( labelsCheck );
		performerCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		performerCheck.setOpaque(false);
		performerCheck.setFocusPainted(false);
		performerCheck.setText(StringResources.getText("printer.ChartPrinter.36"));
		optionsPanel.add(performerCheck);
		optionsPanel.add( thickerGridCheck );
		thickerGridCheck.setOpaque(false);
		thickerGridCheck.setFocusPainted(false);
		thickerGridCheck.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		thickerGridCheck.setText(StringResources.getText("printer.ChartPrinter.26"));
		pageActionBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		pageActionBox.setPreferredSize(new Dimension(85, 18));
		pageActionBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pageActionBox_actionPerformed(e);
			}
		});
		// Index 0 is a neutral entry. The handler runs an action for indexes 1 to 3 and then
		// resets the box to 0, so the box works as a one-shot action menu.
		pageActionBox.addItem(StringResources.getText("printer.ChartPrinter.40"));
		pageActionBox.addItem(StringResources.getText("printer.ChartPrinter.41"));
		pageActionBox.addItem(StringResources.getText("printer.ChartPrinter.42"));
		pageActionBox.addItem(StringResources.getText("printer.ChartPrinter.43"));
		pageActionBox.setSelectedIndex(0);
		alignActionBox.addItem(StringResources.getText("printer.ChartPrinter.44"));
		alignActionBox.addItem(StringResources.getText("printer.ChartPrinter.45"));
		alignActionBox.addItem(StringResources.getText("printer.ChartPrinter.46"));
		alignActionBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		// Only this box gets the wider 95-pixel size in large-font mode; the page and style boxes
		// stay at 85.
		if (WindowUtil.isLargeFontMode()) {
			alignActionBox.setPreferredSize(new Dimension(95, 18));
		} else {
			alignActionBox.setPreferredSize(new Dimension(85, 18));
		}
		alignActionBox.setSelectedIndex(0);
		styleActionBox.addItem(StringResources.getText("printer.ChartPrinter.48"));
		styleActionBox.addItem(StringResources.getText("printer.ChartPrinter.49"));
		styleActionBox.addItem(StringResources.getText("printer.ChartPrinter.50"));
		styleActionBox.addItem(StringResources.getText("printer.ChartPrinter.51"));
		styleActionBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		styleActionBox.setPreferredSize(new Dimension(85, 18));
		styleActionBox.setSelectedIndex(0);
		paginationLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		paginationLabel.setPreferredSize(new Dimension(80, 15));
		paginationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		paginationLabel.setText(StringResources.getText("printer.ChartPrinter.54"));
		// Attached after the items and the initial selection are set, so building the box does not
		// run the handler.
		alignActionBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alignActionBox_actionPerformed(e);
			}
		});
		styleActionBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				styleActionBox_actionPerformed(e);
			}
		});
		magnifyCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		magnifyCheck.setOpaque(false);
		magnifyCheck.setFocusPainted(false);
		magnifyCheck.setText(StringResources.getText("printer.ChartPrinter.56"));
		textBoxLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		textBoxLabel.setText(StringResources.getText("printer.ChartPrinter.58"));
		// Every key release re-parses the field and renumbers the series, so each keystroke
		// updates the preview.
		sizeField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				sizeField_keyReleased(e);
			}
		});
		centerpointCheck.setText(StringResources.getText("printer.ChartPrinter.37"));
		centerpointCheck.setFocusPainted(false);
		centerpointCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		centerpointCheck.setOpaque(false);
		optionsPanel.add( centerpointCheck );
		textCheck.setSelected(true);
		textCheck.setText(StringResources.getText("printer.ChartPrinter.23"));
		textCheck.setFocusPainted(false);
		textCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		textCheck.setOpaque(false);
		optionsPanel.add( textCheck );
		optionsPanel.add(propsCheck);
		propsCheck.setSelected(true);
		propsCheck.setOpaque(false);
		propsCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		propsCheck.setFocusPainted(false);
		propsCheck.setText(StringResources.getText("printer.ChartPrinter.24"));
		zoomFitCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		zoomFitCheck.setOpaque(false);
		zoomFitCheck.setFocusPainted(false);
		zoomFitCheck.setText(StringResources.getText("printer.ChartPrinter.60"));
		zoomFitCheck.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zoomFitCheck_actionPerformed(e);
			}
		});
		notesButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		notesButton.setText(StringResources.getText("printer.ChartPrinter.62"));
		notesButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notesButton_actionPerformed(e);
			}
		});
		optionsPanel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		optionsPanel.setBorder(optionsBorder);
		optionsPanel.setOpaque(false);
		optionsPanel.setLayout(optionsLayout);
		// With rows fixed at 5, GridLayout ignores the column count. The fifteen components added
		// to optionsPanel give (15 + 5 - 1) / 5 = 3 columns.
		optionsLayout.setColumns(2);
		optionsLayout.setRows(5);
		leftPanel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		leftPanel.setBorder(leftBorder);
		leftPanel.setOpaque(false);
		leftPanel.setLayout(leftLayout);
		leftLayout.setHgap(0);
		leftLayout.setVgap(0);
		actionPanel.setLayout(actionLayout);
		westPanel.setLayout(westLayout);
		northPanel.setLayout(northLayout);
		centerPanel.setLayout(centerLayout);
		centerPanel.setPreferredSize(new Dimension(5, 10));
		centerPanel.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		southPanel.setLayout(southLayout);
		actionPanel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		actionPanel.setBorder(noteBorder);
		actionPanel.setOpaque(false);
		northPanel.setOpaque(false);
		northPanel.setPreferredSize(new Dimension(10, 125));
		thumbsField.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		thumbsField.setMaximumSize(new Dimension(30, Integer.MAX_VALUE));
		thumbsField.setMinimumSize(new Dimension(30, 20));
		thumbsField.setPreferredSize(new Dimension(30, 20));
		sizeRowPanel.setLayout(sizeRowLayout);
		thumbsLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		thumbsLabel.setText(StringResources.getText("printer.ChartPrinter.68"));
		actionLayout.setHgap(0);
		actionLayout.setVgap(0);
		groupRowPanel.setLayout(groupRowLayout);
		buttonsPanel.setLayout(buttonsLayout);
		centerPanel.setBorder(centerEmptyBorder);
		centerPanel.setOpaque(false);
		cardPanel.setLayout(cardLayout);
		cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		cancelButton.setText(StringResources.getText("printer.ChartPrinter.70"));
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelPrint(e);
			}
		});
		progressLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
		progressLabel.setForeground(Color.red);
		progressLabel.setText(StringResources.getText("printer.ChartPrinter.72"));
		progressPanel.setLayout(progressLayout);
		sizeField.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		sizeField.setMaximumSize(new Dimension(30, Integer.MAX_VALUE));
		sizeField.setPreferredSize(new Dimension(30, 20));
		groupRowPanel.setOpaque(false);
		sizeRowPanel.setOpaque(false);
		southPanel.setOpaque(false);
		westPanel.setOpaque(false);
		progressPanel.setOpaque(false);
		cardPanel.setOpaque(false);
		pdfButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		pdfButton.setText(StringResources.getText("printer.ChartPrinter.77"));
		pdfButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pdfButton_actionPerformed(e);
			}
		});
		leftPanel.add(previousRadio);
		leftPanel.add(nextRadio);
		leftPanel.add(sizeRowPanel);
		sizeRowPanel.add(textBoxLabel);
		sizeRowPanel.add(sizeField);
		westPanel.add(notesButton);
		westPanel.add(paginationLabel);
		westPanel.add(pageActionBox);
		westPanel.add(alignActionBox);
		westPanel.add(styleActionBox);
		groupRowPanel.add(groupedRadio);
		groupRowPanel.add(thumbsField);
		groupRowPanel.add(thumbsLabel);
		actionPanel.add(currentChartRadio);
		actionPanel.add(allChartsRadio);
		actionPanel.add(groupRowPanel);
		optionsPanel.add(zoomFitCheck);
		optionsPanel.add(magnifyCheck);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		northPanel.add(actionPanel);
		northPanel.add(optionsPanel);
		optionsPanel.add(printNotesCheck);
		printNotesCheck.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		printNotesCheck.setOpaque(false);
		printNotesCheck.setText("Print text from Production Sheet Note");
		printNotesCheck.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printNotesCheck_actionPerformed(e);
			}
		});
		// notePanel and textBoxPanel each take one grid cell and hold a horizontal row of
		// controls.
		optionsPanel.add(notePanel);
		notePanel.setLayout(new BoxLayout(notePanel, BoxLayout.X_AXIS));
		notePanel.setOpaque(false);
		note1Radio.setName("rbNote1");
		notePanel.add( note1Radio );
		note1Radio.setOpaque(false);
		note1Radio.setMargin(new Insets(2, 2, 2, 2));
		note1Radio.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		note1Radio.setText("1");
		note1Radio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				note1Radio_actionPerformed(e);
			}
		});
		note2Radio.setName("rbNote2");
		notePanel.add(note2Radio);
		note2Radio.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		note2Radio.setMargin(new Insets(2, 2, 2, 2));
		note2Radio.setOpaque(false);
		note2Radio.setText("2");
		note2Radio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				note2Radio_actionPerformed(e);
			}
		});
		note3Radio.setName("rbNote3");
		notePanel.add( note3Radio );
		note3Radio.setMargin(new Insets(2, 2, 2, 2));
		note3Radio.setOpaque(false);
		note3Radio.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		note3Radio.setText("3");
		note3Radio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				note3Radio_actionPerformed(e);
			}
		});
		note4Radio.setName("rbNote4");
		notePanel.add( note4Radio );
		note4Radio.setMargin(new Insets(2, 2, 2, 2));
		note4Radio.setOpaque(false);
		note4Radio.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		note4Radio.setText("4");
		note4Radio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				note4Radio_actionPerformed(e);
			}
		});
		note5Radio.setName("rbNote5");
		notePanel.add( note5Radio );
		note5Radio.setMargin(new Insets(2, 2, 2, 2));
		note5Radio.setOpaque(false);
		note5Radio.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		note5Radio.setText("5");
		note5Radio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				note5Radio_actionPerformed(e);
			}
		});
		facingCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		facingCheck.setOpaque(false);
		facingCheck.setFocusPainted(false);
		facingCheck.setText(StringResources.getText("printer.ChartPrinter.75"));
		optionsPanel.add( facingCheck );
		optionsPanel.add(printSetInfoCheck);
		printSetInfoCheck.setSelected(true);
		printSetInfoCheck.setOpaque(false);
		printSetInfoCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		printSetInfoCheck.setFocusPainted(false);
		printSetInfoCheck.setText("Print Set information.");
		optionsPanel.add(textBoxPanel);
		textBoxPanel.setOpaque(false);
		textBoxPanel.setLayout(new BoxLayout(textBoxPanel, BoxLayout.X_AXIS));
		textBoxPanel.add( overrideFontCheck );
		overrideFontCheck.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		overrideFontCheck.setOpaque(false);
		overrideFontCheck.setText("Force Textbox Font Size");
		overrideFontCheck.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				overrideFontCheck_actionPerformed(e);
			}
		});
		textBoxPanel.add(textBoxFontField);
		textBoxFontField.setPreferredSize(new Dimension(30, 20));
		textBoxFontField.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		textBoxPanel.add(textBoxSpacer);
		textBoxSpacer.setOpaque(false);
		textBoxSpacer.setPreferredSize(new Dimension(60, 20));
		northPanel.add( leftPanel );
		contentPanel.add( northPanel, BorderLayout.NORTH );
		contentPanel.add( southPanel, BorderLayout.SOUTH );
		southPanel.add( westPanel, java.awt.BorderLayout.WEST );
		buttonsPanel.add( resetButton );
		buttonsPanel.add( pdfButton );
		buttonsPanel.add( printButton );
		buttonsPanel.add( closeButton );
		contentPanel.add( centerPanel, BorderLayout.CENTER );
		centerPanel.add( preview, BorderLayout.CENTER );
		progressPanel.add( progressLabel );
		progressPanel.add( cancelButton );
		southPanel.add( cardPanel, java.awt.BorderLayout.EAST );
		// "progress" is added first, so it is the card CardLayout shows until a show call picks
		// "buttons".
		cardPanel.add( progressPanel, "progress" );
		cardPanel.add( buttonsPanel, "buttons" );
	}

	/**
	 * Prepares the dialog for the chart at the given position. It reads the marker settings,
	 * restores saved options with loadSettings, gives the preview the full series, and builds the
	 * one-entry series used in current-chart mode. The edition checks run last, so they override
	 * the default radio choice and the notes controls.
	 */
	public void loadChart(int position, int secondary) {
		startPage = position;
		pageLayout = new GridView(project.getPreferences().getArialFontFile());
		secondarySize = settings.getDisplayInt("SecondarySize", 4);
		secondaryColor = settings.getDisplayColor("SecondaryColor",
				AppConstants.textColor);
		loadSettings();
		final PointSeries track = chart.getPtab();
		preview.setBook(track);

		series = new PointSeries(chart);
		final int start = track.getFirstNumber();
		// If the position matches an entry, the one-entry series starts its numbering where that
		// entry sits in the full series, so both print the same label; for example, first number 1
		// and index 4 give 5. Otherwise a new entry is created for the position.
		Property property = track.findByValue(position);
		if (property == null) {
			hasSecondary = false;
			series.addNew(position);
		} else {
			hasSecondary = true;
			final int index = track.indexOf(property);
			series.setFirstNumber(start + index);
			series.addOrReplace(property);
		}
		preview.setAlternateBook(series);
		// Current-chart mode shows the one-entry series. Its radio starts unselected, so on first
		// load the preview shows the full series.
		preview.setAlternateMode(currentChartRadio.isSelected());

		// The field shows the full series' first number, and sizeField_keyReleased writes edits
		// back to it.
		sizeField.setText(Integer.toString(start));
		// The director-viewer edition can only print grouped thumbnails: the other two modes are
		// disabled and grouped is selected.
		if (project.getUpdater().hasEdition(LicenseManager.FLAG_DIRECTOR_VIEWER)) {
			currentChartRadio.setEnabled(false);
			allChartsRadio.setEnabled(false);
			groupedRadio.setEnabled(true);
			currentChartRadio.setSelected(false);
			allChartsRadio.setSelected(false);
			groupedRadio.setSelected(true);
		}
		// The basic tier hides the note checkbox and the row of note radios.
		if (project.getUpdater().hasEdition(LicenseManager.TIER_BASIC)) {
			printNotesCheck.setVisible(false);
			notePanel.setVisible(false);
		}
	}

	/**
	 * Writes the current widget state into the printing settings and persists it. Only the reset
	 * button calls this, and only after the user confirms.
	 */
	private void saveSettings() {
		if (nextRadio.isSelected()) {
			settings.setPrintingString("Secondary", "next");
		} else {
			settings.setPrintingString("Secondary", "previous");
		}
		settings.setPrintingBoolean("SymbolsBlack", symbolsBlackCheck
				.isSelected());
		settings.setPrintingBoolean("Labels", labelsCheck.isSelected());
		settings.setPrintingBoolean("Text", textCheck.isSelected());
		settings.setPrintingBoolean("Props", propsCheck.isSelected());
		settings.setPrintingBoolean("Thicker", thickerCheck.isSelected());
		settings.setPrintingBoolean("ThickerGridLines", thickerGridCheck
				.isSelected());
		settings.setPrintingBoolean("Centerpoint", centerpointCheck
				.isSelected());
		settings.setPrintingBoolean("MagnifySymbols", magnifyCheck.isSelected());
		settings.setPrintingInt("ThumbsPerPage", getThumbsPerPage());
		settings.setPrintingBoolean("OverrideTextBoxFont", overrideFontCheck
				.isSelected());
		settings.setPrintingInt("OverrideTextBoxFontSize", getTextBoxFontSize());
		settings.setPrintingBoolean("ZoomToFit", zoomFitCheck.isSelected());
		settings.setPrintingString("ZoomToFitOpts", zoomOptions);
		settings.setPrintingBoolean("Facing", facingCheck.isSelected());
		settings.setPrintingBoolean("SetInfo", printSetInfoCheck.isSelected());
		if (performerCheck.isSelected()) {
			settings.setPrintingString("Viewpoint", "performer");
		} else {
			settings.setPrintingString("Viewpoint", "director");
		}
		settings.setPrintingBoolean("PrintNotes", printNotesCheck.isSelected());
		// The radios are checked from 5 down to 1, so if several were selected the lowest wins.
		// With none selected, NoteToPrint keeps its stored value.
		if (note5Radio.isSelected()) {
			settings.setPrintingString("NoteToPrint", "5");
		}
		if (note4Radio.isSelected()) {
			settings.setPrintingString("NoteToPrint", "4");
		}
		if (note3Radio.isSelected()) {
			settings.setPrintingString("NoteToPrint", "3");
		}
		if (note2Radio.isSelected()) {
			settings.setPrintingString("NoteToPrint", "2");
		}
		if (note1Radio.isSelected()) {
			settings.setPrintingString("NoteToPrint", "1");
		}
		settings.saveSettings();
	}

	/**
	 * Copies saved printing options into the widgets, using the shown defaults when a key is
	 * missing. It runs during loadChart, before the preview is set up.
	 */
	private void loadSettings() {
		printNotesCheck.setSelected(settings.getPrintingBoolean("PrintNotes",
				false));
		// A stored value from 1 to 5 selects exactly one radio. Any other value selects no radio
		// and leaves selectedNote unchanged.
		String selectNote = settings.getPrintingString("NoteToPrint", "1");
		if (selectNote.equals("5")) {
			note5Radio.setSelected(true);
		}
		if (selectNote.equals("4")) {
			note4Radio.setSelected(true);
		}
		if (selectNote.equals("3")) {
			note3Radio.setSelected(true);
		}
		if (selectNote.equals("2")) {
			note2Radio.setSelected(true);
		}
		if (selectNote.equals("1")) {
			note1Radio.setSelected(true);
		}
		if (selectNote.matches("[1-5]")) {
			selectedNote = Integer.parseInt(selectNote);
		}
		// Runs after printNotesCheck has been restored, so the note radios are enabled to match
		// it.
		updateNoteEnabled();
		updateTextBoxEnabled();
		symbolsBlackCheck.setSelected(settings.getPrintingBoolean(
				"SymbolsBlack", true));
		labelsCheck.setSelected(settings.getPrintingBoolean("Labels", true));
		textCheck.setSelected(settings.getPrintingBoolean("Text", true));
		propsCheck.setSelected(settings.getPrintingBoolean("Props", true));
		thickerCheck.setSelected(settings.getPrintingBoolean("Thicker", false));
		thickerGridCheck.setSelected(settings.getPrintingBoolean(
				"ThickerGridLines", false));
		centerpointCheck.setSelected(settings.getPrintingBoolean("Centerpoint",
				false));
		magnifyCheck.setSelected(settings.getPrintingBoolean("MagnifySymbols",
				false));
		zoomFitCheck.setSelected(settings.getPrintingBoolean("ZoomToFit", false));
		facingCheck.setSelected(settings.getPrintingBoolean("Facing", false));
		printSetInfoCheck.setSelected(settings.getPrintingBoolean("SetInfo",
				true));
		zoomOptions = settings.getPrintingString("ZoomToFitOpts", "PL");
		// Thumbs per page is read back as text into the field, and getThumbsPerPage parses it
		// again when printing.
		thumbsField.setText(settings.getPrintingString("ThumbsPerPage", "8"));
		overrideFontCheck.setSelected(settings.getPrintingBoolean(
				"OverrideTextBoxFont", false));
		textBoxFontField.setText(settings.getPrintingString(
				"OverrideTextBoxFontSize", "10"));
		if (settings.getPrintingString("Viewpoint", "director").equals(
				"director")) {
			setPerformerViewpoint(false);
		} else {
			setPerformerViewpoint(true);
		}
		// Any stored value other than "next", including the "none" default, selects previous.
		String extrasToPrint = settings.getPrintingString("Secondary", "none");
		nextRadio.setSelected(false);
		previousRadio.setSelected(false);
		if (extrasToPrint.equals("next")) {
			nextRadio.setSelected(true);
		} else {
			previousRadio.setSelected(true);
		}
	}

	/**
	 * Job names beginning with "Charts" print portrait, and all others print landscape. The
	 * controller then loads the settings stored for that job name.
	 */
	private void sendPrintJob(String jobName) {
		int orient = PrintController.landscapeValue;
		if (jobName.startsWith("Charts")) {
			orient = PrintController.portraitValue;
		}
		printJob.loadSettings(jobName, orient, false);
	}

	/**
	 * Gives the controller a fresh job holding this book, at preview scale 1.0, with orientation
	 * from sendPrintJob. For PDF the print dialog is skipped and output goes to pdfDirectory.
	 * Otherwise the preview is shown, and the job's settings are saved only when showPrintPreview
	 * returns true.
	 */
	private void printPageable(J2Pageable book, String jobName) {
		printJob.resetWithJobName(StringResources.getText("printer.ChartPrinter.119"));
		printJob.addPageable(book);
		printJob.setPreviewScale(1.0);
		sendPrintJob(jobName);
		if (savingPdf) {
			printJob.setPrintDialogUsed(false);
			printJob.printToPdfNoFonts(pdfDirectory);
		} else {
			printJob.setPrintDialogUsed(true);
			if (printJob.showPrintPreview(this)) {
				printJob.saveSettings(jobName);
			}
		}
	}

	/**
	 * True only for a non-null, non-empty prodName; addChartContent adds the description line only
	 * in that case.
	 */
	private boolean hasExportPath() {
		boolean rv = true;
		if (chart.prodName == null) {
			rv = false;
		} else if (chart.prodName.length() == 0) {
			rv = false;
		}
		return (rv);
	}

	/**
	 * Font scale for plot text: 1.9 when magnify is checked, otherwise 1.6.
	 */
	private float getFontScale() {
		if (magnifyCheck.isSelected()) {
			return 1.9f;
		}
		return 1.6f;
	}

	/**
	 * Any text that is not an integer, including an empty field, counts as 0. printGroupedCharts
	 * treats 0 as one chart per page.
	 */
	private int getThumbsPerPage() {
		try {
			return (Integer.parseInt(thumbsField.getText()));
		} catch (Exception fe) {
			return (0);
		}
	}

	/**
	 * Non-integer text gives 0. saveSettings stores that 0, and addChartView passes it along with
	 * the override flag.
	 */
	private int getTextBoxFontSize() {
		try {
			return (Integer.parseInt(textBoxFontField.getText()));
		} catch (Exception fe) {
			return (0);
		}
	}

	private void setPerformerViewpoint(boolean p) {
		performerCheck.setSelected(p);
	}

	/**
	 * Current-chart mode prints one chart with no neighbour, so the previous/next choice is
	 * disabled and the preview switches to the one-entry series.
	 */
	private void selectCurrentChart() {
		currentChartRadio.setSelected(true);
		allChartsRadio.setSelected(false);
		groupedRadio.setSelected(false);
		preview.setAlternateMode(true);
		previousRadio.setEnabled(false);
		nextRadio.setEnabled(false);
	}

	/**
	 * All-charts mode shows the full series and uses the previous/next choice to pick each chart's
	 * neighbour.
	 */
	private void selectAllCharts() {
		currentChartRadio.setSelected(false);
		allChartsRadio.setSelected(true);
		groupedRadio.setSelected(false);
		preview.setAlternateMode(false);
		previousRadio.setEnabled(true);
		nextRadio.setEnabled(true);
	}

	/**
	 * Uses the same preview and neighbour setup as all-charts mode; only the selected radio
	 * differs.
	 */
	private void selectGrouped(ActionEvent e) {
		currentChartRadio.setSelected(false);
		allChartsRadio.setSelected(false);
		groupedRadio.setSelected(true);
		preview.setAlternateMode(false);
		previousRadio.setEnabled(true);
		nextRadio.setEnabled(true);
	}

	/**
	 * The five note radios are enabled only while notes are to be printed.
	 */
	private void updateNoteEnabled() {
		if (printNotesCheck.isSelected()) {
			note1Radio.setEnabled(true);
			note2Radio.setEnabled(true);
			note3Radio.setEnabled(true);
			note4Radio.setEnabled(true);
			note5Radio.setEnabled(true);
			
		} else {
			note1Radio.setEnabled(false);
			note2Radio.setEnabled(false);
			note3Radio.setEnabled(false);
			note4Radio.setEnabled(false);
			note5Radio.setEnabled(false);
		}
	}

	private void updateTextBoxEnabled() {
		if (overrideFontCheck.isSelected()) {
			textBoxFontField.setEnabled(true);
		} else {
			textBoxFontField.setEnabled(false);
		}
	}

	/**
	 * The title is the resource prefix plus the chart title, followed by a separator and the
	 * entry's text when that text is non-null.
	 */
	private void addTitleLine(PrintTitlePanel title, Property prop) {
		String label = StringResources.getText("printer.ChartPrinter.120") + chart.getTitle();
		if (prop.text != null) {
			label += StringResources.getText("printer.ChartPrinter.121") + prop.text;
		}
		title.setTitle(label);
	}

	private void addViewpointLine(PrintTitlePanel title) {
		// determine viewpoint
		if (performerCheck.isSelected()) {
			title.setViewpoint(StringResources.getText("printer.ChartPrinter.122"));
		} else {
			title.setViewpoint(StringResources.getText("printer.ChartPrinter.123"));
		}
	}

	/**
	 * The license line is HTML: the owner name, a line break, then a resource string.
	 */
	private void addSubtitleLine(PrintTitlePanel title) {
		title.setLicense("<html>" + project.getUpdater().getOwnerName() + "<br>"
				+ StringResources.getText("printer.ChartPrinter.125") + "</html>");
	}

	/**
	 * Builds the counts line. It starts with the position label when one is given;
	 * printCurrentChart passes null when no entry was matched. If set information is on, it then
	 * adds the alias when non-empty, the entry number and its previous delta. With neither part,
	 * the line is empty.
	 */
	private void addMeasureLine(PrintTitlePanel title, String positionLabel,
			Property prop) {
		String content = "";
		if (positionLabel != null) {
			content = StringResources.getText("printer.ChartPrinter.127") + positionLabel + " ";
		}
		if (printSetInfoCheck.isSelected()) {
			if (prop.getAlias() != null && !prop.getAlias().isEmpty()) {
				content += "Meas: " + prop.getAlias() + " ";
			}
			content += StringResources.getText("printer.ChartPrinter.129") + prop.number;
			content += StringResources.getText("printer.ChartPrinter.130") + prop.getPreviousDelta() + " ";
		}
		title.setCounts(content);
	}

	/**
	 * Builds the title and counts lines shared by all three print methods.
	 */
	private void addHeaderText(PrintTitlePanel title, String positionLabel,
			Property prop) {
		addTitleLine(title, prop);
		addMeasureLine(title, positionLabel, prop);
	}

	/**
	 * The note index comes from selectedNote, which the loaded settings and the note radio handlers
	 * set. It starts at 1.
	 */
	private void addChartContent(PrintTitlePanel title, Property prop) {
		addViewpointLine(title);
		addSubtitleLine(title);
		if (printNotesCheck.isSelected()) {
			title.setNote(prop.getValue(selectedNote));
		}
		if (hasExportPath()) {
			title.setDescription(chart.prodName);
		}
	}

	private ElementList createChartRenderer() {
		int repeatSize = 1;
		int splitSize = 1;
		ElementList rv = new ElementList(getToolkit(), pageLayout);
		rv.parseCommands(chart.getGrid());
		rv.fitToElements(1.5f);
		if (chart.getGrid().hasCover()) {
			rv.loadImage(getToolkit().createImage(
					chart.getGrid().getCover()), new MediaTracker(this));
		} else {
			rv.clearImages();
		}
		if (thickerCheck.isSelected() | thickerGridCheck.isSelected()) {
			if (thickerCheck.isSelected()) {
				repeatSize = 2;
			}
			if (thickerGridCheck.isSelected()) {
				splitSize = 2;
			}
			rv.setRepeatAndLines(repeatSize, splitSize);
		} else {
			rv.setRepeatAndLines(1, 1);
		}
		getFontScale();
		return (rv);
	}

	/**
	 * Adds one plot for the entry. The secondary is the neighbour's number when a neighbour exists
	 * with a different number, otherwise -1; entry 12 with neighbour 13 gives 13, and neighbour 12
	 * gives -1. The cue point is shown only for a PRIMARY-direction entry that has a secondary.
	 */
	private void addChartView(PrintTitlePanel title, Property property, Property next) {
		short path = property.pathType;
		int primary = property.number;
		int secondary = -1;
		if (next != null && next.number != property.number) {
			secondary = next.number;
		}
		boolean cuePt = property.direction == Property.PRIMARY && secondary != -1;
		
		PrintGridPanel chartImage = new PrintGridPanel(chart, project, primary, secondary, path, cuePt);
		Dimension s = pageLayout.getViewSize();
		chartImage.setSize(s.width, s.height);
		chartImage.setPreferredSize(new Dimension(s.width, s.height));
		chartImage.setVisible(true);
		chartImage.setRenderer(renderer);
		// Each checkbox feeds the plot setter on its line. The pairing is fixed here rather than
		// matched by name; for example, labelsCheck drives setShowLines and textCheck drives
		// setShowSymbols.
		chartImage.setHighlight(centerpointCheck.isSelected());
		chartImage.setShowLines(labelsCheck.isSelected());
		chartImage.setUseCustomColor(symbolsBlackCheck.isSelected());
		chartImage.setCentered(performerCheck.isSelected());
		chartImage.setShowSymbols(textCheck.isSelected());
		chartImage.setShowMarks(propsCheck.isSelected());
		chartImage.setShowExtras(facingCheck.isSelected());
		chartImage.setText(zoomFitCheck.isSelected(), zoomOptions);
		chartImage.setMarker(secondaryColor, secondarySize);
		chartImage.setFixedLineWidth(overrideFontCheck.isSelected(),getTextBoxFontSize());
		chartImage.setFontScale(getFontScale());
		title.addPlot(chartImage);
	}

	/**
	 * Returns the neighbour chosen by the previous/next radios, or null past either end; in a
	 * 10-entry series with next chosen, index 9 returns null. Visibility is not checked, so a
	 * hidden entry can be a neighbour.
	 */
	private Property findAdjacentChart(PointSeries book, int primary) {
		final int size = book.size();
		if (nextRadio.isSelected() && (primary < size - 1)) {
			return book.getAt(primary + 1);
		} else if (previousRadio.isSelected() && (primary > 0)) {
			return book.getAt(primary - 1);
		}
		return (null);
	}

	/**
	 * Adds one page per visible entry, each followed by a page eject. When the chart is locked,
	 * the loop stops at the first entry numbered above 2000, which drops that entry and every
	 * entry after it.
	 */
	private void printAllCharts() {
		J2FlowPrinter printer = new J2FlowPrinter();
		PointSeries book = chart.getPtab();
		final int size = book.size();
		for (int primary = 0; primary < size; primary++) {
			Property property = book.getAt(primary);
			if (chart.flagLock && property.number > 2000) {
				break;
			}
			if (!property.visible) {
				continue;
			}
			PrintTitlePanel header = new PrintTitlePanel();
			addHeaderText(header, book.labelForIndex(primary, true), property);
			addChartView(header, property, findAdjacentChart(book,primary));
			addChartContent(header, property);
			J2PanelPrinter chartPrinter = new J2PanelPrinter();
			chartPrinter.setPanel(header);
			printer.addFlowable(chartPrinter);
			printer.addFlowable(new PageEject());
		}
		printPageable(printer, StringResources.getText("printer.ChartPrinter.132"));
	}

	/**
	 * Packs visible entries into grids of thumbsPerPage cells. The flush check runs on every
	 * index, so a grid goes out as soon as it fills, and any leftovers go out after the loop. For
	 * example, 8 per page and 20 visible entries give pages of 8, 8 and 4. With 0 or less, each
	 * visible entry gets its own page.
	 */
	private void printGroupedCharts() {
		J2FlowPrinter printer = new J2FlowPrinter();
		PointSeries book = chart.getPtab();
		final int size = book.size();
		GridPanel grid = null;
		int thumbsPerPage = getThumbsPerPage();
		int thumbsCount = 0;

		for (int primary = 0; primary < size; primary++) {
			PrintTitlePanel cell;
			Property property = book.getAt(primary);
			if (chart.flagLock && property.number > 2000) {
				break;
			}
			if (property.visible) {
				cell = new PrintTitlePanel();
				addHeaderText(cell, book.labelForIndex(primary, true), property);
				addChartView(cell, property, findAdjacentChart(book,primary));
				addChartContent(cell, property);
				if (grid == null) {
					grid = new GridPanel();
				}
				grid.addItem(cell);
				thumbsCount++;
			}
			if ((thumbsCount >= thumbsPerPage) && (grid != null)) {
				J2PanelPrinter page = new J2PanelPrinter();
				page.setPanel(grid);
				printer.addFlowable(page);
				printer.addFlowable(new PageEject());
				grid = null;
				thumbsCount = 0;
			}
		}
		if (grid != null) {
			J2PanelPrinter page = new J2PanelPrinter();
			page.setPanel(grid);
			printer.addFlowable(page);
			printer.addFlowable(new PageEject());
		}
		printPageable(printer, StringResources.getText("printer.ChartPrinter.133"));
	}

	/**
	 * Prints the preview's entry at index 0 with no neighbour. Its position label is included only
	 * when loadChart matched an existing entry.
	 */
	private void printCurrentChart() {
		final Property primary = preview.getEntry(0);
		PrintTitlePanel header = new PrintTitlePanel();
		if (hasSecondary) {
			addHeaderText(header, series.labelForIndex(0, true), primary);
		} else {
			addHeaderText(header, null, primary);
		}
		addChartView(header, primary, null);
		addChartContent(header, primary);
		J2PanelPrinter chartPrinter = new J2PanelPrinter();
		chartPrinter.setPanel(header);
		printPageable(chartPrinter, StringResources.getText("printer.ChartPrinter.134"));
	}

	/**
	 * Detaches the progress handler from the shared controller and fires the chart's dirty notice.
	 * Both the close button and a window-closing event run it.
	 */
	private void closeDialog() {
		printJob.removePropertyListener(printHandler);
		chart.fireDirty();
	}

	/**
	 * The view size must be set before the renderer is built and before addChartView reads it. One
	 * mode radio is expected to be selected; with none selected, nothing prints.
	 */
	private void renderPages() {
		pageLayout.setViewSize(1500, 855);
		renderer = createChartRenderer();
		if (allChartsRadio.isSelected()) {
			printAllCharts();
		} else if (currentChartRadio.isSelected()) {
			printCurrentChart();
		} else if (groupedRadio.isSelected()) {
			printGroupedCharts();
		}
	}

	/**
	 * Asks for a PDF save path. The dialog starts in pdfDirectory if that is set, otherwise in the
	 * saved lastPDFFilePath, otherwise in the user documents path. Cancelling returns false and
	 * changes nothing. Otherwise the name gets a pdf extension, the full path is kept, and the
	 * directory is stored under lastPDFFilePath.
	 */
	private boolean promptPdfFile() {
		FileDialog fileDialog = new FileDialog(parentFrame,
				StringResources.getText("printer.ChartPrinter.135"), FileDialog.SAVE);
		fileDialog.setFile(pdfFileName);
		if (pdfDirectory == null) {
			if (settings.getPrintingString("lastPDFFilePath", null) != null) {
				fileDialog.setDirectory(settings.getPrintingString(
						"lastPDFFilePath", null));
			} else {
				fileDialog.setDirectory(project.getPreferences()
						.getUserDocumentsPath());
			}
		} else {
			fileDialog.setDirectory(pdfDirectory);
		}
		fileDialog.setVisible(true);
		String fileName = fileDialog.getFile();
		if (fileName == null) {
			return (false);
		}
		pdfFileName = FileUtil.replaceExtension(fileName, "pdf");
		pdfDirectory = fileDialog.getDirectory() + pdfFileName;
		settings.setPrintingString("lastPDFFilePath", fileDialog
				.getDirectory());
		return (true);
	}

	/**
	 * Activation events are also posted back onto the system event queue before normal handling. A
	 * closing event is handled by super first, which disposes the dialog under DISPOSE_ON_CLOSE,
	 * and then closeDialog runs.
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
		}
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			closeDialog();
		}
	}

	/**
	 * Cancelling the file prompt returns before savingPdf changes, so nothing is rendered.
	 */
	private void pdfButton_actionPerformed(ActionEvent e) {
		if (!promptPdfFile()) {
			return;
		}
		savingPdf = true;
		renderPages();
	}

	/**
	 * Clears savingPdf so an earlier PDF export does not redirect this print.
	 */
	private void printButton_actionPerformed(ActionEvent e) {
		savingPdf = false;
		renderPages();
	}

	/**
	 * showConfirmDialog offers yes, no and cancel. OK_OPTION has the same value as YES_OPTION, so
	 * only Yes stores the current options.
	 */
	private void resetButton_actionPerformed(ActionEvent e) {
		int answer = JOptionPane.showConfirmDialog(parentFrame, StringResources.getText("printer.ChartPrinter.137"));
		if (answer != JOptionPane.OK_OPTION) {
			return;
		}
		saveSettings();
	}

	/**
	 * With no ButtonGroup, each of these two handlers selects its own radio and clears the other.
	 */
	private void previousRadio_actionPerformed(ActionEvent e) {
		previousRadio.setSelected(true);
		nextRadio.setSelected(false);
	}

	private void nextRadio_actionPerformed(ActionEvent e) {
		previousRadio.setSelected(false);
		nextRadio.setSelected(true);
	}

	/**
	 * Keeps the five note radios exclusive by hand and records the choice for addChartContent; the
	 * four handlers below follow the same pattern.
	 */
	private void note1Radio_actionPerformed(ActionEvent e) {
		note1Radio.setSelected(true);
		note2Radio.setSelected(false);
		note3Radio.setSelected(false);
		note4Radio.setSelected(false);
		note5Radio.setSelected(false);
		selectedNote = 1;
	}

	private void note2Radio_actionPerformed(ActionEvent e) {
		note1Radio.setSelected(false);
		note2Radio.setSelected(true);
		note3Radio.setSelected(false);
		note4Radio.setSelected(false);
		note5Radio.setSelected(false);
		selectedNote = 2;
	}

	private void note3Radio_actionPerformed(ActionEvent e) {
		note1Radio.setSelected(false);
		note2Radio.setSelected(false);
		note3Radio.setSelected(true);
		note4Radio.setSelected(false);
		note5Radio.setSelected(false);
		selectedNote = 3;
	}

	private void note4Radio_actionPerformed(ActionEvent e) {
		note1Radio.setSelected(false);
		note2Radio.setSelected(false);
		note3Radio.setSelected(false);
		note4Radio.setSelected(true);
		note5Radio.setSelected(false);
		selectedNote = 4;
	}

	private void note5Radio_actionPerformed(ActionEvent e) {
		note1Radio.setSelected(false);
		note2Radio.setSelected(false);
		note3Radio.setSelected(false);
		note4Radio.setSelected(false);
		note5Radio.setSelected(true);
		selectedNote = 5;
	}

	private void printNotesCheck_actionPerformed(ActionEvent e) {
		updateNoteEnabled();
	}

	private void overrideFontCheck_actionPerformed(ActionEvent e) {
		updateTextBoxEnabled();
	}

	/**
	 * Index 1 checks every preview entry, index 2 inverts the checks, and index 3 clears them.
	 * Resetting to 0 raises another event, which matches no branch.
	 */
	private void pageActionBox_actionPerformed(ActionEvent e) {
		if (pageActionBox.getSelectedIndex() == 1) {
			preview.setAllChecked(true);
		}
		if (pageActionBox.getSelectedIndex() == 2) {
			preview.invertSelection();
		}
		if (pageActionBox.getSelectedIndex() == 3) {
			preview.setAllChecked(false);
		}
		pageActionBox.setSelectedIndex(0);
	}

	/**
	 * Index 1 sets every preview flag and index 2 clears them; then the box returns to its neutral
	 * entry.
	 */
	private void alignActionBox_actionPerformed(ActionEvent e) {
		if (alignActionBox.getSelectedIndex() == 1) {
			preview.setAllFlags(true);
		}
		if (alignActionBox.getSelectedIndex() == 2) {
			preview.setAllFlags(false);
		}
		alignActionBox.setSelectedIndex(0);
	}

	/**
	 * Applies one path-type name to every preview entry: ALL_PATHS for index 1, NONE for index 2,
	 * PATH_MIDPOINT for index 3.
	 */
	private void styleActionBox_actionPerformed(ActionEvent e) {
		if (styleActionBox.getSelectedIndex() == 1) {
			preview.setAllNames(Property.pathTypeName(Property.ALL_PATHS));
		}
		if (styleActionBox.getSelectedIndex() == 2) {
			preview.setAllNames(Property.pathTypeName(Property.NONE));
		}
		if (styleActionBox.getSelectedIndex() == 3) {
			preview.setAllNames(Property.pathTypeName(Property.PATH_MIDPOINT));
		}
		styleActionBox.setSelectedIndex(0);
	}

	/**
	 * Renumbers the full series from the typed first number. When an entry was matched, the
	 * one-entry series follows; for example, first 10 and the entry at index 3 give 13.
	 * Non-integer text, such as a cleared field, throws and is ignored, leaving the numbering as
	 * it was.
	 */
	private void sizeField_keyReleased(KeyEvent e) {
		int first = 1;
		try {
			first = Integer.parseInt(sizeField.getText());
			PointSeries book = chart.getPtab();
			book.setFirstNumber(first);
			if (hasSecondary) {
				int primary = book.indexOf(book.findByValue(startPage));
				series.setFirstNumber(first + primary);
			}
			preview.refresh();
			chart.fireDirty();
		} catch (Exception fe) {
		}
	}

	/**
	 * The options dialog opens only when the box is being checked; unchecking leaves zoomOptions
	 * as it is.
	 */
	private void zoomFitCheck_actionPerformed(ActionEvent e) {
		if (zoomFitCheck.isSelected()) {
			ZoomPrintOptionsDialog dialog = new ZoomPrintOptionsDialog(parentFrame,zoomOptions);
			dialog.setVisible(true);
			if (dialog.isCancelled()) {
				zoomOptions = dialog.getPrintOptions();
			}
		}
	}

	private void notesButton_actionPerformed(ActionEvent e) {
		LargePrintJobsDialog pDialog = new LargePrintJobsDialog(parentFrame);
		pDialog.setVisible(true);
	}

	/**
	 * Asks the controller to stop and shows the buttons card at once, without waiting for
	 * printingDone.
	 */
	private void cancelPrint(ActionEvent e) {
		printJob.cancelPrinting();
		cardLayout.show(cardPanel, "buttons");
	}

	/**
	 * Entry point after the full constructor: it loads the chart and then shows the dialog.
	 * Because the dialog is modal, setVisible blocks until the dialog closes.
	 */
	public void showChart(int position, int secondary) {
		loadChart(position, secondary);
		setVisible(true);
	}

	/**
	 * Progress listener for the shared controller. Each page start shows the progress card with
	 * the page number, and completion restores the buttons card.
	 */
	private final class PrintProgressHandler extends PrintingEventHandler {
		public void pageStart(int currentPage) {
			cardLayout.show(cardPanel, "progress");
			progressLabel.setText(StringResources.getText("printer.ChartPrinter.3") + currentPage);
		}

		public void printingDone() {
			cardLayout.show(cardPanel, "buttons");
		}
	}
}
