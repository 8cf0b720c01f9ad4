package py3d.ui;

import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import py3d.app.PathConfig;
import py3d.app.StringResources;

/**
 * Font picker that lists system font families and TTF files from the fonts directory, and also
 * takes a size, bold flag and signed offset; read getResult after it closes.
 */
@SuppressWarnings("serial")
public class PyFontChooserDialog extends JDialog {
	/**
	 * These are not final, so code outside the class could change them.
	 */
	public static int RESULT_OK = 1;
	public static int RESULT_CANCEL = 0;

	private FontEntry[] fonts;
	private int result = RESULT_CANCEL;
	private Font selectedFont = null;
	private PathConfig settings;

	private final JPanel contentPanel = new JPanel();
	private final AntialiasedButton okButton = new AntialiasedButton();
	private final AntialiasedButton cancelButton = new AntialiasedButton();
	private final JScrollPane fontScrollPane = new JScrollPane();
	private final JList fontList = new JList();
	private final CheckBox boldCheckBox = new CheckBox();
	private final JTextField sizeField = new JTextField();
	private final TextLabel sizeLabel = new TextLabel();
	private final TextLabel sampleLabel = new TextLabel();
	private final TextLabel fontNameLabel = new TextLabel();
	private final TextLabel fontLabel = new TextLabel();
	private final JPanel previewPanel = new JPanel();
	private final StretchFlowLayout previewLayout = new StretchFlowLayout();
	private final JPanel middlePanel = new JPanel();
	private final JPanel buttonPanel = new JPanel();
	private final BorderLayout middleLayout = new BorderLayout();
	private final StretchFlowLayout buttonLayout = new StretchFlowLayout();
	private final JPanel rightPanel = new JPanel();
	private final StretchFlowLayout rightLayout = new StretchFlowLayout();
	private final JPanel sizePanel = new JPanel();
	private final JPanel centerPanel = new JPanel();
	private final BorderLayout centerLayout = new BorderLayout();
	private final BorderLayout contentLayout = new BorderLayout();
	private final AntialiasedButton pyjava2Button = new AntialiasedButton();
	private final JPanel defaultButtonPanel = new JPanel();
	private final BorderLayout rootLayout = new BorderLayout();
	private final JPanel fontListPanel = new JPanel();
	private final BorderLayout fontListLayout = new BorderLayout();
	private final StretchFlowLayout defaultButtonLayout = new StretchFlowLayout();
	private final AntialiasedButton pyjavaButton = new AntialiasedButton();
	private final Border contentBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	private final TextLabel titleLabel = new TextLabel();
	private final JPanel offsetPanel = new JPanel();
	private final TextLabel headerLabel = new TextLabel();
	private final TextLabel offsetLabel = new TextLabel();
	private final JTextField offsetField = new JTextField();
	private final StretchFlowLayout sizeLayout = new StretchFlowLayout();
	private final StretchFlowLayout offsetLayout = new StretchFlowLayout();
	private final CheckBox negativeCheck = new CheckBox();
	private final JPanel spacerPanel = new JPanel();

	public PyFontChooserDialog(PathConfig settings, Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		try {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.settings = settings;
			initComponents();
			// Fonts are loaded after initComponents because loadFonts reads the size field ("12")
			// and bold box to size file fonts.
			loadFonts();
			WindowUtil.center(owner, this); 
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public PyFontChooserDialog() {
		this(null, null, StringResources.getText("utils.PyFontChooserII.0"), false);
	}

	private void initComponents() throws Exception {
		this.setSize(new Dimension(495, 440));
		contentPanel.setLayout(contentLayout);
		okButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		okButton.setText(StringResources.getText("utils.PyFontChooserII.2"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk(e);
			}
		});
		cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		cancelButton.setText(StringResources.getText("utils.PyFontChooserII.4"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
			}
		});
		sizePanel.add(titleLabel, BorderLayout.NORTH);
		titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
		titleLabel.setText(StringResources.getText("utils.PyFontChooserII.42"));
		sizeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		sizeLabel.setText(StringResources.getText("utils.PyFontChooserII.8"));
		sampleLabel.setText("...");
		fontList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				onFontSelected(e);
			}
		});
		sizeField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		sizeField.setPreferredSize(new Dimension(30, 20));
		// getSizeValue parses this text with no handling, so a non-numeric value throws
		// NumberFormatException when the font is read; preview updates then keep the sample font.
		sizeField.setText("12");
		sizeField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				onSizeKeyReleased(e);
			}
		});
		offsetField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				onOffsetKeyReleased(e);
			}
		});
		offsetField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		offsetField.setPreferredSize(new Dimension(30, 20));
		offsetField.setText("12");
		fontNameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 13));
		fontNameLabel.setText("...");
		fontLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		fontLabel.setText(StringResources.getText("utils.PyFontChooserII.1"));
		this.setResizable(false);
		this.getContentPane().setLayout(rootLayout);
		previewPanel.setLayout(previewLayout);
		middlePanel.setLayout(middleLayout);
		buttonPanel.setLayout(buttonLayout);
		buttonLayout.setAlignment(FlowLayout.RIGHT);
		rightPanel.setLayout(rightLayout);
		centerPanel.setLayout(centerLayout);
		pyjava2Button.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		pyjava2Button.setText(StringResources.getText("utils.PyFontChooserII.19"));
		pyjava2Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPyjava2Action(e);
			}
		});
		fontListPanel.setLayout(fontListLayout);
		fontListPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		contentPanel.setBorder(contentBorder);
		defaultButtonPanel.setPreferredSize(new Dimension(179, 80));
		defaultButtonPanel.setLayout(defaultButtonLayout);
		defaultButtonLayout.setAlignment(FlowLayout.CENTER);
		defaultButtonLayout.setVgap(5);
		pyjavaButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		pyjavaButton.setText(StringResources.getText("utils.PyFontChooserII.21"));
		pyjavaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPyjavaAction(e);
			}
		});
		fontList.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		fontScrollPane.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		previewPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		buttonPanel.add(cancelButton, null);
		buttonPanel.add(okButton, null);
		middlePanel.add(previewPanel, BorderLayout.CENTER);
		previewPanel.add(fontLabel, null);
		previewPanel.add(fontNameLabel, null);
		previewPanel.add(sampleLabel, null);
		rightPanel.add(sizePanel, null);
		sizePanel.setLayout(sizeLayout);
		sizeLayout.setVgap(0);
		sizeLayout.setHgap(0);
		sizePanel.add(sizeLabel, null);
		sizePanel.add(sizeField, BorderLayout.SOUTH);
		boldCheckBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		sizePanel.add(boldCheckBox, null);
		boldCheckBox.setText(StringResources.getText("utils.PyFontChooserII.3"));
		boldCheckBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				onStyleChanged(e);
			}
		});
		middlePanel.add(buttonPanel, BorderLayout.EAST);
		contentPanel.add(centerPanel, BorderLayout.CENTER);
		contentPanel.add(rightPanel, BorderLayout.EAST);
		rightPanel.add(spacerPanel, null);
		rightPanel.add(offsetPanel, null);
		offsetPanel.setLayout(offsetLayout);
		offsetLayout.setVgap(0);
		offsetLayout.setHgap(0);
		offsetPanel.add(headerLabel, BorderLayout.NORTH);
		headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
		headerLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
		headerLabel.setText(StringResources.getText("utils.PyFontChooserII.27"));
		offsetPanel.add(offsetLabel, null);
		offsetLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		offsetLabel.setText(StringResources.getText("utils.PyFontChooserII.29"));
		offsetPanel.add(offsetField, BorderLayout.SOUTH);
		offsetPanel.add(negativeCheck, null);
		negativeCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		negativeCheck.setText(StringResources.getText("utils.PyFontChooserII.31"));
		spacerPanel.setPreferredSize(new Dimension(0, 2));
		spacerPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
		contentPanel.add(middlePanel, BorderLayout.SOUTH);
		defaultButtonPanel.add(pyjavaButton, null);
		defaultButtonPanel.add(pyjava2Button, null);
		fontScrollPane.getViewport().add(fontList, null);
		centerPanel.add(defaultButtonPanel, BorderLayout.SOUTH);
		centerPanel.add(fontListPanel, BorderLayout.CENTER);
		fontListPanel.add(fontScrollPane, BorderLayout.CENTER);
		this.getContentPane().add(contentPanel, BorderLayout.CENTER);
	}

	/**
	 * This loads the list of fonts for selection in the 
	 * 'fontList' listbox.
	 */
	private void loadFonts()
	{
		String[] flist = 
			GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		Vector list = new Vector();
		for (int i = 0; i < flist.length; ++i) {
			// The "pyview" family is left out of the list on purpose, and so are TTF files whose
			// names start with it.
			if (!flist[i].equalsIgnoreCase("pyview"))
				list.addElement(new FontEntry(flist[i]));
		}
		String[] fontFiles = FileUtil.listFileNames(settings.getFontsDir());
		for (int i = 0; i < fontFiles.length; ++i) {
      String next = fontFiles[i];
			// Only ".TTF" files are considered, and the path below always adds upper-case ".TTF"
			// to the name.
			if (!FileUtil.hasExtension(next,"TTF")) continue;
			// font files whose names start with "pyview" are skipped
			if (next.toLowerCase().startsWith("pyview")) continue;
			String fontname = FileUtil.removeExtension(next);  // font name without extension
			// skip if the Java font list already has this font
			boolean skip = false;
			for (int j = 0; j < flist.length; ++j) {
				// Name matching ignores case, so "Arial.ttf" is skipped when the system already
				// has an "Arial" family.
				if (fontname.equalsIgnoreCase(flist[j])) skip = true;
			}
			if (skip) continue;
			try {
				FileInputStream fis = new FileInputStream(settings.getFontPath(fontname)+".TTF");
				java.awt.Font font = Font.createFont(Font.TRUETYPE_FONT, fis);
				fis.close();
				// File fonts are derived once at load time, using the bold and size values in
				// force then; getSelectedFont derives them again with the current values.
				java.awt.Font stdsized = font.deriveFont(isBold(), getSizeValue());
				list.addElement(new FontEntry(fontname, stdsized));
			} catch (Exception e) {e.printStackTrace();}
		}
		fonts = new FontEntry[list.size()];
		list.copyInto(fonts);
		fontList.setListData(fonts);
	}

	/**
	 * Updates the preview with selected font settings.
	 */
	private void updatePreview()
	{
		String name = getName();
		if(name == null) return;
		sampleLabel.setText("ABCDEFGabcdefg");
		try {
			sampleLabel.setFont(getSelectedOrDefaultFont());
		} catch (NumberFormatException nfe) {
			// size field is empty or not a number yet; keep the current preview font
		}
		fontNameLabel.setText(name);
	}

	/**
	 * Finds the index of a font in the listbox with name
	 * 'name'.
	 * @param name The font family name to find in the list.
	 * @return The index of the font in the listbox, or -1 if not found.
	 */
	private int indexOfFontName(String name)
	{
		// Drops a ".bold" suffix (5 characters), so "pyjava.bold" matches the "pyjava" entry.
		if (name.endsWith(".bold")) name = name.substring(0, name.length()-5);
		for (int i=0;i<fonts.length;i++) {
			if (fonts[i].getFontName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds the index of a font in the listbox.
	 * @param font The font to find.
	 * @return The index of the font in the listbox, or -1 if not found.
	 */
	private int indexOfFont(java.awt.Font font)
	{
		return indexOfFontName(font.getName());
	}

	/**
	 * Finds the index of the pyjava font in the listbox.
	 * @return The index of the pyjava font in the listbox, or -1 if not found.
	 */
	private int indexOfDefaultFont()
	{
		return indexOfFontName("pyjava");		
	}

	/**
	 * Finds the index of the pyjava2 font in the listbox.
	 * @return The index of the pyjava2 font in the listbox, or -1 if not found.
	 */
	private int indexOfPyjava2()
	{
		return indexOfFontName("pyjava2");
	}

	private void onFontSelected(ListSelectionEvent e) 
	{
		updatePreview();
	}

	private void onStyleChanged(ChangeEvent e)
	{
		updatePreview();
	}

	private void onSizeKeyReleased(KeyEvent e)
	{
		updatePreview();
	}

	private void onOffsetKeyReleased(KeyEvent e)
	{
		// The negative box is only enabled while an offset has been typed.
		negativeCheck.setEnabled(offsetField.getText().trim().length() > 0);
	}

	private void onCancel(ActionEvent e) 
	{
		result = RESULT_CANCEL;
		setVisible(false);
	}

	private void onOk(ActionEvent e)
	{
		result = RESULT_OK;
		setVisible(false);
	}

	/**
	 * On every activation, scrolls the list back to the font given to setSelectedFont.
	 */
	public void processWindowEvent(WindowEvent e) 
	{
		super.processWindowEvent(e);
		if(e.getID() == WindowEvent.WINDOW_ACTIVATED && selectedFont != null) {
			int index = indexOfFont(selectedFont);
			if (index != -1) fontList.ensureIndexIsVisible(index);
		}
	}

	/**
	 * Returns a bold value.
	 * @return 1 if the bold property should be set, 0 otherwise.
	 */
	public int isBold()
	{
		if (boldCheckBox.isSelected()) return 1;
		return 0;
	}

	/**
	 * Returns the font size value.
	 * @return The font size value entered in the size field.
	 */
	public int getSizeValue()
	{
		return new Integer(sizeField.getText()).intValue();
	}

	/**
	 * Returns the font offset value.
	 * @return The font offset value, or the size value if the offset field
	 * holds no number; negated if the negative box is checked.
	 */
	public int getOffsetValue()
	{
		// An empty or non-numeric offset falls back to the font size; for example, an empty field
		// with size 12 and the negative box checked gives -12.
		int val;
		try {val = Integer.parseInt(offsetField.getText());}
		catch (NumberFormatException nfe) {val = getSizeValue();}
		return negativeCheck.isSelected() ? -val : val;
	}

	/**
	 * Returns the result of the dialog (RESULT_OK or
	 * RESULT_CANCEL).
	 */
	public int getResult()
	{
		return result;
	}

	/**
	 * Returns the name of the selected font.
	 * @return The name of the selected font or null if none was selected.
	 */
	public String getName()
	{
		// Also overrides Component.getName, so while nothing is selected this dialog reports a
		// null component name.
		if(fontList == null) return null;
		int i = fontList.getSelectedIndex();
		if (i == -1) return null;
		return fonts[i].getFontName();		
	}

	/**
	 * Returns the font object of the selected entry, or null if none 
	 * is selected or the entry has no font object.
	 */
	public java.awt.Font getSelectedFont()
	{				
		int i = fontList.getSelectedIndex();
		if (i == -1) return null;
		Font f = fonts[i].getFont();
		if (f == null) return null;
		return f.deriveFont(isBold(), getSizeValue());
	}

	/**
	 * Returns the currently selected font.
	 * If there is no currently selected font, return a generic font
	 * with the specified name, style, and size.
	 */
	public java.awt.Font getSelectedOrDefaultFont()
	{
		java.awt.Font s = getSelectedFont();
		// System families have no Font object, so one is built from the name with the current bold
		// and size values.
		if (s == null) s = new java.awt.Font(getName(), isBold(), getSizeValue());
		return s;
	}

	/**
	 * Selects a font in the listbox, and updates the 
	 * size and bold fields accordingly.
	 * @param font The font to select in the listbox.
	 */
	public void setSelectedFont(java.awt.Font font)
	{
		this.selectedFont = font;
		int i = indexOfFont(font);
		// If the font is not in the list, it is still kept for scrolling, but the bold and size
		// fields are left unchanged.
		if (i == -1) return;
		fontList.setSelectedIndex(i);
		// Only style exactly BOLD checks the box; BOLD|ITALIC leaves it unchecked.
		boldCheckBox.setSelected(font.getStyle() == java.awt.Font.BOLD);
		sizeField.setText(Integer.toString(font.getSize()));
		fontList.ensureIndexIsVisible(i);
	}

	/**
	 * Displays the current font offset value in the offset
	 * field.
	 * @param offset The offset value to set and display.
	 * @param neg true if the offset is negative, false otherwise.
	 */
	public void setOffset(int offset, boolean neg)
	{
		negativeCheck.setSelected(neg);
		// An offset of 0 shows an empty field, which getOffsetValue later reads back as the size
		// value instead of 0.
		if (offset == 0) offsetField.setText("");
		else offsetField.setText(""+Math.abs(offset));
	}

	/**
	 * Sets pyjava, pyjava2 buttons visible
	 * @param visible true to show the buttons, false to hide them
	 */
	public void setDefaultButtonsVisible(boolean visible)
	{
		pyjavaButton.setVisible(visible);
		pyjava2Button.setVisible(visible);
	}

	public void onPyjavaAction(ActionEvent e)
	{
		int i = indexOfDefaultFont();
		if (i == -1) {
			JOptionPane.showMessageDialog(this, StringResources.getText("utils.PyFontChooserII.39")+
					StringResources.getText("utils.PyFontChooserII.40"));
		} else {
			fontList.setSelectedIndex(i);
			boldCheckBox.setSelected(false);
			// Selecting the pyjava preset resets the style to plain and the size to 40.
			sizeField.setText(Integer.toString(40));
			updatePreview();
			fontList.ensureIndexIsVisible(i);
		}
	}

	public void onPyjava2Action(ActionEvent e)
	{
		int i = indexOfPyjava2();
		if (i == -1) {
			JOptionPane.showMessageDialog(this, StringResources.getText("utils.PyFontChooserII.41"));
		} else {
			fontList.setSelectedIndex(i);
			boldCheckBox.setSelected(false);
			// Selecting the pyjava2 preset resets the style to plain and the size to 24.
			sizeField.setText(Integer.toString(24));
			updatePreview();
			fontList.ensureIndexIsVisible(i);
		}
	}

	/**
	 * Entry of the "fontList" listbox: a font family name and,
	 * for fonts loaded from font files, the Font object.
	 */
	private class FontEntry {
		public FontEntry(String name) {
			this.name = name;
		}
		public FontEntry(String name, java.awt.Font font) {
			this(name);
			this.font = font;
		}
		public String getFontName() {
			return name;
		}
		public String toString() {
			return getFontName();
		}
		public java.awt.Font getFont() {
			return font;
		}
		String name;
		// if font is not in Java's font list, we keep track of it as a Font object
		java.awt.Font font = null;
	}
}
