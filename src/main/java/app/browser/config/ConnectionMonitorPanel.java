/*
 * A Swing panel that shows the state of one FTP connection: a title row on top, and below it three
 * rows with host and status, level, and message fields. The constructor builds the layout, and
 * attach then subscribes a listener to the given FtpJobManager. Each installation-status event
 * goes to setStatus, which sets the status colour and text and starts or stops a half-second timer
 * that makes the status field blink. showUser and setMessage are called from outside to fill the
 * other fields from a User or an Account. attach must run before setStatus or detach, because both
 * use the stored connection.
 */
package app.browser.config;

import app.ftp.job.FileEvent;
import app.ftp.job.FileEventAdapter;
import app.ftp.job.FtpJobManager;
import app.ftp.job.SessionListener;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class ConnectionMonitorPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    /**
     * Null until attach stores it; setStatus reads it for the state name and detach unregisters
     * from it.
     */
    private FtpJobManager connection;

    TextLabel hostLabel = new TextLabel();

    TextLabel userLabel = new TextLabel();

    JTextField hostField = new JTextField();

    JTextField statusField = new JTextField();

    TextLabel titleLabel = new TextLabel();

    TextLabel timeLabel = new TextLabel();

    JTextField levelField = new JTextField();

    JTextField messageField = new JTextField();

    TextLabel countLabel = new TextLabel();

    // rows
    JPanel headerPanel = new JPanel();

    JPanel centerPanel = new JPanel();

    StretchFlowLayout connectionLayout = new StretchFlowLayout();

    JPanel hostPanel = new JPanel();

    JPanel timePanel = new JPanel();

    BorderLayout mainLayout = new BorderLayout();

    BoxLayoutAdapter hostLayout = new BoxLayoutAdapter();

    BoxLayoutAdapter timeLayout = new BoxLayoutAdapter();

    JPanel statusPanel = new JPanel();

    JPanel countPanel = new JPanel();

    BoxLayoutAdapter bytesLayout = new BoxLayoutAdapter();

    JPanel extraPanel = new JPanel();

    // sub columns
    BorderLayout statusLayout = new BorderLayout();

    BorderLayout extraLayout = new BorderLayout();

    /**
     * javax.swing.Timer fires on the event dispatch thread, so toggleStatusColor can change the
     * field without extra locking; it runs only between setStatus(STATE_BUSY) and the next stop.
     */
    private Timer blinkTimer = new Timer(500, // 1/2 sec.
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    toggleStatusColor();
                }
            });

    /**
     * Overrides only onInstallationStatus, so other session events from the adapter do nothing
     * here.
     */
    private SessionListener connectionListener = new FileEventAdapter()
    {
        @Override
        public void onInstallationStatus(FileEvent connectionEvent)
        {
            // The session state of the event is passed on as the status value.
            setStatus(connectionEvent.getSessionState());
        }
    };

    /**
     * Any exception from buildUi is printed and swallowed, so the panel can come up only partly
     * built instead of failing the caller.
     */
    public ConnectionMonitorPanel()
    {
        try
        {
            buildUi();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * centerPanel stacks the host, time and count rows with a 2-pixel vertical gap, and
     * headerPanel carries the title in the NORTH slot of the outer BorderLayout.
     */
    private void buildUi() throws Exception
    {
        this.setSize(new Dimension(400, 100));

        this.setBorder(BorderFactory.createLoweredBevelBorder());
        hostLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        hostLabel.setPreferredSize(new Dimension(65, 14));
        hostLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        hostLabel.setText(StringResources.getString("ConnectionMonitorPanel.1")); //$NON-NLS-1$
        this.setLayout(mainLayout);

        userLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        userLabel.setPreferredSize(new Dimension(45, 14));
        userLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        userLabel.setText(StringResources.getString("ConnectionMonitorPanel.3")); //$NON-NLS-1$

        hostField.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10));
        hostField.setForeground(Color.blue);
        hostField.setMaximumSize(new Dimension(75, Integer.MAX_VALUE));
        hostField.setPreferredSize(new Dimension(125, 19));
        hostField.setEditable(false);

        statusField.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        statusField.setForeground(Color.blue);
        statusField.setMaximumSize(new Dimension(75, Integer.MAX_VALUE));
        statusField.setPreferredSize(new Dimension(75, 19));
        statusField.setEditable(false);

        titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        titleLabel.setPreferredSize(new Dimension(200, 16));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText(StringResources.getString("ConnectionMonitorPanel.7")); //$NON-NLS-1$

        // The font family comes from the resource bundle, unlike the fixed family names of the
        // other labels, so a locale can change it.
        timeLabel.setFont(new java.awt.Font(StringResources.getString("ConnectionMonitorPanel.8"), java.awt.Font.PLAIN, 10)); //$NON-NLS-1$
        timeLabel.setPreferredSize(new Dimension(65, 14));
        timeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        timeLabel.setText(StringResources.getString("ConnectionMonitorPanel.9")); //$NON-NLS-1$

        levelField.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10));
        levelField.setForeground(Color.blue);
        levelField.setMaximumSize(new Dimension(75, Integer.MAX_VALUE));
        levelField.setPreferredSize(new Dimension(75, 19));
        levelField.setEditable(false);

        messageField.setEditable(false);
        messageField.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10));
        messageField.setForeground(Color.blue);
        messageField.setPreferredSize(new Dimension(75, 19));

        countLabel.setText(StringResources.getString("ConnectionMonitorPanel.12")); //$NON-NLS-1$
        countLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        countLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        countLabel.setPreferredSize(new Dimension(65, 14));

        centerPanel.setLayout(connectionLayout);

        hostPanel.setLayout(hostLayout);
        timePanel.setLayout(timeLayout);

        centerPanel.setPreferredSize(new Dimension(300, 200));
        connectionLayout.setVgap(2);

        countPanel.setLayout(bytesLayout);
        statusPanel.setLayout(statusLayout);
        extraPanel.setLayout(extraLayout);

        headerPanel.add(titleLabel);
        centerPanel.add(hostPanel);
        centerPanel.add(timePanel);

        centerPanel.add(countPanel);

        hostPanel.add(hostLabel);
        hostPanel.add(hostField);
        hostPanel.add(statusPanel);

        // Inside the host row, the status field sits at the EAST edge and the user label takes the
        // remaining CENTER width.
        statusPanel.add(statusField, BorderLayout.EAST);
        statusPanel.add(userLabel, BorderLayout.CENTER);

        timePanel.add(timeLabel);
        timePanel.add(levelField);

        timePanel.add(extraPanel);

        countPanel.add(countLabel);
        countPanel.add(messageField);

        add(centerPanel, BorderLayout.CENTER);
        add(headerPanel, BorderLayout.NORTH);
    }

    /**
     * Registers the same listener instance that detach later removes, so add and remove work on
     * one object.
     */
    public void attach(Frame frame, FtpJobManager connection)
    {
        this.connection = connection;
        connection.addListener(connectionListener);
    }

    public void detach()
    {
        // The timer is stopped first so no blink tick changes the field after the panel stops
        // listening.
        blinkTimer.stop();
        connection.removeListener(connectionListener);
    }

    /**
     * Compares by reference with Color.red, so any other foreground, including blue, becomes red;
     * while the timer runs, the field alternates red and black every 500 ms, one full cycle per
     * second.
     */
    private void toggleStatusColor()
    {
        if (statusField.getForeground() == Color.red)
        {
            statusField.setForeground(Color.black);
        }
        else
        {
            statusField.setForeground(Color.red);
        }
    }

    /**
     * The four checks are separate ifs, and a status matching none of them leaves the colour and
     * timer as they were, while the text below is still updated.
     */
    public void setStatus(int status)
    {
        // state 3 blinks the status field, 1 shows it in blue, 0 and 2 in steady red
        if (status == FtpJobManager.STATE_BUSY)
        {
            statusField.setForeground(Color.red);
            blinkTimer.start();
        }
        if (status == FtpJobManager.STATE_CONNECTING)
        {
            statusField.setForeground(Color.red);
            blinkTimer.stop();
        }
        if (status == FtpJobManager.STATE_READY)
        {
            statusField.setForeground(Color.blue);
            blinkTimer.stop();
        }
        if (status == FtpJobManager.STATE_OFFLINE)
        {
            statusField.setForeground(Color.red);
            blinkTimer.stop();
        }
        // The shown text comes from the connection, so this needs a prior attach.
        statusField.setText(connection.getStateName(status));
    }

    public void setMessage(Account user)
    {
        // Shows only the account's suffix, not its full identity.
        messageField.setText(user.getSuffix());
    }

    /**
     * The level goes into levelField; hostField gets a fixed localized text for the shared
     * everyone user and the user's own name otherwise.
     */
    public void showUser(User user)
    {
        levelField.setText(user.describeLevel());
        if (user.isEveryone())
        {
            hostField.setText(StringResources.getString("ConnectionMonitorPanel.14")); //$NON-NLS-1$
        }
        else
        {
            hostField.setText(user.getName());
        }
    }
}
