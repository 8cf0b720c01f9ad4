/*
 * Loads sky assets from INI sections with the "sky" extension and finds them by id. A section
 * named Default.sky, in any letter case, is also remembered as the default sky, which stays null
 * when no such section loads.
 */
package app.realview;

import app.license.FileUtil;
import app.license.IniFile;

import java.util.Iterator;
import java.util.Vector;

public class SkyList extends Vector<AssetInfo>
{
	private RealViewApp owner;
	
	private AssetInfo defaultSky = null;
	
	public SkyList(RealViewApp owner)
	{
		this.owner = owner;
	}

	void loadSkies(IniFile ini)
	{
		removeAllElements();
		for (String section : ini.sectionNames())
		{
			if (FileUtil.hasExtension(section, "sky"))
			{
				try
				{
					AssetInfo ai = new AssetInfo(owner, ini, section);
					add(ai);
					if (section.equalsIgnoreCase("Default.sky"))
					{
						defaultSky = ai;
					}
				}
				catch (Exception e)
				{
					// A failing section is reported and skipped, and loading continues with the
					// next one.
					System.out.println("Problem loading RVSky: " + section);
					e.printStackTrace();
				}
			}
		}
	}

	// Returns the sky with the given id, or null if there is none
	public AssetInfo findSky(int id)
	{
		for (Iterator i = this.iterator(); i.hasNext();)
		{
			AssetInfo b = (AssetInfo)i.next();
			if (b.hasId(id))
			{
				return b;
			}
		}

		return null;
	}
	
	public AssetInfo getDefaultSky()
	{
		return defaultSky;
	}
}
