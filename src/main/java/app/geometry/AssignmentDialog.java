package app.geometry;

import com.sygem.jazz3d3.Object3d;
import com.sygem.jazz3d3.World;
import com.sygem.jazz3d3.primitive.Cube3d;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps the performer markers and prop tiles of the perspective view by id and puts their
 * objects into the view's world. A render pass clears the selection marks, marks what the page
 * still shows, and finishSprites removes the rest.
 */
public class AssignmentDialog {
	private final World world;
	/**
	 * Markers are keyed by Short id. The tiles table uses the same kind of key, and the two tables
	 * may share an id.
	 */
	private final Hashtable rows = new Hashtable();
	private final Hashtable tiles = new Hashtable();
	private final Cube3d cursor = new Cube3d(0, 0, 0);
	private boolean cursorShown = false;
	private int facing = 0;
	private double spriteSize = 1.0;

	public AssignmentDialog(World world) {
		this.world = world;
	}

	public void putRow(short id, AssignmentRow row) {
		// Replacing a marker first removes the old one's object from the world, so one id never
		// has two objects shown.
		AssignmentRow old = (AssignmentRow) rows.put(new Short(id), row);
		if (old != null)
			world.deleteObject(old.getObject3d().getID());
		// A new or replaced marker starts marked, so a finishSprites in the same pass keeps it.
		row.setSelected(true);
		world.addObject(row.getObject3d());
	}

	public AssignmentRow getRow(short id) {
		return (AssignmentRow) rows.get(new Short(id));
	}

	/** The marker or tile with the id, whichever the view holds. */
	public AssignmentRow getRowById(short id) {
		Object tile = tiles.get(new Short(id));
		// When both tables hold the id, the tile wins.
		return tile != null ? (AssignmentRow) tile : getRow(id);
	}

	/** Moves the tile with the id to the position and returns it, or null when there is none. */
	public AssignmentRow findRowAt(short id, double x, double y) {
		AssignmentRow row = (AssignmentRow) tiles.get(new Short(id));
		if (row != null)
			row.setPosition(x, -y);
		return row;
	}

	public void putObject(short id, Object3d object) {
		// As with putRow, an earlier tile under the id leaves the world.
		AssignmentRow old = (AssignmentRow) tiles.put(new Short(id), new AssignmentRow(object));
		if (old != null)
			world.deleteObject(old.getObject3d().getID());
		world.addObject(object);
	}

	public void setFacing(int facing) {
		this.facing = facing;
	}

	public double getSpriteSize() {
		return spriteSize;
	}

	/** Clears the selection marks before a page is drawn; with all set the markers go too. */
	public void clearSprites(boolean all) {
		if (all) {
			// With all set, the markers are removed rather than just unmarked. Tiles stay in
			// either case.
			clearRows();
			return;
		}
		for (Enumeration e = rows.elements(); e.hasMoreElements();)
			((AssignmentRow) e.nextElement()).setSelected(false);
	}

	/** Removes the markers the drawn page did not mark. */
	public void finishSprites() {
		for (Enumeration e = rows.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			AssignmentRow row = (AssignmentRow) rows.get(key);
			// A marker still unmarked here was not marked by the page since clearSprites, so it
			// leaves both the world and the table.
			if (!row.isSelected()) {
				world.deleteObject(row.getObject3d().getID());
				rows.remove(key);
			}
		}
	}

	public void clearRows() {
		for (Enumeration e = rows.elements(); e.hasMoreElements();)
			world.deleteObject(((AssignmentRow) e.nextElement()).getObject3d().getID());
		rows.clear();
	}

	public void reset() {
		clearRows();
		for (Enumeration e = tiles.elements(); e.hasMoreElements();)
			world.deleteObject(((AssignmentRow) e.nextElement()).getObject3d().getID());
		// Tiles are removed only here, never in clearRows.
		tiles.clear();
	}

	/** Scales the markers to the current pixel scale. */
	public void update() {
		// Only the stored size changes here; rows already built keep their scale.
		spriteSize = AssignmentRow.pixelScale;
	}

	public void showCursor() {
		// The flag keeps the cursor from being added to the world twice.
		if (!cursorShown)
			world.addObject(cursor);
		cursorShown = true;
	}

	public void setCursor(double x, double y) {
		cursor.setPosition(x, -y, 0);
		showCursor();
	}

	public void moveCursor(double x, double y) {
		// Unlike setCursor, this leaves a hidden cursor hidden.
		cursor.setPosition(x, -y, 0);
	}
}
