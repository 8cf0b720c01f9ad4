package app.zip.core;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The zip engine of ZipComponent: reads and writes zip archives through java.util.zip.
 */
public class Platform extends ZipCore
{
	public String tempPath = "";
	public String password = "";
	/** Written as the archive's comment. */
	protected String fileLabel = "";

	public Platform(Object bean, ZipApi events)
	{
		this.events = events;
	}

	public void setTempPath(String path) { tempPath = path; }
	public void setFileLabel(String label) { fileLabel = label; }
	public long getFileCompressedDate(int index) { return entry(index).date; }
	public String getFileComment(int index) { return entry(index).comment; }
	public void setFileComment(int index, String comment) { entry(index).comment = comment; }

	public void setFileCount(int count)
	{
		if(count < 0)
			throw new ZipError(ZipError.BAD_ARGUMENT, "File count can not be negative.");
		// Shrinking drops entries from the end; growing appends blank entries; fileCount stays
		// equal to the list size.
		while(entries.size() > count)
			entries.remove(entries.size() - 1);
		while(entries.size() < count)
			entries.add(new Entry());
		fileCount = count;
	}

	public void addFile(String path, String name)
	{
		File file = new File(path);
		// A null or empty name falls back to the file's own name.
		addPath(file, name == null || name.length() == 0 ? file.getName() : name);
	}

	public void clear()
	{
		setFileCount(0);
	}

	public void close()
	{
		setArchiveFile("");
	}

	public void reset()
	{
		super.reset();
		tempPath = "";
		fileLabel = "";
	}

	protected File tempFolder(File target)
	{
		// A non-empty tempPath overrides the archive's folder for the temporary file.
		return tempPath.length() > 0 ? new File(tempPath) : super.tempFolder(target);
	}

	/** Reads the archive's entries. */
	public void open()
	{
		// Cleared first: a failed open leaves no entries, though fileCount keeps its old value.
		entries.clear();
		try(ZipFile zip = new ZipFile(archiveFile))
		{
			for(Enumeration<? extends ZipEntry> list = zip.entries(); list.hasMoreElements(); )
			{
				ZipEntry z = list.nextElement();
				Entry e = new Entry();
				// archivedName matches the name on disk, so openEntry can find the data again.
				e.compressedName = e.archivedName = z.getName();
				e.compressedSize = z.getCompressedSize();
				e.decompressedSize = z.getSize();
				e.date = z.getTime();
				e.flags = z.getMethod();
				e.comment = z.getComment() == null ? "" : z.getComment();
				entries.add(e);
			}
			// Kept as fileLabel so the next write puts the same archive comment back.
			fileLabel = zip.getComment() == null ? "" : zip.getComment();
		}
		catch(IOException ex)
		{
			throw new ZipError(ZipError.IO_FAILED, "Unable to open " + archiveFile + ": " + ex.getMessage());
		}
		fileCount = entries.size();
	}

	/** Takes the entries that the mask names out of the archive. */
	public void deleteEntry(String name)
	{
		// Reopens so the removal works on the archive as it is now, not on unsaved edits.
		open();
		if(!entries.removeIf(e -> matches(name, e.compressedName)))
			throw new ZipError(ZipError.BAD_ARGUMENT, "No entry " + name + " in " + archiveFile);
		boolean streaming = enableStreaming;
		// Rewriting reads the remaining entries out of this same archive; streaming would
		// overwrite it while reading, and source refuses archive reads when streaming.
		enableStreaming = false;
		try
		{
			compress();
		}
		finally
		{
			enableStreaming = streaming;
		}
		fileCount = entries.size();
	}

	protected void write(OutputStream stream) throws IOException
	{
		ZipOutputStream zip = new ZipOutputStream(stream);
		zip.setLevel(compressionLevel);
		if(fileLabel.length() > 0)
			zip.setComment(fileLabel);
		if(manifestFile.length() > 0)
		{
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			Files.copy(Paths.get(manifestFile), zip);
			zip.closeEntry();
		}
		for(int i = 0; i < entries.size(); i++)
		{
			Entry e = entries.get(i);
			events.fireBeginFile(i);
			ZipEntry z = new ZipEntry(e.compressedName);
			if(e.date > 0)
				z.setTime(e.date);
			if(e.comment.length() > 0)
				z.setComment(e.comment);
			// A stored entry needs size and CRC before putNextEntry, so its data is read once to
			// measure and again to write.
			if(e.flags == ZipEntry.STORED)
			{
				CRC32 crc = new CRC32();
				long size = 0;
				try(InputStream in = source(e))
				{
					byte[] buffer = new byte[8192];
					for(int n; (n = in.read(buffer)) > 0; size += n)
						crc.update(buffer, 0, n);
				}
				z.setMethod(ZipEntry.STORED);
				z.setSize(size);
				z.setCompressedSize(size);
				z.setCrc(crc.getValue());
			}
			zip.putNextEntry(z);
			try(InputStream in = source(e))
			{
				e.decompressedSize = copy(in, zip, e);
			}
			zip.closeEntry();
			// The compressed size is only known after closeEntry.
			e.compressedSize = z.getCompressedSize();
			events.fireEndFile(i);
		}
		zip.finish();
		// Only after finish does the archive hold every entry under its compressed name.
		for(Entry e : entries)
			e.archivedName = e.compressedName;
	}

	protected InputStream openEntry(Entry e) throws IOException
	{
		// Each entry opens its own ZipFile; closing the returned stream closes it.
		final ZipFile zip = new ZipFile(archiveFile);
		ZipEntry z = e.archivedName == null ? null : zip.getEntry(e.archivedName);
		if(z == null)
		{
			zip.close();
			throw new IOException("Not in " + archiveFile + ": " + e.compressedName);
		}
		return new FilterInputStream(zip.getInputStream(z))
		{
			public void close() throws IOException
			{
				zip.close();
			}
		};
	}
}
