/*
 * Filters lines by encoding each string to bytes and decoding it back, so both filterRead and
 * filterWrite return the text after one round trip through the default charset.
 */
package app.license;

/**
 * Converts between strings and bytes using the platform default charset.
 */
public class ByteStringConverter implements Board {
	public ByteStringConverter() {}
	public String stringToString(String s) {
		return bytesToString(s.getBytes());
	}
	public String bytesToString(byte[] bytes) {
		return new String(bytes);
	}
	public byte[] stringToBytes(String s) {
		return passBytes(s.getBytes());
	}
	/**
	 * Returns the very array it was given without copying, so stringToBytes hands back the array
	 * from getBytes unchanged.
	 */
	public byte[] passBytes(byte[] bytes) {
		return bytes;
	}
	public String roundTripString(String s) {
		return new String(stringToBytes(s));
	}
	public String filterRead(String line) {
		return stringToString(line);
	}
	public String filterWrite(String line) {
		return roundTripString(line);
	}
}
