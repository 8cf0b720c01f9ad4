/*
 * Assembles registration data from three panels: owner address fields from NewAccountPanel,
 * contact details from NewAccountInfoPanel, and serial segments and product code from
 * SerialNumberPanel. It adds the hardware computer id and the major version. toString renders the
 * data as CRLF-separated "key: value" lines for an email body, and buildQueryString renders the
 * same keys as a GET URL against the registration address held in application storage. The panels
 * are read at call time, so each call reflects what the user has entered by then.
 */
package py3d.activation;

import py3d.app.Application;
import app.license.HardwareInfo;
import py3d.settings.AppConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.DateFormat;

public class RegistrationRequest
{
  /**
   * CR LF line ending, the break used in email message text.
   */
  public static String NEWLINE = "\r\n";

  private Application settings;
  private NewAccountPanel owner;
  private NewAccountInfoPanel contact;
  private SerialNumberPanel product;
  
  public RegistrationRequest(Application settings, NewAccountPanel owner, NewAccountInfoPanel contact, SerialNumberPanel product)
  {
    this.settings = settings;
    this.owner = owner;
    this.contact = contact;
    this.product = product;
  }
  
  @Override
  public String toString()
  {
    // Full-style date in the default locale, stamped with the time at which toString runs.
    DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
    StringBuffer buff = new StringBuffer();
    buff.append("Auto-generated email from Fieldmark Designer submitted by {");
    buff.append(contact.getFullName());
    buff.append(") on (");
    buff.append(df.format(new Date(System.currentTimeMillis())));
    buff.append(NEWLINE); buff.append(NEWLINE);
    
    buff.append("form: 3DJH.REG.04");
    buff.append(NEWLINE);

    buff.append("subject: 3D Registration (SN:3DJH-");
    buff.append(product.getFirstSegment());
    buff.append(product.getSecondSegment());
    buff.append(")");
    buff.append(NEWLINE);

    buff.append("owner_name: ");
    buff.append(owner.getOwnerName());
    buff.append(NEWLINE);
    
    buff.append("serial_number: ");
    buff.append(product.formatSerial(false));
    buff.append(NEWLINE);
    
    buff.append("computer_id: ");
    // Computer id and major version joined by a dot; for example, id 12345 and version 7 give
    // 12345.7.
    buff.append(String.valueOf(HardwareInfo.getComputerId()) + '.' + AppConstants.getMajorVersionString());
    buff.append(NEWLINE);
    
    buff.append("contact_name: ");
    buff.append(contact.getLoginName());
    buff.append(NEWLINE);

    buff.append("address: ");
    buff.append(owner.getAddress());
    buff.append(NEWLINE);

    buff.append("city: ");
    buff.append(owner.getCity());
    buff.append(NEWLINE);

    buff.append("st: ");
    buff.append(owner.getState());
    buff.append(NEWLINE);
    
    buff.append("zip: ");
    buff.append(owner.getZip());
    buff.append(NEWLINE);

    buff.append("counry: ");
    buff.append(owner.getCountry());
    buff.append(NEWLINE);

    buff.append("phone: ");
    buff.append(contact.getEmail());
    buff.append(NEWLINE);

    buff.append("email: ");
    buff.append(contact.getFullName());
    buff.append(NEWLINE);

    buff.append("email_use: ");
    // The agreement flag is written as the literal yes or no.
    if (contact.isAgreed())
      buff.append("yes");
    else
      buff.append("no");
    buff.append(NEWLINE);
    
    buff.append("computer_type: ");
    buff.append(contact.describeAccount());
    buff.append(NEWLINE);
    
    buff.append("version: ");          
    buff.append("07.02.04");
    buff.append(NEWLINE);
    
    buff.append("prod_code: ");
    buff.append(product.getProductCode());
    buff.append(NEWLINE);
    
    return buff.toString();
  }
  
  /**
   * Starts from the registration URL and appends the parameters in a fixed order. User-typed
   * values go through encodeParam, while the serial, computer id and product code are appended raw
   * and depend only on the final pass below.
   */
  public String buildQueryString()
  {
    StringBuffer buff = new StringBuffer();  
    buff.append(settings.getStorage().getRegUrl());
    buff.append("?serial_number="); buff.append(product.formatSerial(false));
    buff.append("&computer_id=");
    buff.append(String.valueOf(HardwareInfo.getComputerId()) + '.' + AppConstants.getMajorVersionString());
    buff.append("&computer_type="); buff.append(encodeParam(contact.describeAccount()));
    buff.append("&owner_name="); buff.append(encodeParam(owner.getOwnerName()));
    buff.append("&contact_name="); buff.append(encodeParam(contact.getLoginName()));
    buff.append("&address="); buff.append(encodeParam(owner.getAddress()));
    buff.append("&city="); buff.append(encodeParam(owner.getCity()));
    buff.append("&st=");  buff.append(encodeParam(owner.getState()));
    buff.append("&zip=");  buff.append(encodeParam(owner.getZip()));
    buff.append("&country=");  buff.append(encodeParam(owner.getCountry()));
    buff.append("&phone=");  buff.append(encodeParam(contact.getEmail()));
    buff.append("&email=");  buff.append(encodeParam(contact.getFullName()));
    buff.append("&email_use=");  
    if (contact.isAgreed())
      buff.append("yes");
    else
      buff.append("no");
    buff.append("&version=");  buff.append("07.02.04");
    buff.append("&prod_code=");
    buff.append(product.getProductCode());
    
    // escape spaces and dollar signs for use in the URL
    StringBuffer out = new StringBuffer();
    // A final pass over the whole URL, base address included, turns spaces into %20 and $ into
    // %24. Values from encodeParam contain neither character, so this pass leaves them unchanged.
    for (int i = 0; i < buff.length(); i++)
    {
      char c = buff.charAt(i);
      if (c == ' ')
        out.append("%20");
      else if (c == '$')
        out.append("%24");
      else
       out.append(c);
    }

    return out.toString();
  }

  // percent-encodes a user-supplied query value so it cannot add or alter parameters
  private static String encodeParam(Object value)
  {
    // String.valueOf turns null into the text "null" instead of throwing.
    String text = String.valueOf(value);
    try
    {
      // URLEncoder applies form encoding, which writes spaces as +, so each + is swapped for %20.
      // A literal + in the input has already become %2B, so only spaces change. For example, "Main
      // St & 5th" becomes Main%20St%20%26%205th.
      return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }
    catch (UnsupportedEncodingException ex)
    {
      // UTF-8 support is required on every Java platform, so this fallback, which returns the raw
      // text, is not reached in practice.
      return text;
    }
  }
  
}
