/*
 * Event handed to SessionListener callbacks, with the FtpJobManager as its source and an int type
 * code. Constructors chain, so each sets the type and captures the session state first, then adds
 * its own extra: a task, a message or an error. Progress is set only through createProgressEvent.
 * When an optional part is absent, the accessors return -1, null or an empty string instead.
 * describeType and toString give a text form of the event.
 */
package app.ftp.job;

import java.util.EventObject;

public class FileEvent extends EventObject
{
   private static final long serialVersion = 1L;

   /**
    * Type codes 1 to 11 are compared by value in isEventType and describeType.
    */
   public static int TASK_STARTED = 1;
   public static int TASK_FINISHED = 2;
   public static int JOB_STARTED = 3;
   public static int JOB_FINISHED = 4;
   public static int JOB_ABORTED = 5;
   public static int CONNECTION_STATUS = 6;
   public static int INSTALLATION_STATUS = 7;
   public static int FILE_TRANSFER_PROGRESS = 8;
   public static int INSTALLATION_APPROVED=9;
   public static int INSTALLATION_BANNED=10;
   public static int FTP_OPERATOR_MESSAGE=11;

   private FtpTask fileInfo = null;
   private int eventType = 0;
   private FtpException error = null;
   private int sessionState = 0;
   private String messageText = null;
   private int progress = 0;

   public FileEvent( int type, FtpJobManager session )
   {
      super( session );
      eventType = type;
      // The session state is captured once at construction, so later state changes in the session
      // do not alter this event's state.
      sessionState = session.getState();
   }

   public FileEvent( int type, FtpJobManager session, FtpTask file )
   {
      this( type, session );
      fileInfo = file;
   }

   public FileEvent( int type, FtpJobManager session, FtpTask file, String message )
   {
      this( type, session, file );
      messageText = message;
   }

   public FileEvent( int type, FtpJobManager session, String message )
   {
      this( type, session );
      messageText = message;
   }

   public FileEvent( int type, FtpJobManager session, FtpTask file, FtpException errorObj )
   {
      this( type, session, file );
      error = errorObj;
   }

   /**
    * Other constructors leave progress at 0.
    */
   public static FileEvent createProgressEvent( FtpJobManager session, FtpTask file, int progress )
   {
      FileEvent event = new FileEvent( FILE_TRANSFER_PROGRESS, session, file );
      event.progress = progress;
      return( event );
   }

   public int getEventType()
   {
      return( eventType );
   }

   public boolean isEventType( int matchType )
   {
      if( matchType != eventType )
         return( false );
      return( true );
   }

   /**
    * fileInfo is dereferenced without a null check, so this is only usable on events built with a
    * task.
    */
   public boolean matchesFlag( int flag )
   {
      return( fileInfo.hasType( flag ) );
   }

   public FtpJobManager getSession()
   {
      return( (FtpJobManager)getSource() );
   }

   public int getSessionState()
   {
      return( sessionState );
   }

   /**
    * Returns the task's hash field, with -1 for no task; matchesFileSize compares against that
    * same value, so a hash of -1 matches a task-less event.
    */
   public long getFileSize()
   {
      if( fileInfo == null )
         return( -1 );
      return( fileInfo.hash );
   }

   public boolean matchesFileSize( long hash )
   {
      if( getFileSize() != hash )
         return( false );
      return( true );
   }

   public FtpTask getFileInfo() { return( fileInfo ); }

   /**
    * Reads the session's task list id at call time, unlike sessionState, which is fixed at
    * construction.
    */
   public long getSourceSize()
   {
      return( ((FtpJobManager)getSource()).getTaskListId() );
   }

   public boolean matchesSourceSize( long hash )
   {
      if( getSourceSize() != hash )
         return( false );
      return( true );
   }

   public int getProgress()
   {
      return( progress );
   }

   /**
    * An explicit message wins over the task's message; with neither present, an empty string
    * rather than null is returned.
    */
   public String getMessageText()
   {
      if( messageText != null )
         return( messageText );
      if( fileInfo != null )
         return( fileInfo.message );
      return( "" );
   }

   public String getErrorMessage()
   {
      if( error != null )
         return( error.getMessage() );
      return( null );
   }

   /**
    * -1 stands for no error.
    */
   public long getErrorCode()
   {
      if( error != null )
         return( error.getCode() );
      return( -1 );
   }

   public String describeType()
   {
      if( eventType == TASK_STARTED )
         return( "TASK_STARTED_EVENT" );
      else if( eventType == TASK_FINISHED )
         return( "TASK_FINISHED_EVENT" );
      else if( eventType == JOB_STARTED )
         return( "JOB_STARTED_EVENT" );
      else if( eventType == JOB_FINISHED )
         return( "JOB_FINISHED_EVENT" );
      else if( eventType == JOB_ABORTED )
         return( "JOB_ABORTED_EVENT" );
      else if( eventType == CONNECTION_STATUS )
         return( "CONNECTION_STATUS_EVENT" );
      else if( eventType == INSTALLATION_STATUS )
         return( "INSTALLATION_STATUS_EVENT" );
      else if( eventType == FILE_TRANSFER_PROGRESS )
         return( "FILE_TRANSFER_PROGRESS" );
      else if( eventType == INSTALLATION_APPROVED )
          return( "INSTALLATION_APPROVED" );
      else if( eventType == INSTALLATION_BANNED )
          return( "INSTALLATION_BANNED" );
      else if( eventType == FTP_OPERATOR_MESSAGE )
          return( "FTP_OPERATOR_MESSAGE" );
      // Any code not listed, including 0, gives "?".
      return( "?" );
   }

   @Override
   public String toString()
   {
      StringBuffer buffer = new StringBuffer( describeType() );
      if( messageText != null )
         buffer.append( " " + messageText );
      // Progress is appended only for progress events, e.g. "FILE_TRANSFER_PROGRESS 42" when no
      // message is set.
      if( eventType == FILE_TRANSFER_PROGRESS )
         buffer.append( " " + progress );
      return( buffer.toString() );
   }

}
