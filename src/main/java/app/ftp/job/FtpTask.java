/*
 * Describes one step of an FtpJob: a type code plus the paths, target, flags and reply
 * expectations that the step needs. Static factories fill only the fields their step uses, and
 * several build on one another, for example status on pwd on transfer, and semaphore and list on
 * copy. matchesReply keeps per-task state by counting down expectedReplies as server replies
 * arrive. Tasks made without a replyCode never match a reply.
 */
package app.ftp.job;

import app.browser.config.Account;
import app.browser.config.Config;
import app.browser.config.ProjectFile;
import app.browser.config.StringResources;
import app.browser.config.User;
import app.license.FileUtil;
import java.io.File;

public class FtpTask
{

	/**
	 * Type codes are compared by hasType; the values skip 3, and several factories override the
	 * type their base factory set.
	 */
	public static int TYPE_NONE = 0;
	public static int TYPE_PWD = 1;
	public static int TYPE_CWD = 2;
	public static int TYPE_STORE = 4;
	public static int TYPE_MKD = 5;
	public static int TYPE_LIST = 6;
	public static int TYPE_SEMAPHORE = 7;
	public static int TYPE_LIST_DIR = 8;
	public static int TYPE_PATH = 9;
	public static int TYPE_SIZE = 10;
	public static int TYPE_SYSTEM = 11;
	public static int TYPE_ENTRY = 12;
	public static int TYPE_DELETE = 13;
	public static int TYPE_RENAME = 14;
	public static int TYPE_MKDIR = 15;
	public static int TYPE_CREATE = 16;
	public static int TYPE_LISTING = 17;
	public static int TYPE_DELETE_FILE = 18;
	public static int TYPE_DIR = 19;
	public static int TYPE_ABORT = 20;
	public static int TYPE_QUIT = 21;
	
	/**
	 * These two flag pairs share the values 1 and 2; createStoreTask sets FLAG_LONG and
	 * createCopyTask sets FLAG_SHORT in flagType.
	 */
	public static int FLAG_ONE = 1;
	public static int FLAG_TWO = 2;
	
	public static int FLAG_LONG = 1;
	public static int FLAG_SHORT = 2;
	
	/**
	 * Set from the identity hashCode in the constructor (FtpTask does not override hashCode), so
	 * two tasks may share a value.
	 */
	long hash = 0;
	
	int type = TYPE_NONE;
	String remotePath = null;
	String command = null;
	String displayPath = null;
	boolean showOutput = true;
	String target = null;
	boolean checkExists = true;
	boolean relative = true;
	boolean quiet = true;
	boolean checkDir = true;
	
	boolean isTransfer = false;
	String message = null;
	int retries = 0;

	int flagType = 0;
	int sub = 0;
	
	/* these are used as part of the success detection */
	String replyCode = null;
	/**
	 * Counted down by matchesReply; each factory that sets replyCode sets this to 1.
	 */
	int expectedReplies = 0;
		
	User user = null;
	
	ProjectFile file = null;
	Account account;
	
	public FtpTask()
	{
		hash = hashCode();
	}
	
	public FtpTask(int type, String message)
	{
		this();
		this.type = type;
		this.message = message;
	}
	
	/**
	 * A null s throws NullPointerException; createStoreTask only calls this when filename is
	 * non-null.
	 */
	private static boolean endsWithSeparator(String s)
	{
		return s.endsWith("/") | s.endsWith("\\") | s.endsWith(File.separator);
	}
	
	/**
	 * Builds a pwd task, then replaces its reply rule: 226 when isTransfer, 250 otherwise,
	 * expecting one reply either way.
	 */
	public static FtpTask createStatusTask(FtpJobManager manager, String message, boolean isTransfer)
	{
		FtpTask task = createPwdTask(manager, message);
		
		task.isTransfer = isTransfer;
		if(task.isTransfer)
		{
			task.replyCode = "226";
			task.expectedReplies = 1;
		}
		else
		{
			task.replyCode = "250";
			task.expectedReplies = 1;
		}
		
		return task;
	}
	
	public static FtpTask createPwdTask(FtpJobManager manager, String message)
	{
		// With a null account the account branch is skipped, so command is set here and the STORE
		// type is replaced by PWD.
		FtpTask task = createTransferTask(manager, null, false, false, message);
		Config settings = manager.getSettings();
		task.command = settings.remoteRootDir+settings.ftpPathSeparator;
		task.type = TYPE_PWD;
		
		return task;
	}
	
	public static FtpTask createCwdTask(FtpJobManager manager, String message)
	{
		FtpTask task = createTransferTask(manager, null, false, false, message);
		Config settings = manager.getSettings();
		task.command = settings.headquartersRootDir + settings.ftpPathSeparator;
		task.type = TYPE_CWD;
		
		return task;
	}
	
	/**
	 * quiet picks TYPE_MKD over TYPE_STORE. With an account, command is the remote root plus
	 * separator, and a non-quiet task also gets the account prefix, so root "/data", separator
	 * "/", prefix "p" gives "/data/p/". Without an account, command stays null.
	 */
	public static FtpTask createTransferTask(FtpJobManager manager, Account account, boolean quiet, boolean isTransfer, String message)
	{
		FtpTask task = null;
		
		if(quiet)
			task = new FtpTask(TYPE_MKD, message);
		else
			task = new FtpTask(TYPE_STORE, message);
		
		if(account != null)
		{
			Config settings = manager.getSettings();
			task.command = settings.remoteRootDir + settings.ftpPathSeparator;
			if(!quiet)
				task.command += account.getPrefix() + settings.ftpPathSeparator;	
		
			task.account = account;
		}	
			
		task.isTransfer = isTransfer;
		if(task.isTransfer)
		{
			task.replyCode = "226";
			task.expectedReplies = 1;
		}
		else
		{
			task.replyCode = "250";
			task.expectedReplies = 1;
		}
		
		return task;
	}
	
	public static FtpTask createStoreTask(String filename, String path, boolean relative, String message, boolean finalUpload)
	{
		String remotePath = null;
		// The filename is appended only when path ends in a separator: "tmp/" with "a.txt" gives
		// "tmp/a.txt", while "tmp/x.dat" is kept as is and the filename only appears in
		// displayPath.
		if(filename != null && endsWithSeparator(path))
			remotePath = path + filename;
		else
			remotePath = path;
	
		FtpTask task = new FtpTask(TYPE_PATH, message);
		task.remotePath = remotePath;
		task.displayPath = FileUtil.normalizePath(filename);
		task.relative = relative;
		task.showOutput = finalUpload;
		task.flagType = FLAG_LONG;
		task.replyCode = "226";
		task.expectedReplies = 1;
		
		return task;
	}
	
	public static FtpTask createRemoteTask(ProjectFile pf, String accountDir,
										boolean relative, String message)
	{
		// The sanitized name becomes displayPath, and setting file makes hasFile return true.
		FtpTask task = createStoreTask(pf.getSanitizedName(),
						accountDir+pf.getOriginalName(), relative, message, true);
		task.file = pf;
		return task;
	}
	
	public static FtpTask createRemoteEntryTask(FtpJobManager manager, RemoteFile rf,
													boolean relative, String message)
	{
		// The remote path is the account directory for the file's connection plus its name; the
		// store factory fills the rest and the type is then switched to TYPE_ENTRY.
		String remotePath = manager.getAccountDir(rf.getConnection())+rf.getFileName();
		
		FtpTask task = createStoreTask(rf.getFileName(), remotePath, relative, message, true);
		task.type = TYPE_ENTRY;
		
		return task;
	}
	
	/**
	 * Parameters map as refname to remotePath, refpath to target and readablePath to displayPath;
	 * the reply rule is one 250 reply.
	 */
	public static FtpTask createCopyTask(String refname, String refpath, String readablePath,
										boolean checkExists, boolean checkDir, String message)
	{
		FtpTask task = new FtpTask(TYPE_LIST, message);
		task.remotePath = refname;
		task.displayPath = FileUtil.normalizePath(readablePath);
		task.target = refpath;
		task.checkExists = checkExists;
		task.checkDir = checkDir;	
		task.flagType = FLAG_SHORT;
		task.replyCode = "250";
		task.expectedReplies = 1;
		
		return task;
	}
	
	public static FtpTask createSemaphoreTask(ProjectFile pf, User user, String message)
	{
		String fileName = pf.getFileName();
		
		// The path is the ProjectFile repository's account directory plus its file name, and that
		// name is also used as target and display path.
		FtpTask task = createCopyTask(pf.repository.getAccountDir()+fileName,
								fileName, fileName, true, true, message);
		task.file = pf;
		task.user = user;
		task.type = TYPE_SEMAPHORE;
		
		return task;
	}
	
	public static FtpTask createListTask(FtpJobManager manager)
	{
		Config settings = manager.getSettings();
		String prefsFileName = settings.accountPrefsFileName;
		
		String temporaryFile = manager.getTempDir()+prefsFileName;
		
		// checkExists is false for this step, unlike the other copy-based factories.
		FtpTask task = createCopyTask(temporaryFile, prefsFileName, prefsFileName, false, true,
									StringResources.getString("FTPTask.0"));
		
		task.type = TYPE_LIST_DIR;
		
		return task;
	}

	public static FtpTask createSizeTask(FtpJobManager manager)
	{
		Config settings = manager.getSettings();
		String prefsFileName = settings.systemPrefsFileName;
		
		FtpTask task = createStoreTask(prefsFileName, manager.getTempDir(), true,
									StringResources.getString("FTPTask.1"), true);
		
		task.type = TYPE_SIZE;
		// checkDir already defaults to true, so this assignment changes nothing from the default.
		task.checkDir = true;
		
		return task;
	}
	
	public static FtpTask createSystemTask(FtpJobManager manager)
	{
		Config settings = manager.getSettings();
		String prefsFileName = settings.accountPrefsFileName;
		
		FtpTask task = createStoreTask(prefsFileName, manager.getTempDir(), true,
									StringResources.getString("FTPTask.2"), true);
		
		task.type = TYPE_SYSTEM;
		task.checkDir = true;
		
		return task;
	}
	
	public static FtpTask createRenameTask(String from, String to, String message)
	{
		FtpTask task = new FtpTask(TYPE_RENAME, message);
		task.remotePath = from;
		task.target = to;
		
		return task;
	}
	
	public static FtpTask createMkdirTask(String from, String to, boolean quiet, String message)
	{
		// from and to are normalized into displayPath and target; remotePath stays null.
		FtpTask task = new FtpTask(TYPE_MKDIR, message);
		task.displayPath = FileUtil.normalizePath(from);
		task.target = FileUtil.normalizePath(to);
		task.quiet = quiet;
		task.replyCode = "250";
		task.expectedReplies = 1;
		
		return task;
	}
	
	/**
	 * No replyCode is set here, nor in the rename, listing, delete-file, dir, abort and quit
	 * factories, so matchesReply returns false for those tasks.
	 */
	public static FtpTask createFileTask(String remotePath, String localPath, boolean quiet, String message)
	{
		FtpTask task = new FtpTask(TYPE_CREATE, message);
		task.remotePath = remotePath;
		task.target = localPath;
		task.quiet = quiet;
		
		return task;
	}
	
	public static FtpTask createListingTask(String remoteFilename, boolean quiet, String message)
	{
		FtpTask task = new FtpTask(TYPE_LISTING, message);
		task.remotePath = remoteFilename;
		task.quiet = quiet;
		
		return task;
	}	
	
	public static FtpTask createDeleteFileTask(String displayPath, boolean quiet, String message)
	{
		FtpTask task = new FtpTask(TYPE_DELETE_FILE, message);
		task.displayPath = FileUtil.normalizePath(displayPath);
		task.quiet = quiet;
		
		return task;
	}
	
	public static FtpTask createDirTask(boolean display, boolean quiet, String displayPath, String remotePath)
	{
		FtpTask task = new FtpTask(TYPE_DIR, null);
		// display decides whether the path goes, normalized, into displayPath or, raw, into
		// remotePath; the message always uses the raw value.
		if(display)
			task.displayPath = FileUtil.normalizePath(displayPath);
		else
			task.remotePath = displayPath;
		task.message = StringResources.getString("FTPTask.3")+displayPath;
		task.target = remotePath;
		task.quiet = quiet;
		
		return task;
	}
	
	public static FtpTask createAbortTask(String message)
	{
		return new FtpTask(TYPE_ABORT, message);
	}
	
	public static FtpTask createQuitTask(String message)
	{
		return new FtpTask(TYPE_QUIT, message);
	}
	
	/**
	 * Mutates the task, so call it once per reply. With expectedReplies 1, "226 Transfer complete"
	 * brings it to 0 and returns true. A reply with the code that contains "Quotas" returns false
	 * without counting. Replies with other codes change nothing. A null reply throws once
	 * replyCode is set.
	 */
	public boolean matchesReply(String reply)
	{
		/* just use the basic reply state machine */
		if(replyCode == null) return false;
		if(reply.startsWith(replyCode))
		{
			if(reply.contains("Quotas"))
				return false;
			
			expectedReplies--;
			
			if(expectedReplies <= 0)
				return true;
			else
				return false;
		}
		else return false;
	}
	
	public boolean hasType(int type)
	{
		if(this.type == type)
			return true;
		else
			return false;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public String getRemotePath()
	{
		return remotePath;
	}
	
	public String getDisplayPath()
	{
		return displayPath;
	}
	
	public boolean hasFile()
	{
		if(file != null)
			return true;
		else
			return false;
	}
	
}
