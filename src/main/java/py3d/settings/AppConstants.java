/*
 * Holds the program's fixed configuration as static fields: product names and codes, the release
 * version in several forms, feature flags, file and folder names, plug-in names and codes, and
 * sizes, colors and fonts for the user interface. The private constructor means the class is never
 * instantiated, so every member is reached through the class name. Three static methods build
 * strings from majorVersion. Because the primitive and String fields are compile-time constants,
 * classes that read them get the values copied in when they are compiled.
 */
package py3d.settings;

import java.awt.Color;
import java.awt.Font;

/**
* <p>This class contains basic app constants such as product
* names, version numbers, file names and defaults.
* </p>
*/

public class AppConstants
{
    /**
     * Private and empty, so no code outside this class can create an instance; the class only
     * groups static members.
     */
    private AppConstants()
    {
    }

    /**
     * Appends majorVersion to the label through string concatenation, which turns the int into
     * decimal text with no space before it. With majorVersion 7 the result ends in "Ver7", so
     * raising the major version changes this string.
     */
    public static String getInstallSeedVersion()
    {
        return "Installation Seed Ver" + majorVersion;
    }

    /**
     * Builds the seed from interactiveProductCode, a fixed label, majorVersion and a fixed suffix.
     * Any value derived from the returned string therefore changes when either the product code or
     * the major version changes.
     */
    public static String getSerialNumberSeed()
    {
        return interactiveProductCode + " Serial Number V." + majorVersion + " SEED";
    }

    //------------------------------------------------
    // App branding and copyright
    //------------------------------------------------

    public static final String productName = "Pyware 3D";
    public static final String productNameBasic = "Pyware 3D Basic";
    public static final String productNameInteractive = "Pyware 3D Interactive";
    public static final String productNameProfessional = "Pyware 3D Professional";
    public static final String productNameDirectorViewer = "Pyware 3D Director's Viewer";
    public static final String productNameDrillPlayer = "Pyware 3D Drill Player";
    public static final String productNameDrillDesigner = "Pyware 3D Drill Designer Pack";
    
    public static final String copyrightNotice = "Copyright (c) 2000-2014 by Example Software.";
    public static final String supportPhone = "800-555-0100";

    //------------------------------------------------
    // Feature use constants
    //------------------------------------------------

    public static final boolean demoEnabled = false;
    /**
     * Each flag is a static final boolean literal, so javac copies its value into every class that
     * reads it and may drop code guarded by a false flag. After a flag is changed, every class
     * that reads it has to be recompiled, or it keeps the old value.
     */
    public static final boolean featureOneEnabled = true;
    public static final boolean featureTwoEnabled = true;
    public static final boolean featureThreeEnabled = false;
    public static final boolean featureFourEnabled = false;
    public static final boolean featureFiveEnabled = true;
    public static final boolean featureSixEnabled = false;
    public static final boolean featureSevenEnabled = false;
    public static final boolean featureEightEnabled = false;
    public static final boolean featureNineEnabled = true;
    public static final boolean featureTenEnabled = true;
    public static final boolean featureElevenEnabled = true;
    public static final boolean featureTwelveEnabled = true;
    public static final boolean featureThirteenEnabled = true;
    public static final boolean featureFourteenEnabled = false;
    public static final boolean featureFifteenEnabled = true;
    public static final boolean featureSixteenEnabled = false;

    /**
     * These six fields describe one release and must agree. The padded form gives each part two
     * digits, so 7, 2 and 4 become "07.02.04". SettingsStore writes these same literal values into
     * the settings file's Version section instead of reading these fields, so a version change has
     * to be made in both places.
     */
    public static final String productVersion = "7.2.4";
    public static final String productPaddedVersion = "07.02.04";
    public static final int majorVersion = 7;
    public static final int minorVersion = 2;
    public static final int minorMinorVersion = 4;
    /**
     * SettingsStore treats any stored BetaBuild value other than 0 as a sign that the settings
     * need an upgrade.
     */
    public static final int betaBuildNumber = 0;

    /**
     * Short product identifiers. interactiveProductCode also feeds getSerialNumberSeed, so
     * changing it changes that seed.
     */
    public static final String liteProductCode = "3DJV";
    public static final String interactiveProductCode = "3DJH";
    public static final String interactiveAppCode = "3DJIA";
    public static final String professionalProductCode = "3DJPRO";
    public static final String drillPlayerProductCode = "3DJC";
    public static final String drillDesignerProductCode = "3DJD";

    public static final boolean featureSeventeenEnabledUnused = false;
    public static final boolean featureEighteenEnabledUnused = false;


    //------------------------------------------------
    // Dialog section
    //------------------------------------------------
    public static final int minDialogWidth = 150;
    /**
     * Lower and upper bounds for a dialog width; the minimum has to stay below the maximum for the
     * range to make sense.
     */
    public static final int maxDialogWidth = 250;

    //------------------------------------------------
    // Misc. Constants
    //------------------------------------------------
    public static final long trialPeriodMillis = 999;

    public static final boolean featureNineteenEnabledUnused = true;
    public static final boolean featureTwentyEnabledUnused = true;

    //------------------------------------------------
    // Default directories and file names
    //------------------------------------------------
    public static final String cdPathWindows = "/Volumes/Pyware 3D CD/";
    public static final String cdPathMac  = "/Volumes/Pyware 3D CD/";
    
    public static final String tagImagePath = "images/3D.tag";  
    public static final String autoStartFileName = "autoStart.3dj";

    public static final String defaultGridFileName = "default.grd";
    public static final String defaultImageFileName = "default.jpg";

    public static final String pyjavaName = "pyjava";
    public static final String pyjava2Name = "pyjava2";
    public static final String pyviewName = "pyview";
    public static final String iPasExeName = "iPAS.exe";
    /**
     * On macOS the runnable file sits inside the application bundle under Contents/MacOS, so the
     * Mac constants give that inner path. The Windows constants give only the .exe name.
     */
    public static final String iPasMacPath = "iPAS.app/Contents/MacOS/iPAS";
    public static final String practiceToolsExeName = "3D Performers Practice Tools.exe";
    public static final String practiceToolsMacPath = "3D Performers Practice Tools.app/Contents/MacOS/3D Performers Practice Tools";
    
    /**
     * The trailing slash lets a file name be appended directly.
     */
    public static final String updatesFolderName = "Updates/";

    //------------------------------------------------
    // Deployment information
    //------------------------------------------------
    public static final String activationCodeFileName = "Pyware 3D Activation Code.txt";
    /**
     * File names of the tag files that hold the serial number, plug-in list and activation code.
     */
    public static final String autoFillSerialTag = "autoFill.SN.tag";
    public static final String autoFillPluginsTag = "autoFill.PLUGINS.tag";
    public static final String autoFillActCodeTag = "autoFill.ActCode.tag";

    //------------------------------------------------
    // Deployment plug-in names
    //------------------------------------------------
    public static final String floorCoversToolName = "Floor Covers";
    public static final String spiralToolName = "Helix Spiral Drawing Tool";
    public static final String traditionalToolSetName = "Traditional Tool Set";
    public static final String personalizedDrillBooksName = "Personalized Drill Books";
    public static final String multiMediaName = "Multi-Media";

    /**
     * Plug-in codes; all four share the PLG prefix followed by one letter.
     */
    public static final String plgFloorCoverCode = "PLGF";
    public static final String plgSpiralCode = "PLGL";
    public static final String plgTraditionalCode = "PLGT";
    public static final String plgDrillBooksCode = "PLGD";

    public static final String floorCoverPlugInName = "3D Floor Cover Plug-In";
    public static final String spiralToolLabel = "Helix Spiral Drawing Tool";
    public static final String personalizedDrillBooksLabel = "Personalized Drill Books";
    public static final String traditionalToolSetLabel = "Traditional Tool Set";

    public static final String javaPracticeToolsName = "3D Java Performer's Practice Tools";
    public static final String practiceToolsName = "3D Performer's Practice Tools";

    /**
     * Concatenating with the empty string forces the int to be converted to text, so 7 becomes
     * "7". SettingsStore stores this value under the ActCode key of the Version section.
     */
    public static String getMajorVersionString()
    {
        return "" + majorVersion;
    }

    //------------------------------------------------
    // Debug
    //------------------------------------------------
    public static final boolean enableDebugMode = false;

    //------------------------------------------------
    // Defaults
    //------------------------------------------------
    public static final int maxRetryCount = 30;
    /**
     * A value of 2000 milliseconds is two seconds.
     */
    public static final int timeoutMillis = 2000;
    public static final int bufferSize = 100;

    public static final int defaultPadding = 20;
    public static final String practiceToolsUrl = "www.vendor.example/PerformersPracticeTools";
    public static final int defaultRowHeight = 40;
    public static final int defaultFontSize = 24;
    public static final int gridSpacing = 8;
    public static final int smallPadding = 4;
    public static final int largeFontSize = 7;

    //------------------------------------------------
    // Default colors
    //------------------------------------------------
    public static final Color highlightColor = Color.blue;
    public static final int borderWidth = 4;
    public static final Color textColor = Color.black;
    
    public static final boolean featureTwentyOneEnabledUnused = false;
    public static final boolean featureTwentyTwoEnabledUnused = true;
    public static final boolean featureTwentyThreeEnabledUnused = false;
    public static final boolean featureTwentyFourEnabledUnused = true;

    /**
     * The literal 120 fits in the short range, so it needs no cast.
     */
    public static final short sliderDefault = 120;
    public static final String horizontalAlignment = "horz";
    public static final float defaultLineWidth = 2.0F;
    public static final float defaultScale = 36F;
    public static final int resizeStep = 2;
    public static final int zeroOffset = 0;
    public static final Color lightGrayColor = Color.lightGray;
    public static final Color strideZoneColor = Color.orange;
    public static final int toolbarHeight = 30;
    /**
     * The Font and Color fields hold objects created when the class is initialized. Unlike the
     * primitive and String fields, they are not compile-time constants and are not copied into
     * other classes. AWT Font and Color objects are immutable, so one instance can be shared by
     * every component that uses it.
     */
    public static  final Font defaultFont = new Font("SansSerif", Font.PLAIN, 12);
    public static final Font smallFont = new Font("SansSerif", Font.PLAIN, 7);
    public static final boolean featureTwentyFiveEnabledUnused = true;
    public static final int listRowCount = 5;
    /**
     * Red, green and blue components, each from 0 to 255: 232, 248 and 234.
     */
    public static final Color dialogBackgroundColor = new Color(232, 248, 234);
    /**
     * 1024 * 1024 = 1,048,576.
     */
    public static final int maxMemoryBytes = 1024 * 1024;
    public static final int cacheSize = 100;
    /**
     * 1024 * 1024 * 75 = 78,643,200. This is computed in int arithmetic and stays well below the
     * int maximum of 2,147,483,647.
     */
    public static final int maxFileBytes = 1024*1024*75;
    /**
     * The multiplication is done in int arithmetic and only then widened to long. The result,
     * 86,400,000, fits in an int, so it does not overflow. A longer product such as 1000 * 60 * 60
     * * 24 * 30 = 2,592,000,000 would overflow before widening unless one operand were a long.
     */
    public static final long millisPerDay = 1000 * 60 * 60 * 24;
    public static final long trialSeconds = 11680;
    
}
