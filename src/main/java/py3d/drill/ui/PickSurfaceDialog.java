/*
 * Lets the user pick a png, jpg or gif image from a folder, preview it, and hand the chosen full
 * path back to the caller. showWithSurface picks the starting folder through setFolder, which
 * rescans it with refreshImageList. A list selection then drives showPreview, which fills
 * nameField and the thumbnail. pathLabel holds the folder and nameField the file name; every file
 * operation joins the two with no separator inserted. OK or Cancel records the outcome in accepted
 * and hides the modal dialog, and the caller then reads isAccepted or wasConfirmed and
 * getSelectedPath.
 */
package py3d.drill.ui;

import app.browser.BrowserOpener;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PickSurfaceDialog extends JDialog {

    /**
     * Supplies the owner frame, colours, preferences and the recent-path store; only the
     * no-argument constructor leaves it null.
     */
    private Application project;
    private Frame ownerFrame;
    /**
     * Set to true only by onOkClicked and to false only by onCancelClicked; closing the window
     * with the frame's close box leaves it unchanged.
     */
    private boolean accepted = false;
    private final JList surfaceList = new JList();
    /**
     * True while the shown folder's text equals the preferences surfaces folder, ignoring case;
     * onNewClicked uses it to choose between copying the shown image and importing an outside one.
     */
    boolean isDefault = false;

    private final JPanel contentPanel = new JPanel();
    private final JScrollPane listScroll = new JScrollPane();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final AntialiasedButton okButton = new AntialiasedButton();
    private final AntialiasedButton newButton = new AntialiasedButton();
    /**
     * Holds bare file names of the current folder, not full paths, so setSelectedValue must be
     * given a bare name.
     */
    private final DefaultListModel surfaceListModel = new DefaultListModel();
    /**
     * Doubles as the current-folder store: refreshImageList, showPreview, validateNewName,
     * onOkClicked and getSelectedPath all read their folder from this label's text.
     */
    private final JLabel pathLabel = new JLabel();
    private final TextLabel folderLabel = new TextLabel();
    private final TextLabel nameLabel = new TextLabel();
    /**
     * Read-only for the user; showPreview writes the previewed file name here, and getSelectedPath
     * returns it appended to the folder.
     */
    private final JTextField nameField = new JTextField();
    private final JPanel previewPanel = new JPanel();
    private final JPanel southPanel = new JPanel();
    private final JPanel buttonsPanel = new JPanel();
    private final BorderLayout southLayout = new BorderLayout();
    private final StretchFlowLayout buttonsLayout = new StretchFlowLayout();
    private final JPanel centerPanel = new JPanel();
    private final StretchFlowLayout centerLayout = new StretchFlowLayout();
    private final JPanel centerContainer = new JPanel();
    private final JPanel northPanel = new JPanel();
    private final BorderLayout contentLayout = new BorderLayout();
    private final BorderLayout centerContainerLayout = new BorderLayout();
    private final Border centerBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    private final Border northBorder = BorderFactory.createEmptyBorder(10, 10, 0, 10);
    private final StretchFlowLayout previewLayout = new StretchFlowLayout();
    private final JPanel listPanel = new JPanel();
    private final BorderLayout listLayout = new BorderLayout();
    private final Border buttonsBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    private final JPanel namePanel = new JPanel();
    private final BoxLayoutAdapter namePanelLayout = new BoxLayoutAdapter();
    private final JPanel spacerPanel = new JPanel();
    private final JButton webButton = new JButton();
    private final JPanel imagePanel = new JPanel();
    private final JLabel imageLabel = new JLabel();
    private final JButton browseButton = new JButton();
    private final JButton defaultButton = new JButton();

    /**
     * Builds a non-modal dialog owned by a fresh frame, with no project, title or colours.
     */
    public PickSurfaceDialog() {
        super(new java.awt.Frame(), "", false);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Modal and owned by the application frame, so showWithSurface blocks until OK or Cancel hides
     * the dialog.
     */
    public PickSurfaceDialog(Application project) {
        super(project.getDialogs().getFrame(), "", true);
        try {
            this.setTitle(StringResources.getText("drill.PickSurfaceDialog.2"));
            this.project = project;
            ownerFrame = project.getDialogs().getFrame();

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            jbInit();

            // set colors
            contentPanel.setBackground(project.getDialogs().getBaseColor());
            // Runs after jbInit so these colours override the light grey that jbInit gives
            // previewPanel.
            southPanel.setBackground(project.getDialogs().getDarkColor());
            previewPanel.setBackground(project.getDialogs().getDarkColor());

            WindowUtil.placeDialog(ownerFrame, this);
            WindowUtil.bindButtons(getRootPane(), okButton, cancelButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out three rows. The north row holds the folder label, path and Browse button. The
     * centre holds the file list, with a column on its east side for the default, web, image and
     * new controls. The south row holds the name field and the OK and Cancel buttons.
     */
    private void jbInit() throws Exception {
        this.setSize(new Dimension(500, 500));
        contentPanel.setLayout(contentLayout);
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        cancelButton.setOpaque(false);
        cancelButton.setFocusPainted(false);
        cancelButton.setText(StringResources.getText("drill.PickSurfaceDialog.4"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancelClicked(e);
            }
        });
        // Starts disabled; onSelectionChanged enables it only while a list entry is selected.
        okButton.setEnabled(false);
        okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        okButton.setOpaque(false);
        okButton.setDefaultCapable(true);
        okButton.setFocusPainted(false);
        okButton.setText(StringResources.getText("drill.PickSurfaceDialog.6"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOkClicked(e);
            }
        });

        previewPanel.add(defaultButton);
        defaultButton.setFocusPainted(false);
        defaultButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Jumps back to the preferences surfaces folder, which also sets isDefault and
                // disables this button.
                setFolder(project.getPreferences().getSurfacesDir());
            }
        });
        defaultButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        defaultButton.setText(StringResources.getText("drill.PickSurfaceDialog.8"));
        previewPanel.add(webButton);
        webButton.setFocusPainted(false);
        webButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onHelpClicked(e);
            }
        });
        webButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        webButton.setText(StringResources.getText("drill.PickSurfaceDialog.10"));
        folderLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        folderLabel.setText(StringResources.getText("drill.PickSurfaceDialog.12"));
        nameLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        nameLabel.setText(StringResources.getText("drill.PickSurfaceDialog.14"));
        pathLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        nameField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        nameField.setEditable(false);
        previewPanel.setBackground(Color.lightGray);
        previewPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        previewPanel.setPreferredSize(new Dimension(175, 135));
        previewPanel.setLayout(previewLayout);
        previewLayout.setVgap(10);
        surfaceList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                onSelectionChanged(e);
            }
        });
        surfaceList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onListClicked(e);
            }
        });
        // Each time the dialog gains focus, the folder is rescanned and the current name
        // reselected, so files added meanwhile appear. The name is read before selectSurface runs,
        // because its refresh can clear the selection and with it nameField.
        addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                selectSurface(nameField.getText());
            }
        });
        southPanel.setLayout(southLayout);
        buttonsPanel.setLayout(buttonsLayout);
        centerPanel.setLayout(centerLayout);
        centerLayout.setAlignment(FlowLayout.CENTER);
        centerContainer.setLayout(centerContainerLayout);
        centerContainer.setBorder(centerBorder);
        centerContainer.setOpaque(false);
        northPanel.setBorder(northBorder);
        northPanel.setLayout(new BorderLayout());
        northPanel.setOpaque(false);
        southPanel.setBorder(new javax.swing.border.BevelBorder(BevelBorder.LOWERED));
        southPanel.setPreferredSize(new java.awt.Dimension(500, 70));
        buttonsLayout.setAlignment(FlowLayout.CENTER);
        buttonsLayout.setVgap(0);
        listPanel.setLayout(listLayout);
        listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        listPanel.setOpaque(false);
        centerLayout.setHgap(0);
        centerLayout.setVgap(0);
        buttonsPanel.setBorder(buttonsBorder);
        buttonsPanel.setOpaque(false);
        namePanel.setLayout(namePanelLayout);
        spacerPanel.setMinimumSize(new java.awt.Dimension(5, 5));
        spacerPanel.setOpaque(false);
        spacerPanel.setPreferredSize(new java.awt.Dimension(5, 5));
        centerPanel.setOpaque(false);
        namePanel.setOpaque(false);
        this.getContentPane().add(contentPanel);
        northPanel.add(folderLabel, BorderLayout.WEST);
        northPanel.add(pathLabel);
        buttonsPanel.add(okButton);
        buttonsPanel.add(spacerPanel);
        buttonsPanel.add(cancelButton);
        southPanel.add(centerPanel, BorderLayout.CENTER);
        namePanel.add(nameLabel);
        namePanel.add(nameField);
        centerPanel.add(namePanel);
        southPanel.add(buttonsPanel, BorderLayout.EAST);
        contentPanel.add(northPanel, BorderLayout.NORTH);
        northPanel.add(browseButton, BorderLayout.EAST);
        browseButton.setFocusPainted(false);
        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onBrowseClicked(e);
            }
        });
        browseButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        browseButton.setText(StringResources.getText("drill.PickSurfaceDialog.18"));
        contentPanel.add(centerContainer, BorderLayout.CENTER);
        contentPanel.add(southPanel, BorderLayout.SOUTH);
        centerContainer.add(previewPanel, BorderLayout.EAST);
        previewPanel.add(imagePanel);
        imagePanel.setBorder(new LineBorder(Color.black, 1, false));
        // The 170-pixel height matches the 170 by 170 thumbnail that showPreview makes.
        imagePanel.setPreferredSize(new java.awt.Dimension(0, 170));
        imagePanel.setLayout(new BorderLayout());
        imagePanel.add(imageLabel);
        newButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        newButton.setOpaque(false);
        newButton.setFocusPainted(false);
        newButton.setText(StringResources.getText("drill.PickSurfaceDialog.20"));
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onNewClicked(e);
            }
        });
        previewPanel.add(newButton, null);
        listPanel.add(listScroll, BorderLayout.CENTER);
        centerContainer.add(listPanel, BorderLayout.CENTER);
        surfaceList.setModel(surfaceListModel);
        listScroll.getViewport().setView(surfaceList);
    }

    /**
     * Rebuilds the list model from the folder in pathLabel, keeping names whose extension is png,
     * jpg or gif. It blanks the thumbnail but not nameField; a folder with no images yields an
     * empty list.
     */
    private void refreshImageList() {
        String fpath;

        // get listing
        surfaceListModel.clear();
        String[] files = FileUtil.listFiles(pathLabel.getText());

        // show the png, jpg and gif files within path
        for (String file : files) {
            fpath = file;

            if (FileUtil.hasExtension(fpath, "png") ||
                    FileUtil.hasExtension(fpath, "jpg") ||
                    FileUtil.hasExtension(fpath, "gif"))
                surfaceListModel.addElement(fpath);
        }

        imageLabel.setIcon(null);
    }

    @SuppressWarnings("deprecation")
    private void showPreview(String surface) {
        nameField.setText(surface);
        // The file path is the folder text joined directly to the name, so the folder text must
        // already end with a separator.
        Image srcImage = ownerFrame.getToolkit().createImage(pathLabel.getText() + surface);
        // The image is forced to 170 by 170 whatever its shape; for example, a 340 by 170 image is
        // squeezed to half its width.
        Image scaledImage = srcImage.getScaledInstance(170, 170, Image.SCALE_SMOOTH);

        ImageIcon imageIcon = new ImageIcon(scaledImage);
        imageLabel.setIcon(imageIcon);
    }

    /**
     * Shows a folder and refreshes the list. Default is disabled in the default folder, where new
     * imports an outside image instead of copying the shown one.
     */
    private void setFolder(String folder) {
        pathLabel.setText(folder);
        // A plain case-insensitive string match, so "C:\Surfaces\" equals "c:\surfaces\", but the
        // same folder written without its trailing separator does not match.
        isDefault = folder.equalsIgnoreCase(project.getPreferences().getSurfacesDir());
        defaultButton.setEnabled(!isDefault);
        // New is re-enabled on every folder change, in both the create and the import mode.
        newButton.setEnabled(true);
        refreshImageList();
    }

    /**
     * Copies path+name into the preferences surfaces folder and returns true only when the copy
     * succeeds. It checks in order that the source exists, asks before overwriting an existing
     * target, and then copies; a null name from a cancelled file dialog returns false with no
     * message.
     */
    private boolean validateNewName(String path, String name) {
        // Receives the target path inside the overwrite check's condition, and the copy step below
        // also uses it, so that assignment must stay ahead of the copy.
        String fpath;

        if (name == null | path == null)
            return false;

        // check that the source file exists
        if (!FileUtil.exists(path + name)) {
            // The message names only the folder, not the missing file.
            JOptionPane.showMessageDialog(
                    ownerFrame,
                    new StringBuilder(
                            StringResources.getText("drill.PickSurfaceDialog.24"))
                            .append(path).append(".").toString()
            );
            return false;
        }

        // check for already existing file
        if (FileUtil.exists(fpath = (project.getPreferences().getSurfacesDir() + name))) {
            // ask before overwriting
            if (JOptionPane.showConfirmDialog(
                    ownerFrame,
                    new StringBuilder(
                            StringResources.getText("drill.PickSurfaceDialog.26"))
                            .append(fpath).toString(),
                    StringResources.getText("drill.PickSurfaceDialog.27"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE
            ) != JOptionPane.YES_OPTION)
                return false;
        }

        // copy file
        if (!FileUtil.copy(path + name, fpath)) {
            // copy unsuccessful
            JOptionPane.showMessageDialog(
                    ownerFrame,
                    new StringBuilder(
                            StringResources.getText("drill.PickSurfaceDialog.28"))
                            .append(fpath)
                            .append(".").toString()
            );
            return false;
        }

        // done
        return true;
    }

    /**
     * Rescans the folder and selects the name while scrolling to it; if the name is absent, the
     * selection stays cleared and OK stays disabled.
     */
    private void selectSurface(String name) {
        refreshImageList();
        surfaceList.clearSelection();
        surfaceList.setSelectedValue(name, true);
    }

    /**
     * Copies the shown image from the current folder into the surfaces folder. The copy is made
     * before the question at 369, so answering no keeps the copy but leaves the view on the
     * current folder.
     */
    private void createSurface() {
        String name;

        name = nameField.getText();
        if (!validateNewName(pathLabel.getText(), name))
            return;

        if (
                JOptionPane.showConfirmDialog(
                        ownerFrame,
                        StringResources.getText("drill.PickSurfaceDialog.30"),
                        StringResources.getText("drill.PickSurfaceDialog.31"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE
                ) != JOptionPane.YES_OPTION
        )
            return;

        // Switching to the surfaces folder sets isDefault, so a later New click imports instead of
        // copying.
        setFolder(project.getPreferences().getSurfacesDir());
        selectSurface(name);
    }

    /**
     * Used while the surfaces folder is shown: asks for an outside image, copies it into the
     * surfaces folder and selects it in the list, which is that folder.
     */
    @SuppressWarnings("deprecation")
    private void importSurface() {
        String path, name;
        java.awt.FileDialog fileDlg;

        // With FileDialog.LOAD, getFile returns null on cancel, which validateNewName turns into a
        // silent false.
        fileDlg = new FileDialog(ownerFrame, StringResources.getText("drill.PickSurfaceDialog.36"), FileDialog.LOAD);

        // init to last initial folder
        fileDlg.setDirectory(project.getNetworkHandler().getRecentPath("ImportSurface", project.getPreferences().getUserDocumentsPath()));

        // set image filter
        fileDlg.setFilenameFilter(new SurfaceFileFilter());

        // get filename
        fileDlg.setVisible(true);
        name = fileDlg.getFile();
        path = fileDlg.getDirectory();

        if (!validateNewName(path, name))
            return;

        // send directory to store
        project.getNetworkHandler().setRecentPath("ImportSurface", path);

        // reload and select surface
        selectSurface(name);
    }

    /**
     * The event argument is never read, which lets onListClicked call this with null. With no
     * selection, showPreview("") clears nameField, so getSelectedPath then returns only the
     * folder.
     */
    private void onSelectionChanged(ListSelectionEvent e) {
        okButton.setEnabled(surfaceList.getSelectedIndex() > -1);
        if (okButton.isEnabled())
            showPreview((String) surfaceList.getSelectedValue());
        else
            showPreview("");
    }

    /**
     * Only double clicks are acted on; single clicks already reach onSelectionChanged through the
     * selection listener.
     */
    private void onListClicked(MouseEvent e) {
        if (e.getClickCount() != 2)
            return;

        // force selection change event
        onSelectionChanged(null);

        // doClick runs onOkClicked, so a double click accepts just as the OK button does.
        if (okButton.isEnabled())
            okButton.doClick();
    }

    /**
     * isDefault decides the mode: copy the shown image from another folder, or import from outside
     * while already in the surfaces folder.
     */
    private void onNewClicked(ActionEvent e) {
        if (!isDefault)
            createSurface();
        else
            importSurface();
    }

    /**
     * Opens the surfaces folder through its file URI; any exception is ignored, so a failure shows
     * nothing.
     */
    private void onHelpClicked(ActionEvent e) {
        try {
            URI fileToUri = BrowserOpener.fileToUri(project.getPreferences().getSurfacesDir(), "");
            new BrowserOpener(ownerFrame).openUri(fileToUri);
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike importSurface, this picker applies no filename filter. A chosen file that is not png,
     * jpg or gif changes the folder, but the file is not in the list, so nothing gets selected.
     */
    private void onBrowseClicked(ActionEvent e) {
        String name;
        java.awt.FileDialog fileDlg;

        // The "PickSurface" recent-path key is shared with onOkClicked and showWithSurface, so the
        // picker opens in the last accepted folder.
        fileDlg = new FileDialog(ownerFrame, StringResources.getText("drill.PickSurfaceDialog.41"), FileDialog.LOAD);

        // init to last initial folder
        fileDlg.setDirectory(project.getNetworkHandler().getRecentPath("PickSurface", project.getPreferences().getSurfacesDir()));

        // get filename
        fileDlg.setVisible(true);
        name = fileDlg.getFile();

        if (name == null) // check for cancel
            return;

        // check for incorrect file
        if (!FileUtil.exists(fileDlg.getDirectory() + name))
            return;

        // load path and select image
        setFolder(fileDlg.getDirectory());
        // Clearing first makes a name absent from the list leave nothing selected, rather than
        // keeping the previous entry.
        surfaceList.clearSelection();
        surfaceList.setSelectedValue(name, true);
    }

    /**
     * Hiding the modal dialog returns control to the code that called showWithSurface.
     */
    private void onCancelClicked(ActionEvent e) {
        accepted = false;
        setVisible(false);
    }

    /**
     * Stores the accepted folder so the next showWithSurface or Browse starts there.
     */
    private void onOkClicked(ActionEvent e) {
        accepted = true;
        project.getNetworkHandler().setRecentPath("PickSurface", pathLabel.getText());
        setVisible(false);
    }

    // bulk actions/functions
    public boolean isAccepted() {
        return accepted;
    }

    /**
     * An existing full path opens its folder and previews its name; windowActivated then selects
     * that name in the list, which enables OK. Otherwise the last accepted folder is shown,
     * falling back to the surfaces folder. setVisible blocks until OK or Cancel.
     */
    public void showWithSurface(String surfaceName) {
        if (FileUtil.exists(surfaceName)) {
            setFolder(FileUtil.getDirectory(surfaceName));
            showPreview(FileUtil.getFileName(surfaceName));
        } else
            setFolder(project.getNetworkHandler().getRecentPath("PickSurface", project.getPreferences().getSurfacesDir()));
        setVisible(true);
    }

    /**
     * Joins folder and name, for example "/surfaces/" and "rock.png" give "/surfaces/rock.png".
     * The value is filled in even after Cancel, so callers should check isAccepted first.
     */
    public String getSelectedPath() {
        return new StringBuilder(String.valueOf(pathLabel.getText()))
                .append(nameField.getText())
                .toString();
    }

    public boolean wasConfirmed() {
        return accepted;
    }

    /**
     * Matches by case-insensitive suffix, so "ROCK.PNG" passes, while a ".jpeg" file does not.
     */
    private class SurfaceFileFilter implements java.io.FilenameFilter {
        public boolean accept(File dir, String filename) {
            boolean pass;

            if (filename == null)
                return false;

            // jpg, png, gif
            pass = false;
            if (filename.toLowerCase().endsWith(".jpg"))
                pass = true;
            if (filename.toLowerCase().endsWith(".gif"))
                pass = true;
            if (filename.toLowerCase().endsWith(".png"))
                pass = true;

            return pass;
        }

        /**
         * Returns a label text for the filter; the FilenameFilter interface itself never asks for
         * it.
         */
        public String getDescription() {
            return StringResources.getText("drill.PickSurfaceDialog.35");
        }
    }
}
