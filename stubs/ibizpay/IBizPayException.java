// Stand-in for ibizpay.IBizPayException (card payment library): the error its calls throw.
package ibizpay;

public class IBizPayException extends Exception {
    public IBizPayException(String message) { super(message); }
}
