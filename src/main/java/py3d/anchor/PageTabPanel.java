package py3d.anchor;

import py3d.app.StringResources;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel that holds page tab buttons for navigation on tracks.
 * Handles layout and interaction with tabs.
 */
public class PageTabPanel extends JPanel {
    private TimelinePanel editor;  // Parent editor panel

    /**
     * Default constructor.
     */
    public PageTabPanel() {
        try {
            buildUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main constructor with parent editor.
     * @param editor  Parent editor panel
     */
    public PageTabPanel(TimelinePanel editor) {
        try {
            this.editor = editor;
            buildUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructs the panel's UI.
     */
    private void buildUi() throws Exception {
        this.setBorder(BorderFactory.createLoweredBevelBorder());
        this.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                addTabAtClick(e);
            }
        });
    }

    /**
     * Adds a tab at the clicked position.
     * @param e  Mouse event containing click coordinates
     */
    private void addTabAtClick(MouseEvent e) {
        // Clicks add tabs only while the zoom slider is locked. When it is unlocked,
        // ZoomToolButton handles zooming.
        if (!this.editor.zoomSlider.isUnlocked()) {
            // Half a step is subtracted so the click snaps to the nearest slot and not always to
            // the one on its left.
            int position = this.editor.indexOfPosition(e.getX() - this.editor.step / 2);
            this.editor.context.getProjectManager().takeSnapshot(this.editor, StringResources.getText("track.PageTabPanel.1") + position);
            // The result is used without a null check, so a click outside the positions array
            // would throw here.
            PageTabButton tab = addTab(position, false, null);
            this.editor.notifyItemSelected(tab);
            this.editor.setCursor(tab.getPosition());
            this.editor.context.getProjectManager().saveSnapshot(true);
        }
    }

    /**
     * Adds a tab at a specific position.
     * @param position  Position in the timeline
     * @param isFixed   Whether the tab is fixed
     * @param color     Color for the tab (null for default)
     * @return The newly created PageTabButton, or null if invalid position
     */
    public PageTabButton addTab(int position, boolean isFixed, Color color) {
        if (this.editor.positions == null) {
            return null;
        }
        // Valid positions run from 0 to positions.length - 1; anything else adds no tab.
        if ((position < 0) | (position >= this.editor.positions.length)) {
            return null;
        }
        PageTabButton button = new PageTabButton(this.editor, position, isFixed, color);
        add(button);
        repaint();
        relabelTabs();
        this.editor.setCursor(position);
        return button;
    }

    /**
     * Removes a tab at the specified position.
     * @param position  Position of the tab to remove
     */
    public void removeTab(int position) {
        PageTabButton tab = findTabAt(position);
        if (tab != null) {
            remove(tab);
            relabelTabs();
            repaint();
        }
    }

    /**
     * Removes all tabs from the panel.
     */
    public void clearTabs() {
        removeAll();
        repaint();
    }

    /**
     * Reapplies the current position of every tab.
     */
    public void updateTabPositions() {
        // Setting each tab to its own position forces it to be laid out again, for example after
        // the step changes.
        int i = 0;
        for (i = 0; i < this.getComponentCount(); i++) {
            PageTabButton c = (PageTabButton) this.getComponent(i);
            c.setPosition(c.getPosition());
        }
    }

    /**
     * Finds the first tab at or after the specified position.
     * @param position  Starting position
     * @return The first matching tab, or null
     */
    public PageTabButton findFirstTabAtOrAfter(int position) {
        int i = 0;
        PageTabButton best = null;
        for (i = 0; i < this.getComponentCount(); i++) {
            PageTabButton c = (PageTabButton) this.getComponent(i);
            if (position <= c.getPosition() && (best == null || c.getPosition() < best.getPosition())) {
                best = c;
            }
        }
        return best;
    }

    /**
     * Finds the last tab at or before the specified position.
     * @param position  Reference position
     * @return The last matching tab, or null
     */
    public PageTabButton findLastTabAtOrBefore(int position) {
        int i = 0;
        PageTabButton best = null;
        for (i = this.getComponentCount() - 1; i >= 0; i--) {
            PageTabButton c = (PageTabButton) this.getComponent(i);
            if (position >= c.getPosition() && (best == null || c.getPosition() > best.getPosition())) {
                best = c;
            }
        }
        return best;
    }

    /**
     * Finds the tab at the exact specified position.
     * @param position  Position to search for
     * @return The tab at that position, or null
     */
    public PageTabButton findTabAt(int position) {
        for (int i = 0; i < this.getComponentCount(); i++) {
            PageTabButton cur = (PageTabButton) this.getComponent(i);
            if (cur.getPosition() == position) {
                return cur;
            }
        }
        return null;
    }

    /**
     * Finds the previous tab before the specified position.
     * @param position      Reference position
     * @param includeFixed  Whether to include fixed tabs in search
     * @return The previous tab, or null
     */
    public PageTabButton findPreviousTab(int position, boolean includeFixed) {
        int i = 0;
        // Starting below 0 lets a tab at position 0 be returned.
        int bestPos = -1;
        PageTabButton best = null;
        for (i = 0; i < this.getComponentCount(); i++) {
            PageTabButton cur = (PageTabButton) this.getComponent(i);
            int curPos = cur.getPosition();
            boolean exclude = (cur.isFixed()) && (!(includeFixed));
            if (((curPos > bestPos) && (curPos < position)) && !exclude) {
                bestPos = curPos;
                best = cur;
            }
        }
        return best;
    }

    /**
     * Finds the next tab after the specified position.
     * @param position      Reference position
     * @param includeFixed  Whether to include fixed tabs in search
     * @return The next tab, or null
     */
    public PageTabButton findNextTab(int position, boolean includeFixed) {
        int i = 0;
        int bestPos = Integer.MAX_VALUE;
        PageTabButton best = null;
        for (i = 0; i < this.getComponentCount(); i++) {
            PageTabButton cur = (PageTabButton) this.getComponent(i);
            int curPos = cur.getPosition();
            boolean exclude = (cur.isFixed()) && (!(includeFixed));
            if (((curPos > position) && (curPos < bestPos)) && !exclude) {
                bestPos = curPos;
                best = cur;
            }
        }
        return best;
    }

    /**
     * Relabels all tabs from left to right: regular tabs get consecutive numbers,
     * fixed tabs get letters counted from the preceding numbered tab.
     */
    public void relabelTabs() {
        int i = 0;
        // Numbering begins at editor.speed, not at 1.
        int labelNumber = editor.speed;
        int minX = Integer.MIN_VALUE;
        boolean valid = true;
        int tabCount = this.getComponentCount();
        int marginY = 0;
        // Each pass picks the tab with the smallest x greater than the previous one, visiting tabs
        // left to right in O(n²) time. Tabs that share an x are labelled only once.
        while (valid) {
            int curX = Integer.MAX_VALUE;
            PageTabButton curElement = null;
            for (i = 0; i < tabCount; i++) {
                PageTabButton tab = (PageTabButton) getComponent(i);
                int tabX = tab.getLocation().x;
                if (tabX < curX && tabX > minX) {
                    curX = tabX;
                    curElement = tab;
                }
            }
            minX = curX;
            valid = curElement != null;
            if (valid) {
                if (curElement.isFixed()) {
                    // Fixed tabs after a numbered tab get A, B, C and so on. The letters restart
                    // after each numbered tab.
                    curElement.setText(new StringBuilder().append((char) ('A' + marginY++)).toString());
                    continue;
                }
                curElement.setText(Integer.toString(labelNumber++));
                marginY = 0;
            }
        }
    }

    /**
     * Counts the tabs lying strictly between the two positions.
     * @param start  Start position
     * @param end    End position
     * @return Number of tabs strictly inside the range
     */
    public int countTabsOutside(int start, int end) {
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        int totalComponents = this.getComponentCount();
        int showTopCount = 0;
        int showBottomCount = 0;
        for (int i = 0; i < totalComponents; i++) {
            PageTabButton cur = (PageTabButton) getComponent(i);
            // Tabs exactly at start or end count as outside, so only tabs strictly between them
            // are left. The order of start and end does not matter because they are swapped above.
            if (cur.getPosition() >= end) {
                showTopCount++;
            }
            if (cur.getPosition() <= start) {
                showBottomCount++;
            }
        }
        return totalComponents - showTopCount - showBottomCount;
    }

    /**
     * Paints the panel with appropriate background color.
     * @param g  Graphics context
     */
    @Override
    public void paint(Graphics g) {
        // The background shows the state: yellow when the zoom slider is selected, the theme color
        // when the ruler is active, and red otherwise.
        if (this.editor.zoomSlider.isSelected()) {
            this.setBackground(Color.yellow);
        } else if (this.editor.ruler.isRight()) {
            this.setBackground(this.editor.theme.getBaseColor());
        } else {
            this.setBackground(Color.red);
        }
        super.paint(g);
    }
}
