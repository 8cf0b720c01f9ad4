/*
 * Holds one account entry: a name, a kind and an optional alias. The home flag is fixed at
 * construction from whether the kind starts with "home", ignoring case. The name is split at its
 * first dot into a prefix, which FtpSettings uses as the sign-on key, and a suffix, which toString
 * shows when there is no alias.
 */
package app.browser.config;

import app.license.FileUtil;

public class Account
{
	private boolean home;
        private String name;
        private String kind;
        private String alias;
        /**
         * Leaves name and kind null; only alias and home get values.
         */
        public Account()
        {
            super();
            this.alias = "";
            this.home = false;
        }
	public Account( String name, String kind)
	{
            super();
            this.alias = "";
            this.name = name;
            this.kind = kind;
            // Kind must not be null; "Home2" and "home1" give true, "guest1" gives false.
            home = kind.toLowerCase().startsWith( "home");
	}
	public Account( String name, String kind, String alias)
	{
            this( name,kind);
            this.alias = alias;
	}
	public boolean isHome() { return home; }
        public String getName()
        {
            return name;
        }
        public String getDecodedName()
        {
            return FileUtil.decodeName( name);
        }
	/**
	 * Returns the text after the first dot, or the whole name when there is no dot:
	 * "acme.site.com" gives "site.com", and "acme." gives "".
	 */
	public static String suffixAfterDot( String accountName)
	{
            int counter, length;
            String result;
            length = accountName.length();
            for( counter=0; counter < length; counter++)
            {
                if( accountName.charAt( counter)=='.')
                {
                    result = accountName.substring( counter + 1, length);
                    return result;
                }
            }
            return accountName;
	}
        public String getSuffix()
        {
            return suffixAfterDot( name);
        }
	/**
	 * Returns the text before the first dot, or "" when there is no dot: "acme.site.com" gives
	 * "acme", and ".x" gives "".
	 */
	public static String prefixBeforeDot( String accountName)
	{
            int counter, length;
            String result;
            length = accountName.length();
            for( counter=0; counter < length; counter++)
            {
                if( accountName.charAt( counter)=='.')
                {
                    result = accountName.substring( 0, counter);
                    return result;
                }
            }
            return "";
	}
	public String getPrefix() { return prefixBeforeDot( name); }
	public String getKind() { return kind; }
	public String getAlias() { return alias; }
	/**
	 * True for any non-empty alias; the constructors without an alias set it to "".
	 */
	public boolean hasAlias()
	{
            if( alias.length() > 0)
            {
                return true;
            } else
            {
                return false;
            }
	}
	/**
	 * Shows the alias when one is set, otherwise the part of the name after the first dot.
	 */
	@Override
	public String toString()
	{
            if( hasAlias())
            {
                return alias;
            } else
            {
                return getSuffix();
            }
	}
}
