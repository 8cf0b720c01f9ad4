package py3d.s.cache;

import java.util.EventObject;

/**
 * Event for reporting changes to the external file cache
 */
public class CacheEvent extends EventObject
{
	/**
	 * Set only for entry-modified events; it is null for the other event kinds.
	 */
	ExternalFileCache.CachedFile entry;
	
	/**
	 * Create a new cache event with supplied source
	 */
	public CacheEvent( Object source )
		{ super( source ); }
	
	/**
	 * Method returning source, narrowing type.
	 */
	public ExternalFileCache getCache()
		{ return (ExternalFileCache) source; }
}
