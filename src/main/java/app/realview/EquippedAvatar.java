/*
 * Loads an avatar body from an INI definition, then drives its skeleton animation, spine pitch,
 * worn body and hat items and texture. An instance built from an IniFile loads only the material
 * and models; copy() clones them and adds the upper-body, lower-body and spine rigs, so animation
 * and spine calls need a copy. Body and hat items hang off skeleton bones through Attachment, and
 * the body item gets its own rig that follows upper-body animations. setChannel snapshots the
 * model transform and each rig's animation state and reapplies them after the switch. dispose
 * tears everything down and nulls host, after which the equipment clears are no-ops.
 */
package app.realview;

import app.curve.PerformerVisuals;
import app.license.FileUtil;
import app.license.IniFile;

import com.jme3.animation.AnimChannel;
import com.jme3.animation.AnimControl;
import com.jme3.animation.Bone;
import com.jme3.animation.LoopMode;
import com.jme3.animation.SkeletonControl;
import com.jme3.asset.AssetManager;
import com.jme3.asset.TextureKey;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;

import java.util.Vector;

/**
 * Collection of items worn by an Avatar
 *
 */

public class EquippedAvatar 
{
	/**
	 * SLOT_SECONDARY (1) sizes every per-slot array and bounds every slot loop, so each loop below
	 * touches only slot 0, which is also SLOT_PRIMARY.
	 */
	public static final int SLOT_SECONDARY = 1;
	public final static int SLOT_PRIMARY = 0;
	public final static int SLOT_TERTIARY = 1;
	public final static int SLOT_QUATERNARY = 2;
	
	private RealViewApp host = null;
	private BodyInfo definition;

	/**
	 * Compared by setChannel, which treats -1 as nothing to snapshot; the rigs themselves always
	 * drive their primary channel.
	 */
	private int channelIndex = 0;
	/**
	 * getModel returns slot 0, and the rigs, spine bones and attachments all hook onto these
	 * models.
	 */
	private final Spatial [] models = new Spatial[SLOT_SECONDARY];
	private Material material;
	/**
	 * The upper and lower rigs split the skeleton at the spine; they and spineRig are created only
	 * by copy().
	 */
	private AnimRig upperBody = null;
	private AnimRig lowerBody = null;
	private SpineRig spineRig = null;
	/**
	 * Set by equipBody and left set even when the item is not loaded, so playEquipmentAnim still
	 * uses its path prefix; null when the ID was not found.
	 */
	private Equipment equipment = null;
	private AnimRig blendBody = null; // Animation rig on the attached body equipment
	private Attachment bodyAttachment = null;
	private Attachment hatAttachment = null;


	/**
	 * Keeps the definition without loading anything; copy() uses this and then fills material,
	 * models and rigs itself.
	 */
	public EquippedAvatar(RealViewApp host,BodyInfo definition)
	{
		this.host = host;
		this.definition = definition;
	}
	

	/**
	 * Builds the BodyInfo from the named INI section and loads material and models, but no rigs.
	 */
	public EquippedAvatar(RealViewApp host,IniFile file,String key) throws Exception
	{
		this.host = host;
		this.definition = new BodyInfo(this,file,key);

		initModels();
	}
	

	/**
	 * Loads path as an unflipped texture into the material's DiffuseMap; returns false, without
	 * touching the material, when path is null or loading throws.
	 */
	private boolean applyTexture(String path)
	{
		Texture texture;

		// NULL path is ignored
		if (path == null) {
		  return false;
		}

		try 
		{
			texture = host.getAssetManager().loadTexture(new TextureKey(path,false));

			material.setTexture("DiffuseMap",texture);

			return true;
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * Loads the definition's material with alpha blending, then each slot's model from lodPaths,
	 * applying the definition's scale and x, y, z rotation and making it a shadow caster in the
	 * opaque bucket with dynamic culling.
	 */
	private void initModels()
	{
		AssetManager    assets = host.getAssetManager();
		Spatial         model;


		material = host.getAssetManager().loadMaterial(definition.materialPath);
		
		material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);

		for (int i=0;i<SLOT_SECONDARY;i++) {

			model  = assets.loadModel(definition.lodPaths[i]);
			model.scale(	definition.scale.x, 
							definition.scale.y, 
							definition.scale.z);

			model.rotate(	definition.rotation.x, 
							definition.rotation.y, 
							definition.rotation.z);

			model.setShadowMode(RenderQueue.ShadowMode.Cast);

			model.setCullHint(Spatial.CullHint.Dynamic);
			model.setQueueBucket(RenderQueue.Bucket.Opaque);
			models[i] = model;
		}
	}


	/**
	 * Detaches the body item, drops its blend rig and forgets the equipment; returns early once
	 * disposed, because detaching goes through host.
	 */
	private void clearBodyEquipment(boolean loaded)
	{
		if (isDisposed()) {
			return;
		}

		if (bodyAttachment != null)
		{
			bodyAttachment.detach(loaded);
			bodyAttachment = null;
		}

		if (blendBody != null)
		{
			blendBody.dispose();
			blendBody = null;
		}


		equipment = null;
	}

	
	/**
	 * Same as clearBodyEquipment for the hat, which has no rig or equipment field.
	 */
	private void clearHatEquipment(boolean loaded)
	{
		if (isDisposed()) {
			return;
		}

		if (hatAttachment != null)
		{
			hatAttachment.detach(loaded);
			hatAttachment = null;
		}
	}


	void playUpperAnimWithPrefix(String prefix,String name,float speed)
	{
		// Speed -1 passes through as the marker for the clip's own rate; any other value is raised
		// to at least 0.001, so 0 or -5 become 0.001.
		if (speed!=-1) {
			speed = Math.max(.001f,speed);
		}

		try 
		{
			// On failure the bare name is tried and the method returns without touching the blend
			// rig; only a started prefixed clip is also played on blendBody, whose failures,
			// including a null rig, are ignored.
			upperBody.playAnim(channelIndex, prefix + name, speed, LoopMode.DontLoop);
		} 
		catch (Exception e)
		{
			if (RealViewApp.debug) {
				System.out.println("ERROR - Upper body animation " + "\"" + prefix + name+"\" not found for \"" + getName() + "\"."); 
			}

			try 
			{
				upperBody.playAnim(channelIndex, name, speed, LoopMode.DontLoop);
			} 
			catch (Exception ignore)
			{
				if (RealViewApp.debug) {
					System.out.println("ERROR - Upper body animation " + "\"" + name + "\" not found for \"" + getName() + "\"."); 
				}
			}
			return;
		}

		// Run the animation on the blend animation body as well
		try {
			blendBody.playAnim(channelIndex, prefix + name, speed, LoopMode.DontLoop);
		} catch (Exception ignore) { }
	}
	

	/**
	 * Like playUpperAnimWithPrefix without prefix or fallback: the blend rig follows only when the
	 * upper body accepted the name.
	 */
	void playUpperAnim(String name,float speed)
	{
		if (speed!=-1) {
			speed = Math.max(.001f,speed);
		}

		try {
			upperBody.playAnim(channelIndex, name, speed, LoopMode.DontLoop);
		} catch (Exception e) {
			if (RealViewApp.debug) {
				System.out.println("ERROR - Upper body animation " + "\"" + name + "\" not found for \"" + getName() + "\".");
			}
			return;
		}

		// Run the animation on the blend animation body as well
		try {
			blendBody.playAnim(channelIndex, name, speed, LoopMode.DontLoop);
		} catch (Exception ignore) { }
	}
	

	/**
	 * Plays on the upper body only; the blend rig is not driven.
	 */
	void playUpperAnimLoop(String name,float speed,LoopMode loopMode)
	{
		if (speed!=-1) {
			speed = Math.max(.001f,speed);
		}

		try {
			upperBody.playAnim(channelIndex, name, speed, LoopMode.DontLoop);
		} catch (Exception e) {
			if (RealViewApp.debug) {
				System.out.println("ERROR - Upper body animation " + "\"" + name + "\" not found for \"" + getName() + "\"."); 
			}
		}
	}
	

	/**
	 * Lower-body counterpart that passes loopMode through; the blend rig is not driven.
	 */
	void playLowerAnim(String name,float speed,LoopMode loopMode)
	{
		if (speed!=-1) {
			speed = Math.max(.001f,speed);
		}

		try {
			lowerBody.playAnim(channelIndex, name, speed, loopMode);
		} catch (Exception e) {
			if (RealViewApp.debug) {
				System.out.println("ERROR - Lower body animation " + "\"" + name + "\" not found for \"" + getName() + "\"."); 
			}
		}
	}
	

	/**
	 * Combines the worn body equipment's path prefix with the move's file name, so the prefixed
	 * clip plays where it exists and the plain move otherwise.
	 */
	void playEquipmentAnim(int moveId,float speed)
	{
		if (equipment == null) {
		  return;
		}

		playUpperAnimWithPrefix( equipment.getPathPrefix(), 
								 PerformerVisuals.moveFileName(moveId), 
								 speed);
	}


	void playAnimForId(int poseId, float speed)
	{
		// Plays the pose's clip once on the lower body.
		playLowerAnim(PerformerVisuals.poseFileName(poseId), speed,LoopMode.DontLoop);
	}


	void playAnimForIdLoop(int poseId,float speed,LoopMode loopMode)
	{
		playLowerAnim(PerformerVisuals.poseFileName(poseId),speed,loopMode);
	}
	

	/**
	 * Needs the spine rig, which only copy() builds.
	 */
	void updateSpine(float angle) 
	{
		spineRig.applySpinePitch(angle);
	}


	Spatial getModel()
	{
		return models[SLOT_PRIMARY];
	}


	/**
	 * Clones material and models through host, then builds fresh rigs on the clones. The
	 * definition object is shared, while equipment, attachments and channel start empty on the
	 * copy.
	 */
	EquippedAvatar copy() throws Exception
	{
		EquippedAvatar equippedAvatar = new EquippedAvatar(host,definition);
		equippedAvatar.material = material.clone();

		for (int i=0;i<SLOT_SECONDARY;i++) {
			equippedAvatar.models[i] = host.cloneSpatial(models[i]);
		}

		equippedAvatar.upperBody = new AnimRig(equippedAvatar.models);
		// Spine1 and all bones below it go to the upper channel; Spine and each toe-tip bone with
		// every parent up to the root go to the lower one, so the two split the skeleton at the
		// spine.
		equippedAvatar.upperBody.addFromRootBone("Bip01 Spine1");

		equippedAvatar.lowerBody = new AnimRig(equippedAvatar.models);
		equippedAvatar.lowerBody.addToRootBone("Bip01 Spine");
		equippedAvatar.lowerBody.addToRootBone("Bip01 R Toe0Nub");
		equippedAvatar.lowerBody.addToRootBone("Bip01 L Toe0Nub");

		equippedAvatar.spineRig = new SpineRig(equippedAvatar.models,"Bip01 Spine1");

		return equippedAvatar;
	}


	void equipBody(int eqId, boolean loaded)
	{
		// Always clears the current body item first, so eqId 0 or below just unequips.
		clearBodyEquipment(loaded);

		if (eqId <= 0) {
			return;
		}

		equipment = host.getEquipmentList().findById(eqId);
		if (equipment == null)
		{
			// Reported even without debug, unlike a missing hat.
			System.out.println("Equipment ID " + eqId + " not found in equipment list");
			return;
		}

		// Equipment ID 1 starts the idle animation
		if (eqId == 1)
		  playUpperAnim("idle", -1f);

		if (!equipment.isLoaded()) {
		  return;
		}

		bodyAttachment = new Attachment(equipment, loaded);
		// If the attached items have no AnimControl the rig constructor throws; blendBody then
		// stays null and the mirrored upper-body clips are skipped.
		try
		{
			// Create the blend animation rig on the attached body items
			blendBody = new AnimRig(bodyAttachment.items);
		}
		catch (Exception e)
		{
			if (RealViewApp.debug) {
				System.out.println(e.getMessage());
			}
			e.printStackTrace();
		}
	}


	/**
	 * Like equipBody, but with no animation rig and no idle clip.
	 */
	void equipHat(int eqId, boolean loaded)
	{
		clearHatEquipment(loaded);

		if (eqId <= 0) {
			return;
		}

		Equipment hat = host.getEquipmentList().findById(eqId);
		if (hat == null)
		{
			if (RealViewApp.debug) {
				System.out.println("Hat ID " + eqId + " not found in equipment list");
			}
			return;
		}

		if (!hat.isLoaded()) {
		  return;
		}

		hatAttachment = new Attachment(hat,loaded);
	}


	/**
	 * Picks the texture map for this model id from flatMap, switching to saveableMap's entry when
	 * the flat one has no file name; saveableMap is not consulted when flatMap has no entry.
	 */
	void applyMaterial(Vector texPaths,TextureList flatMap,TextureList saveableMap)
	{
		TextureMapInfo  bestMap = flatMap.findByModelId(definition.id);
		TextureMapInfo  altMap = saveableMap.findByModelId(definition.id);
		boolean         foundTexMap=false;

		if (bestMap != null) {

			if (!bestMap.hasFileName() && (altMap != null)) {
				bestMap = altMap;
			}

			for (int j=0;(j < texPaths.size()) && (!foundTexMap);j++)
			{
				String path = (String)texPaths.elementAt(j);
				String filePath;

				// An empty search path means the map's stored full path; any other is put directly
				// before the file name, so it needs its trailing separator. Paths "", "skins/"
				// with file a.png try the stored path, then "skins/a.png".
				if ("".equals(path)) {
					filePath = bestMap.getFullFilePath();
				}
				else 
				{
					filePath = path + bestMap.getFileName();
				}

				if (FileUtil.fileExists(filePath)) {

					// Queued for each existing candidate before its texture is tried, so this runs
					// even when the load then fails.
					host.queueLoad(FileUtil.toPath(path));

					if (applyTexture(FileUtil.texturePathOf(filePath))) {

						// The first candidate that loads is written back into the map and ends the
						// search.
						bestMap.setFullFilePath(filePath);
						foundTexMap = true;
					}
				}
			}
		}

		// Falls back to the definition's own texture; if that also fails, the models keep their
		// current material.
		if (!foundTexMap)
		{
			if (!applyTexture(definition.texturePath)) {
			  return;
			}
		}

		// The shared material goes on every model only after some texture was applied.
		for (int i=0;i<SLOT_SECONDARY;i++) {
			models[i].setMaterial(material);
		}
	}


	public boolean hasItemId(int id)
	{
		if (definition.id == id) {
		  return true;
		}
		else {
		  return false;
		}
	}


	public int getItemId()
	{
		return definition.id;
	}

	
	public boolean isChannel(int channel)
	{
		if (channelIndex == channel) {
		  return true;
		}
		else {
		  return false;
		}
	}


	public int getChannel()
	{
		return channelIndex;
	}
	

	/**
	 * Switching to the current channel does nothing. Otherwise the slot 0 transform and each rig's
	 * clip state are captured before the index changes and written back after, so pose and clip
	 * position carry across the switch; from -1 nothing is restored.
	 */
	void setChannel(int channel)
	{
		TransformSnapshot snap = null;
		
		if (channelIndex == channel) {
		  return;
		}
		
		// Take a snapshot of the model
		if (channelIndex != -1) {
		  snap = new TransformSnapshot(channelIndex);
		}

		this.channelIndex = channel;
		
		// Restore the model
		if (snap != null) {
		  snap.restore(channelIndex);
		}
	}
	
	
	public boolean isNamed(String name)
	{
		// Exact, case-sensitive match on the definition's title.
		return definition.title.equals(name);
	}
	

	public String getName()
	{
		return definition.title;
	}


	public BodyInfo getDefinition()
	{
		return definition;
	}


	/**
	 * host is nulled last in dispose, so this is the marker the equipment clears check.
	 */
	public boolean isDisposed()
	{
		if (host == null) {
		  return true;
		}
		else {
		  return false;
		}
	}


	/**
	 * Releases models, rig channels and spine bone references, then the body definition, before
	 * clearing equipment.
	 */
	void dispose(boolean loaded)
	{
		if (models != null)
		{
			for (int i=0;i<SLOT_SECONDARY;i++)
			{
				models[i].removeFromParent();
				host.releaseSpatial(models[i]);
				models[i] = null;
			}

		}

		if (upperBody != null) {
			upperBody.dispose();
		}
		upperBody = null;

		if (lowerBody != null) {
			lowerBody.dispose();
		}
		lowerBody = null;

		if (spineRig != null) {
			spineRig.clearBones();
		}
		spineRig = null;

		if (definition != null) {
			definition.releaseBody();
		}

		definition = null;

		// These must run before host is nulled, since they return early once isDisposed is true
		// and detaching uses host.
		clearBodyEquipment(loaded);
		clearHatEquipment(loaded);
		material = null;
		host = null;
	}


	@Override
	public String toString()
	{
		return getName();
	}


	/**
	 * Remembers the name, time, speed and loop mode of a rig's primary channel; a null rig leaves
	 * animName null, and apply then does nothing.
	 */
	private class AnimSnapshot
	{
		private String     animName = null;
		private float      animTime;
		private float      animSpeed;
		private LoopMode   animLoopMode;
		
		
		AnimSnapshot(AnimRig rig,int index)
		{
			if (rig == null) {
			  return;
			}
			
			AnimChannel   channel = rig.getChannel(0);
			
			this.animName = channel.getAnimationName();
			this.animTime = channel.getTime();
			this.animSpeed = channel.getSpeed();
			this.animLoopMode = channel.getLoopMode();
		}
		
		
		void apply(AnimRig rig,int index)
		{
			if (rig == null) {
			  return;
			}
			
			AnimChannel  channel = rig.getChannel(0);

			if (animName == null) {
			  return;
			}
			
			try {
				// A 0.001 blend time restarts the clip almost without blending; speed, time and
				// loop mode are set afterwards so they override what setAnim starts with. Errors,
				// such as a name the channel no longer has, are ignored.
				channel.setAnim(this.animName, 0.001f);
				channel.setSpeed(this.animSpeed);
				channel.setTime(this.animTime);				
				channel.setLoopMode(animLoopMode);
			} catch (Exception ignore) { }
		}
	}
	
	
	/**
	 * Captures slot 0's local translation, rotation and scale plus the clip state of the lower,
	 * upper and blend rigs; restore writes each snapshot back to the rig it came from.
	 */
	private class TransformSnapshot
	{
		private Vector3f translation;
		private Quaternion rotation;
		private Vector3f scale;
		private AnimSnapshot  upperSnapshot;
		private AnimSnapshot  lowerSnapshot;
		private AnimSnapshot  blendSnapshot;
		
		
		TransformSnapshot(int index)
		{
			Spatial    model = models[0];
			
			this.translation = model.getLocalTranslation();
			this.rotation = model.getLocalRotation();
			this.scale = model.getLocalScale();
			
			this.upperSnapshot = new AnimSnapshot(lowerBody,index);
			this.lowerSnapshot = new AnimSnapshot(upperBody,index);
			this.blendSnapshot = new AnimSnapshot(blendBody,index);
		}
		
		
		void restore(int index)
		{
			Spatial    model = models[0];
			
			model.setLocalTranslation(this.translation);
			model.setLocalRotation(this.rotation);
			model.setLocalScale(this.scale);
			
			this.upperSnapshot.apply(lowerBody,index);
			this.lowerSnapshot.apply(upperBody,index);
			this.blendSnapshot.apply(blendBody,index);
		}
	}
	
	
	/**
	 * One animation channel per model slot, created on that model's AnimControl; the constructor
	 * throws when a model has none.
	 */
	private class AnimRig
	{
		private final AnimChannel[]  channels = new AnimChannel[SLOT_SECONDARY];
		private final AnimControl[]  controls = new AnimControl[SLOT_SECONDARY];
		private boolean blending = false;


		AnimRig(Spatial [] models) throws Exception
		{
			for (int i=0;i<SLOT_SECONDARY;i++)
			{
				Spatial      model = models[i];
				AnimControl  control = model.getControl(AnimControl.class);

				if (control == null) {
					throw new Exception("Unable to get an AnimControl with model "+model.getName());
				}

				controls[i] = control;
				channels[i] = control.createChannel();
			}
		}


		/**
		 * Bone filters are applied to every channel; a channel with none added drives the whole
		 * skeleton.
		 */
		void addFromRootBone(String name)
		{
			for (AnimChannel x : channels) {
			  x.addFromRootBone(name);
			}
		}


		void addToRootBone(String name)
		{
			for (AnimChannel x : channels) {
			  x.addToRootBone(name);
			}
		}


		void addBone(String name)
		{
		  for (AnimChannel x : channels) {
		    x.addBone(name);
		  }
		}


		/**
		 * Returns the primary channel whatever index is passed.
		 */
		AnimChannel getChannel(int channelIndex)
		{
		  return channels[SLOT_PRIMARY];
		}


		/**
		 * With a blend variant, speed serves as the blend time (at least 0.001) and rate and loop
		 * mode stay as setAnim leaves them. Otherwise speed -1 means rate 1.0, and a positive
		 * speed is a target duration: a 2 s clip with speed 0.5 gets rate 4 and ends in 0.5 s.
		 * setAnim throws on an unknown name, which the play methods catch.
		 */
		void playAnim(int channelIndex,String name,float speed,LoopMode loopMode) throws Exception
		{
			this.blending = FileUtil.hasBlendVariant(name, "blend");
			AnimChannel  channel = channels[SLOT_PRIMARY];

			if (blending)
			{
				channel.setAnim(name, Math.max(speed, 0.001f));
			}
			else
			{
				channel.setAnim(name, 0.001f);

				if (speed==-1.0f) channel.setSpeed(1.0f);

				if (speed > 0) {
				  channel.setSpeed(channel.getAnimMaxTime()/speed);
				}

				channel.setLoopMode(loopMode);
			}
		}


		void dispose()
		{
			for (int i=0;i<SLOT_SECONDARY;i++)
			{
				channels[i] = null;
				// clearChannels removes every channel on the control, so disposing one rig also
				// drops channels that other rigs made on the same model.
				controls[i].clearChannels();
				controls[i] = null;
			}
		}
	}


	/**
	 * Puts the named spine bone, Spine2 and Spine3 under user control so the transforms set in
	 * applySpinePitch replace the animated ones.
	 */
	private class SpineRig
	{
		private final Bone[] spineBones = new Bone[SLOT_SECONDARY];
		private Bone spine2 = null;
		private Bone spine3 = null;

		SpineRig(Spatial [] models,String spineName) throws Exception
		{
			for (int i=0;i<SLOT_SECONDARY;i++)
			{
				Spatial      model = models[i];
				AnimControl  control = model.getControl(AnimControl.class);

				if (control == null) {
				  throw new Exception("Unable to get an AnimControl with model "+model.getName());
				}

				// Throws when a model lacks AnimControl or the named bone; spine2 and spine3 end
				// up holding the last model's bones.
				spineBones[i] = control.getSkeleton().getBone(spineName);
				spine2  = control.getSkeleton().getBone("Bip01 Spine2");
				spine3  = control.getSkeleton().getBone("Bip01 Spine3");

				if (spineBones[i] == null) {
				  throw new Exception("Unable to find "+spineName+" in model "+model.getName());
				}

				spineBones[i].setUserControl(true);
				spine2.setUserControl(true);
				spine3.setUserControl(true);
			}
		}


		/**
		 * Splits the pitch evenly over the three bones about the X axis, so their combined bend
		 * equals the angle: 0.6 rad gives 0.2 rad each. Translation is zero and all take the
		 * primary spine bone's scale.
		 */
		void applySpinePitch(float spinePitch)
		{
			Vector3f      translation = new Vector3f(0, 0, 0);
			Vector3f      scale = spineBones[0].getLocalScale(); // Keep the bone's own scale
			Quaternion    rotation = new Quaternion(0, 0, 0, 0);

			rotation = rotation.fromAngleAxis(spinePitch / 3.0f, Vector3f.UNIT_X);

			rotation.normalizeLocal();

			// Set user-controlled transformations to overwrite the animation
			for (Bone bone : spineBones) {
			  bone.setUserTransforms(translation, rotation, scale);
			}

			spine2.setUserTransforms(translation, rotation, scale);
			spine3.setUserTransforms(translation, rotation, scale);
		}


		void clearBones()
		{
			for (int i=0;i<SLOT_SECONDARY;i++) {
			  spineBones[i] = null;
			}
		}
	}


	/**
	 * Hangs an equipment spatial on a bone of each model through the skeleton's attachments node,
	 * plus a second spatial on an optional extra bone; detach undoes this.
	 */
	private class Attachment
	{
		private Node[] attachNodes = new Node[SLOT_SECONDARY];
		private Node[] extraNodes = new Node[SLOT_SECONDARY];
		private Spatial[] items = new Spatial[SLOT_SECONDARY];
		private Spatial[] extraItems = new Spatial[SLOT_SECONDARY];


		Attachment(Equipment equipment,boolean attachWithLoadedInstances)
		{
			String boneName = equipment.getConnectingBodyPart();

			for (int i=0;i<SLOT_SECONDARY;i++)
			{
				Spatial model = EquippedAvatar.this.models[i];
				Spatial item;
				Node attachmentsNode;
				Node extraNode = null;

				SkeletonControl control = model.getControl(SkeletonControl.class);

				// should never happen! however, to be safe, we dont attach anything
				if (control.getSkeleton().getBone(boneName) == null)
				{
					if (RealViewApp.debug) {
						System.out.println("Unable to find the bone "+boneName+" in the model "+definition);
					}
					// Returning early leaves the arrays null, and detach() then skips the slot.
					return;
				}

				attachmentsNode = control.getAttachmentsNode(boneName);

				item = equipment.getSpatial();
				
				// Model is linked to the bone's node first and the node to the item second; detach
				// unlinks in reverse order.
				host.linkNodes((Node) model,attachmentsNode,attachWithLoadedInstances);
				host.linkNodes(attachmentsNode,item,attachWithLoadedInstances);
				
				// setup bone attachment (if possible)
				String extraBoneName = equipment.getConnectingBodyPart2();

				Bone connectingBone = null;
				if (extraBoneName != null) {
					connectingBone = control.getSkeleton().getBone(extraBoneName);
				}

				if (connectingBone != null) {
					extraNode = control.getAttachmentsNode(extraBoneName);
				}

				Spatial extraItem = null;
				if (extraNode != null)
				{
					extraItem = equipment.getSpatial();
					host.linkNodes((Node) model,extraNode,attachWithLoadedInstances);
					host.linkNodes(extraNode,extraItem,attachWithLoadedInstances);
				}

				if (extraNode != null) {
					extraNodes[i] = extraNode;
				}

				this.attachNodes[i] = attachmentsNode;
				this.items[i] = item;
				this.extraItems[i] = extraItem;
			}
		}


		/**
		 * Reverses the constructor per slot: item off its parent, item unlinked from its node,
		 * node from the model, spatial released, then the same for the extra item.
		 */
		void detach(boolean attachWithLoadedInstances)
		{
			for (int i=0;i<SLOT_SECONDARY;i++)
			{
				if (items[i] == null) {
					continue;
				}
				items[i].removeFromParent();
				host.unlinkNodes(attachNodes[i],items[i],attachWithLoadedInstances);
				host.unlinkNodes((Node) models[i],attachNodes[i],attachWithLoadedInstances);
				host.releaseSpatial(items[i]);
				items[i] = null;
				attachNodes[i] = null;

				if (extraItems[i] != null)
				{
					extraItems[i].removeFromParent();
					host.unlinkNodes(extraNodes[i],extraItems[i],attachWithLoadedInstances);
					host.unlinkNodes((Node) models[i],extraNodes[i],attachWithLoadedInstances);
					host.releaseSpatial(extraItems[i]);
					extraItems[i] = null;
					extraNodes[i] = null;
				}
			}
		}
	}
}
