// Stand-in for inpay.EPCardType (card payment library): the card of a payment. A billing service is
// not rebuilt; this only holds what the form puts in.
package inpay;

public class EPCardType {
    private int cardType, expMonth, expYear, cvvIndicator;
    private String number, cvv2Data;

    public void setCardType(int type) throws InPayException { cardType = type; }
    public void setNumber(String s) throws InPayException { number = s; }
    public void setExpMonth(int month) throws InPayException { expMonth = month; }
    public void setExpYear(int year) throws InPayException { expYear = year; }
    public void setCVVIndicator(int indicator) throws InPayException { cvvIndicator = indicator; }
    public void setCVV2Data(String s) throws InPayException { cvv2Data = s; }
}
