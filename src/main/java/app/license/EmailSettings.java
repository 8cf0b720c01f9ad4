/*
 * Holds one mail service's connection settings: server, two ports, authentication and SSL flags, a
 * site URL, an address format and an attachment size limit in MB. Settings can be read from a
 * named INI section or from the fixed "EmailService" section, and saveSettings writes only to the
 * fixed section. A value of -1 marks an unset port and an unlimited attachment size. isSameAs and
 * copyTo compare and copy all nine fields.
 */
package app.license;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Email services settings
 *
 */
public class EmailSettings
{

	/**
	 * formatAddress uses these. FORMAT_FULL keeps addresses whole, FORMAT_USER_ONLY keeps only the
	 * part before '@', and any other value makes formatAddress return null.
	 */
	public static int FORMAT_FULL = 0;
	public static int FORMAT_USER_ONLY = 1;

	// the name used to represent the custom service
	public static String CUSTOM_SERVICE_NAME = "Custom Service";

	/**
	 * isNoService matches this default name, ignoring case.
	 */
	private String name = "no service";
	private String server = null;
	/**
	 * -1 means no port is configured. The INI constructors also use it when a key is missing.
	 */
	private int primaryPort = -1;
	private int backupPort = -1;
	private boolean authentication = false;
	private boolean ssl = false;
	private String site = "";
	private int format = FORMAT_FULL;
	/**
	 * -1 means no limit. Objects built in code start at 10, while the INI constructors fall back
	 * to -1 when the key is missing.
	 */
	private int maxAttachmentSize = 10;		// Mb


	public EmailSettings()
	{
	}

	public EmailSettings(String name)
	{
		this.name = name;
	}

	public EmailSettings(String name, String server, int primaryPort, int backupPort, boolean authentication, boolean ssl)
	{
		this.name = name;
		this.server = server;
		this.primaryPort = primaryPort;
		this.backupPort = backupPort;
		this.authentication = authentication;
		this.ssl = ssl;
	}

	/**
	 * Compares every field, ignoring case for the text fields. A null server matches only a null
	 * server; the default and name-only constructors leave it null.
	 */
	public boolean isSameAs(EmailSettings se)
	{
		if (!this.name.equalsIgnoreCase(se.name)) {
			return false;
		}
		if (this.server == null ? se.server != null : !this.server.equalsIgnoreCase(se.server)) {
			return false;
		}
		if (this.primaryPort != se.primaryPort) {
			return false;
		}
		if (this.backupPort != se.backupPort) {
			return false;
		}
		if (this.authentication != se.authentication) {
			return  false;
		}
		if (this.ssl != se.ssl) {
			return false;
		}
		// Site is compared ignoring case, like name and server.
		if (!this.site.equalsIgnoreCase(se.site)) {
			return false;
		}
		if (this.format != se.format) {
			return false;
		}
		if (this.maxAttachmentSize != se.maxAttachmentSize) {
			return false;
		}
		return true;
	}


	/**
	 * Overwrites every field of se, so se ends up isSameAs this.
	 */
	public void copyTo(EmailSettings se)
	{
		se.name = this.name;
		se.server = this.server;
		se.primaryPort = this.primaryPort;
		se.backupPort = this.backupPort;
		se.authentication = this.authentication;
		se.ssl = this.ssl;
		se.site = this.site;
		se.format = this.format;
		se.maxAttachmentSize = this.maxAttachmentSize;
	}


	/**
	 * The section name becomes the service name, and no Name key is read. Missing keys fall back
	 * to the defaults given here, so an absent MaxAttachmentSize means unlimited rather than 10.
	 */
	public EmailSettings(IniFile iniFile, String section)
	{
		this.name = section;
		this.server = iniFile.getRaw(section, "Server", null);
		this.primaryPort = iniFile.getInt(section, "Port1", -1);
		this.backupPort = iniFile.getInt(section, "Port2", -1);
		this.authentication = iniFile.getBoolean(section, "Authentication", false);
		this.ssl = iniFile.getBoolean(section, "SSL", false);
		this.site = iniFile.getRaw(section, "Site", "");
		this.format = iniFile.getInt(section, "Format", FORMAT_FULL);
		this.maxAttachmentSize = iniFile.getInt(section, "MaxAttachmentSize", -1);
	}

	/**
	 * Reads the same keys that saveSettings writes, so saving and then loading through this
	 * constructor restores every field.
	 */
	public EmailSettings(IniFile iniFile)
	{
		String section = "EmailService";
		this.name = iniFile.getRaw(section, "Name", "");
		this.server = iniFile.getRaw(section, "Server", null);
		this.primaryPort = iniFile.getInt(section, "Port1", -1);
		this.backupPort = iniFile.getInt(section, "Port2", -1);
		this.authentication = iniFile.getBoolean(section, "Authentication", false);
		this.ssl = iniFile.getBoolean(section, "SSL", false);
		this.site = iniFile.getRaw(section, "Site", "");
		this.format = iniFile.getInt(section, "Format", FORMAT_FULL);
		this.maxAttachmentSize = iniFile.getInt(section, "MaxAttachmentSize", -1);
	}


	/**
	 * Always writes to the "EmailService" section, even for settings read from another section.
	 */
	public void saveSettings(IniFile iniFile)
	{
		String section = "EmailService";
		iniFile.putRaw(section, "Name", this.name);
		iniFile.putRaw(section, "Server", this.server);
		iniFile.setInt(section, "Port1", this.primaryPort);
		iniFile.setInt(section, "Port2", this.backupPort);
		iniFile.setBoolean(section, "Authentication", this.authentication);
		iniFile.setBoolean(section, "SSL", this.ssl);
		iniFile.putRaw(section, "Site", this.site);
		iniFile.setInt(section, "Format", this.format);
		iniFile.setInt(section, "MaxAttachmentSize", this.maxAttachmentSize);
	}

	public boolean isCustomService()
	{
		return name.equalsIgnoreCase(CUSTOM_SERVICE_NAME);
	}

	public String getName()
	{
		return this.name;
	}

	public String getServer()
	{
		return this.server;
	}

	public int getPrimaryPort()
	{
		return this.primaryPort;
	}

	public int getBackupPort()
	{
		return this.backupPort;
	}

	public boolean isAuthenticationRequired()
	{
		return this.authentication;
	}

	public boolean isSsl()
	{
		return this.ssl;
	}

	public void setServer(String server)
	{
		this.server = server;
	}

	public void setPrimaryPort(int port)
	{
		this.primaryPort = port;
	}

	public void setBackupPort(int port)
	{
		this.backupPort = port;
	}

	public void setAuthentication(boolean isAuthenticated)
	{
		this.authentication = isAuthenticated;
	}

	public void setSsl(boolean ssl)
	{
		this.ssl = ssl;
	}

	public boolean hasMaxAttachmentSize()
	{
		if (maxAttachmentSize != -1) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Converts MB to bytes, so 10 gives 10485760. The int product fits only up to 2047 MB, and -1
	 * gives Integer.MAX_VALUE.
	 */
	public int getMaxAttachmentBytes()
	{
		return (maxAttachmentSize == -1 ? Integer.MAX_VALUE : maxAttachmentSize * 1024 * 1024);
	}

	public int getMaxAttachmentSize()
	{
		return (maxAttachmentSize == -1 ? Integer.MAX_VALUE : maxAttachmentSize);
	}

	/**
	 * @return true if a site url is available for this service.
	 */
	public boolean hasSite()
	{
		if (site.length() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * A site that is not a valid URL has its stack trace printed and returns null, so callers
	 * should check hasSite first.
	 */
	public URL getSiteUrl()
	{
		try {
			return new URL(site);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isNoService() {
		return name.equalsIgnoreCase("no service");
	}

	public String formatAddress(String address)
	{
		if (format == FORMAT_FULL) {
			return address;
		}
		else if (format == FORMAT_USER_ONLY) {
			int pos = address.indexOf("@");
			if (pos == -1) {
				// this oughta be just the mail name already
				return address;
			} else {
				return address.substring(0, pos);
			}
		}
		else {
			return null;
		}
	}

}
