/*
 * Counts, for each pair of consecutive pages, how many performers move farther than an allowed
 * stride between the two pages. refresh reloads the limits from preferences and then starts the
 * analysis, which runs analyze. Each pair yields one Score, and the list is passed to setSamples.
 * The toolbar's settings dialog triggers refresh only when it is confirmed.
 */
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
      // Offset used by the hosting dialog when it places itself against the frame's right and top
      // edges.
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
    Preferences prefs = app.getNetworkHandler();
    shortestStride = prefs.getVClinicFloat("StrideShortest", 60.96F);
    longestStride = prefs.getVClinicFloat("StrideLongest", 121.92F);
    defaultStride = prefs.getVClinicFloat("StrideDefault", 101.6F);
    backwardPercent = prefs.getVClinicInt("StrideBackward",  67);
    ignoreFacing = prefs.getVClinicBoolean("StrideIgnoreFacing", true);
    // Fallback limit for performers without a marker; it goes through the same convertUnits step
    // as the per-marker limits.
    maxStride = convertUnits(defaultStride);
  }

  // Stride limit scaled linearly from the measure; a measure of 0 uses the default stride.
  private float interpolateStride(int measure)
  {
    // With the default limits of 60.96 and 121.92 the slope is 1, so a measure of 91 gives 60.96 +
    // 60.96 × 30.04 / 60.96 = 91.0.
    if (measure == 0)
      return defaultStride;
    else
      return shortestStride + (longestStride - shortestStride) * 
	(measure - 60.96F) / 60.96F;
  }

  private float maxStrideAt(int measure)
  {
    return convertUnits(interpolateStride(measure));
  }

  @Override
  void onToolbarClick()
  {
    StrideSettingsDialog dialog = new StrideSettingsDialog(app);
    dialog.setVisible(true);
    if (dialog.isConfirmed())
      refresh();
  }

  @Override
  public void onControlAction()
  {
    app.getDesignStore().closePanel(ClinicMenu.STRIDE);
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
    Vector scores = new Vector();
    // j starts at 1 so that pages j-1 and j form a pair; a missing page ends the whole scan.
    for (int j = 1; j < dataset.pageCount(); j++)
    {
      PageList page = dataset.pageAt(j - 1);
      PageList nextPage = dataset.pageAt(j);
      if ((page == null) | (nextPage == null))
        break;
      int count = 0;
      for (int k = 0; k < page.size(); k++)
      {
        Performer performer = page.getItem(k);
        // A null performer ends the scan of that page.
        if (performer == null)
          break;
        Performer next = nextPage.findByKey(performer.getId());
        // Performers with no match on the next page are neither counted nor flagged.
        if (next == null)
          continue;
        Marker marker = dataset.findCastItem(performer.getId());
        float limit = maxStride;
        if (marker != null)
          limit = maxStrideAt(marker.getMeasure());
        if (!ignoreFacing)
        {
          if (next.isTiltTowards(performer.position))
            limit = limit * backwardPercent / 100.0F;
          System.out.println("count:" + j + " isBackwards:" + next.isTiltTowards(performer.position) + " maxStride:" + limit);
        }
        boolean tooLong = performer.position.distance(next.position) > limit;
        if (tooLong)
          count++;
        // Flags each performer only when the option is selected; otherwise the triangle flags keep
        // their previous state.
        if (optionEnabled)
          performer.setShowTriangle(tooLong);
      }
      // One score per page pair, so a full scan gives pageCount - 1 scores.
      scores.add(new AbstractAnalyzerPanel.Score(count));
    }
    setSamples(scores);
    dataset.resetAllPagesAndRefresh();
  }

  @Override
  public void refresh()
  {
    // Settings are reloaded first so that a confirmed settings change takes effect in the new
    // analysis.
    loadSettings();
    startAnalysis();
  }
}
