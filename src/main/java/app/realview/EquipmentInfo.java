/*
 * Reads one ini section describing a piece of equipment into package-visible fields that Equipment
 * uses to load and place its model. The constructor rejects a section without an ID and otherwise
 * fills each field from its key or a default.
 */
package app.realview;

import app.license.IniFile;

import com.jme3.math.Vector3f;

//-------------------------------------------------------------------------------------------------
//*
//* EquipmentInfo.java
//*

public class EquipmentInfo {
	/**
	 * Back-reference to the owning Equipment, which builds this object in its own constructor.
	 */
	Equipment equipment;
	int id;
	int group;
	String title;
	String description;
	String vendor;
	String vendorUrl;
	String path;
	Vector3f translation;
	Vector3f rotation;
	Vector3f scale;
	String connectingBodyPart;
	String connectingBodyPart2;		// Used just in case their are 2 bones
	String materialPath;
	String texturePath;
	String animationPrefix;

	//--------------------------------------------------------------------------------------------
	//*
	//* Constructors
	//*

	//* EquipmentInfo
	//***********************************************************************************************
	public EquipmentInfo(Equipment equipment,IniFile iniFile,
			String sectionName) throws Exception {
		this.equipment=equipment;
		// -1 marks a missing ID, so a section that sets ID to -1 is rejected the same way as one
		// without the key.
		id=iniFile.getInt(sectionName,"ID",-1);
		if(id==-1){
			throw new Exception("Informaion in realViewAsset.ini "+
					"for "+sectionName+" not found.");
		}
		group=iniFile.getInt(sectionName,"Group",-1);
		// Title falls back to Untitled, and Description and Vendor to empty text. VendorURL and
		// every key read below default to null, so readers of those fields must expect null.
		title=iniFile.getRaw(sectionName,"Title","Untitled");
		description=iniFile.getRaw(sectionName,"Description","");
		vendor=iniFile.getRaw(sectionName,"Vendor","");
		vendorUrl=iniFile.getRaw(sectionName,"VendorURL",null); 
		path=iniFile.getRaw(sectionName,"Path",null);
		translation=iniFile.getVector3f(sectionName,"Translation",(Vector3f)null);
		rotation=iniFile.getVector3f(sectionName,"Rotation",(Vector3f)null);
		scale=iniFile.getVector3f(sectionName,"Scale",(Vector3f)null);
		connectingBodyPart=iniFile.getRaw(sectionName,"ConnectingBodyPart",null);
		connectingBodyPart2=iniFile.getRaw(sectionName,"ConnectingBodyPart2",null);
		materialPath=iniFile.getRaw(sectionName,"MaterialPath",null);
		texturePath=iniFile.getRaw(sectionName,"TexturePath",null);
		animationPrefix=iniFile.getRaw(sectionName,"animationPrefix",null);
	}
	//------------------------------------------------------------------------------------------
	//*
	//* get object in EquipmentInfo for other class to use
	//*

	//* hasMaterial
	//*********************************************************************************************
	//check whether the material for equipment exist or not
	boolean hasMaterial() {
		// Only null counts as no material, so an empty MaterialPath still returns true.
		if(materialPath!=null)
			return true;
		return false;
	}

	public String getTitle() {
		return title;
	}

	public String getVendor() {
		return vendor;
	}

	public boolean hasVendorUrl(){//* check whether a vendorUrl is set
		// As with hasMaterial, an empty VendorURL still counts as set.
		if (vendorUrl!=null)
			return true;
		return false;
	}	
	public String getVendorUrl() {
		return vendorUrl;
	}

	public String getDescription() {
		return description;
	}	
}
//*
//* end of EquipmentInfo.java
//*
//----------------------------------------------------------------------------------------------
