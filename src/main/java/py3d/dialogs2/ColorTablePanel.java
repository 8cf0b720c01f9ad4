/*
 * Shows a fixed 20 by 10 grid of color swatches and lets the user pick one cell. loadColors fills
 * the backing colors array from a settings file. The table model reports only the grid size, and
 * ColorCellRenderer paints each cell from that array. Mouse clicks and drags on the table fire a
 * "UserInput" property change with the value "selectionMade", after which a listener can read the
 * pick through getSelectedColor. setSelectedColor and clearSelection drive the selection from
 * code.
 */
package py3d.dialogs2;

import app.geometry.FigurineLoader;
import app.license.IniFile;
import app.ui.widgets.TextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class ColorTablePanel extends JPanel {
	private JTable table = new JTable();
	private ColorTableModel model = new ColorTableModel();
	/**
	 * Indexed [row][column] to match the model's 20 rows and 10 columns; cells never loaded stay
	 * null.
	 */
	private Color[][] colors = new Color[20][10];
	private BorderLayout borderLayout = new BorderLayout();

	public ColorTablePanel() {
		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initComponents() throws Exception {
		setLayout(borderLayout);
		add(table, "Center");
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				ColorTablePanel.this.fireSelectionMade();
			}
		});
		table.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent event) {
				ColorTablePanel.this.fireSelectionMade();
			}
		});
		table.setModel(model);
		// The model reports String for every column, so this renderer draws all cells even though
		// every value is null.
		table.setDefaultRenderer(String.class, new ColorCellRenderer());
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setCellSelectionEnabled(true);
		// SINGLE_SELECTION lets getSelectedColor read one cell.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	private void fireSelectionMade() {
		// The old value "" never equals the new one, so an event fires on every click and every
		// drag step.
		firePropertyChange("UserInput", "", "selectionMade");
	}

	private boolean isPanelEnabled() {
		return isEnabled();
	}

	// Fills the grid row by row with the colors listed in the file.
	public void loadColors(String path) {
		// Trailing slashes or backslashes are cut so the extension joins the name directly, but at
		// least one character is kept, so "/" stays as it is.
		while (path.length() > 1 && (path.endsWith("/") || path.endsWith("\\"))) {
			path = path.substring(0, path.length() - 1);
		}
		String[] values = new IniFile(path + FigurineLoader.FILE_EXTENSION).getStringArray("Colors", "available");
		// At most 200 entries are used, one per cell; entry i goes to row i / 10, column i % 10,
		// so entry 23 lands in row 2, column 3. Cells past the end of the list keep what they held
		// before.
		int count = Math.min(values.length, 200);
		for (int i = 0; i < count; i++) {
			colors[i / 10][i % 10] = IniFile.parseColor(values[i]);
		}
	}

	public Color getSelectedColor() {
		int selectedColumn = table.getSelectedColumn();
		int selectedRow = table.getSelectedRow();
		// A -1 from either getter means no cell is selected; a selected cell that was never loaded
		// also yields null.
		return (selectedColumn == -1 | selectedRow == -1) ? null : colors[selectedRow][selectedColumn];
	}

	public void setSelectedColor(Color color) {
		if (color == null) {
			clearSelection();
			return;
		}
		// Each matching cell is selected in turn and each changeSelection call replaces the
		// previous selection, so with duplicate colors the last match in row order wins; with no
		// match the old selection stays.
		for (int row = 0; row < model.getRowCount(); row++) {
			for (int column = 0; column < model.getColumnCount(); column++) {
				if (colors[row][column] != null && colors[row][column].equals(color)) {
					table.changeSelection(row, column, false, false);
				}
			}
		}
	}

	public void clearSelection() {
		table.getSelectionModel().clearSelection();
	}

	@Override
	public void setEnabled(boolean enabled) {
		table.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	public class ColorCellRenderer extends TextLabel implements TableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// Opaque is needed for the background to show; one label is reused for every cell, so
			// the background and border are set again on each call.
			setOpaque(true);
			if (ColorTablePanel.this.isPanelEnabled()) {
				setBackground(ColorTablePanel.this.colors[row][column]);
			} else {
				setBackground(Color.lightGray);
			}
			if (isSelected) {
				setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
						BorderFactory.createLoweredBevelBorder()));
			} else {
				setBorder(null);
			}
			return this;
		}
	}

	class ColorTableModel extends AbstractTableModel {
		@Override
		public Object getValueAt(int row, int column) {
			return null;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		@Override
		public int getRowCount() {
			return 20;
		}

		@Override
		public int getColumnCount() {
			return 10;
		}

		@Override
		public Class getColumnClass(int column) {
			return String.class;
		}
	}
}
