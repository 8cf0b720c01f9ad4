/*
 * Lays out chart panels and transparent spacers in one column and counts only the chart panels
 * added through addPanel, so spacers never change the count.
 */
package py3d.coversheet.drillbook;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * Panel holding chart panels and spacers in a grid, counting the added panels.
 */
public class ChartGridPanel extends JPanel {

    private int panelCount = 0;
    private GridLayout gridLayout = new GridLayout();

    public ChartGridPanel() {
        try {
            initLayout();
        }
        catch(Exception ex) {
            ex.printStackTrace(); }
    }

    private void initLayout() throws Exception {
        setLayout(gridLayout);
        gridLayout.setColumns(2);
        gridLayout.setColumns(1);
        // Zero rows lets the grid add a row per component, and the last column setting, one, is
        // the one kept.
        gridLayout.setRows(0);
        gridLayout.setHgap(100);
        gridLayout.setVgap(0);
    }

    public void addPanel(JPanel panel) {
        panelCount++;
        add(panel);
    }

    public void addSpacer() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        add(panel);
    }

    public int getPanelCount() {
        return panelCount;
    }
}
