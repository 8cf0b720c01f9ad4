package app.filter;

/**
 * Maps a measured value to the code a ModeAverager counts.
 */
public interface Quantizer {
	/**
	 * Values that map to one code count as one value.
	 */
	int quantize(double value);
}
