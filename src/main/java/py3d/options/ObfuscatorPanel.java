package py3d.options;

import app.curve.Drill;
import py3d.app.Application;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The Debugging tab, shown only when debugMode.ini asks for it: a read-only summary of the open
 * drill, page by page.
 */
public class ObfuscatorPanel extends JPanel
{
	private final JTextArea infoArea = new JTextArea();

	public ObfuscatorPanel()
	{
		setLayout(new BorderLayout());
		infoArea.setEditable(false);
		infoArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
		add(new JScrollPane(infoArea), BorderLayout.CENTER);
	}

	/**
	 * Rebuilds the whole text on each call, and drill must not be null. Pages are numbered from 0,
	 * one line each; a drill with no pages gets only the four header lines.
	 */
	void bind(Application application, Drill drill)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Title: ").append(drill.getTitle()).append('\n');
		sb.append("File: ").append(drill.getTitleRaw()).append('\n');
		sb.append("Version: ").append(drill.getMajorVersion()).append('\n');
		sb.append("Dirty: ").append(drill.dirty).append('\n');
		for (int i = 0; i < drill.pageCount(); i++)
		{
			sb.append("Page ").append(i).append(": ").append(drill.performerCount(i)).append(" performers\n");
		}
		infoArea.setText(sb.toString());
		setBackground(application.getDialogs().getBaseColor());
	}
}
