package py3d.bridge.routing;

import java.awt.Cursor;

import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.ShapeDeleterDialog;
import py3d.control.ControlEvent;
import py3d.dialog2.SameCountFormatter;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;

public class PreviewBridgeTool extends ToolButton {
	boolean previewMode = true;

public PreviewBridgeTool()
{
}

public PreviewBridgeTool(String text, WorkspaceView view, DrawingEditor drawingEditor, Application application) {
	super(text, 8, view, drawingEditor, application);
}

/**
 * Move the selection between the start and the current position and select
 * there.
 *
 * @param selSrcInverted not used
 */
public void refreshBridge(boolean selSrcInverted) {
	// Both calls take the start first, and the selection is made only after the move.
	document.moveSelection(startPosition, currentPosition);
	document.selectAt(startPosition, currentPosition);
}

/**
 * Whether the shapes selected at the current position contain the shapes
 * highlighted at the start position.
 * 
 * @return true if they do
 */
public boolean canPreview() {
	// Pending state is cleared and highlights are synced before the two sets are pinned to their
	// positions. Otherwise the containment test would compare stale data.
	document.clearEdits();
	document.syncHighlights();

	document.selectedShapes.setToolId(currentPosition);
	document.highlightedShapes.setToolId(startPosition);

	return document.selectedShapes.containsAll(document.highlightedShapes);
}

/**
 * Whether the PreviewBridges option is set, true by default
 * 
 * @return the option value
 */
public boolean isPreviewBridgesEnabled()
{
	return controller.getNetworkHandler().getDisplayBoolean("PreviewBridges", true);
}

/**
 * Does nothing here. Called to clear the preview after <code>Revert</code>
 * and <code>Reset</code>; may be overridden.
 */
public void clearPreview()
{
}

/**
 * Bridge-specific action handler. Handles:
 * <ul>
 * <li><code>Revert</code>: disable highlights and clear previews
 * <li><code>Reset</code>: shape removal, and clear previews.
 * </ul>
 *
 * @param event the action event
 */
@Override
public void onAction(ControlEvent event) {
	super.onAction(event);

	// No highlights
	if ("Revert".equals(event.getName())) {
		document.highlightedShapes.setEnabled(false);
		clearPreview();
	}

	if ("Reset".equals(event.getName()))	{
		ShapeDeleterDialog deleter = new ShapeDeleterDialog(controller, editor.getWindow(),
				document, currentPosition, startPosition, direction);
		// The preview is cleared only when the dialog reports success.
		if (deleter.showDialog()) {
			clearPreview();
		}
	}
}

@Override
public void onHover(SelectionEvent event)
{
	super.onHover(event);
	// The flag the super call has just set: whether any performer is selected.
	setEnabled(isHovered());
}

@Override
public void onViewChanged(ViewChangeEvent evt)
{
	super.onViewChanged(evt);
	// Any change of view aborts a running bridge operation.
	cancel();
}

public void setPreviewMode(boolean _mode)
{
	previewMode = _mode;
}

/**
 * Format the same count for the current and the start position and set a
 * crosshair cursor.
 *
 * @return true if successfully started
 */
@Override
public boolean start() {
	if (!super.start()) {
		return false;
	}
	SameCountFormatter.formatSameCount(controller.getNavigator(), currentPosition, startPosition);
	setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	return true;
}

/**
 * <ul>
 * <li>Refresh the bridge and apply the change if preview mode is on
 * <li>Register this tool and commit in super
 * </ul>
 */
@Override
public void commit() {
	if (!isRunning())
		return;

	// The change is announced before the bridge is refreshed and applied.
	notifyChange(true, getName());

	if (previewMode)
	{
		refreshBridge(true);
	}
	
	// Registration happens before the change is applied and before the super commit.
	controller.getPageLoader().restoreSelection(this);
	
	if (previewMode)
		controller.getMenus().applyContinuity(document.getPending(), getResult(), currentPosition, direction);
	
	super.commit();
	// The preview ends: the edit layers the tool showed are drawn no longer.
	document.selectedShapes.setAllEnabled(false);
	document.highlightedShapes.setAllEnabled(false);
	document.refreshViews();
}


@Override
public void finish()
{
	hidePanel();
	
	// The working copies drop their moves before the super finish runs.
	document.clearEdits();
	
	super.finish();
	document.fireHandlesChanged();
}

@Override
public void cancel() {
	// Calling cancel when not running does nothing, so it is safe to call it from onViewChanged at
	// any time.
	if (!isRunning()) {
		return;
	}

	notifyChange(false, getName());
	super.cancel();
}
}
