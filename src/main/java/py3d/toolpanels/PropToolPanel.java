package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.license.FileUtil;
import app.ui.widgets.PaddedTextArea;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.LicenseManager;
import py3d.control.ActionButton;
import py3d.control.ArrowKeyButton;
import py3d.control.CompactButton;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

/**
 * Tool panel for a prop: image choice, carrier option and height above floor,
 * with a delete button on the right.
 */
public class PropToolPanel extends JPanel
{
	private ActionButton applyButton;
	private ControlPanel controller;
	
	private final ToolbarButton deleteButton = new ToolbarButton();
	private final ToolbarButton chooseImageButton = new ToolbarButton();
	private final CompactButton carriedBox = new CompactButton();
	private final StatusLabel heightLabel = new StatusLabel();
	private final ArrowKeyButton heightField = new ArrowKeyButton();
	private final StatusLabel unitsLabel = new StatusLabel();
	private final JPanel mainPanel = new JPanel();
	private final JPanel bottomPanel = new JPanel();
	private final JPanel heightPanel = new JPanel();
	private final JPanel carrierPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final StretchFlowLayout mainFlowLayout = new StretchFlowLayout();
	private final BorderLayout bottomLayout = new BorderLayout();
	private final BorderLayout carrierLayout = new BorderLayout();
	private final PaddedTextArea carrierText = new PaddedTextArea();
	private final BoxLayoutAdapter heightLayout = new BoxLayoutAdapter();
	private final Border containerBorder = BorderFactory.createEmptyBorder(3,3,3,3);
	private final JPanel spacerPanel = new JPanel();
	private final CompactButton showRelocationBox = new CompactButton();

	public PropToolPanel()
	{
		// The no-argument form leaves controller null, so any button, key or checkbox event fired
		// from this panel would throw a NullPointerException inside its listener.
		try
		{
			applyButton = new ActionButton();
			buildLayout();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public PropToolPanel(ControlPanel panel)
	{
		try
		{
			controller = panel;
			// The controller must be assigned before this line and before buildLayout, since the
			// apply button and needsCarrier both read it.
			applyButton = new ActionButton(controller);
			buildLayout();
			// Runs after buildLayout so the checkbox exists; lower license tiers never see the
			// relocation option.
			showRelocationBox.setVisible(needsCarrier());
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
		this.setBorder( containerBorder );
		this.setOpaque(false);
		this.setSize(new Dimension(215, 160));
		mainFlowLayout.setHgap(3);
		mainFlowLayout.setVgap(3);
		heightLabel.setText("Height above floor ");
		unitsLabel.setText(" yds (or mtrs)");
		spacerPanel.setOpaque(false);
		// Starts selected, but isRelocationShown still reports false when the box is hidden or the
		// license tier lacks carriers.
		showRelocationBox.setSelected(true);
		showRelocationBox.setOpaque(false);
		showRelocationBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				controller.fireBooleanEvent("ShowRelocation", showRelocationBox.isSelected());
			}
		});
		deleteButton.setText("Delete");
		deleteButton.setFixedWidth(70);

		deleteButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
                controller.fireZeroEvent("Delete");
			}
		});
		chooseImageButton.setText("Choose a Prop Image");

		chooseImageButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseImageFile(e);
			}
		});

		carriedBox.setOpaque(false);
		carriedBox.setText("");
		carriedBox.setVerticalAlignment(SwingConstants.TOP);
		carriedBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				controller.fireBooleanEvent("Carrier Used", carriedBox.isSelected() );
			}
		});

		heightField.setValue(0.0);
		heightField.setFixedWidth(30);
		heightField.addKeyListener(new KeyAdapter() 
		{
			public void keyReleased(KeyEvent ke)
			{
				// Fires on every key release, including arrow keys and partial entries, so
				// listeners see each intermediate height value.
				controller.fireFloatEvent("Height", getPropHeight());
			}
		});

		carrierText.setBorder(null);
		carrierText.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		carrierText.setOpaque(false);
		carrierText.setEditable(false);
		carrierText.setMargin(new Insets(0, 3, 0, 0));
		carrierText.setText("Prop is carried by a performer.\n(Drag the upper left corner of the prop to the performer chosen as its carrier.)");
		carrierText.setLineWrap(true);
		carrierText.setWrapStyleWord(true);
		carrierText.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Clicking the explanatory text acts like clicking the checkbox, so the "Carrier
				// Used" event fires from either place.
				toggleCarrier(e);
			}
		});

		carrierPanel.setLayout(carrierLayout);
		carrierPanel.setOpaque(false);
		carrierPanel.add(carriedBox, BorderLayout.WEST);
		carrierPanel.add(carrierText, BorderLayout.CENTER);

		heightPanel.setLayout(heightLayout);
		heightPanel.setOpaque(false);
		heightPanel.add(heightLabel);
		heightPanel.add(heightField);
		heightPanel.add(unitsLabel);
		heightPanel.add(spacerPanel);

		mainPanel.setLayout(mainFlowLayout);
		mainPanel.setOpaque(false);
		mainPanel.add(chooseImageButton);
		mainPanel.add(carrierPanel);
		mainPanel.add(heightPanel);

		bottomPanel.setLayout(bottomLayout);
		bottomPanel.setOpaque(false);

		bottomPanel.add(deleteButton, BorderLayout.EAST);
		bottomPanel.add(applyButton, BorderLayout.WEST);

		add(mainPanel, BorderLayout.CENTER);
		// Added last so the relocation option appears after the height row in the flow layout.
		mainPanel.add(showRelocationBox);
		showRelocationBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		showRelocationBox.setText("Show Relocation Handle");
		add(bottomPanel, BorderLayout.SOUTH);
	}
	/**
	 *  Decide if the tool panel should allow carriers.
	 **/
	private boolean needsCarrier()
	{
		// Either the interactive or the professional tier enables carriers; every other tier
		// returns false.
		if( controller.getApplication().getUpdater().hasEdition(LicenseManager.TIER_INTERACTIVE ) )
			return true;

		if( controller.getApplication().getUpdater().hasEdition(LicenseManager.TIER_PROFESSIONAL ) ) 
			return true;

		return false;
	}
	/**
	 * Display a file dialog box for the retrieval of an image file
	 */
	private void chooseImageFile(ActionEvent e)
	{
		FileDialog fd = new FileDialog(controller.getHost(), "Open 3D Prop Image File:", FileDialog.LOAD);
		ImageFileFilter imageFileFilter = new ImageFileFilter();
		fd.setFilenameFilter(imageFileFilter);
		// Opens in the preferred image directory rather than the dialog's default.
		fd.setDirectory(controller.getApplication().getPreferences().getImagesDir());
		fd.setVisible(true);

		// Assure that the file is valid
		String filename = fd.getFile();
		if( filename == null )
			return; // user canceled the dialog box

		// The native dialog may ignore the filename filter, so the extension is checked again
		// here; dir is unused by accept, hence null.
		if( !imageFileFilter.accept(null, filename) )
		{
			// this may occur if the user has enter a conventional file name, thereby bypassing the file name filter
			JOptionPane.showMessageDialog(controller.getHost(), imageFileFilter.getErrorMessage() );
			return;
		}

		// Switch to the new image
		filename = fd.getDirectory() + filename;
		// A name typed for a file that does not exist is dropped silently with no message.
		if( FileUtil.fileExists(filename) )
			controller.fireStringEvent("New Image", filename);
	}
	/**
	 *  Toggle the carrier checkbox in response to mouse clicks on the text label..
	 **/
	private void toggleCarrier(MouseEvent e)
	{
		// doClick toggles the selection and fires the action listeners, unlike setSelected.
		carriedBox.doClick();
	}
	/**
	 *  Sets the carried attribute of the PropToolPanel object
	 *
	 * @param b   The carried value
	 */
	public void setCarried(boolean b)
	{
		// setSelected fires no action event, so the controller is not told of programmatic
		// changes.
		carriedBox.setSelected(b);
	}
	/**
	 *  Gets the carried attribute of the PropToolPanel object
	 *
	 * @return    The carried value
	 */
	public boolean isCarried()
	{
		return carriedBox.isSelected();
	}
	/**
	 *	Returns true if the user wants the relocation handle to be displayed
	 *	This function ignores settings which are not applicable
	 **/
	public boolean isRelocationShown()
	{
		if( !this.needsCarrier() )
			return false; // shouldn't be showing it in this license tier

		// A hidden checkbox keeps its selected state, so visibility is checked first.
		return showRelocationBox.isVisible() ? showRelocationBox.isSelected() : false;
	}
	/**
	 *	Move focus to the height entry box
	 */
	public void focusHeight()
	{
		this.heightField.requestFocus();
	}
	/**
	 *	Return the height of the floating prop
	 */
	public float getPropHeight()
	{
		return heightField.getValue();
	}
	/**
	 *	Set the height of the floating prop
	 */
	public void setHeight(float height)
	{
		heightField.setValue(height);
	}

	/**
	 * 	This FilenameFilter accepts only files that end with
	 *	.jpg, .gif or .png.
	 */
	class ImageFileFilter implements FilenameFilter
	{
		/**
		 * 	Tests if a specified file should be included in a file list.
		 *
		 * @param dir 	the directory in which the file was found.
		 * @param name 	the name of the file.
		 * @return 	true if and only if the name should be included in the file list; false otherwise.
		 */
		public boolean accept(File dir, String name)
		{
			// Matching ignores case, so "PHOTO.PNG" passes; a name that is only ".jpg" also
			// passes.
			if( name == null )
				return false;
			boolean found = false;

			if( name.toLowerCase().endsWith(".jpg") )
				found = true;

			if( name.toLowerCase().endsWith(".gif") )
				found = true;

			if( name.toLowerCase().endsWith(".png") )
				found = true;

			return( found );
		}

		public String getErrorMessage()
		{
			return "The prop image file must be an image file with a suffix of 'jpg', 'gif' or 'png'.";
		}
	}
}
