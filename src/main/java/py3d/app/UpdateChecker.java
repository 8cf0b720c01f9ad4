/*
 * Offers program updates. runUpdateCheck and applyPendingUpdate show an updater dialog, and on a
 * proceed or close request installUpdate opens a download URL built from licensing data and closes
 * the scene loader. isUpdateDue gates the automatic path using LicenseManager state, preferences
 * and the time of the last check, and the checking flag blocks automatic checks while
 * runUpdateCheck is running.
 */
package py3d.app;

import java.awt.Frame;

import javax.swing.JOptionPane;

import app.browser.BrowserOpener;
import app.browser.config.Account;
import app.update.ProductEntry;
import app.update.ProductList;
import app.update.UpdateQuery;
import app.update.UpdaterDialog;

public class UpdateChecker {
	private Frame frame;
	private Application app;
	private LicenseManager licenseManager;
	private BrowserOpener browser;
	private Preferences store;
	
	private boolean checking= false;
	
	public UpdateChecker(Frame frame, Application app) {
		this.frame= frame;
		this.app= app;
		store= app.getNetworkHandler();
		licenseManager= app.getUpdater();
		browser= new BrowserOpener(frame);
	}

	public boolean installUpdate() {
		// Any exception, including one from the browser, yields false; true is returned only after
		// the message is shown and the scene loader has closed.
		try {
			browser.openUrlString(buildUpdateUrl());
			JOptionPane.showMessageDialog(
					frame, 
					StringResources.getText("crew.UpdateManager.0")+
					StringResources.getText("crew.UpdateManager.1")+
					7+
					StringResources.getText("crew.UpdateManager.2")+licenseManager.buildComputerId(false),
					StringResources.getText("crew.UpdateManager.3"),
					JOptionPane.INFORMATION_MESSAGE		);
			app.getSceneLoader().close();
			return true;
		} catch(Exception ex) {
		}
		return false;
	}

	private String buildUpdateUrl() {
		StringBuffer url= new StringBuffer();
		url.append(app.getStorage().getUpdateUrl());
		// Values are appended raw; the loop below escapes only spaces and dollar signs.
		url.append("?serial_number="); url.append(licenseManager.buildComputerId(true));
		url.append("&computer_id="); url.append(licenseManager.getComputerId());
		url.append("&owner_name="); url.append(licenseManager.getLicensingString("Name",""));
		url.append("&program_name="); url.append(licenseManager.getEditionName());
		url.append("&version_full="); url.append("07.02.04");
		url.append("&version_major="); url.append(7);
		url.append("&prod_code="); url.append(licenseManager.getSerialPrefix());
		
		// escape spaces and dollar signs only
		StringBuffer encoded= new StringBuffer();
		// For example, the owner name "A B" becomes A%20B.
		for (int c= 0; c < url.length(); ++c) {
			char character= url.charAt(c);
			if (character == ' ')
				encoded.append("%20");
			else if (character == '$')
				encoded.append("%24");
			else
				encoded.append(character);
		}
		
		return encoded.toString();	
	}

	private UpdaterDialog createUpdateDialog() {
		Account account= new Account("00000.Pyware Resources","");
		UpdateQuery query= app.getNetworkHandler().getVersionInfo();
		UpdaterDialog dialog= new UpdaterDialog(frame, app.getScheduler(), account, app.getStorage().getUpdateUrl(), query);
		dialog.enableClose(StringResources.getText("crew.UpdateManager.16"));
		dialog.setFinished(StringResources.getText("crew.UpdateManager.4"));
		return dialog;
	}

	public void runUpdateCheck() {
		checking= true;
		UpdaterDialog dialog= createUpdateDialog();
		dialog.reset();
		if (dialog.isItemLoaded()) { 
			store.markAutoUpdateChecked();
		}
		// The non-short-circuit OR lets either request lead to installUpdate.
		if (dialog.isProceedRequested() | dialog.isCloseRequested()) 
			installUpdate();
		checking= false;
	}

	private boolean canCheckForUpdate() {
		// Automatic checks need an idle scheduler, auto-update switched on, and an installed,
		// unencrypted, unrestricted copy with an empty BlockDate.
		if (checking) return false;
		if (store.isAutoUpdateOn() == false) return false;
		if (licenseManager.isBlockDateEmpty() == false) return false;
		if (licenseManager.isRestricted()) return false;
		if (licenseManager.hasInstallDate() == false) return false;
		if (licenseManager.isStoreEncrypted() == true) return false;
		if (app.getScheduler().isBusy() == true) return false;
		return true;
	}

	public void applyPendingUpdate() {
		if (isUpdateDue() == false) return;
		// The check is marked before searching, so the interval restarts even when no product
		// matches.
		store.markAutoUpdateChecked();
		UpdateQuery query= store.getVersionInfo();
		ProductEntry product= new ProductList(app.getScheduler().getSystemPrefs()).findMatch(query);
		if (product == null) return;
		UpdaterDialog dialog= createUpdateDialog();
		dialog.showProduct(product);
		
		if (dialog.isProceedRequested() | dialog.isCloseRequested()) 
			installUpdate();
	}

	public boolean isUpdateDue() {
		boolean due= false;
		if (canCheckForUpdate() == false) return false;
		// Integer division counts whole days: 7.9 days counts as 7, so with an interval of 7 the
		// update is due only after 8 full days.
		if ((System.currentTimeMillis() - store.getLastCheckTime()) / (1000*60*60*24) > store.getAutoUpdateDays())
			due= true;
		return due;
	}

}
