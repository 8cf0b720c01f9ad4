/*
 * Builds and runs a modal Swing dialog that changes how many pages a Drill document has. The "all"
 * mode either inserts copies of a chosen page right after it, or appends copies of the last page.
 * The "pages" mode removes a run of pages after a given index. Key-release handlers check each
 * integer field as it is typed, reset bad values and select the radio button that field belongs
 * to. The OK handler reads the radios and fields and calls insertPages or updatePageFlags between
 * taking and saving a project snapshot. The public setPageCount reaches the same two methods
 * without showing the dialog.
 */
package app.menutools;

import app.license.WindowUtil;
import app.curve.Drill;
import app.curve.PageList;
import app.curve.PropertyList;
import app.curve.SplineCurve;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.AntialiasedRadioButton;
import app.ui.widgets.IntegerField;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.FrameStyle;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class CountEditor extends JDialog
{
	  /**
	   * Used by the OK handler for the project snapshot calls; it stays null unless the
	   * Application constructor ran.
	   */
	  private Application app;
	  /**
	   * The Drill being edited: read for its page count, page lists and hasNotes flag, and written
	   * through insertPage, removePage and its dirty flag.
	   */
	  private Drill document;
	  /**
	   * Owner of the validation error dialogs; it is null when the Frame constructor was used.
	   */
	  private Frame parentFrame;
	  /**
	   * Its canvas is moved to the affected page after an edit; every use checks for null, so it
	   * may be absent.
	   */
	  private WorkspaceView editor;
	  private final JPanel contentPanel = new JPanel();
	  private final AntialiasedButton okButton = new AntialiasedButton();
	  private final AntialiasedButton cancelButton = new AntialiasedButton();
	  private final AntialiasedRadioButton allRadio = new AntialiasedRadioButton();
	  private final AntialiasedRadioButton pagesRadio = new AntialiasedRadioButton();
	  private final TextLabel pagesLabel = new TextLabel();
	  private final TextLabel countLabel = new TextLabel();
	  private final IntegerField countField = new IntegerField();
	  private final IntegerField pageField = new IntegerField();
	  private final AntialiasedRadioButton insertRadio = new AntialiasedRadioButton();
	  private final AntialiasedRadioButton shiftRadio = new AntialiasedRadioButton();
	  private final IntegerField secondCountField = new IntegerField();
	  private final TextLabel secondLabel = new TextLabel();
	  private final TextLabel noneLabel = new TextLabel();
	  private final IntegerField indexField = new IntegerField();
	  private final TextLabel indexLabel = new TextLabel();
	  private final JPanel optionsPanel = new JPanel();
	  
	  private final JPanel buttonPanel = new JPanel();
	  private final BorderLayout buttonLayout = new BorderLayout();
	  private final JPanel countPanel = new JPanel();
	  private final JPanel secondCountPanel = new JPanel();
	  private final JPanel indexPanel = new JPanel();
	  private final JPanel secondRowPanel = new JPanel();
	  private final BorderLayout mainLayout = new BorderLayout();
	  private final BoxLayoutAdapter secondRowLayout = new BoxLayoutAdapter();
	  private final BoxLayoutAdapter indexLayout = new BoxLayoutAdapter();
	  private final BoxLayoutAdapter secondCountLayout = new BoxLayoutAdapter();
	  private final BoxLayoutAdapter countLayout = new  BoxLayoutAdapter();
	  private final StretchFlowLayout optionsLayout = new StretchFlowLayout();
	  private final ButtonGroup allGroup = new ButtonGroup();
	  private final ButtonGroup insertGroup = new ButtonGroup();
	  private final JPanel shiftPanel = new JPanel();
	  private final BoxLayoutAdapter shiftLayout = new BoxLayoutAdapter();
	  /**
	   * The empty borders indent sub-rows under their radio buttons: 30 pixels for the "all"
	   * options and 40 for the "pages" options.
	   */
	  private final Border countBorder = BorderFactory.createEmptyBorder(0, 30, 0, 0);
	  private final Border secondCountBorder = BorderFactory.createEmptyBorder(0, 30, 0, 0);
	  private final Border shiftBorder = BorderFactory.createEmptyBorder(0, 30, 0, 0);
	  private final Border secondRowBorder = BorderFactory.createEmptyBorder(0, 40, 0, 0);
	  private final Border indexBorder = BorderFactory.createEmptyBorder(0, 40, 0, 0);
	  private final Border optionsBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
	  /**
	   * Lowered bevel plus 5-pixel padding, used only on the button strip.
	   */
	  private final Border dialogBorder = BorderFactory.createCompoundBorder(  BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(117, 117, 117), new Color(168, 168, 168)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
	  
	  
	  
	/**
	 * Builds the widgets but sets none of app, document, editor or parentFrame. Any exception from
	 * setup is printed and swallowed, so the dialog may be left partly built.
	 */
	public CountEditor(Frame frame, String title, boolean modal)
	{
	      super(frame, title, modal);
	      try
	      {
	      	// Closing the window disposes it, while Cancel and OK only hide it.
	      	this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	         jbInit();
	         WindowUtil.centerOn(frame, this);
	 		// Binds OK and Cancel as the root pane's default and cancel buttons.
	 		WindowUtil.bindDefaultAndCancel (getRootPane(), okButton, cancelButton);
	      }
	      catch (Exception ex)
	      {
	         ex.printStackTrace();
	      }
	}
	
	 /**
	  * Non-modal dialog with no owner and an empty title.
	  */
	 public CountEditor()
	   {
	      this(null, "", false);
	   }
	 
	 /**
	  * The app must be non-null: its frame is read in the super call, before the try block can
	  * catch anything. Only this constructor sets app, document and editor, so the OK button
	  * and showDialog depend on it.
	  */
	 public CountEditor(Application app, WorkspaceView editor, Drill document)
	   {
	      super(app.getDialogs().getFrame(), StringResources.getText("menuTools.CountEditor.1"), true);
	      try
	      {
	    	  this.app = app;
	    	  parentFrame = app.getDialogs().getFrame();
	    	  this.document = document;
	    	  this.editor = editor;
	    	  this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	          jbInit();
	          // Must come after jbInit, which sets the content panel to red; this call replaces
	          // that colour with the style's base colour.
	          applyColors(app.getDialogs());
	          WindowUtil.centerOn(app.getDialogs().getFrame(), this);
	          WindowUtil.bindDefaultAndCancel (getRootPane(), okButton, cancelButton);
	      }
	      catch (Exception ex)
	      {
	         ex.printStackTrace();
	      }
	   }
	 
	 
	 /**
	  * The content panel takes the style's base colour and the button strip takes its dark colour.
	  */
	 public void applyColors(FrameStyle style)
	   {
	      contentPanel.setBackground(style.getBaseColor());
	      buttonPanel.setBackground(style.getDarkColor());
	   }
	 
	 /**
	  * Creates, styles and nests every widget. The four integer fields share the 35×18 fixed size.
	  * Their starting values (count 1, page 0, second count 0, index 1) are the same values the
	  * key handlers reset to after an error.
	  */
	 void jbInit() throws Exception
	   {
		   int countWidth = 35;
		   int countHeight = 18;
		   this.setSize(new Dimension(300, 230));
		   contentPanel.setLayout(mainLayout);
		   okButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		    okButton.setPreferredSize(new Dimension(80, 23));
		    okButton.setText(StringResources.getText("common.Okay"));
		    okButton.addActionListener(new ActionListener () {
		        public void actionPerformed(ActionEvent e) {
		          okButton_actionPerformed(e);
		        }
		      });
		    cancelButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		    cancelButton.setPreferredSize(new Dimension(80, 23));
		    cancelButton.setText(StringResources.getText("common.Cancel"));
		    cancelButton.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent e) {
		          cancelButton_actionPerformed(e);
		        }
		      });
		    allRadio.setSelected(true);
		    allRadio.setText(StringResources.getText("menuTools.CountEditor.6"));
		    allRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		    allRadio.setOpaque(false);
		    allRadio.setRequestFocusEnabled(false);
		    allRadio.setFocusPainted(false);
		    pagesRadio.setText(StringResources.getText("menuTools.CountEditor.8"));
		    pagesRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		    pagesRadio.setOpaque(false);
		    pagesRadio.setRequestFocusEnabled(false);
		    pagesRadio.setFocusPainted(false);
		    pagesLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		    pagesLabel.setText(StringResources.getText("menuTools.CountEditor.11"));
		    countLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		    countLabel.setText(StringResources.getText("menuTools.CountEditor.13"));
		    
		    countField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		    countField.setInt(1);
		    countField.setFixedSize(new Dimension(countWidth, countHeight));
		    countField.addKeyListener(new KeyAdapter() {
		        public void keyReleased(KeyEvent e) {
		          countField_keyReleased(e);
		        }
		      });
		    pageField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		    pageField.setInt(0);
		    pageField.setFixedSize(new Dimension(countWidth, countHeight));
		    pageField.addKeyListener(new KeyAdapter() {
		        public void keyReleased(KeyEvent e) {
		          pageField_keyReleased(e);
		        }
		      });
		    insertRadio.setFocusPainted(false);
		    insertRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		    insertRadio.setOpaque(false);
		    insertRadio.setRequestFocusEnabled(false);
		    insertRadio.setSelected(true);
		    insertRadio.setText(StringResources.getText("menuTools.CountEditor.17"));
		    shiftRadio.setText(StringResources.getText("menuTools.CountEditor.18"));
		    shiftRadio.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent e) {
		          shiftRadio_actionPerformed(e);
		        }
		      });
		    shiftRadio.setFocusPainted(false);
		    shiftRadio.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		    shiftRadio.setOpaque(false);
		    shiftRadio.setRequestFocusEnabled(false);
		    secondCountField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		    secondCountField.setInt(0);
		    secondCountField.setFixedSize(new Dimension(countWidth, countHeight));
		    secondCountField.addKeyListener(new KeyAdapter() {
		        public void keyReleased(KeyEvent e) {
		          secondCountField_keyReleased(e);
		        }
		      });
		    secondLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		    secondLabel.setText(StringResources.getText("menuTools.CountEditor.22"));
		    noneLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		    noneLabel.setBorder(null);
		    noneLabel.setText(StringResources.getText("menuTools.CountEditor.24"));
		    indexField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		    indexField.setInt(1);
		    indexField.setFixedSize(new Dimension(countWidth, countHeight));
		    indexField.addKeyListener(new KeyAdapter() {
		        public void keyReleased(KeyEvent e) {
		          indexField_keyReleased(e);
		        }
		      });
		    indexLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		    indexLabel.setText(StringResources.getText("menuTools.CountEditor.27"));
		    
		    
		    buttonPanel.setLayout(buttonLayout);
		    secondRowPanel.setLayout(secondRowLayout);
		    indexPanel.setLayout(indexLayout);
		    secondCountPanel.setLayout(secondCountLayout);
		    countPanel.setLayout(countLayout);
		    optionsPanel.setLayout(optionsLayout);
		    shiftPanel.setLayout(shiftLayout);
		    
		    optionsLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
		    optionsLayout.setHgap(0);
		    optionsLayout.setVgap(0);
		    
		    countPanel.setBorder(countBorder);
		    countPanel.setOpaque(false);
		    secondCountPanel.setBorder(secondCountBorder);
		    secondCountPanel.setOpaque(false);
		    shiftPanel.setBorder(shiftBorder);
		    shiftPanel.setOpaque(false);
		    secondRowPanel.setBorder(secondRowBorder);
		    secondRowPanel.setOpaque(false);
		    indexPanel.setBorder(indexBorder);
		    indexPanel.setOpaque(false);
		    optionsPanel.setBorder(optionsBorder);
		    optionsPanel.setOpaque(false);
		    // Red stays only if applyColors is not called afterwards. The app constructor
		    // replaces it, while the frame constructor does not.
		    contentPanel.setBackground(Color.red);
		    
		    
			buttonPanel.setBorder(dialogBorder);
		    this.getContentPane().add(contentPanel);
		    countPanel.add(pagesLabel);
		    countPanel.add(countField);
		    countPanel.add(countLabel);
		    secondCountPanel.add(insertRadio);
		    secondCountPanel.add(pageField);
		    indexPanel.add(noneLabel);
		    indexPanel.add(indexField);
		    indexPanel.add(indexLabel);
		    secondRowPanel.add(secondLabel);
		    secondRowPanel.add(secondCountField);
		    shiftPanel.add(shiftRadio);
		    optionsPanel.add(allRadio);
		    optionsPanel.add(countPanel);
		    optionsPanel.add(secondCountPanel);
		    optionsPanel.add(shiftPanel);
		    optionsPanel.add(pagesRadio);
		    optionsPanel.add(indexPanel);
		    optionsPanel.add(secondRowPanel);
		    buttonPanel.add(okButton, BorderLayout.WEST);
		    buttonPanel.add(cancelButton, BorderLayout.EAST);
		    contentPanel.add(optionsPanel, BorderLayout.CENTER);
		    contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		    // Each ButtonGroup makes its pair exclusive: all/pages picks the mode, and
		    // insert/shift picks how the "all" mode adds pages.
		    allGroup.add(allRadio);
		    allGroup.add(pagesRadio);
		    insertGroup.add(insertRadio);
		    insertGroup.add(shiftRadio);

	   }
	 /**
	  * If the document has notes, only a message is shown and the dialog never opens. Otherwise,
	  * for the modal Application constructor, setVisible blocks until OK or Cancel hides the
	  * dialog.
	  */
	 public void showDialog()
	 {
		 if (document.hasNotes)
		      JOptionPane.showMessageDialog(this, StringResources.getText("menuTools.CountEditor.28"));
		 else {
		      this.setVisible(true);
		 }
		   
	 }
	 /**
	  * Only hides the dialog, so the instance can be shown again.
	  */
	 private void cancelButton_actionPerformed(ActionEvent e)
	 {
	    this.setVisible(false);
	 }
	  /**
	   * Any parse failure, including blank or non-numeric text, yields 0, so the insert branch
	   * then copies page 0.
	   */
	  private int readPageField()
	  {
	     try
	    {
	      return Integer.parseInt(pageField.getText()); }
	    catch (Exception e) {
	    }
	    return 0;
	  }
	  
	  /**
	   * Typing in the page field switches the dialog to "all" mode with insert. With 10 pages,
	   * entering 10 or more raises the error and resets the field to 0.
	   */
	  private void pageField_keyReleased(KeyEvent e)
	  {
	    allRadio.setSelected(true);
	    insertRadio.setSelected(true);
	    if (readPageField() >= document.pageCount())
	    {
	      new JOptionPane();
	      
	      JOptionPane.showMessageDialog(
	    	     parentFrame, 
	    	     StringResources.getText("menuTools.CountEditor.29") + new Integer(document.pageCount()).toString() + StringResources.getText("menuTools.CountEditor.0"),
	    	     StringResources.getText("menuTools.CountEditor.31"), JOptionPane.ERROR_MESSAGE);
	      
	      setPageField(0);
	    }
	  }
	  /**
	   * Requests focus after setting the text so the user can retype at once; the next three
	   * setters do the same for their own fields.
	   */
	  private void setPageField(int value)
	   {
	    pageField.setText(new Integer(value).toString());
	    pageField.requestFocus();
	   }
	  
	  private void setCountField(int value)
	   {
	    countField.setText(new Integer(value).toString());
	    countField.requestFocus();
	   }
	  
	  private int readCount()
	  {
	    return countField.getInt();
	  }
	  /**
	   * A negative count raises an error and resets the field to 1, while 0 is accepted and
	   * inserts no pages.
	   */
	  private void countField_keyReleased(KeyEvent e)
	  {
	    allRadio.setSelected(true);
	    if (readCount() < 0)
	    {
	      new JOptionPane();
	      JOptionPane.showMessageDialog(parentFrame, StringResources.getText("menuTools.CountEditor.32"), StringResources.getText("menuTools.CountEditor.33"), JOptionPane.ERROR_MESSAGE);
	      setCountField(1);
	    }
	  }
	  
	  private int readSecondCount()
	  {
	    return secondCountField.getInt();
	  }
	  private void setSecondCount(int value)
	   {
	    secondCountField.setText(new Integer(value).toString());
	    secondCountField.requestFocus();
	   }
	  
	  /**
	   * With 10 pages, a value of 10 or more resets the field to 0. The "pages" radio is selected
	   * whether or not the value was valid.
	   */
	  private void secondCountField_keyReleased(KeyEvent e)
	  {
	    if (readSecondCount() >= document.pageCount())
	    {
	      new JOptionPane();
	      JOptionPane.showMessageDialog(parentFrame, StringResources.getText("menuTools.CountEditor.34") + new Integer(document.pageCount()).toString() + StringResources.getText("menuTools.CountEditor.35"), StringResources.getText("menuTools.CountEditor.36"), JOptionPane.ERROR_MESSAGE);
	      
	      setSecondCount(0);
	    }
	    pagesRadio.setSelected(true);
	  }
	  
	  private int readIndex()
	  {
	    return indexField.getInt();
	  }
	  private void setIndex(int value)
	   {
	    indexField.setText(new Integer(value).toString());
	    indexField.requestFocus();
	   }
	  
	  /**
	   * Zero or a negative value resets the index to 1, so the removal count entered here is at
	   * least 1 after each key release.
	   */
	  private void indexField_keyReleased(KeyEvent e)
	  {
	    if (readIndex() <= 0)
	    {
	      new JOptionPane();
	      JOptionPane.showMessageDialog(parentFrame, StringResources.getText("menuTools.CountEditor.37"), StringResources.getText("menuTools.CountEditor.38"), JOptionPane.ERROR_MESSAGE);
	      
	      setIndex(1);
	    }
	    pagesRadio.setSelected(true);
	  }
	  
	  /**
	   * The edit runs between takeSnapshot and saveSnapshot, so both the insert and removal paths
	   * are captured by the same pair of calls.
	   */
	  private void okButton_actionPerformed(ActionEvent e)
	  {
	    app.getProjectManager().takeSnapshot(this, StringResources.getText("menuTools.CountEditor.39"));
	    if (allRadio.isSelected()) {
	      // With insert selected, the boolean is false and the page field's page is copied; with
	      // shift selected, it is true and the last page is copied.
	      insertPages(readCount(), shiftRadio.isSelected());
	    } else
	      updatePageFlags(readIndex(), readSecondCount());
	    app.getProjectManager().saveSnapshot(true);
	    setVisible(false);
	  }
	  /**
	   * count is the number of copies; clear selects the branch. A count of 0 still marks the
	   * document dirty.
	   */
	  private void insertPages(int count, boolean clear)
	  {
	    if (clear)
	    {
	      // append copies of the last page, each element switched to kind 3
	      int pageNo = document.pageCount() - 1;
	      // The clone is made once, and each pass makes a fresh copy of it, so no two inserted
	      // pages share a PageList.
	      PageList last = document.pageAt(pageNo);
	      PageList clone = new PageList(document, last);
	      for (int p = 0; p < count; p++)
	      {
	        PageList page = new PageList(document, clone);
	        int nPageEls = page.size();
	        for (int i = 0; i < nPageEls; i++) {
	          page.getItem(i).setKind((byte)3);
	        }
	        // With 10 pages (pageNo 9) and count 2, the copies go to indices 10 and 11.
	        document.insertPage(p + pageNo + 1, page, false);
	      }
	      if (editor != null)
	        editor.getCanvas().jump(2147483647, true);
	    }
	    else {
	      // insert copies of the chosen page right after it
	      int page = readPageField();
	      // The page comes from the field again rather than from a parameter, so callers of this
	      // branch rely on the dialog's current text.
	      PageList last = document.pageAt(page);
	      PageList clone = new PageList(document, last);
	      PropertyList annotations = clone.ensureAnnotations();
	      // Annotations of type SplineCurve.defaultNumber and of type 2 are removed from the
	      // clone, so none of the inserted copies carry them.
	      annotations.removeByType(SplineCurve.defaultNumber);
	      annotations.removeByType(2);
	      // Copy p goes to index page + p, so page 4 with count 2 fills indices 5 and 6 and pushes
	      // the old page 5 further on.
	      for (int p = 1; p <= count; p++) {
	        document.insertPage(p + page, new PageList(document, clone), false);
	      }
	      if (editor != null) {
	        editor.getCanvas().seek(page);
	      }
	    }
	    document.dirty = true;
	  }
	  
	  /**
	   * Removes count pages by deleting index page + 1 on each pass. The second argument to
	   * removePage is true on every call except the last: a count of 3 gives true, true, false.
	   */
	  private void updatePageFlags(int count, int page)
	  {
	    for (int p = 0; p < count; p++)
	    {
	      PageList pList = document.pageAt(page + 1);
	      // Passes where page + 1 has no page list do nothing and leave dirty untouched.
	      if (pList != null) {
	        document.removePage(page + 1, p + 1 < count);
	        document.dirty = true;
	      }
	    }
	    if (editor != null) {
	      editor.getCanvas().seek(page);
	    }
	  }
	  
	  /**
	   * Shift only has meaning in "all" mode, so choosing it switches the mode there.
	   */
	  private void shiftRadio_actionPerformed(ActionEvent e)
	  {
	    allRadio.setSelected(true);
	  }
	  
	  /**
	   * A positive difference appends copies of the last page through insertPages. For example, 10
	   * pages and nPages 13 gives dif 3. A negative difference passes its size as the removal
	   * count and pageCount() + dif - 1 as the page after which removal starts. A zero difference
	   * changes nothing.
	   */
	  public void setPageCount(int nPages) 
	  {
		  // The fields and radio buttons are not read, so this can run without the dialog being
		  // shown.
		  int dif = nPages - document.pageCount();
	      // With 10 pages and nPages 7, dif is -3, so updatePageFlags gets count 3 and page 6, and
	      // each pass targets index 7.
	      if (dif > 0) { insertPages(dif, true); }
	      else if (dif < 0) { updatePageFlags(Math.abs(dif), document.pageCount()+dif-1); }
	  }
	
}
