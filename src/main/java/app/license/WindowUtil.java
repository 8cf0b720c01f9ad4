package app.license;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Window helpers shared by the dialogs: placing a dialog over its owner, binding its OK and cancel
 * buttons to Enter and Escape, and asking about the platform and the display.
 */
public class WindowUtil {

	/**
	 * Centres the dialog over its owner, or on the screen when the owner is missing or hidden. A
	 * dialog that has no size yet is packed first, so that its centre is known.
	 */
	public static void centerOnParent(Frame owner, Window dialog) {
		// setLocationRelativeTo centres by the current size, so a window of zero width or height
		// would have its corner, not its middle, over the owner's centre.
		if (dialog.getWidth() == 0 || dialog.getHeight() == 0) {
			dialog.pack();
		}
		// A null target makes Swing centre the window on the screen, which is used when the owner
		// is missing or not showing.
		dialog.setLocationRelativeTo((owner != null && owner.isShowing()) ? owner : null);
	}

	// The dialogs name this step in several ways; each one centres the dialog over its owner.
	public static void applyTo(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void attachTo(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void bindDialog(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void center(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void centerOn(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void centerOnFrame(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void centerOnOwner(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void centerOver(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void centerWindow(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void installDialog(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void placeDialog(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void placeRelativeTo(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void positionDialog(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void positionOver(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void positionRelativeTo(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void setup(Frame owner, Window dialog) { centerOnParent(owner, dialog); }
	public static void setupDialog(Frame owner, Window dialog) { centerOnParent(owner, dialog); }

	/**
	 * Enter presses the OK button and Escape the cancel button; either may be null.
	 */
	public static void setDefaultButtons(JRootPane root, JButton okButton, final JButton cancelButton) {
		// A null OK button leaves the root pane's default button as it was.
		if (okButton != null) {
			root.setDefaultButton(okButton);
		}
		if (cancelButton != null) {
			// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in the dialog has the
			// focus.
			root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
			// doClick runs the button's own listeners, so Escape behaves exactly like pressing the
			// cancel button. The action key "cancel" replaces any earlier action bound under that
			// key.
			root.getActionMap().put("cancel", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					cancelButton.doClick();
				}
			});
		}
	}

	// The dialogs name this step in several ways; each one binds Enter and Escape.
	public static void bindButtons(JRootPane root, JButton ok, JButton cancel) { setDefaultButtons(root, ok, cancel); }
	public static void bindDefaultAndCancel(JRootPane root, JButton ok, JButton cancel) { setDefaultButtons(root, ok, cancel); }
	public static void bindDefaultButton(JRootPane root, JButton ok, JButton cancel) { setDefaultButtons(root, ok, cancel); }
	public static void bindDefaultButtons(JRootPane root, JButton ok, JButton cancel) { setDefaultButtons(root, ok, cancel); }
	public static void bindDialogKeys(JRootPane root, JButton ok, JButton cancel) { setDefaultButtons(root, ok, cancel); }
	public static void bindKeys(JRootPane root, JButton ok, JButton cancel) { setDefaultButtons(root, ok, cancel); }
	public static void initDialogButtons(JRootPane root, JButton ok, JButton cancel) { setDefaultButtons(root, ok, cancel); }
	public static void installDefaultButtons(JRootPane root, JButton ok, JButton cancel) { setDefaultButtons(root, ok, cancel); }
	public static void registerButtons(JRootPane root, JButton ok, JButton cancel) { setDefaultButtons(root, ok, cancel); }
	public static void setDefaultButton(JRootPane root, JButton ok, JButton cancel) { setDefaultButtons(root, ok, cancel); }
	public static void setDialogButtons(JRootPane root, JButton ok, JButton cancel) { setDefaultButtons(root, ok, cancel); }
	public static void setup(JRootPane root, JButton ok, JButton cancel) { setDefaultButtons(root, ok, cancel); }
	public static void setupDefaultButtons(JRootPane root, JButton ok, JButton cancel) { setDefaultButtons(root, ok, cancel); }

	/**
	 * The point, given in the component's coordinates, on the screen.
	 */
	public static Point toScreen(Point p, Component c) {
		// convertPointToScreen changes the point in place, so a copy is converted and the caller's
		// point stays as it was.
		Point s = new Point(p);
		SwingUtilities.convertPointToScreen(s, c);
		return s;
	}

	public static Point convertPoint(Point p, Component c) {
		return toScreen(p, c);
	}

	public static boolean isMac() {
		// The empty default keeps toLowerCase from running on null when os.name is unset. Every
		// name starting with "mac" counts, whatever the case.
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}

	public static boolean isMacOs() {
		return isMac();
	}

	public static boolean isWindows() {
		// Matched by prefix, so every Windows release counts.
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	public static boolean usesForwardSlashes() {
		// True on every platform that is not Windows, including one whose os.name is unset.
		return !isWindows();
	}

	/**
	 * Media time is taken from the clock on the Mac, where the player reports none.
	 */
	public static boolean useClockTime() {
		return isMac();
	}

	public static boolean canBrowse() {
		// isDesktopSupported is checked first because getDesktop throws when the platform has no
		// desktop support.
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
	}

	/**
	 * True when the screen is set to large fonts (more than 96 dots per inch); the panels are made
	 * wider then.
	 */
	public static boolean isLargeFont() {
		// The headless test comes first because getScreenResolution throws in a headless
		// environment. 96 dpi itself is not large; 120 dpi (125 percent) is.
		return !GraphicsEnvironment.isHeadless() && Toolkit.getDefaultToolkit().getScreenResolution() > 96;
	}

	// The panels name the large-font test in several ways.
	public static boolean isHighDpi() { return isLargeFont(); }
	public static boolean isHighResolution() { return isLargeFont(); }
	public static boolean isLargeFontMode() { return isLargeFont(); }
	public static boolean isLargeScale() { return isLargeFont(); }
	public static boolean isLargeScreen() { return isLargeFont(); }
	public static boolean isWideLayout() { return isLargeFont(); }
	public static boolean needsWiderPanels() { return isLargeFont(); }
	public static boolean useWideLayout() { return isLargeFont(); }

	public static boolean tooltipsDisabled() {
		// Reads the shared ToolTipManager, so it reflects tooltips being turned off anywhere in
		// the program.
		return !ToolTipManager.sharedInstance().isEnabled();
	}

	public static boolean isTooltipsHidden() { return tooltipsDisabled(); }
	public static boolean isTooltipSuppressed() { return tooltipsDisabled(); }

	/**
	 * Odd rows of a table are drawn in the alternate colour.
	 */
	public static boolean isAlternateRow(int row) {
		// Row 0 is plain, row 1 alternate, row 2 plain. A negative row gives a remainder of -1 or
		// 0, so it is never alternate.
		return row % 2 == 1;
	}

	public static boolean isRowMarked(int row) {
		return isAlternateRow(row);
	}

	public static boolean isBlank(String s) {
		// Null and strings of spaces, tabs or other characters up to a space all count as blank.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmpty(String s) {
		// Unlike String.isEmpty, this is true for null and for whitespace-only text.
		return isBlank(s);
	}
}
