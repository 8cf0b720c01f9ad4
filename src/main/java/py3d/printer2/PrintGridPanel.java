package py3d.printer2;

import app.axis.ElementList;
import app.axis.GridView;
import app.curve.Drill;
import app.curve.Effect;
import app.curve.ImageItem;
import app.curve.ItemList;
import app.curve.PageList;
import app.curve.Performer;
import app.curve.Property;
import app.curve.PropertyList;
import app.format.Point2;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;

/**
 * Panel that prints one page of a drill: base items from the renderer, layered marks, labels,
 * symbols and optional path markers. All drawing happens in print(), which refits the view first
 * when custom text is set.
 */
public class PrintGridPanel extends JPanel
{
    private Drill model;
    private py3d.app.Application session;
    private int currentIndex;
    private int refIndex;
    private int drawMode;
    private boolean drawMarker;

    private ElementList renderer = null;

    private GridView view;

    private float fontScale = 1f;
    private boolean drawHighlight = false;
    private boolean centered = false;

    private boolean showLines = true;
    private boolean useCustomColor = true;
    private boolean showSymbols = true;
    private boolean showMarks = true;
    private boolean showExtras = false;

    private int markerSize = 2;
    private int markerRadius = 1;
    private Color customColor = Color.black;

    private Font labelFont;
    private Font valueFont;

    private String text = "";

    private boolean fixedLineWidthEnabled = false;
    private int fixedLineWidth = 10;


    /**
     * Creates a new PrintGridPanel
     */
    public PrintGridPanel(Drill model, py3d.app.Application session, int currentIndex, int refIndex, int drawMode, boolean drawMarker)
    {
	this.model = model;
	this.session = session;
	this.currentIndex = currentIndex;
	this.refIndex = refIndex;
	this.drawMode = drawMode;
	this.drawMarker = drawMarker;

	view = new GridView(session.getPreferences().getArialFontFile());
	setDoubleBuffered(false);
	setOpaque(false);
	setLayout(null);
	labelFont = model.scaledLabelFont(fontScale);
	valueFont = model.scaledSymbolFont(fontScale);
    }


    /**
     * Sets the renderer for the PrintGridPanel and takes over the
     * renderer's view.
     */
    public void setRenderer(ElementList renderer)
    {
	this.renderer = renderer;
	this.view = renderer.getModel();
    }


    public void setHighlight(boolean value)
    {
	this.drawHighlight = value;
    }


    public void setShowLines(boolean value)
    {
	this.showLines = value;
    }


    public void setUseCustomColor(boolean value)
    {
	this.useCustomColor = value;
    }


    public void setCentered(boolean value)
    {
	this.centered = value;
    }


    public void setShowSymbols(boolean value)
    {
	this.showSymbols = value;
    }


    public void setShowMarks(boolean value)
    {
	this.showMarks = value;
    }


    public void setShowExtras(boolean value)
    {
	this.showExtras = value;
    }


    /**
     * Sets custom text for this window. The 'flag' parameter is used
     * to specify whether the custom text should be used or wiped
     * out. 'text' lets the caller specify how the panel is zoomed
     * when printed:
     *
     * P zooms into the extents of positions on this panel
     * S zooms into the extents of positions on the ref panel
     * L adjusts max to take into account space used by labels too
     * T adjusts to take into account all image marks
     */
    public void setText(boolean flag, String text)
    {
	if (!flag) this.text = "";
	else this.text = text;
    }


    /**
     * Sets the color and size that drawn line-dots should take.
     */
    public void setMarker(Color customColor, int markerSize)
    {
	this.customColor = customColor;
	this.markerSize = markerSize;
	// Integer division: a size of 5 gives a radius of 2, so the oval is drawn from 2 pixels left
	// and up of the point.
	this.markerRadius = markerSize/2;
    }


    /**
     * Sets the font scale that should be used for displaying text on
     * this panel. The panel uses two fonts per the drill page type
     * preferences: the label font and the symbol font. Both of these
     * are scaled here.
     */
    public void setFontScale(float fontScale)
    {
	this.fontScale = fontScale;

	// A print size of zero keeps the font's own style and size scaled; a positive size gives plain
	// text at that size; a negative size gives bold text at its absolute value, e.g. -12 at scale
	// 0.5 gives bold 6.
	if (model.symbolPrintSize == 0)
	{
	    valueFont = model.symbolFont.deriveFont(model.symbolFont.getStyle(), model.symbolFont.getSize() * this.fontScale);
	}
	else if (model.symbolPrintSize > 0)
	{
	    valueFont = model.symbolFont.deriveFont(Font.PLAIN, model.symbolPrintSize * this.fontScale);
	}
	else
	{
	    valueFont = model.symbolFont.deriveFont(Font.BOLD, Math.abs(model.symbolPrintSize * this.fontScale));
	}

	if (model.labelPrintSize == 0)
	{
	    labelFont = model.labelFont.deriveFont(model.labelFont.getStyle(), model.labelFont.getSize() * this.fontScale);
	}
	else if (model.labelPrintSize > 0)
	{
	    labelFont = model.labelFont.deriveFont(Font.PLAIN, model.labelPrintSize * this.fontScale);
	}
	else
	{
	    labelFont = model.labelFont.deriveFont(Font.BOLD, Math.abs(model.labelPrintSize * this.fontScale));
	}
    }


    /**
     * Specifies if a fixed line width is sent to effects objects.
     */
    public void setFixedLineWidth(boolean enabled, int width)
    {
	fixedLineWidthEnabled = enabled;
	fixedLineWidth = width;
    }




    /**
     * method fitView
     *
     * Updates min and max panel coordinates based on values specified
     * in the custom text field.
     */
    private void fitView()
    {
	// Bounds start inverted so the first measured point sets them. If no option adds a point,
	// these extremes reach fitToBounds unchanged.
	float minX = Float.MAX_VALUE;
	float maxX = -Float.MAX_VALUE;
	float minY = Float.MAX_VALUE;
	float maxY = -Float.MAX_VALUE;

	// if LABELS are included, add 1.5 to max
	if (text.indexOf('L') != -1 && renderer != null) maxY = renderer.getBottom() + 1.5f;

	// if POSITIONS are included, add those to min and max
	if (text.indexOf('P') != -1)
	{
	    // Hidden performers are skipped so they do not widen the printed area.
	    PageList dot = model.pageAt(currentIndex);
	    int dotCnt = dot.size();
	    Performer mark;
	    for (int i = 0; i < dotCnt; i++)
	    {
		mark = dot.getItem(i);
		if (!mark.isHidden())
		{
		    if (minX > mark.position.x) minX = mark.position.x;
		    if (maxX < mark.position.x) maxX = mark.position.x;
		    if (minY > mark.position.y) minY = mark.position.y;
		    if (maxY < mark.position.y) maxY = mark.position.y;
		}
	    }
	}

	// if REF POSITIONS are included, add those to min and max
	if (text.indexOf('S') != -1 && refIndex != -1)
	{
	    PageList dot = model.pageAt(refIndex);
	    int dotCnt = dot.size();
	    Performer mark;
	    for (int i = 0; i < dotCnt; i++)
	    {
		mark = dot.getItem(i);
		if (!mark.isHidden())
		{
		    if (minX > mark.position.x) minX = mark.position.x;
		    if (maxX < mark.position.x) maxX = mark.position.x;
		    if (minY > mark.position.y) minY = mark.position.y;
		    if (maxY < mark.position.y) maxY = mark.position.y;
		}
	    }
	}

	// if ANNOTATIONS included, add those to min and max
	if (text.indexOf('T') != -1)
	{
	    PageList dot = model.pageAt(currentIndex);
	    PropertyList annotations = dot.ensureAnnotations();
	    if (annotations != null)
	    {
		int fxCnt = annotations.size();
		Effect currEff;
		for (int i = 0; i < fxCnt; i++)
		{
		    // configure the effect to be rendered
		    currEff = annotations.findByKey(i);
		    // Each effect is applied to the view before its points are read, the same order
		    // drawMarks and drawSymbols use.
		    currEff.applyTo(view);

		    // only image items (flag 2) have bounds to be measured
		    if (currEff.hasFlag(2))
		    {
			Point2[] pnts = ((ImageItem)currEff).points;
			for (int j = 0; j < pnts.length; j++)
			{
			    if (minX > pnts[j].x) minX = pnts[j].x;
			    if (maxX < pnts[j].x) maxX = pnts[j].x;
			    if (minY > pnts[j].y) minY = pnts[j].y;
			    if (maxY < pnts[j].y) maxY = pnts[j].y;
			}
		    }
		}
	    }
	}

	// fit the view to the bounds with a margin
	view.fitToBounds(minX, minY, maxX, maxY, 2.5f);

	// offset fit so as to be centered properly
	int centerX = (new Float(minX + maxX)).intValue()/2;
	int centerY = (new Float(minY + maxY)).intValue()/2;
	// The sign of the offset depends on the centered flag, which is also the X inversion state set
	// before drawing.
	if (!centered) view.setOffset(-centerX, -centerY);
	else view.setOffset(centerX, centerY);

	// Screen coordinates are recomputed after the view changes so the renderer draws at the new
	// fit.
	if (renderer != null) renderer.updateScreenCoords();
    }


    /**
     * method print
     *
     * Prints the appropriate data for this panel.
     */
    @Override
    public void print(Graphics g)
    {
	// Adjust min and max based on selected options
	if (text.length() > 0) fitView();

	// draw performer locations
	if (renderer != null)
	{
	    // always update the draw mark bounds
	    renderer.updateImageBounds();

	    // render base items
	    renderer.drawAll(g);
	}


	// draw the layered marks of this page
	drawMarks(g, currentIndex);

	// draw labels specifying dot names
	drawLabels(g, currentIndex);

	// draw highlight marks for these dots only
	if (drawHighlight) drawCircles(g, currentIndex, 6);

	// draw all dots between current and reference
	if ((drawMode == Property.ALL_PATHS) && (refIndex != -1))
	{
	    // Only pages strictly between the two indices are drawn; equal or adjacent indices draw
	    // nothing.
	    for (int j = Math.min(refIndex, currentIndex)+1; j < Math.max(refIndex, currentIndex); j++)
	    {
		drawPoints(g, j);
	    }
	}

	// draw path markers
	if (drawMarker) drawMarkers(g, refIndex);

	// if midpoint mode, draw those as well
	if (drawMode == Property.PATH_MIDPOINT) drawMarkers(g, Math.round((currentIndex + refIndex)/2));

	// draw the not-for-member legend if appropriate
	if (model.flagLock | session.getUpdater().isFeatureRestricted(py3d.app.LicenseManager.EDITION_NONE)) drawLegend(g);

	// draw the symbols *after* the path lines
	drawSymbols(g, currentIndex);
    }


    /**
     * This method draws labels at the locations.
     */
    private void drawLabels(Graphics g, int dotIndex)
    {
	// return if there is no such page
	PageList dot = model.pageAt(dotIndex);
	if (dot == null) return;

	// mark current renderer X inversion state
	view.setInverted(centered);

	int dotCnt = dot.size();
	Performer mark;

	if (showLines)
	{
	    // get the cast table that paints the label lines
	    ItemList castTable = model.getCastTable();

	    // first, draw all label-lines
	    g.setFont(labelFont);
	    // Label lines are always black, whatever the custom color setting.
	    g.setColor(Color.black);
	    for (int i = 0; i < dotCnt; i++)
	    {
		mark = dot.getItem(i);
		mark.updateScreenPoint(view);
		castTable.paintItemPlain(g, view, mark, model.labelBold);
	    }
	}

	// next, draw position marks
	g.setFont(valueFont);
	FontMetrics fm = g.getFontMetrics();
	// Half the ascent less one pixel, passed with half the symbol width so the symbol is centered
	// on its point.
	int dy = fm.getAscent()/2 - 1;
	g.setColor(Color.black);
	for (int i = 0; i < dotCnt; i++)
	{
	    // draw the position mark
	    mark = dot.getItem(i);
	    mark.updateScreenPoint(view);
	    // With custom color off, each mark takes its page color; with it on, all stay black.
	    if (!useCustomColor) g.setColor(dot.getColor(mark));
	    int dx = fm.stringWidth(mark.symbol+"")/2;
	    mark.drawSymbol(g, view, dx, dy);

	    // If extras are enabled, draw the arrow
	    if (showExtras)
	    {
		mark.drawArrow(g, view, 0);
	    }
	    mark.drawDiamond(g, view);
	}
    }


    /**
     * Draws the Not-For Member Legend.
     */
    private void drawLegend(Graphics g)
    {
	// mark current renderer X inversion state
	view.setInverted(false);

	// figure the location of the legend first (at bottom)
	int boxSize = new Float(view.pixelsPerUnitX * 10f).intValue();
	// The box is placed from a fixed model coordinate and sized from the horizontal scale: 10
	// units per cell, five cells wide and two high, inset one pixel inside the outline.
	Point nePoint = view.toScreen(new Point2(-25f, -10f));

	// draw a box (white field, black outline)
	g.setColor(Color.white);
	g.fillRect(nePoint.x+1, nePoint.y+1, boxSize*5-1, boxSize*2-1);
	g.setColor(Color.black);

	// figure offset required to center framed text
	g.setFont(new Font("Dialog", Font.BOLD, 72));
	FontMetrics fm = g.getFontMetrics();
	Point nwPoint = view.toScreen(new Point2(0f, 0f));
	int x = nwPoint.x - fm.stringWidth(StringResources.getText("printer.PrintGridPanel.4"))/2;
	int y = nwPoint.y + (fm.getAscent() - fm.getLeading())/2;
	g.drawString(StringResources.getText("printer.PrintGridPanel.5"), x, y);
    }


    /**
     * This method renders the layered effects (flags 4 and 8)
     * present in this page's dot.
     */
    private void drawMarks(Graphics g, int dotIndex)
    {
	// Only effects with flag 4 or 8 are painted here; drawSymbols skips them so they are not
	// painted twice.
	if (!showMarks) return;

	PageList dot = model.pageAt(dotIndex);
	if (dot == null) return;

	// get the properties list holding all effects
	PropertyList annotations = dot.ensureAnnotations();
	if (annotations == null) return;

	// mark current renderer X inversion state
	view.setInverted(centered);

	// paint all labeled items to this context
	g.setColor(Color.black);
	int fxCnt = annotations.size();
	Effect currEff;
	for (int i = 0; i < fxCnt; i++)
	{
	    // configure the effect to be rendered
	    currEff = annotations.findByKey(i);
	    currEff.applyTo(view);

	    // paint the flag 4 and flag 8 items on their layer
	    if (currEff.hasFlag(4))
	    {
		// An effect with both flags 4 and 8 is painted on its layer twice.
		currEff.paintOnLayer(g, dot, view);
	    }

	    if (currEff.hasFlag(8))
	    {
		currEff.paintOnLayer(g, dot, view);
	    }
	}
    }


    /**
     * This method renders image objects and all other effects not
     * drawn by drawMarks present in this page's dot.
     */
    private void drawSymbols(Graphics g, int dotIndex)
    {
	if (!showSymbols) return;

	// return if there is no such page
	PageList dot = model.pageAt(dotIndex);
	if (dot == null) return;

	// get the properties list holding all effects
	PropertyList annotations = dot.ensureAnnotations();
	if (annotations == null) return;

	// mark current renderer X inversion state
	view.setInverted(centered);

	// paint all labeled items to this context
	g.setColor(Color.black);
	int fxCnt = annotations.size();
	Effect currEff;
	for (int i = 0; i < fxCnt; i++)
	{
	    // configure the effect to be rendered
	    currEff = annotations.findByKey(i);
	    currEff.applyTo(view);

	    // paint all image items
	    if (currEff.hasFlag(2))
	    {
		// scale the line width to the frame width
		ImageItem symbol = (ImageItem)currEff;
		// The original width is kept so the shared effect is restored after this print.
		int lWidth = symbol.fontSize;
		float scale = ImageItem.scaleForWidth(session.getDialogs().getFrame().getWidth());
		// The width is scaled from the application frame width, then replaced by the fixed width
		// or raised to at least 10.
		symbol.fontSize = Math.round(symbol.fontSize * scale);

		// use the fixed line width if enabled, else at least 10
		if (this.fixedLineWidthEnabled)
		{
		    symbol.fontSize = this.fixedLineWidth;
		}
		else if (symbol.fontSize < 10)
		{
		    symbol.fontSize = 10;
		}

		// paint and restore original line width
		currEff.paint(g, view);
		symbol.fontSize = lWidth;
	    }
	    // items drawn by drawMarks are skipped
	    else if (!currEff.hasFlag(4) && !currEff.hasFlag(8))
	    {
		// paint all other items
		currEff.paint(g, view);
	    }
	}
    }


    /**
     * This draws a line-dot for each position of the indicated page.
     */
    private void drawMarkers(Graphics g, int dotIndex)
    {
	// return if there is no such page
	PageList dot = model.pageAt(dotIndex);
	if (dot == null) return;

	// choose the appropriate color set to use
	if (!useCustomColor) g.setColor(customColor);
	else g.setColor(Color.black);

	// draw each as a small circle
	view.setInverted(centered);
	int dotCnt = dot.size();
	Performer mark;
	java.awt.Point spot;
	for (int i = 0; i < dotCnt; i++)
	{
	    // get the next located position
	    mark = dot.getItem(i);
	    mark.updateScreenPoint(view);
	    spot = mark.getScreenPoint(view);

	    // Width and height are markerSize while the offset is markerRadius, so odd sizes sit one
	    // pixel off center.
	    g.fillOval(spot.x-markerRadius, spot.y-markerRadius, markerSize, markerSize);
	}
    }


    /**
     * Draws a small dot at each position of the indicated page.
     */
    private void drawPoints(Graphics g, int dotIndex)
    {
	// return if there is no such page
	PageList dot = model.pageAt(dotIndex);
	if (dot == null) return;

	// choose the appropriate color set to use
	if (!useCustomColor) g.setColor(customColor);
	else g.setColor(Color.black);

	// draw each as a small circle
	view.setInverted(centered);
	int dotCnt = dot.size();
	Performer mark;
	java.awt.Point spot;
	for (int i = 0; i < dotCnt; i++)
	{
	    // get the next located position
	    mark = dot.getItem(i);
	    mark.updateScreenPoint(view);
	    spot = mark.getScreenPoint(view);

	    // draw a small dot for each
	    g.fillOval(spot.x, spot.y, 2, 1);
	}
    }


    /**
     * This method renders circle accents specifying dots. The size is
     * the specified diameter.
     */
    private void drawCircles(Graphics g, int dotIndex, int size)
    {
	// return if there is no such page
	PageList dot = model.pageAt(dotIndex);
	if (dot == null) return;
	// Integer halving: a diameter of 6 centers each circle on its point.
	int rad = size/2;

	// choose the approriate color set to use
	if (!useCustomColor) g.setColor(customColor);
	else g.setColor(Color.black);

	// draw a filled circle at each
	view.setInverted(centered);
	int dotCnt = dot.size();
	Performer mark;
	java.awt.Point spot;
	for (int i = 0; i < dotCnt; i++)
	{
	    // get the next marked position
	    mark = dot.getItem(i);
	    mark.updateScreenPoint(view);
	    spot = mark.getScreenPoint(view);

	    // draw the next circle
	    g.fillOval(spot.x-rad, spot.y-rad, size, size);
	}
    }

}
