/*
 * Keeps the EquippedAvatar entries built from each INI section whose name has the "bod" extension,
 * and looks them up by item id. Sections that fail to construct are printed and skipped, so the
 * list may hold fewer bodies than sections. getBody hands out a copy rather than the stored body,
 * and falls back to a copy of body 1000 when the id is unknown or copying fails.
 */
package app.realview;

import app.license.FileUtil;
import app.license.IniFile;

import com.jme3.scene.Spatial;

import java.util.Iterator;
import java.util.Vector;

public class BodyList extends Vector
{
	RealViewApp owner;

	public BodyList(RealViewApp owner)
	{
		this.owner = owner;
	}

	void loadBodies(IniFile ini)
	{
		// Clears earlier entries so that reloading does not duplicate bodies.
		removeAllElements();
		for (String section : ini.sectionNames())
		{
			if (FileUtil.hasExtension(section, "bod"))
			{
				try
				{
					add(new EquippedAvatar(owner, ini, section));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	Spatial getBodySpatial(int itemId)
	{
		EquippedAvatar ba = findBody(itemId);
		return (ba == null) ? null : ba.getModel();
	}

	EquippedAvatar getBody(int itemId)
	{
		EquippedAvatar ba = findBody(itemId);
		if (ba == null)
		{
			return getFallbackBody();
		}

		try
		{
			return ba.copy();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return getFallbackBody();
	}

	private EquippedAvatar getFallbackBody()
	{
		EquippedAvatar ba = findBody(1000);
		try
		{
			return ba.copy();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	void updateBodies(Vector props, TextureList bodyTextures, TextureList globalTextures)
	{
		for (Iterator i = this.iterator(); i.hasNext();)
		{
			EquippedAvatar b = (EquippedAvatar)i.next();
			b.applyMaterial(props, bodyTextures, globalTextures);
		}
	}

	public EquippedAvatar findBody(int id)
	{
		for (Iterator i = this.iterator(); i.hasNext();)
		{
			EquippedAvatar b = (EquippedAvatar)i.next();
			if (b.hasItemId(id))
			{
				return b;
			}
		}
		return null;
	}
}
