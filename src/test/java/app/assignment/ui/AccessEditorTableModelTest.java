package app.assignment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.browser.config.ItemList;
import app.browser.config.User;

import org.junit.Test;

/** The access editor of a new upload gives read-level users access to the uploaded file. */
public class AccessEditorTableModelTest {
	@Test
	public void aTickGivesReadAccessToTheFileUnderBothFormsOfItsName() {
		ItemList users = new ItemList();
		User drumline = User.create("drumline", "sticks");
		drumline.setReadAccess("|opener|");
		users.addItem(drumline);
		// The uploaded file is "fieldshow.3dz.sem", and the user already reads "opener".
		AccessEditorTableModel model = new AccessEditorTableModel(null, users, "fieldshow.3dz.sem");
		// There is no modified list until a cell has been edited.
		assertNull(model.getModifiedList());
		assertEquals(Boolean.FALSE, model.getValueAt(0, 0));

		model.setValueAt(Boolean.TRUE, 0, 0);
		assertEquals(Boolean.TRUE, model.getValueAt(0, 0));
		User edited = model.getModifiedList().get(0);
		assertEquals(User.ACCESS_READ, edited.accessFor("fieldshow.3dz.sem"));
		// A tick grants read access with and without the ".sem" ending.
		assertEquals(User.ACCESS_READ, edited.accessFor("fieldshow.3dz"));
		// Access the user had before is kept.
		assertEquals(User.ACCESS_READ, edited.accessFor("opener.sem"));

		model.setValueAt(Boolean.FALSE, 0, 0);
		// Unticking takes away access to the file alone.
		assertEquals(User.ACCESS_NONE, edited.accessFor("fieldshow.3dz.sem"));
		assertEquals(User.ACCESS_READ, edited.accessFor("opener.sem"));
	}
}
