/*
 * Error event built by ZipArchiver.fireError from the core's error arguments; its cancel field is
 * copied back to the caller once the listener returns.
 */
package app.zip.bean;

import java.util.EventObject;

public class ErrorEvent3 extends EventObject {

	public String message;
	public int errorCode;
	public int position;
	public String fileName;
	public boolean cancel;

	public ErrorEvent3(Object source) {
		super(source);
		message = null;
		errorCode = 0;
		position = 0;
		fileName = null;
		cancel = false;
	}
}
