/*
 * Shows the rows of a PointSeries (sheetData) in a JTable backed by SheetTableModel's eleven
 * columns. A toolbar offers add, delete, an action menu (print, import, export) and a checkbox
 * that grows rows to fit multi-line text. Table selections and canvas track events become
 * PageEvents for registered sheet listeners, and two flags stop a selection from echoing back and
 * forth. Mouse movement over the workspace stage shows or hides the panel, faded by FadeAnimator
 * through an alpha composite in paint unless effects are off or the licence is basic. A pin button
 * and a drag handle switch between popup and window modes and resize whichever is active.
 */
package py3d.productionSheet;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import app.curve.PageListenerAdapter;
import app.curve.PointSeries;
import app.curve.Property;
import app.curve.SceneEvent;
import app.curve.Drill;
import layout.BoxLayoutAdapter;
import py3d.WorkspaceView;
import py3d.anchor.SelectionListener;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.app.LicenseManager;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.canvas.ToolAdapter;
import py3d.control.CommandListener;
import py3d.control.ControlEvent;
import py3d.settings.SettingsEvent;
import py3d.settings.SettingsListener;
import py3d.ui.DockPanel;
import py3d.ui.HelperButton;
import py3d.ui.MenuToggleButton;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A panel (superclass DockPanel) that displays the production sheet as a table.
 * It fades in and out depending on the position of the mouse over the workspace.
 * <p>
 * The panel has a pin button that switches it between a popup and a window.
 * </p>
 */

public class ProductionPanel extends DockPanel
{
	/**
	 * The first six model columns (label, subset, number, delta, alias, text) are never hidden;
	 * hideEmptyColumns only considers columns from this index onward.
	 */
	private static final int FIXED_COLUMN_COUNT = 6;
	
	private static final String PANEL_TITLE = "Production";
	
	/**
	 * Pixel height per text line when rows are expanded: a row becomes (maxLines + 1) * 14, never
	 * less than 20.
	 */
	private static int lineHeight = 14;
	
	private Application application;
	
	private FrameStyle parentWindowStyle;
	
	private JFrame topFrame;
	
	private Preferences settings;
	
	/**
	 * Set through setDetached; while it is null, saveLocation only stores column widths, and
	 * restoreLocation and onDoubleClick do nothing.
	 */
	public ProductionWindow detachedWindow = null;
	
	private boolean detached = false;
	
	private Drill drill;
	
	private WorkspaceView workspace;
	
	/**
	 * Assigned only from onPageReordered events, so it is null until the drill reports a reorder;
	 * getRowCount, moveMarker and selectMarkerRow treat null as no data.
	 */
	private PointSeries sheetData;
	
	private String[] labels = new String[]{
		StringResources.getText("productionSheet.ProductionPanel.1"), 
		StringResources.getText("productionSheet.ProductionPanel.2"), 
		StringResources.getText("productionSheet.ProductionPanel.3"), 
		StringResources.getText("productionSheet.ProductionPanel.4"), 
		StringResources.getText("productionSheet.ProductionPanel.5"), 
		StringResources.getText("productionSheet.ProductionPanel.6"), 
		StringResources.getText("productionSheet.ProductionPanel.7"), 
		StringResources.getText("productionSheet.ProductionPanel.8"), 
		StringResources.getText("productionSheet.ProductionPanel.9")};
	
	/**
	 * Header text for the model columns; its length fixes getColumnCount, and columnWidths and
	 * hiddenColumns are indexed by the same column numbers.
	 */
	private String[] columnNames = {
		StringResources.getText("productionSheet.ProductionPanel.10"), 
		StringResources.getText("productionSheet.ProductionPanel.11"), 
		StringResources.getText("productionSheet.ProductionPanel.12"), 
		StringResources.getText("productionSheet.ProductionPanel.13"), 
		StringResources.getText("productionSheet.ProductionPanel.14"), 
		StringResources.getText("productionSheet.ProductionPanel.15"), 
		StringResources.getText("productionSheet.ProductionPanel.16"), 
		StringResources.getText("productionSheet.ProductionPanel.17"), 
		StringResources.getText("productionSheet.ProductionPanel.18"), 
		StringResources.getText("productionSheet.ProductionPanel.19"), 
		StringResources.getText("productionSheet.ProductionPanel.20")};
	
	/**
	 * Default preferred widths per model column, overwritten from the front by loadColumnWidths; a
	 * stored "50:30" sets the first two to 50 and 30 and keeps the rest.
	 */
	private int[] columnWidths = {30, 30, 40, 40, 100, 100, 100, 100, 100, 100, 100};
	

	/**
	 * Columns marked for hiding when they hold no data.
	 */
	boolean[] hiddenColumns = new boolean [columnWidths.length];

	/**
	 * Cleared once the user ticks the remember option in the delete confirmation, after which rows
	 * are deleted without asking for the rest of this panel's life.
	 */
	private boolean askOnDelete = true;
	
	/**
	 * Registered PageEventListeners; add and remove are synchronized, and the fire methods walk
	 * the Vector by index in registration order.
	 */
	private final Vector listeners = new Vector();
	
	/**
	 * Class for performing panel transitions
	 */
	private FadeAnimator fader = new FadeAnimator();
	
	/**
	 * Mirrors the "Effects" display preference and is reloaded on every preference change; when
	 * false, showPanel sets visibility directly without fading.
	 */
	private boolean effectsEnabled = true;
	
	/**
	 * When false, showPanel returns at once, and setVisible and startFade behave as they do with
	 * effects off.
	 */
	private boolean allowShow = true;
	
	/**
	 * Height of the detached window before onDoubleClick collapsed it to 20; used to restore it
	 * and by desiredSize.
	 */
	private int savedHeight = 0;
	
	/**
	 * Captured with startSize in beginDrag; dragResize needs both, so every drag must begin with a
	 * press on resizePanel.
	 */
	private Point dragOrigin;
	
	private Dimension startSize;
	
	/**
	 * Its timer starts in its constructor, so polling runs from the moment the panel is created.
	 */
	private final MouseWatcher mouseWatcher = new MouseWatcher();
	
	/**
	 * Set after a dialog (add, delete confirmation, text input) so the next mouse-move hide
	 * request does not fade the panel; cleared by a stage mouse release, by showPanel once it
	 * acts, or by MouseWatcher when the pointer is back left of the panel's right edge.
	 */
	private boolean keepVisible = false;

	/**
	 * True while selectMarkerRow changes the table selection itself, so the list selection
	 * listener ignores that change instead of firing a selection event back.
	 */
	private boolean updatingSelection = false;
	
	/**
	 * True while the list selection listener handles a user selection; selectMarkerRow ignores any
	 * call that arrives during that handling.
	 */
	private boolean selectionInProgress = false;
	
	private final SheetTableModel tableModel = new SheetTableModel();
	
	private final JTable table = new JTable();
	
	private final MenuToggleButton pinButton = new MenuToggleButton();
	
	private final JPanel mainPanel = new JPanel();
	
	private final JScrollPane scrollPane = new JScrollPane();
	
	private final BorderLayout mainLayout = new BorderLayout();
		
	private final JPanel toolbarPanel = new JPanel();

	private final AntialiasedButton deleteButton = new AntialiasedButton();
	
	private final JPanel leftToolbar = new JPanel();
	
	private final AntialiasedButton addButton = new AntialiasedButton();
	
	private final ComboBox exportChooser = new ComboBox();
	
	private final BorderLayout toolbarLayout = new BorderLayout();
	
	private final BoxLayoutAdapter leftLayout = new BoxLayoutAdapter();
	
	private final JPanel pinPanel = new JPanel();
	
	private final BoxLayoutAdapter pinLayout = new BoxLayoutAdapter();
	
	private final JPanel resizePanel = new JPanel();
	
	private final BoxLayoutAdapter resizeLayout = new BoxLayoutAdapter();
	
	private final TextLabel resizeTab = new TextLabel();
	
	private final HelperButton sheetTab = new HelperButton();
	
	private final JCheckBox expandRowsBox = new JCheckBox();
	
	
	
	/**
	 * Any exception while building the components is printed and swallowed, leaving the panel
	 * partly built.
	 */
	public ProductionPanel()
	{
		try
		{
			initComponents();
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Order matters: the icon and preference lookups need app, initComponents must run before
	 * setupColumns so the table has its model, and registerListeners needs workspace and drill.
	 * Any exception is printed, not thrown.
	 */
	public ProductionPanel(WorkspaceView ws, Application app, Drill drill)
	{
		super(PANEL_TITLE, DockPanel.visibleByDefault, app);

		// Enables mouse-motion events on the panel itself, whether or not a listener is
		// registered.
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		
		try
		{
			application = app;

			workspace = ws;
			
			this.drill = drill;
			
			parentWindowStyle = application.getDialogs();
			
			topFrame = parentWindowStyle.getFrame();
			
			settings = application.getNetworkHandler();
			
			sheetTab.setIconSet(app.getPreferences().getImagesDir());
			
			pinButton.setSelectedIcon(new ImageIcon(app.getPreferences().getImagePath("window.pin.png")));
			
			pinButton.setRolloverSelectedIcon(new ImageIcon(app.getPreferences().getImagePath("window.pin.png")));
				
			pinButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("window.detach.png")));
						
			mainPanel.setBackground(app.getDialogs().getBaseColor());
			
			
			exportChooser.setVisible(true);
			
			// Restores the expand-rows choice stored by the checkbox listener, defaulting to
			// expanded.
			expandRowsBox.setSelected(app.getNetworkHandler().getDisplayBoolean("ProductionSheetExpandedRows", true));
			
			expandRowsBox.setVisible(true);
			
			initComponents();
						
			setupColumns(table);
			
			setControlSide(1);
			
			setControlFlag(false);
			
			// Passes through the overridden setVisible before loadEffectsSetting runs, so
			// effectsEnabled still has its default true here.
			setVisible(true);
		
			setEastContent(pinPanel);
			
			setControlSize(15);
			
			registerListeners();
							
			loadEffectsSetting();
	
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}

	
	}

	
	/**
	 * Builds the toolbar (add, delete, action menu, resize handle with help tab, expand checkbox)
	 * beneath a scrolling table, all inside mainPanel, which becomes the panel's centre content.
	 * Delete starts disabled until a row is selected.
	 */
	private void initComponents() throws Exception
	{
		setControlText(StringResources.getText("productionSheet.ProductionPanel.28"));
	
		setOpaque(false);
				
		pinPanel.setLayout(pinLayout);
		
		pinPanel.add(pinButton);
				
		deleteButton.setText(StringResources.getText("productionSheet.ProductionPanel.29"));
		
		deleteButton.setEnabled(false);
		
		deleteButton.setFocusPainted(false);
		
		deleteButton.addActionListener(new ActionListener()
		{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						deleteSelected(e);
					}
		});
		
		addButton.setFocusPainted(false);
		
		addButton.setText(StringResources.getText("productionSheet.ProductionPanel.30"));
		
		addButton.addActionListener(new ActionListener()
		{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					addEntry(e);
				}
		});
		
		// Set up the export chooser
		exportChooser.setPreferredSize(new Dimension(75,24));
		exportChooser.addItem(StringResources.getText("productionSheet.ProductionPanel.31"));
		exportChooser.addItem(StringResources.getText("productionSheet.ProductionPanel.32"));
		exportChooser.addItem(StringResources.getText("productionSheet.ProductionPanel.33"));
		exportChooser.addItem(StringResources.getText("productionSheet.ProductionPanel.34"));
		exportChooser.addActionListener(new ActionListener()
		{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						onExportSelected(e);
						// Resetting to entry 0, which onExportSelected ignores, lets the same
						// action be chosen again.
						exportChooser.setSelectedIndex(0);
					}
				});	

		
		sheetTab.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Clicking the help tab opens the "ProductionSheet" help page.
				getContext().getNavigator().showHelp("ProductionSheet");
			}
		});
	
		pinButton.addMouseListener(new MouseAdapter()
		{
					@Override
					public void mousePressed(MouseEvent e)
					{
						// togglePinned flips the button's selection itself, so this press handler
						// is where the pinned state changes.
						togglePinned();
					}
				});	
		
		resizePanel.setOpaque(false);
		
		resizePanel.setPreferredSize(new Dimension(45, 20));
		
		resizePanel.setLayout(resizeLayout);
		
		resizePanel.add(sheetTab);
		
		resizePanel.add(resizeTab);
		
		resizePanel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// Records the start point and size that the following drag events measure from.
				beginDrag(e);
			}
		});
		
		resizePanel.addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseDragged(MouseEvent e)
			{
				dragResize(e);
			}
		});
		
		resizeTab.setIcon(new ImageIcon(application.getPreferences().getImagePath("resizeTab.png")));
	
		resizeTab.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

		
		// Populate the tool bar with its components
		toolbarPanel.setLayout(leftLayout);
		
		toolbarPanel.setOpaque(false);
		
		toolbarPanel.add(addButton);
		
		toolbarPanel.add(deleteButton);
		
		toolbarPanel.add(exportChooser);
		
		leftToolbar.setLayout(toolbarLayout);
		
		leftToolbar.setOpaque(false);
		
		leftToolbar.setPreferredSize(new Dimension(160,23));
		
		
		leftToolbar.add(resizePanel, BorderLayout.EAST);
		
		leftToolbar.add(toolbarPanel, BorderLayout.WEST);
				
		table.getTableHeader().setFont(new Font("Dialog",Font.PLAIN, 10));
		
		table.setFont(new Font("Dialog",Font.PLAIN, 11));
		
		table.setShowHorizontalLines(true);
		
		table.setShowVerticalLines(true);
	
		table.setModel(tableModel);

		// With auto-resize off, the table keeps the stored column widths and the scroll pane
		// scrolls horizontally.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		scrollPane.getViewport().setBackground(new Color(232, 248, 234));
			
		scrollPane.getViewport().add(table);
		
		mainPanel.setLayout(mainLayout);
		
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		
		mainPanel.add(leftToolbar, BorderLayout.SOUTH);
	
		// The checkbox takes the centre of the toolbar row, between the action buttons on the west
		// and the resize handle on the east.
		leftToolbar.add(expandRowsBox, BorderLayout.CENTER);
		
		
		
		expandRowsBox.setOpaque(false);
		expandRowsBox.setFocusPainted(false);
		expandRowsBox.addActionListener(new ActionListener()
		{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// Resizes rows at once and stores the choice under
						// "ProductionSheetExpandedRows", which the constructor reads back.
						updateRowHeights(table);
						application.getNetworkHandler().setDisplayBoolean("ProductionSheetExpandedRows",expandRowsBox.isSelected());
					}
				});
		
		expandRowsBox.setText(StringResources.getText("productionSheet.ProductionPanel.40"));
		
		setCenterContent(mainPanel);
		
	}
	
	/**
	 * Connects six sources: preference changes, drill page events, stage mouse events, navigator
	 * show and hide, canvas track events, and the table's row selection.
	 */
	private void registerListeners()
	{
		settings.getPrefs().addListener(new SettingsListener()
		{
			@Override
			public void settingsChanged(SettingsEvent e)
			{
				loadEffectsSetting();
			}
		});
		
	
		drill.addListener(new PageListenerAdapter()
		{
			@Override
			public void onPageMoved(SceneEvent e)
			{
				updateRowHeights(table);
			}
			
			@Override
			public void onPageReordered(SceneEvent e)
			{
				// The only place sheetData is assigned: the event's joint replaces the series and
				// the whole table is refreshed.
				sheetData = e.getJoint();
				tableModel.fireTableDataChanged();
			}
		});
		
		
		workspace.getMainPanel().addStageListener(new ToolAdapter()
		{
			@Override
			public void onMouseMoved(StageEvent e)
			{
				// Moves more than 10 pixels from the stage's left edge ask to hide the panel;
				// showPanel still keeps it while keepVisible is set.
				if (e.getMousePoint().x > 10) showPanel(false);
			}
			
			@Override
			public void onMouseReleased(StageEvent e)
			{
				// A release clears keepVisible first, so the show request is never blocked by an
				// earlier dialog.
				keepVisible = false;
				showPanel(true);
			}
		});
		
		workspace.getNavigator().addListener(new CommandListener()
		{
			@Override
			public void controlHidden(ControlEvent e)
			{
				// The overridden setEnabled also disables the table and both buttons.
				setEnabled(false);
			}
			
			@Override
			public void controlShown(ControlEvent e)
			{
				setEnabled(true);
			}
		});
		
		workspace.getCanvas().addTrackListener(new SelectionListener()
		{
			@Override
			public void onStop(ViewChangeEvent e)
			{
				// When a track movement stops, the row whose marker lies at or before that column
				// is selected.
				selectMarkerRow(e.getColumn());
			}

			@Override
			public void onMove(ViewChangeEvent e)
			{
				tableModel.fireTableDataChanged();
			}

			@Override
			public void onSelect(ViewChangeEvent e)
			{
				// A selection on the canvas reports the marker at or after that index to sheet
				// listeners.
				moveMarker(e.getColumnIndex());
			}
		});
		
		ListSelectionModel rowSM = table.getSelectionModel();
		
		// Single selection means getSelectedRow is the one row that delete and selectRow act on.
		rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				
		rowSM.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Skips changes made by selectMarkerRow; otherwise it marks the handling in
				// progress, refreshes the buttons and reports the row.
				if (updatingSelection) return;
				
				selectionInProgress = true;
				
				updateButtonStates();
				
				selectRow(table.getSelectedRow());
				
				selectionInProgress = false;
			}
		});
	}
		
	/**
	 * Applies stored or default widths, gives columns 6 to 10 multi-line text area editors and
	 * renderers, then sizes the rows. The table must have at least 11 columns; it is used for both
	 * the on-screen table and the print copy.
	 */
	private void setupColumns(JTable t)
	{

		// Set the column sizes
		
		loadColumnWidths();
		
		for (int c = 0; c < t.getColumnCount(); ++c)
		{
			t.getColumnModel().getColumn(c).setPreferredWidth(((SheetTableModel)(t.getModel())).getColumnWidth(c));	
		}
		
		// Set up the text area cell editors and renderers
		
		t.getColumnModel().getColumn(6).setCellEditor(new TextAreaCellEditor());
		
		t.getColumnModel().getColumn(7).setCellEditor(new TextAreaCellEditor());
		
		t.getColumnModel().getColumn(8).setCellEditor(new TextAreaCellEditor());
		
		t.getColumnModel().getColumn(6).setCellRenderer(new TextAreaCellRenderer());
		
		t.getColumnModel().getColumn(7).setCellRenderer(new TextAreaCellRenderer());
		
		t.getColumnModel().getColumn(8).setCellRenderer(new TextAreaCellRenderer());
		
		t.getColumnModel().getColumn(9).setCellEditor(new TextAreaCellEditor());
		
		t.getColumnModel().getColumn(10).setCellEditor(new TextAreaCellEditor());

		t.getColumnModel().getColumn(9).setCellRenderer(new TextAreaCellRenderer());
		
		t.getColumnModel().getColumn(10).setCellRenderer(new TextAreaCellRenderer());

		updateRowHeights(t);
	}
	
	/**
	 * Marks columns 6 to 10 hidden unless some visible row has text in the matching value slot,
	 * then removes hidden columns from the highest index down so lower indices still point at the
	 * same columns. Example: if only value 2 is filled anywhere, columns 6, 8, 9 and 10 go and
	 * column 7 stays.
	 */
	private void hideEmptyColumns(JTable t)
	{
		// Hide those columns without data
		
		for (int c = 0; c < hiddenColumns.length; ++c) hiddenColumns[c] = false;
		
		for (int c = FIXED_COLUMN_COUNT; c < hiddenColumns.length; ++c) hiddenColumns[c] = true;
		
		for (int r = 0 ; r < sheetData.countVisible(); ++r)
		{
			
			Property item = sheetData.getAt(r);
			
			// Look for values in column c
			for (int c = 1; c <= 5; ++c) if (item.getValue(c).length() > 0) hiddenColumns[c + FIXED_COLUMN_COUNT - 1] = false;
						
		}
		
		for (int c = hiddenColumns.length - 1; c >= 0 ; --c)
		{
			if (hiddenColumns[c])
			{
				t.getColumnModel().removeColumn(t.getColumnModel().getColumn(c));
			}
		}
		
	}
	
	/**
	 * Commits an edit in progress on the selected cell so the typed text reaches the model before
	 * printing, import or export; with no selected row or column it does nothing.
	 */
	private void stopEditing()
	{
		int r = table.getSelectedRow();
		
		int c = table.getSelectedColumn();
		
		if (r == -1 | c == -1) return;
		
		if (tableModel.isCellEditable(r,c)) if (table.isEditing())
		{
			table.getCellEditor(r, c).stopCellEditing();
		}
	}
	
	/**
	 * Add needs only an enabled panel; delete also needs a selected row.
	 */
	private void updateButtonStates()
	{
		addButton.setEnabled(isEnabled());
				
		deleteButton.setEnabled(isEnabled() && table.getSelectedRow() != -1);
	}
	
	/**
	 * Each row is 20 pixels, or with expanded rows (maxLines + 1) * 14 with a floor of 20:
	 * maxLines 3 gives 56, maxLines 0 gives 14 and so 20. Table row r is read as series row r, so
	 * both must list the visible items in the same order.
	 */
	private void updateRowHeights(JTable t)
	{
		
		for (int r = 0 ; r < t.getRowCount(); ++r)
		{
			Property item = sheetData.getAt(r);
			
			int rHeight = 20;
			
			if (expandRowsBox.isSelected())
			{	
				rHeight = Math.max(20, (item.getMaxLines() + 1) * lineHeight);
			}
						
			t.setRowHeight(r, rHeight);

		}

	}
	
	/**
	 * New size is the start size plus the pointer's offset from the press, with width at least 210
	 * and height at least 150. The caps of window width minus 15 and window height minus 85 are
	 * applied last, so they win in a small window. Example: start 300x400 dragged by (+50, -300)
	 * gives 350x150 when the window has room.
	 */
	private void dragResize(MouseEvent e)
	{
		Point p = WindowUtil.convertPoint(e.getPoint(), resizePanel);
		
		int deltaX = p.x - dragOrigin.x;
		
		int deltaY = p.y - dragOrigin.y;
		
		int w = Math.max(startSize.width + deltaX, 210);
		
		int h = Math.min(Math.max(startSize.height + deltaY, 150), workspace.getWindow().getHeight() - 85);
		
		w = Math.min(w, workspace.getWindow().getWidth() - 15);
			
		if (isDetached())
		{
			getDetachedWindow().setSize(w, h);
		}
		
		else
		{
			setSize(w, h);
		}

	}
	
	/**
	 * The press point is converted with the same WindowUtil call as in dragResize, so both points
	 * share one coordinate space.
	 */
	private void beginDrag(MouseEvent e)
	{
		dragOrigin = WindowUtil.convertPoint(e.getPoint(), resizePanel);
		
		if (isDetached())
		{
			startSize = getDetachedWindow().getSize(); 
		}
		
		else
		{
			startSize = getSize();
		}
	}
	
	private void loadEffectsSetting()
	{
		effectsEnabled = settings.getDisplayBoolean("Effects", true);
	}
	
	/**
	 * Reads the page number from model column 2 and fires SelectionChanged. Out-of-range rows,
	 * including -1 when the selection is cleared, are ignored.
	 */
	private void selectRow(int r)
	{
		if (r >= tableModel.getRowCount() | r < 0) return;
		
		int i = ((Integer)tableModel.getValueAt(r, 2)).intValue();
			
		fireSelectionChanged(i, updatingSelection);
	}
	
	/**
	 * Reports the item whose value equals i, or failing that the one after i.
	 */
	private void moveMarker(int i)
	{
		if (sheetData == null) return;
		
		Property item = sheetData.findByValue(i);
		
		if (item == null)
		{
			item = sheetData.getAfter(i);	
		}
		
		fireMarkerMoved(i, item);
	}
		
	/**
	 * Selects the table row of the marker found for the given position
	 * and notifies the listeners.
	 */
	
	private void selectMarkerRow(int i)
	{
		if (selectionInProgress) return;
		
		if (sheetData == null) return;
		
		Property item = sheetData.getFloor(i);
		
		if (item == null) return;
		
		updatingSelection = true;	
		
		int pos = sheetData.indexOf(item);

		ListSelectionModel rowSM = table.getSelectionModel();

		rowSM.setSelectionInterval(pos, pos);
		
		updatingSelection = false;
		
		fireMarkerMoved(i, item);
	}
	
	/**
	 * Flips the pin. If the "ProductionSheet" display preference is off (default on), the
	 * workspace is asked to show the popup; otherwise "Window" or "Popup" is stored under
	 * "ProductionSheetType" and the workspace is told the pinned state.
	 */
	private void togglePinned()
	{
		pinButton.setSelected(!pinButton.isSelected());
		
		if (!getContext().getNetworkHandler().getDisplayBoolean("ProductionSheet", true))
		{
			workspace.showProductionSheetPopup();
		}
		
		else
		{
			if (pinButton.isSelected())
			{
				getContext().getNetworkHandler().setDisplayString("ProductionSheetType", "Window");
			}
			
			else
			{
				getContext().getNetworkHandler().setDisplayString("ProductionSheetType", "Popup");
			}
			
			workspace.setProductionSheetPopup(pinButton.isSelected());
		}
	}
	
	/**
	 * Shows the new-page dialog again for as long as isAllSelected returns true, reusing one
	 * dialog object. Each confirmed pass wraps addNew in an undo snapshot labelled with the count,
	 * saves it and marks the drill dirty.
	 */
	private void addEntry(ActionEvent e)
	{
		NewPageTabDialog s = new NewPageTabDialog(parentWindowStyle, drill);
		
		boolean moreToDo = true;
		
		while(moreToDo)
		{
			s.showDialog();
			
			if (s.isConfirmed())
			{
				application.getProjectManager().takeSnapshot(this, StringResources.getText("productionSheet.ProductionPanel.35") + " " + s.getCount());
				
				sheetData.addNew(s.getCount());
				
				application.getProjectManager().saveSnapshot(true);
				
				drill.fireDirty();
			}
			
			moreToDo = s.isAllSelected();
		}
		
		// Set after the dialog closes so the next mouse move does not fade the panel out.
		keepVisible = true;

	}
	
	private void deleteSelected(ActionEvent e)
	{
		// Uses the table row as the series index, then deletes that item inside an undo snapshot
		// labelled with its number.
		int r = table.getSelectedRow();
		
		if (r == -1) return;

		Property item = sheetData.getAt(r);
		
		if (askOnDelete)
		{
			ConfirmRemoveDialog s = new ConfirmRemoveDialog(parentWindowStyle);
			
			s.confirm(item.number);
			
			// Ticking remember turns off future confirmations.
			askOnDelete = !s.isRemembered();
				
			keepVisible = true;
			
			if (!s.isConfirmed()) return;
			
		}
				
		application.getProjectManager().takeSnapshot(this, StringResources.getText("productionSheet.ProductionPanel.36")
						+ " " + item.number);

		sheetData.removeElement(sheetData.getAt(r));
		
		application.getProjectManager().saveSnapshot(true);
		
		drill.fireDirty();

	}
	
	private void onExportSelected(ActionEvent e)
	{
		
		// Entry 0 is idle; 1 prints, 2 imports, 3 exports.
		int action = exportChooser.getSelectedIndex();
		
		if (action == 1)
		{
			printSheet();
		}
		
		if (action == 2)
		{
			importSheet();
		}
		
		if (action == 3)
		{
			exportSheet();
		}
	}
	
	/**
	 * Stores widths as a colon-separated string such as "30:30:40", one entry per table column,
	 * passing each loop index through convertColumnIndexToView.
	 */
	private void saveColumnWidths()
	{
		
		StringBuffer s = new StringBuffer();
		
		for (int k = 0; k < table.getColumnCount(); ++k)
		{
			if (k > 0) s.append(":");
		
			int viewColumn = table.convertColumnIndexToView(k);
			
			s.append(table.getColumnModel().getColumn(viewColumn).getWidth());
		}
				
		application.getNetworkHandler().setDisplayString("ProductionSheetColumns", s.toString());
	}
	
	/**
	 * With no stored value the defaults stay. Only the first min(stored entries, column count)
	 * widths are taken; a non-numeric entry throws NumberFormatException.
	 */
	private void loadColumnWidths()
	{
		String s = application.getNetworkHandler().getDisplayString("ProductionSheetColumns", null);
		
		if (s == null) return;
		
		String[] widths = s.split(":");

		int m = Math.min(widths.length, table.getColumnCount());
			
		for (int k = 0; k < m; ++k)
		{
			columnWidths[k] = Integer.parseInt(widths[k]);
		}

	}
	
	/**
	 * Checks run in order: a basic licence never shows; allowShow false ignores the call; with
	 * effects off visibility is set directly; keepVisible blocks only hides; otherwise keepVisible
	 * is cleared and a fade starts only if visibility would change.
	 */
	public void showPanel(boolean show)
	{
		// Never show the panel on a basic edition licence
		if (getContext().getUpdater().hasEdition(LicenseManager.TIER_BASIC))
		{
			return;
		}
		
		if (!allowShow) return;
		
		if (!effectsEnabled)
		{
			setVisible(show);
			return;
		}
		
		if (keepVisible && !show) return;
		
		keepVisible = false;
		
		if (isVisible() == show) return;
		
		fader.startFade(show);
	}
	
	/**
	 * Returns the difference between the value at the given position and
	 * the value at the previous position.
	 */
	
	public int markerSpan(int pos)
	{

		if (pos == 0) return 0;
		
		return (sheetData.getValueAt(pos) - sheetData.getValueAt(pos - 1));
		
	}
	
	
	public void onHide ()
	{
		
	}
	
	public void showPage(String name)
	{
		getContext().getNavigator().showHelp(name);
	}
	
	/**
	 * A basic licence forces the panel hidden, and allowShow false or effects off apply b
	 * directly. FadeAnimator calls this with true on every frame; that reaches super once a fade
	 * is showing or has finished, while a hide always does.
	 */
	@Override
	public void setVisible(boolean b)
	{
		// Never show the panel on a basic edition licence
		if (getContext().getUpdater().hasEdition(LicenseManager.TIER_BASIC))
		{
			super.setVisible(false);
		}
		else if (!allowShow | !effectsEnabled)
		{
			super.setVisible(b);
		}
		
		if (fader.finished || fader.showing || !b)
		{
			super.setVisible(b);
		}
	}
	
	/**
	 * Places the panel at (0, 17), 300 wide and 130 pixels shorter than the top frame.
	 */
	@Override
	public void onShow()
	{
		setLocation(0, 17);
		
		setSize(new Dimension(300, topFrame.getHeight() - 130));
	}
	
	/**
	 * Column widths are saved every time; location and desiredSize are saved under getLocationKey
	 * only when a detached window exists.
	 */
	@Override
	public void saveLocation()
	{
		saveColumnWidths();
		
		if (detachedWindow == null) return;
		
		Preferences prefs = getContext().getNetworkHandler();
	
		prefs.setPanelLocation(getLocationKey(), detachedWindow.getLocation());
		
		prefs.setPanelSize(getLocationKey(), desiredSize());
	}
	
	/**
	 * Location and size are applied separately, each only if a value was stored.
	 */
	@Override
	public void restoreLocation(Rectangle g)
	{
		if (detachedWindow == null) return;
		
		Point p = getContext().getNetworkHandler().getPanelLocation(getLocationKey());
		
		if (p != null)
		{
			detachedWindow.setLocation(p);
		}
		
		Dimension d = getContext().getNetworkHandler().getPanelSize(getLocationKey());
		
		if (d != null)
		{
			detachedWindow.setSize(d);
		}
	}
	
	/**
	 * Paints children at the fader's alpha, then restores full opacity so later painting on the
	 * same Graphics is not faded.
	 */
	@Override
	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		
		// Paint with the current fade transparency
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fader.getAlpha()));
		
		super.paint(g);
		
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
	}
	
	
	/**
	 * This implementation class handles the showing and hiding of the panel 
	 * effects.
	 */
	private class FadeAnimator implements ActionListener
	{
		/**
		 * Starting value only; startFade sets 6 or 1 before each run.
		 */
		private int frameCount = 8;
		
		private float alpha = 0.0f;
		
		private int frame;
		
		private boolean showing;
		
		/**
		 * True only after a show fade completes and false after a hide; setVisible reads it.
		 */
		private boolean finished = false;
		
		/**
		 * 30 ms per frame, so a six-frame fade lasts about 180 ms.
		 */
		private Timer timer = new Timer(30, this);
		
		public FadeAnimator()
		{
			timer.setRepeats(true);
		}
		
		/**
		 * Each tick advances a frame; at frameCount it stops, records the result, hides if fading
		 * out and repaints. Otherwise alpha is frame / frameCount, reversed when hiding: with 6
		 * frames a show passes 1/6 to 5/6 and a hide 5/6 down to 1/6.
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			frame++;
			
			if (frame >= frameCount)
			{
				timer.stop();
				
				finished = showing;
				
				if (!showing) ProductionPanel.this.setVisible(false);
				
				ProductionPanel.this.repaint();
				
				return;
			}
			
			ProductionPanel.this.setVisible(true);
			
			alpha = (float)frame / (float)frameCount;
				
			if (!showing) alpha = 1 - alpha;
			
			ProductionPanel.this.repaint();
		}
		
		/**
		 * Ignores requests that match the current visibility or a fade already running in the same
		 * direction; a request in the other direction restarts from frame 0. With frameCount 1 the
		 * first tick ends the fade.
		 */
		public void startFade(boolean add)
		{
			
			if (!add && !isVisible()) return;
			
			if (add && isVisible()) return;
			
			if (timer.isRunning() && add && showing) return;
			
			if (timer.isRunning() && !add && !showing) return;
			
			if (effectsEnabled && allowShow)
			{
				frameCount = 6;
			}
			
			else
			{
				frameCount = 1;
			}
			
			showing = add;
			
			frame = 0;
			
			timer.start();
		}
		
		/**
		 * Full opacity whenever no fade is running.
		 */
		public float getAlpha()
		{
			if (timer.isRunning()) return alpha;
			
			return 1.0f;
		}
	}
	
	/**
	 * Polls the mouse position over the top frame and clears the keep visible
	 * flag once the mouse is left of the panel's right edge.
	 */
	private class MouseWatcher implements ActionListener
	{
		/**
		 * Polls every 100 ms.
		 */
		private Timer timer = new Timer(100, this);
		
		public MouseWatcher()
		{
			timer.setRepeats(true);
			
			timer.start();
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The timer starts during field setup, before the constructor assigns topFrame, so
			// early ticks can find it null.
			if (topFrame == null) return;
			
			checkPosition(topFrame.getMousePosition());
		}
		
		public void start()
		{
			timer.start();
		}
		
		public void stop()
		{
			timer.stop();
		}
		
		/**
		 * getMousePosition gives null when the pointer is outside the frame. The point is in
		 * top-frame coordinates and is compared with the panel's right edge.
		 */
		private void checkPosition(Point p)
		{
			if (p == null | !ProductionPanel.this.isVisible()) return;
			
			if (p.x < ProductionPanel.this.getX() + ProductionPanel.this.getWidth())
			{
				keepVisible = false;
			}
		}
	}
	
	public void setAllowShow(boolean allowShow)
	{
		this.allowShow = allowShow;
	}
	
	/**
	 * Sets the button state only, without storing a preference or telling the workspace as
	 * togglePinned does.
	 */
	public void setPinned(boolean pinned)
	{
		pinButton.setSelected(pinned);
	}
	
	/**
	 * Records whether the panel sits in its own ProductionWindow, and which.
	 */
	public void setDetached(boolean detached, ProductionWindow window)
	{
		this.detached = detached;
		
		detachedWindow = window;
	}
	
	public boolean isDetached()
	{
		return detached;
	}
	
	public ProductionWindow getDetachedWindow()
	{
		return detachedWindow;
	}
	
	/**
	 * Also enables or disables the table and refreshes both buttons' states.
	 */
	@Override
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		
		table.setEnabled(b);
		
		updateButtonStates();
	}
			
	/**
	* Prints a copy of the production sheet table.
	*/
	public void printSheet()
	{
		// Commits any open edit so the print copy sees it.
		stopEditing();
		
		// Saving first means loadColumnWidths inside setupColumns gives the print copy the widths
		// currently on screen.
		saveColumnWidths();
		
		// A separate model and table over the same sheetData, so hiding empty columns for printing
		// leaves the on-screen table untouched.
		SheetTableModel tableModel = new SheetTableModel();
		
		JTable t = new JTable(tableModel);
		
		t.getTableHeader().setFont(new Font("Dialog", Font.PLAIN, 10));
		
		t.setFont(new Font("Dialog", Font.PLAIN, 11));
		
		t.setShowHorizontalLines(true);
		
		t.setShowVerticalLines(true);
		
		t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		setupColumns(t);

		hideEmptyColumns(t);
	
		updateRowHeights(t);
		
		new ProductionPrinter(application, t, drill).printSheet();
		
	}
	
	public void importSheet()
	{
		// Commits any open edit, shows the load dialog, then resizes rows for the loaded data.
		stopEditing();
		
		new ProductionFiler(application, table, drill).showLoadDialog();
		
		updateRowHeights(table);
		
	}
	
	public void exportSheet()
	{
		stopEditing();
		
		new ProductionFiler(application, table, drill).showSaveDialog();
	}
	
	
	
	
	/**
	 * The size to store for the detached window, using the saved height
	 * when the panel is collapsed.
	 */
	Dimension desiredSize()
	{
		return new Dimension(getWidth(), Math.max(getHeight(), savedHeight));
	}
	
	/**
	 * Toggles the detached window's collapse: a height of exactly 20 counts as collapsed and is
	 * restored to savedHeight; any other height is remembered before collapsing to 20.
	 */
	@Override
	public void onDoubleClick()
	{
		if (detachedWindow == null) return;
		
		if (getHeight() == 20)
		{
			detachedWindow.setSize(new Dimension(getWidth(), savedHeight));
		}
		
		else
		{
			savedHeight = getHeight();
			detachedWindow.setSize(new Dimension(getWidth(), 20));
		}
	}
	
	
	public synchronized void addSheetListener(PageEventListener pel)
	{
		listeners.addElement(pel);
	}
	
	public synchronized void removeSheetListener(PageEventListener pel)
	{
		listeners.removeElement(pel);
	}
	
	
	/**
	 * Builds a SelectionChanged event for the frame and passes it to each listener in registration
	 * order.
	 */
	public void fireSelectionChanged(int frame, boolean sideEffect)
	{
		PageEvent e = new PageEvent(this, "SelectionChanged", frame);
		
		for (int index = 0; index < listeners.size(); ++index)
		{
			PageEventListener l = (PageEventListener)listeners.elementAt(index);
			
			l.onPageSelected(e);
		}
	}
	
	public void fireMarkerMoved(int frame, Property item)
	{
		PageEvent e = new PageEvent(this, "MarkerMoved", frame, item);
		
		for (int index = 0; index < listeners.size(); ++index)
		{
			PageEventListener l = (PageEventListener)listeners.elementAt(index);
			
			l.onMarkerMoved(e);
		}
	}
	
	/**
	 * Forwards an event built elsewhere to each listener's onPageChanged.
	 */
	public void fireSheetEvent(PageEvent e)
	{
		for (int index = 0; index < listeners.size(); ++index)
		{
			PageEventListener l = (PageEventListener)listeners.elementAt(index);
			
			l.onPageChanged(e);
		}
	}
	
	/**
	 * Edits a cell in one JTextArea per editor; a double press opens a larger input dialog.
	 * stopCellEditing always returns true and resizes the rows once the value is written.
	 */
	private class TextAreaCellEditor extends AbstractCellEditor implements TableCellEditor, MouseListener
	{

		JTextArea textArea = new JTextArea();
		
		public TextAreaCellEditor()
		{
			textArea.setFont(new Font("Dialog", Font.PLAIN, 11));
			
			textArea.addMouseListener(this);
		}
		
		@Override
		public Object getCellEditorValue()
		{
			// Leading and trailing whitespace is trimmed before the value goes to the model.
			return textArea.getText().trim();
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// The cast requires String cell values, which columns 6 to 10 supply.
			textArea.setText((String)value);

			return textArea;
		}
		
		@Override
		public boolean stopCellEditing()
		{
			// super notifies the table, which writes the value through setValueAt; only then are
			// row heights recomputed for the new text.
			super.stopCellEditing();
			
			updateRowHeights(table);
			
			return true;
		}
		
		@Override
		public void mouseClicked(MouseEvent e)
		{
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{
		}

		@Override
		public void mouseExited(MouseEvent e)
		{
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
			
			// Only a double press opens the dialog; single presses go to the text area as usual.
			if (e.getClickCount() != 2) return;
			
			TextInputDialog s = new TextInputDialog(application, textArea.getText());
			
			s.setVisible(true);
			
			if (s.isAccepted())
			{
				textArea.setText(s.getText());
			}
			
			// Keeps the panel shown after the dialog, then commits the accepted text, or the
			// unchanged text if the dialog was cancelled.
			keepVisible = true;
			
			stopCellEditing();
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			
		}
		
	}

	/**
	 * One JTextArea is reused for every cell, with its text reset on each call; selection and
	 * focus are not drawn.
	 */
	private class TextAreaCellRenderer implements TableCellRenderer
	{

		JTextArea textArea = new JTextArea();
		
		public TextAreaCellRenderer()
		{
			textArea.setFont(new Font("Dialog", Font.PLAIN, 11));
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			
			textArea.setText((String)value);
			
			return textArea;
		}
	}
	
	
	/**
	 * A class used internally by the table to supply values as they are needed
	 */
	private class SheetTableModel extends AbstractTableModel
	{
		

		
		/**
		 * Zero rows until sheetData has been assigned.
		 */
		@Override
		public int getRowCount()
		{
			if (sheetData == null) return 0;
			
			return sheetData.countVisible();
		}
		
		@Override
		public int getColumnCount()
		{
			return columnNames.length;
		}
		
		@Override
		public Object getValueAt(int row, int col)
		{
			
			Property propertyItem = sheetData.getAt(row);
		
			if (col == 0)
			{
				// Column 0 shows labelForIndex(row, true) for each row.
				return sheetData.labelForIndex(row, true);
			}
						
			if (col == 1) return Boolean.valueOf(propertyItem.getSubset());
			
			if (col == 2) return Integer.valueOf(propertyItem.number);
			
			if (col == 3) return Integer.valueOf(propertyItem.getPreviousDelta());
			
			if (col == 4) return propertyItem.getAlias();
			
			if (col == 5) return propertyItem.getText();
			
			if (col == 6) return propertyItem.getValue(1);
			
			if (col == 7) return propertyItem.getValue(2);
			
			if (col == 8) return propertyItem.getValue(3);
			
			if (col == 9) return propertyItem.getValue(4);
			
			if (col == 10) return propertyItem.getValue(5);
			
			return "";
		}
		
		
		/**
		 * Row 0, column 0 parses a starting number: "12" sets 12, while "abc" resets it to 1.
		 * Columns 2 and 3 are never written.
		 */
		@Override
		public void setValueAt(Object value, int row, int col)
		{
			Property item = sheetData.getAt(row);
			
			if (row == 0 && col == 0)
			{
				try
				{
				sheetData.setFirstNumber(Integer.parseInt((String)value));
				}
				catch (NumberFormatException e)
				{
					sheetData.setFirstNumber(1);
				}
			}
									
			if (col == 1) item.setSubsetAndRefresh(((Boolean)value).booleanValue());

			if (col == 4 ) item.setAlias((String)value);
			
			if (col == 5 ) item.setText((String)value);
			
			if (col == 6) setMarkerText(item, row, 1, (String)value);
			
			if (col == 7) setMarkerText(item, row, 2, (String)value);
			
			if (col == 8) setMarkerText(item, row, 3, (String)value);
			
			if (col == 9) setMarkerText(item, row, 4, (String)value);
			
			if (col == 10) setMarkerText(item, row, 5, (String)value);

		}
		
		@Override
		public boolean isCellEditable(int row, int col)
		{
			// Only the first row's label cell is editable, for the starting number; the number and
			// delta columns are read-only.
			if (row == 0 && col == 0) return true;
			
			if (col == 0 || col == 2 || col == 3)  return false;
			
			return true;
		}
		
		@Override
		public String getColumnName(int col)
		{
			return columnNames[col];
		}
		
		public int getColumnWidth(int col)
		{		
			return columnWidths[col];
		}
	
		/**
		 * The Boolean and Integer classes make JTable use its checkbox and numeric renderers for
		 * columns 1 to 3.
		 */
		@Override
		public Class getColumnClass(int col)
		{
			if (col == 1) return Boolean.class;
			
			if (col == 2) return Integer.class;
			
			if (col == 3) return Integer.class;
			
			return String.class;
		}
		
		
		/**
		 * A method that handles the setting of the row height when
		 * the value of a marker field is changed.
		 */
		private void setMarkerText(Property item, int row, int index, String text)
		{
			item.setValue(index, text);
			
			int rHeight = 20;
		
			if (expandRowsBox.isSelected())
			{
				rHeight = Math.max(20, (item.getMaxLines() + 1) * lineHeight);
			}
						
			table.setRowHeight(row, rHeight);
		}
	}

}
