/*
 * Provides the text box tool panel: font size buttons, three toggle checks, a template picker,
 * three note buttons, and Delete and Apply buttons. Most controls hold no logic of their own and
 * forward a named event through the ControlPanel controller. clear() rebuilds the template list
 * from the .txtt files in the templates directory. It keeps the templates vector and the combo box
 * in the same order, so a combo index selects the matching template object. The overridden
 * ToolPanel accessors read and set the Framed, Transparent and Serif checks and enable the note
 * buttons.
 */
package py3d.toolpanels;

import app.license.WindowUtil;
import app.curve.ImageItem;
import app.license.FileUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class TextBoxPanel extends ToolPanel
{

  /**
   * Constructor for the TextBoxPanel object
   */
  public TextBoxPanel()
  {
    try
    {
      // The apply button must exist before initComponents(), because that method adds it to
      // southPanel.
      applyButton = new ActionButton();
      initComponents();

      clear();
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }

  }

  /**
   * Constructor for the TextBoxPanel object
   */
  public TextBoxPanel(ControlPanel controller)
  {
    // controller is set before anything else because the apply button and clear() both use it.
    try
    {
      this.controller = controller;
      applyButton = new ActionButton(this.controller);
      initComponents();

      clear();
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }

  private void initComponents() throws Exception
  {
    // Extra width for the Bigger and Smaller buttons on high-DPI screens, so 40 becomes 70 pixels.
    int wide = 0;

    if (WindowUtil.isHighDpi())
    {
      // The high-DPI panel is 10 pixels wider and 7 taller than the normal 346 by 102.
      setSize(new Dimension(356, 109));

      wide = 30;
    }
    else
    {
      setSize(new Dimension(346, 102));
    }

    setLayout(mainLayout);
    fontSizeLabel.setText("Font Size");
    deleteButton.setText("Delete");
    deleteButton.setFixedWidth(70);
    // Delete, Framed, Transparent, Serif, Bigger and Smaller keep no state here. Each click only
    // fires a named zero-argument event through the controller.
    deleteButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        controller.fireZeroEvent("Delete");
      }
    });

    framedCheck.setText("Framed");
    framedCheck.setOpaque(false);
    // Framed starts selected, and isActive reports this check.
    framedCheck.setSelected(true);
    framedCheck.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        controller.fireZeroEvent("Frame");
      }
    });

    transparentCheck.setOpaque(false);
    transparentCheck.setText("Transparent");
    transparentCheck.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        controller.fireZeroEvent("Transparent");
      }
    });

    serifCheck.setOpaque(false);
    serifCheck.setText("Serif");
    serifCheck.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        controller.fireZeroEvent("Serif");
      }
    });

    biggerButton.setText("Bigger");
    biggerButton.setFixedWidth(40 + wide);
    biggerButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        controller.fireZeroEvent("Font Up");
      }
    });

    smallerButton.setMargin(new Insets(2, 2, 2, 2));
    smallerButton.setFixedWidth(40 + wide);
    smallerButton.setText("Smaller");
    smallerButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        controller.fireZeroEvent("Font Down");
      }
    });

    useAboveButton.setText("Use Above");
    useAboveButton.setFixedWidth(60);
    useAboveButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onUseTemplate(e);
      }
    });
    templatesLabel.setText("Templates");
    // Selection changes are tracked so that Edit List... can report the last real template chosen.
    templateCombo.addItemListener(new java.awt.event.ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        onTemplateChanged(e);
      }
    });
    contentPanel.setLayout(contentLayout);
    templatesPanel.setLayout(templatesLayout);
    checkPanel.setLayout(checkLayout);
    sizePanel.setLayout(sizeLayout);
    southPanel.setLayout(southLayout);
    sizeLayout.setHgap(0);
    sizeLayout.setVgap(0);
    checkLayout.setHgap(0);
    checkLayout.setVgap(0);
    templatesLayout.setHgap(0);
    templatesLayout.setVgap(0);
    sizePanel.setBorder(sizeBorder);
    sizePanel.setOpaque(false);
    templateCombo.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));

    quickImportLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
    quickImportLabel.setHorizontalAlignment(SwingConstants.CENTER);
    quickImportLabel.setText("Quick Imports");
    // Clicking this label only records usage and imports nothing.
    quickImportLabel.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        onQuickImportClicked(e);
      }
    });
    notesPanel.setLayout(notesLayout);
    note1Button.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
    note1Button.setMaximumSize(new Dimension(30, 23));
    note1Button.setPreferredSize(new Dimension(24, 16));
    note1Button.setFocusPainted(false);
    note1Button.setMargin(new Insets(2, 2, 2, 2));
    note1Button.setText("Note 1");
    // The three note buttons share onNoteClicked, which tells them apart by event source.
    note1Button.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onNoteClicked(e);
      }
    });
    note2Button.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
    note2Button.setMaximumSize(new Dimension(30, 23));
    note2Button.setPreferredSize(new Dimension(24, 16));
    note2Button.setFocusPainted(false);
    note2Button.setMargin(new Insets(2, 2, 2, 2));
    note2Button.setText("Note 2");
    note2Button.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onNoteClicked(e);
      }
    });
    note3Button.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
    note3Button.setMaximumSize(new Dimension(30, 23));
    note3Button.setPreferredSize(new Dimension(24, 16));
    note3Button.setFocusPainted(false);
    note3Button.setMargin(new Insets(2, 2, 2, 2));
    note3Button.setText("Note 3");
    note3Button.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onNoteClicked(e);
      }
    });
    notePanel.setLayout(notePanelLayout);
    notesPanel.setBorder(notesBorder);
    notesPanel.setOpaque(false);
    notesPanel.setPreferredSize(new Dimension(72, 82));
    notePanel.setBorder(null);
    notesLayout.setHgap(0);
    notesLayout.setVgap(0);

    editButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
    editButton.setPreferredSize(new Dimension(51, 18));
    editButton.setText("Edit");
    editButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onEditTemplates(e);
      }
    });
    templatesPanel.setBorder(templatesBorder);
    templatesPanel.setOpaque(false);
    templatesPanel.setPreferredSize(new Dimension(105, 71));
    notePanelLayout.setHgap(0);
    notePanelLayout.setVgap(0);
    setBorder(outerBorder);
    setOpaque(false);
    checkPanel.setOpaque(false);

    if (WindowUtil.isHighDpi())
    {
      // The check column is 15 pixels wider on high-DPI screens.
      checkPanel.setPreferredSize(new Dimension(90, 51));
    }
    else
    {
      checkPanel.setPreferredSize(new Dimension(75, 51));
    }

    contentPanel.setOpaque(false);
    southPanel.setOpaque(false);
    // contentPanel lays out the size, check, template and note sections in that order.
    contentPanel.add(sizePanel);
    contentPanel.add(checkPanel);
    contentPanel.add(templatesPanel);
    sizePanel.add(fontSizeLabel);
    sizePanel.add(biggerButton);
    sizePanel.add(smallerButton);
    contentPanel.add(notesPanel);
    checkPanel.add(framedCheck);
    checkPanel.add(transparentCheck);
    checkPanel.add(serifCheck);
    templatesPanel.add(templatesLabel);
    templatesPanel.add(templateCombo);
    templatesPanel.add(useAboveButton);
    templatesPanel.add(editButton);
    southPanel.add(deleteButton, BorderLayout.EAST);
    southPanel.add(applyButton, BorderLayout.WEST);
    add(contentPanel, BorderLayout.CENTER);
    add(southPanel, BorderLayout.SOUTH);
    notesPanel.add(quickImportLabel, null);
    notesPanel.add(notePanel, null);
    notePanel.add(note1Button);
    notePanel.add(note2Button);
    notePanel.add(note3Button);
    notesPanel.add(notePanel, BorderLayout.CENTER);

  }

  /**
   * Reloads the list of text box templates.
   */
  @Override
  public void clear()
  {
    Object r;

    // templates and the combo are rebuilt together, so each template's combo index equals its
    // index in templates.
    templates.removeAllElements();

    // The directory path is joined to each file name with no separator, so it must end with one.
    String[] v = FileUtil.listFiles(controller.getContext().getPreferences().getTemplatesDir());

    templateCombo.removeAllItems();
    // The first template that loads enables this again, so an empty directory leaves Use Above
    // disabled.
    useAboveButton.setEnabled(false);

    for (int i = 0; i < v.length; ++i)
    {
      // The suffix match ignores case: a.txtt and b.TXTT load, while c.txt is skipped.
      if (v[i].toLowerCase().endsWith(".txtt"))
      {
        // got one
        try
        {
          r = new ImageItem(controller.getContext().getPreferences().getTemplatesDir() + v[i]);

          templates.add(r);
          templateCombo.addItem(((ImageItem) r).name);
          // Enabled again on every loaded template, which has the same effect as enabling it once.
          useAboveButton.setEnabled(true);
        }
        catch (Exception e)
        {
          // just bail out
          JOptionPane.showMessageDialog(controller.getHost(), "Text Box Template Error: " + e.getMessage());

          // Returns at the first bad template. Templates already loaded are kept, but neither the
          // blank item nor Edit List... is added.
          return;
        }
      }
    }

    if (!useAboveButton.isEnabled())
    {
      // With no templates the combo holds a blank item and then Edit List..., so the edit entry is
      // not the first item.
      templateCombo.addItem("");
    }

    // Edit List... is the last item, and onTemplateChanged treats selecting it as a command.
    templateCombo.addItem("Edit List...");
  }

  private void onUseTemplate(ActionEvent e)
  {
    int i = templateCombo.getSelectedIndex();

    // -1 means nothing is selected. Otherwise the combo index picks the template object at the
    // same position in templates.
    if (i == -1)
    {
      return;
    }

    controller.fireObjectEvent("Use Template", templates.elementAt(i));
  }

  private void onTemplateChanged(ItemEvent e)
  {
    // A selection change also fires a DESELECTED event for the old item, and only the new
    // selection matters here.
    if (e.getStateChange() != ItemEvent.SELECTED)
    {
      return;
    }

    String s = (String) templateCombo.getSelectedItem();

    // Edit List... is a command, not a template. The event carries the last real template, and the
    // combo goes back to its first item so the command can be picked again.
    if (s.equalsIgnoreCase("Edit List..."))
    {
      controller.fireObjectEvent("Edit Template List", previousTemplate);
      templateCombo.setSelectedIndex(0);
      return;
    }

    // Remembered for the next Edit List... request.
    previousTemplate = s;
  }

  private void onNoteClicked(ActionEvent e)
  {
    // Stays -1 if the source is none of the note buttons. Otherwise it becomes 1, 2 or 3,
    // depending on which button fired.
    int i = -1;

    if (e.getSource() == note1Button)
    {
      i = 1;
    }

    if (e.getSource() == note2Button)
    {
      i = 2;
    }

    if (e.getSource() == note3Button)
    {
      i = 3;
    }

    // record it
    controller.logUsage("QuickImport");
    // Usage is recorded before the import event is sent with the note number.
    controller.fireIntEvent("Import Notes", i);
  }

  private void onEditTemplates(ActionEvent e)
  {
    // Read before the reset below, which can change the selection.
    String s = (String) templateCombo.getSelectedItem();

    controller.fireObjectEvent("Edit Template List", previousTemplate);
    templateCombo.setSelectedIndex(0);
    // Assigned after setSelectedIndex, so it overrides any value stored through onTemplateChanged
    // during that reset.
    previousTemplate = s;
  }

  private void onQuickImportClicked(MouseEvent e)
  {
    // record it
    controller.logUsage("QuickImport");
  }

  /**
   * Gets the active attribute of the TextBoxPanel object
   *
   * @return The active value
   */
  @Override
  public boolean isActive()
  {
    // The ToolPanel accessors map onto this panel's checks. Active is the Framed check, selectable
    // is the Transparent check, and selection is the Serif check.
    return framedCheck.isSelected();
  }

  /**
   * Sets the active attribute of the TextBoxPanel object
   *
   * @param b The new active value
   */
  @Override
  public void setActive(boolean b)
  {
    framedCheck.setSelected(b);
  }

  /**
   * Gets the selectable attribute of the TextBoxPanel object
   *
   * @return The selectable value
   */
  @Override
  public boolean isSelectable()
  {
    return transparentCheck.isSelected();
  }

  /**
   * Sets the selectable attribute of the TextBoxPanel object
   *
   * @param b The new selectable value
   */
  @Override
  public void setSelectable(boolean b)
  {
    transparentCheck.setSelected(b);
  }

  /**
   * Gets the selection attribute of the TextBoxPanel object
   *
   * @return The selection value
   */
  @Override
  public boolean hasSelection()
  {
    return serifCheck.isSelected();
  }

  /**
   * Sets the enabled state attribute of the TextBoxPanel object
   *
   * @param b The new enabledState value
   */
  @Override
  public void setEnabledState(boolean b)
  {
    // Selects or clears the Serif check; no control is enabled or disabled here.
    serifCheck.setSelected(b);
  }

  /**
   * Enables or disables the note buttons.
   *
   * @param b     The new enabled value
   * @param index The note button number, or 0 for all of them
   */
  @Override
  public void setEnabledAt(boolean b, int index)
  {
    // Index 0 matches every branch, so all three buttons change. Index 2 changes only Note 2, and
    // any index above 3 or below 0 changes none. The non-short-circuit | gives the same result as
    // || here.
    if (index == 1 | index == 0)
    {
      note1Button.setEnabled(b);
    }

    if (index == 2 | index == 0)
    {
      note2Button.setEnabled(b);
    }

    if (index == 3 | index == 0)
    {
      note3Button.setEnabled(b);
    }

  }

  private final ToolbarButton deleteButton = new ToolbarButton();

  private final CompactButton framedCheck = new CompactButton();

  private final CompactButton transparentCheck = new CompactButton();

  private final CompactButton serifCheck = new CompactButton();

  private final StatusLabel fontSizeLabel = new StatusLabel();

  private final ToolbarButton biggerButton = new ToolbarButton();

  private final ToolbarButton smallerButton = new ToolbarButton();

  private final ToolbarButton useAboveButton = new ToolbarButton();

  private final StatusLabel templatesLabel = new StatusLabel();

  private final ComboBox templateCombo = new ComboBox();

  /**
   * Template objects in combo order; clear() adds only ImageItem entries.
   */
  private final Vector templates = new Vector();

  private final JPanel contentPanel = new JPanel();

  private final JPanel southPanel = new JPanel();

  private final JPanel templatesPanel = new JPanel();

  private final JPanel checkPanel = new JPanel();

  private final JPanel sizePanel = new JPanel();

  private final BorderLayout mainLayout = new BorderLayout();

  private final BoxLayoutAdapter contentLayout = new BoxLayoutAdapter();

  private final StretchFlowLayout templatesLayout = new StretchFlowLayout();

  private final StretchFlowLayout checkLayout = new StretchFlowLayout();

  private final StretchFlowLayout sizeLayout = new StretchFlowLayout();

  private final BorderLayout southLayout = new BorderLayout();

  private final Border sizeBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);

  private final JPanel notesPanel = new JPanel();

  private final TextLabel quickImportLabel = new TextLabel();

  private final JPanel notePanel = new JPanel();

  private final AntialiasedButton note1Button = new AntialiasedButton();

  private final AntialiasedButton note2Button = new AntialiasedButton();

  private final AntialiasedButton note3Button = new AntialiasedButton();

  private final StretchFlowLayout notesLayout = new StretchFlowLayout();

  private final Border notesBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);

  private final AntialiasedButton editButton = new AntialiasedButton();

  private final Border templatesBorder = BorderFactory.createEmptyBorder(0, 3, 0, 3);

  private final StretchFlowLayout notePanelLayout = new StretchFlowLayout();

  private final Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

  /**
   * Created in a constructor before initComponents adds it to southPanel. It is bound to the
   * controller when one is given.
   */
  private ActionButton applyButton;

  /**
   * Null when the no-argument constructor is used.
   */
  private ControlPanel controller;

  /**
   * Name of the last real template selected, or the selection saved by onEditTemplates. It is null
   * until either happens.
   */
  private String previousTemplate = null;

}
