/*
 * Draws a board of performers on top of the base chart that ChartPanel renders, layering variation
 * curves, markers, labels, symbols and selection marks. Controller events and setters only set
 * repaintNeeded and call repaint. paint redraws the base when it is missing or dirty, rebuilds the
 * overlay in a second off-screen image when flagged, then copies that image to the screen. Normal
 * mode shows the current page, dots from the marked page, and a trail of the selected performer
 * between them. Any other mode draws page count at step frame, with depth. Each drawn performer's
 * writeLine is passed the optional writer.
 */
package app.board;

import app.axis.ChartPanel;
import app.axis.GridView;
import app.curve.Curve;
import app.curve.Drill;
import app.curve.Effect;
import app.curve.ItemList;
import app.curve.PageList;
import app.curve.PageListenerAdapter;
import app.curve.Performer;
import app.curve.Prop;
import app.curve.PropertyList;
import app.curve.SceneEvent;
import app.curve.SplineCurve;
import app.format.TypedProperties;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.io.BufferedWriter;
import java.io.IOException;

public class BoardView extends ChartPanel {

	/**
	 * Page drawn in normal mode; it is also the exclusive end of the selected performer's trail.
	 */
	private int currentIndex = 0;
	/**
	 * Page whose performers are drawn as secondary dots, and the first page of the trail.
	 */
	private int markedIndex = -1;
	/**
	 * Page drawn when mode is not MODE_NORMAL; writeStatus also reports it.
	 */
	private int count = 0;
	private int mode = MODE_NORMAL;
	private int extra = 0;
	public static final int MODE_NORMAL = 0;

	/**
	 * Set only by the two-argument constructor, yet every render reads pages, fonts and selection
	 * from it.
	 */
	private Drill controller;
	private java.awt.Graphics boardGraphics = null;
	/**
	 * Overlay image. renderBoard copies the base image into it, then draws performers over it, so
	 * earlier overlays are wiped.
	 */
	private java.awt.Image bufferImage = null;

	// used to keep track if actual repaint is needed or
	// can use buffered image
	private boolean repaintNeeded = true;

	private boolean showLabels = true;

	private boolean showMarkers = true;

	private boolean showVariations = true;

	private boolean showHints = true;

	private boolean showIndices = false;

	private boolean altColors = true;

	/**
	 * Diameter of the secondary dots. symbolRadius is half of it by integer division, so a size of
	 * 5 gives radius 2, which centres each dot on its point.
	 */
	private int symbolSize = 2;
	private int symbolRadius = 1;
	private Color secondaryColor = Color.blue;

	/**
	 * Playback step passed to the step-aware drawing calls; setPosition resets it to 0.
	 */
	private int frame = 0;
	/**
	 * Depth for playback; 1 or less falls back to the plain drawBoard.
	 */
	private int branchIndex = 0;
	private BufferedWriter writer = null;

	public BoardView() {
		super();
		try {
			initLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The previous writer is closed before it is replaced, so callers must stop using it. Passing
	 * null closes and detaches the current one.
	 */
	public void setWriter(BufferedWriter out) throws IOException {
		if (this.writer != null) {
			this.writer.close();
		}
		this.writer = out;
	}

	/**
	 * Any exception is printed and swallowed, so if loadCommands fails, the listener is never
	 * registered.
	 */
	public BoardView(GridView canvas, Drill controller) {
		super(canvas);
		this.controller = controller;
		try {
			initLayout();
			loadCommands(controller.getSettings());
			addControllerListener(controller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initLayout() throws Exception {
		setLayout(null);
	}

	/**
	 * get any labeling and drawing attributes saved in a set of commands (Page or
	 * Reel)
	 * 
	 * @param attr
	 */
	private void loadCommands(TypedProperties attr) {
		// symbolRadius is recomputed here so that dots stay centred after the size changes.
		symbolSize = attr.getInt("SECONDARY_SYMBOL_SIZE");
		secondaryColor = attr.getColor("SECONDARY_SYMBOL_COLOR");
		symbolRadius = symbolSize / 2;
	}

	private void addControllerListener(Drill controller) {
		// Each event either reloads symbol settings or schedules a render; none paints directly.
		controller.addListener(new PageListenerAdapter() {

			@Override
			public void onPageSelected(SceneEvent e) {
				loadCommands(e.getResource());
			}

			@Override
			public void onPageHidden(SceneEvent e) {
				// Re-renders only when the event's vertex index equals the current or marked
				// index.
				boolean b = e.getVertexIndex() == currentIndex | e.getVertexIndex() == markedIndex;
				if (b) {
					requestRender();
				}
			}

			@Override
			public void onPageMoved(SceneEvent e) {
				loadCommands(e.getScene().getGrid());
				requestRender();
			}

			@Override
			public void onPageInserted(SceneEvent e) {
				requestRender();
			}

			@Override
			public void onPageLocked(SceneEvent e) {
				// Locking matters only when variations are drawn.
				if (showVariations) {
					requestRender();
				}
			}

			@Override
			public void onPageOpened(SceneEvent e) {
				requestRender();
			}

		});
	}

	/**
	 * create a secondary buffer for repainting board features instead of repainting
	 * the whole board.
	 */
	private void createBoardBuffer() {
		// The image takes its size from the model's view size, so nothing is created until a model
		// exists.
		if (model == null) {
			return;
		}
		// Once created, the image keeps its size.
		if (bufferImage != null) {
			return; // already created
		}
		if (boardGraphics != null) {
			// throw away old buffer
			boardGraphics.dispose();
		}
		bufferImage = createImage(model.getViewSize().width, model.getViewSize().height);
		boardGraphics = bufferImage.getGraphics();
	}

	/**
	 * draw diagram arrows or other marks used to indicate markers
	 */
	private void drawMarkers(Graphics g, PageList scene) {
		if (!showMarkers) {
			return;
		}

		PropertyList pcl = scene.ensureAnnotations();
		if (pcl == null) {
			return;
		}
		int size = pcl.size();
		g.setColor(Color.black);
		// Annotations are looked up by keys 0 to size-1, and missing keys are skipped.
		for (int i = 0; i < size; i++) {
			Effect ann = pcl.findByKey(i);
			if (ann != null) {
				int code = ann.getFlags();
				// Only annotations flagged 2 or SplineCurve.defaultNumber count as markers.
				if (code == 2 | code == SplineCurve.defaultNumber) {
					ann.paint(g, model);
				}
			}
		}
	}

	/**
	 * draw movement markers for association with labels
	 */
	private void drawVariants(Graphics g, PageList scene) {
		if (!showVariations) {
			return;
		}

		PropertyList pcl = scene.ensureAnnotations();
		if (pcl == null) {
			return;
		}
		g.setColor(Color.black);
		int size = pcl.size();
		for (int i = 0; i < size; i++) {
			Effect ann = pcl.findByKey(i);
			// Props flagged 4 with weight below 2.0 go under the symbols. Heavier ones are left to
			// drawTopVariants so that they show on top.
			if (ann != null && ann.getFlags() == 4) {
				Prop rcd = (Prop) ann;
				if (rcd.points == null) {
					// Points are laid out for this model on first use and reused afterwards.
					rcd.applyTo(model);
				}
				if (rcd.weight < 2.0f) {
					ann.paintOnLayer(g, scene, model);
				}
			}
			// Curves flagged 8 are always drawn under the symbols, whatever their weight.
			if (ann != null && ann.getFlags() == 8) {
				Curve curve = (Curve) ann;
				if (curve.points == null) {
					curve.applyTo(model);
				}
				ann.paintOnLayer(g, scene, model);
			}
		}
	}

	private void drawTopVariants(Graphics g, PageList scene) {
		if (!showVariations) {
			return;
		}

		PropertyList pcl = scene.ensureAnnotations();
		if (pcl == null) {
			return;
		}
		g.setColor(Color.black);
		int size = pcl.size();
		for (int i = 0; i < size; i++) {
			Effect ann = pcl.findByKey(i);
			if (ann != null && ann.getFlags() == 4) {
				Prop rcd = (Prop) ann;
				if (rcd.points == null) {
					rcd.applyTo(model);
				}
				// Counterpart of drawVariants: only props with weight 2.0 or more are drawn, after
				// the symbols.
				if (rcd.weight >= 2.0f) {
					ann.paintOnLayer(g, scene, model);
				}
			}
		}
	}

	/**
	 * draw symbol colored orange to indicate selected performer
	 * 
	 * @param graphics
	 * @param performer
	 */
	private void drawHighlight(java.awt.Graphics graphics, Performer performer, int radius) {
		graphics.setColor(Color.orange);
		performer.drawCircle(graphics, model, radius);
	}

	private void drawHighlightAt(java.awt.Graphics graphics, Performer performer, int inc, int depth) {
		graphics.setColor(Color.orange);
		performer.drawCircleAt(graphics, model, inc, depth);
	}

	/**
	 * draw arrows marking performers with errors
	 * 
	 * @param graphics
	 * @param performer
	 */
	private void drawErrorMark(java.awt.Graphics graphics, Performer performer, int depth) {
		graphics.setColor(Color.red);
		performer.drawArrow(graphics, model, depth);
	}

	private void drawBoard(Graphics g, PageList scene, ItemList castList) {
		if (scene == null) {
			return;
		}

		// Layer order sets what covers what: light variants, then markers, labels at step 0,
		// symbols, and finally heavy variants.
		drawVariants(g, scene);
		drawMarkers(g, scene);

		int size = scene.size();
		if (showLabels && castList != null) {
			Performer performer;
			g.setFont(controller.labelFont);
			for (int i = 0; i < size; i++) {
				performer = scene.getItem(i);
				castList.paintItem(g, model, performer, 0, controller.labelBold);
			}
		}

		// set calculation base
		g.setFont(controller.symbolFont);
		FontMetrics fm = g.getFontMetrics();
		// Offsets centre the X on the point. With ascent 13, dy is 6, then 7 when the model is
		// inverted and 5 otherwise.
		int dx = (fm.stringWidth("X") / 2);

		// calculate for ascent plus symbol adjustment
		int dy = fm.getAscent() / 2;
		if (model.isInverted()) {
			dy++;
		} else {
			dy--;
		}

		char symbol[] = { 'X' };
		Performer performer;
		for (int i = 0; i < size; i++) {
			performer = scene.getItem(i);
			performer.writeLine(writer);

			// status indicators
			if (controller.isSelected(performer))
				drawHighlight(g, performer, 16);

			if (showIndices) {
				drawErrorMark(g, performer, 0);
			}

			// draw symbol
			performer.drawDiamond(g, model);
			// The colour is set after drawDiamond and before the label, so only the X takes the
			// scene colour.
			g.setColor(scene.getColor(performer));
			performer.drawLabel(g, model, dx, dy, symbol);
		}
		drawTopVariants(g, scene);
	}

	private void drawBoardWithDepth(Graphics g, PageList pager, int frame, int depth, ItemList castList) {
		if (pager == null) {
			return;
		}
		// if depth <= 1 dont draw depth
		if (depth <= 1) {
			// Depth 1 or less ignores frame entirely.
			drawBoard(g, pager, castList);
		} else {
			// Unlike drawBoard, this branch never draws markers.
			drawVariants(g, pager);

			// set calculation base
			g.setFont(controller.symbolFont);
			FontMetrics fm = g.getFontMetrics();
			int dx = (fm.stringWidth("X") / 2);

			// calculate for ascent plus symbol adjustment
			int dy = fm.getAscent() / 2;
			if (model.isInverted()) {
				dy++;
			} else {
				dy--;
			}

			int size = pager.size();
			Performer performer;
			if (showLabels && castList != null) {
				g.setFont(controller.labelFont);
				for (int i = 0; i < size; i++) {
					performer = pager.getItem(i);
					castList.paintItem(g, model, performer, frame, controller.labelBold);
				}
			}

			// The font is reset because the label loop switched to labelFont.
			g.setFont(controller.symbolFont);
			char symbol[] = { 'X' };
			for (int i = 0; i < size; i++) {
				performer = pager.getItem(i);
				performer.writeLine(writer);

				// status indicators
				if (controller.isSelected(performer))
					drawHighlightAt(g, performer, 20, frame);

				if (showIndices) {
					drawErrorMark(g, performer, frame);
				}

				// draw symbol
				performer.drawDiamond(g, model);

				// altColors picks the step-dependent colour; otherwise the page colour is used.
				if (altColors) {
					g.setColor(pager.getColorAt(performer, frame));
				} else {
					g.setColor(pager.getColor(performer));
				}

				performer.drawLabelAt(g, model, dx, dy, symbol, frame);

			}
			drawTopVariants(g, pager);
		}
	}

	private void drawDots(final Graphics graphic, final PageList scene) {
		if (scene == null) {
			return; // scene may not be loaded yet
		}

		Performer performer;
		graphic.setColor(secondaryColor);
		int size = scene.size();
		for (int i = 0; i < size; i++) {
			performer = scene.getItem(i);
			// Inactive performers get no dot.
			if (performer.isActive()) {
				if (controller.isSelected(performer)) {
					drawHighlight(graphic, performer, 12);
					// drawHighlight leaves orange set, so the dot colour must be restored.
					graphic.setColor(secondaryColor);
				}
				Point point = performer.getScreenPoint(model);
				graphic.fillOval(point.x - symbolRadius, point.y - symbolRadius, symbolSize, symbolSize);
			}
		}

	}

	private void drawMarkerRange(Graphics g, int start, int end) {
		// Both sides of | are evaluated; no trail is drawn without hints and a selection.
		if (!showHints | !controller.hasSelection()) {
			return;
		}

		short id = controller.getSelectedIndex();
		Performer performer;
		// Start is inclusive and end exclusive. Marked 3 and current 7 draw the pages 3 to 6, and
		// start >= end draws nothing.
		for (int index = start; index < end; index++) {
			PageList frame = controller.pageAt(index);
			// Pages the controller cannot supply, or pages without the selected id, are skipped.
			performer = frame == null ? null : frame.binarySearchByKey(id);
			if (performer != null) {
				Point point = performer.getScreenPoint(model);
				g.setColor(Color.orange);
				// Each trail point is a 4-pixel orange dot with a 2-pixel black core.
				g.fillOval(point.x - 2, point.y - 2, 4, 4);
				g.setColor(Color.black);
				g.fillOval(point.x - 1, point.y - 1, 2, 2);
			}
		}
	}

	private void writeStatus(BufferedWriter out) {
		if (out == null) {
			return;
		}
		try {
			out.write("Count=" + count);
			out.newLine();
			out.write("Frame=" + frame);
			out.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void renderBoard() {
		// Creation can still leave boardGraphics null when there is no model, and the cast to Graphics2D
		// below then fails on null.
		if (boardGraphics == null) {
			createBoardBuffer();
		}

		// redraw base buffer if necessary
		if (isDirty()) {
			// The base image is rebuilt before being copied, so the overlay never sits on stale
			// content.
			redraw();
		}
		if (getBuffer() != null) {
			boardGraphics.drawImage(getBuffer(), 0, 0, this);
		}

		// set render quality
		Graphics2D g2d = (Graphics2D) boardGraphics;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		// Normal mode draws the dots first, then the current page over them, then the trail on
		// top.
		if (mode == MODE_NORMAL) {
			drawDots(boardGraphics, controller.pageAt(markedIndex));
			
			drawBoard(boardGraphics, controller.pageAt(currentIndex), controller.getCastTable());
			drawMarkerRange(boardGraphics, markedIndex, currentIndex);
		} else {
			// Playback writes a status block before drawing, so it comes before that render's
			// per-performer lines.
			writeStatus(writer);
			drawBoardWithDepth(boardGraphics, controller.pageAt(count), frame, branchIndex, controller.getCastTable());
		}

		// Cleared so that later paints reuse bufferImage until requestRender or markDirty.
		repaintNeeded = false;
	}

	/**
	 * request render of board view - used by controller, other functions
	 */
	public void requestRender() {
		repaintNeeded = true;
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		// Both sides of | are evaluated; the base repaints only when it is missing or dirty.
		if (getBuffer() == null | isDirty()) {
			// model was modified (render required), redraw
			super.paint(g);
		}

		// The overlay is rebuilt if flagged, or if the base was dirty, since the overlay embeds
		// the base.
		if (repaintNeeded | isDirty()) {
			renderBoard();
		}

		g.drawImage(bufferImage, 0, 0, this);
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Playback draws the in-between steps of every page, so their points are laid out for
		// this view first; this also sets how many steps a count has.
		if (mode != MODE_NORMAL) {
			controller.addPageLayout(model);
		}
		requestRender();
	}

	public int getMode() {
		return mode;
	}

	public void setShowVariations(boolean b) {
		showVariations = b;
		requestRender();
	}

	public boolean getShowVariations() {
		return showVariations;
	}

	public void setShowIndices(boolean b) {
		showIndices = b;
		requestRender();
	}

	public void setShowLabels(boolean b) {
		showLabels = b;
		requestRender();
	}

	public void setShowMarkers(boolean b) {
		showMarkers = b;
		requestRender();
	}

	public void setShowHints(boolean b) {
		showHints = b;
		requestRender();
	}

	/**
	 * No render is requested, so the change appears at the next render.
	 */
	public void setAltColors(boolean b) {
		altColors = b;
	}

	public boolean getAltColors() {
		return altColors;
	}

	@Override
	public void markDirty() {
		// extend default behavior to buffered image
		super.markDirty();
		// Dirtying the base also flags the overlay, which embeds a copy of the base.
		requestRender();
	}

	public void setSymbolStyle(int size, java.awt.Color color) {
		// Re-renders only if size or colour actually changed; the radius is updated either way.
		boolean same = symbolSize == size && secondaryColor.equals(color);
		symbolSize = size;
		symbolRadius = symbolSize / 2;
		secondaryColor = color;
		if (!same)
			requestRender();
	}

	public void setPosition(int current, int marker, int extra) {
		currentIndex = current;
		markedIndex = marker;
		this.extra = extra;
		// A new position restarts playback at step 0 and depth 0.
		frame = 0;
		branchIndex = 0;
		requestRender();
	}

	/**
	 * Playback position, step and depth are set together with one render request.
	 */
	public void setCountAndFrame(int count, int frame, int depth) {
		this.count = count;
		this.frame = frame;
		this.branchIndex = depth;
		requestRender();
	}

}
