package py3d.coversheet.drillbook;

import app.curve.Drill;
import app.curve.Marker;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import py3d.app.StringResources;

/**
 * Drill book title page: the drill title above either a marker
 * with a large symbol or a subtitle line.
 */
public class DrillBookTitlePage extends JPanel {

    /**
     * Centered flow with a 15-pixel vertical gap stacks the parts of the page.
     */
    private StretchFlowLayout titleLayout = new StretchFlowLayout();
    private TextLabel titleLabel = new TextLabel();
    private TextLabel subtitleLabel = new TextLabel();
    private TextLabel underlineLabel = new TextLabel();
    private JPanel spacer = new JPanel();
    private final JPanel footerPanel = new JPanel();
    private final JLabel symbolLabel = new JLabel();
    private final JLabel captionLabel = new JLabel();

    /**
     * Creates an instance of this panel for a full-page marker highlight.
     *
     * @param drill   Parent drill used to get the title string and symbol font.
     * @param focused Marker shown with a large symbol.
     */
    public DrillBookTitlePage(Drill drill, Marker focused) {
        try {

            //layout insets and comps.
            initComponents();

            //labels: marker for main title
            titleLabel.setText(drill.getTitle());
            underlineLabel.setText(focused.getName());
            symbolLabel.setFont(drill.symbolFontSized(40.0f));
            // The trailing spaces keep a gap between the symbol and its caption.
            symbolLabel.setText(focused.symbol + "   ");
            captionLabel.setText(focused.getLabel());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates an instance of this form with a title over a subtitle line.
     *
     * @param drill    Parent drill used for the title string.
     * @param subTitle Additional sub-line under the title.
     */
    public DrillBookTitlePage(Drill drill, String subTitle) {
        try {

            //insets and component creation
            initComponents();

            //labels and handling: text for main title
            titleLabel.setText(drill.getTitle());
            subtitleLabel.setText(subTitle);
            // This replaces the marker's name, and the symbol and caption are hidden
            // in this form.
            underlineLabel.setText("_________________________");
            footerPanel.setVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initialize user interface layout panels and components.
     */
    private void initComponents() throws Exception {

        //add layout and components
        setLayout(titleLayout);

        //main title
        titleLabel.setFont(new Font("Dialog", Font.BOLD, 32));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("<Title>"); // NOI18N

        //alignment and vertical gap
        titleLayout.setAlignment(FlowLayout.CENTER);
        titleLayout.setVgap(15);

        //subtitle line
        subtitleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 24));
        subtitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        subtitleLabel.setText(StringResources.getText("printer.DrillBookTitlePage.4"));

        //underline
        underlineLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 30));
        underlineLabel.setHorizontalAlignment(SwingConstants.CENTER);
        underlineLabel.setText("________________________");

        setOpaque(false);

        //spacer component
        spacer.setOpaque(false);
        // Adds a 20-pixel vertical gap under the title.
        spacer.setPreferredSize(new Dimension(10, 20));

        add(titleLabel);
        add(spacer);
        add(subtitleLabel);
        add(underlineLabel);
        add(footerPanel);

        footerPanel.setOpaque(false);
        footerPanel.add(symbolLabel);

        symbolLabel.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 30)); // NOI18N
        symbolLabel.setText("<symbol>"); // NOI18N

        footerPanel.add(captionLabel);
        captionLabel.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 30)); // NOI18N
        captionLabel.setText("<label>"); // NOI18N
    }
}
