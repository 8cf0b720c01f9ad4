/*
 * Shows a small "Post Install" window, finds the folder that holds the running application and
 * recreates an empty lib/install.timestamp file there, then ends the process. The constructor
 * builds the window and then calls runInstall. runInstall has to resolve appPath before the
 * timestamp step, because that step builds its path from it. runInstall ends with System.exit(0),
 * so this class never makes the frame visible.
 */
package postInstall;

import app.license.FileUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PostInstallFrame extends JFrame {

	String version = "1.0.0";

	private JPanel contentPane;
	private BorderLayout layout = new BorderLayout();
	private JLabel messageLabel = new JLabel();

	private String appPath;

	public PostInstallFrame() {
		try {
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			buildUi();
			runInstall();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** The installer runs this step as a program of its own, from the app's folder. */
	public static void main(String[] args) {
		new PostInstallFrame();
	}

	private void buildUi() throws Exception {
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(layout);
		this.setSize(new Dimension(400, 300));
		this.setTitle("Post Install");

		messageLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 16));
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setText("Cleaning up after installation.");
		contentPane.add(messageLabel, java.awt.BorderLayout.CENTER);
	}

	private void createTimestampFile() {
		try {
			// appPath is joined to "lib/install.timestamp" by plain concatenation, so it must end
			// with a separator for the file to land inside the lib folder.
			File file = new File(appPath + "lib/install.timestamp");

			// Deleting first makes createNewFile produce a fresh file on every run, because
			// createNewFile leaves an existing file untouched and returns false.
			if (file.exists())
				file.delete();

			file.createNewFile(); // if file already exists will do nothing
			System.out.println(appPath + "lib/install.timestamp file created.");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void resolveAppPath() {
		String curAppPath = FileUtil.currentAppPath();
		File curAppFile = new File(curAppPath);
		String dirPath = curAppFile.getParent();
		appPath = FileUtil.toAbsolutePath(dirPath, true);
		System.out.println("  Absolute path to app folder: " + appPath);
	}

	private void runInstall() {
		System.out.println();
		System.out.println("PostInstall (v." + version + ") starting...");
		resolveAppPath();
		createTimestampFile();
		System.out.println("PostInstall finished.");
		// exit the application
		System.exit(0);
	}
}
