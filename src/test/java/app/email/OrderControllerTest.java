package app.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.license.IniFile;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;

import ibizpay.Icharge;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.junit.Test;

public class OrderControllerTest {
    /** The cart prices its rows from the catalog, totals the selection, and the card gateway answers unpaid. */
    @Test
    public void orderIsBuiltFromTheCartAndTheChargeIsDeclined() throws Exception {
        // The controller starts with no catalog prefs, so nothing is priced until setSystemPrefs
        // below.
        OrderController order = new OrderController(new CatalogDialog());
        AntialiasedRadioButton edition = new AntialiasedRadioButton("3D Interactive");
        CheckBox pads = new CheckBox();
        JSpinner quantity = new JSpinner(new SpinnerNumberModel(1, 0, 10, 1));
        TextLabel total = new TextLabel();
        AntialiasedButton proceed = new AntialiasedButton();
        order.bindEdition("3DJIA", edition, new TextLabel(), new TextLabel(), new AntialiasedButton());
        order.bindQuantityAccessory("MPAD", pads, new TextLabel(), new TextLabel(), quantity, new AntialiasedButton());
        order.bindTotal(total, proceed);
        // With nothing selected and no prices loaded, proceed stays disabled.
        assertFalse(proceed.isEnabled());

        IniFile prefs = new IniFile();
        prefs.putRaw(CatalogDialog.getCatalogVersion(), "3DJIA", "499.00;www.example.com;1;0");
        prefs.putRaw(CatalogDialog.getCatalogVersion(), "MPAD", "20.50;www.example.com;0;2");
        order.setSystemPrefs(prefs);
        edition.doClick();
        pads.doClick();
        quantity.setValue(2);

        // The first field of each catalog entry is the price: 499.00 for the edition plus 2 ×
        // 20.50 for the pads gives 540.00.
        assertEquals("540.00", total.getText());
        assertTrue(proceed.isEnabled());
        assertArrayEquals(new String[] { "3DJIA", "MPAD" }, order.getProductCodes());
        assertTrue(order.hasShipping());
        assertNotNull(order.getNewProductItem());

        Icharge gateway = new Icharge();
        gateway.setTransactionAmount(order.getTransactionAmount(true));
        gateway.authorize();
        // Without Icharge.setTestApproval(true), authorize leaves the transaction unapproved.
        assertFalse(gateway.isTransactionApproved());
    }
}
