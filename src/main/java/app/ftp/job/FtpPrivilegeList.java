package app.ftp.job;

import app.browser.config.ItemList;
import app.license.IniFile;

import java.sql.Timestamp;

/**
 * The account prefs file that an account keeps on the server: the account's licence values, its
 * limits, and its users with their privileges (one "[:name]" section each).
 */
public class FtpPrivilegeList extends IniFile
{
	private static final String ACCOUNT = "Account";

	private ItemList items = new ItemList();

	public FtpPrivilegeList(String path)
	{
		super(path);
		// The users are read into items once, here; later changes go through items and reach the
		// file through save.
		items.loadFrom(this);
	}

	/** The users and their privileges; save writes changes to them back. */
	public ItemList getItems() { return items; }
	/**
	 * Returns the same list as getItems, not a second one, so changes through either are the same
	 * changes.
	 */
	public ItemList getUsers() { return items; }

	/** Writes the users back into the file and saves it. */
	public void save()
	{
		// The users must go into the file before tryRefresh runs, or tryRefresh would act on the
		// file without them.
		items.saveTo(this);
		tryRefresh();
	}

	/** How many users may hold write privileges. */
	public int getCount() { return getInt(ACCOUNT, "Users", 0); }
	public int getAssignmentLimit() { return getInt(ACCOUNT, "Assignments", 0); }
	/**
	 * There is one key per request added by addRegistration, so a count of 0 means no request is
	 * waiting.
	 */
	public int countPending() { return keysOf("Pending").length; }

	public String getUserName() { return getRaw(ACCOUNT, "Name", ""); }
	public String getSerialNumber() { return getRaw(ACCOUNT, "SN", ""); }
	public String getSerialPrefix() { return getRaw(ACCOUNT, "SNPrefix", ""); }
	public void setSerialPrefix(String prefix) { putRaw(ACCOUNT, "SNPrefix", prefix); }
	public String getStatus() { return getRaw(ACCOUNT, "Status", ""); }
	public boolean isVerified() { return getBoolean(ACCOUNT, "Verified", false); }
	public boolean isLocked() { return getBoolean(ACCOUNT, "Locked", false); }
	public boolean isActive() { return getBoolean(ACCOUNT, "Active", false); }
	/**
	 * A file without an expiry gives the epoch timestamp, time 0, rather than null.
	 */
	public Timestamp getExpiryDate() { return getTimestamp(ACCOUNT, "Expiry", new Timestamp(0)); }
	public int getMaxKeys() { return getInt(ACCOUNT, "MaxKeys", 0); }
	public int getMaxConnections() { return getInt(ACCOUNT, "MaxConnections", 0); }
	public void setMaxConnections(int count) { setInt(ACCOUNT, "MaxConnections", count); }
	public int getMaxRetries() { return getInt(ACCOUNT, "MaxRetries", 0); }
	public void setMaxRetries(int count) { setInt(ACCOUNT, "MaxRetries", count); }
	public void setPlugins(String[] codes) { setArray(ACCOUNT, "PlugIns", codes); }
	public boolean hasToken() { return getRaw(ACCOUNT, "Token", null) != null; }
	/**
	 * This gives 0 both for a missing token and for a stored 0; hasToken tells the two apart.
	 */
	public int getToken() { return getInt(ACCOUNT, "Token", 0); }
	public void setPartner(String partner) { putRaw(ACCOUNT, "Partner", partner); }

	/** The account name is the user name without regard to case. */
	public boolean matchesAccount(String name) { return getUserName().equalsIgnoreCase(name); }

	/** Activation keys of the account's computers. */
	public int getKeyCount() { return keysOf("Keys").length; }
	public boolean hasKey(String key) { return getRaw("Keys", key, null) != null; }
	public void removeKey(String key) { removeKey("Keys", key); }
	/** The serial the server encoded for a registered key; empty until the server has answered. */
	public String getEncodedSerial(String key) { return getRaw("Keys", key, ""); }
	/** A request for a key waits in "Pending" until the server has answered it. */
	public void addRegistration(String version, String key, String computer, int token, int first, int second, String seed)
	{
		// The request is stored under the key as six values in this order: version, computer,
		// token, first, second, seed. The numbers are written as decimal text.
		setArray("Pending", key, new String[] { version, computer, "" + token, "" + first, "" + second, seed });
	}

	/** The label given to a group, or null when it has none. */
	public String findLabel(String group) { return getRaw("Labels", group, null); }

	/** A group bought for the account: its name, password and size, under the group's tag. */
	public void setGroupPrivileges(String tag, String name, String password, int size)
	{
		// The tag is used as the section name. A tag of Account, Keys, Pending or Labels would
		// write into that section instead of a group of its own.
		putRaw(tag, "Name", name);
		putRaw(tag, "Password", password);
		setInt(tag, "Size", size);
	}
}
