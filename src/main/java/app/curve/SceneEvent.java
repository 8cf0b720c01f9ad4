/*
 * Carries one scene change to listeners: a payload chosen by constructor, plus indices, a handle
 * and a mode filled in by setters after construction.
 */
package app.curve;

import app.axis.GridModel;

import java.util.EventObject;

/**
 * Each constructor sets one payload (resource, sync, joint or string) and leaves the others
 * null; the event source is always the scene.
 */
public class SceneEvent extends EventObject {

    private GridModel resource;
    private Drill scene;
    private PointSeries joint;
    private Property2 sync;
  /**
   * Vertex and face indices start at 0 and the line index at -1; no constructor sets them, only
   * their setters do.
   */
  private int vertexIndex = 0;
  private int faceIndex = 0;
  private String stringValue = null;
  private int lineIndex = -1;

    /**
     * Handle and mode likewise start unset and come only through their setters.
     */
    private SortedItemList handle;
    private short mode;


    public SceneEvent(Drill scene) {
        super(scene);
        this.joint = null;
        this.sync = null;
        this.resource = null;
        this.scene = scene;
    }

    public SceneEvent(Drill scene, GridModel resource) {
        this(scene);
        this.resource = resource;
    }

    public SceneEvent(Drill scene, Property2 sync) {
        this(scene);
        this.sync = sync;
    }

    public SceneEvent(Drill scene, PointSeries joint) {
        this(scene);
        this.joint = joint;
    }

    /**
     * The path is kept as the general string value, read back through getStringValue.
     */
    public SceneEvent(Drill scene, String path) {
      this(scene);
      this.stringValue = path;
  }


    public PointSeries getJoint() {
        return this.joint;
    }
    public GridModel getResource() {
        return this.resource;
    }
    public Property2 getSync() {
        return this.sync;
    }
    public Drill getScene() {
        return this.scene;
    }
    public int getVertexIndex() {
      return vertexIndex;
    }
    public void setVertexIndex(int vertexIndex) {
      this.vertexIndex = vertexIndex;
    }

  public void setFaceIndex(int faceIndex) {
    this.faceIndex = faceIndex;
  }
  public int getFaceIndex() {
    return faceIndex;
  }




  public void setHandle(SortedItemList handle) {
      this.handle = handle;
  }
  public SortedItemList getHandle() {
      return handle;
  }

  public void setMode(short mode) {
      this.mode = mode;
  }
  public short getMode() {
      return mode;
  }

  public void setLineIndex(int lineIndex) {
    this.lineIndex = lineIndex;
  }

    public int getLineIndex() {
      return lineIndex;
    }

  /**
   * Delegates to the scene's raw title, so it needs a non-null scene.
   */
  public String getSceneName() {
    return this.getScene().getTitleRaw();
  }
  public String getStringValue() {
      return this.stringValue;
  }


}
