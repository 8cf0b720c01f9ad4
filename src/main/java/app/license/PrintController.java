/*
 * Wraps one J2Printer14 print engine behind delegating methods and adds per-print-id page setup
 * storage in an optional IniFile. The engine is built in the no-arg constructor, which the IniFile
 * constructor chains to, so it exists before any call. A job typically calls reset or
 * resetWithJobName, adds pageables and header or footer text, optionally calls loadSettings, then
 * previews or prints. saveSettings writes the current paper size, orientation and margins back
 * under the same id.
 */
package app.license;

import com.wildcrest.j2printerworks.J2Printer14;
import com.wildcrest.j2printerworks.PrintingEventHandler;

import java.awt.Component;
import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;

public class PrintController {
    /**
     * Landscape and auto share 1, and portrait and manual share 0, so the two pairs cannot be told
     * apart by value.
     */
    public static int landscapeValue = 1;
    public static int portraitValue = 0;
    public static int autoValue = 1;
    public static int manualValue = 0;    
    
    private J2Printer14 printer;
    private static final long serialVersionUID = 1L;
    /**
     * Read when each instance is constructed, so changing it later affects only instances created
     * afterwards.
     */
    public static String licenseKey = "XXX-XXX-XXX-XXX";
    /**
     * Stays null after the no-arg constructor, which turns saveSettings and loadSettings into
     * no-ops.
     */
    private IniFile settings = null;

public PrintController() {
	super();
	
    // Create the printer instance
    printer = new J2Printer14(licenseKey);

    printer.setCrossPlatformDialogs(false);
    printer.changePrintPreviewLookAndFeel(false);
}

public PrintController(IniFile settings) {
	// Chains to the no-arg constructor first, so the engine exists before settings is stored.
	this();
	this.settings=settings;
}
	/* ###########################
	** Methods
	*/
	
	/** **********************************
	 * method reset
	 * 
	 */
	public void reset() {
		// Frees cached page images and empties the page list, headers and footers, then sets N-up
		// back to 1, so the next job starts without anything the last job added.
		printer.disposePageImageBuffers();
		printer.clearPageable();
		printer.clearHeaders();
		printer.clearFooters();
		printer.setNup(1);
	}

	/** **********************************
	 * method resetWithJobName
	 * 
	 */
	public void resetWithJobName(String aJobName) {
		reset();
		// The name is applied after reset, so the job begins with an empty page list and no
		// headers or footers.
		printer.setPrintJobName(aJobName);
	}

	public void saveSettings(String printId){
	  if(settings==null) return;
	  // Keys go in the Printing section as printId plus a suffix; for printId invoice, the height
	  // is stored under invoice.Height.
	  settings.setDouble("Printing", printId + ".Height", this.getPaperHeight());
	  settings.setDouble("Printing", printId + ".Width" , this.getPaperWidth());
	  settings.setInt(  "Printing", printId + ".Orient", printer.getOrientation());
	  settings.setDouble("Printing", printId + ".LftMarg", printer.getLeftMargin());
	  settings.setDouble("Printing", printId + ".RhtMarg", printer.getRightMargin());
	  settings.setDouble("Printing", printId + ".TopMarg", printer.getTopMargin());
	  settings.setDouble("Printing", printId + ".BotMarg", printer.getBottomMargin());
	  // Called once, after all seven values are written.
	  settings.tryRefresh();
	}

	public void loadSettings(String printId, int defaultOrientation, boolean autoRotate){
	  if(settings==null) return;
	  // Each read falls back to its default when the key is absent: 792 high, 612 wide, the
	  // caller's orientation, and 0.25 for every margin.
	  double height = settings.getDouble("Printing", printId + ".Height", 792);
	  double width  = settings.getDouble("Printing", printId + ".Width",  612);
	  int orientation = settings.getInt(  "Printing", printId + ".Orient", defaultOrientation);
	  double leftMargin = settings.getDouble("Printing", printId + ".LftMarg", 0.25);
	  double rightMargin= settings.getDouble("Printing", printId + ".RhtMarg", 0.25);
	  double topMargin  = settings.getDouble("Printing", printId + ".TopMarg", 0.25);
	  double bottomMargin=settings.getDouble("Printing", printId + ".BotMarg", 0.25);
	  printer.setPaperSize(width, height);
	  printer.setLeftMargin(leftMargin);
	  printer.setRightMargin(rightMargin);
	  printer.setTopMargin(topMargin);
	  printer.setBottomMargin(bottomMargin);
	  // With autoRotate, the stored orientation is read but ignored: stored 0, default 1 and
	  // autoRotate true give 1, while autoRotate false gives 0.
	  if(autoRotate) 
		printer.setOrientation(defaultOrientation);
	  else
		printer.setOrientation(orientation);
	}

/** **********************************
 * method showPrintPreview
 */
public boolean showPrintPreview(Component aParent) {
	// Clean up printer memory before print
	Runtime.getRuntime().gc();
	printer.showPrintPreviewDialog(aParent);
	return printer.isPrintDialogResponse();
}
/** **********************************
 * method addPageable
 */
public void addPageable(Pageable aPageable) {
	// Adds to the engine's pageables; reset clears them, and setPageable is the other entry point.
	printer.addPageable(aPageable);
}
/** **********************************
 * method setOrientation
 */
public void setOrientation(int aOrientation) {
	printer.setOrientation(aOrientation);
}
/** **********************************
 * method setPreviewScale
 */
public void setPreviewScale(double aScale) {
	printer.setPrintPreviewScale(aScale);
}
/** **********************************
 * method setSeparateThread
 */
public void setSeparateThread(boolean aValue) {
	printer.setSeparatePrintThread(aValue);
}
/** **********************************
 * method setPrintDialogUsed
 */
public void setPrintDialogUsed(boolean aValue) {
	printer.setPrintDialogUsed(aValue);
}
/** **********************************
 * method addPropertyListener
 */
public void addPropertyListener(PrintingEventHandler aListener) {
	printer.addPropertyChangeListener(aListener);
}
/** **********************************
 * method removePropertyListener
 */
public void removePropertyListener(PrintingEventHandler aListener) {
	printer.removePropertyChangeListener(aListener);
}
/** **********************************
 * method cancelPrinting
 */
public void cancelPrinting() {
	printer.cancelPrinting();
}
/** **********************************
 * method print
 */
public void print() {
	printer.print();
}
/** **********************************
 * method printToPdf
 */
public void printToPdf(String aFileName) {
	printer.printToPDF(aFileName);
}
/** **********************************
 * method printToPdfNoFonts
 */
public void printToPdfNoFonts(String aFileName) {
	// Differs from printToPdf only in which engine method receives the file name.
	printer.printToPDFNoFonts(aFileName);
}
/** **********************************
 * method setNup
 */
public void setNup(int aNup) {
	// Holds until the next reset, which puts N-up back to 1.
	printer.setNup(aNup);
}
/** **********************************
 * method setHeaderFont
 */
public void setHeaderFont(Font aFont) {
	printer.setHeaderFont(aFont);
}
/** **********************************
 * method setFooterStyle
 */
public void setFooterStyle(int aStyle) {
	printer.setFooterStyle(aStyle);
}

/** **********************************
 * method setLeftFooter
 */
public void setLeftFooter(String aText) {
	printer.setLeftFooter(aText);
}
/** **********************************
 * method setRightFooter
 */
public void setRightFooter(String aText) {
	printer.setRightFooter(aText);
}
/** **********************************
 * method setLeftHeader
 */
public void setLeftHeader(String aText) {
	printer.setLeftHeader(aText);
}
/** **********************************
 * method setRightHeader
 */
public void setRightHeader(String aText) {
	printer.setRightHeader(aText);
}
/** **********************************
 * method setHeaderStyle
 */
public void setHeaderStyle(int aStyle) {
	printer.setHeaderStyle(aStyle);
}

/** **********************************
 * method getPageFormat
 */
public PageFormat getPageFormat() {
	return printer.getPageFormat();
}
/** **********************************
 * method getOrientation
 */
public int getOrientation() {
	// Also the value saveSettings stores under the Orient key.
	return printer.getOrientation();
}
/** **********************************
 * method setPrintJobName
 */
public void setPrintJobName(String aName) {
	printer.setPrintJobName(aName);
}
/** **********************************
 * method setPageable
 */
public void setPageable(Pageable aPaegable) {
	printer.setPageable(aPaegable);
}
/** **********************************
 * method showPrintPreviewDialog
 */
public void showPrintPreviewDialog(Component aParent) {
	// Same preview as showPrintPreview, but without the garbage collection request and without
	// returning a result; read isPrintDialogResponse afterwards.
	printer.showPrintPreviewDialog(aParent);
}
/** **********************************
 * method isPrintDialogResponse
 */
public boolean isPrintDialogResponse() {
	return printer.isPrintDialogResponse();
}

/** **********************************
 * method getPaperWidth
 */
public double getPaperWidth() {
	return printer.getPaperWidth();
}
/** **********************************
 * method getPaperHeight
 */
public double getPaperHeight() {
	// Width and height are what saveSettings stores and what loadSettings feeds back through
	// setPaperSize.
	return printer.getPaperHeight();
}
}
