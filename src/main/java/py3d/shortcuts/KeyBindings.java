package py3d.shortcuts;

import app.license.IniFile;

import java.awt.Event;
import java.util.Vector;

import javax.swing.KeyStroke;

/**
 * This class reads keyboard key bindings and action associations (loaded
 * from the "map" section of an INI file, each entry reading
 * action=keyName keyCode), and provides tools to check such mappings.
 * All keys and actions are referred to as strings. Note that keys aren't
 * checked for duplicates here.
 */
public class KeyBindings {
	/**
	 * Holds Binding entries in file order; lookups scan linearly and return the first match, so a
	 * key code bound twice resolves to the earlier action.
	 */
	private Vector bindings = new Vector();
	
	public KeyBindings(String mapFile) {
		IniFile ini = new IniFile(mapFile); 
		String keyList[] = ini.keysOf("map");
		for (int i=0; i<keyList.length; i++) {
			String actionLabel = keyList[i];
			String keySpec = ini.getRaw("map", actionLabel, null);
			try {
				bindings.add(new Binding(actionLabel,keySpec));
			} catch (Exception e) { 
				System.out.println("Invalid map entry: "+actionLabel+"="+keySpec);
			}
		}
	}
//----------------------------------------------------------------- Query access
	/** 
	 * Gets an action label for a key code value (as reported by java.awt.event.KeyEvent).
	 */
	public String getLabel(int keyValue) {
		for (int i=0; i<bindings.size(); i++)
			if (entryAt(i).keyCode==keyValue)
				return entryAt(i).action;
		return null;
	}
	
	/** 
	 * Gets a key name for a key code value (as reported by java.awt.event.KeyEvent).
	 */
	public String getName(int keyValue) {
        for (int i=0; i<bindings.size(); i++)
                if (entryAt(i).keyCode==keyValue)
                        return entryAt(i).keyName;
        return null;
	}
	/** 
	 * Gets a key name for a keystroke.
	 */
	public String getNameForStroke(KeyStroke stroke) {
        return getName(stroke.getKeyCode());
	}
	
	
	/** gets the key code value for a key name */
	public int getCode(String theKey) {
		for (int i=0; i<bindings.size(); i++)
			if (entryAt(i).keyName.equalsIgnoreCase(theKey))
				return entryAt(i).keyCode;
		// -1 is the "not found" sentinel that parseStroke tests for; a stored code of -1 cannot be
		// told apart from a miss.
		return -1;
	}
	public String modifierPrefix(int state) {
		StringBuffer prefix = new StringBuffer();
		if ((state & Event.CTRL_MASK)!=0) { prefix.append("ctrl "); }
		if ((state & Event.ALT_MASK)!=0)  { prefix.append("alt "); }
		if ((state & Event.SHIFT_MASK)!=0) { prefix.append("shift "); }
		if ((state & Event.META_MASK)!=0) { prefix.append("command "); }
		return prefix.toString();
	}
	
	public String getModifierPrefix(KeyStroke stroke) { return modifierPrefix(stroke.getModifiers()); } 
	
	/**
	 * A key code with no binding yields the modifier text followed by "null", since getName
	 * returns null there.
	 */
	public String describe(KeyStroke stroke) {
		if (stroke==null) return "";
		int keyCode = stroke.getKeyCode();
		String keyName = getName(keyCode);
		String modifiers = getModifierPrefix(stroke);
		return modifiers+keyName;
	}
	public KeyStroke parseStroke(String stroke) {
		// break into words, to look for keywords corresponding to modifiers, and a key name:
		boolean getKeyOnly = false;
		String[] words = stroke.split(" ");
		int modifiers = 0;
		String keyName = null;
		int keyCode = -1;
		for (int i=0; i<words.length; i++) {
			String word = words[i];
			// A one-letter word is recorded here but keyName is never used afterwards; the key
			// still has to resolve through getCode in the chain below.
			if (word.length()==1) keyName = word;
			if (word.equals("typed")) getKeyOnly = true;
			else if (word.equals("shift")) modifiers |= Event.SHIFT_MASK;
			else if (word.equals("ctrl"))  modifiers |= Event.CTRL_MASK;
			else if (word.equals("control")) modifiers |= Event.CTRL_MASK;
			else if (word.equals("meta")) modifiers |= Event.META_MASK;
			else if (word.equals("command")) modifiers |= Event.META_MASK;
			else if (word.equals("alt")) modifiers |= Event.ALT_MASK;
			else if (keyCode == -1) keyCode = getCode(word);
		}
		// An empty string, or one made only of modifiers, returns null rather than a stroke.
		if (keyCode==-1) return null;
		return KeyStroke.getKeyStroke(keyCode, modifiers); 
	}
	
	/** Returns a list of key codes utilized by the bindings in this map  */
	public int[] getCodes() {
		int[] theCodes = new int[bindings.size()];
		for (int i=0; i<bindings.size(); i++)
			theCodes[i] = entryAt(i).keyCode;
		return theCodes;
	}
//------------------------------------------------------------------ Entry class
	class Binding {
		String action;
		String keyName;
		int keyCode;
		/** key is given as "keyName keyCode" */
		public Binding(String theAction, String key) throws Exception {
			this.action = theAction;
			// For example "F5 116" gives keyName "F5" and keyCode 116; text after a second space
			// is ignored.
			String[] theKey = key.split(" ");
			keyName = theKey[0];
			keyCode = Integer.parseInt(theKey[1]);
		}
	}
	
	private Binding entryAt(int i) { return (Binding) bindings.elementAt(i); }

}
