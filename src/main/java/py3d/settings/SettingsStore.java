package py3d.settings;

import app.license.Checksum;
import app.license.FileUtil;
import app.license.IniFile;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
* <p>This class stores settings in a text file and in memory
* and notifies registered listeners of changes.
*</p>
*/

public class SettingsStore extends IniFile
{
    private boolean upgradeNeeded = false;
    private Vector listeners = new Vector();
    private String paddedVersion = null;

    /**
     * Opens the settings at path; when clean is set or the file does not exist, the parent
     * directories are created and defaultPath, if not null, is copied over path before loading.
     */
    public SettingsStore(String path, String defaultPath, boolean clean) throws IOException
    {
        super();

        // copy file if none exists
        if (clean | !FileUtil.exists(path))
        {
            File temp = new File(path);
            // Assumes path has a parent directory, since getParentFile would be null for a bare
            // file name.
            temp.getParentFile().mkdirs();

            if (defaultPath != null)
            {
                FileUtil.copyFile(defaultPath, path);
            }
        }

        loadPath(path);
    }

    public SettingsStore(String path, String defaultPath) throws IOException
    {
        this(path, defaultPath, false);
    }

    public SettingsStore(String path) throws IOException
    {
        this(path, null, false);
    }

    /**
     * Determines if settings are for the current major version.
     * @return true, if major version is current.
     */

    public boolean isCurrentMajorVersion()
    {
        int majorVersion = 0;

        majorVersion = getInt("Version", "AppMajor", 7);

        if (majorVersion == 7)
        {
            return true;
        }

        return false;
    }

    /**
     * Stores the current version information and detects
     * whether the settings came from another version.
     */

    public void writeVersionInfo()
    {

        // get current version info
        paddedVersion = getRaw("Version", "AppPaddedVer", "07.02.04");

        int betaBuild = getInt("Version", "BetaBuild", 0);

        // make updates
        setInt("Version", "AppMinorMinor", 4);
        setInt("Version", "AppMinor", 2);
        setInt("Version", "AppMajor", 7);
        putRaw("Version", "AppVer", "7.2.4");
        putRaw("Version", "ActCode", AppConstants.getMajorVersionString());

        // put version info
        putRaw("Version", "AppPaddedVer", "07.02.04");
        // The key depends on the hash of the padded version; the string concatenation appends 7, 2
        // and 4 as the text "724", and the first character of the encoded result is dropped.
        putRaw("Version", "Key", Checksum.encode(
                        Checksum.hash("07.02.04")
                        + 7 + 2 + 4).substring(1));

        setInt("Version", "BetaBuild", 0);

        // detect upgrade needed
        if (paddedVersion.equalsIgnoreCase("07.02.04") == false)
        {
            upgradeNeeded = true;
        }

        // Any stored non-zero beta build also marks an upgrade, even when the padded version
        // matches.
        if (betaBuild != 0)
        {
            upgradeNeeded = true;
        }

        // Listeners are told only after every version key has been written.
        notifyListenersWithVersion("Version");
    }

    /**
     * Calls IniFile's method, then sets internal version.
     */

    @Override
    public void loadPath(String path) throws IOException
    {
        super.loadPath(path);
        // Every load, including the one in the constructor, stamps IniFile version 3 into memory.
        setIniFileVersion();
    }

    /**
     * Refreshes in-memory values from disk if the file was
     * modified, then notifies listeners.
     */

    @Override
    public void refreshIfModified() throws IOException
    {
        // Skips both the reload and the notification when the file is unchanged.
        if (!isModified())
        {
            return;
        }

        super.refreshIfModified();
        notifyListeners();
    }

    public int getIniFileVersion()
    {
        return getInt("Version", "IniFile", 0);
    }

    void setIniFileVersion()
    {
        setInt("Version", "IniFile", 3);
    }

    /**
     * Tests settings file's write access by writing a value
     * to it, then attempting to read the written value.
     * @return true, if write test was successful.
     */

    public boolean testWriteAccess()
    {
        try
        {
            // Increments the stored counter so the value written always differs from the one
            // already stored.
            long writeVal = getLong("Setup", "WriteTest", 0) + 1;
            setLong("Setup", "WriteTest", writeVal);
            tryRefresh();
            reloadFile();

            // Reads the value back with getInt although it was written with setLong; the
            // comparison holds only while the counter fits in an int.
            if (getInt("Setup", "WriteTest", 0) == writeVal)
            {
                return true;
            }
        }
        catch (IOException e)
        {
            return false;
        }

        return false;
    }

    public boolean needsUpgrade()
    {
        return upgradeNeeded;
    }

    public String getPaddedVersion()
    {
        return paddedVersion;
    }

    /**
     * Listener add and remove are synchronized, but the notify loops are not.
     */
    public synchronized void addListener(SettingsListener l)
    {
        listeners.addElement(l);
    }

    public synchronized void removeListener(SettingsListener l)
    {
        listeners.removeElement(l);
    }

    /**
     * Notifies all listeners a setting has been modified or
     * deleted. This method may be called externally.
     * @see IniFile
     */

    public void notifyListeners()
    {
        SettingsEvent evt = new SettingsEvent(this);

        // Listeners are called in the order they were registered, on the caller's thread.
        for (int i = 0; i < listeners.size(); i++)
        {
            ((SettingsListener) listeners.elementAt(i)).settingsChanged(evt);
        }
    }

    public void notifyListenersWithVersion(String version)
    {
        SettingsEvent evt = new SettingsEvent(this, version);

        for (int i = 0; i < listeners.size(); i++)
        {
            ((SettingsListener) listeners.elementAt(i)).settingsChanged(evt);
        }
    }

    public void notifyListenersWithValue(String section, String key, String value)
    {
        SettingsEvent evt = new SettingsEvent(this, section, key, value);

        for (int i = 0; i < listeners.size(); i++)
        {
            ((SettingsListener) listeners.elementAt(i)).settingsChanged(evt);
        }
    }

}
