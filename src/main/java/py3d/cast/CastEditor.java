package py3d.cast;

import app.curve.Drill;
import app.curve.ItemList;
import app.curve.Marker;
import app.curve.Performer;
import app.geometry.Figurine;
import app.geometry.FigurineLoader;
import app.license.FileUtil;
import app.license.IniFile;
import app.license.PrintController;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import com.wildcrest.j2printerworks.J2TablePrinter;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import layout.StretchFlowLayout;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.editor.DrawingEditor;
import py3d.productionSheet.TextInputDialog;

/**
 * The cast editor dialog for viewing and editing the cast members' info
 * (name, label, symbol, comment and measure text).
 */
public class CastEditor extends JDialog {

  /// Main UI components -------------------------------------------------------------------

  private final JPanel mainPanel = new JPanel();
  private final BorderLayout mainLayout = new BorderLayout();
  private final JPanel bottomPanel = new JPanel();
  private final AntialiasedButton saveButton = new AntialiasedButton();
  private final JPanel buttonPanel = new JPanel();
  private final AntialiasedButton okButton = new AntialiasedButton();
  private final AntialiasedButton printButton = new AntialiasedButton();
  private final BorderLayout bottomLayout = new BorderLayout();
  private final AntialiasedRadioButton sortByNameButton = new AntialiasedRadioButton();
  private final AntialiasedRadioButton sortByLabelButton = new AntialiasedRadioButton();
  private final AntialiasedRadioButton sortBySymbolButton = new AntialiasedRadioButton();
  private final JPanel sortPanel = new JPanel();
  private final StretchFlowLayout sortPanelLayout = new StretchFlowLayout();
  private final CheckBox symbolsBlackCheck = new CheckBox();
  private final TextLabel sortLabel = new TextLabel();
  private final JPanel editorPanel = new JPanel();
  private final JPanel tablePanel = new JPanel();
  private final JScrollPane tableScrollPane = new JScrollPane();
  private final BorderLayout tableLayout = new BorderLayout();
  private final AntialiasedRadioButton sortByIdButton = new AntialiasedRadioButton();
  private final JTableHeader tableHeader = new JTableHeader();
  private final CheckBox skipBlankCheck = new CheckBox();
  private final Border panelBorder = BorderFactory.createEmptyBorder(5,5,5,5);
  private final AntialiasedButton importButton = new AntialiasedButton();
  private final ComboBox typeComboBox = new ComboBox();
  private final JButton exportButton = new JButton();
  private final TableModel tableModel = new TableModel();
  private final JTable table = new JTable();
  private final String[] columnNames = {
    StringResources.getText("cast.CastEditor.9"),
    StringResources.getText("cast.CastEditor.10"),
    StringResources.getText("cast.CastEditor.11"),
    StringResources.getText("cast.CastEditor.12"),
    StringResources.getText("cast.CastEditor.13")};
  private final JPanel eastPanel = new JPanel();
  private final JPanel saveButtonPanel = new JPanel();
  private final TextLabel titleLabel = new TextLabel();
  private final JPanel headerPanel = new JPanel();
  private final CheckBox expandCheck = new CheckBox();
  private final JButton previewButton = new JButton();
  private final JPanel spacerPanel = new JPanel();

  /// The drawing editor that led to this editor --------------------------------------------

  private DrawingEditor owner;

  /// The project this cast is being edited for ---------------------------------------------

  private WorkspaceView project;

  /// The object responsible for printing this table ---------------------------------------

  private PrintController printController;

  /// The cast that is generating this view -------------------------------------------------

  private Drill cast;

  /// The main app session instance used by the editor --------------------------------------

  private Application session;

  /// The cast symbol font used for the cast symbols column ---------------------------------

  private Font castFont;

  /// The row of cast members to be displayed -----------------------------------------------

  private ItemList castRows;

  /// Indicates whether the cast data has been modified in this editor ----------------------

  private boolean modified = false;

  /// Indicates whether the owner's missing tags are currently added ------------------------

  private boolean expanded = false;

  /// Indicates whether the dialog is in exporting mode -------------------------------------

  private boolean exportMode = false;

  /// The name of the current file ----------------------------------------------------------

  private String fileName = "Untitled";

  /// The path to the last file exported ----------------------------------------------------

  private String lastDirectory = null;
  
  /// The height of a line of text for multiline comments -----------------------------------
  
  private static int lineHeight = 18;


  /**
   * Constructs a new dialog instance.  After calling this method, setVisible() must be called
   * for the dialog to actually be drawn.
   *
   * @param parent The parent frame.
   * @param title A name for this dialog.
   * @param modal Creates a modal or non-modal dialog.
   */
  public CastEditor(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    try {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      initComponents();
      pack();
      setSize(new Dimension(950, 750));
      WindowUtil.positionRelativeTo(parent, this);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public CastEditor() {
    // This chains to the three-argument constructor, which already calls initComponents, so the
    // components are initialized twice.
    this(new Frame(), "CastEditor", false);
    try {
      initComponents();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Constructs a new dialog instance (modal type).  After calling this method, setVisible()
   * must be called for the dialog to actually be drawn.
   *
   * @param session The application session that creates this dialog.
   * @param cast The Drill that this dialog was generated for.
   * @param project The project the user is working on.
   * @param owner The workspace that wants to know about changes to cast members etc.
   */
  public CastEditor(Application session, Drill cast, WorkspaceView project, DrawingEditor owner) {
    super(session.getDialogs().getFrame(), StringResources.getText("cast.CastEditor.8"), true);

    try {
      this.session = session;
      this.printController = session.getBundleStore();
      this.owner = owner;
      this.cast = cast;
      this.project = project;
      // The model must be installed before initComponents so the header and column setup see the
      // five model columns.
      table.setModel(tableModel);
      // castRows is the owner's tag list itself, so sorting and edits here act directly on the
      // owner's data.
      castRows = cast.getCastTable();
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      initComponents();
      pack();
      setSize(new Dimension(950, 750));
      WindowUtil.positionRelativeTo(session.getDialogs().getFrame(), this);
      columnNames[0] = StringResources.getText("cast.CastEditor.9");
      columnNames[1] = StringResources.getText("cast.CastEditor.10");
      columnNames[2] = StringResources.getText("cast.CastEditor.11");
      columnNames[3] = StringResources.getText("cast.CastEditor.12");
      columnNames[4] = StringResources.getText("cast.CastEditor.13");
      fileName = StringResources.getText("cast.CastEditor.14");
      buttonPanel.setBackground(session.getDialogs().getDarkColor());
      sortPanel.setBackground(session.getDialogs().getDarkColor());
      mainPanel.setBackground(session.getDialogs().getBaseColor());
      // loadSettings calls onSortSelected, which sorts castRows, so castRows must already be set
      // at this point.
      loadSettings();

      // Keys are remapped and the owner's tags reloaded before expansion, sorting and the first
      // row-height pass read them.
      cast.getCastTable().remapKeys(cast);

      cast.ensureCastTable();

      // Expansion follows the skip-blank setting here, at startup, so the owner's missing tags are
      // added before rows are sorted.
      if(skipBlankCheck.isSelected()) {
        this.setExpanded(true);
      }
      expandCheck.setVisible(true);
      headerPanel.setVisible(true);
      previewButton.setEnabled(project.hasOverview());

      loadTypeChoices();
      // updateColumns installs the comment editor on column 3 after loadTypeChoices has done so,
      // replacing the combo-box editor set there.
      updateColumns();
      printController.reset();
      // Sorting runs again after tags may have been added by setExpanded and the type choices
      // loaded.
      sortRows();
      updateRowHeights();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  /** Initializes the UI components for this dialog  ----------------------------------------------------------------- */
  private void initComponents() throws Exception {
    mainPanel.setLayout(mainLayout);
    bottomPanel.setLayout(bottomLayout);
    sortByNameButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    sortByNameButton.setOpaque(false);
    sortByNameButton.setPreferredSize(new Dimension(142, 18));
    sortByNameButton.setFocusPainted(false);
    sortByNameButton.setText(StringResources.getText("cast.CastEditor.16"));
    sortByNameButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSortSelected((AntialiasedRadioButton)e.getSource());
      }
    });

    sortByLabelButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    sortByLabelButton.setOpaque(false);
    sortByLabelButton.setPreferredSize(new Dimension(142, 18));
    sortByLabelButton.setFocusPainted(false);
    sortByLabelButton.setText(StringResources.getText("cast.CastEditor.18"));
    sortByLabelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSortSelected((AntialiasedRadioButton)e.getSource());
      }
    });

    sortBySymbolButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    sortBySymbolButton.setOpaque(false);
    sortBySymbolButton.setPreferredSize(new Dimension(142, 18));
    sortBySymbolButton.setFocusPainted(false);
    sortBySymbolButton.setText(StringResources.getText("cast.CastEditor.20"));
    sortBySymbolButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSortSelected((AntialiasedRadioButton)e.getSource());
      }
    });

    sortPanel.setLayout(sortPanelLayout);
    sortPanelLayout.setAlignment(FlowLayout.CENTER);
    sortPanelLayout.setHgap(0);
    sortPanelLayout.setVgap(0);
    symbolsBlackCheck.setFont(new Font("Dialog", Font.PLAIN, 10));
    symbolsBlackCheck.setOpaque(false);
    symbolsBlackCheck.setPreferredSize(new Dimension(130, 18));
    symbolsBlackCheck.setFocusPainted(false);
    symbolsBlackCheck.setText(StringResources.getText("cast.CastEditor.22"));
    symbolsBlackCheck.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refreshTable(e);
      }
    });

    sortPanel.add(sortLabel);
    sortLabel.setHorizontalAlignment(SwingConstants.CENTER);
    sortLabel.setFont(new Font("Dialog", Font.BOLD, 11));
    sortLabel.setText(StringResources.getText("cast.CastEditor.24"));
    titleLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    titleLabel.setText(StringResources.getText("cast.CastEditor.26"));
    tablePanel.setLayout(tableLayout);
    sortByIdButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    sortByIdButton.setOpaque(false);
    sortByIdButton.setPreferredSize(new Dimension(102, 18));
    sortByIdButton.setFocusPainted(false);
    sortByIdButton.setText(StringResources.getText("cast.CastEditor.28"));
    sortByIdButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSortSelected((AntialiasedRadioButton)e.getSource());
      }
    });

    tableHeader.setFont(new Font("Dialog", Font.PLAIN, 12));
    skipBlankCheck.setFont(new Font("Dialog", Font.PLAIN, 10));
    skipBlankCheck.setOpaque(false);
    skipBlankCheck.setFocusPainted(false);
    skipBlankCheck.setText(StringResources.getText("cast.CastEditor.31"));
    skipBlankCheck.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSkipBlankToggled(e);
      }
    });

    expandCheck.setFont(new Font("Dialog", Font.PLAIN, 10));
    expandCheck.setOpaque(false);
    expandCheck.setFocusPainted(false);
    expandCheck.setText(StringResources.getText("cast.CastEditor.33"));
    expandCheck.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onExpandToggled(e);
      }
    });

    mainPanel.setBackground(Color.red);
    mainPanel.setBorder(panelBorder);
    bottomPanel.setOpaque(false);
    bottomPanel.setPreferredSize(new Dimension(373, 190));
    sortPanel.setOpaque(false);
    editorPanel.setOpaque(false);
    editorPanel.setLayout(new BorderLayout());
    getContentPane().add(mainPanel);
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);
    sortPanel.add(titleLabel);
    sortPanel.add(sortByIdButton);
    sortPanel.add(sortByNameButton);
    sortPanel.add(sortByLabelButton);
    sortPanel.add(sortBySymbolButton);
    sortPanel.add(symbolsBlackCheck);
    sortPanel.add(skipBlankCheck);
    sortPanel.add(expandCheck);
    mainPanel.add(tablePanel, BorderLayout.CENTER);
    bottomPanel.add(editorPanel, BorderLayout.CENTER);
    editorPanel.add(saveButtonPanel, BorderLayout.SOUTH);
    saveButtonPanel.setOpaque(false);
    saveButtonPanel.setLayout(new BorderLayout());
    saveButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    saveButtonPanel.add(saveButton, BorderLayout.WEST);
    saveButton.setFocusPainted(false);
    saveButton.setText(StringResources.getText("cast.CastEditor.35"));
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        confirmSaveSettings(e);
      }
    });

    editorPanel.add(headerPanel, BorderLayout.NORTH);
    headerPanel.setOpaque(false);
    headerPanel.setLayout(new BorderLayout());
    bottomPanel.add(sortPanel, BorderLayout.WEST);
    bottomPanel.add(eastPanel, BorderLayout.EAST);
    eastPanel.setOpaque(false);
    eastPanel.setLayout(new BorderLayout());
    buttonPanel.add(previewButton);
    previewButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openPreview(e);
      }
    });

    previewButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    previewButton.setText(StringResources.getText("cast.CastEditor.37"));
    buttonPanel.add(spacerPanel);
    spacerPanel.setOpaque(false);
    buttonPanel.add(printButton);
    buttonPanel.add(exportButton);
    buttonPanel.add(importButton);
    buttonPanel.add(okButton);
    printButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    printButton.setText(StringResources.getText("cast.CastEditor.39"));
    printButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        printTable(e);
      }
    });

    exportButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    exportButton.setText(StringResources.getText("cast.CastEditor.41"));
    exportButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exportFile(e);
      }
    });

    importButton.setEnabled(true);
    importButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    importButton.setText(StringResources.getText("cast.CastImporter.43"));
    importButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        importData(e);
      }
    });

    buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    eastPanel.add(buttonPanel, BorderLayout.SOUTH);
    GridLayout GridLayout1 = new GridLayout(0, 2);
    GridLayout1.setHgap(8);
    buttonPanel.setLayout(GridLayout1);
    buttonPanel.setPreferredSize(new Dimension(400, 90));
    okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    okButton.setFocusPainted(false);
    okButton.setText(StringResources.getText("cast.CastEditor.45"));
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeDialog(e);
      }
    });

    tablePanel.add(tableScrollPane, BorderLayout.CENTER);
    tableScrollPane.getViewport().add(table);
    table.setRowHeight(24);
    table.setTableHeader(tableHeader);
    table.setDefaultRenderer(Performer.class, new SymbolCellRenderer());
    tableHeader.setColumnModel(table.getColumnModel());
  }
  

  /** Initializes the table's columns according to the column data type ----------------------------------------------- */
  private void updateColumns() {
    for(int i = 0; i < table.getColumnCount(); i++) {
      TableColumn C = table.getColumnModel().getColumn(i);
      C.setPreferredWidth(tableModel.columnWidth(i));
      C.setMinWidth(tableModel.columnWidth(i));
    }
    table.getColumnModel().getColumn(3).setCellEditor(new TextAreaCellEditor());
    table.getColumnModel().getColumn(3).setCellRenderer(new TextCellRenderer());
    table.getColumnModel().getColumn(4).setCellEditor(new EditCellEditor());
  }


  /**
   * Re-sorts the map table based on changes to the sort buttons.
   *
   * @param B The button that was clicked.
   */
  private void onSortSelected(AntialiasedRadioButton B) {
    sortByIdButton       .setSelected(B == sortByIdButton);
    sortByNameButton     .setSelected(B == sortByNameButton);
    sortByLabelButton    .setSelected(B == sortByLabelButton);
    sortBySymbolButton   .setSelected(B == sortBySymbolButton);
    sortRows();
    tableModel.fireTableDataChanged();
    updateRowHeights();
  }


  /** Loads all the cast figure types and descriptions into the table's combo box  ------------------------------------ */
   private void loadTypeChoices() {
     String Pth = session.getPreferences().getFigurinesDir();

     // the figurine search path should be set to the cast's figurine folder if available
     if(FigurineLoader.hasOwnFigurines(cast)) {
       Pth = FileUtil.combine(cast.getTemplate().getRootDir(), FigurineLoader.FIGURINE_FOLDER);
    }

    Vector F = FigurineLoader.listFiles(Pth, true);
    typeComboBox.addItem(StringResources.getText("cast.CastEditor.46"));
    typeComboBox.addItem(StringResources.getText("cast.CastEditor.47"));
    typeComboBox.addItem(StringResources.getText("cast.CastEditor.48"));
    for(int i = 0; i < F.size(); i++) {
      String S = (String)F.elementAt(i);
      // Only .fig files are listed, and a figurine whose name matches the third fixed entry is
      // skipped so that entry does not appear twice.
      if(FileUtil.hasExtension(S, "fig") && !Figurine.readName(new IniFile(S)).equalsIgnoreCase(StringResources.getText("cast.CastEditor.48"))) {
        typeComboBox.addItem(Figurine.readName(new IniFile(S)));
      }
    }
    typeComboBox.setMaximumRowCount(16);
    table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(typeComboBox));
  }


  /** Brings up the file dialog for choosing the PDF export file  ----------------------------------------------------- */
  private boolean chooseExportFile() {
    Preferences Prefs = session.getNetworkHandler();
    FileDialog exportFileDialog = new FileDialog(session.getDialogs().getFrame(), StringResources.getText("cast.CastEditor.50"), FileDialog.SAVE);
    // The last chosen name is offered again. It starts from a localized default set in the
    // constructor.
    exportFileDialog.setFile(fileName);
    // The directory falls back in order: this session's last export, then the stored preference,
    // then the documents folder.
    if(lastDirectory == null) {
      if(Prefs.getPrintingString("lastPDFFilePath", null) != null) {
        exportFileDialog.setDirectory(Prefs.getPrintingString("lastPDFFilePath", null));
      } else {
        exportFileDialog.setDirectory(session.getPreferences().getUserDocumentsPath());
      }
    } else {
      exportFileDialog.setDirectory(lastDirectory);
    }

    exportFileDialog.setVisible(true);
    String Fn = exportFileDialog.getFile();
    // A null file name means the user cancelled, and nothing changes.
    if(Fn == null) return(false);
    fileName = FileUtil.withExtension(Fn, "pdf");
    // Despite its name, lastDirectory holds the full output path, directory plus file, which
    // printCast passes to the PDF export.
    lastDirectory = (exportFileDialog.getDirectory() + fileName);
    Prefs.setPrintingString("lastPDFFilePath", exportFileDialog.getDirectory());

    return(true);
  }


  /** Saves current settings  ----------------------------------------------------------------------------------------- */
  private void saveSettings() {
    Preferences Prefs = session.getNetworkHandler();
    if(sortByNameButton      .isSelected()) {Prefs.setPrintingString("CastSort", "name.symbol.label");}
    if(sortByLabelButton     .isSelected()) {Prefs.setPrintingString("CastSort", "label.symbol.name");}
    if(sortBySymbolButton    .isSelected()) {Prefs.setPrintingString("CastSort", "symbol.label.name");}
    if(sortByIdButton        .isSelected()) {Prefs.setPrintingString("CastSort", "id");}
    Prefs.setPrintingBoolean("CastSymbolsBlack", symbolsBlackCheck.isSelected());
    Prefs.setPrintingBoolean("SkipBlankCastMembers", skipBlankCheck.isSelected());
    Prefs.setPrintingBoolean("CastExpand", expandCheck.isSelected());
    Prefs.saveSettings();
  }


 /** Load saved settings  ---------------------------------------------------------------------------------------------*/
 private void loadSettings() {
    Preferences Prefs = session.getNetworkHandler();
    castFont = cast.symbolFont;
    // An unrecognised stored value selects no sort button, so the rows stay unsorted.
    String keyOrder = Prefs.getPrintingString("CastSort", "symbol.label.name");
    if(keyOrder.equals("name.symbol.label")) onSortSelected(sortByNameButton);
    if(keyOrder.equals("label.symbol.name")) onSortSelected(sortByLabelButton);
    if(keyOrder.equals("symbol.label.name")) onSortSelected(sortBySymbolButton);
    if(keyOrder.equals("id")) onSortSelected(sortByIdButton);
    symbolsBlackCheck.setSelected(Prefs.getPrintingBoolean("CastSymbolsBlack", true));
    skipBlankCheck   .setSelected(Prefs.getPrintingBoolean("SkipBlankCastMembers", true));
    expandCheck    .setSelected(Prefs.getPrintingBoolean("CastExpand", true));
  }


  /**
   * Has the owner add its missing tags or remove its invalid tags when the state changes.
   *
   * @param value <i>true</i> -- adds missing tags, <i>false</i> -- removes invalid tags.
   */
  private void setExpanded(boolean value) {
    // Tags are added or removed only on a real state change, so repeating the same value is a
    // no-op.
    if(value && !expanded) {owner.addMissingTags();}
    if(!value && expanded) {cast.rebuildCastTable();}
    expanded = value;
  }


  /**
   * Returns a symbol for a given ID number by looking through each sheet in the cast.
   * If no symbol object is found for the ID number, then null is returned.
   *
   * @param number The ID number of the symbol object to look for.
   * @return The symbol object for the given ID.
   */
  private Performer findSymbol(short number) {
    int numSheets = cast.pageCount();
    for(int i = 0; i < numSheets; i++) {
      // The first sheet that has the number wins, and a copy is returned, so the caller cannot
      // change the sheet's own symbol.
      Performer S = cast.pageAt(i).findByKey(number);
      if(S != null) return(new Performer(S));
    }
    return(null);
  }


  /**
   * Resorts the current cast member rows based on which sort button is
   * currently selected.
   */
  private void sortRows() {
    // With no sort button selected, rows keep their current order.
    if(sortByIdButton.isSelected())         castRows.sortById();
    if(sortByNameButton.isSelected())       castRows.sortByRow();
    if(sortByLabelButton.isSelected())      castRows.sortByAltRow();
    if(sortBySymbolButton.isSelected())     castRows.sortByKeyFirst();
  }


 /** Asks the user whether to save the changes; returns false if the user cancels  ----------------------------------- */
  private boolean confirmSave() {
    int retval = JOptionPane.showConfirmDialog(session.getDialogs().getFrame(),
        StringResources.getText("cast.CastEditor.72"),
        StringResources.getText("cast.CastEditor.73"),
        JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE);
    if(retval == JOptionPane.YES_OPTION) {
      session.getProjectManager().takeSnapshot(this, StringResources.getText("cast.CastEditor.81"));
      cast.setCastTable(castRows);
      session.getProjectManager().saveSnapshot(true);
      modified = false;
    }
    // Both "yes" and "no" let the dialog close, and "no" keeps the modified flag set. Only
    // "cancel" aborts the close.
    if(retval == JOptionPane.CANCEL_OPTION) return(false);
    return(true);
  }


  /** Sets the headers for the table printer  ------------------------------------------------------------------------- */
  private void setPrintHeaders(J2TablePrinter printer) {
    String TitleStr;
    if(cast.isUntitled()) {
      TitleStr = StringResources.getText("cast.CastEditor.74") + cast.getTitle();
    }
    else {
      TitleStr = StringResources.getText("cast.CastEditor.75") + cast.getTitle();
    }
    printer.setLeftHeader(TitleStr);
    printer.setRightHeader(StringResources.getText("cast.CastEditor.76"));
  }


 /**
  * Stops the editing for the currently selected table cell.
  */
  private void stopEditing() {
    int row = table.getSelectedRow();
    int col = table.getSelectedColumn();
    // Both the row and the column must be selected. The non-short-circuit | is harmless here
    // because both operands are plain comparisons.
    if(row == -1 | col == -1) return;
    if(tableModel.isCellEditable(row, col) && table.isEditing()) {
      table.getCellEditor(row, col).stopCellEditing();
    }
  }


 /** Returns the number of newline characters before the last character of the given string.
  * @param str The string to count the line breaks for.
  * @return The number of line breaks in the given string.
  */
  private int countLines(String str) {
    // The last character is excluded from the scan, so a trailing newline adds no extra line. For
    // example, "a\nb" counts 1 and "a\n" counts 0.
    int lines = 0;
    if(str != null) {
      for(int i = 0; i < str.length() - 1; i++) {
        if(str.charAt(i) == '\n') lines ++;
      }
    }
    return(lines);
  }


 /** Resets the height of each row according to its comment's line count and whether or not the 'expand' is checked. */
 private void updateRowHeights() {
   // This assumes table row i matches castRows item i, which holds because the model reads
   // castRows by index.
   for(int row = 0; row < table.getRowCount(); row ++) {
     Marker m = castRows.getItem(row);
     int height = 20;
     if(expandCheck.isSelected()) {
       // Height is one lineHeight per line with a floor of 20. For example, a comment with 2
       // newlines gives (2+1)*18 = 54 pixels.
       height = Math.max(20, (countLines(m.getComment()) + 1) * lineHeight);
     }
     table.setRowHeight(row, height);
   }
 }


 /** Prints/exports the cast  ---------------------------------------------------------------------------------------- */
 private void printCast() {
   stopEditing();
    J2TablePrinter printer = new J2TablePrinter();
    printer.setTable(table);
    printer.setHorizontalAlignment(-1);
    printer.setHorizontalPageRule(0);
    setPrintHeaders(printer);
    printController.resetWithJobName(StringResources.getText("cast.CastEditor.77"));
    printController.addPageable(printer);
    printController.loadSettings("Cast", PrintController.portraitValue, false);
    // In export mode the PDF is written straight to lastDirectory with no dialog. Otherwise print
    // settings are saved only if the preview was confirmed.
    if(exportMode) {
      printController.setPrintDialogUsed(false);
      printController.printToPdfNoFonts(lastDirectory);
    } else {
      printController.setPrintDialogUsed(true);
      if(printController.showPrintPreview(this)) {
        printController.saveSettings("Cast");
      }
    }
 }


private void exportFile(ActionEvent e) {
  stopEditing();
  // Export mode is set only after a file is chosen, so a cancelled chooser leaves the previous
  // mode in place.
  if(!chooseExportFile()) return;
  exportMode = true;
  printCast();
}


  private void printTable(ActionEvent e) {
    stopEditing();
    exportMode = false;
    printCast();
  }


 /** Closes the dialog  ---------------------------------------------------------------------------------------------- */
  private void closeDialog(ActionEvent e) {
    stopEditing();
    if(modified && !confirmSave()) return;
    owner.resetAll();
    this.setVisible(false);
  }


  private void confirmSaveSettings(ActionEvent e) {
    // The bare confirm dialog has yes, no and cancel. OK_OPTION has the same value as YES_OPTION,
    // so only "yes" saves.
    if(JOptionPane.showConfirmDialog(this, StringResources.getText("cast.CastEditor.80")) == JOptionPane.OK_OPTION) {
      saveSettings();
    }
  }


  private void refreshTable(ActionEvent e) {
    tableModel.fireTableDataChanged();
    updateRowHeights();
  }


 private void onExpandToggled(ActionEvent e) {
   // With a row selected, heights are refreshed only indirectly: stopEditing commits the cell, and
   // that resizes rows only if the comment editor was active.
   if(table.getSelectedRow() == -1) {
     updateRowHeights();
   } else {
     stopEditing();
   }
 }


 /** Invoked when the 'skip blank' button is clicked  ---------------------------------------------------------------- */
  private void onSkipBlankToggled(ActionEvent e) {
    stopEditing();
    setExpanded(skipBlankCheck.isSelected());
    tableModel.fireTableDataChanged();
    updateRowHeights();
  }


 /** Opens the import cast dialog  ----------------------------------------------------------------------------------- */
  private void importData(ActionEvent e) {
    stopEditing();
    CastImporter M = new CastImporter(project, cast, session, owner);
    if(M.showDialog()) {
      modified = true;
      tableModel.fireTableDataChanged();
      updateRowHeights();
    }
  }


  private void openPreview(ActionEvent e) {
    stopEditing();
    MapEditorDialog M = new MapEditorDialog(session, project, cast);
    M.setVisible(true);
  }



  /**
   * The model that presents the cast rows in the table.
   */
  private final class TableModel extends AbstractTableModel {

    /**
     * Every value is built from the current castRows order, so a re-sort must be followed by
     * fireTableDataChanged or the view shows stale rows. Text columns get a leading space as
     * display padding; setValueAt trims it back off before storing.
     */
    public Object getValueAt(int R, int C) {
      if(castRows == null) {return(null);}
      Marker row = castRows.getItem(R);
      if(C == 0) {return(new String(" " + row.getName()));}
      if(C == 1) {return(new String(" " + row.getLabel()));}
      if(C == 2) {return(findSymbol(row.getNumber()));}
      if(C == 3) {return(new String(" " + row.getComment()));}
      if(C == 4) {return(new String(" " + row.getMeasureText()));}
      return(null);
    }


    public void setValueAt(Object value, int R, int C) {
      if(castRows == null) return;

      // Any commit marks the dialog dirty, even if the text did not change, so closing will then
      // ask whether to save.
      modified = true;
      Marker row = castRows.getItem(R);
      // Trimming undoes the leading space added in getValueAt, so an unedited cell round-trips to
      // the same text. It also strips spaces the user typed at either end. A non-String value
      // would throw a ClassCastException here.
      String V = ((String)value).trim();

      if(C == 0) row.setName(V);
      if(C == 1) row.setLabel(V);
      if(C == 3) row.setComment(V);
      if(C == 4) row.setMeasureText(V);
    }


    public boolean isCellEditable(int R, int C) {
      // Column 2 holds the symbol, which is derived from the cast sheets and never edited here.
      if (C != 2) {return true;}
      return(false);
    }


    public int getRowCount() {
      return(castRows == null ? 0 : castRows.size());
    }


    /**
     * These are used both as preferred and as minimum widths by updateColumns, so a column can
     * never be squeezed below them.
     */
    public int columnWidth(int C) {
      if(C == 0) return(100);
      if(C == 1) return(20);
      if(C == 2) return(5);     // symbol
      if(C == 3) return(250);   // comment
      if(C == 4) return(5);     // meas
      return(0);
    }


    public int getColumnCount() {
      return(columnNames.length);
    }


    public String getColumnName(int C) {
      return(columnNames[C]);
    }


    public Class getColumnClass(int C) {
      if(C == 2) return(Performer.class);
      return(String.class);
    }
  } // end of TableModel class



  /** Cell renderer for symbol columns. */
  private final class SymbolCellRenderer extends JComponent implements TableCellRenderer {
    char[] sym = new char[1];
    Color symbFg = Color.black;
    int rowHeight = 0;
    public SymbolCellRenderer() {
      sym[0] = ' ';
    }
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // The symbol is looked up again from the row rather than taken from value. The two are the
      // same object kind, since getValueAt also calls findSymbol.
      Marker m = castRows.getItem(row);
      Performer S = findSymbol(m.getNumber());
      // When no symbol is found, sym and the foreground are reset, because one renderer instance
      // paints every row.
      if(S != null) {
        sym[0] = S.symbol;
        this.setForeground(S.getColor(cast));
      } else {
        sym[0] = ' ';
        this.setForeground(Color.black);
      }
      rowHeight = table.getRowHeight(row);
      this.setBackground(Color.white);
      this.setFont(castFont);
      return(this);
    }
    /**
     * The glyph is drawn centred at x=18. A red crosshair with an 8-pixel arm is drawn centred at
     * x=43, and the glyph is drawn over it again. The second glyph is black when "symbols black"
     * is checked, otherwise in the colour the Graphics held on entry, which is the foreground set
     * from the symbol.
     */
    public void paintComponent(Graphics G) {
      Color BackColor = G.getColor();
      int L = 8;
      FontMetrics fm = G.getFontMetrics();
      // C is half the glyph width, so A - C centres the character on x=A. For example, a
      // 10-pixel-wide glyph at A=18 starts at x=13.
      int C = fm.charWidth(sym[0]) /2;
      // Half the ascent, less one, lowers the baseline so the glyph sits roughly centred on the
      // row's vertical middle B.
      int Ad = fm.getAscent() /2 -1;
      int A = 18;
      int B = rowHeight / 2;
      // The first glyph keeps the symbol colour unless black is forced.
      if(symbolsBlackCheck.isSelected()) G.setColor(Color.black);
      G.drawChars(sym, 0, 1, A - C, B + Ad);
      A += 25;
      G.setColor(Color.red);
      G.drawLine(A - L, B, A + L, B);
      G.drawLine(A, B - L, A, B + L);
      G.setColor(Color.black);
      if(!symbolsBlackCheck.isSelected()) G.setColor(BackColor);
      G.drawChars(sym, 0, 1, A - C, B + Ad);
    }
  }



  /**
   * Cell editor for the comment column which is opened in a larger
   * (popup) JTextArea when double-clicked.
   *
   */
  private class TextAreaCellEditor extends AbstractCellEditor implements TableCellEditor, MouseListener {
    JTextArea textArea = new JTextArea();
    public TextAreaCellEditor() {
      textArea.addMouseListener(this);
    }
    
    /** Returns the edited value. */
    public Object getCellEditorValue() {
      return(textArea.getText());
    }
    
    /** Returns the editing component. */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      textArea.setText((String)value);
      return(textArea);
    }
    
    /** Adjust heights upon exiting edit mode. */
    public boolean stopCellEditing() {
      // Row heights are recomputed after each commit so a comment that gained or lost lines
      // resizes its row.
      super.stopCellEditing();
      updateRowHeights();
      return(true);
    }

    /** Opens the input dialog on double-click. */
    public void mousePressed(MouseEvent e) {
      // Only a double press opens the larger dialog. A single press stays in the inline text area.
      if(e.getClickCount() != 2) return;
      TextInputDialog d = new TextInputDialog(session, textArea.getText());
      d.setVisible(true);
      // Cancelling the dialog leaves the text area as it was, yet the edit is still stopped and
      // committed below.
      if(d.isAccepted()) textArea.setText(d.getText());
      stopCellEditing();
    }
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}
  }


  /**
   * Cell renderer for the comment column which displays a multiline
   * JTextArea.
   *
   */
  private class TextCellRenderer implements TableCellRenderer {
    JTextArea textArea = new JTextArea();
    public TextCellRenderer() {}
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      textArea.setText((String)value);
      return(textArea);
    }
  }



  /**
   * The cell editor for cast information cell contributed by the user.
   *
   */
  private class EditCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    /** The action command given to the edit field's events, used to indicate when editing should be stopped. */
    protected final String actionCommand = "edit";

    /**
     * The text that the cell held when editing started.
     */
    String editingValue;

    /** The text field used for editing. */
    EditField editField;

    public EditCellEditor() {
      editField = new EditField();
      editField.setActionCommand(actionCommand);
      editField.addActionListener(this);
    }

    /** Receives edit events from the field and stops the edit.
     * @param e The edit action event.
     */
    public void actionPerformed(ActionEvent e) {
      // Only events carrying the command set in the constructor end the edit.
      if("edit".equals(e.getActionCommand())) {
        // The measure text is written straight to the row as well as committed through the table,
        // so it is stored even if the table's own setValueAt is not reached. editField.row is the
        // view row recorded when editing started.
        castRows.getItem(editField.row).setMeasureText(editField.getText());
        fireEditingStopped();
      }
    }

    /** Returns the edited value.
     * @return The edited string value.
     */
    public Object getCellEditorValue() {
      return(editField.getText());
    }

    /** Opens an edit field for the current cell.
     * @param table The table to edit the cell of.
     * @param value The value being edited.
     * @param isSelected Whether the cell is selected.
     * @param row The row of the cell being edited.
     * @param column The column of the cell being edited.
     * @return The JTextField to use to edit the cell.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      this.editingValue = (String)value;
      editField.setText(editingValue);
      // The row is remembered so actionPerformed can write to the right cast member after the
      // field fires.
      editField.row = row;
      editField.selectAll();
      return(editField);
    }
  }


  /**
   * The edit field used by the cell editor; selects its text when focused.
   *
   */
  private class EditField extends JTextField {
    int row = -1;

    public EditField() {
      super();
      addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) { selectAll();}
        public void focusLost(FocusEvent e) {}
      });
    }
  }

} // end of CastEditor class
