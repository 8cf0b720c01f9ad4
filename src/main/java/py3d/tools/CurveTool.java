/*
 * Runs an interactive curve tool: clicks on the stage add, insert or remove shape handles, and
 * each change rebuilds the curve and works out its point count and spacing. start() creates the
 * panel held in curve and turns handle editing on. onDragStart and handleAction then edit the
 * handle list, and layoutFromHandles reconciles the panel's count and length fields with the
 * document's spacing. In simple mode, commit() copies the handle panel's two values into the
 * document's range before the base commit runs.
 */
package py3d.tools;

import py3d.WorkspaceView;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.control.BezierCanvas;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.bridge.routing.DrawTool;
import py3d.toolpanels.CurveToolPanel;
import py3d.ui.Segment;
import app.format.FloatVector;

public class CurveTool extends DrawTool
{
    /**
     * Created anew in each start(); its valuesPanel supplies the count and length fields that
     * layoutFromHandles reads and writes back.
     */
    private CurveToolPanel curve;
    /**
     * While false, plain and shift clicks no longer add or insert handles; setHandleEditing keeps
     * the panel's handle buttons in step with it.
     */
    private boolean handleEditing;

    public CurveTool() {}

    public CurveTool(WorkspaceView view, DrawingEditor editor, Application app)
    {
        super("CurveTool", view, editor, app);
    }

    @Override
    public void init(WorkspaceView view, DrawingEditor editor, Application app)
    {
        super.init(view, editor, app);
        this.setIconName(app.getPreferences().getImagePath("curveTool.png"));
        this.setName(StringResources.getText("tools.CurveTool.0"));
        this.setToolTipText(StringResources.getText("tools.CurveTool.3"));
    }

    // Removes every other selected handle, leaving the first and the last shape untouched.
    private void removeHalfHandles()
    {
        if (document.countShapes(Handle.TYPE_SHAPE) < 3)
            return;

        int n;
        boolean flag = true;
        // Walks from the second-to-last index down to 1, so indices 0 and shapeCount()-1 are never
        // visited, and the flag flips only on flagged shapes. With five flagged shapes at 0..4
        // this removes 3 and 1 and keeps 2.
        for (n = document.shapeCount() - 2; n > 0; n--)
        {
            Handle hndl = document.getShape(n);
            if (hndl.hasFlag(Handle.TYPE_SHAPE))
            {
                if (flag)
                    document.removeHandle(hndl);
                flag = flag ? false : true;
            }
        }
        // A single notification is sent after the loop rather than one per removal.
        document.fireHandlesChanged();
    }

    private void removeLastHandle()
    {
        // Uses the same three-shape floor as removeHalfHandles before dropping one handle.
        if (document.countShapes(Handle.TYPE_SHAPE) < 3)
            return;
        document.removeHandle(document.getHandleAt(Handle.TYPE_SHAPE));
        document.fireHandlesChanged();
    }

    private void setHandleEditing(boolean state)
    {
        handleEditing = state;
        curve.setHandleButtonsEnabled(state);
    }

    @Override
    public void layoutFromHandles()
    {
        // A curve needs at least two flagged shapes; with fewer, nothing is built and
        // super.layoutFromHandles() is not called either.
        if (document.countShapes(Handle.TYPE_SHAPE) >= 2)
        {
            // The four branches depend on which panel fields the user fixed. Both fixed uses the
            // count and length directly; count only derives the spacing from the count; length
            // only derives the count from the spacing; neither falls back to the document's
            // default spacing.
            BezierCanvas curves = curve.valuesPanel;
            document.buildCurve();

            FloatVector vec;
            int sym;
            if (curves.isFirstSet() & curves.isSecondSet())
            {
                // The panel holds the length in view units, so it is converted to cells before it
                // becomes the spacing vector.
                vec = new FloatVector(document.viewport.toCells(curves.getLengthValue()));
                sym = curves.getCount();
            }
            else if (curves.isFirstSet() & !curves.isSecondSet())
            {
                sym = curves.getCount();
                vec = new FloatVector(document.getSpacing(sym));
            }
            else if (!curves.isFirstSet() & curves.isSecondSet())
            {
                vec = new FloatVector(document.viewport.toCells(curves.getLengthValue()));
                sym = document.getCountForVector(vec);
            }
            else
            {
                vec = new FloatVector(document.getDefaultSpacing());
                sym = document.getCountForVector(vec);
            }
            document.setSpacingVector(sym, vec);

            // Any field the user left unset is written back with the value the document settled
            // on, so the panel shows the result; toUnits reverses the earlier toCells conversion.
            if (!curves.isFirstSet())
                curves.setCount(document.getPointCount());
            if (!curves.isSecondSet())
                curves.setLength(document.viewport.toUnits(document.getLastSpacing()));

            // The base layout runs only after the spacing vector is set.
            super.layoutFromHandles();
        }
    }

    @Override
    public void onDragStart(StageEvent e)
    {
        super.onDragStart(e);
        // If the base handler has consumed the event, this tool ignores the click.
        if (e.isConsumed())
            return;

        if (!hasCurrentObject() && !isCurrentObjectSelected())
        {
            // With no shapes yet, the first click only places the first handle, and createObject
            // is not reached.
            if (document.countShapes(Handle.TYPE_SHAPE) == 0)
                document.addHandle(e.getCell(), e.getScreenPoint());
            // flag 4 marks a control handle
            else if ((currentObject != null) && (currentObject.getFlags() == ControlHandle.TYPE_CONTROL))
            {
                onNodeSelected((ControlHandle) currentObject);
                setHandleEditing(false);
            }
            else if (document.countShapes(Handle.TYPE_SHAPE) > 0)
            {
                if (e.isShiftDown() && handleEditing)
                {
                    // A shift-click inserts a handle after the segment under the cursor (at
                    // s.index + 1). A click that hits no segment changes nothing.
                    Segment s = document.getSegmentAt(e.getCell());
                    if (s != null)
                    {
                        document.insertHandle(s.index + 1, e.getCell(), e.getScreenPoint());
                        layoutFromHandles();
                        rebuildNodes();
                    }
                }
                else if (handleEditing)
                {
                    document.addHandle(e.getCell(), e.getScreenPoint());
                    layoutFromHandles();
                    rebuildNodes();
                }
                // Runs on every click once shapes exist, even when handleEditing is false and no handle
                // was added.
                createObject();
            }
        }
        else
        {
            // A shift-click on an existing shape handle while editing removes it. currentObject is
            // cleared before the relayout so it no longer refers to the removed handle.
            if ((currentObject != null) && (currentObject.getFlags() == Handle.TYPE_SHAPE))
            {
                if (e.isShiftDown() && handleEditing)
                {
                    document.removeHandle(currentObject);
                    currentObject = null;
                    layoutFromHandles();
                    rebuildNodes();
                    createObject();
                }
            }
        }
    }

    @Override
    public void handleAction(ControlEvent e)
    {
        // DelLastHandle and DelHalfHandles are handled here without the base class; every other
        // action goes to super.handleAction first.
        if (e.getName() == "DelLastHandle")
        {
            removeLastHandle();
        }
        else if (e.getName() == "DelHalfHandles")
        {
            removeHalfHandles();
        }
        else
        {
            super.handleAction(e);
        }

        // Clear and Revert are first processed by the base class, and then handle editing is
        // switched back on.
        if (e.getName() == "Clear")
        {
            setHandleEditing(true);
        }
        else if (e.getName() == "Revert")
        {
            setHandleEditing(true);
        }
    }

    @Override
    public boolean start()
    {
        if (!super.start())
            return false;

        // The panel is created per start, so curve is null until start() has run; setHandleEditing and
        // layoutFromHandles depend on it.
        curve = new CurveToolPanel(panel);

        document.setAllSelected(true);
        document.setHandleModes(true, false);

        // Simple mode shows only the handle panel. Otherwise the values panel is seeded with the
        // number of selected shapes and expanded.
        if (isSimple())
        {
            curve.showHandlePanel();
        }
        else
        {
            curve.valuesPanel.setValue(document.selectedShapes.size());
            curve.valuesPanel.refresh();
            curve.expand();
        }

        // Set directly rather than through setHandleEditing, so the panel's handle buttons are not
        // touched here.
        handleEditing = true;
        showPanel(curve, StringResources.getText("tools.CurveTool.9"));

        curve.resetPreview();
        attach(true);

        return true;
    }

    @Override
    public void commit()
    {
        // Returns when the tool is not running, so the handle panel is read only after start() has
        // built curve.
        if (!isRunning())
            return;

        if (isSimple())
        {
            document.setRange(curve.handlePanel.getFirstValue(), curve.handlePanel.getSecondValue());
        }
        super.commit();
    }

}
