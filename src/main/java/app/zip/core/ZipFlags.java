package app.zip.core;

/**
 * Edition flag of the zip engine: desktop or server.
 */
public class ZipFlags
{
	/**
	 * True for the desktop edition, false for the server edition; unset, it is false.
	 */
	protected boolean desktopEdition;

	public void setEditionFlag(boolean desktop)
	{
		desktopEdition = desktop;
	}
}
