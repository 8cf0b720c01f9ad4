/*
 * Models one cubic Bezier curve between two arm handles, using the start's arm B and the end's arm
 * A as the inner control points. Setting the end links the handles to the segment and lays out
 * default arms, so the start must be set first. Sampling then evaluates the curve.
 */
package py3d.path;

import app.format.Point2;
import py3d.handle.ArmHandle;

//A cubic Bezier segment of a path
public class BezierSegment {
	private int steps = 32;

	//The beginning and end points of the curve
	private ArmHandle startPoint;
	private ArmHandle endPoint;

	//Samples the curve at evenly spaced parameter values
	private Point2[] sample() {
		Point2[] points = new Point2[steps];
		int numSteps = points.length;

		for (int i = 0; i < numSteps; i++) {
			points[i] = new Point2();
			// u runs from 0 to 1 inclusive, so with 32 steps sample 0 is the start point and
			// sample 31 is the end point.
			float u = (float)i / (float)(numSteps - 1);

			double pointX = Math.pow((1-u),3) * startPoint.x
					+ 3 * u * Math.pow((1-u),2)
					* startPoint.getArmB().x
					+ 3 * Math.pow(u,2) * (1-u)
					* endPoint.getArmA().x
					+ Math.pow(u,3) * endPoint.x;

			double pointY = Math.pow((1-u),3) * startPoint.y
					+ 3 * u * Math.pow((1-u),2)
					* startPoint.getArmB().y
					+ 3 * Math.pow(u,2) * (1-u)
					* endPoint.getArmA().y
					+ Math.pow(u,3) * endPoint.y;

			points[i] = new Point2(pointX, pointY);
		}

		return points;
	}

	/**
	 * With no incoming segment, the arms go at 1/3 and 2/3 of the start-to-end line, and the end's
	 * arm B goes at 4/3. For example, start (0,0) and end (3,0) give (0.999,0), (2.001,0) and
	 * (3.999,0).
	 */
	private void updateHandles() {
		if (!startPoint.hasLinkA()) {
			double startA = 0.333;
			double startB = 0.667;
			double  endA = 1.333;
			
			startPoint.setArmBAndUpdate(new Point2(
					(1 - startA) * startPoint.x + startA * endPoint.x,
					(1 - startA) * startPoint.y + startA * endPoint.y
					));
			
			endPoint.setArmAAndUpdate(new Point2(
					(1 - startB) * startPoint.x + startB * endPoint.x,
					(1 - startB) * startPoint.y + startB * endPoint.y
					));
			
			endPoint.setArmBAndUpdate(new Point2(
					(1 - endA) * startPoint.x + endA * endPoint.x,
					(1 - endA) * startPoint.y + endA * endPoint.y
					));
		}
		else {
			
			// Otherwise the start's arm B, already set by the previous segment, replaces the start
			// point as the base of the line.
			double startB = 0.667;
			double endA = 1.333;

			endPoint.setArmAAndUpdate(new Point2(
					(1 - startB) * startPoint.getArmB().x + startB * endPoint.x,
					(1 - startB) * startPoint.getArmB().y + startB * endPoint.y
					));
			
			endPoint.setArmBAndUpdate(new Point2(
					(1 - endA) * startPoint.getArmB().x + endA * endPoint.x,
					(1 - endA) * startPoint.getArmB().y + endA * endPoint.y
					));
		}
	}


	//Basic constructors
	public BezierSegment() {
		setSteps(steps);
	}
	public BezierSegment(ArmHandle start, ArmHandle end) {
		setStart(start);
		setEnd(end);
	}
	public BezierSegment(int steps) {
		setSteps(steps);
	}

	//Setters and getters
	public void setSteps(int steps) {
		this.steps = steps;
	}
	public int getSteps() {
		return steps;
	}
	
	public void setStart(ArmHandle point) {
		point.setLinkB(this);
		this.startPoint = point;
	}
	public void setEnd(ArmHandle point) {
		point.setLinkA(this);
		this.endPoint = point;

		updateHandles();
	}

	public Point2[] getCurvePoints() {
		return sample();
	}
}
