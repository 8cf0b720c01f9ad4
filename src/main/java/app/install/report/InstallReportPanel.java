/*
 * Builds a static Swing report panel for a group setup install. Constructors optionally load step
 * images, then initComponents styles the child components and nests them into three parts of this
 * panel: a header (NORTH), a stacked content column (CENTER) and a bottom image strip (SOUTH).
 * Text is read from StringResources keys once, at build time. After that, only setStatusMessage
 * and fillFromConfig change what is shown, by rewriting the title label and two text fields. Icons
 * must be assigned before initComponents runs, because it copies the current icon references into
 * labels only once.
 */
package app.install.report;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;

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

/**
 * Every child component is a field created during construction, but none is placed in a parent
 * until initComponents runs. The fields therefore act as both the component tree and the handles
 * the public setters use later.
 */
public class InstallReportPanel extends JPanel
{
   // icon/image management
   private ImageIcon logoIcon;
   /**
    * The icon fields are set only by the constructor that takes an Application. With the
    * no-argument constructor they stay null, so every label that receives one shows no image.
    */
   private ImageIcon backgroundIcon;
   private ImageIcon step1Icon;
   private ImageIcon step2Icon;
   private ImageIcon step9Icon;
   private ImageIcon step6Icon;
   private ImageIcon step7Icon;
   private ImageIcon step8Icon;
   private ImageIcon step4Icon;

   // header region
   private BorderLayout mainLayout = new BorderLayout();
   /**
    * Header parts: the logo goes in the WEST slot and titleRowPanel, holding two bold headings,
    * goes in the CENTER slot. The whole header sits in this panel's NORTH slot.
    */
   private JPanel headerPanel = new JPanel();
   private TextLabel logoLabel = new TextLabel();
   private TextLabel titleLabel = new TextLabel();

   /**
    * contentPanel fills this panel's CENTER slot and holds five row panels in the order they are
    * added: sectionsPanel, sectionsGridPanel, middlePanel, footerPanel, detailsPanel.
    */
   private JPanel contentPanel = new JPanel();
   private StretchFlowLayout contentLayout = new StretchFlowLayout();
   private JPanel firstSectionPanel = new JPanel();
   private TextLabel firstSectionTitle = new TextLabel();
   private PaddedTextArea firstSectionText = new PaddedTextArea();
   private TextLabel secondSectionTitle = new TextLabel();
   private PaddedTextArea secondSectionText = new PaddedTextArea();
   private TextLabel thirdSectionTitle = new TextLabel();
   private PaddedTextArea thirdSectionText = new PaddedTextArea();

   /**
    * Parts of the middle row: a section title on the west, a text column in the center (wrapped
    * text, a spacer, then a label and an editable field), and an icon panel on the east.
    */
   private JPanel inputRowPanel = new JPanel();
   private TextLabel inputLabel = new TextLabel();
   private JPanel middlePanel = new JPanel();
   private BorderLayout middleLayout = new BorderLayout();
   private JPanel textColumnPanel = new JPanel();
   private JPanel iconPanel = new JPanel();
   private StretchFlowLayout textColumnLayout = new StretchFlowLayout();
   private TextLabel backgroundLabel = new TextLabel();
   private TextLabel step1Label = new TextLabel();
   private TextLabel step7Label = new TextLabel();
   private BorderLayout iconPanelLayout = new BorderLayout();
   private StretchFlowLayout inputRowLayout = new StretchFlowLayout();
   private JTextField inputField = new JTextField();
   /**
    * createEmptyBorder takes top, left, bottom and right in that order, so this adds 5 pixels of
    * space on the right side only. That keeps the text column off the icon panel beside it.
    */
   private Border textColumnBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);

   /**
    * Parts of the details row and the bottom strip: a title, wrapped text, two label-and-field
    * rows, a note and a side icon.
    */
   private JPanel bottomPanel = new JPanel();
   private JPanel detailsPanel = new JPanel();
   private BorderLayout detailsLayout = new BorderLayout();
   private TextLabel detailsTitle = new TextLabel();
   private PaddedTextArea detailsText = new PaddedTextArea();
   private BorderLayout bottomLayout = new BorderLayout();
   private JPanel sideInfoPanel = new JPanel();
   private TextLabel step4Label = new TextLabel();
   private BorderLayout sideInfoLayout = new BorderLayout();
   private JPanel fieldsPanel = new JPanel();
   private StretchFlowLayout fieldsLayout = new StretchFlowLayout();
   private JPanel rowPanel = new JPanel();
   private TextLabel firstFieldLabel = new TextLabel();
   private JTextField firstFieldInput = new JTextField();
   private BoxLayoutAdapter rowLayout = new BoxLayoutAdapter();

   /**
    * A separate Border instance with the same 5-pixel right gap, used for fieldsPanel.
    */
   private Border fieldsBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);
   private JPanel secondFieldPanel = new JPanel();
   private TextLabel secondFieldLabel = new TextLabel();
   private JTextField secondFieldInput = new JTextField();
   private BoxLayoutAdapter secondFieldLayout = new BoxLayoutAdapter();
   private TextLabel noteLabel = new TextLabel();
   
   /**
    * Parts of the remaining sections: each pairs a title on the west and text in the center with a
    * fixed-width icon panel on the east.
    */
   private TextLabel step6Label = new TextLabel();
   private BorderLayout headerLayout = new BorderLayout();
   private TextLabel fourthSectionTitle = new TextLabel();
   private PaddedTextArea fourthSectionText = new PaddedTextArea();
   private TextLabel step9Label = new TextLabel();
   private JPanel fourthSectionPanel = new JPanel();
   private BorderLayout fourthSectionLayout = new BorderLayout();
   private JPanel step6Panel = new JPanel();
   private BorderLayout step6Layout = new BorderLayout();
   private BorderLayout firstSectionLayout = new BorderLayout();
   private JPanel step1Panel = new JPanel();
   private BorderLayout step1Layout = new BorderLayout();
   private JPanel secondSectionPanel = new JPanel();
   private BorderLayout secondSectionLayout = new BorderLayout();
   private JPanel step9Panel = new JPanel();
   private BorderLayout step9Layout = new BorderLayout();
   /**
    * The no-argument GridLayout puts all its children in a single row of equal-width columns. The
    * second and fourth sections therefore each take half the row.
    */
   private JPanel sectionsGridPanel = new JPanel();
   private GridLayout sectionsGridLayout = new GridLayout();
   private JPanel thirdSectionPanel = new JPanel();
   private BorderLayout thirdSectionLayout = new BorderLayout();
   private PaddedTextArea thirdSectionDetail = new PaddedTextArea();
   private TextLabel thirdSectionSubtitle = new TextLabel();
   private JPanel step8Panel = new JPanel();
   private TextLabel step8Label = new TextLabel();
   private BorderLayout step8Layout = new BorderLayout();
   private JPanel textColumnSpacer = new JPanel();
   private JPanel fifthSectionPanel = new JPanel();
   private BorderLayout fifthSectionLayout = new BorderLayout();
   private PaddedTextArea fifthSectionText = new PaddedTextArea();
   private JPanel fifthSectionRightPanel = new JPanel();
   private TextLabel fifthSectionTitle = new TextLabel();
   private TextLabel fifthSectionDetail = new TextLabel();
   private BorderLayout fifthSectionRightLayout = new BorderLayout();
   private JPanel sectionsPanel = new JPanel();
   /**
    * Also a single-row GridLayout, so the first and fifth sections sit side by side at equal
    * width.
    */
   private GridLayout sectionsLayout = new GridLayout();
   private TextLabel websiteLabel = new TextLabel();
   private JPanel footerPanel = new JPanel();
   /**
    * Single-row grid that gives thirdSectionPanel and the empty footerSpacer half the width each,
    * which confines the third section to the left half.
    */
   private GridLayout footerLayout = new GridLayout();
   private JPanel titleRowPanel = new JPanel();
   private StretchFlowLayout titleRowLayout = new StretchFlowLayout();
   private TextLabel headingLabel = new TextLabel();
   private JPanel thirdSectionTextPanel = new JPanel();
   private JPanel spacerPanel = new JPanel();
   private JPanel footerSpacer = new JPanel();
   private BorderLayout thirdSectionTextLayout = new BorderLayout();

   /**
    * Builds the layout without any icons: every setIcon call in initComponents receives null. Any
    * exception is printed and swallowed, so the object is still returned, possibly only partly
    * built.
    */
   public InstallReportPanel()
   {
      try
      {
         initComponents();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Loads the icons first and then builds the layout. If loading throws part way through, the
    * exception is printed, initComponents never runs, and the panel is returned empty.
    */
   public InstallReportPanel(Application app)
   {
      try
      {
         // Each file name is resolved to a path through the application's preferences. An
         // ImageIcon built from a path that does not load holds no image; it does not throw.
         logoIcon = new ImageIcon(app.getPreferences().getImagePath("logo.3d.ppt.100x64.png"));
         backgroundIcon = new ImageIcon(app.getPreferences().getImagePath("pyware.whiteback.smallest.png"));
         step1Icon = new ImageIcon(app.getPreferences().getImagePath("ipas.3d.setup1.png"));
         step2Icon = new ImageIcon(app.getPreferences().getImagePath("ipas.3d.setup2.png"));
         step9Icon = new ImageIcon(app.getPreferences().getImagePath("ipas.3d.setup9.png"));
         step6Icon = new ImageIcon(app.getPreferences().getImagePath("ipas.3d.setup6.png"));
         step7Icon = new ImageIcon(app.getPreferences().getImagePath("ipas.3d.setup7.png"));
         step8Icon = new ImageIcon(app.getPreferences().getImagePath("ipas.3d.setup8.png"));
         step4Icon = new ImageIcon(app.getPreferences().getImagePath("ipas.3d.setup4.png"));
         
         // This call must come after the icon loads, because initComponents reads the icon fields
         // only at this point.
         initComponents();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Works in two phases: first it sets fonts, text, sizes and layouts on each component, then it
    * adds the components to their parents. Changing a component's parent or BorderLayout slot is
    * done in the second phase. Changing the order of the add calls matters only for the flow and
    * grid containers.
    */
   private void initComponents() throws Exception
   {
      
      // Removes any border from the wrapped text blocks so their text starts flush with the
      // surrounding panel edges.
      firstSectionText.setBorder(null);
      secondSectionText.setBorder(null);
      thirdSectionText.setBorder(null);
      detailsText.setBorder(null);
      fourthSectionText.setBorder(null);
      thirdSectionDetail.setBorder(null);
      fifthSectionText.setBorder(null);
      
      // The icon references are copied here. Assigning a new icon to a field later does not update
      // the label; setIcon must be called again.
      step1Label.setIcon(step1Icon);
      // step2Icon goes to fifthSectionDetail, which is the only child of fifthSectionRightPanel on
      // the east side of the fifth section.
      fifthSectionDetail.setIcon(step2Icon);
      step9Label.setIcon(step9Icon);
      step6Label.setIcon(step6Icon);
      step7Label.setIcon(step7Icon);
      step8Label.setIcon(step8Icon);
      step4Label.setIcon(step4Icon);
      
      // BorderLayout on this panel: contentPanel, bottomPanel and headerPanel are added to its
      // CENTER, SOUTH and NORTH slots later in this method.
      setLayout(mainLayout);
      logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
      logoLabel.setIcon(logoIcon);
      // The empty text makes the label show the centered logo image only.
      logoLabel.setText("");
      headerPanel.setLayout(headerLayout);
      // Dialog is a logical font that Java always maps to a real font, so this needs no font
      // files. Here it is bold at 16 points.
      titleLabel.setFont(new Font("Dialog", Font.BOLD, 16));
      titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      // Placeholder text; setStatusMessage later replaces it with a prefix followed by the
      // message.
      titleLabel.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.11"));
      contentPanel.setLayout(contentLayout);
      firstSectionTitle.setFont(new Font("Dialog", Font.BOLD, 14));
      // The title goes in a BorderLayout WEST slot, which uses only the preferred width. That
      // fixes the title column at 20 pixels, while its height stretches to fit the row.
      firstSectionTitle.setPreferredSize(new Dimension(20, 19));
      firstSectionTitle.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.13"));
      firstSectionTitle.setVerticalAlignment(SwingConstants.TOP);
      firstSectionText.setFont(new Font("Dialog", Font.PLAIN, 10));
      firstSectionText.setOpaque(false);
      firstSectionText.setEditable(false);
      // Insets are top, left, bottom, right, so this adds a 5-pixel margin on the right of the
      // text only.
      firstSectionText.setMargin(new Insets(0,0,0,5));
      // The three resource strings are joined with no separator, so any spacing or line breaks
      // between them must already be in the strings.
      firstSectionText.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.15") + StringResources.getText("ppt.PPTSetupGroupInstallReport.16") + StringResources.getText("ppt.PPTSetupGroupInstallReport.17")); // NOI18N
      // Wraps long text at word boundaries inside the center slot instead of widening the row.
      // Editing is turned off and the background is left transparent so the text reads like a
      // label.
      firstSectionText.setLineWrap(true);
      firstSectionText.setWrapStyleWord(true);
      firstSectionPanel.setLayout(firstSectionLayout);
      secondSectionTitle.setFont(new Font("Dialog", Font.BOLD, 14));
      secondSectionTitle.setPreferredSize(new Dimension(20, 19));
      secondSectionTitle.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.19")); // NOI18N
      secondSectionTitle.setVerticalAlignment(SwingConstants.TOP);
      secondSectionText.setFont(new Font("Dialog", Font.PLAIN, 10));
      secondSectionText.setOpaque(false);
      secondSectionText.setEditable(false);
      secondSectionText.setMargin(new Insets(0,0,0,5));
      secondSectionText.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.21")); // NOI18N
      secondSectionText.setLineWrap(true);
      secondSectionText.setWrapStyleWord(true);
      thirdSectionTitle.setFont(new Font("Dialog", Font.BOLD, 14));
      thirdSectionTitle.setPreferredSize(new Dimension(20, 19));
      thirdSectionTitle.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.23")); // NOI18N
      thirdSectionTitle.setVerticalAlignment(SwingConstants.TOP);
      thirdSectionText.setFont(new Font("Dialog", Font.PLAIN, 10));
      thirdSectionText.setOpaque(false);
      thirdSectionText.setEditable(false);
      thirdSectionText.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.25")); // NOI18N
      thirdSectionText.setLineWrap(true);
      thirdSectionText.setWrapStyleWord(true);
      inputLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
      inputLabel.setHorizontalAlignment(SwingConstants.LEFT);
      inputLabel.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.27")); // NOI18N
      inputRowPanel.setLayout(inputRowLayout);
      middlePanel.setLayout(middleLayout);
      iconPanel.setOpaque(false);
      // iconPanel sits in the middle row's EAST slot, so its preferred width of 145 pixels is
      // kept. The 109-pixel height only matters if the row's other parts are shorter.
      iconPanel.setPreferredSize(new Dimension(145, 109));
      iconPanel.setLayout(iconPanelLayout);
      firstSectionPanel.setOpaque(false);
      middlePanel.setOpaque(false);
      textColumnPanel.setLayout(textColumnLayout);
      // Zero gaps stack the text, spacer and input row directly; the 10-pixel spacer added later
      // supplies the only vertical space between them.
      textColumnLayout.setHgap(0);
      textColumnLayout.setVgap(0);
      contentPanel.setOpaque(false);
      textColumnPanel.setBorder(textColumnBorder);
      textColumnPanel.setOpaque(false);
      inputRowPanel.setFont(new Font("Dialog", Font.BOLD, 14));
      inputRowPanel.setOpaque(false);
      headerPanel.setOpaque(false);
      backgroundLabel.setHorizontalAlignment(SwingConstants.CENTER);
      backgroundLabel.setIcon(backgroundIcon);
      backgroundLabel.setText("");
      // Centers each row of contentPanel and leaves 15 pixels of vertical space between the five
      // stacked rows.
      contentLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
      contentLayout.setVgap(15);
      inputRowLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
      inputRowLayout.setHgap(0);
      inputRowLayout.setVgap(0);
      inputField.setFont(new Font("Dialog", Font.BOLD, 11));
      // inputField is an ordinary editable JTextField. This resource text is shown until
      // fillFromConfig replaces it.
      inputField.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.31")); // NOI18N
      bottomPanel.setLayout(bottomLayout);
      detailsPanel.setLayout(detailsLayout);
      detailsTitle.setFont(new Font("Dialog", Font.BOLD, 14));
      detailsTitle.setPreferredSize(new Dimension(20, 19));
      detailsTitle.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.33")); // NOI18N
      detailsTitle.setVerticalAlignment(SwingConstants.TOP);
      detailsText.setFont(new Font("Dialog", Font.PLAIN, 10));
      detailsText.setOpaque(false);
      detailsText.setEditable(false);
      detailsText.setMargin(new Insets(0,0,0,5));
      detailsText.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.35") + StringResources.getText("ppt.PPTSetupGroupInstallReport.36")); // NOI18N
      detailsText.setLineWrap(true);
      detailsText.setWrapStyleWord(true);
      detailsPanel.setOpaque(false);
      bottomPanel.setOpaque(false);
      // In the SOUTH slot only the preferred height counts: the strip is 50 pixels tall and as
      // wide as the panel. The width value of 10 has no effect there.
      bottomPanel.setPreferredSize(new Dimension(10, 50));
      step4Label.setText("");
      sideInfoPanel.setLayout(sideInfoLayout);
      sideInfoPanel.setOpaque(false);
      sideInfoPanel.setPreferredSize(new Dimension(145, 109));
      fieldsPanel.setLayout(fieldsLayout);
      fieldsLayout.setHgap(0);
      fieldsLayout.setVgap(0);
      firstFieldLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
      // Both field labels get the same 100-by-15 preferred size and right alignment, so their text
      // ends at the same point next to the input fields.
      firstFieldLabel.setPreferredSize(new Dimension(100, 15));
      firstFieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      firstFieldLabel.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.39")); // NOI18N
      firstFieldInput.setFont(new Font("Dialog", Font.BOLD, 11));
      // Initial text only; setStatusMessage overwrites this field with each message.
      firstFieldInput.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.41")); // NOI18N
      rowPanel.setLayout(rowLayout);
      fieldsPanel.setBorder(fieldsBorder);
      fieldsPanel.setOpaque(false);
      // This panel paints its own background. The children set non-opaque throughout this method
      // let that background show through.
      setOpaque(true);
      rowPanel.setOpaque(false);
      secondFieldLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
      secondFieldLabel.setPreferredSize(new Dimension(100, 15));
      secondFieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      secondFieldLabel.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.43")); // NOI18N
      secondFieldInput.setFont(new Font("Dialog", Font.BOLD, 11));
      secondFieldInput.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.45")); // NOI18N
      secondFieldPanel.setLayout(secondFieldLayout);
      secondFieldPanel.setOpaque(false);
      noteLabel.setFont(new Font("Dialog", Font.ITALIC, 10));
      noteLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      noteLabel.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.47")); // NOI18N
      step6Label.setText("");
      fourthSectionTitle.setFont(new Font("Dialog", Font.BOLD, 14));
      // This section title is given a 30-pixel preferred width, compared with 20 for most of the
      // other section titles.
      fourthSectionTitle.setPreferredSize(new Dimension(30, 19));
      fourthSectionTitle.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.50")); // NOI18N
      fourthSectionTitle.setVerticalAlignment(SwingConstants.TOP);
      fourthSectionText.setFont(new Font("Dialog", Font.PLAIN, 10));
      fourthSectionText.setOpaque(false);
      fourthSectionText.setEditable(false);
      fourthSectionText.setMargin(new Insets(0,0,0,5));
      fourthSectionText.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.52")); // NOI18N
      fourthSectionText.setLineWrap(true);
      fourthSectionText.setWrapStyleWord(true);
      step9Label.setText("");
      fourthSectionPanel.setLayout(fourthSectionLayout);
      step6Panel.setLayout(step6Layout);
      step1Panel.setLayout(step1Layout);
      step1Panel.setOpaque(false);
      // The first section's icon column is 150 by 106 pixels, slightly different from the 145 by
      // 109 used by the other icon panels.
      step1Panel.setPreferredSize(new Dimension(150, 106));
      secondSectionPanel.setLayout(secondSectionLayout);
      step9Panel.setPreferredSize(new Dimension(145, 109));
      step9Panel.setLayout(step9Layout);
      step6Panel.setOpaque(false);
      step6Panel.setPreferredSize(new Dimension(145, 109));
      secondSectionPanel.setOpaque(false);
      fourthSectionPanel.setOpaque(false);
      sectionsGridPanel.setLayout(sectionsGridLayout);
      thirdSectionPanel.setLayout(thirdSectionLayout);
      thirdSectionDetail.setFont(new Font("Dialog", Font.PLAIN, 10));
      thirdSectionDetail.setOpaque(false);
      thirdSectionDetail.setEditable(false);
      thirdSectionDetail.setMargin(new Insets(0,0,0,5));
      thirdSectionDetail.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.55")); // NOI18N
      thirdSectionDetail.setLineWrap(true);
      thirdSectionDetail.setWrapStyleWord(true);
      thirdSectionSubtitle.setFont(new Font("Dialog", Font.BOLD, 14));
      thirdSectionSubtitle.setPreferredSize(new Dimension(20, 19));
      thirdSectionSubtitle.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.57")); // NOI18N
      thirdSectionSubtitle.setVerticalAlignment(SwingConstants.TOP);
      step8Label.setText("");
      step8Panel.setLayout(step8Layout);
      step8Panel.setOpaque(false);
      step8Panel.setPreferredSize(new Dimension(145, 109));
      sectionsGridPanel.setOpaque(false);
      thirdSectionPanel.setOpaque(false);
      textColumnSpacer.setOpaque(false);
      // A 10-by-10 transparent spacer that separates the wrapped text from the input row in the
      // middle column.
      textColumnSpacer.setPreferredSize(new Dimension(10, 10));
      fifthSectionPanel.setLayout(fifthSectionLayout);
      fifthSectionText.setFont(new Font("Dialog", Font.PLAIN, 10));
      fifthSectionText.setOpaque(false);
      fifthSectionText.setEditable(false);
      fifthSectionText.setMargin(new Insets(0,0,0,5));
      fifthSectionText.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.60")); // NOI18N
      fifthSectionText.setLineWrap(true);
      fifthSectionText.setWrapStyleWord(true);
      fifthSectionTitle.setFont(new Font("Dialog", Font.BOLD, 14));
      fifthSectionTitle.setPreferredSize(new Dimension(30, 19));
      fifthSectionTitle.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.62")); // NOI18N
      fifthSectionTitle.setVerticalAlignment(SwingConstants.TOP);
      fifthSectionDetail.setText("");
      fifthSectionRightPanel.setLayout(fifthSectionRightLayout);
      sectionsPanel.setLayout(sectionsLayout);
      fifthSectionRightPanel.setPreferredSize(new Dimension(145, 109));
      sectionsPanel.setOpaque(false);
      fifthSectionPanel.setOpaque(false);
      websiteLabel.setFont(new Font("Dialog", Font.BOLD, 11));
      websiteLabel.setHorizontalAlignment(SwingConstants.CENTER);
      // This text is a literal, not read from StringResources, so it is the same in every
      // language.
      websiteLabel.setText("www.software-vendor.example/tools");
      footerPanel.setLayout(footerLayout);
      footerPanel.setOpaque(false);
      titleRowPanel.setLayout(titleRowLayout);
      headingLabel.setFont(new Font("Dialog", Font.BOLD, 16));
      headingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      headingLabel.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.66")); // NOI18N
      titleRowPanel.setOpaque(false);
      thirdSectionTextPanel.setLayout(thirdSectionTextLayout);
      thirdSectionTextPanel.setOpaque(false);
      spacerPanel.setOpaque(false);
      spacerPanel.setPreferredSize(new Dimension(10, 10));
      footerSpacer.setOpaque(false);
      // Assembly phase: the parent and slot of each component are fixed by the add calls below.
      add(contentPanel, BorderLayout.CENTER);
      // This is the first child of a grid row, so the second section takes the left column. The
      // fourth section, added further down, takes the right column.
      sectionsGridPanel.add(secondSectionPanel);
      footerPanel.add(thirdSectionPanel);
      footerPanel.add(footerSpacer);
      // First child of sectionsPanel, so it takes the left column. fifthSectionPanel, added
      // further down, fills the right column.
      sectionsPanel.add(firstSectionPanel);
      // The order of these five calls is the top-to-bottom order of the rows in contentPanel.
      contentPanel.add(sectionsPanel);
      contentPanel.add(sectionsGridPanel);
      contentPanel.add(middlePanel);
      contentPanel.add(footerPanel);
      contentPanel.add(detailsPanel);
      inputRowPanel.add(inputLabel);
      inputRowPanel.add(inputField);
      // Flow order in the text column: wrapped text, then the spacer, then the label and field
      // row.
      textColumnPanel.add(thirdSectionText);
      textColumnPanel.add(textColumnSpacer);
      textColumnPanel.add(inputRowPanel);
      // Middle row: title on the west, text column in the center, and the icon panel, holding the
      // step7 image, on the east.
      middlePanel.add(thirdSectionTitle, BorderLayout.WEST);
      middlePanel.add(textColumnPanel, BorderLayout.CENTER);
      middlePanel.add(iconPanel, BorderLayout.EAST);
      iconPanel.add(step7Label, BorderLayout.CENTER);
      // The centered background image is the only child of the bottom strip.
      add(bottomPanel, BorderLayout.SOUTH);
      bottomPanel.add(backgroundLabel, BorderLayout.CENTER);
      add(headerPanel, BorderLayout.NORTH);
      detailsPanel.add(sideInfoPanel, BorderLayout.EAST);
      sideInfoPanel.add(step4Label, BorderLayout.CENTER);
      headerPanel.add(logoLabel, BorderLayout.WEST);
      // fieldsPanel stacks, in this order: the details text, a spacer, the first label-and-field
      // row, the italic note, then the second label-and-field row.
      fieldsPanel.add(detailsText);
      fieldsPanel.add(spacerPanel);
      fieldsPanel.add(rowPanel);
      fieldsPanel.add(noteLabel);
      fieldsPanel.add(secondFieldPanel);
      secondFieldPanel.add(secondFieldLabel);
      secondFieldPanel.add(secondFieldInput);
      rowPanel.add(firstFieldLabel);
      rowPanel.add(firstFieldInput);
      // Details row: the fields column in the center, the title on the west, and the step4 icon
      // panel on the east (added earlier).
      detailsPanel.add(fieldsPanel, BorderLayout.CENTER);
      detailsPanel.add(detailsTitle, BorderLayout.WEST);
      firstSectionPanel.add(firstSectionText, BorderLayout.CENTER);
      firstSectionPanel.add(step1Panel, BorderLayout.EAST);
      step1Panel.add(step1Label, BorderLayout.CENTER);
      // The first section uses all four outer slots of its BorderLayout: the title on the west,
      // text in the center, the icon on the east and, below, the website label in the south.
      firstSectionPanel.add(firstSectionTitle, BorderLayout.WEST);
      sectionsPanel.add(fifthSectionPanel);
      secondSectionPanel.add(secondSectionTitle, BorderLayout.WEST);
      secondSectionPanel.add(secondSectionText, BorderLayout.CENTER);
      secondSectionPanel.add(step9Panel, BorderLayout.EAST);
      step9Panel.add(step9Label, BorderLayout.CENTER);
      sectionsGridPanel.add(fourthSectionPanel);
      fourthSectionPanel.add(fourthSectionTitle, BorderLayout.WEST);
      fourthSectionPanel.add(fourthSectionText, BorderLayout.CENTER);
      fourthSectionPanel.add(step6Panel, BorderLayout.EAST);
      step6Panel.add(step6Label, BorderLayout.CENTER);
      thirdSectionPanel.add(thirdSectionSubtitle, BorderLayout.WEST);
      thirdSectionPanel.add(step8Panel, BorderLayout.EAST);
      step8Panel.add(step8Label, BorderLayout.CENTER);
      // The heading is added before the title, so in the flow row it appears to the left of the
      // status-driven title.
      titleRowPanel.add(headingLabel);
      titleRowPanel.add(titleLabel);
      fifthSectionRightPanel.add(fifthSectionDetail, BorderLayout.CENTER);
      fifthSectionPanel.add(fifthSectionText, BorderLayout.CENTER);
      fifthSectionPanel.add(fifthSectionRightPanel, BorderLayout.EAST);
      fifthSectionPanel.add(fifthSectionTitle, BorderLayout.WEST);
      firstSectionPanel.add(websiteLabel, BorderLayout.SOUTH);
      headerPanel.add(titleRowPanel, BorderLayout.CENTER);
      // The third section's text is wrapped in its own BorderLayout panel so that it fills the
      // whole CENTER slot beside the west title and the east icon.
      thirdSectionPanel.add(thirdSectionTextPanel, BorderLayout.CENTER);
      thirdSectionTextPanel.add(thirdSectionDetail, BorderLayout.CENTER);
   }
   
   /**
    * Shows a status message in two places at once: it replaces the first field's text, and it
    * replaces the header title with a resource prefix followed by the message.
    */
   public void setStatusMessage(String msg)
   {
      firstFieldInput.setText(msg);
      // String concatenation turns a null msg into the literal text "null" after the prefix. A
      // message of "OK" shows as the prefix immediately followed by "OK", with no added space.
      titleLabel.setText(StringResources.getText("ppt.PPTSetupGroupInstallReport.67") + msg);
   }
   
   /**
    * Copies the configuration's group label into the middle row's input field. A null config
    * throws a NullPointerException here.
    */
   public void fillFromConfig(GroupSetupSelection config)
   {
      inputField.setText(config.getGroupLabel());
   }   
}
