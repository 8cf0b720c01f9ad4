package app.ftp.job;

/**
 * Hears the events of an FtpJobManager, one method for each FileEvent type; FileEventAdapter
 * implements them all as no-ops.
 */
public interface SessionListener
{
	public void onTaskStarted(FileEvent event);
	public void onTaskFinished(FileEvent event);
	public void onJobStarted(FileEvent event);
	public void onJobFinished(FileEvent event);
	public void onJobAborted(FileEvent event);
	public void onConnectionStatus(FileEvent event);
	public void onInstallationStatus(FileEvent event);
	public void onFileProgress(FileEvent event);
	public void onInstallationApproved(FileEvent event);
	public void onInstallationBanned(FileEvent event);
}
