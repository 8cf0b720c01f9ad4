/*
 * Builds a small fixed-size Swing panel with a title and a value label above a row of two buttons:
 * the apply button on the left and a Clear button on the right. The Clear button sends a Clear
 * event to the ControlPanel passed in. The panel loads and saves no settings.
 */
package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

public class SetRefToolPanel extends JPanel {

    private ActionButton applyButton;
    /**
     * Only the Clear listener uses this field. It is null when the no-argument constructor is
     * used.
     */
    private ControlPanel toolHost;

    private StatusLabel valueLabel = new StatusLabel();
    private ToolbarButton clearButton = new ToolbarButton();

    private JPanel buttonPanel = new JPanel();
    private JPanel labelPanel = new JPanel();
    private BorderLayout rootLayout = new BorderLayout();
    private BorderLayout buttonLayout = new BorderLayout();
    /**
     * There is no bottom inset, so the labels sit directly on the button row.
     */
    private Border labelBorder = BorderFactory.createEmptyBorder(3, 3, 0, 3);
    private TextLabel titleLabel = new TextLabel();
    private StretchFlowLayout labelLayout = new StretchFlowLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

    /**
     * Builds the layout without a ControlPanel; exceptions are printed and swallowed.
     */
    public SetRefToolPanel() {
        try {
            applyButton = new ActionButton();

            buildUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * toolHost is stored before the ActionButton is created from it. buildUi runs last because it
     * adds that button to buttonPanel.
     */
    public SetRefToolPanel(ControlPanel context) {
        try {
            toolHost = context;

            applyButton = new ActionButton(toolHost);

            buildUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildUi() throws Exception {

        this.setBorder(outerBorder);
        this.setOpaque(false);
        // The panel is fixed at 156 by 61 pixels with no large-scale adjustment, and the Clear
        // button stays 70 pixels wide.
        this.setSize(new Dimension(156, 61));
        this.setLayout(rootLayout);
        valueLabel.setHorizontalAlignment(SwingConstants.LEFT);
        clearButton.setToolTipText(StringResources.getText("toolPanels.SetRefToolPanel.0"));
        clearButton.setText(StringResources.getText("toolPanels.SetRefToolPanel.1"));
        clearButton.setFixedWidth(70);
        clearButton.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        toolHost.fireZeroEvent("Clear");
                    }
                });
        labelPanel.setLayout(labelLayout);
        buttonPanel.setLayout(buttonLayout);
        labelPanel.setBorder(labelBorder);
        labelPanel.setOpaque(false);
        titleLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        titleLabel.setText(StringResources.getText("toolPanels.SetRefToolPanel.4"));
        valueLabel.setText(StringResources.getText("toolPanels.SetRefToolPanel.5"));
        labelLayout.setHgap(0);
        labelLayout.setVgap(0);
        buttonPanel.setOpaque(false);
        buttonPanel.add(clearButton, BorderLayout.EAST);
        buttonPanel.add(applyButton, BorderLayout.WEST);
        this.add(buttonPanel, BorderLayout.SOUTH);
        this.add(labelPanel, BorderLayout.CENTER);
        // The null constraint suits StretchFlowLayout, which stacks the title above the value.
        labelPanel.add(titleLabel, null);
        labelPanel.add(valueLabel, null);
    }

    public void refresh() {
    }
}
