/*
 * Collects owner name, street address, city, state, zip and country for a new account, in labelled
 * rows below a notice box. Every text field is made by createInputField, whose key listener
 * re-runs updateSubmitState on each key release, so the dialog's Next button is enabled only while
 * all six fields hold text. onEnter puts focus in the owner name field and runs the same check.
 * The getters return trimmed text, which RegistrationRequest reads when it builds the
 * registration.
 */
package py3d.activation;

import py3d.app.StringResources;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class NewAccountPanel extends BasePanel
{  
  /**
   * Owning dialog, whose Next button updateSubmitState drives; only the one-argument constructor
   * sets it.
   */
  private ActivatorDialog parent;

  private BorderLayout mainLayout = new BorderLayout();
  private JPanel contentPanel = new JPanel();
  private StretchFlowLayout contentLayout = new StretchFlowLayout();
  private JPanel ownerPanel = new JPanel();
  private TextLabel ownerLabel = new TextLabel();
  private JPanel addressPanel = new JPanel();
  private TextLabel addressLabel = new TextLabel();
  private JPanel cityStatePanel = new JPanel();
  private TextLabel cityLabel = new TextLabel();
  private BorderLayout addressLayout = new BorderLayout();
  private BorderLayout ownerLayout = new BorderLayout();
  private JPanel countryPanel = new JPanel();
  private TextLabel zipLabel = new TextLabel();
  /**
   * 20 px left and right padding for contentPanel, with none above or below.
   */
  private Border paddingBorder = BorderFactory.createEmptyBorder(0,20,0,20);
  private TextLabel headingLabel = new TextLabel();
  private TextLabel stateLabel = new TextLabel();
  private BoxLayoutAdapter cityRowLayout = new BoxLayoutAdapter();
  private TextLabel countryLabel = new TextLabel();
  private BoxLayoutAdapter countryRowLayout = new BoxLayoutAdapter();
  private PaddedTextArea warningText = new PaddedTextArea();
  /**
   * Field initializers call createInputField before initComponents runs. Its listener reads the
   * other fields only when a key is released, and by then all six fields exist.
   */
  private JTextField cityField = createInputField();
  private JTextField ownerNameField = createInputField();
  private JTextField addressField = createInputField();
  private JTextField zipField = createInputField();
  private JTextField stateField = createInputField();
  private JTextField countryField = createInputField();
  private JPanel noticePanel = new JPanel();
  private PaddedTextArea noticeText = new PaddedTextArea();
  private BorderLayout noticeLayout = new BorderLayout();
  
  public NewAccountPanel()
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
  
  public NewAccountPanel(ActivatorDialog parentDialog)
  {
    try
    {
      parent = parentDialog;
      initComponents();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private void initComponents() throws Exception
  {
    this.noticeText.setBorder(null);
    this.warningText.setBorder(null);
    this.ownerLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    this.ownerLabel.setText(StringResources.getText("activator.NewAccountInfoPanel1.1"));
    this.addressLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    this.addressLabel.setText(StringResources.getText("activator.NewAccountInfoPanel1.3"));
    this.addressField.setText("");
    this.cityLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    this.cityLabel.setText(StringResources.getText("activator.NewAccountInfoPanel1.6"));

    // Replaces the area built at the declaration with an italic, non-focusable note from
    // createNoteArea; the end of initComponents places it below the owner name row.
    this.warningText = createNoteArea(StringResources.getText("activator.NewAccountInfoPanel1.7"));

    this.addressPanel.setLayout(addressLayout);
    
    this.ownerPanel.setLayout(ownerLayout);
    this.cityField.setText("");
    this.cityStatePanel.setLayout(cityRowLayout);
    this.zipLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    this.zipLabel.setText(StringResources.getText("activator.NewAccountInfoPanel1.10"));
    this.countryPanel.setLayout(countryRowLayout);
    this.headingLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    this.headingLabel.setText(StringResources.getText("activator.NewAccountInfoPanel1.12"));
    this.stateLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    this.stateLabel.setText(StringResources.getText("activator.NewAccountInfoPanel1.14"));
    // Fixes a 150 px preferred width and caps the width at 150 px while leaving the height
    // uncapped (Integer.MAX_VALUE), so this field stays narrow in the city row.
    this.stateField.setMaximumSize(new Dimension(150, 2147483647));
    this.stateField.setPreferredSize(new Dimension(150, 22));
    this.stateField.setText("");
    this.countryLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    this.countryLabel.setText(StringResources.getText("activator.NewAccountInfoPanel1.17"));
    this.countryField.setText("");

    this.noticeText.setFont(new Font("Dialog", Font.PLAIN, 12));
    this.noticeText.setOpaque(false);
    this.noticeText.setRequestFocusEnabled(false);
    this.noticeText.setEditable(false);
    this.noticeText.setMargin(new Insets(10, 10, 10, 10));
    this.noticeText.setText(StringResources.getText("activator.NewAccountInfoPanel1.20")
                            + StringResources.getText("activator.NewAccountInfoPanel1.21")
                            + StringResources.getText("activator.NewAccountInfoPanel1.22")
                            + StringResources.getText("activator.NewAccountInfoPanel1.23")
                            + StringResources.getText("activator.NewAccountInfoPanel1.24"));
    this.noticeText.setLineWrap(true);
    this.noticeText.setWrapStyleWord(true);
    
    this.noticePanel.setLayout(noticeLayout);
    this.noticePanel.setBackground(Color.lightGray);
    this.noticePanel.setBorder(BorderFactory.createLoweredBevelBorder());
    // With opaque set to false, the light-grey background set above is not filled in; only the
    // bevel border is drawn.
    this.noticePanel.setOpaque(false);
    this.setOpaque(false);
    this.contentPanel.setOpaque(false);
    this.ownerPanel.setOpaque(false);
    this.addressPanel.setOpaque(false);
    this.cityStatePanel.setOpaque(false);
    this.countryPanel.setOpaque(false);
    
    addressPanel.add(addressField, BorderLayout.CENTER);
    addressPanel.add(addressLabel, BorderLayout.WEST);
    
    ownerPanel.add(ownerNameField, BorderLayout.CENTER);
    ownerPanel.add(ownerLabel, BorderLayout.WEST);
    
    // Null constraints mean the row lays out by order: city label, city field, state label, state
    // field.
    cityStatePanel.add(cityLabel, null);
    cityStatePanel.add(cityField, null);
    cityStatePanel.add(stateLabel, null);
    cityStatePanel.add(stateField);
    
    countryPanel.add(zipLabel, null);
    // Each label comes before its field here, as in the city row.
    countryPanel.add(zipField, null);
    countryPanel.add(countryLabel, null);
    countryPanel.add(countryField, null);

    // Added to the NORTH slot after setLayout(mainLayout) runs, so the BorderLayout records the
    // constraint and places the panel.
    setLayout(mainLayout);
    add(noticePanel, BorderLayout.NORTH);
    noticePanel.add(noticeText, BorderLayout.CENTER);

    // The value 1 is passed as the vertical flow alignment; the same value is used for every
    // StretchFlowLayout in these panels.
    contentLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    // 20 px vertical gap between the heading and each address row.
    contentLayout.setVgap(20);
    contentPanel.setBorder(paddingBorder);
    contentPanel.setLayout(contentLayout);
    contentPanel.add(headingLabel);
    contentPanel.add(ownerPanel);
    contentPanel.add(addressPanel);
    contentPanel.add(cityStatePanel);
    contentPanel.add(countryPanel);
    
    setLayout(mainLayout);
    add(contentPanel, BorderLayout.CENTER);
    
    // Added last into the SOUTH slot of ownerPanel, so the note sits under the owner name label
    // and field.
    this.ownerPanel.add(warningText, BorderLayout.SOUTH);
  }
  
  /**
   * Builds a read-only, wrapped, italic note with a 20 px left indent; it cannot take focus, so
   * tabbing skips it.
   */
  private PaddedTextArea createNoteArea(String text)
  {
    PaddedTextArea area = new PaddedTextArea(text);
    area.setBorder(null);
    area.setFont(new Font("Dialog", Font.ITALIC, 12));
    area.setOpaque(false);
    area.setEditable(false);
    area.setFocusable(false);
    area.setMargin(new Insets(0,20,0,0));
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    return area;
  }
  
  /**
   * Every field gets the same bold serif font and a keyReleased listener. A change made without a
   * key release, such as a setText call, does not re-run the check until the next key press or
   * onEnter.
   */
  private JTextField createInputField()
  {
    JTextField field = new JTextField();
    field.setFont(new Font("Serif", Font.BOLD, 14));
    field.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e)
              {
                updateSubmitState();
              }
    });
    
    return field;
  }

  /**
   * Starts true and clears the flag when any field is empty. For example, with five fields filled
   * and zip empty the result is false and Next is disabled. Text made only of spaces counts as
   * filled here, even though the getters trim it to an empty string. Blinking is switched on
   * whatever the result.
   */
  private void updateSubmitState()
  {
    boolean hasText = true;
    if (ownerNameField.getText().length() == 0)
      hasText = false;
    if (addressField.getText().length() == 0)
      hasText = false;
    if (cityField.getText().length() == 0)
      hasText = false;
    if (stateField.getText().length() == 0)
      hasText = false;
    if (zipField.getText().length() == 0)
      hasText = false;
    if (countryField.getText().length() == 0)
      hasText = false;
    parent.setNextEnabled(hasText);
    parent.setBlinking(true);
  }

  @Override
  public void onEnter()
  {
    // This calls the override below, so focus moves to the owner name field before the check
    // enables or disables Next.
    requestFocus();
    updateSubmitState();
  }
  
  @Override
  public void requestFocus()
  {
    ownerNameField.requestFocus();
  }

  public String getOwnerName()
  {
    // Leading and trailing whitespace is trimmed from each value; the other getters do the same.
    return ownerNameField.getText().trim();
  }
  
  public String getAddress()
  {
    return addressField.getText().trim();
  }
  
  public String getCity()
  {
    return cityField.getText().trim();
  }
  
  public String getState()
  {
    return stateField.getText().trim();
  }

  public String getZip()
  {
    return zipField.getText().trim();
  }
  
  public String getCountry()
  {
    return countryField.getText().trim();
  }

}
