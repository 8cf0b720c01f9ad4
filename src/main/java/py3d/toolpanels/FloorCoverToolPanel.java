/*
 * Builds a small Swing panel where the user picks a floor cover image, switches a carrier option
 * and types a transparency percentage, and passes each user action to the bound ControlPanel as a
 * named event. The delete button, image browser, carrier check box, clickable description and
 * transparency field each have a listener that calls fireZeroEvent, fireBooleanEvent,
 * fireFloatEvent or fireStringEvent with a fixed name such as "Delete", "Carrier Used",
 * "Transparency" or "New Image". The public getters and setters read and write the check box and
 * field directly, so the owner can restore saved values. All event firing goes through
 * controlPanel, which only the one-argument constructor sets.
 */
package py3d.toolpanels;

import app.license.FileUtil;
import app.ui.widgets.PaddedTextArea;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.ControlPanel;
import py3d.control.IntField;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Floor cover tool panel: image selection, carrier option and transparency.
 */

public class FloorCoverToolPanel extends JPanel
{	private ActionButton applyButton;
	/**
	 * Set only by the one-argument constructor; every listener and chooseImage call through this
	 * reference.
	 */
	private ControlPanel controlPanel;
	private final ToolbarButton deleteButton = new ToolbarButton();
	private final ToolbarButton browseButton = new ToolbarButton();
	private final CompactButton carrierCheck = new CompactButton();
	private final StatusLabel transparencyLabel = new StatusLabel();
	private final IntField transparencyField = new IntField();
	private final StatusLabel percentLabel = new StatusLabel();
	private final JPanel contentPanel = new JPanel();
	private final JPanel bottomPanel = new JPanel();
	private final JPanel sliderPanel = new JPanel();
	private final JPanel descriptionPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final StretchFlowLayout gridLayout = new StretchFlowLayout();
	private final BorderLayout bottomLayout = new BorderLayout();
	private final BorderLayout descriptionLayout = new BorderLayout();
	private final PaddedTextArea descriptionArea = new PaddedTextArea();
	private final BoxLayoutAdapter sliderLayout = new BoxLayoutAdapter();
	private final Border panelBorder = BorderFactory.createEmptyBorder(3,3,3,3);
	private final JPanel spacerPanel = new JPanel();

/**
 * Creates the panel without a control panel.
 */

public FloorCoverToolPanel()
{	super();
	// Any exception while building is printed and swallowed, so the constructor still returns,
	// possibly with a partly built panel.
	try
	{	applyButton = new ActionButton();
		buildUi();
	}
	catch (Exception exception)
	{	exception.printStackTrace();
	}
}
  
/**
 * Creates the panel bound to the given application.
 */

public FloorCoverToolPanel(ControlPanel controlPanel)
{	super();
	try
	{	this.controlPanel = controlPanel;
		// The apply button must exist before buildUi runs, because buildUi places it in the bottom
		// panel.
		applyButton = new ActionButton(this.controlPanel);
		buildUi();
	}
	catch (Exception exception)
	{	exception.printStackTrace();
	}
}

/**
 * Create and configure the panel.
 */

private void buildUi() throws Exception
{	descriptionArea.setBorder(null);
	setLayout(mainLayout);
	setSize(new Dimension(215, 135));
	deleteButton.setText(StringResources.getText("tools.FloorCoverTool.4"));
	deleteButton.setFixedWidth(70);
	// Only fires a parameterless "Delete" event; the panel itself removes nothing.
	deleteButton.addActionListener(new java.awt.event.ActionListener()
	{	public void actionPerformed(java.awt.event.ActionEvent event)
		{	controlPanel.fireZeroEvent("Delete");
		}
	});
	browseButton.setText(StringResources.getText("tools.FloorCoverTool.5"));
	browseButton.addActionListener(new java.awt.event.ActionListener()
	{	@Override
		public void actionPerformed(java.awt.event.ActionEvent event)
		{	chooseImage(event);
		}
	});
	carrierCheck.setOpaque(false);
	carrierCheck.setText("");
	carrierCheck.setVerticalAlignment(SwingConstants.TOP);
	carrierCheck.addActionListener(new java.awt.event.ActionListener()
	{	public void actionPerformed(java.awt.event.ActionEvent event)
		{	controlPanel.fireBooleanEvent("Carrier Used", carrierCheck.isSelected());
		}
	});
	transparencyLabel.setText(StringResources.getText("tools.FloorCoverTool.2") + " ");
	// Starts at 100, read as a percentage given the " %" label next to it.
	transparencyField.setValue(100);
	transparencyField.setColumns(30);
	// Fires on every key release, so partial input is sent too: typing 45 sends 4 and then 45.
	transparencyField.addKeyListener(new java.awt.event.KeyAdapter()
	{	public void keyReleased(java.awt.event.KeyEvent event)
		{	controlPanel.fireFloatEvent("Transparency", getTransparency());
		}
	});
	percentLabel.setText(" %");
	contentPanel.setLayout(gridLayout);
	bottomPanel.setLayout(bottomLayout);
	descriptionPanel.setLayout(descriptionLayout);
	descriptionArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
	descriptionArea.setOpaque(false);
	descriptionArea.setEditable(false);
	descriptionArea.setMargin(new java.awt.Insets(0, 3, 0, 0));
	descriptionArea.setText(StringResources.getText("tools.FloorCoverTool.1"));
	descriptionArea.setLineWrap(true);
	descriptionArea.setWrapStyleWord(true);
	// clicking the description toggles the carrier check box
	descriptionArea.addMouseListener(new java.awt.event.MouseAdapter()
	{	public void mouseClicked(java.awt.event.MouseEvent event)
		{	toggleCarrier(event);
		}
	});
	sliderPanel.setLayout(sliderLayout);
	gridLayout.setHgap(3);
	gridLayout.setVgap(3);
	setBorder(panelBorder);
	setOpaque(false);
	bottomPanel.setOpaque(false);
	contentPanel.setOpaque(false);
	descriptionPanel.setOpaque(false);
	sliderPanel.setOpaque(false);
	spacerPanel.setOpaque(false);
	// The check box sits to the west and the wrapped text fills the center, which is why a click
	// on the text is routed to toggleCarrier.
	descriptionPanel.add(carrierCheck, BorderLayout.WEST);
	descriptionPanel.add(descriptionArea, BorderLayout.CENTER);
	sliderPanel.add(transparencyLabel, null);
	sliderPanel.add( transparencyField, null);
	sliderPanel.add( percentLabel, null);
	sliderPanel.add( spacerPanel, null);
	contentPanel.add( browseButton, null);
	contentPanel.add( descriptionPanel, null);
	contentPanel.add( sliderPanel, null);
	bottomPanel.add( deleteButton, BorderLayout.EAST);
	// Apply sits at the left edge of the bottom row and delete at the right.
	bottomPanel.add( applyButton, BorderLayout.WEST);
	add( bottomPanel, BorderLayout.SOUTH);
	add( contentPanel, BorderLayout.CENTER);
}

/**
 * Opens a modal load dialog owned by the host window, starting in the images directory from the
 * document preferences. getFile returns null when the user cancels, which ends the method with no
 * event.
 */
private void chooseImage(ActionEvent event)
{	FileDialog imageDialog = new FileDialog(controlPanel.getHost(), StringResources.getText("tools.FloorCoverTool.7"), FileDialog.LOAD);
	ImageFileFilter filter = new ImageFileFilter();
	imageDialog.setFilenameFilter(filter);
	imageDialog.setDirectory(controlPanel.getDocument().getPreferences().getImagesDir());
	imageDialog.setVisible(true); 
	String fn = imageDialog.getFile();
	if ( fn == null) return;
	// The filter is checked again because a FileDialog may ignore its filename filter on some
	// platforms; accept does not use its file argument, so null is passed. A rejected name shows
	// the filter's message and stops.
	if (!filter.accept(null, fn) )
	{	JOptionPane.showMessageDialog(controlPanel.getHost(), filter.getErrorMessage());
		return;
	}
	// Joins the directory the dialog reports with the chosen name; FileUtil.isImageFile must also
	// pass, or the method ends without any message or event.
	fn = imageDialog.getDirectory() + fn;
	if (FileUtil.isImageFile(fn))
	{	controlPanel.fireStringEvent("New Image", fn);
	}
}

/**
 * doClick runs the check box's action listeners, so a click on the description both flips the
 * state and fires "Carrier Used", unlike setCarrierUsed.
 */
private void toggleCarrier(MouseEvent event)
{	carrierCheck.doClick();
}

public void setCarrierUsed(boolean use)
{	carrierCheck.setSelected(use);
}

public boolean isCarrierUsed()
{	return carrierCheck.isSelected();
}

public void focusTransparency()
{	transparencyField.requestFocus();
}

/**
 * The field value is rounded to a whole number and returned as a float, so a value of 37 comes
 * back as 37.0.
 */
public float getTransparency()
{	return Math.round(transparencyField.getValue());
}

/**
 * Writes the field only; the "Transparency" event comes solely from the key listener, so this call
 * does not send one.
 */
public void setTransparency(int transparency)
{	transparencyField.setValue(transparency);
}

/**
 * Matches names by their lower-cased ending: "Floor.PNG" and "tile.jpg" pass, while "tile.jpeg",
 * "tile.bmp" and a null name are rejected.
 */
class ImageFileFilter implements FilenameFilter
{	@Override
	public boolean accept(File file, String name)
	{	if (name == null) return false;
		boolean any = false;
		if (name.toLowerCase().endsWith(".jpg"))
		{	any = true;
		}
		if (name.toLowerCase().endsWith(".gif"))
		{	any = true;
		}
		if (name.toLowerCase().endsWith(".png"))
		{	any = true;
		}
		return any;
	}
 
	/**
	 * Shown by chooseImage when the chosen name does not pass accept.
	 */
	public String getErrorMessage()
	{	return StringResources.getText("tools.FloorCoverTool.6"); 
	}
}

}
