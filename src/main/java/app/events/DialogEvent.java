/*
 * Event object whose type stays 0 unless a constructor or withText sets it; its text is set only
 * by withText and is null otherwise.
 */
package app.events;

import java.util.EventObject;

/**
 * Event fired by an FtpLibrarianDialog; carries a type code and, for TYPE_TEXT events, a text payload.
 */
public class DialogEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public static int TYPE_PLAIN = 1;
	public static int TYPE_TEXT = 2;
    
    private String text;
    private int type = 0;

	public DialogEvent( FtpLibrarianDialog eventSource ) {
		super( eventSource );
	}


	public DialogEvent( FtpLibrarianDialog eventSource, int eventType ) {
		super( eventSource );
		
		type = eventType;
	}


	/**
	 * Factory for TYPE_TEXT events, needed because no constructor accepts text.
	 */
	public static DialogEvent withText( FtpLibrarianDialog eventSource, String eventText ) {
		DialogEvent event = new DialogEvent( eventSource, TYPE_TEXT );
		
		event.text = eventText;
		
		return event;
	}


	public int getType() {
		return type;
	}
	

	public boolean hasType( int value ) {
		if ( getType() == value )
			return (true);
		else
			return (false);
	}
	

	public String getText() {
		return text;
	}
}
