/*
 * Shows a symbol with two values in a fixed-width strip on the left, and two texts in side-by-side
 * cells filling the rest. The constructor builds the layout with placeholder texts, and
 * setContents replaces all six displayed items in one call. The panel and its nested panels are
 * transparent, so the parent's background shows through.
 */
package py3d.coversheet.drillbook;

import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel showing a symbol with two values and two texts beside it.
 */
public class DrillSymbolPanel extends JPanel {

    /*
    ** Components
     */

    private TextLabel symbolLabel = new TextLabel();
    private TextLabel rightValueLabel = new TextLabel();
    private TextLabel leftValueLabel = new TextLabel();
    private TextLabel lrLabel = new TextLabel();
    private TextLabel udLabel = new TextLabel();
    private JPanel valuesPanel = new JPanel();
    private JPanel buttonsPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private GridLayout buttonsLayout = new GridLayout();
    private BoxLayoutAdapter valuesLayout = new BoxLayoutAdapter();

    /**
     * Default constructor.
     */
    public DrillSymbolPanel() {
        try {
            initComponents();
        }
        catch(Exception ex) {
            ex.printStackTrace(); }
    }

    /**
     * Initializes the labels and panels.
     * @throws Exception Declared for the constructor.
     */
    private void initComponents() throws Exception {

        setLayout(mainLayout);

        symbolLabel.setFont(new Font("Dialog", Font.BOLD, 18));
        symbolLabel.setPreferredSize(new Dimension(80, 24));
        symbolLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // These placeholder texts remain until setContents is called.
        symbolLabel.setText("XXX"); // NOI18N

        leftValueLabel.setFont(new Font("Dialog", Font.BOLD, 18));
        leftValueLabel.setPreferredSize(new Dimension(50, 24));
        leftValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
        leftValueLabel.setText("0000"); // NOI18N

        rightValueLabel.setFont(new Font("Dialog", Font.BOLD, 18));
        rightValueLabel.setPreferredSize(new Dimension(55, 24));
        rightValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rightValueLabel.setText("0000"); // NOI18N

        lrLabel.setFont(new Font("Dialog", Font.PLAIN, 18));
        lrLabel.setText("LR"); // NOI18N

        udLabel.setFont(new Font("Dialog", Font.PLAIN, 18));
        udLabel.setText("UD"); // NOI18N

        // The no-argument GridLayout has one row, so the column count follows the number of
        // components, and the two text labels get equal side-by-side cells.
        buttonsLayout.setColumns(2);
        buttonsPanel.setLayout(buttonsLayout);
        buttonsPanel.setOpaque(false);

        buttonsPanel.add(lrLabel);
        buttonsPanel.add(udLabel);

        valuesPanel.setOpaque(false);
        // BorderLayout's WEST region takes its width from this 160 by 30 preferred size, and the
        // CENTER region gets whatever width is left.
        valuesPanel.setPreferredSize(new Dimension(160, 30));
        valuesPanel.setLayout(valuesLayout);
        valuesPanel.add(symbolLabel);
        valuesPanel.add(leftValueLabel);
        valuesPanel.add(rightValueLabel);

        setOpaque(false);
        add(valuesPanel, BorderLayout.WEST);
        add(buttonsPanel, BorderLayout.CENTER);
    }

    /**
     * Sets new contents into the panel.
     */
    public void setContents(ImageIcon symbol, String symstr, String left, String right, String lrtext, String udtext) {
        // Each argument goes straight to its own label, and both the icon and symstr apply to the
        // symbol label, so it can show an image beside its text.
        symbolLabel.setIcon(symbol);
        symbolLabel.setText(symstr);
        leftValueLabel.setText(left);
        rightValueLabel.setText(right);
        lrLabel.setText(lrtext);
        udLabel.setText(udtext);
    }
}
