package py3d.analysis;

import app.curve.PageList;
import app.curve.Performer;
import py3d.app.Preferences;
import py3d.app.StringResources;

import java.awt.Point;
import java.util.Vector;

/**
 * Counts, page by page, the performers that stand closer to another performer than the collision
 * size chosen in CollisionSettingsDialog.
 */
public class CollisionAnalyzerPanel extends AbstractAnalyzerPanel {
  /** One yard, the size used while the settings ask for the default only. */
  private static final float DEFAULT_SIZE_CM = 91.44F;
  /**
   * Held in yards, as convertUnits returns, to compare with drill positions.
   */
  private float size;

  public CollisionAnalyzerPanel(String title, ClinicMenu menu) {
    super(title, menu);
    setTitleText(StringResources.getText("clinic.CollisionAnalyzerPanel.0"));
    origin = new Point(50, 500);
    // Loads the size before the first run; origin is set first so the window opens at its own
    // place.
    refresh();
  }

  void loadSettings() {
    Preferences prefs = app.getNetworkHandler();
    float sizeCm = DEFAULT_SIZE_CM;
    // The default-only setting is true unless stored otherwise, and while it is set any stored
    // size is ignored.
    if (!prefs.getVClinicBoolean("CollisionDefaultOnly", true)) {
      sizeCm = prefs.getVClinicFloat("CollisionDefaultSize", DEFAULT_SIZE_CM);
    }
    size = convertUnits(sizeCm);
  }

  @Override
  void onToolbarClick() {
    CollisionSettingsDialog dialog = new CollisionSettingsDialog(app, menu.viewport);
    dialog.setVisible(true);
    if (dialog.isConfirmed()) {
      refresh();
    }
  }

  @Override
  void onAnalyzerLinkClick() {
    getOwner().getNavigator().showHelp("CollisionAnalyzer");
  }

  @Override
  public void onControlAction() {
    app.getDesignStore().closePanel(ClinicMenu.COLLISION);
  }

  @Override
  public void analyze() throws Exception {
    boolean flag = isOptionSelected();
    Vector scores = new Vector();
    for (int j = 0; j < dataset.pageCount(); j++) {
      PageList page = dataset.pageAt(j);
      int colliding = 0;
      for (int k = 0; k < page.size(); k++) {
        Performer p = page.getItem(k);
        boolean hit = false;
        // Stops at the first close neighbour: a performer counts once however many it collides
        // with.
        for (int m = 0; m < page.size() && !hit; m++) {
          // Closer than the size means the two circles of that diameter overlap.
          hit = m != k && p.position.distance(page.getItem(m).position) < size;
        }
        if (hit) {
          colliding++;
        }
        if (flag) {
          // With the option on, every performer's flag is written, so performers no longer
          // colliding are cleared.
          p.setShowTriangle(hit);
        }
      }
      scores.add(new Score(colliding));
    }
    setSamples(scores);
    dataset.resetAllPagesAndRefresh();
  }

  @Override
  public void refresh() {
    loadSettings();
    startAnalysis();
  }
}
