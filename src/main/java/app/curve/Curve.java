package app.curve;

import app.format.Point2;
import app.axis.GridView;
import app.license.FileUtil;
import java.awt.AlphaComposite;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A rectangle spanned by two corners in grid coordinates. It is drawn as an image from the owner
 * or as an outline, with alpha, and can be placed at the screen point of an anchor performer.
 */
public class Curve extends Effect {


    public static final int DEFAULT_FLAGS = 8;

    /**
     * Corner 1 stays null until the second point is set. Painting returns early and the centre
     * methods return null until then.
     */
    public Point2   corners[] = new Point2[2];

    /**
     * Cache screen points calculated from corners point.
     */
    public Point    points[] = null;

    public float    alpha = 0.5f;

    public short imageIndex;
    /**
     * Id of the performer this curve is anchored to, or -1.
     */
    public short layerIndex;

    /**
     * For accessing image data.
     */
    PropList        owner = null;


    /**
     * Leaves owner null. getImage, getImageName and setImage need an owner once an image index is
     * set.
     */
    public Curve() {
        imageIndex = -1;
        layerIndex = -1;
        flags = DEFAULT_FLAGS;
    }

    public Curve(Drill drill) {
        super(drill);
        imageIndex = -1;
        layerIndex = -1;
        flags = DEFAULT_FLAGS;
        owner = drill.getPlaylist();
    }

    public Curve(Curve c) {
        this();
        kind = c.kind;
        imageIndex = c.imageIndex;
        layerIndex = c.layerIndex;
        corners[0] = new Point2(c.corners[0]);
        corners[1] = new Point2(c.corners[1]);
        alpha = c.alpha;
        owner = c.owner;
    }

    public Curve(Drill drill, Point2 start, GridView grid) {
        this(drill);
        setCorner(0, start, grid);
    }

    /**
     * Fields are read in the order write() emits them after its leading flags byte, which this
     * constructor does not read.
     */
    public Curve(Drill drill, DataInputStream is) throws IOException {
        this(drill);
        kind = is.readShort();
        imageIndex = is.readShort();
        layerIndex = is.readShort();
        corners[0] = new Point2(is.readFloat(), is.readFloat());
        corners[1] = new Point2(is.readFloat(), is.readFloat());
        alpha = is.readFloat();
    }
    @Override
    public boolean sameAs(Effect e) {
        if (!super.sameAs(e)) {
            return false;
        }
        // The cast relies on super.sameAs having accepted e. Corner 0 must be set on this curve.
        Curve p = (Curve)e;
        if (imageIndex != p.imageIndex)
            return false;
        if (layerIndex != p.layerIndex)
            return false;
        if (!corners[0].isEqualTo(p.corners[0]))
            return false;
        // A missing second corner on both sides counts as equal.
        if (corners[1] == null) {
            if (p.corners[1] != null)
                return false;
        }
        else {
            if (!corners[1].isEqualTo(p.corners[1]))
                return false;
        }
        if (alpha != p.alpha)
            return false;
        return true;
    }
    /**
     * Save to file a performer curve record.
     */
    @Override
    public void write(DataOutputStream os) throws IOException {
        // Writes 27 bytes, matching getHeaderSize. Both corners must be set.
        os.writeByte(flags);
        os.writeShort(kind);
        os.writeShort(imageIndex);
        os.writeShort(layerIndex);
        os.writeFloat(corners[0].x);
        os.writeFloat(corners[0].y);
        os.writeFloat(corners[1].x);
        os.writeFloat(corners[1].y);
        os.writeFloat(alpha);
    }

    @Override
    public int getBaseSize() {
        return 0;
    }

    @Override
    public int getHeaderSize() {
        // 1 flags byte + three shorts (6 bytes) + five floats (20 bytes), as written by write().
        return 27;
    }
    /**
     * Return copy of item, but always set owner.
     */
    @Override
    public Object clone() {
        // Requires both corners and both cached screen points to be set. The copy gets its own
        // Point2 and Point objects, while owner is shared.
        Curve c = new Curve();
        c.kind = kind;
        c.imageIndex = imageIndex;
        c.layerIndex = layerIndex;
        c.corners[0] = new Point2(corners[0]);
        c.corners[1] = new Point2(corners[1]);
        c.points = new Point[2];
        c.points[0] = new Point(points[0]);
        c.points[1] = new Point(points[1]);
        c.alpha = alpha;
        c.owner = owner;
        return c;
    }
    /**
     * Edit point click or drag for two cornered image objects.
     */
    public void setCorner(int index, Point2 pt, GridView grid) {
        // A null point clears the corner. Otherwise a copy is stored, so later changes to pt do
        // not move the curve.
        if (pt == null) {
            corners[index] = null;
        }
        else {
            corners[index] = new Point2(pt);
        }
        computePoints(grid);
    }
    /**
     * Return pixel coordinates for the anchor point.
     * The anchor point is corner 0 or the screen point of the anchor performer.
     */
    public Point anchorPoint(PageList layer, GridView grid) {
        // With no anchor performer the anchor is the screen point of corner 0, and null until
        // corner 1 exists.
        if (layerIndex == -1 | layer == null) {
            if (points == null) {
                computePoints(grid);
            }
            if (points[1] == null)
                return null;
            else
                return new Point(points[0]);
        }
        // If the anchor performer is not on this page, corner 0 is used, so points are computed
        // first when missing.
        if (points == null) {
            computePoints(grid);
        }
        Performer p = layer.binarySearchByKey(layerIndex);
        if (p == null)
            return new Point(points[0]);
        else
            return new Point(p.getScreenPoint(grid));
    }
    /**
     * Return anchor point as Point2.
     */
    public Point2 anchorCenter(PageList layer) {
        if (layerIndex == -1 | layer == null) {
            // Midpoint of the corners: (2, 4) and (6, 8) give (4, 6).
            if (corners[1] == null)
                return null;
            else {
                return new Point2(
                (corners[0].x + corners[1].x) / 2f,
                (corners[0].y + corners[1].y) / 2f);
            }
        }
        // Anchored case: the performer position shifted by half the curve extent. Position (10,
        // 10) with corners (2, 4) and (6, 8) gives (12, 12). The result is null while the
        // performer has no position.
        Performer p = layer.binarySearchByKey(layerIndex);
        if (p == null)
            return new Point2(corners[0]);
        else {
            if (p.position == null) {
                return null;
            }
            else {
                float xdif = Math.abs(corners[1].x - corners[0].x) / 2f;
                float ydif = Math.abs(corners[1].y - corners[0].y) / 2f;
                return new Point2(p.position.x + xdif, p.position.y + ydif);
            }
        }
    }
    /**
     * Return the size of the Point2.
     */
    public Point2 getSize() {
        // Absolute differences, so corner order does not matter: (6, 8) and (2, 4) give size (4,
        // 4).
        if (corners == null)
            return null;
        if (corners[1] == null)
            return null;
        return new Point2(
            Math.abs(corners[0].x - corners[1].x),
            Math.abs(corners[0].y - corners[1].y));
    }
    /**
     * Recompute the screen points for the given grid.
     */
    @Override
    public void applyTo(GridView grid) {
        computePoints(grid);
    }
    @Override
    public void reset() {
        // Drops the cache so the next paint or anchorPoint recomputes screen points.
        points = null;
    }
    /**
     * Calculate screen points from curve corner points.
     */
    public void computePoints(GridView grid) {
        // Entries for a null corner are not touched.
        if (points == null) {
            points = new Point[2];
        }
        if (corners[0] != null) {
            points[0] = grid.toScreen(corners[0]);
        }
        if (corners[1] != null) {
            points[1] = grid.toScreen(corners[1]);
        }
    }
    /**
     * Get width according to corner points beginning with corners[0].
     */
    public int getWidth() {
        // Signed: negative when corner 1 lies left of corner 0 on screen. Both points must be
        // computed.
        return points[1].x - points[0].x;
    }
    /**
     * Get height according to corner points beginning with corners[0].
     */
    public int getHeight() {
        return points[1].y - points[0].y;
    }
    public Image getImage() {
        // owner must be set whenever imageIndex is not -1.
        if (imageIndex == -1)
            return null;
        else
            return owner.imageAt(imageIndex);
    }
    /**
     * Return key for image that image cache uses.
     * The key is the name string without a path to the file, no drive or
     * directory paths.
     */
    public String getImageKey() {
        String name = getImageName();
        if (name == null)
            return null;
        // The same file under different directories shares one cache entry.
        return FileUtil.nameOnly(name);
    }
    /**
     * Return the image name stored by the owner, or null.
     */
    public String getImageName() {
        if (imageIndex == -1)
            return null;
        else
            return owner.nameAt(imageIndex);
    }
    /**
     * Draw curve as a rectangle or an image.
     */
    @Override
    public void paint(Graphics g, GridView grid) {
        if (!isVisible()) {
            //-- do not draw deleted images
            return;
        }
        //--- calculate points
        if (points == null) {
            computePoints(grid);
        }
        //--- show the curve
        if (points[1] == null) {
            //-- wait for second point
            return;
        }
        Image img = getImage();
        Graphics2D g2d = (Graphics2D)g;
        // Alpha applies to everything drawn on g until the opaque composite is restored below.
        // Every drawing path must reach that restore.
        g2d.setComposite(AlphaComposite.getInstance(
        AlphaComposite.SRC_OVER, alpha));

        //-- write image to buffer
        if (img != null) {
            // The image is inset one pixel and shrunk by one, so it sits inside where the outline
            // would be drawn.
            g.drawImage(img,
                points[0].x + 1,
                points[0].y + 1,
                getWidth() - 1,
                getHeight() - 1,
                null);
        }
        else {
            //-- write rectangle to buffer
            g.drawRect(Math.min(points[0].x, points[1].x), Math.min(points[0].y, points[1].y),
                Math.abs(getWidth()), Math.abs(getHeight()));
        }
        g2d.setComposite(AlphaComposite.getInstance(
            AlphaComposite.SRC_OVER, 1.0f));
    }
    /**
     * Draw curve as a rectangle or an image, depending on curve anchor layer.
     */
    @Override
    public void paintOnLayer(Graphics g, PageList layer, GridView grid) {
        if (!isVisible()) {
            //-- do not draw deleted images
            return;
        }
        // Position follows the anchor, but width and height still come from the corner points.
        Point anchorPt = anchorPoint(layer, grid);
        // paint() itself waits until the second corner exists.
        if (anchorPt == null) {
            //-- anchor position not yet known as during coordinate editing.
            paint(g, grid);
            return;
        }
        Image img = getImage();
        Graphics2D g2d = (Graphics2D)g;
        g2d.setComposite(AlphaComposite.getInstance(
            AlphaComposite.SRC_OVER, alpha));
        if (img == null) {
            //-- write rectangle to buffer
            g.drawRect(Math.min(anchorPt.x, anchorPt.x + getWidth()), Math.min(anchorPt.y, anchorPt.y + getHeight()),
                Math.abs(getWidth()), Math.abs(getHeight()));
        }
        else {
            //-- write image curve to buffer
            g.drawImage(
                img,
                anchorPt.x + 1,
                anchorPt.y + 1,
                getWidth() - 1,
                getHeight() - 1,
                null);
        }
        g2d.setComposite(AlphaComposite.getInstance(
            AlphaComposite.SRC_OVER, 1.0f));
    }
    /**
     * Add the named image to the owner and remember its index.
     */
    public void setImage(String name, Frame frame) {
        // The owner decides the index. Name and image are later looked up through it.
        imageIndex = owner.addImageByName(name, frame);
    }
}
