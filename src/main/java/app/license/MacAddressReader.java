package app.license;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MacAddressReader
{
   /**
    * Garantuje provjeru da li je mac adresa promjenjena. 
    */
   public static final boolean isLocalMacAddress( String mac )
   {
      // mac must be a four-digit checksum as built by computeChecksum, not a raw address. Case is
      // ignored because the checksum is upper case. A null mac throws NullPointerException.
      return mac.equalsIgnoreCase( getMacAddress() ) ;
   }

   /**
    *  Checks whether the two sets share at least one MAC address, ignoring case.
    */
   public static final boolean containsAnyIgnoreCase( String[] macSet, String[] dbSet )
   {
      // An empty array on either side gives false. A null element in macSet throws
      // NullPointerException.
      for( int i = 0; i < macSet.length; i++ )
      {
         for( int j = 0; j < dbSet.length; j++ )
         {
            if( macSet[i].equalsIgnoreCase( dbSet[j] ) )
               return true ;
         }
      }
      return false ;
   }
   
   public static final boolean containsLocalMac( String[] dbSet )
   {
      // getMacAddresses(true) never returns an empty array. When reading fails, the local set is
      // {"none"}, which matches a stored "none" entry.
      return containsAnyIgnoreCase( getMacAddresses( true ), dbSet ) ;
   }

   /**
    *  Checks whether both sets hold the same MAC addresses, ignoring case.
    */
   public static final boolean sameMacAddresses( String[] macSet, String[] dbSet )
   {
      // Equal lengths plus one-way containment is the whole test. Duplicates are not counted, so
      // {A, A} and {A, B} compare equal.
      if( macSet.length != dbSet.length )
         return false ;

      for( int i = 0; i < macSet.length; i++ )
      {
         boolean found = false ;

         for( int j = 0; j < dbSet.length && !found; j++ )
         {
            if( macSet[i].equalsIgnoreCase( dbSet[j] ) )
               found = true ;
         }

         if( !found )
            return false ;
      }
      return true ;
   }

   /**
    * Vraca uniju dva skupa MAC adresa.
    */
   public static final String[] mergeUniqueMacs( String[] macSet, String[] dbSet )
   {
      // The result keeps every macSet entry first, including its own duplicates. Then come the
      // dbSet entries not matched in macSet, each in its original case.
      Vector v = new Vector() ;

      // add macs from this machine
      for( int i = 0; i < macSet.length; i++ )
         v.add( macSet[i] ) ;

      // add dbMacs if not found in local macs
      for( int i = 0; i < dbSet.length; i++ )
      {
         boolean found = false ;

         for( int j = 0; j < macSet.length && !found; j++ )
         {
            if( dbSet[i].equalsIgnoreCase( macSet[j] ) )
               found = true ;
         }

         if( !found )
            v.add( dbSet[i] ) ;
      }

      String[] macs = new String[v.size()] ;
      v.copyInto( macs ) ;
      return macs ;
   }

   /**
    * Provides merging of local MAC addresses with those previous logged.
    */
   public static final String[] mergeWithLocalMacs( String[] dbSet )
   {
      // Stored entries come first, then local addresses not already stored. After a failed read
      // the local "none" placeholder is appended unless "none" is already in dbSet.
      Vector v = new Vector() ;

      // add all dbMacs
      for( int i = 0; i < dbSet.length; i++ )
         v.add( dbSet[i] ) ;

      // add local macs if not found in dbMacs
      String[] localMacs = getMacAddresses( true ) ;
      for( int i = 0; i < localMacs.length; i++ )
      {
         boolean found = false ;

         for( int j = 0; j < dbSet.length && !found; j++ )
         {
            if( localMacs[i].equalsIgnoreCase( dbSet[j] ) )
               found = true ;
         }

         if( !found )
            v.add( localMacs[i] ) ;
      }

      String[] macs = new String[v.size()] ;
      v.copyInto( macs ) ;
      return macs ;
   }

   /**
    * Sums the characters of all addresses into a four digit upper case hex checksum.
    */
   public static final String computeChecksum( String[] macSet )
   {
      // Seeding with 0x1000 keeps the hex string at least four digits for any non-negative sum.
      // For one address "00-11-22-33-44-55", the characters add to 831, so 4096 + 831 = 4927 =
      // 0x133F and the result is "133F". An empty array gives "1000".
      int checksum = 0x1000 ;

      // The sum does not depend on order, so the same addresses in any order, or with characters
      // swapped, give the same checksum.
      for( int i = 0; i < macSet.length; i++ )
      {
         for( int j = 0; j < macSet[i].length(); j++ )
            checksum += macSet[i].charAt( j ) ;
      }
      String s = Integer.toHexString( checksum ).toUpperCase() ;

      for( int length = s.length(); length < 4; length++ )
         s = "0" + s ;
      // Only the last four hex digits are kept, so sums of 0x10000 or more wrap; 0x1133F also
      // yields "133F".
      return s.substring( s.length() - 4 ) ;
   }

   public static final String getMacAddress()
   {
      return computeChecksum( getMacAddresses() ) ;
   }

   public static final String getFirstMacAddress()
   {
      String[] macs = getMacAddresses() ;

      // The fallback is a hex timestamp, so it differs between calls and has no address format.
      if( macs.length == 0 )
         // error in getting mac addresses; use system time
         return Long.toHexString( System.currentTimeMillis() ) ;
      return macs[0] ;
   }

   public static String readNetworkConfig() throws IOException
   {
      String s = "" ;
      String os = System.getProperty( "os.name" ) ;

      // Only names starting with "Windows" or "Mac OS X" run a command. Any other OS yields "",
      // and the parsers then find nothing.
      if( os.startsWith( "Windows" ) )
         s = runIpconfig() ;
      else if( os.startsWith( "Mac OS X" ) )
         s = runIfconfig() ;
      return s ;
   }

   /**
    *  Get a valid MAC address of the primary network interface.
    */
   public static final String readMacAddress()
   {
      String mac = "" ;
      String os = System.getProperty( "os.name" ) ;

      try
      {
         // Every exception, including ParseException, is printed and swallowed. The result stays
         // "" on failure or on another OS.
         String cfg = readNetworkConfig() ;

         if( os.startsWith( "Windows" ) )
            mac = MacAddressReader.parseWindowsMac( cfg ) ;
         else if( os.startsWith( "Mac OS X" ) )
            mac = MacAddressReader.parseUnixMac( cfg ) ;
      }
      catch( Exception e )
      {
         e.printStackTrace() ;
      }
      return mac ;
   }

   public static final String[] getMacAddresses()
   {
      return getMacAddresses( false ) ;
   }

   public static final String[] getMacAddresses( boolean retainender )
   {
      // Starts empty, so an exception or an unsupported OS leaves an empty array.
      String[] macs = new String[0] ;
      String os = System.getProperty( "os.name" ) ;

      try
      {
         String cfg = readNetworkConfig() ;

         if( os.startsWith( "Windows" ) )
            macs = MacAddressReader.parseWindowsMacs( cfg ) ;
         else if( os.startsWith( "Mac OS X" ) )
            macs = MacAddressReader.parseUnixMacs( cfg ) ;

      }
      catch( Exception e )
      {
         e.printStackTrace() ;
      }
      
      // return a "none" placeholder instead of an empty list
      if( retainender )
      {
         if( macs.length != 0 )
            return macs ;
         macs = new String[1] ;
         macs[0] = "none" ;
      }
      return macs ;
   }

   private static final String parseWindowsMac( String output )
      throws java.text.ParseException
   {
      String[] v = parseWindowsMacs( output ) ;
      if( v.length != 0 )
         return v[0] ;
      // The message embeds the full command output.
      java.text.ParseException e = new java.text.ParseException( "cannot read MAC address from [" + output + "]", 0 ) ;
      e.printStackTrace() ;
      throw e ;
   }

   private static final String[] parseWindowsMacs( String output )
      throws java.text.ParseException
   {
      Vector v = new Vector() ;
      // Splitting on "\n" alone leaves a trailing "\r" on each line, which trim() removes.
      StringTokenizer strtok = new StringTokenizer( output, "\n" ) ;

      while( strtok.hasMoreTokens() )
      {
         // strip of extra spaces
         String line = strtok.nextToken().trim() ;

         // discard description of a tunneled or virtual device
         if( ( line.toLowerCase().indexOf( "description" ) != -1 )
               && ( line.toLowerCase().indexOf( "tunnel" ) != -1 ) )
            continue ;
         else if( line.indexOf( "02-00-54-55-4e-01" ) != -1 )
         { // or MAC that is invalid
            continue ;
         }
         else if( v.size() == 2 )
         {
            // done: two found
            break ;
         }
         else
         {
            // find physical address of this interface
            int index = line.indexOf( ":" ) ;
            // A colon must follow at least one character. The address is whatever follows the
            // first colon.
            if( index <= 0 )
               continue ;
            // get MAC address for this device
            String mac = line.substring( index + 1 ).trim() ;
            // check if this line contains a mac address
            if( !isMacAddressLine( mac ) )
               continue ;
            // add isolated MAC address to the vector
            v.add( mac ) ;
         }
      }
      // return array of MAC addresses
      String[] t = new String[v.size()] ;
      for( int i = 0; i < t.length; i++ )
         t[i] = (String)v.elementAt( i ) ;
      return t ;
   }

   private static final boolean isMacAddressLine( String s )
   {
      Pattern p = Pattern
            .compile( "[0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0 -9a-fA-F]{2}[-:][0-9a-fA-F]{2}" ) ;
      Matcher m = p.matcher( s ) ;
      // matches() requires the whole remainder to be six hex pairs, each separated by '-' or ':'.
      // Separators may mix. Trailing text fails the match.
      return m.matches() ;
   }

   private static final String runIpconfig() throws IOException
   {
      Runtime rt = Runtime.getRuntime() ;
      // Standard output is read byte by byte until end of stream. Each byte becomes one char, so
      // only single-byte text comes through unchanged.
      Process p = rt.exec( "ipconfig /all" ) ;
      BufferedInputStream bis = new BufferedInputStream( p.getInputStream() ) ;

      StringBuffer buf = new StringBuffer() ;
      while( true )
      {
         int ch = bis.read() ;
         if( ch == -1 )
            break ;
         buf.append( (char)ch ) ;
      }
      String output = buf.toString() ;
      bis.close() ;
      return output ;
   }

   private static final String parseUnixMac( String output ) throws java.text.ParseException
   {
      String myIp = "" ;

      try
      {
         // The local IP is used only in the error message. Failing to resolve it fails the whole
         // parse.
         myIp = InetAddress.getLocalHost().getHostAddress() ;
      }
      catch( UnknownHostException e )
      {
         e.printStackTrace() ;
         throw new java.text.ParseException( e.getMessage(), 0 ) ;
      }

      StringTokenizer strtok = new StringTokenizer( output, "\n" ) ;

      while( strtok.hasMoreTokens() )
      {
         // strip of extra spaces
         String line = strtok.nextToken().trim() ;
         // find physical address of this interface
         int index = line.indexOf( "ether" ) ;
         // Only trimmed lines that begin with "ether" count. index + 6 skips the word and the
         // character after it.
         if( index != 0 )
            continue ;
         // get MAC address for this device
         String mac = line.substring( index + 6 ).trim() ;
         // check if this line contains a mac address
         if( !isUnixMacLine( mac ) )
            continue ;
         // found the mac address
         return mac ;
      }
      java.text.ParseException e = new java.text.ParseException( "cannot read MAC address for " + myIp + " from [" + output
            + "]", 0 ) ;
      e.printStackTrace() ;
      throw e ;
   }

   private static final String[] parseUnixMacs( String output ) throws java.text.ParseException
   {
      Vector v = new Vector() ;
      StringTokenizer strtok = new StringTokenizer( output, "\n" ) ;
      while( strtok.hasMoreTokens() )
      {
         // strip of extra spaces
         String line = strtok.nextToken().trim() ;
         // discard description of a tunneled or virtual device
         if( ( line.toLowerCase().indexOf( "description" ) != -1 )
               && ( line.toLowerCase().indexOf( "tunnel" ) != -1 ) )
            continue ;
         else if( line.indexOf( "02-00-54-55-4e-01" ) != -1 )
         { // or MAC that is invalid
            continue ;
         }
         else if( v.size() == 2 )
         { // done: two found
            break ;
         }
         else
         {
            // find physical address of this interface
            int index = line.indexOf( "ether" ) ;
            // Same rule as in parseUnixMac: the trimmed line must begin with "ether".
            if( index != 0 )
               continue ;
            // get MAC address for this device
            String mac = line.substring( index + 6 ).trim() ;
            // check if this line contains a mac address
            if( !isUnixMacLine( mac ) )
               continue ;
            // add isolated MAC address to the vector
            v.add( mac ) ;
         }
      }
      // return array of MAC addresses
      String[] t = new String[v.size()] ;
      for( int i = 0; i < t.length; i++ )
         t[i] = (String)v.elementAt( i ) ;
      return t ;
   }

   private static final boolean isUnixMacLine( String s )
   {
      Pattern p = Pattern
            .compile( "[0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0 -9a-fA-F]{2}[-:][0-9a-fA-F]{2}" ) ;
      Matcher m = p.matcher( s ) ;
      return m.matches() ;
   }

   private static final String runIfconfig() throws IOException
   {
      Runtime rt = Runtime.getRuntime() ;
      Process p = rt.exec( "ifconfig" ) ;
      BufferedInputStream bis = new BufferedInputStream( p.getInputStream() ) ;
      StringBuffer buf = new StringBuffer() ;
      while( true )
      {
         int ch = bis.read() ;
         if( ch == -1 )
            break ;
         buf.append( (char)ch ) ;
      }
      String output = buf.toString() ;
      bis.close() ;
      return output ;
   }
}
