package app.license;

import java.io.File;

/**
 * A mail account: the service a MailSender sends through, with the user's login, told of each
 * sender's progress. It also searches the computer's drives, on its own thread, for files with
 * given names, and reports each one found to its listener.
 */
public class MailAccount extends WizardStepListener
{
	public EmailSettings server = new EmailSettings();
	public String user = "";
	public String password = "";

	private CacheListenerAdapter listener = new CacheListenerAdapter();
	private boolean recursive = true;
	private boolean followLinks = false;
	private boolean verbose = false;
	/**
	 * volatile because the search thread reads it at every step. Clearing it, or starting a new
	 * search, makes a running thread stop at its next check.
	 */
	private volatile Thread worker = null;

	public void setListener( CacheListenerAdapter listener )
	{
		this.listener = listener;
	}
	/** When not recursive, the search goes two folder levels below each drive root. */
	public void setRecursive( boolean recursive )
	{
		this.recursive = recursive;
	}
	public void setFollowLinks( boolean followLinks )
	{
		this.followLinks = followLinks;
	}
	public void setVerbose( boolean verbose )
	{
		this.verbose = verbose;
	}
	public void setCacheEnabled( boolean enabled )
	{
	}
	public void setCategory( String category )
	{
	}

	/**
	 * Starts a search for files with any of the names; each drive root searched is reported to
	 * onFinish, each match to onUpdate, and the end to onError, in MODE_FOLDER when stopped.
	 */
	public synchronized void startSearch( final String[] names )
	{
		stopSearch();
		final Thread thread = new Thread( new Runnable()
		{
			public void run()
			{
				File[] roots = File.listRoots();
				for( int i = 0; i < roots.length && worker == Thread.currentThread(); i++ )
				{
					search( roots[i], names, 0 );
					report( 0, roots[i] );
				}
				AttachmentSelection end = new AttachmentSelection( MailAccount.this, roots.length > 0 ? roots[0] : null );
				// The end is reported even when stopped, marked MODE_FOLDER so the listener can
				// tell.
				if( worker != Thread.currentThread() )
					end.setMode( AttachmentSelection.MODE_FOLDER );
				report( 2, end );
				synchronized( MailAccount.this )
				{
					// Cleared only when no newer search has taken over, so an old thread finishing
					// late does not clear the new one.
					if( worker == Thread.currentThread() ) worker = null;
				}
			}
		} );
		thread.setName( "FileSearch" );
		// Set before start, so the new thread sees itself as current from its first check.
		worker = thread;
		thread.start();
	}
	public synchronized void stopSearch()
	{
		worker = null;
	}

	private void search( File dir, String[] names, int depth )
	{
		File[] files = dir.listFiles();
		if( files == null ) return;
		for( int i = 0; i < files.length && worker == Thread.currentThread(); i++ )
		{
			File f = files[i];
			if( f.isDirectory() )
			{
				// Links are skipped unless followLinks is set, and then only when they do not lead
				// back up, which would recurse without end. depth < 2 holds a non-recursive search
				// to the levels given in setRecursive.
				if( ( recursive || depth < 2 ) && ( !java.nio.file.Files.isSymbolicLink( f.toPath() ) || ( followLinks && !loopsBack( f, dir ) ) ) )
					search( f, names, depth + 1 );
			}
			else
			{
				for( int n = 0; n < names.length; n++ )
					if( f.getName().equalsIgnoreCase( names[n] ) )
					{
						if( verbose ) System.out.println( "Found: " + f.getPath() );
						report( 1, f );
					}
			}
		}
	}

	// true when the link leads to the folder being searched or to one of the folders above it
	private static boolean loopsBack( File link, File dir )
	{
		try
		{
			String target = link.getCanonicalPath();
			for( File d = dir; d != null; d = d.getParentFile() )
				if( d.getCanonicalPath().equals( target ) ) return true;
		}
		catch( java.io.IOException e )
		{
			return false;
		}
		return false;
	}

	// 0: a root searched, 1: a file found, 2: the end; listeners are called on the Swing thread
	private void report( final int kind, final Object what )
	{
		final AttachmentSelection sel = what instanceof AttachmentSelection ? (AttachmentSelection) what : new AttachmentSelection( this, (File) what );
		if( kind == 1 ) sel.setFile( (File) what );
		// invokeLater lets listeners touch Swing components, and the events arrive in the order
		// they were reported.
		javax.swing.SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				if( kind == 0 ) listener.onFinish( sel );
				else if( kind == 1 ) listener.onUpdate( sel );
				else listener.onError( sel );
			}
		} );
	}
}
