package app.zip.core;

/**
 * Start-up of the zip library for one component; registration hands on to the engine's licensing.
 */
public class ZipLibrary
{
	public static void initialize(int componentId)
	{
		// Only passes the component id on to the engine's licensing registration; nothing else is
		// set up here.
		core.Licensing.register(componentId);
	}
}
