/*
 * An undecorated dialog that can hold a ControlPanel as a floating window. The constructor taking
 * an Application links both ways: it sets the panel's window field, adds the panel to the center
 * of a BorderLayout and sizes the dialog to the panel. The frame-based constructors build an empty
 * 400x500 dialog. Close requests are dropped, and the position is saved and restored through the
 * application's network handler under the panel's location key, falling back to a spot near the
 * owner frame's top-right corner.
 */
package py3d.control;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import py3d.app.Application;
import py3d.app.StringResources;

public class ControlWindow extends JDialog {

	// ----------------------------------------------------------------------------------------------------------------------
	//
	// Attributes
	//
	// ----------------------------------------------------------------------------------------------------------------------

	private Application owner;
	/**
	 * Null after the frame-based constructors, as is owner; centerOnOwner, saveLocation and
	 * restoreLocation need both, so they can only be used after the Application constructor.
	 */
	private ControlPanel panel;
	
	private JPanel contentPanel = new JPanel();
	private BorderLayout layout = new BorderLayout();
	
	long flags = 0;
	
	// ----------------------------------------------------------------------------------------------------------------------
	//
	// Construction
	//
	// ----------------------------------------------------------------------------------------------------------------------
	
	
	public ControlWindow(Frame f, String s, boolean b) {
	
		super(f,s,b);

		try {
			// Decoration is switched off during construction, before the dialog is shown, because
			// Swing rejects setUndecorated on a displayable dialog.
			getRootPane().setWindowDecorationStyle(JRootPane.NONE);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setUndecorated(true);
			buildLayout();

			setSize(new Dimension(400,500));


		}


		catch (Exception e) {

			e.printStackTrace();

		}

	}

	public ControlWindow() {
		// Uses a new, never-shown Frame as owner, and the dialog is non-modal.
		this(new Frame(), "ConsoleWindow", false);
	}
	
	// ----------------------------------------------------------------------------------------------------------------------
	//
	// Construction
	//
	// ----------------------------------------------------------------------------------------------------------------------
	
	public ControlWindow(Application app, ControlPanel view) {
		
		// Owned by the application's dialog frame and non-modal, so the main window stays usable.
		super(app.getDialogs().getFrame(), StringResources.getText("controlPanel.ControlWindow.1"), false);
		
		this.owner = app;
		
	
		try {

			// From here on, the panel routes onShow, saveLocation and restoreLocation to this
			// window. panel is set before buildLayout runs, because buildLayout reads it.
			view.window = this;
			this.panel = view;
			
			getRootPane().setWindowDecorationStyle(JRootPane.NONE);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setUndecorated(true);
			
			buildLayout();
		
			contentPanel.setBackground(app.getDialogs().getBaseColor());			
		
			// Copies the panel's size at construction time, for example as set by attachToPanel.
			setSize(view.getSize());
			
		}

		catch (Exception e) {

			e.printStackTrace();

		}

	}
	
	private void buildLayout() throws  Exception {
		
		
		contentPanel.setLayout(layout);
		
		// The frame-based constructors set no panel, so the panel steps are skipped
		// there.
		if (panel != null) {
			panel.showControl(true, this);
			panel.setVisible(true);
		}
 
		getContentPane().add(contentPanel);
		if (panel != null)
			contentPanel.add(panel, BorderLayout.CENTER);
		
	}
	
	// ----------------------------------------------------------------------------------------------------------------------
	//
	// Overrides
	//
	// ----------------------------------------------------------------------------------------------------------------------

    protected void processWindowEvent(WindowEvent e)
    {
        // WINDOW_CLOSING never reaches the superclass, so DISPOSE_ON_CLOSE is not applied on a
        // close request; the window goes away only when code hides or disposes it.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            // close requests are ignored
        }
        else {
        	super.processWindowEvent(e);       
        }
    }

	// ----------------------------------------------------------------------------------------------------------------------
	//
	// Interface
	//
	// ----------------------------------------------------------------------------------------------------------------------
	
	public void centerOnOwner() {
		Frame p = owner.getDialogs().getFrame();
		// Puts the right edge 12 pixels inside the owner's right edge and the top 68 pixels below
		// the owner's top. For example, an owner at (100,50) with a width of 1200 and a window 400
		// wide gives (888,118).
		setLocation(p.getX() + p.getWidth() - getSize().width - 12, p.getY()+68);
	}
	
	public void saveLocation() {		
		owner.getNetworkHandler().setPanelLocation(panel.getLocationKey(), getLocation());
	}

	/**
	 * maxBounds is not read (ControlPanel passes null). A stored location wins, and centerOnOwner
	 * is the fallback when none is stored.
	 */
	public void restoreLocation(Rectangle maxBounds) {
			
		Point p = owner.getNetworkHandler().getPanelLocation(panel.getLocationKey());
		
		if(p!=null)
			setLocation(p);
		else centerOnOwner();
		
	}
	
}
