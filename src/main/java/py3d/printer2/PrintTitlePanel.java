/*
 * Assembles a white printed title page in a BorderLayout with three parts: a top row with the
 * title in the center and counts on the east, a center container that receives PrintGridPanel
 * plots through addPlot, and a bottom section holding viewpoint, license, description and note.
 * The setters only replace label or area text. Before that, description and note get a space
 * inserted ahead of each line break, and the note is also cut to its first nine lines.
 */
package py3d.printer2;

import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class PrintTitlePanel extends JPanel
{
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel titlePanel = new JPanel();
    private TextLabel titleLabel = new TextLabel();
    private BorderLayout titleLayout = new BorderLayout();
    private TextLabel countsLabel = new TextLabel();
    private JPanel bottomPanel = new JPanel();
    private TextLabel viewpointLabel = new TextLabel();
    private TextLabel licenseLabel = new TextLabel();
    private BorderLayout bottomLayout = new BorderLayout();
    private PaddedTextArea descriptionArea = new PaddedTextArea();
    private JPanel plotContainer = new JPanel();

    private Border bottomBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);

    private int lineCount = 0;

    /**
     * The area that shows the note
     */
    private final PaddedTextArea noteArea = new PaddedTextArea();


    /**
     * Creates a new PrintTitlePanel
     */
    public PrintTitlePanel()
    {
	try { buildLayout(); }
	catch (Exception e) { e.printStackTrace(); }
    }


    /**
     * Adds a grid plot to the plot area.
     */
    public void addPlot(PrintGridPanel plot)
    {
	// plotContainer keeps the default JPanel FlowLayout, so plots flow in the order they are
	// added.
	plotContainer.add(plot);
    }


    public void setTitle(String title)
    {
	titleLabel.setText(title+"  ");
    }


    public void setCounts(String counts)
    {
	// A trailing space is appended; since the label is right-aligned, this keeps the text one
	// space in from its right edge.
	countsLabel.setText(counts+" ");
    }


    public void setViewpoint(String viewpoint)
    {
	viewpointLabel.setText(viewpoint+" ");
    }


    public void setDescription(String text)
    {
	StringBuffer buffer = new StringBuffer(text);
	// The scan runs backward so that inserting a space at i only shifts characters already
	// visited; for example "a\nb" becomes "a \nb".
	for (int i = buffer.length()-1; i >= 0; i--)
	{
	    if (buffer.charAt(i) == '\n') buffer.insert(i, ' ');
	}
	descriptionArea.setText(buffer.toString());
    }


    public void setNote(String text)
    {
	StringBuffer buffer = new StringBuffer(text);
	int cutLocation = 10000;

	// lineCount is reset on each call and ends holding the total number of line breaks in the
	// note, since the count loop never stops early.
	lineCount = 0;
	for (int i = buffer.length()-1; i >= 0; i--)
	{
	    if (buffer.charAt(i) == '\n') buffer.insert(i, ' ');
	}

	// cut the note off at the ninth line break, else at 10,000 chars
	for (int i = 0; i < buffer.length(); i++)
	{
	    if (buffer.charAt(i) == '\n')
	    {
		lineCount++;

		// cutLocation becomes the index of the ninth line break, so the substring keeps the first
		// nine lines: a ten-line note loses its tenth line and the break before it. With fewer
		// breaks the 10000 default limits the length instead.
		if (lineCount == 9 && i != 0) cutLocation = i;
	    }
	}

	noteArea.setText(buffer.toString().substring(0, Math.min(buffer.length(), cutLocation)));
    }


    public void setLicense(String text)
    {
	licenseLabel.setText(text+" ");
    }


    void buildLayout() throws Exception
    {
	licenseLabel.setBorder(null);
	setLayout(mainLayout);

	titleLabel.setBackground(Color.white);
	titleLabel.setFont(new Font("Dialog", Font.BOLD, 18));
	titleLabel.setForeground(Color.black);
	// In BorderLayout the NORTH titlePanel takes this 26-pixel preferred height, while the CENTER
	// title label stretches over the width the EAST counts label leaves.
	titleLabel.setPreferredSize(new Dimension(800, 26));
	titleLabel.setText("Title Here");

	titlePanel.setLayout(titleLayout);

	countsLabel.setBackground(Color.white);
	countsLabel.setFont(new Font("Dialog", Font.BOLD, 18));
	countsLabel.setForeground(Color.black);
	countsLabel.setPreferredSize(new Dimension(500, 26));
	countsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	countsLabel.setText("Counts Here");

	viewpointLabel.setFont(new Font("Dialog", Font.PLAIN, 14));
	viewpointLabel.setHorizontalAlignment(SwingConstants.CENTER);
	viewpointLabel.setBackground(Color.white);
	viewpointLabel.setForeground(Color.black);
	viewpointLabel.setText("Viewpoint Here");

	licenseLabel.setBackground(Color.white);
	licenseLabel.setForeground(Color.black);
	licenseLabel.setPreferredSize(new Dimension(600, 24));
	licenseLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	licenseLabel.setFont(new Font("Dialog", Font.PLAIN, 14));
	licenseLabel.setText("License");

	bottomPanel.setLayout(bottomLayout);

	descriptionArea.setFont(new Font("Dialog", Font.PLAIN, 14));
	descriptionArea.setBorder(null);
	descriptionArea.setMargin(new Insets(5, 5, 5, 5));
	descriptionArea.setLineWrap(true);
	descriptionArea.setWrapStyleWord(true);

	noteArea.setFont(new Font("Dialog", Font.PLAIN, 16));
	// This asks for a preferred width of only two columns. The SOUTH slot of bottomPanel stretches
	// the area across the full width, and word wrapping fits long notes to it.
	noteArea.setColumns(2);
	noteArea.setBorder(null);
	noteArea.setMargin(new Insets(5, 5, 5, 5));
	noteArea.setLineWrap(true);
	noteArea.setWrapStyleWord(true);

	bottomPanel.setBackground(Color.white);
	bottomPanel.setBorder(bottomBorder);

	plotContainer.setBackground(Color.white);
	titlePanel.setBackground(Color.white);
	titlePanel.add(countsLabel, BorderLayout.EAST);

	add(bottomPanel, BorderLayout.SOUTH);
	bottomPanel.add(viewpointLabel, BorderLayout.NORTH);
	bottomPanel.add(licenseLabel, BorderLayout.EAST);

	add(plotContainer, BorderLayout.CENTER);
	titlePanel.add(titleLabel, BorderLayout.CENTER);
	bottomPanel.add(descriptionArea, BorderLayout.CENTER);
	bottomPanel.add(noteArea, BorderLayout.SOUTH);

	add(titlePanel, BorderLayout.NORTH);
    }

}
