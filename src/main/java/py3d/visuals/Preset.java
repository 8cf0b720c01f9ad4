/*
 * Holds one visuals preset: an array of PerformerVisuals indexed by position, where gaps are null,
 * plus flags that pick which attribute groups the preset carries. It is stored in the IniFile of
 * its PresetList. Section name+".preset" holds the list of used indices and the flags, and each
 * non-null visual has its own name.index.vis section. save writes that layout, and load, run by
 * the name-only constructor, reads it back. clearUnset and clearSet reset the attribute groups
 * whose flag is off or on, respectively.
 */
package py3d.visuals;

import app.curve.PerformerVisuals;
import app.license.FileUtil;
import app.license.IniFile;

import java.util.Vector;

/**
 * Represents a Visuals Editor Preset.
 */
public class Preset {

	/**
	 * Source of the IniFile store; without it, load and save return at once.
	 */
	PresetList project;
	public String name;
	/**
	 * Position-indexed visuals; save skips null entries but keeps the indices of the others.
	 */
	private PerformerVisuals[] visuals;
	public int sequence = 0;
	public boolean uniform = false;
	public boolean hat = false;
	public boolean equipment = false;
	public boolean equipmentMoves = false;
	public boolean bodyMoves = false;
	public boolean facing = false;
	public boolean marching = false;
	public boolean holding = false;
	public boolean invertSequence = false;

	/**
	 * Builds a new array and a new PerformerVisuals from each non-null entry, keeping nulls at
	 * their positions, so replacing entries in the copy does not touch the source's array; the
	 * flags are copied field by field.
	 */
	public Preset(Preset preset) {
		project = preset.project;
		name = preset.name;

		visuals = new PerformerVisuals[preset.visuals.length];
		for (int ii = 0; ii < preset.visuals.length; ii++) {
			visuals[ii] = preset.visuals[ii] == null ? null : new PerformerVisuals(
					preset.visuals[ii]);
		}

		sequence = preset.sequence;
		uniform = preset.uniform;
		bodyMoves = preset.bodyMoves;
		hat = preset.hat;
		equipment = preset.equipment;
		equipmentMoves = preset.equipmentMoves;
		bodyMoves = preset.bodyMoves;
		facing = preset.facing;
		marching = preset.marching;
		holding = preset.holding;
		invertSequence = preset.invertSequence;
	}

	/**
	 * A single-visual preset, stored at position 0.
	 */
	public Preset(PresetList project, String name, PerformerVisuals visual) {
		this.project = project;
		this.name = FileUtil.cleanName(name);
		visuals = new PerformerVisuals[1];
		visuals[0] = visual;
	}

	/**
	 * The vector's order becomes the positions; Vector.copyInto throws ArrayStoreException if an
	 * element is not a PerformerVisuals.
	 */
	public Preset(PresetList project, String name, Vector list) {
		this.project = project;
		this.name = FileUtil.cleanName(name);
		visuals = new PerformerVisuals[list.size()];
		list.copyInto(visuals);
	}

	/**
	 * Reads the visuals and flags from the project's store under the cleaned name; with no
	 * project, load returns at once and visuals stays unset.
	 */
	public Preset(PresetList project, String name) {
		this.project = project;
		this.name = FileUtil.cleanName(name);
		load();
	}

	private void load() {
		if (project == null) {
			return;
		}
		IniFile nm = project.getFileStore();
		String firstKey = presetKey();

		// Array length is the last stored index plus one, which relies on save's ascending order;
		// for example, keys "0", "2", "5" give length 6, with positions 1, 3 and 4 left null.
		String[] keys = nm.getStringArray(firstKey, "visuals");
		visuals = new PerformerVisuals[Integer.parseInt(keys[keys.length - 1]) + 1];
		for (int ii = 0; ii < visuals.length; ii++) {
			visuals[ii] = null;
		}
		for (int ii = 0; ii < keys.length; ii++) {
			int pos = Integer.parseInt(keys[ii]);
			visuals[pos] = new PerformerVisuals(nm, visualKey(pos));
		}

		// Missing flags default to false and a missing sequence to 0.
		sequence = nm.getInt(firstKey, "sequence", 0);
		uniform = nm.getBoolean(firstKey, "uniform", false);
		hat = nm.getBoolean(firstKey, "hat", false);
		equipment = nm.getBoolean(firstKey, "equipment", false);
		equipmentMoves = nm.getBoolean(firstKey, "equipmentMoves", false);
		bodyMoves = nm.getBoolean(firstKey, "bodyMoves", false);
		facing = nm.getBoolean(firstKey, "facing", false);
		marching = nm.getBoolean(firstKey, "marching", false);
		holding = nm.getBoolean(firstKey, "holding", false);
		invertSequence = nm.getBoolean(firstKey, "invertSequence", false);
	}

	public void save() {
		if (project == null) {
			return;
		}

		IniFile nm = project.getFileStore();
		// num advances for every position, including nulls, so indices survive a round trip; for
		// example, [a, null, b] stores keys "0" and "2" with sections name.0.vis and name.2.vis.
		int num = 0;
		Vector keys = new Vector();
		for (PerformerVisuals vis : visuals) {
			if (vis != null) {
				keys.add(num + "");
				vis.saveTo(nm, visualKey(num));
			}
			num++;
		}

		String firstKey = presetKey();

		nm.setVector(firstKey, "visuals", keys);
		nm.setInt(firstKey, "sequence", sequence);
		nm.setBoolean(firstKey, "uniform", uniform);
		nm.setBoolean(firstKey, "hat", hat);
		nm.setBoolean(firstKey, "equipment", equipment);
		nm.setBoolean(firstKey, "equipmentMoves", equipmentMoves);
		nm.setBoolean(firstKey, "bodyMoves", bodyMoves);
		nm.setBoolean(firstKey, "facing", facing);
		nm.setBoolean(firstKey, "marching", marching);
		nm.setBoolean(firstKey, "holding", holding);
		nm.setBoolean(firstKey, "invertSequence", invertSequence);
	}

	/**
	 * For example, the name "Opener" gives "Opener.preset".
	 */
	private String presetKey() {
		return name + ".preset";
	}

	/**
	 * For example, visualKey(2) on "Opener" gives "Opener.2.vis".
	 */
	private String visualKey(int pos) {
		return name + "." + pos + ".vis";
	}

	@Override
	public String toString() {
		return name;
	}

	public PerformerVisuals[] getVisuals() {
		return visuals;
	}

	// Return value is not a copy, so be careful!
	public PerformerVisuals getVisual(int pos) {
		// Negative or past-the-end positions give null, as do gaps.
		return pos < 0 | pos >= visuals.length ? null : visuals[pos];
	}

	public PerformerVisuals getVisualCopy(int pos) {
		PerformerVisuals result = getVisual(pos);

		// The copy is passed through clearUnset, so only the flagged groups keep their values, and
		// the stored visual is left unchanged.
		return result == null ? null : clearUnset(new PerformerVisuals(result));
	}

	/**
	 * Resets, in place, each attribute group whose flag is false to the defaults used below, and
	 * returns the same object; null passes through. With only hat set, everything the flags cover
	 * except the hat type is reset.
	 */
	public PerformerVisuals clearUnset(PerformerVisuals pv) {
		if (pv == null) {
			return null;
		}

		if (!uniform) {
			pv.setBodyType(0);
		}
		if (!hat) {
			pv.setHatType(0);
		}
		if (!equipment) {
			pv.setEquipmentGroup(0);
			pv.setEquipmentType(0);
		}
		if (!equipmentMoves) {
			pv.setEquipmentMovement(0);
			pv.setEquipmentMoveCounts(127);
		}
		if (!bodyMoves) {
			pv.setBodyMovement(0);
			pv.setBodyMoveCounts(127);
		}
		if (!facing) {
			pv.setFaceAngle(Float.MAX_VALUE);
			pv.setFaceDirection(0);
			pv.setFaceMoveCounts(127);
			pv.setFaceStyle(0);
		}
		if (!holding) {
			pv.setStandStyle(0);
		}
		if (!marching) {
			pv.setWalkPace(0);
			pv.setWalkStyle(0);
		}

		return pv;
	}

	/**
	 * Mirror of clearUnset: resets, in place, the groups whose flag is true and leaves the rest;
	 * with only hat set, only the hat type is reset.
	 */
	public PerformerVisuals clearSet(PerformerVisuals pv) {
		if (pv == null) {
			return null;
		}

		if (uniform) {
			pv.setBodyType(0);
		}
		if (hat) {
			pv.setHatType(0);
		}
		if (equipment) {
			pv.setEquipmentGroup(0);
			pv.setEquipmentType(0);
		}
		if (equipmentMoves) {
			pv.setEquipmentMovement(0);
			pv.setEquipmentMoveCounts(127);
		}
		if (bodyMoves) {
			pv.setBodyMovement(0);
			pv.setBodyMoveCounts(127);
		}
		if (facing) {
			pv.setFaceAngle(Float.MAX_VALUE);
			pv.setFaceDirection(0);
			pv.setFaceMoveCounts(127);
			pv.setFaceStyle(0);
		}
		if (holding) {
			pv.setStandStyle(0);
		}
		if (marching) {
			pv.setWalkPace(0);
			pv.setWalkStyle(0);
		}

		return pv;
	}
}
