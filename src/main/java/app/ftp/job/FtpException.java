package app.ftp.job;

/**
 * Failure of an FTP session or job, with one of the codes below.
 */
public class FtpException extends Exception
{
	private static final long serialVersionUID = 1L;

	public static final int CONNECT_FAILED = 1;
	public static final int LOGIN_FAILED = 2;
	public static final int TRANSFER_FAILED = 3;
	public static final int OPEN_FAILED = 4;
	public static final int UPDATE_FAILED = 5;
	/** A job was started while the session was still busy with another. */
	public static final int CODE_BUSY = 6;
	/**
	 * Same value as CODE_BUSY, so hasCode matches either name.
	 */
	public static final int ERROR_BUSY = CODE_BUSY;

	private int code;

	public FtpException(String message, int code)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	public int getErrorCode()
	{
		return code;
	}

	/**
	 * Compares the code only, not the message.
	 */
	public boolean hasCode(int code)
	{
		return this.code == code;
	}

}
