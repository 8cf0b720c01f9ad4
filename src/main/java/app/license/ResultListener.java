/*
 * Empty onStart and onEnd callbacks taking a CopyEvent; a subclass can override either one.
 */
package app.license;

public class ResultListener
{

	public void onStart( CopyEvent event )
	{

	}
	public void onEnd( CopyEvent event )
	{

	}

}
