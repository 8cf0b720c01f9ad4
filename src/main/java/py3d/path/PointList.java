/*
 * Vector of ArmHandle points with typed accessors that cast elements on read. The last-point
 * lookup returns null on an empty list instead of throwing.
 */
package py3d.path;

import py3d.handle.ArmHandle;

import java.util.Vector;

public class PointList extends Vector {
	public ArmHandle getPoint(int index) {
		return (ArmHandle)elementAt(index);
	}
	public ArmHandle addPoint(ArmHandle newPoint) {
		addElement(newPoint);
		return newPoint;
	}
	public float getX(int index) {
		return getPoint(index).x;
	}
	public float getY(int index) {
		return getPoint(index).y;
	}
	
	public float distance(int a, int b) {
		return getPoint(a).distanceTo(getPoint(b));
	}
	
	public ArmHandle getLastPoint() {
		if (this.size() == 0) {
			return null;
		}
		return (ArmHandle)this.lastElement();
	}
}
