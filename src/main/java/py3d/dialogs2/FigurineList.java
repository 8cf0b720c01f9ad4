/*
 * Shows a figurine's parts as a single-selection list inside a scroll pane and reports each
 * settled selection, and each rebuild, as a UserInput property change. Part names are grouped by
 * the text before their first dot. An item ending in .all acts as a group header and is shown
 * flush left, the rest are indented under it, and an item ending in .none is the marker the editor
 * treats as a reset of its group.
 */
package py3d.dialogs2;

import app.geometry.Figurine;
import app.ui.widgets.TextLabel;

import java.awt.Component;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FigurineList extends JScrollPane {
    private JList list = new JList();
    /**
     * Rebuilt on each setFigurine; the list model reads this field directly, so replacing the
     * array changes what the model serves.
     */
    private FigurineItem[] items;

    public FigurineList() {
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponents() throws Exception {
        list.setCellRenderer(new ItemRenderer());
        list.getSelectionModel()
            .addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent event) {
                    onSelectionChanged(event);
                }
            });
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getViewport().add(list);
    }

    /**
     * Waits until the selection settles, so dragging across several items reports only once.
     */
    private void onSelectionChanged(ListSelectionEvent event) {
        if (!event.getValueIsAdjusting()) {
            firePropertyChange("UserInput", "", "Selection");
        }
    }

    /**
     * Lets the inner renderer class read this pane's enabled state; setEnabled keeps it in step
     * with the inner list.
     */
    private boolean isListEnabled() {
        return isEnabled();
    }

    private void selectFirstItem() {
        if (items.length > 0) {
            list.setSelectedIndex(0);
        }
    }

    /**
     * Items are built in reverse order of getParts, and both names come from getParts. Example:
     * parts a.all, a.x give a.x first, then a.all. A null figurine leaves the list as it was.
     */
    public void setFigurine(Figurine f) {
        if (f == null) {
            return;
        }

        String[] names = f.getParts();
        String[] realNames = f.getParts();
        Vector buff = new Vector();

        for (int i = names.length - 1; i >= 0; i--) {
            buff.addElement(new FigurineItem(names[i], realNames[i]));
        }

        items = new FigurineItem[buff.size()];
        buff.copyInto(items);

        // Keeps the old selection index when it still fits the new list. Otherwise it selects
        // index 0. The index is read before the new model is set, since that clears the selection.
        int oldIndex = list.getSelectedIndex();

        list.setModel(new AbstractListModel() {
                public int getSize() {
                    return (items == null) ? 0 : items.length;
                }

                public Object getElementAt(int i) {
                    return items[i];
                }
            });
        // A previous index of -1 leaves the new list with nothing selected.
        if (oldIndex >= items.length) {
            selectFirstItem();
        } else if (oldIndex >= 0) {
            list.setSelectedIndex(oldIndex);
        }
        // Old and new values differ, so this always fires, even when the index stayed the same;
        // listeners then load the color for the new figurine.
        firePropertyChange("UserInput", "", "Selection");
    }

    public String getSelectedPath() {
        FigurineItem selected = (FigurineItem) list.getSelectedValue();

        return (selected == null) ? null : selected.getFullName();
    }

    /**
     * Returns every item in the selected item's group, matched case-insensitively on the text
     * before the first dot. Example: "Hair.none" gives prefix "Hair", which matches "hair.all" and
     * "HAIR.front" but not "hairband.x". Returns null when nothing is selected or the name has no
     * dot.
     */
    public String[] getSelectedParts() {
        String path = getSelectedPath();

        if (path == null) {
            return null;
        }

        int index = path.indexOf('.');

        if (index == -1) {
            return null;
        }

        String match = path.substring(0, index);
        Vector buff = new Vector();

        for (int i = 0; i < items.length; i++) {
            FigurineItem item = items[i];

            if (item.matchesPrefix(match)) {
                buff.addElement(item.getFullName());
            }
        }

        String[] array = new String[buff.size()];
        buff.copyInto(array);

        return array;
    }

    public void setEnabled(boolean toggle) {
        list.setEnabled(toggle);
        super.setEnabled(toggle);
    }

    public boolean isAllSelected() {
        FigurineItem selected = (FigurineItem) list.getSelectedValue();

        return (selected == null) ? false : selected.isAll();
    }

    public boolean isNoneSelected() {
        FigurineItem selected = (FigurineItem) list.getSelectedValue();

        return (selected == null) ? false : selected.isNone();
    }

    /**
     * One label instance paints every cell, so colors, font, enabled state and opacity are set
     * again on each call and no cell keeps another's look.
     */
    private class ItemRenderer extends TextLabel implements ListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
            setText(((FigurineItem) value).toString());

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            setEnabled(isListEnabled());
            setFont(list.getFont());
            setOpaque(true);

            return this;
        }
    }

    private class FigurineItem {
        private String fullName;
        private String displayName;

        public FigurineItem(String fullName, String displayName) {
            this.fullName = fullName;
            this.displayName = displayName;
        }

        @Override
        public String toString(){
            // .all items show flush left as group headers; all other parts get the "   - " indent
            // under them.
            return isAll() ? displayName : ("   - " + displayName);
        }

        public String getFullName(){
            return fullName;
        }

        public boolean isAll(){
            return fullName.toLowerCase().endsWith(".all");
        }

        public boolean isNone(){
            return fullName.toLowerCase().endsWith(".none");
        }

        public boolean matchesPrefix(String match){
            return fullName.toLowerCase().startsWith(
                    match.toLowerCase() + '.');
        }
    }

}
