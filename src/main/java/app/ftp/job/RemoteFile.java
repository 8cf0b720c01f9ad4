/*
 * Describes one entry of a remote FTP listing: name, dir entry, listing time, size, directory flag
 * and a detected type. Entries are built from an ipworks dir-list event, rebuilt from a stream in
 * the order writeTo writes, or pointed at a local project file by openLocal. Completion is tracked
 * by comparing a local time, taken from the VersionFile journal or copied at beginTransfer, with
 * the listing time. endTransfer deletes the file at remoteDir plus the name and clears that state.
 * The listing time is also parsed into a millisecond timestamp.
 */
package app.ftp.job;

import ipworks.FtpDirListEvent;

import app.browser.config.Account;
import app.browser.config.ProjectFile;
import app.license.FileUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class RemoteFile
{
   /**
    * fileType is assigned only by detectType, which yields TYPE_NONE, TYPE_ARCHIVE or TYPE_ZIP.
    */
   public static int TYPE_NONE = 0;
   public static int TYPE_ARCHIVE = 1;
   public static int TYPE_ZIP = 2;
   public static int TYPE_OTHER = 3;

   private Account connection;
   /**
    * hasListing marks that the listing fields are filled; VersionFile.pruneTimes does not count
    * entries without it as matches.
    */
   public boolean hasListing = false;
   public boolean transferring = false;
   private FtpJobManager session;
   private int fileType = 0;
   private String fileName;
   private String dirEntry = null;
   private long fileSize = 0;
   private String fileTime = null;
   private long timestamp = 0;
   private boolean isDirectory = false;
   private String localTime = null;
   private String remoteDir = null;
   private ProjectFile localFile = null;

   public RemoteFile( FtpJobManager ftpSession )
   {
      session = ftpSession;
   }

   public RemoteFile( FtpJobManager ftpSession, FtpDirListEvent eventObject )
   {
      this( ftpSession );
      // A listed name loses a ".zip" ending before type detection, so the detection, the local path
      // and the later download all use the name the project file is uploaded under.
      fileName = FileUtil.removeExtension( eventObject.fileName, "zip" );
      connection = ftpSession.getAccount();
      fileType = detectType( ftpSession, fileName );
      remoteDir = ftpSession.getAccountDir( connection );
      // The time recorded in the journal for this file becomes the local time, which isComplete
      // compares with the listing's time that readListing sets below.
      updateLocalTime( ftpSession.getJournal() );
      readListing( eventObject );
      String localPath = remoteDir + fileName;
      if( fileType == TYPE_ZIP )
         if( FileUtil.fileExists( localPath ) )
            localFile = new ProjectFile( localPath );
   }

   /**
    * Only the listed fields are restored; connection, remoteDir and localFile stay null and
    * fileType stays TYPE_NONE, so isFor and getTimeKey need a connection set by other means.
    */
   public RemoteFile( FtpJobManager ftpSession, DataInputStream stream ) throws Exception
   {
      this( ftpSession );
      fileName = stream.readUTF();
      dirEntry = stream.readUTF();
      fileTime = stream.readUTF();
      fileSize = stream.readLong();
      isDirectory = stream.readBoolean();
      hasListing = true;
      timestamp = parseDate(fileTime);
   }

   /**
    * The field order must match the stream constructor. writeUTF throws on a null string, so an
    * entry without a listing cannot be written.
    */
   public void writeTo( DataOutputStream output ) throws Exception
   {
      output.writeUTF( fileName );
      output.writeUTF( dirEntry );
      output.writeUTF( fileTime );
      output.writeLong( fileSize );
      output.writeBoolean( isDirectory );
   }

   /**
    * Name and dir entry are compared case-insensitively; time and size play no part.
    */
   public boolean sameFileAs( RemoteFile fileInfo )
   {
      if( ! fileInfo.fileName.equalsIgnoreCase( fileName ) )
         return( false );
      if( ! fileInfo.dirEntry.equalsIgnoreCase( dirEntry ) )
         return( false );
      return( true );
   }

   public void readListing( FtpDirListEvent eventObject )
   {
      dirEntry = eventObject.dirEntry;
      fileTime = eventObject.fileTime;
      fileSize = eventObject.fileSize;
      isDirectory = eventObject.isDir;
      hasListing = true;
      timestamp = parseDate(fileTime);
   }

   public void openLocal( String localPath, String password ) throws FtpException
   {
      try
      {
         // If ProjectFile throws, fileName and connection keep their earlier values and the
         // IOException is rethrown as FtpException OPEN_FAILED.
         localFile = new ProjectFile( session, localPath, password );
         fileName =  new File( localPath ).getName();
         connection = session.getAccount();
      }
      catch( IOException e )
      {
         throw( new FtpException( "Unable to open file information.", FtpException.OPEN_FAILED ) );
      }
   }

   private int parseMonth( String fileTime )
   {
      // Any unrecognised text, "dec" included, falls through to 11, which Calendar takes as
      // December.
      if( fileTime.equalsIgnoreCase( "jan" ) ) return( 0 );
      if( fileTime.equalsIgnoreCase( "feb" ) ) return( 1 );
      if( fileTime.equalsIgnoreCase( "mar" ) ) return( 2 );
      if( fileTime.equalsIgnoreCase( "apr" ) ) return( 3 );
      if( fileTime.equalsIgnoreCase( "may" ) ) return( 4 );
      if( fileTime.equalsIgnoreCase( "jun" ) ) return( 5 );
      if( fileTime.equalsIgnoreCase( "jul" ) ) return( 6 );
      if( fileTime.equalsIgnoreCase( "aug" ) ) return( 7 );
      if( fileTime.equalsIgnoreCase( "sep" ) ) return( 8 );
      if( fileTime.equalsIgnoreCase( "oct" ) ) return( 9 );
      if( fileTime.equalsIgnoreCase( "nov" ) ) return( 10 );
      return( 11 );
   }

   // Listing time is "Mon dd hh:mm" (current year) or "Mon dd yyyy"
   private long parseDate( String fileTime )
   {
      Calendar calendar = null;
      try
      {
         // Example "Mar 05 14:30": month 2, day 5, colon at index 9 gives hour "14" and minute
         // "30", with the year from the clock. Without a colon, the last four characters give the
         // year and the time is 00:00.
         int month = parseMonth( fileTime.substring( 0, 3 ));
         int day = Integer.parseInt( fileTime.substring( 4, 6).trim() );
         int start = fileTime.indexOf( ":" );
         int year = 0;
         int hour = 0;
         int minute = 0;
         if( start == -1 )
         {
            year = Integer.parseInt( fileTime.substring( fileTime.length() - 4 ) );
         }
         else
         {
            Calendar now = Calendar.getInstance();
            year = now.get( Calendar.YEAR );
            hour = Integer.parseInt( fileTime.substring( start - 2, start).trim() );
            minute = Integer.parseInt( fileTime.substring( start+1, fileTime.length()).trim() );
         }
         calendar = Calendar.getInstance();
         // set does not touch seconds or milliseconds, so these keep the current clock values from
         // getInstance.
         calendar.set( year, month, day, hour, minute );
      }
      catch( Exception e )
      {
         e.printStackTrace();
         // Any parse failure, including a null or short time string, falls back to the current
         // time.
         return( System.currentTimeMillis() );
      }
      return( calendar.getTimeInMillis() );
   }

   private static int detectType( FtpJobManager ftpSession, String fileName )
   {
       // A name the settings know as downloaded is classed as an archive before the extension test
       // is made.
       if( ftpSession.getSettings().findDownloadedFile( null, fileName ) != null )
         return( TYPE_ARCHIVE );
      if( fileName.endsWith( ProjectFile.EXTENSION ) )
         return( TYPE_ZIP );
      return( TYPE_NONE );
   }

   public boolean hasFileName( String fileName )
   {
      if( fileName == null )
         return( false );
      return( this.fileName.equalsIgnoreCase( fileName ) );
   }

   public boolean isFor( String fileName, String prefix )
   {
      if( ! hasFileName( fileName ) )
         return( false );
      // connection must be set; it is null for stream-built entries.
      if( ! connection.getPrefix().equalsIgnoreCase( prefix ) )
         return( false );
      return( true );
   }

   public boolean hasType( int fileType )
   {
      if( this.fileType != fileType )
         return( false );
      return( true );
   }

   public boolean hasLocalFile()
   {
      if( localFile != null )
         return( true );
      return( false );
   }

   /**
    * Marks the entry as listed but leaves timestamp unchanged.
    */
   public void setFileTime( String fileTime )
   {
      this.fileTime = fileTime;
      hasListing = true;
   }

   public void setLocalTime( String localTime )
   {
      this.localTime = localTime;
   }

   public void updateLocalTime( VersionFile versionFile )
   {
      setLocalTime( versionFile.getTimeKey( this ) );
   }

   public void beginTransfer()
   {
      // The local time is set to a copy of the file time, which isComplete later compares against
      // the file time case-insensitively.
      if( fileTime == null )
         setLocalTime( null );
      else
         setLocalTime( new String( fileTime ) );
      transferring = true;
   }

   /**
    * True only while a transfer is open and the stored local time equals the current file time.
    */
   public boolean isComplete()
   {
      if( localTime == null )
         return( false );
      if( fileTime == null )
         return( false );
      if( ! transferring )
         return( false );
      return( localTime.equalsIgnoreCase( fileTime ) );
   }

   public void endTransfer()
   {
      // Clearing transferring and localTime makes isComplete false until the next beginTransfer.
      FileUtil.deleteFile( remoteDir + fileName );
      transferring = false;
      localTime = null;
   }

   public long getFileSize() { return( fileSize ); }

   public String getLocalTime() { return( localTime ); }

   public String getFileName() { return( fileName ); }

   public Account getConnection() { return( connection ); }
   
   public ProjectFile getLocalFile() { return( localFile ); }

   public String getFileTime() { return( fileTime ); }
   public long getTimestamp() { return( timestamp ); }
   @Override
   public String toString()
   {
      return( "type:" + fileType + " dir:" + dirEntry );
   }

}
