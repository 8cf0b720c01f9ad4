/*
 * Lets the user pick a font family, bold style and point size from the families installed on the
 * system plus TrueType files found in the owner's fonts folder, and shows a sample of the current
 * choice. The constructor builds the widgets and only then fills the list, because loading fonts
 * from files reads the size field that initComponents sets to 12. Selecting a row, toggling bold
 * or releasing a key in the size field all redraw the preview. OK and Cancel record the result and
 * hide the dialog, so callers read getResult and the selected font afterwards.
 */
package py3d.ui;

import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import py3d.app.PathConfig;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;

public class FontChooserDialog
    extends JDialog {
  /**
   * Values getResult returns; the result stays MODE_CANCEL unless OK is pressed, including when
   * the window is closed.
   */
  public static int MODE_ACCEPT = 1;
  public static int MODE_CANCEL = 0;

  /**
   * List entries in the same order as the JList rows, so a selected index maps straight into this
   * array.
   */
  private FontEntry[] m_entries;
  private int m_result = MODE_CANCEL;
  /**
   * Font passed to setSelectedFont, kept so the list can be scrolled to it again when the window
   * is activated.
   */
  private Font selectedFont = null;
  private PathConfig owner;

  private JPanel contentPanel = new JPanel();
  private AntialiasedButton okButton = new AntialiasedButton();
  private AntialiasedButton cancelButton = new AntialiasedButton();
  private JScrollPane fontListScroll = new JScrollPane();
  private JList fontList = new JList();
  private CheckBox boldCheckBox = new CheckBox();
  private JTextField sizeField = new JTextField();
  private TextLabel sizeLabel = new TextLabel();
  private TextLabel previewLabel = new TextLabel();
  private TextLabel fontNameLabel = new TextLabel();
  private TextLabel titleLabel = new TextLabel();
  private JPanel previewPanel = new JPanel();
  private layout.StretchFlowLayout previewLayout = new layout.StretchFlowLayout();
  private JPanel centerPanel = new JPanel();
  private JPanel eastPanel = new JPanel();
  private BorderLayout centerLayout = new BorderLayout();
  private layout.StretchFlowLayout eastLayout = new layout.StretchFlowLayout();
  private JPanel rightPanel = new JPanel();
  private layout.StretchFlowLayout rightLayout = new layout.StretchFlowLayout();
  private JPanel sizePanel = new JPanel();
  private layout.BoxLayoutAdapter sizeLayout = new layout.BoxLayoutAdapter();
  private JPanel fontPanel = new JPanel();
  private BorderLayout fontLayout = new BorderLayout();
  private BorderLayout contentLayout = new BorderLayout();
  private AntialiasedButton pyjavaButton = new AntialiasedButton();
  private JPanel buttonPanel = new JPanel();
  private layout.StretchFlowLayout buttonLayout = new layout.StretchFlowLayout();
  private JPanel listPanel = new JPanel();
  private BorderLayout listLayout = new BorderLayout();
  private BorderLayout rootLayout = new BorderLayout();

  private AntialiasedButton pyviewButton = new AntialiasedButton();
  private Border contentBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

  public FontChooserDialog(PathConfig owner, java.awt.Frame frame, String title,
                           boolean modal) {
    super(frame, title, modal);
    try {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      this.owner = owner;

      initComponents();
      loadFontList();

      WindowUtil.centerOver(frame, this);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public FontChooserDialog() {
    this(null, null, "", false);
  }

  private void initComponents() throws Exception {
    this.setSize(new Dimension(495, 440));
    contentPanel.setLayout(contentLayout);

    okButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    okButton.setText(StringResources.getText("utils.PyFontChooser.2"));
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButton_actionPerformed(e);
      }
    });

    cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    cancelButton.setText(StringResources.getText("utils.PyFontChooser.4"));
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });

    boldCheckBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    boldCheckBox.setText(StringResources.getText("utils.PyFontChooser.6"));
    boldCheckBox.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        handleValueChanged(e);
      }
    });

    sizeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    sizeLabel.setText(StringResources.getText("utils.PyFontChooser.8"));

    previewLabel.setText("...");

    fontList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        handleListSelection(e);
      }
    });

    sizeField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    sizeField.setPreferredSize(new Dimension(30, 20));
    sizeField.setText("12");
    sizeField.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        handleKeyReleased(e);
      }
    });

    fontNameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 13));
    fontNameLabel.setText("...");

    titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    titleLabel.setText(StringResources.getText("utils.PyFontChooser.15"));
    this.setResizable(false);
    this.getContentPane().setLayout(rootLayout);
    previewPanel.setLayout(previewLayout);
    centerPanel.setLayout(centerLayout);
    eastPanel.setLayout(eastLayout);
    eastLayout.setAlignment(2);
    rightPanel.setLayout(rightLayout);
    sizePanel.setLayout(sizeLayout);
    fontPanel.setLayout(fontLayout);

    pyjavaButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    pyjavaButton.setText(StringResources.getText("utils.PyFontChooser.17"));
    pyjavaButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handlePyjavaFont(e);
      }
    });
    listPanel.setLayout(listLayout);
    listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    contentPanel.setBorder(contentBorder);
    buttonPanel.setPreferredSize(new Dimension(179, 80));
    buttonPanel.setLayout(buttonLayout);
    buttonLayout.setAlignment(layout.StretchFlowLayout.ALIGN_CENTER);
    buttonLayout.setVgap(5);
    pyviewButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    pyviewButton.setText(StringResources.getText("utils.PyFontChooser.19"));
    pyviewButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handlePyviewFont(e);
      }
    });
    fontList.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    fontListScroll.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    previewPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    eastPanel.add(cancelButton);
    eastPanel.add(okButton);
    centerPanel.add(previewPanel, BorderLayout.CENTER);
    previewPanel.add(titleLabel);
    previewPanel.add(fontNameLabel);
    previewPanel.add(previewLabel);
    rightPanel.add(boldCheckBox);
    rightPanel.add(sizePanel);
    sizePanel.add(sizeLabel);
    sizePanel.add(sizeField);
    centerPanel.add(eastPanel, BorderLayout.EAST);
    contentPanel.add(fontPanel, BorderLayout.CENTER);
    contentPanel.add(rightPanel, BorderLayout.EAST);
    contentPanel.add(centerPanel, BorderLayout.SOUTH);
    buttonPanel.add(pyviewButton);
    buttonPanel.add(pyjavaButton);
    fontListScroll.getViewport().add(fontList, null);
    fontPanel.add(buttonPanel, BorderLayout.SOUTH);
    fontPanel.add(listPanel, BorderLayout.CENTER);
    listPanel.add(fontListScroll, BorderLayout.CENTER);
    this.getContentPane().add(contentPanel, BorderLayout.CENTER);
  }

  private void loadFontList() {
    String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().
        getAvailableFontFamilyNames();

    Vector entries = new Vector();
    for (int i = 0; i < families.length; i++) {
      // Families named pyview, in any letter case, are left out of the list.
      if (!families[i].equalsIgnoreCase("pyview")) {
        entries.addElement(new FontEntry(families[i]));
      }
    }

    // add TrueType files from the fonts folder that are not installed system-wide
    String[] fnames = FileUtil.listFiles(owner.
        getFontsDir());
    for (int i = 0; i < fnames.length; i++) {
      String fname = fnames[i];
      // Files without the TTF extension, and files whose lower-cased name starts with pyview, are
      // skipped.
      if (!FileUtil.hasExtension(fname, "TTF")) {
        continue;
      }

      if (fname.toLowerCase().startsWith("pyview")) {
        continue;
      }
      String fname_nox = FileUtil.stripExtension(fname);

      // A file whose name without its extension equals an installed family name, ignoring case, is
      // already listed and is not loaded again; for example Foo.ttf is skipped when a family Foo
      // is installed.
      boolean valid = false;
      for (int iii = 0; iii < families.length; iii++) {
        if (fname_nox.equalsIgnoreCase(families[iii])) {
          valid = true;
        }
      }

      if (valid) {
        continue;
      }
      try {
        // The path is rebuilt from the stripped name plus .TTF; any failure to open or parse the
        // file is printed, and only that file is left out.
        java.io.InputStream fs = new java.io.FileInputStream(owner.getFontPath(
            fname_nox) + ".TTF");

        Font font2 = Font.createFont(Font.TRUETYPE_FONT, fs);
        fs.close();
        // File fonts are derived once here with the style and size in effect during construction,
        // plain 12 at that point, and that stored font is what the preview later shows.
        Font font3 = font2.deriveFont(getStyle(), getFontSize());
        entries.addElement(new FontEntry(fname_nox, font3));
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
    }

    // Installed families come first in system order, followed by the loaded files in folder
    // listing order.
    m_entries = new FontEntry[entries.size()];
    entries.copyInto(m_entries);
    fontList.setListData(m_entries);
  }

  private void updatePreview() {
    // getName is the overridden version returning the selected entry's name; with no selection the
    // preview is left unchanged.
    String s = getName();
    if (s == null) {
      return;
    }

    previewLabel.setText("ABCDEFGabcdefg");
    // For an installed family a new font is built from the current name, style and size, while a
    // file-loaded entry keeps its stored font, so bold and size changes do not alter its preview.
    previewLabel.setFont(getFontOrDefault());
    fontNameLabel.setText(s);

  }

  private int indexOfFamily(String name) {
    // A trailing .bold is dropped before matching, so MyFont.bold finds the MyFont entry; the
    // match ignores case and returns the first hit, or -1 when none matches.
    if (name.endsWith(".bold")) {
      name = name.substring(0, name.length() - 5);
    }
    for (int i = 0; i < m_entries.length; i++) {
      if (m_entries[i].getName().equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  private int indexOfFont(Font font) {
    return indexOfFamily(font.getName());
  }

  private int indexOfPyjava() {
    return indexOfFamily("pyjava");
  }

  private int indexOfPyjava2() {
    return indexOfFamily("pyjava2");
  }

  private void handleListSelection(ListSelectionEvent e) {
    updatePreview();
  }

  private void handleValueChanged(ChangeEvent e) {
    updatePreview();
  }

  private void handleKeyReleased(KeyEvent e) {
    updatePreview();
  }

  private void cancelButton_actionPerformed(ActionEvent e) {
    m_result = MODE_CANCEL;
    this.setVisible(false);
  }

  private void okButton_actionPerformed(ActionEvent e) {
    m_result = MODE_ACCEPT;
    this.setVisible(false);
  }

  @Override
  public void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);

    // The row for the font passed to setSelectedFont is scrolled into view each time the dialog
    // becomes active; a font not in the list is ignored.
    if (e.getID() == WindowEvent.WINDOW_ACTIVATED && selectedFont != null) {
      int ix = indexOfFont(selectedFont);
      if (ix != -1) {
        fontList.ensureIndexIsVisible(ix);
      }
    }
  }

  public int getStyle() {
    return boldCheckBox.isSelected() ? Font.BOLD : Font.PLAIN;
  }

  public int getFontSize() {
    // Text that is not an integer makes the Integer constructor throw NumberFormatException, which
    // reaches the caller, including the key listener that refreshes the preview.
    return new Integer(sizeField.getText()).intValue();
  }

  public int getResult() {
    return m_result;
  }

  @Override
  public String getName() {
    // Field initializers run only after the JDialog constructor returns, so a call made during
    // superclass construction sees fontList null; this override replaces Component.getName with
    // the selected entry's name.
    if (fontList == null) {
      return null;
    }
    int index = fontList.getSelectedIndex();
    if (index == -1) {
      return null;
    }

    return m_entries[index].getName();
  }

  public Font getSelectedFont() {
    int index = fontList.getSelectedIndex();
    if (index == -1) {
      return null;
    }

    // Null for installed families, whose entries hold no Font object; only entries loaded from the
    // fonts folder return one.
    return m_entries[index].getFont();
  }

  public Font getFontOrDefault() {
    Font font = getSelectedFont();
    if (font == null) {
      // Example: selecting an installed family with bold checked and size 14 yields a new bold
      // 14-point font of that family.
      font = new Font(getName(), getStyle(), getFontSize());
    }
    return font;
  }

  public void setSelectedFont(Font font) {
    // Stored before the lookup, so even a font missing from the list is remembered.
    selectedFont = font;
    int index = indexOfFont(font);
    if (index == -1) {
      return;
    }

    fontList.setSelectedIndex(index);
    // Only a style of exactly BOLD checks the box; bold italic leaves it unchecked.
    boldCheckBox.setSelected(font.getStyle() == Font.BOLD);
    sizeField.setText(Integer.toString(font.getSize()));
    fontList.ensureIndexIsVisible(index);
  }

  /**
   * Shows or hides the two shortcut buttons below the list.
   */
  public void setPreviewVisible(boolean requestedVisible) {
    pyviewButton.setVisible(requestedVisible);
    pyjavaButton.setVisible(requestedVisible);
  }

  public void handlePyviewFont(ActionEvent e) {
    // Looks up the pyjava family and applies it plain at 40 points; if it is absent, a message
    // built from two resource strings is shown and the selection is left as it was.
    int index = indexOfPyjava();
    if (index == -1) {
      JOptionPane.showMessageDialog(this, StringResources.getText(
          "utils.PyFontChooser.27") +
                                    StringResources.getText(
          "utils.PyFontChooser.28"));
    }
    else {
      fontList.setSelectedIndex(index);
      boldCheckBox.setSelected(false);
      sizeField.setText(Integer.toString(40));
      updatePreview();
      fontList.ensureIndexIsVisible(index);
    }
  }

  public void handlePyjavaFont(ActionEvent e) {
    // Same shortcut for the pyjava2 family at 24 points, with a single-string message when it is
    // missing.
    int index = indexOfPyjava2();
    if (index == -1) {
      JOptionPane.showMessageDialog(this, StringResources.getText(
          "utils.PyFontChooser.29"));
    }
    else {
      fontList.setSelectedIndex(index);
      boldCheckBox.setSelected(false);
      sizeField.setText(Integer.toString(24));
      updatePreview();
      fontList.ensureIndexIsVisible(index);
    }
  }

  /**
   * One list row: the family or file name, displayed through toString, and a Font only for entries
   * loaded from files.
   */
  private class FontEntry {
    String m_name;
    Font m_font = null;

    public FontEntry(String name) {
      m_name = name;
    }

    public FontEntry(String name, Font font) {
      this(name);
      m_font = font;
    }

    public String getName() {
      return m_name;
    }

    public String toString() {
      return getName();
    }

    public Font getFont() {
      return m_font;
    }
  }
}
