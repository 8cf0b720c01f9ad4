package app.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

import app.board.BoardView;
import app.format.Point2;
import app.ui.widgets.TextLabel;
import py3d.tools.ToolFixture;

/**
 * The console: its readout follows the mouse over the field, its step buttons set the field's
 * snapping, and its direction tab sets the label direction and distance of the selected performers.
 */
public class ConsolePanelTest extends ToolFixture {

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
		loadDrill();
	}

	private static AbstractButton button(String name) throws Exception {
		// The buttons are private, so they are reached by field name.
		Object tab = field(workspace.getToolbox(), "directionTab");
		return (AbstractButton) field(tab, name);
	}

	@Test
	public void directionButtonsTurnOnlyTheSelectedPerformersLabelsAndFurtherMovesThemOut() throws Exception {
		// Performer 3 is not selected and must keep its angle.
		select(1, 2);
		final byte before = performer(0, 3).getAngle();
		final int size = performer(0, 1).getSize();
		// The clicks run on the event thread, as Swing requires.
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
		// "Further" raises the label distance by one.
		assertEquals(size + 1, performer(0, 1).getSize());
		// The buttons leave the selection as it was.
		assertTrue(editor.selectedShapes.size() == 2);
	}

	@Test
	public void theReadoutFollowsTheMouseAndAStepButtonSetsTheFieldsSnapping() throws Exception {
		final LocationIndicator readout = workspace.getToolbox().getValuePanel();
		final BoardView field = workspace.getMainPanel().getStagePanel();
		onEdt(new ThrowingRunnable() {
			public void run() {
				// Moving the mouse over the field updates the readout.
				field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 300, 200, 0, false));
				// the half-step button, pressed with the mouse
				readout.halfStepButton.dispatchEvent(new MouseEvent(readout.halfStepButton, MouseEvent.MOUSE_PRESSED,
						System.currentTimeMillis(), 0, 3, 3, 1, false, MouseEvent.BUTTON1));
			}
		});
		// The readout shows the drill's unit.
		assertTrue(((TextLabel) field(readout, "label")).getText().contains(drill.unitLabel()));
		assertTrue(readout.halfStepButton.isSelected());
		assertFalse(readout.wholeStepButton.isSelected());
		// 1.3 steps across: a half step puts it at 1.5 steps, a whole one at 1
		Point2 p = new Point2(1.3f / field.model.cellScaleX, 0f);
		// Level 2 snaps to half steps, and after the half-step button the grid does the same.
		assertEquals(field.model.snapToLevel(p, 2).x, field.model.snapToGrid(p).x, 0f);
		assertTrue(field.model.snapToLevel(p, 1).x != field.model.snapToGrid(p).x);
	}
}
