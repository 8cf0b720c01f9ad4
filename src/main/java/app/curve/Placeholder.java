package app.curve;

/**
 * Placeholder is an empty class.
 *  
 */

public class Placeholder {
	
	// Public methods

	/**
	 * Class constructor
	 */
	public Placeholder() {
	}
	
}
