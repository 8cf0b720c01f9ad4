// Stand-in for ibizpay.IchargeSSLServerAuthenticationEvent (card payment library event): the fields its listeners read.
package ibizpay;

public class IchargeSSLServerAuthenticationEvent extends java.util.EventObject {
    public boolean accept;
    public String status;
    public String certIssuer;
    public String certSubject;
    public IchargeSSLServerAuthenticationEvent(Object source) { super(source); }
}
