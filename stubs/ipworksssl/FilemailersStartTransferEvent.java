// Stand-in for ipworksssl.FilemailersStartTransferEvent (mail library event): the fields its listeners read.
package ipworksssl;

public class FilemailersStartTransferEvent extends java.util.EventObject {
    public FilemailersStartTransferEvent(Object source) { super(source); }
}
