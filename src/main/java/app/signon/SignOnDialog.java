package app.signon;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import app.license.WindowUtil;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import app.browser.config.Account;
import app.browser.config.FtpSettings;
import app.browser.config.ItemList;
import app.browser.config.StringResources;
import app.browser.config.User;
import app.ftp.job.FtpJobManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/*
 * Диалог входа в систему
 * 
 */
public class SignOnDialog extends JDialog {
 private static final long serialVersionUID = 1L;
 private Frame parentFrame;  // чтобы показывать диалог сообщения об ошибке
 private boolean succeeded  = false;  // устанавливается в true только если пользователь ввел что-то верное
 private int failedAttempts = 0;  // считает, сколько попыток было сделано

 private FtpJobManager profile; // текущий профиль
 private User matchedCredentials  = null;  // устанавливается методом onSignOn(), если было введено верное имя/пароль
 private FtpSettings vault;  // текущая база (полученная из профиля)
 private Account account;  // текущий аккаунт, назначенный профилю

 // Если задан, получает ActionEvent с командой результата вместо скрытия диалога.
 // Если равен null, диалог просто скрывается
 private ActionListener listener = null;

 // Поля, которые используются в дизайне
 private final JPanel formPanel = new JPanel();
 private final JButton signOnButton = new JButton();
 private final TextLabel headerLabel = new TextLabel();
 private final TextLabel passwordLabel = new TextLabel();
 private final JPasswordField passwordField = new JPasswordField();
 private final TextLabel methodLabel = new TextLabel();
 private final ComboBox methodCombo = new ComboBox();
 private final JButton resetButton = new JButton();
 private final AntialiasedRadioButton anonymousButton = new AntialiasedRadioButton();
 private final AntialiasedRadioButton accountButton = new AntialiasedRadioButton();
 private final JTextField userNameField = new JTextField();
 private final TextLabel userNameLabel = new TextLabel();
 private final JButton cancelButton = new JButton();
 private final JPanel southPanel = new JPanel();
 private final JPanel actionPanel = new JPanel();
 private final JPanel resetPanel = new JPanel();
 private final BorderLayout southLayout = new BorderLayout();
 private final JPanel fieldsPanel = new JPanel();
 private final StretchFlowLayout fieldsLayout = new StretchFlowLayout();
 private final JPanel methodRowPanel = new JPanel();
 private final JPanel passwordRowPanel = new JPanel();
 private final JPanel nameRowPanel = new JPanel();
 private final JPanel accountRowPanel = new JPanel();
 private final JPanel anonymousRowPanel = new JPanel();
 private final BoxLayoutAdapter methodRowLayout = new BoxLayoutAdapter();
 private final BoxLayoutAdapter passwordRowLayout = new BoxLayoutAdapter();
 private final BoxLayoutAdapter nameRowLayout = new BoxLayoutAdapter();
 private final BoxLayoutAdapter accountRowLayout = new BoxLayoutAdapter();
 private final BoxLayoutAdapter anonymousRowLayout = new BoxLayoutAdapter();
 private final BorderLayout formLayout = new BorderLayout();

 /*
  * таймер мигания
  */
 private final Timer blinkTimer = new Timer(500, new ActionListener() {
  public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
   // Compares by reference with the Color constants, so any other foreground color is treated as
   // not red and turns red on the next tick.
   if (signOnButton.getForeground() == Color.red)
    signOnButton.setForeground(Color.white);
   else
    signOnButton.setForeground(Color.red);
  }
 });

 /*
  * Конструктор
  */
 public SignOnDialog(Frame frame, String title, boolean modal) {
  super(frame, title, modal);
  try {
   initComponents();
   WindowUtil.centerOnParent(frame, this);
   WindowUtil.setDefaultButtons(this.getRootPane(), signOnButton, cancelButton);
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 /*
  * Конструктор по умолчанию
  */
 public SignOnDialog() {
  this(null, "", false);
  try {
   initComponents();
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 /*
  * Конструктор производный (текущему профилю присваиваю аккаунт и заполняю поля диалога)
  */
 public SignOnDialog(Frame frame, FtpJobManager prof, Account acc) {
  this(frame, "", true);
  this.parentFrame = frame;
  this.profile = prof;
  this.account = acc;
  // The fields are filled after the profile and account are set, because populateFields reads
  // both.
  this.setTitle(StringResources.getString("SignOnDialog.2") + acc.getSuffix());
  populateFields();
  userNameField.requestFocus();
 }

 /*
  * дизайн
  */
 private void initComponents() throws Exception {
  this.setSize(new Dimension(475, 230));
  formPanel.setLayout(formLayout);
  // methodLabel
  methodLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
  methodLabel.setPreferredSize(new Dimension(130, 15));
  methodLabel.setHorizontalAlignment(SwingConstants.RIGHT);
  // resetButton
  resetButton.setEnabled(false);
  resetButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
  resetButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
  resetButton.setFocusPainted(false);
  resetButton.setText(StringResources.getString("SignOnDialog.6"));
  resetButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     onResetPassword(e);
    }
   });
  // anonymousButton
  anonymousButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
  anonymousButton.setOpaque(false);
  anonymousButton.setActionCommand("Anonymous Guest");
  anonymousButton.setFocusPainted(false);
  anonymousButton.setText(StringResources.getString("SignOnDialog.9"));
  anonymousButton.addMouseListener(new MouseAdapter() {
    public void mouseClicked(MouseEvent e) {
     onAnonymousClicked(e);
    }
   });
  anonymousButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     onAnonymousSelected(e);
    }
   });
  // accountButton
  accountButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
  accountButton.setOpaque(false);
  accountButton.setFocusPainted(false);
  accountButton.setText(StringResources.getString("SignOnDialog.11"));
  accountButton.addMouseListener(new MouseAdapter() {
    public void mouseClicked(MouseEvent e) {
     onAccountClicked(e);
    }
   });
  accountButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     onNamedSelected(e);
    }
   });
  // userNameLabel
  userNameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
  userNameLabel.setPreferredSize(new Dimension(130, 15));
  userNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
  userNameLabel.setText(StringResources.getString("SignOnDialog.13"));
  // signOnButton
  signOnButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
  signOnButton.setForeground(Color.red);
  signOnButton.setFocusPainted(false);
  signOnButton.setText(StringResources.getString("SignOnDialog.15"));
  signOnButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     onSignOn(e);
    }
   });
  // headerLabel
  headerLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
  headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
  headerLabel.setText(StringResources.getString("SignOnDialog.17"));
  // passwordLabel
  passwordLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
  passwordLabel.setPreferredSize(new Dimension(130, 15));
  passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
  passwordLabel.setText(StringResources.getString("SignOnDialog.19"));
  // methodLabel
  methodLabel.setText(StringResources.getString("SignOnDialog.20"));
  // methodCombo
  methodCombo.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
  methodCombo.setEditable(true);
  methodCombo.addItemListener(new ItemListener() {
    public void itemStateChanged(ItemEvent e) {
     onMethodChanged(e);
    }
   });
  methodCombo.addKeyListener(new KeyAdapter() {
    public void keyTyped(KeyEvent e) {
     onMethodTyped(e);
    }
   });
  // userNameField
  userNameField.addKeyListener(new KeyAdapter() {
    public void keyTyped(KeyEvent e) {
     onNameTyped(e);
    }
   });
  // passwordField
  passwordField.addKeyListener(new KeyAdapter() {
    public void keyTyped(KeyEvent e) {
     onPasswordTyped(e);
    }
   });
  // SignOnDialog
  this.setResizable(false);
  // cancelButton
  cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
  cancelButton.setText(StringResources.getString("common.Cancel"));
  cancelButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     onCancel(e);
    }
   });
  // southPanel
  southPanel.setLayout(southLayout);
  // fieldsPanel
  fieldsPanel.setLayout(fieldsLayout);
  // methodRowPanel
  methodRowPanel.setLayout(methodRowLayout);
  // passwordRowPanel
  passwordRowPanel.setLayout(passwordRowLayout);
  // nameRowPanel
  nameRowPanel.setLayout(nameRowLayout);
  // accountRowPanel
  accountRowPanel.setLayout(accountRowLayout);
  // anonymousRowPanel
  anonymousRowPanel.setLayout(anonymousRowLayout);
  // this
  fieldsPanel.setBorder(null);
  fieldsPanel.setOpaque(false);
  formPanel.setOpaque(true);
  southPanel.setOpaque(false);
  anonymousRowPanel.setOpaque(false);
  accountRowPanel.setOpaque(false);
  nameRowPanel.setOpaque(false);
  passwordRowPanel.setOpaque(false);
  methodRowPanel.setOpaque(false);
  resetPanel.setOpaque(false);
  actionPanel.setOpaque(false);
  actionPanel.setRequestFocusEnabled(false);
  userNameField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
  userNameField.setPreferredSize(new Dimension(120, 20));
  passwordField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
  getContentPane().add(formPanel, BorderLayout.CENTER);
  resetPanel.add(resetButton, null);
  actionPanel.add(signOnButton, null);
  actionPanel.add(cancelButton, null);
  fieldsPanel.add(headerLabel, null);
  fieldsPanel.add(anonymousRowPanel, null);
  fieldsPanel.add(accountRowPanel, null);
  fieldsPanel.add(nameRowPanel, null);
  fieldsPanel.add(passwordRowPanel, null);
  fieldsPanel.add(methodRowPanel, null);
  anonymousRowPanel.add(anonymousButton, null);
  accountRowPanel.add(accountButton, null);
  nameRowPanel.add(userNameLabel, null);
  nameRowPanel.add(userNameField, null);
  passwordRowPanel.add(passwordLabel, null);
  passwordRowPanel.add(passwordField, null);
  methodRowPanel.add(methodLabel, null);
  methodRowPanel.add(methodCombo, null);
  southPanel.add(resetPanel, BorderLayout.WEST);
  southPanel.add(actionPanel, BorderLayout.EAST);
  formPanel.add(fieldsPanel, BorderLayout.CENTER);
  formPanel.add(southPanel, BorderLayout.SOUTH);
 }

 /*
  * Заполнение полей диалога
  */
 private void populateFields() {
  // если false, анонимный вход недоступен
  boolean allowAccounts = profile.getSettings().guestAccountAccess;

  // если false, анонимный вход тоже недоступен
  boolean allowGuest = profile.getAccountPrefs().getItems().hasEnabled();

  vault = profile.getLogin(); // получил текущую базу из текущего профиля
  userNameField.setText(vault.getSignOnUser(account));
  // The password field is filled only when one was saved; otherwise it keeps its current content.
  if (vault.isSignOnShown(account)) {
   passwordField.setText(vault.getSignOnPassword(account));
  }

  // методы соединения (добавляется 4 штуки)
  methodCombo.addItem(vault.getFtpLocation());
  methodCombo.addItem(StringResources.getString("SignOnDialog.26"));
  methodCombo.addItem(StringResources.getString("SignOnDialog.27"));
  methodCombo.addItem(StringResources.getString("SignOnDialog.28"));

  // именованный аккаунт с непустым логином => выбираю кнопку "Named account"
  if (account.isHome() && (vault.getSignOnUser(account).length() > 0)) {
   accountButton.setSelected(true);
  } else if ((!allowGuest) | (!allowAccounts)) {
   anonymousButton.setEnabled(false);
   accountButton.setSelected(true);
  } else {
   if (vault.hasFtpUser() || !allowGuest) {
    accountButton.setSelected(true);
   } else {
    anonymousButton.setSelected(true);
   }
  }
  // если именованный аккаунт запрещён, остаётся только анонимный
  if (vault.isBlockDateZero()) {
   accountButton.setEnabled(false);
   accountButton.setSelected(false);
   anonymousButton.setSelected(true);
  }
  // обновляю поля и дизаблю кнопку сохранения
  updateFieldStates();
  resetButton.setEnabled(false);
  succeeded = false;
  failedAttempts = 0;
  // если ни один вариант входа недоступен
  if ((!accountButton.isEnabled()) && (!anonymousButton.isEnabled())) {
   signOnButton.setEnabled(false);
  }
 }

 /*
  * включает или выключает мигание кнопки входа
  */
 private void setBlinking(boolean blinking) {
  if (blinking) {
   blinkTimer.setRepeats(true);
   blinkTimer.start();
  } else {
   blinkTimer.stop();
   // Stopping leaves the foreground black, not the red the button started with.
   signOnButton.setForeground(Color.black);
  }
 }

 /*
  * Запоминает результат и уведомляет слушателя командой actionCommand,
  * а если слушателя нет - скрывает диалог
  */
 private void closeWithResult(boolean success, String actionCommand) {
  // succeeded is set before the listener is notified, so a listener that calls isSucceeded sees
  // the new result.
  succeeded = success;
  setBlinking(false);
  // With a listener the dialog stays visible and the listener decides what to do; without one it
  // just hides, which ends a modal show.
  if (listener != null)
   listener.actionPerformed(new ActionEvent(this, 0, actionCommand));
  else
   setVisible(false);
 }

 /*
  * Получаю пароль, конвертируя из массива char в строку
  */
 private String getPasswordText() {
  char[] pass = passwordField.getPassword();
  // Copies the password characters into a String so it can be compared and saved as text.
  StringBuffer buf = new StringBuffer();
  buf.append(pass);
  return buf.toString();
 }

 /*
  * Логин без пробелов по краям
  */
 private String getUserName() {
  // Surrounding spaces are trimmed only for saving, not for the sign-on match.
  return userNameField.getText().trim();
 }

 /*
  * Метод закрывает диалог в неудачном случае при нажатии на "Cancel"
  */
 private void onCancel(ActionEvent e) {
  closeWithResult(false, "SignOnDialog Cancelled");
 }

 /*
  * Метод реализует сценарий попытки входа.
  * После трёх неудачных попыток диалог закрывается с отказом
  */
 private void onSignOn(ActionEvent e) {
  User credentials; // то, что заполнено в диалоге
  // A guest sign-on ignores the name, password and method fields and matches against the shared
  // everyone user.
  if (anonymousButton.isSelected()) // "guest anonymous"
   credentials = User.createEveryone();
  else {
   credentials = new User();
   // The raw field text is used here, while getUserName trims it for saving, so a name with
   // surrounding spaces is matched untrimmed.
   credentials.setName(userNameField.getText());
   credentials.setPassword(getPasswordText());
   // The selected connection method goes into the home field, so it takes part in the match
   // together with name and password.
   credentials.setHome((String) methodCombo.getSelectedItem());
  }

  // выяснил, есть ли в базе подходящий аккаунт
  ItemList iAttempts = profile.getAccountPrefs().getItems();
  User attempt = iAttempts.findMatching(credentials);
  boolean repeatingAttempt = attempt != null;  // найден ли подходящий аккаунт

  // Success requires the typed credentials to match the stored user found for them; when no stored
  // user is found, attempt is null and the call decides on that null.
  if (credentials.matchesUser(attempt)) {
   matchedCredentials = attempt;
   closeWithResult(true, "SignOnDialog Passed");
  } else {
   // The counter is never reset within one showing except by populateFields, so failures add up
   // across guest and named attempts.
   failedAttempts++;
   WrongPasswordDialog wrongPassword = new WrongPasswordDialog(parentFrame, iAttempts.findPrimary(), credentials);
   if (repeatingAttempt)
    wrongPassword.showFirstFailure();
   else
    wrongPassword.showRepeatFailure();
   // Only the first two failures get the alternate OK-button text; the third failure keeps the
   // default text because the sign-on dialog closes right after.
   if (failedAttempts < 3)
    wrongPassword.updateOkButton();
   wrongPassword.setVisible(true);
   // The failure dialog is modal, so this check runs only after the user has dismissed it. On the
   // third failure the sign-on dialog closes with "SignOnDialog Failed" and succeeded stays false.
   if (failedAttempts >= 3) {
    closeWithResult(false, "SignOnDialog Failed");
   }
  }
 }

 /*
  * Дизейблит поля паролей и методов соединений, если выбран анонимный аккаунт и возвращает их, если обычный
  */
 private void updateFieldStates() {
  // For a guest the name keeps its text but becomes read-only, and password and method are locked
  // so they cannot change what is submitted.
  if (anonymousButton.isSelected()) { // anonymous
   userNameField.setEditable(false);
   passwordField.setEnabled(false);
   passwordLabel.setEnabled(false);
   passwordField.setEditable(false);
   passwordField.setBackground(Color.lightGray);
   methodLabel.setEnabled(false);
   userNameLabel.setEnabled(false);
   methodCombo.setEnabled(false);
   methodCombo.setEditable(false);
  } else { // не анонимный
   userNameField.setEditable(true);
   passwordField.setEnabled(true);
   passwordField.setBackground(Color.white);
   passwordField.setEditable(true);
   userNameLabel.setEnabled(true);
   passwordLabel.setEnabled(true);
   methodLabel.setEnabled(true);
   // проверяю возможность выбора метода соединения для текущего профиля
   if (profile.getSettings().useVirtualHost) {
    methodCombo.setEnabled(true);
    methodCombo.setEditable(true);
   } else {
    methodCombo.setEnabled(false);
    methodCombo.setEditable(false);
   }
   // Focus goes to the password field and then to the name field, so the name field ends up
   // focused.
   passwordField.grabFocus();
   userNameField.grabFocus();
  }
 }

 /*
  *  анонимный аккаунт выбран
  * обрабатываю событие выбора radiobutton'а на панели "anonymousRowPanel"
  */
 private void onAnonymousSelected(ActionEvent e) {
  anonymousButton.setSelected(true);
  accountButton.setSelected(false);
  updateFieldStates();
 }

 /*
  * обрабатываю событие выбора radiobutton'а на панели "accountRowPanel", то есть Named acc
  */
 private void onNamedSelected(ActionEvent e) {
  accountButton.setSelected(true);
  anonymousButton.setSelected(false);
  updateFieldStates();
 }

 /*
  * Обрабатываю событие нажатием кнопки "сохранить логин"
  */
 private void onResetPassword(ActionEvent e) {
  // запрос подтверждения; ответ передаётся при сохранении логина
  int choice = JOptionPane.showConfirmDialog(this, StringResources.getString("SignOnDialog.32"),
    StringResources.getString("SignOnDialog.0"), JOptionPane.YES_NO_OPTION);
  FtpSettings vault = profile.getLogin();
  // The save confirmation is asked for before saving, and the yes or no answer is passed into
  // saveLogin. The name saved here is trimmed.
  vault.setSignOn(account, getUserName(), getPasswordText(), choice == JOptionPane.YES_OPTION);

  // далее извлекаю выбранный в диалоге метод соединения
  String method = (String) methodCombo.getSelectedItem();
  vault.setFtpLocation(method);
  // The method is set after the login, so both are written in one save.
  vault.save();
 }

 /*
  * В поле логина что-то напечатано
  */
 private void onNameTyped(KeyEvent e) {
  // Any edit to name, password or method enables the save button; populateFields disables it again
  // after filling the fields.
  resetButton.setEnabled(true);
  if (!accountButton.isSelected()) {
   // Typing a name while guest is selected switches to named sign-on through a click, so the usual
   // selection handler also unlocks the fields.
   accountButton.doClick();
  }
 }

 /*
  * В поле пароля что-то напечатано
  */
 private void onPasswordTyped(KeyEvent e) {
  resetButton.setEnabled(true);
 }

 /*
  * В поле метода соединения что-то напечатано
  */
 private void onMethodTyped(KeyEvent e) {
  resetButton.setEnabled(true);
 }

 /*
  * Событие изменения метода соединения
  */
 private void onMethodChanged(ItemEvent e) {
  resetButton.setEnabled(true);
 }

 /*
  * Двойной щелчок по анонимному аккаунту - вход
  */
 private void onAnonymousClicked(MouseEvent e) {
  // A double click on either choice signs on at once. The first click has already selected the
  // button through its action listener.
  if (e.getClickCount() == 2) {
   signOnButton.doClick();
  }
 }

 /*
  * Двойной щелчок по именованному аккаунту - вход
  */
 private void onAccountClicked(MouseEvent e) {
  if (e.getClickCount() == 2) {
   signOnButton.doClick();
  }
 }

 /*
  * пользователь, под которым выполнен вход
  */
 public User getSession() {
  // Null until a sign-on has succeeded.
  return matchedCredentials;
 }

 /*
  * был ли вход успешным
  */
 public boolean isSucceeded() {
  return succeeded;
 }

 /*
  * Отключает анонимный аккаунт и выбирает именованный
  */
 public void useNamedAccount() {
  // The sign-on button is disabled only when the named choice is disabled as well, which can
  // happen after an anonymous-only vault.
  anonymousButton.setEnabled(false);
  accountButton.doClick();
  if ((!accountButton.isEnabled()) && (!anonymousButton.isEnabled())) {
   signOnButton.setEnabled(false);
  }
 }

 /*
  * вернуть форму диалога
  */
 public JPanel getMainPanel() {
  return formPanel;
 }

 /*
  * задаёт слушателя результата, прячет "Cancel" и включает мигание кнопки входа
  */
 public void setActionListener(ActionListener theListener) {
  this.listener = theListener;
  this.cancelButton.setVisible(false);
  setBlinking(true);
 }
}
