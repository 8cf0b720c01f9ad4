/*
 * A Swing side panel where the user picks an image, chooses one of 22 shape rows, enters a height
 * and sets carrier and relocation options. Each change goes to a ControlPanel as a named event
 * such as "Image Shape Changed", "Height", "New Image" or "Carrier Used". The selected combo row
 * is the central state: getShapeCode, getRelocationType and getPropHeight all derive their results
 * from its index, and rows 0 and 1 are the height-less rows. setShapeAndHeight pushes a shape code
 * and height in from outside while suppressUpdates keeps the combo listener from echoing them
 * back. updateLayout stores the isCompact and hasAlternate flags that setCarrierMode later reads
 * to choose visible sub-panels and the action-button label, so setCarrierMode reflects whatever
 * the last updateLayout call left, or false for both before any call.
 */
package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.license.FileUtil;
import app.ui.widgets.PaddedTextArea;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.ArrowKeyButton;
import py3d.control.CompactButton;
import py3d.control.CompactComboBox;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

public class PropsToolPanel extends JPanel
{
    /**
     * Combo rows in display order, 22 of them, 0 to 21. The array position is the row index that
     * the ITEM_ constants name. The keys are not in numeric order at the end: row 17 uses key 56
     * and row 21 uses key 52, and the shape-code methods pair shape 72 with row 17 and shape 68
     * with row 21.
     */
    private final String[] labelKeys =
    { StringResources.getText("toolPanels.PropsToolPanelV7.0"),
        StringResources.getText("toolPanels.PropsToolPanelV7.1"),
        StringResources.getText("toolPanels.PropsToolPanelV7.2"),
        StringResources.getText("toolPanels.PropsToolPanelV7.3"),
        StringResources.getText("toolPanels.PropsToolPanelV7.4"),
        StringResources.getText("toolPanels.PropsToolPanelV7.5"),
        StringResources.getText("toolPanels.PropsToolPanelV7.6"),
        StringResources.getText("toolPanels.PropsToolPanelV7.42"),
        StringResources.getText("toolPanels.PropsToolPanelV7.43"),
        StringResources.getText("toolPanels.PropsToolPanelV7.44"),
        StringResources.getText("toolPanels.PropsToolPanelV7.45"),
        StringResources.getText("toolPanels.PropsToolPanelV7.46"),
        StringResources.getText("toolPanels.PropsToolPanelV7.47"),
        StringResources.getText("toolPanels.PropsToolPanelV7.48"),
        StringResources.getText("toolPanels.PropsToolPanelV7.49"),
        StringResources.getText("toolPanels.PropsToolPanelV7.50"),
        StringResources.getText("toolPanels.PropsToolPanelV7.51"),
        StringResources.getText("toolPanels.PropsToolPanelV7.56"),
        StringResources.getText("toolPanels.PropsToolPanelV7.53"),
        StringResources.getText("toolPanels.PropsToolPanelV7.54"),
        StringResources.getText("toolPanels.PropsToolPanelV7.55"),
        StringResources.getText("toolPanels.PropsToolPanelV7.52") };
    /**
     * Each constant equals the row index it names and is compared with getSelectedIndex.
     * Reordering labelKeys therefore changes which label goes with each shape code unless
     * setShapeAndHeight, getShapeCode, getRelocationType and the rows 0 and 1 checks are changed
     * with it.
     */
    private final static int ITEM_0 = 0;
    private final static int ITEM_1 = 1;
    private final static int ITEM_2 = 2;
    private final static int ITEM_3 = 3;
    private final static int ITEM_4 = 4;
    private final static int ITEM_5 = 5;
    private final static int ITEM_6 = 6;
    private final static int ITEM_7 = 7;
    private final static int ITEM_8 = 8;
    private final static int ITEM_9 = 9;
    private final static int ITEM_10 = 10;
    private final static int ITEM_11 = 11;
    private final static int ITEM_12 = 12;
    private final static int ITEM_13 = 13;
    private final static int ITEM_14 = 14;
    private final static int ITEM_15 = 15;
    private final static int ITEM_16 = 16;
    private final static int ITEM_17 = 17;
    private final static int ITEM_18 = 18;
    private final static int ITEM_19 = 19;
    private final static int ITEM_20 = 20;
    private final static int ITEM_21 = 21;

    private ActionButton applyButton;
    private ControlPanel controlPanel;
    /**
     * True when updateLayout received two different values. In the non-compact layout without a
     * carrier, it decides whether setCarrierMode shows the action button.
     */
    private boolean hasAlternate = false;
    /**
     * True when updateLayout's two values sum to zero. This selects the layout that shows the
     * browse, shape, height and carrier controls, and setCarrierMode reads it.
     */
    private boolean isCompact = false;
    /**
     * Set only while setShapeAndHeight changes the row, so onShapeChanged ignores the selection
     * events that call produces.
     */
    private boolean suppressUpdates = false;

    private final ToolbarButton actionButton = new ToolbarButton();
    private final ToolbarButton browseButton = new ToolbarButton();
    private final CompactButton carrierCheckBox = new CompactButton();
    private final StatusLabel sizeLabel = new StatusLabel();
    /**
     * Holds the prop height. getPropHeight reads it through getValue, and updateShapeState,
     * onShapeChanged and setShapeAndHeight write it as text.
     */
    private final ArrowKeyButton heightField = new ArrowKeyButton();
    private final StatusLabel unitLabel = new StatusLabel();

    private final JPanel mainPanel = new JPanel();
    private final JPanel headerPanel = new JPanel();
    private final JPanel shapePanel = new JPanel();
    private final JPanel carrierPanel = new JPanel();

    private final BorderLayout topLayout = new BorderLayout();
    private final StretchFlowLayout mainLayout = new StretchFlowLayout();
    private final BorderLayout headerLayout = new BorderLayout();
    private final BorderLayout carrierLayout = new BorderLayout();
    private final PaddedTextArea descriptionArea = new PaddedTextArea();
    private final BoxLayoutAdapter shapeLayout = new BoxLayoutAdapter();
    private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private final JPanel spacerPanel = new JPanel();

    private final CompactButton relocationCheckBox = new CompactButton();
    private final JPanel sizePanel = new JPanel();
    private final StatusLabel scaleLabel = new StatusLabel();
    private final CompactComboBox shapeCombo = new CompactComboBox();
    private final JPanel infoPanel = new JPanel();
    private final JTextArea infoArea = new JTextArea();
    private final JPanel detailPanel = new JPanel();
    private final JTextArea detailArea = new JTextArea();
    private final JPanel buttonPanel = new JPanel();
    private final ToolbarButton duplicateButton = new ToolbarButton();

    /**
     * Without a control panel, any listener that reaches the control panel would throw, and the combo is left
     * empty.
     */
    public PropsToolPanel()
    {
        try
        {
            applyButton = new ActionButton();
            buildUi();
        }
        catch (Exception ex)
        {
            // A failure while building is only printed, so construction still returns a panel
            // built up to the failing step.
            ex.printStackTrace();
        }
    }

    /**
     * Builds the panel bound to a control panel. The combo is filled only after buildUi has attached its
     * listener, so adding the first item selects row 0 and runs onShapeChanged, which fires a
     * shape event to the control panel.
     */
    public PropsToolPanel(ControlPanel controlPanel)
    {
        try
        {
            this.controlPanel = controlPanel;
            applyButton = new ActionButton(this.controlPanel);
            buildUi();
            // supportsRelocation returns true, so the box is shown here; only setCarrierMode hides
            // it later.
            relocationCheckBox.setVisible(supportsRelocation());
            // This overrides the setSelected(true) done in buildUi with the stored value.
            relocationCheckBox.setSelected(this.controlPanel.getContext().getNetworkHandler().getControlPanelBoolean("PropsTool", "ShowRelocation", true));
            // Starts hidden; only setCarrierMode shows it, and only when a carrier is used outside
            // the compact layout.
            detailPanel.setVisible(false);

            for (String item : labelKeys)
            {
                shapeCombo.addItem(item);
            }

            detailArea.setBackground(this.controlPanel.getBackground());
            infoArea.setBackground(this.controlPanel.getBackground());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void buildUi() throws Exception
    {
        setLayout(topLayout);
        setBorder(emptyBorder);
        setOpaque(false);
        // Initial size; updateLayout shrinks it to 215 by 125 for the non-compact layout.
        setSize(new Dimension(245, 200));
        infoArea.setFont(new Font("Dialog", Font.PLAIN, 10));
        // Saves the relocation choice when the apply button is pressed. The constructor reads it
        // back with true as the default.
        applyButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                controlPanel.getContext().getNetworkHandler().setControlPanelBoolean("PropsTool", "ShowRelocation", relocationCheckBox.isSelected());
            }
        });
        mainLayout.setHgap(3);
        mainLayout.setVgap(3);
        sizeLabel.setText(StringResources.getText("toolPanels.PropsToolPanelV7.12"));
        unitLabel.setText(StringResources.getText("toolPanels.PropsToolPanelV7.13"));
        spacerPanel.setOpaque(false);
        relocationCheckBox.setSelected(true);
        relocationCheckBox.setOpaque(false);
        relocationCheckBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // Sent on every click of the box. isRelocationOn reports the same state only while
                // the box is visible.
                controlPanel.fireBooleanEvent("ShowRelocation", relocationCheckBox.isSelected());
            }
        });
        actionButton.setText(StringResources.getText("toolPanels.PropsToolPanelV7.15"));
        actionButton.setFixedWidth(70);
        actionButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // The event follows the label setCarrierMode last gave the button: Delete when it
                // matches the V7.16 text ignoring case, Reset otherwise.
                if (actionButton.getText().equalsIgnoreCase(StringResources.getText("toolPanels.PropsToolPanelV7.16")))
                {
                    controlPanel.fireZeroEvent("Delete");
                }
                else
                {
                    controlPanel.fireZeroEvent("Reset");
                }
            }
        });
        browseButton.setText(StringResources.getText("toolPanels.PropsToolPanelV7.19"));
        browseButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                browseImage(event);
            }
        });
        carrierCheckBox.setOpaque(false);
        // The box has no text of its own; the description area beside it acts as its label and
        // forwards clicks to it.
        carrierCheckBox.setText("");
        carrierCheckBox.setVerticalAlignment(SwingConstants.TOP);
        carrierCheckBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // Only the flag is sent; setCarrierMode, which rearranges the panels, is not
                // called from here.
                controlPanel.fireBooleanEvent("Carrier Used", carrierCheckBox.isSelected());
            }
        });
        heightField.setValue(0.0D);
        heightField.setFixedWidth(30);
        // Fires on every key release, including keys that leave the text unchanged. It sends
        // getPropHeight rather than the raw field, so a value below 0.2 is sent as 0.2.
        heightField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent event)
            {
                controlPanel.fireFloatEvent("Height", getPropHeight());
            }
        });
        descriptionArea.setBorder(null);
        descriptionArea.setFont(new Font("Dialog", Font.PLAIN, 10));
        descriptionArea.setOpaque(false);
        descriptionArea.setEditable(false);
        descriptionArea.setMargin(new Insets(0, 3, 0, 0));
        descriptionArea.setText(StringResources.getText("toolPanels.PropsToolPanelV7.24"));
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent event)
            {
                onDescriptionClicked(event);
            }
        });
        carrierPanel.setLayout(carrierLayout);
        carrierPanel.setOpaque(false);
        carrierPanel.add(carrierCheckBox, "West");
        carrierPanel.add(descriptionArea, "Center");
        shapePanel.setLayout(shapeLayout);
        shapePanel.setOpaque(false);
        shapePanel.add(sizeLabel);
        shapePanel.add(heightField);
        shapePanel.add(unitLabel);
        shapePanel.add(spacerPanel);
        mainPanel.setLayout(mainLayout);
        mainPanel.setOpaque(false);
        headerPanel.setLayout(headerLayout);
        headerPanel.setOpaque(false);
        headerPanel.add(actionButton, "East");
        headerPanel.add(applyButton, "West");
        add(mainPanel, "Center");
        relocationCheckBox.setFont(new Font("Dialog", Font.PLAIN, 10));
        relocationCheckBox.setText(StringResources.getText("toolPanels.PropsToolPanelV7.26"));
        sizePanel.setLayout(new BoxLayout(sizePanel, BoxLayout.X_AXIS));
        sizePanel.setOpaque(false);
        sizePanel.add(scaleLabel);
        scaleLabel.setFixedWidth(70);
        scaleLabel.setHorizontalAlignment(SwingConstants.LEFT);
        scaleLabel.setText(StringResources.getText("toolPanels.PropsToolPanelV7.27"));
        sizePanel.add(shapeCombo);
        shapeCombo.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                onShapeChanged(event);
            }
        });
        add(headerPanel, "South");
        // The add order sets the flow order inside mainPanel: browse, shape row, height row,
        // carrier, relocation, info, detail, then the duplicate button.
        mainPanel.add(browseButton);
        mainPanel.add(sizePanel);
        mainPanel.add(shapePanel);
        mainPanel.add(carrierPanel);
        mainPanel.add(relocationCheckBox);
        mainPanel.add(infoPanel);
        infoPanel.setOpaque(false);
        infoPanel.setLayout(new BorderLayout());
        infoPanel.add(infoArea);
        infoArea.setEditable(false);
        infoArea.setOpaque(false);
        infoArea.setWrapStyleWord(true);
        infoArea.setLineWrap(true);
        infoArea.setText(StringResources.getText("toolPanels.PropsToolPanelV7.28"));
        mainPanel.add(detailPanel);
        detailPanel.setLayout(new BorderLayout());
        detailPanel.add(detailArea);
        detailArea.setOpaque(false);
        detailArea.setEditable(false);
        detailArea.setWrapStyleWord(true);
        detailArea.setLineWrap(true);
        detailArea.setText(StringResources.getText("toolPanels.PropsToolPanelV7.29"));
        detailArea.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add(buttonPanel);
        buttonPanel.setOpaque(false);
        duplicateButton.setText(StringResources.getText("toolPanels.PropsToolPanelV7.30"));
        duplicateButton.setPreferredSize(new Dimension(120, 18));
        duplicateButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                controlPanel.fireZeroEvent("Duplicate");
            }
        });
        buttonPanel.add(duplicateButton);
    }

    private boolean supportsRelocation()
    {
        // Fixed to true, so isRelocationOn depends only on the box's visibility and selection.
        return true;
    }

    /**
     * Lets the user pick an image and passes its full path to the control panel. getFile returns null
     * when the dialog is cancelled, and then nothing is sent.
     */
    private void browseImage(ActionEvent event)
    {
        // A LOAD FileDialog is modal, so setVisible(true) below returns only after the user picks
        // a file or cancels.
        FileDialog dialog = new FileDialog(controlPanel.getHost(), StringResources.getText("toolPanels.PropsToolPanelV7.35"), FileDialog.LOAD);
        ImageFileFilter filter = new ImageFileFilter();
        dialog.setFilenameFilter(filter);
        dialog.setDirectory(controlPanel.getContext().getPreferences().getImagesDir());
        dialog.setVisible(true);
        String fileName = dialog.getFile();

        if (fileName == null)
        {
            return;
        }

        // A filename filter set on a FileDialog is not honoured on every platform, so the chosen
        // name is checked again here. The filter never reads its File argument, which is why null
        // is passed.
        if (!filter.accept(null, fileName))
        {
            JOptionPane.showMessageDialog(controlPanel.getHost(), filter.getErrorMessage());
        }
        else
        {
            // The directory string and the file name are joined directly. For example, a directory
            // of images/ and photo.png give images/photo.png.
            String path = (new StringBuilder(String.valueOf(dialog.getDirectory()))).append(fileName).toString();

            // A path that fails this check is dropped without a message, unlike a wrong extension
            // above.
            if (FileUtil.isValidFile(path))
            {
                controlPanel.fireStringEvent("New Image", path);
            }
        }
    }

    /**
     * Enables the height controls for every row except 0 and 1. For enabled rows it rewrites the
     * field with getPropHeight, so the text shows the value the panel reports, which is at least
     * 0.2.
     */
    private void updateShapeState()
    {
        int selectedIndex = shapeCombo.getSelectedIndex();
        // Rows 0 and 1 are the height-less rows; setShapeAndHeight selects them only for a height
        // of exactly 0.
        boolean disabled = ((selectedIndex == ITEM_0) | (selectedIndex == ITEM_1));
        sizeLabel.setEnabled(!disabled);
        unitLabel.setEnabled(!disabled);
        heightField.setEnabled(!disabled);

        if (!disabled)
        {
            heightField.setText((new StringBuilder(String.valueOf(getPropHeight()))).toString());
        }
    }

    /**
     * Handles a user change of row. An enabled row gets a default height of 3.0 before
     * updateShapeState normalises it, then the new shape code goes to the control panel. For
     * example, picking row 4 sets 3.0 and fires code 0, the same code as row 0, but getPropHeight
     * now reads 3.0 instead of 0.
     */
    private void onShapeChanged(ActionEvent event)
    {
        // True only while setShapeAndHeight runs, so externally set rows keep their height and
        // send no event.
        if (suppressUpdates)
        {
            return;
        }

        int selectedIndex = shapeCombo.getSelectedIndex();
        boolean disabled = ((selectedIndex == ITEM_0) | (selectedIndex == ITEM_1));

        if (!disabled)
        {
            heightField.setText("3.0");
        }

        updateShapeState();
        controlPanel.fireIntEvent("Image Shape Changed", getShapeCode());
    }

    /**
     * A click on the description text acts as a click on the carrier box. doClick also runs the
     * box's action listener, so the control panel is notified.
     */
    private void onDescriptionClicked(MouseEvent event)
    {
        carrierCheckBox.doClick();
    }

    /**
     * First chooses among the panel mixes from the carrier flag and isCompact, then chooses the
     * action button's label. Both flags come from the last updateLayout call.
     */
    public void setCarrierMode(boolean carrierUsed)
    {
        carrierCheckBox.setSelected(carrierUsed);

        // Non-compact with a carrier: the detail text replaces the info text and the relocation
        // box is hidden, so isRelocationOn turns false. In the compact layout both texts stay
        // hidden whatever the carrier flag.
        if (carrierUsed && !isCompact)
        {
            infoPanel.setVisible(false);
            detailPanel.setVisible(true);
            relocationCheckBox.setVisible(false);
        }
        else if (carrierUsed && isCompact)
        {
            infoPanel.setVisible(false);
            detailPanel.setVisible(false);
            relocationCheckBox.setVisible(true);
        }
        else if (!carrierUsed && !isCompact)
        {
            infoPanel.setVisible(true);
            detailPanel.setVisible(false);
            relocationCheckBox.setVisible(true);
        }
        else
        {
            infoPanel.setVisible(false);
            detailPanel.setVisible(false);
            relocationCheckBox.setVisible(true);
        }

        // Compact always shows the V7.40 label. Otherwise a used carrier hides the button, and
        // without a carrier the V7.41 label is shown only when updateLayout saw two different
        // values.
        if (isCompact)
        {
            actionButton.setText(StringResources.getText("toolPanels.PropsToolPanelV7.40"));
            actionButton.setVisible(true);
        }
        else if (carrierUsed)
        {
            actionButton.setVisible(false);
        }
        else if (hasAlternate)
        {
            actionButton.setText(StringResources.getText("toolPanels.PropsToolPanelV7.41"));
            actionButton.setVisible(true);
        }
        else
        {
            actionButton.setVisible(false);
        }
    }

    public boolean isCarrierUsed()
    {
        return carrierCheckBox.isSelected();
    }

    public boolean isRelocationOn()
    {
        if (!supportsRelocation())
        {
            return false;
        }

        // A hidden box counts as off even while it stays selected, for example after
        // setCarrierMode(true) in the non-compact layout.
        return relocationCheckBox.isVisible() ? relocationCheckBox.isSelected() : false;
    }

    public void focusHeightField()
    {
        heightField.requestFocus();
    }

    /**
     * Selects the combo row for an external shape code and height. Codes 1, 3 to 10 and 64 to 72
     * map to a row regardless of height. Codes 0 and 2 need a height of exactly 0 or above 0, so a
     * negative height with them, or any unlisted code, leaves the previous row selected while the
     * field still shows the new height.
     */
    public void setShapeAndHeight(int shape, float height)
    {
        // setSelectedIndex fires the combo's action listener. This flag stops onShapeChanged from
        // overwriting the height with 3.0 and from echoing a shape event back to the control panel.
        suppressUpdates = true;
        // The text is written before the row changes. For an enabled row, updateShapeState at the
        // end rewrites it through getPropHeight, so if the field's value reads 0.1 with shape 1,
        // the text becomes 0.2.
        heightField.setText((new StringBuilder(String.valueOf(height))).toString());

        // Shape codes 0 and 2 select different rows depending on whether a height is set
        if ((shape == 0) && (height == 0.0F))
        {
            shapeCombo.setSelectedIndex(ITEM_0);
        }

        if ((shape == 2) && (height == 0.0F))
        {
            shapeCombo.setSelectedIndex(ITEM_1);
        }

        if (shape == 1)
        {
            shapeCombo.setSelectedIndex(ITEM_2);
        }

        if (shape == 3)
        {
            shapeCombo.setSelectedIndex(ITEM_3);
        }

        if ((shape == 0) && (height > 0.0F))
        {
            shapeCombo.setSelectedIndex(ITEM_4);
        }

        if ((shape == 2) && (height > 0.0F))
        {
            shapeCombo.setSelectedIndex(ITEM_5);
        }

        if (shape == 4)
        {
            shapeCombo.setSelectedIndex(ITEM_6);
        }

        if (shape == 5)
        {
            shapeCombo.setSelectedIndex(ITEM_7);
        }

        if (shape == 6)
        {
            shapeCombo.setSelectedIndex(ITEM_8);
        }

        if (shape == 7)
        {
            shapeCombo.setSelectedIndex(ITEM_9);
        }

        if (shape == 8)
        {
            shapeCombo.setSelectedIndex(ITEM_10);
        }

        if (shape == 9)
        {
            shapeCombo.setSelectedIndex(ITEM_11);
        }

        if (shape == 10)
        {
            shapeCombo.setSelectedIndex(ITEM_12);
        }

        if (shape == 64)
        {
            shapeCombo.setSelectedIndex(ITEM_13);
        }

        if (shape == 65)
        {
            shapeCombo.setSelectedIndex(ITEM_14);
        }

        if (shape == 66)
        {
            shapeCombo.setSelectedIndex(ITEM_15);
        }

        if (shape == 67)
        {
            shapeCombo.setSelectedIndex(ITEM_16);
        }

        // Code 68 goes to the last row, 21, and code 72 to row 17; getShapeCode and
        // getRelocationType use the same pairing.
        if (shape == 68)
        {
            shapeCombo.setSelectedIndex(ITEM_21);
        }

        if (shape == 69)
        {
            shapeCombo.setSelectedIndex(ITEM_18);
        }

        if (shape == 70)
        {
            shapeCombo.setSelectedIndex(ITEM_19);
        }

        if (shape == 71)
        {
            shapeCombo.setSelectedIndex(ITEM_20);
        }

        if (shape == 72)
        {
            shapeCombo.setSelectedIndex(ITEM_17);
        }

        // Cleared before updateShapeState, which fires no event, so this call sends nothing to the
        // control panel.
        suppressUpdates = false;
        updateShapeState();
    }

    /**
     * Reverses setShapeAndHeight's row choice but drops the height. Rows 0 and 4 both give 0 and
     * rows 1 and 5 both give 2, so only getPropHeight tells them apart: 0 for rows 0 and 1, at
     * least 0.2 for rows 4 and 5. Any index not listed, such as no selection, also gives 0.
     */
    public int getShapeCode()
    {
        int selectedIndex = shapeCombo.getSelectedIndex();

        if (selectedIndex == ITEM_0)
        {
            return 0;
        }

        if (selectedIndex == ITEM_1)
        {
            return 2;
        }

        if (selectedIndex == ITEM_2)
        {
            return 1;
        }

        if (selectedIndex == ITEM_3)
        {
            return 3;
        }

        if (selectedIndex == ITEM_4)
        {
            return 0;
        }

        if (selectedIndex == ITEM_6)
        {
            return 4;
        }

        if (selectedIndex == ITEM_5)
        {
            return 2;
        }

        if (selectedIndex == ITEM_7)
        {
            return 5;
        }

        if (selectedIndex == ITEM_8)
        {
            return 6;
        }

        if (selectedIndex == ITEM_9)
        {
            return 7;
        }

        if (selectedIndex == ITEM_10)
        {
            return 8;
        }

        if (selectedIndex == ITEM_11)
        {
            return 9;
        }

        if (selectedIndex == ITEM_12)
        {
            return 10;
        }

        if (selectedIndex == ITEM_13)
        {
            return 64;
        }

        if (selectedIndex == ITEM_14)
        {
            return 65;
        }

        if (selectedIndex == ITEM_15)
        {
            return 66;
        }

        if (selectedIndex == ITEM_16)
        {
            return 67;
        }

        if (selectedIndex == ITEM_21)
        {
            return 68;
        }

        if (selectedIndex == ITEM_18)
        {
            return 69;
        }

        if (selectedIndex == ITEM_19)
        {
            return 70;
        }

        if (selectedIndex == ITEM_20)
        {
            return 71;
        }

        if (selectedIndex == ITEM_17)
        {
            return 72;
        }

        return 0;
    }

    // Only the relocation rows carry a type; every other row yields 0
    public int getRelocationType()
    {
        // Types run from 10001 to 10009 in the order of shape codes 64 to 72. So row 21 (code 68)
        // gives 10005 and row 17 (code 72) gives 10009.
        int selectedIndex = shapeCombo.getSelectedIndex();

        if (selectedIndex == ITEM_13)
        {
            return 10001;
        }

        if (selectedIndex == ITEM_14)
        {
            return 10002;
        }

        if (selectedIndex == ITEM_15)
        {
            return 10003;
        }

        if (selectedIndex == ITEM_16)
        {
            return 10004;
        }

        if (selectedIndex == ITEM_21)
        {
            return 10005;
        }

        if (selectedIndex == ITEM_18)
        {
            return 10006;
        }

        if (selectedIndex == ITEM_19)
        {
            return 10007;
        }

        if (selectedIndex == ITEM_20)
        {
            return 10008;
        }

        if (selectedIndex == ITEM_17)
        {
            return 10009;
        }

        return 0;
    }

    public ControlPanel getControlPanel()
    {
        return controlPanel;
    }

    /**
     * Returns 0 for the height-less rows 0 and 1. Otherwise it returns the field's value raised to
     * at least 0.2: 0.05 gives 0.2 and 2.5 gives 2.5.
     */
    public float getPropHeight()
    {
        int selectedIndex = shapeCombo.getSelectedIndex();
        boolean disabled = ((selectedIndex == ITEM_0) | (selectedIndex == ITEM_1));

        if (disabled)
        {
            return 0.0F;
        }

        return Math.max(heightField.getValue(), 0.2F);
    }

    public void setDuplicateEnabled(boolean enabled)
    {
        duplicateButton.setEnabled(enabled);
    }

    /**
     * The layout is compact when the two values sum to zero, as with (0, 0) or (2, -2); the second
     * pair also sets hasAlternate, since 2 differs from -2. Compact shows the browse, shape,
     * height, carrier and duplicate rows and hides the info text, and the non-compact layout does
     * the reverse. Only the non-compact branch resizes the panel. The relocation box and detail
     * text are left to setCarrierMode, which reads the flags set here.
     */
    public void updateLayout(int first, int second)
    {
        hasAlternate = (first != second);
        isCompact = ((first + second) == 0);
        browseButton.setVisible(isCompact);
        sizePanel.setVisible(isCompact);
        shapePanel.setVisible(isCompact);
        carrierPanel.setVisible(isCompact);
        infoPanel.setVisible(!isCompact);
        buttonPanel.setVisible(isCompact);

        if (!isCompact)
        {
            setSize(new Dimension(215, 125));
        }
    }

    /**
     * Accepts names ending in .jpg, .gif or .png in any letter case: Photo.PNG passes, while
     * photo.jpeg and a null name do not. The directory argument is never read.
     */
    class ImageFileFilter implements FilenameFilter
    {
        @Override
        public boolean accept(File file, String fileName)
        {
            if (fileName == null)
            {
                return false;
            }
            else if (fileName.toLowerCase().endsWith(".jpg"))
            {
                return true;
            }
            else if (fileName.toLowerCase().endsWith(".gif"))
            {
                return true;
            }
            else if (fileName.toLowerCase().endsWith(".png"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * Message that browseImage shows when a chosen name fails accept.
         */
        public String getErrorMessage()
        {
            return StringResources.getText("toolPanels.PropsToolPanelV7.34");
        }
    }
}
