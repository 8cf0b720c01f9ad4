package py3d.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.JTextPane;

import py3d.WorkspaceView;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.bridge.routing.TemplateListEditor;
import py3d.bridge.routing.ToolButton;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.editor.ShapeList;
import py3d.handle.Handle;
import py3d.toolpanels.TextToolPanel;
import py3d.ui.DockPanel;
import app.curve.Effect;
import app.curve.ImageItem;
import app.format.Point2;

/**
 * Text boxes on layer flag 2. Each box is an ImageItem whose corner handles carry its kind in ref1
 * and its corner (0 start, 1 end) in ref2. The text is typed into a pane inside the dock panel,
 * which is laid over the box.
 */
public class PlainTextTool extends ToolButton {
	private TextToolPanel textTool = null;
	private ShapeList menu = null;
	private ImageItem temp = null;
	private Handle startHandle = null;
	private Handle endHandle = null;
	private DockPanel dockPanel;
	private JTextPane textPane = new JTextPane();
	private JPanel contentPanel = new JPanel();
	/**
	 * The dock panel's control mode at start, given back to it in finish.
	 */
	private int savedControlMode;
	
	public PlainTextTool(){}
	
	public PlainTextTool(WorkspaceView view, DrawingEditor editor, Application app) {
		super("TextToolV4", 16, view, editor, app);		
	}
	
	@Override
	public void init(WorkspaceView view, DrawingEditor editor, Application app) {
		super.init(view, editor, app);
		setIconName(app.getPreferences().getImagePath("textTool.png"));
		setToolName("Text Tool");
		setToolTipText("Text tool.");
		setEnabled(true);
		dockPanel = view.getMiscPanel();
	}
	
	private void updateFont() {
		// Needs temp to be set. Every caller sets it first.
		textPane.setFont(temp.getFont());
	}
	
	private void startText(StageEvent re) {
		// Only the first corner is made. points[1] stays null until the next empty-ground click,
		// which marks the box as unfinished.
		temp = document.createTextItem(re.getCell());
		Handle handle = document.createHandle(re.getCell(), re
				.getScreenPoint());		
		handle.ref1 = temp.getKind();
		handle.ref2 = 0;
		// The item takes the handle's position so the corner and its handle agree.
		temp.setPoint(0, handle.getPosition(),	document.viewport);		
		startHandle = handle;
		updateFont();
		textPane.setText("");
	}

	private void hideEditor() {
		if (temp==null) return;
		document.clearVertices();
		dockPanel.setVisible(false);
		dockPanel.setLocation(-2000,-2000);
		startHandle = null;
		endHandle = null;
		temp = null;
	}
	
	private void loadTemplate(int kind) {
		// The open box is stored first, so text already typed is not carried into the box being
		// loaded.
		if (temp!=null) commitText();
		// get matching shape
		temp = (ImageItem)document.getEffectByKey(new Integer(kind).shortValue());
		// get endpoints
		for (int num=0; num<document.shapeCount(); num++) {
			Handle itex = document.getShape(num);
			// Any handle of this kind with ref2 other than 0 is taken as the end corner.
			if (itex.hasFlag(Handle.TYPE_SHAPE) && itex.ref1==kind) {
				if (itex.ref2==0)
					startHandle = itex;
				else
					endHandle = itex;
			}
		}
		textTool.setFramed(temp.framed);
		textTool.setTransparent(temp.transparent);
		textTool.setSerif(temp.serif);
		updateRoute(null);
		updateFont();
		
		textPane.setText(temp.getText());		
		positionEditor();
	}
	
	private void commitText() {
		if (temp==null) return;
		String s = textPane.getText();
		// Stored text always ends with CRLF; a missing terminator is appended once.
		if (!s.endsWith("\r\n")) s+="\r\n";
		temp.setText(s);		
		temp.framed = textTool.isFramed();
		temp.transparent = textTool.isTransparent();
		temp.serif = textTool.isSerif();
		temp = null;
		dockPanel.setVisible(false);
		dockPanel.setLocation(-2000,-2000);
	}

	/**
	 * Iterates backwards so removing a handle does not shift the indices still to be visited.
	 */
	private void removeCellsOf(int kind) {
		for (int j=document.shapeCount()-1; j>=0; j--) {
			Handle hit = document.getShape(j);
			if (hit.ref1 == kind) 
				document.removeHandle(hit);
		}
	}
	
	/**
	 * Re-tags the corner handles of every type-2 effect with its kind and corner index, so lookups
	 * by ref1/ref2 work after the tool starts.
	 */
	private void indexCells()
	{
		int sz = document.effectCount();
		for (int c=0; c<sz; c++)
		{
			Effect item = document.getPageItem(c);
			// Flag 2 is the same layer flag that start opens and unlocks.
			if (item.hasFlag(2)) {
				ImageItem unit = (ImageItem)item;
				for (int p=0; p<2; p++) {
					if (unit.points[p]!=null) {
						Handle found = document.findHandle(unit.points[p]);
						found.ref1 = item.getKind();
						found.ref2 = p;
					}
				}
			}				
		}		
	}
	
	private void deleteTemplate() {
		if (temp==null) return;
		// move the image from the document into the shape list
		menu.addEffect(temp);
		document.removeEffect(temp);
		// remove its handles
		removeCellsOf(temp.getKind());
		hideEditor();
	}
	
	// outline the text box; until the second corner exists the given point stands in for it
	private void updateRoute(Point2 corner) {
		if (temp==null) return;
		document.clearVertices();
		// corner is used only in this branch. Callers that pass null rely on the box already
		// having its second corner.
		if (temp.points[1]==null) {
			document.addVertex(temp.points[0]);
			document.addVertex(new Point2(temp.points[0].x, corner.y));
			document.addVertex(corner);
			document.addVertex(new Point2(corner.x, temp.points[0].y));
			document.addVertex(temp.points[0]);
		} else {
			document.addVertex(temp.points[0]);
			document.addVertex(new Point2(temp.points[0].x, temp.points[1].y));
			document.addVertex(temp.points[1]);
			document.addVertex(new Point2(temp.points[1].x, temp.points[0].y));
			document.addVertex(temp.points[0]);
		}
	}
	
	/**
	 * Both handles must be set; the editor sits just inside the box's top-left corner, offset 4
	 * right and 18 down.
	 */
	private void positionEditor() {
		int x = Math.min(startHandle.getCenter().x, endHandle.getCenter().x);
		int y = Math.min(startHandle.getCenter().y, endHandle.getCenter().y);
		dockPanel.setLocation(x+4,y+18);
		// The width is the x distance less 1. Centres at x 100 and x 200 give a width of 99.
		dockPanel.setSize(Math.abs(endHandle.getCenter().x-startHandle.getCenter().x-1),Math.abs(endHandle.getCenter().y-startHandle.getCenter().y));
		dockPanel.setVisible(true);
		textPane.requestFocus();
	}
	
	/**
	 * Shifts a box by (-1.5, 1.5) while its start corner sits near an existing start handle of
	 * flag 1, rescanning after each shift so a new position is rechecked against every handle.
	 */
	private ImageItem avoidOverlap(ImageItem item) {
		boolean redo = false;
		Point2 start = item.points[0];

		for (int j=0; j<document.shapeCount(); j++) {
			Handle hit = document.getShape(j);
			if (hit.isNear(start) && hit.getFlags() == Handle.TYPE_SHAPE && hit.ref2==0) {
				// conflict, reposition slightly
				item.points[0] = item.points[0].translate(-1.5f, 1.5f);
				item.points[1] = item.points[1].translate(-1.5f, 1.5f);
				item.applyTo(document.viewport);
				redo = true;				
			}
		}
		if (redo) return avoidOverlap(item);
		return item;
	}
	
	private void placeTemplate(ImageItem template) {
		// instance template to temp
		temp = document.addItem(avoidOverlap(new ImageItem(template)));
		// add points with refs
		startHandle = document.findHandle(temp.points[0]);
		startHandle.ref1 = temp.getKind();
		startHandle.ref2 = 0;
		temp.setPoint(0, startHandle.getPosition(),	document.viewport);
		endHandle = document.findHandle(temp.points[1]);
		endHandle.ref1 = temp.getKind();
		endHandle.ref2 = 1;
		temp.setPoint(1, endHandle.getPosition(), document.viewport);
		// size editor
		updateFont();
		textPane.setText(template.getText());		
		positionEditor();
	}
	
	/**
	 * A point hits a box only when it lies between its start and end centres; this assumes the
	 * start corner is the top-left, which onDragEnd enforces by swapping coordinates.
	 */
	private Handle findCellAt(Point p) {
		// enumerate handles for refs
		for (int j=0; j<document.shapeCount(); j++) {
			Handle start = document.getShape(j);
			// Each start handle is paired with the end handle of the same ref1. The first box in
			// handle order that holds the point is returned.
			if (start.ref2==0) {
				for (int i=0; i<document.shapeCount(); i++) {
					Handle end = document.getShape(i);
					if (end.ref2==1 && end.ref1==start.ref1) {
						// check whether the point lies inside the box
						Point min = start.getCenter();
						Point max = end.getCenter();
						if (p.x >= min.x && p.x <= max.x
								&& p.y >= min.y && p.y <= max.y)
						return start;
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public void drawGuides(SelectionEvent g) {
		if (isRunning()) {
			g.getGraphics().setColor(Color.red);
			if (temp!=null) temp.paint(g.getGraphics(), document.viewport);
		}
	}	
	
	@Override
	public void onDragStart(StageEvent re) {
		super.onDragStart(re);
		if (re.isConsumed()) return;

		// A press inside a box replaces whatever handle the press found with that box's start
		// handle. A drag that follows then moves the start corner.
		Handle sel2 = findCellAt(re.getMousePoint());
		boolean hitTemplate = sel2 != null;
		if (hitTemplate) {
			currentObject = sel2;
		}
		if (!hasCurrentObject() && !hitTemplate) {
			// Clicking empty space commits a finished box; an unfinished one takes this click as
			// its second corner.
			if ((temp!=null) && (temp.points[1]!=null)) {
				commitText();
			}
			
			if (temp==null) {
				startText(re);
			} else {
				if (temp.points[1]==null) {
					Handle handle = document.createHandle(re.getCell(), re
							.getScreenPoint());			
					handle.ref1 = temp.getKind();
					handle.ref2 = 1;
					temp.setPoint(1, handle.getPosition(), document.viewport);		
					endHandle = handle;
					positionEditor();
				}
			}
		} else {
			// Clicking the box already being edited does nothing; any other box is committed and
			// loaded.
			if (temp!=null) {
				// An int ref1 is compared with a short kind, so the kind's value is compared
				// directly.
				if (temp.getKind() == currentObject.ref1) {
					return;
				}
			} 					
			loadTemplate(currentObject.ref1);						
		}
	}	
	
	public void onMouseMoved(StageEvent re) {
		if (temp==null) return;
		if (temp.points[1]==null)
			updateRoute(re.getCell());
	}
	
	@Override
	public void onDragMove(StageEvent re) {
		super.onDragMove(re);
		if (hasCurrentObject()) {
			// ref2 picks which corner follows the cursor; moving the start corner also moves the
			// end corner by the same delta, keeping the size.
			temp.setPoint(currentObject.ref2, re.getCell(), document.viewport);
			if (currentObject.ref2==0) {
				Point2 delta = currentObject.getLastMove();
				if (temp.points[1]!=null) {
					temp.points[1].x += delta.x;
					temp.points[1].y += delta.y;
				}
				// The end handle moves by the same delta as points[1], so handle and corner stay
				// together.
				endHandle.addPoint(delta);
			}
			updateRoute(re.getCell());
			positionEditor();
		}
	}
	
	@Override
	public void onDragEnd(StageEvent re) {
		if (temp!=null && temp.points[1]!=null) {
			// Normalises the corners so the start handle holds the minimum x and y and the end
			// handle the maximum.
			Point2 min = startHandle.getPosition();
			Point2 max = endHandle.getPosition();
			// For example, a start at (5,2) and an end at (1,7) become a start at (1,2) and an end
			// at (5,7).
			startHandle.setPosition(new Point2(Math.min(min.x,max.x),Math.min(min.y,max.y)));
			endHandle.setPosition(new Point2(Math.max(min.x,max.x),Math.max(min.y,max.y)));
			startHandle.ref2 = 0;
			endHandle.ref2 = 1;
			temp.setPoint(0, startHandle, document.viewport);
			temp.setPoint(1, endHandle, document.viewport);
			updateRoute(null);
		}
		super.onDragEnd(re);
	}
	
	@Override
	public void onViewChanged(ViewChangeEvent e) {
		super.onViewChanged(e);
		// Any view change cancels the tool rather than moving the open editor.
		cancel();
	}
	
	@Override
	public void onAction(ControlEvent cmd) {
		super.onAction(cmd);
		// Template and list commands run without an active box; the remaining ones need one.
		if (cmd.getName() == "Use Template") {
			placeTemplate((ImageItem) cmd.getPayload());
		}
		if (cmd.getName() == "Edit Template List") {
			if (temp!=null) {
				// The open box's text is stored and then the same box is loaded again, so the list
				// editor gets the box with its stored text.
				short kind = temp.getKind();
				commitText();
				loadTemplate(kind);
			}
			new TemplateListEditor(panel.getHost(), controller, temp)
					.setVisible(true);
			textTool.refreshTemplates();
		}
		if (temp==null) return;
		if (cmd.getName() == "Delete") {
			deleteTemplate();
			document.refreshViews();
		}
		if (cmd.getName() == "Serif") {
			updateFont();
		}
		if (cmd.getName() == "Font Up") {
			// Font size is clamped to 9..32.
			temp.fontSize = Math.min(temp.fontSize+1,32);
			updateFont();
		}
		if (cmd.getName() == "Font Down") {
			temp.fontSize = Math.max(temp.fontSize-1,9);
			updateFont();
		}
	}
	
	@Override
	public boolean start() {
		if (!super.start()) return false;
		
		textTool = new TextToolPanel(panel);
		document.setAllSelected(true);
		document.setEditable(true);
		document.setSnapEnabled(true);
		// The text layer is unlocked while the tool runs. finish locks it again.
		document.beginLayer(currentPosition, 2);
		document.setLayerLocked(currentPosition, 2, false);
		
		indexCells();
		temp = null;
		
		menu = new ShapeList(document);

		contentPanel.setLayout(new BorderLayout());
		contentPanel.setBackground(Color.white);
		contentPanel.add(textPane, BorderLayout.CENTER);
		// The panel's previous control mode is saved here and restored in finish.
		savedControlMode = dockPanel.getControlMode();
		dockPanel.setVisible(false);
		// Hidden panels are also parked far off screen at (-2000, -2000).
		dockPanel.setLocation(-2000,-2000);
		// The control area is set to size 0 while the text pane fills the dock panel.
		dockPanel.setControlSize(0);
		dockPanel.setCenterContent(contentPanel);
		showPanel(textTool, "Text Tool Control Panel");
		attach(false);
		
		return true;
	}	
	
	@Override
	public void finish() {
		// The layer is locked again before the panels are put back.
		document.setLayerLocked(currentPosition, 2, true);
		hidePanel();
		dockPanel.setVisible(false);
		dockPanel.setLocation(-2000,-2000);
		dockPanel.setControlSize(savedControlMode);
		dockPanel.setCenterContent(null);
		super.finish();
	}
	
	@Override
	public void commit() {
		if (!isRunning())
			return;
		// A box without its second corner was never finished and is removed.
		if (temp!=null && temp.points[1]==null) deleteTemplate();
		// Pending text is stored before the layer is committed and its shapes replaced by the
		// shape list.
		commitText();
		document.beginLayer(currentPosition, 2);
		document.endLayer(currentPosition);		
		super.commit();
	}	
}
