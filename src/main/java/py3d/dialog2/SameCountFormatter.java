/*
 * Shows the "SameCount" help only when the two counts are equal, the help entry is enabled and its
 * text exists, with the count put in place of "/count/".
 */
package py3d.dialog2;

import app.help.HelperManager;

public class SameCountFormatter
{
	// ----------------------------------------------------------------------------

	public static void formatSameCount(HelperManager helpers, int selCount, int snapCount)
	{
		// compare
		if (selCount != snapCount)
			return;

		// create message
		String key = "SameCount";
		if (helpers.isHelpEnabled(key) == false)
			return;
		String fmt = helpers.lookupText(key);
		if (fmt == null)
			return;
		// replaceAll reads "/count/" as a regex; it holds no special characters, and the
		// replacement is plain digits.
		String text = fmt.replaceAll("/count/",Integer.toString(selCount));

		// show message
		helpers.showHelpContent(key,text);
	}
}
