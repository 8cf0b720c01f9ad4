/*
 * Shows read-only details of one texture product: its vendor, a wrapped description, and a button
 * that opens the vendor URL through URLLauncher. Each constructor leads to the one taking an owner
 * frame, which builds the layout and centers the dialog. The TextureMapInfo constructor then
 * replaces the placeholder texts and the pink and orange colors with the application's colors and
 * the product's data. Close only hides the dialog, while the window's close control disposes it.
 */
package py3d.realview.dialog;

import app.browser.URLLauncher;
import app.license.WindowUtil;
import app.realview.TextureMapInfo;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class ProductDisplayDialog extends JDialog
{
  /**
   * Set only by the TextureMapInfo constructor. It is the parent frame passed to URLLauncher.
   */
  private Frame owner;
  /**
   * The vendor URL opened by the link button.
   */
  private String productUrl;
  private final JPanel contentPanel = new JPanel();
  private final BorderLayout contentLayout = new BorderLayout();
  private final BorderLayout dialogLayout = new BorderLayout();
  private final JPanel footerPanel = new JPanel();
  private final JPanel buttonPanel = new JPanel();
  private final JButton closeButton = new JButton();
  private final BorderLayout footerLayout = new BorderLayout();
  private final StretchFlowLayout pageLayout = new StretchFlowLayout();
  private final JPanel pagePanel = new JPanel();
  private final JPanel linkPanel = new JPanel();
  private final JButton openLinkButton = new JButton();
  private final JPanel descriptionPanel = new JPanel();
  private final JTextArea descriptionArea = new JTextArea();
  private final JPanel titlePanel = new JPanel();
  private final JLabel titleLabel = new JLabel();
  private final JLabel companyLabel = new JLabel();

  public ProductDisplayDialog(Frame owner, String title, boolean isModal)
  {
    super(owner, title, isModal);
    try
    {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      buildUi();
      // Runs after buildUi so that the 448 by 279 size set there is used for centering.
      WindowUtil.centerOnOwner(owner, this);
    }
    catch(Exception e1)
    {
      e1.printStackTrace();
    }
  }

  public ProductDisplayDialog()
  {
    // Non-modal with a throwaway frame. owner and productUrl stay null.
    this(new Frame(), "RVProductDisplay", false);
  }

  public ProductDisplayDialog(Application app, TextureMapInfo tmapInfo)
  {
    this(app.getDialogs().getFrame(), StringResources.getText("realView.RVProductDisplay.1"), true);
    this.owner = app.getDialogs().getFrame();
    this.productUrl = tmapInfo.getVendorUrl();
    // These run after the chained constructor's buildUi, so they override the pink and orange set
    // there.
    this.contentPanel.setBackground(app.getDialogs().getBaseColor());
    this.footerPanel.setBackground(app.getDialogs().getDarkColor());
    // Replaces the resource title passed to the chained constructor with the product's source
    // name.
    setTitle(tmapInfo.getSourceName());
    this.companyLabel.setText(tmapInfo.getVendor());
    this.descriptionArea.setText(tmapInfo.getDescription());
  }

  private void buildUi() throws Exception
  {
    setSize(new Dimension(448, 279));
    this.contentPanel.setLayout(this.contentLayout);
    getContentPane().setLayout(this.dialogLayout);
    this.closeButton.setMaximumSize(new Dimension(100, 23));
    this.closeButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    this.closeButton.setMinimumSize(new Dimension(100, 23));
    this.closeButton.setPreferredSize(new Dimension(100, 23));
    this.closeButton.setText(StringResources.getText("realView.RVProductDisplay.3"));
    this.closeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ProductDisplayDialog.this.onCloseClick(e);
      }
    });
    this.footerPanel.setLayout(this.footerLayout);
    this.footerPanel.setBackground(Color.orange);
    this.footerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    this.buttonPanel.setOpaque(false);
    this.contentPanel.setBackground(Color.pink);
    getContentPane().add(this.contentPanel, "Center");
    this.contentPanel.add(this.footerPanel, "South");
    this.buttonPanel.add(this.closeButton);
    this.footerPanel.add(this.buttonPanel, "East");
    this.footerPanel.add(this.linkPanel, "West");
    this.linkPanel.setOpaque(false);
    this.linkPanel.add(this.openLinkButton);
    this.openLinkButton.setPreferredSize(new Dimension(140, 23));
    this.openLinkButton.setFocusPainted(false);
    this.openLinkButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // owner and productUrl are read at click time, so the values set after buildUi returns are
        // the ones used.
        new URLLauncher(ProductDisplayDialog.this.owner).open(ProductDisplayDialog.this.productUrl);
      }
    });
    this.openLinkButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    this.openLinkButton.setText(StringResources.getText("realView.RVProductDisplay.5"));
    this.pagePanel.setName("page1");
    // Added without a constraint to a BorderLayout panel, so it takes the center area above the
    // footer.
    this.contentPanel.add(this.pagePanel);
    this.pagePanel.setBorder(new EmptyBorder(0, 10, 0, 10));
    this.pagePanel.setLayout(this.pageLayout);
    this.pageLayout.setVgap(10);
    this.pageLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    this.pagePanel.add(this.descriptionPanel);
    this.descriptionPanel.setLayout(new BorderLayout());
    this.descriptionPanel.add(this.descriptionArea);
    this.descriptionArea.setOpaque(false);
    this.descriptionArea.setWrapStyleWord(true);
    this.descriptionArea.setLineWrap(true);
    this.descriptionArea.setFont(new Font("Dialog", Font.PLAIN, 11));
    this.descriptionArea.setEditable(false);
    this.descriptionArea.setPreferredSize(new Dimension(0, 150));
    this.pagePanel.add(this.titlePanel);
    this.titlePanel.setLayout(new BoxLayout(this.titlePanel, BoxLayout.X_AXIS));
    this.titlePanel.add(this.titleLabel);
    this.titleLabel.setFont(new Font("Dialog", Font.BOLD, 11));
    this.titleLabel.setText(StringResources.getText("realView.RVProductDisplay.9"));
    this.titlePanel.add(this.companyLabel);
    this.companyLabel.setFont(new Font("Dialog", Font.BOLD, 11));
    // A placeholder that the TextureMapInfo constructor replaces with the vendor name.
    this.companyLabel.setText("<company>");
  }

  /**
   * Hides the dialog without disposing it, so the caller can show it again.
   */
  private void onCloseClick(ActionEvent e)
  {
    setVisible(false);
  }
}
