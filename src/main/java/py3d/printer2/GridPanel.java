/*
 * Places PrintTitlePanel items passed to addItem in an inner grid panel that fills the center of a
 * BorderLayout.
 */
package py3d.printer2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * White two-column grid of PrintTitlePanel components with 30-pixel gaps.
 */
public class GridPanel extends JPanel {

	private BorderLayout borderLayout = new BorderLayout();
	private JPanel gridPanel = new JPanel();
	private GridLayout gridLayout = new GridLayout();

	public GridPanel() {
		try {
			layoutComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	void layoutComponents() throws Exception {
		this.setLayout(borderLayout);
		gridPanel.setLayout(gridLayout);
		gridLayout.setColumns(2);
		gridLayout.setHgap(30);
		// Zero rows lets the grid grow by rows as items arrive, so five items in two columns give
		// three rows.
		gridLayout.setRows(0);
		gridLayout.setVgap(30);
		gridPanel.setBackground(Color.white);
		this.add(gridPanel, BorderLayout.CENTER);
	}
	
	public void addItem(PrintTitlePanel item) {
		gridPanel.add(item);
	}
	 
}
