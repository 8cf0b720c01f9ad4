package py3d.s.cache;

import app.license.FileUtil;
import app.curve.Drill;
import app.curve.PackageArchive;

import py3d.app.Application;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Timer;

/**
 * A class representing a local working cache of external files opened from a design package.
 * The cache is persistent to allow updates to the external files across sessions with minimal manual effort.
 * <p>
 * A second function is the detection of changes in the local external files and the storing of changes to the source package.
 */
public class ExternalFileCache
{
	//constants for this class
	private static final int RECHECK_SECONDS = 3;		//no. of seconds to wait between directory checks
	
	//class fields
	private Application app;
	private Drill project;
	private PackageArchive source = null;
	
	private final Vector entries = new Vector();		//Vector of CachedFile objects
	private final Vector listeners = new Vector();	//Vector of CacheListener objects
	
	private String folderName;						//name of cache folder
	private String folderPath = null;				//path to cache folder
	private int lastCount = 0;
	/**
	 * Polls the cache folder every RECHECK_SECONDS seconds, so every 3000 ms. It is stopped while
	 * the folder is cleared and refilled.
	 */
	private final Timer pollTimer = new Timer( RECHECK_SECONDS * 1000, new ActionListener()
		{ public void actionPerformed( ActionEvent e) { checkForChanges(); }});
	
	//private classes
	
	class CachedFile
	{
		long lastModified;		//long value since 1970
		String path;			//absolute path to cached file
		String name;			//entry name
		String folder;			//name of folder under cache containing cached file
		
		boolean changed = false;	//indicates whether file has changed since last state
	
		//Constructors-----------------------------------------------------------------------
		
		public CachedFile( String source, String cache )
		{
			this.name = source;
			this.path = cache;
			this.folder = FileUtil.getParentPath( path );	
			
			//set initial last modified state
			File file = new File( path );
			this.lastModified = file.lastModified();	
		}
		
		//Implementation--------------------------------------------------------------------
		
		//method indicating if entry is modified since last check
		public boolean isModified()
		{
			//file has changed if last modified time changes
			File file = new File( path );
			long time = file.lastModified();
			// Any change in the timestamp counts, including one that goes backwards. The new time
			// is stored so each edit is reported only once.
			if (time == lastModified)
			{
				return false;
			}
			else
			{
				lastModified = time;
				changed = true;
				return true;
			}	
		}
		
		//method to copy source to cache 
		public void copyToCache()
		{
			//check folder exists
			File folder = new File( this.folder );
			folder.mkdirs();					
			
			FileUtil.copyFile( name, path );
			// The timestamp is taken after the copy, so the copy itself is not later reported as a
			// user edit.
			lastModified = new File( path ).lastModified();	
			changed = false;
		}
		
		//method to copy cache to source
		public void copyToSource()
		{
			FileUtil.copyFile( path, name );
			changed = false;	
		}
	}
	
	//Constructors-----------------------------------------------------------------------
	
	public ExternalFileCache( Application app, Drill project )
	{
		this.app = app;
		this.project = project;
		pollTimer.setRepeats( true );	
	}

	//implementation methods----------------------------------------------------------------------------
	
	//recursively count all the files in this and all subfolders
	private int countFiles( String folder )
	{
		String children[] = FileUtil.listFiles( folder );
		int count = 0;
		for( String child : children)
		{
			String filename = folder + "/" + child;
			File file = new File( filename );
			if (file.isDirectory())
				count += countFiles( filename );
			else 
				count++;
		}
		return count;
	}
	
	//method to count the files currently in the cached area
	private int countCurrentFiles()
	{
		return countFiles( folderPath );
	}
	
	//method to check for added files, modified files and removed files
	private void checkForChanges()
	{
		// Only the total file count is compared. An add and a remove in the same interval cancel
		// out and are not seen as either.
		int count = countCurrentFiles();
		
		//if all files have been copied from source to cache and current is greater than 
		//when file was opened, then user has added files
		if (count> lastCount)
		{
			fireFilesAdded();
			// Entries are rebuilt from the archive's list, not from the folder, so files the user
			// added get no entry.
			rebuildKeepingChanges();			//rebuild in view of new files
		}
		
		//check modified status of each entry
		else if (count>= lastCount)
		{
			for( CachedFile entry : (Vector<CachedFile>) entries)
			{
				if (entry.isModified())
					fireEntryModified( entry );	
			}
		}
		
		//current count less than last count
		else
		{
			fireFilesRemoved();
			rebuildKeepingChanges();
		}
		
		//update last count
		lastCount = count;	
	}

	//method to rebuild entries while keeping the changed state of entries edited in the cache
	private void rebuildKeepingChanges()
	{
		Vector changedPaths = new Vector();
		for( CachedFile entry : (Vector<CachedFile>) entries)
		{
			if (entry.isModified())
				fireEntryModified( entry );
			if (entry.changed)
				changedPaths.add( entry.path );
		}
		rebuildEntries();
		for( CachedFile entry : (Vector<CachedFile>) entries)
		{
			if (changedPaths.contains( entry.path ))
				entry.changed = true;
		}
	}

	//method to determine whether a path resolves to a location inside the supplied base folder
	private static boolean isWithin( String base, String path )
	{
		try
		{
			String root = new File( base ).getCanonicalPath();
			String target = new File( path ).getCanonicalPath();
			// A separator is appended so "/a/bc" is not taken as inside "/a/b". Canonical paths
			// resolve ".." first.
			String prefix = root.endsWith( File.separator ) ? root : root + File.separator;
			return target.equals( root ) || target.startsWith( prefix );
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as outside the folder, so its entry is
			// skipped.
			return false;
		}
	}

	//method to add to external file folder and cache entries for supplied filesnames
	private void addEntries( String facetFolder, String[] children )
	{	
		if (children.length== 0) return;						//if folder section is empty
		// An empty first name means the section has nothing to copy. Names after the first are not
		// checked.
		if (children[0].length()== 0) return;					//if first entry is empty (nothing copied)
		
		for ( String filename : children)
		{
			String sourcePath = source.getRootDir() + filename;
			String cachePath = folderPath + "/" + facetFolder + "/" + filename;
			// Names that resolve outside the archive root or the cache folder are skipped.
			if (!isWithin( source.getRootDir(), sourcePath ) || !isWithin( folderPath, cachePath ))
				continue;
			entries.add( new CachedFile( sourcePath, cachePath ) );
		}
	}
	
	//method to add (unstructured) list of filenames to external file folder and cache entries
	private void addFiles( String[] children )
	{
		for ( String filename : children)
		{
			String sourcePath = source.getRootDir() + filename;
			String cachePath = folderPath + "/" + filename;
			boolean exclude = false;
			
			if (FileUtil.hasExtension( sourcePath, "ini" ))				//exclude any ini's
				exclude = true;
			if (FileUtil.hasExtension( sourcePath, "3dj" ))				//exclude any 3dj's
				exclude = true;
			// Such names are excluded here in the same way as ini and 3dj files.
			if (!isWithin( source.getRootDir(), sourcePath ) || !isWithin( folderPath, cachePath ))
				exclude = true;
			if (!exclude) entries.add( new CachedFile( sourcePath, cachePath ) );
		}
	}

	//method to rebuild list of externals, used for both initialize and refresh
	private void rebuildEntries()
	{
		//empty old entries in case we are refreshing
		entries.removeAllElements();
		
		// A "Files" section places each kind of file in its own named subfolder; otherwise the
		// archive's names are mirrored directly under the cache folder.
		if (source.hasKey("Files"))
		{	
			//add editor instance class entries
			if (source.includesAudio()) addEntries( "Audio", source.getAudioFiles() );
			if (source.includesProps()) addEntries( "Props", source.getPropFiles() );
			if (source.includesFloorCover()) addEntries( "Floor Covers", source.getFloorCoverFiles() );
			if (source.includesFabric()) addEntries(  "Fabric", source.getFabricFiles() );
			if (source.includesSurface()) addEntries(  "Surface", source.getSurfaceFiles() );
		}
		else
		{
			//add unstructured list of filenames from zip file
			addFiles( source.listFiles() );
		}
	}

	//public interface methods------------------------------------------------------------
	
	//method to prevent this entries being overwritten
	public void clearChanged()
	{
		if (source == null) return;
		
		//clear any unsaved changes in the source file
		Iterator iterator = entries.iterator();
		while (iterator.hasNext())
		 	((CachedFile)iterator.next()).changed = false;
	}
	
	//method to update any modified files back into the source zip file
	public void saveChanged()
	{
		if (source == null) return;
		
		//copy any unsaved changes in the source file from the cache
		for( CachedFile entry : (Vector<CachedFile>) entries)
		{
			// Only entries flagged by a poll since the last copy are written back, so clearChanged
			// stops unsaved edits from being saved.
			if (entry.changed)
				entry.copyToSource();
		}
				
		//save the source to disk
		app.getViewManager().saveDrill( project );
	}
	
	
	//method to copy contents of zip file into file cache
	public void refreshSource( PackageArchive archive, boolean copyNeeded )
	{	
		//if not yet opened, then open it
		if (this.source != archive)
		{
			// A different archive replaces the current cache completely, and copyNeeded is ignored
			// in that case.
			clearSource();
			setSource( archive );
			return;
		}

		//otherwise clear and reload the cached folder
		pollTimer.stop();
		// setSource clears and refills the cache and restarts the timer, so the steps after it
		// repeat that work.
		if (copyNeeded) setSource( archive);
		FileUtil.clearFolder( folderPath );
		rebuildEntries();

		//copy the source files into the cache
		for( CachedFile entry : (Vector<CachedFile>) entries)
		 	entry.copyToCache();
			
		//copy any warning note to the cache directory
		String notePath = app.getPreferences().getDocsPath("NoteForExternalsFolder.txt");
		String warnPath = folderPath + "/" + "What is this folder.txt";
		FileUtil.copyFile( notePath, warnPath );
		
		//update last count
		lastCount = countCurrentFiles();
		pollTimer.start();	
	}

	//method to copy contents of zip file into file cache
	public void setSource( PackageArchive newSource )
	{
		//exit if no source supplied
		if (newSource == null) return;
		// The old cache folder is deleted before the new path is worked out.
		if (this.source != null) clearSource();
		this.source = newSource;
		
		//build path to file wrapper
		folderName = FileUtil.getFolderName( source.getSourcePath() );
		folderPath = app.getPreferences().getUserDocumentsPath() + folderName + " External Files";
		
		//insure file path exists
		File folder = new File( folderPath );
		folder.mkdirs();	

		//add entries from zip file to folder and override any unsaved changes in the source file
		rebuildEntries();
	
		//copy the contents of the sources file from the zip file
		for( CachedFile entry : (Vector<CachedFile>) entries)
		 	entry.copyToCache();
			
		//copy any warning note to the cache directory
		String notePath = app.getPreferences().getDocsPath("NoteForExternalsFolder.txt");
		String warnPath = folderPath + "/" + "What is this folder.txt";
		FileUtil.copyFile( notePath, warnPath );
		
		//update last count and start polling to check for modifications
		lastCount = countCurrentFiles();
		pollTimer.start();	
	}
	
	//method to delete folder and reset source file
	public void clearSource()
	{		
		pollTimer.stop();
		entries.removeAllElements();
		if (folderPath != null) FileUtil.deleteFolder( folderPath );	
		// The event fires only when the folder still exists after the delete.
		if (FileUtil.exists( folderPath ) ) fireCacheClosed();
		source = null;
	}

	//accessor methods
	public String getFolderPath()
		{ return folderPath; }
	
	public boolean hasSource()
		{ return (source != null) ? true : false; }
	
	
	
	//event methods----------------------------------------------------------------------
	
	//method to inform handlers that the cache folder has been closed
	private void fireCacheClosed()
	{	
		CacheEvent evt = new CacheEvent( this );

		for ( CacheListener listener : (Vector<CacheListener>) listeners)
			listener.cacheClosed( evt );	 
	}
	
	//method to inform handlers that entries removed from external folder
	private void fireFilesRemoved()
	{	
		CacheEvent evt = new CacheEvent( this );
		
		for ( CacheListener listener : (Vector<CacheListener>) listeners)
			listener.filesRemoved( evt );	 
	}
	
	//method to inform handlers that files added to external folder
	private void fireFilesAdded()
	{	
		CacheEvent evt = new CacheEvent( this );
		
		for ( CacheListener listener : (Vector<CacheListener>) listeners)
			listener.filesAdded( evt );		
	}
	
	//method to inform handlers that a cached entry has been modified
	private void fireEntryModified( CachedFile entry )
	{	
		CacheEvent evt = new CacheEvent( this );
		evt.entry = entry;
		
		for ( CacheListener listener : (Vector<CacheListener>) listeners)
			listener.entryModified( evt );	
	}

	/**
	 * Add the supplied listener to the internal list of cache listeners
	 */
	public void addListener( CacheListener listener )
		{ listeners.add( listener ); }

	/**
	 * Remove the named listener from the internal list of cache listeners
	 */
	public void removeListener( CacheListener listener )
		{ listeners.remove( listener ); }
}
