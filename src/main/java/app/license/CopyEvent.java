package app.license;

import java.io.File;

/**
 * What a FileCopier reports: a file copied, or the copy finished or stopped, with the counts.
 */
public class CopyEvent
{
	/**
	 * Not final, so these codes can be reassigned. setState accepts any int.
	 */
	public static int STATE_COPIED = 0;
	public static int STATE_FINISHED = 1;
	public static int STATE_STOPPED = 2;

	private File file = null;
	private int copied;
	private int total;
	/**
	 * Stays 0, STATE_COPIED, until setState is called.
	 */
	private int state;

	public CopyEvent( int copied, int total )
	{
		this.copied = copied;
		this.total = total;
	}
	public CopyEvent( File file, int copied, int total )
	{
		this( copied, total );
		this.file = file;
	}
	public void setState( int state )
	{
		this.state = state;
	}
	public File getFile()
	{
		return file;
	}
}
