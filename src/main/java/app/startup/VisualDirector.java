/*
 * Keeps the 3D view's performer figures, prop and curve markers, focus point and camera in step
 * with the current page of a drill, and schedules timed animation events when a range of pages is
 * played. Callers change state through markers such as setPendingIndex, markDirty, markForceUpdate
 * and markClear, and the work happens when refresh runs, either directly or from tick when the
 * engine reports an item removal. Figures are recycled through two pools: views parked per
 * performer id for page syncing, and a free pool of quick-preview views filled by releaseActive.
 * Quick previews arrive as performers on a concurrent queue, with a sentinel entry that marks
 * where the previous batch of previews is released. propagate and linkRoutes walk each performer
 * forward across pages to fill in running alternate data, and renderRange turns that data into
 * engine events timed by tempo or per-page sync.
 */
package app.startup;

import app.axis.GridView;
import app.curve.Curve;
import app.curve.Drill;
import app.curve.Effect;
import app.curve.ItemList;
import app.curve.PageList;
import app.curve.Performer;
import app.curve.PerformerVisuals;
import app.curve.Prop;
import app.curve.PropertyList;
import app.curve.SortedItemList;
import app.format.Point2;
import app.license.FileUtil;
import app.realview.AvatarListener;
import app.realview.CameraState;
import app.realview.RealViewApp;
import app.realview.SceneObjectList;
import app.realview.ViewEvent;
import app.realview.ViewList;
import rvevents.MoveCameraEvent;
import rvevents.MovePropEvent;
import rvevents.MoveSpotlightEvent;
import py3d.app.Application;
import py3d.editor.Layer;
import py3d.editor.NodeChain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VisualDirector
{
   /**
    * Timing modes, stored in timingMode. Any value other than MODE_TIMED or MODE_SCALED is handled
    * by the fixed-tempo branches.
    */
   public static int MODE_TIMED = 1;
   public static int MODE_SCALED = 2;
   public static int MODE_FIXED = 3;
   public static int NO_INDEX = -1;

   /**
    * Speed modes, stored in currentMode by setMode. They share numeric values with the timing
    * modes, but the two groups are only ever compared against their own field.
    */
   public static int MODE_FAST = 1;
   public static int MODE_SLOW = 3;
   public static int MODE_NORMAL = 2;

   /**
    * Static, so a mode saved by startPlayback is shared by all instances and restored by reset.
    */
   private static int savedMode = MODE_NORMAL;

   private RealViewApp engine;
   private Drill drill;
   private Application application;
   private GridView gridView;


   private ViewList viewList;
   private SceneObjectList overlays;
   private ViewList activeVisuals;
   private SortedItemList routes;

   /**
    * Page index that the next refresh will show. currentIndex is the page last shown, and the two
    * are compared to decide whether refresh has work to do.
    */
   private int pendingIndex = -1;
   private boolean renderEnabled = true;
   private boolean shadowsOn = true;
   private boolean paused = false;
   private boolean refreshRequested = false;
   private float accumulatedTime = 0;
   private int timingMode = MODE_FIXED;

   private int currentIndex = -1;
   private int currentMode = -1;
   /**
    * fastMode makes processQueue place queued preview figures, and useLegacyTiming makes
    * syncVisuals show every visible performer whatever the routes hold. Only MODE_FAST sets the
    * first and clears the second.
    */
   boolean fastMode = false;
   boolean useLegacyTiming = true;

   /**
    * Flags read and cleared by refresh: dirty forces a resync, forceUpdate also parks all views
    * first, and clearRequested drops every overlay marker before they are rebuilt.
    */
   private boolean dirty = false;
   private boolean forceUpdate = false;
   private boolean clearRequested = false;
   private boolean enabled = true;

   /**
    * Set with forceUpdate by markForceUpdate. tick consumes it after one refresh by hiding all
    * views and marking dirty again.
    */
   private boolean rebuildPending = false;

   /**
    * Performers waiting for processQueue, mixed with sentinel entries. freePool holds released
    * preview views for reuse by acquireVisual.
    */
   private final ConcurrentLinkedQueue pendingAdds = new ConcurrentLinkedQueue();
   private final ConcurrentLinkedQueue freePool = new ConcurrentLinkedQueue();
   // visuals parked offscreen, keyed by performer id
   private final Hashtable pagePool = new Hashtable();

   // queue marker that releases the active visuals when processed
   private final Performer sentinel = new Performer();

   /**
    * Appearance applied to queued previews when no route is set. It takes priority over the
    * drill's video data.
    */
   private PerformerVisuals overrideState = null;

   private boolean showRealViewSkyCam = true;


   /**
    * Engine callbacks. Attach events write the engine log to the temp directory, a drop clears the
    * detail and loaded flags on both view lists, and a removal runs tick.
    */
   private AvatarListener listener =
      new AvatarListener()
      {
         @Override
         public void onReset()
         {
         }

         @Override
         public void onAttached(RealViewApp.SequenceItem item)
         {
            engine.writeLog(application.getPreferences().getTempDir() + "Graphics Card Log.txt");
         }

         @Override
         public void onAttachmentChanged(RealViewApp.SequenceItem item)
         {
            engine.writeLog(application.getPreferences().getTempDir() + "Graphics Card Err.txt");
         }

         @Override
         public void onItemChanged(ViewEvent event)
         {
         }

         @Override
         public void onItemSelected(ViewEvent event)
         {
         }

         @Override
         public void onItemDropped(ViewEvent event)
         {
            viewList.setAllDetailed(false);
            viewList.setAllLoaded(false);
            activeVisuals.setAllDetailed(false);
         }

         @Override
         public void onItemRemoved(ViewEvent event)
         {
            tick();
         }
      };

   /**
    * Sets whether refresh moves the camera. Only the command text "true", compared without case,
    * turns it on.
    */
   ActionListener commandListener =
      new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent event)
         {
            showRealViewSkyCam = event.getActionCommand().equalsIgnoreCase("true");
         }
      };

   /**
    * Builds the empty view, route and overlay lists, reads the sky-cam display preference, which
    * defaults to true, and registers the engine callbacks. Everything else is done later by
    * refresh, tick and the playback methods.
    */
   public VisualDirector(RealViewApp engine, Application application,
                         Drill drill, GridView gridView)
   {
      this.engine = engine;
      this.drill = drill;
      this.application = application;
      this.gridView = gridView;

      viewList = new ViewList(engine);
      routes = new SortedItemList();
      activeVisuals = new ViewList(engine);
      overlays = new SceneObjectList(engine);

      showRealViewSkyCam = application.getNetworkHandler().getDisplayBoolean("ShowRealViewSkyCam", true);

      engine.setListener(listener);
   }

   /**
    * Diagnostic print of both pool sizes. The free pool is labelled placesPool in the output.
    */
   private void printPoolSizes()
   {
      System.out.println("Offscreen pool sizes: pagePool=" + pagePool.size()
         + " placesPool=" + freePool.size());
   }

   /**
    * Moves every active preview view offscreen and returns it to the free pool, then empties the
    * active list so the next batch starts from nothing.
    */
   private void releaseActive()
   {
      for (Iterator it = activeVisuals.iterator(); it.hasNext(); )
      {
         app.realview.Performer view = (app.realview.Performer) it.next();

         view.moveOffscreen(false);

         freePool.add(view);
      }

      activeVisuals.removeAllElements();
   }

   /**
    * Returns a preview view for the given performer and records it as active. It reuses a pooled
    * view by giving it the performer's id and position, or creates one when the pool is empty. A
    * new view gets a copy of the performer's alternate data, or of the drill's video data when
    * there is none, with fixed body, equipment and hat types, so the shared data is not changed.
    */
   private app.realview.Performer acquireVisual(Performer who)
   {
      PerformerVisuals data = who.getAltData();
      app.realview.Performer view = null;

      if (freePool.isEmpty())
      {
         if (data == null)
         {
            data = drill.getVideoData();
         }

         data = new PerformerVisuals(data);
         data.setBodyType(1000);
         data.setEquipmentType(1);
         data.setHatType(0);

         view = new app.realview.Performer(engine, who.getId(),
            data, who.position, false, false);
         engine.addPerformer(view, false);
      }
      else
      {
         view = (app.realview.Performer) freePool.poll();
         view.setId(who.getId());
         view.placeAt(who.position, false);
      }

      activeVisuals.add(view);

      return view;
   }

   /**
    * Applies queued preview requests. Outside fast mode it only releases the active previews and
    * leaves the queue as it is.
    */
   private void processQueue()
   {
      if (!fastMode)
      {
         releaseActive();
         return;
      }

      Performer who;
      Vector temp = new Vector();

      // The queue is drained into a local list first, so performers queued while this loop runs
      // wait for the next call.
      while (!pendingAdds.isEmpty())
      {
         temp.add(pendingAdds.poll());
      }

      for (Iterator uit = temp.iterator(); uit.hasNext(); )
      {
         who = (Performer) uit.next();

         // The sentinel splits batches: previews placed before it are released before any
         // performer after it gets a view.
         if (who == sentinel)
         {
            releaseActive();
            continue;
         }

         app.realview.Performer view = acquireVisual(who);

         Performer target;
         PerformerVisuals data = null;

         // Appearance source: with no routes, the override or else the drill's video data. With
         // routes, the matching route item's alternate data. When no route item matches, data
         // stays null and the view keeps its recycled appearance.
         if (routes.isEmpty())
         {
            if (overrideState != null)
            {
               data = overrideState;
            }
            else
            {
               data = drill.getVideoData();
            }
         }
         else
         {
            target = routes.findMatch(who);

            if (target != null)
            {
               data = target.getAltData();
            }
         }

         if (data != null)
         {
            view.setVariant(data.getBodyType(), false);
            view.setBodyId(data.getEquipmentType(), false);
            view.setHandId(data.getHatType(), false);
            view.setHipAngleQuiet(who.getTiltRadians(), false);
            view.playDefaultAction(data.getBodyMovement());
            view.playAnimation(data.getEquipmentMovement());
         }
      }
   }

   /**
    * Tells whether a route item has this performer key. The empty check stops binarySearchByKey
    * from running on an empty list.
    */
   private boolean hasRouteFor(int key)
   {
      if (routes.isEmpty())
      {
         return false;
      }

      return routes.binarySearchByKey(key) != null;
   }

   /**
    * Brings the main figures into line with one page. With useSpawnContext every current view is
    * first parked in pagePool under its id as a string, so figures are then taken back from the
    * pool, or newly created, instead of kept.
    */
   private void syncVisuals(PageList page, boolean useSpawnContext)
   {
      app.realview.Performer view;
      if (useSpawnContext)
      {
         for (Iterator it = viewList.iterator(); it.hasNext();)
         {
            view = (app.realview.Performer) it.next();
            pagePool.put("" + view.getId(), view);
         }

         viewList.clearViews(false, false);
      }

      ItemList cast = drill.getCastTable();
      Performer who;
      PerformerVisuals data;
      // Sorts the view list before the findView lookups in the loop below.
      viewList.sort();

      for (Iterator pit = page.iterator(); pit.hasNext();)
      {
         who = (Performer) pit.next();

         boolean hasRoute;
         short key = who.getId();
         view = viewList.findView(key);


         // The flag is named hasRoute, but without legacy timing it is true only when the routes
         // have no entry for this key. A performer covered by a route is then taken off the page
         // view, and its figure is left to the preview path.
         if (useLegacyTiming)
         {
            hasRoute = true;
         }
         else
         {
            hasRoute = !hasRouteFor(key);
         }

         data = who.getAltData();

         // A performer without alternate data is skipped here. Its view is left as it was, and
         // later performers on the page are still synced.
         if (data == null)
         {
            continue;
         }

         // A shown performer reuses its listed view, then a parked one, and otherwise a new one.
         // Only a new view takes the current shadow setting.
         if (hasRoute && data != null && !who.isHidden())
         {
            Point2 pos = who.position;

            if (view == null)
            {
               view = (app.realview.Performer) pagePool.remove("" + key);

               if (view != null)
               {
                  viewList.addView(view);
               }
            }

            if (view == null)
            {
               view = viewList.createView(key, data, pos, shadowsOn, false);
            }
            else
            {
               view.placeAt(pos, false);
               view.setVariant(data.getBodyType(), false);
               view.setVariant(data.getBodyType(), false);
               view.setHandId(data.getHatType(), false);
               view.setBodyId(data.getEquipmentType(), false);
            }

            view.setHipAngleQuiet(who.getTiltRadians(), false);
            view.playIdle(false);

            // Body movement chooses the start: zero or less also plays the stand-style pose, and
            // anything below 500 is played as the default action.
            if (data.getBodyMovement() <= 0)
            {
               view.playPose(data.getStandStyle(), 0.25f);
            }

            if (data.getBodyMovement() < 500)
            {
               view.playDefaultAction(data.getBodyMovement());
            }
            // Equipment movements strictly between 1002 and 2500 are replaced by 1000. For
            // example, 1500 plays 1000, while 1002 and 2500 play as they are.
            if (data.getEquipmentMovement() > 1002 &&
               data.getEquipmentMovement() < 2500)
            {
               view.playAnimation(1000);
            }
            else
            {
               view.playAnimation(data.getEquipmentMovement());
            }

            view.attach(cast.findItemById(key), who.getSymbol(), false);
         }
         else
         {
            // A hidden or route-covered performer is parked offscreen in pagePool and dropped from
            // the list, so a later page can bring it back without creating a new view.
            if (view != null)
            {
               view.moveOffscreen(false);
               pagePool.put("" + key, view);
            }

            viewList.removeView(key, false, false);
         }
      }
   }

   /**
    * Rebuilds overlay markers for the page's annotations. The clear request is consumed even when
    * markers are disabled. Props are matched by flag 4 and curves by flag 8, each marker is keyed
    * by kind and made the first time it is seen, and props also take their angle.
    */
   private void updateOverlays(PageList page)
   {
      if (clearRequested)
      {
         overlays.removeAll(false);
      }

      clearRequested = false;

      PropertyList annotations = page.ensureAnnotations();
      Effect note;

      if (enabled)
      {
         for (Iterator pit = annotations.iterator(); pit.hasNext(); )
         {
            note = (Effect) pit.next();

            if (note.hasFlag(4))
            {
               Prop prop = (Prop) note;

               short kind = prop.getKind();

               app.realview.Prop marker = overlays.getById(kind);

               if (marker == null)
               {
                  marker = overlays.addObject(prop,false);
               }

               Point2 pos = prop.centerIn(page);

               marker.setPosition(pos.x, pos.y, false);
               marker.setRotation(prop.angle, false);
            }
            else if (note.hasFlag(8))
            {
               Curve curve = (Curve) note;

               short kind = curve.getKind();

               app.realview.Prop marker = overlays.getById(kind);

               if (marker == null)
               {
                  marker = overlays.addObject(curve, false);
               }

               Point2 pos = curve.anchorCenter(page);

               // A curve with no centre on this page keeps its marker at its last position.
               if (pos != null)
               {
                  marker.setPosition(pos.x, pos.y, false);
               }
            }
         }
      }
   }

   /**
    * A selected index of -1 turns focus off. Any other index turns it on, but the focus only moves
    * when that performer is on this page.
    */
   private void updateFocus(PageList page)
   {
      short focusId = drill.getSelectedIndex();

      if (focusId != -1)
      {
         engine.setFocusEnabled(true, false);

         Performer focusPerformer = page.findByKey(focusId);

         if (focusPerformer != null)
         {
            engine.setFocus(focusPerformer.position.x,
               focusPerformer.position.y, false);
         }
      }
      else
      {
         engine.setFocusEnabled(false, false);
      }
   }

   /**
    * Pages without a camera overlay leave the camera where it is.
    */
   private void updateSkyCam(PageList page)
   {
      CameraState camState = page.getOverlay();

      if (camState != null)
      {
         engine.setCamera(camState, false);
      }
   }

   /**
    * Shows the pending page. It does nothing when the page is unchanged and neither dirty nor
    * forced.
    */
   public void refresh()
   {
      if (currentIndex == pendingIndex && !dirty && !forceUpdate)
      {
         return;
      }

      // The dirty flag and the index are updated before the page lookup, so a missing page is not
      // looked up again until something marks the state dirty. forceUpdate is kept for the next
      // page that exists.
      dirty = false;
      currentIndex = pendingIndex;

      PageList page = drill.pageAt(currentIndex);

      if (page == null)
      {
         return;
      }

      boolean useSpawnContext = forceUpdate;
      forceUpdate = false;

      syncVisuals(page, useSpawnContext);
      updateOverlays(page);
      updateFocus(page);

      if (showRealViewSkyCam)
      {
         updateSkyCam(page);
      }
   }

   /**
    * Runs only while the engine is running and not paused. Previews are handled before the page
    * refresh.
    */
   private void tick()
   {
      if (!engine.isRunning() || paused)
      {
         return;
      }

      processQueue();
      refresh();

      // After a forced refresh, all views are hidden and dirty is set, so the next tick syncs the
      // page again without parking views.
      if (rebuildPending)
      {
         rebuildPending = false;
         viewList.setAllVisible(false);
         dirty = true;
      }
   }

   public void markDirty()
   {
      dirty = true;
   }

   public void markForceUpdate()
   {
      forceUpdate = true;
      rebuildPending = true;
   }

   public void markClear()
   {
      clearRequested = true;
   }

   /**
    * Marks the state dirty even when the index is the same, so refresh always runs again.
    */
   public void setPendingIndex(int ndx)
   {
      pendingIndex = ndx;
      dirty = true;
   }

   public void setEnabled(boolean on)
   {
      enabled = on;
   }

   /**
    * Setting the current mode again does nothing and does not mark dirty. Values not listed below
    * only update currentMode.
    */
   public void setMode(int mode)
   {
      if (currentMode == mode)
         return;

      currentMode = mode;

      if (mode == MODE_FAST)
      {
         fastMode = true;
         useLegacyTiming = false;
      }

      if (mode == MODE_NORMAL)
      {
         fastMode = false;
         useLegacyTiming = true;
      }

      if (mode == NO_INDEX)
      {
         fastMode = false;
         useLegacyTiming = true;
      }

      if (mode == MODE_SLOW)
      {
         fastMode = false;
         useLegacyTiming = true;
      }

      markDirty();
   }

   /**
    * Ignores empty or fully hidden chains. The sentinel goes in first, so processing releases the
    * previous batch before these performers are placed.
    */
   public void addToQueue(NodeChain nodes)
   {
      if (nodes.isEmpty() || !nodes.isAnyShown())
      {
         return;
      }

      queueSentinel();

      Performer who;

      for (Iterator it = nodes.iterator(); it.hasNext(); )
      {
         who = (Performer) it.next();
         pendingAdds.add(who);
      }
   }

   public void queueSentinel()
   {
      pendingAdds.add(sentinel);
   }

   /**
    * A layer adds its performers to the existing routes without clearing them first. Only null
    * clears the routes.
    */
   public void setRoute(Layer source)
   {
      if (source != null)
      {
         Performer who;

         for (Iterator it = source.iterator(); it.hasNext(); )
         {
            who = (Performer) it.next();
            routes.addItem(who);
         }
      }
      else
      {
         routes.removeAllElements();
      }
   }

   public void clearRoute()
   {
      setRoute((Layer) null);
   }

   public void setOverride(PerformerVisuals state)
   {
      overrideState = state;
   }

   public void clearOverride()
   {
      overrideState = null;
   }

   /**
    * For each performer on page 0, walks the later pages while the performer is still present and
    * stops at the first page without it. On each page that has alternate data, the stored data is
    * replaced by that page's difference from the previous page's alternate data. The outer
    * iterator was taken from page 0 before page is reassigned, so it keeps walking page 0.
    */
   private void linkRoutes(Drill drill)
   {
      PageList page = drill.pageAt(0);
      Performer who, nxt;
      PerformerVisuals diff;

      for (Iterator it = page.iterator(); it.hasNext(); )
      {
         who = (Performer) it.next();

         for (int i = 1; i < drill.pageCount(); i++)
         {
            page = drill.pageAt(i);

            nxt = page.findByKeyOptional(who.getId(), false);

            if (nxt == null)
            {
               break;
            }

            if (nxt.hasAltData())
            {
               diff = nxt.getAltData().differenceFrom(who.getAltData());
               nxt.replaceData(diff);
            }

            who = nxt;
         }
      }
   }

   /**
    * For body, hat and equipment type set in the override, a value equal to the state's is zeroed
    * in the override, and a different value is copied into the state. For example, hat 3 against
    * hat 3 leaves the override hat at 0.
    */
   private void mergeState(PerformerVisuals state, PerformerVisuals override)
   {
      if (override == null)
         return;

      if (override.hasBodyType())
      {
         if (override.getBodyType() == state.getBodyType())
         {
            override.setBodyType(0);
         }
         else
         {
            state.setBodyType(override.getBodyType());
         }
      }

      if (override.hasHatType())
      {
         if (override.getHatType() == state.getHatType())
         {
            override.setHatType(0);
         }
         else
         {
            state.setHatType(override.getHatType());
         }
      }

      if (override.hasEquipmentType())
      {
         if (override.getEquipmentType() == state.getEquipmentType())
         {
            override.setEquipmentType(0);
         }
         else
         {
            state.setEquipmentType(override.getEquipmentType());
         }
      }
   }

   /**
    * Only acts when the override has an equipment movement. Any override equipment type is copied
    * into the state first, so the engine check uses the type that will apply, and a movement the
    * engine lists as unavailable for that type is zeroed.
    */
   private void applyFlags(PerformerVisuals state, PerformerVisuals override)
   {
      if (override == null)
         return;

      if (!override.hasEquipmentMovement())
         return;

      if (override.hasEquipmentType())
      {
         state.setEquipmentType(override.getEquipmentType());
      }

      if (!engine.getEquipmentList().hasValue(state.getEquipmentType(),
         override.getEquipmentMovement()))
      {
         override.setEquipmentMovement(0);
      }
   }

   /**
    * Fills running alternate data for one performer from a page onward. Each page's copy is
    * updated from the previous present page, and without spawn context the walk stops at the first
    * update that reports false. Pages where the performer is missing are skipped, not ended on.
    */
   private void propagate(Drill drill, int index, short key, boolean useSpawnContext)
   {
      PageList page = drill.pageAt(index);

      if (page == null)
      {
         return;
      }

      Performer who = page.findByKeyOptional(key, false);

      if (who == null)
      {
         return;
      }

      PerformerVisuals curr;

      // Declared outside the loop, so a performer that did not move keeps the facing found on the
      // previous page.
      float newSpinTo = 0;
      float newLegAngle = 0;
      Performer nxt;

      // Page 0 seeds the chain: data is created from the drill's video data if absent, alternate
      // data starts as that data, and walk pace defaults to 1.
      if (index == 0)
      {
         if (!who.hasData())
         {
            who.replaceData(new PerformerVisuals(who, drill.getVideoData()));
         }

         who.setAltData(who.getData());

         if (!who.getAltData().hasWalkPace())
         {
            who.getAltData().setWalkPace(1);
         }
      }

      PerformerVisuals mods = new PerformerVisuals();
      Performer prevWho = null;

      for (int i = index; i < drill.pageCount(); i++)
      {
         page = drill.pageAt(i);

         nxt = page.findByKeyOptional(key, false);

         if (nxt == null)
         {
            continue;
         }

         curr = nxt.copyData();

         if (prevWho != null)
         {
            if (!curr.updateFrom(prevWho.getAltData(), false) && !useSpawnContext)
            {
               break;
            }
         }

         nxt.setAltData(curr);

         // Walk pace 3 sets bits 6, pace 2 sets 4, stand style 2 or 3 sets 2, and anything else
         // clears to 0. The first match wins.
         if (curr.getWalkPace() == 3)
         {
            nxt.setBits(6);
         }
         else if (curr.getWalkPace() == 2)
         {
            nxt.setBits(4);
         }
         else if (curr.getStandStyle() == 2 ||
            curr.getStandStyle() == 3)
         {
            nxt.setBits(2);
         }
         else
         {
            nxt.setBits(0);
         }

         if (curr.getFaceStyle() != 2 &&
            i != 0)
         {
            if (prevWho != null && !prevWho.position.isEqualTo(nxt.position))
            {
               // Facing is derived from travel: pi minus the angle minus pi/2, which equals pi/2
               // minus the angle. For example, travel at angle 0 gives pi/2. Face style 2 and page
               // 0 use the stored face angle instead.
               newSpinTo = prevWho.position.angleTo(nxt.position);
               newSpinTo = (float) Math.PI - newSpinTo -
                  (float) Math.PI / 2f;
            }
         }
         else
         {
            newSpinTo = curr.getFaceAngle();
         }

         nxt.setTiltFromRadians(newSpinTo, gridView);

         if (curr.getLowerBodyFaceStyle() != 2 &&
            i != 0)
         {
            if (prevWho != null && !prevWho.position.isEqualTo(nxt.position))
            {
               newLegAngle = prevWho.position.angleTo(nxt.position);
               newLegAngle = (float) Math.PI - newLegAngle -
                  (float) Math.PI / 2f;
            }
         }
         else
         {
            curr.getLowerBodyFaceAngle();
         }

         prevWho = nxt;
      }

      markDirty();
   }

   /**
    * Rebuilds running data from page 0 for the listed performers in this drill, then stores the
    * page-to-page differences.
    */
   public void applyRoute(SortedItemList performers)
   {
      for (Iterator it = performers.iterator(); it.hasNext(); )
      {
         Performer p = (Performer) it.next();
         propagate(drill, 0, p.getId(), false);
      }

      linkRoutes(drill);
   }

   /**
    * Same as applyRoute, but for every performer on the other drill's first page, with spawn
    * context so the walk never stops early. A drill with no first page is left untouched.
    */
   public void applyTrack(Drill other)
   {
      PageList first = other.pageAt(0);

      if (first == null)
      {
         return;
      }

      Performer who;

      for (Iterator it = first.iterator(); it.hasNext(); )
      {
         who = (Performer) it.next();
         propagate(other, 0, who.getId(), true);
      }

      linkRoutes(other);
   }

   private void onSpeedUpdate(PerformerVisuals move)
   {
   }

   private void onEmptyUpdate(PerformerVisuals move)
   {
   }

   /**
    * Turns move counts into durations in seconds on the given data. Timed mode gives 0, scaled
    * mode takes the sync difference from counts pages back to this page, and fixed mode uses 60
    * divided by tempo times counts. For example, tempo 120 and 4 counts give 2.0. A zero tempo
    * makes the fixed result infinite.
    */
   private void updateTimings(int index, PerformerVisuals curr)
   {
      if (curr == null)
      {
         return;
      }

      if (curr.hasFaceMoveCounts())
      {
         if (timingMode == MODE_TIMED)
         {
            curr.spinSpeed = 0.0f;
         }
         else if (timingMode == MODE_SCALED)
         {
            curr.spinSpeed = (float) drill.getSync().difference(index - curr.getFaceMoveCounts(),
               index);
         }
         else
         {
            curr.spinSpeed = 60.0f / drill.fixedTempo *
               curr.getFaceMoveCounts();
         }
      }

      if (curr.hasEquipmentMoveCounts())
      {
         if (timingMode == MODE_TIMED)
         {
            curr.paceRate = 0.0f;
         }
         else if (timingMode == MODE_SCALED)
         {
            curr.paceRate = (float) drill.getSync().difference(index - curr.getEquipmentMoveCounts(),
               index);
            onSpeedUpdate(curr);
         }
         else
         {
            curr.paceRate = 60.0f / drill.fixedTempo *
               curr.getEquipmentMoveCounts();
            onSpeedUpdate(curr);
         }
      }

      if (curr.hasBodyMoveCounts())
      {
         if (timingMode == MODE_TIMED)
         {
            curr.walkSpeed = 0.0f;
         }
         else if (timingMode == MODE_SCALED)
         {
            curr.walkSpeed = (float) drill.getSync().difference(index - curr.getBodyMoveCounts(),
               index);
            onEmptyUpdate(curr);
         }
         else
         {
            curr.walkSpeed = 60.0f / drill.fixedTempo *
               curr.getBodyMoveCounts();
            onEmptyUpdate(curr);
         }
      }
   }

   /**
    * The sign of delay is dropped, so -8 and 8 give the same result. At tempo 120 both give
    * 60/120*8 = 4.0 seconds in fixed mode.
    */
   private float computeDelay(int index, int delay)
   {
      delay = Math.abs(delay);

      float total = 0.0f;

      if (timingMode == MODE_TIMED)
      {
         total = 0.0f;
      }
      else if (timingMode == MODE_SCALED)
      {
         total = (float) drill.getSync().difference(index - delay,
            index);
      }
      else
      {
         total = 60.0f / drill.fixedTempo * delay;
      }

      return total;
   }

   /**
    * Queues the page's camera move. A negative zoom is a count converted by computeDelay, and
    * other values are used directly as seconds. The move starts that long before the page time,
    * but never before the previous camera start. For example, time 10 with zoom 3 starts at 7,
    * unless the previous start was later.
    */
   private void advanceTiming(int index, float time, PageList page)
   {
      CameraState camState = page.getOverlay();
      float t = 0;
      float d = 0;

      if (camState == null)
      {
         return;
      }

      if (camState.zoom < 0)
      {
         t = Math.max(time - computeDelay(index, (int) camState.zoom), accumulatedTime);
         d = computeDelay(index, (int) camState.zoom);
      }
      else
      {
         t = Math.max(time - camState.zoom, accumulatedTime);
         d = camState.zoom;
      }

      engine.queueEvent(t, new MoveCameraEvent(engine,
         camState, d));
      accumulatedTime = t;
   }

   /**
    * Queues a move for every overlay marker toward its place on this page. Curves go to their
    * anchor centre with angle 0, and props are matched by kind, read from the marker's length, and
    * keep their angle. A prop that has no match ends the method, so later markers get no event for
    * this page.
    */
   private void scheduleStates(float time,
                               PageList page,
                               float rate)
   {
      for (Iterator ait = overlays.iterator(); ait.hasNext(); )
      {
         app.realview.Prop marker = (app.realview.Prop) ait.next();

         float fg;
         Point2 target;

         if (marker.isCurved())
         {
            Curve curve = marker.getCurve();
            target = curve.anchorCenter(page);
            fg = 0;
         }
         else
         {
            PropertyList annotations = page.ensureAnnotations();
            Prop note = (Prop) annotations.findByKind((short)
               marker.getLength());

            if (note == null)
            {
               return;
            }

            target = note.centerIn(page);
            fg = note.angle;
         }

         engine.queueEvent(time, new MovePropEvent(engine,
            marker, target, fg, rate));
      }
   }

   /**
    * Remembers the current mode so reset can restore it, and plays back fast mode as normal mode
    * so queued previews are released rather than placed.
    */
   public void startPlayback(ActionListener listener)
   {
      refreshRequested = true;

      savedMode = currentMode;
      if (currentMode == MODE_FAST)
         setMode(MODE_NORMAL);

      engine.setActionListener(listener);
   }

   /**
    * Plays pages from beginPage to endPage in either order by queueing timed engine events. It
    * does nothing if the engine refuses to become busy, and it must clear busy on each return
    * after that.
    */
   public void renderRange(int beginPage, int endPage)
   {
      if (!engine.setBusy(true))
      {
         return;
      }

      int min = Math.min(beginPage, endPage);
      int max = Math.max(beginPage, endPage);

      // Both ends are clamped into 0 to pageCount-1. With no pages both become 0, which is why the
      // count is checked next.
      min = Math.max(Math.min(min, drill.pageCount() - 1), 0);
      max = Math.max(Math.min(max, drill.pageCount() - 1), 0);

      if (drill.pageCount() <= 0)
      {
         engine.setBusy(false);
         return;
      }

      PageList page;
      float[] beats = null;
      int beatsPerMinute = drill.fixedTempo;

      // Seconds per page come from 60 divided by tempo, so 120 gives 0.5. Timed mode quadruples
      // the tempo, giving 0.125, and scaled mode replaces this with a per-page value from the sync
      // table.
      if (timingMode == MODE_TIMED)
      {
         beatsPerMinute *= 4;
      }

      if (timingMode == MODE_SCALED)
      {
         beats = drill.getSync().perFrameDelta();
      }

      float dur = 60.0f / beatsPerMinute;

      accumulatedTime = 0;
      float time = 0;

      // First pass: camera moves, skipped when rendering is disabled, and marker moves for each
      // page, with time accumulated page by page.
      for (int i = min; i <= max; i++)
      {
         page = drill.pageAt(i);

         if (beats != null)
         {
            dur = beats[i];
         }

         if (renderEnabled)
         {
            advanceTiming(i, time, page);
         }

         scheduleStates(time, page, dur);
         time += dur;
      }

      // Only performers on the first page of the range are animated. Each starts with a move to
      // its own first-page position and alternate data.
      page = drill.pageAt(min);
      page.ensureSortedByKey();

      float currEventTime, nextEventTime, orientStart,
         orientEnd;

      currEventTime = nextEventTime = orientStart = orientEnd = 0;

      app.realview.Performer view;
      Point2 pos;
      PerformerVisuals altData;
      PerformerVisuals data;
      short id;
      Performer nxt;
      Performer curr;

      for (Iterator it = page.iterator(); it.hasNext(); )
      {
         curr = (Performer) it.next();
         id = curr.getId();
         nxt = page.findByKey(id);

         if (nxt != null)
         {
            view = viewList.findView(id);

            if (view != null)
            {
               view.queueMove(nxt.getAltData(), nxt.position);
            }
         }
      }

      // For each performer, two passes over the range share the same timing. The first queues
      // events, body, footfalls, strides and the spotlight for the selected performer, and the
      // second advances the view and clears it on the last page.
      for (Iterator it = page.iterator(); it.hasNext(); )
      {
         curr = (Performer) it.next();

         if (beats != null)
         {
            dur = beats[min];
         }

         id = curr.getId();
         nxt = null;
         currEventTime = 0;
         nextEventTime = dur;

         // currEventTime is the start of page i and nextEventTime its end. With a sync table, the
         // next page's length is read only after page i is done. curr is reassigned here, which
         // does not affect the outer iterator.
         for (int i = min; i <= max; i++)
         {
            curr = drill.pageAt(i).findByKey(id);

            view = viewList.findView(id);

            if (view == null)
            {
               continue;
            }

            if (curr != null)
            {
               pos = new Point2(curr.position);

               altData = curr.getAltData();
               data = curr.getData();

               updateTimings(i, altData);

               if (drill.getSelectedIndex() == id)
               {
                  engine.queueEvent(currEventTime,
                     new MoveSpotlightEvent(engine,
                        view.toWorld(pos), dur));
               }

               view.applyEvents(currEventTime, altData);
               view.queueBody(currEventTime, altData);
               view.queueFootfall(currEventTime, altData, pos);
               view.queueStrides(currEventTime, altData, dur);
            }

            if (beats != null && i < max)
            {
               dur = beats[i + 1];
            }

            currEventTime = nextEventTime;
            nextEventTime += dur;
         }

         if (beats != null)
         {
            dur = beats[min];
         }

         currEventTime = 0;
         nextEventTime = dur;
         nxt = null;
         curr = null;

         for (int i = min; i <= max; i++)
         {
            curr = drill.pageAt(i).findByKey(id);
            view = viewList.findView(id);

            if (view == null)
            {
               continue;
            }

            if (curr != null)
            {
               pos = new Point2(curr.position);
               altData = curr.getAltData();
               data = curr.getData();
               updateTimings(i, altData);
               view.advance(currEventTime, data, altData, pos, i, dur);
            }

            if (i == max)
            {
               view.clear();
            }

            if (beats != null && i < max)
            {
               dur = beats[i + 1];
            }

            currEventTime = nextEventTime;
            nextEventTime += dur;
         }

      }

      engine.setBusy(false);

      refreshRequested = false;
   }

   /**
    * Pauses the director and tells the engine to stop rendering. Nothing is restored until reset.
    */
   public void stopRendering()
   {
      paused = true;
      refreshRequested = false;

      engine.stopRendering();
   }

   /**
    * Resumes rendering, restores the mode saved by startPlayback, and forces a full resync with
    * views parked and rebuilt on the next tick.
    */
   public void reset()
   {
      engine.resumeRendering();

      setMode(savedMode);
      markForceUpdate();
      markDirty();

      paused = false;
      refreshRequested = false;
   }

   public void stop()
   {
      engine.stopLoop();

      paused = false;
   }

   public void suspend()
   {
      paused = true;

      engine.pauseLoop();
   }

   public void setTimingMode(int mode)
   {
      timingMode = mode;
   }

   public boolean isPaused()
   {
      return paused;
   }

   public boolean isRefreshRequested()
   {
      return refreshRequested;
   }

   /**
    * Passes the view with this id, which can be null when no view has it, to the engine's view
    * update. clearSelection passes null directly.
    */
   public void showVisual(short id)
   {
      app.realview.Performer view = viewList.findView(id);
      engine.getViews().updateAll(view, true);
   }

   public void clearSelection()
   {
      engine.getViews().updateAll(null, true);
   }

   /**
    * Releases every parked and free preview view to the engine. The parked views are copied out
    * before the table is cleared, and a garbage collection is requested at the end.
    */
   private void flushVisuals()
   {
      Enumeration pool;

      pool = new Vector(pagePool.values()).elements();
      pagePool.clear();

      while (pool.hasMoreElements())
      {
         app.realview.Performer view = (app.realview.Performer) pool.nextElement();
         engine.releasePerformer(view, true, true);
      }

      while (!freePool.isEmpty())
      {
         app.realview.Performer view = (app.realview.Performer) freePool.remove();
         engine.releasePerformer(view, true, true);
      }

      System.gc();
   }

   /**
    * Drops all views, routes and markers and empties both pools. The queued sentinel releases
    * active previews on the next processing, and the next refresh parks nothing but rebuilds the
    * overlays.
    */
   public void reloadAll()
   {
      viewList.clearViews(true, true);
      routes.removeAllElements();
      overlays.removeAll(true);
      queueSentinel();
      flushVisuals();
      forceUpdate = true;
      clearRequested = true;
   }

   /**
    * Applies at once, but refresh returns early when nothing else changed, and the overlay clear
    * then waits for the next refresh that runs.
    */
   public void setVisible(boolean on)
   {
      enabled = on;
      clearRequested = true;
      refresh();
   }

   /**
    * A same-value call is ignored. Existing views are switched at once, and new views read
    * shadowsOn when created.
    */
   public void setShadows(boolean on)
   {
      if (on == shadowsOn)
         return;

      shadowsOn = on;

      viewList.setAllEnabled(on);

      markDirty();
   }

   /**
    * Only controls whether renderRange queues camera moves.
    */
   public void setRenderEnabled(boolean on)
   {
      renderEnabled = on;

      markDirty();
   }

   /**
    * Builds the scene search list, then loads the scene with the drill's texture data. With
    * showFlag, the template root dir comes before the title's base name, and the list always ends
    * with an empty entry and the fabric dir. Reloading follows so that no views or markers made
    * for the old scene remain.
    */
   public void loadFabric()
   {
      long t1 = System.currentTimeMillis();
      Vector nameList = new Vector();

      if (drill.showFlag)
      {
         if (drill.hasTemplate())
         {
            nameList.add(drill.getTemplate().getRootDir());
         }
         if (drill.hasTitle())
         {
            nameList.add(FileUtil.baseName(drill.getTitleRaw()));
         }
      }
      else
      {
         if (drill.hasTitle())
         {
            nameList.add(FileUtil.baseName(drill.getTitleRaw()));
         }
      }

      nameList.add("");
      nameList.add(application.getPreferences().getFabricDir());

      engine.setLoading(true);
      engine.loadScene(nameList, drill.getTextureData(),
         application.getNetworkHandler().getRealView());

      reloadAll();

      engine.setLoading(false);
      markForceUpdate();

      long t2 = System.currentTimeMillis();

      System.out.println("RVDirector.loadFabric: " + (t2 - t1) +
         " msec.");
   }

   /**
    * Releases previews, clears routes and override, and leaves fast mode. On a fresh instance
    * currentMode is already -1, so setMode returns without marking dirty.
    */
   public void shutdown()
   {
      queueSentinel();
      clearRoute();
      clearOverride();
      setMode(NO_INDEX);
   }

   /**
    * Prints, for the first item of each of the first 32 pages, the stored data beside the running
    * alternate data, or NO_VISUALS where either is missing.
    */
   public void dumpVisualInfo(String header)
   {
      System.out.println();
      System.out.println(header);

      for (int i = 0; i < 32; i++)
      {
         PageList page = drill.pageAt(i);
         Performer curr = page.getItem(0);
         String prevEquipmentMove = "NO_VISUALS";
         String currEquipmentMove = "NO_VISUALS";
         String prevFaceMove = "NO_VISUALS";
         String currFaceMove = "NO_VISUALS";
         String prevBody = "NO_VISUALS";
         String currBody = "NO_VISUALS";

         if (curr.getData() != null)
         {
            currEquipmentMove = PerformerVisuals.moveFileName(
               curr.getData().getEquipmentMovement());
         }

         if (curr.getAltData() != null)
         {
            prevEquipmentMove = PerformerVisuals.moveFileName(
               curr.getAltData().getEquipmentMovement());
         }

         if (curr.getData() != null)
         {
            currFaceMove = "" + curr.getData().getEquipmentMoveCounts();
         }

         if (curr.getAltData() != null)
         {
            prevFaceMove = "" + curr.getAltData().getEquipmentMoveCounts();
         }


         if (curr.getData() != null)
         {
            currBody = PerformerVisuals.moveFileName(
               curr.getData().getStandStyle());
         }

         if (curr.getAltData() != null)
         {
            prevBody = PerformerVisuals.moveFileName(
               curr.getAltData().getStandStyle());
         }

         System.out.println("-----page:" + i + "------ " +
            "\nEquipment Move Visuals: " + currEquipmentMove +
            " RunningVisuals: " + prevEquipmentMove +
            "\nEquipment Move Counts Visuals: " + currFaceMove +
            " RunningVisuals: " + prevFaceMove +
            "\nStand Style Visuals: " + currBody +
            " Running Visuals: " + prevBody);

      }
   }
}
