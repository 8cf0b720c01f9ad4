/*
 * A docked or floating panel that shows two tables in a vertical split pane: saved entries on top,
 * read from history.getEffectListFor(-1), and below them the entries for the current index.
 * Picking a row in either table clears the other table and hands that row's ItemRecord to the page
 * loader. Editor selection events go the other way through syncSelection, which marks the matching
 * row. The flags externalUpdate and syncing are shared by the listeners and cell editors so these
 * paths do not feed back into each other. The arrow buttons and the canvas track listener change
 * the index through setCurrentIndex, and history callbacks reload the lists and refresh both table
 * models.
 */
package py3d.selectionhistory;

import app.curve.ItemRecord;
import app.curve.SceneEvent;
import app.curve.Drill;
import app.curve.PageListenerAdapter;
import app.curve.SelectionList;
import app.curve.SortedItemList;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import py3d.app.StringResources;
import py3d.app.Preferences;
import py3d.app.Application;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import py3d.ui.DockPanel;
import py3d.ui.HelperButton;
import py3d.editor.DrawingEditor;
import py3d.editor.HandleListener;
import py3d.editor.SelectionEvent;
import py3d.anchor.SelectionListener;
import py3d.anchor.ViewChangeEvent;
import py3d.bridge.routing.ToolButton;
import py3d.WorkspaceView;

public class SelectionHistoryPanel extends DockPanel{
  /**
   * While this is null the panel counts as docked: onControlAction, onDoubleClick, saveLocation
   * and restoreLocation return at once, and setVisible and onShow act on the panel itself.
   */
  ProductionDialog floatingWindow = null;
  private Application app;
  private Drill history;
  private WorkspaceView desktop;
  /**
   * Index whose entries fill the lower table; it is passed to getEffectListFor and to the ptab
   * lookups in showNext and showPrevious.
   */
  private int currentIndex;
  private HelperButton historyButton;

  /**
   * Stays null until setCurrentIndex or a history callback loads it; EntryTableModel reports zero
   * rows while it is null.
   */
  private SelectionList currentEntries = null;
  private SelectionList savedEntries = null;

  // Table column numbers
  private final int LIST_NAME_COLUMN = 0;
  /**
   * SELECTED_COLUMN and LIST_NAME_COLUMN share 0 because they index different tables: the LIST_
   * constants are for listTable and the rest for entryTable.
   */
  private final int LIST_DELETE_COLUMN = 1;
  private final int SELECTED_COLUMN = 0;
  private final int NAME_COLUMN = 1;
  private final int ICON_COLUMN = 2;
  private final int SAVE_COLUMN = 3;

  /**
   * onDoubleClick compares the panel height with this value to decide whether to expand or
   * collapse.
   */
  private final int COLLAPSED_HEIGHT=18;

  private final String[] listColumnNames =
      new String[] {StringResources.getText("selectionHistory.SelectionHistoryPanel.0"), ""};
  private final String[] columnNames =
      new String[] {StringResources.getText("selectionHistory.SelectionHistoryPanel.2"),
                    StringResources.getText("selectionHistory.SelectionHistoryPanel.3"),
                    StringResources.getText("selectionHistory.SelectionHistoryPanel.4"),
                    StringResources.getText("selectionHistory.SelectionHistoryPanel.5")};
  private final EntryTableModel entryModel = new EntryTableModel();
  private final SavedEntryTableModel listModel = new SavedEntryTableModel();
  private ImageIcon saveIcon;
  private ImageIcon deleteIcon;



  /**
   * Set while a selection is pushed into the tables from outside (canvas track, editor selection,
   * icon release), so the table listeners do not send it back to the page loader.
   */
  private boolean externalUpdate = false;
  /**
   * Set while a table listener, cell editor or delete callback is acting; the other table's
   * listener and syncSelection return early while it is set.
   */
  private boolean syncing = false;

  // Resizing
  private Point dragStart;
  private Dimension dragStartSize;

  /**
   * Set by the icon editor on mouse release; the next applyRowSelection call clears it and does
   * nothing else, so that one selection is skipped.
   */
  private boolean skipSelection = false;

  // Collapsed/expanding
  private int expandedHeight = 0;

  // GUI
  private final JSplitPane splitPane = new JSplitPane();
  private final JPanel leftPanel = new JPanel();
  private final JPanel rightPanel = new JPanel();
  private final JPanel headerPanel = new JPanel();
  private final JLabel titleLabel = new JLabel();
  private final JPanel navigationPanel = new JPanel();
  private final AntialiasedButton previousButton = new AntialiasedButton();
  private final AntialiasedButton nextButton = new AntialiasedButton();
  private final TextLabel countLabel = new TextLabel();
  private final JScrollPane entryScroll = new JScrollPane();
  private final JTable entryTable = new JTable(entryModel);
  private final JPanel listHeaderPanel = new JPanel();
  private final TextLabel listTitleLabel = new TextLabel();
  private final JScrollPane listScroll = new JScrollPane();
  private final JTable listTable = new JTable(listModel);
  private final JPanel topBar = new JPanel();
  private final JPanel bottomBar = new JPanel();
  private final JLabel resizeHandle = new JLabel();
  private final CheckBox stickAroundBox = new CheckBox();
  private final JPanel resizePanel = new JPanel();

  /**
   * The icons and savedEntries are loaded before buildUi and configureColumns because the save and
   * delete editors read the icons when they are built. Listeners are registered last. Any
   * exception is printed and the constructor still returns, so the panel may be only partly built.
   */
  public SelectionHistoryPanel(WorkspaceView workspace, Application context, Drill history, DrawingEditor editor){
    super("SelectionHistoryPanel", DockPanel.visibleByDefault, context);
    this.enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);

    try {
      app = context;
      this.history = history;
      desktop = workspace;
      saveIcon = new ImageIcon(context.getPreferences().getImagePath("favoriteSave.png"));
      deleteIcon = new ImageIcon(context.getPreferences().getImagePath("favoriteDelete.png"));
      savedEntries = history.getEffectListFor(-1);

      resizeHandle.setIcon(new ImageIcon(context.getPreferences().getImagePath("resizeTab.png")));
      bottomBar.setBackground(context.getDialogs().getBaseColor());
      historyButton = new HelperButton(context.getPreferences().getImagesDir());

      buildUi();
      // The stick-around state comes from a control-panel boolean, true by default, and
      // onStickAroundChanged writes it back under the same keys.
      stickAroundBox.setSelected(context.getNetworkHandler().getControlPanelBoolean("SelectionHistoryTool", "StickAround", true));
      setControlEnabled(true);
      setControlFlag(true);
      setControlSide(1);

      configureColumns();
      fitDividerToContent();
      registerListeners(workspace, editor);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the widget tree: a top spacer bar, the split pane in the centre and a bottom bar. The
   * bottom bar holds the stick-around box on the left and, on the right, the help button and the
   * resize handle.
   */
  private void buildUi() throws Exception{
    this.setControlText(StringResources.getText("selectionHistory.SelectionHistoryPanel.15"));
    this.setOpaque(false);
    this.setRaised(false);
    this.setLayout(new BorderLayout());
    this.setControlSize(15);
    listTitleLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
    listTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    listTitleLabel.setText(StringResources.getText("selectionHistory.SelectionHistoryPanel.17"));
    titleLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText(StringResources.getText("selectionHistory.SelectionHistoryPanel.19"));
    countLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
    countLabel.setHorizontalAlignment(SwingConstants.CENTER);
    countLabel.setText("<count>");
    
    historyButton.setCursor(Cursor.getDefaultCursor());
    historyButton.setFocusable(false);
    // A click on the help button opens the help topic for this window.
    historyButton.addMouseListener(new java.awt.event.MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        getContext().getNavigator().showHelp("SelectionHistoryWindow");
      }
    });
    previousButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
    previousButton.setText("<"); // NOI18N
    previousButton.addActionListener(new java.awt.event.ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        showPrevious(e);
      }
    });
    nextButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
    nextButton.setText(">"); // NOI18N
    nextButton.addActionListener(new java.awt.event.ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        showNext(e);
      }
    });
    stickAroundBox.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
    stickAroundBox.setText(StringResources.getText("selectionHistory.SelectionHistoryPanel.28"));
    stickAroundBox.addActionListener(new java.awt.event.ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onStickAroundChanged(e);
      }
    });
    resizeHandle.setOpaque(false);
    resizeHandle.setPreferredSize(new java.awt.Dimension(20, 20));
    resizeHandle.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    // The press records the start point and size, and later drags resize relative to them, so
    // startResize must run before dragResize.
    resizeHandle.addMouseListener(new java.awt.event.MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        startResize(e);
      }
    });
    resizeHandle.addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
    {
      @Override
      public void mouseDragged(MouseEvent e)
      {
        dragResize(e);
      }
    });
    entryTable.getTableHeader().setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
    entryTable.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
    entryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    entryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    entryTable.getTableHeader().setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
    listTable.getTableHeader().setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
    listTable.hashCode();
    listTable.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
    listTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // A fixed first position for the divider; fitDividerToContent moves it later to fit the saved
    // list.
    splitPane.setDividerLocation(150);
    splitPane.setBorder(BorderFactory.createLineBorder(Color.black));
    // With weight 0 the bottom (right) component gets all extra height when the split pane grows.
    splitPane.setResizeWeight(0.0D);
    splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    // In a vertical split the left component is the top one, so the saved list sits above the
    // entry list.
    splitPane.setLeftComponent(leftPanel);
    splitPane.setRightComponent(rightPanel);
    leftPanel.setLayout(new BorderLayout());
    // No constraint is given, so BorderLayout puts the scroll pane in CENTER.
    leftPanel.add(listScroll);
    leftPanel.add(listHeaderPanel, BorderLayout.NORTH);
    listHeaderPanel.setLayout(new BorderLayout());
    listHeaderPanel.add(listTitleLabel);
    listScroll.setViewportView(listTable);
    entryScroll.setViewportView(entryTable);
    rightPanel.setLayout(new BorderLayout());
    rightPanel.add(headerPanel, BorderLayout.NORTH);
    rightPanel.add(entryScroll, BorderLayout.CENTER);
    headerPanel.setLayout(new BorderLayout());
    headerPanel.add(titleLabel, BorderLayout.NORTH);
    headerPanel.add(navigationPanel, BorderLayout.SOUTH);
    navigationPanel.setPreferredSize(new java.awt.Dimension(0, 18));
    navigationPanel.setLayout(new BorderLayout());
    navigationPanel.add(previousButton, BorderLayout.WEST);
    navigationPanel.add(nextButton, BorderLayout.EAST);
    navigationPanel.add(countLabel);
    resizePanel.setPreferredSize(new Dimension(50,24));
    resizePanel.setOpaque(false);
    resizePanel.setLayout(new BorderLayout());
    resizePanel.add(resizeHandle, BorderLayout.EAST);
    resizePanel.add(historyButton, BorderLayout.WEST);
    topBar.setOpaque(false);
    topBar.setPreferredSize(new java.awt.Dimension(0, 22));
    bottomBar.setLayout(new java.awt.BorderLayout());
    bottomBar.setBorder(new LineBorder(Color.black, 1, false));
    bottomBar.setPreferredSize(new java.awt.Dimension(0, 22));
    bottomBar.add(stickAroundBox, java.awt.BorderLayout.WEST);
    bottomBar.add(resizePanel, java.awt.BorderLayout.EAST);
    add(topBar, java.awt.BorderLayout.NORTH);
    add(splitPane, java.awt.BorderLayout.CENTER);
    add(bottomBar, java.awt.BorderLayout.SOUTH);
  }

  /**
   * Fits the top pane to the saved rows plus 25 px for the header, and does this only while that
   * fits in half the panel height. Example: 4 rows at height 16 give 4*16+25 = 89; at panel height
   * 300 the cap is 150, so the divider moves to 89. At panel height 150 the cap is 75, 89 > 75,
   * and the divider stays where it is.
   */
  private void fitDividerToContent(){
    int savedCount = listModel.getRowCount();
    int savedHeight = (savedCount*listTable.getRowHeight())+25; // Main height + header height
    int max = getHeight()/2;
    if(savedHeight > max)
      return;
    splitPane.setDividerLocation(
        Math.min(savedHeight, max));
  }

  /**
   * Sets preferred widths from each model. The icon, save and delete columns get button editors
   * and renderers. The other columns use JTable's defaults for the type returned by
   * getColumnClass: a check box for Boolean and text for String.
   */
  private void configureColumns(){
    for(int i=0; i<entryModel.getColumnCount(); i++){
      TableColumn column = entryTable.getColumnModel().getColumn(i);
      column.setPreferredWidth(entryModel.getColumnWidth(i));
      if(i==ICON_COLUMN){
        column.setCellEditor(new EntryIconEditor());
        column.setCellRenderer(new EntryIconRenderer());
      }
      if(i==SAVE_COLUMN){
        column.setCellEditor(new SaveButtonEditor());
        column.setCellRenderer(new SaveButtonRenderer());
      }
    }
    for(int i=0; i<listModel.getColumnCount(); i++){
      TableColumn column = listTable.getColumnModel().getColumn(i);
      column.setPreferredWidth(listModel.getColumnWidth(i));
      if(i==LIST_DELETE_COLUMN){
        column.setCellEditor(new DeleteButtonEditor());
        column.setCellRenderer(new DeleteButtonRenderer());
      }
    }
  }

  private void registerListeners(WorkspaceView workspace, DrawingEditor editor){

    // Clearing the list table's selection fires that table's listener, but syncing is already
    // true, so it returns without applying anything.
    entryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
      @Override
      public void valueChanged(ListSelectionEvent e){
        if(externalUpdate|syncing) return; // Prevent loops
        syncing = true;
        listTable.getSelectionModel().clearSelection();
        applyRowSelection(currentEntries, entryTable.getSelectedRow());
        syncing = false;
      }
    });

    listTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
      @Override
      public void valueChanged(ListSelectionEvent e){
        if(externalUpdate|syncing) return; // Prevent loops
        syncing = true;
        entryTable.getSelectionModel().clearSelection();
        applyRowSelection(savedEntries, listTable.getSelectedRow());
        syncing = false;
      }
    });

    // When tracking stops on the canvas, the event column becomes the current index.
    // externalUpdate stays set meanwhile, so the table refresh in setCurrentIndex does not call
    // applyRowSelection.
    workspace.getCanvas().addTrackListener(new SelectionListener(){
      @Override
      public void onStop(ViewChangeEvent e) {
        externalUpdate = true;
        setCurrentIndex(e.getColumn());
        externalUpdate = false;
      }
    });

    history.addListener(new PageListenerAdapter(){
      @Override
      public void onPageMoved(SceneEvent e){
        // Both lists are fetched again from history, then the divider, both models and the repaint
        // are updated in that order.
        currentEntries = history.getEffectListFor(currentIndex);
        savedEntries = history.getEffectListFor(-1);
        fitDividerToContent();
        entryModel.fireTableDataChanged();
        listModel.fireTableDataChanged();
        repaint();
      }
      @Override
      public void onPageDeleted(SceneEvent e){
        // syncing is held around the refresh so that selection-change events caused by
        // fireTableDataChanged are ignored; the lists are not fetched again here.
        syncing = true;
        entryModel.fireTableDataChanged();
        listModel.fireTableDataChanged();
        repaint();
        syncing = false;
      }
      @Override
      public void onPageHidden(SceneEvent e){
        if(syncing) return;
        // Only an event for the shown index reloads currentEntries, and then the panel only
        // repaints without firing a table-data change.
        if(e.getVertexIndex()==currentIndex){
          currentEntries = history.getEffectListFor(currentIndex);
          repaint();
        }
      }
    });

    // Update when anything is selected
    editor.addHandleListener(new HandleListener(){
      @Override
      public void onSelected(SelectionEvent e){
        // Only selections on the editor layer are mirrored into the tables.
        if(e.isEditorLayer())
          syncSelection(e.getLayer());
      }
    });
  }

  /**
   * Resizes from the size saved at the press. The width stays at the start width (dx is 0), held
   * at least 210 and at most the window width minus 15. The height is the start height plus the
   * vertical drag, clamped to [150, window height - 85]; because min runs last, the window bound
   * wins if it falls below 150. Example: start 300, drag 40 down, window 400 tall: 340, capped to
   * 315.
   */
  private void dragResize(MouseEvent event){
    Point p = WindowUtil.toScreen(event.getPoint(),resizeHandle);
    int dy = p.y-dragStart.y;
    int dx = 0;
    int newx = Math.max(dragStartSize.width+dx, 210);
    int newy = Math.min(Math.max(dragStartSize.height+dy, 150), desktop.getWindow().getHeight()-85);
    newx = Math.min(newx, desktop.getWindow().getWidth()-15);
    // A floating panel resizes its container window; a docked one resizes itself.
    if(isControlFloating()){
      getControlContainer().setSize(newx, newy);
    }else{
      setSize(newx, newy);
    }

  }

  /**
   * Positions are converted to screen coordinates so the drag distance stays right while the panel
   * itself moves or resizes.
   */
  private void startResize(MouseEvent event){
    dragStart = WindowUtil.toScreen(event.getPoint(),resizeHandle);
    if(isControlFloating()){
      dragStartSize = getControlContainer().getSize();
    }else{
      dragStartSize = this.getSize();
    }
  }

  private void showNext(ActionEvent event){
    // indexAfter gives a position within ptab, and getAt(...).number turns it back into the index
    // number that setCurrentIndex and getEffectListFor use.
    int next = history.getPtab().indexAfter(currentIndex);
    next = history.getPtab().getAt(next).number;
    setCurrentIndex(next);
  }

  private void showPrevious(ActionEvent event){
    int next = history.getPtab().indexBefore(currentIndex);
    next = history.getPtab().getAt(next).number;
    setCurrentIndex(next);
  }

  private void onStickAroundChanged(ActionEvent event){
    // Clearing the box calls onControlAction, which hides a floating window; the new state is
    // stored in both cases.
    if(!stickAroundBox.isSelected()) onControlAction();
    app.getNetworkHandler().setControlPanelBoolean(
        "SelectionHistoryTool", "StickAround",stickAroundBox.isSelected());
  }




  /**
   * Marks the table rows that match the editor's selection. A match in the saved list wins and
   * clears the entry table. Otherwise the last matching current entry is marked, or -1 if
   * currentEntries is null or nothing matches. externalUpdate is held throughout so the table
   * listeners ignore these changes.
   */
  private void syncSelection(SortedItemList l){
    // Edit and update flags for selecting
    if(syncing|externalUpdate) return;
    externalUpdate = true;
    
    // Deselect the other table and select the desired objects
    int newSelection = -1;
    int listSelection = savedEntries.findLastMatching(l);
    selectTableRow(listTable, listSelection);
    if(listSelection!=-1)
      newSelection = -1;
    else if(currentEntries!=null)
      newSelection = currentEntries.findLastMatching(l);
    selectTableRow(entryTable, newSelection);

    externalUpdate = false;
  }

  /**
   * A pending skipSelection is used up by this call even when row is valid. Row -1, which a
   * listener reports after a selection is cleared, is ignored. Otherwise the history selection
   * tool is enabled and the record goes to the page loader.
   */
  private synchronized void applyRowSelection(SelectionList list, int row){
    if(this.skipSelection){
      this.skipSelection = false;
      return;
    }
    if(row==-1) return;
    desktop.getToolBarView().setToolEnabled("HistorySelTool", true);
    ItemRecord record = list.getSelection(row);
    app.getPageLoader().applySelection(record);
  }

  /**
   * -1 clears the selection; otherwise the anchor and then the lead index are moved to the row.
   */
  private void selectTableRow(JTable table, int row){
    ListSelectionModel model = table.getSelectionModel();
    if(row==-1){
      model.clearSelection();
    }else{
      model.setAnchorSelectionIndex(row);
      model.setLeadSelectionIndex(row);
    }
  }

  /**
   * The label is a text followed by the index. When ptab has a label for the index, another text,
   * that label and two spaces are put in front. Only the entry list is reloaded and refreshed; the
   * saved list is left alone.
   */
  private void setCurrentIndex(int index){
    this.currentIndex = index;
    String append = StringResources.getText("selectionHistory.SelectionHistoryPanel.37") + index;
    String name = history.getPtab().labelAt(index, true);
    if(name != null)
      append = StringResources.getText("selectionHistory.SelectionHistoryPanel.38")+name+"  "+append;
    countLabel.setText(append);
    currentEntries = history.getEffectListFor(currentIndex);
    entryModel.fireTableDataChanged();
  }

  /**
   * The width is the current width; the height is the larger of the current height and
   * expandedHeight. When collapsed at 18 with 300 remembered, the result is 300, so saveLocation
   * stores the expanded size.
   */
  private Dimension computeExpandedSize(){
    return new Dimension(getWidth(), Math.max(
        getHeight(), expandedHeight));
  }

  @Override
  public void onControlAction() {
    if (floatingWindow == null) {
      return;
    }
    floatingWindow.setVisible(false);
    this.floatingWindow.setReady(false);
    desktop.getToolBarView().resetTool();
  }

  @Override
  public void onDoubleClick() {
    if (floatingWindow == null) {
      return;
    }
    if (this.getHeight() == COLLAPSED_HEIGHT) {
      floatingWindow.setSize(new Dimension(this.getWidth(), expandedHeight));
      bottomBar.setVisible(true);
    }
    else {
      this.expandedHeight = this.getHeight();
      bottomBar.setVisible(false);
      floatingWindow.setSize(new Dimension(this.getWidth(), COLLAPSED_HEIGHT));
    }
  }

  @Override
  public void setVisible(boolean visible) {
    if (floatingWindow != null) {
      floatingWindow.setVisible(visible);
    }
    else {
      super.setVisible(visible);
    }
  }


  @Override
  public void onShow() {
    if (floatingWindow == null) {
      this.setLocation(getParent().getSize().width - getSize().width - 22, 22);
    }
    else {
      floatingWindow.placeNearOwner();
    }
  }

  @Override
  public void saveLocation() {
    if (this.floatingWindow == null) {
      return;
    }
    Preferences prefs = getContext().getNetworkHandler();
    prefs.setPanelLocation(this.getLocationKey(), this.floatingWindow.getLocation());
    if (this.computeExpandedSize().height > 0) {
      prefs.setPanelSize(this.getLocationKey(), this.computeExpandedSize());
    }
  }

  @Override
  public void restoreLocation(Rectangle r) {
    if (floatingWindow == null) {
      return;
    }
    Dimension expandedSize = getContext().getNetworkHandler().getPanelSize(
        this.getLocationKey());
    if (expandedSize != null && expandedSize.height != 0) {
      this.floatingWindow.setSize(expandedSize);
    }
    final Point p = getContext().getNetworkHandler().getPanelLocation(this.getLocationKey());
    if (p != null) {
      this.floatingWindow.setLocation(p);
    }
    else {
      this.onShow();
    }
  }



  /**
   * Model for the lower table, read from currentEntries. The icon and save cells return no record
   * data because their renderers draw buttons. Editing the name or the enabled flag writes to the
   * record and calls history.fireEdit.
   */
  private final class EntryTableModel extends AbstractTableModel{

    @Override
    public int getRowCount() {
      return currentEntries==null? 0 : currentEntries.size();
    }

    @Override
    public int getColumnCount() {
      return columnNames.length;
    }

    @Override
    public Object getValueAt(int row, int col) {
      ItemRecord record = currentEntries.getSelection(row);
      // A null record gives a blank cell in every column.
      if(record==null) return null;
      if(col==NAME_COLUMN) return record.getDisplayName();
      // This Boolean pairs with getColumnClass so JTable shows a check box whose edits come back
      // through setValueAt.
      if(col==SELECTED_COLUMN) return new Boolean(record.isEnabled());
      if(col==SAVE_COLUMN) return false;
      return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col){
      ItemRecord record = currentEntries.getSelection(row);
      if(record==null) return;
      if (col == NAME_COLUMN) {
        record.setName((String)value);
        history.fireEdit();
      }
      if(col==SELECTED_COLUMN) {
        record.setEnabled(((Boolean)value).booleanValue());
        history.fireEdit();
      }
    }

    /**
     * Every cell is editable so the button editors in the icon and save columns receive clicks;
     * setValueAt writes nothing for those columns.
     */
    @Override
    public boolean isCellEditable(int row, int col) { return true; }

    @Override
    public String getColumnName(int col) { return columnNames[col]; }

    /**
     * The widths add up to 240, the same as the saved-list columns (210 + 30).
     */
    public int getColumnWidth(int col){
      if(col==SELECTED_COLUMN) return 30;
      if(col==NAME_COLUMN) return 150;
      if(col==ICON_COLUMN) return 30;
      if (col == SAVE_COLUMN) return 30;
      return 0;
    }
    
    @Override
	public Class getColumnClass(int column) {
      if(column==SELECTED_COLUMN) return Boolean.class;
      if(column==NAME_COLUMN) return String.class;
      if(column==ICON_COLUMN) return String.class;
      if(column==SAVE_COLUMN) return Boolean.class;
      return null;
    }

  }

  /**
   * Model for the saved list in the top pane, backed by savedEntries. getColumnName returns null,
   * so listColumnNames only sets the column count.
   */
  private final class SavedEntryTableModel extends AbstractTableModel{

    @Override
    public int getRowCount() {
      return savedEntries==null? 0 : savedEntries.size();
    }

    @Override
    public int getColumnCount() {
      return listColumnNames.length;
    }

    @Override
    public Object getValueAt(int row, int col) {
      ItemRecord record = savedEntries.getSelection(row);
      if(record==null) return null;
      if(col==LIST_NAME_COLUMN) return record.getDisplayName();
      if(col==LIST_DELETE_COLUMN) return false;
      return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col){
      // Only the name column writes back; no null check is made on the record here, unlike in
      // EntryTableModel.
      ItemRecord record = savedEntries.getSelection(row);
      if(col==LIST_NAME_COLUMN) {
        record.setName((String)value);
        history.fireEdit();
      }
    }

    @Override
    public boolean isCellEditable(int row, int col) { return true; }

    @Override
    public String getColumnName(int col) { return null; }

    public int getColumnWidth(int col){
      if(col==LIST_NAME_COLUMN) return 210;
      if(col==LIST_DELETE_COLUMN) return 30;
      return 0;
    }
    
    @Override
	public Class getColumnClass(int column) {
      if(column==LIST_NAME_COLUMN) return String.class;
      if(column==LIST_DELETE_COLUMN) return Boolean.class;
      return null;
    }

  }

  /**
   * Button editor for the icon column. A press selects the row's entry under syncing. A release
   * enables the toolbar tool named by the record's description with all three flags set, so the
   * next applyRowSelection is skipped. Click, enter and exit clear skipSelection again.
   */
  private final class EntryIconEditor extends AbstractCellEditor implements TableCellEditor, MouseListener{

    private final String actionCommand = "edit";
    private int row = -1;
    private JButton button;

    public EntryIconEditor(){
      button = new JButton();
      button.setHorizontalAlignment(SwingConstants.CENTER);
      button.setActionCommand(actionCommand);
      button.setFocusPainted(false);
      button.addMouseListener(this);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected, int row, int column) {
      this.row = row;
      // The row is stored for the mouse handlers; the icon is taken from the toolbar tool whose
      // name matches the record description.
      ItemRecord record = currentEntries.getSelection(row);
      if(record!=null){
        ToolButton tool = desktop.getToolBarView()
            .getTool(record.getDescription());
        button.setIcon(tool.getIcon());
      }
      return button;
    }

    @Override
    public Object getCellEditorValue() {
      // setValueAt ignores this column, so the value returned here is never stored.
      return false;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      skipSelection = false;
    }

    @Override
    public void mouseExited(MouseEvent e) {
      skipSelection = false;
    }

    @Override
    public void mousePressed(MouseEvent e) {
      syncing = true;
      applyRowSelection(currentEntries, row);
      syncing = false;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      ItemRecord record = currentEntries.getSelection(row);
      if(record==null) return;

      String toolName = record.getDescription();
      if(toolName==null) return;

      syncing = true;
      externalUpdate = true;
      skipSelection = true;
      desktop.getToolBarView().setToolEnabled(toolName, true);
      syncing = false;
      externalUpdate = false;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
      skipSelection = false;
    }

  }

  /**
   * One renderer instance paints every icon cell; when a row has no record, the icon from the last
   * painted cell is kept.
   */
  private final class EntryIconRenderer extends JButton implements TableCellRenderer{

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
      ItemRecord record = currentEntries.getSelection(row);
      if(record!=null){
        ToolButton tool = desktop.getToolBarView()
            .getTool(record.getDescription());
        setIcon(tool.getIcon());
      }
      setHorizontalAlignment(SwingConstants.CENTER);
      return this;
    }

  }


  /**
   * Button editor for the save column. The button hands the row's record to the page loader's
   * selectByIds, then fetches both lists again and refreshes the divider and both tables, as
   * onPageMoved does.
   */
  private final class SaveButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener{

    private final String actionCommand = "edit";
    private int row = -1;
    private JButton button;

    public SaveButtonEditor(){
      button = new JButton();
      button.setFocusPainted(false);
      button.setIcon(saveIcon);
      button.setHorizontalAlignment(SwingConstants.CENTER);
      button.setActionCommand(actionCommand);
      button.addActionListener(this);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected, int row, int column) {
      this.row = row;
      button.setSelected(false);
      return button;
    }

    @Override
    public Object getCellEditorValue() {
      return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Only the command set in the constructor is acted on.
      if(!actionCommand.equals(e.getActionCommand())) return;
      app.getPageLoader().selectByIds(
          currentEntries.getSelection(row));
      currentEntries = history.getEffectListFor(currentIndex);
      savedEntries = history.getEffectListFor(-1);
      fitDividerToContent();
      entryModel.fireTableDataChanged();
      listModel.fireTableDataChanged();
      repaint();
    }

  }

  /**
   * Renders every save cell as the same unselected button with the save icon, no matter what the
   * cell holds.
   */
  private final class SaveButtonRenderer extends JButton implements TableCellRenderer{

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
      this.setSelected(false);
      setIcon(saveIcon);
      setSelectedIcon(saveIcon);
      setHorizontalAlignment(SwingConstants.CENTER);
      return this;
    }

  }
  
  
  /**
   * Button editor for the saved list's delete column. The row number goes to the page loader's
   * selectIndex, then the divider is fitted again; the tables are not refreshed here.
   */
  private final class DeleteButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener{

    private final String actionCommand = "edit";
    private int row = -1;
    private JButton button;

    public DeleteButtonEditor(){
      button = new JButton();
      button.setFocusPainted(false);
      button.setIcon(deleteIcon);
      button.setHorizontalAlignment(SwingConstants.CENTER);
      button.setActionCommand(actionCommand);
      button.addActionListener(this);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected, int row, int column) {
      this.row = row;
      button.setSelected(false);
      return button;
    }

    @Override
    public Object getCellEditorValue() {
      return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      if(!actionCommand.equals(e.getActionCommand())) return;
      app.getPageLoader().selectIndex(row);
      fitDividerToContent();
    }

  }
  
  /**
   * Renders every delete cell as an unselected button with the delete icon.
   */
  private final class DeleteButtonRenderer extends JButton implements TableCellRenderer{

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
      this.setSelected(false);
      setIcon(deleteIcon);
      setHorizontalAlignment(SwingConstants.CENTER);
      return this;
    }

  }

}
