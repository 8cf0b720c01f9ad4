/*
 * Holds the product details passed to ProductList.findMatch to pick an update entry.
 */
package app.update;

public class UpdateQuery {
    public String prodCode = null;
    public String version = null;
    public String variant = null;
    public String serialNumber = null;
    public int beta = 0;
}
