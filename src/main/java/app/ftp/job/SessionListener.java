package app.ftp.job;

/**
 * Hears the events of an FtpJobManager; FileEventAdapter implements them all as no-ops. The
 * listeners read onInstallationStatus as a change of session state (the event's session id),
 * onConnectionStatus as the percent of a transfer and onFileProgress as a message for the user.
 */
public interface SessionListener
{
	/**
	 * An implementer must provide all ten methods; extending FileEventAdapter lets it override
	 * only the ones it needs.
	 */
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
