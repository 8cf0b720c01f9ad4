package py3d.visuals;

import py3d.app.StringResources;
import app.curve.Performer;
import app.curve.PerformerVisuals;
import layout.StretchFlowLayout;
import py3d.control.CompactToggle;
import py3d.control.StatusLabel;
import py3d.editor.Layer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/** Stand UI controls for the Visuals Editor, consisting of stand type
    selection radio buttons and option selector buttons. */
public class StandPanel extends JPanel
{
	/** Owning editor panel. */
	private VisualsEditorPanel owner;
	/** Set to true if the user has changed something, to avoid unnecessarily
	    applying arbitrary changes. */
	private boolean userChanged = false;

	/** Button group for the ten position types. */
	private final ButtonGroup _standGroup = new ButtonGroup();
	/** Button group for the three option values. */
	private final ButtonGroup _optionGroup = new ButtonGroup();

	/** Root element layout. */
	private final BorderLayout _borderLayout = new BorderLayout();

	/** Empty border, for outer spacing. */
	private final Border _emptyBorder = BorderFactory.createEmptyBorder(3,3,3,3);

	/** Root panel element. */
	private final JPanel _pnlContent = new JPanel();
	/** Position 1 radio button. */
	private final CompactToggle _radioStand1 = new CompactToggle();
	/** Position 2 radio button. */
	private final CompactToggle _radioStand2 = new CompactToggle();
	/** Position 3 radio button. */
	private final CompactToggle _radioStand3 = new CompactToggle();
	/** Position 4 radio button. */
	private final CompactToggle _radioStand4 = new CompactToggle();
	/** Position 5 radio button. */
	private final CompactToggle _radioStand5 = new CompactToggle();
	/** Position 6 radio button. */
	private final CompactToggle _radioStand6 = new CompactToggle();
	/** Position 7 radio button. */
	private final CompactToggle _radioStand7 = new CompactToggle();
	/** "Don't change" radio button. */
	private final CompactToggle _dontChangeRadio = new CompactToggle();
	/** Position 8 radio button. */
	private final CompactToggle _radioStand8 = new CompactToggle();
	/** Position 9 radio button. */
	private final CompactToggle _radioStand9 = new CompactToggle();
	/** Third option radio button. */
	private final CompactToggle _radioOption12 = new CompactToggle();
	/** Second option radio button (selected by default). */
	private final CompactToggle _radioOption11 = new CompactToggle();
	/** First option radio button. */
	private final CompactToggle _radioOption10 = new CompactToggle();
	/** Layout for the position buttons. */
	private final StretchFlowLayout _flowLayout = new StretchFlowLayout();
	/** Panel for the position buttons. */
	private final JPanel _pnlContent2 = new JPanel();
	/** Panel for option selector. */
	private final JPanel _pnlContent3 = new JPanel();
	/** Label for the option selector. */
	private final StatusLabel _labelOptions = new StatusLabel();

	/** Default constructor, does the real work.

	    Calls initComponents(). */
	public StandPanel()
	{
		// Leaves owner null, so the handlers that call owner.enableApply() expect the owner
		// constructor to be used.
		try
		{
			initComponents();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/** Constructor with an owner.

	    Used by Visuals Editor.

	    Calls initComponents(). */
	public StandPanel(VisualsEditorPanel owner)
	{
		try
		{
			this.owner = owner;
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
		this.setBorder(_emptyBorder);
		this.setOpaque(true);
		this.setLayout(_borderLayout);

		this.add(_pnlContent);
		_pnlContent.setLayout(new BorderLayout());
		_pnlContent.add(_pnlContent2);

		_radioStand9.setText(StringResources.getText("visualsEditor.PnlStand.9"));
		_pnlContent2.setLayout(_flowLayout);
		_flowLayout.setVgap(0);

		// Option 11 starts selected, so choosing position 7, 8 or 9 without touching the options
		// gives styles 8, 11 or 14 in applyTo.
		_radioOption11.setSelected(true);

		// The option row stays hidden until position 7, 8 or 9 is chosen, or loadSelection finds a
		// style in 8-16.
		setOptionsVisible(false);

		// Positions 7 to 9 show the option selector, the others hide it
		_radioStand9.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					userChanged = true;
					owner.enableApply();
					setOptionsVisible(true);
				}
			}
		);
		_standGroup.add(_radioStand9);

		_radioStand8.setText(StringResources.getText("visualsEditor.PnlStand.8"));
		_radioStand8.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					userChanged = true;
					owner.enableApply();
					setOptionsVisible(true);
				}
			}
		);
		_standGroup.add(_radioStand8);

		_radioStand7.setText(StringResources.getText("visualsEditor.PnlStand.7"));
		_radioStand7.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					userChanged = true;
					owner.enableApply();
					setOptionsVisible(true);
				}
			}
		);
		_standGroup.add(_radioStand7);

		_radioStand6.setText(StringResources.getText("visualsEditor.PnlStand.6"));
		_radioStand6.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					userChanged = true;
					owner.enableApply();
					setOptionsVisible(false);
				}
			}
		);
		_standGroup.add(_radioStand6);

		_radioStand5.setText(StringResources.getText("visualsEditor.PnlStand.5"));
		_radioStand5.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					userChanged = true;
					owner.enableApply();
					setOptionsVisible(false);
				}
			}
		);
		_standGroup.add(_radioStand5);

		_radioStand4.setText(StringResources.getText("visualsEditor.PnlStand.4"));
		_radioStand4.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					userChanged = true;
					owner.enableApply();
					setOptionsVisible(false);
				}
			}
		);
		_standGroup.add(_radioStand4);

		_radioStand3.setText(StringResources.getText("visualsEditor.PnlStand.3"));
		_radioStand3.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					userChanged = true;
					owner.enableApply();
					setOptionsVisible(false);
				}
			}
		);
		_standGroup.add(_radioStand3);

		_radioStand2.setText(StringResources.getText("visualsEditor.PnlStand.2"));
		_radioStand2.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					userChanged = true;
					owner.enableApply();
					setOptionsVisible(false);
				}
			}
		);
		_standGroup.add(_radioStand2);

		_radioStand1.setText(StringResources.getText("visualsEditor.PnlStand.1"));
		_radioStand1.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					userChanged = true;
					owner.enableApply();
					setOptionsVisible(false);
				}
			}
		);

		_standGroup.add(_radioStand1);
		// Don't change shares the group, so selecting it clears any position. Its handler neither
		// sets userChanged nor enables Apply, so choosing it alone never writes a style.
		_standGroup.add(_dontChangeRadio);

		_dontChangeRadio.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					setOptionsVisible(false);
				}
			}
		);

		_dontChangeRadio.setText(StringResources.getText("visualsEditor.DontChange"));

		// Buttons are added in display order, Don't change first and then 1 to 9, whatever order
		// their handlers were set up in.
		_pnlContent2.add(_dontChangeRadio);
		_pnlContent2.add(_radioStand1);
		_pnlContent2.add(_radioStand2);
		_pnlContent2.add(_radioStand3);
		_pnlContent2.add(_radioStand4);
		_pnlContent2.add(_radioStand5);
		_pnlContent2.add(_radioStand6);
		_pnlContent2.add(_radioStand7);
		_pnlContent2.add(_radioStand8);
		_pnlContent2.add(_radioStand9);

		_pnlContent.add(_pnlContent3, BorderLayout.SOUTH);
		_pnlContent3.setLayout(new BoxLayout(_pnlContent3, BoxLayout.X_AXIS));
		_pnlContent3.add(_labelOptions);
		// The preferred width of 40 gives the label a fixed slot ahead of the three option
		// buttons.
		_labelOptions.setPreferredSize(new Dimension(40, 0));
		_labelOptions.setHorizontalAlignment(SwingConstants.LEFT);
		_labelOptions.setText("Option: ");

		_radioOption10.setText(StringResources.getText("visualsEditor.PnlStand.10"));
		_pnlContent3.add(_radioOption10);
		_radioOption10.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					userChanged = true;
					owner.enableApply();
				}
			}
		);
		_optionGroup.add(_radioOption10);

		_radioOption11.setText(StringResources.getText("visualsEditor.PnlStand.11"));
		_pnlContent3.add(_radioOption11);
		_radioOption11.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					userChanged = true;
					owner.enableApply();
				}
			}
		);
		_optionGroup.add(_radioOption11);

		_radioOption12.setText(StringResources.getText("visualsEditor.PnlStand.12"));
		_pnlContent3.add(_radioOption12);
		_radioOption12.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					userChanged = true;
					owner.enableApply();
				}
			}
		);
		_optionGroup.add(_radioOption12);
	}

	/** Shows or hides the option selector row. */
	private void setOptionsVisible(boolean flag)
	{
		_pnlContent3.setVisible(flag);
	}

	/** Compares the stand style of a layer's performers.

	    Returns: the common style, the owner's profile style if the layer is
	    empty, or 0 if one of the performers has no alternative data or the
	    styles differ. */
	private int commonByte(Layer g)
	{
		// -2 only means "no performer read yet". The loop either returns 0 or sets it from the
		// first performer, so a non-empty layer never returns -2.
		byte iResult = -2;
		if(g.isEmpty())
		{
			// An empty layer shows the profile's stand style instead of a layer value.
			return owner.getProfileSettings().getStandStyle();
		}
		for(Performer p : g)
		{
			// A single performer without alternative data makes the layer mixed. 0 then selects
			// Don't change in loadSelection.
			if(!p.hasAltData())
				return 0;
			byte i = p.getAltData().getStandStyle();
			if(iResult == -2)
			{
				iResult = i;
			}
			else
			{
				if(i != iResult)
					return 0;
			}
		}

		return iResult;
	}

	/** Clear the panel's values. */
	void resetSelection()
	{
		// Clear the group first, then select Don't change, so exactly that button ends up
		// selected.
		_standGroup.clearSelection();
		_dontChangeRadio.setSelected(true);
	}

	/** Apply the selected values to a PerformerVisuals object, if the user
	    changed anything. */
	void applyTo(PerformerVisuals d)
	{
		// Skipped unless a handler marked a user change, so loading a layer and applying it writes
		// nothing.
		if(!userChanged)
			return;

		// Buttons 1 and 2 are swapped: button 2 writes 1 and button 1 writes 2. Style 3 is never
		// written. For positions 7-9 the style is 8 + 3 * (position - 7) plus 0 for option 11, 1
		// for option 10 and 2 for option 12. For example, position 8 with option 10 gives 8 + 3 +
		// 1 = 12. With no position selected nothing is written.
		if(_radioStand2.isSelected())
		{
			d.setStandStyle(1);
		}
		else if(_radioStand1.isSelected())
		{
			d.setStandStyle(2);
		}
		else if(_radioStand3.isSelected())
		{
			d.setStandStyle(4);
		}
		else if(_radioStand4.isSelected())
		{
			d.setStandStyle(5);
		}
		else if(_radioStand5.isSelected())
		{
			d.setStandStyle(6);
		}
		else if(_radioStand6.isSelected())
		{
			d.setStandStyle(7);
		}
		else if(_radioStand7.isSelected() && _radioOption11.isSelected())
		{
			d.setStandStyle(8);
		}
		else if(_radioStand7.isSelected() && _radioOption10.isSelected())
		{
			d.setStandStyle(9);
		}
		else if(_radioStand7.isSelected() && _radioOption12.isSelected())
		{
			d.setStandStyle(10);
		}
		else if(_radioStand8.isSelected() && _radioOption11.isSelected())
		{
			d.setStandStyle(11);
		}
		else if(_radioStand8.isSelected() && _radioOption10.isSelected())
		{
			d.setStandStyle(12);
		}
		else if(_radioStand8.isSelected() && _radioOption12.isSelected())
		{
			d.setStandStyle(13);
		}
		else if(_radioStand9.isSelected() && _radioOption11.isSelected())
		{
			d.setStandStyle(14);
		}
		else if(_radioStand9.isSelected() && _radioOption10.isSelected())
		{
			d.setStandStyle(15);
		}
		else if(_radioStand9.isSelected() && _radioOption12.isSelected())
		{
			d.setStandStyle(16);
		}
	}

	/** Is a byte an option type, in the range 8-16? */
	private boolean isOptionType(int type)
	{
		// Accepts every value from 8 to 16 inclusive, the styles that applyTo builds from
		// positions 7-9.
		if(type == 0x08)
			return true;
		else if(type == 0x0A)
			return true;
		else if(type == 0x09)
			return true;
		else if(type == 0x0B)
			return true;
		else if(type == 0x0D)
			return true;
		else if(type == 0x0C)
			return true;
		else if(type == 0x0E)
			return true;
		else if(type == 0x10)
			return true;
		else if(type == 0x0F)
			return true;
		else
			return false;
	}

	/** Restore the specified layer's options. */
	void loadSelection(Layer g)
	{
		int iStandType = commonByte(g);
		// The inverse of the mapping in applyTo. 0, the mixed or no-data result, selects Don't
		// change. A style with no button, such as 3, leaves no position selected.
		_dontChangeRadio.setSelected(iStandType == 0);

		_radioStand1.setSelected(iStandType == 0x02);

		_radioStand2.setSelected(iStandType == 0x01);

		_radioStand3.setSelected(iStandType == 0x04);

		_radioStand4.setSelected(iStandType == 0x05);

		_radioStand5.setSelected(iStandType == 0x06);

		_radioStand6.setSelected(iStandType == 0x07);

		_radioStand7.setSelected((iStandType == 0x08) | (iStandType == 0x0A) | (iStandType == 0x09));

		_radioStand8.setSelected((iStandType == 0x0B) | (iStandType == 0x0D) | (iStandType == 0x0C));

		_radioStand9.setSelected((iStandType == 0x0E) | (iStandType == 0x10) | (iStandType == 0x0f));

		_radioOption10.setSelected((iStandType == 0x09) | (iStandType == 0x0C) | (iStandType == 0x0F));

		_radioOption12.setSelected((iStandType == 0x0A) | (iStandType == 0x0D) | (iStandType == 0x10));

		_radioOption11.setSelected((iStandType == 0x08) | (iStandType == 0x0B) | (iStandType == 0x0E));

		// setSelected does not fire action events, so the handlers do not run here and the row's
		// visibility has to be set directly.
		setOptionsVisible(isOptionType(iStandType));
		// Cleared last, so values just loaded are not treated as user edits by applyTo.
		userChanged = false;
	}
}
