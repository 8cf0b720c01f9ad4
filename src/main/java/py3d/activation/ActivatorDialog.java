/*
 * A modal Swing wizard that takes the user through licensing the application. The user picks a
 * path, enters a serial or account, the server is contacted through job-based sessions, and the
 * outcome is written to the license settings. Pages are cards in one CardLayout: showPageDelayed
 * and goBack switch them on a later timer tick and keep a back-history stack, while showPage calls
 * each page's onLeave and onEnter hooks. Next dispatches on the current page, and network steps
 * run as FtpJob objects tagged with per-dialog ids whose SessionListener callbacks pick the
 * following step. The public show* methods rely on the session and settings that only the
 * Frame/Application constructor sets.
 */
package py3d.activation;

import app.ftp.job.FileEvent;
import app.ftp.job.FtpException;
import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;
import app.ftp.job.FtpPrivilegeList;
import app.ftp.job.FtpTask;
import app.ftp.job.SessionListener;
import app.ftp.job.BlockList;
import app.browser.BrowserOpener;
import app.browser.config.Account;
import app.license.Checksum;
import app.license.FileUtil;
import app.license.IniFile;
import app.license.WindowUtil;
import app.license.HardwareInfo;
import app.license.MacAddressReader;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import app.ui.widgets.FlashLabel;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.Preferences;
import py3d.app.StringResources;
import app.email.CatalogDialog;
import py3d.settings.AppConstants;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * Registers itself as a SessionListener in the Frame/Application constructor and unregisters in
 * closeDialog, so job callbacks stop reaching it once the dialog is closed through that method.
 */
public class ActivatorDialog extends JDialog
  implements SessionListener
{
  /**
   * Job ids are offset from this dialog's hashCode. Two dialogs sharing one session then
   * tell their jobs apart, and onJobFinished/onJobAborted react only to jobs started here. The four ids
   * must stay distinct.
   */
  private int stateActivate = hashCode()+1;
  private int stateInstall = hashCode()+2;
  private int stateRegister = hashCode()+3;
  private int stateOffline = hashCode()+4;

  // id returned for the abort task of the plugin install job
  private long pendingStep = -1;
  private final int stepStart = 0;
  private final int stepFinish = 1;
  private final int stepRetry = 2;
  private final int stepDone = 3;
  int daysValid = 365;

  /**
   * Owner for the message boxes; set only by the Frame/Application constructor, otherwise null.
   */
  private Frame parentFrame = null;
  Application appContext = null;
  /**
   * When true the user may leave without activating: closing the window, cancelling or failing
   * then marks the license restricted. When false, Cancel closes directly and a declined serial
   * retry in registerSerial returns 3.
   */
  private boolean canSkip = true;
	private FtpJobManager session = null;
	private LicenseManager settings = null;
	private Preferences preferences = null;

  private BasePanel currentPage = null;
  /**
   * Back-navigation stack; the last element is the page Back returns to. Only pages whose isReady
   * returned true when they were left are pushed.
   */
  private Vector pageHistory = new Vector();

  /**
   * Count of rejected serial entries in checkEntryAllowed; a second rejection ends the process, so
   * it never goes past 1 while running.
   */
  private int failedAttempts = 0;

  private MainSelectionPanel choicePage;
  private ActivationPanel serialPage;
  private DirViewerSetupPanel productPage;
  private ActivationSuccessPanel installPage;
  private MessagePanel messagePage;
  private ComputerChangedPanel introPage;
  private OnlineValidationPanel infoPage;
  private SerialNumberPanel namePage;
  private ProgressPanel logPage;
  private NewAccountPanel connectPage;
  private NewAccountInfoPanel verifyPage;
  private ComputerInfoPanel pluginPage;
  private DeauthorizePanel registrationPage;
  
  /**
   * Its text doubles as state: whenever it equals the Exit string, onNextClicked closes the dialog
   * whatever page is shown.
   */
  private AntialiasedButton nextButton = new AntialiasedButton();	
  private AntialiasedButton backButton = new AntialiasedButton();
  private AntialiasedButton cancelButton = new AntialiasedButton();
  private JPanel spacerPanel = new JPanel();
  private TextLabel titleLabel = new TextLabel();
  private PaddedTextArea messageArea = new PaddedTextArea();
  private FlashLabel headerLabel = new FlashLabel();
  /**
   * The two layouts for northPanel and contentPanel come from layout.StretchFlowLayout.
   */
  private layout.StretchFlowLayout buttonLayoutA = new layout.StretchFlowLayout();
  private JPanel contentPanel = new JPanel();
  private layout.StretchFlowLayout buttonLayoutB = new layout.StretchFlowLayout();
  private Border emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);
  private JPanel northPanel = new JPanel();
  private CardLayout cardLayout = new CardLayout();
  private JPanel cardPanel = new JPanel();
  private JPanel rightButtons = new JPanel();
  private JPanel leftButtons = new JPanel();
  private BorderLayout bottomLayout = new BorderLayout();
  private JPanel bottomPanel = new JPanel();
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel mainPanel = new JPanel();
  
	/**
	 * Set only by showConnect and cleared by the other entry points; while true, onSerialValid
	 * stops after opening the browser and does not register a serial.
	 */
	private boolean isBusy = false;
  
  /**
   * Every 500 ms swaps Next between red bold and black plain. The reference comparison with
   * Color.black works because setBlinking(false) and setNextEnabled(true) assign that same
   * constant. Starting from black, Next turns red at 500 ms and back to black at 1000 ms.
   */
  private Timer blinkTimer = new Timer(500, new ActionListener()
  {
    @Override
	public void actionPerformed(ActionEvent event)
    {
      if(nextButton.getForeground() == Color.black)
      {
        nextButton.setForeground(Color.red);
        nextButton.setFont(new Font("Dialog", Font.BOLD, 12));
      }
      else
      {
        nextButton.setForeground(Color.black);
        nextButton.setFont(new Font("Dialog", Font.PLAIN, 12));
      }
    }
  });  
  
  /**
   * Sizes the dialog to 625 by 600, centres it on the given frame and binds Next and Cancel to the
   * root pane through WindowUtil; session, settings and preferences are left null.
   */
  public ActivatorDialog(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);

    // Any exception while building is printed and swallowed, so the constructor itself never
    // throws.
    try
    {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      buildUi();
      setSize(new Dimension(625, 600));

      WindowUtil.centerOnParent(frame, this);
      WindowUtil.bindButtons(getRootPane(), nextButton, cancelButton);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
	
	/**
	 * Creates every page with its no-argument constructor, without an owner dialog, then lays them
	 * out; parentFrame, appContext, session and settings stay null.
	 */
	public ActivatorDialog()
	{
    try
    {
      choicePage = new MainSelectionPanel();
      serialPage = new ActivationPanel();
      productPage = new DirViewerSetupPanel();
      installPage = new ActivationSuccessPanel();
      messagePage = new MessagePanel();
      introPage = new ComputerChangedPanel();
      infoPage = new OnlineValidationPanel();
      namePage	= new SerialNumberPanel();
      logPage = new ProgressPanel();
      connectPage = new NewAccountPanel();
      verifyPage = new NewAccountInfoPanel();
      pluginPage = new ComputerInfoPanel();
      registrationPage = new DeauthorizePanel();

      buildUi();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
	}

	/**
	 * Takes the license manager, preferences and job session from the Application, creates each
	 * page with this dialog as its owner, then lays out the UI.
	 */
	public ActivatorDialog(Frame frame, Application app)
  {
    super(frame, StringResources.getText("Activator.11"), true);

    try
    {
      parentFrame = frame;
      appContext = app;
      settings = app.getUpdater();
      preferences = app.getNetworkHandler();
			session = app.getScheduler();
			choicePage = new MainSelectionPanel(this);
			serialPage = new ActivationPanel(this);
			productPage = new DirViewerSetupPanel(this);
			installPage = new ActivationSuccessPanel(this);
			messagePage = new MessagePanel();
			introPage = new ComputerChangedPanel(this);
			infoPage = new OnlineValidationPanel(this);
			namePage	= new SerialNumberPanel(this);
			logPage = new ProgressPanel(this);
			pluginPage = new ComputerInfoPanel(this);
			connectPage = new NewAccountPanel(this);
			verifyPage = new NewAccountInfoPanel(this);
			registrationPage = new DeauthorizePanel(this);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

      buildUi();

      // Replaces the orange backgrounds set in buildUi, so these lines must run after buildUi.
      bottomPanel.setBackground(app.getDialogs().getBaseColor());
      contentPanel.setBackground(app.getDialogs().getBaseColor());

			blinkTimer.setRepeats(true);
			// With a stored install date, the serial-number page is preset with the saved serial
			// prefix; otherwise it gets null.
			if(settings.hasInstallDate())
			{
				namePage.setProductCode(settings.getSerialPrefix());
			}
			else
			{
				namePage.setProductCode(null);
			}

      setSize(new Dimension(625, 600));

      WindowUtil.centerOnParent(frame, this);
      WindowUtil.bindButtons(getRootPane(), nextButton, cancelButton);
			// Registered last, after every page exists.
			session.addListener(this);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Nests the panels: mainPanel holds cardPanel in the centre. Above it sits northPanel with the
   * title, header and message area, and below it bottomPanel with Cancel on the west and Back and
   * Next on the east. Each page is added to cardPanel under its getHexId value.
   */
  private void buildUi() throws Exception
  {
    messageArea.setBorder(null);
    mainPanel.setLayout(mainLayout);
    mainPanel.setBackground(Color.lightGray);
    mainPanel.setOpaque(false);
    titleLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText(StringResources.getText("Activator.13") + 7 + StringResources.getText("Activator.14"));
    messageArea.setBackground(Color.lightGray);
    messageArea.setFont(new Font("Dialog", Font.PLAIN, 12));
    messageArea.setOpaque(false);
    messageArea.setEditable(false);
    messageArea.setMargin(new Insets(5, 5, 5, 5));
    messageArea.setLineWrap(true);
    messageArea.setWrapStyleWord(true);
    headerLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    headerLabel.setForeground(Color.red);
    headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
    headerLabel.setText(StringResources.getText("Activator.17"));
    nextButton.addActionListener(new ActionListener()
    {
			@Override
			public void actionPerformed(ActionEvent event)
      {
        onNextClicked(event);
      }
    });
    nextButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    nextButton.setPreferredSize(new Dimension(150, 23));
    nextButton.setText(StringResources.getText("Activator.19"));
    northPanel.setLayout(buttonLayoutB);
    northPanel.setBorder(emptyBorder);
    // Orange is a placeholder background that the Application constructor overwrites with the base
    // colour.
    contentPanel.setBackground(Color.orange);
    contentPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    contentPanel.setLayout(buttonLayoutA);
    cardPanel.setLayout(cardLayout);
    bottomPanel.setLayout(bottomLayout);
    spacerPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    spacerPanel.setOpaque(false);
    spacerPanel.setPreferredSize(new Dimension(3, 3));
    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    cancelButton.setPreferredSize(new Dimension(150, 23));
    cancelButton.setText(StringResources.getText("common.Cancel"));
    cancelButton.addActionListener(new ActionListener()
    {
			@Override
			public void actionPerformed(ActionEvent event)
      {
        onCancelClicked(event);
      }
    });
    backButton.setPreferredSize(new Dimension(150, 23));
    backButton.setText(StringResources.getText("Activator.22"));
    backButton.addActionListener(new ActionListener()
    {
			@Override
			public void actionPerformed(ActionEvent event)
      {
        onBackClicked(event);
      }
    });
    bottomPanel.setBackground(Color.orange);
    bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    leftButtons.setOpaque(false);
    rightButtons.setOpaque(false);
    serialPage.setOpaque(false);
    cardPanel.setOpaque(false);
    northPanel.add(contentPanel, null);
    contentPanel.add(titleLabel, null);
    contentPanel.add(headerLabel, null);
    contentPanel.add(spacerPanel, null);
    contentPanel.add(messageArea, null);
    leftButtons.add(cancelButton, null);
    rightButtons.add(backButton, null);
    rightButtons.add(nextButton, null);
    mainPanel.add(cardPanel, BorderLayout.CENTER);
    mainPanel.add(northPanel, BorderLayout.NORTH);
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add(leftButtons, BorderLayout.WEST);
    bottomPanel.add(rightButtons, BorderLayout.EAST);
    // showPage passes the same getHexId key to cardLayout.show, so each page must report an id
    // distinct from the others or cards would be replaced.
    cardPanel.add(serialPage, serialPage.getHexId());
    cardPanel.add(choicePage, choicePage.getHexId());
    cardPanel.add(installPage, installPage.getHexId());
    cardPanel.add(messagePage, messagePage.getHexId());
    cardPanel.add(introPage, introPage.getHexId());
    cardPanel.add(infoPage, infoPage.getHexId());
    cardPanel.add(namePage, namePage.getHexId());
    cardPanel.add(logPage, logPage.getHexId());
    cardPanel.add(connectPage, connectPage.getHexId());
    cardPanel.add(verifyPage, verifyPage.getHexId());
    cardPanel.add(pluginPage, pluginPage.getHexId());
    cardPanel.add(productPage, productPage.getHexId());
    cardPanel.add(registrationPage, registrationPage.getHexId());
    getContentPane().add(mainPanel, BorderLayout.CENTER);
  }

  /**
   * Hides the dialog rather than disposing it. Unregistering first means late job events no longer
   * reach these handlers.
   */
  private void closeDialog()
	{
		session.removeListener(this);
		setVisible(false);
	}

  /**
   * The order matters: blinking stops, the old page gets onLeave before the card switches, and
   * Back is enabled only when history is non-empty. RefreshDelay then repaints and calls onEnter
   * 500 ms later.
   */
  private void showPage(BasePanel panel)
  {
    setBlinking(false);
    if(currentPage != null)
    {
      currentPage.onLeave();
    }
    cardLayout.show(cardPanel, panel.getHexId());
    currentPage = panel;
    backButton.setEnabled(!pageHistory.isEmpty());
    new RefreshDelay();
  }

  /**
   * A one-shot 1 ms Swing timer defers the switch until the current event handler has returned.
   * Example: on choicePage (ready), moving to serialPage pushes choicePage, so history becomes
   * [choicePage] and Back is enabled.
   */
  private void showPageDelayed(final BasePanel panel)
  {
    Timer timer = new Timer(1, new ActionListener()
    {
			@Override
			public void actionPerformed(ActionEvent e)
      {
        if((currentPage != null) && currentPage.isReady())
        {
          pageHistory.addElement(currentPage);
        }
        showPage(panel);
      }
    });
    timer.setRepeats(false);
    timer.start();
  }

  /**
   * Returns at once with an empty history. Otherwise the last page is popped on the timer tick and
   * shown without pushing the page being left, so repeated Back presses walk the stack down.
   */
  private void goBack()
  {
    if(pageHistory.isEmpty())
    {
      return;
    }
    Timer timer = new Timer(1, new ActionListener()
    {
			@Override
			public void actionPerformed(ActionEvent e)
      {
        BasePanel page = (BasePanel)pageHistory.lastElement();
        pageHistory.removeElementAt(pageHistory.size() - 1);
        showPage(page);
      }
    });
    timer.setRepeats(false);
    timer.start();
  }

  /**
   * Final success screen: Back and Cancel are hidden and Next becomes Exit, so the next click
   * closes the dialog.
   */
  private void showInstallStep()
  {
    Timer timer = new Timer(1, new ActionListener()
    {
			@Override
			public void actionPerformed(ActionEvent e)
      {
        installPage.showActivationMode(appContext, true);
        showPageDelayed(installPage);
        headerLabel.setText(StringResources.getText("Activator.3"));
        messageArea.setText(StringResources.getText("Activator.24"));
        backButton.setVisible(false);
        cancelButton.setVisible(false);
        nextButton.setText(StringResources.getText("common.Exit"));
        nextButton.setEnabled(true);
      }
    });
    timer.setRepeats(false);
    timer.start();
  }

  /**
   * isValid is true when called from completeActivation and handleSerialEntry, and false from
   * startInstallation; it is passed straight to showActivationMode.
   */
  private void showInstallPageFor(final boolean isValid)
  {
    Timer timer = new Timer(1, new ActionListener()
    {
			@Override
			public void actionPerformed(ActionEvent e)
      {
        installPage.showActivationMode(appContext, isValid);
        showPageDelayed(installPage);
        headerLabel.setText(StringResources.getText("Activator.26"));
        messageArea.setText(StringResources.getText("Activator.27"));
        backButton.setVisible(false);
        cancelButton.setVisible(false);
        nextButton.setText(StringResources.getText("common.Exit"));
        nextButton.setEnabled(true);
      }
    });
    timer.setRepeats(false);
    timer.start();
  }

  /**
   * Marks the license restricted before showing the message page; with Back and Cancel hidden,
   * Exit is the only way out.
   */
  private void showRetryPage()
  {
    Timer timer = new Timer(1, new ActionListener()
    {
			@Override
			public void actionPerformed(ActionEvent e)
      {
        settings.setRestricted(true);
        messageArea.setText(StringResources.getText("Activator.29"));
        messagePage.setMessage(StringResources.getText("Activator.30"));
        showPageDelayed(messagePage);
        headerLabel.setText(StringResources.getText("Activator.31"));
        nextButton.setText(StringResources.getText("common.Exit"));
        nextButton.setEnabled(true);
        backButton.setVisible(false);
        cancelButton.setVisible(false);
      }
    });
    timer.setRepeats(false);
    timer.start();
  }

	@Override
	public void onJobStarted(FileEvent fe)
  {
  }

	/**
	 * Routes each finished job by the job id it was started with: login, account check,
	 * registration list and plugin install respectively.
	 */
	@Override
	public void onJobFinished(FileEvent fe)
  {
    // Each id was given to the FtpJob constructor or startDefault that started the job; the
    // matching branch decides the next step. An event matching none of them is ignored.
    if(fe.matchesSourceSize(stateActivate))
    {
      // Passing false also moves on to showInstallStep.
      completeSetup(false);
    }
    else if(fe.matchesSourceSize(stateInstall))
    {
      processUserChoice();
    }
    else if(fe.matchesSourceSize(stateOffline))
    {
      completeActivation();
    }
    else if (fe.matchesSourceSize(stateRegister))
    {
      showInvalidMessage();
    }
  }

  /**
   * A login failure on the account-check job returns the user to connectPage, and the activate and
   * register jobs go to error pages. Any other event, including other errors of the stateInstall
   * job and every abort of the stateOffline job, falls through to logging, leaving only Back
   * enabled.
   */
  @Override
	public void onJobAborted(FileEvent fe)
  {
    if (fe.matchesSourceSize(stateInstall))
    {
      if(fe.getErrorCode() == FtpException.LOGIN_FAILED)
      {
        showPageDelayed(connectPage);
        return;
      }
    }
    else if(fe.matchesSourceSize(stateActivate))
    {
      showError(fe);
			return;
    }
    else if(fe.matchesSourceSize(stateRegister))
    {
      showError2(fe);
			return;
    }

    logPage.appendDetail(StringResources.getText("Activator.33") + fe.getErrorMessage());
    backButton.setEnabled(true);
    nextButton.setEnabled(false);
  }

	@Override
	public void onTaskStarted(FileEvent fe)
  {
    // Every task start is logged to the progress page, whatever job it belongs to.
    logPage.appendDetail(fe.getMessageText());
    if(fe.matchesSourceSize(stateRegister))
    {
      // When the registration job reaches the abort task whose id was saved in pendingStep, the
      // product key is dropped from the account prefs and a pending session is resumed.
      if(fe.matchesFileSize(pendingStep) == true)
      {
        clearTasks();
        session.resumeIfPending();
      }
    }
  }

	@Override
	public void onInstallationStatus(FileEvent fe)
  {
  }

	@Override
	public void onTaskFinished(FileEvent fe)
  {
  }

	@Override
	public void onFileProgress(FileEvent fe)
  {
  }

	@Override
	public void onInstallationApproved(FileEvent fe)
  {
  }

	@Override
	public void onConnectionStatus(FileEvent fe)
  {
  }

	@Override
	public void onInstallationBanned(FileEvent fe)
  {
  }

  /**
   * The browser is opened first. If that fails, nothing else happens and Next keeps its state.
   * Otherwise Next is enabled, and unless the dialog was entered through showConnect, a locally
   * built serial is registered.
   */
  private void onSerialValid()
  {
    if (runValidation() == false)
    {
      return;
    }
    setNextEnabled(true);
    if (isBusy)
    {
      return;
    }
    startInstallation();
  }

	/**
	 * On closing, the current page gets onLeave, and when skipping is allowed the license is
	 * restricted and the user told before the window goes. On opening, focus moves to the current
	 * page. The super call stays last so the normal close handling still runs.
	 */
	@Override
	public void processWindowEvent(WindowEvent pae)
  {
    if(pae.getID() == WindowEvent.WINDOW_CLOSING)
    {
      if(currentPage != null)
      {
        currentPage.onLeave();
      }
      if(canSkip)
      {
        settings.setRestricted(true);
        JOptionPane.showMessageDialog(parentFrame, StringResources.getText("Activator.34"), StringResources.getText("Activator.35"), JOptionPane.INFORMATION_MESSAGE);
      }
    }
    if(pae.getID() == WindowEvent.WINDOW_OPENED)
    {
      if(currentPage != null)
      {
        currentPage.requestFocus();
      }
    }
    super.processWindowEvent(pae);
  }

  private void onNextClicked(ActionEvent ae)
  {
    // Compared ignoring case, so any page that sets Next to the Exit text makes this click close
    // the dialog.
    if(nextButton.getText().equalsIgnoreCase(StringResources.getText("common.Exit")))
    { // handle logic for exit button
			closeDialog();
    }
    else if(currentPage == choicePage)
    {
      // Both of the first two options restrict the license, set a one-shot preference flag and
      // close without activating; only the isMailSelected branch opens the purchase dialog first.
      if(choicePage.isMailSelected())
      {
        CatalogDialog.showNewPurchaseDialog(parentFrame, appContext);
        settings.setRestricted(true);
        preferences.setSetupBoolean("SkipPurchaseInfoOnce", true);
				closeDialog();
      }
      else if(choicePage.isPhoneSelected())
      {
        preferences.setSetupBoolean("SkipActivator", true);
        settings.setRestricted(true);
				closeDialog();
      }
      else if(choicePage.isActivationSelected())
      {
        showPageDelayed(serialPage);
      }
      else
      {
        // Reached when none of the three options is selected; it leads to the serial-number page.
        showPageDelayed(namePage);
      }
    }
    else if(currentPage == serialPage)
    {
      handleSerialEntry();
    }
    else if(currentPage == namePage)
    {
      // May end the whole process on a second bad entry (see checkEntryAllowed).
      if(checkEntryAllowed() == false)
			{
				return;
			}
      // Starts the account-check job for the entered first segment after a 500 ms delay.
      new AccountNotifier(namePage.getFirstSegment());
    }
    else if(currentPage == connectPage)
    {
      showPageDelayed(verifyPage);
    }
    else if(currentPage == verifyPage)
    {
      onSerialValid();
    }
    else if(currentPage == infoPage)
    {
      runLogin();
    }
    else if(currentPage == introPage)
    {
      showPageDelayed(infoPage);
    }
    else if(currentPage == productPage)
    {
			closeDialog();
    }
    else if(currentPage == pluginPage)
    {
      submitRegistration();
    }
    else if(currentPage == registrationPage)
    {
      runPluginInstall();
    }
  }

  private void onBackClicked(ActionEvent ae)
  {
    // Running session work is aborted before the history is popped, so results for the page being
    // left do not arrive afterwards.
    session.abort();
    goBack();
  }

  private void onCancelClicked(ActionEvent ae)
  {
    session.abort();
    // A skippable dialog shows the retry page, which restricts the license; otherwise the dialog
    // simply closes.
    if(canSkip == true)
    {
      showRetryPage();
    }
    else
    {
			closeDialog();
    }
  }

  /**
   * Trace: a valid serial clears the delay flag and returns true. The first invalid entry shows an
   * error, sets failedAttempts to 1 and returns false. The second invalid entry sets the delay
   * flag, shows a message and calls System.exit(0).
   */
  private boolean checkEntryAllowed()
  {
    if(namePage.isSerialValid() == true)
    {
      appContext.getNetworkHandler().setSnDelay(false);
    }
    else
    {
      if(failedAttempts == 0)
      {
        JOptionPane.showMessageDialog(parentFrame, StringResources.getText("Activator.39"), StringResources.getText("Activator.40"), JOptionPane.ERROR_MESSAGE);
      }
      else
      {
        appContext.getNetworkHandler().setSnDelay(true);
        JOptionPane.showMessageDialog(parentFrame, StringResources.getText("Activator.41"), StringResources.getText("Activator.42"), JOptionPane.ERROR_MESSAGE);
        System.exit(0);
      }
      failedAttempts = failedAttempts + 1;
      return false;
    }
    return true;
  }

  /**
   * Return codes read by handleSerialEntry: 2 means verified and the trial is not expired, and 1
   * means verified but the trial is expired. After a failed check, 0 means the user chose Yes to
   * retry, and 3 means they declined while the dialog cannot be skipped or an install date exists.
   * 1 also means they declined otherwise.
   */
  private int registerSerial(String name, String prefix, String serial, boolean reportBlocked)
  {
		HardwareInfo info;
		// For this prefix (compared ignoring case) the name passed in is blank and reportBlocked
		// is forced to false.
		if(prefix.equalsIgnoreCase("3djv"))
		{
			info = new HardwareInfo("", serial, AppConstants.getInstallSeedVersion(), false);
		}
		else
		{
			info = new HardwareInfo(name, serial, AppConstants.getInstallSeedVersion(), reportBlocked);
		}		
		if(info.verify(true))
		{
			settings.setDeauthorized(false);
			settings.putLicensing("Name", name);
			settings.putLicensing("SN", info.getSerial());
			settings.clearRestrictions();
			// An empty prefix leaves any stored SNPrefix value as it was.
			if(prefix.length() > 0)
			{
				settings.putLicensing("SNPrefix", prefix);
			}
			// Stored as the current time in milliseconds written as a decimal string.
			settings.putLicensing("InstallDate", new Long(System.currentTimeMillis()).toString());
			if(info.usesSharedComputerId())
			{
				settings.putLicensing("ComputerID", HardwareInfo.SHARED_COMPUTER_ID);
			}
			else
			{
				settings.putLicensing("ComputerID", HardwareInfo.getComputerId());
			}
			if(name.length() > 0)
			{
				// The home1 account stores serial and name joined by a dot; serial "S1" with name
				// "user" gives "S1.user".
				preferences.setAccount("home1", info.getSerial() + '.' + name);
			}
			// Absent dates are written as empty strings, so values from an earlier registration do
			// not remain.
			if(info.hasDDate())
			{
				settings.putLicensing("DDate", Long.toString(info.getDDate()));
			}				
			else
			{
				settings.putLicensing("DDate", "");
			}				
			if(info.hasBlockDate())
			{
				settings.putLicensing("BlockDate", info.getBlockDate());
			}				
			else
			{
				settings.putLicensing("BlockDate", "");
			}			
			// Unlike the prefix check above, this comparison is case-sensitive.
			if(prefix.equals("3DJV"))
			{
				settings.setSecurityBit(LicenseManager.SECURITY_REPORT, false);
			}
			settings.setMachineAddresses(MacAddressReader.getMacAddresses());
			// Runs after clearRestrictions, since applyAutoFill2 returns early while the license
			// is restricted.
			applyAutoFill2();

			if (settings.isTrialExpired())
			{
				return 1;
			}
			else
			{
				return 2;
			}
		}
		else
		{
      // The verifier's error text is followed by a yes/no prompt; Yes keeps the user on the
      // current page for another try.
      int choice = JOptionPane.showConfirmDialog(this, info.getErrorMessage() + StringResources.getText("Activator.59"), StringResources.getText("Activator.60"), JOptionPane.YES_NO_OPTION);
      if(choice == JOptionPane.YES_OPTION)
      {
        return 0;
      }
      if(canSkip == false)
      {
        return 3;
      }
      else if(settings.hasInstallDate())
      {
        return 3;
      }
      else
      {
        return 1;
      }
		}
  }

  /**
   * Shows the progress page, then starts the session's default job under the stateActivate id; its
   * completion goes to completeSetup and an abort goes to showError.
   */
  private void runLogin()
  {
    try
    {
      logPage.setMessage(StringResources.getText("Activator.61"));
      showPageDelayed(logPage);
			session.startDefault(stateActivate, true);
    }
    catch(FtpException ex)
    {
      // An immediate failure puts its message on messagePage first, then calls showError with
      // null, which keeps that message.
      messagePage.setMessage(StringResources.getText("Activator.62") + ex.getMessage());
      showError(null);
    }
  }

	/**
	 * Reads plugin codes from a tag file in the library path and deletes the file before enabling
	 * them, so each file is used once. It does nothing when the license is restricted or the file
	 * is missing.
	 */
	private void applyAutoFill2()
  {
    if(settings.isRestricted() == true)
    {
      return;
    }
    String path = appContext.getPreferences().getLibraryPath("autoFill.PLUGINS.tag");
    if(!FileUtil.exists(path))
    {
      return;
    }
    IniFile iniFile = new IniFile(path);
    FileUtil.delete(path);
		preferences.enablePluginCodes(iniFile.getStringArray("AUTOFILL", "Plugins"));
  }

  /**
   * Copies the account identity from the session prefs into the license settings and preferences.
   * When an encoded serial exists for the product key, it is decoded and registered, and the
   * return code is ignored. Callers in this class pass false, so the success screen always
   * follows.
   */
  private void completeSetup(boolean reinstall)
	{
		FtpPrivilegeList prefs = session.getAccountPrefs();
		preferences.setAccount("home1", prefs.getSerialNumber() + '.' + prefs.getUserName());				
		settings.putLicensing("Name", prefs.getUserName());
		settings.setSerialPrefix(prefs.getSerialPrefix());
		String serial = prefs.getEncodedSerial(Checksum.keyFor(Checksum.PRODUCT_CODE));
		if(serial.length() > 0)
		{
			HardwareInfo info = new HardwareInfo(prefs.getUserName(), serial, AppConstants.getInstallSeedVersion(), false);
			String hardware = info.decodeSerial();
			registerSerial(prefs.getUserName(), prefs.getSerialPrefix(), hardware, true);
		
		}
		if(reinstall == false)
		{
			showInstallStep();
		}
  }

  /**
   * With a null event the caller has filled messagePage; otherwise the text is chosen by error
   * code: connect failure, login failure, or a generic prefix plus the event's message. In every
   * case Next becomes Exit.
   */
  private void showError(FileEvent fe)
  {
    if(canSkip == true)
    {
      settings.setRestricted(true);
    }
    messageArea.setText(StringResources.getText("Activator.67"));
    headerLabel.setText(StringResources.getText("Activator.68"));
    // without an event the caller has already set the message
    if(fe != null)
    {
      if(fe.getErrorCode() == FtpException.CONNECT_FAILED)
      {
        messagePage.setMessage(StringResources.getText("Activator.69") + StringResources.getText("Activator.70") + StringResources.getText("Activator.71") + StringResources.getText("Activator.72"));
      }
      else if(fe.getErrorCode() == FtpException.LOGIN_FAILED)
      {
        messagePage.setMessage(StringResources.getText("Activator.73") + StringResources.getText("Activator.74"));
      }
      else
      {
        messagePage.setMessage(StringResources.getText("Activator.75") + fe.getErrorMessage());
      }
    }
    showPageDelayed(messagePage);
    backButton.setVisible(false);
    cancelButton.setVisible(false);
    nextButton.setText(StringResources.getText("common.Exit"));
    nextButton.setEnabled(true);
  }

  /**
   * Builds a six-task job tagged stateRegister. The abort task's id is kept in pendingStep so
   * onTaskStarted can react when it begins. If the job cannot be created or started, only a
   * message box is shown.
   */
  private void runPluginInstall()
  {
    try
    {
      logPage.setMessage(StringResources.getText("Activator.77"));
      showPageDelayed(logPage);
			FtpJob job = new FtpJob(stateRegister, session);
      job.addTask(FtpTask.createStatusTask(session, StringResources.getText("Activator.78"), true));
			job.addTask(FtpTask.createSizeTask(session));
			job.addTask(FtpTask.createTransferTask(session, session.getLoginAccount(), true, false, StringResources.getText("Activator.79")));
      job.addTask(FtpTask.createSystemTask(session));
      pendingStep = job.addTask(FtpTask.createAbortTask(StringResources.getText("Activator.80")));
			job.addTask(FtpTask.createListTask(session));
      job.start();
    }
    catch(FtpException fe)
    {
      JOptionPane.showMessageDialog(parentFrame, StringResources.getText("Activator.81"));
    }
  }

  private void clearTasks()
  {
		FtpPrivilegeList prefs = session.getAccountPrefs();
    String key = Checksum.keyFor(Checksum.PRODUCT_CODE);
		// The key is removed only when it differs from the "000" string (ignoring case) and is
		// present.
		if(!key.equalsIgnoreCase("000") && prefs.hasKey(key))
      prefs.removeKey(key);
  }

  /**
   * Runs when the registration job finishes: the license is marked deauthorized, the user is told,
   * and the dialog closes.
   */
  private void showInvalidMessage()
  {
    settings.setDeauthorized(true);
    headerLabel.setText(StringResources.getText("Activator.83"));
    messageArea.setText(StringResources.getText("Activator.84"));
    JOptionPane.showMessageDialog(parentFrame, StringResources.getText("Activator.85"));
		closeDialog();
  }

  /**
   * Same layout as showError, but it never changes the restricted flag and needs a non-null event.
   */
  private void showError2(FileEvent fe)
  {
    messageArea.setText(StringResources.getText("Activator.86"));
    headerLabel.setText(StringResources.getText("Activator.87"));
    if(fe.getErrorCode() == FtpException.CONNECT_FAILED)
    {
      messagePage.setMessage(StringResources.getText("Activator.88") + StringResources.getText("Activator.89") + StringResources.getText("Activator.90") + StringResources.getText("Activator.91"));
    }
    else if(fe.getErrorCode() == FtpException.LOGIN_FAILED)
    {
      messagePage.setMessage(StringResources.getText("Activator.92") + StringResources.getText("Activator.93"));
    }
    else
    {
      messagePage.setMessage(StringResources.getText("Activator.94") + fe.getErrorMessage());
    }
    showPageDelayed(messagePage);
    backButton.setVisible(false);
    cancelButton.setVisible(false);
    nextButton.setText(StringResources.getText("common.Exit"));
    nextButton.setEnabled(true);
  }

  /**
   * The checks run in order and the first match wins. Example: a verified, active, unlocked
   * account that matches the entered name, has neither key and holds 3 keys with a maximum of 3
   * gets the limit message; with 2 of 3 it goes to pluginPage.
   */
  private void processUserChoice()
  {
		FtpPrivilegeList prefs = session.getAccountPrefs();
    String userKey = Checksum.keyFor(Checksum.PRODUCT_CODE);
    String uniqueKey = Checksum.uniqueKey();
    if(prefs == null)
    {
      logPage.appendDetail(StringResources.getText("Activator.96"));
      backButton.setEnabled(true);
    }
    else if(prefs.isVerified() == false)
    {
      JOptionPane.showMessageDialog(parentFrame, StringResources.getText("Activator.97") + StringResources.getText("Activator.98"));
      showPageDelayed(serialPage);
    }
    else if(prefs.isLocked() == true)
    {
      logPage.appendDetail(StringResources.getText("Activator.99"));
      backButton.setEnabled(true);
    }
    else if(prefs.isActive() == false)
    {
      logPage.appendDetail(StringResources.getText("Activator.100") + prefs.getStatus());
      backButton.setEnabled(true);
    }
    else if(prefs.matchesAccount(namePage.getFirstSegment()) == false)
    {
      logPage.appendDetail(StringResources.getText("Activator.101") + namePage.getFirstSegment() + StringResources.getText("Activator.102"));
      backButton.setEnabled(true);
    }
    else if(prefs.hasKey(userKey) == true)
    {
      completeActivation();
    }
    else if(prefs.hasKey(uniqueKey))
    {
      showInstallStep2();
    }
    else if(prefs.getKeyCount() >= prefs.getMaxKeys())
    {
      // A limit of one key gets its own message; otherwise the count is inserted between two
      // texts.
      if(prefs.getKeyCount() == 1)
      {
        logPage.appendDetail(StringResources.getText("Activator.103"));
      }
      else
      {
        logPage.appendDetail(StringResources.getText("Activator.104") + prefs.getKeyCount() + StringResources.getText("Activator.105"));
      }
      backButton.setEnabled(true);
    }
    else if(prefs.hasKey(userKey) == false)
    {
      showPageDelayed(pluginPage);
    }
  }

  /**
   * Adds a registration record describing this computer and schedules a list job tagged
   * stateOffline, whose completion leads to completeActivation.
   */
  private void submitRegistration()
  {
    showPageDelayed(logPage);
    logPage.appendDetail(StringResources.getText("Activator.106"));
		FtpPrivilegeList prefs = session.getAccountPrefs();
    String key = Checksum.keyFor(Checksum.PRODUCT_CODE);
    int renameToken = 0;
    // No token gives 0, a token of 0 becomes 1, and any other token is used as is, so a present
    // token is never sent as 0.
    if(prefs.hasToken() == true)
    {
      renameToken = prefs.getToken();
      if(renameToken == 0)
      {
        renameToken = 1;
      }
    }
    prefs.addRegistration("07.02.04", key, pluginPage.describeComputer(), renameToken, 0, 0, AppConstants.getInstallSeedVersion());
		// A partner string from preferences is attached only when the license lacks the
		// professional edition.
		if(settings.hasEdition(LicenseManager.TIER_PROFESSIONAL) == false)
    {
      prefs.setPartner(preferences.getRegistrationString("Partner", ""));
    }
    try
    {
      FtpJob job = new FtpJob(stateOffline, session);
      job.addTask(FtpTask.createListTask(session));
			job.schedule();
    }
    catch(FtpException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Decodes and registers the serial like completeSetup, then shows the success page with isValid
   * true even when the encoded serial was empty.
   */
  private void completeActivation()
  {
		FtpPrivilegeList prefs = session.getAccountPrefs();
		String serial = prefs.getEncodedSerial(Checksum.keyFor(Checksum.PRODUCT_CODE));
		if(serial.length() > 0)
		{
			HardwareInfo info = new HardwareInfo(prefs.getUserName(), serial, AppConstants.getInstallSeedVersion(), false);
			String hardware = info.decodeSerial();
			registerSerial(prefs.getUserName(), prefs.getSerialPrefix(), hardware, true);
		}
		showInstallPageFor(true);
  }

  /**
   * Drops the unique-key entry from the account prefs before submitting a new registration.
   */
  private void showInstallStep2()
  {
		session.getAccountPrefs().removeKey(Checksum.uniqueKey());
		submitRegistration();
  }

  /**
   * Builds a query string from the connect, verify and serial-number pages and opens it in the
   * browser. Any exception is swallowed and reported as false.
   */
  private boolean runValidation()
  {
		RegistrationRequest request = new RegistrationRequest(appContext, connectPage, verifyPage, namePage);
    String location = request.buildQueryString();
		BrowserOpener opener = new BrowserOpener(parentFrame);
    try
    {
      opener.openUrlString(location);
      return true;
    }
    catch(Exception ex)
    {
    }
    return false;
  }

  /**
   * The serial is built from the first segment followed by the encoded grace value, together with
   * the owner name and the seed version. It is registered without block reporting, and the return
   * code is ignored before the success page opens with isValid false.
   */
  private void startInstallation()
  {
		BlockList blk = session.getSystemPrefs();
    String name = connectPage.getOwnerName();
		registerSerial(name, namePage.getProductCode(), Checksum.buildSerial(namePage.getFirstSegment() + Checksum.encode(blk.getValidationGrace()), name, AppConstants.getInstallSeedVersion()), false);		
		showInstallPageFor(false);
  }

  /**
   * The prefix comes from the typed serial, while the name argument comes from getActivationCode.
   */
  private void handleSerialEntry()
  {
    String serial = serialPage.getTypedCode();
		String prefix = HardwareInfo.extractPrefix(serial);
    int rc = registerSerial(serialPage.getActivationCode(), prefix, serial, false);
    // A return of 0 falls through every branch, leaving the user on the serial page to try again.
    if(rc == 2)
    {
			// Only with the report bit set is the block state adjusted. Manual non-legacy serials
			// clear the block, and non-manual non-legacy serials extend it by 30. Legacy serials
			// of either kind set the block date taken from the serial.
			if (settings.isSecurityBitSet(LicenseManager.SECURITY_REPORT))
			{
				boolean isManual = HardwareInfo.isManualSerial(serial);
				boolean isLegacy = HardwareInfo.isLegacySerial(serial);
				if (isManual && !isLegacy)
				{
					settings.clearBlock();
				}
				if (!isManual && !isLegacy)
				{
					settings.extendBlock(30);
				}
				if (isManual && isLegacy)
				{
					settings.setBlockDate(HardwareInfo.blockDateOf(serial));
				}
				if (!isManual && isLegacy)
				{
					settings.setBlockDate(HardwareInfo.blockDateOf(serial));
				}
			}
			
			// Only the exact uppercase prefix leads to productPage, whose Next simply closes the
			// dialog.
			if(prefix.equals("3DJV"))
      {
				showPageDelayed(productPage);
      }
      else
      {
        showInstallPageFor(true);
      }
    }
    else if(rc == 1)
    {
      showRetryPage();
    }
    else if(rc == 3)
    {
			closeDialog();
    }
  }

	void setBackText(String text)
	{
		backButton.setText(text);
	}

  /**
   * Stopping also resets Next to plain black, so a later start always begins with the red phase.
   */
  void setBlinking(boolean blink)
  {
    if(blink)
    {
      blinkTimer.start();
    }
    else
    {
      blinkTimer.stop();
      nextButton.setFont(new Font("Dialog", Font.PLAIN, 12));
      nextButton.setForeground(Color.black);
    }
  }

	void setCancelText(String text)
  {
    cancelButton.setText(text);
  }

	void setMessageText(String tex)
	{
		messageArea.setText(tex);
	}

  void clickNext()
  {
    nextButton.doClick();
  }

	FtpJobManager getSession()
  {
    return session;
  }

  /**
   * Gray marks the disabled state; a running blink timer would overwrite the colour on its next
   * tick.
   */
  void setNextEnabled(boolean isEnabled)
  {
    nextButton.setEnabled(isEnabled);
    if(isEnabled)
    {
      nextButton.setForeground(Color.black);
    }
    else
    {
      nextButton.setForeground(Color.gray);
    }
  }

  void setBackEnabled(boolean isEnabled)
  {
    backButton.setEnabled(isEnabled);
  }

  void setBackVisible(boolean isEnabled)
  {
    backButton.setVisible(isEnabled);
  }

  void setNextText(String nxt)
  {
    nextButton.setText(nxt);
  }

  void setHeaderText(String msg)
  {
    headerLabel.setPendingText(msg);
  }

  /**
   * Hashes this machine's MAC address and renders the hash in base 33 (see below).
   */
  String generateCode()
  {
    String adr = MacAddressReader.readMacAddress().toUpperCase();
    // Base 33 uses digits and letters a to w. After uppercasing, zero becomes Y and letter O
    // becomes Z. Example: 33 gives "10", which becomes "1Y", and 24 gives "o", then "O", then "Z".
    // A negative hash keeps its leading minus sign.
    return Integer.toString(Checksum.hash(adr), 33).toUpperCase().replace('0', 'Y').replace('O', 'Z');
  }

  String getCodeSuffix()
  {
    // Same base-33 rendering and substitutions, applied to the stored trial date.
    return Long.toString(settings.getTrialDate(), 33).toUpperCase().replace('0', 'Y').replace('O', 'Z');
  }

  /**
   * Form: machine code, a hyphen, trial code, then a check suffix computed from the hash of that
   * joined text.
   */
  String buildActivationCode()
  {
    String code = generateCode() + '-' + getCodeSuffix();
    return code + Checksum.checkSuffix(Checksum.hash(code));
  }

  Application getContext()
  {
    return appContext;
  }

//****Public methods

  public void showStartup()
  {
    // Skippable entry that starts on the intro page; its Next leads to the online validation page.
    canSkip = true;
    headerLabel.setText(StringResources.getText("Activator.109"));
    messageArea.setText(StringResources.getText("Activator.110"));
    showPageDelayed(introPage);
    setVisible(true);
  }

  public void showChoice()
  {
    // Skippable entry on the choice page; Back is hidden because nothing precedes this page.
    canSkip = true;
    headerLabel.setText(StringResources.getText("Activator.111"));
    messageArea.setText(StringResources.getText("Activator.112"));
    showPageDelayed(choicePage);
    cancelButton.setText(StringResources.getText("Activator.113"));
    backButton.setVisible(false);
    setVisible(true);
  }

  public void showTrialRemaining()
  {
    // Not skippable, so Cancel closes without restricting the license.
    canSkip = false;
    headerLabel.setText(StringResources.getText("Activator.114") + settings.formatTrialDate(0) + '.');
    messageArea.setText(StringResources.getText("Activator.115") + StringResources.getText("Activator.116"));
    showPageDelayed(choicePage);
    cancelButton.setText(StringResources.getText("Activator.117"));
    backButton.setVisible(false);
    setVisible(true);
  }

  public void showPluginsPage()
  {
    // Not skippable; opens on the page whose Next runs the plugin install job.
    canSkip = false;
    isBusy = false;
    showPageDelayed(registrationPage);
    setVisible(true);
  }

  public void showInfo()
  {
    headerLabel.setText(StringResources.getText("Activator.118"));
    canSkip = true;
		isBusy = false;
    showPageDelayed(infoPage);
    setVisible(true);
  }

  public void showExpiry()
  {
		isBusy = false;
    // If the block is neither cleared nor active, nothing is shown and the dialog stays hidden.
    if(settings.isBlockCleared())
    {
      canSkip = true;
      headerLabel.setText(StringResources.getText("Activator.119"));
      messageArea.setText(settings.getBlockDescription() + StringResources.getText("Activator.120"));
      showPageDelayed(infoPage);
      setVisible(true);
    }
    else if(settings.isBlocked())
    {
      canSkip = false;
      headerLabel.setText(StringResources.getText("Activator.121"));
      messageArea.setText(StringResources.getText("Activator.122") + StringResources.getText("Activator.123") + settings.formatBlockDate(0) + StringResources.getText("Activator.124") + StringResources.getText("Activator.125"));
      showPageDelayed(infoPage);
      setVisible(true);		
    }
  }

  public void showStatus()
  {
    canSkip = true;
		isBusy = false;
    if(settings.isBlockExpired())
    {
      headerLabel.setText(StringResources.getText("Activator.126"));
    }
		else if (settings.isBlockCleared())
		{
			headerLabel.setText(StringResources.getText("Activator.127"));
		}		
		else if(settings.hasInstallDate())
    {
      headerLabel.setText(StringResources.getText("Activator.128"));
    }
    else
    {
      headerLabel.setText(StringResources.getText("Activator.129"));
    }
    messageArea.setText(StringResources.getText("Activator.130") + StringResources.getText("Activator.131") + StringResources.getText("Activator.132"));
    showPageDelayed(choicePage);
    setVisible(true);
		// Polls every 100 ms until the dialog is hidden, so this call returns only after the
		// dialog closes; interruptions are ignored.
		while(isVisible())
    {
      try
      {
        Thread.sleep(100);
      }
      catch(InterruptedException ex)
      {
      }
    }		
  }

	/**
	 * Only sets isBusy and switches pages, without calling setVisible; with isBusy true,
	 * onSerialValid stops after opening the browser.
	 */
	public void showConnect()
  {
		isBusy = true;
    showPageDelayed(connectPage);
	}

  /**
   * After a one-shot 500 ms delay, schedules a four-task job tagged stateInstall that logs in
   * under the home1 account named from the entered segment. Completion goes to processUserChoice,
   * and a login failure returns to connectPage.
   */
  private class AccountNotifier
  {
		private String accountName;
    private Timer timer = null;

    public AccountNotifier(final String name)
    {
			accountName = name;
      timer = new Timer(500, new ActionListener()
      {
				@Override
				public void actionPerformed(ActionEvent event)
        {
					logPage.setMessage(StringResources.getText("Activator.5"));
					showPageDelayed(logPage);
					Account login = new Account(accountName + ".unverified account name", "home1");
					try
					{
						FtpJob job = new FtpJob(stateInstall, session);
						job.addTask(FtpTask.createStatusTask(session, StringResources.getText("Activator.8"), true));
						job.addTask(FtpTask.createSizeTask(session));
						job.addTask(FtpTask.createTransferTask(session, login, true, false, StringResources.getText("Activator.9")));
						job.addTask(FtpTask.createSystemTask(session));
						
						job.schedule();
					}
					catch(FtpException ex)
					{
						// If scheduling fails, a message box is shown and the progress page stays.
						JOptionPane.showMessageDialog(parentFrame, StringResources.getText("Activator.10"));
						return;
					}
        }
      });
      timer.setRepeats(false);
      timer.start();
    }
  }
  
  /**
   * Repaints the new page at once and calls onEnter 500 ms later. currentPage is read when the
   * timer fires, so if the page changes within that time, onEnter goes to the newer page.
   */
  private class RefreshDelay
  {
    private Timer timer = null;
    
    public RefreshDelay()
    {
      currentPage.invalidate();
      currentPage.repaint();
      timer = new Timer(500, new ActionListener()
      {
				@Override
				public void actionPerformed(ActionEvent event)
        {
          currentPage.onEnter();
        }
      });
      timer.setRepeats(false);
      timer.start();
    }
  } 
}
