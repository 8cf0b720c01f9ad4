/*
 * Shows a bold heading label above a bevelled grey box that holds a wrapping, read-only detail
 * area, all in a 450-pixel-wide column. Other code changes the heading through setMessage and adds
 * text through appendDetail. onEnter disables the dialog's next button, enables back, and resets
 * the detail text to a starting resource string. Only the second constructor stores the controller
 * that onEnter uses.
 */
package py3d.activation;

import app.ui.widgets.DetailArea;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class ProgressPanel extends BasePanel {

    private ActivatorDialog controller;

    /*--------------------------------------------------------------------------------------
    | Interface components
    +-------------------------------------------------------------------------------------*/
    private JPanel progressPanel = new JPanel();

    private StretchFlowLayout progressLayout = new StretchFlowLayout();

    private TextLabel messageLabel = new TextLabel();

    private JPanel messagePanel = new JPanel();

    private Border panelBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);

    private DetailArea detailArea = new DetailArea();

    private BorderLayout messageLayout = new BorderLayout();

    private BoxLayoutAdapter outerLayout = new BoxLayoutAdapter();

    /*--------------------------------------------------------------------------------------
    | Constructor without controller linkage
    +-------------------------------------------------------------------------------------*/
    public ProgressPanel() {
        // This constructor calls the implicit BasePanel constructor and leaves controller unset;
        // it only builds the layout.
        try {
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*--------------------------------------------------------------------------------------
    | Construction with registerer control linkage
    +-------------------------------------------------------------------------------------*/
    public ProgressPanel(ActivatorDialog controller) {
        super(false);
        try {
            this.controller = controller;
            buildUi();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*--------------------------------------------------------------------------------------
    | Assemble user interface components
    +-------------------------------------------------------------------------------------*/
    private void buildUi() throws Exception {
        detailArea.setBorder(null);
        messageLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText(StringResources.getText("activator.ProgressPanel.1"));
        messagePanel.setBackground(Color.lightGray);
        messagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
        messagePanel.setLayout(messageLayout);
        detailArea.setFont(new Font("Dialog", Font.PLAIN, 12));
        detailArea.setOpaque(false);
        detailArea.setEditable(false);
        detailArea.setMargin(new Insets(5, 5, 5, 5));
        detailArea.setText("");
        detailArea.setLineWrap(true);
        detailArea.setWrapStyleWord(true);
        progressLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        progressLayout.setVgap(20);
        progressPanel.setLayout(progressLayout);
        progressPanel.setBorder(panelBorder);
        // Width is pinned at 450 pixels, the same for minimum, preferred and maximum. Height
        // prefers 126 pixels and may grow to 32767, so the vertical box layout can stretch the
        // column taller but never wider.
        progressPanel.setMaximumSize(new Dimension(450, 32767));
        progressPanel.setMinimumSize(new Dimension(450, 126));
        progressPanel.setOpaque(false);
        progressPanel.setPreferredSize(new Dimension(450, 126));
        // The Y axis stacks the single progressPanel vertically inside this panel.
        outerLayout.setAxis(BoxLayout.Y_AXIS);
        this.setOpaque(false);
        progressPanel.add(messageLabel);
        progressPanel.add(messagePanel);
        this.setLayout(outerLayout);
        messagePanel.add(detailArea, BorderLayout.CENTER);
        this.add(progressPanel, null);
    }

    /**
     * Adds text to what the area already shows instead of replacing it; onEnter is what clears it
     * back to the starting text.
     */
    public void appendDetail(String text) {
        detailArea.appendText(text);
    }

    @Override
    public void onEnter() {
        // While progress is shown, the user cannot go forward but can go back.
        controller.setNextEnabled(false);
        controller.setBackEnabled(true);
        detailArea.setText(StringResources.getText("activator.ProgressPanel.4"));
    }

    public void setMessage(String msg) {
        messageLabel.setText(msg);
    }

}
