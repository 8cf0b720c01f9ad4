/*
 * Counts, for every interior frame of the dataset, the performers whose motion turns there, and
 * passes one score per frame to the base class through setSamples. refresh must load settings
 * before starting the analysis, because analyze reads sensitivity, stride and the facing option
 * from fields. Each performer is matched across the previous, current and next page by its id.
 */
package py3d.analysis;

import app.curve.PageList;
import app.curve.Performer;
import py3d.app.Preferences;
import py3d.app.StringResources;

import java.awt.Point;
import java.util.Vector;

public class DirectionPanel
    extends AbstractAnalyzerPanel {
  private static final float CM_PER_INCH = 2.54f;
  /**
   * Corridor sensitivity read from preferences, default 8; analyze maps it linearly onto the
   * corridor factor.
   */
  private int sensitivity;
  private boolean useFacing;
  /**
   * Minimum step length in 36-inch units; a stored 90 cm gives 90 / 2.54 / 36, about 0.98, and any
   * step at or below it disqualifies a performer.
   */
  private float stride;

  public DirectionPanel() {
    try {
      initTitle();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public DirectionPanel(String title, ClinicMenu menu) {
    super(title, menu);
    try {
      initTitle();

      origin = new Point(25, 150);
      refresh();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initTitle() throws Exception {
    setTitleText(StringResources.getText("clinic.DirectionAnalyzerPanel.0"));
  }

  void loadSettings() {
    Preferences prefs = app.getNetworkHandler();
    sensitivity = prefs.getVClinicInt("DirectionSentitivity", 8);

    // stored stride is converted from centimetres to inches, then to 36-inch units
    stride = prefs.getVClinicInt("DirectionStride",
                          DirectionSettingsDialog.DEFAULT_STRIDE_CM) /
        CM_PER_INCH / 36;

    useFacing = prefs.getVClinicBoolean("DirectionUseFacing", false);
  }

  @Override
  void onToolbarClick() {
    DirectionSettingsDialog dialog = new DirectionSettingsDialog(app);
    dialog.setVisible(true);

    if (dialog.isConfirmed()) {
      // Settings are reloaded and the analysis rerun only when the dialog reports a confirmation;
      // a cancelled dialog leaves the current scores in place.
      refresh();
    }
  }

  @Override
  void onAnalyzerLinkClick() {
    getOwner().getNavigator().showHelp("DirectionAnalyzer");
  }

  @Override
  public void onControlAction() {
    app.getDesignStore().closePanel(ClinicMenu.DIRECTION);
  }

  @Override
  public void analyze() throws Exception {
    // Sensitivity 0 gives 0.375, 8 gives 0.375 + 0.5 * 1.375 = 1.0625, and 16 gives 1.75.
    float corridor_size = 0.375F + (sensitivity / 16.0f) * 1.375F;
    boolean add_tri = isOptionSelected();
    Vector scores = new Vector();
    // Frame 0 has no previous page, so it gets a zero score; each scanned frame then adds one
    // score, and the last frame gets none.
    scores.add(new Score(0));

    for (int frame = 1; frame < dataset.pageCount() - 1; frame++) {
      PageList pt_last = dataset.pageAt(frame - 1),
          pt_set = dataset.pageAt(frame),
          pt_next = dataset.pageAt(frame + 1);
      // A missing page stops the whole scan, so later frames get no scores.
      if (pt_last == null | pt_set == null | pt_next == null) {
        break;
      }

      int ptOrientations = 0;
      // A performer that is missing from the current or next page is skipped. A null entry in the
      // previous page ends the scan for this page.
      for (int j = 0; j < pt_last.size(); j++) {
        Performer pt_mlast = pt_last.getItem(j);
        if (pt_mlast == null) {
          break;
        }
        Performer pt_m = pt_set.findByKey(pt_mlast.getId());
        if (pt_m == null) {
          continue;
        }
        Performer pt_mnext = pt_next.findByKey(pt_mlast.getId());
        if (pt_mnext == null) {
          continue;
        }

        float d1 = pt_mlast.position.distance(pt_m.position),
            d2 = pt_m.position.distance(pt_mnext.position),
            d3 = pt_mlast.position.distance(pt_mnext.position),
            md = d1 < d2 ? d1 : d2;

        int dir1 = pt_m.getTilt(),
            dir2 = pt_mnext.getTilt();

        boolean valid = true;
        if (useFacing) {
          if (dir1 == dir2) {
            valid = false;
          }
        }

        if (d1 <= stride) {
          valid = false;
        }
        if (d2 <= stride) {
          valid = false;
        }

        // A straight walk makes d3 close to d1 + d2, which exceeds the shorter step times a factor
        // below 2: with d1 = 2, d2 = 3 and factor 1.0625 the limit is 2.125, so d3 = 5 fails while
        // a turn back with d3 = 1.5 passes.
        if (md * corridor_size < d3) {
          valid = false;
        }

        if (valid) {
          ptOrientations++;
        }

        if (add_tri) {
          pt_m.setShowTriangle(valid);
        }
      }

      scores.add(new Score(ptOrientations));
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
