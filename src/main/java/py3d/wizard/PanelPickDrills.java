/*
 * Runs a wizard step where the user chooses which drill archives (.3dz files) go into a
 * production, and in what order, by moving files between a drills directory (the available list on
 * the right) and a production directory (the installed list on the left). On entry, onEnter starts
 * a background thread that copies the project files, rebuilds both lists from disk and sorts the
 * installed one by the project's saved drill order; onLeave writes the installed order back to the
 * project. The two Vectors of file names are the shared state: each button handler changes files
 * on disk, makes the same change in the Vectors, pushes them to the JLists through refreshLists
 * and recomputes button states in updateButtons. setup must run before the panel is used, since
 * the handlers rely on the owner frame, application and document it stores.
 */
package py3d.wizard;

import app.axis.GridModel;
import app.curve.Drill;
import app.curve.PackageArchive;
import app.curve.SymbolMap;
import app.license.FileUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.StringResources;
import py3d.dialog.NewFileDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements Runnable so that this instance is the body of setupThread, which onEnter starts.
 */
public class PanelPickDrills extends WizardPanel implements Runnable
{
   /**
    * File names, not paths, of archives in the production directory, in display order; backs
    * installedList and is what onLeave saves as the project's drill order.
    */
   private Vector installedDrills               = new Vector();
   /**
    * File names of archives in the drills directory; backs availableList.
    */
   private Vector availableDrills             = new Vector();
   /**
    * Set while one list's selection handler clears the other list, so the other list's handler
    * returns at once instead of clearing the first list in turn.
    */
   private boolean updatingSelection         = false;
   /**
    * Parent for the confirmation and error dialogs; null until setup is called.
    */
   private Frame owner                       = null;
   /**
    * Handle to the running setup thread; run sets it back to null when it exits, whether or not
    * copying succeeded.
    */
   private Thread setupThread                = null;
   /**
    * Drill that createDrill fills in, names and saves as a new archive; supplied by setup.
    */
   private Drill document;
   private Application session;
   /**
    * Builds only the widgets; the wizard context is passed in by the other constructor.
    */
   public PanelPickDrills() {
      try
      {
         initComponents();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
   /**
    * Passes the wizard context to the base class before building widgets; the projectState,
    * backButton, nextButton and workspace used throughout come from there.
    */
   public PanelPickDrills(WorkspaceView workspace,Application application,AntialiasedButton backButton, AntialiasedButton nextButton, ProjectState projectState)
   {
      super(workspace,application,backButton,nextButton,projectState);
      try
      {
         initComponents();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
   /**
    * Builds the layout: the installed list on the left, the available list on the right, a centre
    * column of action buttons between them, warning and info text on top and a progress label
    * below. Each button and list listener forwards to one handler method of this class.
    */
   private void initComponents() throws Exception
   {
      warningText.setBorder(null);
      infoText.setBorder(null);
      this.setLayout(panelLayout);
      listsPanel.setOpaque(false);
      listsPanel.setPreferredSize(new Dimension(520, 400));
      listsPanel.setLayout(listsLayout);
      rightPanel.setMaximumSize(new Dimension(175, Integer.MAX_VALUE));
      rightPanel.setMinimumSize(new Dimension(175, 40));
      rightPanel.setOpaque(false);
      // BorderLayout gives its EAST and WEST regions their preferred width, so both lists stay 175
      // pixels wide and any extra width goes to the centre column.
      rightPanel.setPreferredSize(new Dimension(175, 10));
      rightPanel.setLayout(rightLayout);
      leftPanel.setMaximumSize(new Dimension(175, Integer.MAX_VALUE));
      leftPanel.setMinimumSize(new Dimension(175, 40));
      leftPanel.setOpaque(false);
      leftPanel.setPreferredSize(new Dimension(175, 10));
      leftPanel.setLayout(leftLayout);
      removeButton.setFont(new Font("Dialog", Font.BOLD, 11));
      removeButton.setFocusPainted(false);
      removeButton.setText(StringResources.getText("productionWizard.PanelPickDrills.1"));
      removeButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            uninstallDrill(e);
         }
      });
      addButton.setFont(new Font("Dialog", Font.BOLD, 11));
      addButton.setPreferredSize(new Dimension(120, 23));
      addButton.setFocusPainted(false);
      addButton.setText(StringResources.getText("productionWizard.PanelPickDrills.3"));
      addButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            addDrill(e);
         }
      });
      centerPanel.setLayout(centerLayout);
      centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
      panelLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
      upButton.setFont(new Font("Dialog", Font.BOLD, 11));
      upButton.setPreferredSize(new Dimension(130, 23));
      upButton.setFocusPainted(false);
      upButton.setHorizontalAlignment(SwingConstants.RIGHT);
      upButton.setText(StringResources.getText("productionWizard.PanelPickDrills.5"));
      upButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            moveUp(e);
         }
      });
      downButton.setFont(new Font("Dialog", Font.BOLD, 11));
      downButton.setPreferredSize(new Dimension(130, 23));
      downButton.setFocusPainted(false);
      downButton.setHorizontalAlignment(SwingConstants.RIGHT);
      downButton.setText(StringResources.getText("productionWizard.PanelPickDrills.7"));
      downButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            moveDown(e);
         }
      });
      installedTitle.setFont(new Font("Dialog", Font.BOLD, 11));
      installedTitle.setHorizontalAlignment(SwingConstants.CENTER);
      installedTitle.setText(StringResources.getText("productionWizard.PanelPickDrills.9"));
      availableTitle.setFont(new Font("Dialog", Font.BOLD, 11));
      availableTitle.setHorizontalAlignment(SwingConstants.CENTER);
      availableTitle.setText(StringResources.getText("productionWizard.PanelPickDrills.11"));
      availableList.setFont(new Font("Dialog", Font.PLAIN, 11));
      availableList.setBorder(BorderFactory.createEtchedBorder());
      availableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // A double-click in the available list acts like pressing the add button.
      availableList.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            onAvailableDoubleClick(e);
         }
      });
      availableList.addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            onAvailableSelectionChanged(e);
         }
      });
      installedList.setFont(new Font("Dialog", Font.PLAIN, 11));
      installedList.setBorder(BorderFactory.createEtchedBorder());
      installedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      installedList.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            onInstalledDoubleClick(e);
         }
      });
      installedList.addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            onInstalledSelectionChanged(e);
         }
      });
      warningText.setFont(new Font("Dialog", Font.PLAIN, 11));
      warningText.setOpaque(false);
      warningText.setEditable(false);
      // The 20-pixel bottom margin separates the explanatory text from the lists below it.
      warningText.setMargin(new Insets(0,0,20,0));
      warningText.setLineWrap(true);
      warningText.setWrapStyleWord(true);
      warningText.setText(StringResources.getText("productionWizard.PanelPickDrills.15") +
                          StringResources.getText("productionWizard.PanelPickDrills.16") +
                          StringResources.getText("productionWizard.PanelPickDrills.17") +
                          StringResources.getText("productionWizard.PanelPickDrills.18"));
      infoText.setFont(new Font("Dialog", Font.BOLD, 11));
      infoText.setForeground(Color.red);
      infoText.setOpaque(false);
      infoText.setEditable(false);
      infoText.setMargin(new Insets(0,0,20,0));
      infoText.setLineWrap(true);
      infoText.setWrapStyleWord(true);
      infoText.setText(StringResources.getText("productionWizard.PanelPickDrills.20") +
                       StringResources.getText("productionWizard.PanelPickDrills.21"));
      topPanel.setLayout(topLayout);
      this.setBorder(contentBorder);
      middleButtonPanel.setLayout(middleLayout);
      bottomButtonPanel.setLayout(bottomLayout);
      deleteButton.setFont(new Font("Dialog", Font.BOLD, 11));
      deleteButton.setPreferredSize(new Dimension(130, 23));
      deleteButton.setFocusPainted(false);
      deleteButton.setHorizontalAlignment(SwingConstants.RIGHT);
      deleteButton.setText(StringResources.getText("productionWizard.PanelPickDrills.23"));
      deleteButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            deleteDrill(e);
         }
      });
      buttonPanel.setLayout(buttonLayout);
      middleButtonPanel.setBorder(middleBorder);
      middleButtonPanel.setOpaque(false);
      resetButton.setFont(new Font("Dialog", Font.BOLD, 11));
      resetButton.setFocusPainted(false);
      resetButton.setText(StringResources.getText("productionWizard.PanelPickDrills.25"));
      resetButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            resetDrills(e);
         }
      });
      buttonPanel.setBorder(buttonBorder);
      buttonPanel.setOpaque(false);
      progressLabel.setFont(new Font("Dialog", Font.BOLD, 12));
      progressLabel.setForeground(Color.red);
      progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
      // Placeholder text; run passes this label to copyProjectFiles, which shows progress while
      // the copy runs.
      progressLabel.setText("progress");
      progressPanel.setLayout(progressLayout);
      createButton.setFont(new Font("Dialog", Font.BOLD, 11));
      createButton.setPreferredSize(new Dimension(130, 23));
      createButton.setFocusPainted(false);
      createButton.setHorizontalAlignment(SwingConstants.RIGHT);
      createButton.setText(StringResources.getText("productionWizard.PanelPickDrills.29"));
      createButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            createDrill(e);
         }
      });
      createPanel.setLayout(createLayout);
      bottomButtonPanel.setBorder(bottomBorder);
      bottomButtonPanel.setOpaque(false);
      topLayout.setHgap(0);
      topLayout.setVgap(0);
      outerPanel.setOpaque(false);
      centerPanel.setOpaque(false);
      createPanel.setOpaque(false);
      topPanel.setOpaque(false);
      progressPanel.setOpaque(false);
      // The component tree is assembled only after every widget is configured; the buttons are
      // added to centerPanel in the order they appear in the column.
      this.add(outerPanel, null);
      outerPanel.add(listsPanel, null);
      listsPanel.add(leftPanel, BorderLayout.WEST);
      listsPanel.add(rightPanel, BorderLayout.EAST);
      listsPanel.add(centerPanel, BorderLayout.CENTER);
      centerPanel.add(addButton, null);
      centerPanel.add(removeButton, null);
      centerPanel.add(middleButtonPanel, null);
      centerPanel.add(bottomButtonPanel, null);
      centerPanel.add(createPanel, null);
      centerPanel.add(buttonPanel, null);
      centerPanel.add(resetButton, null);
      middleButtonPanel.add(downButton, BorderLayout.EAST);
      bottomButtonPanel.add(upButton, BorderLayout.EAST);
      buttonPanel.add(deleteButton, BorderLayout.EAST);
      listsPanel.add(topPanel, BorderLayout.NORTH);
      listsPanel.add(progressPanel, BorderLayout.SOUTH);
      progressPanel.add(progressLabel, BorderLayout.CENTER);
      createPanel.add(createButton, BorderLayout.EAST);
      topPanel.add(warningText, null);
      topPanel.add(infoText, null);
      leftPanel.add(installedScroll, BorderLayout.CENTER);
      leftPanel.add(installedTitle, BorderLayout.NORTH);
      rightPanel.add(availableScroll, BorderLayout.CENTER);
      rightPanel.add(availableTitle, BorderLayout.NORTH);
      // Each list is added to its scroll pane's viewport so it scrolls when it is longer than the
      // panel.
      availableScroll.getViewport().add(availableList, null);
      installedScroll.getViewport().add(installedList, null);
   }
   /**
    * Runs on setupThread: hides the button column and shows the progress label while the project
    * files are copied, then restores the view, rebuilds both lists from disk and refreshes the
    * button states. An exception from any step is printed and the steps after it are skipped, so
    * the progress label can stay visible.
    */
   @Override
   public void run()
   {
      try
      {
         centerPanel.setVisible(false);
         progressPanel.setVisible(true);
         this.projectState.copyProjectFiles(session, progressLabel);
         centerPanel.setVisible(true);
         progressPanel.setVisible(false);
         reloadInstalled();
         reloadAvailable();
         updateButtons();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      // Cleared last so the field is null once this pass ends, after success or failure.
      setupThread = null;
   }
   /**
    * Rebuilds installedDrills from the .3dz files in the production directory, then reorders it to
    * follow the project's saved drill order, which onLeave writes.
    */
   private void reloadInstalled()
   {
      // Cleared first so that a repeated reload does not append duplicates.
      installedDrills.removeAllElements();
      String fileNames[] = projectState.listProductionFiles(".3dz");
      for (int i = 0; i < fileNames.length; i++)
         installedDrills.add(fileNames[i]);
      String unitNames[] = projectState.getProject().getDrillFiles();
      // pos is the next slot for a matched file; the slots below it already hold files in unit
      // order.
      int pos = 0;
      for (int i = 0; i < unitNames.length; i++)
      {
         // if the unit is in the wrong position, shift it.
         String name = unitNames[i];
         // For each unit name in turn, the matching file (compared ignoring case) is swapped into
         // the next free position, so the installed list follows the project's unit order. Files with no
         // matching unit end up after the matched ones. Example: files [b, a, c] and units [a, b].
         // At i=0, "a" is found at j=1 and swapped, giving [a, b, c]. At i=1, "b" is already at 1,
         // so it swaps with itself.
         for (int j = 0; j < installedDrills.size(); j++)
         {
            String current = (String)installedDrills.elementAt(j);
            if (name.equalsIgnoreCase(current))
            {
               // Swapping instead of inserting keeps every file in the Vector exactly once; if two
               // files match one unit name, both move forward and pos advances twice.
               String swap = (String)installedDrills.elementAt(pos);
               installedDrills.setElementAt(current, pos);
               installedDrills.setElementAt(swap, j);
               pos++;
            }
         }
      }
      // Setting the list data also clears the installed list's selection.
      installedList.setListData(installedDrills);
   }
   /**
    * Rebuilds availableDrills from the .3dz files in the drills directory, in the order
    * listDrillFiles returns them.
    */
   private void reloadAvailable()
   {
      availableDrills.removeAllElements();
      String fileNames[] = projectState.listDrillFiles(".3dz");
      for (int i = 0; i < fileNames.length; i++)
         availableDrills.add(fileNames[i]);
      availableList.setListData(availableDrills);
   }
   /**
    * Retires a file by renaming it to the same path plus ".del" instead of deleting it, so a.3dz
    * becomes a.3dz.del. An existing file with that name is deleted first so the rename has a free
    * target. A path that does not exist is ignored.
    */
   private void deleteFile(String fileName)
   {
      File file = new File(fileName);
      if (!file.exists())
         return;
      String newName = fileName+".del";
      File newFile  = new File(newName);
      if (newFile.exists())
         newFile.delete();
      file.renameTo(newFile);
   }
   /**
    * Returns the position of a name in installedDrills, ignoring case, or -1 when it is absent;
    * updateButtons uses it to find a name that is in both lists.
    */
   private int indexOfInstalled(String file)
   {
      for (int i = 0; i < installedDrills.size(); i++)
         if (((String)installedDrills.elementAt(i)).equalsIgnoreCase(file))
            return i;
      return -1;
   }
   /**
    * Returns the position of a name in availableDrills, ignoring case, or -1 when it is absent.
    */
   private int indexOfAvailable(String file)
   {
      for (int i = 0; i < availableDrills.size(); i++)
         if (((String)availableDrills.elementAt(i)).equalsIgnoreCase(file))
            return i;
      return -1;
   }
   /**
    * Recomputes each control's enabled state and the add/remove action commands from the current
    * selections and list contents; every handler calls it after a change.
    */
   private void updateButtons()
   {
      int installedIndex   = installedList.getSelectedIndex();
      String selectedName  = (String)availableList.getSelectedValue();
      String installedName = (String)installedList.getSelectedValue();
      addButton.setEnabled(!availableList.isSelectionEmpty());
      removeButton.setEnabled(!installedList.isSelectionEmpty());
      // Up needs a selection that is not already first.
      upButton.setEnabled(installedIndex > 0);
      // Down needs a selection that is not last: with 3 entries, index 0 or 1 enables it, while
      // index 2 or -1 (nothing selected) does not.
      downButton.setEnabled(installedIndex > -1 && installedIndex <= installedDrills.size()-2);
      deleteButton.setEnabled(!installedList.isSelectionEmpty());
      // Back is disabled only in the review stage passed to setup.
      backButton.setEnabled(mode != ProductionFileDialog.STAGE_REVIEW);
      // Next requires at least one installed drill.
      nextButton.setEnabled(!installedDrills.isEmpty());
      // Both commands start as Move and switch to Replace when the selected name, ignoring case,
      // is also in the other list; addDrill and uninstallDrill read the command to decide whether
      // to ask for confirmation and whether to add the name to the target list.
      addButton.setActionCommand("Move");
      removeButton.setActionCommand("Move");
      if (!installedList.isSelectionEmpty() && indexOfAvailable(installedName) != -1)
         removeButton.setActionCommand("Replace");
      if (!availableList.isSelectionEmpty() && indexOfInstalled(selectedName) != -1)
         addButton.setActionCommand("Replace");
      // Reset is offered once an edit has marked the project ready; create is offered only while
      // the project is not dirty.
      resetButton.setEnabled(projectState.isReady());
      createButton.setEnabled(!projectState.isDirty());
   }
   /**
    * Pushes both Vectors to their lists after an edit; this clears both selections, so callers
    * recompute the buttons or reselect afterwards.
    */
   private void refreshLists()
   {
      installedList.setListData(installedDrills);
      availableList.setListData(availableDrills);
   }
   /**
    * Selecting in the available list clears the installed list, so only one list has a selection
    * at a time, which the add, remove, up and down states depend on.
    */
   private void onAvailableSelectionChanged(ListSelectionEvent e)
   {
      // Intermediate events are ignored; the buttons update once the selection settles.
      if (e.getValueIsAdjusting())
         return;
      if (updatingSelection)
         return;
      updatingSelection = true;
      installedList.clearSelection();
      updateButtons();
      updatingSelection = false;
   }
   private void onInstalledSelectionChanged(ListSelectionEvent e)
   {
      if (e.getValueIsAdjusting())
         return;
      if (updatingSelection)
         return;
      updatingSelection = true;
      availableList.clearSelection();
      updateButtons();
      updatingSelection = false;
   }
   /**
    * A double-click presses the add button, including its Replace confirmation.
    */
   private void onAvailableDoubleClick(MouseEvent e)
   {
      if (e.getClickCount() == 2)
         addButton.doClick();
   }
   /**
    * A double-click presses the remove button, including its Replace confirmation.
    */
   private void onInstalledDoubleClick(MouseEvent e)
   {
      if (e.getClickCount() == 2)
         removeButton.doClick();
   }
   /**
    * Copies the selected available archive into the production directory and retires the source
    * with deleteFile, so the file moves from one folder to the other. In Replace mode the user
    * must first confirm overwriting the installed copy, and the name is not appended again because
    * the installed list already holds it. Example: selecting a.3dz when no a.3dz is installed is a
    * Move, so the name is appended to installedDrills and removed from availableDrills.
    */
   private void addDrill(ActionEvent e)
   {
      String drill   = (String)availableList.getSelectedValue();
      boolean move   = !addButton.getActionCommand().equalsIgnoreCase("Replace");
      if (!move)
      {
         String message = StringResources.getText("productionWizard.PanelPickDrills.36")+drill+"\".  \n\n";
         message += StringResources.getText("productionWizard.PanelPickDrills.38");
         if (JOptionPane.showConfirmDialog(owner,
                                       message, StringResources.getText("productionWizard.PanelPickDrills.39"),
                                       JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
            return;
      }
      String oldName = projectState.getDrillsDir() + drill;
      FileUtil.copyFile(oldName,projectState.getProductionDir()+drill);
      deleteFile(oldName);
      if (move)
         installedDrills.add(drill);
      // Vector.remove compares with equals, so it removes the exact string that was shown in the
      // list.
      availableDrills.remove(drill);
      // Any edit marks the project ready, which enables the reset button.
      projectState.setReady(true);
      refreshLists();
      updateButtons();    
   }
   /**
    * Does the reverse of addDrill: copies the selected installed archive back to the drills
    * directory and retires the production copy. In Replace mode it asks first and does not add the
    * name to availableDrills again.
    */
   private void uninstallDrill(ActionEvent e)
   {
      String drill   = (String)installedList.getSelectedValue();
      boolean move   = !removeButton.getActionCommand().equalsIgnoreCase("Replace");
      if (!move)
      {
         String message = StringResources.getText("productionWizard.PanelPickDrills.41")+drill+"\".  \n\n";
         message += StringResources.getText("productionWizard.PanelPickDrills.43");
         int choice = JOptionPane.showConfirmDialog(owner,
                                        message, StringResources.getText("productionWizard.PanelPickDrills.44"),
                                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
         if (choice != JOptionPane.YES_OPTION)
            return;
      }
      String oldName = projectState.getProductionDir() + drill;
      FileUtil.copyFile(oldName,projectState.getDrillsDir()+drill);
      deleteFile(oldName);
      if (move)
         availableDrills.add(drill);
      installedDrills.remove(drill);
      projectState.setReady(true);
      refreshLists();
      updateButtons();    
   }
   /**
    * After confirmation, retires the selected production archive without copying it anywhere, so
    * it leaves the installed list and does not appear in the available list.
    */
   private void deleteDrill(ActionEvent e)
   {
      String drill   = (String)installedList.getSelectedValue();
      String message = StringResources.getText("productionWizard.PanelPickDrills.45")+drill+StringResources.getText("productionWizard.PanelPickDrills.46");
      if (JOptionPane.showConfirmDialog(owner,
                                    message, StringResources.getText("productionWizard.PanelPickDrills.47"),
                                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
         return;
      deleteFile(projectState.getProductionDir()+drill);
      installedDrills.remove(drill);
      projectState.setReady(true);
      refreshLists();
      updateButtons();    
   }
   /**
    * Moves the selected entry one place earlier by removing it and reinserting it at index-1; the
    * button is enabled only when the index is above 0. Example: [a, b, c] with c selected (index
    * 2) becomes [a, c, b] with index 1 selected.
    */
   private void moveUp(ActionEvent e)
   {
      int oldIndex = installedList.getSelectedIndex();
      Object value = installedList.getSelectedValue();
      installedDrills.remove(value);
      installedDrills.add(oldIndex-1, value);
      projectState.setReady(true);
      refreshLists();
      updateButtons();
      // Reselecting after refreshLists restores the selection that setListData cleared and fires
      // the selection handler, which updates the buttons for the new position.
      installedList.setSelectedIndex(oldIndex-1);
   }
   /**
    * Moves the selected entry one place later; updateButtons enables this only when a next entry
    * exists, so index+1 is still in range after the removal. Example: [a, b, c] with a selected
    * becomes [b, a, c] with index 1 selected.
    */
   private void moveDown(ActionEvent e)
   {
      int oldIndex = installedList.getSelectedIndex();
      Object value = installedList.getSelectedValue();
      installedDrills.remove(value);
      installedDrills.add(oldIndex+1, value);
      projectState.setReady(true);
      refreshLists();
      updateButtons();
      installedList.setSelectedIndex(oldIndex+1);
   }
   /**
    * After confirmation, clears the ready flag, resets the project state and re-enters the panel,
    * which reloads the lists through the setup thread unless the project is dirty.
    */
   private void resetDrills(ActionEvent e)
   {
      String message = StringResources.getText("productionWizard.PanelPickDrills.48");
      if (JOptionPane.showConfirmDialog(owner,
                                    message, StringResources.getText("productionWizard.PanelPickDrills.49"),
                                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
         return;
      projectState.setReady(false);
      projectState.reset();
      onEnter(0);
   }
   /**
    * Used when importing a template: opens the page chosen in the dialog into library, marks it
    * changed, inserts panels, then applies the dialog's title and file name.
    */
   private void writeDrill(NewFileDialog dlg,Drill library) throws Exception
   {
      library.openDrill(projectState.getProject().getPagePath(dlg.getSelectedFileIndex()));
      library.markChanged();
      int count = dlg.getCount();
      // A count of -1 from the dialog means pageCount()-1, so a drill with 5 pages gets 4.
      if (count == -1)
         count = library.pageCount()-1;
      session.getViewManager().insertPanel(library,dlg.getSpacing(), count);
      library.setTitle(dlg.getGroundFieldText());
      library.setFileName(dlg.getFileName());
   }
   /**
    * Used when building a new drill: makes a grid from the dialog's file and choices, limits the
    * spacing for restricted editions, then initialises document with them.
    */
   private void exportDrill(NewFileDialog dlg,Drill document) throws Exception
   {
      GridModel grid = new GridModel(dlg.getCurrentFile());
      // A grid with a cover needs the Floor Covers plugin; without it, an error is shown and the
      // method returns before changing document.
      if (grid.hasCover())
         if (!session.getNetworkHandler().isPluginEnabled("Floor Covers"))
         {
            JOptionPane.showMessageDialog(owner,StringResources.getText("productionWizard.PanelPickDrills.50"),
                                          StringResources.getText("productionWizard.PanelPickDrills.51"), JOptionPane.ERROR_MESSAGE);
            return;
         }
      if (grid == null)
         grid = new GridModel(session.getPreferences().getLayoutPath("default.grd"));
      grid.setSurface(dlg.getSurfaceName());
      grid.setGround(dlg.getGroundName());
      grid.setVenue(dlg.getVenueIndex());
      grid.setSky(dlg.getSkyIndex());
      if (session.getViewManager().checkEnvironment(document.getGrid()))
         document.fireGridChanged();
      int value = dlg.getSpacing();
      // In a restricted basic edition, a spacing above 80 is lowered to 80 with a message: 120
      // becomes 80, while 80 or less is kept.
      if (session.getUpdater().isFeatureRestricted(LicenseManager.EDITION_BASIC_FLAG))
         if (value > 80)
         {
            JOptionPane.showMessageDialog(owner, StringResources.getText("productionWizard.PanelPickDrills.52"));
            value = 80;
         }
      // set the result to the document
      document.initialize(value,grid);
      document.setGrid(new SymbolMap(session.getNetworkHandler().getPrefs()));
      document.setTitle(dlg.getGroundFieldText());
   }
   /**
    * Creates a new drill archive, named in the dialog, in the production directory, fills it from
    * an imported template or a newly initialised drill, saves it and adds its name to
    * installedDrills. Any exception is shown in an error dialog, and in that case the lists are
    * not refreshed.
    */
   private void createDrill(ActionEvent e)
   {
      try
      {
         NewFileDialog dlg = new NewFileDialog(workspace,session);
         // The dialog receives the installed names; the created name is later inserted right after
         // the index chosen here.
         String names[] = new String[installedDrills.size()];
         installedDrills.copyInto(names);
         if (!dlg.showWithList(names))
            return;
         String title      = dlg.getFileName();
         // Example: the title intro gives intro.3dz in the production directory and intro.3dj as
         // the document file inside the archive root.
         String compressed = title+".3dz";
         String target     = projectState.getProductionDir() + compressed;
         String template   = title+".3dj";
         //
         // create an archive file and set as a template.  the first step depends on whether the user is
         // building from a library drill or an imported template
         //
         PackageArchive drillArchive = PackageArchive.createIn(target,session.getPreferences().getTempDir());
         if (dlg.isCustomSelected()) // this is importing a prebuilt 3d template
         {
            writeDrill(dlg,document);
            PackageArchive library = projectState.getProject().getPage(dlg.getSelectedFileIndex());
            drillArchive.collectFiles(document);
            drillArchive.writeIndex();
            //
            // copy all files except any j definitions out of the source archive
            //
            String files[] = library.getFilePaths();
            for (String file : files)
            {
               String name = FileUtil.baseName(file);
               // package.ini and any .3dj file are not copied from the source archive; every other
               // file is copied into the new archive root under its base name.
               boolean exclude = name.equalsIgnoreCase("package.ini");
               if (!exclude)
                  exclude = FileUtil.extension(name).equalsIgnoreCase("3dj");
               if (!exclude)
                  FileUtil.copyFile(file,drillArchive.getRootDir()+name);
            }
            // The new name goes right after its source: with source index 1 in [a, b, c] it goes
            // to index 2, giving [a, b, new, c].
            installedDrills.add(dlg.getSelectedFileIndex()+1,compressed);
         }
         else
         {
            exportDrill(dlg,document);
            // A drill built from scratch is appended to the end of the installed list.
            installedDrills.add(compressed);
         }
         //
         // in all cases set the new current document address and apply the document
         //
         document.setFileName(drillArchive.getRootDir() + template);
         document.setTemplate(drillArchive);
         document.setLabel(projectState.getProject());
         session.getViewManager().saveDrillAs(document,true,false,7,false,false);
         // Set only after the save, so a save that throws leaves the ready flag unchanged.
         projectState.setReady(true);
      }
      catch(Exception x)
      {
         JOptionPane.showMessageDialog(owner, x.getMessage(), StringResources.getText("productionWizard.PanelPickDrills.53"),JOptionPane.ERROR_MESSAGE);
         return;
      }
      refreshLists();
      updateButtons();
   }
   /**
    * Stores the context the handlers need and must be called before onEnter or any button action;
    * updateButtons compares mode with the review stage.
    */
   void setup(Frame owner,Application session,Drill document,int mode)
   {
      this.owner   = owner;
      this.document = document;
      this.session  = session;
      this.mode    = mode;
   }
   @Override
   void onEnter(int mode)
   {
      updateButtons();
      if (projectState.isDirty())
         return;
      setupThread = new Thread(this);
      setupThread.setName("Pick Drills Setup");
      setupThread.start();
   }
   @Override
   void onLeave()
   {
      String names[] = new String[installedDrills.size()];
      installedDrills.copyInto(names);
      projectState.getProject().setDrillFiles(names);
   }
   /**
    * Wizard stage set by setup; -1 until then.
    */
   private int mode = -1;
   /**
    * Although these fields are declared last, their initialisers run before any constructor body,
    * so initComponents finds every widget already created.
    */
   private final StretchFlowLayout panelLayout = new StretchFlowLayout();
   private final JPanel outerPanel = new JPanel();
   private final JPanel listsPanel = new JPanel();
   private final BorderLayout listsLayout = new BorderLayout();
   private final JPanel leftPanel = new JPanel();
   private final JPanel rightPanel = new JPanel();
   private final JPanel centerPanel = new JPanel();
   private final AntialiasedButton removeButton = new AntialiasedButton();
   private final AntialiasedButton addButton = new AntialiasedButton();
   private final StretchFlowLayout centerLayout = new StretchFlowLayout();
   private final JList availableList = new JList();
   private final BorderLayout leftLayout = new BorderLayout();
   private final BorderLayout rightLayout = new BorderLayout();
   private final JList installedList = new JList();
   private final AntialiasedButton upButton = new AntialiasedButton();
   private final AntialiasedButton downButton = new AntialiasedButton();
   private final TextLabel installedTitle = new TextLabel();
   private final TextLabel availableTitle = new TextLabel();
   private final JPanel topPanel = new JPanel();
   private final PaddedTextArea infoText = new PaddedTextArea();
   private final Border contentBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
   private final JPanel bottomButtonPanel = new JPanel();
   private final JPanel middleButtonPanel = new JPanel();
   private final BorderLayout middleLayout = new BorderLayout();
   private final BorderLayout bottomLayout = new BorderLayout();
   private final JPanel buttonPanel = new JPanel();
   private final AntialiasedButton deleteButton = new AntialiasedButton();
   private final BorderLayout buttonLayout = new BorderLayout();
   private final Border middleBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);
   private final AntialiasedButton resetButton = new AntialiasedButton();
   private final Border buttonBorder = BorderFactory.createEmptyBorder(0, 0, 10, 0);
   private final JPanel progressPanel = new JPanel();
   private final TextLabel progressLabel = new TextLabel();
   private final BorderLayout progressLayout = new BorderLayout();
   private final JPanel createPanel = new JPanel();
   private final AntialiasedButton createButton = new AntialiasedButton();
   private final BorderLayout createLayout = new BorderLayout();
   private final Border bottomBorder = BorderFactory.createEmptyBorder(0, 0, 10, 0);
   private final PaddedTextArea warningText = new PaddedTextArea();
   private final StretchFlowLayout topLayout = new StretchFlowLayout();
   private final JScrollPane installedScroll = new JScrollPane();
   private final JScrollPane availableScroll = new JScrollPane();
}
