// Stand-in for the Jazz3D 3.x renderer (com.sygem.jazz3d3): keeps the scene objects the
// program builds but draws nothing of them. A renderer is not rebuilt here.
package com.sygem.jazz3d3.primitive;

import com.sygem.jazz3d3.Object3d;

public class Cube3d extends Object3d {
	public Cube3d(double x, double y, double z) { super(x, y, z); }
}
