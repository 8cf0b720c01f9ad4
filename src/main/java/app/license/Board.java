package app.license;

/**
 * A line filter for an IniFile: each line passes through it as it is read and as it is written.
 */
public interface Board
{
	/**
	 * Each call gets one line and returns the line to use instead.
	 */
	public String filterRead( String line );
	public String filterWrite( String line );
}
