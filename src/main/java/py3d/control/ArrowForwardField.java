/*
 * A single-line text field, held at 16 pixels tall in a 10-point Dialog font, that hands the four
 * arrow keys to its parent container. Every other key goes through the inherited key handling.
 */
package py3d.control;

import app.widgets.KeyForwardingField;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;

public class ArrowForwardField extends KeyForwardingField {
	
	public ArrowForwardField() {
		try {
			setup();
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	private void setup() throws Exception {
		setFont(new Font("Dialog", Font.PLAIN, 10));
		
		setMinimumSize(new Dimension(1,16));
		setMaximumSize(new Dimension(10000, 16));
		setPreferredSize(new Dimension(-1, 16));
	}           
	
	public void setWidth(int w) {
		setFixedSize(new Dimension(w, 16));
	}
	
	
	// arrow keys are passed on to the parent component
 	public void processKeyEvent(KeyEvent e) {
 		
 		// Each arrow key is re-dispatched to the parent, and the method returns, so the field
 		// never handles it itself. The field must sit inside a container when it has focus, or
 		// getParent() is null.
 		if(e.getKeyCode()==KeyEvent.VK_LEFT) {
 			getParent().dispatchEvent(e);
 			return;
 		}

 		if(e.getKeyCode()==KeyEvent.VK_RIGHT) {
 			getParent().dispatchEvent(e);
 			return;
 		}

 		if(e.getKeyCode()==KeyEvent.VK_UP) {
 			getParent().dispatchEvent(e);
 			return;
 		}
 		
 		if(e.getKeyCode()==KeyEvent.VK_DOWN) {
 			getParent().dispatchEvent(e);
 			return;
 		}
 		
 		super.processKeyEvent(e);
	}
	
}
