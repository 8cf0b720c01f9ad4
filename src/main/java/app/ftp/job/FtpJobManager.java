package app.ftp.job;

import app.browser.config.Account;
import app.browser.config.Config;
import app.browser.config.FtpSettings;
import app.browser.config.ProjectFile;
import app.browser.config.StringResources;
import app.browser.config.UserList;
import app.license.ByteStringCodec;
import app.license.IniFile;

import ipworks.FtpDirListEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Runs FtpJobs, one at a time, on a worker thread against the FTP server named in the settings,
 * keeps the files that the jobs bring down (account and system prefs, the listing of the account
 * folder) and tells its SessionListeners what happens, on the Swing thread.
 */
public class FtpJobManager
{
	/**
	 * Session states, as getState and the events' session id report them. A finished job leaves the
	 * session ready, even after a quit task, since the next task connects again; logoffNow or a
	 * failed job takes it offline.
	 */
	public static final int STATE_OFFLINE = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_BUSY = 3;

	private Config settings;
	private FtpSettings login;
	private String localRoot;
	private String documentsDir;
	private VersionFile journal;
	private FtpPrivilegeList accountPrefs;
	private BlockList systemPrefs;
	private TaskList dirLister = new TaskList(this);
	private Account account;
	private boolean checkRemote;
	/**
	 * Above 0, the messages of aborted jobs are printed.
	 */
	private int logLevel = 1;

	private FTPClient ftp;
	private int state = STATE_OFFLINE;
	/**
	 * Job 0 gives getTaskListId and fire a job id before any job is started.
	 */
	private FtpJob current = new FtpJob(0, this);
	private FtpJob pending;
	private Vector listeners = new Vector();
	/** Id of the job whose event the listeners are hearing; -1 between events. */
	private long dispatchId = -1;
	/** Id of the login job of startDefault, which checks this installation against the server. */
	private long checkJobId = -1;

	public FtpJobManager()
	{
	}

	/**
	 * Reads the FTP settings file and opens the local mirror; mirrorDir holds one folder for each
	 * account, documentsDir the user's own copies of the files.
	 */
	public void init(String configFile, ByteStringCodec codec, FtpSettings prefs, String mirrorDir, String documentsDir)
		throws FtpException
	{
		try
		{
			settings = new Config(configFile, codec);
		}
		catch(Exception e)
		{
			throw new FtpException("Unable to read " + configFile + ": " + e.getMessage(), FtpException.OPEN_FAILED);
		}
		login = prefs;
		// With a trailing separator, paths are joined by plain concatenation.
		localRoot = withSeparator(mirrorDir);
		this.documentsDir = withSeparator(documentsDir);
		account = login.getHomeAccount();
		new File(getTempDir()).mkdirs();
		journal = new VersionFile(this);
	}

	private static String withSeparator(String path)
	{
		// A "/" ending is kept as well as the platform separator; otherwise File.separator is
		// added.
		return path.endsWith("/") || path.endsWith(File.separator) ? path : path + File.separator;
	}

	public void setCheckRemote(boolean checkRemote) { this.checkRemote = checkRemote; }
	public void setLogLevel(int level) { logLevel = level; }

	/** With the remote check on, a home account's installation is checked against the server. */
	public void start()
	{
		if(checkRemote && login.getHomeAccount() != null)
			sync(999, false);
	}

	public Config getSettings() { return settings; }
	public FtpSettings getLogin() { return login; }
	public FtpPrivilegeList getAccountPrefs() { return accountPrefs; }
	public BlockList getSystemPrefs() { return systemPrefs; }
	public TaskList getDirLister() { return dirLister; }
	public VersionFile getJournal() { return journal; }
	public Account getAccount() { return account; }
	public Account getLoginAccount() { return login.getHomeAccount(); }
	public String getLocalRoot() { return localRoot; }
	public String getTempDir() { return localRoot + "temp" + File.separator; }
	/** Root of the user's own files, which the uploadable and downloaded file maps lead into. */
	public String getRemoteRoot() { return documentsDir; }
	public String getAccountDir() { return getAccountDir(account); }

	/** Local folder of the account's files, made when missing. */
	public String getAccountDir(Account account)
	{
		// A null account uses the "home" folder.
		String dir = localRoot + (account == null ? "home" : account.getPrefix()) + File.separator;
		new File(dir).mkdirs();
		return dir;
	}

	/** The accounts that any customer may pick, as the system prefs list them. */
	public UserList buildCommercialAccounts()
	{
		if(systemPrefs == null)
			return new UserList();
		String[] keys = systemPrefs.keysOf("Guest Accounts");
		String[] names = new String[keys.length];
		for(int i = 0; i < keys.length; i++)
			names[i] = systemPrefs.getRaw("Guest Accounts", keys[i], keys[i]);
		return new UserList(names);
	}

	/** Writes the account prefs to their local copy, which a list task then sends. */
	public void saveAccountPrefs()
	{
		if(accountPrefs != null)
			accountPrefs.save();
	}

	public int getState() { return state; }
	public boolean isState(int value) { return state == value; }
	public boolean isBusy() { return state == STATE_BUSY; }
	public boolean isConnected() { return ftp != null && ftp.isConnected(); }
	/** The job that the event now being heard belongs to, else the job last started. */
	public long getTaskListId() { return dispatchId >= 0 ? dispatchId : current.getJobId(); }
	public FtpJob getTaskList() { return current; }

	public String getStateName(int value)
	{
		return StringResources.getString("FTPJobManager.state" + value);
	}

	public synchronized void addListener(SessionListener listener) { listeners.add(listener); }
	public synchronized void removeListener(SessionListener listener) { listeners.remove(listener); }

	/** Logs in on the home account, fetching the system and account prefs, as job jobId. */
	public void sync(int jobId, boolean destroyPrefs)
	{
		try
		{
			startDefault(jobId, destroyPrefs);
		}
		catch(FtpException e)
		{
			System.out.println(e.getMessage());
		}
	}

	public void startDefault(int jobId, boolean destroyPrefs) throws FtpException
	{
		Account home = login.getHomeAccount();
		if(home != null)
		{
			// Set before the job starts so that runTask can compare against it.
			checkJobId = jobId;
			startTaskList(FtpJob.createLoginJob(this, jobId, home, destroyPrefs), true);
		}
	}

	public void startList(FtpJob job) throws FtpException
	{
		startTaskList(job, true);
	}

	/**
	 * Runs the job on a worker thread, or in the caller's thread when inBackground is false. A
	 * job started while another runs is refused with CODE_BUSY.
	 */
	public void startTaskList(final FtpJob job, boolean inBackground) throws FtpException
	{
		// The check and the state change happen under one lock, so two starts cannot both pass.
		synchronized(this)
		{
			// A job still connecting counts as busy.
			if(state == STATE_BUSY || state == STATE_CONNECTING)
				throw new FtpException(StringResources.getString("FTPJobManager.busy"), FtpException.CODE_BUSY);
			current = job;
			setState(STATE_BUSY);
		}
		if(!inBackground)
		{
			// Runs in the caller's thread. Events are then delivered at once when the caller is
			// the Swing thread, and queued otherwise.
			run(job);
			return;
		}
		Thread worker = new Thread("ftp job " + job.getJobId())
		{
			public void run()
			{
				FtpJobManager.this.run(job);
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	/** Keeps the job to run once the session is free; resumeIfPending starts it. */
	public synchronized void abort()
	{
		// The running job is not stopped here; it is only kept to be run again.
		pending = current;
	}

	public void resumeIfPending()
	{
		FtpJob job = pending;
		pending = null;
		// An empty job is not started again.
		if(job != null && job.size() > 0)
		{
			try
			{
				startTaskList(job, true);
			}
			catch(FtpException e)
			{
				// Still busy: the job is kept for the next resume.
				pending = job;
			}
		}
	}

	/** Drops the connection at once. */
	public void logoffNow()
	{
		disconnect();
		setState(STATE_OFFLINE);
	}

	private void run(FtpJob job)
	{
		fire(new FileEvent(FileEvent.JOB_STARTED, this));
		// Declared outside the loop so that the abort event names the task that failed.
		FtpTask task = null;
		try
		{
			for(int i = 0; i < job.size(); i++)
			{
				task = job.getTask(i);
				fire(new FileEvent(FileEvent.TASK_STARTED, this, task));
				// A task that ends the job gets no TASK_FINISHED event, but the job still finishes
				// and leaves the session ready.
				if(runTask(task))
					break;
				fire(new FileEvent(FileEvent.TASK_FINISHED, this, task));
			}
			setState(STATE_READY);
			fire(new FileEvent(FileEvent.JOB_FINISHED, this));
		}
		catch(FtpException e)
		{
			if(logLevel > 0)
				System.out.println("FTP job " + job.getJobId() + ": " + e.getMessage());
			disconnect();
			setState(STATE_OFFLINE);
			fire(new FileEvent(FileEvent.JOB_ABORTED, this, task, e));
		}
		catch(NullPointerException e)
		{
			disconnect();
			setState(STATE_OFFLINE);
			fire(new FileEvent(FileEvent.JOB_ABORTED, this, task, new FtpException(String.valueOf(e), FtpException.TRANSFER_FAILED)));
		}
	}

	/** Does one task; true when it ends the job. */
	private boolean runTask(FtpTask task) throws FtpException
	{
		int type = task.type;
		try
		{
			// After a quit, the next network task connects again through connect.
			if(type == FtpTask.TYPE_QUIT)
			{
				disconnect();
				return false;
			}
			if(type == FtpTask.TYPE_ABORT)
				return true;
			// Local tasks run before connect and need no connection.
			if(type == FtpTask.TYPE_CREATE)
			{
				copyLocal(task.remotePath, task.target);
				return false;
			}
			if(type == FtpTask.TYPE_DELETE_FILE)
			{
				new File(getAccountDir() + task.displayPath).delete();
				return false;
			}
			connect();
			// A command task changes the server folder, may switch the account, and for a transfer
			// lists that folder.
			if(task.command != null)
			{
				changeDir(task.command);
				if(task.account != null)
					account = task.account;
				if(task.isTransfer)
					listDir(null);
			}
			else if(type == FtpTask.TYPE_PATH || type == FtpTask.TYPE_ENTRY || type == FtpTask.TYPE_SIZE
					|| type == FtpTask.TYPE_SYSTEM)
				receive(task, task.displayPath, task.remotePath);
			else if(type == FtpTask.TYPE_LISTING)
				receive(task, new File(task.remotePath).getName(), task.remotePath);
			else if(type == FtpTask.TYPE_LIST || type == FtpTask.TYPE_SEMAPHORE || type == FtpTask.TYPE_LIST_DIR)
			{
				if(type == FtpTask.TYPE_SEMAPHORE)
					task.file.checkOut(account, task.user);
				if(type == FtpTask.TYPE_LIST_DIR)
				{
					if(accountPrefs == null)
						throw failed(task);
					accountPrefs.save();
					// The prefs are saved, then written to remotePath and reloaded from it. send
					// uses remotePath as the local file and displayPath as the server name.
					saveAs(accountPrefs, task.remotePath);
				}
				send(task, task.remotePath, task.displayPath);
			}
			else if(type == FtpTask.TYPE_MKDIR || type == FtpTask.TYPE_RENAME)
			{
				// Both kinds rename on the server: MKDIR from displayPath, RENAME from remotePath.
				String from = type == FtpTask.TYPE_MKDIR ? task.displayPath : task.remotePath;
				if(!ftp.rename(from, task.target))
					throw failed(task);
			}
			else if(type == FtpTask.TYPE_DELETE)
			{
				if(!ftp.deleteFile(task.remotePath))
					throw failed(task);
			}
			else if(type == FtpTask.TYPE_DIR)
				listDir(task.displayPath != null ? task.displayPath : task.remotePath);

			// The local copy at remotePath is parsed after the receive above. checkInstallation
			// reads systemPrefs, so a login job must bring the TYPE_SIZE file before the
			// TYPE_SYSTEM one.
			if(type == FtpTask.TYPE_SIZE)
				systemPrefs = new BlockList(task.remotePath);
			if(type == FtpTask.TYPE_SYSTEM)
			{
				accountPrefs = new FtpPrivilegeList(task.remotePath);
				if(current.getJobId() == checkJobId)
					checkInstallation();
			}
			return false;
		}
		catch(IOException e)
		{
			throw new FtpException(e.getMessage(), FtpException.TRANSFER_FAILED);
		}
	}

	private FtpException failed(FtpTask task)
	{
		// Without a client there is no server reply, so the message gets empty parentheses.
		String reply = ftp == null ? "" : ftp.getReplyString().trim();
		return new FtpException(task.getMessage() + " (" + reply + ")", FtpException.TRANSFER_FAILED);
	}

	/** Connects and logs in with the settings' FTP account, unless connected already. */
	private void connect() throws FtpException
	{
		if(isConnected())
			return;
		setState(STATE_CONNECTING);
		// The login's FTP IP overrides the settings host. A trailing ":2121" gives port 2121; with
		// no colon the port is 21.
		String host = login.getFtpIp() != null ? login.getFtpIp() : settings.getFtpHost();
		int port = FTP.DEFAULT_PORT;
		if(host.indexOf(':') > 0)
		{
			port = Integer.parseInt(host.substring(host.indexOf(':') + 1));
			host = host.substring(0, host.indexOf(':'));
		}
		ftp = new FTPClient();
		ftp.setConnectTimeout(15000);
		try
		{
			ftp.connect(host, port);
			// connect returns even when the server refuses in its greeting, so the reply code is
			// checked.
			if(!FTPReply.isPositiveCompletion(ftp.getReplyCode()))
				throw new IOException(ftp.getReplyString());
		}
		catch(IOException e)
		{
			disconnect();
			throw new FtpException(StringResources.getString("FTPJobManager.connect") + host + ": " + e.getMessage(), FtpException.CONNECT_FAILED);
		}
		try
		{
			if(!ftp.login(settings.getFtpUser(), settings.getFtpPassword()))
				throw new IOException(ftp.getReplyString());
			// Binary mode keeps the files byte for byte, with no line-end conversion.
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			if(account != null)
				ftp.changeWorkingDirectory(settings.remoteRootDir + settings.ftpPathSeparator + account.getPrefix());
		}
		catch(IOException e)
		{
			disconnect();
			throw new FtpException(StringResources.getString("FTPJobManager.login") + e.getMessage(), FtpException.LOGIN_FAILED);
		}
		// Back from CONNECTING to BUSY, since a job is running.
		setState(STATE_BUSY);
	}

	private void disconnect()
	{
		if(ftp == null)
			return;
		try
		{
			if(ftp.isConnected())
			{
				ftp.logout();
				ftp.disconnect();
			}
		}
		catch(IOException e)
		{
		}
		// Cleared even when logout fails, so the next connect starts a new client.
		ftp = null;
	}

	/** Changes to the folder, making the folders of the path that are missing. */
	private void changeDir(String dir) throws IOException
	{
		if(ftp.changeWorkingDirectory(dir))
			return;
		String path = "";
		for(String part : dir.split("/"))
		{
			// The empty part before a leading "/" starts the path at the root: "/a/b" tries "/a",
			// then "/a/b", making the ones that are missing.
			if(part.length() == 0)
			{
				path = "/";
				continue;
			}
			path += part;
			if(!ftp.changeWorkingDirectory(path))
				ftp.makeDirectory(path);
			path += "/";
		}
		// The final change reports whether the path could be reached.
		if(!ftp.changeWorkingDirectory(dir))
			throw new IOException(ftp.getReplyString().trim());
	}

	/** Lists the folder (the current one when null) into the dir lister. */
	private void listDir(String dir) throws IOException
	{
		FTPFile[] files = dir == null ? ftp.listFiles() : ftp.listFiles(dir);
		// Replaces the previous listing; only plain files are kept.
		dirLister.removeAllElements();
		for(FTPFile file : files)
			if(file != null && file.isFile())
				dirLister.add(new RemoteFile(this, new FtpDirListEvent(this, file)));
	}

	private void receive(FtpTask task, String remote, String local) throws IOException, FtpException
	{
		new File(local).getAbsoluteFile().getParentFile().mkdirs();
		long size = -1;
		// The size comes from the listing. It stays -1 unless exactly one entry is found, and then
		// progress reports 100 at once.
		FTPFile[] found = ftp.listFiles(remote);
		if(found.length == 1)
			size = found[0].getSize();
		// Downloads to a ".part" file and moves it into place only after the server confirms. A
		// failed transfer therefore never replaces the existing local copy.
		File part = new File(local + ".part");
		InputStream in = ftp.retrieveFileStream(remote);
		if(in == null)
			throw failed(task);
		try(OutputStream out = new FileOutputStream(part))
		{
			copy(task, in, out, size);
		}
		finally
		{
			in.close();
		}
		// After retrieveFileStream, completePendingCommand reads the transfer's final reply.
		// Without it the next command reads an out-of-step reply.
		if(!ftp.completePendingCommand())
		{
			part.delete();
			throw failed(task);
		}
		Files.move(part.toPath(), new File(local).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private void send(FtpTask task, String local, String remote) throws IOException, FtpException
	{
		File file = new File(local);
		OutputStream out = ftp.storeFileStream(remote);
		if(out == null)
			throw failed(task);
		try(InputStream in = new FileInputStream(file))
		{
			copy(task, in, out, file.length());
		}
		finally
		{
			// The stream is closed before completePendingCommand, which waits for the end of the
			// upload.
			out.close();
		}
		if(!ftp.completePendingCommand())
			throw failed(task);
	}

	private void copy(FtpTask task, InputStream in, OutputStream out, long size) throws IOException
	{
		byte[] buffer = new byte[16384];
		long done = 0;
		int reported = -1;
		for(int n; (n = in.read(buffer)) > 0; )
		{
			out.write(buffer, 0, n);
			done += n;
			// E.g. 5000 of 20000 bytes gives 25. One event per 10-percent band: reported starts at
			// -1, and -1 / 10 is 0, so the first event comes at 10 percent.
			int percent = size > 0 ? (int)(done * 100 / size) : 100;
			if(percent / 10 != reported / 10)
			{
				reported = percent;
				fire(FileEvent.createProgressEvent(this, task, percent));
			}
		}
	}

	private static void copyLocal(String from, String to) throws IOException
	{
		new File(to).getAbsoluteFile().getParentFile().mkdirs();
		Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static void saveAs(IniFile file, String path) throws IOException
	{
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		file.setPathAndReload(path);
	}

	/**
	 * Once the login job has the account prefs, tells whether the system prefs block this
	 * installation's serial number; the listeners then read the account's expiry date.
	 */
	private void checkInstallation()
	{
		String serial = login.getSerialNumber();
		if(systemPrefs.isBlocked(serial))
			fire(new FileEvent(FileEvent.INSTALLATION_BANNED, this, null,
				new FtpException(systemPrefs.getBlockMessage(serial), FtpException.LOGIN_FAILED)));
		else
			fire(new FileEvent(FileEvent.INSTALLATION_APPROVED, this));
	}

	private void setState(int value)
	{
		// An unchanged state fires no event.
		if(state == value)
			return;
		state = value;
		fire(new FileEvent(FileEvent.CONNECTION_STATUS, this));
	}

	/** Hands the event to the listeners on the Swing thread, in the order the events came. */
	private void fire(final FileEvent event)
	{
		// The id is taken on the firing thread, since current may change before the dispatch runs.
		final long jobId = current.getJobId();
		Runnable dispatch = new Runnable()
		{
			public void run()
			{
				Object[] targets;
				synchronized(FtpJobManager.this)
				{
					// The listeners are copied under the lock, so they may be added or removed
					// during delivery.
					targets = listeners.toArray();
				}
				// Saved and restored so that a nested dispatch on the Swing thread leaves the
				// outer event's id in place.
				long outer = dispatchId;
				dispatchId = jobId;
				try
				{
					for(Object target : targets)
						deliver((SessionListener)target, event);
				}
				finally
				{
					dispatchId = outer;
				}
			}
		};
		// invokeLater runs the dispatches in the order they were queued.
		if(SwingUtilities.isEventDispatchThread())
			dispatch.run();
		else
			SwingUtilities.invokeLater(dispatch);
	}

	/**
	 * Each kind of news goes to the method in which the program's listeners handle it: a change of
	 * session state to onInstallationStatus (the connection monitor shows it), the percent of a
	 * transfer to onConnectionStatus. onFileProgress carries a message to show the user, which no
	 * job here has to send.
	 */
	private static void deliver(SessionListener listener, FileEvent event)
	{
		int type = event.getEventType();
		if(type == FileEvent.TASK_STARTED) listener.onTaskStarted(event);
		else if(type == FileEvent.TASK_FINISHED) listener.onTaskFinished(event);
		else if(type == FileEvent.JOB_STARTED) listener.onJobStarted(event);
		else if(type == FileEvent.JOB_FINISHED) listener.onJobFinished(event);
		else if(type == FileEvent.JOB_ABORTED) listener.onJobAborted(event);
		else if(type == FileEvent.CONNECTION_STATUS) listener.onInstallationStatus(event);
		else if(type == FileEvent.FILE_TRANSFER_PROGRESS) listener.onConnectionStatus(event);
		else if(type == FileEvent.INSTALLATION_APPROVED) listener.onInstallationApproved(event);
		else if(type == FileEvent.INSTALLATION_BANNED) listener.onInstallationBanned(event);
	}
}
