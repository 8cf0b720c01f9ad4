// Stand-in for the zip engine's core (package core): component registration and the licence check's salt.
package core;

import java.security.SecureRandom;

/** Registration of the zip components and the salt that the licence check takes. */
public class Licensing {
    /** The components run as an evaluation copy here: there is no runtime licence to look up. */
    public static void register(int componentId) {
    }

    public static void fillSalt(byte[] salt) {
        new SecureRandom().nextBytes(salt);
    }
}
