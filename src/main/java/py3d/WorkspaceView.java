/*
 * Assembles and manages the panels of the main window. The constructor builds every panel, stacks
 * the docked ones in a null-layout JLayeredPane inside the MainFrame and registers them as child
 * windows of the stage panel. The windows vector lists the panels that are currently docked, and
 * the loops for layout, visibility, cursor and saving or restoring bounds walk it. A panel that
 * has been popped out is reached through its separate window field, which is handled only when
 * non-null. After construction, addListeners hooks preference changes into applySettings, which
 * creates or removes the perspective view, moves the production sheet between docked and popup,
 * and docks or detaches the tool bar.
 */
package py3d;

import app.ftp.job.FileEvent;
import app.ftp.job.FileEventAdapter;
import app.curve.Drill;
import app.geometry.LayerStore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.JLayeredPane;

import py3d.analysis.ClinicMenu;
import py3d.anchor.TrackPanel;
import app.console.ConsolePanel;
import app.console.ConsoleWindow;
import py3d.control.ControlPanel;
import py3d.control.ControlWindow;
import py3d.dialog2.VisualsChangedDialog;
import py3d.ui.DockPanel;
import py3d.editor.DrawingEditor;
import app.startup.RealViewWindow;
import py3d.dialogs2.PerspectivePanel;
import py3d.dialogs2.PerspectiveWindow;
import py3d.productionSheet.ProductionPanel;
import py3d.productionSheet.ProductionWindow;
import py3d.selectionhistory.ProductionDialog;
import py3d.selectionhistory.SelectionHistoryPanel;
import py3d.settings.SettingsEvent;
import py3d.settings.SettingsListener;
import py3d.canvas.StageWindow;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.Preferences;
import py3d.bridge.routing.ToolPalette;
import py3d.bridge.routing.ToolWindow;
import py3d.visuals.EditorWindow;
import py3d.visuals.VisualsEditorPanel;

public class WorkspaceView {

	private Application project;
	private Preferences settings;
	private ClinicMenu dockManager;

	private Drill host;
	private JLayeredPane layeredPane = new JLayeredPane();
	private MainFrame window;
	private DrawingEditor viewHost;
	/**
	 * windowAt casts every element to DockPanel, so anything added here must be a DockPanel or the
	 * loops throw ClassCastException.
	 */
	private Vector windows = new Vector();

	private TrackPanel canvas;
	private StageWindow mainPanel;
	private ToolPalette toolBar;
	private ConsolePanel toolbox;
	private ControlPanel navigator;
	private DockPanel miscPanel;

	private SelectionHistoryPanel selectionTool = null;
	private VisualsEditorPanel visualsPanel = null;
	private ProductionPanel productionSheetPanel = null;
	private PerspectivePanel perspectiveView = null;

	/**
	 * Each of these holds the separate window hosting a popped-out panel; null means that panel
	 * has no window of its own, and the save, restore, relayout and repaint methods skip its popup
	 * branch.
	 */
	private ProductionWindow productionSheetFrame = null;
	private PerspectiveWindow perspectiveFrame = null;
	private ConsoleWindow toolboxFrame = null;
	private ToolWindow detachedToolBar = null;

	private ProductionDialog selectionHistory = null;
	private RealViewWindow overview = null;
	private EditorWindow visualsTool;
	private ControlWindow infoWindow = null;

	/**
	 * Construction order matters: canvas is passed into mainPanel and toolBar, and setSheet needs
	 * the production and overview panels to exist. The production sheet is not put in windows
	 * here; it is docked later by setProductionSheetPopup(false). applyModel runs last, once the
	 * whole view is wired.
	 */
	public WorkspaceView(MainFrame frame, Drill drill, DrawingEditor editor, Application application) {
		window = frame;
		this.host = drill;
		viewHost = editor;
		project = application;

		settings = application.getNetworkHandler();

		dockManager = application.getDesignStore();

		canvas = new TrackPanel(frame, application, drill);
		navigator = new ControlPanel(this, drill, application);
		mainPanel = new StageWindow(this, drill, canvas, editor, application);
		toolBar = new ToolPalette(mainPanel, canvas, application);
		toolbox = new ConsolePanel(this, editor, drill, application);
		productionSheetPanel = new ProductionPanel(this, application, drill);
        selectionTool = new SelectionHistoryPanel(this, application, drill, editor);
        overview = new RealViewWindow(this, application, drill, editor);
        visualsPanel = new VisualsEditorPanel(this, application, drill, editor);
		miscPanel = new DockPanel("Misc", DockPanel.visibleByDefault, application);
		
		canvas.setSheet(productionSheetPanel, overview);

		miscPanel.setVisible(false);
		productionSheetPanel.setVisible(false);

		windows.add(canvas);
		windows.add(mainPanel);
		windows.add(navigator);
		windows.add(miscPanel);
		// This takes the stage size at construction time; layoutWindows and relayout set it again
		// after panels are shown.
		editor.viewport.setViewSizeFrom(mainPanel.getStagePanel().getSize());

		// With no layout manager the pane never places its children; each panel sets its own
		// bounds through onShow or restoreLocation.
		layeredPane.setLayout(null);
		// PALETTE_LAYER lies above FRAME_CONTENT_LAYER, so navigator, misc and tool bar float over
		// the canvas and main panel. Position 0 puts the navigator on top within its layer, while
		// -1 places a panel at the bottom of its layer.
		layeredPane.add(navigator, JLayeredPane.PALETTE_LAYER, 0);

		layeredPane.add(miscPanel, JLayeredPane.PALETTE_LAYER, -1);
		layeredPane.add(toolBar, JLayeredPane.PALETTE_LAYER, -1);
		layeredPane.add(canvas, JLayeredPane.FRAME_CONTENT_LAYER, -1);
		layeredPane.add(mainPanel, JLayeredPane.FRAME_CONTENT_LAYER, -1);
		frame.getContentPane().add(layeredPane);

		mainPanel.addChildWindow(toolBar);
		mainPanel.addChildWindow(navigator);
		mainPanel.addChildWindow(toolbox);
		mainPanel.addChildWindow(miscPanel);
		mainPanel.addChildWindow(selectionTool);
		mainPanel.addChildWindow(visualsPanel);

		application.applyModel(this);

	}

	/**
	 * Rendering is stopped only while the overview is actually on screen.
	 */
	public void stopOverviewRendering() {

		if (overview != null && overview.isShowing()) {
			overview.stopRendering();
		}
	}

	/**
	 * Must be called once, after construction. Every preference change reruns applySettings.
	 * Banned, approved and finished events dispose the perspective scene when a perspective view
	 * exists; progress and abort events do nothing.
	 */
	public void addListeners() {

		settings.getPrefs().addListener(new SettingsListener() {
			@Override
			public void settingsChanged(SettingsEvent evt) {
				applySettings(evt);
			}
		});

		project.getScheduler().addListener(new FileEventAdapter() {

			@Override
			public void onFileProgress(FileEvent evt) {
			}

			@Override
			public void onInstallationBanned(FileEvent evt) {
				if (perspectiveView != null) {
					perspectiveView.disposeScene();
				}
			}

			@Override
			public void onInstallationApproved(FileEvent evt) {
				if (perspectiveView != null) {
					perspectiveView.disposeScene();
				}
			}

			@Override
			public void onJobFinished(FileEvent evt) {
				if (perspectiveView != null) {
					perspectiveView.disposeScene();
				}
			}

			@Override
			public void onJobAborted(FileEvent evt) {
			}
		});

	}

	public void stopPerspectiveView() {
		if (perspectiveView != null) {
			perspectiveView.repaint();
		}
	}

	public void setPerspectiveEnabled(boolean value) {
		if (perspectiveView != null) {
			perspectiveView.setBusy(value);
		}
	}

	/**
	 * Returns null while no perspective view exists.
	 */
	public LayerStore getPerspectiveScene() {
		return (perspectiveView == null) ? null : perspectiveView.currentRenderer();
	}

	/**
	 * Synchronized so that two settings events cannot interleave their edits to windows, the
	 * layered pane and the child-window list. The direction tab is added at most once, and only
	 * when the license lacks the basic tier.
	 */
	public synchronized void applySettings(SettingsEvent evt) {

		if (settings.getDisplayBoolean("PerspectiveClassicView", false)) {
			createPerspectiveView();
		} else {
			removePerspectiveView();
		}

		if (overview != null) {
			overview.setVisible(settings.getDisplayBoolean("PerspectiveView", true));
		}

		if (!project.getUpdater().hasEdition(LicenseManager.TIER_BASIC) && !toolbox.hasDirectionTab()) {
			toolbox.addDirectionTab();
		}

		if (settings.getDisplayBoolean("ProductionSheet", true)) {
			// With the default type "Popup" the argument is false, so the sheet is docked; any
			// other type string passes true and pops it out.
			setProductionSheetPopup(!settings.getDisplayString("ProductionSheetType", "Popup").equalsIgnoreCase("Popup"));
		} else {
			// When the sheet is switched off, it is hidden and also taken out of all three docked
			// structures, so no loop touches it afterwards.
			hideProductionSheet();
			windows.remove(productionSheetPanel);
			layeredPane.remove(productionSheetPanel);
			mainPanel.removeChildWindow(productionSheetPanel);

		}

		// restoreToolBar acts only when the toolbox holds the tool bar, and detachToolBar only
		// when it does not, so repeating this call leaves the tool bar where it is.
		if (settings.getDisplayBoolean("ToolBarView", true)) {
			restoreToolBar();
		} else {
			detachToolBar();
		}

		if (settings.getDisplayBoolean("ToolBarDetached", false)) {
			toolBar.onShow();
		}
	}

	/**
	 * Sizes the pane to the frame and re-shows only the docked panels that fall outside the
	 * content pane bounds. The stage size is read after mainPanel.onShow so the viewport gets the
	 * current size.
	 */
	public void layoutWindows() {

		layeredPane.setSize(window.getSize());

		for (int i = 0; i < windows.size(); i++) {
			DockPanel win = windowAt(i);
			if (!win.isContainedIn(window.getContentPane().getBounds(), false)) {
				win.onShow();
			}
		}

		mainPanel.onShow();
		canvas.onShow();
		canvas.reset();
		Dimension size = mainPanel.getStagePanel().getSize();
		viewHost.viewport.setViewSize(size.width, size.height);
	}

	/**
	 * Unlike layoutWindows, this re-shows every docked panel. With fullLayout it also re-shows
	 * popped-out panels, and a popped-out production sheet is docked again first, provided the
	 * sheet is enabled.
	 */
	public void relayout(boolean fullLayout) {

		layeredPane.setSize(window.getSize());

		for (int i = 0; i < windows.size(); i++) {
			windowAt(i).onShow();
		}
		if (fullLayout) {
			if (perspectiveView != null) {
				perspectiveView.onShow();
			}
			if (productionSheetFrame != null && settings.getDisplayBoolean("ProductionSheet", true)) {
				setProductionSheetPopup(false);
				productionSheetPanel.onShow();
			}
			if (toolboxFrame != null) {
				toolbox.onShow();
			}
			if (detachedToolBar != null) {
				toolBar.onShow();
			}
			if (selectionHistory != null) {
				selectionTool.onShow();
			}
			if (visualsTool != null) {
				visualsPanel.onShow();
			}
			if (infoWindow != null) {
				navigator.onShow();
			}
			if (overview != null) {
				overview.resetWindowBounds();
			}
			dockManager.positionAll();
		}

		Dimension size = mainPanel.getStagePanel().getSize();
		viewHost.viewport.setViewSize(size.width, size.height);

	}

	public void showAllWindows() {
		setWindowsVisible(true);
	}

	public void setWindowsVisible(boolean value) {
		for (int i = 0; i < windows.size(); i++) {
			windowAt(i).setVisible(value);
		}

		// The perspective panel is toggled directly only when it exists without a frame of its
		// own.
		if (perspectiveFrame == null && perspectiveView != null) {
			perspectiveView.setVisible(value);
		}
	}

	public MainFrame getWindow() {
		return window;
	}

	public TrackPanel getCanvas() {
		return canvas;
	}

	public ToolPalette getToolBarView() {
		return toolBar;
	}

	public ControlPanel getNavigator() {
		return navigator;
	}

	public ProductionPanel getProductionSheet() {
		return productionSheetPanel;
	}

	public boolean isInProductionSheet(Component comp) {
		return isDescendant(comp, productionSheetFrame);
	}

	public PerspectivePanel getPerspectiveView() {
		return perspectiveView;
	}

	public PerspectiveWindow getPerspectiveFrame() {
		return perspectiveFrame;
	}

	/**
	 * Walks up the parent chain from comp. A button inside a panel inside the frame matches after
	 * two steps, comp equal to the container matches at once, and a null container always gives
	 * false.
	 */
	private boolean isDescendant(Component comp, Container container) {

		if (container != null) {
			while (comp != null) {
				if (container == comp) {
					return true;
				}
				comp = comp.getParent();
			}
		}
		return false;
	}

	public boolean isInPerspectiveFrame(Component comp) {
		return isDescendant(comp, perspectiveFrame);
	}

	public StageWindow getMainPanel() {
		return mainPanel;
	}

	public DockPanel getMiscPanel() {
		return miscPanel;
	}

	public ConsolePanel getToolbox() {
		return toolbox;
	}

    public boolean isInToolBar(Component comp) {
		return isDescendant(comp, toolboxFrame);
	}

	public boolean isInSelectionTool(Component comp) {
		return isDescendant(comp, selectionHistory);
	}
    
    public boolean isInVisuals(Component comp) {
        return isDescendant(comp, visualsTool);
    }
    
    public boolean isInOverview(Component comp) {
        return isDescendant(comp, overview);
    }
    
    public boolean isInInfoWindow(Component comp) {
        return isDescendant(comp, infoWindow);
    }

	/**
	 * Only the first three panels of the dock manager, indexes 0 to 2, are checked.
	 */
	public boolean isInTopPanels(Component comp) {
		if (isDescendant(comp, dockManager.getPanel(0))) {
			return true;
		}
		if (isDescendant(comp, dockManager.getPanel(1))) {
			return true;
		}
		if (isDescendant(comp, dockManager.getPanel(2))) {
			return true;
		}
		return false;
	}

	private DockPanel windowAt(int index) {
		return (DockPanel) windows.elementAt(index);
	}

	/**
	 * Covers the docked panels and the perspective view; popped-out windows keep their own cursor.
	 */
	public void setWaitCursor() {
		for (int i = 0; i < windows.size(); i++) {
			windowAt(i).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		if (perspectiveView != null) {
			perspectiveView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	public void setDefaultCursor() {
		for (int i = 0; i < windows.size(); i++) {
			windowAt(i).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		if (perspectiveView != null) {
			perspectiveView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Stores the frame size and location under "Theater", then every docked panel's location. A
	 * popped-out panel is saved only when its window exists, and the production sheet also needs
	 * the sheet enabled.
	 */
	public void saveTheaterState() {

		settings.setPanelSize("Theater", window.getSize());
		settings.setPanelLocation("Theater", window.getLocation());

		for (int i = 0; i < windows.size(); i++) {
			windowAt(i).saveLocation();
		}

		if (perspectiveView != null) {
			perspectiveView.saveLocation();
		}

		if (productionSheetFrame != null && settings.getDisplayBoolean("ProductionSheet", true)) {
			productionSheetPanel.saveLocation();
		}

		if (toolboxFrame != null) {
			toolbox.saveLocation();
		}

		if (detachedToolBar != null) {
			toolBar.saveLocation();
		}

		if (selectionHistory != null) {
			selectionTool.saveLocation();
		}

		if (overview != null) {
			overview.saveWindowBounds();
		}

		if (visualsTool != null) {
			visualsPanel.saveLocation();
		}

		if (infoWindow != null) {
			navigator.saveLocation();
		}

		dockManager.saveAllBounds();
		
	}

	public void updateBounds() {

		for (int i = 0; i < windows.size(); i++) {
			// Docked panels are restored relative to the frame bounds, and popped-out ones below
			// with a null rectangle.
			windowAt(i).restoreLocation(window.getBounds());
		}

		if (perspectiveView != null) {
			perspectiveView.restoreLocation(window.getBounds());
		}

		// The production sheet is restored against the whole screen; on a 1920x1080 display this
		// rectangle is (0, 0, 1920, 1080).
		Rectangle fullScreen = new Rectangle(0, 0, (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth(),
				(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight());
		
		if (productionSheetPanel != null && settings.getDisplayBoolean("ProductionSheet", true)) {
			productionSheetPanel.restoreLocation(fullScreen);
		}

		if (toolboxFrame != null) {
			toolbox.restoreLocation((Rectangle) null);
		}

		if (detachedToolBar != null) {
			toolBar.restoreLocation((Rectangle) null);
		}

		if (selectionHistory != null) {
			selectionTool.restoreLocation((Rectangle) null);
		}

		if (overview != null) {
			overview.restoreWindowBounds((Rectangle) null);
		}

		if (visualsTool != null) {
			visualsPanel.restoreLocation((Rectangle) null);
		}

		if (infoWindow != null) {
			navigator.restoreLocation((Rectangle) null);
		}

		dockManager.restoreAllBounds();
	}

	public void refreshProductionSheetVisibility() {

		// Basic-tier editions never change the production sheet here.
		if (project.getUpdater().hasEdition(LicenseManager.TIER_BASIC)) {
			return;
		}

		if (settings.getDisplayBoolean("ProductionSheet", true)) {
			setProductionSheetPopup(!settings.getDisplayString("ProductionSheetType", "Popup").equalsIgnoreCase("Popup"));
		} else {
			hideProductionSheet();
		}
	}

	/**
	 * A popped-out sheet is first docked, which disposes its frame, and is then hidden and blocked
	 * from showing again.
	 */
	public void hideProductionSheet() {

		if (productionSheetFrame != null) {
			setProductionSheetPopup(false);
		}

		productionSheetPanel.setVisible(false);
		productionSheetPanel.setAllowShow(false);
	}

	/**
	 * The popup goes 100 px right and 40 px down from the main frame: a frame at (50, 20) puts it
	 * at (150, 60). When the popup already existed, only its location changes; on basic tier no
	 * frame exists and nothing moves.
	 */
	public void showProductionSheetPopup() {
		setProductionSheetPopup(true);
		Point loc = window.getLocation();
		loc.translate(100, 40);
		if (productionSheetFrame != null) {
			productionSheetFrame.setLocation(loc);
		}
	}

	/**
	 * true moves the panel into a new ProductionWindow, and false disposes that window and docks
	 * the panel again. The method returns early on basic tier, on a request for a popup that
	 * already exists, or on a request to dock a panel that is already docked. Glass mode is off
	 * while the sheet is a popup and on while it is docked.
	 */
	public void setProductionSheetPopup(boolean value) {

		if (project.getUpdater().hasEdition(LicenseManager.TIER_BASIC)) {
			return;
		}

		if (productionSheetFrame != null && value) {
			return;
		}

		if (value) {

			productionSheetPanel.setAllowShow(false);
			// Removing the panel from windows first keeps the layout, cursor and save loops from
			// treating it as docked once it lives in the popup.
			windows.remove(productionSheetPanel);

			layeredPane.remove(productionSheetPanel);
			mainPanel.removeChildWindow(productionSheetPanel);
			window.repaint();

			productionSheetFrame = new ProductionWindow(project.getDialogs(), productionSheetPanel);
			productionSheetPanel.restoreLocation((Rectangle) null);
			productionSheetFrame.setVisible(true);
			mainPanel.setGlassMode(false);

		} else {

			if (windows.indexOf(productionSheetPanel) != -1) {
				return;
			}

			if (productionSheetFrame != null) {
				productionSheetFrame.dispose();
			}

			productionSheetFrame = null;

			// When the sheet is disabled, the frame is still closed, but the panel is left out of
			// windows, the pane and the child windows.
			if (settings.getDisplayBoolean("ProductionSheet", true)) {

				windows.add(productionSheetPanel);

				layeredPane.add(productionSheetPanel, JLayeredPane.PALETTE_LAYER, 0);
				mainPanel.addChildWindow(productionSheetPanel);
			}

			productionSheetPanel.detachedWindow = null;
			productionSheetPanel.setAllowShow(true);

			productionSheetPanel.setDetached(false, null);
			productionSheetPanel.onShow();
			productionSheetPanel.showPanel(true);
			productionSheetPanel.setPinned(false);

			mainPanel.setGlassMode(true);
		}
	}

	/**
	 * Both fields are cleared so that a later createPerspectiveView builds a new panel and frame.
	 */
	private void removePerspectiveView() {
		if (perspectiveView != null) {
			windows.remove(perspectiveView);
			layeredPane.remove(perspectiveView);
		}
		if (perspectiveFrame != null) {
			perspectiveFrame.dispose();
		}
		perspectiveView = null;
		perspectiveFrame = null;
	}

	/**
	 * Returns unless the classic-view setting is on and no view exists yet, so repeated
	 * applySettings calls never build a second view.
	 */
	public void createPerspectiveView() {

		if (!project.getNetworkHandler().getDisplayBoolean("PerspectiveClassicView", false)) {
			return;
		}

		if (perspectiveView != null) {
			return;
		}

		perspectiveView = new PerspectivePanel(viewHost, this, host, project);
		perspectiveFrame = new PerspectiveWindow(perspectiveView, project);

		perspectiveFrame.setVisible(true);
		perspectiveView.attachWindow(perspectiveFrame);
		window.repaint();
	}

	/**
	 * Builds a new dialog on every call. It is shown only when StickAround is true, which is the
	 * default, and its location is restored afterwards.
	 */
	public void createSelectionTool() {

		selectionHistory = new ProductionDialog(project, selectionTool);

		if (project.getNetworkHandler().getControlPanelBoolean("SelectionHistoryTool", "StickAround", true)) {
			selectionHistory.setVisible(true);
		}

		selectionTool.restoreLocation((Rectangle) null);

	}

	/**
	 * Needs createSelectionTool to have run first, since selectionHistory stays null until then;
	 * the visuals and navigator setters below depend on their create methods in the same way.
	 */
	public void setSelectionToolVisible(boolean value) {
		selectionHistory.setReady(value);
		selectionHistory.setVisible(value);
	}

    public void createVisualsTool() {
        
        visualsTool = new EditorWindow(project, visualsPanel);
        
        if (project.getNetworkHandler().getControlPanelBoolean("VisualsTool", "StickAround", true)) {
            visualsTool.setVisible(true);
        }
        
        visualsPanel.restoreLocation((Rectangle)null);
        
    }

    public void setVisualsToolVisible(boolean value) {
        visualsTool.setVisibleAllowed(value);
        visualsTool.setVisible(value);
    }
    
    public VisualsEditorPanel getInfoPanel() {
        return visualsPanel;
    }

	public void createNavigator() {

		infoWindow = new ControlWindow(project, navigator);
		navigator.restoreLocation((Rectangle) null);
	}

	public void setNavigatorVisible(boolean value) {
		infoWindow.setVisible(value);
	}

	/**
	 * Re-lays out the tools, then docks or detaches the tool bar according to ToolBarView.
	 */
	public void refreshToolBar() {
		toolBar.layoutTools();
		if (project.getNetworkHandler().getDisplayBoolean("ToolBarView", true)) {
			attachToolBar();
		} else {
			detachToolBar();
		}
	}

	public void createToolbox() {
		toolboxFrame = new ConsoleWindow(project, toolbox);
		toolboxFrame.setVisible(true);
		toolbox.restoreLocation((Rectangle) null);
	}

	/**
	 * When not detached, the tool bar is appended to windows and to the bottom of the palette
	 * layer. Otherwise any earlier floating ToolWindow is disposed before a new one is shown.
	 */
	public void attachToolBar() {

		if (!settings.getDisplayBoolean("ToolBarDetached", false)) {

			windows.add(toolBar);
			layeredPane.add(toolBar, JLayeredPane.PALETTE_LAYER, -1);

		} else {

			if (detachedToolBar != null) {
				detachedToolBar.dispose();
			}
			detachedToolBar = new ToolWindow(project, toolBar);

			detachedToolBar.setVisible(true);
			toolBar.restoreLocation((Rectangle) null);
		}

	}

	/**
	 * Moves the tool bar into the toolbox. It does nothing if the toolbox already holds it, and it
	 * disposes any floating tool bar window.
	 */
	public void detachToolBar() {

		if (toolbox.hasToolBar()) {
			return;
		}

		mainPanel.removeChildWindow(toolBar);
		windows.remove(toolBar);
		layeredPane.remove(toolBar);
		toolbox.addToolBar(toolBar);

		if (detachedToolBar != null) {
			detachedToolBar.setVisible(false);
			detachedToolBar.dispose();
			detachedToolBar = null;
		}
		window.repaint();
	}

	public void restoreToolBar() {

		if (!toolbox.hasToolBar()) {
			return;
		}

		toolbox.removeToolBar();
		mainPanel.addChildWindow(toolBar);
		attachToolBar();
	}

	/**
	 * A small window gets a fixed 1024x768 at (240, 100). Otherwise the saved bounds are used only
	 * when they lie inside the work area, which holds exactly when their union with allowedRect is
	 * allowedRect itself.
	 */
	public void positionFrame() {

		if (settings.isSmallWindow()) {
			window.setSize(new Dimension(1024, 768));
			window.setLocation(240, 100);

		} else {

			Dimension size = settings.getPanelSize("Theater");
			Point point = settings.getPanelLocation("Theater");

			Dimension boundsSize = Toolkit.getDefaultToolkit().getScreenSize();

			Toolkit toolKit = Toolkit.getDefaultToolkit();
			Insets insets = toolKit.getScreenInsets(GraphicsEnvironment
					.getLocalGraphicsEnvironment().getDefaultScreenDevice()
					.getDefaultConfiguration());

			int xMin = insets.left;
			int yMin = insets.top;
			int xMax = (int) (boundsSize.getWidth()) - (insets.left + insets.right);
			int yMax = (int) (boundsSize.getHeight()) - (insets.top + insets.bottom);

			Rectangle allowedRect = new Rectangle(xMin, yMin, xMax, yMax);

			// Example: with a 40 px bottom taskbar on 1920x1080, allowedRect is (0, 0, 1920,
			// 1040). Saved bounds of 1900x900 at (100, 100) reach x = 2000, so the frame falls
			// back to 1920x1040 at (0, 0).
			if (size == null || point == null || !allowedRect.union(new Rectangle(point, size)).equals(allowedRect)) {
				window.setSize(xMax, yMax);
				window.setLocation(xMin, yMin);
				// force initial canvas refresh
				getCanvas().rewind();
				getMainPanel().refreshStage();

			} else {
				window.setSize(size);
				window.setLocation(point);
			}
		}
	}

	/**
	 * Has an effect only while the overview is visible.
	 */
	public void setOverviewVisible(boolean ready) {
		if (overview != null && overview.isVisible()) {
			overview.setActive(ready);
		}
	}

	public void setOverviewOpacity(boolean visible, int opacity) {
		if (overview != null && overview.isVisible()) {
			overview.setActiveAt(visible, opacity);
		}
	}

	public boolean isOverviewShowing() {

		if (overview == null) {
			return false;
		} else {
			return overview.isVisible();
		}
	}

	public RealViewWindow getOverview() {
		return overview;
	}

	public boolean hasOverview() {
		if (overview != null) {
			return true;
		} else {
			return false;
		}
	}

	public void repaintAll() {
		window.repaint();
		if (productionSheetFrame != null) {
			productionSheetFrame.repaint();
		}
		if (perspectiveFrame != null) {
			perspectiveFrame.repaint();
		}
		if (toolboxFrame != null) {
			toolboxFrame.repaint();
		}
		if (detachedToolBar != null) {
			toolBar.repaint();
		}
		if (selectionHistory != null) {
			selectionTool.repaint();
		}
		if (overview != null) {
			overview.repaint();
		}
		if (visualsTool != null) {
			visualsPanel.repaint();
		}
		if (infoWindow != null) {
			navigator.repaint();
		}

		dockManager.repaintAll();
	}
    
    /**
     * True only when the panel's apply action is enabled and the visuals window is visible;
     * visualsTool is read only after the first test passes.
     */
    public boolean isVisualsShowing() {
        return (visualsPanel == null) ? false:
           visualsPanel.isApplyEnabled() && visualsTool.isVisible();
    }

    public void applyVisuals(boolean confirmed, String msg) {
        
        if (visualsPanel == null) {
            return;
        }
        
        // When the "ApplyVisuals" prompt is turned off, the changes are applied at once; otherwise
        // they are applied only if the user approves the dialog.
        if (!project.getNetworkHandler().shouldShowPrompt("ApplyVisuals")) {
            visualsPanel.clickApply();
            return;
        }
        VisualsChangedDialog dlg = new VisualsChangedDialog(window, project);
        dlg.showMessage(confirmed, msg);
        if (dlg.isApproved()) {
            visualsPanel.clickApply();
        }
        
    }

	public void bringWindowsToFront() {

		System.out.println("Sort Windows - theaterWindowActivated");

		// The overview is raised last, so among these three windows it ends up in front.
		if (toolboxFrame != null) {
			toolboxFrame.toFront();
		}
        if (visualsTool != null) {
            visualsTool.toFront();
        }
		if (overview != null) {
			overview.toFront();
		}

	}

}
