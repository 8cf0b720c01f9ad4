/*
 * Builds a white print panel that stacks a bold header area, a monospaced column-names label and a
 * monospaced body area, laid out by StretchFlowLayout with a 4-pixel vertical gap. Callers set the
 * header and column names, then grow the body one row at a time through appendRow and
 * appendBlankLine.
 */
package py3d.printer2;

import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class PrintTableHeaderPanel extends JPanel
{
    private final PaddedTextArea headerArea = new PaddedTextArea();
    private final PaddedTextArea bodyArea = new PaddedTextArea();
    private final TextLabel columnLabel = new TextLabel();
    private final StretchFlowLayout tableLayout = new StretchFlowLayout();
    private Border panelBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);


    /**
     * Creates a new PrintTableHeaderPanel
     */
    public PrintTableHeaderPanel()
    {
	// Any exception from buildLayout is printed and swallowed, so construction still completes
	// with whatever steps ran before the failure.
	try { buildLayout(); }
	catch (Exception e) { e.printStackTrace(); }
    }


    void buildLayout() throws Exception
    {
	headerArea.setBorder(null);
	bodyArea.setBorder(null);

	headerArea.setFont(new Font("SansSerif", Font.BOLD, 12));
	headerArea.setText("header");
	headerArea.setForeground(Color.black);

	setBackground(Color.white);
	setBorder(panelBorder);
	setLayout(tableLayout);

	columnLabel.setFont(new Font("Monospaced", Font.BOLD, 10));
	columnLabel.setText("column names");
	columnLabel.setForeground(Color.black);
	tableLayout.setVgap(4);

	bodyArea.setFont(new Font("Monospaced", Font.PLAIN, 10));
	bodyArea.setText("");

	add(headerArea);
	add(columnLabel);
	add(bodyArea);
    }


    /**
     * The text goes in as given with no line break added, so each row must carry its own trailing
     * newline.
     */
    public void appendRow(String text)
    {
	bodyArea.append(text);
    }


    public void appendBlankLine()
    {
	bodyArea.append(" \n");
    }


    public void setHeader(String title)
    {
	headerArea.setText(title);
    }


    public void setColumnNames(String names)
    {
	columnLabel.setText(names);
    }

}
