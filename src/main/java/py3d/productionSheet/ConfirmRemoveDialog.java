/*
 * A dialog that asks the user to confirm removing a number of page tabs, with a checkbox for
 * remembering the choice. The FrameStyle constructor makes it modal and styled. confirm(count)
 * then fills in the message, blocks while the dialog is open and returns whether Yes was pressed,
 * after which isRemembered reports the checkbox. The buttons only record the answer and hide the
 * dialog, so one instance can be asked again. The message sits in the center, Yes and No at the
 * bottom right, and the checkbox at the bottom left.
 */
package py3d.productionSheet;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.FrameStyle;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ConfirmRemoveDialog extends JDialog 
{
	/**
	 * The last answer. Only onYes sets it to true.
	 */
	private boolean confirmed = false;

	private JPanel mainPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();

	private JPanel bottomPanel = new JPanel();
	private JPanel messagePanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private BorderLayout bottomLayout = new BorderLayout();
	private AntialiasedButton noButton = new AntialiasedButton();
	private AntialiasedButton yesButton = new AntialiasedButton();
	private JPanel labelPanel = new JPanel();
	private StretchFlowLayout buttonLayout = new StretchFlowLayout();

	private TextLabel messageLabel = new TextLabel();
	
	private BoxLayoutAdapter labelLayout = new BoxLayoutAdapter();
	
	private Border messageBorder =  BorderFactory.createEmptyBorder(0, 5, 0, 5);
	
	/**
	 * The checkbox is not cleared by confirm, so a ticked box is still ticked the next time the
	 * dialog is shown.
	 */
	private CheckBox rememberCheckBox = new CheckBox();
	
	public ConfirmRemoveDialog(Frame owner, String title, boolean modal) 
	{
		super(owner, title, modal);
		// If initComponents throws, the exception is printed and the dialog stays partly built.
		try 
		{
		    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
		}
		catch (Exception ex) 
		{
		    ex.printStackTrace();
		}
	}
	
	public ConfirmRemoveDialog() 
	{
		// This instance has no owner and is not modal, so confirm on it returns before the user
		// can answer.
		this(new Frame(), "NewPageTabCount", false);
	}
	
	public ConfirmRemoveDialog(FrameStyle appStyle) 
	{
		// Passing modal as true is what makes setVisible inside confirm block until Yes, No or
		// close.
		this(appStyle.getFrame(), StringResources.getText("ConfirmRemovePageTab.1"), true);
	    setResizable(false);
	    setSize(new Dimension(375, 125));
	    
	    mainPanel.setBackground(appStyle.getBaseColor());
	    bottomPanel.setBackground(appStyle.getDarkColor());
		appStyle.attachDialog(this);
		// Yes and No are handed to WindowUtil.setDefaultButtons in that order.
		WindowUtil.setDefaultButtons(getRootPane(), yesButton, noButton);
	}

	private void initComponents() throws Exception 
	{
		
		mainPanel.setLayout(mainLayout);
		bottomPanel.setLayout(bottomLayout);
		noButton.setPreferredSize(new Dimension(100, 23));
		noButton.setFocusPainted(false);
		noButton.setText(StringResources.getText("ConfirmRemovePageTab.2"));
		noButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onNo(e);
			}
		});
		yesButton.setPreferredSize(new Dimension(100, 23));
		yesButton.setFocusPainted(false);
		yesButton.setText(StringResources.getText("ConfirmRemovePageTab.3"));
		yesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onYes(e);
			}
		});

		// Despite its name, buttonLayout lays out the message panel and centers the label.
		// buttonPanel keeps its default layout.
		messagePanel.setLayout(buttonLayout);
		// Placeholder text. confirm replaces it with the count message each time.
		messageLabel.setText(StringResources.getText("ConfirmRemovePageTab.4"));
		buttonLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		labelPanel.setLayout(labelLayout);
		messagePanel.setBorder(messageBorder);
		messagePanel.setOpaque(false);
		// Only the bottom strip gets a bevel. The message and button panels are transparent over
		// mainPanel's base color.
		bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		buttonPanel.setOpaque(false);
		labelPanel.setOpaque(false);
		
		rememberCheckBox.setOpaque(false);
		rememberCheckBox.setFocusPainted(false);
		rememberCheckBox.setText(StringResources.getText("ConfirmRemovePageTab.5"));
		
		getContentPane().add(mainPanel);
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);
		mainPanel.add(messagePanel, BorderLayout.CENTER);
		messagePanel.add(labelPanel);
		labelPanel.add(messageLabel);
		bottomPanel.add(buttonPanel, BorderLayout.EAST);
		buttonPanel.add(yesButton);
		buttonPanel.add(noButton);
		
		bottomPanel.add(rememberCheckBox, BorderLayout.WEST);  
		
	}

	public boolean isConfirmed() 
	{
		return confirmed;
	}
	
	public boolean isRemembered()
	{
		return rememberCheckBox.isSelected();
	}
	
	/**
	 * Count is placed between two localized fragments. Because the dialog is modal, setVisible
	 * returns only after it closes, and confirmed then holds the answer. confirmed is reset on
	 * each call, so closing the window instead returns false.
	 */
	public boolean confirm(int count)
	{
		confirmed = false;
		messageLabel.setText(StringResources.getText("ConfirmRemovePageTab.6") + count + 
				StringResources.getText("ConfirmRemovePageTab.7"));
		setVisible(true);
		return confirmed;
	}
	
	private void onYes(ActionEvent e) 
	{
		confirmed = true;
		// Hiding the dialog, rather than disposing it, ends the blocking setVisible in confirm and
		// keeps the dialog ready for reuse.
		setVisible(false);
	}

	private void onNo(ActionEvent e) 
	{
		// The answer is already false from confirm's reset, but No sets it again explicitly.
		confirmed = false;
		setVisible(false);
	}

}
