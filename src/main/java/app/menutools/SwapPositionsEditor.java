/*
 * Modal dialog that swaps the positions of the two selected performers of a drill over one of
 * three ranges: the current page only, the first page through the current one, or the current page
 * through the last. The full constructor stores the drill, document, page index and mode, builds
 * the form with OK and every option disabled, takes a snapshot and looks up cast records for the
 * two selected performers. When the window opens, onWindowOpened checks the selection and any
 * unsaved changes, then enables the controls and restores the option used last. OK runs applySwap,
 * saves the snapshot and stores the option; Cancel discards the snapshot.
 */
package app.menutools;

import app.license.WindowUtil;
import app.curve.Drill;
import app.curve.Marker;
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
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class SwapPositionsEditor extends JDialog {

	private DrawingEditor document;
	/**
	 * Current page index; it is one end of every range that applySwap uses.
	 */
	private int index;
	private Drill drill;
	private Performer firstPerformer  = null;
	private Performer secondPerformer = null;
	/**
	 * Cast records for the two selected performers, filled by loadPages. Each stays null when its
	 * performer is null or findCastItem gives null, and onWindowOpened shows fallback text for
	 * that case.
	 */
	private Marker firstCastItem = null;
	private Marker secondCastItem = null;
	/**
	 * Passed to setToolState only when the swap covers a single page.
	 */
	private int mode;
	private Application context;
	private Frame owner;

	/**
	 * Creates the dialog.
	 *
	 * @param owner	the parent frame
	 * @param title a title for the dialog box
	 * @param modal 	whether the dialog is modal or modeless
	 */
	public SwapPositionsEditor(Frame owner, String title, boolean modal) {
		// onWindowOpened and the button handlers need the document, drill and context that only
		// the six-argument constructor sets.
		super(owner, title, modal);

		try {
			this.owner = owner;
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
			WindowUtil.applyTo(owner,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the dialog and calls it modal
	 *
	 * @param owner	the parent frame
	 * @param drill the Drill
	 * @param document the current document
	 * @param context	the application
	 * @param index	index position reference
	 * @param mode	the mode passed on when only one count is swapped
	 */
	public SwapPositionsEditor(Frame owner, Drill drill, DrawingEditor document, Application context, int index, int mode) {
		super(owner, StringResources.getText("menuTools.SwapPositionsEditor.0"), true);

		try {
			this.owner = owner;
			this.document = document;
			this.drill = drill;
			this.context = context;
			this.mode = mode;
			this.index = index;
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
			WindowUtil.applyTo(owner,this);

			contentPanel.setBackground(context.getDialogs().getBaseColor());
			buttonPanel.setBackground(context.getDialogs().getDarkColor());

			// Snapshot taken before anything changes; onWindowOpened takes another one once its
			// checks pass.
			context.getProjectManager().takeSnapshot(this, StringResources.getText("menuTools.SwapPositionsEditor.1"));
			// Must run after document and drill are stored, because loadPages reads the selection
			// and the cast records through them.
			loadPages();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadPages() {
		// Only the first two selected items are read; onWindowOpened later rejects any selection
		// whose size is not two.
		firstPerformer  = document.selectedShapes.getItem(0);
		secondPerformer = document.selectedShapes.getItem(1);

		if (firstPerformer != null) {
			firstCastItem = drill.findCastItem(firstPerformer.getId());
		}
		if (secondPerformer != null) {
			secondCastItem = drill.findCastItem(secondPerformer.getId());
		}
	}

	/**
	 * Creates an empty, non-modal dialog without an owner.
	 */
	public SwapPositionsEditor() {
		this((Frame)null, "", false);
	}

	private JPanel contentPanel = new JPanel();
	private AntialiasedButton okButton     = new AntialiasedButton();
	private AntialiasedButton cancelButton = new AntialiasedButton();
	private TextLabel titleLabel = new TextLabel();
	private AntialiasedRadioButton toEndRadio = new AntialiasedRadioButton();
	private AntialiasedRadioButton fromStartRadio  = new AntialiasedRadioButton();
	private AntialiasedRadioButton oneCountRadio  = new AntialiasedRadioButton();
	private JPanel buttonPanel = new JPanel();
	private JPanel buttonsEastPanel = new JPanel();
	private BorderLayout bottomLayout = new BorderLayout();
	private layout.BoxLayoutAdapter buttonsLayout = new layout.BoxLayoutAdapter();
	private JPanel radioPanel = new JPanel();
	private layout.StretchFlowLayout radioLayout = new layout.StretchFlowLayout();
	private Border radioBorder = BorderFactory.createEmptyBorder(0, 10, 0, 0);
	private JPanel centerPanel = new JPanel();
	private BorderLayout rootLayout = new BorderLayout();
	private layout.StretchFlowLayout centerLayout = new layout.StretchFlowLayout();
	private Border contentBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
	private ButtonGroup radioGroup = new ButtonGroup();
	private JPanel labelPanel = new JPanel();
	private TextLabel swapLabel = new TextLabel();
	private TextLabel countLabel = new TextLabel();
	private layout.StretchFlowLayout labelLayout = new layout.StretchFlowLayout();
	private TextLabel secondPageLabel = new TextLabel();
	private Border panelBorder =
		BorderFactory.createCompoundBorder(
			BorderFactory.createBevelBorder(
				BevelBorder.LOWERED,
				Color.white,Color.white,
				new Color( 117, 117, 117),
				new Color( 168, 168, 168)),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)
			);	
	
	/**
	 * Builds the form; called from the constructors.
	 */
	private void initComponents() throws Exception {
		// With large fonts the dialog is 20 pixels wider and each button 30 pixels wider, so
		// buttons are 90 by 23 instead of 60 by 23.
		int buttonGrow = 0;
		if (WindowUtil.isLargeFont()) {
			this.setSize(new Dimension(300, 203));
			buttonGrow = 30;
		} else {
			this.setSize(new Dimension(280, 203));
		}

		// The selection and save checks run from windowOpened, which fires when the dialog is
		// first shown, not while it is being constructed.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				onWindowOpened(e);
			}
		});
		contentPanel.setLayout(rootLayout);
		// OK and all three radios start disabled. Only onWindowOpened enables them, and only after
		// its checks pass.
		okButton.setEnabled(false);
		okButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		okButton.setMaximumSize(new Dimension(60 + buttonGrow, 23));
		okButton.setMinimumSize(new Dimension(60 + buttonGrow, 23));
		okButton.setPreferredSize(new Dimension(60 + buttonGrow, 23));
		okButton.setFocusPainted(false);
		okButton.setMargin(new Insets(2, 2, 2, 2));
		okButton.setText(StringResources.getText("menuTools.SwapPositionsEditor.4"));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOkClicked(e);
			}
		});
		cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		cancelButton.setMaximumSize(new Dimension(60 + buttonGrow, 23));
		cancelButton.setMinimumSize(new Dimension(60 + buttonGrow, 23));
		cancelButton.setPreferredSize(new Dimension(60 + buttonGrow, 23));
		cancelButton.setFocusPainted(false);
		cancelButton.setMargin(new Insets(2, 2, 2, 2));
		cancelButton.setText(StringResources.getText("menuTools.SwapPositionsEditor.6"));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancelClicked(e);
			}
		});
		titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
		titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		titleLabel.setText(StringResources.getText("menuTools.SwapPositionsEditor.8"));
		toEndRadio.setEnabled(false);
		toEndRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		toEndRadio.setOpaque(false);
		toEndRadio.setFocusPainted(false);
		toEndRadio.setHorizontalAlignment(SwingConstants.LEFT);
		toEndRadio.setText(StringResources.getText("menuTools.SwapPositionsEditor.10"));
		toEndRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableOkButton(e);
			}
		});
		fromStartRadio.setEnabled(false);
		fromStartRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		fromStartRadio.setOpaque(false);
		fromStartRadio.setFocusPainted(false);
		fromStartRadio.setHorizontalAlignment(SwingConstants.LEFT);
		fromStartRadio.setText(StringResources.getText("menuTools.SwapPositionsEditor.12"));
		fromStartRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableOkButton(e);
			}
		});
		oneCountRadio.setEnabled(false);
		oneCountRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		oneCountRadio.setOpaque(false);
		oneCountRadio.setFocusPainted(false);
		oneCountRadio.setHorizontalAlignment(SwingConstants.LEFT);
		oneCountRadio.setText(StringResources.getText("menuTools.SwapPositionsEditor.14"));
		oneCountRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableOkButton(e);
			}
		});
		buttonPanel.setLayout(bottomLayout);
		buttonsEastPanel.setLayout(buttonsLayout);
		buttonPanel.setBorder(panelBorder);
		radioPanel.setLayout(radioLayout);
		radioPanel.setBorder(radioBorder);
		radioPanel.setOpaque(false);
		radioLayout.setHgap(0);
		radioLayout.setVgap(0);
		centerPanel.setLayout(centerLayout);
		contentPanel.setBackground(Color.red);
		contentPanel.setBorder(contentBorder);
		swapLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		swapLabel.setText(StringResources.getText("menuTools.SwapPositionsEditor.16"));
		countLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		countLabel.setHorizontalAlignment(SwingConstants.LEFT);
		countLabel.setText(StringResources.getText("menuTools.SwapPositionsEditor.18"));
		labelPanel.setLayout(labelLayout);
		secondPageLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		secondPageLabel.setText(StringResources.getText("menuTools.SwapPositionsEditor.20"));
		labelPanel.setBorder(BorderFactory.createEtchedBorder());
		labelPanel.setOpaque(false);
		centerPanel.setOpaque(false);
		getContentPane().add(contentPanel);
		centerPanel.add(titleLabel);
		centerPanel.add(radioPanel);
		centerPanel.add(labelPanel);
		labelPanel.add(swapLabel);
		labelPanel.add(countLabel);
		labelPanel.add(secondPageLabel);
		radioPanel.add(toEndRadio);
		radioPanel.add(fromStartRadio);
		radioPanel.add(oneCountRadio);
		buttonsEastPanel.add(okButton);
		buttonsEastPanel.add(cancelButton);
		buttonPanel.add(buttonsEastPanel, BorderLayout.EAST);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		contentPanel.add(centerPanel, BorderLayout.CENTER);
		// The group makes the three radios mutually exclusive. None is selected until
		// onWindowOpened restores the stored option.
		radioGroup.add(toEndRadio);
		radioGroup.add(fromStartRadio);
		radioGroup.add(oneCountRadio);
	}
	
	/**
	 * Swaps the positions of the two selected performers over the chosen
	 * range of pages
	 */
	private void applySwap() {
		// The range defaults to the current page alone, which covers oneCountRadio and the case
		// where no radio is selected. For index 3 in a 10-page drill, fromStart gives 0 to 3 and
		// toEnd gives 3 to 9.
		int from = index;
		int to   = index;

		if (fromStartRadio.isSelected()) {
			from = 0;
			to   = index;
		} else if (toEndRadio.isSelected()) {
			from = index;
			to   = drill.pageCount() - 1;
		}
		
		// Each page in the range is made active and its selection restored before performers 0 and
		// 1 are read, so the swap uses that page's positions.
		for (int i = from; i <= to; i++) {
			document.selectedShapes.setToolId(i);
			document.restoreSelection();

			Performer first  = document.getPerformer(0);
			Performer second = document.getPerformer(1);

			if ((first != null) && (second != null)) {
				// The first performer's position is held in a new Point2 built before it is
				// overwritten, so the second performer receives the original value.
				Point2 oldPos = new Point2(first.position);
				first.setPositionAndProject(new Point2(second.position), document.viewport);
				second.setPositionAndProject(oldPos, document.viewport);
			}
			// The test compares the range, not the radio. fromStart on page 0, or toEnd on the
			// last page, therefore also takes the setToolState path with mode, while longer ranges
			// flush each page's layer instead.
			if ((from == index) && (to == index)) {
				document.setToolState(i, mode);
			} else {
				document.flushLayer(i);
			}
		}
		// Runs once after the loop for the whole range. If to is below from, as toEnd gives for a
		// drill with no pages, the loop body never runs but this call still does.
		drill.addPageLayoutRange(document.viewport,from,to);
	}

	/**
	 * Performs the swap
	 * 
	 * @param e the event
	 */
	private void onOkClicked(ActionEvent e) {
		// The swap happens before the snapshot is saved. The chosen option is then stored under
		// SwapPositionsEditor/Option for the next opening.
		applySwap();
		context.getProjectManager().saveSnapshot(true);
		String option = "";
		
		if (fromStartRadio.isSelected()) {
			option = "fromStart";
		} else if (toEndRadio.isSelected()) {
			option = "toEnd";
		} else {
			option = "oneCount";
		}
		context.getNetworkHandler().setControlPanelString("SwapPositionsEditor", "Option", option);
		this.setVisible(false);
	}

	/**
	 * Cancels and hides the dialog
	 * 
	 * @param e the event
	 */
	private void onCancelClicked(ActionEvent e) {
		// Nothing has been swapped at this point, since only onOkClicked calls applySwap; the
		// snapshot is simply discarded.
		context.getProjectManager().discardSnapshot();

		this.setVisible(false);
	}

	/**
	 * If the pagelist has unsaved changes, ask the user if they want to
	 * save
	 * 
	 * @return false if the user declined to save the changes
	 */
	private boolean confirmDiscard() {

		// Only a dirty drill prompts. Yes calls saveOrSaveAs and returns true; No or closing the
		// prompt returns false, and onWindowOpened then leaves the swap controls disabled.
		JOptionPane dialog = new JOptionPane();

		if (drill.dirty) {
			if (JOptionPane.showConfirmDialog(owner,StringResources.getText("menuTools.SwapPositionsEditor.21"),StringResources.getText("menuTools.SwapPositionsEditor.22"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				context.getViewManager().saveOrSaveAs(drill);
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks the selection and prepares the controls when the dialog opens
	 * 
	 * @param e the event
	 */
	private void onWindowOpened(WindowEvent e) {
		// Help is shown before the checks, so it appears even when they fail.
		context.getNavigator().showHelpContent("SwapPositionsEditor", StringResources.getText("menuTools.SwapPositionsEditor.23"));

		// A selection size other than two shows a message and returns with OK and the radios still
		// disabled, leaving only Cancel and the window's close control.
		if (document.selectedShapes.size() != 2) {
			JOptionPane.showMessageDialog(owner,StringResources.getText("menuTools.SwapPositionsEditor.24"));
			return;
		}
		if (!confirmDiscard()) {
			return;
		}

		// Taken only after both checks pass; OK saves the snapshot and Cancel discards it through
		// the same project manager.
		context.getProjectManager().takeSnapshot(this, StringResources.getText("menuTools.SwapPositionsEditor.23"));
		okButton.setEnabled(true);
		toEndRadio.setEnabled(true);
		oneCountRadio.setEnabled(true);
		fromStartRadio.setEnabled(true);

		// Reads the option OK stored last time, defaulting to oneCount, and matches it ignoring
		// case. An unknown value selects no radio, which applySwap treats as a single-page swap.
		String option = context.getNetworkHandler().getControlPanelString("SwapPositionsEditor", "Option", "oneCount");
		
		if (option.equalsIgnoreCase("oneCount")) {
			oneCountRadio.setSelected(true);
		}
		if (option.equalsIgnoreCase("fromStart")) { 
			fromStartRadio.setSelected(true);
		}
		if (option.equalsIgnoreCase("toEnd")) {
			toEndRadio.setSelected(true);
		}
		
		// The first missing cast record gets a warning popup as well as fallback text; the second
		// missing one only gets fallback text.
		if (firstCastItem != null) { 
			countLabel.setText(StringResources.getText("menuTools.SwapPositionsEditor.25")+firstCastItem.getLabel()+StringResources.getText("menuTools.SwapPositionsEditor.26")+firstCastItem.getName());			
		} else {
			JOptionPane.showMessageDialog(owner, StringResources.getText("menuTools.SwapPositionsEditor.27"));
			countLabel.setText(StringResources.getText("menuTools.SwapPositionsEditor.28"));			
		}
		if (secondCastItem != null) {
			secondPageLabel.setText(StringResources.getText("menuTools.SwapPositionsEditor.29")+secondCastItem.getLabel()+StringResources.getText("menuTools.SwapPositionsEditor.30")+secondCastItem.getName());			
		} else {
			secondPageLabel.setText(StringResources.getText("menuTools.SwapPositionsEditor.31"));						
		}
	}
	
	/**
	 * Shared by all three radio listeners. OK is already enabled whenever the radios are, because
	 * onWindowOpened enables them together.
	 */
	private void enableOkButton(ActionEvent e) {
		okButton.setEnabled(true);
	}
	
}
