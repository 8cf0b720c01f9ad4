// Stand-in for ibizpay.IchargeErrorEvent (card payment library event): the fields its listeners read.
package ibizpay;

public class IchargeErrorEvent extends java.util.EventObject {
    public int errorCode;
    public String description;
    public IchargeErrorEvent(Object source) { super(source); }
}
