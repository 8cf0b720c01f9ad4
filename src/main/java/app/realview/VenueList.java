/*
 * Holds the venues read from a profile, one VenueAsset per section whose name has the vnu
 * extension, and remembers the one named Default.vnu in any letter case. Sections that fail to
 * load are printed and skipped, so the list may be shorter than the number of matching sections.
 */
package app.realview;

import app.license.FileUtil;
import app.license.IniFile;

import java.util.Iterator;
import java.util.Vector;

public class VenueList extends Vector<VenueAsset> {
	
	private RealViewApp app;
	private VenueAsset defaultVenue = null;
	
	public VenueList( RealViewApp	app ) {
		this.app = app;
	}
	
	void loadVenues( IniFile 			profile ) {
		
		removeAllElements();
		
		for (String assetName : profile.sectionNames() ) {
			
			if ( FileUtil.hasExtension(assetName, "vnu") ) {
			
				try {
					
					VenueAsset venueAsset = new VenueAsset( app, profile, assetName );
					add( venueAsset );
					if (assetName.equalsIgnoreCase("Default.vnu") ) defaultVenue = venueAsset;

				} catch (Exception e) {
					System.out.println( "Problem loading RVVenue: " + assetName );
					e.printStackTrace();
				} 
			}			
		}
	}
	
	/**
	 * Searches the list in order and returns the first venue that matches the ID, or null when
	 * none does.
	 */
	public VenueAsset findVenue( int venueID ) {
		
		Iterator iterator = iterator();
		while (iterator.hasNext()) {
			VenueAsset thisVenue = (VenueAsset)iterator.next();
			if ( thisVenue.matchesId( venueID ) ) return thisVenue;
		}

		return null;

	}
	
	public VenueAsset getDefaultVenue() {
		return defaultVenue;
	}
}
