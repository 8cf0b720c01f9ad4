package py3d.anchor;

import app.license.WindowUtil;
import app.curve.Drill;
import app.curve.PageListenerAdapter;
import app.curve.PointSeries;
import app.curve.Property;
import app.curve.SceneEvent;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.dialog3.EditListener;
import py3d.dialog3.TransitionEvent;
import app.startup.RealViewWindow;
import py3d.productionSheet.PageEvent;
import py3d.productionSheet.PageEventListener;
import py3d.productionSheet.ProductionPanel;
import py3d.settings.SettingsEvent;
import py3d.settings.SettingsListener;
import py3d.settings.SettingsStore;
import py3d.ui.DockPanel;
import py3d.ui.MenuToggleButton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Docked panel that holds the track timeline and the animation and manual panels.
 */
public class TrackPanel extends DockPanel {
    /**
     * The title is passed to the DockPanel constructor.
     */
    private static String title = "Track";

    // The timeline and the two panels shown in turn beside it.
    private TimelinePanel trackView = null;
    private AnimationPanel animationView = null;
    private ManualAnimatorPanel manualView = null;

    private JPanel contentPanel = new JPanel();
    private JPanel cardPanel = new JPanel();
    private CardLayout cardLayout = new CardLayout();
    private BorderLayout contentLayout = new BorderLayout();
    private PointSeries sheet = null;
    Preferences preferences;

    /**
     * Constructor that creates an instance of a TrackPanel.
     *
     * @param mainFrame : The JFrame that parents this panel.
     * @param context   : Reference to the application.
     * @param project   : Reference to the project.
     */
    public TrackPanel(JFrame mainFrame, Application context, Drill project) {
        super(title, DockPanel.visibleByDefault, context);

        try {
            trackView = new TimelinePanel(context);
            manualView = new ManualAnimatorPanel(this);
            animationView = new AnimationPanel(mainFrame, context, this, trackView, manualView, project);

            // The preferences come from the network handler, which also supplies the settings
            // store listened to below.
            preferences = context.getNetworkHandler();

            buildLayout();

            //Register a listener, so this object is notified of
            //changes to the project and acts accordingly.
            project.addListener(new PageListenerAdapter() {
                public void onPageReordered(SceneEvent e) {
                    // A page reorder reloads the whole sheet into the track view.
                    onSheetLoaded(e);
                }

                public void onPageMoved(SceneEvent e) {
                    trackView.resetView();
                }

                public void onPageCleared(SceneEvent e) {
                    onRangeChanged(e);
                }
            });

            context.getMenus().addListener(new EditListener() {
                public void onEvent(TransitionEvent event) {
                    //Update the marker positions from the event's start and end values.
                    if (event.isKind(TransitionEvent.KIND_MOVE) |
                        event.isKind(TransitionEvent.KIND_PAUSE))
                        trackView.setMarkerPositions(
                            event.getStartValue(), event.getEndValue(),
                            event.getCurrentValue());

                    //Update the marker positions from the event's start value.
                    if (event.isKind(TransitionEvent.KIND_END))
                        trackView.setMarkerPositions(
                            event.getStartValue(), event.getStartValue(),
                            event.getCurrentValue());
                }
            });

            context.getNetworkHandler().getPrefs().addListener(new SettingsListener() {
                public void settingsChanged(SettingsEvent e) {
                    TrackPanel.this.onSettingsChanged(e);
                }
            });

            trackView.addTimelineListener(new SelectionListener() {
                public void onCreate(ViewChangeEvent e) {
                    openResolutionSettings();
                }

                // The tab edits go to the drill's sets (its Ptab); the drill then reloads the tabs.
                public void onAdd(ViewChangeEvent e) {
                    project.removeProp(e.getRow());
                }

                public void onMove(ViewChangeEvent e) {
                    Property set = project.getPtab().findByValue(e.getColumn());
                    if (set == null) return;
                    set.number = e.getRow();
                    project.addProp(set);
                }

                public void onResize(ViewChangeEvent e) {
                    Property set = project.getPtab().findByValue(e.getRow());
                    if (set == null) {
                        project.removeProp(e.getRow());
                        return;
                    }
                    set.setColor(e.getColor());
                    project.addProp(set);
                }

                public void onSplit(ViewChangeEvent e) {
                    Property set = project.getPtab().findByValue(e.getRow());
                    if (set != null) set.setSubsetAndRefresh(e.isVisible());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens to page selections of the given panel and passes the
     * player window on to the animation panel.
     *
     * @param panel
     */
    public void setSheet(ProductionPanel panel, RealViewWindow playerWindow) {
        // Install listener so we know when page is selected.
        panel.addSheetListener(new PageEventListener() {
            public void onPageSelected(PageEvent e) {
                // The index is selected only for events where isEnabled() is false.
                if (!e.isEnabled()) selectIndex(e.getIndex());
            }
        });
        
        animationView.setMediaPlayer(playerWindow);
    }

    private void buildLayout() throws Exception {
        setControlSide(0);

        contentPanel.setLayout(contentLayout);
        cardPanel.setLayout(cardLayout);

        cardPanel.add(animationView, "animationPanel");
        cardPanel.add(manualView, "manualPanel");

        contentPanel.add(cardPanel, "West");
        contentPanel.add(trackView, BorderLayout.CENTER);

        setCenterContent(contentPanel);
    }

    synchronized public void addTrackListener(SelectionListener l) {
        trackView.addTimelineListener(l);
    }

    synchronized public void removeTrackListener(SelectionListener l) {
        trackView.removeTimelineListener(l);
    }

    synchronized public void addAnimationListener(AnchorListener l) {
        animationView.addPlaybackListener(l);
    }

    synchronized public void removeAnimationListener(AnchorListener l) {
        animationView.removePlaybackListener(l);
    }

    public void onShow() {
        Dimension size = getParent().getSize();
        setLocation(0, size.height - 116);
        // The height is also fixed by setSize() below, whatever is passed.
        setSize(new Dimension(size.width - 15, TimelinePanel.panelHeight + 2));
    }

    /**
     * When the panel size is set, the TrackPanel and the track view are sized
     * accordingly.
     *
     * @param newSize : The new size of this panel.
     */
    public void setSize(Dimension newSize) {
        // Changes the caller's Dimension in place: the height is always fixed, and the width is
        // then reduced for the track view.
        newSize.height = TimelinePanel.panelHeight + 2;
        super.setSize(newSize);

        //The track view is narrower than this panel by a fixed amount.
        newSize.width = newSize.width - 90 - 13;

        trackView.setSize(newSize);
    }

    public void setVisible(boolean VisibleBoolean) {
        super.setVisible(VisibleBoolean);
    }

    public void setTrackLength(int length) {
        // The length is passed to setMode().
        trackView.setMode(length);
    }

    public int getPageIndex() {
        return trackView.getMode();
    }

    public void stop() {
        animationView.stopPlayback();
    }

    public void reset() {
        trackView.reset();
    }

    public void setRange(int start, int count, int resolution) {
        trackView.moveCursor(start, count, resolution);
    }

    public int getPlayheadPosition() {
        return trackView.getPlayheadPosition();
    }

    public void rewind() {
        trackView.refreshCursor();
    }

    /**
     * Moves the cursor by count from the playhead position.
     */
    public void advanceBy(int count) {
        trackView.setCursor(trackView.getPlayheadPosition() + count);
    }

    /**
     * Moves the cursor to count.
     */
    public void seek(int count) {
        trackView.setCursor(count);
    }

    public void setZoom(int span) {
        trackView.setBothMarkers(span);
    }

    public void jump(int amount, boolean longJump) {
        // Integer.MIN_VALUE and Integer.MAX_VALUE act as markers for the start and the end; any
        // other amount seeks relative to the playhead.
        if (amount == Integer.MIN_VALUE) {
            trackView.resetView();
        } else if (amount == Integer.MAX_VALUE) {
            trackView.scrollToEnd();
        } else {
            trackView.seekTo(amount, longJump);
        }
    }

    public void clearTracks() {
        trackView.notifyPlaybackChanged();
    }

    public boolean isAtEnd() {
        // The track view counts as at its end when the start and end positions are equal.
        if (trackView.getStartPosition() == trackView.getEndPosition()) return true;
        return false;
    }

    public void selectIndex(int i) {
        trackView.clickItem(i);
    }

    public void setHighlight(int tick, boolean fire) {
        trackView.selectItem(tick, fire);
    }

    public void setLength(int newVal) {
        trackView.setMarkerToItem(newVal);
    }

    public void showAnimation() {
        animationView.stopPlayback();
        manualView.setVisible(false);
        animationView.setVisible(true);
    }

    public MenuToggleButton getMainPanel() {
        return animationView.playButton;
    }

    public MenuToggleButton getHeader() {
        return animationView.loopButton;
    }

    public MenuToggleButton getFooter() {
        return animationView.allButton;
    }

    /**
     * Called to set up the track for a newly loaded sheet. The sheet's
     * entries are added to the track view together with their tooltips.
     *
     * @param event The SceneEvent generated by the change.
     */
    private void onSheetLoaded(SceneEvent event) {
        sheet = event.getJoint();

        //Only repaint once when updating.
        int startPos = trackView.getViewLeft();
        // locked is set for the whole rebuild, and the marker jumps instead of animating while it
        // is set, so the view is repainted only once.
        trackView.locked = true;
        trackView.clearSelection();

        //Number of entries in the sheet.
        int totalNum = sheet.countVisible();

        trackView.setSpeed(sheet.getFirstNumber());

        // Add a button for every entry with a non-negative number.
        for (int i = 0; i < totalNum; i++) {
            Property prop = sheet.getAt(i);

            // Skip entries with a negative number.
            if (prop.number < 0) continue;

            PageTabButton button =
                trackView.findItemColored(prop.number,
                    prop.getSubset(), prop.getColor());
            // A count past the last page gets no tab, like a negative one.
            if (button == null) continue;

            String text = prop.getText();

            // Set the tooltip only when tooltips are not suppressed
            // and the text is not blank.
            if (!WindowUtil.isTooltipSuppressed() &&
                text.trim().length() > 0) {
                button.setToolTipText(prop.getText());
            }
        }
        // Restores the scroll position saved before the rebuild, before the lock is released.
        trackView.scrollTo(startPos);
        trackView.locked = false;
    }

    /**
     * Handles changes in the range of the property and sets
     * the count of the track view.
     *
     * @param event The SceneEvent generated by this change.
     */
    private void onRangeChanged(SceneEvent event) {
        int firstValue = event.getLineIndex();
        int lastValue = event.getFaceIndex();
        // When a line index is present, the count is capped at it. For example, line 5 and face 9
        // give a count of 5.
        if (firstValue != -1 && lastValue > firstValue) lastValue = firstValue;

        trackView.setCount(lastValue);
    }


    private void onSettingsChanged(SettingsEvent event) {
        SettingsStore settings = event.getSettings();

        // The defaults are 8 for the group size and 4 for the step when the settings lack them.
        trackView.setGroupSize(settings.getInt
            ("Display", "CountTrackInc", 8));

        trackView.setStep(settings.getInt
            ("Display", "CountTrackSize", 4));
    }

    /**
     * Opens the "TrackResolution" page.
     */
    private void openResolutionSettings() {
        getContext().getNavigator().showHelp("TrackResolution");
    }


    /**
     * Returns a reference to the sheet in the track.
     *
     * @return A reference to the sheet in the track.
     */
    public PointSeries getSheet() {
        return sheet;
    }
}
