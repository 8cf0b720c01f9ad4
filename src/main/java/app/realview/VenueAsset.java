/*
 * Builds a venue from one ini section: id, title, asset paths, transform, four stadium light
 * positions with their aim points, spotlight range and angles, an optional press box camera state,
 * and a list of extension venues. Extensions are other section names, each built by this same
 * constructor, so they nest and each loads its own model. The model is loaded last, and any
 * failure throws out of construction. The one-argument constructor leaves every field at its
 * default.
 */
package app.realview;

import app.license.IniFile;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;

import java.util.Vector;

//------------------------------------------------------------------------------------------------
//*
//* VenueAsset.java - importing venue from path, reading spotlight settings and
//* the press box camera position
//*

public class VenueAsset {
	//--------------------------------------------------------------------------------------------
	//*
	//* Instance data
	//*
	private RealViewApp app;
	/**
	 * With the one-argument constructor, id and the paths keep their Java defaults (0 and null),
	 * so hasNoPath returns true and getModel returns null.
	 */
	private int id;
	private String title;
	private String modelPath = null;
	private String materialPath;
	private String texturePath;
	private Spatial model;
	private Vector3f translation;
	private Vector3f rotation;
	private Vector3f scale;
	private Vector3f stadiumLight1;
	private Vector3f stadiumLight2;
	private Vector3f stadiumLight3;
	private Vector3f stadiumLight4;
	private Vector3f stadiumLight1Point;
	private Vector3f stadiumLight2Point;
	private Vector3f stadiumLight3Point;
	private Vector3f stadiumLight4Point;
	private float spotRange;
	private float spotInnerAngle;
	private float spotOuterAngle;
	/**
	 * pressBox stays null unless the section has a PressBoxPosition. The extensions list only ever
	 * receives VenueAsset objects.
	 */
	private CameraState pressBox=null;
	private Vector extensions=new Vector();

	//--------------------------------------------------------------------------------------------
	//* 
	//* Constructors
	// 
	//* VenueAsset
	//************************************************************************************************	
	public VenueAsset(RealViewApp realViewApp) {
		this.app=realViewApp;
	}

	//* VenueAsset
	//************************************************************************************************
	// looking for a venue in realViewAsset.ini and importing that venue from path
	// also read spotlight settings for the venue
	// also set pressBox for camera view
	public VenueAsset(RealViewApp realViewApp, IniFile iniFile, String sectionName)
			throws Exception {	
		app=realViewApp;
		id = iniFile.getInt(sectionName, "ID", -1);

		// didn't find venue, so throw an exception
		if (id==-1) {
			// -1 is the default for a missing ID, so an explicit ID of -1 is rejected too.
			throw new Exception("Information in realViewAsset.ini for "+
					sectionName+" not found.");
		}

		title=iniFile.getRaw(sectionName, "Title", "Untitled");
		modelPath = iniFile.getRaw(sectionName, "Path", null);
		materialPath = iniFile.getRaw(sectionName, "MaterialPath", null);
		texturePath = iniFile.getRaw(sectionName, "TexturePath", null);
		translation = iniFile.getVector3f(sectionName, "Translation", 
				(Vector3f)null);
		rotation = iniFile.getVector3f(sectionName, "Rotation", (Vector3f)null);
		scale = iniFile.getVector3f(sectionName, "Scale", (Vector3f)null);
		stadiumLight1 = iniFile.getVector3f(sectionName, "StadiumLight1",
				(Vector3f)null);
		stadiumLight2 = iniFile.getVector3f(sectionName, "StadiumLight2",
				(Vector3f)null);
		stadiumLight3 = iniFile.getVector3f(sectionName, "StadiumLight3",
				(Vector3f)null);
		stadiumLight4 = iniFile.getVector3f(sectionName, "StadiumLight4",
				(Vector3f)null);
		stadiumLight1Point = iniFile.getVector3f(sectionName, 
				"StadiumLight1Point", (Vector3f)null);
		stadiumLight2Point = iniFile.getVector3f(sectionName, 
				"StadiumLight2Point", (Vector3f)null);
		stadiumLight3Point = iniFile.getVector3f(sectionName, 
				"StadiumLight3Point", (Vector3f)null);
		stadiumLight4Point = iniFile.getVector3f(sectionName, 
				"StadiumLight4Point", (Vector3f)null);

		// read in spot values if in ini or default
		spotRange = iniFile.getFloat(sectionName, "SpotRange", 150f);
		// When the keys are absent, the spot values fall back to a range of 150 and inner and
		// outer angles of 20 and 50.
		spotInnerAngle = iniFile.getFloat(sectionName, "SpotInnerAngle", 20f);
		spotOuterAngle = iniFile.getFloat(sectionName, "SpotOuterAngle", 50f);
		Vector3f pressBoxPosition=iniFile.getVector3f(sectionName, "PressBoxPosition", 
				(Vector3f)null);
		if (pressBoxPosition!=null) {
			pressBox=new CameraState(pressBoxPosition);
		}
		String[] extensionArray=iniFile.getStringArray(sectionName, "Extensions");
		// Each extension name is read as its own section and built recursively with this
		// constructor. An exception from any of them aborts this venue as well.
		for (String name : extensionArray) {
			extensions.add(new VenueAsset(app,iniFile,name));
		}
		// load the model
		loadModel();
	}

	//--------------------------------------------------------------------------------------------
	//*
	//* Model loading
	//*

	//* loadModel
	//************************************************************************************************
	//use jmeassetmanager to import venue from specific path
	private void loadModel() throws Exception {
		// A missing or empty Path leaves model null and skips all loading.
		if (modelPath == null) {
			return;
		}
		
		if(modelPath.length()==0){
			return;
		}
		AssetManager assetManager = app.getAssetManager();
		model = assetManager.loadModel(modelPath);
		model.setLocalTranslation(translation);
		// Rotation and Scale are dereferenced here, so a venue with a Path needs both in its
		// section.
		model.rotate(rotation.x, rotation.y,rotation.z);
		model.scale(scale.x, scale.y, scale.z);
		Material imported=assetManager.loadMaterial(materialPath);
		imported.getAdditionalRenderState().
			setBlendMode(RenderState.BlendMode.Alpha);
		Texture modelTx=assetManager.loadTexture(texturePath);
		imported.setTexture("DiffuseMap", modelTx);
		// Alpha blending plus the Transparent bucket let the texture's alpha show through. The
		// venue neither casts nor receives shadows.
		model.setQueueBucket(RenderQueue.Bucket.Transparent);
		model.setMaterial(imported);
		model.setShadowMode(RenderQueue.ShadowMode.Off);
	}
	
	
	//--------------------------------------------------------------------------------------------
	//*
	//* getting objects in VenueAsset for other class to use
	//*

	public String getTitle() {
		return title;
	}
	public Spatial getModel() {
		return model;
	}	
	public CameraState getPressBox() {
		return pressBox;
	}
	public VenueAsset[] getExtensions() {
		// Copies the list into a fresh array on each call, so callers can change the array without
		// touching the list; the venues themselves are shared.
		VenueAsset[] result=new VenueAsset[extensions.size()];
		extensions.copyInto(result);
		return(result);
	}
	public boolean matchesId(int id) {
		return(this.id==id);
	}
	public int getId() {
		return id;
	}
	public String toString() {
		return title;
	}
	public Vector3f getStadiumLight1() {
		return stadiumLight1;
	}
	public Vector3f getStadiumLight2() {
		return stadiumLight2;
	}
	public Vector3f getStadiumLight3() {
		return stadiumLight3;
	}
	public Vector3f getStadiumLight4() {
		return stadiumLight4;
	}
	public Vector3f getStadiumLight1Point() {
		return stadiumLight1Point;
	}
	public Vector3f getStadiumLight2Point() {
		return stadiumLight2Point;
	}
	public Vector3f getStadiumLight3Point() {
		return stadiumLight3Point;
	}
	public Vector3f getStadiumLight4Point() {
		return stadiumLight4Point;
	}
	public float getSpotRange() { 
		return spotRange; 
	}
	public float getSpotInnerAngle() { 
		return spotInnerAngle; 
	}
	public float getSpotOuterAngle() { 
		return spotOuterAngle; 
	}

	//* hasNoPath
	//************************************************************************************************
	//determine is the venue has path
	public boolean hasNoPath() {
		// True only when Path was absent. An empty Path gives false, even though loadModel then
		// leaves the model null.
		if(modelPath==null){
			return true;
		}
		return false;
	}
	
}
//*
//* End of VenueAsset.java
//*
//---------------------------------------------------------------------------------------------
