/*
 * Wraps a card-entry form from app.license in a wizard step, with a message strip above it and
 * Back / Continue buttons below. The form reports its state through a "UserInput" property event,
 * and onUserInputChanged turns the values "complete" and "incomplete" into enabling or disabling
 * Continue. Button clicks are passed on as this panel's own "UserInput" property change carrying
 * "btnContinue" or "btnBack", so a listener registered on this panel decides what each click leads
 * to. getCardInfo exposes the embedded form so callers can read what the user entered.
 */
package app.email;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class CreditCardPanel extends BasePanel
{
	/**
	 * Read once, in the host constructor, to decide whether cardInfo.fillSampleData() runs after
	 * the layout is built.
	 */
	private boolean paymentComplete = false;
    /**
     * Embedded form; the host constructor creates it before initComponents, which registers a
     * listener on it and places it in the CENTER region.
     */
    private app.license.CreditCardPanel cardInfo;
    private AntialiasedButton continueButton = new AntialiasedButton();
    private JPanel messagePanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private AntialiasedButton backButton = new AntialiasedButton();
    private BorderLayout buttonLayout = new BorderLayout();
    private TextLabel messageLabel = new TextLabel();
    private StretchFlowLayout messageLayout = new StretchFlowLayout();
    private BorderLayout mainLayout = new BorderLayout();
    
    private Border panelBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white,
      new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(5, 5, 5, 5));

    /**
     * Builds the layout without a host; exceptions thrown while building are printed, not
     * rethrown, so construction itself never fails.
     */
    public CreditCardPanel()
    {
        try
        {
            this.initComponents();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The card form is created from the host preferences' library directory first because
     * initComponents needs it; the base colour is applied afterwards so it replaces the orange set
     * during layout. Any exception skips the remaining steps and is only printed.
     */
    public CreditCardPanel(CatalogDialog host)
    {
        try
        {
            this.cardInfo = new app.license.CreditCardPanel(host.getContext().getPreferences().getAppRootLibDir());
            this.initComponents();
            messagePanel.setBackground(host.getContext().getDialogs().getBaseColor());
            buttonPanel.setBackground(host.getContext().getDialogs().getBaseColor());
            if (paymentComplete) cardInfo.fillSampleData();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Lays out messages NORTH, the card form CENTER and the button bar SOUTH, with Back on the
     * WEST side and Continue on the EAST side of the bar.
     */
    private void initComponents() throws Exception
    {
        this.setLayout(mainLayout);
        // Continue stays disabled until the card form reports "complete".
        continueButton.setEnabled(false);
        continueButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        continueButton.setForeground(Color.red);
        continueButton.setPreferredSize(new java.awt.Dimension(120, 23));
        continueButton.setFocusPainted(false);
        continueButton.setText("Continue >");
        continueButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onContinueClicked(e);
            }
        });
        messagePanel.setLayout(messageLayout);
        backButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        backButton.setPreferredSize(new java.awt.Dimension(120, 23));
        backButton.setFocusPainted(false);
        backButton.setText("< Back");
        backButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onBackClicked(e);
            }
        });
        buttonPanel.setLayout(buttonLayout);
        buttonPanel.setBackground(Color.orange);
        buttonPanel.setBorder(panelBorder);
        messagePanel.setBackground(Color.orange);
        messagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
        messageLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText("Enter your credit card information and click \"Continue.\"");
        // The form's property events drive the Continue button through onUserInputChanged.
        cardInfo.addPropertyChangeListener(new java.beans.PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent e)
            {
                onUserInputChanged(e);
            }
        });
        cardInfo.setBorder(null);
        this.setBackground(Color.pink);
        this.setOpaque(false);
        buttonPanel.add(backButton, BorderLayout.WEST);
        buttonPanel.add(continueButton, BorderLayout.EAST);
        messagePanel.add(messageLabel, null);
        this.add(messagePanel, BorderLayout.NORTH);
        this.add(cardInfo, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Only "UserInput" events count, compared case-insensitively; among their values only
     * "complete" and "incomplete" change anything, so any other string leaves Continue as it was.
     */
    private void onUserInputChanged(PropertyChangeEvent e)
    {
        if (e.getPropertyName().equalsIgnoreCase("UserInput"))
        {
            if (((String) e.getNewValue()).equalsIgnoreCase("complete"))
            {
                continueButton.setEnabled(true);
            }
            else if (((String) e.getNewValue()).equalsIgnoreCase("incomplete"))
            {
                continueButton.setEnabled(false);
            }
        }
    }

    /**
     * The old value "" never equals "btnContinue", so Swing fires the event on every click instead
     * of suppressing it as unchanged; onBackClicked relies on the same rule with "btnBack".
     */
    private void onContinueClicked(ActionEvent e)
    {
        this.firePropertyChange("UserInput", "", "btnContinue");
    }

    private void onBackClicked(ActionEvent e)
    {
        this.firePropertyChange("UserInput", "", "btnBack");
    }

    public app.license.CreditCardPanel getCardInfo()
    {
        return cardInfo;
    }

}
