/*
 * Builds a Swing panel of text box options: font size buttons, Framed, Transparent and Serif
 * toggles, a template row, and Delete and apply buttons, each sending a named event through the
 * ControlPanel. refreshTemplates fills the template combo from ".txtt" files in the session's
 * templates directory and keeps the loaded ImageItems in a Vector whose order matches the combo's
 * first entries. "Use" sends the item at the selected index, and a final "Edit List..." entry asks
 * the ControlPanel to edit the list, passing the last real choice. The is/set pairs read and write
 * the toggle states for the caller.
 */
package py3d.toolpanels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

import app.curve.ImageItem;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.ComboBox;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.control.ActionButton;
import py3d.control.CompactButton;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

public class TextToolPanel extends JPanel {
    private ActionButton applyButton;
    private ControlPanel controlPanel;
    private ToolbarButton deleteButton = new ToolbarButton();
    private CompactButton framedCheckBox = new CompactButton();
    private CompactButton transparentCheckBox = new CompactButton();
    private CompactButton serifCheckBox = new CompactButton();
    private StatusLabel fontSizeLabel = new StatusLabel();
    private ToolbarButton biggerButton = new ToolbarButton();
    private ToolbarButton smallerButton = new ToolbarButton();
    private ToolbarButton useButton = new ToolbarButton();
    private StatusLabel templatesLabel = new StatusLabel();
    private ComboBox templateCombo = new ComboBox();
    /**
     * Holds the loaded ImageItems in the same order as their names in the combo, so a combo index
     * can be used directly as a Vector index.
     */
    private Vector templates = new Vector();
     /**
      * Last combo entry chosen other than "Edit List..."; it stays null until the first such
      * selection event.
      */
     private String previousSelection = null;
    private JPanel contentPanel = new JPanel();
    private JPanel southPanel = new JPanel();
    private JPanel templateRowPanel = new JPanel();
    private JPanel checkBoxPanel = new JPanel();
    private JPanel sizePanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private BoxLayoutAdapter contentLayout = new BoxLayoutAdapter();
    private StretchFlowLayout templateRowLayout = new StretchFlowLayout();
    private StretchFlowLayout checkBoxLayout = new StretchFlowLayout();
    private StretchFlowLayout sizeLayout = new StretchFlowLayout();
    private BorderLayout southLayout = new BorderLayout();
    private Border sizeBorder = BorderFactory.createEmptyBorder(0,0,0,5);
    Border outerBorder = BorderFactory.createEmptyBorder(3,3,3,3);
    
    
    public TextToolPanel() {
        try {
            applyButton = new ActionButton();
            buildComponents();
            // refreshTemplates() reads controlPanel.getSession(), so with the no-argument constructor it
            // fails on a null controlPanel and the exception is only printed.
            refreshTemplates();
        } catch(Exception e) {
           e.printStackTrace();
        }
    }

    public TextToolPanel(ControlPanel controlPanel) {
        try {
            this.controlPanel = controlPanel;
            applyButton = new ActionButton(controlPanel);
            buildComponents();
            refreshTemplates();
        } catch(Exception e) {
           e.printStackTrace();
        }
    }
    
    private void buildComponents() throws Exception {
    	// In the wide layout the panel grows to 296 by 96, and Bigger and Smaller grow from 40 to
    	// 70 pixels each; otherwise the panel is 276 by 86.
    	int addToButton =0;
    	if(WindowUtil.useWideLayout()) {
    		setSize(new Dimension(296,96));
    		addToButton = 30;
    	} else {
    		 setSize(new Dimension(276,86));
    	}
		setLayout(mainLayout);
		fontSizeLabel.setText("Font Size");
		deleteButton.setText(  "Delete");
		deleteButton.setFixedWidth(70);
		deleteButton.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireZeroEvent( "Delete");
			}
		});
		framedCheckBox.setText(  "Framed");
		framedCheckBox.setOpaque(false);
		// Framed starts selected and the other two toggles start cleared; each click also sends
		// its event, and the toggle's state is read back later through isFramed and the other
		// getters.
		framedCheckBox.setSelected(true);
		framedCheckBox.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireZeroEvent( "Frame");
			}
		});
		transparentCheckBox.setOpaque(false);
		transparentCheckBox.setText(  "Transparent");
		transparentCheckBox.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireZeroEvent( "Transparent");
			}
		});
		serifCheckBox.setOpaque(false);
		serifCheckBox.setText(  "Serif");
		serifCheckBox.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireZeroEvent( "Serif");
			}
		});
		biggerButton.setText(  "Bigger");
		biggerButton.setFixedWidth(40+ addToButton);
		biggerButton.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireZeroEvent( "Font Up");
			}
		});
		smallerButton.setMargin(new Insets(2,2,2,2));
		smallerButton.setFixedWidth(40+ addToButton);
		smallerButton.setText(  "Smaller");
		smallerButton.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				controlPanel.fireZeroEvent( "Font Down");
			}
		});
		useButton.setText(  "Use");
		// Use stays disabled until refreshTemplates loads at least one template.
		useButton.setFixedWidth(60);
  		useButton.addActionListener(new ActionListener() {	
			public void actionPerformed(ActionEvent e) {
				useSelectedTemplate(e);
			}
		});
		templatesLabel.setText( "Templates");
		templateCombo.addItemListener(new ItemListener() {	
			public void itemStateChanged(ItemEvent e) {
				onTemplateSelected(e);
			}
		});
		contentPanel.setLayout(contentLayout);
		templateRowPanel.setLayout(templateRowLayout);
		checkBoxPanel.setLayout(checkBoxLayout);
		sizePanel.setLayout(sizeLayout);
		southPanel.setLayout(southLayout);
		sizeLayout.setHgap(0);
		sizeLayout.setVgap(0);
		checkBoxLayout.setHgap(0);
		checkBoxLayout.setVgap(0);
		templateRowLayout.setHgap(0);
		templateRowLayout.setVgap(0);
		sizePanel.setBorder(sizeBorder);
		sizePanel.setOpaque(false);
		// A smaller plain font lets template names fit in the narrow combo beside the label and
		// Use button.
		templateCombo.setFont(new Font("Dialog", Font.PLAIN, 11));	
		setBorder(outerBorder);
		setOpaque(false);
        checkBoxPanel.setOpaque(false);
        contentPanel.setOpaque(false);
        templateRowPanel.setOpaque(false);
        southPanel.setOpaque(false);
        contentPanel.add(sizePanel);
        contentPanel.add(checkBoxPanel);
        contentPanel.add(templateRowPanel);
        sizePanel.add(fontSizeLabel);
        sizePanel.add(biggerButton);
        sizePanel.add(smallerButton);
        checkBoxPanel.add(framedCheckBox);
      	checkBoxPanel.add(transparentCheckBox);
        checkBoxPanel.add(serifCheckBox);
		templateRowPanel.add(templatesLabel);
        templateRowPanel.add(templateCombo);
        templateRowPanel.add(useButton);
  
        // Delete sits on the east edge and apply on the west edge of the bottom row.
        southPanel.add(deleteButton, BorderLayout.EAST);
        southPanel.add(applyButton,BorderLayout.WEST);
        add(contentPanel, BorderLayout.CENTER);
        add(southPanel, BorderLayout.SOUTH);
    }
    
    public void refreshTemplates() {
	  	// Both lists are cleared and Use is disabled before rescanning, so entries from an earlier
	  	// call don't remain and the Vector and combo stay aligned.
	  	templates.removeAllElements();	
	  	// The directory string is joined to each file name with no separator added, so it must
	  	// already end with one.
	  	String[] lFiles = FileUtil.listFiles(controlPanel.getSession().getPreferences().getTemplatesDir());
        templateCombo.removeAllItems();
        useButton.setEnabled(false);
        // only text box template files are loaded
	  	for (int i = 0; i < lFiles.length; i++) {
	  		// The suffix test ignores case, so "A.TXTT" loads as well as "a.txtt".
	  		if (lFiles[i].toLowerCase().endsWith(".txtt")) {
				try {
					ImageItem lItem = new ImageItem(controlPanel.getSession().getPreferences().getTemplatesDir() + lFiles[i]);
					templates.add(lItem);
					templateCombo.addItem(lItem.name);
					useButton.setEnabled(true);
				} catch (Exception eObj) {
					JOptionPane.showMessageDialog(controlPanel.getHost(),
						(Object)("Text Box Template Error: " + eObj.getMessage()));
					continue;
				}
	  		}
	    }
	    // Use is enabled only by a successful load, so it doubles as the "any loaded" flag; with
	    // no templates the combo becomes ["", "Edit List..."].
	    if (!useButton.isEnabled()) {
			templateCombo.addItem("");
		}
		// Added last on every refresh and matched by its text in onTemplateSelected.
		templateCombo.addItem( "Edit List...");
	}
	
	private void useSelectedTemplate(ActionEvent iActionEvent) {
		// The combo index is used directly as the Vector index; with templates A and B, choosing B
		// gives index 1 and sends templates.elementAt(1).
		int lIndex = templateCombo.getSelectedIndex();
		// Nothing selected gives -1, and no event is sent.
		if (lIndex == -1) {
			return ;
		}
		controlPanel.fireObjectEvent("Use Template", 
			templates.elementAt(lIndex));
	}
	
   private void onTemplateSelected(ItemEvent e)
  {
    // Deselection events are ignored so each choice is handled once.
    if(e.getStateChange() != ItemEvent.SELECTED)
      return;
    String item = (String)templateCombo.getSelectedItem();
    // Choosing "Edit List..." passes the previous real choice to the control panel, then resets the combo
    // to the first entry. That reset raises a nested selection event which records the first entry
    // in previousSelection.
    if(item.equalsIgnoreCase("Edit List...")) {
      // The value sent is null if no real entry has been chosen yet.
      controlPanel.fireStringEvent( "Edit Template List", previousSelection);
      templateCombo.setSelectedIndex(0);
    } else {
      // Any entry other than "Edit List...", including the blank one, is recorded here.
      previousSelection = item;
    }
    return;
  }
    
    public boolean isFramed() {
        // The toggles hold the text box settings; these pairs just read and set the selected
        // state.
        return framedCheckBox.isSelected();
    }
    
    public void setFramed(boolean iState) {
        framedCheckBox.setSelected(iState);
    }

    public boolean isTransparent() {
        return transparentCheckBox.isSelected();
    }
    
    public void setTransparent(boolean iState) {
        transparentCheckBox.setSelected(iState);
    }

    public boolean isSerif() {
        return serifCheckBox.isSelected();
    }
    
    public void setSerif(boolean iState) {
        serifCheckBox.setSelected(iState);
    }

}
