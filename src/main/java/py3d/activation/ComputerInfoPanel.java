/*
 * Builds a wizard page that asks what kind of computer is being activated and tells the owning
 * ActivatorDialog whether the user may move on. The page has two groups of three radio buttons and
 * two free-text fields. initComponents creates the widgets and puts a ChangeListener on every
 * radio button. It then assembles the nested panels and finally puts each trio into its own
 * ButtonGroup, so at most one choice per trio is selected. Every button change and every onEnter
 * call runs reportState, which enables Next once any button is selected. describeComputer later
 * reads the same widgets to build a short summary ending with the platform name.
 */
package py3d.activation;

import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;

public class ComputerInfoPanel extends BasePanel
{
	/**
	 * Owning dialog that receives the Next state. It stays null with the no-argument constructor,
	 * and reportState dereferences it, so button changes and onEnter need the ActivatorDialog
	 * constructor.
	 */
	private ActivatorDialog listener;
	// UI Elements
	private BorderLayout outerLayout = new BorderLayout();
	private JPanel contentPanel = new JPanel();
	private StretchFlowLayout contentLayout = new StretchFlowLayout();
	private JPanel detailsPanel = new JPanel();
	private TextLabel infoLabel = new TextLabel();
	private JPanel workTypePanel = new JPanel();
	private StretchFlowLayout workTypeLayout = new StretchFlowLayout();
	private JPanel deviceTypePanel = new JPanel();
	private BoxLayoutAdapter detailsLayout = new BoxLayoutAdapter();
	private StretchFlowLayout deviceTypeLayout = new StretchFlowLayout();
	private JPanel centerPanel = new JPanel();
	private BorderLayout centerLayout = new BorderLayout();
	/**
	 * Empty border with 20-pixel left and right insets, applied to contentPanel so the column
	 * keeps clear of the panel's side edges.
	 */
	private Border panelBorder = BorderFactory.createEmptyBorder(0, 20, 0, 20);
	private TextLabel titleLabel = new TextLabel();
	private AntialiasedRadioButton workstationBox = new AntialiasedRadioButton();
	private AntialiasedRadioButton desktopBox = new AntialiasedRadioButton();
	private AntialiasedRadioButton laptopBox = new AntialiasedRadioButton();
	private AntialiasedRadioButton towerBox = new AntialiasedRadioButton();
	private AntialiasedRadioButton labBox = new AntialiasedRadioButton();
	private AntialiasedRadioButton homeBox = new AntialiasedRadioButton();
	private PaddedTextArea noteArea = new PaddedTextArea();
	private JPanel fieldsPanel = new JPanel();
	private TextLabel secondLabel = new TextLabel();
	private JTextField secondField = new JTextField();
	private TextLabel firstLabel = new TextLabel();
	private JTextField firstField = new JTextField();
	private StretchFlowLayout fieldsLayout = new StretchFlowLayout();
	/**
	 * deviceGroup holds desktop, laptop and tower; typeGroup holds workstation, lab and home. Each
	 * group keeps at most one of its buttons selected.
	 */
	private ButtonGroup deviceGroup = new ButtonGroup();
	private ButtonGroup typeGroup = new ButtonGroup();

//----------------------------------------------------------------------------
	public ComputerInfoPanel()
	{
		// Any exception while building the UI is printed and swallowed, so construction still
		// returns a panel, possibly only partly assembled.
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
	public ComputerInfoPanel(ActivatorDialog listener)
	{
		try
		{
			// The listener is stored before initComponents runs, so it is already set when the
			// change listeners attached there first fire.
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
		// Elements
		noteArea.setBorder(null);
		// createNoteArea returns a new read-only, word-wrapping area. It replaces the field's
		// initial instance, and this new area is the one added to centerPanel below.
		noteArea = createNoteArea(StringResources.getText("activator.ComputerInfoPanel.0"));

		infoLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		infoLabel.setText(StringResources.getText("activator.ComputerInfoPanel.2"));
		// Each button's label comes from the string resources. The returned buttons replace the
		// field initializers' instances before any listener or group is attached, so only these
		// new buttons are wired, grouped and shown.
		workstationBox = createCheckBox(StringResources.getText("activator.ComputerInfoPanel.3"), 0);
		labBox = createCheckBox(StringResources.getText("activator.ComputerInfoPanel.4"), 0);
		homeBox = createCheckBox(StringResources.getText("activator.ComputerInfoPanel.5"), 0);
		desktopBox = createCheckBox(StringResources.getText("activator.ComputerInfoPanel.6"), 1);
		laptopBox = createCheckBox(StringResources.getText("activator.ComputerInfoPanel.7"), 1);
		towerBox = createCheckBox(StringResources.getText("activator.ComputerInfoPanel.8"), 1);

		detailsPanel.setLayout(detailsLayout);
		workTypePanel.setLayout(workTypeLayout);
		workTypeLayout.setVgap(0);
		deviceTypePanel.setLayout(deviceTypeLayout);
		deviceTypeLayout.setVgap(0);
		centerPanel.setLayout(centerLayout);
		titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
		titleLabel.setText(StringResources.getText("activator.ComputerInfoPanel.10"));
		// Caps the device trio at 100 pixels wide while leaving its height practically unlimited,
		// with a preferred size of 100 by 69; workTypePanel gets the same sizes below.
		deviceTypePanel.setMaximumSize(new Dimension(100, 32767));
		deviceTypePanel.setOpaque(false);
		deviceTypePanel.setPreferredSize(new Dimension(100, 69));
		secondLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		secondLabel.setText(StringResources.getText("activator.ComputerInfoPanel.12"));
		secondField.setFont(new java.awt.Font("Serif", java.awt.Font.BOLD, 12));
		secondField.setText("");
		firstLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		firstLabel.setText(StringResources.getText("activator.ComputerInfoPanel.16"));
		firstField.setFont(new java.awt.Font("Serif", java.awt.Font.BOLD, 12));
		firstField.setText("");
		fieldsPanel.setLayout(fieldsLayout);
		fieldsLayout.setVgap(0);
		workTypePanel.setMaximumSize(new Dimension(100, 32767));
		workTypePanel.setOpaque(false);
		workTypePanel.setPreferredSize(new Dimension(100, 69));
		detailsPanel.setMinimumSize(new Dimension(320, 75));
		detailsPanel.setOpaque(false);
		detailsPanel.setPreferredSize(new Dimension(369, 85));

		// Events
		desktopBox.addChangeListener(new javax.swing.event.ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent event)
			{
				onChange(event);
			}
		});
		laptopBox.addChangeListener(new javax.swing.event.ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent event)
			{
				onChange(event);
			}
		});
		workstationBox.addChangeListener(new javax.swing.event.ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent event)
			{
				onChange(event);
			}
		});
		labBox.addChangeListener(new javax.swing.event.ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent event)
			{
				onChange(event);
			}
		});
		towerBox.addChangeListener(new javax.swing.event.ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent event)
			{
				onChange(event);
			}
		});
		homeBox.addChangeListener(new javax.swing.event.ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent event)
			{
				onChange(event);
			}
		});

		// Containment tree
		setOpaque(false);
		contentPanel.setOpaque(false);
		centerPanel.setOpaque(false);
		towerBox.setOpaque(false);
		laptopBox.setOpaque(false);
		desktopBox.setOpaque(false);
		homeBox.setOpaque(false);
		labBox.setOpaque(false);
		workstationBox.setOpaque(false);
		fieldsPanel.setOpaque(false);
		workTypePanel.add(workstationBox);
		workTypePanel.add(labBox);
		workTypePanel.add(homeBox);
		deviceTypePanel.add(desktopBox);
		deviceTypePanel.add(laptopBox);
		deviceTypePanel.add(towerBox);
		fieldsPanel.add(firstLabel);
		fieldsPanel.add(firstField);
		fieldsPanel.add(secondLabel);
		fieldsPanel.add(secondField);
		// centerPanel puts the details block in the centre and the note beneath it. detailsPanel
		// holds the info label, device trio, work trio and the fields row, in that order.
		centerPanel.add(detailsPanel, BorderLayout.CENTER);
		centerPanel.add(noteArea, BorderLayout.SOUTH);
		detailsPanel.add(infoLabel, null);
		detailsPanel.add(deviceTypePanel, null);
		detailsPanel.add(workTypePanel, null);
		detailsPanel.add(fieldsPanel, null);
		// The column is centred, and the 20 pixel vertical gap separates the title
		// from the body.
		contentLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		contentLayout.setVgap(20);
		contentPanel.setBorder(panelBorder);
		contentPanel.setLayout(contentLayout);
		contentPanel.add(titleLabel);
		contentPanel.add(centerPanel);
		// The whole column sits in the CENTER of this panel's BorderLayout, so it takes all the
		// space the dialog gives the page.
		this.setLayout(outerLayout);
		this.add(contentPanel, BorderLayout.CENTER);

		// Button groups
		deviceGroup.add(desktopBox);
		deviceGroup.add(laptopBox);
		deviceGroup.add(towerBox);
		typeGroup.add(workstationBox);
		typeGroup.add(labBox);
		typeGroup.add(homeBox);
	}
	//----------------------------------------------------------------------------
	private PaddedTextArea createNoteArea(String text)
	{
		// Shared note style: italic 11-point text, transparent, not editable and not focusable,
		// with a 30-pixel left margin and word wrapping so the note fits the width the layout
		// gives it.
		PaddedTextArea noteArea = new PaddedTextArea(text);
		noteArea.setBorder(null);
		noteArea.setFont(new java.awt.Font("Dialog", java.awt.Font.ITALIC, 11));
		noteArea.setOpaque(false);
		noteArea.setEditable(false);
		noteArea.setFocusable(false);
		noteArea.setMargin(new java.awt.Insets(0, 30, 0, 0));
		noteArea.setLineWrap(true);
		noteArea.setWrapStyleWord(true);
		return (noteArea);
	}

	//----------------------------------------------------------------------------
	private AntialiasedRadioButton createCheckBox(String label, int type)
	{
		// Creates a non-focusable radio button with plain 11-point Dialog text and no focus ring.
		// The caller adds listeners and grouping.
		AntialiasedRadioButton checkBox;
		checkBox = new AntialiasedRadioButton(label);
		checkBox.setFocusPainted(false);
		checkBox.setFocusable(false);
		checkBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		return (checkBox);
	}

//===========================================================================
	//----------------------------------------------------------------------------
	private void reportState()
	{
		// Starts false and turns true if any of the six buttons is selected; the text fields play
		// no part. Inside a ButtonGroup a user click cannot clear a selection, so once Next is
		// enabled here it stays enabled.
		boolean state = false;
		if (workstationBox.isSelected())
			state = true;
		if (homeBox.isSelected())
			state = true;
		if (workstationBox.isSelected())
			state = true;
		if (labBox.isSelected())
			state = true;
		if (desktopBox.isSelected())
			state = true;
		if (laptopBox.isSelected())
			state = true;
		if (towerBox.isSelected())
			state = true;
		// Pushes the result to the dialog and switches blinking on every time, whether or not the
		// state changed.
		listener.setNextEnabled(state);
		listener.setBlinking(true);
	}
	//----------------------------------------------------------------------------
	private void onChange(ChangeEvent event)
	{
		reportState();
	}
	//----------------------------------------------------------------------------
	@Override
	public void onEnter()
	{
		// requestFocus does nothing in this class, so entering the page only refreshes the Next
		// state from the current selections.
		requestFocus();
		reportState();
	}
	//----------------------------------------------------------------------------
	@Override
	public void requestFocus()
	{
	}
		//----------------------------------------------------------------------------
	public String describeComputer()
	{
		// Builds a space-separated summary in fixed order: work-type tag, first field, second
		// field, device tag, then the os.name system property. Empty or all-space fields are
		// skipped after trimming. For example, with workstation and laptop selected, first field "
		// R12 " and second field empty, on Linux it gives "Wrk R12 Laptp Linux".
		StringBuffer buffer = new StringBuffer();
		if (workstationBox.isSelected())
			buffer.append("Wrk ");
		if (homeBox.isSelected())
			buffer.append("Hm ");
		if (labBox.isSelected())
			buffer.append("Lab ");
		String field1 = firstField.getText().trim();
		String field2 = secondField.getText().trim();
		if (field1.length() > 0)
			buffer.append(field1 + ' ');
		if (field2.length() > 0)
			buffer.append(field2 + ' ');
		if (desktopBox.isSelected())
			buffer.append("Dsktp ");
		if (laptopBox.isSelected())
			buffer.append("Laptp ");
		if (towerBox.isSelected())
			buffer.append("Towr ");
		buffer.append(System.getProperty("os.name"));
		return (buffer.toString());
	}
}
