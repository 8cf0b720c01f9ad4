package app.realview;

import app.format.Point2;
import app.license.IniFile;

import com.jme3.app.SimpleApplication;
import com.jme3.animation.AnimControl;
import com.jme3.animation.Bone;
import com.jme3.animation.Skeleton;
import com.jme3.animation.SkeletonControl;
import com.jme3.asset.AssetKey;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.asset.ModelKey;
import com.jme3.asset.TextureKey;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.cinematic.events.CinematicEvent;
import com.jme3.font.BitmapText;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Cylinder;
import com.jme3.scene.shape.Quad;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeSystem;
import com.jme3.system.awt.AwtPanel;
import com.jme3.system.awt.AwtPanelsContext;
import com.jme3.system.awt.PaintMode;
import com.jme3.texture.Image;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture2D;
import com.jme3.util.BufferUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The 3D world of the RealView window: a jME application that draws the drill's performers, props,
 * field lines, venue and sky into a Swing panel, and plays the queued RvEvents as a cinematic.
 * Scene changes asked for from other threads are queued to the render thread.
 */
public class RealViewApp extends SimpleApplication {

	public static boolean DEBUG = false;
	public static boolean debug = false;

	/** Startup report handed to the listeners: the trace step reached and what was found. */
	public static class SequenceItem {
		/**
		 * Startup steps: 1 before the render thread starts, 2 on entering simpleInitApp, 3 before
		 * the assets load, 4 once everything is attached.
		 */
		public int trace = 0;
		public boolean infoAvailable = false;
		public boolean openGL = false;
		public boolean multiSample = false;
		public Exception error = null;
	}

	/** Everything shown in the views hangs under this node. */
	public final Node sceneNode = new Node("Scene");
	/** Screen overlays: camera labels, borders and the HUD text. */
	public final Node overlayNode = new Node("Overlay");

	private final JPanel panel = new JPanel(new BorderLayout());
	private AwtPanel canvas = null;
	private final BodyList bodies = new BodyList(this);
	private final EquipmentList equipment = new EquipmentList(this);
	private final PropList props = new PropList(this);
	private final SkyList skies = new SkyList(this);
	private final VenueList venues = new VenueList(this);
	private final CameraList cameras = new CameraList(this);
	private final SpatialRecycler recycler = new SpatialRecycler();
	private final Vector listeners = new Vector();
	private AvatarListener director = new AvatarListener();
	private VenueCinematic cinematic = null;
	private IniFile assets = null;
	private String baseDir = null;
	private boolean shadows = false;
	/**
	 * Until setViews is called, the sky camera is shown alone.
	 */
	private String[] viewNames = new String[] { "Sky" };
	private final Node focusNode = new Node("Focus");
	private final Node blimpNode = new Node("Blimp");
	private Geometry spotlight;
	private Geometry ground, surface, cover;
	private Spatial venue = null, sky = null;
	private BitmapText hud;
	private boolean running = false;
	private boolean suspended = false;
	private boolean visible = true;
	private boolean playing = false;
	private float fpsTime = 0;
	private boolean fpsReported = false;

	public RealViewApp() {
		super();
		// Set before start, so missing art gives placeholders instead of exceptions during init.
		setAssetManager(new PlaceholderAssets());
		setShowSettings(false);
		// Keeps rendering when the panel loses focus to another Swing component.
		setPauseOnLostFocus(false);
	}

	// ----------------------------------------------------------------------------------- start

	/**
	 * Starts the render thread drawing into the panel. The asset list realViewAssets.ini is read
	 * from the data directory or the base directory, else the default list shipped with the program
	 * is used; both directories are searched for assets.
	 */
	public void start(String dataDir, String baseDir, int samples, boolean useShadows) {
		this.shadows = useShadows;
		// Must come before start: simpleInitApp reads the chosen asset list on the render thread.
		findAssets(dataDir, baseDir);
		AppSettings s = new AppSettings(true);
		// Renders off-screen into AWT panels instead of opening a window of its own.
		s.setCustomRenderer(AwtPanelsContext.class);
		s.setAudioRenderer(null);
		s.setSamples(samples);
		s.setFrameRate(30);
		setSettings(s);
		fireStep(1);
		// Launches the render thread; simpleInitApp runs there, not on the caller's thread.
		start();
		// The canvas is a Swing component, so it is made and added to the panel on the event
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				attachCanvas();
			}
		});
	}

	/** Registers the folders with the asset manager and reads the first asset list found. */
	void findAssets(String dataDir, String baseDir) {
		this.baseDir = baseDir;
		// The data directory is searched first, so its realViewAssets.ini wins over the base
		// directory's; both are registered as locators.
		for (String dir : new String[] { dataDir, baseDir }) {
			if (dir != null && new File(dir).isDirectory()) {
				queueLoad(dir);
				if (assets == null && new File(dir, "realViewAssets.ini").exists()) {
					assets = new IniFile(new File(dir, "realViewAssets.ini").getPath());
				}
			}
		}
	}

	private void attachCanvas() {
		AwtPanelsContext ctx = (AwtPanelsContext) getContext();
		canvas = ctx.createPanel(PaintMode.Accelerated);
		ctx.setInputSource(canvas);
		canvas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Key listeners are called on the event thread directly, not through fire.
				fireKey(new ModifiedKey(e.getKeyCode(), e.isShiftDown(), e.isControlDown(), e.isAltDown(), e.isMetaDown()));
			}
		});
		panel.add(canvas, BorderLayout.CENTER);
		panel.revalidate();
		// The viewports belong to the render thread, so attaching them is queued there.
		enqueue(new Runnable() {
			public void run() {
				canvas.attachTo(true, viewPort, guiViewPort);
			}
		});
	}

	@Override
	public void simpleInitApp() {
		SequenceItem item = new SequenceItem();
		try {
			// The trace is set before each stage, so an error report shows how far startup got.
			item.trace = 2;
			fireStep(2);
			flyCam.setEnabled(false);
			setDisplayFps(false);
			setDisplayStatView(false);
			item.openGL = renderer != null;
			item.multiSample = settings.getSamples() > 0;
			item.infoAvailable = true;
			// The scene hangs on the viewport itself, not under rootNode, which is why
			// simpleUpdate updates it by hand.
			viewPort.attachScene(sceneNode);
			guiNode.attachChild(overlayNode);
			sceneNode.attachChild(focusNode);
			sceneNode.attachChild(blimpNode);
			sceneNode.addLight(new AmbientLight(ColorRGBA.White.mult(0.6f)));
			DirectionalLight sun = new DirectionalLight();
			sun.setDirection(new Vector3f(-0.4f, -1f, -0.6f).normalizeLocal());
			sceneNode.addLight(sun);
			viewPort.setBackgroundColor(new ColorRGBA(0.55f, 0.7f, 0.9f, 1f));

			// Ground at -0.03, surface at -0.02 and cover at -0.015 keep the flat layers from
			// fighting for the same depth.
			ground = flatQuad("Ground", 400, ColorRGBA.DarkGray, -0.03f);
			sceneNode.attachChild(ground);
			// A closed cylinder 0.01 high is a flat disc of radius 0.8. jME cylinders run along Z,
			// so turning it about X lays it on the floor.
			spotlight = new Geometry("Spotlight", new Cylinder(2, 24, 0.8f, 0.01f, true));
			spotlight.setMaterial(plainMaterial(new ColorRGBA(1f, 1f, 0.6f, 1f)));
			spotlight.rotate(FastMath.HALF_PI, 0, 0);

			item.trace = 3;
			fireStep(3);
			// Falls back to the list bundled with the program when neither directory had one.
			if (assets == null) {
				assets = new IniFile(RealViewApp.class.getResource("/realViewAssets.ini"));
			}
			bodies.loadBodies(assets);
			equipment.load(assets);
			props.loadProps(assets);
			skies.loadSkies(assets);
			venues.loadVenues(assets);

			hud = new BitmapText(guiFont, false);
			hud.setColor(ColorRGBA.White);
			overlayNode.attachChild(hud);
			cameras.addCameras(focusNode, blimpNode);
			// Set only after everything is loaded; until then, run executes scene edits at once
			// instead of queuing them.
			running = true;
			item.trace = 4;
			final SequenceItem done = item;
			fire(new Runnable() {
				public void run() {
					// Listeners hear of the attachment on the event thread; the director is called
					// right away on the render thread.
					for (Object l : listenerCopy()) ((AvatarListener) l).onAttached(done);
				}
			});
			director.onAttached(item);
			setViews(viewNames, false);
		} catch (Exception e) {
			// On failure running stays false, and listeners get onAttachmentChanged with the error
			// set.
			e.printStackTrace();
			item.error = e;
			final SequenceItem failed = item;
			fire(new Runnable() {
				public void run() {
					for (Object l : listenerCopy()) ((AvatarListener) l).onAttachmentChanged(failed);
				}
			});
			director.onAttachmentChanged(item);
		}
	}

	@Override
	public void simpleUpdate(float tpf) {
		if (running) {
			// main views added by the cameras draw into the panel's frame buffer too
			if (viewPort.getOutputFrameBuffer() != null) {
				for (ViewPort vp : renderManager.getMainViews()) {
					vp.setOutputFrameBuffer(viewPort.getOutputFrameBuffer());
				}
			}
			if (!suspended) {
				director.onItemRemoved(new ViewEvent(this));
			}
			if (cameras.hasEnabledCamera()) {
				// While a camera is enabled, this is queued to the event thread on every frame.
				director.onItemDropped(new ViewEvent(this));
				fireEvent("onItemDropped", new ViewEvent(this));
			}
			fpsTime += tpf;
			// The frame rate is reported once only, after 10 seconds of running with a canvas,
			// truncated to a whole number.
			if (!fpsReported && fpsTime > 10 && canvas != null) {
				fpsReported = true;
				ViewEvent event = new ViewEvent(this);
				event.payload = Integer.valueOf((int) timer.getFrameRate());
				fireEvent("onItemUsed", event);
			}
		}
		// the HUD stays in the top left corner when the panel is resized
		if (hud != null && hud.getLocalTranslation().y != cam.getHeight() - 8) {
			hud.setLocalTranslation(8, cam.getHeight() - 8, 0);
		}
		// the scene is drawn by the cameras' own views, so it is updated here rather than under rootNode
		sceneNode.updateLogicalState(tpf);
		// Logical state is updated before geometric state, so controls' changes reach this frame's
		// transforms; jME refuses to draw a scene left unupdated.
		sceneNode.updateGeometricState();
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isEnabled() {
		return running;
	}

	/** False while the cinematic plays. */
	public boolean isInteractive() {
		return !playing;
	}

	@Override
	public void stop() {
		// Cleared before stopping, so later scene edits run at once instead of being queued to a
		// stopping thread.
		running = false;
		super.stop();
	}

	public void setPaused(boolean pause) {
		// Sets the application's own paused flag, which is separate from suspended.
		paused = pause;
	}

	public void setSuspended(boolean suspend) {
		suspended = suspend;
	}

	/**
	 * True shows the canvas, false hides it.
	 */
	public void setMinimized(boolean shown) {
		visible = shown;
		if (canvas != null) {
			canvas.setVisible(shown);
		}
	}

	public void setLoading(boolean loading) {
		// Shares the flag with setSuspended, so ending a load also lifts a suspension.
		suspended = loading;
	}

	/** Milliseconds on the application clock. */
	public long getTime() {
		// Ticks to milliseconds: 2,500,000,000 ticks at a resolution of 1,000,000,000 gives 2500.
		// Before the timer exists, this gives 0.
		return timer == null ? 0 : timer.getTime() * 1000 / timer.getResolution();
	}

	/** Writes what the graphics context offers, for support. */
	public void writeLog(String path) {
		try {
			// Errors are printed, not thrown.
			FileWriter out = new FileWriter(path);
			out.write("Renderer: " + settings.getRenderer() + "\nSamples: " + settings.getSamples() + "\nCaps: "
					+ (renderer == null ? "" : renderer.getCaps()) + "\n");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------------------- listeners

	public void addListener(AvatarListener listener) {
		// Vector allows duplicates; a listener added twice is called twice, and remove takes out
		// one copy.
		listeners.add(listener);
	}

	public void removeListener(AvatarListener listener) {
		listeners.remove(listener);
	}

	/** The director's listener is called on the render thread, every frame. */
	public void setListener(AvatarListener listener) {
		// There is only one director; this replaces it.
		director = listener;
	}

	private Object[] listenerCopy() {
		// A snapshot, so listeners may add or remove listeners while being called.
		return listeners.toArray();
	}

	private void fire(Runnable r) {
		// Every callback sent through fire runs on the Swing event thread.
		SwingUtilities.invokeLater(r);
	}

	private void fireStep(final int trace) {
		final SequenceItem item = new SequenceItem();
		item.trace = trace;
		fire(new Runnable() {
			public void run() {
				// Startup steps reach listeners through onDetached, with only trace set.
				for (Object l : listenerCopy()) ((AvatarListener) l).onDetached(item);
			}
		});
	}

	private void fireKey(final ModifiedKey key) {
		for (Object l : listenerCopy()) ((AvatarListener) l).onKeyPressed(key);
	}

	private void fireEvent(final String name, final ViewEvent event) {
		fire(new Runnable() {
			public void run() {
				for (Object l : listenerCopy()) {
					AvatarListener a = (AvatarListener) l;
					// Events are chosen by name; a name not listed reaches no handler. onReset
					// gets no event.
					if (name.equals("onItemDropped")) a.onItemDropped(event);
					else if (name.equals("onItemUsed")) a.onItemUsed(event);
					else if (name.equals("onItemChanged")) a.onItemChanged(event);
					else if (name.equals("onItemSelected")) a.onItemSelected(event);
					else if (name.equals("onReset")) a.onReset();
				}
			}
		});
	}

	// ----------------------------------------------------------------------------------- lists

	public BodyList getBodyLibrary() {
		return bodies;
	}

	public EquipmentList getEquipmentList() {
		return equipment;
	}

	public PropList getObjectList() {
		return props;
	}

	public SkyList getSkies() {
		return skies;
	}

	public VenueList getVenues() {
		return venues;
	}

	public CameraList getViews() {
		return cameras;
	}

	public JPanel getPanel() {
		return panel;
	}

	public Container getContainer() {
		return panel;
	}

	/** Texture entries of every loaded body. */
	public TextureList getBodyTextures() {
		TextureList list = new TextureList();
		list.mergeBodies(bodies);
		return list;
	}

	/** The assets' web page, or null. */
	public String getSiteUrl() {
		return assets == null ? null : assets.getRaw("General", "UpdatePage", null);
	}

	public String getResourcePrefix() {
		// Has a trailing separator so names can be appended; it is empty when there is no base
		// directory.
		return baseDir == null ? "" : new File(baseDir).getPath() + File.separator;
	}

	// ---------------------------------------------------------------------------------- assets

	/** Registers a folder the asset manager searches. */
	public void queueLoad(String path) {
		if (path != null && path.length() > 0 && new File(path).isDirectory()) {
			// Registered by absolute path, so later changes of the working directory do not
			// matter. Missing folders are skipped.
			assetManager.registerLocator(new File(path).getAbsolutePath(), FileLocator.class);
		}
	}

	/**
	 * The body, equipment, prop and texture lists take the textures found first under the given
	 * folders, then those of the drill and of the defaults.
	 */
	public void loadScene(final Vector prefixes, final TextureList drillTextures, final TextureList defaults) {
		run(new Runnable() {
			public void run() {
				bodies.updateBodies(prefixes, drillTextures, defaults);
				equipment.applyTextures(prefixes, drillTextures, defaults);
				props.updateProps(prefixes, drillTextures, defaults);
			}
		});
	}

	public Spatial cloneSpatial(Spatial s) {
		return recycler.obtain(s);
	}

	public void releaseSpatial(Spatial s) {
		recycler.recycle(s);
	}

	/** Drops the spatials kept for reuse. */
	public void refreshView() {
		recycler.reset();
	}

	// ------------------------------------------------------------------------------ scene edits

	/** Runs r now on the render thread (or before it started), else queues it there. */
	private void run(Runnable r) {
		// Runs at once before startup or on a thread whose name holds "jME3". Any other thread
		// queues the edit, so while running only the render thread changes the scene.
		if (!running || Thread.currentThread().getName().contains("jME3")) {
			r.run();
		} else {
			enqueue(r);
		}
	}

	public void linkNodes(final Node parent, final Spatial child, boolean queued) {
		run(new Runnable() {
			public void run() {
				parent.attachChild(child);
			}
		});
	}

	public void unlinkNodes(final Node parent, final Spatial child, boolean queued) {
		run(new Runnable() {
			public void run() {
				parent.detachChild(child);
			}
		});
	}

	public void attachSpatial(Spatial s, boolean queued) {
		attachToNode(sceneNode, s, queued);
	}

	public void detachSpatial(Spatial s, boolean queued) {
		detachFromNode(sceneNode, s, queued);
	}

	public void attachToNode(Node node, Spatial s, boolean queued) {
		if (s != null) {
			linkNodes(node, s, queued);
		}
	}

	public void detachFromNode(Node node, Spatial s, boolean queued) {
		if (s != null) {
			unlinkNodes(node, s, queued);
		}
	}

	public void moveSpatial(final Spatial s, final float x, final float y, final float z, boolean queued) {
		run(new Runnable() {
			public void run() {
				s.setLocalTranslation(x, y, z);
			}
		});
	}

	public void setSpatialPosition(Spatial s, Vector3f p, boolean queued) {
		moveSpatial(s, p.x, p.y, p.z, queued);
	}

	public void placeNode(Spatial s, float x, float y, boolean queued) {
		// Keeps the current height; the drill's y becomes world z.
		moveSpatial(s, x, s.getLocalTranslation().y, y, queued);
	}

	public void orientNode(final Spatial s, final float x, final float y, final float z, boolean queued) {
		run(new Runnable() {
			public void run() {
				s.setLocalRotation(new com.jme3.math.Quaternion().fromAngles(x, y, z));
			}
		});
	}

	public void rotateNode(Spatial s, float angle, boolean queued) {
		orientNode(s, 0, angle, 0, queued);
	}

	public void addNode(Prop prop, boolean queued) {
		attachSpatial(prop.getNode(), queued);
	}

	public void removeNode(Prop prop, boolean queued) {
		detachSpatial(prop.getNode(), queued);
	}

	/** Floor point for a drill position, at the height of the given spatial. */
	public Vector3f toWorld(Point2 p, Spatial s) {
		// Drill x maps to world x and drill y to world z; height comes from the spatial, or 0
		// without one.
		return new Vector3f(p.x, s == null ? 0 : s.getLocalTranslation().y, p.y);
	}

	public Vector3f getWorldPosition(Point2 p, Node node) {
		return toWorld(p, node);
	}

	// ------------------------------------------------------------------------------ performers

	/** Puts a new performer into the scene at its position. */
	public void addPerformer(Performer p, boolean queued) {
		attachPerformer(p, queued);
		// Attached first, then placed.
		p.refreshPosition(queued);
	}

	public void attachPerformer(Performer p, boolean queued) {
		attachSpatial(p.getSpatial(), queued);
	}

	public void detachPerformer(Performer p, boolean keep, boolean queued) {
		detachSpatial(p.getSpatial(), queued);
	}

	public void removePerformer(Performer p, boolean dispose, boolean queued) {
		detachPerformer(p, false, queued);
	}

	public void releasePerformer(final Performer p, boolean dispose, boolean queued) {
		run(new Runnable() {
			public void run() {
				p.dispose(false);
			}
		});
	}

	public void placePerformer(Performer p, float x, float z, boolean queued) {
		moveSpatial(p.getSpatial(), x, 0, z, queued);
	}

	/** Faces the performer along the angle measured in the drill plane. */
	public void rotatePerformer(Performer p, float angle, boolean queued) {
		// The drill-plane angle becomes a turn about Y: an angle of 0 gives a yaw of π/2.
		orientNode(p.getSpatial(), 0, FastMath.HALF_PI - angle, 0, queued);
	}

	public void placeLabel(BitmapText text, float x, float height, float y, boolean queued) {
		moveSpatial(text, x, height, y, queued);
	}

	public void showLabel(BitmapText text, boolean queued) {
		attachSpatial(text, queued);
	}

	public void hideLabel(BitmapText text, boolean queued) {
		detachSpatial(text, queued);
	}

	// ------------------------------------------------------------------------------- cinematic

	/** A new cinematic reports its states to the listener; events may be queued while it builds. */
	public void setActionListener(ActionListener listener) {
		// The old cinematic is stopped first, so two never play at once.
		if (cinematic != null) {
			cinematic.stop();
		}
		cinematic = new VenueCinematic(this, listener);
	}

	/** True starts building the cinematic (false when it is not ready); false ends the build. */
	public boolean setBusy(boolean busy) {
		if (cinematic == null) {
			return false;
		}
		try {
			cinematic.setBuilding(busy);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void queueEvent(float time, CinematicEvent event) {
		try {
			// With no cinematic the event is dropped; errors are printed only when DEBUG is set.
			if (cinematic != null) {
				cinematic.addEvent(time, event);
			}
		} catch (Exception e) {
			if (DEBUG) {
				System.out.println(e.getMessage() + " " + event);
			}
		}
	}

	/** Plays (or resumes) the built cinematic in place of the still scene. */
	public void stopRendering() {
		try {
			if (cinematic != null) {
				// A paused cinematic resumes where it stopped; any other starts from the
				// beginning.
				if (cinematic.isPaused()) cinematic.resume();
				else cinematic.play();
				// While playing, isInteractive is false.
				playing = true;
				fireEvent("onItemChanged", new ViewEvent(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Stops the cinematic and goes back to the still scene. */
	public void resumeRendering() {
		if (cinematic != null) {
			cinematic.stop();
			// The cinematic is discarded; setActionListener must make a new one before it can play
			// again.
			cinematic = null;
		}
		// onItemSelected fires only when a cinematic was actually playing.
		if (playing) {
			playing = false;
			fireEvent("onItemSelected", new ViewEvent(this));
		}
	}

	public void pauseLoop() {
		if (cinematic != null) {
			cinematic.pause();
		}
	}

	public void stopLoop() {
		resumeRendering();
	}

	// ----------------------------------------------------------------------------------- views

	/** Shows the named cameras side by side, left to right; the others are hidden. */
	public void setViews(final String[] names, boolean queued) {
		// Stored before the edit runs, so updateLayout reapplies the latest names even if this
		// edit is still queued.
		viewNames = names;
		run(new Runnable() {
			public void run() {
				for (Object o : cameras) {
					((ViewCamera) o).hideView(false);
				}
				// n counts only names with a camera, so unknown names leave no gap. Three found
				// cameras take the widths 0 to 1/3, 1/3 to 2/3 and 2/3 to 1.
				int n = 0;
				for (String name : names) {
					if (cameras.findCameraByName(name) != null) n++;
				}
				int i = 0;
				for (String name : names) {
					ViewCamera cam = cameras.findCameraByName(name);
					// Cameras already active are skipped; with no match, nothing is placed and n
					// is never divided by.
					if (cam != null && !cam.isActive()) {
						cam.setViewport((float) i / n, (float) (i + 1) / n, 0f, 1f, shadows, false);
						cam.registerInput();
						i++;
					}
				}
			}
		});
	}

	public void updateLayout() {
		if (running) {
			setViews(viewNames, true);
		}
	}

	/** Moves the last shown view to the front. */
	public void swapView(boolean queued) {
		// Rotates right by one: {A, B, C} becomes {C, A, B}. A single view is left alone.
		if (viewNames.length > 1) {
			String[] names = new String[viewNames.length];
			names[0] = viewNames[viewNames.length - 1];
			System.arraycopy(viewNames, 0, names, 1, viewNames.length - 1);
			setViews(names, queued);
		}
	}

	public void setPerspectiveShadows(boolean on) {
		shadows = on;
		cameras.setAllLocked(on);
	}

	public void setCameraNameVisible(boolean on) {
		cameras.setAllTrailing(on);
	}

	/** Shows the lines at the top left of the panel. */
	public void setHudLines(final String[] lines) {
		run(new Runnable() {
			public void run() {
				StringBuffer b = new StringBuffer();
				for (String line : lines) {
					// Null and empty lines are skipped, so they leave no blank rows.
					if (line != null && line.length() > 0) b.append(line).append('\n');
				}
				hud.setText(b.toString());
				// BitmapText hangs down from its origin, so this puts the text 8 pixels from the
				// top left corner.
				hud.setLocalTranslation(8, cam.getHeight() - 8, 0);
			}
		});
	}

	// ---------------------------------------------------------------------------------- camera

	/** The sky camera as position and target. */
	public CameraState getCameraState() {
		ViewCamera sky = cameras.getSkyCamera();
		return new CameraState(sky.getLocation(), sky.getTargetPosition());
	}

	/** Puts the sky camera at the state's position, looking at its target. */
	public void setCameraState(final CameraState state, boolean queued) {
		// Ignored until the render thread has started.
		if (!running) {
			return;
		}
		run(new Runnable() {
			public void run() {
				ViewCamera sky = cameras.getSkyCamera();
				sky.moveTargetTo(state.target, false);
				// Offset from target to camera. The distance is at least NEAR_PLANE, and the clamp
				// keeps asin in range against rounding. Example: (3, 4, 0) gives distance 5,
				// horizontal 0, vertical asin(0.8), about 0.93 rad.
				Vector3f d = state.position.subtract(state.target);
				float dist = Math.max(d.length(), CameraList.NEAR_PLANE);
				sky.setDefaultDistance(dist);
				sky.setDefaultHorizontalRotation(FastMath.atan2(d.z, d.x));
				sky.setDefaultVerticalRotation(FastMath.asin(FastMath.clamp(d.y / dist, -1, 1)));
			}
		});
	}

	public void setCamera(CameraState state, boolean queued) {
		setCameraState(state, queued);
	}

	/** Back to the sky camera's stored state. */
	public void resetView() {
		if (!running) {
			return;
		}
		// Read on the caller's thread. Its position holds the horizontal rotation, vertical
		// rotation and distance in x, y and z, not a point.
		final CameraState saved = cameras.getSkyCamera().getSavedState();
		run(new Runnable() {
			public void run() {
				ViewCamera sky = cameras.getSkyCamera();
				sky.setDefaultHorizontalRotation(saved.position.x);
				sky.setDefaultVerticalRotation(saved.position.y);
				sky.setDefaultDistance(saved.position.z);
				sky.moveTargetTo(saved.target, false);
			}
		});
	}

	public void setPan(float x, float z) {
		if (running) {
			cameras.getSkyCamera().moveTarget(x, 0, z, true);
		}
	}

	public void setZoom(final int zoom) {
		if (!running) {
			return;
		}
		run(new Runnable() {
			public void run() {
				// The zoom value is used directly as the camera distance.
				cameras.getSkyCamera().setDefaultDistance(zoom);
			}
		});
	}

	public Geometry getSpotlight() {
		return spotlight;
	}

	public void setFocusEnabled(boolean on, boolean queued) {
		if (on) attachSpatial(spotlight, queued);
		else detachSpatial(spotlight, queued);
	}

	public void setFocus(float x, float y, boolean queued) {
		// At 0.01, the spotlight sits above the ground, surface and cover, which all lie below 0.
		moveSpatial(spotlight, x, 0.01f, y, queued);
	}

	// --------------------------------------------------------------------------------- setting

	/** Clears the performers and props from the scene. */
	public void reset() {
		run(new Runnable() {
			public void run() {
				// Copied, because removeFromParent changes the children while they are being
				// walked.
				for (Spatial s : new Vector<Spatial>(sceneNode.getChildren())) {
					// The fixed nodes and the ground, surface, cover, venue and sky layers stay.
					if (s != focusNode && s != blimpNode && s != ground && s != surface && s != cover && s != venue
							&& s != sky) {
						s.removeFromParent();
					}
				}
			}
		});
		fireEvent("onReset", null);
	}

	/** The folder the drill's own assets are found under. */
	public void setWorld(String root) {
		queueLoad(root);
	}

	public void setGround(String path) {
		texture(ground, path);
	}

	public void setSurface(String path) {
		// A fresh quad each time; replace detaches the old one.
		surface = replace(surface, flatQuad("Surface", 120, ColorRGBA.White, -0.02f));
		texture(surface, path);
	}

	public void clearSurface() {
		surface = replace(surface, null);
	}

	public void setCover(String path) {
		cover = replace(cover, flatQuad("Cover", 120, ColorRGBA.White, -0.015f));
		texture(cover, path);
	}

	public void clearCover() {
		cover = replace(cover, null);
	}

	public void setVenue(int id) {
		VenueAsset v = venues.findVenue(id);
		if (v == null) v = venues.getDefaultVenue();
		// Falls back to the default venue; with no model, the venue is cleared.
		venue = replace(venue, v == null || v.getModel() == null ? null : v.getModel());
	}

	public void clearVenue() {
		venue = replace(venue, null);
	}

	public void setSky(int id, boolean queued) {
		AssetInfo a = skies.findSky(id);
		if (a == null) a = skies.getDefaultSky();
		// When findSky has nothing for the id, the default sky is used; resetSky asks for -1.
		sky = replace(sky, a == null ? null : a.getSky());
	}

	public void resetSky(boolean queued) {
		setSky(-1, queued);
	}

	/**
	 * Null on either side is skipped by the attach and detach calls. The new spatial is returned
	 * so the caller can store it.
	 */
	private <T extends Spatial> T replace(T old, T now) {
		detachSpatial(old, true);
		attachSpatial(now, true);
		return now;
	}

	private void texture(final Geometry g, final String path) {
		if (g == null || path == null || path.length() == 0) {
			return;
		}
		run(new Runnable() {
			public void run() {
				// Missing textures come back as a white pixel from PlaceholderAssets rather than
				// throwing.
				g.getMaterial().setTexture("ColorMap", assetManager.loadTexture(path));
			}
		});
	}

	private Geometry flatQuad(String name, float size, ColorRGBA color, float height) {
		Geometry g = new Geometry(name, new Quad(size, size));
		g.setMaterial(plainMaterial(color));
		// A Quad lies in XY from 0 to size. Turning it by -π/2 about X lays it flat toward -Z, and
		// the shift centres it: size 400 spans -200 to 200.
		g.rotate(-FastMath.HALF_PI, 0, 0);
		g.setLocalTranslation(-size / 2, height, size / 2);
		g.setShadowMode(RenderQueue.ShadowMode.Receive);
		return g;
	}

	private Material plainMaterial(ColorRGBA color) {
		Material m = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		m.setColor("Color", color);
		return m;
	}

	/**
	 * Missing art is a blank placeholder: an unknown model is a plain figure carrying the bones the
	 * rigs look for, an unknown texture a white pixel, an unknown material a plain lit one.
	 */
	private static class PlaceholderAssets extends DesktopAssetManager {

		PlaceholderAssets() {
			// Loads the platform's standard loader and locator setup, so paths like Common/MatDefs
			// resolve.
			super(JmeSystem.getPlatformAssetConfigURL());
		}

		@Override
		public Spatial loadModel(ModelKey key) {
			try {
				return super.loadModel(key);
			} catch (RuntimeException e) {
				// Any runtime failure, such as a missing file, gives a blank figure named after
				// the key.
				return blankFigure(key.getName());
			}
		}

		@Override
		public Texture loadTexture(TextureKey key) {
			try {
				return super.loadTexture(key);
			} catch (RuntimeException e) {
				// Four bytes of 0xFF make one opaque white RGBA8 pixel.
				Image image = new Image(Image.Format.RGBA8, 1, 1, BufferUtils.createByteBuffer(new byte[] { -1, -1, -1, -1 }),
						com.jme3.texture.image.ColorSpace.Linear);
				return new Texture2D(image);
			}
		}

		@Override
		public Material loadMaterial(String name) {
			try {
				return super.loadMaterial(name);
			} catch (RuntimeException e) {
				Material m = new Material(this, "Common/MatDefs/Light/Lighting.j3md");
				// UseMaterialColors is needed for the Diffuse and Ambient colours to apply.
				m.setBoolean("UseMaterialColors", true);
				m.setColor("Diffuse", ColorRGBA.LightGray);
				m.setColor("Ambient", ColorRGBA.Gray);
				return m;
			}
		}

		private Spatial blankFigure(String name) {
			Node figure = new Node(name);
			figure.attachChild(new Node("Attachments"));
			Geometry body = new Geometry("Body", new Box(0.25f, 0.9f, 0.15f));
			// A 0.5 by 1.8 by 0.3 box, raised by its half-height so it stands on y = 0.
			body.setLocalTranslation(0, 0.9f, 0);
			// This goes through the overriding loadMaterial, so a missing file still gives the
			// plain lit material.
			body.setMaterial(loadMaterial("Models/Placeholder/blank.j3m"));
			figure.attachChild(body);
			String[] names = { "Bip01 Spine", "Bip01 Spine1", "Bip01 Spine2", "Bip01 Spine3", "Bip01 R Toe0Nub",
					"Bip01 L Toe0Nub" };
			Bone root = new Bone("Bip01");
			Bone[] bones = new Bone[names.length + 1];
			// The root comes first in the array, and every named bone hangs directly under it.
			bones[0] = root;
			for (int i = 0; i < names.length; i++) {
				bones[i + 1] = new Bone(names[i]);
				root.addChild(bones[i + 1]);
			}
			Skeleton skeleton = new Skeleton(bones);
			figure.addControl(new AnimControl(skeleton));
			figure.addControl(new SkeletonControl(skeleton));
			return figure;
		}
	}
}
