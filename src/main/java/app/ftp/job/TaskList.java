package app.ftp.job;

import app.browser.config.User;

import java.io.File;
import java.util.Vector;

/**
 * The files of the account folder as the last listing found them.
 */
public class TaskList extends Vector<RemoteFile>
{
	private static final long serialVersionUID = 1L;

	private FtpJobManager session;

	public TaskList(FtpJobManager session)
	{
		this.session = session;
	}

	public RemoteFile getFile(int index)
	{
		return get(index);
	}

	/**
	 * The listed files that the user may read (all of them for a null user); projectsOnly keeps
	 * only the project files (the .sem records), openLocal opens the local copy of each that has one for this session.
	 */
	public RemoteFile[] listFiles(User user, boolean projectsOnly, boolean openLocal)
	{
		Vector<RemoteFile> found = new Vector<RemoteFile>();
		for(RemoteFile file : this)
		{
			// Project files are those of TYPE_ZIP; every other file is skipped when projectsOnly
			// is set.
			if(projectsOnly && !file.hasType(RemoteFile.TYPE_ZIP))
				continue;
			if(user != null && user.accessFor(file.getFileName()) == User.ACCESS_NONE)
				continue;
			// The name is appended directly, so getAccountDir must return a path that ends with a
			// separator.
			String path = session.getAccountDir(file.getConnection()) + file.getFileName();
			if(openLocal && new File(path).exists())
			{
				try
				{
					file.openLocal(path, file.getFileName());
				}
				catch(FtpException e)
				{
					// A file whose local copy fails to open is left out of the result entirely.
					continue;
				}
			}
			found.add(file);
		}
		return found.toArray(new RemoteFile[found.size()]);
	}

	public RemoteFile[] listAll()
	{
		// Lists project files only, for every user, and opens their local copies.
		return listFiles(null, true, true);
	}
}
