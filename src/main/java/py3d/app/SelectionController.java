/*
 * Saves and restores the editor's selected shapes as records held by a Drill, keyed by the column
 * that a track panel last reported. restoreSelection copies the current selection into a new
 * record tagged with the tool id and stores it for the current index, after trimming that index's
 * pending list. applySelection does the reverse: it looks up each stored item in the page for the
 * index and rebuilds the selection, handles and notification. selectedIndex stays 0 until
 * addListener's listener receives a stop event.
 */
package py3d.app;

import app.curve.Drill;
import app.curve.ItemRecord;
import app.curve.PageList;
import app.curve.Performer;
import app.curve.SelectionList;
import app.curve.SortedItemList;

import py3d.anchor.SelectionListener;
import py3d.anchor.TrackPanel;
import py3d.anchor.ViewChangeEvent;
import py3d.bridge.routing.ToolButton;
import py3d.editor.DrawingEditor;

public class SelectionController
  {
  //
  // member data
  //
  
  private static int maxDepth = 10;
  private DrawingEditor editor;
  private Drill drill;
  /**
   * Column from the latest onStop event; every later save and restore reads it.
   */
  private int selectedIndex;
  
  

  //*********************************************************
  //**********************************************************
  //  P U B L I C    P R O C E D U R E S 
  //**********************************************************
  //**********************************************************

  
  private void clearChildren (SelectionList list)
    {
    // Drops entries until no more than maxDepth remain
    
    if (list.countPending() <= maxDepth)
      return;
      
    // Removes one entry per call and recurses until the count is at most maxDepth. With 13 pending
    // it removes three and calls fireEdit three times, innermost first. If firstPending gives
    // null, it stops without firing.
    ItemRecord father =  list.firstPending();
    
    if (father != null)
      {
      list.removeSelection (father);
      clearChildren(list);
      drill.fireEdit();
      }
      
    }

  
  
 public void addListener( TrackPanel track )
    {
    track.addTrackListener( new SelectionListener()
      {
      
      @Override
      public void onStop( ViewChangeEvent e )
        {
        
        // Later save and restore calls use this column to pick their list and page.
        selectedIndex = e.getColumn();
        
        }
      
      } );
    }
    
 
 
 public SelectionController( Application settings, DrawingEditor editor, Drill drill )
    {
    this.drill = drill;
    this.editor = editor;
    
    
    }
  
  
 public void restoreSelection( ToolButton tool )
    {
    SortedItemList selectedShapes = editor.selectedShapes;
    
    // empty selection
    if (selectedShapes.isEmpty())
      {
      // An empty selection stores nothing and leaves the pending list untouched.
      return;
      }
      
    // The list for the current index is cut to maxDepth before the new record is added to it.
    clearChildren( drill.getEffectListFor( selectedIndex ));
      
      
    ItemRecord record = new ItemRecord( tool.getToolId());
    
    for (int i = 0; i < selectedShapes.size(); i++)
      {
      Performer shape = selectedShapes.getItem(i);
      
      record.addItem(shape);
      }
    
    drill.addFavorite( selectedIndex, record );
    
    }
  
 
 public void applySelection( ItemRecord record )
    {
    if (record == null)
      return;
    
    SortedItemList selectedShapes = editor.selectedShapes;
    // Cleared first, so afterwards the selection holds only items from the record.
    selectedShapes.clear();
    
    PageList shapes = drill.pageAt( selectedIndex );
    for (int i = 0; i < record.getItemCount(); i++)
      {
      // Items not found in the page are skipped with a console message, so the rebuilt selection
      // can be smaller than the record.
      Performer shape = shapes.binarySearchByKey( record.getItem(i));
      
      if (shape != null)
        selectedShapes.addItem( shape );
      if (shape == null)
        {
        System.out.println( "Trying to add a null performer to selectionA." );
        }
      }
    
    // Sorted by id before handles are attached and listeners notified.
    editor.selectedShapes.ensureSortedById();
    
    // Old handles always go; new ones are attached only when something was found.
    editor.detachHandles();
    
    if (editor.selectedShapes.size() > 0)
      editor.attachHandles();
      
    editor.notifySelection( editor.selectedShapes );
    }
  
 
 public void selectByIds( ItemRecord ids )
    {
    // Passes index -1 instead of selectedIndex.
    drill.addFavorite( -1, ids );
    }
  
 public void selectIndex( int i )
    {
    drill.removeFavorite( -1, i );
    }
  
 
  }  // EOF
