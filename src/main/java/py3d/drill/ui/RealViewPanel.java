package py3d.drill.ui;

import app.curve.Drill;
import app.curve.PerformerVisuals;
import app.realview.AssetInfo;
import app.realview.RealViewApp;
import app.realview.SkyList;
import app.realview.TextureList;
import app.realview.VenueAsset;
import app.realview.VenueList;
import app.ui.widgets.ComboBox;
import layout.StretchFlowLayout;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;
import py3d.options.AppOptionsDialog;
import py3d.realview.dialog.DefaultVisualsPanel;
import py3d.realview.dialog.TextureMapPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Real view panel.
 */

public class RealViewPanel extends JPanel {
	private ButtonGroup buttonGroup1 = new ButtonGroup();
	private Frame frame;
	private WorkspaceView context;
	private Application application;
	
	private Drill drill = null;
	private boolean dirty = false;
	
	private final TextureMapPanel bodyEditor = new TextureMapPanel();
	private final DefaultVisualsPanel pnlDescription = new DefaultVisualsPanel();	
	private final JButton btnSave = new JButton();
	private final JPanel detailPanel = new JPanel();
	private final StretchFlowLayout detailLayout = new StretchFlowLayout();
	private final StretchFlowLayout southLayout = new StretchFlowLayout();
	private final StretchFlowLayout radioLayout = new StretchFlowLayout();
	private final JPanel radioPanel = new JPanel();
	private final JRadioButton defaultRadio = new JRadioButton();
	private final JRadioButton customRadio = new JRadioButton();
	private final JPanel customRow = new JPanel();
	private final JLabel hintLabel = new JLabel();
	private final JPanel linkPanel = new JPanel();
	private final JButton editBodyButton = new JButton();
	private final JPanel topPanel = new JPanel();
	private final Border etchedBorderA = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, new Color(168, 168, 168));
	private final TitledBorder titledBorderA = new TitledBorder(etchedBorderA, StringResources.getText("drill.PnlRealView.0"));
	private final Border etchedBorderB = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, new Color(168, 168, 168));
	private final TitledBorder titledBorderB = new TitledBorder(etchedBorderB, StringResources.getText("drill.PnlRealView.1"));
	private final Border etchedBorderC = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, new Color(168, 168, 168));
	private final TitledBorder titledBorderC = new TitledBorder(etchedBorderC, StringResources.getText("drill.PnlRealView.2")+"**");
	private final JPanel southPanel = new JPanel();
	private final JTextField txtGround = new JTextField();
	private final JButton groundButton = new JButton();
	private final JLabel infoLabel = new JLabel();
	private final JPanel groundPanel = new JPanel();
	private final JPanel saveRow = new JPanel();
	private final JPanel northPanel = new JPanel();
	private final JPanel bodyTypeRow = new JPanel();
	private final JLabel bodyTypeLabel = new JLabel();
	private final ComboBox cmbBodyType = new ComboBox();
	private final JLabel groundLabel = new JLabel();
	private final JPanel groundRow = new JPanel();
	private final JPanel skyRow = new JPanel();
	private final JPanel surfaceRow = new JPanel();
	private final JLabel skyLabel = new JLabel();
	private final JLabel surfaceLabel = new JLabel();
	private final ComboBox cmbSky = new ComboBox();
	private final JTextField txtSurface = new JTextField();
	private final JButton surfaceButton = new JButton();
		
	/**
	 * Construct the panel.
	 */
	public RealViewPanel()  {
		// This constructor leaves drill, application and context null. The save, edit and discard
		// handlers all read them.
		try {
			initComponents();
		} catch (Exception ex) {
			// A failure while building the components is only printed, so the panel may be left
			// partly built.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Construct panel from drill and application.
	 * @param drill drill
	 * @param application application
	 * @param context workspace
	 */
	public RealViewPanel(Drill drill, Application application, WorkspaceView context)  {
		try {
			this.drill = drill;
			this.application = application;
			this.context = context;
			
			// The frame is resolved once and used as the parent of the save and discard
			// confirmations.
			this.frame = this.application.getDialogs().getFrame();
			
			this.initComponents();
	
			// This project supplies the venue and sky lists and is passed to the body editor.
			RealViewApp app = this.context.getOverview().getCanvas();
			
			pnlDescription.setProject(this.context.getOverview().getCanvas());
		
			// The body editor is loaded before it is added, so it shows the drill's entries when
			// first laid out.
			this.bodyEditor.load(application, drill, app);
			topPanel.add(bodyEditor);
			
			pnlDescription.applySettings(drill.getVideoData());
			pnlDescription.showOverlay(StringResources.getText("drill.PnlRealView.3"));
			
			setBackground(this.application.getDialogs().getBaseColor());
			// The two radios mirror showFlag, and the body editor is editable only in the custom
			// mode.
			defaultRadio.setSelected(!drill.showFlag);
			customRadio.setSelected(drill.showFlag);
			bodyEditor.setEditable(drill.showFlag);

			if (drill.getGrid().hasGround())
				txtGround.setText(drill.getGrid().getGround());
			else
				txtGround.setText("");
					
			if (drill.getGrid().hasSurface())
				txtSurface.setText(drill.getGrid().getSurface());
			else
				txtSurface.setText("");
				
			// The venue and sky combos hold the asset objects themselves, so selection is restored
			// by looking up the stored id.
			VenueList venues = app.getVenues();
			
			for (VenueAsset item : venues)
				cmbBodyType.addItem(item);
			
			if (drill.getGrid().hasVenue()) {
				int venueId = drill.getGrid().getVenue();
				// If findVenue finds no match for the stored id, the selected item is whatever it
				// returns.
				cmbBodyType.setSelectedItem(venues.findVenue(venueId));
			} else
				cmbBodyType.setSelectedItem(null);
			
			SkyList skies = app.getSkies();
			
			for (AssetInfo item : skies)
				cmbSky.addItem(item);
			
			if (drill.getGrid().hasSky()) {
				int skyId = drill.getGrid().getSky();
				cmbSky.setSelectedItem(skies.findSky(skyId));
			} else
				cmbSky.setSelectedItem(null);
			
			// Registering the combo listeners in initComponents before filling the combos means
			// the addItem and setSelectedItem calls above can set dirty. Clearing it here makes a
			// freshly opened panel count as unchanged.
			dirty = false;
				
		} catch (Exception ex) { ex.printStackTrace(); }		
	}
	
	/**
	 * Initialize component.
	 * @throws Exception exception
	 */
	private void initComponents() throws Exception {

		setLayout(new BorderLayout());
		topPanel.setBorder(this.titledBorderA);
		topPanel.setOpaque(false);
		southPanel.setLayout(southLayout);
		southPanel.setOpaque(false);
		this.southLayout.setVgap(10);
		this.southLayout.setHgap(0);
		this.titledBorderA.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		this.titledBorderB.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		add(topPanel);
		topPanel.setLayout(new BorderLayout());
		topPanel.add(radioPanel, BorderLayout.NORTH);
		radioPanel.setBorder(new EmptyBorder(0,0,5,0));
		radioPanel.setOpaque(false);
		radioPanel.add(defaultRadio);
		defaultRadio.setOpaque(false);
		// The radios only toggle editability. showFlag itself is stored in save().
		defaultRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bodyEditor.setEditable(false);
			}
		});
		buttonGroup1.add(defaultRadio);
		defaultRadio.setFocusPainted(false);
		defaultRadio.setFont(new Font("Dialog", Font.PLAIN, 11));
		defaultRadio.setText(StringResources.getText("drill.PnlRealView.8"));
		radioPanel.setLayout(radioLayout);
		radioLayout.setHgap(0);
		radioLayout.setVgap(0);
		radioPanel.add(customRow);
		customRow.setOpaque(false);
		customRow.setLayout(new BorderLayout());
		customRow.add(customRadio, BorderLayout.WEST);
		customRadio.setOpaque(false);
		customRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bodyEditor.setEditable(true);
			}
		});
		buttonGroup1.add(customRadio);
		customRadio.setFocusPainted(false);
		customRadio.setFont(new Font("Dialog", Font.PLAIN, 11));
		customRadio.setText(StringResources.getText("drill.PnlRealView.10"));
		customRow.add(linkPanel, BorderLayout.EAST);
		linkPanel.setOpaque(false);
		linkPanel.setLayout(new BoxLayout(linkPanel, BoxLayout.X_AXIS));
		linkPanel.add(hintLabel);
		hintLabel.setFont(new Font("Dialog", Font.ITALIC, 11));
		hintLabel.setText(StringResources.getText("drill.PnlRealView.12"));
		linkPanel.add(editBodyButton);
		editBodyButton.setFocusPainted(false);
		editBodyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEditBody(e);
			}
		});
		editBodyButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		editBodyButton.setText(StringResources.getText("drill.PnlRealView.14"));
		add(southPanel, BorderLayout.SOUTH);
		southPanel.add(groundPanel);
		groundPanel.setOpaque(false);
		groundPanel.setLayout(new BorderLayout());
		groundPanel.setBorder(titledBorderB);
		groundPanel.add(pnlDescription);
		pnlDescription.showOverlay(StringResources.getText("drill.PnlRealView.15"));

		groundPanel.add(saveRow, BorderLayout.SOUTH);
		saveRow.setOpaque(false);
		saveRow.setLayout(new BorderLayout());
		btnSave.setFont(new Font("Dialog", Font.PLAIN, 11));
		saveRow.add(btnSave, BorderLayout.EAST);
		btnSave.setText(StringResources.getText("drill.PnlRealView.17"));
		btnSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSaveSettings(e);
			}
		});
		add(northPanel, BorderLayout.NORTH);
		// A width of 0 lets the BorderLayout stretch the panel across. Only the 180 pixel height
		// is fixed.
		northPanel.setPreferredSize(new Dimension(0, 180));
		northPanel.setBorder(new EmptyBorder(5, 0, 10, 0));
		northPanel.setLayout(new BorderLayout());
		northPanel.setOpaque(false);
		titledBorderC.setTitleFont(new Font("Dialog", Font.BOLD, 11));
		detailPanel.setLayout(detailLayout);
		northPanel.add(detailPanel);
		detailPanel.setBorder(titledBorderC);
		detailPanel.setOpaque(false);
		infoLabel.setFont(new Font("Dialog", Font.ITALIC, 10));
		infoLabel.setText(StringResources.getText("drill.PnlRealView.23"));
		bodyTypeRow.setOpaque(false);
		bodyTypeRow.setLayout(new BorderLayout());
		bodyTypeRow.add(bodyTypeLabel, BorderLayout.WEST);
		bodyTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		bodyTypeLabel.setPreferredSize(new Dimension(60, 0));
		bodyTypeLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		bodyTypeLabel.setText(StringResources.getText("drill.PnlRealView.25"));
		bodyTypeRow.add(cmbBodyType);
		// Any selection change counts as an edit so that save() writes the grid.
		cmbBodyType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dirty = true;
			}
		});
		cmbBodyType.setFont(new Font("Dialog", Font.PLAIN, 11));
		groundRow.setLayout(new BoxLayout(groundRow, BoxLayout.X_AXIS));
		groundRow.setOpaque(false);
		groundRow.add(groundLabel);
		groundLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		groundLabel.setPreferredSize(new Dimension(60, 0));
		groundLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		groundLabel.setText(StringResources.getText("drill.PnlRealView.28"));
		groundRow.add(txtGround);
		txtGround.setFont(new Font("Dialog", Font.PLAIN, 11));
		// Paths are not typed. They change only through the chooser buttons.
		txtGround.setEditable(false);
		groundRow.add(groundButton);
		groundButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEditGround(e);
			}
		});
		groundButton.setFocusPainted(false);
		groundButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		groundButton.setText(StringResources.getText("drill.PnlRealView.21"));
		skyRow.setLayout(new BoxLayout(skyRow, BoxLayout.X_AXIS));
		skyRow.setOpaque(false);
		skyRow.add(skyLabel);
		skyLabel.setPreferredSize(new Dimension(60, 0));
		skyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		skyLabel.setFont(new Font("", Font.PLAIN, 11));
		skyLabel.setText(StringResources.getText("drill.PnlRealView.48"));
		skyRow.add(cmbSky);
		cmbSky.setFont(new Font("", Font.PLAIN, 11));
		cmbSky.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dirty = true;
			}
		});
		cmbBodyType.setFont(new Font("Dialog", Font.PLAIN, 11));
		surfaceRow.setLayout(new BoxLayout(surfaceRow, BoxLayout.X_AXIS));
		surfaceRow.setOpaque(false);
		surfaceRow.add(surfaceLabel);
		surfaceLabel.setPreferredSize(new Dimension(60, 0));
		surfaceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		surfaceLabel.setFont(new Font("", Font.PLAIN, 11));
		surfaceLabel.setText(StringResources.getText("drill.PnlRealView.49"));
		surfaceRow.add(txtSurface);
		txtSurface.setEditable(false);
		txtSurface.setFont(new Font("", Font.PLAIN, 11));
		surfaceRow.add(surfaceButton);
		surfaceButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEditSurface(e);
			}
		});
		surfaceButton.setFont(new Font("", Font.PLAIN, 11));
		surfaceButton.setText(StringResources.getText("drill.PnlRealView.21"));
		// The BorderLayout constraints are passed to a StretchFlowLayout panel, so the rows keep
		// the order in which they are added.
		detailPanel.add(bodyTypeRow, BorderLayout.NORTH);
		detailPanel.add(skyRow);
		detailPanel.add(surfaceRow);
		detailPanel.add(groundRow);
		detailPanel.add(infoLabel, BorderLayout.SOUTH);
	}
	
	/**
	 * Determine whether visuals modified since last save.
	 * @return flag indicating whether it is OK to discard
	 */
	private boolean confirmDiscard() {
		// A non-empty drill returns true with no prompt. Only an empty drill asks the user, and a
		// yes also hands the drill to the view manager.
		if (!drill.isEmptyDrill())
			return true;
		
		new JOptionPane();
		
		int yn = JOptionPane.showConfirmDialog(frame,
				StringResources.getText("drill.PnlRealView.29"),
				StringResources.getText("drill.PnlRealView.30"),
				JOptionPane.YES_NO_OPTION);
		
		if (yn == JOptionPane.YES_OPTION) {
			this.application.getViewManager().saveOrSaveAs(drill);
			return true;
		}
		return false;
	}
	
	/**
	 * Edit body.
	 * @param e action event
	 */
	private void onEditBody(ActionEvent e) {
		new AppOptionsDialog(this.context, null, this.application, drill).showAdvancedTab();
	}

	/**
	 * Return selected body type index.
	 * @return index
	 */
	private int selectedBodyTypeIndex() {
		// Returns -1 when nothing is selected, otherwise the venue's id, not its position in the
		// list.
		return (cmbBodyType.getSelectedIndex() == -1) ? -1
				: ((VenueAsset)cmbBodyType.getSelectedItem()).getId();
	}
	
	/**
	 * Return selected sky index.
	 * @return index
	 */
	private int selectedSkyIndex() {
		// Returns -1 when nothing is selected, otherwise the sky's id, not its position in the
		// list.
		return cmbSky.getSelectedIndex() == -1 ? -1 : ((AssetInfo)cmbSky.getSelectedItem()).getId();
	}
	
	/**
	 * Save settings.
	 * @param e action event
	 */
	private void onSaveSettings(ActionEvent e) {
		// Nothing is stored to preferences or the drill unless the user answers yes.
		int yn = JOptionPane.showConfirmDialog(frame,
				StringResources.getText("drill.PnlRealView.31"),
						StringResources.getText("drill.PnlRealView.32"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (yn != JOptionPane.YES_OPTION)
					return;
		
		Preferences pp = this.application.getNetworkHandler();
		PerformerVisuals visuals = pnlDescription.collectSettings();
		pp.setNewDrillInt("BodyType", visuals.getBodyType());
		pp.setNewDrillInt("HatType", visuals.getHatType());
		pp.setNewDrillInt("EquipmentGroup", visuals.getEquipmentGroup());
		pp.setNewDrillInt("EquipmentType", visuals.getEquipmentType());
		pp.setNewDrillInt("WalkStyle", visuals.getWalkStyle());
		pp.setNewDrillInt("StandStyle", visuals.getStandStyle());
		pp.setNewDrillInt("FaceStyle", visuals.getFaceStyle());
		pp.setNewDrillFloat("FaceAngle", visuals.getFaceAngle());
		pp.setRealView(bodyEditor.getEntries());
		// The drill's video data is replaced with defaults that preferences builds from the values
		// just stored, not with the collected visuals directly.
		drill.setVideoData(new PerformerVisuals(pp.buildDefaults()));
		// Marks the drill changed even if the values equal what it already held.
		drill.markChanged();
		
		// The venue is written to the drill's grid right away here. Sky, ground and surface reach
		// the grid only through save().
		if (cmbBodyType.getSelectedIndex() == -1)
			drill.getGrid().clearVenue();
		else
			drill.getGrid().setVenue(((VenueAsset)cmbBodyType.getSelectedItem()).getId());

		// Stores -1 in preferences when no venue or sky is selected.
		pp.setNewDrillInt("Venue", selectedBodyTypeIndex());
		pp.setNewDrillInt("Sky", selectedSkyIndex());
		pp.setNewDrillString("Ground", txtGround.getText());
		pp.setNewDrillString("Surface", txtSurface.getText());
		pp.saveSettings();
		
		// The prefix step runs only when the body editor has unsaved edits and some entries match
		// the prefix. An empty match returns with no prompt.
		if (!bodyEditor.isModified())
			return;
	    
		TextureList entries = bodyEditor.getEntries()
			.filterByPrefix(this.application.getPreferences().getFabricDir());
		if (entries.isEmpty())
			return;
		
		int yn2 = JOptionPane.showConfirmDialog(
				frame,
				StringResources.getText("drill.PnlRealView.41")
					+ StringResources.getText("drill.PnlRealView.42") + entries.toFileList() + "\n\n"
					+ StringResources.getText("drill.PnlRealView.44"),
					StringResources.getText("drill.PnlRealView.45"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (yn2 != JOptionPane.YES_OPTION)
				return;
			// Reached only after the user confirms the listed files.
			entries.prefixFiles(this.application.getPreferences().getFabricDir());
	}

	/**
	 * Edit selected ground.
	 * @param e action event
	 */
	private void onEditGround(ActionEvent e) {
		PickGroundDialog dlg = new PickGroundDialog(application);
		// Read before the dialog runs, so the clear offer depends on the drill's stored ground,
		// not on the current text field.
		boolean original = drill.getGrid().hasGround();
		dlg.showFor(drill.getGrid().getGround());
		
		// A confirmed pick replaces the path. A cancel on a drill that already has a ground offers
		// to clear it instead. Only the text field changes here; the grid is updated in save().
		if (dlg.isConfirmed()) {
			txtGround.setText(dlg.getSelectedPath());
			dirty = true;
		}
		else if (original) {
			int yn = JOptionPane.showConfirmDialog(this.application.getDialogs().getFrame(),
					StringResources.getText("drill.PnlRealView.46"),
					StringResources.getText("drill.PnlRealView.47"),
					JOptionPane.YES_NO_OPTION);
			if (yn == JOptionPane.YES_OPTION) {
				txtGround.setText("");
				dirty = true;
			}
		}
	}
	
	/**
	 * Edit surface path.
	 * @param e action event
	 */
	private void onEditSurface(ActionEvent e) {
		PickSurfaceDialog dlg = new PickSurfaceDialog((this.application));
		boolean original = drill.getGrid().hasSurface();
		dlg.showWithSurface(drill.getGrid().getSurface());
		
		// Same flow as onEditGround: a confirmed pick replaces the path, and a cancel with an
		// existing surface offers to clear it.
		if (dlg.wasConfirmed()) {
			txtSurface.setText(dlg.getSelectedPath());
			dirty = true;
		}
		else if (original) {
			int yn = JOptionPane.showConfirmDialog(this.application.getDialogs().getFrame(),
					StringResources.getText("drill.PnlRealView.46"),
					StringResources.getText("drill.PnlRealView.50"),
					JOptionPane.YES_NO_OPTION);
			if (yn == JOptionPane.YES_OPTION) {
				txtSurface.setText("");
				dirty = true;
			}
		}
	}
	
	/**
	 * Save settings.
	 */
	void save() {
		drill.setVideoData(pnlDescription.collectSettings());
		
		// Entries are applied only if the body editor was modified and confirmDiscard returns
		// true. The second argument is true whenever the default radio is not selected.
		if (bodyEditor.isModified() && confirmDiscard())
			drill.setTextureSet(bodyEditor.getEntries(), !defaultRadio.isSelected());
		// showFlag is stored after the entries are applied, whatever the outcome of the
		// confirmation.
		drill.showFlag = this.customRadio.isSelected();
		
		// The grid fields are written back only after a combo selection or a ground or surface
		// edit has set dirty. Otherwise the grid stays as loaded, even if the text fields and
		// combos were repopulated.
		if (dirty) {
			// An empty path clears the grid entry. That matches the constructor, which shows ""
			// when the grid has no ground or surface.
			if (this.txtGround.getText().length() == 0)
				drill.getGrid().clearGround();
			else
				drill.getGrid().setGround(this.txtGround.getText());
				
			if (this.txtSurface.getText().length() == 0)
				drill.getGrid().clearSurface();
			else
				drill.getGrid().setSurface(this.txtSurface.getText());

			if (cmbBodyType.getSelectedIndex() == -1)
				drill.getGrid().clearVenue();
			else
				drill.getGrid().setVenue(((VenueAsset)cmbBodyType.getSelectedItem()).getId());
			
			if (cmbSky.getSelectedIndex() == -1)
				drill.getGrid().clearSky();
			else
				drill.getGrid().setSky(((AssetInfo)cmbSky.getSelectedItem()).getId());
				
			drill.fireGridChanged();
		}
	}
}
