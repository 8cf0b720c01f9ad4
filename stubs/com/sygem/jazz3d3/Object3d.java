// Stand-in for the Jazz3D 3.x renderer (com.sygem.jazz3d3): keeps the scene objects the
// program builds but draws nothing of them. A renderer is not rebuilt here.
package com.sygem.jazz3d3;

public class Object3d {
	private static int nextId = 1;
	private final int id = nextId++;
	private String name;
	private RenderSolid renderer = new RenderSolid();
	protected double x, y, z;

	public Object3d() { }
	public Object3d(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
	public int getID() { return id; }
	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public void setRenderer(RenderSolid renderer) { this.renderer = renderer; }
	public RenderSolid getRenderer() { return renderer; }
	public void setColour(double r, double g, double b) { }
	public void scaleObject(double sx, double sy, double sz) { }
	public void rotateLocal(double ax, double ay, double az) { }
	public void setPosition(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
}
