/*
 * Downloads asset archives from URLs held by WebLinks through a URLCacheManager, and unpacks them
 * into the library, temp and user document folders. Two listeners react to the download worker's
 * states. The required one checks the version file inside the archive, unzips into the library and
 * asks for a restart, and starts the optional check when nothing new was downloaded. The optional
 * one asks the user before downloading. A downloaded optional archive is unpacked into the temp
 * dir, then each inner zip is unpacked in turn by a chain of OptionalAssetUnzip objects.
 */
package py3d.app;

import app.license.FileUtil;
import app.license.IniFile;
import app.license.StateEvent;
import app.license.StateListener;
import app.license.TypedValue;
import app.license.URLCacheManager;
import app.license.WorkerListener;
import app.license.Zipper;
import py3d.dialog2.AssetUpdateDialog;
import py3d.dialog2.RestartNeededDialog;
import py3d.realview.dialog.OptionalAssetDialog;
import py3d.settings.SettingsEvent;
import py3d.settings.SettingsListener;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Checks online for updated required and optional assets and unzips them.
 */
public class AssetUpdater {
	private URLCacheManager downloader;
	/**
	 * Parallel to targetDirs: the zip at index i goes to the user documents path plus
	 * targetDirs[i]. For example, index 4, FabricSamples.zip, goes to Fabric. Both arrays hold 11
	 * entries and must keep the same length and order.
	 */
	private String[] zipNames = {	"FabricTemplates.zip",
					"SurfaceTemplates.zip",
					"PropTemplates.zip",
					"FloorCoverTemplates.zip",
					"FabricSamples.zip",
					"SurfaceSamples.zip",
					"PropSampleszip.zip",
					"FloorCoverSamples.zip",
					"Layouts.zip",
					"Grounds.zip",
					"Templates.zip"
	};
	private String[] targetDirs = {	"Fabric",
					"Surfaces",
					"Props",
					"Floor Covers",
					"Fabric",
					"Surfaces",
					"Props",
					"Floor Covers",
					"Layouts",
					"Grounds",
					"Templates"
	};
	private String assetDir;

	private Application app;

	WorkerListener requiredListener = new WorkerListener() {
		// Kept on this listener instance and never reset, so after one download has started, later
		// completions on this listener skip the optional check.
		boolean downloading = false;

		@Override
		public void onStateChanged(TypedValue state) {
			if (state.getIntValue() == TypedValue.TAG_LONG) {
				System.out.println("Checking online for asset update: " + state.getUrl().getPath());
			} else if (state.getIntValue() == TypedValue.TAG_FLOAT) {
				// In this state the cached archive is still version-checked, but only while a
				// version check is pending and due; a true result clears the pending flag.
				if (app.getNetworkHandler().isVersionChecked() && app.getNetworkHandler().isUpdateCheckDue()) {
					if (unzipAndCheckVersion(state)) {
						app.getNetworkHandler().clearVersionCheck();
					}
				}
			} else if (state.getIntValue() == TypedValue.TAG_CHAR) {
				downloading = true;
				System.out.println("Downloading newer assets: " + state.getUrl().getPath());
			} else if (state.matchesInt(TypedValue.TAG_COMPLETE)) {
				// Unzip and check version if newly downloaded
				// Check Optional Update if not downloading new Required Assets
				if (state.isFlag() && downloading) {
					app.getNetworkHandler().clearVersionCheck();
					if (unzipAndCheckVersion(state)) {
						unzipRequiredAssets(state);
					}
				}
				if (!downloading) {
					checkOptionalUpdate();
				}
			}
		}

		@Override
		public void onError(TypedValue state) {
			System.out.println("Unable to check for real view assets update.\nProblem: " + state.getString());
		}

		@Override
		public void onProgress(TypedValue state) {
		}
	};

	WorkerListener optionalListener = new WorkerListener() {
		boolean downloading = false;

		@Override
		public void onStateChanged(TypedValue state) {
			if (state.getIntValue() == TypedValue.TAG_LONG) {
				System.out.println("Checking online for optional asset update: " + state.getUrl().getPath());
			} else if (state.getIntValue() == TypedValue.TAG_VOID || state.getIntValue() == TypedValue.TAG_FLOAT) {
				// no action for these states
			} else if (state.getIntValue() == TypedValue.TAG_CHAR) {
				// The user is asked before the optional download. Declining stops the worker and
				// returns before downloading is set, so the completion state unzips nothing.
				OptionalAssetDialog dialog = new OptionalAssetDialog(app);
				dialog.setVisible(true);
				if (!dialog.isConfirmed()) {
					state.getSource().stop();
					return;
				}
				downloading = true;
				System.out.println("Downloading newer optional assets: " + state.getUrl().getPath());
			} else if (state.matchesInt(TypedValue.TAG_COMPLETE)) {
				if (state.isFlag() && downloading) {
					unzipOptionalAssets(state);
				}
			}
		}
		@Override
		public void onError(TypedValue state) {
			System.out.println("Unable to check for real view optional assets update.\nProblem: " + state.getString());
		}

		@Override
		public void onProgress(TypedValue state) {
		}
	};

	public AssetUpdater(Application app_) {
		app = app_;
		// Downloads are cached in the preferences' cache dir.
		assetDir = app.getPreferences().getCacheDir();
		downloader = new URLCacheManager(assetDir);
		// With an encrypted store, the version check, the AskOptUpdate key and the download cache
		// are cleared before any check runs.
		if(app.getUpdater().isStoreEncrypted()){
			checkOptionalUpdates();
		}
		// Proxies are applied before checkRequiredUpdate, so the first worker uses them.
		downloader.setConnectorConfigArray(app.getNetworkHandler().getProxies("HTTP"));
		if (app.getNetworkHandler().getDisplayBoolean("PerspectiveView",true)) {
			checkRequiredUpdate();
		}
		// Later HTTP proxy changes rerun the required check through applyProxySettings.
		app.getNetworkHandler().getPrefs().addListener(new SettingsListener() {
			@Override
			public void settingsChanged(SettingsEvent event) {
				applyProxySettings(event);
			}
		});
	}

	private void applyProxySettings(SettingsEvent event) {
		// Reruns only for the HTTP key in the Proxies section, and only while the PerspectiveView
		// display setting is on (true when unset).
		if (event.matchesSection("Proxies") && event.matchesKey("HTTP") &&
				app.getNetworkHandler().getDisplayBoolean("PerspectiveView", true)) {
			checkRequiredUpdate();
		}
	}

	private void unzipRequiredAssets(TypedValue state) {
		try {
			String unzipTo = app.getPreferences().getLibraryDir();
			System.out.println("Unzipping new required assets to : " + unzipTo);
			Zipper zipper = new Zipper();
			// The downloaded archive is read from the path of the state's alt URL.
			zipper.unzip(state.getAltUrl().getPath(), unzipTo);
			app.getNetworkHandler().clearVersionCheck();
			new RestartNeededDialog(app).setVisible(true);
		} catch (Exception ex) {

		}
	}

	private void unzipOptionalAssets(TypedValue state) {
		System.out.println("Unzipping new optional assets...");
		new OptionalAssetUnzip(state.getAltUrl().getPath(), app.getPreferences().getTempDir());
	}


	private boolean unzipAndCheckVersion(TypedValue state) {
		try{
			String unzipTo = app.getPreferences().getTempDir();
			long time = System.currentTimeMillis();
			Zipper zipper = new Zipper();
			zipper.unzip(state.getAltUrl().getPath(), unzipTo);
			System.out.println("unzip time:" + (System.currentTimeMillis()-time));
			// The ini path is joined by plain concatenation, so the temp dir must end with a
			// separator.
			IniFile assetsIni = new IniFile(unzipTo + "realViewAssets.ini");
			String version = assetsIni.getRaw("General", "RequiredVersion", null);
			String url = assetsIni.getRaw("General", "UpdatePage", null);
			AssetUpdateDialog dialog = new AssetUpdateDialog(app.getDialogs().getFrame(), app);
			// Returns true when showUpdate returns false. Any exception, such as a missing ini,
			// gives false, and then no required assets are unzipped.
			return !dialog.showUpdate(version, url);
		}catch(Exception ex){
			return false;
		}

	}

	private boolean checkOptionalUpdate() {
		// Starts the optional worker only when its check is due, and returns true once the worker
		// has been started.
		if (!app.getNetworkHandler().isOptUpdateCheckDue())
			return false;
		try {
			URL url = new URL(app.getStorage().getOptionalAssetsUrl());
			downloader.createWorkerForUrl(url, true).beginWithListener(optionalListener);
			return true;
		} catch (MalformedURLException exc) {
			exc.printStackTrace();
			return false;
		}
	}


	public boolean checkRequiredUpdate() {
		// The required check starts only when the updater's block date is empty; otherwise it
		// returns false without downloading.
		if (!app.getUpdater().isBlockDateEmpty())
			return false;
		try {
			URL remoteU = new URL(app.getStorage().getAssetsUrl());
			downloader.createWorkerForUrl(remoteU, true).beginWithListener(requiredListener);
			return true;
		} catch (MalformedURLException exc) {
			exc.printStackTrace();
			return false;
		}
	}

	public void checkOptionalUpdates() {
		app.getNetworkHandler().clearVersionCheck();
		app.getNetworkHandler().getPrefs().removeKey("RealView", "AskOptUpdate");
		downloader.clearAll();
	}



	/**
	 * Unpacks optional assets as a chain. The first instance, with index -1, unpacks the
	 * downloaded archive into the temp dir. Each finished or missing zip then moves on to index +
	 * 1, which unpacks zipNames[i] from the temp dir into the user documents path plus
	 * targetDirs[i].
	 */
	private class OptionalAssetUnzip extends StateListener {


		private Zipper unzipper = new Zipper();
		private int index = -1;
		private String targetDir;

		public OptionalAssetUnzip(String zip, String target) {
			targetDir = target;
			unzipFile(zip, target);
		}

		public OptionalAssetUnzip(String target, int index) {
			this.index = index;
			targetDir = target;
			// The paths are joined without separators, so both the temp dir and the user documents
			// path must end with one.
			unzipFile(targetDir + zipNames[index], app.getPreferences().getUserDocumentsPath() + targetDirs[index]);
		}


		private void unzipFile(String zip, String target) {
			// A missing zip skips straight to the next index without starting the unzipper.
			if (!FileUtil.exists(zip)) {
				System.out.println("   Not included: " + zip);
				unzipNext();
				return;
			}
			System.out.println("   Unzipping: " + zip + " to " + target);
			unzipper.addListener(this);
			unzipper.start(zip, target);

		}

		private void closeUnzipper() {
			unzipper.removeListener(this);
			unzipper = null;
		}


		private void unzipNext() {
			closeUnzipper();
			index++;
			// After index 10, the next step reaches zipNames.length (11), so the help page is
			// shown once and no further instance is created.
			if (index < zipNames.length) {
				new OptionalAssetUnzip(targetDir, index);
			} else {
				app.getNavigator().showHelpWithoutDontShow("NewOptionalAssets");
				System.out.println("Finished Optional Assets...");
			}
		}

		@Override
		public void onCreate(StateEvent event) {
			// Only the done state advances the chain.
			if (event.getState() == StateEvent.STATE_DONE) {
				unzipNext();
			}
		}

		@Override
		public void onUpdate(StateEvent event) {
			System.out.println("        " + event.getFile().getName());
		}

		@Override
		public void onDelete(StateEvent event) {
			// An error closes the unzipper without calling unzipNext, so the remaining zips are
			// not processed and the help page is not shown.
			System.out.println("Unzip Error: " + event.getMessage());
			closeUnzipper();
		}

	}


}
