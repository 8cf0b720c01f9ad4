package py3d.coversheet.drillbook;

import app.curve.Production;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import py3d.app.Application;
import py3d.app.StringResources;

/**
 * Drill book cover sheet page.
 */
public class DrillBookCoverSheet extends JPanel {

    /*
    ** Components
     */

    /** Uppermost title label, large font */
    private final TextLabel titleLabel = new TextLabel();

    /** Lines of the production description. */
    private final JPanel linesPanel = new JPanel();
    /**
     * Stacks the description lines, one label each.
     */
    private final StretchFlowLayout linesLayout = new StretchFlowLayout();

    /**
     * Root layout with the content in the center and the footer below.
     */
    private final BorderLayout mainLayout = new BorderLayout();

    /**
     * Name of the person the book is printed for.
     */
    private final TextLabel nameLabel = new TextLabel();

    /**
     * Subtitle under the title.
     */
    private final TextLabel subtitleLabel = new TextLabel();

    /**
     * Top inset of the description lines.
     */
    private final Border linesBorder = BorderFactory.createEmptyBorder(20, 0, 0, 0);

    /**
     * Footer panel with the print date and logo.
     */
    private final JPanel footerPanel = new JPanel();

    private final JPanel contentPanel = new JPanel();
    private final StretchFlowLayout contentLayout = new StretchFlowLayout();

    /**
     * Label under the print date.
     */
    private final TextLabel printedByLabel = new TextLabel();

    /**
     * Date the book was printed.
     */
    private final TextLabel printDateLabel = new TextLabel();

    /**
     * Container for the print date and the label under it.
     */
    private final JPanel footerLeftPanel = new JPanel();

    /**
     * Container for the logo.
     */
    private final JPanel footerRightPanel = new JPanel();

    /**
     * Footer layout: print date at the bottom, logo in the center.
     */
    private final BorderLayout footerLayout = new BorderLayout();

    private final StretchFlowLayout footerLeftLayout = new StretchFlowLayout();

    /**
     * Shows the logo image, centered.
     */
    private final TextLabel logoLabel = new TextLabel();

    private final StretchFlowLayout footerRightLayout = new StretchFlowLayout();

    /**
     * Root layout placing content and footer side by side.
     */
    private final GridLayout portraitLayout = new GridLayout();

    /**
     * Symbol of the person.
     */
    private final JLabel symbolLabel = new JLabel();
    private final JPanel symbolPanel = new JPanel();

    /**
     * Label shown beside the symbol.
     */
    private final JLabel captionLabel = new JLabel();

    /*
    ** Resource data and related
     */

    private ImageIcon logoIcon;

    /*
    ** State
     */

    private Production bookData;
    private String personName;
    private String subjectName;
    private char symbol;

    /*
     ** Constructor
     */

    /**
     * Builds the cover sheet for a production and a person.
     */
    public DrillBookCoverSheet(Application app, Production book, String person, Font font, char symbol, String subject, boolean landscape) {
        // A failure while building is only printed, leaving a partly built sheet.
        try {

            //store state
            this.bookData = book;
            this.personName = person;
            this.symbol = symbol;
            this.subjectName = subject;

            //create icon object with resource
            String imagefn = "pyware.whiteback.smallest.png";
            // The logo is loaded through the preferences resource URL.
            logoIcon = new ImageIcon(app.getPreferences().getImagePath(imagefn));

            //construct formatted-only GUI components
            initComponents();

            //symbol font
            symbolLabel.setFont(font);
            // Runs after initComponents so the real values replace the placeholder texts, and the
            // root layout is chosen here.
            populateFields(landscape);
        }
        catch (Exception ex) {
            ex.printStackTrace(); }
    }

    /*
    ** GUI initialization
     */

    /**
     * Initializes the components of the form.
     */
    private void initComponents() throws Exception {

        titleLabel.setFont(new Font("Dialog", Font.BOLD, 18));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText(StringResources.getText("DrillBookCoverSheet.2")); // NOI18N

        // set flow layout for lines of text
        linesPanel.setLayout(linesLayout);

        nameLabel.setFont(new Font("Dialog", Font.BOLD, 18));
        nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        nameLabel.setText("name"); // NOI18N

        subtitleLabel.setFont(new Font("Dialog", Font.PLAIN, 14));
        subtitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        subtitleLabel.setText(StringResources.getText("DrillBookCoverSheet.6")); // NOI18N

        setOpaque(true);
        setPreferredSize(new Dimension(720, 540));

        linesPanel.setBorder(linesBorder);
        linesPanel.setOpaque(false);

        contentPanel.setLayout(contentLayout);

        // center alignment of the content
        contentLayout.setAlignment(FlowLayout.CENTER);

        printedByLabel.setFont(new Font("Dialog", Font.ITALIC, 10));
        printedByLabel.setHorizontalAlignment(SwingConstants.CENTER);
        printedByLabel.setText(StringResources.getText("DrillBookCoverSheet.8")); // NOI18N

        footerPanel.setLayout(footerLayout);

        printDateLabel.setFont(new Font("Dialog", Font.ITALIC, 10));
        printDateLabel.setHorizontalAlignment(SwingConstants.CENTER);
        printDateLabel.setText("print date"); // NOI18N

        footerLeftPanel.setLayout(footerLeftLayout);

        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        logoLabel.setText(""); // NOI18N
        logoLabel.setIcon(logoIcon);

        footerRightPanel.setLayout(footerRightLayout);
        footerRightLayout.setAlignment(FlowLayout.CENTER);

        // style variants configuration
        contentPanel.setOpaque(false);
        footerPanel.setOpaque(false);
        footerLeftPanel.setOpaque(false);
        footerRightPanel.setOpaque(false);

        // two columns with a horizontal gap
        portraitLayout.setColumns(2);
        portraitLayout.setHgap(80);

        /*
        ** Assembly
         */

        contentPanel.add(titleLabel);
        contentPanel.add(subtitleLabel);
        contentPanel.add(nameLabel);
        contentPanel.add(symbolPanel);
        contentPanel.add(linesPanel);

        symbolPanel.add(symbolLabel);
        symbolLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder font; the constructor sets the supplied font after initialization.
        symbolLabel.setFont(new java.awt.Font("", java.awt.Font.BOLD, 18)); // NOI18N
        symbolLabel.setText("<symbol>"); // NOI18N

        symbolPanel.add(captionLabel);
        captionLabel.setFont(new java.awt.Font("", java.awt.Font.BOLD, 18)); // NOI18N
        captionLabel.setText("<label>"); // NOI18N

        footerLeftPanel.add(printDateLabel);
        footerLeftPanel.add(printedByLabel);

        footerPanel.add(footerLeftPanel, BorderLayout.SOUTH);
        footerPanel.add(footerRightPanel, BorderLayout.CENTER);
        footerRightPanel.add(logoLabel);
    }

    /**
     * Convenience method which add a text line to the linesPanel panel. The line is formatted with normal weight, style
     * and alignment.
     *
     * @param line Text which makes the line.
     */
    private void addLine(String line) {
        TextLabel label = new TextLabel();
        label.setFont(new Font("Dialog", Font.PLAIN, 14));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setText(line);
        linesPanel.add(label);
    }

    /**
     * Assigns values to the GUI fields and places the content and footer.
     * To be called at the end of the initialization.
     */
    private void populateFields(boolean landscape) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

        // The date is formatted in the default locale's medium style at the time the sheet is
        // built.
        printDateLabel.setText(StringResources.getText("DrillBookCoverSheet.13") + df.format(new Date(System.currentTimeMillis()))); // NOI18N

        titleLabel.setText(bookData.getTitle());

        // one label per line of the description
        String description = bookData.getDescription();

        int lineStart = 0;
        // Text after the last newline, or a text with no newline, becomes the final line. Blank
        // lines give empty labels.
        int lineEnd = description.indexOf('\n');
        while (lineEnd != -1) {
            String para = description.substring(lineStart, lineEnd);
            lineStart = lineEnd + 1;
            lineEnd = description.indexOf('\n', lineStart);
            addLine(para);
        }
        if (lineStart < description.length()) {
            addLine(description.substring(lineStart));
        }

        nameLabel.setText(personName);
        symbolLabel.setText("" + symbol);
        captionLabel.setText("  " + subjectName);

        // Landscape stacks the footer under the content; portrait places them in two columns.
        if (landscape) {
            setLayout(mainLayout);
            add(contentPanel, BorderLayout.CENTER);
            add(footerPanel, BorderLayout.SOUTH);
        } else {
            setLayout(portraitLayout);
            add(contentPanel);
            add(footerPanel);
        }
    }
}
