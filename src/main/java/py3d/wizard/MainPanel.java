/*
 * Hosts a seven-step wizard in a left-side tabbed pane whose tabs the user cannot click, so
 * movement happens only through the shared Back, Next and Cancel buttons, which every page also
 * receives. Each tab change calls onLeave on the page being left, then onEnter on the new page
 * with the last direction pressed. All pages share one ProjectState. The owner is expected to call
 * setActionListener, then applySettings, then showStartPage; its listener later receives
 * "SW_Cancelled" or "SW_Passed" as the outcome.
 */
package py3d.wizard;

import app.curve.Drill;
import app.curve.Production;
import app.ui.widgets.AntialiasedButton;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;

public class MainPanel extends JPanel {

	private WizardPanel currentPage = null;
	/**
	 * Direction handed to onEnter: 1 after Next, -1 after Back, 0 before either; tab changes made
	 * by showStartPage or by the Back shortcut reuse whatever value was last set.
	 */
	private int navDirection = 0;
	private ProjectState projectState = new ProjectState();
	private ActionListener listener;
	/**
	 * Stage passed to applySettings; it stays -1 until then, which sends showStartPage to the
	 * intro page.
	 */
	private int mode = -1;

	private BorderLayout mainLayout = new BorderLayout();
	private BorderLayout bottomLayout = new BorderLayout();
	private BorderLayout centerLayout = new BorderLayout();
	private BorderLayout topLayout = new BorderLayout();
	private Border emptyBorder = BorderFactory.createEmptyBorder(0,4,0,4);

	private JPanel bottomPanel = new JPanel();
	private JPanel topPanel = new JPanel();
	private JPanel centerPanel = new JPanel();
	private JPanel westPanel = new JPanel();
	 private AntialiasedButton cancelButton = new AntialiasedButton();
	private JPanel eastPanel = new JPanel();
	 private AntialiasedButton backButton = new AntialiasedButton();
	 private AntialiasedButton nextButton = new AntialiasedButton();

	private JTabbedPane tabbedPane = new JTabbedPane();
	private IntroPanel introPage;
	private NamePanel namePage;
	private DescriptionPanel descriptionPage;
	private SimOptionsPanel simOptionsPage;

	private PanelPickDrills pickDrillsPage;

	private ProductionBuildPanel buildPage;
	private FinishPanel finishPage;

	public MainPanel(WorkspaceView workspace, Application application) {
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			// pass incoming references to pages so they can share objects; the intro,
			// description and build pages take the two buttons the other way round
			introPage = new IntroPanel(workspace, application, backButton, nextButton, projectState);
			namePage = new NamePanel(workspace, application, nextButton, backButton, projectState);
			descriptionPage = new DescriptionPanel(workspace, application, backButton, nextButton, projectState);
			simOptionsPage = new SimOptionsPanel(workspace, application, nextButton, backButton, projectState);
		  pickDrillsPage = new PanelPickDrills (workspace, application, nextButton, backButton, projectState);
		  buildPage = new ProductionBuildPanel (workspace, application, backButton, nextButton,
					   projectState);
		  finishPage = new FinishPanel (workspace, application, nextButton, backButton, projectState);
			jbInit();
			// Marks the shared state as loading from the start, which NamePanel checks on entry to
			// put focus in the name field.
			resetNavigation();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		this.setBackground(Color.lightGray);
		this.setSize(new Dimension(521, 496));
		this.setLayout(mainLayout);
				cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		cancelButton.setOpaque(false);
		cancelButton.setPreferredSize(new Dimension(80, 24));
			cancelButton.setText(StringResources.getText("productionWizard.MainPanel.1") );
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onCancel(e);
			}
		});
				backButton.setEnabled(true);
		backButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		backButton.setOpaque(false);
		backButton.setPreferredSize(new Dimension(110, 24));
			backButton.setText( StringResources.getText("productionWizard.MainPanel.3") );
		backButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onBack(e);
			}
		});
				nextButton.setEnabled(true);
		nextButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		nextButton.setOpaque(false);
		nextButton.setPreferredSize(new Dimension(110, 24));
			nextButton.setText( StringResources.getText("productionWizard.MainPanel.5") );
		nextButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onNext(e);
			}
		});
		bottomPanel.setLayout(bottomLayout);
		centerPanel.setLayout(centerLayout);
		tabbedPane.setTabPlacement(SwingConstants.LEFT);
		tabbedPane.setBackground(Color.white);
		// Disabling the pane stops the user from picking tabs directly, while setSelectedIndex
		// calls from the button handlers still change the tab and fire the change listener.
		tabbedPane.setEnabled(false);
		tabbedPane.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
		tabbedPane.setOpaque(false);
		tabbedPane.addChangeListener(new javax.swing.event.ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				onTabChanged(e);
			}
		});
		topPanel.setOpaque(false);
		topPanel.setLayout(topLayout);
		centerPanel.setBorder(emptyBorder);
		centerPanel.setOpaque(false);
		bottomPanel.setOpaque(false);
		eastPanel.setOpaque(false);
		westPanel.setOpaque(false);
		bottomPanel.add(eastPanel, BorderLayout.EAST);
		eastPanel.add(backButton, null);
		eastPanel.add(nextButton, null);
		bottomPanel.add(westPanel, BorderLayout.WEST);
		westPanel.add(cancelButton, null);
		centerPanel.add(tabbedPane, BorderLayout.CENTER);
		this.add(topPanel, BorderLayout.NORTH);
		this.add(centerPanel, BorderLayout.CENTER);
		this.add(bottomPanel, BorderLayout.SOUTH);
			// Tab order fixes the index arithmetic used by onNext, onBack and the Back shortcut:
			// introPage 0, namePage 1, descriptionPage 2, simOptionsPage 3, pickDrillsPage 4,
			// buildPage 5, finishPage 6.
			tabbedPane.addTab( StringResources.getText("productionWizard.MainPanel.6") , introPage);
		  tabbedPane.addTab( StringResources.getText("productionWizard.MainPanel.7") , namePage);
			tabbedPane.addTab( StringResources.getText("productionWizard.MainPanel.8") , descriptionPage);
			tabbedPane.addTab( StringResources.getText("productionWizard.MainPanel.9") , simOptionsPage);
		  tabbedPane.addTab( StringResources.getText("productionWizard.MainPanel.10") , pickDrillsPage);
		  tabbedPane.addTab( StringResources.getText("productionWizard.MainPanel.11") , buildPage);
		  tabbedPane.addTab( StringResources.getText("productionWizard.MainPanel.12") , finishPage);
	}

	private void resetNavigation() {
		projectState.setLoading(true);
	}

	/*
	 * called when user navigates to a new tab
	 */
	private void onTabChanged(ChangeEvent e) {
		// Every tab must be a WizardPanel, since the selected component is cast without a check.
		WizardPanel page = (WizardPanel)tabbedPane.getSelectedComponent();
		// end the current page
		if (currentPage != null) currentPage.onLeave();
		// start the new page
		currentPage = page;
		// onEnter runs last, so the shared button states left after a change are the ones the new
		// page sets.
		currentPage.onEnter(navDirection);
	}

	/*
	 * called when Cancel button is pressed
	 */
	private void onCancel(ActionEvent e) {
		if (currentPage != null) currentPage.onLeave();
		// listener is null until setActionListener is called, so that call must come before the
		// user can press Cancel.
		listener.actionPerformed(new ActionEvent(this, 0, "SW_Cancelled"));
	}

	/*
	 * called when Next button is pressed
	 */
	private void onNext(ActionEvent e) {
		// the Next button's text tells whether the wizard is finished
		if (nextButton.getText().equalsIgnoreCase( StringResources.getText("productionWizard.MainPanel.15") )) {
			// No tab change happens on finish; the owner receives "SW_Passed" and, unlike with
			// Cancel, no onLeave is called here.
			listener.actionPerformed(new ActionEvent(this, 0, "SW_Passed"));
		}
		// default is to just navigate
		else {
			navDirection = 1;
			int n = tabbedPane.getSelectedIndex() + 1;
			// From the last tab, index 6, n becomes 7, which equals the tab count, so Next does
			// nothing.
			if (n < tabbedPane.getTabCount()) tabbedPane.setSelectedIndex(n);
		}
	}

	/*
	 * called when Back button is pressed
	 */
	private void onBack(ActionEvent e) {
		// depending on its text, the Back button jumps straight to the second tab
		if (backButton.getText().equalsIgnoreCase( StringResources.getText("productionWizard.MainPanel.17") )) {
			// This jump leaves navDirection unchanged, so the page at index 1 receives whichever
			// direction was last pressed.
			tabbedPane.setSelectedIndex(1);
		}
		// default is to just navigate
		else {
			navDirection = -1;
			int n = tabbedPane.getSelectedIndex() - 1;
			// From index 0, n is -1 and the selection stays on the first tab.
			if (n >= 0) tabbedPane.setSelectedIndex(n);
		}
	}

	public void setActionListener(ActionListener l) {
		listener = l;
	}

	/**
	 * Must run before showStartPage, resetProject or project creation, because it supplies the
	 * path settings that ProjectState needs to locate its staging directory.
	 */
	public void applySettings(java.awt.Frame parent, Application application, Drill drill, int mode) {
		// remember in case some page needs this later
		this.mode = mode;
		// apply current paths settings
		projectState.setSettings(application.getPreferences());
		// apply other settings
		namePage.applySettings(parent, application, mode);
		descriptionPage.setStage(mode);
		buildPage.setContext (parent, application);
		pickDrillsPage.setup (parent, application, drill, mode);
		finishPage.setChoice (mode);
		// skin wizard look and feel
		this.setBackground( application.getDialogs().getBaseColor());
		introPage.applyColors( application.getDialogs());
		namePage.setBackground( application.getDialogs().getDarkColor());
		descriptionPage.setBackground( application.getDialogs().getDarkColor());
		simOptionsPage.setBackground( application.getDialogs().getDarkColor());
		pickDrillsPage.setBackground( application.getDialogs().getDarkColor());
		buildPage.setBackground( application.getDialogs().getDarkColor());
		finishPage.setBackground( application.getDialogs().getDarkColor());
	}

	public void showStartPage () {
		// STAGE_REVIEW opens on the drill-picking page and STAGE_DONE on the description page,
		// both by selecting the tab so that onTabChanged runs the leave and enter steps.
		if (mode == ProductionFileDialog.STAGE_REVIEW) {
			tabbedPane.setSelectedIndex( tabbedPane.indexOfComponent(pickDrillsPage));
		}
		else if (mode == ProductionFileDialog.STAGE_DONE) {
			tabbedPane.setSelectedIndex( tabbedPane.indexOfComponent(descriptionPage));
		}
		// default is intro page
		else {
			// The intro page is entered directly rather than by selecting its tab, so currentPage
			// is not changed here.
			introPage.onEnter(0);
		}
	}

	public void resetProject() {
		// just in case we left before the onLeave call fired
		if (currentPage != null) currentPage.onLeave();
		// Resetting the state empties the staging directory, so any drill and production files
		// copied there are removed.
		projectState.reset();
	}

	public Production getCurrentProject() {
		// Null until a project is created or set on the shared ProjectState.
		return projectState.getProject();
	}

	public ProjectState getProjectState() {
		return projectState;
	}

	public AntialiasedButton getCancelButton()
	{
		return cancelButton;
	}

}
