/*
 * A Swing form that shows a drill's settings and writes them back. It covers the two fonts with
 * their print sizes, the title, interval, tempo and maximum stride, label position, a checkbox for
 * the drill's labelBold flag, and the sync audio file and export. The two-argument constructor
 * calls initComponents, which builds the layout and fills in placeholder values, and then
 * overwrites the fields with the drill's current values. Button listeners open dialogs that update
 * the fields or the private print-size, flipped and replaceAudio state. applyPreferences copies
 * everything into the drill, while savePreferences writes it into preferences and rebuilds the
 * drill's settings from them.
 */
package py3d.drill.ui;

import app.browser.BrowserOpener;
import app.curve.Drill;
import app.curve.Property2;
import app.license.FileUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.ui.PyFontChooserDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel for specifying drill preferences
 */
public class DrillPreferencesPanel extends JPanel {
  /**
   * Owner window for every dialog this panel opens; it is taken from the application's dialogs in
   * the two-argument constructor and stays null in the no-argument one.
   */
  private Frame frame;
  private Drill drill;
  private Application app;
  /**
   * Whether the chosen audio should replace the existing one. loadAudio sets it from the user's
   * answer, and applyPreferences passes it to setAudioName.
   */
  private boolean replaceAudio = false; 
  /**
   * Magnitude of the symbol print size. Its sign is kept apart in symbolFlipped, so a drill value
   * of -12 is held here as 12 with the flag true.
   */
  private int symbolPrintSize = 0;
  private int labelPrintSize = 0;
  /**
   * Set when the print size given to setSymbolFont was negative; applyPreferences negates
   * symbolPrintSize again when writing it back to the drill.
   */
  private boolean symbolFlipped = false;
  private boolean labelFlipped = false; 

  private JPanel mainPanel = new JPanel(); 

  private TextLabel symbolFontLabel = new TextLabel();
  private AntialiasedButton symbolFontButton = new AntialiasedButton();  
  private JTextField symbolFontField = new JTextField();

  private AntialiasedButton labelFontButton = new AntialiasedButton();
  private JTextField labelFontField = new JTextField();
  private TextLabel labelFontLabel = new TextLabel();

  private TextLabel intervalLabel = new TextLabel();
  private JTextField intervalField = new JTextField();
  private TextLabel intervalUnitLabel = new TextLabel(); 

  private TextLabel audioLabel = new TextLabel();
  private JTextField audioField = new JTextField();

  private TextLabel audioFileLabel = new TextLabel();
  private JTextField audioPathField = new JTextField();
  private AntialiasedButton loadAudioButton = new AntialiasedButton();
  private AntialiasedButton resetButton = new AntialiasedButton(); 
  private TextLabel tempoLabel = new TextLabel();
  private JTextField tempoField = new JTextField();
  private TextLabel tempoUnitLabel = new TextLabel();

  private AntialiasedButton saveSettingsButton = new AntialiasedButton(); 

  private JTextField symbolSampleField = new JTextField();  
  private JTextField labelSampleField = new JTextField(); 
  private TextLabel labelPositionLabel = new TextLabel(); 
  private ComboBox labelPositionCombo = new ComboBox(); 

  private JPanel audioRowPanel = new JPanel();
  private BoxLayoutAdapter audioRowLayout = new BoxLayoutAdapter();

  private JPanel symbolPanel = new JPanel();
  private BoxLayoutAdapter symbolLayout = new BoxLayoutAdapter();

  private JPanel labelPanel = new JPanel();
  private BoxLayoutAdapter labelLayout = new BoxLayoutAdapter();

  private JPanel positionPanel = new JPanel();
  private BoxLayoutAdapter positionLayout = new BoxLayoutAdapter();

  private JPanel intervalPanel = new JPanel();

  private JPanel audioFilePanel = new JPanel();
  private BoxLayoutAdapter audioFileLayout = new BoxLayoutAdapter();

  private JPanel tempoPanel = new JPanel();

  private StretchFlowLayout mainLayout = new StretchFlowLayout();

  private BoxLayoutAdapter intervalLayout = new BoxLayoutAdapter();
  private BoxLayoutAdapter tempoLayout = new BoxLayoutAdapter();

  private JPanel savePanel = new JPanel();
  private BorderLayout saveLayout = new BorderLayout();

  private JPanel resetPanel = new JPanel(); 
  private TextLabel resetSpacer = new TextLabel();
  private BoxLayoutAdapter resetLayout = new BoxLayoutAdapter(); 

  private Border audioRowBorder = 
      BorderFactory.createEmptyBorder(0, 0, 15, 0);
  private Border checkRowBorder = 
      BorderFactory.createEmptyBorder(0, 0, 15, 0);

  private JPanel syncFieldsPanel = new JPanel();
  private TextLabel strideLabel = new TextLabel();
  private JTextField strideField = new JTextField();
  private TextLabel strideUnitLabel = new TextLabel();
  private BoxLayoutAdapter syncFieldsLayout = new BoxLayoutAdapter();

  private JPanel preferencesPanel = new JPanel();
  /**
   * The three group borders share the same raised etched style and highlight/shadow colours; only
   * their title keys differ.
   */
  private Border preferencesEtched = BorderFactory.createEtchedBorder
      (EtchedBorder.RAISED, Color.white, new Color(168, 168, 168));
  private TitledBorder preferencesTitled = 
      new TitledBorder(preferencesEtched, 
      StringResources.getText("drill.PnlPreferences.0")); 
  private StretchFlowLayout preferencesLayout = 
      new StretchFlowLayout();

  private JPanel timingPanel = new JPanel();
  private Border timingEtched =  
      BorderFactory.createEtchedBorder
      (EtchedBorder.RAISED, Color.white, new Color(168, 168, 168));
  private TitledBorder timingTitled = 
      new TitledBorder(timingEtched, 
      StringResources.getText("drill.PnlPreferences.1")); 
  private StretchFlowLayout timingLayout = 
      new StretchFlowLayout();
  
  private JPanel miscPanel = new JPanel();
  private Border miscEtched =
      BorderFactory.createEtchedBorder
      (EtchedBorder.RAISED, Color.white, new Color(168, 168, 168));
  private TitledBorder miscTitled =
      new TitledBorder(miscEtched,
      StringResources.getText("drill.PnlPreferences.2"));
  private StretchFlowLayout miscLayout =
      new StretchFlowLayout();

  private JPanel checkRowPanel = new JPanel();
  private JPanel checkSpacer = new JPanel();
  /**
   * Its checked state is read from and written to drill.labelBold, and saved under the preference
   * key LabelWhite.
   */
  private JCheckBox labelWhiteCheckBox = new JCheckBox();
  private BoxLayoutAdapter checkRowLayout = new BoxLayoutAdapter();
  private JButton exportSyncButton = new JButton();
  
  /**
   * Constructor creates default settings panel
   */
  public DrillPreferencesPanel() {
    // Builds only the layout, with no drill or application attached, so the fields keep the
    // placeholder values set in initComponents; exceptions are printed rather than thrown.
    try {
      initComponents();
      this.setSize(new Dimension(650,550));
    }
    catch(Exception exc) {
      exc.printStackTrace(); 
    }
  }

  /**
   * Constructor creates drill settings panel 
   * @param drill drill object to be configured
   * @param app application controller to use 
   */
  public DrillPreferencesPanel(Drill drill, Application app) {
    try {
      // drill and app must be assigned before anything else, because frame and the base colour
      // come from app and every field value below comes from drill.
      this.drill = drill;
      this.app = app;
      this.frame = app.getDialogs().getFrame();
      // Must come before the field values are set, since initComponents writes placeholder text
      // (for example "2", "000" and "36") that would otherwise replace the drill's values.
      initComponents();  
      mainPanel.setBackground(app.getDialogs().getBaseColor());
      this.setBackground(app.getDialogs().getBaseColor()); 
      // Passes the stored print size with its sign; setSymbolFont splits a negative size into a
      // magnitude and a flipped flag.
      setSymbolFont(drill.symbolFont, drill.symbolPrintSize);
      setLabelFont(drill.labelFont, drill.labelPrintSize);    
      Property2 sync = drill.getSync();
      audioPathField.setText(sync.getAudioName());
      // audioField holds the drill's title, not an audio name; applyPreferences writes it back
      // with setTitle.
      audioField.setText(drill.getTitle()); 
      intervalField.setText(
          new Float(drill.labelSize).toString());
      tempoField.setText(
          new Integer(drill.fixedTempo).toString());
      strideField.setText(
          ""+drill.maxStride);
      labelWhiteCheckBox.setSelected(drill.labelBold);
      // The ten position entries are added in a fixed order, so a combo index maps straight onto
      // drill.labelPosition, from 0 to 9.
      labelPositionCombo.addItem(
          StringResources.getText("drill.PnlPreferences.8")); 
      labelPositionCombo.addItem(
          StringResources.getText("drill.PnlPreferences.9"));         
      labelPositionCombo.addItem(
          StringResources.getText("drill.PnlPreferences.10"));         
      labelPositionCombo.addItem(
          StringResources.getText("drill.PnlPreferences.11"));         
      labelPositionCombo.addItem(
          StringResources.getText("drill.PnlPreferences.12"));         
      labelPositionCombo.addItem(
          StringResources.getText("drill.PnlPreferences.13"));         
      labelPositionCombo.addItem(
           StringResources.getText("drill.PnlPreferences.14"));         
      labelPositionCombo.addItem(
           StringResources.getText("drill.PnlPreferences.15"));         
      labelPositionCombo.addItem(
           StringResources.getText("drill.PnlPreferences.16"));         
      labelPositionCombo.addItem(
           StringResources.getText("drill.PnlPreferences.17"));        
      // Selects by index, so drill.labelPosition must fall within the ten entries added above.
      labelPositionCombo.setSelectedIndex(drill.labelPosition);
      this.setSize(new Dimension(650,550));
    }
    catch(Exception exc) {
      exc.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    // The three group titles share one bold 11-point Dialog font, set here because the
    // TitledBorder objects are created at field initialisation.
    preferencesTitled.setTitleFont(new Font("Dialog", Font.BOLD, 11));
    timingTitled.setTitleFont(new Font("Dialog", Font.BOLD, 11));
    miscTitled.setTitleFont(new Font("Dialog", Font.BOLD, 11));
    this.setLayout(new BorderLayout());
    symbolFontLabel.setPreferredSize(new Dimension(75, 15));
    symbolFontLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    symbolFontLabel.setText(
        StringResources.getText("drill.PnlPreferences.22")); 
    // mainPanel fills the centre of this panel's BorderLayout and is transparent, so the base
    // colour set on both panels shows through.
    mainPanel.setLayout(mainLayout);
    mainPanel.setOpaque(false);
    this.add(mainPanel);
    symbolFontButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    symbolFontButton.setFocusPainted(false);
    symbolFontButton.setText(
        StringResources.getText("drill.PnlPreferences.24")); 
    // Each button's listener only forwards the event to a private handler below, which does the
    // dialog work.
    symbolFontButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        chooseSymbolFont(event);
      }
    });
    symbolFontField.setFont(new Font("Dialog", Font.PLAIN, 11));
    symbolFontField.setEditable(false);
    labelFontButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    labelFontButton.setFocusPainted(false);
    labelFontButton.setText(
        StringResources.getText("drill.PnlPreferences.27")); 
    labelFontButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        chooseLabelFont(event);
      }
    });
    labelFontField.setFont(new Font("Dialog", Font.PLAIN, 11));
    labelFontField.setEditable(false);
    labelFontLabel.setPreferredSize(new Dimension(75, 15));
    labelFontLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    labelFontLabel.setText(
        StringResources.getText("drill.PnlPreferences.30")); 
    intervalLabel.setText(
        StringResources.getText("drill.PnlPreferences.31")); 
    intervalLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    intervalUnitLabel.setText(
        StringResources.getText("drill.PnlPreferences.33")); 
    intervalUnitLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    intervalField.setFont(new Font("Dialog", Font.PLAIN, 11));
    intervalField.setMaximumSize(new Dimension(40, Integer.MAX_VALUE));
    intervalField.setPreferredSize(new Dimension(40, 20));
    // Placeholder values; the two-argument constructor replaces this one, the tempo and the stride
    // with the drill's values.
    intervalField.setText("2");
    audioLabel.setText(
        StringResources.getText("drill.PnlPreferences.37")); 
    audioLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    audioFileLabel.setPreferredSize(new Dimension(80, 15));
    audioFileLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    audioFileLabel.setText(
        StringResources.getText("drill.PnlPreferences.40")); 
    loadAudioButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    loadAudioButton.setText(
        StringResources.getText("drill.PnlPreferences.42")); 
    loadAudioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        loadAudio(event);
      }
    });
    resetButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    resetButton.setText(
        StringResources.getText("drill.PnlPreferences.44")); 
    resetButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        resetSyncData(event);
      }
    });

    audioPathField.setFont(new Font("Dialog", Font.PLAIN, 11));
    audioPathField.setEditable(false);
    tempoLabel.setText(
        StringResources.getText("drill.PnlPreferences.46")); 
    tempoLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    tempoField.setFont(new Font("Dialog", Font.PLAIN, 11));
    tempoField.setMaximumSize(new Dimension(40, Integer.MAX_VALUE));
    tempoField.setPreferredSize(new Dimension(40, 20));
    // This placeholder parses as the short 0 if it is never replaced.
    tempoField.setText("000");
    tempoUnitLabel.setText(
        StringResources.getText("drill.PnlPreferences.50")); 
    tempoUnitLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    saveSettingsButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    saveSettingsButton.setPreferredSize(new Dimension(145, 24));
    saveSettingsButton.setText(
        StringResources.getText("drill.PnlPreferences.53")); 
    saveSettingsButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        savePreferences(event);
      }
    });      
    symbolSampleField.setFont(new Font("Dialog", Font.PLAIN, 11));
    symbolSampleField.setEditable(false);
    labelSampleField.setFont(new Font("Dialog", Font.PLAIN, 11));
    labelSampleField.setEditable(false);
    labelPositionLabel.setText(
        StringResources.getText("drill.PnlPreferences.56")); 
    labelPositionLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    labelPositionCombo.setFont(new Font("Dialog", Font.PLAIN, 10));
    labelPositionCombo.setMaximumSize(new Dimension(150, 32767));
    labelPositionCombo.setPreferredSize(new Dimension(150, 18));
    labelPositionCombo.setMaximumRowCount(12);
    mainPanel.setFont(new Font("Dialog", Font.BOLD, 11));
    audioRowPanel.setLayout(audioRowLayout);
    symbolPanel.setLayout(symbolLayout);
    labelPanel.setLayout(labelLayout);
    positionPanel.setLayout(positionLayout);
    audioFilePanel.setLayout(audioFileLayout);
    intervalPanel.setLayout(intervalLayout);
    tempoPanel.setLayout(tempoLayout);
    savePanel.setLayout(saveLayout);
    // The 80-pixel spacer matches the preferred width of audioFileLabel.
    resetSpacer.setMaximumSize(new Dimension(80, 10));
    resetSpacer.setMinimumSize(new Dimension(80, 0));
    resetSpacer.setPreferredSize(new Dimension(80, 10));
    resetSpacer.setText("");
    resetPanel.setLayout(resetLayout);

    // Rows in mainPanel are centred with a 2-pixel vertical gap between them.
    mainLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    mainLayout.setVgap(2);
    audioRowPanel.setBorder(audioRowBorder);
    audioRowPanel.setOpaque(false);
    labelPanel.setBorder(null);
    labelPanel.setOpaque(false);
    tempoPanel.setBorder(null);
    tempoPanel.setOpaque(false);
    resetPanel.setBorder(null);
    resetPanel.setOpaque(false);
    audioField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    strideLabel.setText(
        StringResources.getText("drill.PnlPreferences.62")); 
    strideLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    strideField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    strideField.setMaximumSize(new java.awt.Dimension(40, Integer.MAX_VALUE));
    strideField.setPreferredSize(new java.awt.Dimension(40, 20));
    strideField.setText("36");
    strideUnitLabel.setText(
        StringResources.getText("drill.PnlPreferences.66")); 
    strideUnitLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    syncFieldsPanel.setLayout(syncFieldsLayout);
    intervalPanel.setBorder(null);
    intervalPanel.setOpaque(false);
    syncFieldsPanel.setBorder(null);
    syncFieldsPanel.setOpaque(false);
    symbolPanel.setOpaque(false);
    positionPanel.setOpaque(false);
    audioFilePanel.setOpaque(false);
    savePanel.setOpaque(false);
    preferencesPanel.setBorder(preferencesTitled);
    preferencesPanel.setOpaque(false);
    preferencesPanel.setLayout(preferencesLayout);
    this.preferencesLayout.setVgap(0);
    timingPanel.setBorder(timingTitled);
    timingPanel.setOpaque(false);
    timingPanel.setLayout(timingLayout);
    miscPanel.setBorder(miscTitled);
    miscPanel.setOpaque(false);
    miscPanel.setLayout(miscLayout);
    this.labelWhiteCheckBox.setOpaque(false);
    this.labelWhiteCheckBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    this.labelWhiteCheckBox.setFocusPainted(false);
    this.labelWhiteCheckBox.setText(
        StringResources.getText("drill.PnlPreferences.69")); 
    this.checkRowPanel.setLayout(checkRowLayout);
    this.checkSpacer.setMaximumSize(new java.awt.Dimension(70, 32767));
    this.checkSpacer.setMinimumSize(new java.awt.Dimension(70, 10));
    this.checkSpacer.setOpaque(false);
    this.checkSpacer.setPreferredSize(new java.awt.Dimension(70, 10));
    this.checkRowPanel.setBorder(checkRowBorder);
    this.checkRowPanel.setOpaque(false);
    // The add order decides the on-screen order. mainPanel stacks the title row, the font group,
    // the timing group (stride, interval, position), the misc group (audio file, reset/export row,
    // tempo) and then the save button.
    audioRowPanel.add(audioLabel, null);
    audioRowPanel.add(audioField, null);
    tempoPanel.add(tempoLabel, null);
    tempoPanel.add(tempoField, null);
    tempoPanel.add(tempoUnitLabel, null);
    miscPanel.add(audioFilePanel, null);
    audioFilePanel.add(audioFileLabel, null);
    audioFilePanel.add(audioPathField, null);
    audioFilePanel.add(loadAudioButton, null);
    miscPanel.add(resetPanel, null);
    intervalPanel.add(intervalLabel, null);
    intervalPanel.add(intervalField, null);
    intervalPanel.add(intervalUnitLabel, null);
    timingPanel.add(syncFieldsPanel, null);
    symbolPanel.add(symbolFontLabel, null);
    symbolPanel.add(symbolFontField, null);
    symbolPanel.add(symbolSampleField, null);
    symbolPanel.add(symbolFontButton, null);
    positionPanel.add(labelPositionLabel, null);
    positionPanel.add(labelPositionCombo, null);
    timingPanel.add(intervalPanel, null);
    timingPanel.add(positionPanel, null);
    labelPanel.add(labelFontLabel, null);
    labelPanel.add(labelFontField, null);
    labelPanel.add(labelSampleField, null);
    labelPanel.add(labelFontButton, null);
    this.checkRowPanel.add(checkSpacer, null);
    this.checkRowPanel.add(labelWhiteCheckBox, null);
    preferencesPanel.add(symbolPanel, null);
    preferencesPanel.add(labelPanel, null);
    preferencesPanel.add(checkRowPanel, null);
    // Child panels are mostly filled above before they are attached here; the reset row, the
    // export button and the tempo panel are added to their parents afterwards, and miscPanel
    // receives tempoPanel last, after its listener is wired.
    mainPanel.add(audioRowPanel, null);
    mainPanel.add(preferencesPanel, null);
    mainPanel.add(timingPanel, null);
    mainPanel.add(miscPanel, null);
    mainPanel.add(savePanel, null);
    syncFieldsPanel.add(strideLabel, null);
    syncFieldsPanel.add(strideField, null);
    syncFieldsPanel.add(strideUnitLabel, null);
    resetPanel.add(resetSpacer, null);
    resetPanel.add(resetButton, null);
    // The export button sits in the same row as reset, after the spacer, so both line up under the
    // load button above.
    resetPanel.add(exportSyncButton, null);
    exportSyncButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        exportSync(event);
      }
    });
    exportSyncButton.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
    exportSyncButton.setFocusPainted(false);
    exportSyncButton.setText("Export Sync");
    miscPanel.add(tempoPanel, null);    
    savePanel.add(saveSettingsButton, BorderLayout.EAST);
  }

  /**
   * Obtain interval value from the interval field
   * @return interval value, or 0 if the field cannot be parsed
   */
  private float getIntervalValue() {
    try {
      // Empty or non-numeric text throws NumberFormatException, and the method then returns 0
      // instead of keeping the drill's old interval.
      return (new Float(intervalField.getText())).floatValue();
    }
    catch(Exception exc) {   
    }
    return 0;
  }
  
  /**
   * Obtain custom tempo value from the tempo field
   * @return custom tempo value, or the drill's current tempo if the
   *         field cannot be parsed
   */
  private short getTempoValue() {
    try {
      // Text outside the short range, such as "40000", fails to parse like non-numeric text and
      // falls through to the drill's current tempo.
      return (new Short(tempoField.getText())).shortValue();
    }
    catch(Exception exc) {
    }
    // Unlike getIntervalValue, a failed parse keeps the drill's existing value, so typing "abc"
    // leaves fixedTempo unchanged after applyPreferences.
    return drill.fixedTempo;
  } 
 
  /**
   * Obtain maximum stride value from the stride field
   * @return maximum stride value in inches, or the drill's current value
   *         if the field cannot be parsed
   */
  private float getMaxStrideValue() {
    try {
      // A failed parse falls back to drill.maxStride. savePreferences also calls this method, so
      // the stored MaxStrideInches is never unparseable text.
      return (new Float(strideField.getText())).floatValue();
    }
    catch(Exception exc) {
    }
    return drill.maxStride;
  }  

  /**
   * Configure symbol font
   * @param font symbol font to use
   * @param printSize symbol font point size for printing, negative if flipped
   */    
  private void setSymbolFont(Font font, int printSize) {
    // The font's name is shown in the read-only field, and the font itself is applied to the
    // sample field, whose font is later read back as the chosen symbol font.
    symbolFontField.setText(font.getName());
    symbolSampleField.setFont(font);
    symbolSampleField.setText("abcd ABCD");
    // Splits the signed size; for example -14 becomes symbolPrintSize 14 with symbolFlipped true,
    // and 10 becomes 10 with symbolFlipped false.
    this.symbolPrintSize = Math.abs(printSize);
    this.symbolFlipped = (printSize < 0);    
  }
  
  /**
   * Configure label font 
   * @param font label font to use
   * @param printSize label font point size for printing, negative if flipped
   */  
  private void setLabelFont(Font font, int printSize) {
    labelFontField.setText(font.getName());
    labelSampleField.setFont(font);
    labelSampleField.setText("abcd ABCD");
    this.labelPrintSize = Math.abs(printSize); 
    this.labelFlipped = (printSize < 0); 
  }

  /**
   * Display symbol font chooser dialog to user
   * @param event action triggered by user clicking button 
   */  
  private void chooseSymbolFont(ActionEvent event) {
    // Modal chooser seeded with the current sample font and the unsigned size plus flipped flag,
    // so the dialog starts from what the panel shows.
    PyFontChooserDialog fontDialog = new PyFontChooserDialog(
        app.getPreferences(), this.frame,
        StringResources.getText("drill.PnlPreferences.72"),
        true);
    fontDialog.setSelectedFont(symbolSampleField.getFont());
    fontDialog.setOffset(this.symbolPrintSize, this.symbolFlipped);
    fontDialog.setTitle(
        StringResources.getText("drill.PnlPreferences.73"));
    fontDialog.setDefaultButtonsVisible(true);
    fontDialog.setVisible(true);
    // A result of 1 means the user confirmed; the dialog's offset value is passed as a signed
    // size, and setSymbolFont splits it again.
    if(fontDialog.getResult() == 1) {
      setSymbolFont(fontDialog.getSelectedOrDefaultFont(), 
        fontDialog.getOffsetValue());
    }
  }
  
  /**
   * Load drill label font selected by user
   * @param event action triggered by user clicking button
   */
  private void chooseLabelFont(ActionEvent event) {
    // Same flow as chooseSymbolFont but for the label font, with the dialog's default buttons
    // hidden.
    PyFontChooserDialog fontDialog = new PyFontChooserDialog(
        app.getPreferences(), this.frame, 
        StringResources.getText("drill.PnlPreferences.76"), 
        true);
    fontDialog.setSelectedFont(labelSampleField.getFont());
    fontDialog.setOffset(this.labelPrintSize, this.labelFlipped);
    fontDialog.setTitle(
        StringResources.getText("drill.PnlPreferences.77"));
    fontDialog.setDefaultButtonsVisible(false);
    fontDialog.setVisible(true);
    // On any other result the label font and print size stay as they were.
    if(fontDialog.getResult() == 1) {
      setLabelFont(fontDialog.getSelectedOrDefaultFont(),
          fontDialog.getOffsetValue());
    }    
  }

  /**
   * Remove synchronization data from drill
   * @param event action triggered by user clicking button   
   */
  private void resetSyncData(ActionEvent event) {
    // Without the edition covered by LicenseManager.MASK_ALL the user only sees a message and the
    // sync object is left alone.
    if(app.getUpdater().hasEdition(LicenseManager.MASK_ALL) == false) {
      JOptionPane.showMessageDialog(frame,
          StringResources.getText("drill.PnlPreferences.80"));
      return;  
    }
    int option = JOptionPane.showConfirmDialog(frame,               
        StringResources.getText("drill.PnlPreferences.81"),
        StringResources.getText("drill.PnlPreferences.82"),
        JOptionPane.YES_NO_OPTION);
    // 0 is YES_OPTION; only then is reset called on the drill's sync object. Closing the dialog or
    // answering no changes nothing.
    if(option == 0) {
      Property2 sync = drill.getSync();
      sync.reset();
    }    
  }   

  /**
   * Load audio track selected by user
   * @param event action triggered by user clicking button
   */
  private void loadAudio(ActionEvent event) {
    // Same edition check as resetSyncData, done before any chooser is shown.
    if(app.getUpdater().hasEdition(LicenseManager.MASK_ALL) == false) {
      JOptionPane.showMessageDialog(frame, 
          StringResources.getText("drill.PnlPreferences.83"));
      return;  
    }
    // chooseAudioFile returns null on cancel, on an unsupported or invalid file, and for MP3
    // files; otherwise it returns a "file:" path.
    String file = chooseAudioFile();
    Property2 sync = drill.getSync();
    // With no file chosen and audio already attached, the user may confirm clearing it; YES resets
    // the sync object and empties the path field.
    if(file == null) {
      if(sync.hasAudioName()) {
        int option = JOptionPane.showConfirmDialog(this,
            StringResources.getText("drill.PnlPreferences.84")
            );
          if(option == 0) {
            sync.reset();
            audioPathField.setText(file);
          }
      }
    }
    // Only the path field changes here; the drill's sync object gets the new audio name later, in
    // applyPreferences.
    if(file != null) {
      String priorSync = ""; 
      replaceAudio = true; 
      if(priorSync != null) {        
        // The answer to this yes/no/cancel prompt decides replaceAudio: YES sets it true and NO
        // sets it false, while CANCEL returns without changing the path field.
        int option = JOptionPane.showConfirmDialog(this.frame, 
            StringResources.getText("drill.PnlPreferences.86") 
            + priorSync + ">?",
            StringResources.getText("drill.PnlPreferences.88"), 
            JOptionPane.YES_NO_CANCEL_OPTION);
        replaceAudio = false; 
        if(option == JOptionPane.YES_OPTION) {
          replaceAudio = true; 
        }
        else if(option == JOptionPane.CANCEL_OPTION) {
          return;
        }
      }
      // Stores the "file:" path text that applyPreferences later compares with the sync object's
      // audio name.
      audioPathField.setText(file); 
    }
  } 
  
  /**
   * Chooser for audio files
   * @return file path of selected audio file
   */
  private String chooseAudioFile() {
    // Modal load dialog; getFile blocks until it closes and returns null if the user cancels.
    FileDialog chooser = new FileDialog(this.frame,
        StringResources.getText("drill.PnlPreferences.89"),
        FileDialog.LOAD);
    AudioFileFilter filter = new AudioFileFilter();
    chooser.setFilenameFilter(filter);
    // The start directory is looked up under the key "Audio", with the preferences' audio
    // directory passed along; a successful choice records its directory under the same key.
    String root = app.getNetworkHandler().getRecentPath( 
        "Audio", 
        app.getPreferences().getAudioDir());
    chooser.setDirectory(root);
    chooser.setVisible(true);
    String filename = chooser.getFile();
    if(filename == null) {
      return null;
    }
    // FileDialog does not apply a FilenameFilter on every platform, so the name is checked again.
    // accept ignores its path argument, which is why null is passed.
    if(filter.accept(null, filename) == false) {
      JOptionPane.showMessageDialog(this.frame,
          filter.getFilterMessage());
      return null;
    }
    // MP3 files are rejected; the user may open a help page instead
    if(FileUtil.hasExtension(filename, "MP3")) {
      int option = JOptionPane.showConfirmDialog(this.frame,
          StringResources.getText("drill.PnlPreferences.92") +
          StringResources.getText("drill.PnlPreferences.93"),
          StringResources.getText("drill.PnlPreferences.94"), 
          JOptionPane.YES_NO_OPTION);
      if(option == JOptionPane.YES_OPTION) {
        try {
          BrowserOpener opener = new BrowserOpener(this.frame);
          opener.openUrlString(app.getStorage().getUserGuideUrl());
        }
        catch(Exception exc) {
          JOptionPane.showMessageDialog(this.frame, 
              StringResources.getText("drill.PnlPreferences.95"));
        }
      }
      return null;
    }
    String path = chooser.getDirectory();
    // Rejects names that FileUtil.isValidFile refuses for the joined directory and name; the
    // recent path is stored only after this check passes.
    if(FileUtil.isValidFile(path + filename) == false) {
      return null;
    }      
    app.getNetworkHandler().setRecentPath("Audio", path);
    // getDirectory usually ends in a separator, so the result is "file:" followed by the full
    // path, for example "file:/music/" plus "show.wav".
    return "file:" + path + filename;
  }

  /**
   * Apply current settings and save them for future sessions
   * @param event action triggered by user clicking button
   */
  private void savePreferences(ActionEvent event) {
    // The confirm dialog has yes, no and cancel; only YES saves. The no-argument constructor
    // leaves the default for the option type, so closing the dialog also saves nothing.
    int option = JOptionPane.showConfirmDialog(frame, 
        StringResources.getText("drill.PnlPreferences.98")); 
    if(option == JOptionPane.YES_OPTION) {
      Preferences prefs = app.getNetworkHandler();    
      // The fonts are read back from the sample fields, because those hold the fonts last chosen
      // in the dialogs.
      prefs.setNewDrillFont("Symbol", symbolSampleField.getFont());
      prefs.setNewDrillFont("Label", this.labelSampleField.getFont());
      prefs.setNewDrillInt("SymbolPrintSize", symbolPrintSize);
      prefs.setNewDrillInt("LabelPrintSize", labelPrintSize); 
      prefs.setNewDrillFont("Label", labelSampleField.getFont());
      // Interval and tempo are stored as the raw field text, not parsed, while max stride goes
      // through getMaxStrideValue and so falls back to the drill's value when unparseable.
      prefs.setNewDrillString("Interval", intervalField.getText());
      prefs.setNewDrillString("Tempo", tempoField.getText());
      prefs.setNewDrillString("LabelPosn",
          (String) labelPositionCombo.getSelectedItem());
      // The position is stored both as its displayed text and as its index; the index matches the
      // order of the ten combo entries.
      prefs.setNewDrillInt("LabelPosnIndex", labelPositionCombo.getSelectedIndex());
      prefs.setNewDrillBoolean("LabelWhite", labelWhiteCheckBox.isSelected()); 
      prefs.setNewDrillFloat("MaxStrideInches", getMaxStrideValue()); 
      // Builds a defaults object from the preferences just set and applies it to the drill before
      // persisting them, so the open drill reflects the saved values too.
      drill.setSettings(prefs.buildDefaults());
      prefs.saveSettings();
    }
  }
  
  /**
   * Create file chooser for choosing sync data file
   * @return if successful name of selected file 
   *         else returns null
   */
  private String chooseSyncFile() {
    // Save dialog that starts in the application's current data root.
    FileDialog chooser = new FileDialog(
        this.app.getDialogs().getFrame(), 
        StringResources.getText("drill.PnlPreferences.18"), 
        FileDialog.SAVE);
    // Unlike the audio chooser, this starting directory is not remembered between uses.
    String root = app.getPreferences().getCurrentAppDataRoot(); 
    chooser.setDirectory(root);    
    chooser.setVisible(true);
    String filename = chooser.getFile();
    if(filename == null) {
      return null;
    }
    // The chosen name is passed through FileUtil.withExtension with "snc" before being joined to
    // the chosen directory.
    return chooser.getDirectory() + 
    		FileUtil.withExtension(filename, "snc"); 
  }   

  /**
   * Export synchronization data file
   * @param event action triggered by user clicking button
   */   
  private void exportSync(ActionEvent event) {
    String filename = chooseSyncFile();
    if(filename == null) {
      return;
    }
    try {
      // The sync object writes its values straight to this stream; flush and close run only when
      // writeValues succeeds.
      DataOutputStream output = new DataOutputStream(
          new FileOutputStream(filename));
      Property2 sync = drill.getSync(); 
      sync.writeValues(output); 
      output.flush();
      output.close(); 
    }
    catch(IOException exc) {
      // Any IOException from opening, writing or closing the file is shown in one message that
      // ends with the target path.
      JOptionPane.showMessageDialog(frame,
          StringResources.getText("drill.PnlPreferences.19") + 
          " " + filename);
    }
  }
  
  /**
   * Apply preferences currently loaded in the interface
   */
  void applyPreferences() {  
    // Copies the panel state into the drill field by field; print sizes get their sign back from
    // the flipped flags, so 12 with the flag set is stored as -12.
    drill.setFonts(symbolSampleField.getFont(),
    labelSampleField.getFont());
    drill.symbolPrintSize = symbolFlipped ? 
      -symbolPrintSize : symbolPrintSize;
    drill.labelPrintSize  = labelFlipped ?
      -labelPrintSize  : labelPrintSize; 
    // The title comes from audioField, which the constructor filled from drill.getTitle.
    drill.setTitle(audioField.getText()); 
    drill.labelSize = getIntervalValue();
    drill.fixedTempo = getTempoValue();
    drill.maxStride = getMaxStrideValue();    
    drill.labelBold = labelWhiteCheckBox.isSelected(); 
    Property2 sync = drill.getSync(); 
    // The audio name is set only when the path text differs from the current name, ignoring case,
    // so "file:/a/B.wav" against "file:/a/b.wav" leaves the sync object untouched and replaceAudio
    // unused.
    if(sync.getAudioName().equalsIgnoreCase(audioPathField.getText()) == false) {
      sync.setAudioName(audioPathField.getText(), replaceAudio);
    }
    // The combo index is narrowed to a byte; with ten entries, indices 0 to 9 fit without loss.
    drill.labelPosition = (byte) labelPositionCombo.getSelectedIndex(); 
  }  
  
  /**
   * Custom file filter which only allows supported audio formats 
   */
  private class AudioFileFilter implements FilenameFilter {

    /**
     * The match ignores case and looks only at the name's ending, so "SONG.WAV", "a.mid" and
     * "b.ogg" pass and "c.mp3" does not.
     */
    public boolean accept(File path, String filename) {       
      boolean valid = false;
      // The three checks are independent ifs, so a name passes if it matches any one suffix.
      if(filename.toLowerCase().endsWith(".wav")) {
        valid = true; 
      }
      if(filename.toLowerCase().endsWith(".mid")) {
        valid = true; 
      }
      if(filename.toLowerCase().endsWith(".ogg")) {
        valid = true; 
      }
      return valid;  
    }
    
    /**
     * Message shown by chooseAudioFile when a picked name fails accept.
     */
    public String getFilterMessage() {
      return StringResources.getText("drill.PnlPreferences.6");
    }
  }
  
}
