package app.license;

import java.util.Vector;

public class Settings
{
	
	private String name = null;
	private String description = null;
	private String url = null;
	private String copyright = null;
	private String version = null;

	/**
	 * setItems installs the caller's Vector itself and getItems returns it, so later changes on
	 * either side are shared.
	 */
	private Vector items = new Vector();
	
	public Settings()
	{
		
	}
	
	public void setName( String s )
	{
		name = s;
	}
	
	public void setDescription( String s )
	{
		description = s;
	}
	
	public void setVersion( String s )
	{
		version = s;
	}

	public void setCopyright( String s )
	{
		copyright = s;
	}
	public void setUrl( String s )
	{
		url = s;
	}
	public void addItem( String s )
	{
		items.addElement( s );
	}
	public void setItems( Vector items )
	{
		this.items = items;
	}
	public String getName()
	{
		return name;
	}
	public String getDescription()
	{
		return description;
	}
	public String getVersion()
	{
		return version;
	}
	public String getCopyright()
	{
		return copyright == null ? "" : copyright;
	}
	public String getUrl()
	{
		return url;
	}
	public Vector getItems()
	{
		return items;
	}
	public String[] getItemStrings()
	{
		String[] ret = new String[items.size()];
		for( int l=0; l<items.size(); ++l ) ret[l] = FileUtil.decodeName( (String) items.elementAt( l ) );
		return ret;
	}

	public long computeTotal()
	{
		long ret = 0;
		// Sums in list order, and an empty list totals 0.
		for( int l=0; l<items.size(); ++l ) ret += FileUtil.checksumOf( (String) items.elementAt( l ) );
		return ret;
	}
}
