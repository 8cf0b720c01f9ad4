/*
 * Reads and writes the Host, Path and IP keys of the MasterSwitches section in an IniFile. getUrl
 * combines host and path into an http URL, and save asks the store to refresh.
 */
package app.browser.config;

import app.license.IniFile;

import java.net.MalformedURLException;
import java.net.URL;

public class ServerLocator
{
    private IniFile store;
    public ServerLocator( IniFile store)
    {
        this.store = store;
    }
    public URL getUrl()
    {
        try
        {
            return new URL( "http://" + getHost() + '/' + getPath());
        }
        catch( MalformedURLException e)
        {
            return null;
        }
    }
    public String getHost()
    {
        return store.getRaw( "MasterSwitches", "Host", null);
    }
    public String getPath()
    {
        return store.getRaw( "MasterSwitches", "Path", null);
    }
    public void setIp( String ip)
    {
        store.putRaw( "MasterSwitches", "IP", ip);
    }
    public String getIp()
    {
        return store.getRaw( "MasterSwitches", "IP", null);
    }
    public void save()
    {
    	store.tryRefresh();
    }
}
