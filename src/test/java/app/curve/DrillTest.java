/*
 * Round-trip tests for drill files and a few list types in this package. Most tests build a
 * two-page drill with buildDrill, write it with writeV7 (one uses writeV5) into a temporary file
 * through save, and read it into a fresh Drill with readDrillFrom or openDrill. They then compare
 * pages, performer positions, visuals, grid entries, textures and cast entries with what was
 * saved. Other tests check page insertion and removal with their listener events, property lists
 * and curves written and reread through byte arrays, and effect lists merging by kind. The
 * TemporaryFolder rule gives each test its own folder, so save's fixed file name is used once per
 * test.
 */
package app.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.axis.GridModel;
import app.axis.GridView;
import app.format.Point2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DrillTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A drill of two pages with three performers, the second page moved. */
	private Drill buildDrill() {
		Drill drill = new Drill();
		// Starts with two pages, which setPage later fills, so pageCount stays 2.
		drill.initialize(2, new GridModel());
		GridView view = new GridView();
		PageList first = drill.pageAt(0);
		for (int i = 0; i < 3; i++)
			first.addItem(new Performer(new Point2(i * 4f, -2f), view));
		// The saved-drill test expects page 0 to stay at y = -2 while page 1 reaches y = 6, so
		// these moves must act on the new page's own performers and leave the first page's in
		// place.
		PageList second = new PageList(drill, first);
		for (int i = 0; i < 3; i++)
			second.getItem(i).moveBy(new Point2(0f, 8f), view);
		// Replaces index 1 rather than inserting, so the drill still has two pages.
		drill.setPage(second, 1);
		return drill;
	}

	private File save(Drill drill) throws IOException {
		// newFile throws if the name already exists, so save can be called only once per test.
		File file = folder.newFile("show.3dj");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		drill.writeV7(out, 7, false);
		// Closing flushes the stream before any test reads the file back.
		out.close();
		return file;
	}

	@Test
	public void savedDrillOpensWithSamePagesPerformersAndPositions() throws IOException {
		Drill drill = buildDrill();
		File file = save(drill);

		Drill opened = new Drill();
		// The test that writes version 8 expects that file to be refused when 7 is passed here.
		opened.readDrillFrom(file.getPath(), 7, false);

		assertEquals(2, opened.pageCount());
		for (int page = 0; page < 2; page++) {
			PageList saved = drill.pageAt(page), read = opened.pageAt(page);
			assertEquals(3, read.size());
			for (int i = 0; i < 3; i++) {
				// Performers are matched by id rather than by index, so the check does not depend
				// on the order in which pages are read back.
				Performer p = read.binarySearchByKey(saved.getItem(i).getId());
				assertNotNull(p);
				assertTrue(p.position.isEqualTo(saved.getItem(i).position));
			}
		}
		// Page 1 is at y = 6 and page 0 at y = -2, so 6 - (-2) + 2 = 10.
		assertEquals(10f, opened.pageAt(1).getItem(0).position.y - opened.pageAt(0).getItem(0).position.y + 2f, 0.001f);
		assertEquals(file.getPath(), opened.getTitleRaw());
	}

	@Test
	public void aVisualWithNoOwnerIsSkippedAndTheNextPerformersVisualIsStillRead() throws IOException {
		Drill drill = buildDrill();
		PageList first = drill.pageAt(0);
		// These visuals have no owning performer, and the reader is expected to drop them, leaving
		// performer 0 with no data while performer 1's owned visuals still load.
		PerformerVisuals unowned = new PerformerVisuals();
		unowned.setHatType(2);
		first.getItem(0).replaceData(unowned);
		PerformerVisuals hat = new PerformerVisuals(first.getItem(1));
		hat.setHatType(3);
		first.getItem(1).replaceData(hat);

		Drill opened = new Drill();
		opened.readDrillFrom(save(drill).getPath(), 7, false);
		assertNull(opened.pageAt(0).getItem(0).getData());
		assertEquals(3, opened.pageAt(0).getItem(1).getData().getHatType());
	}

	@Test
	public void aGridTitleWithAnAccentedLetterOpensUnchanged() throws IOException {
		Drill drill = buildDrill();
		// The accented letters check that non-ASCII text in a grid entry survives the write and
		// the read.
		drill.getGrid().addElement("TITL Stade de l'\u00c9t\u00e9");

		Drill opened = new Drill();
		opened.readDrillFrom(save(drill).getPath(), 7, false);
		assertTrue(opened.getGrid().contains("TITL Stade de l'\u00c9t\u00e9"));
	}

	@Test
	public void aDrillWith130TexturesOpensWithAllOfThem() throws IOException {
		Drill drill = buildDrill();
		app.realview.TextureList textures = new app.realview.TextureList();
		for (int i = 0; i < 130; i++)
			textures.add(new app.realview.TextureMapInfo(i + 1, "Textures/t" + i + ".png"));
		drill.setTextureSet(textures, false);

		Drill opened = new Drill();
		opened.readDrillFrom(save(drill).getPath(), 7, false);
		assertEquals(130, opened.getTextureData().size());
		// Checking the pages after the texture block shows the reader stays in step past all 130
		// textures.
		assertEquals(3, opened.pageAt(1).size());
	}

	@Test
	public void truncatedFileIsRefusedAndReportedClosed() throws IOException {
		File file = save(buildDrill());
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// Cutting the file to half its length makes the read run out of data partway through.
		raf.setLength(raf.length() / 2);
		raf.close();

		Drill opened = new Drill();
		final int[] closed = { 0 };
		opened.addListener(new PageListenerAdapter() {
			@Override
			public void onPageRemoved(SceneEvent e) {
				closed[0]++;
			}
		});
		try {
			opened.readDrillFrom(file.getPath(), 7, false);
			fail("a truncated drill file must not open");
		} catch (IOException expected) {
		}
		// A failed open is expected to report the drill removed exactly once.
		assertEquals(1, closed[0]);
	}

	@Test
	public void newerFileVersionIsRefused() throws IOException {
		File file = folder.newFile("new.3dj");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		buildDrill().writeV7(out, 8, false);
		out.close();
		try {
			new Drill().readDrillFrom(file.getPath(), 7, false);
			fail("a version 8 file must not open");
		} catch (IOException expected) {
		}
	}

	@Test
	public void pagesInsertAndRemoveAtTheEndsAndCountsFollow() {
		Drill drill = buildDrill();
		// Starting at -1 shows whether the cleared event fired at all; its face index is expected
		// to carry the page count after each change.
		final int[] count = { -1 };
		drill.addListener(new PageListenerAdapter() {
			@Override
			public void onPageCleared(SceneEvent e) {
				count[0] = e.getFaceIndex();
			}
		});
		// An empty page at the front gives 3 pages, with the empty one at index 0.
		drill.insertPage(0, new PageList(drill), false);
		assertEquals(3, drill.pageCount());
		assertEquals(3, count[0]);
		assertEquals(0, drill.pageAt(0).size());

		// Inserting at index pageCount appends a copy of the last page.
		drill.insertPage(drill.pageCount(), new PageList(drill, drill.pageAt(2)), false);
		assertEquals(4, drill.pageCount());
		assertEquals(3, drill.pageAt(3).size());

		drill.removePage(drill.pageCount() - 1, false);
		// Removing the last page and then the first leaves the original two pages, so page 0 again
		// holds 3 performers.
		drill.removePage(0, false);
		assertEquals(2, drill.pageCount());
		assertEquals(2, count[0]);
		assertEquals(3, drill.pageAt(0).size());
		// Indexes outside 0 to pageCount - 1 give null rather than throwing.
		assertNull(drill.pageAt(-1));
		assertNull(drill.pageAt(2));
	}

	@Test
	public void aLongCastNameWithAnAccentOpensAsSaved() throws IOException {
		Drill drill = buildDrill();
		StringBuilder name = new StringBuilder("Zo\u00e9 ");
		// Pads "Zoé " with x up to 150 characters, so the name is long and holds one accented
		// letter.
		while (name.length() < 150)
			name.append('x');
		short id = drill.pageAt(0).getItem(0).getId();
		assertEquals(0, drill.getCastTable().size());
		drill.getCastTable().addItem(new Marker(id, "A1", name.toString()));

		Drill opened = new Drill();
		opened.readDrillFrom(save(drill).getPath(), 7, false);
		assertEquals(name.toString(), opened.getCastTable().findItemById(id).getName());
		assertEquals(2, opened.pageCount());
	}

	@Test
	public void aVersion5SaveKeepsTheCastMeasuresWhenNoDescriptionIsSet() throws IOException {
		Drill drill = buildDrill();
		short id = drill.pageAt(0).getItem(0).getId();
		Marker marker = new Marker(id, "A1", "Zoe");
		marker.setMeasure(173);
		drill.getCastTable().addItem(marker);
		File file = folder.newFile("v5.3dj");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		// Writes the older format, which the version-7 reader must still accept, including the
		// measure 173 when no description is set.
		drill.writeV5(out, 2);
		out.close();

		Drill opened = new Drill();
		opened.readDrillFrom(file.getPath(), 7, false);
		assertEquals(173, opened.getCastTable().findItemById(id).getMeasure());
	}

	@Test
	public void aVersion6SaveKeepsTheEffectsAfterAnEmptyProp() throws IOException {
		Drill drill = new Drill();
		PropertyList list = new PropertyList(drill);
		Prop empty = new Prop();
		empty.corners[0] = new Point2(0f, 0f);
		empty.corners[1] = new Point2(2f, 2f);
		// This prop has only corners and extra data; the reader is expected to skip it, so the
		// curve that follows becomes the only element, at key 0.
		empty.extraData = 1;
		list.addElement(empty);
		SplineCurve line = new SplineCurve();
		line.points[0] = new Point2(1f, 1f);
		line.points[2] = new Point2(5f, 3f);
		list.addElement(line);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		list.writeV6(new DataOutputStream(bytes));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// Skips four leading bytes that writeV6 emits but the reading constructor does not
		// consume.
		in.skipBytes(4);
		PropertyList read = new PropertyList(drill, in, 6);
		assertEquals(1, read.size());
		assertTrue(read.findByKey(0) instanceof SplineCurve);
	}

	@Test
	public void aCurveWhoseEndWasSetAfterItsKindReadsBackItsEnd() throws IOException {
		GridView view = new GridView();
		SplineCurve curve = new SplineCurve();
		curve.setPointAt(0, new Point2(0f, 0f), view);
		curve.setKind(SplineCurve.KIND_CURVE, view);
		// The end point is set after the kind, which is the order under test.
		curve.setPointAt(2, new Point2(4f, 2f), view);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		curve.write(new DataOutputStream(bytes));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// Consumes the leading byte that write emits before the constructor reads the rest.
		in.readByte();
		SplineCurve read = new SplineCurve(new Drill(), in);
		assertTrue(read.points[2].isEqualTo(new Point2(4f, 2f)));
		assertEquals(curve.arrowAtEnd, read.arrowAtEnd);
	}

	@Test
	public void aVersion6DrillGivesEachPerformerOfTheSameTiltItsFaceAngle() throws IOException {
		Drill drill = buildDrill();
		for (int page = 0; page < 2; page++)
			for (int i = 0; i < 3; i++)
				drill.pageAt(page).getItem(i).setTilt((byte) 64);
		drill.getPtab().addElement(new Property(drill.getPtab(), 1));
		File file = folder.newFile("v6.3dj");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		drill.writeV7(out, 6, false);
		out.close();

		Drill opened = new Drill();
		// Opens through openDrill rather than readDrillFrom, the path that turns version-6 tilts
		// into face angles.
		opened.openDrill(file.getPath());
		for (int i = 0; i < 3; i++)
			assertEquals(Math.PI / 2, opened.pageAt(1).getItem(i).copyData().getFaceAngle(), 0.001);
	}

	@Test
	public void appendedEffectsReplaceThoseOfTheirKind() {
		EffectList list = new EffectList();
		Effect old = new Effect(), kept = new Effect(), incoming = new Effect();
		old.kind = 1;
		kept.kind = 2;
		incoming.kind = 1;
		list.addEffect(old);
		list.addEffect(kept);
		EffectList more = new EffectList();
		more.addEffect(incoming);

		// incoming has kind 1 like old, so it replaces old, while kept (kind 2) stays, leaving 2
		// effects.
		list.appendList(more);
		assertEquals(2, list.size());
		assertTrue(list.contains(kept));
		assertTrue(list.contains(incoming));
	}
}
