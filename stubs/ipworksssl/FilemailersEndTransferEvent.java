// Stand-in for ipworksssl.FilemailersEndTransferEvent (mail library event): the fields its listeners read.
package ipworksssl;

public class FilemailersEndTransferEvent extends java.util.EventObject {
    public FilemailersEndTransferEvent(Object source) { super(source); }
}
