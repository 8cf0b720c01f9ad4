/*
 * Derives three-letter codes from fields of an ini file's Licensing section and compares them with
 * the stored Key. It also checks a Version Key against an encoding of the version numbers. Each
 * code is a position-weighted character sum over the fields, folded into letters by the same
 * arithmetic.
 */
package app.format;

import app.license.Checksum;
import app.license.IniFile;

public class LicenseKey {

    public LicenseKey() {
    }

    /**
     * Each character's low byte, taken as signed, is multiplied by its 1-based position: "AB"
     * gives 65*1 + 66*2 = 197. A char whose low byte is above 127 counts negatively, and large
     * sums wrap as int.
     */
    public static int checksum(String string) {
        int i = 0;
        int length = string.length();
        for (int index = 0; index < length; index++)
            i += (byte) string.charAt(index) * (index + 1);

        return i;
    }

    public static String generateKey(IniFile initfile) {
        // Each read supplies a default text, so a file with no Licensing entries still yields a
        // code.
        int i = checksum(initfile.getRaw("Licensing", "Name", "untitled"))
                + checksum(initfile.getRaw("Licensing", "SN", "xxxxx"))
                + checksum(initfile.getRaw("Licensing", "SNPrefix", "xxxx"))
                + checksum(initfile.getRaw("Licensing", "Encryptor", "0"))
                + checksum(initfile.getRaw("Licensing", "Restrictions",
                        "xxxxxxxx"))
                + checksum(initfile.getRaw("Licensing", "Security", "xxxxxxxx"))
                + checksum(initfile.getRaw("Licensing", "InstallDate", "date"))
                + checksum(initfile.getRaw("Licensing", "DDate", "date"))
                + checksum(initfile.getRaw("Licensing", "ComputerID", "xxx"))
                + checksum(initfile.getRaw("Licensing", "BlockDate", ""))
                + checksum(initfile.getRaw("Licensing", "MADDR", ""));
        // Each letter is round(i * factor) mod 26, plus 65. For i = 100 the factors 1.2, 1.4 and
        // 1.8 give 120, 140 and 180, so the remainders are 16, 10 and 24 and the code is "QKY". A
        // negative sum gives a negative remainder and therefore a character below 'A'.
        char ch = (char) new Long(Math.round((double) i * 1.2) % 26L + 65L)
                .byteValue();
        char second = (char) new Long(Math.round((double) i * 1.4) % 26L + 65L)
                .byteValue();
        char third = (char) new Long(Math.round((double) i * 1.8) % 26L + 65L)
                .byteValue();
        return new StringBuilder().append(ch).append(second).append(third)
                .toString();
    }

    /**
     * Uses the same folding as generateKey over a smaller field set. It adds Install and leaves
     * out Encryptor, Security, ComputerID, BlockDate and MADDR.
     */
    public static String generateInstallCode(IniFile initfile) {
        int i = checksum(initfile.getRaw("Licensing", "Name", "untitled"))
                + checksum(initfile.getRaw("Licensing", "SN", "xxxxx"))
                + checksum(initfile.getRaw("Licensing", "SNPrefix", "xxxx"))
                + checksum(initfile.getRaw("Licensing", "Restrictions",
                        "xxxxxxxx"))
                + checksum(initfile.getRaw("Licensing", "InstallDate", "date"))
                + checksum(initfile.getRaw("Licensing", "DDate", "date"))
                + checksum(initfile.getRaw("Licensing", "Install", ""));
        char ch = (char) new Long(Math.round((double) i * 1.2) % 26L + 65L)
                .byteValue();
        char second = (char) new Long(Math.round((double) i * 1.4) % 26L + 65L)
                .byteValue();
        char third = (char) new Long(Math.round((double) i * 1.8) % 26L + 65L)
                .byteValue();
        return new StringBuilder().append(ch).append(second).append(third)
                .toString();
    }

    public static boolean isValidKey(IniFile initfile) {
        String storedKey = initfile.getString("Licensing", "Key", "...");
        String string = generateKey(initfile);
        // The comparison is case-sensitive.
        if (storedKey.equals(string)) return true;
        else return false;
    }

    public static boolean isValidInstallKey(IniFile initfile) {
        String storedKey = initfile.getRaw("Licensing", "Key", "...");
        String string = generateInstallCode(initfile);
        if (storedKey.equals(string)) return true;
        else return false;
    }

    /**
     * With no Version Key, an AppPaddedVer that sorts before 04.00.02 passes without a check. A
     * missing AppPaddedVer defaults to 99.99.99, so that case goes through the key comparison.
     */
    public static boolean isVersionKeyValid(IniFile initfile) {
        if (initfile.getRaw("Version", "Key", null) == null
                && initfile
                        .getRaw("Version", "AppPaddedVer", "99.99.99")
                        .compareToIgnoreCase("04.00.02") < 0)
            return true;
        else {
            // The three version numbers and the hash of the padded version string are summed and
            // encoded. The first character is dropped, and the result is compared
            // case-insensitively with the stored key.
            String string = Checksum.encode(
                    initfile.getInt("Version", "AppMajor", 0)
                            + initfile.getInt("Version", "AppMinor", 0)
                            + initfile.getInt("Version", "AppMinorMinor", 0)
                            + Checksum
                                    .hash(initfile.getRaw("Version",
                                            "AppPaddedVer", ""))).substring(1);
            String storedKey = initfile.getRaw("Version", "Key", "");
            return storedKey.equalsIgnoreCase(string);
        }
    }
}
