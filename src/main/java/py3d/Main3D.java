/*
 * Starts the desktop application. main takes an optional file path from the command line. On the
 * Swing event thread it sets UI properties and a look and feel, then constructs Main3D, which
 * configures licensing, builds the MainFrame, fits it to the screen and shows it.
 */
package py3d;

import app.license.FileUtil;

import de.javasoft.plaf.synthetica.SyntheticaGreenDreamLookAndFeel;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import py3d.app.FrameStyle;
import py3d.app.LicenseManager;

public class Main3D {

	public Main3D(String text) {
		LicenseManager.configureSynthetica();
		MainFrame frame = new MainFrame(text);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Toolkit toolKit = Toolkit.getDefaultToolkit();
		Insets margins = toolKit.getScreenInsets(GraphicsEnvironment
				.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration());

		frame.setSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));

		int screenLeft = margins.left;
		int screenTop = margins.top;
		// The work area is the screen minus its insets: a 1920x1080 screen with a 40 px bottom
		// taskbar gives maximized bounds (0, 0, 1920, 1040), while the normal bounds below become
		// 1920x1180.
		int screenWidth = (int) screenSize.getWidth() - (margins.left + margins.right);
		int screenHeight = (int) screenSize.getHeight() - (margins.top + margins.bottom);
		frame.setBounds(new Rectangle(0, 0, (int) screenSize.getWidth(), (int) screenSize.getHeight()+100));
		frame.setMaximizedBounds(new Rectangle(screenLeft, screenTop, screenWidth, screenHeight));

		frame.setVisible(true);
	}

	public static void main(String args[]) {

		final String file;

		// The first argument is passed on only when FileUtil accepts it as a path; otherwise
		// MainFrame receives null.
		if (args.length > 0 && FileUtil.isValidPath(args[0])) {
			file = args[0];
		} else {
			file = null;
		}

		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {

				try {

					UIManager.put("Synthetica.window.decoration", Boolean.TRUE);
					UIManager.put("Synthetica\u200b.window.opaque", Boolean.FALSE);
					UIManager.put("Synthetica\u200b.text.antialias", Boolean.TRUE);

					// The checks run in order, so Mac OS 10.4 gets the system look and feel
					// whatever the Java version, and Synthetica is used only when neither check
					// matches.
					if (FrameStyle.isMacOs104()) {
						UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					} else if (FrameStyle.isLegacyJava()) {
						UIManager.setLookAndFeel(new MetalLookAndFeel());
					} else {
						UIManager.setLookAndFeel(new SyntheticaGreenDreamLookAndFeel());
					}

					new Main3D(file);
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		});

	}

}
