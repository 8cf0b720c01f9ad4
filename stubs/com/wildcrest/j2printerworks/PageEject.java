// Stand-in for com.wildcrest.j2printerworks.PageEject (printing library, not served): written from
// its callers.
package com.wildcrest.j2printerworks;

/** In a J2FlowPrinter, ends the page: what follows starts on a new one. */
public class PageEject extends J2Pageable {
}
