/*
 * Mutable event holding an error's message, code, position and file name, with a cancel flag; all
 * start empty, zero or false.
 */
package app.zip.bean;

import java.util.EventObject;

public class ArchiveErrorEvent extends EventObject {

	public String message;
	public int errorCode;
	public int position;
	public String fileName;
	public boolean cancel;

	public ArchiveErrorEvent(Object source) {
		super(source);
		message = null;
		errorCode = 0;
		position = 0;
		fileName = null;
		cancel = false;
	}
}
