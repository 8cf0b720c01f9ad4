/*
 * A modal dialog that asks for a page number for a new page tab. It shows the valid range based on
 * the model's page count and disables OK while a tab for the typed number already exists.
 * showDialog sets the range label, clears and focuses the field, recomputes the OK state and
 * blocks until the dialog closes, returning the number or -1. Every key release checks the number
 * again against the model's page-tab table. A "use all" checkbox keeps its state between calls: if
 * it is ticked when the dialog opens, the cancel button gets different text, and Cancel clears the
 * box.
 */
package py3d.productionSheet;

import app.curve.Drill;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.IntegerField;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class NewPageTabDialog extends JDialog 
{

	/**
	 * Needed by showDialog and pageExists. Only the FrameStyle constructor sets it.
	 */
	private Drill model;
	
	/**
	 * Reset by showDialog. Only onOk sets it to true.
	 */
	private boolean confirmed = false;

	private JPanel mainPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();

	private JPanel bottomPanel = new JPanel();
	private JPanel centerPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private BorderLayout bottomLayout = new BorderLayout();
	private AntialiasedButton cancelButton = new AntialiasedButton();
	private AntialiasedButton okButton = new AntialiasedButton();
	private JPanel inputPanel = new JPanel();
	private StretchFlowLayout centerLayout = new StretchFlowLayout();

	private TextLabel countLabel = new TextLabel();
	private IntegerField countField = new IntegerField();
	private TextLabel rangeLabel = new TextLabel();
	
	private BoxLayoutAdapter inputLayout = new BoxLayoutAdapter();
	
	private Border centerBorder =  BorderFactory.createEmptyBorder(0, 5, 0, 5);
	
	private CheckBox useAllCheckBox = new CheckBox();
	
	public NewPageTabDialog(Frame owner, String title, boolean modal) 
	{
		super(owner, title, modal);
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
	
	public NewPageTabDialog() 
	{
		// Not modal and without a model, so showDialog on this instance fails at the model lookup.
		this(new Frame(), "NewPageTabCount", false);
	}
	
	public NewPageTabDialog(FrameStyle appStyle, Drill model) 
	{
		// modal as true makes the setVisible inside showDialog block until OK, Cancel or close.
		this(appStyle.getFrame(), StringResources.getText("productionSheet.NewPageTabCount.1"), true);
		this.model = model;
	    setResizable(false);
	    mainPanel.setBackground(appStyle.getBaseColor());
	    setSize(new Dimension(375, 125));
		appStyle.attachDialog(this);
		WindowUtil.setDefaultButtons(getRootPane(), okButton, cancelButton);
	}

	private void initComponents() throws Exception 
	{
		
		mainPanel.setLayout(mainLayout);
		bottomPanel.setLayout(bottomLayout);
		cancelButton.setPreferredSize(new Dimension(75, 23));
		cancelButton.setFocusPainted(false);
		cancelButton.setText(StringResources.getText("productionSheet.NewPageTabCount.2"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
			}
		});
		okButton.setPreferredSize(new Dimension(75, 23));
		okButton.setFocusPainted(false);
		okButton.setText(StringResources.getText("productionSheet.NewPageTabCount.3"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk(e);
			}
		});

		centerPanel.setLayout(centerLayout);
		countLabel.setText(StringResources.getText("productionSheet.NewPageTabCount.4"));
		
		// The width is held at 40 pixels, and the height is left free.
		countField.setMaximumSize(new Dimension(40, Integer.MAX_VALUE));
		countField.setPreferredSize(new Dimension(40, 20));
		// Initial text that clearInput replaces when showDialog runs.
		countField.setText("0");
		// Uses key release so the check sees the field's text after the keystroke has been
		// applied.
		countField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				onKeyReleased(e);
			}
		});
		
		centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		// Placeholder that showDialog replaces with the model's actual range.
		rangeLabel.setText("   (0..0)");
		inputPanel.setLayout(inputLayout);
		centerPanel.setBorder(centerBorder);
		centerPanel.setOpaque(false);
		bottomPanel.setOpaque(false);
		buttonPanel.setOpaque(false);
		inputPanel.setOpaque(false);
		
		useAllCheckBox.setOpaque(false);
		useAllCheckBox.setFocusPainted(false);
		useAllCheckBox.setText(StringResources.getText("productionSheet.NewPageTabCount.7"));
		// Ticking the box only sends focus back to the field. Callers read its state through
		// isAllSelected.
		useAllCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onFocusField(e);
			}
		});
		
		
		getContentPane().add(mainPanel);
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(inputPanel);
		inputPanel.add(countLabel);
		inputPanel.add(countField);
		inputPanel.add(rangeLabel);
		bottomPanel.add(buttonPanel, BorderLayout.EAST);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		bottomPanel.add(useAllCheckBox, BorderLayout.WEST);  
		
	}
	
	private void updateOkEnabled()
	{
		// OK is enabled only when no tab exists for the number. For example, if a tab for page 2
		// exists, typing 2 disables OK and typing 3 enables it.
		okButton.setEnabled(!pageExists(getCount()));
	}
	
	private void onKeyReleased(KeyEvent e)
	{
		updateOkEnabled();
	}
	
	private void onFocusField(ActionEvent e)
	{
		countField.requestFocus();
	}
	
	/**
	 * Depends on the sheet's findByValue returning null for a page that has no entry yet.
	 */
	private boolean pageExists(int pageCount)
	{
		if (model.getPtab().findByValue(pageCount) != null)
			return true;
		else
			return false;
	}
	
	public void clearInput()
	{
		countField.setText("");
		// Focus goes back to the field so the user can type straight away when the dialog opens.
		countField.requestFocus();
	}

	public boolean isConfirmed() 
	{
		return confirmed;
	}
	
	public boolean isAllSelected()
	{
		return useAllCheckBox.isSelected();
	}
	
	public int getCount()
	{
		return countField.getInt();
	}
	
	/**
	 * The range shown is 0 to pageCount-1, e.g. 5 pages show "(0..4)". updateOkEnabled runs after
	 * clearInput, so it checks the cleared field. The modal setVisible blocks until the dialog
	 * closes.
	 */
	public int showDialog()
	{
		rangeLabel.setText("  (0.." + (model.pageCount() - 1) + ")  ");
		confirmed = false;
		if (useAllCheckBox.isSelected())
		{
			// The cancel text is replaced only when the box is still ticked from an earlier use.
			cancelButton.setText(StringResources.getText("productionSheet.NewPageTabCount.11"));
		}
		
		clearInput();
		updateOkEnabled();
		
		setVisible(true);
		// -1 stands for cancel or close, which keeps it apart from any number in the 0-based
		// range.
		return confirmed ? getCount() : -1;
	}
	
	private void onOk(ActionEvent e) 
	{
		confirmed = true;
		setVisible(false);
	}

	private void onCancel(ActionEvent e) 
	{
		// Cancel also unticks use-all, so the next showDialog opens with it cleared.
		useAllCheckBox.setSelected(false);
		confirmed = false;
		setVisible(false);
	}

}
