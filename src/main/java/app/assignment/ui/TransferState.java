/*
 * Holds one transfer's state code with its matching status text, the file being moved, the FtpJob
 * created for it, and a row label. It also provides shared codes for states and options and
 * localized status and action strings. Only the constructor and setState change the state, and
 * both keep statusText in step with it.
 */
package app.assignment.ui;

import app.browser.config.ProjectFile;
import app.browser.config.StringResources;
import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;

/**
 * Class to keep track of the current state
 * of a file transfer. Keeps track of a transfer 
 * that is in sending, failed, done or cancelled state.  
 */
public class TransferState {
	/**
	 * State codes 0 to 4; setState maps each one to a TEXT_ string.
	 */
	public static int STATE_IDLE =0;
	public static int STATE_SENDING =1;
	public static int STATE_DONE =2;
	public static int STATE_FAILED =3;
	public static int STATE_CANCELLED =4;
	
	/**
	 * Option codes returned by the dialogs' getOption: 0 when the checkbox is disabled, 1 when it
	 * is enabled but unticked, 2 when it is ticked.
	 */
	public static int OPTION_DEFAULT =0;
	public static int OPTION_SELECTED =1;
	public static int OPTION_CHECKED =2;
	
	/**
	 * These strings are resolved once, when the class is initialized.
	 */
	public static String TEXT_IDLE = StringResources.getString( "Assignment.0" );
	public static String TEXT_DONE = StringResources.getString( "Assignment.1" );
	public static String TEXT_SENDING = StringResources.getString( "Assignment.2" );
	public static String TEXT_FAILED = StringResources.getString( "Assignment.3" );
	public static String TEXT_CANCELLED = StringResources.getString( "Assignment.4" );

	/** Actions offered for a row; the table matches them by prefix, so none may start another. */
	public static String ACTION_NONE = StringResources.getString( "Assignment.6" );
	public static String ACTION_ASSIGN = StringResources.getString( "Assignment.7" );
	public static String ACTION_REVIEW = StringResources.getString( "Assignment.8" );
	public static String ACTION_CHECK = StringResources.getString( "Assignment.9" );
	public static String ACTION_EXTEND = StringResources.getString( "Assignment.10" );
	
	public ProjectFile file;

	public boolean autoRetry =false;
	public FtpJob transfer =null;
	
	private int state;
	private String statusText;
	public String label;
	
	/**
	 * Every instance starts idle, showing TEXT_IDLE, and gets its own new FtpJob for the given id
	 * and engine.
	 */
	public TransferState( long jobId, ProjectFile transferredFile, FtpJobManager transferEngine ) {
		super();
		state = STATE_IDLE;
		statusText = TEXT_IDLE;
		label = StringResources.getString( "Assignment.5" );
		
		file = transferredFile;
		transfer = new FtpJob( jobId, transferEngine );
	}
	

	/**
	 * Codes outside 0 to 4 are stored but keep the previous text. Example: setState(3) gives
	 * TEXT_FAILED, while setState(7) keeps whatever text was there.
	 */
	public void setState( int value ) {
		state = value;
		
		if ( value == STATE_IDLE )
			statusText = TEXT_IDLE;
		if ( value == STATE_SENDING )
			statusText = TEXT_SENDING;
		if ( value == STATE_DONE )
			statusText = TEXT_DONE;
		if ( value == STATE_FAILED )
			statusText = TEXT_FAILED;
		if ( value == STATE_CANCELLED )
			statusText = TEXT_CANCELLED;
	}


	public String getStatusText() {
		return statusText;
	}
	

	public boolean isState( int value ) {
		if ( state == value )
			return (true);
		else
			return (false);
	}
}
