/*
 * Marker holds the texts, number, measure and display flags of one mark, reads and writes them in
 * two byte formats, and draws the mark's label beside a performer. The full format is read by the
 * stream constructor and written by writeData, with its length given by getSize; it stores the
 * number, four length-prefixed texts and the measure. The compact format is written by
 * writeCompact and read by readMarker; it stores only the number, the label, and the name and
 * comment joined by a newline. The measure is kept in whole centimetres and is shown and entered
 * as feet and inches.
 */
package app.curve;

import app.axis.GridView;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Marker {
	private final float CM_PER_INCH = 2.54f;
	
	private short 				number = 0;			// number of this mark
	private String 				label = null;		// the label to display
	private String				name = null;		// name of this mark
	private String				comment = null;		// comment on this mark
	public  boolean				visible = true;		// visibility flag
	private String				description = null;	// description of the mark
	private int					measure = 0;		// measure in centimeters
	public char					symbol = '?';		// symbol character of the mark

	public boolean				selected = false;	// selection status (not saved)
	
	public Marker() {
		
	}
	public Marker(short num) {
		number = num;
	}
	public Marker(short num, String lbl, String nm) {
		number = num; label = lbl; name = nm;
	}
	public Marker(Marker other) {
		copyFrom(other);
	}
	/**
	 * Reads the full format in writeData's order: a short number, then label, name, comment and
	 * description, each as an unsigned byte count followed by that many one-byte characters, then
	 * a short measure. A count of 0 leaves the text null, so an empty text written by writeData
	 * reads back as null.
	 */
	public Marker(DataInputStream istr) throws IOException {
		short length;
		
		StringBuffer buf;
		number = istr.readShort();
		length = (short) istr.readUnsignedByte();
		if (length > 0) {
			buf = new StringBuffer(length);
			for (int k = 0; k < length; k++) {
				char ch = (char)istr.readUnsignedByte();
				buf.append(ch);
			}
			label = buf.toString();
		}
		length = (short) istr.readUnsignedByte();
		if (length > 0) {
			buf = new StringBuffer(length);
			for (int k = 0; k < length; k++) {
				char ch = (char)istr.readUnsignedByte();
				buf.append(ch);
			}
			name = buf.toString();
		}
		length = (short) istr.readUnsignedByte();
		if (length > 0) {
			buf = new StringBuffer(length);
			for (int k = 0; k < length; k++) {
				char ch = (char)istr.readUnsignedByte();
				buf.append(ch);
			}
			comment = buf.toString();
		}
		length = (short) istr.readUnsignedByte();
		if (length > 0) {
			buf = new StringBuffer(length);
			for (int k = 0; k < length; k++) {
				char ch = (char)istr.readUnsignedByte();
				buf.append(ch);
			}
			description = buf.toString();
		}
		measure = istr.readShort();
	}
	
	/**
	 * Counts the bytes writeData produces: 2 for the number, 1 per length prefix plus the
	 * characters of each text present, and 2 for the measure, so a marker with no texts gives 8.
	 */
	public int getSize() {
		int size = 0;
		
		size += 2;
		size++;
		if (label != null)
			size += label.length();
		size++;
		if (name != null)
			size += name.length();
		size++;
		if (comment != null)
			size += comment.length();
		size++;
		if (description != null)
			size += description.length();
		size += 2;
		
		return size;
	}
	/**
	 * Each length and each character is written as a single byte, matching the unsigned bytes the
	 * stream constructor reads back.
	 */
	public void writeData(DataOutputStream ostr) throws IOException {
		int length;
		
		ostr.writeShort(number);
		length = 0;
		if (label != null)
			length = label.length();
		ostr.writeByte(length);
		for (int k = 0; k < length; k++) {
			ostr.writeByte((byte)label.charAt(k));
		}
		length = 0;
		if (name != null)
			length = name.length();
		ostr.writeByte(length);
		for (int k = 0; k < length; k++) {
			ostr.writeByte((byte)name.charAt(k));
		}
		length = 0;
		if (comment != null)
			length = comment.length();
		ostr.writeByte(length);
		for (int k = 0; k < length; k++) {
			ostr.writeByte((byte)comment.charAt(k));
		}
		length = 0;
		if (description != null)
			length = description.length();
		ostr.writeByte(length);
		for (int k = 0; k < length; k++) {
			ostr.writeByte((byte)description.charAt(k));
		}
		ostr.writeShort(measure);
	}
	/**
	 * Returns everything after the first newline, or null when there is none, so a text with no
	 * newline yields no comment.
	 */
	private static String extractBody(String data) {
		int nlpos = data.indexOf('\n');
		if (nlpos == -1)
			return null;
		return data.substring(nlpos+1);
	}
	/**
	 * Returns the text before the first newline, or the whole text when there is none; together
	 * with extractBody, "Lead\nleft side" splits into name "Lead" and comment "left side".
	 */
	private static String extractHeader(String data) {
		int nlpos = data.indexOf('\n');
		if (nlpos == -1)
			return data;
		return data.substring(0, nlpos);
	}
	/**
	 * With no name but a comment, the result starts with the newline, which readMarker splits back
	 * into an empty name and the comment.
	 */
	private String combinedText() {
		String data = "";
		if (name != null)
			data = name;
		if (comment != null)
			data = data + "\n" + comment;
		return data;
	}
	/**
	 * Reads the compact format written by writeCompact; description and measure are not part of it
	 * and keep their defaults.
	 */
	public static Marker readMarker(DataInputStream istr) throws IOException {
		int length;
		
		Marker mk = new Marker();
		mk.number = istr.readShort();
		length = (short) istr.readUnsignedByte();
		if (length > 0) {
			StringBuffer buf = new StringBuffer(length);
			for (int k = 0; k < length; k++) {
				char ch = (char)istr.readUnsignedByte();
				buf.append(ch);
			}
			mk.label = buf.toString();
		}
		length = (short) istr.readUnsignedByte();
		if (length > 0) {
			StringBuffer buf = new StringBuffer(length);
			for (int k = 0; k < length; k++) {
				char ch = (char)istr.readUnsignedByte();
				buf.append(ch);
			}
			String data = buf.toString();
			mk.name = extractHeader(data);
			mk.comment = extractBody(data);
		}
		return mk;
	}
	public int getLegacySize() {
		int size = 4;
		if (label != null)
			size += label.length();
		if (name != null)
			size += name.length();
		if (comment != null)
			size += comment.length() + 1;
		return size;
	}
	/**
	 * Name and comment share one length-prefixed field through combinedText; no description or
	 * measure follows.
	 */
	public void writeCompact(DataOutputStream ostr) throws IOException {
		int length;
		
		ostr.writeShort(number);
		length = 0;
		if (label != null)
			length = label.length();
		ostr.writeByte(length);
		for (int k = 0; k < length; k++) {
			ostr.writeByte((byte)label.charAt(k));
		}
		String data = combinedText();
		length = data.length(); 
		ostr.writeByte(length);
		for (int k = 0; k < length; k++) {
			ostr.writeByte((byte)data.charAt(k));
		}
	}
	/**
	 * Texts that are empty in the source become null here, as they would after a write and read;
	 * visible and selected are not copied.
	 */
	public void copyFrom(Marker other) {
		// Copying a marker onto itself would clear its texts below before reading them back, as
		// when the cast editor hands the drill's own table to Drill.setCastTable.
		if (other == null || other == this)
			return;
		number = other.number;
		label = null;
		name = null;
		comment = null;
		if (other.label != null) {
			if (other.label.length() == 0)
				label = null;
			else
				label = new String(other.label);
		}
		if (other.name != null) {
			if (other.name.length() == 0)
				name = null;
			else
				name = new String(other.name);
		}
		if (other.comment != null) {
			if (other.comment.length() == 0)
				comment = null;
			else
				comment = new String(other.comment);
		}
		if (other.description != null) {
			if (other.description.length() == 0)
				description = null;
			else
				description = new String(other.description);
		}
		measure = other.measure;
		symbol = other.symbol;
	}
	/**
	 * Splits a count of inches into feet and remaining inches, e.g. 68 gives 5'-8".
	 */
	private String formatMeasure(int measures) {
		int msrs = measures / 12;
		int bts = measures % 12;
		return msrs + "\'-" + bts + "\"";			// 5'-8"
	}
	private float toInches(float cm) {
		return cm / CM_PER_INCH;
	}
	public short getNumber() { return number; }
	public String getLabel() { return label == null? "" : label; }
	public String getDescription() { return description == null? "" : description; }
	public void setDescription(String value) { description = value; }
	public String getName() { return name == null? "" : name; }
	public String getComment() { return comment == null? "" : comment; }
	public void setLabel(String lbl) { label = lbl; }
	public void setName(String nm) { name = nm; }
	/**
	 * True when the name, not the label, is non-empty.
	 */
	public boolean hasLabel() {
		if (getName().length() > 0)
			return true;
		return false;
	}
	public void setComment(String cmt) { comment = cmt; }
	public int getMeasure() { return measure; }
	public void setMeasure(int msr) { measure = msr; }
	/**
	 * Converts centimetres to inches and rounds before formatting, e.g. 173 cm gives 68.11,
	 * rounded to 68 and shown as 5'-8".
	 */
	public String getMeasureText() {
		float inches = toInches((float) measure);
		return formatMeasure(Math.round(inches));
	}
	/**
	 * Keeps only the digits of the trimmed text, so "5'" gives 5 and "8\"" gives 8; text with no
	 * digits gives 0.
	 */
	private int parseDigits(String data) {
		int value = 0;
		String input = data.trim();
		for (int k = 0; k < input.length(); k++) {
			int nth = input.charAt(k) - '0';
			if (nth >= 0 && nth <= 9) {
				value = value * 10 + nth;
			}
		}
		return value;
	}
	/**
	 * Accepts the text getMeasureText produces: "5'-8\"" splits at the hyphen into 5 feet and 8
	 * inches, 68 inches in all, and 68 × 2.54 = 172.72 is stored as 173. A single number below 7
	 * is taken as feet, so "6" becomes 72 inches and 183 cm, while "68" stays 68 inches.
	 */
	public void setMeasureText(String value) {
		String[] fields = value.split("-");
		int total = 0;
		if (fields.length == 1) {
			total = parseDigits(fields[0]);
			if (total < 7)
				total *= 12;
		} else {
			int feet = parseDigits(fields[0]);
			int inches = parseDigits(fields[1]);
			total = feet * 12 + inches;
		}
		int mesIn = Math.round(total * CM_PER_INCH);	// in cm
		setMeasure(mesIn);
	}
	/**
	 * Only the four texts count; number, measure and symbol do not.
	 */
	public boolean isEmpty() {
		if (label == null && name == null && comment == null && description == null)
			return true;
		return false;
	}
	/**
	 * Draws a light-gray leader from the performer's point on the given page to that point shifted
	 * by the performer's offset. The label is centred horizontally on the leader's end, with its
	 * baseline half an ascent below it. The visible parameter, not the field of that name, picks
	 * white or black text. Nothing is drawn for a null performer, a null label or an inactive
	 * performer.
	 */
	public void drawLabel(Graphics g, GridView view, Performer dancer, int page, boolean visible) {
		if (dancer != null && label != null && dancer.isActive()) {
			FontMetrics fm = g.getFontMetrics();
			final int wd2 = fm.stringWidth(label)/2;
			final int ht2 = fm.getAscent() / 2;
			g.setColor(Color.lightGray);
			final Point ctr = dancer.getPointAt(view, page);
			g.drawLine(ctr.x, ctr.y, ctr.x + dancer.offsetX, ctr.y + dancer.offsetY);
			if (visible)
				g.setColor(Color.white);	
			else
				g.setColor(Color.black);
			g.drawString(label, ctr.x - wd2 + dancer.offsetX, ctr.y + ht2 + dancer.offsetY); 
		}
	}
	/**
	 * Lays the label out as drawLabel does, but from the performer's screen point and with a
	 * dark-gray leader. When not fixed, white copies shifted one pixel up-left and one down-right
	 * sit behind the black text as an outline; when fixed, only white text is drawn.
	 */
	public void drawSelectedLabel(Graphics g, GridView view, Performer dancer, boolean fixed) {
		if (dancer != null && label != null && dancer.isActive()) {
			FontMetrics fm = g.getFontMetrics();
			final int wd2 = fm.stringWidth(label)/2;
			final int ht2 = fm.getAscent() / 2;
			g.setColor(Color.darkGray);
			Point ctr = dancer.getScreenPoint(view);
			g.drawLine(ctr.x, ctr.y, ctr.x + dancer.offsetX, ctr.y + dancer.offsetY);
			if (!fixed) {
				g.setColor(Color.white);
				int xpos = ctr.x - wd2 + dancer.offsetX - 1, ypos = ctr.y + ht2 + dancer.offsetY - 1;
				g.drawString(label, xpos, ypos);
				xpos = ctr.x - wd2 + dancer.offsetX + 1; ypos = ctr.y + ht2 + dancer.offsetY + 1;
				g.drawString(label, xpos, ypos);
			}
			if (fixed)
				g.setColor(Color.white);
			else
				g.setColor(Color.black);
			g.drawString(label, ctr.x - wd2 + dancer.offsetX, ctr.y + ht2 + dancer.offsetY); 
		}
	}
	/**
	 * Lists the name and the label only when set, then the number, e.g. "Nm=Lead Lbl=A ID=3".
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		if (name != null)
			buffer.append("Nm=" + name + " ");
		if (label != null)
			buffer.append("Lbl=" + label + " ");
		buffer.append("ID=" + number);
		return buffer.toString();
	}
}
