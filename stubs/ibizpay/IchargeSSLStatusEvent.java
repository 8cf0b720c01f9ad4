// Stand-in for ibizpay.IchargeSSLStatusEvent (card payment library event): the fields its listeners read.
package ibizpay;

public class IchargeSSLStatusEvent extends java.util.EventObject {
    public String message;
    public IchargeSSLStatusEvent(Object source) { super(source); }
}
