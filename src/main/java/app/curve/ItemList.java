/*
 * Keeps Marker objects in a Vector and reads or writes them as tagged chunks: a four-letter tag,
 * an int length, a short count, then one record per marker. Loading fills the list through addItem
 * and ends with sortById. sortMode records which ordering is current, so findItemById uses binary
 * search only while the list is sorted by id; any addItem resets it. readTexts and readValues
 * attach descriptions and measures to markers already loaded, so the markers must be read first.
 * The label, prefix, key and letter-pair lookups feed findBestMatch, and the paint methods draw
 * the marker whose id a Performer names.
 */
package app.curve;

import app.axis.GridView;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A list of markers that can be sorted, searched and
 * read from or written to tagged data chunks.
 */

public class ItemList extends Vector
{
  /**
   * Codes for sortMode; only SORT_BY_ID changes behaviour here, by letting findItemById use binary
   * search.
   */
  final private int SORT_NONE = 0;
  final private int SORT_BY_ID = 1;
  final private int SORT_BY_TEXT = 2;
  final private int SORT_BY_CODE = 3;
  final private int SORT_BY_KEY = 4;

  /**
   * The ordering the elements are known to be in; the sort methods set it and addItem resets it to
   * SORT_NONE, since appending can break any order.
   */
  private int sortMode = SORT_NONE;

  public ItemList()
  {
  }

  /**
   * Reads a marker chunk body whose tag was already consumed; the int length is read, but the
   * short count alone decides how many markers the Marker stream constructor builds.
   */
  public ItemList(DataInputStream in) throws IOException
  {
    clear();

    int dataLength = in.readInt();
    // The count is a signed short, so zero or a negative value reads no markers.
    short count = in.readShort();
    for (int n = 0; n < count; n++)
      {
	Marker marker = new Marker(in);
	addItem(marker);
      }
    // Leaves the list sorted by id, so the id lookups done later by readTexts and readValues take
    // the binary path.
    sortById();
  }

  /**
   * Each marker adds its own getSize() to the 2 bytes of the entry count, so this must track what
   * writeData emits.
   */
  private int dataSize()
  {
    // Two markers of sizes 10 and 12 give 2 + 10 + 12 = 24.
    int size = 2;

    for (int n = 0; n < size(); n++)
      size += getItem(n).getSize();

    return size;
  }

  /**
   * Writes the CST6 tag, the body length from dataSize, the count as a short and each marker's
   * writeData record, in current list order.
   */
  public void writeV6(DataOutputStream out) throws IOException
  {
    out.writeBytes("CST6");
    out.writeInt(dataSize());

    int count = size();

    out.writeShort(count);

    for (int n = 0; n < count; n++)
      {
	Marker marker = getItem(n);
	marker.writeData(out);
      }
  }

  /**
   * Same layout as the stream constructor, but Marker.readMarker builds each marker, and the new
   * list is returned already sorted by id.
   */
  public static ItemList read(DataInputStream in) throws IOException
  {
    ItemList me = new ItemList();

    int dataLength = in.readInt();
    short count = in.readShort();
    for (int n = 0; n < count; n++)
      {
	Marker marker = Marker.readMarker(in);
	me.addItem(marker);
      }
    me.sortById();
    return me;
  }

  /**
   * Writes a CAST chunk of compact per-marker records; castSize supplies the length, so the two
   * must agree byte for byte.
   */
  public void writeCast(DataOutputStream out) throws IOException
  {
    out.writeBytes("CAST");
    out.writeInt(castSize());

    int count = size();

    out.writeShort(count);

    for (int n = 0; n < count; n++)
      getItem(n).writeCompact(out);
  }

  /**
   * Each marker adds its getLegacySize() to the 2-byte count; this must stay in step with
   * writeCompact in writeCast.
   */
  private int castSize()
  {
    int size = 2;

    for (int n = 0; n < size(); n++)
      size += getItem(n).getLegacySize();

    return size;
  }

  /**
   * Each CST2 entry is a short id, one length byte and one byte per character; descriptions "ab"
   * and "" give 2 + (3+2) + (3+0) = 10.
   */
  private int textSize()
  {
    int size = 2;            // short for the entry count

    for (int n = 0; n < size(); n++)
      {
	String text = getItem(n).getDescription();
	size += 2 + 1 + text.length();
      }

    return size;
  }

  /**
   * Reads a CST2 body after its tag. Entries whose id matches no marker are skipped, so the
   * markers must be loaded before this runs.
   */
  public void readTexts(DataInputStream in) throws IOException
  {
    int dataLength = in.readInt();
    short count = in.readShort();
    for (int n = 0; n < count; n++)
      {
	short id = in.readShort();
	// The length is one unsigned byte, so a text holds at most 255 characters, each read back as a
	// char from 0 to 255.
	int length = in.readUnsignedByte();
	StringBuffer buffer = new StringBuffer(length);
	for (int k = 0; k < length; k++)
	   buffer.append((char)in.readUnsignedByte());
	// findItemById searches by binary search while the list is sorted by id and by a linear scan
	// otherwise.
	Marker marker = findItemById(id);
	if (marker != null)
	  marker.setDescription(buffer.toString());
      }
  }

  /**
   * No CST2 tag is written at all when no marker has a description.
   */
  public void writeTexts(DataOutputStream out) throws IOException
  {
    if (!hasText())
      return;

    int dataLength = textSize();
    int count = size();

    out.writeBytes("CST2");
    out.writeInt(dataLength);

    // Every marker gets an entry, including those with empty descriptions, matching textSize,
    // which counts them all.
    out.writeShort(count);
    for (int n = 0; n < count; n++)
      {
	Marker marker = getItem(n);
	String text = marker.getDescription();
	int length = text.length();
	out.writeShort(marker.getNumber());
	// writeByte keeps only the low 8 bits of the length and of each char, so a description longer
	// than 255 characters, or one holding chars above 255, does not read back as written.
	out.writeByte(length);
	for (int k = 0; k < length; k++)
	  out.writeByte((byte)text.charAt(k));
      }
  }

  /**
   * Reads a CST3 body of short id and short measure pairs; ids with no matching marker are
   * ignored.
   */
  public void readValues(DataInputStream in) throws IOException
  {
    int dataLength = in.readInt();
    short count = in.readShort();
    for (int n = 0; n < count; n++)
      {
	short id = in.readShort();
	short value = in.readShort();
	Marker marker = findItemById(id);
	if (marker != null)
	  marker.setMeasure(value);
      }
  }

  /**
   * Writes one id and measure pair per marker under the CST3 tag; nothing is written for an empty
   * list.
   */
  public void writeValues(DataOutputStream out) throws IOException
  {
    if (isEmpty())
      return;

    int dataLength = textSize();
    int count = size();

    out.writeBytes("CST3");
    out.writeInt(dataLength);

    out.writeShort(count);
    for (int n = 0; n < count; n++)
      {
	Marker marker = getItem(n);
	out.writeShort(marker.getNumber());

	out.writeShort(marker.getMeasure());
      }
  }

  /**
   * True as soon as one marker has a non-empty description; an empty list gives false.
   */
  public boolean hasText()
  {
    for (int n = 0; n < size(); n++)
      if (getItem(n).getDescription().length() > 0)
	return true;
    return false;
  }

  /**
   * Keeps the first spelling of each description, comparing without case and skipping empty ones;
   * "Red", "red", "", "Blue" gives {"Red", "Blue"}, in list order.
   */
  public String [] getDistinctTexts()
  {
    Vector texts = new Vector();
    for (int n = 0; n < size(); n++)
      {
	String text = getItem(n).getDescription();
	if (text.length() > 0)
	  {
	    boolean found = false;
	    for (int i = 0; i < texts.size(); i++)
	      if (((String)texts.elementAt(i)).equalsIgnoreCase(text))
		found = true;
	    if (!found)
	      texts.addElement(text);
	  }
      }
    String[] list = new String[texts.size()];
    texts.copyInto(list);

    return list;
  }

  public Marker getItem(int index)
  {
    // Any out-of-range index, including every index on an empty list, returns null instead of
    // throwing.
    if (index < 0 | index >= size())
      return null;
    return (Marker)elementAt(index);
  }

  /**
   * Markers match by id alone; names and labels are not compared.
   */
  public Marker findMatchingItem(Marker template)
  {
    return findItemById(template.getNumber());
  }

  public void addItem(Marker item)
  {
    add(item);
    sortMode = SORT_NONE;
  }

  /**
   * Returns the first marker with this id, so when ids repeat, the earliest one wins.
   */
  public Marker findLinearById(short id)
  {
    int count = size();
    for (int n = 0; n < count; n++)
      if (getItem(n).getNumber() == id)
	return getItem(n);

    return null;
  }

  // binary search, requires the list to be sorted by id

  public Marker findBinaryById(short id)
  {
    // s and t bound the range still to search, and n is its midpoint. For ids {2,5,9}, searching 9
    // checks n=1 (key 5), sets s=2, then finds it at n=2. An empty list never enters the loop.
    int s = 0, t = size()-1;
    boolean found = false;
    int n = (s+t)>>1;

    while (!found && t >= s)
      {
	short key = getItem(n).getNumber();
	if (id == key)
	  found = true;
	else if (id < key)
	  t = n-1;
	else
	  s = n+1;
	// After a hit, s and t are unchanged, so the recomputed n still points at the found element.
	n = (s+t)>>1;
      }

    if (found)
      return getItem(n);

    return null;
  }

  public Marker findItemById(short id)
  {
    // Binary search is correct only after sortById, which sortMode tracks; any other state falls
    // back to a linear scan.
    if (sortMode == SORT_BY_ID)
      return findBinaryById(id);
    else
      return findLinearById(id);
  }

  /**
   * Quicksort by id over the inclusive range p..r, swapping elements in place with setElementAt;
   * equal ids may end up in any relative order.
   */
  private void quickSortById(int p, int r)
  {
    if (p >= r)
      return;

    int i = p, j = r;
    // The pivot is kept as a value, so swaps that move its element do not change it.
    short x = getItem((p+r)>>1).getNumber();

    while (true)
      {

	// skip smaller elements on the left
	while (getItem(i).getNumber() < x)
	  i++;

	// skip larger elements on the right
	while (getItem(j).getNumber() > x)
	  j--;

	// Elements equal to the pivot stop both scans, which keeps i and j inside p..r; swapping then
	// steps both past each other.
	if (i <= j)
	  {
	     Marker temp = getItem(i);
	     setElementAt(getItem(j), i);
	     setElementAt(temp, j);
	     i++;
	     j--;
	  }

	if (i > j)
	  break;
      }

    // After partitioning, p..j holds ids no larger than the pivot and i..r holds ids no smaller.
    quickSortById(p, j);
    quickSortById(i, r);
  }

  /**
   * Right-aligns the label to at least 8 characters with leading spaces, so numeric labels sort by
   * value: "      12" comes before "     123" because a space sorts before any digit.
   */
  private StringBuffer formatId(int n)
  {
    StringBuffer buffer = new StringBuffer(getItem(n).getLabel());

    while (buffer.length() < 8) buffer.insert(0, ' ');

    return buffer;
  }

  /**
   * Left-aligns the name to at least 30 characters with trailing spaces, so row comparisons order
   * by the name field first.
   */
  private StringBuffer formatText(int n)
  {
    StringBuffer buffer = new StringBuffer(getItem(n).getName());

    while (buffer.length() < 30) buffer.append(' ');

    return buffer;
  }

  private char getKeyChar(int n)
  {
    char keyChar = getItem(n).symbol;
    return keyChar;
  }

  /**
   * The row is name, key char, label; name "Oak", key 'x' and label "12" give "Oak", 27 spaces,
   * "x", six spaces, "12".
   */
  private String formatRow(int n)
  {
    StringBuffer buffer = formatText(n);
    buffer.append(getKeyChar(n));
    buffer.append(formatId(n));

    return buffer.toString();
  }

  /**
   * Label first, then key char, then name, so sorting by this row orders markers by label.
   */
  private String formatRowAlt(int n)
  {
    StringBuffer buffer = formatId(n);
    buffer.append(getKeyChar(n));
    buffer.append(formatText(n));

    return buffer.toString();
  }

  /**
   * The key char is inserted ahead of label plus name, so sorting orders markers by key first.
   */
  private String formatRowKeyFirst(int n)
  {
    char keyChar = getKeyChar(n);
    StringBuffer buffer = formatId(n);
    buffer.append(formatText(n));
    buffer.insert(0, keyChar);

    return buffer.toString();
  }

  /**
   * Same partition scheme as quickSortById, but it compares formatted rows without case; rows are
   * rebuilt for each comparison, because only markers are swapped.
   */
  private void quickSortRows(int p, int r)
  {
    if (p >= r)
      return;

    int i = p, j = r;
    // The pivot row is built once, so it stays fixed while elements move.
    String x = formatRow((p+r)>>1);

    while (true)
      {

	// skip smaller elements on the left
	while (formatRow(i).compareToIgnoreCase(x) < 0)
	  i++;

	// skip larger elements on the right
	while (formatRow(j).compareToIgnoreCase(x) > 0)
	  j--;

	if (i <= j)
	  {
	     Marker temp = getItem(i);
	     setElementAt(getItem(j), i);
	     setElementAt(temp, j);
	     i++;
	     j--;
	  }

	if (i > j)
	  break;
      }

    quickSortRows(p, j);
    quickSortRows(i, r);
  }

  /**
   * Label-first counterpart of quickSortRows.
   */
  private void quickSortRowsAlt(int p, int r)
  {
    if (p >= r)
      return;

    int i = p, j = r;
    String x = formatRowAlt((p+r)>>1);

    while (true)
      {

	// skip smaller elements on the left
	while (formatRowAlt(i).compareToIgnoreCase(x) < 0)
	  i++;

	// skip larger elements on the right
	while (formatRowAlt(j).compareToIgnoreCase(x) > 0)
	  j--;

	if (i <= j)
	  {
	     Marker temp = getItem(i);
	     setElementAt(getItem(j), i);
	     setElementAt(temp, j);
	     i++;
	     j--;
	  }

	if (i > j)
	  break;
      }

    quickSortRowsAlt(p, j);
    quickSortRowsAlt(i, r);
  }

  /**
   * Key-first counterpart of quickSortRows.
   */
  private void quickSortRowsKeyFirst(int p, int r)
  {
    if (p >= r)
      return;

    int i = p, j = r;
    String x = formatRowKeyFirst((p+r)>>1);

    while (true)
      {

	// skip smaller elements on the left
	while (formatRowKeyFirst(i).compareToIgnoreCase(x) < 0)
	  i++;

	// skip larger elements on the right
	while (formatRowKeyFirst(j).compareToIgnoreCase(x) > 0)
	  j--;

	if (i <= j)
	  {
	     Marker temp = getItem(i);
	     setElementAt(getItem(j), i);
	     setElementAt(temp, j);
	     i++;
	     j--;
	  }

	if (i > j)
	  break;
      }

    quickSortRowsKeyFirst(p, j);
    quickSortRowsKeyFirst(i, r);
  }

  public void sortById()
  {
    // On an empty list the range is 0..-1, and the sort returns at once.
    quickSortById(0, size()-1);
    sortMode = SORT_BY_ID;
  }

  public void sortByRow()
  {
    // Any mode other than SORT_BY_ID makes findItemById use the linear scan.
    quickSortRows(0, size()-1);
    sortMode = SORT_BY_TEXT;
  }

  public void sortByAltRow()
  {
    quickSortRowsAlt(0, size()-1);
    sortMode = SORT_BY_CODE;
  }

  public void sortByKeyFirst()
  {
    quickSortRowsKeyFirst(0, size()-1);
    sortMode = SORT_BY_KEY;
  }

  /**
   * Walks backwards, so removing an element does not shift the ones still to visit; returns
   * whether anything was removed.
   */
  public boolean removeDeleted()
  {
    boolean mutated = false;
    for (int n = size()-1; n >= 0; n--)
      {
	Marker m = getItem(n);
	if (m.isEmpty())
	  {
	    mutated = true;
	    remove(m);
	  }
      }
    return mutated;
  }

  // ensure that after the merge no duplications
  // are present

  public void mergeFrom(ItemList external)
  {
    // External markers with a new id are added by reference unless they are empty; those whose id
    // already exists go to copyFrom on the existing marker. Because addItem drops sortMode, later
    // lookups in this loop scan linearly and find markers added earlier, so an id repeated in
    // external is merged rather than added twice.
    int externalSize = external.size();
    for (int n = 0; n < externalSize; n++)
      {
	Marker externalItem = external.getItem(n);
	Marker internalItem = findMatchingItem(externalItem);
	if (internalItem == null)
	  {
	    if (!externalItem.isEmpty())
	      addItem(externalItem);
	  }
	else
	  {
	    // could compare names here
	    internalItem.copyFrom(externalItem);
	  }
      }
    // The final sort restores the id order and binary search.
    sortById();
  }

  public void paintItem(Graphics gc,
			GridView gridView,
			Performer update,
			int frames,
			boolean uninverted)
  {
    // Draws only the marker whose id equals the performer's; nothing is drawn when none matches.
    Marker item = findItemById(update.getId());
    if (item != null)
      item.drawLabel(gc, gridView, update, frames, uninverted);
  }

  public void paintItemPlain(Graphics gc,
			     GridView gridView,
			     Performer update,
			     boolean uninverted)
  {
    Marker item = findItemById(update.getId());
    if (item != null)
      item.drawSelectedLabel(gc, gridView, update, uninverted);
  }

  /**
   * Compares the title with each marker's whole label, ignoring case; null labels are skipped and
   * the first match wins.
   */
  public Marker findByName(String title)
  {
    for (int n = 0; n < size(); n++)
      {
	String name = getItem(n).getLabel();

	if (name != null && title.compareToIgnoreCase(name) == 0)
	  {
	    return getItem(n);
	  }
      }

    return null;
  }

  /**
   * Collects every marker whose label starts with the title, ignoring case; an empty title matches
   * all of them.
   */
  public Marker [] findAllByNamePrefix(String title)
  {
    Vector vector = new Vector();
    String shouldStart = title.toUpperCase();
    for (int n = 0; n < size(); n++)
      {
	Marker marker = getItem(n);
	String name = getItem(n).getLabel();
	if (name.toUpperCase().startsWith(shouldStart))
	  vector.addElement(marker);
      }

    Marker [] matches = new Marker[vector.size()];
    vector.copyInto(matches);

    return matches;
  }

  /**
   * Returns the first marker whose name starts with the title, ignoring case; null names are
   * skipped.
   */
  public Marker findByTitlePrefix(String title)
  {
    String shouldStart = title.toUpperCase();
    for (int n = 0; n < size(); n++)
      {
	String name = getItem(n).getName();
	if (name != null && name.toUpperCase().startsWith(shouldStart))
	  return getItem(n);
      }

    return null;
  }

  /**
   * A null title gives an empty array.
   */
  public Marker [] findAllByTitlePrefix(String title)
  {
    Vector vector = new Vector();

    if (title != null)
      {
	String shouldStart = title.toUpperCase();
	for (int n = 0; n < size(); n++)
	  {
	    Marker marker = getItem(n);
	    String name = marker.getName();
	    if (name.toUpperCase().startsWith(shouldStart))
	      vector.addElement(marker);
	  }
      }
    Marker [] matches = new Marker[vector.size()];
    vector.copyInto(matches);

    return matches;
  }

  /**
   * The key char must match exactly and the label must match ignoring case.
   */
  public Marker findByKeyAndName(char keyChar, String label)
  {
    for (int n = 0; n < size(); n++)
      {
	Marker marker = getItem(n);
	String markerLabel = marker.getLabel();
	char markerKey = marker.symbol;

	if (markerLabel != null
	    && label.equalsIgnoreCase(markerLabel)
	    && markerKey == keyChar)
	  {
	    return marker;
	  }
      }

    return null;
  }

  // a title is similar if at least half of the marker title's
  // letter pairs occur in it

  public Marker [] findSimilarByTitle(String title)
  {
    Vector vectorOfMatches = new Vector();

    if (title != null)
      {
	String upperCaseTitle = title.toUpperCase();
	for (int n = 0; n < size(); n++)
	  {
	    Marker marker = getItem(n);
	    // Marker name "OAKS" has pairs OA, AK, KS. Against "oak", two pairs occur, and 2*2 >= 4
	    // makes it a match.
	    String markerTitle = marker.getName().toUpperCase();
	    int count = 0;
	    for (int k = 0; k < markerTitle.length()-1; k++)
	      {
		String pair = markerTitle.substring(k, k+2);

		if (upperCaseTitle.indexOf(pair) != -1)
		  count++;
	      }
	    // The test compares with the name length rather than the pair count, so an empty marker
	    // name always matches and a one-letter name never does.
	    if (count*2 >= markerTitle.length())
	      vectorOfMatches.addElement(marker);
	  }
      }

    Marker [] matches = new Marker[vectorOfMatches.size()];
    vectorOfMatches.copyInto(matches);

    return matches;
  }

  /**
   * Sorts by id, then sets each marker's key char from drill.getSymbolFor of its id.
   */
  public void remapKeys(Drill drill)
  {
    sortById();
    for (int n = 0; n < size(); n++)
      {
	Marker marker = getItem(n);
	marker.symbol = drill.getSymbolFor(marker.getNumber());
      }
  }

  // try some heuristics to find the best match for a pattern

  public Marker findBestMatch(Marker pattern, String altTitle)
  {
    // Returns pattern itself if indexOf finds it. Otherwise it tries same-id checks, then
    // name-similar markers by id, label plus key, label, or a sole candidate, and then the same
    // four checks on markers similar to altTitle.
    if (indexOf(pattern) != -1)
      return pattern;

    // first check with idlist

    Marker sameId = findItemById(pattern.getNumber());

    // check if id is found and names match
    if (sameId != null
	&& sameId.getName().equalsIgnoreCase(pattern.getName()))
      return sameId;

    // check if alternate title matches the id
    if (sameId != null
	&& altTitle != null
	&& sameId.getName().equalsIgnoreCase(altTitle))
      return sameId;

    // check if pattern matches label plus key
    if (sameId != null
	&& sameId.getLabel().equalsIgnoreCase(pattern.getLabel())
	&& sameId.symbol == pattern.symbol)
      return sameId;

    // find best title match
    Marker [] titleMatches = findSimilarByTitle(pattern.getName());

    // check if object number matches
    for (int n = 0; n < titleMatches.length; n++)
      if (pattern.getNumber() == titleMatches[n].getNumber())
	return titleMatches[n];

    // check if key plus label matches
    for (int n = 0; n < titleMatches.length; n++)
      if (pattern.getLabel().equalsIgnoreCase(titleMatches[n].getLabel())
	  & pattern.symbol == titleMatches[n].symbol)
	return titleMatches[n];

    // check if label matches
    for (int n = 0; n < titleMatches.length; n++)
      if (pattern.getLabel().equalsIgnoreCase(titleMatches[n].getLabel()))
	return titleMatches[n];

    // check if only one match
    if (titleMatches.length == 1)
      return titleMatches[0];

    // When altTitle is null, the checks below repeat on the name matches that already failed, so
    // the result is null.
    if (altTitle != null)
      titleMatches = findSimilarByTitle(altTitle);

    // check if object number matches
    for (int n = 0; n < titleMatches.length; n++)
      if (pattern.getNumber() == titleMatches[n].getNumber())
	return titleMatches[n];

    // check if key plus label matches
    for (int n = 0; n < titleMatches.length; n++)
      if (pattern.getLabel().equalsIgnoreCase(titleMatches[n].getLabel())
	  & pattern.symbol == titleMatches[n].symbol)
	return titleMatches[n];

    // check if label matches
    for (int n = 0; n < titleMatches.length; n++)
      if (pattern.getLabel().equalsIgnoreCase(titleMatches[n].getLabel()))
	return titleMatches[n];

    // check if only one match
    if (titleMatches.length == 1)
      return titleMatches[0];

    return null;
  }

}
