/*
 * Dockable palette that holds tool buttons and places them by hand in a grid of absolute
 * positions. The control side sets whether slots fill down columns or across rows, and toolRows
 * together with toolSize bound each line, so every change of side, size or rows lays the palette
 * out again. Settings from preferences drive those three values. Row, column and rotation from the
 * track panel are stored and handed on when any visible tool is clicked. A right click on the
 * stage can switch back to the default tool. When an overflow window is attached, placement,
 * saving, restoring and visibility are routed to it.
 */
package py3d.bridge.routing;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;

import py3d.anchor.SelectionListener;
import py3d.anchor.TrackPanel;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.app.Preferences;
import py3d.app.StringResources;
import app.console.ConsolePanel;
import py3d.ui.DockPanel;
import py3d.settings.SettingsEvent;
import py3d.settings.SettingsListener;
import py3d.canvas.StageEvent;
import py3d.canvas.StageWindow;
import py3d.canvas.ToolAdapter;
import py3d.dialog2.TransitionTextFormatter;

/**
 * Palette holding the tool buttons, laid out in rows or columns.
 */
public class ToolPalette extends DockPanel {
 /**
  * When set, receives the palette's size and takes over location and visibility.
  */
 private ToolWindow overflowPane;
 /**
  * A non-null owner makes loadSettings do nothing.
  */
 private ConsolePanel owner = null;  // console owner
 private static final String paletteName = "Tools";

 /**
  * Gap kept at the palette's far edge when deciding whether a slot still fits in a line.
  */
 private final int edgePadding = 2;

 /**
  * Extra offset added by addSeparator between groups of tools.
  */
 private final int toolSpacing = 6;

 private Application context;

 private final Vector tools = new Vector();

 private int toolSize = 18;

 /**
  * Holds the rotation from the last track event; with mouseX and mouseY it is passed to the
  * formatter on each tool click.
  */
 private int mouseModifiers = 0;

 private int mouseX = 0;

 private int mouseY = 0;

 private boolean autoSelectDefault = true;

 private int toolRows = 1;

 /**
  * Running slot cursor shared by firstSlotPosition, nextSlotPosition and addSeparator.
  */
 private int layoutX;

 private int layoutY;

 private final JPanel toolPanel = new JPanel();

 /**
  * Leaves context null, so settings are not loaded and no listeners are attached.
  */
 public ToolPalette() {
  try {
   initComponents();
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 public ToolPalette(StageWindow stage, TrackPanel trackPanel, Application app) {
  super(ToolPalette.paletteName, DockPanel.visibleByDefault, app);
  try {
   context = app;
   initComponents();
   toolPanel.setBackground(app.getDialogs().getBaseColor());
   setToolTip(StringResources.getText("toolUtils.ToolPalette.1"));
   loadSettings();
  } catch (Exception e) {
   e.printStackTrace();
  }
  // Listeners are registered even when setup above failed and printed its exception.
  trackPanel.addTrackListener(new SelectionListener() {
   @Override
   public void onStop(ViewChangeEvent event) {
    ToolPalette.this.mouseX = event.getColumn();
    ToolPalette.this.mouseY = event.getRow();
    ToolPalette.this.mouseModifiers = event.getRotation();
   }
  });
  stage.addStageListener(new ToolAdapter() {
   @Override
   public void onMouseClicked(StageEvent event) {
    ToolPalette.this.onMouseReleased(event);
   }
  });
  app.getNetworkHandler().getPrefs().addListener(
    new SettingsListener() {
     @Override
     public void settingsChanged(SettingsEvent e) {
      ToolPalette.this.onSettingsChanged();
     }
    });
 }

 // init of swing components
 private void initComponents() throws Exception {
  toolPanel.setLayout(null);
  setControlText(StringResources.getText("toolUtils.ToolPalette.2"));
  if (context != null) {
   context.getDialogs();
  }
  if (FrameStyle.isLegacyJava()) {
   setOpaque(true);
   setRaised(true);
  } else {
   setOpaque(false);
   setRaised(false);
  }
  setCenterContent(toolPanel);
  toolPanel.setOpaque(false);
 }

 /**
  * Length of one line of slots, e.g. size 18 with 2 rows gives 18*2+4 = 40.
  */
 int getMaxExtent() {
  return ((getToolSize()) * toolRows) + 4;
 }

 @Override
 public void onDoubleClick() {
  // Side 1 switches to 0; side 0 or any other value switches to 1.
  if (getControlSide() == 1) {
   setOrientation(0); // reverse orientation
  } else {
   setOrientation(1); // reverse orientation
  }
 }

 private void onSettingsChanged() {
  loadSettings();
 }

 /**
  * The origin is offset by one pixel along the axis that is not filled first.
  */
 private Point firstSlotPosition() {
  if (getControlSide() == 0) {
   layoutX = 1;
   layoutY = 0;
  } else {
   layoutX = 0;
   layoutY = 1;
  }
  return new Point(layoutX, layoutY);
 }

 /**
  * Example with side 0, size 18 and 2 rows (extent 40): from (1,0) y becomes 18, and 18+18+2 = 38
  * fits. Next y is 36, and 36+18+2 = 56 does not, so the cursor moves to x 19, y 0, giving two
  * tools per column.
  */
 private Point nextSlotPosition() {
  if (getControlSide() == 0) {
   layoutY += (getToolSize()); // vertical arrangement of toolPane icons
   if (layoutY + (getToolSize()) + edgePadding > getMaxExtent()) {
    layoutX += (getToolSize()); // jump one column over
    layoutY = 0;
   }
  } else {
   layoutX += (getToolSize()); // horizontal arrangement
   if (layoutX + (getToolSize()) + edgePadding > getMaxExtent()) {
    layoutX = 0;
    layoutY += (getToolSize());
   }
  }
  return new Point(layoutX, layoutY);
 }

 private ToolButton getTool(int which) {
  return (ToolButton) tools.elementAt(which);
 }

 /**
  * A tool added with showMe false is still listed, counted and found by name, but is not placed in
  * the panel and gets no click listener.
  */
 public void addTool(ToolButton t, boolean showMe) {
  tools.addElement(t);
  if (!showMe) {
   return;
  }
  getCenterContent().add(t);
  t.addMouseListener(new MouseAdapter() {
   @Override
   public void mouseClicked(MouseEvent e) {
    TransitionTextFormatter.formatTransition(ToolPalette.this.context.getNavigator(),
      ToolPalette.this.mouseX, ToolPalette.this.mouseY,
      ToolPalette.this.mouseModifiers);
   }
  });
 }

 public void addVisibleTool(ToolButton t) {
  addTool(t, true);
 }

 public void removeTool(ToolButton t) {
  tools.remove(t);
  getCenterContent().remove(t);
 }

 /**
  * Moves the cursor by the gap, and when the cursor sits at the start of a line it also steps one
  * slot. The most recent tool is flagged so layoutTools puts the gap after it.
  */
 public void addSeparator() {
  if (getControlSide() == 0) {
   layoutX += toolSpacing;
   if (layoutY == 0) {
    nextSlotPosition();
   }
  } else {
   layoutY += toolSpacing;
   if (layoutX == 0) {
    nextSlotPosition();
   }
  }
  ((ToolButton) tools.lastElement()).dirtyFlag = true;
 }

 /**
  * Refreshes every icon but places only visible tools, restarting the cursor at the first visible
  * one.
  */
 public void layoutTools() {
  Point thisSlot = new Point(0, 0);
  boolean first = true;
  for (int i = 0; i < tools.size(); i++) {
   ToolButton t = (ToolButton) tools.elementAt(i);
   t.refreshIcon();
   if (!t.isVisible()) {
    continue;
   }
   // The first visible tool takes the first slot, which resets the layout origin.
   if (first) {
    first = false;
    thisSlot = firstSlotPosition();
   } else {
    thisSlot = nextSlotPosition();
   }
   t.setLocation(thisSlot);
   // A flagged tool gets the separator gap after its slot.
   if (t.dirtyFlag) {
    addSeparator();
   }
  }
  // The size reaches past the last slot by the tool size, two edge pads and the control mode's
  // extent; the other axis is the full line extent.
  Dimension sz;
  if (getControlSide() == 0) {
   sz = new Dimension(thisSlot.x + getToolSize() + edgePadding
     + getControlMode() + edgePadding, getMaxExtent());
  } else {
   sz = new Dimension(getMaxExtent(), thisSlot.y + getToolSize()
     + edgePadding + getControlMode() + edgePadding);
  }
  setSize(sz);
  if (overflowPane != null) {
   overflowPane.setSize(sz);
  }
 }

 public void setOrientation(int orientation) {
  setControlSide(orientation);
  layoutTools();
 }

 public void resetTool() {
  for (int i = 0; i < tools.size(); i++) {
   ((ToolButton) tools.elementAt(i)).deactivate();
  }
 }

 public Vector getToolList() {
  return tools;
 }

 public int getToolCount() {
  return tools.size();
 }

 /**
  * Case-insensitive; returns the first match, or null when none matches.
  */
 public ToolButton getTool(String name) {
  for (int i = 0; i < tools.size(); i++) {
   ToolButton tool = getTool(i);
   if (tool.getToolId().equalsIgnoreCase(name)) {
    return tool;
   }
  }
  return null;
 }

 public void setToolEnabled(String name, boolean state) {
  ToolButton tool = getTool(name);
  if (tool != null) {
   if (state) {
    tool.activate();
   } else {
    tool.deactivate();
   }
  }
 }

 public void clickTool(String name) {
  ToolButton tool = getTool(name);
  if (tool != null) {
   tool.doClick();
  }
 }

 public void setAutoSelectDefault(boolean value) {
  autoSelectDefault = value;
 }

 int getToolSize() {
  return toolSize;
 }

 /**
  * Only when the sender has become unselected does the palette fall back to the default tool.
  */
 public void onToolDeselected(ToolButton sender) {
  if (!sender.isSelected()) {
   finishPendingEdits();
  }
 }

 private void onMouseReleased(StageEvent event) {
  // Meta-down marks a right click, which switches back to the default tool only while
  // autoSelectDefault is on.
  if (event.isMetaDown()) { // right-click signal
   if (autoSelectDefault) {
    finishPendingEdits();
   }
  }
 }

 /**
  * Activates the tool named by the DefaultTool/RightClick setting, defaulting to the first tool's
  * id; an unknown name also falls back to the first tool. At least one tool must exist, since tool
  * 0 is read first.
  */
 public void finishPendingEdits() {
  ToolButton tool = getTool(context.getNetworkHandler()
    .getControlPanelString("DefaultTool", "RightClick",
      getTool(0).getToolId()));
  if (tool == null) {
   tool = getTool(0);
  }
  if (tool != null) {
   tool.activate();
  }
 }

 /**
  * Layout runs before the buttons are resized, and an unchanged value skips both.
  */
 public void setToolSize(int value) {
  if (value == toolSize) {
   return;
  }
  toolSize = value;
  layoutTools();
  for (int i = 0; i < tools.size(); i++) {
   getTool(i).setSize(getToolSize(), getToolSize());
  }
 }

 public void setOwner(ConsolePanel console) {
  owner = console;
 }

 public void setOverflowPane(ToolWindow pane) {
  overflowPane = pane;
 }

 public void setToolRows(int rows) {
  if (toolRows == rows) {
   return;
  }
  toolRows = rows;
  layoutTools();
 }

 public void loadSettings() {
  if (owner != null) {
   return;
  }
  Preferences p = context.getNetworkHandler();
  // Only "vert" selects side 1; any other stored value selects side 0.
  String wd = p.getDisplayString("ToolBarOrientation", "horz");
  if (wd.equals("vert")) {
   setOrientation(1);
  } else {
   setOrientation(0);
  }
  // Size and rows lay the palette out again only when their values change.
  setToolSize(p.getDisplayInt("ToolBarSize", 18));
  setToolRows(p.getDisplayInt("ToolBarRows", 2));
 }

 @Override
 public void onShow() {
  if (overflowPane == null) {
   setLocation(5, 22);
  } else {
   overflowPane.positionNearFrame();
  }
 }

 @Override
 public void saveLocation() {
  if (overflowPane == null) {
   super.saveLocation();
  } else {
   overflowPane.savePosition();
  }
 }

 @Override
 public void restoreLocation(Rectangle bounds) {
  if (overflowPane == null) {
   super.restoreLocation(bounds);
  } else {
   overflowPane.restorePosition(null);
  }
 }

 @Override
 public void setVisible(boolean yes) {
  // Skipping an unchanged state avoids toggling the overflow pane again.
  if (isVisible() == yes) {
   return;
  }
  super.setVisible(yes);
  if (overflowPane != null) {
   overflowPane.setVisible(yes);
  }
 }
}
