package app.license;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * Reads a settings file of "Name=value" lines, each passed through the converter when one is
 * given; "[Section]" lines divide it, and a list is a value split at its commas.
 */
public class ConfigReader
{
	private String fileName;
	private HashMap values = new HashMap();

	public ConfigReader(String fileName) throws IOException
	{
		this(fileName, null);
	}

	public ConfigReader(String fileName, ByteStringConverter converter) throws IOException
	{
		this.fileName = fileName;
		read(null, converter);
	}

	private void read(String section, ByteStringConverter converter) throws IOException
	{
		// Clearing first means loadSection replaces every earlier value rather than merging.
		values.clear();
		// With no section every line counts. Otherwise lines count only after a matching header,
		// until the next header.
		boolean inSection = section == null;
		for(String line : Files.readAllLines(Paths.get(fileName)))
		{
			if(converter != null)
				line = converter.filterRead(line);
			line = line.trim();
			if(line.startsWith("["))
				inSection = section == null || line.equalsIgnoreCase("[" + section + "]");
			int at = line.indexOf('=');
			// at > 0 skips lines with no '=' and lines that start with one; '#' lines are
			// comments. A repeated name keeps its last value.
			if(inSection && at > 0 && !line.startsWith("#"))
				values.put(line.substring(0, at).trim(), line.substring(at + 1).trim());
		}
	}

	/** Keeps only the values of one section, read through the codec. */
	public void loadSection(String sectionName, ByteStringCodec codec) throws IOException
	{
		read(sectionName, codec);
	}

	public String getValue(String name)
	{
		String value = (String)values.get(name);
		return value == null ? "" : value;
	}

	public String[] getList(String name)
	{
		String value = getValue(name);
		return value.length() == 0 ? new String[0] : value.split("\\s*,\\s*");
	}

	public boolean getFlag(String name)
	{
		String value = getValue(name);
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1");
	}
}
