// Stand-in for ipworks.FtpDirListEvent (IP*Works FTP): one entry of a directory listing; the listing
// itself hands on to Apache Commons Net.
package ipworks;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EventObject;
import java.util.Locale;
import org.apache.commons.net.ftp.FTPFile;

/** A listed file: its raw listing line, name, size, "Mon dd hh:mm" (or "Mon dd  yyyy") time and kind. */
public class FtpDirListEvent extends EventObject {
    public String dirEntry;
    public String fileName;
    public String fileTime;
    public long fileSize;
    public boolean isDir;

    public FtpDirListEvent(Object source, FTPFile file) {
        super(source);
        dirEntry = file.getRawListing() != null ? file.getRawListing() : file.toString();
        fileName = file.getName();
        fileSize = file.getSize();
        isDir = file.isDirectory();
        Calendar time = file.getTimestamp() != null ? file.getTimestamp() : Calendar.getInstance();
        boolean recent = System.currentTimeMillis() - time.getTimeInMillis() < 180L * 24 * 3600 * 1000;
        fileTime = new SimpleDateFormat(recent ? "MMM dd HH:mm" : "MMM dd  yyyy", Locale.US).format(time.getTime());
        if (fileTime.charAt(4) == '0')
            fileTime = fileTime.substring(0, 4) + ' ' + fileTime.substring(5);
    }
}
