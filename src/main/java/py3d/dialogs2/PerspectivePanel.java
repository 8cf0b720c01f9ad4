/*
 * A dockable panel hosting a 3D MapView scene, a toolbar of four toggle buttons, and mouse
 * handlers that turn presses and drags into zoom steps, drag rotation or panning. Listeners on the
 * drawing editor, the display settings, the document model, the navigator and the workspace canvas
 * keep the scene's overlay, filter and current column in step with the rest of the application.
 * viewMode holds TOOL_TILT while the panel is collapsed to a title strip and TOOL_ZOOM while
 * expanded. Docked and floating positions are kept separately. When a PerspectiveWindow is
 * attached, sizes and locations are applied to that window instead. The busy and sceneReady flags
 * gate refreshScene, so overlay updates are skipped during minimize clicks, mouse releases, and
 * while the navigator control is hidden.
 */
package py3d.dialogs2;

import app.curve.SceneEvent;
import app.curve.Drill;
import app.curve.PageListenerAdapter;
import app.curve.SortedItemList;

import app.axis.ChartPanel;
import app.axis.GridView;

import app.geometry.LayerStore;
import app.geometry.MapView;
import app.geometry.SelectionEvent;

import py3d.WorkspaceView;
import py3d.anchor.SelectionListener;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.control.CommandListener;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.HandleListener;
import py3d.settings.SettingsEvent;
import py3d.settings.SettingsListener;
import py3d.ui.ControlWidget;
import py3d.ui.DockPanel;
import py3d.ui.MenuToggleButton;

import layout.BoxLayoutAdapter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

public class PerspectivePanel extends DockPanel {

	//
	// Constants.
	//
	private static final String TITLE = "Perspective";
	private final int TOOL_NONE = 0;
	private final int TOOL_TILT = 1;
	private final int TOOL_ZOOM = 0;
	private final int TOOL_HAND = 1;
	private final int TOOL_MINIMIZE = 2;
	private final int TOOL_COUNT = 3;

	//
	// Core references.
	//
	private Frame parentFrame;
	private Application session;
	private Preferences preferences;
	private GridView renderSettings;
	private MapView sceneView;

	//
	// UI state.
	//
	private PerspectiveWindow detachedWindow = null;
	private ChartPanel glCanvas = null;
	private DrawingEditor editor;
	private WorkspaceView workspace;
	private String panelTitle = "3D Perspective View";

	//
	// Runtime state.
	//
	private boolean dragging = false;
	private boolean busy = false;
	private boolean initialized = false;
	private int viewMode = TOOL_HAND;
	private int buttonHeight = 14;
	private int buttonWidth = 20;

	//
	// Camera manipulation state.
	//
	private boolean userDragging = false;
	/**
	 * Holds the value set by the setXxxTool methods. The mouse handlers read it: TOOL_MINIMIZE
	 * zooms, TOOL_COUNT pans on drag, and TOOL_TILT drives beginDrag, updateDrag and endDrag.
	 */
	private int activeTool = TOOL_HAND;
	private MenuToggleButton tiltButton;
	private MenuToggleButton zoomButton;
	private MenuToggleButton handButton;
	private MenuToggleButton minimizeButton;
	private Cursor savedCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	/**
	 * Pan reference point, updated only while panning.
	 */
	private int lastMouseY = 0;
	private int lastMouseX = 0;
	private boolean previewing = false;
	private boolean sceneReady = false;
	private JPanel contentPanel = new JPanel();
	public static int VIEW_DOCKED = 0;
	public static int VIEW_FLOATING = 1;

	//
	// Window geometry.
	//
	private static int DOCKED_WIDTH = 368;
	private static int DOCKED_HEIGHT = 205;
	private int savedWidth;
	private int savedHeight;
	/**
	 * A value of -1 means no position has been remembered yet, so applyLayout leaves the current
	 * location alone.
	 */
	private int dockedX = -1;
	private int dockedY = -1;
	private int floatX = -1;
	private int floatY = -1;
	private int lastViewMode = VIEW_DOCKED;

	//
	// Visual attention state.
	//
	private Color baseColor;

	//
	// Timer-based blinking.
	//
	private Timer blinkTimer = new Timer(500, new ActionListener() {

		// Each 500 ms tick swaps the control colour between red and baseColor. The timer runs from
		// showMessage(..., true) until showMessage(..., false) stops it and restores baseColor.
		public void actionPerformed(ActionEvent event) {

			if (getControlColor() == baseColor)
				setControlColor(Color.red);
			else
				setControlColor(baseColor);
		}
	});

	/**
	 * Exceptions from initComponents are printed and swallowed.
	 */
	public PerspectivePanel() {

		try {
			initComponents();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Order matters. The buttons and sceneView must exist before initComponents, which touches
	 * them. baseColor is read only after the toolbar is built, so blinking restores the panel's
	 * settled colour. The background set after initComponents replaces MapView.groundColour. The
	 * panel starts collapsed with the tilt tool selected.
	 */
	public PerspectivePanel(DrawingEditor editor, WorkspaceView workspace, Drill document, Application application) {

		super("Perspective", DockPanel.visibleByDefault, application);

		try {

			panelTitle = StringResources.getText("perspective.PerspectivePanel.2");
			parentFrame = application.getDialogs().getFrame();

			setControlText(panelTitle);

			renderSettings = editor.viewport;
			session = application;
			preferences = application.getNetworkHandler();

			this.editor = editor;
			this.workspace = workspace;
			tiltButton = new MenuToggleButton(application.getPreferences().getImagePath("tiltTool.png"));
			zoomButton = new MenuToggleButton(application.getPreferences().getImagePath("zoomTool.png"));
			handButton = new MenuToggleButton(application.getPreferences().getImagePath("handTool.png"));
			minimizeButton = new MenuToggleButton(application.getPreferences().getImagePath("minimizeTool.png"));

			sceneView = new MapView(parentFrame, application.getPreferences().getFigurinesDir(), document);

			initComponents();

			buildToolbar();
			setCollapsed(true);
			setTiltTool(true);

			baseColor = getControlColor();

			sceneView.setBackground(application.getDialogs().getBaseColor());

			bindListeners(document);

			applyPreferences();

			sceneView.restartRenderTimer();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initComponents() throws Exception {

		tiltButton.setFocusPainted(false);
		zoomButton.setFocusPainted(false);
		handButton.setFocusPainted(false);
		minimizeButton.setFocusPainted(false);

		sceneView.setBackground(MapView.groundColour);
		sceneView.setInteractionMode(TOOL_HAND);

		// With a null layout, sceneView is placed only through setBoundsSafe, and onResized keeps
		// contentPanel sized to its host.
		contentPanel.setLayout(null);

		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent event) {
				onResized(event);
			}
		});

		contentPanel.add(sceneView);

		setCenterContent(contentPanel);

		sceneView.invalidate();
		invalidate();
	}

	/**
	 * Puts the editor's nodes on the scene as an overlay, but only when no minimize click or mouse
	 * release is in progress and the navigator control is shown.
	 */
	private void refreshScene() {

		if (busy)
			return;

		if (!sceneReady)
			return;

		sceneView.setOverlay(editor.nodes);
		sceneView.flushPending();
	}

	/**
	 * Runs without checking any flags, so the overlay is removed even while refreshScene would be
	 * skipped.
	 */
	private void clearScene() {
		sceneView.setOverlay(null);
		sceneView.flushPending();
	}

	/** Shows the scene with view settings stored in a preset slot. */
	void showPage(double[] view) {
		sceneView.setViewState(view);
		sceneView.flushPending();
	}

	/** The current view settings of the scene, as stored in a preset slot. */
	double[] getViewParameters() {
		return sceneView.getViewState();
	}

	/**
	 * All listeners live for the panel's lifetime. None is removed, not even in dispose.
	 */
	private void bindListeners(Drill model) {

		editor.addListener(new HandleListener() {

			@Override
			public void onReset(py3d.editor.SelectionEvent event) {
				clearScene();
			}

			@Override
			public void onGrow(py3d.editor.SelectionEvent event) {
				refreshScene();
			}

			@Override
			public void onInit(py3d.editor.SelectionEvent event) {
				refreshScene();
			}
		});

		session.getNetworkHandler().getPrefs().addListener(new SettingsListener() {

			@Override
			public void settingsChanged(SettingsEvent event) {
				applyPreferences();
			}
		});

		model.addListener(new PageListenerAdapter() {

			@Override
			public void onPageSelected(SceneEvent event) {
				refreshCanvasIfVisible();
			}

			@Override
			public void onPageHidden(SceneEvent event) {

				// Flushes only when the hidden page is the one the scene currently shows.
				if (event.getVertexIndex() == sceneView.getCurrentIndex())
					sceneView.flushPending();
			}

			@Override
			public void onPageOpened(SceneEvent event) {

				if (event.getVertexIndex() == sceneView.getCurrentIndex())
					sceneView.flushPending();
			}

			@Override
			public void onPageLocked(SceneEvent event) {

				// An index of -1 matches any page. For example, with the scene on column 3, an
				// event for -1 or 3 rebuilds the objects, while an event for 5 is ignored.
				boolean canvasChanged = (event.getVertexIndex() == -1) |
											(event.getVertexIndex() == sceneView.getCurrentIndex());

				if (canvasChanged) {
					sceneView.updateObjects();
					sceneView.flushPending();
				}
			}

			@Override
			public void onPageAdded(SceneEvent event) {

				// Clearing dragging lets onSelect react again after a removal blocked it. The
				// scene is then sent back to column 0, variant 0.
				dragging = false;
				refreshCanvasIfVisible();
				clearScene();
				sceneView.scheduleRender(0, 0);
			}

			@Override
			public void onPageRemoved(SceneEvent event) {
				// Blocks onSelect until the next page is added.
				dragging = true;
			}

			@Override
			public void onItemChanged(SelectionEvent event) {

				// Restores the plain title and stops any blinking started by onItemRemoved.
				showMessage(panelTitle, false);
				sceneView.refresh();
			}

			@Override
			public void onItemAdded(SelectionEvent event) {
				sceneView.refresh();
			}

			@Override
			public void onItemSelected(SelectionEvent event) {

				showMessage(panelTitle, false);
				sceneView.refresh();
			}

			@Override
			public void onItemRemoved(SelectionEvent event) {

				// Shows the removed item's name and starts the red blink, which continues until an
				// item is changed or selected.
				showMessage(StringResources.getText("perspective.PerspectivePanel.7") + event.getName(), true);
			}
		});

		workspace.getNavigator().addListener(new CommandListener() {

			@Override
			public void controlShown(ControlEvent event) {
				// sceneReady is what lets refreshScene and onStart restore the overlay. The filter
				// follows the editor's selected shapes while the control is shown.
				sceneReady = true;
				refreshScene();
				sceneView.setFilter(editor.selectedShapes);
			}

			@Override
			public void controlHidden(ControlEvent event) {
				sceneReady = false;
				clearScene();
				sceneView.setFilter((SortedItemList) null);
			}
		});

		workspace.getCanvas().addTrackListener(new SelectionListener() {

			@Override
			public void onStop(ViewChangeEvent event) {
				clearScene();

				// userDragging is true between a press and release in the scene, so track events
				// do not move the view while the user is dragging in it.
				if (sceneView.getCurrentIndex() != event.getColumn() && !userDragging)
					sceneView.scheduleRender(event.getColumn(), 0);
			}

			@Override
			public void onSelect(ViewChangeEvent event) {

				if (dragging)
					return;

				// Renders when either the column or the variant differs. For example, a scene at
				// column 2, variant 0 receiving column 2 with offset 1 schedules render(2, 1).
				boolean shouldRefresh = (sceneView.getCurrentIndex() != event.getColumnIndex()) |
												(sceneView.getCurrentVariant() != event.getOffsetX());

				if (shouldRefresh && !userDragging)
					sceneView.scheduleRender(event.getColumnIndex(), event.getOffsetX());
			}

			@Override
			public void onStart(ViewChangeEvent event) {

				// While zoom mode is on, the overlay and filter are removed. When it ends, they
				// come back only if the navigator control is shown.
				previewing = event.getZoom() == ViewChangeEvent.MODE_ON;

				if (event.getZoom() == ViewChangeEvent.MODE_ON) {
					clearScene();
					sceneView.setFilter((SortedItemList) null);
				} else if (sceneReady) {
					refreshScene();
					sceneView.setFilter(editor.selectedShapes);
				}

				if (sceneView.getCurrentIndex() != event.getColumnIndex())
					sceneView.scheduleRender(event.getColumnIndex(), 0);
			}
		});

		sceneView.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent event) {
				onMousePressed(event);
			}

			public void mouseReleased(MouseEvent event) {
				onMouseReleased(event);
			}
		});

		sceneView.addMouseMotionListener(new MouseMotionAdapter() {

			public void mouseDragged(MouseEvent event) {
				onMouseDragged(event);
			}
		});
	}

	@Override
	public void onDoubleClick() {

		// Acts as a toggle: a collapsed panel (TOOL_TILT) expands, and an expanded one collapses.
		setCollapsed(viewMode != TOOL_TILT);
	}

	private void applyPreferences() {

		// "PerspectiveV4" defaults to false, giving SHOW_NONE. "FlashPace" defaults to true.
		if (session.getNetworkHandler().getDisplayBoolean("PerspectiveV4", false))
			sceneView.setUseSimpleRender(MapView.SHOW_ALL);
		else
			sceneView.setUseSimpleRender(MapView.SHOW_NONE);

		sceneView.setPerFrameColour(session.getNetworkHandler().getDisplayBoolean("FlashPace", true));
	}

	private void showMessage(String text, boolean blink) {

		setControlText(text);

		if (blink)
			blinkTimer.start();
		else {
			blinkTimer.stop();
			setControlColor(baseColor);
		}
	}

	private void buildToolbar() {
		JPanel mainPanel;

		setControlSize(16);
		setControlSide(ControlWidget.HORIZONTAL);
		setToolTip(StringResources.getText("perspective.PerspectivePanel.10"));

		tiltButton.setSize(new Dimension(buttonWidth, buttonHeight));
		tiltButton.setToolTipText(StringResources.getText("perspective.PerspectivePanel.11"));
		tiltButton.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent event) {

				// While collapsed, clicks on the three tool buttons are ignored. Alt-click resets
				// the scene drag instead of changing tools. The other two tools are switched off
				// first, so their cursor restore runs before this tool saves the cursor it will
				// later restore.
				if (viewMode == TOOL_TILT)
					return;

				if (event.isAltDown())
					sceneView.resetDrag();
				else {
					setHandTool(false);
					setZoomTool(false);
					setTiltTool(!tiltButton.isSelected());
				}
			}
		});
		zoomButton.setSize(new Dimension(buttonWidth, buttonHeight));
		zoomButton.setToolTipText(StringResources.getText("perspective.PerspectivePanel.12"));
		zoomButton.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent event) {

				if (viewMode == TOOL_TILT)
					return;

				if (event.isAltDown()) {
					sceneView.resetDrag();
				} else {
					setHandTool(false);
					setTiltTool(false);
					setZoomTool(!zoomButton.isSelected());
				}
			}
		});
		handButton.setSize(new Dimension(buttonWidth, buttonHeight));
		handButton.setToolTipText(StringResources.getText("perspective.PerspectivePanel.13"));
		handButton.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent event) {

				if (viewMode == TOOL_TILT)
					return;

				if (event.isAltDown()) {
					sceneView.resetDrag();
				} else {
					setZoomTool(false);
					setTiltTool(false);
					setHandTool(!handButton.isSelected());
				}
			}
		});
		minimizeButton.setSize(new Dimension(buttonWidth, buttonHeight));
		minimizeButton.setToolTipText(StringResources.getText("perspective.PerspectivePanel.14"));
		minimizeButton.setSelected(true);
		minimizeButton.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent event) {

				// busy also makes refreshScene return early while the panel is being collapsed or
				// expanded. The button appears selected while the panel is collapsed.
				if (busy)
					return;

				busy = true;

				if (viewMode == TOOL_ZOOM) {
					minimizeButton.setSelected(true);
					setCollapsed(true);
				} else {
					minimizeButton.setSelected(false);
					setCollapsed(false);
					sceneView.flushPending();
				}

				busy = false;
			}
		});
		// Buttons appear in the order minimize, hand, tilt, zoom in the east area.
		mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayoutAdapter());
		mainPanel.add(minimizeButton);
		mainPanel.add(handButton);
		mainPanel.add(tiltButton);
		mainPanel.add(zoomButton);

		setEastContent(mainPanel);
	}

	/**
	 * Disposes any previous canvas before building a 1024 by 1024 view, so only one is held at a
	 * time. On failure, glCanvas stays null and false is returned after a message dialog.
	 */
	private synchronized boolean refreshCanvas() {

		if (glCanvas != null) {
			remove(glCanvas);
			glCanvas.disposeBuffer();
			glCanvas = null;
		}

		try {
			glCanvas = sceneView.createView(renderSettings, 1024, 1024);
			add(glCanvas);
			glCanvas.redraw();
			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
			JOptionPane.showMessageDialog(this, StringResources.getText("perspective.PerspectivePanel.15"));
			return false;
		}
	}

	/**
	 * Checks only the right edge. For example, on a 1920-wide screen, a panel at x 1700 with width
	 * 368 overshoots by 148 and moves to x 1547.
	 */
	private void keepOnScreen() {

		Dimension dimension = getToolkit().getScreenSize();

		if ((getX() + getWidth()) - dimension.width > 0)
			setLocation(dimension.width - getWidth() - 5, getY());
	}

	/**
	 * Does nothing unless a window is attached. The panel is kept 20 px shorter than the window,
	 * and the scene is inset 2 px in width and by the control mode plus 5 px in height.
	 */
	private void resizeContent(int width, int height) {

		if (detachedWindow == null)
			return;

		setSize(width, height - 20);
		detachedWindow.setSize(width, height);
		setBoundsSafe(0, 0, getWidth() - 2, getHeight() - getControlMode() - 5);
	}

	private void resizeToDimension(Dimension dimension) {

		if (dimension != null)
			resizeContent(dimension.width, dimension.height);
	}

	/**
	 * Acts only on a real state change, so repeated calls do not overwrite savedCursor with the
	 * tool's own cursor. Switching off always sets activeTool to TOOL_ZOOM.
	 */
	private void setTiltTool(boolean on) {

		if (on && !tiltButton.isSelected()) {

			tiltButton.setSelected(true);
			activeTool = TOOL_TILT;
			savedCursor = sceneView.getCursor();
			setCursorSafe(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
		} else if (!on && tiltButton.isSelected()) {

			tiltButton.setSelected(false);
			activeTool = TOOL_ZOOM;
			setCursorSafe(savedCursor);
		}
	}

	private void setZoomTool(boolean on) {

		if (on && !zoomButton.isSelected()) {

			zoomButton.setSelected(true);
			activeTool = TOOL_MINIMIZE;
			savedCursor = sceneView.getCursor();
			setCursorSafe(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		} else if (!on && zoomButton.isSelected()) {

			zoomButton.setSelected(false);
			activeTool = TOOL_ZOOM;
			setCursorSafe(savedCursor);
		}
	}

	private void setHandTool(boolean on) {

		if (on && !handButton.isSelected()) {

			handButton.setSelected(true);
			activeTool = TOOL_COUNT;
			savedCursor = sceneView.getCursor();
			setCursorSafe(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		} else if (!on && handButton.isSelected()) {

			handButton.setSelected(false);
			activeTool = TOOL_ZOOM;
			setCursorSafe(savedCursor);
		}
	}

	/**
	 * Writes the current location into the slot of the mode being left, not the mode being
	 * entered.
	 */
	private void rememberLocation() {

		if (lastViewMode == VIEW_FLOATING) {
			floatX = getLocation().x;
			floatY = getLocation().y;
		}

		if (lastViewMode == VIEW_DOCKED) {
			dockedX = getLocation().x;
			dockedY = getLocation().y;
		}
	}

	/**
	 * With a window attached, only the saved size is reapplied. Otherwise, the location is
	 * remembered when the mode actually changes, and the panel is sized to the docked size or 800
	 * by 455 when floating. Any remembered position for the new mode is then restored and kept on
	 * screen. The call always leaves the panel marked expanded.
	 */
	public void applyLayout(int mode) {

		savedCursor = getCursor();
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (detachedWindow != null) {

			setSize(savedWidth, savedHeight);
			setBoundsSafe(0, 0, getWidth() - 5, getHeight() - getControlMode() - 5);
		} else {

			if (mode == VIEW_DOCKED && lastViewMode == VIEW_FLOATING)
				rememberLocation();

			if (mode == VIEW_FLOATING && lastViewMode == VIEW_DOCKED)
				rememberLocation();

			if (mode == VIEW_DOCKED) {
				setSize(DOCKED_WIDTH, DOCKED_HEIGHT);
				setBoundsSafe(0, 0, getWidth() - 5, getHeight() - getControlMode() - 5);

				if (dockedX != -1)
					setLocation(dockedX, dockedY);

				keepOnScreen();
			} else {

				boolean wide = session.getUpdater().hasEdition(LicenseManager.TIER_BASIC);

				wide = false;

				if (wide) {
					setSize(parentFrame.getWidth() - 10, parentFrame.getHeight() - 120);
					setLocation(0, 0);
				} else {
					setSize(800, 455);

					if (floatX != -1)
						setLocation(floatX, floatY);
				}

				setBoundsSafe(0, 0, getWidth() - 5, getHeight() - getControlMode() - 5);
				keepOnScreen();
			}
		}

		lastViewMode = mode;
		viewMode = TOOL_ZOOM;

		setCursor(savedCursor);
	}

	/**
	 * Collapsing saves the current size and shrinks the panel to a 19 px strip. Expanding replays
	 * applyLayout for the last mode, creates the canvas once, and then stores the location. The
	 * state is mirrored to any attached window.
	 */
	private void setCollapsed(boolean collapsed) {

		this.setCursorSafe(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (collapsed) {

			sceneView.setVisible(false);
			savedHeight = getHeight();
			savedWidth = getWidth();
			setSize(DOCKED_WIDTH, 19);
			rememberLocation();
			viewMode = TOOL_TILT;
		} else {

			rememberLocation();
			applyLayout(lastViewMode);
			ensureCanvas();
			sceneView.setVisible(true);
			viewMode = TOOL_ZOOM;
			sceneView.flushPending();
			saveLocation();
		}

		if (detachedWindow != null)
			detachedWindow.setCollapsed(collapsed);

		setCursorSafe(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Attaching always shows the scene expanded and then restores the stored location onto the
	 * window.
	 */
	public void attachWindow(PerspectiveWindow window) {

		detachedWindow = window;
		ensureCanvas();
		sceneView.setVisible(true);
		minimizeButton.setSelected(false);
		viewMode = TOOL_ZOOM;
		sceneView.flushPending();
		restoreLocation((Rectangle) null);
	}

	/**
	 * One-time setup. initialized is set before calling refreshCanvasIfVisible, which returns
	 * early unless the flag is true.
	 */
	private void ensureCanvas() {

		if (initialized)
			return;

		setBoundsSafe(0, 0, getWidth() - 5, getHeight() - getControlMode() - 5);

		initialized = true;

		refreshCanvasIfVisible();
	}

	/**
	 * Rebuilds the canvas and hands its background image to the scene. It does nothing while the
	 * panel is hidden or before ensureCanvas has run.
	 */
	private void refreshCanvasIfVisible() {

		if (!isVisible() || !initialized)
			return;

		sceneView.resetScene();

		if (refreshCanvas()) {

			sceneView.setImage(glCanvas.getBackgroundImage());
			sceneView.flushPending();
		}
	}

	private void onMousePressed(MouseEvent event) {

		if (detachedWindow != null)
			detachedWindow.deselectAll();

		userDragging = true;

		// Control-click zooms by -0.5 instead of 0.5. In pan mode the press does nothing, because
		// panning happens in onMouseDragged.
		if (activeTool == TOOL_MINIMIZE) {
			if (event.isControlDown())
				sceneView.zoom(-0.5D);
			else
				sceneView.zoom(0.5D);
		} else if (activeTool == TOOL_COUNT) {
		} else if (activeTool == TOOL_TILT)
			sceneView.beginDrag(event.getX(), event.getY());
	}

	private void onMouseReleased(MouseEvent event) {

		userDragging = false;
		// busy stays set across the repaint and endDrag, so any refreshScene triggered meanwhile
		// is skipped.
		busy = true;

		repaint();

		if (activeTool == TOOL_TILT)
			sceneView.endDrag(event.getX(), event.getY());

		busy = false;
	}

	private void onMouseDragged(MouseEvent event) {

		if (activeTool == TOOL_TILT)
			sceneView.updateDrag(event.getX(), event.getY());
		else if (activeTool == TOOL_COUNT) {

			// Each drag event pans a fixed 0.015 step per axis, whatever the distance moved, and
			// the horizontal direction is inverted. For example, moving right and down gives dx
			// -0.015 and dy 0.015.
			double dy = 0.0D;
			double dx = 0.0D;

			if (event.getY() > lastMouseY)
				dy = 0.015D;

			if (event.getY() < lastMouseY)
				dy = -0.015D;

			if (event.getX() > lastMouseX)
				dx = -0.015D;

			if (event.getX() < lastMouseX)
				dx = 0.015D;

			sceneView.panBy(dx, dy);

			lastMouseX = event.getX();
			lastMouseY = event.getY();
		}
	}

	private void onResized(ComponentEvent event) {

		// The 20 px matches the height difference resizeContent keeps between the window and the
		// panel.
		if (detachedWindow != null)
			contentPanel.setSize(detachedWindow.getWidth(), detachedWindow.getHeight() - 20);
		else
			contentPanel.setSize(getWidth(), getHeight());
	}

	public void setCursorSafe(Cursor cursor) {
		sceneView.setCursor(cursor);
	}

	public Cursor currentCursor() {
		return sceneView.getCursor();
	}

	public void setBusy(boolean flag) {

		if (sceneView != null)
			sceneView.resetLayers(flag);
	}

	public void disposeScene() {

		if (sceneView != null)
			sceneView.refresh();
	}

	public LayerStore currentRenderer() {
		return sceneView == null ? null : sceneView.getLayerStore();
	}

	public void setBoundsSafe(int x, int y, int w, int h) {
		sceneView.setBounds(x, y, w, h);
	}

	public double[] currentMatrix() {
		return sceneView.getViewState();
	}

	public void setMatrix(double[] m) {
		sceneView.setViewState(m);
		sceneView.flushPending();
		sceneView.repaint();
	}

	@Override
	public void onShow() {

		// For example, with a parent at x 100 and width 1200, the window's x is 100 + 600 - 184 =
		// 516.
		if (detachedWindow != null)
			detachedWindow.setLocation(
				(parentFrame.getX() + parentFrame.getWidth() / 2) - DOCKED_WIDTH / 2,
				parentFrame.getY() + 80
			);
		else
			this.setLocation((parentFrame.getWidth() / 2) - getWidth() / 2, 4);

		resizeContent(DOCKED_WIDTH, DOCKED_HEIGHT);
	}

	@Override
	public void saveLocation() {

		if (detachedWindow != null)
			preferences.setPanelLocation(getLocationKey(), detachedWindow.getLocation());
		else
			preferences.setPanelLocation(getLocationKey(), this.getLocation());

		// The size is saved only when the panel is not collapsed, so the 19 px strip is never
		// stored as the panel's size.
		if (viewMode != TOOL_TILT)
			if (detachedWindow != null)
				preferences.setPanelSize(getLocationKey(), detachedWindow.getSize());
			else
				preferences.setPanelSize(getLocationKey(), this.getSize());
	}

	@Override
	public void restoreLocation(Rectangle rectangle) {

		// With no stored location, onShow places the panel at its default. A stored size is
		// reapplied only to an attached window.
		Point point = preferences.getPanelLocation(getLocationKey());

		if (point == null) {
			onShow();
		} else {
			if (detachedWindow != null)
				detachedWindow.setLocation(point);
			else
				setLocation(point);

			if (detachedWindow != null)
				resizeToDimension(preferences.getPanelSize(getLocationKey()));
		}
	}

	public void dispose() {
		sceneView.removeAll();
	}

}
