/*
 * Holds the visual state of one performer as small integer codes: body and hat type, equipment
 * group, type and movement, walk and stand styles, and upper- and lower-body facing. In these
 * codes zero or less, the byte 127 or Float.MAX_VALUE mean "not set". State comes in through the
 * constructors (another instance, TypedProperties keys, an IniFile section, or a binary record
 * parsed by readData) and goes out through writeTo, writeWithHeader or saveTo. writeFields and
 * readData must keep the same field order. Setters raise the dirty flag only when a value really
 * changes, and updateFrom and differenceFrom rely on that flag to merge visuals or extract the
 * fields that differ. Static helpers sort movement ids into toss, spin and leg ranges and map move
 * and pose ids to animation file names.
 */
package app.curve;

import app.license.IniFile;
import app.format.StringResources;
import app.format.TypedProperties;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PerformerVisuals
{
	/**
	 * When true, readData hands the stream to readLegacyData, whose layout has no hatType and no
	 * lower-body facing group.
	 */
	private boolean legacyFormat = false;

	/**
	 * Performer whose id writeTo puts in front of each record and which differenceFrom passes on
	 * to its delta; null for instances built without an owner.
	 */
	private Performer owner = null;
	/**
	 * Number of field bytes writeFields emits after its leading size byte: 23 for the body, hat,
	 * equipment, walk, stand and upper-body facing fields, plus 7 for the lower-body facing group.
	 * readData, recordSize and writeWithHeader all derive sizes from it.
	 */
	private static int headerSize= 30;

	public static final int FACE_STYLE_FORWARD = 1;
	public static final int FACE_STYLE_BACK = 2;
	public static final int FACE_STYLE_SIDE = 3;
	public static final int FACE_STYLE_DIAGONAL = 4;
	public static final int FACE_STYLE_CROUCH = 5;
	public static final int FACE_STYLE_LOOK_UP = 8;
	/**
	 * The display names are fetched from StringResources while the class initializes, so an
	 * exception thrown there stops the class from loading.
	 */
	public static final String[] FACE_STYLE_NAMES = { StringResources.getString("drill.PerformerVisuals.0"), StringResources.getString("drill.PerformerVisuals.1"), StringResources.getString("drill.PerformerVisuals.2"), StringResources.getString("drill.PerformerVisuals.3"), StringResources.getString("drill.PerformerVisuals.4"), StringResources.getString("drill.PerformerVisuals.5"), StringResources.getString("drill.PerformerVisuals.6") };

	/**
	 * Has the same value as ATTENTION_SHORT, so moveFileName resolves either name to
	 * "attention.blend".
	 */
	public static final int ATTENTION_MOVE_ID = 1000;
	public static final int MAX_MOVE_TIMEOUT = 8000;
	public static final int HAND_MODE_1 = 1;
	public static final int HAND_MODE_2 = 2;
	public static final int HAND_MODE_3 = 3;
	public static final String[] HAND_MODE_NAMES = { StringResources.getString("drill.PerformerVisuals.7"), StringResources.getString("drill.PerformerVisuals.8"), StringResources.getString("drill.PerformerVisuals.9") };

	// Leg Styles
	public static final int LEG_STYLE_A = 1;
	public static final int LEG_STYLE_B = 2;
	public static final int LEG_STYLE_C = 3;
	public static final int LEG_STYLE_D = 4;
	public static final int LEG_STYLE_E = 5;
	public static final int LEG_STYLE_F = 10;
	public static final int LEG_STYLE_G = 11;
	public static final int LEG_STYLE_H = 12;
	public static final int LEG_STYLE_I = 13;
	public static final String[] LEG_STYLE_NAMES = { StringResources.getString("drill.PerformerVisuals.10"), StringResources.getString("drill.PerformerVisuals.11"), StringResources.getString("drill.PerformerVisuals.12") };



	/**
	 * Negative, so a field holding it fails every has* check, because those checks test for values
	 * above NO_STYLE.
	 */
	public static final int NO_VALUE_MARKER = -1;
	
	// Pose IDs
	public static final int POSE_ID_1 = 1;
	public static final int POSE_ID_2 = 2;
	public static final int POSE_ID_3 = 3;
	public static final int POSE_ID_4 = 4;
	public static final int POSE_ID_5 = 5;
	public static final int POSE_ID_6 = 6;
	public static final int POSE_ID_7 = 7;
	public static final int POSE_ID_8 = 8;
	public static final int POSE_ID_9 = 9;
	public static final int POSE_ID_10 = 10;
	public static final int POSE_ID_11 = 11;
	public static final int POSE_ID_12 = 12;
	public static final int POSE_ID_13 = 13;
	public static final int POSE_ID_14 = 14;
	public static final int POSE_ID_15 = 15;
	public static final int POSE_ID_16 = 16;
	public static final int POSE_ID_17 = 17;
	public static final int POSE_ID_18 = 18;
	public static final int POSE_ID_19 = 19;
	public static final int POSE_ID_20 = 20;
	public static final int POSE_ID_21 = 21;
	public static final int POSE_ID_22 = 22;
	public static final int POSE_ID_23 = 23;
	public static final int POSE_ID_24 = 24;
	public static final int POSE_ID_25 = 25;
	public static final int POSE_ID_26 = 26;
	public static final int POSE_ID_27 = 27;
	public static final int POSE_ID_28 = 28;

	
	public static final String[] POSE_NAMES = { StringResources.getString("drill.PerformerVisuals.13"), StringResources.getString("drill.PerformerVisuals.14"), StringResources.getString("drill.PerformerVisuals.15"), StringResources.getString("drill.PerformerVisuals.18"), StringResources.getString("drill.PerformerVisuals.19"), StringResources.getString("drill.PerformerVisuals.20"), StringResources.getString("drill.PerformerVisuals.21"), StringResources.getString("drill.PerformerVisuals.22"), StringResources.getString("drill.PerformerVisuals.23"), StringResources.getString("drill.PerformerVisuals.24"), StringResources.getString("drill.PerformerVisuals.25"), StringResources.getString("drill.PerformerVisuals.26"), StringResources.getString("drill.PerformerVisuals.27"), StringResources.getString("drill.PerformerVisuals.28"), StringResources.getString("drill.PerformerVisuals.29"), StringResources.getString("drill.PerformerVisuals.30") };

	// Movement keys for blendfiles
	public static final int RONDE_JAMBE_RIGHT = 500;
	/**
	 * Together with RONDE_JAMBE_RIGHT, these ids form the contiguous range 500 to 503 that
	 * isLegMove tests. A new leg move must stay inside that range, or the check must be widened.
	 */
	public static final int RONDE_JAMBE_LEFT = 501;
	public static final int GRAND_PLIE = 502;
	public static final int PLIE = 503;

	public static final int SPECIAL_MODE_1 = 1;
	public static final int SPECIAL_MODE_2 = 2;
	public static final String[] SPECIAL_MODE_NAMES = { StringResources.getString("drill.PerformerVisuals.16"), StringResources.getString("drill.PerformerVisuals.17") };

	public static final int ARM_MODE_A = 1;
	public static final int ARM_MODE_B = 2;

	public static final int TURN_MODE_1 = 1;
	public static final int TURN_MODE_2 = 2;
	public static final int TURN_MODE_3 = 3;
	
	
	/**
	 * moveFileName maps these two ids to names without a ".blend" suffix.
	 */
	public static final int HORN_CIRCLE_CCW = 250;
	public static final int HORN_CIRCLE_CW = 251;

	/**
	 * Ids 2500 to 2521 are each mapped to a .blend name in moveFileName; BENT_WALL_POSE resolves
	 * to the same file as POSE_ID_19 does in poseFileName.
	 */
	public static final int BENT_WALL_POSE = 2500;
	public static final int LAYERED_POSE_1_R = 2501;
	public static final int LAYERED_POSE_2_R = 2502;
	public static final int LAYERED_POSE_2_L= 2503;
	public static final int LAYERED_POSE_4_R = 2506;
	public static final int LAYERED_POSE_4_L= 2507;
	public static final int PIN_POSE_1= 2508;
	public static final int PIN_POSE_3_R= 2509;
	public static final int T_POSE_1= 2510;
	public static final int WALL_POSE= 2511;
	public static final int WALL_POSE_2_L= 2512;
	public static final int GENERIC_ATTENTION= 2513;
	public static final int LAYERED_POSE_1_L= 2514;
	public static final int T_POSE_2= 2515;
	public static final int PIN_POSE_3_L = 2516;
	public static final int WALL_POSE_2_R = 2517;
	public static final int PIT_PLAY_1 = 2518;
	public static final int PIT_PLAY_2 = 2519;
	
	public static final int PIT_SIT_ATTENTION = 2520;
	
	public static final int DOWN_ATTENTION = 2521;
	
	// Equipment move ids, mapped to .blend file names by moveFileName
	
	public static final int ATTENTION_SHORT = 1000;

	public static final int RIGHT_SHOULDER = 1001;
	public static final int RIGHT_SHOULDER_ALT = 1002;

	/**
	 * isTossMove tests TOSS_1 to TOSS_5 as the range 1010 to 1014, so their values must stay
	 * contiguous.
	 */
	public static final int TOSS_1 = 1010;
	public static final int TOSS_2 = 1011;
	public static final int TOSS_3 = 1012;
	public static final int TOSS_4 = 1013;
	public static final int TOSS_5 = 1014;

	public static final int X_CARVE = 1015;
	public static final int FIGURE_8 = 1016;
	public static final int BUTTERFLIES = 1017;
	public static final int WINDMILL = 1018;
	
	/**
	 * Each alternate toss id is its base toss id plus 1000, and moveFileName gives both the same
	 * name. isAltTossMove tests 2010 to 2014 as a range.
	 */
	public static final int TOSS_1_ALT = 2010;
	public static final int TOSS_2_ALT = 2011;
	public static final int TOSS_3_ALT = 2012;
	public static final int TOSS_4_ALT = 2013;
	public static final int TOSS_5_ALT = 2014;

	/**
	 * isSpinMove treats 1030 to 1036 as one range, and moveFileName maps every spin to "spin".
	 * updateFrom skips spins when playing moves, while differenceFrom always reports them.
	 */
	public static final int SPIN_1 = 1030;
	public static final int SPIN_2 = 1031;
	public static final int SPIN_3 = 1032;
	public static final int SPIN_4 = 1033;
	public static final int SPIN_5 = 1034;
	public static final int SPIN_6 = 1035;
	public static final int SPIN_7 = 1036;
	
	/**
	 * equipmentMoveIdFor and defaultEquipmentMoveFor return these for equipment group 4.
	 */
	public static final int ATTENTION_GENERIC = 3000;
	public static final int PLAY_BLEND = 3001;
	
	/**
	 * Every has* check for a style or type field tests for a value above this, so zero and
	 * negative codes both mean unset.
	 */
	public static final int NO_STYLE = 0;

	/**
	 * The largest byte value, used as the "not set" marker for the move-count fields; a real count
	 * of 127 cannot be told apart from unset.
	 */
	public static final int UNSET_BYTE = 127;
	/**
	 * Marker for an unset angle. hasFaceAngle and hasLowerBodyFaceAngle compare against it
	 * exactly, so any other float, including infinity, counts as set.
	 */
	public static final float UNSET_ANGLE = Float.MAX_VALUE;

	/*
	 * Body type, used to pick the body model.
	 */
	private short bodyType = 0;

	/*
	 * Movement of the whole body.
	 */
	private short bodyMovement = NO_STYLE;

	/*
	 * Move counts of the body movement; UNSET_BYTE when not set.
	 */
	private byte bodyMoveCounts = UNSET_BYTE;

	/*
	 * The type of hat the character is wearing (shako, spoonbill, baseball,
	 * stetson, etc)
	 */
	private short hatType = NO_STYLE;

	/*
	 * This is the group of equipment the character has (horns, drum, flag, bow,
	 * etc)
	 */
	private byte equipmentGroup = NO_STYLE;
	/*
	 * This is the hardware/equipment the character has (horns, drum, flag, bow,
	 * etc)
	 */
	private short equipmentType = NO_STYLE;

	/*
	 * The special move the character is doing with the equipment
	 */
	private short equipmentMovement = NO_STYLE;

	/*
	 * Move counts of the equipment movement; UNSET_BYTE when not set.
	 */
	private byte equipmentMoveCounts = UNSET_BYTE;

	/*
	 * The type of walk the character will perform while walking between sets
	 */
	private byte walkStyle = NO_STYLE;

	/*
	 * The pace of the walk
	 */
	private byte walkPace = 0;

	/*
	 * What to do with feet and legs when standing in place.
	 */
	private byte standStyle = NO_STYLE;

	/*
	 * Face style of the upper body
	 */
	private byte faceStyle = 0;

	/**
	 * Starts at Float.MAX_VALUE, the same value as UNSET_ANGLE, so a new instance reports no face
	 * angle.
	 */
	private float faceAngle = Float.MAX_VALUE;

	/*
	 * Move counts of the facing; UNSET_BYTE when not set.
	 */
	private byte faceMoveCounts = UNSET_BYTE;

	/**
	 * Upper-body facing direction code; like the style fields, only values above zero count as
	 * set.
	 */
	private byte faceDirection = 0;

	/*
	 * Face style of the lower body
	 */
	private byte lowerBodyFaceStyle = 0;

	/**
	 * Starts equal to UNSET_ANGLE, so the lower body has no angle until one is assigned.
	 */
	private float lowerBodyFaceAngle = Float.MAX_VALUE;

	/*
	 * Move counts of the lower body facing; UNSET_BYTE when not set.
	 */
	private byte lowerBodyFaceMoveCounts = UNSET_BYTE;

	private byte lowerBodyFaceDirection = 0;
	
	/**
	 * Set by playEquipmentMovement and cleared at the start of updateFrom. saveTo and loadFrom
	 * keep it in the ini section, but the binary record does not contain it.
	 */
	public boolean oneTimeEquipmentMove = false;
	
	/**
	 * Set by playBodyMovement and cleared by updateFrom; neither the binary record nor the ini
	 * section stores it, and the two-argument copy constructor leaves it false.
	 */
	public boolean oneTimeBodyMove = false;

	/**
	 * Every setter raises this when its value changes, and the play methods raise it always.
	 * readData and writeTo clear it, and updateFrom uses it briefly to detect its own changes.
	 */
	private boolean dirty = false;
	
	/**
	 * These three speeds are public and are not persisted or copied by any constructor; paceRate
	 * does appear in signature.
	 */
	public float spinSpeed = 0;
	public float walkSpeed = 0;
	public float paceRate = 0;
	
	
	/**
	 * Leaves every field at its unset default and owner null, so isEmpty is true; read starts from
	 * such an instance.
	 */
	public PerformerVisuals()
	{
	}


	/**
	 * Creates empty visuals owned by the given performer.
	 * 
	 * @param owner
	 */
	public PerformerVisuals(Performer owner)
	{
		this.owner = owner;
	}

	
	/**
	 * Builds visuals from PV_* keys, with a null owner. Movements and move counts start unset.
	 */
	public PerformerVisuals( TypedProperties props )
	{
		bodyType = (short)props.getInt("PV_BODY_TYPE");
		bodyMovement = NO_STYLE;
		bodyMoveCounts = UNSET_BYTE;
		hatType = (short)props.getInt("PV_HAT_TYPE");
		equipmentGroup= (byte)props.getInt("PV_EQUIPMENT_GROUP");
		equipmentType = (short)props.getInt("PV_EQUIPMENT_TYPE");;
		equipmentMovement = NO_STYLE;
		equipmentMoveCounts = UNSET_BYTE;
		walkStyle = (byte)props.getInt("PV_WALK_STYLE");
		// Fixed at 1, which makes hasWalkPace true, so visuals built this way are never empty.
		walkPace = 1;
		standStyle = (byte)props.getInt("PV_STAND_STYLE");
		faceStyle = (byte)props.getInt("PV_FACE_STYLE");
		faceAngle = props.getFloat("PV_FACE_ANGLE");
		faceMoveCounts = UNSET_BYTE;
		faceDirection = NO_STYLE;
		// The lower body is filled from the same face style and angle keys as the upper body, so
		// both halves start facing alike.
		lowerBodyFaceStyle = (byte)props.getInt("PV_FACE_STYLE");
		lowerBodyFaceAngle = props.getFloat("PV_FACE_ANGLE");
		lowerBodyFaceMoveCounts = UNSET_BYTE;
		lowerBodyFaceDirection = NO_STYLE;
		
	}
	
	/**
	 * Copies each persisted field plus oneTimeEquipmentMove. oneTimeBodyMove and the speed fields
	 * keep their defaults, and dirty stays false.
	 */
	public PerformerVisuals(Performer owner, PerformerVisuals other)
	{
		this.owner = owner;
		// A null source leaves the new instance empty, with only the owner assigned.
		if (other == null)
		{
			return;
		}
		this.bodyType = other.bodyType;
		this.bodyMovement = other.bodyMovement;
		this.bodyMoveCounts = other.bodyMoveCounts;
		this.hatType = other.hatType;
		this.equipmentGroup = other.equipmentGroup;
		this.equipmentType = other.equipmentType;
		this.equipmentMovement = other.equipmentMovement;
		this.equipmentMoveCounts = other.equipmentMoveCounts;
		this.oneTimeEquipmentMove = other.oneTimeEquipmentMove;

		this.walkStyle = other.walkStyle;
		this.walkPace = other.walkPace;
		this.standStyle = other.standStyle;
		this.faceStyle = other.faceStyle;
		this.faceAngle = other.faceAngle;
		this.faceMoveCounts = other.faceMoveCounts;

		this.lowerBodyFaceStyle = other.lowerBodyFaceStyle;
		this.faceDirection = other.faceDirection;
		this.lowerBodyFaceAngle = other.lowerBodyFaceAngle;
		this.lowerBodyFaceMoveCounts = other.lowerBodyFaceMoveCounts;
		this.lowerBodyFaceDirection = other.lowerBodyFaceDirection;
	}
	

	
	/**
	 * Parses one record through readData and leaves the instance clean, so a freshly read record
	 * never counts as changed.
	 */
	public PerformerVisuals( Performer owner, DataInputStream p )
		throws IOException
	{
		this(owner);
		readData( p );
		dirty = false;
	}

	
	/**
	 * Discards one leading int without checking it, then parses the record. The returned visuals
	 * have no owner, so writeTo on them would store id 0.
	 */
	public static PerformerVisuals read( DataInputStream p ) throws IOException
	{
		PerformerVisuals v = new PerformerVisuals();
		p.readInt(); // leading int is skipped
		v.readData(p);
		return v;
	}
	
	
	/**
	 * Copy constructor, keeps the owner of the copied visuals.
	 * 
	 * @param other
	 */
	public PerformerVisuals(PerformerVisuals other)
	{
		// Reads other.owner directly, so a null argument throws NullPointerException; use the
		// two-argument form to tolerate null.
		this(other.owner, other);
	}


	
	public PerformerVisuals(DataInputStream p) throws IOException
	{
		// Without an owner, a later writeTo stores 0 as the performer id.
		this(null, p);
	}
	
	


	/**
	 * Owner stays null. Keys missing from the section keep the field initializer defaults, because
	 * loadFrom passes current values as fallbacks.
	 */
	public PerformerVisuals(IniFile ini, String section)
	{
		loadFrom(ini, section);
	}


	
	/**
	 * Copies each field that v has set into this instance when force is true or this instance
	 * lacks it, then returns whether any value changed. Only the fields tested below are merged;
	 * move counts and face directions are left alone. Example: this has hatType 0, v has 4, force
	 * false, so setHatType(4) runs, dirty becomes true, the method returns true, and the caller's
	 * earlier dirty state is restored.
	 */
	public boolean updateFrom( PerformerVisuals v, boolean force )
	{
		// dirty collects the changes made here; the previous dirty state is restored afterwards
		boolean wasDirty = dirty;
		
		// Cleared so that only changes made below register; each setter raises it only when its
		// value actually differs.
		dirty = false;

		// The non-short-circuit | evaluates both operands, but the result is the same as ||.
		if (v.hasBodyType() && (force | ! hasBodyType()) )
		{
			setBodyType(v.bodyType);
		}
		if (v.hasBodyMovement() && (force | ! hasBodyMovement()) )
		{
			setBodyMovement(v.bodyMovement);
		}
		if (v.hasHatType() && (force | ! hasHatType()) )
		{
			setHatType(v.hatType);
		}
		if (v.hasEquipmentGroup() && (force | ! hasEquipmentGroup()) )
		{
			setEquipmentGroup(v.equipmentGroup);
		}
		if (v.hasEquipmentType() && (force | ! hasEquipmentType()) )
		{
			setEquipmentType(v.equipmentType);
		}
		// spin moves are not played as one-time moves
		oneTimeEquipmentMove = false;
		// If v's equipment movement is a spin, neither the equipment nor the body movement is
		// played, so both one-time flags stay false.
		if (v.hasEquipmentMovement() && (force | ! hasEquipmentMovement()) && !v.hasSpinMovement())
		{
			playEquipmentMovement(v.equipmentMovement, true);
		}
		oneTimeBodyMove = false;
		// Without force, the block above has already copied bodyMovement when this instance lacked
		// one, so the check fails here and oneTimeBodyMove stays false; with force the movement is
		// replayed as one-time.
		if (v.hasBodyMovement() && (force | ! hasBodyMovement()) && !v.hasSpinMovement())
		{
			playBodyMovement(v.bodyMovement, true);
		}
		if (v.hasEquipmentMovement() && (force | ! hasEquipmentMovement()) && !v.hasSpinMovement())
		{
			playEquipmentMovement(v.equipmentMovement, true);
		}
		if (v.hasBodyMovement() && (force | ! hasBodyMovement()) && !v.hasSpinMovement())
		{
			playBodyMovement(v.bodyMovement, true);
		}
		if (v.hasWalkStyle() && (force | ! hasWalkStyle()) )
		{
			setWalkStyle(v.walkStyle);
		}
		if (v.hasWalkPace() && (force | ! hasWalkPace()) )
		{
			setWalkPace(v.walkPace);
		}
		if (v.hasStandStyle() && (force | ! hasStandStyle()) )
		{
			setStandStyle(v.standStyle);
		}

		if (v.hasFaceStyle() && (force | ! hasFaceStyle()) )
		{
			setFaceStyle(v.faceStyle);
		}
		if (v.hasFaceAngle() && (force | ! hasFaceAngle()) )
		{
			setFaceAngle(v.faceAngle);
		}

		if (v.hasLowerBodyFaceStyle() && (force | ! hasLowerBodyFaceStyle()) )
		{
			setLowerBodyFaceStyle(v.lowerBodyFaceStyle);
		}
		if (v.hasLowerBodyFaceAngle() && (force | ! hasLowerBodyFaceAngle()) )
		{
			setLowerBodyFaceAngle(v.lowerBodyFaceAngle);
		}

		// Captures this call's changes before the earlier dirty state is put back, so the caller
		// learns of changes only through the return value.
		boolean changed = dirty;
		dirty = wasDirty;

		return changed;
	}


	/**
	 * Reads a size byte v, then the fields in writeFields order. It reads the lower-body group
	 * unless v is 23, and skips any bytes between headerSize and v, so the stream ends just past
	 * the record.
	 */
	private void readData(DataInputStream p) throws IOException
	{
		if( legacyFormat )
		{
			readLegacyData( p );
			return;
		}
		
		// v is signed, so a size byte above 127 reads as negative: the lower-body group is then
		// read and no extra bytes are skipped.
		byte v = p.readByte();

		bodyType = p.readShort();
		bodyMovement = p.readShort();
		bodyMoveCounts = p.readByte();
		hatType = p.readShort();
		equipmentGroup = p.readByte();
		equipmentType = p.readShort();
		equipmentMovement = p.readShort();
		equipmentMoveCounts = p.readByte();
		walkStyle = p.readByte();
		walkPace = p.readByte();
		standStyle = p.readByte();
		faceStyle = p.readByte();
		faceAngle = p.readFloat();
		faceMoveCounts = p.readByte();
		faceDirection = p.readByte();

		// When v is 23, only the first 23 field bytes are present, and the four lower-body fields
		// keep their current values.
		if (v != 23)
		{
			lowerBodyFaceStyle = p.readByte();
			lowerBodyFaceAngle = p.readFloat();
			lowerBodyFaceMoveCounts = p.readByte();
			lowerBodyFaceDirection = p.readByte();
		}
		
		// Example: v = 34 skips four trailing bytes after the 30 known ones; v = 30 or v = 23
		// skips none, because i starts at 30.
		for (int i=headerSize; i<v; i++)
		{
			p.readByte();
		}

		dirty = false;
	}


	/**
	 * Older layout: a size byte, then 21 field bytes (2+2+1+1+2+2+1+1+1+1+1+4+1+1) with no hatType
	 * and no lower-body group. Bytes beyond 21 are skipped, and hatType and the lower-body fields
	 * keep their current values.
	 */
	private void readLegacyData( DataInputStream p )
		throws IOException
	{
		byte v = p.readByte();

		bodyType = p.readShort();
		bodyMovement = p.readShort();
		bodyMoveCounts = p.readByte();
		equipmentGroup = p.readByte();
		equipmentType = p.readShort();
		equipmentMovement = p.readShort();

		equipmentMoveCounts = p.readByte();

		walkStyle = p.readByte();
		walkPace = p.readByte();
		standStyle = p.readByte();
		faceStyle = p.readByte();
		faceAngle = p.readFloat();
		faceMoveCounts = p.readByte();
		faceDirection = p.readByte();

		for (int i = 21; i < v; i++)
		{
			p.readByte();
		}

		dirty = false;
	}


	/**
	 * Matches what writeTo emits: a 2-byte owner id, a 1-byte size and 30 field bytes, 33 in all.
	 * An empty instance writes nothing and so reports 0.
	 */
	int recordSize()
	{
		if( isEmpty() ) return 0;

		return (3 + headerSize);
	}


	/**
	 * The size byte is always headerSize because the lower-body group is always written; the order
	 * here must match readData exactly, or every later field shifts.
	 */
	private void writeFields(DataOutputStream p) throws IOException
	{
		p.writeByte( (byte) headerSize);

		p.writeShort( bodyType );
		p.writeShort( bodyMovement );
		p.writeByte( bodyMoveCounts );
		p.writeShort( hatType );
		p.writeByte( equipmentGroup );
		p.writeShort( equipmentType );
		p.writeShort( equipmentMovement );
		p.writeByte( equipmentMoveCounts );
		p.writeByte( walkStyle );
		p.writeByte( walkPace );
		p.writeByte( standStyle );
		p.writeByte( faceStyle );
		p.writeFloat( faceAngle );
		p.writeByte( faceMoveCounts );
		p.writeByte( faceDirection );
		p.writeByte( lowerBodyFaceStyle );
		p.writeFloat( lowerBodyFaceAngle );
		p.writeByte( lowerBodyFaceMoveCounts );
		p.writeByte( lowerBodyFaceDirection );
	}


	/**
	 * Writes the owner id followed by the record, or nothing when the visuals are empty.
	 */
	void writeTo(DataOutputStream p) throws IOException
	{
		// Cleared before the empty check, so an empty instance also ends up clean even though no
		// bytes are written.
		dirty = false;

		if( isEmpty() ) return;
		
		// With no owner, 0 is written so the record keeps its size of 33 bytes.
		if( owner == null )
		{
			p.writeShort(0);
			System.out.println("trying to save a visual when the visuals owner performer=null");
		}
		else
		{
			p.writeShort( owner.getId() );
		}
		writeFields( p );
	}


	/**
	 * Writes a four-byte tag (writeBytes emits the low byte of each char), then the int 31, which
	 * counts the size byte plus 30 field bytes, then the fields: 39 bytes in total, with no owner
	 * id.
	 */
	void writeWithHeader(DataOutputStream p) throws IOException
	{
		p.writeBytes( "VsD1" );
		p.writeInt(1 + headerSize);

		writeFields( p );
	}

	
	
	/**
	 * Every field is written as stored, including the 127 and Float.MAX_VALUE markers, so loadFrom
	 * restores unset values as unset. The dirty flag is not touched.
	 */
	public void saveTo(IniFile ini, String section)
	{
		ini.setInt(section, "bodyTypeID", bodyType);
		ini.setInt(section, "bodyMovement", bodyMovement);
		ini.setInt(section, "bodyMoveCounts", bodyMoveCounts);
		ini.setInt(section, "hatTypeID", hatType);

		ini.setInt(section, "equipmentGroup", equipmentGroup);
		ini.setInt(section, "equipmentTypeID", equipmentType);
		ini.setInt(section, "equipmentMovement", equipmentMovement);
		ini.setInt(section, "equipmentMoveCounts", equipmentMoveCounts);
		ini.setBoolean(section, "oneTimeEquipmentMovement", oneTimeEquipmentMove);
		
		ini.setInt(section, "walkStyle", walkStyle);
		ini.setInt(section, "walkPace", walkPace);
		ini.setInt(section, "standStyle", standStyle);
		
		ini.setInt(section, "faceStyle", faceStyle);
		ini.setFloat(section, "faceAngle", faceAngle);
		ini.setInt(section, "faceMoveCounts", faceMoveCounts);
		ini.setInt(section, "faceDirection", faceDirection);
		
		ini.setInt(section, "lowerBodyFaceStyle", lowerBodyFaceStyle);
		ini.setFloat(section, "lowerBodyFaceAngle", lowerBodyFaceAngle);
		ini.setInt(section, "lowerBodyFaceMoveCounts", lowerBodyFaceMoveCounts);
		ini.setInt(section, "lowerBodyFaceDirection", lowerBodyFaceDirection);
	}
	
	/**
	 * Each lookup falls back to the current value, so keys missing from the section leave fields
	 * unchanged. Integers are cast down, so out-of-range ini values wrap.
	 */
	public void loadFrom(IniFile ini, String section)
	{
		bodyType = (short) (ini.getInt(section, "bodyTypeID", bodyType));
		bodyMovement = (short) (ini.getInt(section, "bodyMovement", bodyMovement));
		bodyMoveCounts = (byte) ini.getInt(section, "bodyMoveCounts", bodyMoveCounts);
		hatType = (short) (ini.getInt(section, "hatTypeID", hatType));

		equipmentGroup = (byte) ini.getInt(section, "equipmentGroup", equipmentGroup);
		equipmentType = (short) ini.getInt(section, "equipmentTypeID", equipmentType);
		equipmentMovement = (short)ini.getInt(section, "equipmentMovement", equipmentMovement);
		equipmentMoveCounts = (byte) ini.getInt(section, "equipmentMoveCounts", equipmentMoveCounts);
		oneTimeEquipmentMove = ini.getBoolean(section, "oneTimeEquipmentMovement", oneTimeEquipmentMove);

		walkStyle = (byte) ini.getInt(section, "walkStyle", walkStyle);
		walkPace = (byte) ini.getInt(section, "walkPace", walkPace);
		standStyle = (byte) ini.getInt( section, "standStyle", standStyle);
		
		faceStyle = (byte) ini.getInt( section, "faceStyle", faceStyle);
		faceAngle = ini.getFloat(section, "faceAngle", faceAngle);
		faceMoveCounts = (byte) ini.getInt( section, "faceMoveCounts", faceMoveCounts);
		faceDirection = (byte) ini.getInt( section, "faceDirection", faceDirection);
		
		lowerBodyFaceStyle = (byte) ini.getInt(section, "lowerBodyFaceStyle", lowerBodyFaceStyle);
		lowerBodyFaceAngle = ini.getFloat(section, "lowerBodyFaceAngle", lowerBodyFaceAngle);
		lowerBodyFaceMoveCounts = (byte) ini.getInt(section, "lowerBodyFaceMoveCounts", lowerBodyFaceMoveCounts);
		lowerBodyFaceDirection = (byte) ini.getInt(section, "lowerBodyFaceDirection", lowerBodyFaceDirection);
	}
	
	
	
	/**
	 * Zero and negative codes both read as absent, so NO_VALUE_MARKER is reported as no body type.
	 */
	public boolean hasBodyType()
	{
		if (bodyType > NO_STYLE)
			return true;
		return false;
	}

	public boolean isBodyType(int value)
	{
		if (bodyType == value)
			return true;
		return false;
	}

	public short getBodyType()
	{
		return bodyType;
	}

	/**
	 * The comparison happens before the cast, so a value outside the short range is stored wrapped
	 * and still marks dirty.
	 */
	public void setBodyType(int value)
	{
		if (bodyType == value)
			return;
		bodyType = (short) value;
		dirty = true;
	}


	/**
	 * Defaults to a one-time play.
	 */
	public void playBodyMovement(int value )
	{
		playBodyMovement(value, true );
	}
	
	/**
	 * Unlike setBodyMovement, this always marks dirty, even when the movement is unchanged, and
	 * records whether it plays once.
	 */
	public void playBodyMovement(int value, boolean oneTime )
	{
		setBodyMovement(value);
		oneTimeBodyMove = oneTime;
		dirty = true;
	}

	
	
	public boolean isOneTimeBodyMove()
	{
		return oneTimeBodyMove;
	}


	public boolean hasBodyMovement()
	{
		if (bodyMovement > NO_STYLE)
			return true;
		return false;
	}

	public boolean isBodyMovement(int value)
	{
		if (bodyMovement == value)
			return true;
		return false;
	}

	public short getBodyMovement()
	{
		return bodyMovement;
	}

	public void setBodyMovement(int value)
	{
		if (bodyMovement == value)
			return;
		bodyMovement = (short) value;
		dirty = true;
	}

	/**
	 * A count of UNSET_BYTE (127) is indistinguishable from no count.
	 */
	public boolean hasBodyMoveCounts()
	{
		if (bodyMoveCounts != UNSET_BYTE)
			return true;
		return false;
	}

	public byte getBodyMoveCounts()
	{
		return bodyMoveCounts;
	}

	public void setBodyMoveCounts(int value)
	{
		if (bodyMoveCounts == value)
			return;
		bodyMoveCounts = (byte) value;
		dirty = true;
	}


	public boolean hasHatType()
	{
		if (hatType > NO_STYLE)
			return true;
		return false;
	}

	public boolean isHatType(int value)
	{
		if (hatType == value)
			return true;
		return false;
	}

	public short getHatType()
	{
		return hatType;
	}

	public void setHatType(int value)
	{
		if (hatType == value)
			return;
		hatType = (short) value;
		dirty = true;
	}

	public boolean hasEquipmentMovement()
	{
		if (equipmentMovement > NO_STYLE)
			return true;
		return false;
	}

	public short getEquipmentMovement()
	{
		return equipmentMovement;
	}


	public void playEquipmentMovement(int value )
	{
		playEquipmentMovement(value, true );
	}


	/**
	 * Always marks dirty even if the movement id is unchanged, so replaying the same move still
	 * registers as a change.
	 */
	public void playEquipmentMovement(int value, boolean oneTime )
	{
		setEquipmentMovement(value);
		oneTimeEquipmentMove = oneTime;
		dirty = true;
	}
	

	public boolean isOneTimeEquipmentMove()
	{
		return oneTimeEquipmentMove;
	}

	public void setEquipmentMovement(int value)
	{
		if (equipmentMovement == value)
			return;
		equipmentMovement = (short) value;
		dirty = true;
	}

	public boolean hasEquipmentMoveCounts()
	{
		if (equipmentMoveCounts != UNSET_BYTE)
			return true;
		return false;
	}

	public byte getEquipmentMoveCounts()
	{
		return equipmentMoveCounts;
	}

	public void setEquipmentMoveCounts(int value)
	{
		if (equipmentMoveCounts == value)
			return;
		equipmentMoveCounts = (byte) value;
		dirty = true;
	}


	public boolean hasEquipmentType()
	{
		if (equipmentType > NO_STYLE)
			return true;
		return false;
	}

	public short getEquipmentType()
	{
		return equipmentType;
	}

	public boolean isEquipmentType(int value)
	{
		if (equipmentType == value)
			return true;
		return false;
	}

	public void setEquipmentType(int value)
	{
		if (equipmentType == value)
			return;
		equipmentType = (short) value;
		dirty = true;
	}

	public boolean hasEquipmentGroup()
	{
		if (equipmentGroup > NO_STYLE)
			return true;
		return false;
	}

	public byte getEquipmentGroup()
	{
		return equipmentGroup;
	}

	public boolean isEquipmentGroup(int value)
	{
		if (equipmentGroup == value)
			return true;
		return false;
	}

	public void setEquipmentGroup(int value)
	{
		if (equipmentGroup == value)
			return;
		equipmentGroup = (byte) value;
		dirty = true;
	}

	
	/**
	 * Example: 1012 is inside 1010 to 1014 and is a toss; 2012 matches through isAltTossMove; 1015
	 * (X_CARVE) is not a toss.
	 */
	public static boolean isTossMove( int moveId )
	{
		if( moveId >= TOSS_1 && moveId <= TOSS_5 )
		{
			return true;
		}
		return isAltTossMove(moveId);
	}
	
	/**
	 * Tests only equipmentMovement; bodyMovement is not considered.
	 */
	public boolean hasTossMovement()
	{
		return isTossMove( this.equipmentMovement );
	}

	public static boolean isAltTossMove( int moveId )
	{
		if( moveId >= TOSS_1_ALT && moveId <= TOSS_5_ALT )
		{
			return true;
		}
		return false;
	}
	
	public boolean hasAltTossMovement()
	{
		return isAltTossMove( this.equipmentMovement );
	}
	
	
	public static boolean isSpinMove( int moveId )
	{
		if( moveId >= SPIN_1 && moveId <= SPIN_7 )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Used by updateFrom to skip playing moves and by differenceFrom to always report the
	 * movement.
	 */
	public boolean hasSpinMovement()
	{
		return isSpinMove( this.equipmentMovement );
	}
	
    
	public static boolean isLegMove( int moveId )
	{
		if( moveId >= RONDE_JAMBE_RIGHT && moveId <= PLIE)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Checks equipmentMovement, not bodyMovement, against the leg-move range 500 to 503.
	 */
	public boolean hasLegMovement()
	{
		return isLegMove( this.equipmentMovement );
	}
	
	
	
	
	public boolean hasWalkStyle()
	{
		if (walkStyle > NO_STYLE)
			return true;
		return false;
	}

	public byte getWalkStyle()
	{
		return walkStyle;
	}


	/**
	 * The value is cast to a byte: setWalkStyle(200) stores -56, and hasWalkStyle then reports
	 * false.
	 */
	public void setWalkStyle(int value)
	{
		if (walkStyle == value)
			return;
		walkStyle = (byte) value;
		dirty = true;
	}

	/**
	 * Defaults to 0, which reads as no pace; the TypedProperties constructor starts it at 1.
	 */
	public boolean hasWalkPace()
	{
		if (walkPace > NO_STYLE)
			return true;
		return false;
	}

	public byte getWalkPace()
	{
		return walkPace;
	}


	public void setWalkPace(int value)
	{
		if (walkPace == value)
			return;
		walkPace = (byte) value;
		dirty = true;
	}


	

	public boolean hasStandStyle()
	{
		if (standStyle > NO_STYLE)
			return true;
		return false;
	}

	public byte getStandStyle()
	{
		return standStyle;
	}

	public void setStandStyle(int value)
	{
		if (standStyle == value)
			return;
		standStyle = (byte) value;
		dirty = true;
	}

	


	public boolean hasFaceStyle()
	{
		if (faceStyle > NO_STYLE)
			return true;
		return false;
	}

	public boolean isFaceStyle(int value)
	{
		if (faceStyle == value)
			return true;
		return false;
	}

	public byte getFaceStyle()
	{
		return faceStyle;
	}

	public void setFaceStyle(int value)
	{
		if (faceStyle == value)
			return;
		faceStyle = (byte) value;
		dirty = true;
	}



	public boolean hasFaceMoveCounts()
	{
		if (faceMoveCounts != UNSET_BYTE)
			return true;
		return false;
	}

	public byte getFaceMoveCounts()
	{
		return faceMoveCounts;
	}

	public void setFaceMoveCounts(int value)
	{
		if (faceMoveCounts == value)
			return;
		faceMoveCounts = (byte) value;
		dirty = true;
	}





	/**
	 * An exact float comparison; only the UNSET_ANGLE value itself counts as missing.
	 */
	public boolean hasFaceAngle()
	{
		if (faceAngle != UNSET_ANGLE )
			return true;
		return false;
	}

	public float getFaceAngle()
	{
		return faceAngle;
	}


	/**
	 * NaN never equals itself, so setting NaN marks dirty on every call.
	 */
	public void setFaceAngle(float angle)
	{
		if (faceAngle == angle)
			return;
		faceAngle = angle;
		dirty = true;
	}


	public boolean hasFaceDirection()
	{
		if (faceDirection > NO_STYLE)
			return true;
		return false;
	}

	public byte getFaceDirection()
	{
		return faceDirection;
	}

	public void setFaceDirection(int direction )
	{
		if (faceDirection == direction)
			return;
		faceDirection = (byte) direction;
		dirty = true;
	}

	


	public boolean hasLowerBodyFaceStyle()
	{
		if (lowerBodyFaceStyle > NO_STYLE)
			return true;
		return false;
	}

	public boolean isLowerBodyFaceStyle(int value)
	{
		if (lowerBodyFaceStyle == value)
			return true;
		return false;
	}

	public byte getLowerBodyFaceStyle()
	{
		return lowerBodyFaceStyle;
	}

	public void setLowerBodyFaceStyle(int value)
	{
		if (lowerBodyFaceStyle == value)
			return;
		lowerBodyFaceStyle = (byte) value;
		dirty = true;
	}



	public boolean hasLowerBodyFaceMoveCounts()
	{
		if (lowerBodyFaceMoveCounts != UNSET_BYTE)
			return true;
		return false;
	}

	public byte getLowerBodyFaceMoveCounts()
	{
		return lowerBodyFaceMoveCounts;
	}

	public void setLowerBodyFaceMoveCounts(int value)
	{
		if (lowerBodyFaceMoveCounts == value)
			return;
		lowerBodyFaceMoveCounts = (byte) value;
		dirty = true;
	}






	public boolean hasLowerBodyFaceAngle()
	{
		if (lowerBodyFaceAngle != UNSET_ANGLE)
			return true;
		return false;
	}

	public float getLowerBodyFaceAngle()
	{
		return lowerBodyFaceAngle;
	}


	public void setLowerBodyFaceAngle(float angle)
	{
		if (lowerBodyFaceAngle == angle)
			return;
		lowerBodyFaceAngle = angle;
		dirty = true;
	}




	public boolean hasLowerBodyFaceDirection()
	{
		if (lowerBodyFaceDirection > NO_STYLE)
			return true;
		return false;
	}

	public byte getLowerBodyFaceDirection()
	{
		return lowerBodyFaceDirection;
	}

	public void setLowerBodyFaceDirection(int direction )
	{
		if (lowerBodyFaceDirection == direction)
			return;
		lowerBodyFaceDirection = (byte) direction;
		dirty = true;
	}







	


	/**
	 * True only when every style, type and direction field is zero or less, every move count
	 * equals UNSET_BYTE and both angles equal UNSET_ANGLE; the one-time flags and speeds are
	 * ignored. writeTo and recordSize treat such an instance as having no record.
	 */
	public boolean isEmpty()
	{
		if (bodyType > NO_STYLE)
			return false;
		if (bodyMovement > NO_STYLE)
			return false;
		if (bodyMoveCounts != UNSET_BYTE )
			return false;
		if (hatType > NO_STYLE)
			return false;
		if (equipmentGroup > NO_STYLE)
			return false;
		if (equipmentType > NO_STYLE)
			return false;
		if (equipmentMovement > NO_STYLE)
			return false;
		if (equipmentMoveCounts != UNSET_BYTE )
			return false;
		if (walkStyle > NO_STYLE)
			return false;
		if (walkPace > NO_STYLE)
			return false;
		if (standStyle > NO_STYLE)
			return false;

		if (faceStyle > NO_STYLE)
			return false;
		if (faceAngle != UNSET_ANGLE)
			return false;
		if (faceMoveCounts != UNSET_BYTE )
			return false;
		if (faceDirection > NO_STYLE)
			return false;

		if (lowerBodyFaceStyle > NO_STYLE)
			return false;
		if (lowerBodyFaceAngle != UNSET_ANGLE)
			return false;
		if (lowerBodyFaceMoveCounts != UNSET_BYTE )
			return false;
		if (lowerBodyFaceDirection > NO_STYLE)
			return false;


		return true;
	}


	/**
	 * Compares every persisted field; the one-time flags and speeds are ignored. Angles use !=, so
	 * a NaN angle never matches.
	 */
	public boolean isSameAs(PerformerVisuals v)
	{
		if (v == null)
			return false;
		
		if (bodyType != v.bodyType)
			return false;
		if (bodyMovement != v.bodyMovement)
			return false;
		if (bodyMoveCounts != v.bodyMoveCounts )
			return false;

		if (hatType != v.hatType)
			return false;
		if (equipmentGroup != v.equipmentGroup)
			return false;
		if (equipmentType != v.equipmentType)
			return false;
		if (equipmentMovement != v.equipmentMovement)
			return false;
		if (equipmentMoveCounts != v.equipmentMoveCounts )
			return false;

		if (walkStyle != v.walkStyle)
			return false;

		if (walkPace != v.walkPace)
			return false;

		if (standStyle != v.standStyle)
			return false;


		if (faceStyle != v.faceStyle)
			return false;
		if (faceAngle != v. faceAngle)
			return false;
		if (faceMoveCounts != v.faceMoveCounts )
			return false;
		if (faceDirection != v.faceDirection)
			return false;


		if (lowerBodyFaceStyle != v.lowerBodyFaceStyle)
			return false;
		if (lowerBodyFaceAngle != v. lowerBodyFaceAngle)
			return false;
		if (lowerBodyFaceMoveCounts != v.lowerBodyFaceMoveCounts )
			return false;
		if (lowerBodyFaceDirection != v.lowerBodyFaceDirection)
			return false;


		return true;
	}


	/**
	 * Returns a new instance holding only the fields that are set here and differ from rhs, or
	 * null when nothing differs or this is empty. Example: this has hatType 3 and faceAngle 90,
	 * rhs has hatType 3 and faceAngle 45, so the delta carries faceAngle 90 and nothing else.
	 */
	public PerformerVisuals differenceFrom(PerformerVisuals rhs)
	{
		if( rhs == null )
		{
			// With no rhs, this instance itself is returned rather than a copy, so changes to the
			// result change this object.
			return isEmpty() ? null : this;
		}

		PerformerVisuals delta = new PerformerVisuals(owner);

		// Set here means not equal to NO_STYLE, so negative codes count as set, unlike in the has*
		// methods.
		if (bodyType != PerformerVisuals.NO_STYLE )
		{
			if (bodyType != rhs.bodyType)
			{
				delta.setBodyType(bodyType);
			}
		}
		if (bodyMovement != PerformerVisuals.NO_STYLE )
		{
			if (bodyMovement != rhs.bodyMovement)
			{
				delta.setBodyMovement(bodyMovement);
			}
		}
		if (bodyMoveCounts != PerformerVisuals.UNSET_BYTE )
		{
			if (bodyMoveCounts != rhs.bodyMoveCounts)
			{
				delta.setBodyMoveCounts(bodyMoveCounts);
			}
		}
		if (hatType != PerformerVisuals.NO_STYLE )
		{
			if (hatType != rhs.hatType)
			{
				delta.setHatType(hatType);
			}
		}

		if (equipmentGroup != PerformerVisuals.NO_STYLE )
		{
			if (equipmentGroup != rhs.equipmentGroup)
			{
				delta.setEquipmentGroup(equipmentGroup);
			}
		}
		if (equipmentType != PerformerVisuals.NO_STYLE )
		{
			if (equipmentType != rhs.equipmentType)
			{
				delta.setEquipmentType(equipmentType);
			}
		}
		if (equipmentMovement != PerformerVisuals.NO_STYLE )
		{
			// A spin movement is always put in the delta, even when rhs has the same spin.
			if (equipmentMovement != rhs.equipmentMovement || hasSpinMovement())
			{
				delta.setEquipmentMovement(equipmentMovement);
			}
		}
		if (equipmentMoveCounts != PerformerVisuals.UNSET_BYTE )
		{
			if (equipmentMoveCounts != rhs.equipmentMoveCounts)
			{
				delta.setEquipmentMoveCounts(equipmentMoveCounts);
			}
		}


		if (walkStyle != PerformerVisuals.NO_STYLE )
		{
			if (walkStyle != rhs.walkStyle)
			{
				delta.setWalkStyle(walkStyle);
			}
		}
		if (walkPace != PerformerVisuals.NO_STYLE )
		{
			if (walkPace != rhs.walkPace)
			{
				delta.setWalkPace(walkPace);
			}
		}
		if (standStyle != PerformerVisuals.NO_STYLE )
		{
			if (standStyle != rhs.standStyle)
			{
				delta.setStandStyle(standStyle);
			}
		}



		if (faceStyle != PerformerVisuals.NO_STYLE )
		{
			if (faceStyle != rhs.faceStyle)
			{
				delta.setFaceStyle(faceStyle);
			}
		}
		if (faceAngle != PerformerVisuals.UNSET_ANGLE )
		{
			if (faceAngle != rhs. faceAngle)
			{
				delta.setFaceAngle(faceAngle );
			}
		}

		if (faceMoveCounts != PerformerVisuals.UNSET_BYTE )
		{
			if ( faceMoveCounts != rhs.faceMoveCounts)
			{
				delta.setFaceMoveCounts(faceMoveCounts);
			}
		}
		if (faceDirection != PerformerVisuals.NO_STYLE )
		{
			if (faceDirection != rhs.faceDirection)
			{
				delta.setFaceDirection(faceDirection);
			}
		}


		if (lowerBodyFaceStyle != PerformerVisuals.NO_STYLE )
		{
			if (lowerBodyFaceStyle != rhs.lowerBodyFaceStyle)
			{
				delta.setLowerBodyFaceStyle(lowerBodyFaceStyle);
			}
		}
		if (lowerBodyFaceAngle != PerformerVisuals.UNSET_ANGLE )
		{
			if (lowerBodyFaceAngle != rhs. lowerBodyFaceAngle)
			{
				delta.setLowerBodyFaceAngle(lowerBodyFaceAngle );
			}
		}

		if (lowerBodyFaceMoveCounts != PerformerVisuals.UNSET_BYTE )
		{
			if ( lowerBodyFaceMoveCounts != rhs.lowerBodyFaceMoveCounts)
			{
				delta.setLowerBodyFaceMoveCounts(lowerBodyFaceMoveCounts);
			}
		}
		if (lowerBodyFaceDirection != PerformerVisuals.NO_STYLE )
		{
			if (lowerBodyFaceDirection != rhs.lowerBodyFaceDirection)
			{
				delta.setLowerBodyFaceDirection(lowerBodyFaceDirection);
			}
		}



		// The delta starts with every field at its unset marker, so each copied value differs from
		// the default and raises delta's dirty flag; dirty therefore means at least one field
		// differed.
		if( delta.isDirty() && !this.isEmpty() )
		{
			return delta;
		}

		return null;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public boolean isDirty()
	{
		return dirty;
	}




	/**
	 * Looks up the move id for this instance's own equipment group.
	 */
	public int getEquipmentMoveId()
	{
		return equipmentMoveIdFor( equipmentGroup );
	}


	/**
	 * Groups 2 and 3 give HAND_MODE_1, group 4 gives PLAY_BLEND (3001), group 5 gives
	 * RIGHT_SHOULDER_ALT (1002), and any other group gives 0.
	 */
	public static int equipmentMoveIdFor(int equipmentGroup)
	{
		if (equipmentGroup == 2)
		{
			return HAND_MODE_1;
		}
		if (equipmentGroup == 3)
		{
			return HAND_MODE_1;
		}
		if (equipmentGroup == 2)
		{
			return HAND_MODE_1;
		}
		if (equipmentGroup == 4)
		{
			return PLAY_BLEND;
		}
		if (equipmentGroup == 5)
		{
			return RIGHT_SHOULDER_ALT;
		}
		
		return 0;
	}


	/**
	 * Groups 2 and 3 give HAND_MODE_2, group 4 ATTENTION_GENERIC (3000), group 5 ATTENTION_SHORT
	 * (1000); the fallback 2 equals HAND_MODE_2.
	 */
	public static int defaultEquipmentMoveFor(int equipmentGroup)
	{
		if( equipmentGroup == 2 ) return HAND_MODE_2;
		if( equipmentGroup == 3 ) return HAND_MODE_2;
		if( equipmentGroup == 4 ) return ATTENTION_GENERIC;
		if( equipmentGroup == 5 ) return ATTENTION_SHORT;
		return 2;
	}

	
	/**
	 * Checks the ids one by one and returns "idle" for anything unmatched. Ids shared by several
	 * constants, such as 1 for HAND_MODE_1, ARM_MODE_A and SPECIAL_MODE_1, all resolve to the
	 * first matching line.
	 */
	public static String moveFileName( int moveId )
	{
		if(moveId == HAND_MODE_1) return "horns up.blend";
		if(moveId == HAND_MODE_2) return "horns down.blend";
		if(moveId == HAND_MODE_3) return "press box.blend";
		if(moveId == HORN_CIRCLE_CCW) return "horn circle ccw";
		if(moveId == HORN_CIRCLE_CW) return "horn circle cw";
		if(moveId == ATTENTION_SHORT) return "attention.blend";
		if( moveId == RIGHT_SHOULDER ) return "right shoulder.blend";
		if( moveId == RIGHT_SHOULDER_ALT ) return "right shoulder.blend";
		
		// The base toss and its alternate, for example 1010 and 2010, resolve to the same name.
		if( (moveId == TOSS_1) | (moveId == TOSS_1_ALT) ) return "toss1";
		if( (moveId == TOSS_2) | (moveId == TOSS_2_ALT) ) return "toss2";
		if( (moveId == TOSS_3) | (moveId == TOSS_3_ALT) ) return "toss3";
		if( (moveId == TOSS_4) | (moveId == TOSS_4_ALT) ) return "toss4";
		if( (moveId == TOSS_5) | (moveId == TOSS_5_ALT) ) return "toss5";

		if( isSpinMove( moveId ) ) return "spin";
	
		if( moveId == X_CARVE ) return "x carve";
		if( moveId == FIGURE_8 ) return "figure 8";
		if( moveId == BUTTERFLIES ) return "butterflies";
		if( moveId == WINDMILL ) return "windmill";

		if(moveId == ATTENTION_GENERIC ) return "attention.blend";
		if(moveId == PLAY_BLEND ) return "play.blend";
		if(moveId == BENT_WALL_POSE) return "Bent Wall Pose.blend";
		if(moveId == LAYERED_POSE_1_R) return "Layered Pose 1 R.blend";
		if(moveId == LAYERED_POSE_1_L) return "Layered Pose 1 L.blend";
		if(moveId == LAYERED_POSE_2_R) return "Layered Pose 2 R.blend";
		if(moveId == LAYERED_POSE_2_L) return "Layered Pose 2 L.blend";
		
		if(moveId == LAYERED_POSE_4_R) return "Layered Pose 4 R.blend";
		if(moveId == LAYERED_POSE_4_L) return "Layered Pose 4 L.blend";
		
		if(moveId == PIN_POSE_1) return "pin pose 1.blend";
		if(moveId == PIN_POSE_3_R) return "pin pose 3 R.blend";
		if(moveId == PIN_POSE_3_L) return "pin pose 3 L.blend";
				
		if(moveId == T_POSE_1) return "t pose 1.blend";
		if(moveId == T_POSE_2) return "t pose 2.blend";

		if(moveId == WALL_POSE) return "wall pose.blend";
		
		if(moveId == WALL_POSE_2_L) return "wall pose 2 L.blend";
		if(moveId == WALL_POSE_2_R) return "wall pose 2 R.blend";

		if(moveId == GENERIC_ATTENTION) return "generic attention.blend";

		if(moveId == PIT_PLAY_1) return "pit play 1.blend";
		if(moveId == PIT_PLAY_2) return "pit play 2.blend";
		
		if(moveId == PIT_SIT_ATTENTION) return "pit sit attention.blend";
		if(moveId == DOWN_ATTENTION) return "down attention.blend";
		
		return "idle";
	}


	/**
	 * Each POSE_ID equals its number, so the order of checks does not matter. Leg-move ids 500 to
	 * 503 are also accepted, and anything else gives "idle".
	 */
	public static String poseFileName(int pose_id)
	{
		if (pose_id == POSE_ID_1) return "idle.blend";
		if (pose_id == POSE_ID_2) return "march in place L";
		if (pose_id == POSE_ID_3) return "highstep march in place L";
		if (pose_id == POSE_ID_4) return "Kneel Left Knee Down.blend";
		if (pose_id == POSE_ID_18) return "Kneel Both Knees Down.blend";
		if (pose_id == POSE_ID_5) return "Kneel Right Knee Down.blend";
		if (pose_id == POSE_ID_6) return "Lean Left.blend";
		if (pose_id == POSE_ID_7) return "Lean Right.blend";
		if (pose_id == POSE_ID_9) return "Open 2nd left.blend";
		if (pose_id == POSE_ID_8) return "Open 2nd.blend";
		if (pose_id == POSE_ID_10) return "Open 2nd right.blend";	
		if (pose_id == POSE_ID_12) return "Wide 2nd Left.blend";
		if (pose_id == POSE_ID_11) return "Wide 2nd.blend";
		if (pose_id == POSE_ID_13) return "Wide 2nd Right.blend";
		if (pose_id == POSE_ID_15) return "Squat Left.blend";
		if (pose_id == POSE_ID_14) return "Squat.blend";
		if (pose_id == POSE_ID_16) return "Squat Right.blend";	
		if (pose_id == POSE_ID_17) return "sit.blend";
		if (pose_id == POSE_ID_19) return "Bent Wall Pose.blend";
		if (pose_id == POSE_ID_20) return "feet together.blend";
		if (pose_id == POSE_ID_21) return "Legs crossed L over R.blend";
		if (pose_id == POSE_ID_22) return "Legs crossed R over L.blend";
		if (pose_id == POSE_ID_23) return "Layered Pose 2 L.blend";
		if (pose_id == POSE_ID_24) return "Layered Pose 2 R.blend";
		if (pose_id == POSE_ID_25) return "Layered Pose 3 L.blend";
		if (pose_id == POSE_ID_26) return "Layered Pose 3 R.blend";
		if (pose_id == POSE_ID_27) return "Layered Pose 4 R.blend";
		if (pose_id == POSE_ID_28) return "Layered Pose 4 L.blend";
		
		
		if(pose_id == RONDE_JAMBE_RIGHT) return "rond de jambe R";
		if(pose_id == RONDE_JAMBE_LEFT) return "rond de jambe L";
		if(pose_id == GRAND_PLIE) return "grand plie";
		if(pose_id == PLIE) return "plie";	
		
		return "idle";
	}


	/**
	 * Example: face style 1, no angle, no counts, lower-body style 2 and nothing else yields
	 * "Facing: style=1 angle=none move=none2 angle=none move=none".
	 */
	public String describeFacing()
	{
		StringBuffer buf = new StringBuffer("Facing: ");

		buf.append("style=");
		if( hasFaceStyle() )
		{
			buf.append(faceStyle);
		}
		else buf.append("none");
		
		buf.append(" angle=");
		if( hasFaceAngle() )
		{
			buf.append(faceAngle);
		}
		else buf.append("none");
		
		buf.append(" move=");
		if( hasFaceMoveCounts() )
		{
			buf.append(faceMoveCounts);
		}
		else buf.append("none");
		
		// The lower-body style is appended straight after the upper-body move text, with no label
		// or space.
		if( hasLowerBodyFaceStyle() )
		{
			buf.append(lowerBodyFaceStyle);
		}
		else buf.append("none");
		
		buf.append(" angle=");
		if( hasLowerBodyFaceAngle() )
		{
			buf.append(lowerBodyFaceAngle);
		}
		else buf.append("none");
		
		buf.append(" move=");
		if( hasLowerBodyFaceMoveCounts() )
		{
			buf.append(lowerBodyFaceMoveCounts);
		}
		else buf.append("none");
		
		return buf.toString();
	}
	
	
	public String describeStand()
	{
		StringBuffer buf = new StringBuffer("Stand: ");

		buf.append("style=");
		if( hasStandStyle() )
		{
			buf.append(standStyle);
		}
		else buf.append("none");
		
		return buf.toString();
	}
	
	/**
	 * Reports walkPace only; "none" when it is zero or negative.
	 */
	public String describePace()
	{
		StringBuffer buf = new StringBuffer("Pace: ");

		buf.append("style=");
		if( hasWalkPace() )
		{
			buf.append(walkPace);
		}
		else buf.append("none");
		
		return buf.toString();
	}


	// show the state of the equipment visuals in string format

	public String signature()
	{
		// Joins the equipment group, type, movement, move counts, one-time flag and paceRate, each
		// followed by a dot. Example: group 4, type 7, movement 1030, counts 127, flag false, pace
		// 0 gives "4.7.1030.127.false.0.0.", so two equal signatures mean those six values are
		// equal.
		StringBuffer buf = new StringBuffer();

		buf.append(""+equipmentGroup+".");
		buf.append(""+equipmentType+".");
		buf.append(""+equipmentMovement+".");
		buf.append(""+equipmentMoveCounts+".");
		buf.append(""+oneTimeEquipmentMove+".");
		buf.append(""+paceRate+".");

		return buf.toString();
	}

}
