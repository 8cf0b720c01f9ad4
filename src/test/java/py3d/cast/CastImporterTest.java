package py3d.cast;

import static org.junit.Assert.assertEquals;

import app.curve.Drill;
import app.curve.Marker;
import app.curve.Performer;
import app.format.Point2;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** The cast editor's import, and the rules its OK button rests on. */
public class CastImporterTest {

	/** A one-page drill with performers 1..names.length and a cast member for each. */
	private static Drill drillWithCast(String[] names) {
		// Performer i + 1 stands at x = 4i, and its cast member has label "L" + (i + 1). Three
		// names give ids 1 to 3 at x 0, 4 and 8, labelled L1 to L3.
		Drill d = new Drill();
		d.initialize(1, new app.axis.GridModel());
		for (int i = 0; i < names.length; i++) {
			Performer p = new Performer();
			p.setId(d.pageAt(0), (short) (i + 1));
			p.position = new Point2(4 * i, 0);
			d.pageAt(0).addItem(p);
			d.getCastTable().addItem(new Marker((short) (i + 1), "L" + (i + 1), names[i]));
		}
		return d;
	}

	@Test
	public void importTakesTheOtherDrillsNamesForTheSameMembers() throws Exception {
		File other = File.createTempFile("cast", ".3dj");
		other.deleteOnExit();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(other));
		// The other drill is written at Drill.MAJOR_VERSION, the same way the program writes a
		// drill file.
		drillWithCast(new String[] { "Zoe", "Bob", "Cid" }).writeV7(out, Drill.MAJOR_VERSION, false);
		out.close();

		Drill mine = drillWithCast(new String[] { "Ann", "Bob" });
		// The import runs here with only the drill and the file path given; the other three
		// arguments are null.
		new CastImporter(null, mine, null, null).importFrom(other.getPath());

		assertEquals("Zoe", mine.getCastTable().findItemById((short) 1).getName());
		assertEquals("Bob", mine.getCastTable().findItemById((short) 2).getName());
		// a member the drill lacks is added
		assertEquals("Cid", mine.getCastTable().findItemById((short) 3).getName());
		// The added member keeps the label from the other drill, not a new one.
		assertEquals("L3", mine.getCastTable().findItemById((short) 3).getLabel());
	}

	@Test
	public void handingTheDrillItsOwnCastKeepsTheNames() {
		// the cast editor edits the drill's table in place and then sets it back on OK
		Drill d = drillWithCast(new String[] { "Ann", "Bob" });
		d.getCastTable().findItemById((short) 1).setName("Anna");
		// Setting the table to itself must keep its members, or names edited in place would be
		// lost on OK.
		d.setCastTable(d.getCastTable());
		assertEquals("Anna", d.getCastTable().findItemById((short) 1).getName());
		assertEquals("L2", d.getCastTable().findItemById((short) 2).getLabel());
	}
}
