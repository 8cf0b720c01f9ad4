package py3d.control;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The tool panels' controls: what they tell the control panel. */
public class ToolControlsTest {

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
        // The expected order is the button's own listener, then controlChanged, then
        // handleControlEvent with command "Mirror" and index 2.
        ActionButton apply = new ActionButton(panel);
        apply.addActionListener(e -> heard.add("apply"));
        apply.doClick();
        MirrorPanel mirror = new MirrorPanel(panel);
        ((CompactToggle) mirror.getComponent(1)).doClick();
        // The mirror toggle's click reaches the panel listeners as controlChanged first, then as
        // the command event.
        assertEquals("[apply, changed, Mirror=2]", heard.toString());
    }
}
