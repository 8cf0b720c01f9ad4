package py3d.settings;

import java.util.EventListener;

/**
* <p>Receives settings events. Subclasses override
* <code>settingsChanged</code>.</p>
*/

public class SettingsListener implements EventListener
{
    /**
     * The default does nothing, so listeners react only to the events they override.
     */
    public void settingsChanged(SettingsEvent e)
    {
        // override
    }
}
