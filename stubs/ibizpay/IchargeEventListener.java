// Stand-in for ibizpay.IchargeEventListener (card payment library): the callbacks Icharge makes.
package ibizpay;

public interface IchargeEventListener extends java.util.EventListener {
    void error(IchargeErrorEvent e);
    void SSLServerAuthentication(IchargeSSLServerAuthenticationEvent e);
    void SSLStatus(IchargeSSLStatusEvent e);
}
