package app.geometry;

/**
 * Tells drill listeners about the figurine set: which loader it concerns and, while one is being
 * loaded, the name of its file.
 */
public class SelectionEvent {
	private FigurineLoader figurine;
	private String name;

	public SelectionEvent(FigurineLoader figurine) {
		// Without a file name, getName returns null, so listeners must check for it.
		this(figurine, null);
	}

	public SelectionEvent(FigurineLoader figurine, String name) {
		this.figurine = figurine;
		this.name = name;
	}

	public FigurineLoader getFigurine() {
		return figurine;
	}

	public String getName() {
		return name;
	}
}
