/*
 * Looks up localized UI text by key from one resource bundle, which setLocale can replace with
 * another language's bundle.
 */
package py3d.app;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class StringResources {

	private static final String BUNDLE_NAME = "StringResource-Py3d";

	private static ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());

	public static String getText(String key) {
		
		if (bundle == null)
			return "Missing file: " + BUNDLE_NAME;
		
		try {
			String text = bundle.getString(key);
			
			try {
				// Reinterprets the characters as ISO-8859-1 bytes and decodes them as UTF-8, so
				// bundle files saved in UTF-8 give the intended text.
				return new String(text.getBytes("ISO-8859-1"), "UTF-8");
			}
			catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
				return bundle.getString(key);
			}
		} 
		catch (MissingResourceException e) {
			System.out.println("Missing String - " + key);
			// Missing keys come back wrapped in exclamation marks.
			return '!' + key + '!';
		}
	}
	
	public static void setLocale(String localeNoun) {

		Locale locale;
		if (localeNoun.equalsIgnoreCase("default"))
			return;
		
		locale = new Locale(localeNoun);
		bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
	}
}
