// Stand-in for ipworks.Ipinfo (IP*Works IP info): resolves host names through java.net.InetAddress.
package ipworks;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.TooManyListenersException;

/** Looks up the address of a host and tells its one listener. */
public class Ipinfo {
    private IpinfoEventListener listener;
    private String hostAddress = "";

    public void addIpinfoEventListener(IpinfoEventListener l) throws TooManyListenersException {
        if (listener != null)
            throw new TooManyListenersException();
        listener = l;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    /** Resolves the host, then reports the result; on failure the address is left empty. */
    public void resolveAddress(String hostName) {
        try {
            hostAddress = InetAddress.getByName(hostName).getHostAddress();
            if (listener != null)
                listener.requestComplete(new IpinfoRequestCompleteEvent(this, 0, "OK"));
        } catch (UnknownHostException e) {
            hostAddress = "";
            if (listener != null) {
                listener.error(new IpinfoErrorEvent(this, 1, "Unknown host: " + hostName));
                listener.requestComplete(new IpinfoRequestCompleteEvent(this, 1, "Unknown host: " + hostName));
            }
        }
    }
}
