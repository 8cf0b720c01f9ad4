package py3d.coversheet.drillbook;

import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Header panel for drill book pages. It shows the title and counts at the
 * top, a body for added panels, and the viewpoint name, license text and
 * summary at the bottom.
 */
public class HeaderPanel extends JPanel {

  /**
   * Arranges panels on the page.
   */
  private BorderLayout layout = new BorderLayout();

  /**
   * Strip at the top holding the title and counts.
   */
  private JPanel titlePanel = new JPanel();

  /**
   * Text for the header display.
   */
  private TextLabel titleLabel = new TextLabel();

  /**
   * Layout for the title strip of the page.
   */
  private BorderLayout titleLayout = new BorderLayout();

  /**
   * Displays the counts at the right of the title strip.
   */
  private TextLabel countsLabel = new TextLabel();

  /**
   * Displays viewpoint name in the info panel at the bottom of the page.
   */
  private TextLabel viewpointLabel = new TextLabel();

  /**
   * Display our license blurb here.
   */
  private PaddedTextArea licenseArea = new PaddedTextArea();

  /**
   * Arranges info in the info panel.
   */
  private BorderLayout infoLayout = new BorderLayout();

  /**
   * Drill summary information if user filled it out here.
   */
  private PaddedTextArea summaryArea = new PaddedTextArea();

  /**
   * Holds the panels added with addPanel().
   */
  private JPanel bodyPanel = new JPanel();

  /**
   * Displays viewpoint name and license at bottom of page.
   */
  private JPanel infoPanel = new JPanel();

  /**
   * Leaves space to the right of the info at page bottom.
   */
  private Border infoBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);

  /**
   * Creates space between the title text and the title panel edges.
   */
  private Border titleBorder = BorderFactory.createEmptyBorder(0, 10, 0, 10);

  /**
   * Constructor for the HeaderPanel class.
   */
  public HeaderPanel() {

    try {

      buildLayout();
    }

    catch (Exception e) {

      e.printStackTrace();
    }
  }

  /**
   * The method addPanel() attaches another component that can display itself.
   */
  public void addPanel(DrillChartPanel panel) {

    bodyPanel.add(panel);
  }

  /**
   * The method setTitle() puts the drill name on the page in a single line.
   */
  public void setTitle(String value) {

    // Trailing spaces are added to every label text, presumably to keep the text off the right
    // edge or stop it from being clipped.
    String content = value + "  ";

    titleLabel.setText(content);
  }

  /**
   * The method setCounts() put the counts info on the page.
   */
  public void setCounts(String value) {

    String content = value + " ";

    countsLabel.setText(content);
  }

  /**
   * The method setViewpoint() puts the viewpoint name on the page.
   */
  public void setViewpoint(String value) {

    String content = value + " ";

    viewpointLabel.setText(content);
  }

  /**
   * The method setSummary() adds the summary text to the page.
   */
  public void setSummary(String value) {

    // Before we set the summary text, we insert a space in front of each
    // line break.
    StringBuffer copy = new StringBuffer(value);

    // The loop walks backwards so that inserting a space does not shift positions that have not
    // been visited yet. For example, "a\nb" becomes "a \nb".
    for (int idx = copy.length() - 1; idx >= 0; --idx) {

      if (copy.charAt(idx) == '\n') {

        copy.insert(idx, ' ');
      }
    }

    summaryArea.setText(copy.toString());
  }

  /**
   * The method setLicense() puts the licensing information on the page.
   */
  public void setLicense(String value) {

    String content = value + " ";

    licenseArea.setText(content);
  }

  /**
   * The method buildLayout() creates the components.
   */
  void buildLayout() throws Exception {

    licenseArea.setBorder(null);

    summaryArea.setBorder(null);

    setLayout(layout);

    titleLabel.setBackground(Color.white);

    titleLabel.setFont(new Font("Dialog", Font.BOLD, 18));

    titleLabel.setForeground(Color.black);

    // An 800-pixel preferred width gives the title most of the top strip. The counts label on the
    // east side takes 200.
    titleLabel.setPreferredSize(new Dimension(800, 26));

    titleLabel.setText("Title Here");

    titlePanel.setLayout(titleLayout);

    countsLabel.setBackground(Color.white);

    countsLabel.setFont(new Font("Dialog", Font.BOLD, 18));

    countsLabel.setForeground(Color.black);

    countsLabel.setPreferredSize(new Dimension(200, 24));

    countsLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    countsLabel.setText("Counts Here");

    viewpointLabel.setFont(new Font("Dialog", Font.PLAIN, 14));

    viewpointLabel.setHorizontalAlignment(SwingConstants.CENTER);

    viewpointLabel.setBackground(Color.white);

    viewpointLabel.setForeground(Color.black);

    viewpointLabel.setText("Viewpoint Here");

    licenseArea.setBackground(Color.white);

    licenseArea.setForeground(Color.black);

    licenseArea.setFont(new Font("SansSerif", Font.PLAIN, 12));

    licenseArea.setText("License");

    infoPanel.setLayout(infoLayout);

    // Font for summary area text.
    summaryArea.setFont(new Font("Serif", Font.PLAIN, 18));

    infoPanel.setBackground(Color.white);

    infoPanel.setBorder(infoBorder);

    bodyPanel.setBackground(Color.white);

    titlePanel.setBackground(Color.white);

    titlePanel.setBorder(titleBorder);

    titlePanel.add(countsLabel, BorderLayout.EAST);

    // The info panel sits along the bottom. The viewpoint is on top, the summary on the left and
    // the license on the right.
    add(infoPanel, BorderLayout.SOUTH);

    infoPanel.add(viewpointLabel, BorderLayout.NORTH);

    infoPanel.add(licenseArea, BorderLayout.EAST);

    infoPanel.add(summaryArea, BorderLayout.WEST);

    add(bodyPanel, BorderLayout.CENTER);

    add(titlePanel, BorderLayout.NORTH);

    titlePanel.add(titleLabel, BorderLayout.CENTER);
  }
}
