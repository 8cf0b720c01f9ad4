package py3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.format.LicenseKey;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import py3d.settings.SettingsStore;

public class LicenseManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call reads the settings file anew, as a restart would.
     */
    private LicenseManager open(String path) throws Exception {
        return new LicenseManager(null, null, new SettingsStore(path));
    }

    /** A fresh install is a restricted one whose 150-day trial, once started, holds at the next start. */
    @Test
    public void freshInstallStartsTrialThatHoldsAfterRestart() throws Exception {
        String path = new File(tmp.getRoot(), "lib/settings.txt").getPath();
        // The store is first made with the factory settings path, before any manager opens the
        // file.
        new SettingsStore(path, "lib/factory/settings.txt");
        LicenseManager fresh = open(path);
        assertTrue(fresh.isRestricted());
        assertFalse(fresh.hasTrialStarted());
        assertEquals(LicenseManager.ENCRYPTOR_TYPE_TWO, fresh.getEncryptorType());

        // Persisted: the reopened store below holds a valid key and a started trial.
        fresh.extendTrial(150);
        LicenseManager restarted = open(path);
        assertTrue(LicenseKey.isValidKey(new SettingsStore(path)));
        assertTrue(restarted.hasTrialStarted());
        assertFalse(restarted.isTrialExpired());
        // The 150 days left lie between 149 and 151.
        assertTrue(restarted.isTrialExpiringWithin(151));
        assertFalse(restarted.isTrialExpiringWithin(149));
    }

    /** A stored trial date in the past counts as expired, and stays expired. */
    @Test
    public void pastTrialDateCountsAsExpired() throws Exception {
        String path = new File(tmp.getRoot(), "lib/settings.txt").getPath();
        new SettingsStore(path, "lib/factory/settings.txt");
        LicenseManager license = open(path);
        // One second in the past.
        license.setTrialDate(System.currentTimeMillis() - 1000L);
        // Saved, so every manager opened afterwards sees the date.
        license.saveKey();

        // Opened twice, so the expiry holds from one start to the next.
        assertTrue(open(path).isTrialExpired());
        assertTrue(open(path).isTrialExpired());
        // An expired trial still counts as started.
        assertTrue(open(path).hasTrialStarted());
    }
}
