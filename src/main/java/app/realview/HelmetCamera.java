/*
 * Points the camera along the tracked target's orientation after the base camera update. Without a
 * current view, or when its body yaw is exactly 0, it copies the target's world rotation;
 * otherwise it turns about the vertical Y axis by the view's torso angle alone.
 */
package app.realview;

import app.format.StringResources;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Spatial;

/**
 * Camera for HMD for players.
 *
 *
 */

public class HelmetCamera extends ViewCamera
{
	public HelmetCamera(RealViewApp viewApp,Camera cam,Spatial target)
	{
		super(
			viewApp,
			cam,
			target,
			StringResources.getString("realView.RVHelmetCamera.0")
		);

		this.showDetails = true;
	}


	@Override
	protected void updateCamera(float tpf)
	{
		// Called first so the rotation set below replaces any rotation the base update sets.
		super.updateCamera(tpf);

		if (currentView == null)
		{
			cam.setRotation(target.getWorldRotation());
		}
		else
		{
			Quaternion rotation = new Quaternion(0,0,0,0);
			Quaternion worldRotation = rotation;

			if (currentView.getBodyYaw() == 0.0f) {
				worldRotation = target.getWorldRotation();
			}
			else
			{
				worldRotation = worldRotation.fromAngleAxis(currentView.getTorsoAngle(),Vector3f.UNIT_Y);
			}

			cam.setRotation(worldRotation);
		}
	}
}
