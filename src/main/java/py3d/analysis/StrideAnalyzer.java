package py3d.analysis;

import app.curve.Marker;
import app.curve.PageList;
import app.curve.Performer;
import py3d.app.Preferences;
import py3d.app.StringResources;

import java.awt.Point;
import java.util.Vector;

public class StrideAnalyzer extends AbstractAnalyzerPanel
{
  private float shortestStride;
  private float longestStride;
  private float defaultStride;
  private float maxStride;
  private boolean ignoreFacing = true;
  private int backwardPercent;

  public StrideAnalyzer()
  {
    try
    {
      initTitle();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public StrideAnalyzer(String label, ClinicMenu control)
  {
    super(label, control);
    try
    {
      initTitle();
      origin = new Point(100, 300);
      refresh();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void initTitle()
    throws Exception
  {
    setTitleText(StringResources.getText("clinic.StrideAnalyzerPanel.0"));
  }

  void loadSettings()
  {
    Preferences list = context2.getNetworkHandler();
    shortestStride = list.getVClinicFloat("StrideShortest", 60.96F);
    longestStride = list.getVClinicFloat("StrideLongest", 121.92F);
    defaultStride = list.getVClinicFloat("StrideDefault", 101.6F);
    backwardPercent = list.getVClinicInt("StrideBackward",  67);
    ignoreFacing = list.getVClinicBoolean("StrideIgnoreFacing", true);
    // The fallback limit is used for performers that have no marker; it is converted once here so
    // analyze() need not convert it per point.
    maxStride = convertUnits(defaultStride);
  }

  // Stride limit scaled linearly from the measure; a measure of 0 uses the default stride.
  private float interpolateStride(int paramFloat)
  {
    // A measure of 0 means no measure, so the configured default stride is used as is.
    if (paramFloat == 0)
      return defaultStride;
    else
      return shortestStride + (longestStride - shortestStride) * 
	(paramFloat - 60.96F) / 60.96F;
  }

  private float maxStrideAt(int paramInt)
  {
    return convertUnits(interpolateStride(paramInt));
  }

  @Override
  void onToolbarClick()
  {
    StrideSettingsDialog localStrideSettingsDialog = new StrideSettingsDialog(context2);
    localStrideSettingsDialog.setVisible(true);
    if (localStrideSettingsDialog.isConfirmed())
      refresh();
  }

  @Override
  public void onControlAction()
  {
    context2.getDesignStore().closePanel(ClinicMenu.STRIDE);
  }

  @Override
  void onAnalyzerLinkClick()
  {
    getOwner().getNavigator().showHelp("StrideAnalyzer");
  }

  @Override
  public void analyze()
    throws Exception
  {
    boolean optionEnabled = isOptionSelected();
    Vector vector = new Vector();
    // Pages are compared in adjacent pairs, so a dataset of n pages yields n - 1 scores, and none
    // when it has fewer than two pages.
    for (int j = 1; j < dataset.pageCount(); j++)
    {
      PageList localAnimatedMesh1 = dataset.pageAt(j - 1);
      PageList localAnimatedMesh2 = dataset.pageAt(j);
      // A missing page ends the whole scan, so later pairs get no score at all.
      if ((localAnimatedMesh1 == null) | (localAnimatedMesh2 == null))
        break;
      int i = 0;
      for (int k = 0; k < localAnimatedMesh1.size(); k++)
      {
        Performer localMovingPerformer1 = localAnimatedMesh1.getItem(k);
        // break, not continue: the first missing performer ends the scan of this page, and points
        // after it are neither counted nor flagged.
        if (localMovingPerformer1 == null)
          break;
        Performer localMovingPerformer2 = localAnimatedMesh2.findByKey(localMovingPerformer1.getId());
        if (localMovingPerformer2 == null)
          continue;
        Marker localMarker = dataset.findCastItem(localMovingPerformer1.getId());
        float f1 = maxStride;
        if (localMarker != null)
          f1 = maxStrideAt(localMarker.getMeasure());
        if (!ignoreFacing)
        {
          // When facing is honoured, a performer tilted back toward its previous position gets a
          // reduced limit, e.g. 100 * 67 / 100 = 67 with the default percentage.
          if (localMovingPerformer2.isTiltTowards(localMovingPerformer1.position))
            f1 = f1 * backwardPercent / 100.0F;
          System.out.println("count:" + j + " isBackwards:" + localMovingPerformer2.isTiltTowards(localMovingPerformer1.position) + " maxStride:" + f1);
        }
        // Strictly greater than: a move exactly equal to the limit is not counted.
        boolean bool = localMovingPerformer1.position.distance(localMovingPerformer2.position) > f1;
        if (bool)
          i++;
        // Flags are written only when the option is selected; otherwise earlier flags are left as
        // they were.
        if (optionEnabled)
          localMovingPerformer1.setShowTriangle(bool);
      }
      vector.add(new AbstractAnalyzerPanel.Score(i));
    }
    setSamples(vector);
    dataset.resetAllPagesAndRefresh();
  }

  @Override
  public void refresh()
  {
    // Settings are reloaded before every run, so a confirmed settings dialog takes effect on the
    // next refresh.
    loadSettings();
    startAnalysis();
  }
}
