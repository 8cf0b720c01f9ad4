/*
 * Builds the scene's four view cameras (sky, ground, helmet and blimp), keeps them as an ordered
 * list, and passes per-frame work on to them. addCameras must run first. It turns the
 * application's own camera into the sky camera and clones that camera for the other three, and
 * every later method reads the four typed fields. List order decides which camera wins a cursor
 * hit test, and moveToFront changes that order. Performer labels take their rotation from the
 * first camera that sees the performer, and they show only near an active camera.
 */
package app.realview;

import app.format.StringResources;

import com.jme3.input.MouseInput;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.input.controls.Trigger;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Spatial;

import java.util.Iterator;
import java.util.Vector;

//---------------------------------------------------------------------------------------------
//*
//*	CameraList.java - creating camera lists and creating each types of camera
//*

public class CameraList extends Vector {
	//------------------------------------------------------------------------------------------
	//*
	//* Constants
	//*
	public static final float MAX_DISTANCE=150;
	/**
	 * NEAR_PLANE is the sky camera's minimum distance and the near clip plane of the ground and
	 * blimp frustums. MAX_DISTANCE is the sky camera's maximum distance.
	 */
	public static final float NEAR_PLANE=1;

	//------------------------------------------------------------------------------------------
	//*
	//* Instance data
	//*
	private RealViewApp app;
	/**
	 * The four typed fields are set by the add methods and stay null until addCameras runs.
	 * skyCamera must exist before the other three are built, because their add methods call its
	 * input methods.
	 */
	ViewCamera skyCamera;
	HelmetCamera helmetCamera;
	GroundCamera groundCamera;
	ViewCamera blimpCamera;

	//------------------------------------------------------------------------------------------
	//*
	//* Constructors
	//*
	
	//* CameraList
	//********************************************************************************************
	public CameraList(RealViewApp realViewApp){
		this.app=realViewApp;
	}
	
	//*	addSkyCamera
	//*********************************************************************************************
	private void addSkyCamera(Spatial worldSpatial) {
		//pick up original camera and do specific to sky camera
		Camera camera=app.getCamera();
		// The sky camera works on the application's own camera rather than a clone, so these
		// settings change the main view directly. The other add methods clone this already aimed
		// camera.
		camera.lookAt(camera.getLocation(),new Vector3f(0,0,0));
		camera.setName("Sky");
		// Both sides are cast to float so the ratio keeps its fraction: a 1280 by 720 window gives
		// 1.777..., where integer division would give 1.
		float aspect=(float)camera.getWidth()/(float)camera.getHeight();
		camera.setFrustumPerspective(45f,aspect,0.2f,1000f);
		skyCamera=new ViewCamera(app,camera,worldSpatial,
			StringResources.getString("realView.RVCameraList.1"));
		skyCamera.registerWithInput(app.getInputManager());
		// Zoom runs from NEAR_PLANE (1) to MAX_DISTANCE (150), and the default distance of 70 lies
		// inside that range.
		skyCamera.setMinDistance(NEAR_PLANE);
		skyCamera.setMaxDistance(MAX_DISTANCE);
		skyCamera.setMaxVerticalRotation(1.5697963f);
		skyCamera.setMinVerticalRotation(0.01f);
		skyCamera.setInvertVerticalAxis(true);
		skyCamera.setDefaultDistance(70);
		skyCamera.setLookAtOffset(new Vector3f(0,1.725f,0));
		skyCamera.setDefaultHorizontalRotation(1.5707964f);
		skyCamera.setDefaultVerticalRotation(0.7853982f);
		skyCamera.setToggleRotationTrigger(new Trigger[]{
				new MouseButtonTrigger(MouseInput.BUTTON_LEFT)});
		skyCamera.setZoomSensitivity(0.5f);
		skyCamera.storeState();
		// Because it is added first, the sky camera starts at index 0 and is the first camera
		// findCameraAtPoint tries.
		add(skyCamera);
	}

	//* addHelmetCamera
	//*********************************************************************************************
	private void addHelmetCamera(Spatial worldSpatial) {
		// A clone is used so the frustum, location and name set below do not alter the
		// application's camera, which the sky camera drives.
		Camera camera=app.getCamera().clone();
		float aspect=(float)camera.getWidth()/(float)camera.getHeight();
		camera.setFrustumPerspective(45f,aspect,0.2f,300);
		camera.setLocation(new Vector3f(0, 0, 10f));
		camera.setName("Helmet");
		camera.lookAt(camera.getLocation(), new Vector3f(0,0,0));
		// The sky camera's input mappings are dropped while the new camera is constructed and
		// registered again right after. This needs skyCamera to be built already, or it throws a
		// NullPointerException.
		skyCamera.deleteInputMappings();
		helmetCamera=new HelmetCamera(app,camera,worldSpatial);
		skyCamera.registerInput();
		helmetCamera.setLookAtOffset(new Vector3f(0f,1.89f, 0f));
		// Minimum, maximum and default distance are all 0, so the zoom range is pinned at zero
		// distance from the look-at point.
		helmetCamera.setMinDistance(0);
		helmetCamera.setMaxDistance(0);
		helmetCamera.setMaxVerticalRotation(1.5697963f);
		helmetCamera.setMinVerticalRotation(0.01f);
		helmetCamera.setDefaultDistance(0);
		helmetCamera.setDefaultHorizontalRotation(-1.5707964f);
		helmetCamera.setDefaultVerticalRotation(0.19634955f);
		helmetCamera.setTrailingEnabled(true);
		helmetCamera.setZoomSensitivity(0.5f);
		helmetCamera.storeState();
		add(helmetCamera);
	}
	
	//* addGroundCamera
	//*********************************************************************************************
	private void addGroundCamera(Spatial worldSpatial) {
		Camera camera=app.getCamera().clone();
		float aspect=(float)camera.getWidth()/(float)camera.getHeight();
		camera.setFrustumPerspective(45f,aspect,NEAR_PLANE,300f);
		camera.setLocation(new Vector3f(0f,0f,10f));
		camera.setName("Ground");
		camera.lookAt(camera.getLocation(), new Vector3f(0,0,0));
		skyCamera.deleteInputMappings();
		groundCamera=new GroundCamera(app,camera,worldSpatial);
		skyCamera.registerInput();
		groundCamera.setLookAtOffset(new Vector3f(0.0f,1.75f,0.0f));
		groundCamera.setMinDistance(2.0f);
		groundCamera.setMaxDistance(10.0f);
		groundCamera.setMaxVerticalRotation(1.5697963f);
		groundCamera.setMinVerticalRotation(0.01f);
		groundCamera.setDefaultDistance(7.0f);
		groundCamera.setDefaultHorizontalRotation(1.5707964f);
		groundCamera.setDefaultVerticalRotation(0.19634955f);
		groundCamera.setTrailingEnabled(true);
		groundCamera.setZoomSensitivity(0.5f);
		groundCamera.storeState();
		add(groundCamera);
	}	
	
	//* addBlimpCamera
	//*********************************************************************************************
	// creating blimp camera by adding frustum of camera, location of camera, specificly rotate
	// and camera and add camera to list adding blimpCamera
	private void addBlimpCamera(Spatial worldSpatial) {
		Camera camera=app.getCamera().clone();
		float aspect=(float)camera.getWidth()/(float)camera.getHeight();
		camera.setFrustumPerspective(45f,aspect,NEAR_PLANE,500f);
		camera.setLocation(new Vector3f(0f,0f,10f));
		camera.setName("Blimp");
		camera.lookAt(camera.getLocation(), new Vector3f(0,0,0));
		skyCamera.deleteInputMappings();
		blimpCamera=new ViewCamera(app,camera,worldSpatial,
				StringResources.getString("realView.RVCameraList.5"));
		skyCamera.registerInput();
		blimpCamera.setMinDistance(30.0f);
		blimpCamera.setMaxDistance(100.0f);
		blimpCamera.setMaxVerticalRotation(1.5697963f);
		// Minimum and maximum vertical rotation are the same value, so the blimp camera cannot
		// tilt; its default vertical rotation is that value too.
		blimpCamera.setMinVerticalRotation(1.5697963f);
		blimpCamera.setDefaultDistance(75.0f);
		blimpCamera.setDefaultHorizontalRotation(1.5707964f);
		blimpCamera.setDefaultVerticalRotation(1.5697963f);
		blimpCamera.setZoomSensitivity(0.5f);
		blimpCamera.storeState();
		add(blimpCamera);
	}
	
	//* isNearTarget
	//*********************************************************************************************
	// checking whether the label is close to an active camera
	private boolean isNearTarget(Performer.PerformerLabel label) {
		// Cameras are tested in the order ground, helmet, sky, and an inactive or too distant
		// camera falls through to the next. Ground and helmet need a distance under 15, sky under
		// 40, and the blimp camera is never checked. Example: with only the sky camera active, a
		// label 20 units away counts as near. With only the ground camera active, it does not.
		if (groundCamera.isActive()&&
				(label.distanceTo(groundCamera.getLocation())<15.0f)) {
			return(true);
		}else if (helmetCamera.isActive()&&
				(label.distanceTo(helmetCamera.getLocation())<15.0f)) {
			return(true);
		}else if (skyCamera.isActive()&&
				(label.distanceTo(skyCamera.getLocation())<40.0f)) {
			return(true);
		}
		return(false);
	}

	//--------------------------------------------------------------------------------------------
	//*
	//* Camera setup and lookup
	//*
	
	//* addCameras
	//***********************************************************************************************	
	void addCameras(Spatial worldSpatial,Spatial blimpSpatial) { //adding all camera function
		// The sky camera must be created first. The add order also sets the initial list order:
		// sky, ground, helmet, blimp. The blimp camera is built on the blimp spatial instead of
		// the world spatial.
		addSkyCamera(worldSpatial);
		addGroundCamera(worldSpatial);
		addHelmetCamera(worldSpatial);
		addBlimpCamera(blimpSpatial);
	}	
	
	//* findCameraAtCursor
	//***********************************************************************************************
	ViewCamera findCameraAtCursor() {// finding camera by mouse cursor
		return findCameraAtPoint(app.getInputManager().getCursorPosition());
	}	
	
	//* findCameraAtPoint
	//***********************************************************************************************
	ViewCamera findCameraAtPoint(Vector2f point) {
		// Raw list elements are cast to ViewCamera. The first active camera in list order whose
		// area contains the point wins, so moveToFront decides which of two overlapping cameras is
		// picked. Returns null when none matches.
		for(ViewCamera camera:(Iterable<ViewCamera>)this) {
			if(camera.isActive() && camera.containsPoint(point))
				return camera;
		}
		return null;
	}	
	
	//* findCameraByName
	//***********************************************************************************************
	public ViewCamera findCameraByName(String name) {
		// Returns the first camera in list order that isNamed accepts, or null; whether it is
		// active is not checked.
		for(ViewCamera camera:(Iterable<ViewCamera>)this) {
			if(camera.isNamed(name))
				return(camera);
		}
		return(null);
	}	
	
	//------------------------------------------------------------------------------------------
	//*
	//* Functions for camera to use
	//*

	//* getSkyCamera
	//***********************************************************************************************
	public ViewCamera getSkyCamera() {
		return skyCamera;
	}	
	
	//* hasEnabledCamera
	//***********************************************************************************************
	boolean hasEnabledCamera() {
		for(ViewCamera camera:(Iterable<ViewCamera>)this) {
			if(camera.isActive()&&camera.hasMoved())
				return(true);
		}
		return(false);
	}	
	
	//* moveToFront
	//***********************************************************************************************
	void moveToFront(ViewCamera camera) {
		// Swaps the camera with the one at index 0 rather than shifting the rest. From sky,
		// ground, helmet, blimp, moving helmet gives helmet, ground, sky, blimp. The match is by
		// reference, and a camera not in the list leaves the order unchanged.
		for(int i=0;i<size();i++) {
			if(elementAt(i)==camera) {
				ViewCamera temp=(ViewCamera)elementAt(0);
				setElementAt(camera,0);
				setElementAt(temp,i);
				return;
			}
		}
	}	
	
	//* setAllSpinEnabled
	//***********************************************************************************************
	void setAllSpinEnabled(boolean enabled) {
		for(ViewCamera camera:(Iterable<ViewCamera>)this) {
			camera.refresh(enabled);
		}
	}	
	
	//* setAllPanEnabled
	//***********************************************************************************************	
	void setAllPanEnabled(boolean enabled) {
		for(ViewCamera camera:(Iterable<ViewCamera>)this) {
			camera.hideView(enabled);
		}
	}	
	
	//* updateCamera
	//***********************************************************************************************
	void updateCamera(Performer performer,boolean fused){
	    Performer.PerformerLabel label=performer.getLabel();
        // For a disabled performer the label is only hidden, if there is one, and nothing else
        // happens. Past this check the label is used without a null test, so an enabled performer
        // must have one.
        if(!performer.isEnabled()){
            if(label!=null)
            	label.setVisible(false, fused);
            return;
        }
        // The label takes the horizontal rotation of the first camera, ground and then helmet,
        // that reports the performer's world bound as visible. Otherwise it falls back to the sky
        // camera, without checking whether that camera is active.
        if (groundCamera.isVisible(performer.getSpatial().getWorldBound()))
            label.setRotation(groundCamera.getHorizontalRotation());
        else if (helmetCamera.isVisible(performer.getSpatial().getWorldBound()))
            label.setRotation(helmetCamera.getHorizontalRotation());
        else {
            label.setRotation(skyCamera.getHorizontalRotation());
        }
        label.setVisible(isNearTarget(label),fused);
    }	
	//* setAllLocked
	//***********************************************************************************************
	void setAllLocked(boolean enabled) {
		for(ViewCamera camera:(Iterable<ViewCamera>)this) {
			camera.updateShadow(enabled);
		}
	}	
	
	//* attachAllTo
	//***********************************************************************************************
	void attachAllTo(Performer performer) {
		// Only the helmet, ground and blimp cameras get the performer; the sky camera is left out.
		// All three fields must already be set by addCameras.
		helmetCamera.refreshView(performer);
		groundCamera.refreshView(performer);
		blimpCamera.refreshView(performer);
	}	
	
	
	//* updateAll
	//***********************************************************************************************	
	public void updateAll(Performer focusPerformer,boolean fused) {
		helmetCamera.setView(focusPerformer,fused);
		groundCamera.setView(focusPerformer,fused);
		blimpCamera.setView(focusPerformer,fused);
	}	
	
	//* setAllTrailing
	//***********************************************************************************************	
	void setAllTrailing(boolean enabled) {
		for(ViewCamera camera:(Iterable<ViewCamera>)this) {
			camera.setShowLabel(enabled);
		}
	}	


}
//*
//* end of cameralist.java
//*
//---------------------------------------------------------------------------------------------
