/*
 * Modal dialog that snaps the points of one page of a drawing document onto one of three grid
 * levels chosen with radio buttons. The full constructor stores the document, page and application
 * context, builds the form through initComponents, takes a project snapshot and places the dialog
 * at a remembered spot. Apply runs applySnap on its own. OK runs applySnap, stores the dialog
 * location and saves the snapshot. Cancel discards the snapshot. OK and Cancel hide the dialog
 * rather than dispose it, and each radio handler selects its own button while clearing the other
 * two, which decides the level applySnap uses.
 */
package app.menutools;

import app.license.WindowUtil;
import app.axis.GridView;
import app.curve.Performer;
import app.format.Point2;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.TextLabel;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.editor.DrawingEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class SnapToEditor extends JDialog{
	/**
	 * Set only by the five-argument constructor, and both the OK and Cancel handlers call through
	 * it, so that constructor must be the one used before those buttons are pressed.
	 */
	private Application context;
	private DrawingEditor document;
	/**
	 * Page that applySnap works on: it becomes the tool id before the selection is restored, and
	 * it is the layer flushed once every point has moved.
	 */
	private int pageIndex;
	private int snapMode;

	/**
	 * Creates the dialog.
	 *
	 * @param parent	the parent frame
	 * @param title a title for the dialog box
	 * @param modal 	whether the dialog is modal or modeless
	 */
	public SnapToEditor(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		// An exception from building the form or applying the window settings is printed rather
		// than thrown, so the caller still gets a dialog object.
		try {
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
			WindowUtil.applyTo(parent,this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the dialog and calls it modal
	 *
	 * @param parent	the parent frame
	 * @param document	the current document
	 * @param context the current application context
	 * @param pageIndex	what page to snap
	 * @param snapMode	the mode passed on when the snap is applied
	 */
	public SnapToEditor(Frame parent, DrawingEditor document, Application context, int pageIndex, int snapMode) {
		super(parent, StringResources.getText("menuTools.SnapToEditor.0"), true);
		try {
			this.document  = document;
			this.pageIndex = pageIndex;
			this.snapMode = snapMode;
			this.context = context;
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
			WindowUtil.applyTo(parent,this);
			// Replaces the red background that initComponents sets with the application's dialog
			// base colour, so it has to run after initComponents.
			contentPanel.setBackground(context.getDialogs().getBaseColor());
			
			// Snapshot taken before any snapping happens; onOkClicked saves it and onCancelClicked
			// discards it.
			context.getProjectManager().takeSnapshot(this, StringResources.getText("menuTools.SnapToEditor.1"));
			
			// The default spot is 25 pixels right of and 75 below the main frame's top-left corner
			// on screen, so a frame at (100, 50) gives (125, 125).
			Point parentPoint = context.getDialogs().getFrame().getLocationOnScreen();
			parentPoint.translate(25,75);
			Point newPoint = context.getNetworkHandler().getPanelLocationOrDefault(StringResources.getText("menuTools.SnapToEditor.2"), parentPoint);
			// A stored location outside the main frame's bounds falls back to the default offset,
			// keeping the dialog over the frame.
			if (!context.getDialogs().getFrame().getBounds().contains(newPoint)) {
				newPoint = parentPoint;
			}
			setLocation(newPoint);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates an empty, non-modal dialog without an owner.
	 */
	public SnapToEditor() {
		this((Frame)null, "", false);
	}

	/**
	 * Form widgets and layouts are created as field initializers, which run before any constructor
	 * body, so they already exist when initComponents wires them up.
	 */
	private JPanel contentPanel = new JPanel();
	private AntialiasedButton okButton     = new AntialiasedButton();
	private AntialiasedButton cancelButton = new AntialiasedButton();
	private TextLabel titleLabel = new TextLabel();
	private AntialiasedRadioButton radioFirst  = new AntialiasedRadioButton();
	private AntialiasedRadioButton radioSecond = new AntialiasedRadioButton();
	private AntialiasedRadioButton radioThird = new AntialiasedRadioButton();
	private AntialiasedButton applyButton = new AntialiasedButton();
	private JPanel buttonPanel = new JPanel();
	private JPanel buttonsEastPanel = new JPanel();
	private BorderLayout bottomLayout = new BorderLayout();
	private Border buttonPanelBorder = BorderFactory.createEmptyBorder(5, 0, 0, 0);
	private JPanel optionsPanel = new JPanel();
	private layout.StretchFlowLayout optionsLayout = new layout.StretchFlowLayout();
	private Border optionsBorder = BorderFactory.createEmptyBorder(0, 10, 0, 0);
	private JPanel centerPanel = new JPanel();
	private BorderLayout rootLayout = new BorderLayout();
	private layout.StretchFlowLayout centerLayout = new layout.StretchFlowLayout();
	private Border rootBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
	private layout.BoxLayoutAdapter buttonsLayout = new layout.BoxLayoutAdapter();

	private void initComponents() throws Exception {
		this.setSize(new Dimension(240, 170));
		contentPanel.setLayout(rootLayout);
		okButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		okButton.setFocusPainted(false);
		okButton.setText(StringResources.getText("menuTools.SnapToEditor.5"));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOkClicked(e);
			}
		});
		cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		cancelButton.setFocusPainted(false);
		cancelButton.setText(StringResources.getText("menuTools.SnapToEditor.7"));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancelClicked(e);
			}
		});
		titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText(StringResources.getText("menuTools.SnapToEditor.9"));
		radioFirst.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		radioFirst.setOpaque(false);
		radioFirst.setFocusPainted(false);
		radioFirst.setHorizontalAlignment(SwingConstants.LEFT);
		// The first option starts selected, so a snap with no click on a radio uses level 1.
		radioFirst.setSelected(true);
		radioFirst.setText(StringResources.getText("menuTools.SnapToEditor.11"));
		radioFirst.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectFirstOption(e);
			}
		});
		radioSecond.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		radioSecond.setOpaque(false);
		radioSecond.setFocusPainted(false);
		radioSecond.setHorizontalAlignment(SwingConstants.LEFT);
		radioSecond.setText(StringResources.getText("menuTools.SnapToEditor.13"));
		radioSecond.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectSecondOption(e);
			}
		});
		applyButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		applyButton.setFocusPainted(false);
		applyButton.setText(StringResources.getText("menuTools.SnapToEditor.15"));
		applyButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onApplyClicked(e);
			}
		});
		radioThird.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		radioThird.setOpaque(false);
		radioThird.setFocusPainted(false);
		radioThird.setHorizontalAlignment(SwingConstants.LEFT);
		radioThird.setText(StringResources.getText("menuTools.SnapToEditor.17"));
		radioThird.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectThirdOption(e);
			}
		});
		buttonPanel.setLayout(bottomLayout);
		buttonPanel.setBorder(buttonPanelBorder);
		buttonPanel.setOpaque(false);
		optionsPanel.setLayout(optionsLayout);
		optionsPanel.setBorder(optionsBorder);
		optionsPanel.setOpaque(false);
		optionsLayout.setHgap(0);
		optionsLayout.setVgap(0);
		centerPanel.setLayout(centerLayout);
		contentPanel.setBackground(Color.red);
		contentPanel.setBorder(rootBorder);
		buttonsEastPanel.setLayout(buttonsLayout);
		centerPanel.setOpaque(false);
		getContentPane().add(contentPanel);
		centerPanel.add(titleLabel);
		centerPanel.add(optionsPanel);
		optionsPanel.add(radioFirst);
		optionsPanel.add(radioSecond);
		optionsPanel.add(radioThird);
		buttonsEastPanel.add(okButton);
		buttonsEastPanel.add(cancelButton);
		buttonPanel.add(applyButton, BorderLayout.WEST);
		buttonPanel.add(buttonsEastPanel, BorderLayout.EAST);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		contentPanel.add(centerPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Applies the selected snap settings to the current document
	 */
	void applySnap() {
		// The page is made the tool id and its selection restored first, so the handle count and
		// performers read below come from that page.
		document.selectedShapes.setToolId(pageIndex);
		document.restoreSelection();

		int handleCount = document.handleCount();
		GridView viewport = document.viewport;

		// Level passed to snapToLevel: 1 for the first option, 2 for the second and 4 for the
		// third. The third is tested last, so it would win if two were ever selected together.
		int dotMode = 1;

		if (radioSecond.isSelected()) {
			dotMode = 2;
		}
		if (radioThird.isSelected()) {
			dotMode = 4;
		}

		// Null performers are skipped. With a handle count of zero the loop does nothing, but the
		// layer is still flushed.
		for (int i=0; i<handleCount; i++) {
			Performer dot = document.getPerformer(i);
			if (dot != null) {
				// snapToLevel gives the snapped position; it is set in drawing and in screen units.
				Point2 offset = viewport.snapToLevel(dot.position,dotMode);
				dot.setPositionAndScreen(offset,viewport.toScreen(offset));
			}
		}

		// The page takes the snapped positions after every shape has moved. Apply can run this again on the
		// same page before OK, snapping once more.
		document.flushLayer(pageIndex);
	}

	/**
	 * Applies the snap
	 * 
	 * @param e the event
	 */
	void onOkClicked(ActionEvent e) {
		// Snaps first, then records the dialog position and saves the snapshot taken in the
		// constructor.
		applySnap();
		context.getNetworkHandler().setPanelLocation(StringResources.getText("menuTools.SnapToEditor.18"), this.getLocation());
		context.getProjectManager().saveSnapshot(true);
		// Hides the dialog instead of disposing it; the DISPOSE_ON_CLOSE setting only acts when
		// the window is closed from its frame.
		this.setVisible(false);
	}

	/**
	 * Closes the dialog
	 * 
	 * @param e the event
	 */
	void onCancelClicked(ActionEvent e) {
		// Discards the constructor's snapshot instead of saving it as OK does.
		context.getProjectManager().discardSnapshot();
		this.setVisible(false);
	}

	/**
	 * Applies the snap
	 * 
	 * @param e the event
	 */
	void onApplyClicked(ActionEvent e) {
		// Leaves both the snapshot and the dialog untouched.
		applySnap();
	}

	/**
	 * No ButtonGroup links the three radios, so each handler sets its own button and clears the
	 * other two. Clicking a radio that is already selected re-selects it.
	 */
	void selectFirstOption(ActionEvent e) {
		radioSecond.setSelected(false);
		radioFirst.setSelected(true);
		radioThird.setSelected(false);
	}

	void selectSecondOption(ActionEvent e) {
		radioSecond.setSelected(true);
		radioFirst.setSelected(false);
		radioThird.setSelected(false);
	}

	void selectThirdOption(ActionEvent e) {
		radioSecond.setSelected(false);
		radioFirst.setSelected(false);
		radioThird.setSelected(true);
	}
}
