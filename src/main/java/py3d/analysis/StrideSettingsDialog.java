/*
 * Shows a dialog where the user sets a shortest and a longest stride, a default stride between
 * them, a backward value and an ignore-facing option, and saves them as preferences when OK is
 * pressed. Stored values are in centimetres, but the two vertical sliders hold whole inches. The
 * horizontal position slider holds a fraction of the way from shortest to longest. loadSettings
 * converts stored values into slider positions, and onOk converts the sliders back and writes
 * them. GraphPanel repaints on every slider change to draw the stride range and the chosen
 * default. The caller shows the dialog and then reads isConfirmed.
 */
package py3d.analysis;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.IntegerField;
import layout.StretchFlowLayout;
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
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StrideSettingsDialog extends JDialog {
    /**
     * Converts between the centimetres kept in preferences and the whole inches shown on the
     * stride sliders.
     */
    private static final float CM_PER_INCH = (float)2.54;
    public static final int DEFAULT_BACKWARD = 67;
    /**
     * These fallbacks are 40, 24 and 48 inches exactly, so loadSettings rounds them onto slider
     * values without loss (101.6 / 2.54 = 40).
     */
    public static final float DEFAULT_STRIDE_CM = (float)101.6; // 40.0 inches
    public static final float SHORTEST_STRIDE_CM = (float)60.96; // 24.0 inches
    public static final float LONGEST_STRIDE_CM = (float)121.92; // 48.0 inches
    /**
     * Only the Application constructor uses this flag; the Frame constructor takes modality as an
     * argument.
     */
    public static final boolean MODAL = true;

    /**
     * Both fields are set only by the Application constructor; loadSettings reads from settings,
     * while onOk fetches the same handler again from context.
     */
    private Application context;
    private Preferences settings;

    /**
     * Formats the stride label drawn beside the graph marker with two decimals, e.g. 40 becomes
     * "40.00".
     */
    private final NumberFormat strideFormat = new DecimalFormat("#0.00");
    /**
     * Set true only by onOk and false by onCancel; closing the window by other means leaves the
     * last value.
     */
    private boolean confirmed = false;

    /**
     * graphPanel sits inside borderPanel, which draws the axis lines over it.
     */
    private final GraphPanel graphPanel = new GraphPanel ();
    private final JPanel contentPanel = new JPanel ();
    private final JPanel centerPanel = new JPanel ();
    private final JPanel bottomPanel = new JPanel ();
    private final JPanel southPanel = new JPanel ();
    private final BorderPanel borderPanel = new BorderPanel ();
    private final AntialiasedButton okButton = new AntialiasedButton ();
    private final AntialiasedButton cancelButton = new AntialiasedButton ();
    private final HelperButton helpIcon = new HelperButton ();
    private final BorderLayout centerLayout = new BorderLayout ();
    private final BorderLayout contentLayout = new BorderLayout ();
    private final Border paddingBorder = BorderFactory.createEmptyBorder (3, 3, 3, 3);
    private final Border frameBorder =
        BorderFactory.createCompoundBorder (
            BorderFactory.createBevelBorder (
                BevelBorder.LOWERED, Color.white, Color.white, new Color (117, 117, 117), new Color (168, 168, 168)),
            BorderFactory.createEmptyBorder (5,5,5,5));
    
    private final JSlider positionSlider = new JSlider ();
    private final JSlider shortestSlider = new JSlider ();
    private final JSlider longestSlider = new JSlider ();
    private final JLabel titleLabel = new JLabel ();
    private final JPanel buttonPanel = new JPanel ();
    private final JPanel buttonSpacer = new JPanel ();
    private final JPanel backwardPanel = new JPanel ();
    private final JLabel backwardLabel = new JLabel ();
    private final IntegerField backwardSpinner = new IntegerField ();
    private final JLabel unitsLabel = new JLabel ();
    private final JPanel ignoreFacingPanel = new JPanel ();
    private final JCheckBox ignoreFacingCheck = new JCheckBox ();
    private final JPanel separator = new JPanel ();
    private final JPanel sliderPanel = new JPanel ();

    /**
     * Builds the widgets only: slider ranges, labels and stored values are not loaded, and any
     * exception is printed rather than thrown, so the dialog may be partly built.
     */
    public StrideSettingsDialog (Frame owner, String title, boolean modal) {
        super (owner, title, modal);

        try {
            setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);
            initComponents ();
            WindowUtil.installDialog(owner, this);
            WindowUtil.bindDefaultButtons (getRootPane (), okButton, cancelButton);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public StrideSettingsDialog() {
        this (null, "", false);
    }

    /**
     * The order matters: settings must be assigned before loadSettings. setupLabels must run
     * before loadSettings, because loadSettings scales the position by
     * positionSlider.getMaximum(). Computed against JSlider's default range, the value would then
     * be clamped when the maximum drops to 36.
     */
    public StrideSettingsDialog (Application context) {
        super (context.getDialogs().getFrame(), StringResources.getText("clinic.StrideSettings.5"), StrideSettingsDialog.MODAL);

        try {
            this.context = context;
            // Settings come from the network handler, not from getPreferences(), which is used
            // only for the help icon images.
            this.settings = context.getNetworkHandler();
            setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);
            initComponents ();
            WindowUtil.installDialog(context.getDialogs().getFrame(), this);
            WindowUtil.bindDefaultButtons (getRootPane (), okButton, cancelButton);
            helpIcon.setIconSet (context.getPreferences().getImagesDir());
            applyColors (context.getDialogs());
            setupLabels ();
            loadSettings ();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The layout has the shortest slider on the west and the longest on the east. The title is
     * north and the bordered graph is in the center. The south holds the position slider above the
     * ignore-facing row. The bottom bar carries OK on the left and help plus Cancel on the right.
     */
    private void initComponents () throws Exception {
        setSize (new Dimension (500, 450));

        okButton.setFont (new Font("Dialog", Font.PLAIN, 11));
        okButton.setPreferredSize (new Dimension (80, 23));
        okButton.setText (StringResources.getText("clinic.StrideSettings.7"));
        okButton.addActionListener (
            new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    onOk (e);
                }
            });
        helpIcon.setFocusable (false);
        helpIcon.addMouseListener (
            new MouseAdapter () {
                public void mouseClicked (MouseEvent evt) {
                    context.getNavigator().showHelp ("StrideAnalyzerSettings");
                }
            });
        // Each stride slider change repaints the whole dialog, so the graph follows a drag.
        shortestSlider.addChangeListener (
            new ChangeListener () {
                public void stateChanged (ChangeEvent e) {
                    repaint ();
                }
            });
        shortestSlider.setFont (new Font("Dialog", Font.PLAIN, 11));
        shortestSlider.setFocusable (false);
        shortestSlider.setPaintLabels (true);
        shortestSlider.setOrientation (SwingConstants.VERTICAL);
        longestSlider.addChangeListener (
            new ChangeListener () {
                public void stateChanged (ChangeEvent e) {
                    repaint ();
                }
            });
        longestSlider.setFont (new Font("Dialog", Font.PLAIN, 11));
        longestSlider.setFocusable (false);
        longestSlider.setPaintLabels (true);
        longestSlider.setOrientation (SwingConstants.VERTICAL);
        centerPanel.setBorder (paddingBorder);
        centerPanel.setLayout (new BorderLayout ());
        centerPanel.setOpaque (false);
        centerPanel.add (shortestSlider, BorderLayout.WEST);
        centerPanel.add (longestSlider, BorderLayout.EAST);
        centerPanel.add (southPanel, BorderLayout.SOUTH);
        centerPanel.add (titleLabel, BorderLayout.NORTH);
        titleLabel.setFont (new Font("Dialog", Font.BOLD, 12));
        centerPanel.add (borderPanel, BorderLayout.CENTER);
        // Uses the shared centerLayout field as the bottom bar's layout.
        bottomPanel.setLayout (centerLayout);
        bottomPanel.setBorder (frameBorder);
        bottomPanel.add (okButton, BorderLayout.WEST);
        southPanel.setOpaque (false);
        southPanel.setLayout (new BorderLayout ());
        borderPanel.setLayout (new BorderLayout ());
        borderPanel.setBorder (new EmptyBorder (10, 10, 10, 10));
        borderPanel.add (graphPanel, BorderLayout.CENTER);
        titleLabel.setHorizontalAlignment (SwingConstants.CENTER);
        titleLabel.setText (StringResources.getText("clinic.StrideSettings.12"));
        contentPanel.setBackground (Color.WHITE);
        contentPanel.setLayout (contentLayout);
        contentPanel.add (centerPanel, BorderLayout.CENTER);
        contentPanel.add (bottomPanel, BorderLayout.SOUTH);
        bottomPanel.add (buttonPanel, BorderLayout.EAST);
        buttonPanel.setLayout (new BorderLayout ());
        cancelButton.setFont (new Font("Dialog", Font.PLAIN, 11));
        cancelButton.setPreferredSize (new Dimension (80, 23));
        cancelButton.setText (StringResources.getText("common.Cancel"));
        cancelButton.addActionListener (
            new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    onCancel (e);
                }
        });
        buttonSpacer.setOpaque (false);
        buttonPanel.setPreferredSize (new Dimension (120, 23));
        buttonPanel.setOpaque (false);
        buttonPanel.add (helpIcon, BorderLayout.WEST);
        buttonPanel.add (cancelButton, BorderLayout.EAST);
        buttonPanel.add (buttonSpacer, BorderLayout.CENTER);
        southPanel.add (ignoreFacingPanel, BorderLayout.SOUTH);
        ignoreFacingPanel.setOpaque (false);
        ignoreFacingPanel.setLayout (new StretchFlowLayout ());
        ignoreFacingPanel.add (separator);
        separator.setOpaque (false);
        // A zero-width, 4-pixel-high bevelled panel that spaces the checkbox row from the slider
        // above it.
        separator.setPreferredSize (new Dimension (0, 4));
        separator.setMaximumSize (new Dimension (0, 0));
        separator.setBorder (new BevelBorder (BevelBorder.RAISED));
        separator.setLayout (new BorderLayout ());
        ignoreFacingPanel.add (ignoreFacingCheck);
        // Toggling the checkbox enables or disables the backward label, field and units together.
        ignoreFacingCheck.addActionListener (
            new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    updateBackwardEnabled ();
                }
            });
        ignoreFacingCheck.setFocusPainted (false);
        ignoreFacingCheck.setOpaque (false);
        ignoreFacingCheck.setFont (new Font("Dialog", Font.PLAIN, 11));
        ignoreFacingCheck.setText (StringResources.getText("clinic.StrideSettings.16"));
        ignoreFacingPanel.add (backwardPanel);
        backwardPanel.setLayout (new BoxLayout (backwardPanel, BoxLayout.X_AXIS));
        backwardPanel.add (backwardLabel);
        backwardLabel.setFont (new Font("Dialog", Font.PLAIN, 11));
        backwardLabel.setText (StringResources.getText("clinic.StrideSettings.18"));
        backwardPanel.add (backwardSpinner);
        backwardSpinner.setFont (new Font("Dialog", Font.BOLD, 11));
        backwardSpinner.setMaximumSize (new Dimension (25, 18));
        backwardSpinner.setPreferredSize (new Dimension (25, 18));
        backwardPanel.add (unitsLabel);
        unitsLabel.setFont (new Font("Dialog", Font.PLAIN, 11));
        unitsLabel.setText (StringResources.getText("clinic.StrideSettings.21"));
        backwardPanel.setOpaque (false);
        // Added without a constraint, so it takes the center of southPanel's BorderLayout, above
        // ignoreFacingPanel in the south.
        southPanel.add (sliderPanel);
        sliderPanel.setOpaque (false);
        sliderPanel.setBorder (new EmptyBorder (0, 40, 0, 40));
        sliderPanel.setLayout (new BorderLayout ());
        positionSlider.setPaintLabels (true);
        sliderPanel.add (positionSlider);
        positionSlider.setFont (new Font("Dialog", Font.PLAIN, 11));
        positionSlider.setFocusable (false);
        // Moving the position slider repaints so the marker and its stride label follow.
        positionSlider.addChangeListener (
            new ChangeListener () {
                public void stateChanged (ChangeEvent e) {
                    repaint ();
                }
            });
        getContentPane().add (contentPanel);
    }

    /**
     * Base colour fills the main area and dark colour fills the button bar, overriding the white
     * set in initComponents.
     */
    private void applyColors (FrameStyle theme) {
        contentPanel.setBackground (theme.getBaseColor ());
        bottomPanel.setBackground (theme.getDarkColor ());
    }

    /**
     * Sets the ranges and tick labels; loadSettings depends on these ranges being in place.
     */
    private void setupLabels () {
        Hashtable labels;
        
        labels = new Hashtable ();
        // The value is later read only as value / 36, a fraction of the stride range.
        positionSlider.setMaximum (3 * 12); // position is in inches
        positionSlider.setMinimum (0);
        // This gives ten labels at 0, 4, ..., 36, each showing i + 48 inches as feet and inches.
        // For example, tick 12 is 60 inches, shown as 5 feet 0 inches.
        for (int i = 0; i <= 3 * 12; i += 4) {
            labels.put (new Integer (i), new JLabel (formatFeetInches (i + 48)));
        }
        positionSlider.setLabelTable (labels);
        
        labels = new Hashtable ();
        // Seventeen labels at every even inch from 20 to 52, each followed by a resource unit
        // string.
        for (int i = 20; i <= 52; i += 2) { // 20.0" to 52.0"
            labels.put (new Integer (i), new JLabel (i + StringResources.getText("clinic.StrideSettings.23")));
        }
        shortestSlider.setMaximum (52);
        shortestSlider.setMinimum (20);
        shortestSlider.setLabelTable (labels);
        
        labels = new Hashtable ();
        for (int i = 20; i <= 52; i += 2) {
            labels.put (new Integer (i), new JLabel (i + StringResources.getText("clinic.StrideSettings.24")));
        }
        longestSlider.setMaximum (52);
        longestSlider.setMinimum (20);
        longestSlider.setLabelTable (labels);
    }

    /**
     * Rounds stored centimetres to whole inches for the stride sliders, then places the position
     * slider by where the stored default falls between stored shortest and longest.
     */
    private void loadSettings () {
        float s0 = settings.getVClinicFloat ("StrideShortest", SHORTEST_STRIDE_CM);
        float s1 = settings.getVClinicFloat ("StrideLongest", LONGEST_STRIDE_CM);
        float sd = settings.getVClinicFloat ("StrideDefault", DEFAULT_STRIDE_CM);
        
        // Rounding to whole inches can shift a stored value: a stored 100 cm is 39.37 inches and
        // loads as 39.
        shortestSlider.setValue (Math.round (cmToInches (s0)));
        longestSlider.setValue (Math.round (cmToInches (s1)));
        // Guards against division by zero when shortest equals longest; the position slider then
        // keeps its current value.
        if (s1 - s0 != 0.0f) {
            // This uses the unrounded centimetre values. With defaults, 36 × (101.6 − 60.96) /
            // (121.92 − 60.96) = 36 × 40.64 / 60.96 = 24. A default outside the range gives a
            // value beyond 0..36, which the slider clamps.
            positionSlider.setValue (Math.round (positionSlider.getMaximum () * (sd - s0) / (s1 - s0)));
        }
        
        backwardSpinner.setInt (settings.getVClinicInt ("StrideBackward", DEFAULT_BACKWARD));
        ignoreFacingCheck.setSelected (settings.getVClinicBoolean ("StrideIgnoreFacing", true));
        // setSelected does not fire the checkbox's action listener, so the enabled state must be
        // synced here.
        updateBackwardEnabled ();
    }

    /**
     * The backward controls are usable only when ignore-facing is unchecked.
     */
    private void updateBackwardEnabled () {
        backwardLabel.setEnabled (!ignoreFacingCheck.isSelected ());
        unitsLabel.setEnabled (!ignoreFacingCheck.isSelected ());
        backwardSpinner.setEnabled (!ignoreFacingCheck.isSelected ());
    }

    /**
     * Used only for the stride text drawn next to the graph marker.
     */
    private float getSelectedStrideInches () {
        return cmToInches (getPositionStrideCm ());
    }

    private float getPositionStrideCm () {
        // This interpolates linearly: shortest + (longest − shortest) × value / max. For 24 and 48
        // inches (60.96 and 121.92 cm) at value 24 of 36, it gives 60.96 × 24 / 36 + 60.96 = 101.6
        // cm. Nothing keeps longest above shortest, so a reversed pair interpolates downward.
        return (getLongestCm () - getShortestCm ()) * positionSlider.getValue () / positionSlider.getMaximum () + getShortestCm();
    }

    private float getShortestCm () {
        // Slider values are whole inches, so the result is a multiple of 2.54 cm.
        return inchesToCm (shortestSlider.getValue ());
    }

    private float getLongestCm () {
        return inchesToCm (longestSlider.getValue ());
    }

    private String formatFeetInches (int inches) {
        // Integer division and remainder split inches into feet and inches; 62 gives 5 and 2, each
        // followed by its unit string.
        return (inches / 12) + StringResources.getText("clinic.StrideSettings.30") + (inches % 12) + StringResources.getText("clinic.StrideSettings.31");
    }

    private float cmToInches (float cm) {
        return cm / CM_PER_INCH;
    }

    private float inchesToCm (float inches) {
        return inches * CM_PER_INCH;
    }

    /**
     * Saves and closes the dialog.
     */
    private void onOk (ActionEvent e) {
        // All values are written in centimetres. The default stride is stored as the interpolated
        // centimetres, which maps back to the same slider fraction on the next load.
        Preferences prefs = context.getNetworkHandler ();
        
        prefs.setVClinicFloat ("StrideShortest", getShortestCm ());
        prefs.setVClinicFloat ("StrideLongest", getLongestCm ());
        prefs.setVClinicFloat ("StrideDefault", getPositionStrideCm ());
        prefs.setVClinicInt ("StrideBackward", backwardSpinner.getInt ());
        prefs.setVClinicBoolean ("StrideIgnoreFacing", ignoreFacingCheck.isSelected ());

        confirmed = true;
        // Hiding the dialog returns control to a caller blocked in setVisible(true) on a modal
        // dialog, which can then check isConfirmed.
        setVisible (false);
    }

    /**
     * Nothing is written, so the stored preferences keep their previous values.
     */
    private void onCancel (ActionEvent e) {
        confirmed = false;
        setVisible (false);
    }

    /**
     * Package-private so code in py3d.analysis can check whether OK was pressed after the dialog
     * closes.
     */
    boolean isConfirmed () {
        return confirmed;
    }

    /**
     * Draws the stride range on a grid. x spans the position slider's 0..max across the width, and
     * y spans longestSlider's 20..52 inches from bottom to top.
     */
    private class GraphPanel extends JPanel {
        public GraphPanel () {
            try {
                initPanel ();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        void initPanel () throws Exception {
            setOpaque (false);
            setFont (new Font("Dialog", Font.PLAIN, 11));
        }

        public void paint (Graphics g) {
            super.paint (g);
            g.setColor (Color.lightGray);
            
            // Grid lines every 4 units skip both edges, since the loop starts at 4 and stops
            // before the maximum.
            for (int i = 4; i < positionSlider.getMaximum (); i += 4) {
                int x = toX (i);
                g.drawLine (x, 0, x, getHeight ());
            }
            
            // The horizontal grid runs from 4 up to the maximum, not from the minimum, so lines
            // below 20 inches map under the panel and are not seen.
            for (int i = 4; i < longestSlider.getMaximum (); i += 4) {
                int y = toY (i);
                g.drawLine (0, y, getWidth (), y);
            }
            
            g.setColor (Color.blue);
            // Despite the names, these return y coordinates in pixels for the shortest and longest
            // strides.
            int y0 = getShortestX ();
            int y1 = getLongestX ();
            // The blue line runs from the shortest stride's height at the left edge to the longest
            // stride's height at the right edge.
            g.drawLine (0, y0, getWidth (), y1); // stride range
            
            g.setColor (Color.red);
            int x = getPositionX ();
            // The marker uses the same fraction as getPositionStrideCm, so it sits on the blue
            // line. With height 300, strides 24 and 48, and position 24 of 36, y0 = 263 and y1 =
            // 38. That gives y = 263 + (−225 × 24) / 36 = 113.
            int y = y0 + (y1 - y0) * positionSlider.getValue () / positionSlider.getMaximum ();
            g.drawOval (x - 5, y - 5, 10, 10);
            // This draws the legend circle and caption in the bottom-right corner, at fixed pixel
            // offsets from the panel size.
            g.drawOval (getWidth () - 65, getHeight () - 15, 10, 10); // legend
            g.drawString (StringResources.getText("clinic.StrideSettings.0"), getWidth () - 50, getHeight () - 6);
            // The stride in inches is drawn just above and left of the marker.
            g.drawString (strideFormat.format (getSelectedStrideInches ()) + StringResources.getText("clinic.StrideSettings.1"), x - 12, y - 10);
        }

        private int getShortestX () {
            return toY (shortestSlider.getValue ());
        }

        private int getLongestX () {
            return toY (longestSlider.getValue ());
        }

        private int getPositionX () {
            return toX (positionSlider.getValue ());
        }

        private int toX (int positionSliderPosition) {
            // Integer scaling: with width 360 and value 24 of 36, x = 240.
            return getWidth () * positionSliderPosition / positionSlider.getMaximum ();
        }

        private int toY (int strideInches) {
            // Integer arithmetic maps 20 inches to inset 0 (the bottom) and 52 to the full height.
            // The result is flipped so larger strides sit higher.
            int inset = getHeight () * (strideInches - longestSlider.getMinimum ()) /
                (longestSlider.getMaximum () - longestSlider.getMinimum ());
            return getHeight () - inset;
        }
    }

    /**
     * Draws a 3-pixel black line down the left edge and along the bottom as axes for the graph
     * inside it.
     */
    private class BorderPanel extends JPanel {
        public BorderPanel () {
            try {
                initPanel();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        void initPanel() throws Exception {
            setOpaque (false);
        }

        public void paint (Graphics g) {
            // Children are painted first, so the axis lines are drawn over the graph.
            super.paint (g);
            
            g.setColor (Color.black);
            // Each pass draws one pixel row at offset i from the bottom and one column at offset i
            // from the left.
            for (int i = 0; i < 3; i++) {
                g.drawLine (0, getHeight () - i - 1, getWidth (), getHeight () - i - 1);
                g.drawLine (i, 0, i, getHeight ());
            }
        }
    }
}
