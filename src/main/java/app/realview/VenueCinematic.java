/*
 * Wraps a jME Cinematic in a four-step state machine (none, initialized, building, built) and
 * reports each actual state change to the listener as an ActionEvent whose ID is the new state. A
 * helper polls until the cinematic is initialized. After that, calls must go in this order:
 * setBuilding(true), then addEvent calls, then setBuilding(false), then play. Calls made out of
 * order either throw or are ignored.
 */
package app.realview;

import com.jme3.cinematic.Cinematic;
import com.jme3.cinematic.PlayState;
import com.jme3.cinematic.events.CinematicEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class VenueCinematic {
	
	public static int STATE_NONE 			= 0;
	public static int STATE_INITIALIZED 	= 1;
	public static int STATE_BUILDING 		= 2;
	public static int STATE_BUILT 			= 3;

	private int state = STATE_NONE;
	private float savedTime = 0;
	
	private RealViewApp app;
	
	private Cinematic cinematic;
	
	private ActionListener listener = null;
	
	private void 	setState(int newState) {
		
		if(state==newState) return;
		
		state = newState;
		listener.actionPerformed( new ActionEvent( this, newState, "" ));
		
	}
	
	public VenueCinematic( RealViewApp app, ActionListener listener ) {
		
		// The cinematic covers the scene node for 1800 seconds and is initialized at once against
		// the app's state manager, but it is only attached to the manager in play.
		this.cinematic = new Cinematic(app.sceneNode, 1800f);
		this.app = app;
		this.cinematic.initialize( app.getStateManager(), app );
		this.listener = listener;
		
		// Polling starts at construction, and the state stays NONE until the watcher sees
		// initialization complete.
		new InitWatcher();
		
	}
	
	public void setBuilding( boolean yNo ) throws Exception {
		
		if (yNo) {
			
			if (state != STATE_INITIALIZED) {
				throw new Exception("RVCinematic is not initialized.");
			}
			
			setState( STATE_BUILDING );
			
		} else {
			
			setState( STATE_BUILT );

		}
	}
	
	public void  play() throws Exception {
		
		if (state != STATE_BUILT ) throw new Exception("RVCinematic is not built.");
		
		app.getStateManager().attach( cinematic );
		cinematic.play();
		
	}
	
	public void  stop() {
		
		if (state != STATE_BUILT ) return;
		
		// Dropping the listener also makes a still-running watcher stop on its next tick.
		listener = null;
		app.getStateManager().detach( cinematic );
		cinematic.stop();
		
	}
	
	public void pause() {
		
		if (state != STATE_BUILT ) return;
		
		// The time is saved so that resume can set it back before playing again.
		savedTime = cinematic.getTime();
		cinematic.pause();
		
	}

	public boolean isPaused() {
		
		if (state != STATE_BUILT ) return false;
		
		if (cinematic == null) return false;
		if (cinematic.getPlayState() == PlayState.Paused) return true;
		
		return false;
	}
	
	public void resume() {
		
		if (state != STATE_BUILT ) return;
		
		cinematic.setTime( savedTime); 
		cinematic.play();
		
	}
	
	public void  addEvent( float time, CinematicEvent event ) throws Exception {
		
		if (state != STATE_BUILDING ) throw new Exception("RVCinematic is not ready to build.");
		
		cinematic.addCinematicEvent(time, event);
		
	}
	
	private class InitWatcher  {
		
		public InitWatcher() {
			
			super();
			
			// readyTime is one unit of app time after construction, so initialization is not
			// accepted before then.
			this.readyTime = app.getTime() +1;
			
			pollTimer.setRepeats( true );
			pollTimer.start();
			
		}

		private long createdAt = System.currentTimeMillis();
		private long readyTime;
		
		/**
		 * The timer fires about every millisecond on the Swing event thread. Field initializers
		 * run before the constructor body, so the timer already exists when the constructor starts
		 * it.
		 */
		private Timer pollTimer = new Timer( 1, new ActionListener() { 
			
			public void actionPerformed( ActionEvent e ) {
				
				if (listener == null) {
					
					pollTimer.stop();
					pollTimer = null;
					return;
				}
				
				// If initialization takes more than 1000 ms of wall time beyond the one-second wait,
				// polling stops and the state stays NONE, so every later build or play call fails.
				if (System.currentTimeMillis() > createdAt + 1000 + 1000 ) {
					
					System.out.println("Cinematic initialization timed out...");
					pollTimer.stop();
					pollTimer = null;
					return;
				}
				
				if ( app.getTime() < readyTime ) return;
				if (! cinematic.isInitialized() ) return;
				
				pollTimer.stop();
				pollTimer = null;
				setState( STATE_INITIALIZED );

			}
			
		} );

	}
}
