package app.license;

/**
 * Receives the state changes, errors and download progress of URL cache workers. Handlers are
 * empty; subclasses override only the events they need.
 */
public class WorkerListener
{

	/**
	 * Called for each state change; does nothing unless a subclass overrides it.
	 */
	public void onStateChanged( TypedValue event )
	{

	}
	public void onError( TypedValue event )
	{

	}
	public void onProgress( TypedValue event )
	{

	}

}
