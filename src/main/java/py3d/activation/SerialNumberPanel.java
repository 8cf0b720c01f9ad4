/*
 * Serial-number entry page of the activation dialog. It has a product combo, three upper-cased key
 * fields, a countdown label and two hint labels. Every key release and every combo selection runs
 * updateState. updateState derives serialComplete and sets Next, blinking, labels and field
 * enabling from the combo index, the second field and whether ExpiryTimer is running. onEnter
 * either starts a 60-second lockout when the network handler reports a serial-number delay, or
 * consumes a one-shot autofill tag file and clicks Next. isSerialValid joins the segment getters
 * into a hyphenated key and compares it with the updater's checksum.
 */
package py3d.activation;

import app.license.FileUtil;
import app.license.IniFile;
import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

public class SerialNumberPanel extends BasePanel {
  private ActivatorDialog host;
  /**
   * Counts key releases in the second and third fields together and is never reset here, so the
   * limits of 24 and 48 apply across the panel's whole lifetime.
   */
  private int keyCount = 0;
  /**
   * Written only by updateState and onEnter; isComplete reports it.
   */
  private boolean serialComplete = false;
  private BorderLayout rootLayout = new BorderLayout();
  private JPanel formPanel = new JPanel();
  private StretchFlowLayout formLayout = new StretchFlowLayout();
  private JPanel keyRow = new JPanel();
  private TextLabel titleLabel = new TextLabel();
  private TextLabel dashLabel = new TextLabel();
  private ComboBox productCombo = new ComboBox();
  private JTextField firstPart = new JTextField();
  private JTextField secondPart = new JTextField();
  private JPanel keyPanel = new JPanel();
  private BoxLayoutAdapter keyPanelLayout = new BoxLayoutAdapter();
  private JPanel hintPanel = new JPanel();
  private TextLabel hintLabel = new TextLabel();
  private BoxLayoutAdapter keyRowLayout = new BoxLayoutAdapter();
  private TextLabel dashLabel2 = new TextLabel();
  private BoxLayoutAdapter hintLayout = new BoxLayoutAdapter();
  private Border panelBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
  private JPanel warningPanel = new JPanel();
  private TextLabel warningLabel = new TextLabel();
  private BoxLayoutAdapter warningLayout = new BoxLayoutAdapter();
  private ExpiryTimer expiryTimer = new ExpiryTimer();
  private TextLabel countdownLabel = new TextLabel();
  private JTextField thirdPart = new JTextField();

  public SerialNumberPanel() {
    try {
      buildUi();
    } catch (Exception savedException) {
      savedException.printStackTrace();
    }
  }

  /**
   * Items are added after buildUi, so index 0 is the empty entry and indexes 1 to 3 are the
   * product codes that loadAutoFill and updateState rely on.
   */
  public SerialNumberPanel(ActivatorDialog host) {
    try {
      this.host = host;
      buildUi();
      productCombo.addItem("");
      productCombo.addItem("3DJH");
      productCombo.addItem("3DJIA");
      productCombo.addItem("3DJPRO");
      // Replaces the placeholder title that buildUi set.
      titleLabel.setText(StringResources.getText("activator.SerialNumberPanel.7") + 7 + StringResources.getText("activator.SerialNumberPanel.8"));
      // Hidden until ExpiryTimer.start shows it.
      countdownLabel.setVisible(false);
    } catch (Exception savedException) {
      savedException.printStackTrace();
    }
  }

  private void buildUi() throws Exception {
    titleLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    titleLabel.setText(StringResources.getText("activator.SerialNumberPanel.10"));
    firstPart.setFont(new Font("Monospaced", Font.BOLD, 14));
    firstPart.setPreferredSize(new Dimension(60, 24));
    // The key fields start disabled; updateState enables them once a product (index above 0) is
    // chosen and no countdown is running.
    firstPart.setEnabled(false);
    firstPart.setText("");
    firstPart.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyReleased( KeyEvent keyEvent) {
        normalizeFirstPart(keyEvent);
      }
    });
    dashLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    dashLabel.setText("-");
    secondPart.setEnabled(false);
    secondPart.setFont(new Font("Monospaced", Font.BOLD, 14));
    secondPart.setPreferredSize(new Dimension(60, 24));
    secondPart.setText("");
    secondPart.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyReleased( KeyEvent keyEvent) {
        onSecondPartKey(keyEvent);
      }
    });
    productCombo.setFont(new Font("Monospaced", Font.BOLD, 14));
    productCombo.setPreferredSize(new Dimension(110, 24));
    productCombo.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged( ItemEvent itemEvent) {
        // updateState runs only on SELECTED, since changing the selection also fires DESELECTED
        // for the previous item; the focus move below runs for both events.
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
          updateState();
        }

        if (productCombo.getSelectedIndex() > 0) {
          firstPart.requestFocus();
        }
      }
    });
    keyPanel.setLayout(keyPanelLayout);
    hintLabel.setEnabled(false);
    hintLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    hintLabel.setText(StringResources.getText("activator.SerialNumberPanel.19"));
    keyRow.setLayout(keyRowLayout);
    hintPanel.setLayout(hintLayout);
    formLayout.setVgap(20);
    formPanel.setBorder(panelBorder);
    formPanel.setOpaque(false);
    warningLabel.setEnabled(false);
    warningLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    warningLabel.setText(StringResources.getText("activator.SerialNumberPanel.21"));
    warningPanel.setLayout(warningLayout);
    countdownLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    countdownLabel.setForeground(Color.red);
    countdownLabel.setHorizontalAlignment(SwingConstants.CENTER);
    keyRow.setOpaque(false);
    keyPanel.setOpaque(false);
    dashLabel2.setOpaque(false);
    dashLabel2.setText("-");
    warningPanel.setOpaque(false);
    hintPanel.setOpaque(false);
    thirdPart.setFont(new Font("Monospaced", Font.BOLD, 14));
    thirdPart.setPreferredSize(new Dimension(60, 24));
    thirdPart.setEnabled(false);
    thirdPart.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyReleased( KeyEvent keyEvent) {
        onThirdPartKey(keyEvent);
      }
    });
    keyRow.add(titleLabel);
    keyRow.add(productCombo);
    keyRow.add(firstPart);
    keyRow.add(dashLabel);
    keyRow.add(secondPart);
    keyRow.add(dashLabel2);
    keyRow.add(thirdPart);
    warningPanel.add(warningLabel);
    keyPanel.add(keyRow);
    hintPanel.add(hintLabel);
    formLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    formPanel.setLayout(formLayout);
    formPanel.add(countdownLabel);
    formPanel.add(keyPanel);
    formPanel.add(warningPanel);
    formPanel.add(hintPanel);
    setLayout(rootLayout);
    add(formPanel, "Center");
  }

  private void normalizeFirstPart( KeyEvent keyEvent) {
    // Upper-cases the text and turns the letter O into the digit zero, so typed "ab1o2" becomes
    // "AB102". Rewriting the text on each release keeps the field normalized while typing.
    String firstPartText = firstPart.getText().trim().toUpperCase().replace('O', '0');
    firstPart.setText(firstPartText);
    updateState();
  }

  private void onSecondPartKey( KeyEvent keyEvent) {
    String secondPartText = secondPart.getText().trim().toUpperCase();
    secondPart.setText(secondPartText);
    // Too many key entries: warn and clear the field.
    if (keyCount++ > 24) {
      JOptionPane.showMessageDialog(null, StringResources.getText("activator.SerialNumberPanel.25"));
      secondPart.setText("");
    }
    updateState();
  }

  private void onThirdPartKey( KeyEvent keyEvent) {
    String thirdPartText = thirdPart.getText().trim().toUpperCase();
    thirdPart.setText(thirdPartText);
    // Shares the counter with the second field: once 49 releases have been counted, the next
    // release and every one after it warn and clear this field.
    if (keyCount++ > 48) {
      JOptionPane.showMessageDialog(null, StringResources.getText("activator.SerialNumberPanel.27"));
      thirdPart.setText("");
    }
    updateState();
  }

  private void updateState() {
    // Only checks for a non-empty second field, a chosen product and no running countdown; segment
    // lengths and the checksum are left to isSerialValid. For example, product 3DJH, second field
    // "A" and a stopped timer give true.
    serialComplete = secondPart.getText().length() > 0 && !expiryTimer.isRunning() && productCombo.getSelectedIndex() > 0;
    host.setNextEnabled(serialComplete);
    host.setBlinking(serialComplete);
    warningLabel.setEnabled(serialComplete);
    hintLabel.setEnabled(serialComplete);
    secondPart.setEnabled(productCombo.getSelectedIndex() > 0 && !expiryTimer.isRunning());
    thirdPart.setEnabled(productCombo.getSelectedIndex() > 0 && !expiryTimer.isRunning());
    firstPart.setEnabled(productCombo.getSelectedIndex() > 0 && !expiryTimer.isRunning());
    // The combo is locked only while the countdown runs, so the product can still be changed
    // otherwise.
    productCombo.setEnabled(!expiryTimer.isRunning());
  }

  @Override
  public void onEnter() {
    host.setNextEnabled(false);
    warningLabel.setEnabled(false);
    hintLabel.setEnabled(false);
    // Resets the flag before updateState recomputes it from the current fields.
    serialComplete = false;
    updateState();
    requestFocus();
    // A pending serial-number delay takes precedence: autofill is not attempted, and
    // ExpiryTimer.expire later clears the flag so the next entry skips the countdown.
    if (host.getContext().getNetworkHandler().isSnDelay()) {
      expiryTimer.start();
    } else if (loadAutoFill()) {
      // loadAutoFill selects the product before filling the fields, so the updateState fired by
      // that selection may see an empty second field. setText does not trigger the key listeners,
      // so Next is enabled explicitly before clicking it.
      host.setNextEnabled(true);
      host.clickNext();
    }

  }

  private boolean loadAutoFill() {
    String serialFile = host.getContext().getPreferences().getLibraryPath("autoFill.SN.tag");
    if (!FileUtil.peekFile(serialFile)) {
      return false;
    } else {
      IniFile ini = new IniFile(serialFile);
      // The tag file is deleted before returning true, so a single file autofills the panel only
      // once.
      FileUtil.deleteFile(serialFile);

      // Codes map to combo indexes 1 to 3 in the order the constructor added them. Any other
      // value, including the empty default, leaves the selection unchanged.
      String autoFillProdCode = ini.getRaw("AUTOFILL", "ProdCode", "");
      if (autoFillProdCode.equals("3DJH")) {
        productCombo.setSelectedIndex(1);
      }

      if (autoFillProdCode.equals("3DJIA")) {
        productCombo.setSelectedIndex(2);
      }

      if (autoFillProdCode.equals("3DJPRO")) {
        productCombo.setSelectedIndex(3);
      }

      // Missing keys give empty text. The values are not normalized here; the getters trim and
      // upper-case them when read.
      firstPart.setText(ini.getRaw("AUTOFILL", "SN", ""));
      secondPart.setText(ini.getRaw("AUTOFILL", "SNKey1", ""));
      thirdPart.setText(ini.getRaw("AUTOFILL", "SNKey2", ""));

      return true;
    }
  }

  public boolean isSerialValid() {
    // Expected lengths include the hyphen the getters prepend: 5 characters for the first segment,
    // and 6 each for the second and third, which means 5 key characters each.
    if (getFirstSegment().length() != 5) {
      return false;
    } else if (getSecondSegment().length() != 6) {
      return false;
    } else if (getThirdSegment().length() != 6) {
      return false;
    } else {
      // For product "3DJH", first "AB102", second "-X1Y2Z" and third "-Q9R8S", this gives
      // "3DJH-AB102-X1Y2Z-Q9R8S". That string must equal the updater's checksum computed from the
      // product and first segment.
      String testKey = getProductCode() + '-' + getFirstSegment() + getSecondSegment() + getThirdSegment();
      return (testKey).equals(host.getContext().getUpdater().computeChecksum(getProductCode(), getFirstSegment()));
    }
  }

  @Override
  public void onLeave() {}

  @Override
  public void requestFocus() {
    firstPart.requestFocus();
  }

  public boolean isComplete() {
    return serialComplete;
  }

  public String getSecondSegment() {
    // The leading hyphen lets callers concatenate segments directly, as isSerialValid and
    // formatSerial do.
    return '-' + secondPart.getText().trim().toUpperCase();
  }

  public String getThirdSegment() {
    return '-' + thirdPart.getText().trim().toUpperCase();
  }

  public String getFirstSegment() {
    // Repeats normalizeFirstPart's rules, so text set by autofill without a key release is still
    // upper-cased and O-to-zero converted.
    return firstPart.getText().trim().toUpperCase().replace('O', '0');
  }

  /**
   * When the flag is true, the result is only product and first segment, such as "3DJH-AB102";
   * when false, the hyphen-prefixed second and third segments are appended.
   */
  public String formatSerial( boolean getFirstAndSecondSegments) {
    if (getFirstAndSecondSegments) {
      return getProductCode() + "-" + getFirstSegment();
    } else {
      return getProductCode() + "-" + getFirstSegment()
       + getSecondSegment() + getThirdSegment();
    }
  }

  /**
   * null selects the empty entry; a selection change fires the item listener, which reruns
   * updateState.
   */
  public void setProductCode( String serialProductCode) {
    if (serialProductCode == null) {
      productCombo.setSelectedIndex(0);
    } else {
      productCombo.setSelectedItem(serialProductCode);
    }

  }

  /**
   * Returns "" while the empty entry at index 0 is selected.
   */
  public String getProductCode() {
    return (String)productCombo.getSelectedItem();
  }

  /**
   * Drives the lockout countdown with a Swing Timer ticking every second on the event thread.
   * While it runs, updateState keeps the combo, the key fields and Next disabled.
   */
  private class ExpiryTimer implements ActionListener {
    private int secondsLeft = 60;
    private Timer timer = new Timer(1000, this);
    private long startMillis;

    public ExpiryTimer() {
      timer.setRepeats(true);
    }

    @Override
    public void actionPerformed( ActionEvent actionEvent) {
      // Remaining time comes from the wall clock rather than from counting ticks, so late ticks do
      // not stretch the 60 seconds. A tick 59.4 seconds after start leaves 600 ms, shows 0, and
      // expires.
      long endMillis = startMillis + secondsLeft * 1000;
      long millisLeft = endMillis - System.currentTimeMillis();
      // This local shadows the field, which stays at 60 as the total duration.
      int secondsLeft = new Long(millisLeft / 1000L).intValue();
      countdownLabel.setText(StringResources.getText("activator.SerialNumberPanel.0") + secondsLeft + StringResources.getText("activator.SerialNumberPanel.1"));
      // Using <= also catches negative values when a tick arrives after the deadline.
      if (secondsLeft <= 0) {
        expire();
      }

    }

    public void start() {
      // Records the start time used by every tick. The label stays blank until the first tick, one
      // second later.
      startMillis = System.currentTimeMillis();
      timer.start();
      countdownLabel.setVisible(true);
      // Called after timer.start so isRunning is already true and the inputs lock.
      updateState();
    }

    public void expire() {
      // Stops the timer before updateState so isRunning reads false and the inputs unlock.
      timer.stop();
      countdownLabel.setVisible(false);
      countdownLabel.setText("");
      // Clearing the network handler's flag keeps the next onEnter from starting the countdown
      // again.
      host.getContext().getNetworkHandler().setSnDelay(false);
      updateState();
      firstPart.requestFocus();
    }

    public boolean isRunning() {
      return timer.isRunning();
    }
  }
}
