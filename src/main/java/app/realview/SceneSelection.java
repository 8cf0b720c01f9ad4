/*
 * Holds a scene choice made of surface, ground, sky id and venue id. It compares two choices field
 * by field and formats one as text, looking up venue and sky titles through the host.
 */
package app.realview;

import app.license.FileUtil;

//------------------------------------------------------------------------------------------------
//* 
//* SceneSelection.java
//*
public class SceneSelection {
	private RealViewApp host;
	public String surface;
	public String ground;
	public int skyId;
	public int venueId;

	//------------------------------------------------------------------------------------------
	//*
	//* Constructors
	//*
	
	//* Scene Selection Constructor
	//***********************************************************************************************
	public SceneSelection(RealViewApp host) {
		this.host=host;
		reset();
	}

	//*
	//* Scene Selection Methods
	//***********************************************************************************************
	public void reset() {
		// Null strings and -1 ids are the cleared state, and the constructor sets it too.
		surface=null;
		ground=null;
		skyId=-1;
		venueId=-1;
	}

	public boolean equalsSelection(SceneSelection other) { //checking for selection of scene
		if(other.surface==null){
			if(surface!=null) return false;
		}else{
			// Strings compare ignoring case, and null matches only null: Grass.png equals
			// GRASS.PNG, but a null surface never equals a set one. The other selection must not
			// be null.
			if(!other.surface.equalsIgnoreCase(surface)) return false;
		}
		// Check ground
		if(other.ground==null){
			if(ground!=null) return false;
		}else{
			if(!other.ground.equalsIgnoreCase(ground)) return false;	
		}
		// Check sky id
		if(other.skyId!=skyId) return false;
		// Check venue
		if(other.venueId!=venueId) return false;
		return true;
	}

	public RealViewApp getHost() {
		return host;
	}
	
	/**
	 * Null and the zero-length string both count as blank, and either one prints a No line.
	 */
	private boolean isBlank(String string) {//detects whether the string is null or empty
		return((string==null)?true:string.length()==0);
	}
	
	//* toString
	//*********************************************************************************************
	public String toString() { //override toString to string out the result of scene selection
		// Produces four lines, each starting with five spaces and ending in a newline. A venue or
		// sky id with no match prints No Venue or No Sky, and a blank ground or surface prints No
		// Ground or No Surface.
		StringBuffer buffer=new StringBuffer();
		buffer.append("     Venue: ");
		VenueAsset venue=host.getVenues().findVenue(venueId);
		if(venue==null) {
			buffer.append("No Venue");
		}else{
			buffer.append(venue.getTitle());
		}
		buffer.append('\n');
		buffer.append("     Sky: ");
		AssetInfo skyInfo=host.getSkies().findSky(skyId);
		if(skyInfo==null) {
			buffer.append("No Sky");
		}else{
			buffer.append(skyInfo.getTitle());
		}
		buffer.append('\n');
		buffer.append("     Ground: ");
		if(isBlank(ground)) {
			buffer.append("No Ground");
		}else{
			buffer.append(FileUtil.displayNameOf(ground));
		}
		buffer.append('\n');
		buffer.append("     Surface: ");
		if(isBlank(surface)) {
			buffer.append("No Surface");
		}else{
			buffer.append(FileUtil.displayNameOf(surface));
		}
		buffer.append('\n');
		return(buffer.toString());
	}
}

//*
//* End of SceneSelection.java
//*
//------------------------------------------------------------------------------------------------
