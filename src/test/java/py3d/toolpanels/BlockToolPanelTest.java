/*
 * Sets values on a block tool panel and reads them back: a spacing of 2.5 must come back exactly,
 * and a tiny angle within 0.001.
 */
package py3d.toolpanels;

import static org.junit.Assert.assertEquals;

import py3d.control.ControlPanel;

import org.junit.Test;

/** The block tool panel's typed values. */
public class BlockToolPanelTest {

	@Test
	public void aSpacingWithAFractionReadsBackWhole() {
		BlockToolPanel panel = new BlockToolPanel(new ControlPanel());
		panel.setSpacing(2.5f);
		assertEquals(2.5f, panel.getSpacing(), 0f);
	}

	@Test
	public void aSmallAngleReadsBackNearlyAsSet() {
		BlockToolPanel panel = new BlockToolPanel(new ControlPanel());
		panel.setAngle(1.2345E-4f);
		assertEquals(1.2345E-4f, panel.getAngle(), 0.001f);
	}
}
