package py3d.event;

// Empty default handlers; subclasses override the ones they need
public class PathListener {

	/**
	 * Default handlers do nothing, so a subclass overrides only the events it needs.
	 */
	public void onSegmentAdded(PathEvent e) {
	}

	public void onSegmentRemoved(PathEvent e) {
	}

	public void onSegmentChanged(PathEvent e) {
	}

	public void onSelectionChanged(PathEvent e) {
	}
}
