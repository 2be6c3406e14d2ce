/*
 * Displays and edits one section layer in its own scroll pane, with every length in section units
 * scaled by zoom(). The constructor links the view and the layer both ways: the layer is told its
 * view, and the layer resizes this view from setZoom. paint scales the Graphics once by the zoom,
 * so the grid, shapes, selection and marquee are all drawn in section units. It then restores the
 * transform before painting the field editor. Snapping, the grid lines and the ruler offsets all
 * measure from the section origin.
 */
package jlx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Shows a section layer: its own shapes plus the plan shapes projected into it. Selection,
 * hit testing, paste and delete act on the section layer; undo goes to the main view's stack.
 * Sizes, rulers, grid and snapping follow the section's size and origin, and zooming and
 * scrolling use the scroll pane this view sits in, not the main one.
 */
public class LXSectionView extends LXView {

	private static final long serialVersionUID = 1L;

	LXSectionLayer _slayer;

	public LXSectionView(JLXFrame f, LXSectionLayer sl) {
		super(f);
		_slayer = sl;
		// Set after super(f), so this assignment replaces the undo manager the inherited setup
		// gave this view's selection manager.
		selectionManager()._undomanager = f.mainView().selectionManager().undoManager();
		// Registers this view with the layer, so the layer can later resize it, as setZoom asks it
		// to.
		sl.setSectionView(this);
	}

	public LXSectionLayer sectionLayer() { return _slayer; }

	public boolean isSectionView() { return true; }
	public LXLayer currentLayer() { return sectionLayer(); }
	public LXLayer layerForActions() { return sectionLayer(); }
	public LXLayerSelectionProvider layerSelectionProvider() { return sectionLayer(); }
	/** Only the section's own shapes: plan shapes would be matched by their plan bounds. */
	public Vector<LXShape> selectableObjects() { return sectionLayer().objects(); }

	/**
	 * Rounds up so a fractional zoomed size is not cut off: width 301 at zoom 0.5 gives 150.5 and
	 * so 151.
	 */
	public int printableWidth() { return (int) Math.ceil(sectionLayer().sectionSize().width * zoom()); }
	public int printableHeight() { return (int) Math.ceil(sectionLayer().sectionSize().height * zoom()); }

	public BufferedImage blankBufferedImage(int type, boolean useZoom) {
		float z = useZoom ? zoom() : 1.0f;
		Dimension ss = sectionLayer().sectionSize();
		// The floor of 1 keeps BufferedImage from rejecting a zero size: width 1 at zoom 0.5
		// truncates to 0 and becomes 1. This truncates where printableWidth rounds up.
		return new BufferedImage(Math.max(1, (int) (ss.width * z)), Math.max(1, (int) (ss.height * z)), type);
	}

	/////////////////////////////////////////////////////////////////
	//	zoom and scrolling in the enclosing scroll pane

	JViewport viewport() {
		// Null when the view is not inside a viewport; callers check for it.
		return (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, this);
	}

	LXViewScrollPane scrollPane() {
		return (LXViewScrollPane) SwingUtilities.getAncestorOfClass(LXViewScrollPane.class, this);
	}

	public void updateScrollPaneRulers() {
		if (scrollPane() != null) scrollPane().updateRulers();
	}

	public void setZoom(float z) {
		// Stored before the resize and the ruler update, since updateRulers reads zoom().
		_zoom = z;
		sectionLayer().updateSectionViewSize(this);
		updateScrollPaneRulers();
		repaint();
	}

	public void resetZoom() {
		setZoom(1.0f);
		if (viewport() != null) viewport().setViewPosition(new Point(0, 0));
	}

	public void scrollToCenterPoint(Point2D sp) {
		JViewport viewport = viewport();
		if (viewport == null) return;
		Rectangle vpr = viewport.getViewRect();
		Dimension vps = viewport.getExtentSize();
		Point vp = viewport.getViewPosition();
		// Moves the view by the distance from the current view centre to sp, kept within 0 and the
		// view size minus the extent. Example: position 0, centre 200, sp.x 500, width 1000,
		// extent 400 gives min(300, 600) = 300. When the view is narrower than the extent, the
		// upper bound is negative and the result is 0.
		vp.x = (int) Math.max(0, Math.min(vp.x + sp.getX() - vpr.getCenterX(), _mysize.width - vps.width));
		vp.y = (int) Math.max(0, Math.min(vp.y + sp.getY() - vpr.getCenterY(), _mysize.height - vps.height));
		viewport.setViewPosition(vp);
	}

	/////////////////////////////////////////////////////////////////
	//	grid, snapping, rulers and coordinates relative to the section origin

	public float snapX(float x) { return snap(x, sectionLayer().originX()); }
	public float snapY(float y) { return snap(y, sectionLayer().originY()); }

	/**
	 * Snaps to half the grid spacing, shifted so that the origin lies on a snap point. With
	 * spacing 10 the step is 5; origin 12 gives g = 12 - 10 = 2, and v = 18 rounds to 20 and
	 * becomes 22.
	 */
	float snap(float v, float origin) {
		if (!lxviewSettings().snapToGrid()) return v;
		float spacing = document().world().spacing() * 0.5f;
		float g = origin - (Math.round(origin / spacing) * spacing);
		return (Math.round(v / spacing) * spacing) + g;
	}

	void drawSectionGrid(Graphics g, Dimension ss) {
		LXSectionLayer sl = sectionLayer();
		float sp = document().world().spacing();
		// A zero or negative spacing would never end the loops below.
		if (sp <= 0) return;
		GeneralPath gp = new GeneralPath();
		// Starts at the origin reduced modulo the spacing, so a line passes through the origin:
		// origin 25 with spacing 10 starts at 5, then 15, 25 and so on.
		for (float x = sl.originX() - (float) Math.floor(sl.originX() / sp) * sp; x <= ss.width; x += sp) {
			gp.moveTo(x, 0);
			gp.lineTo(x, ss.height);
		}
		for (float y = sl.originY() - (float) Math.floor(sl.originY() / sp) * sp; y <= ss.height; y += sp) {
			gp.moveTo(0, y);
			gp.lineTo(ss.width, y);
		}
		g.setColor(LIGHT_BLUE);
		((Graphics2D) g).setStroke(new BasicStroke(0.25f));
		((Graphics2D) g).draw(gp);
		// the plan origin and height zero are drawn heavier
		((Graphics2D) g).setStroke(new BasicStroke(1.5f));
		((Graphics2D) g).draw(new Line2D.Float(0, sl.originY(), ss.width, sl.originY()));
		((Graphics2D) g).draw(new Line2D.Float(sl.originX(), 0, sl.originX(), ss.height));
	}

	public void updateRulers(LXRuler horizontalRuler, LXRuler verticalRuler) {
		LXDocumentWorldSpace world = document().world();
		LXSectionLayer sl = sectionLayer();
		float zoom = zoom();
		float sp = world.spacing();
		int increment = 4;
		String ru = world.rulerUnits();
		if (ru.equals("Centimeters")) increment = 2;
		else if (ru.equals("Scale Feet")) increment = 1;
		if (ru.equals("Scale Feet") || ru.equals("Scale Meters")) {
			horizontalRuler.distance_multiplier = world.distanceMultiplierForRuler();
			verticalRuler.distance_multiplier = world.distanceMultiplierForRuler();
		}
		// Offset of the origin from the nearest grid multiple, as in snap but with full spacing.
		// It is multiplied by zoom below, because the rulers measure in screen pixels.
		float gx = sl.originX() - (Math.round(sl.originX() / sp) * sp);
		float gy = sl.originY() - (Math.round(sl.originY() / sp) * sp);
		// Only the horizontal ruler takes the layer's reversed flag.
		horizontalRuler.reversed = sl.isReversed();
		horizontalRuler.setupRulerUnits(sp * zoom, gx * zoom, sl.originX() * zoom, 4, increment);
		verticalRuler.setupRulerUnits(sp * zoom, gy * zoom, sl.originY() * zoom, 4, increment);
		horizontalRuler.setPreferredWidth((int) (sl.sectionSize().width * zoom));
		verticalRuler.setPreferredHeight((int) (sl.sectionSize().height * zoom));
		horizontalRuler.repaint();
		verticalRuler.repaint();
	}

	public String getToolTipText(MouseEvent evt) {
		// Mouse coordinates are zoomed pixels, so they are divided by zoom() before being
		// formatted in section units.
		return sectionLayer().stringFromX(evt.getX() / zoom()) + ", " + sectionLayer().stringFromY(evt.getY() / zoom());
	}

	/////////////////////////////////////////////////////////////////
	//	painting

	public void paint(Graphics g) {
		// Saved so the scale can be undone before the field editor is painted at its own component
		// bounds.
		AffineTransform savt = ((Graphics2D) g).getTransform();
		if (zoom() != 1.0f)
			((Graphics2D) g).transform(AffineTransform.getScaleInstance(zoom(), zoom()));

		LXDocument doc = document();
		if (doc != null) {
			Dimension ss = sectionLayer().sectionSize();
			g.setColor(Color.white);
			g.fillRect(0, 0, ss.width, ss.height);
			if (sectionLayer().showGrid()) drawSectionGrid(g, ss);
			doc.layers().drawAllInSection(g, sectionLayer());
		}

		// Drawn under the scale, so the selection and _marqueerect are in section units.
		if (shouldPaintSelection()) selectionManager().paintSelection(g, this);

		if (shouldDrawMarquee()) {
			g.setColor(Color.gray);
			((Graphics2D) g).setStroke(new BasicStroke(1.f));
			((Graphics2D) g).draw(_marqueerect);
		}

		// Only restored when a scale was applied above.
		if (zoom() != 1.0f) ((Graphics2D) g).setTransform(savt);

		// The field editor is a child component; it is painted here directly, since the
		// inherited paint would draw the plan.
		if (_editingfield != null && _editingfield instanceof LXTextField) {
			_fieldeditor.setZoom(zoom());
			Rectangle b = _fieldeditor.getBounds();
			// A child Graphics clipped and translated to the editor's bounds, so the editor paints
			// from its own origin; it is disposed right after.
			Graphics fg = g.create(b.x, b.y, b.width, b.height);
			_fieldeditor.paint(fg);
			fg.dispose();
		}
	}
}
