/*
 * A modal Swing dialog for choosing a drill file (.3dj or .3dz) or a .prod production, either from
 * the current directory or from inside an opened production. The three-argument Application
 * constructor builds the layout, then refreshList fills the list from one of two sources. If
 * openedFile is set, the list shows that production's drill files; otherwise it shows the filtered
 * directory named by the "Drill" recent path kept by the application's network handler. Navigation
 * handlers change that recent path or openedFile and then call refreshList again. The text of
 * pathField plus nameField forms the chosen path. Once the dialog hides, callers read isAccepted,
 * getSelectedPath and getOpenProduct.
 */
package py3d.dialog;

import app.curve.Production;
import app.events.FtpLibrarianDialog;
import app.license.FileUtil;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The list holds plain name strings that are resolved against pathField. Selecting an entry copies
 * it into nameField, and the Open button acts on nameField.
 */
public class OpenFileDialog extends JDialog
{
/***************************************************************************
 *
 * Instance fields
 *
 **************************************************************************/   
   
  boolean accepted = false;
  /**
   * Supplies preferences, colours, the scheduler and the "Drill" recent path. Only the Application
   * constructor assigns it and the icons.
   */
  private Application app;
  /**
   * Loaded from the preferences' image directory and used only by FileCellRenderer.
   */
  private ImageIcon folderIcon, docIcon, archiveIcon, productIcon, upIcon;
  /**
   * A localized label put first in the list to mean "go up". onOpen compares nameField against it
   * exactly, while the renderer uses startsWith.
   */
  private String rootItem = StringResources.getText("drill.OpenFileDialog.0");
  /**
   * When this is non-null, refreshList shows the production's drill files instead of a directory.
   * Every navigation action clears it again.
   */
  private Production openedFile = null;
     
  private JPanel contentPanel = new JPanel(  );
  private JScrollPane listScroll = new JScrollPane(  );
  private AntialiasedButton cancelButton = new AntialiasedButton(  );
  private AntialiasedButton openButton = new AntialiasedButton(  );
  private AntialiasedButton newButton = new AntialiasedButton(  );
  /**
   * Holds only strings: the rootItem label, plain entry names, or a production's drill file
   * entries.
   */
  private DefaultListModel listModel = new DefaultListModel(  );
  private JList fileList = new JList(  );
  /**
   * Parent window for the native file dialog, the message boxes and FtpLibrarianDialog.
   */
  private Frame owner;
  private AntialiasedButton browseButton = new AntialiasedButton(  );
  /**
   * Holds the current directory and is expected to end with a separator, because entry names are
   * appended to it directly. Example: "C:\Drills\" plus "show.3dj".
   */
  private JTextField pathField = new JTextField(  );
  private TextLabel pathLabel = new TextLabel(  );
  private TextLabel nameLabel = new TextLabel(  );
  /**
   * Holds the chosen entry name. It is read-only and changes only through list selection or
   * browseFile.
   */
  private JTextField nameField = new JTextField(  );
  private AntialiasedButton homeButton = new AntialiasedButton(  );
  private JPanel sidePanel = new JPanel(  );
  private AntialiasedButton defaultDirButton = new AntialiasedButton(  );
  private TextLabel hintLabel = new TextLabel(  );
  private AntialiasedButton parentButton = new AntialiasedButton(  );
  
  private JPanel southPanel = new JPanel(  );
  private JPanel buttonPanel = new JPanel(  );
  private BorderLayout southLayout = new BorderLayout(  );
  private StretchFlowLayout buttonLayout = new StretchFlowLayout(  );
  private JPanel centerPanel = new JPanel(  );
  private StretchFlowLayout centerLayout = new StretchFlowLayout(  );

  private JPanel mainPanel = new JPanel(  );
  private JPanel northPanel = new JPanel(  );

  private BorderLayout contentLayout = new BorderLayout(  );
  private BorderLayout mainLayout = new BorderLayout(  );
  private Border paddedBorder = BorderFactory.createEmptyBorder( 10, 10, 10, 10 );
  private BoxLayoutAdapter northLayout = new BoxLayoutAdapter(  );
  private Border topBorder = BorderFactory.createEmptyBorder( 10, 10, 0, 10 );
  /**
   * Replaced in buildUi by a compound border that wraps these same insets in a lowered bevel.
   */
  private Border bottomBorder = BorderFactory.createEmptyBorder( 0, 10, 10, 10 );
  private StretchFlowLayout sidePanelLayout = new StretchFlowLayout(  );
  private PaddedTextArea descriptionArea = new PaddedTextArea(  );
  private JPanel listPanel = new JPanel(  );
  private BorderLayout listLayout = new BorderLayout(  );
  private JPanel optionsPanel = new JPanel(  );
  private TextLabel filterLabel = new TextLabel(  );
  /**
   * Both toggles share filterGroup. djToggle lists .3dj, .3dz and .prod files; prodToggle lists
   * only .prod files. Directories are listed under either toggle.
   */
  private AntialiasedRadioButton djToggle = new AntialiasedRadioButton(  );
  private AntialiasedRadioButton prodToggle = new AntialiasedRadioButton(  );
  private BoxLayoutAdapter optionsLayout = new BoxLayoutAdapter(  );
  private ButtonGroup filterGroup = new ButtonGroup(  );
  private Border buttonBorder = BorderFactory.createEmptyBorder( 0, 5, 0, 0 );
  private JPanel namePanel = new JPanel(  );
  private BoxLayoutAdapter namePanelLayout = new BoxLayoutAdapter(  );
  private JPanel spacerPanel = new JPanel(  );
  private Border hintBorder = BorderFactory.createEmptyBorder( 0, 65, 0, 0 );

/***************************************************************************
 *
 * OpenFileDialog Constructor
 * 
 **************************************************************************/ 
  
  public OpenFileDialog( Frame frame,
                         String title,
                         boolean modal )
  {
    // Builds the layout only: app, owner and the icons stay unset, and the list is not filled
    // here. Any exception is printed and leaves a partly built dialog.
    super( frame, title, modal );
    
    try
    {
      setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
      
      buildUi(  );
      WindowUtil.positionDialog(
          frame, this );
    }
    catch( Exception e )
    {
      e.printStackTrace(  );
    }
  }
  
  /**
   * Creates an unowned, untitled dialog that is not modal.
   */
  public OpenFileDialog(  )
  {
    this( null, "", false );
  }
  
  /**
   * When djVisible is true, both filters are offered and the first is selected. When it is false,
   * the .prod filter is forced and both toggles are disabled, so the user cannot switch.
   */
  public OpenFileDialog( Frame owner,
                         Application app,
                         boolean djVisible )
  {
    super( owner, StringResources.getText("drill.OpenFileDialog.7"), true );
    
    try
    {
      this.app   = app;
      this.owner = owner;
      
      // The icons must exist before the renderer is installed at the line that sets the cell
      // renderer.
      folderIcon  = new ImageIcon( app.getPreferences(  ).getImagePath( "folder.png" ) );
      docIcon     = new ImageIcon( app.getPreferences(  ).getImagePath( "doc.png" ) );
      archiveIcon = new ImageIcon( app.getPreferences(  ).getImagePath( "archive.png" ) );
      productIcon = new ImageIcon( app.getPreferences(  ).getImagePath( "production.png" ) );
      upIcon      = new ImageIcon( app.getPreferences(  ).getImagePath( "upFolder.png" ) );
      
      setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
      buildUi(  );
      // The toggles are set after buildUi has attached their item listeners. Each selection change
      // therefore already runs refreshList. The explicit call below refills the list once the
      // renderer is in place.
      djToggle.setSelected( djVisible );
      prodToggle.setSelected( !djVisible );
      djToggle.setEnabled( djVisible );
      prodToggle.setEnabled( djVisible );
      fileList.setCellRenderer( new FileCellRenderer(  ) );
      refreshList(  );
      
      // These colours run after buildUi, so they replace the light grey that buildUi gives the
      // side panel.
      contentPanel.setBackground( app.getDialogs(  ).getBaseColor(  ) );
      southPanel.setBackground( app.getDialogs(  ).getDarkColor(  ) );
      sidePanel.setBackground( app.getDialogs(  ).getDarkColor(  ) );
      
      WindowUtil.setDialogButtons( getRootPane(  ),
                                   openButton,
                                   cancelButton );
      
      WindowUtil.positionDialog(
          owner, this );
    }
    catch( Exception e )
    {
      e.printStackTrace(  );
    }
  }
  
  
/***************************************************************************
 *
 * Construction
 * 
 **************************************************************************/  
  
  private void buildUi(  ) throws Exception  
  {
    // Rebuilds the south panel border: a lowered bevel outside, with the original 0/10/10/10 empty
    // insets inside.
    this.bottomBorder = BorderFactory.createCompoundBorder(    
                                          BorderFactory.createBevelBorder( BevelBorder.LOWERED, Color.white, Color.white, new Color( 117, 117, 117 ), new Color( 168, 168, 168 ) ),
                                          BorderFactory.createEmptyBorder( 0, 10, 10, 10 ) );
    
    descriptionArea.setBorder( null );
    this.setSize(
        new Dimension( 500, 500 ) );
    contentPanel.setLayout( this.contentLayout );
    cancelButton.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
    cancelButton.setOpaque( false );
    cancelButton.setFocusPainted( false );
    cancelButton.setText( StringResources.getText("drill.OpenFileDialog.14") );
    cancelButton.addActionListener(
        new ActionListener()
        {
          public void actionPerformed( ActionEvent e )
          {
            onCancel( e );
          }
        } );
    // Stays disabled until onSelectionChanged sees a selected index.
    openButton.setEnabled( false );
    openButton.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
    openButton.setOpaque( false );
    openButton.setDefaultCapable( true );
    openButton.setFocusPainted( false );
    openButton.setText( StringResources.getText("drill.OpenFileDialog.16") );
    openButton.addActionListener(
        new ActionListener()
        {
          public void actionPerformed( ActionEvent e )
          {
            onOpen( e );
          }
        } );
    newButton.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
    newButton.setOpaque( false );
    newButton.setFocusPainted( false );
    newButton.setText( StringResources.getText("drill.OpenFileDialog.18") );
    newButton.addActionListener(
        new ActionListener()
        {
          public void actionPerformed( ActionEvent e )
          {
            onNewDrill( e );
          }
        } );
    browseButton.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
    browseButton.setOpaque( false );
    browseButton.setFocusPainted( false );
    browseButton.setText( StringResources.getText("drill.OpenFileDialog.20") );
    browseButton.addActionListener(
        new ActionListener()
        {
          public void actionPerformed( ActionEvent e )
          {
            onBrowse( e );
          }
        } );
    pathLabel.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
    pathLabel.setText(StringResources.getText("drill.OpenFileDialog.22") );
    nameLabel.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
    nameLabel.setText(StringResources.getText("drill.OpenFileDialog.24") );
    pathField.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
    // Both fields are read-only, so their text changes only through selection, browsing and
    // navigation.
    pathField.setEditable( false );
    nameField.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
    nameField.setEditable( false );
    homeButton.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
    homeButton.setOpaque( false );
    homeButton.setFocusPainted( false );
    homeButton.setText( StringResources.getText("drill.OpenFileDialog.28") );
    homeButton.addActionListener(
        new ActionListener()
        {
          public void actionPerformed( ActionEvent e )
          {
            onHome( e );
          }
        } );
    sidePanel.setBackground( Color.lightGray );
    sidePanel.setBorder( BorderFactory.createLoweredBevelBorder(  ) );
    sidePanel.setPreferredSize(
        new Dimension( 175, 135 ) );
    sidePanel.setLayout( this.sidePanelLayout );
    defaultDirButton.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
    defaultDirButton.setOpaque( false );
    defaultDirButton.setFocusPainted( false );
    defaultDirButton.setText( StringResources.getText("drill.OpenFileDialog.30") );
    defaultDirButton.addActionListener(
        new ActionListener()
        {
          public void actionPerformed( ActionEvent e )
          {
            onDefaultDir( e );
          }
        } );
    hintLabel.setFont( new Font( "Dialog", Font.ITALIC, 11 ) );
    hintLabel.setBorder( this.hintBorder );
    hintLabel.setText( " " );
    fileList.addListSelectionListener(
        new ListSelectionListener()
        {
          public void valueChanged( ListSelectionEvent e )
          {
            onSelectionChanged( e );
          }
        } );
    fileList.addMouseListener(
        new MouseAdapter()
        {
          public void mouseClicked( MouseEvent e )
          {
            onListClicked( e );
          }
        } );
    // Every time the dialog is activated, it re-reads the list. This picks up changes made while
    // FtpLibrarianDialog or the native file dialog had focus.
    addWindowListener(
        new WindowAdapter()
        {
          public void windowActivated( WindowEvent e )
          {
            onWindowActivated( e );
          }
        } );
    parentButton.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
    parentButton.setOpaque( false );
    parentButton.setFocusPainted( false );
    parentButton.setText( StringResources.getText("drill.OpenFileDialog.34") );
    parentButton.addActionListener(
        new ActionListener()
        {
          public void actionPerformed( ActionEvent e )
          {
            onParent( e );
          }
        } );
    southPanel.setLayout( this.southLayout );
    buttonPanel.setLayout( this.buttonLayout );
    centerPanel.setLayout( this.centerLayout );
    mainPanel.setLayout( this.mainLayout );
    mainPanel.setBorder( this.paddedBorder );
    mainPanel.setOpaque( false );
    northPanel.setLayout( this.northLayout );
    northPanel.setBorder( this.topBorder );
    northPanel.setOpaque( false );
    southPanel.setBorder( this.bottomBorder );
    southPanel.setPreferredSize(
        new Dimension( 500, 80 ) );
    descriptionArea.setFont( new Font( "Dialog", Font.PLAIN, 9 ) );
    descriptionArea.setOpaque( false );
    descriptionArea.setEditable( false );
    descriptionArea.setText(StringResources.getText("drill.OpenFileDialog.36") );
    descriptionArea.setLineWrap( true );
    descriptionArea.setWrapStyleWord( true );
    buttonLayout.setAlignment( 2 );
    buttonLayout.setHgap( 0 );
    buttonLayout.setVgap( 0 );
    sidePanelLayout.setVgap( 10 );
    listPanel.setLayout( this.listLayout );
    listPanel.setBorder( BorderFactory.createLoweredBevelBorder(  ) );
    listPanel.setOpaque( false );
    filterLabel.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
    filterLabel.setText(StringResources.getText("drill.OpenFileDialog.38") );
    djToggle.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
    djToggle.setOpaque( false );
    djToggle.setFocusPainted( false );
    djToggle.setText( StringResources.getText("drill.OpenFileDialog.40") );
    djToggle.addItemListener(
        new ItemListener()
        {
          public void itemStateChanged( ItemEvent e )
          {
            onFilterChanged( e );
          }
        } );
    prodToggle.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
    prodToggle.setOpaque( false );
    prodToggle.setFocusPainted( false );
    prodToggle.setText( StringResources.getText("drill.OpenFileDialog.42") );
    prodToggle.addItemListener(
        new ItemListener()
        {
          public void itemStateChanged( ItemEvent itemEvent )
          {
            onProdFilterChanged( itemEvent );
          }
        } );
    optionsPanel.setLayout( this.optionsLayout );
    centerLayout.setAlignment( 2 );
    centerLayout.setHgap( 0 );
    centerLayout.setVgap( 0 );
    buttonPanel.setBorder( this.buttonBorder );
    buttonPanel.setOpaque( false );
    namePanel.setLayout( this.namePanelLayout );
    spacerPanel.setMinimumSize(
        new Dimension( 5, 5 ) );
    spacerPanel.setOpaque( false );
    spacerPanel.setPreferredSize(
        new Dimension( 5, 5 ) );
    optionsPanel.setOpaque( false );
    centerPanel.setOpaque( false );
    namePanel.setOpaque( false );
    // Layout tree. The north row holds the path label, field and Browse. The centre holds the
    // list, with the side buttons to the east and the filter toggles to the south. The south holds
    // the name and hint on the left and Open/Cancel on the right.
    this.getContentPane(  ).add( contentPanel );
    northPanel.add( pathLabel );
    northPanel.add( pathField );
    northPanel.add( browseButton );
    buttonPanel.add( openButton );
    buttonPanel.add( spacerPanel );
    buttonPanel.add( cancelButton );
    southPanel.add( centerPanel, BorderLayout.CENTER );
    namePanel.add( nameLabel );
    namePanel.add( nameField );
    centerPanel.add( namePanel );
    centerPanel.add( hintLabel );
    southPanel.add( buttonPanel, BorderLayout.EAST );
    contentPanel.add( northPanel, BorderLayout.NORTH );
    contentPanel.add( mainPanel, BorderLayout.CENTER );
    contentPanel.add( southPanel, BorderLayout.SOUTH );
    mainPanel.add( sidePanel, BorderLayout.EAST );
    sidePanel.add( newButton, null );
    sidePanel.add( descriptionArea );
    sidePanel.add( homeButton, null );
    sidePanel.add( defaultDirButton, null );
    sidePanel.add( parentButton, null );
    listPanel.add( listScroll, BorderLayout.CENTER );
    mainPanel.add( listPanel, BorderLayout.CENTER );
    mainPanel.add( optionsPanel, BorderLayout.SOUTH );
    optionsPanel.add( filterLabel );
    optionsPanel.add( djToggle );
    optionsPanel.add( prodToggle );
    this.fileList.setModel( listModel );
    this.listScroll.getViewport(  ).setView( fileList );
    // The group keeps exactly one filter selected. Switching deselects one toggle and selects the
    // other, so both item listeners fire.
    this.filterGroup.add( djToggle );
    this.filterGroup.add( prodToggle );
  }

  
/***************************************************************************
 *
 * Instance methods
 * 
 **************************************************************************/
    
  // Lists the opened production's files, or else the filtered entries of the current "Drill" directory
  private void refreshList(  )
  {
    // Production mode: the list holds rootItem, then each drill file in order. Parent and Home
    // stay enabled so the user can leave the production.
    if ( openedFile != null )
    {
      String[] pagePaths = openedFile.getDrillFiles(  );
      listModel.clear(  );
      listModel.addElement(
          rootItem );
      
      for( int i = 0; i < pagePaths.length; i++ ) 
        listModel.addElement(
            pagePaths[ i ] );
      
      parentButton.setEnabled( true );
      homeButton.setEnabled( true );
      
      // pathField here holds the production file path plus a separator, as set by openProduct.
      setTitle( StringResources.getText("drill.OpenFileDialog.43")
          + FileUtil.formatPath( pathField.getText(  ) ) + "\"." );
    }
    else
    {
      hintLabel.setText( " " );
      // The recent path is the only record of the current directory. It falls back to the drills
      // directory when none is stored.
      String openPath = app.getNetworkHandler(  ).getRecentPath( "Drill",
                                                           app.getPreferences().getDrillsDir() );
      pathField.setText( openPath );
      
      listModel.clear(  );
      String[] entries = FileUtil.listDirectory( openPath );

      // Parent and Home are disabled only when the path equals the drills directory, ignoring
      // case. Example: "c:\drills\" against "C:\Drills\" disables them, while "C:\Drills\shows\"
      // enables them.
      parentButton.setEnabled( openPath.compareToIgnoreCase( app.getPreferences().getDrillsDir() ) != 0 );
      homeButton.setEnabled( parentButton.isEnabled(  ) );

      if ( prodToggle.isSelected(  ) )
        setTitle(StringResources.getText("drill.OpenFileDialog.47"));
      else
        setTitle(StringResources.getText("drill.OpenFileDialog.48"));
      
      // The up entry is offered only when Parent is enabled, so the drills directory has no
      // rootItem row.
      if ( parentButton.isEnabled(  ) )
        listModel.addElement(
            rootItem );
      
      for( int i = 0; i < entries.length; i++ )
      {
        // Extensions are tested on a lower-cased copy, but the original spelling is what gets
        // listed and later resolved.
        String entry = entries[ i ].toLowerCase(  );
        
        if ( djToggle.isSelected(  ) )
        {
          if ( FileUtil.hasExtension( entry, ".3dj" ) )
            listModel.addElement(
                entries[ i ] );

          if ( FileUtil.hasExtension( entry, ".3dz" ) )
            listModel.addElement(
                entries[ i ] );

          if ( FileUtil.hasExtension( entry, ".prod" ) )
            listModel.addElement(
                entries[ i ] );
        }
        else
        {
          if ( FileUtil.hasExtension( entry, ".prod" ) )
            listModel.addElement(
                entries[ i ] );
        }
        
        // Directories are listed under either filter, in the order FileUtil.listDirectory returns
        // them.
        if ( FileUtil.isDirectory( openPath + entries[ i ] ) )
          listModel.addElement(
              entries[ i ] );
      }
    }
  }

  /**
   * Shows the native file dialog at the recent "Drill" path. It returns the chosen file name, or
   * null if the user cancels, the name fails the filter, or the file does not exist.
   */
  private String browseFile(  )
  {
    FileDialog dlg = new FileDialog( this.owner,
                                     StringResources.getText("drill.OpenFileDialog.49"),
                                     FileDialog.LOAD );
    ExtensionFilter filter = new ExtensionFilter();
    dlg.setFilenameFilter( filter );
    dlg.setDirectory(app.getNetworkHandler( ).getRecentPath( "Drill",
                                                       this.app.getPreferences(  ).getDrillsDir(  ) ) );
    dlg.setVisible( true );
    
    String fileName  = dlg.getFile(  );
    
    if ( fileName == null )
    {
      return null;
    }
    
    // The filter ignores its directory argument, so null is passed. The returned name is checked
    // again here, and a mismatch shows the filter's message.
    if ( !filter.accept( null, fileName ) )
    {
      JOptionPane.showMessageDialog( owner, 
                                     filter.getErrorMessage(  ) );
      return null;
    }
    
    String directory = dlg.getDirectory(  );

    // A .prod choice is opened at once, which switches the list into production mode before the
    // existence check runs.
    if ( FileUtil.hasExtension(fileName, ".prod") )
      openProduct(directory + fileName);

    if ( !FileUtil.exists(
        directory + fileName) )
      return null;
    
    // The recent path is updated only for an existing file, so the next refreshList lists the
    // directory the user browsed to.
    app.getNetworkHandler(  ).setRecentPath( "Drill",
                                       directory );
    return fileName;
  }

  /**
   * Compares case-insensitively whether the selected path starts with the factory directory.
   * Example: "C:\App\Factory\a.3dj" matches "c:\app\factory".
   */
  private boolean isInDefaultDir(  )
  {
    String path = getSelectedPath(  );
    String def = app.getPreferences(  ).getFactoryDir(  );
    
    return path.toLowerCase(  ).startsWith( def.toLowerCase(  ) );
  }
  
  /**
   * Builds a Production around the path, using the preferences' temp directory, then calls save
   * with no label and false. On success it shows the production's contents. On any exception it
   * shows an error, clears openedFile and returns false.
   */
  private boolean openProduct( String path )
  {
    try
    {
      openedFile = new Production( path, app.getPreferences(  ).getTempDir(  ) );
      openedFile.save( (TextLabel) null, false );
      // The trailing separator lets onParent step back to the directory that contains the .prod
      // file.
      pathField.setText( path + File.separator );
      refreshList(  );
    }
    catch( Exception e )
    {
      JOptionPane.showMessageDialog( owner, 
                                     StringResources.getText("drill.OpenFileDialog.52"), 
                                     StringResources.getText("drill.OpenFileDialog.53"), 
                                     JOptionPane.ERROR_MESSAGE );
      openedFile = null;
      return false;
    }
    
    return true;
  }
  
/***************************************************************************
 *
 * Event handling
 * 
 **************************************************************************/
   
  private void onNewDrill( ActionEvent e )
  {
    FtpLibrarianDialog dlg = 
        new FtpLibrarianDialog( owner, 
                                app.getScheduler(  ) );
    
    dlg.setVisible( true );
    
    app.getNetworkHandler(  ).setRecentPath( "Drill",
                                       app.getPreferences(  ).getDrillsDir() );
    refreshList(  );
  }

  private void onBrowse( ActionEvent e )
  {
    // browseFile's result, or null, becomes the name. Selecting it in the refreshed list fires
    // onSelectionChanged, which updates the hint and the Open button.
    nameField.setText( browseFile(  ) );
    refreshList(  );
    fileList.setSelectedValue(nameField.getText(  ), true );
  }
  
  private void onCancel( ActionEvent e )
  {
    // Clearing openedFile means a cancelled dialog never reports an open product.
    openedFile = null;
    accepted   = false;
    this.setVisible( false );
  }

  /**
   * Decides by nameField. The up entry triggers Parent. A .prod file opens as a production. A
   * directory that does not end in .pkg is entered. Anything else accepts the dialog and hides it.
   */
  private void onOpen( ActionEvent e )
  {
    String fileName = nameField.getText(  );
    
    if ( fileName.compareTo( rootItem ) == 0 )
    {
      openedFile = null;
      // doClick runs onParent through the button's listener, which clears openedFile anyway.
      parentButton.doClick(  );
    }
    else if ( FileUtil.hasExtension( fileName, ".prod" ) )
    {
      openProduct( pathField.getText(  ) + fileName );
    }
    else if ( !FileUtil.hasExtension( fileName, ".pkg" ) && 
              FileUtil.isDirectory( pathField.getText(  ) + fileName ) )
    {
      openedFile = null;
      // Example: "C:\Drills\" plus "shows" becomes "C:\Drills\shows\". The recent path follows, so
      // refreshList lists that directory.
      pathField.setText( pathField.getText(  ) + fileName + File.separator );
      app.getNetworkHandler(  ).setRecentPath( "Drill", pathField.getText(  ) );
      
      refreshList(  );
    }
    else
    {
      // A file under the factory directory is still accepted, after a message and with openedFile
      // cleared.
      if ( isInDefaultDir(  ) )
      {
        openedFile = null;

        JOptionPane.showMessageDialog( owner, 
                                       StringResources.getText("drill.OpenFileDialog.56") +
                                       StringResources.getText("drill.OpenFileDialog.57"));
      }
      
      accepted = true;
      this.setVisible( false );
    }
  }

  /**
   * Does the same as onHome: it drops any production and returns to the drills directory.
   */
  private void onDefaultDir( ActionEvent e )
  {
    openedFile = null;
    app.getNetworkHandler(  ).setRecentPath( "Drill",
                                       app.getPreferences(  ).getDrillsDir(  ) );
    refreshList(  );
  }
  
  private void onParent( ActionEvent e )
  {
    openedFile = null;
    
    // java.io.File drops the trailing separator. For example, "C:\Drills\shows\" has the parent
    // "C:\Drills", which is stored back with a separator. At a filesystem root, getParent is null
    // and nothing changes.
    String openDir = pathField.getText(  );
    File drillFile = new File( openDir );
    String parentDir = drillFile.getParent(  );
    
    if ( parentDir != null )
    {
      app.getNetworkHandler(  ).setRecentPath( "Drill",
                                         parentDir + File.separator );
      refreshList(  );
    }
  }

  private void onHome( ActionEvent e )
  {
    openedFile = null;
    app.getNetworkHandler(  ).setRecentPath( "Drill",
                                       app.getPreferences(  ).getDrillsDir(  ) );
    refreshList(  );
  }
   
   /**
    * A selected index of -1 means no selection. Otherwise nameField takes the item, and the hint
    * is chosen by extension, then by whether the item is a directory under pathField. The event
    * argument is unused, so it may be null.
    */
   private void onSelectionChanged( ListSelectionEvent e )
   {
     openButton.setEnabled( fileList.getSelectedIndex(  ) > -1 );
     
     if ( openButton.isEnabled(  ) )
     {
       String item = (String)fileList.getSelectedValue(  );
       nameField.setText( item );
       
       if ( FileUtil.hasExtension( item, ".3dj" ) )
        hintLabel.setText( StringResources.getText("drill.OpenFileDialog.61") );
      else if ( FileUtil.hasExtension( item, ".3dz" ) )
        hintLabel.setText( StringResources.getText("drill.OpenFileDialog.62") );
      else if ( FileUtil.hasExtension( item, ".prod" ) )
        hintLabel.setText( StringResources.getText("drill.OpenFileDialog.63") );
      else if ( FileUtil.isDirectory( pathField.getText(  ) + item ) )
        hintLabel.setText( StringResources.getText("drill.OpenFileDialog.64") );
      else
        hintLabel.setText( " " );
     }
     else
     {
       hintLabel.setText( " " );
     }
   }

   private void onListClicked( MouseEvent e )
  {
    // A double-click re-syncs nameField from the selection, then goes through the Open button, so
    // it behaves exactly like pressing Open.
    if( e.getClickCount(  ) == 2 )
    {
      onSelectionChanged( null );

      if( openButton.isEnabled(  ) )
      {
        openButton.doClick(  );
      }
    }
  }
   
  private void onFilterChanged( ItemEvent e )
  {
    // refreshList sets the title again, so this title is replaced at once.
    setTitle(StringResources.getText("drill.OpenFileDialog.67"));
    
    refreshList(  );
  }

  private void onProdFilterChanged( ItemEvent e )
  {
    setTitle(StringResources.getText("drill.OpenFileDialog.68"));
    
    refreshList(  );
  }
   
  /**
   * Keeps the list in step with the disk and the recent path whenever the dialog regains focus.
   */
  private void onWindowActivated( WindowEvent e )
  {
    refreshList(  );
  }
   
  
/***************************************************************************
 *
 * Accessor methods
 * 
 **************************************************************************/
  
  public boolean isAccepted(  )
  {
    // True only if the last closing action was the accepting branch of onOpen.
    return accepted;
  }
  
  public String getSelectedPath(  )
  {
    // In production mode, the name is looked up with indexOfCastFile and mapped to the
    // production's page path. Otherwise the name is appended to pathField.
    if ( openedFile != null )
    {
      return openedFile.getPagePath(openedFile.indexOfCastFile(nameField.getText(  ) ) );
    }
    else
    {
      return pathField.getText(  ) + nameField.getText(  );
    }
  }

  public boolean hasOpenProduct(  )
  {
    // True while a production opened by openProduct has not been cleared by navigation, Cancel or
    // the factory-directory branch of onOpen.
    if ( getOpenProduct(  ) != null )
      return true;
    else
      return false;
  }

  public Production getOpenProduct(  )
  {
    return openedFile;
  }
  
/***************************************************************************
 *
 * File filter
 * 
 **************************************************************************/  
  
    private class ExtensionFilter
      implements FilenameFilter
    {
      /**
       * A null name is rejected. Under the .prod filter, only .prod files pass. Otherwise .3dj,
       * .3dz or .prod passes. The non-short-circuit | evaluates all three tests but gives the same
       * result as ||.
       */
      public boolean accept( File dir, String name )
      {
        if ( name == null )
        {
          return false;
        }
        
        if ( prodToggle.isSelected(  ) )
        {
          return FileUtil.hasExtension( name, ".prod" );
        }
        
        return FileUtil.hasExtension( name, ".3dj" ) |
               FileUtil.hasExtension( name, ".3dz" ) |
               FileUtil.hasExtension( name, ".prod" );
      }
    
      /**
       * Builds the rejection text from localized pieces around the extensions that the current
       * filter accepts.
       */
      public String getErrorMessage(  )
      {
        if ( prodToggle.isSelected(  ) )
          return StringResources.getText("drill.OpenFileDialog.1") + ".prod" +
                 StringResources.getText("drill.OpenFileDialog.2");
        else
          return StringResources.getText("drill.OpenFileDialog.3") + ".3dj" +
                 StringResources.getText("drill.OpenFileDialog.4") + ".3dz" +
                 StringResources.getText("drill.OpenFileDialog.5");
      }
    }
   
/***************************************************************************
 *
 * ListCellRenderer
 * 
 **************************************************************************/
  
  class FileCellRenderer
    extends DefaultListCellRenderer
  {
    public Component getListCellRendererComponent( JList list,
                                                   Object value,
                                                   int index,
                                                   boolean isSelected,
                                                   boolean cellHasFocus )
    {
      // The superclass sets the text and the selection colours and clears the icon for non-icon
      // values, so entries that match no test below show no icon.
      super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
      
      String item = value.toString(  );
      
      // The tests do not stop at the first match: a later match replaces the icon. A directory
      // overrides an extension, and the up entry overrides everything. The extension checks here
      // are case-sensitive, unlike those in refreshList.
      if( item.endsWith(".3dj" ) )
      {
        setIcon( docIcon );
      }
      if( item.endsWith(".3dz" ) )
      {
        setIcon( archiveIcon );
      }
      if( item.endsWith(".prod" ) )
      {
        setIcon( productIcon );
      }
      if(
        FileUtil.isDirectory(
          pathField.getText(  ) + item ) )
      {
        setIcon( folderIcon );
      }
      if( item.startsWith( rootItem ) )
      {
        setIcon( upIcon );
      }
      
      return this;
    }
  }
}
