/*
 * Keeps versions.txt under the session's local root, recording each project file's version in
 * [Version] and each remote file's last time in [Time], both keyed "prefix:name". The constructor
 * migrates an older layout once, marked by Properties/IniFileVer. The mutators call
 * refreshIfModified after each change and swallow its I/O errors. RemoteFile reads its local time
 * through getTimeKey, while pruneTimes and saveTimes bring [Time] in line with a TaskList.
 */
package app.ftp.job;

import app.browser.config.ProjectFile;
import app.license.FileUtil;
import app.license.IniFile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class VersionFile extends IniFile
{
   FtpJobManager session;

   public VersionFile( FtpJobManager ftpSession ) throws FtpException
   {
      super( ftpSession.getLocalRoot() + "versions.txt" );
      session = ftpSession;
      loadVersions();
   }

   private void loadVersions() throws FtpException
   {
      try
      {
         // ----- Check if the file format is up to date
         if( getInt( "Properties", "IniFileVer", 0 ) == 0 )
         {
            // With no login account, the method returns before setting the marker, so the
            // migration is tried again on the next load.
            if( session.getLoginAccount() == null )
               return;
            setInt( "Properties", "IniFileVer", 1 );
            String prefix = session.getLoginAccount().getPrefix();

            // ----- Convert the [Download] (old) version file
            String[] downloadKeys = keysOf( "Download" );
            for( int index = 0; index < downloadKeys.length; index++ )
            {
               String fileName = downloadKeys[ index ];
               int version = getInt( "Download", fileName, 0 );
               // Each old [Download] entry becomes a [Version] key made of the login prefix, a
               // colon and the name passed through withExtension with the project extension.
               setInt( "Version", prefix + ":"
                     + FileUtil.withExtension( fileName,
                           ProjectFile.EXTENSION ), version );
            }
            removeSection( "Download" );

            // ----- Convert the [Time] entries
            File oldFile = new File( session.getLocalRoot() + "download.stamps" );
            if( ! oldFile.exists() )
               return;

            // The stamps file holds a short count, followed by that many UTF name and time pairs;
            // they are copied into [Time] under the login prefix and the file is then deleted.
            DataInputStream file = new DataInputStream( new FileInputStream(
                  oldFile ) );
            short count = file.readShort();
            for( int index = 0; index < count; index++ )
            {
               String fileName = file.readUTF();
               String fileTime = file.readUTF();
               putRaw( "Time", prefix + ":" + fileName, fileTime );
            }
            file.close();
            oldFile.delete();
         }

         refreshIfModified();
      }
      catch( Exception e )
      {
         // Any failure, I/O during migration included, is reported as FtpException UPDATE_FAILED.
         throw new FtpException( "Unable to updateVersionFile",
                 FtpException.UPDATE_FAILED );
      }
   }

   /**
    * Cleans up the [Time] section so that it matches the file time list for the
    * connection
    * @param fileList Complete list of discovered files
    */
   public void pruneTimes( TaskList fileList, String prefix )
   {
      String[] keys = keysOf( "Time" );
      String pre = prefix + ":";
      for( int index = 0; index < keys.length; index++ )
      {
         String key = keys[ index ];
         boolean found = false;
         for( int track = 0; track < fileList.size() && ! found; track++ )
         {
            RemoteFile fileInfo = fileList.getFile( track );
            if( fileInfo.hasListing
                  && key.equalsIgnoreCase( prefix + ":"
                        + fileInfo.getFileName() ) )
               found = true;
         }
         // Only keys starting with this prefix can go, so other connections' entries survive. With
         // prefix "A", keys "A:x" and "B:y", and a list holding only x, neither is removed; if x
         // is missing, "A:x" goes.
         if( ( found == false ) && key.startsWith( pre ) )
            removeKey( "Time", key );
      }

      try
      {
         if( isModified() )
            refreshIfModified();
      }
      catch( java.io.IOException e )
      {
      }
   }

   public void saveTimes( String prefix, TaskList fileList )
   {
      for( int index = 0; index < fileList.size(); index++ )
      {
         RemoteFile fileInfo = fileList.getFile( index );
         // Files without a local time are skipped, so their earlier recorded time is left
         // unchanged.
         if( fileInfo.getLocalTime() != null )
            putRaw( "Time", prefix + ":" + fileInfo.getFileName(), fileInfo
                  .getLocalTime() );
      }
      try
      {
         refreshIfModified();
      }
      catch( java.io.IOException e )
      {
      }
   }

   /**
    * Forget the recorded time for this file.
    */
   public void recordTime( String prefix, String fileName )
   {
      // The name is sanitized before the key is built, while saveTimes and getTimeKey use the name
      // as given.
      fileName = FileUtil.sanitizeName( fileName );
      String key = prefix + ":" + fileName;
      // With no entry for the key, the method returns without a refresh.
      if( getRaw( "Time", key, null ) != null )
         removeKey( "Time", key );
      else
         return;
      try
      {
         refreshIfModified();
      }
      catch( java.io.IOException e )
      {
      }
   }

   public void saveVersion( ProjectFile projectFile )
   {
      setLong( "Version", projectFile.getKey(), projectFile.getVersion() );
      try
      {
         refreshIfModified();
      }
      catch( java.io.IOException e )
      {
      }
   }

   public boolean hasVersion( ProjectFile projectFile )
   {
      // An empty stored value counts as no version.
      if( getRaw( "Version", projectFile.getKey(), "" ).length() > 0 )
         return( true );
      return( false );
   }

   public long getVersion( ProjectFile projectFile )
   {
      return( getLong( "Version", projectFile.getKey(), 0 ) );
   }

   public void removeVersion( ProjectFile projectFile )
   {
      removeKey( "Version", projectFile.getKey() );
      try
      {
         refreshIfModified();
      }
      catch( Exception e )
      {
      }
   }

   public boolean isCurrentVersion( ProjectFile projectFile )
   {
      long version = getVersion( projectFile );
      // A missing or zero entry never counts as current, even when the project file's version is
      // 0.
      if( version == 0 )
         return( false );
      if( projectFile.getVersion() == version )
         return( true );
      return( false );
   }

   public boolean isNewerThan( ProjectFile projectFile )
   {
      long version = getVersion( projectFile );
      // Missing entries read as 0, so any positive version counts as newer.
      if( projectFile.getVersion() > version )
         return( true );
      return( false );
   }

   public String getTimeKey( RemoteFile remoteFile )
   {
      // Returns null when no time is recorded; the RemoteFile's connection must be set.
      return( getRaw( "Time", ( remoteFile.getConnection().getPrefix() + ":" + remoteFile
            .getFileName() ), null ) );
   }

}
