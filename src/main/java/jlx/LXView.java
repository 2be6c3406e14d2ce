package jlx;

import ALVIDOR.XMLObject;

import gnu.jpdf.PDFGraphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class LXView extends JPanel
						implements Scrollable, CaretListener, LXPrintableView
{
	JLXFrame _frame;
	LXSelectionManager _selectionmanager;

	LXViewMouseInputListener _listener;
	boolean _drawmarquee;
	Rectangle _marqueerect = new Rectangle();
	int next_click_sets = CLICK_SETS_NOTHING;
	boolean _drawselection = true;
	boolean _paintingPDF = false;
	boolean _begin_editing_on_mouseup;
	boolean _reshapepaths = false;
	float _zoom = 1.0f;
	/**
	 * These static drag fields are shared by every LXView instance.
	 */
	static boolean _mousedragged;
	static Point2D.Float _draganchor = new Point2D.Float();
	static int _dragstate;

	// this switch allows us to ignore position updates temporarily if they're ever too fast
	// or scrollpanes allows us to update them for real.
	static boolean _allow_position_updates = true;

	Point2D _last_mouse_move;
	long _last_zoom_time;

	// Scrolling
	Dimension _mysize = new Dimension(new Dimension(500, 800)); // should never be empty -- but let's start med.
	boolean _set_scroll_on_layout = false;
	double _pscrollx, _pscrolly;

	float _lastclickx, _lastclicky; // most recently clicked point

	// Editing
	static Color LIGHT_BLUE = new Color(0.5f, 0.5f, 1.0f, 0.5f);
	LXJTextField _fieldeditor = new LXJTextField();
	LXShape _editingfield = null;

	public static final int CLICK_SETS_NOTHING = 0;
	public static final int CLICK_SETS_ORIGIN = 1;
	public static final int CLICK_SETS_MODEL_LOCATION = 2;
	public static final int CLICK_SETS_MAP_POINT = 3;
	public static final int CLICK_SETS_FOCUS_POINT = 4;

	public LXView(JLXFrame f)
	{
		// No layout manager and double buffering. The field editor is positioned by hand.
		super(null, true);

		setLayout(null);

		_frame = f;
		_selectionmanager = new LXSelectionManager(this);
		_listener = new LXViewMouseInputListener(this);
		addMouseListener(_listener);
		addMouseMotionListener(_listener);
		addMouseWheelListener(_listener);
		addKeyListener(new LXViewKeyListener(this));

		// We add the text field editor to the LXView already so we can draw it
		// whenever we get a caretupdate event; if we have to always send the event
		// to the document's view in order to repaint then it's too slow.
		// And we can't manage the text editor directly -- something else eats those events.

		// Note that this will appear even before a document is created because we need it.
		add(_fieldeditor);
		_fieldeditor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				editingFieldActionPerformed();
			}
		});
		_fieldeditor.setVisible(false);
	}

	public JLXFrame frame() { return(_frame); }
	public LXSelectionManager selectionManager() { return(_selectionmanager); }
	public LXDocument document() { return(frame().document()); }

	public boolean isSectionView() { return(false); }

	public LXViewSettingsModel lxviewSettings()
	{
		// With no layer, or no settings on it, a new default object is returned. Changes made to
		// it are not kept.
		if (currentLayer() != null)
		{
			LXViewSettingsModel vsm = currentLayer().lxviewSettings();
			if (vsm != null) return(vsm);
		}
		return(new LXViewSettingsModel());
	}

	// Layer selection
	public LXLayer currentLayer() { return(layerSelectionProvider().currentLayer()); }
	public LXLayer layerForActions() { return(document().layers().currentLayer()); }
	public LXLayerSelectionProvider layerSelectionProvider() { return(document().layers()); }
	public Vector<LXShape> selectableObjects() { return(document().layers().selectableObjects()); }

	public boolean allowPositionUpdates() { return(_allow_position_updates); }
	public void setAllowPositionUpdates(boolean allow) { _allow_position_updates = allow; }

	public boolean shouldDrawMarquee() { return(_drawmarquee); }
	public void setShouldDrawMarquee(boolean sd)
	{
		_drawmarquee = sd;
		// Turning the marquee off repaints its area to erase it.
		if (!sd) repaintMarquee();
	}

	public void repaintMarquee()
	{
		Rectangle rr = new Rectangle(_marqueerect);
		// Grown by one pixel on each side to cover the stroke.
		rr.grow(1, 1);	// allow for the stroke
		repaint(rr);
	}

	public LXViewMouseInputListener viewMouseListener() { return(_listener); }

	public void updateMarquee(float x, float y)
	{
		// Repaints both the old rectangle here and the new one at the end.
		repaintMarquee();
		// Orders the anchor and the current point, so the rectangle never has a negative width or
		// height, whichever way the user drags.
		float ax = (float) dragAnchor().getX(), ay = (float) dragAnchor().getY();
		float bx = Math.max(ax, x), by = Math.max(ay, y);
		ax = Math.min(ax, x); ay = Math.min(ay, y);
		_marqueerect.setRect(ax, ay, bx - ax, by - ay);

		// Assume that this is a risky operation where the user wants to select stuff that's inside here.
		Enumeration<LXShape> en = selectableObjects().elements();
		while (en.hasMoreElements())
		{
			LXShape cs = en.nextElement();
			selectionManager().setShapeSelection(cs, cs.includesRectangle(_marqueerect));
		}
		repaintMarquee();
	}

	public boolean shouldBeginEditingOnMouseUp() { return(_begin_editing_on_mouseup); }
	public void setBeginEditingOnMouseUp(boolean be) { _begin_editing_on_mouseup = be; }

	public boolean shouldPaintSelection()
	{
		// The selection is hidden while a shape is being dragged.
		if (!_drawselection || _listener.dragShape() != null) return(false);
		return(true);
	}

	public void setShouldPaintSelection(boolean sp) { _drawselection = sp; }
	public void setPaintingPDF(boolean p) { _paintingPDF = p; }

	void paintGrid(Graphics g, Rectangle inRect, float spacing, float offsetx, float offsety)
	{
		GeneralPath gp = new GeneralPath();

		double cmin = inRect.getX();
		double cmax = cmin + inRect.getWidth();

		// The maximum number of points that we will generate is
		// the clip bounds divided by the line spacing (plus the line
		// width) -- at least for Java 2D.		
		int now = (int) Math.ceil((cmin - offsetx) / spacing);
		int end = (int) Math.floor((cmax - offsetx) / spacing);

		// cmin and cmax are reused. Vertical lines span the clip's height, and horizontal lines
		// its width.
		cmin = inRect.getY();
		cmax = cmin + inRect.getHeight();
		float f;

		for (; now <= end; ++now)
		{
			f = (now * spacing) + offsetx;
			gp.moveTo(f, (float) cmin);
			gp.lineTo(f, (float) cmax);
		}

		now = (int) Math.ceil((cmin - offsety) / spacing);
		end = (int) Math.floor((cmax - offsety) / spacing);

		cmin = inRect.getX();
		cmax = cmin + inRect.getWidth();

		for (; now <= end; ++now)
		{
			f = (now * spacing) + offsety;
			gp.moveTo((float) cmin, f);
			gp.lineTo((float) cmax, f);
		}

		g.setColor(LIGHT_BLUE);
		((Graphics2D) g).setStroke(new BasicStroke(0.25f));
		((Graphics2D) g).draw(gp);

		// The origin axes are drawn thicker and span the whole world, not just the clip.
		LXDocumentWorldSpace world = document().world();
		((Graphics2D) g).setStroke(new BasicStroke(1.5f));
		((Graphics2D) g).draw(new Line2D.Float(0, world.originY(), world.getWidth(), world.originY()));
		((Graphics2D) g).draw(new Line2D.Float(world.originX(), 0, world.originX(), world.getHeight()));
	}

	public float snapX(float x)
	{
		float rx = x;

		if (lxviewSettings().snapToGrid())
		{
			LXDocumentWorldSpace world = document().world();
			float spacing = world.spacing() * 0.5f;
			// gx is how far the origin sits off a multiple of half the grid spacing. Snapped
			// values are a multiple of that step plus gx. For example, spacing 20 gives step 10,
			// and origin 23 gives gx = 3. Then x = 47 rounds to 50 and becomes 53.
			float gx = world.originX() - (Math.round(world.originX() / spacing) * spacing);
			rx = (Math.round(rx / spacing) * spacing) + gx;
		}

		return(rx);
	}

	public float snapY(float y)
	{
		float ry = y;
		if (lxviewSettings().snapToGrid())
		{
			LXDocumentWorldSpace world = document().world();
			float spacing = world.spacing() * 0.5f;
			float gy = world.originY() - (Math.round(world.originY() / spacing) * spacing);
			ry = (Math.round(ry / spacing) * spacing) + gy;
		}
		return(ry);
	}

	public void setLastClick(float lcx, float lcy)
	{

		_lastclickx = lcx; _lastclicky = lcy;
	}

	public void setShowToolTipCoordinates(boolean show)
	{
		if (show)
			setToolTipText(" "); // it must be non-null for this to work
		else
			setToolTipText(null);

		lxviewSettings().setShowToolTipCoordinates(show);
	}

	public boolean showingToolTipCoords() { return(lxviewSettings().showingToolTipCoords()); }

	public boolean reshapePaths() { return(_reshapepaths); }
	public void setReshapePaths(boolean m) { _reshapepaths = m; }

	public void toggleReshapePaths()
	{
		// Repainting before and after the toggle covers the selection drawn in both modes.
		selectionManager().repaintSelection();
		_reshapepaths = !_reshapepaths;
		selectionManager().repaintSelection();
	}

	public int nextClickSets() { return(next_click_sets); }
	public boolean nextClickMode() { if (next_click_sets > 0) { return(true); } return(false); }
	public void setNextClickSets(int ncs)
	{
		next_click_sets = ncs;

		// Every click mode uses tool index 5. setCursorForTool gives a crosshair for any index
		// above 0.
		if (nextClickMode()) setCursorForTool(5);
		else setCursorForTool(frame().toolbar().currentTool());
		frame().inspector().setupForSingleClickMode(next_click_sets);
	}

	public void toggleNextClickSetsOrigin()
	{
		// Resets the selection first, because the manipulators are left in a confused state
		// otherwise.
		selectionManager().resetSelection();	// after we end it, the manipulators are around & messed up.
		if (next_click_sets == CLICK_SETS_ORIGIN) setNextClickSets(CLICK_SETS_NOTHING);
		else setNextClickSets(CLICK_SETS_ORIGIN);
	}

	public void toggleNextClickSetsFocus()
	{
		if (next_click_sets == CLICK_SETS_FOCUS_POINT) setNextClickSets(CLICK_SETS_NOTHING);
		else setNextClickSets(CLICK_SETS_FOCUS_POINT);
	}

	public void setPointFromClick(float x, float y)
	{
		if (next_click_sets == CLICK_SETS_ORIGIN)
		{
			LXDocumentWorldSpace world = document().world();
			world.setOriginX(x);
			world.setOriginY(y);

			// Make sure the inspector gets updated
			frame().inspector().documentChange();

			frame().updateWithWorld();
			repaint();
		}

		else if (next_click_sets == CLICK_SETS_MAP_POINT)
		{
			String xstr = Float.toString(x);
			String ystr = Float.toString(y);
			selectionManager().mapPositionsToClick(xstr, ystr);
		}

		else if (next_click_sets == CLICK_SETS_FOCUS_POINT)
		{
			String xstr = Float.toString(x);
			String ystr = Float.toString(y);
			selectionManager().mapFocusToClick(xstr, ystr);
		}
	}

	// ===========================================================================================
	// Scrolling stuff

	public Dimension getPreferredSize() { return(_mysize); }
	public Dimension getMinimumSize() { return(_mysize); }
	public Dimension getMaximumSize() { return(_mysize); }

	public int printableWidth()
	{
		// Rounded up, so a fractional edge is not cut off. For example, 333 at zoom 1.5 gives 500.
		return((int) Math.ceil(document().world().getWidth() * zoom()));
	}

	public int printableHeight()
	{
		return((int) Math.ceil(document().world().getHeight() * zoom()));
	}

	public Dimension getPreferredScrollableViewportSize()
	{
		return(_mysize);
	}

	/**
	  * The document Scrollable interface is a bit strange; it appears they don't actually handle
	  * trying to scroll the view while we drag outside of it.  But fortunately, we're not
	  * going through this interface to do that anyway.
	 **/
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// The grid spacing is truncated to an int, so a spacing below 1 gives 0.
		if (document() != null) return((int) document().world().spacing());

		return(18);
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// A block scroll moves by one visible page.
		if (orientation == SwingConstants.VERTICAL)
			return((int) visibleRect.getHeight());

		return((int) visibleRect.getWidth());
	}

	// if we do the following we never show the scroll bar, so let's turn them off
	public boolean getScrollableTracksViewportWidth() { return(false); }
	public boolean getScrollableTracksViewportHeight() { return(false); }

	public void setMySize(Dimension s) {
		_mysize = s;
	}

	public void updateSizeForDocument()
	{
		if (document() != null)
		{
			setMySize(GraphicUtil.scaleDimension(document().world().size(), _zoom));
		}
		else
		{
			setMySize(new Dimension(500, 800));
		}
	}

	// Zooming

	public float zoom() { return(_zoom); }

	public void setZoom(float z)
	{
		JViewport viewport = frame().mainScrollPane().getViewport();
	
		Point sp = viewport.getViewPosition();
		Dimension es = viewport.getExtentSize();
		Dimension vs = getPreferredSize();
	
		// Records the centre of the visible area as a fraction of the current view size, so the
		// same spot can be found again after resizing. For example, view position 100, extent 400
		// and width 1000 give (100 + 200) / 1000 = 0.3.
		_pscrollx = ((sp.getX() + (es.getWidth() / 2)) / vs.getWidth());
		_pscrolly = ((sp.getY() + (es.getHeight() / 2)) / vs.getHeight());

		// Makes the next doLayout scroll to lastMouseMove(), so that must be non-null by then.
		_set_scroll_on_layout = true;
		_zoom = z;
	
		frame().updateMainViewSize();
		frame().updateMenusForZoom();
	}

	public void resetZoom()
	{
		_zoom = 1.0f;
		// Cancels any recentring still pending from setZoom.
		_set_scroll_on_layout = false;
		frame().mainScrollPane().getViewport().setViewPosition(new Point(0, 0));
		frame().updateMainViewSize();
	}

	public long lastZoomTime() { return(_last_zoom_time); }
	public void markLastZoomTime() { _last_zoom_time = System.currentTimeMillis(); }

	public boolean noRecentZoom()
	{
		// True once more than 500 ms have passed since markLastZoomTime, and also before any zoom,
		// since the time starts at 0.
		if (_last_zoom_time < (System.currentTimeMillis() - 500))
			return(true);
		return(false);
	}

	public Point2D lastMouseMove() { return(_last_mouse_move); }
	public void setLastMouseMove(Point2D pt) { _last_mouse_move = pt; }

	public void setLastMouseMoveToCenterOfPlot()
	{
		JViewport viewport = frame().mainScrollPane().getViewport();
	
		Dimension es = viewport.getExtentSize();
		Dimension vs = getPreferredSize();
	
		// Converts the fractions stored by setZoom back into pixels using the new preferred size.
		// For example, 0.3 of a width of 2000, less half an extent of 400, gives 400. Negative
		// results are clamped to 0.
		double cx = (_pscrollx * vs.getWidth()) - (es.getWidth() / 2);
		double cy = (_pscrolly * vs.getHeight()) - (es.getHeight() / 2);

		if (cx < 0) cx = 0;
		if (cy < 0) cy = 0;

		_last_mouse_move = new Point((int) cx, (int) cy);
	}

	public void doLayout()
	{
		super.doLayout();

		if (_set_scroll_on_layout)
		{
			// The flag is cleared before scrolling, so each setZoom recentres only once.
			_set_scroll_on_layout = false;
			Rectangle lastMouseRect = new Rectangle((int) lastMouseMove().getX(), (int) lastMouseMove().getY(), 1, 1);
			scrollToSelection(lastMouseRect);
		}
	}

	public void updateRulers(LXRuler horizontalRuler, LXRuler verticalRuler)
	{
		LXDocumentWorldSpace world = frame().world();
		float zoom = zoom();

		int divisions = 4;
		int increment = 4;

		String ru = world.rulerUnits();
		// Unit names must match exactly. Unknown units keep 4 divisions and increment 4.
		if (ru.equals("Inches"))
		{
			divisions = 4;
			increment = 4;
		}
		else if (ru.equals("Centimeters"))
		{
			divisions = 4;
			increment = 2;
		}else if (ru.equals("Scale Feet"))
		{
			divisions = 4;
			increment = 1;
			int dm = world.distanceMultiplierForRuler();
			// The distance multiplier is set only for scale units. Otherwise the ruler keeps
			// whatever value it already had.
			horizontalRuler.distance_multiplier = dm;
			verticalRuler.distance_multiplier = dm;
		}else if (ru.equals("Scale Meters"))
		{
			divisions = 4;
			increment = 4;
			int dm = world.distanceMultiplierForRuler();
			horizontalRuler.distance_multiplier = dm;
			verticalRuler.distance_multiplier = dm;
		}

		horizontalRuler.setupRulerUnits(world.spacing() * zoom, world.gridOffsetX() * zoom, world.originX() * zoom,
												divisions, increment);
		verticalRuler.setupRulerUnits(world.spacing() * zoom, world.gridOffsetY() * zoom, world.originY() * zoom,
												divisions, increment);
		horizontalRuler.setPreferredWidth((int) (world.getWidth() * zoom));
		verticalRuler.setPreferredHeight((int) (world.getHeight() * zoom));

		horizontalRuler.repaint();
		verticalRuler.repaint();
	}

	public void scrollToSelection(Rectangle drect)
	{
		Rectangle sr = drect;
		// A non-empty selection overrides drect. Its bounds are in world coordinates, so they are
		// scaled by the zoom before centring.
		if (selectionManager().selectionCount() > 0)
			sr = LXGroup.boundsFromObjects(selectionManager().selection());
		if (sr != null)
		{
			if (zoom() != 1.0) sr = GraphicUtil.scaleRectangle(sr, zoom());
			scrollToCenterPoint(GraphicUtil.centerOfRectangle(sr));
		}
	}

	/**
	  * Centers the view on the point by modifying the viewport's position directly.
	**/
	public void scrollToCenterPoint(Point2D sp)
	{
		JViewport viewport = frame().mainScrollPane().getViewport();
		Rectangle vpr = viewport.getViewRect();
		Dimension vps = viewport.getExtentSize();
		Point2D cvr = GraphicUtil.centerOfRectangle(vpr);
		double dx = sp.getX() - cvr.getX();
		double dy = sp.getY() - cvr.getY();

		Point vp = viewport.getViewPosition();

		// The new position is the old one shifted by the distance from the view centre to the
		// target, then kept within 0 and size minus extent.
		vp.x = (int) (vp.x + dx); vp.y = (int) (vp.y + dy);
		if (vp.x < 0) vp.x = 0;
		else if (vp.x > (_mysize.width - vps.width)) vp.x = _mysize.width - vps.width;
		if (vp.y < 0) vp.y = 0;
		else if (vp.y > (_mysize.height - vps.height)) vp.y = _mysize.height - vps.height;

		viewport.setViewPosition(vp);
	}

	public void zoomIn() { setZoom(2.0f * zoom()); }
	public void zoomOut() { setZoom(zoom() / 2.0f); }

	public void drawGridIfNeeded(Graphics g)
	{
		if (lxviewSettings().drawGrid())
		{
			LXDocumentWorldSpace world = document().world();

			Rectangle inRect = g.getClipBounds();
			// Only the clip's size is capped to the world, not its position.
			if (inRect.getWidth() > world.getWidth()) inRect.setSize((int) world.getWidth(), (int) inRect.getHeight());
			if (inRect.getHeight() > world.getHeight()) inRect.setSize((int) inRect.getWidth(), (int) world.getHeight());
			paintGrid(g, inRect, world.spacing(), world.gridOffsetX(), world.gridOffsetY());
		}
	}

	public void drawPointByPoint(Graphics g)
	{
		if (document().viewSettings().showPointByPoint())
		{
			float pd;
			// Samples every pd world units across the component's size. Only positive values are
			// drawn, rounded to whole numbers.
			if (document().world().usesMetricSystem()) pd = 28.35F;
			else pd = 27.0F;

			int n_opt = document().viewSettings().illuminationNormalOption();

			((Graphics2D) g).setFont(GraphicUtil.sansFontWithSize(9));

			g.setColor(Color.BLACK);
			for (float x = pd; x < getSize().width; x += pd)
			{
				for (float y = pd; y < getSize().height; y += pd)
				{
					float i = document().layers().illuminationAtPoint(x, y, n_opt);
					if (i > 0.0f)
					{
						String istr = Integer.toString(Math.round(i));
						g.drawString(istr, (int) x, (int) y);
					}
				}
			}
		}
	}

	/**
	  * Repaint rectangles are given in world coordinates, so they are scaled by the zoom.
	**/
	public void repaint(Rectangle r)
	{
		// Callers pass world rectangles, and they are scaled into pixels here.
		if (zoom() != 1.0f)
		{
			super.repaint(GraphicUtil.scaleRectangle(r, zoom()));
		}
		else
		{
			super.repaint(r);
		}
	}

	public void repaint(Rectangle2D r)
	{
		// Coordinates are truncated, so fractional edges are dropped. For example, x 10.7 becomes
		// 10.
		Rectangle rpr = new Rectangle((int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight());
		repaint(rpr);
	}

	public void paint(Graphics g)
	{
		LXDocument doc = document();

		// A repaint during PDF output would draw into the screen graphics, so it is reported.
		if (!(g instanceof PDFGraphics) && _paintingPDF)
		{
			System.out.println("WARNING painting while paintingPDF");
		}

		// The scaling for zooming is done here, once.
		AffineTransform savt = null;

		// The zoom is applied once here. Everything up to the restore below draws in world
		// coordinates.
		savt = ((Graphics2D) g).getTransform();

		if (zoom() != 1.0f)
		{
			AffineTransform at = AffineTransform.getScaleInstance(zoom(), zoom());
			((Graphics2D) g).transform(at);
		}

		// Draw the background
		if (doc != null)
		{
			LXDocumentWorldSpace world = doc.world();
			g.setColor(Color.white);
			g.fillRect(0, 0, (int) world.getWidth(), (int) world.getHeight());

			// After we draw the background, draw the layers.
			doc.layers().drawAll(g);
		}

		// Paint the selection and stuff on top, normally.
		// On this case we don't show the selection when we're dragging the mouse
		// this is much better than just erasing it after we've dragged it.
		if (shouldPaintSelection()) selectionManager().paintSelection(g, this);

		drawPointByPoint(g);

		// Draw a marquee where we drag a selection rectangle
		if (shouldDrawMarquee())
		{
			g.setColor(Color.gray);
			((Graphics2D) g).setStroke(new BasicStroke(1.f));
			((Graphics2D) g).draw(_marqueerect);
		}

		// Restored before the field editor is painted, because the editor's bounds are already in
		// zoomed pixels.
		if (zoom() != 1.0f) ((Graphics2D) g).setTransform(savt);

		// Draw the fieldeditor -- it's not given an opportunity to draw in the normal Swing manner.
		if (_editingfield != null && _editingfield instanceof LXTextField)
		{
			_fieldeditor.setZoom(zoom());	//so it can transform the undoInfo edit bounds
			// Clipping to the editor's bounds limits super.paint to the child editor and stops it
			// repainting the panel over the drawing.
			g.setClip(_fieldeditor.getBounds());
			super.paint(g);
		}
	}

	public LXShape shapeForCurrentTool()
	{
		LXLayer l = currentLayer();
		if (l != null && l.show())
		{
			LXShape ns = null;

			LXInspectorPanel clouseau = document().frame().inspector();
			switch(frame().toolbar().currentTool())
			{
				case 0:
					return(null);

				case 1:
					ns = new LXLight(l, clouseau);
					// HOWEVER, if we are in a section layer, we need to make a path
					if (l instanceof LXSectionLayer)
					{
						Vector<LXShape> nsv = new Vector<LXShape>();
						nsv.add(ns);
						LXPathShape ps = LXPathShape.pathShapeWithShapes(nsv);
						ns = ps;
					}
					break;

				case 2:
					// the path tool draws 2D objects, except when we are drawing 3d
					if (frame().shouldDraw3DObjects() && !(l instanceof LXSectionLayer))
						ns = new LXShape3d(l, clouseau);
					else ns = new LXShape(l, clouseau);
					break;

				case 3:
					ns = new LXOvalShape(l, clouseau);
					break;

				case 4:
					ns = new LXPosition(l, clouseau);
					break;

				case 5:
					// if it's a dimension line, we always want to draw a 2d one for now.
					if (clouseau.lineStyle() == LXShape.LXLineStyleDimension || clouseau.lineStyle() == LXShape.LXLineStyleDimensionArrows)
						ns = new LXDimensionLine(l, clouseau);
					else if (frame().shouldDraw3DObjects() && !(l instanceof LXSectionLayer))
						ns = new LXLine3d(l, clouseau);
					else ns = new LXLineShape(l, clouseau);
					break;

				case 6:
					ns = new LXCurveShape(l, clouseau);
					break;

				case 7:
					int textToolMode = frame().textToolMode();

					if (textToolMode == 1) ns = new LXTextArea(l, clouseau);

					else if (textToolMode == 2)
					{
						ns = new LXChannelTextField(l, clouseau);
					}

					else if (textToolMode == 3)
					{
						ns = new LXCircuitTextField(l, clouseau);
					}

					else ns = new LXTextField(l, clouseau);
					break;
			}

			// A compound edit is opened here, before the shape is added. Tool 0 returns before
			// this, so no edit is opened for it.
			selectionManager().beginCompoundEdit();
			selectionManager().addEdit(l.prepareLayerEdit());
			l.addObject(ns);
			return(ns);
		}
		return(null);
	}

	public void deleteSelection(LXTabContext context)
	{
		LXLayer l;
		if (context instanceof LXSectionController) l = context.layerForActions();
		else l = layerForActions();

		if (l != null)
		{
			selectionManager().addEdit(l.prepareLayerEdit());

			// Iterates over a copy, so removals cannot disturb the enumeration.
			Vector<LXShape> v = new Vector<LXShape>(selectionManager().selection());
			Enumeration<LXShape> en = v.elements();
			while (en.hasMoreElements())
			{
				LXShape ds = en.nextElement();
				// Locked shapes are never removed. Shapes from other layers are removed only if
				// their layer is selectable.
				if ((ds.layer() == l || ds.layer().selectable()) && !ds.locked())
				{
					ds.container().removeObject(ds);
				}
			}
		}
	}

	public void pasteObjectsFromXML(XMLObject xr)
	{
		if (xr != null)
		{
			selectionManager().deselectAllSendChange(true); // this has to change

			// Paste them on the lastmouse move point?
			Vector<LXShape> pv = objectsFromXML(xr, currentLayer());

			if (pv.size() > 0)
			{
				// Start the offset with the point clicked on by the user.
				// However, we want this to be in model coordinates, so we need
				// to add in the effect of the lxviewSettings()
				Enumeration<LXShape> en = pv.elements();

				float dx = 0; float dy = 0;

				// If we haven't clicked yet, see if we've clicked before (say for cut)
				if (_lastclickx < 0)
				{
					Point2D.Float moff = frame().inspector().multiOffset();
					dx = (float) moff.getX(); dy = (float) moff.getY();
				}
				else
				{
					Rectangle pr = LXGroup.boundsFromObjects(pv);
					Point2D cpr = GraphicUtil.centerOfRectangle(pr);
					// Centres the pasted group on the last click. For example, a click at (200,
					// 150) and a group centre of (50, 40) give an offset of (150, 110).
					dx = (float) (_lastclickx - cpr.getX()); dy = (float) (_lastclicky - cpr.getY());
				}

				while (en.hasMoreElements())
				{
					LXShape cs = en.nextElement();
					cs.offsetAbsoluteLocation(dx, dy, true);
				}

				// Now, do some sanity checking to make sure we've not placed the shapes outside the bounds of the world.
				Rectangle pr = LXGroup.boundsFromObjects(pv);
				Rectangle dr = document().world().rectangle();
				// Anything not wholly inside the world is moved to the world's centre. A group
				// larger than the world still overhangs.
				if (! dr.contains(pr))
				{
					Point2D cpt = GraphicUtil.centerOfRectangle(dr);
					Point2D pcpt = GraphicUtil.centerOfRectangle(pr);
					dx = (float) (cpt.getX() - pcpt.getX()); dy = (float) (cpt.getY() - pcpt.getY());

					// Move them again
					en = pv.elements();
					while (en.hasMoreElements())
					{
						LXShape cs = en.nextElement();
						cs.offsetAbsoluteLocation(dx, dy, true);
					}
				}

				// Provide undoInfo in order to remove them later
				selectionManager().addEdit(currentLayer().prepareLayerEdit());
				currentLayer().addObjects(pv, selectionManager()); // this will select them

				// Notify the shapes that they got pasted, so we reassociate
				en = pv.elements();
				while (en.hasMoreElements())
				{
					// Called only after the shapes are in the layer.
					LXShape cs = en.nextElement();
					cs.wasPasted();
				}

				document().frame().selectionChange(pv.size() > 0);
				repaint();
			}
		}
	}

	public static Vector<LXShape> objectsFromXML(XMLObject r, LXShapeContainer container)
	{
		Vector<LXShape> rv = new Vector<LXShape>();
		Vector<XMLObject> vx = r.query("<shapes><shape>");
		Enumeration<XMLObject> en = vx.elements();
		while (en.hasMoreElements())
		{
			XMLObject x = en.nextElement();
			LXShape ns = LXShape.shapeWithXMLObject(x, container);
			// Entries that yield no shape are skipped. No matching entries gives an empty vector.
			if (ns != null) rv.addElement(ns);
		}
		return(rv);
	}

	public void beginEditingTextField(LXShape tf)
	{
		if (tf instanceof LXTextArea) ((LXTextArea) tf).beginEditing();
		else
		{
			// The editor is placed in zoomed pixels, nudged 5 left and 3 up.
			int fex = (int) (tf.getX() * zoom() - 5.0f);
			int fey = (int) (tf.getY() * zoom() - 3.0f);

			_fieldeditor.setLocation(new Point(fex, fey));
			_fieldeditor.setSize(sizeOfEditingFieldForEditor(tf));

			_fieldeditor.setText(((LXEditableTextShape) tf).text());
			// Alignment 0, 1 and 2 map to left, right and center. Any other value keeps the
			// editor's previous alignment.
			switch (((LXEditableTextShape) tf).alignment())
			{
				case 0:
					_fieldeditor.setHorizontalAlignment(SwingConstants.LEFT);
					break;
				case 1:
					_fieldeditor.setHorizontalAlignment(SwingConstants.RIGHT);
					break;
				case 2:
					_fieldeditor.setHorizontalAlignment(SwingConstants.CENTER);
					break;
			}
	
			_fieldeditor.setShapeFont(((LXEditableTextShape) tf).font(), zoom()); 
			_fieldeditor.setVisible(true);

			// All text is selected so that typing replaces it.
			_fieldeditor.select(0, ((LXEditableTextShape) tf).text().length());
			_fieldeditor.requestFocusInWindow();	// hey! we need to be in focus to get edits
			// Paired with the removal in endEditing. Starting a second edit without ending the
			// first would register this listener twice.
			_fieldeditor.addCaretListener(this);
		}
		_editingfield = tf;
	}

	public void endEditing()
	{
		if (_editingfield != null)
		{
			if (_editingfield instanceof LXTextArea)		// we handle section text areas different.
			{
				((LXTextArea) _editingfield).endEditing();
			}
			else
			{
				// Hidden before reading the text. As the comment says, repainting here would keep
				// drawing it.
				_fieldeditor.setVisible(false);	// Don't repaint. If we repaint it will continue to be drawn
				_fieldeditor.removeCaretListener(this);
			
				// Supply undoInfo for the change
				LXSelectionProperty sp = new LXSelectionProperty("text", _fieldeditor.getText());
				LXSelectionPropertyEdit spe = new LXSelectionPropertyEdit(_editingfield, sp);
				_editingfield.setWithSelectionProperty(sp);
				selectionManager().addEdit(spe);
				// Closes the compound edit opened in shapeForCurrentTool, if one is still open.
				if (selectionManager().inCompoundEdit()) selectionManager().endCompoundEdit();
			}
	
			_editingfield = null;
			repaint();
		}
		else
		{
			// With no shape being edited, the inspector's own edit is ended instead.
			frame().inspector().endEditing();
		}
	}
	public LXShape editingField() { return(_editingfield); }

	public Dimension sizeOfEditingFieldForEditor(LXShape ef)
	{
		// Initial size is just a little wider than width or height
		int few = (int) ((ef.width() * zoom()) + 15.0f);
		int feh = (int) ((ef.height() * zoom()) + 12.0f);

		if (ef instanceof LXTextField)
		{
			// If we are a labeltextfield, see if the size the label and expand if
			// we need to.  FIXME If this happens as we type then this needs to
			// be made faster!
			Graphics g = frame().getGraphics();
			g.setFont(_fieldeditor.getFont());
			Rectangle2D r = LXTextField.getBoundsOfString(g, _fieldeditor.getEditingText());
			// Widened to the typed text plus 10 pixels when that is larger.
			int rw = ((int) r.getWidth()) + 10;
			if (rw > few) few = rw;

			// note that the rectangle _fieldeditor.getBound() should be the right size
		}

		// Otherwise continue with the bounds of the field itself, but be a little
		// wider to give us some space
		return(new Dimension(few, feh));
	}

	// Send events on to the editor -- we need to translate the point to coincide with
	// our scaling (through zooming) and then translate the sending component as well
	public void dispatchEventToEditor(MouseEvent e)
	{
		if (_editingfield instanceof LXTextArea)
		{
			Rectangle etbr = _fieldeditor.getBounds();
			// Converts to editor-local coordinates by dividing by the zoom and subtracting the
			// editor's origin. translatePoint takes deltas, so the current position is subtracted.
			float ptx = ((float) e.getX() / zoom()) - (float) etbr.getX();
			float pty = ((float) e.getY() / zoom()) - (float) etbr.getY();

			// divide by zoom to get the edit point -- but the event's already fixed that.
			e.translatePoint((int) (ptx - e.getX()), (int) (pty - e.getY()));
			e.setSource(_fieldeditor);
			_fieldeditor.dispatchEvent(e);
		}
		else	// LXJTextFields are now treated the same (it seems they already are)
		{
			Rectangle etbr = _fieldeditor.getBounds();
			float ptx = ((float) e.getX() / zoom()) - (float) etbr.getX();
			float pty = ((float) e.getY() / zoom()) - (float) etbr.getY();
			// For other fields the point is multiplied by the zoom.
			ptx = (float) e.getX() * zoom();
			pty = (float) e.getY() * zoom();
			e.translatePoint((int) (ptx - e.getX()), (int) (pty - e.getY()));
			e.setSource(_fieldeditor);
			_fieldeditor.dispatchEvent(e);
		}
	}

	// As we type, update the field text directly
	public void caretUpdate(CaretEvent e)
	{
		// We should force the change to be registered internally
		LXSelectionProperty sp = new LXSelectionProperty("text", _fieldeditor.getText());
		LXSelectionPropertyEdit spe = new LXSelectionPropertyEdit(_editingfield, sp);
		_editingfield.setWithSelectionProperty(sp);
		selectionManager().addEdit(spe);	// coalesce edits

		_fieldeditor.setSize(sizeOfEditingFieldForEditor(_editingfield));
	}

	public void editingFieldActionPerformed()
	{
		endEditing();
	}

	public BufferedImage bufferedImage()
	{
		// Type 1 is BufferedImage.TYPE_INT_RGB. The size includes the zoom, and paint applies the
		// zoom, so the drawing fills the image.
		BufferedImage bi = blankBufferedImage(1, true); // use zoom
		Graphics g = bi.getGraphics();

		g.setClip(0, 0, (int) _mysize.getWidth(), (int) _mysize.getHeight());
		// NOTE that paint() adjusts it by the magnification factor
		paint(g);
		return(bi);
	}

	public BufferedImage blankBufferedImage(int type, boolean useZoom)
	{
		float z = 1.0f;
		if (useZoom) z = zoom();
		int w = (int) (document().world().getWidth() * z);
		int h = (int) (document().world().getHeight() * z);
		BufferedImage bi = new BufferedImage(w, h, type);
		return(bi);
	}

	// Set the cursor for the current tool
	// FEEDBACK -- it would be nice for this to be indicated on context
	public void setCursorForTool(int toolindex)
	{
		// Only index 0 gives the default cursor. Every other tool gets a crosshair.
		if (toolindex > 0) setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		else setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	// Tool tip text, notice that it shows the tool tips in the spacing of the world coordinates
	public String getToolTipText(MouseEvent evt)
	{
		// Mouse positions are in zoomed pixels, so they are divided by the zoom to get world
		// coordinates.
		String xstr = document().world().stringFromX(evt.getX() / zoom());
		String ystr = document().world().stringFromY(evt.getY() / zoom());

		return(xstr + ", " + ystr);
	}	

	// We keep some state information to finalize operations where we needed to know if the
	// user had dragged
	public static boolean mouseWasDragged() { return(_mousedragged); }
	public static void setMouseWasDragged(boolean d) { _mousedragged = d; }
	public static Point2D.Float dragAnchor() { return(_draganchor); }
	public static void setDragAnchor(float x, float y) { _draganchor.setLocation(x, y); }
	public static void setDragAnchor(Point2D.Float pt) { _draganchor.setLocation(pt); }
	public static int dragState() { return(_dragstate); }
	public static void setDragState(int ds) { _dragstate = ds; }
}
