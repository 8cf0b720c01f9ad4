/*
 * Mutable progress event carrying a data buffer, file name, percent and byte count, all starting
 * as null or zero.
 */
package app.zip.bean;

import java.util.EventObject;

public class ProgressEvent3 extends EventObject {

	public byte buffer[];
	public String fileName;
	public int percent;
	public int bytesDone;

	public ProgressEvent3(Object source) {
		super(source);
		buffer = null;
		fileName = null;
		percent = 0;
		bytesDone = 0;
	}
}
