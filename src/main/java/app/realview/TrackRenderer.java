/*
 * Turns the text lines of a GridModel into BoardOverlay segments whose spatials are attached to
 * the RealViewApp, then sets the app's ground, cover, surface, venue and sky from the same model.
 * load makes one pass to pick up a PSPL override color, then a second pass that reads board
 * extents, units, colors and marker data and builds one overlay per tick line, in line order. The
 * board extents live in static fields, so every instance shares them. layout and the three setters
 * rerun load on the last model, which clears and rebuilds every segment.
 */
package app.realview;

import com.jme3.asset.AssetManager;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Spatial;

import java.awt.Color;
import java.util.Vector;

import app.axis.AxisTick;
import app.axis.GridModel;
import app.axis.GridView;

/**
* TrackRenderer builds a scene of overlay spatials according to the
* data of a GridModel and the settings of a GridView object.  TrackRenderer
* builds BoardOverlays and attaches their spatials to the RealViewApp.
*
* @see GridView
* @see BoardOverlay
* @see GridModel
* @see RealViewApp
*
*/
public class TrackRenderer {

	/**
	 * Overlays built by the last load, in build order; getSegment indexes into this list.
	 */
	private Vector 			segments = new Vector();
	/**
	 * Every spatial attached to the app, kept as a flat list so clearSegments can detach them
	 * without asking each overlay again.
	 */
	private Vector 			spatials = new Vector();

	private RealViewApp app;
	private GridModel trackData = null;
	
	GridView settings;

	static float			vertTrackMax, horizTrackMin, horizTrackMax, horizPadding;
	static float			totalVertUnits, totalHorizUnits;
	
	int scaledMarkerX = 0;
	int scaledMarkerY = 0;
	int scaledMarkerZ = 0;
	int originX = 0;
	int pointSize = 0;
	int pointHeightA = 0;
	int pointHeightB = 0;

	float	markerX;
	float	markerY;
	float	markerZ;
	float	markerFovZ;
	boolean	pointColorStrong;
	int unitType;
	float	segmentLength;

	boolean showLabels = false;
	boolean isEnabled = true;
	
	boolean hasSurface = false;
	boolean hasVenue = false;
	boolean hasSky = false;

	/** Construct a track builder.
	*
	* @param app The RealViewApp scene builder will render to.
	* @param controlSurface The grid view controlling this builder.
	*
	*/
	public TrackRenderer(RealViewApp app, GridView controlSurface) {

		this.app = app;
		this.settings = controlSurface;

	}
	
	
	/**
	* Add a new overlay segment to this scene.
	* @param segment The overlay segment to add.
	*
	*/
	private void addSegment( BoardOverlay segment ) {

		// The overlay is kept even when it has no spatials, so getSegmentCount counts overlays,
		// not spatials.
		segments.add( segment );
		for (Spatial spatial : segment.getSpatials() ) {
			spatials.add(spatial);
			app.attachSpatial(spatial, true);
		}

	}

	/**
	* Remove all overlays from this scene.
	*
	*/
	private void clearSegments() {


		// All spatials are detached before the lists are emptied; emptying first would leave them
		// on the scene with no handle to remove them.
		for (Object o : spatials) {

			Spatial spatial = (Spatial)o;
			app.detachSpatial(spatial, true);
		}

		spatials.removeAllElements();
		segments.removeAllElements();


	}
	
	/**
	 * Returns the largest of the absolute BORD extents and horizPadding (taken as is), but never
	 * less than 1. For min -3, max 5, vert 4 and padding 2 the checks go 4, then 5, and the result
	 * is 5; with all zero the result is 1.
	 */
	private float getDominantScale() {

		float s = Math.abs( vertTrackMax );
		if (s < Math.abs(horizTrackMin) ) 	s = Math.abs( horizTrackMin);
		if (s < Math.abs(horizTrackMax) ) 	s = Math.abs( horizTrackMax);
		if (s < horizPadding) 	s = horizPadding;

		return Math.max( s, 1);

	}
	
	/**
	 * Scales each 0–255 channel to 0–1 and makes the color opaque: (255, 128, 0) gives (1.0, about
	 * 0.502, 0.0, 1.0).
	 */
	private ColorRGBA sysToRGBA(  Color jc ) {
		
		return new ColorRGBA( jc.getRed()/255f, jc.getGreen()/255f, jc.getBlue()/255f, 1f  );
		
	}

	/**
	* Load this scene with data from a GridModel. This method reads the supplied
	* GridModel data and loads the scene appropriately.
	* @param data The GridModel to display.
	*
	*/
	public void load( GridModel data )
	{

		// A null model leaves the current scene untouched, which is what the reload setters hit
		// before any model has been loaded.
		if (data == null) return;

		hasSurface = data.hasValidSurface();
		hasVenue = data.hasVenue();
		hasSky = data.hasSky();

		ColorRGBA majorColor, minorColor, mediumColor, minimalColor;
		majorColor = minorColor = mediumColor = minimalColor = ColorRGBA.White;
		
		ColorRGBA markerColor = null;

		int vertHorzSelector = AxisTick.VERTICAL;

		clearSegments();

		for (int iLine = 0; iLine < data.size(); iLine++) {

			String line = (String)data.elementAt(iLine);
			
			if ( line.startsWith( "PSPL" ) ) { 
				
				// When a PSPL line exists, its color replaces all four tick colors, and the
				// non-null markerColor makes the second pass ignore MAJC, MINC and HASH lines. The
				// first pass finishes before the second starts, so this holds wherever the PSPL
				// line sits in the model.
				markerColor = sysToRGBA( GridModel.getColor( line, 1 ));
				majorColor = markerColor;
				minorColor = markerColor;
				mediumColor = markerColor;
				minimalColor = markerColor;
				
			}
			
			if ( line.startsWith( "PSPC" ) ) { 
				
				sysToRGBA( GridModel.getColor( line, 1 ));				
				
			}

			if ( line.startsWith( "STND" ) ) { 
				
				sysToRGBA( GridModel.getColor( line, 1 ));				
				
			}
}

		// build grid with line segments
		for (int iLine = 0; iLine < data.size(); iLine++) {

			String line = (String)data.elementAt(iLine);

			// set global variables for grid

			if ( line.startsWith( "GRID" ) )  { }

			if ( line.startsWith( "BORD" ) ) {

				horizTrackMin = GridModel.getFloatField(line, 1);
				horizTrackMax = GridModel.getFloatField(line, 2);
				vertTrackMax = GridModel.getFloatField(line, 3);
				horizPadding = GridModel.getFloatField(line, 4);

				// Recomputed after each BORD line, so the last BORD line wins.
				segmentLength = getDominantScale();

			}

			if ( line.startsWith( "UNIT" ) ) 		unitType = GridModel.getIntField(line, 2);

			if ( line.startsWith( "MAJC" ) )	if (markerColor == null) majorColor = sysToRGBA( GridModel.getColor(line, 1) );
			if ( line.startsWith( "MINC" ) )	if (markerColor == null) minorColor = sysToRGBA( GridModel.getColor(line, 1) );
			if ( line.startsWith( "HASH" ) )	if (markerColor == null) mediumColor = sysToRGBA( GridModel.getColor(line, 1) );

			// position marker information
			if ( line.startsWith( "MARK" ) ) {

				markerX = GridModel.getFloatField(line, 1);
				markerY = GridModel.getFloatField(line, 2);
				markerZ = GridModel.getFloatField(line, 3);

				BoardOverlay.setLabelSize( Float.valueOf(markerZ).floatValue() );

				if (markerColor == null) sysToRGBA( GridModel.getColor(line, 4) );
				// The field-of-view height defaults to the marker's Y. A MRK2 line later in the
				// model overrides it, but a MRK2 line earlier in the model is overwritten here.
				markerFovZ = markerY;

			}

			if ( line.startsWith( "MRK2" ) ) {

				markerFovZ = GridModel.getFloatField(line, 1);
				pointColorStrong = GridModel.getField(line, 2).startsWith("1");

			}

			// tick marks are left out while the surface is shown
			if (hasSurface && showLabels) continue;

			// Any line with a VT or HZ prefix is a tick. The four-letter prefix then picks which
			// kind of overlay is built, and a prefix that matches none of the kinds below builds
			// nothing.
			if ( line.startsWith( "VT" ) |
			line.startsWith( "HZ" ) ) {

				// position of the tick along its axis
				float s1 = GridModel.getFloatField(line, 1);

				// the line prefix selects the axis
				if ( line.startsWith("VT" ) ) vertHorzSelector = AxisTick.VERTICAL;
				if ( line.startsWith("HZ") ) vertHorzSelector = AxisTick.HORIZONTAL;

				if ( line.startsWith( "VTMJ" ) | line.startsWith( "HZMJ" ) ) {

					// make label as a String
					boolean drawNumber = GridModel.getField(line, 2).startsWith("0")?false:true;
					String legendText = GridModel.getField(line, 3);

					// A single backtick stands for an empty legend, which sends the label down the
					// computed-distance path.
					if (legendText.equalsIgnoreCase("`")) legendText = "";
					String displayText = "";

					if (legendText.length() > 0) {

						displayText = legendText;

					} else {
						
						// find range for distance label
						if (unitType == 0) {
							
							// With unit type 0 the label counts distance back from a board edge:
							// vertical ticks from vertTrackMax, negative horizontal ticks from
							// horizTrackMax, and other horizontal ticks from horizPadding. With
							// vertTrackMax 10, a vertical tick at 3 gives "7.0".
							float withUnits = GridModel.getFloatField(line, 1);
							if (vertHorzSelector == AxisTick.VERTICAL) {
								displayText = Float.toString(Math.abs( vertTrackMax ) - Math.abs( withUnits ) );
							} else {
								if (withUnits < 0) {
									displayText = Float.toString(Math.abs( horizTrackMax ) - Math.abs( withUnits ) );
								} else {
									displayText = Float.toString(Math.abs( horizPadding ) - Math.abs( withUnits ) );
								}
							}
						} else {
							// Other unit types label the tick with its own absolute position, so
							// -4 gives "4.0".
							displayText = Float.toString(Math.abs( GridModel.getFloatField(line, 1) ));
						}
						// "7.0" becomes "7", and a tick right at the edge gives "0.0", then "0",
						// then "G".
						if ( displayText.endsWith(".0") ) displayText = displayText.substring(0, displayText.length() - 2);
						if ( displayText.equals("0") ) displayText = "G";

			}

					addSegment( new BoardOverlay(this, vertHorzSelector, AxisTick.TICK, majorColor, s1, displayText, drawNumber) );


				}

				// Minor ticks are built only while setWide has turned fallbackCanvas on; the same
				// holds for the medium ticks below.
				if (
					( line.startsWith( "VTMN" ) | line.startsWith( "HZMN" ) )
					&& fallbackCanvas
				) {

					addSegment( new BoardOverlay(this,vertHorzSelector, AxisTick.MAJOR_TICK, minorColor, s1) );

				}

				if (line.startsWith( "VTHS" ) | line.startsWith( "HZHS" ) ) {

					addSegment( new BoardOverlay(this, vertHorzSelector, AxisTick.GRID, mediumColor, s1) );

				}

				if (
					( line.startsWith( "VTHM" ) |	line.startsWith( "HZHM" ) )
						&& fallbackCanvas
				) {

					addSegment( new BoardOverlay(this, vertHorzSelector, AxisTick.MEDIUM_TICK, mediumColor, s1) );

				}

				if (line.startsWith( "VTTK" ) | line.startsWith( "HZTK" ) ) {

					addSegment( new BoardOverlay(this,vertHorzSelector, AxisTick.FRAME, mediumColor, s1) );

				}

			}

		}

		// Kept so that layout and the setters can rebuild from the same model.
		trackData = data;
		// With min -3, max 5, vert 4 and padding 2, the totals are 7 vertical units and 7
		// horizontal units.
		totalVertUnits = Math.abs(vertTrackMax) + Math.abs(horizTrackMin);
		totalHorizUnits = Math.abs(horizTrackMax) + Math.abs(horizPadding);
		
		// set background
		app.setGround( data.getGround() );
		if ( data.hasCover() ) {
			app.setCover( data.getCover() );
		} else {
			app.clearCover();
		}
		
		
		
		// The surface shows only when labels are on, the same pairing that skips the tick lines
		// above.
		if (showLabels && hasSurface) {
			app.setSurface( data.getSurface() );
		} else {
			app.clearSurface();
		}
		
		// setEnabled(false) clears the venue even when the model has one.
		if (hasVenue && isEnabled) {
			app.setVenue( data.getVenue() );
			
		} else {
			app.clearVenue();
		}
		
		
		if (hasSky) {
			app.setSky( data.getSky(), true );
		} else {
			app.resetSky( true );
		}

	}

	/**
	 * Converts the marker and board extents from model units to pixels using the view's per-unit
	 * scale and origin, then reloads. For example, markerX 2 at 1.5 pixels per unit gives
	 * round(3.0) = 3.
	 */
	void layout() {

		scaledMarkerX = Math.round( markerX  * settings.pixelsPerUnitX);
		scaledMarkerY = Math.round( markerY  * settings.pixelsPerUnitY);
		scaledMarkerZ = Math.round( markerFovZ  * settings.pixelsPerUnitY);

		originX = settings.originX + Math.round( vertTrackMax * settings.pixelsPerUnitX );
		pointSize = settings.originX + Math.round( horizTrackMin * settings.pixelsPerUnitX );
		pointHeightA = settings.originY + Math.round( horizTrackMax * settings.pixelsPerUnitY );
		pointHeightB = settings.originY + Math.round( horizPadding * settings.pixelsPerUnitY );

		load( trackData );

	}

	float scale( float x ) {

		return x;

	}

	/**
	 * Throws if i is outside 0 to getSegmentCount() - 1, as Vector.elementAt does.
	 */
	BoardOverlay getSegment( int  i ) {

		return (BoardOverlay)segments.elementAt(i);

	}

	int getSegmentCount() {

		return segments.size();

	}
	
	
	AssetManager getAssetManager() {
		
		return app.getAssetManager(); 
	}

	public void setEnabled(boolean enabled) {
		
		// Setting the same value again skips the reload, so segments are not rebuilt for nothing.
		if ( isEnabled == enabled) return;
				
		isEnabled = enabled;
		load( trackData );
		
	}

	/**
	 * Reports whether the last loaded model had a venue, whether or not that venue is shown.
	 */
	public boolean isSubtitle() {
		
		return hasVenue;
	}

	public void setLabelsOn(boolean showLabels) {
		
		if ( this.showLabels == showLabels) return;
				
		this.showLabels = showLabels;
		load( trackData );
		
	}

	public boolean isTitle() {

		return hasSurface;
	}

	public boolean isFooter() {

		return hasSky;
	}
	
	/**
	 * Set by setWide and read by load to decide whether minor and medium ticks are built.
	 */
	boolean fallbackCanvas = false;
	public void setWide(boolean fallbackCanvas) {
		
		if (this.fallbackCanvas == fallbackCanvas) return;
				
		this.fallbackCanvas = fallbackCanvas;
		load( trackData );
		
	}
}
