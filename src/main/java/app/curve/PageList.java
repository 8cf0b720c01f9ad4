/*
 * PageList keeps one page's performers sorted by key, together with the page's annotations,
 * selection and camera overlay, and writes them as a "PAGE" chunk. Every write method starts with
 * the same block of 20-byte performer records. The write methods differ in which annotation writer
 * they use and in whether selection, visual data and overlay follow. Reading takes two steps:
 * readPages rebuilds the sorted performers, then readPageItems attaches visual data by id, so
 * readPages must run first. Adding or removing performers marks the owning drill dirty.
 */
package app.curve;

import app.format.Point2;
import app.realview.CameraState;
import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class PageList extends SortedItemList {
	Drill				document;
	PropertyList			annotations = null;
	SelectionList			selection = null;
	CameraState				overlay = null;
	
	private boolean			keepEmpty = true;
	
	public PageList(Drill doc) {
		super();
		document = doc;
	}
	public PageList(Drill doc, DataInputStream istr) throws IOException {
		document = doc;
		readPages(istr);
	}
	/**
	 * Each performer is copied through addItem, so missing ids are set and doc is marked dirty.
	 * Annotations are copied against doc and the selection is copied as well, while the overlay
	 * stays null.
	 */
	public PageList(Drill doc, PageList source) {
		this(doc);
		for (Performer ele : source) {
			addItem(new Performer(ele));
		}
		if (source.annotations != null) {
			annotations = new PropertyList(doc, source.annotations);
		}
		if (source.selection != null) {
			selection = new SelectionList(source.selection);
		}
	} 
	public PageList(PageList source) {
		this(source.document, source);
	}	
	public boolean hasSameAnnotations(PageList other) {
		return annotations == null? other.annotations == null : annotations.sameAs(other.annotations);
	}
	/**
	 * The leading int is read and not used; the short count decides how many 20-byte records are
	 * read as one block, and a stream that ends too early is reported as a damaged page. Sorting
	 * by key at the end is needed because readPageItems finds performers by binary search.
	 */
	private void readPages(DataInputStream istr) throws IOException {
		istr.readInt();
		clear();
		int count = istr.readShort();			// number of entries, 20 bytes each
		int block = count * 20;
		byte buffer[] = new byte[block];
		try {
			istr.readFully(buffer, 0, block);
		} catch (EOFException e) {
			throw new IOException("Unable to read a page. The file may be damaged and cannot be read.");
		}
		int offset = 0;
		for (int k = 0; k < count; k++) {
			addElement(new Performer(buffer, offset));
			offset += 20;
		}
		resetState();
		ensureSortedByKey();
	}
	void readAnnotations(DataInputStream istr) throws IOException {
		annotations.readBlocks(document, istr);
	}
	/**
	 * A record whose id matches no performer of the page (a visual saved with no owner has id 0)
	 * is read and dropped, so the stream stays positioned at the next id.
	 */
	void readPageItems(DataInputStream istr) throws IOException {
		istr.readInt();
		int count = istr.readShort();
		for (int i = 0; i < count; i++) {
			short id = istr.readShort();
			Performer ptr = binarySearchByKey(id);
			if (ptr != null)
				ptr.readData(istr);
			else
				new PerformerVisuals(null, istr);
		}
	}
	public void clearSelections() {
		for (Performer ele :  this) {
			ele.replaceData(null);
		}
	}
	public void setOverlay(CameraState camera) { overlay = camera; }
	public CameraState getOverlay() { return overlay; }
	/**
	 * The length after the tag counts the 2-byte performer count plus 20 bytes per performer, so 3
	 * performers give 62. Annotations are left out only when skipempty is set and keepEmpty has
	 * been turned off.
	 */
	void writeFull(DataOutputStream ostr, boolean skipempty) throws IOException {
		ostr.writeBytes("PAGE");
		int size = size();
		int block = size * 20;
		byte buffer[] = new byte[block];
		ostr.writeInt(block + 2);
		ostr.writeShort(size);
		int offset = 0;
		for (Performer ele : this) {
			ele.writeTo(buffer, offset);
			offset += 20;
		}
		ostr.write(buffer);
		if (annotations != null && annotations.size() > 0 & (keepEmpty | !skipempty))
			annotations.writeFull(ostr);
		if (selection != null && selection.size() > 0)
			selection.writeTo("SEL1", ostr);
		// The VIS1 chunk is written only when at least one performer has data; its length is 2 for
		// the count plus each performer's data count.
		int count = countVisible();
		if (count > 0) {
			ostr.writeBytes("VIS1");
			int vsize = visibleDataSize();
			ostr.writeInt(vsize);
			ostr.writeShort(count);
			for (Performer ele : this) {
				ele.writeData(ostr);
			}
		}
		if (overlay != null)
			overlay.write(ostr);
	}
	/**
	 * Writes the same performer block as writeFull and the annotations in their V6 form, with no
	 * visual data and no overlay.
	 */
	void writeBasic(DataOutputStream ostr) throws IOException {
		ostr.writeBytes("PAGE");
		int size = size();
		int block = size * 20;
		byte buffer[] = new byte[block];
		ostr.writeInt(block + 2);
		ostr.writeShort(size);
		int offset = 0;
		for (Performer ele : this) {
			ele.writeTo(buffer, offset);
			offset += 20;
		}
		ostr.write(buffer);
		if (annotations != null && annotations.size() > 0)
			annotations.writeV6(ostr);
		if (selection != null && selection.size() > 0)
			selection.writeTo("SEL1", ostr);
	}
	private int countVisible() {
		int count = 0;
		for (Performer ele : this) {
			if (ele.hasData()) count++;
		}
		return count;
	}
	private int visibleDataSize() {
		int size = 2;
		for (Performer ele : this) {
			size += ele.getDataCount();
		}
		return size;
	}
	/**
	 * Writes only the performer block and the annotation properties, with no selection.
	 */
	void writeLegacy(DataOutputStream ostr) throws IOException {
		ostr.writeBytes("PAGE");
		int size = size();
		int block = size * 20;
		byte buffer[] = new byte[block];
		ostr.writeInt(block + 2);
		ostr.writeShort(size);
		int offset = 0;
		for (int i = 0; i < size; i++) {
			getItem(i).writeTo(buffer, offset);
			offset += 20;
		}
		ostr.write(buffer);
		if (annotations != null && annotations.size() > 0)
			annotations.writeProperties(ostr);
	}
	void writeSimple(DataOutputStream ostr) throws IOException {
		ostr.writeBytes("PAGE");
		int size = size();
		int block = size * 20;
		byte buffer[] = new byte[block];
		ostr.writeInt(block + 2);
		ostr.writeShort(size);
		int offset = 0;
		for (int i = 0; i < size; i++) {
			getItem(i).writeTo(buffer, offset);
			offset += 20;
		}
		ostr.write(buffer);
		if (annotations != null && annotations.size() > 0)
			annotations.writeCompact(ostr);
	}
	@Override
	public Performer addItem(Performer performer) {
		document.dirty = true;
		performer.initIdIfUnset(document);
		return super.addItem(performer);
	}	
	/**
	 * Marks the drill dirty only when removeInvalid reports that something was removed.
	 */
	public boolean removeInvalidAndMark() {
		if (super.removeInvalid()) {
			document.dirty = true;
			return true;
		}
		return false;
	}	
	@Override
	public void setAllEnabled(boolean flag) {
		super.setAllEnabled(flag);
	}	
	public void removeAt(int idx) {
		document.dirty = true;
		removeElementAt(idx);
	}	
	public void clearAnnotations() { annotations = null; document.dirty = true; }
	public Color getColor(Performer performer) {
		return performer.getColor(document);
	}	
	public Color getColorAt(Performer performer, int pointstate) {
		return performer.getSelectedColor(document, pointstate);
	}	
	public int annotationCount() {
		return annotations == null? 0 : annotations.size();
	}	
	/**
	 * Creates the annotation list on first use, so callers can add to it without a null check.
	 */
	public PropertyList ensureAnnotations() {
		if (annotations == null) {
			annotations = new PropertyList(document);
		}
		return annotations;
	}	
	public SelectionList ensureSelection() {
		if (selection == null)
			selection = new SelectionList();
		return selection;
	}
	@Override
	public void resetAll() {
		super.resetAll();
		if (annotations != null)
			annotations.resetAll();
	}	
	// Fraction of this page's positions that also occur in the other page
	public float matchRatio(PageList other) {
		// Each performer counts at most once, when any performer of the other page has an equal
		// position; 3 matches out of 4 give 0.75, and an empty page gives 0/0, which is NaN as a
		// float.
		int match = 0;
		int size = size();
		for (int id = 0; id < size; id++) {
			boolean found = false;
			Point2 position = getItem(id).position;
			for (int k = 0; k < other.size() && !found; k++) {
				found = position.isEqualTo(other.getItem(k).position);
				if (found) match++;
			}
		}
		return  ((float) match) / size;
	}
	public int getIndex() {
		return document.indexOfPage(this);
	}	
	/**
	 * Turning this off lets writeFull drop the annotations when its caller asks to skip empty
	 * ones.
	 */
	public void setKeepEmpty(boolean flag) {
		keepEmpty = flag;
	}	
	public void dump(String label) {
		System.out.println(label);
		for (Performer ele : this) {
			System.out.print(ele.getId() + ",");
		}
		System.out.println();
	}
}
