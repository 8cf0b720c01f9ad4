package py3d.dialogs;

import app.curve.Drill;
import app.curve.PointSeries;
import app.curve.Property;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.Frame;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.AbstractTableModel;

/**
 * The page tabs of the drill in a table, for the editions without the timeline: each tab marks a
 * count, with a title and a measure. Tabs are added at a count, removed, and renamed in place.
 */
public class PageTabsDialog extends JDialog
{
	private final PointSeries tabs;
	private final TabTableModel model = new TabTableModel();
	private final JTable table = new JTable(model);
	private final JSpinner countSpinner;
	private final AntialiasedButton addButton = new AntialiasedButton();
	private final AntialiasedButton removeButton = new AntialiasedButton();
	private final AntialiasedButton closeButton = new AntialiasedButton();

	public PageTabsDialog(Application app, Drill drill)
	{
		super(app.getDialogs().getFrame(), StringResources.getText("dialogs.PageTabs.0"), true);
		// The table reads and edits the drill's own tab series; no copy is made here.
		this.tabs = drill.getPtab();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Counts run from 0 to pageCount - 1. Math.max keeps the range valid (0 to 0) when the
		// drill has no pages.
		countSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Math.max(0, drill.pageCount() - 1), 1));
		addButton.setText(StringResources.getText("dialogs.PageTabs.1"));
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onAdd(e);
			}
		});
		removeButton.setText(StringResources.getText("dialogs.PageTabs.2"));
		removeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onRemove(e);
			}
		});
		closeButton.setText(StringResources.getText("common.Okay"));
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// An open cell edit is committed before closing; otherwise the typed title or
				// measure would be lost.
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				setVisible(false);
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(countSpinner);
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		buttonPanel.add(closeButton);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setSize(new Dimension(420, 360));
		WindowUtil.centerOnParent((Frame) getOwner(), this);
	}

	private void onAdd(ActionEvent e)
	{
		// addNew returns null when it adds no tab; the owner is then not told and the table stays
		// as it is.
		if (tabs.addNew(((Integer) countSpinner.getValue()).intValue()) != null)
		{
			// The drill's owner is told first, then the table reloads its rows.
			tabs.notifyOwner();
			model.fireTableDataChanged();
		}
	}

	private void onRemove(ActionEvent e)
	{
		// The row index is -1 when no row is selected; a tab is removed only when getAt finds one.
		Property tab = tabs.getAt(table.getSelectedRow());
		if (tab != null)
		{
			// Removed by its count (number), not by its row.
			tabs.removeByValue(tab.number);
			tabs.notifyOwner();
			model.fireTableDataChanged();
		}
	}

	private class TabTableModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return tabs.size();
		}

		public int getColumnCount()
		{
			// Three columns: count, title and measure.
			return 3;
		}

		@Override
		public String getColumnName(int column)
		{
			// Column names are the resources dialogs.PageTabs.3 to 5, after the ones used for the
			// title and buttons.
			return StringResources.getText("dialogs.PageTabs." + (3 + column));
		}

		public Object getValueAt(int row, int column)
		{
			Property tab = tabs.getAt(row);
			if (column == 0)
				return tab.getNumberString();
			// Column 1 is the title and column 2 the measure.
			return column == 1 ? tab.getText() : tab.getAlias();
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			// The count column is read-only; a tab's count changes only by removing the tab and
			// adding it again.
			return column > 0;
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			// Column 0 never arrives here, because isCellEditable rejects it.
			if (column == 1)
				tabs.getAt(row).setText((String) value);
			else
				tabs.getAt(row).setAlias((String) value);
		}
	}
}
