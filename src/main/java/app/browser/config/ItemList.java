/*
 * Holds a list of User objects backed by Vector. It copies or merges other lists by name, finds
 * users by level or by the isEveryone flag, and saves to or loads from IniFile sections whose
 * names start with User.separator. Loading guarantees an admin-level user by adding an anonymous
 * one when none was read.
 */
package app.browser.config;

import app.license.IniFile;

import java.util.Vector;

public class ItemList extends Vector
{
  private static final long serialVersionUID = 1L;
	/**
	 * Clears this list, then adds a new User built from each element of masterList.
	 */
	public void copyFrom( ItemList masterList)
	{
	    removeAllElements();
	    for( int index=0; index < masterList.size(); index++)
	    {
			addItem( new User( masterList.get( index)));
	    }
	}
	/**
	 * A null list is ignored. For each new item, the user with the same name is updated through
	 * copyFrom, or a new copy is appended when no name matches.
	 */
	public void mergeFrom( ItemList newList)
	{
		if( newList==null) return;
		int index;
		User oldItem, newItem;
		for( index=0; index < newList.size(); index++)
		{
			newItem = newList.get( index);
			oldItem = findMatching( newItem);
			if( oldItem == null)
			{
				addItem( new User( newItem));
			}
			else
			{
				oldItem.copyFrom( newItem);
			}
		}
	}
	public ItemList() { super(); }
	public ItemList( ItemList copyFromList) { super(); copyFrom( copyFromList); }
	public void addItem( User item) { add( item); }
	public void removeItem( User item) { remove( item); }
	public int count() { return size(); }
	public User get( int index)
	{
		return (User)elementAt( index);
	}
        public void removeAt(int index)
        {
            removeElementAt(index);
        }
	/**
	 * Returns the first user at LEVEL_ADMIN, or null.
	 */
	public User findPrimary()
	{
		for( int index=0; index < count(); index++)
		{
			if( get( index).getLevel() == User.LEVEL_ADMIN)
			{
				return get( index);
			}
		}
		return null;
	}
	/**
	 * Returns the first user whose isEveryone is true, or null.
	 */
	public User findEnabled()
	{
		for( int index=0; index < count(); index++)
		{
			if( get( index).isEveryone())
			{
				return get( index);
			}
		}
		return null;
	}
	public boolean hasEnabled()
	{
		if( findEnabled() != null)
		{
			return true;
		} else
		{
			return false;
		}
	}
	/**
	 * Counts users at LEVEL_WRITE only.
	 */
	public int countOfType()
	{
            int index, result;
            result = 0;
            for( index=0; index < count(); index++)
            {
                if( get(index).getLevel() == User.LEVEL_WRITE)
                {
                    result++;
                }
            }
            return result;
	}
	/**
	 * Removes every user section first, so users deleted from the list do not remain in the store,
	 * then lets each user write its own section.
	 */
	public void saveTo(IniFile store)
	{
		String key;
		int item;
		String[] array;
		array = store.sectionNames();
		for( item=0; item < array.length; item++)
		{
			key = array[ item];
			if( key.startsWith( User.separator))
			{
				store.removeSection(key);
			}
		}
		for( item=0; item < count(); item++)
		{
			get( item).save( store);
		}
	}
	/**
	 * Replaces the contents with one User per section whose name starts with User.separator.
	 */
	public void loadFrom( IniFile store)
	{
		String key;
		int item;
		String[] array;
		array = store.sectionNames();
		removeAllElements();
		for( item=0; item < array.length; item++)
		{
			key = array[ item];
			if( key.startsWith( User.separator))
			{
				addElement( new User(store, key));
			}
		}
		// An anonymous user is added when no admin was loaded, and an everyone user is added only
		// in that case and only when none exists.
		if( findPrimary() == null)
		{
			addElement( User.createAnonymous());
			if( findEnabled()==null)
			{
				addElement( User.createEveryone());
			}
		}
	}
	/**
	 * Matches by name through findByName; nameEquals decides what counts as equal.
	 */
	public User findMatching( User otherItem)
	{
		return findByName( otherItem.getName());
	}
	public User findByName( String nameText)
	{
		User user;
		int index;
		for( index=0; index < count(); index++)
		{
			user = get( index);
			if( user.nameEquals( nameText))
			{
				return user;
			}
		}
		return null;
	}
}
