package py3d;

import app.browser.config.StringResources;
import app.axis.GridView;
import app.curve.Drill;
import app.geometry.MapView;
import app.realview.AvatarListener;
import app.realview.ModifiedKey;
import app.realview.RealViewApp;
import app.license.FileUtil;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.Preferences;
import py3d.dialog2.PurchaseInfoDialog;
import py3d.editor.DrawingEditor;
import app.menutools.AboutDialog;
import py3d.settings.FactoryResetDialog;
import py3d.settings.SettingsEvent;
import py3d.settings.SettingsListener;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import net.roydesign.mac.MRJAdapter;

/**
 * MainFrame creates the main application JFrame. ApplicationState is used as
 * its menubar.
 */
public class MainFrame extends JFrame {
	private GridView settings = new GridView((String) null);
	private Drill session = new Drill();
	private DrawingEditor controller = new DrawingEditor(session, settings);
	public final DrawingEditor editor = controller;
	private Application context = new Application(this, session, controller, settings);

	private WorkspaceView mainPanel = null;
	public ApplicationState menuBar = null;
	private String launchFile = null;
	private boolean autoPlay;
	private boolean startupCompleted = false;

	private final AvatarListener renderListener = new AvatarListener() {

		@Override
		public void onAttached(RealViewApp.SequenceItem sequence) {
			controller.refreshViews();
			new DelayedAction().start();
		}

		@Override
		public void onAttachmentChanged(RealViewApp.SequenceItem sequence) {
			new DelayedAction().start();
		}

		@Override
		public void onKeyPressed(ModifiedKey key) {
			new PendingEventPost(key);
		}
	};

	long startTime = 0;

	public MainFrame(String fileToOpen) {
		try {
			System.out.println("TEST_NEW_PERFORMER_FIX enabled for testing.");
			System.out.println("TEST_REAL_VIEW_WINDOW_DONT_FOCUS enabled for testing.");
			System.out.println("TEST_TEXTPROP_PRINT_SIZE enabled for testing.");
			System.out.println("TEST_PRINT_FONT_SIZE enabled for testing.");
			System.out.println("TEST_COMPOUND_PUSH_PATCH enabled for testing.");
			System.out.println("TEST_PLAY_PLAY_PATCH enabled for testing.");

			// The flag is read before it is overwritten on the next line. autoPlay is therefore
			// true only when the previous launch set STARTED and never reached the DONE write in
			// finishStartup.
			autoPlay = context.getNetworkHandler().isStartupStatus(Preferences.STATUS_STARTED);
			context.getNetworkHandler().setStartupStatus(Preferences.STATUS_STARTED);

			/* Make sure the resources are using the right language */
			String language = context.getNetworkHandler().getDisplayString("Language", "default");
			// All three resource classes get the locale before any window or menu is built below,
			// so their texts come up in the chosen language.
			py3d.app.StringResources.setLocale(language);
			app.format.StringResources.setLocale(language);
			StringResources.setLocale(language);

			setIconImage(getToolkit().getImage(context.getPreferences().getImagePath("icon16.png")));
			launchFile = fileToOpen;
			// The workspace view must exist first, because the menubar takes it as a constructor
			// argument.
			mainPanel = new WorkspaceView(this, session, controller, context);
			menuBar = new ApplicationState(mainPanel, session, controller, context);
			setJMenuBar(menuBar);

			// This runs after menuBar is assigned, since the close and quit listeners call
			// menuBar.runExit.
			initListeners();
		} catch (Exception e) {
			// Any startup failure shows an error, offers the factory reset dialog, and then ends
			// the process with status 0.
			new JOptionPane();
			JOptionPane.showMessageDialog(this,
					py3d.app.StringResources.getText("Theater.9"),
					py3d.app.StringResources.getText("Theater.10"),
					JOptionPane.ERROR_MESSAGE);
			new FactoryResetDialog(context, null).setVisible(true);
			e.printStackTrace();
			System.exit(0);
		}
	}

	/**
	 * Create the window, resize and quit listeners.
	 * 
	 * @throws Exception
	 */
	private void initListeners() throws Exception {
		// With a null layout, children are not arranged automatically; onResized calls
		// layoutWindows to position them.
		getContentPane().setLayout(null);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				menuBar.exit();
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				onResized(evt);
			}
		});
		MRJAdapter.addQuitApplicationListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onQuit();
			}
		});
	}

	/**
	 * Completes the startup once the delay timer has fired.
	 */
	private void finishStartup() {
		if (startupCompleted) return;
		startupCompleted = true;
		updateTitle();
		installKeyFilter();
		showStartupDialog();

		mainPanel.createNavigator();
		mainPanel.createSelectionTool();
		mainPanel.createToolbox();
		mainPanel.createVisualsTool();
		mainPanel.getInfoPanel();
		mainPanel.getWindow();
		mainPanel.getMiscPanel();
		if (autoPlay) mainPanel.setPerspectiveEnabled(true);
		else mainPanel.attachToolBar();

		// From this point a later launch no longer sees STARTED, so it will not auto-play.
		context.getNetworkHandler().setStartupStatus(Preferences.STATUS_DONE);
		loadInitialFile(launchFile);
		mainPanel.repaintAll();
		mainPanel.refreshToolBar();

		// Player-edition licenses switch the perspective view into player mode after the initial
		// file is loaded.
		if (context.getUpdater().hasEdition(LicenseManager.FLAG_DRILL_PLAYER)) mainPanel.setPerspectiveEnabled(true);

		// Listeners are bound only after the panels above have been created and the document
		// loaded.
		mainPanel.addListeners();
		menuBar.startupFinished();
		context.getScheduler().start();
		controller.clearSelection();
	}

	/**
	 * Forward a quit request to the menubar.
	 * 
	 */
	private void onQuit() {
		menuBar.exit();
	}

	/**
	 * Update the title of the application
	 * 
	 */
	public void updateTitle() {
		LicenseManager license = context.getUpdater();
		String title = " " + license.getEditionName();
		// The title is built by appending. For example, a blocked license gives "
		// <edition><Theater.15 text><block date>)   <trial text>". The registered name is added
		// only for non-player editions.
		if (license.isRestricted()) title += py3d.app.StringResources.getText("Theater.12");
		if (license.isBlocked()) title += py3d.app.StringResources.getText("Theater.15")
				+ license.formatBlockDate(3) + ")";

		if (license.hasEdition(LicenseManager.FLAG_DRILL_PLAYER)) {
			title += "   " + license.describeTrial(false);
		} else {
			title += "   " + license.describeTrial(false) + "   " + license.getRegisteredName(true);
		}
		setTitle(title);
	}

	/**
	 * Loads the given file if it is a .3dj or .3dz file. Otherwise the
	 * autostart file is loaded if it exists, else a drill is opened or the
	 * menubar creates a new document, depending on the license.
	 * 
	 * @param fileToOpen
	 */
	private void loadInitialFile(String fileToOpen) {
		String autoStart = fileToOpen;
		boolean started = false;

		// Only a .3dj or .3dz argument is loaded directly. Any other argument, or none, falls
		// through to the autostart or new-document path.
		if (autoStart != null) {
			if (FileUtil.hasExtension(autoStart, ".3dj")) started = true;
			if (FileUtil.hasExtension(autoStart, ".3dz")) started = true;
		}

		if (started) {

			try {
				context.getViewManager().loadDrill(session, autoStart, null, true);
			} catch (Exception ex) {
				new JOptionPane();
				JOptionPane
						.showMessageDialog(
								this,
								py3d.app.StringResources.getText("Theater.20") + autoStart,
								py3d.app.StringResources.getText("Theater.21"),
								JOptionPane.ERROR_MESSAGE);
			}

		}

		else {

			// The autostart file is used only when no .3dj or .3dz file was passed. Without it, a
			// drill is opened for licenses matching MASK_ALL; otherwise a new document is created.
			if (FileUtil.exists(context.getPreferences().getLibraryPath("autoStart.3dj")))
				try {
					context.getViewManager().loadDrill(session, context.getPreferences().getLibraryPath("autoStart.3dj"),
							null, true);
				} catch (Exception ex) {
					new JOptionPane();
					JOptionPane
							.showMessageDialog(
									this,
									py3d.app.StringResources.getText("Theater.22")
											+ "autoStart.3dj",
									py3d.app.StringResources.getText("Theater.23"), JOptionPane.ERROR_MESSAGE);
				}
			else if (context.getUpdater().hasEdition(LicenseManager.MASK_ALL))
				context.getViewManager().newDrill(session);
			else context.getViewManager().newDrill(session);
		}
	}

	/**
	 * Shows the purchase info dialog unless the license is deauthorized.
	 * 
	 */
	private void showStartupDialog() {
		// A deauthorized license never sees the purchase info dialog.
		if (context.getUpdater().isDeauthorized()) return;

		PurchaseInfoDialog dialog = new PurchaseInfoDialog(this, context, context.getStorage().getHomeUrl());
		dialog.showIfNeeded();
	}

	/**
	 * Paints with antialiasing and quality rendering hints.
	 */
	public void paint(Graphics g) {
		// The hints are set before super.paint so the frame's children are drawn with them.
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		super.paint(g);
		// The menubar is repainted after every frame paint.
		menuBar.repaint();
	}

	/**
	 * Prints hierarchy events
	 */
	protected void processHierarchyEvent(HierarchyEvent e) {
		System.out.println("HierarchyEvent:" + e);
	}

	/**
	 * When the window is opened, the remaining setup is done and the delayed
	 * startup is scheduled. Closing the window exits through the menubar.
	 */
	protected void processWindowEvent(final WindowEvent e) {
		e.getID();
		// The opening setup runs once, on WINDOW_OPENED. The settings listener refreshes the title
		// whenever the Licensing/Key setting changes.
		if (e.getID() == WindowEvent.WINDOW_OPENED) {

			context.getNetworkHandler().getPrefs().addListener(new SettingsListener() {
				@Override
				public void settingsChanged(SettingsEvent evt) {
					if (evt.matchesSection("Licensing")) {
						if (evt.matchesKey("Key")) {
							updateTitle();
						}
					}
				}
			});
			context.start();
			context.getSceneLoader().createFoldersAndTools(mainPanel, menuBar, controller);
			session.setSettings(context.getNetworkHandler().buildDefaults());

			if (context.getUpdater().hasInstallDate()) new AboutDialog(this, context).showAbout(true);

			// If the view can start now, finishStartup is simply delayed. Otherwise, with
			// PerspectiveView enabled (the default is true), startup waits for the render
			// listener's onAttached, which starts the delay itself. With it disabled, startup is
			// delayed right away.
			if (context.getViewRenderer().checkLockupTrace(mainPanel.getOverview().getCanvas())) new DelayedAction().start();
			else {
				if (context.getNetworkHandler().getDisplayBoolean("PerspectiveView", true)) {
					mainPanel.getOverview().addStateListener(renderListener);
					mainPanel.getOverview().startRendering();

				} else {
					new DelayedAction().start();
				}
			}
		}
		// Closing also exits through the menubar, as the window listener added in initListeners
		// does.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) menuBar.exit();
	}

	/**
	 * Lays out the workspace windows again when the frame is resized.
	 * 
	 * @param e
	 */
	private void onResized(ComponentEvent e) {
		mainPanel.layoutWindows();
	}

	/**
	 * Catches all key events of the application so that they can be redirected
	 * if needed.
	 */
	private void installKeyFilter() {
		// The listener sees key events from every component in the application. Events that are
		// not KeyEvents are dropped by the empty catch.
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent evt) {
				try {
					handleKey((KeyEvent) evt);
				} catch (ClassCastException f) {
				}
			}
		}, java.awt.AWTEvent.KEY_EVENT_MASK);
	}

	/**
	 * Handles a received key event and decides whether to remap it or not. This is
	 * done by checking the source of the event.
	 * 
	 * @param evt
	 */
	private void handleKey(KeyEvent evt) {

		// Only KEY_PRESSED is remapped. KEY_TYPED and KEY_RELEASED pass through untouched.
		if (evt.getID() != KeyEvent.KEY_PRESSED) return;

		// Key events from a map view are redirected to the main panel
		// and fired as accelerator keys.

		if (MapView.class.isInstance(evt.getSource())) {

			// The copy carries the main panel as its source, so the main panel handles it as its
			// own key. The original event still reaches its first target as well.
			KeyEvent redirect = new KeyEvent(mainPanel.getMainPanel(), evt.getID(), evt.getWhen(), evt.getModifiers(),
					evt.getKeyCode(), evt.getKeyChar());

			mainPanel.getMainPanel().dispatchEvent(redirect);

			menuBar.clickAccelerator(evt.getKeyCode(), evt.getModifiers());

		}

		// Key events from the production sheet

		else if (mainPanel.isInProductionSheet((Container) evt.getSource())) {

			KeyEvent redirect = new KeyEvent(mainPanel.getMainPanel(), evt.getID(), evt.getWhen(), evt.getModifiers(),
					evt.getKeyCode(), evt.getKeyChar());

			mainPanel.getMainPanel().dispatchEvent(redirect);

			// Navigation and clipboard keys stay local to an enabled production sheet and are not
			// fired as accelerators. They are still dispatched to the main panel above.
			if (mainPanel.getProductionSheet().isEnabled()) {

				// These keys are not fired as accelerator keys
				// while the production sheet is enabled.

				if (evt.getKeyCode() == KeyEvent.VK_LEFT) return;
				if (evt.getKeyCode() == KeyEvent.VK_RIGHT) return;
				if (evt.getKeyCode() == KeyEvent.VK_UP) return;
				if (evt.getKeyCode() == KeyEvent.VK_DOWN) return;
				if (evt.getKeyCode() == KeyEvent.VK_HOME) return;
				if (evt.getKeyCode() == KeyEvent.VK_END) return;
				if (evt.getKeyCode() == KeyEvent.VK_TAB) return;
				if (evt.getKeyCode() == KeyEvent.VK_PAGE_UP) return;
				if (evt.getKeyCode() == KeyEvent.VK_PAGE_DOWN) return;
				if (evt.getKeyCode() == KeyEvent.VK_ACCEPT) return;
				if (evt.getKeyCode() == KeyEvent.VK_COPY) return;
				if (evt.getKeyCode() == KeyEvent.VK_CUT) return;
				if (evt.getKeyCode() == KeyEvent.VK_PASTE) return;

			}

			menuBar.clickAccelerator(evt.getKeyCode(), evt.getModifiers());

		}

		else if (mainPanel.isInPerspectiveFrame((Container) evt.getSource())) {

			menuBar.clickAccelerator(evt.getKeyCode(), evt.getModifiers());

		}

		// Forward the keys to the main panel and to this frame.

		else if (mainPanel.isInInfoWindow((Container) evt.getSource())) {

			KeyEvent redirect = new KeyEvent(mainPanel.getMainPanel(), evt.getID(), evt.getWhen(), evt.getModifiers(),
					evt.getKeyCode(), evt.getKeyChar());

			mainPanel.getMainPanel().dispatchEvent(redirect);

			// The same copy is also dispatched to this frame.
			dispatchEvent(redirect);

		}

		else if (mainPanel.isInTopPanels((Container) evt.getSource())) {

			KeyEvent redirect = new KeyEvent(mainPanel.getMainPanel(), evt.getID(), evt.getWhen(), evt.getModifiers(),
					evt.getKeyCode(), evt.getKeyChar());

			mainPanel.getMainPanel().dispatchEvent(redirect);

		}

		else if (mainPanel.isInSelectionTool((Container) evt.getSource())) {

			// Delete is held back here, presumably so it acts only within the selection tool. The
			// code only shows that it is not forwarded.
			KeyEvent redirect = new KeyEvent(mainPanel.getMainPanel(), evt.getID(), evt.getWhen(), evt.getModifiers(),
					evt.getKeyCode(), evt.getKeyChar());

			// A Delete key is not forwarded

			if (redirect.getKeyCode() != KeyEvent.VK_DELETE) mainPanel.getMainPanel().dispatchEvent(redirect);

		}

		else if (mainPanel.isInVisuals((Container) evt.getSource())) {

			KeyEvent redirect = new KeyEvent(mainPanel.getMainPanel(), evt.getID(), evt.getWhen(), evt.getModifiers(),
					evt.getKeyCode(), evt.getKeyChar());

			// A Delete key is not forwarded

			if (redirect.getKeyCode() != KeyEvent.VK_DELETE) mainPanel.getMainPanel().dispatchEvent(redirect);

		}

	}

	/**
	 * Forward a quit request to the menubar.
	 * 
	 */
	public void shutdown() {
		menuBar.exit();
	}

	/**
	 * Runs finishStartup once, two seconds after start.
	 */
	private class DelayedAction implements ActionListener {
		/**
		 * This is a one-shot 2000 ms timer. Each instance calls finishStartup once, and every
		 * started instance makes its own call.
		 */
		private Timer timer = new Timer(2000, this);

		public DelayedAction() {
			timer.setRepeats(false);
		}

		public void actionPerformed(ActionEvent evt) {
			finishStartup();
		}

		public void start() {
			timer.start();
		}
	}

	/**
	 * Dispatches a key received from the 3D view to this frame on the next timer
	 * tick.
	 */
	private class PendingEventPost implements ActionListener {
		private Timer timer;
		private ModifiedKey event;

		public PendingEventPost(ModifiedKey evt) {
			event = evt;
			// A 1 ms one-shot timer defers the dispatch to a later Swing timer event, after the
			// current callback from the 3D view has returned.
			timer = new Timer(1, this);
			timer.setRepeats(false);
			timer.start();
		}

		public void actionPerformed(ActionEvent evt) {
			// The key is rebuilt with the main panel as its component and is then dispatched to
			// this frame.
			dispatchEvent(event.toKeyEvent(mainPanel.getMainPanel()));
		}

	}

}
