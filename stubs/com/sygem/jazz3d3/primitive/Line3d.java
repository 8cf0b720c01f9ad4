// Stand-in for the Jazz3D 3.x renderer (com.sygem.jazz3d3): keeps the scene objects the
// program builds but draws nothing of them. A renderer is not rebuilt here.
package com.sygem.jazz3d3.primitive;

import com.sygem.jazz3d3.LineRenderer;
import com.sygem.jazz3d3.Object3d;

public class Line3d extends Object3d {
	public Line3d(double x1, double y1, double z1, double x2, double y2, double z2) {
		super(x1, y1, z1);
		setRenderer(new LineRenderer());
	}
}
