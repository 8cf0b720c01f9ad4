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

    public static String getString(String string) {
        try {
            String value = bundle.getString(string);
            try {
                return new String(value.getBytes("ISO-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException unsupportedencodingexception) {
                unsupportedencodingexception.printStackTrace();
                return bundle.getString(string);
            }
        } catch (MissingResourceException missingresourceexception) {
            return new StringBuilder(String.valueOf('!')).append(string)
        			.append('!').toString();
        }
    }

    public static void setLocale(String string) {
        if (!string.equalsIgnoreCase("default"))
            bundle = ResourceBundle.getBundle(
            		BUNDLE_NAME, new Locale(string));
    }

}
