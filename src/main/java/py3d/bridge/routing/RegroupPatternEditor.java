/*
 * Modal dialog for editing a list of pattern strings. The caller passes in a Vector; typed text is
 * appended to it with Add, and the selected row is dropped with Remove. After each change the list
 * view is rebuilt from the Vector. Once the dialog is hidden, the caller reads isConfirmed to see
 * whether OK or Cancel ended it, and reads getPatterns for the result. The same Vector object is
 * edited in place, so its changes stay even when the dialog is cancelled.
 */
package py3d.bridge.routing;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.LetterField;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RegroupPatternEditor extends JDialog {
    /**
     * Stays false unless OK is pressed; closing the window leaves the last value.
     */
    private boolean confirmed = false;
    /**
     * The caller's own Vector, not a copy; onAdd and onRemove edit it directly.
     */
    private Vector patterns;
    private JPanel mainPanel = new JPanel();
    private PaddedTextArea helpText = new PaddedTextArea();
    private StretchFlowLayout mainLayout = new StretchFlowLayout();
    private JPanel inputPanel = new JPanel();
    private TextLabel label = new TextLabel();
    private LetterField patternField = new LetterField();
    private AntialiasedButton addButton = new AntialiasedButton();
    private JScrollPane listScroll = new JScrollPane();
    private JList patternList = new JList();
    private JPanel listPanel = new JPanel();
    private AntialiasedButton removeButton = new AntialiasedButton();
    private BorderLayout inputLayout = new BorderLayout();
    private BorderLayout listLayout = new BorderLayout();
    private JPanel listButtonPanel = new JPanel();
    private StretchFlowLayout listButtonLayout = new StretchFlowLayout();
    /**
     * Padding of 5 on the top, left and right and none at the bottom, applied to the main panel.
     */
    private Border panelBorder = BorderFactory.createEmptyBorder(5, 5, 0, 5);
    private JPanel bottomPanel = new JPanel();
    private JPanel actionPanel = new JPanel();
    private AntialiasedButton cancelButton = new AntialiasedButton();
    private AntialiasedButton okButton = new AntialiasedButton();
    private BorderLayout bottomLayout = new BorderLayout();
    private TextLabel listLabel = new TextLabel();
    private JPanel addPanel = new JPanel();
    private StretchFlowLayout addLayout = new StretchFlowLayout();

    /**
     * Exceptions from building or placing the dialog are printed and the dialog still exists,
     * possibly without its parts laid out.
     */
    public RegroupPatternEditor(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        try {
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            initComponents();
            setSize(new Dimension(350, 365));
            WindowUtil.centerOn(parent, this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses a fresh owner frame and a non-modal dialog.
     */
    public RegroupPatternEditor() {
        this(new Frame(), "RegroupPatternEditor", false);
    }

    /**
     * Both buttons start disabled: Remove waits for a selection and OK waits for the first add or
     * remove.
     */
    public RegroupPatternEditor(Frame w, Vector p) {
        this(w, StringResources.getText("toolUtils.RegroupPatternEditor.1"), true);
        setPatterns(p);
        removeButton.setEnabled(false);
        okButton.setEnabled(false);
    }

    private void initComponents() throws Exception {
        helpText.setBorder(null);
        mainPanel.setLayout(mainLayout);
        helpText.setFont(new Font("Dialog", Font.PLAIN, 10));
        helpText.setOpaque(false);
        helpText.setEditable(false);
        // The five help fragments are joined with no separator between them.
        helpText.setText(StringResources.getText("toolUtils.RegroupPatternEditor.3") +
                StringResources.getText("toolUtils.RegroupPatternEditor.4") +
                StringResources.getText("toolUtils.RegroupPatternEditor.5") +
                StringResources.getText("toolUtils.RegroupPatternEditor.6") +
                StringResources.getText("toolUtils.RegroupPatternEditor.7"));
        helpText.setLineWrap(true);
        helpText.setWrapStyleWord(true);
        label.setText(StringResources.getText("toolUtils.RegroupPatternEditor.8"));
        patternField.setFont(new Font("Dialog", Font.PLAIN, 11));
        patternField.setText("");
        addButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        addButton.setFocusPainted(false);
        addButton.setText(StringResources.getText("toolUtils.RegroupPatternEditor.12"));
        // Each button forwards to one handler below, and the list's selection listener drives the
        // Remove button's state.
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onAdd(e);
            }
        });
        removeButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        removeButton.setFocusPainted(false);
        removeButton.setText(StringResources.getText("toolUtils.RegroupPatternEditor.14"));
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onRemove(e);
            }
        });
        inputPanel.setLayout(inputLayout);
        listPanel.setLayout(listLayout);
        listButtonPanel.setLayout(listButtonLayout);
        listButtonLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        mainPanel.setBorder(panelBorder);
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        cancelButton.setFocusPainted(false);
        cancelButton.setText(StringResources.getText("toolUtils.RegroupPatternEditor.16"));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel(e);
            }
        });
        okButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        okButton.setFocusPainted(false);
        okButton.setText(StringResources.getText("toolUtils.RegroupPatternEditor.18"));
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOk(e);
            }
        });
        bottomPanel.setLayout(bottomLayout);
        listLabel.setText(StringResources.getText("toolUtils.RegroupPatternEditor.19"));
        patternList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                onSelectionChanged(e);
            }
        });
        addPanel.setLayout(addLayout);
        addLayout.setHgap(5);
        addLayout.setVgap(0);
        addPanel.setPreferredSize(new Dimension(85, 22));
        listButtonPanel.setPreferredSize(new Dimension(85, 32));
        patternList.setFont(new Font("Dialog", Font.PLAIN, 11));
        // Layout order: help text, input label, an input row (field in the centre, Add on the
        // east), list label, list row (scrolling list in the centre, Remove on the east), then OK
        // and Cancel at the bottom right.
        getContentPane().add(mainPanel);
        mainPanel.add(helpText, null);
        mainPanel.add(label);
        mainPanel.add(inputPanel);
        mainPanel.add(listLabel);
        mainPanel.add(listPanel);
        mainPanel.add(bottomPanel);
        actionPanel.add(okButton);
        actionPanel.add(cancelButton);
        listScroll.getViewport().add(patternList);
        listButtonPanel.add(removeButton);
        listPanel.add(listScroll, "Center");
        listPanel.add(listButtonPanel, "East");
        bottomPanel.add(actionPanel, "East");
        addPanel.add(addButton);
        inputPanel.add(addPanel, "East");
        inputPanel.add(patternField, "Center");
    }

    /**
     * Hiding rather than disposing lets the caller read the result after a modal show returns.
     */
    private void onCancel(ActionEvent e) {
        confirmed = false;
        setVisible(false);
    }

    private void onOk(ActionEvent e) {
        confirmed = true;
        setVisible(false);

    }

    /**
     * The field text is added as is, so empty strings and duplicates are accepted.
     */
    private void onAdd(ActionEvent e) {
        patterns.add(patternField.getText());
        // Rebuilding the list data from the Vector keeps the view in step with it.
        setPatterns(patterns);
        okButton.setEnabled(true);
    }

    private void onRemove(ActionEvent e) {
        // Relies on Remove being enabled only while a row is selected, since getSelectedIndex
        // returns -1 when there is no selection.
        patterns.removeElementAt(patternList.getSelectedIndex());
        setPatterns(patterns);
        okButton.setEnabled(true);
    }

    private void onSelectionChanged(ListSelectionEvent e) {
        removeButton.setEnabled(!patternList.isSelectionEmpty());
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Copies the entries into an array for the JList; the Vector itself is kept as the live model.
     */
    public void setPatterns(Vector p) {
        patterns = p;
        String[] s = new String[p.size()];
        p.copyInto(s);
        patternList.setListData(s);
    }

    public Vector getPatterns() {
        return patterns;
    }

}
