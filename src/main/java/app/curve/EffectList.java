package app.curve;

import app.axis.GridView;
import app.format.Point2;

import java.util.Iterator;
import java.util.Vector;

public class EffectList extends Vector<Effect>
{
	public static final int ALL_MASK = 0xffff;
	
	
	public EffectList()
	{
	}
	
	
	/** Counts effects having any of the given flags; ALL_MASK counts all. */
	public int countMatching( int filter )
	{
		// ALL_MASK counts every effect, including those with flags of 0 that hasFlag would skip.
		if(filter == ALL_MASK)
			return countAll();

		int count = 0;

		final int q = size();
		for(int i=0; i<q; i++)
			if(findByKey(i).hasFlag( filter ))
				count++;
				
		return count;
	}


	public int countAll()
	{
		return size();
	}
	
	
	public Effect addEffect( Effect fx )
	{
		addElement( fx );
		return fx;
	}
	
	
	public void removeEffect( Effect fx )
	{
		removeElement( fx );
	}
	
	
	public void appendList( EffectList newFx )
	{
		// Get rid of any existing effects that are
		// of the same kind as the new incoming effects.
		for(int i=newFx.size()-1; i>=0; i--)
			removeEffect(findSameKind( newFx.findByKey(i) ));
		// Then add the new effects, in their order.
		for(int i=0; i<newFx.size(); i++)
			addEffect( newFx.findByKey(i) );
	}
	
	
	public Effect findByKey( int num )
	{
		if((num<0) | (num>=countAll())) return null;
		else return elementAt(num);
	}


	/** Returns the first effect of the given kind, or null. */
	public Effect findByKind( short kind )
	{
		Iterator iter = iterator();
		while(iter.hasNext())
		{
			Effect fx = (Effect)iter.next();
			if( kind==fx.getKind())
				return fx;
		}
		return null;
	}
	
	
	/** Offers graphics point, searches and returns first matching effect. */
	public Effect findFirst( Point2 pos )
	{
		Iterator i = iterator();
		while(i.hasNext())
		{
			Effect fx = (Effect)i.next();
			if(fx.matches(pos))
				return fx;
		}
		return null;
	}
	
	
	/** Looks for entry of the same kind, and returns it,
	 ** or null if no match. */
	public Effect findSameKind( Effect source )
	{
		return findByKind( source.getKind() );
	}
	
	
	/** Removes ALL entries having any of the given flags.*/
	public void removeMatching( int flagMask )
	{
		// Goes backward so removals don't skip entries.
		for(int i=size() -1; i>=0; i--)
		{
			Effect fx = findByKey(i);
			if(fx.hasFlag( flagMask ))
				removeEffect( fx );
		}
	}
	
	
	/** Applies each effect to the grid */
	public void applyAll( GridView grid )
	{
		final int q = size();
		for(int i=0; i<q; i++)
		  findByKey(i).applyTo( grid );
	}
	
	
	public void resetAll()
	{
		int q = size();
		for(int i=0; i<q; i++)
			findByKey(i).reset();
	}
}
