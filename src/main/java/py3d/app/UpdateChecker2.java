/*
 * An FTP librarian dialog that, while open, reacts to dialog events and FTP job events. A status
 * change loads a leader board from the directory lister. For a home account it also schedules a
 * purge job, hiding the file table until that job finishes or aborts. A text change naming a
 * ".upd" file renames that file and tells the user. lastCheckTime links the scheduled job to its
 * completion events, and checkListener is attached only around the setVisible call in open.
 */
package py3d.app;

import app.project.leaderboard.LeaderBoard;
import app.events.DialogEvent;
import app.events.DialogEventAdapter;
import app.events.DialogListener;
import app.events.FtpLibrarianDialog;
import app.ftp.job.FileEvent;
import app.ftp.job.FileEventAdapter;
import app.ftp.job.FtpException;
import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;
import app.ftp.job.SessionListener;
import app.license.FileUtil;

import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

public class UpdateChecker2 extends FtpLibrarianDialog
  {
  
  private LeaderBoard updater;
  /**
   * Message text captured just before the file table is hidden, shown again when the purge job
   * ends.
   */
  private String pendingUpdatePath="";
  
  private FtpJobManager jobManager;
  
  /**
   * Timestamp handed to the purge job; 0 means no check is pending.
   */
  private long lastCheckTime=0;
  private Application settings;
  private Frame frame;
  
  private DialogListener
            downloadListener = new DialogEventAdapter() 
              {
              @Override
              public void onStatusChanged( DialogEvent e )
                {
                checkForUpdates();
                }
                
              @Override
              public void onTextChanged( DialogEvent e )
                {
                String arg = e.getText();
                
                // Text that does not end in ".upd" is ignored.
                if (FileUtil.endsWith(arg,".upd") == false)
                  return;
                
                File source;
                File destination;
                
                  
                // The new suffix is appended, not swapped in: a name ending "win.upd" gains
                // ".exe", and any other ".upd" name gains ".zip".
                if (FileUtil.endsWith(arg,"win.upd"))
                    {
                    source =new File( arg );
                    destination = new File( arg + ".exe" );
                    }
                          
                  else
                    {
                      
                    source =new File( arg );
                    destination = new File( arg + ".zip" );
                    }
                    
                    
                  // An existing target is deleted first so the rename can take its name.
                  if (destination.exists())
                    {
                    destination.delete();
                    }
                  source.renameTo(destination);
                    
                  JOptionPane.showMessageDialog(
                    frame, StringResources.getText( "crew.Librarian3D.5") + 
                           StringResources.getText( "crew.Librarian3D.6" ) + 
                           destination.getName() + '\n' +
                           StringResources.getText( "crew.Librarian3D.7" ) + 
                           StringResources.getText( "crew.Librarian3D.8" ),
                    StringResources.getText( "crew.Librarian3D.9" ),
                    JOptionPane.INFORMATION_MESSAGE ); 
                }
              };
  
  private SessionListener
            checkListener = new FileEventAdapter ()
              {
              @Override
              public void onJobFinished( FileEvent e )
                {
                // Restores the table and status only while a check is pending and the event
                // matches its timestamp. lastCheckTime is reset afterward for every finished job.
                if (e.matchesSourceSize(lastCheckTime) && (lastCheckTime != 0))
                  {
                  //Display live text
                  setFileTableVisible(true);
                 showStatus(pendingUpdatePath);
                  }
                  
                lastCheckTime = 0;
                }
                
              @Override
              public void onJobAborted( FileEvent e )
                {
                 // Handles an aborted job like a finished one, so the table reappears either way.
                 if (e.matchesSourceSize(lastCheckTime) && (lastCheckTime != 0))
                  {
                  setFileTableVisible(true);
                 showStatus(pendingUpdatePath);
                  }
                  
                lastCheckTime = 0;
                }
                
                
              };
  
  
  public UpdateChecker2( Frame f, Application settings)
    {
    // The scheduler given to the superclass is the same one kept in jobManager.
    super( f, settings.getScheduler());
    PathConfig config = settings.getPreferences();
    this.updater = new LeaderBoard( config.getCastsDir(), config.getLeadersIniFile());
    this.settings = settings;
    this.jobManager = settings.getScheduler();
    this.frame = f;
    // downloadListener stays attached for the dialog's whole life, unlike checkListener.
    addListener( downloadListener );
      
    
     
    }
  
  //**********************************************************************************
  //**********************************************************************************
  //*  Procedures
  //**********************************************************************************
  //**********************************************************************************
  
  
  private void checkForUpdates()
  {
  // The leader board is reloaded on every status change, whatever the account.
  updater.load( jobManager.getDirLister());
  
  if (jobManager.getAccount().isHome() == true)
    {
    lastCheckTime = System.currentTimeMillis();
    // Purge age comes from the "LeaderBoardPurge" setup value, 14 days when unset.
    int purgeDays = settings.getNetworkHandler().getSetupInt("LeaderBoardPurge",14) ;
    FtpJob job = updater.createPurgeJob( jobManager, lastCheckTime, jobManager.getAccount(), purgeDays);
      
    // With no purge job, the table and status are left as they are.
    if (job == null)
      return;
      
    try
      {
      // The table is hidden and the message saved before scheduling, so the job listeners can
      // restore them.
      setFileTableVisible(false);
      pendingUpdatePath = getMessageText();
      
      job.schedule();
      return;
      }
      
    catch( FtpException e )
      {
      // If scheduling fails, the table and status are restored at once and lastCheckTime cleared,
      // the same steps the job listeners take.
      e.printStackTrace(); 
      setFileTableVisible(true);
      showStatus(pendingUpdatePath);
      lastCheckTime = 0;
      }
    }
    
  }
  
  
  //**********************************************************************************
  //**********************************************************************************
  //*  Public procedures
  //**********************************************************************************
  //**********************************************************************************
    
  public void open()
    {
     
    
    // Added before showing and removed once setVisible returns, so job events count only while the
    // dialog is shown.
    jobManager.addListener( checkListener );
    // Opens at the top-left corner of the screen.
    setLocation(0,0);
    
    setVisible( true );
    
    jobManager.removeListener( checkListener );
    
    }
  }
