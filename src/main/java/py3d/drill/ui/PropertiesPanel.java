/*
 * Edits a Drill record: a description and six flags, plus a lock name stored in drillName. The
 * constructor copies the record into the widgets, and nothing goes back until saveProperties
 * writes every field and sets dirty. Ticking the last checkbox by hand asks for a name twice and
 * keeps it in surfaceName. A record loaded with flagLast and a name opens with every input
 * disabled except the unlock button. Unlocking accepts either that name or a code built from the
 * owner name and the name.
 */
package py3d.drill.ui;

import app.license.Checksum;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import app.curve.Drill;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PropertiesPanel extends JPanel {
    /**
     * Builds the widgets only; with no record, saveProperties cannot be used.
     */
    public PropertiesPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A name ending in this suffix is refused when set, because in an unlock answer the suffix is
     * cut off and requests that all boxes be unticked.
     */
    private final String resetSuffix = ".reset";
    private Frame owner;
    private Application context;
    private Drill properties = null;
    /**
     * Set only by a successful double entry in surfaceCheckBox_mouseClicked; it is compared with
     * unlock answers, hashed for the unlock code, and saved to drillName even if the box is later
     * unticked.
     */
    private String surfaceName = null;

    /**
     * jbInit must run before the record is loaded, since loading sets state on the widgets it
     * configures.
     */
    public PropertiesPanel(Drill properties, Application context) {
        try {
            this.properties = properties;
            this.context = context;
            owner = context.getDialogs().getFrame();
            jbInit();

            // set default colors
            setBackground(context.getDialogs().getBaseColor());

            // load properties
            descriptionArea.setText(properties.prodName);
            notesCheckBox.setSelected(properties.hasNotes);
            // Ticking this fires its change listener, which unticks and disables gotoCheckBox. The
            // next line can then re-tick goto, so a record with both flags set shows goto ticked
            // but disabled.
            newCheckBox.setSelected(properties.flagNew);
            gotoCheckBox.setSelected(properties.flagGoto);
            aaCheckBox.setSelected(properties.flagExtra);
            lockedCheckBox.setSelected(properties.flagLock);
            surfaceCheckBox.setSelected(properties.flagLast);
            surfaceName = properties.drillName;
            // Locks only when both the flag and a stored name are present, so the unlock check
            // always has a name to compare against.
            if (properties.flagLast && surfaceName != null)
                lockFields();
            else
                unlockFields();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // toplevel panel
    private final JPanel mainPanel = new JPanel();
    /**
     * Maps to flagExtra; the others map to flagNew, hasNotes, flagLast, flagLock and flagGoto, as
     * saveProperties shows.
     */
    private final CheckBox aaCheckBox = new CheckBox();
    private final CheckBox newCheckBox = new CheckBox();
    private final CheckBox notesCheckBox = new CheckBox();
    private final CheckBox surfaceCheckBox = new CheckBox();
    private final CheckBox lockedCheckBox = new CheckBox();
    private final CheckBox gotoCheckBox = new CheckBox();

    private final TextLabel titleLabel = new TextLabel();
    private final TextLabel surfaceLabel = new TextLabel();
    private final AntialiasedButton unlockButton = new AntialiasedButton();

    // the description text area
    private final JPanel textPanel = new JPanel();
    private final JTextArea descriptionArea = new JTextArea();
    private final BorderLayout textLayout = new BorderLayout();
    private final StretchFlowLayout panelLayout = new StretchFlowLayout();

    private final JPanel buttonRowPanel = new JPanel();
    private final BorderLayout buttonRowLayout = new BorderLayout();

    private void jbInit() throws Exception {
        setLayout(new BorderLayout());

        descriptionArea.setBorder(null);

        mainPanel.setLayout(panelLayout);
        mainPanel.setOpaque(false);
        add(mainPanel);

        aaCheckBox.setText(StringResources.getText("drill.PnlProperties.1"));
        aaCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
        aaCheckBox.setFocusPainted(false);
        aaCheckBox.setOpaque(false);

        newCheckBox.setText(StringResources.getText("drill.PnlProperties.3"));
        newCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
        newCheckBox.setFocusPainted(false);
        newCheckBox.setOpaque(false);
        // The change listener keeps goto unticked and disabled while new is ticked.
        newCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                newCheckBox_stateChanged(e);
            }
        });

        notesCheckBox.setText(StringResources.getText("drill.PnlProperties.5"));
        notesCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
        notesCheckBox.setFocusPainted(false);
        notesCheckBox.setOpaque(false);

        surfaceCheckBox.setText(StringResources.getText("drill.PnlProperties.7"));
        surfaceCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
        surfaceCheckBox.setFocusPainted(false);
        surfaceCheckBox.setOpaque(false);
        // The action listener is used instead of an item listener, so the name prompt appears only
        // on a user toggle and not when the constructor or clearSelections sets the box.
        surfaceCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                surfaceCheckBox_mouseClicked(null);
            }
        });

        lockedCheckBox.setText(StringResources.getText("drill.PnlProperties.9"));
        lockedCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
        // Shows a notice on every user toggle in either direction, without changing the box's
        // state.
        lockedCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(owner, StringResources.getText("drill.PnlProperties.11"));
            }
        });
        lockedCheckBox.setFocusPainted(false);
        lockedCheckBox.setOpaque(false);

        gotoCheckBox.setText(StringResources.getText("drill.PnlProperties.12"));
        gotoCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
        gotoCheckBox.setFocusPainted(false);
        gotoCheckBox.setOpaque(false);

        titleLabel.setFont(new Font("Dialog", Font.BOLD, 11));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText(StringResources.getText("drill.PnlProperties.15"));
        surfaceLabel.setFont(new Font("Dialog", Font.BOLD, 11));
        surfaceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        surfaceLabel.setText(StringResources.getText("drill.PnlProperties.17"));
        unlockButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        unlockButton.setFocusPainted(false);
        unlockButton.setText(StringResources.getText("drill.PnlProperties.19"));
        unlockButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                unlockButton_actionPerformed(e);
            }
        });

        descriptionArea.setLineWrap(true);
        descriptionArea.setFont(new java.awt.Font("Serif", java.awt.Font.PLAIN, 12));
        descriptionArea.setPreferredSize(new Dimension(10, 100));
        textPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        textPanel.setLayout(textLayout);

        buttonRowPanel.setLayout(buttonRowLayout);

        panelLayout.setAlignment(FlowLayout.CENTER);
        panelLayout.setVgap(2);
        buttonRowPanel.setOpaque(false);

        textPanel.add(descriptionArea, BorderLayout.CENTER);
        mainPanel.add(titleLabel, null);
        mainPanel.add(textPanel, null);
        mainPanel.add(surfaceLabel, null);
        mainPanel.add(notesCheckBox, null);
        mainPanel.add(newCheckBox, null);
        mainPanel.add(gotoCheckBox, null);
        mainPanel.add(aaCheckBox, null);
        mainPanel.add(lockedCheckBox, null);

        mainPanel.add(buttonRowPanel);
        buttonRowPanel.add(surfaceCheckBox, BorderLayout.CENTER);
        buttonRowPanel.add(unlockButton, BorderLayout.EAST);
    }

    // functions
    private void lockFields() {
        descriptionArea.setEnabled(false);
        notesCheckBox.setEnabled(false);
        newCheckBox.setEnabled(false);
        gotoCheckBox.setEnabled(false);
        aaCheckBox.setEnabled(false);
        lockedCheckBox.setEnabled(false);
        surfaceCheckBox.setEnabled(false);
        unlockButton.setEnabled(true);
    }

    /**
     * Re-enables everything except goto, which stays disabled while new is ticked, and disables
     * the unlock button.
     */
    private void unlockFields() {
        descriptionArea.setEnabled(true);
        notesCheckBox.setEnabled(true);
        newCheckBox.setEnabled(true);
        gotoCheckBox.setEnabled(!newCheckBox.isSelected());
        aaCheckBox.setEnabled(true);
        lockedCheckBox.setEnabled(true);
        surfaceCheckBox.setEnabled(true);
        unlockButton.setEnabled(false);
    }

    /**
     * Unticks all six boxes but keeps the description text and surfaceName. setSelected fires no
     * action events, so no name prompt appears, though newCheckBox's change listener still runs.
     */
    private void clearSelections() {
        notesCheckBox.setSelected(false);
        newCheckBox.setSelected(false);
        gotoCheckBox.setSelected(false);
        aaCheckBox.setSelected(false);
        lockedCheckBox.setSelected(false);
        surfaceCheckBox.setSelected(false);
    }

    // messages
    private void newCheckBox_stateChanged(ChangeEvent e) {
        if (newCheckBox.isSelected())
            gotoCheckBox.setSelected(false);
        gotoCheckBox.setEnabled(!newCheckBox.isSelected());
    }

    /**
     * The event argument is unused, and the action listener passes null. Each failure path unticks
     * the box again, so it stays ticked only once a name has been entered twice identically.
     */
    private void surfaceCheckBox_mouseClicked(MouseEvent e) {

        if (!surfaceCheckBox.isSelected()) // do nothing if deselecting
            return;

        // get name
        String name = JOptionPane.showInputDialog(this, StringResources.getText("drill.PnlProperties.21"));

        if (name == null) { // check for cancel
            surfaceCheckBox.setSelected(false);
            return;
        }

        // Case-insensitive, so "Mesa.RESET" is refused as well.
        if (name.toLowerCase().endsWith(resetSuffix)) {
            JOptionPane.showMessageDialog(this, StringResources.getText("drill.PnlProperties.22"));
            surfaceCheckBox.setSelected(false);
            return;
        }

        // get confirmation 
        String check = JOptionPane.showInputDialog(this, StringResources.getText("drill.PnlProperties.23"));

        // check for cancel or non-match
        if (check == null) {
            surfaceCheckBox.setSelected(false);
            return;
        } else if (!name.equals(check)) {
            JOptionPane.showMessageDialog(this, StringResources.getText("drill.PnlProperties.24"));
            surfaceCheckBox.setSelected(false);
            return;
        }

        // all is well, set name
        surfaceName = name;

        return;
    }

    /**
     * A null answer becomes empty. An answer starting with "A-" in any case is first compared with
     * the generated code; a match unlocks and unticks all boxes. Failing that, a trailing reset
     * suffix is cut off and sets clear, and the rest must equal surfaceName exactly. With the name
     * "mesa", "mesa" unlocks and keeps the flags, while "mesa.reset" unlocks and unticks them.
     */
    private void unlockButton_actionPerformed(ActionEvent e) {
        // check for answer
        String answer;
        boolean clear, correct;
        boolean prevLocked;

        clear = false;
        correct = false;

        // save current lock
        prevLocked = lockedCheckBox.isSelected();

        answer = JOptionPane.showInputDialog(
                this,
                StringResources.getText("drill.PnlProperties.26"),
                StringResources.getText("drill.PnlProperties.27"),
                JOptionPane.QUESTION_MESSAGE
        );

        if (answer == null) // account for user pressing cancel
            answer = "";

        if (answer.toUpperCase().startsWith("A-")) {
            int code, curCode, badCode, ansCode;
            // The code depends on both the upper-cased owner name and the stored name, so it
            // differs for each pair.
            String altName = context.getUpdater().getOwnerName().toUpperCase();

            code = Checksum.hash(altName);
            // surfaceName is non-null here, because the button is enabled only by lockFields,
            // which the constructor calls only with a name present.
            curCode = Checksum.hash(surfaceName.toUpperCase().trim());
            badCode = code + curCode;
            // The answer is upper-cased, trimmed and has the digit zero replaced by the letter O
            // before comparing, so typing 0 or O gives the same result; compareTo returning 0
            // means an exact match.
            ansCode = new StringBuilder(String.valueOf('A'))
                    .append(Checksum.encode(badCode))
                    .toString().compareTo(answer.toUpperCase().trim().replace('0', 'O'));

            if (ansCode == 0) {
                correct = true;
                clear = true;
            }
        }

        if (!correct) {

            // test for reset
            if (answer.toLowerCase().endsWith(resetSuffix)) {
                answer = answer.substring(0, answer.length() - resetSuffix.length());
                clear = true;
            }

            // Case-sensitive, like the double entry that set the name.
            correct = answer.equals(surfaceName);
        }

        if (correct) {
            unlockFields();
            if (clear)
                clearSelections();

            // The notice appears only when the locked box was ticked before unlocking and
            // clearSelections has now unticked it; prevLocked is read before that can happen.
            if (!(prevLocked == true && lockedCheckBox.isSelected() == false))
                return;

            JOptionPane.showMessageDialog(
                    this,
                    new StringBuilder(StringResources.getText("drill.PnlProperties.30"))
                            .toString());
        } else
            JOptionPane.showMessageDialog(this, StringResources.getText("drill.PnlProperties.31"));
    }

    // bulk actions
    void saveProperties() {
        properties.prodName = descriptionArea.getText();
        properties.hasNotes = notesCheckBox.isSelected();
        properties.flagNew = newCheckBox.isSelected();
        properties.flagGoto = gotoCheckBox.isSelected();
        properties.flagExtra = aaCheckBox.isSelected();
        properties.flagLock = lockedCheckBox.isSelected();
        properties.flagLast = surfaceCheckBox.isSelected();
        properties.drillName = surfaceName;
        properties.dirty = true;
    }
}
