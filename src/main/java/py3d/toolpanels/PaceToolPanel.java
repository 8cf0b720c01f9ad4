/*
 * Shows four mutually exclusive pace toggles above an apply button and reports the selected pace
 * to the host ControlPanel as an integer Pace event whenever any toggle is pressed. getPace and
 * setPace translate between the selected toggle and the values 0, 2, 4 and 6, with -1 meaning that
 * none is selected.
 */
package py3d.toolpanels;

import app.license.WindowUtil;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.CompactToggle;
import py3d.control.ControlPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class PaceToolPanel
extends JPanel
{
  private ActionButton applyButton;

  /**
   * Initializes a new instance of the PaceToolPanel class.
   */
  public PaceToolPanel()
  {
    try
    {
      // Without a host, the apply button is built without one and host stays null.
      applyButton = new ActionButton();
      initComponents();
    } catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  private ControlPanel host;

  public PaceToolPanel(ControlPanel parent)
  {
    try
    {
      host = parent;
      // The apply button must exist before initComponents, which adds it to the bottom strip.
      applyButton = new ActionButton(host);
      initComponents();
    } catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Initializes the components.
   */
  private void initComponents()
  throws Exception
  {
	  // High-resolution screens get a width of 216 instead of 196; the height is 116 either way.
	  if(WindowUtil.isHighResolution())
		  setSize(new Dimension(216,116));
	  else
		  setSize(new Dimension(196,116));
    setLayout(mainLayout);
    zeroPaceButton.setOpaque(false);
    zeroPaceButton.setText(StringResources.getText("toolPanels.PaceToolPanel.0"));
    zeroPaceButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        // Each toggle sends getPace rather than its own constant, so the value reflects the
        // selection after the button group has updated it.
        host.fireIntEvent("Pace", getPace());
      }

    });
    twoPaceButton.setOpaque(false);
    twoPaceButton.setText(StringResources.getText("toolPanels.PaceToolPanel.2"));
    twoPaceButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        host.fireIntEvent("Pace", getPace());
      }

    });
    fourPaceButton.setOpaque(false);
    fourPaceButton.setText(StringResources.getText("toolPanels.PaceToolPanel.4"));
    fourPaceButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        host.fireIntEvent("Pace", getPace());
      }

    });
    sixPaceButton.setOpaque(false);
    sixPaceButton.setText(StringResources.getText("toolPanels.PaceToolPanel.6"));
    sixPaceButton.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent arg0)
      {
        host.fireIntEvent("Pace", getPace());
      }
    });
    bottomPanel.setLayout(bottomLayout);
    bottomLayout.setHgap(0);
    bottomLayout.setVgap(0);
    buttonPanel.setLayout(buttonLayout);
    buttonLayout.setAlignment(FlowLayout.CENTER);
    buttonLayout.setHgap(0);
    buttonLayout.setVgap(0);
    setBorder(emptyBorder);
    setOpaque(false);
    buttonPanel.setOpaque(false);
    bottomPanel.setOpaque(false);
    // The apply button sits at the west edge of the bottom strip, below the centered toggle row.
    bottomPanel.add(applyButton, BorderLayout.WEST);
    buttonPanel.add(zeroPaceButton);
    buttonPanel.add(twoPaceButton);
    buttonPanel.add(fourPaceButton);
    buttonPanel.add(sixPaceButton);
    // The group allows at most one selected toggle, which getPace relies on.
    paceGroup.add(zeroPaceButton);
    paceGroup.add(twoPaceButton);
    paceGroup.add(fourPaceButton);
    paceGroup.add(sixPaceButton);
    add(buttonPanel, BorderLayout.CENTER);
    add(bottomPanel, BorderLayout.SOUTH);
  }

  private final CompactToggle zeroPaceButton = new CompactToggle();
  private final CompactToggle twoPaceButton = new CompactToggle();
  private final CompactToggle fourPaceButton = new CompactToggle();
  private final CompactToggle sixPaceButton = new CompactToggle();

  private final JPanel bottomPanel = new JPanel();
  private final BorderLayout bottomLayout = new BorderLayout();
  private final JPanel buttonPanel = new JPanel();
  private final StretchFlowLayout buttonLayout = new StretchFlowLayout();
  private final BorderLayout mainLayout = new BorderLayout();
  private final ButtonGroup paceGroup = new ButtonGroup();
  private final Border emptyBorder = BorderFactory.createEmptyBorder(3,3,3,3);

  public void onDispose()
  {

  }


  /**
   * Gets the current pace setting.
   */
  public int getPace()
  {
    // Checks 2, 4, 6 and then 0; -1 means that no toggle is selected.
    if (twoPaceButton.isSelected())
      return 2;
    if (fourPaceButton.isSelected())
      return 4;
    if (sixPaceButton.isSelected())
      return 6;
    if (zeroPaceButton.isSelected())
      return 0;
    return -1;
  }

  /**
   * Sets the current pace.
   */
  public void setPace(int pace)
  {
    // Any value other than 2, 4 or 6 selects zero; for example, setPace(3) makes getPace return 0.
    if (pace == 2)
      twoPaceButton.setSelected(true);
    else if (pace == 4)
      fourPaceButton.setSelected(true);
    else if (pace == 6)
      sixPaceButton.setSelected(true);
    else
      zeroPaceButton.setSelected(true);
  }

}
