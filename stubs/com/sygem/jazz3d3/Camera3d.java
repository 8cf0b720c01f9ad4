// Stand-in for the Jazz3D 3.x renderer (com.sygem.jazz3d3): keeps the scene objects the
// program builds but draws nothing of them. A renderer is not rebuilt here.
package com.sygem.jazz3d3;

public class Camera3d extends Object3d {
	public void pointAt(double x, double y, double z) { }
	public void rotateLocal(double a, double b, double c, double d, double e, double f) { }
}
