package app.zip.core;

/**
 * Callbacks of the bean that owns a zip engine; the engine reports its work through them.
 */
public interface ZipApi
{
	/**
	 * cancel is a one-element out parameter: the listener sets cancel[0] to choose whether to
	 * abort.
	 */
	public void fireError(String message, int errorCode, int fileIndex, String fileName, boolean cancel[]);
	/**
	 * Both arrays are one-element in/out values; the listener may change the path and the answer.
	 */
	public void fireOverwrite(String fileName[], boolean overwrite[]);
	public void fireProgress(byte buffer[], String name, int percent, int bytesDone);
	public void fireBeginFile(int fileIndex);
	public void fireEndFile(int fileIndex);
}
