package py3d.dialog3;

/**
 * A range count listener.
 */
 
public class EditListener {

    /**
     * Called once per range event; does nothing unless overridden.
     */
    public void onEvent(TransitionEvent event) {
    }
    
}
