/*
 * Edits performer labels on the staging area: names and descriptions, symbols, colors, contour
 * angles and sizes. start attaches the handles, builds a fresh LabelToolPanel, clears the style
 * state and selects the first performer. Panel commands reach onAction, which edits either Marker
 * entries in the drill's cast table or Performer fields, and sets one of three dirty flags. commit
 * reads those flags to fire the drill's dirty notice, push cached or repeated styles, and refresh
 * label layers. Most handlers act on currentLabel, which only selectLabel sets.
 */
package py3d.tools;

import app.curve.Marker;
import app.curve.Performer;
import app.curve.SortedItemList;
import java.awt.Color;
import java.awt.Cursor;
import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.PreviewBridgeTool;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.handle.StyleMarker;
import py3d.toolpanels.LabelToolPanel;

/**
 * <p>Description: Assigns labels to the staging area</p>
 *
 */

public class LabelTool extends PreviewBridgeTool
{
  /**
   * Rebuilt on every start(); handlers that read it rely on start() having run first.
   */
  private LabelToolPanel labelOptions = null;
  private Performer currentLabel = null;
  /**
   * Each dirty flag records one kind of work commit() must do: labels fire the drill's dirty
   * notice, style runs commitChanges, positions run refreshLabels.
   */
  private boolean labelsDirty = false;
  private boolean positionsDirty = false;
  private boolean styleDirty = false;
  /**
   * Set by repeatSymbol and repeatColor. Once set, setLabelStyle stops caching per-label edits and
   * commitChanges takes its repeat branch instead of applying the cache.
   */
  private boolean repeating = false;
  /**
   * Per-label style overrides built by setLabelStyle; commitChanges applies them when no repeat is
   * active.
   */
  private SortedItemList labelCache = new SortedItemList();

  public LabelTool()
  {
  }

  public LabelTool( WorkspaceView view, DrawingEditor drawingEditor, Application prefs )
  {
    super( "LabelTool", view, drawingEditor, prefs );
    setPreviewMode( false );
  }

  @Override
  public void init( WorkspaceView view, DrawingEditor drawingEditor, Application prefs )
  {
    super.init( view, drawingEditor, prefs );
    setIconName(prefs.getPreferences().getImagePath( "labelTool.png" ) );
    setToolName( StringResources.getText( "tools.LabelTool.0" ) );
    setToolTipText( StringResources.getText( "tools.LabelTool.3" ) );
    setEnabled( false );
  }

  /**
   * A null label leaves the selection, marker and panel unchanged. start() must have created
   * labelOptions before this runs.
   */
  private void selectLabel(Performer label)
  {
    if( label != null )
    {
      // Select the chosen label
      document.removeHandles(Integer.MAX_VALUE);
      document.addHandle( new StyleMarker(document,label.position) );
      currentLabel = label;
      // The marker may be null when no name has been stored yet for this id.
      labelOptions.setLabelValues(findMarker(currentLabel.getId()));
      labelOptions.setSymbol(currentLabel.symbol,document.colorFor(label));
      labelOptions.focusSymbolField();
    }
  }

  /**
   * Scans back over trailing ASCII digits and keeps the rest, so "Row12" gives "Row", "Row" stays
   * "Row", and "12" gives "".
   */
  private String stripNumberSuffix(String text)
  {
    int index = text.length()-1;
    for(;index>=0;index--)
    {
      char chr = text.charAt(index);
      if( chr<'0'|chr>'9' )
        break;
    }
    return text.substring(0,index+1);
  }

  /**
   * Collects the trailing ASCII digits, so "Row12" gives 12. With no trailing digits the string is
   * empty and parseInt throws NumberFormatException; renumberLabels turns that into 0.
   */
  private int parseNumberSuffix(String text)
  {
    StringBuffer data = new StringBuffer();
    for(int index=text.length()-1;index>=0;index--)
    {
      char chr = text.charAt(index);
      if( chr<'0'|chr>'9' )
        break;
      data.insert(0,chr);
    }
    return Integer.parseInt(data.toString());
  }

  /**
   * Only the labels after currentLabel in performer order are renamed. Each gets the prefix of
   * name plus the previous number shifted by adj. With "Row5" and adj +1, the next labels become
   * "Row6", "Row7" and so on. The current label itself is untouched.
   */
  private void renumberLabels( int adj, String name )
  {
    // Iterate the dots in line
    int count = document.handleCount();
    boolean found = false;
    String prev = new String(name);
    int lastnum=0;
    for( int loop=0; loop<count; loop++ )
    {
      Performer label = document.getPerformerAt(loop);

      // Have we found the current label?
      if( found )
      {
        try{ lastnum = parseNumberSuffix(prev); }
        catch( Exception e ){ lastnum = 0; }
        // The prefix always comes from name, while the number comes from the previous generated
        // name.
        prev = stripNumberSuffix(name) + new Integer(lastnum+adj).toString();
        applyName(label,prev);
      }

      // See if it is the current label
      if( label.sameIdAs(currentLabel) )
        found = true;
    }
  }

  /**
   * Sets the marker's label text, creating a marker with just that name when the id has none. The
   * drill is only marked dirty at commit.
   */
  private void applyName( Performer label, String name )
  {
    Marker entry = findMarker(label.getId());
    if( entry == null )
      addMarker( new Marker(label.getId(),name,null) );
    else
      entry.setLabel(name);
    labelsDirty = true;
  }

  /**
   * Same as applyName, but stores the text as the description of the current label's marker.
   */
  private void applyNameToCurrent(String name)
  {
    Marker entry = findMarker( currentLabel.getId() );
    if( entry == null )
      addMarker( new Marker(currentLabel.getId(),null,name) );
    else
      entry.setDescription(name);
    labelsDirty = true;
  }

  /**
   * Gives every performer the same description, creating markers where needed.
   */
  private void applyNameToAll(String name)
  {
    int count = document.handleCount();
    for( int index = 0; index<count; index++ )
    {
      Performer label = document.getPerformerAt(index);
      Marker entry = findMarker(label.getId());
      if( entry == null )
        addMarker( new Marker(label.getId(),null,name) );
      else
        entry.setDescription(name);
    }
    labelsDirty = true;
  }

  /**
   * For an existing cache entry, a symbol of ' ' or a color index of 0 or below means keep the
   * cached value. A new entry stores both values as given. Example: applySymbol('X') creates {X,
   * -1}; a later applyColor with index 3 gives {X, 3}.
   */
  private void setLabelStyle( Performer label, char symbol, byte colorIndex )
  {
    Performer cacheLabel;

    // While a repeat is active, single-label edits are not cached.
    if( repeating )
      return;
    cacheLabel = labelCache.findMatch(label);
    if( cacheLabel == null )
    {
      cacheLabel = new Performer(label);
      cacheLabel.symbol = symbol;
      cacheLabel.colorIndex = colorIndex;
      labelCache.add( cacheLabel );
    }
    else
    {
      if( symbol != ' ' )
        cacheLabel.symbol = symbol;
      if( colorIndex > 0 )
        cacheLabel.colorIndex = colorIndex;
    }
  }

  private void applySymbol()
  {
    char symbol = labelOptions.firstSymbol();
    // Changes the live handle so the view shows the symbol at once; the cache carries it to
    // commit.
    Performer label = document.getHandles().findMatch(currentLabel);
    label.symbol = symbol;
    setLabelStyle( currentLabel, symbol, (byte)-1 );
    styleDirty = true;
  }

  private void applyColor()
  {
    Color color = labelOptions.getSymbolColor();
    Performer label = document.getHandles().findMatch(currentLabel);
    // The panel color is turned into the drill's color index before it is stored.
    label.colorIndex = document.getDrill().indexOfColor( color );
    setLabelStyle( currentLabel, ' ', label.colorIndex );
    styleDirty = true;
  }

  /**
   * Gives each performer, in order, the next symbol from the panel, starting with firstSymbol.
   */
  private void repeatSymbol()
  {
    int count = document.handleCount();
    char symbol = labelOptions.firstSymbol();
    for( int loop=0; loop<count; loop++ )
    {
      Performer label = document.getPerformerAt(loop);
      label.symbol = symbol;
      symbol = labelOptions.nextSymbol();
    }
    document.fireLayoutChanged();
    styleDirty = true;
    repeating = true;
  }

  /**
   * The same color index goes to every performer.
   */
  private void repeatColor()
  {
    int count = document.handleCount();
    Color color = labelOptions.getSymbolColor();
    for( int loop=0; loop<count; loop++ )
    {
      Performer label = document.getPerformerAt(loop);
      label.colorIndex = document.getDrill().indexOfColor( color );
    }
    document.fireLayoutChanged();
    styleDirty = true;
    repeating = true;
  }

  /**
   * Hands the two contour options to the handle list and marks positions for refresh at commit.
   */
  private void alternatePosition()
  {
    document.getHandles().setAlternate( labelOptions.isContourASelected(), labelOptions.isAlternateSelected() );
    positionsDirty = true;
  }

  /**
   * The panel's default option chooses between the whole cache and only the start-to-current
   * range. In repeat mode it chooses between clearing repeats and setting a repeat range.
   */
  private void commitChanges()
  {
    // Get the repeat option
    if( repeating )
    {
      if( labelOptions.isDefaultSelected() )
        // Remove a previous repeat
        document.clearRepeats();
      else
        // Apply to current position
        document.setRepeatRange(startPosition,currentPosition);
    }
    else
    {
      // Commit the entire cache or only those in range
      if( labelOptions.isDefaultSelected() )
        document.applyCache(labelCache);
      else
        document.applyRange(labelCache,startPosition,currentPosition);
    }
  }

  /**
   * With symbol preview it refreshes layers 0 through getLayerCount inclusive. With range it
   * refreshes startPosition+1 through currentPosition: start 2 and current 5 refresh 3, 4 and 5,
   * and nothing when current is at or before start. Otherwise only the current layer is refreshed.
   */
  public void refreshLabels()
  {
    if( !positionsDirty )
      return;

    // Refresh label positions for the given ranges on each other layer
    if( labelOptions.isSymbolPreviewSelected() )
    {
      for( int loop=0; loop<=document.getLayerCount(); loop++ )
        document.refreshLayer(loop);
    }
    else if( labelOptions.isRangeSelected() )
    {
      // Refresh each layer
      for( int index = startPosition+1; index<=currentPosition; index++ )
        document.refreshLayer(index);
    }
    else
      document.refreshLayer(currentPosition);
  }

  /**
   * The angle is stored as a byte, with 128 units per half turn. With alternate on, the offset
   * toggles and starts at PI, so the first label is turned half a turn from the second. An angle
   * of PI/2 gives 64; PI/2 plus PI gives 192, which byteValue narrows to -64.
   */
  private void applyContour()
  {
    int count = document.handleCount();
    double angle = labelOptions.getContourValue();

    double offset = 0;
    for(int loop=0;loop<count;loop++)
    {
      Performer label = document.getPerformerAt(loop);
      if( labelOptions.isAlternateSelected() )
        // Alternate the offset by half a turn
        offset = (offset==0) ? Math.PI : 0;
      // Set the contour angle
      label.setAngle( new Double((angle+offset)/Math.PI*128).byteValue(), document.viewport );
    }
    positionsDirty = true;
    document.refreshViews();
  }

  /**
   * Adds amt to every performer's size: "Farther" passes +1 and "Closer" passes -1.
   */
  private void shiftPosition( int amt )
  {
    int count = document.handleCount();

    int size = 0;
    for(int loop=0;loop<count;loop++)
    {
      Performer label = document.getPerformerAt(loop);
      label.setSize( label.getSize()+amt, document.viewport );
    }
    positionsDirty = true;
    document.refreshViews();
  }

  @Override
  public void onDragStart(StageEvent s)
  {
    super.onDragStart(s);
    if( s.isConsumed() )
      return;
    // Picking by proximity only happens when no object is current, and only if the base class did
    // not consume the event.
    if( !hasCurrentObject() )
    {
      // Select the label closest to the drag start
      Performer label = document.getHandles().findNearestTo(s.getMouseCell());
      if( label != null )
        selectLabel(label);
    }
  }

  /**
   * LEFT and DOWN step the panel to the previous label, RIGHT and UP to the next.
   */
  @Override
  public void nudge( String keyName )
  {
    super.nudge(keyName);
    if( keyName=="LEFT" )
      labelOptions.clickPrevious();
    if( keyName=="RIGHT" )
      labelOptions.clickNext();
    if( keyName=="UP" )
      labelOptions.clickNext();
    if( keyName=="DOWN" )
      labelOptions.clickPrevious();
  }

  @Override
  public void onAction( ControlEvent event )
  {
    super.onAction(event);

    if( event.getName() == "Previous" )
    {
      // Previous and Next are resolved in the handle list relative to currentLabel and then go
      // through selectLabel.
      selectLabel(document.getHandles().previousOf(currentLabel));
    }
    else if( event.getName() == "Next" )
    {
      selectLabel(document.getHandles().nextOf(currentLabel));
    }
    else if( event.getName() == "Label Changed" )
    {
      applyName(currentLabel,event.getLabel());
    }
    else if( event.getName() == "Name Changed" )
    {
      applyNameToCurrent(event.getLabel());
    }
    else if( event.getName() == "Repeat Name" )
    {
      applyNameToAll( event.getLabel() );
    }
    else if( event.getName() == "Symbol Changed" )
    {
      applySymbol();
    }
    else if( event.getName() == "Color Changed" )
    {
      applyColor();
    }
    else if( event.getName() == "Repeat Symbol" )
    {
      repeatSymbol();
    }
    else if( event.getName() == "Repeat Color" )
    {
      repeatColor();
    }
    else if (event.getName() == "AddToEnd")
    {
      renumberLabels( +1, event.getLabel() );
    }
    else if (event.getName() == "DecToEnd")
    {
      renumberLabels( -1, event.getLabel() );
    }
    else if ((event.getName() == "Label Position"))
    {
      if (event.getLabel() == "ContourA")
      {
        alternatePosition();
      }
      if (event.getLabel() == "ContourB")
      {
        alternatePosition();
      }
      if (event.getLabel() == "Alternate")
      {
        // With either contour option on, Alternate reapplies the contour positions. Otherwise it
        // recomputes the angles with the alternating half-turn offset.
        if (labelOptions.isContourASelected() | labelOptions.isContourBSelected())
          alternatePosition();
        else
          applyContour();
      }
      if (event.getLabel() == "Compass")
        applyContour();
      if (event.getLabel() == "Farther")
        shiftPosition(+1);
      if (event.getLabel() == "Closer")
        shiftPosition(-1);
    }
    else if( event.getName() == "ShowSymbols" )
    {
      // The two visibility arguments are always opposite, driven by the panel's show-symbols box.
      document.setSymbolVisibility(!labelOptions.isShowSymbols(),labelOptions.isShowSymbols());
    }
  }

  /**
   * Markers live in the drill's cast table, keyed by performer id.
   */
  private Marker findMarker(short id)
  {
    return document.getDrill().findCastItem(id);
  }

  private void addMarker(Marker entry)
  {
    document.getDrill().getCastTable().addItem(entry);
  }

  @Override
  public boolean start()
  {
    if( !super.start() )
      return false;

    // Handles must be attached before selectLabel reads performer 0.
    document.attachHandles();
    document.selectedShapes.setToolId(currentPosition);
    document.selectedShapes.setToolId(document.selectedShapes.getToolId());
    document.restoreSelection();
    document.updateSelectionState();
    document.setEditable(false);
    document.selectedShapes.setAllEnabled(false);
    document.setSnapEnabled(true);
    document.highlightedShapes.setEnabled(true);

    // The panel is built before selectLabel at the end of start(), because selectLabel writes into
    // it.
    labelOptions = new LabelToolPanel(panel,currentPosition,startPosition);
    showPanel(labelOptions,StringResources.getText("tools.LabelTool.27"));

    setToolCursor( Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR) );

    // The style state is reset for each run; positionsDirty is not reset here.
    labelsDirty = false;
    styleDirty = false;
    repeating = false;
    labelCache.clear();

    selectLabel(document.getPerformerAt(0));
    document.setSymbolVisibility(!labelOptions.isShowSymbols(),labelOptions.isShowSymbols());
    labelOptions.focusLabel();

    attach(true);
    return true;
  }

  @Override
  public void commit()
  {
    // Does nothing when the tool is not running. Otherwise it handles names, then styles, then
    // positions, before the base commit.
    if( !isRunning() )
      return;

    // Save changes to labels
    if( labelsDirty )
      document.getDrill().fireDirty();

    // Save changes to label settings
    if( styleDirty )
      commitChanges();

    // Refresh labels
    if( positionsDirty )
      refreshLabels();

    super.commit();
    document.refreshViews();
  }
}
