// Stand-in for the Jazz3D 3.x renderer (com.sygem.jazz3d3): keeps the scene objects the
// program builds but draws nothing of them. A renderer is not rebuilt here.
package com.sygem.jazz3d3;

public class Texture {
	public void setTransparentColour(int r, int g, int b) { }
}
