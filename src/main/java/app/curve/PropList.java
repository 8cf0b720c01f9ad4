/*
 * Keeps the table of prop image files that Prop and Curve effects refer to by index. Each
 * PropEntry holds a file name, its loaded Image and a loaded flag that also marks the slot as in
 * use. Individual slots are never removed: freed slots are reused by addImageByName, so existing
 * indexes stay valid. Before saving, markUsed recomputes the in-use flags from every page's
 * annotations so unreferenced files are written as empty names, and loadMissing searches several
 * places for each referenced image, asking the user about those it cannot find.
 */
package app.curve;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.license.FileUtil;

public class PropList extends Vector {

    /**
     * Source of the pages, the settings and the short-string encoding used for entries.
     */
    private Drill      drill = null;

    public PropList(Drill parent) {
        drill = parent;
    }

    public PropList(Drill parent, DataInputStream inStream) throws IOException{
        this(parent);
        readList(inStream);
    }

    void readList(DataInputStream inStream) throws IOException {
        // The leading int is the block size written by writeList and is skipped; the short count
        // follows, then one entry per slot, free ones included.
        inStream.readInt();
        short total = inStream.readShort();
        for (int i = 0; i < total; i++) {addElement(new PropEntry(inStream));}
    }

    void writeList(DataOutputStream outStream) throws IOException {
        // This must run first, because the size and each entry's bytes depend on the loaded flags
        // it resets.
        markUsed();	//find actual usage

        outStream.writeBytes("PLST");
        outStream.writeInt(computeSize());

        int total = size();
        outStream.writeShort(new Integer(total).shortValue());
        for (int i = 0; i < total; i++) entryAt(i).writeEntry(outStream);
    }

    private int computeSize() {
        // The size covers only the count and the entries, not the tag or this int itself.
        int space = 2;	//entry count shortWord
        for (int i = 0; i < size(); i++) space += entryAt(i).entrySize();
        return space;
    }

    private PropEntry entryAt(int index) {
        // Out-of-range indexes give null instead of throwing, which imageAt and nameAt rely on.
        if ((index<0) | (index>=size())) return null;
        return (PropEntry) elementAt(index);
    }

    private short firstFreeSlot() {
        // Returns the first slot not in use, or size() to signal an append; for example, slots [in
        // use, free, in use] give 1.
        for (short scan = 0; scan < size(); scan++) {
            if (!entryAt(scan).loaded) return scan;
        }

        return new Integer (size()).shortValue();
    }

    private short indexOfName(String fileName) {
        // Only in-use entries can match, compared ignoring case; returns -1 when none does.
        for (short scan = 0; scan < size(); scan++)
            if (entryAt(scan).matchesName(fileName)) return scan;
            return -1; //name doesn't exist
    }

    private void markUsed() {
        EffectList annotations;
        // All flags are cleared first, so an entry stays in use only if some annotation still
        // names its index; out-of-range indexes such as -1 are ignored by markIndex.
        clearFlags();
        for (PageList page : drill.getPages()) {
            if ((annotations = page.ensureAnnotations()) == null) continue;

            for (Effect effect : annotations) {
                // Flag values 4 and 8 identify Prop and Curve effects, whose image indexes are
                // read directly.
                if (effect.getFlags() == 4)
                    markIndex(((Prop) effect).imageIndex);
                if (effect.getFlags() == 8)
                    markIndex (((Curve) effect).imageIndex);
            }
        }
    }

    public void clearAll() {
        releaseAll();
        removeAllElements();
    }

    /**
     * Entries stay in place but lose their images and in-use flags, so every slot becomes free.
     */
    public void releaseAll() {
        for (int index = 0; index < size(); index++) {
            entryAt(index).unload();
        }
    }

    public void clearFlags() {
        for (int index = 0; index < size(); index++) entryAt(index).loaded = false;
    }

    public void markIndex(int index) {
        if ((index <0) | (index >=size())) return;
        entryAt(index).loaded = true;
    }

    public short addImageByName(String fileName, Frame comp) {
        short index = indexOfName (fileName);
        if (index == -1) {
            index = firstFreeSlot();
            // A new entry loads its image immediately and is marked in use even if loading failed.
            // For example, with slot 1 free, adding a new name replaces slot 1 and returns 1.
            if(index == size()) addElement(new PropEntry(fileName, comp));
            else setElementAt(new PropEntry(fileName, comp), index);
        }
        return index;
    }

    public Image imageAt(int index) {
        PropEntry entry = entryAt(index);
        return (entry == null) ? null : entry.image;
    }

    public String nameAt(int index) {
        PropEntry entry = entryAt(index);
        return (entry == null) ? null : entry.fileName;
    }

    private String pickFile(Frame frame, String oldFileName) {
        // The dialog opens in the directory stored under the Props setting.
        FileDialog dialog = new FileDialog(frame, "Find file for: "+ oldFileName
                                    , FileDialog.LOAD);
        ImageFileFilter imageFilter = new ImageFileFilter ();
        dialog.setFilenameFilter((FilenameFilter) imageFilter);
        dialog.setDirectory(drill.getSettings().getString("Props"));

        dialog.setVisible (true);
        String fileName  = dialog.getFile ();
        if (fileName == null) return null;	//user cancelled
        // The filter ignores its directory argument, so null is passed; a wrong suffix shows the
        // rejection message and returns null.
        if (!imageFilter.accept(null, fileName)) {
            JOptionPane.showMessageDialog(frame, imageFilter.getRejectMessage());
            return null;
        }

        String directory = dialog.getDirectory ();
        String fullName = directory + fileName;

        // The full path is the dialog's directory and the name joined by plain concatenation; a
        // path that does not exist returns null.
        if (!FileUtil.fileExists(fullName)) return null;
        return fullName;
    }

    public void loadMissing(String oldFileName, Frame frame) {
        if (size() == 0) return;

        String exampleFileName = null;
        NoImageDialog noImageDialog = null;
        boolean suppressMessages = false;

        for (int scan = 0; scan < size(); scan++) {
            PropEntry entry = entryAt (scan);
            // Only entries in use and without an image are handled, and resolve is tried before
            // the user is asked.
            if (!entry.loaded) continue;
            if (entry.image != null) continue;
            if (entry.resolve(oldFileName, exampleFileName, frame)) continue;

            // Once the third choice is picked, later failures are skipped silently; a single
            // dialog is created and reused for every entry.
            if (suppressMessages) continue;
            if (noImageDialog == null) noImageDialog = new NoImageDialog(frame);
            noImageDialog.setStatus (entry.fileName);
            noImageDialog.setVisible(true);

            suppressMessages = (noImageDialog.getResult() ==
                                        NoImageDialog.CHOICE_THIRD);
            String newFileName;

            if (noImageDialog.getResult() == NoImageDialog.CHOICE_FIRST) {
                newFileName = pickFile(frame, entry.fileName);

                // A successful manual pick marks the drill dirty and becomes the example whose
                // directory resolve tries for later entries.
                if ((newFileName != null) && entry.loadNamed(newFileName, frame)) {
                    exampleFileName = entry.fileName;
                    drill.dirty = true;
                }
            }
        }

        // This is called whether or not anything changed.
        drill.markChanged();
    }

    public String[] collectNames() {
        Vector resultVec = new Vector();
        for (int count = 0; count < size(); count++) {
            PropEntry entry = entryAt(count);
            // Free slots and unnamed entries are left out, so positions in the result do not match
            // entry indexes.
            if (!entry.loaded) continue;
            if (entry.fileName == null) continue;
            resultVec.add(entry.fileName);
        }

        String[] result = new String[resultVec.size()];
        resultVec.copyInto(result);

        for (String string:result)
            System.out.println ("imageFilePaths: "+string);
        return result;
    }

    class ImageFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String list) {
            // Matches the suffixes .jpg, .gif and .png ignoring case, so a .jpeg name is rejected;
            // the directory is not consulted.
            if(list == null) return false;
            boolean match = false;
            if(list.toLowerCase().endsWith(".jpg")) match = true;
            if(list.toLowerCase().endsWith(".gif")) match = true;
            if(list.toLowerCase().endsWith(".png")) match = true;
            return match;
        }

        public String getRejectMessage(){
            return "The file must be a prop image file with a suffix"
                    + " of 'jpg', 'gif' or 'png'.";
        }
    }

    class PropEntry {
        /**
         * Doubles as the in-use mark: free slots have it false and are written as empty names.
         */
        boolean        loaded   = false;
        String         fileName = null;
        Image          image    = null;

        PropEntry () {}

        PropEntry (String fileName, Frame comp) {
            loadNamed(fileName, comp);
            loaded = true;
        }

        PropEntry (DataInputStream inStream) throws IOException {
            fileName = drill.readShortString(inStream);
            // An empty or null name read from the stream marks a free slot.
            if ((fileName == null) || (fileName.length() == 0)) loaded = false;
            else loaded = true;
        }

        void writeEntry(DataOutputStream outStream) throws IOException {
            if (!loaded) drill.writeShortString(outStream, null);
            else drill.writeShortString(outStream, fileName);
        }

        int entrySize() {
            // This must agree with writeEntry so that computeSize matches the bytes written.
            if (loaded) return drill.stringSize(fileName);
            return drill.stringSize(null);
        }

        boolean matchesName(String name) {
            if (!loaded) return false;
            return name.equalsIgnoreCase(fileName);
        }

        void unload() {
            if (image != null) image.flush();
            image = null;
            loaded = false;
        }

        boolean load(Frame comp) {
            // With no name, the current image is left untouched and false is returned.
            if (fileName == null) return false;

            if (image != null) image.flush();
            image = null;

            // MediaTracker makes the load synchronous: waitForID blocks until the image finishes
            // or fails, and any error or exception discards it, so the return value tells whether
            // an image is held.
            MediaTracker mediaTracker = new MediaTracker(comp);
            image = comp.getToolkit().createImage(fileName);
            mediaTracker.addImage(image, 0);
            boolean loadOK = true;

            try {
                mediaTracker.waitForID(0);
                if (mediaTracker.isErrorID(0)) loadOK = false;
            } catch (Exception e) {
                loadOK = false;
            }
            mediaTracker.removeImage(image);

            if (!loadOK) {
                image.flush();
                image = null;
            }

            return (image != null);
        }

        boolean loadNamed(String newName, Frame comp) {
            // The name is replaced even when loading fails; resolve restores it afterwards.
            fileName = newName;
            return load(comp);
        }

        boolean resolve(String oldProjectName, String oldName, Frame comp) {

            // Candidates are tried in order, and the first that loads wins: the old project's
            // directory with the base name, the stored path unchanged, the Props setting path with
            // the base name, then the directory of the example file.
            String suspectFile = fileName;
            String baseName = FileUtil.baseName(suspectFile);

            String projectPath;

            if ((oldProjectName != null)
                    && (loadNamed(FileUtil.joinPath(
                        FileUtil.parentDirectory(oldProjectName), baseName),
                            comp))) {
                return true;
            }

            if (loadNamed(suspectFile, comp)) return true;

            projectPath = drill.getSettings().getPathWithSuffix("Props", baseName);
            if (loadNamed(projectPath, comp)) return true;

            if ((oldName != null)
                        && loadNamed(FileUtil.joinPath(
                            FileUtil.parentDirectory(oldName), baseName), comp))
                return true;


            // Each failed loadNamed overwrote fileName, so the stored path is put back to keep the
            // original name for saving and later attempts.
            fileName = suspectFile;
            return false;
        }
    }
}
