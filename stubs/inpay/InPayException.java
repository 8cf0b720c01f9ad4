// Stand-in for inpay.InPayException (card payment library): the error its calls throw.
package inpay;

public class InPayException extends Exception {
    public InPayException(String message) { super(message); }
}
