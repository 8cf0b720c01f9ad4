/*
 * A Swing panel that edits the equipment settings of the selected performers: a movement choice,
 * an equipment choice split across two exclusive selectors, and a speed bar for move counts. The
 * constructors build the controls, and every listener sets a dirty flag and calls
 * parent.notifyHost. The caller must run populateChoices before loadSettings. loadSettings reads
 * the values the selection has in common, sets the controls to match and clears the flags. applyTo
 * then writes back only the parts the user changed.
 */
package py3d.visuals;

import app.realview.Equipment;
import app.realview.EquipmentList;
import app.curve.Performer;
import app.curve.PerformerVisuals;

import py3d.editor.Layer;
import py3d.app.StringResources;
import py3d.control.CompactComboBox;
import py3d.control.CompactToggle;
import py3d.control.StatusLabel;

import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel which edits the equipment settings of the selected visuals.
 */
public class VisualsWindowPanel extends BasePanel {
	
	/**
	 * Set by populateChoices and used by loadSettings to turn stored ids back into Equipment
	 * items, so it stays null until populateChoices has run.
	 */
	private EquipmentList equipmentList;
	
	/**
	 * applyTo writes the equipment type only when this flag is set, so untouched selectors leave
	 * each performer's own type alone.
	 */
	private boolean comboChanged = false;	// true if end user does anything to one of the equipment selectors
	private boolean radioChanged = false;	// true if the end user changes the movement choice or the action bar
	private boolean actionPressed = false;	// true if the end user changes the action bar
	
	private int lastSelection = 0; 	// selection mode when the settings were last loaded
	
	/**
	 * Its count is written by applyTo only after the user changes it, and its mode follows the
	 * toggles through updateActionBarIndex.
	 */
	private final SpeedPanel actionBar = new SpeedPanel();
	private final StretchFlowLayout radioLayout = new StretchFlowLayout();
	private final ButtonGroup radioGroup = new ButtonGroup();
	private final BorderLayout mainLayout = new BorderLayout();
	private final StatusLabel topLabel = new StatusLabel();
	private final CompactComboBox topChoice = new CompactComboBox();
	private final JPanel radioPanel = new JPanel();
	private final JPanel topRow = new JPanel();
	private final CompactToggle radioThree = new CompactToggle();
	private final CompactToggle radioTwo = new CompactToggle();
	private final CompactToggle radioOne = new CompactToggle();
	private final CompactToggle radioDefault = new CompactToggle();
	private final JPanel topPanel = new JPanel();
	private final StatusLabel bottomFooter = new StatusLabel();
	private final JPanel bottomPanel = new JPanel();
	private final JPanel bottomRow = new JPanel();
	private final StatusLabel bottomLabel = new StatusLabel();
	private final CompactComboBox bottomChoice = new CompactComboBox();
	
	
	/**
	 * Any exception from initComponents is printed and swallowed, so the panel can still be
	 * constructed with a partly built layout.
	 */
	public VisualsWindowPanel() {
		super();
		
		try {
			initComponents();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public VisualsWindowPanel(final VisualsPanel2 editor) {
		super(editor);
		
		try {
			initComponents();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	private void initComponents() throws Exception {
		setOpaque(true);
		
		setLayout(mainLayout);
		
		// Changing the bar also sets radioChanged, so applyTo writes the movement code along with
		// the counts.
		actionBar.setChangeListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				actionPressed = true;
				radioChanged = true;
				
				parent.notifyHost();
			}
		});
		add(actionBar, BorderLayout.SOUTH);
		
		radioPanel.setLayout(radioLayout);
		radioLayout.setVgap(0);
		radioLayout.setHgap(3);
		add(radioPanel);
		radioPanel.add(radioDefault);
		radioGroup.add(radioDefault);
		radioDefault.setText(StringResources.getText("visualsEditor.DontChange"));
		radioOne.setText(StringResources.getText("visualsEditor.PnlWind.1"));
		// Each toggle marks the movement as changed, tells the host, then switches the speed bar
		// between MODE_NONE and MODE_COUNT.
		radioDefault.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				radioChanged = true;
				parent.notifyHost();
				updateActionBarIndex();
			}
		});
		radioOne.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				radioChanged = true;
				parent.notifyHost();
				updateActionBarIndex();
			}
		});
		radioPanel.add(radioOne);
		radioGroup.add(radioOne);
		radioTwo.setText(StringResources.getText("visualsEditor.PnlWind.2"));
		radioTwo.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				radioChanged = true;
				parent.notifyHost();
				updateActionBarIndex();
			}
		});
		radioGroup.add(radioTwo);
		radioThree.setText(StringResources.getText("visualsEditor.PnlWind.3"));
		radioThree.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				radioChanged = true;
				parent.notifyHost();
				updateActionBarIndex();
			}
		});
		// radioThree is added to the panel before radioTwo. The on-screen order is therefore
		// default, one, three, two, which matches movement codes 0, 1, 2, 3.
		radioPanel.add(radioThree);
		radioPanel.add(radioTwo);
		radioGroup.add(radioThree);
		
		add(topPanel, BorderLayout.NORTH);
		topPanel.setLayout(new BorderLayout());
		topLabel.setFixedWidth(60);
		topLabel.setHorizontalAlignment(SwingConstants.LEFT);
		topRow.add(topLabel);
		topPanel.add(topRow);
		topLabel.setText(StringResources.getText("visualsEditor.PnlWind.4"));
		
		topRow.add(topChoice);
		topRow.setLayout(new BoxLayout(topRow, BoxLayout.X_AXIS));
		topPanel.add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.setPreferredSize(new Dimension(0,25));
		bottomPanel.setLayout(new BorderLayout());
		bottomFooter.setHorizontalAlignment(SwingConstants.LEFT);
		bottomPanel.add(bottomFooter, BorderLayout.SOUTH);
		bottomFooter.setText(StringResources.getText("visualsEditor.PnlWind.5"));
		topPanel.add(bottomRow, BorderLayout.NORTH);
		bottomRow.setLayout(new BoxLayout(bottomRow, BoxLayout.X_AXIS));
		bottomRow.add(bottomLabel);
		bottomLabel.setHorizontalAlignment(SwingConstants.LEFT);
		bottomLabel.setFixedWidth(60);
		bottomLabel.setText(StringResources.getText("visualsEditor.PnlWind.6"));
		bottomRow.add(bottomChoice);
		
		// The two selectors exclude each other: picking a real item (index above 0) resets the
		// other to its placeholder. Because the test is > 0, that reset to index 0 never clears
		// this box in turn.
		topChoice.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// If user picks an item in the top selector,
				// clear the bottom selector.
				
				if(topChoice.getSelectedIndex() > 0)
					bottomChoice.setSelectedIndex(0);
				
				comboChanged = true;
				
				parent.notifyHost();
			}
		});
		bottomChoice.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// If user picks an item in the bottom selector,
				// clear the top selector.
				
				if(bottomChoice.getSelectedIndex() > 0)
					topChoice.setSelectedIndex(0);
				
				comboChanged = true;
				
				parent.notifyHost();
			}
		});
	}
	
	/**
	 * Only the default toggle turns the count off; any real movement choice enables counts.
	 */
	private void updateActionBarIndex() {
		if(radioDefault.isSelected())
			actionBar.setMode(SpeedPanel.MODE_NONE);
		else
			actionBar.setMode(SpeedPanel.MODE_COUNT);
	}
	
	void onShow() {
		
	}
	
	void populateChoices() {
		// loadSettings looks items up in equipmentList, so this must run before loadSettings.
		equipmentList = parent.getEquipmentList();
		
		// Index 0 of each box is the placeholder, so an index above 0 elsewhere means an Equipment
		// item. Group 2 fills the bottom box and group 3 fills the top box.
		bottomChoice.removeAllItems();
		bottomChoice.addItem(StringResources.getText("visualsEditor.DontChange"));
		for(final Equipment e : parent.getEquipmentList().findByGroup(2)) bottomChoice.addItem(e);
		
		topChoice.removeAllItems();
		topChoice.addItem(StringResources.getText("visualsEditor.DontChange"));
		for(final Equipment e : parent.getEquipmentList().findByGroup(3)) topChoice.addItem(e);
	}
	
	void applyTo(final PerformerVisuals visuals) {
		// The codes written are one → 1, three → 2 and two → 3. If the default toggle is selected,
		// or none is, nothing is written.
		if(radioChanged) {
			if(radioOne.isSelected())
				visuals.setEquipmentMovement(1);
			else if(radioThree.isSelected())
				visuals.setEquipmentMovement(2);
			else if(radioTwo.isSelected())
				visuals.setEquipmentMovement(3);
		}
			
		
		if(comboChanged) {
			// If both boxes somehow hold a real item, the bottom box takes precedence.
			if(bottomChoice.getSelectedIndex() > 0)
				visuals.setEquipmentType(((Equipment)bottomChoice.getSelectedItem()).getId());
			else if(topChoice.getSelectedIndex() > 0)
				visuals.setEquipmentType(((Equipment)topChoice.getSelectedItem()).getId());
		}
		
		if(actionPressed)
			visuals.setEquipmentMoveCounts(actionBar.getCount());
	}
	
	/**
	 * Returns 0 for an empty layer or when the counted performers disagree, for example movements
	 * 1 and 3 give 0. If they all agree, it returns that movement, for example 1 and 1 give 1. It
	 * skips performers without alt data and those whose alt data reports groupId. The value -2
	 * marks "nothing counted yet" and is returned as is if no performer qualified.
	 */
	short findCommonValue(final int groupId, final Layer source) {
		if(source.isEmpty())
			return 0;
		short value = -2;
		for(final Performer p : source) {
			
			if(!p.hasAltData())
				continue;
			if(p.getAltData().isEquipmentGroup(groupId))
				continue;
			
			final short cur = p.getAltData().getEquipmentMovement();
			if(value == -2) {
				value = cur;
				continue;
			}
			
			if(value != cur)
				return 0;
		}
		
		return value;
	}
	
	void loadSettings(final Layer source) {
		
		short code = 0;
		// The first branch applies when no performer matches group 3, so the bottom selector shows
		// the shared group-2 type. The second applies when none matches group 2, so the top
		// selector shows the group-3 type. Otherwise the selection mixes both groups and both
		// selectors show the placeholder.
		if(!hasMatchingCondition(3, source)) {
			code = commonCaseValue(2, source);
			final short bt = commonValue(2, source);
			Equipment temp = equipmentList.findById(bt);
			// An id that equipmentList does not know, or no common id, falls back to the
			// placeholder.
			if(temp == null)
				bottomChoice.setSelectedIndex(0);
			else
				bottomChoice.setSelectedItem(temp);
			
			topChoice.setSelectedIndex(0);
		}
		else if(!hasMatchingCondition(2, source)) {
			code = commonCaseValue(3, source);
			final short hd = commonValue(3, source);
			final Equipment temp = equipmentList.findById(hd);
			if(temp == null)
				topChoice.setSelectedIndex(0);
			else
				topChoice.setSelectedItem(temp);
			
			bottomChoice.setSelectedIndex(0);
		}
		else {
			topChoice.setSelectedIndex(0);
			bottomChoice.setSelectedIndex(0);
			
			// use the movement only if both groups share it
			final short bo = findCommonValue(2, source);
			final short hd = findCommonValue(3, source);
			// Example: bo = 1 and hd = 1 give code 1, while bo = 1 and hd = 3 leave code at 0.
			if(bo == hd)
				code = hd;
		}
		
		// For codes 0 to 3 exactly one toggle ends up selected.
		radioDefault.setSelected(code == 0);
		radioOne.setSelected(code == 1);
		radioThree.setSelected(code == 2);
		radioTwo.setSelected(code == 3);
		
		actionBar.setCount(commonByte(source));
		actionBar.setLabels(parent.host.endLabel, parent.host.startLabel);
		updateActionBarIndex();
		
		// Recorded so that hasChanged can compare against the mode that was loaded.
		lastSelection = getSelectedMode();
		
		// These flags are cleared last, so listeners fired by the selections made above cannot
		// leave the freshly loaded state marked as changed.
		comboChanged = false;
		radioChanged = false;
		actionPressed = false;
	}
	
	/**
	 * An index below 1 covers both the placeholder and no selection at all. This method assumes
	 * the bottom box holds at least one Equipment after its placeholder.
	 */
	void selectDefaultIfNone() {
		if(topChoice.getSelectedIndex() < 1 && bottomChoice.getSelectedIndex() < 1) {
			bottomChoice.setSelectedIndex(1);
			topChoice.setSelectedIndex(0);
		}
	}
	
	boolean isApplyEnabled() {
		return actionBar.hasCount();
	}
	
	/**
	 * The returned mode equals the group id that feeds the selector: 2 for the bottom box and 3
	 * for the top. The bottom box is checked first.
	 */
	int getSelectedMode() {
		if (bottomChoice.getSelectedIndex() > 0)
			return 2;
		else if (topChoice.getSelectedIndex() > 0)
			return 3;
		return 0;
	}
	
	/**
	 * Only the mode is compared. For example, with a loaded mode of 2, choosing a different
	 * group-2 item still gives false, while switching to a top item (mode 3) gives true.
	 */
	boolean hasChanged() {
		final int selectedMode = getSelectedMode();
		// No equipment selected: nothing changed
		if (selectedMode == 0)
			return false;
		// Changed only if the selection mode differs from the loaded one
		return selectedMode != lastSelection;
	}
}
