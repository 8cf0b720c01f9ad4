/*
 * Gives empty bodies for the SessionListener callbacks, so a listener can extend this class and
 * override only the events it needs. Events with no method here, such as FTP_OPERATOR_MESSAGE, are
 * not routed through it.
 */
package app.ftp.job;

public class FileEventAdapter implements SessionListener
{
   @Override
   public void onTaskStarted( FileEvent event ) { }
   @Override
   public void onTaskFinished( FileEvent event ) { }
   @Override
   public void onJobStarted( FileEvent event ) { }
   @Override
   public void onJobFinished( FileEvent event ) { }
   @Override
   public void onJobAborted( FileEvent event ) { }
   @Override
   public void onConnectionStatus( FileEvent event ) { }
   @Override
   public void onInstallationStatus( FileEvent event ) { }
   @Override
   public void onFileProgress( FileEvent event ) { }
   @Override
   public void onInstallationApproved(FileEvent event) { }
   @Override
   public void onInstallationBanned(FileEvent event) { }
}
