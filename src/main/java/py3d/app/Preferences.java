/*
 * Wraps a sectioned SettingsStore with typed getters and setters, each tied to a fixed section
 * name such as Display, Printing, Backups or RealView, so callers pass only a key and a default.
 * The constructor takes the store, plus a LicenseManager and a PathConfig from the Application.
 * The license object drives plugin checks, edition flags in buildDefaults and the serial data in
 * update queries. The path object supplies directories and fallback paths. Most setters only call
 * a set method on the store. saveSettings, and the direct tryRefresh calls in setSnDelay and
 * setStartupStatus, are what call tryRefresh on it.
 */
package py3d.app;

import app.license.Checksum;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.format.LicenseKey;
import app.format.TypedProperties;
import app.realview.CameraState;
import app.realview.TextureList;
import app.update.UpdateQuery;
import py3d.settings.AppConstants;
import py3d.settings.SettingsStore;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Vector;

public class Preferences
{
    /**
     * Values written to Setup/StartupStatus by setStartupStatus and compared by isStartupStatus;
     * STATUS_NONE is also the value read when nothing is stored.
     */
    public static int STATUS_NONE = 0;
    public static int STATUS_STARTED = 1;
    public static int STATUS_DONE = 2;

    /**
     * Licensing source taken from the Application's updater; it supplies the edition and
     * restriction flags, the serial number and the serial prefix used throughout.
     */
    private LicenseManager config;
    private SettingsStore prefs;
    /**
     * Directory source; it supplies the paths in buildDefaults, the fonts folder searched by
     * resolveFont and the default backup path.
     */
    private PathConfig paths;

    /**
     * The store passed in is kept as is and shared; every accessor below reads and writes it
     * directly.
     */
    public Preferences(Application appMD, SettingsStore prefs)
    {
        this.prefs = prefs;
        this.config = appMD.getUpdater();
        this.paths = appMD.getPreferences();
        // On Mac OS 10.5 this runs on every construction, so any saved perspective choice is
        // overwritten there: classic perspective on and perspective view off, which
        // isPerspectiveView then reads as false.
        if (isMacLeopard())
        {
            setDisplayBoolean("PerspectiveClassicView", true);
            setDisplayBoolean("PerspectiveView", false);
        }
    }

    /**
     * Builds a fresh property set for a new drill from user choices in the New Drill section,
     * license flags, fixed constants, texture settings and directory paths. Each call reads the
     * store anew, so values written through the setNewDrill methods appear on the next call.
     */
    public TypedProperties buildDefaults()
    {
        TypedProperties props = new TypedProperties();
        // Hard defaults apply only when the key is missing: interval 2.0, maximum stride 36.0 and
        // tempo 120.
        props.setFloat("INTERVAL",
                       prefs.getFloat("New Drill","Interval",2.0f));
        props.setFloat("MAX_STRIDE_INCHES",
                       prefs.getFloat("New Drill","MaxStrideInches",36.0f));
        props.setShort("FIXED_TEMPO",
                       prefs.getShort("New Drill", "Tempo",(short)120));
        // The restriction flag follows the basic-edition license flag, while its limit is fixed at
        // 2000 whatever the edition.
        props.setBoolean("COUNT_RESTRICTION",
                         config.isFeatureRestricted(LicenseManager.EDITION_BASIC_FLAG));
        props.setInt("COUNT_RESTRICTION_LIMIT", 2000);
        props.setShort("DRILL_FILE_MAJOR_VERSION", (short)7);
        props.setShort("DRILL_FILE_MINOR_VERSION", (short)1);
        // Stored font names pass through resolveFont, so a name that matches an installed family
        // or a file in the fonts folder becomes a usable Font; otherwise the stored Font is kept.
        props.setFont("SYMBOL_FONT",
                      resolveFont(prefs.getFont("New Drill","Symbol", AppConstants.defaultFont)));
        props.setFont("LABEL_FONT",
                      resolveFont(prefs.getFont("New Drill","Label", AppConstants.smallFont)));
        // Print sizes and label position default to 0 when unset.
        props.setInt("SYMBOL_PRINT_SIZE",prefs.getInt("New Drill","SymbolPrintSize",0));
        props.setInt("LABEL_PRINT_SIZE",prefs.getInt("New Drill","LabelPrintSize",0));
        props.setInt("LABEL_POSN",prefs.getInt("New Drill","LabelPosnIndex",0));
        props.setBoolean("LABEL_WHITE", prefs.getBoolean("New Drill","LabelWhite",false));
        // Set from the license edition, not from anything in the store.
        props.setBoolean("DESIGNER_CD_OPERATING_MODE",config.hasEdition(LicenseManager.FLAG_DRILL_DESIGNER));
        props.setString("PRINT_TAG", prefs.getString("Setup", "PrintTag", ""));
        props.setString("SPECIAL_3D_FONTNAME", "pyjava");
        props.setString("SPECIAL_3D_VIEWER_FONTNAME", "pyview");
        props.setString("PYWARE_3D_FONTNAME", "pyjava2");
        props.setInt("SECONDARY_SYMBOL_SIZE", 4);
        props.setColor("SECONDARY_SYMBOL_COLOR",AppConstants.textColor);

        // Always false in the defaults; no stored setting feeds it.
        props.setBoolean("OVERRIDE_SECURITY",false);

        // Figure appearance values are copied unchanged from New Drill, falling back to the
        // literal defaults shown when a key is absent.
        props.setInt("PV_BODY_TYPE", prefs.getInt("New Drill","BodyType",1000));
        props.setInt("PV_HAT_TYPE", prefs.getInt("New Drill", "HatType", 8000));
        props.setInt("PV_EQUIPMENT_GROUP", prefs.getInt("New Drill", "EquipmentGroup",1));
        props.setInt("PV_EQUIPMENT_TYPE", prefs.getInt("New Drill","EquipmentType",0));
        props.setInt("PV_WALK_STYLE", prefs.getInt("New Drill","WalkStyle",1));
        props.setInt("PV_STAND_STYLE", prefs.getInt("New Drill","StandStyle",2));
        props.setInt("PV_FACE_STYLE", prefs.getInt("New Drill","FaceStyle",2));
        props.setFloat("PV_FACE_ANGLE", prefs.getFloat("New Drill","FaceAngle",0.0f));

        (new TextureList(prefs)).saveToConfig(props);

        // directory info
        props.setPath("Audio", paths.getAudioDir());
        // Paths are read from PathConfig at call time, not cached, so directory changes there show
        // up in the next defaults built.
        props.setPath("Drills", paths.getDrillsDir());
        props.setPath("Props", paths.getPropsDir());
        props.setPath("Fonts", paths.getFontsDir());
        props.setPath("TempDir", paths.getTempDir());
        return props;
    }

    // Finds the font among the installed families, then among the files in the fonts directory
    private Font resolveFont(Font font)
    {
        // Tries three sources in order: installed family names, compared without case and returned
        // with the installed spelling; files in the fonts folder whose name equals the font name;
        // then files equal to FileUtil.withExtension(name, "ttf"). For example, a stored "arial"
        // with "Arial" installed returns new Font("Arial", style, size). If nothing matches, or
        // any step throws (an unreadable folder or bad font data), the original Font is returned
        // unchanged.
        try
        {
            String name = font.getName();
            int style = font.getStyle();
            int size = font.getSize();
            String names[] =(GraphicsEnvironment.getLocalGraphicsEnvironment()).
                            getAvailableFontFamilyNames();
            for (int i=0; i < names.length;i++)
            {
                if (names[i].equalsIgnoreCase(name))
                    return new Font(names[i],style,size);
            }
            String fonts[] = FileUtil.listFiles(paths.getFontsDir());
            for (int i=0; i < fonts.length;i++)
            {
                if (fonts[i].equalsIgnoreCase(name))
                {
                    // A font created from a stream has size 1 and plain style, so deriveFont
                    // restores the stored style and size.
                    FileInputStream is = new FileInputStream(paths.getFontPath(fonts[i]));
                    Font loadedFont = Font.createFont(Font.TRUETYPE_FONT,is);
                    is.close();
                    return loadedFont.deriveFont(style,size);
                }
            }
            // The folder is listed again for the extension pass, so a file added between the two
            // passes is also seen.
            String withExt = FileUtil.withExtension(name,"ttf");
            fonts = FileUtil.listFiles(paths.getFontsDir());
            for (int i=0; i < fonts.length;i++)
            {
                if (fonts[i].equalsIgnoreCase(withExt))
                {
                    FileInputStream is = new FileInputStream(paths.getFontPath(fonts[i]));
                    Font loadedFont = Font.createFont(Font.TRUETYPE_FONT,is);
                    is.close();
                    return loadedFont.deriveFont(style,size);
                }
            }
            return font;
        }
        catch (Exception e)
        {
            return font;
        }
    }

    /**
     * Builds a fresh query with the same version literal that isVersionChecked and
     * markVersionChecked use, the product code and serial from the license, and beta 0.
     */
    public UpdateQuery getVersionInfo()
    {
        UpdateQuery query = new UpdateQuery();
        query.version = "07.02.04";
        query.prodCode = config.getSerialPrefix();
        query.serialNumber = config.getSerialNumber();
        query.beta = 0;
        return query;
    }

    public String getAppVersion()
    {
        // Read with getRaw; "0.0.0" is returned when Version/AppVer is missing.
        return prefs.getRaw("Version", "AppVer", "0.0.0");
    }

    public boolean isPyEdition()
    {
        // Lower-cases the Licensing/Name value before comparing, so "PY" and "Py" also match; a
        // missing name reads as "" and gives false.
        return (prefs.getString("Licensing", "Name", "").toLowerCase().equals("py"));
    }

    public SettingsStore getPrefs()
    {
        return prefs;
    }

    public boolean saveSettings()
    {
        // With nothing modified this returns true without refreshing or notifying. Otherwise
        // listeners are notified whether or not tryRefresh succeeded, and its result is returned.
        if (!prefs.isModified())
            return true;
        boolean ret = prefs.tryRefresh();
        prefs.notifyListeners();
        return ret;
    }

    private int computeLicenseKey(String section)
    {
        // The key is the int sum of two checksums: one of the plugin's section name and one of the
        // stored serial (an empty string if none). Any overflow wraps the same way in both
        // registerPlugin and isPluginEnabled, so stored and computed keys still agree for the same
        // serial.
        return LicenseKey.checksum(section) +
               LicenseKey.checksum(prefs.getString("Licensing","SN", ""));
    }

    /**
     * Checks run in order. EASports always needs a stored key equal to computeLicenseKey, whatever
     * the edition. The professional tier then enables every other plugin. A basic-restricted
     * edition enables any plugin that has some stored value. Otherwise the stored int must equal
     * the computed key. A missing entry reads as 0 and passes only if the computed key is 0.
     */
    public boolean isPluginEnabled(String plugIn)
    {
        if (plugIn.equalsIgnoreCase("EASports"))
        {
            if  (prefs.getInt("PlugIns",plugIn,0) == computeLicenseKey(plugIn))
                return true;
            else
                return false;
        }
        if (config.hasEdition(LicenseManager.TIER_PROFESSIONAL))
            return true;
        else if (config.isFeatureRestricted(LicenseManager.EDITION_BASIC_FLAG))
        {
            // Presence is enough here; the stored value itself is never compared.
            if (prefs.getString("PlugIns",plugIn,null) != null)
                return true;
            else
                return false;
        }
        else if  (prefs.getInt("PlugIns",plugIn,0) == computeLicenseKey(plugIn))
            return true;
        else
            return false;
    }

    /**
     * Compares the decoded form without regard to case; it delegates to decodeValue, so the same
     * encoded text can compare differently under another serial number.
     */
    public boolean decodedEquals(String encoded, String value)
    {
        String decoded = decodeValue(encoded);
        return (decoded).equalsIgnoreCase(value);
    }

    public String decodeValue(String encoded)
    {
        // Passes the license serial number to Checksum.compute together with the normalized input,
        // so the result is tied to the current serial.
        return Checksum.compute(config.getSerialNumber(), Checksum.normalize(encoded));
    }

    public Vector getDefaultToolSets()
    {
        // A new Vector is built on each call, so callers may change it freely; the standard 3D set
        // comes first.
        Vector all = new Vector();
        all.addElement("Standard 3D Plug-In Tool Set");
        all.add("Traditional Tool Set");
        all.add("Floor Covers");
        all.add("Personalized Drill Books");
        all.add("Lentine Spiral Drawing Tool");
        return all;
    }

    public Vector getInstalledToolSets()
    {
        Vector installed = new Vector();
        // The standard set is always listed first, whatever is stored; each PlugIns key that
        // passes isPluginEnabled follows in the order keysOf returns.
        installed.addElement("Standard 3D Plug-In Tool Set");

        String[] all = prefs.keysOf("PlugIns");
        // A section with no keys leaves only the standard set.
        if (all != null)
        {
            for (int i=0 ; i < all.length;i++)
            {
                String inst = all[i];
                if (isPluginEnabled(inst))
                    installed.add(inst);
            }
        }

        return installed;
    }

    public void registerPlugin(String section)
    {
        // Stores the key that isPluginEnabled's last branch compares against. Listeners are
        // notified for this one key with a null value, and then the store is saved.
        prefs.setInt("PlugIns", section, computeLicenseKey(section));
        prefs.notifyListenersWithValue("PlugIns",section,null);
        saveSettings();
    }

    /**
     * Maps stored PlugIns names to four-letter codes, ignoring case and skipping unknown names.
     * Only the presence of a key counts; isPluginEnabled is not consulted. "Multi-Media" and
     * "Personalized Drill Books" both yield PLGD, so that code can appear twice.
     */
    public String[] getPluginCodes()
    {
        Vector v = new Vector();
        String names[] = prefs.keysOf("PlugIns");
        for (int i=0; i < names.length; i++)
        {
            if (names[i].equalsIgnoreCase("Floor Covers"))
                v.add("PLGF");
            if (names[i].equalsIgnoreCase("Lentine Spiral Drawing Tool"))
                v.add("PLGL");
            if (names[i].equalsIgnoreCase("Traditional Tool Set"))
                v.add("PLGT");
            if (names[i].equalsIgnoreCase("Personalized Drill Books"))
                v.add("PLGD");
            if (names[i].equalsIgnoreCase("Multi-Media"))
                v.add("PLGD");
        }
        String codes[] = new String[v.size()];
        v.copyInto(codes);
        return codes;
    }

    /**
     * Reverse of getPluginCodes: each known code, in any case, registers its plugin (each
     * registration saves on its own) and unknown codes are ignored. For example, ["PLGF", "plgt"]
     * registers Floor Covers and Traditional Tool Set. PLGD always registers Personalized Drill
     * Books.
     */
    public void enablePluginCodes(String codes[])
    {
        for (int i=0;i < codes.length;i++)
        {
            if (codes[i].equalsIgnoreCase("PLGF"))
               registerPlugin("Floor Covers");
            if (codes[i].equalsIgnoreCase("PLGT"))
               registerPlugin("Traditional Tool Set");
            if (codes[i].equalsIgnoreCase("PLGL"))
               registerPlugin("Lentine Spiral Drawing Tool");
            if (codes[i].equalsIgnoreCase("PLGD"))
               registerPlugin("Personalized Drill Books");
        }
        saveSettings();
    }

    // FTP stuff

    public String getFtpUser()
    {
        // Defaults to "no name" rather than an empty string when no user is stored.
        return prefs.getString("FTP", "User", "no name");
    }

    public String getFtpLocation()
    {
        return prefs.getString("FTP", "Location", "");
    }

    public String getFtpPassword()
    {
        return prefs.getString("FTP", "Pwd", "");
    }

    public void setFtpUser(String s)
    {
        prefs.setString("FTP", "User", s);
    }

    public void setFtpPassword(String s)
    {
        prefs.setString("FTP", "Pwd", s);
    }

    /**
     * Generic FTP accessors for keys beyond the named ones above; they read and write the same FTP
     * section.
     */
    public String getFtpSetting(String key, String defaultValue)
    {
        return prefs.getString("FTP", key, defaultValue);
    }

    public int getFtpIntSetting(String key, int defaultValue)
    {
        return prefs.getInt("FTP", key, defaultValue);
    }

    public void setFtpIntSetting(String key, int value)
    {
        prefs.setInt("FTP",key,value);
    }

    public String getFtpSid()
    {
        // Returns "aa" when no SID is stored.
        return prefs.getString("FTP", "SID", "aa");
    }

    public String[] getProxies(String type)
    {
        return prefs.getStringArray("Proxies", type);
    }

    public void setProxies(String type, String values[])
    {
        prefs.setArray("Proxies",type,values);
        // Unlike most setters, this notifies listeners right away, with an empty value for the
        // changed type.
        prefs.notifyListenersWithValue("Proxies", type,"");
    }

    public String getHomeAccount()
    {
        // Returns "none" when home1 is unset, while getAccount returns null for a missing name.
        return prefs.getString("Accounts", "home1", "none");
    }

    public String getAccount(String name)
    {
        return prefs.getString("Accounts", name, null);
    }

    public void setAccount(String name, String account)
    {
        prefs.setString("Accounts", name, account);
    }

    public String getRecentPath(String key, String defaultPath)
    {
        return prefs.getString("Recent Paths", key, defaultPath);
    }

    public void clearRecentPaths()
    {
        // Removes every recent path at once; getRecentPath then returns each caller's default.
        prefs.removeSection("Recent Paths");
    }

    public void removeRecentPath(String key)
    {
        prefs.removeKey("Recent Paths", key);
    }

    public void setRecentPath(String key, String value)
    {
        prefs.setString("Recent Paths", key, value);
   }

    public boolean shouldCheckMessages()
    {
        return prefs.getBoolean("Display", "CheckMessages", true);
    }

    public boolean isMessageSnoozed(String msgID)
    {
        // An epoch-zero timestamp is the marker for "never snoozed", so a missing entry gives
        // false at once.
        Timestamp defaultTime = new Timestamp(0);
        Timestamp snoozeUntil =
            prefs.getTimestamp("Pygraphics Messages", msgID, defaultTime);
        if (snoozeUntil.equals(defaultTime))
            return false;
        // A snooze counts only while its stored time is still in the future; expired entries stay
        // in the store but read as false.
        if (snoozeUntil.after(new Timestamp(System.currentTimeMillis())))
            return true;
        return false;
    }

    public void snoozeMessage(String msgID, int days)
    {
        // The 24L makes the product long. Without it, 25 days (25 × 86,400,000 = 2,160,000,000 ms)
        // would overflow int; with it, 3 days adds 259,200,000 ms. Zero or negative days give a
        // time that is not after the next check, so the message is not snoozed.
        Timestamp snoozeUntil =
            new Timestamp(System.currentTimeMillis() +
                          days * 24L * 60L * 60L * 1000L);
        prefs.setTimestamp("Pygraphics Messages", msgID,
                           snoozeUntil);
    }

    // Prompts, shown unless switched off
    public boolean shouldShowPrompt(String promptKey)
    {
        // Defaults to true, so any prompt never switched off is shown.
        return prefs.getBoolean("Prompts", promptKey, true);
    }

    public void setShowPrompt(String promptKey, boolean value)
    {
        prefs.setBoolean("Prompts", promptKey, value);
    }

    public boolean hasFlag(String promptKey)
    {
        // True when any value is stored, whether true or false, so it tells "set at some time"
        // apart from "shown by default".
        return prefs.getRaw("Prompts", promptKey, null) != null;
    }

    public void clearPrompts()
    {
        // Dropping the whole section makes every prompt show again and makes hasFlag false for all
        // keys.
        prefs.removeSection("Prompts");
    }

    public String[] getPrintingKeys()
    {
        return prefs.keysOf("Printing");
    }

    public String getPrintingString(String key,String defaultValue)
    {
        return prefs.getString("Printing",key,defaultValue);
    }

    public boolean getPrintingBoolean(String key, boolean defaultValue)
    {
        return prefs.getBoolean("Printing",key,defaultValue);
    }

    public int getPrintingInt(String key, int defaultValue)
    {
        return prefs.getInt("Printing",key,defaultValue);
    }

    public void setPrintingString(String key, String value)
    {
        prefs.setString("Printing", key, value);
    }

    public void setPrintingBoolean(String key, boolean value)
    {
        prefs.setBoolean("Printing", key, value);
    }

    public void setPrintingInt(String key, int value)
    {
        prefs.setInt("Printing", key, value);
    }

    public String getBackupPath()
    {
        // The fallback path comes from PathConfig on each call, so it follows changes there until
        // a path is saved.
        return prefs.getString("Backups","Path",paths.getDrillBackupsDir());
    }

    public boolean isBackupEnabled()
    {
        return prefs.getBoolean("Backups","Enabled",true);
    }

    public int getBackupMaxFiles()
    {
        // Keeps five backups when no count is stored.
        return prefs.getInt("Backups","MaxFiles",5);
    }

    public void setBackupPath(String path)
    {
        prefs.setString("Backups","Path",path);
    }

    public void setBackupEnabled(boolean enabled)
    {
        prefs.setBoolean("Backups","Enabled",enabled);
    }

    public void setBackupMaxFiles(int maxFiles)
    {
        prefs.setInt("Backups","MaxFiles",maxFiles);
    }

    public String getSavingString(String key,String defaultValue)
    {
        return prefs.getString("Saving",key,defaultValue);
    }

    public void setSavingString(String key,String value)
    {
        prefs.setString("Saving",key,value);
    }

    public int getSavingInt(String key,int defaultValue)
    {
        return prefs.getInt("Saving",key,defaultValue);
    }

    public void setSavingInt(String key,int value)
    {
        prefs.setInt("Saving",key,value);
    }

    public boolean getSavingBoolean(String key,boolean defaultValue)
    {
        return prefs.getBoolean("Saving",key,defaultValue);
    }

    public void setSavingBoolean(String key,boolean value)
    {
        prefs.setBoolean("Saving",key,value);
    }

    public int getVClinicInt(String key,int defaultValue)
    {
        return prefs.getInt("VClinic",key,defaultValue);
    }

    public void setVClinicInt(String key,int value)
    {
        prefs.setInt("VClinic",key,value);
    }

    // Floats are stored as thousandths in an int
    public float getVClinicFloat(String key,float defaultValue)
    {
        // The default goes through the same rounding as stored values, so a missing key returns
        // the default rounded to three places: 0.0625 becomes 62.5, rounds to 63 and reads back as
        // 0.063.
        int convertedDefault = Math.round(1000 * defaultValue);
        int stored =
            prefs.getInt("VClinic", key, convertedDefault);
        return stored / 1000.0f;
    }

    public void setVClinicFloat(String key,float value)
    {
        // Math.round with a float argument clamps, so values above about 2.1 million store as
        // Integer.MAX_VALUE and read back near 2147483.6.
        int convertedValue = Math.round(1000 * value);
        prefs.setInt("VClinic",key,convertedValue);
    }

    public boolean getVClinicBoolean(String key,boolean defaultValue)
    {
        return prefs.getBoolean("VClinic",key,defaultValue);
    }

    public void setVClinicBoolean(String key,boolean value)
    {
        prefs.setBoolean("VClinic",key,value);
    }


    /**
     * Display accessors are shared with the constructor's forced perspective flags and with
     * isPerspectiveView.
     */
    public String getDisplayString(String key,String defaultValue)
    {
        return prefs.getString("Display",key,defaultValue);
    }

    public String[] getDisplayStrings(String key)
    {
        return prefs.getStringArray("Display",key);
    }

    public int getDisplayInt(String key,int defaultValue)
    {
        return prefs.getInt("Display",key,defaultValue);
    }

    public boolean getDisplayBoolean(String key,boolean defaultValue)
    {
        return prefs.getBoolean("Display",key,defaultValue);
    }

    public Color getDisplayColor(String key,Color defaultValue)
    {
        return prefs.getColor("Display",key,defaultValue);
    }

    public void setDisplayString(String key,String value)
    {
        prefs.setString("Display",key,value);
    }

    public void setDisplayStrings(String key,String values[])
    {
        prefs.setArray("Display",key,values);
    }

    public void setDisplayInt(String key,int value)
    {
        prefs.setInt("Display",key,value);
    }

    public void setDisplayBoolean(String key,boolean value)
    {
        prefs.setBoolean("Display",key,value);
    }

    public void setDisplayColor(String key,Color value)
    {
        prefs.setColor("Display",key,value);
    }

    public void clearPerspectivePresets()
    {
        prefs.removeSection("Perspective Presets");
    }

    public void setPerspectivePreset(int preset, double values[])
    {
        // Only the first five entries of values are stored; a shorter array throws
        // ArrayIndexOutOfBoundsException and longer ones are cut. The preset number is not
        // range-checked and becomes the key, so preset 3 is stored as "P3".
        String strVals[] = new String[5];

        for (int i=0; i < strVals.length; i++)
           strVals[i] = Double.toString(values[i]);

        String key = "P" + preset;
        prefs.setArray("Perspective Presets", key, strVals);
    }

    public double[] getPerspectivePreset(int preset)
    {
        String strVals[] = prefs.getStringArray("Perspective Presets",
                                                "P" + preset);
        // An empty array is taken as "no preset stored" and gives null. A stored array with fewer
        // than five entries throws, and non-numeric text throws NumberFormatException.
        if (strVals.length == 0)
            return null;

        double[] vals = new double[5];
        for (int i=0; i < vals.length;i++)
            vals[i] = Double.parseDouble(strVals[i]);
        return vals;
     }

    public boolean isPerspectiveView()
    {
         // On Mac OS 10.5 the constructor has already written false to this key.
         return getDisplayBoolean("PerspectiveView", false);
    }

    public void clearSkyCameraPresets()
    {
        prefs.removeSection("SkyCameraPresets");
    }

    public void setSkyCameraPreset(int preset, CameraState state)
    {
        // Only presets 1 to 6 are stored; any other number returns silently and writes nothing.
        boolean illegalArg = (preset < 1) | (preset > 6);
        if (illegalArg)
            return;

        // Order is position x, y, z and then target x, y, z; getSkyCameraPreset returns the floats
        // in this same order.
        String strVals[] = new String[6];

        strVals[0] = Float.toString(state.position.x);
        strVals[1] = Float.toString(state.position.y);
        strVals[2] = Float.toString(state.position.z);
        strVals[3] = Float.toString(state.target.x);
        strVals[4] = Float.toString(state.target.y);
        strVals[5] = Float.toString(state.target.z);

        String key = "P" + preset;
        prefs.setArray("SkyCameraPresets", key, strVals);
    }

    public float[] getSkyCameraPreset(int preset)
    {
        // Unlike the setter, no range check is made here; an unknown preset gives an empty array
        // and so null.
        String strVals[] = prefs.getStringArray("SkyCameraPresets",
                                                "P" + preset);
        if (strVals.length == 0)
            return null;

        float[] vals = new float[6];
        for (int i=0; i < vals.length;i++)
            vals[i] = Float.parseFloat(strVals[i]);
        return vals;
    }

    public void setRealViewViews(String views[])
    {
        // Kept in the Display section, not in RealView.
        prefs.setArray("Display","RealViewViews",views);
    }

    public String[] getRealViewViews()
    {
        return prefs.getStringArray("Display","RealViewViews");
    }

    public TextureList getRealView()
    {
        return new TextureList(prefs);
    }

    public void setRealView(TextureList list)
    {
        // The list writes its own entries into the store; listeners are then notified with
        // "RealView".
        list.saveToIni(prefs);
        prefs.notifyListenersWithVersion("RealView");
    }

    public void setTextureEditor(String path)
    {
        prefs.setString("RealView","TextureEditor",path);
    }

    public String getTextureEditor()
    {
        // Returns null when no editor path is stored.
        return prefs.getString("RealView","TextureEditor",null);
    }

    // Control panel
    public void setControlPanelString(String panelTitle,String key, String val)
    {
        // Panel title and key are joined as one key inside the Control Panel section, e.g. "Draw"
        // and "Color" become "Draw:Color".
        String section = panelTitle + ":" + key;
        prefs.setString("Control Panel",section,val);
    }

    public void setControlPanelBoolean(String panelTitle,String key, boolean val)
    {
        String section = panelTitle + ":" + key;
        prefs.setBoolean("Control Panel",section,val);
    }

    public boolean getControlPanelBoolean(String panelTitle,String key,
                                          boolean defaultValue)
    {
        // Two global overrides can force true for any panel: AllTools:AlwaysShowSymbols for
        // ShowSymbols and AllTools:AlwaysUseCurved for CurvedPath. The recursive calls use other
        // keys, so they stop after one level. An override can never force false, and a null key
        // skips both and reads "title:null".
        boolean always = false;
        if ((key != null) && key.equalsIgnoreCase("ShowSymbols"))
            always = getControlPanelBoolean("AllTools", "AlwaysShowSymbols",false);
        else if ((key != null) && key.equalsIgnoreCase("CurvedPath"))
            always = getControlPanelBoolean("AllTools", "AlwaysUseCurved",false);

        if (always)
            return true;
        String section = panelTitle + ":" + key;
        return prefs.getBoolean("Control Panel",section,defaultValue);
    }

    public String getControlPanelString(String panelTitle,String key,
                                        String defaultValue)
    {
        String section = panelTitle + ":" + key;
        return prefs.getString("Control Panel",section,defaultValue);
    }

    // Panel positions and sizes
    public void clearPanels()
    {
        prefs.removeSection("Panels");
    }

    public void setPanelLocation(String panel,Point at)
    {
        // Locations are keyed by panel name; sizes use the same name plus ".size".
        prefs.setPoint("Panels",panel,at);
    }

    public Point getPanelLocationOrDefault(String panel,Point defaultLocation)
    {
        return prefs.getPoint("Panels",panel,defaultLocation);
    }

    public Point getPanelLocation(String panel)
    {
        return prefs.getPoint("Panels",panel,null);
    }

    public boolean hasPanelLocation(String panel)
    {
        // A missing location reads as null, which is what makes this false.
        if (getPanelLocation(panel) != null)
            return true;
        else
            return false;
    }

    public void removePanelLocation(String panel)
    {
        prefs.removeKey("Panels",panel);
    }

    public boolean hasPanelSize(String panel)
    {
        if (getPanelSize(panel) != null)
            return true;
        else
            return false;
    }
    public void setPanelSize(String panel, Dimension size)
    {
        // The size is packed into a Point with width in x and height in y; getPanelSize unpacks it
        // the same way.
        prefs.setPoint("Panels",panel + ".size",new Point(size.width,size.height));
    }

    public Dimension getPanelSize(String panel)
    {
        Point p = prefs.getPoint("Panels", panel + ".size",null);
        // Null means no size is stored; callers must check hasPanelSize or handle null.
        return (p == null) ? null : new Dimension(p.x,p.y);
    }

    public void removePanel(String panel)
    {
        // Removes the location key only; the ".size" entry for the panel stays.
        prefs.removeKey("Panels",panel);
    }

    // Bridge
    public void setBridgeString(String key, String val)
    {
        prefs.setString("Bridges", key, val);
    }

    public String getBridgeString(String key,String defaultValue)
    {
         return prefs.getString("Bridges",key,defaultValue);
    }

    public boolean isVersionChecked()
    {
        // Any stored value other than the current version literal, a missing one included, clears
        // both version-check keys and returns false. So this getter also writes to the store.
        String lastCheck = prefs.getString("RealView","LastVersionCheck",null);
        if (!"07.02.04".equalsIgnoreCase(lastCheck))
        {
            clearVersionCheck();
            return false;
        }
        return (lastCheck != null);
    }

    public void markVersionChecked()
    {
        // Resetting AskUpdate to 0 makes isUpdateCheckDue true straight away until
        // postponeUpdateCheck sets a later time.
        prefs.setLong("RealView","AskUpdate", 0L);
        prefs.setString("RealView","LastVersionCheck","07.02.04");
    }

    public void clearVersionCheck()
    {
        prefs.removeKey("RealView","AskUpdate");
        prefs.removeKey("RealView", "LastVersionCheck");
    }

    // Asks again in five days
    public void postponeUpdateCheck()
    {
        // 432,000,000 ms is 5 × 86,400,000, or five days from now.
        prefs.setLong("RealView", "AskUpdate",System.currentTimeMillis() +
                      432000000L);
    }

    public boolean isUpdateCheckDue()
    {
        long askWhen = prefs.getLong("RealView","AskUpdate",0L);
        // A missing or zero value means due now; this check has no -1 "never" marker, unlike the
        // optional check.
        if (askWhen == 0L)
            return true;
        return  System.currentTimeMillis() > askWhen;
    }

    public void postponeOptUpdateCheck()
    {
        prefs.setLong("RealView", "AskOptUpdate",System.currentTimeMillis() +
                      432000000L);
    }

    // -1 means never ask, 0 means ask now
    public boolean isOptUpdateCheckDue()
    {
        long askWhen = prefs.getLong("RealView","AskOptUpdate",0L);
        // The -1 marker from setOptUpdateEnabled(false) is checked before the zero case, so
        // "never" wins.
        if (askWhen == -1L)
            return false;
        if (askWhen == 0L)
            return true;
        return  System.currentTimeMillis() > askWhen;
    }

    public void setOptUpdateEnabled(boolean enabled)
    {
        // Enabling stores 0, so the check is due at once. Disabling stores -1, which a later
        // postponeOptUpdateCheck call replaces with a time.
        if (enabled)
            prefs.setLong("RealView","AskOptUpdate", 0L);
        else
            prefs.setLong("RealView","AskOptUpdate",-1L);
    }

    public void setRealViewBoolean(String key,boolean value)
    {
        prefs.setBoolean("RealView",key, value);
    }

    public boolean getRealViewBoolean(String key,boolean defaultValue)
    {
        return prefs.getBoolean("RealView",key,defaultValue);
    }

    public String getLastCheckDate()
    {
        DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT);
        long lastCheck = getLastCheckTime();
        // Zero, meaning never checked, shows the localized "never" text; other values use the
        // default locale's short date format.
        return (lastCheck == 0) ?
            StringResources.getText("crew.Clerk.never") :
            fmt.format(new Timestamp(lastCheck));
    }

    public long getLastCheckTime()
    {
        return prefs.getLong("AutoUpdate", "LastCheck", 0L);
    }

    public boolean isAutoUpdateOn()
    {
        return prefs.getBoolean("AutoUpdate","On",true);
    }

    public void markAutoUpdateChecked()
    {
        // Records the current time; getLastCheckTime and getLastCheckDate read this value.
        prefs.setLong("AutoUpdate","LastCheck",System.currentTimeMillis());
    }

    public void setAutoUpdateOn(boolean on)
    {
        prefs.setBoolean("AutoUpdate","On",on);
    }

    public int getAutoUpdateDays()
    {
        // Defaults to seven days between automatic checks.
        return prefs.getInt("AutoUpdate", "Days", 7);
    }

    public void setAutoUpdateDays(int days)
    {
        prefs.setInt("AutoUpdate", "Days", days);
    }

    // VCAP
    public String getVcapString(String key)
    {
        return prefs.getString("VCAP", key, "");
    }

    public void setVcapString(String key, String value)
    {
        prefs.setString("VCAP", key, value);
    }

    // Setup
    public String getSetupString(String key,String defaultValue)
    {
         return prefs.getString("Setup",key,defaultValue);
    }

    public void setSetupString(String key,String value)
    {
        prefs.setString("Setup",key,value);
    }

    public int getSetupInt(String key,int defaultValue)
    {
        return prefs.getInt("Setup",key,defaultValue);
    }

    public void setSetupInt(String key,int value)
    {
        prefs.setInt("Setup",key,value);
    }

    public void setSetupStrings(String key, String values[])
    {
        prefs.setArray("Setup",key, values);
    }

    public boolean getSetupBoolean(String key,boolean defaultValue)
    {
        return prefs.getBoolean("Setup",key,defaultValue);
    }

    public String[] getSetupStrings(String key)
    {
         return prefs.getStringArray("Setup",key);
    }

    public void setSetupBoolean(String key,boolean value)
    {
        prefs.setBoolean("Setup",key,value);
    }

    public void setSnDelay(boolean value)
    {
        // This calls tryRefresh right away rather than waiting for saveSettings, ignores its
        // result and notifies no listeners.
        prefs.setBoolean("Setup", "SNDelay", value);
        prefs.tryRefresh();
     }

     public boolean isSnDelay()
     {
         return prefs.getBoolean("Setup", "SNDelay",
                                 false);
     }

     public void setStartupStatus(int value)
     {
        // Like setSnDelay, this calls tryRefresh at once; values are expected to be the STATUS
        // constants.
        prefs.setInt("Setup", "StartupStatus", value);
        prefs.tryRefresh();
     }

     public boolean isStartupStatus(int value)
     {
        // Unset reads as STATUS_NONE, so isStartupStatus(STATUS_NONE) is true until a status is
        // written.
        int current = prefs.getInt("Setup", "StartupStatus", STATUS_NONE);
        if (current == value)
            return true;
        else
            return false;
     }

     public boolean isSmallWindow()
     {
        // Read from the Debug section, and no setter here writes it.
        return  prefs.getBoolean("Debug","SmallWindow",false);
     }

     public void setRegistrationString(String key, String value)
     {
         prefs.setString("Registration", key, value);
     }

     public String getRegistrationString(String key, String defaultValue)
     {
         return prefs.getString("Registration", key, defaultValue);
     }

    // New Drill
    public void setNewDrillFont(String key,Font value)
    {
        prefs.setFont("New Drill",key,value);
    }

    public void setNewDrillInt(String key,int value)
    {
        prefs.setInt("New Drill",key,value);
    }

    public void setNewDrillFloat(String key,float value)
    {
        prefs.setFloat("New Drill",key,value);
    }

    public void setNewDrillString(String key,String value)
    {
        prefs.setString("New Drill",key,value);
    }

    public void setNewDrillBoolean(String key,Boolean value)
    {
        // Unboxes the Boolean, so a null value throws NullPointerException.
        prefs.setBoolean("New Drill",key,value.booleanValue());
    }

    public String getNewDrillString(String key,String defaultValue)
    {
        return prefs.getString("New Drill",key,defaultValue);
    }

    public int getNewDrillInt(String key,int defaultValue)
    {
        return prefs.getInt("New Drill",key,defaultValue);
    }

    // Audio
    public void setAudioSyncStyle(int value)
    {
        prefs.setInt("AudioSync","SyncStyle", value);
    }

    public int getAudioSyncStyle()
    {
        // Defaults to style 1 when nothing is stored.
        return prefs.getInt("AudioSync","SyncStyle",1);
    }

    // Patches: any recorded status counts
    public boolean isPatchApplied(String name)
    {
        // The "failed" status also counts, so a failed patch reads as applied here just like a
        // done one.
        if (prefs.getString("Patches",name,null) != null)
            return true;
        else
            return false;
    }

    public void markPatchFailed(String name)
    {
        prefs.setString("Patches", name,"failed");
    }

    public void markPatchDone(String name)
    {
        prefs.setString("Patches", name,"done");
    }

    // EA Sports/Dump Files
    public boolean isDumpEnabled()
    {
        return prefs.getBoolean("EASports","DumpEnabled", true);
    }

    public String getDumpFilePath()
    {
        // The default is a bare relative file name, resolved against whatever the working
        // directory is.
        return prefs.getString("EASports","DumpFilePath", "dump.txt");
    }

    public void setDumpEnabled(boolean enabled)
    {
        prefs.setBoolean("EASports", "DumpEnabled", enabled);
    }

    public void setDumpFilePath(String path)
    {
         prefs.setString("EASports", "DumpFilePath", path);
    }

    public boolean isMacLeopard()
    {
        // True only when WindowUtil reports Mac OS and os.version starts with "10.5". For example,
        // "10.5.8" matches but "10.15" does not.
        if (!WindowUtil.isMacOs())
            return false;
        return System.getProperty("os.version").startsWith("10.5");
    }
}
