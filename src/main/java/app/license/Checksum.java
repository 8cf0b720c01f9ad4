package app.license;

import java.util.zip.CRC32;

/**
 * Hashes, codes and keys built from strings: for settings keys, check suffixes and the serial
 * keys an order writes.
 */
public class Checksum
{
	public static final String PRODUCT_CODE = "3DJ";

	/** A non-negative hash of the text. */
	public static int hash( String text )
	{
		CRC32 crc = new CRC32();
		// getBytes() uses the platform charset, so non-ASCII text can hash differently on other
		// systems.
		crc.update( text.getBytes() );
		// Masking the sign bit keeps the result in 0..Integer.MAX_VALUE, so callers can take %
		// without getting negatives.
		return (int) ( crc.getValue() & 0x7fffffff );
	}
	/** The hash of the text and salt under the key, as upper-case hex. */
	public static String hash( String text, String salt, String key )
	{
		return Integer.toHexString( hash( key + text + salt ) ).toUpperCase();
	}
	/** The number in base 36, upper case, with the letter O for zero. */
	public static String encode( int value )
	{
		return Integer.toString( value & 0x7fffffff, 36 ).toUpperCase().replace( '0', 'O' );
	}
	/** Two check chars for a hash. */
	public static String checkSuffix( int hash )
	{
		// hash % 1296 is 0..1295, at most two base-36 chars; 35 encodes as "Z" and is padded to
		// "OZ".
		String s = encode( hash % ( 36 * 36 ) );
		return s.length() < 2 ? "O" + s : s;
	}
	public static String scramble( String text )
	{
		// The shift is hash % 61 + 1, so it is always 1..61 and never 0.
		return CharShuffler.scramble( text, hash( text ) % 61 + 1 );
	}
	public static String digest( String text )
	{
		return encode( hash( text ) );
	}
	public static String checksum( String text )
	{
		return digest( text );
	}
	public static String combine( String first, String second )
	{
		return first + '-' + second;
	}
	/** The settings key under which a product's serial is kept. */
	public static String keyFor( String productCode )
	{
		return "SN." + productCode;
	}
	/** The settings key that belongs to this computer. */
	public static String uniqueKey()
	{
		return "SN." + HardwareInfo.getComputerId();
	}
	/** A serial: the first segment, then the check of it under the name and seed. */
	public static String buildSerial( String segment, String name, String seed )
	{
		return segment + '-' + checkSuffix( hash( segment + name + seed ) );
	}
	/** Letters and digits only, upper-cased. */
	public static String normalize( String text )
	{
		return text.replaceAll( "[^A-Za-z0-9]", "" ).toUpperCase();
	}
	/** The text shifted under the key's hash. */
	public static String compute( String key, String text )
	{
		return CharShuffler.scramble( text, hash( key ) % 61 + 1 );
	}
}
