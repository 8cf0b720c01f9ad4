/*
 * Represents one line on a plot's axis grid and draws it, either onto an AWT Graphics or as Jazz3d
 * Object3d primitives. Each instance is a tick, major tick, grid line, medium tick or frame break,
 * placed at a data value with an orientation. The ElementList it holds supplies the screen bounds,
 * scale, label colour and the sibling ticks. Grid and medium-tick types scan those siblings to
 * mark where crossing lines meet. updatePosition must run before any Graphics drawing, because
 * position stays 0 until then; the 3D methods work from value directly.
 */
package app.axis;

import com.sygem.jazz3d3.Object3d;
import com.sygem.jazz3d3.primitive.Text3d;

import com.sygem.jazz3d3.primitive.Line3d;
import com.sygem.jazz3d3.LineRenderer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Vector;

// -----------------------------------------------------------------------------
/**
	A draw object for a single axis tick.
	
*/

public class AxisTick {
	
	
	public static int HORIZONTAL = 0;
	public static int VERTICAL = 1;
	
	/**
	 * Type codes that draw, drawWithColor and getObject3ds branch on; they share numeric values
	 * with the orientation codes, so the two sets are only meaningful in their own field.
	 */
	public static int TICK = 0;
	public static int MAJOR_TICK = 1;
	public static int GRID = 2;
	public static int MEDIUM_TICK = 3;
	public static int FRAME = 4;
	
	/**
	 * Pixel coordinate set by updatePosition: a y for HORIZONTAL lines and an x for VERTICAL ones.
	 */
	private int position;
	private int orientation;
	private int type;
	private float value;
	private Color color;
	private String label;
	private ElementList axis;
	private boolean labelVisible = true;
	
	/**
	 * Leaves label null, which drawLabel treats as having no label.
	 */
	public AxisTick(ElementList ax, int orientation, int type, Color c, float value) {
		this.value = value;
		this.orientation = orientation;
		this.type = type;
		color = c;
		this.axis = ax;
	}
	
	public AxisTick(ElementList ax, int orientation, int type, Color c, float value, String text, boolean visible) {
		this(ax,orientation,type,c,value);
		labelVisible = visible;
		label = text;
	}
	
	public AxisTick(ElementList ax, int orientation, int type, Color c, float value, String text) {
		this(ax, orientation, type, c, value, text, true);
	}
	
	/**
	 * Each glyph outline is rotated by angle about the translated origin, then shifted along the
	 * rotated y axis by its glyph y plus half its height; the translate is undone afterward, but
	 * the antialiasing hint stays on the Graphics.
	 */
	private void drawRotatedText(Graphics graphics, String text, double angle, int x, int y) {
		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.translate(x,y);
		GlyphVector vect = graphics.getFont().createGlyphVector(g2d.getFontRenderContext(), text);
		int nGlyph = vect.getNumGlyphs();
		for (int i=0; i<nGlyph; i++){
			Shape glyph = vect.getGlyphOutline(i);
			Point2D point = vect.getGlyphPosition(i);
			AffineTransform at = AffineTransform.getTranslateInstance(0,0);
			at.rotate(angle);
			at.translate(0, point.getY() + glyph.getBounds().height/2 );
			g2d.fill(at.createTransformedShape(glyph));
		}
		g2d.translate(-x, -y);
		
	}
	
	/**
	 * Draws short vertical bars every pixelsPerUnitX pixels outward from originX along the row for
	 * value, stopping once either side reaches a screen edge; if originX is already outside the
	 * edges nothing is drawn. For example, with pixelsPerUnitX 30, gap is 20, so the bars are 40
	 * px tall at x offsets 0, ±30, ±60 and so on.
	 */
	private void drawBreak(Graphics graphics) {
		int y = axis.model.originY + Math.round(value * axis.model.pixelsPerUnitY);
		int x = axis.model.originX;
		int x1 = x;
		int x2 = x;
		int step = 0;
		int diff = 0;
		int gap = Math.round(axis.model.pixelsPerUnitX*2.0f/3.0f);
		
		// The first pass has step 0, so both bars land on the origin; the pass that crosses an
		// edge still draws before the test stops the loop.
		while ((x1>axis.screenLeft) && (x2<axis.screenRight)) {
			diff = Math.round(step*axis.model.pixelsPerUnitX);
			x1 = x - diff;
			x2 = x + diff;
			graphics.drawLine(x1,y-gap,x1,y+gap);
			graphics.drawLine(x2,y-gap,x2,y+gap);
			step = step + 1;
		}
	}
	
	/**
	 * For each crossing TICK sibling, draws three parallel 20 px segments centred on the
	 * intersection, forming a mark about 3 px thick; s shifts the lines apart for shading passes.
	 * The colour passed to drawWithColor is overridden here by this tick's own colour.
	 */
	private void drawTicks(Graphics graphics, int s) {
		
		graphics.setColor(color);
		for (int i=0; i<axis.size(); i++) {
			AxisTick t = axis.getElement(i);
			if (t.type==TICK) {
				if ((t.orientation == HORIZONTAL) && (orientation == VERTICAL)) {
					graphics.drawLine(position+s,t.position - 10+s,position + s,t.position + 10+s);
					graphics.drawLine(position + 1+s,t.position - 10+s,position + 1+s,t.position + 10+s);
					graphics.drawLine(position - 1-s,t.position - 10+s,position - 1-s,t.position + 10+s);
				}
				if ((t.orientation == VERTICAL) && (orientation == HORIZONTAL)) {
					graphics.drawLine(t.position - 10,position+s,t.position + 10,position+s);
					graphics.drawLine(t.position - 10,position + 1+s,t.position + 10,position + 1+s);
					graphics.drawLine(t.position - 10,position - 1-s,t.position + 10,position - 1-s);
				}
			}
		}
	}
	
	/**
	 * Same as drawTicks but marks only MAJOR_TICK siblings, with shorter 16 px segments.
	 */
	private void drawSmallTicks(Graphics graphics, int s) {
		
		graphics.setColor(color);
		for (int i=0; i<axis.size(); i++) {
			AxisTick t = axis.getElement(i);
			if (t.type==MAJOR_TICK) {
				if ((t.orientation == HORIZONTAL) && (orientation == VERTICAL)) {
					graphics.drawLine(position+s,t.position - 8+s,position + s,t.position + 8+s);
					graphics.drawLine(position + 1+s,t.position - 8+s,position + 1+s,t.position + 8+s);
					graphics.drawLine(position - 1-s,t.position - 8+s,position - 1-s,t.position + 8+s);
				}
				if ((t.orientation == VERTICAL) && (orientation == HORIZONTAL)) {
					graphics.drawLine(t.position - 8,position+s,t.position + 8,position+s);
					graphics.drawLine(t.position - 8,position + 1+s,t.position + 8,position + 1+s);
					graphics.drawLine(t.position - 8,position - 1-s,t.position + 8,position - 1-s);
				}
			}
		}
	}
	
	private void drawLabel(Graphics graphics, int s) {
		
		if ((type == TICK) && labelVisible && (label != null)) {
			graphics.setColor(axis.getColor());
			FontMetrics fm = graphics.getFontMetrics();
			// Holds half the string width, so subtracting it centres the text on a point.
			int stringWidth = fm.stringWidth(label)/2;
			// Vertical offset that centres the text baseline on the line.
			int y = (fm.getAscent() - fm.getLeading())/2;
			// Vertical lines get a label near the bottom edge and another near the top. When
			// markFilled, the top one is turned by PI and anchored at +half width, so after
			// rotation it still spans the same centred range.
			if (orientation == VERTICAL) {
				int realPosition = position+s;
				int bottom = axis.screenBottom+s;
				drawRotatedText(graphics, label, 0, realPosition - stringWidth, bottom-axis.screenRadius);
				bottom = axis.screenTop + axis.screenMarkY+s;
				if (axis.markFilled) {
					drawRotatedText(graphics, label, Math.PI, realPosition + stringWidth, bottom);
				} else {
					drawRotatedText(graphics, label, 0, realPosition - stringWidth, bottom);
				}
			} else {
				graphics.drawString(label,axis.screenLeft+axis.screenMarkX-stringWidth+s,position+y+s);
				graphics.drawString(label,axis.screenRight-axis.screenMarkX-stringWidth+s,position+y+s);
			}
		}
	}
	
	/**
	 * Shaded version of draw. Unlike draw, MEDIUM_TICK lines get small crossing marks instead of a
	 * full line. Only TICK lines and TICK vertical lines take the offset s; the label is always
	 * drawn at offset 0.
	 */
	private void drawWithColor(Graphics graphics, int s, Color c) {
		
		graphics.setColor(c);
		if (type == FRAME) {
			drawBreak(graphics);
		} else if (type == GRID) {
			drawTicks(graphics,s);
		} else if (type == MEDIUM_TICK) {
			drawSmallTicks(graphics,s);
		} else if ((orientation == VERTICAL) && (type == MAJOR_TICK)) {
			graphics.drawLine(position,axis.screenTop,position,axis.screenBottom);
		} else if ((orientation == VERTICAL) && (type == TICK)) {
			graphics.drawLine(position+s,axis.screenTop,position+s,axis.screenBottom);
		} else if ((orientation == HORIZONTAL) && (type == TICK)) {
			graphics.drawLine(axis.screenLeft,position+s,axis.screenRight,position+s);
		} else if (orientation == HORIZONTAL) {
			graphics.drawLine(axis.screenLeft,position,axis.screenRight,position);
		}
		
		if (type == TICK) {
			drawLabel(graphics,0);
		}
	}
	
	/**
	 * Example: a HORIZONTAL tick at value 2.5 with pixelsPerUnitY 40 and originY 100 gets position
	 * round(100) + 100 = 200.
	 */
	public void updatePosition(GridView view) {
		if (orientation == HORIZONTAL) {
			position = Math.round(value*view.pixelsPerUnitY) + view.originY;
		}
		if (orientation == VERTICAL) {
			position = Math.round(value*view.pixelsPerUnitX) + view.originX;
		}
	}
	
	/**
		draws the axis and its ticks
	*/
	
	public void draw(Graphics graphics) {
		
		// Plain single pass: MEDIUM_TICK falls through to the orientation branches here and draws
		// a full-length line.
		graphics.setColor(color);
		if (type == FRAME) {
			drawBreak(graphics);
		} else if (type == GRID) {
			drawTicks(graphics,0);
		} else if (orientation == VERTICAL) {
			graphics.drawLine(position,axis.screenTop,position,axis.screenBottom);
		} else if (orientation == HORIZONTAL) {
			graphics.drawLine(axis.screenLeft,position,axis.screenRight,position);
		}
		
		if (type == TICK) {
			drawLabel(graphics,0);
		}
	}
	
	/**
		draws the axis and its ticks
	*/
	
	public void drawAt(Graphics graphics, int s) {
		drawWithColor(graphics,s,color);
	}
	
	/**
		draws the axis and its ticks
	*/
	
	public void drawWithShading(Graphics graphics, boolean direct) {
		
		// The loop runs for i = 1 and 2, blending each channel toward white by i/4. For a red of
		// 100, that gives 100 + 155*1/4 = 138, drawn twice at offset 0, then 100 + 310/4 = 177 at
		// offsets +1 and -1. The line body therefore appears only in the lightened shades.
		if (direct) {
			int steps = 4;
			int r,g,b;
			Color c;
			
			for (int i=1; i<steps-1; i++) {
				r = color.getRed() + ((255 - color.getRed()) * i / steps);
				g = color.getGreen() + ((255 - color.getGreen()) * i / steps);
				b = color.getBlue() + ((255 - color.getBlue()) * i / steps);
				c = new Color(r,g,b);
				drawWithColor(graphics,i-1,c);
				drawWithColor(graphics,1-i,c);
			}
		} else {
			drawAt(graphics,0);
		}
	}
	
	/**
		Method getOrientation
		
		@return  an int
		
	*/
	
	public int getOrientation() {
		return orientation;
	}
	
	/**
		Method isHorizontal
		
		@return  a boolean
		
	*/
	
	public boolean isHorizontal() {
		if (getOrientation() == HORIZONTAL) {
			return true;
		}
		return false;
	}
	
	/**
		Method getValue
		
		@return  a float
		
	*/
	
	public float getValue() {
		return value;
	}
	
	/**
		Method getLabel
		
		@return  a String
		
	*/
	
	public String getLabel() {
		return label;
	}
	
	/**
		Method getType
		
		@return  an int
		
	*/
	
	public int getType() {
		return type;
	}
	
	/**
		Method hasType
		
		@param t an int
		
		@return  a boolean
		
	*/
	
	public boolean hasType(int t) {
		if (getType() == t) {
			return true;
		}
		return false;
	}
	
	/**
	 * Each coordinate goes through unitsFromPixels, and y is negated first so that screen-down
	 * becomes scene-down; the segment lies at z = 0 in this tick's colour.
	 */
	private Line3d createLine(float x1, float y1, float x2, float y2) {
		float a1 = axis.unitsFromPixels(x1);
		float a2 = axis.unitsFromPixels(-y1);
		float a3 = axis.unitsFromPixels(x2);
		float a4 = axis.unitsFromPixels(-y2);
		
		Line3d l3d = new Line3d(a1,a2,0.0f,a3,a4,0.0f);
		LineRenderer lren = (LineRenderer) l3d.getRenderer();
		lren.setPenColour(color.getRed(),color.getGreen(),color.getBlue());
		return l3d;
	}
	
	/**
	 * Builds the full-length line from value and the axis bounds, negating y after conversion.
	 */
	private Line3d createAxisLine() {
		float x1,x2,y1,y2;
		
		if (orientation == VERTICAL) {
			x1 = axis.unitsFromPixels(value);
			y1 = -axis.unitsFromPixels(axis.top);
			x2 = x1;
			y2 = -axis.unitsFromPixels(axis.bottom);
		} else {
			y1 = axis.unitsFromPixels(value);
			x1 = axis.unitsFromPixels(axis.left);
			y1 = -y1;
			x2 = axis.unitsFromPixels(axis.right);
			y2 = y1;
		}
		
		Line3d l3d = new Line3d(x1,y1,0.0f,x2,y2,0.0f);
		LineRenderer lren = (LineRenderer) l3d.getRenderer();
		lren.setPenColour(color.getRed(),color.getGreen(),color.getBlue());
		return l3d;
	}
	
	/**
	 * 3D counterpart of drawTicks: for each crossing TICK sibling it adds two segments spanning
	 * the sibling's value plus or minus 1, the second shifted by 0.1 along this line's own
	 * coordinate to thicken the mark.
	 */
	private void addTickLines(Vector toVector) {
		for (int i=0; i<axis.size(); i++) {
			AxisTick t = axis.getElement(i);
			if (t.type == TICK) {
				if ((t.orientation == HORIZONTAL) && (orientation == VERTICAL)) {
					toVector.add( createLine(value,t.value-1.0f,value,t.value+1.0f) );
					toVector.add( createLine(value+0.1f,t.value-1.0f,value+0.1f,t.value+1.0f) );
				}
				if ((t.orientation == VERTICAL) && (orientation == HORIZONTAL)) {
					toVector.add( createLine(t.value-1.0f,value,t.value+1.0f,value) );
					toVector.add( createLine(t.value-1.0f,value+0.1f,t.value+1.0f,value+0.1f) );
				}
			}
		}
	}
	
	/**
	 * Places two label texts per line, mirroring drawLabel; only the bottom vertical one passes
	 * markFilled. A null result from createText3d is skipped.
	 */
	private void addLabels(Vector toVector) {
		float a1 = 0.0f;
		float a2 = 0.0f;
		
		if (orientation == VERTICAL) {
			a1 = axis.unitsFromPixels(value);
			a2 = axis.unitsFromPixels(axis.top + axis.markRadius);
			Text3d text = axis.createText3d(label,a1,a2,false);
			if (text != null) {
				toVector.add(text);
			}
			a1 = axis.unitsFromPixels(value);
			a2 = axis.unitsFromPixels(axis.bottom - axis.markY);
			
			text = axis.createText3d(label,a1,a2,axis.markFilled);
			if (text != null) {
				toVector.add(text);
			}
		} else {
			a1 = axis.unitsFromPixels(axis.left + axis.markX);
			a2 = axis.unitsFromPixels(value);
			Text3d text = axis.createText3d(label,a1,a2,false);
			if (text != null) {
				toVector.add(text);
			}
			a1 = axis.unitsFromPixels(axis.right - axis.markX);
			a2 = axis.unitsFromPixels(value);
			text = axis.createText3d(label,a1,a2,false);
			if (text != null) {
				toVector.add(text);
			}
		}
	}
	
	
	/**
	 * TICK and MAJOR_TICK yield their axis line and GRID yields crossing marks, while MEDIUM_TICK
	 * and FRAME yield no lines; TICK also adds labels when visible. With nothing collected, an
	 * empty array is returned.
	 */
	public Object3d[] getObject3ds() {
		Vector vec = new Vector();
		
		if (hasType(TICK) | hasType(MAJOR_TICK)) {
			vec.add( createAxisLine() );
		} else if (hasType(GRID)) {
			addTickLines(vec);
		}
		if (hasType(TICK) && labelVisible) {
			addLabels(vec);
		}
		
		Object3d[] o3ds = new Object3d[vec.size()];
		vec.copyInto(o3ds);
		return o3ds;
	}
}
