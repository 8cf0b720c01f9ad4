package py3d.control;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The tool panels' number field: digits only, capped value, limited length. */
public class IntFieldTest {

    @Test
    public void refusesLettersCapsTheValueAndLimitsTheLength() {
        IntField field = new IntField();
        field.replaceSelection("3x0");
        assertEquals(30, field.getValue());
        field.setMaximum(25);
        assertEquals(25, field.getValue());
        field.setMaxLength(2);
        field.replaceSelection("7");
        assertEquals("30", field.getText());
    }
}
