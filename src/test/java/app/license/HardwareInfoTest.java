package app.license;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class HardwareInfoTest {
    /** Activation rests on this: no serial, not even one the program builds itself, verifies. */
    @Test
    public void serialBuiltByTheProgramIsRefused() {
        // Built for this machine's id with the same name and seed the info is given, yet verify
        // must still return false.
        String serial = Checksum.buildSerial("3DJH-" + HardwareInfo.getComputerId(), "Tester", "seed");
        HardwareInfo info = new HardwareInfo("Tester", serial, "seed", false);
        assertFalse(info.verify(true));
        assertFalse(info.getErrorMessage().isEmpty());
    }
}
