/*
 * Keeps one model id's texture path together with the file name and extension-free name derived
 * from it, plus the title, vendor and description of the body or equipment it belongs to.
 * setFullFilePath keeps the derived names in step with the path, and the path and stream
 * constructors both go through it. The binary form is a short id, a one-byte length and one byte
 * per path character.
 */
package app.realview;

import app.license.FileUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Maps a model id to a texture file, together with details about the
 * body or equipment the texture belongs to.
 */
public class TextureMapInfo
{
	// The model id
	int modelId = -1;

	// The full path of the texture file
	String fullFilePath = "";

	// The file name derived from the full path
	private String fileName = "";

	// The full path without its extension
	private String displayName = "";

	// The title of the body or equipment the texture belongs to
	String sourceName = "";

	String vendor;
	String vendorUrl;
	String description;

	public TextureMapInfo()
	{

	}

	/**
	 * Takes only the descriptive fields from the equipment; the texture path stays empty until
	 * setFullFilePath is called.
	 */
	public TextureMapInfo(Equipment equip)
	{
		modelId = equip.getId();
		fileName = "";
		displayName = "";

		sourceName = equip.getTitle();

		vendor = equip.getInfo().getVendor();
		vendorUrl = equip.getInfo().getVendorUrl();
		description = equip.getInfo().getDescription();

	}

	public TextureMapInfo(EquippedAvatar body)
	{
		modelId = body.getItemId();
		sourceName = body.getName();
		fileName = "";
		displayName = "";

		vendor = body.getDefinition().getVendor();
		vendorUrl = body.getDefinition().getVendorUrl();
		description = body.getDefinition().getDescription();

	}

	public TextureMapInfo(int modelId, String fullFilePath)
	{
		this.modelId = modelId;

		setFullFilePath(fullFilePath);
	}

	public TextureMapInfo(DataInputStream stream) throws IOException
	{
		// readShort sign-extends, so an id of 40000 written by writeTo comes back as -25536.
		modelId = stream.readShort();
		// The length byte is read as signed; adding 256 to negatives maps -1 to 255, giving
		// lengths 0 to 255.
		int len = stream.readByte();
		if (len < 0)
		{
			len = 256 + len;
		}
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < len; i++)
		{
			// Each byte becomes one char, so only single-byte characters survive the round trip.
			char ch = (char)stream.readUnsignedByte();
			sb.append(ch);
		}
		setFullFilePath(sb.toString());
	}

	@Override
	public TextureMapInfo clone()
	{
		TextureMapInfo tm = new TextureMapInfo();

		tm.modelId = modelId;
		tm.fileName = fileName;
		tm.displayName = displayName;
		tm.fullFilePath = fullFilePath;

		tm.sourceName = sourceName;

		tm.vendor = vendor;
		tm.vendorUrl = vendorUrl;
		tm.description = description;

		return tm;
	}

	void writeTo(DataOutputStream stream) throws IOException
	{
		stream.writeShort(modelId);
		// Paths must stay within 255 characters: the length goes out as one byte, while every
		// character is still written.
		if (fullFilePath.length() > 255)
		{
			System.out.println("TextureMapInfo.textuFullFilePath too large to save.");
		}
		stream.writeByte(fullFilePath.length());
		for (int i = 0; i < fullFilePath.length(); i++)
		{
			stream.writeByte((byte)fullFilePath.charAt(i));
		}
	}

	/**
	 * Two bytes of id plus one length byte plus one byte per character, matching writeTo.
	 */
	int binarySize()
	{
		return 3 + fullFilePath.length();
	}

	/**
	 * Uses the file name, not the full path, in the id:file form that the INI constructor of
	 * TextureList parses.
	 */
	public String toIniEntry()
	{
		return new String(modelId + ":" + fileName);
	}

	public String getFileName()
	{
		return fileName;
	}

	public boolean hasFileName()
	{
		return (fileName.length() > 0);
	}

	public int getModelId()
	{
		return modelId;
	}

	public boolean matchesModelId(int id)
	{
		return (modelId == id);
	}

	public String getSourceName()
	{
		return sourceName;
	}

	public boolean isFileNameSet()
	{
		return fileName != null;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getFullFilePath()
	{
		return fullFilePath;
	}

	public String getPathFileName()
	{
		return FileUtil.pathFileName(fullFilePath);
	}

	public String getPathDirectory()
	{
		return FileUtil.parentDirectory(fullFilePath);
	}

	public void setFullFilePath(String path)
	{
		fullFilePath = path;
		// A null path resets the path and both names to empty strings, so this method never leaves
		// fullFilePath null.
		if (fullFilePath == null)
		{
			clearNames();
		}
		else
		{
			fileName = FileUtil.fileNameOf(fullFilePath);
			displayName = FileUtil.stripExtension(fullFilePath);
		}
	}

	public void clearNames()
	{
		fileName = "";
		displayName = "";
		fullFilePath = "";
	}

	public boolean hasVendorUrl()
	{
		return (vendorUrl != null);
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

	/**
	 * Refreshes the descriptive fields only; the model id and paths are untouched.
	 */
	public void copyFromEquipmentInfo(EquipmentInfo prop)
	{
		sourceName = prop.getTitle();
		vendor = prop.getVendor();
		vendorUrl = prop.getVendorUrl();
		description = prop.getDescription();
	}

	public void copyFromBodyInfo(BodyInfo body)
	{
		sourceName = body.getTitle();
		vendor = body.getVendor();
		vendorUrl = body.getVendorUrl();
		description = body.getDescription();
	}

	public boolean equalsFileName(String name)
	{
		return fileName.equalsIgnoreCase(name);
	}

	@Override
	public String toString()
	{
		return "ModelID=" + modelId + " File=" + fileName;
	}

	public void printInfo()
	{
		System.out.println(toString());
	}
}
