/*
 * Event whose source is a MatchModel. getModel casts the source back to the model, and isEmpty
 * forwards to the model's isEmpty. MatchModel.notifyListeners always builds it with itself as
 * source.
 */
package py3d.matching;

import java.util.EventObject;

public class MatchEvent
extends EventObject
{
	public MatchEvent(Object source)
	{
		super(source);
	}

	// ----------------------------------------------------------------------------

	public MatchModel getModel()
	{
		return (MatchModel)getSource();
	}

	public boolean isEmpty()
	{
		MatchModel model = getModel();
		return model.isEmpty();
	}
}
