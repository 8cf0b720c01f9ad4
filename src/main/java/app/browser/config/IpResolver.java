/*
 * Runs on its own thread, started by start. It resolves the locator's host name through Ipinfo and
 * loads settings from the locator's URL into a new IniFile read through a ByteStringCodec line
 * filter. If that store is not empty, it is handed to the subclass's useStore on the worker
 * thread. When a resolve request completes with status 0 and a non-empty address, the address is
 * written to the locator's store and saved. The constructor's store is used only by the locator;
 * the store field is first set during loading.
 */
package app.browser.config;

import app.license.ByteStringCodec;
import app.license.IniFile;

import ipworks.Ipinfo;
import ipworks.IpinfoErrorEvent;
import ipworks.IpinfoEventListener;
import ipworks.IpinfoRequestCompleteEvent;

import java.util.TooManyListenersException;

public abstract class IpResolver implements Runnable
{
    private Thread thread = null;
    private IniFile store;
    private ServerLocator locator;
    private Ipinfo ipInfo = new Ipinfo();
    private boolean debug = false;
    
    public IpResolver( IniFile store)
    {
        locator = new ServerLocator( store);
    }
    
    public void start()
    {
        thread = new Thread( this);
        thread.setName("MasterPanel");
        thread.start();
    }
    
    @Override
    public void run()
    {
    	try
        {
        	ipInfo.addIpinfoEventListener( new IpinfoEventListener()
            {
                public void requestComplete( IpinfoRequestCompleteEvent e) { onRequestComplete( e); }
                public void error( IpinfoErrorEvent e) { System.out.println( "ipInfo error:"+e); }
            } );
        }
        catch( TooManyListenersException e) { }
        // Resolution is skipped when the MasterSwitches Host key is missing.
        if( locator.getHost() != null) ipInfo.resolveAddress( locator.getHost());
        if( tryResolve()) { useStore( store); }
        // Cleared so that start can create a new thread for a later run.
        thread = null;
    }
    private void debugLog( String text)
	{
		if( debug) System.out.println( text);
	}
    
    // Loads the settings from the locator's URL; false when nothing could be read.
    private boolean tryResolve()
    {
    	// Loading errors are ignored, which leaves the store empty and makes this return false;
    	// the outer catch covers setting up the store.
    	try
        {
            store = new IniFile();
            store.setLineFilter( new ByteStringCodec());
            
            try
            {
                store.loadUrl( locator.getUrl());
            }
            catch( Exception e) { }
            
            return !store.isEmpty();
        }
        catch( Exception e) { return false; }
    }
    
    /**
     * A non-zero status, or a null or empty address, leaves the stored IP unchanged.
     */
    private void onRequestComplete( IpinfoRequestCompleteEvent e)
    {
        if( e.statusCode != 0)
        {
            return;
        }
        String newIp = ipInfo.getHostAddress();
        debugLog( "Saving resolved domain to IP: " + newIp);
        if( newIp==null) return;
        if( newIp.length()==0) return;
        locator.setIp( newIp);
        locator.save();
    }
    public void setDebug( boolean on) { debug = on; }
    public abstract void useStore( IniFile store);
}
