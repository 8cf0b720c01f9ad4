/*
 * Vector of Bezier segments. Adding a segment links its two handles to it, and the summed step
 * count gives the sample array length the path needs.
 */
package py3d.path;

import py3d.handle.ArmHandle;

import java.util.Vector;

public class SegmentList extends Vector {
	public BezierSegment getSegment(int index) {
		return (BezierSegment)elementAt(index);
	}

	public BezierSegment addSegment(ArmHandle start, ArmHandle end) {
		BezierSegment newSegment = new BezierSegment(start, end);
		addElement(newSegment);
		return newSegment;
	}

	public BezierSegment getLastSegment() {
		if (this.isEmpty()) {
			return null;
		}
		return (BezierSegment)lastElement();
	}

	public int getStepCount() {
		int steps = 0;
		for (int i=0;i<size();i++) {
			steps += getSegment(i).getSteps();
		}

		return steps;
	}
}
