/*
 * Builds a Swing panel for editing named routes. Each route is a comma-separated list of step
 * codes plus a slope angle, kept under the "Routes" section of the IniFile read from
 * traditionalTool.txt in the library path. The context constructor lays out the widgets, fills the
 * slope choices, loads and upgrades the route file, then shows the first route. Selecting, typing,
 * cycling the slope and saving all pass through updateDescription, which splits the route field
 * into codes and writes one readable line per code into the instruction area. Stored entries take
 * the form "angle/route", built by buildRouteEntry and split by parseSlopeValue and
 * extractRouteText.
 */
package py3d.toolpanels;

import app.license.IniFile;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.ComboBox;
import app.ui.widgets.PaddedTextArea;
import py3d.app.StringResources;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.control.ActionButton;
import py3d.control.ControlPanel;
import py3d.control.IntField;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class TraditionalToolPanel extends JPanel {


	/**
	 * Owner of this panel: it receives change events by name and supplies the preferences used to
	 * locate the route file. It stays null when the panel is built with the no-argument
	 * constructor.
	 */
	private ControlPanel toolContext;
	/**
	 * Starts as an empty IniFile so the field is never null; the context constructor replaces it
	 * with the one read from traditionalTool.txt.
	 */
	private IniFile routeConfig = new IniFile();
	/**
	 * Route names read from the "Routes" section at construction and used only to fill routeCombo,
	 * which afterwards holds the live list.
	 */
	private String[] routeNames;

	/**
	 * Created in the constructors rather than here because its form depends on whether a control
	 * context is available.
	 */
	private ActionButton applyButton;
	private final ToolbarButton revertButton = new ToolbarButton();
	private final ToolbarButton newRouteButton = new ToolbarButton();
	private final ToolbarButton duplicateRouteButton = new ToolbarButton();
	private final ToolbarButton deleteRouteButton = new ToolbarButton();
	private final IntField strideField = new IntField();
	private final JTextField routeField = new JTextField();
	private final StatusLabel strideLabel = new StatusLabel();
	private final StatusLabel slopeLabel = new StatusLabel();
	private final StatusLabel routeLabel = new StatusLabel();
	private final StatusLabel distanceLabel = new StatusLabel();
	private final StatusLabel sideLabel = new StatusLabel();
	private final JScrollPane routeScrollPane = new JScrollPane();
	private final ComboBox routeCombo = new ComboBox();
	private final PaddedTextArea instructionArea = new PaddedTextArea();
	private final ComboBox slopeCombo = new ComboBox();
	private final StatusLabel angleLabel = new StatusLabel();
	private final ToolbarButton saveRouteButton = new ToolbarButton();

	private final JPanel topPanel = new JPanel();
	private final JPanel bottomPanel = new JPanel();
	private final JPanel contentPanel = new JPanel();
	private final JPanel descriptionPanel = new JPanel();
	private final JPanel routeRowPanel = new JPanel();
	private final JPanel routeSelectPanel = new JPanel();

	private final BorderLayout mainLayout = new BorderLayout();
	private final BorderLayout bottomLayout = new BorderLayout();
	private final StretchFlowLayout contentLayout = new StretchFlowLayout();
	private final BorderLayout topLayout = new BorderLayout();
	private final JPanel strideRowPanel = new JPanel();
	private final JPanel slopeRowPanel = new JPanel();
	private final BoxLayoutAdapter routeSelectLayout = new BoxLayoutAdapter();

	private final BoxLayoutAdapter strideRowLayout = new BoxLayoutAdapter();
	private final BoxLayoutAdapter slopeRowLayout = new BoxLayoutAdapter();
	private final BoxLayoutAdapter routeRowLayout = new BoxLayoutAdapter();
	private final BorderLayout descriptionLayout = new BorderLayout();
	/**
	 * The "*" button that steps the slope choice forward, wrapping back to the first entry.
	 */
	private final AntialiasedButton slopeCycleButton = new AntialiasedButton();

	private final Border panelBorder = BorderFactory.createEmptyBorder(3, 3,
			3, 3);

	/**
	 * Builds the layout only; the slope list, route list and control context stay empty. Any
	 * exception is printed and the panel is left as far as it got.
	 */
	public TraditionalToolPanel() {
		try {
			applyButton = new ActionButton();
			layoutComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Order matters: layoutComponents must run first so the combos exist with their listeners, the
	 * seven slope entries must be present before refreshRoute looks up a slope index, and
	 * upgradeConfigVersion must rewrite old entries before they are read.
	 */
	public TraditionalToolPanel(ControlPanel context) {
		try {

			toolContext = context;
			this.applyButton = new ActionButton(toolContext);
			layoutComponents();

			// Index 0 is treated as no slope by getParameter and getSelectedSlopeAngle whatever
			// its text; the other entries are matched by their leading characters, such as "45" or
			// "-22".
			this.slopeCombo.addItem(StringResources
					.getText("toolPanels.TraditionalToolPanel.0"));
			this.slopeCombo.addItem(StringResources
					.getText("toolPanels.TraditionalToolPanel.1"));
			this.slopeCombo.addItem(StringResources
					.getText("toolPanels.TraditionalToolPanel.2"));
			this.slopeCombo.addItem(StringResources
					.getText("toolPanels.TraditionalToolPanel.3"));
			this.slopeCombo.addItem(StringResources
					.getText("toolPanels.TraditionalToolPanel.4"));
			this.slopeCombo.addItem(StringResources
					.getText("toolPanels.TraditionalToolPanel.5"));
			this.slopeCombo.addItem(StringResources
					.getText("toolPanels.TraditionalToolPanel.6"));

			this.routeConfig = new IniFile(toolContext.getContext()
					.getPreferences().getLibraryPath("traditionalTool.txt"));
			upgradeConfigVersion();
			this.routeNames = this.routeConfig.keysOf("Routes");
			// A null result leaves the combo empty, and refreshRoute then clears the route field
			// and instructions.
			if (this.routeNames != null)
				for (int r = 0; r < routeNames.length; r++)
					this.routeCombo.addItem(this.routeNames[r]);
			refreshRoute();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a failure above, so the panel opens with nothing to revert.
		revertButton.setEnabled(false);
	}

	/**
	 * Maps a stored angle to a slope combo index. Zero gives index 0; otherwise the first item
	 * whose text starts with the first two characters of the angle's Float.toString form is
	 * chosen, e.g. 45.0 gives "45" and -22.5 gives "-2". Returns -1 when nothing matches.
	 */
	private int findSlopeIndex(float slopeAngle) {
		int index = -1;
		if (slopeAngle == 0.0) {
			index = 0;
		} else {
			for (int i = 0; i < this.slopeCombo.getItemCount(); i++) {
				String s = Float.toString(slopeAngle).substring(0, 2);
				if (((String) this.slopeCombo.getItemAt(i)).startsWith(s)) {
					index = i;
					break;
				}
			}
		}

		return index;
	}

	private void upgradeConfigVersion() {
		// converts route entries written by version 1 to version 2
		// version 1 saved route properties like: 1/SD0H,MT0
		// version 2 saves route properties like: 45.0/SD0H,MT0

		int configVersion = routeConfig.getInt("General", "Version", 1);
		// A missing Version key counts as 1. Each leading "1" or "-1" becomes 45.0 or -45.0 and
		// anything else 0.0, so "-1/SD0H" is rewritten as "-45.0/SD0H"; an entry without a slash
		// becomes "0.0/?" because its route text reads as "?". Files already at version 2 skip
		// this block.
		boolean upgrade = (configVersion == 1);
		if (upgrade) {
			routeConfig.setInt("General", "Version", 2);
			String[] routes = routeConfig.keysOf("Routes");
			for (int i = 0; i < routes.length; i++) {
				String namedRoute = routes[i];

				String value = routeConfig.getRaw("Routes", namedRoute, "");
				int sign = parseSlopeSign(value);
				String routeText = extractRouteText(value);
				float slopeAngle = slopeFromSign(sign);
				String newValue = buildRouteEntry(slopeAngle, routeText);
				routeConfig.putRaw("Routes", namedRoute, newValue);
			}
			routeConfig.tryRefresh();
		}
	}

	/**
	 * Builds and wires all widgets. On a large screen the panel grows from 386x166 to 456x186 and
	 * each toolbar button is 30 pixels wider. Listeners are attached here, before the constructor
	 * fills the combos.
	 */
	void layoutComponents() throws Exception {

		instructionArea.setBorder(null);
		setLayout(mainLayout);
		setFont(new Font("Dialog", Font.PLAIN, 8));
		setBorder(panelBorder);
		setOpaque(false);
		boolean isBiggie = WindowUtil.isLargeScreen();
		int bigness = isBiggie ? 30 : 0;
		if (isBiggie) {
			this.setSize(new Dimension(456, 186));
		} else {
			this.setSize(new Dimension(386, 166));
		}
		strideLabel.setText(StringResources
				.getText("toolPanels.TraditionalToolPanel.18"));
		strideLabel.setFixedWidth(65);
		strideLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		slopeLabel.setText(StringResources
				.getText("toolPanels.TraditionalToolPanel.19"));
		routeLabel.setText(StringResources
				.getText("toolPanels.TraditionalToolPanel.20"));
		routeLabel.setFixedWidth(65);
		routeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		distanceLabel.setText(StringResources
				.getText("toolPanels.TraditionalToolPanel.21"));
		distanceLabel.setFixedWidth(65);
		distanceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		sideLabel.setText(StringResources
				.getText("toolPanels.TraditionalToolPanel.22"));
		sideLabel.setVerticalAlignment(SwingConstants.TOP);
		sideLabel.setFixedWidth(65);
		sideLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		angleLabel.setText(StringResources
				.getText("toolPanels.TraditionalToolPanel.23"));

		// The field caps the stride at 25; getParameter falls back to the same default of 8 when
		// the text cannot be read.
		strideField.setValue(8); // default stride
		strideField.setMaxValue(25);

		// Every released key reports "Stride" to the context, which can then read the value back
		// through getParameter.
		strideField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				toolContext.fireZeroEvent("Stride");
			}
		});
		revertButton.setText(StringResources
				.getText("toolPanels.TraditionalToolPanel.25"));
		revertButton.setFixedWidth(70 + bigness);
		// Revert only notifies the context; the panel restores nothing itself.
		revertButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toolContext.fireZeroEvent("Revert");
			}
		});
		newRouteButton.setText(StringResources
				.getText("toolPanels.TraditionalToolPanel.27"));
		newRouteButton.setFixedWidth(40 + bigness);
		newRouteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onAddRoute(e);
			}
		});

		duplicateRouteButton.setText(StringResources
				.getText("toolPanels.TraditionalToolPanel.28"));
		duplicateRouteButton.setFixedWidth(40 + bigness);
		duplicateRouteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onDuplicateRoute(e);
			}
		});

		deleteRouteButton.setText(StringResources
				.getText("toolPanels.TraditionalToolPanel.29"));
		deleteRouteButton.setFixedWidth(40 + bigness);
		deleteRouteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onDeleteRoute(e);
			}
		});

		saveRouteButton.setText(StringResources
				.getText("toolPanels.TraditionalToolPanel.30"));
		saveRouteButton.setFixedWidth(40 + bigness);
		saveRouteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSaveRoute(e);
			}
		});

		routeField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				onRouteEdited(e);
			}
		});

		// Each selection change reloads the route field and slope from the stored entry for the
		// selected name.
		routeCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				onRouteSelected(e);
			}
		});
		slopeCombo.setFont(new Font("Dialog", Font.PLAIN, 10));
		slopeCombo.setPreferredSize(new Dimension(125, 18));
		// Pressing the slope combo enables Revert before any new choice is saved.
		slopeCombo.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				onSlopeMousePressed(event);
			}
		});

		slopeCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				onSlopeChanged(event);
			}
		});
		instructionArea.setBackground(Color.lightGray);
		instructionArea.setFont(new Font("Dialog", Font.PLAIN, 9));
		instructionArea.setMargin(new Insets(2, 2, 2, 2));
		bottomPanel.setLayout(bottomLayout);
		contentPanel.setLayout(contentLayout);
		topPanel.setLayout(topLayout);
		routeSelectPanel.setLayout(routeSelectLayout);
		strideRowPanel.setLayout(strideRowLayout);
		slopeRowPanel.setLayout(slopeRowLayout);
		routeRowPanel.setLayout(routeRowLayout);
		descriptionPanel.setLayout(descriptionLayout);
		descriptionPanel.setOpaque(false);
		descriptionPanel.setPreferredSize(new Dimension(376, 75));
		contentLayout.setHgap(0);
		contentLayout.setVgap(0);
		slopeCycleButton.setFont(new Font("Dialog", Font.PLAIN, 8));
		slopeCycleButton.setPreferredSize(new Dimension(16, 16));
		slopeCycleButton.setText("*");
		slopeCycleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cycleSlope(e);
			}
		});
		contentPanel.setOpaque(false);
		routeRowPanel.setOpaque(false);
		routeSelectPanel.setOpaque(false);
		strideRowPanel.setOpaque(false);
		slopeRowPanel.setOpaque(false);
		topPanel.setOpaque(false);
		bottomPanel.setOpaque(false);
		// Resulting layout from the top: the stride row on the left and the slope row on the
		// right, then the route selector with its buttons, then the route code field, then the
		// scrolled instruction text beside its label. Apply and Revert sit in the bottom strip.
		topPanel.add(slopeRowPanel, BorderLayout.EAST);
		topPanel.add(strideRowPanel, BorderLayout.WEST);
		strideRowPanel.add(strideLabel, null);
		strideRowPanel.add(strideField, null);
		strideRowPanel.add(slopeLabel, null);
		slopeRowPanel.add(angleLabel, null);
		slopeRowPanel.add(slopeCombo, null);
		slopeRowPanel.add(slopeCycleButton, null);

		routeSelectPanel.add(routeLabel, null);
		routeSelectPanel.add(routeCombo, null);
		routeSelectPanel.add(newRouteButton, null);
		routeSelectPanel.add(saveRouteButton, null);
		routeSelectPanel.add(duplicateRouteButton, null);
		routeSelectPanel.add(deleteRouteButton, null);
		routeRowPanel.add(distanceLabel, null);
		routeRowPanel.add(routeField, null);
		descriptionPanel.add(routeScrollPane, BorderLayout.CENTER);
		descriptionPanel.add(sideLabel, BorderLayout.WEST);
		contentPanel.add(topPanel, null);

		contentPanel.add(routeSelectPanel, null);
		contentPanel.add(routeRowPanel, null);
		contentPanel.add(descriptionPanel, null);
		bottomPanel.add(revertButton, BorderLayout.EAST);
		bottomPanel.add(applyButton, BorderLayout.WEST);
		routeScrollPane.getViewport().add(instructionArea, null);
		add(contentPanel, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
	}

	/**
	 * For "slope", returns 0 for none, 1/-1 for ±45, 2/-2 for ±22.5 and 3/-3 for ±67.5, read from
	 * the start of the selected text. For "stride", returns the field value, resetting unparsable
	 * text to 8. Any other id gives 0.
	 */
	public int getParameter(String id) {
		if (id.compareToIgnoreCase("slope") == 0) {
			int state = 0;
			String s = ((String) slopeCombo.getSelectedItem());
			if (s.equalsIgnoreCase("no slope") | slopeCombo.getSelectedIndex()==0)
				state = 0;
			else if (s.startsWith("45"))
				state = 1;
			else if (s.startsWith("-45"))
				state = -1;
			else if (s.startsWith("22.5"))
				state = 2;
			else if (s.startsWith("-22.5"))
				state = -2;
			else if (s.startsWith("67.5"))
				state = 3;
			else if (s.startsWith("-67.5"))
				state = -3;
			return state;
		}

		// e.g. a stride text of " 12 " is trimmed and parsed to 12, while "abc" puts "8" back in
		// the field and returns 8.
		if (id.equalsIgnoreCase("stride")) {
			try {
				return Integer.parseInt(this.strideField.getText().trim());
			} catch (NumberFormatException e) {
				strideField.setText("8");
				return 8;
			}
		}

		return 0;
	}

	/**
	 * Only the id "route", in any case, returns the raw route field text; every other id returns
	 * "?".
	 */
	public String getRouteText(String id) {
		if (id.compareToIgnoreCase("route") == 0) {
			return routeField.getText();
		} else
			return "?";

	}

	public void focusStride() {
		strideField.requestFocus();
	}

	/**
	 * Advances the slope selection by one and wraps from the last item to index 0, so with seven
	 * items index 6 goes to 0.
	 */
	private void cycleSlope(ActionEvent e) {
		// rotate the slope combo box

		int value = slopeCombo.getSelectedIndex();
		int max = slopeCombo.getItemCount();
		if (value == slopeCombo.getItemCount() - 1)
			value = 0;
		else
			value++;
		slopeCombo.setSelectedIndex(value);
		updateDescription();
	}

	/**
	 * Called after loading and after a delete, so the first remaining route is shown. With no
	 * routes both text fields are cleared and the slope is left as it was.
	 */
	private void refreshRoute() {
		// selects the first route and displays it in the text instructions
		if (routeCombo.getItemCount() == 0) {
			routeField.setText("");
			instructionArea.setText("");
		} else {
			routeCombo.setSelectedIndex(0);
			// With the "?" default a name missing from the file has no slash, so its route text
			// reads as "?" and its slope as 0.0.
			String saved = routeConfig.getRaw("Routes",
					(String) routeCombo.getSelectedItem(), "?");
			String routeValue = extractRouteText(saved);

			int slopeIndex = findSlopeIndex(parseSlopeValue(saved));

			slopeCombo.setSelectedIndex(slopeIndex);
			routeField.setText(routeValue);
			updateDescription();
		}
	}

	/**
	 * Interprets the sign found before the "/" as a slope indicator. A positive
	 * one (1) means 45 degree slope, a negative one (-1) means -45 degrees,
	 * anything else returns zero.
	 */
	private int parseSlopeSign(String s) {
		int slashPos = s.indexOf("/");
		if (slashPos == -1)
			return 0;
		// Only the exact version-1 forms "1" and "-1" count, so a version-2 value such as "45.0"
		// gives 0.
		String sign = s.substring(0, slashPos);
		if (sign.equals("1"))
			return 1;
		else if (sign.equals("-1"))
			return -1;
		else
			return 0;
	}

	/**
	 * Parses the slope value in front of the slash as a floating point value.
	 * If there is no slash, returns zero.
	 */
	private float parseSlopeValue(String s) {
		int slashPos = s.indexOf("/");
		if (slashPos == -1)
			return 0.0f;
		String front = s.substring(0, slashPos);
		// e.g. "45.0/SD0H" gives 45.0; text before the slash that is not a float makes
		// Float.parseFloat throw NumberFormatException.
		return Float.parseFloat(front);
	}

	private String extractRouteText(String saved) {
		// a ini file entry of Route looks like this:
		// 45.0/SD0H,MT0
		// the route itself (SD0H,MT0) is after the slash
		int slashPos = saved.indexOf("/");
		if (slashPos == -1)
			return "?";
		// e.g. "45.0/SD0H,MT0" gives "SD0H,MT0", and a value ending in the slash gives "".
		return saved.substring(slashPos + 1, saved.length());

	}

	/**
	 * Used only by the version upgrade to turn a version-1 sign into an angle.
	 */
	private float slopeFromSign(int sign) {
		if (sign == 1)
			return 45;
		else if (sign == -1)
			return -45;
		else
			return 0.0f;
	}

	private String buildRouteEntry(float slopeAngle, String routeCode) {
		// Float.toString turns 45 into "45.0", which is the version-2 form that parseSlopeValue
		// reads back.
		return (Float.toString(slopeAngle) + '/' + routeCode);
	}

	private float getSelectedSlopeAngle() {
		// Index 0 or text starting with "no" gives 0; otherwise a leading "45", "-45", "22",
		// "-22", "67" or "-67" maps to the matching angle, and anything else gives 0. Lowercasing
		// only matters for the "no" test.
		String s = ((String) slopeCombo.getSelectedItem()).toLowerCase();
		if (s.startsWith("no")|slopeCombo.getSelectedIndex()==0)
			return 0;
		if (s.startsWith("45"))
			return 45.0f;
		if (s.startsWith("-45"))
			return -45.0f;
		if (s.startsWith("22"))
			return 22.5f;
		if (s.startsWith("-22"))
			return -22.5f;
		if (s.startsWith("67"))
			return 67.5f;
		if (s.startsWith("-67"))
			return -67.5f;
		return 0;
	}

	/**
	 * The value onSaveRoute stores, e.g. a "-22.5" slope choice with route "SD3H,MT0" gives
	 * "-22.5/SD3H,MT0".
	 */
	private String buildRouteValue() {
		float slopeAngle = getSelectedSlopeAngle();
		return (buildRouteEntry(slopeAngle, routeField.getText()));
	}

	/**
	 * Keeps only the digits 0 to 9 and reads them as one number, so "SD3H" gives 3 and "S1D2"
	 * gives 12. With no digits the empty string fails to parse and 0 is returned, as it is for
	 * digit runs too long for an int.
	 */
	private int parseDigits(String s) {
		int l = s.length();
		String digits = "";
		for (int i = 0; i < l; i++) {
			char c = s.charAt(i);
			if ((c >= '0') & (c <= '9'))
				digits += c;
		}
		try {
			return Integer.parseInt(digits);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Describes one route code by its two-letter prefix. SD and ST put the number between two
	 * resource strings. FM, LF, RF, MT and TR start with a domain word and add a stage phrase when
	 * the code ends in "H"; they use a no-distance wording ending in "." when the number is 0 and
	 * a numbered wording ending in "," otherwise. Any other prefix gives "?".
	 */
	private String describeCode(String code) {
		// route codes: SD, ST, FM, LF, RF, MT, TR
		int distance = parseDigits(code);
		String digits = Integer.toString(distance);
		String description = "";
		String verb;
		if (code.startsWith("SD"))
			verb = StringResources
					.getText("toolPanels.TraditionalToolPanel.67")
					+ digits
					+ StringResources
							.getText("toolPanels.TraditionalToolPanel.68");
		else if (code.startsWith("ST"))
			verb = StringResources
					.getText("toolPanels.TraditionalToolPanel.70")
					+ digits
					+ StringResources
							.getText("toolPanels.TraditionalToolPanel.71");
		else {
			String domain;
			if (code.startsWith("FM"))
				domain = StringResources
						.getText("toolPanels.TraditionalToolPanel.73");
			else if (code.startsWith("LF"))
				domain = StringResources
						.getText("toolPanels.TraditionalToolPanel.75");
			else if (code.startsWith("RF"))
				domain = StringResources
						.getText("toolPanels.TraditionalToolPanel.77");
			else if (code.startsWith("MT"))
				domain = StringResources
						.getText("toolPanels.TraditionalToolPanel.79");
			else if (code.startsWith("TR"))
				domain = StringResources
						.getText("toolPanels.TraditionalToolPanel.81");
			else
				return "?";
			String stage = "";
			if (code.endsWith("H"))
				stage = StringResources
						.getText("toolPanels.TraditionalToolPanel.85");
			if (distance == 0)
				verb = domain
						+ StringResources
								.getText("toolPanels.TraditionalToolPanel.86")
						+ stage + ".";
			else
				verb = domain
						+ " "
						+ digits
						+ StringResources
								.getText("toolPanels.TraditionalToolPanel.89")
						+ stage
						+ ",";
		}
		description = verb;
		return description;
	}

	/**
	 * e.g. "sd3h, mt0" becomes "sd3h, mt0/", then "SD3H/MT0/", so every code ends up followed by a
	 * slash and commas and slashes both work as separators.
	 */
	private String normalizeRoutePath(String s) {
		/* make sure instruction path ends with a slash */
		s = ensureTrailingSlash(s);
		s = s.toUpperCase();
		int l = s.length();
		String ns = "";
		for (int i = 0; i < l; i++) {
			char c = s.charAt(i);
			if (c == ',')
				c = '/';
			if (c != ' ')
				ns += c;
		}
		return ns;
	}

	private String ensureTrailingSlash(String s) {
		if (s.endsWith("/"))
			return s;
		else
			return s + "/";
	}

	/**
	 * Returns the code at a zero-based position by stepping past one slash per position. Each
	 * search starts one character after the segment start, so a returned segment is never empty.
	 * With "SD3H/MT0/", position 0 gives "SD3H", position 1 gives "MT0" and position 2 gives ""
	 * because no slash follows.
	 */
	private String getRouteSegment(String s, int position) {
		s = normalizeRoutePath(s);
		int pos = -1;
		int lastPos = 0;
		for (int i = 0; i <= position; i++) {
			lastPos = pos + 1;
			pos = s.indexOf("/", lastPos + 1);
		}
		if (pos == -1)
			return "";
		else
			return s.substring(lastPos, pos);
	}

	/**
	 * Rebuilds the whole instruction text from the route field, one describeCode line per segment,
	 * until getRouteSegment returns "". An empty field normalizes to "/" and yields empty text.
	 */
	private void updateDescription() {
		// parse the instruction field and display the text instructions
		String s = routeField.getText();
		String instruction = "";

		int i = 0;
		String code = getRouteSegment(s, i++);
		while (code != "") {
			String major = describeCode(code);
			instruction = instruction + major + '\n';
			code = getRouteSegment(s, i++);
		}

		this.instructionArea.setText(instruction);
	}

	/**
	 * Each keystroke redescribes the route, reports "Route" to the context and enables Revert;
	 * nothing reaches the file until Save.
	 */
	private void onRouteEdited(KeyEvent e) {
		updateDescription();
		toolContext.fireZeroEvent("Route");
		revertButton.setEnabled(true);
	}

	/**
	 * A name that was added but not yet saved has no entry, so the "?" default puts "?" in the
	 * route field and selects slope index 0.
	 */
	private void onRouteSelected(ItemEvent e) {
		String saved = routeConfig.getRaw("Routes", (String) routeCombo
				.getSelectedItem(), "?");
		String routeValue = extractRouteText(saved);
		routeField.setText(routeValue);
		int slopeIndex = findSlopeIndex(parseSlopeValue(saved));
		slopeCombo.setSelectedIndex(slopeIndex);
		updateDescription();
	}

	/**
	 * Adds the name to the combo only and clears the fields; the file gets an entry only when Save
	 * is pressed. A cancelled or empty input changes nothing.
	 */
	private void onAddRoute(ActionEvent e) {
		String newName = JOptionPane.showInputDialog(toolContext,
				StringResources
						.getText("toolPanels.TraditionalToolPanel.101"));
		if (newName != null && newName.length() > 0) {
			routeCombo.addItem(newName);
			routeCombo.setSelectedItem(newName);
			// Cleared after the selection because selecting the unsaved name loads "?" into the
			// route field.
			routeField.setText("");
			instructionArea.setText("");
		}

	}

	/**
	 * The route text and slope index are captured before the new name is selected, because that
	 * selection reloads the fields from the file, where the new name has no entry yet. They are
	 * then restored and described, and as with adding nothing is stored until Save.
	 */
	private void onDuplicateRoute(ActionEvent e) {
		String newName = JOptionPane.showInputDialog(toolContext,
				StringResources
						.getText("toolPanels.TraditionalToolPanel.105"));
		if (newName != null && newName.length() > 0) {
			String routeText = routeField.getText();
			int slopeIndex = slopeCombo.getSelectedIndex();
			routeCombo.addItem(newName);
			routeCombo.setSelectedItem(newName);
			routeField.setText(routeText);
			slopeCombo.setSelectedIndex(slopeIndex);
			updateDescription();
		}
	}

	/**
	 * Removes the selected name from both the file and the combo, then shows the first remaining
	 * route.
	 */
	private void onDeleteRoute(ActionEvent e) {
		String deadName = (String) routeCombo.getSelectedItem();
		routeConfig.removeKey("Routes", deadName);
		routeCombo.removeItem(deadName);
		refreshRoute();
	}

	/**
	 * Reports "Slope" to the context and redescribes the route so the instruction text stays
	 * current.
	 */
	private void onSlopeChanged(ItemEvent event) {
		this.toolContext.fireZeroEvent("Slope");
		updateDescription();
	}

	private void onSlopeMousePressed(MouseEvent event) {
		revertButton.setEnabled(true);
	}

	/**
	 * Stores the "angle/route" value under the selected name and disables Revert; the file itself
	 * is handled later by saveIfChanged.
	 */
	private void onSaveRoute(ActionEvent e) {
		updateDescription();
		routeConfig.putRaw("Routes", (String) routeCombo.getSelectedItem(),
				buildRouteValue());
		revertButton.setEnabled(false);
	}

	/**
	 * Sets the field directly, so no "Stride" event is sent; that event comes only from key
	 * releases.
	 */
	public void setStride(int stride) {
		strideField.setValue(stride);
	}

	/**
	 * Calls tryRefresh only when isModified reports changes, such as saved or deleted routes or an
	 * upgrade made at load.
	 */
	public void saveIfChanged() {
		if (routeConfig.isModified()) {
			routeConfig.tryRefresh();
		}

	}
}
