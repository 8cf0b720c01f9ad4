// Stand-in for com.apple.mrj.MRJFileUtils (the old Mac OS Java host): opens a URL through java.awt.Desktop.
package com.apple.mrj;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/** Opens URLs in the system browser. */
public class MRJFileUtils {
    public static void openURL(String url) throws IOException {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            throw new IOException("No browser to open " + url);
        Desktop.getDesktop().browse(URI.create(url));
    }
}
