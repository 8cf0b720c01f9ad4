package app.zip.core;

/**
 * Error of the zip engine behind app.zip.bean; unchecked, with the engine's numeric code.
 */
public class ZipError extends zipcore.ComponentException
{
	public static final int BAD_ARGUMENT = 101;
	public static final int BAD_INDEX = 102;
	public static final int NO_ARCHIVE = 103;
	public static final int IO_FAILED = 104;

	/**
	 * The code should be one of the constants above; it travels with the unchecked exception, so
	 * callers need not declare it.
	 */
	public ZipError(int code, String message)
	{
		super(code, message);
	}
}
