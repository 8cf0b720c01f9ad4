/*
 * Modal wizard that takes a user through buying, upgrading or reactivating, one screen at a time
 * in a card layout. Each screen fires a property change when the user finishes it, and a handler
 * here picks the next card. On open, the dialog listens to the shared job manager and starts a
 * blinker that flashes every screen's status colour. After a short delay it starts a job that
 * loads system prefs, unless they are already loaded. Job events become status text on all
 * screens, and this dialog's finished job triggers a delayed refresh of every screen. A stack of
 * shown card keys drives Back.
 */
package app.email;

import app.browser.config.FtpSettings;
import app.license.EmailSettings;
import app.license.MailAccount;
import app.license.MailSender;
import app.license.MailTask;
import app.license.Settings;
import app.license.WindowUtil;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import app.ftp.job.FileEvent;
import app.ftp.job.FtpException;
import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;
import app.ftp.job.FtpTask;
import app.ftp.job.SessionListener;
import py3d.app.Application;

public class CatalogDialog
    extends JDialog implements SessionListener {

  /**
   * Tags the jobs this dialog starts, so onJobFinished can tell them apart from other jobs on the
   * shared manager.
   */
  private int ownerId = this.hashCode();
  private Frame ownerFrame;
  private Application context;
  private OrderController purchaseState;
  private FtpJobManager connection;
  private Blinker blinker = new Blinker();
  /**
   * Card keys in the order they were shown. Every showPanel pushes a key, including the first
   * screen a launcher picks, and goBack pops from the end.
   */
  private Vector panelHistory = new Vector();

  // Screens
  private BasePanel[] panels;
  /**
   * Holds every screen as a card. The transparent cover card is added first, so CardLayout shows
   * it until a screen is chosen.
   */
  private JPanel cardPanel = new JPanel();
  private CardLayout cardLayout = new CardLayout();
  private PurchasePanel newPurchasePanel;
  private ExistingPurchasePanel upgradeTypePanel;
  private UpgradePanel upgradePanel;
  private CreditCardPanel creditCardPanel;
  private ShippingPanel shipAddressPanel;
  private VerifyOrderPanel verifyPanel;
  private PurchasePanel2 processOrderPanel;
  private ActivationPanel receiptPanel;
  private ReactivationPanel reactivatePanel;
  private GroupInstallPanel pptGroupNamePanel;
  private JPanel coverPanel = new JPanel();

  /**
   * One shot, 500 ms after its job finishes, so panels refresh from the new prefs on the Swing
   * thread.
   */
  private Timer refreshTimer = new Timer(500, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				refreshPanels();
		}
  });

  /**
   * One shot, 100 ms after the window opens, so the connection starts only after the listener and
   * blinker are in place.
   */
  private Timer connectTimer = new Timer(100, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				startConnection();
		}
  });

  public static String getCatalogVersion() {
    return "Catalog.06";
  }

  /**
   * Builds no screens and no order state.
   */
  public CatalogDialog() {
    super(new Frame(), "Catalog", false);
  }

  public CatalogDialog(Frame owner, Application context) {
    super(owner, "Upgrade & Plug-In Catalog", true);
    try {
      this.ownerFrame = owner;
      this.context = context;
      this.connection = context.getScheduler();
      this.purchaseState = new OrderController(this);
      // Both timers fire once per start, so each start schedules exactly one call.
      refreshTimer.setRepeats(false);
      connectTimer.setRepeats(false);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      buildLayout();
      // Filled only after buildLayout has created the screens. The broadcast loops and the open
      // and close hooks walk all ten entries.
      panels = new BasePanel[10];
      panels[0] = newPurchasePanel;
      panels[1] = upgradeTypePanel;
      panels[2] = upgradePanel;
      panels[3] = creditCardPanel;
      panels[4] = shipAddressPanel;
      panels[5] = verifyPanel;
      panels[6] = processOrderPanel;
      panels[7] = receiptPanel;
      panels[8] = reactivatePanel;
      panels[9] = pptGroupNamePanel;

      WindowUtil.centerOnOwner(owner, this);
      cardPanel.setBackground(context.getDialogs().getBaseColor());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void buildLayout() throws Exception {
    this.setSize(new Dimension(650, 500));
    cardPanel.setLayout(cardLayout);
    newPurchasePanel = new PurchasePanel(this);
    upgradeTypePanel = new ExistingPurchasePanel(this);
    upgradePanel = new UpgradePanel(this);
    creditCardPanel = new CreditCardPanel(this);
    shipAddressPanel = new ShippingPanel(this);
    verifyPanel = new VerifyOrderPanel(this);
    processOrderPanel = new PurchasePanel2(this);
    receiptPanel = new ActivationPanel(this);
    reactivatePanel = new ReactivationPanel(this);
    pptGroupNamePanel = new GroupInstallPanel(this);

    // Each screen reports its outcome as a property change, and the matching handler below decides
    // which card comes next.
    newPurchasePanel.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
				onNewPurchase(e);
		}
    });
    upgradeTypePanel.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
				onUpgradeChoice(e);
		}
    });
    upgradePanel.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
				onUpgradePurchase(e);
		}
    });
    reactivatePanel.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
				onReactivationDone(e);
		}
    });
    creditCardPanel.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
				onCreditCardInput(e);
		}
    });
    shipAddressPanel.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
				onShipAddressInput(e);
		}
    });
    processOrderPanel.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
				onProcessOrder(e);
		}
    });
    pptGroupNamePanel.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
				onPptGroupInput(e);
		}
    });

    receiptPanel.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
				onReceiptEvent(e);
		}
    });

    verifyPanel.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
				onVerifyInput(e);
		}
    });

    coverPanel.setOpaque(false);

    getContentPane().add(cardPanel);
    cardPanel.add(coverPanel, "cover");
    cardPanel.add(newPurchasePanel, "newPurchasePanel");
    cardPanel.add(upgradeTypePanel, "upgradeTypePanel");
    cardPanel.add(upgradePanel, "upgradePanel");
    cardPanel.add(creditCardPanel, "creditCardPanel");
    cardPanel.add(shipAddressPanel, "shipAddressPanel");
    cardPanel.add(verifyPanel, "verifyPanel");
    cardPanel.add(processOrderPanel, "processOrderPanel");
    cardPanel.add(receiptPanel, "receiptPanel");
    cardPanel.add(reactivatePanel, "reactivatePanel");
    cardPanel.add(pptGroupNamePanel, "pptGroupNamePanel");

    // windowOpened starts the session and windowClosing tears it down. closeDialog runs the same
    // teardown by hand.
    this.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
				onWindowClosing(e);
		}

		public void windowOpened(WindowEvent e) {
				onWindowOpened(e);
		}
    });
  }

  public void onInstallationApproved(FileEvent e) {
  }

  /**
   * Only a job carrying this dialog's ownerId schedules the refresh, but any finished job clears
   * the status text on every screen.
   */
  public void onJobFinished(FileEvent e) {
	if (e.matchesSourceSize(ownerId)) {
			refreshTimer.start();
	}
	broadcastMessage(null);
  }

  /**
   * Shows the job's error on every screen through setMessage. A null error becomes empty text.
   */
  public void onJobAborted (FileEvent e){
	  broadcastText (e.getErrorMessage());
  }
  
  public void onTaskStarted(FileEvent e) {
    // For example, a task whose message text is Loading shows One moment., three spaces, then
    // Loading.
    broadcastMessage("One moment.   " + e.getMessageText());
  }

  public void onFileProgress(FileEvent e) {
  }

  public void onInstallationStatus(FileEvent e) {
  }

  public void onTaskFinished(FileEvent e) {
  }

  public void onJobStarted(FileEvent e) {
  }

  public void onConnectionStatus(FileEvent e) {
  }

  public void onInstallationBanned(FileEvent e) {
  }

  /**
   * Hiding a dialog does not fire windowClosing, so the teardown runs here first: screens closed,
   * listener removed, session logged off and blinker stopped.
   */
  private void closeDialog() {
	  onWindowClosing (null);
	  setVisible(false);
  }
  
  private void onWindowClosing(WindowEvent e) {
    for (int i = 0; i < panels.length; i++) {
      panels[i].onClose();
    }
    connection.removeListener(this);
    connection.logoffNow();
    blinker.stop();
  }

  /**
   * The listener is added before connectTimer fires, so events from the job that startConnection
   * launches reach this dialog.
   */
  private void onWindowOpened(WindowEvent e) {
    connection.addListener(this);
    blinker.start();
    for (int i = 0; i < panels.length; i++) {
      panels[i].onOpen();
    }
    connectTimer.start();
  }

  private void showPanel(String key) {
    panelHistory.add(key);
    cardLayout.show(cardPanel, key);
  }

  /**
   * Worked case: history [a, b, c] drops c, reads b, drops b, then showPanel(b) pushes b back,
   * leaving [a, b] with b shown. With fewer than two entries there is nothing to return to, so the
   * call does nothing.
   */
  private void goBack() {
    if (panelHistory.size() < 2) {
      return;
    }
    panelHistory.remove(panelHistory.size() - 1);
    String key = (String) panelHistory.lastElement();
    panelHistory.remove(panelHistory.size() - 1);
    showPanel(key);
  }

  /**
   * Null clears the text. The same string goes to every screen, whichever one is showing.
   */
  private void broadcastMessage(String text) {
    if (text == null) {
      text = "";
    }
    for (int i = 0; i < panels.length; i++) {
      panels[i].setMessageText(text);
    }
  }

  private void broadcastText(String text) {
	    if (text == null) {
	      text = "";
	    }
	    for (int i = 0; i < panels.length; i++) {
	      panels[i].setMessage(text);
	    }
  }
  
  /**
   * Hands the manager's system prefs to the order state before the screens refresh, so each screen
   * reads the updated state.
   */
  private void refreshPanels() {
    purchaseState.setSystemPrefs(connection.getSystemPrefs());

    for (int i = 0; i < panels.length; i++) {
      panels[i].refresh();
    }
    repaint();
  }

  /**
   * If prefs are already loaded, no job is needed and the screens refresh at once. Otherwise it
   * starts a job with a status task followed by a size task. That job's finish comes back through
   * onJobFinished and refreshTimer.
   */
  private void startConnection() {
    if (connection.getSystemPrefs() != null) {
      refreshPanels();
      return;
    }
    try {
      FtpJob job = new FtpJob(ownerId, connection);
      job.addTask(FtpTask.createStatusTask(connection,
                                           "Connecting to a Brightfield server...",
                                           false));
      job.addTask(FtpTask.createSizeTask(connection));
      job.start();
    }
    catch (FtpException ex) {
      // If the job cannot be created or started, the user is told and the dialog closes with the
      // full teardown.
      JOptionPane.showMessageDialog(ownerFrame,
                                    "Currently busy.... Try again in a few minutes.");
      closeDialog();
    }
  }

  /////////////////Transitions

  private void onNewPurchase(PropertyChangeEvent e) {
    // Group purchases collect a group name first, and other purchases go straight to card entry.
    // The property name is matched without regard to case.
    if (e.getPropertyName().equalsIgnoreCase("Purchase")) {
      if (purchaseState.isGroupPurchase()) {
        showPanel("pptGroupNamePanel");
      }
      else {
        showPanel("creditCardPanel");
      }
    }
  }

  private void onUpgradeChoice(PropertyChangeEvent e) {
    if (e.getPropertyName().equalsIgnoreCase("UserChoice")) {
      showPanel("upgradePanel");
    }
  }

  /**
   * Same routing as onNewPurchase, for a purchase made from the upgrade screen.
   */
  private void onUpgradePurchase(PropertyChangeEvent e) {

    if (e.getPropertyName().equalsIgnoreCase("Purchase")) {

      if (purchaseState.isGroupPurchase()) {
        showPanel("pptGroupNamePanel");
      }
      else {
        showPanel("creditCardPanel");
      }
    }

  }

  /**
   * Back and Continue are checked separately, but only one value arrives per event. Continue skips
   * the shipping screen when the order needs no ship address.
   */
  private void onCreditCardInput(PropertyChangeEvent e) {
    if (e.getPropertyName().equalsIgnoreCase("UserInput")) {
      String userInput = (String) e.getNewValue();
      if (userInput.equalsIgnoreCase("btnBack")) {
        goBack();
      }
      if (userInput.equalsIgnoreCase("btnContinue")) {
        if (purchaseState.needsShipAddress()) {
          showPanel("shipAddressPanel");
        }
        else {
          showPanel("verifyPanel");
        }
      }
    }
  }

  private void onShipAddressInput(PropertyChangeEvent e) {
    if (e.getPropertyName().equalsIgnoreCase("UserInput")) {
      String userInput = (String) e.getNewValue();
      if (userInput.equalsIgnoreCase("btnBack")) {
        goBack();
      }
      if (userInput.equalsIgnoreCase("btnContinue")) {

        showPanel("verifyPanel");
      }
    }
  }

  private void onVerifyInput(PropertyChangeEvent e) {
    if (e.getPropertyName().equalsIgnoreCase("UserInput")) {
      String userInput = (String) e.getNewValue();
      if (userInput.equalsIgnoreCase("btnBack")) {
        goBack();
      }
      if (userInput.equalsIgnoreCase("btnContinue")) {
        showPanel("processOrderPanel");
      }
    }
  }

  /**
   * After the group screen, the flow rejoins the normal path at card entry.
   */
  private void onPptGroupInput(PropertyChangeEvent e) {
    if (e.getPropertyName().equalsIgnoreCase("UserInput")) {
      String userInput = (String) e.getNewValue();
      if (userInput.equalsIgnoreCase("btnBack")) {
        goBack();
      }
      if (userInput.equalsIgnoreCase("btnContinue")) {
        showPanel("creditCardPanel");
      }
    }
  }

  /**
   * A failed order returns to the screen shown before processing. A completed one is mailed first
   * and only then shows the receipt.
   */
  private void onProcessOrder(PropertyChangeEvent e) {
    if (e.getPropertyName().equalsIgnoreCase("Purchase")) {
      String msg = (String) e.getNewValue();
      if (msg.equalsIgnoreCase("failed")) {
        goBack();
      }
      if (msg.equalsIgnoreCase("completed")) {
        sendOrderEmail();
        showPanel("receiptPanel");
      }
    }
  }

  /**
   * Mails the completed order to the order desk's mail account of the settings file, through the
   * mail service its [EmailService] section names; the customer's address is the reply-to.
   */
  private void sendOrderEmail() {
    // The account takes its server from the login's store and its user from the login's master
    // user. The password joins a settings value with the login's master password.
    FtpSettings login = connection.getLogin();
    MailAccount account = new MailAccount();
    account.server = new EmailSettings(login.getStore());
    account.user = login.getMailMasterUser();
    account.password = connection.getSettings().getMailPassword() + login.getMailMasterPassword();
    Settings mail = new Settings();
    mail.setName(login.getMailMasterUser());
    mail.setDescription(login.getMailMasterUser());
    mail.setVersion("3D Online Catalog Purchase");
    mail.setCopyright(new OrderEmail(context, this).toString());
    mail.setUrl(getPaymentInfo().getEmail());
    new MailSender(account, new MailTask()).send(mail);
  }

  private void onReceiptEvent(PropertyChangeEvent e) {
  }

  /**
   * Reactivation shows no receipt. On completion the dialog tears down and closes.
   */
  private void onReactivationDone(PropertyChangeEvent e) {
    if (e.getPropertyName().equalsIgnoreCase("Reactivation")) {
      String msg = (String) e.getNewValue();
      if (msg.equalsIgnoreCase("completed")) {
        closeDialog();
      }
    }
  }

  ////// Helper Accessors

  public Application getContext() {
    return context;
  }

  Frame getOwnerFrame() {
    return ownerFrame;
  }

  OrderController getPurchaseState() {
    return purchaseState;
  }

  /**
   * Card details come from the card screen, and the shipping screen also reads them when it is
   * shown.
   */
  app.license.CreditCardPanel getPaymentInfo() {
    return creditCardPanel.getCardInfo();
  }

  app.license.CreditCardPanel getShipAddressForm() {
    return shipAddressPanel.getAddressForm();
  }

  String getOrderStatus() {
    return processOrderPanel.getInvoiceNumber();
  }

  String getGroupName() {
    return pptGroupNamePanel.getGroupName();
  }

  String getGroupCode() {
    return pptGroupNamePanel.getPassword();
  }

  int getGroupCount() {
    return pptGroupNamePanel.getSelectedGroupSize();
  }

  /**
   * Ready once the manager holds account prefs. Null means they are not loaded yet.
   */
  public boolean isSessionReady() {
    if (connection.getAccountPrefs() != null) {
      return true;
    }
    return false;
  }

  //////////////////// Nested Classes

  private class Blinker
      implements ActionListener {

    /**
     * Repeating 500 ms timer. Each tick swaps black and red and sends the colour to every screen
     * as its pending foreground, so one full flash takes a second.
     */
    private Timer timer = new Timer(500, this);
    private Color currentColor = Color.black;

    public Blinker() {
      timer.setRepeats(true);
    }

    public void actionPerformed(ActionEvent e) {
      // An identity comparison is enough here, because only these two Color constants are ever
      // assigned.
      if (currentColor == Color.black) {
        currentColor = Color.red;
      }
      else {
        currentColor = Color.black;
      }
      for (int i = 0; i < panels.length; i++) {
        panels[i].setMessageColor(currentColor);
      }
    }

    public void start() {
      timer.start();
    }

    public void stop() {
      timer.stop();
    }

  }

  /////////////////launcher

  public static void showUpgradeTypeDialog(Frame owner, Application context) {
    // The context's dialogs are told about the open first, and about the close only after the loop
    // sees the dialog hidden. The loop polls every 100 ms and ignores interrupts.
    context.getDialogs().onOpen();
    CatalogDialog dialog = new CatalogDialog(owner, context);
    // showPanel pushes this first key, so goBack can later return to it.
    dialog.showPanel("upgradeTypePanel");
    dialog.setVisible(true);
    while (dialog.isVisible()) {
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException ex) {
      }
    }
    context.getDialogs().onClose();
  }

  public static void showUpgradeDialog(Frame owner, Application context) {
    // Same pattern, starting on the upgrade screen.
    context.getDialogs().onOpen();
    CatalogDialog dialog = new CatalogDialog(owner, context);
    dialog.showPanel("upgradePanel");
    dialog.setVisible(true);
    while (dialog.isVisible()) {
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException ex) {
      }
    }
    context.getDialogs().onClose();
  }

  public static void showReactivateDialog(Frame owner, Application context) {
    // Same pattern, starting on the reactivation screen.
    context.getDialogs().onOpen();
    CatalogDialog dialog = new CatalogDialog(owner, context);
    dialog.showPanel("reactivatePanel");
    dialog.setVisible(true);
    while (dialog.isVisible()) {
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException ex) {
      }
    }
    context.getDialogs().onClose();
  }

  public static void showNewPurchaseDialog(Frame owner, Application context) {
    // Same pattern, starting on the new purchase screen.
    context.getDialogs().onOpen();
    CatalogDialog dialog = new CatalogDialog(owner, context);
    dialog.showPanel("newPurchasePanel");

    dialog.setVisible(true);
    while (dialog.isVisible()) {
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException ex) {
      }
    }
    context.getDialogs().onClose();
  }

}
