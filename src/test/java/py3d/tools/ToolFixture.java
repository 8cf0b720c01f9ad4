package py3d.tools;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import app.axis.GridModel;
import app.curve.Drill;
import app.curve.PageList;
import app.curve.Performer;
import app.format.Point2;
import py3d.MainFrame;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.bridge.routing.ToolButton;
import py3d.canvas.StageEvent;
import py3d.editor.DrawingEditor;

/**
 * The main window's parts as Main3D builds them (the frame is not shown, so no start dialog
 * runs), with a drill of four pages: eight performers, ids 1 to 8, in two rows of four, four
 * steps apart; each later page has the block four steps further right. Tools are made the way the
 * palette makes them and are worked with stage events at cells, as the mouse would.
 */
public abstract class ToolFixture {

	protected static MainFrame frame;
	protected static DrawingEditor editor;
	protected static Application app;
	protected static WorkspaceView workspace;
	protected static Drill drill;

	/**
	 * Walks up from the owner's class to the first class that declares the name, so private fields
	 * of a superclass are found. If no class declares it, the walk ends on Object, and the lookup
	 * below throws NoSuchFieldException.
	 */
	protected static Object field(Object owner, String name) throws Exception {
		Class<?> c = owner.getClass();
		while (c.getSuperclass() != null) {
			try {
				c.getDeclaredField(name);
				break;
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Runs on the event thread and hands on what it threw. */
	protected static void onEdt(final ThrowingRunnable r) throws Exception {
		// An array, because the inner Runnable can only write through a final local.
		final Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		});
		// Exceptions come out as they were thrown; other throwables, such as errors, come out
		// wrapped in a RuntimeException.
		if (thrown[0] instanceof Exception)
			throw (Exception) thrown[0];
		if (thrown[0] != null)
			throw new RuntimeException(thrown[0]);
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}

	protected static void buildWindow() throws Exception {
		// Built once and shared through static fields by every test class in the run; later calls
		// keep the same frame and drill.
		if (frame != null)
			return;
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				frame = new MainFrame(null);
				editor = frame.editor;
				app = (Application) field(frame, "context");
				workspace = (WorkspaceView) field(frame, "mainPanel");
				drill = (Drill) field(frame, "session");
				workspace.createNavigator();
				workspace.createSelectionTool();
				workspace.createToolbox();
				workspace.createVisualsTool();
				// the field as large as in the shown window, so handles are a few pixels wide
				// against steps of about a dozen pixels
				editor.viewport.setViewSize(1380, 980);
				// the one-time notes a user switches off ("don't show again"), which would wait
				// for a click
				for (String key : new String[] { "SameCount", "Continuity", "ApplyVisuals" })
					app.getNetworkHandler().setShowPrompt(key, false);
			}
		});
	}

	/** Puts the four-page drill into the window's drill and shows page 0. */
	protected static void loadDrill() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				// a tool left running from the test before is put away first
				if (chosen != null && chosen.isRunning())
					chosen.finish();
				// Reset to four pages before every test, so no items or visuals carry over.
				drill.initialize(4, new GridModel());
				PageList first = drill.pageAt(0);
				for (int i = 0; i < 8; i++) {
					// i = 0 gives (-6, -2), i = 3 gives (6, -2), i = 4 gives (-6, 2), i = 7 gives
					// (6, 2).
					Performer p = new Performer(new Point2((i % 4) * 4f - 6f, (i / 4) * 4f - 2f), editor.viewport);
					p.setId(null, (short) (i + 1));
					first.addItem(p);
				}
				for (int page = 1; page < 4; page++) {
					// Each later page starts as a copy of page 0 and is moved by page * 4. For
					// example, performer 1 on page 3 is at (6, -2).
					PageList next = new PageList(drill, first);
					for (int i = 0; i < 8; i++)
						next.getItem(i).moveBy(new Point2(page * 4f, 0f), editor.viewport);
					drill.setPage(next, page);
				}
				editor.moveToPage(0);
				editor.clearSelection();
			}
		});
	}

	protected static void select(final int... ids) throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				short[] s = new short[ids.length];
				for (int k = 0; k < ids.length; k++)
					s[k] = (short) ids[k];
				editor.select(s);
			}
		});
	}

	/** The timeline's range as the tools hear it: from one page to another (the one shown). */
	protected static void range(final ToolButton tool, final int start, final int current) throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				py3d.anchor.ViewChangeEvent e = new py3d.anchor.ViewChangeEvent(workspace);
				// The direction is the sign of the step: start 0 and current 1 give 1, equal pages
				// give 0.
				e.setPosition(current, start, Integer.signum(current - start));
				tool.onViewChanged(e);
			}
		});
	}

	/**
	 * Static, so a tool left running by one test is still known to the next; loadDrill and choose
	 * finish it.
	 */
	private static ToolButton chosen = null;

	/**
	 * Chooses a tool as a click on its palette button does; like the palette, the tool chosen
	 * before is put away first.
	 */
	protected static <T extends ToolButton> T choose(final T tool) throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				if (chosen != null && chosen.isRunning())
					chosen.finish();
				chosen = tool;
				tool.setEnabled(true);
				tool.activate();
			}
		});
		return tool;
	}

	/**
	 * Tools read the cell back from this press, so expected values built with it pass through the
	 * same pixel rounding.
	 */
	protected static StageEvent eventAt(Point2 cell, boolean shift) {
		Point p = editor.viewport.toScreen(cell);
		MouseEvent me = new MouseEvent(workspace.getMainPanel(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				shift ? InputEvent.SHIFT_DOWN_MASK : 0, p.x, p.y, 1, false, MouseEvent.BUTTON1);
		return new StageEvent(workspace.getMainPanel(), me, editor.viewport);
	}

	/** A press and release at a cell. */
	protected static void click(final ToolButton tool, final float x, final float y) throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				StageEvent e = eventAt(new Point2(x, y), false);
				tool.onDragStart(e);
				// A fresh event for the release, at the same cell as the press.
				tool.onDragEnd(eventAt(new Point2(x, y), false));
			}
		});
	}

	/** A press at one cell, a drag through the middle, and a release at the other. */
	protected static void drag(final ToolButton tool, final float x0, final float y0, final float x1, final float y1) throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				tool.onDragStart(eventAt(new Point2(x0, y0), false));
				// Halfway between the two cells: (0, 0) to (10, 4) passes (5, 2).
				tool.onDragMove(eventAt(new Point2((x0 + x1) / 2, (y0 + y1) / 2), false));
				tool.onDragMove(eventAt(new Point2(x1, y1), false));
				tool.onDragEnd(eventAt(new Point2(x1, y1), false));
			}
		});
	}

	/** The panel's Apply, as its ActionButton sends it. */
	protected static void apply(final ToolButton tool) throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				workspace.getNavigator().fireChanged();
			}
		});
	}

	/** A mouse press on a component of a tool panel, as a click on it gives. */
	protected static void press(final java.awt.Component c) throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				// Three pixels in from the component's top-left corner.
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 3, 3, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	protected static void undo() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				app.getProjectManager().undoLast();
			}
		});
	}

	protected static Point2 at(int page, int id) {
		// The search by key relies on the page's performers keeping the ids 1 to 8 given in
		// loadDrill.
		return drill.pageAt(page).binarySearchByKey(id).position;
	}

	protected static Performer performer(int page, int id) {
		return drill.pageAt(page).binarySearchByKey(id);
	}
}
