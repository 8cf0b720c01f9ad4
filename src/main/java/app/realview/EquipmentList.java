package app.realview;

import app.curve.PerformerVisuals;
import app.license.FileUtil;
import app.license.IniFile;

import java.util.Iterator;
import java.util.Vector;

//---------------------------------------------------------------------------------------------
//*
//* EquipmentList.java - create list of equipment with equipment loaded from path
//*

public class EquipmentList extends Vector{
	//------------------------------------------------------------------------------------------
	//* 
	//* Instance Data
	//*
	RealViewApp app;
	
	//------------------------------------------------------------------------------------------
	//*
	//* Constructors
	//*
	
	//*	EquipmentList
	//*********************************************************************************************
	public EquipmentList(RealViewApp realViewApp) { //create list of equipment
		this.app=realViewApp;
	}
	
	//*
	//* load
	//************************************************************************************************
	//load equipment from the "eqp" sections of the ini file
	void load(IniFile iniFile) {
		// Reloading replaces the whole list rather than appending.
		removeAllElements();
		String[] sectionNames=iniFile.sectionNames();
		for(String sectionName:sectionNames) {
			if(FileUtil.hasExtension(sectionName,"eqp")) {
				try{
					// A failing section is logged and skipped so the rest still load.
					add(new Equipment(this,iniFile,sectionName));
				}catch(Exception exception){
					exception.printStackTrace();
				}
			}
		}
	}
	
	//*
	//* applyTextures
	//************************************************************************************************
	/**
	 * @param texturePathPrefix Prefixes to try
	 * @param texDict Texture Dictionary to search
	 * @param equipTexList Defaults for models
	 */
	// for each equipment applying textures to equipment by prefixes, texDict, equipTexList
	void applyTextures(Vector texturePathPrefix,TextureList texDict,
			TextureList equipTexList) {
		for(Equipment equipment:(Iterable<Equipment>)this) {
			equipment.applyTextures(
				texturePathPrefix,texDict,equipTexList);
		}
	}

	//* getLabel
	//************************************************************************************************
	String getLabel(Equipment equipModel,int index) { //get label of animation
		String result;
		if(equipModel==null) {
			result="";
		}else{
			String path=equipModel.getPathPrefix();
			String animName=PerformerVisuals.moveFileName(index);
			// Builds the same prefixed key that getAnimationLength looks up.
			result=path+animName;
		}
		return result;
	}
	
	//*	findById
	//************************************************************************************************
	//search for equipment by its id
	public Equipment findById(int id) {
		for (Iterator iter = iterator(); iter.hasNext();) {
			Equipment item = (Equipment) iter.next();
			// Returns the first match; duplicate IDs hide later entries.
			if (item.matchesId(id))
				return(item);
		}
		return null;
	}

	//* findByGroup
	//************************************************************************************************
	//search list of equipment by its group
	public Equipment[] findByGroup(int group) { //return all equipment in group
		Vector matches=new Vector();
		for(Equipment item:(Iterable<Equipment>)this) {
			if (item.getInfo().group==group)
				matches.add(item);
		}
		Equipment[] result=new Equipment[matches.size()];
		matches.copyInto(result);
		return(result);
	}

	// texture entries of the equipment in a group
	public TextureList getTextures(int group) {
		TextureList list=new TextureList();
		list.mergeProps(findByGroup(group));
		return list;
	}

	public float getValue(int itemID,String path)
	{
		return(getValue(findById(itemID),path));
	}

	//* getValue
	//************************************************************************************************
	//get length of animation from id of equipment and the equipment of the animation 
	public float getValue(Equipment item,String path) {
		// A missing item gives -1, the same as an unknown animation.
		return (item==null) ? -1 : item.getAnimationLength(path);
	}
	
	//* hasValue
	//************************************************************************************************
	//check for the animation matching the id of equipment
	public boolean hasValue(int itemID,int animationIdx) {
		boolean result=false;
		// ID 0 is treated as no equipment and always yields false.
		if (itemID!=0) {
			Equipment item=findById(itemID);
			result=(item!=null)&&(getValue(item,
					PerformerVisuals.moveFileName(animationIdx))!=-1);
		}
		return result;		
	}

}
//*
//* end of EquipmentList.java
//*
//-----------------------------------------------------------------------------------------------
