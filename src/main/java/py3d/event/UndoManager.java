package py3d.event;

import app.curve.Drill;
import app.curve.PageListenerAdapter;
import app.curve.SceneEvent;
import app.axis.GridView;
import app.license.FileUtil;
import py3d.WorkspaceView;
import py3d.anchor.SelectionListener;
import py3d.anchor.TimelinePanel;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.DrawTool;
import py3d.bridge.routing.ToolButton;
import py3d.editor.DrawingEditor;
import py3d.editor.Layer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.swing.JOptionPane;

public class UndoManager {
	
	// Private variables that hold internal data objects
	// -------------------------------------------------

	private Application project;

	private Vector listeners = new Vector();
	private Drill document;

	private SnapshotList undoList = new SnapshotList();
	private SnapshotList redoList = new SnapshotList();
	private ViewChangeEvent lastEvent;

	private DrawingEditor editor;
	private Snapshot snapshot = null;

	// Constants
	public static final boolean USE_MEMORY = true;

	// Variables
	private boolean inMemory = USE_MEMORY;

	private long lastActionId = -1;
	public static final int NO_ID = -1;

	/** This is a temporary buffer used by the compression methods. */
	private byte[] buffer = new byte[32768];

	/** Compress bytes that are stored in the RAM **/
	public byte[] compress(byte[] b) {
		ByteArrayOutputStream out = null;
		Deflater compressor = new Deflater();
		compressor.setLevel(Deflater.BEST_SPEED);
		compressor.setInput(b);
		compressor.finish();
		// Create an expandable byte array to hold the compressed data
		out = new ByteArrayOutputStream();
		try {
			// The output buffer is drained until the deflater reports finished. Any exception is
			// ignored, so a failure returns only the bytes written so far.
			while (!compressor.finished()) {
				int len = compressor.deflate(buffer);
				out.write(buffer, 0, len);
			}
		} catch (Exception exc) {

		} finally {
			// Close the output stream
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception exc) {
			}
		}
		// Return compressed
		return out.toByteArray();
	}

	/** Uncompress the bytes that are stored in the RAM */
	public byte[] decompress(byte[] b) {
		ByteArrayOutputStream out = null;
		Inflater decompressor = new Inflater();
		decompressor.setInput(b);
		// Decompress the bytes
		// Create an expandable byte array to hold the decompressed data
		out = new ByteArrayOutputStream();
		// Decompress the data
		try {
			// Zero-length reads are possible while inflating. If the input is truncated,
			// finished() may never become true and this loop does not end.
			while (!decompressor.finished()) {
				int len = decompressor.inflate(buffer);
				out.write(buffer, 0, len);
			}
		} catch (Exception exc) {

		} finally {
			// Close the output stream
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception exc) {
			}
		}
		// Return uncompressed
		return out.toByteArray();
	}

	// Initiation method
	// -----------------

	public UndoManager(final Application project, Drill document,
			DrawingEditor editor, GridView view) {
		this.document = document;
		this.project = project;
		this.editor = editor;
		document.addListener(new PageListenerAdapter() {
			@Override
			public void onPageAdded(SceneEvent e) {
				reset();
			}

			@Override
			public void onPageMoved(SceneEvent e) {
				// Moving a page clears all history and then records the new arrangement as the
				// first entry.
				reset();
				takeNewSnapshot(this, StringResources
						.getText("MainMenu.10"));
			}
		});

	}

	public void watchSelection(WorkspaceView workspace) {
		workspace.getCanvas().addTrackListener(new SelectionListener() {
			@Override
			public void onStop(ViewChangeEvent e) {
				// Only events from a TimelinePanel are kept, because applyState casts the stored
				// event's source to TimelinePanel.
				if(TimelinePanel.class.isInstance(e.getSource()))
					lastEvent = e;
			}
			@Override
			public void onRemove(ViewChangeEvent e) {
				if(TimelinePanel.class.isInstance(e.getSource()))
					lastEvent = e;
			}
		});
	}
	
	// UndoManager implementation
	// --------------------------

	private int findUndoIndex(long snapshotId) {
		if (snapshotId != NO_ID) {
			for (int idx = undoList.size() - 1; idx >= 0; idx--) {
				if (((Snapshot) undoList.elementAt(idx)).id == snapshotId) {
					return idx;
				}
			}
		}
		return -1;
	}

	private int findRedoIndex(long snapshotId) {
		if (snapshotId != NO_ID) {
			for (int idx = redoList.size() - 1; idx >= 0; idx--) {
				if (((Snapshot) redoList.elementAt(idx)).id == snapshotId) {
					return idx;
				}
			}
		}
		return -1;
	}

	private boolean containsSnapshot(UndoManager.Snapshot snapshot) {
		if (findUndoIndex(snapshot.id) != -1) {
			return true;
		} else {
			return false;
		}
	}

	private UndoManager.Snapshot pushUndo(UndoManager.Snapshot snapshot) {
		if (snapshot == null) {
			return null;
		}
		undoList.add(snapshot);
		// Keep at most 100 undo entries, removing the oldest from the front.
		while (undoList.size() > 100) {
			((UndoManager.Snapshot) undoList.remove(0)).release();
		}
		// After the count cap, also drop the oldest entries until the total held bytes are at most
		// 75 MB (78643200 bytes). Each removed snapshot is released, so its disk files are deleted
		// when not kept in memory.
		while (undoList.totalBytes() > 75 * 1024 * 1024) {
			((UndoManager.Snapshot) undoList.remove(0)).release();
		}
		return snapshot;
	}

	private UndoManager.Snapshot newSnapshot(long snapshotId, Object target,
			String label) {
		try {
			return pushUndo(new UndoManager.Snapshot(snapshotId, target, label));
		} catch (IOException e) {
			JOptionPane.showMessageDialog(project.getDialogs().getFrame(),
					"Unable to write undo file.\nError: " + e.getMessage());
		}
		return null;
	}

	private void pushRedo(UndoManager.Snapshot snapshot) {
		if (snapshot == null) {
			return;
		}
		this.redoList.add(snapshot);
	}

	private UndoManager.Snapshot popRedo() {
		if (redoList.isEmpty()) {
			return null;
		}
		UndoManager.Snapshot snapshot = (UndoManager.Snapshot) redoList
				.lastElement();
		pushUndo(snapshot);
		redoList.remove(snapshot);

		if (!redoList.isEmpty()) {
			// Redo pops group entries: while the next redo entry shares its id with the snapshot
			// just moved, it is moved as well, so a group is redone in one step.
			if (((UndoManager.Snapshot) redoList.lastElement()).id == snapshot.id) {
				return popRedo();
			}
		}

		// A redo ends any undo group, so the next undo does not merge entries.
		lastActionId = NO_ID;

		return snapshot;
	}

	private UndoManager.Snapshot popUndo() {
		if (undoList.isEmpty()) {
			return null;
		}
		UndoManager.Snapshot snapshot = (UndoManager.Snapshot) undoList
				.lastElement();
		pushRedo(snapshot);
		undoList.remove(snapshot);

		if (!undoList.isEmpty()) {
			// Undo pops group entries: while the popped snapshot has the id of the last action,
			// keep popping so every entry saved under that id is undone together. The recursion
			// stops once the undo list is empty.
			if (lastActionId == snapshot.id) {
				return popUndo();
			}
		}

		// Only a snapshot without a redo slot records its id as the last action, so only entries
		// taken before a change, and not ones with an after-change state, start a group.
		if (!snapshot.hasRedoSlot()) {
			lastActionId = snapshot.id;
		}

		return snapshot;
	}

	private UndoManager.Snapshot peekUndo() {
		return undoList.isEmpty() ? null
				: (UndoManager.Snapshot) undoList.lastElement();
	}

	public void reset() {
		undoList.clear();
		redoList.clear();
		FileUtil.clearDirectory(this.project.getPreferences().getUndoDir());
		notifyChanged();
	}

	public void discardSnapshot() {
		// A saved snapshot now belongs to the undo list, so only an unsaved one has its files
		// released here.
		if (hasSnapshot() && !snapshot.saved) {
			snapshot.release();
		}
		snapshot = null;
	}

	public boolean hasSnapshot() {
		return snapshot != null;
	}

	public long takeSnapshot(Object target, String label) {
		discardSnapshot();
		try {
			snapshot = new UndoManager.Snapshot(target, label);
			return snapshot.id;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(project.getDialogs().getFrame(),
					"Unable to take a snapshot.\nError: " + e.getMessage());
			return -1;
		}
	}

	public boolean saveSnapshot(boolean saveRedo) {
		if (!hasSnapshot()) {
			System.out.println("No snapshot was taken to save.");
			return false;
		}
		// A pending snapshot that is already on the undo list is not pushed twice.
		if (containsSnapshot(snapshot)) {
			return false;
		}
		if (saveRedo) {
			snapshot.saveRedo();
		}
		pushUndo(snapshot);
		snapshot.saved = true;
		// Saving a fresh action ends any group, so the next undo does not merge with older
		// entries.
		lastActionId = NO_ID;
		notifyChanged();
		return true;
	}

	public boolean recallSnapshot(boolean allowReposition) {
		if (!hasSnapshot()) {
			System.out.println("No snapshot was taken to recall.");
			return false;
		}
		try {
			snapshot.restore(allowReposition);
			notifyRecall(snapshot);

		} catch (IOException e) {
			JOptionPane.showMessageDialog(project.getDialogs().getFrame(),
					"Unable to recall the snapshot.\nError: " + e.getMessage());
		}
		return true;
	}

	public long setSnapshot(long snapshotId, Object target, String label) {
		// Reusing an id replaces the earlier undo entry with that id rather than stacking a second
		// one beside it.
		int idx = findUndoIndex(snapshotId);
		if (idx != -1) {
			((UndoManager.Snapshot) undoList.remove(idx)).release();
		}
		UndoManager.Snapshot snapshot = newSnapshot(snapshotId, target, label);
		if (snapshot == null) {
			return -1;
		}
		// A new snapshot starts a new history branch, so all redo entries are dropped and the
		// grouping id is cleared.
		redoList.clear();
		lastActionId = NO_ID;
		notifyChanged();
		return snapshot.id;
	}

	public long takeNewSnapshot(Object target, String label) {
		return setSnapshot(NO_ID, target, label);
	}

	public boolean hasRedoFor(long snapshotId) {
		int idx = findUndoIndex(snapshotId);
		return idx == -1 ? false
				: ((UndoManager.Snapshot) undoList.elementAt(idx)).hasRedoSlot();
	}

	public boolean undo(boolean allowReposition) {
		if (undoList.isEmpty()) {
			return false;
		}
		// With allowReposition the top entry is only peeked, so it stays on the undo list and can
		// be restored again. Without it the entry moves to the redo list. Either way the
		// before-change slot is restored, repositioning the cursor only when allowed.
		UndoManager.Snapshot snapshot = allowReposition ? peekUndo()
				: popUndo();
		notifyChanged();
		try {
			snapshot.restore(allowReposition);
			notifyUndo(snapshot);
			return true;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(project.getDialogs().getFrame(),
					"Unable to recall the undo.\nError: " + e.getMessage());
		}
		return false;
	}

	public boolean undoLast() {
		return undo(false);
	}

	public boolean redo() {
		if (redoList.isEmpty()) {
			return false;
		}
		UndoManager.Snapshot snapshot = popRedo();
		notifyChanged();
		try {
			// Redo reads the after-change slot when one was saved, else it falls back to the
			// before-change slot.
			snapshot.switchSlot(false);
			notifyRedo(snapshot);
			return true;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(project.getDialogs().getFrame(),
					"Unable to recall the redo.\nError: " + e.getMessage());
		}
		return false;
	}

	public boolean removeSnapshot(long id) {
		boolean removed = false;
		int idx = findUndoIndex(id);
		if (idx != -1) {
			undoList.remove(idx);
			removed = true;
		}
		idx = findRedoIndex(id);
		if (idx != -1) {
			redoList.remove(idx);
			removed = true;
		}
		if (removed) {
			notifyChanged();
		}
		return removed;
	}

	public void printStatus(String message) {
		System.out.println("UndoManager Status...");
		System.out.println("   " + message);
		System.out.println("   Undo List: " + undoList);
		int cnt = 0;
		// The counter is advanced in the for header, so the listing starts numbering at 1.
		for (Iterator iter = undoList.iterator(); iter.hasNext(); cnt++) {
			UndoManager.Snapshot snapshot = (UndoManager.Snapshot) iter.next();
			System.out.println("      " + (cnt + 1) + "." + snapshot.label);
		}
		System.out.println("   Redo List: " + redoList);
		cnt = 0;
		for (Iterator iter = redoList.iterator(); iter.hasNext(); cnt++) {
			UndoManager.Snapshot snapshot = (UndoManager.Snapshot) iter.next();
			System.out.println("      " + (cnt + 1) + "." + snapshot.label);
		}
	}

	private class SnapshotList extends Vector {
		public int totalBytes() {
			int bytes = 0;
			for (Iterator iter = iterator(); iter.hasNext();) {
				UndoManager.Snapshot snapshot = (UndoManager.Snapshot) iter
						.next();
				bytes += snapshot.totalBytes();
			}
			return bytes;
		}

		@Override
		public String toString() {
			return size() + " items (" + totalBytes() + " bytes)";
		}
	}

	/**
	 * A Snapshot represents a "snapshot" of the current state of the project.
	 * It maintains references to an undo and a redo slot, held in memory or in
	 * disk files. These represent the state before a document change and the
	 * state after the document change.
	 */
	public class Snapshot {
		private int currentSlot = 0;
		private int otherSlot = 1;
		private long id;
		private UndoManager.Snapshot.SnapshotSlot[] slots = new UndoManager.Snapshot.SnapshotSlot[2];
		private String label;
		private Object target;
		private ViewChangeEvent event;
		private Layer undoState;
		private Layer redoState;
		private boolean saved = false;

		public Snapshot(long id, Object target, String label)
				throws IOException {
			if (id == NO_ID) {
				// With no id given, the current time in milliseconds is used, so two snapshots
				// taken in the same millisecond share an id and are treated as one group.
				id = System.currentTimeMillis();
			}
			this.id = id;
			this.label = label;
			this.target = target;

			// Capture the state of the canvas. Let the current timeline know
			// where the cursor is positioned and which page is being viewed.
			this.event = lastEvent;

			// Capture copies of both selection sets.
			this.undoState = editor.selectedShapes.copyItems();
			this.redoState = editor.highlightedShapes.copyItems();

			// Capture the current state of the drill file in the first slot.
			this.slots[this.currentSlot] = new SnapshotSlot(
					project.getPreferences().getUndoPath(this.id + ".udo"));
			// The before-change state always goes in slot 0. The redo slot is filled later by
			// saveRedo.
			writeSlot(slots[0]);
		}

		public Snapshot(Object target, String label) throws IOException {
			this(NO_ID, target, label);
		}

		public int totalBytes() {
			int amount = 0;
			for (SnapshotSlot slot : slots) {
				if (slot != null && slot.data != null) {
					amount += slot.data.length;
				}
			}
			return amount;
		}

		private void writeSlot(UndoManager.Snapshot.SnapshotSlot slot)
				throws IOException {
			long t = System.currentTimeMillis();

			if (inMemory) {
				ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
				DataOutputStream memory = new DataOutputStream(memoryStream);

				// Write to the object stream
				document.writeV7(memory, 7, false);

				// Store the data
				slot.store(memoryStream.toByteArray());

				// Update modification status
				document.dirty = slot.wasModified;

				// Close the in memory stream
				memory.close();

				// Diagnostics
				System.out.println("UndoManager.writeDrillFile to RAM: "
						+ (System.currentTimeMillis() - t) + " msec.");
			} else {
				// Create the directories if they do not yet exist.
				(new File(slot.fileName)).getParentFile().mkdirs();
				DataOutputStream drill = new DataOutputStream(
						new FileOutputStream(slot.fileName));

				document.writeV7(drill, 7, true);

				// Update modification status
				document.dirty = slot.wasModified;

				// Close the drill stream
				drill.close();

				// Diagnostics
				System.out.println("UndoManager.writeDrillFile to DISK: "
						+ (System.currentTimeMillis() - t) + " msec.");
			}
		}

		public void readSlot(UndoManager.Snapshot.SnapshotSlot slot)
				throws IOException {
			long t = System.currentTimeMillis();

			StringBuffer failed = new StringBuffer("UndoManager.readDrillFile to ");
			if (inMemory) {
				// Read the data
				byte[] data = slot.load();

				// Use memory to read the drill document
				ByteArrayInputStream memoryStream = new ByteArrayInputStream(data);
				DataInputStream memory = new DataInputStream(memoryStream);

				// Read from the object stream
				document.readDrill(memory, 7, false);

				// Close the in memory stream
				memory.close();

				// Diagnostic message
				failed.append("RAM");
			} else {
				DataInputStream drill = new DataInputStream(new FileInputStream(
						slot.fileName));

				// Read from the object stream
				document.readDrill(drill, 7, true);

				// Close the drill stream
				drill.close();

				// Diagnostic message
				failed.append("DISK");
			}

			// Relink the external files and time it.
			long s = System.currentTimeMillis();
			// The slot file name is passed even in memory mode, where no file is ever written for
			// it.
			project.getViewManager().checkFileReferences(document, slot.fileName, true);
			long f = System.currentTimeMillis() - s;

			// Update modification status
			document.dirty = slot.wasModified;
			document.fireCopy();

			// Diagnostic message
			long e = System.currentTimeMillis();
			failed.append(": " + (e - t)
					+ " msec. (findExternalFile=" + f + " msec.)");
			System.out.println(failed.toString());
		}

		private void applyState(boolean allowReposition) {
			if (allowReposition && event != null) {
				// Reposition the cursor on the canvas in the TimelinePanel
				TimelinePanel panel = (TimelinePanel) event
						.getSource();
				panel.setMarkerPositions(event.getColumn(),
						event.getRow(), event.getPageIndex());
				panel.refreshCursor();
			}
			editor.selectedShapes.copyFrom(undoState);
			editor.highlightedShapes.copyFrom(redoState);
			if (target != null) {
				// For a DrawTool target, the pending selection is set from the redo-side copy,
				// replacing the undo-side copy that was applied just above.
				if (DrawTool.class.isAssignableFrom(target.getClass())) {
					editor.selectedShapes.copyFrom(redoState);
				}
				if (ToolButton.class.isAssignableFrom(target.getClass())) {
					((ToolButton) target).activate();
				}
			}
		}

		public void restore(boolean allowReposition) throws IOException {
			readSlot(slots[currentSlot]);
			applyState(allowReposition);
		}

		private boolean hasRedoSlot() {
			return slots[otherSlot] != null;
		}

		public void switchSlot(boolean allowReposition) throws IOException {
			if (hasRedoSlot()) {
				readSlot(slots[otherSlot]);
			} else {
				readSlot(slots[currentSlot]);
			}
			applyState(allowReposition);
		}

		public void release() {
			// Memory-held slots have no files, so there is nothing to delete.
			if (inMemory) {
				return;
			}
			FileUtil.deleteFile(slots[currentSlot].fileName);
			if (hasRedoSlot()) {
				FileUtil.deleteFile(slots[otherSlot].fileName);
			}
		}

		public String getLabel() {
			return this.label;
		}

		public boolean saveRedo() {
			this.slots[this.otherSlot] = new SnapshotSlot(
					project.getPreferences().getUndoPath(this.id + ".rdo"));
			try {
				this.writeSlot(this.slots[this.otherSlot]);
				return true;
			} catch (IOException e) {
				JOptionPane.showMessageDialog(project.getDialogs()
						.getFrame(), "Unable to write redo file.\nError: " + e
						.getMessage());
			}
			return false;
		}

		/**
		 * The SnapshotSlot encapsulates methods that load and store a compressed byte
		 * array in main memory. It uses a reference to UndoManager to have access to
		 * the compress and decompress methods that got implemented there.
		 */
		private class SnapshotSlot {
			String fileName = null;
		   private byte[] data = null;
		   boolean wasModified = false;
		   
		   public SnapshotSlot(String fn) {
		      fileName = fn;
		      wasModified = document.dirty;
		   }
		   
		   public void store(byte[] bytes){
		      data = compress(bytes);
		   }
		
		   public byte[] load() {
		      return decompress(data);
		   }
		}

	}

	// Event management
	// ----------------

	public synchronized void addListener(PathListener p) {
		listeners.addElement(p);
	}

	public synchronized void removeListener(PathListener p) {
		listeners.removeElement(p);
	}

	private void notifyUndo(UndoManager.Snapshot snapshot) {
		PathEvent e = new PathEvent(this, snapshot,
				null);
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			PathListener l = (PathListener) iter.next();
			l.onSegmentRemoved(e);
		}
		document.fireCopy();
	}

	private void notifyRecall(UndoManager.Snapshot snapshot) {
		PathEvent e = new PathEvent(this, snapshot,
				null);
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			PathListener l = (PathListener) iter.next();
			l.onSelectionChanged(e);
		}
		document.fireCopy();
	}

	private void notifyRedo(UndoManager.Snapshot snapshot) {
		PathEvent e = new PathEvent(this, null,
				snapshot);
		for(Iterator iter = listeners.iterator(); iter.hasNext();) {
			PathListener l = (PathListener) iter.next();
			l.onSegmentChanged(e);
		}
		document.fireCopy();
	}

	private void notifyChanged() {
		PathEvent e = new PathEvent(this,
				undoList.isEmpty() ? null
						: (UndoManager.Snapshot) undoList.lastElement(),
				redoList.isEmpty() ? null
						: (UndoManager.Snapshot) redoList.lastElement());
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			PathListener l = (PathListener) iter.next();
			l.onSegmentAdded(e);
		}
	}

	// Implementation of static public util methods
	// --------------------------------------------

	public static String formatRange(int from, int to) {
		int max = Math.max(from, to);
		int min = Math.min(from, to);
		// Gives " <text> 5" when from equals to, and " <text> (3-7)" for 7 and 3 in either order.
		return (min == max) ? " "
				+ StringResources.getText("undo.UndoManager.0") + " " + min
				: " " + StringResources.getText("undo.UndoManager.0") + " (" + min
						+ "-" + max + ")";
	}

}
