/*
 * Builds the panel shown after activation succeeds, with two cards: one holds wrapped
 * online-activation text, the other holds instruction text plus read-only link and code fields.
 * buildUi lays out every component once, at construction. showActivationMode later picks which
 * card is visible and, for the phone card, fills the two fields from the application's home
 * account. The card names registered in buildUi must match the strings passed to cardLayout.show.
 * Each time a mode is shown, the visible card's text panel is recoloured to the dialog base
 * colour.
 */
package py3d.activation;

import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import app.browser.config.Account;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class ActivationSuccessPanel extends BasePanel {

    /*--------------------------------------------------------------------------------------
    | Interface components
    +-------------------------------------------------------------------------------------*/
    private JTextField codeField = new JTextField();

    /**
     * Label placed to the left of the code field in the code row; its text comes from a string
     * resource set in buildUi.
     */
    private TextLabel codeLabel = new TextLabel();

    /**
     * Read-only field showing the account suffix
     */
    private JTextField linkField = new JTextField();

    /**
     * Text shown on the phone activation card
     */
    private JTextPane instructionsPane = new JTextPane();

    /**
     * Label for the link field
     */
    private TextLabel linkLabel = new TextLabel();

    /**
     * Panel holding the instruction text
     */
    private JPanel textPanel = new JPanel();

    /**
     * Layout manager for text panel
     */
    private BorderLayout textLayout = new BorderLayout();

    /**
     * Row holding the link label and field
     */
    private JPanel linkRow = new JPanel();

    /**
     * layout manager for the link row
     */
    private BoxLayoutAdapter linkLayout = new BoxLayoutAdapter();

    /**
     * Row holding the code label and field
     */
    private JPanel codeRow = new JPanel();

    /**
     * layout manager for the code row
     */
    private BoxLayoutAdapter codeLayout = new BoxLayoutAdapter();

    /**
     * Spacer (gap) panel
     */
    private JPanel codeSpacer = new JPanel();

    /**
     * Spacer (gap) panel
     */
    private JPanel linkSpacer = new JPanel();

    /**
     * Card shown for phone activation
     */
    private JPanel phonePanel = new JPanel();

    /**
     * Layout manager for the phone activation card
     */
    private StretchFlowLayout phoneLayout = new StretchFlowLayout();

    /**
     * Card layout used to switch between activation modes
     */
    private CardLayout cardLayout = new CardLayout();

    /**
     * Card shown for online activation
     */
    private JPanel onlinePanel = new JPanel();

    /**
     * Layout manager for the online activation card
     */
    private StretchFlowLayout onlineLayout = new StretchFlowLayout();

    /**
     * Panel behind online text info area.
     */
    private JPanel onlineTextPanel = new JPanel();

    /**
     * Text shown on the online activation card
     */
    private PaddedTextArea onlineInfoArea = new PaddedTextArea();

    /**
     * Layout manager for the online text panel
     */
    private BorderLayout onlineTextLayout = new BorderLayout();

    /**
     * Border used to pad text components
     */
    private Border innerBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    /**
     * Empty outer border
     */
    private Border emptyBorder = BorderFactory.createEmptyBorder();

    /**
     * Combined border applied to the online info area
     */
    private Border compoundBorder = BorderFactory.createCompoundBorder(emptyBorder, innerBorder);

    /*--------------------------------------------------------------------------------------
    | Special purpose constructor used to show panel and exercise builder with no events
    +-------------------------------------------------------------------------------------*/
    public ActivationSuccessPanel() {
        super(false);
        // Any exception from buildUi is printed and swallowed, so construction never fails; a
        // panel that stopped building halfway is returned as it is.
        try {
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*--------------------------------------------------------------------------------------
    | Construct for use by the activator dialog; the controller is not kept
    +-------------------------------------------------------------------------------------*/
    public ActivationSuccessPanel(ActivatorDialog controller) {
        super(false);
        try {
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*--------------------------------------------------------------------------------------
    | Top level UI initialization processing
    +-------------------------------------------------------------------------------------*/
    private void buildUi() throws Exception {
        // The compound border pairs an empty outer border with a 5-pixel inner one, giving the
        // online text 5 pixels of padding on each side inside its bevelled panel.
        onlineInfoArea.setBorder(compoundBorder);
        codeField.setFont(new Font("Serif", Font.BOLD, 14));
        codeField.setForeground(Color.red);
        // Width is capped at 150 pixels while height is left unbounded, so the row's layout cannot
        // widen the code field; the spacer added after it in the row sits in the remaining width.
        codeField.setMaximumSize(new Dimension(150, Integer.MAX_VALUE));
        codeField.setPreferredSize(new Dimension(150, 26));
        // The field is read-only and starts empty; only showActivationMode fills it, with the
        // account prefix.
        codeField.setEditable(false);
        codeField.setText("");
        codeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        codeLabel.setPreferredSize(new Dimension(100, 15));
        codeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        codeLabel.setText(StringResources.getText("activator.ActivationSuccessPanel.3"));
        linkField.setFont(new Font("Serif", Font.BOLD, 14));
        linkField.setForeground(Color.red);
        // Same pattern as the code field, with a 425-pixel width cap because this field holds the
        // account suffix.
        linkField.setMaximumSize(new Dimension(425, Integer.MAX_VALUE));
        linkField.setPreferredSize(new Dimension(425, 26));
        linkField.setEditable(false);
        linkField.setText("");
        instructionsPane.setFont(new Font("Dialog", Font.PLAIN, 12));
        instructionsPane.setOpaque(false);
        instructionsPane.setEditable(false);
        instructionsPane.setMargin(new Insets(10, 10, 10, 10));
        // The three resource strings are joined with no separator, so any spaces or line breaks
        // between the parts must be inside the resources themselves.
        instructionsPane.setText(StringResources.getText("activator.ActivationSuccessPanel.7") + StringResources.getText("activator.ActivationSuccessPanel.8") +
                StringResources.getText("activator.ActivationSuccessPanel.9"));
        linkLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        linkLabel.setPreferredSize(new Dimension(100, 15));
        linkLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        linkLabel.setText(StringResources.getText("activator.ActivationSuccessPanel.11"));
        textPanel.setLayout(textLayout);
        textPanel.setBackground(Color.lightGray);
        textPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        linkRow.setLayout(linkLayout);
        codeRow.setLayout(codeLayout);
        // The layout object is configured here but is only attached to phonePanel further down;
        // settings made on the layout carry over once it is attached. The 20-pixel vertical gap
        // separates the text box, link row and code row.
        phoneLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        phoneLayout.setVgap(20);
        onlinePanel.setLayout(onlineLayout);
        onlineLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        onlineLayout.setVgap(20);
        onlineInfoArea.setFont(new Font("Dialog", Font.PLAIN, 12));
        onlineInfoArea.setOpaque(false);
        onlineInfoArea.setEditable(false);
        onlineInfoArea.setMargin(new Insets(10, 10, 10, 10));
        onlineInfoArea.setLineWrap(true);
        onlineInfoArea.setWrapStyleWord(true);
        onlineTextPanel.setLayout(onlineTextLayout);
        onlineTextPanel.setBackground(Color.lightGray);
        onlineTextPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        // The panel is not opaque, so Swing does not fill this pink background; the parent's
        // background shows through instead.
        this.setBackground(Color.pink);
        this.setOpaque(false);
        onlinePanel.setOpaque(false);
        phonePanel.setOpaque(false);
        linkRow.setOpaque(false);
        codeRow.setOpaque(false);
        linkSpacer.setOpaque(false);
        codeSpacer.setOpaque(false);
        linkRow.add(linkLabel);
        linkRow.add(linkField);
        linkRow.add(linkSpacer);
        codeRow.add(codeLabel);
        codeRow.add(codeField);
        codeRow.add(codeSpacer);
        textPanel.add(instructionsPane, BorderLayout.CENTER);
        // The online text is seven resource parts followed by a fixed number string and a closing
        // period, all concatenated without separators.
        onlineInfoArea.setText(StringResources.getText("activator.ActivationSuccessPanel.13") + StringResources.getText("activator.ActivationSuccessPanel.14") +
                StringResources.getText("activator.ActivationSuccessPanel.15") + StringResources.getText("activator.ActivationSuccessPanel.16") +
                StringResources.getText("activator.ActivationSuccessPanel.17") + StringResources.getText("activator.ActivationSuccessPanel.18") +
                StringResources.getText("activator.ActivationSuccessPanel.19") + "800-555-0199" + ".");
        phonePanel.setLayout(phoneLayout);
        phonePanel.add(textPanel);
        phonePanel.add(linkRow);
        phonePanel.add(codeRow);
        // Leaves 20 pixels of empty space on the left and right of both cards.
        this.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        this.setLayout(cardLayout);
        // CardLayout shows the first component added, so the online card is what appears until
        // showActivationMode switches cards.
        this.add(onlinePanel, "onlineActivation");
        onlinePanel.add(onlineTextPanel);
        this.add(phonePanel, "phoneActivation");
        onlineTextPanel.add(onlineInfoArea, BorderLayout.CENTER);
    }

    /*--------------------------------------------------------------------------------------
    | Show the card for the given activation mode
    +-------------------------------------------------------------------------------------*/
    public void showActivationMode(Application app, boolean phoneActivation) {
        // When phoneActivation is true, the two read-only fields are filled and the phone card is
        // shown. Otherwise only the card and the online panel's background change, and the link
        // and code fields keep whatever they held before.
        if (phoneActivation) {
            // A new Account is built from the home account on every call, so the fields always
            // reflect the current home account, not a value cached when the panel was built.
            Account info = new Account(app.getNetworkHandler().getHomeAccount(), "home");

            linkField.setText(info.getSuffix());
            codeField.setText(info.getPrefix());
            cardLayout.show(this, "phoneActivation");
            // Replaces the light grey background set in buildUi with the dialog's base colour; the
            // bevel border stays.
            textPanel.setBackground(app.getDialogs().getBaseColor());
        }
        else {
            cardLayout.show(this, "onlineActivation");
            onlineTextPanel.setBackground(app.getDialogs().getBaseColor());
        }
    }

}
