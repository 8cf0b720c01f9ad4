package app.realview;

import app.license.FileUtil;
import app.license.IniFile;

import com.jme3.animation.AnimControl;
import com.jme3.asset.AssetManager;
import com.jme3.asset.TextureKey;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

//----------------------------------------------------------------------------------------------
//*
//* Equipment.java - for get equipment from path and importing corresponding materails, textures 
//* to equipment loaded from path to make equipment looks more useful 
//*

public class Equipment {
	//----------------------------------------------------------------------------------------
	//*
	//* Instance data
	//*
	private EquipmentList list;
	/**
	 * Built before loading because loadEquipment reads every path and transform from it.
	 */
	private EquipmentInfo info;
	private Spatial spatial=null;
	private Material material;
	private TextureKey textureKey;
	private Texture texture;
	/**
	 * Animation name mapped to its length as a Float, filled in while loading.
	 */
	private Hashtable animationLengths=new Hashtable();
	
	//----------------------------------------------------------------------------------------
	//*
	//* Constructors
	//*

	//* Equipment
	//********************************************************************************************
	public Equipment(EquipmentList list, IniFile iniFile,
			String sectionName) throws Exception {
		this.list=list;
		info=new EquipmentInfo(this,iniFile,sectionName);
		loadEquipment();
	}

	//----------------------------------------------------------------------------------------
	//*
	//* Model loading
	//*
	
	
	//* loadEquipment
	//********************************************************************************************
	private void loadEquipment() throws Exception {
		// With no Path the equipment is kept but spatial stays null; isLoaded reports this.
		if(info.path==null){
			return;
		}
		AssetManager assetManager=list.app.getAssetManager();
		spatial=assetManager.loadModel(info.path);
		spatial.setLocalTranslation(info.translation);
		spatial.rotate(info.rotation.x, info.rotation.y, info.rotation.z);
		spatial.scale(info.scale.x, info.scale.y, info.scale.z);

		material=assetManager.loadMaterial(info.materialPath);
		material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
		// The false argument loads the texture without flipping it.
		textureKey=new TextureKey(info.texturePath,false);
		texture=assetManager.loadTexture(textureKey);
		material.setTexture("DiffuseMap", texture);
		spatial.setQueueBucket(RenderQueue.Bucket.Transparent);
		spatial.setMaterial(material);
		spatial.setShadowMode(RenderQueue.ShadowMode.Cast);		
		/* Create list of animation lengths for each animation */
	    AnimControl ctl=spatial.getControl(AnimControl.class);
	    if(ctl!=null){
	    Collection<String> animNames = ctl.getAnimationNames();
	    for (String temp:animNames) {
	    	animationLengths.put(temp,new Float(ctl.getAnimationLength(temp)));
	    }
	    }				
	}
	
	//----------------------------------------------------------------------------------------
	//*
	//* load and get Equipment from specific path to scene
	//*

	boolean isLoaded() {
		if(spatial!=null){
			return true;
		}
		return false;
	}

	Spatial getSpatial() {
		// Each caller gets its own clone, so the loaded spatial is only a template.
		return list.app.cloneSpatial(spatial);
	}

	public boolean matchesId(int id) {
		if(info.id==id){
			return true;
		}
		return false;
	}

	public int getId() {
		return info.id;
	}

	public boolean matchesGroup(int group) {
		if(info.group==group){
			return true;
		}
		return false;
	}

	public int getGroup() {
		return info.group;
	}

	String getConnectingBodyPart() {
		return info.connectingBodyPart;
	}

	String getConnectingBodyPart2() {
		return info.connectingBodyPart2;
	}

	public EquipmentInfo getInfo() {
		return info;
	}

	public boolean matchesTitle(String desiredTitle) {
		// Throws when title is null, though the ini read defaults it to Untitled.
		return(info.title.equals(desiredTitle));
	}

	public String getTitle() {
		return info.title;
	}

	
	//String getPathPrefix
	//********************************************************************************************
	//Get the path prefix of animation for equipment
	String getPathPrefix() {
		// With prefix "bat" and path "swing", the key becomes "bat.swing"; with no prefix it is
		// just "swing".
		String prefix = info.animationPrefix;
		if(prefix==null) {
			prefix="";
		}else{
			prefix=prefix+".";
		}
		return prefix;
	}

	// load the texture and set it on the material; false if it can't be loaded
	private boolean tryLoadTexture(String texturePath) {
		boolean result=false;
		if(texturePath==null) {
			return(result);
		}
		// Any load failure is swallowed and reported as false so the caller can try the next
		// source.
		try {
			Texture newTexture=list.app.getAssetManager().
				loadTexture(new TextureKey(texturePath,false));	
			material.setTexture("DiffuseMap", newTexture);
			result=true;
		} catch (Exception exception) {
		}
		return(result);
	}
	
	//*
	//* applyTextures 
	//************************************************************************************************	
	/** 
	 * Apply textures to equipment
	 * @param texturePathPrefixes - list of path prefixes to try
	 * @param texDict Texture Dictionary to search
	 * @param equipTexList Defaults for models
	 */ 
	void applyTextures(Vector texturePathPrefixes,TextureList texDict,
			TextureList equipTexList) {
		TextureMapInfo map=texDict.findByModelId(info.id);
		TextureMapInfo defaultMap=equipTexList.findByModelId(info.id);
		boolean updated=false;
		// Based on prefixes and if there's a filename specified in map then look for
		// file and try to load the texture
		if(map!=null){
			// An entry with no file name falls back to the equipment default map.
			if(!map.hasFileName()&&(defaultMap!=null)) {
				map=defaultMap;
			}
			// Stops at the first prefix that loads; an empty prefix means the map's stored full
			// path.
			for(int i=0;i<texturePathPrefixes.size()&&!updated;i++){
				String prefix=(String)texturePathPrefixes.elementAt(i);
				String texFilePath;
				if("".equals(prefix)) {
					texFilePath=map.getFullFilePath();
				}else{
					texFilePath=prefix+map.getFileName();
				}
				if(FileUtil.fileExists(texFilePath)) {
					// register that directory with the asset manager
					String path=FileUtil.toPath(prefix);
					// The directory is queued with the asset manager before loading from it.
					list.app.queueLoad(path);
					// try to load
					String loadPath=FileUtil.texturePathOf(texFilePath);
					if(tryLoadTexture(loadPath)) {
						// Stores the resolved path on the map so later lookups skip the prefix
						// search.
						map.setFullFilePath(texFilePath);	// Just in case it was prefix based
						updated=true;
					}
				}
			}			
		}
		// If no prefix loaded, the configured texture path is tried; the spatial is updated only
		// when some texture loaded.
		if(updated||tryLoadTexture(info.texturePath)) {
			// Sync up spatial to material
			spatial.setMaterial(material);
		}
	}		
	
	//* getAnimationLength
	//************************************************************************************************
	//get length of animation in equipment for path
	public float getAnimationLength(String path) {
		String animPath=getPathPrefix()+path;
		Float length=(Float)animationLengths.get(animPath);
		// -1 signals an unknown animation; callers test for exactly -1.
		return (length==null)?-1:length.floatValue();
	}
	
	//* toString
	//************************************************************************************************
	//override toString to return title of equipment
	public String toString() {
		return getTitle();
	}
	
}
//*
//* end of Equipment.java
//*
//-------------------------------------------------------------------------------------------------
