/*
 * Prepares the workspace at startup. createFoldersAndTools makes the user document folders and may
 * offer to copy files from older Windows installs. It then fills the tool palette according to the
 * license edition, settings and enabled plugins, copies user fonts into the library and resets the
 * temp folders. The constructor takes the license, display-preference and path objects from the
 * Application and registers a settings listener. That listener shows or hides the two perspective
 * tools, which addTools must create first, so it has no effect before then. The three migrate
 * methods share one dialog and one prompt key.
 */
package py3d.app;

import app.license.FileUtil;
import app.license.WindowUtil;

import java.awt.Frame;
import java.io.File;

import py3d.ApplicationState;
import py3d.MainFrame;
import py3d.WorkspaceView;
import py3d.dialog2.CopyOldInstallDialog;
import py3d.editor.DrawingEditor;
import py3d.settings.SettingsEvent;
import py3d.settings.SettingsListener;
import py3d.settings.SettingsStore;
import py3d.tools.ArcTool;
import py3d.tools.ArrowTool;
import py3d.tools.BezierTool;
import py3d.tools.BlockTool;
import py3d.tools.BoxSelectTool;
import py3d.tools.CircleTool;
import py3d.tools.CounterMarchTool;
import py3d.tools.CurveTool;
import py3d.tools.FacingTool;
import py3d.tools.FilledShapeTool;
import py3d.tools.FixedFloatTool;
import py3d.tools.FloorCoverTool;
import py3d.tools.FreeFormTool;
import py3d.tools.FtlTool;
import py3d.tools.GateTool;
import py3d.tools.GlueTool;
import py3d.tools.PatternsEditTool;
import py3d.tools.PasteRangeTool;
import py3d.tools.HistorySelTool;
import py3d.tools.KnifeTool;
import py3d.tools.LabelTool;
import py3d.tools.LineTool;
import py3d.tools.MorphTool;
import py3d.tools.PaceTool;
import py3d.tools.PasteTool;
import py3d.tools.PasteVisualsTool;
import py3d.tools.PlainTextTool;
import py3d.tools.PointTool;
import py3d.tools.PointerTool;
import py3d.tools.PolygonTool;
import py3d.tools.ProfileSelTool;
import py3d.tools.PropsTool;
import py3d.tools.PushTool;
import py3d.tools.RotateTool;
import py3d.tools.ScaleTool;
import py3d.tools.SequentialTool;
import py3d.tools.SetRefTool;
import py3d.tools.SnapTool;
import py3d.tools.SpiralTool;
import py3d.tools.SpotlightTool;
import py3d.tools.TextTool;
import py3d.tools.TrackTool;
import py3d.tools.TraditionalTool;
import py3d.tools.VisualsTool;
import py3d.tools.AdjustTool;
import py3d.bridge.routing.ToolPalette;

public class AppSetup {
   /**
    * Taken from the preferences object. addTools reads the Setup/SpotlightToolFirst flag from it,
    * and the constructor listens to it for changes.
    */
   private SettingsStore settings;
   private Frame frame;
   private Application context;
   private LicenseManager license;
   private Preferences preferences;
   private PathConfig paths;
   private CopyOldInstallDialog copyOldDialog;
   /**
    * Null until addTools sets it. updatePerspectiveVisibility calls layoutTools on it only after
    * the perspective tools exist, and addTools creates those after setting this field.
    */
   private ToolPalette palette = null;
   /**
    * The visibility last applied to the two perspective tools. Comparing it with the stored
    * preference lets settings events that change nothing skip the relayout.
    */
   private boolean perspectiveClassicView = false;
   /**
    * This and perspectiveSideView are created only when the license has MASK_ALL. Without it they
    * stay null, so updatePerspectiveVisibility never acts.
    */
   private PaceTool perspectiveView = null;
   private FacingTool perspectiveSideView = null;

   public AppSetup(Frame frame, Application context) {
      this.frame = frame;
      this.context = context;
      this.license = context.getUpdater();
      this.preferences = context.getNetworkHandler();
      this.paths = context.getPreferences();
      this.settings = this.preferences.getPrefs();
      this.copyOldDialog = new CopyOldInstallDialog(frame, context);
      // Fires on every settings change, not only the perspective key. updatePerspectiveVisibility
      // filters by comparing with the cached flag.
      this.settings.addListener(new SettingsListener() {
         @Override
         public void settingsChanged(SettingsEvent e) {
            AppSetup.this.updatePerspectiveVisibility();
         }
      });
   }

   /**
    * Rereads PerspectiveClassicView (default false). If it differs from the cached flag, it shows
    * or hides both perspective tools and re-lays out the palette. The cached flag is updated only
    * when both tools exist, so before addTools, or without MASK_ALL, the difference remains and
    * each later event rechecks it without effect.
    */
   private void updatePerspectiveVisibility() {
      boolean show = this.preferences.getDisplayBoolean("PerspectiveClassicView", false);
      if(show != this.perspectiveClassicView) {
         if(this.perspectiveView != null && this.perspectiveSideView != null) {
            this.perspectiveClassicView = show;
            this.perspectiveView.setVisible(this.perspectiveClassicView);
            this.perspectiveSideView.setVisible(this.perspectiveClassicView);
            this.palette.layoutTools();
         }

      }
   }

   /**
    * Order matters here. The folders are made before the migrations copy into them, and the tools
    * are added before document.addToolReferences. The font copy runs after the migrations, which
    * write into getFontsUserDir. mkdir creates only the last folder and returns false without
    * throwing if its parent is missing, while mkdirs also creates missing parents; neither fails
    * when the folder already exists.
    */
   public void createFoldersAndTools(WorkspaceView editor, ApplicationState document, DrawingEditor coordinator) {
      (new File(this.paths.getAudioDir())).mkdir();
      (new File(this.paths.getDrillsDir())).mkdir();
      (new File(this.paths.getFigurineSetsDir())).mkdirs();
      (new File(this.paths.getFloorCoversDir())).mkdir();
      (new File(this.paths.getFontsUserDir())).mkdir();
      (new File(this.paths.getLayoutsDir())).mkdir();
      (new File(this.paths.getPropsDir())).mkdir();
      (new File(this.paths.getFabricDir())).mkdir();
      (new File(this.paths.getSurfacesDir())).mkdir();
      (new File(this.paths.getGroundsDir())).mkdir();
      (new File(this.paths.getShortcutsDir())).mkdirs();
      (new File(this.paths.getProductionSheetsDir())).mkdirs();
      (new File(this.paths.getUpdatesDir())).mkdirs();
      (new File(this.paths.getTemplatesDir())).mkdirs();
      this.migrateInteractiveInstall();
      this.migrateLegacyInstall();
      this.migratePywareInstall();
      this.addTools(editor, coordinator, this.context);
      document.addToolReferences();
      this.copyUserFiles();
      this.noOpFinish();
      this.noOpStart();
      this.clearTempFolders();
   }

   // Copies user fonts that the library fonts folder does not have yet, skipping .txt files.
   private void copyUserFiles() {
      String dir = this.context.getPreferences().getFontsUserDir();
      String outDir = this.paths.getFontsDir();
      // Nothing is copied if either folder is missing or the source is empty. File names are
      // appended directly to both folders, which relies on those paths ending in a separator, as
      // PathConfig's font getters do. For example, on Windows "a.ttf" goes from the user Fonts
      // folder to lib\fonts\a.ttf under the current app data root. An existing target is never
      // overwritten.
      if((new File(dir)).exists()) {
         if((new File(outDir)).exists()) {
            String[] list = FileUtil.listFiles(dir);
            if(list.length != 0) {
               for(int i = 0; i < list.length; ++i) {
                  String s = list[i];
                  if(!FileUtil.hasExtension(s, "txt") && !FileUtil.fileExists(outDir + s)) {
                     FileUtil.copyFile(dir + s, outDir + s);
                  }
               }

            }
         }
      }
   }

   private void noOpStart() {
   }

   /**
    * Deletes three temp folders: one under the current library folder, one under the current app
    * data root, and one relative to the working directory. Only the app data root folder is
    * recreated, which is the folder PathConfig.getTempDir and the undo paths point into. The
    * status bar source is then cleared.
    */
   public void clearTempFolders() {
      FileUtil.deleteDirectory(this.context.getPreferences().getLibraryDir() + "temp");
      FileUtil.deleteDirectory(this.context.getPreferences().getCurrentAppDataRoot() + "temp");
      FileUtil.deleteDirectory("temp");
      (new File(this.context.getPreferences().getCurrentAppDataRoot() + "temp")).mkdirs();
      this.context.getStatusBar().clearSource();
   }

   /**
    * Acts only on non-Mac systems, for unrestricted licenses with MASK_ALL, when the old install's
    * jar exists at its fixed Windows path and the CopyOldInstallFiles prompt is enabled. The
    * dialog's choice is read after setVisible returns. When it equals CHOICE_DECLINE, the drills,
    * layouts, floor covers, props and fonts folders are copied into the matching user document
    * folders and the prompt is turned off.
    */
   public void migrateLegacyInstall() {
      if(!WindowUtil.isMac()) {
         if(!this.license.isRestricted()) {
            if(this.license.hasEdition(LicenseManager.MASK_ALL)) {
               if(FileUtil.fileExists("C:/Program Files/py3d/py3d.jar")) {
                  if(this.copyOldDialog.isCopyOldInstallFiles()) {
                     this.copyOldDialog.setVisible(true);
                     if(this.copyOldDialog.choice == CopyOldInstallDialog.CHOICE_DECLINE) {
                        FileUtil.copyDirectory("C:/Program Files/py3d/Drills", this.paths.getDrillsDir());
                        FileUtil.copyDirectory("C:/Program Files/py3d/Layouts", this.paths.getLayoutsDir());
                        FileUtil.copyDirectory("C:/Program Files/py3d/Floor Covers", this.paths.getFloorCoversDir());
                        FileUtil.copyDirectory("C:/Program Files/py3d/Props", this.paths.getPropsDir());
                        FileUtil.copyDirectory("C:/Program Files/py3d/Fonts", this.paths.getFontsUserDir());
                        this.preferences.setShowPrompt("CopyOldInstallFiles", false);
                     }

                  }
               }
            }
         }
      }
   }

   /**
    * Same guard chain and flow as migrateLegacyInstall, but checking a different install folder.
    * It uses the same dialog instance and the same CopyOldInstallFiles prompt key.
    */
   public void migratePywareInstall() {
      if(!WindowUtil.isMac()) {
         if(!this.license.isRestricted()) {
            if(this.license.hasEdition(LicenseManager.MASK_ALL)) {
               if(FileUtil.fileExists("C:/Program Files/Fieldmark Studio Java/py3d.jar")) {
                  if(this.copyOldDialog.isCopyOldInstallFiles()) {
                     this.copyOldDialog.setVisible(true);
                     if(this.copyOldDialog.choice == CopyOldInstallDialog.CHOICE_DECLINE) {
                        FileUtil.copyDirectory("C:/Program Files/Fieldmark Studio Java/Drills", this.paths.getDrillsDir());
                        FileUtil.copyDirectory("C:/Program Files/Fieldmark Studio Java/Layouts", this.paths.getLayoutsDir());
                        FileUtil.copyDirectory("C:/Program Files/Fieldmark Studio Java/Floor Covers", this.paths.getFloorCoversDir());
                        FileUtil.copyDirectory("C:/Program Files/Fieldmark Studio Java/Props", this.paths.getPropsDir());
                        FileUtil.copyDirectory("C:/Program Files/Fieldmark Studio Java/Fonts", this.paths.getFontsUserDir());
                        this.preferences.setShowPrompt("CopyOldInstallFiles", false);
                     }

                  }
               }
            }
         }
      }
   }

   /**
    * Same guard chain, for an install whose jar sits under lib. It copies seven folders, including
    * Audio, and copies Profiles into the user Shortcuts folder.
    */
   public void migrateInteractiveInstall() {
      if(!WindowUtil.isMac()) {
         if(!this.license.isRestricted()) {
            if(this.license.hasEdition(LicenseManager.MASK_ALL)) {
               if(FileUtil.fileExists("C:/Program Files/Fieldmark Studio Java Interactive/lib/py3d.jar")) {
                  if(this.copyOldDialog.isCopyOldInstallFiles()) {
                     this.copyOldDialog.setVisible(true);
                     if(this.copyOldDialog.choice == CopyOldInstallDialog.CHOICE_DECLINE) {
                        FileUtil.copyDirectory("C:/Program Files/Fieldmark Studio Java Interactive/Audio", this.paths.getAudioDir());
                        FileUtil.copyDirectory("C:/Program Files/Fieldmark Studio Java Interactive/Drills", this.paths.getDrillsDir());
                        FileUtil.copyDirectory("C:/Program Files/Fieldmark Studio Java Interactive/Floor Covers", this.paths.getFloorCoversDir());
                        FileUtil.copyDirectory("C:/Program Files/Fieldmark Studio Java Interactive/Fonts", this.paths.getFontsUserDir());
                        FileUtil.copyDirectory("C:/Program Files/Fieldmark Studio Java Interactive/Layouts", this.paths.getLayoutsDir());
                        FileUtil.copyDirectory("C:/Program Files/Fieldmark Studio Java Interactive/Profiles", this.paths.getShortcutsDir());
                        FileUtil.copyDirectory("C:/Program Files/Fieldmark Studio Java Interactive/Props", this.paths.getPropsDir());
                        this.preferences.setShowPrompt("CopyOldInstallFiles", false);
                     }

                  }
               }
            }
         }
      }
   }

   public void noOpFinish() {
   }

   /**
    * Fills the palette in display order, each call appending after the previous one, so moving a
    * block moves its tools on screen. Three separators are unconditional. For example, a license
    * with only FLAG_DRILL_PLAYER gets Pointer and Spotlight, the four selection tools, a
    * separator, Knife, Glue and SetRef, two adjacent separators, then FloorCover if that plugin is
    * on, and Visuals.
    */
   public void addTools(WorkspaceView editor, DrawingEditor coordinator, Application context) {
      this.palette = editor.getToolBarView();
      boolean allEditions = this.license.hasEdition(LicenseManager.MASK_ALL);
      boolean drillPlayer = this.license.hasEdition(LicenseManager.FLAG_DRILL_PLAYER);
      boolean isSpotlightFirst = this.settings.getBoolean("Setup", "SpotlightToolFirst", false);
      // Seeds the cached flag so the perspective tools start in the stored state and the listener
      // acts only on a later real change.
      this.perspectiveClassicView = this.preferences.getDisplayBoolean("PerspectiveClassicView", false);
      // With Setup/SpotlightToolFirst set, the spotlight tool goes before the pointer; otherwise
      // it follows it.
      if(isSpotlightFirst) {
         this.palette.addVisibleTool(new SpotlightTool(editor, coordinator, context));
      }

      this.palette.addVisibleTool(new PointerTool(editor, coordinator, context));
      if(!isSpotlightFirst) {
         this.palette.addVisibleTool(new SpotlightTool(editor, coordinator, context));
      }

      // The non-short-circuit | on two booleans gives the same result as ||, since both flags are
      // already computed.
      if(allEditions | drillPlayer) {
         this.palette.addVisibleTool(new BoxSelectTool(editor, coordinator, context));
         this.palette.addVisibleTool(new ScaleTool(editor, coordinator, context));
         this.palette.addVisibleTool(new ProfileSelTool(editor, coordinator, context));
         this.palette.addVisibleTool(new HistorySelTool(editor, coordinator, context));
      }

      this.palette.addSeparator();
      if(allEditions | drillPlayer) {
         this.palette.addVisibleTool(new KnifeTool(editor, coordinator, context));
         this.palette.addVisibleTool(new GlueTool(editor, coordinator, context));
      }

      if(allEditions) {
         this.palette.addVisibleTool(new AdjustTool(editor, coordinator, context));
         // Both perspective tools are added even when hidden and kept in fields, so
         // updatePerspectiveVisibility can later show them by toggling visibility and calling
         // layoutTools.
         this.perspectiveView = new PaceTool(editor, coordinator, context);
         this.palette.addVisibleTool(this.perspectiveView);
         this.perspectiveView.setVisible(this.perspectiveClassicView);
         this.perspectiveSideView = new FacingTool(editor, coordinator, context);
         this.palette.addVisibleTool(this.perspectiveSideView);
         this.perspectiveSideView.setVisible(this.perspectiveClassicView);
      }

      if(allEditions | drillPlayer) {
         this.palette.addVisibleTool(new SetRefTool(editor, coordinator, context));
      }

      this.palette.addSeparator();
      if(allEditions) {
         this.palette.addVisibleTool(new PointTool(editor, coordinator, context));
         this.palette.addVisibleTool(new LineTool(editor, coordinator, context));
         this.palette.addVisibleTool(new ArcTool(editor, coordinator, context));
         this.palette.addVisibleTool(new CurveTool(editor, coordinator, context));
         this.palette.addVisibleTool(new BezierTool(editor, coordinator, context));
         this.palette.addVisibleTool(new CircleTool(editor, coordinator, context));
         this.palette.addVisibleTool(new BlockTool(editor, coordinator, context));
         this.palette.addVisibleTool(new FilledShapeTool(editor, coordinator, context));
         this.palette.addVisibleTool(new FreeFormTool(editor, coordinator, context));
         this.palette.addVisibleTool(new PolygonTool(editor, coordinator, context));
         if(this.preferences.isPluginEnabled("Harwell Spiral Drawing Tool")) {
            this.palette.addVisibleTool(new SpiralTool(editor, coordinator, context));
         }
      }

      this.palette.addSeparator();
      if(allEditions) {
         this.palette.addVisibleTool(new PushTool(editor, coordinator, context));
         this.palette.addVisibleTool(new RotateTool(editor, coordinator, context));
         this.palette.addVisibleTool(new MorphTool(editor, coordinator, context));
         this.palette.addVisibleTool(new FtlTool(editor, coordinator, context));
         this.palette.addVisibleTool(new SnapTool(editor, coordinator, context));
         this.palette.addVisibleTool(new TrackTool(editor, coordinator, context));
         // Besides MASK_ALL, FixedFloatTool needs either the interactive or the professional tier.
         if(this.license.hasEdition(LicenseManager.TIER_INTERACTIVE) | this.license.hasEdition(LicenseManager.TIER_PROFESSIONAL)) {
            this.palette.addVisibleTool(new FixedFloatTool(editor, coordinator, context));
         }
      }

      // Unlike the three earlier separators, this one is skipped without MASK_ALL.
      if(allEditions) {
         this.palette.addSeparator();
      }

      // This block adds its own trailing separator, so it leaves none behind when the plugin is
      // off.
      if(allEditions && this.preferences.isPluginEnabled("Traditional Tool Set")) {
         this.palette.addVisibleTool(new SequentialTool(editor, coordinator, context));
         this.palette.addVisibleTool(new CounterMarchTool(editor, coordinator, context));
         this.palette.addVisibleTool(new GateTool(editor, coordinator, context));
         this.palette.addVisibleTool(new TraditionalTool(editor, coordinator, context));
         this.palette.addSeparator();
      }

      if(allEditions) {
         this.palette.addVisibleTool(new LabelTool(editor, coordinator, context));
         // Editions with TIER_BASIC get PlainTextTool; others get TextTool.
         if(!this.license.hasEdition(LicenseManager.TIER_BASIC)) {
            this.palette.addVisibleTool(new TextTool(editor, coordinator, context));
         } else {
            this.palette.addVisibleTool(new PlainTextTool(editor, coordinator, context));
         }

         this.palette.addVisibleTool(new ArrowTool(editor, coordinator, context));
         this.palette.addVisibleTool(new PropsTool(editor, coordinator, context));
         this.palette.addVisibleTool(new PasteTool(editor, coordinator, context));
         this.palette.addVisibleTool(new PatternsEditTool(editor, coordinator, context));
         this.palette.addVisibleTool(new PasteVisualsTool(editor, coordinator, context));
      }

      // This tool depends only on the plugin, not on the license. VisualsTool below is added for
      // every license.
      if(this.preferences.isPluginEnabled("Floor Covers")) {
         this.palette.addVisibleTool(new FloorCoverTool(editor, coordinator, context));
      }

      this.palette.addVisibleTool(new VisualsTool(editor, coordinator, context));

      // Started from the Edit menu (Paste Range), not shown on the palette.
      this.palette.addTool(new PasteRangeTool(editor, coordinator, context), false);
   }

   /**
    * Casts the frame passed to the constructor, so a frame that is not a MainFrame throws
    * ClassCastException here.
    */
   public void close() {
      ((MainFrame) this.frame).shutdown();
   }
}
