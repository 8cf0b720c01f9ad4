package app.geometry;

/**
 * Loads the figurine set of a drill from its template folder, for the given cast names.
 */
public interface FigurineSource {
	/**
	 * rootDir is a template root, as taken by FigurineLoader.install and delete.
	 */
	FigurineLoader load(String rootDir, String[] names);
}
