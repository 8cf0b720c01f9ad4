/*
 * Builds a fixed-size Swing form for credit card and billing details and turns its entries into
 * inpay customer and card-type objects. The dataDir constructor fills the combo boxes from the
 * fixed name arrays and from country and state lists read from text files, and most getters depend
 * on that. Each text field with a key listener reports key releases through fireInputChanged,
 * which fires a "UserInput" property change saying whether the required fields are filled. The
 * country combo switches the state row between a state list and a free-text field. The getters
 * trim and convert entries, and describe builds a text summary with the card number masked.
 */
package app.license;

import inpay.EPCardType;
import inpay.EPCustomer;
import inpay.InPayException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

public class CreditCardPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * The selected index plus one is the month number, so index 0 (January) becomes month 1 in
	 * createCardType and "01" in getExpirationMonth.
	 */
	private String[] monthNames = {
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December" };
    /**
     * createCardType and getExpirationYear turn the selected index into a year by adding 14 (or
     * 2014). This array must therefore stay consecutive and start at 2014, or the stored year will
     * not match the one shown.
     */
    private String[] yearNames = {
            "2014", "2015", "2016", "2017", "2018", "2019",
            "2020", "2021", "2022", "2023", "2024", "2025",
            "2026", "2027", "2028", "2029", "2030" };
    /**
     * The order matters: createCardType maps index 0, 1 and 2 to card type codes 1, 2 and 3.
     */
    private String[] cardTypeNames = {"Visa", "MasterCard", "American Express"};
    /**
     * Only the dataDir constructor loads this list. getCountryCode, isDefaultCountry and the
     * country listener all read it, so they need that constructor.
     */
    private CountryList countries;
    /**
     * Holds the state list. getState reads its keys, getStateCode reads its values, and
     * fillSampleData looks up a key by name.
     */
    private KeyValueFile states;

    private JPanel expirationPanel = new JPanel();
    private TextLabel expirationLabel = new TextLabel();
    private BoxLayoutAdapter expirationLayout = new BoxLayoutAdapter();
    private JPanel cardNumberPanel = new JPanel();
    private TextLabel cardNumberLabel = new TextLabel();
    private JTextField cardNumberField = new JTextField();
    private BoxLayoutAdapter cardNumberLayout = new BoxLayoutAdapter();
    private ComboBox yearCombo = new ComboBox();
    private ComboBox monthCombo = new ComboBox();
    private JPanel firstNamePanel = new JPanel();
    private TextLabel firstNameLabel = new TextLabel();
    private JTextField firstNameField = new JTextField();
    private BoxLayoutAdapter firstNameLayout = new BoxLayoutAdapter();
    private JPanel addressPanel = new JPanel();
    private TextLabel addressLabel = new TextLabel();
    private JTextField addressField = new JTextField();
    private BoxLayoutAdapter addressLayout = new BoxLayoutAdapter();
    private StretchFlowLayout mainLayout = new StretchFlowLayout();
    // City
    private JPanel cityPanel = new JPanel();
    private TextLabel cityLabel = new TextLabel();
    private JTextField cityField = new JTextField();
    private TextLabel stateLabel = new TextLabel();
    private ComboBox stateCombo = new ComboBox();
    private TextLabel zipLabel = new TextLabel();
    private JTextField zipField = new JTextField();
    private BoxLayoutAdapter cityLayout = new BoxLayoutAdapter();
    // Phone
    private JPanel phonePanel = new JPanel();
    private TextLabel phoneLabel = new TextLabel();
    private JTextField phoneField = new JTextField();
    private BoxLayoutAdapter phoneLayout = new BoxLayoutAdapter();
    // CVV
    private TextLabel cvvLabel = new TextLabel();
    private JTextField cvvField = new JTextField();
    // Country
    private JPanel countryPanel = new JPanel();
    private TextLabel countryLabel = new TextLabel();
    private ComboBox countryCombo = new ComboBox();
    private BoxLayoutAdapter countryLayout = new BoxLayoutAdapter();
    // Empty spacer panel between the card group and the billing group
    private JPanel placeholderPanel = new JPanel();
    // Card Type
    private JPanel cardTypePanel = new JPanel();
    private TextLabel cardTypeLabel = new TextLabel();
    private ComboBox cardTypeCombo = new ComboBox();
    private BoxLayoutAdapter cardTypeLayout = new BoxLayoutAdapter();
    // last name
    private TextLabel lastNameLabel = new TextLabel();
    private JTextField lastNameField = new JTextField();
    private JPanel lastNamePanel = new JPanel();
    private BoxLayoutAdapter lastNameLayout = new BoxLayoutAdapter();
    // header
    private JPanel headerPanel = new JPanel();
    private TextLabel headerLabel = new TextLabel();
    // state
    private JPanel statePanel = new JPanel();
    private BoxLayoutAdapter stateLayout = new BoxLayoutAdapter();
    // postal code
    private JTextField postalCodeField = new JTextField();
    // email
    private JPanel emailPanel = new JPanel();
    private BoxLayoutAdapter emailLayout = new BoxLayoutAdapter();
    private TextLabel emailLabel = new TextLabel();
    private JTextField emailField = new JTextField();


    /**
     * Lays out the form but loads no data, so the combo boxes stay empty and countries and states
     * stay null. Any exception is printed and swallowed, leaving a partly built panel.
     */
    public CreditCardPanel()
    {
        try {
            buildForm();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * dataDir is joined directly to each file name, so it must end with a path separator. Models
     * are set only after buildForm has added the listeners. The CVV fields start hidden, so
     * createCardType sends a CVV indicator of 0 until setCardDetailsVisible(true) is called.
     */
    public CreditCardPanel(String dataDir)
    {
        try {
            buildForm();
            yearCombo.setModel(new DefaultComboBoxModel<>(yearNames));
            monthCombo.setModel(new DefaultComboBoxModel<>(monthNames));
            cardTypeCombo.setModel(new DefaultComboBoxModel<>(cardTypeNames));
            cardTypePanel.setVisible(true);
            cvvLabel.setVisible(false);
            cvvField.setVisible(false);
            countries = new CountryList(dataDir + "ISO3166 Country Codes.txt");
            countryCombo.setModel(new DefaultComboBoxModel<>(countries));
            // If this changes the selection, the country listener fires and onCountryChanged sets
            // up the state row. countries must already be assigned at that point, which is why it
            // is set on the line before.
            countryCombo.setSelectedIndex(countries.getDefaultIndex());
            states = new KeyValueFile(dataDir + "USPS State Abbreviations.txt");
            stateCombo.setModel(new DefaultComboBoxModel<>(states));
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Configures every label, field and sub-panel first, then adds them in display order. The
     * panel is 450 wide and 325 high with large fonts or 295 otherwise, though setSize always uses
     * 295.
     */
    private void buildForm() throws Exception {
        this.setLayout(mainLayout);
        this.setBorder(BorderFactory.createEtchedBorder());
        if (WindowUtil.isLargeFont()) {
            this.setMinimumSize(new Dimension(450, 325));
            this.setMaximumSize(new Dimension(450, 325));
            this.setPreferredSize(new Dimension(450, 325));
        } else {
            this.setMinimumSize(new Dimension(450, 295));
            this.setMaximumSize(new Dimension(450, 295));
            this.setPreferredSize(new Dimension(450, 295));
        }
        this.setSize(new Dimension(450, 295));
        cardNumberLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        cardNumberLabel.setPreferredSize(new Dimension(100, 15));
        cardNumberLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        cardNumberLabel.setText("Credit Card # ");
        cardNumberField.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        cardNumberField.setText("");
        // Text changes are reported only through key releases. Text set in code, as in
        // setPaymentInfo and fillSampleData, needs an explicit fireInputChanged call.
        cardNumberField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                fireInputChanged();
            }
        });
        cardNumberPanel.setLayout(cardNumberLayout);
        expirationLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        expirationLabel.setPreferredSize(new Dimension(100, 15));
        expirationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        expirationLabel.setText("Expiration Date: ");
        expirationPanel.setLayout(expirationLayout);

        firstNameLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        firstNameLabel.setPreferredSize(new Dimension(100, 15));
        firstNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        firstNameLabel.setText("First Name: ");
        firstNameField.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        firstNameField.setText("");
        firstNameField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                fireInputChanged();
            }
        });
        firstNamePanel.setLayout(firstNameLayout);
        addressLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        addressLabel.setPreferredSize(new Dimension(100, 15));
        addressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        addressLabel.setText("Address: ");
        addressField.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        addressField.setText("");
        addressField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                fireInputChanged();
            }
        });
        addressPanel.setLayout(addressLayout);
        cityLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        cityLabel.setPreferredSize(new Dimension(100, 15));
        cityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        cityLabel.setText("City: ");
        cityField.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        cityField.setText("");
        cityField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                fireInputChanged();
            }
        });
        stateLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        stateLabel.setPreferredSize(new Dimension(100, 15));
        stateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        stateLabel.setText("  State/Parish: ");
        zipLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        zipLabel.setText("  ZIP: ");
        zipField.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        zipField.setText("");
        zipField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                fireInputChanged();
            }
        });
        cityPanel.setLayout(cityLayout);
        phoneLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        phoneLabel.setPreferredSize(new Dimension(100, 15));
        phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        phoneLabel.setText("Phone: ");
        phoneField.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        phoneField.setText("");
        phoneField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                fireInputChanged();
            }
        });
        phonePanel.setLayout(phoneLayout);
        emailLabel.setText("EMail: ");
        emailLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        emailLabel.setPreferredSize(new Dimension(100, 15));
        emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        emailField.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        emailField.setText("");
        emailField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                fireInputChanged();
            }
        });
        // Unlike the other text fields, cvvField and postalCodeField get no key listener, so
        // typing in them fires no "UserInput" change.
        cvvLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        cvvLabel.setText("  CVV2 # ");
        cvvField.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        cvvField.setText("");
        countryLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        countryLabel.setPreferredSize(new Dimension(100, 15));
        countryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        countryLabel.setText("Country: ");
        countryPanel.setLayout(countryLayout);
        cityPanel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        monthCombo.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        monthCombo.setBackground(Color.white);
        yearCombo.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        yearCombo.setBackground(Color.white);
        countryCombo.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        countryCombo.setBackground(Color.white);
        // Swing sends an item event both for the item that loses selection and for the one that
        // gains it. onCountryChanged therefore runs twice per change, which does no harm because
        // it reads only the current selection.
        countryCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                onCountryChanged(e);
            }
        });
        stateCombo.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        stateCombo.setBackground(Color.white);
        mainLayout.setAlignment(FlowLayout.CENTER);
        mainLayout.setVgap(0);
        cardTypeLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        cardTypeLabel.setPreferredSize(new Dimension(100, 15));
        cardTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        cardTypeLabel.setText("Credit Card Type: ");
        cardTypePanel.setLayout(cardTypeLayout);
        lastNameLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        lastNameLabel.setPreferredSize(new Dimension(100, 15));
        lastNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lastNameLabel.setText("Last Name: ");
        lastNameField.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        lastNameField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                fireInputChanged();
            }
        });
        lastNamePanel.setLayout(lastNameLayout);
        headerLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
        headerLabel.setText(" Credit Card Billing Information ");
        statePanel.setLayout(stateLayout);
        postalCodeField.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        postalCodeField.setText("");
        cardTypeCombo.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        emailPanel.setLayout(emailLayout);
        emailLabel.setPreferredSize(new Dimension(100, 15));
        emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        firstNamePanel.setPreferredSize(new Dimension(100, 21));

        // Each sub-panel is a row of label and input. statePanel holds both stateCombo and
        // postalCodeField, and onCountryChanged keeps one of the two visible, while zipField shows
        // in both cases.
        expirationPanel.add(expirationLabel);
        expirationPanel.add(monthCombo);
        expirationPanel.add(yearCombo);
        expirationPanel.add(cvvLabel);
        expirationPanel.add(cvvField);
        addressPanel.add(addressLabel);
        addressPanel.add(addressField);
        firstNamePanel.add(firstNameLabel);
        firstNamePanel.add(firstNameField);
        cardNumberPanel.add(cardNumberLabel);
        cardNumberPanel.add(cardNumberField);
        countryPanel.add(countryLabel);
        countryPanel.add(countryCombo);
        phonePanel.add(phoneLabel);
        phonePanel.add(phoneField);
        cityPanel.add(cityLabel);
        cityPanel.add(cityField);
        cardTypePanel.add(cardTypeLabel);
        cardTypePanel.add(cardTypeCombo);
        headerPanel.add(headerLabel);
        lastNamePanel.add(lastNameLabel);
        lastNamePanel.add(lastNameField);
        statePanel.add(stateLabel);
        statePanel.add(stateCombo);
        statePanel.add(postalCodeField);
        statePanel.add(zipLabel);
        statePanel.add(zipField);
        emailPanel.add(emailLabel);
        emailPanel.add(emailField);
        // This add order is the top-to-bottom order in the form: card type, number and expiry,
        // then a spacer, then the billing header and address rows.
        add(cardTypePanel);
        add(cardNumberPanel);
        add(expirationPanel);
        add(placeholderPanel);
        add(headerPanel);
        add(firstNamePanel);
        add(lastNamePanel);
        add(countryPanel);
        add(addressPanel);
        add(cityPanel);
        add(statePanel);
        add(phonePanel);
        add(emailPanel);
    }

    /**
     * The old value is always "" and the new one is never empty, so listeners get an event on
     * every call, even when the result has not changed since the last one.
     */
    private void fireInputChanged()
    {
        if (isComplete())  {
            firePropertyChange("UserInput", "", "complete");
        }
        else {
            firePropertyChange("UserInput", "", "incomplete");
        }
    }

    /**
     * The comparison ignores case, so "us" counts as US. Only the label changes for zipField, so a
     * postal code is still read from zipField by getZip.
     */
    private void onCountryChanged(ItemEvent e)
    {
        if (getCountryCode().equalsIgnoreCase("US")) {
            zipLabel.setText("  ZIP: ");
            postalCodeField.setVisible(false);
            stateCombo.setVisible(true);
        }
        else {
            zipLabel.setText("  Postal Code: ");
            postalCodeField.setVisible(true);
            stateCombo.setVisible(false);
        }
    }

    /**
     * Copies each getter's trimmed or converted value into a new customer. The state is the list
     * key for US or the free text otherwise, as decided in getState. Any InPayException from the
     * inpay calls propagates unchanged.
     */
    public EPCustomer createCustomer() throws InPayException
    {
        EPCustomer cust = new EPCustomer();
        cust.setAddress(getAddress());
        cust.setCity(getCity());
        cust.setCountry(getCountryCode());
        cust.setFirstName(getFirstName());
        cust.setLastName(getLastName());
        cust.setPhone(getPhone());
        cust.setState(getState());
        cust.setZip(getZip());
        cust.setEmail(getEmail());
        return cust;
    }

    public EPCardType createCardType() throws InPayException
    {
        EPCardType ct = new EPCardType();
        int temp = cardTypeCombo.getSelectedIndex();
        // When no card type is selected the index is -1 and no card type is set.
        if (temp == 0) {
            ct.setCardType(1);
        }
        else if (temp == 1) {
            ct.setCardType(2);
        }
        else if (temp == 2) {
            ct.setCardType(3);
        }
        ct.setNumber(getCardNumber());
        // The expiry year is 2000 + index + 14, so with June (index 5) and the sixth year (index
        // 5) selected, the card gets month 6 and year 2019.
        ct.setExpMonth(monthCombo.getSelectedIndex()+1);
        // the first entry of yearNames is 2014
        ct.setExpYear(2000 + yearCombo.getSelectedIndex()+14);
        // The CVV indicator follows whether the field is visible, but the CVV text, possibly
        // empty, is set in both cases.
        if (cvvField.isVisible()) {
            ct.setCVVIndicator(1);
        }
        else {
            ct.setCVVIndicator(0);
        }
        ct.setCVV2Data(cvvField.getText().trim());
        return ct;
    }

    public String getCardNumber()
    {
        return cardNumberField.getText().trim();
    }

    /**
     * Replaces every non-space character except the last four with 'x', working on the trimmed
     * number. "4111 1111 1111 1111" becomes "xxxx xxxx xxxx 1111", and a number of four characters
     * or fewer is returned unchanged because the loop bound is then zero or negative.
     */
    public String getMaskedCardNumber()
    {
        char[] ca = getCardNumber().toCharArray();
        for(int i=0; i<ca.length-4; i++) {
            if (ca[i] != ' ') {
                ca[i] = 'x';
            }
        }
        return new String(ca);
    }

    /**
     * Pads to two digits: index 2 gives "03" and index 11 gives "12". With nothing selected the
     * index is -1, which gives "00".
     */
    public String getExpirationMonth()
    {
        String temp = "";
        int i = monthCombo.getSelectedIndex();
        i++;
        if (i < 10) {
            temp = "0" + i;
        }
        else {
            temp += i;
        }
        return temp;
    }

    /**
     * Uses the same offset of 14 as createCardType, so index 5 gives "19" and index 16 gives "30".
     */
    public String getExpirationYear()
    {
        String temp = "";
        int i = yearCombo.getSelectedIndex() + 14;
        if (i < 10) {
            temp = "0" + i;
        }
        else {
            temp += i;
        }
        return temp;
    }

    /**
     * With both name fields empty the result is a single space.
     */
    public String getFullName()
    {
        String name = getFirstName() + ' ' + getLastName();
        return name;
    }

    public String getFirstName()
    {
        String name = firstNameField.getText().trim();
        return name;
    }

    public String getLastName()
    {
        String name = lastNameField.getText().trim();
        return name;
    }

    /**
     * Reads the CountryList.CODES column at the combo's index. onCountryChanged relies on this
     * returning "US" to choose the state list.
     */
    public String getCountryCode()
    {
        return countries.getCode(CountryList.CODES, countryCombo.getSelectedIndex());
    }

    public boolean isDefaultCountry()
    {
        if (countryCombo.getSelectedIndex() == countries.getDefaultIndex()) {
            return true;
        }
        else {
            return false;
        }
    }

    public String getAddress()
    {
        String temp = addressField.getText().trim();
        return temp;
    }

    public String getCity()
    {
        String temp = cityField.getText().trim();
        return temp;
    }

    /**
     * Which source is read depends on which input onCountryChanged last left visible. The list key
     * comes from the same index as the combo, so the combo model and states must stay in the same
     * order.
     */
    public String getState()
    {
        if (stateCombo.isVisible()) {
            return states.getKey(stateCombo.getSelectedIndex());
        }
        else {
            return postalCodeField.getText();
        }
    }

    /**
     * Mirrors getState but returns the value paired with the list key instead of the key itself.
     */
    public String getStateCode()
    {
        if (stateCombo.isVisible()) {
            return states.getValue(stateCombo.getSelectedIndex());
        }
        else {
            return postalCodeField.getText();
        }
    }

    public String getZip()
    {
        String temp = zipField.getText().trim();
        return temp;
    }

    public String getPhone()
    {
        String temp = phoneField.getText().trim();
        return temp;
    }

    public String getEmail()
    {
        String temp = emailField.getText().trim();
        return temp;
    }

    /**
     * Besides showing the CVV inputs, this sets the CVV indicator that createCardType sends.
     */
    public void setCardDetailsVisible(boolean visible)
    {
        cvvLabel.setVisible(visible);
        cvvField.setVisible(visible);
    }

    public void focusCardNumber()
    {
        cardNumberField.requestFocus();
    }

    public void clear()
    {
    }

    /**
     * Used as the shipping address form: starts from the billing form's entries, which the user
     * can then change.
     */
    public void setPaymentInfo(CreditCardPanel billing)
    {
        // Copies text and combo indices, but not card type, expiry or CVV. The country index is
        // copied before the state index so that the country listener has already set up the state
        // row. Indices only line up if both panels loaded the same data files.
        cardNumberField.setText(billing.cardNumberField.getText());
        firstNameField.setText(billing.firstNameField.getText());
        lastNameField.setText(billing.lastNameField.getText());
        addressField.setText(billing.addressField.getText());
        cityField.setText(billing.cityField.getText());
        countryCombo.setSelectedIndex(billing.countryCombo.getSelectedIndex());
        stateCombo.setSelectedIndex(billing.stateCombo.getSelectedIndex());
        postalCodeField.setText(billing.postalCodeField.getText());
        zipField.setText(billing.zipField.getText());
        phoneField.setText(billing.phoneField.getText());
        emailField.setText(billing.emailField.getText());
        // setText fires no key events, so completeness is reported explicitly after the copy.
        fireInputChanged();
    }

    /**
     * Checks raw, untrimmed lengths, so a field holding only spaces counts as filled. Card type,
     * expiry, CVV, state and postal code are not checked.
     */
    public boolean isComplete()
    {
        boolean complete = true;
        if (cardNumberField.getText().length() == 0) {
            complete = false;
        }
        if (firstNameField.getText().length() == 0) {
            complete = false;
        }
        if (lastNameField.getText().length() == 0) {
            complete = false;
        }
        if (addressField.getText().length() == 0) {
            complete = false;
        }
        if (cityField.getText().length() == 0) {
            complete = false;
        }
        if (zipField.getText().length() == 0) {
            complete = false;
        }
        if (phoneField.getText().length() == 0) {
            complete = false;
        }
        if (emailField.getText().length() == 0) {
            complete = false;
        }
        return complete;
    }

    public void refresh()
    {
        fireInputChanged();
    }

    public void fillSampleData()
    {
        cardNumberField.setText("4111 1111 1111 1111");
        // Index 5 selects June and 2019. The state lookup needs states loaded, so this works only
        // on a panel built with the dataDir constructor.
        monthCombo.setSelectedIndex(5);
        yearCombo.setSelectedIndex(5);
        firstNameField.setText("First Name");
        lastNameField.setText("Last Name");
        addressField.setText("P.O. Box ABC");
        cityField.setText("City");
    	stateCombo.setSelectedIndex(states.indexOfKey("TEXAS"));
        zipField.setText("00000");
        phoneField.setText("000-000-0000");
        emailField.setText("test@sample.example");
        fireInputChanged();
    }

    public String toString()
    {
    	return describe("\n");
    }

    /**
     * nl is the line separator, so callers can choose "\n" (as toString does) or another break.
     * The card number always appears masked, and the state comes from getState, so it is a list
     * key or free text depending on the country.
     */
    public String describe(String nl)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Credit Card #" + getMaskedCardNumber());
        sb.append(nl);
        sb.append("   expires: " + getExpirationMonth() + '/' + getExpirationYear());
        sb.append(nl);
        sb.append(nl);
        sb.append("Billing Address:");
        sb.append(nl);
        sb.append("    " + getFirstName() + ' ' + getLastName());
        sb.append(nl);
        sb.append("    " + getAddress());
        sb.append(nl);
        sb.append("    " + getCity() + ", " + getState() + "    " + getZip());
        sb.append(nl);
        sb.append("Phone: " + getPhone());
        sb.append(nl);
        sb.append("EMail: " + getEmail());
        return sb.toString();
    }

}
