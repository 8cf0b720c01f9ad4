package py3d.analysis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

import py3d.app.Application;

/**
 * Undecorated, non-modal host window for one analyzer panel. The panel gets a back reference
 * through host and setHosted.
 */
public class AbstractAnalyzerDialog extends JDialog
{
  private Application project;
  private AbstractAnalyzerPanel analyzer;
  private final JPanel contentPanel = new JPanel();
  private final BorderLayout contentLayout = new BorderLayout();

  public AbstractAnalyzerDialog(Frame paramJFrame, String paramString, boolean paramBoolean)
  {
    super(paramJFrame, paramString, paramBoolean);
    try
    {
      getRootPane().setWindowDecorationStyle(0);
      setDefaultCloseOperation(2);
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
    // The no-argument form creates its own Frame as owner and leaves project and analyzer null, so
    // the methods that use them cannot be called on it.
    this(new Frame(), "AbstractAnalyzer", false);
  }

  public AbstractAnalyzerDialog(Application paramProject, AbstractAnalyzerPanel paramAbstractAnalyzerPanel)
  {
    this(paramProject.getDialogs().getFrame(), "AbstractAnalyzer", false);
    project = paramProject;
    analyzer = paramAbstractAnalyzerPanel;
    paramAbstractAnalyzerPanel.host = this;
    paramAbstractAnalyzerPanel.setHosted(true, this);
    paramAbstractAnalyzerPanel.setVisible(true);
    contentPanel.setBackground(paramProject.getDialogs().getBaseColor());
    contentPanel.add(paramAbstractAnalyzerPanel, "Center");
    // The window takes the panel's current size; restoreBounds or positionWindow may change it
    // later.
    setSize(paramAbstractAnalyzerPanel.getSize());
  }

  private void initLayout()
    throws Exception
  {
    contentPanel.setLayout(contentLayout);
    getContentPane().add(contentPanel);
  }

  @Override
  public void setVisible(boolean paramBoolean)
  {
    // Hiding the window stops the analysis and drops the panel for good. Any later call that uses
    // analyzer, including showing the window again and then saving bounds, will find it null.
    if (!paramBoolean && analyzer != null)
    {
      analyzer.stopAnalysis();
      analyzer = null;
    }
    super.setVisible(paramBoolean);
  }

  public void positionWindow()
  {
    Frame localJFrame = project.getDialogs().getFrame();
    Dimension localDimension = new Dimension(600, 200);
    setSize(localDimension);
    analyzer.layoutComponents(localDimension);
    // The window is aligned to the owner frame's right edge, inset by origin.x, and placed
    // origin.y below its top. StrideAnalyzer uses (100, 300).
    setLocation(localJFrame.getX() + localJFrame.getWidth() - getSize().width - analyzer.origin.x, localJFrame.getY() + analyzer.origin.y);
    toFront();
  }

  public void saveBounds()
  {
    project.getNetworkHandler().setPanelLocation(analyzer.getLocationKey(), getLocation());
    // The panel's expanded size is saved, not the window's current size.
    project.getNetworkHandler().setPanelSize(analyzer.getLocationKey(), analyzer.expandedSize());
  }

  public void restoreBounds()
  {
    Point localPoint = project.getNetworkHandler().getPanelLocation(analyzer.getLocationKey());
    Dimension localDimension = project.getNetworkHandler().getPanelSize(analyzer.getLocationKey());
    // If either the stored location or the stored size is missing, the window falls back to the
    // default placement, so a partly saved state is never applied.
    if ((localPoint == null) | (localDimension == null))
    {
      positionWindow();
    }
    else
    {
      setSize(localDimension);
      setLocation(localPoint);
      analyzer.layoutComponents(localDimension);
    }
  }

  public void refreshAnalysis()
  {
    analyzer.refresh();
  }

  void addAnalyzerListener(ActionListener paramActionListener)
  {
    analyzer.addOptionListener(paramActionListener);
  }

  void runAnalysis()
  {
    analyzer.clearOption();
  }
}
