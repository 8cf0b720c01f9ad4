/*
 * Modal or modeless dialog that asks for an account name and a number. OK and Cancel both hide the
 * dialog and record which was pressed in a flag. A caller shows it and then reads isConfirmed and
 * the two getters. Layout and listeners are built once in the constructor, and any exception there
 * is printed rather than thrown, leaving a possibly partial dialog.
 */
package app.assignment.ui;

import app.browser.config.StringResources;
import app.license.WindowUtil;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class NewAccountDialog extends JDialog 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays false unless OK is pressed; Cancel sets it back to false.
	 */
	private boolean confirmed = false;

	private JPanel mainPanel = new JPanel();
	private TextLabel nameLabel = new TextLabel();
	private JTextField nameField = new JTextField();
	private TextLabel numberLabel = new TextLabel();
	private JTextField numberField = new JTextField();
	private JButton cancelButton = new JButton();
	private JButton okButton = new JButton();
	private JPanel southPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private BorderLayout southLayout = new BorderLayout();
	private JPanel centerPanel = new JPanel();
	private StretchFlowLayout centerLayout = new StretchFlowLayout();
	private JPanel namePanel = new JPanel();
	private JPanel numberPanel = new JPanel();
	private BoxLayoutAdapter nameLayout = new BoxLayoutAdapter();
	private BoxLayoutAdapter numberLayout = new BoxLayoutAdapter();
	private BorderLayout mainLayout = new BorderLayout();

	public NewAccountDialog( Frame parent, String name, boolean modal )
	{
        super(parent, name, modal);
        
        try
        {
            this.initComponents();
            
    		// Applied after initComponents so the buttons it is given already exist and have their
    		// listeners.
    		WindowUtil.setup(parent, this);
    		WindowUtil.setup(this.getRootPane(), this.okButton, this.cancelButton);
    	}
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * Creates a modeless dialog with no parent and an empty title.
	 */
	public NewAccountDialog()
	{
        this(null, "", false);
    }

	/**
	 * The usual entry point: modal, so setVisible(true) blocks until OK or Cancel hides the
	 * dialog.
	 */
	public NewAccountDialog(Frame parent)
	{
        this(parent, StringResources.getString("NewAccountDialog.1"), true);
    }
	
	private void initComponents() throws Exception
	{
        this.setResizable(false);
        // Fixed at 344 by 164 and not resizable, so the two label and field rows and the button
        // bar must fit this size.
        this.setSize(new Dimension(344, 164));
        
        mainPanel.setLayout(mainLayout);

        nameLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        nameLabel.setPreferredSize(new Dimension(100, 15));
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setText(StringResources.getString("NewAccountDialog.3"));
        
        numberLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        numberLabel.setPreferredSize(new Dimension(100, 15));
        numberLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        numberLabel.setText(StringResources.getString("NewAccountDialog.5"));

        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        cancelButton.setFocusPainted(false);
        cancelButton.setText(StringResources.getString("common.Cancel"));
        cancelButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    onCancel(e);
                }
            }
        );
        
        okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        okButton.setFocusPainted(false);
        okButton.setText(StringResources.getString("NewAccountDialog.9"));
        okButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    onConfirm(e);
                }
            }
        );
        
        southPanel.setLayout(southLayout);
        centerPanel.setLayout(centerLayout);
        namePanel.setLayout(nameLayout);
        numberPanel.setLayout(numberLayout);
        this.getContentPane().add(mainPanel);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        centerPanel.add(namePanel);
        centerPanel.add(numberPanel);
        numberPanel.add(numberLabel);
        numberPanel.add(numberField);
        namePanel.add(nameLabel);
        namePanel.add(nameField);
        // Buttons sit on the right of the bottom strip while the two labelled rows fill the
        // centre.
        southPanel.add(buttonPanel, BorderLayout.EAST);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
    }

	void onConfirm( ActionEvent e )
	{
		this.confirmed = true;
		// Hiding rather than disposing keeps the fields readable through the getters after a modal
		// show returns.
		this.setVisible(false);
	}

	void onCancel( ActionEvent e )
	{
		this.confirmed = false;
		this.setVisible(false);
	}

	public boolean isConfirmed()
	{
		return this.confirmed;
	}
	
	/**
	 * Returned as typed, without trimming, so an empty or blank name reaches the caller unchanged.
	 */
	public String getAccountName()
	{
		return this.nameField.getText();
	}
	
	public String getNumber()
	{
		// Surrounding whitespace is trimmed; a blank or whitespace-only entry yields the fixed
		// default "00000" instead of an empty string.
		String number = this.numberField.getText().trim();
		if (number.length() == 0)
			number = "00000";
		return number;
	}

}
