/*
 * Represents a rectangular text box: two model-space corners, a text string and flags for frame,
 * fill and font, drawn as word-wrapped text inside the box. An item is built from a prototype,
 * from a binary stream (mirrored by write and getHeaderSize) or from an INI template (mirrored by
 * saveProperties). Corners are mapped to screen pixels by computeScreenPoints through a GridView,
 * either eagerly in setPoint and applyTo or lazily in paint after reset clears the cache. paint
 * fills, frames and clips to the box, then drawWrapped splits the text at newlines, wraps each
 * piece at word boundaries into a LineBuffer, and the buffer squeezes line spacing when the lines
 * exceed the box height. scaleForWidth is a separate static helper that maps a screen width to a
 * scale factor.
 */
package app.curve;

import app.axis.GridView;
import app.format.Point2;
import app.format.StringResources;
import app.license.FileUtil;
import app.license.IniFile;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.BreakIterator;
import java.util.Vector;

public class ImageItem extends Effect {
	/**
	 * Size of both points and screenPoints; index 0 and 1 are the two box corners.
	 */
	public static final int POINT_COUNT = 2;

	/**
	 * Clamps to the first factor at or above the widest table width and to the last factor below
	 * the narrowest, otherwise interpolates linearly between the two bracketing widths; e.g. 2000
	 * lies between 2560 and 1920, giving 0.8 + (0.9-0.8)/(1920-2560)*(2000-2560) = 0.8875.
	 */
	public static float scaleForWidth(int width) {
		if (width >= ImageItem.SCREEN_WIDTHS[0])
			return ImageItem.SCALE_FACTORS[0];

		if (width < ImageItem.SCREEN_WIDTHS[ImageItem.SCREEN_WIDTHS.length - 1])
			return ImageItem.SCALE_FACTORS[ImageItem.SCALE_FACTORS.length - 1];

		for (int i = 0; i < ImageItem.SCREEN_WIDTHS.length - 1; i++) {
			final int upper = ImageItem.SCREEN_WIDTHS[i];
			final int lower = ImageItem.SCREEN_WIDTHS[i + 1];

			// The table is descending, so the first pair whose lower bound is at or below width
			// brackets it; width 1024 lands on the last pair and yields exactly 1.5.
			if (lower <= width)
				return ((ImageItem.SCALE_FACTORS[i + 1] -
						 ImageItem.SCALE_FACTORS[i]) /
						(float) (lower - upper)) *
						(float) (width - upper) + ImageItem.SCALE_FACTORS[i];
		}

		return 0.0f;
	}

	/**
	 * flags is inherited from Effect and is the first byte write emits.
	 */
	public ImageItem() {
		flags = 2;
	}

	public ImageItem(final Drill drill) {
		super(drill);
		flags = 2;
	}

	/**
	 * Copies kind and deep-copies the corner points, but not the cached screen points, and
	 * attaches no drill.
	 */
	public ImageItem(final ImageItem proto) {
		this();
		kind = proto.kind;
		points[0] = new Point2(proto.points[0]);
		points[1] = new Point2(proto.points[1]);
		text = proto.text;
		framed = proto.framed;
		transparent = proto.transparent;
		serif = proto.serif;
		fontSize = proto.fontSize;
		name = proto.name;
		caption = proto.caption;
		hidden = proto.hidden;
	}

	/**
	 * Unlike the drill-less copy constructor, this one deep-copies any cached screen points and
	 * does not copy kind.
	 */
	public ImageItem(final Drill drill, final ImageItem proto) {
		this(drill);
		points[0] = new Point2(proto.points[0]);
		points[1] = new Point2(proto.points[1]);
		if (proto.screenPoints != null) {
			screenPoints = new Point[ImageItem.POINT_COUNT];
			if (proto.screenPoints[0] != null)
				screenPoints[0] = new Point(proto.screenPoints[0]);
			if (proto.screenPoints[1] != null)
				screenPoints[1] = new Point(proto.screenPoints[1]);
		}
		framed = proto.framed;
		transparent = proto.transparent;
		serif = proto.serif;
		fontSize = proto.fontSize;
		text = proto.text;
		name = proto.name;
		caption = proto.caption;
		hidden = proto.hidden;
	}

	/**
	 * Only corner 0 is set; points[1] stays null until a later setPoint, and setPoint also maps
	 * the corner to screen through gv.
	 */
	public ImageItem(final Drill drill, final Point2 p, final GridView gv) {
		this(drill);
		setPoint(0, p, gv);
	}

	/**
	 * Reads the layout write produces, minus its leading flags byte, so the caller must already
	 * have consumed that byte.
	 */
	public ImageItem(final Drill drill, final DataInputStream in)
	throws IOException {
		this(drill);

		kind = in.readShort();
		points[0] = new Point2(in.readFloat(), in.readFloat());
		points[1] = new Point2(in.readFloat(), in.readFloat());
		framed = in.readBoolean();
		transparent = in.readBoolean();
		serif = in.readBoolean();
		fontSize = in.readByte();
		// Text is a 16-bit count followed by one byte per character, each widened back to a char
		// from 0 to 255.
		final short size = in.readShort();
		final StringBuffer buf = new StringBuffer(size);
		for (int i = 0; i < size; i++)
			buf.append((char)(in.readUnsignedByte()));
		text = buf.toString();
		name = null;
		caption = null;
		hidden = false;
	}

	public ImageItem(final String propName) throws Exception {
		this();
		final IniFile in = new IniFile(propName);
		final String sectName = "Description";

		// A missing Version reads as 0 and is rejected, as is any version above 1, so only version
		// 1, which saveProperties writes, loads; Name is read first so the error message can
		// include it.
		final int version = in.getInt(sectName, "Version", 0);
		name = in.getRaw(sectName, "Name", "Untitled");

		if (version == 0)
			throw new Exception(
				StringResources.getString("drill.TextProp.4"));
		else if (version > 1)
			throw new Exception(
				StringResources.getString(
					"drill.TextProp.5") + name + ".txtt)");

		final String sectTemplate = "Template";

	// Load text.
		text = fromStoredText(in.getRaw(sectTemplate, "text", ""));

	// Load the rectangle corners.
		points[0] = new Point2(in.getFloat(sectTemplate, "p1x", 0), in.getFloat(sectTemplate, "p1y", 0));
		// With no corner keys the defaults give a 10 by 10 box starting at the origin.
		points[1] = new Point2(in.getFloat(sectTemplate, "p2x", 10), in.getFloat(sectTemplate, "p2y", 10));

	// Load the appearance.
		framed = in.getBoolean(sectTemplate, "framed", true);
		transparent = in.getBoolean(sectTemplate, "trans", false);
		serif = in.getBoolean(sectTemplate, "serif", false);
		fontSize = in.getInt(sectTemplate, "fontSize", 12);
							// Height of font in 1/72 of inch.

	// Set caption as starting text.
		caption = text;

	// Load hidden status.
		hidden = false;
	}

	@Override
	public boolean sameAs(final Effect e) {
		// Beyond super.sameAs, compares corners, appearance flags, font size, the three strings
		// and hidden; screen points are not compared, and points[1] and the strings are compared
		// null-safely.
		if (!super.sameAs(e))
			return false;

		final ImageItem ii = (ImageItem) e;

		if (!points[0].isEqualTo(ii.points[0]))
			return false;
		if (points[1] == null) {
			if (ii.points[1] != null)
				return false;
		} else if (!points[1].isEqualTo(ii.points[1]))
			return false;
		if (framed != ii.framed)
			return false;
		if (transparent != ii.transparent)
			return false;
		if (serif != ii.serif)
			return false;
		if (fontSize != ii.fontSize)
			return false;
		if (!sameString(text, ii.text))
			return false;
		if (!sameString(name, ii.name))
			return false;
		if (!sameString(caption, ii.caption))
			return false;
		if (hidden != ii.hidden)
			return false;
		return true;
	}

	private static boolean sameString(final String a, final String b) {
		return a == null ? b == null : a.equals(b);
	}

	private String decodeLineBreaks(final String s) {
		if (s.indexOf('\u00ff') == -1)
			return s;

		return s.replace('\u00ff', '\r').replace('\u00fe', '\n');
	}

	/**
	 * Each '|' becomes '\n', undoing the '\n' to '|' mapping of toStoredText.
	 */
	private String fromStoredText(final String s) {
		if (s == null) return null;

		String t = decodeLineBreaks(s);
		final StringBuffer buf = new StringBuffer();

		for (int i = 0; i < t.length(); i++)
			if (t.charAt(i) == '|') {
				buf.append('\n');
			} else {
				buf.append(t.charAt(i));
			}

		return buf.toString();
	}

	/**
	 * Inverse of fromStoredText for newlines only; a literal '|' is kept as is and therefore reads
	 * back as '\n'.
	 */
	private String toStoredText(final String s) {
		if (s == null) return null;

		final StringBuffer buf = new StringBuffer();

		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == '\n')
				buf.append('|');
			else
				buf.append(s.charAt(i));

		return buf.toString();
	}

	public void saveProperties(final String filename) throws IOException {
		final IniFile out = new IniFile(filename);
		final String sectDescription = "Description";

		// Version 1 is the only value the INI constructor accepts.
		out.setInt(sectDescription, "Version", 1);
		// Name is derived from filename, not from the name field; caption, hidden and kind are not
		// saved.
		out.putRaw(
			sectDescription,
			"Name",
			FileUtil.removeExtension(FileUtil.getFileName(filename)));

		final String sectTemplate = "Template";

		if (text == null)
			out.putRaw(sectTemplate, "text", "");
		else
			out.putRaw(sectTemplate, "text", toStoredText(text));

		out.setFloat(sectTemplate, "p1x", points[0].x);
		out.setFloat(sectTemplate, "p1y", points[0].y);
		out.setFloat(sectTemplate, "p2x", points[1].x);
		out.setFloat(sectTemplate, "p2y", points[1].y);

		out.setBoolean(sectTemplate, "framed", framed);
		out.setBoolean(sectTemplate, "trans", transparent);
		out.setBoolean(sectTemplate, "serif", serif);
		out.setInt(sectTemplate, "fontSize", fontSize);

		out.refreshIfModified();
	}

	@Override
	public void write(final DataOutputStream out) throws IOException {
		// Field order must match the stream constructor, with flags first and read there by the
		// caller; changing either side breaks existing data.
		out.writeByte(flags);
		out.writeShort(kind);
		out.writeFloat(points[0].x);
		out.writeFloat(points[0].y);
		out.writeFloat(points[1].x);
		out.writeFloat(points[1].y);
		out.writeBoolean(framed);
		out.writeBoolean(transparent);
		out.writeBoolean(serif);
		out.writeByte(fontSize);

		int len = 0;
		if (text != null)
			len = text.length();
		out.writeShort(len);

		// writeByte keeps only the low 8 bits of each char, matching the one-byte read in the
		// stream constructor.
		for (int i = 0; i < len; i++)
			out.writeByte(text.charAt(i));
	}

	@Override
	public int getHeaderSize() {
		// 1 flags + 2 kind + 16 for four floats + 3 booleans + 1 font size + 2 length = 25 bytes,
		// plus one per character; "Hi\n" gives 28.
		return 25 + (text == null ? 0 : text.length());
	}

	/**
	 * The trailing newline matters to drawWrapped: indexOfNewline returns -1 once start reaches
	 * the last character, so in "ab\nc" the final "c" would never be drawn, while "ab\nc\n" draws
	 * both lines.
	 */
	public void setText(String text) {
		if (text != null && text.length() > 0
			&& text.charAt(text.length() - 1) != '\n')
			text += '\n';
		this.text = text;
	}

	public String getText() {
		return text == null ? "" : text;
	}

	public String getCaption() {
		return caption == null ? "" : caption;
	}

	/**
	 * serif selects a serif family, otherwise a sans-serif one, both plain, with fontSize as the
	 * point size.
	 */
	public Font getFont() {
		return serif?
			new Font("Times New Roman", Font.PLAIN, fontSize):
			new Font("Arial", Font.PLAIN, fontSize);
	}

	@Override
	public Object clone() {
		// Built with the no-argument constructor, so the clone has no drill; corners, screen
		// points and text are copied into new objects.
		final ImageItem ii = new ImageItem();
		ii.kind = kind;
		ii.points[0] = new Point2(points[0]);
		ii.points[1] = new Point2(points[1]);
		if (screenPoints != null) {
			ii.screenPoints = new Point[ImageItem.POINT_COUNT];
			if (screenPoints[0] != null)
				ii.screenPoints[0] = new Point(screenPoints[0]);
			if (screenPoints[1] != null)
				ii.screenPoints[1] = new Point(screenPoints[1]);
		}
		if (text != null)
			ii.text = new String(text);
		ii.framed = framed;
		ii.transparent = transparent;
		ii.serif = serif;
		ii.fontSize = fontSize;
		ii.name = name;
		ii.caption = caption;
		ii.hidden = hidden;
		return ii;
	}

	/**
	 * A null point clears the corner; otherwise a copy is stored so later changes to the caller's
	 * point do not move the box, and screen points are recomputed at once.
	 */
	public void setPoint(final int i, final Point2 point, final GridView gv) {
		if (point == null)
			points[i] = null;
		else
			points[i] = new Point2(point);
		computeScreenPoints(gv);
	}

	/**
	 * Box corners in model coordinates; either entry may be null, as after the single-point
	 * constructor.
	 */
	public Point2[] points = new Point2[ImageItem.POINT_COUNT];

	@Override
	public void applyTo(final GridView gridView) {
		computeScreenPoints(gridView);
	}

	@Override
	public void reset() {
		// Dropping the cache makes the next paint recompute screen points from the current view.
		screenPoints = null;
	}

	/**
	 * Reuses an existing array, so a null corner leaves its previous screen point in place. With
	 * an inverted view the corners swap slots, so screenPoints[0] comes from points[1]; paint and
	 * drawWrapped measure width and height as screenPoints[1] minus screenPoints[0].
	 */
	public void computeScreenPoints(final GridView gv) {
		if (screenPoints == null)
			screenPoints = new Point[ImageItem.POINT_COUNT];
		if (gv.isInverted()) {
			if (points[1] != null)
				screenPoints[0] = gv.toScreen(points[1]);
			if (points[0] != null)
				screenPoints[1] = gv.toScreen(points[0]);
		} else {
			if (points[0] != null)
				screenPoints[0] = gv.toScreen(points[0]);
			if (points[1] != null)
				screenPoints[1] = gv.toScreen(points[1]);
		}
	}

	/**
	 * Screen-space cache of the corners, null until computed or after reset.
	 */
	public Point[] screenPoints = null;

	// Returns the index of the next newline, the length if none, or -1 at the end.
	private int indexOfNewline(final String s, final int start) {
		final int len = s.length();

		// For "a\nb" (length 3) a call at start 2 returns -1, not 3, so a single character after
		// the last newline is never returned as a line.
		if (start >= len - 1)
			return -1;

		int i = start;
		while (i < len)
			if (s.charAt(i) == '\n')
				return i;
			else
				i++;
		return len;
	}

	/**
	 * Each tab becomes a fixed run of spaces rather than advancing to a tab stop, so wrapping
	 * measures the expanded width.
	 */
	private String expandTabs(final String s) {
		final StringBuffer buf = new StringBuffer();

		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == '\t')
				buf.append("                      ");
			else
				buf.append(s.charAt(i));
		return buf.toString();
	}

	/**
	 * One wrapped line with its left x; LineBuffer supplies the baseline y at draw time.
	 */
	private class TextLine {
		public TextLine(final int _x, final String _t) {
			x = _x;
			text = _t;
		}

		public void drawAt(final Graphics g, final int y) {
			g.drawString(text, x, y);
		}

		private int x;
		private String text;
	}

	/**
	 * Collects all wrapped lines for one box before placing any, so line spacing can shrink to fit
	 * the box height.
	 */
	private class LineBuffer extends Vector {
		public LineBuffer(final Graphics g, final Font font, final Point p1,
						  final Point p2) {
			// Matches the 3-pixel left inset drawWrapped uses when measuring width.
			textX = p1.x + 3;
			topY = p1.y;
			lineHeight = g.getFontMetrics(font).getHeight();
			maxHeight = p2.y - p1.y;
		}

		public void addLine(final String s) {
			this.add(new TextLine(textX, s));
		}

		public TextLine lineAt(final int i) {
			return (TextLine) this.elementAt(i);
		}

		private int textX;
		private int topY;
		private int lineHeight;
		private int maxHeight;

		private int baselineY(final int lineNo) {
			return topY + (lineNo + 1) * lineHeight;
		}

		private boolean isOverflowing() {
			if (size() * lineHeight > maxHeight)
				return true;
			return false;
		}

		public void drawLines(final Graphics g) {
			for (int i = 0; i < size(); i++)
				lineAt(i).drawAt(g, baselineY(i));
		}

		public void fitAndDraw(final Graphics g) {
			// Squeezes spacing so the last baseline lands at the box bottom: 5 lines of height 16
			// in a 60-pixel box need 80, so lineHeight becomes 12 and baselines fall at top+12 up
			// to top+60, and lines may overlap.
			if (isOverflowing())
				lineHeight = maxHeight / size(); // Show full text.
			drawLines(g);
		}
	}

	private void drawWrapped(final Graphics g) {
		if (text == null)
			return;

		g.setFont(getFont());

		final FontMetrics fm = g.getFontMetrics();
		final int lineHeight = fm.getHeight();
		final int x = screenPoints[0].x + 3;
		int y = screenPoints[0].y;
		// Usable width leaves 3 pixels on each side: a box from x=100 to x=300 gives x=103 and
		// maxWidth 194.
		final int maxWidth = screenPoints[1].x - x - 3;

		final LineBuffer lb = new LineBuffer(
				g, getFont(), screenPoints[0], screenPoints[1]);

		final BreakIterator boundary = BreakIterator.getWordInstance();

		int last = 0;
		int current = indexOfNewline(text, last);

		// Each pass handles one newline-delimited chunk and splits it further into wrapped lines.
		while (current != -1) {
			y += lineHeight;

			String chunk = expandTabs(text.substring(last, current));
			boundary.setText(chunk);

			int l = boundary.first();
			int r = boundary.next();
			String tempString = "";
			String oldTempString = "";
			String substring = "";

			// Word-boundary segments, spaces included, are appended until the line would exceed
			// maxWidth; the text before the overflowing segment is emitted and that segment starts
			// the next line. A segment too wide on its own still becomes a line and is cut off by
			// the clip paint sets.
			while (r != -1) {
				substring = chunk.substring(l, r);
				tempString += substring;

				if (fm.stringWidth(tempString) > maxWidth) {
				// The temp string won't fit on this line.
					lb.addLine(oldTempString);

					// A lone space is dropped at the start of a new line, and a segment with
					// leading spaces is trimmed and given a single trailing space.
					if (substring.equals(" "))
						tempString = "";
					else if (substring.startsWith(" "))
						tempString = substring.trim() + " ";
					else
						tempString = substring;
					y += lineHeight;
				}

				oldTempString = new String(tempString);
				l = r;
				r = boundary.next();
			}

			final int tempLen = oldTempString.length();
			// With CRLF text, splitting on '\n' leaves '\r' at the end of the chunk, which is
			// removed before drawing.
			if (tempLen > 0 && oldTempString.charAt(tempLen - 1) == '\r')
				oldTempString =	oldTempString.substring(0, tempLen - 1);
			if (oldTempString.length() > 0)
				lb.addLine(oldTempString);

		// Reflect blank lines in original text.
			if (chunk.length() == 0)
				lb.addLine("");
			// A chunk of just '\r' is a blank CRLF line; its stripped remainder was empty and not
			// added above, so the blank line is added here.
			if (chunk.length() == 1 &&
				(chunk.charAt(0) == '\r' | chunk.charAt(0) == '\n'))
				lb.addLine("");

			last = current + 1;
			current = indexOfNewline(text, last);
		}

		lb.fitAndDraw(g);
	}

	@Override
	public void paintOnLayer(final Graphics g, final PageList pl, final GridView gv) {
		// The page list is not used, so layer painting matches normal painting.
		paint(g, gv);
	}

	@Override
	public void paint(final Graphics g, final GridView gv) {
		if (!isVisible())
			return;

		// Saved so the clip narrowed to the box below can be restored at the end.
		final Shape oldClip = g.getClip();

		if (screenPoints == null)
			computeScreenPoints(gv);

		if (text != null) {
			// An opaque box is filled white and the previous color restored, so the frame and text
			// use the caller's color.
			if (!transparent) {
				final Color oldColor = g.getColor();
				g.setColor(Color.white);
				g.fillRect(
					screenPoints[0].x,
					screenPoints[0].y,
					(screenPoints[1].x - screenPoints[0].x),
					(screenPoints[1].y - screenPoints[0].y));
				g.setColor(oldColor);
			}

			if (framed)
				g.drawRect(
					screenPoints[0].x,
					screenPoints[0].y,
					(screenPoints[1].x - screenPoints[0].x),
					(screenPoints[1].y - screenPoints[0].y));

			// clipRect intersects with the current clip, keeping wrapped text inside the box.
			g.clipRect(
				screenPoints[0].x,
				screenPoints[0].y,
				(screenPoints[1].x - screenPoints[0].x),
				(screenPoints[1].y - screenPoints[0].y));

			drawWrapped(g);
		}

		g.setClip(oldClip);
	}

	/**
	 * May be null, in which case paint draws nothing at all, skipping fill and frame too.
	 */
	String text = null;
	public boolean framed = true;
	public boolean transparent = false;
	public boolean serif = false;

	public int fontSize = 12;
		// Height of font in 1/72 of inch.

	private static final int[] SCREEN_WIDTHS = {
		2880, 2560, 1920, 1650, 1440, 1280, 1024
	};

	/**
	 * Paired by index with SCREEN_WIDTHS, which must stay descending and the same length for
	 * scaleForWidth's search and interpolation.
	 */
	private static final float[] SCALE_FACTORS = {
		0.7f, 0.8f, 0.9f, 1.0f, 1.0f, 1.1f, 1.5f
	};

	public String name = null;
	/**
	 * The INI constructor sets this to the loaded text, and getCaption returns "" when it is null.
	 */
	public String caption = null;
	public boolean hidden = false;
}
