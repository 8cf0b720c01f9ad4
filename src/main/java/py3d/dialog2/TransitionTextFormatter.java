/*
 * Shows the "TransitionOverTabs" help when count is at least 1 and the entry is enabled with text.
 * The template is filled with the ordered start and stop, the tab count, and "tab" or "tabs".
 */
package py3d.dialog2;

import app.help.HelperManager;

public class TransitionTextFormatter
{
	// ----------------------------------------------------------------------------

	public static void formatTransition(HelperManager helpers, int a, int b, int count)
	{
		// compare
		if (count < 1)
			return;

		// create message
		String key = "TransitionOverTabs";
		if (helpers.isHelpEnabled(key) == false)
			return;
		String fmt = helpers.lookupText(key);
		if (fmt == null)
			return;

		int start,stop;
		// Puts the smaller end first: a=7, b=3 gives start 3 and stop 7.
		if (a > b)
		{
			start = b;
			stop = a;
		}
		else
		{
			start = a;
			stop = b;
		}
		String tabWord = "tab";
		// count 1 keeps "tab"; count 2 or more gives "tabs".
		if (count > 1)
			tabWord += 's';

		// Each placeholder is read as a regex but has no special characters; the replacements are
		// only digits or "tab"/"tabs".
		String text = fmt	.replaceAll("/start/",Integer.toString(start))
							.replaceAll("/stop/",Integer.toString(stop))
							.replaceAll("/tabs/",Integer.toString(count))
							.replaceAll("/tabWord/",tabWord);

		// show message
		helpers.showHelpContent(key,text);
	}
}
