/*
 * Lays out added header panels in a two-column grid with no gaps and keeps a separate vector of
 * them for counting.
 */
package py3d.printer2;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;

public class PrintTableGridPanel extends JPanel
  {
  private GridLayout layout = new GridLayout();
  private Vector items=new Vector();

  public PrintTableGridPanel()
    {
    try
      {
      this.configureLayout();
      }
    catch (Exception ex)
      {
      ex.printStackTrace();
      }
    }

  /**
   * With rows set to zero and columns to two, GridLayout adds a new row for every two items.
   */
  void configureLayout() throws Exception
    {
    this.setLayout(layout);
    layout.setColumns(2);
    layout.setHgap(0);
    layout.setRows(0);
    layout.setVgap(0);
    }

  public void addItem(PrintTableHeaderPanel item)
    {
    this.add(item);
    items.addElement(item);
    }
  public int getCount()
    {
    return items.size();
    }
  }
