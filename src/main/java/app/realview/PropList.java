/*
 * Keeps the PropShape entries built from INI sections with the "prp" extension, and answers
 * lookups by id, by group and by move. Sections that fail to load are printed and skipped. Move
 * lookups go through PerformerVisuals.moveFileName and the prop's animation length, where -1
 * stands for no prop found.
 */
package app.realview;

import app.license.FileUtil;
import app.license.IniFile;

import java.util.Iterator;
import java.util.Vector;

public class PropList extends Vector
{
	RealViewApp owner;

	public PropList(RealViewApp owner)
	{
		this.owner = owner;
	}

	void loadProps(IniFile ini)
	{
		removeAllElements();
		for (String section : ini.sectionNames())
		{
			if (FileUtil.hasExtension(section, "prp"))
			{
				try
				{
					PropShape sprop = new PropShape(this, ini, section);
					add(sprop);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	void updateProps(Vector props, TextureList bodyTextures, TextureList globalTextures)
	{
		for (Iterator i = this.iterator(); i.hasNext();)
		{
			PropShape p = (PropShape)i.next();
			p.applyMaterial(props, bodyTextures, globalTextures);
		}

	}

	/**
	 * Joins the equipment's path prefix and the move's file name; null equipment gives an empty
	 * key.
	 */
	String buildPropKey(Equipment eq, int moveId)
	{
		if (eq == null)
		{
			return "";
		}

		String prefix = eq.getPathPrefix();
		String fileMove = app.curve.PerformerVisuals.moveFileName(moveId);
		return (prefix + fileMove);
	}

	// Returns the prop with the given id, or null if there is none
	public PropShape findProp(int id)
	{
		for (Iterator i = this.iterator(); i.hasNext();)
		{
			PropShape s = (PropShape)i.next();
			if (s.matchesId(id))
			{
				return s;
			}
		}

		return null;
	}

	public PropShape[] getPropsByGroup(int groupId)
	{
		Vector v = new Vector();
		for (Iterator i = this.iterator(); i.hasNext();)
		{
			PropShape s = (PropShape)i.next();
			if (s.getConfig().group == groupId)
			{
				v.add(s);
			}
		}

		// Copies the matches into an array in list order; no match gives an empty array, not null.
		PropShape[] array = new PropShape[v.size()];
		v.copyInto(array);

		return array;
	}

	// Returns -1 when the prop is not found
	public float getPropValue(int id, String moveName)
	{
		PropShape s = findProp(id);
		return getPropValue(s, moveName);
	}

	public float getPropValue(PropShape prop, String moveName)
	{
		if (prop == null)
		{
			return -1.0f;
		}

		return prop.getAnimationLength(moveName);
	}

	/**
	 * Move id 0 and unknown props answer false before any lookup; otherwise a prop counts as
	 * flagged when its animation length for the move is anything but -1.
	 */
	public boolean hasPropFlag(int id, int moveId)
	{
		if (moveId == 0)
		{
			return false;
		}
		
		PropShape s = findProp(id);
		
		if (s == null)
		{
			return false;
		}

		String moveName = app.curve.PerformerVisuals.moveFileName(moveId);
		float val = getPropValue(s, moveName);

		if (val != -1.0f)
		{
			return true;
		}

		return false;
	}
}
