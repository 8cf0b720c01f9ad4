/*
 * Shows the closing page of the production wizard as a read-only, word-wrapped text block whose
 * wording comes from string resources. setChoice rewrites the text and can lock the next button.
 * onEnter relabels the back and next buttons, applies that lock and puts the project file name
 * into the text, and onLeave relabels the buttons again. The choice has to be set before the page
 * is entered for the lock to reach the button.
 */
package py3d.wizard;

import java.awt.Font;

import app.curve.Production;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import layout.StretchFlowLayout;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;

public class FinishPanel extends WizardPanel {

    /**
     * Starts true and is only ever set to false, by setChoice; nothing in this class sets it back,
     * so one locking choice keeps the next button disabled on every later entry.
     */
    private boolean nextEnabled = true;

    private final StretchFlowLayout layout = new StretchFlowLayout();
    private final PaddedTextArea textArea = new PaddedTextArea();

    /** Creates new form FinishPanel */
    public FinishPanel() {
        // Setup errors are printed rather than thrown, so the panel is still created even if setup
        // stops partway.
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Creates new form FinishPanel */
    public FinishPanel(
            WorkspaceView workspace, Application application,
            AntialiasedButton back, AntialiasedButton next,
            ProjectState model)
    {
        super(workspace, application, back, next, model);
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() throws Exception {

        textArea.setBorder(null);

        this.setLayout(layout);

        layout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        layout.setHgap(10);

        textArea.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        textArea.setOpaque(false);
        textArea.setEditable(false);
        
        textArea.setMargin(new java.awt.Insets(5,20,20,20));
        // Nine resource pieces are joined with no separator, so any spacing or line breaks must be
        // inside the resources themselves.
        textArea.setText(
                StringResources.getText("productionWizard.PanelFinish.1") +
                StringResources.getText("productionWizard.PanelFinish.2") +
                StringResources.getText("productionWizard.PanelFinish.3") +
                StringResources.getText("productionWizard.PanelFinish.4") +
                StringResources.getText("productionWizard.PanelFinish.5") +
                StringResources.getText("productionWizard.PanelFinish.6") +
                StringResources.getText("productionWizard.PanelFinish.7") +
                StringResources.getText("productionWizard.PanelFinish.8") +
                StringResources.getText("productionWizard.PanelFinish.9")
                );
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        add(textArea);

    }

    private void updateText(int choice) {
        String s =
                StringResources.getText("productionWizard.PanelFinish.10") +
                StringResources.getText("productionWizard.PanelFinish.11") +
                StringResources.getText("productionWizard.PanelFinish.12") +
                StringResources.getText("productionWizard.PanelFinish.13") +
                StringResources.getText("productionWizard.PanelFinish.14") +
                StringResources.getText("productionWizard.PanelFinish.15") +
                StringResources.getText("productionWizard.PanelFinish.16") +
                StringResources.getText("productionWizard.PanelFinish.17");
        // Only choice 0 gets the extra closing piece; for example, choice 2 shows pieces 10 to 17
        // alone.
        if (choice==0)
            s += StringResources.getText("productionWizard.PanelFinish.18");
        textArea.setText(s);
    }

    @Override
    public void onEnter(int stepDirection) {

        this.nextButton.setText(
                StringResources.getText("productionWizard.PanelFinish.19"));

        this.backButton.setText(
                StringResources.getText("productionWizard.PanelFinish.20"));

        nextButton.setEnabled(nextEnabled);
        backButton.setEnabled(true);

        Production project = projectState.getProject();

        // Replaces every '###' in the text currently shown with the project title plus '.prod', so
        // title 'Demo' gives 'Demo.prod'. Once replaced, the marker is gone, and a later entry
        // only substitutes again if setChoice has rebuilt the text.
        textArea.setText(
                textArea.getText().replace("###", project.getTitle() + ".prod"));
        
    }

    @Override
    public void onLeave() {

        this.backButton.setText(
                StringResources.getText("productionWizard.PanelFinish.22"));

        this.nextButton.setText(
                StringResources.getText("productionWizard.PanelFinish.23"));
        
    }

    public void setChoice(int choice) {
        // Choices 1, 2 and 3 disable the next button, while 0 or any other value leaves it as it
        // was; the text is rebuilt for every choice.
        boolean flag = false;
        flag |= (choice == 1);
        flag |= (choice == 2);
        flag |= (choice == 3);

        if (flag)
            nextEnabled = false;

        updateText(choice);

    }

}
