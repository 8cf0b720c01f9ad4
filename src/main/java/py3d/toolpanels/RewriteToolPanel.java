/*
 * Builds a panel with equalize, hole and cancel buttons and two red labels for an instruction and
 * a message. Each button sends a named zero-argument event to the ControlPanel passed to the
 * constructor. The owner chooses which action button is enabled with setHoleMode or
 * setEqualizeMode, and changes the message with setMessage.
 */
package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

/**
 * Tool panel with equalize and hole buttons, messages and a cancel button on the left.
 */
public class RewriteToolPanel extends JPanel
{
	/**
	 * Read only inside the button listeners. The one-argument constructor sets it before
	 * buildLayout; the no-argument constructor leaves it null.
	 */
	private ControlPanel controller;

	private final ToolbarButton equalizeButton = new ToolbarButton();
	private final ToolbarButton holeButton = new ToolbarButton();
	private final ToolbarButton cancelButton = new ToolbarButton();
	private final StatusLabel instructionLabel = new StatusLabel();
	private final StatusLabel messageLabel = new StatusLabel();
	private final JPanel contentPanel = new JPanel();
	private final JPanel buttonPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final StretchFlowLayout contentLayout = new StretchFlowLayout();
	private final BorderLayout buttonLayout = new BorderLayout();

	public RewriteToolPanel()
	{
		// Any exception from building the layout is printed and swallowed, so construction still
		// completes, possibly with a partly built panel.
		try
		{
			buildLayout();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public RewriteToolPanel(ControlPanel panel)
	{
		try
		{
			controller = panel;
			buildLayout();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Builds the components and layout of the panel.
	 *
	 * @exception Exception
	 */
	private void buildLayout() throws Exception
	{
		this.setLayout(mainLayout);
		this.setSize(new Dimension(180, 120));
		
		// Captions and label texts are looked up by StringResources key, so the words shown come
		// from that resource table rather than from this class.
		equalizeButton.setText(StringResources.getText("toolPanels.RewriteToolPanel.0"));

		equalizeButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				controller.fireZeroEvent("Equalize");
			}
		});
		
		holeButton.setText(StringResources.getText("toolPanels.RewriteToolPanel.2"));

		holeButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				controller.fireZeroEvent("Hole");
			}
		});

		cancelButton.setText(StringResources.getText("toolPanels.RewriteToolPanel.4"));
		cancelButton.setFixedWidth(70);
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				controller.fireZeroEvent("Cancel");
			}
		});
		instructionLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		instructionLabel.setForeground(Color.red);
		instructionLabel.setText(StringResources.getText("toolPanels.RewriteToolPanel.7"));
		
		messageLabel.setText(StringResources.getText("toolPanels.RewriteToolPanel.8"));
		messageLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
		messageLabel.setForeground(Color.red);
		
		contentPanel.setLayout(contentLayout);
		contentLayout.setVgap(2);
		buttonPanel.setLayout(buttonLayout);
		buttonPanel.setOpaque(false);
		contentPanel.setOpaque(false);
		this.setOpaque(false);
		contentPanel.add(instructionLabel);
		contentPanel.add(messageLabel);
		contentPanel.add(equalizeButton);
		contentPanel.add(holeButton);

		// In the BorderLayout, the south region holds the cancel row at its preferred height, and
		// the centre region gives the content panel all remaining space.
		add(buttonPanel, BorderLayout.SOUTH);
		add(contentPanel, BorderLayout.CENTER);

		// The cancel button can be added after buttonPanel is placed because Swing lays out the
		// children when the panel is validated.
		buttonPanel.add(cancelButton, BorderLayout.WEST);
	}

	/**
	 * Sets the hole Mode attribute of the RewriteToolPanel object
	 */
	public void setHoleMode()
	{
		// After either mode setter runs, exactly one action button is enabled; until one is
		// called, both stay enabled.
		equalizeButton.setEnabled(false);
		holeButton.setEnabled(true);
	}


	/**
	 * Sets the equalize Mode attribute of the RewriteToolPanel object
	 */
	public void setEqualizeMode()
	{
		equalizeButton.setEnabled(true);
		holeButton.setEnabled(false);
	}


	/**
	 * Sets the message attribute of the RewriteToolPanel object
	 *
	 * @param message  The new message value
	 */
	public void setMessage(String message)
	{
		// Replaces the bold red text loaded at build time from resource key 8.
		messageLabel.setText(message);
	}

}
