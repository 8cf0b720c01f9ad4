package app.project.leaderboard;

import app.browser.config.Account;
import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;
import app.ftp.job.FtpTask;
import app.ftp.job.RemoteFile;
import app.license.FileUtil;
import app.license.IniFile;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The results in an account folder, grouped by the script they were run on. A script's title
 * comes from the master cast lists kept under the casts folder ("+<account>/masterCastList.ini",
 * section [Titles]); competitors are kept in the board's ini file.
 */
public class LeaderBoard
{
	private String castsDir;
	private IniFile store;
	private String boardDir;
	private Hashtable groups = new Hashtable();
	private Vector entries = new Vector();

	public LeaderBoard(String castsDir, String boardFile)
	{
		this.castsDir = castsDir;
		FileUtil.prepareFile(boardFile);
		this.store = new IniFile(boardFile);
		// Entries without a local copy build their path from this folder and the file name.
		this.boardDir = FileUtil.getDirectory(boardFile);
	}

	/** Rebuilds the board from the account folder's listing. */
	public void load(Vector<RemoteFile> listing)
	{
		// Cleared first, so a load replaces the board rather than adding to it.
		groups.clear();
		entries.clear();
		for (int i = 0; i < listing.size(); i++)
		{
			RemoteFile file = listing.get(i);
			// Only names like "12_3.zip" are results; every other listed file is skipped.
			if (!LeaderBoardEntry.isEntryName(file.getFileName())) continue;
			LeaderBoardEntry entry = new LeaderBoardEntry(file, store, boardDir);
			entries.add(entry);
			Vector group = (Vector) groups.get(entry.getLocationKey());
			// A group is made when its first entry arrives, so no stored group is ever empty.
			if (group == null) groups.put(entry.getLocationKey(), group = new Vector());
			group.add(entry);
		}
	}

	public boolean isEmpty()
	{
		return entries.isEmpty();
	}

	public Enumeration keys()
	{
		// Hashtable keys come in no defined order; sort them if order matters.
		return groups.keys();
	}

	public Vector getEntries(String key)
	{
		Vector group = (Vector) groups.get(key);
		// An unknown key gives a fresh empty Vector; a known key gives the board's own Vector, so
		// changes to it change the board.
		return group == null ? new Vector() : group;
	}

	public LeaderBoardEntry[] getEntryArray()
	{
		return (LeaderBoardEntry[]) entries.toArray(new LeaderBoardEntry[entries.size()]);
	}

	/** The script's title from the master cast lists; null when none holds it. */
	public String getTitle(String key)
	{
		// The casts folder is read again on every call. The first "+" folder in listing order that
		// holds the key decides the title.
		String[] dirs = FileUtil.listFiles(castsDir);
		for (int i = 0; i < dirs.length; i++)
		{
			String path = FileUtil.combine(castsDir, dirs[i]) + "/masterCastList.ini";
			// Only folders whose names start with "+" are searched, and only when their
			// masterCastList.ini exists.
			if (dirs[i].startsWith("+") && FileUtil.exists(path))
			{
				String title = new IniFile(path).getRaw("Titles", key, null);
				if (title != null) return title;
			}
		}
		return null;
	}

	public String findTitle(String key)
	{
		return getTitle(key);
	}

	public LeaderBoardEntry findEntry(String key, int index)
	{
		Vector group = getEntries(key);
		for (int i = 0; i < group.size(); i++)
		{
			LeaderBoardEntry entry = (LeaderBoardEntry) group.elementAt(i);
			// Entries whose names hold no index report -1 and are found by that value.
			if (entry.getIndex() == index) return entry;
		}
		return null;
	}

	private static String[] fileNames(Vector list)
	{
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((LeaderBoardEntry) list.elementAt(i)).getFileName();
		return names;
	}

	public String[] getFileNames(String key)
	{
		return fileNames(getEntries(key));
	}

	public String[] getAllFileNames()
	{
		return fileNames(entries);
	}

	/**
	 * A job deleting the account's results older than the given days, or null when there are none.
	 */
	public FtpJob createPurgeJob(FtpJobManager session, long jobId, Account account, int days)
	{
		// 24L makes the product a long: 30 days is 2,592,000,000 ms, more than an int holds.
		long limit = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
		Vector old = new Vector();
		for (int i = 0; i < entries.size(); i++)
			if (((LeaderBoardEntry) entries.elementAt(i)).getTimestamp() < limit) old.add(entries.elementAt(i));
		// Null rather than an empty job when nothing is old enough.
		if (old.isEmpty()) return null;
		FtpJob job = new FtpJob(jobId, session);
		// The account's transfer task goes first, ahead of the deletes.
		job.addTask(FtpTask.createTransferTask(session, account, false, false, "Purging old results"));
		String[] names = fileNames(old);
		for (int i = 0; i < names.length; i++)
			job.addTask(FtpTask.createDeleteFileTask(names[i], false, names[i]));
		return job;
	}
}
