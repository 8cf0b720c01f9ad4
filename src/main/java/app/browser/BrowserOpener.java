package app.browser;

import app.license.WindowUtil;

import java.awt.Frame;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;

public class BrowserOpener {

    /**
     * Set once per instance from WindowUtil.isMacOs, so every call on this object takes the same
     * branch.
     */
    private boolean macOs = WindowUtil.isMacOs();

    public BrowserOpener(Frame parent) {
    }

    /**
     * Runtime.exec throws IOException when the program cannot be started, which moves on to
     * xdg-open; if that also fails, its IOException reaches the caller.
     */
    private void openWithRundll(URI uri) throws IOException {
    	String[] args = new String[] { "rundll32", "url.dll,FileProtocolHandler", uri.toString() };
    	try {
    		Runtime.getRuntime().exec(args);
    	} catch (IOException e) {
    		Runtime.getRuntime().exec(new String[] { "xdg-open", uri.toString() });
    	}
    }

    /**
     * Only space and '$' are replaced, so "a b$c" becomes "a%20b%24c"; every other character is
     * copied unchanged, and the result is also printed to standard output.
     */
    private static String encodeSpaces(String urlText) {
    	StringBuffer buf = new StringBuffer();
    	for( int i=0; i < urlText.length(); i++) {
    		char ch = urlText.charAt( i);
    		if( ch == ' ') buf.append( "%20");
    		else if( ch == '$') buf.append( "%24");
    		else buf.append( ch);
    	}
    	System.out.println( "URL String: " + buf.toString());
    	return buf.toString();
    }

    /**
     * Reflection lets this class load and run without the Apple class on the classpath; any
     * failure, including a missing class or method, is rethrown as IOException with the cause's
     * text.
     */
    private void openOnMac(URI uri) throws IOException {
    	try {
        	Class fileMgr = Class.forName("com.apple.eio.FileManager");
        	Method openURL = fileMgr.getMethod("openURL", String.class);
        	// openURL is invoked with a null receiver, so it must be a static method.
        	openURL.invoke(null, encodeSpaces( uri.toString()));
        } catch (Exception e) {
        	throw new IOException("Could not open URI: " + uri + " - " + e);
        }
    }

    public void openUri(URI uri) throws Exception {
		if (macOs) openOnMac(uri);
		else openWithRundll(uri);
    }

	public void openUrl(URL url) throws Exception {
		// URI's constructor throws URISyntaxException for characters that URL accepts but URI does
		// not.
		openUri(new URI(url.toExternalForm()));
	}

	public void openUrlString(final String url) throws Exception {
		openUri(new URI(url));
	}

	public static URI fileToUri(String folder, String pageName) throws Exception {
		String slashedFolder = folder.replace( '\\', '/');
		String uriText = encodeSpaces( "file:///" + slashedFolder + pageName);
		return new URI(uriText);
	}
}
