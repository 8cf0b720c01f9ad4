// Stand-in for the Jazz3D 3.x renderer (com.sygem.jazz3d3): keeps the scene objects the
// program builds but draws nothing of them. A renderer is not rebuilt here.
package com.sygem.jazz3d3;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JPanel;

public class World extends JPanel {
	private final Vector objects = new Vector();
	private final Vector lights = new Vector();
	private final Camera3d camera = new Camera3d();

	public Camera3d getCamera() { return camera; }
	public void setRegCode(String code) { }
	public void setAntiAliasing(boolean on) { }
	public void setBilinear(boolean on) { }
	public void setDelay(int delay) { }
	public void addLight(Light light) { lights.addElement(light); }
	public void addObject(Object3d object) { objects.addElement(object); }
	public void deleteObject(int id) {
		for (int i = objects.size() - 1; i >= 0; i--)
			if (((Object3d) objects.elementAt(i)).getID() == id) objects.removeElementAt(i);
	}
	// JPanel.setBackground directly: subclasses route their setBackground here (MapView).
	public void setBackgroundColour(int r, int g, int b) { super.setBackground(new Color(r, g, b)); }
	public void prepNewObjects() { }
	public void prepareCanvas() { }
	public void generateImage() { }
	public void drawImage() { }
	public void finishCanvas() { }
	public void redraw() { repaint(); }
}
