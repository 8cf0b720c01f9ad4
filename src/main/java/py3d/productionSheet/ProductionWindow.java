/*
 * An undecorated, non-modal dialog that hosts a ProductionPanel in detached form. Construction
 * links the two both ways: the panel's detachedWindow field is set to this dialog,
 * setDetached(true, this) is called on the panel, and the panel fills the content area.
 * WINDOW_CLOSING events are dropped, so the user cannot close the window that way. Its enabled
 * state is read from the panel.
 */
package py3d.productionSheet;

import py3d.app.FrameStyle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class ProductionWindow extends JDialog
{
	long lastUpdate = 0;
	
    private ProductionPanel view;
    
    private JPanel contentPanel = new JPanel();
    private BorderLayout contentLayout = new BorderLayout();
	
    public ProductionWindow(Frame owner, String title, boolean modal, ProductionPanel view)
    {
        super(owner, title, modal);
        try
        {
        	getRootPane().setWindowDecorationStyle(JRootPane.NONE);
            this.view = view;
            this.view.detachedWindow = this;
            
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            
            // setUndecorated has to be called while the dialog is not yet displayable, which is
            // true here because this runs before the dialog is shown.
            this.setUndecorated(true);
            initComponents();
            setSize(new Dimension(400, 500));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public ProductionWindow()
    {
    	this(new Frame(), "ProductionWindow", false, new ProductionPanel());
    }
    
    public ProductionWindow(FrameStyle frameStyle, ProductionPanel view)
    {
    	this(frameStyle.getFrame(), Messages.getMessage("ProductionWindow.1"), false, view);
	    view.detachedWindow = this;
    	// Only dialogs built with a FrameStyle pin the panel and take the style's base color.
    	view.setPinned(true);
	    contentPanel.setBackground(frameStyle.getBaseColor());
    }
    
    private void initComponents() throws Exception 
    {	
    	contentPanel.setLayout(contentLayout);
    	view.setDetached(true, this);
    	view.setAllowShow(false);
    	// The panel is made visible inside the dialog, which itself stays hidden until a caller
    	// shows it.
    	view.setVisible(true);
    	
    	getContentPane().add(contentPanel);
    	
    	contentPanel.add(view, BorderLayout.CENTER);
    	
    }
	
	protected void processWindowEvent(WindowEvent e) 
	{
		// the window cannot be closed by the user
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			return;
		// Every event other than a closing request is handled as usual.
		super.processWindowEvent(e);
	}
	
	public boolean isEnabled()
	{
		// Returns the panel's enabled state, so setEnabled on the dialog alone does not change
		// what this reports.
		return view.isEnabled();
	}
}
