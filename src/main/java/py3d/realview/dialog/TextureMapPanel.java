/*
 * A Swing panel that lists texture map entries in a five-column table, one row per TextureMapInfo
 * in a TextureList. The load method sets the list from the drill's texture data, merges in body
 * and equipment textures, and records the indexes and prefix that the renderers read. The info,
 * pencil and reset columns show buttons. ButtonRenderer draws them and ButtonEditor handles
 * clicks, and both set the button up through setCellButton. Clicks open dialogs or change an
 * entry, set the modified flag and refresh the model. The table has no rows, and buttons have no
 * icons, until load has supplied a context and entries.
 */
package py3d.realview.dialog;

import app.browser.BrowserOpener;
import app.curve.Drill;
import app.license.WindowUtil;
import app.realview.RealViewApp;
import app.realview.TextureList;
import app.realview.TextureMapInfo;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Panel with texture map sources table.
 */

public class TextureMapPanel extends JPanel {

	// Externally-supplied information

	private Application context;

	/**
	 * Set to true by editEntry and resetRow and cleared by load; callers read it through
	 * isModified to decide whether getEntries needs saving.
	 */
	private boolean modified = false;
	/**
	 * Gates every ButtonEditor click, the enabled state of the pencil and reset buttons, and
	 * whether label text is drawn black or gray.
	 */
	private boolean editable = true;
	/**
	 * The root directory of the drill's template, or null when the drill has no template; while
	 * null, matchesFilter is false for every row.
	 */
	private String texturePrefix = null;

	// Internal table mapping parts to texture map information

	final private int infoColumn = 0;
	/**
	 * These are model column indices, fixed at construction, and columnCount must equal the number
	 * of them so the model and the per-column setup in initColumns agree.
	 */
	final private int nameColumn = 1;
	final private int descriptionColumn = 2;
	final private int pencilColumn = 3;
	final private int resetColumn = 4;
	final private int columnCount = 5;

	/**
	 * Built by drill.collectTextures(); hasSource looks up each row's model id here.
	 */
	TextureList textureIndex;
	/**
	 * Taken from the network handler; isOverridden looks up each row's default file name here.
	 */
	TextureList fileIndex;
	/**
	 * Row i of the table is entries.elementAt(i); load replaces this object with the drill's list
	 * and merges more entries into it.
	 */
	private TextureList entries = new TextureList();

	// Table controls

	private final TextureTableModel tableModel = new TextureTableModel();
	private final JTableHeader tableHeader = new JTableHeader();
	private final JPanel bottomPanel = new JPanel();
	private final JPanel tablePanel = new JPanel();
	private final JButton siteButton = new JButton();
	/**
	 * Field initializers run in declaration order, so tableModel, declared above, is already built
	 * when the table is constructed with it.
	 */
	private final JTable table = new JTable(tableModel);
	private final JPanel northPanel = new JPanel();
	private final JScrollPane scrollPane = new JScrollPane();
	private final JButton docsButton = new JButton();
	private final JPanel buttonPanel = new JPanel();

	// /////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////// INITIALIZATION
	// /////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////

	/**
	 * Construct a panel without loaded content.
	 */
	public TextureMapPanel() {
		// Any exception while building is printed and swallowed, so the caller always gets a
		// panel, possibly only partly set up.
		try {
			// Build controls
			initComponents();

			// Initialize things
			initColumns();

			// Kept hidden until showNorthPanel is called.
			northPanel.setVisible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public TextureMapPanel(Application context, Drill drill, RealViewApp rv) {
		try {
			// Build controls
			initComponents();

			// Initialize things
			initColumns();

			// Loading comes before hiding the north panel, so an exception thrown from load also
			// skips the hide below.
			load(context, drill, rv);

			northPanel.setVisible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create and lay out the controls.
	 */
	private void initComponents() throws Exception {

		this.setLayout(new BorderLayout());
		this.setOpaque(false);

		bottomPanel.setLayout(new BorderLayout());
		// buttonPanel goes in the center of bottomPanel, and bottomPanel sits in the south of this
		// panel.
		bottomPanel.add(buttonPanel);

		buttonPanel.add(siteButton);
		siteButton.setFocusPainted(false);
		siteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TextureMapPanel.this.openSite();
			}
		});
		siteButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		// Button text comes from string resources, so it changes with the resource bundle rather
		// than being set here.
		siteButton.setText(StringResources.getText("realView.RVTextureMapEditor.15"));

		buttonPanel.add(docsButton);
		docsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TextureMapPanel.this.openDocs();
			}
		});
		docsButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		docsButton.setText(StringResources.getText("realView.RVTextureMapEditor.17"));

		bottomPanel.setOpaque(false);

		tablePanel.setLayout(new BorderLayout());
		tablePanel.setOpaque(false);
		// Leaves an 8-pixel margin on the left and right of the table and none above or below.
		tablePanel.setBorder(new EmptyBorder(0, 8, 0, 8));
		tableHeader.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		table.setTableHeader(tableHeader);
		// The header shares the table's column model, so header cells follow the widths set in
		// initColumns.
		tableHeader.setColumnModel(table.getColumnModel());
		tablePanel.add(scrollPane);
		scrollPane.setViewportView(table);
		table.setShowVerticalLines(false);
		table.setFont(new Font("Dialog", Font.PLAIN, 11));

		add(northPanel, BorderLayout.NORTH);
		// Only the height of 50 matters here; a BorderLayout north component is stretched to the
		// panel's width.
		northPanel.setPreferredSize(new Dimension(0, 50));
		northPanel.setLayout(new BorderLayout());
		northPanel.setOpaque(false);

		add(bottomPanel, BorderLayout.SOUTH);
		// With no constraint, BorderLayout puts the table panel in the center, where it takes all
		// remaining space.
		add(tablePanel);

	}

	/**
	 * Initialize columns.
	 */
	private void initColumns() {

		// Buttons
		TableColumn infoTableColumn = table.getColumnModel().getColumn(infoColumn);
		// Each button column gets its own editor and renderer, told its model column so
		// setCellButton can choose that column's icon and enabled rule.
		infoTableColumn.setCellEditor(new ButtonEditor(infoColumn));
		infoTableColumn.setCellRenderer(new ButtonRenderer(infoColumn));

		TableColumn pencilTableColumn = table.getColumnModel().getColumn(pencilColumn);
		pencilTableColumn.setCellEditor(new ButtonEditor(pencilColumn));
		pencilTableColumn.setCellRenderer(new ButtonRenderer(pencilColumn));

		TableColumn resetTableColumn = table.getColumnModel().getColumn(resetColumn);
		resetTableColumn.setCellEditor(new ButtonEditor(resetColumn));
		resetTableColumn.setCellRenderer(new ButtonRenderer(resetColumn));

		// Renderers
		table.getColumnModel().getColumn(nameColumn).setCellRenderer(new LabelRenderer());
		// The name and description columns share LabelRenderer, which picks its text by the column
		// index it is given.
		table.getColumnModel().getColumn(descriptionColumn).setCellRenderer(new LabelRenderer());

		// Widths
		for (int i = 0; i < table.getColumnCount(); i++) {
			// Preferred widths come from the model: 20, 175, 375, 20 and 20 pixels for columns 0
			// to 4.
			table.getColumnModel().getColumn(i).setPreferredWidth(tableModel.getColumnWidth(i));
		}
	}

	/**
	 * Load one of the interface preferences pictures
	 */
	private ImageIcon loadIcon(String name) {
		// Returns null before load has set a context, so buttons are then drawn without an icon.
		return context == null ? null : new ImageIcon(context.getPreferences().getImagePath(name));
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////// RELOAD HANDLING
	// /////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////

	/**
	 * Open an info dialog on the indicated row
	 */
	private void openInfo(int row) {
		// Reached only through the info button, which setCellButton enables only when the entry
		// has a vendor URL.
		new ProductDisplayDialog(context, (TextureMapInfo) this.entries.elementAt(row)).setVisible(true);
	}

	/**
	 * Edit an entry on the indicated row
	 */
	private void editEntry(int row) {
		TextureMapInfo info = (TextureMapInfo) this.entries.elementAt(row);

		// The dialog opens with the row's source name and preselects its current full file path.
		PickTextureDialog dialog = new PickTextureDialog(context, info.getSourceName());
		dialog.showWithSelection(info.getFullFilePath());
		// When the dialog is cancelled, the entry and the modified flag stay unchanged.
		if (!dialog.accepted) {
			return;
		}

		((TextureMapInfo) this.entries.elementAt(row)).setFullFilePath(dialog.getSelectedPath());
		// The whole table is refreshed because the reset button state and the description text of
		// this row both depend on the new path.
		tableModel.fireTableDataChanged();

		// Changed
		modified = true;
	}

	/**
	 * Return true if the given index is associated with a valid texture source
	 */
	private boolean isActive(int row) {
		// A row counts as active only when its entry has a file name; inactive rows get a disabled
		// reset button.
		return ((TextureMapInfo) this.entries.elementAt(row)).hasFileName();
	}

	/**
	 * Return true if the given row is mapped to the default version of its texture
	 */
	private boolean isOverridden(int row) {
		// Look for an entry in our texture list that matches the choice
		TextureMapInfo info = (TextureMapInfo) this.entries.elementAt(row);

		// Don't know
		TextureMapInfo match = fileIndex.findByModelId(info.getModelId());
		// An entry with no default in fileIndex counts as not matching its default.
		if (match == null) {
			return false;
		}

		// Compare to current version
		String expectedPath = context.getPreferences().getFabricDir() + match.getFileName();
		// The expected path is the fabric directory joined to the default file name, for example
		// "C:/fab/" + "oak.jpg" gives "C:/fab/oak.jpg".
		String actualPath = info.getFullFilePath();

		// The comparison ignores case, so the example above equals "c:/FAB/OAK.JPG" and the method
		// returns true.
		return expectedPath.equalsIgnoreCase(actualPath);
	}

	/**
	 * Return true if the given row has the current filter applied
	 */
	private boolean matchesFilter(int row) {
		TextureMapInfo info = (TextureMapInfo) this.entries.elementAt(row);

		// Require file and filter
		if (!info.hasFileName()) {
			return false;
		}
		// Without a template prefix no row can match; otherwise the full path must begin with the
		// prefix exactly, case included.
		if (texturePrefix == null) {
			return false;
		}

		// Check if it starts with the prefix
		return info.getFullFilePath().startsWith(texturePrefix);
	}

	/**
	 * Return true if the given row has a known entry in the textureIndex.
	 */
	private boolean hasSource(int row) {
		// Compares by model id only, so any entry in textureIndex with the same model id counts as
		// a source.
		TextureMapInfo match = textureIndex.findByModelId(((TextureMapInfo) this.entries.elementAt(row)).getModelId());
		if (match != null) {
			return true;
		}
		return false;
	}

	/**
	 * Reset the row to the default state (no selected file)
	 */
	private void resetRow(int row) {

		// Clear name & file
		((TextureMapInfo) this.entries.elementAt(row)).clearNames();

		// Update display
		tableModel.fireTableDataChanged();

		// Changed
		modified = true;
	}

	/**
	 * Open the catalog site
	 */
	private void openSite() {
		// The status bar supplies the folder to open; a null path means there is nothing to show,
		// so the method returns at once.
		String url = context.getStatusBar().getFolderPath();
		if (url == null) {
			return;
		}

		try {
			// A trailing slash is appended before the path is turned into a URI.
			url = url + "/";
			// Any failure to build or open the URI is swallowed, so nothing tells the user the
			// site did not open.
			URI fileUri = BrowserOpener.fileToUri(url, "");
			(new BrowserOpener(context.getDialogs().getFrame())).openUri(fileUri);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Open the texture folder in the browser
	 */
	private void openDocs() {
		// Opens the fabric directory, the same base that isOverridden joins to default file names.
		String url = context.getPreferences().getFabricDir();

		try {
			URI fileUri = BrowserOpener.fileToUri(url, "");
			(new BrowserOpener(context.getDialogs().getFrame())).openUri(fileUri);
		} catch (Exception e) {
			// ignore
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////// VISIBLE EVENT HANDLERS
	// /////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////

	/**
	 * Initialize from drill and network handler
	 */
	public void load(Application context, Drill drill, RealViewApp rv) {

		// Save context
		this.context = context;

		// Texture prefix to match against
		if (drill.hasTemplate()) {
			// Used by matchesFilter to mark rows whose file lies under the template's root
			// directory.
			this.texturePrefix = drill.getTemplate().getRootDir();
		} else {
			this.texturePrefix = null;
		}

		// Get known children
		this.fileIndex = context.getNetworkHandler().getRealView();

		// Build new table
		this.textureIndex = drill.collectTextures();
		// entries now refers to the drill's own texture list, so the merges below and later edits
		// act on the list the drill returned.
		this.entries = drill.getTextureData();

		// Body textures are merged in first, then equipment textures of three categories in the
		// order given.
		this.entries.mergeFrom(rv.getBodyTextures());

		this.entries.mergeFrom(rv.getEquipmentList().getTextures(8));
		this.entries.mergeFrom(rv.getEquipmentList().getTextures(5));
		this.entries.mergeFrom(rv.getEquipmentList().getTextures(4));

		// Enable site button
		this.siteButton.setEnabled(context.getStatusBar().hasSource());

		// Unchanged
		modified = false;
	}

	/**
	 * Get the modified texture list
	 */
	public TextureList getEntries() {
		// Returns the list the panel edits, not a snapshot, so later edits in the panel show up in
		// it.
		return this.entries;
	}

	/**
	 * Return true if something was changed
	 */
	public boolean isModified() {
		return this.modified;
	}

	/**
	 * Set whether the entries may be edited
	 */
	public void setEditable(boolean val) {
		editable = val;
		// Refreshing makes the renderers redraw, since button enabled states and label colors
		// depend on editable.
		tableModel.fireTableDataChanged();
	}

	/**
	 * Show the north panel
	 */
	public void showNorthPanel(String prompt) {
		northPanel.setVisible(true);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////// TABLE AND TABLE HANDLERS
	// ///////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////// Table Editing
	// /////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////

	/**
	 * Cell editor for one of the buttons
	 */

	private final class ButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

		/**
		 * Only events with this command are acted on in actionPerformed.
		 */
		private final String actionCommand = "edit";

		private int column;
		/**
		 * Stays -1 until getTableCellEditorComponent records the row being edited.
		 */
		private int row = -1;
		private int columnType = -1;
		private final JButton button = new JButton();

		public ButtonEditor(int column) {
			this.column = column;
			button.setActionCommand(actionCommand);
			button.addActionListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			if (!actionCommand.equals(e.getActionCommand()))
				return;

			// Every button click, including info, is ignored while the panel is not editable.
			if (!editable)
				return;

			// this.column is the model column fixed at construction, so reordering columns does
			// not matter.
			if (column == infoColumn) {
				// The three checks are independent, but only one can match because the column
				// indices differ.
				openInfo(row);
			}
			if (column == pencilColumn) {
				editEntry(row);
			}
			if (column == resetColumn) {
				resetRow(row);
			}

			// After any action the table is refreshed, selection cleared and the shared button set
			// up again for its row, since the action may have changed that row's state.
			tableModel.fireTableDataChanged();
			table.clearSelection();
			setCellButton(column, row, button);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
			this.row = row;
			this.columnType = column;
			// The model column fixed at construction is used, not the view column passed in, so
			// the icon stays right if columns are reordered.
			setCellButton(this.column, row, button);
			return button;
		}

		public Object getCellEditorValue() {
			// The value is never stored, because the model does not override setValueAt and
			// AbstractTableModel's own setValueAt does nothing.
			return Boolean.valueOf(false);
		}

	}

	/**
	 * Cell renderer for one of the buttons
	 */

	private final class ButtonRenderer extends JButton implements TableCellRenderer {

		private int column;

		public ButtonRenderer(int column) {
			this.column = column;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// One button instance serves every cell of its column; it is set up again for each row
			// just before painting.
			setCellButton(this.column, row, this);
			return this;
		}
	}

	/**
	 * Configure the button of the given column for the given row
	 */
	private void setCellButton(int column, int row, JButton button) {

		if (column == infoColumn) {
			button.setIcon(loadIcon("info.png"));
			// The info button is enabled only when the row's entry has a vendor URL, whatever the
			// editable flag.
			button.setEnabled(((TextureMapInfo) this.entries.elementAt(row)).hasVendorUrl());
			button.setBorderPainted(false);
		}
		if (column == pencilColumn) {
			button.setIcon(loadIcon("pencilTool.1.png"));
			// The pencil button follows only the editable flag and is enabled for every row, with
			// or without a file.
			button.setEnabled(editable);
			button.setBorderPainted(true);
		}
		if (column == resetColumn) {
			// The reset button's icon and enabled state depend on the row's data; see
			// setButtonState.
			setButtonState(row, button);
			button.setBorderPainted(true);
		}

		// Clearing the selected and focus painting keeps a reused button from carrying a pressed
		// look into the next cell.
		button.setSelected(false);
		button.setFocusPainted(false);
		button.setHorizontalAlignment(JButton.CENTER);
	}

	/**
	 * Set the button state for the given row
	 */
	private void setButtonState(int row, JButton button) {
		// No file: a disabled close icon, since there is nothing to clear.
		if (!isActive(row)) {
			button.setIcon(loadIcon("closeBox.png"));
			button.setEnabled(false);
		} else if (hasSource(row)) {
			// A file that matches its default: a disabled close icon, since there is nothing to
			// reset.
			if (isOverridden(row)) {
				button.setIcon(loadIcon("closeBox.png"));
				button.setEnabled(false);
			} else {
				// A file with a source that differs from its default: the reset icon, enabled
				// while editable.
				button.setIcon(loadIcon("resetToFav.png"));
				button.setEnabled(editable);
			}
		} else {
			// A file with no source in textureIndex: an enabled close icon that clears the row,
			// while editable.
			button.setIcon(loadIcon("closeBox.png"));
			button.setEnabled(editable);
		}
	}

	/**
	 * Label cell renderer for the table cells
	 */

	private final class LabelRenderer extends JLabel implements TableCellRenderer {

		public LabelRenderer() {
			super();
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus,
				int row, int column) {

			setFont(new Font("Dialog", Font.PLAIN, 11));

			// Set color
			if (hasSource(row) && editable) {
				setForeground(Color.black);
			} else {
				setForeground(Color.gray);
			}

			// Set text
			if (column == descriptionColumn) {
				// For the description column, value is the entry's file name. A row under the
				// template prefix gets the resource suffix appended.
				if (matchesFilter(row)) {
					String routineText = StringResources.getText("realView.RVTextureMapEditor.8");
					setText((String) value + routineText);
				} else if (((TextureMapInfo) TextureMapPanel.this.entries.elementAt(row)).hasFileName()) {
					// Other rows with a file show the file name, a dash and the display name, for
					// example "oak.jpg - Oak".
					String dashText = (String) value + " - "
							+ ((TextureMapInfo) TextureMapPanel.this.entries.elementAt(row)).getDisplayName();
					setText(dashText);
				} else {
					// Rows without a file show blank text.
					setText("");
				}
			} else {
				setText((String) value);
			}

			// Selection
			setOpaque(true);
			if (selected) {
				// Selected rows are light cyan; unselected rows alternate between light yellow and
				// white as WindowUtil.isAlternateRow decides.
				setBackground(new Color(225, 255, 255));
			} else if (WindowUtil.isAlternateRow(row)) {
				setBackground(new Color(255, 255, 225));
			} else {
				setBackground(Color.white);
			}

			return this;
		}
	}

	/**
	 * Table model for the table cells.
	 */

	private class TextureTableModel extends AbstractTableModel {

		public TextureTableModel() {
		}

		public int getRowCount() {
			// Reads entries on each call, so after load replaces the list the table needs a
			// data-changed event to show the new rows.
			return entries.size();
		}

		public String getColumnName(int column) {

			if (column == nameColumn) {
				return StringResources.getText("realView.RVTextureMapEditor.11");
			}
			if (column == descriptionColumn) {
				return StringResources.getText("realView.RVTextureMapEditor.12");
			}
			// The three button columns have blank headers.
			return "";
		}

		public int getColumnCount() {
			return columnCount;
		}

		public Class getColumnClass(int i) {
			// Every column has its own renderer set in initColumns, so this declared class never
			// picks a renderer.
			return String.class;
		}

		public boolean isCellEditable(int row, int column) {
			// Only the button columns are editable, which routes their clicks through
			// ButtonEditor.
			if (column == infoColumn)
				return true;
			if (column == pencilColumn)
				return true;
			if (column == resetColumn)
				return true;

			return false;
		}

		public int getColumnWidth(int column) {
			if (column == infoColumn)
				return 20;
			if (column == nameColumn)
				return 175;
			if (column == descriptionColumn)
				return 375;
			if (column == pencilColumn)
				return 20;
			if (column == resetColumn)
				return 20;
			// Any index outside 0 to 4 gets width 0.
			return 0;
		}

		public Object getValueAt(int row, int column) {
			TextureMapInfo info = (TextureMapInfo) entries.elementAt(row);
			if (column == nameColumn)
				return info.getSourceName();
			if (column == descriptionColumn)
				return info.getFileName();
			if (column == infoColumn)
				return Boolean.valueOf(false);
			if (column == pencilColumn)
				return Boolean.valueOf(false);
			if (column == resetColumn)
				return Boolean.valueOf(false);
			return null;
		}
	}
}
