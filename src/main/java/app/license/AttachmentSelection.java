/*
 * Holds a mail account together with the file or files chosen as attachments, plus a mode for
 * none, one, several or a folder. setFile and setFiles work out the mode from what they are given.
 * setMode sets it directly and is the only way to reach folder mode.
 */
package app.license;

import java.io.File;
import java.util.Vector;

public class AttachmentSelection
{

	public static int MODE_NONE = 0;
	public static int MODE_SINGLE = 1;
	public static int MODE_MULTIPLE = 2;
	public static int MODE_FOLDER = 3;

	File file = null;
	int mode = MODE_NONE;
	Vector files = new Vector();
	public MailAccount account;


	public AttachmentSelection(MailAccount account)
	{
		this.account = account;
	}


	public AttachmentSelection(MailAccount account, File f)
	{
		this(account);
		this.file = f;
	}


	public void setFile(File f)
	{
		if (f != null) {
			mode = MODE_SINGLE;
			this.file = f;
		}
	}

	public File getFile()
	{
		return this.file;
	}


	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getMode()
	{
		return this.mode;
	}


	/**
	 * An empty vector is stored but leaves mode and file as they were. Otherwise file becomes the
	 * first element, so three files give MODE_MULTIPLE with file set to the first of them.
	 */
	public void setFiles(Vector files)
	{
		this.files = files;
		if (files.size() > 0) {
			if (files.size() == 1) {
				mode = MODE_SINGLE;
			}
			else {
				mode = MODE_MULTIPLE;
			}
			file = (File) files.elementAt(0);
		}
	}

	public Vector getFiles()
	{
		return this.files;
	}


	public MailAccount getAccount()
	{
		return this.account;
	}


	public boolean isFolderMode()
	{
		if (mode == MODE_FOLDER) {
			return true;
		}
		else {
			return false;
		}
	}


}
