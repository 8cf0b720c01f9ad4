// Stand-in for ipworksssl.FilemailersConnectionStatusEvent (mail library event): the fields its listeners read.
package ipworksssl;

public class FilemailersConnectionStatusEvent extends java.util.EventObject {
    public String connectionEvent;
    public int statusCode;
    public String description;
    public FilemailersConnectionStatusEvent(Object source) { super(source); }
}
