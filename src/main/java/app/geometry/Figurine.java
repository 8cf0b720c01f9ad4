package app.geometry;

import app.license.FileUtil;
import app.license.IniFile;

import java.awt.Color;
import java.awt.Image;

/**
 * One figurine file (.fig): a settings file that names the figurine, lists the cast symbols it
 * stands for and keeps the colour of each of its parts.
 */
public class Figurine {
	private IniFile file;
	private boolean changed = false;
	private boolean refreshing = false;

	public Figurine(String path) {
		file = new IniFile(path);
	}

	/** The display name kept in a figurine file, or the file's own name when it has none. */
	public static String readName(IniFile fig) {
		String name = getName(fig);
		// An empty name falls back to the file's display name. With no URL, an empty path is
		// passed instead of null.
		return name.length() > 0 ? name : FileUtil.getDisplayName(fig.getUrl() == null ? "" : fig.getUrl().getPath());
	}

	public static String getName(IniFile fig) {
		return fig.getRaw("Figurine", "Name", "");
	}

	/** The cast symbols the figurine stands for. */
	public static String getSymbols(IniFile fig) {
		return fig.getRaw("Figurine", "Symbols", "");
	}

	public int getNumber() {
		return file.getInt("Figurine", "Number", 0);
	}

	public void setNumber(int number) {
		file.setInt("Figurine", "Number", number);
		// Every setter sets changed, so save knows there is something to write.
		changed = true;
	}

	public String getPath() {
		return file.getRaw("Figurine", "Model", "");
	}

	public void setPath(String path) {
		file.putRaw("Figurine", "Model", path);
		changed = true;
	}

	public boolean isReadOnly() {
		return file.getBoolean("Figurine", "ReadOnly", false);
	}

	public boolean isOverridden() {
		return file.getBoolean("Figurine", "Override", false);
	}

	public void setOverridden(boolean overridden) {
		file.setBoolean("Figurine", "Override", overridden);
		changed = true;
	}

	/** The colour of a part, or null when the part keeps the model's own colour. */
	public Color getPartValue(String part) {
		return file.getColor("Parts", part, null);
	}

	/** Sets the colour of a part; null gives the part back the model's own colour. */
	public void applyPart(String part, Color color) {
		// Removing the key is how a part returns to the model's colour; getPartValue then gives
		// null.
		if (color == null)
			file.removeKey("Parts", part);
		else
			file.setColor("Parts", part, color);
		changed = true;
		// A part change also sets refreshing, unlike the other setters.
		refreshing = true;
	}

	public String[] getParts() {
		return file.keysOf("Parts");
	}

	/** The rendered view of a slot; none is drawn here, so there is no image. */
	public Image getSlotImage(int slot) {
		return null;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public boolean hasChanges() {
		return changed;
	}

	public void save() {
		// changed is cleared only when tryRefresh succeeds, so a failed save is tried again on the
		// next call. Without changes nothing is written.
		if (changed && file.tryRefresh())
			changed = false;
	}

	@Override
	public String toString() {
		// FigurineLoader matches its name filter against this text, so this text decides which
		// figurines a loader keeps.
		return readName(file);
	}
}
