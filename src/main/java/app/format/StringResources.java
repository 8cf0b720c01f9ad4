/*
 * Looks up UI text in the bundle for the current locale. A missing key comes back wrapped in
 * exclamation marks, e.g. "!title!".
 */
package app.format;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class StringResources {

    private static final String BUNDLE_NAME = "StringResource-Py3DToolkit";
    private static ResourceBundle bundle = ResourceBundle.getBundle(
    		BUNDLE_NAME, Locale.getDefault());

    private StringResources() {

    }

    public static String getString(String key) {
        try {
            String value = bundle.getString(key);
            try {
                // Turns each char back into an ISO-8859-1 byte and decodes the bytes as UTF-8, so
                // text stored as UTF-8 but read one byte per char comes out whole.
                return new String(value.getBytes("ISO-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return bundle.getString(key);
            }
        } catch (MissingResourceException e) {
            return new StringBuilder(String.valueOf('!')).append(key)
        			.append('!').toString();
        }
    }

    /**
     * "default", in any case, keeps the current bundle.
     */
    public static void setLocale(String language) {
        if (!language.equalsIgnoreCase("default"))
            bundle = ResourceBundle.getBundle(
            		BUNDLE_NAME, new Locale(language));
    }

}
