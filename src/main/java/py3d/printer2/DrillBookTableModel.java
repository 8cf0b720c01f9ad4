/*
 * Presents whichever PointSeries is active, the main book or the alternate one, as table rows with
 * one Property per row. Every read and write resolves its row through getEntry, which picks the
 * series by alternateMode; countRows and getName make the same choice. setValueAt maps each column
 * to one Property setter and fires update events.
 */
package py3d.printer2;

import py3d.app.StringResources;
import app.curve.PointSeries;
import app.curve.Property;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/** DrillBookTableModel
  * an AbstractTableModel implementation that presents a
  * PointSeries for display in a JTable component. Can switch
  * between a main and an alternate PointSeries.
  */

public class DrillBookTableModel extends AbstractTableModel {
    
  private String[] columnNames = {
      StringResources.getText("printer.DrillBookTableModel.0"),
      StringResources.getText("printer.DrillBookTableModel.1"),
      StringResources.getText("printer.DrillBookTableModel.2"),
      StringResources.getText("printer.DrillBookTableModel.3"),
      StringResources.getText("printer.DrillBookTableModel.4"),
      StringResources.getText("printer.DrillBookTableModel.5"),
      StringResources.getText("printer.DrillBookTableModel.6")
      }; 
  
  /**
   * These fields are public so DrillBookPanel can address columns by role, and they must match the
   * order of columnNames.
   */
  public int nameColumn = 0;
  public int checkColumn = 1;
  public int indexColumn = 2;
  public int selectedColumn = 3;
  public int flagColumn = 4;
  public int textColumn = 5;
  public int notesColumn = 6;
  
  private PointSeries book;
  private PointSeries alternateBook;
  private boolean alternateMode = false;
  private boolean modified = false;
  private Frame owner;
    
  public DrillBookTableModel(Frame owner) {
      this.owner = owner;
  }

  @Override
public int getColumnCount(){
    return columnNames.length;
  }
  
  /**
   * Row count comes from the book currently shown, and a missing book yields no rows.
   */
  public void setAllValues(Object value, int column) {
  	// set all values
  	for (int i = 0; i < countRows(); i++) {
  		setValueAt(value, i, column);
  	}
  }
  
  public void invertAllSelected() {
  	for (int i = 0; i < countRows(); i++) {
      Property p = getEntry(i);
      // Reads the current visible flag and writes its negation through setValueAt, so each row
      // fires its own cell update.
      setValueAt(new Boolean(!p.visible), i, selectedColumn);
  	}
  }
  
  // get the Property associated with row i
  public Property getEntry(int i) {
	  // Row i is looked up in the series that alternateMode selects, the same choice countRows and
	  // getName make.
	  if (alternateMode) {
		  return alternateBook.getAt(i);
	  } else {
		  return book.getAt(i);
	  }
  }

  private String getName(int i) {
  	if (alternateMode) {
  		return alternateBook.labelAt(i, true);
  	} else {
  		return book.labelAt(i, true);
  	}
  }
  
  private int countRows() {
  	if (alternateMode) {
  		if (alternateBook == null) return 0;
  		// Only the series' visible entries are counted, as countVisible reports them.
  		return alternateBook.countVisible();
  	} else {
  		if (book == null) return 0;
  		return book.countVisible();
  	}
  }
  
  @Override
public void setValueAt(Object value, int row, int column){
    Property p = getEntry(row);
    if (column == checkColumn) {
      // The passed value is not used: each call flips the subset flag, so two calls restore it.
      p.setSubsetAndRefresh(!p.getSubset());
      // force table update
      fireTableDataChanged();
      // Only subset changes made in main mode mark the model modified; edits to other columns and
      // in alternate mode leave the flag as it is.
      if (!alternateMode) modified = true;
    }
    if (column == selectedColumn) {
      p.setVisible(((Boolean) value).booleanValue());
    }
    if (column == flagColumn) {
      p.setDirection(((Boolean) value).booleanValue());
    }
    if (column == textColumn) {
      p.setPathType(((String) value));
    }
    if (column == notesColumn) {
    	String str = (String) value;
    	// A note longer than 110 characters keeps only its first 110, and the owner frame shows a
    	// message ending with the kept text; for example, a 150-character note is stored as
    	// characters 0 to 109.
    	if (((String) value).length() > 110) {
    		str = str.substring(0, 110);
    		JOptionPane.showMessageDialog(owner, 
    				StringResources.getText("printer.DrillBookTableModel.13") + str);
    	}
    	p.text = str;
    }
    fireTableCellUpdated(row, column);
  }
  
  public boolean isModified() {
  	return modified;
  }
  
  @Override
public Object getValueAt(int r, int c) {
  	Property p = getEntry(r);
    if (c == nameColumn) { return getName(r); }
    if (c == checkColumn) { return new Boolean(p.getSubset()); }
    if (c == selectedColumn) { return new Boolean(p.visible);}
    // Shows true only when direction equals Property.PRIMARY; edits pass the Boolean to
    // setDirection.
    if (c == flagColumn) { return new Boolean((p.direction == Property.PRIMARY));}
    if (c == textColumn) { return p.getPathTypeName();}
    if (c == notesColumn) { return new String(p.getText());}
    if (c == indexColumn) { return new Integer(p.number); }
    return "";
  }
  
  @Override
public int getRowCount() { 
  	return countRows();
  }
  
  @Override
public String getColumnName(int col) {
    try {
      return columnNames[col];
    } catch (Exception e) {
      return "";
    }
  }
  
  @Override
public Class getColumnClass(int c) { 
  	// The class comes from the value in row 0, so Boolean columns render as check boxes and the
  	// index column as Integer.
  	return getValueAt(0, c).getClass(); 
  }
  
  @Override
public boolean isCellEditable(int row, int column){
    if (column == nameColumn) return false;
    if (column == indexColumn) return false;
    return true;
  }
  
  public void setBook(PointSeries book) {
      this.book = book;
      fireTableDataChanged();
  }
  
  public void setAlternateBook(PointSeries book) {
      this.alternateBook = book;
      fireTableDataChanged();
  }
  
  public void setAlternateMode(boolean alternate) {
  	this.alternateMode = alternate;
      fireTableDataChanged();
  }
  
}
	
	
// DrillBookTableModel
