package app.license;

import java.net.URL;
import java.util.Vector;

/**
* Reads a list of entries, one per section, from an ini file so that it can be stepped through
* with hasNext(), next(), and the list can be reset().
*/
public class EntryList extends Vector {

	// This is for keeping track of where we are in the sequence
	private int index;

	/**
	* Creates the list from the ini file supplied as a URL
	* @param url URL of the ini file
	*/
	public EntryList(URL url) {
		index = 0;
		IniFile ini = new IniFile(url);
		// Each section becomes one entry, in the order sectionNames returns.
		String[] tokens = ini.sectionNames();
		for(int i = 0; i < tokens.length; i++) {
			this.add(new EmailSettings(ini, tokens[i]));
			}
	}
	/**
	* Returns the indexed element in the sequence
	* @param entryIndex The current position in the list stack
	* @return An EmailSettings object
	*/
	public EmailSettings getEntry(int entryIndex){
		return (EmailSettings) elementAt(entryIndex);
		}
	/**
	* Returns the entry at the current index and steps the index forward by one
	* @return The next email settings entry
	*/
	public EmailSettings next() {
		// Throws ArrayIndexOutOfBoundsException past the end; check hasNext() first.
		EmailSettings es = this.getEntry(index);
		index++;
		return es;
		}
	public void reset() {
		index = 0;
		}
	public boolean hasNext() {
		return index <= this.size()-1 ? true : false;
		}
	public EmailSettings findEntry(String owner) {
		for (int i = 0; i < this.size(); i++) {
			// Names match ignoring case; the first match wins and null means none.
			if (this.getEntry(i).getName().equalsIgnoreCase(owner)) return this.getEntry(i);
			}
		return null;
	}
}
