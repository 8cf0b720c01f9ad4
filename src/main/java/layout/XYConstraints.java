/*
 * Holds a component's position and size as four mutable ints. Two instances are equal when all
 * four fields match, and clone returns a new instance with the same values.
 */
package layout;

import java.io.Serializable;

/**
 * A class that represents the coordinate and size of a component.
 */
public class XYConstraints implements Cloneable,Serializable {
  int x,y,width,height;
  public XYConstraints () {
    this (0,0,0,0);
  }
  public XYConstraints (int x,int y,int width,int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
  public int getX () {
    return x;
  }
  public void setX (int x) {
    this.x = x;
  }
  public int getY () {
    return y;
  }
  public void setY (int y) {
    this.y = y;
  }
  public int getWidth () {
    return width;
  }
  public void setWidth (int w) {
    this.width = w;
  }
  public int getHeight () {
    return height;
  }
  public void setHeight (int h) {
    this.height = h;
  }
  @Override
  public int hashCode () {
    // Multiplication binds tighter than XOR, so this is x ^ (y*37) ^ (width*43) ^ (height*47); for
    // (1,1,0,0) it gives 1 ^ 37 = 36.
    return x^y*37^width*43^height*47;
  }
  @Override
  public boolean equals (Object o) {
    // instanceof is false for null, so equals(null) returns false.
    if (o instanceof XYConstraints) {
      XYConstraints c = (XYConstraints)o;
      return (c.x==x&&c.y==y&&c.width==width&&c.height==height);
    }
    return false;
  }
  @Override
  public Object clone () {
    return new XYConstraints (x,y,width,height);
  }

  @Override
  public String toString () {
    return "XYConstraints["
           +x+","+y+","+width+","+height+"]"
    ;
  }
}
