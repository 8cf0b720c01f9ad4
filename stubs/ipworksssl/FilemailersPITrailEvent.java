// Stand-in for ipworksssl.FilemailersPITrailEvent (mail library event): the fields its listeners read.
package ipworksssl;

public class FilemailersPITrailEvent extends java.util.EventObject {
    public int direction;
    public String message;
    public FilemailersPITrailEvent(Object source) { super(source); }
}
