/*
 * Extends the J2Printer14 engine itself instead of wrapping it, offering reset, settings and
 * preview helpers that act on this instance. An optional IniFile, supplied only through the second
 * constructor, stores page setup per print id; without it, saveSettings and loadSettings do
 * nothing. getPageDimension turns the current paper size and orientation into whole-number sides.
 */
package app.license;

import com.wildcrest.j2printerworks.J2Printer14;

import java.awt.Component;
import java.awt.Dimension;

public class PrintSession extends J2Printer14 {
    
    private static final long serialVersionUID = 1L;
    /**
     * Read by both constructors as each instance is created, so later changes reach only new
     * instances.
     */
    public static String licenseKey = "XXX-XXX-XXX-XXX";
    private IniFile settings = null;

    public PrintSession() {
        super(licenseKey);
    }

    public PrintSession(IniFile settings) {
        super(licenseKey);
    	this.settings = settings;
    }

	/* ###########################
	** Methods
	*/
	
	/** **********************************
	 * method reset
	 * 
	 */
	public void reset() {
		// Unlike PrintController.reset, page image buffers are not disposed here; only the page
		// list, headers, footers and N-up are reset.
		this.clearPageable();
		this.clearHeaders();
		this.clearFooters();
		this.setNup(1);
	}

	/** **********************************
	 * method resetWithJobName
	 * 
	 */
	public void resetWithJobName(String jobName) {
		reset();
		this.setPrintJobName(jobName);
	}

	public void saveSettings(String printId){
	  if(settings==null) return;
	  settings.setDouble("Printing", printId + ".Height", this.getPaperHeight());
	  settings.setDouble("Printing", printId + ".Width" , this.getPaperWidth());
	  settings.setInt(  "Printing", printId + ".Orient", this.getOrientation());
	  settings.setDouble("Printing", printId + ".LftMarg", this.getLeftMargin());
	  settings.setDouble("Printing", printId + ".RhtMarg", this.getRightMargin());
	  settings.setDouble("Printing", printId + ".TopMarg", this.getTopMargin());
	  settings.setDouble("Printing", printId + ".BotMarg", this.getBottomMargin());
	  settings.tryRefresh();
	}

	public void loadSettings(String printId, int defaultOrientation, boolean autoRotate){
	  if(settings==null) return;
	  // Same keys and defaults as PrintController.loadSettings, so both classes read and write the
	  // same layout in the Printing section.
	  double height = settings.getDouble("Printing", printId + ".Height", 792);
	  double width  = settings.getDouble("Printing", printId + ".Width",  612);
	  int orientation = settings.getInt(  "Printing", printId + ".Orient", defaultOrientation);
	  double leftMargin = settings.getDouble("Printing", printId + ".LftMarg", 0.25);
	  double rightMargin= settings.getDouble("Printing", printId + ".RhtMarg", 0.25);
	  double topMargin  = settings.getDouble("Printing", printId + ".TopMarg", 0.25);
	  double bottomMargin=settings.getDouble("Printing", printId + ".BotMarg", 0.25);
	  this.setPaperSize(width, height);
	  this.setLeftMargin(leftMargin);
	  this.setRightMargin(rightMargin);
	  this.setTopMargin(topMargin);
	  this.setBottomMargin(bottomMargin);
	  if(autoRotate == true) 
		this.setOrientation(defaultOrientation);
	  else
		this.setOrientation(orientation);
	}
	
	// orientation 1 keeps width by height, otherwise the sides are swapped
	public Dimension getPageDimension() {
			// Paper 612 by 792 with orientation 0 yields Dimension(792, 612); the int casts
			// truncate fractional points.
			if (getOrientation() == 1)
				return new Dimension((int) getPaperWidth(), (int) getPaperHeight());
			else 
				return new Dimension((int) getPaperHeight(), (int) getPaperWidth());
	}

/** **********************************
 * method showPrintPreview
 */
public boolean showPrintPreview(Component parent) {
	// Clean up printer memory before print
	Runtime.getRuntime().gc();
	// Shows this instance's own preview dialog, then returns its response flag.
	this.showPrintPreviewDialog(parent);
	return this.isPrintDialogResponse();
}
}
