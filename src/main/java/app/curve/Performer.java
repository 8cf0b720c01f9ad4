/*
 * Models one performer of a drill: identity (id, kind, shape, rank), a position in grid units,
 * orientation bytes, display flags and optional PerformerVisuals records. The byte constructor and
 * writeTo read and write a fixed record of up to 20 bytes, storing positions as 16-bit values
 * scaled by 192 around 32768. A GridView projects the position to a cached screen point;
 * updateScreenPoint also refreshes the symbol and label offsets derived from angle, size and tilt.
 * The public draw methods paint at that point and skip performers that are not visible or are
 * hidden. Setters taking a SortedItemList reset its state before changing a sort key.
 */
package app.curve;

import app.axis.GridView;
import app.format.Point2;
import app.realview.Equipment;
import app.realview.EquipmentList;

import com.jme3.math.FastMath;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Individual performer.

public class Performer {

	/**
	 * Values stored in byte 2 of the record; mergeFrom treats a zero or negative kind as unset.
	 */
	public static final byte KIND_ONE = 1;
	public static final byte KIND_TWO = 2;
	public static final byte KIND_THREE = 3;

	public static final Color HIGHLIGHT_COLOR = Color.LIGHT_GRAY;

	/**
	 * New performers start as KIND_THREE, and the id-and-data factory keeps that default.
	 */
	private byte kind = Performer.KIND_THREE;
	private short id = 0;
	private short shape = 0;
	private short rank = 0;
	/**
	 * Angle unit: 128 steps make half a turn, so the byte range -128..127 covers one full turn;
	 * updateAngleOffsets turns it into offsetX and offsetY.
	 */
	private byte angle = 0;
	/**
	 * Size in grid cells; updateAngleOffsets uses half of it times the cell step as the offset
	 * length.
	 */
	private byte size = 4;
	/**
	 * Pixel offsets derived from angle and size, recomputed whenever angle, size or position
	 * changes through a GridView.
	 */
	public byte offsetX = 0;
	public byte offsetY = 0;
	/**
	 * Same 256-steps-per-turn scale as angle; drives labelOffsetX and labelOffsetY and the degrees
	 * written by writeLine.
	 */
	private byte tilt = 0;
	/**
	 * Pixel offset of the arrow tip drawn by drawArrow, recomputed from tilt by updateSizeOffsets.
	 */
	public byte labelOffsetX = 0;
	public byte labelOffsetY = 0;
	public char symbol = 'X';
	public byte colorIndex = 0;

	public Point2 position = null;
	/**
	 * Cached projection of position; null means getScreenPoint reprojects on next use.
	 */
	private Point screenPoint = null;
	/**
	 * visible is not stored in the byte record, while hidden is stored as bit 0 of byte 17;
	 * isActive and the public draw methods need visible true and hidden false.
	 */
	private boolean visible = true;
	private boolean showCross = false;
	private boolean showTriangle = false;

	private boolean hidden = false;
	/**
	 * Flag bits of record byte 17: bit 0 is hidden, 0x02 and 0x04 are kept in bits, 0x08 is
	 * showDiamond and 0x10 is marked. FLAG_SIX and FLAG_SIX_ALT have the same value, 0x06.
	 */
	public static final byte FLAG_NONE = 0;
	public static final byte FLAG_TWO = 0x02;
	public static final byte FLAG_FOUR = 0x04;
	public static final byte FLAG_SIX = 0x06;
	public static final byte FLAG_SIX_ALT = 0x02 | 0x04;
	private byte bits = FLAG_NONE;
	private static final byte FLAG_EIGHT = 0x08;
	private boolean showDiamond = false;
	private static final byte FLAG_SIXTEEN = 0x10;
	private boolean marked = false;
	/**
	 * Optional screen points and positions for pointstate 0 and 1; when set, getPointAt and
	 * getPositionAt return them instead of the projected point or position.
	 */
	public Point primaryPoint = null;
	public Point secondaryPoint = null;
	public Point2 primaryPos = null;
	public Point2 secondaryPos = null;
	public boolean selectedPrimary = false;
	public boolean selectedSecondary = false;
	/**
	 * Visual records; the copy constructor, setData and mergeFrom store new PerformerVisuals built
	 * with this instance instead of the source's object, while replaceData and setAltData store
	 * the given object.
	 */
	private PerformerVisuals data = null;
	private PerformerVisuals altData = null;

	public Performer() {
		// Needs no GridView: the screen point starts as an AWT Point at 0,0 instead of a
		// projection.
		setPositionAndScreen(new Point2(), new Point());
	}

	public Performer(Point2 inPosition, GridView gridView) {
		// Projects at once, so gridView must be supplied, since updateScreenPoint dereferences it.
		setPositionAndProject(inPosition, gridView);
	}

	/**
	 * Factory: Creates a new Performer from another object, but copying only
	 * Id and PerformerData.
	 * 
	 * @param srcObject
	 *            Original object to the copied.
	 * @return New Performer with Data of original source object.
	 */
	public static Performer copyIdAndData(Performer srcObject) {
		// Everything except id and data keeps the defaults of the no-argument constructor.
		Performer newObject = new Performer();
		newObject.id = srcObject.id;
		// hasData is false for a null or empty record, so an empty source record leaves the new
		// performer without data.
		if (srcObject.hasData()) {
			newObject.data = srcObject.copyData();
		}
		return newObject;
	}

	/**
	 * Copy constructor: Creates a new Performer, copying all attributes of the
	 * source object.
	 * 
	 * @param srcObject
	 *            Original object to the copied.
	 */
	public Performer(Performer srcObject) {
		// Copies the stored attributes, flags, screen point and both visual records; visible,
		// showTriangle, the primary and secondary points and positions and the selection flags are
		// not copied and keep their defaults.
		this.kind = srcObject.kind;
		this.id = srcObject.id;
		this.shape = srcObject.shape;
		this.rank = srcObject.rank;
		this.angle = srcObject.angle;
		this.size = srcObject.size;
		this.offsetX = srcObject.offsetX;
		this.offsetY = srcObject.offsetY;
		this.tilt = srcObject.tilt;
		this.labelOffsetX = srcObject.labelOffsetX;
		this.labelOffsetY = srcObject.labelOffsetY;
		this.symbol = srcObject.symbol;
		this.colorIndex = srcObject.colorIndex;
		this.position = new Point2(srcObject.position);
		if (srcObject.screenPoint != null) {
			this.screenPoint = new Point(srcObject.screenPoint);
		}
		this.showCross = srcObject.showCross;
		this.hidden = srcObject.hidden;
		this.bits = srcObject.bits;
		this.showDiamond = srcObject.showDiamond;
		this.marked = srcObject.marked;
		if (srcObject.data != null) {
			// The record copy is built with this new performer, not the source.
			this.data = new PerformerVisuals(this, srcObject.data);
		}
		if (srcObject.altData != null) {
			this.altData = new PerformerVisuals(this, srcObject.altData);
		}
	}

	/**
	 * Performer constructor: creates new Performer instance from file byte
	 * buffer containing external data.
	 * 
	 * @param inBuffer
	 *            buffer with external data.
	 * @param offsetBytes
	 *            buffer offset.
	 * @throws IOException
	 */
	public Performer(byte[] inBuffer, int offsetBytes) throws IOException {

		// Record layout, big-endian: bytes 0-1 id, 2 kind, 3-4 shape, 5-6 rank, 9 colorIndex, 10
		// angle, 11 size, 12 symbol, 13-14 x, 15-16 y, 17 flags, 18 tilt; bytes 7-8 are skipped
		// here. Unsigned values above 32767 wrap to negative shorts, for example 40000 becomes
		// -25536.
		id = new Integer(readUnsigned(inBuffer, 0 + offsetBytes, 2))
				.shortValue();
		kind = inBuffer[2 + offsetBytes];
		shape = new Integer(
				Performer.readUnsigned(inBuffer, 3 + offsetBytes, 2))
				.shortValue();
		rank = new Integer(Performer.readUnsigned(inBuffer, 5 + offsetBytes, 2))
				.shortValue();
		colorIndex = inBuffer[9 + offsetBytes];
		angle = inBuffer[10 + offsetBytes];
		size = inBuffer[11 + offsetBytes];
		symbol = (char) inBuffer[12 + offsetBytes];

		int posx = Performer.readUnsigned(inBuffer, 13 + offsetBytes, 2);
		int posy = Performer.readUnsigned(inBuffer, 15 + offsetBytes, 2);

		// coordinates are scaled current grid units and translated to origin:
		float originx = (posx - 32768.0f) / 192.0f;
		// Example: a stored 33152 gives (33152 - 32768) / 192 = 2.0, and 32768 gives 0; the 16-bit
		// range covers about -170.67 to 170.66 grid units.
		float originy = (posy - 32768.0f) / 192.0f;

		this.position = new Point2(originx, originy);

		hidden = ((inBuffer[17 + offsetBytes] & 0x1) > 0);
		// Only bits 0x02 and 0x04 survive in bits; the other flag bits go to their own booleans.
		bits = (byte) (inBuffer[17 + offsetBytes] & FLAG_SIX_ALT);
		showDiamond = (byte) (inBuffer[17 + offsetBytes] & FLAG_EIGHT) == FLAG_EIGHT;
		marked = (byte) (inBuffer[17 + offsetBytes] & FLAG_SIXTEEN) == FLAG_SIXTEEN;
		tilt = inBuffer[18 + offsetBytes];
		// A negative rank can only come from a stored value of 32768 or more wrapping in
		// shortValue; it is logged and replaced with 1.
		if (this.rank < 0) {
			System.out.println("Bad shape rank for performer: " + this);
			this.rank = 1;
		}
	}

	/**
	 * Writes all Performer data to external file buffer.
	 * 
	 * @param outBuffer
	 *            byte buffer to be written to.
	 * @param offsetBytes
	 *            buffer offset.
	 */
	public void writeTo(byte[] outBuffer, int offsetBytes) {

		// writeUnsigned keeps only the low 16 bits, so a negative short such as -1 is written as
		// 0xFF 0xFF and reads back as -1.
		writeUnsigned(outBuffer, this.id, 0 + offsetBytes, 2);
		outBuffer[2 + offsetBytes] = kind;
		writeUnsigned(outBuffer, this.shape, 3 + offsetBytes, 2);
		writeUnsigned(outBuffer, this.rank, 5 + offsetBytes, 2);
		// The full 16-bit symbol goes to bytes 7-8, which the byte constructor does not read; it
		// restores symbol from the single byte 12.
		writeUnsigned(outBuffer, this.symbol, 7 + offsetBytes, 2);
		outBuffer[9 + offsetBytes] = this.colorIndex;
		outBuffer[10 + offsetBytes] = this.angle;
		outBuffer[11 + offsetBytes] = this.size;
		// Only the low 8 bits of symbol fit in byte 12.
		outBuffer[12 + offsetBytes] = new Integer(this.symbol).byteValue();

		// translated origin reflects to 32K and scaled to current grid units:
		int posx = new Float(this.position.x * 192.0f + 32768.0f).intValue();
		int posy = new Float(this.position.y * 192.0f + 32768.0f).intValue();

		writeUnsigned(outBuffer, posx, 13 + offsetBytes, 2);
		writeUnsigned(outBuffer, posy, 15 + offsetBytes, 2);

		// Assigning byte 17 outright first clears whatever a reused buffer held there before the
		// other flags are ORed in.
		if (hidden) {
			outBuffer[17 + offsetBytes] = 1;
		} else {
			outBuffer[17 + offsetBytes] = 0;
		}
		outBuffer[17 + offsetBytes] |= bits;
		if (showDiamond) {
			outBuffer[17 + offsetBytes] |= FLAG_EIGHT;
		}
		if (marked) {
			outBuffer[17 + offsetBytes] |= FLAG_SIXTEEN;
		}
		outBuffer[18 + offsetBytes] = this.tilt;
		// Byte 19 is always zeroed, so the buffer must hold at least offsetBytes + 20 bytes or an
		// ArrayIndexOutOfBoundsException follows.
		outBuffer[19 + offsetBytes] = 0;
	}

	/**
	 * Converts signed bytes in byte buffer to unsigned int value.
	 * 
	 * @param inBuffer
	 *            byte buffer containing external data.
	 * @param arrayOffset
	 *            buffer array offset.
	 * @param sizeBytes
	 *            number of bytes to be converted
	 * @return unsigned int (>0) on success
	 */
	static int readUnsigned(byte[] inBuffer, int arrayOffset, int sizeBytes) {

		// Builds the value most significant byte first; bytes 0x81, 0x80 give 0x8180 = 33152. With
		// sizeBytes 2 the result is 0 to 65535, with sizeBytes 0 it is 0, and with 4 a top byte of
		// 0x80 or more gives a negative int.
		int result = 0;
		int signed = 0;

		for (int index = 0; index < sizeBytes; index++) {
			result = result << 8;
			// Masking with 0xff stops a negative byte from sign-extending and setting every higher
			// bit when ORed into result.
			if (inBuffer[arrayOffset + index] < 0) {
				signed = inBuffer[arrayOffset + index] & 0x000000ff;
			} else {
				signed = inBuffer[arrayOffset + index];
			}
			result = result | signed;
		}
		return result;
	}

	/**
	 * Converts int (>0) to unsigned bytes and writes to byte buffer.
	 * 
	 * @param outBuffer
	 *            buffer to be written to.
	 * @param inInteger
	 *            input Integer >0.
	 * @param arrayOffset
	 *            buffer offset.
	 * @param sizeBytes
	 *            unsigned number of bytes to be converted.
	 */
	void writeUnsigned(byte[] outBuffer, int inInteger, int arrayOffset,
			int sizeBytes) {

		// Fills the bytes from the last one backwards, shifting right 8 bits each time, so the
		// most significant kept byte lands at arrayOffset; 33152 = 0x8180 with sizeBytes 2 writes
		// 0x81 then 0x80. Higher bits are dropped, at most 4 bytes are written, and sizeBytes of 1
		// or less writes only arrayOffset.
		int inValue = inInteger;

		if (sizeBytes >= 4) {
			outBuffer[arrayOffset + 3] = (byte) ((byte) inValue & 0x000000FF);
			inValue = inValue >> 8;
		}
		if (sizeBytes >= 3) {
			outBuffer[arrayOffset + 2] = (byte) ((byte) inValue & 0x000000FF);
			inValue = inValue >> 8;
		}
		if (sizeBytes >= 2) {
			outBuffer[arrayOffset + 1] = (byte) ((byte) inValue & 0x000000FF);
			inValue = inValue >> 8;
		}
		outBuffer[arrayOffset] = (byte) ((byte) inValue & 0x000000FF);
	}

	/**
	 * Copies non-default values of newObject to this object.
	 * 
	 * @param newObject
	 *            Source Performer to be copied from.
	 * @return this Performer (overwritten by newObject data).
	 */
	public Performer mergeFrom(Performer newObject, boolean withVideoData) {
		// Zero or negative kind and id in the source count as unset and are not copied. Shape and
		// rank are tested the same way on the source's values.
		if (newObject.kind > 0) {
			this.kind = newObject.kind;
		}
		if (newObject.id > 0) {
			this.id = newObject.id;
		}
		if (newObject.shape > 0) {
			this.shape = newObject.shape;
		}
		if (newObject.rank > 0) {
			this.rank = newObject.rank;
		}

		// These fields are copied unconditionally, even when they are zero.
		this.angle = newObject.angle;
		this.size = newObject.size;
		this.offsetX = newObject.offsetX;
		this.offsetY = newObject.offsetY;
		this.tilt = newObject.tilt;
		this.labelOffsetX = newObject.labelOffsetX;
		this.labelOffsetY = newObject.labelOffsetY;
		// A space symbol in the source counts as unset and keeps the current symbol.
		if (newObject.symbol != ' ') {
			this.symbol = newObject.symbol;
		}
		// A source colorIndex byte of 0x80 or above is negative and is not copied.
		if (newObject.colorIndex >= 0) {
			this.colorIndex = newObject.colorIndex;
		}
		// Position is always replaced; the screen point only when the source has one, so the
		// current cached point stays otherwise.
		this.position = new Point2(newObject.position);
		if (newObject.screenPoint != null) {
			this.screenPoint = new Point(newObject.screenPoint);
		}
		this.showCross = newObject.showCross;
		this.hidden = newObject.hidden;
		this.bits = newObject.bits;
		this.showDiamond = newObject.showDiamond;
		this.marked = newObject.marked;
		// With video data, data is replaced even by null, while altData is replaced only when the
		// source has one. visible, showTriangle and the selection fields are never merged.
		if (withVideoData) {
			copyDataFrom(newObject);
			if (newObject.altData != null) {
				this.altData = new PerformerVisuals(this, newObject.altData);
			}
		}
		return this;
	}

	/**
	 * Copies PerformerData to this Object.
	 * 
	 * @param newObject
	 */
	public void copyDataFrom(Performer newObject) {
		setData(newObject.data);
	}

	/**
	 * Sets PerformerData to data record provided.
	 * 
	 * @param newData
	 *            PerformerData object to be copied.
	 */
	public void setData(PerformerVisuals newData) {
		// A null argument clears data; otherwise a new record built with this performer is stored
		// instead of newData itself.
		if (newData == null) {
			data = null;
		} else {
			data = new PerformerVisuals(this, newData);
		}
	}

	/**
	 * Gets combined key for Shape/Rank from Performer.
	 * 
	 * @return Tuple int containing Shape and Rank
	 */
	public int getShapeRankKey() {
		// Shape occupies the upper bits and rank is added: shape 3 with rank 5 gives 196613, with
		// rank -1 gives 196607. A short rank spans only 65536 values, so keys order by shape
		// first, then rank.
		return (shape << 16) + rank;
	}

	public short getId() {
		return id;
	}

	public short getShape() {
		return shape;
	}

	public short getRank() {
		return rank;
	}

	public Color getColor(Drill drill) {
		// Marked performers always draw in HIGHLIGHT_COLOR, overriding the palette entry.
		Color newColor = drill.getColor(colorIndex);
		if (marked) {
			newColor = HIGHLIGHT_COLOR;
		}
		return newColor;
	}

	public Color getSelectedColor(Drill drill, int pointstate) {
		// pointstate 0 or 1 shows yellow when that point is selected; any other state falls back
		// to getColor.
		if (pointstate == 0 && selectedPrimary) {
			return Color.yellow;
		}
		if (pointstate == 1 && selectedSecondary) {
			return Color.yellow;
		}
		return getColor(drill);
	}

	public char getSymbol() {
		return symbol;
	}

	public byte getSize() {
		return size;
	}

	public byte getAngle() {
		return angle;
	}

	/**
	 * Assorted setter methods; the list, if given, has its state reset.
	 * 
	 * @param list
	 *            list holding this performer, may be null.
	 * @param newValue
	 *            new value.
	 */
	public void setId(SortedItemList list, short newValue) {
		// Id changes reset the list only in its all mode, shape and rank changes only in its
		// sorted mode; a null list is allowed.
		if (list != null && list.isModeAll()) {
			list.resetState();
		}
		this.id = new Integer(newValue).shortValue();
	}

	public void setShape(SortedItemList list, short newValue) {
		if (list != null && list.isModeSorted()) {
			list.resetState();
		}
		this.shape = newValue;
	}

	public void setRank(SortedItemList list, short newValue) {
		if (list != null && list.isModeSorted()) {
			list.resetState();
		}
		this.rank = newValue;
	}

	public void setShapeRank(SortedItemList list, short newShape, short newRank) {
		// Each half checks the list, so resetState can run twice.
		setShape(list, newShape);
		setRank(list, newRank);
	}

	public void setBits(int inBits) {
		// Keeps only the low 8 bits of inBits.
		bits = (byte) inBits;
	}

	public int getBits() {
		return bits;
	}

	public int getTilt() {
		return tilt;
	}

	public void setTilt(byte angle) {
		this.tilt = angle;
	}

	public float getTiltRadians() {
		// Example: tilt 64 gives PI/2, tilt -128 gives -PI.
		return ((float) tilt / 128.0f) * FastMath.PI;
	}

	public void setTiltFromRadians(double radians, GridView gridView) {
		// Rounds to the 256-per-turn scale and wraps through the byte cast: PI gives 128, stored
		// as -128, the same direction as -PI; 2*PI gives 256, stored as 0. Label offsets refresh
		// only when a GridView is given.
		tilt = (byte) Math.round(radians / FastMath.PI * 128.0);
		if (gridView != null) {
			updateSizeOffsets(gridView);
		}
	}

	private boolean isWithinTiltZone(int deltaX, int deltaY, int newTilt) {
		// deltaX and deltaY are this position minus the target, in tenths. Each case accepts a
		// half-range of tilt for one direction; deltaX 0 and deltaY 5 accept tilts above 64 or
		// below -64. When the absolute deltas are equal only the x tests apply, and equal
		// positions give false.
		boolean dominantVY = FastMath.abs(deltaY) > FastMath.abs(deltaX);
		if (dominantVY && deltaY > 0) {
			if (newTilt > 64 && newTilt <= 128) {
				return true;
			}
			if (newTilt >= -128 && newTilt < -64) {
				return true;
			}
		}
		if (dominantVY && deltaY < 0) {
			if (newTilt > -64 && newTilt < 64) {
				return true;
			}
		}
		if (deltaX < 0) {
			if (newTilt > 0 && newTilt < 128) {
				return true;
			}
		}
		if (deltaX > 0) {
			if (newTilt > -128 && newTilt < 0) {
				return true;
			}
		}
		return false;
	}

	/** Turns the performer to face the target; a target on its own position leaves it as it is. */
	public void setAngleTo(Point2 target, GridView gridView) {
		if (!position.isEqualTo(target))
			setTiltFromRadians((Math.PI * 2) - position.angleTo(target) + Math.PI / 2, gridView);
	}

	public boolean isTiltTowards(Point2 target) {
		// Rounding to tenths treats differences under 0.05 units as zero.
		int deltaX = Math.round((position.x - target.x) * 10.0f);
		int deltaY = Math.round((position.y - target.y) * 10.0f);
		return isWithinTiltZone(deltaX, deltaY, tilt);
	}

	public void setPositionAndScreen(Point2 newPosition, Point newScreenPoint) {
		// Stores new copies of both but does not recompute the angle or label offsets.
		this.position = new Point2(newPosition);
		this.screenPoint = new Point(newScreenPoint);
	}

	public void setPositionAndProject(Point2 newPosition, GridView gridView) {
		this.position = new Point2(newPosition);
		// updateScreenPoint also recomputes both offset pairs, so gridView must not be null.
		updateScreenPoint(gridView);
	}

	public void setAngle(byte newAngle, GridView gridView) {
		this.angle = newAngle;
		// Requires a GridView, since updateAngleOffsets dereferences it.
		updateAngleOffsets(gridView);
	}

	public void setSize(int newSize, GridView gridView) {
		// Zero or negative sizes are ignored and leave the offsets as they are; byteValue keeps
		// the low 8 bits, so 300 becomes 44.
		if (newSize > 0) {
			this.size = new Integer(newSize).byteValue();
			updateAngleOffsets(gridView);
		}
	}

	public void setAngleAndSize(byte newAngle, int newSize, GridView gridView) {
		this.angle = newAngle;
		if (newSize > 0) {
			this.size = new Integer(newSize).byteValue();
		}
		// Offsets refresh even when newSize is ignored, since the angle changed.
		updateAngleOffsets(gridView);
	}

	public void setShowDiamond(boolean b) {
		this.showDiamond = b;
	}

	public boolean isShowDiamond() {
		return showDiamond;
	}

	public void setMarked(boolean b) {
		this.marked = b;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setVisible(boolean b) {
		this.visible = b;
	}

	public void setHidden(boolean b) {
		this.hidden = b;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isHiddenOrMarked() {
		return hidden | marked;
	}

	public void moveBy(Point2 offset, GridView gridView) {

		position = new Point2(position.x + offset.x, position.y + offset.y);
		updateScreenPoint(gridView);
	}

	public void orbitPosition(Point2 origin, double angle, GridView gridView) {

		// Keeps the distance to origin and adds angle to the position's current angle from origin;
		// x takes the sine and y the cosine of the sum.
		float radius = origin.distance(position);
		double angle0 = origin.angleTo(position);
		Point2 newPosition = new Point2(
				new Double(origin.x + Math.sin(angle + angle0) * radius)
						.floatValue(),
				new Double(origin.y + Math.cos(angle + angle0) * radius)
						.floatValue());
		setPositionAndProject(newPosition, gridView);
	}

	public void updateScreenPoint(GridView gridView) {

		// The offsets depend only on the grid, angle, size and tilt, not on the projected point,
		// so all three cached values are refreshed together.
		screenPoint = gridView.toScreen(position);
		updateAngleOffsets(gridView);
		updateSizeOffsets(gridView);
	}

	public Point getPointAt(GridView gridView, int pointstate) {
		// State 1 falls back to primaryPoint when no secondary point is set; any other state, or
		// no stored point, uses the projected screen point.
		if (pointstate == 0 && primaryPoint != null) {
			return primaryPoint;
		}
		if (pointstate == 1 && secondaryPoint != null) {
			return secondaryPoint;
		}
		if (pointstate == 1 && primaryPoint != null) {
			return primaryPoint;
		}
		return getScreenPoint(gridView);
	}

	public Point2 getPositionAt(int pointstate) {
		// State 0 uses primaryPos when set; states not matched below return position.
		if (pointstate == 0 && primaryPos != null) {
			return primaryPos;
		}
		if (pointstate == 1 && secondaryPoint != null) {
			return secondaryPos;
		}
		if (pointstate == 1 && primaryPos != null) {
			return primaryPos;
		}
		return position;
	}

	private void updateAngleOffsets(GridView gridView) {

		// Offset length is half the size in cells times the pixel width of a cell; cellStepX 4 and
		// size 4 give 8.
		float sizeLimit = gridView.cellStepX * (size / 2.0f);

		// Angle 0 gives the same result the general branch would (cos 0, or cos of -PI when
		// inverted) without trigonometry.
		if (angle == 0) {
			offsetX = 0;
			if (gridView.isInverted()) {
				offsetY = new Float(-sizeLimit).byteValue();
			} else {
				offsetY = new Float(sizeLimit).byteValue();
			}
		} else {
			// Example: angle 64 gives PI/2, so with sizeLimit 8 offsetX is 8 and offsetY is 0.
			// Values beyond the byte range wrap, so 200 becomes -56.
			double dangle = Math.PI * angle / 128.0;
			if (gridView.isInverted()) {
				dangle -= Math.PI; // rotated by 180 deg
			}
			offsetX = new Double(Math.sin(dangle) * sizeLimit).byteValue();
			offsetY = new Double(Math.cos(dangle) * sizeLimit).byteValue();
		}
	}

	private void updateSizeOffsets(GridView gridView) {

		// The label offset length is the cell width but never less than 12 pixels; cellStepX 5
		// gives 12, and tilt 64 then gives labelOffsetX 12 and labelOffsetY 0.
		float sizeLimit = Math.max(gridView.cellStepX, 12.0f);

		if (tilt == 0) {
			labelOffsetX = 0;
			if (gridView.isInverted()) {
				labelOffsetY = new Float(-sizeLimit).byteValue();
			} else {
				labelOffsetY = new Float(sizeLimit).byteValue();
			}
		} else {
			double tangle = Math.PI * tilt / 128.0;
			if (gridView.isInverted()) {
				tangle -= Math.PI; // rotated by 180 deg
			}
			labelOffsetX = new Double(Math.sin(tangle) * sizeLimit).byteValue();
			labelOffsetY = new Double(Math.cos(tangle) * sizeLimit).byteValue();
		}
	}

	public Point getScreenPoint(GridView gridView) {
		// Returns the cached Point itself, so callers that move it change the cache; the draw
		// helpers that shift it work on a copy.
		if (screenPoint == null) {
			updateScreenPoint(gridView);
		}
		return screenPoint;
	}

	public void clearScreenPoint() {
		// Forces the next getScreenPoint to reproject, for example after the GridView changes.
		this.screenPoint = null;
	}

	public void initIdIfUnset(Drill drillSpace) {
		// Id 0 counts as unset and is replaced by the drill's next value.
		if (this.id == 0) {
			this.id = drillSpace.nextSetB();
		}
	}

	public boolean isNearWithin(Point2 rel, float limit) {

		// Square test with open bounds: with limit 0.4 and position (1,1), (1.3,0.7) is near but
		// (1.4,1) is not.
		if (rel.x > position.x - limit && rel.x < position.x + limit
				&& rel.y > position.y - limit && rel.y < position.y + limit) {
			return true;
		}
		return false;
	}

	public boolean isNear(Point2 rel) {

		float limit = .4f;
		return isNearWithin(rel, limit);
	}

	public boolean isInPolygon(Polygon inPolygon, GridView gridView) {

		// The test uses screen pixels, so the polygon must be in screen coordinates.
		return inPolygon.contains(getScreenPoint(gridView));
	}

	public boolean sameIdAs(Performer otherPerformer) {
		if (otherPerformer == null) {
			return false;
		}
		// Only ids are compared, not shape or position.
		if (this.id == otherPerformer.id) {
			return true;
		}
		return false;
	}

	public boolean sameShapeAs(Performer otherPerformer) {
		if (otherPerformer == null) {
			return false;
		}
		if (this.shape == otherPerformer.shape) {
			return true;
		}
		return false;
	}

	public boolean isActive() {
		if (visible && !hidden) {
			return true;
		}
		return false;
	}

	public boolean isKindOne() {
		if (this.kind == Performer.KIND_ONE) {
			return true;
		}
		return false;
	}

	public boolean isKindTwo() {
		if (this.kind == Performer.KIND_TWO) {
			return true;
		}
		return false;
	}

	public boolean isKindThree() {
		if (this.kind == Performer.KIND_THREE) {
			return true;
		}
		return false;
	}

	public void setKind(byte inValue) {
		this.kind = inValue;
	}

	public void setShowCross(boolean b) {
		this.showCross = b;
	}

	public boolean isShowCross() {
		return this.showCross;
	}

	public void setShowTriangle(boolean b) {
		this.showTriangle = b;
	}

	private void drawCross(Graphics g, GridView gridView) {

		Color oldColor = g.getColor();
		// Draws a red X 16 pixels across three times, shifted one pixel left and then one pixel
		// up, to thicken the strokes, then restores the color.
		g.setColor(Color.red);
		Point p = new Point(getScreenPoint(gridView));
		int d = 8;

		g.drawLine(p.x - d, p.y - d, p.x + d, p.y + d);
		g.drawLine(p.x - d, p.y + d, p.x + d, p.y - d);
		p.x--;
		g.drawLine(p.x - d, p.y - d, p.x + d, p.y + d);
		g.drawLine(p.x - d, p.y + d, p.x + d, p.y - d);
		p.x++;
		p.y--;
		g.drawLine(p.x - d, p.y - d, p.x + d, p.y + d);
		g.drawLine(p.x - d, p.y + d, p.x + d, p.y - d);
		g.setColor(oldColor);
	}

	private void drawTriangle(Graphics g, GridView gridView) {

		if (!visible | hidden) {
			return;
		}
		Color oldColor = g.getColor();
		Point p = new Point(getScreenPoint(gridView));
		// Example: pixelsPerUnitX 10 gives max 15 + 2 = 17, halved to 8; the center moves up 4, so
		// with center y 100 the apex is at 88 and the base at 104.
		int spacing = Math.round(Math.max(gridView.pixelsPerUnitX, 15.0f) + 2);
		spacing = spacing / 2;
		p.y -= spacing / 2;
		int[] x = new int[3];
		x[0] = p.x;
		x[1] = p.x + spacing - 1;
		x[2] = p.x - spacing - 1;
		int[] y = new int[3];
		y[0] = p.y - spacing;
		y[1] = p.y + spacing;
		y[2] = p.y + spacing;
		g.setColor(Color.ORANGE);
		g.fillPolygon(x, y, 3);
		g.setColor(Color.RED);
		g.drawPolygon(x, y, 3);
		g.setColor(oldColor);
	}

	public void drawDiamond(Graphics g, GridView gridView) {

		if (!showDiamond) {
			return;
		}
		if (!visible | hidden) {
			return;
		}

		Color oldColor = g.getColor();

		if (marked) {
			// Marked performers get a lighter magenta.
			g.setColor(Color.MAGENTA.brighter().brighter());
		} else {
			g.setColor(Color.MAGENTA);
		}
		Point p = new Point(getScreenPoint(gridView));
		// The diamond's half-width is the cell width but at least 8 pixels; a second diamond one
		// pixel smaller thickens the outline.
		int spacing = Math.round(Math.max(gridView.cellStepX, 8.0f));

		g.drawLine(p.x, p.y - spacing, p.x + spacing, p.y);
		g.drawLine(p.x + spacing, p.y, p.x, p.y + spacing);
		g.drawLine(p.x, p.y + spacing, p.x - spacing, p.y);
		g.drawLine(p.x - spacing, p.y, p.x, p.y - spacing);

		spacing--;
		g.drawLine(p.x, p.y - spacing, p.x + spacing, p.y);
		g.drawLine(p.x + spacing, p.y, p.x, p.y + spacing);
		g.drawLine(p.x, p.y + spacing, p.x - spacing, p.y);
		g.drawLine(p.x - spacing, p.y, p.x, p.y - spacing);

		g.setColor(oldColor);
	}

	public void drawDot(Graphics g, GridView gridView) {

		if (!visible | hidden) {
			return;
		}
		Point p = getScreenPoint(gridView);
		// A 7-pixel dot centered on the screen point.
		g.fillOval(p.x - 3, p.y - 3, 7, 7);
		if (showCross) {
			drawCross(g, gridView);
		}
	}

	public void drawCircle(Graphics g, GridView gridView, int sizeLimit) {

		if (!visible | hidden) {
			return;
		}
		// Integer halving centers odd sizes: sizeLimit 9 gives lo 4, spanning p.x - 4 to p.x + 4.
		int lo = sizeLimit / 2;
		Point p = getScreenPoint(gridView);
		g.fillOval(p.x - lo, p.y - lo, sizeLimit, sizeLimit);
		if (showCross) {
			drawCross(g, gridView);
		}
	}

	public void drawCircleAt(Graphics g, GridView gridView, int sizeLimit,
			int pointstate) {

		if (!visible | hidden) {
			return;
		}
		int lo = sizeLimit / 2;
		// The circle uses the pointstate point, but drawCross still marks the projected screen
		// point.
		Point p = getPointAt(gridView, pointstate);
		g.fillOval(p.x - lo, p.y - lo, sizeLimit, sizeLimit);
		if (showCross) {
			drawCross(g, gridView);
		}
	}

	public void drawArrow(Graphics g, GridView gridView, int pointstate) {

		if (!visible | hidden) {
			return;
		}
		Point p = getPointAt(gridView, pointstate);
		// The line runs to the label offset point and ends in a small 3-pixel x.
		int ld = p.x + labelOffsetX;
		int ly = p.y + labelOffsetY;
		g.drawLine(p.x, p.y, ld, ly);
		g.drawLine(ld - 1, ly - 1, ld + 1, ly + 1);
		g.drawLine(ld - 1, ly + 1, ld + 1, ly - 1);

	}

	public void drawSymbol(Graphics g, GridView gridView, int offsetX,
			int offsetY) {

		if (!visible | hidden) {
			return;
		}
		// The offsetX and offsetY parameters hide the fields; the glyph moves left by offsetX and
		// down by offsetY.
		char[] out = { symbol };
		Point p = getScreenPoint(gridView);
		g.drawChars(out, 0, 1, p.x - offsetX, p.y + offsetY);
	}

	public void drawLabel(Graphics g, GridView gridView, int offsetX,
			int offsetY, char[] output) {

		if (!visible | hidden) {
			return;
		}
		// Triangle first, so the label is painted over it.
		if (showTriangle) {
			drawTriangle(g, gridView);
		}
		// output is a caller-supplied buffer reused between calls; it needs length at least 1 and
		// its first char is overwritten.
		output[0] = symbol;
		Point p = getScreenPoint(gridView);
		g.drawChars(output, 0, 1, p.x - offsetX, p.y + offsetY);
	}

	public void drawLabelAt(Graphics g, GridView gridView, int offsetX,
			int offsetY, char[] output, int pointstate) {

		if (!visible | hidden) {
			return;
		}
		// The triangle is drawn at the projected screen point while the label uses the pointstate
		// point.
		if (showTriangle) {
			drawTriangle(g, gridView);
		}
		output[0] = symbol;
		Point p = getPointAt(gridView, pointstate);
		g.drawChars(output, 0, 1, p.x - offsetX, p.y + offsetY);
	}

	public void writeLine(BufferedWriter out) {

		if (out == null) {
			return;
		}
		// Writes "x,y,degrees,symbol" with coordinates times 192, rounded and not offset by 32768.
		String line = "";

		int degrees = 0;
		// Negative tilt maps to 0..180 degrees, -64 giving 90 and -128 giving 180; positive tilt
		// maps into 180..360, 64 giving 270 and 1 giving 178 + 180 = 358 after integer division.
		if (tilt < 0) {
			degrees = (Math.abs(tilt) * 180 / 128);
		} else if (tilt > 0) {
			degrees = ((128 - tilt) * 180 / 128) + 180;
		}
		line = new String(Math.round(position.x * 192.0f) + "," + Math.round(position.y * 192.0f) + "," + degrees + "," + symbol);

		try {
			out.write(line);
			out.newLine();
		} catch (IOException e) {
			// Write errors are printed, not thrown, so the caller never learns of them.
			e.printStackTrace();
		}
	}

	public void writeData(DataOutputStream out) throws IOException {

		// Nothing is written without a record, yet readData always builds one from the stream, so
		// callers must know whether a record follows.
		if (data != null) {
			data.writeTo(out);
		}
	}

	public void readData(DataInputStream in) throws IOException {

		data = new PerformerVisuals(this, in);
	}

	public boolean hasData() {

		// An empty record counts as no data.
		return (data == null) ? false : !data.isEmpty();
	}

	public boolean hasAltData() {

		if (altData != null) {
			return true;
		}
		return false;
	}

	public int getDataCount() {

		return (data == null) ? 0 : data.recordSize();
	}

	public PerformerVisuals copyData() {

		// Without data a new empty record built with this performer is returned; otherwise the
		// copy is made without passing this performer.
		if (data == null) {
			return new PerformerVisuals(this);
		}
		return new PerformerVisuals(data);
	}

	public PerformerVisuals getData() {

		// Returns the live record, so changes to it change this performer.
		return data;
	}

	public boolean replaceData(PerformerVisuals inData) {

		// Returns false when nothing would change: no current record and null or empty input, or a
		// current record equal to the input by isSameAs. Otherwise stores inData itself, unlike
		// setData, which wraps it in a new record.
		if (this.data == null) {
			if (inData == null) {
				return false;
			}
			if (inData.isEmpty()) {
				return false;
			}
		} else if (this.data.isSameAs(inData)) {
			return false;
		}
		this.data = inData;
		return true;
	}

	public boolean applyEquipment(char symbol, Drill drillSpace,
			EquipmentList equipment) {

		boolean changed = false;
		if (equipment == null) {
			return changed;
		}

		// The symbol parameter hides the field.
		SymbolMap.Glyph glyph = drillSpace.getGlyph(symbol);
		if (glyph == null) {
			return changed;
		}
		// An equipment type of zero or less means the glyph carries no equipment.
		if (glyph.equipmentType <= 0) {
			return changed;
		}

		PerformerVisuals video = this.data;

		// A new record is stored only when the equipment item is found; an existing record gets
		// the equipment type even when the lookup fails and false is returned.
		if (video == null) {
			video = new PerformerVisuals(this);
		}

		video.setEquipmentType(glyph.equipmentType);
		Equipment item = equipment.findById(glyph.equipmentType);

		if (item != null) {
			video.setEquipmentGroup(item.getGroup());
			this.data = video;
			changed = true;
		}
		return changed;
	}

	public boolean applySymbol(char symbol, Drill drillSpace,
			EquipmentList equipment, boolean force, boolean all) {

		SymbolMap.Glyph glyph = drillSpace.getGlyph(symbol);
		boolean changed = false;
		if (glyph == null) {
			return changed;
		}

		// A new record starts from the drill's default video data when all is set, otherwise
		// empty.
		boolean isNewRecord = this.data == null;

		if (isNewRecord) {
			if (all) {
				this.data = new PerformerVisuals(this,
						drillSpace.getVideoData());
			} else {
				this.data = new PerformerVisuals(this);
			}
		}
		// Equipment is set when the glyph has some and the record is new, lacks a type, or force
		// is set; changed becomes true even if the lookup finds no item.
		if (glyph.equipmentType > 0
				&& ((isNewRecord | !data.hasEquipmentType()) | force)) {
			data.setEquipmentType(glyph.equipmentType);
			Equipment item = equipment.findById(glyph.equipmentType);
			if (item != null) {
				data.setEquipmentGroup(item.getGroup());
				int move = data.getEquipmentMoveId();
				// Movement is applied only on a forced change with a nonzero move id.
				if (force && (move != 0)) {
					data.setEquipmentMovement(move);
				}
			}
			changed = true;
		}
		// Hat and body types are applied only with all, under the same new, missing or forced
		// rule.
		if (all) {
			if (glyph.hatType > 0
					&& ((isNewRecord | !data.hasHatType()) | force)) {
				data.setHatType(glyph.hatType);
				changed = true;
			}
			if (glyph.bodyType > 0
					&& ((isNewRecord | !data.hasBodyType()) | force)) {
				data.setBodyType(glyph.bodyType);
				changed = true;
			}
		}
		// Fallback: a record left without equipment gets type 1 and group 1 if it is new, has no
		// body type, or force is set. A new record from a glyph with equipmentType 0 and all false
		// ends with type 1, group 1 and returns true.
		if (!data.hasEquipmentType() && (isNewRecord | !data.hasBodyType() | force)) {
			data.setEquipmentType(1);
			data.setEquipmentGroup(1);
			changed = true;
		}
		return changed;
	}

	public PerformerVisuals getAltData() {
		return altData;
	}

	public void setAltData(PerformerVisuals inAltData) {
		this.altData = inAltData;
	}

	@Override
	public String toString() {

		// Used in the bad-rank log message of the byte constructor.
		return (new String("ID:" + id + " shp:" + shape + " rnk:" + rank
				+ " sym:" + symbol + " " + position));
	}
}
