/*
 * Panel that chooses a walk style and a walk pace for the performers in a Layer. loadSettings
 * selects the toggle and combo entry that every performer shares and falls back to the 'don't
 * change' choices when they differ; for an empty layer, the profile's walk style and pace 0 are
 * used. User clicks set walkChanged or speedChanged and call the listener's enableApply.
 * applySettings then writes only the changed values into a PerformerVisuals. fillSpeedChoices
 * fills the combo that loadSettings selects from.
 */
package py3d.visuals;

import py3d.app.StringResources;
import app.curve.Performer;
import app.curve.PerformerVisuals;
import layout.StretchFlowLayout;
import py3d.control.CompactComboBox;
import py3d.control.CompactToggle;
import py3d.control.StatusLabel;
import py3d.editor.Layer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class WalkPanel extends JPanel {
    /**
     * Receives enableApply calls and supplies profile settings; only the one-argument constructor
     * sets it.
     */
    private VisualsEditorPanel listener;
    
    /**
     * Set by any coded walk toggle's click and cleared by loadSettings; applySettings writes the
     * walk style only while it is true.
     */
    private boolean walkChanged = false;
    /**
     * Set by the speed combo's listener and cleared by loadSettings; applySettings writes the pace
     * only while it is true.
     */
    private boolean speedChanged = false;
    public WalkPanel() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public WalkPanel(VisualsEditorPanel listener) {
        try {
            this.listener = listener;
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }    

// VCE:BEGIN:initComponents
    private final StretchFlowLayout radioLayout = new StretchFlowLayout();
    private final ButtonGroup walkGroup = new ButtonGroup();
    private final BorderLayout borderLayout = new BorderLayout();
    private final Border emptyBorder = BorderFactory.createEmptyBorder(3,3,3,3);
    private final CompactToggle walkRadioThree = new CompactToggle();
    private final CompactToggle walkRadioOne = new CompactToggle();
    private final CompactToggle walkRadioTwo = new CompactToggle();
    private final JPanel radioPanel = new JPanel();
    /**
     * Grouped with the walk toggles but has no action listener, so picking it never marks a
     * change.
     */
    private final CompactToggle dontChangeRadio = new CompactToggle();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel speedRow = new JPanel();
    private final StatusLabel speedLabel = new StatusLabel();
    private final CompactComboBox speedCombo = new CompactComboBox();
    private final StatusLabel speedUnitLabel = new StatusLabel();
    private final StretchFlowLayout bottomLayout = new StretchFlowLayout();
    private final CompactToggle babyCrawlRadio = new CompactToggle();
    private final CompactToggle armyCrawlRadio = new CompactToggle();
// VCE:END:initComponents
    
    private void jbInit() throws Exception {  
// VCE:BEGIN:initComponents2
        this.setBorder(emptyBorder);
        this.setOpaque(true);
        this.setLayout(borderLayout);
        radioPanel.setLayout(radioLayout);
        radioLayout.setVgap(0);
        radioLayout.setHgap(3);
        this.add(radioPanel);
        radioPanel.add(dontChangeRadio);
        walkGroup.add(dontChangeRadio);
        dontChangeRadio.setText(StringResources.getText("visualsEditor.DontChange"));
        walkRadioOne.setText(StringResources.getText("visualsEditor.PnlWalk.1"));
        walkRadioOne.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                walkChanged = true;
                listener.enableApply();
            }
        });
        walkRadioTwo.setText(StringResources.getText("visualsEditor.PnlWalk.2"));
        walkRadioTwo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                walkChanged = true;
                listener.enableApply();
            }
        });
        walkRadioThree.setText(StringResources.getText("visualsEditor.PnlWalk.3"));
        walkRadioThree.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                walkChanged = true;
                listener.enableApply();
            }
        });
        // All six toggles share walkGroup, so at most one is selected at a time.
        walkGroup.add(walkRadioOne);
        walkGroup.add(walkRadioThree);
        walkGroup.add(walkRadioTwo);
        walkGroup.add(babyCrawlRadio);
        walkGroup.add(armyCrawlRadio);
        radioPanel.add(walkRadioOne);
        radioPanel.add(walkRadioThree);
        radioPanel.add(walkRadioTwo);
        radioPanel.add(babyCrawlRadio);
        radioPanel.add(armyCrawlRadio);
        babyCrawlRadio.setText("Baby Crawl");
        babyCrawlRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                walkChanged = true;
                listener.enableApply();
            }
        });
        armyCrawlRadio.setText("Army Crawl");
        armyCrawlRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                walkChanged = true;
                listener.enableApply();
            }
        });
        this.add(bottomPanel, BorderLayout.SOUTH);
        // Fixed 40-pixel height for the speed strip at the bottom.
        bottomPanel.setPreferredSize(new Dimension(0, 40));
        speedLabel.setHorizontalAlignment(SwingConstants.LEFT);
        speedLabel.setFixedWidth(35);
        speedUnitLabel.setHorizontalAlignment(SwingConstants.LEFT);
        bottomPanel.add(speedRow, BorderLayout.NORTH);
        speedRow.setLayout(new BoxLayout(speedRow, BoxLayout.X_AXIS));
        speedRow.add(speedLabel);
        speedLabel.setText(StringResources.getText("visualsEditor.PnlWalk.4"));
        speedRow.add(speedCombo);
        // Programmatic selection in loadSettings can fire this listener too, which is why
        // loadSettings clears the flag afterwards.
        speedCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                speedChanged = true;
                listener.enableApply();
            }
        });
        speedCombo.setFixedWidth(85);
        speedRow.add(speedUnitLabel);
        speedUnitLabel.setText(StringResources.getText("visualsEditor.PnlWalk.5"));
        bottomPanel.setLayout(bottomLayout);
        bottomLayout.setAlignment(StretchFlowLayout.ALIGN_RIGHT);
        bottomLayout.setVgap(0);
        bottomLayout.setHgap(0);
// VCE:END:initComponents2
    }
        
    /**
     * Returns the walk style that every performer in the layer shares, or 0 if any performer lacks
     * alt data or the styles differ; -2 marks that no style has been seen yet. For example, styles
     * 2 and 2 give 2, while styles 2 and 3 give 0.
     */
    private int getCommonWalkType(Layer team) {
        if (team.isEmpty()) {
            return listener.getProfileSettings().getWalkStyle();
        }
        
        byte type = -2;
        
        for (Performer p : (Iterable<Performer>) team) {
            if (!p.hasAltData()) {
                return 0;
            }
            byte pType = p.getAltData().getWalkStyle();
            if (type == -2) {
                type = pType;
            }
            else if (pType != type) {
                return 0;
            }
        }        
        
        return type;
    }
      
    
    /**
     * Uses the same scan for walk pace, except that an empty layer gives 0. For example, paces 1
     * and 1 give 1, which loadSettings selects as combo index 1.
     */
    private int getCommonSpeed(Layer team) {
        if (team.isEmpty()) {
            return 0;
        }
        
        byte type = -2;
        
        for (Performer p : (Iterable<Performer>) team) {
            if (!p.hasAltData()) {
                return 0;
            }
            byte pType = p.getAltData().getWalkPace();
            if (type == -2) {
                type = pType;
            }
            else if (pType != type) {
                return 0;
            }
        }        
        
        return type;
    }    
    
    
    /**
     * Index 0 is the 'don't change' entry, so HAND_MODE_NAMES[k] sits at combo index k+1.
     * applySettings stores that index as the pace, so pace 1 stands for HAND_MODE_NAMES[0].
     */
    void fillSpeedChoices() {
        speedCombo.addItem(StringResources.getText("visualsEditor.DontChange"));
        
        for (String choice : PerformerVisuals.HAND_MODE_NAMES) {
            speedCombo.addItem(choice);
        }
        
        walkGroup.clearSelection();
        dontChangeRadio.setSelected(true);
    }
    
    
    /**
     * Walk style codes are walkRadioOne 1, walkRadioThree 2, walkRadioTwo 3, babyCrawlRadio 4 and
     * armyCrawlRadio 5, the same mapping loadSettings reads. If walkChanged is set but none of
     * these is selected, the style is left alone.
     */
    void applySettings(PerformerVisuals settings) {
        if (walkChanged) {
            if (walkRadioOne.isSelected()) {
                settings.setWalkStyle(1);
            }
            else if (walkRadioTwo.isSelected()) {
                settings.setWalkStyle(3);
            }
            else if (walkRadioThree.isSelected()) {
                settings.setWalkStyle(2);
            } else if (babyCrawlRadio.isSelected()) {
                settings.setWalkStyle(4);
            } else if (armyCrawlRadio.isSelected()) {
                settings.setWalkStyle(5);
            }            
        }
        
        if (speedChanged) {
            // Stores the combo index itself, so index 0 ('don't change') would write pace 0.
            settings.setWalkPace(speedCombo.getSelectedIndex());
        }
    }   
    
    /**
     * Selects the toggle whose code matches the shared style, with 0 meaning 'don't change'; a
     * mixed pace selects combo index 0. Both flags are cleared last so selections made here don't
     * count as user edits.
     */
    void loadSettings(Layer selection) {
        final int type = getCommonWalkType(selection);
        dontChangeRadio.setSelected(type == 0);
        walkRadioOne.setSelected(type == 1);
        walkRadioTwo.setSelected(type == 3);
        walkRadioThree.setSelected(type == 2);
        
        armyCrawlRadio.setSelected(type == 5);
        babyCrawlRadio.setSelected(type == 4);

        
        int speed = getCommonSpeed(selection);
        // Math.max keeps a negative pace at index 0.
        speedCombo.setSelectedIndex(Math.max(0, speed));
        
        walkChanged = false;
        speedChanged = false;
    }
}
