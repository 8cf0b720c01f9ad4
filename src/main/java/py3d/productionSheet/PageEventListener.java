package py3d.productionSheet;

import java.util.EventListener;

/**
 * PageEvent Listener
 * @see PageEvent
 */
public class PageEventListener implements EventListener
{
	public void onPageSelected(PageEvent e) 
	{
		//NO-OP
	}
	
	public void onPageChanged(PageEvent e)
	{
		//NO-OP
	}
	
	public void onMarkerMoved(PageEvent e)
	{
		//NO-OP
	}

}
