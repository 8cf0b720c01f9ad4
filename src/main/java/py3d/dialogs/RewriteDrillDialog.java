package py3d.dialogs;

import app.curve.Drill;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.CheckBox;
import layout.StretchFlowLayout;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.editor.DrawingEditor;
import py3d.tools.RewriteTool;

import java.awt.Frame;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Sets up a rewrite of the drill's spacing: whether to work from the selection and how to
 * equalize (step by step, all at once, or holes), then starts the rewrite tool with that choice.
 */
public class RewriteDrillDialog extends JDialog
{
	private WorkspaceView workspace;
	private DrawingEditor editor;
	private Drill drill;
	private Application app;
	private final CheckBox selectionBox = new CheckBox();
	private final AntialiasedRadioButton[] kindButtons = new AntialiasedRadioButton[3];
	private final AntialiasedButton okButton = new AntialiasedButton();
	private final AntialiasedButton cancelButton = new AntialiasedButton();

	/**
	 * A negative page means no page is open; the selection box is then disabled.
	 */
	public RewriteDrillDialog(WorkspaceView workspace, DrawingEditor editor, Drill drill, Application app, int page)
	{
		super(workspace.getWindow(), StringResources.getText("dialogs.RewriteDrill.0"), true);
		this.workspace = workspace;
		this.editor = editor;
		this.drill = drill;
		this.app = app;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel optionPanel = new JPanel(new StretchFlowLayout());
		optionPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		selectionBox.setText(StringResources.getText("dialogs.RewriteDrill.1"));
		// The selection can only be used when something is selected on the page.
		selectionBox.setEnabled(page >= 0 && !editor.selectedShapes.isEmpty());
		optionPanel.add(selectionBox);
		ButtonGroup group = new ButtonGroup();
		// The three kinds follow the order of resources 2 to 4, and a button's index is the kind
		// passed to the tool.
		for (int i = 0; i < kindButtons.length; i++)
		{
			kindButtons[i] = new AntialiasedRadioButton();
			kindButtons[i].setText(StringResources.getText("dialogs.RewriteDrill." + (2 + i)));
			group.add(kindButtons[i]);
			optionPanel.add(kindButtons[i]);
		}
		// RewriteTool.MODE_ZERO is also used as an index into kindButtons, so the tool's mode
		// numbers must follow the button order.
		kindButtons[RewriteTool.MODE_ZERO].setSelected(true);
		okButton.setText(StringResources.getText("common.Okay"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onOk(e);
			}
		});
		cancelButton.setText(StringResources.getText("common.Cancel"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(optionPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
		WindowUtil.centerOnParent((Frame) getOwner(), this);
	}

	private void onOk(ActionEvent e)
	{
		// Falls back to MODE_ZERO, although with one button preselected in the group there is
		// always a selection.
		int kind = RewriteTool.MODE_ZERO;
		for (int i = 0; i < kindButtons.length; i++)
		{
			if (kindButtons[i].isSelected())
				kind = i;
		}
		// Hidden first: the dialog is modal, and the tool works in the workspace behind it.
		setVisible(false);
		// One hidden rewrite tool is kept in the palette and set up anew for each rewrite.
		RewriteTool tool = (RewriteTool) workspace.getToolBarView().getTool("RewriteTool");
		// Only the first rewrite creates the tool and adds it to the palette.
		if (tool == null)
		{
			tool = new RewriteTool(workspace, editor, app);
			workspace.getToolBarView().addTool(tool, false);
		}
		// The choices are read from the controls after hiding; hiding does not clear them.
		tool.configure(selectionBox.isSelected(), kind, drill);
		// configure comes first, so the tool starts with this dialog's choice.
		tool.activate();
	}
}
