package app.curve;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Points are kept in ascending order of number. The readers and the add methods sort after
 * changing the list, and the floor/before/after lookups depend on that order.
 */
public class PointSeries extends Vector  //of Property
{
	private Drill owner;	//drill properties

 //highest point number counted by countVisible (no limit if <=0)
	private int limit=-1;
	/**
	 * This is the label shown for the first non-subset point. labelForIndex counts up from it.
	 */
	private int firstNumber=1;

 //create empty point block
	public PointSeries(Drill owner)
	 {this.owner=owner;}

 //clone point group
	public PointSeries(PointSeries pt)
	 {
		this.owner=pt.owner; 
		this.firstNumber=pt.firstNumber;
		this.limit=pt.limit;

		// This is a deep copy. Each Property is duplicated, so edits to the clone never reach the
		// source series.
		app.curve.Property p; java.util.Enumeration en=pt.elements();
		for(;en.hasMoreElements();)
		 {
			p=(app.curve.Property)en.nextElement();
			addElement(new Property(p));
		 }
	 }

 //read points without start number
	public static PointSeries readPoints(app.curve.Drill owner,DataInputStream is) throws IOException
	 {
		PointSeries pt=new PointSeries(owner);

  //skip data length
		is.readInt();

  //read points
		int backgrounds=is.readShort();
		for(int j=0;j<backgrounds;j++)
		 {
  //read single point background definition
			Property p=new Property(pt); p.readSimple(is);

   //ignore the point if it is already used
			boolean bFound=false;
			// If two records share a number, the first one read wins and later ones are dropped,
			// so numbers stay unique within the series.
			for(int i=0;i<pt.size();i++)
				if (p.number==pt.getAt(i).number)
					bFound=true;

			if (!bFound) pt.addElement(p);
		 }
		// Stream order is not trusted. Sorting restores the ascending order that the lookups rely
		// on.
		pt.sort();
		return pt;
	 }

 //read points with start number
	public static PointSeries readPointsWithStart(app.curve.Drill owner,DataInputStream is) throws IOException
	 {
		PointSeries pt=new PointSeries(owner);

  //skip data length
		is.readInt();

  //read start no. of first point
		pt.firstNumber=is.readShort();

  //read points
		int backgrounds=is.readShort();
		for(int j=0;j<backgrounds;j++)
		 {
  //read single point background definition
			Property p=new Property(pt); p.readFull(is);

   //ignore the point if it is already used
			boolean bFound=false;
			// Same rule as the simple reader: the first record for a number is kept.
			for(int i=0;i<pt.size();i++)
				if (p.number==pt.getAt(i).number)
					bFound=true;

			if (!bFound) pt.addElement(p);
		 }
		pt.sort();
		return pt;
	 }

 //read points with start number (extended point records)
	public PointSeries(app.curve.Drill owner,DataInputStream is) throws IOException
	 {
		this(owner);

  //skip data length
		is.readInt();

  //read start no. of first point
		firstNumber=is.readShort();

  //read points
		int backgrounds=is.readShort();
		for(int j=0;j<backgrounds;j++)
		 {
  //read single point background definition
			Property p=new Property(this); p.readExtended(is);

   //ignore the point if it is already used
			boolean bFound=false;
			// Duplicate numbers are discarded here as in the other readers, so findByValue has at
			// most one match.
			for(int i=0;i<size();i++)
				if (p.number==getAt(i).number)
					bFound=true;

			if (!bFound) addElement(p);
		 }
		sort();
	 }

//------------------------------------------------------------------------------------------------
//	V E R S I O N   6   ( B A C K G R O U N D   C O L O R S )
//------------------------------------------------------------------------------------------------

 //loaded block has color backgrounds
	public boolean hasColors()
	 {
		for(java.util.Enumeration en=elements();en.hasMoreElements();)
			if (((Property)en.nextElement()).getText()!=null)
				return true;
		return false;
	 }

 //read color backgrounds
	public void readColors(DataInputStream is) throws IOException
	 {
		is.readInt();
		// The length is a signed short. Each following byte becomes one char.
		int size=(int)is.readShort();
		StringBuffer sb=new StringBuffer(size);
		for(int i=0;i<size;i++)
			sb.append((char)is.readUnsignedByte());

		// Entries are separated by ";". Entry i is applied to the point at index i in the current
		// sorted order, so the points must already be loaded.
		String[] v=sb.toString().split(";");
		for(int i=0;i<v.length;i++)
		 {
			String s=v[i];
			Color color=null;
			// "." stands for no color and sets the point's color to null.
			if (!s.equalsIgnoreCase("."))
				color=app.license.IniFile.parseColor(s);
			getAt(i).setColor(color);
		 }
	 }

 //write color backgrounds
	public void writeColors(DataOutputStream os) throws IOException
	 {
		// The PTBC block is only written when at least one point has color text. Otherwise nothing
		// is emitted, not even the tag.
		if (!hasColors()) return;

		StringBuffer sb=new StringBuffer();
		for(java.util.Enumeration en=elements();en.hasMoreElements();)
		 {
			sb.append(((Property)en.nextElement()).getColorName());
			sb.append(";");
		 }
		String s=sb.toString();
		int size=s.length();

		os.writeBytes("PTBC");
		// The block length counts the 2-byte size short plus the text bytes, but not the tag or
		// this int. For example, "red;.;" gives 6 bytes, so 8 is written.
		os.writeInt(2+size);
		os.writeShort(size);	//number of following bytes
		// Only the low byte of each char is written, so the text must stay within single-byte
		// characters to survive a read back.
		for(int i=0;i<s.length();i++)
			os.writeByte((byte)s.charAt(i));
	 }

//------------------------------------------------------------------------------------------------
//	V E R S I O N   6 / 5 / A  ----  S A V E
//------------------------------------------------------------------------------------------------

 //version 6 (extended point records, followed by color backgrounds)
	synchronized void writeVersion6(DataOutputStream os) throws IOException
	 {
		os.writeBytes("PTB6");
		// The length excludes the 4-byte tag and this int. It must match exactly what follows,
		// including the color block written afterwards only as far as sizeVersion6 counts it.
		os.writeInt(sizeVersion6());
		os.writeShort(firstNumber);
		os.writeShort(size());
		for(int i=0;i<size();i++)
			getAt(i).writeExtended(os);
		writeColors(os);
	 }

 //version 5
	synchronized void writeVersion5(DataOutputStream os) throws IOException
	 {
		os.writeBytes("PTB5");
		os.writeInt(sizeVersion5());
		os.writeShort(firstNumber);
		os.writeShort(size());
		for(int i=0;i<size();i++)
		 {
			getAt(i).writeTo(os);
		 }
	 }

 //version A
	synchronized void writeVersionA(DataOutputStream os) throws IOException
	 {
		os.writeBytes("PTAB");
		os.writeInt(sizeVersionA());
		// Version A has no start number. After reading, firstNumber keeps its default of 1.
		os.writeShort(size());
		for(int i=0;i<size();i++)
		  getAt(i).writeSimple(os);
	 }

//------------------------------------------------------------------------------------------------
//	V E R S I O N   6  /  5 / A   ( S A V E   S I Z E )
//------------------------------------------------------------------------------------------------

 //compute size of version 6 block
	private int sizeVersion6()
	 {
		// This mirrors writeVersion6 field for field: a 2-byte start number, a 2-byte count, then
		// each extended record. Any change to the writer must be repeated here.
		int size=2;		//first idno

		size+=2;		//number of stopovers
		int q=size();
		for(int i=0;i<q;i++)
			size+=getAt(i).getExtendedLength();
		return size;
	 }

 //compute size of block to be written
	private int sizeVersion5()
	 {
		int size=2;		//first idno

		size+=2;		//number of stopovers
		int q=size();
		for(int i=0;i<q;i++)
			size+=getAt(i).getFullLength();
		return size;
	 }

 //compute size of block to be written
	private int sizeVersionA()
	 {
		// The 2 bytes cover the count short. Version A has no start-number field.
		int size=2;
		for(int i=0,q=size();i<q;i++)
			size+=getAt(i).getSerializedSize();
		return size;
	 }

//------------------------------------------------------------------------------------------------
//  V E R S I O N   2
//------------------------------------------------------------------------------------------------

 //read point properties
	public void readUpdates(DataInputStream is) throws IOException
	 {
		is.readInt();
		int count=is.readShort();
		// Each record is 7 bytes: number(2), visible(1), pathType(2), direction(2).
		for(int i=0;i<count;i++)
		 {
  //read data
			int number=is.readShort();			// 2
			boolean visible=is.readBoolean();	// 1
			int pathType=is.readShort();		// 2
			int direction=is.readShort();		// 2
			// A record with number -1 is not a point. Its pathType field carries firstNumber.
			if (number==-1)
				firstNumber=pathType;

  //get point to adjust
			Property b=findByValue(number);
			// Records for numbers not present in the series are skipped silently.
			if (b!=null)
			 {
				b.visible=visible;
				b.pathType=(short)pathType;
				b.direction=(short)direction;
			 }
		 }
	 }

 //write point properties
	public void writeVersion2(DataOutputStream os) throws IOException
	 {
  //+1 for first-number item
		int count=size()+1;
  // One extra 7-byte record holds firstNumber. For example, 3 points give count 4 and size
  // 2+7*4=30.
  int size=2+7*count;

		os.writeBytes("PTB2");
		os.writeInt(size);
		os.writeShort(count);
		for(int i=0;i<count;i++)
		 {
			Property p;
			// The last record is a temporary Property with number -1 whose pathType carries
			// firstNumber, matching what readUpdates expects.
			if (i==count-1)
			 {
				p=new Property(this);
				p.number=-1;
				p.pathType=(short)firstNumber;
			 }
			else
				p=getAt(i);

			os.writeShort(p.number);
			os.writeBoolean(p.visible);
			os.writeShort(p.pathType);
			os.writeShort(p.direction);
		 }
	 }

//-----------------------------------------------------------------------------------------------
//	O T H E R   M E T H O D S
//-----------------------------------------------------------------------------------------------

 //sort array
	private void sortRange(int posStart,int posEnd)
	 {
		// This is a quicksort on number using the middle element as pivot. It swaps in place with
		// setElementAt so the Vector is never resized.
		int i=posStart;
		int j=posEnd;

		// An empty or single-element range needs no work. This also covers sort() on an empty
		// list, where posEnd is -1.
		if (posStart>=posEnd) return;

		int seK=getAt((posStart+posEnd)>>1).number;
		while(true)
		 {
			while(getAt(i).number<seK)i++;
			while(getAt(j).number>seK)j--;
			if (i<=j)
			 {
				Property temp=getAt(i);
				setElementAt(getAt(j),i);
				setElementAt(temp,j);
				i++;
				j--;
			 }
			if (i>j)break;
		 }
		if (posStart<j)	sortRange(posStart,j);
		if (i<posEnd)	sortRange(i,posEnd);
	 }

 //erase all points
	public void reset()
	 {
		removeAllElements(); firstNumber=1; notifyOwner();
	 }

 //copy points from another series
	public void copyFrom(PointSeries source)
	 {
		removeAllElements();
		// Only the first countVisible() points are copied. Because the source is sorted, these are
		// the points numbered up to its limit. The Property objects themselves are shared, not
		// duplicated.
		for(int i=0;i<source.countVisible();i++)
			addOrReplace(source.getAt(i));

		notifyOwner();
	 }

 //trigger update of drilling
	public void notifyOwner()
	 {
		// Marks the drill as modified so callers need not set dirty themselves.
		owner.dirty=true; owner.fireFixedChanged(this);
	 }

//------------------------------------------------------------------------------------------------
//	A C C E S S   M E T H O D S   F O R   P O I N T   S E R I E S
//------------------------------------------------------------------------------------------------

 //return #1 for first point
	public int getFirstNumber()
	 {return firstNumber;}
	public void setFirstNumber(int firstNumber)
	 {
		// An unchanged value returns early, so the owner is not marked dirty for nothing.
		if (this.firstNumber==firstNumber) return;
		this.firstNumber=firstNumber;
		notifyOwner();
	 }

 //number of visible stopovers
	public int countVisible()
	 {
		// A limit of zero or below means no cap, and every point counts.
		if (limit<=0)return size();

		int i,count=0;
		for(i=0;i<size();i++)
			if (getAt(i).number<=limit)
				count++;
		return count;
	 }
	public void setLimit(int limit)
	 {this.limit=limit;}

 //access point at index
	public Property getAt(int position)
	 {return (position<0 | position>=size()) ? null : (Property)elementAt(position);}

 //access last point
	public Property getLast()
	 {return getAt(size()-1);}

 //sort array for ascending values
	public void sort()
	 {sortRange(0,size()-1);}

 //n-th value from the list of points
	public Property getNthSmallest(int count)
	 {
		Property p;
		int stodif=-1,found=-1;
		// Each pass picks the smallest number greater than the previous pick. For example, with
		// numbers {5,2,9}, count 2 gives the point numbered 5. A count of 0, or one beyond size,
		// returns null.
		for(int i=0;i<count;i++)
		 {
			int smallest=Integer.MAX_VALUE; int smallestPt=-1;
			for(int j=0;j<size();j++)
			 {
				p=getAt(j);
				if (p.number<smallest && p.number>stodif)
				 {
					smallest=p.number;
					smallestPt=j;
				 }
			 }
			stodif=smallest; found=smallestPt;
		 }
		return (found==-1) ? null : getAt(found);
	 }

 //access value at index
	public int getValueAt(int position)
	 {
		Property point=getAt(position);
		return point==null ? -1 : point.number;
	 }

 //return stopover with value less than or equal to 'no'
	public Property getFloor(int no)
	 {return getAt(floorIndex(no));}

 //return stopover with the specified number
	public Property findByValue(int no)
	 {
		for(int i=0;i<size();i++)
			if (getAt(i).number==no)
				return getAt(i);
		return null;
	 }

 //return index of stopover with value less than or equal to 'no'
	public int floorIndex(int no)
	 {
		// Assumes ascending order. If every number exceeds 'no', index 0 is still returned. An
		// empty series gives -1.
		for(int i=1;i<size();i++)
			if (getAt(i).number>no)
				return i-1;
		return size()-1;
	 }

 //return stopover before 'no'
	public Property getBefore(int no)
	 {return getAt(indexBefore(no));}

 //return stopover after 'no'
	public Property getAfter(int no)
	 {return getAt(indexAfter(no));}

 //return index of stopover, before 'no'
	public int indexBefore(int no)
	 {
		// If nothing lies before 'no', index 0 is returned rather than a miss.
		for(int i=1;i<size();i++)
			if (getAt(i).number>=no)
				return i-1;
		return 0;
	 }
 //return index of stopover, after 'no'
	public int indexAfter(int no)
	 {
		// If nothing lies after 'no', the last index is returned. An empty series gives -1.
		for(int i=0;i<size();i++)
			if (getAt(i).number>no)
				return i;
		return size()-1;
	 }

 //find stopover label from number
	public String labelAt(int number,boolean simple)
	 {
		for(int i=0;i<size();i++)
			if (getAt(i).number==number)
				return labelForIndex(i,simple);
		return null;
	 }

//-----------------------------------------------------------------------------------------------
//  TEXT FOR LITHO POINT
//-----------------------------------------------------------------------------------------------

 //determine label text for point at index
	public String labelForIndex(int index,boolean small)
	 {
		// Subset points don't advance the counter. Instead they get a letter after the last main
		// point. For example, with firstNumber 1 and points [main, sub, sub], index 2 gives "1B"
		// when small and "B" otherwise.
		int count=firstNumber-1,subsetCount=0;
		if (index>=size())return "";

		for(int i=0;i<=index;i++)
		 {
			Property point=getAt(i);
			if (!point.getSubset())
			 {
				count++; subsetCount=0;
			 }
			else subsetCount++;
		 }

		if (subsetCount>0)
		 {
			// 64+1 is 'A', so the first subset point after a main point is lettered A.
			int letter=64+subsetCount;
			return small ? (count+""+((char)letter)) : (((char)letter)+"");
		 }
		else
		 {
			return count+"";
		 }
	 }

//-----------------------------------------------------------------------------------------------
//	A D D   &   D E L E T E    M E T H O D S    F O R    P O I N T   S E R I E S
//-----------------------------------------------------------------------------------------------

 //add new point
	public Property addNew(int number)
	 {
	 	// Returns null instead of creating a second point with an existing number.
	 	if (findByValue(number)!=null) return null;

		Property p=new Property(this,number);
		addElement(p);
		sort();
		return p;
	 }

 //put point 'a' in place of an existing point with the same number
	public Property addOrReplace(Property a)
	 {
  //remove existing object
		Property p=findByValue(a.number);
		if (p!=null)
			removeElement(p);

  //copy new object
		addElement(a);
		sort();
		return a;
	 }

 //remove point with the specified number
	public Property removeByValue(int seno)
	 {
		Property point=findByValue(seno);
		if (point!=null)removeElement(point);
		return point;
	 }

 //remove points having number higher than 'no'
	public void removeAbove(int no)
	 {
		// Iterating backwards means removing an element never shifts an entry that has not yet
		// been visited.
		for(int i=size()-1;i>=0;i--)
		 {
			Property p=getAt(i);
			if (p.number>no)
				removeElement(p);
		 }
	 }

 //update highest line for all background points
	public void refreshAll()
	 {
		for(int i=size()-1;i>=0;i--)
			getAt(i).updateMaxLines();
	 }
}
