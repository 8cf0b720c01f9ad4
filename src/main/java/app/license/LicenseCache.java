package app.license;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Keeps license entries as ".lic" files in one per-user directory under the app data directory,
 * named by a self-checking token of the form "{userId-HEXhash}".
 */
public class LicenseCache {
    private String key; //to seed hash
    private String userId; //user id placed in the token
    private String directory = null; //path to the cache directory
    private Vector entries = new Vector(); //set of entries
    public static String licenseExtension = ".lic";  //all files are the same extension folks


    /**
     * Constructor
     *
     * @param key    the seeding key
     * @param userId the user id to inject
     */
    public LicenseCache(String key, String userId) {
        this.key = key;
        this.userId = userId;
        directory = findDirectory(); //check for any token
        loadEntries(); //load all the files from the fs
    }

    //splits a token into its components, or returns null.
    private String[] splitToken(String token) {
        // The braces are required, and a token without them is rejected before any split is tried.
        if (!token.startsWith("{"))
            return null;
        if (!token.endsWith("}"))
            return null;

        // A user id or hex time that itself contains '-' gives more than three parts and is
        // rejected.
        String[] tokens = token.substring(1, token.length() - 1).split("-");
        if (tokens.length != 3)
            return null;
        return tokens;
    }

    //returns true if the given token is valid.
    private boolean isValidToken(String token) {
        String[] tokens = splitToken(token);
        if (tokens == null)
            return false; //bad parts
        // The third part is never read; the expected hash is rebuilt from the second part, the hex
        // time, and compared with the whole token.
        String baseToken = "{" + tokens[0] + "-" + tokens[1];
        String hash = Checksum.hash(tokens[1], "", key);
        String temp = new StringBuilder().append(baseToken).append(hash).append('}').toString();
        // Case is ignored, so a directory name that differs only in letter case from the generated
        // token still matches.
        if (temp.equalsIgnoreCase(token))
            return true;
        return false;
    }

    //returns a newly generated token
    private String generateToken() {
        long time = System.currentTimeMillis();
        // The uppercase hex of the current millis becomes the second part; the hash is appended
        // straight after it with no separator, which is the layout isValidToken rebuilds.
        String hex = Long.toHexString(time).toUpperCase();
        String hash = Checksum.hash(hex, "", key);
        String temp = new StringBuilder().append('{').append(this.userId).append('-').append(hex).append(hash).append('}').toString();
        return temp;

    }

    //locates the first valid token directory, or returns null
    private String findDirectory() {
        // Only the first valid token directory is used, in whatever order listFiles returns them;
        // any others are ignored.
        String[] dirs = FileUtil.listFiles(FileUtil.getDataDirectory());
        for (int i = 0; i < dirs.length; i++) {
            String test = dirs[i];
            if (isValidToken(test)) {
                // The stored directory always ends with '/', because pathFor appends file names
                // directly.
                String path = new StringBuilder().append(FileUtil.getDataDirectory()).append(test).append('/').toString();
                return path;
            }
        }
        return null; //no existing directory
    }


    //get filename for time
    private String fileNameFor(long time) {
        // The entry file name is the decimal time plus the extension, e.g. 1700 gives "1700.lic".
        return new StringBuilder().append(time).append(licenseExtension).toString();
    }

    //file path for given time
    private String pathFor(long time) {
        return new StringBuilder().append(directory).append(fileNameFor(time)).toString();
    }

    private void loadEntries() {
        // With no directory, the entry list stays empty.
        if (this.directory == null)
            return;
        String[] files = FileUtil.listFiles(directory);
        for (int i = 0; i < files.length; i++) {
            String file = files[i];
            if (FileUtil.hasExtension(file, licenseExtension))
                entries.add(new CacheEntry(new StringBuilder().append(directory).append(file).toString()));
        }
    }

    /**
     * Returns true if a cache directory has been detected.
     *
     * @return whether a cache directory is known
     */
    public boolean hasDirectory() {
        if (directory != null)
            return true;
        return false; //no directory
    }

    /**
     * Creates a directory for the user, if possible
     *
     * @return true if a cache directory has been created
     */
    public boolean createDirectory() {
        String token = generateToken();
        String path = new StringBuilder().append(FileUtil.getDataDirectory()).append(token).toString();
        // mkdirs returns false if the directory already exists, so a token collision counts as a
        // failure.
        boolean result = new File(path).mkdirs();
        if (result) {
            this.directory = new StringBuilder().append(path).append('/').toString();
            return FileUtil.exists(directory);
        }
        return false;
    }

    /**
     * Gets the path
     *
     * @return the cache directory, or null if there is no cache directory
     */
    public String getDirectory() {
        return this.directory;
    }

    /**
     * Returns true if a temporary file can be created inside the cache directory
     *
     * @return whether or not we can write to the cache
     */
    public boolean canWrite() {
        try {
            // This needs a known directory; with a null directory, File(null) throws instead of
            // returning false.
            File file = File.createTempFile("write.test", "tmp", new File(this.directory));
            if (file.exists()) {
                file.delete();
                return true;
            }
        } catch (IOException e) {
            return false;
        }
        return false;

    }

    /**
     * Determines if an entry exists
     *
     * @param time the time for the entry
     * @return whether this entry is loadable
     */
    public boolean exists(long time) {
        // This builds a whole IniFile just to test whether one exists.
        if (load(time) != null)
            return true;
        return false;

    }

    /**
     * Load an entry
     *
     * @param time the time offset for the entry
     * @return the entry (null if it cannot exist)
     */
    public IniFile load(long time) {
        if (!hasDirectory())
            return null; //bad or no directory
        String path = pathFor(time);
        if (!FileUtil.exists(path))
            return null; //can't load the path
        return new IniFile(path);
    }

    /**
     * Save an entry
     *
     * @param file the file to save
     * @param time the time for the entry to store
     * @return whether the entry was saved
     */
    public boolean save(IniFile file, long time) {
        if (!hasDirectory())
            return false; //bad or no directory
        String path = pathFor(time);
        // Save never replaces an existing entry, while copy below does not check the destination.
        if (FileUtil.exists(path))
            return false; //overwriting not allowed
        try {
            file.setPathAndReload(path);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Copies one entry to another
     *
     * @param src the source time
     * @param dst the destination time
     * @return whether the copy exists afterwards
     */
    public boolean copy(long src, long dst) {
        if (!hasDirectory())
            return false; //bad or no directory
        String srcPath = pathFor(src);
        if (!FileUtil.exists(srcPath))
            return false; //no source entry
        IniFile file = new IniFile(srcPath);
        String dstPath = pathFor(dst);
        try {
            file.setPathAndReload(dstPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false; //can't save
        }
        return FileUtil.exists(dstPath);
    }

    /**
     * Deletes a given entry
     *
     * @param time the key
     * @return success
     */
    public boolean delete(long time) {
        // Unlike load and save, this has no directory check, so with no directory the path begins
        // with "null".
        String path = pathFor(time);
        if (!FileUtil.exists(path))
            return false; //can't delete
        FileUtil.deleteFile(path);
        if (!FileUtil.exists(path))
            return true; //successfully deleted
        return false; //could not delete
    }


    class CacheEntry {
        String path;

        public CacheEntry(String path) {
            this.path = path;
        }
    }
}
