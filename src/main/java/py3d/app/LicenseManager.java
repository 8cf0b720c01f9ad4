/*
 * Decides at startup whether the program may run, and in what mode, by reading and writing the
 * "Licensing" section of a SettingsStore. runStartupChecks calls a fixed chain of checks; any of
 * them may show a dialog and exit, and any exception in the chain shows an error and exits. Values
 * are kept as strings, with numbers and dates stored as millisecond counts, and most writers call
 * saveKey so that "Key" is regenerated from the updated store. A session-only restricted flag is
 * combined with the stored "Restrictions" and "Deauthorized" entries to decide restricted mode.
 * activatorPending lets checkActivation tell checkBlocking to skip its work.
 */
package py3d.app;

import app.license.ByteStringCodec;
import app.license.Checksum;
import app.license.FileUtil;
import app.license.HardwareInfo;
import app.license.IniFile;
import app.license.MacAddressReader;
import app.license.WindowUtil;
import app.format.LicenseKey;
import app.browser.URLLauncher;
import app.ftp.job.FtpException;
import app.messages.ui.MessageDialog;
import py3d.activation.ActivatorDialog;
import py3d.settings.AppConstants;
import py3d.settings.FactoryResetDialog;
import py3d.settings.LicenseDialog;
import py3d.settings.SettingsStore;
import py3d.settings.SystemSettingsPanel;

import java.awt.Frame;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class LicenseManager {
	// security flags
	public static int SECURITY_CORE			=0;
	/**
	 * SECURITY_CORE, this and SECURITY_REPORT are character positions 0 to 2 in the "Security"
	 * string read by isSecurityBitSet, not bit masks.
	 */
	public static int SECURITY_EXTRA		=1;
	public static int SECURITY_REPORT		=2;

	// program editions
	public static int EDITION_NONE = 0;
	public static int EDITION_BASIC_FLAG = 1;
	public static int EDITION_INTERACTIVE_FLAG = 2;
	public static int EDITION_RESERVED = 3;
	/**
	 * TIER_* and FLAG_* are distinct powers of two returned by getEditionFlags and tested with a
	 * bitwise AND in hasEdition; MASK_ALL is 1|2|4, the three tiers together.
	 */
	public static int TIER_BASIC = 1;
	public static int TIER_INTERACTIVE = 2;
	public static int TIER_PROFESSIONAL = 4;
	public static int FLAG_DIRECTOR_VIEWER = 8;
	public static int FLAG_DRILL_PLAYER = 16;
	public static int FLAG_DRILL_DESIGNER = 32;
	public static int MASK_ALL= 7;
	
	// encryptor types
	public static int ENCRYPTOR_NONE			=0;
	/**
	 * Values of the "Encryptor" entry read by getEncryptorType: any value other than
	 * ENCRYPTOR_NONE makes isStoreEncrypted true, and only ENCRYPTOR_TYPE_TWO leads to the
	 * activation dialogs.
	 */
	public static int ENCRYPTOR_TYPE_ONE	=1;
	public static int ENCRYPTOR_TYPE_TWO	=2;
	public static int ENCRYPTOR_TYPE_THREE	=3;
	
	private Frame parentFrame;
	private Application app;
	private SettingsStore store;
	/**
	 * Set to true at the start of runStartupChecks and cleared by checkActivation after it has
	 * handled a first run, so that checkBlocking does nothing in that same startup.
	 */
	private boolean activatorPending= true;
	/**
	 * Session-only restriction that is never persisted; once true, isRestricted and
	 * isFeatureRestricted return true whatever the stored values are.
	 */
	private boolean restricted= false;

	public LicenseManager(Frame parentFrame, Application app, SettingsStore store) {
		this.parentFrame= parentFrame;
		this.app= app;
		this.store= store;
	}

	/**
	 * When the plain settings file is readable, it is loaded with the listed sections enabled, the
	 * master user and password values are rewritten through copyStoredValue, and setPathAndReload
	 * is then called with the encrypted file name; the info file gets the same treatment.
	 */
	private void writeSettingsFiles() {
		if (FileUtil.isReadable("settings.unencrypted.txt")) {
			IniFile ini= new IniFile("settings.unencrypted.txt");
			ini.setSectionEnabled("Licensing",true);
			ini.setSectionEnabled("Version",true);
			ini.setSectionEnabled("PlugIns",true);
			ini.setSectionEnabled("FTP",true);
			ini.setSectionEnabled("CC",true);
			ini.setSectionEnabled("MasterSwitches",true);
			copyStoredValue(ini, "FTP", "MastUsr");
			copyStoredValue(ini, "FTP", "MastPwd");
			copyStoredValue(ini, "CC", "MastUsr");
			copyStoredValue(ini, "CC", "MastPwd");
			try {
				ini.setPathAndReload("settings.encrypted.txt");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		if (FileUtil.isReadable("3DMasterInfo.txt")) {
			IniFile ini= new IniFile("3DMasterInfo.txt");
			ini.setSectionEnabled("System",true);
			ini.setSectionEnabled("Text",true);
			ini.setSectionEnabled("FTP",true);
			ini.setSectionEnabled("CC",true);
			// Unlike the first file, this one is read and written through a ByteStringCodec line
			// filter.
			ini.setLineFilter(new ByteStringCodec());
			copyStoredValue(ini, "FTP", "Usr");
			copyStoredValue(ini, "FTP", "Pwd");
			copyStoredValue(ini, "CC", "Usr");
			copyStoredValue(ini, "CC", "Pwd");
			try {
				ini.setPathAndReload("3DMasterInfo.ini");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The raw value is written back with setString, so only keys that are present get rewritten;
	 * absent keys stay absent.
	 */
	private void copyStoredValue(IniFile ini, String section, String key) {
		String value= ini.getRaw(section,key,null);
		if (value != null)
			ini.setString(section,key,value);
	}

	/**
	 * Order matters: configureSynthetica must run before any Swing component is created,
	 * installation and key integrity are checked before the serial prefix is fixed, and
	 * checkActivation must precede checkBlocking because it clears activatorPending. Any exception
	 * ends the program after showing crew.Security.32 with the exception message.
	 */
	public void runStartupChecks() {
		try {
			
			LicenseManager.configureSynthetica();
			new SystemSettingsPanel(app.getDialogs().getFrame(), app.getNetworkHandler().getPrefs());
			
			activatorPending= true;

			verifyInstallation();
			verifyIntegrity();
			ensureSerialPrefix();
			checkVersionUpgrade();
			checkScreenSize();
			enforceSecurity();
			checkActivation();
			checkOnlineActivation();
			checkBlocking();
			handleEdition();
			checkTrialExpiry();
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, 
					StringResources.getText("crew.Security.32")
					+ex.getMessage());
			System.exit(0); // exit the program
		}
	}

	private void verifyInstallation() throws Exception {
		// Only a store at the current major version may proceed, and its version info is recorded;
		// any other version throws, so runStartupChecks reports and exits.
		if (store.isCurrentMajorVersion()) {
			store.writeVersionInfo();
		} else {
			throw new Exception(StringResources.getText("crew.Security.33"));
		}
	}

	public void setSerialPrefix(String newN) {
		// The case-insensitive match avoids rewriting the prefix and regenerating the key when
		// nothing changes.
		if (getLicensingString("SNPrefix","").equalsIgnoreCase(newN))
			return;
		putLicensing("SNPrefix",newN);
		saveKey();
	}
	
	private void ensureSerialPrefix() {
		// An empty prefix ends the program at once.
		if (getLicensingString("SNPrefix","").length() == 0) {
			JOptionPane.showMessageDialog(parentFrame, StringResources.getText("crew.Security.39"));
			System.exit(0);
		}

		// Padded versions are compared as text, so zero padding gives numeric order: "01.05.00"
		// gets prefix 3DJH, "03.02.00" gets 3DJIA, and from "04.01.00" on the prefix is left as it
		// is.
		String version= store.getPaddedVersion();
		if (version.compareTo("02.00.00") < 0) {
			putLicensing("SNPrefix","3DJH");
			saveKey();
		} else if (version.compareTo("04.01.00") < 0) {
			putLicensing("SNPrefix","3DJIA");
			saveKey();
		}
	}

	private void checkVersionUpgrade() {
		// Applies only to encryptor type two on stores older than 03.00.00; it records the current
		// MAC addresses, and setMachineAddresses also regenerates the key.
		if (isStoreEncrypted() == false) return;
		if (getEncryptorType() != ENCRYPTOR_TYPE_TWO) return;
		if (store.getPaddedVersion().compareTo("03.00.00") < 0) {
			setMachineAddresses(MacAddressReader.getMacAddresses());
		}
	}

	private void checkTrialExpiry() {
		// A restricted copy with no trial date gets a 150-day trial; when hasTrialStarted is
		// false, isTrialExpired is false as well.
		if (isRestricted() && isTrialExpired() == false && hasTrialStarted() == false)
			extendTrial(150);
	}
	
	public boolean isCdInserted() {
		// Off the Mac, the first character of the tag path is replaced by each drive letter from C
		// to Z in turn, e.g. D:/images/3D.tag, and the method returns on the first file found. On
		// a Mac only a fixed volume path is tested.
		if (WindowUtil.isMac() == false) {
			StringBuffer tag= new StringBuffer("C:/images/3D.tag");
			StringBuffer drives= new StringBuffer("CDEFGHIJKLMNOPQRSTUVWXYZ");
			for (int d= 0; d < drives.length(); ++d) {
				tag.setCharAt(0, drives.charAt(d));
				if (FileUtil.exists(tag.toString()))
					return true;
			}
			return false;
		} else {
			if (FileUtil.exists("/Volumes/Pyware 3D CD/images/3D.tag"))
				return true;
			if (FileUtil.exists("/Volumes/Pyware 3D CD/images/3D.tag"))
				return true;
			return false;
		}
	}
	
	private void verifyIntegrity() throws Exception {
		// When LicenseKey rejects the store, the user is told and a factory reset dialog is shown;
		// the program exits whatever the dialog's outcome.
		if (LicenseKey.isValidKey(store) == false) {
			JOptionPane.showMessageDialog(parentFrame, StringResources.getText("crew.Security.47")+StringResources.getText("crew.Security.48"));							
			new FactoryResetDialog(app, null).setVisible(true);
			System.exit(0);
		}
	}
	
	private void checkOnlineActivation() {
		// Runs only for installed, unrestricted copies; an unauthorized machine gets the startup
		// activation dialog, and startup then continues.
		if (hasInstallDate() == false) return;
		if (isRestricted()) return;
			if (isMachineAuthorized() == false) {
				new ActivatorDialog(parentFrame, app).showStartup();
			}
	}

	private void enforceSecurity() {
		// The core bit needs the CD only while there is no install date; the extra bit needs it on
		// every start.
		if (hasInstallDate() == false && isSecurityBitSet(SECURITY_CORE) && isCdInserted() == false) {
			JOptionPane.showMessageDialog(parentFrame, StringResources.getText("crew.Security.49"));
			System.exit(0);
		}
		if (isSecurityBitSet(SECURITY_EXTRA)) {
			if (isCdInserted() == false) {
				JOptionPane.showMessageDialog(parentFrame, StringResources.getText("crew.Security.50"));
				System.exit(0);
			}
		}
	}
	
	private void handleEdition() {
		// After trial expiry, encryptor type two shows the choice dialog and continues; other
		// types show a message, open the home page and exit. Within 20 days of expiry, only type
		// two shows the remaining-trial dialog.
		if (isTrialExpired()) {
			if (getEncryptorType() == ENCRYPTOR_TYPE_TWO) {
				new ActivatorDialog(parentFrame, app).showChoice();
			} else {
				JOptionPane.showMessageDialog(parentFrame, StringResources.getText("crew.Security.51")+getEditionName()+StringResources.getText("crew.Security.52"));
				new URLLauncher(parentFrame).open(app.getStorage().getHomeUrl());
				System.exit(0);
			}
		} else if (isTrialExpiringWithin(20)) { 
			if (getEncryptorType() == ENCRYPTOR_TYPE_TWO) {
				new ActivatorDialog(parentFrame, app).showTrialRemaining();
			}
		}
	}
	

	private void checkScreenSize() {
		// Screens narrower than 800 pixels end the program.
		if (parentFrame.getToolkit().getScreenSize().width < 800) {
			JOptionPane.showMessageDialog(parentFrame, StringResources.getText("crew.Security.53"));
			System.exit(0);
		}
	}
	
	/**
	 * This is not part of runStartupChecks; declining the agreement exits.
	 */
	public void checkAgreement() {
		// please confirm the license agreement
		if (new LicenseDialog(app.getDialogs()).confirm() == false) {
			System.exit(0);
		}
	}

	private void checkActivation() {
		// Only a first run (no install date) with encryptor type two is handled. The SkipActivator
		// setup flag switches the session into restricted mode instead of showing the dialog, and
		// in both cases activatorPending is cleared.
		if (hasInstallDate() == false) {
			if (getEncryptorType() == ENCRYPTOR_TYPE_TWO) {
				if (app.getNetworkHandler().getSetupBoolean("SkipActivator", false) == true) {
					setRestricted(true);
				} else {
					new ActivatorDialog(parentFrame, app).showStatus();
				}
				activatorPending= false;
			}
		}
	}
	
	private void checkBlocking() {
		if (activatorPending == false) return;
		if (isRestricted()) return;
		// With the report bit clear, only the viewer message and the cleared-block restriction
		// apply. With it set, an overdue block date becomes a cleared block, any remaining block
		// state shows the expiry dialog, and otherwise the first matching case among encrypted
		// store, tenth run, due update and due messages starts a job or dialog.
		if (isSecurityBitSet(SECURITY_REPORT) == false) {
			if (app.getNetworkHandler().shouldCheckMessages() && getSerialPrefix().equalsIgnoreCase("3DJV")) {
				// display message to director's viewer
				new MessageDialog(
						parentFrame, 
						app.getScheduler(), 
						app.getStorage().getHomeUrl(), 
						app.getStorage().getFeedbackUrl()).showWhenReady();
			}
			if (isBlockCleared()) {
				setRestricted(true);
			}
		} else {
			if (isBlockExpired()) {
				// formatBlockDate runs before blockWithMessage, so the message shows the old end
				// date. blockWithMessage then writes "0", which makes isBlocked false and
				// isBlockCleared true on the next line.
				blockWithMessage(StringResources.getText("crew.Security.55")+formatBlockDate(DateFormat.FULL)+".");
			}
			if (isBlocked() | isBlockCleared()) {
				new ActivatorDialog(parentFrame, app).showExpiry();
			} else if (isStoreEncrypted()) {
				try {
					// Network failures are ignored so that startup goes on.
					app.getScheduler().startDefault(999,false);
				} catch (FtpException ex) {
					// stay silent on network errors
				}
			} else if (shouldRunPeriodicCheck()) {
				// This is reached only for unencrypted stores, so the run counter in
				// shouldRunPeriodicCheck advances only on those startups; every tenth one starts
				// the same job.
				try {
					app.getScheduler().startDefault(999,false);
				} catch (FtpException ex) {
					// stay silent on network errors
				}
			} else if (app.getResources().isUpdateDue()) {
				app.getResources().applyPendingUpdate();
			} else if (app.getNetworkHandler().shouldCheckMessages()) {
				MessageDialog md= new MessageDialog(parentFrame, app.getScheduler(), 
						app.getStorage().getHomeUrl(), 
						app.getStorage().getFeedbackUrl());
				md.showWhenReady();
			}
		}
	}

	public boolean isTrialExpiringWithin(int days) {
		// The cast to long keeps the product from overflowing int: 30 days is 2,592,000,000 ms,
		// which is beyond int range.
		return isExpiredBy(new Timestamp(System.currentTimeMillis() + (((long)(days)) * 1000L * 60L * 60L * 24L)));
	}

	/**
	 * With no trial date this returns false, and an already expired trial counts as expired by any
	 * date; otherwise the stored DDate is compared with the given time. isTrialExpired may write
	 * the store along the way.
	 */
	public boolean isExpiredBy(Timestamp date) {
		if (hasTrialStarted() == false) return false;
		if (isTrialExpired()) return true;
		Timestamp expiry= getLicensingDate("DDate", new Timestamp(0));
		return expiry.before(date);
	}

	/**
	 * A DDate of "0", or an unparseable value that reads as zero, means expired. A past date is
	 * overwritten with "0" and the key regenerated, so this query can write the store, and later
	 * calls take the zero branch.
	 */
	public boolean isTrialExpired() {
		if (hasTrialStarted() == false) return false;
		Timestamp date= getLicensingDate("DDate", new Timestamp(0));
		if (date.equals(new Timestamp(0)))
			return true;
		else if (date.before(new Timestamp(System.currentTimeMillis()))) { // expired
			putLicensing("DDate","0");
			saveKey();
			return true;
		} else {
			return false;
		}
	}

	public boolean hasTrialStarted() {
		// Any non-empty DDate, including "0", counts as started.
		return (getLicensingString("DDate","").equals(""))?false:true;
	}

	/**
	 * A new DDate is written only when no trial exists or the stored expiry lies beyond now plus
	 * days; an expired trial, or one ending sooner than that, is left alone. saveKey is not
	 * called.
	 */
	public void startTrial(int days) {
		if (isTrialExpired()) return;
		if (isTrialExpiringWithin(days)) return;
		putLicensingDate("DDate", new Timestamp(System.currentTimeMillis() + (((long)(days)) * 1000L * 60L * 60L * 24L)));		
	}

	public String formatTrialDate(int formatCode) {
		if (hasTrialStarted()) {
			String text= getLicensingString("DDate","");
			// DDate must hold a millisecond count; a non-numeric value makes new Long throw
			// NumberFormatException.
			return DateFormat.getDateInstance(formatCode).format(new Timestamp((new Long(text)).longValue()));
		} else {
			return "";
		}
	}

	public String describeTrial(boolean expandedText) {
		if (hasTrialStarted()) {
			String text= getLicensingString("DDate","");
			// "0" gives the expired text, any other value the FULL or SHORT date; with no trial,
			// text is returned only in expanded form.
			if (text.equals("0")) {
				return StringResources.getText("crew.Security.71");
			} else {
				if (expandedText)
					text= formatTrialDate(DateFormat.FULL);
				else
					text= formatTrialDate(DateFormat.SHORT);
				return StringResources.getText("crew.Security.72")+text;
			}			
		} else if (expandedText) {
			return StringResources.getText("crew.Security.73");
		} else
			return "";
	}

	public void extendTrial(int days) {
		// The expiry is set to now plus days whatever its current value, and the key is
		// regenerated; 150 days adds 12,960,000,000 ms.
		putLicensing("DDate",new Long(System.currentTimeMillis()+(1000L * 60L * 60L * 24L * days)).toString());
		saveKey();
	}
	
	public long getTrialDate() {
		return getLicensingLong("DDate", 0);
	}
	
	public void setTrialDate(long l) {
		// Unlike extendTrial, this does not regenerate the key.
		putLicensingLong("DDate",l);
	}
	
	public boolean isBlockCleared() {
		// BlockDate has three states: empty (isBlockDateEmpty), "0" (isBlockCleared, written by
		// blockWithMessage) and a positive millisecond count (isBlocked).
		if (getLicensingString("BlockDate","").compareTo("0") == 0)
			return true;
		else
			return false;
	}
	
	public boolean isBlockDateEmpty() {
		if (getLicensingString("BlockDate","").length() == 0)
			return true;
		else
			return false;
	}
	
	public boolean isBlocked() {
		if (getLicensingLong("BlockDate", 0L) > 0L)
			return true;
		else
			return false;
	}

	public boolean isBlockExpired() {
		if (isBlocked() == false) return false;
		Timestamp date= getLicensingDate("BlockDate", new Timestamp(0));
		return date.before(new Timestamp(System.currentTimeMillis()));
	}
	
	public void blockWithMessage(String message) {
		// Once BlockDate is "0" the first stored message is kept. Blocking also sets the session
		// restriction.
		if (getLicensingString("BlockDate","").compareTo("0") == 0) return;
		putLicensing("BlockDate","0");
		store.setString("FTP","BlockDesc",message);
		saveKey();
		setRestricted(true);
	}

	public void clearBlock() {
		// Returns BlockDate to the empty state; nothing happens when it is already empty.
		if (getLicensingString("BlockDate","").length() == 0) return;
		putLicensing("BlockDate","");
		store.setString("FTP","BlockDesc","");
		saveKey();
	}
	
	public String formatBlockDate(int formatCode) {
		DateFormat format= DateFormat.getDateInstance(formatCode);
		// The null default tells a missing entry apart from "0" and from a date.
		if (getLicensingString("BlockDate",null) == null)
			return StringResources.getText("crew.Security.100");
		else if ("0".equals(getLicensingString("BlockDate",null)))
			return StringResources.getText("crew.Security.103");
		else
			return format.format(getLicensingDate("BlockDate", new Timestamp(0)));
	}
	
	public void setBlockDate(long millis) {
		putLicensingDate("BlockDate",new Timestamp(millis));
		saveKey();
	}
	
	public void extendBlock(int days) {
		// Goes through setBlockDate, so the key is regenerated.
		setBlockDate(System.currentTimeMillis()+(long)(1000L * 60L * 60L* 24L * days));
	}
	
	public boolean shouldRunPeriodicCheck() {
		// Reads the persisted FTP Run counter and then increments it; returns true when the value
		// before the increment is a multiple of ten (0, 10, 20...). Every call advances the
		// counter.
		final long run= store.getLong("FTP","Run",0);
		store.setLong("FTP","Run",run+1);
		if (run % 10 == 0)
			return true;
		else
			return false;
	}
	
	public String getBlockDescription() {
		return store.getString("FTP","BlockDesc","");
	}
	
	public String getEditionName() {
		// Special flags are tested first; then an uninstalled copy gets the generic name before
		// the tiers are consulted.
		if (hasEdition(FLAG_DIRECTOR_VIEWER))
			return "Fieldware 3D Director's Viewer";
		else if (hasEdition(FLAG_DRILL_PLAYER))
			return "Fieldware 3D Drill Player";
		else if (hasEdition(FLAG_DRILL_DESIGNER))
			return "Fieldware 3D Drill Designer Pack";
		else if (hasInstallDate() == false)
			return "Fieldware 3D";
		else if (hasEdition(TIER_BASIC))
			return "Fieldware 3D Basic";
		else if (hasEdition(TIER_INTERACTIVE))
			return "Fieldware 3D Interactive";
		else if (hasEdition(TIER_PROFESSIONAL))
			return "Fieldware 3D Professional";
		else
			return StringResources.getText("crew.Security.113");
	}

	public int getEditionFlags() {
		// The first three tests check whether the stored prefix is a substring of the literal,
		// case-sensitively, so "3DJ" or an empty prefix matches "3DJH" and yields TIER_BASIC. The
		// last three compare whole prefixes, ignoring case.
		if (("3DJH").indexOf(getSerialPrefix()) != -1)
			return TIER_BASIC;
		if (("3DJIA").indexOf(getSerialPrefix()) != -1)
			return TIER_INTERACTIVE;
		if (("3DJPRO").indexOf(getSerialPrefix()) != -1)
			return TIER_PROFESSIONAL;
		if (getSerialPrefix().compareToIgnoreCase("3DJV") == 0)
			return FLAG_DIRECTOR_VIEWER;
		if (getSerialPrefix().compareToIgnoreCase("3DJD") == 0)
			return FLAG_DRILL_PLAYER;
		if (getSerialPrefix().compareToIgnoreCase("3DJC") == 0)
			return FLAG_DRILL_DESIGNER;
		else
			return -1;
	}
	
	public boolean hasEdition(int edition) {
		if ((getEditionFlags() & edition) != 0)
			return true;
		else
			return false;
	}
	
	public String getSerialPrefix() {
		return getLicensingString("SNPrefix","");
	}
	
	public String getSerialNumber() {
		return getLicensingString("SN","");
	}
	
	public void setSerialNumber(String serial) {
		putLicensing("SN",serial);
		saveKey();
		store.notifyListenersWithValue("Licensing","SN",serial);
	}
	
	public String buildComputerId(boolean plain) {
		// The plain form is prefix, dash and number, e.g. 3DJIA-12345; otherwise the checksummed
		// form is returned.
		String computerId= getSerialPrefix()+"-"+getSerialNumber();
		if (plain)
			return computerId;
		else
			return computeChecksum(getSerialPrefix(),getSerialNumber());
	}
	
	public String computeChecksum(String prefix, String number) {
		// The result is prefix-number followed by a checksum and a mask, both derived from the
		// seed, which adds the application seed.
		String seed= prefix+"-"+number+AppConstants.getSerialNumberSeed();
		String checksum= Checksum.combine(Checksum.scramble(seed),Checksum.digest(seed));
		String mask= Checksum.combine(Checksum.digest(seed),Checksum.digest(checksum));
		return prefix+"-"+number+checksum+mask;		
	}
	
	public void saveKey() {
		// Key is regenerated from the store's current contents, so it must follow the licensing
		// writes it covers; writes made without it leave Key computed from older contents.
		putLicensing("Key",LicenseKey.generateKey(store));
		store.tryRefresh();
	}
	
	public void setInstallDate(long millis) {
		putLicensingLong("InstallDate",millis);
	}
	
	public boolean hasInstallDate() {
		// The presence of an install date separates first runs from later ones in checkActivation,
		// enforceSecurity, checkOnlineActivation and getEditionName.
		return (getLicensingString("InstallDate", "").length() != 0)?true:false;
	}
	
	public int getEncryptorType() {
		return (int) getLicensingLong("Encryptor", 0);
	}

	public String getRegisteredName(boolean verbose) {
		String computerId, name= getOwnerName();
		String number= getLicensingString("SN","");
		// Empty numbers and numbers starting with 00000 get no id suffix; verbose selects the
		// plain id, otherwise the checksummed one.
		if (number.startsWith("00000") || number.length() == 0)
			computerId= "";
		else
			computerId= StringResources.getText("crew.Security.133")+buildComputerId(verbose);
		return name+computerId;
	}

	public String getOwnerName() {
		String name= getLicensingString("Name","");
		// The prefix text is added only for unrestricted copies.
		if (name.length() == 0)
			return "";
		else if (isRestricted() == false) {
			name= StringResources.getText("crew.Security.138")+name;
		}
		return name;
	}
	
	// keys
	// Name
	// SN
	// ComputerID
	// MADDR
	// Restrictions
	// Security
	// InstallDate
	// Encryptor
	// Key
	
	public void putLicensing(String key, String value) {
		store.setString("Licensing",key,value);
		store.notifyListenersWithValue("Licensing",key,value);
	}
	
	/**
	 * The store keeps milliseconds, but listeners receive Timestamp.toString.
	 */
	public void putLicensingDate(String key, Timestamp date) {
		store.setString("Licensing",key,Long.toString(date.getTime()));
		store.notifyListenersWithValue("Licensing",key,date.toString());		
	}
	
	public void putLicensingLong(String key, long value) {
		store.setString("Licensing",key,Long.toString(value));
		store.notifyListenersWithValue("Licensing",key,Long.toString(value));
	}
	
	public void putLicensingBoolean(String key, boolean value) {
		store.setBoolean("Licensing",key,value);
		store.notifyListenersWithValue("Licensing",key,Boolean.toString(value));		
	}

	public String getLicensingString(String key, String defaultValue) {
		return store.getString("Licensing",key,defaultValue);
	}

	/**
	 * Licensing numbers are kept encoded like the other licensing values, so they are read through
	 * getLicensingString.
	 */
	public long getLicensingLong(String key, long defaultValue) {
		try {
			return Long.parseLong(getLicensingString(key,""));
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public Timestamp getLicensingDate(String key, Timestamp defaultValue) {
		// Zero, empty and non-numeric values all return the default.
		long millis= getLicensingLong(key,0L);
		return (millis == 0L)?defaultValue:new Timestamp(millis);
	}
	
	public boolean getLicensingFlag(String key, boolean defaultValue) {
		return store.getBoolean("Licensing",key,defaultValue);
	}
	
	
	
	
	public boolean isThreeCharId() {
		if (getComputerId().length() == 3)
			return true;
		else return false;
	}
	
	public String getComputerId() {
		return getLicensingString("ComputerID", "invalid");
	}
	
	/**
	 * Restricted sessions, wildcard-prefixed ids and an empty ComputerID pass. A missing entry
	 * reads as "invalid", so it goes to the processor branch. A three-character id must match the
	 * short hardware id, and a longer one the processor id, with processor id "1000" also
	 * accepted. On a mismatch the stored MAC list decides: if it is empty, the current addresses
	 * are recorded, and if it is still empty, the machine passes; otherwise a local MAC must be in
	 * the list.
	 */
	public boolean isMachineAuthorized() {
		if (isRestricted()) return true;
		boolean authorized;
		String computerId= getComputerId();
		if (computerId.startsWith(HardwareInfo.ANY_ID_PREFIX)) return true;
		if (computerId.length() == 0) return true;
		if (isThreeCharId()) {
			authorized= computerId.equalsIgnoreCase(HardwareInfo.getShortId());
			if (authorized && store.getStringArray("Licensing", "MADDR").length == 0)
				setMachineAddresses(MacAddressReader.getMacAddresses());
		} else {
			String proc= HardwareInfo.getProcessorId();
			authorized= computerId.equalsIgnoreCase(proc);
			if (authorized == false)
				authorized= proc.equalsIgnoreCase("1000");
		}
		if (authorized == false) {
			if (store.getStringArray("Licensing", "MADDR").length == 0)
				setMachineAddresses(MacAddressReader.getMacAddresses());
			if (store.getStringArray("Licensing", "MADDR").length == 0)
				authorized= true; // no ethernet cards present
			else 
				authorized= MacAddressReader.containsLocalMac(store.getStringArray("Licensing", "MADDR"));
		}	
		return authorized;
	}
	
	/**
	 * Regenerates the key after storing the list.
	 */
	public void setMachineAddresses(String[] addresses) {
		store.setArray("Licensing","MADDR",addresses);
		saveKey();
	}

	public void setRestricted(boolean restricted) {
		// Listeners are notified with a null value, but nothing is stored.
		this.restricted= restricted;
		store.notifyListenersWithValue("Licensing","Restrictions",null);
	}

	public void clearRestrictions() {
		// All zeros makes hasRestrictions false; the key is then regenerated and the store
		// refreshed.
		putLicensing("Restrictions","00000000");
		saveKey();
		flushStore();
	}

	public boolean hasRestrictions() {
		// A missing value, or one shorter than eight characters, counts as fully restricted, and
		// any '1' means restricted. Unlike isRestricted, this ignores the session flag and
		// Deauthorized.
		String restrictions= getLicensingString("Restrictions", "11111111");
		if (restrictions.length() < 8) restrictions= "11111111";
		if (restrictions.indexOf('1') > -1)
			return true;
		else
			return false;
	}
	
	public boolean isRestricted() {
		if (this.restricted) return true;
		if (getLicensingFlag("Deauthorized",false) == true) return true;
		String restrictions= getLicensingString("Restrictions", "11111111");
		if (restrictions.length() < 8) restrictions= "11111111";
		if (restrictions.indexOf('1') > -1)
			return true;
		else
			return false;
	}
	
	/**
	 * feature is a character index; a short string means restricted, and an index at or beyond the
	 * length throws StringIndexOutOfBoundsException.
	 */
	public boolean isFeatureRestricted(int feature) {
		if (this.restricted) return true;
		if (getLicensingFlag("Deauthorized",false) == true) return true;
		String restrictions= getLicensingString("Restrictions", "11111111");
		if (restrictions.length() < 8) return true;
		return (restrictions.charAt(feature)=='1')?true:false;
	}
	
	public boolean isSecurityBitSet(int bit) {
		// The all-ones default sets every bit when Security is missing or too short.
		String security= getLicensingString("Security", "11111111");
		if (security.length() < 8) return true;
		return (security.charAt(bit) == '1')?true:false;
	}

	public void setSecurityBit(int bit, boolean on) {
		// Starts from all ones when absent; saveKey is not called, and a bit beyond a short stored
		// value throws.
		StringBuffer security= new StringBuffer(getLicensingString("Security", "11111111"));
		if (on)
			security.setCharAt(bit,'1');
		else
			security.setCharAt(bit,'0');
		putLicensing("Security",security.toString());
	}

	public void setDeauthorized(boolean deauthorized) {
		// Deauthorizing clears the registration entries, which makes hasInstallDate and
		// isRegistrationComplete false, and regenerates the key; passing false only writes the
		// flag.
		putLicensingBoolean("Deauthorized", deauthorized);
		if (deauthorized) {
			putLicensing("InstallDate","");
			putLicensing("Name","");
			putLicensing("SN","");
			putLicensing("ComputerID","");
			putLicensing("MADDR","");
			saveKey();
		}
	}
	
	public boolean isRegistrationComplete() {
		if (getLicensingString("Name", "").length() == 0) return false;
		if (getLicensingString("SN", "").length() == 0) return false;
		if (getLicensingString("InstallDate", "").length() == 0) return false;
		if (getLicensingString("ComputerID", "").length() == 0) return false;
		if (getLicensingString("MADDR", "").length() == 0) return false;
		// Any BlockDate value, even "0", makes registration incomplete.
		if (getLicensingString("BlockDate", "").length() > 0) return false;
		return true;
	}
	
	public boolean isDeauthorized() {
		return getLicensingFlag("Deauthorized",false);
	}
	
	public boolean isStoreEncrypted() {
		return getEncryptorType() != ENCRYPTOR_NONE;
	}

	public void flushStore() {
		store.tryRefresh();
	}

	public static void configureSynthetica() {
		/* this must be run before actually creating any swing components */
		UIManager.put("Synthetica.license.info", new String[] { 
			"Licensee=Example Licensee",
			"LicenseRegistrationNumber=000000000",
			"Product=Synthetica",
			"LicenseType=Small Business License",
			"ExpireDate=--.--.----",
			"MaxVersion=2.999.999" });
		UIManager.put("Synthetica.license.key", "XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX");
	}	
}
