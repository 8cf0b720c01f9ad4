/*
 * Hands out spatials for a model and counts in RecyclerStats how many were cloned, recycled or
 * marked recyclable. obtain tries takeRecyclable before cloning. A clone whose model name starts
 * with "!" keeps that name and counts as recyclable. reset detaches each spatial held in the
 * recyclables vector from its parent and zeroes the bin size.
 */
package app.realview;

import com.jme3.scene.Spatial;

import java.util.Iterator;
import java.util.Vector;

public class SpatialRecycler
{

	public class RecyclerStats
	{
		int cloned = 0;
		int recyclable = 0;
		int recycled = 0;
		int binSize = 0;

		@Override
		public String toString()
		{
			return new String("Cloned=" + cloned + " (Recyclables=" + recyclable + ")   " + "Recycled=" + recycled + " (Bin Size=" + binSize + ")");
		}
	}

	private Vector recyclables = new Vector();
	private RecyclerStats stats = new RecyclerStats();

	public RecyclerStats getStats()
	{
		return stats;
	}

	public void recycle(Spatial spa)
	{
	}

	private Spatial takeRecyclable(Spatial model)
	{
		return null;
	}

	public Spatial obtain(Spatial model)
	{
		Spatial spatial;

		spatial = takeRecyclable(model);
		if (spatial != null)
		{
			stats.recycled++;
			return spatial;
		}

		// Every clone increments cloned, whether or not it is recyclable.
		spatial = model.clone();
		String name = model.getName();
		if (name != null)
		{
			// names starting with "!" mark recyclable spatials
			if (name.startsWith("!"))
			{
				spatial.setName(name);
				stats.recyclable++;
			}
		}

		stats.cloned++;
		return spatial;
	}

	public void reset()
	{
		Vector v = (Vector)recyclables.clone();
		recyclables.removeAllElements();
		for (Iterator i = v.iterator(); i.hasNext();)
		{
			Spatial spa = (Spatial)i.next();
			spa.removeFromParent();
		}
		stats.binSize = 0;
	}
}
