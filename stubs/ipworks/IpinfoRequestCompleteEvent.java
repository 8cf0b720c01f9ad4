// Stand-in for ipworks.IpinfoRequestCompleteEvent (IP*Works IP info): the end of a lookup.
package ipworks;

import java.util.EventObject;

/** A finished lookup; statusCode 0 means it succeeded. */
public class IpinfoRequestCompleteEvent extends EventObject {
    public int statusCode;
    public String description;

    public IpinfoRequestCompleteEvent(Object source, int statusCode, String description) {
        super(source);
        this.statusCode = statusCode;
        this.description = description;
    }

    public String toString() {
        return statusCode + " " + description;
    }
}
