/*
 * Modal text-entry dialog with a live preview: each key release copies the field's text into a
 * preview label drawn in a 24-point symbol font obtained from the Drill object. OK and Cancel both
 * hide the dialog and record the choice in confirmed, so the caller shows it, then reads
 * isConfirmed and getInput. A status line at the bottom left can be set at any time.
 */
package py3d.ui;

import app.license.WindowUtil;
import app.curve.Drill;
import app.ui.widgets.AntialiasedButton;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class SymbolInputDialog extends JDialog
{
  //////////////////////////////////////////////
  
  private Drill fontFactory;
  /**
   * False until OK is pressed; closing by the window frame leaves it as it was.
   */
  private boolean confirmed = false;
  private final JPanel contentPanel = new JPanel();
  private final AntialiasedButton okButton = new AntialiasedButton();
  private final AntialiasedButton cancelButton = new AntialiasedButton();
  private final JPanel bottomPanel = new JPanel();
  private final JPanel buttonPanel = new JPanel();
  private final BorderLayout bottomLayout = new BorderLayout();
  private final JPanel inputRow = new JPanel();
  private final JPanel previewRow = new JPanel();
  private final JLabel inputLabel = new JLabel();
  private final JTextField inputField = new JTextField();
  private final JLabel previewLabel = new JLabel();
  private final JLabel previewValue = new JLabel();
  private final JPanel spacerPanel = new JPanel();
  private final JLabel statusLabel = new JLabel();

  //////////////////////////////////////////////
  
  public SymbolInputDialog ()
  {
    // Unowned frame, not modal and no font source, so the preview keeps its default font.
    super (new Frame (), "SymbolInputDialog", false);
    
    try
    {
      initComponents ();
      pack ();
    }
    catch (Exception ex)
    {
      ex.printStackTrace ();
    }  
  }
  
  //////////////////////////////////////////////

  public SymbolInputDialog (Application ctx, Drill fontFactory)
  {
    super (ctx.getDialogs ().getFrame (), StringResources.getText ("utils.SymbolInputDialog.1"), true);
    
    try
    {
      // Assigned before updatePreviewFont, which reads it.
      this.fontFactory = fontFactory;
      
      setDefaultCloseOperation (DISPOSE_ON_CLOSE);
      initComponents ();

      WindowUtil.placeDialog (ctx.getDialogs ().getFrame (), this);
      WindowUtil.bindDialogKeys (getRootPane (), okButton, cancelButton);
      
      // Applies the symbol font after layout so the preview shows typed text in it.
      updatePreviewFont ();
    }
    catch (Exception ex)
    {
      ex.printStackTrace ();
    }
  }
  
  //////////////////////////////////////////////
  
  private void updatePreviewFont ()
  {
    previewValue.setFont (fontFactory.symbolFontSized (24f));
  }
  
  //////////////////////////////////////////////
  
  private void initComponents () throws Exception
  {
    //
    // --- component initialization ---
    //
    
    setSize (new Dimension(500, 188));

    bottomPanel.setLayout (bottomLayout);
    bottomPanel.add (buttonPanel, BorderLayout.EAST);
    
    cancelButton.setText (StringResources.getText ("utils.SymbolInputDialog.2"));
    cancelButton.setFont (new Font ("Dialog", 0, 12));
    
    cancelButton.addActionListener (new ActionListener()
      {
        @Override
        public void actionPerformed (ActionEvent e)
        {
          // Cancel clears the flag even after an earlier OK, so only the last button pressed
          // counts.
          confirmed = false;
          setVisible(false);
        }
      });
    
    buttonPanel.add (okButton);
    buttonPanel.add (cancelButton);
    
    okButton.setText (StringResources.getText ("utils.SymbolInputDialog.4"));
    
    okButton.addActionListener (new ActionListener()
      {
        @Override
        public void actionPerformed (ActionEvent e)
        {
          confirmed = true;
          setVisible(false);
        }
      });
    
    okButton.setFont (new Font ("Dialog", 0, 12));
    getContentPane ().add (contentPanel, BorderLayout.CENTER);
    contentPanel.setBorder (new EmptyBorder (15, 5, 0, 5));
    contentPanel.setLayout (new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
    contentPanel.add (inputRow);
    inputRow.setMaximumSize (new Dimension(1000, 0));
    inputRow.setPreferredSize (new Dimension(0, 25));
    inputRow.setLayout (new BorderLayout());
    inputRow.add (inputLabel, BorderLayout.WEST);
    inputLabel.setHorizontalAlignment (SwingConstants.RIGHT);
    inputLabel.setFont (new Font ("Dialog", 0, 11));
    // The 110-pixel label column matches the preview row's, so field and preview start at the same
    // x.
    inputLabel.setPreferredSize (new Dimension(110, 0));
    inputLabel.setText (StringResources.getText ("utils.SymbolInputDialog.7"));
    inputRow.add (inputField);
    
    inputField.addKeyListener (new KeyAdapter()
      {
        @Override
        public void keyReleased (KeyEvent e)
        {
          // Key release rather than press, so the field already holds the new character when it is
          // copied.
          previewValue.setText (inputField.getText ());
        }
      });
    
    contentPanel.add (previewRow);
    previewRow.setPreferredSize (new Dimension(0, 55));
    previewRow.setMaximumSize (new Dimension(1000, 0));
    previewRow.setLayout (new BorderLayout());
    previewRow.add (previewLabel, BorderLayout.WEST);
    previewLabel.setHorizontalAlignment (SwingConstants.RIGHT);
    previewLabel.setFont (new Font ("Dialog", 0, 11));
    previewLabel.setPreferredSize (new Dimension(110, 0));
    previewLabel.setMaximumSize (new Dimension(0, 0));
    previewLabel.setText (StringResources.getText ("utils.SymbolInputDialog.9"));
    previewRow.add (previewValue);
    // Initial preview text, shown until the first key release or setInput.
    previewValue.setText (StringResources.getText ("utils.SymbolInputDialog.0"));
    contentPanel.add (spacerPanel);
    getContentPane ().add (bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add (statusLabel, BorderLayout.WEST);
  }
  
  //////////////////////////////////////////////

  public String getInput ()
  {
    return (inputField.getText ());
  }

  //////////////////////////////////////////////
  
  public void setInput (String value)
  {
    inputField.setText (value);
    // The preview is updated directly, since setting text in code fires no key events.
    previewValue.setText (value);
  }
  
  //////////////////////////////////////////////
  
  public void setStatus (String value)
  {
    // Character plus String concatenates, so setStatus("Ready") shows " Ready" with a leading
    // space.
    statusLabel.setText (new Character (' ') + value);
  }

  //////////////////////////////////////////////
  
  public boolean isConfirmed ()
  {
    return (confirmed);
  }
  
  //////////////////////////////////////////////
}
