/*
 * Holds one complete show document in memory and moves it to and from a binary format made of
 * tagged blocks. Loading runs readDrillFrom and then readDrill. That checks the header, sends each
 * four-character block tag to its reader, and then prunes and normalises the pages, cast table,
 * colours and point series. Saving runs one of writeV4 to writeV7, which emit a header, a fixed
 * sequence of blocks and an END. terminator. In between, the page and performer editing methods
 * change the shared page list, set the public dirty flag and notify registered listeners through
 * the fire methods. A grid must be in place before a read finishes or any write runs, whether from
 * initialize, setGridModel or a GRID block.
 */
package app.curve;

import app.axis.GridModel;
import app.axis.GridView;
import app.format.StringResources;
import app.format.TypedProperties;
import app.geometry.FigurineLoader;
import app.geometry.FigurineSource;
import app.geometry.SelectionEvent;
import app.license.FileUtil;
import app.realview.TextureList;
import app.realview.TextureMapInfo;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Owns every sub-table of the document plus the settings they were built from. Most sub-tables are
 * replaced wholesale by initialize, or by the matching block during a read. Callers should
 * therefore fetch them again through the getters after either runs, rather than keep old
 * references.
 */
public class Drill {
	/**
	 * Class-level format version. It is the starting value of the working and file version fields,
	 * and it is stored as DRILL_FILE_MAJOR_VERSION in the default settings, which is the ceiling
	 * readVersions enforces.
	 */
	public static final short MAJOR_VERSION = 7;
	public static final short MINOR_VERSION = 1;

	public static final String PRIMARY_EXT = ".3dj", SECONDARY_EXT = ".3dz";
	public static final String PKG_EXT = ".pkg";
	public static final String PROD_EXT = ".prod";

	public static final int FLAG_ON = 1, FLAG_NONE = -1;

	public static final int MODE_PLAIN = 0;
	public static final int MODE_DEFAULT = 0, MODE_ONE = 1, MODE_TWO = 2;

	/**
	 * When true, readDrill and writeV7 print progress to standard output; readDrill also prints
	 * when the OVERRIDE_SECURITY setting is on.
	 */
	private boolean verbose = false;
	/**
	 * Gate for the clean arguments: readDrill, readDrillFrom and writeV7 ignore their clean flag
	 * unless this is true.
	 */
	private boolean strict = false;
	private TypedProperties settings;
	private String fileName;
	/**
	 * Working version numbers; readVersions resets them to 7 and 1 on every read, whatever the
	 * file's header says.
	 */
	private int majorVersion = MAJOR_VERSION, minorVersion = MINOR_VERSION;
	/**
	 * Version pair taken from the header of the last file read; getMajorVersion and isEmptyDrill
	 * report from these, not from the class constants.
	 */
	private int fileMajorVersion = MAJOR_VERSION, fileMinorVersion = 7;
	/**
	 * True when the last file read had a major version below 7, as set by readVersions.
	 */
	private boolean legacyFormat = false;
	private Production label = null;
	private PackageArchive drillTemplate = null;

	/**
	 * While true, propagateBefore and propagateBoth return at once; initialize resets it to false
	 * and isTempLocked reports it.
	 */
	private boolean loading;
	/**
	 * selectedIndex is a performer id, with -1 meaning nothing is selected. The other three
	 * counters are stored in the file header and raised one at a time by nextSetA, nextSetB and
	 * nextSetC.
	 */
	private short selectedIndex = -1, maxLevel = 0, maxSetA = 0, maxSetB = 0;

	private GridModel grid;
	private ColorPalette colorTable = new ColorPalette(this);
	private CharMap fontMap = new CharMap();
	private SymbolMap rangeMap = new SymbolMap();
	private PointSeries ptab = new PointSeries(this);
	private PropertyList2 pages = new PropertyList2(this);
	private ItemList castTable = new ItemList();
	private Property2 syncData = new Property2(this);
	private PropList playlist = new PropList(this);
	private TextPair coverData = new TextPair();
	private FigurineLoader currentFile = null;
	private SelectionList favorites = new SelectionList();
	private PerformerVisuals visuals = new PerformerVisuals();
	private TextureList textureData = new TextureList();
	/**
	 * refreshUnitCode copies unitCode from the grid's UNIT line, and unitCode picks the strings
	 * that unitName and unitLabel return; pageCountCache is what getBaseSize returns.
	 */
	int pageCountCache = 0, unitCode = 0;

	/**
	 * Set by nearly every mutator and cleared only by initialize, a successful readDrillFrom or a
	 * completed write.
	 */
	public boolean dirty = false;
	/**
	 * Names of unrecognised blocks skipped during the last read, kept without duplicates in
	 * first-seen order; cleared at the start of initialize and readDrill.
	 */
	Vector tags = new Vector();
	public String prodName, drillName;
	public boolean hasNotes, flagNew, flagGoto, flagExtra, flagLock, flagLast;
	public Font symbolFont = null, labelFont = null;
	public boolean labelBold = false;
	public float labelSize;
	private String title = null;
	public short fixedTempo;
	public byte labelPosition = 9;
	public float maxStride = 36f;
	public boolean showFlag = true;
	public int symbolPrintSize = 0, labelPrintSize = 0;

	/**
	 * Registered PageListenerAdapter instances, notified in registration order; addListener and
	 * removeListener synchronise on this object.
	 */
	private Vector listeners = new Vector();

	/**
	 * Uses the built-in defaults. Neither constructor calls initialize, so the grid stays null and
	 * the sub-tables keep their field initialisers until initialize or a read runs.
	 */
	public Drill() {
		setSettings(defaultSettings());
	}

	public Drill(TypedProperties settings) {
		setSettings(settings);
	}

	public void setSettings(TypedProperties settings) {
		this.settings = settings;
	}

	/**
	 * Resets the document to an empty one with the given page count and grid, and reloads fonts,
	 * sizes and other preferences from settings. Listeners first get fireLoadStart, then the count
	 * and grid events from setPageCount and setGridModel, and finally fireOpened once every field
	 * has been reset.
	 */
	public void initialize(int pageCount, GridModel grid) {
		fireLoadStart();

		// Clamps the request when the count restriction is on: with COUNT_RESTRICTION true and a
		// limit of 50, asking for 80 pages yields 50. With the restriction off, the requested
		// count is kept.
		if ((settings.getBoolean("COUNT_RESTRICTION")) && (pageCount > settings.getInt("COUNT_RESTRICTION_LIMIT"))) {
			pageCount = settings.getInt("COUNT_RESTRICTION_LIMIT");
		}

		// setFileName fires a title change, so listeners see the name cleared before the rest is
		// reset.
		setFileName(null);
		this.tags.removeAllElements();

		this.label = null;
		this.title = null;
		this.prodName = null;

		this.drillName = null;
		this.hasNotes = false;
		this.flagNew = false;
		this.flagGoto = false;
		this.flagExtra = false;
		this.flagLock = false;
		this.flagLast = false;
		this.loading = false;

		this.maxLevel = 0;
		this.maxSetA = 0;
		this.maxSetB = 0;
		this.selectedIndex = -1;

		// These keys must exist in settings; defaultSettings provides every one of them.
		this.symbolFont = settings.getFont("SYMBOL_FONT");
		this.labelFont = settings.getFont("LABEL_FONT");
		this.symbolPrintSize = settings.getInt("SYMBOL_PRINT_SIZE");
		this.labelPrintSize = settings.getInt("LABEL_PRINT_SIZE");
		this.labelSize = settings.getFloat("INTERVAL");
		this.fixedTempo = settings.getShort("FIXED_TEMPO");
		this.labelPosition = ((byte) settings.getInt("LABEL_POSN"));
		this.maxStride = settings.getFloat("MAX_STRIDE_INCHES");

		// Sub-tables are replaced with new instances, except syncData, which is cleared in place
		// so any reference to it held elsewhere is still the same object.
		this.colorTable = new ColorPalette(this);
		this.pages = new PropertyList2(this);
		this.castTable = new ItemList();

		this.playlist = new PropList(this);

		this.fontMap = new CharMap();
		this.rangeMap = new SymbolMap();
		this.favorites = new SelectionList();
		this.syncData.clear();
		this.visuals = new PerformerVisuals(settings);
		this.textureData = new TextureList(settings);

		// setPageCount adds or removes PageList entries until the fresh page list holds pageCount
		// of them, then fires a count change.
		resetPtab();
		setPageCount(pageCount);
		setGridModel(grid);
		// Reset after the calls above, because resetPtab, setPageCount and setGridModel each set
		// dirty.
		this.dirty = false;
		fireOpened();
	}

	/**
	 * Path settings come out relative to the working directory because the directory prefix is
	 * empty; the Drills path, for example, becomes Drills plus the separator.
	 */
	public static TypedProperties defaultSettings() {
		return buildDefaultSettings("");
	}

	/**
	 * Supplies every key that initialize, readDrill, readVersions, findFont and the other readers
	 * look up. dir is prefixed to the Audio, Drills and Props paths only; Fonts and TempDir are
	 * fixed.
	 */
	private static TypedProperties buildDefaultSettings(String dir) {
		TypedProperties settings = new TypedProperties();
		// The major version here is the upper bound readVersions accepts; the minor version is
		// what writeVersions stores in new headers.
		settings.setShort("DRILL_FILE_MAJOR_VERSION", MAJOR_VERSION);
		settings.setShort("DRILL_FILE_MINOR_VERSION", (short) 1);

		settings.setFloat("INTERVAL", 2.0f);
		settings.setFloat("MAX_STRIDE_INCHES", 36.0f);
		settings.setShort("FIXED_TEMPO", (short) 120);

		// Off by default. When switched on, the limit caps the page count in initialize and the
		// point series in readDrill.
		settings.setBoolean("COUNT_RESTRICTION", false);
		settings.setInt("COUNT_RESTRICTION_LIMIT", 0);

		settings.setFont("SYMBOL_FONT", new Font("SansSerif", Font.PLAIN, 12));
		settings.setFont("LABEL_FONT", new Font("SansSerif", Font.PLAIN, 7));
		settings.setInt("SYMBOL_PRINT_SIZE", 0);
		settings.setInt("LABEL_PRINT_SIZE", 0);
		settings.setInt("LABEL_POSN", 0);

		settings.setBoolean("DESIGNER_CD_OPERATING_MODE", false);

		settings.setString("PRINT_TAG", "");

		settings.setString("SPECIAL_3D_FONTNAME", "pyjava");
		settings.setString("SPECIAL_3D_VIEWER_FONTNAME", "pyview");
		settings.setString("PYWARE_3D_FONTNAME", "pyjava2");

		settings.setInt("SECONDARY_SYMBOL_SIZE", 12);
		settings.setColor("SECONDARY_SYMBOL_COLOR", Color.black);

		// In this class it only controls console tracing: readDrill prints block tags and page
		// numbers when it is true.
		settings.setBoolean("OVERRIDE_SECURITY", false);

		settings.setInt("PV_BODY_TYPE", 1000);
		settings.setInt("PV_HAT_TYPE", 8000);
		settings.setInt("PV_EQUIPMENT_GROUP", 1);
		settings.setInt("PV_EQUIPMENT_TYPE", 0);
		settings.setInt("PV_WALK_STYLE", 1);
		settings.setInt("PV_STAND_STYLE", 2);
		settings.setInt("PV_FACE_STYLE", 2);
		settings.setFloat("PV_FACE_ANGLE", 0.0f);
		settings.setInt("TOTAL_TEXTURES", 0);

		settings.setPath("Audio", dir + "Audio" + File.separator);
		settings.setPath("Drills", dir + "Drills" + File.separator);
		settings.setPath("Fonts", "lib/fonts");
		settings.setPath("Props", dir + "Props" + File.separator);
		settings.setPath("TempDir", "");
		return settings;
	}

	/**
	 * Reads a whole document from an open stream positioned at the header, then closes the stream.
	 * Each block starts with a four-character tag. Known tags go to their reader, unknown ones are
	 * skipped by their length prefix and recorded in tags, and END. stops the loop. A stream that
	 * ends before END. fails with an EOFException partway through, leaving the document partly
	 * replaced.
	 */
	public void readDrill(DataInputStream in, int maxLegacy, boolean clean) throws IOException {
		// The clean request only takes effect in strict mode.
		boolean filterProps = clean;
		if (!this.strict) {
			filterProps = false;
		}

		// The non-short-circuit | still evaluates both operands; either the setting or verbose
		// turns tracing on.
		if (settings.getBoolean("OVERRIDE_SECURITY") | this.verbose) {
			System.out.println("Reading drill file: " + this.fileName);
		}

		readHeader(in, maxLegacy);
		this.tags.removeAllElements();
		String indent = "    ";
		boolean finished = false;
		// Pages are replaced before the loop, so every PAGE block appends to an empty list. Blocks
		// such as PTB2, PTBC, CST2 and CST3 instead update the point series or cast table already
		// in place. They act on whatever table an earlier block, or the state before the read,
		// left there.
		this.pages = new PropertyList2(this);

		while (!finished) {
			String block = readMagic(in);

			if (settings.getBoolean("OVERRIDE_SECURITY") | this.verbose) {
				System.out.print(block);
			}

			if (block.equals("PRPT")) {
				readPrptBlock(in);
			} else if (block.equals("PREF")) {
				readPrefs(in);
			} else if (block.equals("PRF2")) {
				readPrf2(in);
			} else if (block.equals("COVR")) {
				this.coverData.load(in);
			} else if (block.equals("GRID")) {
				// A GRID block replaces the grid directly rather than through setGridModel, so no
				// grid event fires here; refreshUnitCode after the loop picks up the new grid's
				// UNIT line.
				this.grid = new GridModel(in);
			} else if (block.equals("CAST")) {
				this.castTable = ItemList.read(in);
			} else if (block.equals("CST2")) {
				this.castTable.readTexts(in);
			} else if (block.equals("CST3")) {
				this.castTable.readValues(in);
			} else if (block.equals("CST6")) {
				this.castTable = new ItemList(in);
			} else if (block.equals("PTAB")) {
				this.ptab = PointSeries.readPoints(this, in);
			} else if (block.equals("PTB2")) {
				this.ptab.readUpdates(in);
			} else if (block.equals("PTB5")) {
				this.ptab = PointSeries.readPointsWithStart(this, in);
			} else if (block.equals("PTB6")) {
				this.ptab = new PointSeries(this, in);
			} else if (block.equals("PTBC")) {
				this.ptab.readColors(in);
			} else if (block.equals("FMAP")) {
				this.fontMap = new CharMap(in);
			} else if (block.equals("RMAP")) {
				this.rangeMap = new SymbolMap(in);
			} else if (block.equals("COLR")) {
				this.colorTable = new ColorPalette(this, in);
			} else if (block.equals("PLST")) {
				this.playlist = new PropList(this, in);
			} else if (block.equals("PAGE")) {
				// Each PAGE block adds one page; with OVERRIDE_SECURITY on, the index of that new
				// page is printed.
				this.pages.readProperty(in);
				if (settings.getBoolean("OVERRIDE_SECURITY")) {
					System.out.print(this.pages.size() - 1);
				}
			} else if (block.equals("PROP")) {
				// PROP, PRP6 and PRP7 share one reader, which is passed 5, 6 or 7 respectively.
				this.pages.readValueInto(in, 5);
			} else if (block.equals("PRP6")) {
				this.pages.readValueInto(in, 6);
			} else if (block.equals("PRP7")) {
				this.pages.readValueInto(in, 7);
			} else if (block.equals("PRPM")) {
				this.pages.readLastEntry(in);
			} else if (block.equals("SEL1")) {
				this.pages.readLastNotes(in);
			} else if (block.equals("VIS1")) {
				this.pages.readLastSimple(in);
			} else if (block.equals("VsD1")) {
				this.visuals = PerformerVisuals.read(in);
			} else if (block.equals("TxD1")) {
				this.textureData = new TextureList(settings, in);
			} else if (block.equals("FAB1")) {
				// The FAB1 payload is a single int that is read and dropped.
				in.readInt();
			} else if (block.equals("CAM1")) {
				this.pages.readLastColor(in);
			} else if (block.equals("FAV1")) {
				this.favorites = new SelectionList(in);
			} else if (block.equals("SYNC")) {
				this.syncData = new Property2(this, in);
			} else if (block.equals("FACE")) {
				// A FACE block is read by a throwaway FaceTable; the table is not kept on this
				// object.
				new FaceTable(this).read(in);
			} else if (block.equals("END.")) {
				finished = true;
			} else {
				// Any other tag is skipped by its length prefix and recorded in tags.
				skipBlock(block, in);
			}

			if (settings.getBoolean("OVERRIDE_SECURITY") | this.verbose) {
				System.out.print(", ");
			}
		}

		if (settings.getBoolean("OVERRIDE_SECURITY") | this.verbose) {
			System.out.println();
		}
		// Closing the DataInputStream also closes the file stream it wraps.
		in.close();

		if (filterProps) {
			this.pages.replaceFilteredProps();
		}

		// The page count becomes the number of PAGE blocks read. setPageCount then leaves the size
		// alone but still sets dirty and fires a count change.
		setPageCount(this.pages.size());
		// Post-read clean-up runs in this order: cast entries used by no page are dropped, the
		// colour table is compacted, orphaned props are removed, and point-series entries beyond
		// the last page are trimmed. A ten-page document, for example, calls removeAbove(9).
		rebuildCastTable();
		ensureColors();
		removeOrphanProps();
		this.ptab.removeAbove(pageCount() - 1);

		// Limits are applied after trimming. When flagLock is set, its limit of 80 is applied
		// second and so replaces any count-restriction limit.
		if (settings.getBoolean("COUNT_RESTRICTION")) {
			this.ptab.setLimit(settings.getInt("COUNT_RESTRICTION_LIMIT"));
		}
		if (this.flagLock) {
			this.ptab.setLimit(80);
		}

		// The unit code needs the grid, so a file without a GRID block relies on a grid set before
		// the read.
		refreshUnitCode();
		fireFixedChanged(this.ptab);
		fireSyncLoaded(this.syncData);
		// markChanged sends a refresh for page 0 with no computed list.
		markChanged();
	}

	/**
	 * Opens a file that may have a major version up to 7, with no clean-up, then runs Layout over
	 * the loaded document.
	 */
	public void openDrill(String name) throws IOException {
		readDrillFrom(name, 7, false);
		new Layout(this).apply();
	}

	/**
	 * Stores the name before reading so the trace in readDrill can print it, then sets it again
	 * through setFileName after success to fire the title event. On IOException, listeners receive
	 * fireClosed and the exception is rethrown; fileName keeps the new name even then.
	 */
	public void readDrillFrom(String name, int maxVersion, boolean flag) throws IOException {
		boolean filterProps = flag;
		if (!this.strict) {
			filterProps = false;
		}

		this.fileName = name;
		try {
			File sourceFile = new File(this.fileName);
			FileInputStream fin = new FileInputStream(sourceFile);
			DataInputStream in = new DataInputStream(fin);
			readDrill(in, maxVersion, filterProps);
			setFileName(name);

			// Cleared here because readDrill's post-processing sets dirty.
			this.dirty = false;
		} catch (IOException e) {
			fireClosed();
			throw e;
		}
	}

	/**
	 * True unless the last header read was exactly 7.0 and a non-empty texture list is present; a
	 * 7.1 file, or a 7.0 file with no textures, both give true.
	 */
	public boolean isEmptyDrill() {
		if ((this.fileMajorVersion != 7 | this.fileMinorVersion != 0)) {
			return true;
		}
		if (this.textureData == null) {
			return true;
		}
		if (this.textureData.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the first page's annotations as the reference set. On every later page, an annotation
	 * carrying flag 4 whose kind has no counterpart on page 0 is deleted. Nothing is removed when
	 * page 0 has no annotations. The report counts props and the pages that lost at least one, so
	 * two removals on one page print Props=2 Pages=1.
	 */
	private void removeOrphanProps() {
		PropertyList firstPageProps = this.pages.getPageAt(0).annotations;
		if (firstPageProps == null) {
			return;
		}

		if (firstPageProps.size() == 0) {
			return;
		}

		int removedProps = 0;
		int removedPages = 0;

		for (int pageIndex = 1; pageIndex < pageCount(); pageIndex++) {
			boolean pageChanged = false;
			PropertyList pageProps = this.pages.getPageAt(pageIndex).annotations;

			if (pageProps != null) {
				// Walks backwards so that removing the entry at index leaves the not-yet-visited
				// lower indexes in place.
				for (int index = pageProps.size() - 1; index >= 0; index--) {
					Effect e = pageProps.findByKey(index);
					if (e.hasFlag(4)) {
						Effect match = firstPageProps.findByKind(e.kind);
						if (match == null) {
							removedProps++;
							pageChanged = true;
							pageProps.remove(index);
						}
					}
				}
			}

			if (pageChanged) {
				removedPages++;
			}
		}

		if (removedProps > 0) {
			System.out.println("Orphaned props removed from drill file. (" + "Props=" + removedProps + " Pages="
					+ removedPages + ")");
		}
	}

	/**
	 * Appends the tag only when it is not already present. The loop stops at the first equal entry
	 * and adds the tag only after reaching the end without a match, so adding B to [A, B] leaves
	 * the list unchanged.
	 */
	private void addReadTag(String tag) {
		Iterator iterator = this.tags.iterator();
		do {
			if (!iterator.hasNext()) {
				this.tags.add(tag);
				return;
			}
		} while (!((String) iterator.next()).equals(tag));
	}

	/**
	 * Unknown blocks carry an int byte count after the tag, which is read and then skipped.
	 */
	private void skipBlock(String blockName, DataInputStream in) throws IOException {
		addReadTag(blockName);
		in.skipBytes(in.readInt());
	}

	public boolean hasTags() {
		return !this.tags.isEmpty();
	}

	/**
	 * Joins the skipped block names with a comma and space in first-seen order, e.g. ABCD, WXYZ;
	 * returns an empty string when every block was recognised.
	 */
	public String notesText() {
		if (this.tags.isEmpty()) {
			return "";
		}
		StringBuffer b = new StringBuffer();
		for (Iterator i = this.tags.iterator(); i.hasNext();) {
			String s = (String) i.next();
			if (b.length() > 0) {
				b.append(", ");
			}
			b.append(s);
		}
		return b.toString();
	}

	/**
	 * Reports the major version from the last header read, not MAJOR_VERSION.
	 */
	public int getMajorVersion() {
		return this.fileMajorVersion;
	}

	/**
	 * Writes the current format: the header, then PRPT, PREF and PRF2 through this class, then
	 * each sub-table's own block in a fixed order, then the END. terminator. In verbose mode a
	 * letter is printed between steps and s) after the terminator, so the printed letters show how
	 * far writing got. dirty is cleared only after END. is written; an IOException prints its
	 * stack trace and is rethrown with dirty unchanged.
	 */
	public void writeV7(DataOutputStream out, int maxVersion, boolean clean) throws IOException {
		long begin = System.currentTimeMillis();
		boolean needsNormalize = clean;
		if (!this.strict) {
			needsNormalize = false;
		}

		// In strict mode with clean requested, the pages run dropUnsavedProps before anything is
		// written, and the same flag is passed to the page writer.
		if (needsNormalize) {
			this.pages.dropUnsavedProps();
		}

		try {
			if (this.verbose) {
				System.out.print("...Saving file with Version 7 file format (");
			}

			if (this.verbose) {
				System.out.print("a");
			}
			writeHeader(out, maxVersion);
			if (this.verbose) {
				System.out.print("b");
			}
			writePrptBlock(out);
			if (this.verbose) {
				System.out.print("c");
			}
			writePrefs(out);
			if (this.verbose) {
				System.out.print("d");
			}
			writePrf2(out);
			if (this.verbose) {
				System.out.print("e");
			}
			this.coverData.save(out);
			if (this.verbose) {
				System.out.print("f");
			}
			// Requires a non-null grid, like every writer here.
			this.grid.writeGrid(out);
			if (this.verbose) {
				System.out.print("g");
			}
			this.castTable.writeV6(out);
			if (this.verbose) {
				System.out.print("h");
			}
			this.colorTable.write(out);
			if (this.verbose) {
				System.out.print("i");
			}
			this.playlist.writeList(out);
			if (this.verbose) {
				System.out.print("j");
			}
			this.ptab.writeVersion6(out);
			if (this.verbose) {
				System.out.print("k");
			}
			this.pages.writeAllWithFlag(out, needsNormalize);
			if (this.verbose) {
				System.out.print("l");
			}
			this.visuals.writeWithHeader(out);
			if (this.verbose) {
				System.out.print("m");
			}
			// Apart from the header, only the texture writer receives maxVersion.
			this.textureData.writeBinary(out, maxVersion);
			if (this.verbose) {
				System.out.print("n");
			}
			this.syncData.writeSync(out);
			if (this.verbose) {
				System.out.print("o");
			}
			this.fontMap.save(out);
			if (this.verbose) {
				System.out.print("p");
			}
			this.rangeMap.write(out);
			if (this.verbose) {
				System.out.print("q");
			}
			this.favorites.writeTo("FAV1", out);
			if (this.verbose) {
				System.out.print("r");
			}
			// These four bytes are what readDrill's loop stops on.
			out.writeBytes("END.");
			if (this.verbose) {
				System.out.println("s)");
			}
			this.dirty = false;
			if (this.verbose) {
				System.out.println("Drill:writeV7Data " + (System.currentTimeMillis() - begin) + " msec.");
			}
		} catch (IOException e) {
			if (this.verbose) {
				System.out.println(")");
			}
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Older layout. It follows the same sequence as writeV7 but leaves out the visuals, texture
	 * and symbol-range blocks and writes pages with writeAllSimple. The console message comes from
	 * a resource string.
	 */
	public void writeV6(DataOutputStream out, int maxVersion) throws IOException {
		System.out.println(StringResources.getString("drill.Drill.128"));
		writeHeader(out, maxVersion);
		writePrptBlock(out);
		writePrefs(out);
		writePrf2(out);
		this.coverData.save(out);
		this.grid.writeGrid(out);
		this.castTable.writeV6(out);
		this.colorTable.write(out);
		this.playlist.writeList(out);
		this.ptab.writeVersion6(out);
		this.pages.writeAllSimple(out);
		this.syncData.writeSync(out);
		this.fontMap.save(out);
		this.favorites.writeTo("FAV1", out);
		out.writeBytes("END.");
		this.dirty = false;
	}

	/**
	 * Writes the cast through three separate calls, the grid through writeLegacy, the point series
	 * through writeVersion5 and the pages through writeAllExtended. It ends with a FaceTable block
	 * instead of the font map and favourites.
	 */
	public void writeV5(DataOutputStream out, int maxVersion) throws IOException {
		System.out.println("...Saving file with Version 5 file format");
		writeHeader(out, maxVersion);
		writePrptBlock(out);
		writePrefs(out);
		writePrf2(out);
		this.coverData.save(out);
		this.grid.writeLegacy(out);
		this.castTable.writeCast(out);
		this.castTable.writeTexts(out);
		this.castTable.writeValues(out);
		this.colorTable.write(out);
		this.playlist.writeList(out);
		this.ptab.writeVersion5(out);
		this.pages.writeAllExtended(out);
		this.syncData.writeSync(out);
		new FaceTable(this).write(out);
		out.writeBytes("END.");
		this.dirty = false;
	}

	/**
	 * Uses writeLegacyHeader, so the minor version is written as 0. The point series is written by
	 * two calls, and the cast is written without its values part.
	 */
	public void writeV4(DataOutputStream out, int maxVersion) throws IOException {
		System.out.println("...Saving file with Version 4 file format");
		writeLegacyHeader(out, maxVersion);
		writePrptBlock(out);
		writePrefs(out);
		writePrf2(out);
		this.coverData.save(out);
		this.grid.write(out);
		this.castTable.writeCast(out);
		this.castTable.writeTexts(out);
		this.colorTable.write(out);
		this.playlist.writeList(out);
		this.ptab.writeVersionA(out);
		this.ptab.writeVersion2(out);
		this.pages.writeAll(out);
		this.syncData.writeSync(out);
		new FaceTable(this).write(out);
		out.writeBytes("END.");
		this.dirty = false;
	}

	/**
	 * Byte size of what writeShortString emits: a 2-byte length plus 2 bytes per char, so "abc"
	 * counts 8 and null counts 2.
	 */
	public int stringSize(String s) {
		return s == null ? 2 : s.length() * 2 + 2;
	}

	/**
	 * A zero length reads back as null, so an empty string and null both come back as null.
	 */
	public String readByteString(DataInputStream in) throws IOException {
		// the writer stores lengths up to 255, so the length byte is unsigned
		int length = in.readUnsignedByte();
		if (length == 0) {
			return null;
		}
		StringBuffer b = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			char c = in.readChar();
			b.append(c);
		}
		return b.toString();
	}

	/**
	 * Writes a one-byte count and then at most 255 chars. A 300-char string is cut to its first
	 * 255, and null writes a single 0 byte.
	 */
	void writeByteString(DataOutputStream out, String s) throws IOException {
		if (s != null) {
			int count = Math.min(255, s.length());
			out.writeByte(count);
			for (int i = 0; i < count; i++) {
				out.writeChar(s.charAt(i));
			}
		} else {
			out.writeByte(0);
		}
	}

	/**
	 * Reads a 16-bit signed length followed by that many 2-byte chars; a length of 0 gives null.
	 */
	public String readShortString(DataInputStream in) throws IOException {
		short length = in.readShort();
		if (length == 0) {
			return null;
		}
		StringBuffer b = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			char c = in.readChar();
			b.append(c);
		}
		return b.toString();
	}

	/**
	 * Mirror of readShortString; null and an empty string both write length 0.
	 */
	void writeShortString(DataOutputStream out, String s) throws IOException {
		if (s != null) {
			int count = s.length();
			// The length is narrowed to a short for the 16-bit length field.
			out.writeShort(new Integer(count).shortValue());
			for (int i = 0; i < count; i++) {
				out.writeChar(s.charAt(i));
			}
		} else {
			out.writeShort(0);
		}
	}

	/**
	 * Hands the current file name and the frame to the playlist's loadMissing, synchronised on
	 * this document.
	 */
	public synchronized void showFrame(Frame frame) {
		this.playlist.loadMissing(this.fileName, frame);
	}

	/**
	 * Reads four bytes and turns them into a String with the platform default charset; block tags
	 * are compared against this result.
	 */
	String readMagic(DataInputStream in) throws IOException {
		byte[] cc = new byte[4];
		in.read(cc, 0, 4);
		return new String(cc);
	}

	/**
	 * Header layout: the tag 3DJV, an int that is read and ignored, the major and minor version
	 * shorts, then the counters maxLevel, maxSetA and maxSetB. Any other tag raises an IOException
	 * with a resource message.
	 */
	void readHeader(DataInputStream in, int maxVersion) throws IOException {
		String magic = readMagic(in);
		if (!magic.equals("3DJV")) {
			throw new IOException(StringResources.getString("drill.Drill.0"));
		}

		in.readInt();
		readVersions(in, maxVersion);

		this.maxLevel = in.readShort();
		this.maxSetA = in.readShort();
		this.maxSetB = in.readShort();

		if (this.majorVersion > 7) {
			throw new IOException(StringResources.getString("drill.Drill.137"));
		}
	}

	/**
	 * Mirror of readHeader; the int written as 10 is the one readHeader skips, and writeVersions
	 * supplies the versions.
	 */
	void writeHeader(DataOutputStream out, int maxVersion) throws IOException {
		out.writeBytes("3DJV");
		out.writeInt(10);
		writeVersions(out, maxVersion);

		out.writeShort(this.maxLevel);
		out.writeShort(this.maxSetA);
		out.writeShort(this.maxSetB);
	}

	/**
	 * Same as writeHeader except that writeLegacyVersions stores 0 as the minor version.
	 */
	void writeLegacyHeader(DataOutputStream out, int maxVersion) throws IOException {
		out.writeBytes("3DJV");
		out.writeInt(10);
		writeLegacyVersions(out, maxVersion);

		out.writeShort(this.maxLevel);
		out.writeShort(this.maxSetA);
		out.writeShort(this.maxSetB);
	}

	/**
	 * Records the header versions, then rejects a file whose major version exceeds either the
	 * DRILL_FILE_MAJOR_VERSION setting or the caller's maxVersion. With both at 7, a version-8
	 * file fails on the first check.
	 */
	void readVersions(DataInputStream in, int maxVersion) throws IOException {
		this.fileMajorVersion = in.readShort();
		this.fileMinorVersion = in.readShort();
		this.majorVersion = 7;
		this.minorVersion = 1;

		if (this.fileMajorVersion > settings.getShort("DRILL_FILE_MAJOR_VERSION")) {
			throw new IOException(StringResources.getString("drill.Drill.141"));
		}

		if (this.fileMajorVersion > maxVersion) {
			throw new IOException(StringResources.getString("drill.Drill.142"));
		}

		this.legacyFormat = (this.fileMajorVersion < 7);
	}

	/**
	 * The major version written is the caller's maxVersion, not the version the file was read
	 * with.
	 */
	void writeVersions(DataOutputStream out, int maxVersion) throws IOException {
		out.writeShort(maxVersion);
		out.writeShort(settings.getShort("DRILL_FILE_MINOR_VERSION"));
	}

	void writeLegacyVersions(DataOutputStream out, int maxVersion) throws IOException {
		out.writeShort(maxVersion);
		out.writeShort(0);
	}

	/**
	 * Matches writeNotes: one length byte plus 2 bytes per char, or 1 byte when drillName is null.
	 */
	int notesSize() {
		return this.drillName == null ? 1 : this.drillName.length() * 2 + 1;
	}

	/**
	 * Reads a signed length byte, then that many chars, subtracting one from each, so a stored
	 * 0x42 becomes 'A'. A length of 0 sets drillName to null.
	 */
	void readNotes(DataInputStream in) throws IOException {
		byte length = in.readByte();
		if (length != 0) {
			StringBuffer b = new StringBuffer(length);
			for (int i = 0; i < length; i++) {
				char c = (char) (in.readChar() - 1);
				b.append(c);
			}
			this.drillName = b.toString();
		} else {
			this.drillName = null;
		}
	}

	/**
	 * Mirror of readNotes: each char is narrowed to a byte and written as a 2-byte char one higher
	 * than that value.
	 */
	void writeNotes(DataOutputStream out) throws IOException {
		if (this.drillName != null) {
			int count = this.drillName.length();
			out.writeByte(new Integer(count).byteValue());
			for (int i = 0; i < count; i++) {
				byte code = (byte) this.drillName.charAt(i);
				out.writeChar(code + 1);
			}
		} else {
			out.writeByte(0);
		}
	}

	/**
	 * The block length int is read and ignored; the fields follow in the order writePrptBlock
	 * emits them.
	 */
	void readPrptBlock(DataInputStream in) throws IOException {
		in.readInt();
		this.prodName = readShortString(in);
		readNotes(in);
		this.hasNotes = in.readBoolean();
		this.flagNew = in.readBoolean();
		this.flagGoto = in.readBoolean();
		this.flagExtra = in.readBoolean();
		this.flagLock = in.readBoolean();
		this.flagLast = in.readBoolean();
	}

	void writePrptBlock(DataOutputStream out) throws IOException {
		out.writeBytes("PRPT");
		// The length counts prodName through stringSize and drillName through notesSize, plus a
		// fixed 9.
		out.writeInt(9 + stringSize(this.prodName) + notesSize());
		writeShortString(out, this.prodName);
		writeNotes(out);
		out.writeBoolean(this.hasNotes);
		out.writeBoolean(this.flagNew);
		out.writeBoolean(this.flagGoto);
		out.writeBoolean(this.flagExtra);
		out.writeBoolean(this.flagLock);
		out.writeBoolean(this.flagLast);
	}

	/**
	 * A null drillName matches any argument, including null. Otherwise only an exact string match
	 * counts; compareTo returning 0 and equals agree here.
	 */
	public boolean matchesNotes(String sought) {
		if (this.drillName == null) {
			return true;
		}
		if (sought == null) {
			return false;
		}
		if (this.drillName.compareTo(sought) == 0) {
			return true;
		}
		if (this.drillName.equals(sought)) {
			return true;
		}
		return false;
	}

	/**
	 * Outside designer mode every document matches. In that mode the last four characters of
	 * drillName must appear somewhere in PRINT_TAG: a name ending in AB12 matches a tag of
	 * XYAB12Z. A null name, or one shorter than four characters, does not match.
	 */
	public boolean matchesTag() {
		if (settings.getBoolean("DESIGNER_CD_OPERATING_MODE")) {
			if (this.drillName == null) {
				return false;
			}
			if (this.drillName.length() < 4) {
				return false;
			}
			String s = this.drillName.substring(this.drillName.length() - 4);
			if (settings.getString("PRINT_TAG").indexOf(s) != -1) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Adds a separator only when base lacks a trailing one. With "/" as separator, both (Fonts,
	 * a.ttf) and (Fonts/, a.ttf) give Fonts/a.ttf.
	 */
	public static String joinPath(String base, String child) {
		if (base.endsWith(File.separator)) {
			return base + child;
		}
		return base + File.separator + child;
	}

	/**
	 * Lists base/. and returns an empty array when File.list returns null, which happens for a
	 * missing directory or an I/O error.
	 */
	public static String[] listFiles(String base) {
		File dirFile = new File(joinPath(base, "."));

		if (dirFile.list() == null) {
			return new String[0];
		}
		return dirFile.list();
	}

	/**
	 * Tries three searches and stops at the first hit, which sets symbolFont and returns true.
	 * First an installed font family equal to name ignoring case, then a file in the Fonts
	 * directory with that name ignoring case, then a file named name with its extension replaced
	 * by ttf. Any exception on the way, such as an unreadable font file, ends the search with
	 * false and leaves symbolFont as it was.
	 */
	private boolean findFont(String name, int Style, int size) {
		try {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			String[] systemFonts = ge.getAvailableFontFamilyNames();
			for (int i = 0; i < systemFonts.length; i++) {
				if (systemFonts[i].equalsIgnoreCase(name)) {
					this.symbolFont = new Font(systemFonts[i], Style, size);
					return true;
				}
			}

			String[] fonts = listFiles(settings.getPath("Fonts"));
			for (int i = 0; i < fonts.length; i++) {
				if (fonts[i].equalsIgnoreCase(name)) {
					FileInputStream fstream = new FileInputStream(settings.getPathWithSuffix("Fonts", fonts[i]));
					// The 0 passed to createFont is Font.TRUETYPE_FONT; deriveFont then applies
					// the requested style and size.
					Font font = Font.createFont(0, fstream);
					fstream.close();
					this.symbolFont = font.deriveFont(Style, size);
					return true;
				}
			}

			String ttfname = FileUtil.replaceExtension(name, "ttf");
			fonts = listFiles(settings.getPath("Fonts"));
			for (int i = 0; i < fonts.length; i++) {
				if (fonts[i].equalsIgnoreCase(ttfname)) {
					FileInputStream fstream = new FileInputStream(settings.getPathWithSuffix("Fonts", fonts[i]));
					Font font = Font.createFont(0, fstream);
					fstream.close();
					this.symbolFont = font.deriveFont(Style, size);
					return true;
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Falls back in this order: the name itself; then the viewer font, when the name is either of
	 * the two special 3D font names from settings; finally a plain Font built from the name, which
	 * AWT resolves even when no such family is installed.
	 */
	private void applyFont(String name, int Style, int size) {
		if (findFont(name, Style, size)) {
			return;
		}
		if ((name.equalsIgnoreCase(settings.getString("SPECIAL_3D_FONTNAME")))
				&& (findFont(settings.getString("SPECIAL_3D_VIEWER_FONTNAME"), Style, size))) {
			return;
		}
		if ((name.equalsIgnoreCase(settings.getString("PYWARE_3D_FONTNAME")))
				&& (findFont(settings.getString("SPECIAL_3D_VIEWER_FONTNAME"), Style, size))) {
			return;
		}
		this.symbolFont = new Font(name, Style, size);
	}

	/**
	 * After the ignored length int, the block holds the symbol font name (signed length byte, one
	 * byte per char), its style and size ints, and the label font name. Then come a bold-flag
	 * short, a style short, a size int, the labelSize float, and the title as a length byte plus
	 * bytes.
	 */
	void readPrefs(DataInputStream in) throws IOException {
		in.readInt();
		byte nameSize = in.readByte();
		StringBuffer sb = new StringBuffer(nameSize);
		for (int k = 0; k < nameSize; k++) {
			sb.append((char) in.readUnsignedByte());
		}

		int Style = in.readInt();
		int size = in.readInt();
		applyFont(sb.toString(), Style, size);

		nameSize = in.readByte();
		sb = new StringBuffer(nameSize);
		for (int k = 0; k < nameSize; k++) {
			sb.append((char) in.readUnsignedByte());
		}
		String fontName = sb.toString();

		short bold = in.readShort();
		Style = in.readShort();
		// Any nonzero short counts as bold; the label style is read separately and used as given
		// for labelFont.
		this.labelBold = bold != 0;
		size = in.readInt();
		this.labelFont = new Font(fontName, Style, size);

		this.labelSize = in.readFloat();

		// The title is always replaced, so a zero-length stored title leaves an empty string,
		// which isUntitled treats as untitled.
		this.title = null;
		nameSize = in.readByte();

		sb = new StringBuffer(nameSize);
		for (int k = 0; k < nameSize; k++) {
			sb.append((char) in.readUnsignedByte());
		}
		this.title = sb.toString();
	}

	/**
	 * Mirror of readPrefs; chars are narrowed to single bytes, and the block length comes from
	 * prefSize.
	 */
	void writePrefs(DataOutputStream out) throws IOException {
		out.writeBytes("PREF");
		out.writeInt(prefSize());

		String s = this.symbolFont.getName();
		out.writeByte(s.length());
		for (int i = 0; i < s.length(); i++) {
			out.writeByte((byte) s.charAt(i));
		}

		out.writeInt(this.symbolFont.getStyle());
		out.writeInt(this.symbolFont.getSize());

		String n = this.labelFont.getName();
		out.writeByte(n.length());
		for (int i = 0; i < n.length(); i++) {
			out.writeByte((byte) n.charAt(i));
		}

		if (this.labelBold) {
			out.writeShort(1);
		} else {
			out.writeShort(0);
		}
		out.writeShort(this.labelFont.getStyle());
		out.writeInt(this.labelFont.getSize());

		out.writeFloat(this.labelSize);

		// getTitle supplies a fallback when the document is untitled, so that fallback is what
		// gets stored; at most 126 bytes are written.
		String title = getTitle();
		int len = Math.min(title.length(), 126);
		out.writeByte(len);
		for (int i = 0; i < len; i++) {
			out.writeByte((byte) title.charAt(i));
		}
	}

	/**
	 * Sum of fixed field widths plus the two font name lengths and the current title length.
	 */
	public int prefSize() {
		return 4 + this.symbolFont.getName().length() + 9 + this.labelFont.getName().length() + 9 + getTitle().length()
				+ 1;
	}

	/**
	 * Treats null, empty and untitled in any letter case as no title.
	 */
	public boolean isUntitled() {
		if (this.title == null) {
			return true;
		}
		if (this.title.equalsIgnoreCase("untitled")) {
			return true;
		}
		if (this.title.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * For an untitled document, returns the base name of the file when hasTitle accepts it,
	 * otherwise the literal Untitled.
	 */
	public String getTitle() {
		if (isUntitled()) {
			if (!hasTitle()) {
				return "Untitled";
			}
			return FileUtil.fileBaseName(getTitleRaw());
		}
		return this.title;
	}

	/**
	 * With a label attached, appends its title between two resource strings after the document
	 * title.
	 */
	public String getDisplayName() {
		if (this.label == null) {
			return getTitle();
		}
		return getTitle() + StringResources.getString("drill.Drill.160") + this.label.getTitle()
				+ StringResources.getString("drill.Drill.161");
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProdName() {
		if (this.prodName == null) {
			return "";
		}
		return this.prodName;
	}

	/**
	 * Returns the existing Font when the requested size equals its integer point size, e.g. 12.0
	 * against a 12-point font; otherwise derives a new one with the same style.
	 */
	public Font symbolFontSized(float size) {
		return size == this.symbolFont.getSize() ? this.symbolFont
				: this.symbolFont.deriveFont(this.symbolFont.getStyle(), size);
	}

	public Font labelFontSized(float size) {
		return size == this.labelFont.getSize() ? this.labelFont
				: this.labelFont.deriveFont(this.labelFont.getStyle(), size);
	}

	/**
	 * Scales from the integer point size: a factor of 1.5 on a 12-point font asks for 18.
	 */
	public Font scaledSymbolFont(float factor) {
		return symbolFontSized(this.symbolFont.getSize() * factor);
	}

	public Font scaledLabelFont(float factor) {
		return labelFontSized(this.labelFont.getSize() * factor);
	}

	/**
	 * Reads the fields in file order while a running counter is checked against the declared block
	 * length. Once the counter passes that length, the method returns and the remaining fields
	 * keep their current values. After the last field, whatever the declared length has left is
	 * skipped.
	 */
	void readPrf2(DataInputStream in) throws IOException {
		int totalSize = in.readInt();

		int consumed = 0;
		this.fixedTempo = in.readShort();
		if (totalSize - (consumed += 3) < 0) {
			return;
		}

		this.labelPosition = in.readByte();
		if (totalSize - (consumed += 4) < 0) {
			return;
		}

		this.maxStride = in.readFloat();
		if (totalSize - (consumed += 1) < 0) {
			return;
		}

		this.showFlag = in.readBoolean();
		if (totalSize - (consumed += 4) < 0) {
			return;
		}

		this.symbolPrintSize = in.readShort();
		this.labelPrintSize = in.readShort();

		int remaining = totalSize - consumed;
		in.skipBytes(remaining);
	}

	/**
	 * Declares 12 bytes: a short, a byte, a float, a boolean and two shorts (2 + 1 + 4 + 1 + 2 +
	 * 2).
	 */
	void writePrf2(DataOutputStream out) throws IOException {
		out.writeBytes("PRF2");
		out.writeInt(12);
		out.writeShort(this.fixedTempo);
		out.writeByte(this.labelPosition);
		out.writeFloat(this.maxStride);
		out.writeBoolean(this.showFlag);
		out.writeShort(this.symbolPrintSize);
		out.writeShort(this.labelPrintSize);
	}

	public PropertyList2 getPages() {
		return this.pages;
	}

	public int pageCount() {
		return this.pages.size();
	}

	/**
	 * Appends new PageList entries, or drops entries from the end, until the size matches; going
	 * from 5 to 3 removes page 4 and then page 3. dirty is set and a count change fires even when
	 * the size was already right.
	 */
	public void setPageCount(int count) {
		if (count > this.pages.size()) {
			while (this.pages.size() < count) {
				this.pages.addElement(new PageList(this));
			}
		} else if (count < this.pages.size()) {
			while (this.pages.size() > count) {
				this.pages.removeElement(this.pages.lastElement());
			}
		}
		this.dirty = true;
		fireCountChanged();
	}

	/**
	 * The layout helpers pass straight through to the page list.
	 */
	public void addPageLayout(GridView depth) {
		this.pages.layoutAll(depth);
	}

	public void addPageLayoutRange(GridView view, int beats, int stride) {
		this.pages.layoutRange(view, beats, stride);
	}

	public void addPageLayoutPoints(SortedItemList computed, GridView view, int beats, int stride) {
		this.pages.layoutPoints(computed, view, beats, stride);
	}

	public int getBaseSize() {
		return this.pageCountCache;
	}

	/**
	 * Walks back from the last page for as long as each earlier page matches the later one. Each
	 * time, it calls setAllKind3 on the later page and fires a change for it, and it stops at the
	 * first page that does not match. With five pages where 4 matches 3 and 3 matches 2 but 2
	 * differs from 1, pages 4 and 3 are changed. Documents with fewer than three pages are left
	 * alone.
	 */
	public void compactPages() {
		int pageCountLocal = pageCount();
		if (pageCountLocal < 3) {
			return;
		}

		int pageIdx = pageCountLocal - 1;
		PageList later = pageAt(pageIdx);
		for (int i = pageIdx - 1; i >= 0; i--) {
			PageList earlier = pageAt(i);
			if (!earlier.matchesAll(later, true)) {
				break;
			}
			later.setAllKind3();
			firePageChanged(pageIdx);

			later = earlier;
			pageIdx = i;
		}
	}

	/**
	 * Compares a page with its neighbour: the previous page when delta is -1, the next page for
	 * any other nonzero delta. Each performer with no match there, or whose match has KIND_THREE,
	 * becomes KIND_ONE, and the result is true when any was marked. A null page, a zero delta or a
	 * missing neighbour gives false.
	 */
	public boolean markUnmatchedPerformers(int pageIndex, int delta) {
		PageList page = pageAt(pageIndex);
		boolean flagValue = false;

		if ((page == null) | (delta == 0)) {
			return false;
		}
		PageList adjacent;
		if (delta == -1) {
			adjacent = pageAt(pageIndex - 1);
		} else {
			adjacent = pageAt(pageIndex + 1);
		}

		int entryCount = page.size();
		if (adjacent == null) {
			return flagValue;
		}

		for (int n = 0; n < entryCount; n++) {
			Performer current = page.get(n);
			Performer match = adjacent.findMatch(current);

			if (match == null) {
				current.setKind(Performer.KIND_ONE);
				flagValue = true;
			} else {
				if (match.isKindThree()) {
					current.setKind(Performer.KIND_ONE);
					flagValue = true;
				}
			}
		}
		return flagValue;
	}

	/**
	 * Console dump of every page, showing each performer's id followed by P, M or T for kinds two,
	 * one and three.
	 */
	public void printPages(String label) {
		System.out.println(label);
		for (int idx = 0; idx < pageCount(); idx++) {
			PageList page = pageAt(idx);
			System.out.print("Pg:" + idx + " ");
			for (int i = 0; i < page.size(); i++) {
				Performer p = page.get(i);
				System.out.print(p.getId() + ":");
				if (p.isKindTwo()) {
					System.out.print("P ");
				}
				if (p.isKindOne()) {
					System.out.print("M ");
				}
				if (p.isKindThree()) {
					System.out.print("T ");
				}
			}
			System.out.println();
		}
	}

	/**
	 * Pushes each KIND_ONE performer of the source page onto every page in the chosen direction,
	 * backward for -1 and forward otherwise, until pageAt returns null. A performer missing on the
	 * target is added as a KIND_THREE copy with its data cleared. A KIND_TWO match turns the
	 * source performer into KIND_TWO, so it is not pushed further. Any other match is merged with
	 * mergeFrom(src, true) and becomes KIND_THREE without its diamond. Any KIND_ONE source
	 * performers left at the end become KIND_TWO.
	 */
	public void propagateBefore(int pageIndex, int direction) {
		if (this.loading) {
			return;
		}
		Vector<Performer> toAdd = new Vector<Performer>();
		PageList source = pageAt(pageIndex);
		int srcSize = source.size();
		int step = 1;
		if (direction == -1) {
			step = -1;
		}

		int cursor = pageIndex + step;
		PageList target = pageAt(cursor);

		while (target != null) {
			toAdd.removeAllElements();
			for (int idx = 0; idx < srcSize; idx++) {
				Performer src = source.get(idx);
				if (src.isKindOne()) {
					Performer dst = target.findMatch(src);
					if (dst == null) {
						Performer copy = new Performer(src);
						copy.setKind(Performer.KIND_THREE);
						copy.replaceData(null);
						toAdd.addElement(copy);
					} else if (dst.isKindTwo()) {
						src.setKind(Performer.KIND_TWO);
					} else {
						dst.mergeFrom(src, true);
						dst.setKind(Performer.KIND_THREE);
						dst.setShowDiamond(false);
					}
				}
			}

			// Copies are added only after the target has been scanned, so findMatch for later
			// source performers in the same pass does not see them.
			for (int k = 0; k < toAdd.size(); k++) {
				Performer item = toAdd.elementAt(k);
				// Each added performer is a fresh copy of the collected one, set to KIND_THREE
				// again.
				Performer copy = new Performer(item);
				copy.setKind(Performer.KIND_THREE);
				target.add(copy);
			}
			cursor += step;
			target = pageAt(cursor);
		}

		for (int idx = 0; idx < srcSize; idx++) {
			if (source.get(idx).isKindOne()) {
				source.get(idx).setKind(Performer.KIND_TWO);
			}
		}
	}

	/**
	 * Same walk as propagateBefore, with three differences: it merges with mergeFrom(src, false),
	 * runs even while loading, and leaves the source page's kinds unchanged. propagateBoth does
	 * that conversion afterwards.
	 */
	public void propagateAfter(int pageIndex, int direction) {
		Vector<Performer> toAdd = new Vector<Performer>();
		PageList source = pageAt(pageIndex);
		int srcSize = source.size();
		int step = 1;
		if (direction == -1) {
			step = -1;
		}

		int cursor = pageIndex + step;
		PageList target = pageAt(cursor);

		while (target != null) {
			toAdd.removeAllElements();
			for (int idx = 0; idx < srcSize; idx++) {
				Performer src = source.get(idx);
				if (src.isKindOne()) {
					Performer dst = target.findMatch(src);
					if (dst == null) {
						Performer copy = new Performer(src);
						copy.setKind(Performer.KIND_THREE);
						copy.replaceData(null);
						toAdd.addElement(copy);
					} else if (dst.isKindTwo()) {
						src.setKind(Performer.KIND_TWO);
					} else {
						dst.mergeFrom(src, false);
						dst.setKind(Performer.KIND_THREE);
						dst.setShowDiamond(false);
					}
				}
			}

			for (int k = 0; k < toAdd.size(); k++) {
				Performer item = toAdd.elementAt(k);
				Performer copy = new Performer(item);
				copy.setKind(Performer.KIND_THREE);
				target.add(copy);
			}
			cursor += step;
			target = pageAt(cursor);
		}
	}

	/**
	 * A direction of 0 propagates both forward and backward. Afterwards every KIND_ONE performer
	 * on the source page becomes KIND_TWO. The whole method is skipped while loading.
	 */
	public void propagateBoth(int pageIndex, int direction) {
		if (this.loading) {
			return;
		}
		if (direction == 0) {
			propagateAfter(pageIndex, 1);
			propagateAfter(pageIndex, -1);
		} else {
			propagateAfter(pageIndex, direction);
		}

		PageList page = pageAt(pageIndex);
		for (Iterator iterator = page.iterator(); iterator.hasNext();) {
			Performer entry = (Performer) iterator.next();
			if (entry.isKindOne()) {
				entry.setKind(Performer.KIND_TWO);
			}
		}
	}

	/**
	 * Recomputes the highest rank from assignRanks on every page, e.g. ranks 3, 7 and 5 give 7;
	 * dirty is set only when the stored value changes.
	 */
	public short maxLevelValue() {
		short max = 0;
		for (int idx = 0; idx < this.pages.size(); idx++) {
			short level = pageAt(idx).assignRanks();
			if (level > max) {
				max = level;
			}
		}
		if (this.maxLevel != max) {
			this.dirty = true;
		}
		this.maxLevel = max;
		return this.maxLevel;
	}

	public PageList pageAt(int i) {
		return this.pages.getPageAt(i);
	}

	public int performerCount(int i) {
		return this.pages.getPageAt(i).size();
	}

	public void setPage(PageList page, int index) {
		this.pages.replaceAt(page, index);
		this.dirty = true;
	}

	/**
	 * After inserting, shifts point-series entries up by one, from the new last index down to
	 * index. Descending order means the next lookup asks for i - 1, never the number just written.
	 * Inserting at 2 into five pages moves entries at 2, 3 and 4 to 3, 4 and 5. With propagate
	 * true, the count and point-series events are left to the caller.
	 */
	public void insertPage(int index, PageList page, boolean propagate) {
		this.pages.insertElementAt(page, index);

		for (int i = pageCount() - 1; i >= index; i--) {
			Property point = this.ptab.findByValue(i);
			if (point != null) {
				point.number += 1;
			}
		}
		this.dirty = true;
		if (!propagate) {
			fireCountChanged();
			fireFixedChanged(this.ptab);
		}
	}

	/**
	 * Drops any point-series entry for the removed page, then shifts the entries above it down by
	 * one in ascending order; removing page 2 of six moves 3, 4 and 5 to 2, 3 and 4. As in
	 * insertPage, propagate true suppresses the events.
	 */
	public void removePage(int index, boolean propagate) {
		this.pages.removeElementAt(index);
		this.ptab.removeByValue(index);

		// pages after the removed one had indices up to the new page count
		for (int i = index + 1; i <= pageCount(); i++) {
			Property point = this.ptab.findByValue(i);
			if (point != null) {
				point.number -= 1;
			}
		}
		this.dirty = true;
		if (!propagate) {
			fireCountChanged();
			fireFixedChanged(this.ptab);
		}
	}

	public void resetAllPages() {
		int p = 0;
		for (int count = pageCount(); p < count; p++) {
			pageAt(p).clearSelections();
		}
	}

	/**
	 * Looks a performer up by key using the page's binary search.
	 */
	public Performer getItemByType(short kind, int pageIndex) {
		PageList page = pageAt(pageIndex);
		return page.binarySearchByKey(kind);
	}

	public Performer getItemAt(int itemIndex, int pageIndex) {
		PageList page = pageAt(pageIndex);
		return itemAt(page, itemIndex);
	}

	public Performer itemAt(PageList page, int itemIndex) {
		if (page == null) {
			return null;
		}
		return page.get(itemIndex);
	}

	/**
	 * A missing page is ignored. Otherwise the page marks entries against the computed list and a
	 * page change fires; setPageStyleSimple does the same marking through flagMatching without
	 * firing.
	 */
	public void setPageStyle(int pageIndex, SortedItemList computed) {
		PageList page = pageAt(pageIndex);
		if (page == null) {
			return;
		}
		page.markMatching(computed);
		this.dirty = true;
		firePageChanged(pageIndex);
	}

	public void setPageStyleSimple(int pageIndex, SortedItemList computed) {
		PageList page = pageAt(pageIndex);
		if (page == null) {
			return;
		}
		page.flagMatching(computed);
		this.dirty = true;
	}

	/**
	 * Fires a change for each page whose invalid entries were removed, and one fireRemoved at the
	 * end when any page changed.
	 */
	public void clearEmptyPages() {
		boolean changed = false;
		for (int idx = 0; idx < pageCount(); idx++) {
			PageList page = pageAt(idx);
			if (page.removeInvalidAndMark()) {
				changed = true;
				firePageChanged(idx);
			}
		}
		if (changed) {
			fireRemoved();
		}
	}

	public void resetPages() {
		for (int idx = 0; idx < pageCount(); idx++) {
			pageAt(idx).resetState();
			firePageChanged(idx);
		}
	}

	/**
	 * Hides every performer on every page; clearPageFlags below follows the same pattern for the
	 * marked state.
	 */
	public void clearPageSelection() {
		this.dirty = true;
		for (int idx = 0; idx < pageCount(); idx++) {
			pageAt(idx).setAllVisible(false);
			firePageChanged(idx);
		}
	}

	public void clearPageFlags() {
		this.dirty = true;
		for (int idx = 0; idx < pageCount(); idx++) {
			pageAt(idx).setAllMarked(false);
			firePageChanged(idx);
		}
	}

	/**
	 * Returns true as soon as any page reports a hit; anyPageEdited does the same with anyValid.
	 */
	public boolean anyPageSelected() {
		for (Iterator iterator = this.pages.iterator(); iterator.hasNext();) {
			PageList page = (PageList) iterator.next();
			if (page.anyHit()) {
				return true;
			}
		}
		return false;
	}

	public boolean anyPageEdited() {
		for (Iterator iterator = this.pages.iterator(); iterator.hasNext();) {
			PageList page = (PageList) iterator.next();
			if (page.anyValid()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both methods apply the computed list to every page in order and fire a change per page:
	 * applyStyle activates matching entries, while setStyle updates pages from the list.
	 */
	public void applyStyle(SortedItemList computed) {
		for (int ctx = 0; ctx < pageCount(); ctx++) {
			pageAt(ctx).activateMatching(computed);
			firePageChanged(ctx);
		}
	}

	public void setStyle(SortedItemList computed) {
		for (int ctx = 0; ctx < pageCount(); ctx++) {
			pageAt(ctx).updateFrom(computed);
			firePageChanged(ctx);
		}
	}

	/**
	 * Events fire only on an actual change, so clearing when nothing is selected, or selecting the
	 * id already selected, does nothing. pageIndex is passed on to firePageChanged.
	 */
	public void setSelectedIndex(short sel, int pageIndex) {
		if (sel == -1) {
			if (this.selectedIndex != -1) {
				this.selectedIndex = -1;
				firePageChanged(pageIndex);
				fireSelectionChanged();
			}
		} else if (sel != this.selectedIndex) {
			this.selectedIndex = sel;
			firePageChanged(pageIndex);
			fireSelectionChanged();
		}
	}

	/**
	 * Compares the performer's id with the selected id; with no selection, the answer is false for
	 * every performer.
	 */
	public boolean isSelected(Performer perf) {
		return this.selectedIndex == -1 ? false : perf.getId() == this.selectedIndex;
	}

	public short getSelectedIndex() {
		return this.selectedIndex;
	}

	public boolean hasSelection() {
		if (this.selectedIndex != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the page's annotation list if needed; a missing page gives null.
	 */
	public PropertyList getPageItems(int pageIndex) {
		PageList page = pageAt(pageIndex);
		return page != null ? page.ensureAnnotations() : null;
	}

	/**
	 * Returns true for any non-empty list, even when merge reports no change; dirty and the update
	 * event follow only when it does report one. An empty list returns false without touching the
	 * page.
	 */
	public boolean addItemsToPage(int pageIndex, EffectList items, boolean replace) {
		if (items.size() == 0) {
			return false;
		}
		if (pageAt(pageIndex).ensureAnnotations().merge(items, replace)) {
			this.dirty = true;
			firePageUpdated(pageIndex);
		}
		return true;
	}

	/**
	 * Unlike addItemsToPage, appends without merging, and always marks dirty and fires for a
	 * non-empty list.
	 */
	public void addItemsToPageSimple(int pageIndex, EffectList items) {
		if (items.size() == 0) {
			return;
		}
		pageAt(pageIndex).ensureAnnotations().addAll(items);
		this.dirty = true;
		firePageUpdated(pageIndex);
	}

	public Image getImage(int index) {
		return this.playlist.imageAt(index);
	}

	public int addImageByName(String fileName, Frame frame) {
		return this.playlist.addImageByName(fileName, frame);
	}

	public PropList getPlaylist() {
		return this.playlist;
	}

	public ItemList getCastTable() {
		return this.castTable;
	}

	public Marker findCastItem(short itemId) {
		return this.castTable.findItemById(itemId);
	}

	/**
	 * An empty table is ignored; otherwise it is merged into the current cast table rather than
	 * replacing it.
	 */
	public void setCastTable(ItemList cast) {
		if (cast.size() == 0) {
			return;
		}
		this.castTable.mergeFrom(cast);
		this.dirty = true;
		fireStyleChanged();
	}

	/**
	 * Removes deleted entries; dirty is set and a style change fires only when something was
	 * removed.
	 */
	public void ensureCastTable() {
		boolean changed = this.castTable.removeDeleted();
		if (!changed) {
			return;
		}
		this.dirty = true;
		fireStyleChanged();
	}

	/**
	 * Mark and sweep over the cast table. After sorting by id, every entry's visible flag is
	 * cleared, then set again for ids found on any page. Entries still cleared are removed,
	 * walking from the end so the remaining indexes stay valid. Survivors are left with visible
	 * set to true.
	 */
	public void rebuildCastTable() {
		this.castTable.sortById();
		for (int idx = 0; idx < this.castTable.size(); idx++) {
			this.castTable.getItem(idx).visible = false;
		}

		for (int idx = 0; idx < pageCount(); idx++) {
			PageList page = pageAt(idx);
			for (int k = 0; k < page.size(); k++) {
				Performer perf = page.get(k);
				Marker item = this.castTable.findItemById(perf.getId());
				if (item != null) {
					item.visible = true;
				}
			}
		}

		boolean changed = false;
		for (int idx = this.castTable.size() - 1; idx >= 0; idx--) {
			Marker i = this.castTable.getItem(idx);
			if (!i.visible) {
				changed = true;
				this.castTable.removeElementAt(idx);
			}
		}

		if (changed) {
			this.dirty = true;
			fireStyleChanged();
		}
	}

	/**
	 * Scans from page 0 and returns the symbol from the first page that holds the id, or '?' when
	 * no page does.
	 */
	public char getSymbolFor(int itemId) {
		for (int idx = 0; idx < pageCount(); idx++) {
			PageList page = pageAt(idx);
			Performer perf = page.findByKey(itemId);
			if (perf != null) {
				return perf.symbol;
			}
		}
		return '?';
	}

	public void applyCastTable() {
		getCastTable().remapKeys(this);
	}

	public Property2 getSync() {
		return this.syncData;
	}

	public String getCoverText(int stride) {
		return this.coverData.getText(stride);
	}

	public void setSpecial(String value, int stride) {
		this.coverData.setText(value, stride);
		this.dirty = true;
	}

	public PointSeries getPtab() {
		return this.ptab;
	}

	/**
	 * Resets the point series in place and marks the document dirty.
	 */
	public void resetPtab() {
		this.ptab.reset();
		this.dirty = true;
	}

	/**
	 * Point-series edits finish with fireDirty, which marks dirty and sends the point series to
	 * listeners.
	 */
	public void addProp(Property prop) {
		this.ptab.addOrReplace(prop);
		fireDirty();
	}

	/**
	 * Calls ptab.addNew for the page, then notifies through fireDirty.
	 */
	public void removeProp(int page) {
		this.ptab.addNew(page);
		fireDirty();
	}

	/**
	 * Notifies only when an entry for that page was actually removed.
	 */
	public void removePropIfPresent(int page) {
		Property item = this.ptab.removeByValue(page);
		if (item != null) {
			fireDirty();
		}
	}

	public FigurineLoader getFigurine() {
		return this.currentFile;
	}

	/**
	 * A null source is ignored. Otherwise any current figurine is released first, and a new one is
	 * loaded only when FigurineLoader.isSupported accepts this document. A template must be set,
	 * because its root directory is passed to the loader along with the distinct cast texts.
	 */
	public void loadFigurine(FigurineSource loader) {
		if (loader == null) {
			return;
		}
		clearFigurine();

		if (FigurineLoader.isSupported(this)) {
			this.currentFile = loader.load(getTemplate().getRootDir(), getCastTable().getDistinctTexts());
			fireFigurineReady(this.currentFile);
		}
	}

	/**
	 * The field is cleared before release runs, so getFigurine already returns null during the
	 * release.
	 */
	public void clearFigurine() {
		if (this.currentFile == null) {
			return;
		}
		FigurineLoader fileRef = this.currentFile;
		this.currentFile = null;
		if (fileRef != null) {
			fileRef.release();
		}
	}

	public String getFontName(char code) {
		return this.fontMap.lookup(code);
	}

	public void setGrid(SymbolMap g) {
		this.rangeMap = g;
		this.dirty = true;
		fireStyleChanged();
	}

	public SymbolMap getRangeMap() {
		return this.rangeMap;
	}

	public SymbolMap.Glyph getGlyph(char code) {
		return this.rangeMap.getSymbol(code);
	}

	public void setFontTable(Hashtable names) {
		this.fontMap.load(names);
		this.dirty = true;
		fireStyleChanged();
	}

	public CharMap getFontMap() {
		return this.fontMap;
	}

	/**
	 * Fills a missing walk pace, face angle and equipment type with 1, 0.0 and 1. Both
	 * getVideoData and setVideoData call it, so callers see those three set.
	 */
	private void ensureVideoDefaults() {
		if (!this.visuals.hasWalkPace()) {
			this.visuals.setWalkPace(1);
		}
		if (!this.visuals.hasFaceAngle()) {
			this.visuals.setFaceAngle(0.0f);
		}
		if (!this.visuals.hasEquipmentType()) {
			this.visuals.setEquipmentType(1);
		}
	}

	public PerformerVisuals getVideoData() {
		ensureVideoDefaults();
		return this.visuals;
	}

	/**
	 * Clears annotations on every page, then sends the page-0 refresh without marking dirty.
	 */
	public void resetAllPagesAndRefresh() {
		for (Iterator iterator = this.pages.iterator(); iterator.hasNext();) {
			PageList page = (PageList) iterator.next();

			page.clearAnnotations();
		}
		markChanged();
	}

	public void setVideoData(PerformerVisuals p) {
		this.visuals = p;
		ensureVideoDefaults();
		this.dirty = true;
		markChanged();
	}

	/**
	 * An empty texture list is replaced by a new one built from settings before it is returned.
	 */
	public TextureList getTextureData() {
		if (this.textureData.size() == 0) {
			this.textureData = new TextureList(settings);
		}
		return this.textureData;
	}

	/**
	 * The boolean is stored as showFlag, which writePrf2 saves with the preferences.
	 */
	public void setTextureSet(TextureList tl, boolean clean) {
		this.textureData = tl;
		this.showFlag = clean;
		fireEditTextures();
		this.dirty = true;
	}

	/**
	 * Gathers the distinct body, equipment and hat type ids of performers that are not KIND_THREE
	 * and have data. All three go into one shared list, so an id used both as a body type and as a
	 * hat type is listed once. For each id, in first-seen order, the matching entry from the
	 * current texture list is cloned; ids with no entry are skipped.
	 */
	public TextureList collectTextures() {
		Vector body = new Vector();
		for (Iterator pageIter = this.pages.iterator(); pageIter.hasNext();) {
			for (Iterator perfIter = ((PageList) pageIter.next()).iterator(); perfIter.hasNext();) {
				Performer perf = (Performer) perfIter.next();
				if ((!perf.isKindThree()) && (perf.hasData())) {
					PerformerVisuals data = perf.getData();
					boolean found;
					if (data.hasBodyType()) {
						short bodyId = data.getBodyType();
						found = false;
						for (Iterator codeIter = body.iterator(); codeIter.hasNext();) {
							Short code = (Short) codeIter.next();
							if (code.shortValue() == bodyId) {
								found = true;
							}
						}
						if (!found) {
							body.add(new Short(bodyId));
						}
					}

					if (data.hasEquipmentType()) {
						short eqId = data.getEquipmentType();
						found = false;
						for (Iterator codeIter = body.iterator(); codeIter.hasNext();) {
							Short code = (Short) codeIter.next();
							if (code.shortValue() == eqId) {
								found = true;
							}
						}
						if (!found) {
							body.add(new Short(eqId));
						}
					}

					if (data.hasHatType()) {
						short hatId = data.getHatType();
						found = false;
						for (Iterator codeIter = body.iterator(); codeIter.hasNext();) {
							Short code = (Short) codeIter.next();
							if (code.shortValue() == hatId) {
								found = true;
							}
						}
						if (!found) {
							body.add(new Short(hatId));
						}
					}
				}
			}
		}

		TextureList result = new TextureList();
		for (Iterator codeIter = body.iterator(); codeIter.hasNext();) {
			Short code = (Short) codeIter.next();

			TextureMapInfo tm = this.textureData.findByModelId(code.shortValue());
			if (tm != null) {
				result.add(tm.clone());
			}
		}

		return result;
	}

	/**
	 * Starts from the textures actually in use, fills gaps from the given list, merges the current
	 * list in and installs the result; an edit event fires, but dirty is not set.
	 */
	public void setTextureData(TextureList tl) {
		TextureList filtered = collectTextures();
		filtered.fillMissingFrom(tl);
		filtered.mergeFrom(this.textureData);
		this.textureData = filtered;
		fireEditTextures();
	}

	public Color getColor(int code) {
		return this.colorTable.getColor(code);
	}

	/**
	 * Finds the colour, or adds it to the table, and narrows the resulting index to a byte.
	 */
	public byte indexOfColor(Color c) {
		int i = this.colorTable.indexOrAdd(c);
		return new Integer(i).byteValue();
	}

	/**
	 * Called once after a read, to compact the colour table.
	 */
	private void ensureColors() {
		this.colorTable.compact();
	}

	/**
	 * Takes integer field 1 of the last grid line that starts with UNIT; with no such line, the
	 * previous unit code stays.
	 */
	private void refreshUnitCode() {
		for (Iterator iterator = this.grid.iterator(); iterator.hasNext();) {
			String line = (String) iterator.next();
			if (line.startsWith("UNIT")) {
				this.unitCode = GridModel.getIntField(line, 1);
			}
		}
	}

	/**
	 * Page index -1 selects the document-wide favourites. Any other index gives that page's
	 * selection list, created if needed, or null for a missing page.
	 */
	public SelectionList getEffectListFor(int pageIndex) {
		if (pageIndex == -1) {
			return this.favorites;
		}
		PageList page = pageAt(pageIndex);
		return page == null ? null : page.ensureSelection();
	}

	/**
	 * Null items, missing pages and items already in the list are ignored; dirty and the items
	 * event follow only a real addition.
	 */
	public void addFavorite(int pageIndex, ItemRecord item) {
		if (item == null) {
			return;
		}
		SelectionList list;
		if (pageIndex == -1) {
			list = this.favorites;
		} else {
			list = getEffectListFor(pageIndex);
		}

		if (list == null) {
			return;
		}
		if (!list.addIfAbsent(item)) {
			return;
		}
		this.dirty = true;
		fireItemsChanged();
	}

	/**
	 * Every removal on an existing list is followed by dirty and the items event.
	 */
	public void removeFavorite(int pageIndex, int index) {
		SelectionList list = getEffectListFor(pageIndex);
		if (list == null) {
			return;
		}
		list.remove(index);
		this.dirty = true;
		fireItemsChanged();
	}

	/**
	 * Passing the current grid again does nothing; otherwise the unit code is refreshed before
	 * listeners hear of the change.
	 */
	public void setGridModel(GridModel g) {
		if (this.grid == g) {
			return;
		}
		this.dirty = true;
		this.grid = g;
		refreshUnitCode();
		fireGridChanged();
	}

	public GridModel getGrid() {
		return this.grid;
	}

	public int getUnitCode() {
		return this.unitCode;
	}

	/**
	 * Unit codes 1 and 2 select their own resource strings, and every other code selects the
	 * third; unitLabel follows the same mapping.
	 */
	public String unitName() {
		if (this.unitCode == 1) {
			return StringResources.getString("drill.Drill.1");
		}
		if (this.unitCode == 2) {
			return StringResources.getString("drill.Drill.172");
		}
		return StringResources.getString("drill.Drill.173");
	}

	public String unitLabel() {
		if (this.unitCode == 1) {
			return StringResources.getString("drill.Drill.174");
		}
		if (this.unitCode == 2) {
			return StringResources.getString("drill.Drill.175");
		}
		return StringResources.getString("drill.Drill.176");
	}

	/**
	 * False for a null file name, or for one equal to a resource string ignoring case; getTitle
	 * then falls back to Untitled.
	 */
	public boolean hasTitle() {
		if (this.fileName == null) {
			return false;
		}
		return !this.fileName.equalsIgnoreCase(StringResources.getString("drill.Drill.177"));
	}

	public String getTitleRaw() {
		return this.fileName;
	}

	/**
	 * Every name change fires a title event, including the null set by initialize.
	 */
	public void setFileName(String name) {
		this.fileName = name;
		fireTitleChanged();
	}

	/**
	 * Pre-increment, so the new value is returned: maxLevel at 4 gives 5. nextSetB and nextSetC do
	 * the same for maxSetA and maxSetB.
	 */
	public short nextSetA() {
		this.dirty = true;
		return ++this.maxLevel;
	}

	public short nextSetB() {
		this.dirty = true;
		return ++this.maxSetA;
	}

	public short nextSetC() {
		this.dirty = true;
		return ++this.maxSetB;
	}

	public boolean isTempLocked() {
		return this.loading;
	}

	/**
	 * Both fonts are replaced when either one differs by equals, and only then is dirty set and
	 * the font event fired; the current fonts must be non-null.
	 */
	public void setFonts(Font symbolFont, Font labelFont) {
		if (((!this.symbolFont.equals(symbolFont)) | (!this.labelFont.equals(labelFont)))) {
			this.symbolFont = symbolFont;
			this.labelFont = labelFont;
			this.dirty = true;
			fireFontChanged();
		}
	}

	public TypedProperties getSettings() {
		return this.settings;
	}

	/**
	 * Attaching or clearing a label fires both title and font events; getDisplayName shows the
	 * label's title.
	 */
	public void setLabel(Production l) {
		this.label = l;
		fireTitleChanged();
		fireFontChanged();
	}

	public boolean isLegacyFormat() {
		return this.legacyFormat;
	}

	public Production getLabel() {
		return this.label;
	}

	public boolean hasLabel() {
		if (this.label != null) {
			return true;
		}
		return false;
	}

	public void setTemplate(PackageArchive t) {
		this.drillTemplate = t;
		fireTitleChanged();
	}

	public PackageArchive getTemplate() {
		return this.drillTemplate;
	}

	public boolean hasTemplate() {
		if (this.drillTemplate != null) {
			return true;
		}
		return false;
	}

	/**
	 * False without a template; otherwise the template's hasOggAudio decides for this document.
	 */
	public boolean templateAccepts() {
		return this.drillTemplate == null ? false : this.drillTemplate.hasOggAudio(this);
	}

	/**
	 * Checks only page 0's annotation list, creating it if needed.
	 */
	public boolean lastPageFlag() {
		return pageAt(0).ensureAnnotations().hasRecord();
	}

	public int indexOfPage(PageList page) {
		return this.pages.indexOf(page);
	}

	/**
	 * Listener registration is synchronised on this object.
	 */
	public synchronized void addListener(PageListenerAdapter listener) {
		this.listeners.addElement(listener);
	}

	public synchronized void removeListener(PageListenerAdapter listener) {
		this.listeners.removeElement(listener);
	}

	/**
	 * Each fire method builds one event and calls a single callback on every listener in
	 * registration order; this one uses onPageAdded at the start of initialize. A callback that
	 * adds or removes listeners while the Vector is being iterated makes the iterator throw
	 * ConcurrentModificationException.
	 */
	public void fireLoadStart() {
		SceneEvent event = new SceneEvent(this);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageAdded(event);
		}
	}

	/**
	 * Delivered through onPageFocused.
	 */
	public void fireSaving() {
		SceneEvent event = new SceneEvent(this);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageFocused(event);
		}
	}

	/**
	 * Sent last by initialize, through onPageMoved.
	 */
	public void fireOpened() {
		SceneEvent event = new SceneEvent(this);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageMoved(event);
		}
	}

	/**
	 * Sent through onPageRemoved when readDrillFrom fails.
	 */
	public void fireClosed() {
		SceneEvent event = new SceneEvent(this);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageRemoved(event);
		}
	}

	/**
	 * The page index travels as the event's vertex index, delivered through onPageHidden.
	 */
	public void firePageChanged(int pageIndex) {
		SceneEvent event = new SceneEvent(this);
		event.setVertexIndex(pageIndex);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageHidden(event);
		}
	}

	public void fireRemoved() {
		SceneEvent event = new SceneEvent(this);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageShown(event);
		}
	}

	public void firePageUpdated(int pageIndex) {
		SceneEvent event = new SceneEvent(this);
		event.setVertexIndex(pageIndex);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageOpened(event);
		}
	}

	/**
	 * The event carries the page count as its face index and, when flagLock is set, the
	 * COUNT_RESTRICTION_LIMIT setting as its line index.
	 */
	void fireCountChanged() {
		SceneEvent event = new SceneEvent(this);
		event.setFaceIndex(pageCount());
		if (this.flagLock) {
			event.setLineIndex(settings.getInt("COUNT_RESTRICTION_LIMIT"));
		}
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageCleared(event);
		}
	}

	/**
	 * Carries the current grid to onPageSelected.
	 */
	public void fireGridChanged() {
		SceneEvent event = new SceneEvent(this, this.grid);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageSelected(event);
		}
	}

	public void fireFixedChanged(PointSeries result) {
		SceneEvent event = new SceneEvent(this, result);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageReordered(event);
		}
	}

	/**
	 * fireSyncLoaded and fireSyncChanged both deliver through the same onPageBlurred callback.
	 */
	public void fireSyncLoaded(Property2 data) {
		SceneEvent event = new SceneEvent(this, data);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageBlurred(event);
		}
	}

	public void fireSyncChanged(Property2 data) {
		SceneEvent event = new SceneEvent(this, data);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageBlurred(event);
		}
	}

	void fireTitleChanged() {
		SceneEvent event = new SceneEvent(this);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageUpdated(event);
		}
	}

	void fireStyleChanged() {
		SceneEvent event = new SceneEvent(this);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageChanged(event);
		}
	}

	public void fireFontChanged() {
		SceneEvent event = new SceneEvent(this);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageInserted(event);
		}
	}

	/**
	 * The event's mode is the selected performer id, or -1 after clearing.
	 */
	void fireSelectionChanged() {
		SceneEvent event = new SceneEvent(this);
		event.setMode(this.selectedIndex);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageClosed(event);
		}
	}

	/**
	 * Figurine events use a SelectionEvent built from the loader; fireFigurineNamed also includes
	 * the file name.
	 */
	public void fireFigurineLoaded(FigurineLoader loader) {
		SelectionEvent event = new SelectionEvent(loader);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onItemAdded(event);
		}
	}

	public void fireFigurineNamed(FigurineLoader loader, String fileName) {
		SelectionEvent event = new SelectionEvent(loader, fileName);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onItemRemoved(event);
		}
	}

	public void fireFigurineChanged(FigurineLoader loader) {
		SelectionEvent event = new SelectionEvent(loader);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onItemSelected(event);
		}
	}

	public void fireFigurineUnloaded(FigurineLoader loader) {
		SelectionEvent event = new SelectionEvent(loader);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onItemMoved(event);
		}
	}

	public void fireFigurineReady(FigurineLoader loader) {
		SelectionEvent event = new SelectionEvent(loader);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onItemChanged(event);
		}
	}

	public void fireItemsChanged() {
		SceneEvent event = new SceneEvent(this);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageDeleted(event);
		}
	}

	/**
	 * Carries the page index and, as its handle, the computed list; markChanged sends page 0 with
	 * a null list.
	 */
	public void firePageRefresh(int pageIndex, SortedItemList computed) {
		SceneEvent event = new SceneEvent(this);
		event.setVertexIndex(pageIndex);
		event.setHandle(computed);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageLocked(event);
		}
	}

	public void fireEditTextures() {
		SceneEvent event = new SceneEvent(this);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageRenamed(event);
		}
	}

	public void markChanged() {
		firePageRefresh(0, null);
	}

	public void fireCopy() {
		SceneEvent event = new SceneEvent(this);
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			PageListenerAdapter listener = (PageListenerAdapter) iterator.next();
			listener.onPageUnlocked(event);
		}
	}

	/**
	 * Marks dirty and sends the point series again through fireFixedChanged; addProp, removeProp
	 * and removePropIfPresent end with it.
	 */
	public void fireDirty() {
		this.dirty = true;
		fireFixedChanged(this.ptab);
	}

	/**
	 * Marks dirty and sends the items event.
	 */
	public void fireEdit() {
		this.dirty = true;
		fireItemsChanged();
	}
}
