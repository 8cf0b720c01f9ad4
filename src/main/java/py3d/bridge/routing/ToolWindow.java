/*
 * Shows a ToolPalette in a borderless dialog and keeps its screen position. The Application
 * constructor sizes the window to the palette. savePosition stores the window location under the
 * palette's key, and restorePosition reads it back, falling back to a spot offset from the main
 * frame.
 */
package py3d.bridge.routing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import py3d.app.Application;
import py3d.app.StringResources;

/**
 * Undecorated, non-modal window that hosts one ToolPalette. The palette's location key stores the
 * window position through the network handler.
 */
public class ToolWindow extends JDialog {
    private Application app;
    private ToolPalette contentView;
    private JPanel contentPanel = new JPanel();
    private BorderLayout contentLayout = new BorderLayout();
    long savedTimestamp = 0L;

    public ToolWindow() {
        this(new Frame(), "ToolWindow", false, new ToolPalette());
    }

    /**
     * app is assigned only here, after chaining, so positionNearFrame, savePosition and
     * restorePosition work only on windows built through this constructor. The window takes the
     * palette's current size instead of the 400 by 500 default.
     */
    public ToolWindow(Application application, ToolPalette view) {
        this(application.getDialogs().getFrame(), StringResources.getText("toolUtils.ToolWindow.1"), false, view);
        this.app = application;
        view.setOverflowPane(this);
        setSize(view.getSize());
        this.contentPanel.setBackground(application.getDialogs().getBaseColor());
    }

    public ToolWindow(Frame owner, String title, boolean modal, ToolPalette content) {
        super(owner, title, modal);
        try {
            // No look-and-feel frame is drawn around the window.
            getRootPane().setWindowDecorationStyle(JRootPane.NONE);
            this.contentView = content;
            this.contentView.setOverflowPane(this);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            // Must run before the dialog becomes displayable; Swing rejects undecoration changes
            // after that point.
            setUndecorated(true);
            buildLayout();
            setSize(new Dimension(400, 500));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildLayout() throws Exception {
        this.contentPanel.setLayout(this.contentLayout);
        this.contentView.showControl(true, this);
        this.contentView.setVisible(true);
        this.contentView.setBorder(BorderFactory.createLineBorder(Color.black));
        getContentPane().add(this.contentPanel);
        this.contentPanel.add(this.contentView, "Center");
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Window-closing events are ignored
        if (e.getID() != WindowEvent.WINDOW_CLOSING) {
            super.processWindowEvent(e);
        }
    }

    public void positionNearFrame() {
        Frame mainFrame = this.app.getDialogs().getFrame();
        // Example: a main frame at (100, 50) puts the window at (110, 128), that is x + 10 and y +
        // 68 + 10.
        setLocation(mainFrame.getX() + 10, mainFrame.getY() + 68 + 10);
    }

    public void savePosition() {
        this.app.getNetworkHandler().setPanelLocation(this.contentView.getLocationKey(), getLocation());
    }

    public void restorePosition(Rectangle defaultPosition) {
        Point loc = this.app.getNetworkHandler().getPanelLocation(this.contentView.getLocationKey());
        // A location stored for this palette's key takes priority; otherwise the window is placed
        // near the main frame.
        if (loc != null) {
            setLocation(loc);
        } else {
            positionNearFrame();
        }
    }
}
