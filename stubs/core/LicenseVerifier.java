// Stand-in for the zip engine's core (package core): the deployment-licence check.
package core;

/** Checks a deployment key. This stand-in holds no vendor key to check against, so it accepts none. */
public class LicenseVerifier {
    /** 0 would mean licensed; every key is refused (1), and a missing key gives -1. */
    public static int verify(byte[] key, byte[] salt, int flags) {
        return key == null ? -1 : 1;
    }
}
