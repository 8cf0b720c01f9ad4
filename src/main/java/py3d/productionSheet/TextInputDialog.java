/*
 * Shows a modal dialog with a scrollable text area filled with the caller's text; OK and Cancel
 * both only hide it, so after it closes the caller checks isAccepted and then reads getText. OK
 * also saves the dialog's screen position under the key "TextBox" in the preferences store, and
 * the Application constructor reads that position back, so the dialog reopens where it was last
 * accepted.
 */
package py3d.productionSheet;

import app.license.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.ui.widgets.AntialiasedButton;
import layout.BoxLayoutAdapter;
import py3d.app.Application;
import py3d.app.Preferences;
import py3d.app.StringResources;

/**
 * TextInputDialog.java
 * A dialog box for entering text
 */

public class TextInputDialog extends JDialog {

  /**
   * Preference store from app.getNetworkHandler() that holds the "TextBox" position; it is
   * assigned only in the Application-based constructor.
   */
  private Preferences windowSettings;
  /**
   * Becomes true only through onOk; Cancel or closing the window leaves it false.
   */
  private boolean accepted = false;

  private final JPanel contentPanel =  new JPanel();
  private final BorderLayout contentLayout =  new BorderLayout();
  private final JPanel buttonPanelSouth =  new JPanel();
  private final JPanel centerPanel =  new JPanel();
  private final JPanel eastPanel =  new JPanel();
  private final AntialiasedButton cancelButton =  new AntialiasedButton();
  private final AntialiasedButton okButton =  new AntialiasedButton();
  private final BoxLayoutAdapter eastLayout =  new BoxLayoutAdapter();
  private final BorderLayout southLayout =  new BorderLayout();
  private final JScrollPane scrollPane =  new JScrollPane();
  private final BorderLayout centerLayout =  new BorderLayout();
  private final JTextArea textArea =  new JTextArea();

  /**
   * Any exception from layout or button wiring is printed and swallowed, so the dialog is still
   * built even if its layout was not finished.
   */
  public TextInputDialog(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    try {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      layoutComponents();
      WindowUtil.setDefaultButtons(getRootPane(), okButton, cancelButton);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public TextInputDialog() {
    this(new Frame(), "TextInputDialog", false);
  }

  /**
   * Chains to a modal dialog on the application's frame, sets the size to 300x400 and places it at
   * the saved "TextBox" point, or at (50,50) when none is stored yet.
   */
  public TextInputDialog(Application app, String textToEdit) {
    this(app.getDialogs().getFrame(), StringResources.getText("TextInputDialog.1"), true);
    windowSettings = app.getNetworkHandler();
    setSize( new Dimension(300, 400));

    Point location = windowSettings.getPanelLocationOrDefault("TextBox", new Point(50, 50));
    setLocation(location);
    textArea.setText(textToEdit);
    accepted = false;
  }

  /**
   * Builds a BorderLayout content panel with the scrolling text area in the center and a south
   * strip whose east side holds OK and then Cancel.
   */
  private void layoutComponents() throws Exception {
    contentPanel.setLayout(contentLayout);
    cancelButton.setText(StringResources.getText("TextInputDialog.3"));
    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e)
      {
        onCancel(e);
      }
    });
    okButton.setText(StringResources.getText("TextInputDialog.4"));
    okButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e)
      {
        onOk(e);
      }
    });
    eastPanel.setLayout(eastLayout);
    buttonPanelSouth.setLayout(southLayout);
    centerPanel.setLayout(centerLayout);
    getContentPane().add(contentPanel);
    contentPanel.add(buttonPanelSouth, "South");
    eastPanel.add(okButton);
    eastPanel.add(cancelButton);
    contentPanel.add(centerPanel, "Center");
    buttonPanelSouth.add(eastPanel, "East");
    centerPanel.add(scrollPane, "Center");
    textArea.setMargin( new Insets(5, 5, 5, 5));
    // Adding the text area to the viewport, not to the scroll pane itself, is what makes it
    // scroll.
    scrollPane.getViewport().add(textArea);
  }

  /**
   * Hides the dialog without saving its position, so accepted stays false.
   */
  private void onCancel(ActionEvent e) {
    setVisible(false);
  }

  /**
   * Stores the position before hiding, so the next dialog built through the Application
   * constructor opens at the same spot.
   */
  private void onOk(ActionEvent e) {
    windowSettings.setPanelLocation("TextBox", this.getLocation());
    accepted = true;
    setVisible(false);
  }
  
  public boolean isAccepted() {
    return accepted ;
  }
  
  /**
   * Returns the current text even after Cancel, so callers must check isAccepted first.
   */
  public String getText() {
    return textArea.getText() ;
  }
}
