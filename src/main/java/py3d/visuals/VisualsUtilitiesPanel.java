/*
 * Shows four fixed-size buttons, each in its own row panel inside a centered StretchFlowLayout.
 * The first three forward to the editor of the workspace window: copy from the previous set, clear
 * the visuals, and switch to shared visuals. The fourth opens a MapEditorDialog built from the
 * stored application, session and drill. Those three references come only from init, which must
 * run before any button is pressed because the handlers read them.
 */
package py3d.visuals;

import layout.StretchFlowLayout;
import app.curve.Drill;
import app.curve.PerformerVisuals;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.cast.MapEditorDialog;
import py3d.editor.Layer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * The utilities panel of the visuals editor.
 */
public class VisualsUtilitiesPanel extends JPanel {

	/**
	 * Set by init and read by every button handler.
	 */
	private WorkspaceView session;
	private Application settings;
	private Drill options;
	private final BorderLayout layout = new BorderLayout();
	private final Border border = BorderFactory.createEmptyBorder(3, 3, 3,3);
	private final JPanel mainPanel = new JPanel();
	private final StretchFlowLayout flowLayout = new StretchFlowLayout();
	private final JButton firstButton = new JButton();
	private final JPanel firstRow = new JPanel();
	private final JPanel secondRow = new JPanel();
	private final JButton secondButton = new JButton();
	private final JButton thirdButton = new JButton();
	private final JPanel thirdRow = new JPanel();
	private final JPanel fourthRow = new JPanel();
	private final JButton fourthButton = new JButton();

	public VisualsUtilitiesPanel() {
		try {
			initComponents();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public VisualsUtilitiesPanel(VisualsEditorPanel plugin) {
		try {
			initComponents();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Sets the 3 px empty border and the layouts, then builds the rows and wires each button to
	 * its handler.
	 */
	private void initComponents() throws Exception {
		setBorder(border);
		setOpaque(true);
		setLayout(layout);
		mainPanel.setLayout(flowLayout);
		flowLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		add(mainPanel);
		mainPanel.add(firstRow);
		firstRow.add(firstButton);
		firstButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				onFirstButton(event);
			}
		});
		firstButton.setPreferredSize(new Dimension(160, 24));
		firstButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		firstButton.setFocusPainted(false);
		firstButton.setText(StringResources.getText("visualsEditor.PnlUtilities.1"));
		mainPanel.add(secondRow);
		secondRow.add(secondButton);
		secondButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				onSecondButton(event);
			}
		});
		secondButton.setPreferredSize(new Dimension(160, 24));
		secondButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		secondButton.setFocusPainted(false);
		secondButton.setText(StringResources.getText("visualsEditor.PnlUtilities.3"));
		// The fourth row is added to mainPanel before the third, so the fourth button appears
		// above the third.
		mainPanel.add(fourthRow);
		thirdRow.add(thirdButton);
		thirdButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				onThirdButton(event);
			}
		});
		thirdButton.setPreferredSize(new Dimension(160, 24));
		thirdButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		thirdButton.setFocusPainted(false);
		thirdButton.setText(StringResources.getText("visualsEditor.PnlUtilities.5"));
		mainPanel.add(thirdRow);
		fourthRow.add(fourthButton);
		fourthButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				onFourthButton(event);
			}
		});
		fourthButton.setPreferredSize(new Dimension(160, 24));
		fourthButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		fourthButton.setText(StringResources.getText("visualsEditor.PnlUtilities.7"));
	}

	private void onFirstButton(ActionEvent event) {
		// Delegates to the editor of the session's window, as the next two handlers also do.
		session.getWindow().editor.copyFromPreviousSet();
	}

	private void onSecondButton(ActionEvent event) {
		// Ignore the event
		session.getWindow().editor.clearVisuals();
	}

	private void onThirdButton(ActionEvent event) {
		session.getWindow().editor.toSharedVisuals();
	}

	private void onFourthButton(ActionEvent event) {
		// Each click builds and shows a new map editor dialog from the values stored by init.
		MapEditorDialog mapEditor = new MapEditorDialog(settings, session,
				options);

		mapEditor.setVisible(true);
	}

	/**
	 * Stores the references the button handlers use; it must be called before any button is
	 * clicked.
	 */
	void init(Application settings, WorkspaceView session,
			Drill options) {
		this.session = session;
		this.settings = settings;
		this.options = options;
	}

	void onVisualsChanged(PerformerVisuals visuals) {

	}

	void onModelChanged(Layer layer) {

	}

}
