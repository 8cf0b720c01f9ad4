/*
 * Collects the settings for a new drill in a Swing dialog. The inputs are a file name, ground text
 * and spacing, plus either a template or a file from a list, and a layout (.grd) file with
 * surface, ground, venue and sky choices. The editor constructor builds the widgets, fills the
 * combos from the preference directories and the world data, then loads the selected layout so its
 * recorded ground, surface, venue and sky preselect the combos. Input changes funnel into
 * updateEnabledState, which decides which controls are active and whether OK is allowed.
 * showWithList or showWithFile sets the mode, shows the dialog and returns whether OK closed it;
 * the getters then read the choices from the widgets and from the surfaceName, groundName and
 * currentFile fields.
 */
package py3d.dialog;

import app.license.WindowUtil;
import app.license.FileUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.TextLabel;
import app.ui.widgets.ComboBox;
import app.realview.AssetInfo;
import app.realview.RealViewApp;
import app.realview.VenueAsset;
import app.realview.SkyList;
import app.realview.VenueList;
import app.axis.GridModel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.drill.ui.PickGroundDialog;
import py3d.drill.ui.PickSurfaceDialog;

public class NewFileDialog
    extends JDialog
{
   /**
    * Owner window for the file chooser and message boxes; only the editor constructor assigns it,
    * so it stays null when the dialog is built through the other constructors.
    */
   private Frame parentFrame;
   /**
    * Source of preference directories, network handler defaults and the view manager; the combo
    * listeners read it when they fire, so it has to be assigned before any combo item event
    * occurs.
    */
   private Application settings;
   /**
    * Supplies the venue and sky lists used to fill the combos, to resync them in loadFileSettings
    * and to find the fallback ids in getSkyIndex and getVenueIndex.
    */
   private RealViewApp worldData;
   /**
    * Set to true only by confirm, and cleared by cancel and at the start of each show call, so
    * after a show call returns it reflects whether that showing ended with OK.
    */
   private boolean confirmed = false;
   /**
    * Path of the layout last passed to loadFileSettings, recorded even when that load failed; it
    * also serves as the case-insensitive guard that skips reloading the same path.
    */
   private String currentFile = "";
   /**
    * Full surface path, updated by the surface combo listener and by browseSurface; while no
    * selection event has occurred it stays empty, and getSurfaceName returns it as is.
    */
   private String surfaceName = "";
   private String groundName = "";
   /**
    * Layout model from the last successful load; a failed load returns before assignment and
    * leaves the previous model in place.
    */
   private GridModel grid;
   /**
    * True after showWithList and false after showWithFile; it decides whether a file name is
    * required and whether confirm checks for an already listed name.
    */
   private boolean fromEditor = false;
   /**
    * Starts at 0 with range 0 to 5000 and step 1; getCount reads it only when the count radio
    * rather than the auto radio is chosen.
    */
   private final SpinnerNumberModel countModel = new SpinnerNumberModel(0,0,5000,1);
   /**
    * Starts at 300 with range 1 to 4000 and step 1, so a committed value is always positive and
    * only a failed commit makes getSpacing return 0.
    */
   private final SpinnerNumberModel spacingModel = new SpinnerNumberModel(300,1,4000,1);
   /**
    * Stays false until the editor constructor finishes, which keeps the layout combo listener from
    * loading layouts while populateChoices fills and selects the combos.
    */
   private boolean initialized = false;
   private final JPanel mainPanel = new JPanel();
   private final BorderLayout mainLayout = new BorderLayout();
   private final JPanel southPanel = new JPanel();
   private final JPanel centerPanel = new JPanel();
   private final StretchFlowLayout fileNameLayout = new StretchFlowLayout();
   private final JPanel nameRowPanel = new JPanel();
   private final TextLabel nameLabel = new TextLabel();
   private final JTextField fileNameField = new JTextField();
   private final JPanel groundRowPanel = new JPanel();
   private final TextLabel groundLabel = new TextLabel();
   private final JTextField groundFieldText = new JTextField();
   private final JPanel spacingPanel = new JPanel();
   private final TextLabel spacingLabel = new TextLabel();
   private final JSpinner spacingSpinner = new JSpinner();
   private final JPanel templateRadioPanel = new JPanel();
   private final AntialiasedRadioButton rbTemplate = new AntialiasedRadioButton();
   private final JPanel browsePanel = new JPanel();
   private final AntialiasedRadioButton rbCustom = new AntialiasedRadioButton();
   private final JPanel fileListPanel = new JPanel();
   private final JScrollPane fileListScroll = new JScrollPane();
   private final JList fileList = new JList();
   private final BoxLayoutAdapter nameRowLayout = new BoxLayoutAdapter();
   private final BoxLayoutAdapter groundRowLayout = new BoxLayoutAdapter();
   private final BoxLayoutAdapter spacingLayout = new BoxLayoutAdapter();
   private final BoxLayoutAdapter templateRadioLayout = new BoxLayoutAdapter();
   private final BoxLayoutAdapter browseLayout = new BoxLayoutAdapter();
   private final JPanel buttonPanel = new JPanel();
   private final AntialiasedButton cancelButton = new AntialiasedButton();
   private final AntialiasedButton okButton = new AntialiasedButton();
   private final BorderLayout southLayout = new BorderLayout();
   private final JPanel nameEndPanel = new JPanel();
   private final JPanel groundRowEnd = new JPanel();
   private final JPanel listLabelPanel = new JPanel();
   private final TextLabel listLabel = new TextLabel();
   private final BoxLayoutAdapter listLabelLayout = new BoxLayoutAdapter();
   private final ButtonGroup radioGroup = new ButtonGroup();
   private final Border paddingBorder = BorderFactory.createEmptyBorder(10,10,10,10);
   private final Border fileListBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(127,
            157, 185), 2), BorderFactory.createEmptyBorder(5, 5,5, 5));
   private final Border listLabelBorder = BorderFactory.createEmptyBorder(5, 0, 0, 0);
   private final JPanel iniPanel = new JPanel();
   private final TextLabel iniLabel = new TextLabel();
   private final ComboBox iniCombo = new ComboBox();
   private final JPanel iniSpacerPanel = new JPanel();
   private final BoxLayoutAdapter iniLayout = new BoxLayoutAdapter();
   private final AntialiasedButton browseIniButton = new AntialiasedButton();
   private final JPanel countPanel = new JPanel();
   private final JSpinner countSpinner = new JSpinner();
   private final TextLabel countLabel = new TextLabel();
   private final BoxLayoutAdapter countLayout = new BoxLayoutAdapter();
   private final AntialiasedRadioButton rbCount = new AntialiasedRadioButton();
   private final JPanel autoPanel = new JPanel();
   private final BoxLayoutAdapter autoLayout = new BoxLayoutAdapter();
   private final AntialiasedRadioButton rbAuto = new AntialiasedRadioButton();
   private final ButtonGroup spacingGroup = new ButtonGroup();
   private final JPanel listSpacerPanel = new JPanel();
   private final BoxLayoutAdapter fileListLayout = new BoxLayoutAdapter();
   private final JPanel fileListEndPanel = new JPanel();
   private final JPanel separatorPanel = new JPanel();
   private final Border spacingBorder = BorderFactory.createEmptyBorder(0, 0,
            10, 0);
   private final TextLabel spacingHint = new TextLabel();
   private final Border southBorder = BorderFactory.createBevelBorder(
            BevelBorder.LOWERED,new Color(255, 255, 255),new Color(255, 255, 255),new Color(117, 117, 117),
            new Color(168, 168, 168));
   private final JPanel surfaceRowPanel = new JPanel();
   private final TextLabel surfaceLabel = new TextLabel();
   private final ComboBox surfaceCombo = new ComboBox();
   private final AntialiasedButton browseSurfaceButton = new AntialiasedButton();
   private final JPanel surfaceEndPanel = new JPanel();
   private final JPanel realViewGroundPanel = new JPanel();
   private final TextLabel realViewGroundLabel = new TextLabel();
   private final ComboBox groundCombo = new ComboBox();
   private final AntialiasedButton browseGroundButton = new AntialiasedButton();
   private final JPanel realViewGroundEnd = new JPanel();
   private final JPanel realViewSkyPanel = new JPanel();
   private final TextLabel realViewSkyLabel = new TextLabel();
   private final ComboBox skyCombo = new ComboBox();
   private final JPanel skyEndPanel = new JPanel();
   private final JPanel realViewVenuePanel = new JPanel();
   private final TextLabel realViewVenueLabel = new TextLabel();
   private final ComboBox venueCombo = new ComboBox();
   private final JPanel venueEndPanel = new JPanel();
   private final BoxLayoutAdapter templateRowLayout = new BoxLayoutAdapter();
   private final JPanel spacerPanelA = new JPanel();
   private final JPanel topSpacer = new JPanel();
   private final JPanel spacerPanelB = new JPanel();
   private final JPanel templateRowPanel = new JPanel();
   private final TextLabel templatePanel = new TextLabel();
   private final ComboBox templateCombo = new ComboBox();
   private final JPanel templateEndPanel = new JPanel();
   /**
    * Combo index picked from the network default ground in populateChoices; loadFileSettings falls
    * back to it when a layout has no valid ground.
    */
   private int defaultGroundIndex = 0;
   /**
    * Combo index picked from the network default surface; populateChoices uses it for the initial
    * surface selection.
    */
   private int defaultSurfaceIndex = 0;
   /**
    * Index of the layout preselected by populateChoices: the last file whose name starts with
    * default, otherwise the first.
    */
   private int defaultIniIndex = 0;
   /**
    * Venue the combo falls back to when a loaded layout names none; it may stay null if the list
    * reports no default and no venue matches the stored id.
    */
   private VenueAsset defaultVenue = null;
   /**
    * Sky the combo falls back to when a loaded layout names none; like defaultVenue it may stay
    * null.
    */
   private AssetInfo defaultSky = null;


   /**
    * Generic constructor: builds the widgets, sizes the window to their preferred sizes and
    * centres it on the owner. It leaves settings unset and never calls populateChoices, so the
    * combos stay empty.
    */
   public NewFileDialog(Frame frame, String title, boolean modal)
   {
      super(frame,title,modal);
      try
      {
         setDefaultCloseOperation(DISPOSE_ON_CLOSE);
         // The widgets must exist before pack measures them and before the root pane's default
         // buttons are registered.
         initComponents();
         pack();
         WindowUtil.setDefaultButtons(getRootPane(), okButton, cancelButton);
         WindowUtil.centerOnFrame(frame, this);
      }
      catch (Exception exception)
      {
         // A failure is only printed; the constructor still returns, with whatever part of the
         // layout was completed before the exception.
         exception.printStackTrace();
      }
   }

   /**
    * No-argument form: owned by a new Frame, with an empty title, and not modal.
    */
   public NewFileDialog()
   {
      this(new Frame(), "" , false);
   }

   /**
    * Modal constructor owned by the editor's window. Order matters here: settings and worldData
    * are assigned before initComponents and populateChoices because the listeners and
    * populateChoices read them, and initialized is set last.
    */
   public NewFileDialog(WorkspaceView editor, Application app)
   {
      super(editor.getWindow(), "" , true);
      try
      {
         parentFrame = editor.getWindow();
         settings = app;
         worldData = editor.getOverview().getCanvas();
         setDefaultCloseOperation(DISPOSE_ON_CLOSE);
         initComponents();

         // These colours replace the background that initComponents gave the main panel.
         mainPanel.setBackground(app.getDialogs().getBaseColor());
         southPanel.setBackground(app.getDialogs().getDarkColor());

         populateChoices();
         // populateChoices selected the default layout while initialized was still false, so the
         // listener ignored that event and the layout is loaded here instead. With an empty layout
         // directory nothing is loaded and the combos keep the network defaults.
         if (iniCombo.getItemCount() > 0)
            loadFileSettings(app.getPreferences().getLayoutPath((String)iniCombo.getSelectedItem()));
         // A fixed size is used here instead of pack, unlike the generic constructor.
         setSize(600,600);
         WindowUtil.setDefaultButtons(getRootPane(), okButton, cancelButton);
         WindowUtil.centerOnFrame(parentFrame, this);
         // From now on, picking another entry in the layout combo reloads that layout's settings.
         initialized = true;
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }
   }


   /**
    * Configures every widget, wires all listeners and assembles the panels. It reads no preference
    * data, so it can run before settings exist; the rows appear in the order they are added to
    * centerPanel further down.
    */
   private void initComponents()
         throws Exception
   {
      mainPanel.setLayout(mainLayout);
      centerPanel.setLayout(fileNameLayout);
      nameLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
      nameLabel.setMaximumSize(new Dimension(135, 15));
      nameLabel.setMinimumSize(new Dimension(135, 15));
      nameLabel.setPreferredSize(new Dimension(135, 15));
      nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      nameLabel.setText(StringResources.getText("drill.NewFileDialog.4"));
      fileNameField.setFont(new Font("Dialog", Font.PLAIN, 11));
      fileNameField.setMaximumSize(new Dimension(200, 2147483647));
      fileNameField.setPreferredSize(new Dimension(200, 20));
      fileNameField.setText("");
      // Each key release in the name field re-evaluates whether OK may be pressed.
      fileNameField.addKeyListener(
         new KeyAdapter()
         {
            public void keyReleased(KeyEvent event)
            {
               updateEnabledState();
            }
         });
      groundLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
      groundLabel.setMaximumSize(new Dimension(135, 15));
      groundLabel.setMinimumSize(new Dimension(135, 15));
      groundLabel.setPreferredSize(new Dimension(135, 15));
      groundLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      groundLabel.setText(StringResources.getText("drill.NewFileDialog.8"));
      groundFieldText.setFont(new Font("Dialog", Font.PLAIN, 11));
      groundFieldText.setMaximumSize(new Dimension(300, 2147483647));
      groundFieldText.setPreferredSize(new Dimension(300, 20));
      groundFieldText.setText("");
      groundFieldText.addKeyListener(
         new KeyAdapter()
         {
            public void keyReleased(KeyEvent event)
            {
               updateEnabledState();
            }
         });
      spacingLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
      spacingLabel.setMaximumSize(new Dimension(135, 15));
      spacingLabel.setMinimumSize(new Dimension(135, 15));
      spacingLabel.setPreferredSize(new Dimension(135, 15));
      spacingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      spacingLabel.setText(StringResources.getText("drill.NewFileDialog.12"));
      spacingSpinner.setModel(spacingModel);
      spacingSpinner.setFont(new Font("Dialog", Font.PLAIN, 11));
      spacingSpinner.setMaximumSize(new Dimension(60, 2147483647));
      spacingSpinner.setPreferredSize(new Dimension(60, 20));
      spacingSpinner.addKeyListener(
         new KeyAdapter()
         {
            public void keyReleased(KeyEvent event)
            {
               updateEnabledState();
            }
         });
      rbTemplate.setFont(new Font("Dialog", Font.PLAIN, 11));
      rbTemplate.setOpaque(false);
      rbTemplate.setFocusPainted(false);
      rbTemplate.setMargin(new Insets(2, 20, 2, 2));
      rbTemplate.setText(StringResources.getText("drill.NewFileDialog.15"));
      // Both mode radios report their changes, so switching between template and custom mode
      // re-evaluates the enabled state; setFileList triggers this too when it sets the radios.
      rbTemplate.addItemListener(
         new ItemListener()
         {
            public void itemStateChanged(ItemEvent event)
            {
               updateEnabledState();
            }
         });
      rbCustom.setFont(new Font("Dialog", Font.PLAIN, 11));
      rbCustom.setOpaque(false);
      rbCustom.setFocusPainted(false);
      rbCustom.setMargin(new Insets(2, 20, 2, 2));
      rbCustom.setText(StringResources.getText("drill.NewFileDialog.17"));
      rbCustom.addItemListener(
         new ItemListener()
         {
            public void itemStateChanged(ItemEvent event)
            {
               updateEnabledState();
            }
         });
      groundRowPanel.setLayout(groundRowLayout);
      surfaceRowPanel.setLayout(new BoxLayout(surfaceRowPanel, BoxLayout.X_AXIS));
      surfaceRowPanel.setOpaque(false);
      surfaceRowPanel.add(surfaceLabel);
      surfaceLabel.setHorizontalAlignment(JLabel.RIGHT);
      surfaceLabel.setPreferredSize(new Dimension(135, 15));
      surfaceLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
      surfaceLabel.setText(StringResources.getText("drill.NewFileDialog.19"));
      surfaceRowPanel.add(surfaceCombo);
      // Maps the displayed file name back to a full path through the preferences. The listener
      // also runs on deselection, and in both cases it reads the item that is currently selected.
      surfaceCombo.addItemListener(
         new ItemListener()
         {
            public void itemStateChanged(ItemEvent event)
            {
               surfaceName = settings.getPreferences().getSurfacePath((String)surfaceCombo.getSelectedItem());
            }
         });
      surfaceCombo.setMinimumSize(new Dimension(150, 19));
      surfaceCombo.setPreferredSize(new Dimension(250, 22));
      surfaceCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
      surfaceRowPanel.add(browseSurfaceButton);
      browseSurfaceButton.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               browseSurface();
            }
         });
      browseSurfaceButton.setFont(new Font("Dialog", Font.PLAIN, 10));
      browseSurfaceButton.setText(StringResources.getText("drill.NewFileDialog.22"));
      surfaceRowPanel.add(surfaceEndPanel);
      surfaceEndPanel.setOpaque(false);
      spacingPanel.setLayout(spacingLayout);
      templateRadioPanel.setLayout(templateRadioLayout);
      browsePanel.setLayout(browseLayout);
      cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
      cancelButton.setOpaque(false);
      cancelButton.setPreferredSize(new Dimension(80, 23));
      cancelButton.setText(StringResources.getText("drill.NewFileDialog.24"));
      cancelButton.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               cancel(event);
            }
         });
      // OK starts disabled and only updateEnabledState turns it on.
      okButton.setEnabled(false);
      okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
      okButton.setOpaque(false);
      okButton.setPreferredSize(new Dimension(80, 23));
      okButton.setText(StringResources.getText("drill.NewFileDialog.26"));
      okButton.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               confirm(event);
            }
         });
      southPanel.setLayout(southLayout);
      fileList.setFont(new Font("Dialog", Font.PLAIN, 11));
      // At most one file can be selected, so getSelectedFileIndex maps
      // to exactly one entry.
      fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      fileList.addListSelectionListener(
         new ListSelectionListener()
         {
            public void valueChanged(ListSelectionEvent event)
            {
               updateEnabledState();
            }
         });
      listLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
      listLabel.setText(StringResources.getText("drill.NewFileDialog.29"));
      listLabelPanel.setLayout(listLabelLayout);
      fileListScroll.setBorder(fileListBorder);
      fileListScroll.setPreferredSize(new Dimension(150, 100));
      fileNameLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
      fileNameLayout.setHgap(0);
      fileNameLayout.setVgap(2);
      listLabelPanel.setBorder(listLabelBorder);
      listLabelPanel.setOpaque(false);
      iniLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
      iniLabel.setMaximumSize(new Dimension(155, 15));
      iniLabel.setMinimumSize(new Dimension(155, 15));
      iniLabel.setPreferredSize(new Dimension(155, 15));
      iniLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      iniLabel.setText(StringResources.getText("drill.NewFileDialog.31"));
      iniCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
      iniCombo.setMinimumSize(new Dimension(170, 19));
      iniCombo.setPreferredSize(new Dimension(250, 19));
      // Item events arrive for both the old and the new entry, and both read the new selection;
      // the second call meets the same path and returns early in loadFileSettings.
      iniCombo.addItemListener(
         new ItemListener()
         {
            public void itemStateChanged(ItemEvent event)
            {
               if (initialized)
                  loadFileSettings(settings.getPreferences().getLayoutPath((String)iniCombo.getSelectedItem()));
            }
         });
      iniPanel.setLayout(iniLayout);
      browseIniButton.setFont(new Font("Dialog", Font.PLAIN, 10));
      browseIniButton.setOpaque(false);
      browseIniButton.setFocusPainted(false);
      browseIniButton.setText(StringResources.getText("drill.NewFileDialog.34"));
      browseIniButton.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               browseFile();
            }
         });
      countSpinner.setModel(countModel);
      countSpinner.setMaximumSize(new Dimension(50, 32767));
      countSpinner.setPreferredSize(new Dimension(50, 18));
      countLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
      countLabel.setText(StringResources.getText("drill.NewFileDialog.36"));
      countPanel.setLayout(countLayout);
      rbCount.setFont(new Font("Dialog", Font.PLAIN, 11));
      rbCount.setOpaque(false);
      rbCount.setFocusPainted(false);
      rbCount.setMargin(new Insets(2, 55, 2, 2));
      rbCount.setText(StringResources.getText("drill.NewFileDialog.38"));
      // The count and auto radios only toggle the spinner and do not call updateEnabledState.
      rbCount.addItemListener(
         new ItemListener()
         {
            public void itemStateChanged(ItemEvent event)
            {
               enableCountSpinner(event);
            }
         });
      rbAuto.setFont(new Font("Dialog", Font.PLAIN, 11));
      rbAuto.setOpaque(false);
      rbAuto.setFocusPainted(false);
      rbAuto.setMargin(new Insets(2, 55, 2, 2));
      rbAuto.setText(StringResources.getText("drill.NewFileDialog.40"));
      rbAuto.addItemListener(
         new ItemListener()
         {
            public void itemStateChanged(ItemEvent event)
            {
               disableCountSpinner(event);
            }
         });
      // The panels below get their layout managers and transparency before being filled, so the
      // colours of the main and south panels show through.
      autoPanel.setLayout(autoLayout);
      fileListPanel.setLayout(fileListLayout);
      listSpacerPanel.setMaximumSize(new Dimension(55, 32767));
      listSpacerPanel.setOpaque(false);
      listSpacerPanel.setPreferredSize(new Dimension(55, 10));
      topSpacer.setBorder(BorderFactory.createRaisedBevelBorder());
      separatorPanel.setBorder(BorderFactory.createRaisedBevelBorder());
      separatorPanel.setOpaque(false);
      separatorPanel.setPreferredSize(new Dimension(493, 3));
      spacingPanel.setBorder(spacingBorder);
      spacingPanel.setOpaque(false);
      spacingHint.setFont(new Font("Dialog", Font.ITALIC, 11));
      spacingHint.setText(StringResources.getText("drill.NewFileDialog.42"));
      buttonPanel.setOpaque(false);
      centerPanel.setOpaque(false);
      nameRowPanel.setOpaque(false);
      groundRowPanel.setOpaque(false);
      iniPanel.setOpaque(false);
      templateRadioPanel.setOpaque(false);
      browsePanel.setOpaque(false);
      fileListPanel.setOpaque(false);
      fileListEndPanel.setOpaque(false);
      autoPanel.setOpaque(false);
      countPanel.setOpaque(false);
      mainPanel.setBackground(Color.pink);
      nameEndPanel.setOpaque(false);
      groundRowEnd.setOpaque(false);
      iniSpacerPanel.setOpaque(false);
      southPanel.setBorder(southBorder);
      countPanel.setPreferredSize(new Dimension(1, 22));
      countPanel.add(rbCount);
      countPanel.add(countSpinner);
      countPanel.add(countLabel);
      nameRowPanel.setLayout(nameRowLayout);
      nameRowPanel.add(nameLabel);
      nameRowPanel.add(fileNameField);
      nameRowPanel.add(nameEndPanel);
      fileListPanel.add(listSpacerPanel);
      fileListPanel.add(fileListScroll);
      fileListPanel.add(fileListEndPanel);
      // The button row sits at the east of the south panel, and the stacked rows fill the centre.
      getContentPane().add(mainPanel);
      mainPanel.add(southPanel,BorderLayout.SOUTH);
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);
      mainPanel.add(centerPanel, BorderLayout.CENTER);
      iniPanel.add(iniLabel);
      iniPanel.add(iniCombo);
      iniPanel.add(browseIniButton);
      iniPanel.add(iniSpacerPanel);
      listLabelPanel.add(listLabel);
      fileListScroll.getViewport().add(fileList);
      browsePanel.add(rbCustom);
      templateRadioPanel.add(rbTemplate);
      spacingPanel.add(spacingLabel);
      spacingPanel.add(spacingSpinner);
      spacingPanel.add(spacingHint);
      groundRowPanel.add(groundLabel);
      groundRowPanel.add(groundFieldText);
      groundRowPanel.add(groundRowEnd);
      southPanel.add(buttonPanel,BorderLayout.EAST);
      // radioGroup makes template and custom mode exclusive, and spacingGroup does the same for
      // the count and auto radios.
      radioGroup.add(rbTemplate);
      radioGroup.add(rbCustom);
      autoPanel.add(rbAuto);
      spacingGroup.add(rbCount);
      spacingGroup.add(rbAuto);
      templateRowPanel.setOpaque(false);
      templateRowPanel.setLayout(templateRowLayout);
      spacerPanelA.setOpaque(false);
      centerPanel.setBorder(paddingBorder);
      // The order of these adds is the order of the rows on screen, from the name row down to the
      // surface row.
      centerPanel.add(nameRowPanel);
      centerPanel.add(groundRowPanel);
      centerPanel.add(spacingPanel);
      centerPanel.add(topSpacer);
      centerPanel.add(listLabelPanel);
      centerPanel.add(templateRadioPanel);
      centerPanel.add(browsePanel);
      centerPanel.add(fileListPanel);
      centerPanel.add(autoPanel);
      centerPanel.add(countPanel);
      centerPanel.add(spacerPanelA);
      centerPanel.add(separatorPanel);
      centerPanel.add(spacerPanelB);
      spacerPanelB.setOpaque(false);
      centerPanel.add(templateRowPanel);
      centerPanel.add(iniPanel);
      centerPanel.add(realViewVenuePanel);
      centerPanel.add(realViewSkyPanel);
      centerPanel.add(realViewGroundPanel);
      centerPanel.add(surfaceRowPanel);
      realViewGroundPanel.setOpaque(false);
      realViewGroundPanel.setLayout(new BoxLayout(realViewGroundPanel, BoxLayout.X_AXIS));
      realViewGroundPanel.add(realViewGroundLabel);
      realViewGroundLabel.setHorizontalAlignment(JLabel.RIGHT);
      realViewGroundLabel.setPreferredSize(new Dimension(135, 15));
      realViewGroundLabel.setFont(new Font("", Font.PLAIN, 11));
      realViewGroundLabel.setText("Real View Ground: ");
      realViewGroundPanel.add(groundCombo);
      groundCombo.setMinimumSize(new Dimension(190, 22));
      groundCombo.setPreferredSize(new Dimension(250, 22));
      groundCombo.setFont(new Font("", Font.PLAIN, 11));
      // Same mapping as the surface listener: the displayed name is turned into a full ground path
      // through the preferences.
      groundCombo.addItemListener(
         new ItemListener()
         {
            public void itemStateChanged(ItemEvent event)
            {
               groundName = settings.getPreferences().getGroundPath((String)groundCombo.getSelectedItem());
            }
         });
      realViewGroundPanel.add(browseGroundButton);
      browseGroundButton.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               browseGround();
            }
         });
      browseGroundButton.setFont(new Font("", Font.PLAIN, 10));
      browseGroundButton.setText("Browse");
      realViewGroundPanel.add(realViewGroundEnd);
      realViewGroundEnd.setOpaque(false);
      realViewSkyPanel.setOpaque(false);
      realViewSkyPanel.setLayout(new BoxLayout(realViewSkyPanel, BoxLayout.X_AXIS));
      realViewSkyPanel.add(realViewSkyLabel);
      realViewSkyLabel.setHorizontalAlignment(JLabel.RIGHT);
      realViewSkyLabel.setPreferredSize(new Dimension(135, 15));
      realViewSkyLabel.setFont(new Font("", Font.PLAIN, 11));
      realViewSkyLabel.setText("Real View Sky: ");
      realViewSkyPanel.add(skyCombo);
      skyCombo.setPreferredSize(new Dimension(190, 22));
      skyCombo.setFont(new Font("", Font.PLAIN, 11));
      realViewSkyPanel.add(skyEndPanel);
      skyEndPanel.setOpaque(false);
      realViewVenuePanel.setOpaque(false);
      realViewVenuePanel.setLayout(new BoxLayout(realViewVenuePanel, BoxLayout.X_AXIS));
      realViewVenuePanel.add(realViewVenueLabel);
      realViewVenueLabel.setHorizontalAlignment(JLabel.RIGHT);
      realViewVenueLabel.setPreferredSize(new Dimension(135, 15));
      realViewVenueLabel.setFont(new Font("", Font.PLAIN, 11));
      realViewVenueLabel.setText("Real View Venue: ");
      realViewVenuePanel.add(venueCombo);
      venueCombo.setPreferredSize(new Dimension(190, 22));
      venueCombo.setFont(new Font("", Font.PLAIN, 11));
      realViewVenuePanel.add(venueEndPanel);
      venueEndPanel.setOpaque(false);
      templateRowPanel.add(templatePanel);
      templatePanel.setMinimumSize(new Dimension(135, 15));
      templatePanel.setMaximumSize(new Dimension(135, 15));
      templatePanel.setHorizontalAlignment(JLabel.RIGHT);
      templatePanel.setPreferredSize(new Dimension(135, 15));
      templatePanel.setFont(new Font("", Font.PLAIN, 11));
      templatePanel.setText("Template:  ");
      templateRowPanel.add(templateCombo);
      // Choosing any entry after the leading placeholder disables the layout and asset choices
      // through updateEnabledState.
      templateCombo.addItemListener(
         new ItemListener()
         {
            public void itemStateChanged(ItemEvent event)
            {
               updateEnabledState();
            }
         });
      templateCombo.setFont(new Font("", Font.PLAIN, 11));
      templateCombo.setMinimumSize(new Dimension(250, 19));
      templateCombo.setPreferredSize(new Dimension(190, 22));
      templateRowPanel.add(templateEndPanel);
      templateEndPanel.setOpaque(false);
      topSpacer.setPreferredSize(new Dimension(0, 3));
      topSpacer.setOpaque(false);
   }

   /**
    * Accepts names that FileUtil reports as having a jpg, gif or png extension; populateChoices
    * uses it to keep other files out of the surface and ground combos.
    */
   private boolean isImageFile(String filename)
   {
      if (FileUtil.hasExtension(filename,"jpg"))
         return true;
      if (FileUtil.hasExtension(filename,"gif"))
         return true;
      if (FileUtil.hasExtension(filename,"png"))
         return true;
      return false;
   }

   /**
    * Fills the template, surface, ground, venue, sky and layout combos and preselects defaults
    * taken from the network handler's new-drill values. The template, surface and ground combos
    * start with a fixed placeholder entry, so index 0 there means none; the layout combo has no
    * placeholder.
    */
   private void populateChoices()
   {
      templateCombo.addItem(StringResources.getText("drill.NewFileDialog.46"));
      String[] templates = FileUtil.listFiles(settings.getPreferences().getTemplatesDir());
      for (int i = 0; i < templates.length; i++)
      {
         templateCombo.addItem(templates[i]);
      }
      // The default surface is matched by prefix against the lower-cased file names; when several
      // files match, the last one wins, and an empty default matches nothing.
      defaultSurfaceIndex = 0;
      String defaultSurface = FileUtil.getFileName(settings.getNetworkHandler().
            getNewDrillString("Surface", "default")).
            toLowerCase();
      String[] surfaces = FileUtil.listFiles(settings.getPreferences().getSurfacesDir());
      surfaceCombo.addItem(StringResources.getText("drill.NewFileDialog.47"));
      for (int i = 0; i < surfaces.length; i++)
      {
         String surface = surfaces[i];
         if (isImageFile(surface))
         {
            if ((defaultSurface.length() > 0) && surface.toLowerCase().startsWith(defaultSurface))
               defaultSurfaceIndex = i + 1;
            surfaceCombo.addItem(surface);
         }
      }
      // Clamped to the last combo item, since skipped non-image files leave fewer combo items than
      // listing positions.
      defaultSurfaceIndex = Math.min(defaultSurfaceIndex, surfaceCombo.getItemCount() - 1);
      defaultSurfaceIndex = Math.max(defaultSurfaceIndex, -1);
      // Selecting fires the surface listener, which sets surfaceName from the preferences.
      surfaceCombo.setSelectedIndex(defaultSurfaceIndex);
      defaultGroundIndex = 0;
      String defaultGround = FileUtil.
            getFileName(settings.getNetworkHandler().getNewDrillString("Ground", "default")).toLowerCase();
      String[] grounds = FileUtil.listFiles(settings.getPreferences().getGroundsDir());
      groundCombo.addItem(StringResources.getText("drill.NewFileDialog.64"));
      for (int i = 0; i < grounds.length; i++)
      {
         String ground = grounds[i];
         if (isImageFile(ground))
         {
            if ((defaultGround.length() > 0) && ground.toLowerCase().startsWith(defaultGround))
               defaultGroundIndex = i + 1;
            groundCombo.addItem(ground);
         }
      }
      defaultGroundIndex = Math.min(defaultGroundIndex, groundCombo.getItemCount() - 1);
      defaultGroundIndex = Math.max(defaultGroundIndex, -1);
      groundCombo.setSelectedIndex(defaultGroundIndex);
      // The id is -1 when no venue is stored; the loop then keeps the list's own default unless a
      // venue matches that id, and the last match wins.
      int venueId = settings.getNetworkHandler().getNewDrillInt("Venue",-1);
      VenueList venues = worldData.getVenues();
      defaultVenue = venues.getDefaultVenue();
      for (VenueAsset venue : venues)
      {
         venueCombo.addItem(venue);
         if (venue.matchesId(venueId))
            defaultVenue = venue;
      }
      if (defaultVenue != null)
         venueCombo.setSelectedItem(defaultVenue);
      else
         venueCombo.setSelectedItem(0);
      // Same scheme as the venues: the list's default sky is replaced by the last sky whose id
      // matches the stored value.
      int skyId = settings.getNetworkHandler().getNewDrillInt("Sky",-1);
      SkyList skies = worldData.getSkies();
      defaultSky = skies.getDefaultSky();
      for (AssetInfo sky : skies)
      {
         skyCombo.addItem(sky);
         if (sky.hasId(skyId))
            defaultSky = sky;
      }
      if (defaultSky != null)
         skyCombo.setSelectedItem(defaultSky);
      else
         skyCombo.setSelectedItem(0);
      String[] inis = FileUtil.listFiles(
            settings.getPreferences().getLayoutsDir());

      defaultIniIndex = 0;
      for (int i = 0; i < inis.length; i++)
      {
         String ini = inis[i];
         // The last layout whose name starts with default, in any letter case, becomes the
         // preselection; otherwise the first layout is used.
         if (ini.toLowerCase().startsWith("default"))
            defaultIniIndex = i;
         iniCombo.addItem(ini);
      }
      // On an empty ini directory the combo stays empty with nothing selected, because JComboBox
      // rejects setSelectedIndex(0) on an empty combo with an exception.
      if (iniCombo.getItemCount() > 0)
         iniCombo.setSelectedIndex(defaultIniIndex);
   }


   /**
    * An empty list forces template mode and disables the custom radio; otherwise custom mode is
    * chosen with the last file preselected. The auto radio is reset each time, so getCount returns
    * -1 until the user picks a count.
    */
   private void setFileList(String[] files)
   {
      fileList.setListData(files);
      rbTemplate.setSelected(files.length == 0);
      rbCustom.setSelected(files.length != 0);
      rbAuto.setSelected(true);
      rbCustom.setEnabled(files.length != 0);
      if (files.length > 0)
         fileList.setSelectedIndex(files.length - 1);
   }


   /**
    * Opens the surface picker seeded with the current path; if the picker is cancelled, nothing
    * changes.
    */
   private void browseSurface()
   {
      PickSurfaceDialog surfaceDialog = new PickSurfaceDialog(settings);
      surfaceDialog.showWithSurface(surfaceName);
      if (surfaceDialog.wasConfirmed())
         surfaceName = surfaceDialog.getSelectedPath();
      else
         return;
      // A path from outside the
      // surface directory is added to the combo by its file name alone, so getSurfaceName keeps
      // the full path while the combo shows only the name.
      if (!FileUtil.getDirectory(surfaceDialog.getSelectedPath()).equalsIgnoreCase(
               settings.getPreferences().getSurfacesDir()))
      {
         String name = FileUtil.getFileName(surfaceName);
         // Selecting the new item also fires the combo listener, which overwrites surfaceName with
         // the preferences path for that bare name, so the chosen path is set again afterwards.
         surfaceCombo.addItem(name);
         surfaceCombo.setSelectedItem(name);
         surfaceName = surfaceDialog.getSelectedPath();
      }
   }


   /**
    * Opens the ground picker seeded with the current ground path; if the picker is not accepted,
    * nothing changes.
    */
   private void browseGround()
   {
      PickGroundDialog groundDialog = new PickGroundDialog(settings);
      groundDialog.showFor(groundName);
      if (groundDialog.isAccepted())
         groundName = groundDialog.getSelectedPath();
      else
         return;
      // Same behaviour as browseSurface: a ground picked outside the ground directory is added by
      // name, and groundName is then set back to the full path.
      if (!FileUtil.getDirectory(groundDialog.getSelectedPath()).equalsIgnoreCase(
               settings.getPreferences().getGroundsDir()))
      {
         String name = FileUtil.getFileName(groundName);
         // Selecting the new item also fires the combo listener, which overwrites groundName with
         // the preferences path for that bare name, so the chosen path is set again afterwards.
         groundCombo.addItem(name);
         groundCombo.setSelectedItem(name);
         groundName = groundDialog.getSelectedPath();
      }
   }

   /**
    * Lets the user pick a layout file from any folder, starting in the layouts directory.
    */
   private void browseFile()
   {
      FileDialog fd = new FileDialog(parentFrame,StringResources.getText("drill.NewFileDialog.53"),FileDialog.LOAD);
      GrdFileFilter filter = new GrdFileFilter();
      fd.setFilenameFilter(filter);
      fd.setDirectory(settings.getPreferences().getLayoutsDir());
      fd.setVisible(true);
      String filename = fd.getFile();
      // getFile returns null when the chooser is cancelled.
      if (filename == null)
         return;
      // The name is checked again because the native chooser on some platforms ignores
      // FilenameFilter; the filter ignores its directory argument, so null is passed.
      if (!filter.accept(null, filename))
      {
         JOptionPane.showMessageDialog(parentFrame, filter.getErrorMessage());
         return;
      }
      String directory = fd.getDirectory();
      // If no file exists at the chosen path, the method returns without loading anything or
      // showing a message.
      if (!FileUtil.exists(directory+filename))
         return;
      // Loads the grid from the chosen path, which also stores it as currentFile.
      loadFileSettings(directory + filename);
   }


   /**
    * Decides which controls are active and whether OK is allowed, and runs on every text, radio,
    * list and template change. Custom mode enables the list and count controls and disables all
    * layout-side choices. A real template disables the layout, surface, ground, venue and sky
    * choices but leaves the template combo usable.
    */
   private void updateEnabledState()
   {
      boolean selected = rbCustom.isSelected();
      boolean templateFlag = templateCombo.getSelectedIndex() > 0;
      fileList.setEnabled(selected);
      rbAuto.setEnabled(selected);
      rbCount.setEnabled(selected);
      countSpinner.setEnabled(selected);
      iniCombo.setEnabled(!selected && !templateFlag);
      surfaceCombo.setEnabled(!selected && !templateFlag);
      groundCombo.setEnabled(!selected && !templateFlag);
      venueCombo.setEnabled(!selected && !templateFlag);
      skyCombo.setEnabled(!selected && !templateFlag);
      templateCombo.setEnabled(!selected);
      browseIniButton.setEnabled(!selected && !templateFlag);
      browseSurfaceButton.setEnabled(!selected && !templateFlag);
      browseGroundButton.setEnabled(!selected && !templateFlag);
      countLabel.setEnabled(selected);
      boolean canConfirm = false;
      // a file name is only required while the name row is shown
      boolean ready = (getFileName().length() > 0 | !fromEditor) &&
         (getGroundFieldText().length() > 0) &&
         (getSpacing() > 0);
      // Example: in editor mode with the name field1, some ground text and spacing 300, the
      // template radio enables OK; an empty name or a spacing that fails to commit (0) keeps it
      // disabled. Custom mode also needs a selected list row.
      if (rbTemplate.isSelected() && ready)
         canConfirm = true;
      if (rbCustom.isSelected() && ready && getSelectedFileIndex() != -1)
         canConfirm = true;
      okButton.setEnabled(canConfirm);
   }

   /**
    * Each handler runs on both selection and deselection and ignores the event's state;
    * ButtonGroup reports the old radio's deselection before the new radio's selection, so the
    * spinner ends up matching the newly chosen radio.
    */
   private void disableCountSpinner(ItemEvent e)
   {
      countSpinner.setEnabled(false);
   }


   private void enableCountSpinner(ItemEvent e)
   {
      countSpinner.setEnabled(true);
   }


   /**
    * Hides rather than disposes, so the pending show call returns false and the getters can still
    * read the widgets.
    */
   private void cancel(ActionEvent e)
   {
      confirmed = false;
      setVisible(false);
   }


   private void confirm(ActionEvent e)
   {
      // The existence check only applies in the editor flow, where the name row is shown and the
      // user enters the file name; the drill is written as that name plus .3dz beside the listed
      // drills. Confirming in the from-file flow never checks for an existing file.
      if (fromEditor && isListed(getFileName() + ".3dz"))
      {
         // Reports the taken name and leaves the dialog open so the user can change it.
         JOptionPane.showMessageDialog(parentFrame,
            StringResources.getText("drill.NewFileDialog.54") + getFileName() +
            StringResources.getText("drill.NewFileDialog.55"),
            StringResources.getText("drill.NewFileDialog.56"), JOptionPane.ERROR_MESSAGE);
      }
      else
      {
         // Hiding releases the show call waiting in setVisible, which then returns true.
         confirmed = true;
         setVisible(false);
      }
   }


   /**
    * Case-insensitive linear scan of the displayed list; with an empty list no name matches.
    */
   private boolean isListed(String name)
   {
      for (int i = 0; i < fileList.getModel().getSize(); i++)
         if (name.equalsIgnoreCase((String)fileList.getModel().getElementAt(i)))
            return true;
      return false;
   }


   /**
    * Reads a layout file into grid and moves the ground, surface, venue and sky combos to the
    * values it records. currentFile is updated before parsing, so a path that failed to load is
    * also skipped on the next call with the same path.
    */
   private void loadFileSettings(String filename)
   {
      if (filename.equalsIgnoreCase(currentFile))
         return;
      currentFile = filename;
      try
      {
         grid = new GridModel(filename);
      }
      catch (Exception exception)
      {
         return;
      }
      settings.getViewManager().checkEnvironment(grid);
      if (grid.hasValidGround())
      {
         // Matching is by prefix on the lower-cased file name, and the last match wins. Example: a
         // ground path ending in Field.png becomes field.png, so among the placeholder and
         // field.png the second entry is chosen, which fires the listener and updates groundName.
         String ground = FileUtil.getFileName(grid.getGround()).toLowerCase();
         for (int i = 0; i < groundCombo.getItemCount(); i++)
         {
            if (((String)groundCombo.getItemAt(i)).toLowerCase().startsWith(ground))
               groundCombo.setSelectedIndex(i);
         }
      }
      else
         groundCombo.setSelectedIndex(defaultGroundIndex);
      if (grid.hasValidSurface())
      {
         String surface = FileUtil.getFileName(grid.getSurface()).toLowerCase();
         for (int i = 0; i < surfaceCombo.getItemCount(); i++)
         {
            if (((String)surfaceCombo.getItemAt(i)).toLowerCase().startsWith(surface))
               surfaceCombo.setSelectedIndex(i);
         }
      }
      else
         surfaceCombo.setSelectedIndex(0);
      // Venue and sky are only synced when the PerspectiveView display flag is on (default true),
      // which agrees with getSkyIndex and getVenueIndex returning -1 otherwise.
      if (settings.getNetworkHandler().getDisplayBoolean("PerspectiveView", true))
      {
         if (grid.hasVenue())
         {
            int venueId = grid.getVenue();
            for (VenueAsset venue : worldData.getVenues())
            {
               if (venue.matchesId(venueId))
                  venueCombo.setSelectedItem(venue);
            }
         }
         else
            venueCombo.setSelectedItem(defaultVenue);
         if (grid.hasSky())
         {
            int skyId = grid.getSky();
            for (AssetInfo sky : worldData.getSkies())
            {
               if (sky.hasId(skyId))
                  skyCombo.setSelectedItem(sky);
            }
         }
         else
            skyCombo.setSelectedItem(defaultSky);
      }
   }


   /**
    * Returns null when no row is selected, otherwise the selected row's text.
    */
   public String getSelectedFile()
   {
      if (getSelectedFileIndex() == -1)
         return null;
      return (String)fileList.getSelectedValue();
   }


   public int getSelectedFileIndex()
   {
      return fileList.getSelectedIndex();
   }


   /**
    * Path of the last layout that loading was attempted for; it stays empty if no load has been
    * attempted.
    */
   public String getCurrentFile()
   {
      return currentFile;
   }


   /**
    * Strips the value only when the stored path ends with "No Surface", the text of the combo's
    * "none" entry (drill.NewFileDialog.47), so no surface maps to an empty string.
    */
   public String getSurfaceName()
   {
      return surfaceName.endsWith("No Surface") ? "" : surfaceName;
   }


   /**
    * Strips the value only when the stored path ends with "No Ground", the text of the combo's
    * "none" entry (drill.NewFileDialog.64), so no ground maps to an empty string.
    */
   public String getGroundName()
   {
      return groundName.endsWith("No Ground") ? "" : groundName;
   }


   /**
    * Returns an asset id, not a combo position: -1 when perspective view is off, the default sky's
    * id when nothing is selected, otherwise the chosen sky's id.
    */
   public int getSkyIndex()
   {
      if (!settings.getNetworkHandler().getDisplayBoolean("PerspectiveView", true))
         return -1;
      return skyCombo.getSelectedIndex() == -1
         ? worldData.getSkies().getDefaultSky().getId()
         : ((AssetInfo)skyCombo.getSelectedItem()).getId();
   }


   /**
    * Returns an asset id, not a combo position: -1 when perspective view is off, the default
    * venue's id when nothing is selected, otherwise the chosen venue's id.
    */
   public int getVenueIndex()
   {
      if (!settings.getNetworkHandler().getDisplayBoolean("PerspectiveView", true))
         return -1;
      return venueCombo.getSelectedIndex() == -1
         ? worldData.getVenues().getDefaultVenue().getId()
         : ((VenueAsset)venueCombo.getSelectedItem()).getId();
   }


   /**
    * commitEdit first pushes any text still being typed into the model; text that does not parse
    * or falls outside 1 to 4000 makes it return 0, which keeps OK disabled.
    */
   public int getSpacing()
   {
      try
      {
         spacingSpinner.commitEdit();
      }
      catch (ParseException ex)
      {
         return 0;
      }
      return spacingModel.getNumber().intValue();
   }


   /**
    * Null only when nothing is selected; otherwise the templates directory and the item text
    * joined with no separator added. The placeholder entry is joined too, so isTemplateSelected is
    * what tells whether a real template was picked.
    */
   public String getTemplate()
   {
      if (templateCombo.getSelectedIndex() == -1)
         return null;
      return settings.getPreferences().getTemplatesDir() +
         templateCombo.getSelectedItem();
   }


   /**
    * Trimmed, so a name of only spaces counts as empty in updateEnabledState and in the duplicate
    * check.
    */
   public String getFileName()
   {
      return fileNameField.getText().trim();
   }


   /**
    * Not trimmed, unlike getFileName, so text made of spaces alone still passes the ground check
    * in updateEnabledState.
    */
   public String getGroundFieldText()
   {
      return groundFieldText.getText();
   }


   public boolean isConfirmed()
   {
      return confirmed;
   }


   public boolean isCustomSelected()
   {
      return rbCustom.isSelected();
   }


   /**
    * Returns -1 in auto mode; otherwise it commits any typed text and returns a value from 0 to
    * 5000, or 0 when the text does not commit.
    */
   public int getCount()
   {
      if (rbAuto.isSelected())
         return -1;
      try
      {
         countSpinner.commitEdit();
      }
      catch (ParseException ex)
      {
         return 0;
      }
      return countModel.getNumber().intValue();
   }


   /**
    * Editor flow: the name row is shown, a name is required, and confirm rejects a name already in
    * files. When the dialog is modal, setVisible blocks until it is hidden, and the result then
    * tells whether OK closed it.
    */
   public boolean showWithList(String[] files)
   {
      fromEditor = true;
      nameRowPanel.setVisible(true);
      setTitle(StringResources.getText("drill.NewFileDialog.59"));
      okButton.setText(StringResources.getText("drill.NewFileDialog.60"));
      confirmed = false;
      setFileList(files);
      setVisible(true);
      return confirmed;
   }


   /**
    * False in custom mode; otherwise true only when an entry after the placeholder is chosen.
    */
   public boolean isTemplateSelected()
   {
      return rbCustom.isSelected() ? false : templateCombo.getSelectedIndex() > 0;
   }


   /**
    * From-file flow: the name row is hidden and no name is required. A null filename or the text
    * from drill.NewFileDialog.62 leaves the list empty and forces template mode; any other name
    * becomes the only list entry and is preselected.
    */
   public boolean showWithFile(String filename)
   {
      fromEditor = false;
      setTitle(StringResources.getText("drill.NewFileDialog.61"));
      nameRowPanel.setVisible(false);
      if (filename == null)
         setFileList(new String[0]);
      else
         if (filename.equalsIgnoreCase(StringResources.getText("drill.NewFileDialog.62")))
            setFileList(new String[0]);
         else
            setFileList(new String[]{filename});
      okButton.setText(StringResources.getText("drill.NewFileDialog.63"));
      confirmed = false;
      setVisible(true);
      return confirmed;
   }


   /**
    * Accepts names ending in .grd in any letter case; the directory argument is ignored and a null
    * name is rejected.
    */
   private class GrdFileFilter
      implements FilenameFilter
   {
      public boolean accept(File dir, String name)
      {
         if (name == null)
            return false;
         return name.toLowerCase().endsWith(".grd");
      }


      /**
       * Message shown by browseFile when the chosen name fails accept.
       */
      public String getErrorMessage()
      {
         return StringResources.getText("drill.NewFileDialog.51");
      }
   }
}
