package py3d.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.format.Point2;
import py3d.canvas.StageEvent;
import py3d.handle.Handle;

/**
 * The tools that act over the pages from a start page to the page shown: the pages in between get
 * the moves the tool works out.
 */
public class BridgeToolsTest extends ToolFixture {

	@BeforeClass
	public static void window() throws Exception {
		buildWindow();
	}

	@Before
	public void freshDrill() throws Exception {
		loadDrill();
		select(1, 2, 3, 4);
	}

	private static void near(float x, float y, Point2 p) {
		assertEquals(p.toString(), x, p.x, 0.05f);
		assertEquals(p.toString(), y, p.y, 0.05f);
	}

	@Test
	public void morphToolCarriesTheFormAlongTheMovedHandlesAndBlendsThePagesBetween() throws Exception {
		MorphTool morph = new MorphTool(workspace, editor, app);
		range(morph, 0, 3);
		choose(morph);
		// performer 1 stands at (6,-2) on page 3; its handle is dragged twelve steps up
		drag(morph, 6, -2, 6, -14);
		apply(morph);

		// the form runs through the handles: the first performer on the moved handle, the last on
		// the last handle, evenly spaced along the way
		Point2 end = eventAt(new Point2(6, -14), false).getCell();
		near(end.x, end.y, at(3, 1));
		near(18, -2, at(3, 4));
		assertEquals(at(3, 1).distance(at(3, 2)), at(3, 3).distance(at(3, 4)), 0.5f);
		// page 1 is a third of the way from page 0 to that form, page 2 two thirds
		near(-6 + (end.x + 6) / 3, -2 + (end.y + 2) / 3, at(1, 1));
		near(-6 + (end.x + 6) * 2 / 3, -2 + (end.y + 2) * 2 / 3, at(2, 1));
		near(6 + (at(3, 4).x - 6) / 3, -2, at(1, 4));

		undo();
		near(-2, -2, at(1, 1));
		near(6, -2, at(3, 1));
	}

	@Test
	public void morphToolArrowKeyShiftsEveryNodeOfThePathAfterANodeIsAdded() throws Exception {
		final MorphTool morph = new MorphTool(workspace, editor, app);
		range(morph, 0, 3);
		choose(morph);
		onEdt(new ThrowingRunnable() {
			public void run() {
				// a double click on the path just right of performer 2 at (10,-2), off its handle, adds a node after it
				Point p = editor.viewport.toScreen(new Point2(10.9f, -2));
				morph.onDragStart(new StageEvent(workspace.getMainPanel(), new MouseEvent(
						workspace.getMainPanel(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
						p.x, p.y, 2, false, MouseEvent.BUTTON1), editor.viewport));
				morph.onDragEnd(eventAt(new Point2(10.9f, -2), false));
			}
		});
		Handle[] nodes = editor.getHandleArray(Handle.TYPE_SHAPE);
		assertEquals(5, nodes.length);
		Point2[] before = new Point2[nodes.length];
		for (int k = 0; k < nodes.length; k++)
			before[k] = new Point2(nodes[k]);
		onEdt(new ThrowingRunnable() {
			public void run() {
				morph.nudge("RIGHT");
			}
		});
		// the whole path moves one view unit right, its last node too
		float step = editor.viewport.toCells(1.0F);
		for (int k = 0; k < nodes.length; k++)
			near(before[k].x + step, before[k].y, nodes[k]);
	}

	@Test
	public void pushToolMovesTheWholeFormOnThePageShownAndBlendsThePagesBetween() throws Exception {
		PushTool push = new PushTool(workspace, editor, app);
		range(push, 0, 3);
		choose(push);
		// choosing the tool leaves the evenly blended pages as they are
		near(-2, -2, at(1, 1));
		// the handles stand on page 3: performer 1's at (6,-2) is pushed four steps up
		drag(push, 6, -2, 6, -6);
		apply(push);

		Point2 end = eventAt(new Point2(6, -6), false).getCell();
		for (int id = 1; id <= 4; id++)
			near(6 + 4 * (id - 1) + end.x - 6, end.y, at(3, id));
		near(6, 2, at(3, 5));
		// page 0 stays, page 1 makes a third of the way from it to the pushed form
		near(-6, -2, at(0, 1));
		near(-2 + (end.x - 6) / 3, -2 + (end.y + 2) / 3, at(1, 1));

		undo();
		near(6, -2, at(3, 1));
		near(-2, -2, at(1, 1));
	}

	/** Types a route into a route panel's field, as a key release there announces it. */
	private static void route(Object panel, final String text) throws Exception {
		final javax.swing.JTextField field = (javax.swing.JTextField) field(panel, "routeField");
		onEdt(new ThrowingRunnable() {
			public void run() {
				field.setText(text);
				field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_RELEASED,
						System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_6, '6'));
			}
		});
	}

	@Test
	public void traditionalToolMarchesTheSelectionAlongTheTypedRouteFromTheStartPage() throws Exception {
		// the tool's one-time note switched off, as its "don't show again" does
		app.getNetworkHandler().setShowPrompt("TradTool", false);
		TraditionalTool traditional = new TraditionalTool(workspace, editor, app);
		range(traditional, 0, 3);
		choose(traditional);
		route(field(traditional, "settings"), "FM16");
		apply(traditional);

		// at the stride of 8 each page is one step of 5/8 forward from the start form on page 0
		for (int page = 0; page <= 3; page++) {
			near(-6 + 0.625f * page, -2, at(page, 1));
			near(6 + 0.625f * page, -2, at(page, 4));
		}
		near(6, 2, at(3, 5));

		undo();
		near(6, -2, at(3, 1));
	}

	@Test
	public void patternsToolMarchesTheSelectionAlongTheTypedRouteFromTheStartPage() throws Exception {
		// both rows: the tool sorts the selection by shape, which with equal shapes puts a back-row
		// performer first; its handle must still be read against its own start place
		select(1, 2, 3, 4, 5, 6, 7, 8);
		PatternsEditTool patterns = new PatternsEditTool(workspace, editor, app);
		range(patterns, 0, 1);
		choose(patterns);
		route(field(patterns, "parameters"), "FM16");
		apply(patterns);

		for (int page = 0; page <= 1; page++) {
			near(-2 + 0.625f * page, -2, at(page, 2));
			near(-6 + 0.625f * page, 2, at(page, 5));
		}
		near(2, 2, at(2, 5));

		undo();
		near(2, -2, at(1, 2));
	}

	/** The option pane that a prompt window holds, or null. */
	private static javax.swing.JOptionPane optionPane(java.awt.Container c) {
		for (java.awt.Component k : c.getComponents()) {
			javax.swing.JOptionPane p = k instanceof javax.swing.JOptionPane ? (javax.swing.JOptionPane) k
					: k instanceof java.awt.Container ? optionPane((java.awt.Container) k) : null;
			if (p != null)
				return p;
		}
		return null;
	}

	@Test
	public void patternsToolRenameKeepsTheRouteShownUnderTheNewName() throws Exception {
		PatternsEditTool patterns = choose(new PatternsEditTool(workspace, editor, app));
		final Object panel = field(patterns, "parameters");
		route(panel, "FM8,ST2");
		// the new name is typed into the prompt and OK pressed
		javax.swing.Timer ok = new javax.swing.Timer(200, new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					javax.swing.JOptionPane pane = w.isShowing() ? optionPane(w) : null;
					if (pane != null) {
						pane.setInputValue("March 2");
						pane.setValue(javax.swing.JOptionPane.OK_OPTION);
					}
				}
			}
		});
		ok.start();
		try {
			onEdt(new ThrowingRunnable() {
				public void run() throws Exception {
					((javax.swing.AbstractButton) field(panel, "renameButton")).doClick();
				}
			});
		} finally {
			ok.stop();
		}
		assertEquals("March 2", ((javax.swing.JComboBox<?>) field(panel, "routeCombo")).getSelectedItem());
		assertEquals("FM8,ST2", ((javax.swing.JTextField) field(panel, "routeField")).getText());
	}

	@Test
	public void sequentialToolStepsTheFormOffOneAfterAnotherBehindTheDraggedHandle() throws Exception {
		SequentialTool seq = new SequentialTool(workspace, editor, app);
		range(seq, 0, 3);
		choose(seq);
		// performer 1's handle stands where it is on page 3, (6,-2); it is dragged eight steps up
		drag(seq, 6, -2, 6, -10);
		// the panel's own Apply
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				((javax.swing.AbstractButton) field(field(seq, "sequenceModel"), "applyButton")).doClick();
			}
		});

		// over the three pages each performer steps off two pages after the one before: performer
		// 2 makes a third of the first one's move from its start place, 3 and 4 have not set off
		Point2 end = eventAt(new Point2(6, -10), false).getCell();
		near(end.x, end.y, at(3, 1));
		near(-2 + (end.x + 6) / 3, -2 + (end.y + 2) / 3, at(3, 2));
		near(2, -2, at(3, 3));
		near(6, 2, at(3, 5));

		undo();
		near(6, -2, at(3, 1));
		near(14, -2, at(3, 3));
	}

	@Test
	public void paceToolGivesTheSelectionThePaceOnThePagesAfterTheStartAndUndoTakesItBack() throws Exception {
		PaceTool pace = new PaceTool(workspace, editor, app);
		range(pace, 0, 3);
		choose(pace);
		final int before = performer(1, 1).getSize();
		final javax.swing.AbstractButton six = (javax.swing.AbstractButton) field(field(pace, "paceModel"), "sixPaceButton");
		onEdt(new ThrowingRunnable() {
			public void run() {
				six.doClick();
			}
		});
		apply(pace);

		for (int page = 1; page <= 3; page++) {
			assertEquals(6, performer(page, 1).getSize());
			assertEquals(6, performer(page, 4).getSize());
			assertEquals(before, performer(page, 5).getSize());
		}
		assertEquals(before, performer(0, 1).getSize());

		undo();
		assertEquals(before, performer(2, 1).getSize());
	}

	@Test
	public void rotateToolTurnsTheFormByTheArrowKeysAndUndoTurnsItBack() throws Exception {
		final RotateTool rotate = new RotateTool(workspace, editor, app);
		range(rotate, 0, 3);
		choose(rotate);
		// eighteen presses of the up arrow, five degrees each: a quarter turn about the pivot
		onEdt(new ThrowingRunnable() {
			public void run() {
				for (int i = 0; i < 18; i++)
					rotate.nudge("UP");
			}
		});
		apply(rotate);

		// the row on page 3 becomes a column through its first performer, four steps apart
		for (int id = 1; id <= 4; id++)
			near(6, -2 + 4 * (id - 1), at(3, id));
		near(6, 2, at(3, 5));

		undo();
		near(18, -2, at(3, 4));
	}

	@Test
	public void trackToolWalksTheSelectionAlongTheDrawnTrack() throws Exception {
		TrackTool track = new TrackTool(workspace, editor, app);
		range(track, 0, 3);
		choose(track);
		// the track starts where the first performer stands on page 0, (-6,-2); the clicks take it
		// by way of (0,-10) to (6,-6): pieces of ten steps and about seven
		click(track, 0, -10);
		click(track, 6, -6);
		Point2 way = eventAt(new Point2(0, -10), false).getCell();
		Point2 end = eventAt(new Point2(6, -6), false).getCell();
		float length = new Point2(-6, -2).distance(way) + way.distance(end);
		apply(track);

		// on page 1 the first performer is a third of the way along the track
		Point2 lead = at(1, 1);
		assertEquals(length / 3, new Point2(-6, -2).distance(lead), 0.4f);
		// the second makes the same move from its own place
		near(lead.x + 4, lead.y, at(1, 2));
		// and on page 3 the first ends at the end of the track, the form around it
		near(end.x, end.y, at(3, 1));
		near(end.x + 4, end.y, at(3, 2));
	}

	@Test
	public void facingToolTurnsTheSelectionOnThePagesOfTheRangeAndUndoTurnsItBack() throws Exception {
		FacingTool facing = new FacingTool(workspace, editor, app);
		range(facing, 0, 3);
		choose(facing);
		final py3d.toolpanels.FacingToolPanel compass = (py3d.toolpanels.FacingToolPanel) field(facing, "facingState");
		onEdt(new ThrowingRunnable() {
			public void run() {
				compass.faceEast();
			}
		});
		apply(facing);

		// a quarter turn is 64 in 128ths of a half turn
		for (int page = 1; page <= 3; page++) {
			assertEquals(64, performer(page, 1).getTilt());
			assertEquals(64, performer(page, 4).getTilt());
			assertEquals(0, performer(page, 5).getTilt());
		}
		assertEquals(0, performer(0, 1).getTilt());

		undo();
		assertEquals(0, performer(3, 1).getTilt());
	}

	@Test
	public void facingToolBackTurnsEachPageAwayFromThePageBeforeStartingFromTheStartPage() throws Exception {
		FacingTool facing = new FacingTool(workspace, editor, app);
		range(facing, 0, 3);
		choose(facing);
		final javax.swing.AbstractButton back = (javax.swing.AbstractButton) field(field(facing, "facingState"), "backRadio");
		onEdt(new ThrowingRunnable() {
			public void run() {
				back.setSelected(true);
			}
		});
		apply(facing);

		// each page of the range stands four steps right of the page before (page 1 of page 0), so
		// the selection faces east, a quarter turn (64); the others stay
		for (int page = 1; page <= 3; page++) {
			assertEquals(64, performer(page, 1).getTilt());
			assertEquals(0, performer(page, 5).getTilt());
		}
	}

	@Test
	public void counterMarchToolMarchesTheSelectionOverThePagesBetweenAndUndoPutsItBack() throws Exception {
		CounterMarchTool march = new CounterMarchTool(workspace, editor, app);
		range(march, 0, 3);
		// the window shows the page the range ends on
		onEdt(new ThrowingRunnable() {
			public void run() {
				editor.moveToPage(3);
			}
		});
		choose(march);
		apply(march);

		// the selected ones march (page 1 no longer holds the plain blend), the others stay
		assertTrue(at(1, 1).toString(), at(1, 1).distance(new Point2(-2, -2)) > 1f);
		near(-2, 2, at(1, 5));

		undo();
		near(-2, -2, at(1, 1));
	}

	@Test
	public void followTheLeaderWalksEachOneWhereTheOneAheadWas() throws Exception {
		FtlTool ftl = new FtlTool(workspace, editor, app);
		range(ftl, 0, 3);
		choose(ftl);
		// the leader (performer 1, first picked) turns up the field at (-6,-14) and ends at (6,-2)
		click(ftl, -6, -14);
		apply(ftl);

		near(6, -2, at(3, 1));
		Point2 way = eventAt(new Point2(-6, -14), false).getCell();
		float walk = new Point2(-6, -2).distance(way) + way.distance(new Point2(6, -2));
		// on page 1 the leader is a third of its walk up the field
		Point2 start = new Point2(-6, -2);
		Point2 lead = start.lerp(way, (walk / 3) / start.distance(way));
		near(lead.x, lead.y, at(1, 1));
		// the one behind it has come forward past the leader's start and a bit up the field
		Point2 next = start.lerp(way, (walk / 3 - 4) / start.distance(way));
		near(next.x, next.y, at(1, 2));
	}

	@Test
	public void rewriteToolEqualizesTheSpacingOfTheSelectionOnEveryPageAndUndoTakesItBack() throws Exception {
		// performer 2 steps out of the even row on page 0
		onEdt(new ThrowingRunnable() {
			public void run() {
				performer(0, 2).setPositionAndProject(new Point2(-5, -2), editor.viewport);
			}
		});
		RewriteTool rewrite = new RewriteTool(workspace, editor, app);
		rewrite.configure(true, RewriteTool.MODE_ONE, drill);
		range(rewrite, 0, 0);
		choose(rewrite);
		onEdt(new ThrowingRunnable() {
			public void run() {
				workspace.getNavigator().fireZeroEvent("Equalize");
			}
		});

		// the row through the selection is spread evenly again, on page 0 and the pages after
		near(-2, -2, at(0, 2));
		near(-6, -2, at(0, 1));
		near(2, -2, at(1, 2));
		near(-2, 2, at(0, 6));

		undo();
		near(-5, -2, at(0, 2));
	}

	/** Ranks by id on every page, as a drawn form has them: the tools that follow the form take that order. */
	private static void ranked() throws Exception {
		onEdt(new ThrowingRunnable() {
			public void run() {
				for (int page = 0; page < 4; page++)
					for (int id = 1; id <= 8; id++)
						performer(page, id).setRank(null, (short) id);
			}
		});
		select(1, 2, 3, 4);
	}

	@Test
	public void fixedFloatToolSpacesTheFormAlongTheDraggedPathAndBlendsTheIntervalsOnThePagesBetween() throws Exception {
		ranked();
		// performer 2 stands out of the row on page 1, off the straight blend
		onEdt(new ThrowingRunnable() {
			public void run() {
				performer(1, 2).setPositionAndProject(new Point2(2, 4), editor.viewport);
			}
		});
		app.getNetworkHandler().setShowPrompt("FixedIntervalFloatTool", false);
		FixedFloatTool fixed = new FixedFloatTool(workspace, editor, app);
		range(fixed, 0, 3);
		choose(fixed);
		// choosing the tool previews the blend; the evenly blended performer 1 stays where he is
		near(6, -2, at(3, 1));
		near(-2, -2, at(1, 1));
		// the path's first handle, on performer 1 at (6,-2) on page 3, is dragged eight steps up
		drag(fixed, 6, -2, 6, -10);
		apply(fixed);

		Point2 end = eventAt(new Point2(6, -10), false).getCell();
		near(end.x, end.y, at(3, 1));
		near(18, -2, at(3, 4));
		near(6, 2, at(3, 5));
		// page 1 is a third of the way from page 0; the marked performer (3) stays there and the one
		// before it keeps a third of the way from the old interval (4) to the new one
		near(-6 + (end.x + 6) / 3, -2 + (end.y + 2) / 3, at(1, 1));
		near(2 + (at(3, 3).x - 2) / 3, -2 + (at(3, 3).y + 2) / 3, at(1, 3));
		assertEquals(4 + (at(3, 2).distance(at(3, 3)) - 4) / 3, at(1, 2).distance(at(1, 3)), 0.05f);
		// the preview ends with the Apply: the selection is no longer drawn as the tool's path
		assertEquals(false, field(editor.selectedShapes, "hidden"));

		undo();
		near(6, -2, at(3, 1));
		near(-2, -2, at(1, 1));
		// undo starts the tool again, which previews the blend; leaving it shows page 1 as it was
		choose(new PointerTool(workspace, editor, app));
		near(2, 4, at(1, 2));
	}

	@Test
	public void gateToolMarchesTheSelectionFromTheStartPageAndSwingsWhoPassesTheGateRoundThePivot() throws Exception {
		ranked();
		GateTool gate = new GateTool(workspace, editor, app);
		range(gate, 0, 3);
		choose(gate);
		// the pivot starts on performer 1's place on page 0, (-6,-2), the gate; it is dragged eight steps down
		drag(gate, -6, -2, -6, 6);
		apply(gate);

		// the form heads west from page 0, 5/8 of a step a page; performer 1 is past the gate at once
		// and swings round the pivot at its distance
		near(-2.625f, -2, at(1, 2));
		near(0.125f, -2, at(3, 3));
		Point2 pivot = (Point2) field(gate, "pathHandle");
		assertEquals(pivot.distance(new Point2(-6, -2)), pivot.distance(at(3, 1)), 0.05f);
		assertTrue(at(3, 1).toString(), at(3, 1).distance(new Point2(-6, -2)) > 1f);
		near(6, 2, at(3, 5));

		undo();
		near(6, -2, at(3, 1));
		near(-2, -2, at(1, 1));
	}
}
