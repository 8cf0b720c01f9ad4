package app.geometry;

import com.sygem.jazz3d3.Object3d;
import com.sygem.jazz3d3.primitive.Cube3d;

import java.awt.Color;

/**
 * A performer shown in the perspective view: a marker object placed in the view's world, with the
 * label that carries its symbol and facing.
 */
public class AssignmentRow {
	/** A plain marker. */
	public static final int KIND_ONE = 1;
	/** A marker drawn with the performer's figurine. */
	public static final int KIND_TWO = 2;
	/** Screen pixels of the field per view unit, set when the view is sized. */
	public static double pixelScale = 1.0;

	public int kind = KIND_ONE;
	public final Label label = new Label();
	private final Object3d object;
	private boolean selected = false;
	private String visual;

	public static class Label {
		private char symbol;
		private int order;

		public void setSymbol(char symbol) {
			this.symbol = symbol;
		}

		public char getSymbol() {
			return symbol;
		}

		/** The facing sector the figurine is turned to. */
		public void setOrder(int order) {
			this.order = order;
		}
	}

	private AssignmentRow(double x, double y) {
		this(new Cube3d(x, -y, 0));
		// The scale is read once, when the row is built; a later change to pixelScale leaves this
		// row as it is.
		object.scaleObject(pixelScale, pixelScale, pixelScale);
	}

	/** A row for an object already built, such as a prop tile. */
	AssignmentRow(Object3d object) {
		// Objects passed in here are not scaled by pixelScale.
		this.object = object;
	}

	/** A plain marker in the given colour. */
	public static AssignmentRow create(MapView view, double x, double y, Color color) {
		AssignmentRow row = new AssignmentRow(x, y);
		row.setColor(color);
		return row;
	}

	/** A marker with the figurine named by the cast's visual description. */
	public static AssignmentRow create(MapView view, String visual, char symbol, double x, double y) {
		AssignmentRow row = new AssignmentRow(x, y);
		// A null visual gives a plain marker even through this factory. No colour is set here, so
		// the cube keeps its default.
		row.kind = visual == null ? KIND_ONE : KIND_TWO;
		row.visual = visual;
		row.label.setSymbol(symbol);
		return row;
	}

	/** Turns the figurine's shadow to the facing sector, at the given size. */
	public void setDepth(int facing, double size) {
		label.setOrder(facing);
		object.scaleObject(size, size, size);
	}

	public void setColor(Color color) {
		// A null colour leaves the object's colour unchanged.
		if (color != null)
			object.setColour(color.getRed(), color.getGreen(), color.getBlue());
	}

	public void setPosition(double x, double y) {
		// y is negated, so the world's y axis runs opposite to the caller's.
		object.setPosition(x, -y, 0);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getVisual() {
		return visual;
	}

	public Object3d getObject3d() {
		return object;
	}
}
