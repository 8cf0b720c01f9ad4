package py3d.analysis;

import app.curve.PageList;
import app.curve.Performer;
import py3d.app.StringResources;

import java.awt.Point;
import java.util.Vector;

/**
 * Counts, for each move from one page to the next, the performers that leave the drill or join
 * it, so that every performer can be followed from the first page to the last.
 */
public class ContinuityAnalyzerPanel extends AbstractAnalyzerPanel {

  public ContinuityAnalyzerPanel(String title, ClinicMenu menu) {
    super(title, menu);
    setTitleText(StringResources.getText("clinic.ContinuityAnalyzerPanel.0"));
    origin = new Point(50, 400);
    refresh();
  }

  @Override
  void onToolbarClick() {
    menu.showSettingsDialog();
  }

  @Override
  void onAnalyzerLinkClick() {
    getOwner().getNavigator().showHelp("ContinuityAnalyzer");
  }

  @Override
  public void onControlAction() {
    app.getDesignStore().closePanel(ClinicMenu.CONTINUITY);
  }

  @Override
  public void analyze() throws Exception {
    boolean flag = isOptionSelected();
    Vector scores = new Vector();
    // One score per move between neighbouring pages: n pages give n - 1 bars, and one page or none
    // gives no bars.
    for (int j = 1; j < dataset.pageCount(); j++) {
      // Counts leavers and joiners, matched by id and not by position. Example: {1,2,3} then
      // {2,3,4} gives 1 + 1 = 2.
      scores.add(new Score(countMissing(dataset.pageAt(j - 1), dataset.pageAt(j), flag)
          + countMissing(dataset.pageAt(j), dataset.pageAt(j - 1), flag)));
    }
    setSamples(scores);
    dataset.resetAllPagesAndRefresh();
  }

  /** The performers of one page that the other page lacks; flagged when the option is on. */
  private int countMissing(PageList from, PageList to, boolean flag) {
    int missing = 0;
    for (int k = 0; k < from.size(); k++) {
      Performer p = from.getItem(k);
      boolean gone = to.findByKey(p.getId()) == null;
      if (gone) {
        missing++;
      }
      if (flag && gone) {
        p.setShowTriangle(true);
      }
    }
    return missing;
  }

  @Override
  public void refresh() {
    startAnalysis();
  }
}
