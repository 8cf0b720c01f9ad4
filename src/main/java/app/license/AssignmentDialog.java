package app.license;

/**
 * Converts a raw value read from an IniFile (see IniFile.getConverted).
 */
public interface AssignmentDialog
{
	/**
	 * Returns the value to use in place of the raw one read.
	 */
	public String convert( String value );
}
