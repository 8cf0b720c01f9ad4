package app.curve;

import app.license.FileUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Audio name and timing values of a drill.
 */
public class Property2 extends Vector {

    public static final int TYPE_A = 1;
    public static final int TYPE_B = 2;
    public static final int TYPE_C = 3;

    private Drill owner;

    /**
     * Index into the values. clearValues leaves it at -1 until rewind sets 0.
     */
    private int cursor = 0;

    /**
     * Audio file name or null
     */
    private String audioName = null;

    /**
     * Audio time cursor
     */
    private int subCursor = 0;

    public Property2(Drill drill) {
        owner = drill;
    }
    /**
     * Read block size, audio name and values from the stream.
     */
    public Property2(Drill drill, DataInputStream is) throws IOException {
        this(drill);
        // The stream must already be past the SYNC tag. The block size is read and ignored.
        is.readInt();
        readValues(is);
    }
    /**
     * Read audio name string.
     */
    public synchronized void readAudioName(DataInputStream is) throws IOException {
        // Length 0 means no name. Otherwise len chars of two bytes each follow.
        short len = is.readShort();
        if (len != 0) {
            StringBuffer buf = new StringBuffer(len);
            for (int i = 0; i < len; i++) {
                buf.append(is.readChar());
            }
            audioName = buf.toString();
        }
        else
            audioName = null;
    }
    /**
     * Read audio name string and timing values.
     */
    public void readValues(DataInputStream is) throws IOException {
        readAudioName(is);
        // The value count is a short. Each value is an 8-byte double.
        short len = is.readShort();
        for (int i = 0; i < len; i++) {
            addElement(new Double(is.readDouble()));
        }
    }

    /**
     * Write audio name string.
     */
    synchronized void writeAudioName(DataOutputStream os) throws IOException {
        if (audioName != null) {
            int len = audioName.length();
            // Same layout that readAudioName reads: short length, then the chars.
            os.writeShort(new Integer(len).shortValue());
            for (int i = 0; i < len; i++) {
                os.writeChar(audioName.charAt(i));
            }
        }
        else
            os.writeShort(0);
    }

    /**
     * Write audio name string and timing values.
     */
    public void writeValues(DataOutputStream os) throws IOException {
        writeAudioName(os);
        os.writeShort(size());
        for (int i = 0; i < size(); i++) {
            os.writeDouble(valueAt(i));
        }
    }
    /**
     * Write the SYNC block with its size, audio name and timing values.
     */
    synchronized void writeSync(DataOutputStream os) throws IOException {
        os.writeBytes("SYNC");
        os.writeInt(syncSize());
        writeValues(os);
    }
    /**
     * Return size of the SYNC block contents.
     */
    private int syncSize() {
        // 4 covers the two short counts. With no name and 3 values the result is 4 + 24 = 28.
        int len = 4;
        if (audioName != null)
            len += audioName.length();
        for (int i = 0; i < size(); i++) {
            len += 8;
        }
        return len;
    }
    /**
     * Return true if an audio name is present.
     */
    public boolean hasAudioName() {
        if (audioName != null) {
            return true;
        }
        else {
            return false;
        }
    }
    /**
     * Locate the audio file named in audioName and store its full file url.
     * Return false if the file can not be found.
     */
    private boolean resolveAudio(String fullAudio) {
        String relFile;
        // No name counts as found.
        if (!hasAudioName())
            return true;
        // Strips a five-character prefix such as "file:", which this method prepends to resolved
        // names. audioName must be at least five characters long.
        relFile = audioName.substring(5, audioName.length());
        String name = FileUtil.nameOnly(relFile);

        //--- look for file in the directory of the given file
        if (fullAudio != null) {
            // Search order is the directory of fullAudio, relFile as stored, then the Audio and
            // Drills folders from settings; the first hit wins. A relFile hit leaves audioName
            // unchanged.
            String dirName = FileUtil.parentDir(fullAudio);
            String fn = FileUtil.resolve(dirName, name);
            if (FileUtil.exists(fn)) {
                audioName = "file:" + fn;
                return true;
            }
        }
        if (FileUtil.exists(relFile)) {
            return true;
        }

        //--- look for file in the audio directory
        String fn = owner.getSettings().getPathWithSuffix("Audio", name);
        if (FileUtil.exists(fn)) {
            audioName = "file:" + fn;
            return true;
        }
        fn = owner.getSettings().getPathWithSuffix("Drills", name);
        if (FileUtil.exists(fn)) {
            audioName = "file:" + fn;
            return true;
        }

        //--- audio name is bad
        return false;
    }
    /**
     * Resolve the audio file and register this with the owner.
     * @param audio fully qualified file name
     * @return true if audio file exists
     */
    public boolean loadAudio(String audio) {
        if (!resolveAudio(audio)) {
            return false;
        }
        owner.fireSyncLoaded(this);
        return true;
    }
    /**
     * Reset the audio name and extracted audio samples.
     */
    public void reset() {
        clearValues();
        audioName = null;
        // Removes before registering again.
        owner.fireSyncChanged(this);
        owner.fireSyncLoaded(this);
    }

    /**
     * Remove all values and mark the owner dirty if there were any.
     */
    public void clearValues() {
        if (!isEmpty()) {
            owner.dirty = true;
        }
        removeAllElements();
        // -1 means no position. Call rewind before advance.
        cursor = -1;
    }
    /**
     * Return number of elements in this array.
     */
    public int count() {
        return size();
    }

    /**
     * Return value in number of seconds into audio at the index given. If outside range, then return 0.
     */
    public double valueAt(int index) {
        // Out-of-range indexes read as 0. difference and advance depend on this past the end.
        if (index < 0 | index >= size()) {
            return 0.0f;
        }
        return ((Double)elementAt(index)).doubleValue();
    }

    /**
     * Add a value to an extracted audio array.
     *
     * @param seconds is the audio time when this value occurs.
     * @return the time encoded
     */
    public double addValue(double seconds) {
        addElement(new Double(seconds));
        owner.dirty = true;
        // Logs each new value to standard output.
        System.out.println("count:" + (size() - 1) + " seconds:" + seconds);
        return seconds;
    }
    /**
     * Add the current system time in milliseconds as a value.
     */
    public double addNow() {
        owner.dirty = true;
        return addValue(System.currentTimeMillis());
    }

    /**
     * Move pointer to beginning of audio property. Return first value.
     */
    public double rewind() {
        cursor = 0;
        subCursor = 0;
        return valueAt(0);
    }
    /**
     * Return last value, or 0 if there are no values.
     */
    public double last() {
        return (size() == 0) ? 0 : valueAt(size() - 1);
    }
    /**
     * Return true if cursor is pointing past the last timing point.
     */
    public boolean atEnd() {
        if (cursor >= size())
            return true;
        else
            return false;
    }
    /**
     * Compute value at this point in the timing array.
     * All points before cursor are less than value returned.
     * All points after cursor are equal or greater than value returned.
     */
    public double advance() {
        // Each interval is split into pageCountCache steps. With 4 and values 10, 12 at cursor 0,
        // calls return 10.5, 11.0, 11.5, then 12 with cursor 1. With pageCountCache at 1 or less,
        // every call moves the cursor.
        subCursor = subCursor + 1;
        if (subCursor >= owner.pageCountCache) {
            subCursor = 0;
            cursor = cursor + 1;
            return valueAt(cursor);
        }
        double now = valueAt(cursor);
        double next = valueAt(cursor + 1);
        return now + (next - now) * ((double)subCursor / (double)owner.pageCountCache);
    }
    /**
     * Return current timing array cursor position.
     */
    public int getCursor() {
        return cursor;
    }
    /**
     * Return the audio name or an empty string.
     */
    public String getAudioName() {
        if (audioName == null)
            return "";
        else
            return audioName;
    }
    /**
     * Return difference between the values at indexes from and to.
     * There may be page numbers greater than size of value array. Do not fill up the array.
     * @return a negative value if to <= from.
     */
    public double difference(int from, int to) {
        double start = valueAt(Math.min(from, to));
        double end = valueAt(Math.max(from, to));
        // An index past the end reads 0 and is treated as start, giving 0. With values [1, 3],
        // difference(0, 5) is 0 and difference(1, 0) is -2.
        if (end == (double)0) {
            end = start;
        }
        if (from >= to) {
            return - (end - start);
        }
        return end - start;
    }
    /**
     * Set the audio name and register this with the owner. Always returns true.
     *
     * @param audio full path and file name.
     * @param reset when true then extracted array will be reset. Set true when audio is loading.
     */
    public boolean setAudioName(String audio, boolean reset) {
        // Clears values before the name changes. The owner is always marked dirty and this is
        // registered again.
        if (reset) {
            clearValues();
        }
        audioName = audio;
        owner.fireSyncLoaded(this);
        owner.dirty = true;
        return true;
    }
    /**
     * Set name and clear the extracted array.
     * @see #setAudioName(String, boolean)
     */
    public boolean setAudioName(String audio) {
        return setAudioName(audio, true);
    }
    /**
     * Return an array with one delta per page.
     * A zero delta is replaced with the delta of the previous page.
     * Each delta value corresponds to the difference between value
     * i and value i - 1. i is the index of the float array.
     *
     * @return floats array of size max(value count, page count)
     */
    public float[] perFrameDelta() {
        // Negative steps are clamped to 0, and zeros copy the previous delta. Values [1, 3, 3, 6]
        // with 5 pages give [1, 2, 2, 3, 3].
        int max = Math.max(size(), owner.pageCount());
        float deltas[] = new float[max];
        float last = 0;
        for (int i = 0; i < max; i++) {
            float value = (float)valueAt(i);
            deltas[i] = Math.max(value - last, 0f);
            if (deltas[i] == 0 && i > 0) {
                deltas[i] = deltas[i - 1];
            }
            last = value;
        }
        return deltas;
    }
}
