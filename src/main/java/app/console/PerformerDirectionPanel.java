/*
 * Provides the console tab that turns or spaces the selected performers. Eight arrow toggles set a
 * facing, two contour toggles hand the selection to the handle layout, an alternate toggle flips
 * every other performer, and the further and closer buttons change each selected performer's size
 * by one. Every action runs beginEdit, edits only performers whose id is in the selection, then
 * runs endEdit to refresh and announce the target page. Buttons are enabled only while something
 * is selected and the navigator is hidden. Each selection change, and each time the navigator is
 * shown or hidden, clears their toggled state.
 */
package app.console;

import app.curve.Drill;
import app.curve.Performer;
import app.ui.widgets.AntialiasedButton;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import py3d.WorkspaceView;
import py3d.anchor.SelectionListener;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.canvas.ToolAdapter;
import py3d.control.CommandListener;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.HandleListener;
import py3d.editor.SelectionEvent;

public class PerformerDirectionPanel extends JPanel {
  private DrawingEditor model;
  /**
   * Indexes 0 to 7 hold the arrows clockwise from up, and 8 and 9 hold the contour toggles.
   * updateEnabled, selectOnlyButton and clearDirectionSelection work over all ten, while
   * alternateButton stays outside the array.
   */
  private final JToggleButton directionButtons[] = new JToggleButton[10];
  private BorderLayout layout = new BorderLayout();
  private JPanel centerPanel = new JPanel();
  private BoxLayoutAdapter centerLayout = new BoxLayoutAdapter();
  private JPanel bottomPanel = new JPanel();
  private AntialiasedButton closerButton = new AntialiasedButton();
  private AntialiasedButton furtherButton = new AntialiasedButton();
  private StretchFlowLayout bottomLayout = new StretchFlowLayout();
  private JPanel contourPanel = new JPanel();
  private StretchFlowLayout contourLayout = new StretchFlowLayout();
  private JToggleButton contourAButton = new JToggleButton();
  private JToggleButton contourBButton = new JToggleButton();
  private JToggleButton alternateButton = new JToggleButton();
  private JPanel leftPanel = new JPanel();
  private BorderLayout leftLayout = new BorderLayout();
  private JPanel topArrowPanel = new JPanel();
  private JPanel southPanel = new JPanel();
  private JPanel westPanel = new JPanel();
  private JPanel eastPanel = new JPanel();
  private JToggleButton upRightButton = new JToggleButton();
  private JToggleButton upButton = new JToggleButton();
  private JToggleButton upLeftButton = new JToggleButton();
  private GridLayout topLayout = new GridLayout();
  private JToggleButton downRightButton = new JToggleButton();
  private JToggleButton downButton = new JToggleButton();
  private JToggleButton downLeftButton = new JToggleButton();
  private GridLayout southLayout = new GridLayout();
  private JToggleButton leftButton = new JToggleButton();
  private BorderLayout westLayout = new BorderLayout();
  private JToggleButton rightButton = new JToggleButton();
  private BorderLayout eastLayout = new BorderLayout();
  private JPanel extraPanel = new JPanel();
  private Border contourBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);
  private Border bottomBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);
  private Border leftBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  private JLabel marcherLabel = new JLabel();
  private JPanel spacerPanel = new JPanel();
  boolean hasSelection = false;
  /**
   * True while the navigator is shown; during that time every button stays disabled.
   */
  private boolean suspended = false;
  
  /**
   * Page index taken from the column of the last canvas track stop event. It stays 0 until such an
   * event arrives, so edits target page 0 until then.
   */
  private int targetId;

  public PerformerDirectionPanel() {
    try {
      buildUi();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public PerformerDirectionPanel(WorkspaceView window, DrawingEditor model, Application app, Drill data) {
    try {
      this.model = model;
      buildUi();
      
      directionButtons[0] = upButton;
      directionButtons[1] = upRightButton;
      directionButtons[2] = rightButton;
      directionButtons[3] = downRightButton;
      directionButtons[4] = downButton;
      directionButtons[5] = downLeftButton;
      directionButtons[6] = leftButton;
      directionButtons[7] = upLeftButton;
      directionButtons[8] = contourAButton;
      directionButtons[9] = contourBButton;
      // This first updateEnabled comes after the array is filled because it walks all ten entries
      // and reads the model. It leaves the buttons disabled unless the editor already has a
      // selection.
      updateEnabled();
      
      // This base colour replaces the red background that buildUi set.
      setBackground(app.getDialogs().getBaseColor());
      upLeftButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("performerIDArrowUpLeft.png")));
      upButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("performerIDArrowUp.png")));
      upRightButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("performerIDArrowUpRight.png")));
      rightButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("performerIDArrowRight.png")));
      downRightButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("performerIDArrowDwnRight.png")));
      downButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("performerIDArrowDwn.png")));
      downLeftButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("performerIDArrowDwnLeft.png")));
      leftButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("performerIDArrowLeft.png")));
      marcherLabel.setIcon(new ImageIcon(app.getPreferences().getImagePath("performerIDMarcher.png")));
      contourAButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("performerIDContourA.png")));
      contourAButton.setPreferredSize(new Dimension(24, 24));
      contourAButton.setToolTipText(StringResources.getText("console.LabelDirection.10"));
      contourBButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("performerIDContourB.png")));
      contourBButton.setPreferredSize(new Dimension(24, 24));
      contourBButton.setToolTipText(StringResources.getText("console.LabelDirection.12"));
      alternateButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("performerIDAlternate.png")));
      alternateButton.setPreferredSize(new Dimension(24, 24));
      alternateButton.setToolTipText(StringResources.getText("console.LabelDirection.14"));
      furtherButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("performerIDFurther.png")));
      furtherButton.setPreferredSize(new Dimension(24, 24));
      furtherButton.setToolTipText(StringResources.getText("console.LabelDirection.16"));
      closerButton.setIcon(new ImageIcon(app.getPreferences().getImagePath("performerIDCloser.png")));
      closerButton.setPreferredSize(new Dimension(24, 24));
      closerButton.setToolTipText(StringResources.getText("console.LabelDirection.18"));
      
      // Each track stop records its column as the page that the next edit moves to.
      window.getCanvas().addTrackListener (new SelectionListener(){
        @Override
        public void onStop(ViewChangeEvent e){
          onTargetUpdated(e);
        }
      });
      
      window.getMainPanel().addStageListener(new ToolAdapter(){

      });
      
      // Showing the navigator suspends the panel and hiding it resumes it. Both paths reset every
      // toggle through updateEnabled.
      window.getNavigator().addListener(new CommandListener(){
        @Override
        public void controlShown(ControlEvent e){
          suspended = true;
          updateEnabled();
        }
        
        @Override
        public void controlHidden(ControlEvent e){
          suspended = false;
          updateEnabled();
        }
      });
      
      // Every selection change re-checks enablement and clears any lit toggle.
      model.addListener (new HandleListener() {
        @Override
        public void onSelected(SelectionEvent e) {
          updateEnabled();
        }
      });
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void onTargetUpdated(ViewChangeEvent event) {
    targetId = event.getColumn();
  }

  /**
   * Stacks three parts in centerPanel. The first is a compass in leftPanel: three arrows on top,
   * three on the bottom, left and right at the sides, and the marcher icon in the middle. The
   * second is the contour row with A, B, a 2-pixel spacer and alternate, and the third is the
   * further/closer row. Each arrow's listener passes its facing in radians: 0 for down, rising by
   * π/4 through down-right, right, up-right and up, to 7π/4 for down-left.
   */
  private void buildUi() throws Exception {
    this.setLayout(layout);
    centerPanel.setLayout(centerLayout);
    bottomPanel.setLayout(bottomLayout);
    bottomPanel.setBorder(bottomBorder);
    bottomPanel.setOpaque(false);
    bottomLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    bottomLayout.setHgap(0);
    bottomLayout.setVgap(0);
    centerPanel.setOpaque(false);
    // Placeholder colour; the full constructor sets the dialog base colour after this runs.
    this.setBackground(Color.red);
    contourPanel.setLayout(contourLayout);
    contourPanel.setBorder(contourBorder);
    contourPanel.setOpaque(false);
    leftPanel.setLayout(leftLayout);
    // GridLayout() defaults to a single row, so each of the top and bottom arrow rows lines up
    // three buttons.
    topArrowPanel.setLayout(topLayout);
    southPanel.setLayout(southLayout);
    westPanel.setLayout(westLayout);
    eastPanel.setLayout(eastLayout);
    leftPanel.setBorder(leftBorder);
    // Caps the compass at 80 pixels wide while still letting it grow tall.
    leftPanel.setMaximumSize(new Dimension(80, Integer.MAX_VALUE));
    leftPanel.setOpaque(false);
    leftPanel.setPreferredSize(new Dimension(80, 27));
    contourLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
    contourLayout.setHgap(0);
    contourLayout.setVgap(0);
    extraPanel.setOpaque(false);
    rightButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onDirectionClicked(e, Math.PI / 2);
      }
    });
    downRightButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onDirectionClicked(e, Math.PI / 4);
      }
    });
    downButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onDirectionClicked(e, 0);
      }
    });
    downLeftButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onDirectionClicked(e, 7 * Math.PI / 4);
      }
    });
    leftButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onDirectionClicked(e, 3 * Math.PI / 2);
      }
    });
    upLeftButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onDirectionClicked(e, 5 * Math.PI / 4);
      }
    });
    upButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onDirectionClicked(e, Math.PI);
      }
    });
    upRightButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onDirectionClicked(e, 3 * Math.PI / 4);
      }
    });
    marcherLabel.setHorizontalAlignment(SwingConstants.CENTER);
    contourAButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onContourAClicked(e);
      }
    });
    contourBButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onContourBClicked(e);
      }
    });
    contourAButton.setFocusPainted(false);
    contourBButton.setFocusPainted(false);
    alternateButton.setFocusPainted(false);
    alternateButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        clearDirectionSelection(e);
      }
    });
    furtherButton.setFocusPainted(false);
    furtherButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onFurtherClicked(e);
      }
    });
    closerButton.setFocusPainted(false);
    closerButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onCloserClicked(e);
      }
    });
    rightButton.setFocusPainted(false);
    leftButton.setFocusPainted(false);
    upRightButton.setFocusPainted(false);
    upButton.setFocusPainted(false);
    upLeftButton.setFocusPainted(false);
    downLeftButton.setFocusPainted(false);
    downRightButton.setFocusPainted(false);
    downButton.setFocusPainted(false);
    southPanel.setOpaque(false);
    westPanel.setOpaque(false);
    eastPanel.setOpaque(false);
    topArrowPanel.setOpaque(false);
    spacerPanel.setPreferredSize(new Dimension(2, 2));
    spacerPanel.setOpaque(false);
    this.add(centerPanel, BorderLayout.CENTER);
    bottomPanel.add(furtherButton);
    bottomPanel.add(closerButton);
    centerPanel.add(leftPanel);
    topArrowPanel.add(upLeftButton);
    topArrowPanel.add(upButton);
    topArrowPanel.add(upRightButton);
    leftPanel.add(southPanel, BorderLayout.SOUTH);
    southPanel.add(downLeftButton);
    southPanel.add(downButton);
    southPanel.add(downRightButton);
    leftPanel.add(westPanel, BorderLayout.WEST);
    leftPanel.add(eastPanel, BorderLayout.EAST);
    centerPanel.add(contourPanel);
    centerPanel.add(bottomPanel);
    contourPanel.add(contourAButton);
    contourPanel.add(contourBButton);
    contourPanel.add(spacerPanel);
    contourPanel.add(alternateButton);
    westPanel.add(leftButton, BorderLayout.WEST);
    eastPanel.add(rightButton, BorderLayout.EAST);
    centerPanel.add(extraPanel);
    leftPanel.add(topArrowPanel, BorderLayout.NORTH);
    leftPanel.add(marcherLabel, BorderLayout.CENTER);
  }
  
  public void updateEnabled(){
    // Both conditions are required, so an empty selection or a shown navigator disables all
    // thirteen buttons. Every toggle, alternate included, is also deselected, even when enablement
    // does not change.
    boolean enabled = !model.selectedShapes.isEmpty() && !suspended;
    for(int i = 0; i < directionButtons.length; i++){
      directionButtons[i].setEnabled(enabled);
      directionButtons[i].setSelected(false);
    }
    furtherButton.setEnabled(enabled);
    closerButton.setEnabled(enabled);
    alternateButton.setEnabled(enabled);
    alternateButton.setSelected(false);
  }
  
  /**
   * Leaves the clicked button as the click left it, so clicking a lit arrow again turns it off
   * while its edit still runs. The alternate toggle is not in the array and keeps its state.
   */
  private void selectOnlyButton(JToggleButton button){
    for(int i = 0; i < directionButtons.length; i++){
      if(directionButtons[i] != button){
        directionButtons[i].setSelected(false);
      }
    }
  }
  
  private boolean isAlternating(){
    return alternateButton.isSelected();
  }
  
  /**
   * Null performers, and performers whose id is absent from the selection, are skipped.
   */
  private boolean hasPerformerData(Performer performer){
    return performer == null ? false : model.selectedShapes.findByKey(performer.getId()) != null;
  }
      
  /**
   * Walks every handle in the editor, not just the selection, and edits the selected performers in
   * handle order. notifyChanged fires once at the end, and only if at least one performer was
   * edited. For example, right (π/2) stores π/2 / π × 128 = 64.
   */
  private void applyDirection(double angle){
    boolean edited = false;
    double offset = 0;
    int n = model.handleCount();
    
    for(int i = 0; i < n; i++){
      Performer performer = model.getPerformerAt(i);
      if(hasPerformerData(performer)){
        // when alternating, every other performer faces the opposite way
        if(isAlternating()){
          // The flip happens before the first use, so the first selected performer gets the
          // opposite facing and the second gets the chosen one. With up (π) and alternate on, the
          // first gets (π + π) / π × 128 = 256, which byteValue wraps to 0, the down facing. The
          // second gets 128, which wraps to -128.
          if(offset == 0){
            offset = Math.PI;
          }
          else{
            offset = 0;
          }
        }
        // angle is stored as a byte, 128 units per half turn
        performer.setAngle((new Double(((angle + offset) / Math.PI) * 128)).byteValue(), model.viewport);
        edited = true;
      }
    }
    
    if(edited){
      model.notifyChanged();
    }
  }
  
  /**
   * Same walk as applyDirection, but adds distance to each selected performer's size: +1 from
   * further and -1 from closer.
   */
  private void nudgePerformers(int distance){
    boolean edited = false;
    int offset = 0;
    int n = model.handleCount();
    
    for(int i = 0; i < n; i++){
      Performer performer = model.getPerformerAt(i);
      if(hasPerformerData(performer)){
        performer.setSize(performer.getSize() + distance, model.viewport);
        edited = true;
      }
    }
    
    if(edited){
      model.notifyChanged();
    }
  }
  
  /**
   * Runs before every edit: the page shown becomes the one edited, with the same performers
   * selected (matched by id), so the working copies are the selected performers of that page.
   */
  private void beginEdit(){
    hasSelection = !model.getHandles().isEmpty();
    // The move is skipped when the editor already shows the target page.
    if (model.getPageIndex() != targetId) {
      model.moveToPage(targetId);
    }
  }
  
  /**
   * Refreshes the target page's layer and announces it. Each click handler calls this after its
   * edit, whether or not anything changed.
   */
  public void endEdit(){
    model.refreshLayer(targetId);
    model.notifyTargetChanged(targetId);
  }

  private void onDirectionClicked(ActionEvent e, double radians) {
    selectOnlyButton((JToggleButton)e.getSource());
    beginEdit();
    applyDirection(radians);
    endEdit();
  }

  private void onContourAClicked(ActionEvent e) {
    selectOnlyButton((JToggleButton)e.getSource());
    beginEdit();
    // Contour A passes true and contour B passes false as the first argument. Both hand over the
    // alternate state and the current selection.
    model.getHandles().layoutWith(true, isAlternating(), model.selectedShapes);
    endEdit();
  }

  private void onContourBClicked(ActionEvent e) {
    selectOnlyButton((JToggleButton)e.getSource());
    beginEdit();
    model.getHandles().layoutWith(false, isAlternating(), model.selectedShapes);
    endEdit();
  }

  private void onFurtherClicked(ActionEvent e) {
    // Further and closer leave the toggles' selection untouched.
    beginEdit();
    nudgePerformers(1);
    endEdit();
  }

  private void onCloserClicked(ActionEvent e) {
    beginEdit();
    nudgePerformers(-1);
    endEdit();
  }
  
  /**
   * Runs when alternate is toggled. doClick on a lit button toggles it off and fires its action
   * listener, so the last direction or contour is applied again under the new alternate state and
   * the button ends up unlit. At most one button is lit, because selectOnlyButton clears the rest.
   */
  private void clearDirectionSelection(ActionEvent e){
    for(int i = 0; i < directionButtons.length; i++){
      if(directionButtons[i].isSelected()){
        directionButtons[i].doClick();
      }
    }
  }
}
