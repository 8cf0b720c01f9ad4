/*
 * Holds one installed product's path, edition, serial, version, install date and components, and
 * renders them as text. Both renderings start with 3D and add an edition word only for version 4.
 * The first ends with the date and path, the second with the serial.
 */
package app.email;

import java.sql.Timestamp;
import java.text.DateFormat;

public class ProductInfo {
  String installPath;
  String edition = "";
  String serialNumber;
  int version = 0;
  String installDate;
  String[] components = null;

  public ProductInfo(String installPath) {
    this.installPath = installPath;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer("3D");
    if (version == 4) {
      if (edition.equals("3DJH")) {
        buf.append(" Basic");
      }
      if (edition.equals("3DJIA")) {
        buf.append(" Interactive ");
      }
      if (edition.equals("3DJPRO")) {
        buf.append(" Professional");
      }
    }
    buf.append(" v." + version);
    buf.append(" - Installed on " + installDate);
    buf.append(" at \"" + installPath + "\"");

    return buf.toString();
  }

  /**
   * Example: version 4, edition 3DJPRO and serial 123 give 3D Professional v.4  (SN: 3DJPRO-123).
   */
  public String describeWithSerial() {
    StringBuffer buf = new StringBuffer("3D");
    if (version == 4) {
      if (edition.equals("3DJH")) {
        buf.append(" Basic");
      }
      if (edition.equals("3DJIA")) {
        buf.append(" Interactive ");
      }
      if (edition.equals("3DJPRO")) {
        buf.append(" Professional");
      }
    }
    buf.append(" v." + version);
    buf.append("  (SN: " + edition + "-" + serialNumber + ")");

    return buf.toString();
  }

  public boolean isValid() {
    if (edition == null || version <= 0) return false;
    return true;
  }
  
  /**
   * Uses the short date style of the default locale and stores the result as text for toString.
   */
  public void setInstallDate (long timeInMillis){
	  DateFormat formatter;
	  formatter = DateFormat.getDateInstance(DateFormat.SHORT);
	  installDate = formatter.format(new Timestamp(timeInMillis));
  }
}
