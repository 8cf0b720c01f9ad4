/*
 * Keeps up to four analyzer dialogs, one per slot index 0 to 3, with a menu item that mirrors each
 * slot's open state. Opening a slot builds the matching panel, wraps it in a dialog, restores its
 * bounds and attaches a listener, so that any dialog's option action clears the options of the
 * others and notifies the editor. Slots are opened or closed one at a time or from four stored
 * preference flags through syncMenuItems. The bulk methods repaint, position, save or restore each
 * open slot, and a listener on the source tracks the figurine of the current selection.
 */
package py3d.analysis;

import app.curve.Drill;
import app.curve.PageListenerAdapter;
import app.geometry.FigurineLoader;
import app.geometry.SelectionEvent;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.editor.DrawingEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class ClinicMenu {

    /**
     * Slot indexes shared by the three arrays below; each array has exactly four entries, so the
     * valid indexes are 0 to 3.
     */
    public static final int STRIDE = 0;
    public static final int COLLISION = 1;
    public static final int CONTINUITY = 2;
    public static final int DIRECTION = 3;

    Application workspace;
    DrawingEditor viewport;
    Drill source;
    WorkspaceView host;

    /**
     * A null slot means no dialog, and isPanelOpen also counts a non-null slot whose dialog is not
     * visible as closed.
     */
    private AbstractAnalyzerDialog[] analyzers = new AbstractAnalyzerDialog[4];
    private String[] aNames = new String[4];
    /**
     * Filled only through setMenuItem; openPanel, closePanel and setPanelOpen call setSelected on
     * the slot's item, so the item must be registered before those run for that index.
     */
    private JMenuItem[] aItems = new JMenuItem[4];

    /**
     * Set from each item-changed event and reset to null whenever an item is moved.
     */
    FigurineLoader selectedFigurine = null;

    public ClinicMenu(Application ws, DrawingEditor vp, Drill mp) {
        this.workspace = ws;
        this.viewport = vp;
        this.source = mp;

        aNames[STRIDE] = "ClinicStride";
        aNames[COLLISION] = "ClinicCollision";
        aNames[CONTINUITY] = "ClinicContinuity";
        aNames[DIRECTION] = "ClinicDirection";

        // Track the figurine of the current selection
        mp.addListener(new PageListenerAdapter() {

            @Override
            public void onItemChanged(SelectionEvent sce) {
                selectedFigurine = sce.getFigurine();
            }

            @Override
            public void onItemMoved(SelectionEvent sce) {
                selectedFigurine = null;
            }
        });
    }

    /**
     * Clears the option of every open analyzer except the one at the given index.
     */
    private void clearOtherOptions(int except) {
        for (int i = 0; i < analyzers.length; i++) {
            if (i != except && analyzers[i] != null) {
                analyzers[i].clearOption();
            }
        }
    }

    /**
     * Maps a slot index to its panel type, passing the slot's name and this menu; any index other
     * than the four constants yields null.
     */
    private AbstractAnalyzerPanel createPanel(int panelIndex) {
        if (panelIndex == STRIDE) {
            return new StrideAnalyzer(aNames[panelIndex], this);
        } else if (panelIndex == COLLISION) {
            return new CollisionAnalyzerPanel(aNames[panelIndex], this);
        } else if (panelIndex == CONTINUITY) {
            return new ContinuityAnalyzerPanel(aNames[panelIndex], this);
        } else if (panelIndex == DIRECTION) {
            return new DirectionPanel(aNames[panelIndex], this);
        }

        return null;
    }

    public void setHost(WorkspaceView cv) {
        host = cv;
    }

    public void positionAll() {
        // Walks from the highest index down, so DIRECTION is positioned first and STRIDE last.
        for (int i = analyzers.length - 1; i >= 0; i--) {
            if (analyzers[i] != null) {
                analyzers[i].positionWindow();
            }
        }
    }

    public void saveAllBounds() {
        for (int i = 0; i < analyzers.length; i++) {
            if (analyzers[i] != null) {
                analyzers[i].saveBounds();
            }
        }
    }

    public void restoreAllBounds() {
        for (int i = 0; i < analyzers.length; i++) {
            if (analyzers[i] != null) {
                analyzers[i].restoreBounds();
            }
        }
    }

    public void repaintAll() {
        for (int i = 0; i < analyzers.length; i++) {
            if (analyzers[i] != null) {
                analyzers[i].repaint();
            }
        }
    }

    /**
     * Always builds a fresh dialog, because any existing one in the slot is closed first and then
     * replaced. The dialog is shown before restoreBounds runs, and the option listener is attached
     * last, after the slot and the menu item are updated.
     */
    public synchronized void openPanel(int panelIndex) {
        closePanel(panelIndex);

        AbstractAnalyzerDialog aad = new AbstractAnalyzerDialog(workspace, createPanel(panelIndex));
        aad.setVisible(true);
        aad.restoreBounds();

        analyzers[panelIndex] = aad;

        aItems[panelIndex].setSelected(true);

        aad.addOptionListener(new ClinicPanelListener(panelIndex));
    }

    public synchronized void closePanel(int panelIndex) {
        if (analyzers[panelIndex] == null) {
            return;
        }

        AbstractAnalyzerDialog aad = analyzers[panelIndex];
        // The slot is cleared before the dialog is hidden, so isPanelOpen reports closed from here
        // on.
        analyzers[panelIndex] = null;

        aItems[panelIndex].setSelected(false);
        aad.setVisible(false);
    }

    public AbstractAnalyzerDialog getPanel(int panelIndex) {
        return analyzers[panelIndex];
    }

    public boolean isPanelOpen(int panelIndex) {
        return analyzers[panelIndex] == null ? false : analyzers[panelIndex].isVisible();
    }

    public synchronized void setPanelOpen(int panelIndex, boolean open) {
        // Does nothing when the state already matches; with STRIDE open, setPanelOpen(STRIDE,
        // true) keeps the existing dialog instead of recreating it.
        if (isPanelOpen(panelIndex) == open) {
            return;
        }

        if (open) {
            openPanel(panelIndex);
        } else {
            closePanel(panelIndex);
        }

        aItems[panelIndex].setSelected(open);
    }

    public void setMenuItem(int panelIndex, JMenuItem i) {
        aItems[panelIndex] = i;
    }

    public void showSettingsDialog() {
        ClinicSettingsDialog dialog = new ClinicSettingsDialog(this);
        dialog.setVisible(true);
    }

    public void activatePanel(int panelIndex) {
        if (analyzers[panelIndex] != null) {
            analyzers[panelIndex].refreshAnalysis();
        }
    }

    /**
     * Applies the four stored flags, each defaulting to false: a panel whose flag is false is
     * closed, and one already open with a true flag is left as it is.
     */
    public void syncMenuItems() {
        Preferences prefs = workspace.getNetworkHandler();

        setPanelOpen(CONTINUITY, prefs.getVClinicBoolean("ClinicOpenContinuity", false));
        setPanelOpen(COLLISION, prefs.getVClinicBoolean("ClinicOpenCollision", false));
        setPanelOpen(STRIDE, prefs.getVClinicBoolean("ClinicOpenStride", false));
        setPanelOpen(DIRECTION, prefs.getVClinicBoolean("ClinicOpenDirection", false));
    }

    private class ClinicPanelListener implements ActionListener {

        int panelIndex;

        public ClinicPanelListener(int panelIndex) {
            this.panelIndex = panelIndex;
        }

        /**
         * When any analyzer fires, every other open analyzer clears its option and the editor is
         * notified.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            clearOtherOptions(panelIndex);
            viewport.notifyChanged();
        }
    }

    class ClinicOption {

        String name;
        int index;

        public ClinicOption(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Compares ignoring case, so "clinicstride" matches a name of "ClinicStride".
         */
        public boolean matchesName(String s) {
            return name.equalsIgnoreCase(s);
        }
    }
}
