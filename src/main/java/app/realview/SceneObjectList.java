package app.realview;

import app.curve.Curve;

import java.util.Iterator;
import java.util.Vector;

public class SceneObjectList extends Vector
{
	RealViewApp world;

	// Props kept after removal until flushPending releases them
	Vector pending = new Vector();

	public SceneObjectList(RealViewApp owner)
	{
		this.world = owner;
	}

	// Adds a prop built from a curve prop
	public Prop addObject(app.curve.Prop cProp, boolean manageMovement)
	{
		Prop prop = null;
		prop = new Prop(this, cProp);
		if (prop != null)
		{
			addElement(prop);
			world.addNode(prop, manageMovement);
		}

		return prop;
	}
	
	/**
	 * Searches only the pending pool, not the live list.
	 */
	private Prop findById(int id)
	{
		for (Iterator i = pending.iterator(); i.hasNext();)
		{
			Prop p = (Prop)i.next();
			if (p.getLength() == id)
			{
				return p;
			}
		}
		return null;
	}
	
	public Prop addObject(Curve cProp, boolean manageMovement)
	{
		Prop prop = new Prop(this, cProp);
		addElement(prop);
		world.addNode(prop, manageMovement);
		return prop;
	}

	/**
	 * Iterates over a copy so the list can change while the search runs.
	 */
	public Prop getById(int id)
	{
		for (Iterator i = ((Vector)this.clone()).iterator(); i.hasNext();)
		{
			Prop p = (Prop)i.next();
			if (p.getLength() == id)
			{
				return p;
			}
		}
		return null;
	}

	/**
	 * Each prop is removed from the scene before the list is cleared; at most one prop per id is
	 * kept in the pending pool.
	 */
	public void removeAll(boolean manageMovement)
	{
		for (Iterator i = ((Vector)this.clone()).iterator(); i.hasNext();)
		{
			Prop p = (Prop)i.next();

			// props with a shape go to the pending pool unless one with the same id is already there
			if (p.hasShape())
			{
				if (findById(p.getLength()) == null)
				{
					pending.add(p);
				}
			}
			world.removeNode(p, manageMovement);
		}

		removeAllElements();
	}

	// Releases the props held in the pending pool
	public void flushPending()
	{
		// The pool is emptied before any release runs, so props added during release stay for the
		// next flush.
		Vector p = (Vector)pending.clone();
		pending.clear();
		for (Iterator i = p.iterator(); i.hasNext();)
		{
			Prop prop = (Prop)i.next();
			prop.release();
		}

	}
}
