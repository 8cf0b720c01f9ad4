// Stand-in for ipworksssl.IPWorksSSLException (mail library): the error its calls throw.
package ipworksssl;

public class IPWorksSSLException extends Exception {
    public IPWorksSSLException(String message, Throwable cause) { super(message, cause); }
}
