/*
 * Checks the 3D setup at startup and after a recorded lockup, and asks the user about a safer
 * display setting. handleCompatInfo, handleLockup and checkLockupTrace each pick between
 * offerClassicView and offerMultisampling from compatibility flags and the stored display
 * preferences. If the user accepts either offer, preferences are changed and the process exits
 * through quit. saveLockupInfo stores a trace and its flags in setup preferences, checkLockupTrace
 * reads them back, and clearLockupTrace resets the trace to 0, meaning nothing is pending.
 */
package app.startup;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import app.realview.RealViewApp;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;

/**
 * This class offers some remedies for startup problems that might arise
 * in 3d contexts: If OpenGL isn't available or locks up, it offers to fall
 * back to the classic view or to switch off multisampling and shadows.
 */
public class StartupAssistant {

    private Preferences prefs;
    private JFrame frame;

    public StartupAssistant(	Application app ) {
		this.prefs = app.getNetworkHandler();
		this.frame = app.getDialogs().getFrame();
    }
    
    private void quit() {
		// The trace is reset before exiting, so the lockup that led here is not handled again by
		// checkLockupTrace.
		clearLockupTrace();
		JOptionPane.showMessageDialog( frame, StringResources.getText("realView.RealViewStartupAssistant.0") );
		System.exit( 0 );
    }
    private void offerClassicView() {
		String text = "";
		text += StringResources.getText("realView.RealViewStartupAssistant.1");
		text += StringResources.getText("realView.RealViewStartupAssistant.2");
		text += StringResources.getText("realView.RealViewStartupAssistant.3");
		text += StringResources.getText("realView.RealViewStartupAssistant.4");
		text += StringResources.getText("realView.RealViewStartupAssistant.5");
		String title = StringResources.getText("realView.RealViewStartupAssistant.6");
		// Declining or closing the dialog changes nothing, and the caller continues.
		int answer = JOptionPane.showConfirmDialog( frame, text, title, JOptionPane.YES_NO_OPTION );
		if ( answer==JOptionPane.YES_OPTION ) {
	    	prefs.setDisplayBoolean( "PerspectiveClassicView", true );
	    	prefs.setDisplayBoolean( "PerspectiveView", false );
	    	quit();
		}
    }
    
    private void offerMultisampling() {
		String text = "";
		text += StringResources.getText("realView.RealViewStartupAssistant.9");
		text += StringResources.getText("realView.RealViewStartupAssistant.10");
		text += StringResources.getText("realView.RealViewStartupAssistant.11");
		text += StringResources.getText("realView.RealViewStartupAssistant.12");
		text += StringResources.getText("realView.RealViewStartupAssistant.13");
		String title = StringResources.getText("realView.RealViewStartupAssistant.14");
		int answer = JOptionPane.showConfirmDialog( frame, text, title, JOptionPane.YES_NO_OPTION );
		if ( answer == JOptionPane.YES_OPTION ) {
	    	// Multisampling and shadows are both switched off, which makes isLowEnd true
	    	// afterwards.
	    	prefs.setDisplayInt( "PerspectiveUseMultiSampling", 0 );
	    	prefs.setDisplayBoolean( "PerspectiveUseShadows", false );
	    	quit();
		}
    }
    private boolean isPerspectiveView() {
		return prefs.getDisplayBoolean( "PerspectiveView", false );
    }
    private boolean isMultiSampling() {
		// Any value of 0 or less, including a missing entry, counts as off.
		if ( prefs.getDisplayInt( "PerspectiveUseMultiSampling", 0 )>0 ) return true;
		else return false;
    }
    private boolean usesShadows() {
		// Shadows count as on unless the preference is explicitly false.
		return prefs.getDisplayBoolean( "PerspectiveUseShadows", true );
    }
    
    private boolean isLowEnd() {
		// Low end means there is nothing left to switch off, so offerMultisampling would be
		// pointless.
		if ( isMultiSampling() || usesShadows() ) return false;
		else return true;
    }

/*-------------------------------------------- LockUp --------------------------------------------*/

    public void saveLockupInfo( RealViewApp.SequenceItem curInfo ) {
		// Each field is written and saved at once, so checkLockupTrace can read the latest step
		// back from setup preferences.
		prefs.setSetupInt( "RVLockupTrace", curInfo.trace );
		prefs.setSetupBoolean( "RVLockupCompatInfoAvail", curInfo.infoAvailable );
		prefs.setSetupBoolean( "RVLockupCompatOpenGL", curInfo.openGL );
		prefs.setSetupBoolean( "RVLockupCompatMultiSample", curInfo.multiSample );
		prefs.saveSettings();
    }
    public void clearLockupTrace() {
		prefs.setSetupInt( "RVLockupTrace", 0 );
		prefs.saveSettings();
    }
    public void handleCompatInfo( RealViewApp.SequenceItem curInfo ) {
		// Without compatibility info this check does nothing, unlike trace 4 in handleLockup,
		// which then offers the classic view.
		if ( !curInfo.infoAvailable ) return;
		if ( !curInfo.openGL ) {
	    	// Without OpenGL the offer only makes sense while the perspective view is selected.
	    	if ( isPerspectiveView() ) offerClassicView();
		} else if ( !curInfo.multiSample && !isLowEnd() ) offerMultisampling();
    }
    // trace values: 1, 2 and 3 always fall back to the classic view, 4 checks the compatibility info
    public void handleLockup( RealViewApp.SequenceItem curInfo ) {
		int trace = curInfo.trace;
		if ( trace==1 ) 	offerClassicView();
		else if ( trace==2 ) offerClassicView();
		else if ( trace==3 ) offerClassicView();
		else if ( trace==4 ) {
			// Example: info available, OpenGL works, multisampling supported and
			// PerspectiveUseMultiSampling is 4, so multisampling is offered; with 0 the classic
			// view is offered instead. Trace values other than 1 to 4 do nothing.
			if ( !curInfo.infoAvailable ) offerClassicView();
			else if ( !curInfo.openGL ) offerClassicView();
			else if ( !curInfo.multiSample ) {
					if ( isLowEnd() ) offerClassicView();
					else offerMultisampling();
			} else if ( isMultiSampling() ) offerMultisampling();
			else offerClassicView();
		}
    }

    public boolean checkLockupTrace( RealViewApp app ) {
		// handle potential lockups caught while app is running: 
		int lockupTrace = prefs.getSetupInt( "RVLockupTrace", 0 );
		// Trace 0 means no lockup was recorded, so the trace is left as it is.
		if ( lockupTrace==0 ) return false;
		boolean handled = true;
		if ( lockupTrace==1 ) offerClassicView();
		else if ( lockupTrace==2 ) offerClassicView();
		else if ( lockupTrace==3 ) offerClassicView();
		else if ( lockupTrace==4 ) {
		    if ( !prefs.getSetupBoolean( "RVLockupCompatInfoAvail", false ) ) { // no test could be completed
			    offerClassicView();
		    } else if ( !prefs.getSetupBoolean( "RVLockupCompatOpenGL", false ) ) { // OpenGL test failed
			    offerClassicView();
		    } else if ( !prefs.getSetupBoolean( "RVLockupCompatMultiSample", false ) ) {
			    // Shadows alone make this true, so multisampling 0 with shadows on still offers to
			    // switch shadows off.
			    if (!isLowEnd()) {
			    	offerMultisampling();
			    } else {
			    offerClassicView();
		    } } else if ( isMultiSampling() ) offerMultisampling();
		    else offerClassicView();
		} else handled = false;
		// Any nonzero trace is cleared, even an unknown value for which false is returned.
		clearLockupTrace(); // done with both handling and checking
		return handled;
    }
    
}
