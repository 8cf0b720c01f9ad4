/*
 * Opens a URL string in an external handler and shows a localized error dialog over the parent
 * frame when no handler could be started. On macOS it uses MRJFileUtils.openURL. Elsewhere open
 * tries "start", then rundll32, then xdg-open, stopping at the first one that launches. openDirect
 * makes a single attempt per platform with no fallbacks. Success means only that a process was
 * started, not that the page was shown.
 */
package app.browser;

import app.browser.config.StringResources;

import com.apple.mrj.MRJFileUtils;

import java.awt.Frame;
import java.io.IOException;
import java.net.URL;

import javax.swing.JOptionPane;

public class URLLauncher
{
	private Frame parent;
	private boolean macOs;
	public URLLauncher(Frame parent)
	{
		this.parent = parent;
		// Any os.name containing "mac" in any case counts as macOS.
		macOs = System.getProperty( "os.name").toLowerCase().indexOf( "mac") != -1;
	}
	public void open(URL url)
	{
		open( url.toString());
	}
	public void open(String url)
	{
		boolean openOk = true;
		if (macOs){
			try {
				MRJFileUtils.openURL(url);
			} catch (IOException e) {
				System.out.println(e);
				openOk = false;
			}	
		}
		else
		{
			try {
				Runtime.getRuntime().exec(new String[] { "start", url });
			} catch (IOException e) {
				openOk = false;
			}
			// openOk is set back to true before each fallback, so after the chain it reflects only
			// the last attempt made.
			if (openOk==false)
			{
				openOk=true;
				try {
					Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
				} catch (IOException e) { openOk=false; }
			}
			if (openOk==false)
			{
				openOk=true;
				try {
					Runtime.getRuntime().exec(new String[] { "xdg-open", url });
				} catch (IOException e) { openOk=false; }
			}

		}
		// The dialog appears only when every attempt for this platform failed.
		if (openOk==false) JOptionPane.showMessageDialog(parent, StringResources.getString("URLLauncher.4"));
	}
	/**
	 * Uses rundll32 alone off macOS, with a different message key from open when it fails.
	 */
	public void openDirect(String url) {
	    try
	    {
		if (macOs) MRJFileUtils.openURL(url);
		else Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
	    }
	    catch(IOException e)
	    { JOptionPane.showMessageDialog(parent, StringResources.getString("URLLauncher.6")); }
	}
}
