package app.license;

/**
 * A snapshot of a MailSender passed to its listeners: its state, its displayed progress and, for a
 * failure, the failure id and message.
 */
public class MailStatus
{
	// sender states
	public static int IDLE = 0;
	public static int CONNECTING = 1;
	public static int SENDING = 2;
	public static int SENT = 3;
	public static int FINISHED = 4;

	// failures
	public static int NONE = 0;
	public static int MAILER_ERROR = 1;
	public static int PORT_ERROR = 2;

	private int state;
	private float progress;
	private int failure = NONE;
	/**
	 * Empty unless forFailure sets a message.
	 */
	private String message = "";

	private MailStatus( MailSender sender, int state )
	{
		this.state = state;
		// Progress is copied from the sender when the status is made, so later progress never
		// changes a status already handed out.
		this.progress = sender.getDisplayProgress();
	}
	static MailStatus forState( MailSender sender, int state )
	{
		return new MailStatus( sender, state );
	}
	static MailStatus forProgress( MailSender sender )
	{
		return new MailStatus( sender, sender.getState() );
	}
	static MailStatus forFailure( MailSender sender, int failure, String message )
	{
		// A failure status keeps the sender's current state; only the failure id and message are
		// added.
		MailStatus status = new MailStatus( sender, sender.getState() );
		status.failure = failure;
		status.message = message;
		return status;
	}
	public int getState()
	{
		return state;
	}
	public float getProgress()
	{
		return progress;
	}
	public String getMessage()
	{
		return message;
	}
}
