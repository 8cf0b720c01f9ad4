package app.zip.core;

/**
 * The archive file and how it is written.
 */
public class ZipArchive extends ZipTuning
{
	public String archiveFile = "";
	public int compressionLevel = 4;
	/** When set, compress writes straight into the archive file instead of a temporary file. */
	public boolean enableStreaming;

	public void setCompressionLevel(int level)
	{
		// The same 0 to 9 range java.util.zip Deflater levels use.
		if(level < 0 || level > 9)
			throw new ZipError(ZipError.BAD_ARGUMENT, "Compression level must be 0 to 9: " + level);
		compressionLevel = level;
	}

	public void setEnableStreaming(boolean streaming)
	{
		enableStreaming = streaming;
	}

	public void reset()
	{
		archiveFile = "";
		compressionLevel = 4;
		enableStreaming = false;
	}
}
