package app.realview;

import app.license.IniFile;

import com.jme3.animation.AnimControl;
import com.jme3.asset.TextureKey;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/** A configured prop model with its material and animation lengths. */

public class PropShape {
	private PropList context;
	private PropInfo config;
	private Spatial model = null;
	private Material material;
	private TextureKey textureKey;
	private Texture texture;
	private Hashtable animationLengths = new Hashtable();
	
	/** Configures this shape. */
	
	public PropShape(PropList context, IniFile configFile, String section) throws Exception {
		this.context = context;
		config = new PropInfo(this, configFile, section);
		load();
	}
	
	/** Loads model before rendering. */
	
	private void load() throws Exception {
		// Without a model path nothing is loaded, model stays null and isLoaded() reports false;
		// every later call that touches model assumes a loaded shape.
		if (config.path==null) {
			return;
		}
		
		model = context.
			owner.getAssetManager().loadModel(config.path);
		
		model.setLocalTranslation(config.translation);
		model.rotate(config.rotation.x, config.rotation.y, config.rotation.z);
		model.scale(config.scale.x, config.scale.y, config.scale.z);
		
		// The literal string "null" in the configuration means no material; the model keeps
		// whatever material it was loaded with, and material stays null.
		if (!config.materialPath.equals("null")) {
			material = context.owner.getAssetManager().loadMaterial(config.materialPath);
			// Alpha blending together with the Transparent bucket below lets textures with alpha
			// render see-through.
			material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
			textureKey = new TextureKey(config.texturePath, false);
			texture = context.owner.getAssetManager().loadTexture(textureKey);
			material.setTexture("DiffuseMap", texture);
			model.setMaterial(material);
		}
		
		model.setQueueBucket(RenderQueue.Bucket.Transparent);
		model.setShadowMode(RenderQueue.ShadowMode.Cast);
		
		// The lengths are cached here so getAnimationLength needs no control lookup later; a
		// model without an AnimControl, such as a static prop, has none.
		AnimControl control = model.getControl(AnimControl.class);
		String name;
		if (control!=null) {
		for (Iterator i=control.getAnimationNames().iterator(); i.hasNext();) {
			name = (String) i.next();
			animationLengths.put(name,
					new Float(control.getAnimationLength(name)));
		}
		}		
	}
	
	/** Returns true if model is loaded and ready to render. */
	
	boolean isLoaded() {
		if (model==null) {
			return false;
		}
		return true;
	}
	
	public Spatial getSpatial() {
		return context.owner.cloneSpatial(model);
	}
	
	public boolean matchesId(int id) {
		if (config.id == id) {
			return true;
		}
		return false;
	}
	
	public int getId() {
		return config.id;
	}
	
	public boolean matchesGroup(int i) {
		if (config.group == i) {
			return true;
		}
		return false;
	}
	
	/** Returns group ID. */
	
	public int getGroup() {
		return config.group;
	}
	
	String getTitle() {
		return config.title;
	}
	
	/** Returns the configuration of this shape. */
	
	public PropInfo getConfig() {
		return config;
	}
	
	public boolean matchesName(String name) {
		if (config.title.equals(name)) {
			return true;
		}
		return false;
	}
	
	public String getName() {
		return config.title;
	}
	
	/** Returns the prefix for animation names, or an empty string if none is set. */
	
	String getKeyPrefix() {
		String prefix = config.animationPrefix;
		if (prefix==null) {
			return "";
		}
		// A prefix "walk" yields "walk.", so animation "idle" is looked up as "walk.idle".
		return prefix + ".";
	}
	
	/**
	 * Loads a texture into the existing material; returns false on null path or any load failure
	 * instead of throwing, so callers can fall back. Requires material to be non-null.
	 */
	private boolean loadTexture(String path) {
		Texture fileTexture;
		
		if (path==null) return false;
		try {
			fileTexture = context.owner.getAssetManager().loadTexture(new TextureKey(path, false));
			material.setTexture("DiffuseMap", fileTexture);
			return true;
		} catch (Exception ex) {
		}
		return false;
	}
	
	/** Applies the texture found for this shape's id, falling back to the configured texture. */
	
	void applyMaterial(Vector lookPrefixes, TextureList presetTable, TextureList performerTable) {
		TextureMapInfo performerInfo;
		String path, test;
		boolean loaded = false;
		
		performerInfo = presetTable.findByModelId(config.id);
		TextureMapInfo loadedPerformer;
		loadedPerformer = performerTable.findByModelId(config.id);
		
		if (performerInfo!=null) {
			// An unlocked preset gives way to the performer entry with the same id, so its texture
			// names take precedence.
			if
					(performerInfo.hasFileName()==false
					&&loadedPerformer!=null) {
					performerInfo = loadedPerformer;
			}
			// Prefixes are tried in order and the first one whose file exists and loads wins.
			for (int i=0; i<lookPrefixes.size()&&loaded==false; i++) {
				test = (String) lookPrefixes.elementAt(i);
				// An empty prefix selects the full
				// texture path rather than prefix plus texture name.
				if ("".equals(test)) {
					path = performerInfo.getFullFilePath();
				} else {
					path = test + performerInfo.getFileName();
				}
				if (app.license.FileUtil.fileExists(path)==false) {
					continue;
				}
				// registers the prefix folder before loading the texture.
				context.owner.queueLoad(app.license.FileUtil.toPath(test));
				if
						(loadTexture
						(app.license.FileUtil.texturePathOf(path))
						==true) {
					// Stores the resolved path back on the performer entry that supplied it.
					performerInfo.setFullFilePath(path);
					loaded = true;
				}
			}
		}
		// When no prefixed texture loaded, the configured texture is used; if that also fails the
		// model's material is left unchanged.
		if (loaded!=true) {
			if (!loadTexture(config.texturePath)) {
				return;
			}
		}
		model.setMaterial(material);
	}
	
	/** Returns length of the given animation. */
	
	public float getAnimationLength(String name) {
		String key = getKeyPrefix()+name;
		Float length = (Float) animationLengths.get(key);
		// -1 marks an unknown animation, since real lengths are never negative.
		if (length==null) {
			return -1;
		}
		return length.floatValue();
	}
	
	/** Returns name for combo box display. */
	
	public String toString() {
		return getName();
	}
}
