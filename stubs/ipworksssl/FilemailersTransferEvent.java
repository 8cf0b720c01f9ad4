// Stand-in for ipworksssl.FilemailersTransferEvent (mail library event): the fields its listeners read.
package ipworksssl;

public class FilemailersTransferEvent extends java.util.EventObject {
    public long bytesTransferred;
    public FilemailersTransferEvent(Object source) { super(source); }
}
