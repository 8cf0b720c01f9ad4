/*
 * Holds one update offer read from a named section of a BlockList. Each field is copied from one
 * key of that section, and size is read as an int that defaults to 0.
 */
package app.update;

import app.ftp.job.BlockList;

public class ProductEntry {
    String prodCode, minVersion, maxVersion, os, variant, serialNumber, beta, title, description, file;
    int size;

    public ProductEntry(BlockList entries, String section) {
        prodCode = entries.getRaw(section, "ProdCode", null);
        minVersion = entries.getRaw(section, "MinVersion", null);
        maxVersion = entries.getRaw(section, "MaxVersion", null);
        os = entries.getRaw(section, "OS", null);
        variant = entries.getRaw(section, "Var", null);
        serialNumber = entries.getRaw(section, "SN", null);
        beta = entries.getRaw(section, "Beta", null);
        title = entries.getRaw(section, "Title", null);
        // Pipe characters in the stored description become line breaks for the multi-line
        // description area. The default is an empty string rather than null.
        description = entries.getRaw(section, "Description", "").replace('|', '\n');
        size = entries.getInt(section, "Size", 0);
        file = entries.getRaw(section, "File", null);
    }
}
