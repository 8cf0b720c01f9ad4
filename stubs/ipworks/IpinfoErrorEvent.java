// Stand-in for ipworks.IpinfoErrorEvent (IP*Works IP info): a failed lookup.
package ipworks;

import java.util.EventObject;

/** Why a lookup failed. */
public class IpinfoErrorEvent extends EventObject {
    public int errorCode;
    public String description;

    public IpinfoErrorEvent(Object source, int errorCode, String description) {
        super(source);
        this.errorCode = errorCode;
        this.description = description;
    }

    public String toString() {
        return errorCode + " " + description;
    }
}
