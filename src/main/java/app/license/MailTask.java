package app.license;

/**
 * The job a MailSender works for. The sender hooks itself in and releases the task when its send
 * is over.
 */
public class MailTask
{
	private MailSender sender = null;

	void setSender( MailSender sender )
	{
		this.sender = sender;
	}
	/**
	 * Drops the link to the sender; setSender can hook one in again.
	 */
	public void release()
	{
		sender = null;
	}
}
