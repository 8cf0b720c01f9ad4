/*
 * Builds a wizard page that collects a new account's login, full name and email, along with two
 * optional text fields, a role trio, a second trio of choices and an agreement checkbox. It tells
 * the owning ActivatorDialog whether Next may be enabled. The three main fields come from
 * createTextField, whose key listener runs validateFields on every key release. onEnter moves
 * focus to the login field and runs the same check. The two radio trios are not in ButtonGroups;
 * their action listeners instead clear the other buttons of the same trio. The getters, isAgreed
 * and describeAccount read the widgets afterwards to hand the entered data to the caller.
 */
package py3d.activation;

import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class NewAccountInfoPanel extends BasePanel
{
	/**
	 * Owning dialog. It stays null with the no-argument constructor, yet validateFields calls it,
	 * so key releases and onEnter need the ActivatorDialog constructor.
	 */
	private ActivatorDialog listener;
	// Elements
	private BorderLayout outerLayout = new BorderLayout();
	private JPanel contentPanel = new JPanel();
	private StretchFlowLayout contentLayout = new StretchFlowLayout();
	private JPanel loginPanel = new JPanel();
	private TextLabel loginLabel = new TextLabel();
	private JPanel namePanel = new JPanel();
	private TextLabel nameLabel = new TextLabel();
	private BorderLayout loginLayout = new BorderLayout();
	private BorderLayout nameLayout = new BorderLayout();
	private JPanel emailPanel = new JPanel();
	private TextLabel emailLabel = new TextLabel();
	private BorderLayout emailLayout = new BorderLayout();
	private JPanel optionsPanel = new JPanel();
	private TextLabel optionsLabel = new TextLabel();
	private JPanel osPanel = new JPanel();
	private StretchFlowLayout osLayout = new StretchFlowLayout();
	private JPanel rolePanel = new JPanel();
	private BoxLayoutAdapter optionsLayout = new BoxLayoutAdapter();
	private StretchFlowLayout roleLayout = new StretchFlowLayout();
	private JPanel detailsPanel = new JPanel();
	private BorderLayout detailsLayout = new BorderLayout();
	private Border panelBorder = BorderFactory.createEmptyBorder(0, 20, 0, 20);
	private TextLabel titleLabel = new TextLabel();
	private JPanel agreePanel = new JPanel();
	private TextLabel agreeLabel = new TextLabel();
	private BoxLayoutAdapter agreeLayout = new BoxLayoutAdapter();
	private CheckBox agreeBox = new CheckBox();
	private AntialiasedRadioButton osOptionA = new AntialiasedRadioButton();
	private AntialiasedRadioButton roleOptionA = new AntialiasedRadioButton();
	private AntialiasedRadioButton roleOptionB = new AntialiasedRadioButton();
	private AntialiasedRadioButton roleOptionC = new AntialiasedRadioButton();
	private AntialiasedRadioButton osOptionB = new AntialiasedRadioButton();
	private AntialiasedRadioButton osOptionC = new AntialiasedRadioButton();
	private PaddedTextArea loginHint = new PaddedTextArea();
	private PaddedTextArea nameHint = new PaddedTextArea();
	private PaddedTextArea emailHint = new PaddedTextArea();
	private PaddedTextArea detailsNoteArea = new PaddedTextArea();
	/**
	 * An instance method creates these fields during field initialization, before the constructor
	 * body sets listener. This works because createTextField only touches its local field, and its
	 * key listener reaches listener only later, when a key is released.
	 */
	private JTextField nameField = createTextField();
	private JTextField loginField = createTextField();
	private JTextField emailField = createTextField();
	private JPanel modelPanel = new JPanel();
	private TextLabel modelLabel = new TextLabel();
	private JTextField modelField = new JTextField();
	private TextLabel serialLabel = new TextLabel();
	private JTextField serialField = new JTextField();
	private StretchFlowLayout modelLayout = new StretchFlowLayout();

//----------------------------------------------------------------------------
	public NewAccountInfoPanel()
	{
		// Build failures are printed, not rethrown, so the caller still gets a panel even if some
		// widgets were never added.
		try
		{
			initComponents();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
//----------------------------------------------------------------------------
	public NewAccountInfoPanel(ActivatorDialog listener)
	{
		try
		{
			this.listener = listener;
			initComponents();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

//===========================================================================
	//----------------------------------------------------------------------------
	private void initComponents()
	throws Exception
	{
		// Components
		loginHint.setBorder(null);
		nameHint.setBorder(null);
		emailHint.setBorder(null);
		detailsNoteArea.setBorder(null);
		loginLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		loginLabel.setText(StringResources.getText("activator.NewAccountInfoPanel2.1"));
		loginField.setText("");
		nameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		nameLabel.setText(StringResources.getText("activator.NewAccountInfoPanel2.4"));
		// createNoteArea returns new read-only, wrapping areas that replace the initializer
		// instances. These replacements are the ones placed below, each beneath its own field.
		loginHint = createNoteArea(StringResources.getText("activator.NewAccountInfoPanel2.5"));
		nameHint = createNoteArea(StringResources.getText("activator.NewAccountInfoPanel2.6"));
		emailHint = createNoteArea(StringResources.getText("activator.NewAccountInfoPanel2.7"));
		detailsNoteArea = createNoteArea(StringResources.getText("activator.NewAccountInfoPanel2.8"));
		loginPanel.setLayout(loginLayout);
		nameField.setText("");
		namePanel.setLayout(nameLayout);
		emailLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		emailLabel.setText(StringResources.getText("activator.NewAccountInfoPanel2.11"));
		emailPanel.setLayout(emailLayout);
		optionsLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		optionsLabel.setText(StringResources.getText("activator.NewAccountInfoPanel2.13"));
		// Type 0 wires a button to onOsChanged and type 1 to onRoleChanged. The returned buttons
		// replace the initializer instances, so only these carry listeners.
		osOptionA = createRadioButton(StringResources.getText("activator.NewAccountInfoPanel2.14"), 0);
		osOptionB = createRadioButton(StringResources.getText("activator.NewAccountInfoPanel2.15"), 0);
		osOptionC = createRadioButton(StringResources.getText("activator.NewAccountInfoPanel2.16"), 0);
		roleOptionA = createRadioButton(StringResources.getText("activator.NewAccountInfoPanel2.17"), 1);
		roleOptionB = createRadioButton(StringResources.getText("activator.NewAccountInfoPanel2.18"), 1);
		roleOptionC = createRadioButton(StringResources.getText("activator.NewAccountInfoPanel2.19"), 1);
		optionsPanel.setLayout(optionsLayout);
		osPanel.setLayout(osLayout);
		osLayout.setVgap(0);
		rolePanel.setLayout(roleLayout);
		roleLayout.setVgap(0);
		detailsPanel.setLayout(detailsLayout);
		titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
		titleLabel.setText(StringResources.getText("activator.NewAccountInfoPanel2.21"));
		agreePanel.setLayout(agreeLayout);
		agreeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		agreeLabel.setText(StringResources.getText("activator.NewAccountInfoPanel2.23"));
		agreeBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		agreeBox.setOpaque(false);
		agreeBox.setFocusPainted(false);
		// The agreement box starts checked, so isAgreed returns true unless the user clears it.
		agreeBox.setSelected(true);
		agreeBox.setText(StringResources.getText("activator.NewAccountInfoPanel2.25"));
		// Both trio panels are capped at 100 pixels wide with practically unlimited height and
		// prefer 100 by 69; osPanel gets the same sizes below.
		rolePanel.setMaximumSize(new Dimension(100, 32767));
		rolePanel.setOpaque(false);
		rolePanel.setPreferredSize(new Dimension(100, 69));
		modelLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		modelLabel.setText("Model:");
		modelField.setFont(new java.awt.Font("Serif", java.awt.Font.BOLD, 12));
		modelField.setText("");
		serialLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		serialLabel.setText(StringResources.getText("activator.NewAccountInfoPanel2.31"));
		serialField.setFont(new java.awt.Font("Serif", java.awt.Font.BOLD, 12));
		serialField.setText("");
		modelPanel.setLayout(modelLayout);
		modelLayout.setVgap(0);
		osPanel.setMaximumSize(new Dimension(100, 32767));
		osPanel.setOpaque(false);
		osPanel.setPreferredSize(new Dimension(100, 69));

		// Containment tree
		setOpaque(false);
		contentPanel.setOpaque(false);
		loginPanel.setOpaque(false);
		namePanel.setOpaque(false);
		emailPanel.setOpaque(false);
		detailsPanel.setOpaque(false);
		optionsPanel.setOpaque(false);
		roleOptionC.setOpaque(false);
		roleOptionB.setOpaque(false);
		roleOptionA.setOpaque(false);
		osOptionA.setOpaque(false);
		osOptionB.setOpaque(false);
		osOptionC.setOpaque(false);
		modelPanel.setOpaque(false);
		agreePanel.setOpaque(false);
		osPanel.add(osOptionA);
		osPanel.add(osOptionB);
		osPanel.add(osOptionC);
		// Each of the login, name and email rows uses a BorderLayout: label on the west, field
		// filling the centre and its hint underneath.
		loginPanel.add(loginHint, BorderLayout.SOUTH);
		loginPanel.add(loginField, BorderLayout.CENTER);
		loginPanel.add(loginLabel, BorderLayout.WEST);
		namePanel.add(nameHint, BorderLayout.SOUTH);
		namePanel.add(nameField, BorderLayout.CENTER);
		namePanel.add(nameLabel, BorderLayout.WEST);
		emailPanel.add(emailField, BorderLayout.CENTER);
		emailPanel.add(emailHint, BorderLayout.SOUTH);
		emailPanel.add(emailLabel, BorderLayout.WEST);
		rolePanel.add(roleOptionA);
		rolePanel.add(roleOptionB);
		rolePanel.add(roleOptionC);
		// The serial pair is placed before the model pair, and describeAccount also appends the
		// serial text first.
		modelPanel.add(serialLabel);
		modelPanel.add(serialField);
		modelPanel.add(modelLabel);
		modelPanel.add(modelField);
		// optionsPanel holds the label, role trio, second trio and the serial and model row, in
		// that order, with the details note below it.
		detailsPanel.add(optionsPanel, BorderLayout.CENTER);
		detailsPanel.add(detailsNoteArea, BorderLayout.SOUTH);
		optionsPanel.add(optionsLabel, null);
		optionsPanel.add(rolePanel, null);
		optionsPanel.add(osPanel, null);
		optionsPanel.add(modelPanel, null);
		contentLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		// A 6-pixel vertical gap separates the title, the three input rows, the details block and
		// the agreement row, all in one centred column.
		contentLayout.setVgap(6);
		contentPanel.setBorder(panelBorder);
		contentPanel.setLayout(contentLayout);
		contentPanel.add(titleLabel);
		contentPanel.add(loginPanel);
		contentPanel.add(namePanel);
		contentPanel.add(emailPanel);
		contentPanel.add(detailsPanel);
		contentPanel.add(agreePanel);
		agreePanel.add(agreeLabel);
		agreePanel.add(agreeBox);
		setLayout(outerLayout);
		this.add(contentPanel, BorderLayout.CENTER);
	}
	//----------------------------------------------------------------------------
	private PaddedTextArea createNoteArea(String text)
	{
		PaddedTextArea area = new PaddedTextArea(text);
		area.setBorder(null);
		area.setFont(new java.awt.Font("Dialog", java.awt.Font.ITALIC, 11));
		area.setOpaque(false);
		area.setEditable(false);
		area.setFocusable(false);
		area.setMargin(new java.awt.Insets(0, 30, 0, 0));
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		return (area);
	}
	//----------------------------------------------------------------------------
	private AntialiasedRadioButton createRadioButton(String label, int type)
	{
		AntialiasedRadioButton radioButton;
		radioButton = new AntialiasedRadioButton(label);
		radioButton.setFocusPainted(false);
		radioButton.setFocusable(false);
		radioButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		// Any type other than 1 is routed to onOsChanged.
		if (type == 1)  // Role option
			radioButton.addActionListener(new java.awt.event.ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					onRoleChanged(event);
				}
			});
		else
			radioButton.addActionListener(new java.awt.event.ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					onOsChanged(event);
				}
			});
		return (radioButton);
	}
	//----------------------------------------------------------------------------
	private JTextField createTextField()
	{
		JTextField field = new JTextField();
		// Each text field gets 14-point bold Serif and its own key listener. Validation runs on
		// key release, after the typed character is already in the document, so the check sees the
		// updated text.
		field.setFont(new java.awt.Font("Serif", java.awt.Font.BOLD, 14));
		field.addKeyListener(new java.awt.event.KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent event)
			{
				validateFields();
			}
		});
		return (field);
	}

//===========================================================================
	//----------------------------------------------------------------------------
	private void onRoleChanged(ActionEvent event)
	{
		// Without a ButtonGroup, this keeps the trio exclusive: each button is selected only if it
		// raised the event, so clicking B clears A and C. Clicking an already selected button
		// toggles it off, but this handler then sets it back on.
		roleOptionA.setSelected(event.getSource().equals(roleOptionA));
		roleOptionB.setSelected(event.getSource().equals(roleOptionB));
		roleOptionC.setSelected(event.getSource().equals(roleOptionC));
	}
	//----------------------------------------------------------------------------
	private void onOsChanged(ActionEvent event)
	{
		// Same exclusivity for the second trio. The order of the three calls does not matter,
		// since each result depends only on the event source.
		osOptionA.setSelected(event.getSource().equals(osOptionA));
		osOptionC.setSelected(event.getSource().equals(osOptionC));
		osOptionB.setSelected(event.getSource().equals(osOptionB));
	}
	//----------------------------------------------------------------------------
	private void validateFields()
	{
		// Next is enabled only when login, name and email each hold at least one character,
		// measured on the raw, untrimmed text. The agreement box and radio buttons play no part.
		// Blinking is set on every call, so it happens on each key release.
		boolean state = true;
		if (loginField.getText().length() == 0)
			state = false;
		if (nameField.getText().length() == 0)
			state = false;
		if (emailField.getText().length() == 0)
			state = false;
		listener.setNextEnabled(state);
		listener.setBlinking(true);
	}
	//----------------------------------------------------------------------------
	@Override
	public void onEnter()
	{
		requestFocus();
		validateFields();
	}
	//----------------------------------------------------------------------------
	@Override
	public void requestFocus()
	{
		// Entering the page puts keyboard focus in the login field, the first input row.
		loginField.requestFocus();
	}
		//----------------------------------------------------------------------------
		//----------------------------------------------------------------------------
	public String getFullName()
	{
		// Getters return trimmed text, so leading and trailing spaces are dropped and an all-space
		// entry gives an empty string.
		return (nameField.getText().trim());
	}
	//----------------------------------------------------------------------------
	public String getLoginName()
	{
		return (loginField.getText().trim());
	}
	//----------------------------------------------------------------------------
	public String getEmail()
	{
		return (emailField.getText().trim());
	}
	//----------------------------------------------------------------------------
	public boolean isAgreed()
	{
		return (agreeBox.isSelected());
	}
	//----------------------------------------------------------------------------
	public String describeAccount()
	{
		// Builds the summary in fixed order: the resource text for the selected option of the
		// second trio (checked A, C, B), the trimmed serial and model fields each followed by a
		// space, the resource text for the selected role, then the os.name property. Resource
		// texts are appended as they are, with no separator added. For example, with nothing
		// selected, serial " X9 " and model empty, on Linux the result is "X9 Linux".
		StringBuffer buffer = new StringBuffer();
		if (osOptionA.isSelected())
			buffer.append(StringResources.getText("activator.NewAccountInfoPanel2.37"));
		if (osOptionC.isSelected())
			buffer.append(StringResources.getText("activator.NewAccountInfoPanel2.38"));
		if (osOptionB.isSelected())
			buffer.append(StringResources.getText("activator.NewAccountInfoPanel2.39"));
		String field1 = serialField.getText().trim();
		String field2 = modelField.getText().trim();
		if (field1.length() > 0)
			buffer.append(field1 + ' ');
		if (field2.length() > 0)
			buffer.append(field2 + ' ');
		if (roleOptionA.isSelected())
			buffer.append(StringResources.getText("activator.NewAccountInfoPanel2.40"));
		if (roleOptionB.isSelected())
			buffer.append(StringResources.getText("activator.NewAccountInfoPanel2.41"));
		if (roleOptionC.isSelected())
			buffer.append(StringResources.getText("activator.NewAccountInfoPanel2.42"));
		buffer.append(System.getProperty("os.name")); // Append platform
		return (buffer.toString());
	}
}
