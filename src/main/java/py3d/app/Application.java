/*
 * Builds and holds the application's shared services, and hands them through getters to the parts
 * that receive this object. The constructor first runs a StartupManager and exits the process if
 * it does not finish. It then creates each service from the installation and directory data that
 * manager returns, and passes this object to most of them. start() must be called afterwards to
 * set up the FTP job manager and run the LicenseManager's startup checks. applyModel() attaches a
 * workspace host once one exists. Events from the job manager drive licence blocking and the
 * update dialogs.
 */
package py3d.app;

import app.axis.GridView;
import app.curve.Drill;
import app.ftp.job.FileEventAdapter;
import app.ftp.job.FileEvent;
import app.ftp.job.FtpException;
import app.ftp.job.FtpJobManager;
import app.ftp.job.FtpPrivilegeList;
import app.browser.config.FtpSettings;
import app.license.ByteStringCodec;
import app.license.PrintController;
import py3d.WorkspaceView;
import py3d.analysis.ClinicMenu;
import py3d.control.ControlPanel;
import py3d.s.cache.ExternalFileCache;
import app.help.HelperManager;
import py3d.dialog.DrillFiler;
import py3d.dialog.RenderSettings;
import py3d.dialog3.RangeCounter;
import py3d.editor.DrawingEditor;
import py3d.event.UndoManager;
import py3d.matching.MatchModel;
import app.startup.StartupAssistant;
import py3d.settings.FactoryResetDialog;
import py3d.shortcuts.KeyBindings;

import java.awt.Frame;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Application {
	private HelperManager navigator;
	private PrintController bundleStore;
	private RenderSettings renderSettings;
	private DrillFiler viewManager;
	private MatchModel assetLibrary;
    private StartupAssistant viewRenderer;
	private ExternalFileCache statusBar;
    private RangeCounter menus;
    private WebLinks storage;
    private UndoManager projectManager;
    private AssetUpdater assetUpdater;
    private FrameStyle dialogs;
    private LicenseManager updater;
    private KeyBindings assetIndex;
    private FtpJobManager taskQueue;
    private UpdateChecker pageLoader;
    private PathConfig preferences;
    private AppSetup sceneLoader;
    private SelectionController resources;
    private Preferences networkHandler;

    private ClinicMenu designStore;
    private ControlPanel usageLog;
    /**
     * Owner of the dialogs from showWarning, reportError, showUpdateResult and the FtpException
     * path, and of the wizard from createWizard; it is set before anything else in the
     * constructor.
     */
    private Frame frame;

    public Application(JFrame parent, Drill scenes, DrawingEditor drawings, GridView views) {
    	try{
	    	this.frame = parent;

	    	StartupManager loader = new StartupManager();
	    	loader.start();
	    	// If startup does not finish, the process exits with status 0 before any service is
	    	// created.
	    	if (!loader.isFinished()) {
	    		System.exit(0);
	    	}
        storage = new WebLinks(loader.getInstallation());
	    	updater = new LicenseManager(parent, this, loader.getInstallation());
	    	preferences = loader.getDirectories();
	    	dialogs = new FrameStyle(parent);
        networkHandler = new Preferences(this, loader.getInstallation());
	    	viewRenderer = new StartupAssistant(this);
	    	taskQueue = new FtpJobManager();
	    	navigator = new HelperManager(this);
	    	projectManager = new UndoManager(this, scenes, drawings, views);
	    	statusBar = new ExternalFileCache(this, scenes);
	    	renderSettings = new RenderSettings(scenes, views);
	    	viewManager = new DrillFiler(this, drawings);
	    	assetLibrary = new MatchModel(scenes, views, drawings);
	    	bundleStore = new PrintController(loader.getInstallation());
	    	sceneLoader = new AppSetup(parent, this);
	    	pageLoader = new UpdateChecker(parent, this);
	    	designStore = new ClinicMenu(this, drawings, scenes);
	    	resources = new SelectionController(this, drawings, scenes);
	    	// Relies on preferences having been assigned from the loader above; it reads the
	    	// shortcut map file path from it.
	    	assetIndex = new KeyBindings(preferences.getShortcutMapFile());
	    	// Order matters here: the AssetUpdater constructor reads storage, updater, preferences
	    	// and networkHandler through this object's getters, so those must already be assigned
	    	// when this line runs.
	    	assetUpdater = new AssetUpdater(this);
	    	menus = new RangeCounter(this, drawings, scenes);

	    	// Add listeners
	    	drawings.setContext(this);
		// Reads the font path through getPreferences, which is already set at this point.
		views.setFontPath(getPreferences().getArialFontFile());
    	} catch (IOException exc) {
    		// An IOException from any step above shows an error dialog with the exception message
    		// and then exits with status 0, so a partly built instance is never returned.
    		JOptionPane.showMessageDialog(parent, StringResources.getText("Crew.0") + exc.getMessage(), StringResources.getText("Crew.1"), JOptionPane.ERROR_MESSAGE);
    		System.exit(0);
    	}
    }

    private void showWarning(String message_) {
    	JOptionPane.showMessageDialog(frame, StringResources.getText("Crew.2") + message_, StringResources.getText("Crew.3"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * The block is applied before the dialog is built, so the edition name and block description
     * shown reflect the new block code.
     */
    private void reportError(String code_) {
    	updater.blockWithMessage(code_);

    	JOptionPane.showMessageDialog(frame, StringResources.getText("Crew.4") +
    			updater.getEditionName() + StringResources.getText("Crew.5") + '\n' +
    			updater.getBlockDescription() + "\n\n" + updater.getEditionName() + StringResources.getText("Crew.7")
    	, StringResources.getText("Crew.8"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Clears any block and rechecks expiry against the account's expiry date. It then builds the
     * message, adding a middle part only when the edition is restricted.
     */
    private void showUpdateResult() {
    	updater.clearBlock();
    	updater.isExpiredBy(taskQueue.getAccountPrefs().getExpiryDate());
    	String msg = StringResources.getText("Crew.9") + updater.getEditionName() + StringResources.getText("Crew.10");
    	if (updater.isRestricted())
    		msg += StringResources.getText("Crew.11");
    	msg += StringResources.getText("Crew.12");
    	JOptionPane.showMessageDialog(frame, msg, StringResources.getText("Crew.13"), JOptionPane.INFORMATION_MESSAGE);
    }



    /**
     * Sets up the job manager from the configured file, a new codec, prefs wrapped in FtpSettings,
     * and the mirror and documents directories. The event listener is registered after init and
     * before the log level is set.
     */
    private void startLoader() {
    	try {
            String config = preferences.getFtpCmpFile();
    		ByteStringCodec sc = new ByteStringCodec();
    		FtpSettings prefs = new FtpSettings(networkHandler.getPrefs());
    		taskQueue.init(config, sc, prefs, preferences.getOnlineMirrorDir(), preferences.getUserDocumentsPath());
            // Remote checking is on only when the licence lacks the MASK_ALL edition; with that
            // edition it is turned off.
            taskQueue.setCheckRemote(!updater.hasEdition(LicenseManager.MASK_ALL));
    		taskQueue.addListener(new FileEventAdapter() {
    			@Override
    			public void onInstallationBanned(FileEvent event) {
    				reportError(event.getErrorMessage());
    			}

                @Override
                public void onInstallationApproved(FileEvent event) {
                    // The single | evaluates all three updater queries every time. If any of them
                    // is true, the update result is shown before the pending update is applied.
                    if (updater.isBlocked() | updater.isBlockCleared() | updater.isStoreEncrypted()) {
                        showUpdateResult();
                    }
                    // Runs on every approval, whether or not the message above was shown.
                    pageLoader.applyPendingUpdate();
                }

    			@Override
    			public void onFileProgress(FileEvent event) {
    				String msg = event.getMessageText();
                    showWarning(msg);
    			}

    			@Override
    			public void onJobFinished(FileEvent event) {
    				// Only a finished job whose source size matches 999 triggers the expiry
    				// recheck. If the privileges are null, nothing is checked.
    				if (event.matchesSourceSize(999L)) {
	    				FtpPrivilegeList privileges = taskQueue.getAccountPrefs();
	    				if (privileges != null)
	    					updater.isExpiredBy(privileges.getExpiryDate());
    				}
    			}

    			@Override
    			public void onJobAborted(FileEvent event) {
    			}
    		});
    		taskQueue.setLogLevel(0);
    	} catch (FtpException exc) {
            new JOptionPane();
            // Any FtpException during setup shows an error and opens the factory reset dialog. The
            // process exits with status 0 after setVisible returns.
            JOptionPane.showMessageDialog(frame, StringResources.getText("Crew.16"), StringResources.getText("Crew.17"), JOptionPane.ERROR_MESSAGE);
            FactoryResetDialog dialog = new FactoryResetDialog(this, null);
            dialog.setVisible(true);
    		System.exit(0);
    	}
    }

    public void start() {
    	// The loader is set up first, so the job manager is initialised before the licence startup
    	// checks run.
    	startLoader();
    	updater.runStartupChecks();
    }

    /**
     * Wires a workspace host's canvas into the render settings and selection controller, and gives
     * the host to the filer, clinic menu and undo manager. Its navigator becomes the usage log.
     */
    public void applyModel(WorkspaceView host) {
    	renderSettings.applyCanvas(host.getCanvas());
    	viewManager.setWorkspace(host);
    	designStore.setHost(host);
    	resources.addListener(host.getCanvas());
    	projectManager.watchSelection(host);
    	usageLog = host.getNavigator();
    }

	public HelperManager getNavigator() {
		return navigator;
	}

	public FtpJobManager getScheduler() {
		return taskQueue;
	}

	public PrintController getBundleStore() {
		return bundleStore;
	}

	public AppSetup getSceneLoader() {
		return sceneLoader;
	}

	public LicenseManager getUpdater() {
		return updater;
	}

    public WebLinks getStorage() {
        return storage;
    }

    public Preferences getNetworkHandler() {
        return networkHandler;
    }

    public PathConfig getPreferences() {
	return preferences;
    }

    public MatchModel getAssetLibrary() {
        return assetLibrary;
    }

    public UndoManager getProjectManager() {
        return projectManager;
    }

    /** The control panel takes the usage reports, the timeline's as the tools'. */
    public ControlPanel getUsageLog() {
        // Null until applyModel has been called.
        return usageLog;
    }


	public DrillFiler getViewManager() {
		return viewManager;
	}

    /**
     * Builds a new UpdateChecker2 on each call, owned by the main frame.
     */
    public UpdateChecker2 createWizard() {
        return new UpdateChecker2(frame, this);
    }

	public FrameStyle getDialogs() {
		return dialogs;
	}

    /**
     * Returns the UpdateChecker held in pageLoader, the same object whose applyPendingUpdate runs
     * on installation approval.
     */
    public UpdateChecker getResources() {
        return pageLoader;
    }

    /**
     * Returns the SelectionController held in resources, with which applyModel registers the host
     * canvas.
     */
    public SelectionController getPageLoader() {
        return resources;
    }

    public KeyBindings getAssetIndex() {
        return assetIndex;
    }

    public ClinicMenu getDesignStore() {
        return designStore;
    }

    public ExternalFileCache getStatusBar() {
        return statusBar;
    }

    public AssetUpdater getAssetUpdater() {
        return assetUpdater;
    }

    public StartupAssistant getViewRenderer() {
        return viewRenderer;
    }

    public RangeCounter getMenus() {
        return menus;
    }

	/**
	 * Always returns false; no field affects the result.
	 */
	public boolean isReady() {
		return false;
	}
}
