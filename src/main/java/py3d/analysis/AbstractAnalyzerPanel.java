package py3d.analysis;

import app.curve.Drill;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.ui.DockPanel;
import py3d.ui.HelperButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base of the clinic panels. A subclass counts the problems of each page (or page pair) in
 * analyze() and hands one Score per page to setSamples; the panel draws them as bars. The option
 * box lets the analyzer flag the performers concerned in the field view.
 */
public abstract class AbstractAnalyzerPanel extends DockPanel {

  /** The problem count of one page, or of one move between two pages. */
  public static class Score {
    public final int count;

    public Score(int count) {
      this.count = count;
    }
  }

  ClinicMenu menu;
  Application app;
  Drill dataset;
  AbstractAnalyzerDialog host;
  /** Offset of the window from the owner frame's top right corner, see positionWindow. */
  Point origin = new Point(50, 50);

  Vector samples = new Vector();
  private boolean stopped = false;
  private final Vector optionListeners = new Vector();

  private final JPanel header = new JPanel(new BorderLayout());
  private final JLabel titleLabel = new JLabel();
  private final JLabel totalLabel = new JLabel();
  private final JButton settingsButton = new JButton();
  private final HelperButton helpButton = new HelperButton();
  private final JCheckBox optionBox = new JCheckBox();
  private final JPanel chart = new JPanel() {
    @Override
    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      paintChart(g, getWidth(), getHeight());
    }
  };

  /**
   * Leaves menu, app and dataset null, so startAnalysis returns at once and the panel only lays
   * out its widgets.
   */
  public AbstractAnalyzerPanel() {
    try {
      initComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public AbstractAnalyzerPanel(String title, ClinicMenu menu) {
    // menu must not be null: it is read here, outside the try below.
    super(title, DockPanel.visibleByDefault, menu.workspace);
    this.menu = menu;
    app = menu.workspace;
    dataset = menu.source;
    // A failure in setup is only printed, and the panel is still built.
    try {
      initComponents();
      setBackground(app.getDialogs().getBaseColor());
      helpButton.setIconSet(app.getPreferences().getImagesDir());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    setSize(new Dimension(600, 200));
    titleLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    totalLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    settingsButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    settingsButton.setFocusPainted(false);
    settingsButton.setText(StringResources.getText("clinic.AbstractAnalyzerPanel.0"));
    settingsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onToolbarClick();
      }
    });
    helpButton.setFocusable(false);
    helpButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        onAnalyzerLinkClick();
      }
    });
    optionBox.setOpaque(false);
    optionBox.setFont(new Font("Dialog", Font.PLAIN, 11));
    optionBox.setText(StringResources.getText("clinic.AbstractAnalyzerPanel.1"));
    optionBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOptionChanged(e);
      }
    });
    JPanel tools = new JPanel();
    tools.setOpaque(false);
    tools.add(optionBox);
    tools.add(settingsButton);
    tools.add(helpButton);
    header.setOpaque(false);
    header.add(titleLabel, BorderLayout.WEST);
    header.add(totalLabel, BorderLayout.CENTER);
    header.add(tools, BorderLayout.EAST);
    chart.setBackground(Color.white);
    JPanel center = new JPanel(new BorderLayout());
    center.setOpaque(false);
    center.add(header, BorderLayout.NORTH);
    center.add(chart, BorderLayout.CENTER);
    setCenterContent(center);
  }

  void setTitleText(String text) {
    titleLabel.setText(text);
    setControlText(text);
  }

  /** The panel's window is dragged by its control strip while it is hosted. */
  void setHosted(boolean hosted, AbstractAnalyzerDialog dialog) {
    showControl(hosted, hosted ? dialog : null);
  }

  Application getOwner() {
    return app;
  }

  boolean isOptionSelected() {
    return optionBox.isSelected();
  }

  void addOptionListener(ActionListener l) {
    optionListeners.add(l);
  }

  /** Unticks the option without telling the listeners, as when another analyzer takes it over. */
  void clearOption() {
    optionBox.setSelected(false);
  }

  private void onOptionChanged(ActionEvent e) {
    // A ticked option needs a new run to write the flags.
    startAnalysis();
    for (int i = 0; i < optionListeners.size(); i++) {
      ((ActionListener) optionListeners.elementAt(i)).actionPerformed(e);
    }
  }

  /** Converts a length in centimetres to the yards that drill positions are held in. */
  float convertUnits(float cm) {
    // Example: 91.44 cm / 2.54 = 36 inches, / 36 = 1 yard.
    return cm / 2.54F / 36.0F;
  }

  void setSamples(Vector scores) {
    // The caller's vector is kept as it is, not copied. Every element must be a Score, or the cast
    // below and the paint both fail.
    samples = scores;
    int total = 0;
    for (int i = 0; i < scores.size(); i++) {
      total += ((Score) scores.elementAt(i)).count;
    }
    totalLabel.setText("  " + total);
    chart.repaint();
  }

  /** Runs the analysis now, unless the panel's window has been closed. */
  void startAnalysis() {
    // stopped is only ever set to true here, so a stopped panel never runs again. A panel built
    // without a menu has no dataset and never runs.
    if (stopped || dataset == null) {
      return;
    }
    try {
      // A failing run is only printed. The previous bars and flags stay.
      analyze();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  void stopAnalysis() {
    stopped = true;
  }

  void layoutComponents(Dimension size) {
    setSize(size);
    setPreferredSize(size);
    revalidate();
  }

  Dimension expandedSize() {
    return getSize();
  }

  /** One bar per score; the tallest bar fills the chart. */
  private void paintChart(Graphics g, int width, int height) {
    int n = samples.size();
    if (n == 0) {
      return;
    }
    // Starting at 1 keeps the division below safe when every count is zero. Such bars are then
    // drawn 1 pixel high in green.
    int max = 1;
    for (int i = 0; i < n; i++) {
      max = Math.max(max, ((Score) samples.elementAt(i)).count);
    }
    // Example: a 610 px width and 20 scores give 30 px bars. With more scores than pixels, the
    // bars stay 1 px wide and run past the right edge.
    int barWidth = Math.max(1, (width - 10) / n);
    for (int i = 0; i < n; i++) {
      int count = ((Score) samples.elementAt(i)).count;
      // The tallest bar gets height - 20. Example: height 200, max 5 and count 5 give 180 px. The
      // 15 px below the bars holds the index labels.
      int barHeight = count * (height - 20) / max;
      int x = 5 + i * barWidth;
      g.setColor(count == 0 ? Color.green.darker() : Color.red);
      g.fillRect(x, height - 15 - barHeight, Math.max(1, barWidth - 2), Math.max(barHeight, 1));
      g.setColor(Color.black);
      // Labels are the 0-based score index, shown only when a bar is wider than 12 px so the
      // numbers don't overlap.
      if (barWidth > 12) {
        g.drawString(Integer.toString(i), x, height - 2);
      }
    }
  }

  abstract void onToolbarClick();

  abstract void onAnalyzerLinkClick();

  public abstract void analyze() throws Exception;

  public abstract void refresh();
}
