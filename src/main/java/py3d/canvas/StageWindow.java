/*
 * Builds the main editing stage as a dock panel in which a glass panel and a measure-overlay stage
 * panel share one card panel, with a toolbar of toggle buttons, a handle-size slider and a
 * saved-layout combo. The display toggles push their checked state into the stage or glass panel,
 * while the hand, zoom and measure tools exclude one another and share toolMode and savedCursor.
 * Mouse events from the stage panel are handled by the active tool or wrapped in a StageEvent and
 * sent to each registered ToolAdapter. Listeners bound in the full constructor keep the title,
 * grid model, drawing and settings in step with the track panel, drill, editor, viewport and
 * preferences.
 */
package py3d.canvas;

import app.axis.GridModel;
import app.axis.ModelEvent;
import app.axis.ModelListener;
import app.board.BoardView;
import app.curve.Drill;
import app.curve.PageListenerAdapter;
import app.curve.SceneEvent;
import app.license.FileUtil;
import app.ui.widgets.ComboBox;
import layout.BoxLayoutAdapter;
import layout.OverlayLayoutAdapter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import py3d.WorkspaceView;
import py3d.anchor.SelectionListener;
import py3d.anchor.TrackPanel;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.editor.DrawingEditor;
import py3d.editor.HandleListener;
import py3d.editor.SelectionEvent;
import py3d.settings.AppConstants;
import py3d.settings.SettingsEvent;
import py3d.settings.SettingsListener;
import py3d.ui.DockPanel;
import py3d.ui.MenuToggleButton;

/**
 * The main editing stage window.  This is the window containing 
 * all of the drawn shapes.
 */
public class StageWindow extends DockPanel {
 
    /**
     * Passed to the dock panel constructor as the panel title.
     */
    public static final String STAGE_TITLE = "Stage";
    
    /**
     * Tool modes held in toolMode; at most one of grab, zoom and measure is active, and each
     * StageEvent records the mode current when it is built.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ZOOM = 1;
    public static final int MODE_GRAB = 2;
    public static final int MODE_MEASURE = 3;
    private int toolMode = MODE_NONE;

    // common button sizes
    private final int buttonWidth = 20;
    /**
     * Also used as the dock control size and the combo box height.
     */
    private final int buttonHeight = 16;
    
    // components
    private Application context;
    /**
     * Taken from the context's network handler; it supplies the display settings read and written
     * here.
     */
    private Preferences settings;
    private Drill document;
    /**
     * Stays false until the full constructor has bound listeners and filled the layout combo, so
     * onLayoutSelected ignores any item events raised during setup.
     */
    private boolean ready = false;
    
    // components
    public final javax.swing.JSlider handleSizeSlider = new javax.swing.JSlider(javax.swing.JSlider.HORIZONTAL, 9, 20, 9); 
    private final JPanel toolbarPanel = new JPanel();
    private final BoxLayoutAdapter toolbarLayout = new BoxLayoutAdapter();
    
    private final OverlayLayoutAdapter stageLayout = new OverlayLayoutAdapter();
    private final JPanel cardPanel = new JPanel();
    /**
     * Dock panels that updateChildWindows shows or hides together.
     */
    private final Vector childWindows = new Vector();
    private MeasureOverlay stagePanel;
    /**
     * Created here as well so the no-argument constructor also has a glass panel to add to the
     * card panel.
     */
    private StrideZonePanel glassPanel = new StrideZonePanel();
    
    public MenuToggleButton measureTapeButton;
    public MenuToggleButton labelSwitchButton;
    public MenuToggleButton textSwitchButton;
    public MenuToggleButton propSwitchButton;
    public MenuToggleButton zoneSwitchButton;
    public MenuToggleButton handToolButton;
    public MenuToggleButton zoomToolButton;
    public MenuToggleButton facingSwitchButton;
    
    /**
     * ToolAdapter listeners; adding and removing are synchronized, while the fire methods walk the
     * vector by index without locking.
     */
    private final Vector stageListeners = new Vector();
    
    /**
     * Cursor captured when a tool is switched on and put back when that tool is switched off.
     */
    private Cursor savedCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    /**
     * Pointer position and grid offset taken at the press in grab mode; mouseDraggedOnStage
     * measures the drag from them.
     */
    private Point dragStart = null;
    private Point dragOrigin = null;
    /**
     * True while onSizeChanged writes the slider value to the settings, so applySettings does not
     * feed a value back into the slider during that write.
     */
    private boolean updatingSize = false;

    /**
     * Grid of the scene most recently added or moved in the drill; it is reapplied when the
     * drill's own layout entry is chosen.
     */
    private GridModel currentFile = null;
    private final ComboBox savedLayoutCombo = new ComboBox();

    /**
     * Builds only the stage panel and layout; any exception is printed and construction still
     * completes.
     */
    public StageWindow() {
        super();

        try {
            // construct the panels
            stagePanel = new MeasureOverlay();       
            initComponents();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Setup order matters here: the buttons must exist before initComponents adds them to the
     * toolbar, and ready is set only after listeners and layouts are in place.
     */
    public StageWindow(WorkspaceView parent, Drill origin, TrackPanel trackPanel, 
        DrawingEditor editor, Application context) {
        super(STAGE_TITLE, DockPanel.visibleByDefault, context);
        
        try {
            this.context = context;
            settings = context.getNetworkHandler();
            document = origin;
        	
            // construct the measure tape panel
            stagePanel = new MeasureOverlay(editor, origin);
            
            // construct the glass pane panel
            glassPanel = new StrideZonePanel(this, context, editor, origin, parent);
        
            // create the toggle buttons
            measureTapeButton = new MenuToggleButton(context.getPreferences().getImagePath("tapeTool.png"));
            // Every toggle button takes its icon path from the application preferences.
            labelSwitchButton = new MenuToggleButton(context.getPreferences().getImagePath("labelSwitch.png"));
            textSwitchButton = new MenuToggleButton(context.getPreferences().getImagePath("textSwitch.png"));
            propSwitchButton = new MenuToggleButton(context.getPreferences().getImagePath("propSwitch.png"));
            zoneSwitchButton = new MenuToggleButton(context.getPreferences().getImagePath("zoneSwitch.png"));
            handToolButton = new MenuToggleButton(context.getPreferences().getImagePath("handTool.png"));
            zoomToolButton = new MenuToggleButton(context.getPreferences().getImagePath("zoomTool.png"));
            facingSwitchButton = new MenuToggleButton(context.getPreferences().getImagePath("facingSwitch.png"));
            
            // disable the controls
            setControlEnabled(false);
            
            // The slider is set from the stored handle size after initComponents, so its change
            // listener is already attached and onSizeChanged writes the value back to the
            // settings.
            initComponents();
            handleSizeSlider.setValue(settings.getDisplayInt("EditHandleSize", 9));
            handleSizeSlider.setBackground(context.getDialogs().getBaseColor().darker());
            
            // set up message handling
            bindListeners(trackPanel, origin, editor, context);
            
            // load the saved layouts
            loadLayoutList();
            // From here on a layout chosen in the combo is applied to the drill.
            ready = true;
            
            // apply the current settings
            applySettings(null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    // initialize and load components
    private void initComponents() throws Exception {
        // Docks the control on side 1 with the placeholder title that onPageUpdated later
        // replaces.
        setControlSide(1);
        setControlText("Untitled");
        setControlSize(buttonHeight);

        // add the stage panels
        cardPanel.setLayout(stageLayout);
        // Both panels share the card panel through the overlay layout, so the glass panel sits
        // over the stage panel.
        cardPanel.add(glassPanel, "StageGlass");
        cardPanel.add(stagePanel, "Stage");
        
        // create the slider to control the resizing the handles
        handleSizeSlider.setMaximumSize(new Dimension(75, 16));
        handleSizeSlider.setPreferredSize(new Dimension(75, 16));
        handleSizeSlider.setMinimumSize(new Dimension(75, 16));
        handleSizeSlider.setFocusable(false);
        handleSizeSlider.setPaintLabels(false);
        handleSizeSlider.setPaintTicks(false);
        handleSizeSlider.setPaintTrack(true);
        handleSizeSlider.setToolTipText(StringResources.getText("stage.StageWindowPanel.0"));
        // Each slider change is written straight to the settings by onSizeChanged.
        handleSizeSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                onSizeChanged(evt);
            }
        });
        
        // add the controls to the toolbar
        toolbarPanel.setLayout(toolbarLayout);
        // Toolbar order, left to right, is the combo, the slider, the five display toggles and
        // then the three tools.
        toolbarPanel.add(savedLayoutCombo);
        
        toolbarPanel.add(handleSizeSlider);
        
        toolbarPanel.add(zoneSwitchButton);
        toolbarPanel.add(propSwitchButton);
        toolbarPanel.add(labelSwitchButton);
        toolbarPanel.add(textSwitchButton);
        toolbarPanel.add(facingSwitchButton);
        toolbarPanel.add(measureTapeButton);
        toolbarPanel.add(handToolButton);
        toolbarPanel.add(zoomToolButton);
        setEastContent(toolbarPanel);
        
        // configure the various buttons
        facingSwitchButton.setToolTipText(StringResources.getText("stage.StageWindowPanel.14"));
        // The facing toggle starts off while the zone, prop, label and text toggles start on.
        facingSwitchButton.deselect();
        facingSwitchButton.setSize(new Dimension(buttonWidth, buttonHeight));
        facingSwitchButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                // Passing isUnchecked turns a press into a toggle: an unchecked button is selected
                // and a checked one deselected.
                setFacingSwitch(facingSwitchButton.isUnchecked());
            }
        });
        
        zoneSwitchButton.setToolTipText(StringResources.getText("stage.StageWindowPanel.15"));
        zoneSwitchButton.setSize(new Dimension(buttonWidth, buttonHeight));
        zoneSwitchButton.select();
        zoneSwitchButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                setZoneSwitch(zoneSwitchButton.isUnchecked());
            }
        });

        propSwitchButton.setToolTipText(StringResources.getText("stage.StageWindowPanel.16"));
        propSwitchButton.setSize(new Dimension(buttonWidth, buttonHeight));
        propSwitchButton.select();
        propSwitchButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                setPropSwitch(propSwitchButton.isUnchecked());
                // Listeners are told the prop display's new state through a mode-change event
                // after the switch is applied.
                fireModeChanged(propSwitchButton.isChecked());
            }
        });
        
        labelSwitchButton.setToolTipText(StringResources.getText("stage.StageWindowPanel.17"));
        labelSwitchButton.select();
        labelSwitchButton.setSize(new Dimension(buttonWidth, buttonHeight));
        labelSwitchButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                setLabelSwitch(labelSwitchButton.isUnchecked());
            }
        });
        
        textSwitchButton.setToolTipText(StringResources.getText("stage.StageWindowPanel.18"));
        textSwitchButton.setSize(new Dimension(buttonWidth, buttonHeight));
        textSwitchButton.select();
        textSwitchButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                setTextSwitch(textSwitchButton.isUnchecked());
            }
        });
        
        handToolButton.setToolTipText(StringResources.getText("stage.StageWindowPanel.19"));
        handToolButton.setSize(new Dimension(buttonWidth, buttonHeight));
        handToolButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                handToolPressed(evt);
            }
        });
        
        zoomToolButton.setToolTipText(StringResources.getText("stage.StageWindowPanel.20"));
        zoomToolButton.setSize(new Dimension(buttonWidth, buttonHeight));
        zoomToolButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                zoomToolPressed(evt);
            }
        });
        
        // An empty family name with plain style at 10 points.
        savedLayoutCombo.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
        savedLayoutCombo.setPreferredSize(new Dimension(200, buttonHeight));
        savedLayoutCombo.setFocusable(false);
        // Each selection change yields a deselect and a select event; onLayoutSelected acts only
        // on the select.
        savedLayoutCombo.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onLayoutSelected(evt);
            }
        });
        
        measureTapeButton.setToolTipText(StringResources.getText("stage.StageWindowPanel.21"));
        measureTapeButton.setSize(new Dimension(buttonWidth, buttonHeight));
        measureTapeButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                // Uses the same toggle pattern; turning the tape on also turns off the hand and
                // zoom tools.
                setMeasureTool(measureTapeButton.isUnchecked());
            }
        });

        // configure the stage panel
        stagePanel.setBackground(Color.white);
        // Raw stage mouse events go to the tool handlers below, which decide what reaches the
        // stage listeners.
        stagePanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                mousePressedOnStage(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                mouseReleasedOnStage(evt);
            }
        });
        stagePanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                mouseMovedOnStage(evt);
            }

            @Override
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                mouseDraggedOnStage(evt);
            }
        });
        setCenterContent(cardPanel);
    }

    /**
     * Connects this window to the track panel, drill, editor, viewport and preferences; it relies
     * on settings and stagePanel already being set.
     */
    private void bindListeners(TrackPanel trackPanel,
                                        final Drill drill,
                                        final DrawingEditor componentEditorPanel,
                                        Application context) {

        // set up message handling
        trackPanel.addTrackListener(new SelectionListener() {
            @Override
            public void onStart(ViewChangeEvent evt) {
                // The start of a view change may open or close the dump file and switch the
                // overlay mode.
                onModeChanged(evt);
            }
            @Override
            public void onStop(ViewChangeEvent evt) {
                // The end of a view change moves the stage and glass panels to the new column and
                // row.
                handleMoveEvent(evt);
            }
            @Override
            public void onSelect(ViewChangeEvent evt) {
                // Selection passes the column index and offsets straight to the stage panel.
                stagePanel.setCountAndFrame(evt.getColumnIndex(), evt.getOffsetX(), evt.getOffsetY());
            }
        });

        drill.addListener(new PageListenerAdapter() {
            @Override
            public void onPageUpdated(SceneEvent evt) {
                // A scene with a label keeps its display name; otherwise the cleaned name is
                // followed by the formatted template file name when there is a template, or by the
                // formatted raw title when there is a title, each wrapped in resource text.
                String title = evt.getScene().getDisplayName();
                if (evt.getScene().hasLabel() == false) {
                    if (evt.getScene().hasTemplate() == true) {
                        title = FileUtil.cleanName(title) + StringResources.getText("stage.StageWindowPanel.22") + FileUtil.formatText(evt.getScene().getTemplate().getFileName()) + StringResources.getText("stage.StageWindowPanel.23");
                    }
                    else if (evt.getScene().hasLabel() == false) {
                        title = FileUtil.cleanName(title);
                        if (evt.getScene().hasTitle() == true) {
                            title += StringResources.getText("stage.StageWindowPanel.24") + FileUtil.formatText(evt.getScene().getTitleRaw())
                            + StringResources.getText("stage.StageWindowPanel.25");
                        }
                    }
                }
                setControlText(title);
            }
            @Override
            public void onPageAdded(SceneEvent evt) {
                // Remembered so the drill's own layout can be restored from the combo.
                currentFile = evt.getScene().getGrid();
            }            
            
            @Override
            public void onPageMoved(SceneEvent evt) {
                currentFile = evt.getScene().getGrid();
            }
        });

        // Most editor events only repaint, but onBegin and onMove call requestRender instead.
        componentEditorPanel.addListener(new HandleListener() {
            @Override
            public void onGrow(SelectionEvent evt) {
                stagePanel.repaint();
            }

            @Override
            public void onContentsChanged(SelectionEvent evt) {
                stagePanel.repaint();
            }

            @Override
            public void onKeep(SelectionEvent evt) {
                stagePanel.repaint();
            }
            @Override
            public void onDataChanged(SelectionEvent evt) {
                stagePanel.repaint();
            }
            @Override
            public void onDrop(SelectionEvent evt) {
                stagePanel.repaint();
            }
            @Override
            public void onSelected(SelectionEvent evt) {
                stagePanel.repaint();
            }
            @Override
            public void onBegin(SelectionEvent evt) {
                stagePanel.requestRender();
            }
            @Override
            public void onEnd(SelectionEvent evt) {
                stagePanel.repaint();
            }
            @Override
            public void onMove(SelectionEvent evt) {
                stagePanel.requestRender();
            }
        });
    
        // watch the grid properties
        componentEditorPanel.viewport.addListener(new ModelListener() {
            @Override
            public void modelChanged(ModelEvent e) {
                // Any change to the grid properties makes the stage panel reload its model.
                stagePanel.refreshModel();
            }
        });
    
        // Every settings change reapplies the whole display configuration.
        settings.getPrefs().addListener(new SettingsListener() {
            @Override
            public void settingsChanged(SettingsEvent evt) {
                applySettings(evt);
            }
        });
    }

    /**
     * The event argument is not used, so calling this with null, as the constructor does, rereads
     * every setting.
     */
    private void applySettings(SettingsEvent event) {
        // read the symbol settings
        int symSize = settings.getDisplayInt("SecondarySize", 4);
        // Symbol size defaults to 4 and color to the application text color when no setting is
        // stored.
        Color symColor = settings.getDisplayColor("SecondaryColor", AppConstants.textColor);
        
        // apply some settings
        stagePanel.setAltColors(settings.getDisplayBoolean("FlashPace", true));
        stagePanel.setSymbolStyle(symSize, symColor);
        // Skipped while onSizeChanged is writing, so the slider is not reset to a value that is
        // still being stored.
        if (!updatingSize)
            { handleSizeSlider.setValue(settings.getDisplayInt("EditHandleSize", 9)); }
    }
    
    /**
     * Stores the slider value both as a display setting and as a raw Display preference string;
     * the flag is set before either write so any settings event they raise skips the slider
     * update.
     */
    private void onSizeChanged(javax.swing.event.ChangeEvent e) {
            updatingSize = true;
            settings.setDisplayInt("EditHandleSize", handleSizeSlider.getValue());
            settings.getPrefs().putRaw("Display", 
                "EditHandleSize", (new Integer(handleSizeSlider.getValue())).toString());
            updatingSize = false;
    }

    /*
     * Load the list of saved layout files  
     */
    private void loadLayoutList() {
        // File names come from the layouts folder in the preferences.
        String [] files = FileUtil.listFiles(context.getPreferences().getLayoutsDir());
        
        // add the drill's own layout, then the saved layout files
        savedLayoutCombo.addItem("<Drill's Saved Layout>");
        // Saved layout files follow the drill's own entry, which is always added first.
        for (int i=0; i<files.length; i++) {
            String token = files[i];
            savedLayoutCombo.addItem(token);
        }        
    }

    private void onLayoutSelected(java.awt.event.ItemEvent evt) {
        //item change occurs once when combo box selection
        //and again when the old selection is deselected
        if (!ready)
            { return; }
        // Only the newly selected item is acted on; the deselection of the previous item returns
        // here.
        if (evt.getStateChange() != ItemEvent.SELECTED)
            { return; }
		
        // get the layout file for the selected item
        String manualDrawFile = context.getPreferences().getLayoutPath((String)evt.getItem());
        try {
            GridModel m;
            // A path ending in '>' stands for the drill's own layout entry, so the grid kept in
            // currentFile is reused instead of reading a file.
            if (manualDrawFile.endsWith(">")) {
                m = currentFile;
            }
            else {
                // load the model			
                m = new GridModel(manualDrawFile);
                // A layout read from a file is checked against the drill's raw title before it is
                // applied.
                context.getViewManager().checkFileAccess(m, document.getTitleRaw(), false);
            }
                
            // apply the model to the grid
            document.setGridModel(m);
        } catch (IOException e) {
            // A read failure is printed and the drill's grid model is left unchanged.
            e.printStackTrace();
        }
    }

    /** 
     * HandTool depressed
     */
    private void handToolPressed(MouseEvent evt) {
        // Help for the grid shift tool is shown on every press, including the ALT reset.
        context.getNavigator().showHelp("GridShiftTool");
        
        // if the ALT key is down, simply reset the window
        if (evt.isAltDown()) {
            // With ALT held the offset returns to 0,0 and the tool is switched off instead of
            // toggled.
            stagePanel.grid.setOffset(0, 0);
            setHandTool(false);
        }
        else {
            setHandTool(handToolButton.isUnchecked());
        }
    }

    /** 
     * ZoomTool was depressed.
     */
    private void zoomToolPressed(MouseEvent evt) {
        context.getNavigator().showHelp("GridZoomTool");
        
        // if the ALT key is down, simply reset the zoom
        if (evt.isAltDown()) {
            // A scale of 2.0 is the same default that resetView applies.
            stagePanel.setScale(2.0f);
            setZoomTool(false);
        }
        else {
            setZoomTool(zoomToolButton.isUnchecked());
        }
    }
    
    // ZoneSwitch was depressed. 
    private void setZoneSwitch(boolean setVisible) {        
        // set the state
        if (setVisible == true && zoneSwitchButton.isUnchecked()) {
            zoneSwitchButton.select();
        }
        else if (setVisible == false && zoneSwitchButton.isChecked()) {
            zoneSwitchButton.deselect();
        }
        
        // Zone visibility lives on the glass panel, while the other switches below act on the
        // stage panel.
        glassPanel.setZoneVisible(zoneSwitchButton.isChecked());
    }

    // PropSwitch was depressed. 
    private void setPropSwitch(boolean setVisible) {
        
        // set the state
        if (setVisible == true && propSwitchButton.isUnchecked()) {
            propSwitchButton.select();
        }
        else if (setVisible == false && propSwitchButton.isChecked()) {
            propSwitchButton.deselect();
        }
                
        // show or hide the variation names
        stagePanel.setShowVariations(propSwitchButton.isChecked());
    }  
    
    // FacingSwitch was depressed. 
    private void setFacingSwitch(boolean setVisible) {
        
        // set the state
        if (setVisible && facingSwitchButton.isUnchecked()) {
            facingSwitchButton.select();
        }
        else if (!setVisible && facingSwitchButton.isChecked()) {
            facingSwitchButton.deselect();
        }
                
        // show or hide the facing indices
        stagePanel.setShowIndices(facingSwitchButton.isChecked());
    }
    
    // LabelSwitch was depressed. 
    private void setLabelSwitch(boolean setVisible) {
        
        // set the state
        if (setVisible == true && labelSwitchButton.isUnchecked()) {
            labelSwitchButton.select();
        }
        else if (setVisible == false && labelSwitchButton.isChecked()) {
            labelSwitchButton.deselect();
        }
                
        // show or hide the labels
        stagePanel.setShowLabels(labelSwitchButton.isChecked());
    }
    
    // TextSwitch was depressed. 
    private void setTextSwitch(boolean setVisible) {
        
        // set the state
        if (setVisible == true && textSwitchButton.isUnchecked()) {
            textSwitchButton.select();
        }
        else if (setVisible == false && textSwitchButton.isChecked()) {
            textSwitchButton.deselect();
        }
                
        // show or hide the markers
        stagePanel.setShowMarkers(textSwitchButton.isChecked());
    }

    private void setHandTool(boolean pushIn) {
        // The other two tools are turned off before toolMode is assigned; turning them off
        // afterwards would reset toolMode to MODE_NONE.
        if (pushIn == true && handToolButton.isUnchecked()) {
            setZoomTool(false);
            setMeasureTool(false);
            handToolButton.select();
            toolMode = MODE_GRAB;
            
            // remember the stage cursor
            savedCursor = stagePanel.getCursor();
            
            // show the tool cursor
            setStageCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
        else if (pushIn == false && handToolButton.isChecked()) {
            handToolButton.deselect();
            toolMode = MODE_NONE;

            // restore the saved cursor
            setStageCursor(savedCursor);
        }
        // Runs in both branches and even when nothing changed, so the child windows always follow
        // the current tool state.
        updateChildWindows();
    }
    
    private void setZoomTool(boolean pushIn) {
        // Zoom uses the same move cursor as the hand tool.
        if (pushIn == true && zoomToolButton.isUnchecked()) {
            setHandTool(false);
            setMeasureTool(false);
            zoomToolButton.select();
            toolMode = MODE_ZOOM;
            
            // remember the stage cursor
            savedCursor = stagePanel.getCursor();
            
            // show the tool cursor
            setStageCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
        else if (pushIn == false && zoomToolButton.isChecked()) {
            zoomToolButton.deselect();
            toolMode = MODE_NONE;

            // restore the saved cursor
            setStageCursor(savedCursor);
        }
        updateChildWindows();
    }
    
    /**
     * Unlike the hand and zoom tools, this does not update the child windows.
     */
    private void setMeasureTool(boolean pushIn) {
        
        if (pushIn == true && measureTapeButton.isUnchecked()) {
            setHandTool(false);
            setZoomTool(false);
            measureTapeButton.select();
            toolMode = MODE_MEASURE;
            
            // remember the stage cursor
            savedCursor = stagePanel.getCursor(); 
            
            // load a new tool image
            ImageIcon icons = new ImageIcon(context.getPreferences().getImagePath("measureTapeCursor.png"));
            
            // load a new cursor
            setStageCursor(
                    this.getToolkit().createCustomCursor(icons.getImage(), 
                    new Point(8, 18), "measureTapeCursor"));
        }
        else if (pushIn == false && measureTapeButton.isChecked()) {
            measureTapeButton.deselect();
            toolMode = MODE_NONE;
            
            // remove the tool overlay
            stagePanel.clearMeasure();

            // restore the saved cursor
            setStageCursor(savedCursor); 
        }
    }
    
    private void showChildWindows() {
        for (int i=0; i<childWindows.size(); i++)
            { ((DockPanel)childWindows.elementAt(i)).setVisible(true); }
        // Focus returns to this window after the child windows change visibility.
        this.requestFocus();
    }
    
    private void hideChildWindows() {
        for (int i=0; i<childWindows.size(); i++)
            { ((DockPanel)childWindows.elementAt(i)).setVisible(false); }
        this.requestFocus();
    }
    
    private void updateChildWindows() {
        // Child windows are shown only when the stage overlay is off and neither the hand nor the
        // zoom tool is checked; the measure tool does not affect them.
        if ((stagePanel.getMode() == ViewChangeEvent.MODE_OFF) &&
            (handToolButton.isUnchecked()) &&
            (zoomToolButton.isUnchecked())) {
            showChildWindows();
        }
        else
            { hideChildWindows(); }
    }
    
    @Override
    public void onShow() {
        // Fills the parent at the origin less 16 pixels of width and 116 pixels of height.
        Dimension size = getParent().getSize();
        setLocation(0,0);
        setSize(size.width-16, size.height-100-16);
    }

    /**
     * Restores the same offset and scale as the ALT presses on the hand and zoom buttons.
     */
    public void resetView() {
        stagePanel.grid.setOffset(0, 0);
        stagePanel.setScale(2.0f);
    }
    
    public void addChildWindow(DockPanel window) {
        childWindows.addElement(window);
    }
    
    public void removeChildWindow(DockPanel window) {
        childWindows.removeElement(window);
    }
    
    /**
     * Tool cursors are set on the glass panel.
     */
    public void setStageCursor(Cursor cursorItem) {
        glassPanel.setCursor(cursorItem);
    }
    
    public Cursor getStageCursor() {
        return glassPanel.getCursor();
    }
    
    /**
     * The stage panel is exposed through its board view type.
     */
    public BoardView getStagePanel() {
        return stagePanel;
    }
    
    public int getToolMode() {
        return toolMode;
    }

    public void refreshStage() {
        stagePanel.requestRender();
    }
    
    // ---------- property handlers ----------
    private void handleMoveEvent(ViewChangeEvent e) {
        
        // update the stage panel
        stagePanel.setPosition(e.getColumn(), e.getRow(), e.getPageIndex());

        // update the glass pane panel
        glassPanel.setIndices(e.getColumn(), e.getRow());
    }
    
    // ---------- dump file support ----------
    private void writeDumpFile(boolean enabled) {
        // don't proceed unless the plugin is enabled
        if (settings.isPluginEnabled("EASports") == false) {
            // Dumping happens only with the named plugin enabled and dumping permitted in the
            // settings.
            return;
        }
		
        // don't proceed unless permitted
        if (settings.isDumpEnabled() == false) {
            return;
        }
        
        // always close the dump file to erase a partially written file
        try {
            // Any open dump writer is closed first, even when a new dump is starting, so each dump
            // begins a new file; if closing fails a dialog is shown and nothing more is done.
            stagePanel.setWriter(null);
        }
        catch (IOException exl) {
            JOptionPane.showMessageDialog(StageWindow.this, 
                "Unable to close dump file.");
            return;
        }
        
        // don't proceed unless dumping 
        if (!enabled) {
            // Disabling ends here, with the previous writer already closed.
            return;
        }

        // set the name of the dump file
        String dumpFile = settings.getDumpFilePath();
		
        // create the dump file's folder
        try {
            // Creates the folder the dump path needs; any failure is ignored and the open below
            // reports the problem.
            new File(dumpFile).getParentFile().mkdirs();
        }
        catch (Exception exl) {}
		
        // continue only if access permitted
        try {
            // FileWriter truncates an existing file; the first line written is File= followed by
            // the drill's raw title.
            BufferedWriter writer = new BufferedWriter(new FileWriter(dumpFile));
            writer.write("File=" + document.getTitleRaw());
            writer.newLine();

			// set the writer
            stagePanel.setWriter(writer);
        }
        catch (IOException exl) {
		// An open failure leaves the stage with no writer and names the dump path in the dialog.
		JOptionPane.showMessageDialog(StageWindow.this, 
		"Unable to open dump file at " + dumpFile + ".");			
        }
    }
    
    private void onModeChanged(ViewChangeEvent e) {
        // A dump file is opened when the zoom value equals MODE_ON and closed for any other value.
        writeDumpFile(e.getZoom() == ViewChangeEvent.MODE_ON);
            
        // hide or show the measure panel
        stagePanel.setMode(e.getZoom());
        
        // show or hide the associated windows
        updateChildWindows();
    }
    
    private void mousePressedOnStage(MouseEvent evt) {
        // Presses reach the stage listeners only when no tool is active.
        if (toolMode == MODE_NONE)
            { fireMousePressed(evt); }
        
        // if in grab mode, set the starting point	
        else if (toolMode == MODE_GRAB) {
            // Grab mode keeps the press point and the current grid offset as the origin for the
            // drag.
            dragStart = evt.getPoint();
            dragOrigin = stagePanel.grid.getOffset();
        }
        
        // if in grid zooming mode, zoom the grid
        else if (toolMode == MODE_ZOOM) {
            // Each press zooms the grid by 10, or by -10 when control is held.
            if (evt.isControlDown())
                { stagePanel.grid.zoomBy(10); }
            else
                { stagePanel.grid.zoomBy(-10); }
        }
        
        // if in measure mode, set the measurement point
        else if (toolMode == MODE_MEASURE) {
            // Pressing exactly on the current start point ends the measure tool; any other press
            // starts a new measurement and clears the end point.
            if (evt.getPoint().equals(stagePanel.startPoint))
                { setMeasureTool(false); }
            else {
                stagePanel.startPoint = evt.getPoint();
                stagePanel.endPoint = null;
            }
        }
    }
    
    private void mouseMovedOnStage(MouseEvent evt) {
        // Moves are sent to the listeners whatever the tool mode.
        fireMouseMoved(evt);
        
        if (toolMode == MODE_MEASURE) {
            // Until a start point is pressed there is no tape to stretch.
            if (stagePanel.startPoint == null)
                { return; }
            stagePanel.endPoint = evt.getPoint();
            stagePanel.requestRender();
            // Listeners also get a handle event that carries the tape's start point.
            fireHandleDragged(evt);
        }
    }
    
    private void mouseDraggedOnStage(MouseEvent evt) {
        if (toolMode == MODE_GRAB) {
            // The pixel drag becomes grid units: a drag from 100,50 to 60,50 gives a difference of
            // 40,0, and with 8 pixels per unit the new x offset is the origin x minus 5.
            Point diff = new Point(dragStart.x - evt.getPoint().x, 
            dragStart.y - evt.getPoint().y);
            int newX = dragOrigin.x - Math.round((diff.x / stagePanel.grid.pixelsPerUnitX));
            int newY = dragOrigin.y - Math.round((diff.y / stagePanel.grid.pixelsPerUnitY));
            stagePanel.grid.setOffsetChecked(newX, newY);
        }
        
        else if (toolMode == MODE_MEASURE) {
            stagePanel.endPoint = evt.getPoint();
            stagePanel.requestRender();
            fireHandleDragged(evt);
        }
        // Drags are sent to the listeners after any tool handling, in every mode.
        fireMouseDragged(evt);
    }
    
    private void mouseReleasedOnStage(MouseEvent evt) {
        // Releases reach the listeners whatever tool is active.
        fireMouseReleased (evt);
    }
    
    public void setGlassMode(boolean enabled) {
        // Passed straight to the glass panel.
        glassPanel.setWantButton(enabled);    
    }
    
    // ---------- module event handlers ----------
    public synchronized void addStageListener(ToolAdapter l) {
        // The same listener may be added more than once, and removeElement drops only its first
        // occurrence.
        stageListeners.addElement(l);
    }
    
    public synchronized void removeStageListener(ToolAdapter l) {
        stageListeners.removeElement(l);
    }
    
    protected void fireMousePressed(MouseEvent evt) {
        // A single StageEvent is shared by every listener, so a consume by one listener is visible
        // to the later ones through the wrapped mouse event.
        StageEvent se = new StageEvent(this, evt, stagePanel.grid);
        
        for (int i=0; i<stageListeners.size(); i++) {
            ((ToolAdapter)stageListeners.elementAt(i)).onMouseClicked(se);
        }
    }
    
    protected void fireMouseMoved(MouseEvent evt) {
        StageEvent se = new StageEvent(this, evt, stagePanel.grid);
        
        for (int i=0; i<stageListeners.size(); i++) {
            ((ToolAdapter)stageListeners.elementAt(i)).onMouseMoved(se);
        }        
    }
    
    protected void fireMouseDragged(MouseEvent evt) {
        StageEvent se = new StageEvent(this, evt, stagePanel.grid);
        
        for (int i=0; i<stageListeners.size(); i++) {
            ((ToolAdapter)stageListeners.elementAt(i)).onMousePressed(se);
        }   
    }
    
    protected void fireMouseReleased(MouseEvent evt) {
        StageEvent se = new StageEvent(this, evt, stagePanel.grid);
        
        for (int i=0; i<stageListeners.size(); i++) {
            ((ToolAdapter)stageListeners.elementAt(i)).onMouseDragged(se);
        }   
    }
    
    protected void fireHandleDragged(MouseEvent evt) {
        StageEvent se = new StageEvent(this, evt, stagePanel.grid);
        
        // The package-visible handlePoint field is set here, so listeners can read the tape's
        // start point through getHandlePoint.
        se.handlePoint = stagePanel.startPoint;
        for (int i=0; i<stageListeners.size(); i++)
            { ((ToolAdapter)stageListeners.elementAt(i)).onMouseEntered(se); }   
    }
    
    /**
     * Public, so other code can send a mouse event to the stage listeners with the stage grid and
     * current tool mode attached.
     */
    public void fireMouseClicked(MouseEvent evt) {
        StageEvent e = new StageEvent(this, evt, stagePanel.grid);
        for (int i=0; i<stageListeners.size(); i++) {
            ((ToolAdapter)stageListeners.elementAt(i)).onMouseReleased(e);
        }        
    }	
    
    public void fireModeChanged(boolean active) {
        // A mode-change event wraps no mouse event, so consume does nothing and its recorded mode
        // stays MODE_NONE.
        StageEvent e = new StageEvent(this, active);
        
        for (int i=0; i<stageListeners.size(); i++)
            { ((ToolAdapter)stageListeners.elementAt(i)).onDeactivated(e); }
    }
}
