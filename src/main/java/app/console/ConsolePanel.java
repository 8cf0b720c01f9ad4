/*
 * Builds the dockable console: a tab strip on the left whose console tab stacks a
 * LocationIndicator above a WorkareaStatusPanel. The full constructor also adds a
 * PerformerDirectionPanel tab, and addToolBar can dock a ToolPalette in front of both as tab 0.
 * Any insert or removal shifts the tab indices, so updateTabIndices reads them back after each
 * change, and the navigator listener selects tabs through those stored values. Once a
 * ConsoleWindow has linked itself through consoleWindow, placement, saving, restoring and
 * visibility go through that window; otherwise the DockPanel behaviour applies.
 */
package app.console;

import app.curve.Drill;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.ToolPalette;
import py3d.control.CommandListener;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.ui.DockPanel;
import py3d.ui.MenuToggleButton;

public class ConsolePanel extends DockPanel{
  /**
   * Set by ConsoleWindow when it hosts this panel. Null means the panel is docked directly, and
   * that choice decides how onShow, saveLocation, restoreLocation and setVisible behave.
   */
  ConsoleWindow consoleWindow = null;
  /**
   * Unscaled size at the base console size; applyScale multiplies both through the window's scale.
   */
  public static int WIDTH = 325;
  public static int HEIGHT = 70;
  private static String title = "Console";
  private Application app;
  private Drill drill;
  private DrawingEditor model;
  private WorkspaceView workspace;
  private LocationIndicator valuePanel = null;
  private WorkareaStatusPanel curvePanel = null;
  private JPanel mainPanel = new JPanel();
  private StretchFlowLayout mainLayout = new StretchFlowLayout();
  private JTabbedPane tabs = new JTabbedPane();
  private JPanel tabPanel = new JPanel();
  private StretchFlowLayout tabLayout = new StretchFlowLayout();
  private PerformerDirectionPanel directionTab = null;
  private ToolPalette toolBarPanel = null;
  /**
   * Holds -1 while no toolbar is docked, because indexOfComponent finds no tab for it.
   */
  private int toolBarTabIndex = -1;
  /**
   * Recomputed after every tab insert or removal; docking a toolbar at index 0 moves the console
   * tab to 1.
   */
  private int consoleTabIndex = 1;

  public ConsolePanel() {
    try {
      valuePanel = new LocationIndicator();
      curvePanel = new WorkareaStatusPanel();
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public ConsolePanel(WorkspaceView workspace, DrawingEditor model, Drill data, Application app) {
    super(title, DockPanel.visibleByDefault, app);
    try {
      this.app = app;
      this.workspace = workspace;
      this.model = model;
      this.drill = data;
      valuePanel = new LocationIndicator(app, workspace.getMainPanel(), data);
      curvePanel = new WorkareaStatusPanel(app, model, data, workspace.getCanvas(), workspace.getMainPanel());
      mainPanel.setBackground(app.getDialogs().getBaseColor());
      tabs.setFocusable(false);
      
      // When the navigator is shown, the console tab comes forward. When it is hidden, the toolbar
      // tab is selected, but only if one is docked.
      workspace.getNavigator().addListener(new CommandListener(){
        @Override
        public void controlShown(ControlEvent e){
          tabs.setSelectedIndex(consoleTabIndex);
        }
        
        @Override
        public void controlHidden(ControlEvent e){
          if(toolBarTabIndex != -1){
            tabs.setSelectedIndex(toolBarTabIndex);
          }
        }
      });
      
      jbInit();
      // The direction tab is inserted at index 1, behind the console tab that jbInit added, and
      // updateTabIndices then reads both indices back from the pane.
      addDirectionTab();
      updateTabIndices();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public void addDirectionTab(){
    directionTab = new PerformerDirectionPanel(workspace, model, app, drill);
    tabs.add(directionTab, 1);
    tabs.setIconAt(1, new ImageIcon(app.getPreferences().getImagePath("performerIDTabButton.png")));
  }

  private void jbInit() throws Exception {
    this.setSize(new Dimension(WIDTH, HEIGHT));
    this.setControlText(StringResources.getText("console.ConsolePanel.2"));
    this.setControlSide(0);
    mainLayout.setHgap(0);
    mainLayout.setVgap(0);
    mainPanel.setLayout(mainLayout);
    tabs.setTabPlacement(JTabbedPane.LEFT);
    tabs.setName("ConsoleWindow");
    tabPanel.setLayout(tabLayout);
    tabLayout.setHgap(0);
    tabLayout.setVgap(0);
    mainPanel.setOpaque(false);
    tabPanel.add(valuePanel);
    tabPanel.add(curvePanel);
    mainPanel.add(tabs);
    tabs.add(tabPanel, 0);
    tabs.setIconAt(0, new ImageIcon(app.getPreferences().getImagePath("consoleTabButton.png")));
    consoleTabIndex = 0;
    tabs.setTabPlacement(JTabbedPane.LEFT);
    this.add(mainPanel, BorderLayout.CENTER);
    this.setCenterContent(mainPanel);
  }
  
  @Override
  public void onShow(){
    if(consoleWindow == null){
      // Docked placement puts the panel 22 pixels in from the parent's right edge and 22 down. A
      // parent 1200 wide and a panel 325 wide give x = 853.
      setLocation(getParent().getSize().width - getSize().width - 22, 22);
    }
    else{
      consoleWindow.positionDefault();
    }
  }
  
  @Override
  public void saveLocation(){
    if(consoleWindow == null){
      super.saveLocation();
    }
    else{
      consoleWindow.saveLocation();
    }
  }
  
  @Override
  public void restoreLocation(Rectangle bounds){
    if(consoleWindow == null){
      super.restoreLocation(bounds);
    }
    else{
      // The window restores from its own saved point, so the bounds passed in go unused.
      consoleWindow.restoreLocation(null);
    }
  }
  
  @Override
  public void setVisible(boolean visible){
    // A call that repeats the current state returns early, so the selected tab is left alone.
    if(isVisible() == visible){
      return;
    }
    super.setVisible(visible);
    if(valuePanel != null){
      valuePanel.setVisible(visible);
    }
    // Each real visibility change selects tab 0. That is the toolbar tab when one is docked and
    // the console tab otherwise.
    tabs.setSelectedIndex(0);
    if(consoleWindow != null){
      consoleWindow.setVisible(visible);
    }
  }
  
  public LocationIndicator getValuePanel(){
    return valuePanel;
  }
  
  public MenuToggleButton getWholeStepButton(){
    return valuePanel.wholeStepButton;
  }
  
  public MenuToggleButton getHalfStepButton(){
    return valuePanel.halfStepButton;
  }
  
  public MenuToggleButton getQuarterStepButton(){
    return valuePanel.quarterStepButton;
  }
  
  public MenuToggleButton getEighthStepButton(){
    return valuePanel.eighthStepButton;
  }
  
  public MenuToggleButton getSixteenthStepButton(){
    return valuePanel.sixteenthStepButton;
  }
  
  private void updateTabIndices(){
    toolBarTabIndex = tabs.indexOfComponent(toolBarPanel);
    consoleTabIndex = tabs.indexOfComponent(tabPanel);
  }
  
  public boolean hasToolBar(){
    if(toolBarPanel != null){
      return true;
    }
    else{
      return false;
    }
  }
  
  public boolean hasDirectionTab(){
    // True only when a direction tab was created and is still one of the pane's tabs.
    return directionTab == null ? false : tabs.indexOfComponent(directionTab) != -1;
  }
  
  public void addToolBar(ToolPalette toolBar){
    // A second toolbar is ignored while one is already docked.
    if(toolBarPanel != null){
      return;
    }
    toolBarPanel = toolBar;
    // Inserting at 0 shifts the other tabs right, so the stored indices are refreshed before the
    // icon is set and the new tab is selected.
    tabs.add(toolBar, 0);
    updateTabIndices();
    tabs.setIconAt(0, new ImageIcon(app.getPreferences().getImagePath("toolBarTabButton.png")));
    // Sets the palette up for the console: its own control off, horizontal, four rows of 18-pixel
    // tools, and owned by this panel. removeToolBar reverses these settings.
    toolBar.setControlEnabled(false);
    toolBar.setOrientation(JToolBar.HORIZONTAL);
    toolBar.setToolRows(4);
    toolBar.setToolSize(18);
    toolBar.setOwner(this);
    tabs.setSelectedIndex(0);
  }
  
  public void removeToolBar(){
    if(toolBarPanel == null){
      return;
    }
    tabs.remove(toolBarPanel);
    updateTabIndices();
    // Undoes the addToolBar setup and returns the palette to two rows. It then reloads the
    // palette's saved settings before dropping the reference.
    toolBarPanel.setOwner(null);
    toolBarPanel.setControlEnabled(true);
    toolBarPanel.setToolRows(2);
    toolBarPanel.loadSettings();
    toolBarPanel = null;
  }
  
  /**
   * Only ConsoleWindow.onSizeChanged calls this, so consoleWindow is set. For example, scale 24/18
   * gives round(325 × 1.333) = 433 wide and round(70 × 1.333) + 18 = 111 high.
   */
  void applyScale(float scale){
    setSize(new Dimension(consoleWindow.scaled(WIDTH), consoleWindow.scaled(HEIGHT) + 18));
    valuePanel.setScale(scale);
    curvePanel.setFontScale(scale);
  }
}
