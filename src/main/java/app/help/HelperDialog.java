/*
 * Shows one help message parsed from a marked-up string. Text before ">>" becomes the window
 * title, text between ">>" and "<<" the body, and the part after "<<" a semicolon-separated list
 * of "title=target" topics that open through URLLauncher when picked. The Application constructor
 * ties the dialog to the app's HelperManager, which tracks open dialogs; hiding the dialog removes
 * it from that tracking. OK stores the "don't show again" choice for the dialog's label in the
 * network handler before hiding. The button held in closeButton opens a HelperEditorDialog.
 */
package app.help;

import py3d.app.Application;
import py3d.app.StringResources;
import app.browser.URLLauncher;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.CheckBox;
import app.ui.widgets.PaddedTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class HelperDialog extends JDialog
{
  /**
   * Set only by the Application constructor; setVisible(false) reports the hide to it.
   */
  private HelperManager manager;
  private Frame owner;
  private Application application;
  /**
   * False until the first paint, so the scroll reset in paint runs once and later paints keep the
   * user's scroll position.
   */
  private boolean shown = false;   // hack for scroll issue
  /**
   * Link objects from the text after "<<"; the same Vector is the topic list's data.
   */
  private Vector links;
  /**
   * Key the dialog was opened for. matchesLabel compares against it, and OK uses it as the prompt
   * key to switch off.
   */
  private String label = null;

  private final JPanel contentPanel = new JPanel();
  private final BorderLayout contentLayout = new BorderLayout();
  private final PaddedTextArea messageText = new PaddedTextArea();
  private final JPanel bottomPanel = new JPanel();
  private final BorderLayout bottomLayout = new BorderLayout();
  private final JPanel buttonPanel = new JPanel();
  private final CheckBox dontShowCheck = new CheckBox();
  private final AntialiasedButton okButton = new AntialiasedButton();
  private final JPanel messagePanel = new JPanel();
  private final BorderLayout messageLayout = new BorderLayout();
  private final Border emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);
  /**
   * Lowered bevel outside with 5-pixel padding inside, used around the message panel.
   */
  private final Border compoundBorder = BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), emptyBorder);
  private final JScrollPane messageScroll = new JScrollPane();
  private final JPanel checkPanel = new JPanel();
  private final AntialiasedButton closeButton = new AntialiasedButton();
  private final JPanel listPanel = new JPanel();
  private final JLabel listLabel = new JLabel();
  private final JList topicList = new JList();
  private final JScrollPane listScroll = new JScrollPane();

  /**
   * Builds the widgets, then overrides the packed size with a fixed 400x400 and centres on the
   * parent. Any exception from the setup is printed and the half-built dialog is still returned.
   */
  public HelperDialog(Frame parent, String title, boolean modal)
  {
    super(parent, title, modal);

    try
    {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      layoutComponents();
      pack();
      setSize(new Dimension(400, 400));
      WindowUtil.centerOnParent(parent, this);
      // okButton is passed for both button roles, so Enter and the cancel action both map to OK.
      WindowUtil.setDefaultButtons(getRootPane(), okButton, okButton);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Non-modal, owned by a new Frame, and without an Application, so application, manager, label
   * and links stay null.
   */
  public HelperDialog()
  {
    this(new Frame(), "HelperMessage", false);
  }

  public HelperDialog(Application app, String labelToShow, String text)
  {
    // The owner frame here is the main frame from getDialogs(). The same frame is kept in
    // owner and later used as the parent for links and the editor.
    this(app.getDialogs().getFrame(), 
      StringResources.getText("crew.HelperMessage.2"), true);

    application = app; 
    manager = application.getNavigator(); 
    // Window closing now only hides the dialog; for HIDE_ON_CLOSE Swing calls setVisible(false),
    // so the override below also unregisters it from the manager.
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    owner = application.getDialogs().getFrame(); 
    label = labelToShow; 
    // This runs after this(...), so it replaces the red background set in layoutComponents.
    contentPanel.setBackground(application.getDialogs().getBaseColor()); 
    bottomPanel.setBackground(application.getDialogs().getDarkColor());
    // Example: "Tips>>Press OK.<<Guide=guide;More" gives title "Tips", body "Press OK." and two
    // topics, Guide (target "guide") and More (target null).
    setTitle(extractTitle(text));
    messageText.setText(extractBody(text));
    links = parseLinks(text);
    // Without a "<<" section the list is empty and the topic area is hidden.
    listPanel.setVisible(!links.isEmpty());
    topicList.setListData(links);
  }

  /**
   * Returns the text before the first ">>" only when ">>" sits at index 1 to 79. For "Tips>>..."
   * pos is 4, giving "Tips"; a ">>" at index 0, past 79, or absent gives null.
   */
  private String extractTitle(String src)
  {
    int pos = src.indexOf(">>");
    return pos > 0 && pos < 80 ? src.substring(0, pos) : null;
  }

  private String extractBody(String src)
  {
    // The body runs from just after ">>" up to "<<", or to the end when there is no "<<". With no
    // ">>", or when "<<" comes before ">>", the body begins at index 0.
    int start = src.indexOf(">>");
    int end = src.indexOf("<<");
    if (end == -1) end = src.length();
    // Example: "Hi>>Body<<A=b" has start 2 and end 8, so begin 4 and the body is "Body".
    int begin = (start == -1 || start > end) ? 0 : start + 2;
    return src.substring(begin, end);
  }

  /**
   * Splits everything after the first "<<" on ";" and makes one Link per token. Trailing empty
   * tokens are dropped by split, but an empty middle token ("a;;b") still becomes a Link with an
   * empty title.
   */
  private Vector parseLinks(String src)
  {
    Vector links = new Vector();
    int start = src.indexOf("<<");
    if (start == -1) return links;
    String linkData = src.substring(start + 2);
    String [] tokens = linkData.split(";");
    for (int i = 0; i < tokens.length; i++) links.add(new Link(tokens[i]));
    return links;
  }

  private void layoutComponents() throws Exception
  {
    messageText.setBorder(null);
    contentPanel.setLayout(contentLayout);
    messageText.setFont(new Font("Dialog", Font.PLAIN, 11));
    messageText.setOpaque(false);
    messageText.setEditable(false);
    messageText.setMargin(new Insets(5, 5, 5, 5));
    messageText.setText("");
    messageText.setLineWrap(true);
    messageText.setWrapStyleWord(true);
    bottomPanel.setLayout(bottomLayout);
    dontShowCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
    dontShowCheck.setOpaque(false);
    dontShowCheck.setFocusPainted(false);
    dontShowCheck.setHorizontalAlignment(SwingConstants.RIGHT);
    dontShowCheck.setHorizontalTextPosition(SwingConstants.LEFT);
    dontShowCheck.setText(StringResources.getText("crew.HelperMessage.11"));
    okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    okButton.setText(StringResources.getText("crew.HelperMessage.13"));
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The prompt is switched off only when the box is ticked; either way setVisible(false)
        // then unregisters the dialog.
        if (isDontShowAgain())
        {
          application.getNetworkHandler().setShowPrompt(label, false);
        }
        setVisible(false);
      }
    });
    messagePanel.setLayout(messageLayout);
    messagePanel.setBorder(compoundBorder);
    messageScroll.setBorder(null);
    // Temporary colour; the Application constructor sets the real background afterwards.
    contentPanel.setBackground(Color.red);
    bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    buttonPanel.setOpaque(false);
    closeButton.setFocusPainted(false);
    closeButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    closeButton.setText(StringResources.getText("crew.HelperMessage.15"));
    closeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        closeButton_actionPerformed(e);
      }
    });
    checkPanel.setOpaque(false);

    // Layout: the message area is in the centre and the bottom bar is south. The bar holds the
    // editor button west, the checkbox centre and OK east. Inside the message panel the text
    // scroll is centred and the topic list sits south.
    this.getContentPane().add(contentPanel);
    contentPanel.add(bottomPanel, BorderLayout.SOUTH);
    buttonPanel.add(okButton);
    bottomPanel.add(buttonPanel, BorderLayout.EAST);
    contentPanel.add(messagePanel);
    messagePanel.add(messageScroll, BorderLayout.CENTER);
    messageScroll.getViewport().add(messageText);
    messagePanel.add(listPanel, BorderLayout.SOUTH);
    // BorderLayout's south slot uses only the height, so the list area is 74 pixels tall.
    listPanel.setPreferredSize(new Dimension(0, 74));
    listPanel.setLayout(new BorderLayout());
    listPanel.add(listLabel, BorderLayout.NORTH);
    listLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    listLabel.setText(StringResources.getText("crew.HelperMessage.17"));
    listScroll.setViewportView(topicList);
    topicList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        openSelectedLink(e);
      }
    });
    topicList.setFont(new Font("Dialog", Font.PLAIN, 11));
    listPanel.add(listScroll);
    bottomPanel.add(dontShowCheck, BorderLayout.CENTER);
    bottomPanel.add(checkPanel, BorderLayout.WEST);
    checkPanel.add(closeButton);
  }

  private void openSelectedLink(ListSelectionEvent e)
  {
    // Skips the intermediate events of a drag or click so a selection opens its target once.
    if (e.getValueIsAdjusting()) return;
    Link link = (Link) topicList.getSelectedValue();
    new URLLauncher(owner).open(link.target);
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    // Resets the scroll after the first real paint, when the wrapped text has been laid out.
    if (!shown) messageScroll.getVerticalScrollBar().setValue(0);
    shown = true;
  }

  public boolean isDontShowAgain()
  {
    return dontShowCheck.isSelected();
  }

  public void setDontShowVisible(boolean value)
  {
    dontShowCheck.setVisible(value);
  }

  public void closeButton_actionPerformed(ActionEvent actionEvent)
  {
    HelperEditorDialog dialog = new HelperEditorDialog(owner, application);
    dialog.setVisible(true);
  }

  public void setCloseButtonVisible(boolean value)
  {
    closeButton.setVisible(value);
  }

  /**
   * Hiding unregisters the dialog first. Showing does not register it, because HelperManager adds
   * it before calling this. For a modal dialog, super.setVisible(true) blocks until it is hidden.
   */
  public void setVisible(boolean c)
  {
    if (!c) manager.removeDialog(this);
    super.setVisible(c);
  }

  boolean matchesLabel(String key)
  {
    // Case-insensitive, so "Intro" and "intro" count as the same open dialog.
    return label.equalsIgnoreCase(key);
  }

  /**
   * One topic entry; JList shows its title through toString.
   */
  private class Link
  {
    String title;
    String target;

    public Link(String data)
    {
      // Splits at the first "=", so "Guide=a=b" gives title "Guide" and target "a=b"; a token with
      // no "=" keeps a null target.
      int pos = data.indexOf("=");
      if (pos == -1)
      {
        title = data;
      }
      else
      {
        title = data.substring(0, pos);
        target = data.substring(pos + 1);
      }
    }

    public String toString()
    {
      return title;
    }
  }
}
