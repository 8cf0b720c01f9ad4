package py3d.realview.dialog;

import py3d.app.StringResources;
import app.curve.PerformerVisuals;
import app.realview.Equipment;
import app.realview.EquipmentList;
import app.realview.EquippedAvatar;
import app.realview.RealViewApp;
import app.ui.widgets.ComboBox;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Swing panel of seven labelled combo boxes for editing a PerformerVisuals value. The combos stay
 * empty until setProject runs, so applySettings and collectSettings need a project first.
 */
public class DefaultVisualsPanel extends JPanel
{
	private RealViewApp project;

	private final StretchFlowLayout rowLayout = new StretchFlowLayout();
	private final StretchFlowLayout columnLayout = new StretchFlowLayout();
	private final JPanel firstRow = new JPanel();
	private final JLabel firstLabel = new JLabel();
	private final ComboBox firstCombo = new ComboBox();
	private final JPanel thirdRow = new JPanel();
	private final JLabel thirdLabel = new JLabel();
	private final ComboBox thirdCombo = new ComboBox();
	private final JPanel fourthRow = new JPanel();
	private final JLabel fourthLabel = new JLabel();
	private final ComboBox fourthCombo = new ComboBox();
	private final JPanel fifthRow = new JPanel();
	private final JLabel fifthLabel = new JLabel();
	private final ComboBox fifthCombo = new ComboBox();
	private final JPanel sixthRow = new JPanel();
	private final JLabel sixthLabel = new JLabel();
	private final ComboBox sixthCombo = new ComboBox();
	private final JPanel seventhRow = new JPanel();
	private final JLabel seventhLabel = new JLabel();
	private final ComboBox seventhCombo = new ComboBox();
	private final JLabel spareLabel = new JLabel();
	private final JPanel secondRow = new JPanel();
	private final JLabel secondLabel = new JLabel();
	private final ComboBox secondCombo = new ComboBox();
	private final JPanel overlayPanel = new JPanel();
	private final JPanel leftColumn = new JPanel();
	private final JPanel rightColumn = new JPanel();
	private final JPanel mainPanel = new JPanel();

	public DefaultVisualsPanel()
	{
		try
		{
			buildUi();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public DefaultVisualsPanel(RealViewApp project)
	{
		try
		{
			buildUi();
			setProject(project);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void buildUi() throws Exception
	{
		setOpaque(false);
		setLayout(new BorderLayout());
		rowLayout.setVgap(0);
		columnLayout.setVgap(0);
		add(mainPanel);
		mainPanel.setOpaque(false);
		mainPanel.setLayout(new GridLayout(0, 2));
		leftColumn.setLayout(rowLayout);
		leftColumn.setOpaque(false);
		mainPanel.add(leftColumn);
		leftColumn.add(overlayPanel);
		overlayPanel.setLayout(new BorderLayout());
		overlayPanel.setOpaque(false);
		leftColumn.add(firstRow);
		firstRow.setOpaque(false);
		firstRow.setBorder(new EmptyBorder(0, 0, 0, 0));
		firstRow.setLayout(new BoxLayout(firstRow, BoxLayout.X_AXIS));
		firstRow.add(firstLabel);
		firstLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		firstLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		firstLabel.setPreferredSize(new Dimension(100, 0));
		firstLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.1"));
		firstRow.add(firstCombo);
		firstCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		leftColumn.add(secondRow);
		secondRow.setOpaque(false);
		secondRow.setLayout(new BoxLayout(secondRow, BoxLayout.X_AXIS));
		secondRow.add(secondLabel);
		secondLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		secondLabel.setPreferredSize(new Dimension(100, 0));
		secondLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		secondLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.4"));
		secondRow.add(secondCombo);
		secondCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		leftColumn.add(thirdRow);
		thirdRow.setOpaque(false);
		thirdRow.setBorder(new EmptyBorder(10, 0, 0, 0));
		thirdRow.setLayout(new BoxLayout(thirdRow, BoxLayout.X_AXIS));
		thirdRow.add(thirdLabel);
		thirdLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		thirdLabel.setPreferredSize(new Dimension(100, 0));
		thirdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		thirdLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.7"));
		thirdRow.add(thirdCombo);
		thirdCombo.addItemListener(new ItemListener()
		{

			public void itemStateChanged(ItemEvent event)
			{
				refreshVariants(event);
			}
		});
		thirdCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		leftColumn.add(fourthRow);
		fourthRow.setOpaque(false);
		fourthRow.setLayout(new BoxLayout(fourthRow, BoxLayout.X_AXIS));
		fourthRow.add(fourthLabel);
		fourthLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		fourthLabel.setPreferredSize(new Dimension(120, 0));
		fourthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		fourthLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.10"));
		fourthRow.add(fourthCombo);
		fourthCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		rightColumn.setLayout(columnLayout);
		rightColumn.setOpaque(false);
		mainPanel.add(rightColumn);
		rightColumn.add(fifthRow);
		fifthRow.setOpaque(false);
		fifthRow.setBorder(new EmptyBorder(0, 0, 0, 0));
		fifthRow.setLayout(new BoxLayout(fifthRow, BoxLayout.X_AXIS));
		fifthRow.add(fifthLabel);
		fifthLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		fifthLabel.setPreferredSize(new Dimension(100, 0));
		fifthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		fifthLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.13"));
		fifthRow.add(fifthCombo);
		fifthCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		rightColumn.add(sixthRow);
		sixthRow.setOpaque(false);
		sixthRow.setLayout(new BoxLayout(sixthRow, BoxLayout.X_AXIS));
		sixthRow.add(sixthLabel);
		sixthLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		sixthLabel.setPreferredSize(new Dimension(100, 0));
		sixthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		sixthLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.16"));
		sixthRow.add(sixthCombo);
		sixthCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		rightColumn.add(seventhRow);
		seventhRow.setOpaque(false);
		seventhRow.setLayout(new BoxLayout(seventhRow, BoxLayout.X_AXIS));
		seventhRow.add(seventhLabel);
		seventhLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		seventhLabel.setPreferredSize(new Dimension(100, 0));
		seventhLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		seventhLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.0"));
		seventhRow.add(seventhCombo);
		seventhCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		spareLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		spareLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.22"));
	}

	/**
	 * Rebuilds the fourth combo from the equipment of the group picked in the third combo. It runs
	 * on every item event, so a selection change fires it twice, once for the deselected item and
	 * once for the selected one; the second run wins.
	 */
	private void refreshVariants(ItemEvent event)
	{
		EquipmentList list = project.getEquipmentList();
		// Combo positions are zero-based while the group numbers are one-based: the first entry is
		// group 1. Groups 1 and any above 5 leave the array empty, so the fourth combo is cleared
		// and stays empty.
		int group = thirdCombo.getSelectedIndex() + 1;
		Equipment[] equipments = new Equipment[0];
		if (group == 3)
		{
			equipments = list.findByGroup(3);
		}
		if (group == 2)
		{
			equipments = list.findByGroup(2);
		}
		if (group == 5)
		{
			equipments = list.findByGroup(5);
		}
		if (group == 4)
		{
			equipments = list.findByGroup(4);
		}
		// Clearing before the fill means nothing from the previous group survives.
		fourthCombo.removeAllItems();
		Equipment[] copy = equipments;
		int length = equipments.length;
		for (int index = 0; index < length; index++)
		{
			Equipment equipment = copy[index];
			fourthCombo.addItem(equipment);
		}
	}

	/**
	 * Fills every combo from the project and the PerformerVisuals name tables. It only adds, so a
	 * second call appends duplicate entries. A null project throws before anything is filled.
	 */
	public void setProject(RealViewApp project)
	{
		this.project = project;
		for (EquippedAvatar avatar : (Iterable<EquippedAvatar>) project.getBodyLibrary())
		{
			firstCombo.addItem(avatar);
		}
		Equipment[] equipments = project.getEquipmentList().findByGroup(8);
		Equipment[] copy = equipments;
		int length = equipments.length;
		for (int index = 0; index < length; index++)
		{
			Equipment equipment = copy[index];
			secondCombo.addItem(equipment);
		}
		String[] faceNames;
		int length1 = (faceNames = PerformerVisuals.FACE_STYLE_NAMES).length;
		for (int index = 0; index < length1; index++)
		{
			String s = faceNames[index];
			// Adding the first item selects it and fires refreshVariants, which reads
			// this.project. That is why the project field is assigned before this loop.
			thirdCombo.addItem(s);
		}
		// This clears whatever refreshVariants put in during the loop above, so the fourth combo
		// starts empty until the next change to the third combo.
		fourthCombo.removeAllItems();
		String[] legNames;
		int length2 = (legNames = PerformerVisuals.LEG_STYLE_NAMES).length;
		for (int index = 0; index < length2; index++)
		{
			String s = legNames[index];
			fifthCombo.addItem(s);
		}
		String[] poseNames;
		int length3 = (poseNames = PerformerVisuals.POSE_NAMES).length;
		for (int index = 0; index < length3; index++)
		{
			String s = poseNames[index];
			sixthCombo.addItem(s);
		}
		String[] names;
		int length4 = (names = PerformerVisuals.SPECIAL_MODE_NAMES).length;
		for (int index = 0; index < length4; index++)
		{
			String s = names[index];
			seventhCombo.addItem(s);
		}
		overlayPanel.setVisible(false);
	}

	/**
	 * Reads each combo back into a new PerformerVisuals. The style fields take the combo position
	 * plus one, for example the third entry stores 3. An empty first, second or fourth combo gives
	 * a null selection and a NullPointerException here.
	 */
	public PerformerVisuals collectSettings()
	{
		PerformerVisuals visuals = new PerformerVisuals();
		visuals.setBodyType(((EquippedAvatar) firstCombo.getSelectedItem()).getItemId());
		visuals.setHatType(((Equipment) secondCombo.getSelectedItem()).getId());
		visuals.setEquipmentGroup(thirdCombo.getSelectedIndex() + 1);
		// Group 1 has no equipment list, so the type is forced to 0 instead of reading the fourth
		// combo.
		if (visuals.isEquipmentGroup(1))
		{
			visuals.setEquipmentType(0);
		}
		else
		{
			visuals.setEquipmentType(((Equipment) fourthCombo.getSelectedItem()).getId());
		}
		visuals.setWalkStyle(fifthCombo.getSelectedIndex() + 1);
		visuals.setStandStyle(sixthCombo.getSelectedIndex() + 1);
		visuals.setFaceStyle(seventhCombo.getSelectedIndex() + 1);
		// Face style 2 also resets the face angle to 0.
		if (visuals.getFaceStyle() == 2)
		{
			visuals.setFaceAngle(0.0F);
		}
		return visuals;
	}

	/**
	 * Selects the combo entries that match the given visuals. A null argument becomes a default
	 * PerformerVisuals. Fields the value does not have leave their combo as it is, except the hat
	 * combo, which falls back to its first entry.
	 */
	public void applySettings(PerformerVisuals visuals)
	{
		if (visuals == null)
		{
			visuals = new PerformerVisuals();
		}
		if (visuals.hasBodyType())
		{
			// setSelectedItem with an id that matches no avatar, or with a null, leaves the combo
			// on an entry that may not match.
			EquippedAvatar avatar = project.getBodyLibrary().findBody(visuals.getBodyType());
			firstCombo.setSelectedItem(avatar);
		}
		if (visuals.hasHatType())
		{
			secondCombo.setSelectedItem(project.getEquipmentList().findById(visuals.getHatType()));
		}
		else
		{
			secondCombo.setSelectedIndex(0);
		}
		if (visuals.hasEquipmentGroup())
		{
			// Setting this index fires refreshVariants and refills the fourth combo, so it must
			// come before the equipment type is selected below. The stored value is one-based, so
			// 0 would pass -1 and throw.
			thirdCombo.setSelectedIndex(visuals.getEquipmentGroup() - 1);
		}
		if (visuals.hasEquipmentType())
		{
			Equipment equipment = project.getEquipmentList().findById(visuals.getEquipmentType());
			fourthCombo.setSelectedItem(equipment);
		}
		if (visuals.hasWalkStyle())
		{
			fifthCombo.setSelectedIndex(visuals.getWalkStyle() - 1);
		}
		if (visuals.hasStandStyle())
		{
			sixthCombo.setSelectedIndex(visuals.getStandStyle() - 1);
		}
		if (visuals.hasFaceStyle())
		{
			seventhCombo.setSelectedIndex(visuals.getFaceStyle() - 1);
		}
	}

	/**
	 * The message argument is not used; only the visibility changes.
	 */
	public void showOverlay(String message)
	{
		overlayPanel.setVisible(true);
	}
}
