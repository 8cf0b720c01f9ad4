/*
 * Hosts a ConsolePanel in an undecorated, non-modal dialog and links itself into the panel's
 * consoleWindow field, after which the panel routes its placement and visibility through this
 * window. Scaling follows the ConsoleSize display setting. Every settings change calls
 * onSizeChanged, which rescales the panel and resizes the window to the panel's new size.
 */
package app.console;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import py3d.app.Application;
import py3d.app.StringResources;
import py3d.settings.SettingsEvent;
import py3d.settings.SettingsListener;

public class ConsoleWindow extends JDialog {
  private Application app;
  private ConsolePanel consolePanel;
  private JPanel contentPanel = new JPanel();
  private BorderLayout contentLayout = new BorderLayout();
  private long lastUpdated = 0;
  /**
   * Ratio of the ConsoleSize setting to its base value of 18.
   */
  private float scale = 1;
  /**
   * Starts at 0, so the first onSizeChanged with a nonzero size always applies.
   */
  private int lastSize = 0;
  
  public ConsoleWindow(Frame frame, String title, boolean modal, ConsolePanel console) {
    super(frame, title, modal);
    try {
      getRootPane().setWindowDecorationStyle(JRootPane.NONE);
      consolePanel = console;
      // The link is made before jbInit. As a result, the panel.setVisible(true) call there also
      // shows this dialog through ConsolePanel.setVisible, unless the panel was already visible.
      console.consoleWindow = this;
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setUndecorated(true);
      jbInit();
      this.setSize(new Dimension(400, 500));

    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public ConsoleWindow(){
    this(new Frame(), "ConsoleWindow", false, new ConsolePanel());
  }

  public ConsoleWindow(Application app, ConsolePanel console) {
    this(app.getDialogs().getFrame(), StringResources.getText("console.ConsoleWindow.1"), false, console);
    this.app = app;
    console.consoleWindow = this;
    // Replaces the 400×500 size set by the chained constructor with the panel's own size.
    this.setSize(console.getSize());
    contentPanel.setBackground(app.getDialogs().getBaseColor());
    
    app.getNetworkHandler().getPrefs().addListener(new SettingsListener(){
      @Override
      public void settingsChanged(SettingsEvent e) {
        onSizeChanged();
      }
    });
  }

  private void jbInit() throws Exception {
    this.setSize(ConsolePanel.WIDTH, ConsolePanel.HEIGHT);
    contentPanel.setLayout(contentLayout);
    consolePanel.showControl(true, this);
    consolePanel.setVisible(true);
    this.getContentPane().add(contentPanel);
    contentPanel.add(consolePanel, BorderLayout.CENTER);
  }
  
  public int scaled(int input){
    // For example, a scale of 1.5 maps 70 to 105.
    return Math.round(input * scale);
  }
  
  public void onSizeChanged(){
    int size = app.getNetworkHandler().getDisplayInt("ConsoleSize", 18);
    // A settings change that leaves ConsoleSize the same stops here.
    if(size == lastSize){
      return;
    }
    lastSize = size;
    // A ConsoleSize of 27 gives 27 / 18 = 1.5. The window then takes the panel's rescaled size.
    scale = (float)lastSize / 18f;
    consolePanel.applyScale(scale);
    setSize(consolePanel.getSize());
    invalidate();
  }
  
  @Override
  protected void processKeyEvent(KeyEvent event) {
    // Alt presses are marked consumed before the normal key processing runs.
    if(event.getKeyCode() == KeyEvent.VK_ALT){
      event.consume();
    }
    super.processKeyEvent(event);
  }
  
  // close requests are ignored; the window is hidden through its panel
  @Override
  protected void processWindowEvent(WindowEvent evt) {
    if(evt.getID() == WindowEvent.WINDOW_CLOSING){
      return;
    }
    super.processWindowEvent(evt);
  }
  
  public void positionDefault(){
    Frame frame = app.getDialogs().getFrame();
    // Places the window 12 pixels in from the frame's right edge and 68 below its top. A frame at
    // x 100 and 1200 wide, with a window 325 wide, gives x = 963.
    setLocation(frame.getX() + frame.getWidth() - getSize().width - 12, frame.getY() + 68);
  }
  
  public void saveLocation(){
    app.getNetworkHandler().setPanelLocation(consolePanel.getLocationKey(), getLocation());
  }
  
  public void restoreLocation(Rectangle bounds){
    // The bounds argument is not used. The point saved under the panel's key wins, and without one
    // the default position applies.
    Point location = app.getNetworkHandler().getPanelLocation(consolePanel.getLocationKey());
    
    if(location != null){
      setLocation(location);
    }
    else{
      positionDefault();
    }
  }
}
