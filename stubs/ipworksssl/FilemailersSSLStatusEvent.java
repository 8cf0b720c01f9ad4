// Stand-in for ipworksssl.FilemailersSSLStatusEvent (mail library event): the fields its listeners read.
package ipworksssl;

public class FilemailersSSLStatusEvent extends java.util.EventObject {
    public String message;
    public FilemailersSSLStatusEvent(Object source) { super(source); }
}
