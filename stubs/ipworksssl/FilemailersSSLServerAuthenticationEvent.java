// Stand-in for ipworksssl.FilemailersSSLServerAuthenticationEvent (mail library event): the fields its listeners read.
package ipworksssl;

public class FilemailersSSLServerAuthenticationEvent extends java.util.EventObject {
    public boolean accept;
    public String status;
    public FilemailersSSLServerAuthenticationEvent(Object source) { super(source); }
}
