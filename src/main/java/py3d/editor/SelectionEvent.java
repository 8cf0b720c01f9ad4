/*
 * Carries the details of a selection change from the DrawingEditor that is its source: target and
 * anchor handles, a Graphics, a label, a cell, a layer and numbers. Listeners read back only what
 * the sender set. One index field backs setIndex, setWeightIndex and setLayerIndex, so the last of
 * those calls decides what all three getters return.
 */
package py3d.editor;

import app.curve.Performer;
import py3d.handle.Handle;

import java.awt.Graphics;
import java.util.EventObject;

public class SelectionEvent extends EventObject {
  private Handle target = null;
  private Handle anchor = null;
  private int index = 0;
  private float weight = 0;
  private float scale = 0;
  private Graphics graphics;
  private String label = null;
  private Performer cell = null;
  private Layer layer = null;
  
  public SelectionEvent(Object source) {
    super(source);
  }
  
  public void setTarget(Handle target) {  
    this.target = target;
  }
  
  public Handle getTarget() {
    return this.target;
  }
  
  public void setTargets(Handle anchor, Handle target) {
    this.anchor = anchor;
    this.target = target;
  }
  

  /**
   * Returns the same reference as getTarget.
   */
  public Handle getTargetCopy() {
    return target;
  }


  public Handle getAnchor() {
    return anchor;
  }
  
  public void setIndex(int index) {
    this.index = index;
  }
  
  public int getIndex() {
    return index;
  }

  public void setWeightIndex(int index) {
    this.index = index;
  }
  
  public int getWeightIndex() {
    return index;
  }

  public void setLayerIndex(int index) {
    this.index = index;
  }
  
  public int getLayerIndex() {
    return index;
  }


  public void setScale(float scale) {
    this.scale = scale;
  }
  
  public float getScaleValue() {
    return scale;
  }

  
  public void setSize(float weight) {
    this.weight = weight;
  }

  public float getSize() {
    return weight;
  }
  
  public void setGraphics(Graphics graphics) {
    this.graphics = graphics;
  }
  
  public Graphics getGraphics() {
    return graphics;
  }
  
  public void setLabel(String label) {
    this.label = label;
  }
  
  public String getLabel() {
    return label;
  }
  
  public void setCell(Performer cell) {
    this.cell = cell;
  }
  
  public Performer getCell() {
    return cell;
  }
  
  public void setLayer(Layer layer) {
    this.layer = layer;
  }
  
  public Layer getLayer() {
    return layer;
  }
  
  public boolean isEditorLayer() {
    // Compares by reference against the editor's selectedShapes. The source must be a
    // DrawingEditor, or the cast throws ClassCastException.
    if(layer == ((DrawingEditor)source).selectedShapes)
      return true;
    return false;
  }
}
