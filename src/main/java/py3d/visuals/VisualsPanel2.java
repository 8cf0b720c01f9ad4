/*
 * Swing panel that edits equipment movement, body movement and stand style for the performers of a
 * Layer, using combo boxes and two SpeedPanel count pickers. populateFrom reads the layer and
 * picks one of five modes from the performers' shared equipment group. It fills the combos with
 * that mode's label arrays and preselects entries for values all performers share. The listeners
 * record which groups the user touched and call host.enableApply. applyTo then turns the selected
 * indexes into codes for one PerformerVisuals and clears those flags.
 */
package py3d.visuals;

import app.curve.Performer;
import app.curve.PerformerVisuals;
import app.realview.EquipmentList;
import py3d.app.StringResources;
import layout.StretchFlowLayout;
import py3d.control.CompactComboBox;
import py3d.editor.Layer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * All widgets are final fields built once in buildUi; only the entries of the four mode-dependent
 * combos change from layer to layer.
 */
public class VisualsPanel2 extends JPanel
{
/**
 * Owning editor. Every listener calls host.enableApply, and populateFrom and the count helpers
 * read profile settings, picker labels and per-performer visuals through it, so it has to be set
 * before any of them runs.
 */
VisualsEditorPanel host;
/**
 * Mode identifiers stored in mode by populateFrom. MODE_2 is for layers whose performers with alt
 * data are all in equipment group 2 or 3, MODE_3 for a shared group 4, MODE_4 for group 5 and
 * MODE_1 for group 1. MODE_0 takes every other layer.
 */
private final int MODE_0 = 0;
private final int MODE_1 = 1;
private final int MODE_2 = 2;
private final int MODE_3 = 3;
private final int MODE_4 = 4;
/**
 * Starts at MODE_0 and is replaced on each populateFrom call. applyTo therefore uses the code
 * table of the layer most recently loaded, and updatePrimaryChoice checks it for the MODE_4 speed
 * case.
 */
private int mode = MODE_0;

/**
 * With add called without a constraint, body goes into the center of this BorderLayout and gets
 * the panel's space inside the border.
 */
private final BorderLayout borderLayout11 = new BorderLayout();
private final Border emptyBorder = BorderFactory.createEmptyBorder(3,3,3,3);
private final JPanel body = new JPanel();
/**
 * Layout of body; buildUi sets a zero horizontal gap and a two-pixel vertical gap. The rows appear
 * in the order buildUi adds them.
 */
private StretchFlowLayout bodyLayout = new StretchFlowLayout();


private final JLabel firstLabel = new JLabel();
private final JLabel secondLabel = new JLabel();
/**
 * First equipment movement choice. Its entries depend on mode, and every label array starts with
 * "Don't Change" at index 0, which applyTo never turns into a movement write.
 */
private final CompactComboBox primaryCombo = new CompactComboBox();
private final JLabel thirdLabel = new JLabel();
/**
 * Second equipment movement choice, kept exclusive with primaryCombo by their listeners. In
 * MODE_3, MODE_1 and MODE_0 it holds a single "Don't Change" entry, so only index 0 can be
 * selected there.
 */
private final CompactComboBox secondaryCombo = new CompactComboBox();
private final JPanel firstRow = new JPanel();
private final JPanel secondRow = new JPanel();
private final JPanel thirdRow = new JPanel();
private final JPanel fourthRow = new JPanel();
private final JPanel fifthRow = new JPanel();
private final JPanel sixthRow = new JPanel();
private final JLabel stanceLabel = new JLabel();
private final JLabel stanceRowLabel = new JLabel();
/**
 * Body movement choice filled from the tertiary arrays. Indexes 1 to 4 write body movement codes
 * 500 to 503, and the listeners keep it exclusive with stanceCombo.
 */
private final CompactComboBox tertiaryCombo = new CompactComboBox();
private final JLabel tertiaryLabel = new JLabel();
/**
 * Body movement choice filled from the stance arrays. Index 2 writes stand style 2 instead of a
 * body movement code, and this pairs it with horn index 2.
 */
private final CompactComboBox stanceCombo = new CompactComboBox();
/**
 * Count picker for the equipment movement. Its count goes to setEquipmentMoveCounts, and in MODE_4
 * with secondary index 1 its speed code becomes the movement code.
 */
private final SpeedPanel primaryPicker = new SpeedPanel();
/**
 * Count picker for the body movement; its count goes to setBodyMoveCounts when tertiaryChanged is
 * set.
 */
private final SpeedPanel secondaryPicker = new SpeedPanel();
/**
 * Set true only in applyTo's MODE_4 block, when secondary index 1 writes the picker's speed code.
 * Pending equipment writes in MODE_1 to MODE_4 first reset it to false, and isApplied reports it.
 */
private boolean applied = false;
/**
 * Pending-change flags, set by the listeners and cleared at the end of both applyTo and
 * populateFrom. applyTo writes a group of values only when its flag is set, so groups the user
 * never touched are left as they are in the target visuals.
 */
private boolean primaryChanged = false;
/**
 * Set together with primaryChanged by both equipment combos and by primaryPicker. It gates the
 * equipment count write, which is still skipped while both equipment combos are at index 0.
 */
private boolean pickerChanged = false;
/**
 * The stance, tertiary and secondary picker listeners always set stanceChanged and tertiaryChanged
 * together. stanceChanged gates the body movement write, and tertiaryChanged gates the body count
 * write nested inside it.
 */
private boolean stanceChanged = false;
private boolean tertiaryChanged = false;
/**
 * Set only by the horn combo's listener. That listener also fires when the stance or tertiary
 * listener moves hornCombo, so picking a body movement queues a stand style write too.
 */
private boolean hornChanged = false; 
/**
 * Equipment labels for MODE_4: 19 entries, indexes 0 to 18. A label's position is the index that
 * applyTo maps to a code and that populateFrom maps back, so reordering entries means changing
 * both tables.
 */
private final String primaryNames[]=
	{
		"Don't Change", "Attention 1", "Attention 2", "Right Shoulder", "Bent Wall Pose",
		"Wall Pose 1", "Wall Pose 2 Left", "Wall Pose 2 Right", "Pin Pose 1", "Pin Pose 2 Left", "Pin Pose 2 Right",
		"T Pose 1", "T Pose 2", "Layered Pose 1 Right", "Layered Pose 1 Left", "Layered Pose 2 Right",
		"Layered Pose 2 Left", "Layered Pose 3 Right", "Layered Pose 3 Left"
	};


/**
 * Second equipment list for MODE_4 with 11 entries. Index 1 uses the picker's speed code, and
 * indexes 2 to 10 write codes 1010 to 1018.
 */
private final String secondaryNames[] =
		{
		 "Don't Change", "Spin", "Toss 1x", "Toss 2x", "Toss 3x", "Toss 4x", "Toss 5x",
		 "X Carve", "Figure 8", "Butterflies", "Windmills"
		 };

/**
 * Equipment labels for MODE_2: 19 entries. Indexes 1 to 3 write codes 1 to 3, and indexes 4 to 18
 * write the same 2500-range codes that the other modes give to the matching pose labels, such as
 * 2500 for "Bent Wall Pose".
 */
private final String primaryHornNames[]=
{
	"Don't Change", "Horns Up", "Horns Down", "Press Box", "Bent Wall Pose", "Wall Pose 1",
	"Wall Pose 2 Left", "Wall Pose 2 Right", "Pin Pose 1", "Pin Pose 2 Left", "Pin Pose 2 Right", "T Pose 1",
	"T Pose 2", "Layered Pose 1 Right", "Layered Pose 1 Left", "Layered Pose 2 Right", "Layered Pose 2 Left",
	"Layered Pose 3 Right", "Layered Pose 3 Left"
	};

/**
 * Second equipment list for MODE_2 with two entries, so only index 1 (code 250) can be picked.
 * populateFrom selects index 2 for code 251 only when the list is longer than this.
 */
private final String hornCircleNames[] = 
{
	 "Don't Change", "Horn Circle Counter-Clockwise"
};
/**
 * Equipment labels for MODE_3: 18 entries. Index 1 writes 3001, index 2 writes 3000, and indexes 3
 * to 17 write the 2500-range pose codes.
 */
private final String primaryPoseNames[] = 
{
	 "Don't Change", "Play", "Attention", "Bent Wall Pose", "Wall Pose 1",
	 "Wall Pose 2 Left", "Wall Pose 2 Right", "Pin Pose 1", "Pin Pose 2 Left", "Pin Pose 2 Right", "T Pose 1",
	 "T Pose 2", "Layered Pose 1 Right", "Layered Pose 1 Left", "Layered Pose 2 Right", "Layered Pose 2 Left",
	 "Layered Pose 3 Right", "Layered Pose 3 Left"
};

/**
 * One-entry second list for MODE_3; the secondary choice stays at "Don't Change", and applyTo's
 * MODE_3 block has no secondary write.
 */
private final String dontChangeOnlyA[] = 
{
	 "Don't Change"
};

/**
 * Equipment labels shared by MODE_1 and MODE_0: 19 entries. Index 1, "Bent Wall Pose", writes 2500
 * here, the same code that sits at index 4 in MODE_2 and MODE_4 and at index 3 in MODE_3.
 */
private final String primaryAllNames[] = 
{
	 "Don't Change", "Bent Wall Pose", "Wall Pose 1", "Wall Pose 2 Left",
	 "Wall Pose 2 Right", "Pin Pose 1", "Pin Pose 2 Left", "Pin Pose 2 Right", "T Pose 1", "T Pose 2",
	 "Layered Pose 1 Right", "Layered Pose 1 Left", "Layered Pose 2 Right", "Layered Pose 2 Left",
	 "Layered Pose 3 Right", "Layered Pose 3 Left", "Attention", "Pit Play 1", "Pit Play 2"
};


/**
 * One-entry second list for MODE_1 and MODE_0, which also have no secondary write in applyTo.
 */
private final String dontChangeOnlyB[] = 
{
	 "Don't Change"
};

/**
 * Stance labels for MODE_4: 28 entries, indexes 0 to 27. stanceNamesB, C and D hold the same
 * labels in the same order, so the stance index-to-code tables are identical in every mode.
 */
private final String stanceNames[] =
	{
		     "Don't Change", "Stand", "Mark Time", "Kneel Left", "Kneel Both Knees", "Kneel Right",
		     "Lean Left", "Lean Right", "Open 2nd Left", "Open 2nd Center", "Open 2nd Right", "Wide 2nd Left",
		     "Wide 2nd Center", "Wide 2nd Right", "Squat Left", "Squat Center", "Squat Right", "Sit", "Wide 2nd Squat",
		     "Feet Together", "Legs Crossed Left", "Legs Crossed Right", "Open 3rd Left", "Open 3rd Right",
		     "Left Bent Right Point", "Right Bent Left Point", "Power Stance Right", "Power Stance Left"
	};

/**
 * Tertiary labels for MODE_4; indexes 1 to 4 map to body movement codes 500 to 503. The B, C and D
 * copies hold the same five labels.
 */
private final String tertiaryNames[] =
{
	     "Don't Change", "Rond de Jambe Right", "Rond de Jambe Left", "Grand Plie", "Plie"
};

/**
 * Stance labels used in MODE_2.
 */
private final String stanceNamesB[] =
	{
		     "Don't Change", "Stand", "Mark Time", "Kneel Left", "Kneel Both Knees", "Kneel Right",
		     "Lean Left", "Lean Right", "Open 2nd Left", "Open 2nd Center", "Open 2nd Right", "Wide 2nd Left",
		     "Wide 2nd Center", "Wide 2nd Right", "Squat Left", "Squat Center", "Squat Right", "Sit", "Wide 2nd Squat",
		     "Feet Together", "Legs Crossed Left", "Legs Crossed Right", "Open 3rd Left", "Open 3rd Right",
		     "Left Bent Right Point", "Right Bent Left Point", "Power Stance Right", "Power Stance Left"
	};

/**
 * Tertiary labels used in MODE_2.
 */
private final String tertiaryNamesB[] =
{
	     "Don't Change", "Rond de Jambe Right", "Rond de Jambe Left", "Grand Plie", "Plie"
};

/**
 * Stance labels used in MODE_3.
 */
private final String stanceNamesC[] =
	{
		     "Don't Change", "Stand", "Mark Time", "Kneel Left", "Kneel Both Knees", "Kneel Right",
		     "Lean Left", "Lean Right", "Open 2nd Left", "Open 2nd Center", "Open 2nd Right", "Wide 2nd Left",
		     "Wide 2nd Center", "Wide 2nd Right", "Squat Left", "Squat Center", "Squat Right", "Sit", "Wide 2nd Squat",
		     "Feet Together", "Legs Crossed Left", "Legs Crossed Right", "Open 3rd Left", "Open 3rd Right",
		     "Left Bent Right Point", "Right Bent Left Point", "Power Stance Right", "Power Stance Left"
	};

/**
 * Tertiary labels used in MODE_3.
 */
private final String tertiaryNamesC[] =
{
	     "Don't Change", "Rond de Jambe Right", "Rond de Jambe Left", "Grand Plie", "Plie"
};

/**
 * Stance labels used in MODE_1 and MODE_0; the existing note in populateFrom relies on its
 * 28-entry length.
 */
private final String stanceNamesD[] =
	{
		     "Don't Change", "Stand", "Mark Time", "Kneel Left", "Kneel Both Knees",
		     "Kneel Right", "Lean Left", "Lean Right", "Open 2nd Left", "Open 2nd Center", "Open 2nd Right",
		     "Wide 2nd Left", "Wide 2nd Center", "Wide 2nd Right", "Squat Left", "Squat Center", "Squat Right", "Sit",
		     "Wide 2nd Squat", "Feet Together", "Legs Crossed Left", "Legs Crossed Right", "Open 3rd Left",
		     "Open 3rd Right", "Left Bent Right Point", "Right Bent Left Point", "Power Stance Right",
		     "Power Stance Left"
	};

/**
 * Tertiary labels used in MODE_1 and MODE_0.
 */
private final String tertiaryNamesD[] =
{
	     "Don't Change", "Rond de Jambe Right", "Rond de Jambe Left", "Grand Plie", "Plie"
};

/**
 * Five-pixel strip with an etched border, placed between primaryPicker and the body section title.
 */
private final JPanel topEtchedRow = new JPanel();

private final JPanel hornRow = new JPanel();
/**
 * Stand style choice with three fixed entries added in buildUi. Index 1 writes stand style 1 and
 * index 2 writes stand style 2, and the listeners tie index 2 to stance index 2.
 */
private final JComboBox hornCombo = new JComboBox<>();
private final JLabel hornLabel = new JLabel();
/**
 * Etched strip placed between secondaryPicker and the horn row.
 */
private final JPanel bottomEtchedRow = new JPanel();


/**
 * Builds the widgets without a host, so host stays null. An exception from buildUi is printed and
 * swallowed, which leaves a partly built panel.
 */
public VisualsPanel2() {
	try {
		buildUi();
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Stores the owning editor and builds the widgets. As in the other constructor, an exception from
 * buildUi is printed and the panel may be left partly built.
 */
public VisualsPanel2(VisualsEditorPanel h) 
{
	try 
	{
		this.host = h;
		buildUi();
	} 
	catch (Exception e) 
	{
		e.printStackTrace();	
	}
}

/**
 * Builds the widget tree and attaches the listeners. The order of body.add calls fixes the screen
 * order: title, the two equipment rows, primaryPicker, separator, body title, the two body rows,
 * secondaryPicker, separator, horn row. Only hornCombo gets entries here; populateFrom fills the
 * other four combos.
 */
private void buildUi() throws Exception 
	{
			this.setBorder(emptyBorder);
			this.setOpaque(true);
			this.setLayout(borderLayout11);
			this.add(body);
			body.setLayout(bodyLayout);
			
			
			bodyLayout.setHgap(0);
			bodyLayout.setVgap(2);
			body.add(firstRow, null);
			firstRow.setLayout(new BoxLayout(firstRow, BoxLayout.X_AXIS));
			firstRow.add(firstLabel, null);
			firstLabel.setFont(new Font("", Font.BOLD, 10));
			// Section titles and row labels come from StringResources by key, so the visible text
			// lives outside this class.
			firstLabel.setText(StringResources.getText("visualsEditor.PnlVisuals.1"));
			
			body.add(secondRow, null);
			secondRow.setLayout(new BoxLayout(secondRow, BoxLayout.X_AXIS));
			secondRow.setFont(new Font("", Font.PLAIN, 10));
			// Preferred height of 20 pixels for each combo row; the third, fifth and sixth rows
			// use the same value.
			secondRow.setPreferredSize(new Dimension(0, 20));
			secondRow.add(secondLabel, null);
			// The fixed 50-pixel label width lines up the combos in the equipment and body rows;
			// the horn label uses 80 instead.
			secondLabel.setPreferredSize(new Dimension(50, 0));
			secondLabel.setFont(new Font("", Font.PLAIN, 10));
			secondLabel.setText(StringResources.getText("visualsEditor.PnlVisuals.2"));
			secondRow.add(primaryCombo, null);
			primaryCombo.setFont(new Font("", Font.PLAIN, 10));
			primaryCombo.addActionListener
				(new ActionListener() 
					 {
					     @Override
					     public void actionPerformed(ActionEvent evt) 
					         {
						          // A nonzero primary choice resets the secondary combo to index
						          // 0, so the listeners keep at most one equipment combo nonzero.
						          // That reset fires the secondary listener, which sees index 0
						          // and leaves this combo alone.
						          if (primaryCombo.getSelectedIndex() > 0) secondaryCombo.setSelectedIndex(0);
						          primaryChanged = true;
						          // pickerChanged is raised too so that applyTo writes the picker
						          // count along with the new movement code.
						          pickerChanged = true;
						          // The picker mode depends on both equipment combos and on mode,
						          // so it is recomputed after every equipment change.
						          updatePrimaryChoice();
						          // The listener writes no performer data; values reach a
						          // PerformerVisuals only through applyTo.
						          host.enableApply();
					         }
					 } );
			
         body.add(thirdRow, null);
			thirdRow.setLayout(new BoxLayout(thirdRow, BoxLayout.X_AXIS));
			thirdRow.setPreferredSize(new Dimension(0, 20));
			thirdRow.add(thirdLabel, null);
			thirdLabel.setPreferredSize(new Dimension(50, 12));
			thirdLabel.setFont(new Font("", Font.PLAIN, 10));
			thirdLabel.setText(StringResources.getText("visualsEditor.PnlVisuals.3"));
			secondaryCombo.setFont(new Font("", Font.PLAIN, 10));
			thirdRow.add(secondaryCombo, null);
			secondaryCombo.addActionListener
					(new ActionListener() 
					{
					    @Override
					    public void actionPerformed(ActionEvent evt) 
					    {
					    	// Mirror of the primary listener. A nonzero secondary choice resets
					    	// primaryCombo to index 0, which fires the primary listener at index
					    	// 0, and that listener leaves this combo untouched.
					    	if (secondaryCombo.getSelectedIndex() > 0) primaryCombo.setSelectedIndex(0);
					    	primaryChanged = true;
					    	pickerChanged = true;
					    	updatePrimaryChoice();
					    	host.enableApply();
					    }
					});

			primaryPicker.setChangeListener
				(new ActionListener() 
				{
				    @Override
				    public void actionPerformed(ActionEvent evt) 
				    {
				    	// A count change alone raises both equipment flags. If both equipment
				    	// combos are at index 0, applyTo still skips the count write.
				    	pickerChanged = true;
				    	primaryChanged = true;
				    	host.enableApply();
				    }
				});
			
			body.add(primaryPicker, null);
			body.add(topEtchedRow, null);
			topEtchedRow.setLayout(new BoxLayout(topEtchedRow, BoxLayout.X_AXIS));
			topEtchedRow.setPreferredSize(new Dimension(0, 5));
			topEtchedRow.setBorder(BorderFactory.createEtchedBorder());
			
			body.add(fourthRow, null);
			fourthRow.setLayout(new BoxLayout(fourthRow, BoxLayout.X_AXIS));
			fourthRow.add(stanceLabel, null);
			stanceLabel.setFont(new Font("", Font.BOLD, 10));
			// Title of the body movement section; the fifth row holds stanceCombo and the sixth
			// row holds tertiaryCombo.
			stanceLabel.setText(StringResources.getText("visualsEditor.PnlVisuals.4"));
			
			body.add(fifthRow, null);
			fifthRow.setPreferredSize(new Dimension(0, 20));
			fifthRow.setLayout(new BoxLayout(fifthRow, BoxLayout.X_AXIS));
			fifthRow.add(tertiaryLabel, null);
			tertiaryLabel.setPreferredSize(new Dimension(50, 0));
			tertiaryLabel.setFont(new Font("", Font.PLAIN, 10));
			tertiaryLabel.setText(StringResources.getText("visualsEditor.PnlVisuals.5"));
			fifthRow.add(stanceCombo, null);
			stanceCombo.setFont(new Font("", Font.PLAIN, 10));
			
			stanceCombo.addActionListener(new ActionListener() 
				 {
				     @Override
				     public void actionPerformed(ActionEvent evt) 
				         {
						      // A nonzero stance clears the tertiary choice and moves the horn
						      // choice to index 1, and stance index 2 then moves it to index 2.
						      // Each horn change fires the horn listener, so hornChanged is set
						      // and applyTo's final stand style write matches the stance.
						      if (stanceCombo.getSelectedIndex() > 0) 
						    	{ tertiaryCombo.setSelectedIndex(0); hornCombo.setSelectedIndex(1);}
						      if (stanceCombo.getSelectedIndex() == 2) 
						    	{ hornCombo.setSelectedIndex(2); }
						      // Both body flags are raised so that applyTo writes the body
						      // movement and, through tertiaryChanged, its count.
						      stanceChanged = true;
						      tertiaryChanged = true;
						      updateSecondaryChoice();
						      host.enableApply();
				         }
				 });
			
			
			body.add(sixthRow, null);
			sixthRow.setPreferredSize(new Dimension(0, 20));
			sixthRow.setLayout(new BoxLayout(sixthRow, BoxLayout.X_AXIS));
			sixthRow.add(stanceRowLabel, null);
			stanceRowLabel.setPreferredSize(new Dimension(50, 0));
			stanceRowLabel.setFont(new Font("", Font.PLAIN, 10));
			stanceRowLabel.setText
			      (StringResources.getText("visualsEditor.PnlVisuals.6"));
			sixthRow.add(tertiaryCombo, null);
			tertiaryCombo.setFont(new Font("", Font.PLAIN, 10));
			tertiaryCombo.addActionListener
				 (new ActionListener() 
				  {
				     @Override
				     public void actionPerformed(ActionEvent evt) 
				     {
						  // A nonzero tertiary choice clears the stance choice and moves the horn
						  // choice to index 1, keeping stance and tertiary exclusive in the same
						  // way as the equipment pair.
						  if (tertiaryCombo.getSelectedIndex() > 0) 
						  	{ stanceCombo.setSelectedIndex(0); hornCombo.setSelectedIndex(1);}
						  tertiaryChanged = true;
						  stanceChanged = true;
						  updateSecondaryChoice();
						  host.enableApply();
				     }
				 } );
			
		secondaryPicker.setChangeListener
							(new ActionListener() 
							 {
							     @Override
							     public void actionPerformed(ActionEvent 
							    		 evt) 
							     {
							    	 // A body count change alone raises both body flags, so
							    	 // applyTo reaches the count write. If both body combos are at
							    	 // index 0, that write is skipped.
							    	 stanceChanged = true;
							    	 tertiaryChanged = true;
							    	 host.enableApply();
							     }
							 });
		body.add(secondaryPicker, null);
		body.add(bottomEtchedRow, null);
		bottomEtchedRow.setLayout
		       (new BoxLayout(bottomEtchedRow, BoxLayout.X_AXIS));
		bottomEtchedRow.setPreferredSize(new Dimension(0, 5));
		bottomEtchedRow.setBorder(BorderFactory.createEtchedBorder());
		
		body.add(hornRow, null);
		
		
		
		hornRow.setLayout(new BoxLayout(hornRow, BoxLayout.X_AXIS));
		hornRow.add(hornLabel, null);
		hornLabel.setPreferredSize(new Dimension(80, 0));
		hornLabel.setFont(new Font("", Font.PLAIN, 10));
		hornLabel.setText(StringResources.getText("visualsEditor.PnlVisuals.7"));
		
		hornRow.add(hornCombo, null);
		hornCombo.setFont(new Font("", Font.PLAIN, 10));
		// Entries are added before the listener is attached, so filling the list does not fire it.
		// Their order fixes the meaning of indexes 1 and 2 in applyTo, populateFrom and the stance
		// listener.
		hornCombo.addItem(StringResources.getText("visualsEditor.DontChange")); 
		hornCombo.addItem(StringResources.getText("visualsEditor.PnlStand.2")); 
		hornCombo.addItem(StringResources.getText("visualsEditor.PnlStand.1"));
	
		hornCombo.addActionListener
							 (new ActionListener() 
							  {
							     @Override
							     public void actionPerformed(ActionEvent evt) 
							     {
									  // Horn index 2 also selects stance index 2, and both write
									  // stand style 2 in applyTo. The stance listener makes the
									  // reverse link.
									  if(hornCombo.getSelectedIndex() == 2)
										stanceCombo.setSelectedIndex(2);
									  hornChanged = true;
									  host.enableApply();
							     }
							 } );
}


 /**
  * Returns the equipment group shared by every performer, or 0 when any performer lacks alt data
  * or the groups differ; an empty layer falls back to the profile's group. The byte -2 marks that
  * no group has been seen yet. Example: groups 5, 5, 5 give 5, while 5, 1 give 0. populateFrom
  * maps 4, 5 and 1 to a mode, and other results give MODE_0.
  */
 private int commonPrimaryValue(Layer layer) 
 {
    if (layer.isEmpty()) { return host.getProfileSettings().getEquipmentGroup(); }
    byte common = (byte)-2;
    for (Performer visual : (Iterable<Performer>) layer)
    {  
	      if ( ! visual.hasAltData()) { return 0; } else 
	      {
		      byte value = visual.getAltData().getEquipmentGroup();
		      if (common == (byte)-2) { common = value; } 
		      else if (value != common) { return 0; }
	      }
    }
    return (int)common;
  }


/**
 * True when the layer is not empty and every performer that has alt data is in equipment group 2
 * or 3; performers without alt data are skipped. Example: groups 2, 3, 2 give true, while 2, 4
 * give false. populateFrom checks this before the shared group, so such a layer always gets
 * MODE_2.
 */
private boolean isUniformPose(Layer layer) 
  {
    if (layer.isEmpty()) { return false; }
    boolean otherThanPoseA = false;
    for (Performer visual : (Iterable<Performer>) layer)
  	    { 
	    	 if ( ! visual.hasAltData()) {  } else 
	         {
	              byte value = visual.getAltData().getEquipmentGroup();
	              if (value != 3 && value != 2) otherThanPoseA = true;
	         }
  	    }
    return ! otherThanPoseA;
  }

  
 /**
  * Chooses primaryPicker's mode. It is none when both equipment combos are at index 0, speed when
  * MODE_4 has secondary index 1 selected, and count otherwise. Example: MODE_2 with primary index
  * 5 gives count, and MODE_4 with the spin entry gives speed.
  */
 private void updatePrimaryChoice() 
	  {
	    if (primaryCombo.getSelectedIndex() == 0 && secondaryCombo.getSelectedIndex() == 0) 
	    	{ primaryPicker.setMode(SpeedPanel.MODE_NONE); } 
	    else if (secondaryCombo.getSelectedIndex() == 1 && mode == MODE_4) 
	    	{ primaryPicker.setMode(SpeedPanel.MODE_SPEED); } 
	    else { primaryPicker.setMode(SpeedPanel.MODE_COUNT); }
	  }
	
 /**
  * Chooses secondaryPicker's mode: none when both body combos are at index 0, count otherwise.
  * There is no speed case for the body picker.
  */
 private void updateSecondaryChoice() 
	  {
	    if (stanceCombo.getSelectedIndex() == 0 && tertiaryCombo.getSelectedIndex() == 0)
	    {  secondaryPicker.setMode(SpeedPanel.MODE_NONE);  } 
	    else { secondaryPicker.setMode(SpeedPanel.MODE_COUNT); }
	  }

 void primaryHook() 
 {
  }

 void stanceHook() {
  }

    /**
     * Writes the pending choices into one PerformerVisuals. Exactly one mode block runs, chosen by
     * mode, and the horn block always follows. Inside a block each group is written only when its
     * flag is set, and index 0 writes no movement. The flags are cleared at the end, so a second
     * call with no new user input writes nothing.
     */
    void applyTo(PerformerVisuals visual) {
    if (mode == MODE_2) 
    {
      if (primaryChanged) 
      { 
    	  // In every mode but MODE_0, a pending equipment write first resets applied; only the
    	  // MODE_4 speed path sets it back to true.
    	  applied = false;
        if (primaryCombo.getSelectedIndex() == 0) {}
        else {
          // Index-to-code table for primaryHornNames. Indexes 1 to 3 write codes 1 to 3, and
          // indexes 4 to 18 write the 2500-range codes in label order; for example, index 5 writes
          // 2511 and index 18 writes 2507.
          if (primaryCombo.getSelectedIndex() == 1) visual.setEquipmentMovement(1);
          else if (primaryCombo.getSelectedIndex() == 2) visual.setEquipmentMovement(2);
          else if (primaryCombo.getSelectedIndex() == 3) visual.setEquipmentMovement(3);
          else if (primaryCombo.getSelectedIndex() == 4) visual.setEquipmentMovement(2500);
          else if (primaryCombo.getSelectedIndex() == 5) visual.setEquipmentMovement(2511);
          else if (primaryCombo.getSelectedIndex() == 6) visual.setEquipmentMovement(2512);
          else if (primaryCombo.getSelectedIndex() == 7) visual.setEquipmentMovement(2517);
          else if (primaryCombo.getSelectedIndex() == 8) visual.setEquipmentMovement(2508);
          else if (primaryCombo.getSelectedIndex() == 9) visual.setEquipmentMovement(2509);
          else if (primaryCombo.getSelectedIndex() == 10) visual.setEquipmentMovement(2516);
          else if (primaryCombo.getSelectedIndex() == 11) visual.setEquipmentMovement(2510);
          else if (primaryCombo.getSelectedIndex() == 12) visual.setEquipmentMovement(2515);
          else if (primaryCombo.getSelectedIndex() == 13) visual.setEquipmentMovement(2501);
          else if (primaryCombo.getSelectedIndex() == 14) visual.setEquipmentMovement(2514);
          else if (primaryCombo.getSelectedIndex() == 15) visual.setEquipmentMovement(2502);
          else if (primaryCombo.getSelectedIndex() == 16) visual.setEquipmentMovement(2503);
          else if (primaryCombo.getSelectedIndex() == 17) visual.setEquipmentMovement(2506);
          else if (primaryCombo.getSelectedIndex() == 18) visual.setEquipmentMovement(2507);
        }
        if (secondaryCombo.getSelectedIndex() == 0) {}
        else {
            
          // Secondary index 1 writes 250 and index 2 writes 251. Because the listeners keep the
          // equipment combos exclusive, this block and the primary table never both write.
          if (secondaryCombo.getSelectedIndex() == 1) 
          {
        	  visual.setEquipmentMovement(250);
          }
          
          if (secondaryCombo.getSelectedIndex() == 2) 
          {  
        	  visual.setEquipmentMovement(251);
          } 
          
          
        }
        // In this mode the count write sits inside the primaryChanged block. Every listener that
        // sets pickerChanged also sets primaryChanged, so the write is still reached.
        if (pickerChanged) { 
          if (secondaryCombo.getSelectedIndex() == 0 && primaryCombo.getSelectedIndex() == 0) {}
          else {
            visual.setEquipmentMoveCounts(primaryPicker.getCount());
          }
        }
      }
      if (stanceChanged) {
        if (stanceCombo.getSelectedIndex() == 0) {}
        else {
          // Stance index-to-code table, the same in every mode. It is not the identity: index 4
          // gives 18, indexes 8 and 9 give 9 and 8, 11 and 12 give 12 and 11, 14 and 15 give 15
          // and 14, and indexes 18 to 27 give 19 to 28. populateFrom holds the inverse.
          if (stanceCombo.getSelectedIndex() == 1) visual.setBodyMovement(1);
          if (stanceCombo.getSelectedIndex() == 2) visual.setStandStyle(2);
          if (stanceCombo.getSelectedIndex() == 3) visual.setBodyMovement(4);
          if (stanceCombo.getSelectedIndex() == 4) visual.setBodyMovement(18);
          
          if (stanceCombo.getSelectedIndex() == 5) visual.setBodyMovement(5);
          if (stanceCombo.getSelectedIndex() == 6) visual.setBodyMovement(6);
          if (stanceCombo.getSelectedIndex() == 7) visual.setBodyMovement(7);
          if (stanceCombo.getSelectedIndex() == 8) visual.setBodyMovement(9);
          
          if (stanceCombo.getSelectedIndex() == 9) visual.setBodyMovement(8);
          if (stanceCombo.getSelectedIndex() == 10) visual.setBodyMovement(10);
          if (stanceCombo.getSelectedIndex() == 11) visual.setBodyMovement(12);
          if (stanceCombo.getSelectedIndex() == 12) visual.setBodyMovement(11);
          
          if (stanceCombo.getSelectedIndex() == 13) visual.setBodyMovement(13);
          if (stanceCombo.getSelectedIndex() == 14) visual.setBodyMovement(15);
          if (stanceCombo.getSelectedIndex() == 15) visual.setBodyMovement(14);
          if (stanceCombo.getSelectedIndex() == 16) visual.setBodyMovement(16);
          
          if (stanceCombo.getSelectedIndex() == 17) visual.setBodyMovement(17);
          if (stanceCombo.getSelectedIndex() == 18) visual.setBodyMovement(19);
          if (stanceCombo.getSelectedIndex() == 19) visual.setBodyMovement(20);
          if (stanceCombo.getSelectedIndex() == 20) visual.setBodyMovement(21);
                    
          if (stanceCombo.getSelectedIndex() == 21) visual.setBodyMovement(22);
          if (stanceCombo.getSelectedIndex() == 22) visual.setBodyMovement(23);
          if (stanceCombo.getSelectedIndex() == 23) visual.setBodyMovement(24);
          if (stanceCombo.getSelectedIndex() == 24) visual.setBodyMovement(25);
          if (stanceCombo.getSelectedIndex() == 25) visual.setBodyMovement(26);
          
          if (stanceCombo.getSelectedIndex() == 26) visual.setBodyMovement(27);
          if (stanceCombo.getSelectedIndex() == 27) visual.setBodyMovement(28);
        }
        if (tertiaryCombo.getSelectedIndex() == 0) {
        }
        else {
          // Tertiary indexes 1 to 4 write body movement codes 500 to 503, in the same field that
          // the stance table writes. The listeners keep stance and tertiary exclusive, so only one
          // of them writes.
          if (tertiaryCombo.getSelectedIndex() == 1) visual.setBodyMovement(500);
          if (tertiaryCombo.getSelectedIndex() == 2) visual.setBodyMovement(501);
          if (tertiaryCombo.getSelectedIndex() == 3) visual.setBodyMovement(502);
          if (tertiaryCombo.getSelectedIndex() == 4) visual.setBodyMovement(503);
        }
        // The body count is gated by tertiaryChanged, which is nested in stanceChanged. It is
        // skipped when both body combos are at index 0.
        if (tertiaryChanged) {
          if (tertiaryCombo.getSelectedIndex() == 0 && stanceCombo.getSelectedIndex() == 0) {
          }
          else {
          visual.setBodyMoveCounts(secondaryPicker.getCount());
          }
        }
      }
      
    }
    
// MODE_3 has the same structure as MODE_2 but no secondary write, because its second list holds
// only "Don't Change".
if (mode == MODE_3) 
{
  if (primaryChanged) 
  { 
	  applied = false;
    if (primaryCombo.getSelectedIndex() == 0) {}
    else {
      // Index-to-code table for primaryPoseNames. Index 1 writes 3001, index 2 writes 3000, and
      // indexes 3 to 17 write the 2500-range codes; for example, index 3 writes 2500.
      if (primaryCombo.getSelectedIndex() == 1) visual.setEquipmentMovement(3001);
      else if (primaryCombo.getSelectedIndex() == 2) visual.setEquipmentMovement(3000);
      else if (primaryCombo.getSelectedIndex() == 3) visual.setEquipmentMovement(2500);
      else if (primaryCombo.getSelectedIndex() == 4) visual.setEquipmentMovement(2511);
      else if (primaryCombo.getSelectedIndex() == 5) visual.setEquipmentMovement(2512);
      else if (primaryCombo.getSelectedIndex() == 6) visual.setEquipmentMovement(2517);
      else if (primaryCombo.getSelectedIndex() == 7) visual.setEquipmentMovement(2508);
      else if (primaryCombo.getSelectedIndex() == 8) visual.setEquipmentMovement(2509);
      else if (primaryCombo.getSelectedIndex() == 9) visual.setEquipmentMovement(2516);
      else if (primaryCombo.getSelectedIndex() == 10) visual.setEquipmentMovement(2510);
      else if (primaryCombo.getSelectedIndex() == 11) visual.setEquipmentMovement(2515);
      else if (primaryCombo.getSelectedIndex() == 12) visual.setEquipmentMovement(2501);
      else if (primaryCombo.getSelectedIndex() == 13) visual.setEquipmentMovement(2514);
      else if (primaryCombo.getSelectedIndex() == 14) visual.setEquipmentMovement(2502);
      else if (primaryCombo.getSelectedIndex() == 15) visual.setEquipmentMovement(2503);
      else if (primaryCombo.getSelectedIndex() == 16) visual.setEquipmentMovement(2506);
      else if (primaryCombo.getSelectedIndex() == 17) visual.setEquipmentMovement(2507);
    }
    if (pickerChanged) { 
      // The count condition still checks the secondary index, which is always 0 in this mode, so
      // in practice only the primary choice decides the write.
      if (secondaryCombo.getSelectedIndex() == 0 && primaryCombo.getSelectedIndex() == 0) {}
      else {
        visual.setEquipmentMoveCounts(primaryPicker.getCount());
      }
    }
  }
  // The body handling matches MODE_2: the same stance and tertiary tables and the same count gate.
  if (stanceChanged) {
    if (stanceCombo.getSelectedIndex() == 0) {}
    else {
      if (stanceCombo.getSelectedIndex() == 1) visual.setBodyMovement(1);
      if (stanceCombo.getSelectedIndex() == 2) visual.setStandStyle(2);
      if (stanceCombo.getSelectedIndex() == 3) visual.setBodyMovement(4);
      if (stanceCombo.getSelectedIndex() == 4) visual.setBodyMovement(18);
      
      if (stanceCombo.getSelectedIndex() == 5) visual.setBodyMovement(5);
      if (stanceCombo.getSelectedIndex() == 6) visual.setBodyMovement(6);
      if (stanceCombo.getSelectedIndex() == 7) visual.setBodyMovement(7);
      if (stanceCombo.getSelectedIndex() == 8) visual.setBodyMovement(9);
      
      if (stanceCombo.getSelectedIndex() == 9) visual.setBodyMovement(8);
      if (stanceCombo.getSelectedIndex() == 10) visual.setBodyMovement(10);
      if (stanceCombo.getSelectedIndex() == 11) visual.setBodyMovement(12);
      if (stanceCombo.getSelectedIndex() == 12) visual.setBodyMovement(11);
      
      if (stanceCombo.getSelectedIndex() == 13) visual.setBodyMovement(13);
      if (stanceCombo.getSelectedIndex() == 14) visual.setBodyMovement(15);
      if (stanceCombo.getSelectedIndex() == 15) visual.setBodyMovement(14);
      if (stanceCombo.getSelectedIndex() == 16) visual.setBodyMovement(16);
      
      if (stanceCombo.getSelectedIndex() == 17) visual.setBodyMovement(17);
      if (stanceCombo.getSelectedIndex() == 18) visual.setBodyMovement(19);
      if (stanceCombo.getSelectedIndex() == 19) visual.setBodyMovement(20);
      if (stanceCombo.getSelectedIndex() == 20) visual.setBodyMovement(21);
                
      if (stanceCombo.getSelectedIndex() == 21) visual.setBodyMovement(22);
      if (stanceCombo.getSelectedIndex() == 22) visual.setBodyMovement(23);
      if (stanceCombo.getSelectedIndex() == 23) visual.setBodyMovement(24);
      if (stanceCombo.getSelectedIndex() == 24) visual.setBodyMovement(25);
      if (stanceCombo.getSelectedIndex() == 25) visual.setBodyMovement(26);
      
      if (stanceCombo.getSelectedIndex() == 26) visual.setBodyMovement(27);
      if (stanceCombo.getSelectedIndex() == 27) visual.setBodyMovement(28);
    }
    if (tertiaryCombo.getSelectedIndex() == 0) {
    }
    else {
      if (tertiaryCombo.getSelectedIndex() == 1) visual.setBodyMovement(500);
      if (tertiaryCombo.getSelectedIndex() == 2) visual.setBodyMovement(501);
      if (tertiaryCombo.getSelectedIndex() == 3) visual.setBodyMovement(502);
      if (tertiaryCombo.getSelectedIndex() == 4) visual.setBodyMovement(503);
    }
    if (tertiaryChanged) {
      if (tertiaryCombo.getSelectedIndex() == 0 && stanceCombo.getSelectedIndex() == 0) {
      }
      else {
      visual.setBodyMoveCounts(secondaryPicker.getCount());
      }
    }
  }
  
}
    
    // MODE_4 equipment table: indexes 1 to 3 write 1000, 2513 and 1002, indexes 4 to 18 write the
    // 2500-range codes, and index 19 writes 2521.
    if (mode == MODE_4) {
      if (primaryChanged) { applied = false;
        if (primaryCombo.getSelectedIndex() == 0) {}
        else { 
          if (primaryCombo.getSelectedIndex() == 1) visual.setEquipmentMovement(1000);
          else if (primaryCombo.getSelectedIndex() == 2) visual.setEquipmentMovement(2513);
          else if (primaryCombo.getSelectedIndex() == 3) visual.setEquipmentMovement(1002);
          else if (primaryCombo.getSelectedIndex() == 4) visual.setEquipmentMovement(2500);
          else if (primaryCombo.getSelectedIndex() == 5) visual.setEquipmentMovement(2511);
          else if (primaryCombo.getSelectedIndex() == 6) visual.setEquipmentMovement(2512);
          else if (primaryCombo.getSelectedIndex() == 7) visual.setEquipmentMovement(2517);
          else if (primaryCombo.getSelectedIndex() == 8) visual.setEquipmentMovement(2508);
          else if (primaryCombo.getSelectedIndex() == 9) visual.setEquipmentMovement(2509);
          else if (primaryCombo.getSelectedIndex() == 10) visual.setEquipmentMovement(2516);
          else if (primaryCombo.getSelectedIndex() == 11) visual.setEquipmentMovement(2510);
          else if (primaryCombo.getSelectedIndex() == 12) visual.setEquipmentMovement(2515);
          else if (primaryCombo.getSelectedIndex() == 13) visual.setEquipmentMovement(2501);
          else if (primaryCombo.getSelectedIndex() == 14) visual.setEquipmentMovement(2514);
          else if (primaryCombo.getSelectedIndex() == 15) visual.setEquipmentMovement(2502);
          else if (primaryCombo.getSelectedIndex() == 16) visual.setEquipmentMovement(2503);
          else if (primaryCombo.getSelectedIndex() == 17) visual.setEquipmentMovement(2506);
          else if (primaryCombo.getSelectedIndex() == 18) visual.setEquipmentMovement(2507);
          else if (primaryCombo.getSelectedIndex() == 19) visual.setEquipmentMovement(2521); 
        }
        if (secondaryCombo.getSelectedIndex() == 0) {}
        else {
          // Secondary index 1 writes the picker's current speed code instead of a fixed code, and
          // it is the only path that sets applied to true.
          if (secondaryCombo.getSelectedIndex() == 1){ 
            visual.setEquipmentMovement(primaryPicker.getSpeedCode());
            applied = true;
          } else applied = false;
          // Indexes 2 to 10 write 1008 plus the index; for example, index 2 writes 1010 and index
          // 10 writes 1018. populateFrom maps the same codes back to these indexes.
          if (secondaryCombo.getSelectedIndex() == 2) visual.setEquipmentMovement(1010);
          if (secondaryCombo.getSelectedIndex() == 3) visual.setEquipmentMovement(1011);
          if (secondaryCombo.getSelectedIndex() == 4) visual.setEquipmentMovement(1012);
          if (secondaryCombo.getSelectedIndex() == 5) visual.setEquipmentMovement(1013);
          if (secondaryCombo.getSelectedIndex() == 6) visual.setEquipmentMovement(1014);
          if (secondaryCombo.getSelectedIndex() == 7) visual.setEquipmentMovement(1015);
          if (secondaryCombo.getSelectedIndex() == 8) visual.setEquipmentMovement(1016);
          if (secondaryCombo.getSelectedIndex() == 9) visual.setEquipmentMovement(1017);
          if (secondaryCombo.getSelectedIndex() == 10) visual.setEquipmentMovement(1018);
        }
      }
      // Unlike MODE_2 and MODE_3, this count write is checked outside the primaryChanged block, so
      // it depends on pickerChanged alone.
      if (pickerChanged) { 
        if (secondaryCombo.getSelectedIndex() == 0 && primaryCombo.getSelectedIndex() == 0) {}
        else {
          visual.setEquipmentMoveCounts(primaryPicker.getCount());
        }
      }
      // The body handling matches the other modes: the stance table, the tertiary codes 500 to 503
      // and the gated count write.
      if (stanceChanged) {
        if (stanceCombo.getSelectedIndex() == 0) {}
        else {
          if (stanceCombo.getSelectedIndex() == 1) visual.setBodyMovement(1);
          if (stanceCombo.getSelectedIndex() == 2) visual.setStandStyle(2);
          if (stanceCombo.getSelectedIndex() == 3) visual.setBodyMovement(4);
          if (stanceCombo.getSelectedIndex() == 4) visual.setBodyMovement(18);
          
          if (stanceCombo.getSelectedIndex() == 5) visual.setBodyMovement(5);
          if (stanceCombo.getSelectedIndex() == 6) visual.setBodyMovement(6);
          if (stanceCombo.getSelectedIndex() == 7) visual.setBodyMovement(7);
          if (stanceCombo.getSelectedIndex() == 8) visual.setBodyMovement(9);
          
          if (stanceCombo.getSelectedIndex() == 9) visual.setBodyMovement(8);
          if (stanceCombo.getSelectedIndex() == 10) visual.setBodyMovement(10);
          if (stanceCombo.getSelectedIndex() == 11) visual.setBodyMovement(12);
          if (stanceCombo.getSelectedIndex() == 12) visual.setBodyMovement(11);
          
          if (stanceCombo.getSelectedIndex() == 13) visual.setBodyMovement(13);
          if (stanceCombo.getSelectedIndex() == 14) visual.setBodyMovement(15);
          if (stanceCombo.getSelectedIndex() == 15) visual.setBodyMovement(14);
          if (stanceCombo.getSelectedIndex() == 16) visual.setBodyMovement(16);
          
          if (stanceCombo.getSelectedIndex() == 17) visual.setBodyMovement(17);
          if (stanceCombo.getSelectedIndex() == 18) visual.setBodyMovement(19);
          if (stanceCombo.getSelectedIndex() == 19) visual.setBodyMovement(20);
          if (stanceCombo.getSelectedIndex() == 20) visual.setBodyMovement(21);
                    
          if (stanceCombo.getSelectedIndex() == 21) visual.setBodyMovement(22);
          if (stanceCombo.getSelectedIndex() == 22) visual.setBodyMovement(23);
          if (stanceCombo.getSelectedIndex() == 23) visual.setBodyMovement(24);
          if (stanceCombo.getSelectedIndex() == 24) visual.setBodyMovement(25);
          if (stanceCombo.getSelectedIndex() == 25) visual.setBodyMovement(26);
          
          if (stanceCombo.getSelectedIndex() == 26) visual.setBodyMovement(27);
          if (stanceCombo.getSelectedIndex() == 27) visual.setBodyMovement(28);
        }
        if (tertiaryCombo.getSelectedIndex() == 0) {
        }
        else {
          if (tertiaryCombo.getSelectedIndex() == 1) visual.setBodyMovement(500);
          if (tertiaryCombo.getSelectedIndex() == 2) visual.setBodyMovement(501);
          if (tertiaryCombo.getSelectedIndex() == 3) visual.setBodyMovement(502);
          if (tertiaryCombo.getSelectedIndex() == 4) visual.setBodyMovement(503);
        }
        if (tertiaryChanged) {
          if (stanceCombo.getSelectedIndex() == 0 && tertiaryCombo.getSelectedIndex() == 0) {
          }
          else { 
          visual.setBodyMoveCounts(secondaryPicker.getCount());
          }
        }
      }
      
    }
    // MODE_1 equipment table for primaryAllNames. Indexes 1 to 15 write the 2500-range pose codes
    // in label order, and indexes 16 onward write 2513, 2518, 2519, 2520 and 2521.
    if (mode == MODE_1) {
      if (primaryChanged) { applied = false;
        if (primaryCombo.getSelectedIndex() == 0) {}
        else {
          if (primaryCombo.getSelectedIndex() == 1) visual.setEquipmentMovement(2500);
          else if (primaryCombo.getSelectedIndex() == 2) visual.setEquipmentMovement(2511);
          else if (primaryCombo.getSelectedIndex() == 3) visual.setEquipmentMovement(2512);
          else if (primaryCombo.getSelectedIndex() == 4) visual.setEquipmentMovement(2517);
          else if (primaryCombo.getSelectedIndex() == 5) visual.setEquipmentMovement(2508);
          else if (primaryCombo.getSelectedIndex() == 6) visual.setEquipmentMovement(2509);
          else if (primaryCombo.getSelectedIndex() == 7) visual.setEquipmentMovement(2516);
          else if (primaryCombo.getSelectedIndex() == 8) visual.setEquipmentMovement(2510);
          else if (primaryCombo.getSelectedIndex() == 9) visual.setEquipmentMovement(2515);
          else if (primaryCombo.getSelectedIndex() == 10) visual.setEquipmentMovement(2501);
          else if (primaryCombo.getSelectedIndex() == 11) visual.setEquipmentMovement(2514);
          else if (primaryCombo.getSelectedIndex() == 12) visual.setEquipmentMovement(2502);
          else if (primaryCombo.getSelectedIndex() == 13) visual.setEquipmentMovement(2503);
          else if (primaryCombo.getSelectedIndex() == 14) visual.setEquipmentMovement(2506);
          else if (primaryCombo.getSelectedIndex() == 15) visual.setEquipmentMovement(2507);
          else if (primaryCombo.getSelectedIndex() == 16) visual.setEquipmentMovement(2513);
          else if (primaryCombo.getSelectedIndex() == 17) visual.setEquipmentMovement(2518);
          else if (primaryCombo.getSelectedIndex() == 18) visual.setEquipmentMovement(2519);
          else if (primaryCombo.getSelectedIndex() == 19) visual.setEquipmentMovement(2520);
          else if (primaryCombo.getSelectedIndex() == 20) visual.setEquipmentMovement(2521);
        }
      }
      // There is no secondary write in this mode; the count condition includes the secondary
      // index, which stays at 0 with the one-entry list.
      if (pickerChanged) { 
        if (primaryCombo.getSelectedIndex() == 0 && secondaryCombo.getSelectedIndex() == 0) {}
        else {
          visual.setEquipmentMoveCounts(primaryPicker.getCount());
        }
      }
      // The body table is the shared stance table, with an extra entry for index 28.
      if (stanceChanged) {
        if (stanceCombo.getSelectedIndex() == 0) {}
        else {
          if (stanceCombo.getSelectedIndex() == 1) visual.setBodyMovement(1);
          if (stanceCombo.getSelectedIndex() == 2) visual.setStandStyle(2);
          if (stanceCombo.getSelectedIndex() == 3) visual.setBodyMovement(4);
          if (stanceCombo.getSelectedIndex() == 4) visual.setBodyMovement(18);
          
          if (stanceCombo.getSelectedIndex() == 5) visual.setBodyMovement(5);
          if (stanceCombo.getSelectedIndex() == 6) visual.setBodyMovement(6);
          if (stanceCombo.getSelectedIndex() == 7) visual.setBodyMovement(7);
          if (stanceCombo.getSelectedIndex() == 8) visual.setBodyMovement(9);
          
          if (stanceCombo.getSelectedIndex() == 9) visual.setBodyMovement(8);
          if (stanceCombo.getSelectedIndex() == 10) visual.setBodyMovement(10);
          if (stanceCombo.getSelectedIndex() == 11) visual.setBodyMovement(12);
          if (stanceCombo.getSelectedIndex() == 12) visual.setBodyMovement(11);
          
          if (stanceCombo.getSelectedIndex() == 13) visual.setBodyMovement(13);
          if (stanceCombo.getSelectedIndex() == 14) visual.setBodyMovement(15);
          if (stanceCombo.getSelectedIndex() == 15) visual.setBodyMovement(14);
          if (stanceCombo.getSelectedIndex() == 16) visual.setBodyMovement(16);
          
          if (stanceCombo.getSelectedIndex() == 17) visual.setBodyMovement(17);
          if (stanceCombo.getSelectedIndex() == 18) visual.setBodyMovement(19);
          if (stanceCombo.getSelectedIndex() == 19) visual.setBodyMovement(20);
          if (stanceCombo.getSelectedIndex() == 20) visual.setBodyMovement(21);
                    
          if (stanceCombo.getSelectedIndex() == 21) visual.setBodyMovement(22);
          if (stanceCombo.getSelectedIndex() == 22) visual.setBodyMovement(23);
          if (stanceCombo.getSelectedIndex() == 23) visual.setBodyMovement(24);
          if (stanceCombo.getSelectedIndex() == 24) visual.setBodyMovement(25);
          if (stanceCombo.getSelectedIndex() == 25) visual.setBodyMovement(26);
          
          if (stanceCombo.getSelectedIndex() == 26) visual.setBodyMovement(27);
          if (stanceCombo.getSelectedIndex() == 27) visual.setBodyMovement(28);
          if (stanceCombo.getSelectedIndex() == 28) visual.setBodyMovement(2520);
        }
        if (tertiaryCombo.getSelectedIndex() == 0) {}
        else {
          if (tertiaryCombo.getSelectedIndex() == 1) visual.setBodyMovement(500);
          if (tertiaryCombo.getSelectedIndex() == 2) visual.setBodyMovement(501);
          if (tertiaryCombo.getSelectedIndex() == 3) visual.setBodyMovement(502);
          if (tertiaryCombo.getSelectedIndex() == 4) visual.setBodyMovement(503);
        }
        if (tertiaryChanged) {
          if (stanceCombo.getSelectedIndex() == 0 && tertiaryCombo.getSelectedIndex() == 0) {}
          else {
            visual.setBodyMoveCounts(secondaryPicker.getCount());
          }
        }
      }
    }
    // MODE_0 is the fallback for layers with no recognized shared group. It uses the same tables
    // as MODE_1 and does not reset applied.
    if (mode == MODE_0) {
      if (primaryChanged) {
        if (primaryCombo.getSelectedIndex() == 0) {}
        else {
          if (primaryCombo.getSelectedIndex() == 1) visual.setEquipmentMovement(2500);
          else if (primaryCombo.getSelectedIndex() == 2) visual.setEquipmentMovement(2511);
          else if (primaryCombo.getSelectedIndex() == 3) visual.setEquipmentMovement(2512);
          else if (primaryCombo.getSelectedIndex() == 4) visual.setEquipmentMovement(2517);
          else if (primaryCombo.getSelectedIndex() == 5) visual.setEquipmentMovement(2508);
          else if (primaryCombo.getSelectedIndex() == 6) visual.setEquipmentMovement(2509);
          else if (primaryCombo.getSelectedIndex() == 7) visual.setEquipmentMovement(2516);
          else if (primaryCombo.getSelectedIndex() == 8) visual.setEquipmentMovement(2510);
          else if (primaryCombo.getSelectedIndex() == 9) visual.setEquipmentMovement(2515);
          else if (primaryCombo.getSelectedIndex() == 10) visual.setEquipmentMovement(2501);
          else if (primaryCombo.getSelectedIndex() == 11) visual.setEquipmentMovement(2514);
          else if (primaryCombo.getSelectedIndex() == 12) visual.setEquipmentMovement(2502);
          else if (primaryCombo.getSelectedIndex() == 13) visual.setEquipmentMovement(2503);
          else if (primaryCombo.getSelectedIndex() == 14) visual.setEquipmentMovement(2506);
          else if (primaryCombo.getSelectedIndex() == 15) visual.setEquipmentMovement(2507);
          else if (primaryCombo.getSelectedIndex() == 16) visual.setEquipmentMovement(2513);
          else if (primaryCombo.getSelectedIndex() == 17) visual.setEquipmentMovement(2518);
          else if (primaryCombo.getSelectedIndex() == 18) visual.setEquipmentMovement(2519);
          else if (primaryCombo.getSelectedIndex() == 19) visual.setEquipmentMovement(2520);
          else if (primaryCombo.getSelectedIndex() == 19) visual.setEquipmentMovement(2521);
          
        }
      }
      if (pickerChanged) { 
        if (primaryCombo.getSelectedIndex() == 0 && secondaryCombo.getSelectedIndex() == 0) {}
        else {
          visual.setEquipmentMoveCounts(primaryPicker.getCount());
        }
      }
      if (stanceChanged) {
        if (stanceCombo.getSelectedIndex() == 0) {}
        else {
          if (stanceCombo.getSelectedIndex() == 1) visual.setBodyMovement(1);
          if (stanceCombo.getSelectedIndex() == 2) visual.setStandStyle(2);
          if (stanceCombo.getSelectedIndex() == 3) visual.setBodyMovement(4);
          if (stanceCombo.getSelectedIndex() == 4) visual.setBodyMovement(18);
          
          if (stanceCombo.getSelectedIndex() == 5) visual.setBodyMovement(5);
          if (stanceCombo.getSelectedIndex() == 6) visual.setBodyMovement(6);
          if (stanceCombo.getSelectedIndex() == 7) visual.setBodyMovement(7);
          if (stanceCombo.getSelectedIndex() == 8) visual.setBodyMovement(9);
          
          if (stanceCombo.getSelectedIndex() == 9) visual.setBodyMovement(8);
          if (stanceCombo.getSelectedIndex() == 10) visual.setBodyMovement(10);
          if (stanceCombo.getSelectedIndex() == 11) visual.setBodyMovement(12);
          if (stanceCombo.getSelectedIndex() == 12) visual.setBodyMovement(11);
          
          if (stanceCombo.getSelectedIndex() == 13) visual.setBodyMovement(13);
          if (stanceCombo.getSelectedIndex() == 14) visual.setBodyMovement(15);
          if (stanceCombo.getSelectedIndex() == 15) visual.setBodyMovement(14);
          if (stanceCombo.getSelectedIndex() == 16) visual.setBodyMovement(16);
          
          if (stanceCombo.getSelectedIndex() == 17) visual.setBodyMovement(17);
          if (stanceCombo.getSelectedIndex() == 18) visual.setBodyMovement(19);
          if (stanceCombo.getSelectedIndex() == 19) visual.setBodyMovement(20);
          if (stanceCombo.getSelectedIndex() == 20) visual.setBodyMovement(21);
                    
          if (stanceCombo.getSelectedIndex() == 21) visual.setBodyMovement(22);
          if (stanceCombo.getSelectedIndex() == 22) visual.setBodyMovement(23);
          if (stanceCombo.getSelectedIndex() == 23) visual.setBodyMovement(24);
          if (stanceCombo.getSelectedIndex() == 24) visual.setBodyMovement(25);
          if (stanceCombo.getSelectedIndex() == 25) visual.setBodyMovement(26);
          
          if (stanceCombo.getSelectedIndex() == 26) visual.setBodyMovement(27);
          if (stanceCombo.getSelectedIndex() == 27) visual.setBodyMovement(28);
          if (stanceCombo.getSelectedIndex() == 28) visual.setBodyMovement(2520);
        }
        if (tertiaryCombo.getSelectedIndex() == 0) {}
        else {
          if (tertiaryCombo.getSelectedIndex() == 1) visual.setBodyMovement(500);
          if (tertiaryCombo.getSelectedIndex() == 2) visual.setBodyMovement(501);
          if (tertiaryCombo.getSelectedIndex() == 3) visual.setBodyMovement(502);
          if (tertiaryCombo.getSelectedIndex() == 4) visual.setBodyMovement(503);
        }
        if (tertiaryChanged) {
          if (stanceCombo.getSelectedIndex() == 0 && tertiaryCombo.getSelectedIndex() == 0) {}
          else {
            visual.setBodyMoveCounts(secondaryPicker.getCount());
          }
        }
      }
    }
    // The stand style is written last, so it has the final word over a stance index 2 write.
    // Example: choosing stance index 5 moves the horn to index 1 through the stance listener, so
    // this block writes stand style 1 after body movement 5.
    if(hornChanged)
    {
			   if(hornCombo.getSelectedIndex() == 0) {}
			   else 
			   {
				   if ( hornCombo.getSelectedIndex() == 1)  
                   {
					   visual.setStandStyle(1);
                   }     
				   else if ( hornCombo.getSelectedIndex() == 2)
				   {
					   visual.setStandStyle(2);
				   }
			   }
		}
		    
		    
    // Clearing the flags makes each call consume the pending edits; later calls write only what
    // the listeners mark after this point.
    primaryChanged = false;
    pickerChanged = false;
    stanceChanged = false;
    tertiaryChanged = false;
    hornChanged = false;
  }

    /**
     * Rebuilds the combos for a layer and preselects values its performers share. It picks the
     * mode, refills the four mode-dependent combos, maps shared codes to combo indexes for that
     * mode, and loads the pickers. Filling and selecting fire the combo listeners, which raise
     * flags, may change linked combos and call host.enableApply. The flags are cleared at the end
     * for that reason.
     */
    void populateFrom(Layer layer) {
        // The shared equipment group is consulted only when isUniformPose is false. An empty layer
        // is never uniform, so its mode comes from the profile's group.
        int layerMode = commonPrimaryValue(layer);
        
        // hornCombo is not cleared, because its three entries are fixed in buildUi.
        primaryCombo.removeAllItems();
    secondaryCombo.removeAllItems();
    stanceCombo.removeAllItems();
    tertiaryCombo.removeAllItems();
    // Example: groups 2 and 3 give MODE_2, groups 4, 4 give MODE_3, 5, 5 give MODE_4 and 1, 1 give
    // MODE_1. Groups 1 and 5 mixed give a shared value of 0 and so MODE_0.
    if (isUniformPose(layer)) {
      mode = MODE_2;
      for (int i = 0; i < primaryHornNames.length; i++) primaryCombo.addItem(primaryHornNames[i]);
      for (int i = 0; i < hornCircleNames.length; i++) secondaryCombo.addItem(hornCircleNames[i]);
      for (int i = 0; i < stanceNamesB.length; i++) stanceCombo.addItem(stanceNamesB[i]);
      for (int i = 0; i < tertiaryNamesB.length; i++) tertiaryCombo.addItem(tertiaryNamesB[i]);
    } 
    else if (layerMode == 4)
    {
      mode = MODE_3;
      for (int i = 0; i < primaryPoseNames.length; i++) primaryCombo.addItem(primaryPoseNames[i]);
      for (int i = 0; i < dontChangeOnlyA.length; i++) secondaryCombo.addItem(dontChangeOnlyA[i]);
      for (int i = 0; i < stanceNamesC.length; i++) stanceCombo.addItem(stanceNamesC[i]);
      for (int i = 0; i < tertiaryNamesC.length; i++) tertiaryCombo.addItem(tertiaryNamesC[i]);
     } 
    else if (layerMode == 5)
    {
      mode = MODE_4;
      for (int i = 0; i < primaryNames.length; i++) primaryCombo.addItem(primaryNames[i]);
      for (int i = 0; i < secondaryNames.length; i++) secondaryCombo.addItem(secondaryNames[i]);
      for (int i = 0; i < stanceNames.length; i++) stanceCombo.addItem(stanceNames[i]);
      for (int i = 0; i < tertiaryNames.length; i++) tertiaryCombo.addItem(tertiaryNames[i]);
    } 
    else if (layerMode == 1)
    {
      mode = MODE_1;
      for (int i = 0; i < primaryAllNames.length; i++) primaryCombo.addItem(primaryAllNames[i]);
      for (int i = 0; i < dontChangeOnlyB.length; i++) secondaryCombo.addItem(dontChangeOnlyB[i]);
      for (int i = 0; i < stanceNamesD.length; i++) stanceCombo.addItem(stanceNamesD[i]);
      for (int i = 0; i < tertiaryNamesD.length; i++) tertiaryCombo.addItem(tertiaryNamesD[i]);
    } 
    else {
      mode = MODE_0;
      for (int i = 0; i < primaryAllNames.length; i++) primaryCombo.addItem(primaryAllNames[i]);
      for (int i = 0; i < dontChangeOnlyB.length; i++) secondaryCombo.addItem(dontChangeOnlyB[i]);
      for (int i = 0; i < stanceNamesD.length; i++) stanceCombo.addItem(stanceNamesD[i]);
      for (int i = 0; i < tertiaryNamesD.length; i++) tertiaryCombo.addItem(tertiaryNamesD[i]);
    }
   
    
    
    if (mode == MODE_2) 
    {
      // If only one of groups 2 and 3 is present, code takes that group's shared movement code. If
      // both are present, code stays 0 unless the two per-group results agree. The agreement step
      // changes code only in that mixed case, because otherwise code already equals the agreed
      // value.
      short code = 0;
      if ( ! anyHasPose(3, layer)) code = commonPrimaryCode(2, layer);
      else if ( ! anyHasPose(2, layer)) code = commonPrimaryCode(3, layer);
      short group2Code = commonPrimaryCode(2, layer);
      short group3Code = commonPrimaryCode(3, layer);
      if (group2Code == group3Code) code = group3Code;
      // Inverse of applyTo's MODE_2 table: code back to primary index. For example, 2511 selects
      // index 5, and a code with no entry leaves the selection where filling put it, at index 0.
      if (code == 0) primaryCombo.setSelectedIndex(0);
      if (code == 1) primaryCombo.setSelectedIndex(1);
      if (code == 2) primaryCombo.setSelectedIndex(2);
      if (code == 3) primaryCombo.setSelectedIndex(3);
      if (code == 2500) primaryCombo.setSelectedIndex(4);
      if (code == 2511) primaryCombo.setSelectedIndex(5);
      if (code == 2512) primaryCombo.setSelectedIndex(6);
      if (code == 2517) primaryCombo.setSelectedIndex(7);
      if (code == 2508) primaryCombo.setSelectedIndex(8);
      if (code == 2509) primaryCombo.setSelectedIndex(9);
      if (code == 2516) primaryCombo.setSelectedIndex(10);
      if (code == 2510) primaryCombo.setSelectedIndex(11);
      if (code == 2515) primaryCombo.setSelectedIndex(12);
      if (code == 2501) primaryCombo.setSelectedIndex(13);
      if (code == 2514) primaryCombo.setSelectedIndex(14);
      if (code == 2502) primaryCombo.setSelectedIndex(15);
      if (code == 2503) primaryCombo.setSelectedIndex(16);
      if (code == 2506) primaryCombo.setSelectedIndex(17);
      if (code == 2507) primaryCombo.setSelectedIndex(18);
      // Code 250 selects secondary index 1. That fires the secondary listener, which resets
      // primaryCombo to index 0.
      if (code == 250) secondaryCombo.setSelectedIndex(1);
      // Code 251 selects secondary index 2 only when the list has more than two entries;
      // hornCircleNames has two.
      if (code == 251 && secondaryCombo.getItemCount() > 2) secondaryCombo.setSelectedIndex(2);
      // Loads the shared equipment count, which is 127 when the performers differ, and then passes
      // the host's labels to the picker.
      primaryPicker.setCount(commonEquipmentMoveCount(layer));
      primaryPicker.setLabels(host.endLabel, host.startLabel);
      
      // code3 is the shared body movement of the single group present. When both groups 2 and 3
      // are present, neither branch runs and code3 stays 0.
      short code3 = 0;
      if ( ! anyHasPose(3, layer)) code3 = commonStanceCode(2, layer);
      else if ( ! anyHasPose(2, layer)) code3 = commonStanceCode(3, layer);
      short group2Stance = commonStanceCode(2, layer);
      short group3Stance = commonStanceCode(3, layer);
      if (group2Stance == group3Stance)
      {
    	    short sameCode = group3Stance;
      }
      // The shared stand style picks the horn entry. Style 2 selects index 2, and any other value,
      // including 0 for no shared style, selects index 1, so populateFrom never leaves the horn at
      // index 0.
      int standStyle = commonStandStyle(layer);
    	    
      if (standStyle == 1) hornCombo.setSelectedIndex(1);
      else if ( standStyle == 2) hornCombo.setSelectedIndex(2); 
      else hornCombo.setSelectedIndex(1);
      if (code3 == 0) 
      {
    	    	if ( standStyle == 1) stanceCombo.setSelectedIndex(1);
    	    	if ( standStyle == 4) stanceCombo.setSelectedIndex(3);
    	    	if ( standStyle == 5) stanceCombo.setSelectedIndex(4);
    	    	if ( standStyle == 6) stanceCombo.setSelectedIndex(5);
    	    	if ( standStyle == 7) stanceCombo.setSelectedIndex(6);
    	    	
    	    	if ( standStyle == 9) stanceCombo.setSelectedIndex(7);
    	    	if ( standStyle == 8) stanceCombo.setSelectedIndex(8);
    	    	if ( standStyle == 10) stanceCombo.setSelectedIndex(9);
    	    	if ( standStyle == 12) stanceCombo.setSelectedIndex(10);
    	    	
    	    	if ( standStyle == 11) stanceCombo.setSelectedIndex(11);
    	    	if ( standStyle == 13) stanceCombo.setSelectedIndex(12);
    	    	if ( standStyle == 15) stanceCombo.setSelectedIndex(13);
    	    	if ( standStyle == 14) stanceCombo.setSelectedIndex(14);
    	    	if ( standStyle == 16) stanceCombo.setSelectedIndex(15);
      }
      // With no shared body movement, both body combos are set to "Don't Change".
      if (code3 == 0) {
        stanceCombo.setSelectedIndex(0);
        tertiaryCombo.setSelectedIndex(0);
      }
      // Inverse of applyTo's stance table: for example, 18 selects index 4 and 28 selects index
      // 27. Each selection fires the stance listener, which resets tertiary to 0 and moves the
      // horn to index 1, or to index 2 for stance index 2, replacing the choice made from the
      // stand style above.
      if (code3 == 1) stanceCombo.setSelectedIndex(1);
      if (code3 == 4) stanceCombo.setSelectedIndex(3);
      if (code3 == 18) stanceCombo.setSelectedIndex(4);
      
      if (code3 == 5) stanceCombo.setSelectedIndex(5);
      if (code3 == 6) stanceCombo.setSelectedIndex(6);
      if (code3 == 7) stanceCombo.setSelectedIndex(7);
      if (code3 == 9) stanceCombo.setSelectedIndex(8);
      
      if (code3 == 8) stanceCombo.setSelectedIndex(9);
      if (code3 == 10) stanceCombo.setSelectedIndex(10);
      if (code3 == 12) stanceCombo.setSelectedIndex(11);
      if (code3 == 11) stanceCombo.setSelectedIndex(12);
      
      if (code3 == 13) stanceCombo.setSelectedIndex(13);
      if (code3 == 15) stanceCombo.setSelectedIndex(14);
      if (code3 == 14) stanceCombo.setSelectedIndex(15);
      if (code3 == 16) stanceCombo.setSelectedIndex(16);
      if (code3 == 17) stanceCombo.setSelectedIndex(17);
      if (code3 == 19) stanceCombo.setSelectedIndex(18);
      if (code3 == 20) stanceCombo.setSelectedIndex(19);
      if (code3 == 21) stanceCombo.setSelectedIndex(20);
      
      if (code3 == 22) stanceCombo.setSelectedIndex(21);
      if (code3 == 23) stanceCombo.setSelectedIndex(22);
      if (code3 == 24) stanceCombo.setSelectedIndex(23);
      if (code3 == 25) stanceCombo.setSelectedIndex(24);
      if (code3 == 26) stanceCombo.setSelectedIndex(25);
      
      if (code3 == 27) stanceCombo.setSelectedIndex(26);
      if (code3 == 28) stanceCombo.setSelectedIndex(27);
      
      // Codes 500 to 503 select tertiary indexes 1 to 4. The tertiary listener then clears the
      // stance choice and moves the horn to index 1.
      if (code3 == 500) tertiaryCombo.setSelectedIndex(1);
      if (code3 == 501) tertiaryCombo.setSelectedIndex(2);
      if (code3 == 502) tertiaryCombo.setSelectedIndex(3);
      if (code3 == 503) tertiaryCombo.setSelectedIndex(4);
      // Shared body count, which is 127 when the performers differ; the picker labels come from
      // the host as for the equipment picker.
      secondaryPicker.setCount(commonBodyMoveCount(layer));
      secondaryPicker.setLabels(host.endLabel, host.startLabel);
    } 
    
    if (mode == MODE_3) 
    {
      // MODE_3 reads only group-4 codes, and any performer outside group 4 makes the result 0.
      // Codes 3001 and 3000 select indexes 1 and 2, and 2500 selects index 3.
      short code = commonPrimaryCode(4, layer);
      if (code == 0) primaryCombo.setSelectedIndex(0);
      if (code == 3001) primaryCombo.setSelectedIndex(1);
      if (code == 3000) primaryCombo.setSelectedIndex(2);
      if (code == 2500) primaryCombo.setSelectedIndex(3);
      if (code == 2511) primaryCombo.setSelectedIndex(4);
      if (code == 2512) primaryCombo.setSelectedIndex(5);
      if (code == 2517) primaryCombo.setSelectedIndex(6);
      if (code == 2508) primaryCombo.setSelectedIndex(7);
      if (code == 2509) primaryCombo.setSelectedIndex(8);
      if (code == 2516) primaryCombo.setSelectedIndex(9);
      if (code == 2510) primaryCombo.setSelectedIndex(10);
      if (code == 2515) primaryCombo.setSelectedIndex(11);
      if (code == 2501) primaryCombo.setSelectedIndex(12);
      if (code == 2514) primaryCombo.setSelectedIndex(13);
      if (code == 2502) primaryCombo.setSelectedIndex(14);
      if (code == 2503) primaryCombo.setSelectedIndex(15);
      if (code == 2506) primaryCombo.setSelectedIndex(16);
      if (code == 2507) primaryCombo.setSelectedIndex(17);
          
          primaryPicker.setCount(commonEquipmentMoveCount(layer));
          primaryPicker.setLabels(host.endLabel, host.startLabel);
          
          // The body codes are read for group 4 only, and mapped through the same inverse stance
          // table as MODE_2.
          short code7 = commonStanceCode(4, layer);
          int standStyle = commonStandStyle(layer);
    	    
    	    // As in every mode, a stand style of 2 selects horn index 2 and anything else selects
    	    // index 1.
    	    if (standStyle == 1) hornCombo.setSelectedIndex(1);
          	else if ( standStyle == 2) hornCombo.setSelectedIndex(2); 
			else hornCombo.setSelectedIndex(1);
    	    if (code7 == 0) 
    	    {
    	    	if ( standStyle == 1) stanceCombo.setSelectedIndex(1);
    	    	if ( standStyle == 4) stanceCombo.setSelectedIndex(3);
    	    	if ( standStyle == 5) stanceCombo.setSelectedIndex(4);
    	    	if ( standStyle == 6) stanceCombo.setSelectedIndex(5);
    	    	if ( standStyle == 7) stanceCombo.setSelectedIndex(6);
    	    	
    	    	if ( standStyle == 9) stanceCombo.setSelectedIndex(7);
    	    	if ( standStyle == 8) stanceCombo.setSelectedIndex(8);
    	    	if ( standStyle == 10) stanceCombo.setSelectedIndex(9);
    	    	if ( standStyle == 12) stanceCombo.setSelectedIndex(10);
    	    	
    	    	if ( standStyle == 11) stanceCombo.setSelectedIndex(11);
    	    	if ( standStyle == 13) stanceCombo.setSelectedIndex(12);
    	    	if ( standStyle == 15) stanceCombo.setSelectedIndex(13);
    	    	if ( standStyle == 14) stanceCombo.setSelectedIndex(14);
    	    	if ( standStyle == 16) stanceCombo.setSelectedIndex(15);
    	    }
    	   
      if (code7 == 0) {
        stanceCombo.setSelectedIndex(0);
        tertiaryCombo.setSelectedIndex(0);
      }
      if (code7 == 1) stanceCombo.setSelectedIndex(1);
      if (code7 == 4) stanceCombo.setSelectedIndex(3);
      if (code7 == 18) stanceCombo.setSelectedIndex(4);
      
      if (code7 == 5) stanceCombo.setSelectedIndex(5);
      if (code7 == 6) stanceCombo.setSelectedIndex(6);
      if (code7 == 7) stanceCombo.setSelectedIndex(7);
      if (code7 == 9) stanceCombo.setSelectedIndex(8);
      
      if (code7 == 8) stanceCombo.setSelectedIndex(9);
      if (code7 == 10) stanceCombo.setSelectedIndex(10);
      if (code7 == 12) stanceCombo.setSelectedIndex(11);
      if (code7 == 11) stanceCombo.setSelectedIndex(12);
      
      if (code7 == 13) stanceCombo.setSelectedIndex(13);
      if (code7 == 15) stanceCombo.setSelectedIndex(14);
      if (code7 == 14) stanceCombo.setSelectedIndex(15);
      if (code7 == 16) stanceCombo.setSelectedIndex(16);
      if (code7 == 17) stanceCombo.setSelectedIndex(17);
      if (code7 == 19) stanceCombo.setSelectedIndex(18);
      if (code7 == 20) stanceCombo.setSelectedIndex(19);
      if (code7 == 21) stanceCombo.setSelectedIndex(20);
      
      if (code7 == 22) stanceCombo.setSelectedIndex(21);
      if (code7 == 23) stanceCombo.setSelectedIndex(22);
      if (code7 == 24) stanceCombo.setSelectedIndex(23);
      if (code7 == 25) stanceCombo.setSelectedIndex(24);
      if (code7 == 26) stanceCombo.setSelectedIndex(25);
      
      if (code7 == 27) stanceCombo.setSelectedIndex(26);
      if (code7 == 28) stanceCombo.setSelectedIndex(27);
      
      if (code7 == 500) tertiaryCombo.setSelectedIndex(1);
      if (code7 == 501) tertiaryCombo.setSelectedIndex(2);
      if (code7 == 502) tertiaryCombo.setSelectedIndex(3);
      if (code7 == 503) tertiaryCombo.setSelectedIndex(4);
    
      secondaryPicker.setCount(commonBodyMoveCount(layer));
      secondaryPicker.setLabels(host.endLabel, host.startLabel);
    } 
    
    if (mode == MODE_4) 
    {
      // MODE_4 reads only group-5 codes. A shared code is mapped either to a primary index or to a
      // secondary index, and a secondary selection then clears the primary through its listener.
      short code = commonPrimaryCode(5, layer);
      // With no shared code, both equipment combos return to "Don't Change".
      if (code == 0) 
      {
    	  primaryCombo.setSelectedIndex(0);
    	  secondaryCombo.setSelectedIndex(0);
      }
      if (code == 1000) primaryCombo.setSelectedIndex(1);
      if (code == 2513) primaryCombo.setSelectedIndex(2);
      if (code == 1002) primaryCombo.setSelectedIndex(3);
      
      
      
      if (code == 2500) primaryCombo.setSelectedIndex(4);
      if (code == 2511) primaryCombo.setSelectedIndex(5);
      if (code == 2512) primaryCombo.setSelectedIndex(6);
      if (code == 2517) primaryCombo.setSelectedIndex(7);
      if (code == 2508) primaryCombo.setSelectedIndex(8);
      if (code == 2509) primaryCombo.setSelectedIndex(9);
      if (code == 2516) primaryCombo.setSelectedIndex(10);
      if (code == 2510) primaryCombo.setSelectedIndex(11);
      if (code == 2515) primaryCombo.setSelectedIndex(12);
      if (code == 2501) primaryCombo.setSelectedIndex(13);
      if (code == 2514) primaryCombo.setSelectedIndex(14);
      if (code == 2502) primaryCombo.setSelectedIndex(15);
      if (code == 2503) primaryCombo.setSelectedIndex(16);
      if (code == 2506) primaryCombo.setSelectedIndex(17);
      if (code == 2507) primaryCombo.setSelectedIndex(18);
      // Code 2521 selects index 19 only when the list has more than 19 entries; primaryNames has
      // 19, indexes 0 to 18.
      if (code == 2521 && primaryCombo.getItemCount() > 19) primaryCombo.setSelectedIndex(19);
      // Any code that PerformerVisuals.isSpinMove accepts selects the spin entry. The secondary
      // listener then resets the primary choice and updatePrimaryChoice switches the picker to
      // speed mode.
      if (PerformerVisuals.isSpinMove(code)) secondaryCombo.setSelectedIndex(1);
      // Codes 1010 to 1014 and 2010 to 2014 both select secondary indexes 2 to 6; for example,
      // 1012 and 2012 both select index 4.
      if (code == 1010 | code == 2010) secondaryCombo.setSelectedIndex(2);
      if (code == 1011 | code == 2011) secondaryCombo.setSelectedIndex(3);
      if (code == 1012 | code == 2012) secondaryCombo.setSelectedIndex(4);
      if (code == 1013 | code == 2013) secondaryCombo.setSelectedIndex(5);
      if (code == 1014 | code == 2014) secondaryCombo.setSelectedIndex(6);
      // Codes 2010 to 2014 also make a picker row visible.
      if (code == 2010 | code == 2011 | code == 2012 | code == 2013 | code == 2014) primaryPicker.setRowVisible(true);
      if (code == 1015) secondaryCombo.setSelectedIndex(7);
      if (code == 1016) secondaryCombo.setSelectedIndex(8);
      if (code == 1017) secondaryCombo.setSelectedIndex(9);
      if (code == 1018) secondaryCombo.setSelectedIndex(10);
          
      primaryPicker.setCount(commonEquipmentMoveCount(layer));
      // The raw code is handed to the picker as its speed code; applyTo reads it back through
      // getSpeedCode when the spin entry is applied.
      primaryPicker.setSpeedCode(code);
      primaryPicker.setLabels(host.endLabel, host.startLabel);
      
      // Body codes are read for group 5 only; the stand style picks the horn entry as in the other
      // modes.
      short code7 = commonStanceCode(5, layer);
      int standStyle = commonStandStyle(layer);
      
      if (standStyle == 1) hornCombo.setSelectedIndex(1);
    	else if ( standStyle == 2) hornCombo.setSelectedIndex(2); 
			else hornCombo.setSelectedIndex(1);
    
       
      if (code7 == 0) 
      {
    	  if (code7 == 1) stanceCombo.setSelectedIndex(1);
          if (code7 == 4) stanceCombo.setSelectedIndex(3);
          if (code7 == 18) stanceCombo.setSelectedIndex(4);
          if (code7 == 5) stanceCombo.setSelectedIndex(5);
          if (code7 == 6) stanceCombo.setSelectedIndex(6);
          if (code7 == 7) stanceCombo.setSelectedIndex(7);
          if (code7 == 9) stanceCombo.setSelectedIndex(8);
          if (code7 == 8) stanceCombo.setSelectedIndex(9);
          if (code7 == 10) stanceCombo.setSelectedIndex(10);
          if (code7 == 12) stanceCombo.setSelectedIndex(11);
          if (code7 == 11) stanceCombo.setSelectedIndex(12);
          if (code7 == 13) stanceCombo.setSelectedIndex(13);
          if (code7 == 15) stanceCombo.setSelectedIndex(14);
          if (code7 == 14) stanceCombo.setSelectedIndex(15);
          if (code7 == 16) stanceCombo.setSelectedIndex(16);
          if (code7 == 17) stanceCombo.setSelectedIndex(17);
          if (code7 == 19) stanceCombo.setSelectedIndex(18);
          if (code7 == 20) stanceCombo.setSelectedIndex(19);
          if (code7 == 21) stanceCombo.setSelectedIndex(20);
          if (code7 == 22) stanceCombo.setSelectedIndex(21);
          if (code7 == 23) stanceCombo.setSelectedIndex(22);
          if (code7 == 24) stanceCombo.setSelectedIndex(23);
          if (code7 == 25) stanceCombo.setSelectedIndex(24);
          if (code7 == 26) stanceCombo.setSelectedIndex(25);
          if (code7 == 27) stanceCombo.setSelectedIndex(26);
          if (code7 == 28) stanceCombo.setSelectedIndex(27);
        }

      // With no shared body movement, both body combos are set to "Don't Change".
      if (code7 == 0) {
        stanceCombo.setSelectedIndex(0);
        tertiaryCombo.setSelectedIndex(0);
      }
      // Same inverse stance table as MODE_2 and MODE_3; each selection fires the stance listener
      // and moves the horn entry again.
      if (code7 == 1) stanceCombo.setSelectedIndex(1);
      if (code7 == 4) stanceCombo.setSelectedIndex(3);
      if (code7 == 18) stanceCombo.setSelectedIndex(4);
      
      if (code7 == 5) stanceCombo.setSelectedIndex(5);
      if (code7 == 6) stanceCombo.setSelectedIndex(6);
      if (code7 == 7) stanceCombo.setSelectedIndex(7);
      if (code7 == 9) stanceCombo.setSelectedIndex(8);
      
      if (code7 == 8) stanceCombo.setSelectedIndex(9);
      if (code7 == 10) stanceCombo.setSelectedIndex(10);
      if (code7 == 12) stanceCombo.setSelectedIndex(11);
      if (code7 == 11) stanceCombo.setSelectedIndex(12);
      
      if (code7 == 13) stanceCombo.setSelectedIndex(13);
      if (code7 == 15) stanceCombo.setSelectedIndex(14);
      if (code7 == 14) stanceCombo.setSelectedIndex(15);
      if (code7 == 16) stanceCombo.setSelectedIndex(16);
      if (code7 == 17) stanceCombo.setSelectedIndex(17);
      if (code7 == 19) stanceCombo.setSelectedIndex(18);
      if (code7 == 20) stanceCombo.setSelectedIndex(19);
      if (code7 == 21) stanceCombo.setSelectedIndex(20);
      
      if (code7 == 22) stanceCombo.setSelectedIndex(21);
      if (code7 == 23) stanceCombo.setSelectedIndex(22);
      if (code7 == 24) stanceCombo.setSelectedIndex(23);
      if (code7 == 25) stanceCombo.setSelectedIndex(24);
      if (code7 == 26) stanceCombo.setSelectedIndex(25);
      
      if (code7 == 27) stanceCombo.setSelectedIndex(26);
      if (code7 == 28) stanceCombo.setSelectedIndex(27);
      
      // Codes 500 to 503 select tertiary indexes 1 to 4, and the tertiary listener then clears the
      // stance choice.
      if (code7 == 500) tertiaryCombo.setSelectedIndex(1);
      if (code7 == 501) tertiaryCombo.setSelectedIndex(2);
      if (code7 == 502) tertiaryCombo.setSelectedIndex(3);
      if (code7 == 503) tertiaryCombo.setSelectedIndex(4);
      secondaryPicker.setCount(commonBodyMoveCount(layer));
      secondaryPicker.setLabels(host.endLabel, host.startLabel);
    } 
    
    
    if (mode == MODE_1) 
    {
        // MODE_1 reads group-1 codes. 2500 selects index 1 and 2519 selects index 18, following
        // the primaryAllNames order.
        short code = commonPrimaryCode(1, layer);
        if (code == 0) primaryCombo.setSelectedIndex(0);
        if (code == 2500) primaryCombo.setSelectedIndex(1);
        if (code == 2511) primaryCombo.setSelectedIndex(2);
        if (code == 2512) primaryCombo.setSelectedIndex(3);
        if (code == 2517) primaryCombo.setSelectedIndex(4);
        if (code == 2508) primaryCombo.setSelectedIndex(5);
        if (code == 2509) primaryCombo.setSelectedIndex(6);
        if (code == 2516) primaryCombo.setSelectedIndex(7);
        if (code == 2510) primaryCombo.setSelectedIndex(8);
        if (code == 2515) primaryCombo.setSelectedIndex(9);
        if (code == 2501) primaryCombo.setSelectedIndex(10);
        if (code == 2514) primaryCombo.setSelectedIndex(11);
        if (code == 2502) primaryCombo.setSelectedIndex(12);
        if (code == 2503) primaryCombo.setSelectedIndex(13);
        if (code == 2506) primaryCombo.setSelectedIndex(14);
        if (code == 2507) primaryCombo.setSelectedIndex(15);
        if (code == 2513) primaryCombo.setSelectedIndex(16);
        if (code == 2518) primaryCombo.setSelectedIndex(17);
        if (code == 2519) primaryCombo.setSelectedIndex(18);
        // Codes 2520 and 2521 map to indexes 19 and 20 and are selected only when the list is long
        // enough; primaryAllNames has 19 entries, indexes 0 to 18.
        if (code == 2520 && primaryCombo.getItemCount() > 19) primaryCombo.setSelectedIndex(19);
        if (code == 2521 && primaryCombo.getItemCount() > 20) primaryCombo.setSelectedIndex(20);
        primaryPicker.setCount(commonEquipmentMoveCount(layer));
        primaryPicker.setLabels(host.endLabel, host.startLabel);
        
        // The body movement is compared across all performers regardless of group.
        short code3 = commonStanceCodeAnyGroup(layer);
        int standStyle = commonStandStyle(layer);
	    
        if (standStyle == 1) hornCombo.setSelectedIndex(1);
    	else if ( standStyle == 2) hornCombo.setSelectedIndex(2); 
		else hornCombo.setSelectedIndex(1);
    	// When there is no shared body movement, the shared stand style chooses the stance; for
    	// example, stand style 4 selects index 3 and style 16 selects index 15. There is no later
    	// reset to index 0 in this mode.
    	if (code3 == 0) 
	    {
	    	if ( standStyle == 1) stanceCombo.setSelectedIndex(1);
	    	if ( standStyle == 4) stanceCombo.setSelectedIndex(3);
	    	if ( standStyle == 5) stanceCombo.setSelectedIndex(4);
	    	if ( standStyle == 6) stanceCombo.setSelectedIndex(5);
	    	if ( standStyle == 7) stanceCombo.setSelectedIndex(6);
	    	
	    	if ( standStyle == 9) stanceCombo.setSelectedIndex(7);
	    	if ( standStyle == 8) stanceCombo.setSelectedIndex(8);
	    	if ( standStyle == 10) stanceCombo.setSelectedIndex(9);
	    	if ( standStyle == 12) stanceCombo.setSelectedIndex(10);
	    	
	    	if ( standStyle == 11) stanceCombo.setSelectedIndex(11);
	    	if ( standStyle == 13) stanceCombo.setSelectedIndex(12);
	    	if ( standStyle == 15) stanceCombo.setSelectedIndex(13);
	    	if ( standStyle == 14) stanceCombo.setSelectedIndex(14);
	    	if ( standStyle == 16) stanceCombo.setSelectedIndex(15);
	    }
	   
        // Same inverse stance table as the other modes: 18 selects index 4, and 19 to 28 select 18
        // to 27.
        if (code3 == 1) stanceCombo.setSelectedIndex(1);
        if (code3 == 4) stanceCombo.setSelectedIndex(3);
        if (code3 == 18) stanceCombo.setSelectedIndex(4);
        
        if (code3 == 5) stanceCombo.setSelectedIndex(5);
        if (code3 == 6) stanceCombo.setSelectedIndex(6);
        if (code3 == 7) stanceCombo.setSelectedIndex(7);
        if (code3 == 9) stanceCombo.setSelectedIndex(8);
        
        if (code3 == 8) stanceCombo.setSelectedIndex(9);
        if (code3 == 10) stanceCombo.setSelectedIndex(10);
        if (code3 == 12) stanceCombo.setSelectedIndex(11);
        if (code3 == 11) stanceCombo.setSelectedIndex(12);
        
        if (code3 == 13) stanceCombo.setSelectedIndex(13);
        if (code3 == 15) stanceCombo.setSelectedIndex(14);
        if (code3 == 14) stanceCombo.setSelectedIndex(15);
        if (code3 == 16) stanceCombo.setSelectedIndex(16);
        if (code3 == 17) stanceCombo.setSelectedIndex(17);
        if (code3 == 19) stanceCombo.setSelectedIndex(18);
        if (code3 == 20) stanceCombo.setSelectedIndex(19);
        if (code3 == 21) stanceCombo.setSelectedIndex(20);
        
        if (code3 == 22) stanceCombo.setSelectedIndex(21);
        if (code3 == 23) stanceCombo.setSelectedIndex(22);
        if (code3 == 24) stanceCombo.setSelectedIndex(23);
        if (code3 == 25) stanceCombo.setSelectedIndex(24);
        if (code3 == 26) stanceCombo.setSelectedIndex(25);
        
        if (code3 == 27) stanceCombo.setSelectedIndex(26);
        if (code3 == 28) stanceCombo.setSelectedIndex(27);
        // Code 2520 maps to stance index 28. stanceNamesD has 28 entries (0..27), so this index
        // is selected only when the list is longer.
        if (code3 == 2520 && stanceCombo.getItemCount() > 28) stanceCombo.setSelectedIndex(28);
        
        // Codes 500 to 503 select tertiary indexes 1 to 4.
        if (code3 == 500) tertiaryCombo.setSelectedIndex(1);
        if (code3 == 501) tertiaryCombo.setSelectedIndex(2);
        if (code3 == 502) tertiaryCombo.setSelectedIndex(3);
        if (code3 == 503) tertiaryCombo.setSelectedIndex(4);
        // Shared body count, which is 127 when the performers differ.
        secondaryPicker.setCount(commonBodyMoveCount(layer));
        secondaryPicker.setLabels(host.endLabel, host.startLabel);
    } 
    
    if (mode == MODE_0) 
    {
      // MODE_0 covers layers with no single group, so both the equipment and body codes are
      // compared across all performers.
      short code = commonPrimaryCodeAnyGroup(layer);
      if (code == 0) primaryCombo.setSelectedIndex(0);
      if (code == 2500) primaryCombo.setSelectedIndex(1);
      if (code == 2511) primaryCombo.setSelectedIndex(2);
      if (code == 2512) primaryCombo.setSelectedIndex(3);
      if (code == 2517) primaryCombo.setSelectedIndex(4);
      if (code == 2508) primaryCombo.setSelectedIndex(5);
      if (code == 2509) primaryCombo.setSelectedIndex(6);
      if (code == 2516) primaryCombo.setSelectedIndex(7);
      if (code == 2510) primaryCombo.setSelectedIndex(8);
      if (code == 2515) primaryCombo.setSelectedIndex(9);
      if (code == 2501) primaryCombo.setSelectedIndex(10);
      if (code == 2514) primaryCombo.setSelectedIndex(11);
      if (code == 2502) primaryCombo.setSelectedIndex(12);
      if (code == 2503) primaryCombo.setSelectedIndex(13);
      if (code == 2506) primaryCombo.setSelectedIndex(14);
      if (code == 2507) primaryCombo.setSelectedIndex(15);
      if (code == 2513) primaryCombo.setSelectedIndex(16);
      if (code == 2518) primaryCombo.setSelectedIndex(17);
      if (code == 2519) primaryCombo.setSelectedIndex(18);
      if (code == 2520 && primaryCombo.getItemCount() > 19) primaryCombo.setSelectedIndex(19);
      if (code == 2521 && primaryCombo.getItemCount() > 20) primaryCombo.setSelectedIndex(20);
      
      // The body code and stand style follow the same rules as in MODE_1.
      short code3 = commonStanceCodeAnyGroup(layer);
      int standStyle = commonStandStyle(layer);
      
      if (standStyle == 1) hornCombo.setSelectedIndex(1);
    	else if ( standStyle == 2) hornCombo.setSelectedIndex(2); 
			else hornCombo.setSelectedIndex(1);
    
       
      // When there is no shared body movement, the shared stand style chooses the stance, with the
      // same mapping as in MODE_1.
      if (code3 == 0) 
      {
	    	if ( standStyle == 1) stanceCombo.setSelectedIndex(1);
	    	if ( standStyle == 4) stanceCombo.setSelectedIndex(3);
	    	if ( standStyle == 5) stanceCombo.setSelectedIndex(4);
	    	if ( standStyle == 6) stanceCombo.setSelectedIndex(5);
	    	if ( standStyle == 7) stanceCombo.setSelectedIndex(6);
	    	
	    	if ( standStyle == 9) stanceCombo.setSelectedIndex(7);
	    	if ( standStyle == 8) stanceCombo.setSelectedIndex(8);
	    	if ( standStyle == 10) stanceCombo.setSelectedIndex(9);
	    	if ( standStyle == 12) stanceCombo.setSelectedIndex(10);
	    	
	    	if ( standStyle == 11) stanceCombo.setSelectedIndex(11);
	    	if ( standStyle == 13) stanceCombo.setSelectedIndex(12);
	    	if ( standStyle == 15) stanceCombo.setSelectedIndex(13);
	    	if ( standStyle == 14) stanceCombo.setSelectedIndex(14);
	    	if ( standStyle == 16) stanceCombo.setSelectedIndex(15);
        }

      if (code3 == 1) stanceCombo.setSelectedIndex(1);
      if (code3 == 4) stanceCombo.setSelectedIndex(3);
      if (code3 == 18) stanceCombo.setSelectedIndex(4);
      
      if (code3 == 5) stanceCombo.setSelectedIndex(5);
      if (code3 == 6) stanceCombo.setSelectedIndex(6);
      if (code3 == 7) stanceCombo.setSelectedIndex(7);
      if (code3 == 9) stanceCombo.setSelectedIndex(8);
      
      if (code3 == 8) stanceCombo.setSelectedIndex(9);
      if (code3 == 10) stanceCombo.setSelectedIndex(10);
      if (code3 == 12) stanceCombo.setSelectedIndex(11);
      if (code3 == 11) stanceCombo.setSelectedIndex(12);
      
      if (code3 == 13) stanceCombo.setSelectedIndex(13);
      if (code3 == 15) stanceCombo.setSelectedIndex(14);
      if (code3 == 14) stanceCombo.setSelectedIndex(15);
      if (code3 == 16) stanceCombo.setSelectedIndex(16);
      if (code3 == 17) stanceCombo.setSelectedIndex(17);
      if (code3 == 19) stanceCombo.setSelectedIndex(18);
      if (code3 == 20) stanceCombo.setSelectedIndex(19);
      if (code3 == 21) stanceCombo.setSelectedIndex(20);
      
      if (code3 == 22) stanceCombo.setSelectedIndex(21);
      if (code3 == 23) stanceCombo.setSelectedIndex(22);
      if (code3 == 24) stanceCombo.setSelectedIndex(23);
      if (code3 == 25) stanceCombo.setSelectedIndex(24);
      if (code3 == 26) stanceCombo.setSelectedIndex(25);
      
      if (code3 == 27) stanceCombo.setSelectedIndex(26);
      if (code3 == 28) stanceCombo.setSelectedIndex(27);
      // Like the MODE_1 case above, this selection depends on the stance list being longer than 28
      // entries.
      if (code3 == 2520 && stanceCombo.getItemCount() > 28) stanceCombo.setSelectedIndex(28);
      
      // Codes 500 to 503 select tertiary indexes 1 to 4, and the tertiary listener then clears the
      // stance choice.
      if (code3 == 500) tertiaryCombo.setSelectedIndex(1);
      if (code3 == 501) tertiaryCombo.setSelectedIndex(2);
      if (code3 == 502) tertiaryCombo.setSelectedIndex(3);
      if (code3 == 503) tertiaryCombo.setSelectedIndex(4);
      secondaryPicker.setCount(commonBodyMoveCount(layer));
      secondaryPicker.setLabels(host.endLabel, host.startLabel);
    } 

    // The selections above fired listeners that raised flags; clearing them means that applyTo
    // after a fresh load writes only what the user changes next.
    primaryChanged = false;
    pickerChanged = false;
    stanceChanged = false;
    tertiaryChanged = false;
    hornChanged = false;
    // Picker modes are refreshed last, so they reflect the final combo selections after all
    // listener side effects.
    updatePrimaryChoice();
    updateSecondaryChoice();
  }


  /**
   * Lets collaborators mark the edit as pending without going through a combo.
   */
  void notifyHost() { host.enableApply(); }

  /**
   * Reaches the equipment list through the host's document, so it needs a host.
   */
  EquipmentList getEquipmentList() { return host.document.getEquipmentList(); }

  PerformerVisuals getProfileSettings() { return host.getProfileSettings(); }

  /**
   * Exposes the primary picker's isReverse state to callers.
   */
  boolean isPrimaryPicked() { return primaryPicker.isReverse(); }

  /**
   * Exposes the secondary picker's isReverse state to callers.
   */
  boolean isSecondaryPicked() { return secondaryPicker.isReverse(); }

  /**
   * True after a MODE_4 apply wrote the picker speed code through secondary index 1.
   */
  boolean isApplied() { return applied; }


  /**
   * Shared equipment type among performers that all belong to group which. It returns 0 when any
   * performer lacks alt data, is outside the group or differs, and an empty layer gives the
   * profile's equipment type. The short -2 marks that no value has been seen yet.
   */
  short commonStance(int which , Layer layer ) {
    if (layer.isEmpty())  { return getProfileSettings().getEquipmentType(); }
    short common = (short)-2;
    for ( Iterator it = layer.iterator();  it.hasNext();  ) {
      Performer p = (Performer)it.next();
      if ( ! p.hasAltData()) { return 0; } else 
      if ( ! p.getAltData().isEquipmentGroup(which)) { return 0; } else {
        short value = p.getAltData().getEquipmentType();
        if (common == (short)-2)  { common = value; }
        else if (value != common) { return 0; }
      }
    }
    return common;
  }

  /**
   * Shared equipment movement code among performers that must all be in group which. It returns 0
   * for an empty layer, missing alt data, a performer outside the group, or any mismatch. Example:
   * codes 2511, 2511 in group 4 give 2511, and adding a group-5 performer gives 0.
   */
  short commonPrimaryCode(int which , Layer layer ) {
    if (layer.isEmpty()) { return 0; }
    short common = (short)-2;
    for ( Iterator it = layer.iterator();  it.hasNext();  ) {
      Performer p = (Performer)it.next();
      if      (!p.hasAltData()) { return 0; }
      else if ( ! p.getAltData().isEquipmentGroup(which)) { return 0; } 
      else {
        short value = p.getAltData().getEquipmentMovement();
        if (common == (short)-2) { common = value; } 
        else if (common != value) { return 0; }
      }
    }
    return common;
  }

   /**
    * Like commonPrimaryCode but without the group test. Example: codes 2500, 2500 give 2500, while
    * 2500, 2511 give 0.
    */
   short commonPrimaryCodeAnyGroup(Layer layer ) {
    if (layer.isEmpty()) { return 0; }
    short common = (short)-2;
    for ( Iterator it = layer.iterator(); it.hasNext(); ) {
      Performer p = (Performer)it.next();
      if (!p.hasAltData()) { return 0; }
      else {
        short value = p.getAltData().getEquipmentMovement();
        if (common == (short)-2) { common = value; } 
        else if (common != value) { return 0; }
      }
    }
    return common;
  }

  /**
   * Shared equipment move count. It returns 127, the largest byte value, when the layer is empty,
   * a performer lacks alt data or the stored counts differ. Example: counts 8, 8, 8 give 8, while
   * 8, 16 give 127.
   */
  int commonEquipmentMoveCount (Layer layer) 
  {
    if (layer.isEmpty()) { return 127; }
    int common = Integer.MIN_VALUE;
    for ( Iterator it = layer.iterator(); it.hasNext(); ) {
      Performer p = (Performer)it.next();
      if ( ! p.hasAltData()) { return 127; } else {
        byte value = p.getAltData().getEquipmentMoveCounts();
	  if (common == Integer.MIN_VALUE) { common = value; } 
	  else if (value != common) { return 127; }
      }
    }
    // When every stored count is 127, the counts from host.getVisualsAt are compared instead; for
    // example, 12 and 12 give 12. A null visuals entry before any value is treated as no value
    // yet, one after a value counts as a mismatch and gives 127, and all null returns
    // Integer.MIN_VALUE.
    if (common == 127) {
      common = Integer.MIN_VALUE;
      for ( Iterator it = layer.iterator(); it.hasNext(); ) {
        Performer p = (Performer)it.next();
        if ( ! p.hasAltData()) { return 127; } else {
          int value = Integer.MIN_VALUE;
            if (host.getVisualsAt(p) != null) {
              value = host.getVisualsAt(p).getEquipmentMoveCounts();
            }
	          if (common == Integer.MIN_VALUE) { common = value; } else 
	          if (value != common) { return 127; }
        }
      }
      return common;
    } else {
      return common;
    }
  }

  /**
   * Shared body movement code among performers that must all be in group which. It returns 0 for
   * an empty layer, missing alt data, a performer outside the group, or a mismatch. Example: 18,
   * 18 in group 5 give 18, which populateFrom maps to stance index 4.
   */
  short commonStanceCode(int which , Layer layer ) {
    if (layer.isEmpty()) { return 0; }
    short common = (short)-2;
    for ( Iterator it = layer.iterator(); it.hasNext(); ) {
      Performer p = (Performer)it.next();
      if ( ! p.hasAltData()) { return 0; } else {
        if ( ! p.getAltData().isEquipmentGroup(which)) { return 0; } else {
          short value = p.getAltData().getBodyMovement();
	  if (common == (short)-2) { common = value; } 
	  else if (common != value) { return 0; }
        }
      }
    }
    return common;
  }

  /**
   * Like commonStanceCode but across all groups; MODE_1 and MODE_0 use it.
   */
  short commonStanceCodeAnyGroup(Layer layer ) {
    if (layer.isEmpty()) { return 0; }
    short common = (short)-2;
    for ( Iterator it = layer.iterator(); it.hasNext(); ) {
      Performer p = (Performer)it.next();
      if ( ! p.hasAltData()) { return 0; } else {
        short value = p.getAltData().getBodyMovement();
        if (common == (short)-2) { common = value; } 
        else if (common != value) { return 0; }
      }
    }
    return common;
  }

  /**
   * Same rules as commonEquipmentMoveCount, applied to body move counts: 127 means no common value, and when
   * all stored counts are 127 the built values are compared instead.
   */
  int commonBodyMoveCount(Layer layer ) {
    // A null host visuals entry is treated the same way as in commonEquipmentMoveCount: skipped
    // before the first value, a mismatch after it, and Integer.MIN_VALUE when every entry is null.
    if (layer.isEmpty()) { return 127; }
    int common = Integer.MIN_VALUE;
    for ( Iterator it = layer.iterator(); it.hasNext(); ) {
      Performer p = (Performer)it.next();
      if ( ! p.hasAltData()) { return 127; } else {
        byte value = p.getAltData().getBodyMoveCounts();
	  if (common == Integer.MIN_VALUE) { common = value; } 
	  else if (value != common) { return 127; }
      }
    }
    if (common == 127) {
      common = Integer.MIN_VALUE;
      for ( Iterator it = layer.iterator(); it.hasNext(); ) {
        Performer p = (Performer)it.next();
        if ( ! p.hasAltData()) { return 127; } else {
          int value = Integer.MIN_VALUE;
            if (host.getVisualsAt(p) != null) {
              value = host.getVisualsAt(p).getBodyMoveCounts();
            }
	          if (common == Integer.MIN_VALUE) { common = value; } else 
	          if (value != common) { return 127; }
        }
      }
      return common;
    } else {
      return common;
    }
  }

/**
 * Shared stand style. It returns 0 when any performer lacks alt data or the styles differ, and an
 * empty layer gives the profile's stand style. populateFrom maps 2 to horn index 2 and every other
 * result to index 1.
 */
private int commonStandStyle(Layer layer ) {
    if (layer.isEmpty()) { return host.getProfileSettings().getStandStyle(); }
    byte common = (byte)-2;
    for ( Iterator it = layer.iterator(); it.hasNext(); ) {
      Performer p = (Performer)it.next();
      if ( ! p.hasAltData()) { return 0; } else {
        byte value = p.getAltData().getStandStyle();
        if (common == (byte)-2) { common = value; } 
        else if (value != common) { return 0; }
      }
    }
    return (int)common;
  }

  
  /**
   * True as soon as one performer with alt data is in group which, and false for an empty layer.
   * MODE_2 uses it to tell whether groups 2 and 3 are both present.
   */
  boolean anyHasPose(int which , Layer layer ) {
    for ( Iterator it = layer.iterator(); it.hasNext(); ) {
      Performer p = (Performer)it.next();
      if (p.hasAltData() && p.getAltData().isEquipmentGroup(which)) return true;
    }
    return false;
  }
}
