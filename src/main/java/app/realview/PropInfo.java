/*
 * Holds the settings of one prop read from one INI section: identity, texts, model path, placement
 * vectors, the body part it attaches to, and material, texture and animation names. Construction
 * throws when ID is missing or -1. Group defaults to -1, and the string keys default to Untitled,
 * empty or null.
 */
package app.realview;

import app.license.IniFile;

import com.jme3.math.Vector3f;

public class PropInfo
{
	PropShape owner;
	int id;
	int group;
	String title;
	String description;
	String vendor;
	String vendorUrl;
	String path;
	Vector3f translation;
	Vector3f rotation;
	Vector3f scale;
	
	String connectingBodyPart;
	
	String materialPath;
	String texturePath;
	String animationPrefix;

	public PropInfo(PropShape owner, IniFile ini, String section) throws Exception
	{
		this.owner = owner;
		id = ini.getInt(section, "ID", -1);
		if (id == -1)
		{
			throw new Exception("Informaion in realViewAsset.ini for " + section + " not found.");
		}

		group = ini.getInt(section, "Group", -1);
		
		title = ini.getRaw(section, "Title", "Untitled");
		description = ini.getRaw(section, "Description", "");
		vendor = ini.getRaw(section, "Vendor", "");
		vendorUrl = ini.getRaw(section, "VendorURL", null);
		path = ini.getRaw(section, "Path", null);

		// no defaults here: a missing entry stays null
		translation = ini.getVector3f(section, "Translation", (Vector3f)null);
		rotation = ini.getVector3f(section, "Rotation", (Vector3f)null);
		scale = ini.getVector3f(section, "Scale", (Vector3f)null);

		connectingBodyPart = ini.getRaw(section, "ConnectingBodyPart", null);
		
		materialPath = ini.getRaw(section, "MaterialPath", null);
		texturePath = ini.getRaw(section, "TexturePath", null);
		animationPrefix = ini.getRaw(section, "animationPrefix", null);		
	}

	/**
	 * Callers can test this before using materialPath, which is null when the section has no
	 * MaterialPath key.
	 */
	boolean hasMaterialPath()
	{
		return (materialPath != null);
	}

	public String getTitle()
	{
		return title;
	}

	public String getVendor()
	{
		return vendor;
	}

	public boolean hasVendorUrl()
	{
		return (vendorUrl != null);
	}
	
	public String getVendorUrl()
	{
		return vendorUrl;
	}

	public String getDescription()
	{
		return description;
	}
	

}
