/*
 * Hosts an analyzer panel in an undecorated, non-modal dialog owned by the application frame. The
 * panel constructor links the two both ways: the panel gets this dialog as its host, and the
 * dialog keeps the panel so it can forward refresh and option calls. Bounds are saved per panel
 * under the panel's location key and read back on restore, with a fixed placement as the fallback.
 * Hiding the dialog stops the panel's analysis and drops the reference, so the other methods that
 * use the panel must run before that.
 */
package py3d.analysis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import py3d.app.Application;

public class AbstractAnalyzerDialog extends JDialog
{
  private Application project;
  private AbstractAnalyzerPanel analyzer;
  private final JPanel contentPanel = new JPanel();
  private final BorderLayout contentLayout = new BorderLayout();

  public AbstractAnalyzerDialog(Frame owner, String title, boolean modal)
  {
    super(owner, title, modal);
    try
    {
      // setUndecorated only works while the dialog is not yet displayable, so it has to run here
      // in the constructor; any failure in this setup is only printed, and the dialog is still
      // built.
      getRootPane().setWindowDecorationStyle(JRootPane.NONE);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setUndecorated(true);
      initLayout();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public AbstractAnalyzerDialog()
  {
    this(new Frame(), "AbstractAnalyzer", false);
  }

  public AbstractAnalyzerDialog(Application app, AbstractAnalyzerPanel panel)
  {
    this(app.getDialogs().getFrame(), "AbstractAnalyzer", false);
    project = app;
    analyzer = panel;
    panel.host = this;
    panel.setHosted(true, this);
    panel.setVisible(true);
    contentPanel.setBackground(app.getDialogs().getBaseColor());
    contentPanel.add(panel, "Center");
    // The dialog starts at the panel's current size until restoreBounds or positionWindow sets its
    // bounds.
    setSize(panel.getSize());
  }

  private void initLayout()
    throws Exception
  {
    contentPanel.setLayout(contentLayout);
    getContentPane().add(contentPanel);
  }

  @Override
  public void setVisible(boolean visible)
  {
    // Only the first hide stops the analysis; after that the null check turns later hides into a
    // plain super call.
    if (!visible && analyzer != null)
    {
      analyzer.stopAnalysis();
      analyzer = null;
    }
    super.setVisible(visible);
  }

  public void positionWindow()
  {
    Frame frame = project.getDialogs().getFrame();
    Dimension size = new Dimension(600, 200);
    setSize(size);
    analyzer.layoutComponents(size);
    // Right-aligns the dialog inside the owner frame: with the frame at x 0 and width 1000 and an
    // origin of (100,300), x = 1000 - 600 - 100 = 300 and y = 300.
    setLocation(frame.getX() + frame.getWidth() - getSize().width - analyzer.origin.x, frame.getY() + analyzer.origin.y);
    toFront();
  }

  public void saveBounds()
  {
    project.getNetworkHandler().setPanelLocation(analyzer.getLocationKey(), getLocation());
    // Stores the panel's expanded size, not the dialog's current size.
    project.getNetworkHandler().setPanelSize(analyzer.getLocationKey(), analyzer.expandedSize());
  }

  public void restoreBounds()
  {
    Point location = project.getNetworkHandler().getPanelLocation(analyzer.getLocationKey());
    Dimension size = project.getNetworkHandler().getPanelSize(analyzer.getLocationKey());
    // Both a stored location and a stored size are needed; if either is missing, the default
    // placement is used instead.
    if ((location == null) | (size == null))
    {
      positionWindow();
    }
    else
    {
      setSize(size);
      setLocation(location);
      analyzer.layoutComponents(size);
    }
  }

  public void refreshAnalysis()
  {
    analyzer.refresh();
  }

  void addOptionListener(ActionListener listener)
  {
    analyzer.addOptionListener(listener);
  }

  void clearOption()
  {
    analyzer.clearOption();
  }
}
