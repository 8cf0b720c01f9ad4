package py3d.drill.ui;

import py3d.app.Application;
import py3d.app.StringResources;
import app.license.WindowUtil;
import app.curve.Drill;
import app.ui.widgets.AntialiasedButton;
import py3d.WorkspaceView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tabbed options dialog composed of several option panels.
 */
public class DrillOptionsDialog extends JDialog	{

	/**
	 * Tab index for {@link #drillTab}.
	 */
	public static final int TAB_DRILL = 0;
	
	/**
	 * Tab index for {@link #propertiesTab}.
	 */
	public static final int TAB_PROPERTIES = 1;
	
	/**
	 * Tab index for {@link #realViewTab}.
	 */
	public static final int TAB_REAL_VIEW = 2;
	
	/**
	 * Null only when built with the no-argument constructor. onOkClick then fails.
	 */
	private Application app;
	
	private Drill drill;
	
	private WorkspaceView parentWindow = null;
	
	private final JTabbedPane tabs = new JTabbedPane();

	private DrillPreferencesPanel drillTab;
	private PropertiesPanel propertiesTab;
	
	private RealViewPanel realViewTab;
	
	private final JPanel contentPanel = new JPanel();
	private final AntialiasedButton okButton = new AntialiasedButton();
	private final AntialiasedButton closeButton = new AntialiasedButton();
	private final JPanel buttonBar = new JPanel();
	private final BorderLayout buttonLayout = new BorderLayout();
	private final BorderLayout contentLayout = new BorderLayout();
	private final JPanel buttonsPanel = new JPanel();
	
	private long openedTime = 0;
	
	/**
	 * Construct a new {@link DrillOptionsDialog}.  The third tab is
	 * only added when the parent window exists and has an overview.
	 * @param drill The drill data model.
	 * @param app The application.
	 * @param parentWindow The parent window for the dialog.
	 */
	public DrillOptionsDialog( Drill drill, Application app, WorkspaceView parentWindow ) {
		super( app.getDialogs().getFrame(), StringResources.getText("drill.DrillOptions.0"), true );
		
        try {
        	
        	this.app = app;
        	this.drill = drill;
        	this.parentWindow = parentWindow;
        	
        	// The tabs are created before buildUi because buildUi adds them. buildUi repeats the
        	// overview test, so realViewTab is added exactly when it was created here.
        	drillTab = new DrillPreferencesPanel( drill, app );
        	propertiesTab = new PropertiesPanel( drill, app );
        	
        	if( parentWindow != null && parentWindow.hasOverview() ) {
        		realViewTab = new RealViewPanel( drill, app, parentWindow );
        	}
        	
        	setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
            buildUi();
            
            JFrame f = app.getDialogs().getFrame();
            
			pack();
			// The fixed size overrides the size chosen by pack. pack still runs first so the
			// components are laid out.
			setSize( new Dimension(650, 650) );
						
        	WindowUtil.attachTo( f, this );
        	WindowUtil.bindButtons( this.getRootPane(), okButton, closeButton );
        	        	
        	contentPanel.setBackground( app.getDialogs().getDarkColor() );
        	
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Construct a new {@link DrillOptionsDialog} and show the given
	 * tab.
	 * @param drill The drill.
	 * @param app The application.
	 * @param parentWindow The 3D window.
	 * @param tab The tab to activate.
	 */
	public DrillOptionsDialog( Drill drill, Application app, WorkspaceView parentWindow, int tab ) {
		this( drill, app, parentWindow );
		// Runs after the delegated constructor has added the tabs. An index of TAB_REAL_VIEW is valid
		// only when the overview tab was added.
		tabs.setSelectedIndex(tab);
	}
	
	/**
	 * Build a new {@link DrillOptionsDialog} without an application and
	 * a drill.  Does not throw exceptions.
	 */
	public DrillOptionsDialog() {
		// Without a parent window the third tab is skipped. drillTab and propertiesTab are still
		// null here.
		try {
			buildUi();
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	/**
	 * Construct the widgets in their layouts.
	 */
	private void buildUi() throws Exception	{
		
		tabs.setFont( new Font("Dialog", Font.PLAIN, 11) );
		contentPanel.setLayout( contentLayout );
		
		okButton.setFont( new Font("Dialog", Font.PLAIN, 11) );
		okButton.setPreferredSize( new Dimension(80, 23) );
		okButton.setFocusPainted(false);
		okButton.setText( StringResources.getText("drill.DrillOptions.3") );
		okButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOkClick(e);
			}
		});
		closeButton.setFont( new Font("Dialog", Font.PLAIN, 11) );
		closeButton.setPreferredSize( new Dimension(80, 23) );
		closeButton.setFocusPainted(false);
		closeButton.setText( StringResources.getText("drill.DrillOptions.5") );
		closeButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				setVisible( false );
			}
		});
		
		tabs.setPreferredSize( new Dimension(472, 290) );
		tabs.setRequestFocusEnabled(false);
		contentPanel.setPreferredSize( new Dimension(480, 380) );
		buttonBar.setLayout( buttonLayout );
		buttonBar.setOpaque( false );
		buttonsPanel.setOpaque( false );
		
		buttonsPanel.add(okButton);
		buttonsPanel.add(closeButton);
		
		contentPanel.add( tabs, BorderLayout.CENTER );
		contentPanel.add( buttonBar, BorderLayout.SOUTH );
		
		this.getContentPane().add( contentPanel, BorderLayout.CENTER );
		
		buttonBar.add(buttonsPanel, BorderLayout.EAST);
		
		tabs.add(drillTab, StringResources.getText("drill.DrillOptions.6"));
		tabs.add(propertiesTab, StringResources.getText("drill.DrillOptions.7") );
		
		if( parentWindow != null && parentWindow.hasOverview() ) {
			tabs.add(realViewTab, StringResources.getText("drill.DrillOptions.8"));
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.Window#processWindowEvent(java.awt.event.WindowEvent)
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
	}

	private void onOkClick( ActionEvent e ) {
		
		// The message is shown before the apply steps, not after they complete.
		app.getProjectManager().takeSnapshot(this, StringResources.getText("drill.DrillOptions.9") );
		
		drillTab.applyPreferences();
		propertiesTab.saveProperties();
		
		if( parentWindow != null && parentWindow.hasOverview() ) {
			// The third tab is applied only while the overview is on screen. Otherwise its edits
			// are dropped.
			if( parentWindow.getOverview().isShowing() ) {
				realViewTab.save();
			}
		}
		
		// The model is marked dirty before the dialog hides and before listeners are notified
		// through fireFontChanged.
		drill.dirty = true;
		setVisible( false );
		
		drill.fireFontChanged();

		app.getProjectManager().saveSnapshot( true );
	}
	
	public void showTab( int index ) {
		// This is modal, so the call blocks until Ok or Close hides the dialog.
		tabs.setSelectedIndex(index);
		setVisible( true );
	}
	
}
