package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreditCardPanelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String fixed(String name, String code) {
        // Pads the name to 26 columns so the code starts at column 27, e.g. "OHIO" plus 22 spaces
        // and then "OH", followed by a platform line break.
        return String.format("%-26s%s%n", name, code);
    }

    /** The order's billing form: complete only when filled, US by default, card number masked. */
    @Test
    public void billingFormChecksInputAndMasksTheCard() throws Exception {
        File dir = tmp.getRoot();
        Files.writeString(new File(dir, "ISO3166 Country Codes.txt").toPath(), fixed("Canada", "CA") + fixed("United States", "US"));
        Files.writeString(new File(dir, "USPS State Abbreviations.txt").toPath(), fixed("OHIO", "OH") + fixed("TEXAS", "TX"));
        // The argument is a prefix with a trailing separator, not a bare folder, so the two list
        // files above sit directly under it.
        CreditCardPanel form = new CreditCardPanel(dir.getPath() + File.separator);
        assertFalse(form.isComplete());
        assertTrue(form.isDefaultCountry());

        form.fillSampleData();
        assertTrue(form.isComplete());
        assertEquals("US", form.getCountryCode());
        assertEquals("TEXAS", form.getState());
        // Only the last group of the sample card number may appear; the leading digits must never
        // reach the description.
        assertTrue(form.describe("\n").contains("xxxx xxxx xxxx 1111"));
        assertFalse(form.describe("\n").contains("4111 1111"));

        CreditCardPanel shipping = new CreditCardPanel(dir.getPath() + File.separator);
        shipping.setPaymentInfo(form);
        assertTrue(shipping.isComplete());
        assertEquals(form.getAddress(), shipping.getAddress());
    }
}
