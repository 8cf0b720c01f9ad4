package py3d.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.license.FileUtil;
import app.curve.Production;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;

/**
 * The wizard page where a new production is named and created. Next stays disabled until creation
 * succeeds.
 */
public class NamePanel extends WizardPanel {

  /**
   * This list is rebuilt on every onEnter. It is null until the page has been entered once.
   */
  private Production existingProjects[];    // productions in the source directory

  private Frame parentFrame;
  /**
   * This shadows WizardPanel.application. It is null until applySettings runs, and every project
   * lookup needs it.
   */
  private Application application;

  /**
   * True once the name currently in the field has been created as a production.
   */
  private boolean projectCreated = false;

  private final BorderLayout layout = new BorderLayout();
  private final JPanel centerPanel = new JPanel();
  private final StretchFlowLayout verticalLayout = new StretchFlowLayout();
  private final Border padding = BorderFactory.createEmptyBorder(0, 20, 0, 20);
  private final JPanel inputPanel = new JPanel();
  private final JTextField nameField = new JTextField();
  private final TextLabel nameLabel = new TextLabel();
  private final AntialiasedButton createButton = new AntialiasedButton();
  private final BoxLayoutAdapter inputLayout = new BoxLayoutAdapter();
  private final PaddedTextArea infoArea = new PaddedTextArea();
  private final TextLabel titleLabel = new TextLabel();

  public NamePanel() {
    try {
      initComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public NamePanel(WorkspaceView workspace, Application application, AntialiasedButton nextButton, AntialiasedButton backButton, ProjectState projectState) {
    super(workspace, application, nextButton, backButton, projectState);
    try {
      initComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    infoArea.setBorder(null);
    this.setLayout(layout);
    centerPanel.setLayout(verticalLayout);
    verticalLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    verticalLayout.setVgap(20);
    this.setBorder(padding);
    nameField.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 12));
    // The height is left unbounded while the width is fixed at 200.
    nameField.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));
    nameField.setMinimumSize(new Dimension(200, 22));
    nameField.setPreferredSize(new Dimension(200, 22));
    nameField.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        onNameKeyReleased(e);
      }
    });
    nameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    nameLabel.setText( StringResources.getText("productionWizard.PanelTitle.2") );
    createButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    createButton.setMaximumSize(new Dimension(80, 23));
    createButton.setMinimumSize(new Dimension(80, 23));
    createButton.setPreferredSize(new Dimension(80, 23));
    createButton.setText( StringResources.getText("productionWizard.PanelTitle.4") );
    createButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCreate(e);
      }
    });
    inputPanel.setLayout(inputLayout);
    infoArea.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    infoArea.setOpaque(false);
    infoArea.setEditable(false);
    infoArea.setLineWrap(true);
    infoArea.setWrapStyleWord(true);
    infoArea.setText(StringResources.getText("productionWizard.PanelTitle.6") + StringResources.getText("productionWizard.PanelTitle.7"));
    titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText( StringResources.getText("productionWizard.PanelTitle.9"));
    centerPanel.setOpaque(false);
    inputPanel.setOpaque(false);
    this.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(infoArea);
    centerPanel.add(inputPanel);
    centerPanel.add(titleLabel);
    inputPanel.add(nameLabel);
    inputPanel.add(nameField);
    inputPanel.add(createButton);
  }

	/*
	 * get a directory listing of all the existing productions
	 */
	private void loadExistingProjects() {
  	java.util.Vector dynamicList = new java.util.Vector();
    String source[] = FileUtil.listFiles(application.getPreferences().getDrillsDir(), ".prod");
    for (int i=0; i<source.length; i++) {
    	dynamicList.add(new Production(application.getPreferences().getDrillsDir() + source[i], application.getPreferences().getTempDir()));
    }
    existingProjects = new Production[dynamicList.size()];
    dynamicList.copyInto(existingProjects);
  }

	/**
	 * The name is trimmed before it is checked. A name with only spaces is rejected without any
	 * message.
	 */
	private boolean validateName(String title) {
  	// can't be empty
  	String projectTitle = title.trim();
    if (projectTitle.length() == 0) {
    	return false;
    }
    boolean isValid = true;
    char illegalChar = ' ';

    // only digits, letters, '.' and ' ' are allowed in a title
    String legal = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ. ";

    for (int charIndex = 0; charIndex < projectTitle.length() &&
		isValid; charIndex++) {
			// When the loop stops early, illegalChar holds the first character that is not
			// allowed, and that character is shown in the message.
			illegalChar = projectTitle.charAt(charIndex);
			isValid = legal.indexOf(illegalChar) != -1;
    }

    if (isValid == false)
    {
    	JOptionPane.showMessageDialog(parentFrame, StringResources.getText("productionWizard.PanelTitle.10") +
  	                                  illegalChar +
  	                                  StringResources.getText("productionWizard.PanelTitle.11"));
    	return false;
    }

    // can't match an existing project name
		if (findProject(projectTitle) != null) {
    	JOptionPane.showMessageDialog(parentFrame, StringResources.getText("productionWizard.PanelTitle.12") +
  	                                  projectTitle +
  	                                  StringResources.getText("productionWizard.PanelTitle.13") );
    	return false;
    }

    return true;
  }

	private Production findProject(String title) {
		for (int i=0; i<existingProjects.length; i++) {
    	// A production whose getTitle returns null would throw here.
    	if (existingProjects[i].getTitle().equalsIgnoreCase(title)) return existingProjects[i];
    }
    return null;
  }

	private void setButtonsEnabled(boolean isNewProjectList) {
    titleLabel.setEnabled(isNewProjectList);
    // can't move to next page until user creates a new project name
    nextButton.setEnabled(isNewProjectList);
  }

	/*
	 * called when user does something that changes the text field
	 */
  private void onNameKeyReleased(KeyEvent e) {
    // creation requires some characters
    createButton.setEnabled(nameField.getText().length() > 0);
    // a changed name disables the Next button until the project is created
    projectCreated = false;
    setButtonsEnabled(false);
  }

	private void onCreate(ActionEvent e) {
    // confirm the user's entry
    if (!validateName(nameField.getText())) return;
    // The untrimmed text is passed on, so leading and trailing spaces end up in the title and the
    // file name.
    projectState.createProject(application.getPreferences().getDrillsDir(), nameField.getText());
    projectCreated = true;
    // allow the user to move to next page
    setButtonsEnabled(true);
    // the project is created, so no second create
    createButton.setEnabled(false);
  }

  void applySettings(java.awt.Frame parent, Application app, int mode) {
    // copies over some settings needed by page
    parentFrame = parent;
    application = app;
    // the info text is only shown in mode 1
    infoArea.setVisible( mode == ProductionFileDialog.STAGE_BUILD );
  }

	/*
	 * called when this tab is set as the current tab in the tabbed pane
	 */
	@Override
	void onEnter(int direction) {
  	// Reloading on each entry picks up productions created since the last visit.
  	loadExistingProjects();
    backButton.setEnabled(true);
    setButtonsEnabled(false);
    createButton.setEnabled(false);
    // a name is already entered, so the user may move forward again
    if (nameField.getText().length() > 0) {
    	// This overrides the disable two lines above. Next is enabled only if that name was
    	// created; otherwise the user may still create it.
    	if (projectCreated) {
    		nextButton.setEnabled(true);
    	} else {
    		createButton.setEnabled(true);
    	}
    }
    // a new project is being set up, so put the cursor in the name field
    if (projectState.isLoading()) {
    	nameField.requestFocus();
    }
  }

	/*
	 * called when this tab is only tab in tabbed pane before another is selected
	 */
	@Override
	void onLeave () {
    // all done, nothing to do
  }

}
