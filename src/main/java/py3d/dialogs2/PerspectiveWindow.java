/*
 * Undecorated dialog that hosts a perspective preview panel above a bottom bar. The bar holds six
 * page radio buttons, a button that opens a preset chooser, a title, and a drag grip for resizing.
 * Page buttons 1 to 6 map to perspective presets 1 to 6 from the application's network handler.
 * Buttons whose preset is null are disabled and unchecked, and clicking an enabled one shows that
 * preset in the preview. The buttons are kept exclusive by onPageButton, not by a ButtonGroup.
 * Dragging the grip resizes the window within fixed bounds, hides the preview while dragging and
 * refits it on release. Window-closing requests are ignored, so only code can close the dialog.
 */
package py3d.dialogs2;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.TextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import py3d.app.Application;
import py3d.app.StringResources;

public class PerspectiveWindow extends JDialog {

    private Frame owner = null;

    private Application appContext;

    private PerspectivePanel previewPanel = null;

    long timestamp = 0L;

    // Pages Management

    private final AntialiasedRadioButton[] pageButtons = new AntialiasedRadioButton[6];

    /**
     * Height remembered by setCollapsed(true) and restored by setCollapsed(false). It starts at 0.
     */
    private int savedHeight = 0;


    /**
     * Create an undecorated PerspectiveWindow around the given preview panel.
     */
    public PerspectiveWindow(Application appContext, Frame owner, String title, boolean modal, PerspectivePanel previewPanel) {
        // Field initializers run after super() and before the rest of this body, so button1 to
        // button6 already exist when they are copied into pageButtons.
        super(owner, title, modal);

        try {
            getRootPane().setWindowDecorationStyle(JRootPane.NONE);

            this.owner = owner;
            this.appContext = appContext;
            this.previewPanel = previewPanel;

            pageButtons[0] = button1;
            pageButtons[1] = button2;
            pageButtons[2] = button3;
            pageButtons[3] = button4;
            pageButtons[4] = button5;
            pageButtons[5] = button6;
            // This runs before initComponents and needs appContext, because it asks the network
            // handler for each preset.
            updateButtonStates();

            // The icon must be loaded here, because initComponents puts it on resizeIconLabel.
            resizeIcon = new ImageIcon(appContext.getPreferences().getImagePath("resizeTab.png"));

            titleLabel.setText(StringResources.getText("perspective.PerspectiveWindow.1"));

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            // Removing the decorations has to happen while the dialog is not yet displayable.
            // Otherwise Swing rejects the call.
            setUndecorated(true);

            initComponents();
            // This initial size is the base that the first resize drag measures from.
            setSize(new Dimension(500, 400));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public PerspectiveWindow() {
        this(null, new Frame(), "PerspectiveWindow", false, new PerspectivePanel());
    }


    public PerspectiveWindow(PerspectivePanel perspectivePanel, Application application) {
        this(application, application.getDialogs().getFrame(), StringResources.getText("perspective.PerspectiveWindow.3"), false, perspectivePanel);
        // The base color is applied after the delegated constructor has built contentPanel's
        // layout.
        contentPanel.setBackground(application.getDialogs().getBaseColor());
    }

    // ---------------------------------------------------------------------------
    // Components
    // ---------------------------------------------------------------------------
    private final JPanel contentPanel = new JPanel();

    private final JPanel headerPanel = new JPanel();

    private final JPanel resizeGrip = new JPanel();

    private final BorderLayout headerLayout = new BorderLayout();

    /**
     * Grip-relative point of the mouse press, recorded by onResizeStart and used by onResizeDrag
     * to compute the offset.
     */
    private Point dragStart;

    /**
     * Window size at the mouse press. Every drag step adds its offset to this size, not to the
     * current size, so small errors do not build up.
     */
    private Dimension dragSize;

    private final BorderLayout contentLayout = new BorderLayout();

    private final JPanel buttonPanel = new JPanel();

    private final AntialiasedRadioButton button1 = new AntialiasedRadioButton();

    private final AntialiasedRadioButton button2 = new AntialiasedRadioButton();

    private final AntialiasedRadioButton button3 = new AntialiasedRadioButton();

    private final AntialiasedRadioButton button4 = new AntialiasedRadioButton();

    private final AntialiasedRadioButton button5 = new AntialiasedRadioButton();

    private final AntialiasedRadioButton button6 = new AntialiasedRadioButton();

    private final AntialiasedButton selectButton = new AntialiasedButton();

    private final GridLayout buttonLayout = new GridLayout();

    private final JPanel borderPanel = new JPanel();

    private final Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, new Color(168, 168, 168));

    private final TextLabel resizeIconLabel = new TextLabel();

    private final BorderLayout gripLayout = new BorderLayout();

    private ImageIcon resizeIcon;

    private final JPanel spacerPanel = new JPanel();

    private final TextLabel titleLabel = new TextLabel();


    /**
     * Create the GUI components.
     */
    private void initComponents() throws Exception {
        // Setup
        contentPanel.setLayout(contentLayout);
        headerPanel.setLayout(headerLayout);
        resizeIconLabel.setIcon(resizeIcon);
        // The move cursor appears only over the icon label inside the grip, while the listeners
        // sit on the grip panel itself.
        resizeIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

        resizeGrip.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                onResizeDrag(e);
            }
        });
        resizeGrip.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                onResizeStart(e);
            }


            public void mouseReleased(MouseEvent e) {
                onResizeEnd(e);
            }
        });

        headerPanel.setBorder(null);
        headerPanel.setOpaque(false);
        headerPanel.setPreferredSize(new Dimension(450, 22));
        button5.setOpaque(false);
        button5.setFocusPainted(false);
        button5.setText("5");
        button6.setOpaque(false);
        button6.setFocusPainted(false);
        button6.setText("6");
        button1.setOpaque(false);
        button1.setFocusPainted(false);
        button1.setText("1");
        // All six page buttons share one handler, which tells them apart by the event source.
        button1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onPageButton(e);
            }
        });
        button2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onPageButton(e);
            }
        });
        button3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onPageButton(e);
            }
        });
        button4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onPageButton(e);
            }
        });
        button5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onPageButton(e);
            }
        });
        button6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onPageButton(e);
            }
        });

        button2.setOpaque(false);
        button2.setFocusPainted(false);
        button2.setText("2");
        button3.setOpaque(false);
        button3.setFocusPainted(false);
        button3.setText("3");
        selectButton.setFont(new Font("Dialog", Font.PLAIN, 9));
        selectButton.setPreferredSize(new Dimension(50, 20));
        selectButton.setFocusPainted(false);
        selectButton.setMargin(new Insets(2, 2, 2, 2));
        selectButton.setText(StringResources.getText("perspective.PerspectiveWindow.10"));
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onChoosePage(e);
            }
        });

        resizeGrip.setOpaque(false);
        resizeGrip.setPreferredSize(new Dimension(20, 10));
        resizeGrip.setLayout(gripLayout);

        buttonPanel.setBorder(null);
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(buttonLayout);
        button4.setOpaque(false);
        button4.setFocusPainted(false);
        button4.setText("4");

        borderPanel.setBorder(etchedBorder);
        borderPanel.setPreferredSize(new Dimension(14, 3));
        contentPanel.setBorder(BorderFactory.createLineBorder(Color.black));

        previewPanel.setBorder(null);
        previewPanel.setOpaque(false);
        spacerPanel.setOpaque(false);
        // Containment
        getContentPane().add(contentPanel);
        // The header panel is added to the SOUTH of contentPanel, so it forms a bottom bar. It
        // holds the title on the left, the page buttons in the center, the grip on the right and
        // an etched strip along its top.
        headerPanel.add(resizeGrip, BorderLayout.EAST);
        buttonPanel.add(button1);
        buttonPanel.add(button2);
        buttonPanel.add(button3);
        buttonPanel.add(button4);
        buttonPanel.add(button5);
        buttonPanel.add(button6);
        buttonPanel.add(selectButton);
        buttonPanel.add(spacerPanel);
        contentPanel.add(headerPanel, BorderLayout.SOUTH);
        headerPanel.add(buttonPanel, BorderLayout.CENTER);
        contentPanel.add(previewPanel, BorderLayout.CENTER);
        resizeGrip.add(resizeIconLabel, BorderLayout.CENTER);
        headerPanel.add(titleLabel, BorderLayout.WEST);
        headerPanel.add(borderPanel, BorderLayout.NORTH);

        // The preview is told to use this window for its controls. Then its control is hidden and
        // the panel is made visible.
        previewPanel.showControl(true, this);
        previewPanel.setControlVisible(false);
        previewPanel.setVisible(true);
    }


    /**
     * Ignore window closing events, so that the superclass does not close the window.
     */
    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Close requests are dropped before JDialog can act on them, so DISPOSE_ON_CLOSE never
        // runs in response to the user. Other window events are handled as usual.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            return;

        super.processWindowEvent(e);
    }

    // ---------------------------------------------------------------------------
    // Pages Management
    // ---------------------------------------------------------------------------
    private void updateButtonStates() {
        // Index i stands for preset i + 1. A missing preset disables and unchecks its button. An
        // available preset only re-enables the button and leaves its checked state as it was.
        for (int i = 0; i < pageButtons.length; i++)
            if (appContext.getNetworkHandler().getPerspectivePreset(i + 1) == null) {
                pageButtons[i].setEnabled(false);
                pageButtons[i].setSelected(false);
            } else
                pageButtons[i].setEnabled(true);
    }


    // ---------------------------------------------------------------------------
    // Box Resizing
    // ---------------------------------------------------------------------------
    private void onResizeDrag(MouseEvent e) {
        Point pt = WindowUtil.convertPoint(e.getPoint(), resizeGrip);

        // Both points go through the same conversion against resizeGrip, so their difference is
        // the distance dragged since the press.
        final int dx = pt.x - dragStart.x;
        final int dy = pt.y - dragStart.y;

        // Width is clamped to 200..1440 and height to 100..900. For example, starting from 500x400
        // and dragging by (-400, +600) gives 100x1000, which becomes 200x900.
        setSize(Math.min(Math.max(dragSize.width + dx, 200), 1440),
                Math.min(Math.max(dragSize.height + dy, 100), 900));
    }


    private void onResizeStart(MouseEvent e) {
        // Hide the content of the box while we resize
        previewPanel.setVisible(false);

        dragStart = WindowUtil.convertPoint(e.getPoint(), resizeGrip);
        dragSize = getSize();
    }


    private void onResizeEnd(MouseEvent e) {
        previewPanel.setVisible(true);
        // The preview is refitted once, at the final size. For example, a 500x400 window gives the
        // preview bounds of 498x360 at the origin.
        previewPanel.setBoundsSafe(0, 0, getWidth() - 2, getHeight() - 40);
    }


    public void resizeTo(Dimension size) {
        setSize(size);
        // A resize made from code fits the preview in the same way as a resize by mouse drag.
        previewPanel.setBoundsSafe(0, 0, getWidth() - 2, getHeight() - 40);
    }


    private void onChoosePage(ActionEvent e) {
        // Let the user choose a page in a dialog
        PresetDialog p = new PresetDialog(owner, previewPanel, appContext);
        // The chooser is placed 350 pixels left of this window's right edge and 200 pixels above
        // its bottom edge.
        p.setLocation(getX() + getWidth() - 350, getY() + getHeight() - 200);
        p.setVisible(true);
        // Presets may have changed through the dialog, so the enabled states are refreshed before
        // the chosen slot is checked.
        updateButtonStates();

        int page = p.getSelectedSlot();
        // Check the button of the chosen page
        if (page > 0) {
            pageButtons[page - 1].setSelected(true);
        }
    }


    private void onPageButton(ActionEvent e) {
        // This cast holds because this handler is only registered on the six page radio buttons.
        final AntialiasedRadioButton clicked = (AntialiasedRadioButton) e.getSource();

        for (int i = 0; i < pageButtons.length; i++) {
            boolean found = (clicked == pageButtons[i]);
            // Only the clicked button stays checked and all others are cleared. Clicking button 3,
            // for example, shows preset 3.
            pageButtons[i].setSelected(found);
            if (found)
                previewPanel.showPage(appContext.getNetworkHandler().getPerspectivePreset(i + 1));
        }
    }


    void setCollapsed(boolean collapsed) {
        if (collapsed) {
            // Collapsing keeps the width, shrinks the window to 20 pixels high and hides the
            // bottom bar. Expanding restores savedHeight, which is 0 if the window was never
            // collapsed.
            savedHeight = getHeight();
            setSize(getWidth(), 20);
            headerPanel.setVisible(false);
        } else {
            setSize(getWidth(), savedHeight);
            headerPanel.setVisible(true);
        }
    }


    void deselectAll() {
        // Only the check marks are cleared. The enabled states and the preview are left unchanged.
        for (int i = 0; i < pageButtons.length; i++) {
            pageButtons[i].setSelected(false);
        }
    }
}
