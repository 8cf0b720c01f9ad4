/*
 * A modal editor where the user marks which help prompts should be shown, using a HelperList model
 * that is also the central list component. Add and remove set the selected entry's check state,
 * and enable and disable set every entry's. After each change updateButtons re-evaluates the
 * selection, and the model's property-change events refresh the description area and the buttons.
 * OK asks the model to save the checked states and hides; Cancel only hides. On first opening, the
 * dialog shows its own help entry through HelperManager and then reloads the model's entries.
 */
package app.help;

import py3d.app.Application;
import py3d.app.StringResources;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;

import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class HelperEditorDialog extends JDialog
{
  /**
   * Set only by the Application constructor; onWindowOpened relies on it.
   */
  private HelperManager helper;
  /**
   * Holds the entries and their check state, and is itself placed in propertyPanel as the visible
   * list.
   */
  private final HelperList model = new HelperList();

  private final JPanel contentPanel = new JPanel();
  private final BorderLayout contentLayout = new BorderLayout();
  private final JPanel centerPanel = new JPanel();
  private final JPanel bottomPanel = new JPanel();
  private final JPanel eastPanel = new JPanel();
  private final JPanel eastButtonsPanel = new JPanel();
  private final BorderLayout eastLayout = new BorderLayout();
  private final AntialiasedButton enableButton = new AntialiasedButton();
  private final AntialiasedButton disableButton = new AntialiasedButton();
  private final AntialiasedButton cancelButton = new AntialiasedButton();
  private final AntialiasedButton okButton = new AntialiasedButton();
  private final StretchFlowLayout buttonLayout = new StretchFlowLayout();
  private final AntialiasedButton addButton = new AntialiasedButton();
  private final AntialiasedButton removeButton = new AntialiasedButton();
  private final BorderLayout centerLayout = new BorderLayout();
  private final JPanel propertyPanel = new JPanel();
  private final JPanel southPanel = new JPanel();
  private final BorderLayout southLayout = new BorderLayout();
  private final PaddedTextArea descriptionText = new PaddedTextArea();
  private final BorderLayout propertyLayout = new BorderLayout();
  private final BorderLayout editorLayout = new BorderLayout();
  private final JPanel editorPanel = new JPanel();
  private final JScrollPane editorScroll = new JScrollPane();
  private final TextLabel titleLabel = new TextLabel();
  private final PaddedTextArea labelText = new PaddedTextArea();
  private final JPanel footerPanel = new JPanel();
  private final PaddedTextArea valueText = new PaddedTextArea();
  private final PaddedTextArea hintText = new PaddedTextArea();
  private final JPanel checkPanel = new JPanel();
  private final StretchFlowLayout checkLayout = new StretchFlowLayout();
  private final TextLabel checkLabel = new TextLabel();
  private final TextLabel footerLabel = new TextLabel();
  private final JPanel rowPanel = new JPanel();

  /**
   * Builds the widgets, overrides the packed size with 600x500, passes okButton and cancelButton
   * as the two default-button roles and centres on the parent. Setup exceptions are printed and
   * construction continues.
   */
  public HelperEditorDialog(Frame parent, String title, boolean modal)
  {
    super(parent, title, modal);

    try
    {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      initComponents();
      pack();
      setSize(new Dimension(600, 500));
      WindowUtil.setDefaultButtons(getRootPane(), okButton, cancelButton);
      WindowUtil.centerOnParent(parent, this);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Non-modal with a new Frame owner and no Application, so helper stays null and the model is
   * never loaded.
   */
  public HelperEditorDialog()
  {
    this(new Frame(), "HelperEditor", false);
  }

  public HelperEditorDialog(Frame parent, Application app)
  {
    this(parent, StringResources.getText("crew.HelperEditor.1"), true);
    // The base constructor has already run initComponents, so the model's change listener is in
    // place before load and any events load fires reach onModelChanged.
    this.helper = app.getNavigator(); 
    model.load(app);
    // These replace the pink and orange placeholders set in initComponents.
    contentPanel.setBackground(app.getDialogs().getBaseColor()); 
    bottomPanel.setBackground(app.getDialogs().getDarkColor());
    // Sets the add and remove buttons from the loaded selection; with nothing selected both start
    // disabled.
    updateButtons();
  }

  private void initComponents() throws Exception
  {
    descriptionText.setBorder(null);
    labelText.setBorder(null);
    valueText.setBorder(null);
    hintText.setBorder(null);
    contentPanel.setLayout(contentLayout);
    bottomPanel.setLayout(eastLayout);
    enableButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    enableButton.setText(StringResources.getText("crew.HelperEditor.3"));
    enableButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onEnable(e);
      }
    });
    // The font family name for this button is read from the string resources.
    disableButton.setFont(new Font(StringResources.getText("crew.HelperEditor.4"), Font.PLAIN, 11));
    disableButton.setText(StringResources.getText("crew.HelperEditor.5"));
    disableButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onDisable(e);
      }
    });
    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    cancelButton.setText(StringResources.getText("crew.HelperEditor.7"));
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onCancel(e);
      }
    });
    okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    okButton.setText(StringResources.getText("crew.HelperEditor.9"));
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onOk(e);
      }
    });
    eastPanel.setLayout(buttonLayout);
    addButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    addButton.setText(StringResources.getText("crew.HelperEditor.11"));
    addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onAdd(e);
      }
    });
    removeButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    removeButton.setText(StringResources.getText("crew.HelperEditor.13"));
    removeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onRemove(e);
      }
    });
    centerPanel.setLayout(centerLayout);
    propertyPanel.setLayout(propertyLayout);
    descriptionText.setFont(new Font("Dialog", Font.PLAIN, 12));
    descriptionText.setEditable(false);
    descriptionText.setText(StringResources.getText("crew.HelperEditor.15"));
    descriptionText.setLineWrap(true);
    descriptionText.setWrapStyleWord(true);
    southPanel.setLayout(southLayout);
    titleLabel.setFont(new Font("Dialog", Font.BOLD, 11));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText(StringResources.getText("crew.HelperEditor.17"));
    southPanel.setBorder(null);
    southPanel.setOpaque(false);
    // Only the 250-pixel height matters in BorderLayout's south slot; the width is ignored.
    southPanel.setPreferredSize(new Dimension(10, 250));
    propertyPanel.setBorder(BorderFactory.createEtchedBorder());
    propertyPanel.setOpaque(false);
    editorPanel.setLayout(editorLayout);
    editorPanel.setBorder(BorderFactory.createEtchedBorder());
    // Every property change from the model, whatever its name, goes to onModelChanged.
    model.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent e)
      {
        onModelChanged(e);
      }
    });
    labelText.setFont(new Font("Dialog", Font.PLAIN, 11));
    labelText.setOpaque(false);
    labelText.setEditable(false);
    labelText.setText(StringResources.getText("crew.HelperEditor.19"));
    labelText.setLineWrap(true);
    labelText.setWrapStyleWord(true);
    valueText.setFont(new Font("Dialog", Font.PLAIN, 11));
    valueText.setOpaque(false);
    valueText.setEditable(false);
    valueText.setText(StringResources.getText("crew.HelperEditor.21"));
    valueText.setLineWrap(true);
    valueText.setWrapStyleWord(true);
    hintText.setFont(new Font("Dialog", Font.PLAIN, 11));
    hintText.setOpaque(false);
    hintText.setEditable(false);
    hintText.setText(StringResources.getText("crew.HelperEditor.23"));
    hintText.setLineWrap(true);
    hintText.setWrapStyleWord(true);
    checkPanel.setLayout(checkLayout);
    checkPanel.setBorder(BorderFactory.createEtchedBorder());
    checkPanel.setOpaque(false);
    checkLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    checkLabel.setHorizontalAlignment(SwingConstants.CENTER);
    checkLabel.setText(StringResources.getText("crew.HelperEditor.25"));
    rowPanel.setOpaque(false);
    // Fixed 30-pixel height for the strip holding footerLabel above the description area.
    rowPanel.setPreferredSize(new Dimension(10, 30));
    footerLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    footerLabel.setText(StringResources.getText("crew.HelperEditor.27"));
    footerPanel.setOpaque(false);
    footerPanel.setPreferredSize(new Dimension(10, 20));
    // windowOpened fires once, the first time the dialog becomes visible.
    addWindowListener(new java.awt.event.WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
        onWindowOpened(e);
      }
    });
    bottomPanel.setBackground(Color.orange);
    bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    contentPanel.setBackground(Color.pink);
    eastButtonsPanel.setOpaque(false);
    eastPanel.setOpaque(false);
    centerPanel.setOpaque(false);

    // Layout: the list and description area fill the centre, a stretch-flow column of labels and
    // buttons sits east, and OK and Cancel are on the bottom bar's east side.
    this.getContentPane().add(contentPanel);
    contentPanel.add(bottomPanel, BorderLayout.SOUTH);
    contentPanel.add(eastPanel, BorderLayout.EAST);
    // The east column runs top to bottom: title, label text, the add and remove box, a spacer,
    // enable-all, value text, disable-all and hint text.
    eastPanel.add(titleLabel);
    eastPanel.add(labelText);
    eastPanel.add(checkPanel);
    eastPanel.add(footerPanel);
    eastPanel.add(enableButton);
    eastPanel.add(valueText);
    eastPanel.add(disableButton);
    eastPanel.add(hintText);
    checkPanel.add(checkLabel);
    checkPanel.add(addButton);
    checkPanel.add(removeButton);
    contentPanel.add(centerPanel, BorderLayout.CENTER);
    eastButtonsPanel.add(okButton);
    eastButtonsPanel.add(cancelButton);
    bottomPanel.add(eastButtonsPanel, BorderLayout.EAST);
    centerPanel.add(propertyPanel, BorderLayout.CENTER);
    propertyPanel.add(model, BorderLayout.CENTER);
    centerPanel.add(southPanel, BorderLayout.SOUTH);
    southPanel.add(editorPanel, BorderLayout.CENTER);
    // The scroll pane shows descriptionText, which onModelChanged fills with the selected entry's
    // name.
    editorScroll.getViewport().add(descriptionText);
    southPanel.add(rowPanel, BorderLayout.NORTH);
    rowPanel.add(footerLabel);
    editorPanel.add(editorScroll, BorderLayout.CENTER);
  }

  /**
   * With no selection both buttons are off. Otherwise exactly one is enabled: add when the
   * selected entry is unchecked, remove when it is checked.
   */
  private void updateButtons()
  {
    if (!model.hasSelection())
    {
      addButton.setEnabled(false);
      removeButton.setEnabled(false);
      return;
    }
    boolean checked = model.isSelectedChecked();
    addButton.setEnabled(!checked);
    removeButton.setEnabled(checked);
  }

  private void onModelChanged(PropertyChangeEvent e)
  {
    // The description area shows the selected entry's name, not a separate description text.
    descriptionText.setText(model.getSelectedName());
    updateButtons();
  }

  private void onCancel(ActionEvent e)
  {
    // Does not call saveChecked, so check changes made in this session are not saved through the
    // model.
    setVisible(false);
  }

  private void onOk(ActionEvent e)
  {
    // Saves before hiding, so the model's state is persisted while the dialog still exists.
    model.saveChecked();
    setVisible(false);
  }

  private void onAdd(ActionEvent e)
  {
    model.setSelectedChecked(true);
    // Refreshing flips which of add and remove is enabled, because the selection's check state
    // just changed.
    updateButtons();
  }

  private void onRemove(ActionEvent e)
  {
    model.setSelectedChecked(false);
    updateButtons();
  }

  private void onEnable(ActionEvent e)
  {
    // Changes every entry, which can also change the selected one, so the buttons are refreshed
    // afterwards.
    model.setAllChecked(true);
    updateButtons();
  }

  private void onDisable(ActionEvent e)
  {
    model.setAllChecked(false);
    updateButtons();
  }

  private void onWindowOpened(WindowEvent e)
  {
    // Shows this dialog's own help entry only if its prompt is still enabled. Passing false hides
    // that help dialog's editor button, so it cannot open another editor on top of this one.
    if (helper.isHelpEnabled("HelperEditor"))
    {
      helper.showHelpWithCloseButton("HelperEditor", false);
      // The help dialog is modal, so this reload and the repaint run only after it has been
      // dismissed.
      model.reloadEntries();
      repaint();
    }
  }
}
