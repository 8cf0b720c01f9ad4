package app.license;

/**
 * Identifies this computer for the licence (ids built from its network adapters) and checks a
 * serial number entered for it. The serial format and its check are not part of this program:
 * like the licence servers, the check refuses every serial, and a serial is read as one that
 * carries no trial or block date.
 */
public class HardwareInfo
{
	/** A stored computer id starting with this prefix is good on any computer. */
	public static final String ANY_ID_PREFIX = "ANY-";
	/**
	 * Starts with ANY_ID_PREFIX, so it is taken as good on any computer.
	 */
	public static final String SHARED_COMPUTER_ID = ANY_ID_PREFIX + "SHARED";

	private String name;
	private String serial;
	private String errorMessage = "";

	public HardwareInfo( String name, String serial, String seedVersion, boolean reportBlocked )
	{
		this.name = name;
		// Kept trimmed and upper-cased, so messages and getSerial see one form. null becomes "".
		this.serial = serial == null ? "" : serial.trim().toUpperCase();
	}

	/** The computer id: the processor id. */
	public static String getComputerId()
	{
		return getProcessorId();
	}
	/** The three-char form of the computer id. */
	public static String getShortId()
	{
		String id = getComputerId();
		// An id of three chars or fewer is returned whole.
		return id.length() > 3 ? id.substring( 0, 3 ) : id;
	}
	/** The checksum of the network adapters' addresses; "1000" when there are none. */
	public static String getProcessorId()
	{
		return MacAddressReader.computeChecksum( MacAddressReader.getMacAddresses() );
	}
	/** The code a user reads out for a manual activation. */
	public static String getHardwareCode()
	{
		// The short id, a dash, then the full id: an id of "K9Z4" gives "K9Z-K9Z4".
		return getShortId() + '-' + getProcessorId();
	}
	public static String getRuntimeVersion()
	{
		return System.getProperty( "java.specification.version" );
	}

	/** The letters before the first '-', upper-cased. */
	public static String extractPrefix( String serial )
	{
		int dash = serial.indexOf( '-' );
		// Without a dash the whole serial is the prefix: "ab12" gives "AB12".
		return ( dash < 0 ? serial : serial.substring( 0, dash ) ).trim().toUpperCase();
	}
	public static boolean isManualSerial( String serial )
	{
		return false;
	}
	public static boolean isLegacySerial( String serial )
	{
		return false;
	}
	public static long blockDateOf( String serial )
	{
		return 0L;
	}

	/** Refuses: no serial is verified by this program (see the class comment). */
	public boolean verify( boolean checkComputer )
	{
		// The message is set on every call, so getErrorMessage holds it only after verify. The
		// name part is left out when the name is empty.
		errorMessage = "The serial number " + serial + ( name.length() > 0 ? " for " + name : "" ) + " could not be verified.";
		return false;
	}
	public String getErrorMessage()
	{
		return errorMessage;
	}
	public String getSerial()
	{
		return serial;
	}
	public String decodeSerial()
	{
		return serial;
	}
	public boolean usesSharedComputerId()
	{
		return false;
	}
	public boolean hasDDate()
	{
		return false;
	}
	public long getDDate()
	{
		return 0L;
	}
	public boolean hasBlockDate()
	{
		return false;
	}
	public String getBlockDate()
	{
		return "";
	}
}
