/*
 * Places fixed points on the stage, one per click on empty space. Each click creates a handle, and
 * layoutFromHandles then places one point per shape handle in index order. After a control handle
 * has been picked, the next click on empty space first asks through a reset dialog, and a refusal
 * cancels that click.
 */
package py3d.tools;

import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.bridge.routing.DrawTool;
import py3d.canvas.StageEvent;
import py3d.dialog2.OkayToResetDialog;
import py3d.editor.DrawingEditor;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.toolpanels.PointToolPanel;

/**
 * A tool for positioning a fixed point on the stage
 */
public class PointTool extends DrawTool {
	private PointToolPanel controlPanel;
	/**
	 * Set when a control handle is picked, and cleared once the reset dialog is accepted, so later
	 * clicks skip the dialog.
	 */
	private boolean needsConfirm=false;

	public PointTool() {
	}

	public PointTool(WorkspaceView view,DrawingEditor drawing,Application app) {
		super("PointTool",view,drawing,app);
	}


	@Override
	public void init(WorkspaceView view,DrawingEditor drawing,Application app) {
		super.init(view,drawing,app);
		setIconName(app.getPreferences().getImagePath("pointTool.png"));
		setName(StringResources.getText("tools.PointTool.2"));
		setToolTipText(StringResources.getText("tools.PointTool.3"));
	}

	/**
	* Rebuild the handle list from the point shapes.
	*/
	@Override
	public void layoutFromHandles() {
		int cnt=document.countShapes(Handle.TYPE_SHAPE);

		document.prepareLayout();
		for(int i=0;i<cnt;i++) {
			// Points are placed in shape index order, 0 through cnt-1.
			document.placeNext(document.getShape(i));
		}
		super.layoutFromHandles();
	}

	/**
	* Pop up a dialog to confirm resetting the handles.
	*/
	private boolean confirmEdit() {
		OkayToResetDialog dlg;

		// No dialog is needed unless a control handle was picked since the last accepted reset.
		if (!needsConfirm) {
			return true;
		}

		dlg=new OkayToResetDialog(controller);
		dlg.setVisible(true);

		// If ok then disable confirm
		if (dlg.isReset()) {
			// Accepting turns confirmation off until another control handle is picked.
			needsConfirm=false;
		}

		return dlg.isReset();
	}

	/**
	* Mouse was pressed, but only pass through if valid action.
	*/
	@Override
	public void onDragStart(StageEvent event) {
		super.onDragStart(event);
		if (event.isConsumed()) {
			return;
		}

		// A click on a handle that is not a control handle does nothing.
		if (currentObject!=null) {
			if (currentObject.getFlags()==ControlHandle.TYPE_CONTROL) {
				onNodeSelected((ControlHandle)currentObject);
				needsConfirm=true;
			}

		} else if (!hasCurrentObject() && !isCurrentObjectSelected()) {

			// A refused reset leaves the handles and layout unchanged.
			if (!confirmEdit()) {
				return;
			}

			document.createHandle(event.getCell(),event.getScreenPoint());

			layoutFromHandles();
			rebuildNodes();

			createObject();
		}
	}


	/**
	* Start the point tool
	*/
	@Override
	public boolean start() {
		if (!super.start()) {
			return false;
		}

		controlPanel=new PointToolPanel(panel);

		document.setAllSelected(true);
		document.setHandleModes(true, false);

		if (isSimple()) {
			controlPanel.showInputField();

		} else {
			controlPanel.show();
		}

		showPanel(controlPanel,StringResources.getText("tools.PointTool.5"));

		controlPanel.focusInput();

		attach(true);
		return true;
	}


	@Override
	public void commit() {
		if (!isRunning()) {
			return;
		}

		// In simple mode the range comes from the input field's two values before the superclass
		// commits.
		if (isSimple()) {
			// Add a handle at the entered location
			document.setRange(controlPanel.inputField.getFirstValue(),controlPanel.inputField.getSecondValue());
		}
		super.commit();
	}


}
