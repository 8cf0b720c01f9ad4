package app.browser.config;

import app.ftp.job.FtpJobManager;
import app.license.FileUtil;
import app.license.IniFile;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;

public class ProjectFile extends IniFile
{
    /**
     * File-name suffix for project files. The versioned form "<name>.<flag><ver>.sem" relies on
     * the fixed positions counted back from this four-character suffix.
     */
    public static String EXTENSION = ".sem"; 
        
    public FtpJobManager repository = null;
    
    private Account account = null;

    public ProjectFile(String path)
    {
        super(path);
    }
    
    /** Copy constructor - produces a duplicate object pointing to a new path */
    public ProjectFile(ProjectFile original, String newPath) throws Exception
    {
        // Copies the INI contents and shares the same repository and account references.
        // setFileName then reloads from newPath, so the data finally held comes from that path.
        super(original);
                
        this.repository = original.repository;
        this.account = original.account;
        this.setFileName(newPath);
    }

    /** Standard constructor */
    public ProjectFile(FtpJobManager manager, String localPath, String originalName) throws IOException
    {
    	// Control instance    	    	
    	repository = manager;
    	// Taken from the job manager now, so getKey and checkOut have an account to work with.
    	account = manager.getAccount();
    	
    	// Load data
        loadPath(localPath);

        // Add (novel) file comment (file description)
        if (getRaw("Properties", "ownersOriginalName", null) == null)
        {
            String ownersOriginalName = FileUtil.addExtension(originalName, EXTENSION);
            String ownersSanatizedName = FileUtil.sanitize(ownersOriginalName);
            
            putRaw("Properties","ownersOriginalName",ownersOriginalName);
            putRaw("Properties","ownersSanatizedName",ownersSanatizedName);
            
            // Save (because we've added data) 
            tryRefresh();
        }        
    }
      
    /** Create a new .sem file representing a specified file (and assume user is working offline for now) */
    public static ProjectFile create(FtpJobManager repository, String filename)
    {
        // Nothing is saved to disk here. Name keys are set only when the path did not already hold
        // them, and the file is marked offline.
        String originalName = FileUtil.ensureExtension(filename,EXTENSION);
        String sanatizedName = FileUtil.sanitize(originalName);
        String path = repository.getTempDir()+sanatizedName;        
        ProjectFile file = new ProjectFile(path);
        file.repository = repository;
        file.setOffline(true);
        file.setDescription("LOCAL COPY - No online description currently available."); // default description        
        file.account = repository.getLoginAccount();

        if (file.getRaw("Properties","ownersOriginalName", null) == null)
        {
            file.putRaw("Properties", "ownersOriginalName", FileUtil.addExtension(originalName, EXTENSION));
            // The sanitized key gets the extension applied to the already-sanitized name.
            file.putRaw("Properties","ownersSanatizedName", FileUtil.addExtension(sanatizedName, EXTENSION));
        }
        return file;
    }
    
    /** Point this object at a new path and reload it */
    public void setFileName(String path) throws IOException
    {        
        // Reloads from the new path, replacing any unsaved in-memory values with what that path
        // holds.
        super.setPathAndReload(path);
    }

    /** Record the user and location that last accessed the file, with the valid version */
    public void setAccess(User lastValidUserTo, int lastValidVer)
    {
        putRaw("Access","User", lastValidUserTo.getName());
        putRaw("Access","Loc", lastValidUserTo.getHome());
        setInt("Access","ValidVer", lastValidVer);
    }

    /** Returns name of user that last used this file */
    public String getUser()
    {
        return getRaw("Access","User","");
    }
    
    /** Returns main location of user that last used this file */
    public String getLocation()
    {
    	return getRaw("Access","Loc","");
    }
    
    /** Returns true if username and access path match file's values */
	public boolean matchesUserLocation(String username, String path) 
	{
		// Case-insensitive match. A file never accessed has "" for both values, so it only matches
		// an empty name and path.
		if ((getUser().compareToIgnoreCase(username) == 0) &&
			(getLocation().compareToIgnoreCase(path) == 0))
			return true;
		
		return false;
	}
	
	/** Returns true if user matches file's access values */
	public boolean matches(User u)
	{
		return matchesUserLocation(u.getName(), u.getHome());
	}

	/** Specifies if the file is an offline copy (for a file that may exist online) */
	public void setOffline(boolean offline)
	{
		setBoolean("Properties","Offline", offline);
	}
	
	/** Returns true if the file is not a real file, but an offline copy of an online file */ 
	public boolean isOffline()
	{
		return getBoolean("Properties","Offline", false);
	}
	
	/** Returns true if file can be modified */
    public boolean isWritable()
    {
        return getBoolean("Access","Writable",true);
    }

    /** Returns true if file can be read */
    public boolean isReadable()
    {
        return getBoolean("Access","Readable",true);
    }
 
    /** Specify flags that allow or disallow reading, writing */
    public void setPermissions(boolean canRead, boolean canWrite)
    {
        setBoolean("Access","Readable",canRead);
        setBoolean("Access","Writable",canWrite);
    }

    /** Define a new version for the local copy of the file */
    public void bumpVersion()
    {
        // A missing version counts as 0, so the first bump gives 1.
        long newVersion = getVersion() + 1;
        setLong("Properties", "Ver", newVersion);
        Timestamp uploadStamp = new Timestamp(System.currentTimeMillis());
        // Timestamp.toString is "yyyy-mm-dd hh:mm:ss.f...", so the first 16 characters keep the
        // time to the minute, e.g. "2020-01-02 13:45".
        putRaw("Properties", "UploadDate", uploadStamp.toString().substring(0,16)); // human readable date
        setTimestamp("Properties","UploadStamp", uploadStamp);
    }
    
    /** Update file with informtion specific to user who's modifying the file */
    public void updateHistory(User u)
    {
        // Get values
        String Hist1Prev = getRaw("Hist", "1","");
        String Hist2Prev = getRaw("Hist", "2","");
        String Hist3Prev = getRaw("Hist", "3","");
        
        // Prepare new values for update
        String Hist4New = Hist3Prev;
        String Hist3New = Hist2Prev;
        String Hist2New = Hist1Prev;
        
        // Deal with current value
        String uploadDate = getRaw("Properties", "UploadDate","");
        String ver = getRaw("Properties", "Ver","0");     

        String username = u.getName();

        // Reads UploadDate and Ver as stored, so bumpVersion must run first for the entry to show
        // the new version.
        String Hist1New = username+" on "+uploadDate+" v."+ver;
                
        // Save values
        putRaw("Hist", "4", Hist4New);
        putRaw("Hist", "3", Hist3New);
        putRaw("Hist", "2", Hist2New);
        putRaw("Hist", "1", Hist1New);
    }
    
    /** Get change history */    
    public Object[] getHistory()
    {
        String[] rval = new String[4];
        
        rval[0] = getRaw("Hist","1","");
        rval[1] = getRaw("Hist","2","");
        rval[2] = getRaw("Hist","3","");
        rval[3] = getRaw("Hist","4","");
        
        return rval;
    }
    
    /** Get version number stored in the file */
    public long getVersion()
    {
        return getLong("Properties", "Ver", 0);
    }
    
    /** Get date server-based version was stored on a repository */
    public String getUploadDate()
    {
    	return getRaw("Properties", "UploadDate","");
    }
    
    /** Get upload date formatted with the given DateFormat style */
    public String getFormattedUploadDate(int format)
    {
        DateFormat formatter;
        formatter = DateFormat.getDateInstance(format);
        // A stamp of 0 (the default when none is stored) is shown as blank rather than as the
        // epoch date.
        Timestamp uploadStamp = getTimestamp("Properties","UploadStamp", new Timestamp(0));
        
        // Show a blank if date is the default date 
        if (uploadStamp.getTime() == 0)
            return "";        
    	
        return formatter.format(new Date(uploadStamp.getTime()));
    }

    /** A key used to uniquely identify a file */
    public String getKey()
    {
        // Needs account to be set. The single-path constructor leaves it null.
        return account.getPrefix()+":"+getOriginalName();
    }
    
    /** Saves file's contents to online repository */
    public void store() throws IOException
    {
        repository.getJournal().saveVersion(this);
    }
    
    /** Find out if this file exists in the repository */
    public boolean exists()
    {
        return repository.getJournal().hasVersion(this);
    }
    
    /** Returns file size */
    public long getSize()
    {
        return repository.getJournal().getVersion(this);        
    }

    /** Remove from repository */
    public void remove()
    {
        repository.getJournal().removeVersion(this);
    }
    
    /** Asks the repository whether this file is current */
    public boolean isCurrent()
    {
        return repository.getJournal().isCurrentVersion(this);
    }
    
    /** Asks the repository whether this file is shared */
    public boolean isShared()
    {
        return repository.getJournal().isNewerThan(this);
    }
    
    /** Moves the file to a new account: bumps the version, records history, stores it and relocates it locally */
    public void checkOut(Account newAccount, User u) throws IOException
    {
        // Modify path and index accordingly
        account = newAccount;
        
        // Update version and change history
        bumpVersion();
        updateHistory(u);
        
        // Update file (save to disk)
        store();
        
        // Remove the "offline" definition as it's no longer an offline entity
        removeKey("Properties","Offline");
        
        // Move file physically 
        setFileName(repository.getAccountDir(newAccount)+getFileName());
    }

    /** Read any (MVC style) version number from filename */
    public static int readVersion(String name)
    {
        // The version is one base-36 character just before ".sem" (length-5), so 0 to 9 and a to z
        // give 0 to 35. A character that does not parse yields -1.
        name = normalizeName(name);        
        
        try { 
           int len = name.length(); 
           String snippet = name.substring(len-5,len-4); 
           return Integer.parseInt(snippet, 36); 
        } 
        catch (Exception ec) 
        {
        	return -1;  
        }
    }
            
    /** Read any (MVC style) version number from filename */
    public int getVersionNumber()
    {
        return readVersion(this.getFileName());
    }
    
    /** Set (MVC style) version number in specified filename, and return result*/
    public static String withVersion(String filename, int ver)
    {
        filename = normalizeName(filename);
        // Only one base-36 digit fits. Versions of 36 or more, or negative ones ("-1" has two
        // characters), return null.
        String verNum = Integer.toString(ver,36); 
        
        if (verNum.length() > 1)
            return null;
     
        int len = filename.length();
        char[] locTemp = filename.toCharArray();
        locTemp[len-5] = verNum.charAt(0);
        return new String(locTemp);
    }
    
    public boolean isValidVersion()
    {
    	// Compares the version in the file name with the stored ValidVer. A missing ValidVer (-1)
    	// never matches a parsed version.
    	if (getVersionNumber() == getInt("Access","ValidVer", -1))  
    		return true;
    	else 
    		return false;
    }
    
    /** Returns file name with adjusted version number */
    public static String offsetVersion(String filename, int relativeVer)
    {
        filename = normalizeName(filename);
        // For example, "a.o9.sem" offset by +1 gives "a.oa.sem". Going past 'z', or starting from
        // an unreadable version (-1 plus 0), gives null.
        return ProjectFile.withVersion(filename,readVersion(filename)+relativeVer);
    }
    
    /** Returns this file name with adjusted version number */
    public String offsetName(int relativeVer)
    {
    	return ProjectFile.offsetVersion(this.getFileName(), relativeVer);
    }
    
    /** Returns file name with sem read-only specifier added */
    public static String withReadOnlyFlag(String localServerFileName, boolean readonly)
    {                
        localServerFileName = normalizeName(localServerFileName);
        
        // The flag sits at length-6. Only 'x' counts as read-only, so setting readonly=false
        // leaves an 'h' flag as it is.
        if (readonly && hasReadOnlyFlag(localServerFileName))
            return localServerFileName;
        
        if (!readonly && (hasReadOnlyFlag(localServerFileName) == false))
            return localServerFileName;
        
        int len = localServerFileName.length();
        StringBuffer str = new StringBuffer(localServerFileName);
        if (readonly) str.setCharAt(len-6,'x');
        else str.setCharAt(len-6,'o');
        return str.toString();
    }
    
    /** Returns true if .sem file was flagged as being readonly */
    public static boolean hasReadOnlyFlag(String filename)
    {
        filename = normalizeName(filename);
        int len = filename.length();
        try
        {            
            char flag = filename.charAt(len - 6);
            if (flag == 'x') return true;
            return false;
        }
        catch (Exception ec)
        {
            return false;
        }
    }
    
    /** Returns <b>true</b> if file has been flagged as a read-only copy */
    public boolean isReadOnly()
    {
    	return ProjectFile.hasReadOnlyFlag(getFileName());    	
    }
    
    /** Returns a guaranteed normalized (MVC-style versioned) name*/
    public static String normalizeName(String name)
    {
    	// Names already in the "<name>.<flag><ver>.sem" layout pass through unchanged. Anything
    	// else gets the default suffix.
    	if (isNormalizedName(name)) return name;
        return toVersionedName(name);
    }

    /** Returns a file name with the default (writable) flag and version number 0 appended */
    public static String toVersionedName(String str)
    {
        StringBuffer rval = new StringBuffer(FileUtil.addExtension(str, EXTENSION));
        // Appends the writable flag 'o' and version 0 after the extension, so the flag lands at
        // length-6 and the version at length-5.
        rval.append(".o0");
        rval.append(EXTENSION);
        
        return rval.toString();
    }
    
    /** Returns false if file name does not look like a ProjectFile name */
    public static boolean isNormalizedName(String name)
    {
        int len = name.length();
        // The shortest accepted form is 8 characters, e.g. "a.o0.sem". Below that the position
        // checks would run before the start of the string.
        if (len < 8) return false;
        if (name.endsWith(EXTENSION) == false) return false;
        // Requires the dot at length-7 and a flag of x, o or h. The version character is not
        // checked here.
        if (name.charAt(len-7) != '.') return false;
        char flag = name.charAt(len-6);
        if (flag == 'x') return true;
        if (flag == 'o') return true;
        if (flag == 'h') return true;
        return false;
    }
    
    /** Returns local-copy's filename */
    public String getFileName()
    {
        // Only the last path element of the file's URL, without directories.
        return new File(this.getUrl().getPath()).getName();
    }

    /** Returns the sanitized form of the owner's original file name */
    public String getSanitizedName()
    {
    	return getRaw("Properties", "ownersSanatizedName", null);	
    }
    
    /** Returns short name of file */
    public String getOriginalName()
    {
        return getRaw("Properties", "ownersOriginalName", null);
    }
        
    /** Get the description of the file */
    public String getDescription()
    {
        return getRaw("Properties","Desc","");
    }
    
    /** Set the description of the file */
    public void setDescription(String desc)
    {
        putRaw("Properties","Desc",desc);
    }
}
