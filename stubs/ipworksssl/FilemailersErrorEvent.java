// Stand-in for ipworksssl.FilemailersErrorEvent (mail library event): the fields its listeners read.
package ipworksssl;

public class FilemailersErrorEvent extends java.util.EventObject {
    public int errorCode;
    public String description;
    public FilemailersErrorEvent(Object source) { super(source); }
}
