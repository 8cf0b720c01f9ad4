/*
 * Asks how far to shift a transition that runs between two counts. It offers three radio rows,
 * each with a digit field: one that gives a new total distance, and two that give a positive or a
 * negative amount. The constructor taking an Application computes the gap between the counts,
 * shows the range and primes the fields; typing into a field or focusing it selects that field's
 * row. OK runs validateInput and, if the check passes, sets confirmed and hides the modal dialog
 * so that showDialog returns, while Cancel clears confirmed. Callers then read getSelectedOffset,
 * which turns the chosen row and its field into a signed offset.
 */
package py3d.dialog3;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.DigitField;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Asks for the length of a transition between two counts.
 */
public class TransitionLengthDialog extends JDialog {

    /**
     * Gap between the two counts. The Application constructor sets it; with the other constructors
     * it stays 0. Both getSelectedOffset and validateInput measure against it.
     */
    private int maxDifference = 0;

    /**
     * Parent for the validation message. It is assigned only by the Application constructor, so
     * otherwise it stays null and JOptionPane falls back to a default frame.
     */
    private Frame ownerFrame;
    /**
     * True only after OK passes validation. Cancel sets it false, and closing the window leaves it
     * unchanged.
     */
    private boolean confirmed = false;

    private final JPanel contentPanel = new JPanel();
    private final AntialiasedButton okButton = new AntialiasedButton();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final AntialiasedRadioButton forwardOption = new AntialiasedRadioButton();
    private final TextLabel positiveSuffix = new TextLabel();
    private final DigitField negativeField = new DigitField();
    private final DigitField positiveField = new DigitField();
    private final AntialiasedRadioButton positiveOption = new AntialiasedRadioButton();
    private final AntialiasedRadioButton negativeOption = new AntialiasedRadioButton();
    private final DigitField forwardField = new DigitField();
    private final TextLabel forwardSuffix = new TextLabel();
    private final JPanel optionsPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final BorderLayout mainLayout = new BorderLayout();
    private final BorderLayout buttonLayout = new BorderLayout();
    private final StretchFlowLayout optionsLayout = new StretchFlowLayout();
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private final Border emptyBorder = BorderFactory.createEmptyBorder(3,3,3,3);
    private final Border bevelBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder
            .LOWERED, Color.white, Color.white, new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory
            .createEmptyBorder(5,5,5,5));

    private final JLabel summaryLabel = new JLabel();
    private final JPanel summaryPanel = new JPanel();
    private final JPanel forwardPanel = new JPanel();
    private final JPanel positivePanel = new JPanel();
    private final JPanel negativePanel = new JPanel();
    private final JLabel negativeSuffix = new JLabel();

    /**
     * Lays out the dialog with the placeholder summary text and the field defaults from
     * initComponents, and leaves maxDifference at 0. Setup exceptions are printed, and the dialog
     * is still returned.
     */
    public TransitionLengthDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            initComponents();
            WindowUtil.centerOnParent(frame, this);
            WindowUtil.setDefaultButtons(getRootPane(), okButton, cancelButton);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public TransitionLengthDialog() {
        this(null, "", false);
    }

    /**
     * Modal, titled from resource 0 and owned by the application frame. The field values are set
     * after initComponents because initComponents sets its own defaults (forward 1, negative 1),
     * which this constructor overrides. applyTheme must also follow initComponents so that it
     * replaces the red background.
     */
    public TransitionLengthDialog(Application application, int originCount, int destCount) {
        super(application.getDialogs().getFrame(), StringResources.getText("countRangeWorker.TransitionLengthDialog.0"), true);
        try {
            this.ownerFrame = application.getDialogs().getFrame();
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            initComponents();
            applyTheme(application.getDialogs());
            WindowUtil.centerOnParent(application.getDialogs().getFrame(), this);

            // OK and Cancel become the root pane's default button and cancel button.
            WindowUtil.setDefaultButtons(getRootPane(), okButton, cancelButton);

            int lowCount = Math.min(originCount, destCount);
            int highCount = Math.max(originCount, destCount);
            // The difference is never negative because lowCount is the smaller count; origin 20 and
            // destination 14 give 6. It both caps the negative option and sets the forward
            // default.
            maxDifference = highCount-lowCount;

            // Range text with the placeholders xxx and yyy, which the next two lines replace with
            // the low and high counts, such as 14 and 20.
            String text = StringResources.getText("countRangeWorker.TransitionLengthDialog.1")+" xxx "+
                    StringResources.getText("countRangeWorker.TransitionLengthDialog.2")+ " yyy.";
            text = text.replace("xxx", lowCount+"");
            text = text.replace("yyy", highCount+"");

            summaryLabel.setText(text);

            // Forward starts at the full gap, so pressing OK without changes yields an offset of
            // 0; positive and negative start at 0.
            forwardField.setInt(maxDifference);
            positiveField.setInt(0);
            negativeField.setInt(0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the base colour for the content area and the dark colour for the button strip.
     */
    public void applyTheme(FrameStyle frameStyle) {
        contentPanel.setBackground(frameStyle.getBaseColor());
        buttonPanel.setBackground(frameStyle.getDarkColor());
    }

    /**
     * Fixed 308 by 193 size. The options panel stacks the summary, forward, positive and negative
     * rows, and each row is a horizontal box of radio, digit field and suffix.
     */
    void initComponents() throws Exception {
        this.setSize(new Dimension(308, 193));

        // One fixed size shared by all three digit fields.
        int fieldWidth = 35;
        int fieldHeight = 18;

        contentPanel.setLayout(mainLayout);
        okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        okButton.setPreferredSize(new Dimension(80, 23));
        okButton.setText(StringResources.getText("common.Okay"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                onOk(actionEvent);
            }
        });
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.setText(StringResources.getText("common.Cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                onCancel(actionEvent);
            }
        });
        buttonPanel.setLayout(buttonLayout);
        optionsPanel.setLayout(optionsLayout);
        optionsLayout.setVgap(4);
        optionsLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        optionsLayout.setHgap(2);
        optionsPanel.setBorder(emptyBorder);
        optionsPanel.setOpaque(false);
        // Placeholder colour that applyTheme replaces.
        contentPanel.setBackground(Color.red);
        buttonPanel.setBorder(bevelBorder);
        getContentPane().add(contentPanel);
        buttonPanel.add(okButton, BorderLayout.WEST);
        buttonPanel.add(cancelButton, BorderLayout.EAST);
        contentPanel.add(optionsPanel, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        optionsPanel.add(summaryPanel);
        summaryPanel.setOpaque(false);
        summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.X_AXIS));
        summaryPanel.add(summaryLabel);
        summaryLabel.setFont(new Font("",Font.PLAIN,10));
        summaryLabel.setText("<info here>");
        optionsPanel.add(forwardPanel);
        forwardPanel.setOpaque(false);
        forwardPanel.setLayout(new BoxLayout(forwardPanel, BoxLayout.X_AXIS));
        forwardOption.setText(StringResources.getText("countRangeWorker.TransitionLengthDialog.3"));
        forwardOption.setMargin(new Insets(2, 10, 2, 0));
        // In every row the radios get a preferred width of 100 and the suffixes 150, so the three
        // fields line up in one column.
        forwardOption.setPreferredSize(new Dimension(100, 0));
        forwardPanel.add(forwardOption);
        forwardOption.setFont(new Font("",Font.PLAIN,10));
        forwardOption.setOpaque(false);
        forwardOption.setRequestFocusEnabled(false);
        forwardOption.setFocusPainted(false);
        buttonGroup.add(forwardOption);
        forwardField.setFont(new Font("Dialog", Font.PLAIN, 11));
        // Focusing or typing in a field selects its radio, so getSelectedOffset reads the field
        // the user edited; the positive and negative fields repeat this below.
        forwardField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent focusEvent) {
                forwardOption.setSelected(true);
            }
        });
        forwardField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent keyEvent) {
                forwardOption.setSelected(true);
            }
        });
        // Forward starts selected, so one option in the group is on when the dialog opens.
        forwardOption.setSelected(true);
        forwardPanel.add(forwardField);
        forwardField.setInt(1);
        forwardField.setFixedSize(new Dimension(fieldWidth, fieldHeight));
        forwardSuffix.setFont(new Font("Dialog", Font.PLAIN, 10));
        forwardSuffix.setPreferredSize(new Dimension(150, 0));
        forwardPanel.add(forwardSuffix);
        forwardSuffix.setText(" "+StringResources.getText("countRangeWorker.TransitionLengthDialog.4"));
        optionsPanel.add(positivePanel);
        positivePanel.setOpaque(false);
        positivePanel.setLayout(new BoxLayout(positivePanel, BoxLayout.X_AXIS));
        positiveOption.setFocusPainted(false);
        buttonGroup.add(positiveOption);
        positiveOption.setPreferredSize(new Dimension(100, 0));
        positiveOption.setMargin(new Insets(2, 10, 2, 2));
        positivePanel.add(positiveOption);
        positiveOption.setFont(new Font("Dialog", Font.PLAIN, 10));
        positiveOption.setOpaque(false);
        positiveOption.setRequestFocusEnabled(false);
        positiveOption.setText(" "+StringResources.getText("countRangeWorker.TransitionLengthDialog.5")+" ");

        positiveField.setFont(new Font("Dialog", Font.PLAIN, 11));
        positiveField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent focusEvent) {
                positiveOption.setSelected(true);
            }
        });
        positiveField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent keyEvent) {
                positiveOption.setSelected(true);
            }
        });
        positivePanel.add(positiveField);
        positiveField.setInt(0);
        positiveField.setFixedSize(new Dimension(fieldWidth, fieldHeight));
        positiveSuffix.setFont(new Font("Dialog", Font.PLAIN, 10));
        positiveSuffix.setPreferredSize(new Dimension(150, 0));
        positivePanel.add(positiveSuffix);
        positiveSuffix.setText(" "+StringResources.getText("countRangeWorker.TransitionLengthDialog.4"));
        optionsPanel.add(negativePanel);
        negativePanel.setOpaque(false);
        negativePanel.setLayout(new BoxLayout(negativePanel, BoxLayout.X_AXIS));
        negativeOption.setText(" "+StringResources.getText("countRangeWorker.TransitionLengthDialog.6")+" ");
        buttonGroup.add(negativeOption);
        negativeOption.setPreferredSize(new Dimension(100, 0));
        negativeOption.setMargin(new Insets(2, 10, 2, 2));
        negativePanel.add(negativeOption);
        negativeOption.setFocusPainted(false);
        negativeOption.setFont(new Font("Dialog", Font.PLAIN, 10));
        negativeOption.setOpaque(false);
        negativeOption.setRequestFocusEnabled(false);
        negativeField.setFont(new Font("Dialog", Font.PLAIN, 11));
        negativeField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent focusEvent) {
                negativeOption.setSelected(true);
            }
        });
        negativeField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent keyEvent) {
                negativeOption.setSelected(true);
            }
        });
        negativePanel.add(negativeField);
        negativeField.setInt(1);
        negativeField.setFixedSize(new Dimension(fieldWidth, fieldHeight));
        negativePanel.add(negativeSuffix);
        negativeSuffix.setPreferredSize(new Dimension(150, 0));
        negativeSuffix.setFont(new Font("",Font.PLAIN,10));
        // The suffix uses resource 7, the same text that ends the validation message.
        negativeSuffix.setText(" "+StringResources.getText("countRangeWorker.TransitionLengthDialog.7"));
    }


    /**
     * Only the negative row is checked: its field may not exceed maxDifference. With a gap of 6,
     * entering 6 passes, while entering 7 shows a message naming 6 and returns false, which keeps
     * the dialog open. Forward and positive values are accepted as typed.
     */
    private boolean validateInput() {
        if (!negativeOption.isSelected())
            return true;

        if(negativeField.getInt() <= maxDifference) {
            return true;
        } else {
            String strMsg = StringResources.getText("countRangeWorker.TransitionLengthDialog.8")+" "+
                    "xxx" + " " + StringResources.getText("countRangeWorker.TransitionLengthDialog.7");
            strMsg = strMsg.replace("xxx", maxDifference + "");
            JOptionPane.showMessageDialog(ownerFrame, strMsg);
        }
        return false;
    }

    /**
     * Clears confirmed and hides the dialog, which ends the modal wait in showDialog.
     */
    private void onCancel(ActionEvent e) {
        confirmed = false;
        setVisible(false);
    }

    /**
     * When validation fails, the dialog stays visible and confirmed keeps its value.
     */
    private void onOk(ActionEvent e) {
        if(!validateInput())
            return;
        confirmed = true;
        setVisible(false);
    }

    // Offset relative to the current range, depending on the selected option.
    public int getSelectedOffset() {
        // Forward turns the typed total into a change from the current gap. With counts 14 and 20
        // the gap is 6, so entering 6 gives 0, 10 gives 4 and 2 gives -4.
        if(forwardOption.isSelected()) {
            return forwardField.getInt()-maxDifference;
        }
        if(positiveOption.isSelected()) {
            // The sign is forced here: positive returns the magnitude, so 3 or -3 both give 3, and
            // negative returns its negation, so 4 gives -4.
            return Math.abs(positiveField.getInt());
        }
        if(negativeOption.isSelected()) {
            return -Math.abs(negativeField.getInt());
        }
        // Reached only when no radio in the group is selected.
        return 0;
    }

    /**
     * Blocks while the modal dialog is shown and returns confirmed; callers pair a true result
     * with getSelectedOffset. With the non-modal no-argument constructor it returns at once.
     */
    public boolean showDialog() {
        setVisible(true);
        return confirmed;
    }

}
