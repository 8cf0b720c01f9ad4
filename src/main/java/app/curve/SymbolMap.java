package app.curve;

import app.license.IniFile;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SymbolMap is a dynamic-mapping font in the form of numeric
 * values assigned to each ASCII character code. Provisions 
 * exist for user interfacing and Spreadsheet object persistence.
 *  
 */

public class SymbolMap {

	// Private members

	private final int firstSymbol = 0x21;
	
	/**
	 * One slot per 7-bit character code; setSymbol indexes by char directly, so a char of 0x80 or
	 * above throws ArrayIndexOutOfBoundsException there.
	 */
	Glyph[] symbols = new Glyph[0x80];

	// Public methods

	/**
	 * Class constructor
	 */
	public SymbolMap() {
		this.reset();
	}

	/**
	 * Class constructor
	 * 
	 * @param stream DataInputStream
	 * @throws IOException
	 */
	public SymbolMap(DataInputStream stream) throws IOException {
		this.read(stream);
	}

	/**
	 * Class constructor
	 * 
	 * @param rlx
	 */
	public SymbolMap(IniFile rlx) {
		this.load(rlx);
	}

	/**
	 * Returns the fixed space required for buffering the symbol data
	 * 
	 * @return int
	 */
	private int dataSize() {
		int size = 0;
		// Slots below firstSymbol (0x21) are never persisted, so the count covers only the 95
		// printable slots 0x21 to 0x7F.
		for (int i = firstSymbol; i < symbols.length; i++)
			size += symbols[i].byteSize();
		return size;
	}

	/**
	 * Loads the symbol font with a DataInputStream
	 * 
	 * @param stream DataInputStream to read the symbol font data
	 */
	void read(DataInputStream stream) throws IOException {
		// The leading int is a byte count matching what write() stores after the "RMAP" tag; it is
		// read and discarded, so the caller must already have consumed the four tag bytes.
		stream.readInt();
		for (int i = firstSymbol; i < symbols.length; i++)
			symbols[i] = new Glyph(stream);
	}

	/**
	 * Writes the symbol font
	 * 
	 * @param stream DataOutputStream to receive the symbol font data
	 * @throws IOException
	 */
	void write(DataOutputStream stream) throws IOException {
		stream.writeBytes("RMAP");
		stream.writeInt(dataSize());
		for (int i = firstSymbol; i < symbols.length; i++)
			symbols[i].write(stream);
	}

	/**
	 * Persists the symbol font information to an IniFile
	 * 
	 * @param rlx 
	 */
	public void saveTo(IniFile rlx) {
		rlx.removeSection("RealViewSymbolMap");
		for (int i = firstSymbol; i < symbols.length; i++) {
			Glyph glyph = symbols[i];
			// Empty glyphs are skipped, so load() leaves them at all zeros when their key is
			// absent.
			if (!glyph.isEmpty()) {
				String[] number = {
						"" + glyph.bodyType,
						"" + glyph.hatType,
						"" + glyph.equipmentType
				};
				rlx.setArray("RealViewSymbolMap", "" + i, number);
			}
		}
	}

	/**
	 * Loads the symbol font information from an IniFile
	 * 
	 * @param rlx
	 */
	void load(IniFile rlx) {
		for (int i = firstSymbol; i < symbols.length; i++) {
			Glyph glyph = new Glyph();
			String[] number = rlx.getStringArray("RealViewSymbolMap", "" + i);
			// A missing key or an entry without exactly three values leaves the glyph empty; a
			// non-numeric value throws NumberFormatException.
			if ((number != null) && (number.length == 3)) {
				glyph.bodyType = Integer.parseInt(number[0]);
				glyph.hatType = Integer.parseInt(number[1]);
				glyph.equipmentType = Integer.parseInt(number[2]);
			}
			symbols[i] = glyph;
		}
	}

	/**
	 * Tests the symbol font object for a defined symbol
	 * 
	 * @param ch
	 * @return boolean
	 */
	public boolean hasSymbol(char ch) {
		if (ch >= symbols.length)
			return false;
		Glyph glyph = symbols[(int) ch];
		if (glyph == null)
			return false;
		return (!glyph.isEmpty());
	}

	/**
	 * Returns the glyph data for the symbol
	 * 
	 * @param ch
	 * @return Glyph, or null if the symbol is not defined
	 */
	public Glyph getSymbol(char ch) {
		if (ch >= symbols.length)
			return null;
		Glyph glyph = symbols[(int) ch];
		if (glyph == null)
			return null;			
		if (glyph.isEmpty())				
			return null;
		return glyph;
	}

	/**
	 * Sets a glyph value for a symbol
	 * 
	 * @param ch
	 * @param bodyType
	 * @param hatType
	 * @param equipmentType
	 */
	public void setSymbol(char ch, int bodyType, int hatType, int equipmentType) {
		symbols[(int) ch] = new Glyph(bodyType, hatType, equipmentType);
	}

	/**
	 * Resets the rendering properties for all symbols
	 */
	public void reset() {
		for (int i = 0; i < symbols.length; i++)
			symbols[i] = new Glyph();
	}

	/**
	 * Glyph is the rendered properties of the symbol
	 * 
	 */
	public class Glyph {

		// Public properties
		
		public int
		bodyType = 0, 
		hatType = 0,
		equipmentType = 0;

		// Public methods

		/**
		 * Class constructor
		 */
		public Glyph() {
		}

		/**
		 * Class constructor
		 * 
		 * @param bodyType
		 * @param hatType
		 * @param equipmentType
		 */
		public Glyph(int bodyType, int hatType, int equipmentType) {
			this.bodyType = bodyType;
			this.hatType = hatType;
			this.equipmentType = equipmentType;
		}


		/**
		 * Class constructor
		 * 
		 * @param stream DataInputStream
		 * @throws IOException
		 */
		public Glyph(DataInputStream stream) throws IOException {
			read(stream);
		}
		
		/**
		 * Writes the glyph information to a DataOutputStream. 
		 * 
		 * @param stream DataOutputStream to receive glyph data
		 */
		void write(DataOutputStream stream) throws IOException {
			// A single 0xFFFF short marks an empty glyph, which is why byteSize() returns 2 here
			// and 8 otherwise.
			if (isEmpty()) {
				stream.writeShort((short)0xffff);
			} else {
				// Values are narrowed to 16 bits; anything outside -32768..32767 wraps on write.
				stream.writeShort((short)this.bodyType);
				stream.writeShort((short)this.hatType);
				stream.writeShort((short)this.equipmentType);
			}		
		}
		
		/**
		 * Returns the space required for buffering the glyph data
		 * 
		 * @return int integer value of the size
		 */
		int byteSize() {
			if (isEmpty()) 
				return 2;
			else return 8;
		}

		/**
		 * Loads the glyph data with a DataInputStream.
		 * 
		 * @param stream DataInputStream to read glyph information
		 */
		void read(DataInputStream stream) throws IOException {
			short value = stream.readShort();
			// A glyph whose bodyType is -1 would write as 0xFFFF too, and on reading it comes back
			// as empty with its remaining two shorts left unconsumed.
			if (value == (short)0xffff)
				return;
			else this.bodyType = (int)value;
			this.hatType = (int)stream.readShort();
			this.equipmentType = (int)stream.readShort();
		}

		/**
		 * Tests the glyph data for empty values
		 * 
		 * @return boolean true if all integer values are empty
		 */
		boolean isEmpty() {
			// Emptiness is tested on the sum, so values that cancel, such as 3, -1, -2, also count
			// as empty and are neither saved nor written in full.
			if ((this.bodyType + this.hatType + this.equipmentType) == 0)
				return true;			
			return false;
		}

	}
}
