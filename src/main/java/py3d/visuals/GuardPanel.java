/*
 * Loads the shared guard settings of a layer's performers into an equipment combo, a set of
 * toggles and a SpeedPanel, and writes back only what the user changed. loadSelection reads the
 * layer through BasePanel's comparisons for group 5, selects the matching controls and clears
 * three change flags. Listeners on the combo, the toggles and the SpeedPanel set those flags and
 * call parent.notifyHost. applyTo then writes the equipment type, movement and move counts to a
 * PerformerVisuals, each only if its flag is set. reloadDropdownItems must run before
 * loadSelection, because it is the only place equipmentList is assigned.
 */
package py3d.visuals;

import py3d.app.StringResources;
import app.curve.PerformerVisuals;
import app.realview.Equipment;
import app.realview.EquipmentList;
import layout.StretchFlowLayout;
import py3d.control.CompactComboBox;
import py3d.control.CompactToggle;
import py3d.control.StatusLabel;
import py3d.editor.Layer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** Guard UI controls for the Visuals Editor. */
public class GuardPanel extends BasePanel
{
	/**
	 * Group-5 lookup source cached by reloadDropdownItems; loadSelection resolves the layer's
	 * common equipment id through it.
	 */
	private EquipmentList equipmentList;
	/** Was the equipment selection changed? */
	private boolean dropdownChanged = false;
	/** Were any movement settings changed? */
	private boolean changed = false;
	/** Were any of the guard settings panel's own values changed? */
	private boolean extraChanged = false;

	/** Guard type parameters. */
	private final SpeedPanel guardSettings = new SpeedPanel();

	private final StretchFlowLayout _mainLayout = new StretchFlowLayout();
	private final StretchFlowLayout _layout5 = new StretchFlowLayout();
	/** "Don't change" radio button. */
	private final CompactToggle _dontChangeRadio = new CompactToggle();
	/**
	 * One group holds Don't change and all eight guard toggles, so selecting one clears the
	 * others.
	 */
	private final ButtonGroup _radioGroup = new ButtonGroup();
	/** Root layout. */
	private final BorderLayout _borderLayout = new BorderLayout();
	/**
	 * Toggles 3, 5 and 4 sit in the first column and 6 to 10 in the second; applyTo shows the
	 * movement each one writes.
	 */
	private final CompactToggle _radioGuard3 = new CompactToggle();
	private final CompactToggle _radioGuard4 = new CompactToggle();
	private final CompactToggle _radioGuard6 = new CompactToggle();
	private final CompactToggle _radioGuard7 = new CompactToggle();
	private final CompactToggle _radioGuard8 = new CompactToggle();
	private final CompactToggle _radioGuard9 = new CompactToggle();
	private final CompactToggle _radioGuard10 = new CompactToggle();
	private final CompactToggle _radioGuard5 = new CompactToggle();

	private final JPanel _pnlContent = new JPanel();
	private final StatusLabel _equipmentName = new StatusLabel();
	private final CompactComboBox _equipmentCombo = new CompactComboBox();
	private final JPanel _pnlContent2 = new JPanel();
	private final JPanel _pnlContent3 = new JPanel();
	private final StatusLabel _statusLabel = new StatusLabel();
	private final JPanel _pnlContent4 = new JPanel();
	private final JPanel _pnlContent5 = new JPanel();
	private final JPanel _pnlContent6 = new JPanel();

	/**
	 * Shared by every guard toggle and Don't change: marks the movement as changed, tells the
	 * host, and re-derives the SpeedPanel mode from the new selection.
	 */
	private ActionListener changeListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
			changed = true;
			parent.notifyHost();

			updateGuardType();
		}
	};

	/** Default constructor, does the real work.

	    Calls initComponents(). */
	public GuardPanel()
	{
		try
		{
			initComponents();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/** Constructor with a parent.

	    Used by Visuals Editor.

	    Calls initComponents(). */
	public GuardPanel(VisualsPanel2 parent)
	{
		super(parent);

		try
		{
			initComponents();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/** Internal main initialisation routine.

	    Defines all elements and their settings, links it all, and adds it to
	    the panel.

	    Called by the constructors. */
	private void initComponents() throws Exception
	{
		this.setOpaque(true);
		this.setLayout(_borderLayout);
		// Edits inside the SpeedPanel set extraChanged so applyTo writes its count, and also
		// changed, so the movement is re-applied with the panel's current speed code.
		guardSettings.setChangeListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					extraChanged = true;
					changed = true;
					parent.notifyHost();
				}
			}
		);
		this.add(_pnlContent, BorderLayout.NORTH);
		this.add(guardSettings, BorderLayout.SOUTH);

		_pnlContent.setLayout(new BorderLayout());
		_pnlContent.add(_pnlContent2);
		_pnlContent2.setLayout(new BoxLayout(_pnlContent2, BoxLayout.X_AXIS));
		_pnlContent2.add(_equipmentName);
		_equipmentName.setFixedWidth(45);
		_equipmentName.setText(StringResources.getText("visualsEditor.PnlGuard.0"));
		_equipmentName.setHorizontalAlignment(SwingConstants.LEFT);
		_pnlContent2.add(_equipmentCombo);
		_equipmentCombo.setMaximumRowCount(16);
		// Sets changed as well as its own flag but skips updateGuardType, which reads only the
		// toggles.
		_equipmentCombo.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					dropdownChanged = true;
					changed = true;
					parent.notifyHost();
				}
			}
		);

		_pnlContent.add(_pnlContent3, BorderLayout.SOUTH);
		_pnlContent3.setPreferredSize(new Dimension(0, 25));
		_pnlContent3.setLayout(new BorderLayout());
		_statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
		_pnlContent3.add(_statusLabel, BorderLayout.SOUTH);
		_statusLabel.setText(StringResources.getText("visualsEditor.PnlGuard.1"));

		// Added without a constraint, so BorderLayout puts this two-column grid in the centre,
		// between the equipment row and the SpeedPanel.
		this.add(_pnlContent6);
		_pnlContent6.setLayout(new GridLayout(1, 0));
		_pnlContent6.add(_pnlContent4);
		_pnlContent4.setLayout(_mainLayout);
		_pnlContent5.setLayout(_layout5);
		_layout5.setVgap(0);
		_layout5.setHgap(3);
		_mainLayout.setVgap(0);
		_mainLayout.setHgap(3);

		_pnlContent4.add(_dontChangeRadio);
		_radioGroup.add(_dontChangeRadio);
		_dontChangeRadio.setText(StringResources.getText("visualsEditor.DontChange"));
		_pnlContent4.add(_radioGuard3);
		_pnlContent4.add(_radioGuard5);
		_pnlContent4.add(_radioGuard4);
		_radioGuard3.addActionListener(changeListener);
		_radioGuard4.addActionListener(changeListener);
		_radioGroup.add(_radioGuard3);
		_radioGroup.add(_radioGuard4);
		_radioGuard3.setText(StringResources.getText("visualsEditor.PnlGuard.3"));
		_radioGuard4.setText(StringResources.getText("visualsEditor.PnlGuard.4"));

		_radioGuard5.addActionListener(changeListener);
		_radioGroup.add(_radioGuard5);
		_radioGuard5.setFocusPainted(false);
		_radioGuard5.setText(StringResources.getText("visualsEditor.PnlGuard.5"));

		_pnlContent6.add(_pnlContent5);

		_pnlContent5.add(_radioGuard6);
		_radioGuard6.addActionListener(changeListener);
		_radioGroup.add(_radioGuard6);
		_radioGuard6.setText(StringResources.getText("visualsEditor.PnlGuard.6"));

		_pnlContent5.add(_radioGuard7);
		_radioGuard7.addActionListener(changeListener);
		_radioGroup.add(_radioGuard7);
		_radioGuard7.setText(StringResources.getText("visualsEditor.PnlGuard.7"));

		_pnlContent5.add(_radioGuard8);
		_radioGuard8.addActionListener(changeListener);
		_radioGroup.add(_radioGuard8);
		_radioGuard8.setText(StringResources.getText("visualsEditor.PnlGuard.8"));

		_pnlContent5.add(_radioGuard9);
		_radioGuard9.addActionListener(changeListener);
		_radioGroup.add(_radioGuard9);
		_radioGuard9.setText(StringResources.getText("visualsEditor.PnlGuard.9"));

		_pnlContent5.add(_radioGuard10);
		_radioGuard10.addActionListener(changeListener);
		_radioGroup.add(_radioGuard10);
		_radioGuard10.setText(StringResources.getText("visualsEditor.PnlGuard.10"));

		_dontChangeRadio.addActionListener(changeListener);
	}

	/**
	 * True when any toggle of the second column (6 to 10) is selected.
	 */
	private boolean anySubOptionSelected()
	{
		return _radioGuard6.isSelected() | _radioGuard7.isSelected() | _radioGuard8.isSelected() | _radioGuard9.isSelected() | _radioGuard10.isSelected();
	}

	/** Sets the guard settings panel's mode (0, 1 or 2) from the selected
	    radio button. */
	private void updateGuardType()
	{
		// Don't change gives MODE_NONE, toggle 4 gives MODE_SPEED, and every other case, including
		// no selection at all, gives MODE_COUNT.
		if(_dontChangeRadio.isSelected())
			guardSettings.setMode(SpeedPanel.MODE_NONE);
		else if(_radioGuard4.isSelected())
			guardSettings.setMode(SpeedPanel.MODE_SPEED);
		else
			guardSettings.setMode(SpeedPanel.MODE_COUNT);

		// Second-column movements hide the SpeedPanel row; for example selecting toggle 8 hides
		// it, while selecting toggle 3 shows it.
		guardSettings.setRowVisible(!anySubOptionSelected());
	}

	void resetDropdown()
	{
		_equipmentCombo.addItem(StringResources.getText("visualsEditor.DontChange"));
	}

	/** Reloads the equipment combo's items (group 5) from the parent's
	    equipment list. */
	void reloadDropdownItems()
	{
		// Index 0 is the Don't change text, so equipment entries start at index 1.
		equipmentList = parent.getEquipmentList();
		_equipmentCombo.removeAllItems();
		_equipmentCombo.addItem(StringResources.getText("visualsEditor.DontChange"));
		for(Equipment e : parent.getEquipmentList().findByGroup(5))
			_equipmentCombo.addItem(e);
	}

	/** Apply the changed values to a PerformerVisuals object. Extended mode
	    uses movement values 2010-2014 for the second button row, otherwise
	    1010-1014. */
	void applyTo(PerformerVisuals d)
	{
		// When changed is set but Don't change is selected, none of the checks below match and the
		// movement is left as it was.
		if(changed)
		{
			if(_radioGuard3.isSelected())
				d.setEquipmentMovement(1000);
			if(_radioGuard5.isSelected())
				d.setEquipmentMovement(1002);
			if(_radioGuard4.isSelected())
				d.setEquipmentMovement(guardSettings.getSpeedCode());
			// The extended flag comes from the SpeedPanel's reverse setting, which loadSelection
			// turns on when the layer already used 2010 to 2014.
			if(this.isExtendedMode())
			{
				if(_radioGuard6.isSelected())
					d.setEquipmentMovement(2010);
				if(_radioGuard7.isSelected())
					d.setEquipmentMovement(2011);
				if(_radioGuard8.isSelected())
					d.setEquipmentMovement(2012);
				if(_radioGuard9.isSelected())
					d.setEquipmentMovement(2013);
				if(_radioGuard10.isSelected())
					d.setEquipmentMovement(2014);
			}
			else
			{
				if(_radioGuard6.isSelected())
					d.setEquipmentMovement(1010);
				if(_radioGuard7.isSelected())
					d.setEquipmentMovement(1011);
				if(_radioGuard8.isSelected())
					d.setEquipmentMovement(1012);
				if(_radioGuard9.isSelected())
					d.setEquipmentMovement(1013);
				if(_radioGuard10.isSelected())
					d.setEquipmentMovement(1014);
			}
		}
		// Index 0 holds the Don't change text rather than an Equipment, so only later indexes are
		// cast and written.
		if(dropdownChanged)
			if(_equipmentCombo.getSelectedIndex() > 0)
				d.setEquipmentType(((Equipment) _equipmentCombo.getSelectedItem()).getId());
		if(extraChanged)
			d.setEquipmentMoveCounts(guardSettings.getCount());
	}

	void loadSelection(Layer g)
	{
		// An empty layer gives the profile's equipment type; a mixed layer, or a performer without
		// group-5 data, gives 0.
		short i = commonValue(5, g);
		// A mixed layer (0) or an id the equipment list does not contain falls back to Don't change.
		Equipment eq = equipmentList.findById(i);
		if(eq == null)
			_equipmentCombo.setSelectedIndex(0);
		else
			_equipmentCombo.setSelectedItem(eq);
		// Gives 0 when the layer is empty, mixed or lacks group-5 data, which selects Don't change
		// below. Example: two performers at 1012 give 1012 and select toggle 8; performers at 1010
		// and 1012 give 0.
		i = commonCaseValue(5, g);

		_dontChangeRadio.setSelected(i == 0);
		_radioGuard3.setSelected(i == 1000);
		_radioGuard5.setSelected(i == 1002);
		_radioGuard4.setSelected(PerformerVisuals.isSpinMove(i));
		_radioGuard6.setSelected((i == 1010) | (i == 2010));
		_radioGuard7.setSelected((i == 1011) | (i == 2011));
		_radioGuard8.setSelected((i == 1012) | (i == 2012));
		_radioGuard9.setSelected((i == 1013) | (i == 2013));
		_radioGuard10.setSelected((i == 1014) | (i == 2014));
		// commonByte yields 0x7F for an empty or mixed layer, and that value is passed on as the
		// count.
		guardSettings.setCount(commonByte(g));
		guardSettings.setSpeedCode(i);
		guardSettings.setLabels(parent.host.endLabel, parent.host.startLabel);
		// A movement of 2010 to 2014 switches the SpeedPanel to reverse, which makes
		// isExtendedMode true so applyTo writes back the 20xx codes.
		if(i == 2010 | i == 2011 | i == 2012 | i == 2013 | i == 2014)
			guardSettings.setReverse(true);

		// Cleared last, after the controls are set, so applyTo writes nothing until the user edits
		// something.
		dropdownChanged = false;
		changed = false;
		extraChanged = false;

		// Brings the SpeedPanel mode and row visibility in line with the toggles just loaded.
		updateGuardType();
	}

	void ensureDropdownSelected()
	{
		// Index 0 (Don't change) or no selection moves to index 1, the first group-5 equipment
		// added by reloadDropdownItems.
		if(_equipmentCombo.getSelectedIndex() < 1)
			_equipmentCombo.setSelectedIndex(1);
		updateGuardType();
	}

	/**
	 * Returns the SpeedPanel's reverse setting; applyTo uses it to choose 2010 to 2014 over 1010
	 * to 1014.
	 */
	boolean isExtendedMode()
	{
		return guardSettings.isReverse();
	}

	boolean isRadioGuard4Selected()
	{
		return _radioGuard4.isSelected();
	}
}
