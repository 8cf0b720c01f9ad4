/*
 * Holds TextureMapInfo entries that tie model ids to texture files, and moves them between an INI
 * list, TypedProperties keys and a binary stream. Entries can be merged from bodies, equipment and
 * other lists; a model id already present is updated rather than duplicated. The binary form is a
 * "TxD1" tag, an int size, a one-byte count and the entries, plus a "FAB1" block for non-empty
 * lists when version exceeds 6.
 */
package app.realview;

import app.format.TypedProperties;
import app.license.FileUtil;
import app.license.IniFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class TextureList extends Vector
{
	public TextureList()
	{

	}

	public TextureList(IniFile ini)
	{
		String[] textureList = ini.getStringArray("RealView", "Textures");
		for (int i = 0; i < textureList.length; i++)
		{
			// Each entry must be id:file; an entry that splits into other than two parts is
			// skipped, so "5:C:\tex.png" with its drive colon is dropped.
			String[] parts = textureList[i].split(":");
			if (parts.length == 2)
			{
				// A non-numeric id makes parseInt throw NumberFormatException, which ends
				// construction.
				TextureMapInfo inf = new TextureMapInfo(Integer.parseInt(parts[0]), parts[1]);
				add(inf);
			}
		}

	}

	public TextureList(TypedProperties config, DataInputStream stream) throws IOException
	{
		// load the binary textures first
		int version = stream.readInt();
		// The count is stored in one byte and read as unsigned, so counts from 0 to 255 load.
		int count = stream.readUnsignedByte();
		int i = 0;
		for (i = 0; i < count; i++)
		{
			TextureMapInfo ti = new TextureMapInfo(stream);
			add(ti);
		}

		// then add the config textures whose model id is not listed yet
		int configCount = config.getInt("TOTAL_TEXTURES");
		for (i = 0; i < configCount; i++)
		{
			// Config entries come after the stream entries and are added only for model ids the
			// stream did not supply, so stream entries win.
			int modelId = config.getInt("TEXTURE_MODELID_" + i);

			if (!containsModelId(modelId))
			{
				String fromCfg = config.getString("TEXTURE_FULL_FILE_PATH" + i);
				TextureMapInfo ti = new TextureMapInfo(modelId, fromCfg);
				add(ti);
			}
		}
	}

	public TextureList(TypedProperties config)
	{
		int configCount = config.getInt("TOTAL_TEXTURES");
		for (int i = 0; i < configCount; i++)
		{
			int modelId = config.getInt("TEXTURE_MODELID_" + i);
			String fromCfg = config.getString("TEXTURE_FULL_FILE_PATH" + i);
			TextureMapInfo textInfo = new TextureMapInfo(modelId, fromCfg);
			add(textInfo);
			
		}
	}

	public void saveToConfig(TypedProperties config)
	{
		config.setInt("TOTAL_TEXTURES", size());
		for (int i = 0; i < size(); i++)
		{
			TextureMapInfo inf = getTexture(i);
			config.setInt("TEXTURE_MODELID_" + i, inf.modelId);
			config.setString("TEXTURE_FULL_FILE_PATH" + i, inf.getFullFilePath());
		}
	}

	private TextureMapInfo getTexture(int i)
	{
		return (TextureMapInfo)elementAt(i);
	}

	/**
	 * Starts at 1 for the count byte and adds 3 plus the path length per entry; two entries with
	 * 10- and 20-character paths give 1 + 13 + 23 = 37.
	 */
	private int binarySize()
	{
		int size = 1;
		for (Iterator i = this.iterator(); i.hasNext();)
		{
			TextureMapInfo ti = (TextureMapInfo)i.next();
			size += ti.binarySize();
		}

		return size;
	}

	public void writeBinary(DataOutputStream stream, int version) throws IOException
	{
		stream.writeBytes("TxD1");

		int size = binarySize();
		stream.writeInt(size);

		size = size();
		// Only the low eight bits of the count are written, so the list must hold at most 255
		// entries to read back intact.
		stream.writeByte(size);

		for (Iterator i = this.iterator(); i.hasNext();)
		{
			TextureMapInfo ti = (TextureMapInfo)i.next();
			ti.writeTo(stream);
		}
		if (size() > 0)
		{
			if (version > 6)
			{
				stream.writeBytes("FAB1");
				stream.writeInt(0);
			}
		}
	}

	public void saveToIni(IniFile ini)
	{
		String[] ar = new String[size()];
		for (int i = 0; i < ar.length; i++)
		{
			TextureMapInfo ti = getTexture(i);
			ar[i] = ti.toIniEntry();
		}
		ini.setArray("RealView", "Textures", ar);
	}

	public boolean containsModelId(int modelId)
	{
		for (Iterator i = iterator(); i.hasNext();)
		{
			TextureMapInfo inf = (TextureMapInfo)i.next();
			if (inf.matchesModelId(modelId))
			{
				return true;
			}
		}
		return false;
	}

	public TextureMapInfo findByModelId(int modelId)
	{
		for (Iterator i = iterator(); i.hasNext();)
		{
			TextureMapInfo inf = (TextureMapInfo)i.next();
			if (inf.matchesModelId(modelId))
			{
				return inf;
			}
		}
		return null;
	}

	/**
	 * Returns the entries that have a file name and whose prefix plus file name does not exist on
	 * disk yet; the result shares the same objects rather than copies.
	 */
	public TextureList filterByPrefix(String prefix)
	{
		TextureList textures = new TextureList();
		for (Iterator i = this.iterator(); i.hasNext();)
		{
			TextureMapInfo inf = (TextureMapInfo)i.next();
			if (inf.hasFileName())
			{
				if (!FileUtil.fileExists(prefix + inf.getFileName()))
				{
					textures.add(inf);
				}
			}
		}
		return textures;
	}

	public void prefixFiles(String prefix)
	{
		for (Iterator i = this.iterator(); i.hasNext();)
		{
			TextureMapInfo inf = (TextureMapInfo)i.next();
			if (inf.hasFileName())
			{
				// Moves each named entry's file to prefix plus file name; fullFilePath is not
				// updated.
				FileUtil.moveFile(inf.fullFilePath, prefix + inf.getFileName());
			}
		}
	}

	public void mergeBodies(BodyList bodies)
	{
		for (Iterator i = bodies.iterator(); i.hasNext();)
		{
			EquippedAvatar inf = (EquippedAvatar)i.next();

			TextureMapInfo tmi = findByModelId(inf.getItemId());
			if (tmi == null)
			{
				add(new TextureMapInfo(inf));
			}
			else
			{
				tmi.copyFromBodyInfo(inf.getDefinition());
			}
		}
	}

	/**
	 * An unknown id gets an entry only when its equipment has a material; a known id has its
	 * descriptive fields refreshed, not its file path.
	 */
	public void mergeProps(Equipment[] feqp)
	{
		for (Equipment eq : feqp)
		{
			TextureMapInfo exists = findByModelId(eq.getId());
			if (exists == null)
			{
				// only equipment with a material gets a new entry
				if (eq.getInfo().hasMaterial() )
				{
					add(new TextureMapInfo(eq));
				}
			}
			else
			{
				exists.copyFromEquipmentInfo(eq.getInfo());
			}
		}
	}

	/**
	 * New model ids are added as clones; for a known id, the other list's path is taken only when
	 * this entry has no file name.
	 */
	public void mergeFrom(TextureList other)
	{
		for (Iterator i = other.iterator(); i.hasNext();)
		{
			TextureMapInfo tm = (TextureMapInfo)i.next();
			TextureMapInfo exists = findByModelId(tm.getModelId());
			if (exists == null)
			{
				add(tm.clone());
			}
			else
			{
				// if it already exists, but we dont have a filename, then set it
				if (!exists.hasFileName())
				{
					exists.setFullFilePath(tm.getFullFilePath());
				}
			}
		}
	}

	/**
	 * Works like mergeFrom but only on existing entries, so nothing is added.
	 */
	public void fillMissingFrom(TextureList other)
	{
		for (Iterator i = iterator(); i.hasNext();)
		{
			TextureMapInfo tmI = (TextureMapInfo)i.next();
			if (!tmI.hasFileName())
			{
				TextureMapInfo tmO = other.findByModelId(tmI.getModelId());
				if (tmO != null)
				{
					tmI.setFullFilePath(tmO.getFullFilePath());
				}
			}
		}
	}

	/**
	 * Writes one file name per line, each followed by a newline; entries without a file name are
	 * left out.
	 */
	public String toFileList()
	{
		StringBuffer sb = new StringBuffer();
		for (Iterator i = iterator(); i.hasNext();)
		{
			TextureMapInfo tmI = (TextureMapInfo)i.next();
			if (tmI.hasFileName())
			{
				sb.append(tmI.getFileName() + '\n');
			}
		}
		return sb.toString();
	}

	public void dumpAll(String label)
	{
		System.out.println(label);
		for (Iterator i = this.iterator(); i.hasNext();)
		{
			TextureMapInfo te = (TextureMapInfo)i.next();
			te.printInfo();
		}
	}
}
