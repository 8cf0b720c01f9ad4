/*
 * Answers whether a serial number is blocked and which message goes with it, read from an ini
 * file. A global Block All flag overrides the per-serial Blocked SN section, whose keys are
 * matched case-insensitively. A per-serial value starting with "*" is itself looked up as a key of
 * Blocked SN Messages. The list also supplies a validation grace count and the sections whose
 * names start with "update:".
 */
package app.ftp.job;

import app.browser.config.StringResources;
import app.license.IniFile;

import java.util.Vector;

/**
 * Ini-backed list of blocked serial numbers and their messages
 */
public class BlockList extends IniFile
{
   public BlockList( String filePath )
   {
      super( filePath );
   }

   /**
    * A null serial returns false before any lookup; otherwise the Block All flag wins, then any
    * case-insensitive match among the Blocked SN keys.
    */
   public boolean isBlocked( String serialNumber )
   {
      if( serialNumber == null )
         return( false );
      if( getBoolean( "Block All", "Block", false ) )
         return( true );
      String[] blockedList = keysOf( "Blocked SN" );
      for( int index = 0; index < blockedList.length; index++ )
         if( blockedList[ index ].equalsIgnoreCase( serialNumber ) )
            return( true );

      return( false );
   }

   /**
    * Checks in the same order as isBlocked, but a null serial is not screened first: with Block
    * All off, equalsIgnoreCase(null) is false for every key, so the result is null, as it is for
    * an unlisted serial.
    */
   public String getBlockMessage( String serialNumber )
   {
      if( getBoolean( "Block All", "Block", false ) )
         return( getRaw( "Block All", "Msg",
        		 StringResources.getString("OnlineSystemPrefs.7")) );
      String[] blockedList = keysOf( "Blocked SN" );
      for( int index = 0; index < blockedList.length; index++ )
      {
         if( blockedList[ index ].equalsIgnoreCase( serialNumber ) )
         {
            String message = getRaw( "Blocked SN", blockedList[ index ], "" );
            // A value such as "*Expired" is used unchanged, star included, as the key in Blocked
            // SN Messages.
            if( message.startsWith( "*" ) )
               message = getRaw( "Blocked SN Messages", message, 
            		   StringResources.getString("OnlineSystemPrefs.13"));
            return( message );
         }
      }
      return( null );
   }

   /**
    * Defaults to 5 when Options has no ValidationGrace entry.
    */
   public int getValidationGrace()
   {
      return( getInt( "Options", "ValidationGrace", 5 ) );
   }

   public String[] getUpdateEntries()
   {
      String[] sections = sectionNames();
      Vector entries = new Vector();
      for( int index = 0; index < sections.length; index++ )
      {
         // Lowercasing is only for the test, so "Update:a" and "UPDATE:b" both match and are
         // returned in their original case, in sectionNames order.
         if( sections[ index ].toLowerCase().startsWith( "update:" ) )
            entries.add( sections[ index ] );
      }
      String[] matches = new String[ entries.size() ];
      entries.copyInto( matches );
      return( matches );
   }

}
