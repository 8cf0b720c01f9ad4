package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

/**
 * Panel of the adjust tool: what the field shows while chains are adjusted (symbols, labels,
 * paths), deselect, edit-path and apply buttons, and the length and ratio of the dragged chain.
 */
public class AdjustToolPanel extends JPanel {

	private ControlPanel toolHost;

	private CompactButton symbolsBox = new CompactButton();
	private CompactButton labelsBox = new CompactButton();
	private CompactButton pathsBox = new CompactButton();
	private ToolbarButton deselectButton = new ToolbarButton();
	private ToolbarButton editPathButton = new ToolbarButton();
	private ActionButton applyButton;
	private StatusLabel lengthLabel = new StatusLabel();
	private StatusLabel ratioLabel = new StatusLabel();

	public AdjustToolPanel(ControlPanel context) {
		// Only the paths box starts ticked. The boxes fire their events only when clicked, so the
		// host must start from the same state or read it through the isSymbolsSelected,
		// isLabelsSelected and isPathsSelected getters.
		toolHost = context;
		// the panel's Apply, as on the other tool panels: it commits the adjusted paths
		applyButton = new ActionButton(toolHost);
		setSize(new Dimension(226, 116));
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		symbolsBox.setText(StringResources.getText("toolPanels.AdjustToolPanel.0"));
		symbolsBox.setOpaque(false);
		symbolsBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The event names ShowSymbols, ShowLabels and ShowPath must match exactly what the
				// host listens for.
				toolHost.fireBooleanEvent("ShowSymbols", symbolsBox.isSelected());
			}
		});
		labelsBox.setText(StringResources.getText("toolPanels.AdjustToolPanel.1"));
		labelsBox.setOpaque(false);
		labelsBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toolHost.fireBooleanEvent("ShowLabels", labelsBox.isSelected());
			}
		});
		pathsBox.setText(StringResources.getText("toolPanels.AdjustToolPanel.2"));
		pathsBox.setOpaque(false);
		pathsBox.setSelected(true);
		pathsBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toolHost.fireBooleanEvent("ShowPath", pathsBox.isSelected());
			}
		});
		deselectButton.setText(StringResources.getText("toolPanels.AdjustToolPanel.3"));
		deselectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toolHost.fireZeroEvent("Deselect");
			}
		});
		editPathButton.setText(StringResources.getText("toolPanels.AdjustToolPanel.4"));
		// Stays disabled until setEditPathEnabled(true) is called.
		editPathButton.setEnabled(false);
		editPathButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toolHost.fireZeroEvent("EditPath");
			}
		});

		// One column, with a row added for each box.
		JPanel boxPanel = new JPanel(new GridLayout(0, 1));
		boxPanel.setOpaque(false);
		boxPanel.add(symbolsBox);
		boxPanel.add(labelsBox);
		boxPanel.add(pathsBox);
		// The two readouts come first, above the three buttons, in one column.
		JPanel valuePanel = new JPanel(new GridLayout(0, 1));
		valuePanel.setOpaque(false);
		valuePanel.add(lengthLabel);
		valuePanel.add(ratioLabel);
		valuePanel.add(deselectButton);
		valuePanel.add(editPathButton);
		valuePanel.add(applyButton);
		add(boxPanel, BorderLayout.CENTER);
		add(valuePanel, BorderLayout.EAST);
		// Both readouts start at zero, so the labels are never blank before the first drag.
		setRatioText(0);
		setLengthText(0f);
	}

	public boolean isSymbolsSelected() {
		return symbolsBox.isSelected();
	}

	public boolean isLabelsSelected() {
		return labelsBox.isSelected();
	}

	public boolean isPathsSelected() {
		return pathsBox.isSelected();
	}

	public void setEditPathEnabled(boolean enabled) {
		editPathButton.setEnabled(enabled);
	}

	/** Shows the length of the dragged chain. */
	public void setRatioText(float length) {
		ratioLabel.setText(StringResources.getText("toolPanels.AdjustToolPanel.5") + length);
	}

	/** Shows the drag distance against the chain length. */
	public void setLengthText(float ratio) {
		lengthLabel.setText(StringResources.getText("toolPanels.AdjustToolPanel.6") + ratio);
	}
}
