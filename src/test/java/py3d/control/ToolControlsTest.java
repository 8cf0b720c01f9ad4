package py3d.control;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The tool panels' controls: what they accept and what they tell the control panel. */
public class ToolControlsTest {

    @Test
    public void numberFieldRefusesLettersCapsTheValueAndLimitsTheLength() {
        IntField field = new IntField();
        field.replaceSelection("3x0");
        assertEquals(30, field.getValue());
        field.setMaximum(25);
        assertEquals(25, field.getValue());
        field.setMaxLength(2);
        field.replaceSelection("7");
        assertEquals("30", field.getText());
    }

    @Test
    public void applyAndMirrorButtonsReachTheControlPanelListeners() {
        ControlPanel panel = new ControlPanel();
        final List<String> heard = new ArrayList<String>();
        panel.addListener(new CommandListener() {
            @Override
            public void controlChanged(ControlEvent e) {
                heard.add("changed");
            }

            @Override
            public void handleControlEvent(ControlEvent e) {
                heard.add(e.getCommand() + "=" + e.getIndex());
            }
        });
        ActionButton apply = new ActionButton(panel);
        apply.addActionListener(e -> heard.add("apply"));
        apply.doClick();
        MirrorPanel mirror = new MirrorPanel(panel);
        ((CompactToggle) mirror.getComponent(1)).doClick();
        assertEquals("[apply, changed, Mirror=2]", heard.toString());
    }
}
