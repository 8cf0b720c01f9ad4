package py3d.dialogs;

import app.curve.Drill;
import app.install.report.PickGroupPanel;
import app.install.report.PrintStartPanel;
import app.license.WindowUtil;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Prints the setup help sheets of the practice tools in two steps: the group is picked first, then
 * the pages to print. The steps report their buttons as "UserInput" property changes.
 */
public class HelpPrinterDialog extends JDialog implements PropertyChangeListener
{
	private static final String PICK = "pick", PRINT = "print";

	private final CardLayout cards = new CardLayout();
	private final JPanel steps = new JPanel(cards);
	private final PickGroupPanel pickPanel;
	private final PrintStartPanel printPanel;

	public HelpPrinterDialog(Frame frame, Application app, Drill drill)
	{
		super(frame, StringResources.getText("ppt.PPTSetupHelpPickGroupPanel.0"), true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pickPanel = new PickGroupPanel(app);
		printPanel = new PrintStartPanel(app, drill, app.getScheduler().getLoginAccount());
		// Only "UserInput" changes reach propertyChange; other property changes of the steps are
		// not heard.
		pickPanel.addPropertyChangeListener("UserInput", this);
		printPanel.addPropertyChangeListener("UserInput", this);
		steps.add(pickPanel, PICK);
		steps.add(printPanel, PRINT);
		getContentPane().add(steps);
		// A fixed size; switching between steps does not change the dialog's size.
		setSize(new Dimension(520, 420));
		WindowUtil.centerOnOwner(frame, this);
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		// Any input not handled below is ignored, such as Continue from the pick step with no
		// group picked.
		Object input = e.getNewValue();
		// Exit from either step closes the dialog.
		if ("btnExit".equals(input))
		{
			setVisible(false);
		}
		else if ("btnBack".equals(input))
		{
			// Back always returns to the pick step, whichever step sent it.
			cards.show(steps, PICK);
		}
		else if (e.getSource() == pickPanel && pickPanel.getSelectedGroup() != null)
		{
			// Continue: the print step works on the group picked here.
			printPanel.setSelection(pickPanel.getSelectedGroup());
			// Shown after setSelection, so the print step appears already holding the group just
			// picked.
			cards.show(steps, PRINT);
		}
	}
}
