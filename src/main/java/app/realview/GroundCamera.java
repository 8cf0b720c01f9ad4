/*
 * A ViewCamera that takes its title from a string resource and turns on showDetails; CameraList
 * sets its distances and rotations after building it.
 */
package app.realview;

import app.format.StringResources;

import com.jme3.renderer.Camera;
import com.jme3.scene.Spatial;

//------------------------------------------------------------------------------------------------
//*
//* GroundCamera.java
//*
public class GroundCamera extends ViewCamera {
	//--------------------------------------------------------------------------------------------
	//*
	//* Constructors
	//*

	//* GroundCamera
	//***********************************************************************************************
	public GroundCamera(RealViewApp realViewApp, Camera camera, Spatial worldSpatial) {
		super(realViewApp, camera, worldSpatial, StringResources.getString("realView.RVGroundCamera.0"));
		// This inherited flag is set after super returns, so the base constructor runs before it
		// is switched on.
		showDetails = true;
	}
}

//*
//* End of GroundCamera.java
//*
//------------------------------------------------------------------------------------------------
