/*
 * A modal dialog that switches one card area between an options panel and a figurine editor panel,
 * both built on the same model and controller. Each panel reports a button press as a "UserInput"
 * property change whose new value is the button's name, and this dialog turns that name into an
 * action and a card switch. Custom figurines live under the model template's root directory, and
 * standard ones live in the preferences' figurines directory. Closing the window goes through the
 * editor panel's confirmation first.
 */
package py3d.dialogs2;

import app.curve.PackageArchive;
import app.curve.Drill;

import app.geometry.FigurineLoader;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import py3d.app.Application;
import py3d.app.StringResources;

public class FigurineEditorDialog extends JDialog {

  private Frame parentFrame;
  private Application session;
  private Drill model;

  private FigurineOptionsPanel optionsPanel;
  private FigurineEditorPanel editorPanel;

  long serialVersion = 0;
  private JPanel mainPanel = new JPanel();
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel cardPanel = new JPanel();
  private CardLayout cardLayout = new CardLayout();

  /**
   * Stores the references, builds both panels, then lays out and packs the dialog. Any exception
   * is printed and not rethrown, so a failure leaves a partly built dialog.
   */
  public FigurineEditorDialog(Frame parent, String title, boolean modal,
                              Application controller, Drill inputModel) {
    super(parent, title, modal);

    try {
      parentFrame = parent;
      session = controller;
      model = inputModel;

      optionsPanel = new FigurineOptionsPanel(model, controller);

      editorPanel = new FigurineEditorPanel(parentFrame, model, controller);

      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      buildLayout();
      pack();

      // Set after pack, so the dialog covers the parent frame's bounds instead of keeping its
      // packed size.
      setSize(new Dimension(parent.getWidth(), parent.getHeight()));
      this.setLocation(parent.getX(), parent.getY());

    } catch (Exception x) {
      x.printStackTrace();
    }

  }

  /**
   * Passes a null controller and model through to both panel constructors.
   */
  public FigurineEditorDialog() {
    this(new Frame(), "FigurineEditor", false, null, null);
  }

  /**
   * The main constructor must finish first, because the panels this styles are created there. The
   * base colour set here replaces the pink set in buildLayout.
   */
  public FigurineEditorDialog(Frame parent, Drill inputModel, Application controller) {
    this(parent, StringResources.getText("perspective.FigurineEditor.1"),true,controller,inputModel);
    cardLayout.show(cardPanel, "optionsPanel");
    optionsPanel.applyColorScheme(controller.getDialogs());
    editorPanel.applyTheme(controller.getDialogs());
    mainPanel.setBackground(controller.getDialogs().getBaseColor());
  }

  /**
   * The card names added here must match the strings later passed to cardLayout.show. The panels
   * are non-opaque so that mainPanel's background shows through them.
   */
  private void buildLayout() throws Exception {

    editorPanel.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        onEditorChange(evt);
      }
    });

    mainPanel.setLayout(mainLayout);
    cardPanel.setLayout(cardLayout);

    optionsPanel.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        onOptionsChange(evt);
      }
    });

    mainPanel.setBackground(Color.pink);

    cardPanel.setOpaque(false);
    optionsPanel.setOpaque(false);
    editorPanel.setOpaque(false);

    this.getContentPane().add(mainPanel);

    cardPanel.add(optionsPanel, "optionsPanel");
    cardPanel.add(editorPanel, "editorPanel");

    mainPanel.add(cardPanel, BorderLayout.CENTER);

  }

  /**
   * FigurineLoader.install is given the shared figurines directory and the template root.
   * setIncludes passes every current flag through unchanged except the fourth, which is forced to
   * true. writeIndex runs only after the flags are updated.
   */
  private void addCustomFigurine() {

    PackageArchive template = model.getTemplate();

    FigurineLoader.install(session.getPreferences().getFigurinesDir(), template.getRootDir());


    // Keep the current options, with the fourth one switched on
    template.setIncludes(
        template.includesAudio(),
        template.includesProps(),
        template.includesFloorCover(),
        true,
        template.includesFabric(),
        template.includesSurface(),
        template.includesGround()
    );

    template.writeIndex();

  }

  // Handle a close command
  @Override
  protected void processWindowEvent(WindowEvent e) {
    // Only a confirmed close reaches super. Every other window event is not passed on here.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      if (editorPanel.confirmDiscardChanges()) {
        super.processWindowEvent(e);
      }
    }
  }

  /**
   * Any "UserInput" from the editor returns to the options card, with its buttons refreshed first.
   * Only "btnSave" marks the model dirty. The new value is cast to String.
   */
  private void onEditorChange(PropertyChangeEvent evt) {

    if (evt.getPropertyName().equalsIgnoreCase("UserInput")) {
      if (((String) evt.getNewValue()).equalsIgnoreCase("btnSave"))
        model.dirty = true;

      optionsPanel.updateButtonStates(model, session);
      cardLayout.show(cardPanel, "optionsPanel");
    }

  }

  /**
   * Commands are matched case-insensitively. The edit commands differ only in which directory the
   * editor opens. "btnAddCustom" installs first, so the editor opens on a populated root.
   */
  private void onOptionsChange(PropertyChangeEvent evt) {
    String cmd;

    if (evt.getPropertyName().equalsIgnoreCase("UserInput")) {

      cmd = (String) evt.getNewValue();

      if (cmd.equalsIgnoreCase("btnExit")) {
        // This only hides the dialog. DISPOSE_ON_CLOSE applies to the window-close path, not to
        // setVisible.
        this.setVisible(false);
      } else if (cmd.equalsIgnoreCase("btnEditStandard")) {

        editorPanel.setCurrentPath(session.getPreferences().getFigurinesDir());
        cardLayout.show(cardPanel, "editorPanel");

      } else if (cmd.equalsIgnoreCase("btnEditCustom")) {

        editorPanel.setCurrentPath(model.getTemplate().getRootDir());
        cardLayout.show(cardPanel, "editorPanel");

      } else if (cmd.equalsIgnoreCase("btnAddCustom")) {

        addCustomFigurine();

        editorPanel.setCurrentPath(model.getTemplate().getRootDir());
        cardLayout.show(cardPanel, "editorPanel");

      } else if (cmd.equalsIgnoreCase("btnDeleteCustom")) {

        int n = JOptionPane.showConfirmDialog(
            parentFrame,
            StringResources.getText("perspective.FigurineEditor.18") +
                StringResources.getText("perspective.FigurineEditor.19") + model.getTitle(),
            StringResources.getText("perspective.FigurineEditor.20"),
            JOptionPane.YES_NO_CANCEL_OPTION);

        // Only YES deletes. NO and CANCEL both fall through, so the buttons are refreshed and the
        // options card is shown either way.
        if (n == JOptionPane.YES_OPTION) {
          FigurineLoader.delete(model.getTemplate().getRootDir());
        }

        optionsPanel.updateButtonStates(model, session);
        cardLayout.show(cardPanel, "optionsPanel");
      }

    }

  }

}
