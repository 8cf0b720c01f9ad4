/*
 * Edits a list of named routes, each stored in the INI file's "Routes" section as a slope angle
 * and route text joined by a slash, such as "45.0/SD3,FM2H". The host constructor fills the slope
 * list, loads the file, converts version 1 entries, lists the route names and shows the first one.
 * Picking a name loads its entry into the slope list and name field. Typing, slope changes and the
 * "*" button rebuild a line-per-step text preview through extractSegment and describeStep. Stride,
 * route and slope edits are reported to the host as named events, and the host reads the current
 * values back through getParameter and getRouteText.
 */
package py3d.toolpanels;

import app.license.IniFile;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.ComboBox;
import app.ui.widgets.PaddedTextArea;
import py3d.app.StringResources;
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

public class PatternsToolPanel extends JPanel {

	private ControlPanel host;
	/**
	 * Starts as an empty IniFile so the no-argument constructor still has a config; the host
	 * constructor replaces it with the file loaded from the library path.
	 */
	private IniFile config=new IniFile();

	/**
	 * Route names are read once at construction. Later adds and deletes change routeCombo and
	 * config but not this array.
	 */
	private String routes[];
	/**
	 * Created in the constructors rather than at declaration because the host version needs the
	 * host panel passed in.
	 */
	private ActionButton applyButton;
	private final ToolbarButton revertButton = new ToolbarButton();
	private final ToolbarButton addButton = new ToolbarButton();
	private final ToolbarButton renameButton = new ToolbarButton();
	private final ToolbarButton deleteButton = new ToolbarButton();
	private final IntField strideField = new IntField();
	private final JTextField routeField = new JTextField();
	private final StatusLabel strideLabel = new StatusLabel();
	private final StatusLabel slopeLabel = new StatusLabel();
	private final StatusLabel routeLabel = new StatusLabel();
	private final StatusLabel nameLabel = new StatusLabel();
	private final StatusLabel directionLabel = new StatusLabel();
	private final JScrollPane scrollPane = new JScrollPane();
	private final ComboBox routeCombo = new ComboBox();
	private final PaddedTextArea routeText = new PaddedTextArea();
	private final ComboBox slopeCombo = new ComboBox();
	private final StatusLabel stepLabel = new StatusLabel();
	private final ToolbarButton saveButton = new ToolbarButton();
	private final JPanel topPanel = new JPanel();
	private final JPanel southPanel = new JPanel();
	private final JPanel centerPanel = new JPanel();
	private final JPanel textPanel = new JPanel();
	private final JPanel nameRowPanel = new JPanel();
	private final JPanel buttonRowPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final BorderLayout southLayout = new BorderLayout();
	private final layout.StretchFlowLayout centerLayout = new layout.StretchFlowLayout();
	private final BorderLayout topLayout = new BorderLayout();
	private final JPanel leftPanel = new JPanel();
	private final JPanel rightPanel = new JPanel();
	private final layout.BoxLayoutAdapter buttonLayout = new layout.BoxLayoutAdapter();
	private final layout.BoxLayoutAdapter leftLayout = new layout.BoxLayoutAdapter();
	private final layout.BoxLayoutAdapter rightLayout = new layout.BoxLayoutAdapter();
	private final layout.BoxLayoutAdapter nameLayout = new layout.BoxLayoutAdapter();
	private final BorderLayout textLayout = new BorderLayout();
	private final AntialiasedButton wildcardButton = new AntialiasedButton();
	private final Border panelBorder = BorderFactory.createEmptyBorder(3,3,3,3);

	/**
	 * Builds the widgets only, so the slope list stays empty and config stays the empty default.
	 */
	public PatternsToolPanel() {
		try {
			applyButton=new ActionButton();
			buildUi();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Order matters here. buildUi registers the listeners, and the slope labels must exist before
	 * showSelectedRoute searches them. upgradeFormat must also run before any keys or values are
	 * read. An exception is printed and leaves the panel partly filled.
	 */
	public PatternsToolPanel(ControlPanel hostPanel) {
		try {
			host=hostPanel;
			applyButton=new ActionButton(host);
			buildUi();
			// These seven labels define slope indices 0 to 6. getParameter and selectedSlopeAngle
			// treat index 0 as no slope and match the others by their leading text, such as "45",
			// "-22" or "67".
			slopeCombo.addItem(StringResources.getText("toolPanels.PatternsToolPanel.0"));
			slopeCombo.addItem(StringResources.getText("toolPanels.PatternsToolPanel.1"));
			slopeCombo.addItem(StringResources.getText("toolPanels.PatternsToolPanel.2"));
			slopeCombo.addItem(StringResources.getText("toolPanels.PatternsToolPanel.3"));
			slopeCombo.addItem(StringResources.getText("toolPanels.PatternsToolPanel.4"));
			slopeCombo.addItem(StringResources.getText("toolPanels.PatternsToolPanel.5"));
			slopeCombo.addItem(StringResources.getText("toolPanels.PatternsToolPanel.6"));
			config=new IniFile(host.getResources().getPreferences().getLibraryPath("traditionalTool.txt"));
			upgradeFormat();
			routes=config.keysOf("Routes");
			if(routes!=null) {
				for (int i=0; i<routes.length; i++) {
					routeCombo.addItem(routes[i]);
				}
			}
			showSelectedRoute();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// Sits outside the try block so Save starts disabled even if loading failed. Route edits
		// or a mouse press on the slope list enable it again.
		saveButton.setEnabled(false);
	}

	/**
	 * Maps a stored angle to a slope list index using the first two characters of Float.toString.
	 * For 22.5 the text is "22.5" and the prefix is "22", so the first label starting with "22"
	 * wins; for -45 the prefix is "-4". Zero maps straight to 0, and an angle with no matching
	 * label gives -1.
	 */
	private int slopeIndex(float angle) {
		if (angle==0) return 0;
		for (int i=0; i<slopeCombo.getItemCount(); i++) {
			String prefix=Float.toString(angle).substring(0,2);
			if (((String)slopeCombo.getItemAt(i)).startsWith(prefix)) return i;
		}
		return -1;
	}
	/**
	 * Runs when the Version key reads 1, the fallback getInt is given, so a file without the key
	 * is converted too. Version is set to 2 before the entries are rewritten.
	 */
	private void upgradeFormat() {
		if (config.getInt("General", "Version", 1)==1) {
			//version 1 entries store a direction (1, -1 or 0) before the route;
			//convert them to the slope angle format of version 2.
			config.setInt("General", "Version", 2);
			String keys[]=config.keysOf("Routes");
			for (int i=0; i<keys.length; i++) {
				String key=keys[i];
				String value= config.getRaw("Routes", key, "");
				int dir= parseDirection(value);
				String route = parseRouteName(value);
				float angle=directionToAngle(dir);
				// For example "-1/SD3" becomes "-45.0/SD3", and an entry without a slash becomes
				// "0.0/?" because both parsers fall back to their defaults.
				config.putRaw("Routes", key, formatRoute(angle,route));
			}
			// Same call saveIfModified makes for a modified config, issued here right after the
			// conversion.
			config.tryRefresh();
		}
	}
	void buildUi() throws Exception {
		routeText.setBorder(null);
		this.setLayout(mainLayout);
		this.setFont(new Font("Dialog", Font.PLAIN, 8));
		this.setBorder(panelBorder);
		this.setOpaque(false);
		// eZoom widens each toolbar button by 30 pixels on large screens, alongside the larger
		// panel size.
		int eZoom=0;
		if(WindowUtil.isLargeScreen())
		{
			this.setSize(new Dimension(456, 186));
			eZoom=30;
		}
		else
			this.setSize(new Dimension(386, 166));
		strideLabel.setText(StringResources.getText("toolPanels.PatternsToolPanel.18"));
		strideLabel.setFixedWidth(65);
		strideLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		slopeLabel.setText(StringResources.getText("toolPanels.PatternsToolPanel.19"));
		routeLabel.setText(StringResources.getText("toolPanels.PatternsToolPanel.20"));
		routeLabel.setFixedWidth(65);
		routeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nameLabel.setText(StringResources.getText("toolPanels.PatternsToolPanel.21"));
		nameLabel.setFixedWidth(65);
		nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		directionLabel.setText(StringResources.getText("toolPanels.PatternsToolPanel.22"));
		directionLabel.setVerticalAlignment(SwingConstants.TOP);
		directionLabel.setFixedWidth(65);
		directionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		stepLabel.setText(StringResources.getText("toolPanels.PatternsToolPanel.23"));
		// Default stride of 8, the same value getParameter falls back to when the field does not
		// parse.
		strideField.setValue(8);
		strideField.setFieldWidth(25);
		strideField.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Each keystroke only notifies the host under the name "Stride"; the host reads
				// the value later through getParameter.
				host.fireZeroEvent("Stride");
			}
		});
		revertButton.setText(StringResources.getText("toolPanels.PatternsToolPanel.25"));
		revertButton.setFixedWidth(70+eZoom);
		revertButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				host.fireZeroEvent("Revert");
			}
		});
		addButton.setText(StringResources.getText("toolPanels.PatternsToolPanel.27"));
		addButton.setFixedWidth(40+eZoom);
		addButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				onAddRoute(e);
			}
		});
		renameButton.setText(StringResources.getText("toolPanels.PatternsToolPanel.28"));
		renameButton.setFixedWidth(40+eZoom);
		renameButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				onRenameRoute(e);
			}
		});
		deleteButton.setText(StringResources.getText("toolPanels.PatternsToolPanel.29"));
		deleteButton.setFixedWidth(40+eZoom);
		deleteButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				onDeleteRoute(e);
			}
		});
		saveButton.setText(StringResources.getText("toolPanels.PatternsToolPanel.30"));
		saveButton.setFixedWidth(40+eZoom);
		saveButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				onSaveRoute(e);
			}
		});
		routeField.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				onRouteEdited(e);
			}
		});
		routeCombo.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				onRouteSelected(e);
			}});
		slopeCombo.setFont(new Font("Dialog", Font.PLAIN, 10));
		slopeCombo.setPreferredSize(new Dimension(125, 18));
		// This mouse listener is what enables Save for slope changes. The item listener below only
		// notifies the host and refreshes the preview.
		slopeCombo.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				onSlopeMousePressed(e);
			}
		});

		slopeCombo.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				onSlopeChanged(e);
			}
		});

		routeText.setBackground(Color.lightGray);
		routeText.setFont(new java.awt.Font("Dialog", Font.PLAIN, 9));
		routeText.setMargin(new Insets(2, 2, 2, 2));
		southPanel.setLayout(southLayout);
		centerPanel.setLayout(centerLayout);
		topPanel.setLayout(topLayout);
		buttonRowPanel.setLayout(buttonLayout);
		leftPanel.setLayout(leftLayout);
		rightPanel.setLayout(rightLayout);
		nameRowPanel.setLayout(nameLayout);
		textPanel.setLayout(textLayout);
		textPanel.setOpaque(false);
		textPanel.setPreferredSize(new Dimension(376, 75));
		centerLayout.setHgap(0);
		centerLayout.setVgap(0);
		wildcardButton.setFont(new Font("Dialog", Font.PLAIN, 8));
		wildcardButton.setPreferredSize(new Dimension(16, 16));
		wildcardButton.setText("*");
		// The "*" button steps through the slope list through cycleSlope, which changes the slope
		// without enabling Save.
		wildcardButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cycleSlope(e);
			}
		});
		centerPanel.setOpaque(false);
		nameRowPanel.setOpaque(false);
		buttonRowPanel.setOpaque(false);
		leftPanel.setOpaque(false);
		rightPanel.setOpaque(false);
		topPanel.setOpaque(false);
		southPanel.setOpaque(false);
		topPanel.add(rightPanel, BorderLayout.EAST);
		topPanel.add(leftPanel, BorderLayout.WEST);
		leftPanel.add(strideLabel, null);
		leftPanel.add(strideField, null);
		leftPanel.add(slopeLabel, null);
		rightPanel.add(stepLabel, null);
		rightPanel.add(slopeCombo, null);
		rightPanel.add(wildcardButton, null);
		buttonRowPanel.add(routeLabel, null);
		buttonRowPanel.add(routeCombo, null);
		buttonRowPanel.add(addButton, null);
		buttonRowPanel.add(saveButton, null);
		buttonRowPanel.add(renameButton, null);
		buttonRowPanel.add(deleteButton, null);
		nameRowPanel.add(nameLabel, null);
		nameRowPanel.add(routeField, null);
		textPanel.add(scrollPane, BorderLayout.CENTER);
		textPanel.add(directionLabel, BorderLayout.WEST);
		centerPanel.add(topPanel, null);
		centerPanel.add(buttonRowPanel, null);
		centerPanel.add(nameRowPanel, null);
		centerPanel.add(textPanel, null);
		southPanel.add(revertButton, BorderLayout.EAST);
		southPanel.add(applyButton, BorderLayout.WEST);
		scrollPane.getViewport().add(routeText, null);
		this.add(centerPanel, BorderLayout.CENTER);
		this.add(southPanel, BorderLayout.SOUTH);
	}
	/**
	 * For "slope", returns a code from the selected label: 0 for index 0 or "no slope", ±1 for
	 * ±45, ±2 for ±22.5 and ±3 for ±67.5. A label matching none of these falls through to the
	 * final return 0. "stride" returns the parsed field, and any other name gives 0.
	 */
	public int getParameter(String param) {
		if (param.compareToIgnoreCase("slope")==0) {
			String slope=(String)slopeCombo.getSelectedItem();
			if(slope.equalsIgnoreCase("no slope") | slopeCombo.getSelectedIndex()==0) return 0;
			if(slope.startsWith("45")) return 1;
			if(slope.startsWith("-45")) return -1;
			if(slope.startsWith("22.5")) return 2;
			if(slope.startsWith("-22.5")) return -2;
			if(slope.startsWith("67.5")) return 3;
			if(slope.startsWith("-67.5")) return -3;
		}
		if(param.equalsIgnoreCase("stride"))
		{
			try
			{
				return Integer.parseInt(strideField.getText().trim());
			}
			catch (NumberFormatException e)
			{
				// A non-numeric stride such as "8a" resets the field to 8 and returns 8 instead of
				// passing the parse error on.
				strideField.setText("8");
				return 8;
			}
		}
		return 0;
	}
	/**
	 * Only "route", in any case, returns the name field text exactly as typed, without
	 * normalizing. Every other name returns "?".
	 */
	public String getRouteText(String param) {
		if (param.compareToIgnoreCase("route")==0) {
			return routeField.getText();
		}
		return "?";
	}
	public void focusStride() {
		strideField.requestFocus();
	}

	//cycles through the slope entries
	private void cycleSlope(ActionEvent e)
	{
		int i = slopeCombo.getSelectedIndex();
		int n = slopeCombo.getItemCount();
		// Wraps from the last entry back to 0. With no selection (index -1) it moves to index 0.
		if (i==slopeCombo.getItemCount()-1) i=0; else i++;
		slopeCombo.setSelectedIndex(i);
		updatePreview();
	}
	/**
	 * Always selects the first name in the list, so after a delete the first remaining route is
	 * shown. With an empty list it clears both text widgets and leaves the slope list as it is.
	 */
	private void showSelectedRoute()
	{
		if (routeCombo.getItemCount()==0)
		{
			routeField.setText("");
			routeText.setText("");
			return;
		}
		routeCombo.setSelectedIndex(0);
		// A name with no stored entry yields "?", which parses as route "?" with slope 0, so the
		// slope list goes to index 0.
		String value = config.getRaw("Routes", (String)routeCombo.getSelectedItem(), "?");
		String route = parseRouteName(value);
		int slope=slopeIndex(parseSlopeValue(value));
		slopeCombo.setSelectedIndex(slope);
		routeField.setText(route);
		updatePreview();
	}
	/**
	 * Reads a version 1 direction. The text before the first slash must be exactly "1" or "-1";
	 * anything else, or no slash, counts as 0.
	 */
	private int parseDirection(String configValue) {
		int i=configValue.indexOf("/");
		if (i==-1)
			return 0;
		String sDir=configValue.substring(0,i);
		if (sDir.equals("1") ) return 1;
		else if (sDir.equals("-1") ) return -1;
		return 0;
	}
	/**
	 * Parses the text before the first slash as a float, so "-22.5/SD3" gives -22.5. No slash
	 * gives 0, and a non-numeric prefix throws NumberFormatException to the caller.
	 */
	private float parseSlopeValue(String configValue) {
		int pos=configValue.indexOf("/");
		if (pos==-1) return 0;
		String slope=configValue.substring(0,pos);
		return Float.parseFloat(slope);
	}
	/**
	 * Returns everything after the first slash, so "45.0/SD3/FM2" gives "SD3/FM2" and later
	 * slashes stay in the route. Without a slash the result is "?".
	 */
	private String parseRouteName(String configValue) {
		int dStart=configValue.indexOf("/");
		String route="?";
		if (dStart==-1)
			return route;
		route = configValue.substring(dStart+1, configValue.length());
		return route;
	}
	/**
	 * Used only by upgradeFormat: 1 becomes 45, -1 becomes -45, and anything else becomes 0.
	 */
	private float directionToAngle(int stitchDir) {
		if (stitchDir==1) return 45;
		else if (stitchDir==-1) return -45;
		return 0;
	}
	/**
	 * Float.toString always writes a decimal point, so 45 is stored as "45.0", the form slopeIndex
	 * and parseSlopeValue read back.
	 */
	private String formatRoute(float slope, String routeText) {
		return Float.toString(slope) + '/' + routeText;
	}
	/**
	 * Uses the same label matching as getParameter, but lower-cased and on shorter prefixes, and
	 * returns the angle itself for storage. Testing "45" before "-45" is fine because a minus
	 * label never starts with a digit.
	 */
	private float selectedSlopeAngle() {
		String slope=((String)slopeCombo.getSelectedItem()).toLowerCase();
		if ( slope.startsWith("no") | slopeCombo.getSelectedIndex()==0) return 0;
		if ( slope.startsWith("45") ) return 45;
		if ( slope.startsWith("-45") ) return -45;
		if ( slope.startsWith("22") ) return 22.5F;
		if ( slope.startsWith("-22") ) return -22.5F;
		if ( slope.startsWith("67") ) return 67.5F;
		if ( slope.startsWith("-67") ) return -67.5F;
		return 0;
	}
	private String currentRouteValue() {
		return formatRoute(selectedSlopeAngle(),routeField.getText());
	}
	//routines for describing the route in plain text
	private int parseDigits(String fromStr) {
		// Joins every digit in the step wherever it sits, so "SD1A2" gives 12. A step with no
		// digits, or with more digits than an int holds, gives 0 through the caught exception.
		int len=fromStr.length();
		String num="";
		for (int i=0; i<len; i++) {
			char c=fromStr.charAt(i);
			if (c>='0' & c<='9' ) num+=c;
		}
		try {
			return Integer.parseInt(num);
		} catch (Exception ex) {
			return 0;
		}
	}
	/**
	 * Turns one normalized step into a sentence. "SD" and "ST" wrap the count in their own texts.
	 * "FM", "LF", "RF", "MT" and "TR" pick an action text and add the suffix text when the step
	 * ends in H. The sentence then ends with "." when the count is 0, or with the count and ","
	 * otherwise; other steps give "?". For "FM3H" the result is the action text, " 3", the .89
	 * text, the suffix text and ",".
	 */
	private String describeStep(String step) {
		int steps=parseDigits(step);
		String stps=Integer.toString(steps);
		String msg="";
		if (step.startsWith("SD")) {
			msg=StringResources.getText("toolPanels.PatternsToolPanel.7")+stps+StringResources.getText("toolPanels.PatternsToolPanel.8");
		} else if (step.startsWith("ST")) {
			msg=StringResources.getText("toolPanels.PatternsToolPanel.9")+stps+StringResources.getText("toolPanels.PatternsToolPanel.10");
		} else {
			String act;
			if (step.startsWith("FM")) {
				act=StringResources.getText("toolPanels.PatternsToolPanel.11");
			} else if (step.startsWith("LF")) {
				act = StringResources.getText("toolPanels.PatternsToolPanel.75");
			} else if (step.startsWith("RF")) {
				act = StringResources.getText("toolPanels.PatternsToolPanel.77");
			} else if (step.startsWith("MT")) {
				act = StringResources.getText("toolPanels.PatternsToolPanel.79");
			} else if (step.startsWith("TR")) {
				act = StringResources.getText("toolPanels.PatternsToolPanel.81");
			} else
				return "?";
			String right="";
			if (step.endsWith("H")) right=StringResources.getText("toolPanels.PatternsToolPanel.85");
			if (steps==0) {
				msg=act+StringResources.getText("toolPanels.PatternsToolPanel.86")+right+".";
			} else {
				msg=act+" "+Integer.toString(steps)+StringResources.getText("toolPanels.PatternsToolPanel.89")+right+",";
			}
		}
		return msg;
	}
	/**
	 * For example "sd3, fm2h" becomes "SD3/FM2H/": the slash is appended first, then commas turn
	 * into slashes and spaces are dropped.
	 */
	private String normalizeRoute(String from) {
		from=ensureTrailingSlash(from);
		//while processing the route, upper case, but don't alter the route text
		from=from.toUpperCase();
		int len=from.length();
		String route="";
		for (int i=0; i<len; i++) {
			char c=from.charAt(i);
			if (c==',') c='/';
			if (c!=' ') {
				route+=c;
			}
		}
		return route;
	}
	private String ensureTrailingSlash(String from) {
		if (from.endsWith("/"))
			return from;
		return from+"/";
	}
	//returns the given slash-separated step of the route, or "" past the last one
	private String extractSegment(String from, int segment) {
		// Each call normalizes the whole text again and walks slash by slash from the start, so
		// reaching step n takes n scans. The search for the closing slash starts one past
		// startMark, so each step spans at least one character. For "SD3/FM2H/", step 0 is 0..3
		// "SD3" and step 1 is 4..8 "FM2H".
		String route=normalizeRoute(from);
		int startMark=0;
		int endMark=-1;
		for (int i=0; i<=segment; i++) {
			startMark=endMark+1;
			endMark=route.indexOf("/",startMark+1);
		}
		if (endMark==-1) return "";
		return route.substring(startMark,endMark);
	}
	/**
	 * Builds the preview from the name field, not from the stored entry, with one described step
	 * per line, and stops at the first empty step.
	 */
	private void updatePreview() {
		String from=routeField.getText();
		String to="";

		int i=0;
		String segment;
		segment=extractSegment(from,i++);
		while (segment!="") {
			to=to+describeStep(segment)+'\n';
			segment=extractSegment(from,i++);
		}
		routeText.setText(to);
	}

	//event handlers:
	private void onRouteEdited(KeyEvent e) {
		// Any key release in the name field, even an arrow key, refreshes the preview, notifies
		// the host as "Route" and enables Save.
		updatePreview();
		host.fireZeroEvent("Route");
		saveButton.setEnabled(true);
	}
	/**
	 * Reloads both widgets from config for the selected name, so unsaved edits in the name field
	 * and slope list are replaced.
	 */
	private void onRouteSelected(ItemEvent e) {
		String value = config.getRaw("Routes", (String)routeCombo.getSelectedItem(), "?");
		routeField.setText(parseRouteName(value));
		int slope=slopeIndex(parseSlopeValue(value));
		slopeCombo.setSelectedIndex(slope);
		updatePreview();
	}
	/**
	 * Cancel (null) or an empty name does nothing. The new name is only added to the list, and
	 * config gets nothing until Save. The fields are cleared after the name is selected, so the
	 * preview starts empty.
	 */
	private void onAddRoute(ActionEvent e) {
		String newKey=JOptionPane.showInputDialog(host, StringResources.getText("toolPanels.PatternsToolPanel.101") );
		if (newKey!=null && !newKey.isEmpty()) {
			routeCombo.addItem(newKey);
			routeCombo.setSelectedItem(newKey);
			routeField.setText("");
			routeText.setText("");
		}
	}
	/**
	 * Route text and slope index are captured before the new name is selected, because the
	 * selection can run onRouteSelected. That handler would load the unstored name as "?" with
	 * slope 0, so both values are put back afterwards.
	 */
	private void onRenameRoute(ActionEvent e) {
		String newKey=JOptionPane.showInputDialog(host, StringResources.getText("toolPanels.PatternsToolPanel.105") );
		if (newKey!=null && !newKey.isEmpty()) {
			String route=routeField.getText();
			int slope=slopeCombo.getSelectedIndex();
			routeCombo.addItem(newKey);
			routeCombo.setSelectedItem(newKey);
			routeField.setText(route);
			slopeCombo.setSelectedIndex(slope);
			updatePreview();
		}
	}
	/**
	 * Removes the entry from config and from the list, then shows the first remaining route.
	 */
	private void onDeleteRoute(ActionEvent e) {
		String name = (String)routeCombo.getSelectedItem();
		config.removeKey("Routes",name);
		routeCombo.removeItem(name);
		showSelectedRoute();
	}
	/**
	 * Tells the host the slope changed under the name "Slope". It does not enable Save; only the
	 * mouse listener does.
	 */
	private void onSlopeChanged(ItemEvent e) {
		host.fireZeroEvent("Slope");
		updatePreview();
	}
	private void onSlopeMousePressed(MouseEvent e) {
		saveButton.setEnabled(true);
	}
	/**
	 * Stores the current slope and the raw route text under the selected name, so 22.5 with
	 * "SD3,FM2H" becomes "22.5/SD3,FM2H". The text is not normalized before it is stored.
	 */
	private void onSaveRoute(ActionEvent e) {
		updatePreview();
		config.putRaw("Routes", (String)routeCombo.getSelectedItem(), currentRouteValue() );
		saveButton.setEnabled(false);
	}
	/**
	 * Sets the field from code. No "Stride" event follows, because only key releases fire one.
	 */
	public void setStride(int v) {
		strideField.setValue(v);
	}
	/**
	 * Skips tryRefresh when the config reports no changes.
	 */
	public void saveIfModified() {
		if (config.isModified()) config.tryRefresh();
	}
}
