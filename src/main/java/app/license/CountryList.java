package app.license;

/**
 * The country list of the ISO 3166 codes file: each line holds the country name in its first 26
 * chars and its two-letter code after them. The combo boxes show the names.
 */
public class CountryList extends KeyValueFile
{
	private static final long serialVersionUID = 1L;

	/**
	 * Not final. getCode compares the column against it, so any other value selects the names.
	 */
	public static int CODES = 1;

	public CountryList( String fileName ) throws Exception
	{
		super( fileName );
	}
	public String getCode( int column, int index )
	{
		// Any column other than CODES gives the country name.
		return column == CODES ? getValue( index ) : getKey( index );
	}
	/** The United States are preselected; -1 when the file lacks them. */
	public int getDefaultIndex()
	{
		return indexOfKey( "United States" );
	}
}
