/*
 * Integration tests that run FtpJobManager jobs against an Apache FtpServer started for each test.
 * serve builds a server folder holding drills/1001 and the system and account prefs files, binds
 * to port 0 so a free port is chosen, reads back the port that was bound, and writes a settings
 * file pointing the manager at localhost on that port as user band. The @Before method then adds a
 * listener that records aborts, connection progress, progress messages and bans into the lists,
 * and signs in, so every test starts logged in with the account's users loaded. Jobs run through
 * run, which waits for the Swing event queue before the test reads those lists.
 */
package app.ftp.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.axis.GridModel;
import app.browser.config.FtpSettings;
import app.browser.config.ProjectFile;
import app.browser.config.User;
import app.curve.Drill;
import app.license.ByteStringCodec;
import app.license.IniFile;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs of an FtpJobManager against an FTP server started here on a free local port. */
public class FtpJobManagerTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private FtpServer server;
	private File root;
	private FtpSettings login;
	private FtpJobManager manager = new FtpJobManager();
	/**
	 * The lists are wrapped in synchronizedList so the listener and the test thread can both use
	 * them.
	 */
	private List<String> aborted = Collections.synchronizedList(new ArrayList<String>());
	private List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
	private List<String> shown = Collections.synchronizedList(new ArrayList<String>());
	private List<String> banned = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Starts an FTP server on a free local port serving temp's folder "server", whose drills hold
	 * account 1001 with accountPrefs as its prefs file, and sets manager up to sign in to it with
	 * the home account 1001.
	 */
	public static FtpServer serve(TemporaryFolder temp, String accountPrefs, FtpJobManager manager) throws Exception {
		File root = temp.newFolder("server");
		// The server layout places the system prefs under drills and the account's own folder and
		// prefs under drills/1001.
		new File(root, "drills/1001").mkdirs();
		Files.writeString(new File(root, "drills/sysprefs.txt").toPath(), "[Options]\nValidationGrace=5\n");
		Files.writeString(new File(root, "drills/1001/prefs.txt").toPath(), accountPrefs);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		// Port 0 lets the system pick a free port; it is read back from the listener once the
		// server has started.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser band = new BaseUser();
		band.setName("band");
		band.setPassword("secret");
		band.setHomeDirectory(root.getPath());
		// Write permission lets the jobs upload, rewrite and delete files on the server.
		band.setAuthorities(List.<org.apache.ftpserver.ftplet.Authority>of(new WritePermission()));
		factory.getUserManager().save(band);
		FtpServer server = factory.createServer();
		server.start();
		int port = ((DefaultFtpServer) server).getListener("default").getPort();

		File cmp = temp.newFile("ftp2.cmp");
		// The remote root /drills and the host localhost on the bound port match the folder and
		// listener set up above.
		Files.writeString(cmp.toPath(), "FTP Path Separator=/\nLocal FTP Dir=ftp\nRemote Root Dir=/drills\n"
			+ "Local Data Files Default=Drills\nDownloaded File Map=3dj:Drills,3dz:Drills\nUploadable File Map=3dj:Drills,3dz:Drills\n"
			+ "File Type Name Map=3dj:Drill,3dz:Drill\nAccount Prefs File Name=prefs.txt\nSystem Prefs File Name=sysprefs.txt\n"
			+ "Headquarters Root Dir=/hq\nMessages File Name=messages.ini\nFTP Host Name=localhost:" + port + "\n"
			+ "FTP User Name=band\nFTP Password=secret\n");
		File prefs = temp.newFile("prefs.ini");
		// Account 1001 becomes the home account that the login and listing jobs use.
		Files.writeString(prefs.toPath(), "[Accounts]\nhome1=1001.Central High\n");
		FtpSettings login = new FtpSettings(new IniFile(prefs.getPath()));
		manager.init(cmp.getPath(), new ByteStringCodec(), login, temp.newFolder("mirror").getPath(), temp.newFolder("docs").getPath());
		return server;
	}

	@Before
	public void startServerAndManager() throws Exception {
		server = serve(temp,
			"[Account]\nName=Central High\nAssignments=3\n[:director]\npwd=baton\nlvl=3\n[:drumline]\npwd=sticks\nlvl=1\nr=|opener|\n", manager);
		root = new File(temp.getRoot(), "server");
		login = manager.getLogin();
		manager.addListener(new FileEventAdapter() {
			public void onJobAborted(FileEvent event) {
				aborted.add(event.getErrorMessage());
			}

			public void onConnectionStatus(FileEvent event) {
				progress.add(event.getProgress());
			}

			public void onFileProgress(FileEvent event) {
				shown.add(event.getMessageText());
			}

			public void onInstallationBanned(FileEvent event) {
				banned.add(event.getErrorMessage());
			}
		});
		// Signs in before each test so getAccountPrefs holds the users that the tests look up.
		run(FtpJob.createLoginJob(manager, 999, login.getHomeAccount(), false));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void run(FtpJob job) throws Exception {
		manager.startTaskList(job, false);
		// invokeAndWait on an empty task returns only after the events queued earlier on the event
		// thread have been handled, so listener events reach the lists before any assertion.
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	public void assignsTwoDrillsBesideTheirRecordsAndDownloadsThemBackByteForByte() throws Exception {
		User director = manager.getAccountPrefs().getItems().findByName("director");
		String[] names = { "opener.3dj", "closer.3dz" };
		byte[][] written = new byte[names.length][];
		for(int i = 0; i < names.length; i++) {
			// The drill is written locally under the manager's remote root in Drills, where the
			// job picks it up for the server.
			File document = new File(manager.getRemoteRoot() + "Drills/" + names[i]);
			document.getParentFile().mkdirs();
			Drill drill = new Drill();
			drill.initialize(i + 1, new GridModel());
			try(DataOutputStream out = new DataOutputStream(new FileOutputStream(document))) {
				drill.writeV7(out, 7, false);
			}
			written[i] = Files.readAllBytes(document.toPath());
			ProjectFile record = ProjectFile.create(manager, names[i]);
			record.setDescription("Show part " + i);
			run(FtpJob.createDownloadJob(manager, 5, record, director));
			// The job is expected to place an identical copy in the account's server folder, with
			// a .sem record at version 1 that carries the description.
			assertArrayEquals(written[i], Files.readAllBytes(new File(root, "drills/1001/" + names[i]).toPath()));
			ProjectFile uploaded = new ProjectFile(new File(root, "drills/1001/" + names[i] + ".sem").getPath());
			assertEquals(1, uploaded.getVersion());
			assertEquals("Show part " + i, uploaded.getDescription());
		}
		// The last connection progress reported is expected to be 100.
		assertEquals(100, progress.get(progress.size() - 1).intValue());

		run(listingJob());
		RemoteFile[] listed = manager.getDirLister().listFiles(director, true, true);
		assertEquals(2, listed.length);
		for(RemoteFile record : listed) {
			// Deleting each local copy before the resume job makes the later byte comparison prove
			// that the files came back from the server.
			new File(manager.getAccountDir() + record.getLocalFile().getOriginalName()).delete();
			run(FtpJob.createResumeDownloadJob(manager, 6, record.getLocalFile(), director));
		}
		for(int i = 0; i < names.length; i++)
			assertArrayEquals(written[i], Files.readAllBytes(new File(manager.getAccountDir() + names[i]).toPath()));
		assertEquals(Collections.emptyList(), aborted);
		// A clean run reports no aborts and no progress messages.
		assertEquals(Collections.emptyList(), shown);
	}

	@Test
	public void aDeleteJobTakesAnAssignedDrillAndItsRecordOffTheServer() throws Exception {
		User director = manager.getAccountPrefs().getItems().findByName("director");
		File document = new File(manager.getRemoteRoot() + "Drills/opener.3dj");
		document.getParentFile().mkdirs();
		Files.writeString(document.toPath(), "drill");
		ProjectFile record = ProjectFile.create(manager, "opener.3dj");
		run(FtpJob.createDownloadJob(manager, 5, record, director));
		assertTrue(new File(root, "drills/1001/opener.3dj.sem").exists());

		run(listingJob());
		RemoteFile[] listed = manager.getDirLister().listFiles(director, true, true);
		run(FtpJob.createDeleteJob(manager, 8, listed[0].getLocalFile(), director));
		assertEquals(Collections.emptyList(), aborted);
		// The delete job is expected to remove both opener.3dj and opener.3dj.sem from the server
		// while the local source file keeps its contents.
		assertArrayEquals(new String[0], new File(root, "drills/1001").list((dir, name) -> name.startsWith("opener")));
		assertEquals("drill", Files.readString(document.toPath()));
	}

	/** The job the librarian starts once an account is picked: it lists the account's folder. */
	private FtpJob listingJob() {
		FtpJob job = new FtpJob(11, manager);
		// The transfer task takes the home account and the "list" command.
		job.addTask(FtpTask.createTransferTask(manager, login.getHomeAccount(), false, true, "list"));
		return job;
	}

	@Test
	public void aPrivilegeEditIsSavedOnTheServerAndReadBack() throws Exception {
		User drumline = manager.getAccountPrefs().getItems().findByName("drumline");
		drumline.setLevel(User.LEVEL_WRITE);
		// Write access to closer is expected to read back as full access, while opener keeps the
		// read access from the account's prefs.
		drumline.setWriteAccess("closer");
		FtpJob save = new FtpJob(23, manager);
		save.addTask(FtpTask.createListTask(manager));
		run(save);

		// Signing in again reloads the prefs from the server, which shows that the list task saved
		// them.
		run(FtpJob.createLoginJob(manager, 999, login.getHomeAccount(), false));
		User read = manager.getAccountPrefs().getItems().findByName("drumline");
		assertEquals(User.LEVEL_WRITE, read.getLevel());
		assertEquals(User.ACCESS_FULL, read.accessFor("closer"));
		assertEquals(User.ACCESS_READ, read.accessFor("opener"));
	}

	@Test
	public void processRunsTheJobBeforeItReturns() throws Exception {
		manager.getAccountPrefs().getItems().findByName("drumline").setLevel(User.LEVEL_WRITE);
		FtpJob save = new FtpJob(23, manager);
		save.addTask(FtpTask.createListTask(manager));
		// process is called directly, without run, so the fresh login only sees the edit if
		// process finished the job before returning.
		save.process();

		run(FtpJob.createLoginJob(manager, 999, login.getHomeAccount(), false));
		assertEquals(User.LEVEL_WRITE, manager.getAccountPrefs().getItems().findByName("drumline").getLevel());
	}

	@Test
	public void onlyTheLoginCheckOfStartDefaultBansABlockedSerial() throws Exception {
		// Replaces the system prefs so serial SN-1 is blocked with the reason Refunded.
		Files.writeString(new File(root, "drills/sysprefs.txt").toPath(), "[Blocked SN]\nSN-1=Refunded\n");
		login.getStore().putRaw("Licensing", "SN", "SN-1");
		run(FtpJob.createLoginJob(manager, 5, login.getHomeAccount(), false));
		// A plain login job is expected not to check the block.
		assertEquals(Collections.emptyList(), banned);

		manager.startDefault(999, false);
		// Polls up to 200 times at 50 ms (10 seconds) for the ready state, then flushes the event
		// queue so the ban event is recorded.
		for(int i = 0; i < 200 && !manager.isState(FtpJobManager.STATE_READY); i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(List.of("Refunded"), banned);
	}

	@Test
	public void aFailingTaskAbortsTheJobAndDropsTheConnection() throws Exception {
		FtpJob job = new FtpJob(7, manager);
		// Fetching a file that is absent on the server makes this task fail, so the quit task
		// after it should never run.
		job.addTask(FtpTask.createStoreTask("missing.sem", manager.getTempDir(), true, "fetch", true));
		job.addTask(FtpTask.createQuitTask("never reached"));
		run(job);
		assertEquals(1, aborted.size());
		assertTrue(aborted.get(0), aborted.get(0).contains("missing.sem"));
		// The abort message is expected to name the file, and the manager is expected to go
		// offline.
		assertEquals(FtpJobManager.STATE_OFFLINE, manager.getState());
	}
}
