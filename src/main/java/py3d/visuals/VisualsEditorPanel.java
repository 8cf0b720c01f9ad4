/*
 * Dockable panel for editing performer visual settings, such as walk, stance, facing, equipment
 * and body movement, across a selected page range. A track listener stores the range ends in
 * cursorStart and cursorEnd, and editor, menu and library listeners call refreshView to reload
 * every tab from the current selection. When Apply is pressed, applyChange gathers the tabs'
 * values through collectSettings and writes them to the selected performers in several ordered
 * passes inside an undo snapshot. After that it notifies registered EmptyListeners. The
 * stick-around checkbox, whose state persists, decides whether the tool closes after applying.
 */
package py3d.visuals;

import app.curve.Drill;
import app.realview.AvatarListener;
import app.realview.RealViewApp;
import app.curve.PerformerVisuals;
import app.curve.Performer;

import java.awt.FlowLayout;

import py3d.control.ToolbarButton;
import py3d.ui.DockPanel;
import py3d.ui.HelperButton;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

// ancestors: DockPanel
public class VisualsEditorPanel extends DockPanel {
    private py3d.app.Application context;

    private py3d.editor.DrawingEditor visualModel;

    private py3d.WorkspaceView app;

    private Drill profile;

    /**
     * Floating window height before it was collapsed by double click; onDoubleClick restores it,
     * and computeWindowSize uses it so a collapsed window is not saved as tiny.
     */
    private int savedHeight = 0;

    private HelperButton helpLabel;

    /**
     * EmptyListener instances, called with onEvent before an apply and with onChange after a
     * successful one.
     */
    private final Vector listeners = new Vector();

    /**
     * Switches cardPanel between the "tabbedPane" card and the "pnlInfo" card; these names must
     * match the strings passed to show.
     */
    private final CardLayout cardLayout = new CardLayout();
    private final ToolbarButton applyButton = new ToolbarButton();
    private final JCheckBox stickAroundBox = new JCheckBox();
    private final FlowLayout bottomFlow = new FlowLayout();
    private final FlowLayout leftFlow = new FlowLayout();
    private final FlowLayout rightFlow = new FlowLayout();
    private final FlowLayout topFlow = new FlowLayout();
    private final BorderLayout borderLayoutMain = new BorderLayout();
    private final BorderLayout borderLayoutSouth = new BorderLayout();
    private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private final JPanel southPanel = new JPanel();
    private final JPanel eastPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final JPanel cardPanel = new JPanel();
    private final JPanel infoPanel = new JPanel();
    private final JLabel infoLabel = new JLabel();
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final VisualsPanel visualsTab = new VisualsPanel(this);
    private final BodyPanel bodyTab = new BodyPanel(this);
    private final VisualsPanel2 poseTab = new VisualsPanel2(this);
    private final WalkPanel walkTab = new WalkPanel(this);
    private final VisualsUtilitiesPanel utilitiesTab = new VisualsUtilitiesPanel(this);
    private final StandPanel standTab = new StandPanel(this);
    /**
     * These three tabs are built on poseTab instead of on this panel.
     */
    private final GuardPanel guardTab = new GuardPanel(poseTab);
    private final PercussionPanel percussionTab = new PercussionPanel(poseTab);
    private final VisualsWindowPanel windTab = new VisualsWindowPanel(poseTab);

    /**
     * Set by the toolbar listener; while true, refreshView shows the tabs even when the selection
     * is empty.
     */
    boolean infoOnly = false;

    /**
     * When null the panel is docked, and the window methods below return early or fall back to
     * docked behaviour.
     */
    EditorWindow floatingWindow = null;

    /**
     * Panel height that onDoubleClick treats as collapsed.
     */
    private final int collapsedHeight = 18;

    /**
     * Unordered range ends from the track listener's onStop: cursorEnd comes from the event column
     * and cursorStart from its row.
     */
    int cursorEnd;

    int cursorStart;

    /**
     * Page index from the last onStart event; -1 makes refreshView show only the info card.
     */
    int selectionMode = 1;

    String endLabel;

    String startLabel;

    RealViewApp document;

    /**
     * Builds only the layout; no context, editor or listeners are attached.
     */
    public VisualsEditorPanel() {
	 try {  
      initUi();
    }  
    catch( Exception ex ) {  
      ex.printStackTrace();
    }
    }

    public VisualsEditorPanel(py3d.WorkspaceView app_o, py3d.app.Application context, Drill profile, py3d.editor.DrawingEditor editor) {
	                    // The constructor also turns on mouse motion events for this component.
	                    super("RealViewEditorPanel", DockPanel.visibleByDefault, context);
        enableEvents( AWTEvent.MOUSE_MOTION_EVENT_MASK );
        
        try  
        {  
            // Fields must be set before the steps below: initUi adds helpLabel, and refreshPanels
            // reads document. Any exception here is printed and swallowed, so the remaining steps
            // are skipped but the panel is still returned.
            this.app = app_o;
            this.visualModel = editor;
            this.profile = profile;
            this.context = context;
            
            this.document = app_o.getOverview().getCanvas();                   
                   
            this.helpLabel = new HelperButton(context.getPreferences().getImagesDir());
            initUi();
           
            
            setControlEnabled( true );
            setControlFlag( true );
            setControlSide( 1 );
            southPanel.setBackground( context.getDialogs().getDarkColor() );
            // Restores the persisted checkbox state, with true as the default when nothing is
            // stored.
            stickAroundBox.setSelected(context.getNetworkHandler().getControlPanelBoolean("VisualsTool", "StickAround", true));
            
            setControlText(py3d.app.StringResources.getText("visualsEditor.VisualsEditorPanel.0"));
            // Tabs are restored before refreshPanels fills their choices, and listeners are bound
            // last so no event reaches a half-built panel.
            applySavedState();
            refreshPanels();
            bindEvents(app_o, profile, editor);
        }  
        catch( Exception ex )  
        {  
            ex.printStackTrace();
        }
    }

	// initialize user interface
    private void initUi() throws Exception {
        setOpaque( false );
        setRaised( false );
        // Replaced a few lines below by borderLayoutMain, which is the layout that stays in
        // effect.
        setLayout( new BorderLayout() );

        setControlSize( 15 );
        setBorder( emptyBorder );
        setOpaque( false );
        setLayout( borderLayoutMain );
        bottomFlow.setVgap( 0 );
        bottomFlow.setHgap( 0 );
        topFlow.setVgap( 0 );
        topFlow.setHgap( 0 );
        leftFlow.setVgap( 0 );
        leftFlow.setHgap( 0 );
        rightFlow.setVgap( 0 );
        rightFlow.setHgap( 0 );

        add( centerPanel );
        centerPanel.setLayout( new BorderLayout() );

        
        stickAroundBox.setFocusPainted( false );
        stickAroundBox.addActionListener( 
            new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent event ) {
                    onStickAroundChanged( event );
                }
            }
         );
        
        stickAroundBox.setOpaque( false );
        stickAroundBox.setFont( new Font("Dialog", Font.PLAIN, 11) );
        stickAroundBox.setText(py3d.app.StringResources.getText("visualsEditor.VisualsEditorPanel.5"));
        
        southPanel.setLayout( borderLayoutSouth );
        centerPanel.add( southPanel, BorderLayout.SOUTH );
        southPanel.setBorder( new BevelBorder( BevelBorder.LOWERED ) );
        southPanel.add( stickAroundBox, BorderLayout.WEST );
        southPanel.add( eastPanel, BorderLayout.EAST );
        
        eastPanel.setOpaque( false );
        eastPanel.setLayout( new BorderLayout() );
        eastPanel.add( helpLabel, BorderLayout.EAST );
        eastPanel.add( applyButton, BorderLayout.WEST );
        
        applyButton.addActionListener( 
            new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent event ) {
                    applyChange();
                }
            }
         );
        
        applyButton.setPreferredSize( new Dimension(100, 10) );
        applyButton.setText(py3d.app.StringResources.getText("visualsEditor.VisualsEditorPanel.6"));
        // Stays disabled until a tab calls enableApply; applyChange and refreshView disable it
        // again.
        applyButton.setEnabled( false );
        
        centerPanel.add( cardPanel );
        cardPanel.setLayout( cardLayout );
        
        tabbedPane.setTabPlacement( JTabbedPane.LEFT );
        tabbedPane.setName( "tabbedPane" );
        tabbedPane.setFont( new Font("Dialog", Font.PLAIN, 10) );
        // Tab order fixes the indexes that saveState stores and applySavedState restores, so
        // reordering tabs changes which tab a stored index opens.
        tabbedPane.addTab(py3d.app.StringResources.getText("visualsEditor.VisualsEditorPanel.9"), null, this.visualsTab, null);
        tabbedPane.addTab(py3d.app.StringResources.getText("visualsEditor.VisualsEditorPanel.16"), null, this.bodyTab, null);
        tabbedPane.addTab(py3d.app.StringResources.getText("visualsEditor.VisualsEditorPanel.10"), null, this.poseTab, null);
        tabbedPane.addTab(py3d.app.StringResources.getText("visualsEditor.VisualsEditorPanel.11"), null, this.walkTab, null);
        tabbedPane.addTab(py3d.app.StringResources.getText("visualsEditor.VisualsEditorPanel.12"), null, this.standTab, null);
        tabbedPane.addTab(py3d.app.StringResources.getText("visualsEditor.PnlGuard.0"), null, this.guardTab, null);
        tabbedPane.addTab(py3d.app.StringResources.getText("visualsEditor.PnlPercussion.0"), null, this.percussionTab, null);
        tabbedPane.addTab(py3d.app.StringResources.getText("visualsEditor.PnlWindow.0"), null, this.windTab, null);
        tabbedPane.addTab(py3d.app.StringResources.getText("visualsEditor.VisualsEditorPanel.13"), null, this.utilitiesTab, null);

        infoPanel.add( infoLabel );
        
        infoLabel.setFont( new Font("Dialog", Font.PLAIN, 11) );
        infoLabel.setText(py3d.app.StringResources.getText("visualsEditor.VisualsEditorPanel.15"));
        
        cardPanel.add( tabbedPane, "tabbedPane" );
        cardPanel.add( infoPanel, "pnlInfo" );
        
         helpLabel.addMouseListener( new MouseAdapter() {  
             @Override
             public void mouseClicked( MouseEvent event ) {  
                 getContext().getNavigator().showHelp("VisualsHelp");
              }  
          });  
    }

	// restore the selected tab and initialise the tabs
    private void applySavedState() {
        // Defaults to the first tab. JTabbedPane rejects an out-of-range stored index with an
        // exception, which the constructor's catch absorbs.
        int number = getContext().getNetworkHandler().getDisplayInt("VisualsToolTab", 0);
        tabbedPane.setSelectedIndex(number);
        walkTab.fillSpeedChoices();
        visualsTab.resetSelections();
        bodyTab.resetSelection();
        poseTab.primaryHook();
        standTab.resetSelection();
        utilitiesTab.init( this.getContext(), this.app, this.profile );
    }

    /**
     * Does nothing until the document is running; the onAttached listener calls it again later.
     */
    private void refreshPanels() {
        if( !document.isRunning() ) {
            return;
        }
        visualsTab.populateChoices();
        bodyTab.onShow();
        poseTab.stanceHook();
        guardTab.reloadDropdownItems();
        percussionTab.loadItems();
        windTab.populateChoices();
    }

    // registers the listeners that keep the panel up to date
    private void bindEvents(py3d.WorkspaceView app_o, Drill profile, py3d.editor.DrawingEditor editor) {
		// re-populate the choices when the document changes
        app_o.getOverview().getCanvas().addListener( new AvatarListener() {
            @Override
            public void onAttached( RealViewApp.SequenceItem event ) {
                refreshPanels();
            }
         } );

        // calls refreshView method
        context.getMenus().addListener(
                new py3d.dialog3.EditListener() {
            @Override
            public void onEvent(py3d.dialog3.TransitionEvent event) {
                refreshView();
            }
        });

        // calls refreshview method
        context.getAssetLibrary().addListener( new py3d.matching.MatchListener() {
             @Override
             public void stateChanged( py3d.matching.MatchEvent event ) {
                 refreshView();
               }
        });

        // selection range listener
        app_o.getCanvas().addTrackListener( new py3d.anchor.SelectionListener() {
            @Override
            public void onStop( py3d.anchor.ViewChangeEvent event) {
                // Example: row 5 and column 2 give min 2 and max 5, so startLabel is "3" and
                // endLabel is "5". Row 4 and column 4 give "4" for both, because min+1 is clamped
                // to max.
                cursorEnd = event.getColumn();
                cursorStart = event.getRow();
                int min = Math.min(cursorStart, cursorEnd);
                int max = Math.max(cursorStart, cursorEnd);
                startLabel = Integer.toString(Math.min(min + 1, max));
                endLabel = Integer.toString(max);
                // The editor's selection is moved to the larger range end before the tabs reload.
                editor.selectedShapes.setToolId(max);
                refreshView();
            }

            @Override
            public void onStart(py3d.anchor.ViewChangeEvent event) {
                selectionMode = event.getPageIndex();
                refreshView();
            }
        } );

        // Edit Listener
        editor.addListener(new py3d.editor.HandleListener() {

            @Override
            public void onSelected(py3d.editor.SelectionEvent event) {
                refreshView();
            }

            @Override
            public void onGrow(py3d.editor.SelectionEvent event) {
                if (event.isEditorLayer()) {
                    refreshView();
                }
            }
        });

        // Toolbar Listener
        app_o.getNavigator().addListener(
                new py3d.control.CommandListener() {
            @Override
            public void handleControlEvent(py3d.control.ControlEvent event) {
            }

            @Override
            public void controlChanged(py3d.control.ControlEvent event) {
            }

            @Override
            public void controlShown(py3d.control.ControlEvent event) {
                // Info-only mode turns on only when cursorEnd is 0, the target's flags equal 4 and
                // nothing is selected; any other case clears it.
                infoOnly = false;
                if (cursorEnd != 0) {
                    return;
                }
                if (event.getController().getTarget().getFlags() != 4) {
                    return;
                }
                if (!editor.selectedShapes.isEmpty()) {
                    return;
                }
                infoOnly = true;
            }

            @Override
            public void controlHidden(py3d.control.ControlEvent event) {
                infoOnly = false;
                cardLayout.show(cardPanel, "pnlInfo");
            }
        });
    }

    /**
     * Callers must check that floatingWindow is non-null first.
     */
    private Dimension computeWindowSize() {
        return new Dimension(floatingWindow.getWidth(), Math.max(getHeight(), savedHeight));
    }

    /**
     * Copies onto a copy of the performer's data only the fields that source has, then replaces
     * the data only if the copy reports itself dirty. A null performer, for example when findByKey
     * finds none, yields false.
     */
    private boolean applyNonDefaults(Performer performer, PerformerVisuals source) {
        if (performer == null) {
            return false;
        }
        PerformerVisuals edited = performer.copyData();
        if (source.hasWalkStyle()) {
            edited.setWalkStyle(source.getWalkStyle());
        }
        if (source.hasWalkPace()) {
            edited.setWalkPace(source.getWalkPace());
        }
        if (source.hasStandStyle()) {
            edited.setStandStyle(source.getStandStyle());
        }
        if (source.hasBodyType()) {
            edited.setBodyType(source.getBodyType());
        }
        if (source.hasFaceStyle()) {
            edited.setFaceStyle(source.getFaceStyle());
        }
        if (source.hasFaceMoveCounts()) {
            edited.setFaceMoveCounts(source.getFaceMoveCounts());
        }
        if (source.hasFaceAngle()) {
            edited.setFaceAngle(source.getFaceAngle());
        }
        if (source.hasLowerBodyFaceStyle()) {
            edited.setLowerBodyFaceStyle(source.getLowerBodyFaceStyle());
        }
        if (source.hasLowerBodyFaceMoveCounts()) {
            edited.setLowerBodyFaceMoveCounts(source.getLowerBodyFaceMoveCounts());
        }
        if (source.hasLowerBodyFaceAngle()) {
            edited.setLowerBodyFaceAngle(source.getLowerBodyFaceAngle());
        }
        if (source.hasHatType()) {
            edited.setHatType(source.getHatType());
        }
        // Setting an equipment group first resets type, movement and move counts to 0, 0 and 127.
        // The three checks below then override any of them that source also has, so this order
        // matters.
        if (source.hasEquipmentGroup()) {
            edited.setEquipmentGroup(source.getEquipmentGroup());
            edited.setEquipmentType(0);
            edited.setEquipmentMovement(0);
            edited.setEquipmentMoveCounts(127);
        }
        if (source.hasEquipmentType()) {
            edited.setEquipmentType(source.getEquipmentType());
        }
        if (source.hasEquipmentMovement()) {
            edited.setEquipmentMovement(source.getEquipmentMovement());
        }
        if (source.hasEquipmentMoveCounts()) {
            edited.setEquipmentMoveCounts(source.getEquipmentMoveCounts());
        }
        if (source.hasBodyMovement()) {
            edited.setBodyMovement(source.getBodyMovement());
        }
        if (source.hasBodyMoveCounts()) {
            edited.setBodyMoveCounts(source.getBodyMoveCounts());
        }
        return edited.isDirty() ? performer.replaceData(edited) : false;
    }

    /**
     * Mirror of applyNonDefaults. Each field that source marks as set is reset to its default
     * rather than copied: 0 for styles and types, 127 for move counts, Float.MAX_VALUE for angles.
     */
    private boolean applyDefaults(Performer performer, PerformerVisuals source) {
        if (performer == null) {
            return false;
        }
        PerformerVisuals edited = performer.copyData();
        if (source.hasWalkStyle()) {
            edited.setWalkStyle(0);
        }
        if (source.hasWalkPace()) {
            edited.setWalkPace(0);
        }
        if (source.hasStandStyle()) {
            edited.setStandStyle(0);
        }
        if (source.hasBodyType()) {
            edited.setBodyType(0);
        }
        if (source.hasFaceStyle()) {
            edited.setFaceStyle(0);
        }
        if (source.hasFaceMoveCounts()) {
            edited.setFaceMoveCounts(127);
        }
        if (source.hasFaceAngle()) {
            edited.setFaceAngle(Float.MAX_VALUE);
        }
        if (source.hasLowerBodyFaceStyle()) {
            edited.setLowerBodyFaceStyle(0);
        }
        if (source.hasLowerBodyFaceMoveCounts()) {
            edited.setLowerBodyFaceMoveCounts(127);
        }
        if (source.hasLowerBodyFaceAngle()) {
            edited.setLowerBodyFaceAngle(Float.MAX_VALUE);
        }
        if (source.hasHatType()) {
            edited.setHatType(0);
        }
        // Clears the whole equipment group as in applyNonDefaults, so the later resets only repeat
        // defaults.
        if (source.hasEquipmentGroup()) {
            edited.setEquipmentGroup(0);
            edited.setEquipmentType(0);
            edited.setEquipmentMovement(0);
            edited.setEquipmentMoveCounts(127);
        }
        if (source.hasEquipmentType()) {
            edited.setEquipmentType(0);
        }
        if (source.hasEquipmentMovement()) {
            edited.setEquipmentMovement(0);
        }
        if (source.hasEquipmentMoveCounts()) {
            edited.setEquipmentMoveCounts(127);
        }
        if (source.hasBodyMovement()) {
            edited.setBodyMovement(0);
        }
        if (source.hasBodyMoveCounts()) {
            edited.setBodyMoveCounts(127);
        }
        return edited.isDirty() ? performer.replaceData(edited) : false;
    }

	// stick around
    private void onStickAroundChanged(ActionEvent event) {
        getContext().getNetworkHandler().setControlPanelBoolean("VisualsTool", "StickAround", stickAroundBox.isSelected());
    }

    /**
     * Builds a PerformerVisuals holding only the groups whose boxes are checked in the tabs. It returns
     * null when no box is checked, and applyToIndex then skips it.
     */
    private PerformerVisuals extractCheckedValues(PerformerVisuals source) {
        boolean dirty = false;
        PerformerVisuals result = new PerformerVisuals();
        if (poseTab.isPrimaryPicked()) {
            result.setEquipmentMoveCounts(source.getEquipmentMoveCounts());
            result.setEquipmentMovement(source.getEquipmentMovement());
            dirty = true;
        }
        if (poseTab.isSecondaryPicked()) {
            result.setBodyMovement(source.getBodyMovement());
            result.setBodyMoveCounts(source.getBodyMoveCounts());
            dirty = true;
        }
        if (bodyTab.isEndFacingSelected()) {
            result.setFaceMoveCounts(source.getFaceMoveCounts());
            result.setFaceStyle(source.getFaceStyle());
            result.setFaceAngle(source.getFaceAngle());
            result.setFaceDirection(source.getFaceDirection());
            dirty = true;
        }
        if (bodyTab.isEndCountSelected()) {
            result.setLowerBodyFaceMoveCounts(source.getLowerBodyFaceMoveCounts());
            result.setLowerBodyFaceStyle(source.getLowerBodyFaceStyle());
            result.setLowerBodyFaceAngle(source.getLowerBodyFaceAngle());
            result.setLowerBodyFaceDirection(source.getLowerBodyFaceDirection());
            dirty = true;
        }
        if (dirty) {
            return result;
        }
        return null;
    }

    /**
     * Inverse of extractCheckedValues for the face groups. The equipment and body-movement groups
     * are taken only when their box is unchecked and poseTab is not applied. Returns null when
     * every group is excluded.
     */
    private PerformerVisuals extractUncheckedValues(PerformerVisuals source) {
        boolean dirty = false;
        PerformerVisuals result = new PerformerVisuals();
        if (!poseTab.isPrimaryPicked() && !poseTab.isApplied()) {
            result.setEquipmentMoveCounts(source.getEquipmentMoveCounts());
            result.setEquipmentMovement(source.getEquipmentMovement());
            dirty = true;
        }
        if (!poseTab.isSecondaryPicked() && !poseTab.isApplied()) {
            result.setBodyMovement(source.getBodyMovement());
            result.setBodyMoveCounts(source.getBodyMoveCounts());
            dirty = true;
        }
        if (!bodyTab.isEndFacingSelected()) {
            result.setFaceMoveCounts(source.getFaceMoveCounts());
            result.setFaceStyle(source.getFaceStyle());
            result.setFaceAngle(source.getFaceAngle());
            result.setFaceDirection(source.getFaceDirection());
            dirty = true;
        }
        if (!bodyTab.isEndCountSelected()) {
            result.setLowerBodyFaceMoveCounts(source.getLowerBodyFaceMoveCounts());
            result.setLowerBodyFaceStyle(source.getLowerBodyFaceStyle());
            result.setLowerBodyFaceAngle(source.getLowerBodyFaceAngle());
            result.setLowerBodyFaceDirection(source.getLowerBodyFaceDirection());
            dirty = true;
        }
        if (dirty) {
            return result;
        }
        return null;
    }

    /**
     * Carries only the equipment movement, and only when poseTab is applied; otherwise it returns
     * null, which applyStepped rejects.
     */
    private PerformerVisuals filterStyle(PerformerVisuals source) {
        boolean dirty = false;
        PerformerVisuals result = new PerformerVisuals();
        if (poseTab.isApplied()) {
            result.setEquipmentMovement(source.getEquipmentMovement());
            dirty = true;
        }
        if (dirty) {
            return result;
        }
        return null;
    }

    /**
     * Copies source and resets the face, lower-body face, body-movement and equipment-movement
     * groups to their defaults; it returns null when the copy reports itself empty.
     */
    private PerformerVisuals makeCleared(PerformerVisuals source) {
        PerformerVisuals result = new PerformerVisuals(source);
        result.setFaceMoveCounts(127);
        result.setFaceStyle(0);
        result.setFaceAngle(Float.MAX_VALUE);
        result.setFaceDirection(0);
        result.setLowerBodyFaceMoveCounts(127);
        result.setLowerBodyFaceStyle(0);
        result.setLowerBodyFaceAngle(Float.MAX_VALUE);
        result.setLowerBodyFaceDirection(0);
        result.setBodyMovement(0);
        result.setBodyMoveCounts(127);
        result.setEquipmentMoveCounts(127);
        result.setEquipmentMovement(0);
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }

    /**
     * Resets to defaults, on each page from "from" through "to", the fields that visuals has on
     * each selected performer. setToolId moves the selection to the page before iterating, and
     * each performer is looked up by id in that page's layer. A page is notified only if something
     * on it changed.
     */
    private boolean applyToRange(int from, int to, PerformerVisuals visuals) {
        boolean result = false;
        for( int page = from; page <= to; page++) {
            visualModel.selectedShapes.setToolId(page);
            boolean happened = false;
            Iterator it = visualModel.selectedShapes.iterator();
            while( it.hasNext() ) {
                Performer performer = (Performer) it.next();
                Performer current = visualModel.getLayer(page).findByKey(performer.getId());
                if (applyDefaults(current, visuals)) {
                    happened = true;
                }
            }
            if (happened) {
                visualModel.notifyTargetChanged(page);
                result = true;
            }
        }
        return result;
    }

    /**
     * Writes settings only when both equipment movement and spin movement are present.
     */
    private boolean applyStepped(int from, int to, PerformerVisuals settings) {
        if (settings == null) {
            return false;
        }
        if (!settings.hasEquipmentMovement()) {
            return false;
        }
        if (!settings.hasSpinMovement()) {
            return false;
        }
        short movement = settings.getEquipmentMovement();
        // movements 1034 to 1036 apply only to every 2nd, 3rd or 4th index
        int step = 1;
        if (movement == 1034) {
            step = 2;
        } else if (movement == 1035) {
            step = 3;
        } else if (movement == 1036) {
            step = 4;
        }
        boolean result = false;
        int page = from;
        // Example: from 3 to 10 with movement 1035 gives step 3 and visits pages 3, 6 and 9; any
        // other movement visits every page.
        while (page <= to) {
            visualModel.selectedShapes.setToolId(page);
            boolean happened = false;
            Iterator it = visualModel.selectedShapes.iterator();
            while( it.hasNext() ) {
                Performer performer = (Performer) it.next();
                Performer current = visualModel.getLayer(page).findByKey(performer.getId());
                if (applyNonDefaults(current, settings)) {
                    result = true;
                    happened = true;
                }
            }
            if (happened) {
                visualModel.notifyTargetChanged(page);

            }
            page += step;
        }
        return result;
    }

    /**
     * Same per-performer lookup as applyToRange, but writes with applyNonDefaults on a single
     * page. A null visuals, as the extract and clear helpers can return, is skipped.
     */
    private boolean applyToIndex(int index, PerformerVisuals visuals) {
        if (visuals == null) {
            return false;
        }
        visualModel.selectedShapes.setToolId(index);
        boolean happened = false;
        Iterator it = visualModel.selectedShapes.iterator();
        while( it.hasNext() ) {
            Performer performer = (Performer) it.next();
            Performer current = visualModel.getLayer(index).findByKey(performer.getId());
            if (applyNonDefaults(current, visuals)) {
                happened = true;
            }
        }
        if (happened) {
            visualModel.notifyTargetChanged(index);
        }
        return happened;
    }

	// change visuals
    private void applyChange() {
        boolean modified;
        if (!stickAroundBox.isSelected()) {
            modified = true;
        } else {
            modified = true;
        }
        int index = cursorEnd;
        // Snapshot is taken before any change and labelled with cursorEnd; saveSnapshot below runs
        // only if a pass changed something.
        context.getProjectManager().takeSnapshot(this, (new StringBuilder(String.valueOf(py3d.app.StringResources.getText("visualsEditor.VisualsEditorPanel.14")))).append(" ").append(index).toString());
        notifyRefresh();
        // settings is collected once and then fed to every pass below.
        PerformerVisuals settings = collectSettings();
        int end = Math.max(cursorStart, cursorEnd);
        int start = Math.min(cursorStart, cursorEnd);
        // Same clamp as the start label in rangeChanged. For a zero-width range, firstPage equals
        // end, so every step below targets the same page.
        int firstPage = Math.min(start + 1, end);
        modified = false;
        // With nothing selected, the settings become the drill's video data and no page pass runs.
        if (visualModel.selectedShapes.isEmpty()) {
            visualModel.getDrill().setVideoData(settings);
            modified = true;
        } else {
            // Passes run in this order, and later ones overwrite earlier ones on the same page.
            // Example: cursorStart 2 and cursorEnd 6 give firstPage 3 and end 6. Pages 3 to 6 are
            // first reset. Page 3 then gets the cleared copy followed by the unchecked groups,
            // page 6 gets the checked groups, and the stepped equipment movement starts at page 3.
            if (applyToRange(firstPage, end, settings)) {
                modified = true;
            }
            if (applyToIndex(firstPage, makeCleared(settings))) {
                modified = true;
            }
            if (applyToIndex(end, extractCheckedValues(settings))) {
                modified = true;
            }
            if (applyToIndex(firstPage, extractUncheckedValues(settings))) {
                modified = true;
            }
            if (applyStepped(firstPage, end, filterStyle(settings))) {
                modified = true;
            }
        }
        if (modified) {
            if (!stickAroundBox.isSelected()) {
                modified = true;
            } else {
                modified = true;
            }
            context.getProjectManager().saveSnapshot(false);
            notifyListeners(settings);
        }
        // Without stick-around the tool closes through onControlAction; with it the tabs reload
        // from the changed selection.
        if (!stickAroundBox.isSelected()) {
            onControlAction();
        } else {
            refreshView();
        }
        applyButton.setEnabled(false);
    }

    void enableApply() {
        applyButton.setEnabled( true );
    }

    public void onClose() {
    }

    /**
     * Stores the selected tab index for applySavedState to restore.
     */
    public void saveState() {
        getContext().getNetworkHandler().setDisplayInt("VisualsToolTab", tabbedPane.getSelectedIndex());
        visualsTab.refreshSelections();
        bodyTab.clearState();
    }

    /**
     * Each tab writes its own fields into one shared object in this order, so a field that two
     * tabs both set keeps the later tab's value.
     */
    public PerformerVisuals collectSettings() {
        PerformerVisuals result = new PerformerVisuals();
        walkTab.applySettings(result);
        visualsTab.applySelections(result);
        bodyTab.applyMotion(result);
        poseTab.applyTo(result);
        standTab.applyTo(result);
        guardTab.applyTo(result);
        percussionTab.applySettings(result);
        windTab.applyTo(result);
        return result;
    }

    /**
     * Returns quietly while there is no window, the window is hidden or the document is not
     * running. selectionMode -1 shows the info card before the running check is made.
     */
    public void refreshView() {
        if( floatingWindow == null ) {
            return;
        }
        if( !floatingWindow.isVisible() ) {
            return;
        }
        if( selectionMode == -1 ) {
            cardLayout.show(cardPanel, "pnlInfo");
            return;
        }
        if (!document.isRunning()) {
            return;
        }
        py3d.editor.Layer layer = visualModel.selectedShapes;
        walkTab.loadSettings( layer );
        visualsTab.showSelections( layer );
        bodyTab.loadFromSelection( layer );
        poseTab.populateFrom( layer );
        standTab.loadSelection( layer );
        guardTab.loadSelection( layer );
        percussionTab.loadSettings( layer );
        windTab.loadSettings( layer );
        // Reloading the tabs from the selection discards pending edits, so Apply is disabled
        // again.
        applyButton.setEnabled( false );
        if( layer.isEmpty() && !infoOnly ) {
            cardLayout.show(cardPanel, "pnlInfo");
        } else {
            cardLayout.show(cardPanel, "tabbedPane");
        }
    }

    boolean hasSelectionRange() {
        if( cursorEnd != cursorStart ) {
            return true;
        }
        return false;
    }

    boolean isAtOrigin() {
        if( cursorEnd == 0 && cursorStart == 0 ) {
            return true;
        }
        return false;
    }

    PerformerVisuals getProfileSettings() {
        return profile.getVideoData();
    }


    // hides the window and deactivates the tool
    @Override
    public void onControlAction() {
        if( floatingWindow == null ) {
            return;
        }
        // Visibility is also disallowed, so the window stays hidden until allowed again, and the
        // toolbar tool is reset.
        floatingWindow.setVisible( false );
        floatingWindow.setVisibleAllowed( false );
        app.getToolBarView().resetTool();
    }

    @Override
    public void onDoubleClick() {
        if( floatingWindow == null ) {
            return;
        }
        // Toggles by comparing the panel height with collapsedHeight: expanding restores
        // savedHeight and the south bar, collapsing saves the current height first.
        if( getHeight() == collapsedHeight ) {
            floatingWindow.setSize( new Dimension(getWidth(), savedHeight) );
            southPanel.setVisible( true );
        } else {
            savedHeight = floatingWindow.getHeight();
            southPanel.setVisible( false );
            floatingWindow.setSize( new Dimension(getWidth(), collapsedHeight) );
        }
    }

    @Override
    public void onShow() {
        if( floatingWindow == null ) {
            // Docked placement is 22 pixels from the parent's right and top edges; example: parent
            // width 800 and panel width 300 give x = 478.
            setLocation( getParent().getSize().width - getSize().width - 22, 22 );
        } else {
            floatingWindow.placeNearOwner();
        }
    }

    @Override
    public void saveLocation() {
        if( floatingWindow == null ) {
            return;
        }
        py3d.app.Preferences prefs = getContext().getNetworkHandler();
        prefs.setPanelLocation( getLocationKey(), floatingWindow.getLocation() );
        // A size is saved only when its height is positive; the location is saved in any case.
        if( computeWindowSize().height > 0 ) {
            prefs.setPanelSize( getLocationKey(), computeWindowSize() );
        }
    }

    @Override
    public void restoreLocation(Rectangle rectangle) {
        if( floatingWindow == null ) {
            return;
        }
        Dimension size = getContext().getNetworkHandler().getPanelSize( getLocationKey() );
        if( size != null && size.height != 0 ) {
            floatingWindow.setSize( size );
        }
        Point point = getContext().getNetworkHandler().getPanelLocation( getLocationKey() );
        if( point != null ) {
            floatingWindow.setLocation( point );
        } else {
            onShow();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // When floating, visibility is sent to the window instead of to this panel.
        if( floatingWindow != null ) {
            floatingWindow.setVisible( visible );
        } else {
            super.setVisible( visible );
        }
    }

    public boolean isApplyEnabled() {
        return applyButton.isEnabled();
    }

    public void clickApply() {
        // Fires the same action as a user click and so runs applyChange; Swing's doClick does
        // nothing while the button is disabled.
        applyButton.doClick();
    }

    private void notifyRefresh() {
        Iterator it = listeners.iterator();
        while( it.hasNext() ) {
            EmptyListener n = ( EmptyListener ) it.next();
            n.onEvent();
        }
    }

    /**
     * Called only after a successful apply, with the applied settings attached as the event's
     * choice.
     */
    private void notifyListeners(PerformerVisuals settings) {
        SelectionEvent event = new SelectionEvent( this );
        event.choice = settings;
        Iterator it = listeners.iterator();
        while( it.hasNext() ) {
            EmptyListener n = ( EmptyListener ) it.next();
            n.onChange( event );
        }
    }

    /**
     * Null is ignored; the same listener added twice is notified twice, and removeListener removes
     * one occurrence.
     */
    public void addListener(EmptyListener listener) {
        if( listener != null ) {
            listeners.addElement( listener );
        }
    }

    public void removeListener(EmptyListener listener) {
        listeners.removeElement( listener );
    }

    /**
     * Returns the smaller range end itself, not the first page that applyChange writes.
     */
    public int getRangeStart() {
        return Math.min(cursorEnd, cursorStart);
    }

    /**
     * Uses the same page rule as applyChange: the cursor itself for a zero-width range, otherwise
     * the page after the smaller end. This is the smaller end plus one, so reversed ranges pick
     * the same page.
     */
    public PerformerVisuals getVisualsAt(Performer performer) {
        int index;
        if (this.cursorStart == cursorEnd) {
            index = this.cursorStart;
        } else {
            index = Math.min(this.cursorStart, cursorEnd) + 1;
        }
        return profile.pageAt(index).findByKey(performer.getId()).getAltData();
    }
}
