package py3d.s.cache;

/**
 * Listener for external file cache events
 */
public class CacheListener
{
	/**
	 * Handler for entry modified event 
	 */
	public void entryModified( CacheEvent evt)
		{ }
		
	/**
	 * Hanlder for files added to external folder
	 */
	public void filesAdded( CacheEvent evt)
		{ }
	
	/**
	 * Handler for files removed from external folder
	 */
	public void filesRemoved( CacheEvent evt)
		{ }
	
	/**
	 * Handler for external folder removed
	 */
	public void cacheClosed( CacheEvent evt)
		{ }
	
}
