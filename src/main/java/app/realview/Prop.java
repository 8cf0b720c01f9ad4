/*
 * Builds a jME3 scene node for one prop, using either an app.curve.Prop record or a Curve as the
 * source, and lets callers move, rotate and resize it afterwards. Each constructor stores its
 * source and calls init. init reads two corner points, a height, an angle, an image name and an
 * integer shape code, centers the corners for some shapes, and hands them to one build method. The
 * build methods record start, end, height and baseRot* in fields, which init, setRotation and
 * updateEnds read later. Every geometry built here uses the same material file with alpha blending
 * and the transparent queue bucket.
 */
package app.realview;

import static com.jme3.math.FastMath.PI;
import static java.lang.Math.abs;
import static java.lang.Math.min;

import app.curve.Curve;
import app.format.Point2;
import app.license.FileUtil;
import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.material.RenderState.BlendMode;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue.Bucket;
import com.jme3.renderer.queue.RenderQueue.ShadowMode;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Cylinder;
import com.jme3.scene.shape.Dome;
import com.jme3.scene.shape.Quad;
import com.jme3.scene.shape.Sphere;
import com.jme3.scene.shape.Torus;
import com.jme3.texture.Texture;

/**
 * An instance has a track and no curve, or a curve and no track, and useCurve records which; the
 * accessors and init branch on this.
 */
public class Prop
{
	// References
	private SceneObjectList app;
	/**
	 * Root of everything this prop shows; build methods attach their geometry here, and
	 * setPosition and setRotation move or turn this node through app.world.
	 */
	private final Node propNode = new Node("Prop Node");
	
	// Data
	private boolean useCurve;
	private app.curve.Prop track;
	private Curve curve;
	/**
	 * posX and posY start at 0, so a first setPosition(0, 0) returns without placing the node.
	 * rotation holds the last angle applied, and setRotation compares against it.
	 */
	private float posX, posY, height = 0.0f, rotation;
	
	// Temp
	private Point2 start, end;
	
	// Cache
	private AssetManager assets;
	/**
	 * Euler angles recorded by each build method for its geometry. For shape codes 2, 3 and 4,
	 * init and setRotation reorient child 0 to these angles, with the Y angle reduced by the
	 * prop's rotation.
	 */
	private float baseRotX = 0.0f, baseRotY = 0.0f, baseRotZ = 0.0f;
	/**
	 * Looked up only by the track constructor when the track is empty. When it is set, init
	 * attaches its spatial instead of building a mesh.
	 */
	private PropShape shape = null;

	
	/**
	 * Track source: the track supplies the height, angle and shape code used by init.
	 */
	public Prop(SceneObjectList app, app.curve.Prop track)
	{
		this.app = app;
		this.track = track;
		this.useCurve = false;
		
		// The shape lookup must run before init, because init checks shape first to decide what to
		// build.
		assets = app.world.getAssetManager();		
		if (track.isEmpty())
			shape = app.world.getObjectList().findProp(track.getExtraData());
		
		init();
	}
	
	/**
	 * Curve source: height and rotation stay 0 in init, shape stays null, and the shape code stays
	 * 0, so init always ends in buildBox.
	 */
	public Prop(SceneObjectList app, Curve curve)
	{
		this.app = app;
		this.curve = curve;
		this.useCurve = true;
		
		assets = app.world.getAssetManager();
		
		init();
	}
	
	/**
	 * Returns the smaller of the x and y extents, so a round footprint fits inside the rectangle.
	 * For corners (0,0) and (4,2) the result is min(4,2) = 2, giving buildRound a radius of 1.
	 */
	private float distance(Point2 p1, Point2 p2) { return min(abs(p2.x - p1.x), abs(p2.y - p1.y)); }
	
	/**
	 * Only attaches the looked-up shape's spatial; none of the parameters are read.
	 */
	private void attachShape(float height, Point2 p1, Point2 p2)
	{
		propNode.attachChild(shape.getSpatial());
	}
	
	/**
	 * Builds a round item whose radius comes from distance, with 0.25 used when that radius is 0.
	 * A height of 0 gives a flat Sphere mesh with two z samples; any other height gives a closed
	 * cylinder of that height.
	 */
	private void buildRound(float height, float rotation, Point2 p1, Point2 p2, String textureName)
	{
		start = p1; end = p2; this.height = height;
		
		float radius = distance(p1, p2)/2;
		
		if (height == 0.0f)
		{
			if (radius == 0.0f) radius = 0.25f;
			
			Sphere slice = new Sphere(30, 2, radius, false, false);
			Geometry sliceGeom = new Geometry("Flat Circle Prop", slice);
			Material material = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
			material.setTexture("DiffuseMap",
					assets.loadTexture(FileUtil.resolvePath(textureName)));
			material.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
			
			sliceGeom.setMaterial(material);
			// The half turn about Y is recorded in baseRot* so that a later reorientation keeps
			// the flip while adding the prop's rotation.
			sliceGeom.rotate( 0, PI, 0);
			baseRotX = 0; baseRotY = PI; baseRotZ = 0;
			sliceGeom.setLocalTranslation(0, 0, 0);
			
			// The flat disc only receives shadows, while the upright shapes both cast and receive
			// them.
			sliceGeom.setShadowMode(ShadowMode.Receive);
			sliceGeom.setQueueBucket(Bucket.Transparent);
			propNode.attachChild(sliceGeom);
		}
		else
		{
			if (radius == 0.0f) radius = 0.25f;
			
			// jME3 builds a Cylinder along its local Z axis, centered on the origin. The quarter
			// turn about X therefore stands it upright, and lifting it by height/2 puts its base
			// at y = 0.
			Cylinder mesh = new Cylinder(30, 30, radius, height, true);
			Geometry geom = new Geometry("Cylinder Prop", mesh);
			Material material = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
			material.setTexture("DiffuseMap",
					assets.loadTexture(FileUtil.resolvePath(textureName)));
			
			geom.setMaterial(material);
			geom.setLocalTranslation(0, height / 2, 0);
			geom.rotate(PI / 2f, 0, PI);
			baseRotX = PI / 2f; baseRotY = 0; baseRotZ = PI;
			
			material.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
			geom.setShadowMode(ShadowMode.CastAndReceive);
			geom.setQueueBucket(Bucket.Transparent);
			propNode.attachChild(geom);
		}
	}
	
	/**
	 * Uses the smaller footprint extent for the inner radius and the larger for the outer, both
	 * halved. Corners 2 by 2 give min = max = 2, so min drops to 1.5 and the radii become 0.75 and
	 * 1. A zero footprint gives max = 0.5 and min = 0, so the radii become 0 and 0.25.
	 */
	private void buildTorus(float height, float rotation, Point2 p1, Point2 p2, String textureName)
	{
		start = p1; end = p2; this.height = height;
		
		float min = Math.min(Math.abs(p2.x-p1.x), Math.abs(p2.y-p1.y)), max= Math.max(Math.abs(p2.x-p1.x), Math.abs(p2.y-p1.y));
		if(max <= 0) max = 0.5f;
		if(min >= max) min = max - 0.5f; 
	
		Torus mesh = new Torus(50,50,min /2, max/ 2);
	
		Geometry geom = new Geometry("Torus Prop", mesh);
		Material material = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
		material.setTexture("DiffuseMap",
				assets.loadTexture(FileUtil.resolvePath(textureName)));

		geom.setMaterial(material);
		// The torus is lifted by the full height and not rotated here, even though baseRot* is
		// still recorded.
		geom.setLocalTranslation(0, height, 0);
		geom.rotate(0, 0, 0);
		baseRotX = PI / 2f; baseRotY = 0; baseRotZ = PI;
		
		material.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
		geom.setShadowMode(ShadowMode.CastAndReceive);
		geom.setQueueBucket(Bucket.Transparent);
		propNode.attachChild(geom);
		
	}
		
	/**
	 * A bar's length is the x extent alone, with 0.25 used when that extent is 0. Its radius is
	 * height/2, so its thickness equals its height. For x from 0 to 3 and height 1, this gives a
	 * cylinder of radius 0.5 and length 3, centered at y = 0.5.
	 */
	private void buildBar(float height, float rotation, Point2 p1, Point2 p2, String textureName)
	{
		start = p1; end = p2; this.height = height;
		
		float length = abs(p2.x-p1.x);
		if(length == 0) length = 0.25f;
		Cylinder mesh = new Cylinder(30, 30, height /2, length, true);
		Geometry geom = new Geometry("Cylinder Prop", mesh);
		Material material = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
		material.setTexture("DiffuseMap",
				assets.loadTexture(FileUtil.resolvePath(textureName)));
		
		geom.setMaterial(material);
		geom.setLocalTranslation(0, height / 2, 0);
		// The quarter turn about Y lays the cylinder's Z axis along X, so the bar runs along the
		// footprint's x side.
		geom.rotate(0, PI / 2f, PI);
		baseRotX = PI / 2f; baseRotY = 0; baseRotZ = PI;
		
		material.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
		geom.setShadowMode(ShadowMode.CastAndReceive);
		geom.setQueueBucket(Bucket.Transparent);
		propNode.attachChild(geom);
		
	}
	
	/**
	 * Builds a closed Cylinder with a 0.01 radius at one end and the footprint radius at the
	 * other. The faces count becomes the radial sample count, so init's values 3, 4 and 40 shape
	 * the cross-section. A faces value of 1 or less uses 60.
	 */
	private void buildPyramid(float height, int faces, float rotation, Point2 p1, Point2 p2, String textureName)
	{
	
		start = p1; end = p2; this.height = height;
		
		float radius = distance(p1, p2)/2;
		if(radius == 0)radius = 0.25f;
		int a = faces > 1? faces:60;
		
		Cylinder mesh = new Cylinder(30, a, 0.01f,radius, height, true, false);
		Geometry geom = new Geometry("Pyramid Prop", mesh);
		Material material = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
		material.setTexture("DiffuseMap",
				assets.loadTexture(FileUtil.resolvePath(textureName)));
		
		geom.setMaterial(material);
		geom.setLocalTranslation(0, height / 2, 0);
		geom.rotate(PI / 2f, 0, PI);
		baseRotX = PI / 2f; baseRotY = 0; baseRotZ = PI;
		
		material.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
		geom.setShadowMode(ShadowMode.CastAndReceive);
		geom.setQueueBucket(Bucket.Transparent);
		propNode.attachChild(geom);
		
	}
	
	/**
	 * Builds a wall from up to two quads, front and back, each as wide as the x extent and as tall
	 * as height. The front has its lower-left corner at p1.x; the back sits at p2.x and is turned
	 * a half turn. For x from -2 to 2, both quads therefore span -2 to 2 and face opposite ways.
	 */
	private void buildWall(float height, float rotation, Point2 p1, Point2 p2, String textureName)
	{
		start = p1; end = p2; this.height = height;
		
		//Centers the model
		float y_center = (p1.y + p2.y)/2;
		// init centers the corners before calling this, so y_center is 0 here and these two lines
		// leave the points unchanged.
		p1.y += y_center;
		p2.y -= y_center;
		
		// Front Face
		Texture front = loadTextureVariant(assets, FileUtil.resolvePath(textureName), "front");
		// loadTextureVariant falls back to the plain texture, so a face is skipped only when even
		// the plain texture fails to load.
		if (front != null)
		{
			Quad quad = new Quad(abs(p1.x - p2.x), height);
			Geometry quadGeom = new Geometry("Prop Front", quad);
			Material quad_mat = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
			quad_mat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
			quad_mat.setTexture("DiffuseMap", front);
			
			quadGeom.setMaterial(quad_mat);
			quadGeom.setLocalTranslation(new Vector3f(p1.x, 0, y_center));
			quadGeom.rotate(0, 0, 0);
	
			quadGeom.setQueueBucket(Bucket.Transparent);
			quadGeom.setShadowMode(ShadowMode.Cast);
			propNode.attachChild(quadGeom);
		}
		
		
		// Back Face
		Texture back = loadTextureVariant(assets, FileUtil.resolvePath(textureName), "back");
		if (back != null)
		{
			Quad quad = new Quad(abs(p1.x - p2.x), height);
			Geometry quadGeom = new Geometry("Prop Back", quad);
			Material quad_mat = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
			quad_mat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
			quad_mat.setTexture("DiffuseMap", back);
			
			quadGeom.setMaterial(quad_mat);
			quadGeom.setLocalTranslation(new Vector3f(p2.x, 0, y_center));
			quadGeom.rotate(0, PI, 0);
	
			quadGeom.setShadowMode(ShadowMode.Cast);
			quadGeom.setQueueBucket(Bucket.Transparent);
			propNode.attachChild(quadGeom);
		}
	
	}
	
	/**
	 * The diameter of the circle equals height and the corners are ignored; a height of 0 gives a
	 * radius of 0. A quarter turn about X stands the mesh upright, and the lift of height/2 rests
	 * it on y = 0.
	 */
	private void buildVerticalCircle(float height, float rotation, Point2 p1, Point2 p2, String textureName)
	{
		start = p1; end = p2; this.height = height;
		
		Sphere mesh = new Sphere(60, 2, height/2, false, false);
		Geometry geom = new Geometry("Vertical Circle Prop", mesh);
		Material material = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
		material.setTexture("DiffuseMap",
				assets.loadTexture(FileUtil.resolvePath(textureName)));
		
		material.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
		geom.setMaterial(material);
		
		geom.rotate(-PI / 2f, PI, 0);
		baseRotX = -PI / 2f; baseRotY = PI; baseRotZ = 0;
		
		geom.setLocalTranslation(0, (height / 2), 0);
		geom.setShadowMode(ShadowMode.CastAndReceive);
		geom.setQueueBucket(Bucket.Transparent);
		propNode.attachChild(geom);
	}
	                      

	
	/**
	 * The sphere's diameter equals height, and the lift of height/2 puts its lowest point at y =
	 * 0; the corners are not read.
	 */
	private void buildSphere(float height, float rotation, Point2 p1, Point2 p2, String textureName)
	{
		start = p1; end = p2; this.height = height;
		
		Sphere mesh = new Sphere(60, 60, height / 2, false, false);
		Geometry geom = new Geometry("Sphere Prop", mesh);
		Material material = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
		material.setTexture("DiffuseMap",
				assets.loadTexture(FileUtil.resolvePath(textureName)));
		
		material.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
		geom.setMaterial(material);
		
		geom.rotate(-PI / 2f, PI, 0);
		baseRotX = -PI / 2f; baseRotY = PI / 2f; baseRotZ = 0;
		
		geom.setLocalTranslation(0, height / 2, 0);
		geom.setShadowMode(ShadowMode.CastAndReceive);
		geom.setQueueBucket(Bucket.Transparent);
		propNode.attachChild(geom);
	}
	
	/**
	 * The radius comes from distance, with 0.25 used when it is 0. The dome is built around the
	 * origin with no lift or rotation, and height is stored but not used for the mesh.
	 */
	private void buildDome(float height, float rotation, Point2 p1, Point2 p2, String textureName)
	{
		start = p1; end = p2; this.height = height;
		
		float radius = distance(p1, p2)/2;
		if(radius == 0) radius = 0.25f;
		Vector3f c = new Vector3f(0,0,0);
		Dome dome = new Dome(c, 60, 60, radius, false);
		Geometry geom = new Geometry("Dome Prop", dome);
		Material material = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
		material.setTexture("DiffuseMap",
				assets.loadTexture(FileUtil.resolvePath(textureName)));
		
		material.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
		geom.setMaterial(material);
		
		geom.rotate(0, 0, 0);
		baseRotX = -PI / 2f; baseRotY = PI / 2f; baseRotZ = 0;
		
		geom.setLocalTranslation(0, 0, 0);
		geom.setShadowMode(ShadowMode.CastAndReceive);
		geom.setQueueBucket(Bucket.Transparent);
		propNode.attachChild(geom);
	}   
	
	/**
	 * Has three modes. A curve source gets only a ground quad. A height of 0 also gets only a
	 * ground quad. Any other height gets a bottom face plus whichever of the top, front, left,
	 * right and back textures load. If the bottom texture fails, nothing is attached at all.
	 */
	private void buildBox(float height, Point2 p1, Point2 p2, String textureName)
	{
		start = p1; end = p2; this.height = height;
		
		if (useCurve)
		{
			// Curve bottom (.rv) Item
			Texture bottom = loadBaseTexture(assets, FileUtil.resolvePath(textureName), "rv");
			
			// Curve bottom (.bottom) Item
			if (bottom == null)
				bottom = loadTextureVariant(assets, FileUtil.resolvePath(textureName), "bottom");
			if (bottom == null)
				bottom = loadTextureVariant(assets, FileUtil.resolvePath(textureName), "rv");

			if (bottom == null) return;
			
			Quad quad = new Quad(abs(p1.x - p2.x), abs(p1.y - p2.y));
			Geometry quadGeom = new Geometry("Prop Bottom", quad);
			Material quad_mat = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
			quad_mat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
			quad_mat.setTexture("DiffuseMap", bottom);
			
			quadGeom.setMaterial(quad_mat);
			// A Quad spans (0,0) to (w,h) in XY, and the rotation of -PI/2 about X maps it to z
			// from 0 down to -h. For centered corners (-2,-1) and (2,1), the 4 by 2 quad placed at
			// (-2, 0, 1) covers x from -2 to 2 and z from 1 to -1.
			quadGeom.setLocalTranslation(new Vector3f(p1.x, 0, p2.y));
			quadGeom.rotate(-PI / 2, 0, 0);
	
			quadGeom.setShadowMode(ShadowMode.Receive);
			quadGeom.setQueueBucket(Bucket.Transparent);
			propNode.attachChild(quadGeom);

			return;
		}
		
		// Flat Item
		if (height == 0)
		{
			Texture bottom = loadTextureVariant(assets, FileUtil.resolvePath(textureName), "bottom");
			if (bottom == null) return;
			
			Quad quad = new Quad(abs(p1.x - p2.x), abs(p1.y - p2.y));
			Geometry quadGeom = new Geometry("Prop Bottom", quad);
			Material quad_mat = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
			quad_mat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
			quad_mat.setTexture("DiffuseMap", bottom);
			
			quadGeom.setMaterial(quad_mat);
			quadGeom.setLocalTranslation(new Vector3f(p1.x, 0, p2.y));
			quadGeom.rotate(-PI / 2, 0, 0);
	
			quadGeom.setShadowMode(ShadowMode.Receive);
			quadGeom.setQueueBucket(Bucket.Transparent);
			propNode.attachChild(quadGeom);
		}
		else // Full 3D Box Item
		{
			// Bottom Face
			Texture bottom = loadTextureVariant(assets, FileUtil.resolvePath(textureName), "bottom");
			if (bottom == null) return;
			
			Quad quad = new Quad(abs(p1.x - p2.x), abs(p1.y - p2.y));
			Geometry quadGeom = new Geometry("Prop Bottom", quad);
			Material quad_mat = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
			quad_mat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
			quad_mat.setTexture("DiffuseMap", bottom);
			
			quadGeom.setMaterial(quad_mat);
			quadGeom.setLocalTranslation(new Vector3f(p1.x, 0, p2.y));
			quadGeom.rotate(-PI / 2, 0, 0);
	
			quadGeom.setShadowMode(ShadowMode.Receive);
			quadGeom.setQueueBucket(Bucket.Transparent);
			propNode.attachChild(quadGeom);
					
			// Top Face
			Texture top = loadTextureVariant(assets, FileUtil.resolvePath(textureName), "top");
			if (top != null)
			{
				quad = new Quad(abs(p1.x - p2.x), abs(p1.y - p2.y));
				quadGeom = new Geometry("Prop Top", quad);
				quad_mat = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
				quad_mat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
				quad_mat.setTexture("DiffuseMap", top);
				
				quadGeom.setMaterial(quad_mat);
				// The top face uses the same footprint as the bottom face, raised to y = height.
				quadGeom.setLocalTranslation(new Vector3f(p1.x, height, p2.y));
				quadGeom.rotate(-PI / 2, 0, 0);
		
				quadGeom.setQueueBucket(Bucket.Transparent);
				quadGeom.setShadowMode(ShadowMode.CastAndReceive);
				propNode.attachChild(quadGeom);
			}
			
			// Front Face
			Texture front = loadTextureVariant(assets, FileUtil.resolvePath(textureName), "front");
			if (front != null)
			{
				quad = new Quad(abs(p1.x - p2.x), height);
				quadGeom = new Geometry("Prop Front", quad);
				quad_mat = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
				quad_mat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
				quad_mat.setTexture("DiffuseMap", front);
				
				quadGeom.setMaterial(quad_mat);
				quadGeom.setLocalTranslation(new Vector3f(p1.x, 0, p2.y));
				quadGeom.rotate(0, 0, 0);
		
				quadGeom.setQueueBucket(Bucket.Transparent);
				quadGeom.setShadowMode(ShadowMode.CastAndReceive);
				propNode.attachChild(quadGeom);
			}
			
			// Left Face
			Texture left = loadTextureVariant(assets, FileUtil.resolvePath(textureName), "left");
			if (left != null)
			{
				quad = new Quad(abs(p1.y - p2.y), height);
				quadGeom = new Geometry("Prop Left", quad);
				quad_mat = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
				quad_mat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
				quad_mat.setTexture("DiffuseMap", left);
				
				quadGeom.setMaterial(quad_mat);
				// A quarter turn about Y sends the quad's width toward -z. Placed at p2.x and z =
				// p2.y, the left face therefore covers the same z range as the bottom face.
				quadGeom.setLocalTranslation(new Vector3f(p2.x, 0, p2.y));
				quadGeom.rotate(0, PI / 2, 0);
		
				quadGeom.setQueueBucket(Bucket.Transparent);
				quadGeom.setShadowMode(ShadowMode.CastAndReceive);
				propNode.attachChild(quadGeom);
			}
			
			// Right Face
			Texture right = loadTextureVariant(assets, FileUtil.resolvePath(textureName), "right");
			if (right != null)
			{
				quad = new Quad(abs(p1.y - p2.y), height);
				quadGeom = new Geometry("Prop Right", quad);
				quad_mat = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
				quad_mat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
				quad_mat.setTexture("DiffuseMap", right);
				
				quadGeom.setMaterial(quad_mat);
				// The opposite quarter turn sends the width toward +z, so the right face starts at
				// the far z edge, p2.y minus the depth, and ends at p2.y, on the p1.x side.
				quadGeom.setLocalTranslation(new Vector3f(p1.x, 0, p2.y - abs(p1.y-p2.y)));
				quadGeom.rotate(0, -PI / 2, 0);
		
				quadGeom.setShadowMode(ShadowMode.CastAndReceive);
				quadGeom.setQueueBucket(Bucket.Transparent);
				propNode.attachChild(quadGeom);
			}
			
			// Back Face
			Texture back = loadTextureVariant(assets, FileUtil.resolvePath(textureName), "back");
			if (back != null)
			{
				quad = new Quad(abs(p1.x - p2.x), height);
				quadGeom = new Geometry("Prop Back", quad);
				quad_mat = app.world.getAssetManager().loadMaterial("Models/props/prop.j3m");
				quad_mat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
				quad_mat.setTexture("DiffuseMap", back);
				
				quadGeom.setMaterial(quad_mat);
				// Turned a half turn and started at p2.x, the back face runs back to p1.x along
				// the far z edge, facing away from the front.
				quadGeom.setLocalTranslation(new Vector3f(p2.x, 0, p2.y - abs(p1.y-p2.y)));
				quadGeom.rotate(0, PI, 0);
	
				quadGeom.setShadowMode(ShadowMode.CastAndReceive);
				quadGeom.setQueueBucket(Bucket.Transparent);
				propNode.attachChild(quadGeom);
			}
		}
	}
	
	// Utility Functions //
	private Texture loadTextureVariant(AssetManager assets, String texturePath, String variantName)
	{
		try {
			return assets.loadTexture(FileUtil.stripExtension(FileUtil.stripExtension(texturePath)) + '.' +
					 variantName + '.' + FileUtil.getExtension(texturePath));
		}
		catch (Exception e) {
			try {
				return assets.loadTexture(texturePath);
			} catch (Exception e2) {
				return null;
			}
		}
	}
		
	/**
	 * Like loadTextureVariant, but first strips only one extension, then two, and returns null
	 * instead of the plain texture when neither variant loads. For example, "a.png" with "rv"
	 * tries "a.rv.png".
	 */
	private Texture loadBaseTexture(AssetManager assets, String texturePath, String variantName)
	{
		try {
			return assets.loadTexture(FileUtil.stripExtension(texturePath) + '.' + variantName +
					'.' + FileUtil.getExtension(texturePath));
		}
		catch (Exception e) {
			try {
				return assets.loadTexture(FileUtil.stripExtension(FileUtil.stripExtension(texturePath)) + '.' +
						variantName + '.' + FileUtil.getExtension(texturePath));
			} catch (Exception e2) {
				// Unlike loadTextureVariant, this never falls back to the plain path, so buildBox
				// can still try the other names.
				return null;
			}
		}
	}
	
	/**
	 * Reads the corners and image data from the source and builds one representation. shape comes
	 * first, then the shape codes 1 to 10, and any other code (including the curve case, 0) goes
	 * to buildBox. After that it applies the initial rotation and lowers the node.
	 */
	private void init()
	{
		// A curve source keeps these at 0, so curve props are never rotated here and buildBox
		// treats them as having no height.
		float height = 0.0f, rotation = 0.0f;
		Point2 p1, p2;
		String textureName = null, imageName = null;
		int imageShape = 0;
		
		if (useCurve)
		{
			p1 = new Point2(curve.corners[0]);
			p2 = new Point2(curve.corners[1]);
			textureName = curve.getImageKey();
			imageName = curve.getImageName();
		}
		else
		{
			p1 = new Point2(track.corners[0]);
			p2 = new Point2(track.corners[1]);
			height = track.weight;
			rotation = track.angle;
			textureName = track.getBaseName();
			imageName = track.getImageName();
			imageShape = track.getImageShape();
		}
		
		// With no texture key or base name, the image is replaced by the logo resource under the
		// world's resource prefix.
		if (textureName == null)
			imageName = app.world.getResourcePrefix() + "logo.3d.100x64.png";
		
		// Asks the world to queue the model path derived from the image name; this happens even
		// when shape is set.
		if(imageName != null)
			app.world.queueLoad(FileUtil.toModelPath(imageName));
		
		// Centering moves the midpoint of the corners to the origin. For corners (2,3) and (6,5),
		// the center is (4,4), so the points become (-2,-1) and (2,1). The shapes left uncentered
		// read only extents or height, so centering would not change them.
		if(shape != null) {
			
			// Center the box model in the world
			float x_center = (p1.x + p2.x) / 2.0f;
			float y_center = (p1.y + p2.y) / 2.0f;
			p1.x -= x_center;
			p1.y -= y_center;
			p2.x -= x_center;
			p2.y -= y_center;
			
			attachShape(rotation, p1, p2);
		} else if (imageShape == 1)
		{
			// Center the box model in the world
			float x_center = (p1.x + p2.x) / 2.0f;
			float y_center = (p1.y + p2.y) / 2.0f;
			p1.x -= x_center;
			p1.y -= y_center;
			p2.x -= x_center;
			p2.y -= y_center;
			
			buildWall(height, rotation, p1, p2, imageName);
		}
		else if (imageShape == 3)
		{
			// Center the box model in the world
			float x_center = (p1.x + p2.x) / 2.0f;
			float y_center = (p1.y + p2.y) / 2.0f;
			p1.x -= x_center;
			p1.y -= y_center;
			p2.x -= x_center;
			p2.y -= y_center;
			
			buildVerticalCircle(height, rotation, p1, p2, imageName);
		}
		else if (imageShape == 2)
			buildRound(height, rotation, p1, p2, imageName);
		else if (imageShape == 4)
			buildSphere(height, rotation, p1, p2, imageName);
		else if (imageShape == 5)
			buildDome(height, rotation, p1, p2, imageName);
		else if (imageShape == 6)
			buildPyramid(height, 3, rotation, p1, p2, imageName);
		else if (imageShape == 7)
			buildPyramid(height, 4, rotation, p1, p2, imageName);
		else if (imageShape == 8)
			buildPyramid(height, 40, rotation, p1, p2, imageName);
		else if (imageShape == 9)
			buildBar(height, rotation, p1, p2, imageName);
		else if (imageShape == 10)
			buildTorus(height, rotation, p1, p2, imageName);
		else
		{
			// Center the box model in the world
			float x_center = (p1.x + p2.x) / 2.0f;
			float y_center = (p1.y + p2.y) / 2.0f;
			p1.x -= x_center;
			p1.y -= y_center;
			p2.x -= x_center;
			p2.y -= y_center;
			
			buildBox(height, p1, p2, imageName);
		}
		
		// Only track props are rotated here. For codes 2, 3 and 4 the single child geometry is
		// reoriented from its base angles; every other prop, including shape props, turns the
		// whole node about Y by -rotation.
		if (curve == null)
		{
			if (shape != null)
			{
				propNode.rotate(0, -rotation, 0);
			}
			else
			{
				if (track.imageShape == 4 || track.imageShape == 2 || track.imageShape == 3)
					app.world.orientNode(propNode.getChild(0), baseRotX, baseRotY - rotation, baseRotZ, false);
				else
					propNode.rotate(0, -rotation, 0);
			}
		}
		// Stored so that setRotation can skip an angle that is already applied.
		this.rotation = rotation;
		
		// Keeps the node's x and z translation and sets its y to -0.01, which lowers every part of
		// the prop by that amount.
		Vector3f scale = propNode.getLocalTranslation();
		propNode.setLocalTranslation(scale.x, -0.01f, scale.z);
	}
	
	// Accessors
	public int getLength() { return (track != null ? track.getKind() : curve.getKind()); }
	public app.curve.Prop getTrack() { return track; }
	public Curve getCurve() { return curve; }
	public boolean isCurved() { return useCurve; }
	public boolean hasShape() { if(shape != null) {return true;} return false;}
	
	/**
	 * Returns early only when the arguments are the very objects stored as start and end. Only
	 * curve props and track props with code 0, and without a shape, are rebuilt; any other prop
	 * ignores new ends.
	 */
	public void updateEnds(Point2 p1, Point2 p2, boolean now)
	{
		if (start == p1 && end == p2) return;
		
		if ((useCurve || track.imageShape == 0) && shape == null)
		{
			// Centering is done on new Point2 objects, so the caller's points are not moved.
			p1 = new Point2(p1);
			p2 = new Point2(p2);
			float x_center = (p1.x + p2.x) / 2.0f;
			float y_center = (p1.y + p2.y) / 2.0f;
			p1.x -= x_center;
			p1.y -= y_center;
			p2.x -= x_center;
			p2.y -= y_center;
			
			String imageName = useCurve ? curve.getImageName() : track.getImageName();
			if ((useCurve ? curve.getImageKey() : track.getBaseName()) == null)
				imageName = app.world.getResourcePrefix() + "logo.3d.100x64.png";
			// The old geometry is dropped before rebuilding, and the rebuild reuses the height
			// from the last build.
			propNode.detachAllChildren();
			buildBox(height, p1, p2, imageName);
		}
	}
	
	public void setPosition(float x, float y, boolean now)
	{
		// Skips repeated calls with the same coordinates, then asks the world to place the node,
		// passing the now flag.
		if (posX == x && posY == y) return;
		posX = x;
		posY = y;
		app.world.placeNode(propNode, x, y, now);
	}
	
	public void setRotation(float angle, boolean now)
	{
		// Skips an unchanged angle; otherwise the angle is applied the same way init applies the
		// initial rotation.
		if (rotation == angle) return;
		rotation = angle;

		// Circle and sphere items rotate their geometry instead of the node
		if (track.imageShape == 4 || track.imageShape == 2 || track.imageShape == 3)
			app.world.orientNode(propNode.getChild(0), baseRotX, baseRotY - angle, baseRotZ, now);
		else
			app.world.rotateNode(propNode, -angle, now);
	}
	
	public float getRotation() { return rotation; }
	
	public Node getNode() { return propNode; }
	
	/**
	 * Clears the app, track and shape references, so methods that read app or track, such as
	 * setRotation and toString, must not be called afterwards.
	 */
	public void release()
	{
		app = null;
		track = null;
		shape = null;
	}
	
	@Override
	public String toString()
	{
		// Reports only the shape code, which it reads from the track.
		return "Prop: " + "imageShape=" + track.getImageShape();
	}
}
