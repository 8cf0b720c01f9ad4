/*
 * An EventObject that carries an optional payload; no constructor sets it, so it starts null.
 */
package app.realview;

import java.util.EventObject;

public class ViewEvent extends EventObject
{
	Object payload;
	
    public ViewEvent(Object source)
    {
    	super(source);
    }
    
    public Object getPayload()
    {
    	return payload;
    }

}
