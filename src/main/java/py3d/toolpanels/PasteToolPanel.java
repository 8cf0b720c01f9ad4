/*
 * Builds the panel for a paste-range tool: two mutually exclusive insert and overwrite toggles, an
 * invert option, two rebuild check boxes, range labels, and Accept and Cancel buttons. The
 * toggles, invert option and buttons fire named zero-argument events on the ControlPanel, and the
 * owner reads the current choices through isInsertMode, isInvertSelected, isRebuildBefore and
 * isRebuildAfter. The rebuild flags and the insert mode persist through the document's network
 * handler. The one-argument constructor loads them after buildUi, and Accept saves them before
 * firing its event. The toggle and info texts are placeholders until updateLabels fills in the
 * range numbers.
 */
package py3d.toolpanels;

import app.license.WindowUtil;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.CompactToggle;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;
import py3d.dialog3.RangeCounter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Tool panel for pasting a range, with insert/overwrite mode,
 * invert option and rebuild options.
 */

public class PasteToolPanel extends JPanel
{	private ControlPanel controlPanel;

	// Buttons , labels and related...
	private ActionButton acceptButton;
	private final ToolbarButton cancelButton = new ToolbarButton();
	private final StatusLabel rangeLabel = new StatusLabel();
	private final CompactButton invertCheck = new CompactButton();
	private final CompactToggle overwriteRadio = new CompactToggle();
	private final CompactToggle insertRadio = new CompactToggle();
	private final JPanel southPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final BorderLayout southLayout = new BorderLayout();
	private final JPanel centerPanel = new JPanel();
	/**
	 * Holds the insert and overwrite toggles so that selecting one clears the other.
	 */
	private final ButtonGroup modeGroup = new ButtonGroup();
	private final JPanel eastPanel = new JPanel();
	private final JPanel westPanel = new JPanel();
	private final StretchFlowLayout westLayout = new StretchFlowLayout();
	private final StretchFlowLayout centerLayout = new StretchFlowLayout();
	private final StretchFlowLayout eastLayout = new StretchFlowLayout();
	private final JPanel northPanel = new JPanel();
	private final BorderLayout northLayout = new BorderLayout();
	   /**
	    * Left inset for the center area, outer padding for the whole panel, and a gap below the
	    * top range label.
	    */
	   private final Border centerBorder = BorderFactory.createEmptyBorder(0,3,0,0);
	   private final Border panelBorder = BorderFactory.createEmptyBorder(3,3,3,3);
	   private final Border northBorder = BorderFactory.createEmptyBorder(0,0,3,0);
	private final JCheckBox rebuildBeforeBox = new JCheckBox();
	private final JCheckBox rebuildAfterBox = new JCheckBox();
	/**
	 * Shows the count of the range once updateLabels has run; until then it holds placeholder
	 * text.
	 */
	private final StatusLabel infoLabel =  new StatusLabel();

	/**
	 * Creates the panel without a control panel.
	 */
	
	public PasteToolPanel()
	{	super();
		// Exceptions are printed and swallowed here, so the object is still returned even when
		// building failed.
		try
		{	acceptButton = new ActionButton();
			buildUi();
		}
		catch (Exception exception)
		{	exception.printStackTrace();
		}
	}
  
	/**
	 * Creates the panel bound to the given application and restores the saved options.
	 */
	
	public PasteToolPanel(ControlPanel controlPanel)
	{	super();
		try
		{	this.controlPanel = controlPanel;
			acceptButton = new ActionButton(this.controlPanel);
			buildUi();
			// Runs after buildUi so the loaded values replace the initial states set there. The
			// rebuild keys are read from the "AllTools" section and the mode from
			// "PasteRangeTool", the same keys saveSettings writes, with true passed as the third
			// argument.
			rebuildBeforeBox.setSelected(this.controlPanel.getDocument().getNetworkHandler().getControlPanelBoolean("AllTools", "RebuildBefore", true));
			rebuildAfterBox.setSelected(this.controlPanel.getDocument().getNetworkHandler().getControlPanelBoolean("AllTools", "RebuildAfter", true));
			boolean insert = this.controlPanel.getDocument().getNetworkHandler().getControlPanelBoolean("PasteRangeTool", "Insert", true);
			insertRadio.setSelected(insert);
			// Both toggles are set from the one stored flag, so exactly one mode shows as chosen.
			overwriteRadio.setSelected(!insert);
		}
		catch (Exception exception)
		{	exception.printStackTrace();
		}
	}
	
    /**
     * Writes the current choices under the keys the constructor reads. Only the Accept listener
     * calls this, so Cancel leaves the stored values as they were.
     */
    private void saveSettings()
    {	controlPanel.getDocument().getNetworkHandler().setControlPanelBoolean("AllTools", "RebuildBefore", rebuildBeforeBox.isSelected());
		controlPanel.getDocument().getNetworkHandler().setControlPanelBoolean("AllTools", "RebuildAfter", rebuildAfterBox.isSelected());
		controlPanel.getDocument().getNetworkHandler().setControlPanelBoolean("PasteRangeTool", "Insert", insertRadio.isSelected());
	}
	
	/**
	 * Create and configure the panel.
	 */

	private void buildUi() throws Exception
	{	int width = 350;
		int height = 125;
		int high = 0;
		if (WindowUtil.isHighDpi())
		{	high = 30;
		}
		setSize(new Dimension(width+high, height+51));
		// The no-argument constructor leaves controlPanel null, so this call throws there; the
		// constructor's catch prints the trace and the panel is left only partly built.
		controlPanel.setSize(new Dimension(width + 3, height + 3 + controlPanel.getTopHeight()));
		setLayout(mainLayout);
		setBackground(Color.pink);
		setBorder(panelBorder);
		setOpaque(false);
		acceptButton.setPreferredWidth(100);
		acceptButton.setText(StringResources.getText("toolPanels.PasteToolPanel.0"));
		// Settings are saved before "Accept" is fired, so the stored choices already match the
		// panel state when that event is handled.
		acceptButton.addActionListener(new java.awt.event.ActionListener()
		{	public void actionPerformed(java.awt.event.ActionEvent event)
			{	saveSettings();
				controlPanel.fireZeroEvent("Accept");
			}
		});
		rangeLabel.setText(StringResources.getText("toolPanels.PasteRangeToolPanel.1"));
		rangeLabel.setHorizontalAlignment(SwingConstants.LEFT);
		cancelButton.setText(StringResources.getText("toolPanels.PasteToolPanel.10"));
		cancelButton.setFixedWidth(70);
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{	public void actionPerformed(java.awt.event.ActionEvent event)
			{	controlPanel.fireZeroEvent("Cancel");
			}
		});
		southPanel.setLayout(southLayout);
		centerPanel.setLayout(centerLayout);
		centerLayout.setVgap(0);
		westPanel.setLayout(westLayout);
		eastPanel.setLayout(eastLayout);
		eastLayout.setAlignment(FlowLayout.RIGHT);
		eastLayout.setHgap(0);
		eastLayout.setVgap(0);
		westLayout.setAlignment(FlowLayout.RIGHT);
		westLayout.setHgap(0);
		westLayout.setVgap(0);
		northPanel.setLayout(northLayout);
		centerPanel.setBorder(centerBorder);
		centerPanel.setOpaque(false);
		southPanel.setOpaque(false);
		northPanel.setBorder(northBorder);
		northPanel.setOpaque(false);
		westPanel.setOpaque(false);
		eastPanel.add(cancelButton);
		westPanel.add(acceptButton);
		southPanel.add( eastPanel, BorderLayout.EAST);
		southPanel.add( westPanel, BorderLayout.WEST);
		northPanel.add(rangeLabel, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);
		add(centerPanel, BorderLayout.CENTER);
		insertRadio.setOpaque(false);
		centerPanel.add(insertRadio, BorderLayout.SOUTH);
		// The mode is insert by default. The constructor that takes a control panel later overrides this
		// with the stored choice.
		insertRadio.setSelected(true);
		// Placeholder text that updateLabels replaces with the real range numbers.
		insertRadio.setText("<paste insert line>");
		// Clicking a mode toggle fires "Insert" or "Overwrite", and the group keeps only one of
		// them selected.
		insertRadio.addActionListener(new java.awt.event.ActionListener()
		{	public void actionPerformed(java.awt.event.ActionEvent event )
			{	controlPanel.fireZeroEvent("Insert");
			}
		});
		modeGroup.add(insertRadio);
		infoLabel.setText("New JLabel");
		centerPanel.add(infoLabel, null);
		overwriteRadio.setOpaque(false);
		centerPanel.add(overwriteRadio, BorderLayout.WEST);
		overwriteRadio.setText("<paste overwrite line>");
		overwriteRadio.addActionListener(new java.awt.event.ActionListener()
		{	@Override
			public void actionPerformed(java.awt.event.ActionEvent event)
			{	controlPanel.fireZeroEvent("Overwrite");
			}
		});
		modeGroup.add(overwriteRadio);
		invertCheck.setOpaque(false);
		centerPanel.add(invertCheck, BorderLayout.EAST);
		invertCheck.setText(StringResources.getText("toolPanels.PasteRangeToolPanel.2"));
		invertCheck.addActionListener(new java.awt.event.ActionListener()
		{	@Override
			public void actionPerformed(java.awt.event.ActionEvent event)
			{	controlPanel.fireZeroEvent("Invert");
			}
		});
		// The rebuild boxes fire no events; their state is read through the getters and stored
		// only when Accept is pressed.
		centerPanel.add(rebuildBeforeBox);
		rebuildBeforeBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
		rebuildBeforeBox.setOpaque(false);
		rebuildBeforeBox.setFocusPainted(false);
		rebuildBeforeBox.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		rebuildBeforeBox.setText(StringResources.getText("toolPanels.PasteRangeToolPanel.3"));
		centerPanel.add(rebuildAfterBox);
		rebuildAfterBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
		rebuildAfterBox.setOpaque(false);
		rebuildAfterBox.setFocusPainted(false);
		rebuildAfterBox.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 10));
		rebuildAfterBox.setText(StringResources.getText("toolPanels.PasteRangeToolPanel.4"));
		add(northPanel, BorderLayout.NORTH);
	}
 
	public void onShow()
	{
	}
	
	/**
	 * @return True for insert, false for overwrite
	 */
	
	public boolean isInsertMode()
	{	return insertRadio.isSelected();
	}
	
	/**
	 * Report if the Invert checkbox has been chosen.
	 * @return True if checked
	 */
	
	public boolean isInvertSelected()
	{	return invertCheck.isSelected();
	}

	public boolean isRebuildBefore()
	{	return rebuildBeforeBox.isSelected();
	}
	
	public boolean isRebuildAfter()
	{	return rebuildAfterBox.isSelected();
	}
	
	/**
	 * Update information text for the current range.
	 * @param start one end of the range
	 * @param end the other end of the range
	 * @param counter supplies the range text for the top label
	 */
	
	public void updateLabels(int start, int end, RangeCounter counter)
	{	int max = Math.max(start, end);
		int min = Math.min(start, end);
		// "xxx" and "yyy" are placeholders for the values filled in below
		String overwriteLine = StringResources.getText("toolPanels.PasteRangeToolPanel.5") + " xxx " +
				StringResources.getText("toolPanels.PasteRangeToolPanel.6") + " yyy " +
				StringResources.getText("toolPanels.PasteRangeToolPanel.7");
		overwriteLine = overwriteLine.replace("xxx", min + "");
		overwriteLine = overwriteLine.replace("yyy", max + "");
		overwriteRadio.setText(overwriteLine);
		String infoLine = StringResources.getText("toolPanels.PasteRangeToolPanel.8") + " xxx " + StringResources.getText("toolPanels.PasteRangeToolPanel.9");
		// The count is the difference of the ends: with ends 5 and 12 the info label reports 7.
		int count = max - min;
		infoLine = infoLine.replace("xxx", count + "");
		infoLabel.setText("  " + infoLine);
		String insertLine = StringResources.getText("toolPanels.PasteRangeToolPanel.10") + " xxx " + StringResources.getText("toolPanels.PasteRangeToolPanel.11") + " yyy";
		insertLine = insertLine.replace("xxx", min + "");
		insertLine = insertLine.replace("yyy", max + "");
		insertRadio.setText(insertLine);
		String rangeLine = StringResources.getText("toolPanels.PasteRangeToolPanel.12") + " xxx.";
		// The counter supplies the range text for the top label and is dereferenced here, so it
		// must not be null.
		rangeLine = rangeLine.replace("xxx", counter.rangeText());
		rangeLabel.setText(rangeLine);
	}

 }
