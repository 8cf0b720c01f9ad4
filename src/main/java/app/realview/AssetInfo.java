package app.realview;

import app.license.IniFile;

import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Spatial;
import com.jme3.util.SkyFactory;

/**
 * Sky and lighting preset read from the asset configuration.
 */

public class AssetInfo {
	private RealViewApp app;
	private int id;
	private String title;
	private String texturePath;
	private float ambientIntensity;
	private float sunIntensity;
	private float lightsIntensity;
	private Spatial sky;
	
	/**
	 * This constructor leaves id 0, and title, sky and texture path null.
	 */
	public AssetInfo(RealViewApp app) {
		
		this.app = app;
	}
	
	/** Reads a sky and lighting preset from the given section. */
	
	public AssetInfo(RealViewApp app,
							   IniFile configFile,
							   String section) throws Exception {
		
		this.app = app;
		// -1 doubles as "missing", so a section with no ID or ID=-1 is rejected.
		id = configFile.getInt(section, "ID", -1);
		if (id==-1) {
			throw new Exception("Information in realViewAsset.ini for "+
					section+" not found.");
		}
		
		title = configFile.getRaw(section, "Title", "Untitled");
		// No texture path means no sky; getSky() then returns null.
		texturePath = configFile.getRaw(section, "TexturePath", null);
		ambientIntensity = configFile.getFloat(section, "AmbientIntensity",
				0.9f);
		sunIntensity = configFile.getFloat(section, "SunIntensity", 0.7f);
		lightsIntensity = configFile.getFloat(section, "LightsIntensity",
				0f);
		
		createSky();
	}
	
	/** Creates the sky from the texture path, if one is set. */
	
	private void createSky() throws Exception {
		// Both null and empty paths skip sky creation.
		if (texturePath==null) {
			return;
		}
		if (texturePath.length()==0) {
			return;
		}
		
		// false loads the texture as a cube map, not a sphere map.
		sky = SkyFactory.createSky(app.getAssetManager(),
				texturePath, false);
		
		// Never culled and casting no shadow, so the sky is always drawn as background.
		sky.setCullHint(Spatial.CullHint.Never);
		sky.setShadowMode(RenderQueue.ShadowMode.Off);
	}
	
	public String getTitle() {
		return title;
	}

	public Spatial getSky() {
		return sky;
	}
	
	/** Returns true if the given id matches one in the configuration file. */
	
	public boolean hasId(int testId) {
		if (id==testId) {
			return true;
		}
		return false;
	}
	
	public int getId() {
		return id;
	}
	
	/** Returns name for combo box display. */
	
	public String toString() {
		return title;
	}
	
	public String getTexturePath() {
		return texturePath;
	}

	public float getAmbientIntensity() {
		return ambientIntensity;
	}
	
	public float getSunIntensity() {
		return sunIntensity;
	}
	
	public float getLightsIntensity() {
		return lightsIntensity;
	}
}
