/*
 * Builds a selection of performers at the current position by symbol, name prefix, label prefix,
 * colour or a click. Searches fill highlightedShapes as candidates, Include and Exclude move those
 * candidates into or out of selectedShapes, and All and None reset that selection. Accept commits;
 * finish restores the document selection only when something was chosen.
 */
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
        setToolName(StringResources.getText("tools.ProfileSelTool.2"));
        setToolTipText(StringResources.getText("tools.ProfileSelTool.3"));
    }

    /**
     * Returns each distinct performer colour once, in first-seen order: red, blue, red gives [red,
     * blue].
     */
    private Color[] collectColors() {
        Vector colors = new Vector();
        NodeChain chain = document.getHandles();
        for (int a = 0; a < chain.size(); a++) {
            Color cdata = document.colorFor(chain.getItem(a));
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

    private void includeSelected() {
        document.beginChange();
        // Adds every candidate, restores key order and empties the candidate list.
        for (int a = 0; a < document.highlightedShapes.size(); a++) {
            document.selectedShapes.addCell(document.highlightedShapes.getItem(a), true);
        }
        document.selectedShapes.ensureSortedByKey();
        document.highlightedShapes.clear();
        document.selectedShapes.notifyEditor();
    }

    private void excludeSelected() {
        document.beginChange();
        for (int a = 0; a < document.highlightedShapes.size(); a++) {
            // Removes each candidate from the selection and then clears the candidates.
            document.selectedShapes.removeItem(document.highlightedShapes.getItem(a));
        }
        document.highlightedShapes.clear();
    }

    private void selectAll() {
        document.beginChange();
        // Clears before marking all, so the result does not depend on the previous selection.
        document.selectedShapes.clear();
        document.setAllSelected();
    }

    private void selectNone() {
        document.beginChange();
        document.selectedShapes.clear();
    }

    private void selectByName(String idx) {
        document.highlightedShapes.clear();
        // Matches title prefixes in the cast table; entries whose number has no performer are
        // skipped.
        Marker label[] = document.getDrill().getCastTable().findAllByTitlePrefix(idx);
        for (int a = 0; a < label.length; a++) {
            Performer p = document.getHandles().findByKey(label[a].getNumber());
            if (p != null) {
                document.highlightedShapes.addCell(p, false);
            }
        }
        document.highlightedShapes.notifyEditor();
        document.markers.setVisible(false);
    }

    private void selectByLabel(String idx) {
        document.highlightedShapes.clear();
        // Matches name prefixes in the cast table; entries without a performer are skipped.
        Marker label[] = document.getDrill().getCastTable().findAllByNamePrefix(idx);
        for (int a = 0; a < label.length; a++) {
            Performer p = document.getHandles().findByKey(label[a].getNumber());
            if (p != null) {
                document.highlightedShapes.addCell(p, false);
            }
        }
        document.highlightedShapes.notifyEditor();
        document.markers.setVisible(false);
    }

    private void selectBySymbol(String idx) {
        document.highlightedShapes.clear();
        NodeChain chain = document.getHandles();
        for (int a = 0; a < chain.getCount(); a++) {
            Performer frame = chain.getItem(a);
            // A performer matches when its symbol occurs within the typed text.
            if (idx.indexOf(frame.symbol) != -1) {
                document.highlightedShapes.addCell(frame, false);
            }
        }
        document.highlightedShapes.notifyEditor();
        document.markers.setVisible(false);
    }

    private void selectByColor(Color rgb) {
        document.highlightedShapes.clear();
        NodeChain chain = document.getHandles();
        for (int a = 0; a < chain.getCount(); a++) {
            Performer frame = chain.getItem(a);
            // Matches only performers whose colour is equal to the picked one.
            if (document.colorFor(frame).equals(rgb)) {
                document.highlightedShapes.addCell(frame, false);
            }
        }
        document.highlightedShapes.notifyEditor();
        document.markers.setVisible(false);
    }

    @Override
    public void onDragStart(StageEvent event) {
        super.onDragStart(event);
        if (event.isConsumed()) return;
        // With no handle grabbed, the clicked performer's symbol, name, label and colour are
        // shown; clicks on nothing or on a performer without a cast entry are ignored.
        if (hasCurrentObject() == false) {
            Performer o = document.getHandles().findFirst(event.getMouseCell());
            if (o == null) return;
            Marker l = document.getDrill().findCastItem(o.getId());
            if (l == null) return;
            profileSelPanel.showValues(o.symbol, l.getName(), l.getLabel(),
                    document.colorFor(o));
        }
    }

    @Override
    public void onSelectionChanged(ViewChangeEvent event) {
        super.onSelectionChanged(event);
        // While the selected flag is set, both sets are disabled; clearing it re-enables them and
        // notifies the editor.
        if (isSelectedFlag()) {
            document.selectedShapes.setEnabled(false);
            document.highlightedShapes.setAllEnabled(false);
        } else {
            document.selectedShapes.setEnabled(true);
            document.selectedShapes.notifyEditor();
            document.highlightedShapes.setAllEnabled(true);
        }
    }

    @Override
    public void onViewChanged(ViewChangeEvent event) {
        super.onViewChanged(event);
        if (isRunning()) {
            // Re-points both sets at the new current position while the tool runs.
            document.applySelection(currentPosition);
            document.selectedShapes.setToolId(currentPosition);
            document.selectedShapes.notifyEditor();
            document.highlightedShapes.setToolId(currentPosition);
            document.highlightedShapes.notifyEditor();
            document.highlightedShapes.notifyEditor();
            document.markers.setVisible(false);
        }
    }

    @Override
    public void onAction(ControlEvent ev) {
        // Commands handled here never reach the superclass; only unrecognised ones go to
        // super.onAction.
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
        setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        showPanel(profileSelPanel, StringResources.getText("tools.ProfileSelTool.13")); //$NON-NLS-1$
        // The selection is applied before the colours are gathered, and the candidate list starts
        // empty and disabled.
        document.applySelection(currentPosition);
        document.highlightedShapes.clear();
        document.selectedShapes.setToolId(currentPosition);
        document.setHandleModes(true, false);
        document.markers.setVisible(false);
        document.selectedShapes.setEnabled(true);
        document.highlightedShapes.setEnabled(false);
        profileSelPanel.setColors(collectColors());
        attach(false);
        setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        panel.logUsage("ProfileSelectionTool");
        profileSelPanel.focusSymbolField();
        return true;
    }

    @Override
    public void finish() {
        document.clearEdits();
        // The document selection is restored only when at least one performer was selected.
        if (document.selectedShapes.size() > 0) {
            document.restoreSelection();
        }
        hidePanel();
        super.finish();
        document.clearEdits();
        document.selectedShapes.setEnabled(true);
    }
}
