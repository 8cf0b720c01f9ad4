/*
 * Models a job as an ordered list of FtpTask steps and hands it to an FtpJobManager to run. Static
 * factories build the task sequences for downloads, checks, deletes, connecting, logging in and
 * semaphore-guarded updates and uploads. Each factory only queues tasks, and nothing reaches the
 * server until start, schedule or process passes the job to the manager. The locked update and
 * upload factories first run verifyTransfer, so a refused file throws before any task is built.
 * Tasks run in insertion order, which addTaskFirst can change by putting a task at the head.
 */
package app.ftp.job;

import app.browser.config.Account;
import app.browser.config.Config;
import app.browser.config.ProjectFile;
import app.browser.config.StringResources;
import app.browser.config.User;
import java.io.File;
import java.util.Vector;

/**
 * The raw Vector holds only FtpTask objects in every path shown, and getTask casts each element
 * back to FtpTask.
 */
public class FtpJob extends Vector
{

	private static final long serialVersionUID = 1L;

	/**
	 * Identifier supplied by the caller; stays 0 for jobs built with the copy constructor.
	 */
	private long jobId = 0;
	/**
	 * Every run control (start, schedule, process, abort) needs this; while it is null they throw
	 * FtpException with code -1.
	 */
	private FtpJobManager manager = null;
	
	public FtpJob(long jobId)
	{
		this.jobId = jobId;
	}
	
	public FtpJob(long jobId, FtpJobManager manager)
	{
		this.jobId = jobId;
		this.manager = manager;
	}
	
	/**
	 * Copies the task references only, so jobId stays 0 and manager stays null, and start,
	 * schedule, process and abort on the copy throw until another path supplies a manager.
	 */
	public FtpJob(FtpJob job)
	{
		this.addAll(job);
	}
	
	public FtpTask getTask(int i)
	{
		return (FtpTask)elementAt(i);
	}
	
	/**
	 * Returns the task's hash, which FtpTask fills from hashCode when the task is built, so
	 * callers can keep it as a handle for that step.
	 */
	public long addTask(FtpTask task)
	{
		add(task);
		return task.hash;
	}

	/**
	 * Inserts at index 0, so this task runs before everything already queued.
	 */
	public long addTaskFirst(FtpTask task)
	{
		add(0, task);
		return task.hash;
	}
	
	public long getJobId()
	{
		return jobId;
	}
	
	public FtpJobManager getManager()
	{
		return manager;
	}
	
	/**
	 * Appends the other job's tasks one by one in their order; the other job's id and manager are
	 * not taken over.
	 */
	public void addTasks(FtpJob job)
	{
		for(int i = 0; i<job.size(); i++)
		{
			addTask(job.getTask(i));
		}
	}
	
	public void start() throws FtpException
	{
		if(manager == null)
		{
			throw new FtpException("Job has no manager.", -1);
		}
		manager.startList(this);
	}
	
	public void schedule() throws FtpException
	{
		if(manager == null)
		{
			throw new FtpException("Job has no manager.", -1);
		}
		manager.startTaskList(this, true);
	}
	
	/**
	 * Runs the job's tasks in the caller's thread.
	 */
	public void process() throws FtpException
	{
		if(manager == null)
		{
			throw new FtpException("Job has no manager.", -1);
		}
		// Differs from schedule only in passing false where schedule passes true.
		manager.startTaskList(this, false);		
	}
	
	public void abort() throws FtpException
	{
		if(manager == null)
		{
			throw new FtpException("Job has no manager.", -1);
		}
		manager.resumeIfPending();
	}
	
	/**
	 * Checks run in order and the first one that applies decides. Owning the file passes at once,
	 * even if it is read-only or not writable. Otherwise read-only, then not writable, then
	 * lacking ACCESS_FULL each throw an Exception whose text comes from StringResources.
	 */
	private static void verifyTransfer(ProjectFile pf, User user)
		throws Exception
	{
		/* verify this file may be transfered, or throw a descriptive exception */
		if(pf.matches(user))
		{
			/* user already owns the file, it is safe to transfer */
		}
		else if(pf.isReadOnly())
		{
			// Read-only files split in two: a valid version gets a message naming its user and
			// location, while any other read-only file gets a fixed message.
			if(pf.isValidVersion())
			{
				/* this is a specific version of a file which is now protected */
				throw new Exception(StringResources.getString("FTPJob.4")+pf.getUser()+
									StringResources.getString("FTPJob.5")+pf.getLocation()+
										StringResources.getString("FTPJob.6"));
			}
			else
			{
				/* this is the newest copy of the file */
				throw new Exception(StringResources.getString("FTPJob.7"));
			}
		}
		/* possibly locked file by another user */
		else if(!pf.isWritable())
		{
			/* the file is locked by another user */
			throw new Exception(StringResources.getString("FTPJob.8")+pf.getUser()+
								StringResources.getString("FTPJob.9")+pf.getLocation()+".");
		}
		/* the user needs full access to the file */
		else if(user.accessFor(pf.getOriginalName()) != User.ACCESS_FULL)
		{
			throw new Exception(StringResources.getString("FTPJob.11"));
		}
	}
	
	/**
	 * Queues three steps: fetch the remote file into the account directory, then a copy step on
	 * that local path, then a semaphore step for the project file.
	 */
	public static FtpJob createDownloadJob(FtpJobManager manager, long jobId,
					ProjectFile projectFile, User user) throws Exception
	{
		FtpJob job = new FtpJob(jobId, manager);
		
		Config settings = manager.getSettings();
		String originalName = projectFile.getOriginalName();
		String sanitizedName = projectFile.getSanitizedName();		
		// The remote path is the directory returned by findUploadableFile under the manager's
		// remote root, joined with File.separator to the original name.
		String remote = settings.findUploadableFile(
				manager.getRemoteRoot(), originalName) + File.separator + originalName;
		
		// The account directory and the name are joined with no separator, so getAccountDir must
		// already end in one for this to be a path inside it.
		String localFile = manager.getAccountDir() + originalName;
		
		job.addTask(FtpTask.createFileTask(remote, localFile, false,
				StringResources.getString("FTPJob.12")+originalName));
		// In createCopyTask's order the local file becomes remotePath, the original name becomes
		// target and the sanitized name is only shown to the user.
		job.addTask(FtpTask.createCopyTask(localFile, originalName, sanitizedName, true, true,
				StringResources.getString("FTPJob.13")+originalName));
		job.addTask(FtpTask.createSemaphoreTask(projectFile, user,
				StringResources.getString("FTPJob.14")+originalName+"."));
			
		return job;
	}
	
	/**
	 * Two delete-file steps (offset name, then sanitized name) are followed by two listing steps
	 * that write into the account directory.
	 */
	public static FtpJob createCheckJob(FtpJobManager manager, long jobId,
					ProjectFile projectFile, User user) throws Exception
	{
		FtpJob job = new FtpJob(jobId, manager);
		
		String originalName = projectFile.getOriginalName();
		String sanitizedName = projectFile.getSanitizedName();
		String offsetName = projectFile.getFileName();
		
		String tempOffset = manager.getAccountDir() + offsetName;
		String tempRemote = manager.getAccountDir() + originalName;
		
		job.addTask(FtpTask.createDeleteFileTask(offsetName, false,
			StringResources.getString("FTPJob.16")+originalName+"."));
		job.addTask(FtpTask.createDeleteFileTask(sanitizedName, false,
			StringResources.getString("FTPJob.18")+originalName));
		job.addTask(FtpTask.createListingTask(tempOffset, false,
			StringResources.getString("FTPJob.19")+originalName+"."));
		job.addTask(FtpTask.createListingTask(tempRemote, false,
			StringResources.getString("FTPJob.21")+originalName));
			
		return job;
	}

	public static FtpJob createResumeDownloadJob(FtpJobManager manager, long jobId,
							ProjectFile projectFile, User user) throws Exception
	{
		FtpJob job = new FtpJob(jobId, manager);
		
		// Uses Vector.add directly, which queues the task the same way addTask does but discards
		// the hash.
		job.add(FtpTask.createRemoteTask(projectFile, manager.getAccountDir(), true,
				StringResources.getString("FTPJob.22")+projectFile.getDescription()));
			
		return job;
	}

	/**
	 * Deletes from the account's folder on the server the file that createDownloadJob sent under
	 * its sanitized name, then its semaphore; the local copies stay.
	 */
	public static FtpJob createDeleteJob(FtpJobManager manager, long jobId,
					ProjectFile projectFile, User user) throws Exception
	{
		FtpJob job = new FtpJob(jobId, manager);
		
		String originalName = projectFile.getOriginalName();
		String sanitizedName = projectFile.getSanitizedName();		
		
		FtpTask deleteFile = new FtpTask(FtpTask.TYPE_DELETE,
				StringResources.getString("FTPJob.23")+originalName);
		// Unlike createDeleteFileTask, which only fills displayPath, these TYPE_DELETE tasks carry
		// the name in remotePath.
		deleteFile.remotePath = sanitizedName;
		job.addTask(deleteFile);
		FtpTask deleteSemaphore = new FtpTask(FtpTask.TYPE_DELETE,
				StringResources.getString("FTPJob.25")+originalName+".");
		deleteSemaphore.remotePath = projectFile.getFileName();
		job.addTask(deleteSemaphore);
			
		return job;
	}
	
	/**
	 * Changes to the headquarters directory first, then fetches the messages file into the temp
	 * directory; finalUpload false sets showOutput off for that step.
	 */
	public static FtpJob createConnectJob(FtpJobManager manager, long jobId)
	{
		Config settings = manager.getSettings();
		FtpJob job = new FtpJob(jobId, manager);
		
		job.addTask(FtpTask.createCwdTask(manager, StringResources.getString("FTPJob.27")));
		
		job.addTask(FtpTask.createStoreTask(settings.messagesFileName, manager.getTempDir(), true,
								StringResources.getString("FTPJob.28"), false));

		return job;		
	}
	
	/**
	 * destroyPrefs is passed to both the status step (as its isTransfer flag) and the transfer
	 * step. The steps read system prefs, then the account, then account prefs, and the quit task
	 * is always last.
	 */
	public static FtpJob createLoginJob(FtpJobManager manager, long jobId, Account account, boolean destroyPrefs)
	{
		FtpJob job = new FtpJob(jobId, manager);

		job.addTask(FtpTask.createStatusTask(manager, StringResources.getString("FTPJob.29"), destroyPrefs));
		job.addTask(FtpTask.createSizeTask(manager));
		job.addTask(FtpTask.createTransferTask(manager, account, destroyPrefs, false, StringResources.getString("FTPJob.30")+account.getName()));
		job.addTask(FtpTask.createSystemTask(manager));
		job.addTask(FtpTask.createQuitTask(StringResources.getString("FTPJob.31")));
		
		return job;
	}

	/**
	 * Same lock sequence as createLockedUploadJob but with no file copy between uploading the
	 * semaphore and the final rename.
	 */
	public static FtpJob createLockedUpdateJob(FtpJobManager manager, long jobId,
		ProjectFile pf, User user, boolean readable, boolean writable) throws Exception
	{
		
		// Runs before any task exists, so a refused transfer throws with nothing queued.
		verifyTransfer(pf, user);

		String normalName = pf.getFileName();
		
		// Names are derived from pf: offsetName(1) gives lockedName, and
		// withReadOnlyFlag(lockedName, true) gives unlockedName.
		String lockedName = pf.offsetName(1);
		String unlockedName = ProjectFile.withReadOnlyFlag(lockedName, true);
		
		// The uploaded semaphore is a copy of pf under unlockedName, stamped with the version read
		// back out of lockedName and with the requested read and write permissions.
		ProjectFile semaphore = new ProjectFile(pf, unlockedName);
		semaphore.setAccess(user, ProjectFile.readVersion(lockedName));
		semaphore.setPermissions(readable, writable);
		
		FtpJob job = new FtpJob(jobId, manager);
		
		// The rename from normalName to unlockedName comes first, and the closing rename from
		// unlockedName to lockedName comes last, so the semaphore upload happens between them.
		job.addTask(FtpTask.createMkdirTask(normalName, unlockedName, true, "locking semaphore x(n+1) to update it"));
		job.addTask(FtpTask.createSemaphoreTask(semaphore, user, "uploading modified semaphore"));
		job.addTask(FtpTask.createMkdirTask(unlockedName, lockedName, true, "unlock modified semaphore"));
		
		return job;
	}

	public static FtpJob createLockedUploadJob(FtpJobManager manager, long jobId,
		ProjectFile pf, User user, boolean readable, boolean writable) throws Exception
	{
		
		verifyTransfer(pf, user);

		String normalName = pf.getFileName();
		
		String lockedName = pf.offsetName(1);
		String unlockedName = ProjectFile.withReadOnlyFlag(lockedName, true);
		
		ProjectFile semaphore = new ProjectFile(pf, unlockedName);
		semaphore.setAccess(user, ProjectFile.readVersion(lockedName));
		semaphore.setPermissions(readable, writable);
		
		/* lock in new version of the file, upload to new version, then unlock */
		
		FtpJob job = new FtpJob(jobId, manager);
		
		/* lock in new semaphore before starting upload */
		job.addTask(FtpTask.createMkdirTask(normalName, unlockedName, true, "locking semaphore x(n+1) to update it"));
		job.addTask(FtpTask.createSemaphoreTask(semaphore, user, "uploading modified semaphore"));
		
		String originalName = pf.getOriginalName();
		String sanitizedName = pf.getSanitizedName();
		// Here File.separator is inserted after the account directory, unlike createDownloadJob,
		// which joins the two directly.
		String localFile = manager.getAccountDir() + File.separator + originalName;
		
		// The copy is queued after the semaphore upload and before the closing rename, so it runs
		// while the semaphore carries unlockedName.
		job.addTask(FtpTask.createCopyTask(localFile, originalName, sanitizedName, true, true,
				"Uploading file: "+originalName));
		
		job.addTask(FtpTask.createMkdirTask(unlockedName, lockedName, true, "unlock modified semaphore"));
		
		return job;		
	}	
	
}
