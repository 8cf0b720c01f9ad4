// Stand-in for ipworks.IpinfoEventListener (IP*Works IP info): hears the end of a lookup and its errors.
package ipworks;

import java.util.EventListener;

/** Told when an Ipinfo lookup completes or fails. */
public interface IpinfoEventListener extends EventListener {
    void requestComplete(IpinfoRequestCompleteEvent e);

    void error(IpinfoErrorEvent e);
}
