/*
 * Builds a table of the drill's symbol-font characters from 33 to 127, one Cell per drawable
 * glyph, each holding the uniform, hat and equipment read from a SymbolMap and the figurine name
 * read from the figurine files. The full constructor sets application, drill and catalog, fills
 * the combo editors, configures the columns and then loads the cells, all after pack(), because
 * loadCells measures glyphs through getGraphics. Edits go through FigureTableModel.setValueAt into
 * the shared cells vector and enable OK. saveCells then writes a figurine-to-symbols table and a
 * newly built SymbolMap back to the drill. Reset reloads from the preferences store, and Apply All
 * re-applies each performer's symbol on the first page.
 */
package py3d.cast;

import py3d.app.Application;
import py3d.app.StringResources;
import app.curve.Drill;
import app.curve.Performer;
import app.curve.SymbolMap;
import app.geometry.Figurine;
import app.geometry.FigurineLoader;
import app.license.FileUtil;
import app.license.IniFile;
import app.license.WindowUtil;
import app.realview.Equipment;
import app.realview.EquipmentList;
import app.realview.EquippedAvatar;
import app.realview.RealViewApp;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import py3d.WorkspaceView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Displays the characters of the drill's symbol font together with the uniform, hat,
 * equipment and figurine mapped to each of them. The user can view and alter this mapping.
 */
public class MapEditorDialog extends JDialog
{
	/**
	 * Model column indices. configureColumns compares them with view indices only while all six
	 * columns are still in view, where the two are equal.
	 */
	private final int COL_CODE = 0;
	private final int COL_CHAR = 1;
	private final int COL_UNIFORM = 2;
	private final int COL_HAT = 3;
	private final int COL_EQUIPMENT = 4;
	private final int COL_FIGURINE = 5;

	/**
	 * Drill being edited; read by loadCells and written back by saveCells.
	 */
	private Drill mapDocument;
	private Application application;
	/**
	 * Supplies the body library and equipment list; it fills the combos and resolves the ids
	 * stored in the symbol map.
	 */
	private RealViewApp catalog;

	/**
	 * Symbol font used by FontCodeRenderer so the character column shows the actual glyph.
	 */
	private Font cellFont;

	/**
	 * One Cell per displayed character, in ascending code order; table row i is element i, and
	 * loadCells clears and refills it.
	 */
	private final Vector cells = new Vector();
	private final String[] columnNames = {
	StringResources.getText("cast.RealViewMapEditor.27"),
	StringResources.getText("cast.RealViewMapEditor.28"),
	StringResources.getText("cast.RealViewMapEditor.29"),
	StringResources.getText("cast.RealViewMapEditor.30"),
	StringResources.getText("cast.RealViewMapEditor.31"),
	StringResources.getText("cast.RealViewMapEditor.32"), 
	};
	/**
	 * Holds the figurine TableColumn so it can be taken out of the view and put back with its
	 * editor intact; the model always reports it.
	 */
	private TableColumn figureColumn;

	/**
	 * One shared combo instance per editable column, filled once by populateCombos and wrapped in
	 * a DefaultCellEditor by configureColumns.
	 */
	private final ComboBox figurineCombo = new ComboBox();
	private final ComboBox uniformCombo = new ComboBox();
	private final ComboBox hatCombo = new ComboBox();
	private final ComboBox equipmentCombo = new ComboBox();

	private final JPanel mainPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final JPanel bottomPanel = new JPanel();
	private final AntialiasedButton okButton = new AntialiasedButton();
	private final BorderLayout bottomLayout = new BorderLayout();
	private final JPanel tablePanel = new JPanel();
	private final JScrollPane tableScroll = new JScrollPane();
	private final BorderLayout tableLayout = new BorderLayout();
	private final JTableHeader tableHeader = new JTableHeader();
	private final Border panelBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	private final FigureTableModel tableModel = new FigureTableModel();
	private final JTable table = new JTable();
	private final AntialiasedButton cancelButton = new AntialiasedButton();
	private final JPanel buttonPanel = new JPanel();
	private final TextLabel headerLabel = new TextLabel();
	private final JPanel northPanel = new JPanel();
	private final TextLabel footerLabel = new TextLabel();
	private final JPanel footerPanel = new JPanel();
	private final JPanel headerPanel = new JPanel();
	private final JPanel eastPanel = new JPanel();
	private final AntialiasedButton resetButton = new AntialiasedButton();
	private final AntialiasedButton exportButton = new AntialiasedButton();
	private final JPanel westPanel = new JPanel();
	private final TextLabel hintLabel = new TextLabel();
	private final CheckBox showFigurineCheck = new CheckBox();
	private final JButton applyAllButton = new JButton();
	/**
	 * Set by onReset so that the drill's font map and range map are cleared at the next saveCells
	 * rather than at the moment of reset.
	 */
	private boolean resetPending = false;

	/**
	 * Creates a non-modal map editor dialog owned by a new frame
	 */
	public MapEditorDialog()
	{
		// Passes a new owner frame; no application or drill is set, so no data is loaded.
		this(new Frame(), "RealViewMapEditor", false);

		try
		{
			initComponents();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Constructs a new map editor dialog without loading any mapping
	 * @param parent the parent frame
	 * @param frameName this dialog's name
	 * @param modal whether or not this dialog is modal
	 */
	public MapEditorDialog(Frame parent, String frameName, boolean modal)
	{
		// Builds only the widgets; application, drill and catalog stay unset here.
		super(parent, frameName, modal);

		try
		{
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
			pack();
			setSize(new Dimension(800, 750));

			WindowUtil.centerOn(parent, this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Constructs a new map editor dialog
	 * @param application the active application
	 * @param view the current workspace view that this edit is invoked from
	 * @param drill the drill whose symbol mapping is edited
	 */
	public MapEditorDialog(Application application, WorkspaceView view, Drill drill)
	{
		// Modal and owned by the application's dialog frame, so the caller waits until the dialog
		// is hidden or closed.
		super(application.getDialogs().getFrame(), StringResources.getText("cast.RealViewMapEditor.26"), true);

		try
		{
			this.application = application;
			this.mapDocument = drill;
			// The catalog comes from the workspace overview's canvas and must be set before
			// populateCombos and loadCells, which both read it.
			this.catalog = view.getOverview().getCanvas();

			cellFont = drill.symbolFont;
			// The model must be on the table before configureColumns, which walks the columns the
			// table created from it.
			table.setModel(tableModel);

			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
			// pack() makes the dialog displayable, which the getGraphics call in loadCells depends
			// on; setSize then replaces the packed size.
			pack();
			setSize(new Dimension(800, 750));

			WindowUtil.centerOn(application.getDialogs().getFrame(), this);

			// Header names are read again from the same resource keys used by the field
			// initializer.
			columnNames[0] =  StringResources.getText("cast.RealViewMapEditor.27");
			columnNames[1] =  StringResources.getText("cast.RealViewMapEditor.28");
			columnNames[2] =  StringResources.getText("cast.RealViewMapEditor.29");
			columnNames[3] =  StringResources.getText("cast.RealViewMapEditor.30");
			columnNames[4] =  StringResources.getText("cast.RealViewMapEditor.31");
			columnNames[5] =  StringResources.getText("cast.RealViewMapEditor.32");

			mainPanel.setBackground(application.getDialogs().getBaseColor());
			northPanel.setBackground(application.getDialogs().getBaseColor());

			// Restores the figurine column's visibility from the setting onOk stores, defaulting
			// to shown; configureColumns reads the checkbox next.
			showFigurineCheck.setSelected(application.getNetworkHandler().getDisplayBoolean("ShowFigurineColumn", true));

			populateCombos();
			configureColumns();
			loadCells(false);

			footerLabel.setText(drill.getTitle());
			// Nothing has been edited yet, so OK starts disabled; setValueAt and onReset enable
			// it.
			setApplyEnabled(false);
			
			eastPanel.setBackground(application.getDialogs().getDarkColor());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Places the table in the center, the header text and drill title in the north, and at the
	 * bottom the checkbox with its hint on the west and the action buttons in the bevelled east
	 * panel. Each button handler routes to one of the on methods.
	 */
	private void initComponents() throws Exception
	{
		mainPanel.setLayout(mainLayout);
		bottomPanel.setLayout(bottomLayout);
		bottomPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
		tablePanel.setLayout(tableLayout);
		tableHeader.setFont(new Font("Dialog", Font.PLAIN, 12));

		mainPanel.setBackground(Color.red);
		mainPanel.setBorder(panelBorder);
		bottomPanel.setOpaque(false);

		getContentPane().add(mainPanel);
		mainPanel.add(bottomPanel, "South");
		bottomPanel.add(eastPanel, "East");
		eastPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		eastPanel.add(applyAllButton);
		applyAllButton.setFocusPainted(false);
		applyAllButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		applyAllButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onApplyAll(e);
			}
		});
		applyAllButton.setText(StringResources.getText("cast.RealViewMapEditor.36"));
		eastPanel.add(buttonPanel);
		// With rows fixed at 2 and columns at 0, the four buttons Export, OK, Reset and Cancel are
		// laid out as two rows of two.
		buttonPanel.setLayout(new GridLayout(2, 0));
		buttonPanel.setOpaque(false);
		buttonPanel.add(exportButton);
		exportButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onExport(e);
			}
		});
		exportButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		exportButton.setText(StringResources.getText("cast.RealViewMapEditor.38"));
		okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		buttonPanel.add(okButton);
		okButton.setFocusPainted(false);
		okButton.setText(StringResources.getText("cast.RealViewMapEditor.40"));
		okButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onOk(e);
			}
		});
		buttonPanel.add(resetButton);
		resetButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onReset(e);
			}
		});		resetButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		resetButton.setText(StringResources.getText("cast.RealViewMapEditor.42"));
		buttonPanel.add(cancelButton);
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Hides the dialog without calling saveCells, so edits not yet saved are not
				// written to the drill.
				setVisible(false);
			}
		});
		cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		cancelButton.setText(StringResources.getText("common.Cancel"));
		bottomPanel.add(westPanel, "West");
		westPanel.setOpaque(false);
		westPanel.setLayout(new BorderLayout());
		westPanel.add(hintLabel, "South");
		hintLabel.setFont(new Font("Dialog", Font.ITALIC, 10));
		hintLabel.setText(StringResources.getText("cast.RealViewMapEditor.46"));
		westPanel.add(showFigurineCheck);
		showFigurineCheck.setVerticalAlignment(SwingConstants.BOTTOM);
		showFigurineCheck.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onShowFigurineToggled(e);
			}
		});
		showFigurineCheck.setOpaque(false);
		showFigurineCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
		showFigurineCheck.setText(StringResources.getText("cast.RealViewMapEditor.48"));
		mainPanel.add(tablePanel, "Center");
		tablePanel.add(tableScroll, "Center");
		tableScroll.getViewport().add(table);
		table.setRowHeight(24);
		table.setTableHeader(tableHeader);
		// The explicit header shares the table's column model so it follows the removal and
		// re-adding of the figurine column.
		tableHeader.setColumnModel(table.getColumnModel());
		mainPanel.add(northPanel, "North");
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
		northPanel.add(headerPanel);
		headerPanel.setOpaque(false);
		headerPanel.setLayout(new BorderLayout());
		headerPanel.add(headerLabel);
		headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		headerLabel.setText(StringResources.getText("cast.RealViewMapEditor.49"));
		northPanel.add(footerPanel);
		footerPanel.setOpaque(false);
		footerPanel.setLayout(new BoxLayout(footerPanel, BoxLayout.X_AXIS));
		footerPanel.add(footerLabel);
		footerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		footerLabel.setText(StringResources.getText("cast.RealViewMapEditor.50"));
	}

	/**
	 * Runs while all six columns are in view, so the loop index equals the model index. This is
	 * why the figurine column is captured here before it may be removed. The code and character
	 * columns get read-only renderers; the uniform, hat, equipment and figurine columns get combo
	 * editors.
	 */
	private void configureColumns()
	{
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			TableColumn column = table.getColumnModel().getColumn(i);
			if(i == COL_FIGURINE)
				figureColumn = column;
			
			column.setPreferredWidth(tableModel.getColumnWidth(i));
			column.setMinWidth(tableModel.getColumnWidth(i));

			if (i == COL_CODE)
				column.setCellRenderer(new CodeRenderer());
			if (i == COL_CHAR)
				column.setCellRenderer(new FontCodeRenderer());

			if (i == COL_UNIFORM)
				column.setCellEditor(new DefaultCellEditor(uniformCombo));

			if (i == COL_EQUIPMENT)
				column.setCellEditor(new DefaultCellEditor(equipmentCombo));

			if (i == COL_HAT)
				column.setCellEditor(new DefaultCellEditor(hatCombo));

			if (i == COL_FIGURINE)
				column.setCellEditor(new DefaultCellEditor(figurineCombo));
		}

		// Removal comes after the loop so the indices stay aligned during it.
		if (!showFigurineCheck.isSelected())
		{
			table.removeColumn(figureColumn);
		}
	}

	/**
	 * Rebuilds cells from two sources: figurine names from the figurine folder, and item ids from
	 * either the drill's range map or, when reset is true, a SymbolMap read from the network
	 * handler's prefs, the same store onExport saves to.
	 */
	private void loadCells(boolean reset)
	{
		// Names indexed by character code; 256 slots, with codes at or above 256 dropped by the
		// check below.
		String[] figurineNames = new String[256];
		String folder = application.getPreferences().getFigurinesDir();

		// A drill with a template reads figurines from the template's figurine folder instead of
		// the preference folder; getFolderName makes the same choice for the combo.
		if (FigurineLoader.hasTemplate(mapDocument)) folder = FileUtil.combine(mapDocument.getTemplate().getRootDir(), FigurineLoader.FIGURINE_FOLDER);

		Vector figurineFileList = FigurineLoader.listFigurines(folder,true);

		for (int i = 0; i < figurineFileList.size(); i++)
		{
			String fileName = (String) figurineFileList.elementAt(i);
			// Only listing entries that match fig are parsed; other entries are ignored.
			if (FileUtil.matches(fileName, "fig"))
			{
				IniFile figParser = new IniFile(fileName);
				String figurineLabel = Figurine.getName(figParser);
				String symbolString = Figurine.getSymbols(figParser);
				// Example: a symbol string "ab" writes this figurine's label into slots 97 and 98.
				for (int symbolIndex = 0; symbolIndex < symbolString.length(); symbolIndex++)
				{
					// The symbol is used as an index; characters beyond the name table are skipped,
					// and a later figurine sharing a symbol overwrites the earlier name.
					char symbolCode = symbolString.charAt(symbolIndex);
					if (symbolCode < figurineNames.length)
						figurineNames[symbolCode] = figurineLabel;
				}
			}
		}

		// On reset the drill's names are left out; OK clears them from the drill.
		if (!reset)
			mapDocument.getFontMap().fillNames(figurineNames);

		// On reset the preferences' map replaces the drill's range map for display only; the drill
		// changes when saveCells runs.
		SymbolMap symbolMap = null;
		if (reset)
			symbolMap = new SymbolMap(application.getNetworkHandler().getPrefs());
		else
			symbolMap = mapDocument.getRangeMap();
		
		// Cleared only after the name table is ready, so the rows are rebuilt from scratch on each
		// call.
		cells.clear();

		Font usedFont = mapDocument.symbolFont;

		// Only codes 0 to 127 are tried; with the index <= 32 test below, rows exist at most for
		// 33 to 127.
		for (int index = 0; index < 128; index++)
		{
			char symbol = (char) index;

			// A code is skipped when the font cannot display it, when it is 32 or below, or when
			// its advance width is zero or less. Example: 'A' (65) with a positive width gets a
			// row, while 32 never does.
			if (!usedFont.canDisplay(symbol) || index <= 32 || getGraphics().getFontMetrics(usedFont).charWidth(symbol) <= 0) continue;

			// Null when no figurine lists this symbol; the figurine column then shows an empty
			// string.
			String figureName = figurineNames[symbol];

			EquippedAvatar uniform = null;
			Equipment uniformHat = null;
			Equipment equipment = null;

			// A null entry means the symbol has no mapping; the cell then holds only the figurine
			// name.
			SymbolMap.Glyph symbolEntry = symbolMap.getSymbol(symbol);
			
			if (symbolEntry != null)
			{
				// The glyph's bodyType, hatType and equipmentType fields carry the uniform, hat and
				// equipment ids; zero means none, so lookups run only for positive values.
				if (symbolEntry.bodyType > 0)
					uniform = catalog.getBodyLibrary().findBody(symbolEntry.bodyType);
				if (symbolEntry.hatType > 0)
					uniformHat = catalog.getEquipmentList().findById(symbolEntry.hatType);
				if (symbolEntry.equipmentType > 0)
					equipment = catalog.getEquipmentList().findById(symbolEntry.equipmentType);
			}
				
			cells.add(new Cell(symbol, figureName, uniform, uniformHat, equipment));
		}
	}

	/**
	 * Fills the four combo editors once. The uniform, hat and equipment combos each start with a
	 * string entry, and setValueAt turns any String into null, so picking that entry clears the
	 * item. The figurine combo starts with two strings, followed by the names read from the
	 * figurine files.
	 */
	private void populateCombos()
	{
		Vector figurineFileList = FigurineLoader.listFigurines(getFolderName(),true);

		figurineCombo.addItem(StringResources.getText("cast.RealViewMapEditor.51"));
		figurineCombo.addItem(StringResources.getText("cast.RealViewMapEditor.52"));

		for (int i = 0; i < figurineFileList.size(); i++)
		{
			String fileName = (String) figurineFileList.elementAt(i);
			if (FileUtil.matches(fileName, "fig"))
			{
				IniFile figColReader = new IniFile(fileName);
				figurineCombo.addItem(Figurine.getName(figColReader));
			}
		}

		figurineCombo.setMaximumRowCount(24);

		uniformCombo.addItem(StringResources.getText("cast.RealViewMapEditor.53"));

		// Uniform entries are the body library's own items, so a selection can be cast and stored
		// directly in Cell.uniform.
		for (Iterator listScan = catalog.getBodyLibrary().iterator(); listScan.hasNext();)
			uniformCombo.addItem(listScan.next());
		uniformCombo.setMaximumRowCount(24);

		hatCombo.addItem(StringResources.getText("cast.RealViewMapEditor.54"));

		EquipmentList allEquipmentList = catalog.getEquipmentList();
		Iterator scanList = allEquipmentList.iterator();

		while (scanList.hasNext())
		{
			Equipment equipment = (Equipment) scanList.next();

			// Equipment is split by matchesGroup(8): items that match go to the hat combo and all
			// others to the equipment combo, so each item appears in exactly one of them.
			if (equipment.matchesGroup(8))
			{
				hatCombo.addItem(equipment);
			}
		}

		hatCombo.setMaximumRowCount(24);

		equipmentCombo.addItem(StringResources.getText("cast.RealViewMapEditor.55"));

		scanList = allEquipmentList.iterator();

		while (scanList.hasNext())
		{
			Equipment equipment = (Equipment) scanList.next();

			if (!equipment.matchesGroup(8))
			{
				equipmentCombo.addItem(equipment);
			}
		}

		equipmentCombo.setMaximumRowCount(24);
	}

	/**
	 * Row index maps directly to the cells vector; a row outside it makes elementAt throw.
	 */
	private Cell getCell(int row)
	{
		return (Cell) cells.elementAt(row);
	}

	/**
	 * Same folder choice as loadCells: the template's figurine folder when the drill has a
	 * template, otherwise the preferences folder.
	 */
	private String getFolderName()
	{
		String result = application.getPreferences().getFigurinesDir();

		if (FigurineLoader.hasTemplate(mapDocument))
			result = FileUtil.combine(mapDocument.getTemplate().getRootDir(), FigurineLoader.FIGURINE_FOLDER);

		return result;
	}

	/**
	 * Commits any open editor, applies a pending reset, and then stores on the drill a
	 * figurine-to-symbols table and a SymbolMap rebuilt from the cells.
	 */
	private void saveCells()
	{
		// stop editing the selected cell
		int row = table.getSelectedRow();
		int column = table.getSelectedColumn();

		// Without stopping the editor, a value still held in the combo would not reach setValueAt
		// and would be missing from the save.
		if (row != -1 && column != -1 && table.isEditing())
		{
			table.getCellEditor(row,column).stopCellEditing();
		}

		Hashtable symbolTable = new Hashtable();

		// Clearing comes before the new tables are set, so names and mappings dropped by the reset
		// stay gone.
		if (resetPending)
		{
			mapDocument.getFontMap().clear();
			mapDocument.getRangeMap().reset();
			resetPending = false;
		}
		
		// Groups codes by figurine name, appending in row order. Example: rows 'A' and 'C' naming
		// the same figurine give it "AC"; rows without a figurine are left out.
		for (int i = 0; i < tableModel.getRowCount(); i++)
		{
			Cell cell = getCell(i);
			if (cell.figurine != null)
			{
				String value = (String) symbolTable.get(cell.figurine);
				
				if(value == null)
					value = "";
				
				symbolTable.put(cell.figurine, value + cell.code);
			}
		}

		mapDocument.setFontTable(symbolTable);
		// The map is built from scratch, so rows whose items were all cleared drop out of the
		// drill's mapping.
		mapDocument.setGrid(buildMapping());

		setApplyEnabled(false);
	}

	/**
	 * Makes a fresh SymbolMap with one entry for each row that has at least one item, storing each
	 * missing item as 0, which loadCells treats as none. Both saveCells and onExport use it.
	 */
	private SymbolMap buildMapping()
	{
		SymbolMap symbolMap = new SymbolMap();

		for (int i = 0; i < tableModel.getRowCount(); i++)
		{
			Cell cell = getCell(i);

			if (!cell.hasNoItems())
			{
				symbolMap.setSymbol(cell.code, cell.getUniformIndex(), cell.getHatIndex(), cell.getEquipmentIndex());
			}
		}

		
		return symbolMap;
	}

	private void onOk(ActionEvent e)
	{
		saveCells();
		// Stores the figurine column setting that the constructor reads back the next time the
		// dialog opens.
		application.getNetworkHandler().setDisplayBoolean("ShowFigurineColumn", showFigurineCheck.isSelected());
		setApplyEnabled(false);
		this.setVisible(false);
	}

	/**
	 * Requires a Yes answer. It then replaces every cell, so fireTableDataChanged is needed to
	 * redraw all rows.
	 */
	protected void onReset(ActionEvent e)
	{
		if( JOptionPane.showConfirmDialog(application.getDialogs().getFrame(),StringResources.getText("cast.RealViewMapEditor.58"),
		StringResources.getText("cast.RealViewMapEditor.59"),JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
			return;
		
		// The drill's names and range map are cleared when OK saves; the reload rebuilds the
		// symbol names from the figurine files.
		resetPending = true;
		
		loadCells(true);
		tableModel.fireTableDataChanged();
		
		// Enabling OK marks the reset as an unsaved change, so onApplyAll will offer to save it
		// first.
		setApplyEnabled(true);
	}

	/**
	 * Removing the column only takes it out of the view; figureColumn keeps it with its editor,
	 * and addColumn appends it at the end again.
	 */
	private void onShowFigurineToggled(ActionEvent e)
	{
		if (!showFigurineCheck.isSelected())
		{
			table.removeColumn(figureColumn);			
		}
		else
		{
			table.addColumn(figureColumn);
		}

		tableModel.fireTableDataChanged();
	}

	/**
	 * Writes the current table contents to the preferences store without touching the drill; a
	 * later Reset loads from that store.
	 */
	private void onExport(ActionEvent e)
	{
		SymbolMap mapping = buildMapping();
		mapping.saveTo(application.getNetworkHandler().getPrefs());

		JOptionPane.showMessageDialog(application.getDialogs().getFrame(), StringResources.getText("cast.RealViewMapEditor.60"));
	}

	/**
	 * Needs a Yes answer. If OK is enabled, meaning there are unsaved changes, it also needs a
	 * second Yes and then saves; declining either prompt aborts. It then re-applies each
	 * performer's current symbol on the drill's first page, using the equipment list.
	 */
	private void onApplyAll(ActionEvent e)
	{
		if (JOptionPane.showConfirmDialog(application.getDialogs().getFrame(), StringResources.getText("cast.RealViewMapEditor.61"),
		StringResources.getText("cast.RealViewMapEditor.62"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;

		if (okButton.isEnabled())
		{
			if (JOptionPane.showConfirmDialog(application.getDialogs().getFrame(), StringResources.getText("cast.RealViewMapEditor.63"),
			StringResources.getText("cast.RealViewMapEditor.64"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;

			saveCells();
		}


		for (Iterator scan = this.mapDocument.pageAt(0).iterator(); scan.hasNext();)
		  {
		  Performer p = (Performer) scan.next();
			p.applySymbol(p.getSymbol(),mapDocument,catalog.getEquipmentList(),true,true);
		 }
		 
		mapDocument.markChanged();
		
		// Relabels the cancel button after performers have been changed; setApplyEnabled(true)
		// restores the Cancel text.
		cancelButton.setText(StringResources.getText("cast.RealViewMapEditor.65"));
	}

	/**
	 * OK's enabled state doubles as the unsaved-changes flag that onApplyAll reads.
	 */
	private void setApplyEnabled(boolean enabled)
	{
		if( enabled )
		{
			cancelButton.setText(StringResources.getText("common.Cancel"));			
		} 
		
		okButton.setEnabled(enabled);
	}
	
	/**
	 * State of one row; setValueAt writes its fields directly, and the renderers, saveCells and
	 * buildMapping read them.
	 */
	private final class Cell
	{
		char code;
		EquippedAvatar uniform = null;
		Equipment hat;
		Equipment equipment = null;
		String figurine = null;

		public Cell(char code, String figurine, EquippedAvatar uniform, Equipment hat, Equipment equipment)
		{
			this.code = code;
			this.figurine = figurine;
			this.uniform = uniform;
			this.hat = hat;
			this.equipment = equipment;
		}

		/**
		 * True when uniform, hat and equipment are all null; the figurine is ignored, so a row
		 * with only a figurine gets no SymbolMap entry.
		 */
		boolean hasNoItems()
		{
			if (uniform != null) return false;
			if (hat != null) return false;
			if (equipment != null) return false;
			return true;
		}

		/**
		 * Returns 0 for no item, the same value loadCells treats as none.
		 */
		int getUniformIndex()
		{
			return uniform == null ? 0 : uniform.getItemId();
		}

		int getHatIndex()
		{
			return hat == null ? 0 : hat.getId();
		}

		int getEquipmentIndex()
		{
			return equipment == null ? 0 : equipment.getId();
		}

		/**
		 * Example: code 'A' with no items and figurine "X" gives "A NoUniform NoHat NoEquipment
		 * X".
		 */
		public String toString()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(code + " ");

			if (uniform == null)
				buffer.append("NoUniform");
			else
				buffer.append(uniform.getName());

			buffer.append(" ");

			if (hat == null)
				buffer.append("NoHat");
			else
				buffer.append(hat.getTitle());

			buffer.append(" ");

			if (equipment == null)
				buffer.append("NoEquipment");
			else
				buffer.append(equipment.getTitle());

			buffer.append(" ");
			
			if (figurine == null)
				buffer.append("NoFigurine");
			else
				buffer.append(figurine);			
			
			return buffer.toString();
		}
	}

	/**
	 * Reads and writes the shared cells vector by row; column arguments are model indices.
	 */
	private final class FigureTableModel extends AbstractTableModel
	{
		public Object getValueAt(int row, int column)
		{
			Cell cell = getCell(row);

			if (column == COL_CODE)
				return cell.code + "";

			// The code and character columns both return the character as text; FontCodeRenderer
			// draws it in the symbol font.
			if (column == COL_CHAR) return cell.code + "";

			if (column == COL_UNIFORM) return cell.uniform == null ? "" : cell.uniform;

			if (column == COL_HAT) return cell.hat == null ? "" : cell.hat;

			if (column == COL_EQUIPMENT) return cell.equipment == null ? "" : cell.equipment;

			if (column == COL_FIGURINE) return cell.figurine == null ? "" : cell.figurine;

			return null;
		}

		public void setValueAt(Object value, int row, int column)
		{
			if (column == COL_CODE) return;

			if (column == COL_CHAR) return;

			// Any edit to an editable column enables OK, even when the chosen value equals the old
			// one.
			setApplyEnabled(true);

			Cell cell = getCell(row);

			if (column == COL_FIGURINE)
			{
				// A choice starting with one resource text clears the name, and one starting with
				// a second is replaced by a third resource text; anything else is stored as
				// chosen.
				String figure = ((String) value).trim();
												
				if(figure.startsWith( StringResources.getText("cast.RealViewMapEditor.20")))
					figure = null;
				else
				if ( figure.startsWith( StringResources.getText("cast.RealViewMapEditor.21")))
					figure = StringResources.getText("cast.RealViewMapEditor.22");

				cell.figurine = figure;

				return;
			}

			// the combo boxes' first entry is a string meaning "none"
			if (String.class.isInstance(value)) value = null;

			if (column == COL_UNIFORM) cell.uniform = (EquippedAvatar) value;

			if (column == COL_HAT) cell.hat = (Equipment) value;

			if (column == COL_EQUIPMENT) cell.equipment = (Equipment) value;
		}

		public boolean isCellEditable(int row, int column)
		{
			if (column == COL_CODE) return false;

			if (column == COL_CHAR) return false;

			return true;
		}

		public int getRowCount()
		{
			// Every cell has a row whether or not the figurine column is shown.
			return cells.size();
		}

		/**
		 * Used as both preferred and minimum width; -1 for an unknown column.
		 */
		public int getColumnWidth(int column)
		{
			if (column == COL_CODE) return 40;

			if (column == COL_CHAR) return 40;

			if (column == COL_UNIFORM) return 140;

			if (column == COL_HAT) return 140;

			if (column == COL_EQUIPMENT) return 140;

			if (column == COL_FIGURINE) return 140;

			return -1;
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public String getColumnName(int column)
		{
			return columnNames[column];
		}

		public Class getColumnClass(int column)
		{
			if (column == COL_UNIFORM) return ComboBox.class;

			if (column == COL_EQUIPMENT) return ComboBox.class;

			if (column == COL_FIGURINE) return ComboBox.class;

			return String.class;
		}
	}

	/**
	 * Ignores the passed value and reads the character from the row's cell, drawing it centred.
	 */
	private final class CodeRenderer extends JLabel implements TableCellRenderer
	{
		public CodeRenderer()
		{
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Cell cell = getCell(row);
			setText(cell.code + "");
			setHorizontalAlignment(JLabel.CENTER);
			setBackground(Color.white);
			return this;
		}
	}

	/**
	 * Like CodeRenderer, but drawn in cellFont so the row shows the symbol glyph for that code.
	 */
	private final class FontCodeRenderer extends JLabel implements TableCellRenderer
	{
		public FontCodeRenderer()
		{
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Cell cell = getCell(row);
			setText(cell.code + "");
			setHorizontalAlignment(JLabel.CENTER);
			setBackground(Color.white);
			setFont(cellFont);
			return this;
		}
	}
}
