package py3d.anchor;

import py3d.app.StringResources;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;

import py3d.ui.MenuToggleButton;

/**
 * Button that changes the step size of the timeline when pressed
 * and moves the hovered tab when dragged.
 */
public class ZoomToolButton extends MenuToggleButton {
    /**
     * These constants are not final, so other code can reassign them.
     */
    public static int MODE_ZOOM_IN = 0;
    public static int MODE_ZOOM_OUT = 1;
    private TimelinePanel editor;                // Parent editor panel

    /**
     * Default constructor.
     */
    public ZoomToolButton() {
        try {
            buildUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main constructor with parent editor.
     * @param editor  Parent editor panel
     */
    public ZoomToolButton(TimelinePanel editor) {
        try {
            this.editor = editor;
            this.setIcon(new ImageIcon(editor.context.getPreferences().getImagePath("countTrackZoomToolIn.png")));
            this.setSelectedIcon(new ImageIcon(editor.context.getPreferences().getImagePath("countTrackZoomToolOut.png")));
            buildUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructs the button's UI.
     */
    private void buildUi() throws Exception {
        this.setText("");
        this.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                zoomOnPress(e);
            }
        });
        this.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                endDrag(e);
            }
        });
        this.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                dragSelectedTab(e);
            }
        });
    }

    /**
     * Handles zoom button press.
     * @param e  Mouse event
     */
    private void zoomOnPress(MouseEvent e) {
        // While the zoom slider is locked, a press shows help and does not zoom.
        if (!this.editor.zoomSlider.isUnlocked()) {
            this.editor.context.getNavigator().showHelpWithoutDontShow("AddPageTab");
        } else {
            if (e.isControlDown()) {
                // Ctrl resets the step to the saved CountTrackSize preference, which defaults to
                // 4.
                this.editor.setStep(this.editor.context.getNetworkHandler().getDisplayInt("CountTrackSize", 4));
            } else if (e.isShiftDown()) {
                // Shift zooms out by 2 but never below 2. A plain press zooms in by 2 with no
                // upper limit.
                this.editor.setStep(Math.max(this.editor.getStep() - 2, 2));
            } else {
                this.editor.setStep(this.editor.getStep() + 2);
            }
            // The content is clamped before listeners are told, so they see a valid view for the
            // new step.
            this.editor.clampContent();
            this.editor.notifyStepChanged();
        }
    }

    /**
     * Handles the end of a drag operation.
     * @param e  Mouse event
     */
    private void endDrag(MouseEvent e) {
        if (!this.editor.zoomSlider.isUnlocked()) {
            if (this.editor.hoveredItem != null) {
                this.editor.notifyItemSelected(this.editor.hoveredItem);
            }
        }
    }

    /**
     * Drags the hovered tab to follow mouse movement.
     * @param e  Mouse event during drag
     */
    private void dragSelectedTab(MouseEvent e) {
        if (this.editor.hoveredItem != null) {
            // The tab's width is subtracted and the view offset added, so the drag maps to a
            // timeline position and not to a button coordinate.
            int position = this.editor.indexOfPosition(e.getX() - this.editor.hoveredItem.getSize().width + this.editor.getViewLeft());
            this.editor.hoveredItem.setPosition(position);
            this.editor.setCursor(position);
            this.editor.trackRow.relabelTabs();
        }
    }

    /**
     * Sets the mode, which selects background color and tooltip.
     * @param mode  Mode constant (MODE_ZOOM_IN or MODE_ZOOM_OUT)
     */
    public void setMode(int mode) {
        if (mode == MODE_ZOOM_IN) {
            this.setBackground(Color.orange);
            this.setToolTipText(StringResources.getText("track.PageTabBin.5"));
        } else {
            this.setBackground(Color.green);
            this.setToolTipText(StringResources.getText("track.PageTabBin.6"));
        }
    }
}
