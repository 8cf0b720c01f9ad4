/*
 * Provides typed getters and setters over sections of an IniFile: Licensing, Version, FTP, Mail,
 * CC, Accounts, FTP SignOn, Firewall and others. Per-account sign-on data is kept in "FTP SignOn"
 * under the account's name prefix as an array of user, password and "show" or "hide". Home
 * accounts, and accounts with no such entry, fall back to the main FTP user, password and
 * auto-fill flag. Construction removes sign-on keys that have no matching loaded account. save
 * only asks the store to refresh if modified.
 */
package app.browser.config;

import app.license.FileUtil;
import app.license.IniFile;

import java.sql.Timestamp;

public class FtpSettings
{
	private IniFile store;
	public FtpSettings( IniFile store)
	{
		this.store = store;
		// Needs store to be assigned first, because the pruning reads Accounts and FTP SignOn from
		// it.
		ensureSignOnDefaults();
	}
	/**
	 * True only when BlockDate is exactly "0"; a missing key reads as "" and gives false.
	 */
	public boolean isBlockDateZero()
	{
		if( store.getRaw( "Licensing", "BlockDate", "").compareTo( "0") == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	public IniFile getStore() { return store; }
	public String getSerialNumber() { return store.getRaw( "Licensing", "SN", ""); }
	public String getActCode() { return store.getRaw( "Version", "ActCode", "2"); }
	public String getComputerId() { return store.getRaw( "Licensing", "ComputerID", "").toUpperCase(); }
	/**
	 * True whenever the User key exists, even if its value is empty.
	 */
	public boolean hasFtpUser()
	{
		if( store.getRaw( "FTP", "User", null) != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
        public String getFtpUser() { return store.getRaw("FTP", "User", ""); }
        public void setFtpUser( String userName)
        {
            store.putRaw( "FTP", "User", userName);
        }
        public String getFtpLocation() { return store.getRaw( "FTP", "Location", ""); }
        public void setFtpLocation( String value) { store.putRaw( "FTP", "Location", value); }
        public String getFtpPassword() { return store.getRaw( "FTP", "Password", ""); }
        public void setFtpPassword( String value) { store.putRaw( "FTP", "Password", value); }
	public void setFtpIp( String value) { store.putRaw( "FTP", "ip", value); }
	/**
	 * Unlike most getters here, this returns null rather than "" when the key is missing.
	 */
	public String getFtpIp() { return store.getRaw( "FTP", "ip", null); }
	public void setProxies( String[] value) { store.setArray( "Proxies", "FTP", value); }
	public String[] getProxies() { return store.getStringArray( "Proxies", "FTP"); }
	public boolean isAutoFillPassword()
	{ return store.getBoolean( "FTP", "AutoFillPassword", false); }
	public void setAutoFillPassword( boolean value)
	{ store.setBoolean( "FTP", "AutoFillPassword", value); }
	public String getMasterFtpUser() { return store.getString("FTP", "MastUsr", ""); }
        /**
         * A null argument is ignored, so the stored value stays unchanged; the other master
         * setters below behave the same way.
         */
        public void setMasterFtpUser( String userName)
        {
		if( userName != null)
		{
		    store.putRaw( "FTP", "MastUsr", userName);
		}
        }
        public String getMasterFtpPassword() { return store.getString( "FTP", "MastPwd", "");  }
        public void setMasterFtpPassword( String value)
        {
		if( value != null) { store.putRaw( "FTP", "MastPwd", value);  }
        }
	public String getMailMasterHost() { return store.getString( "Mail", "MastHst", ""); }
	public void setMailMasterHost( String value) { if( value != null) store.putRaw( "Mail", "MastHst", value); }
	public String getMailMasterUser() { return store.getString( "Mail", "MastUsr", ""); }
	public void setMailMasterUser( String value) { if( value != null) store.putRaw( "Mail", "MastUsr", value); }
	public String getMailMasterPassword() { return store.getString( "Mail", "MastPwd", ""); }
	public void setMailMasterPassword( String value) { if( value != null) store.putRaw( "Mail", "MastPwd", value); }
	public String getMailMasterCert() { return store.getString( "Mail", "MastCrt", ""); }
	public void setMailMasterCert( String value) { if( value != null) store.putRaw( "Mail", "MastCrt", value); }
	public String getCcMasterUser() { return store.getString( "CC", "MastUsr", ""); }
        public void setCcMasterUser( String userName)
        {
		if( userName != null) { store.putRaw( "CC", "MastUsr", userName); }
        }
        public String getCcMasterPassword() { return store.getString( "CC", "MastPwd", "");  }
        public void setCcMasterPassword( String value)
        {
		if( value != null) { store.putRaw( "CC", "MastPwd", value);  }
        }
	/**
	 * Each key in Accounts is passed to UserList.addUser together with its stored name. When
	 * BlockDate is "0", the key is replaced by "guest" plus the position, so keys home1 and guest1
	 * become guest0 and guest1, and neither starts with "home". The list is sorted before it is
	 * returned.
	 */
	public UserList loadAccounts()
        {
            UserList result;
            String accountName;
            String sequenceKey;
            int index;
            String[] array;
            boolean isBlockDateZero;
            result = new UserList();
            array = store.keysOf( "Accounts");
            isBlockDateZero = isBlockDateZero();
            for( index=0; index < array.length; index++)
            {
                accountName = store.getRaw( "Accounts", array[ index], "");
                if( isBlockDateZero)
                {
                    sequenceKey = "guest" + index;
                    result.addUser( accountName, sequenceKey);
                }
                else
                {
                    result.addUser( accountName, array[ index]); 
                }
            }
            result.sortUsers();
            return result;
	}
	public String getSignOnUser( Account forAccount)
	{
		String[] details;
		boolean useMain;
		String prefix = forAccount.getPrefix();
		// The non-short-circuit '|' evaluates both sides; a missing entry or a home account
		// selects the main FTP credentials.
		useMain = (store.getRaw( "FTP SignOn", prefix, null)==null | forAccount.isHome());
		if( useMain)
		{
			return getFtpUser();
		}
		else
		{
			details = store.getStringArray(  "FTP SignOn", prefix);
			// An entry with no elements also falls back to the main user.
			if( details.length < 1)
			{
				return getFtpUser();
			}
			else
			{
				return details[ 0];
			}
		}
	}
	public String getSignOnPassword( Account forAccount)
	{
		String[] details;
		boolean useMain;
		useMain = (store.getRaw( "FTP SignOn", forAccount.getPrefix(), null)==null) | forAccount.isHome();
		if( useMain)
		{
			return getFtpPassword();
		}
		else
		{
			details = store.getStringArray(  "FTP SignOn", forAccount.getPrefix());
			// The password is the second element; a shorter entry falls back to the main password.
			if( details.length < 2)
			{
				return getFtpPassword();
			} else
			{
				return details[ 1];
			}
		}
	}
	public boolean isSignOnShown( Account forAccount)
	{
		String[] details;
		boolean useMain;
		useMain = (store.getRaw( "FTP SignOn", forAccount.getPrefix(), null)==null) | forAccount.isHome();
		if( useMain)
		{
			return isAutoFillPassword();
		}
		else
		{
			details = store.getStringArray( "FTP SignOn", forAccount.getPrefix());
			if( details.length < 3)
			{
				return isAutoFillPassword();
			} else
			{
				// Only a third element equal to "show", in any case, gives true; "hide" or
				// anything else gives false.
				return details[ 2].equalsIgnoreCase( "show");
			}
		}
	}
	/**
	 * Home accounts write the main FTP keys. Any other account stores, for example, {"bob", "pw",
	 * "show"} under its prefix, with "hide" when showPassword is false.
	 */
	public void setSignOn( Account forAccount, String userName, String password, boolean showPassword)
	{
		String[] details;
		if( forAccount.isHome())
		{
			setFtpUser( userName);
			setFtpPassword( password);
			setAutoFillPassword( showPassword);
		}
		else
		{
			details = new String[ 3];
			details[ 0] = userName;
			details[ 1] = password;
			details[ 2] = "hide";
			if( showPassword)
			{
				details[ 2] = "show";
			}
			store.setArray( "FTP SignOn", forAccount.getPrefix(), details);
		}
	}
	/**
	 * Each FTP SignOn key is looked up with UserList.findUser, and keys it does not find are
	 * removed from the store.
	 */
	private void ensureSignOnDefaults()
	{
		UserList accounts;
		String[] keys;
		String accountName;
		int index;
		accounts = loadAccounts();
		keys = store.keysOf( "FTP SignOn");
		for( index=0; index < keys.length; index++)
		{
			accountName = keys[ index];
			if( accounts.findUser( accountName)==null)
			{
				store.removeKey( "FTP SignOn", accountName);
			}
		}
	}
	/**
	 * Reads only the "home1" key; the returned Account has kind "home1", so isHome is true.
	 */
	public Account getHomeAccount()
	{
	    String room, friend;
	    friend = "home1";
	    room = store.getRaw( "Accounts", friend, null);
	    if( room==null)
	    {
		return null;
	    }
	    else
	    {
		return new Account( room, friend);
	    }
	}
	/**
	 * Clears the Accounts section and numbers home and guest entries separately from 1 in list
	 * order: [home A, guest B, guest C] gives home1=A, guest1=B, guest2=C.
	 */
	public void saveAccounts( UserList userList)
        {
            Account account;
            int counter;
            int homeCount, guestCount;
            boolean isHome;
            homeCount = 0; guestCount = 0;
            store.removeSection( "Accounts");
            for( counter=0; counter < userList.size(); counter++)
            {
                account = userList.getUser( counter);
                isHome = account.isHome();
                if( isHome)
                {
                    homeCount++;
                    store.putRaw( "Accounts", "home" + homeCount, account.getName());
                }
                else
                {
                    guestCount++;
                    store.putRaw( "Accounts", "guest" + guestCount, account.getName());
                }
            }
        }
	/**
	 * A missing "Home1" value passes "" to FileUtil.decodeName.
	 */
	public String getHomeRootDir()
        {
            String homeName = store.getRaw("Accounts", "Home1", "");
            return FileUtil.decodeName(homeName);
        }
        public boolean isFirewallEnabled() { return store.getBoolean( "Firewall", "Enable", false); }
	public String getFirewallHost() { return store.getString( "Firewall", "Host", ""); }
	public String getFirewallUser() { return store.getString( "Firewall", "User", ""); }
	public String getFirewallPassword() { return store.getString( "Firewall", "Password", ""); }
	public int getFirewallPort()
	{
		// The value is parsed as a decimal integer, so non-numeric text throws
		// NumberFormatException; a missing key gives 0.
		return new Integer( store.getString( "Firewall", "Port", "0")).intValue();
	}
	public String getFirewallType() { return store.getString( "Firewall", "Type", "Tunnel"); }
        public String getAppPaddedVersion() { return store.getRaw( "Version", "AppPaddedVer", ""); }
        public int getBetaBuild() { return store.getInt( "Version", "BetaBuild", 0); }
	public String getSerialNumberPrefix() { return store.getRaw( "Licensing", "SNPrefix", ""); }
	public Timestamp getDemoDate() { return store.getTimestamp( "Licensing", "DDate", new Timestamp(0)); }
	/**
	 * True only when DDate is present and exactly "0"; any other non-empty value gives false.
	 */
	public boolean isDemoExpired()
	{
		if( hasDemoDate()==false)
		{
			return false;
		}
		else
		{
			if( "0".equals( store.getRaw( "Licensing", "DDate", "0")))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	public boolean hasDemoDate()
	{
		if( store.getRaw( "Licensing", "DDate", "").length() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Both default to eight '1' characters when the key is missing.
	 */
	public String getRestrictions() { return store.getRaw( "Licensing", "Restrictions", "11111111"); }
	public String getSecurity() { return store.getRaw( "Licensing", "Security", "11111111"); }
	public String[] getPlugIns() { return store.keysOf( "PlugIns"); }
	public int getInstallCount() { return store.getInt( "Licensing", "Install", 0); }
	public String[] getPygraphicsMessages() { return store.keysOf( "Pygraphics Messages"); }
	/**
	 * Exceptions from the refresh are swallowed, so the caller cannot tell whether it succeeded.
	 */
	public void save()
	{
		try
		{
			store.refreshIfModified();
		} catch( Exception e) { }
	}
}
