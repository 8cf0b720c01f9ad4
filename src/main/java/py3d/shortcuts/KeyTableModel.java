/*
 * Lays a flat array of key codes across a JTable in row-major order, eight per row, and shows each
 * code as its key name. bindTable must be called before selectKeyCode or getSelectedKeyCode,
 * because both use the bound table to map between array indexes and cells. Cells past the end of
 * the array display as blank.
 */
package py3d.shortcuts;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class KeyTableModel extends AbstractTableModel{

  private JTable   table;
  private static int columnCount = 8;
  private int [] keyCodes = new int[0];

  public int getColumnCount() {
    return columnCount;
  }

  /**
   * Rounds up to whole rows: 17 codes give (16/8)+1 = 3 rows and 16 give 2. An empty array gives
   * (-1/8)+1 = 1, which is one blank row.
   */
  public int getRowCount() {
    return ((keyCodes.length - 1) / columnCount) + 1;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    // Row-major index: row 2, column 1 gives 2*8+1 = 17.
    int index = rowIndex * columnCount + columnIndex;
    if (index >= keyCodes.length){
      return "";
    }
    return " " + KeyEvent.getKeyText(keyCodes[index]);
  }

  public void bindTable(JTable table) {
    this.table = table;
    this.table.setModel(this);
    this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.table.setFont(new Font("Dialog", Font.PLAIN, 11));
    this.table.setCellSelectionEnabled(true);
  }

  public void setKeyCodes(int[] keyCodes) {
    this.keyCodes = keyCodes;
    fireTableDataChanged();
  }

  /**
   * Selects the first cell that holds keyCode, for example index 10 maps to row 1, column 2; if no
   * cell matches, the selection is left unchanged.
   */
  public void selectKeyCode(int keyCode) {
    for (int i = 0; i < keyCodes.length; i++) {
      if (keyCodes[i] == keyCode) {
        int row = i / columnCount;
        int col = i % columnCount;
        table.changeSelection(row, col, false, false);
        return;
      }
    }
  }

  /**
   * Returns 0 when no cell is selected.
   */
  public int getSelectedKeyCode() {
    int row = table.getSelectedRow();
    int col = table.getSelectedColumn();
    if ((row == -1) | (col == -1)) {
      return 0;
    }
    int index = row * columnCount+ col;
    // empty cells in the last row hold no key code
    if (index >= keyCodes.length) {
      return 0;
    }
    return keyCodes[index];
  }

  public String getColumnName(int column) {
    return null;
  }
}
