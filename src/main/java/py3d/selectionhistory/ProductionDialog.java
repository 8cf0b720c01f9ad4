/*
 * Hosts a selection history panel in an undecorated floating dialog, with the panel centred in a
 * BorderLayout body. The application constructor links the panel back to this dialog through its
 * floatingWindow field, then sets size and background from the application's dialogs. User close
 * requests are ignored, and the dialog stays hidden until setReady(true) is called.
 */
package py3d.selectionhistory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import py3d.app.Application;

public class ProductionDialog extends JDialog
{
  private final int width = 260;
  private final int height = 500;
  private JFrame owner; 
  private SelectionHistoryPanel content;
  private final JPanel body = new JPanel();
  private final BorderLayout layout = new BorderLayout();
  private boolean ready = false;
  
 
  
  public ProductionDialog(Frame frame, String s, boolean flag)
  {
    super(frame, s, flag);
    if(frame instanceof JFrame)
      owner = (JFrame) frame;
    try
    {
        // Decoration changes must happen here, before the dialog becomes displayable; any
        // exception is only printed, leaving the dialog partly built.
        getRootPane().setWindowDecorationStyle(JRootPane.NONE);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setUndecorated(true);
   
      buildLayout();
      
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
  }

  public ProductionDialog()
  {
    this(new Frame(), "ProductionWindow", false);
  }
  
  public ProductionDialog(Application app, SelectionHistoryPanel productionPanel)
  {
      super(app.getDialogs().getFrame(), "ProductionWindow", false);
      
    try
    {
        getRootPane().setWindowDecorationStyle(JRootPane.NONE);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setUndecorated(true);
      owner =  app.getDialogs().getFrame() ;
      content = productionPanel;
      // A null panel throws here, so the layout is never built.
      productionPanel.floatingWindow = this;
      
      buildLayout();
      setSize(new Dimension(260, 500));
      body.setBackground(app.getDialogs().getBaseColor());
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  private void buildLayout() throws Exception
  {
    // content is still null when called from the Frame constructor, so that dialog gets an empty
    // body.
    if(content != null)
      content.showControl(true, this);        
    
    body.setLayout(layout);
    if(content != null)
      body.add(content, "Center");
    getContentPane().add(body);
  }
  
  // Places the dialog in the lower right corner of the owner frame.
  void placeNearOwner()
  {
      
    setSize(new Dimension(width, height));
    // For an owner at (0, 0) sized 1000 by 800, the dialog lands at (728, 230). owner must be set,
    // which the Frame constructor only does for a JFrame.
    setLocation(owner.getX() + owner.getWidth() - getSize().width - 12, owner.getY() + owner.getHeight() - getSize().height - 70);
    
  }
  
  long lastTime=0;

  // Closing requests are ignored; the dialog cannot be closed by the user.
  @Override
  protected void processWindowEvent(WindowEvent e) {
        
        int id = e.getID();

        if(id == WindowEvent.WINDOW_CLOSING) {
            return;
        } 

        super.processWindowEvent(e);

    }
  
  // The dialog is only shown once it has been marked ready.
  @Override
  public void setVisible(boolean b) {
      // Hiding always goes through; a request to show before ready is dropped without notice.
      if(b && !ready)
          return;
      super.setVisible(b);      
  }

  
  public void setReady(boolean b)
  {
      ready = b;
  }
}
