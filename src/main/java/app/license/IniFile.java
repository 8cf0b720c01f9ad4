/*
 * Keeps an INI-style text file in memory as a list of lines and reads and writes typed values by
 * section and key. Loading goes through readLines, which fetches the URL (through the connection
 * factory when one is set), passes each line through the optional line filter and decodes the
 * lines of sections marked by "#-" or "##" lines. Writing goes through writeLines, which encodes
 * the lines of sections marked by "#+" or "##" and rewrites those markers. Getters find a section
 * header, bound it by the next header and match "key=" prefixes ignoring case; setters edit the
 * list in place and set the modified flag. Nothing reaches disk until refreshIfModified,
 * setPathAndReload or peekFile writes it.
 */
package app.license;

import com.jme3.math.Vector3f;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Vector;

public class IniFile {
	/**
	 * One entry per file line: headers, "key=value" pairs, "#" marker lines and blanks; every
	 * lookup works on indexes into this list.
	 */
	private Vector lines=new Vector();
    private URL url=null;
    /**
     * Set by edits and by setUrl, cleared after a full read or write; refreshIfModified writes
     * only while it is true.
     */
    private boolean modified=false;
    /**
     * Holds bracketed names such as "[name]" built by registerSection; "#+name" and "##name" add
     * to enabledSections (encoded on write), "#-name" and "##name" to disabledSections (decoded on
     * read).
     */
    private Vector enabledSections=new Vector();
	private Vector disabledSections=new Vector();
	private Board lineFilter=null;
    private ConnectionFactory urlOpener=null;
	
	public IniFile() {
		super();
	}
    
    public IniFile(Board lineFilter) {
        this.lineFilter=lineFilter;
    }
    
    public IniFile(IniFile otherIni) throws MalformedURLException {
        this.copyFrom(otherIni);
    }
    
    /**
     * The URL and path constructors swallow any failure to open or read, so a missing file yields
     * an empty instance rather than an exception.
     */
    public IniFile(URL url) {
        super();
        try {
            setUrl(url);
            readLines();
        } catch (Exception e) { }
    }
    
    public IniFile(URL url, ConnectionFactory opener) {
        // Assigned before setUrl so that the readLines call below already reads through the
        // opener.
        urlOpener=opener;
        
        try {
            setUrl(url);
            readLines();
        } catch (Exception e) {}
    }
	
	public IniFile(String path) {
		super();
		try {
			setUrl(new URL("file:"+path));
			readLines();
		} catch (Exception e) { }
	}

	public IniFile(String path, Board filter) {
		super();
        lineFilter=filter;
		try {
			setUrl(new URL("file:"+path));
			readLines();
		} catch (Exception e) { }
	}

	private synchronized void readLines() throws IOException {
        boolean disabled=false;
        BufferedReader istream;
        
        if (urlOpener!=null) {
            istream=new BufferedReader(new InputStreamReader(urlOpener.connect(url).getInputStream()));
        } else {
            istream=new BufferedReader(new InputStreamReader(url.openStream()));
        }
		String line;

		// The section lists are cleared together with the lines, so only markers present in this
		// source stay registered.
		lines.removeAllElements();
		enabledSections.removeAllElements();
		disabledSections.removeAllElements();

		while ((line=istream.readLine())!=null) {
            // add this line
            if (lineFilter!=null) line=lineFilter.filterRead(line);
			// registerSection sees the filtered but untrimmed line, so a marker indented by spaces
			// is not registered.
			registerSection(line);
			// A header switches decoding on or off for every following line up to the next header;
			// lines before the first header are never decoded.
			if (line.trim().startsWith("[")) {
                disabled=isDisabledSection(line);
            } else {
                // decode reads three hex digits per character, so each non-empty line in such a
                // section must have a length that is a multiple of three; an empty line stays
                // empty.
                if (disabled) line=decode(line);
            }
			lines.addElement(line.trim());
		}
		// Memory now matches the source, undoing the flag setUrl raised.
		modified=false;
		istream.close();
	}
    
    /**
     * Compares the whole trimmed header line ignoring case, so "[Name]" matches a registered
     * "[name]" but "[name] ;x" does not.
     */
    private boolean isDisabledSection(String line) {
        line=line.trim();
        for (int i=0; i<disabledSections.size(); i++) {
            String section=(String)disabledSections.elementAt(i);
            if (section.equalsIgnoreCase(line)) return true;
        }
        return false;
    }
    
    private boolean isEnabledSection(String line) {
        line=line.trim();
        for (int i=0; i<enabledSections.size(); i++) {
            String section=(String)enabledSections.elementAt(i);
            if (section.equalsIgnoreCase(line)) return true;
        }
        return false;
    }

	/**
	 * Applied only to the text being written, never to the list: a "#-" marker is written as an
	 * empty line and "#+name" as "##name", so after the next read that section is in both lists,
	 * decoded on read and encoded again on write.
	 */
	private String transformMarker(String line) {
		if (line.startsWith("#-")) return "";
		if (line.startsWith("#+")) return "##"+line.substring(2);
		return line;
	}

	private synchronized void writeLines(URL url) throws IOException {
		int i;
		String line;
		
		if (url==null) return;
		String file=url.getPath();
		String host=url.getAuthority();
		if (host!=null && host.length()>0) file="//"+host+file;
		BufferedWriter ostream=new BufferedWriter(new FileWriter(file));

        // This collapses blank lines in the in-memory list itself, so every write also changes the
        // list.
        removeBlankLines();
		
		boolean disabled=false;
		
		for (i=0; i<lines.size(); i++) {
			line=lineAt(i);
            if (lineFilter!=null) line=lineFilter.filterWrite(line);
			if (line.startsWith("#")) line=transformMarker(line);
			if (line.trim().startsWith("[")) {
                disabled=isEnabledSection(line);
            } else {
                // Lines of a section registered in enabledSections are written as hex triples; the
                // filter has already run, so it sees plain text.
                if (disabled) line=encode(line);
			}
            ostream.write(line);
            ostream.newLine();
		}
		ostream.close();
		modified=false;
	}

	/**
	 * After the write, disabledSections becomes a copy of enabledSections, mirroring the file just
	 * written, in which each enabled section is encoded under a "##" marker.
	 */
	private synchronized void rebuildSections() throws IOException {
		writeLines(this.url);
        
		disabledSections.removeAllElements();
		for (int i=0; i<enabledSections.size(); i++) {
		    String section = (String)enabledSections.elementAt(i);
		    disabledSections.addElement(new String(section));
        }
	}

	/**
	 * "#+name" registers only as enabled, "#-name" only as disabled, and any other "#" line such
	 * as "##name" as both; the name is everything from index 2.
	 */
	private void registerSection(String line) {
		if (!line.startsWith("#")) return;
        if (!line.startsWith("#-")) enabledSections.add('['+line.substring(2)+']');
		if (!line.startsWith("#+")) disabledSections.add('['+line.substring(2)+']');
	}

	/**
	 * Shifts each character up by (5+i)%10 for position i and writes it as hex padded to three
	 * digits; e.g. "AB" gives 65+5=70 as "046" and 66+6=72 as "048", so "046048".
	 */
	public static String encode(String line) {
		StringBuffer plaintext=new StringBuffer(line);
		StringBuffer buffer=new StringBuffer();
		int i;
		String c;
		
		for (i=0; i<plaintext.length(); i++) {
			c=Integer.toHexString(plaintext.charAt(i)+((5+i)%10));
			while (c.length()<3) c="0"+c;
			buffer.append(c);
		}
		return buffer.toString();
	}

	/**
	 * Reverses encode: each group of three hex digits at group k loses (5+k)%10, so "046048" gives
	 * 70-5=65 'A' and 72-6=66 'B'. A length that is not a multiple of three throws
	 * StringIndexOutOfBoundsException, non-hex digits throw NumberFormatException, and null gives
	 * "".
	 */
	public static String decode(String line) {
		StringBuffer buffer=new StringBuffer();
		int i, offs;

		if (line==null) return buffer.toString();

		for (i=0; i<line.length(); i+=3) {
			offs=(5+(i/3))%10;
			String syms=""+line.charAt(i)+line.charAt(i+1)+line.charAt(i+2);
			int num=Integer.parseInt(syms, 16);
			buffer.append((char)(num-offs));
		}
		return buffer.toString();
	}

	/**
	 * Walking backwards, a line is removed when both it and the line after it are whitespace-only,
	 * so each run keeps one blank line; e.g. ["a","","",""] becomes ["a",""]. A trailing blank
	 * line is kept.
	 */
	private void removeBlankLines() {
		boolean isBlank=false;
        
        for (int i=(lines.size()-1); i>=0; i--) {
			boolean prevBlank=isBlank;
			
			if (lineAt(i).trim().length()==0) isBlank=true; else isBlank=false;
			if (prevBlank && isBlank) {
				lines.removeElementAt(i+1);
				modified=true;
			}
		}
		// After the collapse at most one empty line can lead the list, so a single removal is
		// enough.
		if (lines.size()>0 && lineAt(0).length()==0) lines.removeElementAt(0);
	}

	private String lineAt(int idx) {
		return (String)lines.elementAt(idx);
	}

	/**
	 * Returns the first line in the inclusive range that starts with the trimmed key plus "=",
	 * ignoring case; "Port" finds "port=80" but neither "port =80" nor "portal=1". Returns -1 if
	 * either bound is -1.
	 */
	private int findLine(String token, int from, int to) {
        int i;
        
        token=normalizeKey(token).toLowerCase();
		if (from==-1 || to==-1) return -1;
		for (i=from; i<=to; i++) {
			String current=lineAt(i);
			if (current.toLowerCase().startsWith(token)) return i;
		}
		return -1;
    }

	/**
	 * Only the first section whose header matches is searched; a missing section gives -1.
	 */
	private int findKeyLine(String sectionName, String keyName) {
        int start=findSection(sectionName);
        
		return findLine(keyName, start, findSectionEnd(start));
    }

    private String normalizeKey(String key) {
        key=key.trim();
        if (!key.endsWith("=")) key+="=";
        return key;
    }

    private String normalizeSection(String section) {
        section=section.trim();
        if (!section.startsWith("[")) section="["+section;
        if (!section.endsWith("]")) section+="]";
        return section;
    }
	
	/**
	 * The closing bracket is part of the prefix, so "net" does not find "[network]"; the first
	 * match from the top wins, so a repeated header further down is never reached.
	 */
	private int findSection(String sectionName) {
        // adapt to [sectionName] format if needed
        sectionName=normalizeSection(sectionName).toLowerCase();
        
        // find the section in question
        for (int i=0; i<lines.size(); i++)
            if (lineAt(i).toLowerCase().startsWith(sectionName)) return i;
        return -1;
    }

	/**
	 * The blank line separates the new section from earlier content; the header's index is the new
	 * last index.
	 */
	private int appendSection(String section) {
		lines.addElement("");
		lines.addElement(normalizeSection(section));
		return (lines.size()-1);
	}

    /**
     * Gives the index of the next header, or the last index, and callers scan start..end
     * inclusive; for ["[a]","x=1","[b]","y=2"], start 0 gives 2 and start 2 gives 3.
     */
    private int findSectionEnd(int start) {
        if (start!=-1) {
            for (int end=start+1; end<lines.size(); end++)
                if (lineAt(end).toLowerCase().startsWith("[")) return end;
            return (lines.size()-1);
        } else {
            return -1;
        }
    }

	/**
	 * A part that is not an integer is skipped without using up a field, so "a,3,4" gives (3,4)
	 * and "" gives (0,0); parts after the second number are ignored.
	 */
	private Point parsePoint(String pointStr) {
		int x=0, y=0, start=0, field=0, i;

        if (pointStr==null) return null;
		pointStr+=",";
		for (i=0; i<pointStr.length(); i++) {
			if (pointStr.charAt(i)==',') {
				String part=pointStr.substring(start, i);
				start=i+1;
				try {
					if (field==0) x=new Integer(part).intValue();
					if (field==1) y=new Integer(part).intValue();
					field++;
				} catch (Exception e) { }
			}
		}
		return new Point(x, y);
	}

	private String formatPoint(Point point) {
        if (point==null) return null;
		return (new Integer(point.x).toString()+","+new Integer(point.y).toString());
	}
	
	/**
	 * Same scan with three fields; fields that are missing or unparsable stay 0, so null
	 * (concatenated as "null,") gives black. Values outside 0 to 255 make the Color constructor
	 * throw IllegalArgumentException.
	 */
	public static Color parseColor(String rgb) {
		int i;
		int red=0, green=0, blue=0;
		int start=0, field=0;
			
		rgb+=",";
		for (i=0; i<rgb.length(); i++) {
			if (rgb.charAt(i)==',') {
				String part=rgb.substring(start, i);
				start=i+1;
				try {
					if (field==0) red=new Integer(part).intValue();
					if (field==1) green=new Integer(part).intValue();
					if (field==2) blue=new Integer(part).intValue();
					field++;
				} catch (Exception e) { }
			}
		}
		return new Color(red, green, blue);
	}
	
	public static String formatColor(Color color) {
        if (color==null) return null;
		return new Integer(color.getRed()).toString()+","+
				new Integer(color.getGreen()).toString()+","+
				new Integer(color.getBlue()).toString();
	}
	
	public boolean isModified() {
		return modified;
	}

	public void setFilePath(String path) throws MalformedURLException {
		setUrl(new URL("file:"+path));
	}

    public void setUrl(URL newUrl) {
        url=newUrl;
        modified=true;
    }

    public URL getUrl() {
        return url;
    }

    public void reloadFile() throws IOException {
		readLines();
	}

	/**
	 * The URL changes and modified is set before reading, so if the read fails both stay that way.
	 */
	public void loadFile(File file) throws IOException {
		setUrl(new URL("file:"+file.getAbsoluteFile()));
    	readLines();
    }

    public void loadUrl(URL newUrl) throws IOException {
        setUrl(newUrl);
        readLines();
    }

    public void loadPath(String path) throws IOException {
		setUrl(new URL("file:"+path));
    	readLines();
    }

	/**
	 * Writes the current lines to url through rebuildSections; a null url writes nothing.
	 */
	public void refreshIfModified() throws IOException {
		if (modified) rebuildSections();
	}

    public boolean tryRefresh() {
        try {
            refreshIfModified();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets the path and then writes the current lines to it; nothing is read.
     */
    public void setPathAndReload(String path) throws IOException {
		setUrl(new URL("file:"+path));
    	rebuildSections();
	}
	
	/**
	 * Writes the current lines to path and restores the old url; because the write clears
	 * modified, pending changes are no longer flagged for the restored url.
	 */
	public void peekFile(String path) throws IOException {
		URL oldUrl=url;
		setUrl(new URL("file:"+path));
		rebuildSections();
		url=oldUrl;
	}

    /**
     * ini must have a URL; the copy keeps its protocol, host and file but not its port, and the
     * line filter and opener are not copied.
     */
    public void copyFrom(IniFile ini) throws MalformedURLException {
        replaceContents(ini);
        url=new URL(ini.url.getProtocol(), ini.url.getHost(), ini.url.getFile());
    }

    /**
     * Copies the line entries but not the section lists, so markers among the copied lines affect
     * encoding only after a later readLines or parseText.
     */
    public void replaceContents(IniFile ini) {
        clear();
        lines.addAll(ini.lines);
        modified=true;
    }

    /**
     * Copies values as stored, not decoded. Entries that keysOf reports without "=" make getRaw
     * look for "entry=", find nothing and are skipped; without overwriting, only keys missing here
     * are added.
     */
    public void mergeFrom(IniFile ini, boolean overwriteExisting) {
        String sections[]=ini.sectionNames();
        for (int i=0; i<sections.length; i++) {
            String section=sections[i];
            String keys[]=ini.keysOf(section);
            for (int j=0; j<keys.length; j++) {
                String key=keys[j];
                String value=ini.getRaw(section, key, null);
                if (value!=null) {
                    if (overwriteExisting) {
                        putRaw(section, key, value);
                    } else {
                        if (getRaw(section, key, null)==null) {
                            putRaw(section, key, value);
                        }
                    }
                }
            }
        }
    }

    public void mergeFile(String otherFileName, boolean overwriteExisting) {
        // The constructor swallows read failures, so an unreadable file merges nothing.
        IniFile ini=new IniFile(otherFileName);
        mergeFrom(ini, overwriteExisting);
    }

	/**
	 * Removes the header and its lines but not the next header: ["[a]","x=1","[b]"] becomes
	 * ["[b]"].
	 */
	public void removeSection(String sectionName) {
		int start=findSection(sectionName);
		int end;
		
		if (start==-1) return;

		end=findSectionEnd(start);
		// The loop stops before end, so when the section runs to the last line end is moved one
		// past it to include that line.
		if (end==lines.size()-1 && !lineAt(end).startsWith("[")) end++;
		for (int i=end-1; i>=start; i--) {
			lines.removeElementAt(i);
			modified=true;
		}
	}

    public void replaceSectionHeader(String oldName, String newName) {
		int start=findSection(oldName);
		if (start==-1) return;

		lines.setElementAt(normalizeSection(newName), start);
		modified=true;
	}
	
	public void removeKey(String sectionName, String keyName) {
		int idx=findKeyLine(sectionName, keyName);
		
		if (idx==-1) return;
		lines.removeElementAt(idx);
		modified=true;
	}

	public void clear() {
		if (lines.size()==0) return;
		lines.removeAllElements();
		modified=true;
	}

	/**
	 * Only values written by setString are encoded; a plain value passed to decode would not read
	 * back as itself.
	 */
	public String getString(String sectionName, String keyName, String defaultVal) {
		String val=getRaw(sectionName, keyName, null);
		if (val==null) return defaultVal;
		return decode(val);
	}
	
	public void setString(String sectionName, String keyName, String valueStr) {
		putRaw(sectionName, keyName, encode(valueStr));
	}
	
	/**
	 * The normalized key's length equals the matched prefix, so the value is everything after the
	 * first "key=", trimmed; for "url=a=b" it is "a=b".
	 */
	public String getRaw(String sectionName, String keyName, String defaultVal) {
		String line;
		int idx=findKeyLine(sectionName, keyName);
		
		if (idx==-1) return defaultVal;
		line=lineAt(idx);
        String prefix=normalizeKey(keyName);
		return (line.substring(prefix.length(), line.length()).trim());
	}

    public String getConverted(String sectionName, String keyName, String defaultVal, AssignmentDialog converter) {
        String val=getRaw(sectionName, keyName, defaultVal);
        
        if (val==null) return null;
        return converter.convert(val);
    }

    public short getShort(String sectionName, String keyName, short defaultVal) {
		try {
			// The default "err" cannot be parsed, so a missing key, like a non-numeric or
			// out-of-range value, ends in the catch and returns defaultVal.
			return (new Short(getRaw(sectionName, keyName, "err"))).shortValue();
		} catch (Exception e) {
			return defaultVal;
		}
	}
    
    public int getInt(String sectionName, String keyName, int defaultVal) {
		try {
			return (new Integer(getRaw(sectionName, keyName, "err"))).intValue();
		} catch (Exception e) {
			return defaultVal;
		}
	}

	public long getLong(String sectionName, String keyName, long defaultVal) {
		try {
			return (new Long(getRaw(sectionName, keyName, "err"))).longValue();
		} catch (Exception e) {
			return defaultVal;
		}
	}

	public double getDouble(String sectionName, String keyName, double defaultVal) {
		try {
			return (new Double(getRaw(sectionName, keyName, "err"))).doubleValue();
		} catch (Exception e) {
			return defaultVal;
		}
	}
    
    public float getFloat(String sectionName, String keyName, float defaultVal) {
        try {
            return (new Float(getRaw(sectionName, keyName, "err"))).floatValue();
        } catch (Exception e) {
            return defaultVal;
        }
    }
    
    /**
     * A stored 0, like a missing or unparsable value, returns defaultVal.
     */
    public Timestamp getTimestamp(String sectionName, String keyName, Timestamp defaultVal) {
        Timestamp ts;
        
        try {
            long val=getLong(sectionName, keyName, 0);
            if (val==0) ts=defaultVal; else ts=new Timestamp(val);
        } catch (Exception e) {
            ts=defaultVal;
        }
        return ts;
    }

	public boolean getBoolean(String sectionName, String keyName, boolean defaultVal) {
		String defaultStr="false";
		
		if (defaultVal) defaultStr="true";
		// Matches "true", "yes" or "1" ignoring case; any other stored value, such as "on", gives
		// false.
		String val=getRaw(sectionName, keyName, defaultStr).toLowerCase();
		return val.equals("true") | val.equals("yes") | val.equals("1");
	}

	public Color getColor(String sectionName, String keyName, Color defaultVal) {
		// With a null default and a missing key getRaw returns null, and parseColor turns that
		// into black.
		String val=getRaw(sectionName, keyName, formatColor(defaultVal));
		return parseColor(val);
	}

    public Point getPoint(String sectionName, String keyName, Point defaultPoint) {
        String defaultStr=formatPoint(defaultPoint);
        String val=getRaw(sectionName, keyName, defaultStr);
        return parsePoint(val);
    }

    /**
     * Splits at each separator: "a;b" becomes "a;b;" and yields ["a","b"], "a;;b" yields
     * ["a","","b"], and an empty stored value yields one empty string; a missing key gives an
     * empty array.
     */
    public String[] getList(String sectionName, String keyName, char separator) {
        String val=getRaw(sectionName, keyName, null);
        String sep=";";
        int start=0, end;
        
        if (separator!=';') sep=""+separator;
        if (val==null) return new String[] {};
        
        Vector temp=new Vector();
        val+=sep;
        end=val.indexOf(separator);
        // end is 0 only when the value starts with the separator; the start==0 test keeps that
        // leading empty element.
        while (end>0 | (start==0 && end==0)) {
            temp.addElement(val.substring(start, end));
            start=end+1;
            end=val.indexOf(sep, start);
        }
        String result[]=new String[temp.size()];
        for (int i=0; i<temp.size(); i++) {
            result[i]=(String)temp.elementAt(i);
        }
        return result;
    }
	
	public String[] getStringArray(String sectionName, String keyName) {
        return getList(sectionName, keyName, ';');
	}

    /**
     * Values are joined with ';' without escaping, so a value containing ';' reads back as several
     * elements, and an empty array reads back as [""].
     */
    public void setArray(String sectionName, String keyName, String[] values) {
        StringBuffer buffer=new StringBuffer();
        
        for (int i=0; i<values.length; i++) {
            if (i>0) buffer.append(';');
            buffer.append(values[i]);
        }
        putRaw(sectionName, keyName, buffer.toString());
    }

    public void setVector(String sectionName, String keyName, Vector value) {
        String values[]=new String[value.size()];
        value.copyInto(values);
        setArray(sectionName, keyName, values);
    }

    private String fontName(String sectionName, String keyName, Font defaultFont) {
        String defaultName="";
        if (defaultFont!=null) defaultName=defaultFont.getName();

        return getRaw(sectionName, keyName+".name", defaultName);
    }

    private int fontStyle(String sectionName, String keyName, Font defaultFont) {
        int defaultStyle=Font.PLAIN;
        if (defaultFont!=null) defaultStyle=defaultFont.getStyle();

        return getInt(sectionName, keyName+".style", defaultStyle);
    }

    private int fontSize(String sectionName, String keyName, Font defaultFont) {
        int defaultSize=12;
        if (defaultFont!=null) defaultSize=defaultFont.getSize();

        return getInt(sectionName, keyName+".size", defaultSize);
    }

    /**
     * The three parts come from keyName plus ".name", ".style" and ".size", with defaults taken
     * from defaultFont or "", Font.PLAIN and 12.
     */
    private Font fontFrom(String sectionName, String keyName, Font defaultFont) {
        String name=fontName(sectionName, keyName, defaultFont);
        int style=fontStyle(sectionName, keyName, defaultFont);
        int size=fontSize(sectionName, keyName, defaultFont);
        Font f=new Font(name, style, size);
        if (f==null) return defaultFont; else return f;
    }

    /**
     * A stored "family;style;size" list is used directly, and a style or size that is not an
     * integer throws NumberFormatException to the caller; any other element count falls back to
     * the separate suffixed keys.
     */
    public Font getFont(String sectionName, String keyName, Font defaultFont) {
        String font[]=getStringArray(sectionName, keyName);
        if (font.length!=3) {
            return fontFrom(sectionName, keyName, defaultFont);
        } else {
            Font f=new Font(font[0], Integer.parseInt(font[1]), Integer.parseInt(font[2]));
            if (f==null) return defaultFont; else return f;
        }
    }
	
	/**
	 * Checks only that the section header exists; keys are not examined.
	 */
	public boolean hasKey(String sectionName) {
        if (findSection(sectionName)==-1) return false; else return true;
    }
	
	/**
	 * The scan can reach the next header, which the "[" test leaves out. Lines with "=" give the
	 * text before the first "=", untrimmed; other non-empty lines are returned whole.
	 */
	public String[] keysOf(String sectionName) {
        int start=findSection(sectionName);
        
        if (start==-1) return new String[] {};
        int end=findSectionEnd(start);

        Vector vec=new Vector();
        for (int i=start+1; i<=end; i++) {
            String line=lineAt(i);
            int temp=line.indexOf('=');
            if (temp!=-1) {
                String key=line.substring(0, temp);
                vec.add(key);
            } else {
                if (line.length()>0 && !line.startsWith("[")) vec.add(line);
            }
        }
        
        String[] result=new String[vec.size()];
        for (int i=0; i<vec.size(); i++) {
            result[i]=(String)vec.elementAt(i);
        }
        return result;
    }
	
	/**
	 * Strips the first and last character of each header line; repeated headers give repeated
	 * names.
	 */
	public String[] sectionNames() {
        Vector vec=new Vector();
        
        for (int i=0; i<lines.size(); i++) {
            String line=lineAt(i);
            if (line.startsWith("[")) vec.addElement(line.substring(1, line.length()-1));
        }
        
        String result[]=new String[vec.size()];
        for (int i=0; i<vec.size(); i++) {
            result[i]=(String)vec.elementAt(i);
        }
        return result;
    }
    
	/**
	 * A missing section is appended at the end. A new key goes directly after its header, so new
	 * keys sit at the top of their section; an existing key is replaced in place. A null value is
	 * stored as the text "null".
	 */
	public void putRaw(String sectionName, String keyName, String valueStr) {
		int sectionIdx=findSection(sectionName);
		
		if (sectionIdx==-1) sectionIdx=appendSection(sectionName);
		int keyIdx=findLine(keyName, sectionIdx, findSectionEnd(sectionIdx));
		keyName=normalizeKey(keyName);
		String line=keyName+valueStr;
		
		if (keyIdx==-1) {
			if (sectionIdx==lines.size()-1) lines.addElement(line);
			else lines.insertElementAt(line, sectionIdx+1);
		} else {
			lines.setElementAt(line, keyIdx);
		}
		modified=true;
	}
    
    public void setShort(String sectionName, String keyName, short value) {
		putRaw(sectionName, keyName, new Short(value).toString());
	}

    public void setInt(String sectionName, String keyName, int value) {
		putRaw(sectionName, keyName, new Integer(value).toString());
	}

	public void setLong(String sectionName, String keyName, long value) {
		putRaw(sectionName, keyName, new Long(value).toString());
	}

	public void setDouble(String sectionName, String keyName, double value) {
		putRaw(sectionName, keyName, new Double(value).toString());
    }
    
    public void setFloat(String sectionName, String keyName, float value) {
        putRaw(sectionName, keyName, new Float(value).toString());
    }

    /**
     * A null timestamp is stored as "key=null", which getTimestamp reads back as its default.
     */
    public void setTimestamp(String sectionName, String keyName, Timestamp value) {
        if (value==null) putRaw(sectionName, keyName, null);
        else putRaw(sectionName, keyName, Long.toString(value.getTime()));
    }
	
	public void setBoolean(String sectionName, String keyName, boolean value) {
		if (value) putRaw(sectionName, keyName, "true"); else putRaw(sectionName, keyName, "false");
	}

	public void setColor(String sectionName, String keyName, Color value) {
		putRaw(sectionName, keyName, formatColor(value));
	}

    public void setPoint(String sectionName, String keyName, Point value) {
		putRaw(sectionName, keyName, formatPoint(value));
    }
	
	public void setVector3f(String sectionName, String keyName, Vector3f value) {
		putRaw(sectionName, keyName, (new StringBuilder().append(value.x).append(",").append(value.y).append(",").append(value.z)).toString());
	}
	
	/**
	 * A missing key gives "", which fails to parse; fewer than three parts also reach the catch,
	 * and parts after the third are ignored.
	 */
	public Vector3f getVector3f(String sectionName, String keyName, Vector3f defaultVal) {
		try {
			String val=getRaw(sectionName, keyName, "");
			String s[]=val.split(",");
			return new Vector3f(Float.parseFloat(s[0]), Float.parseFloat(s[1]), Float.parseFloat(s[2]));
		} catch(Exception e) {
			return defaultVal;
		}
	}
	
	/**
	 * Stores the family, not the font name, as the three-element list that getFont reads back.
	 */
	public void setFont(String sectionName, String keyName, Font value) {
        if (value==null) return;
        String values[]=new String[3];
        values[0]=value.getFamily();
        values[1]=Integer.toString(value.getStyle());
        values[2]=Integer.toString(value.getSize());
        setArray(sectionName, keyName, values);
    }

    /**
     * Unlike readLines, lines are neither trimmed, filtered nor decoded, and a trailing '\r'
     * stays. The section lists are not cleared, so markers from earlier loads remain registered.
     */
    public void parseText(String text) {
        int start=0;

        if (!text.endsWith("\n")) text+='\n';
        lines.removeAllElements();
        for (int i=0; i<text.length(); i++) {
            if (text.charAt(i)=='\n') {
                String line=text.substring(start, i);
                lines.addElement(line);
                start=i+1;
                registerSection(line);
            }
        }
        modified=true;
    }

    /**
     * Returns the in-memory lines as they are: markers are not rewritten and nothing is encoded.
     */
    public String toText() {
        StringBuffer buffer=new StringBuffer();
        
        for (int i=0; i<lines.size(); i++) {
            buffer.append((String)lines.elementAt(i));
            buffer.append('\n');
        }
        return buffer.toString();
    }
	
	public boolean isEmpty() {
		return lines.isEmpty();
	}

	/**
	 * Each character is weighted by its position within its own line, starting at 0, so "ab" adds
	 * 'a'*0+'b'*1 = 98 and single-character lines add nothing.
	 */
	public long checksum() {
		int i, j, index;
		long crc=0;
		String line;
		
		for (i=0; i<lines.size(); i++) {
			index=0;
			line=(String)lines.elementAt(i);
			for (j=0; j<line.length(); j++) {
				crc+=(line.charAt(j)*index);
				index++;
			}
		}
		return crc;
	}

	public void setModified(boolean value) {
        modified=value;
    }

	/**
	 * Only "##name" markers at or above the last "#" line are removed, along with one "[name]"
	 * entry from each list; earlier "#+" or "#-" markers stay. The new marker goes to the top and
	 * is registered at once, so the next write encodes the section ("#+") or writes it plain with
	 * its marker dropped ("#-").
	 */
	public void setSectionEnabled(String sectionName, boolean enabled) {
		int markIdx=-1;
		sectionName=sectionName.trim();

		for (int i=0; i<lines.size(); i++)
			if (lineAt(i).startsWith("#")) markIdx=i;
		for (int i=markIdx; i>=0; i--) {
			if (lineAt(i).equalsIgnoreCase("##"+sectionName)) {
			    lines.remove(i);
			    enabledSections.remove("["+sectionName+"]");
			    disabledSections.remove("["+sectionName+"]");
            }
		}
		
		String line;

		if (enabled) line="#+"+sectionName; else line="#-"+sectionName;
		lines.add(0, line);
		registerSection(line);
		modified=true;
	}
    
    public void setLineFilter(Board lineFilter) {
        this.lineFilter=lineFilter;
    }

	@Override
	public String toString() {
		return toText();
	}
}
