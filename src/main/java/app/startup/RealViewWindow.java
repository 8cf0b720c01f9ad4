/*
 * Hosts a 3D viewer in a non-modal dialog and keeps it in step with the open drill, the drawing
 * editor and the workspace view. The dialog also carries pan scrollbars, a zoom slider, six
 * camera-preset radio buttons and several display toggles. The constructor wires the collaborators
 * and icons, then `initLayout` builds the panels and `refreshFromSettings` applies the stored
 * display preferences. `startRendering` starts the canvas with `loadListener`, whose `onAttached`
 * sets `ready` and shows the window. Showing the window registers the event listeners and rebuilds
 * the view, and hiding it unregisters them. Because `setVisible` returns early until `ready` is
 * true, `startRendering` must come before any attempt to show the window.
 */
package app.startup;

import layout.StretchFlowLayout;

import app.license.FileUtil;
import app.license.WindowUtil;
import app.curve.Drill;
import app.curve.PageListenerAdapter;
import app.curve.Property;
import app.curve.SceneEvent;
import app.realview.AvatarListener;
import app.realview.CameraState;
import app.realview.RealViewApp;
import app.realview.TrackRenderer;
import app.realview.VenueCinematic;
import app.realview.ViewCamera;
import app.realview.ViewEvent;
import app.axis.GridModel;
import py3d.WorkspaceView;
import py3d.ui.MenuToggleButton;
import py3d.editor.DrawingEditor;
import py3d.editor.HandleListener;
import py3d.anchor.AnchorListener;
import py3d.anchor.SelectionListener;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.settings.SettingsEvent;
import py3d.settings.SettingsListener;
import py3d.options.HudSetupDialog;
import py3d.canvas.StageEvent;
import py3d.canvas.ToolAdapter;
import py3d.control.CommandListener;
import py3d.control.ControlEvent;
import py3d.visuals.EmptyListener;
import py3d.visuals.SelectionEvent;
import py3d.productionSheet.PageEvent;
import py3d.productionSheet.PageEventListener;
import py3d.realview.dialog.PerformanceDialog;
import py3d.realview.camera.CameraPositionEditor;
import py3d.drill.ui.DrillOptionsDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

/**
 * The RealView window.
 */
public class RealViewWindow extends JDialog {

    // standalone constructor without an application
    public RealViewWindow() {
        // This path builds only the layout, on a new ownerless Frame. `application`, `settings`,
        // `view`, `surfaceControl` and the other collaborators stay null here.
        super(new java.awt.Frame(), "RealViewWindow", false);
        try {
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            initLayout();
            setLocation(new Point(1000, 500));
        }
        catch (Exception e) {
            // Any exception during setup is printed and swallowed, so the dialog object still
            // exists even if only part of it was built.
            e.printStackTrace();
        }
    }

    public RealViewWindow(WorkspaceView w, Application app, Drill drill, DrawingEditor editor) {

        // The owner is the application's dialog frame, and `false` makes the dialog non-modal, so
        // the main window stays usable while this one is open.
        super(app.getDialogs().getFrame(), "", false);
        try {
            // Closing is left to `processWindowEvent`, which turns WINDOW_CLOSING into a minimize
            // or restore instead of disposing the dialog.
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

            this.application = app;
            // `settings` and `application.getNetworkHandler()` are the same object from here on,
            // and the later code uses both forms to read and write display preferences.
            this.settings = app.getNetworkHandler();
            this.drill = drill;
            this.editor = editor;
            this.host = w;
            // `surfaceControl` and `view` must exist before `refreshFromSettings` runs below,
            // because that method calls both of them.
            surfaceControl = new TrackRenderer(canvas, editor.viewport);
            view = new VisualDirector(canvas, app, drill, editor.viewport);
            performanceDialog = new PerformanceDialog(canvas, app);
            // `setSkyCamEnabled` later sends this listener an ActionEvent whose command text is
            // "true" or "false".
            actionListener = view.commandListener;
            // `loadListener` reports lockup traces and compatibility info to this object while the
            // canvas starts.
            startupListener = app.getViewRenderer();
            settingsButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("rvSettings.png")));
            settingsButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    openHelpDialog(e);
                }
            });
            settingsButton.setFocusPainted(false);

            // Each toggle gets the same image for normal and rollover in each state. Hovering
            // therefore never changes which state the button appears to show.
            namesToggle.setIcon(new ImageIcon(app.getPreferences().getImagePath("realViewLabelsOff.png")));
            namesToggle.setRolloverIcon(new ImageIcon(app.getPreferences().getImagePath("realViewLabelsOff.png")));
            namesToggle.setSelectedIcon(new ImageIcon(app.getPreferences().getImagePath("realViewLabelsOn.png")));
            namesToggle.setRolloverSelectedIcon(new ImageIcon(app.getPreferences().getImagePath("realViewLabelsOn.png")));
            venueToggle.setIcon(new ImageIcon(app.getPreferences().getImagePath("venueOff.png")));
            venueToggle.setRolloverIcon(new ImageIcon(app.getPreferences().getImagePath("venueOff.png")));
            venueToggle.setSelectedIcon(new ImageIcon(app.getPreferences().getImagePath("venueOn.png")));
            venueToggle.setRolloverSelectedIcon(new ImageIcon(app.getPreferences().getImagePath("venueOn.png")));
            skyCamToggle.setIcon(new ImageIcon(app.getPreferences().getImagePath("cameraPanningOff.png")));
            skyCamToggle.setRolloverIcon(new ImageIcon(app.getPreferences().getImagePath("cameraPanningOff.png")));
            skyCamToggle.setSelectedIcon(new ImageIcon(app.getPreferences().getImagePath("cameraPanningOn.png")));
            skyCamToggle.setRolloverSelectedIcon(new ImageIcon(app.getPreferences().getImagePath("cameraPanningOn.png")));
            shadeToggle.setIcon(new ImageIcon(app.getPreferences().getImagePath("autoShadeSwitchOff.png")));
            shadeToggle.setRolloverIcon(new ImageIcon(app.getPreferences().getImagePath("autoShadeSwitchOff.png")));
            shadeToggle.setSelectedIcon(new ImageIcon(app.getPreferences().getImagePath("autoShadeSwitchOn.png")));
            shadeToggle.setRolloverSelectedIcon(new ImageIcon(app.getPreferences().getImagePath("autoShadeSwitchOn.png")));
            hudButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("btnHUD.png")));
            resizeIcon.setIcon(new ImageIcon(app.getPreferences().getImagePath("resizeTab.png")));
            recenterButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("reCenterRealView.png")));
            swapButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("swapRealView.png")));

            // The layout must be built before `refreshFromSettings` runs. `initLayout` preselects
            // `skyCamToggle`, and the stored preference applied afterwards must overwrite that
            // default.
            initLayout();
            refreshFromSettings();
            // With the defaults of 600 by 400, the first size is 840 by 525.
            setSize(new Dimension(DEFAULT_WIDTH + 240, DEFAULT_HEIGHT + 125));
            setLocation(new Point(1000, 500));
            // Radios whose camera preset is not stored start disabled.
            updateViewRadioState();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assembles the content pane. The canvas goes in the center. The bottom panel holds the zoom
     * slider on the west, the horizontal scrollbar in the center and the toolbar on the east. The
     * right panel holds the vertical scrollbar, with the shade and HUD buttons above and the
     * toggle row below. Each control's listener is attached as the control is added.
     */
    private void initLayout() throws Exception {
        // do not allow resizing of the window
        this.setResizable(false);
        toolbarLayout.setVgap(0);
        toolbarLayout.setHgap(0);

        // `resizeFromDrag` and `setHudMinimized` both change the size with `setSize`. This
        // listener lets the 3D surface follow every such change.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                canvas.updateLayout();
            }
        });

        addWindowListener(new WindowAdapter() {
            // The first layout pass happens when the window opens, since the canvas may not have a
            // real size before then.
            public void windowOpened(WindowEvent e) {
                canvas.updateLayout();
            }
        });

        // minimize/maximize on double click
        addMouseListener(new java.awt.event.MouseAdapter() {

            public void mousePressed(java.awt.event.MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // A double press anywhere on the dialog's own area toggles between the
                    // 32-pixel strip and the saved height.
                    setHudMinimized((!minimized));
                }
            }
        });

        // The window is not user-resizable, so dragging this handle is the only way a user changes
        // its size. `beginDrag` records the start point and size, and each drag event recomputes
        // the size from there.
        resizeIcon.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        resizeHandle.setPreferredSize(new Dimension(20, 20));
        resizeHandle.setLayout(new BorderLayout());
        resizeHandle.add(resizeIcon);
        resizeHandle.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {

            public void mouseDragged(MouseEvent e) {
                resizeFromDrag(e);

            }
        });
        resizeHandle.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                beginDrag(e);
            }
        });
        skyCamToggle.setToolTipText(StringResources.getText("realView.RealViewWindow.26"));
        // This is only a default, because `refreshFromSettings` later applies the stored
        // "ShowRealViewSkyCam" value.
        skyCamToggle.select();
        skyCamToggle.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                // The listener passes the inverse of the current state, so each press flips the
                // toggle through `setSkyCamEnabled`, which also stores the new state and notifies
                // `actionListener`.
                setSkyCamEnabled(skyCamToggle.isUnchecked());
            }
        });

        gapPanel.setPreferredSize(new Dimension(5, 5));
        gapPanel.setOpaque(false);
        setChooserButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                openSetChooser(e);
            }
        });
        setChooserButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
        setChooserButton.setFocusPainted(false);
        setChooserButton.setText(StringResources.getText("realView.RealViewWindow.28"));
        toolbarRow.add(infoLabel);
        toolbarRow.setOpaque(false);
        infoLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        infoLabel.setText(StringResources.getText("realView.RealViewWindow.30"));
        // All six radios share one handler, and no ButtonGroup is used. `onViewRadioSelected`
        // enforces that only one radio is selected at a time.
        frontRadio.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onViewRadioSelected(e);
            }
        });
        frontRadio.setOpaque(false);
        backRadio.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onViewRadioSelected(e);
            }
        });
        backRadio.setOpaque(false);
        leftRadio.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onViewRadioSelected(e);
            }
        });
        leftRadio.setOpaque(false);
        rightRadio.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onViewRadioSelected(e);
            }
        });
        rightRadio.setOpaque(false);
        topRadio.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onViewRadioSelected(e);
            }
        });
        topRadio.setOpaque(false);
        perspectiveRadio.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onViewRadioSelected(e);
            }
        });
        perspectiveRadio.setOpaque(false);
        perspectiveRadio.setText(" ");
        frontRadio.setFocusPainted(false);
        backRadio.setFocusPainted(false);
        leftRadio.setFocusPainted(false);
        rightRadio.setFocusPainted(false);
        topRadio.setFocusPainted(false);
        perspectiveRadio.setFocusPainted(false);
        toolbarRow.setLayout(new BoxLayout(toolbarRow, BoxLayout.X_AXIS));
        toolbarRow.add(frontRadio, null);
        toolbarRow.add(backRadio, null);
        toolbarRow.add(leftRadio, null);
        toolbarRow.add(rightRadio, null);
        toolbarRow.add(topRadio, null);
        toolbarRow.add(perspectiveRadio, null);
        toolbarRow.add(recenterButton, null);
        recenterButton.setToolTipText(StringResources.getText("realView.RealViewWindow.29"));
        toolbarRow.add(swapButton, null);
        swapButton.setToolTipText(StringResources.getText("realView.RealViewWindow.31"));
        recenterButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // This returns the camera to its default view. The button itself is then forced to
                // unselected so it acts as a plain push button.
                canvas.resetView();
                recenterButton.setSelected(false);
            }
        });
        swapButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                canvas.swapView(true);
            }
        });
        toolbarRow.add(gapPanel, null);

        recenterButton.setFocusPainted(false);
        recenterButton.setMinimumSize(new Dimension(22, 22));
        recenterButton.setMargin(new Insets(4, 4, 4, 4));
        recenterButton.setPreferredSize(new Dimension(18, 18));
        swapButton.setFocusPainted(false);
        swapButton.setMinimumSize(new Dimension(22, 22));
        swapButton.setMargin(new Insets(4, 4, 4, 4));
        swapButton.setPreferredSize(new Dimension(18, 18));
        toolbarRow.add(setChooserButton, null);
        toolbarPanel.setLayout(new BorderLayout());
        toolbarPanel.setOpaque(false);
        toolbarPanel.setPreferredSize(new Dimension(320, 0));

        toolbarPanel.add(toolbarRow, null);
        toolbarPanel.add(resizeHandle, java.awt.BorderLayout.EAST);
        verticalScroll.setFocusable(false);
        // The vertical bar uses the ZOOM constants (-100..100) for its range, but its value feeds
        // the second pan coordinate. JScrollBar's default extent of 10 means the highest reachable
        // value is 90, not 100.
        verticalScroll.setMinimum(ZOOM_MIN);
        verticalScroll.setMaximum(ZOOM_MAX);
        verticalScroll.setValue(0);
        verticalScroll.addAdjustmentListener(new java.awt.event.AdjustmentListener() {

            public void adjustmentValueChanged(AdjustmentEvent e) {
                // only synchronize scrollbar changes if not due to camera movement
                if (!updatingControls) {
                    canvas.setPan((float) horizontalScroll.getValue(), (float) verticalScroll.getValue());
                }
            }
        });
        horizontalScroll.setFocusable(false);
        horizontalScroll.addAdjustmentListener(new java.awt.event.AdjustmentListener() {

            public void adjustmentValueChanged(AdjustmentEvent e) {
                // only synchronize scrollbar changes if not due to camera movement
                if (!updatingControls) {
                    canvas.setPan((float) horizontalScroll.getValue(), (float) verticalScroll.getValue());
                }
            }
        });
        horizontalScroll.setOrientation(JScrollBar.HORIZONTAL);
        // The horizontal pan range is -100..100, and the same default extent caps the reachable
        // value at 90.
        horizontalScroll.setMinimum(PAN_MIN);
        horizontalScroll.setMaximum(PAN_MAX);
        horizontalScroll.setValue(0);
        horizontalPanel.setBorder(new EmptyBorder(0, 20, 0, 20));
        horizontalPanel.setOpaque(false);
        horizontalPanel.setLayout(new BorderLayout());
        horizontalPanel.add(horizontalScroll);
        zoomSlider.setFocusable(false);
        zoomSlider.setOpaque(false);
        zoomSlider.setPreferredSize(new Dimension(100, 0));
        zoomSlider.setMinimum(ZDOLLY_MIN);
        zoomSlider.setMaximum(ZDOLLY_MAX);
        // The slider's model clamps 180 down to the maximum of 150. The listener is added only
        // afterwards, so this call sends no zoom to the canvas.
        zoomSlider.setValue(180);
        zoomSlider.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                // only synchronize slider changes if not due to camera movement
                if (!updatingControls) {
                    // The slider runs opposite to the zoom value. For example, slider 150 gives
                    // zoom 150 - 150 + 10 = 10, and slider 10 gives 150. `applyCameraToSliders`
                    // uses the same formula in reverse.
                    canvas.setZoom(ZDOLLY_MAX - zoomSlider.getValue() + ZDOLLY_MIN);
                }
            }
        });
        bottomPanel.setPreferredSize(new Dimension(20, 20));
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.add(zoomSlider, java.awt.BorderLayout.WEST);
        bottomPanel.add(toolbarPanel, java.awt.BorderLayout.EAST);
        bottomPanel.add(horizontalPanel);
        rightPanel.setPreferredSize(new Dimension(20, 20));
        rightPanel.setLayout(new BorderLayout());
        rightPanel.add(verticalScroll);
        canvasContainer.setLayout(new BorderLayout());
        getContentPane().add(canvasContainer, BorderLayout.CENTER);
        getContentPane().add(bottomPanel, java.awt.BorderLayout.SOUTH);
        getContentPane().add(rightPanel, java.awt.BorderLayout.EAST);
        rightPanel.add(toggleRow, java.awt.BorderLayout.SOUTH);
        toggleRow.setOpaque(false);
        // Both button rows use StretchFlowLayout with zero gaps, so the 20-pixel icons sit flush
        // against each other.
        toggleRow.setLayout(this.toolbarLayout);
        gridToggle.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Each press moves the surface display to the next of its modes and stores the new
                // mode.
                cycleSurfaceMode();
            }
        });

        toggleRow.add(spacer);
        spacer.setPreferredSize(new Dimension(20, 15));
        spacer.setOpaque(false);
        this.toggleRow.add(gridToggle);
        this.toggleRow.add(venueToggle);
        this.toggleRow.add(namesToggle);
        this.toggleRow.add(skyCamToggle);
        this.toggleRow.add(settingsButton);
        gridToggle.setToolTipText(StringResources.getText("realView.RealViewWindow.33"));
        namesToggle.setToolTipText(StringResources.getText("realView.RealViewWindow.34"));

        namesToggle.setSize(new Dimension(20, 20));
        namesToggle.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                // This follows the same invert-and-apply pattern as the sky camera toggle.
                // `setNamesEnabled` stores the value and switches shadows in the view.
                setNamesEnabled(namesToggle.isUnchecked());
            }
        });
        venueToggle.setToolTipText(StringResources.getText("realView.RealViewWindow.35"));
        venueToggle.setSize(new Dimension(20, 20));
        venueToggle.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                // `setVenueEnabled` stores "ShowVenue" and enables or disables the surface
                // renderer.
                setVenueEnabled(venueToggle.isUnchecked());
            }
        });

        settingsButton.setToolTipText(StringResources.getText("realView.RealViewWindow.36"));
        shadeToggle.setToolTipText(StringResources.getText("realView.RealViewWindow.32"));
        shadeToggle.setFocusPainted(false);
        shadeToggle.setPreferredSize(new Dimension(16, 24));
        shadeToggle.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The auto-shade flag decides whether `restoreHud` and `collapseHud` do anything
                // at all.
                toggleAutoShade();
            }
        });
        hudButton.setToolTipText(StringResources.getText("realView.RealViewWindow.37"));
        hudButton.setFocusPainted(false);
        hudButton.setPreferredSize(new Dimension(16, 24));
        hudButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                // This opens the HUD setup dialog, which works on the same canvas. Any resulting
                // settings change reaches `settingsListener`, which then rebuilds the HUD text.
                openExportDialog();
            }
        });
        this.lowerButtonPanel.setPreferredSize(new Dimension(16, 65));
        lowerButtonPanel.setLayout(buttonLayout);
        buttonLayout.setVgap(0);
        buttonLayout.setHgap(0);
        lowerButtonPanel.setOpaque(false);
        this.lowerButtonPanel.add(shadeToggle);
        this.lowerButtonPanel.add(hudButton);
        rightPanel.add(lowerButtonPanel, BorderLayout.NORTH);
    }

    /**
     * Copies the stored display preferences into the toggles and renderers. When nothing is
     * stored, the defaults are: no surface, auto-shade off, names on, venue on and sky camera on.
     */
    private void refreshFromSettings() {
        surfaceMode = settings.getDisplayInt("ShowRealViewSurface", NONE);
        applySurfaceMode();
        autoShade = application.getNetworkHandler().getDisplayBoolean("RealViewAutoShade", false);
        shadeToggle.setSelected(autoShade);
        namesToggle.setSelected(application.getNetworkHandler().getDisplayBoolean("ShowRealViewNames", true));
        venueToggle.setSelected(application.getNetworkHandler().getDisplayBoolean("ShowVenue", true));
        // The names toggle's state is what drives `view.setShadows`, matching what
        // `setNamesEnabled` does on a click.
        view.setShadows(namesToggle.isChecked());
        surfaceControl.setEnabled(venueToggle.isChecked());
        skyCamToggle.setSelected(application.getNetworkHandler().getDisplayBoolean("ShowRealViewSkyCam", true));
        view.setRenderEnabled(skyCamToggle.isChecked());
        rightPanel.setBackground(application.getDialogs().getBaseColor());
        bottomPanel.setBackground(application.getDialogs().getBaseColor());
        resizeHandle.setBackground(application.getDialogs().getBaseColor());
        ViewCamera camera = null;
        // The camera toolbar is shown or hidden to match whether a camera named "Sky" is active.
        // If no such camera exists, the toolbar keeps whatever visibility it has.
        camera = canvas.getViews().findCameraByName("Sky");
        if (camera != null) {
            setToolButtonsVisible(camera.isActive());
        }
    }

    /**
     * Hides or shows the info label, all six preset radios, and the recenter and swap buttons. The
     * set chooser button stays visible either way.
     */
    private void setToolButtonsVisible(boolean visible) {
        infoLabel.setVisible(visible);
        perspectiveRadio.setVisible(visible);
        topRadio.setVisible(visible);
        rightRadio.setVisible(visible);
        leftRadio.setVisible(visible);
        backRadio.setVisible(visible);
        frontRadio.setVisible(visible);
        recenterButton.setVisible(visible);
        swapButton.setVisible(visible);
    }

    protected void processWindowEvent(WindowEvent e) {
        // Activation and deactivation events return here without reaching `super`, so window
        // listeners never receive them. WINDOW_OPENED still reaches `super`, so the `windowOpened`
        // handler in `initLayout` still runs.
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
            return;
        }
        if (e.getID() == WindowEvent.WINDOW_DEACTIVATED) {
            return;
        }
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // the close button minimizes or restores the window instead of closing it
            setHudMinimized(!minimized);
        }
        else {
            // any other events
            super.processWindowEvent(e);
        }
    }

    private void resetCanvas() {
        // clear scene and set world
        canvas.reset();
        canvas.setWorld(application.getPreferences().getLibraryDir());
    }

    /**
     * Copies the camera into the controls while `updatingControls` suppresses the control
     * listeners. Target z goes to the vertical bar and target x to the horizontal bar, both
     * truncated toward zero (12.7 becomes 12). Position z is inverted for the slider, so z 40
     * gives 150 - 40 + 10 = 120.
     */
    private synchronized void applyCameraToSliders(CameraState cstate) {
        updatingControls = true;
        verticalScroll.setValue((int) cstate.target.z);
        horizontalScroll.setValue((int) cstate.target.x);
        zoomSlider.setValue(ZDOLLY_MAX - (int) cstate.position.z + ZDOLLY_MIN);
        CameraState currentView = canvas.getCameraState();
        // Radio i is compared with stored preset i + 1, so `frontRadio` matches preset 1 and
        // `perspectiveRadio` matches preset 6. A radio whose preset is missing keeps its current
        // selection.
        for (int i = 0; i < viewRadios.length; i++) {
            float[] camConfig = application.getNetworkHandler().getSkyCameraPreset(i + 1);
            if (camConfig != null) {
                CameraState camState = new CameraState(camConfig);
                viewRadios[i].setSelected(currentView.equals(camState));
            }
        }
        updatingControls = false;
    }

    /**
     * Enables each radio whose preset exists. A radio without a preset is disabled and cleared.
     * Enabled radios keep their selection.
     */
    private void updateViewRadioState() {
        for (int i = 0; i < viewRadios.length; i++) {
            float[] camConfig = application.getNetworkHandler().getSkyCameraPreset(i + 1);
            if (camConfig == null) {
                viewRadios[i].setEnabled(false);
                viewRadios[i].setSelected(false);
            }
            else {
                viewRadios[i].setEnabled(true);
            }
        }
    }

    /**
     * The event's column becomes `setIndex` and its row becomes `selection`. `ViewActionListener`
     * and restoring from the minimized strip both read these two values later. The index is only
     * pushed to the view while the window is expanded.
     */
    private void applySceneState(ViewChangeEvent e) {
        setIndex = e.getColumn();
        selection = e.getRow();
        if (!isMinimized()) {
            view.setPendingIndex(setIndex);
        }
    }

    /**
     * Does nothing while minimized. If the view has a refresh pending or is paused, the column is
     * forwarded only when playback is in solo (`paused`). Otherwise it is always forwarded. Unlike
     * `applySceneState`, this does not update `setIndex`.
     */
    private void onSceneChange(ViewChangeEvent ev) {
        if (!isMinimized()) {
            if (view.isRefreshRequested() || view.isPaused()) {
                if (paused) view.setPendingIndex(ev.getColumn());
            }
            else {
                view.setPendingIndex(ev.getColumn());
            }
        }
    }

    /**
     * Rebuilds the whole view from the drill. It applies the track, clears and reloads the world,
     * reloads the visuals and the grid surface, and finally sets the pending index to 0, the first
     * set. It runs each time the window is shown and when a page is moved.
     */
    private void restoreView() {
        view.applyTrack(drill);
        resetCanvas();
        canvas.refreshView();
        view.reloadAll();
        surfaceControl.load(drill.getGrid());
        view.loadFabric();
        view.setPendingIndex(0);
    }

    private void updateTitle(SceneEvent e) {
        // The title starts as a resource prefix plus the scene's display name. For an empty drill
        // that text is used as it is. Otherwise it is shortened and then followed by either the
        // template's base name or, if present, the scene title's base name.
        String title = StringResources.getText("realView.RealViewWindow.44") + e.getScene().getDisplayName();
        if (e.getScene().isEmptyDrill()) {

        }
        else {
            if (e.getScene().hasTemplate()) {
                title = FileUtil.shortenPath(title) + StringResources.getText("realView.RealViewWindow.45") +
                        FileUtil.baseName(e.getScene().getTemplate().getFilePath()) + StringResources.getText("realView.RealViewWindow.46");
            }
            else {
                if (e.getScene().isEmptyDrill()) {
                    //do nothing
                }
                else {
                    title = FileUtil.shortenPath(title);
                    if (e.getScene().hasTitle()) {
                        title += StringResources.getText("realView.RealViewWindow.47") + FileUtil.baseName(e.getScene().getTitleRaw()) +
                                StringResources.getText("realView.RealViewWindow.48");
                    }
                }
            }
        }

        setTitle(title);
    }

    /**
     * Minimizing saves the current height in `expandedHeight` before shrinking to 32 pixels.
     * Restoring brings that height back and pushes `setIndex` again, because scene changes are not
     * forwarded to the view while minimized. `expandedHeight` starts at 0 and is otherwise set
     * only by `resetWindowBounds`.
     */
    private void setHudMinimized(boolean min) {
        if (min) {
            canvas.setMinimized(!min);

            expandedHeight = getHeight();
            setSize(getWidth(), MINIMIZED_HEIGHT);
        }
        else {
            canvas.setMinimized(!min);

            setSize(getWidth(), expandedHeight);
            view.setPendingIndex(setIndex);
        }
        minimized = min;
    }

    /**
     * `beginDrag` must run first, since `dragStart` and `startSize` start out null. Both points go
     * through the same conversion, so their difference is the drag offset. For example, from
     * 600x400, dragging by (+50, -350) gives a width of 650, and a height of -50 clamped up to
     * 100.
     */
    private void resizeFromDrag(MouseEvent e) {
        Point dropPoint = WindowUtil.convertPoint(e.getPoint(), this.resizeHandle);
        int changeX = dropPoint.x - this.dragStart.x;
        int changeY = dropPoint.y - this.dragStart.y;
        int newWidth = Math.min(Math.max(startSize.width + changeX, MIN_WIDTH), MAX_WIDTH);
        int newHeight = Math.min(Math.max(startSize.height + changeY, MIN_HEIGHT), MAX_HEIGHT);
        setSize(newWidth, newHeight);
    }

    private void beginDrag(MouseEvent e) {
        dragStart = WindowUtil.convertPoint(e.getPoint(), this.resizeHandle);
        startSize = getSize();
    }

    /**
     * Brings the toggle into the requested state, stores the toggle's actual checked state, and
     * turns rendering on or off in the view. It then notifies `actionListener` with event id 0 and
     * the state as text.
     */
    private void setSkyCamEnabled(boolean enabled) {
        if ((enabled) && (skyCamToggle.isUnchecked())) {
            skyCamToggle.select();
        }
        else if ((!enabled) && (skyCamToggle.isChecked())) {
            skyCamToggle.deselect();
        }
        settings.setDisplayBoolean("ShowRealViewSkyCam", skyCamToggle.isChecked());
        view.setRenderEnabled(skyCamToggle.isChecked());
        actionListener.actionPerformed(new ActionEvent(this, 0, skyCamToggle.isChecked()+""));
    }

    private void setNamesEnabled(boolean enabled) {
        if ((enabled) && (namesToggle.isUnchecked())) {
            namesToggle.select();
        }
        else if ((!enabled) && (namesToggle.isChecked())) {
            namesToggle.deselect();
        }
        // The requested value is stored, not the toggle's state as read back, and the view's
        // shadow flag follows it.
        settings.setDisplayBoolean("ShowRealViewNames", enabled);
        view.setShadows(enabled);
    }

    private void setVenueEnabled(boolean enabled) {
        if ((enabled) && (venueToggle.isUnchecked())) {
            venueToggle.select();
        }
        else if ((!enabled) && (venueToggle.isChecked())) {
            venueToggle.deselect();
        }
        // Persists the venue choice and applies it straight to the surface renderer.
        settings.setDisplayBoolean("ShowVenue", enabled);
        surfaceControl.setEnabled(enabled);
    }

    private void updateGridIcon() {
        ImageIcon icon = null;
        // Any mode other than NONE or PRECISE gets the surface icon. The same image is used in
        // every button state, so the icon shows the mode rather than whether the button is
        // pressed.
        if (surfaceMode == NONE) {
            icon = new ImageIcon(application.getPreferences().getImagePath("rvGrid.png"));
        }
        else if (surfaceMode == PRECISE) {
            icon = new ImageIcon(application.getPreferences().getImagePath("rvPreciseGrid.png"));
        }
        else {
            icon = new ImageIcon(application.getPreferences().getImagePath("rvSurface.png"));
        }
        gridToggle.setIcon(icon);
        gridToggle.setMaximumSize(new Dimension(20, 20));
        gridToggle.setMinimumSize(new Dimension(20, 20));
        gridToggle.setPreferredSize(new Dimension(20, 20));
        gridToggle.setFocusPainted(false);
        gridToggle.setSelectedIcon(icon);
        gridToggle.setRolloverSelectedIcon(icon);
        gridToggle.setRolloverIcon(icon);
        gridToggle.setSelectedIcon(icon);
    }

    private void openExportDialog() {

        // A new HUD setup dialog is built on each press, working on this window's canvas.
        new HudSetupDialog(application, canvas).showDialog();
    }

    private void toggleAutoShade() {
        autoShade = !autoShade;
        shadeToggle.setSelected(autoShade);
        // The flag, the button's selected look and the stored preference are kept equal at every
        // toggle.
        settings.setDisplayBoolean("RealViewAutoShade", autoShade);
    }

    private void applySurfaceMode() {
        updateGridIcon();
        // NONE turns labels off and uses the narrow grid, and PRECISE turns labels off and uses
        // the wide grid. Surface mode turns labels on and leaves the wide setting as the previous
        // mode left it.
        if (surfaceMode == NONE) {
            surfaceControl.setLabelsOn(false);
            surfaceControl.setWide(false);
        }
        else if (surfaceMode == PRECISE) {
            surfaceControl.setLabelsOn(false);
            surfaceControl.setWide(true);
        }
        else {
            surfaceControl.setLabelsOn(true);
        }
    }

    private void cycleSurfaceMode() {
        // grid, then precise grid, then surface
        surfaceMode++;
        // cycle back (3 states only)
        if (surfaceMode == 3) surfaceMode = NONE;
        // the surface mode is skipped when there is no surface
        if (!surfaceControl.isTitle() && (surfaceMode == STD)) surfaceMode = NONE;
        // The mode is stored after it is applied, so the next `refreshFromSettings` starts in the
        // same mode. Without a surface, the cycle alternates between 0 and 1 only.
        applySurfaceMode();
        settings.setDisplayInt("ShowRealViewSurface", surfaceMode);
    }

    /**
     * Selects only the radio that fired and clears the other five. The camera then moves to the
     * preset matching that radio's 1-based position.
     */
    private void onViewRadioSelected(ActionEvent e) {
        JRadioButton target = (JRadioButton) e.getSource();
        for (int i = 0; i < viewRadios.length; i++) {
            boolean selected = (target == viewRadios[i]);
            viewRadios[i].setSelected(selected);
            if (selected) {
                CameraState state = new CameraState(application.getNetworkHandler().getSkyCameraPreset(i + 1));
                canvas.setCameraState(state, true);
            }
        }
    }

    private void openSetChooser(ActionEvent e) {

        // The editor opens at 460 pixels left of and 250 pixels above the window's bottom-right
        // corner. For example, a window at x 1000 with width 840 puts it at x 1380. This local
        // editor hides the `editor` field.
        CameraPositionEditor editor = new CameraPositionEditor(drill, application, canvas, setIndex, selection);
        // If `showAt` returns false, nothing below runs and the radios and views are left
        // unchanged.
        if (!editor.showAt(getX() + getWidth() - 460, getY() + getHeight() - 250)) {
            return;
        }
        updateViewRadioState();
        int selectedView = editor.getSelectedRadio();
        // The editor reports a 1-based radio number, and 0 or less means none is selected. For
        // example, 2 selects `backRadio`.
        if (selectedView > 0) {
            viewRadios[selectedView - 1].setSelected(true);
        }

        String[] venue = application.getNetworkHandler().getRealViewViews();
        canvas.setViews(venue, true);
        boolean hasCam = false;
        // The camera toolbar is shown only if some view label equals "Sky", ignoring case.
        for (String realviewViewLabel : venue) {
            if (realviewViewLabel.equalsIgnoreCase("Sky")) {
                hasCam = true;
            }
        }
        setToolButtonsVisible(hasCam);
    }

    protected void openHelpDialog(ActionEvent e) {
        // Opens the drill options dialog directly on its RealView tab.
        new DrillOptionsDialog(drill, application, host).showTab(DrillOptionsDialog.TAB_REAL_VIEW);
    }

    /**
     * The surface modes must stay consecutive, because `cycleSurfaceMode` advances by incrementing
     * and wraps at 3.
     */
    private final static int NONE = 0, PRECISE = 1, STD = 2;
    private Application application;
    private Preferences settings;
    private Drill drill;
    private DrawingEditor editor;
    private WorkspaceView host;
    private VisualDirector view;
    private TrackRenderer surfaceControl;
    private PerformanceDialog performanceDialog;
    long timestamp = 0;

    /**
     * The 3D world viewer component.
     */
    private final RealViewApp canvas = new RealViewApp();

    private final JButton gridToggle = new JButton();
    private final MenuToggleButton venueToggle = new MenuToggleButton();
    private final MenuToggleButton namesToggle = new MenuToggleButton();
    private final MenuToggleButton skyCamToggle = new MenuToggleButton();
    private final JButton settingsButton = new JButton();
    private final JButton shadeToggle = new JButton();
    private final JButton hudButton = new JButton();

    boolean resizeToolActive = false;
    private static int DEFAULT_WIDTH = 600;
    private static int DEFAULT_HEIGHT = 400;
    private static int MIN_WIDTH = 200;
    private static int MIN_HEIGHT = 100;
    private static int MAX_WIDTH = 1920;
    private static int MAX_HEIGHT = 1080;
    private static int MINIMIZED_HEIGHT = 32;
    private static int ZDOLLY_MIN = 10;
    private static int ZDOLLY_MAX = 150;
    private static int PAN_MIN = -100;
    private static int PAN_MAX = 100;
    private static int ZOOM_MAX = 100;
    private static int ZOOM_MIN = -100;
    /**
     * `setIndex` and `selection` hold the column and row from the last `onStop` event. `selection`
     * starts at -1 until the first event arrives.
     */
    private int setIndex;
    private int selection = -1;
    /**
     * `loading` is true while the host track reports MODE_ON. While it is set, `sceneListener`
     * skips route updates.
     */
    private boolean loading = false;
    /**
     * `locked` mirrors the loop selection and `paused` mirrors the solo selection of the last
     * playback event.
     */
    private boolean locked = false;
    private boolean paused = false;
    /**
     * `tooling` is true between `controlShown` and `controlHidden`. While it is set, selection and
     * editor events reapply the editor's handles as the route.
     */
    private boolean tooling = false;
    private Point dragStart;
    private Dimension startSize;
    /**
     * `minimized` and `expandedHeight` are written together in `setHudMinimized`. `restoredSize`
     * is the size saved while minimized, so the 32-pixel strip is never stored.
     */
    private boolean minimized = false;
    private int expandedHeight = 0;
    private Dimension restoredSize;
    /**
     * `updatingControls` blocks the scrollbar and slider listeners while `applyCameraToSliders`
     * writes values into them.
     */
    private boolean updatingControls = false;
    /**
     * `ready` becomes true only in `loadListener.onAttached`. Until then `setVisible` does
     * nothing, and after that `startRendering` does nothing.
     */
    private boolean ready = false;
    private int surfaceMode = NONE;
    private boolean autoShade = false;
    private ActionListener actionListener = null;
    /**
     * Three HUD lines at most: drill title, set details and note 5. `updateHudText` reuses the
     * same array on every call.
     */
    private String[] hudLines = new String[3];

    private boolean enabled = true;

    private StartupAssistant startupListener;

    /**
     * Field initializers run in textual order, so `canvas` is already built when its container is
     * taken here.
     */
    private final Container canvasContainer = canvas.getContainer();
    private final JPanel spacer = new JPanel();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel rightPanel = new JPanel();
    private final JScrollBar horizontalScroll = new JScrollBar();
    private final JScrollBar verticalScroll = new JScrollBar();
    private final JSlider zoomSlider = new JSlider();
    private final JPanel toolbarPanel = new JPanel();
    private final JRadioButton perspectiveRadio = new JRadioButton();
    private final JRadioButton topRadio = new JRadioButton();
    private final JRadioButton rightRadio = new JRadioButton();
    private final JRadioButton leftRadio = new JRadioButton();
    private final JRadioButton backRadio = new JRadioButton();
    private final JRadioButton frontRadio = new JRadioButton();
    private final JButton recenterButton = new JButton();
    private final JButton swapButton = new JButton();
    private final JPanel toolbarRow = new JPanel();
    private final JPanel resizeHandle = new JPanel();
    private final JPanel horizontalPanel = new JPanel();
    private final JLabel resizeIcon = new JLabel();
    private final JLabel infoLabel = new JLabel();
    private final JButton setChooserButton = new JButton();
    /**
     * The array order fixes the preset mapping: index i matches stored preset i + 1. It is
     * declared after the six radios, so it holds the real buttons.
     */
    private final JRadioButton[] viewRadios = new JRadioButton[]{frontRadio, backRadio, leftRadio, rightRadio, topRadio, perspectiveRadio};
    private final StretchFlowLayout toolbarLayout = new StretchFlowLayout();
    private final StretchFlowLayout buttonLayout = new StretchFlowLayout();
    private final JPanel toggleRow = new JPanel();
    private final JPanel gapPanel = new JPanel();
    private final JPanel lowerButtonPanel = new JPanel();

    /**
     * Active only between `registerListeners` and `unregisterListeners`. A dropped item resyncs
     * the controls from the camera. The set chooser and settings buttons are disabled from a
     * change until the next selection. A payload below 10 schedules the performance dialog, and
     * the payload must be an Integer.
     */
    private final AvatarListener stateListener = new AvatarListener() {

        public void onItemDropped(ViewEvent evt) {
            applyCameraToSliders(canvas.getCameraState());
        }

        public void onItemChanged(ViewEvent evt) {
            setChooserButton.setEnabled(false);
            settingsButton.setEnabled(false);
        }

        public void onItemSelected(ViewEvent evt) {
            setChooserButton.setEnabled(true);
            settingsButton.setEnabled(true);
        }

        public void onItemUsed(ViewEvent evt) {
            if ((Integer) evt.getPayload() < 10) {
                performanceDialog.scheduleOpen();
            }
        }
    };
    /**
     * Added by `startRendering`. Both the attach handler and the attachment-change handler remove
     * this listener, so each start reports only once. `onDetached` only saves lockup info and
     * keeps listening.
     */
    private final AvatarListener loadListener = new AvatarListener() {

        public void onAttached(RealViewApp.SequenceItem item) {
            startupListener.clearLockupTrace();
            canvas.removeListener(this);
            startupListener.handleCompatInfo(item);
            applyCameraToSliders(canvas.getCameraState());
            canvas.setViews(settings.getRealViewViews(), true);
            // `ready` must be set before `setVisible(true)`, because `setVisible` returns
            // immediately while `ready` is false.
            ready = true;
            setVisible(true);
        }

        public void onDetached(RealViewApp.SequenceItem item) {
            startupListener.saveLockupInfo(item);
        }

        // On this path `ready` stays false, so the window never appears. Later calls to
        // `setVisible` are then ignored, and `startRendering` can run again.
        public void onAttachmentChanged(RealViewApp.SequenceItem item) {
            if (item.error != null) {
                System.out.println("RVWorld.startupFailed error: " + item.error.getMessage());
            }

            startupListener.clearLockupTrace();
            canvas.removeListener(this);
            startupListener.handleLockup(item);
        }
    };
    private final SettingsListener settingsListener = new SettingsListener() {

        public void settingsChanged(SettingsEvent event) {
            // The fabric is reloaded only for changes in the "RealView" section. Perspective
            // shadows and the HUD are refreshed for every settings change.
            if (event.matchesSection("RealView")) {
                view.loadFabric();
            }
            canvas.setPerspectiveShadows(settings.getDisplayBoolean("PerspectiveUseShadows", true));
            // Because the property passed here is null, only the drill title line can appear. The
            // set details line stays blank until the next marker move.
            updateHudText(setIndex, null);
        }
    };
    private final ToolAdapter visibilityListener = new ToolAdapter() {

        public void onDeactivated(StageEvent e) {
            // Copies the stage's enabled state into the `enabled` field and shows or hides the
            // view's visuals to match.
            enabled = (e.isEnabled());
            view.setVisible(enabled);
            view.markDirty();
        }
    };
    /**
     * Handlers that start a rebuild suspend the canvas first. The canvas is resumed only by
     * `onPageResized` or `onPageMoved`, and stays suspended until one of them arrives.
     */
    private final PageListenerAdapter pageListener = new PageListenerAdapter() {

        public void onPageAdded(SceneEvent evt) {
            canvas.setSuspended(true);
            view.markClear();
            resetCanvas();
            view.applyTrack(drill);
        }

        public void onPageRemoved(SceneEvent evt) {
            canvas.setSuspended(true);
            view.markClear();
            canvas.refreshView();
            view.reloadAll();
        }

        public void onPageSelected(SceneEvent evt) {
            // The surface state is read before the new grid is loaded. Only a change from no
            // surface to a valid surface switches the mode to STD. That switch is not stored.
            boolean surface = surfaceControl.isTitle();
            GridModel grid = evt.getResource();
            boolean hasSurface = grid.hasValidSurface();
            surfaceControl.load(grid);
            if (hasSurface) {
                if (!surface) {
                    surfaceMode = STD;
                    applySurfaceMode();
                }
            }
        }

        public void onPageResized(SceneEvent evt) {
            canvas.setSuspended(false);
        }

        public void onPageRenamed(SceneEvent evt) {
            view.loadFabric();
        }

        public void onPageMoved(SceneEvent evt) {
            restoreView();
            canvas.setSuspended(false);
            canvas.resumeRendering();
        }

        public void onPageHidden(SceneEvent evt) {
            view.markForceUpdate();
            view.applyTrack(drill);
        }

        public void onPageUpdated(SceneEvent evt) {
            updateTitle(evt);
        }

        public void onPageUnlocked(SceneEvent evt) {
            // A one-shot timer applies the unlocked scene after the current event has finished.
            new RealViewWindow.DeferredApplyTimer(evt.getScene());
        }

        public void onPageCleared(SceneEvent evt) {
        }

        public void onPageShown(SceneEvent evt) {
            view.markForceUpdate();
        }

        public void onPageOpened(SceneEvent evt) {
            view.setOverride(drill.getVideoData());
        }

        public void onPageClosed(SceneEvent evt) {
            view.setPendingIndex(setIndex);
            view.markForceUpdate();
            view.refresh();
        }

        public void onPageInserted(SceneEvent evt) {
        }

        public void onPageLocked(SceneEvent evt) {
            view.refresh();
        }

        public void onPageFocused(SceneEvent evt) {
        }

        public void onPageBlurred(SceneEvent evt) {
        }

        public void onPageReordered(SceneEvent evt) {
        }

        public void onItemChanged(app.geometry.SelectionEvent evt) {
        }

        public void onItemMoved(app.geometry.SelectionEvent evt) {
        }

        public void onItemSelected(app.geometry.SelectionEvent evt) {
        }

        public void onItemAdded(app.geometry.SelectionEvent evt) {
        }

        public void onItemRemoved(app.geometry.SelectionEvent evt) {
        }
    };
    private final SelectionListener loadStateListener = new SelectionListener() {

        // `loading` follows the event's MODE_ON state. When loading ends, the pending set index is
        // restored if the window is expanded, and a garbage collection is requested.
        public void onStart(ViewChangeEvent event) {
            loading = (event.getZoom() == ViewChangeEvent.MODE_ON);
            if ((!loading) && (!isMinimized())) {
                view.setPendingIndex(setIndex);
            }
            if (!loading) {
                System.gc();
            }
        }

        public void onStop(ViewChangeEvent event) {
            applySceneState(event);
        }

        public void onResize(ViewChangeEvent event) {
        }

        public void onSelect(ViewChangeEvent event) {
            onSceneChange(event);
        }

        public void onAdd(ViewChangeEvent event) {
        }

        public void onRemove(ViewChangeEvent event) {
        }

        public void onSplit(ViewChangeEvent event) {
        }

        public void onMove(ViewChangeEvent event) {
        }

        public void onCreate(ViewChangeEvent event) {
        }

    };
    private final HandleListener sceneListener = new HandleListener() {

        public void onAttach(py3d.editor.SelectionEvent event) {
        }

        public void onDetach(py3d.editor.SelectionEvent event) {
        }

        public void onPress(py3d.editor.SelectionEvent event) {
        }



        public void onRelease(py3d.editor.SelectionEvent event) {
        }

        public void onReset(py3d.editor.SelectionEvent event) {
            view.queueSentinel();
        }

        public void onSelected(py3d.editor.SelectionEvent event) {
            // The editor's handles are applied as the route only while a tool is shown and no
            // track loading is in progress.
            if (!loading && tooling) {
                view.applyRoute(editor.getHandles());
            }
        }

        public void onLink(py3d.editor.SelectionEvent event) {
        }

        public void onInit(py3d.editor.SelectionEvent event) {
        }

        public void onFocus(py3d.editor.SelectionEvent event) {
        }


        public void onDrop(py3d.editor.SelectionEvent event) {
        }

        public void onClick(py3d.editor.SelectionEvent event) {
        }

        public void onSnap(py3d.editor.SelectionEvent event) {
        }

        public void onBegin(py3d.editor.SelectionEvent event) {
        }

        // The end of an editor action refreshes the view and marks it for redraw. Grow, move and
        // keep events only mark it.
        public void onEnd(py3d.editor.SelectionEvent e) {
            view.refresh();
            view.markDirty();
        }

        public void onRotate(py3d.editor.SelectionEvent event) {
        }

        public void onScale(py3d.editor.SelectionEvent event) {
        }

        public void onActivate(py3d.editor.SelectionEvent event) {
        }

        public void onHover(py3d.editor.SelectionEvent event) {
        }

        public void onCreate(py3d.editor.SelectionEvent event) {
        }

        public void onGrow(py3d.editor.SelectionEvent event) {
            view.markDirty();
        }

        public void onMove(py3d.editor.SelectionEvent event) {
            view.markDirty();
        }

        public void onKeep(py3d.editor.SelectionEvent event) {
            view.markDirty();
        }

        public void onDataChanged(py3d.editor.SelectionEvent event) {
            view.applyTrack(drill);
            view.markDirty();
        }
    };
    private final PageEventListener productionListener = new PageEventListener() {

        public void onMarkerMoved(PageEvent event) {
            // Each marker move rebuilds the HUD using that marker's index and property.
            updateHudText(event.getIndex(), event.getRange());
        }
    };
    private final AnchorListener playbackListener = new AnchorListener() {

        public void onPlaybackChanged(py3d.anchor.SelectionEvent event) {
            // Timing mode is chosen by priority. Lock gives TIMED, otherwise mute gives SCALED,
            // otherwise FIXED.
            if (event.isLockSelected()) {
                view.setTimingMode(VisualDirector.MODE_TIMED);
            }
            else if (event.isMuteSelected()) {
                view.setTimingMode(VisualDirector.MODE_SCALED);
            }
            else {
                view.setTimingMode(VisualDirector.MODE_FIXED);
            }
            // These flags are updated even when the event's mode is then skipped. `locked` later
            // decides whether `ViewActionListener` renders every page.
            locked = event.isLoopSelected();
            paused = event.isSoloSelected();
            // if explicitly paused we do nothing...
            if (paused) return;
            // Play, stop, pause and resume each start a different rebuild action; any other mode only
            // updates the playback mode and flags. A paused state skips all of these.
            if (event.getMode() == py3d.anchor.SelectionEvent.MODE_PLAY) {
                view.startPlayback(new ViewActionListener());
            }
            if (event.getMode() == py3d.anchor.SelectionEvent.MODE_STOP) {
                // The canvas is suspended only for the duration of `view.reset` and resumed right
                // after it.
                canvas.setSuspended(true);
                view.reset();
                canvas.setSuspended(false);
            }
            if (event.getMode() == py3d.anchor.SelectionEvent.MODE_PAUSE) {
                view.suspend();
            }
            if (event.getMode() == py3d.anchor.SelectionEvent.MODE_RESUME) {
                view.stopRendering();
            }
        }

        public void onChange(py3d.anchor.SelectionEvent event) {
            // Unlike `onPlaybackChanged`, this ignores `paused` and always resets the view and
            // starts playback again.
            canvas.setSuspended(true);
            view.reset();
            canvas.setSuspended(false);
            view.startPlayback(new ViewActionListener());
        }
    };
    private final CommandListener toolListener = new CommandListener() {

        public void controlShown(ControlEvent event) {
            tooling = true;
            // The `resizeToolActive` flag is true for "AdjustTool" or "ResizeTool", compared
            // ignoring case.
            resizeToolActive = event.getController().getTarget().getToolId().equalsIgnoreCase("AdjustTool");
            resizeToolActive |= event.getController().getTarget().getToolId().equalsIgnoreCase("ResizeTool");
            view.setOverride(drill.getVideoData());
            view.setRoute(editor.selectedShapes);
            view.applyRoute(editor.getHandles());
            // "PasteVisualsTool" switches the view to slow mode, and every other tool uses fast
            // mode.
            if (event.getController().getTarget().getToolId().equalsIgnoreCase("PasteVisualsTool")) {
                view.setMode(VisualDirector.MODE_SLOW);
            }
            else {
                view.setMode(VisualDirector.MODE_FAST);
            }
        }

        public void controlHidden(ControlEvent event) {
            // Hiding the tool clears `tooling` before the view shuts down, so later selection
            // events stop reapplying routes.
            tooling = false;
            view.shutdown();
        }
    };
    private final EmptyListener selectionListener = new EmptyListener() {

        public void onEvent() {
        }

        public void onChange(SelectionEvent event) {
            // The chosen override is applied first, and the route only while a tool is shown. The
            // track is then applied again and the view marked dirty.
            view.setOverride(event.getChoice());

            if (tooling) view.applyRoute(editor.getHandles());
            view.applyTrack(drill);
            view.markDirty();
        }

        public void onSelect(SelectionEvent event) {
            view.setOverride(event.getChoice());
        }
    };

    private void updateHudText(int current, Property nte) {

        // The camera name needs both "ShowCameraName" and "ShowHUD" to be on.
        canvas.setCameraNameVisible(settings.getRealViewBoolean("ShowCameraName", true)
                && settings.getRealViewBoolean("ShowHUD", true));

        int count = 0;
        if (settings.getRealViewBoolean("ShowHUD", true)) {
            if (settings.getRealViewBoolean("ShowDrillTitle", true) && !drill.isUntitled()) {
                hudLines[count++] = drill.getTitle();
            }
            if (nte != null) {
                StringBuffer buf = new StringBuffer();
                if (settings.getRealViewBoolean("ShowSetTitle", true) && nte.getText().length() > 0) {
                    buf.append(StringResources.getText("settings.AppOptions.HUDSetup.13"))
                            .append(nte.text).append(" ");
                }
                if (settings.getRealViewBoolean("ShowSetNumber", true)) {
                    buf.append(StringResources.getText("settings.AppOptions.HUDSetup.15") + " ")
                            .append(nte.formatIndex(true)).append(" ");
                }
                if (settings.getRealViewBoolean("ShowCount", true)) {
                    buf.append(StringResources.getText("settings.AppOptions.HUDSetup.16") + " ")
                            .append(current).append(" ");
                }
                if (settings.getRealViewBoolean("ShowMeasure", true) && nte.getAlias().length() > 0) {
                    buf.append(StringResources.getText("settings.AppOptions.HUDSetup.17") + " ")
                            .append(nte.getAlias()).append(" ");
                }
                if (settings.getRealViewBoolean("ShowTransition", true)) {
                    buf.append(StringResources.getText("settings.AppOptions.HUDSetup.18") + " ")
                            .append(nte.getPreviousDelta());
                }
                if (buf.length() > 0) {
                    hudLines[count++] = buf.toString();
                }
                if (settings.getRealViewBoolean("ShowNote5", false)) {
                    hudLines[count++] = nte.value5;
                }
            }
        }

        //hide empty lines
        for (int i = count; i < hudLines.length; i++) {
            hudLines[i] = "";
        }

        // The same three-element array is passed on every call.
        canvas.setHudLines(hudLines);
    }

    public void startRendering() {
        // Once `ready` is set, further calls return here. The window becomes visible only later,
        // in `loadListener.onAttached`.
        if (ready) return;

        canvas.addListener(loadListener);

        boolean useShadows = application.getNetworkHandler().getDisplayBoolean("PerspectiveUseShadows", true);

        // Multisampling defaults to 2 and shadows default to on when no stored value exists.
        int sampling = application.getNetworkHandler().getDisplayInt("PerspectiveUseMultiSampling", 2);
        canvas.start(application.getPreferences().getLibraryDir(), application.getPreferences().getModelsDir(), sampling, useShadows);
    }

    public void stopRendering() {
        // Runs only after a successful start. It stops the canvas and detaches every listener
        // before hiding the window.
        if (!ready) return;
        canvas.stop();

        unregisterListeners();
        setVisible(false);
    }

    public void pause() {
        try {
            // Blocks the calling thread for 500 ms. On the Swing event thread, this also stops
            // repaints and input for that time.
            Thread.currentThread().sleep(500);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVisible(boolean visible) {
        // Before `ready`, even the underlying dialog is left unchanged. Listener work happens only
        // on an actual change, so repeated show calls register nothing twice.
        if (!ready) return;
        boolean currentlyVisible = isVisible();
        super.setVisible(visible);
        if (!currentlyVisible && visible) {
            registerListeners();
            restoreView();
            // After rebuilding the view, the host canvas's tracks are cleared.
            host.getCanvas().clearTracks();
        }
        else if (currentlyVisible && !visible) {
            canvas.refreshView();
            view.reloadAll();
            unregisterListeners();
        }
    }

    public void restoreHud() {
        // Both HUD methods act only when auto-shade is on and the window is not already in the
        // target state.
        if (!autoShade) return;
        if (isMinimized()) {
            setHudMinimized(false);
        }
    }

    public void collapseHud() {
        if (!autoShade) return;
        if (!isMinimized()) {
            setHudMinimized(true);
        }
    }

    public boolean isMinimized() {
        return minimized;
    }

    public void resetWindowBounds() {
        // Places the window near the host's bottom-right corner with margins of 20 and 74 pixels.
        // For example, a host at (0,0) sized 1920x1080 gives (1920-600-20, 1080-400-74) = (1300,
        // 606).
        restoredSize = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        expandedHeight = DEFAULT_HEIGHT;
        setSize(restoredSize);
        setLocation(host.getWindow().getX() + host.getWindow().getWidth() - getSize().width - 20,
                host.getWindow().getY() + host.getWindow().getHeight() - getSize().height - 74);

        minimized = false;
    }

    public void saveWindowBounds() {
        Preferences prefs = application.getNetworkHandler();
        // While minimized, the current size is the 32-pixel strip, so `restoredSize` is saved
        // instead when it is known. The location is saved in both states.
        if (!minimized) {
            prefs.setPanelSize("RealViewWindow", getSize());
            prefs.setPanelLocation("RealViewWindow", getLocation());
        }
        else {
            if (restoredSize != null) {
                prefs.setPanelSize("RealViewWindow", restoredSize);
            }
            prefs.setPanelLocation(StringResources.getText("realView.RealViewWindow.64"), getLocation());
        }
    }

    public void restoreWindowBounds(Rectangle rect) {

        // Falls back to 600x400 when no size is stored. If no location is stored,
        // `resetWindowBounds` runs, which also replaces any stored size with the default.
        Dimension size = application.getNetworkHandler().getPanelSize(StringResources.getText("realView.RealViewWindow.65"));
        if (size == null) {
            size = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }
        restoredSize = size;
        setSize(size);

        Point loc = application.getNetworkHandler().getPanelLocation(StringResources.getText("realView.RealViewWindow.66"));
        if (loc != null) {
            setLocation(loc);
        }
        else {
            resetWindowBounds();
        }
        minimized = false;
    }

    public void setActive(boolean active) {
        // A position of -1 leaves the pending set index unchanged.
        setActiveAt(active, -1);
    }

    public void setActiveAt(boolean active, int position) {
        // The `active` flag goes straight to `setSuspended`. Only a non-negative position is
        // forwarded, so 0 moves the view to the first set.
        canvas.setSuspended(active);
        if (position >= 0)
            view.setPendingIndex(position);
    }

    // register event handlers
    private void registerListeners() {
        // Ten subscriptions are made here, matched one for one in `unregisterListeners`.
        // `setVisible` calls the pair on each show and hide, so any listener added here must also
        // be removed there.
        drill.addListener(pageListener);
        editor.addListener(sceneListener);
        application.getNetworkHandler().getPrefs().addListener(settingsListener);
        host.getCanvas().addTrackListener(loadStateListener);
        host.getCanvas().addAnimationListener(playbackListener);
        host.getNavigator().addListener(toolListener);
        host.getInfoPanel().addListener(selectionListener);
        host.getProductionSheet().addSheetListener(productionListener);
        host.getMainPanel().addStageListener(visibilityListener);
        canvas.addListener(stateListener);
    }

    // unsubscribe event handlers
    private void unregisterListeners() {
        drill.removeListener(pageListener);
        editor.removeListener(sceneListener);
        application.getNetworkHandler().getPrefs().removeListener(settingsListener);
        host.getCanvas().removeTrackListener(loadStateListener);
        host.getCanvas().removeAnimationListener(playbackListener);
        host.getNavigator().removeListener(toolListener);
        host.getInfoPanel().removeListener(selectionListener);
        host.getProductionSheet().removeSheetListener(productionListener);
        host.getMainPanel().removeStageListener(visibilityListener);
        canvas.removeListener(stateListener);
    }

    public RealViewApp getCanvas() {
        return canvas;
    }

    public void addStateListener(AvatarListener avatarListener) {
        // Outside callers can subscribe to the canvas's avatar events through these two
        // pass-through methods.
        canvas.addListener(avatarListener);
    }

    public void removeStateListener(AvatarListener avatarListener) {
        canvas.removeListener(avatarListener);
    }

    public void addProjectListener(final Drill drill) {
        // The drill passed in may differ from the `drill` field, but `pageListener`'s handlers
        // always work on the field.
        drill.addListener(pageListener);
    }

    public void removeProjectListener(final Drill drill) {
        drill.removeListener(pageListener);
    }

    protected void processMouseEvent(MouseEvent e) {
        // On Windows, a mouse release while the window's top edge is above y 24 moves it to y 25.
        // For example, a window released at y 10 moves to y 25, and that release never reaches
        // `super`.
        if (WindowUtil.isWindows() && (e.getID() == MouseEvent.MOUSE_RELEASED)) {
            if (getY() < 24) {
                // dragged above no-drag zone, move down a bit
                setLocation(getX(), 25);
                return;
            }
        }
        super.processMouseEvent(e);
    }

    // reacts to the state changes reported while the visuals are rebuilt
    private class ViewActionListener implements ActionListener {

        /**
         * A new instance is created for each playback start. When the rebuild is initialized, it
         * renders either every page (0 to pageCount) if looping, or the range from `setIndex` to
         * `selection`. When the rebuild is built, it stops rendering.
         */
        public void actionPerformed(ActionEvent e) {
            if ((e.getID() == VenueCinematic.STATE_INITIALIZED)) {
                if (locked) {
                    view.renderRange(0, drill.pageCount());
                }
                else {
                    view.renderRange(setIndex, selection);
                }
            }
            if ((e.getID() == VenueCinematic.STATE_BUILT)) {
                view.stopRendering();
            }
        }
    }

    private class DeferredApplyTimer implements ActionListener {

        /**
         * The timer's single 1 ms shot runs on the Swing event thread after the current event
         * handling. It applies the scene passed in, which this class's own `drill` field holds in
         * place of the window's field.
         */
        public DeferredApplyTimer(Drill scene) {
            drill = scene;
            timer = new Timer(1, this);
            timer.setRepeats(false);
            timer.start();
        }

        public void actionPerformed(ActionEvent e) {
            view.markForceUpdate();
            view.applyTrack(drill);
        }
        private Timer timer;
        private Drill drill;
    }
}
