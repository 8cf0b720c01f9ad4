/*
 * A fixed help form with a logo and title at the top, a centred column of four numbered rows, and
 * an image at the bottom. Almost all of its text is looked up from StringResources by key. The
 * constructor that takes an Application also loads seven image icons through the preferences
 * before initComponents puts them into labels. After construction, setEmailAddress and
 * setPerformerDetails overwrite the default texts in the entry fields and the title. The rows are
 * step1Panel, step2Panel, step3Panel (holding the name, id and two more entry rows) and
 * footerPanel (holding the email rows).
 */
package app.install.report;

import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class SetupHelpReportPanel extends JPanel
{
    /**
     * Starts false; only setPerformerDetails reads it, and when it is true that method blanks five
     * fields after filling them.
     */
    private boolean clearFields = false;		// whether or not to reset the edit fields.
    /**
     * Set only by the Application constructor; otherwise these stay null, and the labels that show
     * them have no image.
     */
    private ImageIcon logoIcon;
    private ImageIcon pywareIcon;
    private ImageIcon step1Icon;
    private ImageIcon step2Icon;
    private ImageIcon step3Icon;
    /**
     * step4Icon is shown by footerIcon in the fourth row, and step5Icon by step5IconLabel beside
     * the step-three fields.
     */
    private ImageIcon step4Icon;
    private ImageIcon step5Icon;
    private BorderLayout rootLayout = new BorderLayout();
    private JPanel topPanel = new JPanel();
    private TextLabel logoLabel = new TextLabel();
    private TextLabel titleLabel = new TextLabel();
    private JPanel centerPanel = new JPanel();
    private StretchFlowLayout centerLayout = new StretchFlowLayout();
    private JPanel step1Panel = new JPanel();
    private TextLabel step1Label = new TextLabel();
    private PaddedTextArea step1Text = new PaddedTextArea();
    private BorderLayout step1Layout = new BorderLayout();
    private JPanel step2Panel = new JPanel();
    private TextLabel step2Label = new TextLabel();
    private PaddedTextArea step2Text = new PaddedTextArea();
    private BorderLayout step2Layout = new BorderLayout();
    private TextLabel step3Label = new TextLabel();
    private PaddedTextArea step3Text = new PaddedTextArea();
    private JPanel nameRow = new JPanel();
    private TextLabel nameLabel = new TextLabel();
    private JPanel idRow = new JPanel();
    private TextLabel idLabel = new TextLabel();
    private JTextField idField = new JTextField();
    private JPanel iconsPanel = new JPanel();
    private JPanel step1IconPanel = new JPanel();
    private JPanel step3Panel = new JPanel();
    private BorderLayout step3Layout = new BorderLayout();
    private JPanel fieldsPanel = new JPanel();
    private JPanel step5Panel = new JPanel();
    private StretchFlowLayout fieldsLayout = new StretchFlowLayout();
    private TextLabel footerImage = new TextLabel();
    private JPanel rowTwo = new JPanel();
    private JPanel rowOne = new JPanel();
    private TextLabel labelOne = new TextLabel();
    private TextLabel labelTwo = new TextLabel();
    private JTextField fieldOne = new JTextField();
    private JTextField fieldTwo = new JTextField();
    private StretchFlowLayout topLayout = new StretchFlowLayout();
    private TextLabel step1IconLabel = new TextLabel();
    private BorderLayout step1IconLayout = new BorderLayout();
    private TextLabel step2IconLabel = new TextLabel();
    private TextLabel step5IconLabel = new TextLabel();
    private BorderLayout step5Layout = new BorderLayout();
    private StretchFlowLayout nameRowLayout = new StretchFlowLayout();
    private JTextField nameField = new JTextField();
    private TextLabel step3IconLabel = new TextLabel();
    private GridLayout iconsLayout = new GridLayout();
    /**
     * A 5-pixel right padding that keeps the step-three fields off the icon to their right;
     * infoBorder does the same in the fourth row.
     */
    private Border fieldsBorder = BorderFactory.createEmptyBorder(0,0,0,5);
    private JPanel bottomPanel = new JPanel();
    private JPanel footerPanel = new JPanel();
    private BorderLayout footerLayout = new BorderLayout();
    private TextLabel footerLabel = new TextLabel();
    private PaddedTextArea footerText = new PaddedTextArea();
    private BorderLayout bottomLayout = new BorderLayout();
    private JPanel footerIconPanel = new JPanel();
    private TextLabel footerIcon = new TextLabel();
    private BorderLayout footerIconLayout = new BorderLayout();
    private JPanel infoPanel = new JPanel();
    private StretchFlowLayout infoLayout = new StretchFlowLayout();
    private JPanel emailPanel = new JPanel();
    private TextLabel emailLabel = new TextLabel();
    private JTextField emailField = new JTextField();
    private BoxLayoutAdapter emailLayout = new BoxLayoutAdapter();
    private Border infoBorder = BorderFactory.createEmptyBorder(0,0,0,5);
    private JPanel emailRow = new JPanel();
    private TextLabel emailRowLabel = new TextLabel();
    private JTextField emailRowField = new JTextField();
    private BoxLayoutAdapter emailRowLayout = new BoxLayoutAdapter();
    private BoxLayoutAdapter idRowLayout = new BoxLayoutAdapter();
    private BoxLayoutAdapter rowOneLayout = new BoxLayoutAdapter();
    private BoxLayoutAdapter rowTwoLayout = new BoxLayoutAdapter();
    private TextLabel footerNote = new TextLabel();

    /**
     * Builds the form without icons, because initComponents passes the still-null icon fields to
     * setIcon.
     */
    public SetupHelpReportPanel()
	{
		super();
        try {
            initComponents();
        }
        catch (Exception e) { e.printStackTrace(); }
	}

    public SetupHelpReportPanel(Application session)
    {
        super();

        // The icons must be loaded before initComponents, which copies these fields into the
        // labels only once; loading them afterwards would leave the labels blank. Each file name
        // is resolved to a path by the preferences' getImagePath.
        logoIcon = new ImageIcon(session.getPreferences().getImagePath("logo.3d.ppt.100x64.png"));
        pywareIcon = new ImageIcon(session.getPreferences().getImagePath("pyware.whiteback.smallest.png"));
        step1Icon = new ImageIcon(session.getPreferences().getImagePath("ipas.3d.setup1.png"));
        step2Icon = new ImageIcon(session.getPreferences().getImagePath("ipas.3d.setup2.png"));
        step3Icon = new ImageIcon(session.getPreferences().getImagePath("ipas.3d.setup3.png"));
        step4Icon = new ImageIcon(session.getPreferences().getImagePath("ipas.3d.setup4.png"));
        step5Icon = new ImageIcon(session.getPreferences().getImagePath("ipas.3d.setup5.png"));

        // A failure while building is printed and swallowed, so the panel may be only partly
        // assembled.
        try {
            initComponents();
        }
        catch (Exception e) { e.printStackTrace(); }

    }

    // Builds and lays out all components of the report form.
    private void initComponents() throws
        Exception {
        // Removing the borders lets the read-only text areas read as plain paragraphs on the
        // panel.
        step1Text.setBorder(null);
        step2Text.setBorder(null);
        step3Text.setBorder(null);
        footerText.setBorder(null);
        setLayout(rootLayout);
        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        logoLabel.setIcon(logoIcon);
        logoLabel.setText("");
        topPanel.setLayout(topLayout);
        titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 20));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Initial title; setEmailAddress replaces it with a looked-up prefix followed by the
        // address.
        titleLabel.setText(StringResources.getText("ppt.PPTSetupHelpReport.9"));
        centerPanel.setLayout(centerLayout);
        step1Label.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        // A fixed 20-pixel width in the WEST slot makes every row's text start at the same x. Only
        // the width counts there, because BorderLayout stretches WEST to the row's height.
        step1Label.setPreferredSize(new Dimension(20, 15));
        step1Label.setText(StringResources.getText("ppt.PPTSetupHelpReport.11"));
        step1Label.setVerticalAlignment(SwingConstants.TOP);
        step1Text.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        // Transparent and read-only, so the text sits on the root panel's background, which
        // setOpaque(true) further down makes it paint.
        step1Text.setOpaque(false);
        step1Text.setEditable(false);
        // A right inset of 5 keeps the wrapped text apart from the icon panel in the EAST slot.
        step1Text.setMargin(new Insets(0, 0, 0, 5));
        // Two looked-up strings joined with a fixed literal; the area wraps this text at word
        // boundaries.
        step1Text.
            setText(StringResources.getText("ppt.PPTSetupHelpReport.13") +
            StringResources.getText("ppt.PPTSetupHelpReport.14") +
            "www.vendor.example/PerformersPracticeTools"
            );
        step1Text.setLineWrap(true);
        step1Text.setWrapStyleWord(true);
        step1Panel.setLayout(step1Layout);
        step2Label.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        step2Label.setPreferredSize(new Dimension(20, 15));
        step2Label.setText(StringResources.getText("ppt.PPTSetupHelpReport.16"));
        step2Label.setVerticalAlignment(SwingConstants.TOP);
        step2Text.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        step2Text.setOpaque(false);
        step2Text.setEditable(false);
        step2Text.setMargin(new Insets(0, 0, 0, 5));
        step2Text.setText(StringResources.getText("ppt.PPTSetupHelpReport.18"));
        step2Text.setLineWrap(true);
        step2Text.setWrapStyleWord(true);
        step2Panel.setLayout(step2Layout);
        step3Label.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        step3Label.setPreferredSize(new Dimension(20, 15));
        // Unlike the other number labels, this one is a literal rather than a looked-up string.
        step3Label.setText("3)  ");
        step3Label.setVerticalAlignment(SwingConstants.TOP);
        step3Text.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        step3Text.setOpaque(false);
        step3Text.setEditable(false);
        // A bottom inset of 15 spaces this text from the name row that follows it in fieldsPanel.
        step3Text.setMargin(new Insets(0, 0, 15, 0));
        step3Text.setText(StringResources.getText("ppt.PPTSetupHelpReport.22"));
        step3Text.setLineWrap(true);
        step3Text.setWrapStyleWord(true);
        nameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        nameLabel.setText(StringResources.getText("ppt.PPTSetupHelpReport.24"));
        idLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        idLabel.setPreferredSize(new Dimension(120, 15));
        idLabel.setHorizontalAlignment(SwingConstants.LEFT);
        idLabel.setText(StringResources.getText("ppt.PPTSetupHelpReport.26"));
        // The font family name itself is looked up by key; java.awt.Font maps an unknown family
        // name to the Dialog font.
        idField.setFont(new java.awt.Font(StringResources.getText("ppt.PPTSetupHelpReport.27"), java.awt.Font.BOLD, 11));
        // Placeholder shown until setPerformerDetails replaces it.
        idField.setText("(xx-00000)");
        nameRow.setLayout(nameRowLayout);
        idRow.setLayout(idRowLayout);
        iconsPanel.setOpaque(false);
        // Its 355 by 125 preferred size sets the EAST slot of the step-two row. The default
        // GridLayout puts its two icon labels in one row, with the 5-pixel hgap set later between
        // them.
        iconsPanel.setPreferredSize(new Dimension(355, 125));
        iconsPanel.setLayout(iconsLayout);
        step1IconPanel.setOpaque(false);
        // The preferred sizes of the EAST icon panels fix their width. Their height counts only
        // when it is the tallest, because BorderLayout sizes a row by the tallest of WEST, CENTER
        // and EAST.
        step1IconPanel.setPreferredSize(new Dimension(150, 106));
        step1IconPanel.setLayout(step1IconLayout);
        step3Panel.setLayout(step3Layout);
        step5Panel.setOpaque(false);
        step5Panel.setPreferredSize(new Dimension(200, 142));
        step5Panel.setLayout(step5Layout);
        step1Panel.setOpaque(false);
        step2Panel.setOpaque(false);
        step3Panel.setOpaque(false);
        fieldsPanel.setLayout(fieldsLayout);
        // Zero gaps stack the step-three text and the entry rows tightly.
        fieldsLayout.setHgap(0);
        fieldsLayout.setVgap(0);
        centerPanel.setOpaque(false);
        fieldsPanel.setBorder(fieldsBorder);
        fieldsPanel.setOpaque(false);
        // This font on the row itself does not reach its label and field, which set their own
        // fonts.
        nameRow.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        nameRow.setOpaque(false);
        idRow.setOpaque(false);
        topPanel.setOpaque(false);
        // The root BorderLayout keeps only the preferred height of a NORTH panel and stretches it
        // to full width, so the 10 is ignored and the top band is 125 pixels tall.
        topPanel.setPreferredSize(new Dimension(10, 125));
        footerImage.setPreferredSize(new Dimension(10, 100));
        footerImage.setHorizontalAlignment(SwingConstants.CENTER);
        footerImage.setIcon(pywareIcon);
        footerImage.setText("");
        // The column is centred; the vgap of 15 spaces the four step
        // rows.
        centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        centerLayout.setVgap(15);
        labelOne.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        labelOne.setPreferredSize(new Dimension(120, 15));
        labelOne.setHorizontalAlignment(SwingConstants.LEFT);
        labelOne.setText(StringResources.getText("ppt.PPTSetupHelpReport.32"));
        labelTwo.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        labelTwo.setPreferredSize(new Dimension(120, 15));
        labelTwo.setHorizontalAlignment(SwingConstants.LEFT);
        labelTwo.setText(StringResources.getText("ppt.PPTSetupHelpReport.34"));
        fieldOne.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        // Default texts that setPerformerDetails overwrites: fieldOne receives the email argument
        // and fieldTwo the phone.
        fieldOne.setText(StringResources.getText("ppt.PPTSetupHelpReport.36"));
        fieldTwo.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        fieldTwo.setText(StringResources.getText("ppt.PPTSetupHelpReport.38"));
        rowOne.setLayout(rowOneLayout);
        rowTwo.setLayout(rowTwoLayout);
        rowOne.setOpaque(false);
        rowTwo.setOpaque(false);
        // No gaps, so the name label and field sit flush.
        nameRowLayout.setHgap(0);
        nameRowLayout.setVgap(0);
        nameField.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        nameField.setText(StringResources.getText("ppt.PPTSetupHelpReport.40"));
        step1IconLabel.setIcon(step1Icon);
        step2IconLabel.setIcon(step2Icon);
        step5IconLabel.setIcon(step5Icon);
        step3IconLabel.setIcon(step3Icon);
        // Blank text, so the label shows only its icon.
        step3IconLabel.setText("");
        bottomPanel.setLayout(bottomLayout);
        footerPanel.setLayout(footerLayout);
        footerLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        footerLabel.setPreferredSize(new Dimension(20, 15));
        footerLabel.setText(StringResources.getText("ppt.PPTSetupHelpReport.43"));
        footerLabel.setVerticalAlignment(SwingConstants.TOP);
        footerText.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        footerText.setOpaque(false);
        footerText.setEditable(false);
        footerText.setMargin(new Insets(0, 0, 15, 10));
        footerText.setText(StringResources.getText("ppt.PPTSetupHelpReport.45") +
        StringResources.getText("ppt.PPTSetupHelpReport.46"));
        footerText.setLineWrap(true);
        footerText.setWrapStyleWord(true);
        footerPanel.setOpaque(false);
        bottomPanel.setOpaque(false);
        // The root layout uses this 50 as the bottom band's height, so footerImage, which asks for
        // 100, gets 50 pixels in the CENTER slot.
        bottomPanel.setPreferredSize(new Dimension(10, 50));
        // A 5-pixel gap between the step-two and step-three icons in iconsPanel.
        iconsLayout.setHgap(5);
        footerIcon.setIcon(step4Icon);
        footerIcon.setText("");
        footerIconPanel.setLayout(footerIconLayout);
        footerIconPanel.setOpaque(false);
        footerIconPanel.setPreferredSize(new Dimension(145, 112));
        infoPanel.setLayout(infoLayout);
        infoLayout.setHgap(0);
        infoLayout.setVgap(0);
        emailLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        emailLabel.setPreferredSize(new Dimension(95, 15));
        emailLabel.setText(StringResources.getText("ppt.PPTSetupHelpReport.49"));
        emailField.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        emailField.setText(StringResources.getText("ppt.PPTSetupHelpReport.51"));
        emailPanel.setLayout(emailLayout);
        infoPanel.setBorder(infoBorder);
        infoPanel.setOpaque(false);
        // The root panel paints its background while most child panels are transparent, which
        // gives the whole form one colour.
        this.setOpaque(true);
        emailPanel.setOpaque(false);
        emailRowLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        emailRowLabel.setPreferredSize(new Dimension(95, 15));
        // A literal label, unlike emailLabel above, whose text is looked up.
        emailRowLabel.setText("EMail Address:  ");
        // Font family looked up by key, as for idField.
        emailRowField.setFont(new java.awt.Font(StringResources.getText("ppt.PPTSetupHelpReport.54"), java.awt.Font.BOLD, 11));
        emailRowField.setText(StringResources.getText("ppt.PPTSetupHelpReport.55"));
        emailRow.setLayout(emailRowLayout);
        emailRow.setOpaque(false);
        footerNote.setFont(new java.awt.Font("Dialog", java.awt.Font.ITALIC, 10));
        footerNote.setHorizontalAlignment(SwingConstants.RIGHT);
        footerNote.setText(StringResources.getText("ppt.PPTSetupHelpReport.57"));


        // Four rows in the centre column, top to bottom in the order added: step1, step2, step3,
        // footer.
        this.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(step1Panel);
        centerPanel.add(step2Panel);
        centerPanel.add(step3Panel);
        centerPanel.add(footerPanel);
        idRow.add(idLabel);
        idRow.add(idField);
        nameRow.add(nameLabel);
        nameRow.add(nameField);
        rowOne.add(labelOne);
        rowOne.add(fieldOne);
        rowTwo.add(labelTwo);
        rowTwo.add(fieldTwo);
        // The step-three text comes first, then the name and id rows and the two further rows, in
        // this order beside the number label.
        fieldsPanel.add(step3Text);
        fieldsPanel.add(nameRow);
        fieldsPanel.add(idRow);
        fieldsPanel.add(rowOne);
        fieldsPanel.add(rowTwo);
        step1Panel.add(step1Label, BorderLayout.WEST);
        step1Panel.add(step1Text, BorderLayout.CENTER);
        // BorderLayout places children by constraint, so adding the text before the label here
        // changes nothing.
        step2Panel.add(step2Text, BorderLayout.CENTER);
        step2Panel.add(step2Label, BorderLayout.WEST);
        step2Panel.add(iconsPanel, BorderLayout.EAST);
        step1Panel.add(step1IconPanel, BorderLayout.EAST);
        step3Panel.add(step3Label, BorderLayout.WEST);
        step3Panel.add(fieldsPanel, BorderLayout.CENTER);
        step3Panel.add(step5Panel, BorderLayout.EAST);
        // A null constraint because topPanel uses a flow layout; the logo comes before the title.
        topPanel.add(logoLabel, null);
        topPanel.add(titleLabel, null);
        step1IconPanel.add(step1IconLabel, BorderLayout.CENTER);
        step5Panel.add(step5IconLabel, BorderLayout.CENTER);
        // GridLayout fills cells in the order added, so the step-two icon is on the left and the
        // step-three icon on the right.
        iconsPanel.add(step2IconLabel, null);
        iconsPanel.add(step3IconLabel, null);
        this.add(topPanel, BorderLayout.NORTH);
        this.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.add(footerImage, BorderLayout.CENTER);
        footerPanel.add(footerIconPanel, BorderLayout.EAST);
        footerIconPanel.add(footerIcon, BorderLayout.CENTER);
        // The fourth row's contents in order: the text, the email field, the note, then the second
        // email row.
        infoPanel.add(footerText);
        infoPanel.add(emailPanel);
        infoPanel.add(footerNote);
        infoPanel.add(emailRow);
        emailRow.add(emailRowLabel);
        emailRow.add(emailRowField);
        emailPanel.add(emailLabel);
        emailPanel.add(emailField);
        footerPanel.add(infoPanel, BorderLayout.CENTER);
        footerPanel.add(footerLabel, BorderLayout.WEST);
    }

    /**
     * Puts the address into emailField and appends it to a looked-up prefix in the title;
     * emailRowField is left unchanged. A null address makes the title end in "null" through string
     * concatenation.
     */
    public void setEmailAddress(String emailAddress)
    {
        // put email address in center of form
        emailField.setText(emailAddress);
        // put e-mail address in the title label
        titleLabel.setText(StringResources.getText("ppt.PPTSetupHelpReport.58") + emailAddress);
    }

    /**
     * Fills nameField, idField, fieldOne with email and fieldTwo with phone. Phone must not be
     * null, since its length is read; name, id and email are set exactly as given.
     */
    public void setPerformerDetails(String name, String id, String email, String phone)
    {
        nameField.setText(name);
        idField.setText(id);
        fieldOne.setText(email);

        // an empty value falls back to a default text
        if(phone.length() == 0)
            fieldTwo.setText(StringResources.getText("ppt.PPTSetupHelpReport.59"));
        else
            fieldTwo.setText(phone);

        // Runs after the values are set, so it overrides them. For example, ("N", "12", "e", "")
        // first puts the default text in fieldTwo, and then all four fields and emailField are
        // emptied.
        if( clearFields )
        {
            nameField.setText("");
            idField.setText("");
            fieldOne.setText("");
            fieldTwo.setText("");
            emailField.setText("");
        }
    }
 }
