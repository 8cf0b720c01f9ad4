/*
 * Captures a camera's position, target and zoom, stores them in a binary stream and blends two
 * states. write emits the tag "CAM1", a version int of 30, three position floats, three target
 * floats and the zoom. The stream constructor starts at the version int, so the caller must have
 * consumed the four tag bytes first. A null position or target is written as zeros.
 */
package app.realview;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CameraState
{
	public Vector3f position;
	public Vector3f target;
	public float zoom = 0;

	public CameraState()
	{

	}

	public CameraState(DataInputStream stream) throws IOException
	{
		int version = stream.readInt();

		float x = stream.readFloat();
		float y = stream.readFloat();
		float z = stream.readFloat();

		position = new Vector3f(x, y, z);

		x = stream.readFloat();
		y = stream.readFloat();
		z = stream.readFloat();

		target = new Vector3f(x, y, z);

		zoom = stream.readFloat();

	}

	/**
	 * Expects at least six values, position x, y, z then target x, y, z; zoom stays 0.
	 */
	public CameraState(float[] vals)
	{
		position = new Vector3f(vals[0], vals[1], vals[2]);
		target = new Vector3f(vals[3], vals[4], vals[5]);
	}

	public CameraState(Vector3f pos, Vector3f tgt)
	{
		position = pos.clone();
		target = tgt.clone();
	}

	public CameraState(Vector3f pos)
	{
		position = pos.clone();
		target = new Vector3f(0, 0, 0);
	}

	public void write(DataOutputStream stream) throws IOException
	{
		stream.writeBytes("CAM1");
		int version = 30;
		stream.writeInt(version);

		if (position == null)
		{
			stream.writeFloat(0);
			stream.writeFloat(0);
			stream.writeFloat(0);
		}
		else
		{
			stream.writeFloat(position.x);
			stream.writeFloat(position.y);
			stream.writeFloat(position.z);
		}

		if (target == null)
		{
			stream.writeFloat(0);
			stream.writeFloat(0);
			stream.writeFloat(0);
		}
		else
		{
			stream.writeFloat(target.x);
			stream.writeFloat(target.y);
			stream.writeFloat(target.z);
		}

		stream.writeFloat(zoom);
	}

	/**
	 * Blends position and target linearly, with t=0 giving this state and t=1 the other; zoom is
	 * not blended, so the result's zoom is 0.
	 */
	public CameraState interpolate(float t, CameraState other)
	{
		Vector3f pos = FastMath.interpolateLinear(t, position, other.position);

		Vector3f tgt = FastMath.interpolateLinear(t, target, other.target);

		return new CameraState(pos, tgt);
	}

	@Override
	public CameraState clone()
	{
		CameraState state = new CameraState();
		state.position = position.clone();
		state.target = target.clone();
		state.zoom = zoom;

		return state;
	}
}
