/*
 * Base listener for MatchModel changes; stateChanged does nothing, so subclasses override it.
 */
package py3d.matching;

public class MatchListener
{
	public void stateChanged(MatchEvent e)
	{
	}
}
