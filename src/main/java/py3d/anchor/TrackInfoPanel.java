package py3d.anchor;

import py3d.app.StringResources;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel that displays numbers about the current track selection.
 * With the mode off it shows an icon together with the start, the end and
 * the length of the selection. Otherwise it shows the single count, or a
 * message and the playhead position.
 */
public class TrackInfoPanel extends JPanel {
    //The information that is displayed is determined by the mode.
    private int mode = ViewChangeEvent.MODE_OFF;

    //The numbers that are displayed.
    private int singleCount;
    /**
     * These are the start and end of the selection; their difference is shown as the length.
     */
    private int endFrame;
    private int startFrame;

    //The image which is displayed in the panel's upper left hand corner.
    private ImageIcon anchorIcon;

    //These variables store the fonts that will be used.
    private Font largeFont = new Font("Dialog", Font.BOLD, 13);
    private Font smallFont = new Font("Dialog", Font.PLAIN, 11);
    private Font mediumFont = new Font("Dialog", Font.BOLD, 12);
    private Font tinyFont = new Font("Dialog", Font.BOLD, 9);

    private TimelinePanel controller;

    public TrackInfoPanel() {
        try {
            initLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The background and the icon come from the controller, so this constructor needs a non-null
     * pageBar. With the no-argument constructor anchorIcon stays null.
     */
    public TrackInfoPanel(TimelinePanel pageBar) {
        try {
            controller = pageBar;
            setBackground(controller.theme.getBaseColor());
            //Load the icon from the application's resources.
            anchorIcon = new ImageIcon(controller.context.getPreferences().getImagePath("anchorInfoPanel.png"));
            initLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLayout() throws Exception {
        setLayout(null);
        setBorder(BorderFactory.createLoweredBevelBorder());
    }

    public void setBounds(Rectangle newLocation) {
        //Keeps the panel inset by two pixels on every side.
        super.setBounds(newLocation);
        // Applies the inset only to the size: the first call sets the bounds, then this second
        // call redraws at (2, 2) with 4 pixels less width and height.
        setBounds(2, 2, getSize().width - 4, getSize().height - 4);
    }

    //Sets the display mode.
    public void setMode(int newMode) {
        mode = newMode;
        repaint();
    }

    public void setEndFrame(int val) {
        //Verifies if the number has changed at all.
        if (endFrame == val) return;
        endFrame = val;
        repaint();
    }

    public void setStartFrame(int val) {
        //Verifies if the number has changed at all.
        if (startFrame == val) return;
        startFrame = val;
        repaint();
    }

    public void setSingleCount(int val) {
        //Verifies if the number has changed at all.
        if (singleCount == val) return;
        singleCount = val;
        repaint();
    }

    //Draws the specified number horizontally centered at center,
    //with its baseline at bottom.
    private void drawCenteredNumber(Graphics g, int number, int center, int bottom) {
        String numberStr = Integer.toString(number);
        int x = center - (g.getFontMetrics().stringWidth(numberStr) / 2);

        g.setColor(Color.BLACK);
        g.drawString(numberStr, x, bottom);
    }

    public void paint(Graphics g) {
        //Text is antialiased while painting.
        Graphics2D g2 = (Graphics2D) g;
        // The hint is set before super.paint(), so the children are drawn with text antialiasing
        // too, and it is reset at the end.
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        super.paint(g);

        if (mode == ViewChangeEvent.MODE_OFF) {
            //The icon is drawn with the start, the end and the length of the selection.
            //If one of the numbers is above 999, a smaller font is used
            //and leftNumCenter is moved one pixel to the left.
            int leftNumCenter = 17;
            // For example, startFrame 1200 selects the 9-point font and moves the center to 16.
            if ((startFrame > 999) | (endFrame > 999)) {
                g.setFont(tinyFont);
                leftNumCenter--;
            } else {
                g.setFont(mediumFont);
            }
            //Draw the anchorIcon in the upper left corner.
            if (anchorIcon != null) {
                anchorIcon.paintIcon(this, g, 2, 2);
            }

            //The start of the selection.
            drawCenteredNumber(g, startFrame, leftNumCenter, 14);
            //The end of the selection.
            drawCenteredNumber(g, endFrame, leftNumCenter, 31);
            //The number of items in the selection.
            drawCenteredNumber(g, endFrame - startFrame, leftNumCenter, 49);
        } else if (controller.zoomSlider.isUnlocked()) {
            //Font size depends on the size of the number.
            if (singleCount > 999) {
                g.setFont(smallFont);
            } else {
                g.setFont(largeFont);
            }
            drawCenteredNumber(g, singleCount, 18, 32);
        } else {
            g.drawString(StringResources.getText("track.TrackInfoPanel.5"), 5, 14);
            g.drawString(StringResources.getText("track.TrackInfoPanel.6"), 5, 26);
            // This branch covers the mode on with the zoom slider locked.
            g.drawString(Integer.toString(controller.getPlayheadPosition()), 5, 40);
        }
        //Turn text antialiasing off again.
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }
}
