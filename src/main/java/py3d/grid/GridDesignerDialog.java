package py3d.grid;

import app.axis.GridModel;
import app.license.FileUtil;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Picks the field layout (grid file) for the drill from the layouts folder. The result is 1 when
 * a layout was chosen and read.
 */
public class GridDesignerDialog extends JDialog {
	private final Application app;
	private final JList layouts;
	private GridModel grid;
	private int result = 0;

	public GridDesignerDialog(Frame frame, Application app, GridModel current) {
		super(frame, StringResources.getText("grid.GridDesignerDialog.0"), true);
		this.app = app;
		// Starts as the current grid, so getGrid returns it unchanged when the dialog is cancelled
		// or no layout could be read.
		this.grid = current;
		// Only files with the grd extension in the layouts folder are offered.
		layouts = new JList(FileUtil.listFiles(app.getPreferences().getLayoutsDir(), "grd"));
		JButton okButton = new JButton(StringResources.getText("common.Okay"));
		JButton cancelButton = new JButton(StringResources.getText("common.Cancel"));
		okButton.addActionListener(e -> onOkay());
		cancelButton.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(new JScrollPane(layouts), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(320, 300);
		setLocationRelativeTo(frame);
	}

	private void onOkay() {
		String name = (String) layouts.getSelectedValue();
		// With nothing selected, OK does nothing and the dialog stays open.
		if (name == null)
			return;
		try {
			grid = new GridModel(app.getPreferences().getLayoutPath(name));
			result = 1;
			setVisible(false);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	public int getResult() {
		return result;
	}

	public GridModel getGrid() {
		return grid;
	}
}
