// Stand-in for inpay.EPCustomer (card payment library): the customer record of a payment. A billing
// service is not rebuilt; this only holds what the form puts in.
package inpay;

public class EPCustomer {
    private String address, city, country, firstName, lastName, phone, state, zip, email;

    public void setAddress(String s) throws InPayException { address = s; }
    public void setCity(String s) throws InPayException { city = s; }
    public void setCountry(String s) throws InPayException { country = s; }
    public void setFirstName(String s) throws InPayException { firstName = s; }
    public void setLastName(String s) throws InPayException { lastName = s; }
    public void setPhone(String s) throws InPayException { phone = s; }
    public void setState(String s) throws InPayException { state = s; }
    public void setZip(String s) throws InPayException { zip = s; }
    public void setEmail(String s) throws InPayException { email = s; }
}
