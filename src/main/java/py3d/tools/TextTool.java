/*
 * Lets the user draw rectangular text boxes on layer 2 of the current position and edit their text
 * in a pane docked over the box. The first press creates an item and its start handle, and a
 * second press places its end corner, while mouse moves draw a rubber outline up to the pointer.
 * Handles are tied to items by ref1 (the item kind) and ref2 (0 for the start corner, 1 for the
 * end), and hit testing and selection depend on these tags. currentItem, startHandle, endHandle
 * and the dock panel are shared by all handlers, and saveCurrent copies the pane text and panel
 * toggles back into the item. start() unlocks the layer, retags handles and hosts the pane.
 * commit() drops an unfinished item, saves and closes the layer, and finish() relocks the layer
 * and restores the dock.
 */
package py3d.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import py3d.app.Application;
import py3d.app.StringResources;
import app.curve.EffectList;
import app.curve.Effect;
import app.curve.ImageItem;
import app.curve.Property;
import app.format.Point2;
import py3d.WorkspaceView;
import py3d.bridge.routing.ToolButton;
import py3d.bridge.routing.TextTemplateEditor;
import py3d.bridge.routing.TemplateWorker;
import py3d.canvas.StageEvent;
import py3d.control.ControlEvent;
import py3d.anchor.ViewChangeEvent;
import py3d.editor.DrawingEditor;
import py3d.editor.SelectionEvent;
import py3d.editor.ShapeList;
import py3d.handle.Handle;
import py3d.toolpanels.TextToolPanel2;
import py3d.toolpanels.ToolPanel;
import py3d.ui.DockPanel;

public class TextTool extends ToolButton {

	private ToolPanel toolPanel = null;
	/**
	 * Collects deleted items; commit() hands it to the template worker when the position is 0.
	 */
	private ShapeList shapeList = null;

	private ImageItem currentItem = null;
	/**
	 * startHandle carries ref2 0 and endHandle ref2 1; both normally share the current item's kind
	 * in ref1.
	 */
	private Handle startHandle = null, endHandle = null;

	private DockPanel dockPanel;
	private JTextPane textPane = new JTextPane();
	private JPanel contentPanel = new JPanel();
	/**
	 * Saved in start() before the control size is set to 0, and restored in finish().
	 */
	private int savedControlMode;

    private TemplateWorker templateWorker;

	/**
	 * Constructor for TextTool.
	 */
	public TextTool() {
	}
	
	/**
	 * Constructor for TextTool.
	 */
	public TextTool(WorkspaceView view, DrawingEditor document, Application frame) {
		super("TextToolV5", 16, view, document, frame);
	}
	
    /** Sets the icon and texts of the tool and gets the dock panel and
     * the template worker.
     */
    @Override
    public void init(WorkspaceView view, DrawingEditor document, Application frame) {
        super.init(view, document, frame);
		setIconName(frame.getPreferences().getImagePath("textTool.png"));
        setToolName(StringResources.getText("tools.TextToolV5.2"));
		setToolTipText(StringResources.getText("tools.TextToolV5.3"));
		setEnabled(true);

		dockPanel = view.getMiscPanel();

        templateWorker = new TemplateWorker(view.getWindow(), document);
	}

	private void updateFont() {
		textPane.setFont(currentItem.getFont());
	}

	private void createItem(StageEvent e) {
		// The end corner stays null until a second press, which is what marks the item as
		// unfinished everywhere else.
		currentItem = document.createTextItem(e.getCell());
		Handle h = document.createHandle(e.getCell(), e.getScreenPoint());
		h.ref1 = currentItem.getKind();
		h.ref2 = 0;
		currentItem.setPoint(0, h.getPosition(), document.viewport);
		startHandle = h;
		updateFont();
		textPane.setText("");
	}

	private void clearCurrent() {
		if (currentItem == null)
			return;
		document.clearVertices();
		dockPanel.setVisible(false);
		dockPanel.setLocation(-2000, -2000);
		startHandle = null;
		endHandle = null;
		currentItem = null;
		updateAllButtons();
	}

	/**
	 * Any current item is saved first, then the start and end handles are found among shape
	 * handles whose ref1 equals the kind. The outline is drawn with a null point, so the item must
	 * already have both corners.
	 */
	private void selectItem(int imageKind) {
		if (currentItem != null)
			saveCurrent();
		currentItem = (ImageItem) document.getEffectByKey(new Integer(imageKind).shortValue());
		for (int i = 0 ; i < document.shapeCount() ; i++) {
			Handle h = document.getShape(i);
			if ((h.hasFlag(Handle.TYPE_SHAPE)) && (h.ref1 == imageKind)) {
				if (h.ref2 == 0)
					startHandle = h;
				else
					endHandle = h;
			}
		}
		toolPanel.setActive(currentItem.framed);
		toolPanel.setSelectable(currentItem.transparent);
		toolPanel.setEnabledState(currentItem.serif);
		toolPanel.setEnabledAt(false, 0);
		rebuildPath(null);
		updateFont();
    	textPane.setText(currentItem.getText());
		updateDockPosition();
		updateAllButtons();
	}

	private void saveCurrent() {
		if (currentItem == null)
			return;
    	try {
    		Document doc = this.textPane.getDocument();
    		// If reading the pane fails, the item keeps its old text but its toggles are still
    		// saved.
    		StringBuffer sb = new StringBuffer(doc.getText(0, doc.getLength()));
    		currentItem.setText(sb.toString());
    	} catch (BadLocationException ex) {
    	}
		currentItem.framed = toolPanel.isActive();
		currentItem.transparent = toolPanel.isSelectable();
		currentItem.serif = toolPanel.hasSelection();
		// Only the item is released; handles and outline stay, unlike clearCurrent.
		currentItem = null;
		dockPanel.setVisible(false);
		dockPanel.setLocation(-2000, -2000);
	}

	private void removeHandlesOf(int imageKind) {
		// Walks backwards so removing a handle does not shift the indices still to be visited.
		for (int i = document.shapeCount() - 1 ; i >= 0 ; i--) {
			Handle h = document.getShape(i);
			if (h.ref1 == imageKind)
				document.removeHandle(h);
		}
	}

    private void rebuildHandleIndex() {
        // For each effect with flag 2, the handles at its two corners are retagged with its kind
        // and corner index. Without this, findHandleAt and selectItem could not match existing
        // boxes after start().
        int n = document.effectCount();
        for (int i = 0 ; i < n ; i++) {
            Effect obj = document.getPageItem(i);
            if (obj.hasFlag(2)) {
                ImageItem item = (ImageItem) obj;
                for (int j = 0 ; j < 2 ; j++)
                    if (item.points[j] != null) {
                        Handle h = document.findHandle(item.points[j]);
                        h.ref1 = obj.getKind();
                        h.ref2 = j;
                    }
            }
        }
    }

	private void deleteCurrent() {
		if (currentItem == null)
			return;

        // At position 0, an item matching a template asks confirmReset and stores the answer in
        // transparent before deletion.
        if (currentPosition == 0 && templateWorker.hasMatch(currentItem))
            currentItem.transparent = templateWorker.confirmReset();

		// Recorded before removal so commit() can still pass the deleted item to the template
		// worker.
		shapeList.addEffect(currentItem);
		document.removeEffect(currentItem);
		removeHandlesOf(currentItem.getKind());
		clearCurrent();
	}
	
	private void rebuildPath(Point2 point) {
		if (currentItem == null)
			return;
		document.clearVertices();
		// Builds a closed five-vertex rectangle. While the end corner is missing, the pointer
		// point is the opposite corner, so a non-null point is needed. For example, start (0,0)
		// and pointer (10,5) give (0,0),(0,5),(10,5),(10,0),(0,0).
		if (currentItem.points[1] == null) {
			document.addVertex(currentItem.points[0]);
			document.addVertex(new Point2(currentItem.points[0].x, point.y));
			document.addVertex(point);
			document.addVertex(new Point2(point.x, currentItem.points[0].y));
			document.addVertex(currentItem.points[0]);
		} else {
			document.addVertex(currentItem.points[0]);
			document.addVertex(new Point2(currentItem.points[0].x, currentItem.points[1].y));
			document.addVertex(currentItem.points[1]);
			document.addVertex(new Point2(currentItem.points[1].x, currentItem.points[0].y));
			document.addVertex(currentItem.points[0]);
		}
	}

	private void updateDockPosition() {
		// Places the dock at the top-left of the two handle centres, offset by (4,18). For
		// example, centres (100,50) and (300,150) give location (104,68) and size (199,100). Both
		// handles must be set.
		int x = Math.min(startHandle.getCenter().x, endHandle.getCenter().x);
		int y = Math.min(startHandle.getCenter().y, endHandle.getCenter().y);
		dockPanel.setLocation(x + 4, y + 18);
		dockPanel.setSize(Math.abs(endHandle.getCenter().x - startHandle.getCenter().x - 1),
						  Math.abs(endHandle.getCenter().y - startHandle.getCenter().y));
		dockPanel.setVisible(true);
		this.textPane.requestFocus();
	}

	/**
	 * While any plain shape start handle lies near the item's start point, both corners shift by
	 * (-1.5, 1.5). The method then recurses until no such handle is near, so a pasted template
	 * does not sit exactly on an existing box. Both corners must be present.
	 */
	private ImageItem fitItem(ImageItem item) {
		boolean isNudged = false;
		Point2 p = item.points[0];
		for (int i = 0 ; i < document.shapeCount() ; i++) {
			Handle h = document.getShape(i);
			if (h.isNear(p) && (h.getFlags() == Handle.TYPE_SHAPE) && (h.ref2 == 0)) {
				item.points[0] = item.points[0].translate(-1.5f, 1.5f);
				item.points[1] = item.points[1].translate(-1.5f, 1.5f);
				item.applyTo(document.viewport);
				isNudged = true;
			}
		}
		return isNudged ? fitItem(item) : item;
	}

    private void useTemplate(ImageItem template) {
        if (currentItem != null && currentItem.points[1] != null) // finish the previous object first
            saveCurrent();
        // The template is copied and nudged before being added, so the original template is not
        // moved.
        this.currentItem = document.addItem(fitItem(new ImageItem(template)));
        Handle h = document.findHandle(currentItem.points[0]);
        h.ref1 = currentItem.getKind();
        h.ref2 = 0;
        currentItem.setPoint(0, h.getPosition(), document.viewport);
        startHandle = h;
        h = document.findHandle(currentItem.points[1]);
        h.ref1 = currentItem.getKind();
        h.ref2 = 1;
        currentItem.setPoint(1, h.getPosition(), document.viewport);
        endHandle = h;
        updateFont();
        // The template text is expanded for the current position before it is shown in the pane.
        String dateStr = templateWorker.expandTemplate(template.getText(), currentPosition);
        textPane.setText(dateStr);
        updateDockPosition();
        updateAllButtons();

        // At position 0, the answer to confirmApply is stored in the new item's transparent flag.
        if (currentPosition == 0)
            currentItem.transparent = templateWorker.confirmApply();
    }

    private Handle findHandleAt(Point p) {
        // Look at each start handle (ref2 = 0)
        for (int i = 0 ; i < document.shapeCount() ; i++) {
            Handle h1 = document.getShape(i);
            if (h1.ref2 != 0) // Looking for start handles
                continue;
            // For each, find the end handle (ref2 = 1) with the same ref1
            for (int j = 0 ; j < document.shapeCount() ; j++) {
                Handle h2 = document.getShape(j);
                if (h2.ref2 != 1 || h2.ref1 != h1.ref1) // Looking for end handles matching start
                    continue;
                // h1 and h2 match, test if p is between them
                Point p1 = h1.getCenter();
                Point p2 = h2.getCenter();
                // The containment test assumes the start centre is the minimum corner, which
                // onDragEnd keeps true. The first matching pair's start handle wins.
                if (p.x >= p1.x && p.x <= p2.x &&
                        p.y >=p1.y && p.y <= p2.y)
                    return h1;
            }
        }
        return null;
    }

    /**
     * Looks for the first date-time written as one or two digits, '/', a second '/' within 3
     * characters, ':' within 6 more, then AM or PM within 4. For "Hi 3/14/24 9:05 AM", it cuts
     * from the '3' through the colon plus five characters, giving "3/14/24 9:05 AM". Every copy of
     * that text is removed, and the caret goes to where it began.
     */
    private void stripDateTime() {
    	String s = textPane.getText();
    	int slash1 = s.indexOf('/');
    	if (slash1 < 1 | slash1 == -1)
    		return;
    	int slash2 = s.indexOf('/', slash1 + 1);
    	if (slash2 == -1 | slash2 > slash1 + 3)
    		return;
    	int colon = s.indexOf(':', slash2 + 1);
    	if (colon == -1 | colon > slash2 + 6)
    		return;
    	int ampm = s.indexOf("AM", colon);
    	if (ampm != -1) {
        	if (ampm > colon + 4)
        		return;
    	} else {
        	ampm = s.indexOf("PM", colon);
        	if (ampm == -1 | ampm > colon + 4)
        		return;
    	}
    	int startDate = slash1 - 1;
    	if (!Character.isDigit(s.charAt(startDate)))
    		return;
    	if (startDate > 0 && Character.isDigit(s.charAt(startDate - 1)))
    		startDate--;
    	String dateStr, s1;
    	dateStr = s.substring(startDate, colon + 6);
    	s1 = s.replace(dateStr, "");
        System.out.println("dateStr <" + dateStr + ">");
        System.out.println("s <" + s1 + ">");
        textPane.setText(s1);
        textPane.setCaretPosition(startDate);
    }

    private void importNotes(int index) {
        // Nothing is inserted when the position has no property or the value at index is null or
        // empty.
        Property property = document.getDrill().getPtab().findByValue(currentPosition);
        if (property == null)
            return;
        String s = property.getValue(index);
        if (s == null)
            return;
        if (s.length() == 0)
            return;
        try {
            Document doc = this.textPane.getDocument();
            StringBuffer sb = new StringBuffer(doc.getText(0, doc.getLength()));
            int pos = this.textPane.getCaretPosition();
            // Inserted at the caret, and the caret then moves past the inserted text.
            sb.insert(pos, s);
            textPane.setText(sb.toString());
            textPane.setCaretPosition(pos + s.length());
        } catch (BadLocationException ex) {
        }
    }

    private void importDateTime() {
        try {
        	// An earlier date-time is removed first, so repeated imports replace it instead of
        	// piling up, and the caret then sits at the removed spot.
        	stripDateTime();
            Document doc = this.textPane.getDocument();
            StringBuffer sb = new StringBuffer(doc.getText(0, doc.getLength()));
            int pos = this.textPane.getCaretPosition();
            String dateStr = templateWorker.currentDateTime();
            sb.insert(pos, dateStr);
            textPane.setText(sb.toString());
            textPane.setCaretPosition(pos + dateStr.length());
        } catch (BadLocationException ex) {
        }
    }

    private void updateButton(int index) {

        String key = null;
        Property property = document.getDrill().getPtab().findByValue(currentPosition);
        if (property != null)
            key = property.getValue(index);
        // A button is enabled only when a non-blank value exists for the current position and an
        // item is being edited.
        if (key == null)
            toolPanel.setEnabledAt(false, index);
        else
        	if (key.trim().length() == 0)
        		toolPanel.setEnabledAt(false, index);
        else
            if (currentItem == null)
            	toolPanel.setEnabledAt(false, index);
            else
                toolPanel.setEnabledAt(true, index);
    }

    private void updateAllButtons() {
        // Indices 0–5 match the panel's six import buttons and the index passed to importNotes.
        for (int index = 0 ; index < 6 ; index++)
            updateButton(index);
    }

	@Override
	public void drawGuides(SelectionEvent e) {
		if (!isRunning())
			return;
		e.getGraphics().setColor(Color.red);
		if (currentItem != null)
			currentItem.paint(e.getGraphics(), document.viewport);
	}
	
    @Override
    public void onDragStart(StageEvent e) {
        super.onDragStart(e);
        if (e.isConsumed()) return;

	    // Check if a corner or label was clicked. If not, create an item.
	    Handle h = findHandleAt(e.getMousePoint());
	    // A click on a box is ignored while the selected item's two handles belong to different
	    // items or its end handle is not placed yet.
	    if (startHandle != null && h != null && (endHandle == null || startHandle.ref1 != endHandle.ref1))
	    	return; // start and end handles belong to different items
		boolean foundCorner = h != null;
		if (foundCorner)
			currentObject = h;
		// No box or handle was hit. A finished item is saved first, then a new item is started or
		// the unfinished one gets its end corner.
		if (!hasCurrentObject() && !foundCorner) {
			// Save previous item if necessary.
			if (currentItem != null && currentItem.points[1] != null)
				saveCurrent();

	    	// Create new item if necessary.
			if (currentItem == null)
				createItem(e);
			else {
				if (currentItem.points[1] == null) {
					// The handle created at the press becomes the end corner, and the dock appears
					// once both corners exist.
					h = document.createHandle(e.getCell(), e.getScreenPoint());
					h.ref1 = currentItem.getKind();
					h.ref2 = 1;
					currentItem.setPoint(1, h.getPosition(), document.viewport);
					endHandle = h;
					updateDockPosition();
                    updateAllButtons();
				}
			}
	    } else {
	    	// Selects existing item.
	    	if (currentItem != null) {
	    		// Pressing inside the box of the item already being edited leaves it as it is.
	    		if (currentItem.getKind() == currentObject.ref1)
	    			return;
	    		selectItem(currentObject.ref1);
	    	} else {
	    		selectItem(currentObject.ref1);
	    	}
	    }
    }

    @Override
    public void onMouseMoved(StageEvent e) {
    	super.onMouseMoved(e);
    	if (currentItem != null)
    		if (currentItem.points[1] == null) // Draws the outline up to the pointer
    			rebuildPath(e.getCell());
    }

	@Override
	public void onDragMove(StageEvent e) {
		super.onDragMove(e);
		if (hasCurrentObject()) {
			// Rubberbanding
			currentItem.setPoint(currentObject.ref2, e.getCell(), document.viewport);
			if (currentObject.ref2 == 0) {
				Point2 d = currentObject.getLastMove();
		    	if (currentItem.points[1] != null) {
		    		currentItem.points[1].x += d.x;
		    		currentItem.points[1].y += d.y;
		    	}
		    	if (endHandle != null)
		    		endHandle.addPoint(d);
			}
			rebuildPath(e.getCell());
			updateDockPosition();
		}
	}

    @Override
    public void onDragEnd(StageEvent e) {
    	if (currentItem != null) {
    		if (currentItem.points[1] != null) { // Puts the minimum corner in the start handle
        		Point2 p1 = startHandle.getPosition();
        		Point2 p2 = endHandle.getPosition();
        		// Normalises the corners, so start (10,8) and end (2,3) become (2,3) and (10,8).
        		// findHandleAt depends on this order.
        		startHandle.setPosition(new Point2(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y)));
        		endHandle.setPosition(new Point2(Math.max(p1.x, p2.x), Math.max(p1.y, p2.y)));
        		startHandle.ref2 = 0;
        		endHandle.ref2 = 1;
        		currentItem.setPoint(0, startHandle, document.viewport);
        		currentItem.setPoint(1, endHandle, document.viewport);
        		rebuildPath(null);
    		}
    	}
    	super.onDragEnd(e);
    }
    
    @Override
    public void onViewChanged(ViewChangeEvent e) {
    	super.onViewChanged(e);
        // Any view change cancels the tool.
        cancel();
    }

	@Override
	public void handleAction(ControlEvent event) {
        super.handleAction(event);

        // Create an item from a template
        if (event.getName() == "Use Template")
            useTemplate((ImageItem) event.getPayload());
        
        // Open the text template editor
        if (event.getName() == "Edit Template List") {
            if (currentItem != null) {
                // Saving and reselecting by kind pushes the pane text and toggles into the item
                // before the editor receives it.
                short kind = currentItem.getKind();
                saveCurrent();
                selectItem(kind);
            }
            TextTemplateEditor dialog = new TextTemplateEditor(controller, currentItem);
            dialog.setVisible(true);
            if (dialog.isEdited()) {
            	// Edited template text is expanded for the current position and replaces the pane
            	// text.
            	String dateStr = templateWorker.expandTemplate(dialog.getTemplateText(), currentPosition);
            	textPane.setText(dateStr);
            }
            toolPanel.clear();
        }

		// The remaining actions need an item being edited.
		if (currentItem == null)
			return;

		if (event.getName() == "Delete") {
			deleteCurrent();
			document.refreshViews();
		}

		if (event.getName() == "Serif") {
			currentItem.serif = toolPanel.hasSelection();
    		updateFont();
		}

		if (event.getName() == "Font Up") {
			// Font size is clamped to 4..32; Font Up at 32 stays at 32.
			currentItem.fontSize = Math.min(currentItem.fontSize + 1, 32);
    		updateFont();
		}

		if (event.getName() == "Font Down") {
			currentItem.fontSize = Math.max(currentItem.fontSize - 1, 4);
    		updateFont();
		}

		if (event.getName() == "Import Notes")
			importNotes(event.getIndex());
		
		if (event.getName() == "Import DateTime")
			importDateTime();

    }

    private void clearTransparency() {
        // Every flag-2 item on the page starts the session with transparent cleared.
        for (Effect obj : (Iterable<Effect>) document.getPageItems()) {
            if (obj.hasFlag(2)) {
                ImageItem item = (ImageItem) obj;
                item.transparent = false;
            }
        }
    }
    
	@Override
	public boolean start() {

		if (!super.start())
			return false;
        
        toolPanel = new TextToolPanel2(panel);
		document.setAllSelected(true);
		document.setEditable(true);
		document.setSnapEnabled(true);
		// The layer is opened and unlocked, and handle tags are rebuilt before any click can rely
		// on them.
		document.beginLayer(currentPosition, 2);
		clearTransparency();
		document.setLayerLocked(currentPosition, 2, false);
        rebuildHandleIndex();
		currentItem = null;
		shapeList = new ShapeList(document);

		contentPanel.setLayout(new BorderLayout());
		contentPanel.setBackground(Color.white);
		contentPanel.add(textPane, BorderLayout.CENTER);
		// The dock's control mode is kept so finish() can restore it after this tool sets it to 0.
		savedControlMode = dockPanel.getControlMode();
		dockPanel.setVisible(false);
		dockPanel.setLocation(-2000, -2000);
		dockPanel.setControlSize(0);

		dockPanel.setCenterContent(contentPanel);
		startHandle = null;
		endHandle = null;
		updateAllButtons();
        showPanel(toolPanel, StringResources.getText("tools.TextToolV5.24"));

		attach(false);
		return true;
	}

	@Override
	public void finish() {
		// Relocks the layer that start() unlocked.
		document.setLayerLocked(currentPosition, 2, true);
		hidePanel();
		dockPanel.setVisible(false);
		dockPanel.setLocation(-2000, -2000);
		dockPanel.setControlSize(savedControlMode);
		dockPanel.setCenterContent(null);
		super.finish();
	}

	@Override
	public void commit() {
		if (!isRunning())
			return;
		// An item without its second corner was never finished and is removed.
		if (currentItem != null && currentItem.points[1] == null) {
			document.removeEffect(currentItem);
			removeHandlesOf(currentItem.getKind());
			clearCurrent();
		}
		// After an unfinished item is removed, clearCurrent has nulled it, so this save does
		// nothing.
		saveCurrent();
		document.beginLayer(currentPosition, 2);
		document.endLayer(currentPosition);

        // Only at position 0 does the template worker get a copy of the page items and the deleted
        // items.
        if (currentPosition == 0) {
        	templateWorker.applyAll((EffectList) document.getPageItems().clone());
        	templateWorker.applyToAll(shapeList);
        }

        super.commit();
	}

}
