package py3d.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.widgets.AntialiasedButton;
import py3d.dialogs.DialogFixture;

/** The production wizard's pages are walked with its Next button, from the intro to Finish. */
public class ProductionWizardTest extends DialogFixture {

	@BeforeClass
	public static void window() throws Exception {
		// Runs once for the whole class, so the tests share what it builds and each must make its
		// own MainPanel.
		buildWindow();
	}

	@Test
	public void nextLeadsFromTheIntroAndFinishEndsTheWizard() throws Exception {
		final MainPanel wizard = new MainPanel(workspace, app);
		// A one-slot array lets the anonymous listener record the command the wizard ends with; it
		// stays null if the wizard never fires.
		final String[] ended = new String[1];
		wizard.setActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ended[0] = e.getActionCommand();
			}
		});
		// The buttons, pages and name page are private fields looked up by name, so renaming them
		// in MainPanel breaks these lookups.
		final AntialiasedButton next = (AntialiasedButton) field(wizard, "nextButton");
		final AntialiasedButton back = (AntialiasedButton) field(wizard, "backButton");
		final JTabbedPane pages = (JTabbedPane) field(wizard, "tabbedPane");
		onEdt(new ThrowingRunnable() {
			public void run() {
				wizard.applySettings(frame, app, drill, ProductionFileDialog.STAGE_PREPARE);
				wizard.showStartPage();
			}
		});
		// on the intro there is nowhere back to, only forward
		assertTrue(next.isEnabled());
		assertFalse(back.isEnabled());
		onEdt(new ThrowingRunnable() {
			public void run() {
				next.doClick();
			}
		});
		assertEquals(1, pages.getSelectedIndex());
		// the name page: Next only once a production of that name is made
		Object namePage = field(wizard, "namePage");
		((javax.swing.JTextField) field(namePage, "nameField")).setText("Clinic Production");
		press(namePage, "onCreate");
		assertTrue(next.isEnabled());
		assertEquals("Clinic Production", wizard.getCurrentProject().getTitle());
		// the finish page of a prepared production passes the wizard
		onEdt(new ThrowingRunnable() {
			public void run() {
				// Goes straight to the last tab, skipping the pages between, because only the
				// finish page's handling of a prepared production is tested here.
				pages.setSelectedIndex(pages.getTabCount() - 1);
			}
		});
		assertTrue(next.isEnabled());
		onEdt(new ThrowingRunnable() {
			public void run() {
				next.doClick();
			}
		});
		// Finish ends the wizard by firing its listener with this action command.
		assertEquals("SW_Passed", ended[0]);
	}

	@Test
	public void aNameTypedButNotCreatedLeadsNoFurther() throws Exception {
		final MainPanel wizard = new MainPanel(workspace, app);
		final AntialiasedButton next = (AntialiasedButton) field(wizard, "nextButton");
		final AntialiasedButton back = (AntialiasedButton) field(wizard, "backButton");
		final JTextField name = (JTextField) field(field(wizard, "namePage"), "nameField");
		onEdt(new ThrowingRunnable() {
			public void run() {
				wizard.applySettings(frame, app, drill, ProductionFileDialog.STAGE_PREPARE);
				wizard.showStartPage();
				next.doClick();
				// a name typed but not created, then back to the intro and on to the name page again
				name.setText("Typed Only");
				// setText fires no key event, so a key release is sent by hand to the field's
				// first key listener, as typing would.
				name.getKeyListeners()[0].keyReleased(new KeyEvent(name, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_Y, 'y'));
				back.doClick();
				next.doClick();
			}
		});
		assertNull(wizard.getCurrentProject());
		assertFalse(next.isEnabled());
	}

	@Test
	public void aUnitWithNoDrillFileLeavesTheOthersListedInOrder() throws Exception {
		final MainPanel wizard = new MainPanel(workspace, app);
		final PanelPickDrills page = (PanelPickDrills) field(wizard, "pickDrillsPage");
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				wizard.applySettings(frame, app, drill, ProductionFileDialog.STAGE_PREPARE);
				ProjectState state = wizard.getProjectState();
				state.createProject(app.getPreferences().getDrillsDir(), "Units");
				// the production names a drill whose file is gone, before the two that are there
				state.getProject().setDrillFiles(new String[] {"gone.3dz", "b.3dz", "a.3dz"});
				// mkdirs, because the contents directory may not exist yet when the drill files
				// are made in it.
				new File(state.getProject().getContentsDir()).mkdirs();
				new File(state.getProject().getContentsDir(), "a.3dz").createNewFile();
				new File(state.getProject().getContentsDir(), "b.3dz").createNewFile();
				page.run();
			}
		});
		JList installed = (JList) field(page, "installedList");
		// gone.3dz has no file, so it drops out; b comes before a because the order given to
		// setDrillFiles is kept, not sorted.
		assertEquals(2, installed.getModel().getSize());
		assertEquals("b.3dz", installed.getModel().getElementAt(0));
		assertEquals("a.3dz", installed.getModel().getElementAt(1));
	}
}
