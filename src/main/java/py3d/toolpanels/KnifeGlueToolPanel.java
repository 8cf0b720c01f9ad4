/*
 * Builds a Swing tool panel that switches between a pattern mode and a split mode and sends each
 * button press to the host ControlPanel as a named event, some of them carrying the chosen pattern
 * or split text. Patterns are read from a GroupingTool section of a per-library settings file and
 * shown in a combo that always ends with one extra non-pattern entry. Choosing the editor entry
 * opens a pattern editor; a confirmed result is saved back to the file and the combo is reloaded.
 * The host constructor restores the stick-around, pattern and split choices, and saveSettings
 * writes the same keys back, so the two round-trip.
 */
package py3d.toolpanels;

import app.license.IniFile;
import app.license.WindowUtil;
import app.ui.widgets.PaddedTextArea;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.bridge.routing.RegroupPatternEditor;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.CompactComboBox;
import py3d.control.CompactToggle;
import py3d.control.ControlPanel;
import py3d.control.ToolbarButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class KnifeGlueToolPanel
  extends JPanel
{

  /**
   * Initializes a new instance of the KnifeGlueToolPanel class.
   */
  public KnifeGlueToolPanel()
  {
    // Without a host, host and toolFile stay null, so only the components are built: no patterns
    // are loaded and no settings are restored.
    try
    {
      initComponents();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  public KnifeGlueToolPanel(ControlPanel parent)
  {
    try
    {
      // Order matters: host must be set before initComponents, which builds the apply button with
      // it, and toolFile must exist before loadPatterns reads from it.
      host = parent;
      toolFile = new IniFile(parent.getApp().getPreferences().getLibraryPath("knifeGlueTool.txt"));
      initComponents();
      loadPatterns();
      // The apply button is usable only while stick-around is off, so its final state is decided
      // after the saved stick-around value (default true) is restored.
      applyButton.setEnabled(false);

      stickAroundCheck.setSelected(parent.getApp().getNetworkHandler().getControlPanelBoolean("KnifeGlue","stickAround",true));
      applyButton.setEnabled(!isStickAround());

      // Saved choices are matched by their text, with an empty default, so a pattern or split text
      // that no longer exists in the combo cannot be restored this way.
      patternCombo.setSelectedItem(parent.getApp().getNetworkHandler().getControlPanelString("KnifeGlue","lastPattern",""));
      splitCombo.setSelectedItem(parent.getApp().getNetworkHandler().getControlPanelString("KnifeGlue","lastSplit",""));

      westPanel.setBackground(parent.getApp().getDialogs().getBaseColor());
      updateUndoText();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Initializes the components.
   */
  private void initComponents()
                       throws Exception
  {
    // The hint area's border is cleared first so that it sits flush next to the stick-around check
    // in the bottom strip.
    stickHintArea.setBorder(null);
    setLayout(mainLayout);
    // Button widths are 60 (narrow) and 100 (wide) by default, and 90 and 120 on high-resolution
    // screens; the panel size is 386 by 126 in both branches.
    int narrowWidth = 60;
    int wideWidth = 100;
    if (WindowUtil.isHighResolution())
    {
      setSize(new Dimension(386, 126));
      narrowWidth = 90;
      wideWidth = 120;
    }
    else
    {
      setSize(new Dimension(386, 126));
    }
    // Created here rather than as a final field because it takes the host, which only the
    // ControlPanel constructor sets beforehand; the no-argument constructor passes null.
    applyButton = new ActionButton(host);

    patternRadio.setText(StringResources.getText("toolPanels.KnifeGlueToolPanel.9"));
    patternRadio.setOpaque(false);
    patternRadio.setToolTipText(StringResources.getText("toolPanels.KnifeGlueToolPanel.10"));
    // The pattern radio starts selected, so the panel opens in pattern mode, and updateUndoText
    // picks the matching caption at the end of construction.
    patternRadio.setSelected(true);
    patternRadio.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        selectPatternMode();
      }
    });

    splitRadio.setOpaque(false);
    splitRadio.setToolTipText(StringResources.getText("toolPanels.KnifeGlueToolPanel.11"));
    splitRadio.setText(StringResources.getText("toolPanels.KnifeGlueToolPanel.12"));
    splitRadio.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent arg0)
      {
        selectSplitMode();
      }
    });
    // Knife All goes through onKnifeAll, which also forces split mode before firing.
    knifeAllButton.setToolTipText(StringResources.getText("toolPanels.KnifeGlueToolPanel.13"));
    knifeAllButton.setText(StringResources.getText("toolPanels.KnifeGlueToolPanel.14"));
    knifeAllButton.setFixedWidth(wideWidth);
    knifeAllButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        onKnifeAll(event);
      }

    });
    patternButton.setText(StringResources.getText("toolPanels.KnifeGlueToolPanel.15"));
    patternButton.setFixedWidth(wideWidth);
    patternButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        onPatternAction(event);
      }

    });
    splitButton.setText(StringResources.getText("toolPanels.KnifeGlueToolPanel.16"));
    splitButton.setFixedWidth(wideWidth);
    splitButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        // The Split event carries the split combo's current text, which is one of the ten resource
        // strings added below.
        host.fireStringEvent("Split",(String)
        splitCombo.getSelectedItem());
      }

    });
    predictButton.setText(StringResources.getText("toolPanels.KnifeGlueToolPanel.18"));
    predictButton.setFixedSize(new Dimension(narrowWidth, 40));
    // One click on predict does two things: the mouse press opens a help topic, and the action
    // fires Predict.
    predictButton.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mousePressed(java.awt.event.MouseEvent e)
      {
             host.openTopic("RegroupFindNext");
      }
    });
    predictButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        host.fireZeroEvent("Predict");
      }
    });
    // Revert and Undo send plain zero-argument events; what they undo is decided by the host.
    revertButton.setToolTipText(StringResources.getText("toolPanels.KnifeGlueToolPanel.21"));
    revertButton.setText(StringResources.getText("toolPanels.KnifeGlueToolPanel.22"));
    revertButton.setFixedWidth(narrowWidth);
    revertButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        host.fireZeroEvent("Revert");
      }
    });
    undoButton.setToolTipText(StringResources.getText("toolPanels.KnifeGlueToolPanel.24"));
    undoButton.setText(StringResources.getText("toolPanels.KnifeGlueToolPanel.25"));
    undoButton.setFixedSize(new Dimension(narrowWidth, 40));
    undoButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        host.fireZeroEvent("UndoLast");
      }

    });
    // Both combos use a 10-point font and an 18-pixel maximum height with near-unbounded width, so
    // the box layouts stretch them only horizontally.
    patternCombo.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
    patternCombo.setMaximumSize(new Dimension(32767, 18));
    patternCombo.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mouseClicked(java.awt.event.MouseEvent e)
      {
        onPatternClick(e);
      }
    });
    patternCombo.addItemListener(new java.awt.event.ItemListener()
    {
      public void itemStateChanged(java.awt.event.ItemEvent e)
      {
        onPatternChanged(e);
      }
    });
    // Checked by default here; the ControlPanel constructor then replaces this with the saved
    // value.
    stickAroundCheck.setSelected(true);
    stickAroundCheck.setText("");
    stickAroundCheck.setForeground(Color.red);
    stickAroundCheck.setOpaque(false);
    stickAroundCheck.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        // Keeps the apply button usable only while stick-around is off.
        applyButton.setEnabled(!isStickAround());
      }
    });
    // The secondary-group button has no mode check of its own; it always sends 2ndryGroup.
    secondaryGroupButton.setText(StringResources.getText("toolPanels.KnifeGlueToolPanel.29"));
    secondaryGroupButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        host.fireZeroEvent("2ndryGroup");
      }
    });

    // The saved lastSplit value is matched against these texts, so changing one of these resource
    // strings stops a saved selection from being restored.
    splitCombo.addItem(StringResources.getText("toolPanels.KnifeGlueToolPanel.31"));
    splitCombo.addItem(StringResources.getText("toolPanels.KnifeGlueToolPanel.32"));
    splitCombo.addItem(StringResources.getText("toolPanels.KnifeGlueToolPanel.33"));
    splitCombo.addItem(StringResources.getText("toolPanels.KnifeGlueToolPanel.34"));
    splitCombo.addItem(StringResources.getText("toolPanels.KnifeGlueToolPanel.38"));
    splitCombo.addItem(StringResources.getText("toolPanels.KnifeGlueToolPanel.35"));
    splitCombo.addItem(StringResources.getText("toolPanels.KnifeGlueToolPanel.39"));
    splitCombo.addItem(StringResources.getText("toolPanels.KnifeGlueToolPanel.36"));
    splitCombo.addItem(StringResources.getText("toolPanels.KnifeGlueToolPanel.41"));
    splitCombo.addItem(StringResources.getText("toolPanels.KnifeGlueToolPanel.37"));
    splitCombo.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
    splitCombo.setMaximumSize(new Dimension(32767, 18));
    splitCombo.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mouseClicked(java.awt.event.MouseEvent e)
      {
        onSplitClick(e);
      }
    });
    westPanel.setLayout(westLayout);
    westLayout.setAlignment(FlowLayout.CENTER);
    westLayout.setHgap(0);
    westLayout.setVgap(10);
    knifeRowPanel.setLayout(splitLayout);
    stickRowPanel.setLayout(stickLayout);
    splitRowPanel.setLayout(patternLayout);
    patternRowPanel.setLayout(rowLayout);
    buttonColumnPanel.setLayout(buttonLayout);
    contentPanel.setLayout(contentLayout);
    buttonLayout.setHgap(0);
    buttonLayout.setVgap(0);
    bottomPanel.setLayout(bottomLayout);
    extraPanel.setLayout(extraLayout);
    contentLayout.setHgap(0);
    contentLayout.setVgap(0);
    patternPanel.setLayout(patternPanelLayout);
    patternPanelLayout.setAlignment(FlowLayout.RIGHT);
    patternPanelLayout.setHgap(0);
    patternPanelLayout.setVgap(0);
    spacerPanelOne.setMaximumSize(new Dimension(10, 10));
    spacerPanelOne.setOpaque(false);
    spacerPanelTwo.setMaximumSize(new Dimension(10, 10));
    spacerPanelTwo.setOpaque(false);
    spacerPanelThree.setMaximumSize(new Dimension(10, 10));
    spacerPanelThree.setOpaque(false);
    stickHintArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
    stickHintArea.setOpaque(false);
    stickHintArea.setEditable(false);
    stickHintArea.setText(StringResources.getText("toolPanels.KnifeGlueToolPanel.40"));
    stickHintArea.setLineWrap(true);
    stickHintArea.setWrapStyleWord(true);
    stickHintArea.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mouseClicked(java.awt.event.MouseEvent e)
      {
        // Clicking the hint text toggles the checkbox through doClick, so its action listener runs
        // and the apply button follows.
        stickAroundCheck.doClick();
      }
    });
    rightPanel.setLayout(rightLayout);
    rightLayout.setAlignment(FlowLayout.RIGHT);
    rightLayout.setHgap(0);
    rightLayout.setVgap(0);
    westPanel.setBorder(bevelBorder);
    setBorder(emptyBorder);
    setOpaque(false);
    contentPanel.setOpaque(false);
    knifeRowPanel.setOpaque(false);
    stickRowPanel.setOpaque(false);
    splitRowPanel.setOpaque(false);
    patternRowPanel.setOpaque(false);
    buttonColumnPanel.setOpaque(false);
    extraPanel.setOpaque(false);
    patternPanel.setOpaque(false);
    bottomPanel.setOpaque(false);
    rightPanel.setOpaque(false);
    // Content rows, top to bottom: the knife-all button; the pattern button and pattern combo; the
    // split button and split combo; the secondary-group button. Every row except the first ends
    // with a 10-pixel spacer.
    contentPanel.add(knifeRowPanel);
    contentPanel.add(stickRowPanel);
    contentPanel.add(splitRowPanel);
    contentPanel.add(patternRowPanel);
    knifeRowPanel.add(knifeAllButton);
    stickRowPanel.add(patternButton);
    stickRowPanel.add(patternCombo);
    stickRowPanel.add(spacerPanelOne);
    splitRowPanel.add(splitButton);
    splitRowPanel.add(splitCombo);
    splitRowPanel.add(spacerPanelTwo);
    patternRowPanel.add(secondaryGroupButton);
    patternRowPanel.add(spacerPanelThree);
    westPanel.add(patternRadio);
    westPanel.add(splitRadio);
    buttonColumnPanel.add(predictButton);
    buttonColumnPanel.add(undoButton);
    // The button group keeps the two radios mutually exclusive for user clicks; the code below
    // also sets both of them explicitly when it changes modes.
    modeGroup.add(patternRadio);
    modeGroup.add(splitRadio);
    // Final frame: content in the center, the predict and undo column to the east, the mode radios
    // to the west, and a bottom strip with apply (west), stick-around check and hint (center) and
    // revert (east).
    add(contentPanel, BorderLayout.CENTER);
    add(bottomPanel, BorderLayout.SOUTH);

    add(buttonColumnPanel, BorderLayout.EAST);
    extraPanel.add(stickAroundCheck);
    extraPanel.add(stickHintArea);
    add(westPanel, BorderLayout.WEST);
    bottomPanel.add(patternPanel, BorderLayout.WEST);
    patternPanel.add(applyButton, null);
    bottomPanel.add(extraPanel, BorderLayout.CENTER);
    bottomPanel.add(rightPanel, BorderLayout.EAST);
    rightPanel.add(revertButton);

  }

  private void updateUndoText()
  {
    // The undo caption follows the mode: key 25 in split mode (the same text set at construction)
    // and key 26 otherwise. Both mode switches and the host constructor call this.
    if(splitRadio.isSelected())
      undoButton.setText(StringResources.getText("toolPanels.KnifeGlueToolPanel.25"));
    else
      undoButton.setText(StringResources.getText("toolPanels.KnifeGlueToolPanel.26"));
  }

  /**
   * Called when the knife-all button is clicked.
   */
  private void onKnifeAll(ActionEvent event)
  {
    // Sets the radios to split directly rather than through selectSplitMode, so no Mode event is
    // fired and the undo caption is not refreshed before Knife All is sent.
    splitRadio.setSelected(true);
    patternRadio.setSelected(false);
    host.fireZeroEvent("Knife All");
  }

  /**
   * Called when clicking Pattern Button.
   */
  private void onPatternAction(ActionEvent event)
  {
    // The pattern is read once, before the modal confirm dialog opens, so the event sends the
    // value the user was asked about.
    String currentPattern = (String) patternCombo.getSelectedItem();

    JOptionPane pane = new JOptionPane();
    int reply = pane.showConfirmDialog(host,
                                       StringResources.getText("toolPanels.KnifeGlueToolPanel.42")+(String)patternCombo.getSelectedItem()+StringResources.getText("toolPanels.KnifeGlueToolPanel.43")+StringResources.getText("toolPanels.KnifeGlueToolPanel.44"),
                                       StringResources.getText("toolPanels.KnifeGlueToolPanel.45"),
                                       JOptionPane.YES_NO_OPTION);
    // Only a Yes reply sends the pattern; afterwards the radios move to split mode, again without
    // a Mode event.
    if (reply == JOptionPane.YES_OPTION)
    {
      splitRadio.setSelected(true);
      patternRadio.setSelected(false);
      host.fireStringEvent("Pattern", currentPattern);
    }
  }

  /**
   * Gets the patterns out of the comboBox, leaving out the last entry.
   */
  private Vector getPatterns()
  {
    Vector patterns = new Vector();
    // Stops one short of the item count to drop the trailing non-pattern entry that loadPatterns
    // appends. For example, AB, ABC and that entry give [AB, ABC]; zero or one item gives an empty
    // vector.
    for (int i = 0; i < patternCombo.getItemCount() - 1; i++)
      patterns.addElement(patternCombo.getItemAt(i));
    return patterns;
  }

  /**
   * Allows editing of the patterns.
   */
  private void onPatternChanged(ItemEvent e)
  {

    // When nothing is selected the index is -1; returning here keeps the String cast and the
    // comparison below from running on a null item.
    if(patternCombo.getSelectedIndex()==-1) return;



    // open the pattern editor when its entry is chosen
    if (((String) patternCombo.getSelectedItem()).equalsIgnoreCase(StringResources.getText("toolPanels.KnifeGlueToolPanel.47")))
    {
      // The editor starts from the current patterns minus the trailing entry, and its parent is
      // the host's own host; the confirmed flag is read right after setVisible returns.
      RegroupPatternEditor gui = new RegroupPatternEditor(host.getHost(), getPatterns());
      gui.setVisible(true);
      if (gui.isConfirmed())
        savePatterns(gui.getPatterns());
      // The combo is rebuilt from the file whether or not the edit was confirmed, which discards
      // the current items, including the selected editor entry.
      loadPatterns();
    }

  }

  /**
   * Sets the patterns back into the Combo.
   */
  private void loadPatterns()
  {
    // A non-empty stored list is shown as stored, followed by one extra entry.
    String[] patterns = toolFile.getStringArray("GroupingTool", "Patterns");
    patternCombo.removeAllItems();
    if (patterns.length > 0)
    {
      for (int i = 0; i < patterns.length; i++)
        patternCombo.addItem(patterns[i]);
      patternCombo.addItem(StringResources.getText("toolPanels.KnifeGlueToolPanel.50"));
    }
    else
    {
      // With nothing stored, five built-in patterns are offered, again followed by one extra
      // entry, so on first use getPatterns hands the editor these five.
      patternCombo.addItem("AB");
      patternCombo.addItem("ABC");
      patternCombo.addItem("ABCD");
      patternCombo.addItem("AABB");
      patternCombo.addItem("AAAABBBB");
      patternCombo.addItem(StringResources.getText("toolPanels.KnifeGlueToolPanel.56"));
    }
  }

  /**
   * Saves user patterns to the tool file.
   */
  private void savePatterns(Vector v)
  {
    String[] patterns = new String[v.size()];
    // Each element is cast to String, so the vector from the editor must hold only strings.
    for (int i = 0; i < v.size(); i++)
      patterns[i] = (String) v.elementAt(i);
    // The array replaces the stored Patterns key, and tryRefresh is called before loadPatterns
    // reads the same key again.
    toolFile.setArray("GroupingTool", "Patterns", patterns);
    toolFile.tryRefresh();
  }

  /**
   * Show the Pattern help
   */
  private void onPatternClick(java.awt.event.MouseEvent e)
  {
    // A click on the pattern combo opens the RegroupPattern help topic.
    host.openTopic("RegroupPattern");
  }

  /**
   * Show the split help
   */
  private void onSplitClick(java.awt.event.MouseEvent e)
  {
    // A click on the split combo opens the RegroupSplit help topic.
    host.openTopic("RegroupSplit");
  }

  /**
   * Set only by the ControlPanel constructor; loadPatterns and savePatterns both need it.
   */
  private IniFile toolFile;
  /**
   * Receives every event this panel fires and opens its help topics; it is null after the
   * no-argument constructor.
   */
  private ControlPanel host;
  private ActionButton applyButton;
  private final ToolbarButton knifeAllButton = new ToolbarButton();
  private final ToolbarButton revertButton = new ToolbarButton();
  private final CompactToggle patternRadio = new CompactToggle();
  private final CompactToggle splitRadio = new CompactToggle();
  private final ToolbarButton predictButton = new ToolbarButton();
  private final ToolbarButton patternButton = new ToolbarButton();
  private final CompactComboBox patternCombo = new CompactComboBox();
  private final CompactButton stickAroundCheck = new CompactButton();
  private final ToolbarButton secondaryGroupButton = new ToolbarButton();
  private final CompactComboBox splitCombo = new CompactComboBox();
  private final ToolbarButton splitButton = new ToolbarButton();
  private final ToolbarButton undoButton = new ToolbarButton();
  private final JPanel contentPanel = new JPanel();
  private final JPanel bottomPanel = new JPanel();
  private final JPanel westPanel = new JPanel();
  private final ButtonGroup modeGroup = new ButtonGroup();
  private final StretchFlowLayout westLayout = new StretchFlowLayout();
  private final JPanel patternRowPanel = new JPanel();
  private final JPanel splitRowPanel = new JPanel();
  private final JPanel stickRowPanel = new JPanel();
  private final JPanel knifeRowPanel = new JPanel();
  private final JPanel buttonColumnPanel = new JPanel();
  private final BorderLayout mainLayout = new BorderLayout();
  private final BoxLayoutAdapter stickLayout = new BoxLayoutAdapter();
  private final BoxLayoutAdapter splitLayout = new BoxLayoutAdapter();
  private final BoxLayoutAdapter patternLayout = new BoxLayoutAdapter();
  private final StretchFlowLayout buttonLayout = new StretchFlowLayout();
  private final StretchFlowLayout contentLayout = new StretchFlowLayout();
  private final BorderLayout bottomLayout = new BorderLayout();
  private final JPanel extraPanel = new JPanel();
  private final JPanel patternPanel = new JPanel();
  private final StretchFlowLayout patternPanelLayout = new StretchFlowLayout();
  private final JPanel spacerPanelOne = new JPanel();
  private final JPanel spacerPanelTwo = new JPanel();
  private final JPanel spacerPanelThree = new JPanel();
  private final BoxLayoutAdapter rowLayout = new BoxLayoutAdapter();
  private final PaddedTextArea stickHintArea = new PaddedTextArea();
  private final BoxLayoutAdapter extraLayout = new BoxLayoutAdapter();
  private final JPanel rightPanel = new JPanel();
  private final StretchFlowLayout rightLayout = new StretchFlowLayout();

  private final Border emptyBorder = BorderFactory.createEmptyBorder(3,3,3,3);
  private final Border bevelBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(117,117,117), new Color(168,168,168));

  public void onDispose()
  {

  }

  public boolean isStickAround()
  {
    // When true, the apply button stays disabled.
    return stickAroundCheck.isSelected();
  }

  public void selectPatternMode()
  {
    // Sets both radios, refreshes the undo caption, disables predict and then sends Mode, so the
    // host sees the new state when the event arrives.
    splitRadio.setSelected(false);
    patternRadio.setSelected(true);
    updateUndoText();
    setPredictEnabled(false);
    host.fireZeroEvent("Mode");
  }

  public void selectSplitMode()
  {
    // Same sequence as selectPatternMode, except that the predict button's enabled state is left
    // unchanged.
    splitRadio.setSelected(true);
    patternRadio.setSelected(false);
    updateUndoText();
    host.fireZeroEvent("Mode");
  }

  public boolean isPatternMode()
  {
    return patternRadio.isSelected();
  }

  public void setPredictEnabled(boolean enabled)
  {
    predictButton.setEnabled(enabled);
  }

  public void setPatternEnabled(boolean enabled)
  {
    // One flag enables or disables both the pattern and the split action buttons.
    patternButton.setEnabled(enabled);
    splitButton.setEnabled(enabled);
  }

  public void setUndoEnabled(boolean enabled)
  {
    undoButton.setEnabled(enabled);
  }


  public void saveSettings()
  {
   // Writes the same KnifeGlue section and keys that the ControlPanel constructor reads, so the
   // stick-around state and both combo choices are restored on the next construction.
   Preferences pref = host.getApp().getNetworkHandler();
   pref.setControlPanelBoolean("KnifeGlue","stickAround",stickAroundCheck.isSelected());
   pref.setControlPanelString("KnifeGlue","lastPattern",(String)patternCombo.getSelectedItem());
   pref.setControlPanelString("KnifeGlue","lastSplit",(String)splitCombo.getSelectedItem());
  }


}
