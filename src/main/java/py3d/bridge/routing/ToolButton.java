/*
 * A toolbar button that runs an editing tool on the drawing document: a click toggles the tool,
 * and while selected the tool runs a session that moves and turns pivot and rotate handles by
 * mouse drags and bound keys. init builds the listener objects, attach registers them with the
 * stage, control panel, viewport, document and track and can bind keys, and detach takes them off
 * again. start, commit, finish and cancel share the running counter, the result copy and the
 * logger's snapshot. commit and finish do nothing unless start has set running, and both end in
 * cancel. Several event hooks have empty bodies here.
 */
package py3d.bridge.routing;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedCheckBoxMenuItem;
import app.widgets.AntialiasedRadioMenuItem;
import app.curve.SortedItemList;
import app.format.Point2;
import app.axis.ModelEvent;
import app.axis.ModelListener;
import app.license.FileUtil;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.control.CommandListener;
import py3d.control.ControlEvent;
import py3d.control.ControlPanel;
import py3d.WorkspaceView;
import py3d.anchor.SelectionListener;
import py3d.anchor.TrackPanel;
import py3d.anchor.ViewChangeEvent;
import py3d.canvas.StageEvent;
import py3d.canvas.StageWindow;
import py3d.canvas.ToolAdapter;
import py3d.editor.DrawingEditor;
import py3d.editor.HandleListener;
import py3d.editor.SelectionEvent;
import py3d.event.UndoManager;
import py3d.handle.Handle;
import py3d.handle.PivotHandle;
import py3d.handle.RotateHandle;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ToolButton extends AntialiasedButton {
	  public static final int KIND_SINGLE = 1;
	  /**
	   * Bit set read through hasFlag; without bit 2, start disables the stage panel while the tool
	   * runs.
	   */
	  private int flags = KIND_SINGLE;
	  /**
	   * Values for direction; nextPosition adds direction to a position on each step.
	   */
	  public static final int DIRECTION_BACKWARD = -1;
	  public static final int DIRECTION_NONE = 0;
	  public static final int DIRECTION_FORWARD = 1;
	  public static final boolean DEFAULT_ENABLED = true;
	  public static final int FLAG_ONE = 1;
	  public static final int FLAG_TWO = 2;
	  public static final int FLAG_FOUR = 4;
	  public static final int FLAG_EIGHT = 8;
	  public static final int FLAG_SIXTEEN = 16;
	  private String toolId;
	  private String name;
	  /**
	   * Read by activate to decide whether every toolbox tool is deactivated first, and by
	   * deactivate before it clears the selection.
	   */
	  private boolean active = true; 
	  /**
	   * Gates every logger call: the snapshots in start, prepare, commit and finish.
	   */
	  private boolean logging = true;
	  
	  /**
	   * Set only by the five-argument constructor; the no-argument constructor leaves these null,
	   * so init, attach, activate and the drag handlers need the other constructor.
	   */
	  public WorkspaceView editor;
	  public DrawingEditor document;
	  public ControlPanel panel;
	  public ToolPalette toolbox;
	  public Application controller;
	  public UndoManager logger;

	  // Handle under the mouse, set in onDragStart() and cleared in onDragEnd().
	  public Handle currentObject = null;
	  
	  /**
	   * Set from the track's start event by onSelectionChanged and cleared by start.
	   */
	  private boolean selectedFlag = false;

	  // Button icon name
	  private String iconName;
	  
	  // Current position in the drawing
	  public int currentPosition = 0;

	  // Position where the tool started
	  public int startPosition = 0;

	  // Direction of the tool (see DIRECTION_BACKWARD, DIRECTION_FORWARD, DIRECTION_NONE)
	  public int direction = DIRECTION_NONE;

	  // Allows activation while the document is empty
	  public boolean enabledFlag = false;
	  
	  
	  public boolean dirtyFlag = false;

	  // Listeners registered by attach().
	  private ToolAdapter workspaceListener;
	  private SelectionListener mouseListener;
	  private CommandListener panelListener;
	  private ModelListener documentListener;
	  private HandleListener selectionListener;

	  // Set while the listeners are attached
	  private boolean keysBound = false;

	  /**
	   * Updated by onHover from the document's selection events.
	   */
	  private boolean hovered = false;
	  
	  /**
	   * Builds a bare button; an exception from initUi is printed, not thrown.
	   */
	  public ToolButton() {
	    try {
	      initUi();
	    } catch (Exception exception) {
	      exception.printStackTrace();
	    }
	   }
	  
	/**
	 * Order matters: toolbox must be set before init, which sizes the button from the tool size.
	 * Any exception is printed and the button keeps whatever fields were set before it.
	 */
	public ToolButton(String commandId_, int flags_, WorkspaceView editor_, DrawingEditor document_, Application controller_) {
	    try {
	      toolId = commandId_;
	      name = commandId_;
	      flags = flags_;
	      editor = editor_;
	      document = document_;
	      panel = editor_.getNavigator();
	      toolbox = editor_.getToolBarView();
	      controller = controller_;
	      logger = controller_.getProjectManager();

	      initUi();

	      init(editor_, document_, controller_);
	    } catch (Exception exception) {
	      exception.printStackTrace();
	    }
	  }

	  /**
	   * Three listeners (button press, document selection, track stop) are registered here for the
	   * button's whole life; the other five are only built, and take effect once attach registers
	   * them.
	   */
	  public void init(WorkspaceView editor_, DrawingEditor document_, Application controller_) {
	    setSize(new Dimension(toolbox.getToolSize(), toolbox.getToolSize()));

	    addMouseListener(new MouseAdapter() {
	      @Override
	      public void mousePressed(MouseEvent event) {
	        onMouse(event);
	      }
	    });
	    
	    document_.addListener(new HandleListener() {
	        @Override
	        public void onSelected(SelectionEvent event) {
	          // The selection changed; the event's index holds how many performers are selected.
	          // A plain onHover here would call the listener's own empty onHover.
	          ToolButton.this.onHover(event);
	        }
	      });

	    editor_.getCanvas().addTrackListener(new SelectionListener() {
	      @Override
	      public void onStop(ViewChangeEvent event) {
	        onViewChanged(event);
	      }
	    });

	    // The stage events map to drag steps by position: a click starts a drag, a press moves it,
	    // and a drag event ends it, each only when the mode at press is 0.
	    workspaceListener = new ToolAdapter() {
	      @Override
	      public void onMouseClicked(StageEvent event) {
	        if (event.getModeAtPress() == 0) {
	          onDragStart(event);
	        }
	      }

	      @Override
	      public void onMousePressed(StageEvent event) {
	        if (event.getModeAtPress() == 0) {
	          onDragMove(event);
	        }
	      }

	      @Override
	      public void onMouseDragged(StageEvent event) {
	        if (event.getModeAtPress() == 0) {
	          onDragEnd(event);
	        }
	      }

	      @Override
	      public void onMouseMoved(StageEvent event) {
	        ToolButton.this.onMouseMoved(event);
	      }
	    };
	    
	    mouseListener = new SelectionListener() {
	      @Override
	      public void onStart(ViewChangeEvent event) {
	        onSelectionChanged(event);
	      }
	    };

	    panelListener = new CommandListener() {
	      @Override
	      public void handleControlEvent(ControlEvent event) {
	        // A named panel command goes to both hooks: drawing tools act in handleAction, the
	        // others in onAction.
	        handleAction(event);
	        onAction(event);
	      }

	      @Override
	      public void controlChanged(ControlEvent event) {
	        // A changed control goes only to onAction, so an empty-named change also commits.
	        onAction(event);
	      }
	    };

	    documentListener = new ModelListener() {
	      @Override
	      public void modelChanged(ModelEvent event) {
	        onModelChanged(event);
	      }
	    };
	    
	    selectionListener = new HandleListener() {
	      @Override
	      public void onUpdate(SelectionEvent event) {
	        drawGuides(event);
	      }

	      @Override
	      public void onMove(SelectionEvent event) {
	        // A handle the tool moves itself while it answers a move is not reported to it again.
	        if (answeringMove)
	          return;
	        // The flag is reset in finally, so an exception in mouseReleased does not block later
	        // moves.
	        answeringMove = true;
	        try {
	          mouseReleased(event);
	        } finally {
	          answeringMove = false;
	        }
	      }

	      @Override
	      public void onKeep(SelectionEvent event) {
	        handleDo(event);
	      }

	      @Override
	      public void onGrow(SelectionEvent event) {
	        mouseExited(event);
	      }
	    };
	  }

	  private void initUi() throws Exception {

	  }

	/**
	 * Picks the file by the toolbox's tool size: up to 18 gives baseName of the name plus
	 * ".1.png", up to 24 ".2.png", anything larger ".3.png"; size 24 therefore uses ".2.png". A
	 * null name clears the icon.
	 */
	public void setIconName(String iconName_) {
	    iconName = iconName_;
	    
	    if (iconName == null) {
	      setIcon(null);
	      
	      return;
	    }
	    
	    String iconFilename;
	    int size = toolbox.getToolSize();
	    
	    if (size <= 18) {
	      iconFilename = FileUtil.baseName(iconName) + ".1.png";
	    } else if (size <= 24) {
	      iconFilename = FileUtil.baseName(iconName) + ".2.png";
	    } else {
	      iconFilename = FileUtil.baseName(iconName) + ".3.png";
	    }
	    
	    ImageIcon icon = new ImageIcon(iconFilename);;
	    setIcon(icon);
	  }
	  
	  /**
	   * Runs the size lookup again, so a changed tool size gets the matching icon file.
	   */
	  public void refreshIcon() {
	    setIconName(iconName);
	  }
	  
	  private JMenuItem menuItem = null;
	  private String menuText = null;
	  private String altMenuText = null;
	  
	  /**
	   * One shared instance, so setMenuItem can remove it from the old item by identity before
	   * adding it to the new one.
	   */
	  private ActionListener menuListener = new ActionListener() {
	      @Override
	      public void actionPerformed(ActionEvent event) {
	        activate();
	      }
	    };
	  
	  public void setMenuItem(JMenuItem newMenuItem_) {
	    if (menuItem != null) {
	      menuItem.removeActionListener(menuListener);
	    }
	      
	    menuItem = newMenuItem_;
	      
	    if (menuItem != null) {
	      newMenuItem_.addActionListener(menuListener);
	    }
	  }
	  
	  /**
	   * Leaves altMenuText as it was, so a later deselect may set the item text to an earlier alt
	   * text or to null.
	   */
	  public void setMenuItem(JMenuItem menuItem_, String menuText_) {
	    setMenuItem(menuItem_);
	    menuText = menuText_;
	  }

	  public void setMenuItem(JMenuItem menuItem_, String menuText_, String altMenuText_) {
	    setMenuItem(menuItem_);
	    menuText = menuText_;
	    altMenuText = altMenuText_;
	  }
	  
	  /**
	   * Keeps the menu item in step: its text switches between menuText and altMenuText only when
	   * menuText is set, and check-box or radio items take the same state.
	   */
	  @Override
	  public void setSelected(boolean s) {
	    super.setSelected(s);

	    if (menuItem == null) {
	      return;
	    }
	      
	    if (menuText != null) {
	      if (s) {
	        menuItem.setText(menuText);
	      } else {
	        menuItem.setText(altMenuText);
	      }
	    }
	    
	    if (AntialiasedCheckBoxMenuItem.class.isInstance(menuItem)) {
	      ((AntialiasedCheckBoxMenuItem) menuItem).setState(s);
	    }
	    
	    if (AntialiasedRadioMenuItem.class.isInstance(menuItem)) {
	      ((AntialiasedRadioMenuItem) menuItem).setSelected(s);
	    }
	  }
	  
	  /**
	   * A menu item, if one is set, is enabled or disabled together with the button.
	   */
	  @Override
	  public void setEnabled(boolean enabled) {
	    super.setEnabled(enabled);
	    
	    if (menuItem != null) {
	      menuItem.setEnabled(enabled);
	    }
	  }
	  
	  /**
	   * The key string serves as the action's name, as the id in both maps and as its action
	   * command, so nudge receives it unchanged; WHEN_IN_FOCUSED_WINDOW makes the key fire while
	   * anything in the panel's window has focus.
	   */
	  private void bindKey(String keybinding) {
	    Action actionCommand = new AbstractAction(keybinding) {
	        @Override
	        public void actionPerformed(ActionEvent anActionEvent) {
	          nudge(anActionEvent.getActionCommand());
	        }
	      };
	    KeyStroke ks = KeyStroke.getKeyStroke(keybinding);
	    actionCommand.putValue(Action.ACTION_COMMAND_KEY, keybinding);

	    Object id = actionCommand.getValue(Action.NAME);

	    JPanel codeInputPanel = panel;

	    codeInputPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, id);
	    codeInputPanel.getActionMap().put(id, actionCommand);
	  }

	  /**
	   * Removes only the input-map entry; the action stays in the action map, but no stroke
	   * reaches it.
	   */
	  private void unbindKey(String keybinding) {
	    JPanel codeInputPanel = panel;
	    KeyStroke ks = KeyStroke.getKeyStroke(keybinding);
	    codeInputPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(ks);
	  }

	  /**
	   * The background is reset from the selected state on every paint: light gray when selected,
	   * white otherwise.
	   */
	  @Override
	  public void paint(Graphics g) {
	    if (isSelected()) {
	      setBackground(Color.lightGray);
	    } else {
	      setBackground(Color.white);
	    }
	    
	    super.paint(g);
	  }

	  /**
	   * Shows a message and stops while the document is empty, unless enabledFlag is set. An
	   * already selected tool is left alone; otherwise all tools are deactivated when active is
	   * set, this one included, and the button is selected only if start succeeds.
	   */
	  public void activate() {
	    if (document.isDocumentEmpty() && !enabledFlag) {
	      JOptionPane.showMessageDialog(editor.getWindow(),
	                                    StringResources.getText("toolUtils.Tool.3"));
	      
	      return;
	    }
	    
	    // Deactivate all tools first if the active flag is set
	    if (!isSelected()) {
	      if (isActive()) {
	        for (int i = 0; i < toolbox.getToolCount(); i++) {
	          ToolButton t = (ToolButton) toolbox.getToolList().elementAt(i);
	          t.deactivate();
	        }
	      }
	      
	      if (start()) {
	        setSelected(true);
	      }
	    }
	  }
	  
	  /**
	   * An unselected button does nothing; a selected one always reaches finish, which undoes a
	   * running session even when active is false.
	   */
	  public void deactivate() {
	    if (isSelected()) {
	      if (isActive()) {
	        setSelected(false);
	      }

	      finish();
	    }
	  }

	  public void onMouse(MouseEvent event) {
	    // Any button beyond the primary shows the default-tool help and asks for confirmation
	    // before storing this tool as the right-click default; execution then continues to the
	    // toggle below.
	    if (event.getButton() > MouseEvent.BUTTON1) {
	      controller.getNavigator().showHelp("DefaultTool");
	      int result = JOptionPane.showConfirmDialog(controller.getDialogs().getFrame(),
	                                                  StringResources.getText("toolUtils.Tool.6")
	                                                    + getToolName()
	                                                    + StringResources.getText("toolUtils.Tool.7"),
	                                                    StringResources.getText("toolUtils.Tool.8"),
	                                                    JOptionPane.YES_NO_OPTION,
	                                                    JOptionPane.QUESTION_MESSAGE);
	      
	      if (result == JOptionPane.YES_OPTION) {
	        controller.getNetworkHandler().setControlPanelString("DefaultTool", "RightClick", getToolId());
	      }
	    }

	    // A disabled button still shows the dialog above but never toggles.
	    if (!isEnabled()) {
	      return;
	    }
	    
	    if (!isSelected()) {
	      activate();
	    } else {
	      deactivate();
	    }

	    // The toolbox is told only for a non-empty document, whether the tool was just turned on
	    // or off.
	    if (!document.isDocumentEmpty()) {
	      toolbox.onToolDeselected(this);
	    }
	  }
	  
	  public void setToolCursor(Cursor cursor) {
	    editor.getMainPanel().setStageCursor(cursor);
	  }

	  public void showPanel(JPanel newPanel, String label) {
	    panel.setControlText(label);
	    panel.attachToPanel(newPanel, this);
	    panel.setExpanded(true);
	    // The control panel lives in its own window (made by createNavigator); that window takes
	    // the size of the tool's panel and shows beside the main window.
	    java.awt.Window holder = javax.swing.SwingUtilities.getWindowAncestor(panel);
	    if (holder != null && holder != editor.getWindow()) {
	      holder.setSize(panel.getSize());
	      panel.onShow();
	      editor.setNavigatorVisible(true);
	    }
	  }

	  /**
	   * Mirrors showPanel: the separate navigator window is hidden only when the panel sits
	   * outside the main window.
	   */
	  public void hidePanel() {
	    panel.setExpanded(false);
	    panel.detach();
	    java.awt.Window holder = javax.swing.SwingUtilities.getWindowAncestor(panel);
	    if (holder != null && holder != editor.getWindow()) {
	      editor.setNavigatorVisible(false);
	    }
	  }
	  
	  /**
	   * keysBound is set whether or not keys were bound, so after any attach detach removes the
	   * listeners and unbinds all twelve strokes.
	   */
	  public void attach(boolean bindKeys) {
	    StageWindow stage = editor.getMainPanel();
	    TrackPanel track = editor.getCanvas();

	    stage.addStageListener(workspaceListener);
	    panel.addListener(panelListener);
	    document.viewport.addListener(documentListener);
	    document.addListener(selectionListener);
	    track.addTrackListener(mouseListener);

	    // Register commands
	    if (bindKeys) {
	      bindKey("LEFT");
	      bindKey("RIGHT");
	      bindKey("UP");
	      bindKey("DOWN");
	      // The second binding comes from a resource string whose text is "ctrl LEFT", the key
	      // that detach() unbinds and nudge() reacts to.
	      bindKey(StringResources.getText("toolUtils.Tool.15"));
	      bindKey("ctrl RIGHT");
	      bindKey("ctrl UP");
	      bindKey("ctrl DOWN");
	      bindKey("shift LEFT");
	      bindKey("shift RIGHT");
	      bindKey("shift UP");
	      bindKey("shift DOWN");
	    }
	      
	    keysBound = true;
	  }

	  /**
	   * Returns at once unless attach ran since the last detach, so a second detach does nothing.
	   */
	  public void detach() {
	    if (!keysBound) {
	      return;
	    }
	    
	    StageWindow stage = editor.getMainPanel();
	    TrackPanel track = editor.getCanvas();

	    stage.removeStageListener(workspaceListener);
	    panel.removeListener(panelListener);
	    document.viewport.removeListener(documentListener);
	    document.removeListener(selectionListener);
	    track.removeTrackListener(mouseListener);

	    // Unregister commands
	    unbindKey("LEFT");
	    unbindKey("RIGHT");
	    unbindKey("UP");
	    unbindKey("DOWN");
	    unbindKey("ctrl LEFT");
	    unbindKey("ctrl RIGHT");
	    unbindKey("ctrl UP");
	    unbindKey("ctrl DOWN");
	    unbindKey("shift LEFT");
	    unbindKey("shift RIGHT");
	    unbindKey("shift UP");
	    unbindKey("shift DOWN");
	      
	    keysBound = false;
	  }

	  /**
	   * Passes the change on only while the editor's visuals are showing.
	   */
	  public void notifyChange(boolean redefined, String message) {
	    if (editor.isVisualsShowing()) {
	      editor.applyVisuals(redefined, message);
	    }
	  }
	    
	  /**
	   * Replaces the document's pivot handles with a pivot at the document centroid; the handle is
	   * returned so the caller can keep working with it.
	   */
	  public PivotHandle createObject() {
	    document.removeHandles(PivotHandle.TYPE_PIVOT);

	    PivotHandle obj = new PivotHandle(document, document.getCentroid());
	    
	    document.addHandle(obj);
	    
	    return obj;
	  }

	  /**
	   * 0 when idle and 1 while a session runs; start sets it and cancel clears it.
	   */
	  private int running = 0;
	    
	  public boolean isRunning() {
	    if (running == 1) {
	      return true;
	    }
	      
	    return false;
	  }

	  /**
	   * True only when a handle is picked and selected; onDragMove then moves it.
	   */
	  public boolean hasCurrentObject() {
	    if (currentObject != null && currentObject.isSelectedFlag()) {
	      return true;
	    }
	      
	    return false;
	  }

	  /**
	   * Tests the locked state, which onDragStart sets for hit state 2 and onDragMove uses to
	   * rotate.
	   */
	  public boolean isCurrentObjectSelected() {
	    if (currentObject != null && currentObject.isLocked()) {
	      return true;
	    }
	      
	    return false;
	  }

	  // Getter for flag to check hover status
	  public boolean isHovered() {
	    return hovered;
	  }

	  public boolean isSelectedFlag() {
	    return selectedFlag;
	  }

	  // Select a tool by name
	  public void selectCommand(String command) {
	    controller.getNavigator().showHelp(command);
	  }

	  // Getter for flags
	  public int getFlags() {
	    return flags;
	  }

	  // Check if the button has a given flag
	  public boolean hasFlag(int flag) {
	    // Any shared bit counts: with flags 3, both hasFlag(2) and hasFlag(6) are true.
	    if ((flags & flag) > 0) {
	      return true;
	    }
	    
	    return false;
	  }

	  // Getter for tool id
	  public String getToolId() {
	    return toolId;
	  }

	  // Setter for tool name
	  public void setToolName(String name_) {
	    name = name_;
	  }

	  // Getter for tool name
	  public String getToolName() {
	    return name;
	  }
	    
	  // Find the distance between start and current position
	  public int getDistance() {
	    return Math.abs(currentPosition - startPosition);
	  }

	  /**
	   * Returns a fraction, not a percentage, except for a zero span, which gives 100: start 2,
	   * current 6 and position 4 give 2/4 = 0.5.
	   */
	  public float getProgress(int position) {
	    float distanceFromOrigin = position - startPosition;
	    float distance = getDistance();
	      
	    if (distance == 0) {
	      return 100f;
	    }
	      
	    return Math.abs(distanceFromOrigin / distance);
	  }

	  /**
	   * Steps one position in direction from curr, or from startPosition when curr is -1, and
	   * returns it until it passes currentPosition, then -1. With start 2, current 4 and forward:
	   * -1 gives 3, 3 gives 4, 4 gives -1. DIRECTION_NONE always yields -1.
	   */
	  public int nextPosition(int curr) {
	    int index = -1;
	      
	    if (curr == -1) {
	      curr = startPosition;
	    }
	    
	    curr += direction;
	    
	    if (direction == DIRECTION_FORWARD && curr <= currentPosition) {
	      index = curr;
	    }
	    
	    if (direction == DIRECTION_BACKWARD && curr >= currentPosition) {
	      index = curr;
	    }
	    
	    return index;
	  }
	  
	  /**
	   * Set while an Alt+Ctrl drag moves the control panel; onDragMove keeps moving the panel and
	   * onDragEnd clears the flag.
	   */
	  private boolean pendingFinish = false;

	  /** Set while the tool answers a handle move. */
	  private boolean answeringMove = false;
	  
	  /**
	   * Centres the panel on the point; the Point passed in is changed in place.
	   */
	  private void movePanel(Point point) {
		  point.translate(-panel.getWidth() / 2, -panel.getHeight() / 2);
	      panel.setLocation(point); 
	  }
	  
	  // Mouse was clicked
	  public void onDragStart(StageEvent event) {
	    // The intermediate snapshot is saved before the handle is picked or changed.
	    prepare();

	    // Alt+Ctrl drags the control panel instead
	    if (event.isAltDown() && event.isControlDown()) {
	      movePanel(event.getMousePoint());

	      event.consume();
	      
	      pendingFinish = true;
	      
	      return;
	    }
	      
	    // With Alt held the handle comes from pickHandle, otherwise from pickAt at the mouse
	    // point.
	    if (event.isAltDown()) {
	      currentObject = document.pickHandle(event.getMousePoint(), Integer.MAX_VALUE, null);
	    } else {
	      currentObject = document.pickAt(event.getMousePoint());
	    }
	    
	    // Hit states 1 and 3 select the handle for moving and state 2 locks it for rotating; any
	    // other state leaves it picked but neither, so drag moves ignore it.
	    if (currentObject != null) {
	      if (currentObject.isHitState(1)) {
	        currentObject.setSelected(true);
	      } else if (currentObject.isHitState(3)) {
	        currentObject.setSelected(true);
	      } else if (currentObject.isHitState(2)) {
	        currentObject.setLocked(true);
	      }
	    }
	  }
	  
	  public void onMouseMoved(StageEvent event) {
	    
	  }
	  
	  // Mouse is being dragged
	  public void onDragMove(StageEvent event) {
	    prepare();
	    
	    if (pendingFinish) {
	    	movePanel(event.getMousePoint());
	        event.consume();
	      
	        return;
	    }
	    
	    // Move the picked handle
	    if (hasCurrentObject() && currentObject.isSelectable()) {
	      // Interactive handles take the event's cell, others the cell under the mouse.
	      if (currentObject.isInteractive()) {
	        currentObject.setPosition(event.getCell());
	      } else {
	        currentObject.setPosition(event.getMouseCell());
	      }
	      
	      // The cast relies on the pivot flag always coming with a PivotHandle.
	      if (currentObject.hasFlag(PivotHandle.TYPE_PIVOT)) {
	        PivotHandle pivot = (PivotHandle) currentObject;

	        // Only an active pivot also offsets the document by the handle's last move.
	        if (pivot.isHitState(PivotHandle.STATE_ACTIVE)) {
	          document.applyOffset(2147483643, currentObject.getLastMove());
	        }   
	        
	        document.fireHandlesChanged();
	      }
	    } else if (isCurrentObjectSelected() && RotateHandle.class.isInstance(currentObject)) {
	      ((RotateHandle) currentObject).setAngleTo(event.getMousePoint());
	      
	      // A rotate handle that also carries the pivot flag turns the document to its own angle.
	      if (currentObject.hasFlag(PivotHandle.TYPE_PIVOT)) {
	        PivotHandle obj = (PivotHandle) currentObject;
	        
	        document.rotateHandle(2147483643, obj, obj.getAngle());
	      }

	      document.fireHandlesChanged();
	    }

	  }
	  
	  /**
	   * Ends either the panel drag or the handle drag; clearing selected and locked before
	   * dropping the handle leaves it in neither state.
	   */
	  public void onDragEnd(StageEvent event) {
	    prepare();

	    if (pendingFinish) {
	      pendingFinish = false;
	    
	      event.consume();
		  
		  return;
	    }

	    if (currentObject == null) {
	      return;
	    }
	    
	    currentObject.setSelected(false);
	    currentObject.setLocked(false);
	    currentObject = null;
	  }
	  
	  // Stores the track range and direction
	  public void onViewChanged(ViewChangeEvent event) {
	    // direction comes from the page index and must be -1, 0 or 1 for nextPosition to step one
	    // position at a time.
	    currentPosition = event.getColumn();
	    startPosition = event.getRow();
	    direction = event.getPageIndex();
	  }

	  public void onSelectionChanged(ViewChangeEvent event) {
	    // True only for the MODE_ON zoom value.
	    selectedFlag = (event.getZoom() == ViewChangeEvent.MODE_ON);
	  }

	  public void onHover(SelectionEvent event) {
	    // A null event leaves hovered unchanged; any positive weight index counts as hovered.
	    if (event != null) {
	      hovered = event.getWeightIndex() > 0;
	    }
	  }

	  public void handleAction(ControlEvent event) {
	  }

	  /**
	   * The panel's apply (an event with no or an empty name, from ActionButton) commits the running tool;
	   * named commands are left to the tools.
	   */
	  public void onAction(ControlEvent event) {
	    if (event.getName() == null || event.getName().length() == 0) {
	      commit();
	    }
	  }

	  public void onModelChanged(ModelEvent event) {
	    
	  }

	  public void drawGuides(SelectionEvent event) {
	    
	  }

	  public void mouseReleased(SelectionEvent event) {
	    
	  }

	  public void handleDo(SelectionEvent event) {
	    
	  }

	  public void mouseExited(SelectionEvent event) {
	    
	  }

	  // Moves (shift) or rotates (ctrl) the first selected pivot for a bound key stroke.
	  public void nudge(String keyCode) {
	    prepare();

	    // Nothing happens unless at least one pivot handle exists.
	    Handle[] selectedObjects = document.getHandleArray(PivotHandle.TYPE_PIVOT);
	    
	    if (selectedObjects.length == 0) {
	      return;
	    }

	    // Shift keys offset by toCells(1.0F) along one axis, with left and up negative; the plain
	    // arrow keys also arrive here but match no branch.
	    if ("shift LEFT".equals(keyCode)) {
	      document.applyOffset(2147483643,
	                            new Point2(-document.viewport.toCells(1.0F), 0.0F));
	      document.fireHandlesChanged();
	    }

	    if ("shift RIGHT".equals(keyCode)) {
	      document.applyOffset(2147483643, 
	                            new Point2(document.viewport.toCells(1.0F), 0.0F));
	      document.fireHandlesChanged();
	    }

	    if ("shift UP".equals(keyCode)) {
	      document.applyOffset(2147483643, 
	                            new Point2(0.0F, -document.viewport.toCells(1.0F)));
	      document.fireHandlesChanged();
	    }

	    if ("shift DOWN".equals(keyCode)) {
	      document.applyOffset(2147483643,
	                            new Point2(0.0F, document.viewport.toCells(1.0F)));
	      document.fireHandlesChanged();
	    }
	    
	    // Rotation uses the first pivot in the array: ctrl LEFT and ctrl DOWN add the fixed step
	    // to its angle, ctrl RIGHT and ctrl UP subtract it.
	    PivotHandle pivot = (PivotHandle) selectedObjects[0];

	    if ("ctrl LEFT".equals(keyCode)) {
	      document.rotateHandle(2147483643, pivot, pivot.getAngle() + 0.08726647F);
	      document.fireHandlesChanged();
	    }
	    
	    if ("ctrl RIGHT".equals(keyCode)) {
	      document.rotateHandle(2147483643, pivot, pivot.getAngle() - 0.08726647F);
	      document.fireHandlesChanged();
	    }

	    if ("ctrl UP".equals(keyCode)) {
	      document.rotateHandle(2147483643, pivot, pivot.getAngle() - 0.08726647F);
	      document.fireHandlesChanged();
	    }
	    
	    if ("ctrl DOWN".equals(keyCode)) {
	      document.rotateHandle(2147483643, pivot, pivot.getAngle() + 0.08726647F);
	      document.fireHandlesChanged();
	    }
	  }

	  public void setActive(boolean active_) {
	    active = active_;
	  }
	  
	  public boolean isActive() {
		    return active;
		  }

	  public void setLogging(boolean logging_) {
	    logging = logging_;
	  }
	    
	  public String getRangeLabel() {
	    // Built from the current position and then the start position, and appended to the
	    // snapshot name in start.
	    return UndoManager.formatRange(currentPosition, startPosition);
	  }

	  /**
	   * Copy of the current page's layer taken in start and cleared by cancel.
	   */
	  private SortedItemList result = null;
	  
	  public SortedItemList getResult() {
	    return result;
	  }
	  
	  // Activate tool
	  public boolean start() {
	    // A second start while running is refused. The snapshot is taken before the page switch,
	    // layer copy and reset, so it holds the state from before the tool. Without flag 2 the
	    // stage panel stays disabled until cancel.
	    if (isRunning()) {
	      return false; 
	    }

	    if (logging) {
	      logger.takeSnapshot(this, "Start " + getToolName() + getRangeLabel());
	    }
	      
	    // The editor works on the page the timeline shows.
	    if (document.getPageIndex() != currentPosition && document.getLayer(currentPosition) != null) {
	      document.moveToPage(currentPosition);
	    }

	    result = document.getLayerCopy(currentPosition);
	      
	    document.resetAll();
	    
	    selectedFlag = false;

	    running = 1;
	    
	    if (!hasFlag(2)) {
	      editor.getMainPanel().getStagePanel().setEnabled(false);
	    }

	    return true;
	  }
	    
	  /**
	   * Tears the session down whether it was running or not; setSelected(false) also resets the
	   * menu item's text and state.
	   */
	  public void cancel() {
	    // Clean up; the tool's panel goes away with it.
	    hidePanel();
	    detach();
	      
	    setToolCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	      
	    editor.getMainPanel().getStagePanel().setEnabled(true);

	    document.resetLayout();

	    setSelected(false);
	      
	    running = 0;
	      
	    editor.getWindow().requestFocus();

	    result = null;
	  }

	  // Finish the running tool and record it
	  public void commit() {
	    if (!isRunning()) {
	      return;
	    }

	    // Commit keeps the edits: the snapshot taken at the start goes on the undo list (once),
	    // with the state after the tool for redo, so one undo reverts the tool; then it is dropped.
	    if (logging) {
	      logger.saveSnapshot(true);
	      logger.discardSnapshot();
	    }

	    cancel();
	  }

	  /**
	   * Calls saveSnapshot(false) while logging, at each drag step and nudge, before the handles
	   * change.
	   */
	  public void prepare() {
	    if (logging) {
	      logger.saveSnapshot(false);
	    }
	  }
	    
	  /**
	   * Ends the session without committing: while logging, a held snapshot is recalled with false
	   * and then discarded, and unlike commit nothing is saved first.
	   */
	  public void finish() {
	    if (!isRunning()) {
	      return; 
	    }

	    if (logging) {
	      if (logger.hasSnapshot()) {
	        logger.recallSnapshot(false);
	      }

	      logger.discardSnapshot();
	    }

	    cancel();
	  }

}
