package py3d.printer2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * A text pane holding the styles used for printed text reports.
 */
public class PrintStylePane extends JTextPane
{
    /**
     * Style set passed to the constructor; any value other than MODE_LARGE selects the small
     * styles.
     */
    public static int MODE_LARGE = 0;
    public static int MODE_SMALL = 1;

    public static String STYLE_PERFORMER = "PERFORMER";
    public static String STYLE_DRILL_TITLE = "DRILL_TITLE";
    public static String STYLE_COORD_HDR = "COORD_HDR";
    public static String STYLE_COORD_LINE = "COORD_LINE";
    public static String STYLE_COORD_LINE2 = "COORD_LINE2";
    public static String STYLE_COORD_LINE_SET_REF = "COORD_LINE_SET_REF";
    public static String STYLE_COORD_LINE2_SET_REF = "COORD_LINE2_SET_REF";


    /**
     * The pane holds its own document so the named styles live where appendText looks them up.
     */
    private StyledDocument document = new DefaultStyledDocument();
    /**
     * Light grey background that marks alternate coordinate lines in the LINE2 styles.
     */
    private Color stripeColor = new Color(232, 232, 232);


    /**
     * Creates a new instance of PrintStylePane
     */
    public PrintStylePane(int styleSet)
    {
	super();
	setDocument(document);

	// add our default styles
	if (styleSet == MODE_LARGE) applyLargeStyles();
	else applySmallStyles();
    }


    /**
     * This method inserts the seven styles this pane offers, with
     * small fonts, and sets the tab stops.
     */
    private void applySmallStyles()
    {
	// create the performer style for use with Performer iteration
	Style performerStyle = document.addStyle(STYLE_PERFORMER, null);
	// The small set uses 10 point bold for titles, 9 point headers, and Arial for coordinate
	// lines.
	StyleConstants.setBold(performerStyle, true);
	StyleConstants.setFontFamily(performerStyle, "Dialog");
	StyleConstants.setFontSize(performerStyle, 10);

	// create a drill and page style for drill names and page identifiers
	Style drillTitleStyle = document.addStyle(STYLE_DRILL_TITLE, null);
	StyleConstants.setBold(drillTitleStyle, true);
	StyleConstants.setFontFamily(drillTitleStyle, "Dialog");
	StyleConstants.setFontSize(drillTitleStyle, 10);

	// create a general coordinate style for headers
	Style coordHeaderStyle = document.addStyle(STYLE_COORD_HDR, null);
	StyleConstants.setBold(coordHeaderStyle, true);
	StyleConstants.setFontFamily(coordHeaderStyle, "Dialog");
	StyleConstants.setFontSize(coordHeaderStyle, 9);

	// create a general coordinate style for coordinates
	Style coordLineStyle = document.addStyle(STYLE_COORD_LINE, null);
	StyleConstants.setBold(coordLineStyle, false);
	StyleConstants.setFontFamily(coordLineStyle, "Arial");
	StyleConstants.setFontSize(coordLineStyle, 9);

	// create a general coordinate style for coordinates: dark bg
	Style coordLine2Style = document.addStyle(STYLE_COORD_LINE2, null);
	StyleConstants.setBold(coordLine2Style, false);
	StyleConstants.setFontFamily(coordLine2Style, "Arial");
	StyleConstants.setFontSize(coordLine2Style, 9);
	StyleConstants.setBackground(coordLine2Style, stripeColor);

	// create a general coordinate style for coordinates: underline(set ref)
	Style coordLineSetRefStyle = document.addStyle(STYLE_COORD_LINE_SET_REF, null);
	StyleConstants.setBold(coordLineSetRefStyle, false);
	StyleConstants.setUnderline(coordLineSetRefStyle, true);
	StyleConstants.setFontFamily(coordLineSetRefStyle, "Arial");
	StyleConstants.setFontSize(coordLineSetRefStyle, 9);

	// create a general coordinate style for coordinates: dark bg underline(set ref)
	Style coordLine2SetRefStyle = document.addStyle(STYLE_COORD_LINE2_SET_REF, null);
	StyleConstants.setBold(coordLine2SetRefStyle, false);
	StyleConstants.setUnderline(coordLine2SetRefStyle, true);
	StyleConstants.setFontFamily(coordLine2SetRefStyle, "Arial");
	StyleConstants.setFontSize(coordLine2SetRefStyle, 9);
	StyleConstants.setBackground(coordLine2SetRefStyle, stripeColor);

	// Align tabsets as required (applies to this pane)
	List tabs = new ArrayList();
	tabs.add(new TabStop(75f, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE));
	tabs.add(new TabStop(110f, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE));
	tabs.add(new TabStop(120f, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE));
	tabs.add(new TabStop(150f, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE));
	tabs.add(new TabStop(350f, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE));
	TabStop[] myTabs = (TabStop[])tabs.toArray(new TabStop[0]);
	TabSet tabSet = new TabSet(myTabs);
	Style logicalStyle = getLogicalStyle();
	StyleConstants.setTabSet(logicalStyle, tabSet);
	setLogicalStyle(logicalStyle);
    }


    /**
     * This method inserts the seven styles this pane offers, with
     * large fonts, and sets the tab stops.
     */
    private void applyLargeStyles()
    {
	// create the performer style for use with Performer iteration
	Style performerStyle = document.addStyle(STYLE_PERFORMER, null);
	// The large set uses 11 point Dialog throughout, with tab stops tighter at the start and a
	// last stop at 325.
	StyleConstants.setBold(performerStyle, true);
	StyleConstants.setFontFamily(performerStyle, "Dialog");
	StyleConstants.setFontSize(performerStyle, 11);

	// create a drill and page style for drill names and page identifiers
	Style drillTitleStyle = document.addStyle(STYLE_DRILL_TITLE, null);
	StyleConstants.setBold(drillTitleStyle, true);
	StyleConstants.setFontFamily(drillTitleStyle, "Dialog");
	StyleConstants.setFontSize(drillTitleStyle, 11);

	// create a general coordinate style for headers
	Style coordHeaderStyle = document.addStyle(STYLE_COORD_HDR, null);
	StyleConstants.setBold(coordHeaderStyle, true);
	StyleConstants.setFontFamily(coordHeaderStyle, "Dialog");
	StyleConstants.setFontSize(coordHeaderStyle, 11);

	// create a general coordinate style for coordinates
	Style coordLineStyle = document.addStyle(STYLE_COORD_LINE, null);
	StyleConstants.setBold(coordLineStyle, false);
	StyleConstants.setFontFamily(coordLineStyle, "Dialog");
	StyleConstants.setFontSize(coordLineStyle, 11);

	// create a general coordinate style for coordinates: dark bg
	Style coordLine2Style = document.addStyle(STYLE_COORD_LINE2, null);
	StyleConstants.setBold(coordLine2Style, false);
	StyleConstants.setFontFamily(coordLine2Style, "Dialog");
	StyleConstants.setFontSize(coordLine2Style, 11);
	StyleConstants.setBackground(coordLine2Style, stripeColor);

	// create a general coordinate style for coordinates: underline(set ref)
	Style coordLineSetRefStyle = document.addStyle(STYLE_COORD_LINE_SET_REF, null);
	StyleConstants.setBold(coordLineSetRefStyle, false);
	StyleConstants.setUnderline(coordLineSetRefStyle, true);
	StyleConstants.setFontFamily(coordLineSetRefStyle, "Dialog");
	StyleConstants.setFontSize(coordLineSetRefStyle, 11);

	// create a general coordinate style for coordinates: dark bg underline(set ref)
	Style coordLine2SetRefStyle = document.addStyle(STYLE_COORD_LINE2_SET_REF, null);
	StyleConstants.setBold(coordLine2SetRefStyle, false);
	StyleConstants.setUnderline(coordLine2SetRefStyle, true);
	StyleConstants.setFontFamily(coordLine2SetRefStyle, "Dialog");
	StyleConstants.setFontSize(coordLine2SetRefStyle, 11);
	StyleConstants.setBackground(coordLine2SetRefStyle, stripeColor);

	// Align tabsets as required (applies to this pane)
	List tabs = new ArrayList();
	tabs.add(new TabStop(35f, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE));
	tabs.add(new TabStop(60f, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE));
	tabs.add(new TabStop(110f, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE));
	tabs.add(new TabStop(120f, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE));
	tabs.add(new TabStop(325f, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE));
	TabStop[] myTabs = (TabStop[])tabs.toArray(new TabStop[0]);
	TabSet tabSet = new TabSet(myTabs);
	Style logicalStyle = getLogicalStyle();
	StyleConstants.setTabSet(logicalStyle, tabSet);
	setLogicalStyle(logicalStyle);
    }


    /**
     * Appends the indicated text to the pane, formatted using the
     * indicated (valid) style ID name.
     */
    public void appendText(String targetString, String styleName)
    {
	// Text is always inserted at the end, so BadLocationException is not expected and is ignored.
	try
	{
	    // A null style name inserts with no attributes; an unknown name also gives a null style
	    // from getStyle.
	    if (styleName == null) document.insertString(document.getLength(), targetString, null);
	    else document.insertString(document.getLength(), targetString, document.getStyle(styleName));
	}
	catch (BadLocationException ble) {}
    }


    public void appendNewline()
    {
	appendText("\n", null);
    }

}
