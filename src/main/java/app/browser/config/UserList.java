/*
 * Keeps Account objects in a Vector in insertion order and hands them out by index. Callers can
 * add, remove, sort and look up accounts; findUser returns the first account whose prefix matches,
 * ignoring case. The settings constructor asks the settings to load accounts and then sorts the
 * list. The string-array constructor adds each id with login "guest".
 */
package app.browser.config;

import java.util.Vector;

public class UserList
{
    Vector users = new Vector();

    public UserList()
    {
    }

    public UserList(FtpSettings settings)
    {
        settings.loadAccounts();
        sortUsers();
    }

    public UserList(String[] accounts)
    {
        for (int i = 0; i < accounts.length; i++)
        {
            addUser(accounts[i], "guest");
        }
    }

    public void addUser(String customerId, String login)
    {
        Account user = new Account(customerId, login);
        users.addElement(user);
    }

    public void addUser(String customerId, String login, String emailAddress)
    {
        Account user = new Account(customerId, login, emailAddress);
        users.addElement(user);
    }

    public int size()
    {
        return users.size();
    }

    public Account getUser(int index)
    {
        return (Account) users.elementAt(index);
    }

    public void removeUser(int index)
    {

        users.removeElementAt(index);

    }

    /**
     * Both elements are read before either slot is written, so neither is lost.
     */
    private void swapUsers(int index1, int index2)
    {
        Account user1 = getUser(index1);
        Account user2 = getUser(index2);
        users.setElementAt(user1, index2);
        users.setElementAt(user2, index1);
    }

    /**
     * Compares every pair k < i and swaps in place. "home" kinds go before "guest" kinds,
     * reversing alphabetical order: ["guest", "home"] becomes ["home", "guest"]. All other pairs
     * follow case-insensitive order.
     */
    public void sortUsers()
    {
        for (int k = 0; k < users.size(); k++)
        {
            for (int i = k + 1; i < users.size(); i++)
            {
                Account user1 = getUser(k);
                Account user2 = getUser(i);
                if (user1.getKind().toLowerCase().startsWith("guest")
                        && user2.getKind().toLowerCase().startsWith("home"))
                {
                    swapUsers(k, i);
                }
                else if (user1.getKind().toLowerCase().startsWith("home")
                        && user2.getKind().toLowerCase().startsWith("guest"))
                {
                    // already in correct order, don't do anything
                }
                else if (user1.getKind().compareToIgnoreCase(user2.getKind()) > 0)
                {
                    swapUsers(k, i);
                }
            }
        }
    }

    /**
     * Returns null when no prefix matches.
     */
    public Account findUser(String prefix)
    {
        for (int i = 0; i < users.size(); i++)
        {
            if (getUser(i).getPrefix().equalsIgnoreCase(prefix))
            {
                return getUser(i);
            }
        }
        return null;
    }

    public Object[] toArray()
    {
        return users.toArray();
    }
}
