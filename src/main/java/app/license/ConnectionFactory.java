package app.license;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens URL connections, through the configured HTTP proxy when one is set.
 */
public class ConnectionFactory
{
	private Proxy proxy = Proxy.NO_PROXY;

	/**
	 * The proxy host and port are used when set, else the HTTP host and port; with neither the
	 * connection is direct.
	 */
	public void configure( String proxyHost, String proxyPort, String httpHost, String httpPort )
	{
		proxy = Proxy.NO_PROXY;
		if( proxyHost != null && proxyHost.length() > 0 )
			proxy = new Proxy( Proxy.Type.HTTP, new InetSocketAddress( proxyHost, parsePort( proxyPort ) ) );
		else if( httpHost != null && httpHost.length() > 0 )
			proxy = new Proxy( Proxy.Type.HTTP, new InetSocketAddress( httpHost, parsePort( httpPort ) ) );
	}
	private static int parsePort( String port )
	{
		// A null, blank or non-numeric port falls back to 80. Null throws inside the try and is
		// caught there.
		try { return Integer.parseInt( port.trim() ); }
		catch( Exception e ) { return 80; }
	}
	public URLConnection connect( URL url ) throws IOException
	{
		// The identity check works because NO_PROXY is the one shared constant assigned above.
		return proxy == Proxy.NO_PROXY ? url.openConnection() : url.openConnection( proxy );
	}
}
