package app.curve;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;

/**
 * PropertyList is a Vector of properties with the
 * ability to read and write its data blocks.
 *  
 */

public class PropertyList extends EffectList {
	// Private members

	Drill owner;


	/**
	 * Class constructor
	 * 
	 * @param Spreadsheet object context
	 */
	public PropertyList(Drill owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Class constructor
	 * 
	 * @param Spreadsheet object context
	 * @param src source PropertyList
	 */
	public PropertyList(Drill owner, PropertyList src) {
		this(owner);
		int count = src.size();
		for (int i = 0; i < count; i++) {
			Effect effect = src.findByKey(i);
			int flags = effect.getFlags();
			if (flags == SplineCurve.defaultNumber)
				this.addElement(new SplineCurve( 
						(SplineCurve) effect));
			if (flags == 2)
				this.addElement(new ImageItem( 
						(ImageItem) effect));
			if (flags == 4)
				this.addElement(new Prop( 
						(Prop) effect));
			if (flags == 8)
				this.addElement(new Curve(
						(Curve) effect));
		}
	}

	/**
	 * Class constuctor
	 * 
	 * @param Spreadsheet object context
	 * @param stream
	 * @param version
	 * @throws IOException
	 */
	public PropertyList(Drill owner, DataInputStream stream, int version) 
			throws IOException {
		this(owner);
		// The leading int is the block byte count, which is skipped; the count that follows is a
		// signed short, so more than 32767 records would read as negative and the loop would not
		// run.
		stream.readInt();
		int count = (int) stream.readShort();
		for (int i = 0; i < count; i++) {
			int ty = (int) stream.readByte();
			if (ty == SplineCurve.defaultNumber)
				this.addElement(new SplineCurve(owner, 
						stream));
			if (ty == 2)
				this.addElement(new ImageItem(owner, 
						stream));
			// Record type 4 layouts differ by file version: below 6 uses readV1, 6 uses readV2,
			// and 7 and above use readV3.
			if (ty == 4) {
				if (version < 6)
					this.addElement(Prop.readV1(owner, stream));
				else if (version < 7)
					this.addElement(Prop.readV2(owner, stream));
				else this.addElement(Prop.readV3(owner, stream));
			}
			if (ty == 8)
				this.addElement(new Curve(owner, 
						stream));
		}
	}

	/**
	 * Tests if two property lists are equivalent
	 * 
	 * @param props
	 * @return boolean true if the lists are equivalent
	 */
	public boolean sameAs(PropertyList props) {
		if (props == null)
			return false;
		if (props.size() != size())
			return false;
		for (Iterator iter = props.iterator(); iter.hasNext();) {
			Effect effect = (Effect) iter.next();
			// Items are matched by their kind through findSameKind rather than by position, so two
			// lists holding the same effects in a different order still compare equal.
			if (!effect.sameAs(findSameKind(effect)))
				return false;
		}
		return true; 
	}

	/**
	 * Reads the data block properties into this object 
	 * from a data stream
	 *  
	 * @param owner Spreadsheet object context
	 * @param stream  data input
	 * @throws IOException
	 */
	public void readBlocks(Drill owner, DataInputStream stream) 
			throws IOException 	{
		stream.readInt();
		int count = (int) stream.readShort();
		int flags;
		for (int i = 0; i < count; i++) {
			flags = (int)stream.readByte();
			if (flags == 4)
				this.addElement(Prop.readV3(owner, stream));
		}
	}

	/**
	 * Writes additional data blocks to a data stream
	 * 
	 * @param stream data output
	 * @throws IOException
	 */
	synchronized void writeExtra(DataOutputStream stream) throws IOException {
		stream.writeBytes("PRPM");
		// Size is 2 for the count short plus a fixed Prop.defaultSize() for each type-4 Prop that
		// isEmpty(); this assumes writeExtended emits exactly that many bytes.
		stream.writeInt(flaggedSize());
		stream.writeShort((short) countFlagged());
		for (int i = 0; i < size(); i++) {
			Effect effect = findByKey(i);
			// Only empty Props are written here; writeFull writes the non-empty ones, so every
			// Prop appears in exactly one of the two blocks.
			if (effect.hasFlag(4)) {
				Prop prop = (Prop) effect;
				if (prop.isEmpty())
					prop.writeExtended(stream);
			}
		}
	}

	/**
	 * Writes the full property list to a data stream
	 * 
	 * @param stream data output
	 * @throws IOException
	 */
	synchronized void writeFull(DataOutputStream stream) throws IOException {
		stream.writeBytes("PRP7");
		stream.writeInt(totalExtraSize());
		stream.writeShort((short) countPersisted());
		for (int i = 0; i < size(); i++) {
			Effect effect = findByKey(i);
			if (effect.getFlags() == SplineCurve.defaultNumber)
				((SplineCurve) effect).write(stream);
			else if (effect.getFlags() == 2)
				((ImageItem) effect).write(stream);
			else if (effect.getFlags() == 4) {
				Prop prop = (Prop) effect;
				if (!prop.isEmpty())
					prop.writeFlagged(stream);				
			}
			else if (effect.getFlags() == 8)
				((Curve) effect).write(stream);
		}
		// The PRPM block must follow the PRP7 block directly, since readBlocks expects to parse it
		// from the same stream.
		writeExtra(stream);
	}

	/**
	 * Saves the properties to a data stream
	 * @param stream data output
	 */
	public void save(DataOutputStream stream) throws IOException {
		writeFull(stream);
	}

	/**
	 * Writes an empty header to a data stream
	 * 
	 * @param stream data output
	 * @throws IOException
	 */
	public static void writeEmptyHeader(DataOutputStream stream) 
			throws IOException {
		stream.writeBytes("PRP7");
		stream.writeInt(0);
		stream.writeShort((short) 0);
	}

	/**
	 * Writes the full version 6 property list to a data stream
	 * 
	 * @param stream data output
	 * @throws IOException
	 */
	synchronized void writeV6(DataOutputStream stream) throws IOException {
		stream.writeBytes("PRP6");
		stream.writeInt(totalFullSize());
		int count = countPersisted();
		stream.writeShort((short) count);
		// The loop covers size(); empty Props are skipped so the records written match the
		// persisted count.
		for (int i = 0; i < size(); i++) {
			Effect effect = findByKey(i);
			if (effect.getFlags() == SplineCurve.defaultNumber)
				((SplineCurve) effect).write(stream);
			else if (effect.getFlags() == 2)
				((ImageItem) effect).write(stream);
			else if (effect.getFlags() == 4) {
				if (!((Prop) effect).isEmpty())
					((Prop) effect).writeWeighted(stream);
			}
			else if (effect.getFlags() == 8)
				((Curve) effect).write(stream);
		}
	}

	/**
	 * Writes the full property list to a data stream
	 * 
	 * @param stream data output
	 * @throws IOException
	 */
	synchronized void writeProperties(DataOutputStream stream) 
			throws IOException {
		stream.writeBytes("PROP");
		stream.writeInt(totalSize());
		int count = countPersisted();
		stream.writeShort((short) count);
		for (int i = 0; i < size(); i++) {
			Effect effect = findByKey(i);
			if (effect.getFlags() == SplineCurve.defaultNumber)
				((SplineCurve) effect).write(stream);
			else if (effect.getFlags() == 2)
				((ImageItem) effect).write(stream);
			else if (effect.getFlags() == 4) {
				if (!((Prop) effect).isEmpty())
					((Prop) effect).writeBase(stream);
			}
			else if (effect.getFlags() == 8)
				((Curve) effect).write(stream);
		}
	}

	/**
	 * Writes the small size property list to a data stream
	 * 
	 * @param stream data output
	 * @throws IOException
	 */
	synchronized void writeCompact(DataOutputStream stream) 
			throws IOException {
		stream.writeBytes("PROP");
		stream.writeInt(totalCompactSize());
		// The count covers only records whose getBaseSize() is positive; types other than 1, 2 and
		// 4 are not written, so the reader must skip no data for them.
		stream.writeShort((short) countNonEmpty());
		for (int i = 0; i < size(); i++) {
			Effect effect = findByKey(i);
			if (effect.getFlags() == SplineCurve.defaultNumber)
				((SplineCurve) effect).write(stream);
			else if (effect.getFlags() == 2)
				((ImageItem) effect).write(stream);
			else if (effect.getFlags() == 4) {
				((Prop) effect).writeCore(stream);
			}
		}
	}

	/**
	 * Calculates the persisted record block count
	 * 
	 * @return int size
	 */
	private int countPersisted() {
		int count = 0;
		for (Iterator iter = iterator(); iter.hasNext();) {
			Effect effect = (Effect) iter.next();
			// A type-4 Prop is counted only when it is not empty; every other effect is always
			// counted.
			if (effect.hasFlag(4)) {
				if (!((Prop) effect).isEmpty())
					count++;
			} else count++;
		}
		return count;
	}

	/**
	 * Calculates the flagged record block count
	 * 
	 * @return int size
	 */
	private int countFlagged() {
		int count = 0;
		for (Iterator iter = iterator(); iter.hasNext();) {
			Effect effect = (Effect) iter.next();
			if ((effect.hasFlag(4)) && ((Prop) effect).isEmpty())
				count++;
		}
		return count;
	}

	/**
	 * Calculates the flagged block space 
	 * 
	 * @return int size
	 */
	private int flaggedSize() {
		return 2 + (countFlagged() * Prop.defaultSize());
	}

	/**
	 * Calculates the total space required for extra records
	 * 
	 * @return int size
	 */
	private int totalExtraSize() {
		int size = 2;
		int count = size();
		for (int i = 0; i < count; i++)
			size += findByKey(i).getEncodedSize();
		return size;
	}

	/**
	 * Calculates the total number of bytes for full records
	 * 
	 * @return int size
	 */
	private  int totalFullSize() {
		int size = 2;
		int count = size();
		for (int i = 0; i < count; i++)
			size += findByKey(i).getDataSize();
		return size;
	}

	/**
	 * Calculates the total number of bytes for half records
	 * 
	 * @return int  size
	 */
	private  int totalSize() {
		int size = 2;
		int count = size();
		for (int i = 0; i < count; i++)
			size += findByKey(i).getHeaderSize();
		return size;
	}

	/**
	 * Calculates the total number of bytes for compact records
	 * 
	 * @return int size
	 */
	private int totalCompactSize() {
		int size = 2;
		int count = size();
		for (int i = 0; i < count; i++)
			size += findByKey(i).getBaseSize();
		return size;
	}

	/**
	 * Returns the number of non empty data records
	 * 
	 * @return int count
	 */
	private int countNonEmpty() {
		int count = 0;
		int records = size();
		for (int i = 0; i < records; i++)
			if (findByKey(i).getBaseSize() > 0)
				count++;
		return count;
	}

	/*
	 * 
	 *   (non-Javadoc)
	 * @see app.curve.EffectList#addEffect(app.curve.Effect) 
	 */
	@Override
	public Effect addEffect(Effect effect) {
		effect.initFrom(owner);
		this.addElement(effect);
		owner.dirty = true;
		return effect;
	}

	@Override
	public void removeEffect(Effect effect) {
		owner.dirty = true;
		this.removeElement(effect);
	}

	public void removeByType(int flags) {
		// Iterating from the end keeps the indexes of unvisited items valid while elements are
		// removed.
		for (int i = size() - 1; i >= 0; i--) {
			if (flags == findByKey(i).getFlags())
				this.removeElement(findByKey(i));
		}
	}

	public boolean hasRecord() {
		for (int i = 0; i < size(); i++)
			if (findByKey(i).hasFlag(8))
				return true;
		return false;
	}

	/**
	 * Merges properties from the external source
	 * 
	 * @param src properties
	 * @param priority for duplicates
	 * @return True if the objects were replaced
	 */
	public boolean merge(EffectList src, boolean priority) {
		int count = src.size();
		boolean altered = false;
		for (int i = 0; i < count; i++) {
			Effect effect = src.findByKey(i);
			// Effects of kind 0 are never merged, and neither are spline curves whose third point
			// is null.
			boolean accept = (effect.getKind() != 0);
			if (effect.hasFlag(SplineCurve.defaultNumber) 
					&& ((SplineCurve) effect).points[2] == null) 
				accept = false;
			if (accept) {
				// A clone is stored, so later changes to the source list do not reach this list.
				Effect effect2 = (Effect) effect.clone();
				Effect effect3 = findSameKind(effect);
				if (effect3 == null) 
				{
					addEffect(effect2);
					altered = true;
				} else if (priority) {
					// With priority the clone replaces the existing effect of the same kind in
					// place; without it the existing effect is kept. owner.dirty is still set in
					// both cases.
					this.setElementAt(effect2, indexOf(effect3));
					altered = true;
				}
				owner.dirty = true;
			}
		}
		return altered;
	}

}
