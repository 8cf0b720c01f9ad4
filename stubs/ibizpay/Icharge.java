// Stand-in for ibizpay.Icharge (a card payment gateway client). A billing service is not rebuilt:
// this one takes no payment and answers every transaction unpaid (declined). Only a test's own
// call to setTestApproval may make it answer otherwise.
package ibizpay;

import java.util.ArrayList;
import java.util.List;

public class Icharge {
    private static boolean testApproval = false;
    private final List<IchargeEventListener> listeners = new ArrayList<>();
    private String invoiceNumber = "", transactionAmount = "", responseText = "";
    private boolean approved = false;

    /** For tests only: the answer the next transactions get. */
    public static void setTestApproval(boolean approve) { testApproval = approve; }

    public void addIchargeEventListener(IchargeEventListener l) { listeners.add(l); }
    /**
     * Down to setTransactionType these setters keep nothing, where the real client sends them with
     * the transaction; only invoice number and amount are kept.
     */
    public void setGateway(int gateway) {}
    public void setGatewayURL(String url) {}
    public void setMerchantLogin(String login) {}
    public void setMerchantPassword(String password) {}
    public void setCardNumber(String number) {}
    public void setCardExpMonth(String month) {}
    public void setCardExpYear(String year) {}
    public void setCustomerAddress(String s) {}
    public void setCustomerCity(String s) {}
    public void setCustomerCountry(String s) {}
    public void setCustomerFirstName(String s) {}
    public void setCustomerLastName(String s) {}
    public void setCustomerPhone(String s) {}
    public void setCustomerState(String s) {}
    public void setCustomerZip(String s) {}
    public void setTransactionDesc(String s) {}
    public void setTransactionType(int type) {}
    public void setInvoiceNumber(String s) { invoiceNumber = s; }
    public String getInvoiceNumber() { return invoiceNumber; }
    public void setTransactionAmount(String amount) { transactionAmount = amount; }

    /** The pre-check reserves nothing; the answer comes with authorize. */
    public void preAuthorize() throws IBizPayException {}

    public void authorize() throws IBizPayException {
        approved = testApproval;
        responseText = approved ? "APPROVED " + transactionAmount : "DECLINED: no payment service answers in this build";
    }

    public boolean isTransactionApproved() { return approved; }
    public String getResponseApprovalCode() { return ""; }
    public String getResponseAVS() { return ""; }
    public String getResponseCode() { return approved ? "1" : "2"; }
    public String getResponseCVV2() { return ""; }
    public String getResponseInvoiceNumber() { return invoiceNumber; }
    public String getResponseTransactionId() { return ""; }
    public String getResponseText() { return responseText; }
}
