/*
 * Holds TransferState entries in a Vector: getAssignment casts the element at an index, and
 * findAssignment scans in order comparing each file's original name case-insensitively, returning
 * the first match or null.
 */
package app.assignment.ui;

import java.util.Vector;

public class AssignmentProgressList extends Vector
{
    private static final long serialVersionUID = 1L;

    public AssignmentProgressList()
    {
        super();
    }

    public TransferState getAssignment(int iIndex)
    {
        return (TransferState) this.elementAt(iIndex);
    }

    public TransferState findAssignment(String name)
    {
        TransferState state;

        for (int i = 0; i < size(); i++)
        {
            state = getAssignment(i);

            if (state.file.getOriginalName().equalsIgnoreCase(name))
            {
                return state;
            }
        }

        return null;
    }
}
