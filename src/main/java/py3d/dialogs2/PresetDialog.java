/*
 * Offers six numbered slots for saving the current 3D view of a PerspectivePanel. Clicking a slot
 * reads the view's parameters, stores them in that slot of the preset store obtained from the
 * Application, records the slot number and hides the dialog, so the caller of the modal dialog can
 * read getSelectedSlot once setVisible returns. Slot buttons show occupied slots in bold. The
 * clear button empties the slots through clearPerspectivePresets, restyles the buttons and
 * relabels the close button while keeping the dialog open.
 */
package py3d.dialogs2;

import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class PresetDialog extends JDialog {
	/**
	 * view and presets are set only by the three-argument constructor; the other two leave them
	 * null, while slotClicked and the font updates use both.
	 */
	private PerspectivePanel view;
	private Preferences presets;
	/**
	 * Stays -1 until a slot is clicked, and is reset at the start of each click.
	 */
	private int selectedSlot = -1;
	private final JPanel mainPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();
	private final JPanel titlePanel = new JPanel();
	private final TextLabel titleLabel = new TextLabel();
	private final JPanel slotPanel = new JPanel();
	private final AntialiasedButton slot6Button = new AntialiasedButton();
	private final AntialiasedButton slot5Button = new AntialiasedButton();
	private final AntialiasedButton slot4Button = new AntialiasedButton();
	private final AntialiasedButton slot3Button = new AntialiasedButton();
	private final AntialiasedButton slot2Button = new AntialiasedButton();
	private final AntialiasedButton slot1Button = new AntialiasedButton();
	private final JPanel buttonPanel = new JPanel();
	private final AntialiasedButton closeButton = new AntialiasedButton();
	private final JPanel closeButtonPanel = new JPanel();
	private final BorderLayout buttonLayout = new BorderLayout();
	private final JPanel clearButtonPanel = new JPanel();
	private final AntialiasedButton clearButton = new AntialiasedButton();

	public PresetDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			// Closing from the title bar disposes the dialog, whereas the close button and slot
			// clicks only hide it.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
			setSize(430, 125);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PresetDialog() {
		this(new Frame(), "PresetDialog", false);
	}

	public PresetDialog(Frame frame, PerspectivePanel view, Application app) {
		super(frame, StringResources.getText("perspective.PresetEditor.1"), true);
		try {
			this.view = view;
			presets = app.getNetworkHandler();
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
			setSize(430, 125);
			// Fonts are set after initComponents so the buttons exist; this is the only
			// constructor that marks occupied slots.
			updateSlotFonts();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Occupied preset slots are shown in bold.
	private void updateSlotFont(AntialiasedButton button, int slot) {
		Font font = button.getFont();
		// deriveFont(0) gives the plain style and deriveFont(1) bold, keeping the current size; a
		// slot counts as empty when the store returns null for it.
		if (presets.getPerspectivePreset(slot) == null) {
			button.setFont(font.deriveFont(0));
		} else {
			button.setFont(font.deriveFont(1));
		}
	}

	private void updateSlotFonts() {
		// Slots are numbered 1 to 6, matching the button labels.
		updateSlotFont(slot1Button, 1);
		updateSlotFont(slot2Button, 2);
		updateSlotFont(slot3Button, 3);
		updateSlotFont(slot4Button, 4);
		updateSlotFont(slot5Button, 5);
		updateSlotFont(slot6Button, 6);
	}

	private void initComponents() throws Exception {
		mainPanel.setLayout(mainLayout);
		titleLabel.setText(StringResources.getText("perspective.PresetEditor.2"));
		slot6Button.setText("6");
		slot5Button.setText("5");
		slot4Button.setText("4");
		slot3Button.setText("3");
		slot2Button.setText("2");
		slot1Button.setText("1");
		slot1Button.setFocusPainted(false);
		slot2Button.setFocusPainted(false);
		slot3Button.setFocusPainted(false);
		slot4Button.setFocusPainted(false);
		slot5Button.setFocusPainted(false);
		slot6Button.setFocusPainted(false);
		// All six listeners share slotClicked, which tells the slots apart by event source; they
		// react to mouseClicked rather than to the button's action event.
		slot1Button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				PresetDialog.this.slotClicked(event);
			}
		});
		slot2Button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				PresetDialog.this.slotClicked(event);
			}
		});
		slot3Button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				PresetDialog.this.slotClicked(event);
			}
		});
		slot4Button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				PresetDialog.this.slotClicked(event);
			}
		});
		slot5Button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				PresetDialog.this.slotClicked(event);
			}
		});
		slot6Button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				PresetDialog.this.slotClicked(event);
			}
		});
		closeButton.setFocusPainted(false);
		closeButton.setText(StringResources.getText("perspective.PresetEditor.9"));
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				PresetDialog.this.close(event);
			}
		});
		buttonPanel.setLayout(buttonLayout);
		clearButton.setFocusPainted(false);
		clearButton.setText(StringResources.getText("perspective.PresetEditor.10"));
		clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				PresetDialog.this.clearPresets(event);
			}
		});
		getContentPane().add(mainPanel);
		titlePanel.add(titleLabel);
		mainPanel.add(slotPanel, "Center");
		slotPanel.add(slot1Button);
		slotPanel.add(slot2Button);
		slotPanel.add(slot3Button);
		slotPanel.add(slot4Button);
		slotPanel.add(slot5Button);
		slotPanel.add(slot6Button);
		mainPanel.add(buttonPanel, "South");
		closeButtonPanel.add(closeButton);
		buttonPanel.add(clearButtonPanel, "West");
		clearButtonPanel.add(clearButton);
		mainPanel.add(titlePanel, "North");
		buttonPanel.add(closeButtonPanel, "East");
	}

	private void close(ActionEvent event) {
		setVisible(false);
	}

	// Stores the current view settings in the clicked slot.
	private void slotClicked(MouseEvent event) {
		// Settings are read before the slot is known; the checks below map the source button to
		// its number, so slot4Button gives 4.
		double[] settings = view.getViewParameters();
		selectedSlot = -1;
		if (event.getSource() == slot1Button) {
			selectedSlot = 1;
		}
		if (event.getSource() == slot2Button) {
			selectedSlot = 2;
		}
		if (event.getSource() == slot3Button) {
			selectedSlot = 3;
		}
		if (event.getSource() == slot4Button) {
			selectedSlot = 4;
		}
		if (event.getSource() == slot5Button) {
			selectedSlot = 5;
		}
		if (event.getSource() == slot6Button) {
			selectedSlot = 6;
		}
		presets.setPerspectivePreset(selectedSlot, settings);
		// Hiding ends a modal setVisible(true) call and returns control to the code that opened
		// the dialog.
		setVisible(false);
	}

	private void clearPresets(ActionEvent event) {
		presets.clearPerspectivePresets();
		updateSlotFonts();
		// The dialog stays open and the close button gets another label; selectedSlot is left
		// unchanged.
		closeButton.setText(StringResources.getText("perspective.PresetEditor.11"));
	}

	/**
	 * -1 means the dialog was closed without storing a view.
	 */
	public int getSelectedSlot() {
		return selectedSlot;
	}
}
