/*
 * Represents a musical key signature as a mode (0 for major, 1 for minor) and a type that counts
 * sharps as positive and flats as negative, from -7 to 7. The per-key factory methods each build a
 * new instance. initialize() collects those instances and their display names into four static
 * lists that every instance shares, each indexed by type + 7. Lookups such as getValueOf,
 * getValueOfWithMode and getDescription read those lists, so initialize() must run before them;
 * getValueOfWithMode and the three-argument constructor call it themselves.
 */
package com.elnomex.guitartabs.vo;

import java.util.ArrayList;

public class GpKeyVo
{
	// constants
	private static final int MIN_TYPE = -7;
	private static final int MAX_TYPE = 7;
	private static final int MIN_MODE = 0;
	private static final int MAX_MODE = 1;

	/**
	 * getDescription reads the major name list for mode 0 and the minor name list for mode 1, and
	 * returns null for any other value.
	 */
	private int mode; // major or minor
	private int type; // flats or sharps

	/**
	 * Stores both values without clamping, unlike initWithMode, so a type outside -7..8 set here
	 * later makes getDescription index outside its lists.
	 */
	public GpKeyVo(int aMode, int aType)
	{
		mode = aMode;
		type = aType;
	}

	/**
	 * getValueOfWithMode rebuilds the static tables and returns a clamped table entry. Copying its
	 * two ints, rather than keeping that reference, keeps this object separate from the shared
	 * list element.
	 */
	public GpKeyVo(int aMode, int aType, boolean printDescription)
	{
		GpKeyVo aKey = getValueOfWithMode(aMode, aType);
		this.mode = aKey.getMode();
		this.type = aKey.getType();
	}

	public GpKeyVo()
	{
		super();
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Returns a newly created major key with type -7. The factories that follow, up to getCSharp,
	 * repeat this with types -6 through 7, and each call gives a distinct object.
	 */
	public GpKeyVo getCFlat()
	{
		GpKeyVo cflatInstance = null;

		if (cflatInstance == null)
		{
			cflatInstance = new GpKeyVo(0, -7);
		}

		return cflatInstance;
	}

	public GpKeyVo getGFlat()
	{
		GpKeyVo gflatInstance = null;

		if (gflatInstance == null)
		{
			gflatInstance = new GpKeyVo(0, -6);
		}

		return gflatInstance;
	}

	public GpKeyVo getDFlat()
	{
		GpKeyVo dflatInstance = null;

		if (dflatInstance == null)
		{
			dflatInstance = new GpKeyVo(0, -5);
		}

		return dflatInstance;
	}

	public GpKeyVo getAFlat()
	{
		GpKeyVo aflatInstance = null;

		if (aflatInstance == null)
		{
			aflatInstance = new GpKeyVo(0, -4);
		}

		return aflatInstance;
	}

	public GpKeyVo getEFlat()
	{
		GpKeyVo eflatInstance = null;

		if (eflatInstance == null)
		{
			eflatInstance = new GpKeyVo(0, -3);
		}

		return eflatInstance;
	}

	public GpKeyVo getBFlat()
	{
		GpKeyVo bflatInstance = null;

		if (bflatInstance == null)
		{
			bflatInstance = new GpKeyVo(0, -2);
		}

		return bflatInstance;
	}

	public GpKeyVo getF()
	{
		GpKeyVo fInstance = null;

		if (fInstance == null)
		{
			fInstance = new GpKeyVo(0, -1);
		}

		return fInstance;
	}

	public GpKeyVo getC()
	{
		GpKeyVo cInstance = null;

		if (cInstance == null)
		{
			cInstance = new GpKeyVo(0, 0);
		}

		return cInstance;
	}

	public GpKeyVo getG()
	{
		GpKeyVo gInstance = null;

		if (gInstance == null)
		{
			gInstance = new GpKeyVo(0, 1);
		}

		return gInstance;
	}

	public GpKeyVo getD()
	{
		GpKeyVo dInstance = null;

		if (dInstance == null)
		{
			dInstance = new GpKeyVo(0, 2);
		}

		return dInstance;
	}

	public GpKeyVo getA()
	{
		GpKeyVo aInstance = null;

		if (aInstance == null)
		{
			aInstance = new GpKeyVo(0, 3);
		}

		return aInstance;
	}

	public GpKeyVo getE()
	{
		GpKeyVo eInstance = null;

		if (eInstance == null)
		{
			eInstance = new GpKeyVo(0, 4);
		}

		return eInstance;
	}

	public GpKeyVo getB()
	{
		GpKeyVo bInstance = null;

		if (bInstance == null)
		{
			bInstance = new GpKeyVo(0, 5);
		}

		return bInstance;
	}

	public GpKeyVo getFSharp()
	{
		GpKeyVo fSharpInstance = null;

		if (fSharpInstance == null)
		{
			fSharpInstance = new GpKeyVo(0, 6);
		}

		return fSharpInstance;
	}

	public GpKeyVo getCSharp()
	{
		GpKeyVo cSharpInstance = null;

		if (cSharpInstance == null)
		{
			cSharpInstance = new GpKeyVo(0, 7);
		}

		return cSharpInstance;
	}

	/**
	 * This is for types
	 */
	public GpKeyVo getAFlatMinor()
	{
		// The minor factories use mode 1 over the same type range. Each matches the major factory
		// with the same type, because relative keys share a signature: type -7 is used both here
		// and in getCFlat.
		GpKeyVo aFlatMinorInstance = null;

		if (aFlatMinorInstance == null)
		{
			aFlatMinorInstance = new GpKeyVo(1, -7);
		}

		return aFlatMinorInstance;
	}

	public GpKeyVo getEFlatMinor()
	{
		GpKeyVo eFlatMinorInstance = null;

		if (eFlatMinorInstance == null)
		{
			eFlatMinorInstance = new GpKeyVo(1, -6);
		}

		return eFlatMinorInstance;
	}

	public GpKeyVo getBFlatMinor()
	{
		GpKeyVo bFlatMinorInstance = null;

		if (bFlatMinorInstance == null)
		{
			bFlatMinorInstance = new GpKeyVo(1, -5);
		}

		return bFlatMinorInstance;
	}

	public GpKeyVo getFMinor()
	{
		GpKeyVo fMinorInstance = null;

		if (fMinorInstance == null)
		{
			fMinorInstance = new GpKeyVo(1, -4);
		}

		return fMinorInstance;
	}

	public GpKeyVo getCMinor()
	{
		GpKeyVo cMinorInstance = null;

		if (cMinorInstance == null)
		{
			cMinorInstance = new GpKeyVo(1, -3);
		}

		return cMinorInstance;
	}

	public GpKeyVo getGMinor()
	{
		GpKeyVo gMinorInstance = null;

		if (gMinorInstance == null)
		{
			gMinorInstance = new GpKeyVo(1, -2);
		}

		return gMinorInstance;
	}

	public GpKeyVo getDMinor()
	{
		GpKeyVo dMinorInstance = null;

		if (dMinorInstance == null)
		{
			dMinorInstance = new GpKeyVo(1, -1);
		}

		return dMinorInstance;
	}

	public GpKeyVo getAMinor()
	{
		GpKeyVo aMinorInstance = null;

		if (aMinorInstance == null)
		{
			aMinorInstance = new GpKeyVo(1, 0);
		}

		return aMinorInstance;
	}

	public GpKeyVo getEMinor()
	{
		GpKeyVo eMinorInstance = null;

		if (eMinorInstance == null)
		{
			eMinorInstance = new GpKeyVo(1, 1);
		}

		return eMinorInstance;
	}

	public GpKeyVo getBMinor()
	{
		GpKeyVo bMinorInstance = null;

		if (bMinorInstance == null)
		{
			bMinorInstance = new GpKeyVo(1, 2);
		}

		return bMinorInstance;
	}

	public GpKeyVo getFSharpMinor()
	{
		GpKeyVo fSharpMinorInstance = null;

		if (fSharpMinorInstance == null)
		{
			fSharpMinorInstance = new GpKeyVo(1, 3);
		}

		return fSharpMinorInstance;
	}

	public GpKeyVo getCSharpMinor()
	{
		GpKeyVo cSharpMinorInstance = null;

		if (cSharpMinorInstance == null)
		{
			cSharpMinorInstance = new GpKeyVo(1, 4);
		}

		return cSharpMinorInstance;
	}

	public GpKeyVo getGSharpMinor()
	{
		GpKeyVo gSharpMinorInstance = null;

		if (gSharpMinorInstance == null)
		{
			gSharpMinorInstance = new GpKeyVo(1, 5);
		}

		return gSharpMinorInstance;
	}

	public GpKeyVo getDSharpMinor()
	{
		GpKeyVo dSharpMinorInstance = null;

		if (dSharpMinorInstance == null)
		{
			dSharpMinorInstance = new GpKeyVo(1, 6);
		}

		return dSharpMinorInstance;
	}

	public GpKeyVo getASharpMinor()
	{
		GpKeyVo aSharpMinorInstance = null;

		if (aSharpMinorInstance == null)
		{
			aSharpMinorInstance = new GpKeyVo(1, 7);
		}

		return aSharpMinorInstance;
	}

	/**
	 * These static tables are shared by every instance and stay null until initialize() fills
	 * them. Each holds 16 entries: index type + 7 maps types -7..7 to indexes 0..14, and index 15
	 * holds null.
	 */
	private static ArrayList<GpKeyVo> keyModes = null;
	private static ArrayList<GpKeyVo> keyTypes = null;
	private static ArrayList<String> keyModeNames = null;
	private static ArrayList<String> keyTypeNames = null;

	public static ArrayList<GpKeyVo> getKeyModes()
	{
		return keyModes;
	}

	/**
	 * Replaces the table for all instances. Lookups index it by type + 7, so a replacement list
	 * needs the same layout.
	 */
	public static void setKeyModes(ArrayList<GpKeyVo> keyModes)
	{
		GpKeyVo.keyModes = keyModes;
	}

	public static ArrayList<GpKeyVo> getKeyTypes()
	{
		return keyTypes;
	}

	public static void setKeyTypes(ArrayList<GpKeyVo> keyTypes)
	{
		GpKeyVo.keyTypes = keyTypes;
	}

	public static ArrayList<String> getKeyModeNames()
	{
		return keyModeNames;
	}

	public static void setKeyModeNames(ArrayList<String> keyModeNames)
	{
		GpKeyVo.keyModeNames = keyModeNames;
	}

	public static ArrayList<String> getKeyTypeNames()
	{
		return keyTypeNames;
	}

	public static void setKeyTypeNames(ArrayList<String> keyTypeNames)
	{
		GpKeyVo.keyTypeNames = keyTypeNames;
	}

	/**
	 * return an instance of GPKey with a specified type and MAJOR mode
	 * 
	 * @param aType
	 * @return
	 */
	public GpKeyVo getValueOf(int aType)
	{
		int finalType = aType;
		if (aType < MIN_TYPE || aType > MAX_TYPE)
		{ // invalid flat or sharp specified (illegal) so use C/Am
			finalType = 0; // plain Key
		}

		GpKeyVo result = new GpKeyVo();
		// Needs initialize() to have run first, because otherwise getKeyModes() returns null and
		// get throws NullPointerException. For example, aType 3 reads index 10, the getA() entry,
		// and aType 12 is clamped to 0 and reads index 7, C major.
		result = getKeyModes().get(finalType + 7); // offset by 7 so the index works
		return result;
	}

	/**
	 * return an instance of GPKey with a specified type and mode
	 * 
	 * @param aMode
	 * @param aType
	 * @return
	 */
	public GpKeyVo getValueOfWithMode(int aMode, int aType)
	{
		int finalType = aType;
		GpKeyVo ret = new GpKeyVo();
		// Rebuilds all four static tables, so the lookups below always find them filled. Lists
		// obtained earlier through the getters no longer match the current tables, and ret is
		// replaced by the switch below.
		ret.initialize();

		if (aType < MIN_TYPE || aType > MAX_TYPE) // invalid flat or sharp specified (illegal)
		// so use C/Am
		{
			finalType = 0; // plain key or plain type
		}

		int finalMode = aMode;
		if (aMode < MIN_MODE || aMode > MAX_MODE)
		{ // invalid mode specified (illegal) so use major
			finalMode = MIN_MODE; // major
		}

		// The mode is already clamped to 0 or 1 at this point. For example, aMode 1 with aType -2
		// reads index 5 of keyTypes, the G minor entry with mode 1 and type -2.
		switch (finalMode)
		{
		case 0:
			// The result is the list element itself, not a copy. Calling setMode or setType on it
			// changes the shared table entry until initialize() runs again.
			ret = getKeyModes().get(finalType + 7); // offset by 7 so the index works
			break;
		case 1:
			ret = new GpKeyVo();
			ret = getKeyTypes().get(finalType + 7); // offset by 7 so the index works
			break;
		default:
			// nuh-uh just return C/Am
		}

		return ret;
	}

	/**
	 * Clamps both values the same way as getValueOfWithMode, but stores them in this object and
	 * returns this, without touching the static tables. For example, (5, 9) leaves mode 0 and type
	 * 0.
	 */
	public GpKeyVo initWithMode(int aMode, int aType)
	{
		int finalType = aType;

		if (aType < MIN_TYPE || aType > MAX_TYPE) // invalid sharp or flat specified (illegal)
		// so use C/Am
		{
			finalType = 0; // plain
		}

		type = finalType;

		int finalMode = aMode;

		if (aMode < MIN_MODE || aMode > MAX_MODE) // invalid mode specified (illegal) so
		// use major
		{
			finalMode = 0; // major
		}

		mode = finalMode;

		return this;
	}

	public String getDescription()
	{
		String result = null;
		// The type is not range-checked here. Type 8 yields the trailing null, a type outside
		// -7..8 throws IndexOutOfBoundsException, and tables that were never initialized throw
		// NullPointerException.
		if (mode == 0)
		{
			// For example, mode 0 with type -3 reads index 4, "Eb", and mode 1 with the same type
			// reads "C Minor".
			result = getKeyModeNames().get(type + 7);
		}
		else if (mode == 1)
		{
			result = getKeyTypeNames().get(type + 7);
		}
		return result;
	}

	public GpKeyVo getGPKeyWithMode(String mode, int type)
	{
		// Any string other than major or minor, in any letter case, leaves keyMode at 0 and so
		// gives a major key. A null string throws NullPointerException at toLowerCase.
		int keyMode = 0;
		String s = mode.toLowerCase();

		if ("major".equalsIgnoreCase(s))
		{
			keyMode = 0;
		}
		else if ("minor".equalsIgnoreCase(s))
		{
			keyMode = 1;
		}

		// Builds a fresh object instead of changing this one, so the receiver's own mode and type
		// are left as they were.
		GpKeyVo result = new GpKeyVo().initWithMode(keyMode, type);

		return result;
	}

	public void initialize()
	{
		// Each call discards and recreates all four lists, which replaces the tables for every
		// instance.
		keyModes = new ArrayList<GpKeyVo>();
		keyModes.add(getCFlat()); // -7
		keyModes.add(getGFlat()); // -6
		keyModes.add(getDFlat()); // -5
		keyModes.add(getAFlat()); // -4
		keyModes.add(getEFlat()); // -3
		keyModes.add(getBFlat()); // -2
		keyModes.add(getF()); // -1
		keyModes.add(getC()); // 0
		keyModes.add(getG()); // 1
		keyModes.add(getD()); // 2
		keyModes.add(getA()); // 3
		keyModes.add(getE()); // 4
		keyModes.add(getB()); // 5
		keyModes.add(getFSharp()); // 6
		keyModes.add(getCSharp()); // 7
		// The trailing null pads each list to 16 entries. Clamped lookups never reach it, because
		// clamped types map only to indexes 0..14.
		keyModes.add(null); // 8

		// Each minor entry sits at the same index as the major key with the same signature. For
		// example, index 4 (type -3) holds Eb in keyModes and C minor in keyTypes.
		keyTypes = new ArrayList<GpKeyVo>();
		keyTypes.add(getAFlatMinor()); // -7
		keyTypes.add(getEFlatMinor()); // -6
		keyTypes.add(getBFlatMinor()); // -5
		keyTypes.add(getFMinor()); // -4
		keyTypes.add(getCMinor()); // -3
		keyTypes.add(getGMinor()); // -2
		keyTypes.add(getDMinor()); // -1
		keyTypes.add(getAMinor()); // 0
		keyTypes.add(getEMinor()); // 1
		keyTypes.add(getBMinor()); // 2
		keyTypes.add(getFSharpMinor()); // 3
		keyTypes.add(getCSharpMinor()); // 4
		keyTypes.add(getGSharpMinor()); // 5
		keyTypes.add(getDSharpMinor()); // 6
		keyTypes.add(getASharpMinor()); // 7
		keyTypes.add(null); // 8

		// The name lists match the key lists index for index, and getDescription chooses between
		// them by mode.
		keyModeNames = new ArrayList<String>();
		keyModeNames.add("Cb"); // -7
		keyModeNames.add("Gb"); // -6
		keyModeNames.add("Db"); // -5
		keyModeNames.add("Ab"); // -4
		keyModeNames.add("Eb"); // -3
		keyModeNames.add("Bb"); // -2
		keyModeNames.add("F"); // -1
		keyModeNames.add("C"); // 0
		keyModeNames.add("G"); // 1
		keyModeNames.add("D"); // 2
		keyModeNames.add("A"); // 3
		keyModeNames.add("E"); // 4
		keyModeNames.add("B"); // 5
		keyModeNames.add("F#"); // 6
		keyModeNames.add("C#"); // 7
		keyModeNames.add(null); // 8

		keyTypeNames = new ArrayList<String>();
		keyTypeNames.add("Ab Minor"); // -7
		keyTypeNames.add("Eb Minor"); // -6
		keyTypeNames.add("Bb Minor"); // -5
		keyTypeNames.add("F Minor"); // -4
		keyTypeNames.add("C Minor"); // -3
		keyTypeNames.add("G Minor"); // -2
		keyTypeNames.add("D Minor"); // -1
		keyTypeNames.add("A Minor"); // 0
		keyTypeNames.add("E Minor"); // 1
		keyTypeNames.add("B Minor"); // 2
		keyTypeNames.add("F# Minor"); // 3
		keyTypeNames.add("C# Minor"); // 4
		keyTypeNames.add("G# Minor"); // 5
		keyTypeNames.add("D# Minor"); // 6
		keyTypeNames.add("A# Minor"); // 7
		keyTypeNames.add(null); // 8
	}
}
