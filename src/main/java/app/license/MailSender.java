/*
 * Sends one mail message with attachments on a worker thread and reports its progress. send
 * accepts a request only when the sender is idle or finished and has no worker; startWorker then
 * resets the per-send fields, estimates the total bytes and starts a thread. That thread's run
 * builds the mailer from the account settings and the message, then tries the primary port and, if
 * that fails, the backup port. Library events update the byte progress, and setState and fail post
 * status objects through one-shot Swing timers to the optional listener and to the account
 * settings. Both the end of run and cancel go through finish, which moves to FINISHED and may
 * release the task.
 */
package app.license;

import ipworksssl.Filemailers;
import ipworksssl.FilemailersConnectionStatusEvent;
import ipworksssl.FilemailersEndTransferEvent;
import ipworksssl.FilemailersErrorEvent;
import ipworksssl.FilemailersEventListener;
import ipworksssl.FilemailersPITrailEvent;
import ipworksssl.FilemailersSSLServerAuthenticationEvent;
import ipworksssl.FilemailersSSLStatusEvent;
import ipworksssl.FilemailersStartTransferEvent;
import ipworksssl.FilemailersTransferEvent;
import ipworksssl.IPWorksSSLException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

public class MailSender implements Runnable, FilemailersEventListener {
    public static int RESULT_NONE = 0;
    public static int RESULT_SUCCESS = 1;
    public static int RESULT_ERROR = 2;

    /**
     * Current lifecycle state from MailStatus, assigned only in setState.
     */
    private int state = MailStatus.IDLE;

    private Settings message; //the message to send
    private MailTask task = null;

    private float displayProgress = 0; //progress on display

    private boolean autoRelease = true;
    /**
     * Id last passed to fail, reset to NONE on each start and read back through getStage and
     * isStage.
     */
    private int lastStatus = MailStatus.NONE; //off by default
    private long totalBytes = 0; //estimated number of bytes to send in the message
    /**
     * Whole-number percentage from 0 to 100, set in transfer and read by notifyProgress while
     * SENDING.
     */
    private float progress = 0; //percentage of the estimated bytes transferred

    private MailAccount settings; //for external status notification

    private WizardStepListener listener = null;
    private Filemailers mailer = null;

    private Thread worker = null;
    private boolean verbose = false;
    private boolean cancelled = false;

    public MailSender(MailAccount settings, MailTask task) {
        this.settings = settings;
        this.task = task;
        task.setSender(this); //hook back!
    }

    private synchronized void startWorker(Settings message) {
        // All per-send fields are reset here because send also accepts a sender in FINISHED, and
        // values from the previous run would otherwise carry over into progress and stage.
        this.cancelled = false; //this may be a 2nd start
        this.lastStatus = MailStatus.NONE;
        this.message = message; //save for later
        this.progress = 0; //reset
        this.displayProgress = 0;
        long total = message.computeTotal();
        // Adds a fixed 2000 plus 1844 for each whole 5000 of the computed total. For example, a
        // 500-character body and a total of 12000 give 500 + 2000 + 12000 + 2*1844 = 18188.
        this.totalBytes = message.getCopyright().length() + 2000 + total + ((total / 5000) * 1844);
        // Entering CONNECTING before the thread starts means run's switch to SENDING is always a
        // real change and emits its own event.
        setState(MailStatus.CONNECTING); //start connecting
        this.worker = new Thread(this);
        this.worker.setName("FreeEmailWorker");
        this.worker.start();
    }

    private synchronized void setState(int state) {
        // Repeating the current state returns early, so no duplicate enter or progress events are
        // posted.
        if (this.state == state) return;
        this.state = state; //set state
        notifyState(this.state); //emit current state
        notifyProgress(); //a state change also changes the displayed progress
    }


    public void connectionStatus(FilemailersConnectionStatusEvent event) {
        if (verbose) {
            System.out.println(new StringBuilder().append("Connection:").append(event.connectionEvent).append(" ").append(event.description).append(" ").append(event.statusCode).toString());
        }
    }

    public void endTransfer(FilemailersEndTransferEvent event) {
    }

    public void PITrail(FilemailersPITrailEvent event) {
        if (verbose)
            System.out.println(new StringBuilder().append("Trail:").append(event.message).toString());
    }

    public void startTransfer(FilemailersStartTransferEvent event) {
    }

    public void SSLStatus(FilemailersSSLStatusEvent event) {
        if (verbose)
            System.out.println(new StringBuilder().append("...SSL Status: ").append(event.message).toString());
    }

    public void SSLServerAuthentication(FilemailersSSLServerAuthenticationEvent event) {
        //keep the library's own verdict on the server certificate
        if (verbose && event.accept)
            System.out.println(new StringBuilder().append("...SSL Authentication Accepted by iPAS").toString());
    }


    public void transfer(FilemailersTransferEvent event) {
        // Capped at 100 for transfers that pass the estimate. For example, 9094 bytes of an 18188
        // estimate gives 50.
        progress = Math.min((100L * event.bytesTransferred) / totalBytes, 100L);
        notifyProgress(); //some form of bytes transferred
    }


    public void error(FilemailersErrorEvent event) {
        // Only records and reports the failure; the state is untouched, and run still decides the
        // outcome through finish.
        fail(MailStatus.MAILER_ERROR, new StringBuilder().append("Mailer Problem: ").append(event.description).toString());
    }


    public void run() {
        // Set only when the last send attempt fails; together with cancelled, it decides whether
        // finish passes through SENT.
        boolean thrown = false;
        setState(MailStatus.SENDING);
        try {
            mailer = new Filemailers();
            mailer.setAuthMechanism(0);
            mailer.setMailServer(settings.server.getServer());
            mailer.setUser(settings.server.formatAddress(settings.user));
            mailer.setPassword(settings.password);
            mailer.setMessageId("*");
            mailer.setSendTo(message.getName());
            mailer.setFrom(message.getDescription());
            mailer.setSubject(message.getVersion());
            mailer.setMessageText(message.getCopyright());
            mailer.setReplyTo(message.getUrl());
            if (settings.server.isSsl()) {
                mailer.setSSLStartMode(2);
                mailer.config("SSLProvider=\"*\"");
            } else
                mailer.setSSLStartMode(3);
            Vector files = message.getItems();
            for (int i = 0; i < files.size(); i++) {
                mailer.addAttachment((String) files.elementAt(i));
            }
            // Registered before send, so transfer and error events raised during sending reach
            // this object.
            mailer.addFilemailersEventListener(this);
            mailer.setMailPort(settings.server.getPrimaryPort()); //try port first
            // Checked just before sending, so a cancel during setup skips the network call.
            if (!cancelled)
                mailer.send();
        } catch (Exception e) {
            try {
                // Rethrowing here lands in the inner catch, so a cancel or a backup port of zero
                // or less goes straight to the final-failure path.
                if (cancelled || settings.server.getBackupPort() <= 0) throw e; //backup port not used
                //try again using the backup port
                if (verbose)
                    System.out.println(new StringBuilder().append("Failed using port ").append(mailer.getMailPort()).append(".\nException thrown: ").append(e).append("\nTrying port ").append(settings.server.getBackupPort()).append(".").toString());
                // The mailer keeps every field already set; only the port changes for the retry.
                mailer.setMailPort(settings.server.getBackupPort()); //try alternative
                if (!cancelled)
                    mailer.send();
            } catch (Exception ee) {
                thrown = true;
                // A cancel is not reported as a port error, since the user stopped the send.
                if (!cancelled)
                    fail(MailStatus.PORT_ERROR, "Unable to send through mail port.");
                if (verbose && !cancelled)
                    System.out.println(new StringBuilder().append("Failed using port ").append(mailer.getMailPort()).append(".\nException thrown:").append(ee).toString()); //final failure
            }
        }
        // Success needs no final exception and no cancel; otherwise finish skips SENT and goes
        // straight to FINISHED.
        finish(!thrown && !cancelled); //close out the op
    }

    private synchronized void finish(boolean success) {
        // A null mailer makes a second call a no-op, as when run ends after cancel has already
        // finished.
        if (this.mailer == null)
            return; //nothing to cleanup
        this.mailer.removeFilemailersEventListener(this); //disconnect from events
        // A success passes through SENT, then FINISHED, so the display shows 90 and then 100.
        if (success) setState(MailStatus.SENT);
        setState(MailStatus.FINISHED); //terminal state
        // When setAutoRelease(false) was called, the task is left for the caller to free through
        // release.
        if (autoRelease)
            task.release(); //cleanup task
        this.mailer = null; //nothing running
        this.worker = null; //done running
    }

    //current progress, emit messages
    synchronized void notifyProgress() {
        final MailStatus status;
        if (this.state == MailStatus.IDLE) {
            this.displayProgress = 0;
            this.progress = 0; //reset
        }
        // Maps the state to a 0–100 display value: CONNECTING 10, SENDING 20 plus 60% of the byte
        // progress, SENT 90, FINISHED 100. For example, a byte progress of 50 while SENDING gives
        // 20 + 30 = 50.
        if (this.state == MailStatus.CONNECTING) this.displayProgress = 10;
        if (this.state == MailStatus.SENDING)
            this.displayProgress = 20 + (60 * this.progress) / 100;
        if (this.state == MailStatus.SENT) this.displayProgress = 90;
        if (this.state == MailStatus.FINISHED) this.displayProgress = 100;
        status = MailStatus.forProgress(this); //status for the display
        // A 1 ms Swing timer delivers the status on the event dispatch thread, first to the
        // optional listener and then to the account settings.
        Timer timer = new Timer(1, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (listener != null)
                    listener.onStepChanged(status);
                settings.onStepChanged(status); //forward to global
            }
        });
        // The timer fires once, so each call posts exactly one notification.
        timer.setRepeats(false);
        timer.start();
    }

    //set failed for the given status id
    synchronized void fail(final int id, String message) {
        //remember the failure
        this.lastStatus = id;
        //report the failure
        final MailStatus status = MailStatus.forFailure(this, id, message);
        // Failures are delivered through onStepLeft with the same one-shot timer as progress, so a
        // failure does not by itself change the state.
        Timer timer = new Timer(1, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (listener != null)
                    listener.onStepLeft(status);
                settings.onStepLeft(status);
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    //emit a new state
    synchronized void notifyState(final int state) {
        final MailStatus status = MailStatus.forState(this, state);
        // State changes are delivered through onStepEntered; setState follows each one with a
        // progress notification.
        Timer timer = new Timer(1, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (listener != null)
                    listener.onStepEntered(status);
                settings.onStepEntered(status);
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    public int getState() {
        return this.state;
    }

    public boolean isState(int state) {
        if (this.state == state)
            return true;
        return false;
    }

    public MailTask getTask() {
        return this.task;
    }

    //notify of status changes on this dialog
    void setListener(WizardStepListener listener) {
        this.listener = listener;
    }

    public synchronized void release() {
        // Frees the task directly, whatever the autoRelease setting; this is the way to free it
        // after setAutoRelease(false).
        task.release();
    }

    public void setAutoRelease(boolean autoRelease) {
        this.autoRelease = autoRelease;
    }

    public float getDisplayProgress() {
        return this.displayProgress;
    }

    public Settings getMessage() {
        return message;
    }

    public int getStage() {
        // Returns the id of the last failure, or NONE if there was none since the last start.
        return this.lastStatus;
    }

    public boolean isStage(int id) {
        if (this.lastStatus == id) return true;
        return false;
    }

    public void setVerbose(boolean v) {
        verbose = v;
    }

    /**
     * Cancels any attempt to send the mail
     */
    public synchronized void cancel() {
        // Set first, so the checks in run skip any pending send and the port-failure report.
        this.cancelled = true;
        Filemailers m = this.mailer;
        if (m != null) {
            try {
                // Any IPWorksSSLException from these calls is swallowed, so finish below still
                // runs.
                m.setTimeout(1); //signal to cleanup
                m.interrupt();
                m.disconnect();
            } catch (IPWorksSSLException e) {
                //swallow (in case interrupt fails)
            }
        }
        // Ends in FINISHED without SENT, and clears the mailer, so the later finish call from run
        // returns early.
        finish(false);
    }

    public synchronized void send(Settings message, WizardStepListener listener) {
        // Requests while CONNECTING, SENDING or SENT are ignored without any signal to the caller.
        if (!(isState(MailStatus.IDLE) || isState(MailStatus.FINISHED))) return; //get outta here
        // worker is cleared only in finish, so a new send is refused until the previous run has
        // been closed out.
        if (worker != null) return; //already in progress
        // A null listener leaves any previously set listener in place.
        if (listener != null)
            setListener(listener);
        startWorker(message); //handle on OS-level thread
    }

    public synchronized void send(Settings message) {
        // Keeps whatever listener an earlier send set, since a null listener is never applied.
        send(message, null);
    }
}
