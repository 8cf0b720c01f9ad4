/*
 * Toggle button that mirrors its state onto an optional menu item. Selection sets the item's text
 * and its check or radio state, and visibility together with enablement sets the item's enabled
 * flag. Choosing the menu item calls doClick, which feeds synthetic mouse press, release and click
 * events to the button's mouse listeners instead of the default button click. Icons are loaded
 * from file paths, and the background colour follows the selection using configurable colours.
 */
package py3d.ui;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedCheckBoxMenuItem;
import app.widgets.AntialiasedRadioMenuItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class MenuToggleButton extends AntialiasedButton {
	private JMenuItem menuItem = null;
	private String selectedText = null;
	private String unselectedText = null;

	private Color defaultSelectedBackground = Color.lightGray;
	private Color defaultUnselectedBackground = Color.white;

	private Color selectedBackground = Color.lightGray;
	private Color unselectedBackground = Color.white;

	/**
	 * One shared listener instance is used so that the same object can be removed from a previous
	 * menu item when the item is replaced.
	 */
	private ActionListener menuActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			doClick();
		}
	};

	/**
	 * Does not call the superclass click, so the button model is not pressed and action listeners
	 * are not fired from here; only mouse listeners react.
	 */
	@Override
	public void doClick() {
		fireClick(false);
	}

	// Simulates a press, release and click on all registered mouse listeners
	public void fireClick(boolean shift) {
		int modifiers = 0;
		if (shift) {
			modifiers = MouseEvent.SHIFT_DOWN_MASK;
		}

		// Listeners are read once. Every listener gets the press before any gets the release or
		// click, each at (0,0) with button 1 and a click count of 1.
		MouseListener[] listeners = this.getMouseListeners();
		for (int j = 0; j < listeners.length; j++) {
			listeners[j].mousePressed(new MouseEvent(this, MouseEvent.MOUSE_PRESSED,
			System.currentTimeMillis(), modifiers, 0, 0, 1, false, MouseEvent.BUTTON1));

		}
		for (int j = 0; j < listeners.length; j++) {
			listeners[j].mouseReleased(new MouseEvent(this, MouseEvent.MOUSE_RELEASED,
			System.currentTimeMillis(), modifiers, 0, 0, 1, false, MouseEvent.BUTTON1));

		}
		for (int j = 0; j < listeners.length; j++) {
			listeners[j].mouseClicked(new MouseEvent(this, MouseEvent.MOUSE_CLICKED,
			System.currentTimeMillis(), modifiers, 0, 0, 1, false, MouseEvent.BUTTON1));
		}

	}

	public MenuToggleButton() {
		// Exceptions from setup are printed and swallowed, leaving the button constructed.
		try {
			initComponents();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MenuToggleButton(String image, String selectedImage) {
		try {
			initComponents();
			setImage(image);
			setSelectedImage(selectedImage);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public MenuToggleButton(String image) {
		this(image, null);
	}

	private void initComponents() throws Exception {

		//Make button visible by setting opaque on
		this.setOpaque(true);
		this.setFocusPainted(false);
		this.setFocusable(false);

		this.setMargin(new Insets(0,0,0,0));
	}

	public void setMenuItem(JMenuItem item) {
		setMenuItemWithTexts(item, null, null);
	}
	public void setMenuItemWithText(JMenuItem item, String text) {
		setMenuItemWithTexts(item, text, text);
	}
	public void setMenuItemText(JMenuItem item, String text) {
		setMenuItemWithText(item, text);
	}

	public void setMenuItemWithTexts(JMenuItem menuItem, String text,
			String otherText) {

		// Detaching from the old item first stops it from still clicking this button after it is
		// replaced.
		if (this.menuItem != null) {
			this.menuItem.removeActionListener(menuActionListener);
		}

		this.menuItem = menuItem;
		if (this.menuItem != null) {
			menuItem.addActionListener(menuActionListener);
		}

		this.selectedText = text;
		this.unselectedText = otherText;

		updateMenuItem();
	}

	public void setSelectedImage(String image) {
		if (image == null) {
			setSelectedIcon(null);
		}
		else {
			setSelectedIcon(new ImageIcon(image));
		}
	}

	public void setImage(String image) {
		if (image == null) {
			this.setIcon(null);
		}
		else {
			this.setIcon(new ImageIcon(image));
		}
	}

	public void select() {
		this.setSelected(true);
	}

	public void deselect() {
		this.setSelected(false);
	}
	public void toggle() {
		if (isChecked()) {
			deselect();
		}
		else {
			select();
		}
	}
	public boolean isChecked() {
		return this.isSelected();
	}
	public boolean isUnchecked() {
		return !this.isSelected();
	}

	private void updateMenuItem() {
		if (menuItem == null) {
			return;
		}

		// A null selected text leaves the item's text untouched. setMenuItemWithText uses one text
		// for both states.
		if (selectedText != null) {
			if (this.isSelected()) {
				menuItem.setText(selectedText);
			}
			else {
				menuItem.setText(unselectedText);
			}
		}

		if (AntialiasedCheckBoxMenuItem.class.isInstance(menuItem)) {
			((AntialiasedCheckBoxMenuItem) menuItem).setState(isSelected());
		}
		if (AntialiasedRadioMenuItem.class.isInstance(menuItem)) {
			((AntialiasedRadioMenuItem) menuItem).setSelected(isSelected());
		}
	}

	@Override
	public void setSelected(boolean selected) {
		// The menu item is refreshed after the superclass stores the new state, so it reads the
		// updated value.
		super.setSelected(selected);
		updateMenuItem();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// The item is enabled only while the button is both visible and enabled, and either setter
		// recomputes this.
		if (menuItem != null) {
		menuItem.setEnabled(isVisible() && isEnabled());
		}
	}

	public void activate() {
		this.setEnabled(true);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (menuItem != null) {
		menuItem.setEnabled(isVisible() && isEnabled());
		}
	}

	@Override
	public void setSize(Dimension d) {
		setPreferredSize(d);
		setMaximumSize(d);
		setMinimumSize(d);
	}


	@Override
	public void paint(Graphics g) {
		super.paint(g);

		// The background is chosen after painting, so the colour set here shows on the next paint.
		if (isSelected()) {
			this.setBackground(selectedBackground);
		}
		else {
			this.setBackground(unselectedBackground);
		}
	}

	public void setColors(Color selected, Color unselected) {
		// A null colour restores the default: light gray when selected, white when not.
		if (selected == null) {
			this.selectedBackground = defaultSelectedBackground;
		}
		else {
			this.selectedBackground = selected;
		}

		if (unselected == null) {
			this.unselectedBackground = defaultUnselectedBackground;
		}
		else {
			this.unselectedBackground = unselected;
		}
	}
}
