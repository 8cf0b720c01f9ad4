package app.curve;

import app.axis.GridView;
import app.format.Point2;

import java.awt.Graphics;
import java.io.DataOutputStream;
import java.io.IOException;

public class Effect
{
	int flags = 0;
	/** Effect kind, written as a short when serialized. */
	short kind = 0;
	private boolean visible = true;
	

	public Effect()
	{
	}
	
	
	public Effect( Drill drill )
	{
		if(drill!=null)
			kind = drill.nextSetC();
	}
	
	
	/** Returns true if matched object has same flags, kind & visibility. */
	public boolean sameAs( Effect other )
	{
		if(other==null)
			return false;
		if(this.flags!=other.flags)
			return false;
		if(this.kind!=other.kind)
			return false;
		if(this.visible!=other.visible)
			return false;
		
		return true;
	}
	
	
	public void write( DataOutputStream output ) throws IOException
	{
		// Writes a zero lead byte, then the two-byte kind: 3 bytes total, matching getBaseSize.
		// Flags and visibility are not written.
		output.writeByte( 0 );
		output.writeShort( kind );
	}
	
	
	/** Returns number of bytes when written out. */
	public int getEncodedSize()
	{
		return getDataSize();
	}
	
	
	/** Returns number of bytes written out (ie full). */
	public int getDataSize()
	{
		return getHeaderSize();
	}
	
	
	/** Returns heading size */
	public int getHeaderSize()
	{
		return getBaseSize();
	}
	
	
	/** Size of the leading byte & kind, always written. */
	public int getBaseSize()
	{
		return 3;
	}
	
	
	/** Takes a kind from the given document if none is set yet. */
	public void initFrom( Drill document )
	{
		// A kind of 0 means unassigned, so a kind is taken from the document only once.
		if(kind==0)
			kind = document.nextSetC();
	}
	
	
	public short getKind()
	{
		return kind;
	}


	public int getFlags()
	{
		return flags;
	}

	
	public void setVisible( boolean flag )
	{
		this.visible = flag;
	}
	
	
	public boolean isVisible()
	{
		return visible;
	}
	
	
	/** Returns true if any of the given flag bits are set. */
	public boolean hasFlag( int mask )
	{
		// Uses > 0, so a mask that hits only the sign bit counts as not set.
		if((flags & mask) > 0)
			return true;
		return false;
	}
	
	
	public void applyTo( GridView grid )
	{
	}


	/** Resets the effect; does nothing here. */
	public void reset()
	{
	}


	/** Draws the effect on the given layer; does nothing here.
	 * @param g graphics to draw into
	 * @param layer page being drawn */
	public void paintOnLayer( Graphics g, PageList layer, GridView grid )
	{
	}

	
	/** Draws the effect; does nothing here. */	
	public void paint( Graphics g, GridView grid )
	{
	}

	
	/** Returns true if this special effect is present at/around given 
	 ** point. */
	public boolean matches( Point2 pos )
	{
		// Derived classes should override....
		return false;
	}
	

	/** Should be implemented by derived classes. */
	@Override
	public Object clone()
	{
		// Subclasses must override this; the base class returns null.
		return null;
	}
	
	
}
