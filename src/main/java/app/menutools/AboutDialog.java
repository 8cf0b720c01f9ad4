/*
 * Shows a borderless, modal about box with a logo on white above a bevelled panel holding the
 * owner name, a serial line, a product and version line, an optional details button and a footer.
 * The Application constructor builds the widgets through initComponents, then replaces their
 * placeholder texts with values from the license updater and network handler and picks the logo by
 * license tier. The box hides itself on an Escape press, a click on the frame, a press on the logo
 * or the details button. When shown through showAbout(true), a one-shot five-second timer also
 * hides it.
 */
package app.menutools;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.StringResources;
import py3d.settings.LicenseDialog;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class AboutDialog extends JDialog {
    private Application app;
    private final JPanel framePanel = new JPanel();
    private final TextLabel productLabel = new TextLabel();
    private final TextLabel titleLabel = new TextLabel();
    private final TextLabel copyrightLabel = new TextLabel();
    private final TextLabel subtitleLabel = new TextLabel();
    private final JPanel bottomPanel = new JPanel();
    private final BorderLayout frameLayout = new BorderLayout();
    private final JPanel centerPanel = new JPanel();
    private final BorderLayout centerLayout = new BorderLayout();
    private final JPanel footerPanel = new JPanel();
    private final BorderLayout footerLayout = new BorderLayout();
    private final AntialiasedButton detailsButton = new AntialiasedButton();
    private final TextLabel snLabel = new TextLabel();
    private final StretchFlowLayout bottomLayout = new StretchFlowLayout();
    private final TextLabel logoLabel = new TextLabel();
    private final JPanel spacerPanel = new JPanel();
    /**
     * Fires after 5000 ms and only hides the dialog; it is started solely by showAbout(true) and
     * made one-shot in the Application constructor.
     */
    private Timer closeTimer = new Timer(5000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            setVisible(false);
        }
    });

    /**Construct the dialog*/
    public AboutDialog(Frame parent, Application app) {
        // The edition name becomes the window title, and modal is true, so showing the dialog
        // blocks the caller until it is hidden.
        super(parent, app.getUpdater().getEditionName(), true);
        // Any exception from here on is printed and swallowed, so a failure leaves the dialog
        // partly set up rather than failing construction.
        try {
            this.app = app;
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            // initComponents must run before the setText calls below, because it fills the labels
            // with resource placeholders that these lines replace.
            initComponents();
            this.framePanel.setBackground(this.app.getDialogs().getBaseColor());
            setSize(new Dimension(410, 440));
            WindowUtil.centerOn(parent, this);

            titleLabel.setText(app.getUpdater().getOwnerName());
            productLabel.setText(StringResources.getText("menuTools.About.0") + app.getNetworkHandler().getAppVersion());
            snLabel.setText(StringResources.getText("menuTools.About.1") + app.getUpdater().buildComputerId(true));
            // The details button starts hidden; callers show it through setDetailsVisible(true).
            detailsButton.setVisible(false);

            // Without this the timer would fire again every five seconds while running.
            closeTimer.setRepeats(false);
            KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
            AbstractAction actionListenerEsc = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            };
            // Binding in the focused-window map makes Escape work whichever child holds focus; the
            // bound action only hides the dialog.
            this.rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
            this.rootPane.getActionMap().put("ESCAPE", actionListenerEsc);

            updateLogo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**Construct the dialog*/
    public AboutDialog(Frame parent, String title, boolean modal) {
        // app stays null on this path and on the no-argument one, so only the Application
        // constructor sets the labels, logo and background colour.
        super(parent, title, modal);
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**Constructor for the AboutDialog object*/
    public AboutDialog() {
        this(null, "", false);
    }

    /**
     * Takes the first matching case: no install date gives the generic logo, otherwise basic,
     * interactive and professional are tested in that order; if none of those editions matches,
     * the label keeps no icon.
     */
    private void updateLogo() throws Exception {
        LicenseManager upd = app.getUpdater();
        if (!upd.hasInstallDate()) {
            logoLabel.setIcon(new ImageIcon(app.getPreferences().getImagePath("logo.3d.png")));
        } else if (upd.hasEdition(LicenseManager.TIER_BASIC)) {
            logoLabel.setIcon(new ImageIcon(app.getPreferences().getImagePath("logo.3d.basic.png")));
        } else if (upd.hasEdition(LicenseManager.TIER_INTERACTIVE)) {
            logoLabel.setIcon(new ImageIcon(app.getPreferences().getImagePath("logo.3d.interactive.png")));
        } else if (upd.hasEdition(LicenseManager.TIER_PROFESSIONAL)) {
            logoLabel.setIcon(new ImageIcon(app.getPreferences().getImagePath("logo.3d.professional.png")));
        }
    }

    /**Initialize the dialog's components.*/
    private void initComponents() throws Exception {
        // No title bar is drawn, so closing relies on the mouse listeners, the button and the key
        // binding set up in this class.
        this.setUndecorated(true);
        framePanel.setLayout(frameLayout);
        framePanel.setBorder(BorderFactory.createEtchedBorder());
        framePanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onFrameClicked(e);
            }
        });
        productLabel.setForeground(Color.red);
        productLabel.setHorizontalAlignment(SwingConstants.CENTER);
        productLabel.setText(StringResources.getText("menuTools.About.9"));
        titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        titleLabel.setForeground(Color.black);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText(StringResources.getText("menuTools.About.11"));
        copyrightLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
        copyrightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        copyrightLabel.setText("Copyright (c) 2000-2014 by Example Software.");
        subtitleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
        subtitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        subtitleLabel.setText(StringResources.getText("menuTools.About.14"));
        centerPanel.setLayout(centerLayout);
        centerPanel.setBackground(Color.white);
        centerPanel.setBorder(null);
        footerPanel.setLayout(footerLayout);
        detailsButton.setPreferredSize(new Dimension(250, 27));
        detailsButton.setActionCommand(StringResources.getText("menuTools.About.15"));
        detailsButton.setFocusPainted(false);
        detailsButton.setText(StringResources.getText("menuTools.About.16"));
        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onDetails(e);
            }
        });
        bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        bottomPanel.setOpaque(false);
        footerPanel.setOpaque(false);
        snLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        snLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder; the Application constructor replaces it with the serial text and computer
        // id.
        snLabel.setText("SN");
        logoLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                onLogoPressed(e);
            }
        });
        spacerPanel.setOpaque(false);
        this.getContentPane().add(framePanel);
        // The logo area fills the centre; bottomPanel then receives title, serial, product, the
        // spacer holding the details button, and the footer, in that order.
        framePanel.add(bottomPanel, BorderLayout.SOUTH);
        framePanel.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(logoLabel, BorderLayout.CENTER);
        bottomPanel.setLayout(bottomLayout);
        footerPanel.add(subtitleLabel, BorderLayout.WEST);
        footerPanel.add(copyrightLabel, BorderLayout.EAST);
        bottomPanel.add(titleLabel, null);
        bottomPanel.add(snLabel, null);
        bottomPanel.add(productLabel);
        bottomPanel.add(spacerPanel);
        spacerPanel.add(detailsButton);
        bottomPanel.add(footerPanel, null);
    }

    /**
     * Stops the pending auto-close timer before hiding, so it does not fire later.
     */
    private void onLogoPressed(MouseEvent e) {
        closeTimer.stop();
        setVisible(false);
    }

    /**
     * The about box is hidden only after showForReview returns.
     */
    private void onDetails(ActionEvent e) {
        LicenseDialog dlg = new LicenseDialog(app.getDialogs());
        dlg.showForReview();
        setVisible(false);
    }

    public void setDetailsVisible(boolean value) {
        detailsButton.setVisible(value);
    }

    /**
     * Starts the timer only for auto-close. The dialog is shown in either case.
     */
    public void showAbout(boolean autoClose) {
        // The timer has to start before setVisible(true), since on a modal dialog that call blocks
        // until the dialog is hidden.
        if (autoClose) {
            closeTimer.start();
        }
        setVisible(true);
    }

    /**
     * Any mouse click on the frame panel hides the dialog; a running timer is not stopped here.
     */
    public void onFrameClicked(MouseEvent e) {
        setVisible(false);
    }

}
