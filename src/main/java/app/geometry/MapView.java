/*
 * Shows a drill page as a 3D scene: a field with optional stands, textured tiles for page
 * annotations, and a sprite for each active performer and overlay item. createView turns the
 * drill's grid settings into chart commands and records the field borders; setImage or
 * setImagePath then rebuilds the field to those borders and marks the view ready to paint.
 * scheduleRender stores a wanted page and variant, and a 50 ms Swing timer calls renderScene,
 * which redraws only when that pair differs from the one last drawn. The camera is driven by
 * setView, and the pan, zoom and drag helpers all pass through it.
 */
package app.geometry;

import app.axis.ChartPanel;
import app.axis.ElementList;
import app.axis.GridModel;
import app.axis.GridView;
import app.curve.Curve;
import app.curve.Drill;
import app.curve.Effect;
import app.curve.Marker;
import app.curve.PageList;
import app.curve.Performer;
import app.curve.Prop;
import app.curve.PropertyList;
import app.curve.SortedItemList;
import app.format.Point2;

import com.sygem.jazz3d3.Camera3d;
import com.sygem.jazz3d3.Light;
import com.sygem.jazz3d3.Object3d;
import com.sygem.jazz3d3.RenderSolid;
import com.sygem.jazz3d3.RenderTextured;
import com.sygem.jazz3d3.RenderTexturedHQ;
import com.sygem.jazz3d3.Texture;
import com.sygem.jazz3d3.TextureLoader;
import com.sygem.jazz3d3.World;
import com.sygem.jazz3d3.primitive.Cube3d;
import com.sygem.jazz3d3.primitive.Quad3d;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

public class MapView extends World
{
//Constants
public static final Color groundColour = new Color(48, 171, 0);
public static final Color greyColour = new Color(96,96,96);

public static final int SHOW_NONE=0;
public static final int SHOW_ALL=1;

public static final int PLAY_STOPPED=0;
public static final int PLAY_RUNNING=1;
public static final int PLAY_PAUSED=2;

//Parent frame for dialogs
private Frame frame;

//Page and variant waiting to be rendered
int pendingIndex = -1;
int pendingMode = -1;

//Camera and lighting
private final Camera3d camera = getCamera();
/**
 * Both lights sit one unit above the field plane, one on each side of the y axis.
 */
private final Light mainLight = new Light(0.0, 1.0, 4.0-3.0);
private final Light fillLight = new Light(0.0, -1.0, 4.0-3.0);

final RenderSolid solidRenderer = new RenderSolid();

private final Color backgroundColour = Color.white;

private final AssignmentDialog objectManager = new AssignmentDialog(this);
private final Vector loadedObjects = new Vector();

//Data to parse
Drill drill;
private SortedItemList overlay = null;
private SortedItemList filter = null;

//Drag state
private double pressX = (double) (0);
private double pressY = (double) (0);
private double dragOffsetX = (double) (0);
private double dragOffsetY = (double) (0);
private boolean dragging = false;

//View state
private double heading = 0.0;
/**
 * Starts equal to DEFAULT_TILT, 58 degrees.
 */
private double tilt = 4 * 14.5;
private double distance = (double) (-7);
private double offsetX = (double) (0);
private double offsetY = (double) (0);
private int interactionMode = SHOW_NONE;

//Recording
boolean hasRecording = false;
/**
 * Together with renderedMode, records the page and variant last drawn; flushPending sets both to
 * -1 so the next timer tick can't skip the redraw.
 */
private int currentIndex = 0;
private int renderedMode = 0;

//Field geometry
private Quad3d fieldQuad = null;
private Cube3d groundCube = null;
private Cube3d homeCube = null;
private Cube3d visitorCube = null;
private RenderTextured texturedRenderer = null;

//Control variables
private GridView gridView;

private boolean imageLoaded=false;
public boolean flipped = false;

public boolean useSimpleRender = true;

private FigurineLoader archive = null;

private String mapName = null;

private LayerStore layerStore;

private boolean rendering = false;

private boolean shadowsEnabled = true;

private boolean perFrameColour = true;

//Camera facing
static final int FACING_0 = 0;
static final int FACING_1 = 1;
static final int FACING_2 = 2;
static final int FACING_3 = 3;
static final int FACING_4 = 4;
static final int FACING_5 = 5;
static final int FACING_6 = 6;
static final int FACING_7 = 7;
static final int FACING_FLAT = 8;
static final int FACING_9 = 9;
//Default view
static final int DEFAULT_DISTANCE = -7;
static final double DEFAULT_TILT = 58.0;
static final double DEFAULT_X = (double) (0);
static final double DEFAULT_Y = (double) (0);

//Absolute field orientation
float borderLeft= 0, borderTop, borderRight, borderBottom;
/**
 * Half of the larger of the field's width and height, set in rebuildGeometry and used to scale the
 * field quad.
 */
float halfExtent=0;

private Color fieldColour = groundColour;
private Color homeColour=greyColour,visitorColour=greyColour;
private int homeState=0;
private int visitorState=0;

/**
 * A Swing Timer repeats by default, so after its first start renderScene is called every 50 ms on
 * the event thread and returns at once when nothing new is pending.
 */
private final Timer renderTimer = new Timer(50, new ActionListener()
{
	@Override
public void actionPerformed(final ActionEvent event)
	{
		// Guards against re-entering renderScene while a render is still in progress.
		if (rendering)
			return; //do not queue repaints
		rendering = true;
		renderScene();
		rendering = false;
	}
});

public MapView(Frame frame,String recordingFile,Drill drill)
{
	super();
	this.frame=frame;
	this.drill=drill;
	this.mapName=recordingFile;
	// Decides whether figurine-based sprites and camera facing are used at all; see addSprite and
	// setView.
	this.hasRecording=FigurineLoader.isRecordable(recordingFile);
	this.layerStore = new LayerStore(frame,drill);
	this.setRegCode("YOUR-REG-CODE");
	//Optional features
	setAntiAliasing(false); //antialiasing
	setBilinear(false); //bilinear filtering
	setDelay(1);
	addLight(this.mainLight);
	addLight(this.fillLight);
	this.solidRenderer.setDrawingMode(4);
	resetView();
	mainLight.setColour(255,255,255);
	mainLight.setIntensity((double)(1));
	this.setBackground(this.backgroundColour);
	// Geometry built here uses zero borders, because the real borders come from the drill's BORD
	// line, which is read later in parseSettings.
	rebuildGeometry();

	setView( 0.0, 58.0, (double) (-7), 0.0, 0.0);
	return;
}

public MapView(Frame frame,Drill drill)
{
	this(frame, null,drill);
}

/**
 * Recreates the ground, stand and field objects from the current border values, deleting each
 * previous object by ID first so repeated calls don't pile up duplicates.
 */
private synchronized void rebuildGeometry()
{
	// Example: borders left -60, right 60, top 40, bottom -40 give width 120 and height 80, so
	// halfExtent is 60.
	float width=Math.abs(borderLeft)+Math.abs(borderRight);
	float height=Math.abs(borderTop)+Math.abs(borderBottom);
	float center=height/2;
	float offset=(float)(0);
	double thick=.13;
	double extra=(double)(width/3);
	double longExtra=(double)(height/3);
	if(width>height)
		halfExtent=width/2;
	else
		halfExtent=height/2;
	// When the top and bottom borders differ in size, the field quad is moved off centre. Example:
	// top 60 and bottom 40 give height 100, center 50 and offset -(40/60/50) ≈ -0.0133.
	if(Math.abs(borderTop)==Math.abs(borderBottom))
	{
		//Do nothing
	}
	else if(Math.abs(borderTop)>Math.abs(borderBottom))
	{ //Shift the edges down
		offset=-(borderBottom/borderTop/center);
	}
	else
	{
		offset=((borderTop/borderBottom)/center);
	}
			
	if(groundCube!=null)
		deleteObject((groundCube.getID()));
	groundCube = new Cube3d(0.0f,0.0f,thick);
	groundCube.setName("ground");
	// extra is width/3 and longExtra is height/3, so a non-zero field always scales the ground
	// cube to 3 by 3.
	groundCube.scaleObject( (width/(extra)),(height/(longExtra)), .2 );
	// The ground goes back to the default green here; setImage calls setFieldColour afterwards to
	// reapply the parsed colour.
	groundCube.setColour(48,171,0);
	addObject(groundCube);
	RenderSolid cubeRenderer = new RenderSolid();
	groundCube.setRenderer(cubeRenderer);
	
	if(visitorCube!=null)
		deleteObject((visitorCube.getID()));
	// The visitor stand sits at y = 1.1 and is tilted -65 degrees; the home stand mirrors it at y
	// = -1.1 and +65 degrees. Both use stand states read from the STND line.
	if(visitorState== 1&&7>3)
	{
		visitorCube = new Cube3d(0.0f,1.1,(0.0f)+.01);
		visitorCube.setName("visitor");
		visitorCube.scaleObject(0.75*width/extra, 0.06*height/longExtra,0.18*height/longExtra);
		visitorCube.rotateLocal(-65.0, 0, 0);
		visitorCube.setColour(visitorColour.getRed(),visitorColour.getGreen(),visitorColour.getBlue());
		addObject(visitorCube);
		RenderSolid render= new RenderSolid();
		visitorCube.setRenderer(render);
	}
	
	if(homeCube!=null)
		deleteObject((homeCube.getID()));
	if(homeState== 1&&7>3)
	{
		homeCube = new Cube3d(0.0f,-1.1,(0.0f)+.01);
		homeCube.setName("home");
		homeCube.scaleObject((0.75)*width/extra, 0.06*height/longExtra,0.18*height/longExtra);
		homeCube.rotateLocal(65.0, 0, 0);
		homeCube.setColour(homeColour.getRed(),homeColour.getGreen(),homeColour.getBlue());
		addObject(homeCube);
		RenderSolid render= new RenderSolid();
		homeCube.setRenderer(render);
	}
	if(fieldQuad!=null)
		deleteObject((fieldQuad.getID()));
	fieldQuad = new Quad3d(0.0f,0.0f+offset, 0.007);
	// Example: width 120, height 80 and halfExtent 60 scale the quad to 2 by about 1.33, flat in
	// z.
	fieldQuad.scaleObject((double)(width/halfExtent),(double)(height/halfExtent), (double)(0.0f));
	fieldQuad.setName("field");
	fieldQuad.setColour(255,0,0);
	addObject(fieldQuad);
	RenderSolid renderer= new RenderSolid();
	fieldQuad.setRenderer(renderer);
	return;
}

/**
 * Builds the chart command list from the drill's grid lines in two passes: overlay commands first,
 * then the filtered grid lines. Returns null when there is no drill or no grid. It colours
 * fieldQuad and groundCube directly, so rebuildGeometry must already have run.
 */
private GridModel parseSettings(Drill drill)
{
	//Invalid parameters
	if(drill==null)return null;
	GridModel macros=drill.getGrid();
	if(macros==null)return null;
	
	//Keyword values
	Color gridColor=MapView.groundColour;
	GridModel columns=new GridModel();
	//First pass: field colour, overlay colour and stands
	int count=macros.size();
	boolean flag=false;
	for(int i=0;i<count;i++)
	{
		String buffer=macros.lineAt(i);
		if(buffer.startsWith("PSPC"))
		{
			// A PSPC line sets the field colour and applies it to the existing field and ground
			// right away.
			gridColor=GridModel.getColor(buffer,1);
			this.fieldColour=gridColor;
			fieldQuad.setColour(gridColor.getRed(),
					gridColor.getGreen(),gridColor.getBlue());
			groundCube.setColour(gridColor.getRed(),
					gridColor.getGreen(),gridColor.getBlue());
		}
		if(buffer.startsWith("PSPL"))
		{
			Color overColor=GridModel.getColor(buffer,1);
			columns.addElement("OVRL "+overColor.getRed()+
					" "+overColor.getGreen()+" "+overColor.getBlue());
			flag=true;
		}
		if(buffer.startsWith("STND"))
		{
			// STND carries the home state and colour at fields 1 and 2 and the visitor state and
			// colour at fields 5 and 6. They only take effect at the next rebuildGeometry.
			homeState=(GridModel.getIntField(buffer,1));
			homeColour=(GridModel.getColor(buffer,2));
			visitorState=(GridModel.getIntField(buffer,5));
			visitorColour=(GridModel.getColor(buffer,6));
		}
	}
	// With no PSPL line, the overlay is black on a (240,240,240) field and white on any other.
	if(flag==false)
	{
		//Set the overlay depending on the background
		if(gridColor.equals(new Color(240,240,240)))
			columns.addElement("OVRL 0 0 0");
		else
			columns.addElement("OVRL 255 255 255");
	}

	//Loop through the shape macros and alter foreground color
	for(int i=0;i<count;i++)
	{
		String buffer=macros.lineAt(i);
		boolean badLine=false;
		// VTMN and HZMN lines are dropped from the output.
		if(buffer.startsWith("VTMN"))badLine=true;
		if(buffer.startsWith("HZMN"))badLine=true;
		//Replace the grid settings with a fixed grid
		if(buffer.startsWith("GRID"))
			buffer = "GRID 0 0 0 0 1 1 255 255 255";
		
		//Alter the grid border color
		if(buffer.startsWith("BORD"))
		{
			// The parsed borders are stored for rebuildGeometry, and the line is rewritten so the
			// border is drawn in the field colour.
			borderLeft=GridModel.getFloatField(buffer,1);
			borderTop=GridModel.getFloatField(buffer,2);
			borderRight=GridModel.getFloatField(buffer,3);
			borderBottom=GridModel.getFloatField(buffer,4);
			buffer="BORD "+Float.toString(borderLeft)+" "+
			Float.toString(borderTop)+" "+Float.toString(borderRight)+
			" "+
			Float.toString(borderBottom)+" "+
			Integer.toString(gridColor.getRed())+" "+
			Integer.toString(gridColor.getGreen())+" "+
			Integer.toString(gridColor.getBlue());
		}
		//Append the command
		if(!badLine)	
			columns.addElement(buffer);
	}
	return columns;
}

/**
 * Rebuilds the geometry to the latest borders. A non-null image becomes the field texture, scaled
 * to 1024; with a null image the field stays solid. Either way the field colour is reapplied and
 * the view is marked ready to paint.
 */
public synchronized void setImage(Image panel)
{
	rebuildGeometry();
	if(panel!=null)
	{
		texturedRenderer=new RenderTextured();
		texturedRenderer.setDrawingMode(3);
		fieldQuad.setRenderer(texturedRenderer);
		Texture fieldTexture=TextureLoader.loadImage(panel,1024);
		if(fieldTexture!=null)
			texturedRenderer.setTexture(fieldTexture);
	}
	setFieldColour(fieldColour);
	prepNewObjects();
	imageLoaded=true;
	return;
}

//Loads the field texture from a path
public synchronized void setImagePath(String path)
{
	rebuildGeometry();
	texturedRenderer = new RenderTextured();
	texturedRenderer.setDrawingMode(3);
	fieldQuad.setRenderer(texturedRenderer);
	Texture fieldTexture=TextureLoader.loadImage(path,1024);
	if(fieldTexture!=null)
		texturedRenderer.setTexture(fieldTexture);
	prepNewObjects();
	imageLoaded=true;
	return;
}

public void setFieldColour(Color grass)
{
	fieldQuad.setColour(grass.getRed(),grass.getGreen(),
			grass.getBlue());
	groundCube.setColour(grass.getRed(),grass.getGreen(),
			grass.getBlue());
}

@Override
public void setBackground(Color c)
{
	setBackgroundColour(c.getRed(),c.getGreen(),c.getBlue());
}

/**
 * Replaces the previously loaded element objects. Each old object is removed from the world by ID
 * before the new array is added, then the new objects are prepared.
 */
public void setElements(ElementList layers)
{
	for(int i=0;i<this.loadedObjects.size();i++)
	{
		int tag=((Object3d)loadedObjects.elementAt(i)).getID();
		deleteObject((tag));
	}
	this.loadedObjects.removeAllElements();
	//Put the new layers in
	Object3d temp[]=layers.getObjects3d();
	for(int i=0;i<temp.length;i++)
	{
		this.loadedObjects.add(temp[i]);
		addObject((temp[i]));
	}
	//Initialize the new objects
	prepNewObjects();
}

/**
 * Builds the chart panel at the given size and loads the commands parsed from the drill. In
 * flipped mode the elements are not added to the 3D world. Example of the scale set below: a grid
 * zoom of 200 gives a pixelScale of 0.5.
 */
public ChartPanel createView(GridView cart,int depth,int width)
{
	//Create the view
	gridView=new GridView(cart);
	gridView.setViewSize(width,depth);
	ChartPanel toolbox=new ChartPanel(gridView);
	toolbox.setBounds(0,0,width,depth);
	//Initialize axes commands
	toolbox.loadCommands(parseSettings(drill));
	//Decide the rendering mode
	if(flipped)
	{
		toolbox.elements .setRepeatAndLines(1,0);
	}
	else
	{
		toolbox.elements .setRepeatAndLines(0,0);
		//Render the group
		setElements(toolbox.elements);
	}
	//Match the scale
	AssignmentRow.pixelScale=100.0/gridView.getZoom();
	//Create the archive if needed
	ensureArchive();
	return (toolbox);
}

/**
 * Creates the figurine archive only once, and only for a recording, then notifies the drill.
 */
public void ensureArchive()
{
	if(hasRecording && archive==null)
	{
		archive = new FigurineLoader(frame,mapName,drill);
		if(drill!=null)
			drill.fireFigurineLoaded(archive);
	}
}

/**
 * Clears the layer store, passes the tracking flag to the archive if there is one, hands the store
 * to the drill as its style, then forces a redraw.
 */
public void resetLayers(boolean track)
{
	layerStore.clear();
	if(archive!=null)
		archive.setTracking(track);
	if(drill!=null)
		drill.setStyle(layerStore);
	refresh();
}

public LayerStore getLayerStore()
{
	return this.layerStore;
}

/**
 * Prefers the drill's own figurine, opening it, and falls back to this view's archive, which is
 * opened if it isn't open yet. Both may be null.
 */
public FigurineLoader getActiveArchive()
{
	if(archive!=null&&archive.isOpen()==false)
		archive.open();
	if(this.drill==null) return archive;
	//Check if we're ready
	FigurineLoader snap=drill.getFigurine();
	if(snap!=null)
		snap.open();
	if(snap==null)return archive;
	return snap;
}

//Facing is 0-7 by heading sector, 8 when looking down from above
private void setFacing(final int facing)
{
	objectManager.setFacing(facing);
}

// -------------------------------------------------------- [ GENERAL ] ---

public void setUseSimpleRender(int view)
{
	if(view==SHOW_NONE&&this.useSimpleRender)
		return;
	if(view==SHOW_ALL&&!this.useSimpleRender)
		return;
	this.useSimpleRender=view==SHOW_NONE?true:false;;
	this.refresh();
}

public void setPerFrameColour(boolean value)
{
	this.perFrameColour=value;
	return;
}

public void resetView()
{
	setView( 0.0, DEFAULT_TILT, DEFAULT_DISTANCE, DEFAULT_X, DEFAULT_Y);
}

public double[] getViewState()
{
double view[]=new double[5];
	view[0]=heading;view[1]=tilt;view[2]=distance;
	view[3]=offsetX;view[4]=offsetY;
	return view;
}

public void setViewState(double view[])
{
	setView(view[0],view[1],view[2],view[3],view[4]);
}

public void zoomTo(double zoom,double height)
{
	setCameraPosition(zoom, 0.0, height);
}

/**
 * The zoom is the camera's z coordinate, so the default -7 places it seven units from the plane.
 * The camera always looks straight at (x, y, 0).
 */
public void setCameraPosition(double zoom,double x,double y)
{
	this.camera.setPosition( x, y, zoom);
	this.camera.pointAt( x, y, 0.0);
	this.distance=zoom;
	this.offsetY=y;
	this.offsetX=x;
	return;
}

/**
 * Tilt is clamped to 0..90 degrees. Facing is updated only for a recording in full render mode:
 * below 15 degrees of tilt it is FACING_FLAT, otherwise the heading modulo 360 chooses one of
 * eight 45-degree sectors. Example: 400 gives 40, which is FACING_1; -100 stays -100, which is
 * FACING_6. A heading exactly on a boundary such as 22.5 matches no branch, so the facing is left
 * as it was.
 */
public void setView(double angle, double roll, double zoom, double x, double y)
{
	if (roll > 90.0)
		roll = 90.0; //90 degree roll limit
	
	if (roll < 0.0)
		roll = 0.0; //0 degree roll limit

	setCameraPosition(zoom, x, y);
	this.camera.rotateLocal(roll, 0, angle, 0, 0, 0);
	this.heading=angle;
	this.tilt=roll;
	this.distance=zoom;
	this.offsetX=x;
	this.offsetY=y;
	if(!hasRecording|this.useSimpleRender)
		return;
	double grade=angle%360;
	if(roll<15)
		setFacing(FACING_FLAT);
	else
	{
	if(grade>-22.5&&grade<22.5)
		setFacing(FACING_0);
	else if(grade>22.5&&grade<67.5)
		setFacing(FACING_1);
	else if(grade>67.5&&grade<112.5)
		setFacing(FACING_2);
	else if(grade>112.5&&grade<157.5)
		setFacing(FACING_3);
	else if(grade>157.5&&grade<202.5)
		setFacing(FACING_4);
	else if(grade>202.5&&grade<247.5)
		setFacing(FACING_5);
	else if(grade>247.5&&grade<292.5)
		setFacing(FACING_6);
	else if(grade>292.5&&grade<337.5)
		setFacing(FACING_7);
	else if(grade>337.5&&grade<360)
		setFacing(FACING_0);
	//Negative angles
	else if(grade<-22.5&&grade>-67.5)
		setFacing(FACING_7);
	else if(grade<-67.5&&grade>-112.5)
		setFacing(FACING_6);
	else if(grade<-112.5&&grade>-157.5)
		setFacing(FACING_5);
	else if(grade<-157.5&&grade>-202.5)
		setFacing(FACING_4);
	else if(grade<-202.5&&grade>-247.5)
		setFacing(FACING_3);
	else if(grade<-247.5&&grade>-292.5)
		setFacing(FACING_2);
	else if(grade<-292.5&&grade>-337.5)
		setFacing(FACING_1);
	else if(grade<-337.5&&grade>-360)
		setFacing(FACING_0);
	}
	return;
}

public void panVertical(double delta)
{
	setView(this.heading, this.tilt, this.distance, this.offsetX, this.offsetY+delta);
	this.redraw();
}

public void panBy(double delta,double spin)
{
	setView(this.heading, this.tilt, this.distance, this.offsetX+delta, this.offsetY+spin);
	redraw();
}

public void zoom(double delta)
{
	setView(this.heading, this.tilt, this.distance+delta, this.offsetX, this.offsetY);
	this.redraw();
}

/**
 * Acts only in interaction mode 2. It centres the camera on the negated point, which renderScene
 * uses to follow the selected sprite.
 */
public void dragBy(double x, double y)
{
	if(this.interactionMode==2)
		setView(this.heading, this.tilt, this.distance, -x, -y);
	return;
}

public void setInteractionMode(int mode)
{
	this.interactionMode=mode;
	return;
}

public boolean isInteracting()
{
	if(this.interactionMode!=SHOW_NONE)
		return true;
	else
		return false;
}

public void resetDrag()
{
	this.dragOffsetX = (double) (0);
	this.dragOffsetY = (double) (0);
	resetView();
	redraw();
	return;
}

/**
 * Adding the stored offset makes a new drag carry on from the angle the last drag ended at,
 * instead of jumping back to zero.
 */
public boolean beginDrag(int x, int y)
{
	this.pressX = (double) (x) + this.dragOffsetX;
	this.pressY = (double) (y) + this.dragOffsetY;
	this.dragging = true;
	return true;
}

/**
 * Example: a drag from x=100 to 250 leaves an offset of -150. The next press at 400 stores pressX
 * 250, so the heading at that press is (400-250)/width*120, the same value the last drag ended on.
 */
public boolean endDrag(int atX, int atY)
{
	this.dragging = false;
	this.dragOffsetX = this.pressX - (double) (atX);
	this.dragOffsetY = this.pressY - (double) (atY);
	redraw();
	return true;
}

/**
 * Horizontal movement becomes heading and vertical movement becomes tilt, at 120 degrees per full
 * view width or height. Example: 150 pixels on a 600-pixel-wide view gives 30 degrees.
 */
public boolean updateDrag(int x, int y)
{
	if (this.dragging)
	{
		setView((x - this.pressX)/(double) (this.getWidth()) * 120,
				-((y - this.pressY)/(double) (this.getHeight()))*120,
				this.distance, this.offsetX, this.offsetY);
		redraw();
	}
	return true;
}

public void refresh()
{
	resetScene();
	flushPending();
	repaint();
	return;
}

public void resetScene()
{
	this.objectManager.reset();
	return;
}

public void updateObjects()
{
	this.objectManager.update();
	return;
}

/**
 * Nothing is drawn until setImage or setImagePath has loaded the field.
 */
@Override
public void paint(Graphics gra)
{
	if(imageLoaded)
		redraw();
}




//Forces the current page to be rendered again
public void flushPending()
{
	if(!isVisible())
		return;
	// Clearing the drawn pair first makes renderScene treat the current page as new and redraw it.
	int targetId=this.currentIndex,targetVariant=this.renderedMode;
	this.currentIndex=-1; this.renderedMode=-1;
	scheduleRender(targetId,targetVariant);
	return;
}

public void scheduleRender(int targetId,int targetVariant)
{
	// A negative page index, a hidden view or an index at or past the page count is dropped
	// without a render. The non-short-circuit | still calls drill.pageCount(), so drill must not
	// be null.
	if(targetId<0|!isVisible()|targetId>=drill.pageCount())
		return;
	// A newer request overwrites an older one still waiting, so only the latest page and variant
	// get drawn.
	this.pendingIndex=targetId;
	this.pendingMode=targetVariant;
	if(!renderTimer.isRunning())
		renderTimer.start();
	return;
}

public void restartRenderTimer()
{
	// Stopping and starting resets the timer's delay before the next tick.
	renderTimer.stop();
	renderTimer.start();
	return;
}

/**
 * Runs on the timer. It skips the draw when the pending pair was already drawn or the page doesn't
 * exist. Otherwise it rebuilds the annotation tiles, the performer sprites and the overlay sprites
 * between clearSprites and finishSprites, then renders the frame.
 */
private void renderScene()
{
	if(pendingIndex==this.currentIndex&&pendingMode==renderedMode)
		return;
	PageList page=drill.pageAt(pendingIndex);
	if(page==null)
		return;
	this.currentIndex=pendingIndex;
	this.renderedMode=pendingMode;
	//Play the scene
	float rect=gridView.cellScaleX;
	float xAxis=0, yAxis=0;
	
	//Refresh all of the symbols
	prepareCanvas();
	clearSprites();
	updateObjects();
	
	final PropertyList objects=page.ensureAnnotations();
	if(null!=objects)
	{
		int count=objects.size();
		for(int i=0;i<count;i++)
		{
			Effect item=objects.get(i);
			if(null==item)
				continue;
			// Flag 4 is a Prop, drawn as a box whose height is its weight. Example: weight 4 at
			// cell scale 10 gives depth 0.4 and z = -0.2. Flag 8 is a Curve, drawn flat at z
			// 0.006. A tile that already exists is found by position and marked selected instead
			// of being added again.
			if(item.getFlags()==4)
			{
				Prop layer=(Prop)item;
				short name=layer.getKind();
				Point2 center=layer.centerIn(page);
				double x=(double)(center.x/rect-xAxis);
				double y=(double)(center.y/rect+yAxis);
				double z=(double)-layer.weight/2/rect;
				Point2 faces=layer.getSize();
				double width=(double)(faces.x/rect);
				double length=(double)(faces.y/rect);
				double depth=(double)(layer.weight/rect);
				Image bmp=layer.getImage();
				final Object3d item2=getSpriteObject(name);
				if(null==item2)
				{
					addTile(name,bmp,x,y,z,width,length,depth,layer.angle);
				}
				else
				{
					AssignmentRow beci=placeSprite(name,x,y);
					if(null!=beci)
						beci.setSelected(true);
				}
			}
			if(item.getFlags()==8)
			{
				Curve wall=(Curve)item;
				short name=wall.getKind();
				Point2 center=wall.anchorCenter(page);
				double x=(double)(center.x/rect-xAxis);
				double y=(double)(center.y/rect-yAxis);
				double z=0.006;
				Point2 xy=wall.getSize();
				double width=(double)(xy.x/rect);
				double length=(double)(xy.y/rect);
				double depth=0.0;
				Image bmp=wall.getImage();
				final Object3d item2=getSpriteObject(name);
				if(null==item2)
				{
					addTile(name,bmp,x,y,z,width,length,depth,0);
				}
				else
				{
					AssignmentRow beci=placeSprite(name,x,y);
					if(null!=beci)
						beci.setSelected(true);
				}
			}
		}
	}
	
	int spriteCount=page.size();
	for (int i = 0; i < spriteCount; i++)
	{
			Performer sprite = page.getItem(i);
			if( !sprite.isActive() )
				continue;
			Point2 cntr = sprite.getPositionAt(this.renderedMode);
			double x = (double)(cntr.x/rect -xAxis);
			// Page y is negated for world coordinates. Performers whose id is in the filter are
			// left out of this pass.
			double y = (double)(-cntr.y/rect -yAxis);
			// With per-frame colour on, the colour depends on the rendered variant; otherwise it
			// comes from the drill alone.
			Color baseColor = (perFrameColour)?
					(sprite.getSelectedColor(this.drill,this.renderedMode)):
					(sprite.getColor(this.drill));
			int facing = quantizeAngle(sprite.getTilt());
			//Visibility flags
			char symbol = sprite.symbol;
			short id = sprite.getId();
			boolean skip=false;
			//Skip sprites that are in the filter
			if(skip==false&&this.filter!=null&&this.filter.binarySearchByKey(id)!=null)
				skip=true;
			if(skip==false)
			{
			if(this.getSprite(id)==null)
				addSprite(id,symbol,x,y,baseColor,facing);
			else
				updateSprite(id,symbol,x,y,baseColor,facing);
			//Make camera follow the selected sprite
			if(id==this.drill.getSelectedIndex()&&
					(this.interactionMode==2))
				dragBy( x, y);
			}
			continue;
	}
	
	//Show overlay sprites
	if(this.overlay!=null)
	{
	int overlayCount=this.overlay.size();
	for(int i=0;i<overlayCount;i++)
	{
		Performer sprite=this.overlay.getItem(i);
		if(!sprite.isActive()) continue;
		Point2 cntr = sprite.getPositionAt(this.renderedMode);
		double x = (double)(cntr.x/rect-xAxis);
		double y = (double)((-cntr.y/rect)-(yAxis));
		Color baseColor=sprite.getColor(this.drill);
		int facing=quantizeAngle(sprite.getTilt());
		char symbol=sprite.symbol;
		short id=sprite.getId();
		// Unnumbered overlay sprites take -i as their key so they don't share one row. All
		// non-positive ids are drawn in yellow.
		if(id==0)
			id=(short)-i; //Give unnumbered sprites their own id
		if(id<=0)
			baseColor=Color.yellow;
		Color visibilityTest=baseColor;
		if(this.getSprite(id)==null)
			this.addSprite(id,symbol,x,y,visibilityTest,facing);
		else
			this.updateSprite(id,symbol,x,y,visibilityTest,facing);
	}
	}

	
	//Show the cursor when nothing is selected
	if(this.drill.getSelectedIndex()==-1&&this.isInteracting())
		this.objectManager.showCursor();
	//Render the playfield
	finishSprites();
	prepNewObjects();
	generateImage();
	drawImage();
	finishCanvas();
	return;
}

/**
 * Sorts a sprite's tilt into 32-unit sectors. Sectors 1 to 3 are negative and 5 to 7 are positive,
 * and anything at or beyond ±112 is FACING_4. On a shared boundary the earlier branch wins.
 * Example: 16 gives FACING_0, -50 gives FACING_2 and 100 gives FACING_5.
 */
private int quantizeAngle(int angle)
{
	int facing=0;
	if(angle<=16&&angle>=-16)
		facing=FACING_0;
	else if(angle<=-16&&angle>=-48)
		facing=FACING_1;
	else if(angle<=-48&&angle>=-80)
		facing=FACING_2;
	else if(angle<=-80&&angle>=-112)
		facing=FACING_3;
	else if(angle<=-112|angle>=112)
		facing=FACING_4;
	else if(angle<=112&&angle>=80)
		facing=FACING_5;
	else if(angle<=80&&angle>=48)
		facing=FACING_6;
	else if(angle<=48&&angle>=16)
		facing=FACING_7;
	return facing;
}

public int getCurrentIndex()
{
	return this.currentIndex;
}

public int getCurrentVariant()
{
	return this.renderedMode;
}

/**
 * In simple mode, or without a recording, the row is a plain coloured marker. Otherwise it is
 * built from the cast member's description and symbol, and gets a depth from the tilt sector when
 * shadows are on. The cursor follows the sprite when it is the drill's selected one.
 */
public void addSprite(short id,char symbol,double x,double y,
		Color time, int angle)
{
	if(id==this.drill.getSelectedIndex()&&this.interactionMode!=SHOW_NONE)
		this.objectManager.setCursor(x, y);
	AssignmentRow employee;
	if(!this.hasRecording|this.useSimpleRender)
	{
		employee = AssignmentRow.create(this,x,y,time);
	}
	else
	{
		String visual=null;
		Marker actor=this.drill.getCastTable().findItemById(id);
		if(actor!=null)
			visual=actor.getDescription();
		employee = AssignmentRow.create(this,visual,symbol,x,y);
		if(shadowsEnabled)
			employee.setDepth(angle,this.objectManager.getSpriteSize());
	}
	this.objectManager.putRow(id, employee);
	return;
}

public void addSprite(short id,char symbol,double x,double y,Color time)
{
	addSprite(id,symbol,x,y,time,0);
}

//Fast sprite update leaves sprites on the screen
public void updateSprite(short id,char symbol,double x,double y,Color time,int angle)
{
	AssignmentRow logo=this.objectManager.getRow(id);
	if(logo==null)
		return;
	if(logo.kind==AssignmentRow.KIND_ONE)
		logo.label.setSymbol(symbol);
	logo.setColor(time);
	logo.setPosition( x, y);
	logo.setSelected(true);
	if(this.shadowsEnabled)
		logo.label.setOrder(angle);
	if(id==this.drill.getSelectedIndex()&&this.interactionMode!=SHOW_NONE)
		this.objectManager.moveCursor(x, y);
	return;
}

public void updateSprite(short id,char symbol,double x,double y,Color time)
{
	updateSprite(id,symbol,x,y,time,0);
}

public void clearSprites()
{
	this.objectManager.clearSprites(false);
	return;
}

public AssignmentRow getSprite(short id)
{
	return this.objectManager.getRow(id);
}

public void resetSprites()
{
	this.objectManager.clearRows();
	return;
}

public void finishSprites()
{
	this.objectManager.finishSprites();
	return;
}

public Object3d getSpriteObject(short id)
{
	AssignmentRow logo= this.objectManager.getRowById(id);
	return(logo==null)?null:logo.getObject3d();
}

/**
 * The y argument is negated for world coordinates, and the angle is converted from radians to
 * degrees, so π/2 becomes 90. Pixels of colour (255,204,255) in the texture are drawn transparent.
 */
public void addTile(short id,Image image,double x,double y,
		double z,double width,double length,double depth,double angle)
{
	Cube3d cube=new Cube3d(x,-y,z);
	cube.scaleObject(width,length,depth);
	cube.rotateLocal(0.0,0.0, (angle/Math.PI)*180);
	if(image!=null)
	{
		RenderTexturedHQ texturedRender=new RenderTexturedHQ();
		texturedRender.setDrawingMode(3);
		cube.setRenderer(texturedRender);
		Texture cake=TextureLoader.loadImage(image,1024);
		if(cake!=null)
		{
			cake.setTransparentColour(255,204,255);
			texturedRender.setTexture(cake);
		}
		else
			System.out.println("NO TEXTURE MADE");
	}
	objectManager.putObject(id, cube);
	return;
}

public AssignmentRow placeSprite(short type,double x,double y)
{
	// y is negated to match the world coordinates used by addTile.
	AssignmentRow logo = objectManager.findRowAt( type,x, -y);
	return logo;
}

public void setOverlay(SortedItemList palette)
{
	// Passing the same list again does nothing; a new list redraws the current page.
	if(this.overlay==palette)return;
	this.overlay=palette;
	flushPending();
}

public void setFilter(SortedItemList pick)
{
	// A non-null filter is copied into a new list before use, and renderScene looks up performer
	// ids in that copy by binary search.
	if(pick==null)
		this.filter=null;
	else
		this.filter=new SortedItemList(pick);
	flushPending();
	return;
}

}
