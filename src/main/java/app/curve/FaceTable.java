package app.curve;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** Reads/writes performer tilt information (the "FACE" chunk). */
public class FaceTable
{
	private final int FORMAT_VERSION	= 0;
	// --------------------------------------
	private Drill document;
	
	
	public FaceTable( Drill document )
	{
		this.document = document;
	}


	// -------------------------------------------------
	// ---                PRIVATE                    ---
	// --------------------------------------------------

	private class FaceEntry
	{
		int index;
		byte[] data;
		
		public FaceEntry( int index, byte[] data )
		{
			this.index = index;
			this.data = data;
		}
	}
	// ...............................................................
	
	
	/** Writes the "FACE" chunk, only if any performer has a tilt. */	
	public synchronized void write( DataOutputStream output ) 
		throws IOException
	{
		// With no tilt anywhere, the chunk is omitted entirely, and read() is then never reached
		// for it.
		if(!hasFaces()) return;

		Vector index = buildEntries();
		output.writeBytes("FACE");
		output.writeInt( computeLength(index) );
		output.writeByte( FORMAT_VERSION );
		output.writeShort( index.size() );
		for(int i=0; i<index.size(); i++)
		{
			FaceEntry entry = (FaceEntry)index.elementAt(i);
			output.writeShort( entry.index );
			output.write( entry.data );
		}
	}

	
	/** Reads the chunk body; the "FACE" tag has already been read. */
	public synchronized void read( DataInputStream input )
		throws IOException
	{
		// The length and format are read and discarded, so the format version is not checked.
		input.readInt();  // length
		input.readByte(); // format
		short count = input.readShort();
		
		for(int i=0; i<count; i++)
			readFace( input );
	}


	/** Helper for read() */
	private void readFace( DataInputStream input ) 
		throws IOException
	{
		short perfNum = input.readShort();
		// Page count is one signed byte; the writer caps runs below 126, so each count stays
		// positive. A count of 0 ends the performer's runs.
		int pageCount = (int)input.readByte();
		
		int pageIx = 0;
		while(pageCount > 0)
		{
			byte angle = input.readByte();
			for(int i=0; i<pageCount; i++)
			{
				// Pages are consumed in order across runs, so a run of 3 then a run of 2 sets
				// pages 0-2, then 3-4. Missing pages or performers are skipped but still advance
				// the index.
				PageList page = document.pageAt( pageIx++ );
				if(page==null) continue;
				Performer perf = page.binarySearchByKey( perfNum );
				if(perf==null) continue;
				perf.setTilt( angle );
			}
			
			// Read next page count:
			pageCount = (int)input.readByte();
		}
	}


	private Vector buildEntries()
	{
		Vector index = new Vector();
		
		// One entry for each performer of the first page, holding
		// the encoded tilt across all pages:
		PageList page = document.pageAt(0);
		for(int p=0; p<page.size(); p++)
		{
			Performer perf = page.getItem(p);
			short perfNum = perf.getId();
			index.add( new FaceEntry(perfNum, encodeRuns(perfNum)) );
		}
		
		return index;
	}
	
	
	private int computeLength( Vector index )
	{
		// Covers the format byte and the two-byte entry count. The tag and this length field are
		// not counted.
		int len = 3;
		for(int i=0; i<index.size(); i++)
		{
			FaceEntry entry = (FaceEntry)index.elementAt(i);
			len += 2 /* perf number */ 
				+ entry.data.length
				;
		}
		return len;
	}


	/** Run-length encodes the performer's tilt over all pages as
	 ** (count, tilt) byte pairs, ended by a 0. */
	private byte[] encodeRuns( int perfId )
	{
		Vector data = new Vector();
		
		final int NONE = Integer.MAX_VALUE;
		int runLen = 0;
		int on;
		// Starts at a value no tilt can equal, so the first page always opens a new run.
		int lastState = NONE;
		for(int p=0; p<document.pageCount(); p++)
		{
			PageList page = document.pageAt(p);
			Performer perf = page.binarySearchByKey( perfId );
			
			if(perf!=null)
				on = perf.getTilt();
			else
				on = 0;
			
			if(lastState==on)
			{
				runLen++;
				// Overflow!  Cap and insert:
				if(runLen>=126)
				{
					data.add(new Integer(runLen));
					data.add(new Integer(lastState));
					runLen = 0;
				}
			}
			else
			{
				if(runLen>0)
				{
					data.add(new Integer(runLen));
					data.add(new Integer(lastState));
				}
				runLen = 1;
				lastState = on;
			}
		}
		
		// Tie off last run, then the terminating 0.
		if(runLen > 0)
		{
			data.add(new Integer(runLen));
			data.add(new Integer(lastState));
		}
		data.add(new Integer(0));
		
		// Convert to byte array:
		byte[] bs = new byte[data.size()];
		for(int i=0; i<data.size(); i++)
		{
			Integer chunk = (Integer)data.elementAt(i);
			// Tilt and count are both truncated to their low byte here.
			bs[i] = chunk.byteValue();
		}
		return bs;			
	}
	
	
	/** Returns true if drill has tilt information for any performers. */
	private boolean hasFaces()
	{
		for(int p=0; p<document.pageCount(); p++)
		{
			PageList page = document.pageAt(p);
			for(int i=0; i<page.size(); i++)
				if(page.getItem(i).getTilt() != 0)
					return true;
		}
		return false;
	}


}
