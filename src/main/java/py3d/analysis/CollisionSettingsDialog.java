/*
 * Lets the user pick a collision size, shows it as a red disc scaled to the drawing, and saves it
 * together with a flag for whether only the default applies. The app constructor builds the
 * widgets, then loadSettings reads the stored flag and the size in centimeters, converts the size
 * to yards and then to a pixel diameter through the editor, and sets the slider. Moving the slider
 * recomputes the same three values and repaints. The inner indicator panel draws the disc, a
 * reference dot and a feet-and-inches label from them. OK writes both settings and marks the
 * dialog confirmed; Cancel only hides it.
 */
package py3d.analysis;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.editor.DrawingEditor;
import py3d.ui.HelperButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SpringLayout;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CollisionSettingsDialog extends JDialog
{
  private static final float CM_PER_INCH = 2.54F;
  public static final float YARD_CM = 91.44F;
  /**
   * 182.88 cm rounds to 183 and becomes the slider maximum, so sizes run from the slider's default
   * minimum of 0 up to 183 cm.
   */
  public static final int TWO_YARDS_CM = Math.round(182.88F);
  private Application project;
  private Preferences settings;
  private DrawingEditor unitScale;
  /**
   * sizeCm, sizeYards and indicatorDiameter are kept in step: every change to sizeCm is followed
   * by recomputing the other two, and the painter reads all of them.
   */
  private float  sizeCm;
  private float sizeYards;
  private int  indicatorDiameter;
  /**
   * Blocks onSizeChanged until loadSettings has finished, so slider events fired while the dialog
   * is built and loaded do not overwrite the loaded size.
   */
  private boolean  initialized = false;
  /**
   * Stays false unless OK was pressed, which includes closing the window with its close control.
   */
  private boolean  confirmed = false;
  private final ButtonGroup radioGroup = new ButtonGroup();
  private final CollisionIndicatorPanel indicator = new CollisionIndicatorPanel();
  private final JPanel  contentPanel = new JPanel();
  private final JPanel  centerPanel = new JPanel();
  private final JPanel  buttonPanel = new JPanel();
  private final JPanel paddedPanel = new JPanel();
  private SpringLayout layout;
  private final AntialiasedButton okButton = new AntialiasedButton();
  private final AntialiasedButton cancelButton = new AntialiasedButton();
  private final BorderLayout buttonLayout = new BorderLayout();
  private final BorderLayout contentLayout = new BorderLayout();
  private final Border paddingBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
  private final Border frameBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
  private final JRadioButton defaultOnlyButton = new JRadioButton();
  private final JRadioButton customSizeButton = new JRadioButton();
  private final JSlider sizeSlider = new JSlider();
  private final JPanel sliderContainer = new JPanel();
  private final JLabel sizeHeaderLabel = new JLabel();
  private final JPanel rightButtonPanel = new JPanel();
  private final JPanel spacerPanel = new JPanel();
  private final HelperButton settingsIcon = new HelperButton();
  private final JLabel scaleLabel = new JLabel();

  public CollisionSettingsDialog(Frame owner, String title, boolean modal)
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
      // Setup failures are only printed, so the dialog may be built with missing widgets.
      e.printStackTrace();
    }
  }

  public CollisionSettingsDialog()
  {
    this(null, "", false);
  }

  public CollisionSettingsDialog(Application app, DrawingEditor editor)
  {
    // Modal, so setVisible(true) blocks the caller until OK or Cancel hides the dialog;
    // isConfirmed then tells which button closed it.
    this(app.getDialogs().getFrame(), StringResources.getText("clinic.CollisionSettings.2"), true);
    project = app;
    settings = app.getNetworkHandler();
    unitScale = editor;
    settingsIcon.setIconSet(app.getPreferences().getImagesDir());
    // Replaces the white content background set in initComponents with the frame style's base
    // color and gives the button bar the dark color.
    applyColors(app.getDialogs());
    loadSettings();
  }

  private void initComponents()
    throws Exception
  {
    setSize(new Dimension(263, 296));
    okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    okButton.setPreferredSize(new Dimension(80, 23));
    okButton.setText(StringResources.getText("clinic.CollisionSettings.4"));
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
          // The help topic name is fixed to this dialog.
          project.getNavigator().showHelp("CollisionAnalyzerSettings");
        }
      });
    sliderContainer.setLayout(new BorderLayout());
    sliderContainer.setSize(100, 0);
    sliderContainer.setOpaque(false);
    sliderContainer.add(indicator, "Center");
    layout = new SpringLayout();
    // SpringLayout offsets are pixels from the named edge of the other component, and a constraint
    // can be set before or after its component joins centerPanel.
    layout.putConstraint("South", paddedPanel, 376, "North", centerPanel);
    layout.putConstraint("North", paddedPanel, 360, "North", centerPanel);
    layout.putConstraint("East", paddedPanel, 489, "West", centerPanel);
    layout.putConstraint("West", paddedPanel, 3, "West", centerPanel);
    buttonPanel.setLayout(buttonLayout);
    buttonPanel.setBorder(frameBorder);
    buttonPanel.add(okButton, "West");
    paddedPanel.setOpaque(false);
    paddedPanel.setBorder(new EmptyBorder(0, 40, 0, 40));
    paddedPanel.setLayout(new BorderLayout());
    // Both radio buttons share radioGroup, so selecting one clears the other; only
    // defaultOnlyButton's state is saved.
    radioGroup.add(defaultOnlyButton);
    defaultOnlyButton.setFocusPainted(false);
    defaultOnlyButton.setOpaque(false);
    layout.putConstraint("East", defaultOnlyButton, 230, "West", centerPanel);
    layout.putConstraint("West", defaultOnlyButton, 20, "West", centerPanel);
    defaultOnlyButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    defaultOnlyButton.setText(StringResources.getText("clinic.CollisionSettings.7"));
    radioGroup.add(customSizeButton);
    customSizeButton.setFocusPainted(false);
    customSizeButton.setOpaque(false);
    layout.putConstraint("North", customSizeButton, 25, "North", centerPanel);
    customSizeButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    customSizeButton.setText(StringResources.getText("clinic.CollisionSettings.9"));
    sizeSlider.setFocusable(false);
    sizeSlider.setMaximum(TWO_YARDS_CM);
    sizeSlider.addChangeListener(new ChangeListener()
      {
        @Override
        public void stateChanged(ChangeEvent e)
        {
          onSizeChanged(e);
        }
      });
    layout.putConstraint("East", sizeHeaderLabel, 215, "West", centerPanel);
    layout.putConstraint("West", sizeHeaderLabel, 50, "West", centerPanel);
    sizeHeaderLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    sizeHeaderLabel.setText(StringResources.getText("clinic.CollisionSettings.11"));
    centerPanel.setBorder(paddingBorder);
    centerPanel.setLayout(layout);
    centerPanel.setOpaque(false);
    centerPanel.add(defaultOnlyButton);
    layout.putConstraint("North", defaultOnlyButton, 75, "North", centerPanel);
    centerPanel.add(paddedPanel);
    centerPanel.add(customSizeButton);
    centerPanel.add(sizeHeaderLabel);
    layout.putConstraint("South", sizeHeaderLabel, 195, "North", centerPanel);
    layout.putConstraint("North", sizeHeaderLabel, 180, "North", centerPanel);
    layout.putConstraint("East", customSizeButton, 0, "East", sizeHeaderLabel);
    // customSizeButton lines up on the left with defaultOnlyButton (x 20) and on the right with
    // sizeHeaderLabel (x 215).
    layout.putConstraint("West", customSizeButton, 0, "West", defaultOnlyButton);
    centerPanel.add(sizeSlider);
    layout.putConstraint("South", sizeSlider, 175, "North", centerPanel);
    layout.putConstraint("North", sizeSlider, 160, "North", centerPanel);
    centerPanel.add(sliderContainer);
    // The indicator area starts 5 pixels below defaultOnlyButton and is 50 pixels tall, which
    // matches the fixed paint center y of 25.
    layout.putConstraint("South", sliderContainer, 55, "South", defaultOnlyButton);
    layout.putConstraint("North", sliderContainer, 5, "South", defaultOnlyButton);
    layout.putConstraint("East", sliderContainer, 180, "West", centerPanel);
    layout.putConstraint("West", sliderContainer, 50, "West", centerPanel);
    contentPanel.setBackground(Color.WHITE);
    contentPanel.setLayout(contentLayout);
    contentPanel.add(centerPanel, "Center");
    centerPanel.add(scaleLabel);
    // The slider's horizontal span goes through scaleLabel to sliderContainer: West = 50 + 0 + 5 =
    // 55 and East = 50 + 135 = 185. Moving sliderContainer therefore moves scaleLabel and the
    // slider as well.
    layout.putConstraint("East", sizeSlider, 135, "West", scaleLabel);
    layout.putConstraint("West", sizeSlider, 5, "West", scaleLabel);
    layout.putConstraint("South", scaleLabel, 60, "North", centerPanel);
    // scaleLabel's top is 25 pixels above defaultOnlyButton's top, so it sits at 50 with the
    // button at 75.
    layout.putConstraint("North", scaleLabel, -25, "North", defaultOnlyButton);
    layout.putConstraint("East", scaleLabel, 204, "West", sliderContainer);
    layout.putConstraint("West", scaleLabel, 0, "West", sliderContainer);
    scaleLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    scaleLabel.setText(StringResources.getText("clinic.CollisionSettings.13"));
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

  private void applyColors(FrameStyle style)
  {
    contentPanel.setBackground(style.getBaseColor());
    buttonPanel.setBackground(style.getDarkColor());
  }

  private void loadSettings()
  {
    // Defaults are a default-only flag of true and a size of 36 inches, which is 91.44 cm.
    defaultOnlyButton.setSelected(settings.getVClinicBoolean("CollisionDefaultOnly", true));
    sizeCm = settings.getVClinicFloat("CollisionDefaultSize", inchesToCm(36.0F));
    // 91.44 / 2.54 / 36 = 1.0 yard, which the editor converts into the disc's pixel diameter.
    sizeYards = cmToYards(sizeCm);
    indicatorDiameter = unitScale.toPixels(sizeYards);
    // The slider holds whole centimeters, so 91.44 shows as 91. initialized is still false at this
    // point, so the change event this may fire leaves sizeCm at 91.44.
    sizeSlider.setValue(Math.round(sizeCm));
    initialized = true;
  }

  private String formatFeetInches(int inches)
  {
    // Integer division splits whole inches into feet and inches: 36 gives 3'-0" and 41 gives
    // 3'-5".
    return inches / 12 + "'-" + inches % 12 + "\"";
  }

  private float cmToYards(float f)
  {
    // Divides by 2.54 to get inches, then by 36 inches per yard.
    return f / 2.54F / 36.0F;
  }

  private float cmToInches(float f)
  {
    return f / 2.54F;
  }

  private float inchesToCm(float sizeInches)
  {
    return sizeInches * 2.54F;
  }

  protected void onSizeChanged(ChangeEvent e)
  {
    if (!initialized)
      return;
    // After any slider move sizeCm is a whole number: for example, 120 cm gives 120 / 2.54 / 36 ≈
    // 1.312 yards.
    sizeCm = sizeSlider.getValue();
    sizeYards = cmToYards(sizeCm);
    indicatorDiameter = unitScale.toPixels(sizeYards);
    repaint();
  }

  private void onOk(ActionEvent e)
  {
    settings.setVClinicBoolean("CollisionDefaultOnly", defaultOnlyButton.isSelected());
    // Saves sizeCm as it stands: the loaded fractional value if the slider never moved, otherwise
    // the slider's whole-centimeter value.
    settings.setVClinicFloat("CollisionDefaultSize", sizeCm);
    confirmed = true;
    setVisible(false);
  }

  private void onCancel(ActionEvent e)
  {
    // Leaves both stored settings untouched.
    confirmed = false;
    setVisible(false);
  }

  boolean isConfirmed()
  {
    return confirmed;
  }

  /**
   * Transparent panel that paints from the outer dialog's sizeCm, indicatorDiameter and unitScale,
   * so it must only paint after loadSettings has set them.
   */
  private class CollisionIndicatorPanel extends JPanel
  {
    public CollisionIndicatorPanel()
    {
      try
      {
        configure();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    void configure()
      throws Exception
    {
      setOpaque(false);
      setFont(new Font("Dialog", Font.PLAIN, 11));
    }

    @Override
    public void paint(Graphics graphics)
    {
      super.paint(graphics);
      // The center is fixed at (40,25) and the disc grows outward from it by half the diameter on
      // each side.
      int centerX = 40;
      int centerY = 25;
      graphics.setColor(Color.red);
      int radius = indicatorDiameter / 2;
      graphics.fillOval(centerX - radius, centerY - radius, indicatorDiameter, indicatorDiameter);
      graphics.setColor(Color.black);
      // The reference dot's size comes from passing 0.25 to toPixels, the same call that receives
      // the size in yards.
      int dotDiameter = unitScale.toPixels(0.25F);
      int dotRadius = dotDiameter / 2;
      graphics.fillOval(centerX - dotRadius, centerY - dotRadius, dotDiameter, dotDiameter);
      // The label starts 10 pixels right of the disc's right edge (50 + radius against 40 +
      // radius) and 5 below the center. Its text is the size rounded to whole inches: 91.44 cm
      // gives 36, shown as 3'-0".
      graphics.drawString(formatFeetInches(Math.round(cmToInches(sizeCm))), 50 + radius, centerY + 5);
    }
  }
}
