// Stand-in for com.wildcrest.j2printerworks.J2FlowPrinter (printing library, not served): written
// from its callers; prints a series of printers one after the other through java.awt.print.
package com.wildcrest.j2printerworks;

import java.util.ArrayList;
import java.util.List;

/**
 * Flows its printers down the pages in the order added: each starts where the one before ended,
 * on a new page when it does not fit; a PageEject starts a new page.
 */
public class J2FlowPrinter extends J2Pageable {
    private final List<J2Pageable> flowables = new ArrayList<>();

    public void addFlowable(J2Pageable flowable) { flowables.add(flowable); invalidate(); }

    List<? extends J2Pageable> items() { return flowables; }

    public void dispose() { super.dispose(); flowables.clear(); }
}
