package jlx;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Enumeration;

/**
 * The front or side section of a plot: a 2-D elevation that shows plan x (front) or flipped plan
 * y (side) horizontally against height z. It holds its own 2-D shapes, and plan shapes are
 * projected into it through convertPoint. Section coordinates are 1:1 with plan units: the plan
 * origin sits at view x = originX() and z = 0 at view y = originY(). findSectionSize moves that
 * origin, and the layer's own shapes with it, so everything lies at non-negative view coordinates.
 */
public class LXSectionLayer extends LXLayer implements LXLayerSelectionProvider {

	public static final int SECTION_STYLE_PLOT_LOCATIONS = 0;
	public static final int SECTION_STYLE_PLAN_SYMBOLS = 1;
	/** Blank space kept around the section's contents, in points. */
	public static final int SECTION_MARGIN = 36;

	boolean _front;
	boolean _reversed = false;
	boolean _shownames = false;
	int _style = SECTION_STYLE_PLOT_LOCATIONS;
	boolean _rulers = false;
	boolean _grid = false;
	/**
	 * Origin in view coordinates, updated by findSectionSize and scaled with the document.
	 */
	float _ox = 0, _oy = 0;
	/**
	 * Placeholder size until findSectionSize runs.
	 */
	Dimension _size = new Dimension(500, 400);

	LXSectionFrame _sframe = null;
	LXSectionView _sview = null;

	public LXSectionLayer(LXLayerManager lm, boolean front) {
		super(lm);
		_front = front;
		setName(front ? "Front Section" : "Side Section");
	}

	/**
	 * The shapes are loaded by LXLayer before the section keys are read, so they are placed
	 * with the saved origin and need no conversion.
	 */
	public LXSectionLayer(XMLObject r, LXLayerManager lm) {
		super(r, lm);
		XMLObject x = r.queryOne("<layer><front>");
		// A missing front key loads as a side section.
		_front = (x != null) && x.getBooleanData();
		x = r.queryOne("<layer><reversed>");
		// Each missing key below keeps its default.
		if (x != null) _reversed = x.getBooleanData();
		x = r.queryOne("<layer><show_names>");
		if (x != null) _shownames = x.getBooleanData();
		x = r.queryOne("<layer><section_style>");
		// Any value other than SECTION_STYLE_PLAN_SYMBOLS behaves as plot locations.
		if (x != null) _style = x.getIntData();
		x = r.queryOne("<layer><rulers>");
		if (x != null) _rulers = x.getBooleanData();
		x = r.queryOne("<layer><grid>");
		if (x != null) _grid = x.getBooleanData();
		x = r.queryOne("<layer><origin_x>");
		if (x != null) _ox = x.getFloatData();
		x = r.queryOne("<layer><origin_y>");
		if (x != null) _oy = x.getFloatData();
	}

	@Override
	public XMLObject xmlobject() {
		XMLObject root = super.xmlobject();
		root.addChild("front", isFront());
		root.addChild("reversed", isReversed());
		root.addChild("show_names", showNames());
		root.addChild("section_style", _style);
		root.addChild("rulers", showRulers());
		root.addChild("grid", showGrid());
		root.addChild("origin_x", _ox);
		root.addChild("origin_y", _oy);
		return root;
	}

	/////////////////////////////////////////////////////////////////
	//	settings

	public boolean isFront() { return _front; }

	public boolean isReversed() { return _reversed; }
	public void setIsReversed(boolean r) { _reversed = r; }

	public boolean showNames() { return _shownames; }
	public void setShowNames(boolean s) { _shownames = s; }

	public boolean usePlanSymbols() { return _style == SECTION_STYLE_PLAN_SYMBOLS; }
	public void setStyleToUsePlanSymbols() { _style = SECTION_STYLE_PLAN_SYMBOLS; }
	public void setStyleToPlotLocations() { _style = SECTION_STYLE_PLOT_LOCATIONS; }

	public boolean showRulers() { return _rulers; }
	public void setShowRulers(boolean s) { _rulers = s; }

	public boolean showGrid() { return _grid; }
	public void setShowGrid(boolean s) { _grid = s; }

	public float originX() { return _ox; }
	public float originY() { return _oy; }
	public Dimension sectionSize() { return _size; }

	/////////////////////////////////////////////////////////////////
	//	frame and view

	public LXSectionFrame sectionFrame() { return _sframe; }

	/**
	 * Clearing the frame also forgets the frame's view, unless a tab has taken over since.
	 */
	public void setSectionFrame(LXSectionFrame f) {
		if (f == null && _sframe != null && _sview == _sframe.sectionView())
			_sview = null;
		_sframe = f;
	}

	/** The view showing this section, in a frame or a tab; null when none is open. */
	public LXSectionView sectionView() { return _sview; }
	public void setSectionView(LXSectionView v) { _sview = v; }

	/**
	 * Shapes of this layer repaint and edit through the section view. With no section open the
	 * main view stands in, so edits replayed from the shared undo stack still find a selection
	 * manager.
	 */
	@Override
	public LXView view() {
		if (_sview != null) return _sview;
		return owner().view();
	}

	public void closeSectionFrame() {
		if (sectionFrame() != null) sectionFrame().doClose();
	}

	public void repaintSectionFrame() {
		if (sectionView() != null) sectionView().repaint();
	}

	public void reload() {
		findSectionSize(false);
		if (sectionView() != null) {
			sectionView().updateScrollPaneRulers();
			sectionView().repaint();
		}
	}

	/**
	 * Sizes the section to the projected plan shapes, the plan's width or depth between the
	 * document's minimum section bottom and top, and the layer's own shapes, plus a margin. Unless
	 * keepOrigin is set, the origin (and with it the layer's own shapes) moves so the extent
	 * starts at the margin.
	 */
	public void findSectionSize(boolean keepOrigin) {
		LXDocumentWorldSpace world = document().world();
		// Front sections span the plan's width and side sections its depth.
		float across = isFront() ? world.getWidth() : world.getHeight();
		// The extent always covers the whole plan across and the document's minimum height range,
		// even with no shapes.
		Rectangle r = GraphicUtil.rectangleFromTwoPoints(convertPoint(new Point2D.Float(0, world.minSectionTop())),
				convertPoint(new Point2D.Float(across, world.minSectionBottom())));
		Enumeration<LXLayer> en = owner().layers().elements();
		while (en.hasMoreElements()) {
			LXLayer cl = en.nextElement();
			// Hidden layers do not affect the section's size.
			if (cl.show()) {
				Rectangle cr = LXGroup.boundsFromObjectsUsingSectionLayer(cl.objects(), this);
				if (cr != null) r = GraphicUtil.combineRectangles(r, cr);
			}
		}
		if (objects().size() > 0)
			r = GraphicUtil.combineRectangles(r, LXGroup.boundsFromObjects(objects()));
		if (!keepOrigin) {
			// An extent starting at x = -100 gives dx = 136, putting its left edge at the margin.
			int dx = SECTION_MARGIN - r.x, dy = SECTION_MARGIN - r.y;
			if (dx != 0 || dy != 0) {
				_ox += dx;
				_oy += dy;
				// Own shapes are stored in view coordinates, so they move with the origin;
				// projected shapes follow it through convertPoint.
				offsetAll(dx, dy);
				r.translate(dx, dy);
			}
		}
		// When the origin is kept, a negative start is measured from 0; e.g. a 400×200 extent at
		// (36, 36) gives 472×272.
		_size = new Dimension(Math.max(r.x, 0) + r.width + SECTION_MARGIN, Math.max(r.y, 0) + r.height + SECTION_MARGIN);
		if (sectionView() != null) updateSectionViewSize(sectionView());
	}

	public void updateSectionViewSize(LXSectionView v) {
		// The view's pixel size is the section size times the zoom.
		v.setMySize(GraphicUtil.scaleDimension(sectionSize(), v.zoom()));
		v.revalidate();
	}

	@Override
	public void scalarChanged(double ratio) {
		super.scalarChanged(ratio);
		// The origin is scaled by the same ratio so it keeps its place relative to the scaled
		// contents.
		_ox = (float) (_ox * ratio);
		_oy = (float) (_oy * ratio);
	}

	/////////////////////////////////////////////////////////////////
	//	coordinates

	/**
	 * Maps (horizontal plan coordinate, height z) to view coordinates. The horizontal value is x
	 * for the front section and the already flipped y for the side section.
	 */
	public Point2D.Float convertPoint(Point2D.Float hz) {
		LXDocumentWorldSpace world = document().world();
		// The side section's horizontal value is a flipped y, so the plan origin is flipped to
		// match.
		float planO = isFront() ? world.originX() : world.flipYIfNeeded(world.originY());
		float d = hz.x - planO;
		// Reversed mirrors around the origin, and height grows upward: with _ox 100, d 20 gives
		// 120 (80 reversed); with _oy 300, z 50 gives 250.
		return new Point2D.Float(isReversed() ? _ox - d : _ox + d, _oy - hz.y);
	}

	/** As convertPoint, but a side section's horizontal value is a raw plan y. */
	public Point2D.Float convertPointFlippingXIfNeeded(Point2D.Float hz) {
		if (isFront()) return convertPoint(hz);
		return convertPoint(new Point2D.Float(flipIfNeeded(hz.x), hz.y));
	}

	public String stringFromX(float x) {
		LXDocumentWorldSpace world = document().world();
		return isReversed() ? world.reverseStringFromX(x, _ox) : world.stringFromX(x, _ox);
	}

	public String stringFromY(float y) {
		return document().world().stringFromY(y, _oy);
	}

	public float xFromString(String s) {
		float x = document().world().xFromString(s, _ox);
		// Undoes the mirror around the origin: with _ox 100, a parsed 120 gives 80.
		return isReversed() ? (2 * _ox) - x : x;
	}

	public float yFromString(String s) {
		return document().world().yFromString(s, _oy);
	}

	/////////////////////////////////////////////////////////////////
	//	LXLayerSelectionProvider

	public LXLayer currentLayer() { return this; }

	/**
	 * The section's own shapes are hit first, then the projected plan shapes.
	 */
	@Override
	public LXShape objectAtPoint(float x, float y, boolean alt) {
		LXShape s = super.objectAtPoint(x, y, alt);
		// Falls back to a search through the owner, using this section's projection.
		if (s == null) s = owner().objectAtPoint(x, y, alt, this);
		return s;
	}
}
