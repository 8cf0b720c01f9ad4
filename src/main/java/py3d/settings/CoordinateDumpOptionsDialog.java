/*
 * Lets the user edit two Preferences values: whether performer coordinates are written to a file
 * during animation, and the path of that file. The constructor that takes Preferences copies the
 * current values into the check box and the text field. Save copies the widget values back, calls
 * saveSettings and hides the dialog; Cancel only hides it. All widgets are created as fields and
 * put into their panels by buildUi, which the main constructor calls before pack.
 */
package py3d.settings;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import py3d.app.Preferences;

/**
* Options dialog for dumping performer coordinates to a file.
*/
public class CoordinateDumpOptionsDialog extends JDialog
{
  /**
   * Both the source and the destination of the two edited values. It stays null when the dialog is
   * created with the no-argument constructor.
   */
  private Preferences options;
  private JPanel contentPanel = new JPanel();
  private BorderLayout contentLayout = new BorderLayout();
  private JPanel centerPanel = new JPanel();
  private JPanel buttonPanel = new JPanel();
  private JPanel saveButtons = new JPanel();
  private AntialiasedButton cancelButton = new AntialiasedButton();
  private AntialiasedButton saveButton = new AntialiasedButton();
  private StretchFlowLayout centerLayout = new StretchFlowLayout();
  private CheckBox dumpCheckbox = new CheckBox();
  private JPanel pathPanel = new JPanel();
  private TextLabel pathLabel = new TextLabel();
  private JTextField pathField = new JTextField();
  private BoxLayoutAdapter pathLayout = new BoxLayoutAdapter();
  private JPanel examplePanel = new JPanel();
  private TextLabel exampleLabel = new TextLabel();
  private BorderLayout southLayout = new BorderLayout();

  /**
   * Builds the widgets, sizes the dialog to its preferred size with pack, then centers it over the
   * owner. Any exception from buildUi is printed and not rethrown, so the caller still gets a
   * dialog object even if it is only partly built.
   */
  public CoordinateDumpOptionsDialog(Frame owner, String title, boolean modal, Preferences options)
  {
    super(owner, title, modal);
    this.options = options;

    try
    {
      // Closing through the window frame disposes the dialog. The Save and Cancel buttons only
      // hide it, so after a button press the same instance can be shown again.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      buildUi();
      pack();
      WindowUtil.positionOver(owner, this);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

 /**
  * Uses a new Frame with no window as owner, creates a non-modal dialog and passes null
  * Preferences, so no values are loaded into the controls.
  */
 public CoordinateDumpOptionsDialog()
  {
    this(new Frame(), "Acme", false, null);
  }

 /**
  * The values are loaded after the this(...) call because Java requires that call to come first.
  * Since pack has already run, the dialog width comes from the field's preferred size and not from
  * the length of the loaded path.
  */
 public CoordinateDumpOptionsDialog(Frame frame, Preferences options)
  {
    this(frame, "Acme Plug-In Options", true, options);
    dumpCheckbox.setSelected(options.isDumpEnabled());
    pathField.setText(options.getDumpFilePath());
  }

  //---------------------------------------------------------------
  //  Generated build UI method
  //---------------------------------------------------------------
  private void buildUi() throws Exception  {
    contentPanel.setLayout(contentLayout);
    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel(e);
      }
    });
    saveButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    saveButton.setText("Save");
    saveButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSave(e);
      }
    });
    centerPanel.setLayout(centerLayout);
    dumpCheckbox.setFont(new Font("Dialog", Font.PLAIN, 11));
    dumpCheckbox.setFocusPainted(false);
    dumpCheckbox.setText("Dump performer coordinates to file while animating.");
    pathLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    pathLabel.setText("File Path:  ");
    pathField.setFont(new Font("Dialog", Font.PLAIN, 11));
    pathField.setMinimumSize(new Dimension(450, 21));
    pathField.setPreferredSize(new Dimension(400, 21));
    pathPanel.setLayout(pathLayout);
    exampleLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    exampleLabel.setText("Example: lib/Acme/dump.txt");
    // Centers each row, the check box, the path row and the example row, across the width of the
    // dialog.
    centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    buttonPanel.setLayout(southLayout);
    getContentPane().add(contentPanel);
    contentPanel.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(dumpCheckbox);
    centerPanel.add(pathPanel);
    centerPanel.add(examplePanel);
    examplePanel.add(exampleLabel);
    pathPanel.add(pathLabel);
    pathPanel.add(pathField);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);
    // A JPanel lays out its children with FlowLayout by default, so Save appears to the left of
    // Cancel, and the pair is anchored to the east edge of the button row.
    saveButtons.add(saveButton);
    saveButtons.add(cancelButton);
    buttonPanel.add(saveButtons, BorderLayout.EAST);
  }
  
  /**
   * Writes both controls into options and then saves them with saveSettings, so the file receives
   * the new values. The path is stored exactly as typed, including empty text.
   */
  private void onSave(ActionEvent e)
  {
    options.setDumpEnabled(dumpCheckbox.isSelected());

    options.setDumpFilePath(pathField.getText());
    options.saveSettings();
    setVisible(false);  
  }

  //---------------------------------------------------------------
  //  On Cancel button Click
  //---------------------------------------------------------------
  private void onCancel(ActionEvent e)
  {
	  // Leaves options unchanged. If this same instance is shown again, the controls still hold
	  // the edits, because nothing reloads them from options.
	  setVisible(false);  
  }
}
