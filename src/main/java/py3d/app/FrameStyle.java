/*
 * Keeps a frame together with the dialog background color and a darker shade of it, and places
 * dialogs relative to that frame. Its static checks report whether the app runs on a Mac with OS X
 * 10.4 or with a 1.4 or 1.5 Java runtime.
 */
package py3d.app;

import app.license.WindowUtil;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JFrame;

import py3d.settings.AppConstants;

public class FrameStyle
  {
  
  private JFrame frame;
  private Color baseColor, darkColor;
  
  
  public FrameStyle( JFrame i_selFrame )
    {
    frame = i_selFrame;
    baseColor = AppConstants.dialogBackgroundColor;
    // The dark shade is worked out once here, so it does not follow later changes to the shared
    // background constant.
    darkColor = baseColor.darker();
    }
  
  
  // Getters
  
  public Color getBaseColor()                  { return baseColor; }
  public Color getDarkColor()                  { return darkColor; }
  public JFrame getFrame()                     { return frame; }
  
  
  
  // Procedures
  
  public void attachDialog( JDialog i_dialog )
    {
    WindowUtil.placeDialog( frame, i_dialog );
    }
  
  public void onOpen()
    {
    }
  
  public void onClose()
    {
    }
  
  
  // Statics
  
  public static boolean isMacOs104()
    {
    // Returns true when running on Mac OS X 10.4.
    
    if (!WindowUtil.isMac())
      return false;
    
    String s = System.getProperty( "os.version" );
    if (s.startsWith( "10.4" ))
      return true;
    else
      return false;
    }
  
  
  public static boolean isLegacyJava()
     {
     // Returns true when running on a Mac with Java 1.4 or 1.5.
     
      if (!WindowUtil.isMac())
          return false;
        
      // The empty default keeps startsWith from failing when the property is absent.
      String s = System.getProperty("java.version","");
      if (s.startsWith("1.4")) return true;
      if (s.startsWith("1.5")) return true;
       
      return false;
      }
  
  }
