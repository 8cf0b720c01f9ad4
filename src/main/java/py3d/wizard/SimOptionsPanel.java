/*
 * Builds the wizard page for simulation options: two checkboxes with explanatory text, a group of
 * step radio buttons, and a header with a logo beside a title. onEnter copies the project's
 * 'Wizard' settings Printing, LeaderBoard and StepOffs into the controls, and onLeave writes the
 * controls back, so the two make a round trip through the project held by the shared project
 * state. The wording comes from string resources. initComponents fixes the widget layout, and the
 * full constructor then hides the step options and their note.
 */
package py3d.wizard;

import app.curve.Production;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class SimOptionsPanel extends WizardPanel {

    private StretchFlowLayout   layout              = new StretchFlowLayout();
    private CheckBox            printingBox         = new CheckBox();
    /**
     * Keeps 20 pixels clear at the left and right of the whole page, none at top or bottom.
     */
    private Border              border              = BorderFactory.createEmptyBorder(0, 20, 0, 20);
    private PaddedTextArea      simsText            = new PaddedTextArea();
    private PaddedTextArea      titleText           = new PaddedTextArea();
    private TextLabel           logoLabel           = new TextLabel();
    private JPanel              contentPanel        = new JPanel();
    private BorderLayout        contentLayout       = new BorderLayout();
    private JPanel              textPanel           = new JPanel();
    private StretchFlowLayout   textLayout          = new StretchFlowLayout();
    private CheckBox            leaderBoardBox      = new CheckBox();
    private PaddedTextArea      leaderBoardText     = new PaddedTextArea();
    private JPanel              optionsPanel        = new JPanel();
    private TextLabel           stepLabel           = new TextLabel();
    private AntialiasedRadioButton     leftRadio           = new AntialiasedRadioButton();
    private AntialiasedRadioButton     rightRadio          = new AntialiasedRadioButton();
    private AntialiasedRadioButton     ignoreRadio         = new AntialiasedRadioButton();
    private BoxLayoutAdapter    optionsLayout       = new BoxLayoutAdapter();
    private PaddedTextArea      noteText            = new PaddedTextArea();
    /**
     * Puts the three step radios in one group, so selecting one clears the others and onLeave
     * writes at most one StepOffs value.
     */
    private ButtonGroup         stepGroup           = new ButtonGroup();

    /** Creates new form SimOptionsPanel */
    public SimOptionsPanel() {
        // This form only builds the widgets; it sets no logo and leaves the step options and note
        // visible.
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Creates new form SimOptionsPanel */
    public SimOptionsPanel(
            WorkspaceView workspace, Application application,
            AntialiasedButton back, AntialiasedButton next,
            ProjectState model)
    {
        super(workspace, application, back, next, model);
        try {
            initComponents();
            // The logo path is looked up through the application preferences. An exception here is
            // printed and also skips the hiding of the options and note below.
            logoLabel.setIcon(new ImageIcon(
                    application.getPreferences().getImagePath("logo.3d.ppt.100x64.png")));
            // Nothing in this class shows these again, so the stored StepOffs value can only
            // change through the radio that onEnter selected.
            optionsPanel.setVisible(false);
            noteText.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() throws Exception {

        leaderBoardText.setBorder(null);
        simsText.setBorder(null);
        titleText.setBorder(null);

        layout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        printingBox.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        printingBox.setOpaque(false);
        printingBox.setFocusPainted(false);

        setLayout(layout);
        printingBox.setText(StringResources.getText("productionWizard.PanelSimOpts.2"));
        setBorder(border);
        simsText.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        simsText.setOpaque(false);
        simsText.setEditable(false);
        // The 30-pixel left margin indents this text under its checkbox; the leader-board text and
        // the note use the same margin.
        simsText.setMargin(new java.awt.Insets(0,30,0,0));
        simsText.setText(
                StringResources.getText("productionWizard.PanelSimOpts.4") +
                StringResources.getText("productionWizard.PanelSimOpts.5") +
                StringResources.getText("productionWizard.PanelSimOpts.6") +
                StringResources.getText("productionWizard.PanelSimOpts.7")
                );
        simsText.setLineWrap(true);
        simsText.setWrapStyleWord(true);

        // The title's font family is read from a resource rather than fixed as Dialog, so the
        // resources decide it.
        titleText.setFont(new java.awt.Font(
                StringResources.getText("productionWizard.PanelSimOpts.8"), Font.BOLD, 12));
        titleText.setOpaque(false);
        titleText.setEditable(false);
        titleText.setMargin(new java.awt.Insets(5,5,5,5));
        // A fixed product name sits between two resource pieces with no separator added, so any
        // spacing must be in the resources.
        titleText.setText(
                StringResources.getText("productionWizard.PanelSimOpts.9") +
                "3D Performer's Practice Tools" +
                StringResources.getText("productionWizard.PanelSimOpts.10")
                );
        titleText.setLineWrap(true);
        titleText.setWrapStyleWord(true);

        logoLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        logoLabel.setText("");

        contentPanel.setLayout(contentLayout);

        textPanel.setLayout(textLayout);
        textLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        leaderBoardBox.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        leaderBoardBox.setOpaque(false);
        leaderBoardBox.setFocusPainted(false);
        leaderBoardBox.setText(StringResources.getText("productionWizard.PanelSimOpts.13"));
        leaderBoardText.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        leaderBoardText.setOpaque(false);
        leaderBoardText.setEditable(false);
        leaderBoardText.setMargin(new java.awt.Insets(0,30,0,0));
        leaderBoardText.setText(
                StringResources.getText("productionWizard.PanelSimOpts.15") +
                StringResources.getText("productionWizard.PanelSimOpts.16")
                );
        leaderBoardText.setLineWrap(true);
        leaderBoardText.setWrapStyleWord(true);

        stepLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        stepLabel.setText(StringResources.getText("productionWizard.PanelSimOpts.18"));
        // Left and right start disabled and are not enabled here, so only ignore can be clicked;
        // onEnter can still select the others in code.
        leftRadio.setEnabled(false);
        leftRadio.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        leftRadio.setOpaque(false);
        // These action commands match the StepOffs values read in onEnter and written in onLeave.
        leftRadio.setActionCommand("left");
        leftRadio.setFocusPainted(false);

        leftRadio.setText(StringResources.getText("productionWizard.PanelSimOpts.21"));
        rightRadio.setEnabled(false);
        rightRadio.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        rightRadio.setOpaque(false);
        rightRadio.setActionCommand("right");
        rightRadio.setFocusPainted(false);
        rightRadio.setText(StringResources.getText("productionWizard.PanelSimOpts.24"));
        ignoreRadio.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        ignoreRadio.setOpaque(false);
        ignoreRadio.setActionCommand("ignore");
        ignoreRadio.setFocusPainted(false);
        ignoreRadio.setText(StringResources.getText("productionWizard.PanelSimOpts.27"));
        optionsPanel.setLayout(optionsLayout);
        noteText.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        noteText.setOpaque(false);
        noteText.setEditable(false);
        noteText.setMargin(new java.awt.Insets(0,30,0,0));
        noteText.setText(StringResources.getText("productionWizard.PanelSimOpts.29"));
        noteText.setLineWrap(true);
        noteText.setWrapStyleWord(true);
        contentPanel.setOpaque(false);
        optionsPanel.setOpaque(false);
        textPanel.setOpaque(false);
        // Under the flow layout the order of adding sets the order on the page: header, printing
        // option and text, leader-board option and text, step options, note.
        this.add(contentPanel);
        this.add(printingBox);
        this.add(simsText);
        this.add(leaderBoardBox);
        this.add(leaderBoardText);
        this.add(optionsPanel);
        this.add(noteText);
        optionsPanel.add(stepLabel);
        optionsPanel.add(ignoreRadio);
        optionsPanel.add(leftRadio);
        optionsPanel.add(rightRadio);
        // The logo sits at the west edge and the title panel takes the remaining centre width.
        contentPanel.add(logoLabel, BorderLayout.WEST);
        textPanel.add(titleText);
        contentPanel.add(textPanel, BorderLayout.CENTER);
        stepGroup.add(ignoreRadio);
        stepGroup.add(leftRadio);
        stepGroup.add(rightRadio);
    }

    @Override
    void onEnter(int stepDirection) {

        nextButton.setEnabled(true);
        backButton.setEnabled(true);

        Production project = projectState.getProject();

        // Both options default to selected when the project has no stored value.
        printingBox.setSelected(project.getBoolean("Wizard", "Printing", true));
        leaderBoardBox.setSelected(project.getBoolean("Wizard", "LeaderBoard", true));

        // Bit hacky but just scan through the selections ...
        if (project.getRaw("Wizard", "StepOffs", "ignore").equalsIgnoreCase("left"))
            leftRadio.setSelected(true);
        // A missing StepOffs reads as 'ignore', and matching ignores case. A value that matches
        // none of the three leaves whichever radio was already selected.
        if (project.getRaw("Wizard", "StepOffs", "ignore").equalsIgnoreCase("right"))
            rightRadio.setSelected(true);
        if (project.getRaw("Wizard", "StepOffs", "ignore").equalsIgnoreCase("ignore"))
            ignoreRadio.setSelected(true);

    }

    @Override
    void onLeave() {

        Production project = projectState.getProject();

        // Both checkbox states are written on every leave, whether or not they changed.
        project.setBoolean("Wizard", "Printing", printingBox.isSelected());
        project.setBoolean("Wizard", "LeaderBoard", leaderBoardBox.isSelected());

        // If no radio is selected, StepOffs is left as it was. Each check writes a lowercase
        // literal, so a stored 'LEFT' comes back as 'left'.
        if (leftRadio.isSelected())
            project.putRaw("Wizard", "StepOffs", "left");

        if (rightRadio.isSelected())
            project.putRaw("Wizard", "StepOffs", "right");

        if (ignoreRadio.isSelected())
            project.putRaw("Wizard", "StepOffs", "ignore");

    }

}
