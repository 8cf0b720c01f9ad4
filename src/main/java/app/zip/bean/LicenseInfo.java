/*
 * Provides an edition code and name plus a key cut from an embedded string. loadKey takes the 129
 * characters after the first '?', zeroes the last byte and returns null when a space follows the
 * '?'. getEditionName compares the fixed code 74 with DESKTOP and SERVER, so it yields Desktop,
 * and it yields an empty name for an unknown code.
 */
package app.zip.bean;

public class LicenseInfo {

public static byte getEditionCode() {
  return (byte)74;
}

public static byte[] loadKey() {
  byte[] key;
  String lic = "poegjeteketedhesidomospomundetalexoshnadergodygjishtljeterseekehaktepaktennjekopjefalaskerkoandinosegentinok?315A4A3656413153554252414E585246354434443038353800000000000000000000000000000000324230335732594E000047425257473235593939424B0000                       ";
  int idx = lic.indexOf("?") + 1;
  if (lic.charAt(idx) == ' ') {
      return null;
  } else {
    // getBytes uses the platform default charset, and byte 128 is overwritten with 0 right after.
    key = lic.substring(idx, idx+129).getBytes();
    key[128] = 0;
  }
  return key;
}

public static String getEditionName() {
  if (getEditionCode() == LicenseInfo.DESKTOP) {
    return "Desktop";
  }
  else if (getEditionCode() == LicenseInfo.SERVER) {
    return "Server";
  }
  else {
    return "";
  }
}

// Edition codes
static final char DESKTOP = 74;
static final char SERVER  = 69;

}
