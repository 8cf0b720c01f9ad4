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
        setToolName(StringResources.getText("tools.ProfileSelTool.2"));
        setToolTipText(StringResources.getText("tools.ProfileSelTool.3"));
    }

    /** The performers of the page being worked on. */
    private app.curve.PageList pool() {
        return document.getLayer(currentPosition);
    }

    private Color colorOf(Performer p) {
        return p.getColor(document.getDrill());
    }

    /**
     * Distinct performer colours in first-seen order; the check is linear per performer, so cost
     * grows with performers times distinct colours.
     */
    private Color[] collectColors() {
        Vector colors = new Vector();
        app.curve.PageList arraya = pool();
        for (int a = 0; arraya != null && a < arraya.size(); a++) {
            Color cdata = colorOf(arraya.getItem(a));
            if (!colors.contains(cdata)) {
                colors.addElement(cdata);
            }
        }
        Color[] dest = new Color[colors.size()];
        colors.copyInto(dest);
        return dest;
    }

    private short[] idsOf(java.util.List<Performer> list) {
        short[] ids = new short[list.size()];
        for (int k = 0; k < ids.length; k++)
            ids[k] = list.get(k).getId();
        return ids;
    }

    /** Adds the candidates to the selection and then empties the candidates. */
    private void includeSelected() {
        Vector<Performer> all = new Vector<Performer>(document.selectedShapes);
        for (int a = 0; a < document.highlightedShapes.size(); a++) {
            Performer p = document.highlightedShapes.getItem(a);
            if (document.selectedShapes.findMatch(p) == null)
                all.addElement(p);
        }
        clearCandidates();
        document.select(idsOf(all));
    }

    /** Takes the candidates out of the selection and then empties the candidates. */
    private void excludeSelected() {
        Vector<Performer> rest = new Vector<Performer>();
        for (int a = 0; a < document.selectedShapes.size(); a++) {
            Performer p = document.selectedShapes.getItem(a);
            if (document.highlightedShapes.findMatch(p) == null)
                rest.addElement(p);
        }
        clearCandidates();
        document.select(idsOf(rest));
    }

    private void selectAll() {
        clearCandidates();
        document.setAllSelected();
    }

    private void selectNone() {
        clearCandidates();
        document.clearSelection();
    }

    private void clearCandidates() {
        document.highlightedShapes.clear();
        document.highlightedShapes.notifyEditor();
    }

    private void addCandidate(Performer p) {
        if (p != null && document.highlightedShapes.findMatch(p) == null)
            document.highlightedShapes.addCell(p, true);
    }

    /** Makes the performers whose cast entry is selected by the test the candidates. */
    private void selectByMarkers(Marker[] found) {
        document.highlightedShapes.clear();
        app.curve.PageList page = pool();
        for (int a = 0; page != null && a < found.length; a++) {
            addCandidate(page.binarySearchByKey(found[a].getNumber()));
        }
        document.highlightedShapes.notifyEditor();
    }

    /** Candidates: the performers whose cast name starts with the text. */
    public void selectByName(String idx) {
        selectByMarkers(document.getDrill().getCastTable().findAllByTitlePrefix(idx));
    }

    /** Candidates: the performers whose cast label starts with the text. */
    public void selectByLabel(String idx) {
        if (idx == null)
            idx = "";
        selectByMarkers(document.getDrill().getCastTable().findAllByNamePrefix(idx));
    }

    /** Candidates: the performers whose symbol occurs anywhere in the typed text. */
    public void selectBySymbol(String idx) {
        document.highlightedShapes.clear();
        app.curve.PageList arraya = pool();
        for (int a = 0; arraya != null && a < arraya.size(); a++) {
            Performer frame = arraya.getItem(a);
            if (idx.indexOf(frame.symbol) != -1) {
                addCandidate(frame);
            }
        }
        document.highlightedShapes.notifyEditor();
    }

    /** Candidates: the performers drawn in the colour. */
    public void selectByColor(Color rgb) {
        document.highlightedShapes.clear();
        app.curve.PageList arraya = pool();
        for (int a = 0; arraya != null && a < arraya.size(); a++) {
            Performer frame = arraya.getItem(a);
            if (colorOf(frame).equals(rgb)) {
                addCandidate(frame);
            }
        }
        document.highlightedShapes.notifyEditor();
    }

    @Override
    public void onDragStart(StageEvent event) {
        super.onDragStart(event);
        if (event.isConsumed()) return;
        if (hasCurrentObject() == false) {
            // Clicking a performer that has a cast entry shows its details in the panel; a click
            // on empty space or a performer without an entry does nothing.
            app.curve.PageList page = pool();
            Performer o = page == null ? null : page.findNearestTo(event.getMouseCell());
            if (o == null || o.position.distance(event.getMouseCell()) > 2f) return;
            Marker l = document.getDrill().findCastItem(o.getId());
            if (l == null) return;
            profileSelPanel.showValues(o.symbol, l.getName(), l.getLabel(), colorOf(o));
        }
    }

    @Override
    public void onViewChanged(ViewChangeEvent event) {
        super.onViewChanged(event);
        // The candidates follow the page being shown.
        if (isRunning()) {
            document.moveToPage(currentPosition);
            clearCandidates();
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
        showPanel(profileSelPanel, StringResources.getText("tools.ProfileSelTool.13")); //$NON-NLS-1$
        document.moveToPage(currentPosition);
        clearCandidates();
        profileSelPanel.setColors(collectColors());
        attach(false);
        setToolCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        panel.logUsage("ProfileSelectionTool");
        profileSelPanel.focusSymbolField();
        return true;
    }

    @Override
    public void finish() {
        clearCandidates();
        hidePanel();
        super.finish();
    }

    @Override
    public void commit() {
        if (!isRunning()) return;
        clearCandidates();
        hidePanel();
        super.commit();
    }
}
