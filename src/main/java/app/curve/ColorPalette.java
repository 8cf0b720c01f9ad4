package app.curve;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * ColorPlalette is a color palette Vector that manages subordinated 
 * color value relationships for the owning Spreadsheet object.
 *  
 */

class ColorPalette extends Vector {

	// Private members

	Drill owner;

	
	/**
	 * Class constructor
	 * @param owner Spreadsheet object context
	 */
	public ColorPalette(Drill owner) {
		super();
		this.owner = owner;
		// The palette always keeps index 0 as a fallback color; getColor and compact redirect
		// out-of-range indexes to it.
		addElement(Color.black);
	}

	/**
	 * Class constructor
	 * 
	 * @param Spreadsheet object context
	 * @param stream DataInputStream for reading color data
	 * @throws IOException
	 */
	public ColorPalette(Drill owner, DataInputStream stream)
	throws IOException {
		super();
		this.owner = owner;
		stream.readInt();
		int count = (int) stream.readShort();
		for (int i = 0; i < count; i++) {
			this.addElement(new Color(
					stream.readInt(), 
					stream.readInt(), 
					stream.readInt()
			));
		}
		// An empty stored palette gets black added back so that index 0 exists.
		if (size() == 0)
			addElement(Color.black);
	}

	/**
	 * Returns a color object from the palette by reference
	 * 
	 * @param index
	 * @return Color 
	 */
	Color getColor(int index) {
		if ((index < 0) | (index >= size()))
			index = 0;
		if (size() == 0)
			addElement(Color.black);
		return (Color) elementAt(index);
	}

	/**
	 * Returns the palette index of a color, adding it when absent
	 * 
	 * @param color Color object to be looked up or added to the palette
	 * @return int The index location of the color, or 0 when the palette is full
	 */
	int indexOrAdd(Color color) {
		for (int i = 0; i < size(); i++)
			if (((Color) elementAt(i)).equals(color))
				return i;
		// The palette is capped at 127 entries; once full, unknown colors map to index 0 rather
		// than being added.
		if (size() >= 0x7f)
			return 0;
		addElement(color);
		owner.dirty = true;
		return size() - 1;
	}

	/**
	 * Returns the writtable byte size of the palette
	 * 
	 * @return int The number of bytes required
	 */
	private int byteSize() {
		// 2 bytes for the count plus 12 for each color (three ints); for example, 5 colors give 62
		// bytes.
		return 2 + (size() * 12);
	}

	/**
	 * Returns a boolean array indicating which colors are in use
	 * 
	 * @return Boolean array of flags
	 */
	private boolean[] usedColors() {
		boolean[] flags = new boolean[size()];
		for (Iterator iter1 = owner.getPages().iterator(); 
		iter1.hasNext();) {
			for (Iterator iter2 = ((PageList) iter1.next())
					.iterator(); iter2.hasNext();) {
				Performer entry = (Performer) iter2.next();
				if ((entry.colorIndex >= 0) 
						&& (entry.colorIndex < flags.length))
					flags[entry.colorIndex] = true;
			}
		}
		return flags;
	}

	/**
	 * Writes the color palette into a data output stream
	 * 
	 * @param stream DataOutputStream for writing the info
	 */
	synchronized void write(DataOutputStream stream) throws IOException {
		stream.writeBytes("COLR");
		stream.writeInt(byteSize());
		int count = size();
		stream.writeShort(count);
		for (int i = 0; i < count; i++) {
			Color color = getColor(i);
			stream.writeInt(color.getRed());
			stream.writeInt(color.getGreen());
			stream.writeInt(color.getBlue());
		}
	}

	/**
	 * Removes all colors that are not used
	 */
	public void compact() {
		boolean changed = false;
		int pageCount = owner.pageCount();
		boolean[] used = usedColors();
		// Removing from the highest index down means each renumbering step shifts only the indexes
		// above the removed slot, and the used flags still line up with the entries that remain.
		for (int color = used.length - 1; color >= 0; color--) {
			if (!used[color]) {
				this.removeElementAt(color);
				for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
					PageList page = owner.pageAt(pageIndex);
					if (page != null) {
						for (int k = 0; k < page.size(); k++) {
							Performer perf = page.getItem(k);
							if (perf != null)
							if (perf.colorIndex > color) {
								perf.colorIndex--;
								changed = true;
							}
						}
					}
				}
			}
		}	
		int colorMax  = size() - 1;
		for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
			PageList page = owner.pageAt(pageIndex);
			if (page != null) {
				for (int k = 0; k < page.size(); k++) {
					Performer perf = page.getItem(k);
					if (perf != null) 
						if ((perf.colorIndex < 0) | (perf.colorIndex > colorMax)) {
							perf.colorIndex = 0;
							changed = true;
						}
				}
			}
		}
		if (changed)
			owner.dirty = true;
	}

}
