package app.project.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;
import app.ftp.job.RemoteFile;
import app.license.IniFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LeaderBoardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes one listing entry in the order RemoteFile reads it back from a stream: name, raw
     * listing line, time, size 10 and a false flag.
     */
    private static RemoteFile listed(FtpJobManager session, String name, String time) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(name);
        out.writeUTF("-rw-r--r-- 1 ftp ftp 10 " + time + " " + name);
        out.writeUTF(time);
        out.writeLong(10);
        out.writeBoolean(false);
        return new RemoteFile(session, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /** The board groups the account's results by script, titles them from the cast lists, and purges old ones. */
    @Test
    public void resultsAreGroupedTitledAndPurged() throws Exception {
        File casts = tmp.newFolder("casts");
        // The IniFile is made before its folder; the folder is created before tryRefresh so the
        // cast list can be written into it.
        IniFile castList = new IniFile(new File(casts, "+1001/masterCastList.ini").getPath());
        new File(casts, "+1001").mkdirs();
        castList.putRaw("Titles", "1700", "Opener");
        castList.tryRefresh();

        FtpJobManager session = new FtpJobManager();
        Vector<RemoteFile> listing = new Vector<RemoteFile>();
        // Two results for script 1700, numbers 3 and 5, dated 2001 and 2999; show.sem.zip does not
        // have the script_number form and stays off the board.
        listing.add(listed(session, "1700_3.zip", "Mar  7  2001"));
        listing.add(listed(session, "1700_5.zip", "Mar  7  2999"));
        listing.add(listed(session, "show.sem.zip", "Mar  7  2001"));

        // The casts path is a prefix, hence the trailing slash.
        LeaderBoard board = new LeaderBoard(casts.getPath() + "/", new File(tmp.getRoot(), "leaders.ini").getPath());
        board.load(listing);
        assertEquals(2, board.getEntries("1700").size());
        assertEquals("Opener", board.getTitle("1700"));
        assertNull(board.getTitle("1800"));

        LeaderBoardEntry entry = board.findEntry("1700", 5);
        assertNotNull(entry);
        entry.setCompetitor("Pat", "Brass", "pat@example.com");
        assertTrue(entry.toString().startsWith("Pat (Brass)"));

        // With a 14-day limit only the 2001 result is old; the 2999 one is kept.
        FtpJob purge = board.createPurgeJob(session, 7, null, 14);
        assertEquals(2, purge.size()); // the account, then the one result older than 14 days
        // A board that never loaded a listing has nothing to purge and gives null, not an empty
        // job.
        assertNull(new LeaderBoard(casts.getPath() + "/", new File(tmp.getRoot(), "l2.ini").getPath()).createPurgeJob(session, 7, null, 14));
    }
}
