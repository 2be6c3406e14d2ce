/*
 * Holds a shape whose geometry is a java.awt GeneralPath, reached through the inherited path() and
 * setPath(). The XML read constructor and xmlobject() turn the path into a list of "mv", "ln" and
 * "cr" elements and back, passing y values through the layer's flipIfNeeded. Single points are
 * edited in two ways: through inspector keys of the form "pt <segment index> <type> <coord>", or,
 * in reshape-paths mode, through 1-based handle numbers. For handles, a moveto or lineto counts
 * one, a cubic counts three (control one, control two, end) and a close counts none;
 * numberOfHandles, handlePoint, offsetPoint and handleNumberForIndex all follow this numbering.
 * Static helpers convert other shapes to and from path shapes and write flattened polygons for
 * magic sheet export.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The LXPathShape represents a shape that is defined
 * by a path, which is an arbitrary collection of vectors.
 * Paths can be used to represent an arbitrary shape.
 */
public class LXPathShape extends LXShape {

    /**
     * Constructor for empty path
     *
     * @param c the container of this shape
     */
    public LXPathShape(LXShapeContainer c) {
        super(c);
    }

    /**
     * Constructor for path from GeneralPath
     *
     * @param c the container of this shape
     */
    public LXPathShape(LXShapeContainer c, GeneralPath p) {
        super(c);
        // The given path is passed to setPath as is; this constructor makes no copy.
        setPath(p);
    }

    public LXPathShape(LXShapeContainer c, LXInspectorPanel clouseau) {
        super(c, clouseau);
    }

    /**
     * Read constructor
     */
    public LXPathShape(XMLObject r, LXShapeContainer c) {
        super(r, c);

        // Rebuilds the path from each <e> element under <shape><path>, in document order, and
        // calls setPath only once, after the last element.
        GeneralPath p = new GeneralPath();
        Vector vx = r.query("<shape><path><e>");
        Enumeration en = vx.elements();
        while (en.hasMoreElements()) {
            XMLObject ex = (XMLObject) en.nextElement();
            // Elements without a <t> child are skipped, as are types other than mv, ln and cr, so
            // an unknown element type leaves no trace in the path.
            XMLObject xo = ex.queryOne("<e><t>");
            if (xo != null) {
                String xod = xo.getData();
                if (xod.equals("mv")) {
                    xo = ex.queryOne("<e><x>");
                    float x = xo.getFloatData();
                    xo = ex.queryOne("<e><y>");
                    // Each y is passed through the layer's flipIfNeeded, the same call xmlobject()
                    // uses when writing, so a save and reload gives back the same y values.
                    float y = layer().flipIfNeeded(xo.getFloatData());
                    p.moveTo(x, y);
                } else if (xod.equals("ln")) {
                    xo = ex.queryOne("<e><x>");
                    float x = xo.getFloatData();
                    xo = ex.queryOne("<e><y>");
                    float y = layer().flipIfNeeded(xo.getFloatData());
                    p.lineTo(x, y);
                } else if (xod.equals("cr")) {
                    // A "cr" element stores its end point in x/y and its two control points in
                    // cx/cy and dx/dy; curveTo takes the controls first and the end point last.
                    xo = ex.queryOne("<e><x>");
                    float x = xo.getFloatData();
                    xo = ex.queryOne("<e><y>");
                    float y = layer().flipIfNeeded(xo.getFloatData());
                    xo = ex.queryOne("<e><cx>");
                    float cx = xo.getFloatData();
                    xo = ex.queryOne("<e><cy>");
                    float cy = layer().flipIfNeeded(xo.getFloatData());
                    xo = ex.queryOne("<e><dx>");
                    float dx = xo.getFloatData();
                    xo = ex.queryOne("<e><dy>");
                    float dy = layer().flipIfNeeded(xo.getFloatData());
                    p.curveTo(cx, cy, dx, dy, x, y);
                }
            }
        }
        setPath(p);
    }

    /**
     * Make into xml
     */
    public XMLObject xmlobject() {
        // The superclass writes the common shape data, and the path elements are added under a new
        // "path" child of that root.
        XMLObject root = super.xmlobject();

        XMLObject xo = root.addChild("path");

        // A null transform gives the raw stored coordinates. The coords array is sized 6 because a
        // cubic segment fills all six values.
        PathIterator pit = path().getPathIterator(null);
        float[] coords = new float[6];
        // ax/ay remember the start of the current subpath, so that a close segment can be written
        // as a line back to that start.
        float ax = 0.0f;
        float ay = 0.0f;
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                XMLObject xeo = xo.addChild("e");
                xeo.addChild("t", "mv");
                xeo.addChild("x", coords[0]);
                xeo.addChild("y", layer().flipIfNeeded(coords[1]));
                ax = coords[0];
                ay = coords[1];
            } else if (seg == PathIterator.SEG_LINETO) {
                XMLObject xeo = xo.addChild("e");
                xeo.addChild("t", "ln");
                xeo.addChild("x", coords[0]);
                xeo.addChild("y", layer().flipIfNeeded(coords[1]));
            } else if (seg == PathIterator.SEG_CUBICTO) {
                XMLObject xeo = xo.addChild("e");
                xeo.addChild("t", "cr");
                // For a cubic segment, coords[4..5] hold the end point and coords[0..3] hold the
                // two control points; they are written under separate tags.
                xeo.addChild("x", coords[4]);
                xeo.addChild("y", layer().flipIfNeeded(coords[5]));
                xeo.addChild("cx", coords[0]);
                xeo.addChild("cy", layer().flipIfNeeded(coords[1]));
                xeo.addChild("dx", coords[2]);
                xeo.addChild("dy", layer().flipIfNeeded(coords[3]));
            } else if (seg == PathIterator.SEG_CLOSE) {
                // There is no close type in the file format, so a close is saved as an explicit
                // "ln" to the subpath start. For example, mv(0,0) ln(10,0) close is saved as
                // mv(0,0) ln(10,0) ln(0,0), and it reloads as an open path with that extra line.
                XMLObject xeo = xo.addChild("e");
                xeo.addChild("t", "ln");
                xeo.addChild("x", ax);
                xeo.addChild("y", layer().flipIfNeeded(ay));
            }
            pit.next();
        }

        return root;
    }

    /**
     * Add our class to XML
     */
    public void addClassToXML(XMLObject r) {
        r.addChild("class", "LXPathShape");
    }

    /**
     * Set with another shape
     */
    public void setWithShape(LXShape s) {
        // The cast requires s to be an LXPathShape. The path is cloned so the two shapes don't
        // share one GeneralPath, which offsetLocation, setLocation and setRotation change in
        // place.
        super.setWithShape(s);

        LXPathShape sp = (LXPathShape) s;
        setPath((GeneralPath) sp.path().clone());
    }

    /**
     * Create our path
     */
    public void createPath() {
    }

    /**
     * Reverse the path
     */
    public void reversePath(LXView v) {
        // Repaints once before the change to clear the old area and once after it to draw the new
        // one.
        repaint();
        GeneralPath np = LXPathElement.reversedPath(path());
        // The edit is built while path() still returns the old path, so it receives both the old
        // and the reversed path; setPath runs only after that.
        v.selectionManager().addEdit(new LXReversePathEdit(this, path(), np, v));
        setPath(np);
        repaint();
    }

    /**
     * Repaint
     */
    public void repaint() {
        // Does nothing at all when the layer has no view.
        LXView view = layer().view();
        if (view != null) {
            // In reshape-paths mode, the handle rectangles of both control points of every cubic
            // segment are also repainted, so that moved control handles get redrawn.
            if (document().reshapePathsMode() && path() != null) {
                PathIterator pit = path().getPathIterator(null);
                float[] coords = new float[6];
                while (!pit.isDone()) {
                    int seg = pit.currentSegment(coords);
                    if (seg == PathIterator.SEG_CUBICTO) {
                        view.repaint(handleRect(coords[0], coords[1]));
                        view.repaint(handleRect(coords[2], coords[3]));
                    }
                    pit.next();
                }
            }
            super.repaint();
        }
    }

    /**
     * Handle mouse drag
     */
    public void mouseDragged(float x, float y, boolean constrain, LXView v) {
        float dx, dy;

        // Drag state 0 means the whole selection is being moved; any other value is the number of
        // the handle being dragged.
        LXView.setMouseWasDragged(true);

        if (LXView.dragState() == 0) {
            // The delta is first measured between the snapped pointer and the previous anchor. It
            // is then adjusted so that the shape's center, plus the delta, lands on a snapped
            // position rather than only the pointer doing so.
            float npx = v.snapX(x);
            float npy = v.snapY(y);
            dx = npx - (float) LXView.dragAnchor().getX();
            dy = npy - (float) LXView.dragAnchor().getY();
            float scpx = v.snapX(centerX() + dx);
            float scpy = v.snapY(centerY() + dy);
            dx = scpx - centerX();
            dy = scpy - centerY();
            // The anchor moves to the snapped pointer, so each drag event applies only the
            // movement made since the previous event.
            LXView.setDragAnchor(npx, npy);
        } else {
            float npx = v.snapX(x);
            float npy = v.snapY(y);
            dx = npx - (float) LXView.dragAnchor().getX();
            dy = npy - (float) LXView.dragAnchor().getY();
            LXView.setDragAnchor(npx, npy);
        }

        // Changes are applied only when the drag happens in the view this shape's layer belongs
        // to.
        if (v == layer().view()) {
            int ds = LXView.dragState();
            if (ds == 0) {
                v.selectionManager().offsetSelection(dx, dy);
            } else if (document().reshapePathsMode()) {
                // In reshape-paths mode the handle number picks a single path point (see
                // handlePoint), and only that point moves, by the delta.
                offsetPoint(ds, dx, dy);
                repaint();
            } else {
                // Outside reshape mode, a handle drag becomes a "dloc" selection property. It is
                // applied to this shape and its edit is added to the selection manager.
                LXSelectionLocationProperty slp = new LXSelectionLocationProperty("dloc", dx, dy, ds, constrain);
                LXSelectionPropertyEdit spe = new LXSelectionPropertyEdit(this, slp);
                setWithSelectionProperty(slp);
                v.selectionManager().addEdit(spe);
            }
        }
    }

    /**
     * Scale bounds from one rectangle to another
     */
    public void scaleBoundsFromRectToRect(Rectangle obr, Rectangle nbr) {
        // A change of bounds is carried out by scaling every point of the path from the old
        // rectangle into the new one.
        scaleElementsFromRectToRect(obr, nbr);
    }

    /**
     * Offset our location
     */
    public void offsetLocation(float fx, float fy) {
        repaint();
        // Translates the stored path in place; lock state isn't checked here.
        AffineTransform at = AffineTransform.getTranslateInstance(fx, fy);
        path().transform(at);
        repaint();
    }

    /**
     * Set the rotation
     */
    public void setRotation(float r) {
        // The path coordinates already include the previous rotation, so only the difference is
        // applied. For example, going from 30 to 45 rotates the path by 15 degrees.
        float dr = r - rotation();

        repaint();
        // The center comes from the bounds before rotating. The path is moved so that center sits
        // at the origin, rotated there, and moved back, so the shape turns about its own center.
        Point2D cpt = GraphicUtil.centerOfRectangle(bounds());

        AffineTransform at = AffineTransform.getTranslateInstance(-cpt.getX(), -cpt.getY());
        path().transform(at);
        at = AffineTransform.getRotateInstance(Math.toRadians(dr));
        path().transform(at);
        at = AffineTransform.getTranslateInstance(cpt.getX(), cpt.getY());
        path().transform(at);

        // The absolute angle is stored for getValueForKey("rotate") and for the next difference.
        _rotation = r;
        repaint();
    }

    // selection editing

    /**
     * Get a value for a key
     */
    public String getValueForKey(String key) {
        // Maps each inspector key to its display string; a null key or an unknown key gives null.
        if (key != null) {
            if (key.equals("st_w")) {
                return (Float.toString(strokeWidth()));
            } else if (key.equals("rotate")) {
                return (Float.toString(rotation()));
            } else if (key.equals("draw_st")) {
                return (valueForBoolean(drawStroke()));
            } else if (key.equals("st_color")) {
                return (LXColorEntry.stringWithColor(strokeColor()));
            } else if (key.equals("draw_fl")) {
                return (valueForBoolean(drawFill()));
            } else if (key.equals("blk_grp")) {
                return (Integer.toString(blockGroupFromSettingPropertyFlags()));
            } else if (key.equals("fl_color")) {
                return (LXColorEntry.stringWithColor(fillColor()));
            } else if (key.equals("ln_style")) {
                return (Integer.toString(lineStyle()));
            } else if (key.equals("loc_x")) {
                return (stringFromX(centerX()));
            } else if (key.equals("loc_y")) {
                return (stringFromY(centerY()));
            } else if (key.equals("size_w")) {
                return (document().world().rulerStringFromFloat(width()));
            } else if (key.equals("size_h")) {
                return (document().world().rulerStringFromFloat(height()));
            } else if (key.equals("locked")) {
                return (valueForBoolean(locked()));
            } else if ((key.startsWith("pt "))) {
                return (getPointStringForKey(key));
            }
        }
        return (null);
    }

    /**
     * Set a value for a key
     */
    public boolean setValueForKey(String key, String value) {
        if (key != null) {
            // Only "pt " keys are handled here, and all others go to the superclass. Note that
            // setPointStringForKey takes the value first and the key second.
            if ((key.startsWith("pt "))) {
                return (setPointStringForKey(value, key));
            } else {
                return (super.setValueForKey(key, value));
            }
        }
        return (false);
    }

    /**
     * Add properties to the inspectable properties table
     */
    public void addToInspectableProperties(LXSelectionProperties sps, boolean multiple) {
        // Location and rotation entries are always added. Per-point entries are added only when a
        // single shape is inspected.
        sps.addSelectionProperty(new LXSelectionProperty("loc_x", getValueForKey("loc_x")));
        sps.addSelectionProperty(new LXSelectionProperty("loc_y", getValueForKey("loc_y")));
        sps.addSelectionProperty(new LXSelectionProperty("rotate", getValueForKey("rotate")));

        if (!multiple) {
            addToSingularInspectableProperties(sps);
        }
    }

    /**
     * Add singular inspectable properties
     */
    public void addToSingularInspectableProperties(LXSelectionProperties sps) {
        // The index i counts every segment, close included. For example, mv, ln, close gives the
        // keys "pt 0 moveto …", "pt 1 lineto …" and "pt 2 closeto …". A closeto entry shows the
        // subpath start.
        if (path() != null) {

            PathIterator pit = path().getPathIterator(null);
            float[] coords = new float[6];
            float ax = 0.0f;
            float ay = 0.0f;
            int i = 0;
            while (!pit.isDone()) {
                int seg = pit.currentSegment(coords);
                if (seg == PathIterator.SEG_MOVETO) {
                    sps.addSelectionProperty(new LXSelectionProperty("pt " + i + " moveto x", stringFromX(coords[0])));
                    sps.addSelectionProperty(new LXSelectionProperty("pt " + i + " moveto y", stringFromY(coords[1])));
                    ax = coords[0];
                    ay = coords[1];
                } else if (seg == PathIterator.SEG_LINETO) {
                    sps.addSelectionProperty(new LXSelectionProperty("pt " + i + " lineto x", stringFromX(coords[0])));
                    sps.addSelectionProperty(new LXSelectionProperty("pt " + i + " lineto y", stringFromY(coords[1])));
                } else if (seg == PathIterator.SEG_CUBICTO) {
                    sps.addSelectionProperty(new LXSelectionProperty("pt " + i + " curveto x", stringFromX(coords[4])));
                    sps.addSelectionProperty(new LXSelectionProperty("pt " + i + " curveto y", stringFromY(coords[5])));
                    sps.addSelectionProperty(new LXSelectionProperty("pt " + i + " curveto cx", stringFromX(coords[0])));
                    sps.addSelectionProperty(new LXSelectionProperty("pt " + i + " curveto cy", stringFromY(coords[1])));
                    sps.addSelectionProperty(new LXSelectionProperty("pt " + i + " curveto dx", stringFromX(coords[2])));
                    sps.addSelectionProperty(new LXSelectionProperty("pt " + i + " curveto dy", stringFromY(coords[3])));
                } else if (seg == PathIterator.SEG_CLOSE) {
                    sps.addSelectionProperty(new LXSelectionProperty("pt " + i + " closeto x", stringFromX(ax)));
                    sps.addSelectionProperty(new LXSelectionProperty("pt " + i + " closeto y", stringFromY(ay)));
                }
                pit.next();
                i++;
            }
        }
    }

    /**
     * Get a path handle string
     */
    public String getPointStringForKey(String k) {
        // Strips the "pt " prefix and splits the rest on spaces, so "2 curveto cx" gives index 2,
        // type "curveto" and coord "cx". All three parts must be present.
        String kstr = k.substring(3);
        Vector karr = CTStringUtil.substringsUsingSeperator(kstr, " ");
        int index = XMLObject.safeParseInt((String) karr.elementAt(0));
        String et = (String) karr.elementAt(1);
        String ct = (String) karr.elementAt(2);

        // Walks the segments in the same order, and counts them the same way, as
        // addToSingularInspectableProperties, so the index in a key finds the same segment. It
        // returns null when the index, type and coord don't all match.
        PathIterator pit = path().getPathIterator(null);
        float[] coords = new float[6];
        float ax = 0.0f;
        float ay = 0.0f;
        int i = 0;
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                if (index == i && et.equals("moveto")) {
                    if (ct.equals("x")) {
                        return (stringFromX(coords[0]));
                    } else if (ct.equals("y")) {
                        return (stringFromY(coords[1]));
                    }
                }
                // Updated at each moveto so that a later closeto entry reports the start of its
                // own subpath.
                ax = coords[0];
                ay = coords[1];
            } else if (seg == PathIterator.SEG_LINETO) {
                if (index == i && et.equals("lineto")) {
                    if (ct.equals("x")) {
                        return (stringFromX(coords[0]));
                    } else if (ct.equals("y")) {
                        return (stringFromY(coords[1]));
                    }
                }
            } else if (seg == PathIterator.SEG_CUBICTO) {
                if (index == i && et.equals("curveto")) {
                    if (ct.equals("x")) {
                        return (stringFromX(coords[4]));
                    } else if (ct.equals("y")) {
                        return (stringFromY(coords[5]));
                    } else if (ct.equals("cx")) {
                        return (stringFromX(coords[0]));
                    } else if (ct.equals("cy")) {
                        return (stringFromY(coords[1]));
                    } else if (ct.equals("dx")) {
                        return (stringFromX(coords[2]));
                    } else if (ct.equals("dy")) {
                        return (stringFromY(coords[3]));
                    }
                }
            } else if (seg == PathIterator.SEG_CLOSE) {
                if (index == i && et.equals("closeto")) {
                    if (ct.equals("x")) {
                        return (stringFromX(ax));
                    } else if (ct.equals("y")) {
                        return (stringFromY(ay));
                    }
                }
            }
            pit.next();
            i++;
        }
        return (null);
    }

    /**
     * Set a path handle string
     */
    public boolean setPointStringForKey(String v, String k) {
        boolean rv = false;

        String kstr = k.substring(3);
        Vector karr = CTStringUtil.substringsUsingSeperator(kstr, " ");
        int index = XMLObject.safeParseInt((String) karr.elementAt(0));
        String et = (String) karr.elementAt(1);
        String ct = (String) karr.elementAt(2);

        // Builds a copy of the path with at most one coordinate replaced. rv becomes true only
        // when a segment matches the index, the type and a known coord.
        GeneralPath p = new GeneralPath();

        PathIterator pit = path().getPathIterator(null);
        float[] coords = new float[6];
        int i = 0;
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);

            if (seg == PathIterator.SEG_MOVETO) {
                boolean didReplace = false;
                if (index == i && et.equals("moveto")) {
                    if (ct.equals("x")) {
                        p.moveTo(xFromString(v), coords[1]);
                        didReplace = true;
                    } else if (ct.equals("y")) {
                        p.moveTo(coords[0], yFromString(v));
                        didReplace = true;
                    }
                    // rv is set only on the segment whose index and type match, so segments after
                    // it can't reset it.
                    rv = didReplace;
                }
                if (!didReplace) {
                    p.moveTo(coords[0], coords[1]);
                }

            } else if (seg == PathIterator.SEG_LINETO) {
                boolean didReplace = false;
                if (index == i && et.equals("lineto")) {
                    if (ct.equals("x")) {
                        p.lineTo(xFromString(v), coords[1]);
                        didReplace = true;
                    } else if (ct.equals("y")) {
                        p.lineTo(coords[0], yFromString(v));
                        didReplace = true;
                    }
                    rv = didReplace;
                }
                if (!didReplace) {
                    p.lineTo(coords[0], coords[1]);
                }

            } else if (seg == PathIterator.SEG_CUBICTO) {
                boolean didReplace = false;
                if (index == i && et.equals("curveto")) {
                    if (ct.equals("x")) {
                        p.curveTo(coords[0], coords[1], coords[2], coords[3], xFromString(v), coords[5]);
                        didReplace = true;
                    } else if (ct.equals("y")) {
                        p.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], yFromString(v));
                        didReplace = true;
                    } else if (ct.equals("cx")) {
                        p.curveTo(xFromString(v), coords[1], coords[2], coords[3], coords[4], coords[5]);
                        didReplace = true;
                    } else if (ct.equals("cy")) {
                        p.curveTo(coords[0], yFromString(v), coords[2], coords[3], coords[4], coords[5]);
                        didReplace = true;
                    } else if (ct.equals("dx")) {
                        p.curveTo(coords[0], coords[1], xFromString(v), coords[3], coords[4], coords[5]);
                        didReplace = true;
                    } else if (ct.equals("dy")) {
                        p.curveTo(coords[0], coords[1], coords[2], yFromString(v), coords[4], coords[5]);
                        didReplace = true;
                    }
                    rv = didReplace;
                }
                if (!didReplace) {
                    p.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                }

            } else if (seg == PathIterator.SEG_CLOSE) {
                // Close segments are copied and never replaced, so a "closeto" key always returns
                // false and leaves the path unchanged.
                p.closePath();
            }

            pit.next();
            i++;
        }

        // The path is replaced only on a successful match. The repaint before setPath clears the
        // area of the old geometry.
        if (rv) {
            repaint();
            setPath(p);
        }

        return (rv);
    }

    // handles

    /**
     * Return the number of handles corresponding to the selection
     */
    public int numberOfHandles() {
        // In reshape mode the count covers the path's point handles: one per moveto or lineto,
        // three per cubic, none per close. For example, mv, cr, close gives 4.
        if (document().reshapePathsMode()) {
            int ic = 0;
            PathIterator pit = path().getPathIterator(null);
            float[] coords = new float[6];
            while (!pit.isDone()) {
                int seg = pit.currentSegment(coords);
                if (seg == PathIterator.SEG_MOVETO) {
                    ic++;
                } else if (seg == PathIterator.SEG_LINETO) {
                    ic++;
                } else if (seg == PathIterator.SEG_CUBICTO) {
                    ic += 3;
                }
                pit.next();
            }
            return (ic);
        }
        return (super.numberOfHandles());
    }

    /**
     * Return the handle index at the specified point
     */
    public int handleAt(float x, float y) {
        int h = 0;
        // Searches from the highest handle number down to 1, so where handles overlap, the later
        // path point wins. It returns 0 when no handle rectangle contains (x, y).
        for (h = numberOfHandles(); h > 0; h--) {
            Rectangle2D hr = handleRect(h);
            if (hr.contains(x, y)) {
                return (h);
            }
        }
        return (0);
    }

    /**
     * Return a rectangle for handles
     */
    public Rectangle rectForHandles() {
        if (path() != null) {
            // The integer bounding box of the path, or an empty rectangle when there is no path.
            return (path().getBounds());
        }
        return (new Rectangle(0, 0, 0, 0));
    }

    /**
     * Return a handle point given the handle location
     */
    public Point2D.Float handlePoint(int which, float x, float y) {
        // Numbering example: for mv then cr, handle 1 is the moveto point, 2 is the first control,
        // 3 is the second control and 4 is the curve's end. Any number not found falls through to
        // the superclass.
        if (document().reshapePathsMode()) {
            int ic = 0;
            PathIterator pit = path().getPathIterator(null);
            float[] coords = new float[6];
            while (!pit.isDone()) {
                int seg = pit.currentSegment(coords);
                if (seg == PathIterator.SEG_MOVETO) {
                    if (which == ++ic) {
                        return (new Point2D.Float(coords[0], coords[1]));
                    }
                } else if (seg == PathIterator.SEG_LINETO) {
                    if (which == ++ic) {
                        return (new Point2D.Float(coords[0], coords[1]));
                    }
                } else if (seg == PathIterator.SEG_CUBICTO) {
                    // ic is not increased before these tests; it goes up by 3 after a cubic
                    // segment that didn't match.
                    if (which == ic + 1) {
                        return (new Point2D.Float(coords[0], coords[1]));
                    } else if (which == ic + 2) {
                        return (new Point2D.Float(coords[2], coords[3]));
                    } else if (which == ic + 3) {
                        return (new Point2D.Float(coords[4], coords[5]));
                    }
                    ic += 3;
                }
                pit.next();
            }
        }
        return (super.handlePoint(which, x, y));
    }

    /**
     * Offset a specified point
     */
    public void offsetPoint(int which, float dx, float dy) {
        // Rebuilds the path with the same numbering as handlePoint and shifts only the matching
        // point by (dx, dy). A number of 0, or one beyond the last handle, copies the path
        // unchanged.
        GeneralPath p = new GeneralPath();
        int ic = 0;
        PathIterator pit = path().getPathIterator(null);
        float[] coords = new float[6];
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                if (which == ++ic) {
                    p.moveTo(coords[0] + dx, coords[1] + dy);
                } else {
                    p.moveTo(coords[0], coords[1]);
                }
            } else if (seg == PathIterator.SEG_LINETO) {
                if (which == ++ic) {
                    p.lineTo(coords[0] + dx, coords[1] + dy);
                } else {
                    p.lineTo(coords[0], coords[1]);
                }
            } else if (seg == PathIterator.SEG_CUBICTO) {
                if (which == ic + 1) {
                    p.curveTo(coords[0] + dx, coords[1] + dy, coords[2], coords[3], coords[4], coords[5]);
                } else if (which == ic + 2) {
                    p.curveTo(coords[0], coords[1], coords[2] + dx, coords[3] + dy, coords[4], coords[5]);
                } else if (which == ic + 3) {
                    p.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4] + dx, coords[5] + dy);
                } else {
                    p.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                }
                ic += 3;
            } else if (seg == PathIterator.SEG_CLOSE) {
                p.closePath();
            }
            pit.next();
        }
        setPath(p);
    }

    /**
     * Set location using selection property
     */
    public void setDlocationSelectionProperty(LXSelectionLocationProperty slp) {
        int h = slp.getHandle();
        // Handle 0 moves the whole shape by the property's x/y.
        if (h == 0) {
            offsetLocation(slp.getX(), slp.getY());
        } else {
            // For a handle, the global drag state is set to that handle before deltaBounds works
            // out the new bounds. The path is then scaled from its current float bounds into those
            // new bounds.
            LXView.setDragState(slp.getHandle());

            Rectangle2D nb = path().getBounds2D();
            Rectangle2D nbb = deltaBounds((float) nb.getX(), (float) nb.getY(), (float) nb.getWidth(), (float) nb.getHeight(), slp.getX(), slp.getY(), slp.getConstrained());
            repaint();
            scaleElementsFromRectToRect(nb, nbb);
            repaint();
        }
    }

    /**
     * Get our location
     */
    public Point2D.Float location() {
        // The location is not stored; it is the center of bounds(), recomputed on each call, so
        // centerX and centerY each compute it anew.
        return (GraphicUtil.floatCenterOfRectangle(bounds()));
    }

    /**
     * Get the center x
     */
    public float centerX() {
        return (location().x);
    }

    /**
     * Get the center y
     */
    public float centerY() {
        return (location().y);
    }

    /**
     * Set our location
     */
    public void setLocation(float x, float y) {
        // Does nothing when there is no path or the shape is locked.
        if (path() != null) {
            if (!locked()) {
                repaint();
                Point2D.Float dp = location();
                // Turns the target into a delta from the current center: center (10, 20) with
                // target (15, 20) translates by (5, 0).
                dp.x = x - dp.x;
                dp.y = y - dp.y;
                AffineTransform att = AffineTransform.getTranslateInstance(dp.x, dp.y);
                path().transform(att);
                repaint();
            }
        }
    }

    /**
     * Set our location
     */
    public void setLocation(Point2D.Float pt) {
        // Delegates to setLocation(x, y), which applies the same path and lock checks.
        setLocation(pt.x, pt.y);
    }

    /**
     * Scale elements from rect to rect
     */
    public static GeneralPath scaleElementsOfFlattenedPathFromRectToRect(GeneralPath path, float flatness, Rectangle2D nb, Rectangle2D nbb) {
        GeneralPath p = new GeneralPath();

        Point2D.Float pt = new Point2D.Float();
        Point2D.Float cpt = new Point2D.Float();
        Point2D.Float dpt = new Point2D.Float();

        // A flattening iterator returns curves as runs of line segments, using the given flatness,
        // so only moveto, lineto and close segments arrive.
        PathIterator pit = path.getPathIterator(null, flatness);
        float[] coords = new float[6];
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                pt.setLocation(coords[0], coords[1]);
                // scalePointFromRectToRect returns a point that replaces pt. The result is read at
                // once into the new path, so reusing the variable is harmless.
                pt = LXShape.scalePointFromRectToRect(pt, nb, nbb);
                p.moveTo(pt.getX(), pt.getY());
            } else if (seg == PathIterator.SEG_LINETO) {
                pt.setLocation(coords[0], coords[1]);
                pt = LXShape.scalePointFromRectToRect(pt, nb, nbb);
                p.lineTo(pt.getX(), pt.getY());
            } else if (seg == PathIterator.SEG_CUBICTO) {
                pt.setLocation(coords[4], coords[5]);
                pt = LXShape.scalePointFromRectToRect(pt, nb, nbb);
                cpt.setLocation(coords[0], coords[1]);
                cpt = LXShape.scalePointFromRectToRect(cpt, nb, nbb);
                dpt.setLocation(coords[2], coords[3]);
                dpt = LXShape.scalePointFromRectToRect(dpt, nb, nbb);
                p.curveTo(cpt.getX(), cpt.getY(), dpt.getX(), dpt.getY(), pt.getX(), pt.getY());
            } else {
            // not handled
            }
            pit.next();
        }

        return (p);
    }

    /**
     * Scale elements from rect to rect
     */
    public static GeneralPath scaleElementsOfPathFromRectToRect(GeneralPath path, Rectangle2D nb, Rectangle2D nbb) {
        GeneralPath p = new GeneralPath();

        Point2D.Float pt = new Point2D.Float();
        Point2D.Float cpt = new Point2D.Float();
        Point2D.Float dpt = new Point2D.Float();

        // Same mapping without flattening: a curve stays a curve by mapping its end point and both
        // control points, and closes are kept.
        PathIterator pit = path.getPathIterator(null);
        float[] coords = new float[6];
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                pt.setLocation(coords[0], coords[1]);
                pt = LXShape.scalePointFromRectToRect(pt, nb, nbb);
                p.moveTo(pt.getX(), pt.getY());
            } else if (seg == PathIterator.SEG_LINETO) {
                pt.setLocation(coords[0], coords[1]);
                pt = LXShape.scalePointFromRectToRect(pt, nb, nbb);
                p.lineTo(pt.getX(), pt.getY());
            } else if (seg == PathIterator.SEG_CUBICTO) {
                pt.setLocation(coords[4], coords[5]);
                pt = LXShape.scalePointFromRectToRect(pt, nb, nbb);
                cpt.setLocation(coords[0], coords[1]);
                cpt = LXShape.scalePointFromRectToRect(cpt, nb, nbb);
                dpt.setLocation(coords[2], coords[3]);
                dpt = LXShape.scalePointFromRectToRect(dpt, nb, nbb);
                p.curveTo(cpt.getX(), cpt.getY(), dpt.getX(), dpt.getY(), pt.getX(), pt.getY());
            } else if (seg == PathIterator.SEG_CLOSE) {
                p.closePath();
            } else {
                // not handled
            }
            pit.next();
        }

        return (p);
    }

    /**
     * Scale elements from rect to rect
     */
    public void scaleElementsFromRectToRect(Rectangle2D nb, Rectangle2D nbb) {
        // Replaces the path with a new, scaled path rather than changing the old one.
        setPath(scaleElementsOfPathFromRectToRect(path(), nb, nbb));
    }

    /**
     * Mirror the shape about x = mx
     */
    public void mirrorAboutX(float mx) {
        GeneralPath p = new GeneralPath();

        PathIterator pit = path().getPathIterator(null);
        float[] coords = new float[6];
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                // Reflection about the vertical line x = mx: x' = 2·mx − x. For example, mx 10 and
                // x 4 give 16, while y stays the same.
                coords[0] = 2.0f * mx - coords[0];
                p.moveTo(coords[0], coords[1]);
            } else if (seg == PathIterator.SEG_LINETO) {
                coords[0] = 2.0f * mx - coords[0];
                p.lineTo(coords[0], coords[1]);
            } else if (seg == PathIterator.SEG_CUBICTO) {
                coords[0] = 2.0f * mx - coords[0];
                coords[2] = 2.0f * mx - coords[2];
                // Both control points and the end point of a curve are reflected, so the curve
                // keeps its shape, mirrored.
                coords[4] = 2.0f * mx - coords[4];
                p.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
            } else if (seg == PathIterator.SEG_CLOSE) {
                p.closePath();
            }
            pit.next();
        }

        setPath(p);
    }

    /**
     * Mirror the shape about y = my
     */
    public void mirrorAboutY(float my) {
        GeneralPath p = new GeneralPath();

        PathIterator pit = path().getPathIterator(null);
        float[] coords = new float[6];
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                // Reflection about the horizontal line y = my: y' = 2·my − y, with x unchanged.
                coords[1] = 2.0f * my - coords[1];
                p.moveTo(coords[0], coords[1]);
            } else if (seg == PathIterator.SEG_LINETO) {
                coords[1] = 2.0f * my - coords[1];
                p.lineTo(coords[0], coords[1]);
            } else if (seg == PathIterator.SEG_CUBICTO) {
                coords[1] = 2.0f * my - coords[1];
                coords[3] = 2.0f * my - coords[3];
                coords[5] = 2.0f * my - coords[5];
                p.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
            } else if (seg == PathIterator.SEG_CLOSE) {
                p.closePath();
            }
            pit.next();
        }

        setPath(p);
    }

    /**
     * Test whether this shape is a non-empty object
     */
    public boolean isNotEmptyObject() {
        // A path shape always counts as non-empty, whatever its path holds.
        return (true);
    }

    // conversion

    /**
     * Convert a shape into this subclass
     */
    public static void convertShape(LXShape shape) {
        LXShapeContainer container = shape.container();
        // Only a shape its container still holds is converted. The new shape takes its place at
        // the same index.
        int index = container.indexOfShape(shape);
        if (index >= 0) {
            LXPathShape ps = new LXPathShape(container);
            // Only the stroke and fill settings, the stroke width and the path are carried over;
            // other properties of the old shape are not.
            ps.setDrawStroke(shape.drawStroke());
            ps.setStrokeColor(shape.strokeColor());
            ps.setDrawFill(shape.drawFill());
            ps.setFillColor(shape.fillColor());
            ps.setStrokeWidth(shape.strokeWidth());
            ps.setPath(shape.path());
            container.removeObject(shape);
            container.addObject(ps, index);
        }
    }

    /**
     * Create a path shape with the shape
     */
    public static LXPathShape pathShapeWithShape(LXShape s) {
        // Wraps the single shape so the multi-shape builder can be reused.
        Vector<LXShape> arr = new Vector<>();
        arr.add(s);
        return (pathShapeWithShapes(arr));
    }

    /**
     * Create a path shape with the shapes
     */
    public static LXPathShape pathShapeWithShapes(Vector<LXShape> v) {
        // The first shape supplies the container and the stroke and fill style. Every shape, the
        // first included, then appends its geometry to the new shape's path through addToPath.
        Enumeration<LXShape> en = v.elements();
        boolean first = true;
        LXShapeContainer cnt = null;
        LXPathShape ps = null;
        while (en.hasMoreElements()) {
            LXShape cshape = en.nextElement();
            if (first) {
                cnt = cshape.container();
                ps = new LXPathShape(cnt);
                ps.setDrawStroke(cshape.drawStroke());
                ps.setStrokeColor(cshape.strokeColor());
                ps.setDrawFill(cshape.drawFill());
                ps.setFillColor(cshape.fillColor());
                ps.setStrokeWidth(cshape.strokeWidth());
                ps.setPath(new GeneralPath());
                first = false;
            }
            cshape.addToPath(ps.path());
        }

        // The result is null for an empty vector. The new shape is not added to any container
        // here.
        return (ps);
    }

    /**
     * Convert shapes to path shape
     */
    public static void convertShapesToPathShape(Vector<LXShape> v, LXSelectionManager sm) {
        Enumeration<LXShape> en = v.elements();
        boolean first = true;
        LXShapeContainer cnt = null;
        int index = -1;
        LXPathShape ps = null;
        while (en.hasMoreElements()) {
            LXShape cshape = en.nextElement();
            // An edit prepared by each shape's layer is added to sm before that shape is removed
            // or merged.
            sm.addEdit(cshape.layer().prepareLayerEdit());
            if (first) {
                cnt = cshape.container();
                // The first shape's position, taken before any removal, decides where the merged
                // shape is inserted.
                index = cnt.indexOfShape(cshape);
                ps = new LXPathShape(cnt);
                ps.setDrawStroke(cshape.drawStroke());
                ps.setStrokeColor(cshape.strokeColor());
                ps.setDrawFill(cshape.drawFill());
                ps.setFillColor(cshape.fillColor());
                ps.setStrokeWidth(cshape.strokeWidth());
                ps.setPath(new GeneralPath());
                first = false;
            }
            // A shape is removed from its container only when addToPath reports that it added its
            // geometry.
            if (cshape.addToPath(ps.path())) {
                cshape.container().removeObject(cshape);
            }
        }
        if (ps != null && cnt != null) {
            int sc = cnt.shapeCount();
            // Removals can shrink the container below the saved index. For example, if the first
            // shape was at 5 and removals leave 3 shapes, the merged shape is added at 3.
            if (index > sc) {
                cnt.addObject(ps, sc);
            } else {
                cnt.addObject(ps, index);
            }
        }
    }

    /**
     * Convert shape path to shapes
     */
    public static void convertPathToShapesWithShape(LXShape s) {
        // Splits the path into separate line and curve shapes in the same container, each with s's
        // stroke and fill settings, and then removes s.
        LXShapeContainer cnt = s.container();
        PathIterator pit = s.path().getPathIterator(null);
        float[] coords = new float[6];
        // x/y follow the current point, and ix/iy hold the start of the current subpath, which a
        // close segment needs.
        float x = 0.0f;
        float y = 0.0f;
        float ix = 0.0f;
        float iy = 0.0f;
        int seg = -1;
        boolean hasMoveTo = false;
        while (!pit.isDone()) {
            seg = pit.currentSegment(coords);
            switch (seg) {
                case PathIterator.SEG_MOVETO:
                    x = coords[0];
                    y = coords[1];
                    hasMoveTo = true;
                    ix = x;
                    iy = y;
                    break;
                case PathIterator.SEG_LINETO:
                    // Segments that come before any moveto are skipped, since they have no start
                    // point.
                    if (hasMoveTo) {
                        LXLineShape ns = new LXLineShape(cnt);
                        ns.setDrawStroke(s.drawStroke());
                        ns.setStrokeColor(s.strokeColor());
                        ns.setDrawFill(s.drawFill());
                        ns.setFillColor(s.fillColor());
                        ns.setStrokeWidth(s.strokeWidth());
                        // The start is set from the current point before x/y advance to this
                        // segment's end, so consecutive shapes join end to start.
                        ns.setStart(x, y);
                        x = coords[0];
                        y = coords[1];
                        ns.setEnd(x, y);
                        cnt.addObject(ns, -1);
                    }
                    break;
                case PathIterator.SEG_CUBICTO:
                    if (hasMoveTo) {
                        LXCurveShape ns = new LXCurveShape(cnt);
                        ns.setDrawStroke(s.drawStroke());
                        ns.setStrokeColor(s.strokeColor());
                        ns.setDrawFill(s.drawFill());
                        ns.setFillColor(s.fillColor());
                        ns.setStrokeWidth(s.strokeWidth());
                        ns.setStart(x, y);
                        x = coords[4];
                        y = coords[5];
                        ns.setEnd(x, y);
                        ns.setControlOne(coords[0], coords[1]);
                        ns.setControlTwo(coords[2], coords[3]);
                        cnt.addObject(ns, -1);
                    }
                    break;
                case PathIterator.SEG_CLOSE:
                    // A close becomes a line from the current point back to the subpath start. x/y
                    // are not reset afterwards.
                    if (hasMoveTo) {
                        LXLineShape ns = new LXLineShape(cnt);
                        ns.setDrawStroke(s.drawStroke());
                        ns.setStrokeColor(s.strokeColor());
                        ns.setDrawFill(s.drawFill());
                        ns.setFillColor(s.fillColor());
                        ns.setStrokeWidth(s.strokeWidth());
                        ns.setStart(x, y);
                        ns.setEnd(ix, iy);
                        cnt.addObject(ns, -1);
                    }
                    break;
                default:
            }
            pit.next();
        }
        // s is removed even when the path produced no new shapes.
        cnt.removeObject(s);
    }

    // drawing

    /**
     * Get a handle for a path handle index
     */
    public int handleNumberForIndex(int index, String ct) {
        // Turns an inspector segment index and coord into a handle number, using the handle
        // numbering from the overview. For example, with mv at index 0 and cr at index 1, "cx"
        // gives 2, "dx" gives 3 and "x" or "y" gives 4.
        PathIterator pit = path().getPathIterator(null);
        float[] coords = new float[6];
        int i = 0;
        int ic = 0;
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            // Only the index is compared; the segment type in the key is not checked here.
            if (seg == PathIterator.SEG_MOVETO) {
                if (index == i) {
                    if (ct.equals("x") || ct.equals("y")) {
                        return (ic + 1);
                    }
                }
                ic++;
            } else if (seg == PathIterator.SEG_LINETO) {
                if (index == i) {
                    if (ct.equals("x") || ct.equals("y")) {
                        return (ic + 1);
                    }
                }
                ic++;
            } else if (seg == PathIterator.SEG_CUBICTO) {
                if (index == i) {
                    if (ct.equals("x") || ct.equals("y")) {
                        return (ic + 3);
                    } else if (ct.equals("cx") || ct.equals("cy")) {
                        return (ic + 1);
                    } else if (ct.equals("dx") || ct.equals("dy")) {
                        return (ic + 2);
                    }
                }
                ic += 3;
            }
            pit.next();
            i++;
        }
        // Returns -1 when the index is past the last segment, points at a close, or the coord
        // doesn't fit the segment.
        return (-1);
    }

    /**
     * Draw 2D selection indication
     */
    public void draw2DSelectionIndication(Graphics g) {
        super.draw2DSelectionIndication(g);

        // The handle picked in the properties table is drawn again in red on top of the usual
        // selection marks. Values of 0 or below draw nothing extra.
        int sph = layer().view().selectionManager().selectedPathHandle;

        if (sph > 0) {
            g.setColor(Color.red);
            drawAHandle(sph, g);
        }
    }

    /**
     * Respond to property table selection change
     */
    public void propertiesTableSelectionChangedForKey(String hk) {
        if (hk.startsWith("pt ")) {
            // A key such as "pt 1 curveto cx" is split the same way as in getPointStringForKey;
            // only the index and the coord are used.
            hk = hk.substring(3);
            Vector arr = CTStringUtil.substringsUsingSeperator(hk, " ");

            int sph = handleNumberForIndex(XMLObject.safeParseInt((String) arr.elementAt(0)), (String) arr.elementAt(2));
            layer().view().selectionManager().selectedPathHandle = sph;
        } else {
            // Any other key clears the highlighted handle.
            layer().view().selectionManager().selectedPathHandle = -1;
        }
        // Repaints so the highlight appears or disappears at once.
        repaint();
    }

    // magic sheet stuff

    /**
     * Return a key for this shape in eos magic sheet export
     */
    public String keyForEOSMagicSheetExport() {
        // A filled path is exported as "Polygon" and an unfilled one as "Line".
        if (drawFill()) {
            return ("Polygon");
        }
        return ("Line");
    }

    /**
     * Return a size for ETC magic rect
     */
    public Dimension sizeForETCMagicRect() {
        // Size of the path's integer bounding box.
        return (path().getBounds().getSize());
    }

    /**
     * Return our rotation for ETC magic
     */
    public float rotationForETCMagic() {
        // setRotation already applies rotation to the path coordinates, so nothing more is
        // reported for export.
        return (0.0f);
    }

    /**
     * Add our ITEM DATA for EOS magic sheet export
     */
    public void addToEOSMagicSheetItemData(XMLObject datax) {
        addPathAsFlattenedPolyToEOSMagicSheetItemData(path(), datax);
    }

    // statics

    /**
     * Add path as POLY for EOS magic sheet
     */
    public static void addPathAsFlattenedPolyToEOSMagicSheetItemData(GeneralPath path, XMLObject datax) {
        // Flattens the path at flatness 0.6 and maps its points from the path's integer bounds
        // onto the unit rectangle (0, 0, 1, 1). The POINT values written below are the mapped
        // values, not drawing coordinates.
        GeneralPath fpath = scaleElementsOfFlattenedPathFromRectToRect(path, 0.6f, path.getBounds(), new Rectangle(0, 0, 1, 1));
        // All subpaths go into one POLY element.
        XMLObject polyx = datax.addChild("POLY");

        PathIterator pit = fpath.getPathIterator(null);
        float[] coords = new float[6];
        int seg = -1;
        while (!pit.isDone()) {
            seg = pit.currentSegment(coords);
            switch (seg) {
                // Each moveto and lineto becomes one POINT with X and Y attributes. The flattened
                // path holds no curves or closes, so no other case needs handling.
                case PathIterator.SEG_MOVETO:
                {
                    XMLObject pointx = polyx.addChild("POINT");
                    pointx.addAttributeChild("X", coords[0]);
                    pointx.addAttributeChild("Y", coords[1]);
                }
                break;
                case PathIterator.SEG_LINETO:
                {
                    XMLObject pointx = polyx.addChild("POINT");
                    pointx.addAttributeChild("X", coords[0]);
                    pointx.addAttributeChild("Y", coords[1]);
                }
                break;
                default:
            }
            pit.next();
        }
    }
}
