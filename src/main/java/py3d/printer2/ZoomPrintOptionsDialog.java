/*
 * Shows print option check boxes with OK and Cancel buttons, and converts between the boxes and a
 * short letter string. The options constructor preselects boxes from the letters in its argument,
 * and getPrintOptions writes them back as 'P' followed by letters for the selected shrink, title
 * and legend boxes. Both buttons only store the cancelled flag and hide the dialog, so a caller
 * reads the flag and options once the dialog is hidden.
 */
package py3d.printer2;

import py3d.app.StringResources;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ZoomPrintOptionsDialog extends JDialog {
	
	private JPanel contentPanel = new JPanel();
	private TextLabel headerLabel = new TextLabel();
	private CheckBox printCheck = new CheckBox();
	private CheckBox pageCheck = new CheckBox();
	private CheckBox shrinkCheck = new CheckBox();
	private CheckBox titleCheck = new CheckBox();
	private AntialiasedButton okButton = new AntialiasedButton();
	private AntialiasedButton cancelButton = new AntialiasedButton();
	private CheckBox legendCheck = new CheckBox();
	private boolean cancelled = false;
	private JPanel southPanel = new JPanel();
	private JPanel checkPanel = new JPanel();
	private BorderLayout borderLayout = new BorderLayout();
	private StretchFlowLayout flowLayout = new StretchFlowLayout();
	private JPanel eastPanel = new JPanel();
	private BorderLayout southLayout = new BorderLayout();

	public ZoomPrintOptionsDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		try {
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			buildUI();
            // pack runs after buildUI so the size covers all components, and before
            // WindowUtil.center so the dialog already has its final size.
            pack();
            WindowUtil.center(parent, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public ZoomPrintOptionsDialog() {
			this(null, "", false);
		}

	public ZoomPrintOptionsDialog(Frame parent, String options) {
		this(parent, StringResources.getText("printer.ZoomPrintOptionsDialog.1"), true);
		// Letters are matched case-insensitively: "sl" becomes "SL", which checks shrink and
		// legend and leaves title unchecked. The page box is always checked here, and no letter
		// sets the print box, which buildUI already selects.
		options = options.toUpperCase();
		pageCheck.setSelected(true);		
		shrinkCheck.setSelected(options.indexOf('S') != -1);
		titleCheck.setSelected(options.indexOf('T') != -1);
		legendCheck.setSelected(options.indexOf('L') != -1);
	}
	
    /**Component initialization.*/
    private void buildUI() throws Exception  {
    	contentPanel.setLayout(borderLayout);
        headerLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        headerLabel.setText(StringResources.getText("printer.ZoomPrintOptionsDialog.3"));
        printCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        printCheck.setFocusPainted(false);
        printCheck.setSelected(true);
        printCheck.setText(StringResources.getText("printer.ZoomPrintOptionsDialog.5"));
        pageCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        pageCheck.setFocusPainted(false);
        // The left inset of 20 sets each sub-option in from the print box, which keeps its default
        // margin.
        pageCheck.setMargin(new Insets(2, 20, 2, 2));
        pageCheck.setSelected(true);
        pageCheck.setText(StringResources.getText("printer.ZoomPrintOptionsDialog.7"));
        pageCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onPageClicked(e);
            }
        });
        shrinkCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        shrinkCheck.setFocusPainted(false);
        shrinkCheck.setMargin(new Insets(2, 20, 2, 2));
        shrinkCheck.setText(StringResources.getText("printer.ZoomPrintOptionsDialog.9"));
        titleCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        titleCheck.setFocusPainted(false);
        titleCheck.setMargin(new Insets(2, 20, 2, 2));
        titleCheck.setText(StringResources.getText("printer.ZoomPrintOptionsDialog.11"));
        okButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        okButton.setPreferredSize(new Dimension(70, 23));
        okButton.setFocusPainted(false);
        okButton.setText(StringResources.getText("printer.ZoomPrintOptionsDialog.13"));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOkClicked(e);
            }
        });
        cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        cancelButton.setPreferredSize(new Dimension(70, 23));
        cancelButton.setFocusPainted(false);
        cancelButton.setText(StringResources.getText("printer.ZoomPrintOptionsDialog.15"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancelClicked(e);
            }
        });
        legendCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        legendCheck.setFocusPainted(false);
        legendCheck.setMargin(new Insets(2, 20, 2, 2));
        legendCheck.setText(StringResources.getText("printer.ZoomPrintOptionsDialog.17"));
        checkPanel.setLayout(flowLayout);
        southPanel.setLayout(southLayout);
        flowLayout.setVgap(0);
        // contentBorder is declared at the end of the class, but field initializers run before the
        // constructor body calls buildUI, so it is already set here.
        contentPanel.setBorder(contentBorder);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        eastPanel.add(okButton);
        eastPanel.add(cancelButton);
        checkPanel.add(headerLabel);
        checkPanel.add(printCheck);
        checkPanel.add(pageCheck);
        checkPanel.add(legendCheck);
        checkPanel.add(shrinkCheck);
        checkPanel.add(titleCheck);
        contentPanel.add(checkPanel, BorderLayout.CENTER);
        contentPanel.add(southPanel, BorderLayout.SOUTH);
        // Placing the button panel at EAST of the south panel puts OK and Cancel at the bottom
        // right.
        southPanel.add(eastPanel, BorderLayout.EAST);
    }

    void onPageClicked(ActionEvent e) {
    	// Re-selects the box after every click, so the user cannot clear it; its state is not part
    	// of getPrintOptions.
    	pageCheck.setSelected(true);
    }
    
    void onOkClicked(ActionEvent e) {
    	cancelled = true;
    	setVisible(false);
    }

    void onCancelClicked(ActionEvent e) {
    	cancelled = false;
    	setVisible(false);
    }

    public String getPrintOptions() {
    	// With printing off the result is empty, with no 'P'. With shrink and legend checked it is
    	// "PSL", and with all three it is "PSTL", always in S, T, L order.
    	if (!printCheck.isSelected()) return "";
    	StringBuffer buf = new StringBuffer();
    	buf.append('P');
    	if (shrinkCheck.isSelected()) buf.append('S');
    	if (titleCheck.isSelected()) buf.append('T');
    	if (legendCheck.isSelected()) buf.append('L');
    	return buf.toString();
    }
    
    public boolean isCancelled() {
    	return cancelled;
    }

    private Border contentBorder = BorderFactory.createEmptyBorder(5, 0, 0, 0);

 }
