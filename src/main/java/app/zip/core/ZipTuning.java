package app.zip.core;

import java.io.File;

/**
 * Engine state set by the beans while they apply their defaults, and the decoding of entry names.
 */
public class ZipTuning extends ZipFlags
{
	public boolean initializing;

	/** An entry name ('/' separated) as a relative path of this machine. */
	public String decodeName(String fileName)
	{
		// A null name raises ZipError with BAD_ARGUMENT rather than a NullPointerException.
		if(fileName == null)
			throw new ZipError(ZipError.BAD_ARGUMENT, "No file name.");
		// Only '/' is mapped. On Windows "a/b.txt" becomes "a\b.txt"; where the separator is
		// already '/', the name is returned unchanged.
		return fileName.replace('/', File.separatorChar);
	}
}
