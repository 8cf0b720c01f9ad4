/*
 * Loads application settings through ConfigReader, optionally passing a ByteStringConverter. In
 * path values and file-map entries it replaces '|' with the configured FTP path separator. Host,
 * login, password and card-gateway values are held only in their encodeHex form and decoded again
 * on each getter call. The file maps are lists of "extension:path" entries searched by a file's
 * extension.
 */
package app.browser.config;

import app.license.ByteStringCodec;
import app.license.ByteStringConverter;
import app.license.ConfigReader;
import app.license.FileUtil;

public class Config
{
    // FTP paths
    public String ftpLocalDir;
    public String remoteRootDir;
    public String headquartersRootDir;
    public String localDataFilesDefault;

    // Maps of file info
    public String[] downloadedFileMap;
    public String[] uploadableFileMap;
    public String[] fileTypeNameMap;

    // Host
    private String ftpHostName;
    public String virtualHostName;
    public boolean useVirtualHost;

    // Login
    private String ftpUserName;
    private String ftpPassword;

    // Access flags
    public boolean guestAccountAccess;
    public boolean downloadsLockable;
    public boolean showOfflineFiles;

    public String shortFileTypeDesc;
    public String systemPrefsFileName;
    public String accountPrefsFileName;
    public String messagesFileName;
    private String mailPassword;
    public char ftpPathSeparator;

    // credit card merchant settings
    private String ccMerchantLogin;
    private String ccMerchantPassword;
    private String ccGatewayUrl;

    /**
     * Same as the two-argument form with a null converter.
     */
    public Config(String fileName) throws Exception
    {
    	this( fileName, null);
    }
    
    public Config(String fileName, ByteStringConverter sc) throws Exception
    {
        ConfigReader r = new ConfigReader(fileName, sc);
        // Read first because the replacements that follow use it; an empty value makes charAt(0)
        // throw.
        ftpPathSeparator = r.getValue("FTP Path Separator").charAt(0);
        ftpLocalDir = r.getValue("Local FTP Dir").replace('|', ftpPathSeparator);
        remoteRootDir = r.getValue("Remote Root Dir").replace('|', ftpPathSeparator);
        localDataFilesDefault = r.getValue("Local Data Files Default").replace('|', ftpPathSeparator);

        // Map entries are converted after the single values, in the loops below.
        downloadedFileMap = r.getList("Downloaded File Map");
        uploadableFileMap = r.getList("Uploadable File Map");
        fileTypeNameMap = r.getList("File Type Name Map");

        virtualHostName = r.getValue("FTP Virtual Host Name");
        shortFileTypeDesc = r.getValue("Short File Type Desc");
        guestAccountAccess = r.getFlag("Guest Account Access");
        useVirtualHost = r.getFlag("Use Virtual Host");
        showOfflineFiles = r.getFlag("Show Offline Files");
        downloadsLockable = r.getFlag( "Downloads Lockable");
        accountPrefsFileName = r.getValue("Account Prefs File Name");
        systemPrefsFileName = r.getValue("System Prefs File Name");
        headquartersRootDir = r.getValue("Headquarters Root Dir").replace('|', ftpPathSeparator);
        messagesFileName = r.getValue("Messages File Name");
        // These values are stored encoded from here on; the matching get methods return the
        // original text.
        ftpHostName = encodeHex(r.getValue("FTP Host Name"));
        ftpUserName = encodeHex(r.getValue("FTP User Name"));
        ftpPassword = encodeHex(r.getValue("FTP Password"));
        mailPassword = encodeHex(r.getValue("Mail Password"));

        for (int i = 0; i < downloadedFileMap.length; i++)
            downloadedFileMap[i] = downloadedFileMap[i].replace('|', ftpPathSeparator);
        for (int i = 0; i < uploadableFileMap.length; i++)
            uploadableFileMap[i] = uploadableFileMap[i].replace('|', ftpPathSeparator);
        ccMerchantLogin = encodeHex(r.getValue( "CC Merchant LogIn"));
        ccMerchantPassword = encodeHex(r.getValue( "CC Merchant Password"));
        ccGatewayUrl = encodeHex(r.getValue( "CC Gateway URL").replace( '|', ftpPathSeparator));
    }

    /**
     * The key is the lowercase extension plus ':', matched case-insensitively against the start of
     * each entry, and the first match wins. For "x.ABC" with entry "abc:data/x", it returns
     * "data/x", prefixed by archiveFolder when that is not null, and null when no entry matches.
     */
    public String findDownloadedFile(String archiveFolder, String fileTypeName)
    {
    	String entry;
        String sFullFileTypeName = FileUtil.getExtension(fileTypeName).toLowerCase() + ':';
        for (int i = 0; i < downloadedFileMap.length; i++)
        {
            entry = downloadedFileMap[i];
            if (entry.toLowerCase().startsWith(sFullFileTypeName))
                return archiveFolder == null ? entry.substring(sFullFileTypeName.indexOf(':') + 1) : archiveFolder + entry.substring(sFullFileTypeName.indexOf(':') + 1);
        }
        return null;
    }

    /**
     * Works like findDownloadedFile, but when no entry matches it falls back to
     * localDataFilesDefault, again prefixed by a non-null archiveFolder.
     */
    public String findUploadableFile(String archiveFolder, String fileTypeName)
    {
    	String entry;
        String sFullFileTypeName = FileUtil.getExtension(fileTypeName).toLowerCase() + ':';
        for (int i = 0; i < uploadableFileMap.length; i++)
        {
            entry = uploadableFileMap[i];
            if (entry.toLowerCase().startsWith(sFullFileTypeName))
                return archiveFolder == null ?
                	entry.substring(sFullFileTypeName.indexOf(':') + 1) : archiveFolder + entry.substring(sFullFileTypeName.indexOf(':') + 1);
        }
        
        return archiveFolder == null ? localDataFilesDefault : archiveFolder + localDataFilesDefault;
    }

    /**
     * Returns the part after the matched "extension:" key, or "" when no entry matches.
     */
    public String getFileType(String fileName)
    {
        String sFullFileTypeName = FileUtil.getExtension(fileName).toLowerCase() + ":";
        for (int i = 0; i < fileTypeNameMap.length; i++)
            if (fileTypeNameMap[i].toLowerCase().startsWith(sFullFileTypeName))
                return fileTypeNameMap[i].substring(sFullFileTypeName.indexOf(':') + 1);
        return "";
    }

	/**
	 * Each character is cast to a byte and written as a base-36 number padded to two digits, so
	 * 'A' (65) becomes "1t"; decodeHex depends on these fixed two-character pairs.
	 */
	private String encodeHex(String text)
	{
		StringBuffer inBuffer = new StringBuffer(text);
		StringBuffer outBuffer = new StringBuffer();

		for(int loop=0;loop<inBuffer.length();loop++)
		{
			String s = Integer.toString((byte) inBuffer.charAt(loop),36);
			if(s.length()==1) s="0"+s;
			outBuffer.append(s);
		}
		return outBuffer.toString();
	}

	/**
	 * Reads the text two characters at a time as base-36 numbers, so "1t" gives 65, or 'A'; an odd
	 * trailing character is ignored.
	 */
	private String decodeHex(String text)
	{
		StringBuffer outBuffer = new StringBuffer();

		int tot = text.length()/2;
		for(int loop=0;loop<tot;loop++)
		{
			int i = Integer.parseInt(text.substring(loop*2,(loop*2)+2),36);
			outBuffer.append((char)i);
		}

		return outBuffer.toString();
	}

    /**
     * Each of these getters decodes the stored field again on every call.
     */
    public String getFtpHost()
    {
    	return decodeHex(ftpHostName);
    }
    public String getFtpUser()
    {
         return decodeHex(ftpUserName);
    }
    public String getFtpPassword()
    {
        return decodeHex(ftpPassword);
    }
    public String getMailPassword()
    {
        return decodeHex(mailPassword);
    }
    public String getCcMerchantLogin()
    {
    	return decodeHex(ccMerchantLogin);
    }
    public String getCcMerchantPassword()
    {
    	return decodeHex(ccMerchantPassword);
    }
    public String getCcGatewayUrl()
    {
		return decodeHex(ccGatewayUrl);
    }
    
    /**
     * Loads one section with a new ByteStringCodec; failures are printed, not thrown.
     */
    public static void loadSection( String fileName, String sectionName)
    {
    	ByteStringCodec codec = new ByteStringCodec();
    	try
    	{
    		new ConfigReader( fileName).loadSection( sectionName, codec);
    	}
    	catch( Exception e)
    	{
    		e.printStackTrace();
    	}
    }
}
