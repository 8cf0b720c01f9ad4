package app.geometry;

import app.curve.Drill;
import app.curve.SortedItemList;

import java.awt.Frame;

/**
 * The performers the perspective view shows as layered over the page; the drill applies the
 * list's data to every page when it is set as the style.
 */
public class LayerStore extends SortedItemList {
	private Drill drill;

	public LayerStore(Frame owner, Drill drill) {
		// The drill is fixed for the store's life; there is no setter.
		this.drill = drill;
	}

	public Drill getDrill() {
		return drill;
	}
}
