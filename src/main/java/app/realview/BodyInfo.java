/*
 * Holds the display and asset details of one body, read from one INI section when constructed. A
 * missing or -1 ID aborts construction with an exception, while the other keys fall back to
 * defaults such as Untitled, empty or null. Rotation and scale come from the shared Bodies section
 * when the body's own section lacks them. The owning body is kept until releaseBody clears it.
 */
package app.realview;

import app.license.IniFile;

import com.jme3.math.Vector3f;

public class BodyInfo
{
	EquippedAvatar body;

	int id;
	String title;
	String description;
	String vendor;
	String vendorUrl;
	String texturePath;
	String materialPath;
	/**
	 * Indexed high, medium, low detail; any entry the section lacks stays null.
	 */
	String[] lodPaths = new String[3];

	Vector3f rotation;
	Vector3f scale;

	public BodyInfo(EquippedAvatar body, IniFile ini, String section) throws Exception
	{
		this.body = body;
		id = ini.getInt(section, "ID", -1);
		if (id == -1)
		{
			throw new Exception("Informaion in realViewAsset.ini for " + section + " not found.");
		}

		title = ini.getRaw(section, "Title", "Untitled");
		description = ini.getRaw(section, "Description", "");
		vendor = ini.getRaw(section, "Vendor", "");
		vendorUrl = ini.getRaw(section, "VendorURL", null);
		lodPaths[0] = ini.getRaw(section, "LODHighPath", null);
		lodPaths[1] = ini.getRaw(section, "LODMediumPath", null);
		lodPaths[2] = ini.getRaw(section, "LODLowPath", null);

		// The section's own Rotation wins, then Bodies/DefaultRotation, and the result is null
		// when neither key is present; Scale below follows the same order.
		rotation = ini.getVector3f(section, "Rotation", ini.getVector3f("Bodies", "DefaultRotation", (Vector3f)null));
		scale = ini.getVector3f(section, "Scale", ini.getVector3f("Bodies", "DefaultScale", (Vector3f)null));

		texturePath = ini.getRaw(section, "TexturePath", null);
		materialPath = ini.getRaw(section, "MaterialPath", null);
	}

	public String getTitle()
	{
		return title;
	}

	public String getVendor()
	{
		return vendor;
	}

	public String getVendorUrl()
	{
		return vendorUrl;
	}

	public String getDescription()
	{
		return description;
	}

	public void releaseBody()
	{
		// Drops the reference to the owning body
		body = null;
	}

	@Override
	public String toString()
	{
		return title + " (ID:" + id + ")";
	}
}
