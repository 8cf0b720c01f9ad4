/*
 * Shipping address screen of the catalog dialog, which reuses the license package's card form for
 * address entry. The form reports complete or incomplete as property changes, and these enable or
 * disable Continue. Back and Continue clicks go up as a UserInput property change carrying btnBack
 * or btnContinue, and the dialog turns that into navigation. Each time the screen is shown, the
 * form is handed the card screen's payment details.
 */
package app.email;

import app.license.CreditCardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;

public class ShippingPanel
    extends BasePanel {

  private CatalogDialog catalogDialog;
  private CreditCardPanel addressForm;

  private JPanel buttonPanel = new JPanel();
  private JPanel titlePanel = new JPanel();
  private TextLabel messageLabel = new TextLabel();
  private AntialiasedButton continueButton = new AntialiasedButton();
  private AntialiasedButton backButton = new AntialiasedButton();
  private BorderLayout buttonLayout = new BorderLayout();
  private BorderLayout mainLayout = new BorderLayout();

  /**
   * Lowered bevel with white highlights and grey shadows, with 5 pixels of padding inside.
   * buttonBorder is built the same way.
   */
  private Border titleBorder = BorderFactory.createCompoundBorder(BorderFactory.
      createBevelBorder(BevelBorder.LOWERED, // type
                        Color.white, // outer highlight
                        Color.white, // inner highlight
                        new Color(117, 117, 117), // outer shadow
                        new Color(168, 168, 168) // inner shadow
                        ),
      BorderFactory.createEmptyBorder(5, 5, 5, 5));

  private Border buttonBorder = BorderFactory.createCompoundBorder(BorderFactory.
      createBevelBorder(BevelBorder.LOWERED, // type
                        Color.white, // outer highlight
                        Color.white, // inner highlight
                        new Color(117, 117, 117), // outer shadow
                        new Color(168, 168, 168) // inner shadow
                        ),
      BorderFactory.createEmptyBorder(5, 5, 5, 5));

  /**
   * Builds the form with no library directory and no owning dialog.
   */
  public ShippingPanel() {
    try {
      addressForm = new CreditCardPanel();
      buildLayout();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public ShippingPanel(CatalogDialog catalogDialog) {
    try {
      this.catalogDialog = catalogDialog;
      this.catalogDialog = catalogDialog;
      // The form must exist before buildLayout, which attaches its listener and places it in the
      // centre.
      addressForm = new CreditCardPanel(catalogDialog.getContext().getPreferences().getAppRootLibDir());
      buildLayout();
      // Set after buildLayout, which paints both bars orange, so the application's dark colour
      // replaces the orange.
      titlePanel.setBackground(catalogDialog.getContext().getDialogs().
                               getDarkColor());
      buttonPanel.setBackground(catalogDialog.getContext().getDialogs().
                                getDarkColor());

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void buildLayout() throws Exception {
    setLayout(mainLayout);
    addressForm.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        onUserInput(e);
      }
    });

    messageLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
    messageLabel.setText("Enter your shipping information and click \"Continue.\"");
    // Stays disabled until the form reports complete.
    continueButton.setEnabled(false);
    continueButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    continueButton.setForeground(Color.red);
    continueButton.setPreferredSize(new Dimension(120, 23));
    continueButton.setText("Continue >");
    continueButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        onContinueClicked(e);
      }
    });
    backButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    backButton.setPreferredSize(new Dimension(100, 23));
    backButton.setText("< Back");
    backButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        onBackClicked(e);
      }
    });
    buttonPanel.setLayout(buttonLayout);
    buttonPanel.setBackground(Color.orange);
    buttonPanel.setBorder(buttonBorder);
    // componentShown fires when the card layout brings this screen forward, and that triggers
    // onShown.
    this.addComponentListener(new ComponentAdapter() {

      public void componentShown(ComponentEvent e) {
        onShown(e);
      }
    });
    titlePanel.setBackground(Color.orange);
    titlePanel.setBorder(titleBorder);
    addressForm.setBorder(null);
    // Transparent, so the dialog's card panel background shows around the form.
    this.setOpaque(false);
    buttonPanel.add(backButton, BorderLayout.WEST);
    buttonPanel.add(continueButton, BorderLayout.EAST);
    titlePanel.add(messageLabel);
    this.add(titlePanel, BorderLayout.NORTH);
    this.add(addressForm, BorderLayout.CENTER);
    this.add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Any other value leaves the button as it is, and any property name other than UserInput is
   * ignored.
   */
  private void onUserInput(PropertyChangeEvent e) {
    if (e.getPropertyName().equalsIgnoreCase("UserInput")) {
      if ( ( (String) e.getNewValue()).equalsIgnoreCase("complete")) {
        continueButton.setEnabled(true);
      }
      else if ( ( (String) e.getNewValue()).equalsIgnoreCase("incomplete")) {
        continueButton.setEnabled(false);
      }
    }
  }

  /**
   * The old value, empty, and the new value, btnBack, always differ, so the change is always
   * fired.
   */
  private void onBackClicked(ActionEvent e) {
    firePropertyChange("UserInput", "", "btnBack");
  }

  private void onContinueClicked(ActionEvent e) {
    firePropertyChange("UserInput", "", "btnContinue");
  }

  private void onShown(ComponentEvent e) {
    // Runs on every showing, so the address form always gets the card screen's current details.
    addressForm.setPaymentInfo(catalogDialog.getPaymentInfo());
  }

  /**
   * Read by the dialog's getShipAddressForm.
   */
  public CreditCardPanel getAddressForm() {
    return addressForm;
  }

}
