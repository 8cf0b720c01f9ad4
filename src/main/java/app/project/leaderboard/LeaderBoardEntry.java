package app.project.leaderboard;

import app.ftp.job.RemoteFile;
import app.license.FileUtil;
import app.license.IniFile;

import java.text.DateFormat;
import java.util.Date;

/**
 * One result on a leader board: a package that a performer's practice run left in the account
 * folder, named "<script id>_<performer index>.zip" (the listing sees every file as a zip). The
 * script id is the entry's location; the competitor who ran it is kept in the board's own ini file
 * under the file name.
 */
public class LeaderBoardEntry
{
	private RemoteFile file;
	private IniFile store;
	private String dir;

	LeaderBoardEntry(RemoteFile file, IniFile store, String dir)
	{
		this.file = file;
		this.store = store;
		this.dir = dir;
	}

	/** Whether a listed file is a leader board entry. */
	static boolean isEntryName(String fileName)
	{
		// Lowercased first, so ".ZIP" also matches. "12_3.zip" matches; "12_3_4.zip" and "a_3.zip"
		// do not.
		return fileName.toLowerCase().matches("[0-9]+_[0-9]+\\.zip");
	}

	/** The performer index in an entry's file name; -1 when the name holds none. */
	public static int parseIndex(String fileName)
	{
		String name = FileUtil.getFileName(fileName);
		// With no underscore, start is 0 and the whole name before the dot is parsed.
		int start = name.lastIndexOf('_') + 1;
		int end = name.lastIndexOf('.');
		try
		{
			// With no dot, the text runs to the end of the name. "12_3.zip" gives 3; any non-digit
			// makes parseInt throw, which gives -1.
			return Integer.parseInt(name.substring(start, end < start ? name.length() : end));
		}
		catch (RuntimeException e)
		{
			return -1;
		}
	}

	public String getFileName()
	{
		return file.getFileName();
	}

	/** The script id the result was run on. */
	public String getLocationKey()
	{
		String name = getFileName();
		// Everything before the last underscore: "12_3.zip" gives "12". LeaderBoard.load only
		// builds entries whose names pass isEntryName, so an underscore is present.
		return name.substring(0, name.lastIndexOf('_'));
	}

	public int getIndex()
	{
		return parseIndex(getFileName());
	}

	/** The local copy of the entry's file, beside the board's ini file when it has none. */
	public String getFilePath()
	{
		// The folder and the name are joined as given, with no separator added.
		return file.hasLocalFile() ? file.getLocalTime() : dir + getFileName();
	}

	public long getTimestamp()
	{
		return file.getTimestamp();
	}

	public void setCompetitor(String name, String group, String email)
	{
		store.putRaw(getFileName(), "Name", name);
		store.putRaw(getFileName(), "Group", group);
		store.putRaw(getFileName(), "EMail", email);
		// All three values are written under the file name's section before tryRefresh is called.
		store.tryRefresh();
	}

	public String toString()
	{
		// An unnamed competitor shows as "#" and the index, such as "#3". The group appears in
		// brackets only when it is not empty, and the date uses the locale's short format.
		String name = store.getRaw(getFileName(), "Name", "#" + getIndex());
		String group = store.getRaw(getFileName(), "Group", "");
		return name + (group.length() > 0 ? " (" + group + ")" : "") + "  "
			+ DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(getTimestamp()));
	}
}
