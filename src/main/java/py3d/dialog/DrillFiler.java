/*
 * Manages the drill lifecycle for the editor: creating blank drills, reading drills from plain
 * files, .3dz packages or production page lists, writing them in format versions 4 to 7, and
 * building a fresh drill from one page. Most public entry points first call confirmSaveChanges,
 * which can save the current drill through saveOrSaveAs or stop the action. Every read goes
 * through readDrillFrom, then checkFileReferences, then finishOpen; loadDrill is the central
 * reader. Writes go through saveDrillToFile, which writes to a temporary file and then moves it.
 * The workspace passed to setWorkspace supplies cursors, toolbars, the overview and window
 * visibility, so it must be set before those methods run.
 */
package py3d.dialog;

import app.axis.GridModel;
import app.curve.Drill;
import app.curve.PackageArchive;
import app.curve.PageList;
import app.curve.Performer;
import app.curve.PerformerVisuals;
import app.curve.Production;
import app.curve.SymbolMap;
import app.realview.RealViewApp;
import app.license.FileUtil;
import app.ui.widgets.TextLabel;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.PathConfig;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.s.cache.CacheEvent;
import py3d.s.cache.CacheListener;
import py3d.editor.DrawingEditor;
import app.menutools.CountEditor;
import py3d.wizard.ProductionFileDialog;

import java.awt.Frame;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;

public class DrillFiler {
	/**
	 * Parent for every dialog here. It starts as the application's dialog frame and is replaced by
	 * the workspace window in setWorkspace.
	 */
	private Frame frame;
	/**
	 * Null until setWorkspace is called. finishOpen, the cursor calls, the toolbar resets and
	 * checkEnvironment all dereference it.
	 */
	private WorkspaceView drill;
	private DrawingEditor view;
	private Application app;
	private PathConfig userFolders;
	/**
	 * Passed to every readDrillFrom call in this class. Writing does not use it; the write format
	 * comes from chooseSaveVersion instead.
	 */
	private int saveVersion = 7;

	/**
	 * Registered with the status bar by the constructor. It asks about modified external entries
	 * and shows help pages when files are added, removed or left open.
	 */
	public CacheListener externalFilesListener = new CacheListener() {
		@Override
		public void entryModified(CacheEvent event) {
			if (JOptionPane.showConfirmDialog(app.getDialogs().getFrame(), StringResources.getText("drill.DrillFiler.0"),
					StringResources.getText("drill.DrillFiler.1"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Only an explicit Yes saves the changed entries. No, or closing the dialog,
				// clears them.
				event.getCache().saveChanged();
			} else {
				event.getCache().clearChanged();
			}
		}

		@Override
		public void filesAdded(CacheEvent event) {
			app.getNavigator().showHelp("ExternalFilesAdded");
		}

		@Override
		public void filesRemoved(CacheEvent event) {
			app.getNavigator().showHelp("ExternalFilesDeleted");
		}

		@Override
		public void cacheClosed(CacheEvent event) {
			app.getNavigator().showHelp("ExternalFilesLeftOpened");
		}

	};

	/**
	 * Takes frame and userFolders from the application and registers externalFilesListener. drill
	 * stays null until setWorkspace.
	 */
	public DrillFiler(Application application, DrawingEditor editor) {
		app = application;
		view = editor;
		frame = application.getDialogs().getFrame();
		userFolders = application.getPreferences();
		application.getStatusBar().addListener(externalFilesListener);
	}

	/** The drill open in the editor. */
	public Drill getDrill() {
		return view.getDrill();
	}

	public void setWorkspace(WorkspaceView ldrill) {
		drill = ldrill;
		// Later dialogs are parented to the workspace window instead of the application's dialog
		// frame.
		frame = ldrill.getWindow();
	}

	/**
	 * Returns true when the drill is not dirty or the user answers No. Yes returns whatever
	 * saveOrSaveAs returns. Cancel, or closing the dialog, returns false, and callers abort on
	 * false.
	 */
	private boolean confirmSaveChanges(Drill dvgData) {
		if (dvgData.dirty == false) {
			return true;
		}
		String message;
		// A titled drill gets a message that includes its raw title; an untitled one gets a
		// generic message.
		if (dvgData.hasTitle()) {
			message = StringResources.getText("drill.DrillFiler.5") + dvgData.getTitleRaw() + StringResources.getText("drill.DrillFiler.6");
		} else {
			message = StringResources.getText("drill.DrillFiler.7");
		}
		int choice = JOptionPane.showConfirmDialog(frame, message, StringResources.getText("drill.DrillFiler.8"), JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (choice == JOptionPane.YES_OPTION) {
			if (saveOrSaveAs(dvgData)) {
				return true;
			}
			return false;
		} else if (choice == JOptionPane.NO_OPTION) {
			return true;
		}
		return false;
	}

	// Check for drill or refferenced files. If file system problems, hilight
	// and warn (unless quiet
	// mode). If referenced files are missing (but access is ok) hilight but do
	// not warn.
	public boolean checkFileReferences(Drill dvgData, String path, boolean quiet) {
		// Only the grid check decides the result. A failed audio load shows a warning unless quiet
		// is set, but still returns true.
		boolean error = false;
		// The frame is handed to the drill before any checks run.
		dvgData.showFrame(frame);
		if (checkFileAccess(dvgData.getGrid(), path, quiet) == false)
			error = true;
		if (dvgData.getSync().hasAudioName() && !dvgData.getSync().loadAudio(dvgData.getSync().getAudioName())) {
			if (quiet == false) {
				JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.13") + dvgData.getSync().getAudioName(),
						StringResources.getText("drill.DrillFiler.14"), JOptionPane.WARNING_MESSAGE);
			}
		}
		return !error;
	}

	public boolean checkFileAccess(GridModel grid, String path, boolean quiet) {
		boolean errorFlag = false;
		// Each merge returns a code. -1 warns unless quiet and does not fail the check. 2 marks an
		// error. Any other code is ignored.
		int lastError = grid.mergeCover(app.getPreferences().getFloorCoversDir(), path);
		if (lastError == -1 && !quiet) {
			// Cover file meapping error.
			JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.9") + grid.getCover(),
					StringResources.getText("drill.DrillFiler.10"), JOptionPane.WARNING_MESSAGE);
		}
		if (lastError == 2) {
			errorFlag = true;
		}
		// All three merges always run, even after an earlier one failed. For example, cover -1,
		// surface 0 and ground 2 give one warning and a false result.
		lastError = grid.mergeSurface(app.getPreferences().getSurfacesDir(), path);
		if (lastError == -1 && !quiet) {
			JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.11") + grid.getSurface(),
					StringResources.getText("drill.DrillFiler.12"), JOptionPane.WARNING_MESSAGE);
		}
		if (lastError == 2) {
			errorFlag = true;
		}
		lastError = grid.mergeGround(app.getPreferences().getGroundsDir(), path);
		if (lastError == -1 && !quiet) {
			JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.95") + grid.getGround(),
					StringResources.getText("drill.DrillFiler.12"), JOptionPane.WARNING_MESSAGE);
		}
		if (lastError == 2) {
			errorFlag = true;
		}
		return !errorFlag;
	}

	/**
	 * Runs after every successful open. It reports a lock and optionally clears page selection and
	 * page edit flags. Then it shows the stored production name when flagExtra is set, resets the
	 * view if newValues is set, and shows the workspace windows.
	 */
	private void finishOpen(Drill dvgData, boolean newValues) {
		if (dvgData.flagLock) {
			JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.15"));
		}
		if (dvgData.anyPageSelected() == true) {
			if (JOptionPane.showConfirmDialog(frame, StringResources.getText("drill.DrillFiler.16"), StringResources.getText("drill.DrillFiler.17"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				dvgData.clearPageSelection();
			}
		}
		if (dvgData.anyPageEdited() == true) {
			if (JOptionPane.showConfirmDialog(frame, StringResources.getText("drill.DrillFiler.98"), StringResources.getText("drill.DrillFiler.99"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				dvgData.clearPageFlags();
			}
		}
		if (dvgData.flagExtra) {
			JOptionPane.showMessageDialog(frame, dvgData.prodName, StringResources.getText("drill.DrillFiler.18"), JOptionPane.INFORMATION_MESSAGE);
		}
		if (newValues) {
			view.resetAll();
		}
		// Requires setWorkspace to have been called; drill is dereferenced here.
		drill.setWindowsVisible(true);
	}

	/**
	 * Returns true without touching the grid when the overview canvas is disabled. Otherwise it
	 * returns initDefaults' result.
	 */
	public boolean checkEnvironment(GridModel grid) {
		Preferences appPrefs = app.getNetworkHandler();
		RealViewApp appOverview = drill.getOverview().getCanvas();
		String appGround = appPrefs.getNewDrillString("Ground", null);
		String appSurface = appPrefs.getNewDrillString("Surface", null);
		if (appOverview.isEnabled() == false) {
			return true;
		}
		// When no new-drill preference is stored, venue and sky fall back to the overview's
		// default venue and sky ids.
		return grid.initDefaults(appGround, appSurface, appPrefs.getNewDrillInt("Venue", appOverview.getVenues().getDefaultVenue().getId()),
				appPrefs.getNewDrillInt("Sky", appOverview.getSkies().getDefaultSky().getId()));
	}

	public void newDrill(Drill dvgData) {
		try {
			// Rows start at 300 and drop to 80 for basic-edition licences.
			int initialRows = 300;
			if (app.getUpdater().isFeatureRestricted(LicenseManager.EDITION_BASIC_FLAG)) {
				initialRows = 80;
			}
			dvgData.initialize(initialRows, new GridModel(app.getPreferences().getLayoutPath("default.grd")));
			if (checkEnvironment(dvgData.getGrid())) {
				dvgData.fireDirty();
			}
			// A SymbolMap built from the network handler's prefs is passed to setGrid after the
			// grid was already used.
			dvgData.setGrid(new SymbolMap(app.getNetworkHandler().getPrefs()));
			// Reset after any fireDirty above, so a brand-new drill never triggers the save prompt
			// in confirmSaveChanges.
			dvgData.dirty = false;
			finishOpen(dvgData, true);
			app.getStatusBar().clearSource();
		} catch (IOException e) {
			new JOptionPane();
			// Reports the default layout path that failed to load.
			JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.19") + app.getPreferences().getLayoutPath("default.grd"),
					StringResources.getText("drill.DrillFiler.20"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Drives NewFileDialog. There are three outcomes: a template is loaded, a custom drill is
	 * rebuilt from one page of the current drill, or a drill is initialised from the chosen
	 * layout. The result is true only when one of these finishes.
	 */
	private boolean createFromDialog(Drill arData) {
		NewFileDialog ld = new NewFileDialog(drill, app);
		ld.showWithFile(FileUtil.getBaseName(arData.getTitleRaw()));
		if (ld.isConfirmed() == false) {
			return false;
		}
		try {
			app.getStatusBar().clearSource();
			GridModel newEdit = new GridModel(ld.getCurrentFile());
			// A grid with a floor cover is refused unless the "Floor Covers" plugin is enabled.
			if (newEdit.hasCover() && !app.getNetworkHandler().isPluginEnabled("Floor Covers")) {
				JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.21"), StringResources.getText("drill.DrillFiler.22"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (ld.isTemplateSelected() == true) {
				arData.setFileName(ld.getTemplate());
				// Cleared so that loadDrill, reached through saveDrill, skips the save prompt for
				// a drill the user just chose to replace.
				arData.dirty = false;
				// saveDrill reads the drill through loadDrill using the raw title and label just
				// set. The drill is then renamed Untitled, retitled, and given the dialog's page
				// count.
				saveDrill(arData);
				arData.setFileName("Untitled");
				arData.setTitle(ld.getGroundFieldText());
				new CountEditor(app, null, arData).setPageCount(ld.getSpacing());
				return true;
			}
			if (ld.isCustomSelected()) {
				// Custom mode starts from a GridModel built from the current drill's grid rather
				// than the file chosen in the dialog.
				newEdit = new GridModel(arData.getGrid()); // Current Edit Data Object
			}
			if (newEdit == null) {
				newEdit = new GridModel(app.getPreferences().getLayoutPath("default.grd"));
			}
			if (checkEnvironment(newEdit)) {
				arData.fireDirty();
			}
			int initialRows = ld.getSpacing();
			// Basic editions are capped at 80 rows with a message. For example, a requested 120
			// becomes 80.
			if (app.getUpdater().isFeatureRestricted(LicenseManager.EDITION_BASIC_FLAG) && initialRows > 80) {
				JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.23"));
				initialRows = 80;
			}
			if (ld.isCustomSelected() == true) {
				int currentPage = ld.getCount();
				// -1 means the last page. For example, with 12 pages the page used is index 11.
				if (currentPage == -1) {
					currentPage = arData.pageCount() - 1;
				}
				// The custom path passes the dialog's spacing, not the capped initialRows.
				// insertPanel itself rejects basic-edition licences.
				if (insertPanel(arData, ld.getSpacing(), currentPage) == false) {
					return false;
				}
			} else {
				arData.initialize(initialRows, newEdit);
			}
			arData.setGrid(new SymbolMap(app.getNetworkHandler().getPrefs()));
			arData.setFileName("Untitled");
			arData.setTitle(ld.getGroundFieldText());
			// Template and label are cleared so the new drill is not tied to a package or
			// production.
			arData.setTemplate((PackageArchive) null);
			arData.setLabel((Production) null);
			arData.resetPages();
			// The dialog's surface, ground, venue and sky choices are applied to newEdit after the
			// drill was initialised from it.
			newEdit.setSurface(ld.getSurfaceName());
			newEdit.setGround(ld.getGroundName());
			newEdit.setVenue(ld.getVenueIndex());
			newEdit.setSky(ld.getSkyIndex());
			// The path is null and warnings are shown; a failed check does not stop creation.
			checkFileReferences(arData, null, false);
			arData.fireDirty();
			finishOpen(arData, true);
			return true;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(frame, e.getMessage(), StringResources.getText("drill.DrillFiler.25"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public boolean newDrillWithPrompt(Drill arData) {
		// Tool reset happens before the save prompt, so it applies even when the user cancels.
		drill.getToolBarView().resetTool();
		if (confirmSaveChanges(arData) == false) {
			return false;
		}
		return createFromDialog(arData);
	}

	/**
	 * Lets the user pick a production in the build stage, then opens the page whose base name
	 * matches the current title, or the production's first page. Any exception, such as no
	 * matching page, prints a stack trace and returns false.
	 */
	public boolean openDrillFromList(Drill arData) {
		PackageArchive selectedPackage;
		drill.getToolBarView().resetTool();
		if (confirmSaveChanges(arData) == false) {
			return false;
		}
		// The base name is taken before the dialog runs, because the dialog receives arData.
		String baseName = null;
		if (arData.hasTitle()) {
			baseName = FileUtil.getBaseName(arData.getTitleRaw());
		}
		ProductionFileDialog productionDialog = new ProductionFileDialog(drill, app, arData);
		if (productionDialog.show(ProductionFileDialog.STAGE_BUILD, null)) {
			try {
				// the selected production db
				Production production;
				production = productionDialog.getSelection();
				// look for a matching title withe it
				selectedPackage = null;
				if (baseName != null) {
					selectedPackage = production.findPage(baseName);
				}
				if (selectedPackage == null) {
					selectedPackage = production.findPage(FileUtil.getBaseName(production.getPageFileName(0)));
				}
				// Load the drill
				arData.setFileName(selectedPackage.getFilePath());
				arData.setTemplate(selectedPackage);
				arData.setLabel(production);
				// saveDrill reads the drill from the page's file path and the production just set,
				// through loadDrill.
				return saveDrill(arData);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	public boolean openDrillFile(Drill arData, boolean redLine) {
		String baseName;
		PackageArchive selectedPackage;
		drill.getToolBarView().resetTool();
		if (confirmSaveChanges(arData) == false) {
			return false;
		}
		Production production;
		ProductionFileDialog productionDialog = new ProductionFileDialog(drill, app, arData);
		// Red-line mode opens the dialog in the review stage; otherwise it opens in the done
		// stage.
		int stage = ProductionFileDialog.STAGE_DONE;
		if (redLine) {
			stage = ProductionFileDialog.STAGE_REVIEW;
		}
		// The production is read from arData before the dialog and used afterwards. The dialog's
		// return value is not consulted.
		production = arData.getLabel();
		baseName = FileUtil.getBaseName(arData.getTitleRaw());
		productionDialog.show(stage, production);
		try {
			// Load the drill
			selectedPackage = production.findPage(baseName);
			if (selectedPackage == null) {
				selectedPackage = production.findPage(FileUtil.getBaseName(production.getPageFileName(0)));
			}
			arData.setFileName(selectedPackage.getFilePath());
			arData.setTemplate(selectedPackage);
			arData.setLabel(production);
			return saveDrill(arData);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Shows OpenFileDialog and, if accepted, reads the chosen file through loadDrill. The flag f
	 * is passed to the dialog; useName becomes loadDrill's newValues.
	 */
	public boolean exportDrill(Drill dvgData, boolean f, boolean useName) {
		if (confirmSaveChanges(dvgData) == false) {
			return false;
		}
		OpenFileDialog openDialog = new OpenFileDialog(frame, app, f);
		openDialog.setVisible(true);
		if (openDialog.isAccepted() == false) {
			return false;
		}
		try {
			if (openDialog.hasOpenProduct()) {
				// An open product has its pages loaded before the drill is read.
				openDialog.getOpenProduct().loadPages((TextLabel) null);
			}
			// The save prompt already ran above, so dirty is cleared to stop loadDrill from asking
			// again.
			dvgData.dirty = false;
			return loadDrill(dvgData, openDialog.getSelectedPath(), openDialog.getOpenProduct(), useName);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean exportDrillWithUniformWarning(Drill dvgData, boolean f) {
		boolean retval = exportDrill(dvgData, f, true);
		// The uniform notice appears only after a successful load of a non-empty drill.
		if (retval && !dvgData.isEmptyDrill()) {
			JOptionPane.showMessageDialog(frame, "" + "This drill file has some version 7.0 custom uniforms that might\n" + "not display correctly with the enhanced version 7.1 Real View.\n"
					+ "If you see the custom fabric doesn\u2019t look right, feel free\n" + "to send it to us at fabrics@company.example and we\u2019ll update the\n"
					+ "uniform for you.\n\n"
					+ "You can still use one of the default uniforms provided in 3D\n" + "while you wait for your shiny, new uniforms.\n\n"
					+ "Note: This only applies to uniforms. Instrument and flag silks\n" + "should not change.");
		}
		return retval;
	}

	/**
	 * Rereads the drill from its own raw title and label through loadDrill, with newValues true.
	 * That includes loadDrill's save prompt.
	 */
	public boolean saveDrill(Drill dvgData) {
		return loadDrill(dvgData, dvgData.getTitleRaw(), dvgData.getLabel(), true);
	}

	/**
	 * Rereads the drill from its raw title without a save prompt, and without changing template or
	 * label, then finishes the open with a view reset. On failure it shows an error, restores the
	 * cursor and returns false.
	 */
	public boolean saveAsTemplate(Drill dvgData) {
		drill.setWaitCursor();
		try {
			dvgData.fireLoadStart();
			dvgData.readDrillFrom(dvgData.getTitleRaw(), saveVersion, false);
			if (!checkFileReferences(dvgData, dvgData.getTitleRaw(), false)) {
				dvgData.fireDirty();
			}
			dvgData.fireOpened();
			dvgData.markChanged();
			// With the "PerspectiveV4" display flag, the workspace is repainted; otherwise the
			// drill's pages are reset.
			if (app.getNetworkHandler().getDisplayBoolean("PerspectiveV4", false)) {
				drill.repaintAll();
			} else {
				dvgData.resetPages();
			}
		} catch (Exception e) {
			// The message prefers getMessage when it is non-empty, and falls back to toString.
			String msg = e.toString();
			if (e.getMessage() != null && !e.getMessage().isEmpty()) {
				msg = e.getMessage();
			}
			JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.28") + msg + StringResources.getText("drill.DrillFiler.29"),
					StringResources.getText("drill.DrillFiler.30"), JOptionPane.ERROR_MESSAGE);
			drill.setDefaultCursor();
			return false;
		}
		drill.setDefaultCursor();
		finishOpen(dvgData, true);
		return true;
	}

	/**
	 * Resolves path to a readable file and reads it. With a production, the page whose name
	 * matches the path's base name is used. Without one, a .3dz path is opened as a PackageArchive
	 * in the temp folder. When a package is found, its file path replaces path.
	 */
	public boolean loadDrill(Drill dvgData, String path, Production prodDb, boolean newValues) {
		PackageArchive selectedPackage;
		if (confirmSaveChanges(dvgData) == false) {
			return false;
		}
		// An invalid path returns false before the wait cursor is set, so no cursor restore is
		// needed.
		if (FileUtil.isValidFile(path) == false)
			return false;
		drill.setWaitCursor();
		try {
			selectedPackage = null;
			if (prodDb != null) {
				selectedPackage = prodDb.findPage(FileUtil.getBaseName(path));
			} else if (FileUtil.hasExtension(path, ".3dz")) {
				selectedPackage = new PackageArchive(path, userFolders.getTempDir());
			}
			if (selectedPackage != null) {
				path = selectedPackage.getFilePath();
			}
			dvgData.fireLoadStart();
			dvgData.readDrillFrom(path, saveVersion, false);
			// The package, or null, is attached only after a successful read.
			dvgData.setTemplate(selectedPackage);
			// Missing references mark the drill dirty but do not fail the load.
			if (!checkFileReferences(dvgData, path, false)) {
				dvgData.fireDirty();
			}
			dvgData.fireOpened();
			dvgData.setSelectedIndex((short) -1, 0);
			dvgData.setLabel(prodDb);
			dvgData.markChanged();
			if (app.getNetworkHandler().getDisplayBoolean("PerspectiveV4", false)) {
				drill.repaintAll();
			} else {
				dvgData.resetPages();
			}
			app.getStatusBar().setSource(selectedPackage);
			if ((dvgData.getMajorVersion() == 7) && dvgData.hasTags()) {
				// Shown only for major version 7 drills that have tags; the message includes the
				// edition name and the notes text.
				app.getNavigator().showHelpContent("UnknownCluster",
						StringResources.getText("drill.DrillFiler.33") + app.getUpdater().getEditionName() + StringResources.getText("drill.DrillFiler.34")
								+ 7 + ".\n\n" + StringResources.getText("drill.DrillFiler.36") + dvgData.notesText() + StringResources.getText("drill.DrillFiler.37"));
			}
		} catch (Exception pe) {
			String msg = pe.toString();
			if (pe.getMessage() != null && !pe.getMessage().isEmpty()) {
				msg = pe.getMessage();
			}
			JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.39") + msg + StringResources.getText("drill.DrillFiler.40"),
					StringResources.getText("drill.DrillFiler.41"), JOptionPane.ERROR_MESSAGE);
			// A failed read replaces the drill with a blank one from newDrill before returning
			// false.
			newDrill(dvgData);
			drill.setDefaultCursor();
			return false;
		}
		drill.setDefaultCursor();
		finishOpen(dvgData, newValues);
		return true;
	}

	/**
	 * Writes to the drill's current raw title. useFileName becomes the warn flag of
	 * chooseSaveVersion.
	 */
	public boolean saveDrillAs(Drill dvgData, boolean saveExports, boolean a3dj, int version, boolean useFileName, boolean upDate) {
		return saveDrillToFile(dvgData, dvgData.getTitleRaw(), saveExports, a3dj, version, useFileName, upDate);
	}

	// Maps the requested file version to a save format, asking for
	// confirmation when warn is set. -1 cancels the save.
	private int chooseSaveVersion(Drill arData, int version, boolean warn) {
		// Maps the requested version to a format code. Version 4 gives 1 with texture data, else
		// 0. Version 5 gives 4 with texture data, else 2. Version 6 gives 6 and version 7 gives 7.
		// Anything else, or any declined prompt, gives -1.
		String retMsg;
		int result = -1;;
		if (version == 4) {
			if (warn == true && JOptionPane.showConfirmDialog(frame, StringResources.getText("drill.DrillFiler.42"),
					StringResources.getText("drill.DrillFiler.43"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return -1;
			}
			if (!arData.getTextureData().isEmpty()) {
				int savePerspective = JOptionPane.YES_OPTION;
				// Without warn, savePerspective stays YES_OPTION, so no dialog appears and
				// textured data is accepted.
				if (warn == true) {
					retMsg = StringResources.getText("drill.DrillFiler.44");
					retMsg += StringResources.getText("drill.DrillFiler.45");
					retMsg += StringResources.getText("drill.DrillFiler.46");
					retMsg += StringResources.getText("drill.DrillFiler.47");
					savePerspective = JOptionPane.showConfirmDialog(frame, retMsg, StringResources.getText("drill.DrillFiler.48"),
							JOptionPane.YES_NO_OPTION);
				}
				if (savePerspective == JOptionPane.YES_OPTION) {
					result = 1;
				} else {
					result = -1;
				}
			} else {
				result = 0;
			}
		} else if (version == 5) {
			if (warn == true && JOptionPane.showConfirmDialog(frame, StringResources.getText("drill.DrillFiler.49") + StringResources.getText("drill.DrillFiler.50"),
					StringResources.getText("drill.DrillFiler.51"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return -1;
			}
			if (!arData.getTextureData().isEmpty()) {
				int savePerspective = JOptionPane.YES_OPTION;
				if (warn == true) {
					retMsg = StringResources.getText("drill.DrillFiler.52");
					retMsg += StringResources.getText("drill.DrillFiler.53");
					retMsg += StringResources.getText("drill.DrillFiler.54");
					savePerspective = JOptionPane.showConfirmDialog(frame, retMsg, StringResources.getText("drill.DrillFiler.55"), JOptionPane.YES_NO_OPTION);
				}
				// For example, version 5 with texture data and warn false returns 4.
				if (savePerspective == JOptionPane.YES_OPTION) {
					result = 4;
				} else {
					result = -1;
				}
			} else if (!arData.getTextureData().isEmpty()) {
				int savePerspective = JOptionPane.YES_OPTION;
				if (warn == true) {
					retMsg = StringResources.getText("drill.DrillFiler.56");
					retMsg += StringResources.getText("drill.DrillFiler.57");
					retMsg += StringResources.getText("drill.DrillFiler.58");
					savePerspective = JOptionPane.showConfirmDialog(frame, retMsg, StringResources.getText("drill.DrillFiler.59"), JOptionPane.YES_NO_OPTION);
				}
				if (savePerspective == JOptionPane.YES_OPTION) {
					result = 3;
				} else {
					result = -1;
				}
			} else {
				result = 2;
			}
		} else if (version == 6) {
			if (warn == true) {
				int savePerspective = JOptionPane.NO_OPTION;
				retMsg = StringResources.getText("drill.DrillFiler.60");
				retMsg += StringResources.getText("drill.DrillFiler.61");
				savePerspective = JOptionPane.showConfirmDialog(frame, retMsg, StringResources.getText("drill.DrillFiler.62"), JOptionPane.YES_NO_OPTION);
				if (savePerspective == JOptionPane.YES_OPTION) {
					result = 6;
				} else {
					result = -1;
				}
			} else {
				result = 6;
			}
		} else if (version == 7) {
			result = 7;
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Stops early, returning false, when the licence edition is none, the notes check fails, the
	 * path is null or empty, or chooseSaveVersion cancels. After a successful write, it can also
	 * update the drill's package and production.
	 */
	public boolean saveDrillToFile(Drill dvgData, String path, boolean saveExports, boolean a3dj, int version, boolean useFileName, boolean upDate) {
		boolean success = false;
		// Parameter Setup
		int realSaveVersion;
		if (app.getUpdater().isFeatureRestricted(LicenseManager.EDITION_NONE)) {
			JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.63"));
			return success;
		}
		if (dvgData.hasNotes) {
			// A cancelled input dialog gives null, which is passed to matchesNotes as is.
			String retStr = JOptionPane.showInputDialog(frame, StringResources.getText("drill.DrillFiler.64"));
			if (!dvgData.matchesNotes(retStr)) {
				JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.65"));
				return success;
			}
		}
		if (path == null)
			return success;
		if (path.isEmpty())
			return success;
		realSaveVersion = chooseSaveVersion(dvgData, version, useFileName);
		if (realSaveVersion == -1) {
			return success;
		}

		System.out.println("Starting save...");
		// Save Process
		try {
			drill.setWaitCursor();
			// Set up a path to do the work on
			String tempPath = app.getPreferences().getTempDir() + System.currentTimeMillis() + ".3dj";
			System.out.println("...Safe save setup");

			// Write the data to a temporary path
			new File(path).getParentFile().mkdirs();
			new File(tempPath).getParentFile().mkdirs();
			DataOutputStream nontempfile = new DataOutputStream(new FileOutputStream(tempPath));
			System.out.println("...Cleaning up drill");
			// Empty pages are removed from the in-memory drill before writing, not only from the
			// file.
			dvgData.clearEmptyPages();
			System.out.println("...Writing V" + version + " data");
			// The writer is chosen by the requested version, while realSaveVersion from
			// chooseSaveVersion is passed to it as the format code.
			if (version == 4) {
				dvgData.writeV4(nontempfile, realSaveVersion);
			} else if (version == 5) {
				dvgData.writeV5(nontempfile, realSaveVersion);
			} else if (version == 6) {
				dvgData.writeV6(nontempfile, realSaveVersion);
			} else if (version == 7) {
				dvgData.writeV7(nontempfile, realSaveVersion, false);
			} else {
				System.out.println("SaveAs Version not available.");
			}

			nontempfile.close();
			// Move the finished temporary file to the target path
			FileUtil.moveFile(tempPath, path);
			// Update the package that holds the drill
			if (dvgData.hasTemplate() == true) {
				// The package is rebuilt and exported when the drill has a template and either
				// saveExports or a3dj is set. upDate is passed on to the status bar refresh.
				if (saveExports | a3dj) {
					System.out.println("...Preparing package for " + dvgData.getTemplate().getFileName());
					PackageArchive selectedPackage = dvgData.getTemplate();
					selectedPackage.collectFiles(dvgData);
					System.out.println("...Packing");
					selectedPackage.exportTo(userFolders.getTempDir());
					System.out.println("Updating desktop folder");
					app.getStatusBar().refreshSource(selectedPackage, upDate);
				}
			}
			if (dvgData.hasLabel()) {
				// The production is saved only when a3dj is set.
				if (a3dj) {
					Production prod = dvgData.getLabel();
					System.out.println("Packing production " + prod.getTitle());
					prod.saveToFile();
				}
			}
			drill.setDefaultCursor();
			System.out.println("Finished save");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.80") + e + StringResources.getText("drill.DrillFiler.81"),
					StringResources.getText("drill.DrillFiler.82"), JOptionPane.ERROR_MESSAGE);
			return success;
		} finally {
			// The cursor is restored on every exit from the try block, including the error return.
			drill.setDefaultCursor();
		}
		success = true;
		return success;
	}

	// Save a file that may or may not have a title, showing a standard prompt
	// if needed.
	public boolean saveOrSaveAs(Drill dvgData) {
		boolean retval = false;
		// A titled drill is saved as version 7 with exports and package updates and no version
		// prompts; an untitled one goes to the save dialog.
		if (dvgData.hasTitle()) {
			retval = saveDrillToFile(dvgData, dvgData.getTitleRaw(), true, true, 7, false, false);
		} else {
			retval = saveAsDialog(dvgData);
		}
		return retval;
	}

	/**
	 * Saves through SaveFileDialog and stores the chosen folder as the recent "Drill" path. Every
	 * branch writes with version prompts and package refresh enabled, and returns saveDrillAs'
	 * result; a cancelled dialog returns false.
	 */
	public boolean saveAsDialog(Drill dvgData) {
		SaveFileDialog saveDialog = new SaveFileDialog(frame, app, dvgData);
		saveDialog.setVisible(true);
		if (saveDialog.isConfirmed() == false) {
			return false;
		}
		app.getNetworkHandler().setRecentPath("Drill", saveDialog.getFolderPath());
		String newName = saveDialog.getSavePathWithExtension();
		String baseName = FileUtil.getBaseName(newName);
		// A zip into an existing package writes the drill inside the package root, as the base
		// name plus .3dj, and records the chosen name as the package's source path.
		if ((saveDialog.isZipSelected()) && (dvgData.hasTemplate() == true)) {
			PackageArchive selectedPackage = dvgData.getTemplate();
			selectedPackage.setIncludes(saveDialog.isAudioSelected(), saveDialog.isPropsSelected(), saveDialog.isFloorCoverSelected(), saveDialog.isFiguresSelected(),
					saveDialog.isFabricSelected(), saveDialog.isSurfaceSelected(), saveDialog.isGroundSelected());
			String basePath = selectedPackage.getRootDir();
			String filename = FileUtil.withExtension(baseName, ".3dj");
			String realPath = basePath + filename;
			dvgData.setFileName(realPath);
			dvgData.getTemplate().setSourcePath(newName);
			FileUtil.prepareFile(selectedPackage.getFilePath());
			return saveDrillAs(dvgData, true, false, saveDialog.getVersionCode(), true, true);
		}
		if ((saveDialog.isZipSelected()) && (dvgData.hasTemplate() == false)) {
			// A zip without a package creates a new archive in the temp folder and attaches it
			// before saving.
			PackageArchive selectedPackage = PackageArchive.createIn(newName, userFolders.getTempDir());
			selectedPackage.setIncludes(saveDialog.isAudioSelected(), saveDialog.isPropsSelected(), saveDialog.isFloorCoverSelected(), saveDialog.isFiguresSelected(),
					saveDialog.isFabricSelected(), saveDialog.isSurfaceSelected(), saveDialog.isGroundSelected());
			String filename = FileUtil.withExtension(baseName, ".3dj");
			String basePath = selectedPackage.getRootDir();
			String realPath = basePath + filename;
			dvgData.setTemplate(selectedPackage);
			dvgData.setFileName(realPath);
			try {
				// Failures while collecting files are ignored, and the save still runs.
				selectedPackage.collectFiles(dvgData);
				dvgData.fireDirty();
			} catch (Exception e) {
			}
			return saveDrillAs(dvgData, true, false, saveDialog.getVersionCode(), true, true);
		}
		// Without zip, the chosen name becomes the file name whether or not a package is attached;
		// exports and package updates are off.
		if ((saveDialog.isZipSelected()) == false && (dvgData.hasTemplate() == true)) {
			dvgData.setFileName(newName);
			return saveDrillAs(dvgData, false, false, saveDialog.getVersionCode(), true, true);
		}
		// Name only
		dvgData.setFileName(newName);
		return saveDrillAs(dvgData, false, false, saveDialog.getVersionCode(), true, true);
	}

	/**
	 * After confirmation, writes the current drill to a hold file and clears name, template and
	 * label so the save dialog treats it as new. It then rereads the hold file and restores the
	 * original name, template and label. The dialog's result is not checked.
	 */
	public boolean revertDrillChanges(Drill dvgData) {
		PackageArchive holdArchive;
		Production holdProduction;
		String dialogString;
		String holdPath;
		String revertToPath;
		dialogString = StringResources.getText("drill.DrillFiler.84");
		dialogString += StringResources.getText("drill.DrillFiler.85");
		dialogString += StringResources.getText("drill.DrillFiler.86");
		dialogString += StringResources.getText("drill.DrillFiler.87");
		if (JOptionPane.showConfirmDialog(frame, dialogString, StringResources.getText("drill.DrillFiler.88"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			return false;
		}
		holdPath = userFolders.getTempPath("saveAsHold.3dj");
		revertToPath = dvgData.getTitleRaw();
		holdArchive = dvgData.getTemplate();
		holdProduction = dvgData.getLabel();
		// Nothing is detached if the hold copy cannot be written.
		if (!saveDrillToFile(dvgData, holdPath, false, false, 7, false, false)) {
			return false;
		}
		dvgData.setFileName(null);
		dvgData.setTemplate((PackageArchive) null);
		dvgData.setLabel((Production) null);
		saveAsDialog(dvgData);
		try {
			dvgData.fireLoadStart();
			dvgData.readDrillFrom(holdPath, saveVersion, false);
			dvgData.setFileName(revertToPath);
			dvgData.setTemplate(holdArchive);
			dvgData.setLabel(holdProduction);
			dvgData.markChanged();
		} catch (IOException e) {
			// A failed reread replaces the drill with a blank one.
			newDrill(dvgData);
			return false;
		}
		return true;
	}

	/**
	 * Writes the drill to path as version 7, with version prompts but no exports, and restores the
	 * previous file name afterwards whether or not the write worked.
	 */
	public boolean saveAsTemplate(Drill dvgData, String path, boolean headless) {
		String holdName = dvgData.getTitleRaw();
		boolean success;
		// Interactive use takes a project snapshot and ends editing and selection first; headless
		// use skips these view steps.
		if (headless == false) {
			app.getProjectManager().takeSnapshot(this, "SaveAsTemplate");
			view.finishEdit();
			view.clearSelection();
		}
		success = saveDrillToFile(dvgData, path, false, false, 7, true, false);
		dvgData.setFileName(holdName);
		if (headless == false) {
			app.getProjectManager().discardSnapshot();
		}
		return success;
	}

	// Rebuilds the drill from the given page, copying its performers onto the
	// first page and clearing the others.
	private void resetDrill(Drill dvgData, int firstPageCount, int currentPage) {
		// The chosen page is copied into a new PageList. Each non-null performer visuals object is
		// replaced by a new PerformerVisuals built from it before the copy becomes page 0.
		PageList newdata = dvgData.pageAt(currentPage);
		PageList nt = new PageList(dvgData, newdata);
		for (Performer pt : nt) {
			PerformerVisuals pv = pt.getData();
			if (pv != null) {
				pt.setData(new PerformerVisuals(pv));
			}
		}
		dvgData.setPage(nt, 0);
		dvgData.setFileName("Untitled");
		dvgData.setPageCount(firstPageCount);
		if (!app.getNetworkHandler().isPluginEnabled("Floor Covers")) {
			// The floor cover is dropped when the "Floor Covers" plugin is disabled.
			dvgData.getGrid().clearCover();
		}
		// Every page after the first is replaced with an empty PageList.
		for (int i = 1; i < dvgData.pageCount(); i++) {
			dvgData.setPage(new PageList(dvgData), i);
		}
		dvgData.propagateAfter(0, 1);
		PageList allNew = dvgData.pageAt(0);
		int liMax = allNew.size();
		for (int i = 0; i < liMax; i++) {
			allNew.getItem(i).setKind((byte) 1);
		}
		// The pages, sync, view and selection are reset before the drill is marked changed.
		dvgData.resetAllPages();
		dvgData.getSync().reset();
		view.resetAll();
		view.clearSelection();
		dvgData.markChanged();
	}

	/**
	 * Refuses a page count of zero or less, basic-edition licences, locked drills and drills with
	 * notes. Each refusal shows its own message and returns false; otherwise the drill is rebuilt
	 * from lastPage.
	 */
	public boolean insertPanel(Drill dvgData, int firstPageCount, int lastPage) {
		if (firstPageCount <= 0) {
			JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.91"));
			return false;
		}
		if (app.getUpdater().isFeatureRestricted(LicenseManager.EDITION_BASIC_FLAG)) {
			JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.92"));
			return false;
		}
		if (dvgData.flagLock) {
			JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.93"));
			return false;
		}
		if (dvgData.hasNotes) {
			JOptionPane.showMessageDialog(frame, StringResources.getText("drill.DrillFiler.94"));
			return false;
		}
		resetDrill(dvgData, firstPageCount, lastPage);
		return true;
	}

}
