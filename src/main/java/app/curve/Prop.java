/*
 * Represents a rectangular prop placed by two world-space corners, optionally tied to a layer item
 * and optionally showing an image held by a shared PropList. The corners are the stored model, and
 * the screen points are a cache rebuilt from them through GridView.toScreen when a corner moves,
 * on applyTo, or lazily after reset clears it. Painting rotates the Graphics2D by angle about the
 * box center, draws the image or an outline, then rotates back. Records are read by one of three
 * versioned readers and written by a chain of write methods whose outermost call chooses how many
 * trailing fields follow the core.
 */
package app.curve;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.axis.GridView;
import app.format.Point2;
import app.license.FileUtil;

public class Prop extends Effect {

    public static final int SLOT_COUNT      = 4;

    public static final byte TYPE_ROOT        = 0;
    public static final byte TYPE_LINE        = 1;
    public static final byte TYPE_BOX         = 2;
    public static final byte TYPE_POLY        = 3;
    public static final byte TYPE_TEXT        = 4;
    public static final byte TYPE_GROUP       = 5;
    public static final byte TYPE_IMAGE       = 6;
    public static final byte TYPE_SOUND       = 7;
    public static final byte TYPE_LINK        = 8;
    public static final byte TYPE_MARKER      = 9;
    public static final byte TYPE_SPRITE      = 10;

    public static final byte FLAG_HIDDEN        = 64;
    public static final byte FLAG_LOCKED        = 65;
    public static final byte FLAG_SOLID         = 66;
    public static final byte FLAG_VISIBLE       = 67;
    public static final byte FLAG_SELECTED      = 68;
    public static final byte FLAG_DIRTY         = 69;
    public static final byte FLAG_ANIMATED      = 70;
    public static final byte FLAG_TILED         = 71;
    public static final byte FLAG_FLIPPED       = 72;

    public static final int CODE_MOVE         = 73;
    public static final int CODE_ROTATE       = 74;
    public static final int CODE_SCALE        = 75;
    public static final int CODE_COPY         = 76;
    public static final int CODE_PASTE        = 77;
    public static final int CODE_DELETE       = 78;
    public static final byte CODE_GROUP       = 79;
    public static final byte CODE_UNGROUP     = 80;
    public static final byte CODE_LINK        = 81;

    public static final int ERR_NOT_FOUND     = 10001;
    public static final int ERR_BAD_INDEX     = 10002;
    public static final int ERR_BAD_SIZE      = 10003;
    public static final int ERR_BAD_TYPE      = 10004;
    public static final int ERR_IO            = 10005;
    public static final int ERR_LOCKED        = 10006;
    public static final int ERR_OVERFLOW      = 10007;
    public static final int ERR_EMPTY         = 10008;
    public static final int ERR_TIMEOUT       = 10009;
    public static final int ERR_DENIED        = 10010;
    public static final int ERR_CANCELLED     = 10011;
    public static final int ERR_UNKNOWN       = 10012;
    public static final int ERR_LIMIT         = 10014;

    public static final int EVENT_OPEN        = 10020;
    public static final int EVENT_CLOSE       = 10021;
    public static final int EVENT_CHANGE      = 10022;
    public static final int EVENT_SELECT      = 10023;
    public static final int EVENT_DROP        = 10024;

    /**
     * -1 means the prop is placed by its own corners; any other value is the key looked up with
     * binarySearchByKey on a page to find the item it is drawn at.
     */
    public short         layerIndex   = -1;
    /**
     * World-space corners: index 0 is the start and index 1 the end, which may be null until set;
     * readV3 stores them normalized so index 0 holds the minimum x and y.
     */
    public Point2[]      corners      = new Point2 [2];
    /**
     * Screen-space copy of the corners, null until updatePoints first runs and again after reset;
     * width and height read it, so it must be filled before they are called.
     */
    public Point[]       points       = null;
    public float         weight       = 0F;
    public float         angle        = 0F;

    /**
     * In readV3 records a value above 63 signals that extraData follows.
     */
    public byte     imageShape  = 0;
    public short    extraData   = 0;

    private Point   pivot       = null;
    /**
     * Index into owner's entries; -1 means no image, and getImage and getImageName then skip owner
     * entirely.
     */
    short           imageIndex  = -1;
    /**
     * Shared image table; the drill constructor takes it from the parent, and both copy paths
     * share it rather than copying it.
     */
    PropList        owner       = null;

    public Prop() {
        // PropList.markUsed treats an effect whose flags equal 4 as a Prop when collecting image
        // indexes, so every constructor sets this value.
        flags = 4;
    }

    public Prop (Drill parent) {
        super(parent);
        flags = 4;
        owner = parent.getPlaylist();
    }

    public Prop (Prop prop) {
        this();

        // Copies model fields only: the screen cache and pivot stay null so they are rebuilt on
        // first use, and the corners get fresh Point2 objects so moving one prop does not move the
        // other.
        kind = prop.kind;
        imageIndex = prop.imageIndex;
        layerIndex = prop.layerIndex;

        corners[0] = new Point2(prop.corners[0]);
        corners[1] = new Point2(prop.corners[1]);

        weight = prop.weight;
        angle = prop.angle;

        imageShape = prop.imageShape;
        owner = prop.owner;
        extraData = prop.extraData;
    }

    public Prop (Drill parent, Point2 point, GridView grid) {
        this(parent);
        setCorner(0, point, grid);
    }

    /**
     * Reads the oldest record layout: kind, image index, layer index, two corners as float pairs,
     * then weight. Angle, imageShape and extraData keep their defaults of 0.
     */
    public static Prop readV1(Drill parent, DataInputStream inStream)
            throws IOException {

        Prop result = new Prop (parent);
        result.kind = inStream.readShort();
        result.imageIndex = inStream.readShort();
        result.layerIndex = inStream.readShort();

        result.corners[0] = new Point2(inStream.readFloat(),
                                       inStream.readFloat());
        result.corners[1] = new Point2(inStream.readFloat(),
                                       inStream.readFloat());
        result.weight = inStream.readFloat();

        return result;
    }

    /**
     * Same layout as readV1 with the angle float appended; corners are kept in stored order.
     */
    public static Prop readV2(Drill parent, DataInputStream inStream)
            throws IOException {

        Prop result = new Prop (parent);
        result.kind = inStream.readShort();
        result.imageIndex = inStream.readShort();
        result.layerIndex = inStream.readShort();

        result.corners[0] = new Point2(inStream.readFloat(),
                                       inStream.readFloat());
        result.corners[1] = new Point2(inStream.readFloat(),
                                       inStream.readFloat());
        result.weight = inStream.readFloat();
        result.angle = inStream.readFloat();

        return result;
    }

    public static Prop readV3(Drill parent, DataInputStream inStream)
            throws IOException {

        Prop result = new Prop (parent);
        result.kind = inStream.readShort();
        result.imageIndex = inStream.readShort();
        result.layerIndex = inStream.readShort();

        // Corners are read raw, then rebuilt so corners[0] is the minimum and corners[1] the
        // maximum; for example, stored (5,1) and (2,4) become (2,1) and (5,4).
        Point2 corner0 = new Point2(inStream.readFloat(), inStream.readFloat());
        Point2 corner1 = new Point2(inStream.readFloat(), inStream.readFloat());
        result.corners[0] = new Point2(Math.min(corner0.x,corner1.x),
                                       Math.min(corner0.y,corner1.y));
        result.corners[1] = new Point2(Math.max(corner0.x,corner1.x),
                                       Math.max(corner0.y,corner1.y));

        result.weight = inStream.readFloat();
        result.angle = inStream.readFloat();
        result.imageShape = inStream.readByte();
        // extraData is present only for shapes above 63: a value of 64 reads one more short, while
        // 63 ends the record.
        if (result.imageShape > 63) {
            result.extraData = inStream.readShort();
        }

        return result;
    }

    @Override
    public boolean sameAs(Effect other) {
        // Field-by-field comparison after the base class check; floats compare with !=, so any
        // small rounding difference counts as unequal.
        if (!super.sameAs(other)) return false;
        Prop compared = (Prop) other;
        if (imageIndex != compared.imageIndex) return false;

        if (layerIndex != compared.layerIndex) return false;

        if (!corners[0].isEqualTo(compared.corners[0])) return false;

        // The end corner may be null, so two null ends match and a null on only this side fails.
        if (corners[1] == null) {
            if (compared.corners[1] != null) return false;
        } else {
            if (!corners[1].isEqualTo(compared.corners[1])) return false;
        }

        if (weight!= compared.weight) return false;

        if (angle != compared.angle) return false;

        if (imageShape != compared.imageShape) return false;
        if (extraData != compared.extraData) return false;

        return true;
    }

    /**
     * The write methods form a chain in which each one writes everything the next-smaller one
     * writes, then appends one field. Calling order is core, then angle, then imageShape, then
     * extraData, so the outermost call chosen fixes the record layout.
     */
    public void writeExtended(DataOutputStream outStream)
            throws IOException {
        writeFlagged(outStream);
        outStream.writeShort(extraData);
    }

    public void writeFlagged(DataOutputStream outStream)
            throws IOException {
        writeWeighted(outStream);
        outStream.writeByte(imageShape);
    }

    public void writeWeighted(DataOutputStream outStream)
            throws IOException {
        writeBase(outStream);
        outStream.writeFloat(angle);
    }

    public void writeBase(DataOutputStream outStream)
            throws IOException {
        // writeBase adds nothing beyond writeCore, so both produce the same record.
        writeCore(outStream);
    }

    public void writeCore(DataOutputStream outStream)
            throws IOException {
        // The core is the flag byte, then three shorts and five floats: 1 + 6 + 20 = 27 bytes, the
        // figure getBaseSize returns.
        outStream.writeByte (flags);

        outStream.writeShort(kind);
        outStream.writeShort(imageIndex);
        outStream.writeShort(layerIndex);

        outStream.writeFloat(corners[0].x);
        outStream.writeFloat(corners[0].y);
        outStream.writeFloat(corners[1].x);
        outStream.writeFloat(corners[1].y);
        outStream.writeFloat(weight);
    }

    public static int defaultSize() {
        // Matches the full writeExtended record: 27 core bytes plus 4 for angle, 1 for imageShape
        // and 2 for extraData.
        return 34;
    }

    @Override
    public int getEncodedSize() {
        // Length of the writeFlagged record, 27 + 4 + 1 = 32, or 0 when isEmpty holds.
        return isEmpty() ? 0 : 32;
    }

    @Override
    public int getDataSize() {
        // Length of the writeWeighted record, 27 + 4 = 31, or 0 when isEmpty holds.
        return isEmpty() ? 0 : 31;
    }

    @Override
    public int getBaseSize() {
        return isEmpty() ? 0 : 27;
    }

    /**
     * Screen extents from the cached points; these are negative when the end lies left of or above
     * the start.
     */
    private int width() {return points[1].x - points[0].x;}
    private int height() {return points[1].y - points[0].y;}

    private void updatePoints(GridView grid) {
        // The array is created on first use; a null corner leaves its screen slot as it was, so a
        // stale or null entry can remain.
        if (points == null) points = new Point[2];
        if (corners[0] != null) points[0] = grid.toScreen(corners[0]);
        if (corners[1] != null) points[1] = grid.toScreen(corners[1]);
    }

    private Point computePoint(PageList page, GridView grid) {
        Performer base;
        // Unlayered, or no page given: returns a copy of the cached start point, or null when no
        // end point has been converted, which makes paintOnLayer fall back to paint.
        if (layerIndex == -1 | page == null) {
            if (points == null) updatePoints(grid);
            return (points[1] == null) ? null : new Point(points[0]);
        }

        // A layered prop is drawn at the screen point of the item whose id equals layerIndex. If
        // no such item exists, the cached start point is used, and that cache is filled first if
        // it is empty.
        if (points == null) updatePoints(grid);
        base = page.binarySearchByKey(layerIndex);
        if (base == null) return new Point(points[0]);
        return new Point(base.getScreenPoint(grid));
    }

    private void beginRotate(Graphics gr, Point point) {
        // The pivot is the box center in screen space, using integer division; for example, start
        // (10,20) with a 40 by 30 box gives (30,35).
        pivot = new Point(point);
        pivot.translate(width()/2, height()/2);
        ((Graphics2D)gr).rotate (angle, pivot.x, pivot.y);
    }

    /**
     * Undoes beginRotate by rotating the opposite way about the stored pivot; it must follow a
     * beginRotate in the same paint so that pivot is set.
     */
    private void endRotate(Graphics gr) {
        ((Graphics2D)gr).rotate (-angle, pivot.x, pivot.y);
    }

    @Override
    public Object clone() {
        // The no-argument constructor leaves owner null and flags at 4; owner is copied at the
        // end, and the screen cache and pivot are copied only when present.
        Prop result = new Prop ();
        result.kind = kind;
        result.imageIndex = imageIndex;
        result.layerIndex = layerIndex;
        result.corners[0] = new Point2(corners[0]);
        result.corners[1] = new Point2(corners[1]);

        if (points != null) {
            result.points = new Point[2];
            result.points[0] = new Point(points[0]);
            result.points[1] = new Point (points[1]);
        }

        result.weight = weight;
        result.imageShape = imageShape;
        result.extraData = extraData;

        result.angle = angle;
        if (pivot != null) result.pivot = new Point(pivot);

        result.owner = owner;
        return result;
    }

    public void setCorner(int col, Point2 point, GridView grid) {
        // col must be 0 or 1; a null clears that corner, otherwise a copy is stored, and the
        // screen cache is refreshed either way.
        if (point == null) corners[col] = null;
        else corners[col] = new Point2(point);
        updatePoints(grid);
    }

    /**
     * Moves the whole prop, translating the end corner by the same offset as the start. Returns
     * early on null or when the offset reports isZero.
     */
    public void moveStart(Point2 point, GridView grid) {
        if (point == null) return;
        // For example, moving the start from (1,1) to (3,4) gives offset (2,3), so an end at (5,5)
        // goes to (7,8). The given point object itself becomes the new start.
        Point2 offset = point.minus(corners[0]);
        if (offset.isZero()) return;
        corners[0] = point;
        corners[1] = corners[1].plus(offset);
        updatePoints(grid);
    }

    public void moveEnd(Point2 point, GridView grid) {
        if(point == null) return;
        if(point.isZero()) return;

        // The argument is an offset from the start, not an absolute position: start (2,3) with
        // point (4,1) sets the end to (6,4). The end is changed in place, so it must already
        // exist.
        corners[1].x = corners[0].x + point.x;
        corners[1].y = corners[0].y + point.y;
        updatePoints(grid);
    }

    public float getAngle() {return angle;}

    public void setAngle(float angle) {this.angle = angle;}

    public Point2 centerIn(PageList page) {
        Performer block;

        // Unlayered: the midpoint of the corners, so (0,0) and (4,2) give (2,1); null without an
        // end corner.
        if (layerIndex == -1 | page == null) {
            return (corners[1] == null) ? null :
            new Point2((corners[0].x + corners[1].x) / 2,
                (corners[0].y + corners[1].y) / 2);
        }

        // Layered: a missing item falls back to the start corner, and an item without a position
        // yields null. Otherwise the item's position is offset by half the box size, so position
        // (10,10) with a 4 by 2 box gives (12,11).
        block = page.binarySearchByKey(layerIndex);
        if (block == null) return new Point2(corners[0]);
        if (block.position == null) return null;

        float width = Math.abs(corners[1].x - corners[0].x) / 2.0F;
        float height = Math.abs(corners[1].y - corners[0].y) / 2.0F;

        return new Point2(block.position.x + width,
            block.position.y + height);
    }

    public Point2 getSize() {
        if (corners == null) return null;
        if (corners[1] == null) return null;
        // Absolute extents, so reversed corners still give a positive size.
        return new Point2(Math.abs(corners[0].x - corners[1].x),
            Math.abs(corners[0].y - corners[1].y));
    }

    @Override
    public void applyTo(GridView grid) {updatePoints(grid);}

    /**
     * Dropping the cache forces paint and computePoint to rebuild the screen points from the
     * corners with the next GridView.
     */
    @Override
    public void reset() {points = null;}

    public Image getImage() {
        // owner.imageAt returns null for an index outside its entries.
        return (imageIndex == -1) ? null : owner.imageAt(imageIndex);
    }

    public String getImageName() {
        return (imageIndex == -1) ? null : owner.nameAt(imageIndex);
    }

    public String getBaseName() {
        String member = getImageName();
        return (member == null) ? null : FileUtil.baseName(member);
    }

    @Override
    public void paint(Graphics gr, GridView grid) {
        // Nothing is drawn until the end corner has a screen point.
        if (!isVisible()) return;
        if (points == null) updatePoints(grid);
        if (points[1] == null) return;

        Image image = getImage();
        // The rotation wraps both branches. An image is drawn at the start point with width-1 by
        // height-1, while the outline is normalized with min and abs so reversed corners still
        // draw.
        beginRotate(gr, points[0]);
        if (image != null) gr.drawImage (image, points[0].x, points[0].y,
                                    width()-1, height()-1, null);
        else gr.drawRect (Math.min(points[0].x, points[1].x), Math.min(points[0].y, points[1].y),
                                Math.abs(width()), Math.abs(height()));
        endRotate (gr);
    }

    @Override
    public void paintOnLayer(Graphics gr, PageList page, GridView grid) {
        if (!isVisible()) return;

        // A null point means there is no usable start position, so the plain paint path decides
        // what is drawn.
        Point point = computePoint(page, grid);
        if (point == null) {
            paint (gr, grid);
            return;
        }

        Image image = getImage();
        // The outline is normalized around the layer point, while the image is shifted by one
        // pixel from it on each axis.
        beginRotate(gr, point);
        if (image == null)
            gr.drawRect (Math.min(point.x, point.x + width()), Math.min(point.y, point.y + height()),
                                Math.abs(width()), Math.abs(height()));
        else gr.drawImage (image, point.x + 1, point.y + 1, width() - 1,
                                height() - 1, null);
        endRotate (gr);
    }

    public void setImageFromName(String name, Frame frame) {
        // An existing case-insensitive name match reuses its index; otherwise the owner loads the
        // file into a free or new slot.
        imageIndex = owner.addImageByName(name, frame);
    }

    public int getImageShape() {return imageShape;}

    /**
     * The cast keeps the low byte, so 300 becomes 44.
     */
    public void setImageShape(int imageShape) {this.imageShape = (byte) imageShape;}

    public float getWeight() {return weight;}

    public void setImageIndex(int imageIndex) {
        this.imageIndex = (short) imageIndex;
    }

    public int getImageIndex() {return imageIndex;}

    public boolean isEmpty() {
        if (extraData != 0) return true;
        return false;
    }

    public int getExtraData() {
        return extraData;
    }

    public void setExtraData(int value) {
        extraData = (short) value;
    }

    public Point2 getStart() {
        return corners[0];
    }

    public Point2 getEnd() {
        return corners[1];
    }
}
