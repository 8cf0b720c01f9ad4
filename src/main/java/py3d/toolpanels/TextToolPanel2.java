/*
 * Builds the text tool's Swing panel: font size buttons, three toggles, a template picker, a grid
 * of quick-import buttons, and apply and delete buttons. Most controls only forward a named event
 * to the host control panel, which does the work and reads the toggles back through the overridden
 * state accessors. clear() fills the template combo from the templates directory in the
 * preferences and keeps the templates vector in step with the combo, so one index picks the same
 * template in both. lastTemplate keeps the last chosen entry so it can be handed over when the
 * list editor is requested. Both constructors build the layout first and then call clear().
 */
package py3d.toolpanels;

import app.license.FileUtil;
import app.license.WindowUtil;
import app.curve.ImageItem;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class TextToolPanel2 extends ToolPanel {

   /**
    * Created in the constructors before initComponents places it at the west of the bottom panel;
    * the one-argument form ties it to the host.
    */
   private ActionButton applyButton;
   private ControlPanel host;
   /**
    * Name of the last combo entry the user picked, or null before any pick; it is passed to the
    * host when the template list editor is requested.
    */
   private String lastTemplate = null;

   private final ToolbarButton deleteButton = new ToolbarButton();
   private final CompactButton frameCheck = new CompactButton();
   private final CompactButton transparentCheck = new CompactButton();
   private final CompactButton serifCheck = new CompactButton();
   private final StatusLabel headingLabel = new StatusLabel();
   private final ToolbarButton fontUpButton = new ToolbarButton();
   private final ToolbarButton fontDownButton = new ToolbarButton();
   private final ToolbarButton useTemplateButton = new ToolbarButton();
   private final StatusLabel templateLabel = new StatusLabel();
   private final ComboBox templateCombo = new ComboBox();
   /**
    * Loaded template items, in the same order as their names in templateCombo; clear() rebuilds
    * it.
    */
   private final Vector templates = new Vector();

   private final JPanel topPanel = new JPanel();
   private final JPanel bottomPanel = new JPanel();
   private final JPanel optionsPanel = new JPanel();
   private final JPanel checkPanel = new JPanel();
   private final JPanel fontPanel = new JPanel();

   private final BorderLayout mainLayout = new BorderLayout();
   private final BoxLayoutAdapter topLayout = new BoxLayoutAdapter();
   private final StretchFlowLayout optionsLayout = new StretchFlowLayout();
   private final StretchFlowLayout checkLayout = new StretchFlowLayout();
   private final StretchFlowLayout fontLayout = new StretchFlowLayout();
   private final BorderLayout bottomLayout = new BorderLayout();
   private final Border fontBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);

   // ---------------------- editor panel

   private final JPanel editorPanel = new JPanel();
   private final TextLabel dateLabel = new TextLabel();

   private final JPanel listPanel = new JPanel();
   private final AntialiasedButton importButton1 = new AntialiasedButton();
   private final AntialiasedButton importButton2 = new AntialiasedButton();
   private final AntialiasedButton importButton3 = new AntialiasedButton();

   private final StretchFlowLayout editorLayout = new StretchFlowLayout();
   private final Border editorBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);
   private final AntialiasedButton editListButton = new AntialiasedButton();
   private final Border optionsBorder = BorderFactory.createEmptyBorder(0, 3, 0, 3);

   private final StretchFlowLayout listLayout = new StretchFlowLayout();
   private final Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
   private final JPanel row1Panel = new JPanel();
   private final JPanel row2Panel = new JPanel();
   private final JPanel row3Panel = new JPanel();
   private final AntialiasedButton importButton4 = new AntialiasedButton();
   private final AntialiasedButton importButton5 = new AntialiasedButton();
   private final AntialiasedButton importButton0 = new AntialiasedButton();
   private final JPanel dateRowPanel = new JPanel();
   private final JButton dateButton = new JButton();

   public TextToolPanel2() {
      try {
         applyButton = new ActionButton();
         initComponents();
         clear();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   public TextToolPanel2(ControlPanel host) {
      try {
         this.host = host;
         applyButton = new ActionButton(this.host);
         // clear() runs after initComponents, so the combo's item listener is already attached
         // while the template entries are added.
         initComponents();
         clear();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void initComponents() throws Exception {
      // On Windows the panel is taller and offset widens both font buttons from 40 to 70 pixels.
      int offset = 0;
      if (WindowUtil.isWindows()) {
         setSize(new Dimension(406, 122));
         offset = 30;
      }
      else {
         setSize(new Dimension(406, 115));
      }
      setLayout(mainLayout);

      headingLabel.setText(StringResources.getText("toolPanels.TextToolPanelV6.0"));

      deleteButton.setText(StringResources.getText("toolPanels.TextToolPanelV6.1"));
      deleteButton.setFixedWidth(70);
      // Delete, like the toggles and font buttons below, does no work here; it only fires a named
      // event for the host to handle.
      deleteButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            host.fireZeroEvent("Delete");
         }
      });

      frameCheck.setText(StringResources.getText("toolPanels.TextToolPanelV6.3"));
      frameCheck.setOpaque(false);
      // Frame starts checked, and its state is what isActive reports.
      frameCheck.setSelected(true);
      frameCheck.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            host.fireZeroEvent("Frame");
         }
      });
      transparentCheck.setOpaque(false);
      transparentCheck.setFixedWidth(50);
      transparentCheck.setText(StringResources.getText("toolPanels.TextToolPanelV6.5"));
      transparentCheck.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            host.fireZeroEvent("Transparent");
         }
      });
      serifCheck.setOpaque(false);
      serifCheck.setText(StringResources.getText("toolPanels.TextToolPanelV6.6"));
      serifCheck.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            host.fireZeroEvent("Serif");
         }
      });

      fontUpButton.setText(StringResources.getText("toolPanels.TextToolPanelV6.9"));
      fontUpButton.setFixedWidth(40 + offset);
      fontUpButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            host.fireZeroEvent("Font Up");
         }
      });

      fontDownButton.setMargin(new Insets(2, 2, 2, 2));
      fontDownButton.setFixedWidth(40 + offset);
      fontDownButton.setText(StringResources.getText("toolPanels.TextToolPanelV6.11"));
      fontDownButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            host.fireZeroEvent("Font Down");
         }
      });

      useTemplateButton.setText(StringResources.getText("toolPanels.TextToolPanelV6.13"));
      useTemplateButton.setFixedWidth(60);
      useTemplateButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onUseTemplate(e);
         }
      });
      templateLabel.setText(StringResources.getText("toolPanels.TextToolPanelV6.14"));
      // Both template picks and the Edit List... entry arrive through this listener;
      // onTemplateChanged tells them apart.
      templateCombo.addItemListener(new java.awt.event.ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            onTemplateChanged(e);
         }
      });

      topPanel.setLayout(topLayout);
      optionsPanel.setLayout(optionsLayout);
      checkPanel.setLayout(checkLayout);
      fontPanel.setLayout(fontLayout);
      bottomPanel.setLayout(bottomLayout);
      fontLayout.setHgap(0);
      fontLayout.setVgap(0);
      checkLayout.setHgap(0);
      checkLayout.setVgap(0);
      optionsLayout.setHgap(0);
      optionsLayout.setVgap(0);
      fontPanel.setBorder(fontBorder);
      fontPanel.setOpaque(false);
      templateCombo.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
      // ----------- editor panel stuff

      dateLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
      dateLabel.setHorizontalAlignment(SwingConstants.CENTER);
      dateLabel.setText(StringResources.getText("toolPanels.TextToolPanelV6.17"));
      // Pressing the date label only logs usage; the date import itself comes from dateButton.
      dateLabel.addMouseListener(new java.awt.event.MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            onDateClicked(e);
         }
      });

      editorPanel.setLayout(editorLayout);
      listPanel.setLayout(listLayout);
      editorPanel.setBorder(editorBorder);
      editorPanel.setOpaque(false);
      editorPanel.setPreferredSize(new java.awt.Dimension(132, 82));
      listPanel.setBorder(null);
      editorLayout.setHgap(0);
      editorLayout.setVgap(0);
      editListButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
      editListButton.setPreferredSize(new Dimension(51, 18));
      editListButton.setText(StringResources.getText("toolPanels.TextToolPanelV6.19"));
      editListButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onEditList(e);
         }
      });
      optionsPanel.setBorder(optionsBorder);
      optionsPanel.setOpaque(false);
      optionsPanel.setPreferredSize(new java.awt.Dimension(105, 71));

      listLayout.setHgap(0);
      listLayout.setVgap(0);
      this.setBorder(panelBorder);
      this.setOpaque(false);
      checkPanel.setOpaque(false);
      // On Windows the toggle column is 15 pixels wider, in line with the wider font buttons.
      if (WindowUtil.isWindows()) {
         checkPanel.setPreferredSize(new java.awt.Dimension(90, 51));
      }
      else {
         checkPanel.setPreferredSize(new java.awt.Dimension(75, 51));
      }
      topPanel.setOpaque(false);
      bottomPanel.setOpaque(false);
      topPanel.add(fontPanel);
      topPanel.add(checkPanel);
      topPanel.add(optionsPanel);
      fontPanel.add(headingLabel);
      fontPanel.add(fontUpButton);
      fontPanel.add(fontDownButton);
      topPanel.add(editorPanel);
      checkPanel.add(frameCheck);
      checkPanel.add(transparentCheck);
      checkPanel.add(serifCheck);
      optionsPanel.add(templateLabel);
      optionsPanel.add(templateCombo);
      optionsPanel.add(useTemplateButton);
      optionsPanel.add(editListButton);
      bottomPanel.add(deleteButton, BorderLayout.EAST);
      bottomPanel.add(applyButton, BorderLayout.WEST);
      this.add(topPanel, BorderLayout.CENTER);
      this.add(bottomPanel, BorderLayout.SOUTH);

      editorPanel.add(dateLabel, null);
      editorPanel.add(listPanel, null);
      editorPanel.add(listPanel, BorderLayout.CENTER);
      // Each row is a one-row grid with one column per button, so the two buttons in a row split
      // its width equally; the rows hold 1 and 4, 2 and 5, then 3 and 0.
      listPanel.add(row1Panel);
      row1Panel.setPreferredSize(new Dimension(0, 18));
      row1Panel.setLayout(new GridLayout(1, 0));
      importButton1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
      row1Panel.add(importButton1);
      importButton1.setMaximumSize(new Dimension(30, 23));
      importButton1.setPreferredSize(new Dimension(24, 16));
      importButton1.setFocusPainted(false);
      importButton1.setMargin(new Insets(2, 2, 2, 2));
      importButton1.setText(StringResources.getText("toolPanels.TextToolPanelV6.21"));
      // All six numbered buttons and dateButton share onImportClicked, which tells them apart by
      // the event source.
      importButton1.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onImportClicked(e);
         }
      });
      row1Panel.add(importButton4);
      importButton4.setText(StringResources.getText("toolPanels.TextToolPanelV6.22"));
      listPanel.add(row2Panel);
      row2Panel.setPreferredSize(new Dimension(0, 18));
      row2Panel.setLayout(new GridLayout(1, 0));
      importButton2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
      row2Panel.add(importButton2);
      importButton2.setMaximumSize(new Dimension(30, 23));
      importButton2.setPreferredSize(new Dimension(24, 16));
      importButton2.setFocusPainted(false);
      importButton2.setMargin(new Insets(2, 2, 2, 2));
      importButton2.setText(StringResources.getText("toolPanels.TextToolPanelV6.24"));
      importButton2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onImportClicked(e);
         }
      });
      importButton4.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onImportClicked(e);
         }
      });
      importButton5.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onImportClicked(e);
         }
      });
      importButton0.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onImportClicked(e);
         }
      });
      importButton4.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
      importButton5.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
      importButton0.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
      row2Panel.add(importButton5);
      importButton5.setText(StringResources.getText("toolPanels.TextToolPanelV6.28"));
      listPanel.add(row3Panel);
      row3Panel.setPreferredSize(new Dimension(0, 18));
      row3Panel.setLayout(new GridLayout(1, 0));
      importButton3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
      row3Panel.add(importButton3);
      importButton3.setMaximumSize(new Dimension(30, 23));
      importButton3.setPreferredSize(new Dimension(24, 16));
      importButton3.setFocusPainted(false);
      importButton3.setMargin(new Insets(2, 2, 2, 2));
      importButton3.setText(StringResources.getText("toolPanels.TextToolPanelV6.30"));
      importButton3.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onImportClicked(e);
         }
      });
      row3Panel.add(importButton0);
      importButton0.setText(StringResources.getText("toolPanels.TextToolPanelV6.31"));
      listPanel.add(dateRowPanel);
      dateRowPanel.setPreferredSize(new Dimension(10, 18));
      dateRowPanel.setLayout(new BorderLayout());
      // Added with no constraint, the button fills the center of this border-layout row.
      dateRowPanel.add(dateButton);
      dateButton.setFocusPainted(false);
      dateButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onImportClicked(e);
         }
      });
      dateButton.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
      // This label is literal text and does not come from StringResources.
      dateButton.setText("Current Date/Time");
   }

   /**
    * Rebuilds the template list from scratch: it empties the vector and the combo, then loads each
    * .txtt file in the templates directory as an ImageItem and adds it to both in the same order.
    */
   @Override
   public void clear() {
      // ------------------ template support

      templates.removeAllElements();
      String templateNames[];
      // Each file's path is the directory string from the preferences with the file name appended
      // directly; no separator is added.
      templateNames = FileUtil.listFileNames(host.getApplication().getPreferences().getTemplatesDir());
      templateCombo.removeAllItems();
      useTemplateButton.setEnabled(false);
      // The use button is enabled only once at least one template loads; a template that fails
      // shows a message and is skipped.
      for (int index = 0; index < templateNames.length; index++) {
         // The name is lowercased before the extension test, so .TXTT also matches; files with any
         // other ending are skipped.
         if (templateNames[index].toLowerCase().endsWith(".txtt")) {
            try {
               ImageItem item = new ImageItem(host.getApplication().getPreferences().getTemplatesDir() + templateNames[index]);
               templates.add(item);
               templateCombo.addItem(item.name);
               useTemplateButton.setEnabled(true);
            }
            catch (Exception ex) {
               JOptionPane.showMessageDialog(host.getHost(),
                  StringResources.getText("toolPanels.TextToolPanelV6.33") + ex.getMessage());
               continue;
            }
         }
      }
      // With no template loaded, a blank entry goes first, so the reset to index 0 in
      // onTemplateChanged and onEditList lands on it instead of on Edit List... itself.
      if (!useTemplateButton.isEnabled()) {
         templateCombo.addItem("");
      }
      // Edit List... always comes last, after every template name.
      templateCombo.addItem("Edit List...");

   }

   /**
    * The combo index is used directly as an index into templates, which works because clear()
    * appends to both in step; -1 means nothing is selected.
    */
   private void onUseTemplate(ActionEvent e) {
      int index = templateCombo.getSelectedIndex();
      if (index == -1)
         return;
      host.fireObjectEvent("Use Template", templates.elementAt(index));
   }

   private void onTemplateChanged(ItemEvent e) {
      // Deselection events are ignored, so each change is handled once, for the newly selected
      // entry.
      if (e.getStateChange() != ItemEvent.SELECTED)
         return;
      String str = (String) templateCombo.getSelectedItem();
      // Picking Edit List... asks the host to edit the list and passes the previous real choice.
      // It then moves the selection back to the first entry and returns before lastTemplate is
      // overwritten.
      if (str.equalsIgnoreCase("Edit List...")) {
         host.fireStringEvent(StringResources.getText("toolPanels.TextToolPanelV6.38"), lastTemplate);
         templateCombo.setSelectedIndex(0);
         return;
      }
      lastTemplate = str;
   }

   private void onImportClicked(ActionEvent e) {
      // The date button is checked first and returns early, so it fires Import DateTime without
      // logging QuickImport usage.
      if (e.getSource() == dateButton) {
         host.fireZeroEvent("Import DateTime");
         return;
      }
      // Each numbered button maps to the digit in its own field name, 0 to 5; for example
      // importButton4 sends Import Notes with 4. Only those six buttons and dateButton use this
      // handler, so index is never left at -1 through this wiring.
      int index = -1;
      if (e.getSource() == importButton1)
         index = 1;
      if (e.getSource() == importButton2)
         index = 2;
      if (e.getSource() == importButton3)
         index = 3;
      if (e.getSource() == importButton4)
         index = 4;
      if (e.getSource() == importButton5)
         index = 5;
      if (e.getSource() == importButton0)
         index = 0;
      // Usage is logged before the host receives the import event.
      host.logUsage("QuickImport");
      host.fireIntEvent("Import Notes", index);
   }

   private void onEditList(ActionEvent e) {
      // The current entry is read before the selection is reset. The host is sent the earlier
      // lastTemplate, and afterwards lastTemplate holds the entry that was selected when the
      // button was pressed.
      String str = (String) templateCombo.getSelectedItem();
      host.fireStringEvent("Edit Template List", lastTemplate);
      templateCombo.setSelectedIndex(0);
      lastTemplate = str;
   }

   private void onDateClicked(MouseEvent e) {
      host.logUsage("QuickImport");
   }

   /**
    * The state accessors map onto the three toggles: isActive and setActive use the frame toggle,
    * isSelectable and setSelectable the transparent toggle, and hasSelection and setEnabledState
    * the serif toggle.
    */
   @Override
   public boolean isActive() {
      return frameCheck.isSelected();
   }

   @Override
   public void setActive(boolean state) {
      frameCheck.setSelected(state);
   }

   /**
    * Reports the transparent toggle, which starts unchecked.
    */
   @Override
   public boolean isSelectable() {
      return transparentCheck.isSelected();
   }

   @Override
   public void setSelectable(boolean state) {
      transparentCheck.setSelected(state);
   }

   /**
    * Reports the serif toggle, which starts unchecked.
    */
   @Override
   public boolean hasSelection() {
      return serifCheck.isSelected();
   }

   @Override
   public void setEnabledState(boolean state) {
      serifCheck.setSelected(state);
   }

   /**
    * Enables or disables one quick-import button, using the same 0 to 5 numbering that
    * onImportClicked sends. Any other index changes nothing, and dateButton cannot be reached from
    * here.
    */
   @Override
   public void setEnabledAt(boolean state, int index) {
      if (index == 0) {
         importButton0.setEnabled(state);
      }
      if (index == 1) {
         importButton1.setEnabled(state);
      }
      if (index == 2) {
         importButton2.setEnabled(state);
      }
      if (index == 3) {
         importButton3.setEnabled(state);
      }
      if (index == 4) {
         importButton4.setEnabled(state);
      }
      if (index == 5) {
         importButton5.setEnabled(state);
      }
   }

}
