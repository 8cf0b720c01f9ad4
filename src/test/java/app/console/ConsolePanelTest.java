package app.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

import py3d.tools.ToolFixture;

/** The console's direction tab sets the label direction and distance of the selected performers. */
public class ConsolePanelTest extends ToolFixture {

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
		loadDrill();
	}

	private static AbstractButton button(String name) throws Exception {
		Object tab = field(workspace.getToolbox(), "directionTab");
		return (AbstractButton) field(tab, name);
	}

	@Test
	public void directionButtonsTurnOnlyTheSelectedPerformersLabelsAndFurtherMovesThemOut() throws Exception {
		select(1, 2);
		final byte before = performer(0, 3).getAngle();
		final int size = performer(0, 1).getSize();
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				// right is a quarter turn: 64 in the byte that holds 128 per half turn
				button("rightButton").doClick();
				button("furtherButton").doClick();
			}
		});
		assertEquals(64, performer(0, 1).getAngle());
		assertEquals(64, performer(0, 2).getAngle());
		assertEquals(before, performer(0, 3).getAngle());
		assertEquals(size + 1, performer(0, 1).getSize());
		assertTrue(editor.selectedShapes.size() == 2);
	}
}
