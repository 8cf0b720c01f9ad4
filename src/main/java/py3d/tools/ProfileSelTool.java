package py3d.tools;

import java.awt.Color;
import java.awt.Cursor;
import java.util.Vector;
import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.NodeChain;
import py3d.bridge.routing.ToolButton;
import py3d.toolpanels.ProfileSelToolPanel;
import app.curve.Marker;
import app.curve.Performer;

/**
 * Tool that builds a node selection in the reference chain by name, label, symbol or colour, and
 * merges it into or removes it from the active chain.
 */
public class ProfileSelTool extends ToolButton {
    private ProfileSelToolPanel profileSelPanel;

    public ProfileSelTool(WorkspaceView view, DrawingEditor editor, Application app) {
        super("ProfileSelTool", 2, view, editor, app);
        setLogging(false);
    }

    @Override
    public void init(WorkspaceView view, DrawingEditor editor, Application app) {
        super.init(view, editor, app);
        setIconName(app.getPreferences().getImagePath("labelSelectionTool.png"));
        setTitle(StringResources.getText("tools.ProfileSelTool.2"));
        setToolTipText(StringResources.getText("tools.ProfileSelTool.3"));
    }

    /**
     * Distinct node colours in first-seen order; the check is linear per node, so cost grows with
     * nodes times distinct colours.
     */
    private Color[] collectColors() {
        Vector colors = new Vector();
        NodeChain arraya = document.getNodes();
        for (int a = 0; a < arraya.size(); a++) {
            Color cdata = document.getColor(arraya.getItem(a));
            boolean found = false;
            for (int b = 0; b < colors.size(); b++) {
                if (((Color) colors.elementAt(b)).equals(cdata)) {
                    found = true;
                }
            }
            if (!found) {
                colors.addElement(cdata);
            }
        }
        Color[] dest = new Color[colors.size()];
        colors.copyInto(dest);
        return dest;
    }

    /**
     * Moves the reference selection into the active chain and then empties the reference chain.
     */
    private void includeSelected() {
        document.beginChange();
        for (int a = 0; a < document.highlightedShapes.size(); a++) {
            document.selectedShapes.addItem(document.highlightedShapes.getItem(a), true);
        }
        document.selectedShapes.compact();
        document.highlightedShapes.clear();
        document.selectedShapes.updateDisplay();
    }

    private void excludeSelected() {
        document.beginChange();
        for (int a = 0; a < document.highlightedShapes.size(); a++) {
            document.selectedShapes.removeItem(document.highlightedShapes.getItem(a));
        }
        document.highlightedShapes.clear();
    }

    private void selectAll() {
        document.beginChange();
        document.selectedShapes.clear();
        document.selectAllNodes();
    }

    private void selectNone() {
        document.beginChange();
        document.selectedShapes.clear();
    }

    /**
     * Replaces the reference selection with the nodes whose marker has this name; markers whose
     * node is not found are skipped.
     */
    private void selectByName(String idx) {
        document.highlightedShapes.clear();
        Marker label[] = document.getMarkers().findByName(idx);
        for (int a = 0; a < label.length; a++) {
            Performer p = document.getNodes().findById(label[a].getId());
            if (p != null) {
                document.highlightedShapes.addItem(p, false);
            }
        }
        document.updateSelectionState();
        document.setMarkersVisible(false);
    }

    private void selectByLabel(String idx) {
        document.highlightedShapes.clear();
        Marker label[] = document.getMarkers().findByLabel(idx);
        for (int a = 0; a < label.length; a++) {
            Performer p = document.getNodes().findById(label[a].getId());
            if (p != null) {
                document.highlightedShapes.addItem(p, false);
            }
        }
        document.updateSelectionState();
        document.setMarkersVisible(false);
    }

    private void selectBySymbol(String idx) {
        document.highlightedShapes.clear();
        NodeChain arraya = document.getNodes();
        for (int a = 0; a < arraya.itemCount(); a++) {
            Performer frame = arraya.getItem(a);
            // A node matches when its symbol occurs anywhere in the typed text, so typing several
            // symbols selects all of them.
            if (idx.indexOf(frame.symbol) != -1) {
                document.highlightedShapes.addItem(frame, false);
            }
        }
        document.updateSelectionState();
        document.setMarkersVisible(false);
    }

    private void selectByColor(Color rgb) {
        document.highlightedShapes.clear();
        NodeChain arraya = document.getNodes();
        for (int a = 0; a < arraya.itemCount(); a++) {
            Performer frame = arraya.getItem(a);
            // Calls equals on the node's colour, so a node whose colour is null fails here.
            if (document.getColor(frame).equals(rgb)) {
                document.highlightedShapes.addItem(frame, false);
            }
        }
        document.updateSelectionState();
        document.setMarkersVisible(false);
    }

    @Override
    public void onDragStart(StageEvent event) {
        super.onDragStart(event);
        if (event.isConsumed()) return;
        if (hasCurrentObject() == false) {
            // Clicking a node that has a marker shows its details in the panel; a click on empty
            // space or an unmarked node does nothing.
            Performer o = document.getNodes().findAt(event.getRawPosition());
            if (o == null) return;
            Marker l = document.getMarkers().findForNode(o.getId());
            if (l == null) return;
            profileSelPanel.showNode(o.symbol, l.getName(), l.getLabel(),
                    document.getColor(o));
        }
    }

    @Override
    public void onViewChanged(ViewChangeEvent event) {
        super.onViewChanged(event);
        if (isInteracting()) {
            document.selectedShapes.setSolid(false);
            document.setMarkIntermediate(false);
        } else {
            document.selectedShapes.setSolid(true);
            document.selectedShapes.updateDisplay();
            document.setMarkIntermediate(true);
        }
    }

    @Override
    public void onPositionChanged(ViewChangeEvent event) {
        super.onPositionChanged(event);
        // Both chains are reloaded to the new position so the selection follows it.
        if (isRunning()) {
            document.selectPosition(currentPosition);
            document.selectedShapes.loadPosition(currentPosition);
            document.selectedShapes.updateDisplay();
            document.highlightedShapes.loadPosition(currentPosition);
            document.highlightedShapes.updateDisplay();
            document.updateSelectionState();
            document.setMarkersVisible(false);
        }
    }

    @Override
    public void onAction(ControlEvent ev) {
        // Commands are compared by reference; unknown commands go to the base class.
        if (ev.getCommand() == "All") {
            selectAll();
        } else if (ev.getCommand() == "NameTyped") {
            selectByName(ev.getText());
        } else if (ev.getCommand() == "ColorPicked") {
            selectByColor((Color) ev.getValue());
        } else if (ev.getCommand() == "LabelTyped") {
            selectByLabel(ev.getText());
        } else if (ev.getCommand() == "SymbolTyped") {
            selectBySymbol(ev.getText());
        } else if (ev.getCommand() == "Include") {
            includeSelected();
        } else if (ev.getCommand() == "Exclude") {
            excludeSelected();
        } else if (ev.getCommand() == "None") {
            selectNone();
        } else if (ev.getCommand() == "Accept") {
            commit();
        } else {
            super.onAction(ev);
        }
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;
        profileSelPanel = new ProfileSelToolPanel(panel);
        // The cursor is set again after attach, so whatever attach sets is overridden by the
        // crosshair.
        setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        showPanel(profileSelPanel, StringResources.getText("tools.ProfileSelTool.13")); //$NON-NLS-1$
        document.selectPosition(currentPosition);
        document.resetSelection();
        document.prepareSelection();
        document.setSimplified(true);
        document.setMarkersVisible(false);
        document.selectedShapes.setSolid(true);
        document.selectedShapes.setSelectable(false);
        document.highlightedShapes.setSolid(false);
        profileSelPanel.setColors(collectColors());
        attach(false);
        setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        panel.logUsage("ProfileSelectionTool");
        profileSelPanel.focusSymbolField();
        return true;
    }

    @Override
    public void finish() {
        // The active selection is applied only if it is not empty, and before the base class
        // finishes.
        document.restoreNodes();
        if (document.selectedShapes.size() > 0) {
            document.applySelection();
        }
        hidePanel();
        super.finish();
        document.restoreDefaults();
        document.selectedShapes.setSolid(true);
        document.selectedShapes.setSelectable(true);
    }
}
