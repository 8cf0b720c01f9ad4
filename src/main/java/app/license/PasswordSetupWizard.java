/*
 * Runs a four-step modal wizard that decides whether the program is password protected and stores
 * the password, a recovery question and its answer in an IniFile. The three-argument constructor
 * builds the widgets, fills the question list and loads any saved values. After that, Next and
 * Previous move between tabs by index: onNextClicked and onPreviousClicked choose the target step,
 * and each show method sets the button labels and enablement for that step. The key handlers rerun
 * validation so Next stays disabled until the current step's input is acceptable. Only the Save
 * click on the summary step writes settings back.
 */
package app.license;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.ComboBox;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

public class PasswordSetupWizard extends JDialog implements ActionHandler
{
   private static final long serialVersionUID = 1L;

   /**
    * Step constants are tab indexes into pages. They only work while they equal the order of the
    * pages.add calls in initComponents: choice 0, password 1, question 2, summary 3. Reordering
    * the tabs without updating these breaks navigation.
    */
   public static int summaryStep = 3;

   public static int firstStep = 0;

   public static int passwordStep = 1;

   public static int questionStep = 2;

   /**
    * Null unless the IniFile constructor is used. loadSettings reads and saveSettings writes
    * section "User" under keys "p" (password), "q" (question) and "a" (answer); an empty "p" means
    * no protection.
    */
   private IniFile settings;

   JPanel contentPanel = new JPanel();

   BorderLayout contentLayout = new BorderLayout();

   JPanel titlePanel = new JPanel();

   JPanel buttonsPanel = new JPanel();

   JTabbedPane pages = new JTabbedPane();

   JPanel useChoicePanel = new JPanel();

   TextLabel useQuestionLabel = new TextLabel();

   AntialiasedRadioButton yesRadio = new AntialiasedRadioButton();

   AntialiasedRadioButton noRadio = new AntialiasedRadioButton();

   StretchFlowLayout useChoiceLayout = new StretchFlowLayout();

   JPanel passwordPanel = new JPanel();

   StretchFlowLayout passwordLayout = new StretchFlowLayout();

   JPanel passwordFieldPanel = new JPanel();

   JPanel confirmPanel = new JPanel();

   TextLabel reenterLabel = new TextLabel();

   TextLabel enterLabel = new TextLabel();

   JPasswordField passwordField = new JPasswordField();

   JPasswordField confirmField = new JPasswordField();

   JPanel navPanel = new JPanel();

   JButton previousButton = new JButton();

   JButton nextButton = new JButton();

   BorderLayout buttonsLayout = new BorderLayout();

   JPanel questionPanel = new JPanel();

   StretchFlowLayout questionLayout = new StretchFlowLayout();

   JPanel questionFieldPanel = new JPanel();

   JTextArea questionHelpText = new JTextArea();

   ComboBox questionCombo = new ComboBox();

   TextLabel questionLabel = new TextLabel();

   TextLabel answerLabel = new TextLabel();

   JTextField answerField = new JTextField();

   JPanel westPanel = new JPanel();

   JButton cancelButton = new JButton();

   JPanel helpPanel = new JPanel();

   BorderLayout helpLayout = new BorderLayout();

   Border tabBorder;

   Border panelBorder;

   Border summaryBorder;

   TextLabel titleText = new TextLabel();

   /**
    * Set through setProtectionSkipped; while true, the password step keeps the Previous button
    * disabled so the user cannot go back to the yes/no choice.
    */
   private boolean protectionSkipped = false;

   Border questionBorder;

   Border passwordBorder;

   JPanel passwordSpacerPanel = new JPanel();

   JPanel confirmSpacerPanel = new JPanel();

   BoxLayoutAdapter passwordFieldLayout = new BoxLayoutAdapter();

   BoxLayoutAdapter confirmLayout = new BoxLayoutAdapter();

   TextLabel passwordLabel = new TextLabel();

   JPanel passwordLabelPanel = new JPanel();

   TextLabel useValueLabel = new TextLabel();

   JPanel summaryUsePanel = new JPanel();

   BoxLayoutAdapter passwordLabelLayout = new BoxLayoutAdapter();

   JPanel summaryPanel = new JPanel();

   TextLabel summaryTitle = new TextLabel();

   TextLabel summaryStatus = new TextLabel();

   JPanel summaryQuestionPanel = new JPanel();

   TextLabel summaryAnswer = new TextLabel();

   StretchFlowLayout summaryLayout = new StretchFlowLayout();

   TextLabel summaryQuestion = new TextLabel();

   BoxLayoutAdapter summaryAnswerLayout = new BoxLayoutAdapter();

   JPanel summaryAnswerPanel = new JPanel();

   TextLabel useLabel = new TextLabel();

   BoxLayoutAdapter useLayout = new BoxLayoutAdapter();

   BoxLayoutAdapter summaryUseLayout = new BoxLayoutAdapter();

   TextLabel summaryQuestionLabel = new TextLabel();

   TextLabel summaryAnswerLabel = new TextLabel();

   TextLabel warningLabel = new TextLabel();

   Border warningBorder;

   JTextArea warningText = new JTextArea();

   Border helpBorder;

   /**
    * Any exception from building the widgets is only printed, so the dialog still exists but may
    * be partly laid out.
    */
   public PasswordSetupWizard( Frame frame, String title, boolean modal )
   {
      super( frame, title, modal );

      try
      {
         initComponents();
         pack();
         // The fixed size is applied after pack, so it replaces the packed size; pack still lays
         // out the components first.
         setSize( new Dimension( 500, 325 ) );
         WindowUtil.centerWindow( frame, this );
      }
      catch( Exception exception )
      {
         exception.printStackTrace();
      }
   }

   /**
    * Leaves settings null and the question list empty, because populateQuestions and loadSettings
    * only run in the IniFile constructor.
    */
   public PasswordSetupWizard()
   {
      this( null, "", false );
   }

   /**
    * The order matters: settings must be assigned before loadSettings reads it, and
    * populateQuestions must fill the combo before loadSettings calls setSelectedIndex(0) when no
    * password is stored.
    */
   public PasswordSetupWizard( Frame frame, IniFile settings )
   {
      this( frame, "Password Setup Wizard", true );
      this.settings = settings;
      populateQuestions();
      loadSettings();
   }

   /**
    * Creates the borders, configures every widget, and then assembles the tree. The four pages.add
    * calls fix the tab indexes that the step constants rely on.
    */
   private void initComponents() throws Exception
   {
      tabBorder = BorderFactory.createEmptyBorder( 5, 10, 5, 10 );
      panelBorder = BorderFactory.createEmptyBorder( 10, 10, 10, 10 );
      summaryBorder = BorderFactory.createEmptyBorder( 10, 10, 10, 10 );
      questionBorder = BorderFactory.createEmptyBorder( 10, 10, 10, 10 );
      passwordBorder = BorderFactory.createEmptyBorder( 10, 10, 10, 10 );
      warningBorder = BorderFactory.createEmptyBorder( 20, 0, 0, 0 );
      // A lowered bevel with 5-pixel inner padding; it is used only as the frame of the warning
      // text on the first page.
      helpBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder( BevelBorder.LOWERED, Color.white, Color.white, new Color(
                  124, 124, 124 ), new Color( 178, 178, 178 ) ), BorderFactory.createEmptyBorder( 5,
                  5, 5, 5 ) );
      contentPanel.setLayout( contentLayout );
      useQuestionLabel.setHorizontalAlignment( SwingConstants.CENTER );
      useQuestionLabel
            .setText( "Do you want to password protect this program?" );
      yesRadio.setBorderPainted( false );
      yesRadio.setFocusPainted( false );
      yesRadio.setHorizontalAlignment( SwingConstants.CENTER );
      // The default choice; loadSettings overwrites both radios from the stored password when
      // settings are given.
      yesRadio.setSelected( true );
      yesRadio.setText( "Yes" );
      yesRadio.addActionListener( new ListenerForwarder( this ) );
      noRadio.setBorderPainted( false );
      noRadio.setFocusPainted( false );
      noRadio.setHorizontalAlignment( SwingConstants.CENTER );
      noRadio.setText( "No" );
      noRadio.addActionListener( new ActionRelay( this ) );
      useChoicePanel.setLayout( useChoiceLayout );
      useChoiceLayout.setAlignment( FlowLayout.CENTER );
      passwordPanel.setLayout( passwordLayout );
      reenterLabel.setPreferredSize( new Dimension( 150, 15 ) );
      reenterLabel.setHorizontalAlignment( SwingConstants.RIGHT );
      reenterLabel.setText( "Re-enter the password:  " );
      enterLabel.setPreferredSize( new Dimension( 150, 15 ) );
      enterLabel.setHorizontalAlignment( SwingConstants.RIGHT );
      enterLabel.setText( "Enter a password:  " );
      passwordField.setMaximumSize( new Dimension( 100, Integer.MAX_VALUE ) );
      passwordField.setPreferredSize( new Dimension( 100, 22 ) );
      passwordField.setText( "" );
      // Both password fields get a key listener built around this dialog so Next can be
      // re-evaluated as the user types.
      passwordField.addKeyListener( new KeyReleaseRelay( this ) );
      confirmField.setMaximumSize( new Dimension( 100, Integer.MAX_VALUE ) );
      confirmField.setPreferredSize( new Dimension( 100, 22 ) );
      confirmField.setText( "" );
      confirmField.addKeyListener( new KeyReleaseRelay( this ) );
      passwordLayout.setAlignment( FlowLayout.CENTER );
      // Previous starts disabled because the wizard opens on the first step, which has nothing
      // before it.
      previousButton.setEnabled( false );
      previousButton.setPreferredSize( new Dimension( 100, 23 ) );
      previousButton.setFocusPainted( false );
      previousButton.setText( "< Previous" );
      previousButton.addActionListener( new ActionForwarder( this ) );
      nextButton.setPreferredSize( new Dimension( 100, 23 ) );
      nextButton.setFocusPainted( false );
      nextButton.setText( "Next >" );
      nextButton.addActionListener( new NextButtonForwarder( this ) );
      buttonsPanel.setLayout( buttonsLayout );
      questionPanel.setLayout( questionLayout );
      questionHelpText.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 11 ) );
      questionHelpText.setOpaque( false );
      questionHelpText.setEditable( false );
      questionHelpText
            .setText( "Pick a question and enter an answer.  Should you forget your password, this question will appear for you to answer.  When correctly answered your password will be reset.  The answer you give is stored only on this computer." );
      questionHelpText.setLineWrap( true );
      questionHelpText.setWrapStyleWord( true );
      questionLabel.setText( "Question:  " );
      answerLabel.setRequestFocusEnabled( true );
      answerLabel.setText( "Answer: " );
      pages.setTabPlacement( SwingConstants.LEFT );
      // Disabling the tab pane stops the user from clicking tabs, so the selected index changes
      // only through the show methods and always matches the button states they set.
      pages.setEnabled( false );
      pages.setBorder( tabBorder );
      cancelButton.setPreferredSize( new Dimension( 100, 23 ) );
      cancelButton.setFocusPainted( false );
      cancelButton.setText( "Cancel" );
      cancelButton.addActionListener( new CancelButtonForwarder( this ) );
      questionLayout.setAlignment( FlowLayout.CENTER );
      helpPanel.setLayout( helpLayout );
      useChoicePanel.setBorder( panelBorder );
      titleText.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 18 ) );
      titleText.setText( "Password Setup Wizard" );
      questionPanel.setBorder( questionBorder );
      passwordPanel.setBorder( passwordBorder );
      passwordFieldPanel.setLayout( passwordFieldLayout );
      confirmPanel.setLayout( confirmLayout );
      answerField.setText( "" );
      answerField.addKeyListener( new KeyReleaseNotifier( this ) );
      passwordLabel.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 11 ) );
      passwordLabel.setPreferredSize( new Dimension( 140, 15 ) );
      passwordLabel.setText( "Password:  " );
      passwordLabelPanel.setLayout( passwordLabelLayout );
      useValueLabel.setFont( new java.awt.Font( "Dialog", java.awt.Font.BOLD, 11 ) );
      useValueLabel.setText( "YES" );
      summaryUsePanel.setLayout( summaryUseLayout );
      summaryPanel.setLayout( summaryLayout );
      summaryPanel.setBorder( summaryBorder );
      summaryTitle.setHorizontalAlignment( SwingConstants.CENTER );
      summaryTitle.setText( "Summary" );
      summaryStatus.setText( "" );
      summaryQuestionPanel.setLayout( summaryAnswerLayout );
      summaryAnswer.setText( "" );
      summaryQuestion.setText( "" );
      summaryAnswerPanel.setLayout( useLayout );
      useLabel.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 11 ) );
      useLabel.setPreferredSize( new Dimension( 140, 15 ) );
      useLabel.setText( "Use password protection?   " );
      summaryQuestionLabel.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 11 ) );
      summaryQuestionLabel.setText( "Question:  " );
      summaryAnswerLabel.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 11 ) );
      summaryAnswerLabel.setText( "Answer:  " );
      warningLabel.setForeground( Color.red );
      warningLabel.setBorder( warningBorder );
      warningLabel.setHorizontalAlignment( SwingConstants.CENTER );
      warningLabel.setText( "Click Save to save the above changes." );
      warningText.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 11 ) );
      warningText.setBorder( helpBorder );
      warningText.setOpaque( false );
      warningText.setEditable( false );
      warningText
            .setText( "It is recommended that you restrict sensitive parts of this program with a password if you plan on giving students and others access to this computer." );
      warningText.setLineWrap( true );
      warningText.setWrapStyleWord( true );
      getContentPane().add( contentPanel );
      contentPanel.add( titlePanel, BorderLayout.NORTH );
      titlePanel.add( titleText, null );
      contentPanel.add( buttonsPanel, BorderLayout.SOUTH );
      contentPanel.add( pages, BorderLayout.CENTER );
      pages.add( useChoicePanel, "Use Password?" );
      useChoicePanel.add( useQuestionLabel, null );
      useChoicePanel.add( yesRadio, null );
      useChoicePanel.add( noRadio, null );
      useChoicePanel.add( warningText, null );
      pages.add( passwordPanel, "Enter Password" );
      passwordPanel.add( passwordFieldPanel, null );
      passwordFieldPanel.add( enterLabel, null );
      passwordFieldPanel.add( passwordField, null );
      passwordFieldPanel.add( passwordSpacerPanel, null );
      passwordPanel.add( confirmPanel, null );
      confirmPanel.add( reenterLabel, null );
      confirmPanel.add( confirmField, null );
      confirmPanel.add( confirmSpacerPanel, null );
      pages.add( questionPanel, "If Forget Password" );
      questionPanel.add( helpPanel, null );
      helpPanel.add( questionHelpText, BorderLayout.CENTER );
      questionPanel.add( questionFieldPanel, null );
      questionPanel.add( questionLabel, null );
      questionPanel.add( questionCombo, null );
      questionPanel.add( answerLabel, null );
      questionPanel.add( answerField, null );
      // Added fourth, giving it index 3, which is the value of summaryStep.
      pages.add( summaryPanel, "summaryPanel" );
      summaryPanel.add( summaryTitle, null );
      summaryPanel.add( summaryUsePanel, null );
      summaryUsePanel.add( useLabel, null );
      summaryUsePanel.add( useValueLabel, null );
      summaryPanel.add( passwordLabelPanel, null );
      passwordLabelPanel.add( passwordLabel, null );
      passwordLabelPanel.add( summaryStatus, null );
      summaryPanel.add( summaryQuestionPanel, null );
      summaryQuestionPanel.add( summaryQuestionLabel, null );
      summaryQuestionPanel.add( summaryQuestion, null );
      summaryPanel.add( summaryAnswerPanel, null );
      summaryAnswerPanel.add( summaryAnswerLabel, null );
      summaryAnswerPanel.add( summaryAnswer, null );
      summaryPanel.add( warningLabel, null );
      buttonsPanel.add( navPanel, BorderLayout.EAST );
      navPanel.add( previousButton, null );
      navPanel.add( nextButton, null );
      buttonsPanel.add( westPanel, BorderLayout.WEST );
      westPanel.add( cancelButton, null );
   }

   /**
    * Adds five fixed recovery questions. This must run before loadSettings, which either selects
    * index 0 or selects the stored question text.
    */
   private void populateQuestions()
   {
      questionCombo.addItem( "What are the last 4 digits in your SSN?" );
      questionCombo.addItem( "What is your mother's maden name?" );
      questionCombo.addItem( "What is your pet's name?" );
      questionCombo.addItem( "What is your favorite food?" );
      questionCombo.addItem( "What is your favorite city?" );
   }

   /**
    * An empty or missing "p" counts as no password. For example, "p" = "" selects No, clears both
    * password fields and the answer, and selects the first question. A non-empty "p" fills both
    * password fields with it, so validatePasswords finds them equal and Next is enabled on the
    * password step.
    */
   private void loadSettings()
   {
      String s = settings.getString( "User", "p", "" );

      boolean hasPassword = ( s.length() > 0 );

      noRadio.setSelected( !hasPassword );
      yesRadio.setSelected( hasPassword );

      if( hasPassword )
      {
         passwordField.setText( s );
         confirmField.setText( s );
         questionCombo.setSelectedItem( settings.getString( "User", "q", "" ) );
         answerField.setText( settings.getString( "User", "a", "" ) );
      }
      else
      {
         questionCombo.setSelectedIndex( 0 );
         answerField.setText( "" );
         passwordField.setText( "" );
         confirmField.setText( "" );
      }
   }

   /**
    * Only the first password field is stored. The confirm field was checked equal by
    * validatePasswords before the user could leave the password step.
    */
   private void saveSettings()
   {
      if( yesRadio.isSelected() )
      {
         String s = new String( passwordField.getPassword() );
         settings.setString( "User", "p", s );
         settings.setString( "User", "q", (String)questionCombo.getSelectedItem() );
         settings.setString( "User", "a", answerField.getText() );
      }
      else
      {
         // Choosing No clears all three keys, so a later loadSettings sees an empty password and
         // opens with No selected.
         settings.setString( "User", "p", "" );
         settings.setString( "User", "q", "" );
         settings.setString( "User", "a", "" );
      }
      try
      {
         // An IOException here is only printed; onNextClicked still hides the dialog afterwards.
         settings.refreshIfModified();
      }
      catch( IOException ex )
      {
         ex.printStackTrace();
      }
   }

   void onYesClicked( ActionEvent actionEvent )
   {
      // Flips the No radio's current state instead of reading the Yes radio.
      noRadio.setSelected( !noRadio.isSelected() );
   }

   void onNoClicked( ActionEvent actionEvent )
   {
      // Sets Yes to the opposite of No, so after this handler the two radios disagree.
      yesRadio.setSelected( !noRadio.isSelected() );
   }

   /**
    * Next is disabled first and re-enabled only when both fields are non-empty and identical. For
    * example, "abc"/"abc" enables it, "abc"/"abd" leaves it disabled, and two empty fields also
    * leave it disabled.
    */
   private void validatePasswords()
   {
      nextButton.setEnabled( false );

      String password = new String( passwordField.getPassword() );
      String confirm = new String( confirmField.getPassword() );

      if( password.length() > 0 && confirm.length() > 0 && password.equals( confirm ) )
         nextButton.setEnabled( true );
   }

   /**
    * Any non-empty answer enables Next; a single space has length 1 and passes.
    */
   private void validateAnswer()
   {
      nextButton.setEnabled( false );

      if( answerField.getText().length() > 0 )
         nextButton.setEnabled( true );
   }

   /**
    * Next is always enabled here because one of the radios always gives a choice. The label is
    * reset to "Next >" because this step can be reached from the summary, where it read "Save".
    */
   private void showFirstStep()
   {
      nextButton.setText( "Next >" );
      pages.setSelectedIndex( firstStep );
      previousButton.setEnabled( false );
      nextButton.setEnabled( true );
   }

   private void showPasswordStep()
   {
      nextButton.setText( "Next >" );
      pages.setSelectedIndex( passwordStep );
      // Rerunning validation when the step is shown keeps Next consistent with fields that were
      // loaded from settings or filled on an earlier visit.
      validatePasswords();
      previousButton.setEnabled( !protectionSkipped );
      passwordField.requestFocus();
   }

   private void showQuestionStep()
   {
      nextButton.setText( "Next >" );
      pages.setSelectedIndex( questionStep );
      validateAnswer();
      previousButton.setEnabled( true );
      answerField.requestFocus();
   }

   /**
    * Fills the summary labels from the current widget state every time it is shown, so changes
    * made after going back are reflected. With No selected, the status reads "NONE" and the
    * question and answer are blank.
    */
   private void showSummaryStep()
   {
      if( noRadio.isSelected() )
      {
         useValueLabel.setText( "NO" );
         summaryStatus.setText( "NONE" );
         summaryQuestion.setText( "" );
         summaryAnswer.setText( "" );
      }
      else
      {
         useValueLabel.setText( "YES" );
         summaryStatus.setText( "VALID" );
         summaryQuestion.setText( (String)questionCombo.getSelectedItem() );
         summaryAnswer.setText( answerField.getText() );
      }

      // Relabelling Next to "Save" pairs with onNextClicked, which saves and hides the dialog when
      // the current index is summaryStep.
      nextButton.setText( "Save" );
      previousButton.setEnabled( true );
      nextButton.setEnabled( true );

      pages.setSelectedIndex( summaryStep );
   }

   /**
    * Forward moves: choice goes to summary when No is selected and to password otherwise; password
    * goes to question; question goes to summary; summary saves and closes. The step is read from
    * the selected tab index, so it relies on pages showing the step last chosen by a show method.
    */
   void onNextClicked( ActionEvent actionEvent )
   {
      int currentStep = pages.getSelectedIndex();

      if( currentStep == firstStep )
      {
         if( noRadio.isSelected() )
            showSummaryStep();
         else
            showPasswordStep();
      }
      else if( currentStep == passwordStep )
      {
         showQuestionStep();
      }
      else if( currentStep == questionStep )
      {
         showSummaryStep();
      }
      else if( currentStep == summaryStep )
      {
         // Settings are written before the dialog is hidden, so code that continues after a modal
         // show can already read the new values.
         saveSettings();
         setVisible( false );
      }
   }

   /**
    * Backward moves mirror onNextClicked: summary returns to the choice step when No is selected,
    * skipping the password and question steps that were never visited, and to the question step
    * otherwise. On the first step there is no earlier step, so nothing happens.
    */
   void onPreviousClicked( ActionEvent actionEvent )
   {
      int currentStep = pages.getSelectedIndex();

      if( currentStep == summaryStep )
      {
         if( noRadio.isSelected() )
            showFirstStep();
         else
            showQuestionStep();
      }
      else if( currentStep == questionStep )
      {
         showPasswordStep();
      }
      else if( currentStep == passwordStep )
      {
         showFirstStep();
      }
   }

   /**
    * Hides the dialog without calling saveSettings, so the IniFile keeps its previous values.
    */
   void onCancelClicked( ActionEvent actionEvent )
   {
      setVisible( false );
   }

   /**
    * Public entry that runs the same step logic as a Next click.
    */
   public void handleNext( ActionEvent actionEvent )
   {
      onNextClicked( actionEvent );
   }

   /**
    * Public entry that closes the dialog without saving, the same as a Cancel click.
    */
   public void handleCancel( ActionEvent actionEvent )
   {
      onCancelClicked( actionEvent );
   }

   /**
    * Called after an edit to the password field; it recomputes whether Next may be enabled.
    */
   void onPasswordKeyTyped( KeyEvent keyEvent )
   {
      validatePasswords();
   }

   void onConfirmKeyTyped( KeyEvent keyEvent )
   {
      validatePasswords();
   }

   /**
    * Called after an edit to the answer field; it keeps Next in step with whether an answer is
    * present.
    */
   void onAnswerKeyTyped( KeyEvent keyEvent )
   {
      validateAnswer();
   }

   /**
    *  When set, the wizard jumps to the password step and the previous button stays disabled there.
    */
   public void setProtectionSkipped( boolean skip )
   {
      this.protectionSkipped = skip;

      // Only setting the flag to true moves the wizard. Clearing it changes nothing on screen
      // until the password step is shown again and recalculates Previous.
      if( protectionSkipped )
         showPasswordStep();
   }
}
