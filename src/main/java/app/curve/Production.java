package app.curve;

import app.format.StringResources;
import app.license.FileUtil;
import app.license.IniFile;
import app.license.Zipper;
import app.ui.widgets.TextLabel;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class Production extends IniFile
{
	public static final int STATE_ON = 1;
	public static final int STATE_OFF = 0;
	// ----------------------------------------------------------
	public static final String PRODUCTION_INI = "production.ini";
	public static final String CAST_LIST_INI = "masterCastList.ini";
	// ----------------------------------------------------------
	private String sourcePath = null;
	private String workDir; // working directory of this production
	private String contentsDir;
	private boolean saved = false;
	private Vector pages = new Vector();
	// --------------------------------------------------------------
	
	
	public Production()
	{
	}
	
	
	/** Create new (blank) Production.  Does not write any file. */
	public Production( String zipFile, String workDir )
	{
		// Temp is removed on each load in save() as well, so it never persists.
		removeSection("Temp");
		sourcePath = zipFile;
		setTitle( FileUtil.withoutExtension(FileUtil.baseName(zipFile)) );
		initDirectories( workDir );
	}
	
	
	/** Returns a new blank Production that will be written to "zipFile"
	 ** when saved.  */
	public static Production createNew( String zipFile, String workDir )
	{
		Production prod = new Production();
		// A timestamp seeds the script ID; getStartingScriptId falls back to the current time when
		// it is unset.
		prod.setLong( "Wizard", "StartingScriptID", System.currentTimeMillis() );
		prod.initDirectories( workDir );
		prod.sourcePath = zipFile;
		return prod;
	}
	

	// --------------------------------------------------------------
	// ---           PRIVATE                                      ---
	// --------------------------------------------------------------
	
	private void initDirectories( String workDir )
	{
		// The hash code makes the directory unique per instance, e.g. "production.1b6d3586/".
		// workDir is expected to end with a separator.
		this.workDir =
			workDir + "production." + Integer.toHexString(hashCode())
				+ File.separator;
		this.contentsDir = this.workDir + "contents" + File.separator;
		
		// Attach this object to production.ini that will eventually live
		// in its working directory:
		try
		{
			// Only binds the path; nothing is written until the ini is saved.
			setFilePath( contentsDir + PRODUCTION_INI );
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/** Searches given list of key-value pairs (holding a list of drill files,
	 ** maps numeric keys to drill file names) for "valueName".  Returns key 
	 ** associated with value.  If not found returns "".  */
	private String findFileKey( IniFile ini, String valueName )
	{
		String[] keys = ini.keysOf("Files");
		for(int i=0; i<keys.length; i++)
			if(ini.getRaw("Files",keys[i],"").equalsIgnoreCase(valueName))
				return keys[i];
		return "";
	}


	/** Returns a numeric key not yet used in the "Files" section. */
	private String newFileKey( IniFile ini )
	{
		List keys = Arrays.asList( ini.keysOf("Files") );
		int n = 0;
		while(keys.contains(""+n)) n++;
		return ""+n;
	}


	/** Update the given production's master cast list. */
	private void writeMasterCastList() throws IOException
	{
		// Heres the master list we write into:
		IniFile castList = getMasterCastList();
		// Clear out all the old casts:
		String[] sections = castList.sectionNames();
		// Only sections starting with ":" hold per-page casts; "Files" and "Titles" are kept and
		// updated in place.
		for(int i=0; i<sections.length; i++)
			if(sections[i].startsWith(":"))
				castList.removeSection(sections[i]);
		// Go through the pages in our production and add their
		// file names, titles and labeled cast members.
		int len = getPageCount();
		for(int i=0; i<len; i++)
		{
			String pageFile = getPageFileName(i);
			String fileName = FileUtil.baseName(pageFile);

			Drill drill = new Drill();
			drill.openDrill( pageFile ); 
			
			// An unknown file gets a new unused numeric key.
			String fileKey = findFileKey( castList, fileName );
			if(fileKey.length()==0) fileKey = newFileKey( castList );
			castList.putRaw( "Files", fileKey, fileName );
			castList.putRaw( "Titles", fileKey, drill.getTitle() );
			
			ItemList cast = drill.getCastTable();
			for(int j=0; j<cast.size(); j++)
			{
				Marker anchor = cast.getItem(j);
				if(anchor.hasLabel())
					castList.putRaw( ":"+fileKey,
						""+anchor.getNumber(), anchor.getName() );
			}
		}
		
		castList.refreshIfModified();
	}



	/** Returns given loaded page. */
	public PackageArchive getPage( int n )
	{
		return (PackageArchive)pages.elementAt(n);
	}


	// -----------------------------------------------------------
	// ---                PUBLIC                               ---
	// -----------------------------------------------------------

	@Override
	public void refreshIfModified() throws IOException
	{
		setInt( "Wizard", "MajorVersion", 1 );
		setInt( "Wizard", "MinorVersion", 0 );
		super.refreshIfModified();
	}
	
	
	/** Opens zip at source path, expands contents into the work directory.
	 * Pages are only loaded when isLoad is true.
	 * @param label receives progress text, may be null
	 * @param isLoad whether to load all pages */
	public void save( TextLabel label, boolean isLoad ) throws Exception
	{
		// A second call does nothing, so contents are unzipped once per instance.
		if(saved) return;
		
		try
		{
			File dirFile = new File(workDir);
			dirFile.mkdirs();
			
			// Unzip into the work dir folder...
			Zipper zipper = new Zipper();
			// Unzip must come before loadPath, because production.ini lives inside the zip.
			zipper.unzip( sourcePath, contentsDir );
			
			// Reload
			loadPath( contentsDir+PRODUCTION_INI );
			removeSection("Temp");
			// Without loading, pages becomes null, and page lookups such as findPage or getPage
			// will then fail.
			if(isLoad) loadPages(label); else pages=null;
			
			saved = true;
		}
		catch(Exception x)
		{
			throw new Exception(
				StringResources.getString("drill.Production.21")
				+ x.getMessage() );
		}
	
		// Can't be loading something that is a 
		// newer version!
		if(getInt( "Wizard", "MajorVersion", 0 ) > 1)
			throw new Exception(
				StringResources.getString("drill.Production.24")
				+ StringResources.getString("drill.Production.25"));
	}


	/** Returns open archive file that matches given name (ending). A
	 ** ".3dj" name is matched as ".3dz". */ 
	public PackageArchive findPage( String fileName )
	{
		if(FileUtil.endsWith(fileName,".3dj"))
			fileName = FileUtil.replaceExtension(fileName,".3dz");
		
		for(int i=0; i<pages.size(); i++)
			if(getPage(i).sourcePathEndsWith(fileName))
				return getPage(i);
		return null;
	}


	/** Searches production's drill files, loads (opens to contents) everything.
	 ** @param label progress text is shown here, may be null */
	public PackageArchive[] loadPages( TextLabel label ) throws Exception
	{
		Vector zips = new Vector();
		String[] files = getDrillFiles();
		int q = getPageCount();
		for(int i=0; i<q; i++)
		{
			if(label!=null)
				label.setText(StringResources.getString("drill.Production.26")
					+ files[i]  );
			String filePath = getPagePath(i);
			zips.add( new PackageArchive( filePath, workDir ) );

		}
		
		PackageArchive[] packages = new PackageArchive[zips.size()];		
		zips.copyInto(packages);
		pages = zips;

		return packages;
	}



	public void saveToFile() throws Exception
	{
		// Stamps version 1.0 and flushes production.ini before zipping, so the archive holds
		// current settings.
		refreshIfModified();
		writeMasterCastList();

		String tempFile = workDir + "~safeSaveProduction.zip";
		FileUtil.deleteFile(tempFile);
		
		Zipper zipper = new Zipper();
		// Skip files whose names start with "~":
		zipper.setExcludePrefix("~");
		// Zip into a temp file, then replace the production file
		// with it:
		zipper.zipPath( getContentsDir(), tempFile );
		
		File sourceZip = new File(sourcePath);
		// Delete then rename; if the rename fails, the temp file is copied into place.
		sourceZip.delete();
		if(!(new File(tempFile)).renameTo(sourceZip))
			FileUtil.copyFile( tempFile, sourcePath );
	}
	
	
	public PackageArchive[] getAllPages()
	{
		Vector vec = new Vector();
		// Entries are null for pages that are not loaded.
		for(int i=0; i<getPageCount(); i++)
			vec.add(findPage( this.getPagePath(i) ));
		PackageArchive[] packages = new PackageArchive[vec.size()];
		vec.copyInto(packages);
		return packages;
	}


	public String getPageFileName( int n )
	{
		// Uses the loaded page at n, not the drill-file list, so the two must be in the same
		// order.
		PackageArchive page = getPage(n);
		return page.getFilePath();
	}
	
	
	/** Returns number of drills in this production.*/
	public int getPageCount()
	{
		return getDrillFiles().length; 
	}


	/** Return path to given drill file that exists in contents dir.
	 * This path is where drill file is stored in production (zip). */
	public String getPagePath( int fileIndex )
	{
		String[] names = this.getDrillFiles();
		// Returns null for an empty list or index -1; other out-of-range indices throw.
		if(names.length==0) return null;
		if(fileIndex==-1) return null;
		return getContentsDir() + names[fileIndex];
	}
	
	
	/** Returns index of the given drill file name, or -1. */
	public int indexOfCastFile( String fileName )
	{
		String[] names = this.getDrillFiles();
		for(int i=0; i<names.length; i++)
			if(names[i].equalsIgnoreCase(fileName))
				return i;
		return -1;
	}	
	

	public void setDrillFiles( String[] fileNames )
	{
		setArray( "Wizard", "3DZDrillFiles", fileNames );
	}
	
		
	public String[] getDrillFiles() 
	{
		return getStringArray("Wizard", "3DZDrillFiles" );
	}
	
	
	/** Deletes indicated page from unzipped contents,
	 ** and removes from working directory.*/
	public void removePage( String fileName )
	{
		String fullPathName = getContentsDir() + fileName;
		
		// The loaded PackageArchive may still be around
		PackageArchive page = findPage( fileName );
		if(page!=null)
		{
			page.deleteFiles();
			pages.remove( page );
		}
		
		File pageFile = new File( fullPathName );
		pageFile.delete();
	}


	/** Imports the given file (bare-naked-single-drill)
	 ** into current production.
	 * @return PackageArchive for the newly added drill. */
	public PackageArchive addPage( String sourcePath ) throws Exception
	{
		String dstPath = getContentsDir() + FileUtil.baseName( sourcePath );
		FileUtil.copyFile( sourcePath, dstPath ); 
		PackageArchive zipRef = new PackageArchive( dstPath, getWorkDir() );
		pages.add( zipRef );
		return zipRef;
	}
	
	
	public void clearPages()
	{
		for(int i=0; i<pages.size(); i++)
			getPage(i).deleteFiles();
		pages.removeAllElements();
	}

	

	public String getWorkDir()
	{
		return workDir;
	}
	
	
	/** Returns the file path of the loaded page matching given file
	 ** base name (eg "mtm-91.3dz"), or null. */
	public String getPagePathByKey( String baseName )
	{
		for(int i=0; i<pages.size(); i++)
		{
			PackageArchive page = getPage(i);
			if(page.getFileName().equalsIgnoreCase( baseName ))
				return page.getFilePath();
		}
		return null;
	}
	
	
	public String getContentsDir()
	{
		return contentsDir;
	}
	

	public String[] listFilesMatching( String pattern )
	{
		return FileUtil.listFiles( getContentsDir(), pattern );
	}
	
	
	/** Return user's name for this production + ".prod" */
	public String getProdFileName()
	{
		return getTitle() + ".prod";
	}
	
	
	/** Returns path to zip where production is/will be stored. */
	public String getSourcePath()
	{
		return sourcePath;
	}
	
	
	public IniFile getMasterCastList()
	{
		return new IniFile( getContentsDir()+ CAST_LIST_INI );
	}
	

	public long getStartingScriptId()
	{
		return getLong( "Wizard", "StartingScriptID", 
						System.currentTimeMillis() );
	}
	

	/** Sets title of production to given string. */
	public void setTitle( String title )
	{
		// A null title throws here.
		putRaw( "Wizard", "Title", title.trim() );
	}
	
	public String getTitle()
	{
		return getRaw( "Wizard", "Title", "untitled" );
	}
	
	public void setDescription( String descr )
	{
		putRaw( "Wizard", "Description", descr.trim() );
	}
	
	public String getDescription()
	{
		return getRaw( "Wizard", "Description" , "" );
	}
	
	/** Returns the "LeaderBoard" setting, true by default. */
	public boolean isLeaderBoard()
	{
		return getBoolean( "Wizard", "LeaderBoard", true );
	}


	/** Returns the "Printing" setting, true by default. */
	public boolean isPrinting()
	{
		return getBoolean( "Wizard", "Printing", true );
	}


	/** Returns title, e.g. for JComboBox display */
	@Override
	public String toString()
	{
		return getTitle();
	}
}
