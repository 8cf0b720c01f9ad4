package py3d.productionSheet;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wrapper class for message resources.
 */
public class Messages 
{
    private static final String BUNDLE_NAME = "py3d.productionSheet.messages"; //$NON-NLS-1$
    
    /**
     * Loaded once when the class initializes; a missing bundle makes class loading fail.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);
    
    private Messages()
    {
        //NO-OP
    }
    
    /**
     * Return localized text for the specified message key.
     */
    public static String getMessage(String key)
    {
        try
        {
            return bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }
}
