/*
 * Wraps a DrillBookTableModel in a JTable inside a scroll pane and hands the caller's book, mode
 * and bulk-edit requests to the model. The constructor builds the model and table first, then
 * setupTable configures the table, installs the path-type combo editor and caps column widths.
 */
package py3d.printer2;

import app.curve.PointSeries;
import app.curve.Property;
import app.ui.widgets.ComboBox;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class DrillBookPanel extends JScrollPane {

	private DrillBookTableModel model;
	private JTable table;
   
	public DrillBookPanel(Frame owner) {
		model = new DrillBookTableModel(owner);
		table = new JTable(model);
		try {
			setupTable();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void setupTable() throws Exception {
		// With reordering off, view column indexes stay equal to the model's column fields, which
		// the getColumn(model.xxxColumn) calls below rely on.
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setFont(new Font("Dialog", Font.PLAIN, 10));
		table.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
		// The notes column is last and setColumnWidths gives it no cap, so it takes up the width
		// changes.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setCellSelectionEnabled(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.getViewport().add(table, null);
		setupCellEditors();
		setColumnWidths();
	}
	
	void setColumnWidths() {
		table.getColumnModel().getColumn(model.nameColumn).setMaxWidth(40);
		table.getColumnModel().getColumn(model.checkColumn).setMaxWidth(60);
		table.getColumnModel().getColumn(model.indexColumn).setMaxWidth(60);
		table.getColumnModel().getColumn(model.selectedColumn).setMaxWidth(50);
		table.getColumnModel().getColumn(model.flagColumn).setMaxWidth(60);
		table.getColumnModel().getColumn(model.textColumn).setMaxWidth(120);
	}
	
	void setupCellEditors() {
		ComboBox combo = new ComboBox();
		// A pick from these three path type names reaches the model's setValueAt as a String,
		// which passes it to setPathType.
		combo.addItem(Property.pathTypeName(Property.NONE));
		combo.addItem(Property.pathTypeName(Property.ALL_PATHS));
		combo.addItem(Property.pathTypeName(Property.PATH_MIDPOINT));
		table.getColumnModel().getColumn(model.textColumn).setCellEditor(new 
			DefaultCellEditor(combo));
	}
	
	public void setBook(PointSeries book) {
		model.setBook(book);
	}
	
	public void setAlternateBook(PointSeries book) {
		model.setAlternateBook(book);
	}

	public void setAllChecked(boolean check) {
		// Writes the selected column, which sets each row's visible flag, not the subset check
		// column.
		model.setAllValues(new Boolean(check), model.selectedColumn);
	}
	
	public void invertSelection() {
		model.invertAllSelected();
	}
	
	public void setAllFlags(boolean flag) {
		model.setAllValues(new Boolean(flag), model.flagColumn);
	}
	
	/**
	 * The string goes through the text column, so it becomes every row's path type.
	 */
	public void setAllNames(String name) {
		model.setAllValues(name, model.textColumn);
	}
	
	public void setAlternateMode(boolean alternate) {
		model.setAlternateMode(alternate);
	}
	
	public Property getEntry(int index) {
		return model.getEntry(index);
	}
	
	public void refresh() {
		model.fireTableDataChanged();
	}

	public boolean isModified() {
		return model.isModified();
	}
	
} // DrillBookPanel
