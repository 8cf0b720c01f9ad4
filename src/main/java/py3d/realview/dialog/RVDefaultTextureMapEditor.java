/*
 * Shows texture mappings in a five-column table and lets the user change or clear the file of each
 * entry; each row has an info button, the source name, the file name, an edit button and a reset
 * button. load stores the application and takes the texture list from the network handler. It then
 * merges the body textures and three equipment texture groups of the configuration into that list.
 * Button cells share styleButton between renderer and editor, and a click acts on the row the
 * editor was opened for. Edits change the entry in place, refresh the table and set the modified
 * flag that callers read with isModified next to getEntries.
 */
package py3d.realview.dialog;

import py3d.app.Application;
import py3d.app.StringResources;
import app.curve.Drill;
import app.license.WindowUtil;
import app.browser.BrowserOpener;
import app.browser.URLLauncher;
import app.realview.RealViewApp;
import app.realview.TextureList;
import app.realview.TextureMapInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class RVDefaultTextureMapEditor extends JPanel
{
   /**
    * Null until load runs; in that state loadIcon returns null icons.
    */
   private Application app;
   /**
    * Set by editEntry and resetEntry and cleared at the end of load, so the merging done in load
    * does not count as a change.
    */
   private boolean modified = false;
   /**
    * Model column indices; COL_EXTRA is one past the last button column and serves as the column
    * count.
    */
   private final int COL_INFO = 0;
   private final int COL_NAME = 1;
   private final int COL_PATH = 2;
   private final int COL_EDIT = 3;
   private final int COL_DELETE = 4;
   private final int COL_EXTRA = 5;
   /**
    * Replaced by load with the network handler's list; the table model reads this field on every
    * call, so it follows the replacement.
    */
   private TextureList entries = new TextureList();
   private final TextureTableModel tableModel = new TextureTableModel();
   private final JTableHeader tableHeader = new JTableHeader();
   private final JPanel footer = new JPanel();
   private final JPanel tablePanel = new JPanel();
   private final JTable table = new JTable(tableModel);
   private final JPanel statusPanel = new JPanel();
   private final JScrollPane scrollPane = new JScrollPane();
   private final JButton openButton = new JButton();
   private final JLabel messageLabel = new JLabel();
   private final JLabel hintLabel = new JLabel();
   private final JPanel buttonPanel = new JPanel();
   private final JLabel pathLabel = new JLabel();
   private final JPanel buttonRow = new JPanel();
   private final JButton openPathButton = new JButton();
   /**
    * Link target taken from the configuration's site URL and opened by openPathButton; the button
    * is hidden when this is null.
    */
   String texturePath;

   /**
    * Leaves app null and the list empty, so the table shows no rows and button icons are null
    * until load is called.
    */
   public RVDefaultTextureMapEditor()
   {
      try
      {
         buildUi();
         configureColumns();
         statusPanel.setVisible(false);
      } catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * @param app    Application reference used to paint the dialog.
    * @param prefs  Preferences passed on to {@link #load}.
    * @param config Configuration containing the default texture mapping.
    **/
   public RVDefaultTextureMapEditor(Application app, Drill prefs, RealViewApp config)
   {
      // Columns are configured before load so the button editors and renderers are in place when
      // the merged rows are painted; the status panel stays hidden until showMessage is called.
      try
      {
         buildUi();
         configureColumns();
         load(app, prefs, config);
         statusPanel.setVisible(false);
      } catch (Exception ex)
      {
         // Any failure in building or loading is printed and the panel keeps whatever was set up
         // before it.
         ex.printStackTrace();
      }
   }

   private void buildUi() throws Exception
   {
      this.setLayout(new BorderLayout());
      this.setOpaque(false);
      footer.setOpaque(false);
      footer.setLayout(new BorderLayout());
      tablePanel.setLayout(new BorderLayout());
      tablePanel.setOpaque(false);
      tablePanel.setBorder(new EmptyBorder(0, 8, 0, 8));
      tableHeader.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
      table.setTableHeader(tableHeader);
      // The header shares the table's column model, so the widths set in configureColumns apply to
      // both.
      tableHeader.setColumnModel(table.getColumnModel());
      tablePanel.add(scrollPane);
      scrollPane.setViewportView(table);
      table.setShowVerticalLines(false);
      table.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      this.add(statusPanel, BorderLayout.NORTH);
      statusPanel.setOpaque(false);
      statusPanel.add(messageLabel);
      messageLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
      messageLabel.setText("<title>");
      this.add(footer, BorderLayout.SOUTH);
      footer.add(hintLabel, BorderLayout.NORTH);
      hintLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      hintLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.ITALIC, 11));
      hintLabel.setText(StringResources.getText("realView.RVDefaultTextureMapEditor.13"));
      footer.add(buttonPanel, BorderLayout.WEST);
      buttonPanel.setLayout(new BorderLayout());
      buttonPanel.setOpaque(false);
      buttonPanel.add(buttonRow);
      buttonRow.setOpaque(false);
      buttonRow.add(openPathButton);
      // Reads the app and texturePath fields at click time, so it uses the values stored by the
      // latest load.
      openPathButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            new URLLauncher(app.getDialogs().getFrame()).open(texturePath);
         }
      });
      openPathButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      openPathButton.setFocusPainted(false);
      openPathButton.setText(StringResources.getText("realView.RVDefaultTextureMapEditor.15"));
      buttonRow.add(openButton);
      openButton.setFocusPainted(false);
      openButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            openTextureFile();
         }
      });
      openButton.setFont(new java.awt.Font(StringResources.getText("realView.RVDefaultTextureMapEditor.16"), java.awt.Font.PLAIN, 11));
      openButton.setText(StringResources.getText("realView.RVDefaultTextureMapEditor.17"));
      buttonRow.add(pathLabel);
      pathLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
      pathLabel.setText(StringResources.getText("realView.RVDefaultTextureMapEditor.19"));
      this.add(tablePanel);
   }

   /**
    * getColumnClass reports Boolean for the three button columns, so JTable would draw check boxes
    * there; these renderers and editors draw buttons instead.
    */
   private void configureColumns()
   {
      // Button columns
      TableColumn column = table.getColumnModel().getColumn(COL_INFO);
      column.setCellEditor(new ButtonCellEditor(COL_INFO));
      column.setCellRenderer(new ButtonCellRenderer(COL_INFO));

      column = table.getColumnModel().getColumn(COL_EDIT);
      column.setCellEditor(new ButtonCellEditor(COL_EDIT));
      column.setCellRenderer(new ButtonCellRenderer(COL_EDIT));

      column = table.getColumnModel().getColumn(COL_DELETE);
      column.setCellEditor(new ButtonCellEditor(COL_DELETE));
      column.setCellRenderer(new ButtonCellRenderer(COL_DELETE));

      // Set the column renderers and widths
      table.getColumnModel().getColumn(COL_NAME).setCellRenderer(new ColorLabelCellRenderer());
      table.getColumnModel().getColumn(COL_PATH).setCellRenderer(new ColorLabelCellRenderer());

      // Preferred widths come from the model: 20 for each button column and 275 each for name and
      // path, 610 in total.
      for (int i = 0; i < table.getColumnCount(); i++) table.getColumnModel().getColumn(i).setPreferredWidth(tableModel.columnWidth(i));
   }

   /**
    * Load an icon through the preferences' path resolution.
    */
   private ImageIcon loadIcon(String name)
   {
      // Builds a new icon from the resolved image path on every call, and styleButton calls this
      // for each cell it styles.
      return app == null ? null : new ImageIcon(app.getPreferences().getImagePath(name));
   }

   /**
    * Display properties for a texture map.
    */
   private void showPropertyDialog(int row)
   {
      // The info button that leads here is enabled only when the entry has a vendor URL, per
      // styleButton.
      new ProductDisplayDialog(app, (TextureMapInfo) entries.elementAt(row)).setVisible(true);
   }

   /**
    * Edit an entry.
    */
   private void editEntry(int row)
   {
      // The picker starts from the entry's source name and current file name; cancelling leaves
      // both the entry and the modified flag untouched.
      PickTextureDialog dialog = new PickTextureDialog(app, ((TextureMapInfo) entries.elementAt(row)).getSourceName());
      dialog.showForFabric(((TextureMapInfo) entries.elementAt(row)).getFileName());
      if (!dialog.accepted)
      {
         return;
      }
      ((TextureMapInfo) entries.elementAt(row)).setFullFilePath(dialog.getSelectedPath());
      // Only an accepted choice gets here; the chosen full path has been stored in the entry
      // object itself, and the table is redrawn to show it.
      tableModel.fireTableDataChanged();
      modified = true;
   }

   /**
    * Reset an entry.
    */
   private void resetEntry(int row)
   {
      ((TextureMapInfo) entries.elementAt(row)).clearNames();
      // clearNames changed the entry in place; the reset button that leads here is enabled only
      // while the entry has a file name.
      tableModel.fireTableDataChanged();
      modified = true;
   }

   /**
    * Open the preferences path in the browser.
    */
   private void openTextureFile()
   {
      JFrame frame = app.getDialogs().getFrame();
      String fileName = app.getPreferences().getSettingsFile();
      // Opens the settings file as a file URI; any failure shows a message that ends with the file
      // name.
      try
      {
         new BrowserOpener(frame).openUri(BrowserOpener.fileToUri(fileName, ""));
      } catch (Exception err)
      {
         JOptionPane.showMessageDialog(frame, StringResources.getText("realView.RVDefaultTextureMapEditor.21") + fileName);
      }
   }

   /**
    * Load the default configuration.
    *
    * @param app    Application reference
    * @param config Configuration containing default texture mapping.
    */
   public void load(Application app, Drill prefs, RealViewApp config)
   {
      this.app = app;
      // Replaces the empty starting list with the network handler's list; the merges below add to
      // that same object.
      this.entries = app.getNetworkHandler().getRealView();

      entries.mergeFrom(config.getBodyTextures());
      // Equipment texture groups 8, 5 and 4 are merged in that order, after the body textures.
      entries.mergeFrom(config.getEquipmentList().getTextures(8));
      entries.mergeFrom(config.getEquipmentList().getTextures(5));
      entries.mergeFrom(config.getEquipmentList().getTextures(4));
      pathLabel.setText(StringResources.getText("realView.RVDefaultTextureMapEditor.22") + app.getPreferences().getSettingsFile());

      texturePath = config.getSiteUrl();
      // openPathButton is shown only when the configuration supplies a site URL.
      openPathButton.setVisible(texturePath != null);

      // Cleared last, so the merges above are not reported as user changes.
      modified = false;
   }

   /**
    * Get all entries.
    */
   public TextureList getEntries()
   {
      return entries;
   }

   /**
    * Check to see if changes were made.
    */
   public boolean isModified()
   {
      return modified;
   }

   /**
    * Show a message
    */
   public void showMessage(String message)
   {
      // Both constructors hide the status panel; this fills the bold message label and reveals it.
      messageLabel.setText(message);
      statusPanel.setVisible(true);
   }

   /**
    * Cell editor showing a button that acts on its row.
    */
   private final class ButtonCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
   {
      /**
       * Model column fixed at construction; actions and styling use it, not the view column.
       */
      private int modelColumn;
      private final String editCommand = "edit";
      /**
       * Row of the cell being edited, set in getTableCellEditorComponent before the button can be
       * clicked; -1 before any edit starts.
       */
      private int row = -1;
      private int viewColumn = -1;
      private final JButton button = new JButton();

      public ButtonCellEditor(int column)
      {
         this.modelColumn = column;
         // The button carries its own command, and actionPerformed ignores any event with a
         // different command.
         button.setActionCommand(editCommand);
         button.addActionListener(this);
      }

      /**
       * Run the action for the clicked column.
       */
      public void actionPerformed(ActionEvent e)
      {
         if (!editCommand.equals(e.getActionCommand()))
         {
            return;
         }

         // Compares the model column with model indices, so reordering columns does not matter.
         if (this.modelColumn == COL_INFO)
         {
            showPropertyDialog(row);
         }
         if (this.modelColumn == COL_EDIT)
         {
            editEntry(row);
         }
         if (this.modelColumn == COL_DELETE)
         {
            resetEntry(row);
         }

         // Redraws all rows and restyles the button, since the action may have changed whether the
         // entry has a file name or vendor URL.
         tableModel.fireTableDataChanged();
         // Drops the selection highlight that ColorLabelCellRenderer would otherwise keep drawing
         // on the clicked row.
         table.clearSelection();
         styleButton(this.modelColumn, row, button);
      }

      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
      {
         // Stores the row so the next click acts on it; one button instance is reused for every
         // row of this column.
         this.row = row;
         this.viewColumn = column;
         styleButton(this.modelColumn, row, button);
         return button;
      }

      public Object getCellEditorValue()
      {
         // Button columns hold no data; returning false matches what getValueAt reports for them.
         return false;
      }
   }

   /**
    * Handles displaying a button with properties consistent with its model column.
    */
   private final class ButtonCellRenderer extends JButton implements TableCellRenderer
   {
      /**
       * One button is stamped for every cell of its column and restyled for each row before it is
       * painted.
       */
      private int column;

      public ButtonCellRenderer(int column)
      {
         this.column = column;
      }

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
         styleButton(this.column, row, this);
         return this;
      }
   }

   /**
    * Handles rendering a label with a background color according to its state and row.
    */
   private final class ColorLabelCellRenderer extends JLabel implements TableCellRenderer
   {
      public ColorLabelCellRenderer()
      {
      }

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
         // Reads the value through the table instead of the passed value; for the name and path
         // columns it is the String from TextureMapInfo.
         setText((String) table.getValueAt(row, column));
         // Without opaque the background colors below would not be painted.
         setOpaque(true);
         // Selection takes precedence over the marked-row color, and rows are checked with
         // WindowUtil.isRowMarked using the row index passed to the renderer.
         if (isSelected)
         {
            setBackground(new Color(225, 255, 255));
         }
         else if (WindowUtil.isRowMarked(row))
         {
            setBackground(new Color(255, 255, 225));
         }
         else
         {
            setBackground(Color.white);
         }
         return this;
      }
   }

   private class TextureTableModel extends AbstractTableModel
   {
      public TextureTableModel()
      {
      }

      public int getRowCount()
      {
         // Row count follows the current entries list, so it changes when load replaces it.
         return entries.size();
      }

      public String getColumnName(int column)
      {
         // Button columns have blank headers.
         if (column == COL_NAME) return StringResources.getText("realView.RVDefaultTextureMapEditor.0");
         if (column == COL_PATH) return StringResources.getText("realView.RVDefaultTextureMapEditor.5");
         return "";
      }

      public int getColumnCount()
      {
         return COL_EXTRA;
      }

      public Class getColumnClass(int column)
      {
         if (column == COL_INFO) return java.lang.Boolean.class;
         if (column == COL_EDIT) return java.lang.Boolean.class;
         if (column == COL_DELETE) return java.lang.Boolean.class;
         return String.class;
      }

      public boolean isCellEditable(int row, int column)
      {
         // Only the button columns are editable, which is what lets a click start ButtonCellEditor
         // on them.
         if (column == COL_INFO) return true;
         if (column == COL_EDIT) return true;
         if (column == COL_DELETE) return true;
         return false;
      }

      public int columnWidth(int column)
      {
         if (column == COL_INFO) return 20;
         if (column == COL_NAME) return 275;
         if (column == COL_PATH) return 275;
         if (column == COL_EDIT) return 20;
         if (column == COL_DELETE) return 20;
         return 0;
      }

      public Object getValueAt(int row, int column)
      {
         // Text columns show the entry's source and file names; button columns report false and
         // any other index an empty string.
         TextureMapInfo info = (TextureMapInfo) entries.elementAt(row);
         if (column == COL_NAME) return info.getSourceName();
         if (column == COL_PATH) return info.getFileName();
         if (column == COL_INFO) return false;
         if (column == COL_EDIT) return false;
         if (column == COL_DELETE) return false;
         return "";
      }
   }

   /**
    * Style a button's icon and state depending on its column.
    *
    * @param column Model column index.
    * @param row    Row index.
    */
   private void styleButton(int column, int row, JButton button)
   {
      // Info is enabled only with a vendor URL and drawn without a border; edit is always enabled;
      // reset is enabled only when the entry has a file name.
      if (column == COL_INFO)
      {
         button.setIcon(loadIcon("info.png"));
         button.setEnabled(((TextureMapInfo) entries.elementAt(row)).hasVendorUrl());
         button.setBorderPainted(false);
      }
      if (column == COL_EDIT)
      {
         button.setIcon(loadIcon("pencilTool.1.png"));
         button.setEnabled(true);
         button.setBorderPainted(true);
      }
      if (column == COL_DELETE)
      {
         button.setIcon(loadIcon("closeBox.png"));
         button.setEnabled(((TextureMapInfo) entries.elementAt(row)).hasFileName());
         button.setBorderPainted(true);
      }
      // Reset the shared button state, since the same button is reused across rows.
      button.setSelected(false);
      button.setFocusPainted(false);
      button.setHorizontalAlignment(SwingConstants.CENTER);
   }
}
