package app.update;

import app.ftp.job.BlockList;
import app.license.WindowUtil;

import java.util.Vector;

public class ProductList {
    private Vector entries = new Vector();

    public ProductList(BlockList updates) {
        String[] updateSections = updates.getUpdateEntries();

        for (int i = 0; i < updateSections.length; i++) {
            entries.add(new ProductEntry(updates, updateSections[i]));
        }
    }

////////////////////////////////////////////////////////////////////////////////

    private ProductEntry entryAt(int index) {
        return (ProductEntry) entries.elementAt(index);
    }

    /**
     * Compares dot-separated parts as numbers, padding the shorter side with "0". So "2.1" equals
     * "2.1.0" and "2.10" is above "2.9". The result is negative, zero or positive, like compareTo.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String ca = i < pa.length ? pa[i].trim() : "0";
            String cb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Long.valueOf(ca).compareTo(Long.valueOf(cb));
            } catch (NumberFormatException e) {
                // A part that is not a whole number is compared as text for that position, so "10"
                // vs "9a" puts "10" first.
                c = ca.compareTo(cb);
            }
            if (c != 0)
                return c;
        }
        return 0;
    }

////////////////////////////////////////////////////////////////////////////////

    public ProductEntry findMatch(UpdateQuery search) {
        for (int i = 0; i < entries.size(); i++) {
            ProductEntry test = entryAt(i);
            boolean isMatch = true;

            if (test.prodCode != null) {
                // The trailing comma on both sides lets a single code or a comma-separated list
                // match by substring. For example, "AB,CD" + "," contains "CD,".
                String compareTo = test.prodCode + ',';
                String compareWith = search.prodCode + ',';

                if (compareTo.indexOf(compareWith) == -1) {
                    isMatch = false;
                }
            }

            // if entry specifies min version values...

            if (test.minVersion != null)
                if (compareVersions(test.minVersion, search.version) > 0) {
                    isMatch = false;
                }

            // if entry specifies max version values...

            if (test.maxVersion != null)
                if (compareVersions(test.maxVersion, search.version) < 0) {
                    isMatch = false;
                }

            // if entry specifies an OS type...

            if (test.os != null) {
                // if we're Mac, but entry is for Windows, don't apply...

                if (test.os.toUpperCase().startsWith("WIN") && WindowUtil.isMac()) {
                    isMatch = false;
                }

                // if we're Windows, but entry is for Mac, don't apply...

                if (test.os.toUpperCase().startsWith("MAC") && !WindowUtil.isMac()) {
                    isMatch = false;
                }
            }

            // if entry specifies Serial Numbers (single or comma-delimited list)...

            if (test.serialNumber != null) {
                // Both sides are uppercased, so serial matching ignores case. search.serialNumber
                // must be non-null when the entry sets SN.
                String compareTo = test.serialNumber.toUpperCase() + ',';
                String compareWith = search.serialNumber.toUpperCase() + ',';

                if (compareTo.indexOf(compareWith) == -1) {
                    isMatch = false;
                }
            }

            // if the entry specifies a product variant we must match

            if (test.variant != null) {
                // search.variant must be non-null when the entry sets Var.
                String s1 = search.variant.toUpperCase();
                String s2 = test.variant.toUpperCase();

                if (s2.compareToIgnoreCase(s1) != 0)
                    isMatch = false;
            }

            // if the entry specifies a Beta status, make sure that the entry
            // matches the beta state of the user...

            if (test.beta != null) {
                if (test.beta.equalsIgnoreCase("yes")) {
                    if (search.beta == 0)
                        isMatch = false;
                } else {
                    if (test.beta.equalsIgnoreCase("no")) {
                        if (search.beta != 0)
                            isMatch = false;
                    } else {
                        // Any other Beta value must equal the beta level as text. For example, "2"
                        // matches only search.beta == 2.
                        String replace = search.beta + "";

                        if (test.beta.equalsIgnoreCase(replace) == false) {
                            isMatch = false;
                        }
                    }
                }
            }

            if (isMatch == true) {
                return test;
            }
        }

        return null;
    }
}
