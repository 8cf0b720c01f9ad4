/*
 * Reads, inserts, updates and deletes license rows in a "reg" table through a JDBC row set. The
 * row set's URL, user name and password come from the DB section of the IniFile given to the
 * constructor. findLicense and createLicense look a row up by SN and wrap the positioned row set
 * in a License. A License holds the row's fields and a list of ComputerRecord entries packed into
 * the Computers column, and checks a stored Key column against a sum of field hashes when it
 * loads. Setters on License and ComputerRecord only set a dirty flag, and save writes everything
 * back in one updateRow.
 */
package app.license;

import com.sun.rowset.JdbcRowSetImpl;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.sql.rowset.JdbcRowSet;

public class LicenseStore 
{
	
	private static final  short FORMAT_VERSION_MIN = 1;				//there is no support for other than 1
	private static final int MAX_VERSION = 2;
	
	private static final Character TAB_CHAR = new Character( ( char )9 );
	private static final Character FORM_FEED_CHAR = new Character( ( char )12 );
	
	/**
	 * Tab (code 9) ends each field inside one computer record, and form feed (code 12) ends each
	 * record in the Computers column.
	 */
	public static final String RECORD_SEPARATOR = FORM_FEED_CHAR.toString();
	public static final String FIELD_SEPARATOR = TAB_CHAR.toString();
	
	/**
	 * Timeout in seconds, per JDBC setQueryTimeout. createLicense always uses it, while the lookup
	 * methods take their own value.
	 */
	public static final int QUERY_TIMEOUT = 30;
	
	/**
	 * Source of the DB section values. It stays null with the no-argument constructor, and
	 * createRowSet dereferences it, so database calls need the IniFile constructor.
	 */
	private IniFile config = null;
	/**
	 * Encoded last part of the connection URL. It is passed through IniFile.decode and appended
	 * after DB1 and DB2.
	 */
	private String encodedData = "04407c06c07a07206607a05506807607b06b07904b06e07207506b06906d06806707b06d04606606206e07606902b07b07a06d05c05304d03f07707607a06b02d07a06e07107606b07506905805905304507d072076067";
	
	public LicenseStore()
	{
		
	}
	
	public LicenseStore( IniFile config )
	{
		this.config = config;
	}
	
	/**
	 * Builds a row set without connecting. Each DB entry is read raw with an empty default and
	 * decoded. The URL is decoded DB1, DB2 and encodedData joined in that order, DB3 gives the
	 * user and DB4 the password. The connection is made later, when execute runs.
	 */
	private JdbcRowSetImpl createRowSet( int queryTimeOut ) throws SQLException
	{
		JdbcRowSetImpl jdbcRs = null;
			jdbcRs = new JdbcRowSetImpl();
			
			String DB1 = config.getRaw( "DB", "DB1", "" );
			String DB2 = config.getRaw( "DB", "DB2", "" );
			jdbcRs.setUrl( IniFile.decode(DB1)+IniFile.decode(DB2)+IniFile.decode(this.encodedData) );
	
			System.out.println("DB: "+IniFile.decode(DB1)+IniFile.decode(DB2)+IniFile.decode(this.encodedData) );
			
			String DB3 = config.getRaw( "DB", "DB3", "" );
			jdbcRs.setUsername( IniFile.decode(DB3) );
			
			System.out.println("DB3: "+IniFile.decode(DB3) );
			
			String DB4 = config.getRaw( "DB", "DB4", "" );
			jdbcRs.setPassword( IniFile.decode(DB4) );
			
			System.out.println("DB4: ********" );
			
		jdbcRs.setQueryTimeout( queryTimeOut );
		return jdbcRs;
	}
	/**
	 * Runs a parameterized select on SN and tries to move to the first row. With no match, first()
	 * returns false but the row set is still returned, so callers check countRows before reading.
	 */
	private JdbcRowSet queryLicense( String SN, int queryTimeOut ) throws SQLException
	{
		JdbcRowSetImpl jdbcRs = createRowSet( queryTimeOut );
		jdbcRs.setCommand( "SELECT * FROM reg WHERE SN = ?" );
		jdbcRs.setString( 1, SN );
		jdbcRs.execute();
		jdbcRs.first();
		return jdbcRs;
	}
	/**
	 * Counts by stepping from the first row to the last, then returns to the first row so the
	 * caller can read it. For example, with 3 rows, first() counts 1, the two successful next()
	 * calls make 3, and the failing third next() stops the loop. An empty result returns 0 without
	 * moving.
	 */
	private int countRows( JdbcRowSet jdbcRs ) throws SQLException
	{
		int ret = 0;
		//check if there is no record
		if( !jdbcRs.first() ) return ret;
		ret++;
		while( jdbcRs.next() ) ret++;
		jdbcRs.first(); //reset the position
		return ret;
	}
	/**
	 * True only when findLicense returns a record. A version or key failure while building the
	 * License surfaces as SQLException rather than false.
	 */
	public boolean exists( String licenseId, int queryTimeOut ) throws SQLException
	{
		License rec = findLicense( licenseId, queryTimeOut );
		if( rec != null ) return true;
		return false;
	}
	public License findLicense( String SN, int queryTimeOut ) throws SQLException
	{
		
		// A null or empty SN returns null before any query runs.
		if( SN == null ) return null;
		if( SN.length() == 0 ) return null;
		JdbcRowSet jdbcRs = queryLicense( SN, queryTimeOut );
			int count = countRows( jdbcRs );
			if( count == 0 ) return null;
			// countRows left the cursor on the first row, which is the only row the License
			// constructor reads when several rows share the SN.
			return new License( jdbcRs );
		
	}
	/**
	 * The caller must already have positioned the row set. The same version and key checks as a
	 * lookup apply.
	 */
	public License wrapLicense( JdbcRowSet jdbcRs ) throws SQLException
	{
		return new License( jdbcRs );
	}
	/**
	 * Refuses when any row with this SN exists. Otherwise it hands the same empty-result row set
	 * to the five-argument License constructor, which inserts the new row.
	 */
	public License createLicense( String SN, String prodCode, long expiration, String prodKey  ) throws SQLException
	{
		JdbcRowSet jdbcRs = queryLicense( SN, QUERY_TIMEOUT );
			int count = countRows( jdbcRs );
			if( count != 0 ) throw new SQLException( "Unable to create a new license.  A license with SN=" + SN + " already exists." );
			return new LicenseStore.License( jdbcRs, SN, prodCode, expiration, prodKey );
	}
	/**
	 * One license row in memory. Fields are loaded from or written to the shared rowSet, and the
	 * computers list is kept in the Computers column. Changes collect in memory, and dirty decides
	 * whether save writes them.
	 */
	public class License
	{
		
		private JdbcRowSet rowSet = null;
		/**
		 * Set by setters and by ComputerRecord when a value actually changes. save writes nothing
		 * while it is false.
		 */
		private boolean dirty = false;
		
		/**
		 * The ID column, read only when loading. A License built for insertion keeps 0 here.
		 */
		private int recordId;
		
		private short version = FORMAT_VERSION_MIN;
		
		private String serialNumber;
		private String productCode;
		private long expiration;
		private String productKey;
		/**
		 * Default limit for a newly created license. Loaded licenses take the MaxComputers column.
		 */
		private short maxComputers = 2;
		/**
		 * Any non-empty text marks the license suspended, and the text itself is kept and returned
		 * by getSuspended.
		 */
		private String suspended = "";
		
		private String owner = "";
		private String contactFirst = "";
		private String contactLast = "";
		private String address = "";
		private String city = "";
		private String state = "";
		private String zip = "";
		private String country = "";
		private String phone = "";
		private String email = "";
		
		/**
		 * ComputerRecord entries in stored order. Position in this list is the number
		 * ComputerRecord.toString shows.
		 */
		private final Vector computers = new Vector();
		
		/**
		 * The Key column as loaded, compared once against computeKey.
		 */
		private long key = 0;
		
		
		/**
		 * Creates a row for a new license. It calls moveToInsertRow, writeToRowSet and insertRow
		 * in that order, then moveToCurrentRow and first. dirty stays false, and contact fields
		 * keep their empty defaults and the computer list starts empty.
		 */
		public License( 	JdbcRowSet rowSet, 
																						String SN, String prodCode, long expDate, String prodKey) throws SQLException
		{
			this.rowSet = rowSet;
			this.serialNumber = SN;
			this.productCode = prodCode;
			this.expiration = expDate;
			this.productKey = prodKey;
			rowSet.first();
			rowSet.moveToInsertRow();
			writeToRowSet();
			rowSet.insertRow();
			rowSet.moveToCurrentRow();
			rowSet.first();
		}
		/**
		 * Loads the current row of the row set. The column names here must match those written by
		 * writeToRowSet.
		 */
		public License( JdbcRowSet rowSet) throws SQLException
		{
			this.rowSet = rowSet;
			recordId = rowSet.getInt( "ID" );
			version = rowSet.getShort( "Ver" );

			// Rejects rows newer than FORMAT_VERSION_MIN before reading other columns. Ver 2
			// throws, while Ver 0 or 1 loads.
			if( version > LicenseStore.FORMAT_VERSION_MIN )
			{
				throw new SQLException( "Incompatible JDBC record version (v." + version + ").  Software update needed." );
			}
			serialNumber = rowSet.getString( "SN" );
			productCode = rowSet.getString( "ProdCode" );
			expiration = rowSet.getLong( "Expiration" );
			productKey = rowSet.getString( "ProductKey" );
			maxComputers = rowSet.getShort( "MaxComputers" );
			suspended = rowSet.getString( "Suspended" );
			
			owner = rowSet.getString( "Owner" );
			
			contactFirst = rowSet.getString( "ContactFirst" );
			contactLast = rowSet.getString( "ContactLast" );
			address = rowSet.getString( "Address" );
			city = rowSet.getString( "City" );
			state = rowSet.getString( "State" );
			zip = rowSet.getString( "ZIP" );
			country = rowSet.getString( "Country" );
			phone = rowSet.getString( "Phone" );
			email = rowSet.getString( "EMail" );

			// Java split drops trailing empty strings, so the final form feed after the last
			// record adds no entry. The length check below skips any other empty piece.
			String[] computerRecords = rowSet.getString( "Computers" ).split( LicenseStore.RECORD_SEPARATOR );
			for( int l=0; l<computerRecords.length; ++l )
			{
				String serializedRec = computerRecords[l];
				// A record that fails to parse is logged and skipped, and the remaining records
				// still load.
				try
				{
					if( serializedRec.length() > 0 )
						computers.add( new ComputerRecord( this, serializedRec ) );
				}
				catch( Exception e )
				{
					System.out.println( "JDBC Record Error - Install data bad format: " + serializedRec ); e.printStackTrace();
				}
			}
			
			// The check runs after the computers are loaded because computeKey adds each record's
			// checksum. A mismatch throws instead of producing a License.
			key = rowSet.getLong( "Key" );
			if( key != computeKey() )
			{
				throw new SQLException( "Security key invalid in JDBC record. (SQL Record ID=" + recordId + ")" );
			}
		}
		/**
		 * Sums Checksum.hash of SN, product code, suspended text, and expiration and maxComputers
		 * as decimal strings (for example expiration 0 hashes "0"), plus every computer's
		 * checksum. Owner, contact fields and product key are not part of the sum. Addition makes
		 * record order irrelevant, and long overflow simply wraps.
		 */
		private long computeKey()
		{
			long key = 0;
			key += Checksum.hash( serialNumber );
			key += Checksum.hash( productCode );
			key += Checksum.hash( expiration + "" );
			key += Checksum.hash( maxComputers + "" );
			key += Checksum.hash( suspended );
			for( int l=0; l<computers.size(); ++l )
			{
				ComputerRecord rec = (ComputerRecord) computers.get( l );
				key += rec.checksum();
			}
			return key;
		}
		/**
		 * Copies every field into the row after moving to the first row. Ver is always written as
		 * FORMAT_VERSION_MIN, and Key is recomputed from the values at call time, so all edits
		 * must come first. The caller still has to call updateRow or insertRow.
		 */
		void writeToRowSet() throws SQLException
		{   
			rowSet.first();
			rowSet.updateShort( "Ver", LicenseStore.FORMAT_VERSION_MIN );
			rowSet.updateString( "SN", serialNumber );
			rowSet.updateString( "ProdCode", productCode );
			rowSet.updateLong( "Expiration", expiration );
			rowSet.updateString( "ProductKey", productKey );
			rowSet.updateShort( "MaxComputers", maxComputers );
			rowSet.updateString( "Suspended", suspended );
			rowSet.updateString( "Owner", owner );
			rowSet.updateString( "ContactFirst", contactFirst );
			rowSet.updateString( "ContactLast", contactLast );
			rowSet.updateString( "Address", address );
			rowSet.updateString( "City", city );
			rowSet.updateString( "State", state );
			rowSet.updateString( "ZIP", zip );
			rowSet.updateString( "Country", country );
			rowSet.updateString( "Phone", phone );
			rowSet.updateString( "EMail", email );
			// Each serialized record already ends in RECORD_SEPARATOR, so records are joined with
			// nothing between them.
			StringBuffer computerData = new StringBuffer();
			for( int k=0; k<computers.size(); ++k )
			{
				ComputerRecord rec = (ComputerRecord) computers.elementAt( k );
				computerData.append( rec.serialize() );
			}
			rowSet.updateString( "Computers", computerData.toString() );
			rowSet.updateLong( "Key", computeKey() );
		}
		public int getMaxComputers()
		{
			return maxComputers;
		}
		/**
		 * The comparison uses the int, but the store narrows to short. For example, 65538 differs
		 * from 2, marks dirty, and is stored as 2.
		 */
		public void setMaxComputers( int maxComputers )
		{
			if( maxComputers == this.maxComputers ) return;
			this.maxComputers = ( short )maxComputers;
			dirty = true;
		}
		public int getComputerCount()
		{
			return computers.size();
		}
		public ComputerRecord getComputer( int index )
		{
			// A negative or too-large index yields null instead of throwing.
			return index < 0 | index >= computers.size() ? null : (ComputerRecord) computers.elementAt( index );
		}
		/**
		 * First pass matches the machine ID case-insensitively, and the first record in list order
		 * wins. Only when no ID matches does a second pass check whether any given address appears
		 * in a record's extras.
		 */
		public ComputerRecord findComputer( String machineId, String[] extraAddresses )
		{
			int l=0;
			for( l=0; l<computers.size(); ++l )
				if( ((ComputerRecord) computers.elementAt( l )).matchesId( machineId ) )
					return (ComputerRecord) computers.elementAt( l );
			//if the ID didn't match, fall back to matching the given addresses against each record's extras
			if( extraAddresses.length == 0 ) { extraAddresses = new String[1]; extraAddresses[0] = "none"; }
			for( l=0; l<computers.size(); ++l )
				if( MacAddressReader.containsAnyIgnoreCase( extraAddresses, ((ComputerRecord) computers.elementAt( l ) ).extras ) )
					return (ComputerRecord) computers.elementAt( l );
			return null;
		}
		/**
		 * Throws if findComputer already finds the machine by ID or address. The new record takes
		 * its extras from MacAddressReader.getMacAddresses(true), not from extraAddresses, and
		 * typeCode is stored in its installDate field.
		 */
		public ComputerRecord addComputer( String machineId, String[] extraAddresses, String machineName, long typeCode ) throws SQLException
		{
			if( findComputer( machineId, extraAddresses ) != null )
			{
				throw new SQLException( "This computer's installation information already exists in license #" + getLicenseId() + "." );
			}
			ComputerRecord newRec = new ComputerRecord( this, machineId, machineName, typeCode );
			computers.add( newRec ); dirty = true;
			return newRec;
		}
		/**
		 * Replaces the found record's extras with MacAddressReader.mergeWithLocalMacs of its
		 * previous list and renames it when a name is given. The final dirty value is then taken
		 * from sameMacAddresses of the old and new lists, overriding what setName set.
		 */
		public void updateComputer( String machineId, String[] extraAddresses, String machineName ) throws SQLException
		{
			ComputerRecord rec = findComputer( machineId, extraAddresses );
			if( rec == null )
			{
				throw new SQLException( "This computer's installation information does not exist in license #" + getLicenseId() + "." );
			}
			String[] prevExtras = rec.extras;
			rec.extras = MacAddressReader.mergeWithLocalMacs( prevExtras );
			if( machineName != null ) rec.setName( machineName );
			boolean same = MacAddressReader.sameMacAddresses( prevExtras, rec.extras );
			dirty = same;
		}
		/**
		 * Returns false when nothing matches. Otherwise the record removes itself from the list
		 * and marks the license dirty.
		 */
		public boolean removeComputer( String machineId, String[] extraAddresses )
		{
			ComputerRecord rec = findComputer( machineId, extraAddresses );
			if( rec == null ) return false;
			rec.remove(); return true;
		}
		public void clearComputers()
		{
			// Returns early on an empty list so an unchanged license is not marked for rewriting.
			if( computers.isEmpty() ) return;
			computers.removeAllElements(); dirty = true;
		}
		/**
		 * Throws when neither ID nor addresses match. setBlocked marks dirty only when the flag
		 * changes.
		 */
		public void setComputerBlocked( String machineId, String[] extraAddresses, boolean blocked ) throws SQLException
		{
			ComputerRecord rec = findComputer( machineId, extraAddresses );
			if( rec == null ) throw new SQLException( "The computer ID" + machineId + " is not found in license #" + getLicenseId() + "." );
			rec.setBlocked( blocked );
		}
		/**
		 * With the default limit 2, one record leaves a slot and two records do not.
		 */
		public boolean hasAvailableSlots()
		{
			if( computers.size() < maxComputers ) return true;
			return false;
		}
		public int getId()
		{
			return recordId;
		}
		public String getSerialNumber()
		{
			return serialNumber;
		}
		public String getProductCode()
		{
			return productCode;
		}
                public void setProductCode( String pcode )
                {
                    // The comparison ignores case, so changing "ABC" to "abc" is not stored and
                    // not marked dirty.
                    if( pcode.equalsIgnoreCase( this.productCode ) ) return;
                    this.productCode = pcode; dirty = true;
                }
		public String getLicenseId()
		{
			// Joined as productCode, a hyphen, then serialNumber, and used in this class's error
			// messages.
			return productCode + '-' + serialNumber;
		}
		public boolean isSuspended()
		{
			// A null or empty value means not suspended.
			return suspended == null ? false : suspended.length() > 0;
		}
		public String getSuspended()
		{
			return suspended == null ? "" : suspended;
		}
		public void setSuspended( String suspended )
		{
			// Passing null clears the suspension, and a change of case only is ignored.
			if( suspended == null ) suspended = "";
			if( this.suspended.equalsIgnoreCase( suspended ) ) return;
			this.suspended = suspended; dirty = true;
		}
		/**
		 * 0 means it never expires and -1 means it counts as expired. Any other value is compared
		 * with the current time in epoch milliseconds.
		 */
		public boolean isExpired()
		{
			if( expiration == 0 ) return false;
			return expiration == -1 ? true : System.currentTimeMillis() > expiration;
		}
		public long getExpiration()
		{
			return expiration;
		}
                public void setExpiration( long expiration )
                {
                    if( this.expiration == expiration ) return;
                    this.expiration = expiration; dirty = true;
                }
                /**
                 * Stores -1, which isExpired reports as expired and hasExpiration reports as
                 * having no expiration.
                 */
                public void setUnlimited()
                {
                    if( this.expiration == -1 ) return;
                    expiration = -1; dirty = true;
                }
                /**
                 * Only positive values count, so both 0 and -1 return false.
                 */
                public boolean hasExpiration()
                {
                    if( expiration > 0 ) return true;
                    return false;
                }
                /**
                 * A null value becomes empty, and a case-only change is ignored.
                 */
                public void setProductKey( String pkey )
                {
                    if( pkey == null ) pkey = "";
                    if( pkey.equalsIgnoreCase( this.productKey ) ) return;
                    this.productKey = pkey; dirty = true;
                }
		public String getProductKey()
		{
			return productKey;
		}
		public String getContactName()
		{
			return contactFirst + " " + contactLast;
		}
		public String getOwner()
		{
			return owner;
		}
		/**
		 * Order is owner, first, last, address, city, state, zip, country, phone, email, matching
		 * the setContactInfo parameters.
		 */
		public String[] getContactInfo()
		{
			String[] fields = new String[10];
			fields[0] = owner;
			fields[1] = contactFirst;
			fields[2] = contactLast;
			fields[3] = address;
			fields[4] = city;
			fields[5] = state;
			fields[6] = zip;
			fields[7] = country;
			fields[8] = phone;
			fields[9] = email;
			return fields;
		}
                /**
                 * Every field is assigned, but dirty is set only when some value differs ignoring
                 * case. A change of case only is therefore kept in memory yet not saved unless
                 * something else also changed.
                 */
                public void setContactInfo( String company, String first, String last, String address, String city, String state, String zip, String country, String phone, String email )
                {
                    if( !this.owner.equalsIgnoreCase( company ) ) dirty = true; this.owner = company;
                    if( !this.contactFirst.equalsIgnoreCase( first ) ) dirty = true; this.contactFirst = first;
                    if( !this.contactLast.equalsIgnoreCase( last ) ) dirty = true; this.contactLast = last;
                    if( !this.address.equalsIgnoreCase( address ) ) dirty = true; this.address = address;
                    if( !this.city.equalsIgnoreCase( city ) ) dirty = true; this.city = city;
                    if( !this.state.equalsIgnoreCase( state ) ) dirty = true; this.state = state;
                    if( !this.zip.equalsIgnoreCase( zip ) ) dirty = true; this.zip = zip;
                    if( !this.country.equalsIgnoreCase( country ) ) dirty = true; this.country = country;
                    if( !this.phone.equalsIgnoreCase( phone ) ) dirty = true; this.phone = phone;
                    if( !this.email.equalsIgnoreCase( email ) ) dirty = true; this.email = email;
                }
		/**
		 * Writes all fields and calls updateRow only when dirty, then clears the flag. A failing
		 * updateRow leaves dirty set.
		 */
		public void save() throws SQLException
		{
			if( !dirty ) return;
			writeToRowSet();
			rowSet.updateRow();
			dirty = false;
		}
                /**
                 * countRows must find exactly one row, and it also moves the cursor onto that row
                 * before deleteRow. Zero or several rows throw.
                 */
                public void delete() throws SQLException
                {
                    if( LicenseStore.this.countRows( rowSet ) != 1 )
                    {
                        throw new SQLException( "No single row in RowSet is selected to delete." );
                    }
                    rowSet.deleteRow();
                    dirty = false;
                }
                
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append( "OnlineLicenseManager.License:" );
			sb.append( " SN=" + serialNumber );
			sb.append( " ProdCode=" + productCode );
			sb.append( " ProductKey=" + productKey );
			sb.append( " Computers=" + computers.size() + "of" + maxComputers );
			return sb.toString();
		}
		/**
		 * One indented line per record, each built by ComputerRecord.toString.
		 */
		public String describeComputers()
		{
			StringBuffer sb = new StringBuffer();
			sb.append( "Computers:\n" );
			for( int l=0; l<computers.size(); ++l )
			{
				sb.append( "     " + ((ComputerRecord) computers.elementAt( l )).toString() + '\n' );
			}
			return sb.toString();
		}
	}
                
                /**
                 * One installed computer under a License. It lives in that license's computers
                 * list and is stored via serialize. Its setters flag the owning license dirty
                 * instead of writing anything.
                 */
                public class ComputerRecord
                {
                
                        private License license;
                        private String computerId;
                        private String name = "";
                        private long installDate;
                        private boolean blocked = false;

                        //extra identifiers recorded for the computer, also used for matching
                        private String[] extras;

                        /**
                         * Parses ID, name, install time, blocked flag, extras count, then that
                         * many extras. For example, "id\tpc\t1000\ttrue\t2\ta\tb\t" gives extras a
                         * and b, and an empty name is kept as an inner empty field. Short or
                         * non-numeric input throws, and the License loader catches it.
                         */
                        public ComputerRecord( License license, String data ) throws Exception
                        {
                                this.license = license;
                                String[] fields = data.split( LicenseStore.FIELD_SEPARATOR );
                                this.computerId = fields[0];

                                this.name = fields[1];
                                this.installDate = Long.parseLong( fields[2] );
                                this.blocked = Boolean.parseBoolean( fields[3] );
                                int n = Integer.parseInt( fields[4] );
                                extras = new String[n];
                                for( int l=0; l<n; ++l ) extras[l] = fields[l + 5];
                        }
                        /**
                         * Extras come from the local addresses via MacAddressReader, not from the
                         * caller.
                         */
                        public ComputerRecord( License license, String computerId, String machineName, long installDate )
                        {
                                this.license = license;
                                this.computerId = computerId;
                                this.name = machineName;
                                this.installDate = installDate;
                                extras = MacAddressReader.getMacAddresses( true );
                        }
                        /**
                         * Sums hashes of ID, name, install time and blocked flag as strings, plus
                         * each extra. Reordering extras gives the same total.
                         */
                        long checksum()
                        {
                                long ret = 0;
                                ret += Checksum.hash( computerId );
                                ret += Checksum.hash( name );
                                ret += Checksum.hash( installDate + "" );
                                ret += Checksum.hash( blocked + "" );
                                for( int l=0; l<extras.length; ++l ) ret += Checksum.hash( extras[l] );
                                return ret;
                        }
                        /**
                         * Writes exactly the layout the parsing constructor reads: each field
                         * followed by a tab, the extras count before the extras, and a closing
                         * form feed. A tab or form feed inside a name or extra would shift fields
                         * on reload.
                         */
                        String serialize()
                        {
                                StringBuffer sb = new StringBuffer();
                                sb.append( computerId );
                                sb.append( FIELD_SEPARATOR );
                                sb.append( name );	//1
                                sb.append( FIELD_SEPARATOR );

                                sb.append( installDate );		//2
                                sb.append( FIELD_SEPARATOR );
                                sb.append( blocked );	//3
                                sb.append( FIELD_SEPARATOR );

                                sb.append( extras.length );	//4
                                sb.append( FIELD_SEPARATOR );
                                for( int m=0; m<extras.length; ++m )	//5,etc.
                                {
                                        sb.append( extras[m] ); 
                                        sb.append( FIELD_SEPARATOR );
                                }
                                sb.append( RECORD_SEPARATOR );	//record (final)

                                return sb.toString();
                        }
                        @Override
                        public String toString()
                        {
                                StringBuffer sb = new StringBuffer();
                                // Position is the 1-based index in the license list, so a record
                                // no longer in the list shows 0.
                                sb.append( "Computer " + ( license.computers.indexOf( this ) + 1 ) + ":  " + name );
                                // The install time is formatted as a short date in the default
                                // locale.
                                sb.append( " (Installed: " + DateFormat.getDateInstance( DateFormat.SHORT ).format( new Date( installDate ) ) + ")" );
                                if( blocked ) sb.append( "  BLOCKED" );
                                return sb.toString();
                        }
                        //returns true if this record matches the local computer
                        public boolean refresh()
                        {
                                // The record counts as this machine when its ID matches the first
                                // local address or any local address appears in its extras. When
                                // it matches, the local and stored lists are combined with
                                // mergeUniqueMacs. Depending on sameMacAddresses, the combined
                                // list is stored and the license flagged dirty. The method returns
                                // true for any match.
                                boolean adjusted = false;

                                if( matchesId( MacAddressReader.getFirstMacAddress() ) ) { adjusted = true; }

                                String[] localExtras = MacAddressReader.getMacAddresses( true );
                                if( !adjusted && MacAddressReader.containsAnyIgnoreCase( localExtras, extras ) ) { adjusted = true; }
                                if( adjusted )
                                {
                                        String[] nextExtras = MacAddressReader.mergeUniqueMacs( localExtras, extras );
                                        if( MacAddressReader.sameMacAddresses( nextExtras, extras ) )
                                        {
                                                    extras = nextExtras;
                                                    license.dirty = true;
                                        }
                                        return true;
                                }
                                return false;
                        }
                        public String getComputerId()
                        {
                                return computerId;
                        }
                        public boolean matchesId( String machineId )
                        {
                                // Case-insensitive, and a null argument gives false.
                                return computerId.equalsIgnoreCase( machineId );
                        }
                        public String getName()
                        {
                                return name;
                        }
                        public void setName( String name )
                        {
                                // A rename that differs only in case is ignored.
                                if( this.name.equalsIgnoreCase( name ) ) return;
                                this.name = name; license.dirty = true;
                        }
                        public void setExtras( String[] macAddresses )
                        {
                                // The list is replaced, and the license flagged, only when
                                // sameMacAddresses reports a difference.
                                if( MacAddressReader.sameMacAddresses( macAddresses, this.extras ) ) return;
                                this.extras = macAddresses; license.dirty = true;
                        }
                        public boolean isBlocked()
                        {
                                return blocked;
                        }
                        public void setBlocked( boolean t )
                        {
                                if( this.blocked == t ) return;
                                this.blocked = t; license.dirty = true;
                        }
                        public boolean isLicenseExpired()
                        {
                                return license.isExpired();
                        }
                        public boolean isLicenseSuspended()
                        {
                                return license.isSuspended();
                        }
                        public void remove()
                        {
                                // ComputerRecord does not override equals, so Vector.remove drops
                                // this exact instance.
                                license.computers.remove( this ); license.dirty = true;
                        }

                }
}
