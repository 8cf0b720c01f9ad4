package py3d.visuals;

import app.curve.Performer;
import py3d.editor.Layer;

import javax.swing.JPanel;

/** Base VisualsEditorPanel tweaker tab class.

    Provides similarity comparison methods for other classes to inherit. Does
    nothing else. */
public class BasePanel extends JPanel
{
	/** Owner. */
	VisualsPanel2 parent;

	/** Default constructor; calls {@link
	JPanel#JPanel()}. */
	public BasePanel()
	{
		super();
	}

	/** Constructor. Calls {@link JPanel#JPanel()}. */
	public BasePanel(VisualsPanel2 parent)
	{
		super();
		this.parent = parent;
	}

	/** Checks whether any performer in a layer has alternative data in the
	    given equipment group.

	    This returns as soon as it finds one. */
	boolean hasMatchingCondition(int group, Layer layer)
	{
		for(Performer d : layer)
			if(d.hasAltData() && d.getAltData().isEquipmentGroup(group))
				return true;
		return false;
	}

	/** Compares the equipment type of a layer's performers.

	    Returns: the common type, the host pose's type if the layer is empty,
	    or 0 if a performer has no data in the group or the types differ. */
	short commonValue(int group, Layer g)
	{
		// An empty layer shows the host pose's equipment type.
		if(g.isEmpty())
			return parent.getProfileSettings().getEquipmentType();

		// -2 only means "no performer read yet". A non-empty layer either returns 0 or replaces it
		// with the first performer's type.
		short iResult = -2;
		for(Performer p : g)
		{
			if(!p.hasAltData())
				return 0;
			if(!p.getAltData().isEquipmentGroup(group))
				return 0;
			short i = p.getAltData().getEquipmentType();
			if(iResult == -2)
				iResult = i;
			else
			{
				if(i != iResult)
				return 0;
			}
		}
		return iResult;
	}

	/** Like {@link #commonValue(int, Layer)} but compares the equipment
	    movement.

	    Returns: the common movement, or 0 if the layer is empty, a performer
	    has no data in the group or the movements differ. */
	short commonCaseValue(int group, Layer g)
	{
		// Unlike commonValue, an empty layer gives 0 rather than a host value.
		if(g.isEmpty())
			return 0;

		short iResult = -2;
		for(Performer p : g)
		{
			if(!p.hasAltData())
				return 0;
			if(!p.getAltData().isEquipmentGroup(group))
				return 0;
			short i = p.getAltData().getEquipmentMovement();
			if(iResult == -2)
				iResult = i;
			else
			{
				if(iResult != i)
					return 0;
			}
		}
		return iResult;
	}

	/** Compares the equipment move counts of a layer's performers.

	    Returns: the common value, or 0x7F if the layer is empty, a performer
	    has no alternative data or the values differ. */
	int commonByte(Layer g)
	{
		// Integer.MIN_VALUE is outside the byte range, so it cannot be mistaken for a real move
		// count.
		int iResult = Integer.MIN_VALUE;
		if(g.isEmpty())
		{
			// 0x7F is returned for an empty layer, a missing data entry and mixed values alike.
			return 0x7F;
		}
		for(Performer p : g)
		{
			if(!p.hasAltData())
			{
				return 0x7F;
			}
			byte i = p.getAltData().getEquipmentMoveCounts();
			if(iResult == Integer.MIN_VALUE)
			{
				iResult = i;
			}
			else
			{
				if(i != iResult)
				{
					return 0x7F;
				}
			}
		}
		return iResult;
	}
}
