package app.ui.widgets;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;

import javax.swing.JTextField;

import org.junit.Test;

public class WidgetsTest {

    private static String type(JTextField field, String text) {
        // replaceSelection inserts at the caret as typed text does, so each field's input
        // filtering applies.
        field.replaceSelection(text);
        return field.getText();
    }

    /** Each labelled field keeps what its name allows and drops the rest of the same input. */
    @Test
    public void fieldsKeepOnlyWhatTheirNameAllows() {
        // The same minus sign is kept by IntegerField but dropped by DigitField, and LetterField
        // upper-cases the letters it keeps.
        assertEquals("12-3", type(new IntegerField(), "12a-3"));
        assertEquals("1.5", type(new DecimalField(), "1.5x"));
        assertEquals("4", type(new DigitField(), "-4"));
        assertEquals("AB", type(new LetterField(), "a1b"));
        assertEquals("abc.txt", type(new FilenameField(), "a/b:c.txt"));
    }

    /** A flash label shows its pending text only once its timer has run. */
    @Test
    public void flashLabelAppliesPendingTextLater() throws Exception {
        final FlashLabel label = new FlashLabel();
        final String[] before = new String[1];
        label.setText("old");
        // Set on the event thread, where the timer also fires, so the read right after must still
        // see the old text.
        EventQueue.invokeAndWait(() -> {
            label.setPendingText("new");
            before[0] = label.getText();
        });
        assertEquals("old", before[0]);
        // 200 ms lets the label's timer fire; the empty invokeAndWait then lets the event thread
        // run what the timer posted.
        Thread.sleep(200);
        EventQueue.invokeAndWait(() -> { });
        assertEquals("new", label.getText());
    }
}
