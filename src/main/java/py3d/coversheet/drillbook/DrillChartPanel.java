package py3d.coversheet.drillbook;

import app.axis.ElementList;
import app.axis.GridView;
import app.curve.Curve;
import app.curve.Drill;
import app.curve.Effect;
import app.curve.ImageItem;
import app.curve.ItemList;
import app.curve.PageList;
import app.curve.Performer;
import app.curve.Property;
import app.curve.PropertyList;
import app.curve.Prop;
import app.format.Point2;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;

import py3d.app.StringResources;

/**
 * This is a panel for the chart display page printed in a
 * drill book. It draws the performer symbols, tracks, props, curves,
 * annotations and background of a page onto an external graphics
 * context when printed, without any selection indicators other than
 * the outline path and the selected performer.
 */
public class DrillChartPanel extends JPanel {

    /*
    ** Drill model, page and display settings used when printing.
     */

    private Drill drillModel;       //access data model
    /**
     * Index into the drill's page list; the page whose performer positions, symbols and
     * annotations are drawn.
     */
    private int pageIndex;          //current page index of performer positions
    /**
     * Page whose positions are drawn as end points; -1 means none and turns off the second page in
     * fitting and tick drawing.
     */
    private int secondPageIndex;    //next page position for tracks
    /**
     * Compared against Property.ALL_PATHS and Property.PATH_MIDPOINT in print to choose what is
     * drawn between the two pages.
     */
    private int chartMode;          //paint tracks at page or midpoint between

    /**
     * Must be set through setViewport before printing, since that also sets the coordinate system
     * every paint step uses.
     */
    private ElementList viewport = null;    //background view drawn before the page
    private GridView coordinates = null;    //reference to coordinate system
    private float scale = 1.0f;             //display scale adjustment

    //display component flags
    private boolean showMarkers = false;    //draw marker overlay symbols
    /**
     * When set, fitToBounds uses the positive center as offset and every paint step inverts the
     * coordinates.
     */
    private boolean flipped = false;        //flip drawing coordinates to viewer side
    private boolean showSymbols = true;     //draw symbol labels of the cast table
    private boolean useDefaultColor = true; //black or per-performer color
    private boolean showIndices = false;    //draw performer arrows
    private boolean scaleCurves = true;     //scale image annotation sizes
    private boolean showOverlays = true;    //display annotation objects
    private int markerSize = 2;             //marker oval width attribute
    /**
     * Kept as markerSize/2 by setMarker; for example a size of 5 gives a radius of 2, so the oval
     * is centered within one pixel.
     */
    private int markerRadius = 1;           //half of marker size for centers
    private Color markerColor = Color.black;//marker fill color attribute
    private Font labelFont;                 //symbol text label font
    private Font numberFont;                //marcher number symbol font
    /**
     * 'L' includes the viewport bottom, 'P' this page, 'S' the second page, 'T' image annotations;
     * an empty string skips fitting entirely.
     */
    private String elementFlags = "";       //letters selecting what the view is fitted to
    private boolean showWatermark;          //always paint the watermark

    //highlight display state
    private Point2[] outlinePoints = null;  //path drawn in red
    private Point2 anchorPoint = null;      //position of last selected performer
    /**
     * -1 means nothing is selected; set together with anchorPoint by selectItem.
     */
    private short selectedIndex = -1;       //index of last selected performer

    /**
     * Default constructor.
     */
    public DrillChartPanel() {
        try {
            initComponents();
        }
        catch(Exception ex) {
            ex.printStackTrace(); }
    }

    /**
     * Constructs a page layer panel under a drill model that is
     * provided externally.
     * @param drillModel Reference to the drill.
     * @param pageIndex Page index inside the page list to be drawn.
     * @param secondPageIndex The next page for possible track display.
     * @param chartMode The style to use for track display.
     * @param showWatermark Whether the watermark is always painted.
     */
    public DrillChartPanel(Drill drillModel, int pageIndex, int secondPageIndex, int chartMode, boolean showWatermark) {
        this.drillModel = drillModel;       //specify the drill model by reference
        this.pageIndex = pageIndex;         //draw performer positions at page
        this.secondPageIndex = secondPageIndex; //track cues until next page after this one
        this.chartMode = chartMode;         //track page style
        this.showWatermark = showWatermark;

        // Printing paints straight into the printer graphics, so the panel keeps no off-screen
        // buffer and is transparent.
        setDoubleBuffered(false);
        setOpaque(false);
        setLayout(null);

        // Fonts are cached at the current scale; setScale rebuilds them whenever the scale
        // changes.
        labelFont = drillModel.scaledLabelFont(scale);
        numberFont = drillModel.scaledSymbolFont(scale);
    }

    /**
     * Empty component setup.
     * @throws Exception Declared for the default constructor.
     */
    private void initComponents() throws Exception { }

    /**
     * Adjust the size and position of the display to the elements
     * selected by the element flags.
     */
    private void fitToBounds() {
        //Bounds
        float left = Float.MAX_VALUE;
        // Starting from the extreme floats lets the first point seen set every bound; if no flag
        // adds a point the bounds stay inverted.
        float right = -Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;

        //Include the bottom edge of the viewport
        if (elementFlags.indexOf('L') != -1)
            bottom = viewport.getBottom() + 1.5f;

        //Fit ranges for current page
        if (elementFlags.indexOf('P') != -1) {
            PageList plist = drillModel.pageAt(pageIndex);
            int count = plist.size();
            for (int i = 0; i < count; i++) {
                Performer pf = plist.getItem(i);
                // Hidden performers are left out so they do not widen the fitted area.
                if (pf.isHidden())
                    continue;
                if (left > pf.position.x) left = pf.position.x;
                if (right < pf.position.x) right = pf.position.x;
                if (top > pf.position.y) top = pf.position.y;
                if (bottom < pf.position.y) bottom = pf.position.y;
            }
        }

        //Fit ranges for next page
        if (elementFlags.indexOf('S') != -1 && secondPageIndex != -1) {
            PageList plist = drillModel.pageAt(secondPageIndex);
            int count = plist.size();
            for (int i = 0; i < count; i++) {
                Performer pf = plist.getItem(i);
                if (pf.isHidden())
                    continue;
                if (left > pf.position.x) left = pf.position.x;
                if (right < pf.position.x) right = pf.position.x;
                if (top > pf.position.y) top = pf.position.y;
                if (bottom < pf.position.y) bottom = pf.position.y;
            }
        }

        //Fit ranges for image annotations
        if (elementFlags.indexOf('T') != -1) {
            PageList plist = drillModel.pageAt(pageIndex);
            PropertyList rlist = plist.ensureAnnotations();
            if (rlist != null) {
                int rcount = rlist.size();
                for (int j = 0; j < rcount; j++) {
                    Effect item = rlist.findByKey(j);
                    if (item == null)
                        continue;
                    // Applies the coordinate system so the image points are current before they
                    // are read.
                    item.applyTo(coordinates);
                    // Flag 2 marks an image item; only these are cast to ImageItem and have their
                    // points read.
                    if (item.hasFlag(2)) {
                        Point2[] points = ((ImageItem)item).points;
                        for (int k = 0; k < points.length; k++) {
                            if (left > points[k].x) left = points[k].x;
                            if (right < points[k].x) right = points[k].x;
                            if (top > points[k].y) top = points[k].y;
                            if (bottom < points[k].y) bottom = points[k].y;
                        }
                    }
                }
            }
        }

        //Fit to bounding box with margins
        coordinates.fitToBounds(left, top, right, bottom, 2.5f);

        //Center the view on the bounds
        int x = new Float(left + right).intValue() / 2;
        int y = new Float(top + bottom).intValue() / 2;
        // The offset sign follows the flip so the center of the bounds lands on the view origin
        // either way.
        if (flipped)
            coordinates.setOffset(x, y);
        else
            coordinates.setOffset(-x, -y);

        //Refresh the screen coordinates of the viewport
        viewport.updateScreenCoords();
    }

    /**
     * Draw the props and curves of a page.
     * @param g The graphics context for the panel.
     * @param plist The page of data to be painted.
     */
    private void paintPageObjects(Graphics g, PageList plist) {

        //Annotations of the page
        PropertyList rlist = plist.ensureAnnotations();
        // A page with no annotations draws nothing here.
        if (rlist == null)
            return;
        g.setColor(Color.black);

        //Draw interactive elements
        int count = rlist.size();
        for (int i = 0; i < count; i++) {
            Effect item = rlist.findByKey(i);
            if (item == null)
                continue;

            //Props
            if (item.getFlags() == 4) {
                Prop prop = (Prop)item;
                prop.applyTo(coordinates);
                prop.paintOnLayer(g, plist, coordinates);
            }

            //Curves
            if (item.getFlags() == 8) {
                Curve curve = (Curve)item;
                curve.applyTo(coordinates);
                curve.paintOnLayer(g, plist, coordinates);
            }
        }
    }

    /**
     * Paint the props, curves and performer symbols of the current page.
     * Performers are drawn in black unless per-performer colors are enabled.
     * @param g The graphics context to draw on.
     */
    private void paintPageItems(Graphics g) {

        //fetch symbol item and marcher lists
        PageList plist = drillModel.pageAt(pageIndex);
        if (plist == null) return;
        // Every paint step sets the inversion again, because paintWatermark clears it.
        coordinates.setInverted(flipped);

        //draw backdrop first then number symbols
        paintPageObjects(g, plist);
        int count = plist.size();

        //marker symbol labels
        if (showSymbols) {
            ItemList symbols = drillModel.getCastTable();
            Performer pf;
            g.setFont(labelFont);
            g.setColor(Color.black);
            for (int i = 0; i < count; i++) {
                pf = plist.getItem(i);
                // The screen point is updated for the current coordinates before the label is
                // drawn there.
                pf.updateScreenPoint(coordinates);
                symbols.paintItemPlain(g, coordinates, pf, drillModel.labelBold); } }

        //textual marker labels
        g.setFont(numberFont);
        FontMetrics met = g.getFontMetrics();
        Performer pf; int fx, fy;
        // Half the ascent, minus one, centers the digits vertically on the performer point.
        fy = met.getAscent()/2 - 1;
        g.setColor(Color.black);
        for (int i = 0; i < count; i++) {
            pf = plist.getItem(i);
            pf.updateScreenPoint(coordinates);
            // With per-performer color on, the color stays set for each later performer until the
            // next setColor call.
            if (!useDefaultColor)
                g.setColor(plist.getColor(pf));
            // Half the text width centers the symbol horizontally.
            fx = met.stringWidth(pf.symbol + "")/2;
            pf.drawSymbol(g, coordinates, fx, fy);
            if (showIndices)
                pf.drawArrow(g, coordinates, 0);
            pf.drawDiamond(g, coordinates);
        }
    }

    /**
     * Paints a watermark over the chart.
     * @param g Reference to the drawing context.
     */
    private void paintWatermark(Graphics g) {
        // The watermark is always drawn unflipped so its text reads the right way.
        coordinates.setInverted(false);
        // Pixels in 10 units; the white box is 5 by 2 of these, for example 50 by 20 units.
        int rsize = new Float(coordinates.pixelsPerUnitX*10.0f).intValue();
        Point pt = coordinates.toScreen(new Point2(-25.0f, -10.0f));
        g.setColor(Color.white);
        // The +1 and -1 keep a one-pixel inset inside the box.
        g.fillRect(pt.x+1, pt.y+1, rsize*5-1, rsize*2-1);
        g.setColor(Color.black);
        g.setFont(new Font("Dialog", Font.BOLD, 72));
        FontMetrics met = g.getFontMetrics();
        pt = coordinates.toScreen(new Point2(0.0f, 0.0f));
        // Centers on the width of one resource string but draws another; both sit at the view
        // origin.
        int x = pt.x - met.stringWidth(StringResources.getText("printer.DrillChart.3"))/2;
        int y = pt.y + (met.getAscent()-met.getLeading())/2;
        g.drawString(StringResources.getText("printer.DrillChart.4"), x, y);
    }

    /**
     * Paint all the annotation objects of the current page, including images, props, curves, etc.
     * Image sizes are scaled with the panel scale when enabled.
     * @param g The graphics context to draw on.
     */
    private void paintObjects(Graphics g) {

        //Ensure active and has items to draw
        if (!showOverlays) return;
        PageList plist = drillModel.pageAt(pageIndex);
        if (plist == null) return;
        PropertyList rlist = plist.ensureAnnotations();
        if (rlist == null) return;

        //Prepare graphics and draw all annotation items
        coordinates.setInverted(flipped);
        g.setColor(Color.black);
        int count = rlist.size();
        for (int i = 0; i < count; i++) {
            Effect item = rlist.findByKey(i);
            if (item == null)
                continue;
            item.applyTo(coordinates);
            // The image size is scaled only for this paint call and then put back, so the stored
            // model size stays unchanged.
            if (scaleCurves && item.hasFlag(2)) {
                ImageItem image = (ImageItem)item;
                int tmp = image.fontSize;
                image.fontSize = Math.round(image.fontSize*scale);
                item.paint(g, coordinates);
                image.fontSize = tmp;
            } else if (item.hasFlag(4) | item.hasFlag(8))
                item.paintOnLayer(g, plist, coordinates);
            else item.paint(g, coordinates);
        }
    }

    /**
     * Paints a marker dot at each performer position of a page.
     * @param g Graphics context to paint on.
     * @param page Page index to get positions from.
     */
    private void paintPoints(Graphics g, int page) {

        //get the page, nothing to do if missing
        PageList plist = drillModel.pageAt(page);
        if (plist == null) return;

        //consider color parameter
        if (!useDefaultColor)
            g.setColor(markerColor);
        else g.setColor(Color.black);

        //update offsets and get positions for each
        coordinates.setInverted(flipped);
        int count = plist.size();
        for (int i = 0; i < count; i++) {
            Performer pf = plist.getItem(i);
            pf.updateScreenPoint(coordinates);
            // The screen point is read only after updateScreenPoint has refreshed it.
            Point p = pf.getScreenPoint(coordinates);
            g.fillOval(p.x - markerRadius, p.y - markerRadius, markerSize, markerSize);
        }
    }

    /**
     * Draws the outline path in red, with a square at its start and a
     * filled circle at its end unless the selected performer is there.
     * @param g Reference to the current drawing context.
     */
    private void paintPath(Graphics g) {
        if (outlinePoints == null) return;
        int count = outlinePoints.length;
        if (count == 0) return;

        // The selected performer's screen point is used to avoid drawing end marks over the
        // selection circle; with no performer (0,0) is used.
        Performer curf = drillModel.getItemByType(selectedIndex, pageIndex);
        Point pc = new Point(0, 0);
        if (curf != null)
            pc = curf.getScreenPoint(coordinates);

        int MARK_SIZE = 20;
        int MARK_HALF = MARK_SIZE/2;

        g.setColor(Color.red);
        // Starts at 1 so each segment joins a point to the one before it; a single point draws no
        // line.
        for (int i = 1; i < count; i++) {
            Point p0 = coordinates.toScreen(outlinePoints[i]);
            Point p1 = coordinates.toScreen(outlinePoints[i-1]);
            g.drawLine(p0.x, p0.y, p1.x, p1.y);
        }

        Point p = coordinates.toScreen(outlinePoints[0]);
        // Skips the start square when the selected performer stands at the start point.
        if (!pc.equals(p))
            g.drawRect(p.x - MARK_HALF, p.y - MARK_HALF, MARK_SIZE, MARK_SIZE);

        p = coordinates.toScreen(outlinePoints[count - 1]);
        if (!pc.equals(p))
            g.fillOval(p.x - MARK_HALF, p.y - MARK_HALF, MARK_SIZE, MARK_SIZE);
    }

    /**
     * Draws tiny dots at the performer positions of an intermediate page.
     * @param g Graphics context to paint on.
     * @param page Page index to get positions from.
     */
    private void paintTicks(Graphics g, int page) {
        PageList plist = drillModel.pageAt(page);
        if (plist == null) return;
        if (!useDefaultColor)
            g.setColor(markerColor);
        else g.setColor(Color.black);
        coordinates.setInverted(flipped);
        int count = plist.size();
        for (int i = 0; i < count; i++) {
            Performer pf = plist.getItem(i);
            pf.updateScreenPoint(coordinates);
            Point p = pf.getScreenPoint(coordinates);
            // Ticks are 2 by 1 pixels at the point, not centered, so they stay smaller than the
            // markers.
            g.fillOval(p.x, p.y, 2, 1); }
    }

    /**
     * Draws small fixed shapes under the marchers.
     * @param g Graphics context to paint on.
     * @param page Page index to get positions from.
     * @param diam Diameter of the marker oval.
     */
    private void paintMarkers(Graphics g, int page, int diam) {

        //get the specified page, early chance to cancel quickly
        PageList plist = drillModel.pageAt(page);
        if (plist == null) return;

        //change color
        if (!useDefaultColor)
            g.setColor(markerColor);
        else g.setColor(Color.black);

        //update offsets and get positions for each
        coordinates.setInverted(flipped);
        int count = plist.size();
        for (int i = 0; i < count; i++) {
            Performer pf = plist.getItem(i);
            pf.updateScreenPoint(coordinates);
            Point p = pf.getScreenPoint(coordinates);
            // Integer halving centers odd diameters to within a pixel; for example 6 gives an
            // offset of 3.
            g.fillOval(p.x - diam/2, p.y - diam/2, diam, diam);
        }
    }

    /**
     * Draws a marker at the current anchor point, if it is defined.
     * The marker consists of a red circle with a continuous line
     * of a given thickness, circling the given position.
     * @param g Reference to the current drawing context.
     */
    private void paintSelection(Graphics g) {
        if (anchorPoint == null) return;
        int SIZE_HALF = 15;
        int WIDTH = 4;
        int SIZE = SIZE_HALF * 2;
        Point p = coordinates.toScreen(anchorPoint);
        g.setColor(Color.red);
        // Draws WIDTH nested ovals, each one pixel inward, to make a 4-pixel-thick ring 30 pixels
        // across.
        for (int i = 0; i < WIDTH; i++)
            g.drawOval(p.x - SIZE_HALF + i, p.y - SIZE_HALF + i, SIZE - i*2, SIZE - i*2);
    }

    /**
     * Prints this panel on a printer port of some kind.
     * @param g Graphics port for the printing device.
     */
    @Override
    public void print(Graphics g) {

        //adjust origin to fill the element area
        if (elementFlags.length() > 0)
            fitToBounds();

        //draw the viewport representation
        if (viewport != null) {
            viewport.updateImageBounds();
            viewport.drawAll(g); }

        //draw the page objects in the set
        paintPageItems(g);
        if (showMarkers)
            paintMarkers(g, pageIndex, 6);

        // Ticks mark every page strictly between the two pages, in either order; for example pages
        // 3 and 7 tick 4, 5 and 6.
        if (chartMode == Property.ALL_PATHS && secondPageIndex != -1)
            for (int i = Math.min(pageIndex, secondPageIndex) + 1; i < Math.max(pageIndex, secondPageIndex); i++)
                paintTicks(g, i);

        //draw the next page after the set
        paintPoints(g, secondPageIndex);

        //consider flag for midpoint line to display
        if (chartMode == Property.PATH_MIDPOINT)
            paintPoints(g, Math.round((pageIndex + secondPageIndex)/2));

        //annotations and red markings
        paintObjects(g);
        // The red path and selection are drawn after everything else so nothing covers them.
        paintPath(g);
        paintSelection(g);

        if (drillModel.flagLock | showWatermark)
            paintWatermark(g);
    }

    /*
    ** Accessors
     */

    public void setViewport(ElementList viewport) {
        this.viewport = viewport;
        // The coordinate system comes from the viewport, so a null viewport here throws.
        this.coordinates = viewport.getModel();
    }

    public ElementList getViewport() {
        return viewport;
    }

    public void setShowMarkers(boolean showMarkers) {
        this.showMarkers = showMarkers;
    }

    public void setShowSymbols(boolean showSymbols) {
        this.showSymbols = showSymbols;
    }

    public void setUseDefaultColor(boolean useDefaultColor) {
        this.useDefaultColor = useDefaultColor;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setScaleCurves(boolean scaleCurves) {
        this.scaleCurves = scaleCurves;
    }

    public void setShowOverlays(boolean showOverlays) {
        this.showOverlays = showOverlays;
    }

    public void setShowIndices(boolean showIndices) {
        this.showIndices = showIndices;
    }

    public void setElements(boolean visible, String elements) {
        // Hiding clears the flags, so print skips fitting.
        if (!visible) elementFlags = "";
        else elementFlags = elements;
    }

    public void setMarker(Color color, int size) {
        this.markerColor = color;
        this.markerSize = size;
        // The radius is recomputed here, so size and radius stay consistent.
        markerRadius = markerSize/2;
    }

    //updates the cached symbol fonts
    public void setScale(float scale) {
        this.scale = scale;
        labelFont = drillModel.scaledLabelFont(this.scale);
        numberFont = drillModel.scaledSymbolFont(this.scale);
    }

    /**
     * Sets the points of the path drawn in red.
     * Set to null to disable painting.
     * @param points Points of the path.
     */
    public void setOutline(Point2[] points) {
        this.outlinePoints = points;
    }

    /**
     * Selects the performer with the given number on the current page;
     * its position is circled in red. Clears the selection if there is
     * no such performer.
     */
    public void selectItem(short marchNo) {
        // Throws if the current page is missing; a missing performer clears the selection.
        Performer curf = drillModel.pageAt(pageIndex).findByKey(marchNo);
        if (curf == null) {
            this.anchorPoint = null;
            this.selectedIndex = -1;
        } else {
            // The anchor holds the performer's position object as it is now, so it follows later
            // changes to that object.
            this.anchorPoint = curf.position;
            this.selectedIndex = marchNo;
        }
    }
}
