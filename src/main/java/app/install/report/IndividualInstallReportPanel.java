/*
 * Builds a Swing report panel with a header, a column of text sections beside step images, and a
 * background strip, then lets callers fill in a few values for each entry. The constructor that
 * takes an Application loads the image fields through its preferences and then calls
 * initComponents. initComponents first styles each label, text area and panel, then nests them
 * into BorderLayout and GridLayout containers under the root. The no-argument constructor skips
 * image loading and builds the same tree with null icon fields. Afterwards setMessage and
 * showInstallEntry change only the text and enabled state of fields built here, and add no
 * components.
 */
package app.install.report;

import app.browser.config.Account;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import py3d.app.Application;
import py3d.app.StringResources;

public class IndividualInstallReportPanel extends JPanel {
    /**
     * Image fields are assigned only by the Application constructor and read once by
     * initComponents when it hands them to labels; under the no-argument constructor every one of
     * them stays null.
     */
    private ImageIcon logoIcon;
    private ImageIcon backgroundIcon;
    private ImageIcon setup1Icon;
    private ImageIcon setup2Icon;
    private ImageIcon setup9Icon;
    private ImageIcon setup6Icon;
    private ImageIcon setup10Icon;
    private ImageIcon setup11Icon;
    private ImageIcon setup12Icon;
    private ImageIcon setup4Icon;
    /**
     * Root layout of the panel itself: headerPanel goes NORTH, centerPanel CENTER and bottomPanel
     * SOUTH.
     */
    private BorderLayout rootLayout = new BorderLayout();
    /**
     * Header row: the logo label sits WEST and titlePanel CENTER, with the subtitle and title
     * labels added in that order.
     */
    private JPanel headerPanel = new JPanel();
    private TextLabel logoLabel = new TextLabel();
    private TextLabel titleLabel = new TextLabel();
    /**
     * Receives five row groups in a fixed add order: the install/section-seven grid, the
     * section-two/five grid, the section-six/eight grid, sectionTwoPanel with the detail rows, and
     * footerPanel.
     */
    private JPanel centerPanel = new JPanel();
    private StretchFlowLayout centerLayout = new StretchFlowLayout();
    private JPanel installPanel = new JPanel();
    private TextLabel installHeading = new TextLabel();
    /**
     * Gets the text of three resource strings joined with no separator, so any spacing between
     * them must come from the resource texts themselves.
     */
    private PaddedTextArea installText = new PaddedTextArea();
    private TextLabel sectionTwoHeading = new TextLabel();
    private PaddedTextArea sectionTwoText = new PaddedTextArea();
    private JPanel sectionTwoPanel = new JPanel();
    private TextLabel sectionThreeHeading = new TextLabel();
    private PaddedTextArea sectionThreeText = new PaddedTextArea();
    /**
     * Column in the CENTER of sectionTwoPanel that stacks the section-three text, a spacer and the
     * four detail rows.
     */
    private JPanel textColumnPanel = new JPanel();
    private BorderLayout sectionTwoLayout = new BorderLayout();
    private JPanel iconPanel = new JPanel();
    private BorderLayout iconPanelLayout = new BorderLayout();
    private TextLabel step1Label = new TextLabel();
    private StretchFlowLayout textColumnLayout = new StretchFlowLayout();
    private TextLabel backgroundLabel = new TextLabel();
    private TextLabel step5Label = new TextLabel();
    private TextLabel sectionFourHeading = new TextLabel();
    /**
     * Empty border with only a 5-pixel right inset (top, left, bottom, right order), so the text
     * column keeps a gap before the icon panel on its EAST side.
     */
    private Border textColumnBorder = BorderFactory.createEmptyBorder( 0, 0, 0, 5 );
    private JPanel bottomPanel = new JPanel();
    private JPanel footerPanel = new JPanel();
    private BorderLayout footerLayout = new BorderLayout();
    private PaddedTextArea sectionFourText = new PaddedTextArea();
    private BorderLayout bottomLayout = new BorderLayout();
    private JPanel imagePanel = new JPanel();
    private TextLabel setup4Label = new TextLabel();
    private BorderLayout imagePanelLayout = new BorderLayout();
    /**
     * Footer CENTER column that stacks the section-four text, a spacer, the name row, the note
     * label and the path row, in that order.
     */
    private JPanel fieldsPanel = new JPanel();
    private StretchFlowLayout fieldsLayout = new StretchFlowLayout();
    private JPanel nameRowPanel = new JPanel();
    private TextLabel nameLabel = new TextLabel();
    /**
     * Starts with a resource text and is overwritten by each setMessage call.
     */
    private JTextField nameField = new JTextField();
    private BoxLayoutAdapter nameRowLayout = new BoxLayoutAdapter();
    /**
     * Same 5-pixel right-only empty border as textColumnBorder, applied to the footer's field
     * column.
     */
    private Border fieldsBorder = BorderFactory.createEmptyBorder( 0, 0, 0, 5 );
    private JPanel pathRowPanel = new JPanel();
    private TextLabel pathLabel = new TextLabel();
    private JTextField pathField = new JTextField();
    private BoxLayoutAdapter pathRowLayout = new BoxLayoutAdapter();
    private TextLabel noteLabel = new TextLabel();
    private TextLabel step4Label = new TextLabel();
    private BorderLayout headerLayout = new BorderLayout();
    private TextLabel sectionFiveHeading = new TextLabel();
    private PaddedTextArea sectionFiveText = new PaddedTextArea();
    private TextLabel step3Label = new TextLabel();
    private JPanel sectionFivePanel = new JPanel();
    private BorderLayout sectionFiveLayout = new BorderLayout();
    private JPanel step4Panel = new JPanel();
    private BorderLayout step4Layout = new BorderLayout();
    private BorderLayout installLayout = new BorderLayout();
    private JPanel step1Panel = new JPanel();
    private BorderLayout step1Layout = new BorderLayout();
    private JPanel step3Panel = new JPanel();
    private BorderLayout sectionTwoRowLayout = new BorderLayout();
    private JPanel sectionTwoRowPanel = new JPanel();
    private BorderLayout step3Layout = new BorderLayout();
    /**
     * GridLayout built with no arguments lays its children out in one row with one equal-width
     * cell per child; this panel holds two children, so each gets half the width.
     */
    private JPanel sectionsPanel = new JPanel();
    private GridLayout sectionsLayout = new GridLayout();
    private JPanel sectionThreeRowPanel = new JPanel();
    private BorderLayout sectionThreeRowLayout = new BorderLayout();
    private PaddedTextArea sectionSixText = new PaddedTextArea();
    private TextLabel sectionSixHeading = new TextLabel();
    private JPanel step6Panel = new JPanel();
    private TextLabel step6Label = new TextLabel();
    private BorderLayout step6Layout = new BorderLayout();
    private JPanel sectionSevenPanel = new JPanel();
    private BorderLayout sectionSevenLayout = new BorderLayout();
    private PaddedTextArea sectionSevenText = new PaddedTextArea();
    private JPanel step2Panel = new JPanel();
    private TextLabel sectionSevenHeading = new TextLabel();
    private TextLabel step2Label = new TextLabel();
    private BorderLayout step2Layout = new BorderLayout();
    /**
     * One-row grid whose first cell is installPanel and whose second is sectionSevenPanel, set by
     * the add calls made in initComponents.
     */
    private JPanel sectionsColumnPanel = new JPanel();
    private GridLayout sectionsColumnLayout = new GridLayout();
    private TextLabel websiteLabel = new TextLabel();
    /**
     * One-row grid holding sectionThreeRowPanel and then sectionEightPanel, so those two sections
     * share the row equally.
     */
    private JPanel lowerSectionPanel = new JPanel();
    private GridLayout lowerSectionLayout = new GridLayout();
    private JPanel sectionEightPanel = new JPanel();
    private JPanel titlePanel = new JPanel();
    private TextLabel subtitleLabel = new TextLabel();
    private StretchFlowLayout titleLayout = new StretchFlowLayout();
    private TextLabel sectionEightHeading = new TextLabel();
    private PaddedTextArea sectionEightText = new PaddedTextArea();
    private JPanel sectionEightImagePanel = new JPanel();
    private BorderLayout sectionEightLayout = new BorderLayout();
    private TextLabel setup11Label = new TextLabel();
    private BorderLayout sectionEightImageLayout = new BorderLayout();
    /**
     * Each detail row pairs a label with a value field, but not by matching suffix: row one shows
     * detailLabelFour with detailValueOne, and each later row shows the previous-numbered label
     * with its own value (detailLabelOne with detailValueTwo, and so on).
     */
    private JPanel detailPanelTwo = new JPanel();
    private JPanel detailPanelThree = new JPanel();
    private JPanel detailPanelFour = new JPanel();
    private TextLabel detailLabelOne = new TextLabel();
    private TextLabel detailLabelTwo = new TextLabel();
    private TextLabel detailLabelThree = new TextLabel();
    private JPanel detailPanelOne = new JPanel();
    private TextLabel detailLabelFour = new TextLabel();
    /**
     * The four value fields start empty and are filled only by showInstallEntry.
     */
    private JTextField detailValueOne = new JTextField();
    private JTextField detailValueTwo = new JTextField();
    private JTextField detailValueThree = new JTextField();
    private JTextField detailValueFour = new JTextField();
    private BoxLayoutAdapter detailLayoutOne = new BoxLayoutAdapter();
    private BoxLayoutAdapter detailLayoutTwo = new BoxLayoutAdapter();
    private BoxLayoutAdapter detailLayoutThree = new BoxLayoutAdapter();
    private BoxLayoutAdapter detailLayoutFour = new BoxLayoutAdapter();
    /**
     * Fixed 10 by 10 transparent panels that put a small gap between a section text and the rows
     * under it.
     */
    private JPanel spacerPanelOne = new JPanel();
    private JPanel spacerPanelTwo = new JPanel();

    /**
     * Builds the full layout without loading images, so every icon setter in initComponents
     * receives null. Any exception is printed and not rethrown, which can leave the panel partly
     * assembled.
     */
    public IndividualInstallReportPanel() {
        try {
            this.initComponents();
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the ten image fields from paths the application's preferences resolve for each file
     * name, then builds the layout.
     */
    public IndividualInstallReportPanel( Application application ) {
        try {
            // A null application makes this line throw; the catch below then prints the exception
            // and initComponents is never reached, leaving a panel with no children.
            this.logoIcon = new ImageIcon( application.getPreferences().getImagePath( "logo.3d.ppt.100x64.png" ) );
            this.backgroundIcon = new ImageIcon( application.getPreferences().getImagePath( "pyware.whiteback.smallest.png" ) );
            this.setup1Icon = new ImageIcon( application.getPreferences().getImagePath( "ipas.3d.setup1.png" ) );
            this.setup2Icon = new ImageIcon( application.getPreferences().getImagePath( "ipas.3d.setup2.png" ) );
            this.setup9Icon = new ImageIcon( application.getPreferences().getImagePath( "ipas.3d.setup9.png" ) );
            this.setup6Icon = new ImageIcon( application.getPreferences().getImagePath( "ipas.3d.setup6.png" ) );
            this.setup10Icon = new ImageIcon( application.getPreferences().getImagePath( "ipas.3d.setup10.png" ) );
            this.setup11Icon = new ImageIcon( application.getPreferences().getImagePath( "ipas.3d.setup11.png" ) );
            this.setup12Icon = new ImageIcon( application.getPreferences().getImagePath( "ipas.3d.setup12.png" ) );
            this.setup4Icon = new ImageIcon( application.getPreferences().getImagePath( "ipas.3d.setup4.png" ) );
            // Must stay after the icon loads, because initComponents reads the icon fields once
            // and does not revisit them later.
            this.initComponents();
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs in two phases: the first part sets fonts, texts, sizes, opacity and layouts on
     * components, and the second part, from the first add call on, nests them. Both constructors
     * call it exactly once.
     */
    private void initComponents() throws Exception {
        // Clears the borders of the section text areas; installText keeps whatever border it gets
        // by default.
        this.sectionTwoText.setBorder( null );
        this.sectionThreeText.setBorder( null );
        this.sectionFourText.setBorder( null );
        this.sectionFiveText.setBorder( null );
        this.sectionSixText.setBorder( null );
        this.sectionSevenText.setBorder( null );
        this.sectionEightText.setBorder( null );
        // Icon-to-label mapping is not by matching number: step3Label shows setup9Icon, step4Label
        // setup6Icon, step5Label setup12Icon and step6Label setup10Icon.
        this.step1Label.setIcon( this.setup1Icon );
        this.step2Label.setIcon( this.setup2Icon );
        this.step3Label.setIcon( this.setup9Icon );
        this.step4Label.setIcon( this.setup6Icon );
        this.step5Label.setIcon( this.setup12Icon );
        this.step6Label.setIcon( this.setup10Icon );
        this.setup4Label.setIcon( this.setup4Icon );
        this.setLayout( this.rootLayout );
        this.logoLabel.setHorizontalAlignment( SwingConstants.CENTER );
        this.logoLabel.setIcon( this.logoIcon );
        // Empty text leaves the icon as the only visible content of the logo label.
        this.logoLabel.setText( "" );
        this.headerPanel.setLayout( this.headerLayout );
        // Title starts from a resource text; setMessage later replaces it with another resource
        // text followed by the message.
        this.titleLabel.setFont( new Font( "Dialog", Font.BOLD, 16 ) );
        this.titleLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        this.titleLabel.setText( StringResources.getText( "PPTSetupIndividualInstallReport.12" ) );
        this.centerPanel.setLayout( this.centerLayout );
        this.installHeading.setFont( new Font( "Dialog", Font.BOLD, 14 ) );
        // As a WEST child of a BorderLayout, only the preferred width counts: the heading column
        // is 20 pixels wide and stretches to the row's height, so the 19 does not limit it.
        this.installHeading.setPreferredSize( new Dimension( 20, 19 ) );
        this.installHeading.setText( StringResources.getText( "PPTSetupIndividualInstallReport.14" ) );
        this.installHeading.setVerticalAlignment( SwingConstants.TOP );
        this.installText.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
        this.installText.setOpaque( false );
        this.installText.setEditable( false );
        // Right inset of 5 matches the 5-pixel right borders used for the field columns, keeping
        // text off the image panel beside it.
        this.installText.setMargin( new Insets( 0, 0, 0, 5 ) );
        // For example, resource texts "A", "B" and "C" would show as "ABC", since concatenation
        // adds nothing between them.
        this.installText.setText( StringResources.getText( "PPTSetupIndividualInstallReport.16" ) +
            StringResources.getText( "PPTSetupIndividualInstallReport.17" ) +
            StringResources.getText( "PPTSetupIndividualInstallReport.18" ) );
        this.installText.setLineWrap( true );
        this.installText.setWrapStyleWord( true );
        this.installPanel.setLayout( this.installLayout );
        this.sectionTwoHeading.setFont( new Font( "Dialog", Font.BOLD, 14 ) );
        this.sectionTwoHeading.setPreferredSize( new Dimension( 20, 19 ) );
        this.sectionTwoHeading.setText( StringResources.getText( "PPTSetupIndividualInstallReport.20" ) );
        this.sectionTwoHeading.setVerticalAlignment( SwingConstants.TOP );
        this.sectionTwoText.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
        this.sectionTwoText.setOpaque( false );
        this.sectionTwoText.setEditable( false );
        this.sectionTwoText.setMargin( new Insets( 0, 0, 0, 5 ) );
        this.sectionTwoText.setText( StringResources.getText( "PPTSetupIndividualInstallReport.22" ) );
        this.sectionTwoText.setLineWrap( true );
        this.sectionTwoText.setWrapStyleWord( true );
        this.sectionThreeHeading.setFont( new Font( "Dialog", Font.BOLD, 14 ) );
        this.sectionThreeHeading.setPreferredSize( new Dimension( 20, 19 ) );
        this.sectionThreeHeading.setText( StringResources.getText( "PPTSetupIndividualInstallReport.24" ) );
        this.sectionThreeHeading.setVerticalAlignment( SwingConstants.TOP );
        this.sectionThreeText.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
        this.sectionThreeText.setOpaque( false );
        this.sectionThreeText.setEditable( false );
        // Unlike the other section texts, no margin is set here; the right gap for this text comes
        // from textColumnBorder on its parent column.
        this.sectionThreeText.setText( StringResources.getText( "PPTSetupIndividualInstallReport.26" ) );
        this.sectionThreeText.setLineWrap( true );
        this.sectionThreeText.setWrapStyleWord( true );
        this.sectionTwoPanel.setLayout( this.sectionTwoLayout );
        this.iconPanel.setOpaque( false );
        // Placed EAST in sectionTwoPanel, so BorderLayout reserves its preferred width of 145
        // pixels for the step-five image; most image panels here use 145 by 109.
        this.iconPanel.setPreferredSize( new Dimension( 145, 109 ) );
        this.iconPanel.setLayout( this.iconPanelLayout );
        this.installPanel.setOpaque( false );
        this.sectionTwoPanel.setOpaque( false );
        this.textColumnPanel.setLayout( this.textColumnLayout );
        this.textColumnLayout.setHgap( 0 );
        this.textColumnLayout.setVgap( 0 );
        this.centerPanel.setOpaque( false );
        this.textColumnPanel.setBorder( this.textColumnBorder );
        this.textColumnPanel.setOpaque( false );
        this.headerPanel.setOpaque( false );
        this.backgroundLabel.setHorizontalAlignment( SwingConstants.CENTER );
        this.backgroundLabel.setIcon( this.backgroundIcon );
        this.backgroundLabel.setText( "" );
        // Settings for the layout that stacks the five row groups added to centerPanel.
        this.centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        this.centerLayout.setVgap( 15 );
        this.bottomPanel.setLayout( this.bottomLayout );
        this.footerPanel.setLayout( this.footerLayout );
        this.sectionFourHeading.setFont( new Font( "Dialog", Font.BOLD, 14 ) );
        this.sectionFourHeading.setPreferredSize( new Dimension( 20, 19 ) );
        this.sectionFourHeading.setText( StringResources.getText( "PPTSetupIndividualInstallReport.29" ) );
        this.sectionFourHeading.setVerticalAlignment( SwingConstants.TOP );
        this.sectionFourText.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
        this.sectionFourText.setOpaque( false );
        this.sectionFourText.setEditable( false );
        this.sectionFourText.setMargin( new Insets( 0, 0, 0, 5 ) );
        this.sectionFourText.setText( StringResources.getText( "PPTSetupIndividualInstallReport.31" ) +
            StringResources.getText( "PPTSetupIndividualInstallReport.32" ) );
        this.sectionFourText.setLineWrap( true );
        this.sectionFourText.setWrapStyleWord( true );
        this.footerPanel.setOpaque( false );
        this.bottomPanel.setOpaque( false );
        // In the SOUTH region only the preferred height is used, so the background strip is 50
        // pixels tall and spans the full panel width; the width of 10 has no effect.
        this.bottomPanel.setPreferredSize( new Dimension( 10, 50 ) );
        this.setup4Label.setText( "" );
        this.imagePanel.setLayout( this.imagePanelLayout );
        this.imagePanel.setOpaque( false );
        this.imagePanel.setPreferredSize( new Dimension( 145, 109 ) );
        this.fieldsPanel.setLayout( this.fieldsLayout );
        this.fieldsLayout.setHgap( 0 );
        this.fieldsLayout.setVgap( 0 );
        this.nameLabel.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
        // Name and path labels are 95 pixels wide, while the detail labels use 100.
        this.nameLabel.setPreferredSize( new Dimension( 95, 15 ) );
        this.nameLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        this.nameLabel.setText( StringResources.getText( "PPTSetupIndividualInstallReport.35" ) );
        this.nameField.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
        this.nameField.setText( StringResources.getText( "PPTSetupIndividualInstallReport.37" ) );
        this.nameRowPanel.setLayout( this.nameRowLayout );
        this.fieldsPanel.setBorder( this.fieldsBorder );
        this.fieldsPanel.setOpaque( false );
        // Root panel paints its own background while the nested panels are set non-opaque, so that
        // background shows through behind every section.
        this.setOpaque( true );
        this.nameRowPanel.setOpaque( false );
        this.pathLabel.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
        this.pathLabel.setPreferredSize( new Dimension( 95, 15 ) );
        this.pathLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        this.pathLabel.setText( StringResources.getText( "PPTSetupIndividualInstallReport.39" ) );
        this.pathField.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
        this.pathField.setText( StringResources.getText( "PPTSetupIndividualInstallReport.41" ) );
        this.pathRowPanel.setLayout( this.pathRowLayout );
        this.pathRowPanel.setOpaque( false );
        this.noteLabel.setFont( new Font( "Dialog", Font.ITALIC, 10 ) );
        this.noteLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        this.noteLabel.setText( StringResources.getText( "PPTSetupIndividualInstallReport.0" ) );
        this.step4Label.setText( "" );
        this.sectionFiveHeading.setFont( new Font( "Dialog", Font.BOLD, 14 ) );
        // Section five and section seven headings are 30 pixels wide instead of 20, so their rows
        // give the heading more room.
        this.sectionFiveHeading.setPreferredSize( new Dimension( 30, 19 ) );
        this.sectionFiveHeading.setText( StringResources.getText( "PPTSetupIndividualInstallReport.46" ) );
        this.sectionFiveHeading.setVerticalAlignment( SwingConstants.TOP );
        this.sectionFiveText.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
        this.sectionFiveText.setOpaque( false );
        this.sectionFiveText.setEditable( false );
        this.sectionFiveText.setMargin( new Insets( 0, 0, 0, 5 ) );
        this.sectionFiveText.setText( StringResources.getText( "PPTSetupIndividualInstallReport.48" ) );
        this.sectionFiveText.setLineWrap( true );
        this.sectionFiveText.setWrapStyleWord( true );
        this.step3Label.setText( "" );
        this.sectionFivePanel.setLayout( this.sectionFiveLayout );
        this.step4Panel.setLayout( this.step4Layout );
        this.step1Panel.setLayout( this.step1Layout );
        this.step1Panel.setOpaque( false );
        // Differs from the other image panels: 150 by 106 instead of 145 by 109, so the install
        // row's image column is 5 pixels wider.
        this.step1Panel.setPreferredSize( new Dimension( 150, 106 ) );
        this.sectionTwoRowPanel.setLayout( this.sectionTwoRowLayout );
        this.step3Panel.setPreferredSize( new Dimension( 145, 109 ) );
        this.step3Panel.setLayout( this.step3Layout );
        this.step4Panel.setOpaque( false );
        this.step4Panel.setPreferredSize( new Dimension( 145, 109 ) );
        this.sectionTwoRowPanel.setOpaque( false );
        this.sectionFivePanel.setOpaque( false );
        this.sectionsPanel.setLayout( this.sectionsLayout );
        this.sectionThreeRowPanel.setLayout( this.sectionThreeRowLayout );
        this.sectionSixText.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
        this.sectionSixText.setOpaque( false );
        this.sectionSixText.setEditable( false );
        this.sectionSixText.setMargin( new Insets( 0, 0, 0, 5 ) );
        this.sectionSixText.setText( StringResources.getText( "PPTSetupIndividualInstallReport.51" ) );
        this.sectionSixText.setLineWrap( true );
        this.sectionSixText.setWrapStyleWord( true );
        this.sectionSixHeading.setFont( new Font( "Dialog", Font.BOLD, 14 ) );
        this.sectionSixHeading.setPreferredSize( new Dimension( 20, 19 ) );
        this.sectionSixHeading.setText( StringResources.getText( "PPTSetupIndividualInstallReport.53" ) );
        this.sectionSixHeading.setVerticalAlignment( SwingConstants.TOP );
        this.step6Label.setText( "" );
        this.step6Panel.setLayout( this.step6Layout );
        this.step6Panel.setOpaque( false );
        this.step6Panel.setPreferredSize( new Dimension( 145, 109 ) );
        this.sectionsPanel.setOpaque( false );
        this.sectionThreeRowPanel.setOpaque( false );
        this.sectionSevenPanel.setLayout( this.sectionSevenLayout );
        this.sectionSevenText.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
        this.sectionSevenText.setOpaque( false );
        this.sectionSevenText.setEditable( false );
        this.sectionSevenText.setMargin( new Insets( 0, 0, 0, 5 ) );
        this.sectionSevenText.setText( StringResources.getText( "PPTSetupIndividualInstallReport.56" ) );
        this.sectionSevenText.setLineWrap( true );
        this.sectionSevenText.setWrapStyleWord( true );
        this.sectionSevenHeading.setFont( new Font( "Dialog", Font.BOLD, 14 ) );
        this.sectionSevenHeading.setPreferredSize( new Dimension( 30, 19 ) );
        this.sectionSevenHeading.setText( StringResources.getText( "PPTSetupIndividualInstallReport.58" ) );
        this.sectionSevenHeading.setVerticalAlignment( SwingConstants.TOP );
        this.step2Label.setText( "" );
        this.step2Panel.setLayout( this.step2Layout );
        this.sectionsColumnPanel.setLayout( this.sectionsColumnLayout );
        this.step2Panel.setPreferredSize( new Dimension( 145, 109 ) );
        this.sectionsColumnPanel.setOpaque( false );
        this.sectionSevenPanel.setOpaque( false );
        this.websiteLabel.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
        this.websiteLabel.setHorizontalAlignment( SwingConstants.CENTER );
        // Only user-visible text in the panel that is a literal and not looked up through
        // StringResources.
        this.websiteLabel.setText( "www.vendor.example/products" );
        this.lowerSectionPanel.setLayout( this.lowerSectionLayout );
        this.lowerSectionPanel.setOpaque( false );
        this.sectionEightPanel.setOpaque( false );
        this.sectionEightPanel.setLayout( this.sectionEightLayout );
        this.subtitleLabel.setFont( new Font( "Dialog", Font.BOLD, 16 ) );
        this.subtitleLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        this.subtitleLabel.setText( StringResources.getText( "PPTSetupIndividualInstallReport.62" ) );
        this.titlePanel.setLayout( this.titleLayout );
        this.sectionEightHeading.setFont( new Font( "Dialog", Font.BOLD, 14 ) );
        // Section eight heading uses a 15-pixel preferred height instead of 19; as a WEST child
        // only its width of 30 matters.
        this.sectionEightHeading.setPreferredSize( new Dimension( 30, 15 ) );
        this.sectionEightHeading.setText( StringResources.getText( "PPTSetupIndividualInstallReport.64" ) );
        this.sectionEightHeading.setVerticalAlignment( SwingConstants.TOP );
        this.sectionEightText.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
        this.sectionEightText.setOpaque( false );
        this.sectionEightText.setEditable( false );
        this.sectionEightText.setMargin( new Insets( 0, 0, 0, 5 ) );
        this.sectionEightText.setText( StringResources.getText( "PPTSetupIndividualInstallReport.66" ) );
        this.sectionEightText.setLineWrap( true );
        this.sectionEightText.setWrapStyleWord( true );
        this.setup11Label.setIcon( this.setup11Icon );
        this.setup11Label.setText( "" );
        this.sectionEightImagePanel.setLayout( this.sectionEightImageLayout );
        this.detailLabelOne.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
        this.detailLabelOne.setPreferredSize( new Dimension( 100, 15 ) );
        this.detailLabelOne.setHorizontalAlignment( SwingConstants.RIGHT );
        this.detailLabelOne.setText( StringResources.getText( "PPTSetupIndividualInstallReport.69" ) );
        this.detailLabelTwo.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
        this.detailLabelTwo.setPreferredSize( new Dimension( 100, 15 ) );
        this.detailLabelTwo.setHorizontalAlignment( SwingConstants.RIGHT );
        this.detailLabelTwo.setText( StringResources.getText( "PPTSetupIndividualInstallReport.71" ) );
        this.detailLabelThree.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
        this.detailLabelThree.setPreferredSize( new Dimension( 100, 15 ) );
        this.detailLabelThree.setHorizontalAlignment( SwingConstants.RIGHT );
        this.detailLabelThree.setText( StringResources.getText( "PPTSetupIndividualInstallReport.73" ) );
        this.detailLabelFour.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
        this.detailLabelFour.setPreferredSize( new Dimension( 100, 15 ) );
        this.detailLabelFour.setHorizontalAlignment( SwingConstants.RIGHT );
        this.detailLabelFour.setText( StringResources.getText( "PPTSetupIndividualInstallReport.75" ) );
        this.detailValueOne.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
        // Detail values are cleared here and filled in later by showInstallEntry.
        this.detailValueOne.setText( "" );
        this.detailValueTwo.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
        this.detailValueTwo.setText( "" );
        this.detailValueThree.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
        this.detailValueThree.setText( "" );
        this.detailValueFour.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
        this.detailValueFour.setText( "" );
        this.detailPanelOne.setLayout( this.detailLayoutOne );
        this.detailPanelTwo.setLayout( this.detailLayoutTwo );
        this.detailPanelThree.setLayout( this.detailLayoutThree );
        this.detailPanelFour.setLayout( this.detailLayoutFour );
        this.titlePanel.setOpaque( false );
        this.detailPanelOne.setOpaque( false );
        this.detailPanelTwo.setOpaque( false );
        this.detailPanelThree.setOpaque( false );
        this.detailPanelFour.setOpaque( false );
        this.spacerPanelOne.setOpaque( false );
        // 10 by 10 spacer, non-opaque so the root background shows through the gap.
        this.spacerPanelOne.setPreferredSize( new Dimension( 10, 10 ) );
        this.spacerPanelTwo.setOpaque( false );
        this.spacerPanelTwo.setPreferredSize( new Dimension( 10, 10 ) );
        this.sectionEightImagePanel.setPreferredSize( new Dimension( 145, 109 ) );
        // Assembly phase starts here; the BorderLayout region passed with each add sets placement,
        // so the NORTH header can be added last at the end of the method.
        this.add( this.centerPanel, BorderLayout.CENTER );
        this.sectionsPanel.add( this.sectionTwoRowPanel );
        this.lowerSectionPanel.add( this.sectionThreeRowPanel );
        this.sectionsColumnPanel.add( this.installPanel );
        // Add order into centerPanel fixes the order of the five row groups; reordering these
        // calls reorders the sections on screen.
        this.centerPanel.add( this.sectionsColumnPanel );
        this.centerPanel.add( this.sectionsPanel );
        this.centerPanel.add( this.lowerSectionPanel );
        this.centerPanel.add( this.sectionTwoPanel );
        this.centerPanel.add( this.footerPanel );
        // Despite its name, sectionTwoPanel carries the section-three heading, the text column
        // with the detail rows, and the step-five image on its EAST side.
        this.sectionTwoPanel.add( this.sectionThreeHeading, BorderLayout.WEST );
        this.sectionTwoPanel.add( this.textColumnPanel, BorderLayout.CENTER );
        this.textColumnPanel.add( this.sectionThreeText );
        this.textColumnPanel.add( this.spacerPanelOne );
        // First detail row: detailLabelFour captions detailValueOne, which showInstallEntry fills
        // with the account suffix.
        this.textColumnPanel.add( this.detailPanelOne );
        this.detailPanelOne.add( this.detailLabelFour );
        this.detailPanelOne.add( this.detailValueOne );
        this.textColumnPanel.add( this.detailPanelTwo );
        this.detailPanelTwo.add( this.detailLabelOne );
        this.detailPanelTwo.add( this.detailValueTwo );
        this.textColumnPanel.add( this.detailPanelThree );
        this.detailPanelThree.add( this.detailLabelTwo );
        this.detailPanelThree.add( this.detailValueThree );
        this.textColumnPanel.add( this.detailPanelFour );
        this.detailPanelFour.add( this.detailLabelThree );
        this.detailPanelFour.add( this.detailValueFour );
        // EAST region of this row receives iconPanel at its preferred width of 145 pixels.
        this.sectionTwoPanel.add( this.iconPanel, BorderLayout.EAST );
        this.iconPanel.add( this.step5Label, BorderLayout.CENTER );
        // Bottom strip holds only the background label, centered.
        this.add( this.bottomPanel, BorderLayout.SOUTH );
        this.bottomPanel.add( this.backgroundLabel, BorderLayout.CENTER );
        this.footerPanel.add( this.imagePanel, BorderLayout.EAST );
        this.imagePanel.add( this.setup4Label, BorderLayout.CENTER );
        this.headerPanel.add( this.logoLabel, BorderLayout.WEST );
        // Adding to fieldsPanel in this order fixes its top-to-bottom order: section-four text,
        // spacer, name row, note, path row.
        this.fieldsPanel.add( this.sectionFourText );
        this.fieldsPanel.add( this.spacerPanelTwo );
        this.fieldsPanel.add( this.nameRowPanel );
        this.fieldsPanel.add( this.noteLabel );
        this.fieldsPanel.add( this.pathRowPanel );
        this.pathRowPanel.add( this.pathLabel );
        this.pathRowPanel.add( this.pathField );
        this.nameRowPanel.add( this.nameLabel );
        this.nameRowPanel.add( this.nameField );
        this.footerPanel.add( this.fieldsPanel, BorderLayout.CENTER );
        this.footerPanel.add( this.sectionFourHeading, BorderLayout.WEST );
        // Install row: text in CENTER, heading WEST, step-one image EAST, and the website label
        // SOUTH, which is added further down.
        this.installPanel.add( this.installText, BorderLayout.CENTER );
        this.installPanel.add( this.step1Panel, BorderLayout.EAST );
        this.step1Panel.add( this.step1Label, BorderLayout.CENTER );
        this.installPanel.add( this.installHeading, BorderLayout.WEST );
        // Second cell of the sectionsColumnPanel grid; installPanel was added first, so it takes
        // the left cell.
        this.sectionsColumnPanel.add( this.sectionSevenPanel );
        this.sectionTwoRowPanel.add( this.sectionTwoHeading, BorderLayout.WEST );
        this.sectionTwoRowPanel.add( this.sectionTwoText, BorderLayout.CENTER );
        this.sectionTwoRowPanel.add( this.step3Panel, BorderLayout.EAST );
        this.step3Panel.add( this.step3Label, BorderLayout.CENTER );
        this.sectionsPanel.add( this.sectionFivePanel );
        this.sectionFivePanel.add( this.sectionFiveHeading, BorderLayout.WEST );
        this.sectionFivePanel.add( this.sectionFiveText, BorderLayout.CENTER );
        this.sectionFivePanel.add( this.step4Panel, BorderLayout.EAST );
        this.step4Panel.add( this.step4Label, BorderLayout.CENTER );
        this.sectionThreeRowPanel.add( this.sectionSixText, BorderLayout.CENTER );
        this.sectionThreeRowPanel.add( this.sectionSixHeading, BorderLayout.WEST );
        this.sectionThreeRowPanel.add( this.step6Panel, BorderLayout.EAST );
        this.step6Panel.add( this.step6Label, BorderLayout.CENTER );
        // Second cell of the lower grid, beside sectionThreeRowPanel.
        this.lowerSectionPanel.add( this.sectionEightPanel );
        this.titlePanel.add( this.subtitleLabel );
        this.titlePanel.add( this.titleLabel );
        this.step2Panel.add( this.step2Label, BorderLayout.CENTER );
        this.sectionSevenPanel.add( this.sectionSevenText, BorderLayout.CENTER );
        this.sectionSevenPanel.add( this.step2Panel, BorderLayout.EAST );
        this.sectionSevenPanel.add( this.sectionSevenHeading, BorderLayout.WEST );
        this.installPanel.add( this.websiteLabel, BorderLayout.SOUTH );
        this.sectionEightPanel.add( this.sectionEightText, BorderLayout.CENTER );
        this.sectionEightPanel.add( this.sectionEightHeading, BorderLayout.WEST );
        this.sectionEightImagePanel.add( this.setup11Label, BorderLayout.CENTER );
        this.headerPanel.add( this.titlePanel, BorderLayout.CENTER );
        // Header goes NORTH; added last, but BorderLayout places it by region, not by add order.
        this.add( this.headerPanel, BorderLayout.NORTH );
        // Section eight's image goes EAST at its preferred width, mirroring the other sections.
        this.sectionEightPanel.add( this.sectionEightImagePanel, BorderLayout.EAST );
    }

    /**
     * Callable at any time after construction; each call replaces both texts outright, so nothing
     * from an earlier message remains.
     */
    public void setMessage( String message ) {
        // Name field shows the message exactly as passed.
        this.nameField.setText( message );
        // Title becomes a fixed resource prefix plus the message; for a message "Lab 2" it reads
        // prefix + "Lab 2". A null message is concatenated as the four letters "null".
        this.titleLabel.setText( StringResources.getText( "PPTSetupIndividualInstallReport.84" ) + message );
    }

    /**
     * Fills the detail fields; empty or fixed values are shown with a placeholder text and disabled.
     */
    public void showInstallEntry( GroupSetupSelection selection, Application application, Account account ) {
        // Row one value is the account suffix as returned; the selection is not consulted for it.
        this.detailValueOne.setText( account.getSuffix() );
        // Joins the network handler's FTP id and the account prefix with a dash: an id "S1" and a
        // prefix "07" display as "S1-07".
        this.detailValueTwo.setText( application.getNetworkHandler().getFtpSid() + "-" + account.getPrefix() );
        // A fixed selection shows a resource placeholder in place of its name, and the field is
        // disabled so it reads as not applicable.
        if ( selection.isFixed() ) {
            this.detailValueThree.setText( StringResources.getText( "PPTSetupIndividualInstallReport.86" ) );
            this.detailValueThree.setEnabled( false );
        } else {
            this.detailValueThree.setText( selection.getName() );
            // Re-enabling is needed because the same panel can be filled again, and an earlier
            // fixed selection would otherwise leave the field disabled.
            this.detailValueThree.setEnabled( true );
        }
        // The description must not be null, since length() is called on it directly. An empty
        // description is replaced by a resource placeholder and the field is disabled.
        if ( selection.getDescription().length() == 0 ) {
            this.detailValueFour.setText( StringResources.getText( "PPTSetupIndividualInstallReport.87" ) );
            this.detailValueFour.setEnabled( false );
        } else {
            this.detailValueFour.setText( selection.getDescription() );
            // Set back to enabled for the same reason as the name field: an earlier call with an
            // empty description may have disabled it.
            this.detailValueFour.setEnabled( true );
        }
    }

}
