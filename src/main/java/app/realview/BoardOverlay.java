/*
 * Builds the flat jME3 scene pieces for one axis line of a board drawn by a TrackRenderer, the
 * line being fixed on one axis at coord. getSpatials is the entry point and picks what to emit by
 * kind. TICK and MAJOR_TICK give a full-length strip, GRID and MEDIUM_TICK give short quads where
 * this line crosses other overlays, FRAME gives mirrored strips, and visible TICK lines also get
 * text labels at both ends. The crossing and frame builders walk the board's segment list and read
 * the kind, owner and coord fields of the other BoardOverlay instances. Every coordinate passes
 * through board.scale, and each quad gets its own unshaded material in the overlay's color, built
 * from vertices with y = 0.
 */
package app.realview;

import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Spatial;
import com.jme3.scene.VertexBuffer;
import com.jme3.util.BufferUtils;

import app.axis.AxisTick;
import app.axis.GridView;

import java.util.Vector;

public class BoardOverlay
{
  /**
   * Supplies scaling, the asset manager, the track bounds, label offsets and the segment list that
   * the crossing builders iterate.
   */
  private TrackRenderer board;
  /**
   * visible gates FRAME strips and TICK labels, enabled gates the MAJOR_TICK strip, and active
   * gates MEDIUM_TICK quads; getSpatials checks them only for those kinds.
   */
  private boolean visible = true;
  boolean enabled = true;
  boolean active = true;
  private int owner; // HORIZONTAL or VERTICAL
  private int kind; // TICK, MAJOR_TICK, MEDIUM_TICK, GRID or FRAME
  private float coord; // position of the line
  private ColorRGBA color = ColorRGBA.White;
  private String text;

  /**
   * Shared by all instances and read only when labels are built, so setLabelSize affects only
   * later getSpatials calls.
   */
  private static float labelSize = 3f;
  float lineWidth = 0.15f;
  /**
   * Computed once from the initial lineWidth, so a later assignment to lineWidth leaves it
   * unchanged.
   */
  float halfLineWidth = lineWidth / 2;

  /**
   * Leaves text null and visible true; labels need the text set through another constructor.
   */
  public BoardOverlay(TrackRenderer board, int owner, int kind, ColorRGBA color, float coord)
  {
    this.coord = coord;
    this.owner = owner;
    this.kind = kind;
    this.color = color;
    this.board = board;
  }
  public BoardOverlay(TrackRenderer board, int owner, int kind, ColorRGBA color, float coord, String text, boolean visible)
  {
    this(board, owner, kind, color, coord);
    this.visible = visible;
    this.text = text;
  }
  public BoardOverlay(TrackRenderer board, int owner, int kind, ColorRGBA color, float coord, String text)
  {
    this(board, owner, kind, color, coord, text, true);
  }

  private boolean hasKind(int kind)
  {
    return this.kind == kind;
  }

  /**
   * Builds a lineWidth-wide strip from (min, a) to (max, b) in axis units, with both axis
   * arguments sent through board.scale and the second one negated before and after scaling.
   */
  private Geometry createLineQuad(float min, float a, float max, float b)
  {
    float c = board.scale(min);
    float d = board.scale(-a);
    float e = board.scale(max);
    float f = board.scale(-b);

    Mesh m = new Mesh();
    Vector3f[] vertices = new Vector3f[4];
    if (owner == AxisTick.VERTICAL)
    {
      // For a vertical owner the width is spread along x around the scaled x, so the strip runs
      // along z.
      vertices[0] = new Vector3f(c + lineWidth/2, 0, -d);
      vertices[1] = new Vector3f(c - lineWidth/2, 0, -d);
      vertices[2] = new Vector3f(e + lineWidth/2, 0, -f);
      vertices[3] = new Vector3f(e - lineWidth/2, 0, -f);
    } else
    {
      // For a horizontal owner x is negated and the width is spread along z instead.
      vertices[0] = new Vector3f(-c, 0, -d + lineWidth/2);
      vertices[1] = new Vector3f(-c, 0, -d - lineWidth/2);
      vertices[2] = new Vector3f(-e, 0, -f + lineWidth/2);
      vertices[3] = new Vector3f(-e, 0, -f - lineWidth/2);
    }

    Vector2f[] coordinates = new Vector2f[4];
    coordinates[0] = new Vector2f(0, 0);
    coordinates[1] = new Vector2f(1, 0);
    coordinates[2] = new Vector2f(0, 1);
    coordinates[3] = new Vector2f(1, 1);

    // Two triangles, (2,0,1) and (1,3,2), cover the four corners.
    int[] indices = new int[]
    {
      2, 0, 1, 1, 3, 2
    };

    m.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(vertices));
    m.setBuffer(VertexBuffer.Type.TexCoord, 2, BufferUtils.createFloatBuffer(coordinates));
    m.setBuffer(VertexBuffer.Type.Index, 1, BufferUtils.createIntBuffer(indices));
    m.updateBound();
    Geometry r = new Geometry("" + coord, m);

    Material mat = new Material(board.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
    mat.setColor("Color", color);
    r.setMaterial(mat);
    r.setCullHint(Spatial.CullHint.Never);
    r.setShadowMode(RenderQueue.ShadowMode.Receive);
    r.setQueueBucket(RenderQueue.Bucket.Opaque);

    // flip plane, to make it face up
    r.rotateUpTo(new Vector3f(0,1,0));
    return r;
  }

  /**
   * Same strip as the vertical case of createLineQuad but mirrored in x, for any owner.
   */
  private Geometry createMirroredLineQuad(float min, float a, float max, float b)
  {
    float c = board.scale(min);
    float d = board.scale(-a);
    float e = board.scale(max);
    float f = board.scale(-b);

    Mesh m = new Mesh();
    Vector3f[] vertices = new Vector3f[4];

    // Each vertex is the x-negation of the matching vertex of createLineQuad's vertical case, and
    // a mirror flips triangle winding.
    vertices[3] = new Vector3f(-e + lineWidth/2, 0, -f);
    vertices[2] = new Vector3f(-e - lineWidth/2, 0, -f);
    vertices[1] = new Vector3f(-c + lineWidth/2, 0, -d);
    vertices[0] = new Vector3f(-c - lineWidth/2, 0, -d);

    Vector2f[] coordinates = new Vector2f[4];
    coordinates[0] = new Vector2f(0, 0);
    coordinates[1] = new Vector2f(1, 0);
    coordinates[2] = new Vector2f(0, 1);
    coordinates[3] = new Vector2f(1, 1);

    // The index order is the reverse of createLineQuad's, (1,0,2) and (2,3,1), which restores the
    // winding after the mirror.
    int[] indices = new int[]
    {
      1, 0, 2, 2, 3, 1
    };

    m.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(vertices));
    m.setBuffer(VertexBuffer.Type.TexCoord, 2, BufferUtils.createFloatBuffer(coordinates));
    m.setBuffer(VertexBuffer.Type.Index, 1, BufferUtils.createIntBuffer(indices));
    m.updateBound();
    Geometry r = new Geometry("" + coord, m);

    Material mat = new Material(board.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
    mat.setColor("Color", color);
    r.setMaterial(mat);
    r.setCullHint(Spatial.CullHint.Never);
    r.setShadowMode(RenderQueue.ShadowMode.Receive);
    r.setQueueBucket(RenderQueue.Bucket.Opaque);

    // flip plane, to make it face up
    r.rotateUpTo(new Vector3f(0,1,0));
    return r;
  }

  private Geometry createBorderLine()
  {
    // creates the line of this overlay across the whole board
    float a, b, c, d;

    // Vertical line: x stays at scale(coord) while z runs from scale(horizTrackMax) to
    // scale(horizPadding), because b and d are stored negated and negated again in the vertices.
    if (owner == AxisTick.VERTICAL)
    {
      c = board.scale(coord);
      a = c;
      b = -board.scale(TrackRenderer.horizTrackMax);

      d = -board.scale(TrackRenderer.horizPadding);
    }
    else // owner == AxisTick.HORIZONTAL
    {
      // Horizontal line: d is reused, first as scale(coord), so that b and the final d both place
      // z at scale(coord) while x runs from scale(vertTrackMax) to scale(horizTrackMin).
      d = board.scale(coord);
      a = board.scale(TrackRenderer.vertTrackMax);
      b = -d;

      c = board.scale(TrackRenderer.horizTrackMin);
      d = -d;
    }

    float w = 0f;

    // TICK lines get the full 0.15 width, and all other kinds get 0.075, spread half on each side.
    if (hasKind(AxisTick.TICK))
    {
      w = lineWidth;
    }
    else
    {
      w = halfLineWidth;
    }

    Mesh m = new Mesh();
    Vector3f[] vertices = new Vector3f[4];
    if (owner == AxisTick.VERTICAL)
    {
      vertices[0] = new Vector3f(a + w/2, 0, -b);
      vertices[1] = new Vector3f(a - w/2, 0, -b);
      vertices[2] = new Vector3f(c + w/2, 0, -d);
      vertices[3] = new Vector3f(c - w/2, 0, -d);
    } else
    {
      vertices[0] = new Vector3f(a, 0, -b + w/2);
      vertices[1] = new Vector3f(a, 0, -b - w/2);
      vertices[2] = new Vector3f(c, 0, -d + w/2);
      vertices[3] = new Vector3f(c, 0, -d - w/2);
    }

    Vector2f[] coordinates = new Vector2f[4];
    coordinates[0] = new Vector2f(0, 0);
    coordinates[1] = new Vector2f(1, 0);
    coordinates[2] = new Vector2f(0, 1);
    coordinates[3] = new Vector2f(1, 1);

    int[] indices = new int[]
    {
      2, 0, 1, 1, 3, 2
    };

    m.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(vertices));
    m.setBuffer(VertexBuffer.Type.TexCoord, 2, BufferUtils.createFloatBuffer(coordinates));
    m.setBuffer(VertexBuffer.Type.Index, 1, BufferUtils.createIntBuffer(indices));
    m.updateBound();
    Geometry r = new Geometry("" + coord, m);

    Material mat = new Material(board.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
    mat.setColor("Color", color);
    r.setMaterial(mat);
    r.setCullHint(Spatial.CullHint.Never);
    r.setShadowMode(RenderQueue.ShadowMode.Receive);
    r.setQueueBucket(RenderQueue.Bucket.Opaque);

    // flip plane, to make it face up
    r.rotateUpTo(Vector3f.UNIT_Y);
    return r;
  }

  private BitmapText createLabel(String label, float x, float y, boolean alt, float size)
  {
    // The font is loaded again on every label.
    BitmapFont guiFont = board.getAssetManager().loadFont("Interface/Fonts/Default.fnt");
    BitmapText txt = new BitmapText(guiFont, false);
    txt.setSize(size);
    txt.setText(label);
    txt.setQueueBucket(RenderQueue.Bucket.Translucent);
    txt.setShadowMode(RenderQueue.ShadowMode.Off);
    txt.setColor(color);

    // Offsetting by half the text size centres the label on (x, y); a 40 by 10 line is shifted by
    // 20 and 5.
    float w = txt.getLineWidth()/2;
    float h = txt.getLineHeight()/2;

    if (owner == AxisTick.HORIZONTAL)
    {
      txt.setLocalTranslation(x - w, 0, y - h);
      // Turning a quarter turn about x lays the text, built in the XY plane, onto the ground
      // plane.
      txt.rotate(-FastMath.HALF_PI, 0, 0);
    } else if (alt)
    {
      // The alt label is also turned half a turn about y, so it reads from the far side, and the
      // width offset changes sign because the text now extends toward negative x.
      txt.setLocalTranslation(x + w, 0, -y + h);
      txt.rotate(-FastMath.HALF_PI, FastMath.PI, 0);
    } else
    {
      txt.setLocalTranslation(x - w, 0, -y - h);
      txt.rotate(-FastMath.HALF_PI, 0, 0);
    }

    return txt;
  }

  /**
   * For each horizontal FRAME segment, steps a down and b up by 1 and adds two mirrored strips at
   * x = a and x = b spanning this overlay's own coord ±0.5. The loop runs only while both bounds
   * are still ahead, so it starts only if vertTrackMax is below 0 and horizTrackMin above 0.
   */
  private void addDiagonalLines(Vector spatials)
  {
    for (int i = 0; i < board.getSegmentCount(); i++)
    {
      BoardOverlay tick = board.getSegment(i);
      if (tick.kind != AxisTick.FRAME) { continue; } // guard

      if (tick.owner == AxisTick.HORIZONTAL)
      {
        // hit a horizontal frame line
        // step outwards in both directions until the board range is left
        float c = coord;
        float a = 0;
        float b = 0;

        while (a > TrackRenderer.vertTrackMax && b < TrackRenderer.horizTrackMin)
        {
          Geometry diagonal;
          a -= 1;
          b += 1;

          diagonal = createMirroredLineQuad(a, c - 0.5f, a, c + 0.5f);
          spatials.add(diagonal);
          diagonal = createMirroredLineQuad(b, c - 0.5f, b, c + 0.5f);
          spatials.add(diagonal);
        }
      }
    }
  }

  /**
   * Adds a one-unit quad at each crossing with a TICK segment on the other axis; for this vertical
   * line at 4 and a horizontal tick at 10 it calls createLineQuad(4, 9.5, 4, 10.5).
   */
  private void addKindLines(Vector spatials)
  {
    for (int i = 0; i < board.getSegmentCount(); i++)
    {
      BoardOverlay tick = board.getSegment(i);
      if (tick.kind != AxisTick.TICK) { continue; } // guard

      if (tick.owner == AxisTick.HORIZONTAL &&
        owner == AxisTick.VERTICAL)
      {
        // hit line that would cross the vertical line -> add quad
        Geometry square = createLineQuad(coord, tick.coord - 0.5f,
          coord, tick.coord + 0.5f);
        spatials.add(square);
      }
      if (tick.owner == AxisTick.VERTICAL &&
        owner == AxisTick.HORIZONTAL)
      {
        // hit line that would cross the horizontal line -> add quad
        Geometry square = createLineQuad(-tick.coord - 0.5f, coord,
          -tick.coord + 0.5f, coord);
        spatials.add(square);
      }
    }
  }

  /**
   * Same crossing quads as addKindLines but only at MAJOR_TICK segments.
   */
  private void addAlternateLines(Vector spatials)
  {
    for (int i = 0; i < board.getSegmentCount(); i++)
    {
      BoardOverlay tick = board.getSegment(i);
      if (tick.kind != AxisTick.MAJOR_TICK) { continue; } // guard

      if (tick.owner == AxisTick.HORIZONTAL &&
        owner == AxisTick.VERTICAL)
      {
        // hit line that would cross the vertical line -> add quad
        Geometry square = createLineQuad(coord, tick.coord - 0.5f,
          coord, tick.coord + 0.5f);
        spatials.add(square);
      }
      if (tick.owner == AxisTick.VERTICAL &&
        owner == AxisTick.HORIZONTAL)
      {
        // hit line that would cross the horizontal line -> add quad
        Geometry square = createLineQuad(-tick.coord - 0.5f, coord,
          -tick.coord + 0.5f, coord);
        spatials.add(square);
      }
    }
  }

  private void addLabels(Vector spatials)
  {
    BitmapText txt;
    float x = 0;
    float y = 0;

    // A vertical line is labelled at both z ends, just beyond horizTrackMax by markerY and before
    // horizPadding by markerFovZ.
    if (owner == AxisTick.VERTICAL)
    {
      x = board.scale(coord);
      y = board.scale(TrackRenderer.horizTrackMax + board.markerY);

      txt = createLabel(text, x, y, false, labelSize);
      if (txt != null)
      {
        spatials.add(txt);
      }

      x = board.scale(coord);
      y = board.scale(TrackRenderer.horizPadding - board.markerFovZ);

      // The second label's reading direction follows board.pointColorStrong, passed as the alt
      // flag.
      txt = createLabel(text, x, y, board.pointColorStrong, labelSize);
      if (txt != null)
      {
        spatials.add(txt);
      }
    } else
    {
      // A horizontal line is labelled at both x ends, moved inward by markerX from vertTrackMax
      // and from horizTrackMin.
      x = board.scale(TrackRenderer.vertTrackMax - board.markerX);
      y = board.scale(coord);

      txt = createLabel(text, x, y, false, labelSize);
      if (txt != null)
      {
        spatials.add(txt);
      }

      x = board.scale(TrackRenderer.horizTrackMin + board.markerX);
      y = board.scale(coord);

      txt = createLabel(text, x, y, false, labelSize);
      if (txt != null)
      {
        spatials.add(txt);
      }
    }
  }

  public void onEvent(GridView gv)
  {
  }

  /**
   * Builds new geometries and materials on every call, so the caller owns the returned array and
   * must detach earlier results itself.
   */
  public Spatial[] getSpatials()
  {
    Vector spatials = new Vector();

    // The else-if chain emits at most one kind of geometry, and a kind whose flag is off produces
    // no geometry at all.
    if (hasKind(AxisTick.TICK))
    {
      // thick line
      Geometry border = createBorderLine();
      spatials.add(border);
    } else if (hasKind(AxisTick.MAJOR_TICK) && enabled)
    {
      // thin line
      Geometry border = createBorderLine();
      spatials.add(border);
    } else if (hasKind(AxisTick.GRID))
    {
      // grid
      addKindLines(spatials);
    } else if (hasKind(AxisTick.MEDIUM_TICK) && active)
    {
      // quads at the crossings with major ticks
      addAlternateLines(spatials);
    } else if (hasKind(AxisTick.FRAME) && visible)
    {
      // fill with diagonal lines
      addDiagonalLines(spatials);
    }

    // Labels are decided apart from the chain above, so a TICK line is drawn even when visible is
    // false, just without labels.
    if (hasKind(AxisTick.TICK) && visible)
    {
      addLabels(spatials);
    }

    Spatial[] r = new Spatial[spatials.size()];
    spatials.copyInto(r);
    return r;
  }

  /**
   * Takes effect for labels built after the call and leaves existing labels unchanged.
   */
  public static void setLabelSize(float size)
  {
    labelSize = size;
  }
}
