/*
 * Builds a two-column form of combo boxes for an avatar's default look and converts between those
 * combos and a PerformerVisuals value. setProject fills the lists from the project's body library,
 * its equipment list and the PerformerVisuals name arrays. After that, applySettings selects
 * entries from a stored PerformerVisuals, and collectSettings reads them back into a new one. The
 * body, hat and equipment combos hold the project's avatar and equipment objects, while the other
 * combos hold name strings. Most stored numbers are combo positions plus one, so positions and
 * values differ by one in both directions.
 */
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

public class DefaultVisualsPanel extends JPanel
{
	/**
	 * Set only by setProject and read by refreshVariants and applySettings, so with the
	 * no-argument constructor setProject must run before the group combo changes or settings are
	 * applied.
	 */
	private RealViewApp project;

	/**
	 * The left column uses this layout and the right column uses columnLayout; both get a zero
	 * vertical gap so rows stack without spacing.
	 */
	private final StretchFlowLayout rowLayout = new StretchFlowLayout();
	private final StretchFlowLayout columnLayout = new StretchFlowLayout();
	private final JPanel bodyRow = new JPanel();
	private final JLabel bodyLabel = new JLabel();
	private final ComboBox bodyCombo = new ComboBox();
	private final JPanel groupRow = new JPanel();
	private final JLabel groupLabel = new JLabel();
	private final ComboBox groupCombo = new ComboBox();
	private final JPanel equipmentRow = new JPanel();
	private final JLabel equipmentLabel = new JLabel();
	private final ComboBox equipmentCombo = new ComboBox();
	private final JPanel walkRow = new JPanel();
	private final JLabel walkLabel = new JLabel();
	private final ComboBox walkCombo = new ComboBox();
	private final JPanel standRow = new JPanel();
	private final JLabel standLabel = new JLabel();
	private final ComboBox standCombo = new ComboBox();
	private final JPanel faceRow = new JPanel();
	private final JLabel faceLabel = new JLabel();
	private final ComboBox faceCombo = new ComboBox();
	private final JLabel spareLabel = new JLabel();
	private final JPanel hatRow = new JPanel();
	private final JLabel hatLabel = new JLabel();
	private final ComboBox hatCombo = new ComboBox();
	private final JPanel overlayPanel = new JPanel();
	private final JPanel leftColumn = new JPanel();
	private final JPanel rightColumn = new JPanel();
	private final JPanel mainPanel = new JPanel();

	/**
	 * Builds the widgets with no data, so the combos stay empty until setProject is called.
	 * Exceptions from buildUi are printed, not thrown, so a failure leaves a partly built panel.
	 */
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

	/**
	 * Builds the widgets and fills them from the given project in one step.
	 */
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

	/**
	 * Lays out the widgets only and loads no data. GridLayout(0, 2) gives two equal columns and as
	 * many rows as needed. The body, hat, group and equipment rows go on the left, and the walk,
	 * stand and face rows go on the right.
	 */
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
		// The overlay sits first in the left column; setProject hides it and showOverlay shows it
		// again.
		leftColumn.add(overlayPanel);
		overlayPanel.setLayout(new BorderLayout());
		overlayPanel.setOpaque(false);
		leftColumn.add(bodyRow);
		bodyRow.setOpaque(false);
		bodyRow.setBorder(new EmptyBorder(0, 0, 0, 0));
		bodyRow.setLayout(new BoxLayout(bodyRow, BoxLayout.X_AXIS));
		bodyRow.add(bodyLabel);
		bodyLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		bodyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// Each label gets a fixed preferred width of 100 so the combos beside it line up, and a
		// height of 0 so the row height comes from the combo.
		bodyLabel.setPreferredSize(new Dimension(100, 0));
		bodyLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.1"));
		bodyRow.add(bodyCombo);
		bodyCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		leftColumn.add(hatRow);
		hatRow.setOpaque(false);
		hatRow.setLayout(new BoxLayout(hatRow, BoxLayout.X_AXIS));
		hatRow.add(hatLabel);
		hatLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		hatLabel.setPreferredSize(new Dimension(100, 0));
		hatLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		hatLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.4"));
		hatRow.add(hatCombo);
		hatCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		leftColumn.add(groupRow);
		groupRow.setOpaque(false);
		// The 10-pixel top border separates the group and equipment rows from the body and hat
		// rows above them.
		groupRow.setBorder(new EmptyBorder(10, 0, 0, 0));
		groupRow.setLayout(new BoxLayout(groupRow, BoxLayout.X_AXIS));
		groupRow.add(groupLabel);
		groupLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		groupLabel.setPreferredSize(new Dimension(100, 0));
		groupLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		groupLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.7"));
		groupRow.add(groupCombo);
		// Every item event from the group combo, whether a selection or a deselection, rebuilds
		// the equipment list.
		groupCombo.addItemListener(new ItemListener()
		{

			public void itemStateChanged(ItemEvent event)
			{
				refreshVariants(event);
			}
		});
		groupCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		leftColumn.add(equipmentRow);
		equipmentRow.setOpaque(false);
		equipmentRow.setLayout(new BoxLayout(equipmentRow, BoxLayout.X_AXIS));
		equipmentRow.add(equipmentLabel);
		equipmentLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		// This label is 120 wide instead of 100, so within the left column the equipment combo
		// starts 20 pixels further right than the others.
		equipmentLabel.setPreferredSize(new Dimension(120, 0));
		equipmentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		equipmentLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.10"));
		equipmentRow.add(equipmentCombo);
		equipmentCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		rightColumn.setLayout(columnLayout);
		rightColumn.setOpaque(false);
		mainPanel.add(rightColumn);
		rightColumn.add(walkRow);
		walkRow.setOpaque(false);
		walkRow.setBorder(new EmptyBorder(0, 0, 0, 0));
		walkRow.setLayout(new BoxLayout(walkRow, BoxLayout.X_AXIS));
		walkRow.add(walkLabel);
		walkLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		walkLabel.setPreferredSize(new Dimension(100, 0));
		walkLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		walkLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.13"));
		walkRow.add(walkCombo);
		walkCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		rightColumn.add(standRow);
		standRow.setOpaque(false);
		standRow.setLayout(new BoxLayout(standRow, BoxLayout.X_AXIS));
		standRow.add(standLabel);
		standLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		standLabel.setPreferredSize(new Dimension(100, 0));
		standLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		standLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.16"));
		standRow.add(standCombo);
		standCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		rightColumn.add(faceRow);
		faceRow.setOpaque(false);
		faceRow.setLayout(new BoxLayout(faceRow, BoxLayout.X_AXIS));
		faceRow.add(faceLabel);
		faceLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		faceLabel.setPreferredSize(new Dimension(100, 0));
		faceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		faceLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.0"));
		faceRow.add(faceCombo);
		faceCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		spareLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		spareLabel.setText(StringResources.getText("realView.RVDefaultVisualsPanel.22"));
	}

	/**
	 * Rebuilds the equipment combo from the equipment of the group picked in the group combo. It runs
	 * on every item event, so a selection change fires it twice, once for the deselected item and
	 * once for the selected one; the second run wins.
	 */
	private void refreshVariants(ItemEvent event)
	{
		EquipmentList list = project.getEquipmentList();
		// Combo positions are zero-based while the group numbers are one-based: the first entry is
		// group 1. Groups 1 and any above 5 leave the array empty, so the equipment combo is cleared
		// and stays empty.
		int group = groupCombo.getSelectedIndex() + 1;
		Equipment[] equipments = new Equipment[0];
		// Only groups 2, 3, 4 and 5 are looked up, each by its own number; for example, the fourth
		// entry gives group 4 and findByGroup(4).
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
		// The old entries are removed before adding, so the combo holds only the current group's
		// equipment.
		equipmentCombo.removeAllItems();
		int length = equipments.length;
		for (int index = 0; index < length; index++)
		{
			Equipment equipment = equipments[index];
			equipmentCombo.addItem(equipment);
		}
	}

	/**
	 * Fills every combo from the project and the PerformerVisuals name arrays, appending to what
	 * is already there, so a second call adds each entry again. The body library is cast to
	 * Iterable so each EquippedAvatar can be added directly.
	 */
	public void setProject(RealViewApp project)
	{
		this.project = project;
		for (EquippedAvatar avatar : (Iterable<EquippedAvatar>) project.getBodyLibrary())
		{
			bodyCombo.addItem(avatar);
		}
		// Group 8 supplies the hat choices; collectSettings later stores the chosen entry's id as
		// the hat type.
		Equipment[] equipments = project.getEquipmentList().findByGroup(8);
		int length = equipments.length;
		for (int index = 0; index < length; index++)
		{
			Equipment equipment = equipments[index];
			hatCombo.addItem(equipment);
		}
		String[] faceNames;
		// The group combo lists FACE_STYLE_NAMES, yet refreshVariants, collectSettings and
		// applySettings all use its position plus one as the equipment group.
		int faceCount = (faceNames = PerformerVisuals.FACE_STYLE_NAMES).length;
		for (int index = 0; index < faceCount; index++)
		{
			String s = faceNames[index];
			groupCombo.addItem(s);
		}
		// This clears whatever refreshVariants put in during the loop above, so the equipment combo
		// starts empty until the next change to the group combo.
		equipmentCombo.removeAllItems();
		String[] legNames;
		// The walk, stand and face combos are filled from LEG_STYLE_NAMES, POSE_NAMES and
		// SPECIAL_MODE_NAMES in that order. Their positions map to the walk, stand and face style
		// numbers.
		int legCount = (legNames = PerformerVisuals.LEG_STYLE_NAMES).length;
		for (int index = 0; index < legCount; index++)
		{
			String s = legNames[index];
			walkCombo.addItem(s);
		}
		String[] poseNames;
		int poseCount = (poseNames = PerformerVisuals.POSE_NAMES).length;
		for (int index = 0; index < poseCount; index++)
		{
			String s = poseNames[index];
			standCombo.addItem(s);
		}
		String[] names;
		int modeCount = (names = PerformerVisuals.SPECIAL_MODE_NAMES).length;
		for (int index = 0; index < modeCount; index++)
		{
			String s = names[index];
			faceCombo.addItem(s);
		}
		// The overlay stays hidden until showOverlay is called.
		overlayPanel.setVisible(false);
	}

	/**
	 * Reads each combo back into a new PerformerVisuals. The style fields take the combo position
	 * plus one, for example the third entry stores 3. An empty body, hat or equipment combo gives
	 * a null selection and a NullPointerException here.
	 */
	public PerformerVisuals collectSettings()
	{
		PerformerVisuals visuals = new PerformerVisuals();
		// The body combo holds EquippedAvatar items and the hat and equipment combos hold
		// Equipment items, so these casts match what setProject and refreshVariants added.
		visuals.setBodyType(((EquippedAvatar) bodyCombo.getSelectedItem()).getItemId());
		visuals.setHatType(((Equipment) hatCombo.getSelectedItem()).getId());
		visuals.setEquipmentGroup(groupCombo.getSelectedIndex() + 1);
		// Group 1 has no equipment list, so the type is forced to 0 instead of being read from the
		// empty equipment combo.
		if (visuals.isEquipmentGroup(1))
		{
			visuals.setEquipmentType(0);
		}
		else
		{
			visuals.setEquipmentType(((Equipment) equipmentCombo.getSelectedItem()).getId());
		}
		visuals.setWalkStyle(walkCombo.getSelectedIndex() + 1);
		visuals.setStandStyle(standCombo.getSelectedIndex() + 1);
		visuals.setFaceStyle(faceCombo.getSelectedIndex() + 1);
		// The face style comes from the face combo's position, so its second entry gives 2 and
		// resets the face angle to 0.
		if (visuals.getFaceStyle() == 2)
		{
			visuals.setFaceAngle(0.0F);
		}
		return visuals;
	}

	/**
	 * Selects the combos to match a stored value. A null value is replaced by a fresh
	 * PerformerVisuals, so the defaults of a new instance are applied. Each field is applied only
	 * when its has-check passes, except the hat, which falls back to the first entry. Lookups by
	 * id go through project, so setProject must already have run.
	 */
	public void applySettings(PerformerVisuals visuals)
	{
		if (visuals == null)
		{
			visuals = new PerformerVisuals();
		}
		if (visuals.hasBodyType())
		{
			// findBody maps the stored id back to an avatar object, which is the kind of item the
			// body combo holds.
			EquippedAvatar avatar = project.getBodyLibrary().findBody(visuals.getBodyType());
			bodyCombo.setSelectedItem(avatar);
		}
		if (visuals.hasHatType())
		{
			hatCombo.setSelectedItem(project.getEquipmentList().findById(visuals.getHatType()));
		}
		else
		{
			hatCombo.setSelectedIndex(0);
		}
		if (visuals.hasEquipmentGroup())
		{
			// Setting this index fires refreshVariants and refills the equipment combo, so it must
			// come before the equipment type is selected below. The stored value is one-based, so
			// 0 would pass -1 and throw.
			groupCombo.setSelectedIndex(visuals.getEquipmentGroup() - 1);
		}
		if (visuals.hasEquipmentType())
		{
			Equipment equipment = project.getEquipmentList().findById(visuals.getEquipmentType());
			equipmentCombo.setSelectedItem(equipment);
		}
		if (visuals.hasWalkStyle())
		{
			// Stored styles are one-based, so walk style 3 selects the third entry, at position 2.
			walkCombo.setSelectedIndex(visuals.getWalkStyle() - 1);
		}
		if (visuals.hasStandStyle())
		{
			standCombo.setSelectedIndex(visuals.getStandStyle() - 1);
		}
		if (visuals.hasFaceStyle())
		{
			faceCombo.setSelectedIndex(visuals.getFaceStyle() - 1);
		}
	}

	public void showOverlay(String message)
	{
		overlayPanel.setVisible(true);
	}
}
