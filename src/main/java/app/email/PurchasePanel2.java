package app.email;

import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.Preferences;
import app.browser.config.Account;
import app.browser.config.Config;
import app.browser.config.FtpSettings;
import app.browser.config.User;
import app.ftp.job.FileEvent;
import app.ftp.job.FtpException;
import app.ftp.job.FtpJob;
import app.ftp.job.FtpJobManager;
import app.ftp.job.FtpPrivilegeList;
import app.ftp.job.FtpTask;
import app.ftp.job.SessionListener;
import app.ftp.job.TaskList;
import app.license.Checksum;
import app.license.CreditCardPanel;
import app.license.IniFile;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.settings.AppConstants;

import ibizpay.IBizPayException;
import ibizpay.Icharge;
import ibizpay.IchargeErrorEvent;
import ibizpay.IchargeEventListener;
import ibizpay.IchargeSSLServerAuthenticationEvent;
import ibizpay.IchargeSSLStatusEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Processes a purchase order through the credit card gateway, and upon success,
 * fills in the serial number, activation code or plug-in files for the ordered products.
 */
public class PurchasePanel2 extends BasePanel implements SessionListener
{
    /**
     * Events from this panel's two jobs are told apart by these ids, which are consecutive values
     * derived from this object's hash code.
     */
    private int accountTaskId = hashCode(); //identifies the job which updates the user account
    private int serialTaskId = hashCode() + 1; //identifies the job which requests a new serial number

    /**
     * Each holds the id returned by addTask for its job's marker task. It is -1 until that job is
     * built, so no event matches it before then.
     */
    private long accountTaskResult = -1l; //async task result from accountTask
    private long serialTaskResult = -1l; //async task result from serialTask
    
    private boolean testMode = false;

    private CatalogDialog orderInfo;
    private OrderController order; //the existing purchase order to be completed
    
    private Application settings;
    private LicenseManager productOptions;
    private Preferences preferences;
    
    private FtpJobManager serverSession;
    private Icharge gateway = new Icharge(); //credit card processing service client

    private String serialNumber = null;
    private String productCode = null;
    private TextLabel messageLabel = new TextLabel();
    private JPanel mainPanel = new JPanel();
    private JPanel progressPanel = new JPanel();
    private StretchFlowLayout mainLayout = new StretchFlowLayout();

    //timer used to delay transition to the next page on completion	
    private Timer delayTimer = new Timer(500, new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            autoFillAndFinish();
        }
    });

    //default constructor, builds the layout only
    public PurchasePanel2()
    {
        // Only the layout is built. The order and session fields stay null, so onOpen and onShown
        // need the other constructor.
        try
        {
            buildLayout();
        } catch (Exception e) { e.printStackTrace(); }
    }

    //custom constructor used to create this page
    public PurchasePanel2(CatalogDialog orderInfo)
    {
        try
        {
            this.orderInfo = orderInfo;
            this.order = orderInfo.getPurchaseState();
            buildLayout();
            
            // The session must be assigned before configureGateway, which reads its settings. If
            // any step throws, the later fields stay null.
            this.settings = orderInfo.getContext();
            this.preferences = settings.getNetworkHandler();
            this.productOptions = settings.getUpdater();
            this.serverSession = settings.getScheduler();

            // Single-shot, so each start runs autoFillAndFinish once, 500 ms after the serial job
            // finishes.
            delayTimer.setRepeats(false);
            
            configureGateway();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Builds the user interface components for this custom control
     *
     * @throws Exception on error
     */
    private void buildLayout() throws Exception
    {
        this.setLayout(mainLayout);

        // componentShown fires every time the panel goes from hidden to shown, and each time runs
        // the whole authorization in onShown.
        this.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentShown(ComponentEvent e)
            {
                onShown(e);
            }
        });

        messageLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        messageLabel.setForeground(Color.black);
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText("Processing your order.");

        progressPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        progressPanel.setPreferredSize(new Dimension(400, 30));

        mainLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        progressPanel.add(statusLabel);
        mainPanel.add(progressPanel);

        this.add(messageLabel);
        this.add(mainPanel);
    }

    //callback method implementations, triggered by the server jobs started from this page

    @Override
    public void onConnectionStatus(FileEvent event)
    {
        //do nothing
    }

    @Override
    public void onJobFinished(FileEvent event)
    {
        if (event.matchesSourceSize(accountTaskId))
        {
            new DeferredStatus("Purchase", "", "completed");
        }
        
        if (event.matchesSourceSize(serialTaskId))
        {
            delayTimer.start();
        }
    }

    @Override
    public void onJobAborted(FileEvent event)
    {
        if (event.matchesSourceSize(accountTaskId))
        {
            // The jobs start only after the card was authorized, so the purchase is still reported
            // completed when a job aborts.
            setMessageText(event.getErrorMessage());
            JOptionPane.showMessageDialog(orderInfo.getOwnerFrame(),
                    "Your software has been updated on this computer, however, \n" + //NON-NLS
                    "there was a problem connecting online to update your account.  Please \n" + //NON-NLS
                    "contact Example Studios at 800-555-0100 so we can update your account.", //NON-NLS
                    "Online Activator", JOptionPane.ERROR_MESSAGE); //NON-NLS

            new DeferredStatus("Purchase", "", "completed");
        }

        if (event.matchesSourceSize(serialTaskId))
        {
            setMessageText(event.getErrorMessage());
            JOptionPane.showMessageDialog(orderInfo.getOwnerFrame(),
                    "Your software was purchase has been confirmed, however, \n" + //NON-NLS
                    "there was a problem connecting to Example Studios Headquarters for your serial number.  Please \n" + //NON-NLS
                    "contact Example Studios at 800-555-0100 so we can update your account.", //NON-NLS
                    "Online Activator", JOptionPane.ERROR_MESSAGE); //NON-NLS

            new DeferredStatus("Purchase", "", "completed");
        }
    }

    @Override
    public void onTaskStarted(FileEvent event)
    {
        // Every task start of any job updates the message, not only this panel's tasks.
        setMessageText("One moment.   " + event.getMessageText());

        //once the job reaches the marked step, queue the follow-on work and let the job continue
        if (event.matchesSourceSize(accountTaskId))
        {
            if (event.matchesFileSize(accountTaskResult))
            {
                updateProductOptions();
                serverSession.resumeIfPending();
            }
        }
        
        if (event.matchesSourceSize(serialTaskId))
        {
            if (event.matchesFileSize(serialTaskResult))
            {
                requestSerialNumber();
                serverSession.resumeIfPending();
            }
        }
    }

    @Override
    public void onInstallationBanned(FileEvent event)
    {
        //do nothing
    }

    @Override
    public void onJobStarted(FileEvent event)
    {
        //do nothing
    }

    @Override
    public void onTaskFinished(FileEvent event)
    {
        //do nothing
    }

    @Override
    public void onInstallationApproved(FileEvent event)
    {
        //do nothing
    }

    @Override
    public void onFileProgress(FileEvent event)
    {
        //do nothing
    }

    @Override
    public void onInstallationStatus(FileEvent event)
    {
        //do nothing
    }

    /**
     * Configures the credit card gateway to use the master merchant account,
     * and provides an event handler to manage SSL certificate acceptance.
     */
    private void configureGateway() throws Exception
    {
    	Config config = serverSession.getSettings();
    	FtpSettings server = serverSession.getLogin();

        // Each credential is the configured merchant value followed by the server login's master
        // value.
        gateway.setMerchantLogin(config.getCcMerchantLogin() + server.getCcMasterUser());
        gateway.setMerchantPassword(config.getCcMerchantPassword() + server.getCcMasterPassword());

        if (testMode)
        {
        	System.out.println("Lgn:" + config.getCcMerchantLogin() + server.getCcMasterUser()); //NON-NLS
        	System.out.println("Pwd:****"); //NON-NLS
        }

        gateway.setGateway(1);
        gateway.setGatewayURL(config.getCcGatewayUrl());

        //listener used to capture events and to trigger particular follow-on behavior
        gateway.addIchargeEventListener(new IchargeEventListener()
        {
            public void error(IchargeErrorEvent event)
            {
            }

            public void SSLServerAuthentication(
                IchargeSSLServerAuthenticationEvent event)
            {
                confirmServerCertificate(event);
            }

            public void SSLStatus(IchargeSSLStatusEvent event)
            {
            }
        });
    }

    /**
     * Callback responsible for notifying the user that a particular server certificate
     * was not accepted, and must be confirmed, thus allowing a particular transaction to proceed
     * if accepted, or to be cancelled should rejection of the certificate occur.
     * 
     * @param event the event object whose accept field must be toggled upon acceptance.
     */
    private void confirmServerCertificate(
        IchargeSSLServerAuthenticationEvent event)
    {
        // The user is asked only when the gateway has not already accepted the certificate. Only
        // OK (0) accepts; Cancel or closing the dialog leaves accept false and rejects the
        // connection.
        if (!event.accept)
        {
            event.accept = JOptionPane.showConfirmDialog(this,
                    event.status + "\n\n" + //NON-NLS
                    event.certIssuer + "\n" + event.certSubject + "\n\n" + //NON-NLS
                    "Do you accept it?", "Security information", //NON-NLS
                    JOptionPane.OK_CANCEL_OPTION) == 0;
        }
    }

    /**
     * Generates an invoice number based partly on millisecond accurate time, along
     * with the order number, so that the number is unique.
     * 
     * @return a synthetic internal invoice ID
     */
    private String generateInvoiceNumber()
    {
        // At 1000000 ms (hex F4240), order id "42" gives "42-F4240".
        String hex = Long.toHexString(System.currentTimeMillis()).toUpperCase();
        return order.getOrderId() + "-" + hex;
    }

    /**
     * Finds the first serial number tag in the server's directory listing, and uses its
     * hexadecimal value to derive the next serial number, then queues the tasks requesting it.
     */
    private void requestSerialNumber()
    {
        String nextTag = null;
        TaskList dirList = serverSession.getDirLister();
        
        // Takes the first matching name in listing order and stops there.
        for (int i = 0; i < dirList.size() && nextTag == null; i++)
        {
            String fileName = dirList.get(i).getFileName();
            
            if (fileName.startsWith("3dsn.") && fileName.endsWith(".tag"))
            {
                nextTag = fileName;
            }
        }

        if (nextTag == null)
        {
        	// With no tag the serial job is aborted and serialNumber stays null.
        	serverSession.abort();
            return;
        }

        // The five characters after the "3dsn." prefix are read as hex. For example,
        // "3dsn.1a2ff.tag" gives 0x1A2FF + 1, so the new tag is "3dsn.1a300.tag" and the serial is
        // "1A300". A shorter name or non-hex digits make this throw.
        long tagHex = Long.parseLong(nextTag.substring(5, 10), 16);
        serialNumber = Long.toString(tagHex + 1, 16);

        // The tag name keeps the lowercase hex; only the serial number is upper-cased.
        String newTag = "3dsn." + serialNumber + ".tag";
        serialNumber = serialNumber.toUpperCase();
        
        // These tasks are queued while the job waits at its marker and run once it resumes.
        serverSession.getTaskList().addTask(FtpTask.createMkdirTask(nextTag, newTag, true, "Requesting a new Serial Number......")); //NON-NLS
        serverSession.getTaskList().addTask(FtpTask.createQuitTask("Acquired Serial Number: " + serialNumber)); //NON-NLS
    }

    /**
     * Connects to the shared resources account on the server in order to request
     * a new serial number for this purchase.
     */
    private void runSerialTask()
    {
        try
        {
            Account account = new Account("00000.pywareresources", "guest"); //NON-NLS
            FtpJob ftpJob = new FtpJob(serialTaskId, serverSession);
            
            //queue up several FTP tasks, including a connection status task,
            //and a file size receipt task, and a file transfer task
            ftpJob.addTask(FtpTask.createStatusTask(serverSession, "Connecting to an Examplesoft server...", //NON-NLS
                    false));

            ftpJob.addTask(FtpTask.createSizeTask(serverSession));

            ftpJob.addTask(FtpTask.createTransferTask(serverSession, account, false, true,   //NON-NLS
                    "Accessing Examplesoft Resources...")); //NON-NLS

           //remember the step at which the serial number request is queued
            serialTaskResult = ftpJob.addTask(FtpTask.createAbortTask(
                    "Requesting a new Serial Number...")); //NON-NLS
            
            ftpJob.start();
        } catch (FtpException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Populates the serial number and other details into the
     * autofill plugin file, which enables the serial number system.
     */
    private void autoFillAndFinish()
    {
        // This relies on productCode and serialNumber set by dispatchOrder and
        // requestSerialNumber. It runs from delayTimer after the serial job finishes.
        productOptions.putLicensing("Name", orderInfo.getPaymentInfo().getFullName());
        order.setOrderId(serialNumber);
        
        IniFile autoFill = new IniFile(orderInfo.getContext().getPreferences().getLibraryPath("autoFill.SN.tag")); //NON-NLS
        
        //derive the two serial number keys from the product code and serial number
        String primaryKey = productCode + '-' + serialNumber +
                AppConstants.getSerialNumberSeed(); //NON-NLS

        // Both keys derive from primaryKey, so changing the product code, serial number or seed
        // changes both. autoFillWithPlugins uses the same derivation and must be kept in step.
        String cipherKey = Checksum.combine(Checksum.scramble(primaryKey), Checksum
                .checksum(primaryKey));

        String checksum = Checksum.combine(Checksum.checksum(primaryKey), Checksum
                .checksum(cipherKey));

        //property names refer to the AUTOFILL section of the "autoFill.SN.tag" file.

        autoFill.putRaw("AUTOFILL", "ProdCode", productCode); //NON-NLS
        autoFill.putRaw("AUTOFILL", "SN", serialNumber); //NON-NLS
        autoFill.putRaw("AUTOFILL", "SNKey1", cipherKey.substring(1)); //NON-NLS
        autoFill.putRaw("AUTOFILL", "SNKey2", checksum.substring(1)); //NON-NLS
        autoFill.tryRefresh();
        
        new DeferredStatus("Purchase", "", "completed");
    }

    /**
     * Pre-authorizes the card number and expiration date with the credit card gateway.
     * 
     * @return true if successful, false otherwise.
     */
    private boolean preAuthorize()
    {
        try
        {
            CreditCardPanel cardInfo = orderInfo.getPaymentInfo();

            gateway.setCardExpMonth(cardInfo.getExpirationMonth());
            gateway.setCardExpYear(cardInfo.getExpirationYear());
            gateway.setCardNumber(cardInfo.getCardNumber());
            // Only IBizPayException is caught and reported. Other exceptions propagate to onShown.
            gateway.preAuthorize(); 
        } catch (IBizPayException e)
        {
            JOptionPane.showMessageDialog(this, 
            		"The pre-authorization check failed.  \n" + //NON-NLS
            		"Reason: " + e.getMessage() + "\n\n" + //NON-NLS
            		"Please check your card number and expiration date."); //NON-NLS

            return false;
        }

        return true;
    }

    /**
     * Summarizes the items purchased in a single field for credit card accounts.
     * 
     * @return a text description of all items purchased.
     */
    private String buildTransactionDescription()
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append("Online 3D Catalog Purchase (SN:"); //NON-NLS
        buffer.append(order.getOrderId());
        buffer.append(")"); //NON-NLS
        buffer.append("\n"); //NON-NLS
        order.appendItems(buffer, "\n"); //NON-NLS
        
        return buffer.toString();
    }

    /**
     * Submits the transaction with the customer details to the credit card gateway for authorization.
     * 
     * @return true if successful, false otherwise.
     */
    private boolean authorizeCard()
    {
        try
        {
            CreditCardPanel cardInfo = orderInfo.getPaymentInfo();

            gateway.setCustomerAddress(cardInfo.getAddress());
            gateway.setCustomerCity(cardInfo.getCity());
            gateway.setCustomerCountry(cardInfo.getCountryCode());
            gateway.setCustomerFirstName(cardInfo.getFirstName());
            gateway.setCustomerLastName(cardInfo.getLastName());
            gateway.setCustomerPhone(cardInfo.getPhone());			
            gateway.setCustomerState(cardInfo.getState());
            gateway.setCustomerZip(cardInfo.getZip());
            gateway.setInvoiceNumber(generateInvoiceNumber());
            // The amount depends on whether the card's country is the default one.
            gateway.setTransactionAmount(orderInfo.getPurchaseState().getTransactionAmount(cardInfo.isDefaultCountry()));
            gateway.setTransactionDesc(buildTransactionDescription());
            gateway.setTransactionType(0);

            // In test mode nothing is charged, and the method returns true below without checking
            // approval.
            if (!testMode)
            {
            	gateway.authorize();
            } else
            {
            	System.out.println(buildTransactionDescription());
            }
            
            String ccResponse = "";		
            ccResponse += "Approval Code: " + gateway.getResponseApprovalCode() + "\r\n";		
            ccResponse += "Response AVS: " + gateway.getResponseAVS() + "\r\n";		
            ccResponse += "Response Code: " + gateway.getResponseCode() + "\r\n";		
            ccResponse += "Response CVV2: " + gateway.getResponseCVV2() + "\r\n";		
            ccResponse += "Invoice Number: " + gateway.getResponseInvoiceNumber() + "\r\n";		
            ccResponse += "Transaction ID: " + gateway.getResponseTransactionId() + "\r\n";		
            ccResponse += "Response Text: " + gateway.getResponseText() + "\r\n\r\n";		
            ccResponse += "Transaction " + (gateway.isTransactionApproved() ? "Approved." : "Declined."); //NON-NLS
        } catch (IBizPayException e)
        {
            JOptionPane.showMessageDialog(this, "ERROR: " + e.getMessage()); //NON-NLS
            return false;
        }
        
        if (testMode)
        {
        	return true;
        }		
        
        // A declined transaction returns false, and onShown then reports the purchase failed.
        if (!gateway.isTransactionApproved())
        {
            JOptionPane.showMessageDialog(this, 
            		"Your Credit Card verification was not successful.", 
            		"Credit Card Validation", //NON-NLS
            		JOptionPane.INFORMATION_MESSAGE);
            
            return false;
        }
        
        return true;
    }

    /**
     * Updates the account privileges on the server with the purchased options: the serial prefix,
     * the plug-ins, raised connection and retry limits for the professional edition, and group settings.
     */
    private void updateProductOptions()
    {
    	FtpPrivilegeList accountPrefs = serverSession.getAccountPrefs();
    	
        // Called when the account job reaches its marker task, before the job resumes.
        if (order.isPrefixRequired())
        {
            accountPrefs.setSerialPrefix(productOptions.getSerialPrefix());
        }
        
        if (order.isAccountUpdateRequired())
        {
            // The plug-in list is sent only when the professional edition is not already held.
            if(!productOptions.hasEdition(LicenseManager.TIER_PROFESSIONAL))
            {
                accountPrefs.setPlugins(preferences.getPluginCodes());
            }
        }
                
        if (productOptions.getSerialPrefix().equalsIgnoreCase("3DJPRO"))
        {
            // Math.max only ever raises the limits: a current 50 connections stays 50, and 10
            // becomes 40.
            accountPrefs.setMaxConnections(Math.max(accountPrefs.getMaxConnections(), 40));
            accountPrefs.setMaxRetries(Math.max(accountPrefs.getMaxRetries(), 3));
        }
        
        if (order.isGroupOrder())
        {
            accountPrefs.setGroupPrivileges(order.getGroupTag(), orderInfo.getGroupName(), orderInfo.getGroupCode(), orderInfo.getGroupCount());
            // The group user is added along with the group privileges.
            accountPrefs.getUsers().add(User.create(orderInfo.getGroupName(), orderInfo.getGroupCode()));
        }
    }

    /**
     * Attempts to transmit the user's upgrade options to the server using the information
     * obtained during the purchase attempt, such that the user account can now be upgraded.
     */
    private void updateAccountSettings()
    {	
        try
        {
            Account account = new Account(preferences.getHomeAccount(), "home"); //NON-NLS
            FtpJob ftpJob = new FtpJob(accountTaskId, serverSession);
            
            //queue up several FTP tasks, including a connection status task,
            //and a file size receipt task, and a file transfer task, then a system task
            ftpJob.addTask(FtpTask.createStatusTask(serverSession, "Connecting to an Examplesoft server...", false)); //NON-NLS
            ftpJob.addTask(FtpTask.createSizeTask(serverSession));
            ftpJob.addTask(FtpTask.createTransferTask(serverSession, account, false, false, "Opening account: " + account.getSuffix())); //NON-NLS
            ftpJob.addTask(FtpTask.createSystemTask(serverSession));

           //remember the step at which the account settings are updated
            accountTaskResult = ftpJob.addTask(FtpTask.createAbortTask("Updating your account settings...")); //NON-NLS

            // Queued after the marker, so the listing runs only after the job resumes.
            ftpJob.addTask(FtpTask.createListTask(serverSession));
            ftpJob.start();
        } catch (FtpException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Populates the activation code and the user's name into autoFill.ActCode.tag,
     * and finishes the order. Used when the order contains an activation item.
     * 
     * @see OrderItem
     */
    private void autoFillActivation()
    {
    	OrderItem installOption = order.getActivationItem();
    	
    	IniFile autoFill = new IniFile(orderInfo.getContext().getPreferences().getLibraryPath("autoFill.ActCode.tag")); //NON-NLS
        // The activation code is the name supplied by the item's holder, or null if it has none.
        autoFill.putRaw("AUTOFILL", "ActCode", installOption.getOwnerName()); //NON-NLS
        autoFill.putRaw("AUTOFILL", "Name", orderInfo.getPaymentInfo().getFullName()); //NON-NLS
        autoFill.tryRefresh();
        
        preferences.setSetupBoolean("SkipActivator", false);
        new DeferredStatus("Purchase", "", "completed");
    }

    /**
     * Populates the appropriate product code, serial number, and registered plug-ins,
     * and finishes the order.
     * 
     * @param productCodes the complete list of products the user has ordered.
     * 
     * @see ProductInfo
     * @see OrderController
     */
    private void autoFillWithPlugins(String[] productCodes)
    {
    	ProductInfo serialItem = order.getInstallation();
    	IniFile autoFill = new IniFile(orderInfo.getContext().getPreferences().getLibraryPath("autoFill.SN.tag")); //NON-NLS
        // This is the same key derivation as in autoFillAndFinish, using the installation's
        // edition and serial number.
        String seed = serialItem.edition + '-' + serialItem.serialNumber;
        seed += AppConstants.getSerialNumberSeed();

        String cipherKey = Checksum.combine(Checksum.scramble(seed), Checksum.checksum(seed));
        String snChecksum = Checksum.combine(Checksum.checksum(seed), Checksum.checksum(cipherKey));

        autoFill.putRaw("AUTOFILL", "ProdCode", serialItem.edition); //NON-NLS
        autoFill.putRaw("AUTOFILL", "SN", serialItem.serialNumber); //NON-NLS
        autoFill.putRaw("AUTOFILL", "SNKey1", cipherKey.substring(1)); //NON-NLS
        autoFill.putRaw("AUTOFILL", "SNKey2", snChecksum.substring(1)); //NON-NLS

        // The order id becomes the serial number before the plug-in file is written.
        order.setOrderId(serialItem.serialNumber);
        autoFill.tryRefresh();
        
        //collect the plug-in codes from the ordered products and from the installation's product names
        Vector ppPlugins = new Vector();
        
        // Plug-ins come both from ordered "PLG" codes and from the installation's component names.
        // The Vector keeps duplicates when a plug-in appears in both.
        for (int i = 0; i < productCodes.length; i++)
        {
            if (productCodes[i].startsWith("PLG"))
            {
                ppPlugins.add(productCodes[i]);
            }
        }
        
        for (int i = 0; i < serialItem.components.length; i++) 
        {
        	if (serialItem.components[i].equalsIgnoreCase("Floor Covers"))
        	{
        		ppPlugins.add("PLGF");
        	} else if (serialItem.components[i].equalsIgnoreCase("Lentine Spiral Drawing Tool"))
        	{
        	   	ppPlugins.add("PLGL");
            } else if (serialItem.components[i].equalsIgnoreCase("Traditional Tool Set"))
            {
               	ppPlugins.add("PLGT");
            } else if (serialItem.components[i].equalsIgnoreCase("Personalized Drill Books"))
            {
               	ppPlugins.add("PLGD");
            }
        }

        IniFile autoPlugins = new IniFile(orderInfo.getContext().getPreferences().getLibraryPath("autoFill.PLUGINS.tag")); //NON-NLS

        // With no plug-ins the plug-in file is not written at all.
        if (ppPlugins.size() > 0) 
        {
            String[] plugins = new String[ppPlugins.size()];
            ppPlugins.copyInto(plugins);
        	autoPlugins.setArray("AUTOFILL", "PlugIns", plugins); //NON-NLS
            autoPlugins.tryRefresh();
        }
        
        preferences.setSetupBoolean("SkipActivator", false);
        new DeferredStatus("Purchase", "", "completed");
    }
    
    /**
     * Handles the ordered products after a successful card authorization: fills in an existing
     * serial installation or activation item, otherwise requests a new serial number for a new
     * product, or updates the user account for upgrades, plug-ins and other options.
     */
    private void dispatchOrder()
    {
    	// An empty email leaves any stored address unchanged.
    	if (orderInfo.getPaymentInfo().getEmail().length() > 0)
    	{
    		preferences.setRegistrationString("EMail", orderInfo.getPaymentInfo().getEmail());
    	}

        productOptions.clearRestrictions();
        String[] productCodes = orderInfo.getPurchaseState().getProductCodes();

        // A serial installation takes precedence over an activation item, which takes precedence
        // over the product codes below.
        if (order.getSerialInstallation() != null)
        {
        	autoFillWithPlugins(productCodes);
        	return;
        }
        
        if (order.getActivationItem() != null)
        {
        	autoFillActivation();
        	return;
        }

        productCode = null;
        boolean isNewTag = false;

        // The last base product code in the list wins. Upgrades, plug-ins and the other codes only
        // set isNewTag.
        for (int i = 0; i < productCodes.length; i++)
        {
            String productCode = productCodes[i];

            if (productCode.equalsIgnoreCase("3DJH")) //NON-NLS
            {
                this.productCode = productCode;
            }

            if (productCode.equalsIgnoreCase("3DJIA")) //NON-NLS
            {
                this.productCode = productCode;
            }

            if (productCode.equalsIgnoreCase("3DJPRO")) //NON-NLS
            {
                this.productCode = productCode;
            }

            if (productCode.equalsIgnoreCase("3DJH:3DJIA"))
            {
                productOptions.setSerialPrefix("3DJIA");
                isNewTag = true;
            }

            if (productCode.equalsIgnoreCase("3DJH:3DJPRO")) 
            {
                productOptions.setSerialPrefix("3DJPRO");
                isNewTag = true;
            }

            if (productCode.equalsIgnoreCase("3DJIA:3DJPRO")) 
            {
                productOptions.setSerialPrefix("3DJPRO");
                isNewTag = true;
            }

            if (productCode.equalsIgnoreCase("PLGF"))
            {
                preferences.registerPlugin("Floor Covers");
                isNewTag = true;
            }

            if (productCode.equalsIgnoreCase("PLGT"))
            {
                preferences.registerPlugin("Traditional Tool Set");
                isNewTag = true;
            }

            if (productCode.equalsIgnoreCase("PLGL"))
            {
                preferences.registerPlugin("Lentine Spiral Drawing Tool");
                isNewTag = true;
            }

            if (productCode.equalsIgnoreCase("PLGD"))
            {
                preferences.registerPlugin("Personalized Drill Books");
                isNewTag = true;
            }

            if (productCode.equalsIgnoreCase("PPT:GRP")) 
            {
                isNewTag = true;
            }
            
            if (productCode.equalsIgnoreCase("MPAD")) 
            {
                isNewTag = true;
            }
        }

        // A new base product starts only the serial job, so account settings are not updated even
        // if isNewTag is set.
        if (productCode != null)
        {
            runSerialTask();
        } else if (isNewTag)
        {
            updateAccountSettings();
        }
    }

    /**
     * Runs the card checks and then the order when this panel is shown.
     * 
     * @param e not used.
     */
    private void onShown(ComponentEvent e)
    {
        // The full authorization runs only after pre-authorization passes, and the order is
        // dispatched only after both succeed.
        if (!preAuthorize())
        {
            new DeferredStatus("Purchase", "", "failed");
        } else
        {
            if (!authorizeCard())
            {
                new DeferredStatus("Purchase", "", "failed");
            } else
            {
                dispatchOrder();
            }
        }
    }

    /**
     * Returns the invoice number set on the credit card gateway.
     */
    String getInvoiceNumber()
    {
        return gateway.getInvoiceNumber();
    }
    
    /**
     * Registers this object as a listener for session updates.
     */
    @Override
    public void onOpen()
    {
        super.onOpen();
        serverSession.addListener(this);
    }
    
    /**
     * Removes this object from the list of listeners for session updates.
     */
    @Override
    public void onClose()
    {
        // The listener is removed before super.onClose runs, the reverse of the order in onOpen.
        serverSession.removeListener(this);
        super.onClose();
    }
    
    //timer instance used to raise a property change event (which notifies any listeners
    //of a transition away from this page) on a short delay.
    private class DeferredStatus
    {
        String propertyName = null;
        String oldValue = null;
        String newValue = null;
        
        Timer timer;

        /**
         * Creates a new instance and posts a property change event
         * using the specified status values on a short delay.
         * 
         * @param propertyName the name of the property to fire
         * @param oldValue the old value of the property
         * @param newValue the new value of the property
         */
        public DeferredStatus(String propertyName, String oldValue,
                String newValue)
        {
            // The 2 ms single-shot timer fires the change after the current callback returns, on
            // the event thread.
            timer = new Timer(2, new DeferredStatusListener(this));

            this.propertyName = propertyName;
            this.oldValue = oldValue;
            this.newValue = newValue;

            timer.setRepeats(false);
            timer.start();
        }
    }

    /**
     * Fires the property change described by a deferred status when its timer goes off.
     */
    private class DeferredStatusListener implements ActionListener
    {
        DeferredStatus status;
        
        /**
         * Creates a new delay listener for a particular delayed status
         * 
         * @param status the parent object defining what to do
         */
        public DeferredStatusListener(DeferredStatus status)
        {
            this.status = status;
        }
        
        /**
         * Dispatches a deferred response to the target listener.
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The old value "" always differs from the new one, so the change event is never
            // suppressed as unchanged.
            firePropertyChange(status.propertyName, status.oldValue, status.newValue);
        }
    }
}
