/*
 * Models a cubic Bézier curve shape that adds two control points to the start and end points
 * inherited from the line shape. The setControl methods repaint, move the point and rebuild the
 * GeneralPath through createPath. The replaceControl methods only swap the object and leave the
 * rebuild to their caller. Offsetting, rotating, mirroring and scaling apply the same change to
 * all four points. Handles 1 to 4 map to start, control one, control two and end for drawing,
 * dragging and editing.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/***************************************************
*                  CURVE SHAPE                     *
***************************************************/
public class LXCurveShape extends LXLineShape
{
	/**
	 * First control point, which shapes the curve leaving start. controlOne() returns this live
	 * object, so transformCoordinatesByScaleAndTranslate changes it in place.
	 */
	Point2D.Float _controlOne = new Point2D.Float(0.0f, 0.0f);
	/**
	 * Second control point, which shapes the curve arriving at end. It also sets the direction of
	 * the end arrowhead unless it sits exactly on end.
	 */
	Point2D.Float _controlTwo = new Point2D.Float(0.0f, 0.0f);

public LXCurveShape(LXShapeContainer cont) {
    super(cont);
}

public LXCurveShape(LXShapeContainer cont, LXInspectorPanel clouseau) {
    super(cont, clouseau);
}

/** xmlobject to shape */
public LXCurveShape(XMLObject obj, LXShapeContainer cont) {
	// The superclass constructor runs first, so layer() and the start and end points exist before
	// the control points are read here.
	super(obj, cont);

	// The saved lock state is put back at the end, so a locked shape is still locked after
	// loading.
	boolean savelocked = locked();
	setLocked(false);	// don't want any reposition stuff while loading

	// A control point is set only when both its x and its y children exist; otherwise it keeps its
	// initial (0,0). The y value passes through the same flipIfNeeded call that xmlobject uses
	// when saving.
	XMLObject x = obj.queryOne("<shape><conex>");
	if (x != null) {
		float fx = x.getFloatData();
		x = obj.queryOne("<shape><coney>");
		if (x != null)
			setControlOne(fx, layer().flipIfNeeded(x.getFloatData()));
	}
	x = obj.queryOne("<shape><ctwox>");
	if (x != null) {
		float fx = x.getFloatData();
		x = obj.queryOne("<shape><ctwoy>");
		if (x != null)
			setControlTwo(fx, layer().flipIfNeeded(x.getFloatData()));
	}
	setLocked(savelocked);
}

/**
  Return xml data, including both control points.
  */
public XMLObject xmlobject() {
    XMLObject obj = super.xmlobject();
	// These tag names must match the ones the XML constructor reads back.
	obj.addChild("conex", (float)controlOne().getX());
	obj.addChild("coney", layer().flipIfNeeded((float)controlOne().getY()));
	obj.addChild("ctwox", (float)controlTwo().getX());
	obj.addChild("ctwoy", layer().flipIfNeeded((float)controlTwo().getY()));
    return obj;
}

    //////////////////////////////////////////////////////////////////////
    //							ALL SHAPE OVERRIDES						//
    //////////////////////////////////////////////////////////////////////

    /** Add this shape's class to xml on request */
    public void addClassToXML(XMLObject obj) {
        obj.addChild("class", "LXCurveShape");
    }

    public void setWithShape(LXShape shape) {
		super.setWithShape(shape);
		// The cast requires an LXCurveShape argument. The points are cloned so the two shapes
		// don't share point objects, and createPath runs once after both replacements because
		// replace does not rebuild.
		LXCurveShape cs = (LXCurveShape)shape;
		replaceControlOne((Point2D.Float)cs.controlOne().clone());
		replaceControlTwo((Point2D.Float)cs.controlTwo().clone());
		createPath();
    }

    /** Returns the control point */
    public Point2D.Float controlOne() {
        return _controlOne;
    }

    /** Sets the control point */
    public void setControlOne(Point2D.Float pt) {
		// The first repaint covers the old curve area and the second covers the new one after the
		// path is rebuilt.
		repaint();
		_controlOne.setLocation(pt);
		createPath();
		repaint();
    }

    /** Sets the control point */
    public void setControlOne(float x, float y) {
		repaint();
        _controlOne.setLocation(x, y);
		createPath();
		repaint();
    }

    /** Replaces the control point */
    public void replaceControlOne(Point2D.Float pt) {
        // Swaps the reference without repainting or rebuilding the path. setWithShape and
        // reversePath call createPath afterwards themselves.
        _controlOne = pt;
    }

    /** Returns the control point */
    public Point2D.Float controlTwo() {
        return _controlTwo;
    }

    /** Sets the control point */
    public void setControlTwo(Point2D.Float pt) {
		repaint();
        _controlTwo.setLocation(pt);
		createPath();
		repaint();
    }

    /** Sets the control point */
    public void setControlTwo(float x, float y) {
		repaint();
        _controlTwo.setLocation(x, y);
		createPath();
		repaint();
    }

    /** Replaces the control point */
    public void replaceControlTwo(Point2D.Float pt) {
        _controlTwo = pt;
    }

    /**
	  Scale bounds from old rect to new rect */
    public void scaleBoundsFromRectToRect(Rectangle obr, Rectangle nbr) {
        super.scaleBoundsFromRectToRect(obr, nbr);
		// After the inherited scaling, each control point gets the same
		// old-rectangle-to-new-rectangle mapping so the curve keeps its shape.
		setControlOne(LXShape.scalePointFromRectToRect(controlOne(), obr, nbr));
		setControlTwo(LXShape.scalePointFromRectToRect(controlTwo(), obr, nbr));
    }

	/** Set location of shape (all points offset to keep relative) */
	public void setLocation(float x, float y) {
		// With a path, all four points shift by the distance from the current getX/getY. For
		// example, getX 10 moved to 15 adds 5 to every x. Without a path but with a start point,
		// all four points collapse onto (x, y).
		if (path() != null) {
			float dx = x - getX();
			float dy = y - getY();
			offsetLocation(dx, dy);
		} else if (start() != null) {
			setStart(x, y);
			setEnd(x, y);
			setControlOne(x, y);
			setControlTwo(x, y);
		}
	}

	/** Offset location of shape */
	public void offsetLocation(float fx, float fy) {
		// All four points get the same offset, which keeps the curve's shape.
		setStart((float)start().getX() + fx, (float)start().getY() + fy);
		setEnd((float)end().getX() + fx, (float)end().getY() + fy);
		setControlOne((float)controlOne().getX() + fx, (float)controlOne().getY() + fy);
		setControlTwo((float)controlTwo().getX() + fx, (float)controlTwo().getY() + fy);
	}

    /**
		Set rotation of shape
		Doesn't keep values the same, but rotates shape around shape center
	*/
	public void setRotation(float rotation) {
		// The pivot is the midpoint of start and end only; the control points don't move the
		// pivot. The turn applied is the normalized difference between the stored and the new
		// rotation, so 30 to 90 gives normalizeDegrees(-60).
		Point2D.Float cp = GraphicUtil.centerOfPoints(start(), end());
		float tr = GraphicUtil.normalizeDegrees(_rotation - rotation);
		setStart(GraphicUtil.rotatePointAboutPointByDegrees(start(), cp, tr));
		setEnd(GraphicUtil.rotatePointAboutPointByDegrees(end(), cp, tr));
		setControlOne(GraphicUtil.rotatePointAboutPointByDegrees(controlOne(), cp, tr));
		setControlTwo(GraphicUtil.rotatePointAboutPointByDegrees(controlTwo(), cp, tr));
		_rotation = rotation;
	}

    /**
	  Used for selecting shape. Use this method to return whether shape contains point x,y. */
    public boolean containsPoint(float x, float y) {
		// The point is truncated to ints for the area test. A selected shape also counts as hit
		// when the point lies on one of its handles.
		if (path().contains((int)x, (int)y))
			return true;
		else if (layer().view().selectionManager().isShapeSelected(this)) {
		if (handleAt(x, y) > 0)
			return true;
		}
		return false;
    }


    /**
	  Create shape path. */
    public void createPath() {
		// While the superclass constructor runs, the control point fields are not yet initialized,
		// so controlOne() is null then and no path is built.
		if (start() == null || controlOne() == null)
			return;	// not ready

		GeneralPath np = new GeneralPath();
		np.moveTo((float)start().getX(), (float)start().getY());
		np.curveTo((float)controlOne().getX(), (float)controlOne().getY(),
					(float)controlTwo().getX(), (float)controlTwo().getY(),
					(float)end().getX(), (float)end().getY());
		// The end arrowhead is two strokes 30 degrees either side of the direction from the end
		// toward its control point. Their length is 9 plus the stroke width, so a stroke of 2
		// gives 11.
		if (lineStyle() == LXLineStyleArrowEnd || lineStyle() == LXLineStyleArrowBoth) {
            Point2D.Float adp = null;
            // A control point on top of end would give no direction, so control one is used
            // instead.
            if (end().equals(controlTwo()))
                adp = controlOne();
            else
                adp = controlTwo();
			Point2D.Float ap = GraphicUtil.arrowPointFromPoints(end(), adp, 9.0f + strokeWidth(), 30.0f);
			np.moveTo((float)ap.getX(), (float)ap.getY());
			np.lineTo((float)end().getX(), (float)end().getY());
			ap = GraphicUtil.arrowPointFromPoints(end(), adp, 9.0f + strokeWidth(), -30.0f);
			np.lineTo((float)ap.getX(), (float)ap.getY());
			np.lineTo((float)end().getX(), (float)end().getY());
		}
		// The start arrow always aims along control one, without the fallback used for the end.
		if (lineStyle() == LXLineStyleArrowStart || lineStyle() == LXLineStyleArrowBoth) {
			Point2D.Float ap = GraphicUtil.arrowPointFromPoints(start(), controlOne(), 9.0f + strokeWidth(), 30.0f);
			np.moveTo((float)ap.getX(), (float)ap.getY());
			np.lineTo((float)start().getX(), (float)start().getY());
			ap = GraphicUtil.arrowPointFromPoints(start(), controlOne(), 9.0f + strokeWidth(), -30.0f);
			np.lineTo((float)ap.getX(), (float)ap.getY());
		}
		setPath(np);
    }

	/** Reverse path. This just reverses the start, end and control points */
	public void reversePath(LXView view) {
		repaint();
		// The edit is registered before the points are swapped. The swap uses the replace methods,
		// so a single createPath rebuilds the path afterwards.
		view.selectionManager().addEdit(new LXReversePathEdit(this, null, null, view));
		Point2D.Float sp = start();
		replaceStart(end());
		replaceEnd(sp);
		sp = controlOne();
		replaceControlOne(controlTwo());
		replaceControlTwo(sp);
		createPath();
		repaint();
	}

	/** Number of handles: start, two control points and end. */
	public int numberOfHandles() { return 4; }

	/** Return the point for an object handle. */
	public Point2D.Float handlePoint(int which, float x, float y) {
		// Handle numbers outside 1 to 4 yield a new point at the given x, y.
		switch(which) {
			case 1: return start();
			case 2: return controlOne();
			case 3: return controlTwo();
			case 4: return end();
			default: break;
		}
		return new Point2D.Float(x, y);
	}

    /** Handle mouseDragged message w/boolean option key */
    public void mouseDragged(float x, float y, boolean optionkey, LXView view) {
		// Only an option-key drag takes the constrained path below; a plain drag uses the
		// inherited behavior.
		if (! optionkey) {
			super.mouseDragged(x, y, optionkey, view);
			return;
		}
        LXView.setMouseWasDragged(true);
        // constrained drag: dragging the end point also moves the control points
        float npx = x;
        float npy = y;
        // The delta is measured from the previous anchor, and the anchor then moves here so the
        // next event measures from this position.
        float dx = npx - (float)LXView.dragAnchor().getX();
        float dy = npy - (float)LXView.dragAnchor().getY();
        LXView.setDragAnchor(npx, npy);
        int ds = LXView.dragState();
        // Drag state 0 moves the whole selection. Any other value is the handle number, which is
        // moved by the delta and recorded as an undoable edit.
        if (ds == 0)
            view.selectionManager().offsetSelection(dx, dy);
        else {
            LXSelectionLocationProperty slp = new LXSelectionLocationProperty("dloc", dx, dy, ds, optionkey);
            LXSelectionPropertyEdit spe = new LXSelectionPropertyEdit(this, slp);
            setWithSelectionProperty(slp);
            view.selectionManager().addEdit(spe);
            // Dragging the end (handle 4) also moves both control points. Control two's offset is
            // dx, dy plus its distance to the current end.
            if (ds == 4) {
                slp = new LXSelectionLocationProperty("dloc", (float)(dx + end().getX() - controlTwo().getX()),
                                    (float)(dy + end().getY() - controlTwo().getY()), 3, optionkey);
	            spe = new LXSelectionPropertyEdit(this, slp);
	            setWithSelectionProperty(slp);
	            view.selectionManager().addEdit(spe);
                // Control one's x offset aims at the greater x of start and end when start lies
                // right of end, otherwise at the smaller. Its y follows control two's rule.
                if (start().getX() > end().getX()) {
                    double maxx = Math.max(start().getX(), end().getX());
                    slp = new LXSelectionLocationProperty("dloc", (float)(maxx - controlOne().getX()),
                                        (float)(dy + end().getY() - controlOne().getY()), 2, optionkey);
                    spe = new LXSelectionPropertyEdit(this, slp);
                    setWithSelectionProperty(slp);
                    view.selectionManager().addEdit(spe);
                } else {
                    double minx = Math.min(start().getX(), end().getX());
                    slp = new LXSelectionLocationProperty("dloc", (float)(minx - controlOne().getX()),
                                        (float)(dy + end().getY() - controlOne().getY()), 2, optionkey);
                    spe = new LXSelectionPropertyEdit(this, slp);
                    setWithSelectionProperty(slp);
                    view.selectionManager().addEdit(spe);
                }
            }
        }
    }

    /** Add this shape to a path
	    @return whether successful
	*/
    public boolean addToPath(GeneralPath target) {
		// Walks to the target's last segment, leaving its final point in coords. Only LINETO and
		// CUBICTO endpoints are used to join the curve. An empty target, another segment type, or
		// an endpoint on neither handle makes the whole path append unconnected, so the method
		// returns true in every case.
		PathIterator pit = target.getPathIterator(null);
		float[] coords = new float[6];
		int seg = -1;
		float x = 0, y = 0;
		boolean test = false;
		while (! pit.isDone()) {
			seg = pit.currentSegment(coords);
			pit.next();
		}
		if (seg == PathIterator.SEG_LINETO) {
			test = true;
			x = coords[0];
			y = coords[1];
		} else if (seg == PathIterator.SEG_CUBICTO) {
			test = true;
			x = coords[4];
			y = coords[5];
		}
		if (test) {
			// Handle 1 (the start) at the target's last point continues forwards. Handle 4 (the
			// end) appends the curve in reverse order.
			int hi = handleAt(x, y);
			// append to start or end
			if (hi == 1) {
				target.curveTo((float)controlOne().getX(), (float)controlOne().getY(),
							(float)controlTwo().getX(), (float)controlTwo().getY(),
							(float)end().getX(), (float)end().getY());
				return true;
			} else if (hi == 4) {
				target.curveTo((float)controlTwo().getX(), (float)controlTwo().getY(),
							(float)controlOne().getX(), (float)controlOne().getY(),
							(float)start().getX(), (float)start().getY());
				return true;
			}
		}
		// append to old path
        target.append(path(), false);
		return true;
	}

	/**
	 * Applies a drag delta to the handle named in slp. A locked shape ignores it.
	 */
	public void setDlocationSelectionProperty(LXSelectionLocationProperty slp) {
		if (! locked()) {
			int h = slp.getHandle();
			switch (h) {
				case 0 :
					offsetLocation(slp.getX(), slp.getY()); break;
				case 1 :
					setStart(slp.getX() + (float)start().getX(), slp.getY() + (float)start().getY());
					break;
				case 2 :
					setControlOne(slp.getX() + (float)controlOne().getX(), slp.getY() + (float)controlOne().getY());
					break;
				case 3 :
					setControlTwo(slp.getX() + (float)controlTwo().getX(), slp.getY() + (float)controlTwo().getY());
					break;
				case 4 :
                    // While the shape is first being drawn, dragging the end also places the
                    // control points. Control one goes to x getX() + width() when start is right
                    // of end, else to getX(), with y at the new end's y. Control two goes to the
                    // new end.
                    if (isCreating()) {
                        if (start().getX() > end().getX())
                            setControlOne(getX() + width(), slp.getY() + (float)end().getY());
                        else
                            setControlOne(getX(), slp.getY() + (float)end().getY());
                        setControlTwo(slp.getX() + (float)end().getX(), slp.getY() + (float)end().getY());
                    }
					setEnd(slp.getX() + (float)end().getX(), slp.getY() + (float)end().getY());
					break;
                default : break;
			}
		}
	}
	
	/** Convert to position */
	public void convertToPosition() {
		// Puts a path position built from this curve at the same index in the container. A shape
		// not found in its container (index below 0) stays unchanged.
		LXShapeContainer cont = container();
		int index = cont.indexOfShape(this);
		if (index >= 0) {
			LXPathPosition ns = new LXPathPosition(cont);
			ns.setWithBasicShape(this);
			ns.setInitialInfo();
			cont.removeObject(this);
			cont.addObject(ns, index);
		}
	}

	/** Convert to 3D (no - curves are not convertible) */
	public LXShape convertTo3D() { return null; }

	/** Mirror about X */
	public void mirrorAboutX(float mx) {
		// Reflects each control point's x about mx as 2·mx − x, so mx 50 and x 30 give 70; y is
		// kept.
		super.mirrorAboutX(mx);
		float sdx = (float)controlOne().getX();
		float sdy = (float)controlOne().getY();
		sdx = 2f * mx - sdx;
		setControlOne(sdx, sdy);
		float edx = (float)controlTwo().getX();
		float edy = (float)controlTwo().getY();
		edx = 2f * mx - edx;
		setControlTwo(edx, edy);
	}

	/** Mirror about Y */
	public void mirrorAboutY(float my) {
		// Reflects each control point's y about my as 2·my − y; x is kept.
		super.mirrorAboutY(my);
		float sdx = (float)controlOne().getX();
		float sdy = (float)controlOne().getY();
		sdy = 2f * my - sdy;
		setControlOne(sdx, sdy);
		float edx = (float)controlTwo().getX();
		float edy = (float)controlTwo().getY();
		edy = 2f * my - edy;
		setControlTwo(edx, edy);
	}

	/** Needed to keep control points scaled properly */
	public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt) {
		// The shape is unlocked so the setters take effect. With sc 0.5, a control point at (40,
		// 20) becomes (20, 10), scaled about the origin before the inherited transform runs. The
		// setter call then rebuilds the path after the in-place change.
		boolean saveLock = locked();
		setLocked(false);
		if (sc != 1) {
			Point2D.Float cpt = controlOne();
			cpt.x *= sc; cpt.y *= sc;
			setControlOne(cpt);
			cpt = controlTwo();
			cpt.x *= sc; cpt.y *= sc;
			setControlTwo(cpt);
		}
		super.transformCoordinatesByScaleAndTranslate(sc, x, y, opt);
		setLocked(saveLock);
	}

	//////////////////////////////////////////////////////////////////////
	//		TRANSFORM FOR EXPORT TO MAGIC SHEET
	//////////////////////////////////////////////////////////////////////

	/** Key for EOS magic sheet export */
	public String keyForEOSMagicSheetExport() {
		// A filled curve exports as a polygon, an unfilled one as a line.
		if (drawFill())
			return "Polygon";
		else
			return "Line";
	}

	/** Rectangle size for ETC magic sheet export */
	public Dimension sizeForETCMagicRect() {
		// The size comes from the built path's bounds, so any arrowheads are included.
		return path().getBounds().getSize();
	}

	/** Rotation for ETC magic sheet export */
	public float rotationForETCMagic() { return 0f; }

	/** Add shape data to EOSMagicSheetItem 'data' */
	public void addToEOSMagicSheetItemData(XMLObject datax) {
		// The curve goes out as the flattened polygon that the path helper produces from the
		// current path.
		LXPathShape.addPathAsFlattenedPolyToEOSMagicSheetItemData(path(), datax);
	}

	/** Add to conversion xml blob for EOS items. */
	public void addToEOSMagicSheetItems(XMLObject itemsx, int symbolMode, String symdir) {
		_addToEOSMagicSheetItems(itemsx, symbolMode, symdir);
	}

}
