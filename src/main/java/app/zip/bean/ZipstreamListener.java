/*
 * Marker listener type with no methods, registered through Zipstream.
 */
package app.zip.bean;

import java.util.EventListener;

public interface ZipstreamListener extends EventListener {

}
