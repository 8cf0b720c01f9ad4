/*
 * Builds the main menu bar, keeps each entry's visibility and enabled state in line with the
 * license and the editing state, and routes every click to a handler that works through the drill
 * document, the drawing editor, the file actions and a set of dialogs. The full constructor runs a
 * fixed order: it stores the collaborators, creates the items, lays out the menus, registers
 * listeners, applies the shortcut file and computes license visibility. After that, listeners on
 * the canvas, editor, document, project manager, asset library and preferences rewrite the shared
 * fields (the selection range, the marker count, the busy flag and the production file list), and
 * the handlers read those fields. addToolReferences must be called separately, once the toolbar
 * and panels exist, to link their buttons to the menu items created here.
 */
package py3d;

import app.license.AppLauncher;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.curve.Drill;
import app.curve.PageListenerAdapter;
import app.curve.Production;
import app.curve.SceneEvent;
import app.geometry.FigurineLoader;
import app.geometry.SelectionEvent;
import app.browser.BrowserOpener;
import app.browser.URLLauncher;
import app.admin.dialog.PrivilegeEditorDialog;
import app.ftp.job.FileEvent;
import app.ftp.job.FileEventAdapter;
import app.messages.ui.MessageDialog;
import app.ui.widgets.AntialiasedCheckBoxMenuItem;
import app.ui.widgets.AntialiasedMenu;
import app.ui.widgets.AntialiasedMenuBar;
import app.ui.widgets.AntialiasedMenuItem;
import app.widgets.AntialiasedRadioMenuItem;
import py3d.activation.ActivatorDialog;
import py3d.anchor.SelectionListener;
import py3d.anchor.ViewChangeEvent;
import py3d.cast.CastEditor;
import py3d.checkout.CheckoutDialog;
import py3d.matching.MatchEvent;
import py3d.matching.MatchListener;
import py3d.dialogs.BridgeSetupDialog;
import py3d.dialogs.HelpPrinterDialog;
import py3d.dialogs.LeaderBoardDialog;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.ShapeDeleterDialog;
import py3d.app.StringResources;
import py3d.app.UpdateChecker;
import app.help.HelperEditorDialog;
import app.menutools.AboutDialog;
import app.menutools.FileBackuperDialog;
import app.menutools.CountEditorDialog;
import app.menutools.DrillPasswordDialog;
import py3d.dialogs.PageTabsDialog;
import py3d.dialogs.RewriteDrillDialog;
import app.menutools.SnapToEditor;
import app.menutools.SwapPositionsEditor;
import py3d.dialogs.UnlockDrillDialog;
import py3d.dialog.DrillFiler;
import py3d.dialog.SaveAsDialog;
import py3d.drill.ui.DrillOptionsDialog;
import py3d.editor.DrawingEditor;
import py3d.editor.HandleListener;
import py3d.grid.GridDesignerDialog;
import py3d.event.PathEvent;
import py3d.event.PathListener;
import app.startup.MovieExportDialog;
import py3d.dialogs2.FigurineEditorDialog;
import py3d.printer.ChartPrintDialog;
import py3d.printer.CoordinatePrinter;
import py3d.printer.CoverSheetPrinter;
import py3d.printer.DrillBookPrinter;
import py3d.dialog3.EditListener;
import py3d.dialog3.TransitionEvent;
import py3d.settings.SettingsEvent;
import py3d.settings.SettingsListener;
import py3d.options.AppOptionsDialog;
import py3d.shortcuts.ShortcutEditorDialog;
import py3d.shortcuts.ShortcutSet;
import app.email.CatalogDialog;
import py3d.bridge.routing.ToolButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Serves as the single ActionListener for every item passed through addMenuEntry, and as a
 * MenuListener only for the file menu, which it registers in registerListeners.
 */
public class ApplicationState extends AntialiasedMenuBar implements ActionListener, MenuListener {

	/**
	 * True only while setProductionMode last ran with true; actionPerformed scans presetItems only
	 * when this is set.
	 */
	private boolean menuRebuilt = false;

	private Application app;
	private MainFrame frame;
	/**
	 * The workspace view that supplies the window, canvas, toolbar, panels and overview used by
	 * almost every handler.
	 */
	private WorkspaceView appState;
	private Drill document;
	/**
	 * File operations object taken from app.getViewManager(); every open, save, export, reload and
	 * revert goes through it.
	 */
	private DrillFiler editActions;
	private DrawingEditor mainController;

	/**
	 * Start of the current range as last reported by the canvas track listener; it stays -1 until
	 * the first onStop event arrives, and dialogs opened before then receive -1.
	 */
	private int selectionStart = -1;

	/**
	 * Other end of the range; insertRangeItem, applyRangeItem and applyRangeAllItem all treat a
	 * range as present only when this differs from selectionStart.
	 */
	private int selectionEnd = -1;

	/**
	 * Despite the name, onProjectStateChanged fills this from the event's page index, and
	 * insertRangeItem needs it to be above zero.
	 */
	private int selectionLength = -1;

	/**
	 * Filled by buildPresetMenu with the documentation entries that were not disabled, in listing
	 * order.
	 */
	private AntialiasedMenuItem presetMenuItems[];

	/** Entries for the drill files of the open production. */
	private AntialiasedCheckBoxMenuItem presetItems[] = null;

	/**
	 * Set when the document reports an item removed and cleared when it reports an item changed;
	 * onSaveProject refuses to open the cast editor while it is true.
	 */
	private boolean busy = false;

	/**
	 * Last seen value of the PerspectiveClassicView display setting, kept so the settings listener
	 * reruns updateMenuState only when that value actually flips.
	 */
	private boolean perspectiveClassicView = false;

	/**
	 * Weight index from the editor's last onSelected event; non-zero enables the shape items and a
	 * positive value also enables applyRangeItem.
	 */
	private int activeMarkerCount = 0;

	/**
	 * The menu and item fields are package-private rather than private, so other classes in
	 * package py3d can reach them directly.
	 */
	AntialiasedMenu fileMenu;
	AntialiasedMenu projectMenu;
	AntialiasedMenu editMenu;
	AntialiasedMenu viewMenu;
	AntialiasedMenu insertMenu;
	AntialiasedMenu helpMenu;
	AntialiasedMenu presetsMenu;
	AntialiasedMenu toolsMenu;
	AntialiasedMenu windowMenu;
	AntialiasedMenuItem openFileItem;
	AntialiasedMenuItem exportUniformItem;
	AntialiasedMenuItem saveFileItem;
	AntialiasedMenuItem saveAsItem;
	JMenu recentMenu;
	AntialiasedMenuItem closeFileItem;
	AntialiasedMenuItem reloadFileItem;
	AntialiasedMenuItem undoItem;
	AntialiasedMenuItem toggleSelectionItem;
	AntialiasedMenuItem openSaveDialogItem;
	AntialiasedMenuItem openToolsItem;
	AntialiasedMenuItem clearLicenseItem;
	AntialiasedMenuItem newProjectItem;
	AntialiasedMenuItem openProjectItem;
	AntialiasedMenuItem saveProjectItem;
	AntialiasedMenuItem importProjectItem;
	AntialiasedMenuItem exportProjectItem;
	AntialiasedMenuItem openSettingsItem;
	AntialiasedMenuItem newFileItem;
	AntialiasedMenuItem openOptionsItem;
	AntialiasedMenuItem exitItem;
	AntialiasedMenuItem refreshProjectItem;
	AntialiasedMenuItem refreshSheetItem;
	AntialiasedMenuItem projectPropertiesItem;
	AntialiasedMenuItem pasteToolItem;
	AntialiasedMenuItem applyRangeItem;
	AntialiasedMenuItem applyRangeAllItem;
	AntialiasedMenuItem pasteRangeToolItem;
	AntialiasedMenuItem pasteVisualsToolItem;
	AntialiasedMenuItem insertRangeItem;
	AntialiasedMenuItem resetPageItem;
	AntialiasedMenuItem resetAllItem;
	AntialiasedMenuItem snapToEditorItem;
	AntialiasedMenuItem adjustAltItem;
	AntialiasedMenuItem swapPositionsItem;
	AntialiasedRadioMenuItem pointerTool;
	AntialiasedRadioMenuItem lassoSelTool;
	AntialiasedRadioMenuItem historySelTool;
	AntialiasedRadioMenuItem profileSelTool;
	AntialiasedRadioMenuItem boxSelTool;
	AntialiasedRadioMenuItem knifeTool;
	AntialiasedRadioMenuItem glueTool;
	AntialiasedRadioMenuItem labelTool;
	AntialiasedRadioMenuItem textTool;
	AntialiasedRadioMenuItem morphTool;
	AntialiasedRadioMenuItem fixedFloatTool;
	AntialiasedRadioMenuItem pushTool;
	AntialiasedRadioMenuItem rotateTool;
	AntialiasedRadioMenuItem ftlTool;
	AntialiasedRadioMenuItem arrowTool;
	AntialiasedRadioMenuItem propsTool;
	AntialiasedRadioMenuItem spotlightTool;
	AntialiasedRadioMenuItem visualsTool;
	AntialiasedRadioMenuItem paceTool;
	AntialiasedRadioMenuItem trackTool;
	AntialiasedRadioMenuItem resizeTool;
	AntialiasedRadioMenuItem adjustTool;
	AntialiasedRadioMenuItem pointTool;
	AntialiasedRadioMenuItem lineTool;
	AntialiasedRadioMenuItem arcTool;
	AntialiasedRadioMenuItem curveTool;
	AntialiasedRadioMenuItem bezierTool;
	AntialiasedRadioMenuItem circleTool;
	AntialiasedRadioMenuItem freeFormTool;
	AntialiasedRadioMenuItem blockTool;
	AntialiasedRadioMenuItem polygonTool;
	AntialiasedRadioMenuItem spiralTool;
	AntialiasedRadioMenuItem filledShapeTool;
	/**
	 * Only the five mode items are created with this group, so exactly those five are mutually
	 * exclusive; the other radio items have no group here and Swing does not deselect them for
	 * each other.
	 */
	ButtonGroup toolGroup;
	AntialiasedRadioMenuItem modeOneItem;
	AntialiasedRadioMenuItem modeTwoItem;
	AntialiasedRadioMenuItem modeThreeItem;
	AntialiasedRadioMenuItem modeFourItem;
	AntialiasedRadioMenuItem modeFiveItem;
	AntialiasedMenuItem applyShapesItem;
	AntialiasedMenuItem redoItem;
	AntialiasedMenuItem setFontItem;
	AntialiasedMenuItem clearSelectionItem;
	AntialiasedCheckBoxMenuItem handToolItem;
	AntialiasedCheckBoxMenuItem dragToolItem;
	AntialiasedCheckBoxMenuItem zoomToolItem;
	AntialiasedCheckBoxMenuItem cutToolItem;
	AntialiasedCheckBoxMenuItem spinToolItem;
	AntialiasedCheckBoxMenuItem cropToolItem;
	AntialiasedCheckBoxMenuItem rulerToolItem;
	AntialiasedCheckBoxMenuItem snapToolItem;
	AntialiasedMenuItem refreshMainItem;
	AntialiasedCheckBoxMenuItem gridSnapItem;
	AntialiasedMenuItem moveForwardItem;
	AntialiasedMenuItem moveBackwardItem;
	AntialiasedMenuItem moveToStartItem;
	AntialiasedMenuItem moveToEndItem;
	AntialiasedMenuItem movieExportItem;
	AntialiasedMenuItem gridDesignerItem;
	AntialiasedMenuItem rewriteDrillItem;
	AntialiasedMenuItem saveProjectItemAlt;
	AntialiasedMenuItem countEditorItem;
	AntialiasedMenuItem pageTabsItem;
	JMenu selectionMenu;
	AntialiasedMenuItem editShortcutsItem;
	AntialiasedMenuItem openRealViewItem;
	AntialiasedMenuItem launchCompanionItem;
	AntialiasedMenuItem helperEditorItem;
	AntialiasedMenuItem versionItem;
	AntialiasedMenuItem showProductionSheetItem;
	AntialiasedMenuItem selectAllItem;
	AntialiasedMenuItem deselectAllItem;
	AntialiasedMenuItem invertSelectionItem;
	AntialiasedMenuItem activationItem;
	AntialiasedMenuItem drillPasswordItem;
	AntialiasedMenuItem messagesItem;
	AntialiasedMenuItem privilegesItem;
	AntialiasedMenuItem checkUpdatesItem;
	AntialiasedMenuItem helpUrlItem;
	AntialiasedMenuItem supportUrlItem;
	AntialiasedMenuItem unlockDrillItem;
	AntialiasedMenuItem resetResourcesItem;
	AntialiasedMenuItem upgradeItem;
	AntialiasedMenuItem upgradeTypeItem;
	AntialiasedMenuItem newPurchaseItem;
	AntialiasedCheckBoxMenuItem flagItemOne;
	AntialiasedCheckBoxMenuItem flagItemTwo;
	AntialiasedCheckBoxMenuItem flagItemThree;
	AntialiasedCheckBoxMenuItem flagItemFour;
	AntialiasedMenuItem resetFlagsItem;
	AntialiasedMenuItem bridgeSetupItem;
	AntialiasedMenuItem companionItem;
	AntialiasedMenuItem leaderBoardItem;
	AntialiasedMenuItem runUpdateItem;

	/**
	 * Creates every item from a StringResources key and must run before setupMenus, which
	 * dereferences them all; several labels set here are later replaced by updateMenuState,
	 * setProductionMode and updateUndoRedoLabels.
	 */
	private void createMenuItems() {
		fileMenu = new AntialiasedMenu(StringResources.getText("MainMenu.0")); //$NON-NLS-1$
		projectMenu = new AntialiasedMenu(StringResources.getText("MainMenu.1")); //$NON-NLS-1$
		editMenu = new AntialiasedMenu(StringResources.getText("MainMenu.2")); //$NON-NLS-1$
		viewMenu = new AntialiasedMenu(StringResources.getText("MainMenu.3")); //$NON-NLS-1$
		insertMenu = new AntialiasedMenu(StringResources.getText("MainMenu.4")); //$NON-NLS-1$
		helpMenu = new AntialiasedMenu(StringResources.getText("MainMenu.5")); //$NON-NLS-1$
		presetsMenu = new AntialiasedMenu(StringResources.getText("MainMenu.6")); //$NON-NLS-1$
		toolsMenu = new AntialiasedMenu(StringResources.getText("MainMenu.7")); //$NON-NLS-1$
		windowMenu = new AntialiasedMenu(StringResources.getText("MainMenu.8")); //$NON-NLS-1$

		openFileItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.9")); //$NON-NLS-1$
		exportUniformItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.10")); //$NON-NLS-1$
		saveFileItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.11")); //$NON-NLS-1$
		saveAsItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.12")); //$NON-NLS-1$
		// A plain JMenu rather than an antialiased one; setProductionMode empties it and refills
		// it with one check box per drill file of the production.
		recentMenu = new JMenu(StringResources.getText("MainMenu.13")); //$NON-NLS-1$
		closeFileItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.14")); //$NON-NLS-1$
		reloadFileItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.15")); //$NON-NLS-1$
		undoItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.16")); //$NON-NLS-1$
		toggleSelectionItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.17")); //$NON-NLS-1$
		openSaveDialogItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.263")); //$NON-NLS-1$
		openToolsItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.18")); //$NON-NLS-1$
		clearLicenseItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.19")); //$NON-NLS-1$

		newProjectItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.20")); //$NON-NLS-1$
		openProjectItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.21")); //$NON-NLS-1$
		saveProjectItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.22")); //$NON-NLS-1$
		importProjectItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.23")); //$NON-NLS-1$
		exportProjectItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.24")); //$NON-NLS-1$
		openSettingsItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.25")); //$NON-NLS-1$
		newFileItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.26")); //$NON-NLS-1$
		openOptionsItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.27")); //$NON-NLS-1$
		// Uses the shared common.Exit key, the same text onExit later puts on the checkout
		// dialog's button.
		exitItem = new AntialiasedMenuItem(StringResources.getText("common.Exit")); //$NON-NLS-1$
		refreshProjectItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.29")); //$NON-NLS-1$
		refreshSheetItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.249")); //$NON-NLS-1$
		projectPropertiesItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.30")); //$NON-NLS-1$
		pasteToolItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.250")); //$NON-NLS-1$
		applyRangeItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.251")); //$NON-NLS-1$
		applyRangeAllItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.252")); //$NON-NLS-1$
		pasteRangeToolItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.253")); //$NON-NLS-1$
		pasteVisualsToolItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.254")); //$NON-NLS-1$
		insertRangeItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.255")); //$NON-NLS-1$
		resetPageItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.33")); //$NON-NLS-1$
		resetAllItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.34")); //$NON-NLS-1$
		snapToEditorItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.35")); //$NON-NLS-1$
		adjustAltItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.36")); //$NON-NLS-1$
		swapPositionsItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.37")); //$NON-NLS-1$

		pointerTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.38")); //$NON-NLS-1$
		lassoSelTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.39")); //$NON-NLS-1$
		historySelTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.40")); //$NON-NLS-1$
		profileSelTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.41")); //$NON-NLS-1$
		boxSelTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.42")); //$NON-NLS-1$
		knifeTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.43")); //$NON-NLS-1$
		glueTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.44")); //$NON-NLS-1$
		labelTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.45")); //$NON-NLS-1$
		textTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.46")); //$NON-NLS-1$
		morphTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.47")); //$NON-NLS-1$
		fixedFloatTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.48")); //$NON-NLS-1$
		pushTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.49")); //$NON-NLS-1$
		rotateTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.50")); //$NON-NLS-1$
		ftlTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.51")); //$NON-NLS-1$
		arrowTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.52")); //$NON-NLS-1$
		propsTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.53")); //$NON-NLS-1$
		spotlightTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.54")); //$NON-NLS-1$
		visualsTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.55")); //$NON-NLS-1$
		paceTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.56")); //$NON-NLS-1$
		trackTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.57")); //$NON-NLS-1$
		resizeTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.58")); //$NON-NLS-1$
		adjustTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.59")); //$NON-NLS-1$
		pointTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.60")); //$NON-NLS-1$
		lineTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.61")); //$NON-NLS-1$
		arcTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.62")); //$NON-NLS-1$
		curveTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.63")); //$NON-NLS-1$
		bezierTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.64")); //$NON-NLS-1$
		circleTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.65")); //$NON-NLS-1$
		freeFormTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.66")); //$NON-NLS-1$
		blockTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.67")); //$NON-NLS-1$
		polygonTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.68")); //$NON-NLS-1$
		spiralTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.69")); //$NON-NLS-1$
		filledShapeTool = new AntialiasedRadioMenuItem(StringResources.getText("MainMenu.70")); //$NON-NLS-1$

		// The group has to exist before the mode items, because each of them joins it through its
		// constructor.
		toolGroup = new ButtonGroup();
		modeOneItem = new AntialiasedRadioMenuItem(
				StringResources.getText("MainMenu.71"), toolGroup); //$NON-NLS-1$
		modeTwoItem = new AntialiasedRadioMenuItem(
				StringResources.getText("MainMenu.72"), toolGroup); //$NON-NLS-1$
		modeThreeItem = new AntialiasedRadioMenuItem(
				StringResources.getText("MainMenu.73"), toolGroup); //$NON-NLS-1$
		modeFourItem = new AntialiasedRadioMenuItem(
				StringResources.getText("MainMenu.74"), toolGroup); //$NON-NLS-1$
		modeFiveItem = new AntialiasedRadioMenuItem(
				StringResources.getText("MainMenu.75"), toolGroup); //$NON-NLS-1$

		applyShapesItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.258")); //$NON-NLS-1$
		redoItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.259")); //$NON-NLS-1$
		setFontItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.76")); //$NON-NLS-1$
		clearSelectionItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.77")); //$NON-NLS-1$

		handToolItem = new AntialiasedCheckBoxMenuItem( StringResources.getText("MainMenu.78")); //$NON-NLS-1$
		dragToolItem = new AntialiasedCheckBoxMenuItem( StringResources.getText("MainMenu.79")); //$NON-NLS-1$
		zoomToolItem = new AntialiasedCheckBoxMenuItem( StringResources.getText("MainMenu.80")); //$NON-NLS-1$
		cutToolItem = new AntialiasedCheckBoxMenuItem( StringResources.getText("MainMenu.81")); //$NON-NLS-1$
		spinToolItem = new AntialiasedCheckBoxMenuItem( StringResources.getText("MainMenu.82")); //$NON-NLS-1$
		cropToolItem = new AntialiasedCheckBoxMenuItem( StringResources.getText("MainMenu.83")); //$NON-NLS-1$
		rulerToolItem = new AntialiasedCheckBoxMenuItem( StringResources.getText("MainMenu.84")); //$NON-NLS-1$
		snapToolItem = new AntialiasedCheckBoxMenuItem( StringResources.getText("MainMenu.85")); //$NON-NLS-1$
		refreshMainItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.86")); //$NON-NLS-1$
		gridSnapItem = new AntialiasedCheckBoxMenuItem( StringResources.getText("MainMenu.87")); //$NON-NLS-1$

		moveForwardItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.88")); //$NON-NLS-1$
		moveBackwardItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.89")); //$NON-NLS-1$
		moveToStartItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.90")); //$NON-NLS-1$
		moveToEndItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.91")); //$NON-NLS-1$
		movieExportItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.92")); //$NON-NLS-1$
		gridDesignerItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.93")); //$NON-NLS-1$
		rewriteDrillItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.94")); //$NON-NLS-1$
		saveProjectItemAlt = new AntialiasedMenuItem( StringResources.getText("MainMenu.95")); //$NON-NLS-1$
		countEditorItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.96")); //$NON-NLS-1$
		pageTabsItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.97")); //$NON-NLS-1$

		selectionMenu = new JMenu(StringResources.getText("MainMenu.98")); //$NON-NLS-1$
		editShortcutsItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.99")); //$NON-NLS-1$
		openRealViewItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.100")); //$NON-NLS-1$
		launchCompanionItem = new AntialiasedMenuItem(StringResources.getText("MainMenu.101")); //$NON-NLS-1$

		helperEditorItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.102")); //$NON-NLS-1$
		versionItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.103")); //$NON-NLS-1$
		showProductionSheetItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.104")); //$NON-NLS-1$
		selectAllItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.105")); //$NON-NLS-1$
		deselectAllItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.106")); //$NON-NLS-1$
		invertSelectionItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.107")); //$NON-NLS-1$

		activationItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.108")); //$NON-NLS-1$
		drillPasswordItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.109")); //$NON-NLS-1$
		messagesItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.110")); //$NON-NLS-1$
		privilegesItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.111")); //$NON-NLS-1$
		checkUpdatesItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.112")); //$NON-NLS-1$
		helpUrlItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.113")); //$NON-NLS-1$
		supportUrlItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.114")); //$NON-NLS-1$
		unlockDrillItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.115")); //$NON-NLS-1$
		resetResourcesItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.116")); //$NON-NLS-1$
		upgradeItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.117")); //$NON-NLS-1$
		upgradeTypeItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.118")); //$NON-NLS-1$
		newPurchaseItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.119")); //$NON-NLS-1$

		flagItemOne = new AntialiasedCheckBoxMenuItem( StringResources.getText("MainMenu.120")); //$NON-NLS-1$
		flagItemTwo = new AntialiasedCheckBoxMenuItem( StringResources.getText("MainMenu.121")); //$NON-NLS-1$
		flagItemThree = new AntialiasedCheckBoxMenuItem( StringResources.getText("MainMenu.122")); //$NON-NLS-1$
		flagItemFour = new AntialiasedCheckBoxMenuItem( StringResources.getText("MainMenu.123")); //$NON-NLS-1$
		resetFlagsItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.124")); //$NON-NLS-1$
		bridgeSetupItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.125")); //$NON-NLS-1$
		// Gets a literal label instead of a resource key; onLaunchCompanion uses the same literal
		// as its prompt title and in the prompt message.
		companionItem = new AntialiasedMenuItem(
				"3D Performer's Practice Tools"); //$NON-NLS-1$
		leaderBoardItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.126")); //$NON-NLS-1$
		runUpdateItem = new AntialiasedMenuItem( StringResources.getText("MainMenu.127")); //$NON-NLS-1$
	}

	/**
	 * The Constructor.
	 */
	public ApplicationState() {
		// Any exception from setupMenus is printed and swallowed, so this constructor always
		// returns an object.
		try {
			setupMenus();
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	/**
	 * The Constructor.
	 * 
	 * @param appState
	 *            the appState
	 * @param document
	 *            the document
	 * @param editor
	 *            the editor
	 * @param app
	 *            the app
	 */
	public ApplicationState( WorkspaceView appState, Drill document,
			DrawingEditor editor, Application app ) {
		// The steps run in this order because setupMenus needs app and the created items,
		// registerListeners needs appState, document and mainController, and updateMenuState must
		// come after setupMenus so that its license rules win over the defaults set there; the
		// first exception skips every later step and is only printed.
		try {
			this.app = app;
			this.appState = appState;
			// The frame taken from the workspace view is the parent for every dialog and message
			// box opened by the handlers.
			this.frame = appState.getWindow();
			this.mainController = editor;
			this.document = document;
			this.editActions = app.getViewManager();
			createMenuItems();
			setupMenus();
			registerListeners();
			loadShortcutFile();
			updateMenuState();
			// updateMenuState enables pasteToolItem for any licensed tier, so it is switched off
			// again here; it comes back only when onSaveStateChanged receives a non-empty match
			// event.
			pasteToolItem.setEnabled( false );
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	@Override
	protected boolean processKeyBinding( KeyStroke ks, KeyEvent e,
			int condition, boolean pressed ) {
		// the Alt key alone is consumed here
		if ( e.getKeyCode() == KeyEvent.VK_ALT ) {
			e.consume();
		}
		// The event still reaches the superclass, so bindings on the bar are still looked up; for
		// a bare Alt key the only difference is that it arrives already marked consumed.
		return super.processKeyBinding( ks, e, condition, pressed );
	}

	/**
	 * Reads the shortcut set name from the Shortcuts preference, with a platform-specific default,
	 * and appends .txt; if no such file exists under the shortcut path, it falls back to the
	 * platform default file, which is not checked. For example, a stored name Laptop on Windows
	 * gives Laptop.txt, and if that file is missing, Default.txt is used.
	 */
	private void loadShortcutFile() {
		String fname;
		if ( WindowUtil.isMac() ) {
			fname = app.getNetworkHandler().getPrefs().getString( "Shortcuts", "Default (Mac)", null ) + ".txt"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else {
			fname = app.getNetworkHandler().getPrefs().getString( "Shortcuts", "Default", null ) + ".txt"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		String path = app.getPreferences().getShortcutPath( fname );
		if ( !FileUtil.fileExists( path ) ) {
			if ( WindowUtil.isMac() ) {
				fname = "Default (Mac).txt"; //$NON-NLS-1$
			}
			else {
				fname = "Default.txt"; //$NON-NLS-1$
			}
		}

		// ShortcutSet receives this bar, and applyAll is called at once, so the shortcut file is
		// applied while the constructor is still running.
		ShortcutSet setup = new ShortcutSet( app, app.getPreferences()
				.getShortcutPath( fname ), this );
		setup.applyAll();
	}

	/**
	 * The order of the add calls fixes the left-to-right order on the bar (file, project, edit,
	 * tools, view, window, insert, help); buildPresetMenu may append one more menu at the end.
	 */
	private void setupMenus() throws Exception {
		setFont( new Font( "Dialog", Font.PLAIN, 16 ) ); //$NON-NLS-1$

		// The edition name is appended here under key 137, and updateMenuState overwrites the text
		// with key 138 plus the edition name.
		versionItem.setText( StringResources.getText("MainMenu.137") //$NON-NLS-1$
				+ app.getUpdater().getEditionName() );

		// The three purchase-related items are drawn in red; updateMenuState decides which of them
		// are shown.
		newPurchaseItem.setForeground( Color.RED );
		upgradeItem.setForeground( Color.RED );
		upgradeTypeItem.setForeground( Color.RED );

		add( fileMenu );
		add( projectMenu );
		add( editMenu );
		add( toolsMenu );
		add( viewMenu );
		add( windowMenu );
		add( insertMenu );
		add( helpMenu );

		// Every non-null entry gets this object as its action listener through addMenuEntry; each
		// null becomes a separator.
		addMenuEntry( fileMenu, openFileItem );
		addMenuEntry( fileMenu, exportUniformItem );
		addMenuEntry( fileMenu, null );
		addMenuEntry( fileMenu, saveFileItem );
		addMenuEntry( fileMenu, saveAsItem );
		addMenuEntry( fileMenu, recentMenu );
		addMenuEntry( fileMenu, closeFileItem );
		addMenuEntry( fileMenu, newFileItem );
		addMenuEntry( fileMenu, reloadFileItem );
		addMenuEntry( fileMenu, null );
		addMenuEntry( fileMenu, undoItem );
		addMenuEntry( fileMenu, toggleSelectionItem );
		addMenuEntry( fileMenu, openSaveDialogItem );
		addMenuEntry( fileMenu, openToolsItem );
		addMenuEntry( fileMenu, clearLicenseItem );
		addMenuEntry( fileMenu, null );
		addMenuEntry( fileMenu, newProjectItem );
		addMenuEntry( fileMenu, openProjectItem );
		addMenuEntry( fileMenu, saveProjectItem );
		addMenuEntry( fileMenu, importProjectItem );
		addMenuEntry( fileMenu, exportProjectItem );
		addMenuEntry( fileMenu, null );
		addMenuEntry( fileMenu, openSettingsItem );
		addMenuEntry( fileMenu, openOptionsItem );
		addMenuEntry( fileMenu, null );
		addMenuEntry( fileMenu, exitItem );

		addMenuEntry( projectMenu, refreshProjectItem );
		addMenuEntry( projectMenu, refreshSheetItem );
		addMenuEntry( projectMenu, null );
		addMenuEntry( projectMenu, projectPropertiesItem );
		addMenuEntry( projectMenu, null );
		addMenuEntry( projectMenu, applyRangeItem );
		addMenuEntry( projectMenu, applyRangeAllItem );
		addMenuEntry( projectMenu, pasteRangeToolItem );
		addMenuEntry( projectMenu, pasteToolItem );
		addMenuEntry( projectMenu, pasteVisualsToolItem );
		addMenuEntry( projectMenu, null );
		addMenuEntry( projectMenu, resetPageItem );
		addMenuEntry( projectMenu, resetAllItem );
		addMenuEntry( projectMenu, null );
		addMenuEntry( projectMenu, snapToEditorItem );
		addMenuEntry( projectMenu, adjustAltItem );
		addMenuEntry( projectMenu, swapPositionsItem );
		addMenuEntry( projectMenu, insertRangeItem );

		addMenuEntry( editMenu, pointerTool );
		addMenuEntry( editMenu, lassoSelTool );
		addMenuEntry( editMenu, historySelTool );
		addMenuEntry( editMenu, profileSelTool );
		addMenuEntry( editMenu, boxSelTool );
		addMenuEntry( editMenu, spotlightTool );
		addMenuEntry( editMenu, null );
		addMenuEntry( editMenu, resizeTool );
		addMenuEntry( editMenu, trackTool );
		addMenuEntry( editMenu, adjustTool );
		addMenuEntry( editMenu, pointTool );
		addMenuEntry( editMenu, lineTool );
		addMenuEntry( editMenu, arcTool );
		addMenuEntry( editMenu, curveTool );
		addMenuEntry( editMenu, bezierTool );
		addMenuEntry( editMenu, circleTool );
		addMenuEntry( editMenu, freeFormTool );
		addMenuEntry( editMenu, blockTool );
		addMenuEntry( editMenu, null );
		addMenuEntry( editMenu, knifeTool );
		addMenuEntry( editMenu, glueTool );
		addMenuEntry( editMenu, polygonTool );
		addMenuEntry( editMenu, visualsTool );
		addMenuEntry( editMenu, morphTool );
		// fixedFloatTool joins the edit menu only for the professional tier, and updateMenuState
		// never touches it, so for other tiers the item exists but is in no menu.
		if ( app.getUpdater().hasEdition(
				LicenseManager.TIER_PROFESSIONAL ) ) {
			addMenuEntry( editMenu, fixedFloatTool );
		}
		addMenuEntry( editMenu, pushTool );
		addMenuEntry( editMenu, rotateTool );
		addMenuEntry( editMenu, ftlTool );
		addMenuEntry( editMenu, filledShapeTool );
		addMenuEntry( editMenu, spiralTool );
		addMenuEntry( editMenu, null );
		addMenuEntry( editMenu, labelTool );
		addMenuEntry( editMenu, textTool );
		addMenuEntry( editMenu, arrowTool );
		addMenuEntry( editMenu, propsTool );
		addMenuEntry( editMenu, paceTool );

		addMenuEntry( toolsMenu, modeOneItem );
		addMenuEntry( toolsMenu, modeTwoItem );
		addMenuEntry( toolsMenu, modeThreeItem );
		addMenuEntry( toolsMenu, modeFourItem );
		addMenuEntry( toolsMenu, modeFiveItem );
		addMenuEntry( toolsMenu, null );
		addMenuEntry( toolsMenu, handToolItem );
		addMenuEntry( toolsMenu, dragToolItem );
		addMenuEntry( toolsMenu, cutToolItem );
		addMenuEntry( toolsMenu, zoomToolItem );
		addMenuEntry( toolsMenu, spinToolItem );
		addMenuEntry( toolsMenu, null );
		addMenuEntry( toolsMenu, cropToolItem );
		addMenuEntry( toolsMenu, snapToolItem );
		addMenuEntry( toolsMenu, refreshMainItem );
		addMenuEntry( toolsMenu, null );
		addMenuEntry( toolsMenu, rulerToolItem );
		addMenuEntry( toolsMenu, gridSnapItem );
		addMenuEntry( toolsMenu, null );
		addMenuEntry( toolsMenu, moveForwardItem );
		addMenuEntry( toolsMenu, moveBackwardItem );
		addMenuEntry( toolsMenu, moveToStartItem );
		addMenuEntry( toolsMenu, moveToEndItem );
		addMenuEntry( toolsMenu, null );
		addMenuEntry( toolsMenu, setFontItem );
		addMenuEntry( toolsMenu, clearSelectionItem );
		addMenuEntry( toolsMenu, applyShapesItem );
		addMenuEntry( toolsMenu, redoItem );

		addMenuEntry( viewMenu, movieExportItem );
		addMenuEntry( viewMenu, rewriteDrillItem );
		addMenuEntry( viewMenu, countEditorItem );
		addMenuEntry( viewMenu, saveProjectItemAlt );
		addMenuEntry( viewMenu, gridDesignerItem );
		addMenuEntry( viewMenu, pageTabsItem );
		// selectionMenu is nested as a submenu of the view menu, and the four items added to it
		// just below get this listener like any top-level entry.
		addMenuEntry( viewMenu, selectionMenu );
		addMenuEntry( viewMenu, editShortcutsItem );
		addMenuEntry( viewMenu, helperEditorItem );
		addMenuEntry( viewMenu, openRealViewItem );
		addMenuEntry( viewMenu, launchCompanionItem );

		addMenuEntry( selectionMenu, showProductionSheetItem );
		addMenuEntry( selectionMenu, selectAllItem );
		addMenuEntry( selectionMenu, deselectAllItem );
		addMenuEntry( selectionMenu, invertSelectionItem );

		addMenuEntry( insertMenu, checkUpdatesItem );
		addMenuEntry( insertMenu, privilegesItem );
		addMenuEntry( insertMenu, null );
		addMenuEntry( insertMenu, drillPasswordItem );
		addMenuEntry( insertMenu, unlockDrillItem );
		addMenuEntry( insertMenu, null );
		addMenuEntry( insertMenu, resetResourcesItem );
		addMenuEntry( insertMenu, messagesItem );
		addMenuEntry( insertMenu, null );
		addMenuEntry( insertMenu, helpUrlItem );
		addMenuEntry( insertMenu, supportUrlItem );
		addMenuEntry( insertMenu, null );
		addMenuEntry( insertMenu, activationItem );
		addMenuEntry( insertMenu, upgradeItem );
		addMenuEntry( insertMenu, upgradeTypeItem );
		addMenuEntry( insertMenu, newPurchaseItem );

		addMenuEntry( windowMenu, flagItemOne );
		addMenuEntry( windowMenu, flagItemTwo );
		addMenuEntry( windowMenu, flagItemThree );
		addMenuEntry( windowMenu, flagItemFour );
		addMenuEntry( windowMenu, resetFlagsItem );

		addMenuEntry( helpMenu, companionItem );
		addMenuEntry( helpMenu, leaderBoardItem );
		addMenuEntry( helpMenu, runUpdateItem );
		addMenuEntry( helpMenu, null );
		addMenuEntry( helpMenu, bridgeSetupItem );

		// Runs after the eight main menus are on the bar, so the documentation menu, when it is
		// added, is always the last one.
		buildPresetMenu();

		// These defaults hold only until updateMenuState runs; in the full constructor that call
		// re-enables most of them for licensed tiers, and later events switch them off and on
		// again.
		projectPropertiesItem.setEnabled( false );
		pasteRangeToolItem.setEnabled( false );
		pasteVisualsToolItem.setEnabled( false );
		insertRangeItem.setEnabled( false );
		setFontItem.setEnabled( false );
		applyShapesItem.setEnabled( false );
		snapToEditorItem.setEnabled( false );
		refreshProjectItem.setEnabled( false );
		refreshSheetItem.setEnabled( false );
		resetPageItem.setEnabled( false );
		pasteToolItem.setEnabled( false );
		recentMenu.setEnabled( false );
		newFileItem.setEnabled( false );
		reloadFileItem.setEnabled( false );
		closeFileItem.setEnabled( false );
	}

	/**
	 * Visibility and enabled state are always set together, so a hidden item is also disabled and
	 * a doClick from clickAccelerator does nothing on it; passing true overrides any earlier
	 * event-driven disable.
	 */
	private void setMenuItemAvailable(JMenuItem item, boolean enabled) {
		item.setVisible( enabled );
		item.setEnabled( enabled );
	}

	/**
	 * Recomputes every license-dependent label and visibility from the license manager returned by
	 * app.getUpdater(); it runs at construction and again on the licensing and plugin setting
	 * changes, on a flip of the classic-view setting, and on an installation ban.
	 */
	private void updateMenuState() {
		LicenseManager u = app.getUpdater();

		versionItem.setText( StringResources.getText("MainMenu.138") //$NON-NLS-1$
				+ u.getEditionName() );

		if ( u.isRegistrationComplete() ) {
			activationItem.setText( StringResources.getText("MainMenu.139") ); //$NON-NLS-1$
		}
		else {
			activationItem.setText( StringResources.getText("MainMenu.140") ); //$NON-NLS-1$
		}

		// anyTier is true for any of the three tiers; the separate flags cover licenses without a
		// tier, for example a drill-player license that shows the project menu and undoItem but
		// hides openFileItem.
		boolean basic = u.hasEdition( LicenseManager.TIER_BASIC );
		boolean interactive = u
				.hasEdition( LicenseManager.TIER_INTERACTIVE );
		boolean pro = u.hasEdition( LicenseManager.TIER_PROFESSIONAL );
		boolean anyTier = basic | interactive | pro;
		boolean hasDrillPlayer = u
				.hasEdition( LicenseManager.FLAG_DRILL_PLAYER );
		boolean hasDrillViewer = u
				.hasEdition( LicenseManager.FLAG_DIRECTOR_VIEWER );
		boolean hasDrillDesigner = u
				.hasEdition( LicenseManager.FLAG_DRILL_DESIGNER );
		// available is always true, so every item passed it here ends up visible and enabled after
		// each run, whatever was set before.
		boolean available = true;

		// The page tabs label changes to key 141 for interactive or professional and is never set
		// back, yet the item is made visible only for the basic tier a few lines down.
		if ( interactive | pro ) {
			pageTabsItem.setText( StringResources.getText("MainMenu.141") ); //$NON-NLS-1$
		}

		// The help menu needs interactive, professional or the director-viewer flag, and is hidden
		// whenever the license is restricted, even if the tier qualifies.
		helpMenu.setVisible( (interactive | pro | hasDrillViewer) && !u.isRestricted() );

		projectMenu.setVisible( anyTier | hasDrillPlayer );

		setMenuItemAvailable( openFileItem, anyTier );
		setMenuItemAvailable( exportUniformItem, available );
		setMenuItemAvailable( saveFileItem, anyTier );
		setMenuItemAvailable( saveAsItem, available );
		setMenuItemAvailable( recentMenu, available );
		setMenuItemAvailable( closeFileItem, anyTier );
		setMenuItemAvailable( newFileItem, anyTier );
		setMenuItemAvailable( reloadFileItem, available );
		setMenuItemAvailable( undoItem, anyTier | hasDrillPlayer );
		setMenuItemAvailable( toggleSelectionItem, anyTier | hasDrillPlayer );
		setMenuItemAvailable( openSaveDialogItem, anyTier | hasDrillPlayer );
		setMenuItemAvailable( openToolsItem, anyTier | hasDrillPlayer );
		setMenuItemAvailable( clearLicenseItem, anyTier );
		setMenuItemAvailable( newProjectItem, available );
		setMenuItemAvailable( openProjectItem, available );
		setMenuItemAvailable( saveProjectItem, anyTier | hasDrillPlayer | hasDrillDesigner );
		setMenuItemAvailable( importProjectItem, anyTier | hasDrillPlayer | hasDrillDesigner );
		// Needs both a tier and the named plugin switched on in the network handler; the settings
		// listener reruns this method when that plugin key changes.
		setMenuItemAvailable( exportProjectItem,
			anyTier && app.getNetworkHandler().isPluginEnabled( "Personalized Drill Books" ) ); //$NON-NLS-1$
		setMenuItemAvailable( openSettingsItem, available );
		setMenuItemAvailable( openOptionsItem, available );
		setMenuItemAvailable( exitItem, available );
		setMenuItemAvailable( refreshProjectItem, anyTier );
		setMenuItemAvailable( refreshSheetItem, anyTier );
		setMenuItemAvailable( projectPropertiesItem, anyTier | hasDrillPlayer );
		setMenuItemAvailable( pasteToolItem, anyTier );
		setMenuItemAvailable( applyRangeItem, anyTier );
		setMenuItemAvailable( applyRangeAllItem, anyTier );
		setMenuItemAvailable( pasteRangeToolItem, anyTier );
		setMenuItemAvailable( pasteVisualsToolItem, anyTier );
		setMenuItemAvailable( insertRangeItem, anyTier );
		setMenuItemAvailable( resetPageItem, anyTier | hasDrillPlayer );
		setMenuItemAvailable( resetAllItem, anyTier );
		setMenuItemAvailable( snapToEditorItem, anyTier );
		setMenuItemAvailable( adjustAltItem, anyTier );
		setMenuItemAvailable( swapPositionsItem, anyTier );
		setMenuItemAvailable( pointerTool, anyTier | hasDrillPlayer );
		setMenuItemAvailable( lassoSelTool, anyTier | hasDrillPlayer );
		setMenuItemAvailable( historySelTool, anyTier | hasDrillPlayer );
		setMenuItemAvailable( profileSelTool, anyTier | hasDrillPlayer );
		setMenuItemAvailable( boxSelTool, anyTier | hasDrillPlayer );
		setMenuItemAvailable( spotlightTool, available );
		setMenuItemAvailable( resizeTool, anyTier );
		setMenuItemAvailable( trackTool, anyTier );
		setMenuItemAvailable( adjustTool, anyTier );
		setMenuItemAvailable( pointTool, anyTier );
		setMenuItemAvailable( lineTool, anyTier );
		setMenuItemAvailable( arcTool, anyTier );
		setMenuItemAvailable( curveTool, anyTier );
		setMenuItemAvailable( bezierTool, anyTier );
		setMenuItemAvailable( circleTool, anyTier );
		// The free-form tool depends only on a plugin setting and not on any tier, so a license
		// without a tier can still show it.
		setMenuItemAvailable( freeFormTool,
			app.getNetworkHandler().isPluginEnabled( "Lentine Spiral Drawing Tool" ) ); //$NON-NLS-1$
		setMenuItemAvailable( blockTool, anyTier );
		setMenuItemAvailable( knifeTool, anyTier | hasDrillPlayer );
		setMenuItemAvailable( glueTool, anyTier | hasDrillPlayer );
		setMenuItemAvailable( polygonTool, anyTier );
		setMenuItemAvailable( morphTool, anyTier );
		setMenuItemAvailable( pushTool, anyTier );
		setMenuItemAvailable( rotateTool, anyTier );
		setMenuItemAvailable( ftlTool, anyTier );
		setMenuItemAvailable( filledShapeTool, anyTier );
		setMenuItemAvailable( spiralTool, anyTier );
		setMenuItemAvailable( labelTool, anyTier );
		setMenuItemAvailable( textTool, anyTier );
		setMenuItemAvailable( arrowTool, anyTier );
		setMenuItemAvailable( propsTool, anyTier );
		setMenuItemAvailable( paceTool, anyTier );
		setMenuItemAvailable( visualsTool, anyTier );
		setMenuItemAvailable( modeOneItem, available );
		setMenuItemAvailable( modeTwoItem, available );
		setMenuItemAvailable( modeThreeItem, available );
		setMenuItemAvailable( modeFourItem, available );
		setMenuItemAvailable( modeFiveItem, available );
		setMenuItemAvailable( handToolItem, available );
		setMenuItemAvailable( dragToolItem, available );
		setMenuItemAvailable( cutToolItem, available );
		setMenuItemAvailable( spinToolItem, available );
		setMenuItemAvailable( zoomToolItem, available );
		setMenuItemAvailable( cropToolItem, available );
		setMenuItemAvailable( snapToolItem, available );
		setMenuItemAvailable( refreshMainItem, available );
		setMenuItemAvailable( rulerToolItem, available );
		setMenuItemAvailable( gridSnapItem, available );
		setMenuItemAvailable( moveForwardItem, available );
		setMenuItemAvailable( moveBackwardItem, available );
		setMenuItemAvailable( moveToStartItem, available );
		setMenuItemAvailable( moveToEndItem, available );
		setMenuItemAvailable( setFontItem, anyTier | hasDrillPlayer );
		setMenuItemAvailable( clearSelectionItem, anyTier | hasDrillPlayer );
		setMenuItemAvailable( applyShapesItem, anyTier | hasDrillPlayer );
		setMenuItemAvailable( redoItem, anyTier | hasDrillPlayer );
		setMenuItemAvailable( movieExportItem, anyTier );
		setMenuItemAvailable( rewriteDrillItem, anyTier | hasDrillPlayer );
		setMenuItemAvailable( countEditorItem, anyTier );
		setMenuItemAvailable( saveProjectItemAlt, anyTier );
		setMenuItemAvailable( gridDesignerItem, anyTier );
		setMenuItemAvailable( pageTabsItem, basic );
		setMenuItemAvailable( selectionMenu, interactive | pro );
		setMenuItemAvailable( editShortcutsItem, anyTier );
		setMenuItemAvailable( helperEditorItem, available );
		setMenuItemAvailable( openRealViewItem, anyTier );
		// Needs a tier and the PerspectiveClassicView display setting; the settings listener
		// compares that setting with perspectiveClassicView on every event so that a change here
		// takes effect.
		setMenuItemAvailable( launchCompanionItem,
			anyTier && app.getNetworkHandler().getDisplayBoolean( "PerspectiveClassicView", false ) ); //$NON-NLS-1$
		setMenuItemAvailable( checkUpdatesItem, interactive | pro );
		setMenuItemAvailable( privilegesItem, interactive | pro );
		setMenuItemAvailable( drillPasswordItem, interactive | pro );
		setMenuItemAvailable( unlockDrillItem, available );
		setMenuItemAvailable( resetResourcesItem, available );
		setMenuItemAvailable( messagesItem, available );
		setMenuItemAvailable( helpUrlItem, available );
		setMenuItemAvailable( supportUrlItem, available );
		// The activation label chosen above decides between a status view and the plugins page in
		// onActivation; the item is shown once registration is complete or a trial has started.
		setMenuItemAvailable( activationItem, u.isRegistrationComplete() | u.hasTrialStarted() );
		// The three purchase items are arranged so that each case shows its own set: professional
		// and unrestricted shows only upgradeItem, basic and unrestricted shows upgradeTypeItem
		// and upgradeItem, and any restricted or untiered license shows only newPurchaseItem.
		setMenuItemAvailable( upgradeTypeItem, (basic | interactive) && !u.isRestricted() );
		setMenuItemAvailable( upgradeItem, !u.isRestricted() & anyTier );
		setMenuItemAvailable( newPurchaseItem, u.isRestricted() | !anyTier );
		setMenuItemAvailable( flagItemOne, anyTier );
		setMenuItemAvailable( flagItemTwo, anyTier );
		setMenuItemAvailable( flagItemThree, anyTier );
		setMenuItemAvailable( flagItemFour, anyTier );
		setMenuItemAvailable( resetFlagsItem, anyTier );
		setMenuItemAvailable( companionItem, interactive | pro | hasDrillViewer );
		setMenuItemAvailable( leaderBoardItem, interactive | pro );
		setMenuItemAvailable( runUpdateItem, interactive | pro | hasDrillViewer );
		setMenuItemAvailable( bridgeSetupItem, interactive | pro | hasDrillViewer );
	}

	/**
	 * Wires the menu to the rest of the application; each listener either forwards to a handler
	 * below or flips one item directly.
	 */
	private void registerListeners() {
		fileMenu.addMenuListener( this );
		// Every track stop on the canvas refreshes the stored range and the range items through
		// onProjectStateChanged.
		appState.getCanvas().addTrackListener(
				new SelectionListener() {
					@Override
					public void onStop( ViewChangeEvent e ) {
						onProjectStateChanged( e );
					}

					@Override
					public void onStart( ViewChangeEvent e ) {
						// While the timeline's tabs are locked the edit is locked to the page
						// shown.
						mainController.setLocked( e.isVisible() );
					}
				} );
		// Each segment the project manager adds carries the undo and redo texts that relabel the
		// two history items.
		app.getProjectManager().addListener( new PathListener() {
			@Override
			public void onSegmentAdded( PathEvent evt ) {
				updateUndoRedoLabels( evt );
			}
		} );
		// Match events from the asset library decide whether the paste item can be used.
		app.getAssetLibrary()
				.addListener(
						new MatchListener() {
							@Override
							public void stateChanged( MatchEvent e ) {
								onSaveStateChanged( e );
							}
						} );
		// onSelected updates activeMarkerCount and the items that depend on it, while
		// onDataChanged only toggles resetPageItem and leaves activeMarkerCount unchanged.
		mainController.addListener( new HandleListener() {
			@Override
			public void onSelected( py3d.editor.SelectionEvent e ) {
				onSessionChanged( e );
			}

			@Override
			public void onDataChanged( py3d.editor.SelectionEvent e ) {
				resetPageItem.setEnabled( e.getWeightIndex() != 0 );
			}
		} );
		// Page moves rerun onDocumentChanged, which ends by rebuilding the production list; page
		// inserts only recompute production mode.
		document.addListener( new PageListenerAdapter() {
			@Override
			public void onPageMoved( SceneEvent evt ) {
				onDocumentChanged( evt );
			}

			@Override
			public void onPageInserted( SceneEvent evt ) {
				setProductionMode( document.hasLabel() );
			}

			@Override
			public void onItemRemoved( SelectionEvent e ) {
				busy = true;
			}

			@Override
			public void onItemChanged( SelectionEvent e ) {
				busy = false;
			}
		} );
		// Each of the five section and key checks stands alone and all trigger the same full
		// updateMenuState; the classic-view check after them runs for every settings event,
		// whatever its section.
		app.getNetworkHandler().getPrefs().addListener(
				new SettingsListener() {
					@Override
					public void settingsChanged( SettingsEvent evt ) {
						if ( evt.matchesSection( "PlugIns" ) ) { //$NON-NLS-1$
							if ( evt.matchesKey( "Personalized Drill Books" ) ) { //$NON-NLS-1$
								updateMenuState();
							}
						}

						// licensing changes alter which menu items are shown
						if ( evt.matchesSection( "Licensing" ) ) { //$NON-NLS-1$
							if ( evt.matchesKey( "SNPrefix" ) ) { //$NON-NLS-1$
								updateMenuState();
							}
						}

						if ( evt.matchesSection( "Licensing" ) ) { //$NON-NLS-1$
							if ( evt.matchesKey( "Restrictions" ) ) { //$NON-NLS-1$
								updateMenuState();
							}
						}
						if ( evt.matchesSection( "Licensing" ) ) { //$NON-NLS-1$
							if ( evt.matchesKey( "Deauthorized" ) ) { //$NON-NLS-1$
								updateMenuState();
							}
						}

						if ( evt.matchesSection( "Licensing" ) ) { //$NON-NLS-1$
							if ( evt.matchesKey( "Key" ) ) { //$NON-NLS-1$
								updateMenuState();
							}
						}

						// Reading the setting and comparing it with the cached field stops
						// unrelated settings events from rebuilding the menu state.
						boolean newSetting = app.getNetworkHandler().getDisplayBoolean( "PerspectiveClassicView", //$NON-NLS-1$
								false );
						if ( perspectiveClassicView != newSetting ) {
							perspectiveClassicView = newSetting;
							updateMenuState();
						}
					}
				} );
		// An installation ban reported by the scheduler can change the license, so the whole menu
		// state is recomputed.
		app.getScheduler().addListener( new FileEventAdapter() {
			@Override
			public void onInstallationBanned( FileEvent evt ) {
				updateMenuState();
			}
		} );
		// pasteRangeToolItem follows the finished flag of the latest transition event, so it is
		// enabled only after a transition has finished.
		app.getMenus().addListener( new EditListener() {
			@Override
			public void onEvent( TransitionEvent evt ) {
				pasteRangeToolItem.setEnabled( evt.isFinished() );
			}
		} );
	}

	/* (non-Javadoc)
     * @see javax.swing.event.MenuListener#menuCanceled(
     * javax.swing.event.MenuEvent)
     */
	@Override
	public void menuCanceled( MenuEvent e ) {
	}

	/* (non-Javadoc)
     * @see javax.swing.event.MenuListener#menuDeselected(
     * javax.swing.event.MenuEvent)
     */
	@Override
	public void menuDeselected( MenuEvent e ) {
	}

	/* (non-Javadoc)
     * @see javax.swing.event.MenuListener#menuSelected(
     * javax.swing.event.MenuEvent)
     */
	@Override
	public void menuSelected( MenuEvent e ) {
		// The file menu re-enables undoItem each time it opens; an item that updateMenuState hid
		// stays hidden, since only the enabled state changes.
		undoItem.setEnabled( true );
	}

	/* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(
     * java.awt.event.ActionEvent)
     */
	@Override
	public void actionPerformed( ActionEvent ev ) {

		// Dispatch compares the event source by identity in independent if statements. Field names
		// do not always match the action: undoItem saves, clearLicenseItem reverts, openToolsItem
		// opens the backup dialog, saveProjectItemAlt shares onSaveProject with saveProjectItem,
		// and refreshProjectItem and refreshSheetItem run undo and redo. Tool, mode and check-box
		// items that have no branch fall through this method and do nothing.
		if ( ev.getSource() == openFileItem ) {
			onOpenFile( ev );
		}

		if ( ev.getSource() == exportUniformItem ) {
			onExportUniform( ev );
		}

		if ( ev.getSource() == saveFileItem ) {
			onSaveFile( ev );
		}

		if ( ev.getSource() == saveAsItem ) {
			onSaveAs( ev );
		}

		if ( ev.getSource() == closeFileItem ) {
			onCloseFile( ev );
		}

		// The boolean returned by onSave is discarded here; only save() passes it on.
		if ( ev.getSource() == undoItem ) {
			onSave( ev );
		}

		if ( ev.getSource() == toggleSelectionItem ) {
			onToggleSelection( ev );
		}

		if ( ev.getSource() == openSaveDialogItem ) {
			onShowSaveDialogAs( ev );
		}

		if ( ev.getSource() == clearLicenseItem ) {
			onRevertDrill( ev );
		}

		if ( ev.getSource() == openToolsItem ) {
			onBackupDrill( ev );
		}

		if ( ev.getSource() == reloadFileItem ) {
			onReloadFile( ev );
		}

		if ( ev.getSource() == openSettingsItem ) {
			onOpenSettings( ev );
		}

		if ( ev.getSource() == newFileItem ) {
			onNewFile( ev );
		}

		if ( ev.getSource() == openOptionsItem ) {
			onOpenOptions( ev );
		}

		if ( ev.getSource() == newProjectItem ) {
			onNewProject( ev );
		}

		if ( ev.getSource() == openProjectItem ) {
			onOpenProject( ev );
		}

		if ( ev.getSource() == saveProjectItem ) {
			onSaveProject( ev );
		}

		if ( ev.getSource() == importProjectItem ) {
			onImportProject( ev );
		}

		if ( ev.getSource() == exportProjectItem ) {
			onExportProject( ev );
		}

		if ( ev.getSource() == exitItem ) {
			onExit( ev );
		}

		if ( ev.getSource() == refreshProjectItem ) {
			onRefreshProject( ev );
		}

		if ( ev.getSource() == refreshSheetItem ) {
			onRefreshSheet( ev );
		}

		if ( ev.getSource() == projectPropertiesItem ) {
			onProjectProperties( ev );
		}

		if ( ev.getSource() == pasteToolItem ) {
			onPasteTool( ev );
		}

		if ( ev.getSource() == applyRangeItem ) {
			onApplyRange( ev );
		}

		if ( ev.getSource() == applyRangeAllItem ) {
			onApplyRangeAll( ev );
		}

		if ( ev.getSource() == pasteRangeToolItem ) {
			onPasteRangeTool( ev );
		}

		if ( ev.getSource() == pasteVisualsToolItem ) {
			onPasteVisualsTool( ev );
		}

		if ( ev.getSource() == insertRangeItem ) {
			onInsertRange( ev );
		}

		if ( ev.getSource() == resetPageItem ) {
			onResetPage( ev );
		}

		if ( ev.getSource() == resetAllItem ) {
			onResetAll( ev );
		}

		if ( ev.getSource() == snapToEditorItem ) {
			onSnapToEditor( ev );
		}

		if ( ev.getSource() == swapPositionsItem ) {
			onSwapPositions( ev );
		}

		if ( ev.getSource() == movieExportItem ) {
			onMovieExport( ev );
		}

		if ( ev.getSource() == gridDesignerItem ) {
			onOpenGridDesigner( ev );
		}

		if ( ev.getSource() == rewriteDrillItem ) {
			onRewriteDrill( ev );
		}

		if ( ev.getSource() == countEditorItem ) {
			onCountEditor( ev );
		}

		if ( ev.getSource() == saveProjectItemAlt ) {
			onSaveProject( ev );
		}

		if ( ev.getSource() == pageTabsItem ) {
			onPageTabs( ev );
		}

		if ( ev.getSource() == editShortcutsItem ) {
			onEditShortcuts( ev );
		}

		if ( ev.getSource() == openRealViewItem ) {
			openRealViewEditor( ev );
		}

		if ( ev.getSource() == launchCompanionItem ) {
			onEditFigurines( ev );
		}

		if ( ev.getSource() == helperEditorItem ) {
			onShowHelper( ev );
		}

		if ( ev.getSource() == versionItem ) {
			onShowAbout( ev );
		}

		if ( ev.getSource() == showProductionSheetItem ) {
			onShowProductionSheet( ev );
		}

		if ( ev.getSource() == selectAllItem ) {
			onSelectAll( ev );
		}

		if ( ev.getSource() == deselectAllItem ) {
			onDeselectAll( ev );
		}

		if ( ev.getSource() == invertSelectionItem ) {
			onInvertSelection( ev );
		}

		if ( ev.getSource() == moveForwardItem ) {
			onMoveForward( ev );
		}

		if ( ev.getSource() == moveBackwardItem ) {
			onMoveBackward( ev );
		}

		if ( ev.getSource() == moveToStartItem ) {
			onMoveToStart( ev );
		}

		if ( ev.getSource() == moveToEndItem ) {
			onMoveToEnd( ev );
		}

		if ( ev.getSource() == refreshMainItem ) {
			onRefreshMain( ev );
		}

		if ( ev.getSource() == setFontItem ) {
			onSetFont( ev );
		}

		if ( ev.getSource() == clearSelectionItem ) {
			onClearSelection( ev );
		}

		if ( ev.getSource() == applyShapesItem ) {
			onApplyShapes( ev );
		}

		if ( ev.getSource() == redoItem ) {
			onRedo( ev );
		}

		if ( ev.getSource() == messagesItem ) {
			onShowMessages( ev );
		}

		if ( ev.getSource() == privilegesItem ) {
			onShowPrivileges( ev );
		}

		if ( ev.getSource() == checkUpdatesItem ) {
			onCheckUpdates( ev );
		}

		if ( ev.getSource() == resetResourcesItem ) {
			onResetResources( ev );
		}

		if ( ev.getSource() == helpUrlItem ) {
			onOpenHelpUrl( ev );
		}

		if ( ev.getSource() == supportUrlItem ) {
			onOpenSupportUrl( ev );
		}

		if ( ev.getSource() == drillPasswordItem ) {
			onShowDrillPassword( ev );
		}

		if ( ev.getSource() == unlockDrillItem ) {
			onUnlockDrill( ev );
		}

		if ( ev.getSource() == upgradeItem ) {
			onShowUpgrade( ev );
		}

		if ( ev.getSource() == upgradeTypeItem ) {
			onShowUpgradeType( ev );
		}

		if ( ev.getSource() == newPurchaseItem ) {
			onShowNewPurchase( ev );
		}

		if ( ev.getSource() == activationItem ) {
			onActivation( ev );
		}

		if ( ev.getSource() == flagItemOne ) {
			onFlagOne( ev );
		}

		if ( ev.getSource() == flagItemTwo ) {
			onFlagTwo( ev );
		}

		if ( ev.getSource() == flagItemThree ) {
			onFlagThree( ev );
		}

		if ( ev.getSource() == flagItemFour ) {
			onFlagFour( ev );
		}

		if ( ev.getSource() == resetFlagsItem ) {
			onFlagsReset( ev );
		}

		if ( ev.getSource() == bridgeSetupItem ) {
			onBridgeSetup( ev );
		}

		if ( ev.getSource() == leaderBoardItem ) {
			onLeaderBoard( ev );
		}

		if ( ev.getSource() == companionItem ) {
			onLaunchCompanion( ev );
		}

		if ( ev.getSource() == runUpdateItem ) {
			onRunUpdate( ev );
		}

		// drill files of the open production
		if ( menuRebuilt ) {
			// Only reached after setProductionMode(true) has filled presetItems, so the array is
			// not null here. Index i is the same as the production page index m used when the
			// entries were built, so it can be passed straight to getPagePath.
			for ( int i = 0; i < presetItems.length; i++ ) {
				// The entries are distinct objects, so at most one index matches, and that index
				// is the production page index used to load the file.
				if ( ev.getSource() == presetItems[ i ] ) {
					onRecentItemSelected( ev, i );
				}
			}
			return;
		}
	}

	/**
	 * A null button adds a separator; any other button also gets this as a listener, so adding the
	 * same item twice would dispatch each click twice. Items added to presetsMenu directly in
	 * buildPresetMenu bypass this and keep their own listener.
	 */
	private void addMenuEntry( JMenu menu, JMenuItem button ) {
		if ( button == null ) {
			menu.addSeparator();
		}
		else {
			menu.add( button );
			button.addActionListener( this );
		}
	}

	/**
	 * Looks up a toolbar tool by name and links it to the given item; an unknown name returns null
	 * and the call does nothing.
	 */
	private void bindTool( String toolName,
			JMenuItem menuItem ) {
		ToolButton toolButton = appState
				.getToolBarView().getTool( toolName );
		if ( toolButton != null ) {
			toolButton.setMenuItem( menuItem );
		}
	}

	/**
	 * In production mode it rebuilds the drill file list, with one check box per file in the
	 * production's order, and sets the toggle label; in both modes it swaps which file items are
	 * enabled, so the single-file items are on only outside production mode and the list and
	 * production items only inside it.
	 */
	private void setProductionMode( boolean productionMode ) {
		if ( productionMode ) {
			// Old entries are removed from the menu before the new ones are added, so repeated
			// page events do not stack duplicate lists.
			recentMenu.removeAll();
			Production production = document.getLabel();
			String files[] = production.getDrillFiles();
			Vector<AntialiasedCheckBoxMenuItem> buttons = new Vector<AntialiasedCheckBoxMenuItem>();
			for ( int m = 0; m < files.length; m++ ) {
				AntialiasedCheckBoxMenuItem itemButton = new AntialiasedCheckBoxMenuItem(
						files[ m ] );

				// A file is ticked when the document's raw title and the page path reduce to the
				// same name after normalizePath and fileNameOnly, ignoring case; for example,
				// names Opener and opener tick the entry.
				itemButton
						.setSelected( FileUtil
								.fileNameOnly(
									FileUtil
											.normalizePath( document
													.getTitleRaw() ) )
								.equalsIgnoreCase(
									FileUtil
											.fileNameOnly( FileUtil
													.normalizePath( production
															.getPagePath( m ) ) ) ) );

				buttons.add( itemButton );
				addMenuEntry( recentMenu, itemButton );
			}

			// The array has one slot per drill file, and slot m holds the entry built for page m,
			// which actionPerformed relies on when passing the index to onRecentItemSelected.
			presetItems = new AntialiasedCheckBoxMenuItem[ buttons
					.size() ];
			buttons.copyInto( presetItems );

			// Key 153 marks production mode, and onToggleSelection compares the label against it
			// to choose between saving and save-as.
			toggleSelectionItem.setText( StringResources.getText("MainMenu.153") ); //$NON-NLS-1$
		}
		else {
			toggleSelectionItem.setText( StringResources
					.getText("MainMenu.154") ); //$NON-NLS-1$
		}
		// For example, with productionMode true, open, export, save and save-as are disabled,
		// while the drill list, close, new and reload are enabled.
		openFileItem.setEnabled( !productionMode );
		exportUniformItem.setEnabled( !productionMode );
		saveFileItem.setEnabled( !productionMode );
		saveAsItem.setEnabled( !productionMode );
		recentMenu.setEnabled( productionMode );
		closeFileItem.setEnabled( productionMode );
		newFileItem.setEnabled( productionMode );
		reloadFileItem.setEnabled( productionMode );
		// This is set last so that actionPerformed sees the flag only after presetItems holds the
		// entries for the current production. When it is false the flag clears and the old array is
		// ignored, even though it is not released.
		menuRebuilt = productionMode;
	}

	/**
	 * Lists the documentation folder and adds an entry for each file that FileUtil does not report
	 * as disabled. For example, two files where one is disabled give a one-entry menu, which is
	 * then attached to the bar. With no visible files the menu is never attached but still
	 * receives the separator and versionItem. With a null listing the method returns before
	 * versionItem is added anywhere, so versionItem gets no listener.
	 */
	private void buildPresetMenu() {
		final String names[] = FileUtil.listFileNames( app
				.getPreferences().getDocsDir() );
		if ( names == null ) {
			return;
		}
		Vector<AntialiasedMenuItem> visibleItems = new Vector<AntialiasedMenuItem>();
		for ( int n = 0; n < names.length; n++ ) {
			String name = FileUtil.fileNameOnly( names[ n ] );
			AntialiasedMenuItem item = new AntialiasedMenuItem(
					name.toString() );
			// The action command keeps the full listed name, not the shortened label, so
			// openPresetLink can rebuild the file's URI from it.
			item.setActionCommand( names[ n ] );

			if ( !FileUtil.isDisabled( app.getPreferences()
					.getDocsPath( names[ n ] ) ) ) {
				visibleItems.addElement( item );
				presetsMenu.add( item );
				// These entries use their own anonymous listener rather than this object, so
				// actionPerformed never sees their clicks.
				item.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed( ActionEvent ev ) {
						openPresetLink( ev );
					}
				} );
			}
		}
		presetMenuItems = new AntialiasedMenuItem[ visibleItems.size() ];
		if ( presetMenuItems.length > 0 ) {
			for ( int w = 0; w < presetMenuItems.length; w++ ) {
				presetMenuItems[ w ] = visibleItems.elementAt( w );
			}
			add( presetsMenu );
		}
		// versionItem is placed here, at the end of the documentation menu, and goes through
		// addMenuEntry, so its clicks reach onShowAbout.
		presetsMenu.addSeparator();
		addMenuEntry( presetsMenu, versionItem );
	}

	/**
	 * Builds a URI from the documentation folder and the entry's action command and hands it to a
	 * browser opener parented on the frame; any failure is printed and nothing is shown to the
	 * user.
	 */
	private void openPresetLink( ActionEvent ev ) {
		try {
			URI path = BrowserOpener.fileToUri(
					app.getPreferences().getDocsDir(),
					ev.getActionCommand() );

			BrowserOpener opener = new BrowserOpener( frame );
			opener.openUri( path );
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	private void onProjectStateChanged( ViewChangeEvent e ) {
		// The column is the page shown (the set being edited), the row the range's other end, as
		// the tools and the range workers read them.
		selectionStart = e.getColumn();
		selectionEnd = e.getRow();
		// Example: column 3, row 7 and page index 2 enable insertRange, applyRangeAll and
		// applyRange; column 4, row 4 and page index 0 disable insertRange and applyRangeAll,
		// leaving applyRange enabled only if activeMarkerCount is above zero.
		selectionLength = e.getPageIndex();
		insertRangeItem
				.setEnabled( (selectionStart != selectionEnd)
						&& (selectionLength > 0) );
		applyRangeAllItem.setEnabled( selectionStart != selectionEnd );
		applyRangeItem.setEnabled( (selectionStart != selectionEnd)
				| (activeMarkerCount > 0) );
		// The snapshot check is repeated in three event handlers, so pasteVisualsToolItem tracks
		// the snapshot whenever the range, the match model or the editor selection changes.
		pasteVisualsToolItem.setEnabled( app.getMenus().hasSnapshot() );
	}

	/**
	 * Relabels the undo item (refreshProjectItem) and the redo item (refreshSheetItem) from the
	 * segment's before and after texts. A null text restores the bare label and disables the item;
	 * otherwise the text is appended after a space, so a before text of Move gives the key 155
	 * label followed by Move.
	 */
	private void updateUndoRedoLabels( PathEvent evt ) {
		String before = evt.getBeforeText();
		if ( before == null ) {
			refreshProjectItem.setText( StringResources
					.getText("MainMenu.155") ); //$NON-NLS-1$
			refreshProjectItem.setEnabled( false );
		}
		else {
			refreshProjectItem.setText( StringResources
					.getText("MainMenu.155") //$NON-NLS-1$
					+ ' ' + before );
			refreshProjectItem.setEnabled( true );
		}
		String after = evt.getAfterText();
		if ( after == null ) {
			refreshSheetItem.setText( StringResources
					.getText("MainMenu.249") ); //$NON-NLS-1$
			refreshSheetItem.setEnabled( false );
		}
		else {
			refreshSheetItem.setText( StringResources
					.getText("MainMenu.249") //$NON-NLS-1$
					+ ' ' + after );
			refreshSheetItem.setEnabled( true );
		}
	}

	/**
	 * An empty match event disables the paste item and a non-empty one enables it; onPasteTool
	 * checks the editor's own match model again before enabling the tool.
	 */
	private void onSaveStateChanged( MatchEvent e ) {
		pasteToolItem.setEnabled( !e.isEmpty() );
		pasteVisualsToolItem.setEnabled( app.getMenus().hasSnapshot() );
	}

	/**
	 * The four shape items use a non-zero test, while applyRangeItem needs a count above zero or a
	 * non-empty range, so a negative weight index enables the shape items without enabling
	 * applyRange through the markers.
	 */
	private void onSessionChanged( py3d.editor.SelectionEvent e ) {
		activeMarkerCount = e.getWeightIndex();
		projectPropertiesItem.setEnabled( activeMarkerCount != 0 );
		snapToEditorItem.setEnabled( activeMarkerCount != 0 );
		setFontItem.setEnabled( activeMarkerCount != 0 );
		applyShapesItem.setEnabled( activeMarkerCount != 0 );
		applyRangeItem.setEnabled( (selectionStart != selectionEnd)
				| (activeMarkerCount > 0) );
		pasteVisualsToolItem.setEnabled( app.getMenus().hasSnapshot() );
	}

	/**
	 * The project items follow matchesTag, with exportProjectItem left out of that group.
	 * unlockDrillItem is enabled by notes, the new flag or the goto flag, or by lock and last
	 * together; for example, lock alone leaves it disabled. The production list is then rebuilt.
	 */
	private void onDocumentChanged( SceneEvent evt ) {
		boolean matches = document.matchesTag();
		newProjectItem.setEnabled( matches );
		openProjectItem.setEnabled( matches );
		saveProjectItem.setEnabled( matches );
		importProjectItem.setEnabled( matches );
		boolean show = document.hasNotes
				| document.flagNew
				| document.flagGoto
				| (document.flagLock && document.flagLast);
		unlockDrillItem.setEnabled( show );
		setProductionMode( document.hasLabel() );
	}

	/**
	 * The windows are made visible after the prompt whatever newDrillWithPrompt did, because its
	 * result is not checked.
	 */
	private void onOpenFile( ActionEvent ev ) {
		editActions.newDrillWithPrompt( document );
		appState.setWindowsVisible( true );
	}

	/**
	 * The tool is reset before exporting; when exportDrillWithUniformWarning returns false the
	 * windows are left as they are.
	 */
	private void onExportUniform( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		if ( !editActions.exportDrillWithUniformWarning( document, true ) ) {
			return;
		}
		appState.setWindowsVisible( true );
	}

	private void onSaveFile( ActionEvent ev ) {
		editActions.openDrillFromList( document );
		appState.setWindowsVisible( true );
	}

	/**
	 * Shares the export call with onExportUniform and differs only in passing false as the second
	 * argument.
	 */
	private void onSaveAs( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		if ( !editActions.exportDrillWithUniformWarning( document, false ) ) {
			return;
		}
		appState.setWindowsVisible( true );
	}

	/**
	 * Loads the production page at index. If loading fails, the list is rebuilt, which restores
	 * the ticks to match the document's current title, since clicking an entry toggles its own
	 * check box. On success nothing is rebuilt here.
	 */
	private void onRecentItemSelected( ActionEvent ev, int index ) {
		appState.getToolBarView().resetTool();
		Production production = document.getLabel();
		if ( !editActions.loadDrill( document,
			production.getPagePath( index ), production, true ) ) {
			setProductionMode( true );
			return;
		}
		appState.setWindowsVisible( true );
	}

	/**
	 * Proceeds only if confirmDiscardChanges returns true, that is for a clean drill or after Yes
	 * followed by a successful save.
	 */
	private void onCloseFile( ActionEvent ev ) {
		if ( !confirmDiscardChanges() ) return;
		editActions.openDrillFile( document, true );
		appState.setWindowsVisible( true );
	}

	/**
	 * For a dirty drill, Cancel stops, Yes continues only after a successful save, and No or
	 * closing the dialog (CLOSED_OPTION, which is neither Cancel nor Yes) continues without
	 * saving.
	 */
	private void onNewFile( ActionEvent ev ) {
		if ( document.dirty ) {
			int i = JOptionPane
					.showConfirmDialog(
						frame,
						StringResources.getText("MainMenu.157"), StringResources.getText("MainMenu.158"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE ); //$NON-NLS-1$ //$NON-NLS-2$
			if ( i == JOptionPane.CANCEL_OPTION ) {
				return;
			}
			if ( i == JOptionPane.YES_OPTION ) {
				if ( !editActions.saveOrSaveAs( document ) ) {
					return;
				}
			}
		}

		editActions.openDrillFile( document, false );
		appState.setWindowsVisible( true );
	}

	/**
	 * Backs the undoItem menu entry, save() and the Yes branch of onExit; on a successful save it
	 * enables the revert item and, if backups are enabled, rotates the backup files.
	 */
	private boolean onSave( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		boolean ok = editActions.saveOrSaveAs( document );
		if ( ok ) {
			clearLicenseItem.setEnabled( true );
			if ( app.getNetworkHandler().isBackupEnabled() ) {
				new FileBackuperDialog( appState, this, app, document ).rotateBackups();
			}
		}
		return ok;
	}

	private void onToggleSelection( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		boolean ok = false;
		// The branch is chosen by the current label text. setProductionMode sets MainMenu.153 in
		// production mode and MainMenu.154 otherwise, so those two strings must stay distinct.
		if ( toggleSelectionItem.getText().equalsIgnoreCase(
			StringResources.getText("MainMenu.153") ) ) { //$NON-NLS-1$
			ok = editActions.saveOrSaveAs( document );
		}
		else {
			ok = editActions.saveAsDialog( document );
		}
		// Backups rotate only after a successful save, whichever branch was taken.
		if ( ok && app.getNetworkHandler().isBackupEnabled() ) {
			new FileBackuperDialog( appState, this, app, document ).rotateBackups();
		}
	}

	private void onShowSaveDialogAs( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		SaveAsDialog dialog = new SaveAsDialog(
				app, document );
		dialog.setVisible( true );
	}

	/**
	 * For a null text, the key 160 message is used. A clean drill returns true at once. For a
	 * dirty drill, Cancel returns false; Yes saves and returns true even if the save fails; No or
	 * closing the dialog returns true without saving.
	 */
	private boolean confirmDiscard( String text ) {
		if ( text == null ) {
			text = StringResources.getText("MainMenu.160" ); //$NON-NLS-1$
		}
		if ( document.dirty ) {
			int i = JOptionPane.showConfirmDialog(
				frame,
				text,
				StringResources.getText("MainMenu.161"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE ); //$NON-NLS-1$
			if ( i == JOptionPane.CANCEL_OPTION ) {
				return false;
			}
			if ( i == JOptionPane.YES_OPTION ) {
				editActions.saveOrSaveAs( document );
			}
		}
		return true;
	}

	/**
	 * Stricter than confirmDiscard: only Yes continues, and then only if the save succeeds; No or
	 * closing the dialog both stop the caller.
	 */
	private boolean confirmDiscardChanges() {
		if ( !document.dirty ) {
			return true;
		}
		String s = StringResources.getText("MainMenu.256") + "\n" + StringResources.getText("MainMenu.257"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int i = JOptionPane.showConfirmDialog( frame, s, StringResources.getText("MainMenu.161"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ); //$NON-NLS-1$
		if ( i != JOptionPane.YES_OPTION ) {
			return false;
		}
		return editActions.saveOrSaveAs( document );
	}

	/**
	 * Uses the same prompt rules as onNewFile, then calls newDrill and hides the windows rather
	 * than showing them.
	 */
	private void onReloadFile( ActionEvent ev ) {
		if ( document.dirty ) {
			int i = JOptionPane
					.showConfirmDialog(
						frame,
						StringResources.getText("MainMenu.162"), StringResources.getText("MainMenu.163"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE ); //$NON-NLS-1$ //$NON-NLS-2$
			if ( i == JOptionPane.CANCEL_OPTION ) {
				return;
			}
			if ( i == JOptionPane.YES_OPTION ) {
				if ( !editActions.saveOrSaveAs( document ) ) {
					return;
				}
			}
		}
		editActions.newDrill( document );
		appState.setWindowsVisible( false );
	}

	/**
	 * Opens the same backup dialog class that onSave uses for rotation, this time for the user.
	 */
	private void onBackupDrill( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		FileBackuperDialog d = new FileBackuperDialog(
				appState, this, app,
				document );
		d.setVisible( true );
	}

	/**
	 * dirty is cleared before revertDrillChanges runs, so the document reads as clean during the
	 * revert.
	 */
	private void onRevertDrill( ActionEvent ev ) {
		int i = JOptionPane
				.showConfirmDialog(
					frame,
					StringResources.getText("MainMenu.164"), StringResources.getText("MainMenu.165"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ); //$NON-NLS-1$ //$NON-NLS-2$
		if ( i == JOptionPane.YES_OPTION ) {
			appState.getToolBarView().resetTool();
			document.dirty = false;
			editActions.revertDrillChanges( document );
		}
	}

	private void onOpenSettings( ActionEvent ev ) {
		DrillOptionsDialog dia = new DrillOptionsDialog(
				document, app, appState );
		dia.setVisible( true );
	}

	private void onOpenOptions( ActionEvent ev ) {
		AppOptionsDialog dialog = new AppOptionsDialog( appState,
				this, app, document );
		dialog.setVisible( true );
	}

	/**
	 * Returns true at once when either license check holds; otherwise it shows a message assembled
	 * from five resource keys and returns false.
	 */
	private boolean checkCanProceed() {
		if ( app.getUpdater().isBlocked() ) {
			return true;
		}

		if ( app.getUpdater().isCdInserted() ) {
			return true;
		}

		JOptionPane
				.showMessageDialog(
					frame.getContentPane(),
					StringResources.getText("MainMenu.166") + StringResources.getText("MainMenu.167") + StringResources.getText("MainMenu.168") + StringResources.getText("MainMenu.169") + StringResources.getText("MainMenu.170"), StringResources.getText("MainMenu.171"), JOptionPane.INFORMATION_MESSAGE ); //$NON-NLS-1$

		return false;
	}

	/**
	 * This method and the other three project handlers share one sequence: refuse for a new drill,
	 * check the license, confirm unsaved changes, reset the tool, hide the windows, bracket the
	 * dialog with onOpen and onClose, restore the overview opacity for selectionStart, and show
	 * the windows again.
	 */
	private void onNewProject( ActionEvent ev ) {
		if ( document.flagNew ) {
			JOptionPane.showMessageDialog( frame.getContentPane(),
				StringResources.getText("MainMenu.172") ); //$NON-NLS-1$
			return;
		}
		if ( !checkCanProceed() ) {
			return;
		}
		if ( !confirmDiscard( null ) ) {
			return;
		}
		appState.getToolBarView().resetTool();
		appState.setWindowsVisible( false );

		app.getDialogs().onOpen();
		ChartPrintDialog np = new ChartPrintDialog(
				frame, document, app );
		appState.setOverviewVisible( false );
		// The dialog receives the current range, which is -1 for both ends until the canvas has
		// reported a track stop.
		np.show( selectionStart, selectionEnd );

		appState.setOverviewOpacity( false, selectionStart );
		app.getDialogs().onClose();
		appState.setWindowsVisible( true );
		// Only this handler rewinds the canvas and notifies the viewport listeners after its
		// dialog closes.
		appState.getCanvas().rewind();
		mainController.viewport.notifyListeners();
	}

	private void onOpenProject( ActionEvent ev ) {
		if ( document.flagNew ) {
			JOptionPane.showMessageDialog( frame,
				StringResources.getText("MainMenu.173" ) ); //$NON-NLS-1$
			return;
		}
		if ( !checkCanProceed() ) {
			return;
		}
		if ( !confirmDiscard( null ) ) {
			return;
		}
		appState.getToolBarView().resetTool();
		appState.setWindowsVisible( false );

		app.getDialogs().onOpen();
		appState.setOverviewVisible( false );
		CoordinatePrinter formAccept = new CoordinatePrinter(
				frame, app, document,
				mainController, appState,
				selectionStart );
		formAccept.setVisible( true );
		appState.setOverviewOpacity( false, selectionStart );
		app.getDialogs().onClose();
		appState.setWindowsVisible( true );
	}

	private void onSaveProject( ActionEvent ev ) {
		if ( document.flagNew ) {
			JOptionPane.showMessageDialog( frame,
				StringResources.getText("MainMenu.174" ) ); //$NON-NLS-1$
			return;
		}
		if ( !checkCanProceed() ) {
			return;
		}
		// Unlike the other project handlers, this one passes its own key 175 message, and it
		// checks busy only after the save prompt, so a user can save and still be refused.
		if ( !confirmDiscard( StringResources.getText("MainMenu.175" ) ) ) { //$NON-NLS-1$
			return;
		}
		if ( busy ) {
			JOptionPane.showMessageDialog(
				frame,
				StringResources.getText("MainMenu.176" ) ); //$NON-NLS-1$
			return;
		}
		appState.getToolBarView().resetTool();
		appState.setWindowsVisible( false );

		app.getDialogs().onOpen();
		appState.setOverviewVisible( false );

		// The overview decides which cast editor opens. Both get the workspace view, which
		// enables the preview only while it has an overview.
		if ( appState.isOverviewShowing() ) {
			CastEditor editor = new CastEditor(
					app, document, appState,
					mainController );
			editor.setVisible( true );
		}
		else {
			CastEditor editor = new CastEditor(
					app, document, appState,
					mainController );
			editor.setVisible( true );
		}
		appState.setOverviewOpacity( false, selectionStart );
		app.getDialogs().onClose();

		appState.setWindowsVisible( true );
		// After the editor closes, a drill that still needs figurine setup gets its style from the
		// perspective scene; otherwise the perspective view is stopped, and all views are
		// repainted either way.
		if ( FigurineLoader.needsFigurineSetup( document ) ) {
			document.setStyle( appState.getPerspectiveScene() );
		}
		else {
			appState.stopPerspectiveView();
		}
		appState.repaintAll();
	}

	private void onImportProject( ActionEvent ev ) {
		if ( document.flagNew ) {
			JOptionPane.showMessageDialog( frame,
				StringResources.getText("MainMenu.177" ) ); //$NON-NLS-1$
			return;
		}
		if ( !checkCanProceed() ) {
			return;
		}
		if ( !confirmDiscard( null ) ) {
			return;
		}
		appState.getToolBarView().resetTool();
		appState.setWindowsVisible( false );

		app.getDialogs().onOpen();
		appState.setOverviewVisible( false );

		CoverSheetPrinter d3 = new CoverSheetPrinter(frame,
				document, appState, app );
		d3.setVisible( true );
		appState.setOverviewOpacity( false, selectionStart );
		app.getDialogs().onClose();
		appState.setWindowsVisible( true );

	}

	private void onExportProject( ActionEvent ev ) {
		if ( document.flagNew ) {
			JOptionPane.showMessageDialog( frame,
				StringResources.getText("MainMenu.178" ) ); //$NON-NLS-1$
			return;
		}
		if ( !checkCanProceed() ) {
			return;
		}
		if ( !confirmDiscard( null ) ) {
			return;
		}
		appState.getToolBarView().resetTool();
		appState.setWindowsVisible( false );

		app.getDialogs().onOpen();
		appState.setOverviewVisible( false );

		DrillBookPrinter d3 = new DrillBookPrinter(
				frame, app, mainController, document );
		d3.setVisible( true );
		appState.setOverviewOpacity( false, selectionStart );
		app.getDialogs().onClose();
		appState.setWindowsVisible( true );
	}

	private void onExit( ActionEvent ev ) {
		// The value starts as NO_OPTION, so a clean drill exits without a prompt. For a dirty
		// drill, Yes saves and exits only if the save succeeds, No exits, and Cancel or closing the dialog keeps the
		// application open.
		int retval = JOptionPane.NO_OPTION;
		if ( document.dirty ) {
			retval = JOptionPane.showConfirmDialog( frame,
				StringResources.getText("MainMenu.179" ) ); //$NON-NLS-1$
		}
		// Theater state, tool reset and the store flush happen before the exit decision, so they
		// also run when the user then cancels.
		appState.saveTheaterState();
		appState.getToolBarView().resetTool();
		app.getUpdater().flushStore();
		boolean exit = false;
		if ( retval == JOptionPane.YES_OPTION ) {
			exit = save();
		}
		else if ( retval == JOptionPane.NO_OPTION ) {
			exit = true;
		}
		// The checkout dialog is shown whatever the save prompt decided; if it reports accepted or
		// skipped, exit is cancelled.
		CheckoutDialog checkDia = new CheckoutDialog( frame,
				app, app.getPreferences().getUpdatesDir() );
		checkDia.setButtonText( StringResources.getText("common.Exit" ) ); //$NON-NLS-1$
		checkDia.showIfNeeded();
		if ( checkDia.isAccepted()
				| checkDia.isSkipped() ) {
			exit = false;
		}
		// When exit stays true, overview rendering is stopped before System.exit(0); otherwise the
		// method returns and the application keeps running.
		if ( exit ) {
			appState.stopOverviewRendering();
			System.exit( 0 );
		}
	}

	/**
	 * Backs projectPropertiesItem; the dialog gets the full stored range plus the editor, and the
	 * tool is reset after it closes.
	 */
	private void onProjectProperties( ActionEvent ev ) {
		new ShapeDeleterDialog(
				app, frame, mainController,
				selectionStart, selectionEnd,
				selectionLength ).showDialog();
		appState.getToolBarView().resetTool();
	}

	/**
	 * Enables the paste tool on the toolbar only when the editor's match model is not empty;
	 * otherwise the click does nothing.
	 */
	private void onPasteTool( ActionEvent ev ) {
		if ( !mainController.getMatchModel().isEmpty() ) {
			appState.getToolBarView().setToolEnabled( "PasteTool", true ); //$NON-NLS-1$
		}
	}

	/**
	 * Both range handlers first push start, end and page index into the editor; this one then
	 * begins a count over the range, while onApplyRangeAll moves the range.
	 */
	private void onApplyRange( ActionEvent ev ) {
		mainController.setRange( selectionStart, selectionEnd, selectionLength );
		app.getMenus().beginCount( selectionStart, selectionEnd );
	}

	private void onApplyRangeAll( ActionEvent ev ) {
		mainController.setRange( selectionStart, selectionEnd, selectionLength );
		app.getMenus().moveRange( selectionStart, selectionEnd );
	}

	private void onPasteRangeTool( ActionEvent ev ) {
		appState.getToolBarView().setToolEnabled( "PasteRangeTool", true ); //$NON-NLS-1$
	}

	private void onPasteVisualsTool( ActionEvent ev ) {
		appState.getToolBarView().setToolEnabled( "PasteVisualsTool", true ); //$NON-NLS-1$
	}

	private void onInsertRange( ActionEvent ev ) {
		app.getMenus().adjustRange( selectionStart, selectionEnd,
			selectionLength );
	}

	/**
	 * Backs the undo item labelled by updateUndoRedoLabels; the pending snapshot is discarded
	 * before undoLast runs.
	 */
	private void onRefreshProject( ActionEvent ev ) {
		app.getProjectManager().discardSnapshot();
		appState.getToolBarView().resetTool();
		app.getProjectManager().undoLast();
	}

	private void onRefreshSheet( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		app.getProjectManager().redo();
	}

	/**
	 * Pending toolbar edits are finished first, so the layer reset for the page at selectionStart
	 * sees them.
	 */
	private void onResetPage( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		appState.getToolBarView().finishPendingEdits();
		mainController.resetLayer( selectionStart );
	}

	/**
	 * Resets the shape at selectionStart, then empties the selection, retags it with that index,
	 * rebuilds the views and notifies the editor, in that order.
	 */
	private void onResetAll( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		appState.getToolBarView().finishPendingEdits();
		mainController.resetShapeAt( selectionStart );
		mainController.selectedShapes.clear();
		mainController.selectedShapes.setToolId( selectionStart );
		mainController.rebuildViews();
		mainController.selectedShapes.notifyEditor();
	}

	private void onSnapToEditor( ActionEvent ev ) {
		SnapToEditor dia = new SnapToEditor(
				frame, mainController,
				app, selectionStart,
				selectionLength );
		dia.setVisible( true );
		appState.getToolBarView().resetTool();
	}

	private void onSwapPositions( ActionEvent ev ) {
		SwapPositionsEditor dia = new SwapPositionsEditor(
				frame, document,
				mainController, app,
				selectionStart, selectionLength );
		dia.setVisible( true );
		appState.getToolBarView().resetTool();
	}

	private void onRefreshMain( ActionEvent ev ) {
		appState.getMainPanel().refreshStage();
	}

	/**
	 * This and the next three handlers wrap their edit between takeSnapshot, labelled with a
	 * resource text, and saveSnapshot(true); the editor and toolbar are finished inside that
	 * bracket, so the whole edit falls in one snapshot.
	 */
	private void onApplyShapes( ActionEvent ev ) {
		app
				.getProjectManager()
				.takeSnapshot( this,
					StringResources.getText("MainMenu.258" ) ); //$NON-NLS-1$
		document.applyStyle( mainController.selectedShapes );
		mainController.resetLayout();
		mainController.refreshViews();
		appState.getToolBarView().resetTool();
		appState.getToolBarView().finishPendingEdits();
		mainController.finishEdit();
		app.getProjectManager().saveSnapshot( true );
	}

	private void onRedo( ActionEvent ev ) {
		app
				.getProjectManager()
				.takeSnapshot( this,
					StringResources.getText("MainMenu.259" ) ); //$NON-NLS-1$
		// Although reached from redoItem, this runs the editor's redo inside a new snapshot, where
		// onRefreshSheet calls the project manager's redo directly.
		mainController.redo();
		appState.getToolBarView().resetTool();
		appState.getToolBarView().finishPendingEdits();
		mainController.finishEdit();
		app.getProjectManager().saveSnapshot( true );
	}

	private void onSetFont( ActionEvent ev ) {
		app
				.getProjectManager()
				.takeSnapshot( this,
					StringResources.getText("MainMenu.260") ); //$NON-NLS-1$
		document.setStyle(
			mainController.selectedShapes );
		mainController.resetLayout();
		mainController.refreshViews();
		appState.getToolBarView().resetTool();
		appState.getToolBarView().finishPendingEdits();
		mainController.finishEdit();
		app.getProjectManager().saveSnapshot( true );
	}

	private void onClearSelection( ActionEvent ev ) {
		app
				.getProjectManager()
				.takeSnapshot( this,
					StringResources.getText("MainMenu.261" ) ); //$NON-NLS-1$
		// clearSelectionItem runs the editor's undo inside a snapshot labelled by key 261.
		mainController.undo();
		appState.getToolBarView().resetTool();
		appState.getToolBarView().finishPendingEdits();
		mainController.finishEdit();
		app.getProjectManager().saveSnapshot( true );
	}

	/**
	 * The four move handlers step the canvas by 1 or -1, or by the int extremes for the first and
	 * last positions, always passing true.
	 */
	private void onMoveForward( ActionEvent ev ) {
		appState.getCanvas().jump( 1, true );
	}

	private void onMoveBackward( ActionEvent ev ) {
		appState.getCanvas().jump( -1, true );
	}

	private void onMoveToStart( ActionEvent ev ) {
		appState.getCanvas().jump( Integer.MIN_VALUE, true );
	}

	private void onMoveToEnd( ActionEvent ev ) {
		appState.getCanvas().jump( Integer.MAX_VALUE, true );
	}

	private void onMovieExport( ActionEvent ev ) {
		new MovieExportDialog( appState, app, document ).setVisible( true );
	}

	private void onOpenGridDesigner( ActionEvent ev ) {
		GridDesignerDialog dialog = new GridDesignerDialog( frame, app,
				document.getGrid() );
		dialog.setVisible( true );
		// Only a result of 1 applies the edited grid, inside its own snapshot; the dialog is
		// disposed in every case.
		if ( dialog.getResult() == 1 ) {
			app.getProjectManager().takeSnapshot( this,
				StringResources.getText("MainMenu.262" ) ); //$NON-NLS-1$
			document.setGridModel( dialog.getGrid() );
			app.getProjectManager().saveSnapshot( true );
		}
		dialog.dispose();
	}

	private void onRewriteDrill( ActionEvent ev ) {
		// A drill with notes is refused with a message before any tool reset or dialog.
		if ( document.hasNotes ) {
			JOptionPane.showMessageDialog( frame.getContentPane(),
				StringResources.getText("MainMenu.182" ) ); //$NON-NLS-1$
			return;
		}
		appState.getToolBarView().resetTool();
		RewriteDrillDialog dialog = new RewriteDrillDialog( appState,
				mainController, document, app, selectionStart );
		dialog.setVisible( true );
		// The dialog is revalidated and repainted after setVisible returns.
		dialog.revalidate();
		dialog.repaint();
	}

	private void onCountEditor( ActionEvent ev ) {
		new CountEditorDialog( app, document, appState, selectionStart,
				selectionEnd, selectionLength ).setVisible( true );
	}

	private void onPageTabs( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		new PageTabsDialog( app, document ).setVisible( true );
	}

	private void onShowProductionSheet( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		appState.showProductionSheetPopup();
	}

	private void onSelectAll( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		mainController.setAllSelected();
	}

	private void onDeselectAll( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		mainController.clearSelection();
	}

	private void onInvertSelection( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		mainController.invertSelection();
	}

	private void onEditShortcuts( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		new ShortcutEditorDialog( app, this ).setVisible( true );
	}

	private void onShowHelper( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		new HelperEditorDialog( frame, app ).setVisible( true );
	}

	private void openRealViewEditor( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		appState.getOverview().setVisible( true );
	}

	private void onEditFigurines( ActionEvent ev ) {
		appState.getToolBarView().resetTool();
		new FigurineEditorDialog( frame, document, app ).setVisible( true );
		appState.relayout( true );
	}

	private void onShowAbout( ActionEvent ev ) {
		AboutDialog dialog = new AboutDialog( frame, app );
		dialog.setDetailsVisible( true );
		dialog.setVisible( true );
	}

	private void onShowDrillPassword( ActionEvent e ) {
		DrillPasswordDialog privilegesDialog = new DrillPasswordDialog( app );
		privilegesDialog.setVisible( true );
	}

	/**
	 * The help topic is requested before the privilege dialog opens.
	 */
	private void onShowPrivileges( ActionEvent e ) {
		app.getNavigator().showHelp( "PrivilegeEditor" ); //$NON-NLS-1$
		PrivilegeEditorDialog dia = new PrivilegeEditorDialog(
				frame, app.getScheduler() );
		dia.setVisible( true );
	}

	private void onCheckUpdates( ActionEvent e ) {
		UpdateChecker dia = new UpdateChecker(
				frame, app );
		dia.runUpdateCheck();
	}

	/**
	 * For a dirty drill, only an explicit Cancel stops; OK or closing the dialog saves (ignoring
	 * the result) before the required asset update check runs.
	 */
	private void onResetResources( ActionEvent ev ) {
		if ( document.dirty ) {
			if ( JOptionPane.showConfirmDialog( frame,
				StringResources.getText("MainMenu.188"), StringResources.getText("MainMenu.189"), //$NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE ) == JOptionPane.CANCEL_OPTION ) {
				return;
			}
			editActions.saveOrSaveAs( document );
		}
		app.getAssetUpdater().checkRequiredUpdate();
	}

	private void onShowMessages( ActionEvent e ) {
		MessageDialog messagesDialog = new MessageDialog(
				frame, app.getScheduler(),
				app.getStorage().getUserGuideUrl(),
				app.getStorage().getFaqUrl() );
		messagesDialog.setVisible( true );
	}

	private void onOpenHelpUrl( ActionEvent e ) {
		URLLauncher opener = new URLLauncher( frame );
		opener.open( app.getStorage().getUserGuideUrl() );
	}

	private void onOpenSupportUrl( ActionEvent e ) {
		URLLauncher opener = new URLLauncher( frame );
		opener.open( app.getStorage().getFeedbackUrl() );
	}

	/**
	 * After a confirmed unlock the drill is saved, the user is told, and onExportUniform(null)
	 * starts the export flow; the null event is safe only because that handler ignores its
	 * argument.
	 */
	private void onUnlockDrill( ActionEvent e ) {
		UnlockDrillDialog dia = new UnlockDrillDialog(
				app, document );
		dia.setVisible( true );
		if ( dia.isConfirmed() ) {
			save();
			JOptionPane
					.showMessageDialog(
						frame,
						StringResources.getText("MainMenu.190"), StringResources.getText("MainMenu.191"), JOptionPane.INFORMATION_MESSAGE ); //$NON-NLS-1$ //$NON-NLS-2$
			onExportUniform( null );
		}
	}

	private void onShowUpgrade( ActionEvent ev ) {
		CatalogDialog.showUpgradeDialog( frame, app );
	}

	private void onShowUpgradeType( ActionEvent ev ) {
		CatalogDialog.showUpgradeTypeDialog( frame, app );
	}

	private void onShowNewPurchase( ActionEvent ev ) {
		CatalogDialog.showNewPurchaseDialog( frame, app );
	}

	/**
	 * A completed registration shows the activation status; otherwise a dirty drill is offered a
	 * save, with Cancel stopping and the save result ignored, before the plugins page opens.
	 */
	private void onActivation( ActionEvent ev ) {
		LicenseManager u = app.getUpdater();

		if ( u.isRegistrationComplete() ) {
			ActivatorDialog dia = new ActivatorDialog(
					frame, app );
			dia.showStatus();
		}
		else {
			if ( document.dirty ) {
				int i = JOptionPane
						.showConfirmDialog(
							frame,
							StringResources.getText("MainMenu.192"), StringResources.getText("MainMenu.193"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE ); //$NON-NLS-1$ //$NON-NLS-2$
				if ( i == JOptionPane.CANCEL_OPTION ) {
					return;
				}
				if ( i == JOptionPane.YES_OPTION ) {
					editActions.saveOrSaveAs( document );
				}
			}
			ActivatorDialog dia = new ActivatorDialog(
					frame, app );
			dia.showPluginsPage();
		}
	}

	private void onFlagOne( ActionEvent e ) {
		// The flag indices 0 to 3 must match the setMenuItem calls in addToolReferences.
		app.getDesignStore().setPanelOpen( 0,
			((AntialiasedCheckBoxMenuItem) e.getSource()).isSelected() );
	}

	private void onFlagTwo( ActionEvent e ) {
		// As in onFlagOne, the cast relies on actionPerformed sending only the matching check box
		// here, and index 1 must match the flag two binding.
		app.getDesignStore().setPanelOpen( 1,
			((AntialiasedCheckBoxMenuItem) e.getSource()).isSelected() );
	}

	private void onFlagThree( ActionEvent e ) {
		app.getDesignStore().setPanelOpen( 2,
			((AntialiasedCheckBoxMenuItem) e.getSource()).isSelected() );
	}

	private void onFlagFour( ActionEvent e ) {
		app.getDesignStore().setPanelOpen( 3,
			((AntialiasedCheckBoxMenuItem) e.getSource()).isSelected() );
	}

	/**
	 * Despite the item name, this opens the design store's settings dialog rather than clearing
	 * the four flags here.
	 */
	private void onFlagsReset( ActionEvent ev ) {
		app.getDesignStore().showSettingsDialog();
	}

	/**
	 * A restricted license gets a message and stops. Otherwise the setup dialog opens, and only if
	 * it saved its settings and the user answers Yes does onRunUpdate run.
	 */
	private void onBridgeSetup( ActionEvent e ) {
		if ( app.getUpdater().isRestricted() ) {
			JOptionPane
					.showMessageDialog(
						frame.getContentPane(),
						StringResources.getText("MainMenu.194") ); //$NON-NLS-1$
			return;
		}
		BridgeSetupDialog dlg = new BridgeSetupDialog(
				frame, app );
		dlg.setVisible( true );

		if ( dlg.isSettingsSaved()
				&& JOptionPane
						.showConfirmDialog(
							frame,
							StringResources.getText("MainMenu.195") + StringResources.getText("MainMenu.196") + StringResources.getText("MainMenu.197"), StringResources.getText("MainMenu.198"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION ) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			onRunUpdate( null );
		}
	}

	private void onLeaderBoard( ActionEvent e ) {
		if ( app.getUpdater().isRestricted() ) {
			JOptionPane
					.showMessageDialog(
						frame.getContentPane(),
						StringResources.getText("MainMenu.199") ); //$NON-NLS-1$
			return;
		}

		LeaderBoardDialog dialog = new LeaderBoardDialog(
				frame, app );
		dialog.setVisible( true );
	}

	/**
	 * Reads the configured bridge path; if there is none it offers to open bridge setup and
	 * returns. Otherwise it appends a platform-specific executable name directly to the path's
	 * parent directory, and if that file is missing it tries a second executable name in the same
	 * folder. It launches the result and reports the attempted path on failure.
	 */
	private void onLaunchCompanion( ActionEvent e ) {
		String target = app.getNetworkHandler().getBridgeString(
			"iPASwith3DPlugin", null ); //$NON-NLS-1$
		if ( target == null ) {
			String helperName = "3D Performer's Practice Tools"; //$NON-NLS-1$
			if ( JOptionPane.showConfirmDialog( frame, StringResources
					.getText("MainMenu.201" ) + helperName + StringResources.getText("MainMenu.202" ), helperName, //$NON-NLS-1$ //$NON-NLS-2$
					JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {
				onBridgeSetup( null );
			}
			return;
		}

		String folder = FileUtil.parentDirectory( target );
		String scanPath;
		if ( WindowUtil.isMac() ) {
			scanPath = folder + "iPAS.app/Contents/MacOS/iPAS"; //$NON-NLS-1$
		}
		else {
			scanPath = folder + "iPAS.exe"; //$NON-NLS-1$
		}

		// fall back to the practice tools executable next to the configured path
		if ( !FileUtil.fileExists( scanPath ) ) {
			String altFolder = FileUtil.parentDirectory( target );
			if ( WindowUtil.isMac() ) {
				scanPath = altFolder
						+ "3D Performers Practice Tools.app/Contents/MacOS/3D Performers Practice Tools"; //$NON-NLS-1$
			}
			else {
				scanPath = altFolder + "3D Performers Practice Tools.exe"; //$NON-NLS-1$
			}
		}
		if ( !AppLauncher.openPath( scanPath ) ) {
			JOptionPane
					.showMessageDialog(
						frame,
						StringResources.getText("MainMenu.203" ) + scanPath + "." ); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The dialog is bracketed by the dialogs onOpen and onClose calls, as the project handlers do.
	 */
	private void onRunUpdate( ActionEvent e ) {
		app.getDialogs().onOpen();
		HelpPrinterDialog dialog = new HelpPrinterDialog(
				frame, app, document );
		dialog.setVisible( true );
		app.getDialogs().onClose();
	}

	/**
	 * Exits the application.
	 */
	public void exit() {
		// The public wrappers below pass a null event, which works because the handlers they call
		// never read it.
		onExit( null );
	}

	/**
	 * Saves the drill.
	 * 
	 * @return true, if saved
	 */
	public boolean save() {
		// Returns the result of saveOrSaveAs, so callers such as onExit and onUnlockDrill can tell
		// whether the drill was written.
		return onSave( null );
	}

	public void showRealView() {
		openRealViewEditor( null );
	}

	public void exportUniform() {
		onExportUniform( null );
	}

	public void showActivation() {
		onActivation( null );
	}

	public void resetResources() {
		onResetResources( null );
	}

	public void showDrillInformation() {
		// Opens a fresh options dialog straight on its real-view tab instead of through a menu
		// item.
		new DrillOptionsDialog( document, app, appState ).showTab( DrillOptionsDialog.TAB_REAL_VIEW );
	}

	public void showMovieExport() {
		onMovieExport( null );
	}

	/**
	 * Adds the tool references.
	 */
	public void addToolReferences() {
		// Must be called after the toolbar, panels, footer, toolbox and design store exist. Each
		// bindTool call pairs a toolbar name with the item passed beside it, so to find which menu
		// entry drives a tool, read the pair here rather than going by field names.
		appState.getToolBarView().getTool( "SpotlightTool" ).setMenuItem( //$NON-NLS-1$
			spotlightTool,
			StringResources.getText("MainMenu.206" ), StringResources.getText("MainMenu.207" ) ); //$NON-NLS-1$ //$NON-NLS-2$

		bindTool( "PointerTool", pointerTool ); //$NON-NLS-1$
		bindTool( "LassoSelTool", historySelTool ); //$NON-NLS-1$
		bindTool( "HistorySelTool", profileSelTool ); //$NON-NLS-1$
		bindTool( "ProfileSelTool", boxSelTool ); //$NON-NLS-1$
		bindTool( "BoxSelTool", lassoSelTool ); //$NON-NLS-1$
		bindTool( "KnifeTool", knifeTool ); //$NON-NLS-1$
		bindTool( "GlueTool", glueTool ); //$NON-NLS-1$
		bindTool( "LabelTool", labelTool ); //$NON-NLS-1$

		// The basic tier binds the V4 text tool and every other license binds V5, both to the same
		// menu item.
		if ( app.getUpdater().hasEdition( LicenseManager.TIER_BASIC ) ) {
			bindTool( "TextToolV4", textTool ); //$NON-NLS-1$
		}
		else {
			bindTool( "TextToolV5", textTool ); //$NON-NLS-1$
		}
		bindTool( "MorphTool", morphTool ); //$NON-NLS-1$

		if ( app.getUpdater().hasEdition(
				LicenseManager.TIER_PROFESSIONAL ) ) {
			// Bound only for the professional tier, which is also the only tier for which
			// setupMenus puts this item into the edit menu.
			bindTool( "FixedFloatTool", fixedFloatTool ); //$NON-NLS-1$
		}
		bindTool( "PushTool", pushTool ); //$NON-NLS-1$
		bindTool( "RotateTool", rotateTool ); //$NON-NLS-1$
		bindTool( "FTLTool", ftlTool ); //$NON-NLS-1$
		bindTool( "PropsTool", propsTool ); //$NON-NLS-1$
		bindTool( "VisualsTool", paceTool ); //$NON-NLS-1$
		bindTool( "ArrowTool", arrowTool ); //$NON-NLS-1$
		bindTool( "PaceTool", polygonTool ); //$NON-NLS-1$
		bindTool( "TrackTool", filledShapeTool ); //$NON-NLS-1$
		bindTool( "ResizeTool", spiralTool ); //$NON-NLS-1$
		bindTool( "AdjustTool", visualsTool ); //$NON-NLS-1$
		// AdjustTool is bound twice, first with visualsTool and then with adjustAltItem, in that
		// order.
		bindTool( "AdjustTool", adjustAltItem ); //$NON-NLS-1$
		bindTool( "PointTool", resizeTool ); //$NON-NLS-1$
		bindTool( "LineTool", trackTool ); //$NON-NLS-1$
		bindTool( "ArcTool", adjustTool ); //$NON-NLS-1$
		bindTool( "CurveTool", pointTool ); //$NON-NLS-1$
		bindTool( "BezierTool", lineTool ); //$NON-NLS-1$
		bindTool( "CircleTool", arcTool ); //$NON-NLS-1$
		bindTool( "FreeFormTool", curveTool ); //$NON-NLS-1$
		bindTool( "BlockTool", bezierTool ); //$NON-NLS-1$
		bindTool( "PolygonTool", circleTool ); //$NON-NLS-1$
		bindTool( "SpiralTool", freeFormTool ); //$NON-NLS-1$
		bindTool( "FilledShapeTool", blockTool ); //$NON-NLS-1$

		appState.getMainPanel().handToolButton.setMenuItemText( handToolItem,
			StringResources.getText("MainMenu.240" ) ); //$NON-NLS-1$
		appState.getMainPanel().labelSwitchButton.setMenuItemText( dragToolItem,
			StringResources.getText("MainMenu.241" ) ); //$NON-NLS-1$
		appState.getMainPanel().textSwitchButton.setMenuItemText( cutToolItem,
			StringResources.getText("MainMenu.242" ) ); //$NON-NLS-1$
		appState.getMainPanel().propSwitchButton.setMenuItemText( spinToolItem,
			StringResources.getText("MainMenu.243" ) ); //$NON-NLS-1$
		appState.getMainPanel().zoomToolButton.setMenuItemText( zoomToolItem,
			StringResources.getText("MainMenu.244" ) ); //$NON-NLS-1$
		appState.getMainPanel().zoneSwitchButton.setMenuItemText( cropToolItem,
			StringResources.getText("MainMenu.245" ) ); //$NON-NLS-1$
		appState.getMainPanel().measureTapeButton.setMenuItemText( rulerToolItem,
			StringResources.getText("MainMenu.246" ) ); //$NON-NLS-1$
		appState.getMainPanel().facingSwitchButton.setMenuItemText( snapToolItem,
			StringResources.getText("MainMenu.247" ) ); //$NON-NLS-1$
		appState.getCanvas().getFooter().setMenuItemText( gridSnapItem,
			StringResources.getText("MainMenu.248" ) ); //$NON-NLS-1$

		// The five step buttons are linked to the five grouped mode items, which keeps the menu's
		// exclusive selection in step with the toolbox.
		appState.getToolbox().getWholeStepButton().setMenuItem( modeOneItem );
		appState.getToolbox().getHalfStepButton().setMenuItem( modeTwoItem );
		appState.getToolbox().getQuarterStepButton().setMenuItem( modeThreeItem );
		appState.getToolbox().getEighthStepButton().setMenuItem( modeFourItem );
		appState.getToolbox().getSixteenthStepButton().setMenuItem( modeFiveItem );

		// Indices 0 to 3 must match the indices that the four onFlag handlers pass to
		// setPanelOpen.
		app.getDesignStore().setMenuItem( 0, flagItemOne );
		app.getDesignStore().setMenuItem( 1, flagItemTwo );
		app.getDesignStore().setMenuItem( 2, flagItemThree );
		app.getDesignStore().setMenuItem( 3, flagItemFour );
	}

	public void startupFinished() {
		// While the overview is showing, the polygon item is hidden and disabled; a later
		// updateMenuState would show it again for any tier.
		if ( appState.isOverviewShowing() ) {
			setMenuItemAvailable( polygonTool, false );
		}

		System.out.println( "Startup Finished..." ); //$NON-NLS-1$
		System.out.println();
	}

	/**
	 * Clicks the first menu item whose accelerator matches the given key.
	 */
	public void clickAccelerator(int keycode, int modifiers) {
		// Scans the top-level menus in bar order and their direct entries only, so items inside
		// submenus such as the drill list or the selection menu are never matched. The first item
		// whose accelerator has the same key code and modifiers gets a doClick, and the scan stops
		// even if that item is disabled and the click does nothing.
		KeyStroke code = KeyStroke.getKeyStroke( keycode, modifiers );
		for (int i = 0; i < this.getMenuCount(); i++) {
			JMenu menu = this.getMenu( i );
			// getMenu returns null for a bar component that is not a JMenu, so those components
			// are skipped.
			if (menu == null) {
				continue;
			}
			for (int j = 0; j < menu.getMenuComponentCount(); j++) {
				Component entry = menu.getMenuComponent( j );
				// Separators are not menu items and are skipped; a submenu is a JMenuItem, so it
				// is compared by its own accelerator.
				if (JMenuItem.class.isInstance( entry )) {
					JMenuItem button = (JMenuItem) entry;
					KeyStroke accelerator = button.getAccelerator();
					if (accelerator != null
							&& accelerator.getKeyCode() == code.getKeyCode()
							&& accelerator.getModifiers() == code.getModifiers()) {
						button.doClick();
						return;
					}
				}
			}
		}
	}

}
