/*
 * Shows an AssignmentProgressList read-only in three columns: the file's original name, the status
 * text, and the entry's label, with a placeholder string when the label is null. setMessage writes
 * a new label into the list entry and then schedules a redraw. It creates a DelayedRefresh, whose
 * one-shot Swing Timer calls a RefreshListener that fires fireTableDataChanged on the model. A
 * null list gives an empty table.
 */
package app.assignment.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

import app.browser.config.StringResources;

public class AssignmentProgressTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    /**
     * These indexes are shared by getColumnName, getColumnWidth and getValueAt, so changing one
     * value moves that column in all three.
     */
    private int NAME_COLUMN = 0;
    private int VALUE_COLUMN = 1;
    private int MESSAGE_COLUMN = 2;

    private int COLUMN_COUNT = 3;

    private AssignmentProgressList progressList;

    private JTable table;

    public AssignmentProgressTableModel(JTable table,
                                  AssignmentProgressList progressList)
    {
        this.table = table;
        this.progressList = progressList;
    }

    public int getRowCount()
    {
        if (progressList == null)
        {
            // With zero rows a JTable never asks for cell values, so getValueAt does not reach the
            // null list.
            return 0;
        }

        return progressList.size();
    }

    public int getColumnCount()
    {
        return COLUMN_COUNT;
    }

    public String getColumnName(int column)
    {
        if (column == NAME_COLUMN)
        {
            return StringResources.getString("AssignmentProgressTableModel.0");
        }
        else if (column == VALUE_COLUMN)
        {
            return StringResources.getString("AssignmentProgressTableModel.1");
        }
        else if (column == MESSAGE_COLUMN)
        {
            return StringResources.getString("AssignmentProgressTableModel.2");
        }

        return "";
    }

    public Class getColumnClass(int column)
    {
        return String.class;
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    public int getColumnWidth(int column)
    {
        if (column == NAME_COLUMN)
        {
            return 200;
        }
        else if (column == VALUE_COLUMN)
        {
            return 250;
        }
        else if (column == MESSAGE_COLUMN)
        {
            return 250;
        }

        return 0;
    }

    public Object getValueAt(int iRow, int iColumn)
    {
        if (iColumn == NAME_COLUMN)
        {
            return progressList.getAssignment(iRow).file.getOriginalName();
        }
        else if (iColumn == VALUE_COLUMN)
        {
            return progressList.getAssignment(iRow).getStatusText();
        }
        else if (iColumn == MESSAGE_COLUMN)
        {
            String msg = progressList.getAssignment(iRow).label;

            if (msg == null)
            {
                // A null label, for an entry that has no message yet, shows the placeholder text.
                return StringResources.getString("AssignmentProgressTableModel.4");
            }
            else
            {
                return msg;
            }
        }

        return "";
    }

    public void setValueAt(Object oValue, int iRow, int iColumn)
    {

    }

    /**
     * The row must be a valid index into the list; the new text appears after the timer fires, not
     * at once.
     */
    public void setMessage(int iRow, String message)
    {
        progressList.getAssignment(iRow).label = message;

        // Refresh the table shortly afterwards via a one-shot Swing timer.
        new DelayedRefresh(this);
    }

    private class RefreshListener implements ActionListener
    {
        /**
         * Back-reference through which the listener reaches the model to refresh.
         */
        DelayedRefresh delayed;

        public RefreshListener(DelayedRefresh delayed)
        {
            this.delayed = delayed;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Signals that all data changed, so the whole table is redrawn, not just the one row.
            delayed.model.fireTableDataChanged();
        }
    }

    private class DelayedRefresh
    {
        AbstractTableModel model;
        private Timer timer;

        public DelayedRefresh(AbstractTableModel model)
        {
            // A javax.swing.Timer runs its listener on the event-dispatch thread after about 2 ms;
            // each setMessage call creates its own timer, so a burst of calls gives one refresh
            // per call.
            timer = new Timer(2, new RefreshListener(this));
            // Set before start() so the model is in place when the listener reads it.
            this.model = model;

            // Without this the timer would repeat and refresh the table every 2 ms until stopped.
            timer.setRepeats(false);
            timer.start();
        }
    }

}
