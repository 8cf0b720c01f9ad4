/*
 * A panel that shows a vector of items in a scrollable list and carries a title and subtitle that
 * callers read back through the getters.
 */
package app.install.report;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ScrollListPanel extends JPanel
{
    private String title;
    private String subtitle;
    private BorderLayout layout = new BorderLayout();
    private JList list = new JList();
    JScrollPane scrollPane = new JScrollPane();

    public ScrollListPanel()
	{
		super();
        try {
            initComponents();
        }
        catch (Exception e) { e.printStackTrace(); }
	}

    public ScrollListPanel(String subtitle, String title, Vector items)
    {
        // Chains to the no-arg constructor first so the scroll pane and list exist before
        // setItems; note that subtitle comes before title in the parameters.
        this();
        this.title = title;
        this.subtitle = subtitle;
        setItems(items);
    }

    // Places the list inside a scroll pane filling the panel.
    private void initComponents() throws
        Exception {
        setLayout(layout);
        this.add(scrollPane, java.awt.BorderLayout.CENTER);
        scrollPane.getViewport().add(list);
    }

    public void setItems(Vector items)
    {
        // Replaces the whole list content with the given vector.
        list.setListData(items);
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }
 }
