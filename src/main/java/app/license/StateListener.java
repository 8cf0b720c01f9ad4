/*
 * Empty onCreate, onUpdate and onDelete callbacks taking a StateEvent; a subclass can override any
 * of them.
 */
package app.license;

public class StateListener
{

	public void onCreate( StateEvent event )
	{

	}
	public void onUpdate( StateEvent event )
	{

	}
	public void onDelete( StateEvent event )
	{

	}

}
