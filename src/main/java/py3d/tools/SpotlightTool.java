/*
 * Spotlights one performer at a time, chosen by pressing on it, by typing its label, or by typing
 * its name, and shows the matching cast entry's label and name in the panel. start prepares the
 * selection and highlight sets and sorts the cast table, and each view change repeats that setup.
 * drawGuides draws bridge lines from performers to their matches in highlightedShapes according to
 * bridgeMode, which panel actions set.
 */
package py3d.tools;

import app.curve.ItemList;
import app.curve.Marker;
import app.curve.Performer;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.bridge.routing.ToolButton;
import py3d.toolpanels.SpotlightToolPanel;

public class SpotlightTool extends ToolButton {
	private SpotlightToolPanel spotlightPanel;

	/**
	 * 0 hides bridge lines; the BridgeSpotlight and BrigeAll actions set 1 and 2.
	 */
	private int bridgeMode = 1;

	public SpotlightTool() {
	}

	public SpotlightTool(WorkspaceView view, DrawingEditor editor, Application app) {
		super("SpotlightTool", 2, view, editor, app);
	}

	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);
		setIconName(app.getPreferences().getImagePath("spotlight.png"));
		setName(StringResources.getText("tools.SpotlightTool.2"));
		setToolTipText(StringResources.getText("tools.SpotlightTool.3"));
		enabledFlag = true;
	}

	/**
	 * Treats the first character as a performer symbol and the rest as its label: "B12" gives
	 * symbol 'B' and text "12". Among the selected shapes with that symbol, the first whose cast
	 * entry label equals the text, ignoring case, is spotlighted. Failing that, the last performer
	 * seen with the symbol is spotlighted by id and the name is cleared; if none has the symbol,
	 * both fields are cleared. An empty label does nothing.
	 */
	private void applyTypedLabel(String label) {
		if (label.length() > 0) {
			final ItemList labels = document.getDrill().getCastTable();
			final int size = document.selectedShapes.size();
			short max = -1;
			final char symbol = label.charAt(0);
			final String text = label.substring(1, label.length());
			for (int k = 0; k < size; k++) {
				final Performer vert = document.selectedShapes.getItem(k);
				if (vert.symbol == symbol) {
					max = vert.getId();
					final Marker item = labels.findItemById(vert.getId());
					if ((item != null) && (item.getLabel().compareToIgnoreCase(text) == 0)) {
						document.spotlight(item.getNumber());
						spotlightPanel.setLabelTextKeepingCaret(label);
						spotlightPanel.setNameText(item.getName());
						return;
					}
				}
			}
			if (max == -1) {
				spotlightPanel.setLabelText("");
				spotlightPanel.setNameText("");
			} else {
				document.spotlight(max);
				spotlightPanel.setLabelText(label);
				spotlightPanel.setNameText("");
			}
		}
	}

	/**
	 * An exact name in the cast table wins; any other text is parsed as symbol plus label.
	 */
	private void labelByText(String label) {
		final Marker item = document.getDrill().getCastTable().findByName(label);
		if (item == null) {
			applyTypedLabel(label);
		} else {
			document.spotlight(item.getNumber());
			spotlightPanel.setLabelText(item.getLabel());
			spotlightPanel.setNameText(item.getName());
		}
	}

	/**
	 * Matches by title prefix, so a partly typed name can already select an entry; with no match
	 * the spotlight is cleared but the typed fields stay.
	 */
	private void labelByName(String name) {
		final Marker item = document.getDrill().getCastTable().findByTitlePrefix(name);
		if (item == null) {
			document.spotlight((Performer) null);
		} else {
			document.spotlight(item.getNumber());
			spotlightPanel.setLabelText(item.getLabel());
			spotlightPanel.setNameTextKeepingCaret(item.getName());
		}
	}

	@Override
	public void onDragStart(StageEvent e) {
		super.onDragStart(e);
		if (e.isConsumed()) {
			return;
		}
		// A press on an existing handle is left to the base class.
		if (hasCurrentObject()) {
			return;
		}
		// A null hover clears the spotlight and both fields.
		final Performer hover = document.getHandles().findFirst(e.getMouseCell());
		document.spotlight(hover);
		Marker item = null;
		if (hover != null) {
			item = document.getDrill().getCastTable().findItemById(hover.getId());
		}
		if (item != null) {
			spotlightPanel.setLabelText(item.getLabel());
			spotlightPanel.setNameText(item.getName());
		} else {
			spotlightPanel.setLabelText("");
			spotlightPanel.setNameText("");
		}
	}

	@Override
	public void onViewChanged(ViewChangeEvent e) {
		super.onViewChanged(e);
		if (isRunning()) {
			// Repeats the selection and highlight setup from start for the new position.
			document.saveSelection(currentPosition);
			document.updateSelectionState();
			document.syncHighlights();
			document.selectedShapes.setToolId(document.selectedShapes.getToolId());
			document.highlightedShapes.setToolId(startPosition);
			document.highlightedShapes.setToolId(document.highlightedShapes.getToolId());
		}
	}

	@Override
	public void drawGuides(SelectionEvent e) {
		super.drawGuides(e);
		if (bridgeMode == 0) {
			return;
		}
		if (!isRunning()) {
			return;
		} else if (isSelectedFlag()) {
			return;
		}
		final Graphics g = e.getGraphics();
		g.setColor(Color.lightGray);
		for (int k = 0; k < document.handleCount(); k++) {
			final Performer vert = document.getPerformerAt(k);
			// Both nonzero modes draw only for performers that have a match.
			if (((bridgeMode == 2)) | ((bridgeMode == 1) && (document.highlightedShapes.findMatch(vert) != null))) {
				final Performer match = document.highlightedShapes.findMatch(vert);
				if (match != null) {
					g.drawLine(vert.getScreenPoint(document.viewport).x, vert.getScreenPoint(document.viewport).y,
							match.getScreenPoint(document.viewport).x, match.getScreenPoint(document.viewport).y);
				}
			}
		}
	}

	@Override
	public void onAction(ControlEvent e) {
		if (e.getName() == "BridgeNone") {
			bridgeMode = 0;
			document.fireLayoutChanged();
		} else if (e.getName() == "BridgeSpotlight") {
			bridgeMode = 1;
			document.fireLayoutChanged();
		} else if (e.getName() == "BrigeAll") {
			bridgeMode = 2;
			document.fireLayoutChanged();
		} else if (e.getName() == "LabelTyped") {
			labelByText(e.getLabel());
		} else if (e.getName() == "NameTyped") {
			labelByName(e.getLabel());
		} else if (e.getName() == "Clear") {
			document.spotlight((Performer) null);
			spotlightPanel.setLabelText("");
			spotlightPanel.setNameText("");
		} else {
			// Only actions not named above reach the base class.
			super.onAction(e);
		}
	}

	@Override
	public boolean start() {
		if (!super.start()) {
			return false;
		}
		// Create panel
		spotlightPanel = new SpotlightToolPanel(panel);
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		// Prepare working environment
		showPanel(spotlightPanel, StringResources.getText("tools.SpotlightTool.17"));
		// Saves the selection at currentPosition and syncs the highlights, pointing
		// highlightedShapes at startPosition; onViewChanged repeats this sequence.
		document.saveSelection(currentPosition);
		document.updateSelectionState();
		document.syncHighlights();
		document.selectedShapes.setToolId(document.selectedShapes.getToolId());
		document.highlightedShapes.setToolId(startPosition);
		document.highlightedShapes.setToolId(document.highlightedShapes.getToolId());
		document.getDrill().getCastTable().sortById();
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		attach(true);
		panel.logUsage("SpotlightTool");
		spotlightPanel.focusNameField();
		return true;
	}

	@Override
	public void finish() {
		hidePanel();
		super.finish();
	}
}
