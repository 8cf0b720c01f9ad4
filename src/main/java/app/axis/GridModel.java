package app.axis;

import app.license.FileUtil;
import app.license.WindowUtil;
import app.realview.RealViewApp;
import app.realview.SceneSelection;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Low-level field access for grid file lines.
 */
public class GridModel extends Vector
{
  /**
   * Lines are raw strings that begin with a four-letter tag and a space, such as "VENU 3". Field 0
   * is the tag.
   */
  final public int baseIndex = 0;

  /**
   * Field numbers are passed as offset+1, so field 1 is the first value after the tag.
   */
  public final int offset = 0;

  /** */
	public GridModel()
  {}


  /**
   * Read text file. Doesn't check it.
   */
  public GridModel(String file) throws IOException
  {
    load( file );
  } //(file)

  /**
   * Copies line by line. Every element must be a String or the cast throws ClassCastException.
   */
  public GridModel(GridModel gm) {
	  for (int i = 0; i < gm.size(); i++)
		  this.addElement(new String((String)gm.elementAt(i)));
  }


  /** */
  public GridModel(DataInputStream inStream) throws IOException
  {
    // The stream must already be past the four-byte "GRID" tag, since readGrid starts at the byte
    // count.
    readGrid(inStream);
  } //(stream)

  /** */
  @Override
  public void clear()
  {
    removeAllElements();
  } //clear


  /*-----------------------------------------------------------------------
   * Return the first line starting with the search text, or null.
   *---------------------------------------------------------------------*/

  public String findLine(String search)
  {
    // Prefix match that returns the first hit only. With duplicate tags the later lines are never
    // read.
    for (Iterator e = iterator(); e.hasNext(); )
    {
      String line = (String) e.next();

      if (line.startsWith(search)) return line;
    }
    return null;
  } //findLine

  /*----------------------------------------------------------------------
   * Search for the line and return index in list.
   *--------------------------------------------------------------------*/
  public int indexOfLine(String search)
  {
    for (int i = 0; i < size(); i++)
    {
      if (((String) elementAt(i)).startsWith(search))
      {
        return i;
      }
    } //for
    return -1;
	} //indexOfLine

  /*_______________________________________________________________________
   *                                                         write/readGrid
   *_____________________________________________________________________*/

  /** Write in binary.
   */
  public synchronized void writeGrid(DataOutputStream outStream)
    throws IOException
  {
    // Layout is the "GRID" tag, an int byte count, a short line count, then each line as a length
    // byte and one byte per character.
    outStream.writeBytes( "GRID" );
    int si = size();
    // The count starts at 2 for the short line count and adds a length byte plus the characters of
    // each line. Lines "VERS 0 0" and "TITL a" give 2 + 9 + 7 = 18.
    int len = 2;
    for ( int i = 0; i < si; i++ )
    {
      len += 1 + ( (String) elementAt( i ) ).length();
    }
    outStream.writeInt ( len );
    // readGrid reads this back as a signed short, so more than 32767 lines do not survive.
    outStream.writeShort ( new Integer(si).shortValue() );

    for ( int i = 0; i < si; i++ )
    {
      String str = (String) elementAt( i );
      int length = str.length();

      // Only the low byte of the length is stored and it is read back unsigned, so a line must be
      // at most 255 characters.
      outStream.writeByte( new Integer( length ).byteValue() );

      for ( int j = 0; j < length; j++ ) {

        // Keeps the low eight bits of each char, so characters above 0xFF do not round-trip.
        byte aByte = (byte) str.charAt( j );

        outStream.writeByte( aByte );
      }

    }
  } //writeGrid

  /** Write in binary, see writeLegacy.
   */
  public void write(DataOutputStream outStream) throws IOException {
	  writeLegacy(outStream);  
  }

  /**
   * Same layout as writeGrid except for the UNIT rewrite below.
   */
  public synchronized void writeLegacy(DataOutputStream outStream)
  throws IOException
  {
    outStream.writeBytes( "GRID" );
    int si = size();
    int len = 2;
    for ( int i = 0; i < si; i++ )
    {
      len += 1 + ( (String) elementAt( i ) ).length();
    }
    outStream.writeInt ( len );
    outStream.writeShort ( new Integer(si).shortValue() );

    for ( int i = 0; i < si; i++ )
    {
      String str = (String) elementAt( i );
      /* A UNIT 2 line is written as a UNIT 0 line.
       */
      if (str.startsWith("UNIT 2")) {
    	  // "UNIT 2" and "UNIT 0" have the same length, so the byte count summed above still
    	  // matches. replace changes every occurrence in the line, not only the prefix.
    	  String substr1 = str.replace("UNIT 2", "UNIT 0");
    	  str = substr1;
      }
      int length = str.length();

      outStream.writeByte( new Integer( length ).byteValue() );

      for ( int j = 0; j < length; j++ ) {

        byte aByte = (byte) str.charAt( j );

        outStream.writeByte( aByte );
      }

    }
  } //writeLegacy




  /** Read the binary form, replacing all lines.
    */
  public synchronized void readGrid(DataInputStream inStream)
    throws IOException
  {
    // Lines are replaced, not appended.
    clear();

    // Read only to move past it. The line count drives the loop.
    int len = inStream.readInt();

    // A zero or negative count leaves the model empty.
    short numberSegments = inStream.readShort();
    for ( int stringIndex = 0; stringIndex < numberSegments; stringIndex++)
    {
      int length = inStream.readUnsignedByte();

      StringBuffer aSegment = new StringBuffer( length );

      for ( int j = 0; j < length; j++ ) {
        byte aByte = inStream.readByte();

        // Masking keeps bytes 0x80 to 0xFF as chars 128 to 255 instead of sign-extending them.
        aSegment.append( (char) (aByte & 0xFF) );
      }

      // put string into the vector
        addElement ( aSegment.toString() );
    }

  } //readGrid


  /**
   * Load from ASCII text file.
   */
  public synchronized GridModel load(String file)
  throws IOException
  {
    clear();

    // If the file can't be opened, the model has already been cleared and stays empty.
    BufferedReader inStream = new BufferedReader ( new FileReader (file) );

    String line;

    try {
      while ((line = inStream.readLine())!= null) addElement(line);
    } finally {
      inStream.close();
    }

    /* Add TITL and VERS lines when missing.
     */
    if (getTitle() == null) {
    	// getTitle reads a single space-separated field, so only the first word of the path comes
    	// back as the title.
    	insertElementAt("TITL " + file, 0);
    }

    // Inserted at 0 after TITL, so a file lacking both starts with the VERS line, then TITL.
    if (getVersion() == -1) {
    	insertElementAt("VERS " + Integer.toString(0)
    			+ " " + Integer.toString(0), 0);
    }

    return this;
  } //load

  /*
   * Save as ASCII text.
   */
  public synchronized void saveText(String file) throws IOException {

    DataOutputStream outStream = new DataOutputStream
      ( new FileOutputStream(file) );

    try {

    int si = size();

    for ( int i = 0; i < si; i++ ) {
      String str = (String) elementAt( i );

      int length = str.length();

      for ( int j = 0; j < length; j++ ) {
        // writeByte keeps the low eight bits of each char.
        outStream.writeByte( str.charAt(j) );
      }

      // Lines end in CR LF on every platform.
      outStream.writeByte( 13 ); // ^M
      outStream.writeByte( 10 ); // ^J

    }
    } finally {
      outStream.close();
    }

  } //saveText

  /*_______________________________________________________________________
   *
   *                                       methods for lines
   *_____________________________________________________________________*/
  /** Get the line from grid.*/
  public String lineAt(int index) { return (String) elementAt(index); }

  /*_______________________________________________________________________
   *
   *                                                  methods for fields
   *_____________________________________________________________________*/

  /** Title field of the TITL line, or null.*/
  public String getTitle()
  {
    String line = findLine("TITL");
    // Returns only the first field. "TITL my grid" gives "my", and "TITL " gives "".
    return line!=null ? getField(line, offset+1) : null;
  } //getTitle

  public int getVersion()
  {
    String versline = findLine("VERS");
    // -1 means no VERS line. A VERS line whose first field isn't an integer throws
    // NumberFormatException.
    return versline!=null ? getIntField(versline,offset+1) : -1;
  } //getVersion

  /*_______________________________________________________________________
   *                                                                  venue
   *_____________________________________________________________________*/
  /** @param setting -1 removes the venue setting */
  public void setVenue(int setting)
  {
    int index = indexOfLine("VENU");
    // Any value but -1 is stored. Replacing keeps the line at its position.
    String line = "VENU " + setting;

    if ( setting == -1 ) {
      if ( index != -1 ) removeElementAt( index );
    }
    else if ( index == -1 ) addElement(line);
    else                    setElementAt(line, index);
  } //setVenue

  /** */
  public boolean hasVenue()
  {
    if (getVenue()!=-1) return true;
    else                return false;
  } //hasVenue

  public void clearVenue()
  {
    setVenue(-1);
  } //clearVenue

  /** */
  public int getVenue()
  {
    String line = findLine("VENU");

    // Same parsing rule as getVersion: a non-integer field throws.
    return line == null ? -1 : getIntField(line,offset+1);
  } //getVenue


  /*_______________________________________________________________________
   *                                                                       surface
   *_____________________________________________________________________*/

  /** An empty or null path removes the surface line. */
  public void setSurface(String filepath)
  {
    int index = indexOfLine("SRFC");
    String line = "SRFC "+filepath;

    // Per this method's contract, null or empty removes the line instead of writing a bare "SRFC
    // ".
    if (WindowUtil.isEmpty(filepath))
    {
      if (index!=-1) removeElementAt(index);
    }
    else if (index == -1) addElement(line);
    else                  setElementAt(line, index);
  } //setSurface

  /**
   * True for any SRFC line, whether or not the file exists.
   */
  public boolean hasSurface() { return indexOfLine("SRFC")!=-1 ? true : false; }

  public boolean hasValidSurface()
  {
    String surf = getSurface();

    if (surf==null) return false;
    else            return FileUtil.exists(surf);
  } //hasValidSurface

  public void clearSurface() { setSurface(null); }

  public String getSurface()
  {
    String line = findLine("SRFC");

    // getValue keeps the rest of the line, spaces included, so paths with spaces stay whole.
    return line==null ? null : getValue(line);
  } //getSurface


  /***************************************************************************************
   * Merge the surface if it exists.
   * @return 0 none specified, 1 file exists, 2 relocated, -1 no file found
   * ....................................................................................*/
  public int mergeSurface(String scriptpath, String scenepath)
  {
    String surf = getSurface();

    if (surf==null) return 0;               // no surface specified

    String surfname = FileUtil.getFileName(surf);

    if (scenepath!=null)
    {
      // The copy next to the scene file wins even when the stored path exists, and the line is
      // rewritten to point at it.
      String surffile = FileUtil.combine(FileUtil.getDirectory(scenepath), surfname);

      if (FileUtil.exists(surffile))
      {
        setSurface(surffile);

        return 2;
      }
    } //search location of scene file

    if (FileUtil.exists(surf)) return 1;  // no-merge needed, file already exists

    // scriptpath is joined without a separator, so it must end with one. A null scriptpath becomes
    // the text "null".
    String surffile = scriptpath+surfname;

    if (FileUtil.exists(surffile))
    {
      setSurface(surffile);

      return 2;
    } //found at script location

    return -1;                               // no file found
  } //mergeSurface

  /*_______________________________________________________________________
   *                                                                   ground
   *_____________________________________________________________________*/

  /** */
  public void setGround(String filepath)
  {
    int index = indexOfLine("GRND");
    String line = "GRND " + filepath;

    // Only null removes the line. An empty string keeps a bare "GRND " line, which mergeGround
    // treats as none.
    if ( filepath == null )
    {
      if (index!=-1) removeElementAt(index);
    }
    else if ( index == -1 ) addElement(line);
    else                    setElementAt(line,index);
  } //setGround


  public boolean hasGround() { return indexOfLine("GRND")!=-1 ? true : false; }

  public boolean hasValidGround()
  {
    String grnd = getGround();

    if (grnd==null) return false;
    else            return FileUtil.exists(grnd);
  } //hasValidGround

  public void clearGround() { setGround(null); }

  /** */
  public String getGround()
  {
    String line = findLine("GRND");

    return line==null ? null : getValue(line);
  } //getGround

  /*_______________________________________________________________________
   *
   *                                                                   GRND
   *_____________________________________________________________________*/

  /** Looks for the ground file next to the scene, then as given, then
    * at the script path.
    *
    * @return 0 none specified, 1 file exists, 2 relocated, -1 no file found
    *
    * @param scriptpath script location
    * @param scenepath scene file path
    */
  public int mergeGround(String scriptpath, String scenepath)
  {
    String grnd = getGround();

    if (grnd==null)         return 0;    // no ground specified
    // A bare "GRND " line reads back as "".
    if (grnd.length() == 0) return 0;    // no ground specified

    String grndfile = FileUtil.getFileName(grnd);

    /*-------------------------------------------------------------------------------
     *                                                  search location of scene file
     * ...............................................................................*/
    if (scenepath!=null)
    {
      String grndfile2 = FileUtil.combine(FileUtil.getDirectory(scenepath), grndfile);

      if (FileUtil.exists(grndfile2))
      {
        setGround(grndfile2);

        return 2;
      }
    } //search location of scene file

    /*-------------------------------------------------------------------------------
     *                                                                         normal
     * ...............................................................................*/
    if (FileUtil.exists(grnd)) return 1;  // no-merge needed, file already exists

    /*-------------------------------------------------------------------------------
     *                                                            try script path
     * ...............................................................................*/
    String grndfile3 = scriptpath + grndfile;

    if (FileUtil.exists(grndfile3))
    {
      setGround(grndfile3);
      return 2;
    } //found at script location

    return -1;          // no file found
  } //mergeGround

  /*_______________________________________________________________________
   *                                                                   SKY
   *_____________________________________________________________________*/

  /** */
  public void setSky(int setting)
  {
    int index = indexOfLine("SSKY");
    String line = "SSKY " + setting;

    if ( setting == -1 ) {
      if (index != -1) removeElementAt(index);
    }
    else if ( index == -1 ) addElement(line);
    else setElementAt(line,index);
  } //setSky

  /** */
  public boolean hasSky()
  {
    if (getSky()!=-1) return true;
    else              return false;
  } //hasSky

  /** Gives the grid the new-drill ground, surface, venue and sky it has none of; true if any was set. */
  public boolean initDefaults(String ground, String surface, int venue, int sky)
  {
    boolean changed = false;
    // Each default is applied only where the grid lacks that setting, so values read from a file
    // are kept. Null and -1 mean no default.
    if (!hasGround() && ground != null) { setGround(ground); changed = true; }
    if (!hasSurface() && surface != null) { setSurface(surface); changed = true; }
    if (!hasVenue() && venue != -1) { setVenue(venue); changed = true; }
    if (!hasSky() && sky != -1) { setSky(sky); changed = true; }
    return changed;
  } //initDefaults

  public void clearSky() { setSky(-1); }

  public int getSky()
  {
    String line = findLine("SSKY");

    return line == null ? -1 : getIntField(line,offset+1);
  } //getSky

  /*_______________________________________________________________________
   *                                                                   COVR
   *_____________________________________________________________________*/

  public boolean hasCover() { return getCover()==null ? false : true; }

  private void setCover(String filepath) {
    int index = indexOfLine("COVR");
    String line = "COVR "+filepath;

    if ( filepath == null | filepath == "" ) {
      if (index!=-1) removeElementAt(index);
    }
    else if ( index == -1 ) addElement(line);
    else setElementAt(line,index);
  } //setCover

  public void clearCover() { setCover(null); }

  public String getCover()
  {
    String line = findLine("COVR");

    return line==null ? null : getValue(line);
  } //getCover


  /** Looks for the cover file next to the scene, then as given, then
    * at the script path.
    *
    * @return 0 none specified, 1 file exists, 2 relocated, -1 no file found
    *
    * @param scriptpath script location, may be null
    * @param scenepath scene file path
    */
  public int mergeCover(String scriptpath, String scenepath) {
    String covr = getCover();

    if (covr == null) return 0;    // no cover specified

    String coverfile = FileUtil.getFileName(covr);

    /*-------------------------------------------------------------------------------
     *                                                  search location of scene file
     * ...............................................................................*/
    if ( scenepath != null ) {
      String coverfile2 = FileUtil.combine(FileUtil.getDirectory(scenepath), coverfile);

      if (FileUtil.exists(coverfile2)) {
        setCover(coverfile2);
        return 2;
      }

    } //search location of scene file

    /*-------------------------------------------------------------------------------
     *                                                                         normal
     * ...............................................................................*/
    if (FileUtil.exists(covr)) return 1;          // no-merge needed, file already exists

    // Here a null scriptpath skips the script search, unlike in mergeSurface and mergeGround.
    if (scriptpath!=null)
    {
      /*-----------------------------------------------------------------------------
       *                                            try script location
       * ..............................................................................*/
      String coverfile3 = scriptpath + coverfile;

      if (FileUtil.exists(coverfile3))
      {
        setCover(coverfile3);
        return 2;
      } //found at script location
    }
    return -1;                          // no file found
  } //mergeCover

  /*_______________________________________________________________________
   *                                                         scene settings
   *_____________________________________________________________________*/
  public SceneSelection toRecord(RealViewApp app)
  {
    SceneSelection settings = new SceneSelection(app);

    // Missing settings come through as -1 or null.
    settings.skyId     = getSky();
    settings.venueId   = getVenue();
    settings.ground   = getGround();
    settings.surface = getSurface();

    return settings;
  } //toRecord

  /*_______________________________________________________________________
   *                                                      static utilities
   *_____________________________________________________________________*/
  static public String getField(String aRecord, int fieldNumber)
  {
    int start = 0;
    int end = 0;

    // The trailing space gives the last field a terminator.
    aRecord += ' ';

    // "GRID 8 5 8 5 0 2" with field 6 gives "2". Field 0, a field past the end, or an empty field
    // between two spaces gives "".
    for ( int i = 0; i < fieldNumber; i++ )
    {
      start = aRecord.indexOf( " ", start ) +1;

      end = aRecord.indexOf( " ", start );
      if (end<0) return ""; //error
    }

    if ( end <= 0 || start == end ) return "";

    return aRecord.substring( start, end );
  } //getField

  /** */
  static public int getIntField( String aRecord, int fieldNumber )
  {
    // An empty or non-numeric field throws NumberFormatException.
    return Integer.parseInt( getField( aRecord, fieldNumber ) );
  } //getIntField

  /** */
  static public float getFloatField( String aRecord, int fieldNumber )
  {
    return ( new Float( getField( aRecord, fieldNumber ) ) ).floatValue();
  } //getFloatField

  /** */
  static public Color getColor( String aRecord, int index )
  {
    int r = getIntField( aRecord, index );
    int g = getIntField( aRecord, index +1 );
    int b = getIntField( aRecord, index +2 );

    // Color throws IllegalArgumentException for a component outside 0 to 255.
    return new Color( r, g, b );

  } //getColor

  static public String getValue(String line)
  {
    // Assumes a four-letter tag and one separator. A line shorter than five characters throws
    // StringIndexOutOfBoundsException.
    return line==null ? "" : line.substring(5,line.length());
  } //getValue

  /*_______________________________________________________________________
   *
   *_____________________________________________________________________*/
  @Override
  public String toString()
  {
    StringBuffer outBuffer = new StringBuffer();

    outBuffer.append("GridModel Dump\n");

    for (int i = 0; i < size(); i++)
    {
      outBuffer.append("  " + ((String)elementAt(i)) + '\n');
    }
    outBuffer.append("Total lines: " + size() + '\n');

    return outBuffer.toString();
  } //toString
} // class GridModel
