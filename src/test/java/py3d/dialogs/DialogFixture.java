package py3d.dialogs;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import app.axis.GridModel;
import app.curve.Drill;
import app.curve.PageList;
import app.curve.Performer;
import app.format.Point2;
import py3d.MainFrame;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.editor.DrawingEditor;
import py3d.tools.ToolFixture;

/**
 * The main window's parts as Main3D builds them (the frame is not shown, so no start dialog runs)
 * with a drill of four pages and four performers, ids 1 to 4, in a row four steps apart; each
 * later page has the row two steps further up. Dialogs are built as the menu builds them and
 * their buttons are worked through their own handlers; message boxes they raise are answered.
 */
public abstract class DialogFixture extends ToolFixture {

	/** Calls a dialog's handler of one ActionEvent, as its button does. */
	protected static void press(final Object dialog, final String handler) throws Exception {
		// getDeclaredMethod finds only handlers declared on the dialog's own class, not inherited
		// ones. The event's command is the handler's name.
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				Method m = dialog.getClass().getDeclaredMethod(handler, ActionEvent.class);
				m.setAccessible(true);
				m.invoke(dialog, new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, handler));
			}
		});
	}

	/** Runs on the event thread and hands on what it threw. */
	protected static void onEdt(final ThrowingRunnable r) throws Exception {
		// invokeAndWait must not be called from the event thread. Anything thrown there is kept
		// and rethrown on the caller's thread.
		final Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					// Reflective calls from press come wrapped, so the handler's own exception is
					// unwrapped.
					thrown[0] = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
				}
			}
		});
		// Checked exceptions pass on as they are; errors and other throwables are wrapped in a
		// RuntimeException.
		if (thrown[0] instanceof Exception)
			throw (Exception) thrown[0];
		if (thrown[0] != null)
			throw new RuntimeException(thrown[0]);
	}

	private static final List<String> messages = new ArrayList<String>();
	private static Timer answering;

	/**
	 * From now on every message box that opens is read and closed with its first choice (OK or
	 * Yes), as a user would; the texts are kept for messagesSeen.
	 */
	protected static void answerMessages() {
		// One answering timer serves every class until stopAnswering; a second call does nothing.
		if (answering != null)
			return;
		answering = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					// Only dialogs whose first content component is a JOptionPane are answered.
					// Other dialogs are left to the tests' own timers.
					if (w instanceof JDialog && w.isShowing()
							&& ((JDialog) w).getContentPane().getComponentCount() > 0
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						// The timer adds on the event thread while messagesSeen reads on the test
						// thread.
						synchronized (messages) {
							messages.add(String.valueOf(pane.getMessage()));
						}
						Object[] options = pane.getOptions();
						// Standard panes have no options array, so OK_OPTION (0) is set. That is
						// also YES_OPTION, so a yes/no question gets Yes.
						pane.setValue(options != null && options.length > 0 ? options[0] : Integer.valueOf(JOptionPane.OK_OPTION));
						w.setVisible(false);
					}
				}
			}
		});
		answering.start();
	}

	/** Other test classes answer their own message boxes. */
	@org.junit.AfterClass
	public static void stopAnswering() {
		if (answering != null)
			answering.stop();
		// Cleared so the next class's buildWindow starts a new timer.
		answering = null;
	}

	/** The message boxes answered since the last call. */
	protected static List<String> messagesSeen() {
		synchronized (messages) {
			// Copy, then clear: each call returns only what arrived since the previous call, and
			// tests call it once just to drain.
			List<String> seen = new ArrayList<String>(messages);
			messages.clear();
			return seen;
		}
	}

	protected static void buildWindow() throws Exception {
		// Answering starts before the early return, so a class that reuses the frame built by an
		// earlier class still has its messages answered.
		answerMessages();
		if (frame != null)
			return;
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				frame = new MainFrame(null);
				editor = frame.editor;
				// The frame's parts are private fields and are read by reflection.
				app = (Application) field(frame, "context");
				workspace = (WorkspaceView) field(frame, "mainPanel");
				drill = (Drill) field(frame, "session");
				workspace.createNavigator();
				workspace.createSelectionTool();
				workspace.createToolbox();
				workspace.createVisualsTool();
				// The frame is never shown, so the view size is set by hand.
				editor.viewport.setViewSize(1380, 980);
			}
		});
	}

	/** Puts the four-page drill into the window's drill and shows page 0. */
	protected static void loadDrill() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				drill.initialize(4, new GridModel());
				PageList first = drill.pageAt(0);
				for (int i = 0; i < 4; i++) {
					// Page 0 has x at -6, -2, 2 and 6, all at y -2.
					Performer p = new Performer(new Point2(i * 4f - 6f, -2f), editor.viewport);
					p.setId(null, (short) (i + 1));
					first.addItem(p);
				}
				for (int page = 1; page < 4; page++) {
					// Every page is built from page 0, so the moves do not add up: page k has y =
					// -2 + 2k, and page 3 has y 4.
					PageList next = new PageList(drill, first);
					for (int i = 0; i < 4; i++)
						next.getItem(i).moveBy(new Point2(0f, page * 2f), editor.viewport);
					drill.setPage(next, page);
				}
				// Clearing leaves no selection from an earlier test.
				editor.moveToPage(0);
				editor.clearSelection();
			}
		});
	}

	/** Performer id's position on a page. */
	protected static Point2 at(int page, int id) {
		PageList p = drill.pageAt(page);
		for (int i = 0; i < p.size(); i++)
			if (p.getItem(i).getId() == id)
				return p.getItem(i).position;
		// null when the id is not on that page.
		return null;
	}
}
