/*
 * Holds a text source as an in-memory list of lines read once at construction, and hands them out
 * through a cursor that skips empty lines. Lines can be inserted or removed in place, and
 * insertEntry formats a section, key and value into one line before inserting it. None of these
 * edits move the cursor.
 */
package py3d.wizard;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * A line based reader that loads a whole text file into memory
 * and walks through its non-empty lines with a line pointer.
 */
public class IniFile {

    private URL source;
    private Vector lines = new Vector();
    /**
     * Index of the line last returned by nextLine or firstLine; -1 means before the first line.
     */
    private int lineIndex = -1;



    /*
     * Creates an Empty IniFile.
     */
    public IniFile() {
    };



    /*
     * Creates an IniFile, loads 'source' and
     * intialises the line pointer by positioning the
     * pointer before the first line.
     */
    public IniFile(URL source) throws Exception {
        this.source = source;
        load();
    }



    public IniFile(String location) throws Exception {
        source = new URL("file:" + location);
        load();
    }




    private void load() throws Exception {
        InputStream inputStream = source.openStream();
        // Reads with the platform default charset, since InputStreamReader is given none.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        lines.removeAllElements();
        while ((line = reader.readLine()) != null) {
            lines.addElement(line);
        }
        inputStream.close();
    }




    private String lineAt(int index) {
        return (String)lines.elementAt(index);
    }



    public String nextLine() {
        int cur = lineIndex + 1;
        // At the end the cursor stays on the last line and null is returned. Empty lines are
        // skipped by recursion, but a line of spaces is not empty and is returned.
        if (cur >= lines.size()) return null;
        lineIndex = cur;
        String line = lineAt(lineIndex);
        return ((line.length() == 0) ? nextLine() : line);
    }



    public String firstLine() {
        lineIndex = -1;
        return nextLine();
    }



    public int getLineIndex() {
        return lineIndex;
    }




    public String getSourcePath() {
        return source.getPath();
    }



    /** Returns the script name from a leading 'script=' line, or the default string otherwise */
    @Override
    public String toString() {
        String programName = super.toString();
        if (lines.size() == 0) return programName;
        String line = lineAt(0);
        line = line.trim();
        programName = line + '/';
        final String prefix = "script=";
        // The prefix check ignores case, but the returned name keeps its case: 'SCRIPT=Demo/x'
        // gives 'Demo', and 'script=demo' gives 'demo' through the appended slash.
        if (!programName.toLowerCase().startsWith(prefix)) return super.toString();
        int endPos = programName.indexOf('/');
        programName = programName.substring(prefix.length(), endPos);
        return programName;
    }



    public void removeLine(int lineIndex) {
        // Out-of-range indexes are ignored. The parameter hides the cursor field, so the cursor is
        // not adjusted.
        if (lineIndex >= lines.size() | lineIndex < 0) return;
        lines.removeElementAt(lineIndex);
    }



    public void insertLine(int lineIndex, String line) {
        lines.insertElementAt(line, lineIndex);
    }



    public void insertEntry(int lineIndex, String section, String key, String value) {
        StringBuffer buff = new StringBuffer();
        if (section == null) section = "";
        if (section.length() > 0) section = section.trim().toUpperCase() + ':';
        while (section.length() < 12) section += ' ';
        buff.append(section);
        buff.append(key.trim().toUpperCase());
        buff.append('=');
        buff.append(value.trim());
        insertLine(lineIndex, buff.toString());
    }



}
