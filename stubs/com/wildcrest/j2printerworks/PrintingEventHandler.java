// Stand-in for com.wildcrest.j2printerworks.PrintingEventHandler (printing library, not served):
// written from its callers.
package com.wildcrest.j2printerworks;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listens to a J2Printer14 and turns its events into calls; subclasses override the ones they
 * need.
 */
public class PrintingEventHandler implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent e) {
        switch (e.getPropertyName()) {
            case "printingStart": printingStart(); break;
            case "pageStart": pageStart((Integer) e.getNewValue()); break;
            case "printingDone": printingDone(); break;
            case "printDialogOK": printDialogOK(); break;
            case "printDialogCanceled": printDialogCanceled(); break;
            case "printPreviewDone": printPreviewDone(); break;
            default: break;
        }
    }

    public void printingStart() { }

    /** A sheet starts printing; sheets count from 1. */
    public void pageStart(int page) { }

    public void printingDone() { }

    public void printDialogOK() { }

    public void printDialogCanceled() { }

    public void printPreviewDone() { }
}
