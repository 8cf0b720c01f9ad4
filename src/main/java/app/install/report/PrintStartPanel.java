/*
 * Lets the user choose between printing one report page for the current selection and printing one
 * page per labelled marker in the document, then fills the shared print controller and shows its
 * print preview. Each page is a report panel wrapped in a J2PanelPrinter. InstallReportPanel is
 * used when the selection has a group label, and IndividualInstallReportPanel otherwise. The panel
 * keeps two pieces of state that callers must provide: the printer configuration, given at
 * construction or through setPrinterConfig, and the selection, given through setSelection. The
 * Back button does not act on its own; it reports itself to property change listeners.
 */
package app.install.report;

import app.browser.config.Account;
import app.curve.Drill;
import app.curve.ItemList;
import app.curve.Marker;
import app.license.PrintController;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;

import com.wildcrest.j2printerworks.J2PanelPrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;

/**
 * Panel to choose which pages to print and to start printing.
 */
public class PrintStartPanel extends JPanel {
    private BorderLayout mainLayout = new BorderLayout();
    private AntialiasedButton startButton = new AntialiasedButton();
    private JPanel bottomPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private AntialiasedButton backButton = new AntialiasedButton();
    private BorderLayout bottomLayout = new BorderLayout();
    private JPanel titlePanel = new JPanel();
    private TextLabel titleLabel = new TextLabel();
    private PaddedTextArea selectedPagesText = new PaddedTextArea();
    private StretchFlowLayout centerLayout = new StretchFlowLayout();
    private AntialiasedRadioButton selectedPagesRadio = new AntialiasedRadioButton();
    private JPanel selectedPagesPanel = new JPanel();
    private BoxLayoutAdapter selectedPagesLayout = new BoxLayoutAdapter();
    private AntialiasedRadioButton allPagesRadio = new AntialiasedRadioButton();
    private PaddedTextArea allPagesText = new PaddedTextArea();
    private JPanel allPagesPanel = new JPanel();
    private BoxLayoutAdapter allPagesLayout = new BoxLayoutAdapter();
    private ButtonGroup radioGroup = new ButtonGroup();
    private Border bottomBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(156, 156, 158)), BorderFactory.createEmptyBorder(3, 3, 3, 3));
    private Application appContext;
    private Drill document;
    private Frame parentFrame;
    /**
     * The application's shared print controller. Each print run first calls resetWithJobName and
     * then adds its pages, and setPrinterConfig also calls reset() on it.
     */
    private PrintController printJob;
    private Account printerConfig;
    /**
     * This is null until setSelection is called, and both print paths call hasGroupLabel() on it.
     * It must therefore be set before Start is pressed.
     */
    private GroupSetupSelection selection;

    public PrintStartPanel(Application appContext, Drill document, Account printerConfig) {
        try {
            this.appContext = appContext;
            parentFrame = appContext.getDialogs().getFrame();
            this.document = document;
            // printJob has to be assigned before setPrinterConfig runs, because that method calls
            // reset() on it.
            printJob = appContext.getBundleStore();
            initComponents();
            setPrinterConfig(printerConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize Components.
     */
    private void initComponents() throws Exception {
        // Setup
        selectedPagesText.setBorder(null);
        allPagesText.setBorder(null);
        setLayout(mainLayout);
        startButton.setFont(new Font("Dialog", Font.BOLD, 12));
        startButton.setForeground(Color.red);
        startButton.setPreferredSize(new Dimension(100, 25));
        startButton.setText(StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.1"));
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onStartAction(e);
            }
        });

        backButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        backButton.setPreferredSize(new Dimension(100, 25));
        backButton.setText(StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.3"));
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The listener of the enclosing wizard sees "UserInput" change to "btnBack". The
                // old value "" differs from the new one, so the event is delivered on every click
                // and is not suppressed as an unchanged value.
                firePropertyChange("UserInput", "", "btnBack");
            }
        });

        // Arrangement
        bottomPanel.setLayout(bottomLayout);
        titleLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        titleLabel.setText(StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.8"));
        selectedPagesText.setFont(new Font("Dialog", Font.PLAIN, 11));
        selectedPagesText.setOpaque(false);
        selectedPagesText.setEditable(false);
        selectedPagesText.setText(StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.10")
                + StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.11")
                + StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.12")
                + StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.13")
                + StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.14"));
        selectedPagesText.setLineWrap(true);
        selectedPagesText.setWrapStyleWord(true);
        centerPanel.setLayout(centerLayout);
        bottomPanel.setBorder(bottomBorder);
        titlePanel.setBorder(BorderFactory.createEtchedBorder());
        selectedPagesRadio.setFont(new Font("Dialog", Font.PLAIN, 11));
        selectedPagesRadio.setPreferredSize(new Dimension(165, 23));
        selectedPagesRadio.setFocusPainted(false);
        // Printing only the labelled pages is the default choice, so onStartAction takes that path
        // unless the user switches the radio.
        selectedPagesRadio.setSelected(true);
        selectedPagesRadio.setText(StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.16"));
        selectedPagesPanel.setLayout(selectedPagesLayout);
        centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        centerLayout.setVgap(15);
        allPagesRadio.setFont(new Font("Dialog", Font.PLAIN, 11));
        allPagesRadio.setPreferredSize(new Dimension(165, 23));
        allPagesRadio.setFocusPainted(false);
        allPagesRadio.setText(StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.18"));
        allPagesText.setFont(new Font("Dialog", Font.PLAIN, 11));
        allPagesText.setOpaque(false);
        allPagesText.setEditable(false);
        allPagesText.setText(StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.20") + StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.21") + StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.22"));
        allPagesText.setLineWrap(true);
        allPagesText.setWrapStyleWord(true);
        allPagesPanel.setLayout(allPagesLayout);

        // Containment
        add(bottomPanel, "South");
        add(centerPanel, "Center");
        allPagesPanel.add(allPagesRadio);
        allPagesPanel.add(allPagesText);
        centerPanel.add(selectedPagesPanel);
        centerPanel.add(allPagesPanel);
        selectedPagesPanel.add(selectedPagesRadio);
        selectedPagesPanel.add(selectedPagesText);
        add(titlePanel, "North");
        titlePanel.add(titleLabel);
        bottomPanel.add(startButton, "East");
        bottomPanel.add(backButton, "West");
        // The button group makes the two radios exclusive, which lets onStartAction decide by
        // checking only selectedPagesRadio.
        radioGroup.add(allPagesRadio);
        radioGroup.add(selectedPagesRadio);
    }

    /**
     * Print the entire selection.
     */
    private void printSelection() {
        printJob.resetWithJobName(StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.23"));
        printJob.setOrientation(PrintController.landscapeValue);
        J2PanelPrinter pr = new J2PanelPrinter();
        pr.setPageRule(0);
        // The same selection drives the choice between the grouped report panel and the individual
        // report panel. The printed page always uses the same layout as its preview.
        if (selection.hasGroupLabel()) {
            InstallReportPanel p = new InstallReportPanel(appContext);
            p.fillFromConfig(selection);
            pr.setPanel(p);
        } else {
            IndividualInstallReportPanel report = new IndividualInstallReportPanel(appContext);
            report.showInstallEntry(selection, appContext, printerConfig);
            pr.setPanel(report);
        }
        // Exactly one pageable is added on this path. Then the print dialog is enabled and the
        // preview is shown over the application frame.
        printJob.addPageable(pr);
        printJob.setPrintDialogUsed(true);
        printJob.showPrintPreview(parentFrame);
    }

    /**
     * Print the selected pages.
     */
    private void printSelectedPages() {
        printJob.resetWithJobName(StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.24"));
        printJob.setOrientation(PrintController.landscapeValue);
        boolean hasPrintedSomething = false;
        // Each entry of the cast table can become one page. For example, five markers of which two
        // have labels give two pageables.
        ItemList markers = document.getCastTable();
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.getItem(i);
            // A marker without a label contributes no page.
            if (!marker.hasLabel()) {
                continue;
            }
            J2PanelPrinter pr = new J2PanelPrinter();
            pr.setPageRule(0);
            if (selection.hasGroupLabel()) {
                InstallReportPanel p = new InstallReportPanel(appContext);
                p.fillFromConfig(selection);
                // The grouped report and the individual report carry the same content as
                // printSelection. The only difference is that each page is stamped with the
                // marker's name.
                p.setStatusMessage(marker.getName());
                pr.setPanel(p);
            } else {
                IndividualInstallReportPanel report = new IndividualInstallReportPanel(appContext);
                report.showInstallEntry(selection, appContext, printerConfig);
                report.setMessage(marker.getName());
                pr.setPanel(report);
            }
            printJob.addPageable(pr);
            hasPrintedSomething = true;
        }
        // The preview opens only if at least one page was added. With no labelled markers at all,
        // the user is asked instead whether to print the whole selection.
        if (hasPrintedSomething) {
            printJob.showPrintPreview(parentFrame);
        } else {
            int choice = JOptionPane.showConfirmDialog(
                    parentFrame,
                    StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.25") + StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.26"), StringResources.getText("ppt.PPTSetupHelpStartPrintPanel.27"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (choice == JOptionPane.YES_OPTION) {
                // Clicking the radio switches the panel to the all-pages option, so the panel
                // shows the mode that is actually printed. Then the single-page path runs.
                allPagesRadio.doClick();
                printSelection();
            }
        }
    }

    private void onStartAction(ActionEvent e) {
        // allPagesRadio is the only alternative in the button group, so "not selected pages" means
        // all pages.
        if (!selectedPagesRadio.isSelected()) {
            printSelection();
        } else {
            printSelectedPages();
        }
    }

    public void setPrinterConfig(Account printerConfig) {
        this.printerConfig = printerConfig;
        // A new printer configuration discards whatever the controller held before.
        printJob.reset();
    }

    public void setSelection(GroupSetupSelection selection) {
        this.selection = selection;
    }
}
