/*
 * Offers the first choice in the activation dialog: four radio buttons in one ButtonGroup, two of
 * them paired with help text that can be clicked. initComponents builds and wires everything once.
 * Each radio's action calls back into the owning ActivatorDialog to enable its Next button and
 * make it blink, and the three query methods let callers read which path was picked. onEnter runs
 * when the panel is shown: it sets the dialog's button labels and hides the activation and serial
 * rows when the updater reports a restricted install, unless a setup flag overrides that. It also
 * presses Next by itself when an auto-fill file is present.
 */
package py3d.activation;

import py3d.app.StringResources;
import app.license.FileUtil;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.PaddedTextArea;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class MainSelectionPanel extends BasePanel
{
  /**
   * Owning dialog, used by onOptionChanged and onEnter; only the one-argument constructor sets it,
   * and it stays null after the no-argument constructor.
   */
  private ActivatorDialog parent;

  private JPanel optionsPanel = new JPanel();
  private AntialiasedRadioButton activationRadio = new AntialiasedRadioButton();
  private BorderLayout optionsLayout = new BorderLayout();
  private PaddedTextArea optionsHelpText = new PaddedTextArea();
  private JPanel serialPanel = new JPanel();
  private BorderLayout serialLayout = new BorderLayout();
  private AntialiasedRadioButton serialRadio = new AntialiasedRadioButton();
  private PaddedTextArea serialHelpText = new PaddedTextArea();
  /**
   * Empty border, 30 px on the left and right and none on the top and bottom, applied to
   * buttonsPanel so the option rows sit inset from the panel edges.
   */
  private Border paddingBorder = BorderFactory.createEmptyBorder(0,30,0,30);
  private BorderLayout mainLayout = new BorderLayout();
  private StretchFlowLayout buttonsLayout = new StretchFlowLayout();
  private JPanel buttonsPanel = new JPanel();
  private ButtonGroup optionGroup = new ButtonGroup();
  private AntialiasedRadioButton phoneRadio = new AntialiasedRadioButton();
  private AntialiasedRadioButton mailRadio = new AntialiasedRadioButton();
  
  /**
   * Builds the widgets with no parent dialog; any exception during building is printed and
   * swallowed, which can leave a partly built panel.
   */
  public MainSelectionPanel()
  {
    try
    {
      initComponents();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  public MainSelectionPanel(ActivatorDialog parentDialog)
  {
    try
    {
      // The dialog is stored before initComponents, so the listeners wired there can reach it once
      // events start firing.
      parent = parentDialog;
      initComponents();
      
      // stay hidden until onEnter decides which options apply
      optionsPanel.setVisible(false);
      serialPanel.setVisible(false);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Configures every widget and then nests them. serialPanel (radio west, help text centre) and
   * optionsPanel (activation radio west, help text centre) stack with the mail and phone radios
   * inside buttonsPanel, which fills the centre of this panel. All four radios join one
   * ButtonGroup, so selecting one clears the others.
   */
  private void initComponents() throws Exception
  {
    this.optionsHelpText.setBorder(null);
    this.serialHelpText.setBorder(null);
    this.optionsHelpText.setFont(new Font("Dialog", Font.BOLD, 12));
    this.optionsHelpText.setOpaque(false);
    this.optionsHelpText.setEditable(false);
    // The help text is two resource strings joined with no separator between them.
    this.optionsHelpText.setText(StringResources.getText("activator.MainSelectionPanel.1")
                                 + StringResources.getText("activator.MainSelectionPanel.2"));
    this.optionsHelpText.setLineWrap(true);
    this.optionsHelpText.setWrapStyleWord(true);
    // A click anywhere on the read-only help text selects the activation radio, so the text acts
    // as that button's label.
    this.optionsHelpText.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e)
              {
                onActivationLabelClick(e);
              }
    });


    this.activationRadio.setFont(new Font("Dialog", Font.PLAIN, 12));
    this.activationRadio.setOpaque(false);
    this.activationRadio.setFocusPainted(false);
    // The caption is only two spaces; the description is carried by the help text beside the
    // button.
    this.activationRadio.setText("  ");
    this.activationRadio.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
              {
                onOptionChanged(e);
              }
    });
    this.serialRadio.setFont(new Font("Dialog", Font.PLAIN, 12));
    this.serialRadio.setOpaque(false);
    this.serialRadio.setFocusPainted(false);
    // Serial starts selected, so the group begins with one choice made, and the check in onEnter
    // enables Next on the first visit.
    this.serialRadio.setSelected(true);
    this.serialRadio.setText("  ");
    this.serialRadio.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
              {
                onOptionChanged(e);
              }
    });
    this.serialHelpText.setFont(new Font("Dialog", Font.BOLD, 12));
    this.serialHelpText.setOpaque(false);
    this.serialHelpText.setEditable(false);
    this.serialHelpText.setText(StringResources.getText("activator.MainSelectionPanel.11"));
    this.serialHelpText.setLineWrap(true);
    this.serialHelpText.setWrapStyleWord(true);
    this.serialHelpText.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        onSerialLabelClick(e);
      }
    });

    this.optionsPanel.setLayout(optionsLayout);
    this.buttonsPanel.setOpaque(false);
    this.setOpaque(false);
    this.serialPanel.setOpaque(false);
    this.optionsPanel.setOpaque(false);
    this.phoneRadio.setFont(new Font("Dialog", Font.BOLD, 12));
    this.phoneRadio.setOpaque(false);
    this.phoneRadio.setFocusPainted(false);
    this.phoneRadio.setText(StringResources.getText("activator.MainSelectionPanel.13"));
    this.phoneRadio.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onOptionChanged(e);
      }
    });
    this.mailRadio.setFont(new Font("Dialog", Font.BOLD, 12));
    this.mailRadio.setOpaque(false);
    this.mailRadio.setFocusPainted(false);
    this.mailRadio.setText(StringResources.getText("activator.MainSelectionPanel.15"));
    this.mailRadio.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onOptionChanged(e);
      }
    });
    optionsPanel.add(optionsHelpText, BorderLayout.CENTER);
    serialPanel.setLayout(serialLayout);
    serialPanel.add(serialRadio, BorderLayout.WEST);
    serialPanel.add(serialHelpText, BorderLayout.CENTER);
    buttonsLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    // 35 px vertical gap between the stacked option rows.
    buttonsLayout.setVgap(35);
    buttonsPanel.setLayout(buttonsLayout);
    buttonsPanel.setBorder(paddingBorder);
    buttonsPanel.add(serialPanel);
    buttonsPanel.add(optionsPanel);
    buttonsPanel.add(mailRadio);
    buttonsPanel.add(phoneRadio);
    
    setLayout(mainLayout);
    add(buttonsPanel, BorderLayout.CENTER);
    // The buttons are grouped after they are configured; the group keeps serialRadio's existing
    // selection.
    optionGroup.add(serialRadio);
    optionGroup.add(activationRadio);
    optionGroup.add(phoneRadio);
    optionGroup.add(mailRadio);

    optionsPanel.add(activationRadio, BorderLayout.WEST);
  }
  
  /**
   * Any selection enables Next and makes it blink. The event itself is ignored; the choice is read
   * later through the query methods.
   */
  private void onOptionChanged(ActionEvent e)
  {
    parent.setNextEnabled(true);
    parent.setBlinking(true);
  }
  
  private void onSerialLabelClick(MouseEvent e)
  {
    // doClick also fires the radio's action listeners, so a click on the help text reaches
    // onOptionChanged just like a click on the button.
    serialRadio.doClick();
  }

  private void onActivationLabelClick(MouseEvent e)
  {
    activationRadio.doClick();
  }
  
  /**
   * No query exists for serial. Because the group always holds exactly one selected button, serial
   * is the choice when all three queries return false.
   */
  public boolean isActivationSelected()
  {
    return activationRadio.isSelected();
  }
  
  public boolean isPhoneSelected()
  {
    return phoneRadio.isSelected();
  }

  public boolean isMailSelected()
  {
    return mailRadio.isSelected();
  }
  
  @Override
  public void onEnter()
  {
    parent.setCancelText(StringResources.getText("activator.MainSelectionPanel.16"));
    
    // A non-short-circuit OR over all four buttons. Since serialRadio starts selected and the
    // group never empties, this is true in normal use.
    parent.setNextEnabled(phoneRadio.isSelected() |
                          mailRadio.isSelected() |
                          activationRadio.isSelected() | 
                          serialRadio.isSelected());
    
    parent.setNextText(StringResources.getText("activator.MainSelectionPanel.17"));
    
    // A restricted install hides the activation and serial rows. A FullActivator setup value of
    // true overrides the updater; the default of false leaves the updater's answer in place.
    boolean restricted = parent.getContext().getUpdater().isRestricted();
    if (parent.getContext().getNetworkHandler().getSetupBoolean("FullActivator", false))
    {
      restricted = false;
    }
    optionsPanel.setVisible(true);
    optionsPanel.setVisible(!restricted);
    serialPanel.setVisible(!restricted);
    
    // With both rows hidden, mail is forced on so the selection cannot stay on a hidden serial or
    // activation button.
    if (restricted)
      mailRadio.setSelected(true);
    
    // The home directory is joined with no separator, so getUserDocumentsPath must end with one.
    String activator = parent.getContext().getPreferences().getUserDocumentsPath() + "Pyware 3D Activation Code.txt";
    // Auto-fill checks run in priority order: the activation-code text file in the user documents
    // folder, then the activation-code tag in the library, then the serial tag. The first hit
    // selects the matching radio and presses Next at once, so this page is passed through. For
    // example, if both the text file and the serial tag exist, the activation path wins.
    if (FileUtil.exists(activator))
    {
      activationRadio.doClick();
      parent.clickNext();
    }
    else if (FileUtil.exists(parent.getContext().getPreferences().getLibraryPath("autoFill.ActCode.tag")))
    {
      activationRadio.doClick();
      parent.clickNext();
    }
    else if (FileUtil.exists(parent.getContext().getPreferences().getLibraryPath("autoFill.SN.tag")))
    {
      serialRadio.doClick();
      parent.clickNext();
    }
  }
}
