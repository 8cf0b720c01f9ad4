/*
 * Supplies the fixed web addresses for the application's home, help, feedback, registration,
 * update and asset pages. Every getter passes its literal through resolveUrl, which asks the
 * server locator for its IP and host and then returns the address as given. The texture editor
 * page is the only one that depends on the platform.
 */
package py3d.app;

import app.browser.config.ServerLocator;
import app.license.WindowUtil;

import py3d.settings.SettingsStore;

public class WebLinks
  {
  
  // Member variables
  
  private ServerLocator browser;
  
  
  // Constructor
  
  public WebLinks( SettingsStore settings )
    {
    // One locator is built from the settings store and reused by every resolveUrl call.
    browser = new ServerLocator( settings );
    }
  
  
  // Procedures
  
  public String resolveUrl( String url )
    {
    browser.getIp();
    browser.getHost();
    
    // The argument comes back as given, so each getter returns its literal unchanged.
    return url;
    }
  
  
  public String getHomeUrl()
    {
    return resolveUrl( "http://www.vendor.example" );
    }
  
  
  public String getUserGuideUrl()
    {
    return resolveUrl( "http://www.vendor.example/3DJavaDemoUser.html" );
    }
  
  
  public String getFaqUrl()
    {
    return resolveUrl( "http://www.vendor.example/Frames/faq.html" );
    }
  
  
  public String getFeedbackUrl()
    {
    return resolveUrl( "http://www.vendor.example/Frames/feedback.html" );
    }
  
  
  public String getPptInfoUrl()
    {
    return resolveUrl( "http://www.vendor.example/3DPPT/PPTInformation.htm" );
    }
  
  
  public String getRegisterUrl()
    {
    return resolveUrl( "http://www.vendor.example/register.html" );
    }
  
  
  public String getAudioConvertorsUrl()
    {
    return resolveUrl( "http://www.vendor.example/audioconvertors.html" );
    }
  
  
  public String getUpdateUrl()
    {
    return resolveUrl( "http://www.vendor.example/3dupdate.php" );
    }
  
  
  public String getRegUrl()
    {
    return resolveUrl( "http://www.vendor.example/reg.php" );
    }
  
  
  public String getAssetsUrl()
    {
    return resolveUrl( "http://www.vendor.example/rvassets/assets.v7.2.zip" );
    }
  
  
  public String getOptionalAssetsUrl()
    {
    return resolveUrl( "http://www.vendor.example/rvassets/optionalAssets.v7.2.zip" );
    }
  
  
  public String getTextureEditorUrl()
    {
    // Picks the Mac or the Windows page by the platform check.
    return WindowUtil.isMac() ? resolveUrl( "http://www.vendor.example/3dguide/textureEditorMac.html") : resolveUrl( "http://www.vendor.example/3dguide/textureEditorWin.html" );
    }
  
  
  public String getImageEditorUrl()
    {
    return resolveUrl( "http://www.vendor.example/3dguide/imageEditor.html" );
    }
  
  
  public String getScreenRecorderUrl()
    {
    return resolveUrl( "http://www.vendor.example/3dguide/screenRecorder.html" );
    }
  
  
  }
