/*
 * Modal dialog with three cards in one CardLayout: "dialog1" offers "current only" or "all",
 * "dialog2" confirms after a range pass, and "dialog3" shows a text summary. The full constructor
 * takes a project snapshot. closeDialog then saves it when confirmed is true and recalls it
 * otherwise. OK and Cancel act by which card is visible. applyRange steps from minIndex toward
 * maxIndex, applying the selection to each index. On a Mac, a toolkit-wide key listener turns
 * Enter and Escape into button clicks while the dialog is open.
 */
package py3d.app;

import app.curve.Performer;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import layout.StretchFlowLayout;
import py3d.editor.DrawingEditor;

public class ShapeDeleterDialog extends JDialog
{
  
  private int maxIndex;
  private int minIndex;
  /**
   * The range walk ascends when this is 1 and descends for any other value.
   */
  private int direction;
  private DrawingEditor view;
  private Application settings;
  private Frame owner;
  
  
  
    private JPanel contentPanel = new JPanel();
    private PaddedTextArea summaryLabel = new PaddedTextArea();
    private AntialiasedButton okButton = new AntialiasedButton();
    private AntialiasedButton cancelButton = new AntialiasedButton();
    private JPanel buttonPanel = new JPanel();
    private BorderLayout buttonLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private AntialiasedRadioButton currentOnlyRadio = new AntialiasedRadioButton();
    private AntialiasedRadioButton allRadio = new AntialiasedRadioButton();
    private JPanel optionPanel = new JPanel();
    private JPanel rangePanel = new JPanel();
    private ButtonGroup radioGroup = new ButtonGroup();
    private PaddedTextArea rangeLabel = new PaddedTextArea();
    private StretchFlowLayout radioLayout = new StretchFlowLayout();
    private BorderLayout optionLayout = new BorderLayout();
    private BorderLayout rangeLayout = new BorderLayout();
    private JPanel currentPanel = new JPanel();
    private JPanel rangeCard = new JPanel();
    private BorderLayout currentLayout = new BorderLayout();
    private BorderLayout rangeCardLayout = new BorderLayout();
    private JPanel dialogPanel = new JPanel();
    private StretchFlowLayout dialogLayout = new StretchFlowLayout();
    private TextLabel dialogLabel = new TextLabel();
    private JPanel textPanel = new JPanel();
    private BorderLayout textLayout = new BorderLayout();
    private PaddedTextArea infoArea = new PaddedTextArea();
    /**
     * Decides whether closeDialog saves or recalls the snapshot.
     */
    private boolean confirmed = false;
    /**
     * Set by closeDialog so that a later window-closed event does not run the cancel path again.
     */
    private boolean finished = false;
    /**
     * A lowered bevel plus five pixels of inner padding, used around the button bar.
     */
    private Border panelBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(117, 117, 117),new Color(168, 168, 168)),BorderFactory.createEmptyBorder(5, 5, 5, 5));
    private JPanel cardHost = new JPanel();
    private CardLayout cardLayout = new CardLayout();
    private BorderLayout mainLayout = new BorderLayout();
    
    /**
     * Registered with the default toolkit, so it gets key events for every window of the app, not
     * just this one. It is removed again in closeDialog and this_windowClosed.
     */
    AWTEventListener keyListener = new AWTEventListener() 
    {
    @Override
    public void eventDispatched( AWTEvent event ) 
      {
    handleKey((KeyEvent )event);
      }
    };

    

    public ShapeDeleterDialog(Frame frame, String title, boolean modal) 
    {
    super(frame, title, modal);
    // Errors while building are printed, and the dialog is left as far as it was built.
    try 
      {
      
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      initComponents();
      WindowUtil.placeDialog( frame, this );
      WindowUtil.bindDefaultButtons( getRootPane(), okButton, cancelButton );
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }
    }

    public ShapeDeleterDialog(Application settings,Frame parent,  DrawingEditor model, int max, int min, int direction) 
    {
    // Always modal. initComponents has run by the time the fields below are set.
    this(parent, StringResources.getText( "crew.ShapeDeleter.0"), true);

    this.settings = settings;
    this.owner = parent;
    this.maxIndex = max;
    this.minIndex = min;
    this.direction = direction;
    this.view = model;

    
    // Replaces the orange background set in initComponents, which ran first through this(...).
    contentPanel.setBackground(settings.getDialogs().getBaseColor());
    buttonPanel.setBackground(settings.getDialogs().getDarkColor());
    
    // With equal bounds, "current only" is disabled and "all" is preselected.
    if (max == min)
      {
      currentOnlyRadio.setEnabled(false);
      allRadio.setSelected(true);
      }
    
    // Uses the smaller bound first, so the text reads the same in either direction. With max 3 and
    // min 7 it shows 3, then 7.
    String msg =StringResources.getText( "crew.ShapeDeleter.1") +
                Integer.toString(Math.min(max, min)) + StringResources.getText( "crew.ShapeDeleter.2") +
                Integer.toString(Math.max(max, min)) + StringResources.getText( "crew.ShapeDeleter.3");
    

    summaryLabel.setText(msg);
    // Overwrites the placeholder text set in initComponents, so the summary card shows the same
    // message.
    infoArea.setText(msg);

    Toolkit.getDefaultToolkit().addAWTEventListener(keyListener,AWTEvent.KEY_EVENT_MASK);
    // Taken before anything changes, so cancel can recall the original state.
    settings.getProjectManager().takeSnapshot( this, StringResources.getText( "crew.ShapeDeleter.0") );
    
    }

    
    
    public ShapeDeleterDialog() 
    {
    this(null, "", false);
    }

    private void initComponents() throws Exception 
    {
    infoArea.setBorder(null);
    // Starting size only; showDialog and showRangeCard resize it for their cards.
    setSize(new Dimension(458, 185));
    addWindowListener(new WindowAdapter() 
        {
        @Override
        public void windowClosed(WindowEvent e) 
          {
          // Closing from the window frame goes through this_windowClosed, which treats an
          // unfinished close as cancel.
          this_windowClosed(e);
        }
      
      });
      
    contentPanel.setLayout(mainLayout);
    summaryLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    summaryLabel.setOpaque(false);
    summaryLabel.addMouseListener(new MouseAdapter()
      {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Clicking the text beside a radio button selects it.
        currentOnlyRadio.doClick();
        }
      });
    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    cancelButton.setText( StringResources.getText( "common.Cancel" ));
    cancelButton.addActionListener(new ActionListener() 
        {
        @Override
        public void actionPerformed(ActionEvent e) 
          {
          cancelButton_actionPerformed(e);
          }
        });
        
    okButton.setEnabled(true);
    // Placeholder text, replaced by updateOkText when showDialog or showSingleCard shows a card.
    okButton.setText("btnOK");
    okButton.addActionListener(new ActionListener() 
      {
      @Override
      public void actionPerformed(ActionEvent e) 
        {
        okButton_actionPerformed(e);
        }

      });
      
    buttonPanel.setLayout(buttonLayout);
    centerPanel.setLayout(radioLayout);
    currentOnlyRadio.setFont(new Font("Dialog", Font.PLAIN, 11));
    currentOnlyRadio.setOpaque(false);
    currentOnlyRadio.setPreferredSize(new Dimension(130, 23));
    currentOnlyRadio.setFocusPainted(false);
    currentOnlyRadio.setSelected(true);
    
    currentOnlyRadio.setText( StringResources.getText( "crew.ShapeDeleter.10"));
    
    currentOnlyRadio.addActionListener(new ActionListener() 
        {
        @Override
        public void actionPerformed(ActionEvent e) 
          {
          // Keeps the OK label in step with the chosen radio button.
          updateOkText();
          }

        });
        
    allRadio.setFont(new Font("Dialog", Font.PLAIN, 11));
    allRadio.setOpaque(false);
    allRadio.setPreferredSize(new Dimension(130, 23));
    allRadio.setFocusPainted(false);
    
    allRadio.setText( StringResources.getText( "crew.ShapeDeleter.12"));
    allRadio.setVerticalAlignment(SwingConstants.TOP);
    
    allRadio.addActionListener(new ActionListener() 
      {
      @Override
      public void actionPerformed(ActionEvent e) 
        {
        updateOkText();
        }

      });
      
    rangeLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    rangeLabel.setOpaque(false);
    rangeLabel.setEditable(false);
    rangeLabel.setText( StringResources.getText( "crew.ShapeDeleter.14"));
    rangeLabel.addMouseListener(new MouseAdapter() 
      {
      @Override
      public void mouseClicked(MouseEvent e) 
        {
        allRadio.doClick();
        }

      });
      
    optionPanel.setLayout(optionLayout);
    rangePanel.setLayout(rangeLayout);
    okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    currentPanel.setLayout(currentLayout);
    rangeCard.setLayout(rangeCardLayout);
    dialogPanel.setLayout(dialogLayout);
    dialogLayout.setAlignment(0);
    dialogLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    dialogLabel.setHorizontalAlignment(SwingConstants.LEFT);
    dialogLabel.setText( StringResources.getText( "crew.ShapeDeleter.17"));
    textPanel.setLayout(textLayout);
    infoArea.setFont(new Font("Dialog", Font.PLAIN, 11));
    infoArea.setOpaque(false);
    infoArea.setEditable(false);
    infoArea.setMargin(new Insets(5, 5, 5, 5));
    infoArea.setText("PyTextArea1");
    infoArea.setLineWrap(true);
    infoArea.setWrapStyleWord(true);
    // Temporary; the full constructor sets the real background afterward.
    contentPanel.setBackground(Color.orange);
    
   
    
   rangeCard.setOpaque(false);
   dialogPanel.setOpaque(false);
    currentPanel.setOpaque(false);
    buttonPanel.setBorder( panelBorder );
    centerPanel.setOpaque(false);
    optionPanel.setOpaque(false);
    rangePanel.setOpaque(false);
    textPanel.setOpaque(false);
    cardHost.setLayout(cardLayout);
    cardHost.setOpaque(false);
    radioLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    radioLayout.setVgap(10);
    getContentPane().add(contentPanel);
    buttonPanel.add(cancelButton, BorderLayout.EAST);
    buttonPanel.add(okButton, BorderLayout.WEST);
    currentPanel.add(centerPanel, BorderLayout.CENTER);
    
    
 
    
    
    // Both radio buttons share one group, so only one can be selected.
    radioGroup.add(this.currentOnlyRadio);
    
   
    rangePanel.add(rangeLabel, BorderLayout.CENTER);
    rangePanel.add(allRadio, BorderLayout.WEST);
    // CardLayout shows the first card added, so "dialog2" is visible until showDialog or
    // showSingleCard switches cards.
    cardHost.add(rangeCard, "dialog2");
    radioGroup.add(this.allRadio);
    optionPanel.add(currentOnlyRadio, BorderLayout.WEST);
    optionPanel.add(summaryLabel, BorderLayout.CENTER);
    centerPanel.add(rangePanel);
    centerPanel.add(optionPanel);
    dialogPanel.add(dialogLabel);
    rangeCard.add(dialogPanel, BorderLayout.CENTER);
    cardHost.add(textPanel, "dialog3");
    textPanel.add(infoArea, BorderLayout.CENTER);
    cardHost.add(currentPanel, "dialog1");
    contentPanel.add(cardHost, BorderLayout.CENTER);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);

    
    }

    /**
     * Picks the OK label from the visible card and radio choice. On the range card the label is
     * left as it was.
     */
    private void updateOkText() 
    {
    if (currentPanel.isVisible()) 
      {
      if (currentOnlyRadio.isSelected()) 
        {
        okButton.setText( StringResources.getText( "crew.ShapeDeleter.25"));
        } else 
        {
        okButton.setText( StringResources.getText( "crew.ShapeDeleter.26"));
        }
      } else if (textPanel.isVisible())
      {
      okButton.setText( StringResources.getText( "crew.ShapeDeleter.27"));
      
      }

    }

    /**
     * Restores the selection and pushes pending edits to the layers before showing the
     * confirmation card. The dialog shrinks and moves to 20 pixels right of and below the owner's
     * corner.
     */
    private void showRangeCard()
      {
      view.restoreSelection();
      view.flushLayers();
      view.applyEditsToLayers();
      
      setSize(new Dimension(450, 140));
      setLocation(owner.getX() + 20, owner.getY() + 20);
      cardLayout.show(cardHost, "dialog2");

      }

    /**
     * max is the target index. The selection is tagged with minIndex and the highlights with the
     * target. Each selected shape's matching handle then moves by the shape's position, and the
     * view switches page.
     */
    private void applyShape(int max) 
    {
    
    
    
    view.selectedShapes.setToolId( minIndex);
    // Counted before the highlight calls; the loop below walks this many selected shapes.
    int count = view.selectedShapes.size();


    view.syncHighlights();
    view.highlightedShapes.setToolId(max);
    
    view.restoreHighlights();


    for (int i = 0; i < count; i++) 
    {
        Performer subject = view.selectedShapes.getItem( i);
        Performer derivative = view.getHandles().findMatch(subject);
        // Shapes with no matching handle are skipped.
        if (derivative != null)
          {
          derivative.moveBy(subject.position, view.viewport);
          }
        
      }

    // Only the last index of the range uses showPage with the direction; earlier ones use
    // moveToPage.
    if (max == maxIndex) 
      {
      view.showPage( max, direction );
      } 
      
    else 
      {
      view.moveToPage(max);
      }

    }

    private void this_windowClosed(WindowEvent e) 
    {
    Toolkit.getDefaultToolkit().removeAWTEventListener(keyListener);
    // Closing the window without OK or Cancel counts as cancel, so the snapshot is recalled.
    if (!finished)
      cancelButton_actionPerformed(null);
    }

    private void closeDialog() 
    {
    // Set before hiding, so the window-closed handler will not cancel again.
    finished = true;
    Toolkit.getDefaultToolkit().removeAWTEventListener(keyListener);
    if (confirmed == true) 
      {
      settings.getProjectManager().saveSnapshot( true );
      } 
      
    else 
      {
      settings.getProjectManager().recallSnapshot( true );
      }
    // Hiding ends the modal wait in showDialog, which then returns confirmed.
    setVisible(false);

    }

     /**
      * The event may be null when called from this_windowClosed. On the choice card it just
      * closes, and confirmed is still false, so the snapshot is recalled.
      */
     private void cancelButton_actionPerformed(ActionEvent e) 
        {
        if (currentPanel.isVisible() == true) 
          {
          closeDialog();
          }
          
        else if (rangeCard.isVisible() == true) 
          {
          // On the confirmation card, layer changes are flushed and the view reset before the
          // recall.
          view.flushLayers();
          view.resetAll();
          
          confirmed = false;
          closeDialog();
          }
          
        else if (textPanel.isVisible() == true) 
          {
          confirmed = false;
          closeDialog();
          }

       }

    /**
     * On the choice card, "all" moves on to the confirmation card, while "current only" applies
     * the range at once. On the confirmation card it clears edits and confirms. On the summary
     * card it applies the range.
     */
    private void okButton_actionPerformed(ActionEvent e) 
    {
    if (currentPanel.isVisible() == true) 
      {
      if (allRadio.isSelected() == true) 
        {
        showRangeCard();
        } 
        
      else 
        {
        applyRange();
        
        }

      } 
      
    else if (rangeCard.isVisible() == true) 
      {
      view.clearEdits();
      view.resetAll();
      confirmed = true;
      
      closeDialog();
      }
      
    else if (textPanel.isVisible() == true) 
      {
      applyRange();
      }

    }

    /**
     * Runs only on a Mac and only for unconsumed key presses. Consuming the event keeps other
     * handlers from acting on the same Enter or Escape.
     */
    private void handleKey(KeyEvent event) 
    {
    if (!WindowUtil.isMac())
        return;
     
    if (event.getID() != KeyEvent.KEY_PRESSED)
        return;
  	    
    if (event.isConsumed())
      return;
      
    if (event.getKeyCode() == KeyEvent.VK_ENTER) 
      {
      event.consume();
      okButton.doClick();
      }
      
    if (event.getKeyCode() == KeyEvent.VK_ESCAPE) 
      {
      event.consume();
      cancelButton.doClick();
      }

    }
  
    /**
     * minIndex itself is never applied. With direction 1, min 2 and max 5, it applies 3, 4 and 5.
     * Otherwise, with min 5 and max 2, it applies 4, 3 and 2. With direction 1 and max not above
     * min, nothing is applied, but the result is still confirmed.
     */
    public void applyRange() 
      {
      if (direction == 1) 
        {
        for (int i = minIndex + 1; i <= maxIndex; i++) 
          {
          applyShape(i);
          }

        } 
        
      else 
        {
        for (int i = minIndex - 1; i >= maxIndex; i--) 
          {
          applyShape(i);
          }

        }

      view.refresh();

      // Marks success, so closeDialog saves the snapshot instead of recalling it.
      confirmed = true;
      closeDialog();
      }
  
    /**
     * Shows the summary card. Being modal, it blocks until closeDialog hides the dialog, then
     * returns whether it was confirmed.
     */
    public boolean showDialog() 
      {
      setSize(new Dimension(350, 115));
      setTitle( StringResources.getText( "crew.ShapeDeleter.29"));
      cardLayout.show(cardHost, "dialog3");
      updateOkText();
      setVisible(true);
      return confirmed;
      }

  /**
   * Shows the choice card; unlike showDialog it reports nothing back.
   */
  public void showSingleCard() 
    {
    cardLayout.show(cardHost, "dialog1");
    updateOkText();
    setVisible(true);
    }
  
  
  }  // EOF
