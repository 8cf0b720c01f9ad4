package app.license;

import java.io.File;

/**
 * What a Zipper reports to its listeners: the start, each file done, a message, or the end.
 */
public class StateEvent
{
	/**
	 * The codes getState returns, one per kind of report.
	 */
	public static int STATE_STARTED = 0;
	public static int STATE_FILE = 1;
	public static int STATE_MESSAGE = 2;
	public static int STATE_DONE = 3;

	private int state;
	private File file = null;
	private String message = null;

	private StateEvent( int state )
	{
		this.state = state;
	}
	public static StateEvent started( Object source )
	{
		return new StateEvent( STATE_STARTED );
	}
	public static StateEvent finished( Object source, String[] entries )
	{
		return new StateEvent( STATE_DONE );
	}
	public static StateEvent message( Object source, String message )
	{
		// getMessage is null for every state but STATE_MESSAGE.
		StateEvent e = new StateEvent( STATE_MESSAGE );
		e.message = message;
		return e;
	}
	public static StateEvent fileDone( Object source, File file, int processed, int total )
	{
		// Only the file is kept with the event; getFile is null for the other states.
		StateEvent e = new StateEvent( STATE_FILE );
		e.file = file;
		return e;
	}
	public int getState()
	{
		return state;
	}
	public File getFile()
	{
		return file;
	}
	public String getMessage()
	{
		return message;
	}
}
