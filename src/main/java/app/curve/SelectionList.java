package app.curve;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SelectionList extends Vector
{
	public SelectionList()
	{
	}
	
	
	public SelectionList( DataInputStream input ) throws IOException
	{
		input.readInt(); // total length, not used
		// Count is a signed byte; a negative value reads no items.
		byte count = input.readByte();
		for(int i=0; i<count; i++)
			add(new ItemRecord( input ));
	}
	

	private int computeSize()
	{
		// Covers the one-byte count. The key and the four-byte length field are not included.
		int len = 1;
		// The count must fit one signed byte; any entries past 127 are neither counted nor
		// written.
		int count = Math.min( size(), 127 );
		for(int i=0; i<count; i++)
			len += getSelection(i).getSerializedSize();
		return len;
	}
	

	public void writeTo( String key, DataOutputStream output )
		throws IOException
	{
		// writeBytes keeps only the low byte of each char, so the key should be single-byte text.
		output.writeBytes( key );
		output.writeInt( computeSize() );

		// One byte item count, at most 127:
		int count = Math.min( size(), 127 );
		output.writeByte( count );

		// And now the selections themselves:
		for(int i=0; i<count; i++)
			getSelection(i).write( output );
	}
	
	
	/** Creates deep copy of provided list */
	public SelectionList( SelectionList source )
	{
		for(int i=0; i<source.size(); i++)
		{
			ItemRecord ps = source.getSelection(i);
			add(new ItemRecord(ps));
		}
	}


	public int findLastMatching( SortedItemList procList )
	{
		for(int i=size()-1; i>=0; i--)
			if(getSelection(i).matchesItems( procList ))
				return i;
		return -1;
	}
	
	
	private int findLastIndexOfSelection( ItemRecord sel )
	{
		// The search runs from the end, so among duplicates the last one is found and removed.
		for(int i=size()-1; i>=0; i--)
			if(getSelection(i).equalsRecord(sel))
				return i;
		return -1;
	}
	
	
	/** Returns false if already in list, otherwise adds it. */
	public boolean addIfAbsent( ItemRecord sel )
	{
		if(findLastIndexOfSelection(sel)!=-1)
		{
			return false;
		}
		else
		{
			add( sel );
			return true;
		}
	}
	
	
	/** Counts selections that are not enabled (pending). */
	public int countPending()
	{
		int result = 0;
		for(int i=0; i<size(); i++)
			if(!getSelection(i).enabled)
				result++;
		return result;
	}
	
	
	/** Finds and returns first entry that is not enabled, and therefore
	 ** pending processing. */
	public ItemRecord firstPending()
	{
		for(int i=0; i<size(); i++)
		{
			ItemRecord rep = getSelection(i);
			if(!rep.enabled)
				return rep;
		}
		return null;
	}
	
	
	/** Deletes given selection from list */
	public void removeSelection( ItemRecord sel )
	{
		remove(sel);
	}
	
	
	public boolean removeIfPresent( ItemRecord sel )
	{
		int i = findLastIndexOfSelection(sel);
		if(i==-1) 
		{
			return false;
		}
		else
		{
			remove(i);
			return true;
		}
	}
	
	
	/** Removes any selections that have no items in the
	 ** given page.
	 ** @param sought page to check against */ 
	public void removeOrphans( PageList sought )
	{
		// Walks backward so removals do not shift entries that have not been visited yet.
		for(int i=size()-1; i>=0; i--)
		{
			ItemRecord sel = getSelection(i);
			if(sel.hasNoItemsIn(sought))
			{
				System.out.println("Found an orphaned selection: ix=" + i
					+ " pg=" + sought.getIndex() );
				// Removes by object equality, not by index i, so the element removed may be an
				// earlier equal entry.
				removeSelection( sel ); 
			}
		}
	}


	/** Returns ItemRecord entry like elementAt(), but returns null
	 ** for an index out of range. */
	public ItemRecord getSelection( int i )
	{
		// Non-short-circuit | evaluates both tests; the result is the same as with ||.
		if((i<0) | (i>=size()))
			return null;
		return (ItemRecord)elementAt(i);
	}

}
