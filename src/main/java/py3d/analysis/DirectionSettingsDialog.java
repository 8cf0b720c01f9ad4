/*
 * Edits three direction-analysis settings (a sensitivity level, whether facing is used, and a
 * stride length) and writes them back to the preferences store. The app constructor builds the
 * form, and loadSettings then fills the widgets from stored values. OK converts the values back
 * and saves them before hiding; Cancel only hides. The stride is stored in whole centimeters but
 * edited in whole inches, and the checkbox shows the opposite of the stored facing flag, so
 * loading and saving convert in matching directions.
 */
package py3d.analysis;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.ui.HelperButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class DirectionSettingsDialog extends JDialog
{
  private static final float CM_PER_INCH = 2.54F;
  /**
   * 25.714287 rounds to 26 inches, and 26 × 2.54 = 66.04 rounds to a default stride of 66 cm.
   */
  public static final int DEFAULT_STRIDE_INCHES = Math.round(25.714287F);
  public static final int DEFAULT_STRIDE_CM = Math.round(DEFAULT_STRIDE_INCHES * 2.54F);
  public static final int TWO_YARDS_CM = Math.round(182.88F);
  private Application project;
  private Preferences settings;
  private boolean confirmed = false;
  private final JPanel contentPanel = new JPanel();
  private final JPanel formPanel = new JPanel();
  private final JPanel  buttonPanel = new JPanel();
  private SpringLayout layout;
  private final AntialiasedButton okButton = new AntialiasedButton();
  private final AntialiasedButton cancelButton = new AntialiasedButton();
  private final BorderLayout buttonLayout = new BorderLayout();
  private final BorderLayout contentLayout = new BorderLayout();
  private final Border paddingBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
  private final Border frameBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
  private final JCheckBox useFacingCheck = new JCheckBox();
  private final JPanel rightButtonPanel = new JPanel();
  private final JPanel spacerPanel = new JPanel();
  private final HelperButton settingsIcon = new HelperButton();
  private final JSlider sensitivitySlider = new JSlider();
  private final JLabel sensitivityLabel = new JLabel();
  private final JSpinner strideSpinner = new JSpinner();
  private final JLabel feetLabel = new JLabel();
  private final JLabel inchesLabel = new JLabel();
  private final JLabel sensitivityHintLabel = new JLabel();
  private final JLabel facingHintLabel = new JLabel();

  public DirectionSettingsDialog(Frame owner, String title, boolean modal)
  {
    super(owner, title, modal);
    try
    {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      initComponents();
      WindowUtil.attachTo(owner, this);
      WindowUtil.bindButtons(getRootPane(), okButton,
                             cancelButton);
    }
    catch (Exception e)
    {
      // Setup failures are only printed; the dialog is still returned.
      e.printStackTrace();
    }
  }

  public DirectionSettingsDialog()
  {
    // A null owner and empty title are passed here, and no settings are loaded, so project and
    // settings stay null.
    this(null, "", false);
  }

  public DirectionSettingsDialog(Application app)
  {
    // Modal, so setVisible(true) blocks the caller until OK or Cancel hides the dialog, after
    // which isConfirmed reports which one was pressed.
    this(app.getDialogs().getFrame(), StringResources.getText("clinic.DirectionSettings.1"), true);
    project = app;
    settings = app.getNetworkHandler();
    settingsIcon.setIconSet(app.getPreferences().getImagesDir());
    // Replaces the white background set in initComponents with the frame style's colors.
    applyColors(app.getDialogs());
    loadSettings();
  }

  private void initComponents()
    throws Exception
  {
    setSize(new Dimension(417, 241));
    okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    okButton.setPreferredSize(new Dimension(80, 23));
    okButton.setText(StringResources.getText("clinic.DirectionSettings.3"));
    okButton.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          onOk(e);
        }
      });
    settingsIcon.setFocusable(false);
    settingsIcon.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent e)
        {
          project.getNavigator().showHelp("DirectionAnalyzerSettings");
        }
      });
    layout = new SpringLayout();
    buttonPanel.setLayout(buttonLayout);
    buttonPanel.setBorder(frameBorder);
    buttonPanel.add(okButton, "West");
    useFacingCheck.setFocusPainted(false);
    useFacingCheck.setOpaque(false);
    // The checkbox is the top row, 25 pixels down and spanning x 20 to 285; other rows use fixed
    // offsets from formPanel or edges of neighbouring widgets.
    layout.putConstraint("North", useFacingCheck, 25, "North", formPanel);
    useFacingCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
    useFacingCheck.setText(StringResources.getText("clinic.DirectionSettings.6"));
    formPanel.setBorder(paddingBorder);
    formPanel.setLayout(layout);
    formPanel.setOpaque(false);
    formPanel.add(useFacingCheck);
    layout.putConstraint("East", useFacingCheck, 285, "West", formPanel);
    layout.putConstraint("West", useFacingCheck, 20, "West", formPanel);
    contentPanel.setBackground(Color.WHITE);
    contentPanel.setLayout(contentLayout);
    contentPanel.add(formPanel, "Center");
    formPanel.add(sensitivitySlider);
    layout.putConstraint("East", sensitivitySlider, 315, "West", formPanel);
    layout.putConstraint("West", sensitivitySlider, 70, "West", formPanel);
    // 8 is set while the slider still has its default 0–100 range, and the maximum then drops to
    // 16; 8 is valid either way and is the same as the stored default.
    sensitivitySlider.setValue(8);
    sensitivitySlider.setMaximum(16);
    sensitivitySlider.setOpaque(false);
    sensitivitySlider.setFocusable(false);
    layout.putConstraint("South", sensitivitySlider, 125, "North", formPanel);
    layout.putConstraint("North", sensitivitySlider, 110, "North", formPanel);
    formPanel.add(sensitivityLabel);
    layout.putConstraint("South", sensitivityLabel, 145, "North", formPanel);
    // The label's top follows the slider's bottom (125), and facingHintLabel's top follows this
    // label. Moving the slider vertically therefore moves both labels.
    layout.putConstraint("North", sensitivityLabel, 0, "South", sensitivitySlider);
    layout.putConstraint("East", sensitivityLabel, 295, "West", formPanel);
    layout.putConstraint("West", sensitivityLabel, 90, "West", formPanel);
    sensitivityLabel.setHorizontalAlignment(SwingConstants.CENTER);
    sensitivityLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    sensitivityLabel.setText(StringResources.getText("clinic.DirectionSettings.8"));
    formPanel.add(strideSpinner);
    layout.putConstraint("East", strideSpinner, 330, "West", formPanel);
    layout.putConstraint("West", strideSpinner, 270, "West", formPanel);
    strideSpinner.setFocusable(false);
    // Stride row, 60 to 85 down and x 270 to 330. feetLabel runs from 5 pixels inside the
    // checkbox's left edge to 5 pixels short of the spinner, and inchesLabel sits 5 to 45 pixels
    // past the spinner's right edge.
    layout.putConstraint("South", strideSpinner, 85, "North", formPanel);
    layout.putConstraint("North", strideSpinner, 60, "North", formPanel);
    formPanel.add(feetLabel);
    layout.putConstraint("East", feetLabel, -5, "West", strideSpinner);
    layout.putConstraint("West", feetLabel, 5, "West", useFacingCheck);
    layout.putConstraint("South", feetLabel, 85, "North", formPanel);
    layout.putConstraint("North", feetLabel, 60, "North", formPanel);
    feetLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    feetLabel.setText(StringResources.getText("clinic.DirectionSettings.10"));
    formPanel.add(inchesLabel);
    layout.putConstraint("East", inchesLabel, 45, "East", strideSpinner);
    layout.putConstraint("West", inchesLabel, 5, "East", strideSpinner);
    inchesLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    layout.putConstraint("South", inchesLabel, 82, "North", formPanel);
    layout.putConstraint("North", inchesLabel, 62, "North", formPanel);
    inchesLabel.setText(StringResources.getText("clinic.DirectionSettings.12"));
    formPanel.add(sensitivityHintLabel);
    // A small hint 25 pixels wide at the slider's left end, in a 10-point font.
    layout.putConstraint("East", sensitivityHintLabel, 30, "West", sensitivitySlider);
    layout.putConstraint("West", sensitivityHintLabel, 5, "West", sensitivitySlider);
    sensitivityHintLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
    layout.putConstraint("South", sensitivityHintLabel, 135, "North", formPanel);
    layout.putConstraint("North", sensitivityHintLabel, 121, "North", formPanel);
    sensitivityHintLabel.setText(StringResources.getText("clinic.DirectionSettings.14"));
    formPanel.add(facingHintLabel);
    layout.putConstraint("South", facingHintLabel, 133, "North", formPanel);
    layout.putConstraint("North", facingHintLabel, 0, "North", sensitivityLabel);
    layout.putConstraint("East", facingHintLabel, 30, "East", useFacingCheck);
    // Begins at the checkbox's right edge and is 30 pixels wide.
    layout.putConstraint("West", facingHintLabel, 0, "East", useFacingCheck);
    facingHintLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
    facingHintLabel.setText(StringResources.getText("clinic.DirectionSettings.16"));
    contentPanel.add(buttonPanel, "South");
    buttonPanel.add(rightButtonPanel, "East");
    rightButtonPanel.setOpaque(false);
    rightButtonPanel.setLayout(new BoxLayout(rightButtonPanel, BoxLayout.X_AXIS));
    rightButtonPanel.add(settingsIcon);
    rightButtonPanel.add(spacerPanel);
    spacerPanel.setOpaque(false);
    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    rightButtonPanel.add(cancelButton);
    cancelButton.setPreferredSize(new Dimension(80, 23));
    cancelButton.setText(StringResources.getText("common.Cancel"));
    cancelButton.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          onCancel(e);
        }
      });
    getContentPane().add(contentPanel);
  }

  private int getStrideCm()
  {
    // The spinner holds whole inches; the cast expects an Integer, which the int passed to
    // setValue in loadSettings provides through autoboxing.
    int i = ((Integer)strideSpinner.getValue()).intValue();
    // A spinner value of 0 saves the 66 cm default. Any other value is converted and rounded: for
    // example, 30 inches gives 76.2, which rounds to 76 cm.
    return i == 0 ? DEFAULT_STRIDE_CM : Math.round(i * 2.54F);
  }

  private void applyColors(FrameStyle style)
  {
    contentPanel.setBackground(style.getBaseColor());
    buttonPanel.setBackground(style.getDarkColor());
  }

  private void loadSettings()
  {
    // The stored key is used exactly as spelled here and in onOk, so both must keep matching; the
    // default is 8.
    sensitivitySlider.setValue(settings.getVClinicInt("DirectionSentitivity", 8));
    // Negated, so a stored false (the default) shows the box checked; onOk negates again when
    // saving.
    useFacingCheck.setSelected(!settings.getVClinicBoolean("DirectionUseFacing", false));
    // Stored centimeters become whole inches: 66 cm gives 25.98, which rounds to 26. Saving 26
    // gives 66 again, so an untouched value survives a load-and-save round trip.
    int i = Math.round(settings.getVClinicInt("DirectionStride", DEFAULT_STRIDE_CM) / 2.54F);
    strideSpinner.setValue(i);
  }

  private void onOk(ActionEvent e)
  {
    settings.setVClinicInt("DirectionSentitivity", sensitivitySlider.getValue());
    // Mirrors the negation in loadSettings, so the stored flag is true only when the box is
    // unchecked.
    settings.setVClinicBoolean("DirectionUseFacing", !useFacingCheck.isSelected());
    settings.setVClinicInt("DirectionStride", getStrideCm());
    confirmed = true;
    setVisible(false);
  }

  private void onCancel(ActionEvent e)
  {
    // Nothing is written, so the stored values stay as loaded.
    confirmed = false;
    setVisible(false);
  }

  boolean isConfirmed()
  {
    return confirmed;
  }
}
