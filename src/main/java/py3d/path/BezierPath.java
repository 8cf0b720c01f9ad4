/*
 * Builds a path from an ordered list of points, joining each new point to the previous last point
 * with a segment. It flattens all segments into one array of samples.
 */
package py3d.path;

import app.format.Point2;
import py3d.handle.ArmHandle;

//A path made of Bezier segments
public class BezierPath {
	SegmentList segments = new SegmentList();
	PointList points = new PointList();


	public PointList getPoints() {
		return points;
	}

	/**
	 * The first point creates no segment. Each later point gets a segment from the current last
	 * point before it is appended.
	 */
	public ArmHandle addPoint(ArmHandle pointToAdd) {
		if (points.size() > 0) {
			segments.addSegment(points.getLastPoint(), pointToAdd);
		}
		return points.addPoint(pointToAdd);

	}

	public void removeLastPoint() {
		ArmHandle point = points.getLastPoint();
		points.remove(point);
		segments.remove(point.getLinkA());
		ArmHandle point2 = points.getLastPoint();
		if (point2 != null) {
			point2.setLinkB(null);
		}
	}

	/**
	 * The array length is the sum of all segment step counts, so the sampled segments fill it back
	 * to back.
	 */
	public Point2[] sample() {
		Point2[] samples  = new Point2[segments.getStepCount()];

		int firstPoint = 0;
		for (int i=0;i<segments.size();i++) {
			Point2[] sampledSegment = segments.getSegment(i).getCurvePoints();
			System.arraycopy(sampledSegment, 0, samples, firstPoint, sampledSegment.length);
			firstPoint += sampledSegment.length;
		}

		return samples;
	}
}
