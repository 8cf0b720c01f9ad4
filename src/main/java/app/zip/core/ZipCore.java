package app.zip.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The entries of an archive: each pairs a name in the archive (compressed name) with a file on
 * disk (decompressed name). compress writes them all; extract writes them out to a folder. The
 * archive format itself is left to the subclass.
 */
public abstract class ZipCore extends ZipArchive
{
	public static class Entry
	{
		public String compressedName;
		public String decompressedName;
		/** Name of the entry in the archive file as it is on disk now; null until written or read. */
		public String archivedName;
		public String comment = "";
		public String permissions = "644";
		/**
		 * -1 means the size is not known yet.
		 */
		public long compressedSize = -1;
		public long decompressedSize = -1;
		public long date;
		/** Compression method of the entry: 8 deflated, 0 stored. */
		public int flags = 8;
	}

	public int fileCount;
	public String extractToPath = "";
	/** Masks ('*', '?') separated by '|' or ';' of the entries to leave out. */
	public String excludedFiles = "";
	public boolean recurseSubdirectories = true;
	private boolean overwriteFiles = true;
	/** Masks of the entries to extract; empty extracts all. */
	protected String fileFilter = "";
	protected String manifestFile = "";
	protected List<Entry> entries = new ArrayList<Entry>();
	protected ZipApi events;

	protected abstract void write(OutputStream out) throws IOException;
	protected abstract InputStream openEntry(Entry e) throws IOException;

	public void setArchiveFile(String path)
	{
		archiveFile = path;
		entries.clear();
		fileCount = 0;
	}

	public void setExtractToPath(String path) { extractToPath = path; }
	public void setExcludedFiles(String masks) { excludedFiles = masks; }
	public boolean isOverwriteFiles() { return overwriteFiles; }
	public void setOverwriteFiles(boolean overwrite) { overwriteFiles = overwrite; }
	public void setRecurseSubdirectories(boolean recurse) { recurseSubdirectories = recurse; }
	public void setFileFilter(String masks) { fileFilter = masks; }
	public void setManifestFile(String path) { manifestFile = path; }

	protected Entry entry(int index)
	{
		if(index < 0 || index >= entries.size())
			throw new ZipError(ZipError.BAD_INDEX, "No entry " + index + "; the archive holds " + entries.size() + ".");
		return entries.get(index);
	}

	public String getFileCompressedName(int index) { return entry(index).compressedName; }
	public void setFileCompressedName(int index, String name) { entry(index).compressedName = name; }
	/**
	 * The cast truncates sizes above Integer.MAX_VALUE.
	 */
	public int getFileCompressedSize(int index) { return (int)entry(index).compressedSize; }
	public String getFileDecompressedName(int index) { return entry(index).decompressedName; }
	public void setFileDecompressedName(int index, String path) { entry(index).decompressedName = path; }
	public int getEntryFlags(int index) { return entry(index).flags; }
	public void setEntryFlags(int index, int flags) { entry(index).flags = flags; }

	public int getFileDecompressedSize(int index)
	{
		Entry e = entry(index);
		// With no size recorded, the size of the file on disk is reported instead.
		if(e.decompressedSize < 0 && e.decompressedName != null)
			return (int)new File(e.decompressedName).length();
		return (int)e.decompressedSize;
	}

	public void reset()
	{
		super.reset();
		setArchiveFile("");
		extractToPath = "";
		excludedFiles = "";
		fileFilter = "";
		manifestFile = "";
		recurseSubdirectories = true;
		overwriteFiles = true;
	}

	/** Adds a file, or a folder's files (its subfolders too when recursing), under the given name. */
	protected void addPath(File file, String name)
	{
		if(file.isDirectory())
		{
			// listFiles gives null for an unreadable folder, which is then skipped without error.
			File[] children = file.listFiles();
			if(children == null)
				return;
			// Sorting keeps the entry order the same from run to run.
			Arrays.sort(children);
			for(File child : children)
				if(child.isFile() || recurseSubdirectories)
					addPath(child, name + "/" + child.getName());
		}
		else if(!file.isFile())
			throw new ZipError(ZipError.IO_FAILED, "No such file: " + file);
		else if(!matches(excludedFiles, name))
		{
			Entry e = new Entry();
			e.decompressedName = file.getPath();
			e.compressedName = name;
			e.decompressedSize = file.length();
			e.date = file.lastModified();
			entries.add(e);
		}
		// Reset on every call, including each recursive one, so fileCount always follows the list.
		fileCount = entries.size();
	}

	protected static boolean matches(String masks, String name)
	{
		for(String mask : masks.split("[|;]"))
		{
			mask = mask.trim();
			if(mask.length() == 0)
				continue;
			// Quoting makes the mask literal, then each '*' or '?' ends the quote for a wildcard:
			// "*.txt" gives \Q\E.*\Q.txt\E.
			String regex = Pattern.quote(mask).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
			// A mask may match the whole path or only the last segment, so "a.txt" matches
			// "docs/a.txt".
			if(name.matches(regex) || name.substring(name.lastIndexOf('/') + 1).matches(regex))
				return true;
		}
		return false;
	}

	/** Writes the archive from the entries, through a temporary file unless streaming. */
	public void compress()
	{
		if(archiveFile == null || archiveFile.length() == 0)
			throw new ZipError(ZipError.NO_ARCHIVE, "No archive file.");
		File target = new File(archiveFile).getAbsoluteFile();
		File out = target;
		try
		{
			if(!enableStreaming)
				out = File.createTempFile("zip", ".tmp", tempFolder(target));
			try(OutputStream stream = new FileOutputStream(out))
			{
				write(stream);
			}
			if(out != target)
				Files.move(out.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch(IOException ex)
		{
			// On failure the temporary file is removed; when streaming, the partly written archive
			// stays.
			if(out != target)
				out.delete();
			throw new ZipError(ZipError.IO_FAILED, ex.getMessage());
		}
	}

	protected File tempFolder(File target)
	{
		return target.getParentFile();
	}

	/** The data of an entry: its file on disk, or else its copy in the archive. */
	protected InputStream source(Entry e) throws IOException
	{
		if(e.decompressedName != null && new File(e.decompressedName).isFile())
			return Files.newInputStream(new File(e.decompressedName).toPath());
		// When streaming, the archive is being overwritten, so its entries cannot be read back.
		if(enableStreaming)
			throw new IOException("No such file: " + e.decompressedName);
		return openEntry(e);
	}

	/** Copies one entry's data, reporting progress; returns the bytes copied. */
	protected long copy(InputStream in, OutputStream out, Entry e) throws IOException
	{
		byte[] buffer = new byte[8192];
		long done = 0;
		for(int n; (n = in.read(buffer)) > 0; )
		{
			out.write(buffer, 0, n);
			done += n;
			// done is a long, so done * 100 cannot overflow: 4096 of 8192 gives 50; an unknown
			// size reports 100.
			int percent = e.decompressedSize > 0 ? (int)(done * 100 / e.decompressedSize) : 100;
			// A copy is passed, so a listener that keeps the array is not changed by the next
			// read.
			events.fireProgress(Arrays.copyOf(buffer, n), e.compressedName, percent, (int)done);
		}
		return done;
	}

	/**
	 * Extracts the entries that the filter takes into the folder. A file already there is replaced
	 * as overwriteFiles says unless the listener answers otherwise; an entry that fails is skipped
	 * only when the listener clears cancel.
	 */
	protected void extract(String filter, String folder)
	{
		File root = new File(folder).getAbsoluteFile();
		for(int i = 0; i < entries.size(); i++)
		{
			Entry e = entries.get(i);
			// && binds tighter than ||, so an excluded entry is skipped even when the filter takes
			// it.
			if(filter.length() > 0 && !matches(filter, e.compressedName) || matches(excludedFiles, e.compressedName))
				continue;
			String[] path = { new File(root, decodeName(e.compressedName)).getPath() };
			// The normalized path must stay under root, so names containing ".." that climb out
			// are refused.
			if(!new File(path[0]).toPath().normalize().startsWith(root.toPath()))
				throw new ZipError(ZipError.BAD_ARGUMENT, "Entry outside the folder: " + e.compressedName);
			boolean[] overwrite = { overwriteFiles };
			if(new File(path[0]).exists())
			{
				events.fireOverwrite(path, overwrite);
				if(!overwrite[0])
					continue;
			}
			events.fireBeginFile(i);
			File file = new File(path[0]);
			// The parent is never null here because the path lies under root.
			file.getParentFile().mkdirs();
			// A name ending in "/" is a folder: it is created, and no data is copied.
			if(e.compressedName.endsWith("/"))
			{
				file.mkdirs();
				events.fireEndFile(i);
				continue;
			}
			try(InputStream in = openEntry(e); OutputStream out = new FileOutputStream(file))
			{
				copy(in, out, e);
			}
			catch(IOException ex)
			{
				// cancel starts true, so an error aborts extraction unless the listener clears it.
				boolean[] cancel = { true };
				events.fireError(ex.getMessage(), ZipError.IO_FAILED, i, e.compressedName, cancel);
				if(cancel[0])
					throw new ZipError(ZipError.IO_FAILED, ex.getMessage());
				continue;
			}
			if(e.date > 0)
				file.setLastModified(e.date);
			events.fireEndFile(i);
		}
	}
}
