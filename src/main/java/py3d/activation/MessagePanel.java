/*
 * Shows one wrapped red message inside a sunken light-grey box centred on a transparent panel;
 * setMessage replaces the text, and the panel holds no reference to a dialog.
 */
package py3d.activation;

import app.ui.widgets.PaddedTextArea;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class MessagePanel extends BasePanel
{
  private PaddedTextArea messageText = new PaddedTextArea();
  private JPanel messagePanel = new JPanel();
  private StretchFlowLayout outerLayout = new StretchFlowLayout();
  private BorderLayout innerLayout = new BorderLayout();
  
  public MessagePanel()
  {
    // Passes false to BasePanel, while the other panels here rely on its no-argument constructor.
    super(false);
    try
    {
      initComponents();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private void initComponents() throws Exception
  {
    this.setLayout(outerLayout);
    this.messageText.setFont(new Font("Dialog", Font.BOLD, 12));
    this.messageText.setForeground(Color.red);
    this.messageText.setOpaque(false);
    this.messageText.setLineWrap(true);
    // A 5 px margin on every side keeps the text off the bevel border.
    this.messageText.setMargin(new Insets(5, 5, 5, 5));
    this.messageText.setWrapStyleWord(true);
    this.messagePanel.setBackground(Color.lightGray);
    this.messagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
    this.messagePanel.setLayout(innerLayout);
    this.outerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    this.outerLayout.setHgap(20);
    this.outerLayout.setVgap(10);
    this.setOpaque(false);
    // A null constraint is passed, so StretchFlowLayout places the box by its order alone.
    this.add(messagePanel, null);
    this.messagePanel.add(messageText, BorderLayout.CENTER);
  }
  
  public void setMessage(String text)
  {
    messageText.setText(text);
  }
}
