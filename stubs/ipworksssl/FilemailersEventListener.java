// Stand-in for ipworksssl.FilemailersEventListener (mail library): the callbacks Filemailers makes.
package ipworksssl;

public interface FilemailersEventListener extends java.util.EventListener {
    void connectionStatus(FilemailersConnectionStatusEvent e);
    void endTransfer(FilemailersEndTransferEvent e);
    void error(FilemailersErrorEvent e);
    void PITrail(FilemailersPITrailEvent e);
    void SSLServerAuthentication(FilemailersSSLServerAuthenticationEvent e);
    void SSLStatus(FilemailersSSLStatusEvent e);
    void startTransfer(FilemailersStartTransferEvent e);
    void transfer(FilemailersTransferEvent e);
}
