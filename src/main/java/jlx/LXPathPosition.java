/*
 * Keeps a drawing shape whose geometry is a GeneralPath and supports loading, saving, editing and
 * measuring it. The XML constructor reads <e> elements tagged mv, ln or cr into the path, and
 * xmlobject writes them back, sending every y value through layer().flipIfNeeded both ways. The
 * inspector reaches each segment's coordinates through "pt <index> <kind> <coord>" keys, and
 * handleNumberForIndex turns such a key into the handle number used by handlePoint and
 * offsetPoint. In reshape-paths mode there is one handle per moveto or lineto and three per cubic;
 * otherwise there are eight bounding-box handles. Most edits copy the path segment by segment into
 * a new GeneralPath and install it with setPath. The static helpers flatten the path to measure
 * arc length, project points onto it and find the point at a given distance, and snapPoint,
 * offsetStringWithPoint and locationUsingOffsetString combine them with the info keys "space",
 * "l_o" and "l_off".
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The path is reached through the superclass's path() and setPath(). offsetLocation and
 * setRotation transform the held path in place. The other geometry edits build a replacement path
 * and install it.
 */
public class LXPathPosition extends LXPosition {

    /**
     * Assigns no path. start() falls back to the superclass when path() is null, but most other
     * methods here iterate path() directly.
     */
    public LXPathPosition(LXShapeContainer c) {
        super(c);
    }

    public LXPathPosition(LXShapeContainer c, GeneralPath p) {
        super(c);
        setPath(p);
    }

    public LXPathPosition(LXShapeContainer c, LXInspectorPanel clouseau) {
        super(c, clouseau);
    }

    /**
     * Rebuilds the path from the <shape><path><e> children in document order, so segment order in
     * the XML becomes segment order in the path.
     */
    public LXPathPosition(XMLObject r, LXShapeContainer c) {
        super(r, c);
        GeneralPath p = new GeneralPath();
        Vector<XMLObject> vx = r.query("<shape><path><e>");
        Enumeration<XMLObject> en = vx.elements();
        while (en.hasMoreElements()) {
            XMLObject ex = en.nextElement();
            // Elements without a <t> child are skipped, and only the tag values mv, ln and cr add
            // a segment; any other value leaves the path unchanged.
            XMLObject xo = ex.queryOne("<e><t>");
            if (xo != null) {
                String xod = xo.getData();
                if (xod.equals("mv")) {
                    // Once a tag matches, its coordinate children are read without null checks, so
                    // an mv or ln element must carry both x and y.
                    xo = ex.queryOne("<e><x>");
                    float x = xo.getFloatData();
                    xo = ex.queryOne("<e><y>");
                    // The y value goes through the same flipIfNeeded call that xmlobject applies
                    // when writing, so the layer's flipping is handled the same way in both
                    // directions.
                    float y = layer().flipIfNeeded(xo.getFloatData());
                    p.moveTo(x, y);
                } else if (xod.equals("ln")) {
                    xo = ex.queryOne("<e><x>");
                    float x = xo.getFloatData();
                    xo = ex.queryOne("<e><y>");
                    float y = layer().flipIfNeeded(xo.getFloatData());
                    p.lineTo(x, y);
                } else if (xod.equals("cr")) {
                    // A cr element must carry all six of x, y, cx, cy, dx and dy.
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
                    // In the XML, x,y is the curve's end point and cx,cy and dx,dy are its first
                    // and second control points. That is why curveTo receives them in the order
                    // control, control, end.
                    p.curveTo(cx, cy, dx, dy, x, y);
                }
            }
        }
        // Replaces whatever path the superclass constructor may have set.
        setPath(p);
    }

    /**
     * Adds a <path> child to the superclass's XML with one <e> per moveto, lineto or cubic
     * segment. Close and quadratic segments match none of the branches and are not written.
     */
    public XMLObject xmlobject() {
        XMLObject root = super.xmlobject();
        XMLObject xo = root.addChild("path");
        // A null transform gives the stored coordinates unchanged, so the saved values are the
        // path's own coordinates apart from the y flip.
        PathIterator pit = path().getPathIterator(null);
        float[] coords = new float[6];
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                XMLObject xeo = xo.addChild("e");
                xeo.addChild("t", "mv");
                xeo.addChild("x", coords[0]);
                xeo.addChild("y", layer().flipIfNeeded(coords[1]));
            } else if (seg == PathIterator.SEG_LINETO) {
                XMLObject xeo = xo.addChild("e");
                xeo.addChild("t", "ln");
                xeo.addChild("x", coords[0]);
                xeo.addChild("y", layer().flipIfNeeded(coords[1]));
            } else if (seg == PathIterator.SEG_CUBICTO) {
                XMLObject xeo = xo.addChild("e");
                xeo.addChild("t", "cr");
                // PathIterator reports a cubic as control 1, control 2 and end in coords[0..5].
                // The end is written as x,y and the controls as cx,cy and dx,dy, which is the
                // layout the XML constructor reads.
                xeo.addChild("x", coords[4]);
                xeo.addChild("y", layer().flipIfNeeded(coords[5]));
                xeo.addChild("cx", coords[0]);
                xeo.addChild("cy", layer().flipIfNeeded(coords[1]));
                xeo.addChild("dx", coords[2]);
                xeo.addChild("dy", layer().flipIfNeeded(coords[3]));
            }
            pit.next();
        }
        return root;
    }

    public void addClassToXML(XMLObject r) {
        // Writes this class's name under <class> in place of the superclass's tag.
        r.addChild("class", "LXPathPosition");
    }

    /**
     * Makes this position a full copy of s. s must really be an LXPathPosition, because the cast
     * below throws ClassCastException otherwise. Fields are replaced by a fresh LXInfoTextFields
     * bound to this object and then filled from s's fields. The path and info dictionary are
     * cloned, so later edits to one shape do not reach the other through these objects.
     */
    public void setWithShape(LXShape s) {
        setFields(new LXInfoTextFields(this));
        setContainer(s.container());
        // Unlike setWithBasicShape, this goes through setRotation, which rotates the current path
        // and fields before the path is replaced further down.
        setRotation(s.rotation());
        setDrawStroke(s.drawStroke());
        setStrokeColor(s.strokeColor());
        setDrawFill(s.drawFill());
        setFillColor(s.fillColor());
        setStrokeWidth(s.strokeWidth());
        setLineStyle(s.lineStyle());
        setLocked(s.locked());
        LXPathPosition sp = (LXPathPosition) s;
        setPath((GeneralPath) sp.path().clone());
        setInfoDictionary((Hashtable) sp.info().clone());
        fields().setWithFields(sp.fields());
    }

    /**
     * Copies styling, rotation and a clone of the path from any LXShape. There is no cast, and the
     * info dictionary and fields are not copied.
     */
    public void setWithBasicShape(LXShape s) {
        setContainer(s.container());
        // Assigning the field directly skips the path and field rotation that setRotation would
        // apply. The path is replaced a few lines later in any case.
        _rotation = s.rotation();
        setDrawStroke(s.drawStroke());
        setStrokeColor(s.strokeColor());
        setDrawFill(s.drawFill());
        setFillColor(s.fillColor());
        setStrokeWidth(s.strokeWidth());
        setLineStyle(s.lineStyle());
        setLocked(s.locked());
        setPath((GeneralPath) s.path().clone());
    }

    public void connectKeyEntry() {
        // Replaces the info dictionary with the one the document's database manager builds from
        // the current dictionary.
        setInfoDictionary(document().databaseManager().positionInfoDictionaryWithDictionary(info(), true));
    }

    /**
     * Left empty, so the geometry comes only from the constructors and setPath callers shown here.
     */
    public void createPath() {
    }

    /**
     * Builds the reversed path first, records an undo edit holding both the old and new paths, and
     * only then installs the new path. Repainting before and after invalidates both the old and
     * the new extents.
     */
    public void reversePath(LXView v) {
        repaint();
        GeneralPath np = LXPathElement.reversedPath(path());
        v.selectionManager().addEdit(new LXReversePathEdit(this, path(), np, v));
        setPath(np);
        repaint();
    }

    /**
     * Does nothing when the layer has no view. In reshape-paths mode it also invalidates the
     * handle rectangles at both control points of every cubic, so the control handles drawn in
     * that mode are refreshed along with the shape.
     */
    public void repaint() {
        LXView view = layer().view();
        if (view != null) {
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
     * Takes the coordinates of the first segment, normally its moveto, as the start point.
     */
    public Point2D.Float start() {
        if (path() != null) {
            PathIterator pit = path().getPathIterator(null);
            float[] coords = new float[6];
            pit.currentSegment(coords);
            return new Point2D.Float(coords[0], coords[1]);
        } else {
            return super.start();
        }
    }

    public Point2D.Float end() {
        // GeneralPath.getCurrentPoint gives the last coordinate added to the path, or the most
        // recent moveto point after a closePath.
        Point2D cp = path().getCurrentPoint();
        return new Point2D.Float((float) cp.getX(), (float) cp.getY());
    }

    /**
     * Location and rotation are offered even when several shapes are selected; per-point rows are
     * added only for a single selection.
     */
    public void addToInspectableProperties(LXSelectionProperties sps, boolean multiple) {
        sps.addSelectionProperty(new LXSelectionProperty("loc_x", getValueForKey("loc_x")));
        sps.addSelectionProperty(new LXSelectionProperty("loc_y", getValueForKey("loc_y")));
        sps.addSelectionProperty(new LXSelectionProperty("rotate", getValueForKey("rotate")));
        if (multiple == false) {
            addToSingularInspectableProperties(sps);
        }
    }

    public boolean setValueForKey(String key, String value) {
        if (key != null) {
            // "pt " keys are the per-point rows built by addToSingularInspectableProperties and
            // are edited here. Everything else goes to the superclass, and a null key returns
            // false.
            if (key.startsWith("pt ")) {
                return setPointStringForKey(value, key);
            } else {
                return super.setValueForKey(key, value);
            }
        } else {
            return false;
        }
    }

    /**
     * LXView.dragState() is 0 for a whole-shape drag and otherwise holds the grabbed handle
     * number. Both branches snap the mouse point and take the delta from the shared drag anchor.
     */
    public void mouseDragged(float x, float y, boolean constrain, LXView v) {
        LXView.setMouseWasDragged(true);
        float dx;
        float dy;
        if (LXView.dragState() == 0) {
            float npx = v.snapX(x);
            float npy = v.snapY(y);
            dx = npx - (float) LXView.dragAnchor().getX();
            dy = npy - (float) LXView.dragAnchor().getY();
            // For a whole-shape move the delta is snapped a second time through the shape's
            // center, so the center rather than the pointer lands on the snap grid. For example,
            // if the anchor is at 10, the mouse snaps to 20 and the center at 13 snaps from 23 to
            // 20, dx becomes 7 instead of 10.
            float scpx = v.snapX(centerX() + dx);
            float scpy = v.snapY(centerY() + dy);
            dx = scpx - centerX();
            dy = scpy - centerY();
            // The anchor moves to the snapped mouse point on every event, so dx and dy are
            // increments since the previous event, not totals since the drag began.
            LXView.setDragAnchor(npx, npy);
        } else {
            float npx = v.snapX(x);
            float npy = v.snapY(y);
            dx = npx - (float) LXView.dragAnchor().getX();
            dy = npy - (float) LXView.dragAnchor().getY();
            LXView.setDragAnchor(npx, npy);
        }
        // In the shape's own layer view, a whole-shape drag offsets the whole selection. A handle
        // drag moves one path point in reshape mode; otherwise it resizes through a "dloc"
        // property, which is applied and also added as an undo edit.
        if (v == this.layer().view()) {
            int ds = LXView.dragState();
            if (ds == 0) {
                v.selectionManager().offsetSelection(dx, dy);
            } else if (document().reshapePathsMode()) {
                offsetPoint(ds, dx, dy);
                // offsetPoint does not repaint, so the refresh happens here after the point moves.
                repaint();
            } else {
                LXSelectionLocationProperty slp = new LXSelectionLocationProperty("dloc", dx, dy, ds, constrain);
                LXSelectionPropertyEdit spe = new LXSelectionPropertyEdit(this, slp);
                setWithSelectionProperty(slp);
                v.selectionManager().addEdit(spe);
            }
        } else if (v instanceof LXSectionView) {
            LXSectionLayer sl = ((LXSectionView) v).sectionLayer();
            int ds = LXView.dragState();
            if (ds == 0) {
                if (constrain == false) {
                    dx = 0;
                }
                v.selectionManager().offsetSelection(dx, dy, v, sl);
            } else {
                // The property name is chosen from the section layer's front and reversed flags
                // and is passed as it stands to setWithSelectionProperty.
                String property = null;
                if (sl.isFront()) {
                    if (sl.isReversed()) {
                        property = "sdloc_fr";
                    } else {
                        property = "sdloc_f";
                    }
                } else if (sl.isReversed()) {
                    property = "sdloc_sr";
                } else {
                    property = "sdloc_s";
                }

                if (constrain == false) {
                    dx = 0;
                }
                LXSelectionLocationProperty slp = new LXSelectionLocationProperty(property, dx, dy, ds, constrain);
                LXSelectionPropertyEdit spe = new LXSelectionPropertyEdit(this, slp);
                setWithSelectionProperty(slp);
                v.selectionManager().addEdit(spe);
                // Only the shape's bounds within that section layer are repainted.
                v.repaint(boundsInSection(sl));
            }
        }
    }

    public void scaleBoundsFromRectToRect(Rectangle obr, Rectangle nbr) {
        // The path points and then the text fields are scaled with the same old and new
        // rectangles, so the fields keep their place relative to the path.
        scaleElementsFromRectToRect(obr, nbr);
        fields().scaleBoundsFromRectToRect(obr, nbr);
    }

    /**
     * Translates the path in place and then lets the superclass move its own location state.
     * Repainting before and after clears the old area and draws the new one.
     */
    public void offsetLocation(float fx, float fy) {
        repaint();
        AffineTransform at = AffineTransform.getTranslateInstance(fx, fy);
        path().transform(at);
        super.offsetLocation(fx, fy);
        repaint();
    }

    /**
     * Rotates by the change from the current angle, not by r itself: with a current rotation of 30
     * and r of 45 the path turns 15 degrees. Since _rotation stores the absolute angle, a repeated
     * call with the same r does nothing.
     */
    public void setRotation(float r) {
        float dr = r - rotation();
        repaint();
        // The pivot is taken once, before any transform. Translating the pivot to the origin,
        // rotating and translating back turns the path about the center of bounds().
        Point2D cpt = GraphicUtil.centerOfRectangle(bounds());
        AffineTransform at = AffineTransform.getTranslateInstance(0 - cpt.getX(), 0 - cpt.getY());
        path().transform(at);
        at = AffineTransform.getRotateInstance(Math.toRadians(dr));
        path().transform(at);
        at = AffineTransform.getTranslateInstance(cpt.getX(), cpt.getY());
        path().transform(at);
        _rotation = r;
        Point2D.Float rpt = new Point2D.Float((float) cpt.getX(), (float) cpt.getY());
        // Fields turn by the same delta about the same pivot, keeping them aligned with the path.
        fields().rotateAllAboutPointByDegrees(rpt, dr);
        repaint();
    }

    /**
     * Lists each segment's coordinates as rows named "pt <i> <kind> <coord>", such as "pt 2
     * curveto cx". i counts every segment including closes, the same index that
     * getPointStringForKey, setPointStringForKey and handleNumberForIndex count.
     */
    public void addToSingularInspectableProperties(LXSelectionProperties sps) {
        if (path() != null) {
            PathIterator pit = path().getPathIterator(null);
            float[] coords = new float[6];
            float ax = 0, ay = 0;
            int i = 0;
            while (!pit.isDone()) {
                int seg = pit.currentSegment(coords);
                if (seg == PathIterator.SEG_MOVETO) {
                    sps.addSelectionProperty(new LXSelectionProperty("pt " + i + " moveto x", stringFromX(coords[0])));
                    sps.addSelectionProperty(new LXSelectionProperty("pt " + i + " moveto y", stringFromY(coords[1])));
                    // The moveto point is remembered so a later close segment, which carries no
                    // coordinates, can show where it returns to.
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

    public String getPointStringForKey(String k) {
        // Drops the "pt " prefix and splits the rest on spaces into index, kind and coordinate
        // name. A key with fewer than three words makes elementAt throw.
        String kstr = k.substring(3);
        Vector<String> karr = CTStringUtil.substringsUsingSeperator(kstr, " ");
        int index = XMLObject.safeParseInt(karr.elementAt(0));
        String et = karr.elementAt(1);
        String ct = karr.elementAt(2);
        PathIterator pit = path().getPathIterator(null);
        float[] coords = new float[6];
        int i = 0;
        float ax = 0, ay = 0;
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                // Both the index and the kind must match, so "pt 0 lineto x" finds nothing when
                // segment 0 is a moveto. An unmatched key falls through to the null return.
                if (index == i && et.equals("moveto")) {
                    if (ct.equals("x")) {
                        return stringFromX(coords[0]);
                    } else if (ct.equals("y")) {
                        return stringFromY(coords[1]);
                    }
                }
                ax = coords[0];
                ay = coords[1];
            } else if (seg == PathIterator.SEG_LINETO) {
                if (index == i && et.equals("lineto")) {
                    if (ct.equals("x")) {
                        return stringFromX(coords[0]);
                    } else if (ct.equals("y")) {
                        return stringFromY(coords[1]);
                    }
                }
            } else if (seg == PathIterator.SEG_CUBICTO) {
                if (index == i && et.equals("curveto")) {
                    // For a curve, x,y name the end point (coords 4 and 5), while cx,cy and dx,dy
                    // name the first and second control points.
                    if (ct.equals("x")) {
                        return stringFromX(coords[4]);
                    } else if (ct.equals("y")) {
                        return stringFromY(coords[5]);
                    } else if (ct.equals("cx")) {
                        return stringFromX(coords[0]);
                    } else if (ct.equals("cy")) {
                        return stringFromY(coords[1]);
                    } else if (ct.equals("dx")) {
                        return stringFromX(coords[2]);
                    } else if (ct.equals("dy")) {
                        return stringFromY(coords[3]);
                    }
                }
            } else if (seg == PathIterator.SEG_CLOSE) {
                if (index == i && et.equals("closeto")) {
                    if (ct.equals("x")) {
                        return stringFromX(ax);
                    } else if (ct.equals("y")) {
                        return stringFromY(ay);
                    }
                }
            }
            pit.next();
            i++;
        }
        return null;
    }

    /**
     * Copies the path segment by segment into a new GeneralPath. The addressed segment gets the
     * parsed value v in one coordinate and keeps its other values. rv becomes true only when a
     * segment's index, kind and coordinate name all match. Otherwise the copy is discarded and the
     * current path stays.
     */
    public boolean setPointStringForKey(String v, String k) {
        boolean rv = false;
        String kstr = k.substring(3);
        Vector<String> karr = CTStringUtil.substringsUsingSeperator(kstr, " ");
        int index = XMLObject.safeParseInt(karr.elementAt(0));
        String et = karr.elementAt(1);
        String ct = karr.elementAt(2);
        GeneralPath p = new GeneralPath();
        PathIterator pit = path().getPathIterator(null);
        float[] coords = new float[6];
        int i = 0;
        boolean didReplace = false;
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                // didReplace is reset for each segment, so only the addressed segment skips the
                // plain copy below.
                didReplace = false;
                if (index == i && et.equals("moveto")) {
                    if (ct.equals("x")) {
                        p.moveTo(xFromString(v), coords[1]);
                        didReplace = true;
                    } else if (ct.equals("y")) {
                        p.moveTo(coords[0], yFromString(v));
                        didReplace = true;
                    }
                    rv = didReplace;
                }
                if (!didReplace) {
                    p.moveTo(coords[0], coords[1]);
                }
            } else if (seg == PathIterator.SEG_LINETO) {
                didReplace = false;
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
                didReplace = false;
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
                // Close segments have no replacement branch, so a key such as "pt 3 closeto x"
                // leaves rv false and changes nothing.
                p.closePath();
            }
            pit.next();
            i++;
        }
        if (rv == true) {
            // Repainting before setPath invalidates the area the old path covered.
            repaint();
            setPath(p);
        }
        return rv;
    }

    /**
     * In reshape mode each moveto and lineto adds one handle and each cubic adds three: two
     * controls and the end. A close adds none, so moveto, cubic, lineto gives 1 + 3 + 1 = 5.
     * Outside reshape mode the count is fixed at the eight bounding-box handles that handlePoint
     * lays out.
     */
    public int numberOfHandles() {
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
            return ic;
        } else {
            return 8;
        }
    }

    /**
     * Handle numbers start at 1. If which matches no handle, the given x,y are returned unchanged.
     */
    public Point2D.Float handlePoint(int which, float x, float y) {
        double px = x, py = y;
        if (document().reshapePathsMode()) {
            // ic counts the handles before the current segment. For a cubic, ic+1 and ic+2 are its
            // controls and ic+3 its end, so for moveto then cubic, handle 1 is the moveto, 2 and 3
            // are the controls and 4 is the curve's end.
            int ic = 0;
            PathIterator pit = path().getPathIterator(null);
            float[] coords = new float[6];
            while (!pit.isDone()) {
                int seg = pit.currentSegment(coords);
                if (seg == PathIterator.SEG_MOVETO) {
                    ++ic;
                    if (which == ic) {
                        return new Point2D.Float(coords[0], coords[1]);
                    }
                } else if (seg == PathIterator.SEG_LINETO) {
                    ++ic;
                    if (which == ic) {
                        return new Point2D.Float(coords[0], coords[1]);
                    }
                } else if (seg == PathIterator.SEG_CUBICTO) {
                    if (which == ic + 1) {
                        return new Point2D.Float(coords[0], coords[1]);
                    } else if (which == ic + 2) {
                        return new Point2D.Float(coords[2], coords[3]);
                    } else if (which == ic + 3) {
                        return new Point2D.Float(coords[4], coords[5]);
                    }
                    ic += 3;
                }
                pit.next();
            }
        } else {
            // Handles 1 to 3 lie on the edge at hr's x, 4 and 5 at the middle x, and 6 to 8 at x
            // plus the width. Within each group they step through y, y plus half the height and y
            // plus the height. The origin comes from rectForHandles, but the width and height come
            // from bounds().
            Rectangle hr = rectForHandles();
            switch (which) {
                case 1:
                    px = hr.getX();
                    py = hr.getY();
                    break;
                case 2:
                    px = hr.getX();
                    py = hr.getY() + bounds().getHeight() / 2;
                    break;
                case 3:
                    px = hr.getX();
                    py = hr.getY() + bounds().getHeight();
                    break;
                case 4:
                    px = hr.getX() + bounds().getWidth() / 2;
                    py = hr.getY();
                    break;
                case 5:
                    px = hr.getX() + bounds().getWidth() / 2;
                    py = hr.getY() + bounds().getHeight();
                    break;
                case 6:
                    px = hr.getX() + bounds().getWidth();
                    py = hr.getY();
                    break;
                case 7:
                    px = hr.getX() + bounds().getWidth();
                    py = hr.getY() + bounds().getHeight() / 2;
                    break;
                case 8:
                    px = hr.getX() + bounds().getWidth();
                    py = hr.getY() + bounds().getHeight();
                    break;
            }
        }
        return new Point2D.Float((float) px, (float) py);
    }

    /**
     * Converts a segment index and coordinate name from a "pt" key into the handle number used by
     * handlePoint; the kind word is not checked. For moveto, cubic, lineto, "pt 1 curveto dx"
     * gives 1 + 2 = 3 and "pt 2 lineto x" gives 4 + 1 = 5. It returns -1 when the index is past
     * the end, names a close segment, or the coordinate name does not fit the segment.
     */
    public int handleNumberForIndex(int index, String ct) {
        PathIterator pit = path().getPathIterator(null);
        float[] coords = new float[6];
        int i = 0;
        int ic = 0;
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                if (index == i) {
                    if (ct.equals("x") || ct.equals("y")) {
                        return ic + 1;
                    }
                }
                ++ic;
            } else if (seg == PathIterator.SEG_LINETO) {
                if (index == i) {
                    if (ct.equals("x") || ct.equals("y")) {
                        return ic + 1;
                    }
                }
                ++ic;
            } else if (seg == PathIterator.SEG_CUBICTO) {
                if (index == i) {
                    if (ct.equals("x") || ct.equals("y")) {
                        return ic + 3;
                    } else if (ct.equals("cx") || ct.equals("cy")) {
                        return ic + 1;
                    } else if (ct.equals("dx") || ct.equals("dy")) {
                        return ic + 2;
                    }
                }
                ic += 3;
            }
            pit.next();
            i++;
        }
        return -1;
    }

    public void draw2DSelectionIndication(Graphics g) {
        super.draw2DSelectionIndication(g);
        // selectedPathHandle is kept on the view's selection manager and set by
        // propertiesTableSelectionChangedForKey. Values of 0 or below mean no handle is
        // highlighted.
        int sph = this.layer().view().selectionManager().selectedPathHandle;
        if (sph > 0) {
            g.setColor(Color.red);
            drawAHandle(sph, g);
        }
    }

    public void propertiesTableSelectionChangedForKey(String hk) {
        // A "pt" row sets the highlighted handle from its index and coordinate words; any other
        // row clears it with -1. The repaint shows the new highlight.
        if (hk.startsWith("pt ")) {
            hk = hk.substring(3);
            Vector<String> arr = CTStringUtil.substringsUsingSeperator(hk, " ");
            int sph = handleNumberForIndex(XMLObject.safeParseInt(arr.elementAt(0)), arr.elementAt(2));
            this.layer().view().selectionManager().selectedPathHandle = sph;
        } else {
            this.layer().view().selectionManager().selectedPathHandle = -1;
        }
        repaint();
    }

    /**
     * Moves the single handle numbered as in handlePoint by dx,dy in a rebuilt path. Moving a
     * cubic's end (ic+3) leaves its control points where they are, and a which of 0 copies the
     * path unchanged.
     */
    public void offsetPoint(int which, float dx, float dy) {
        GeneralPath p = new GeneralPath();
        int ic = 0;
        PathIterator pit = path().getPathIterator(null);
        float[] coords = new float[6];
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                ++ic;
                if (which == ic) {
                    p.moveTo(coords[0] + dx, coords[1] + dy);
                } else {
                    p.moveTo(coords[0], coords[1]);
                }
            } else if (seg == PathIterator.SEG_LINETO) {
                ++ic;
                if (which == ic) {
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

    public int handleAt(float x, float y) {
        int h = 0;
        // Searches from the highest handle number down, so where handle rectangles overlap, the
        // later handle wins. 0 means no handle contains the point.
        for (h = numberOfHandles(); h > 0; h--) {
            Rectangle2D hr = handleRect(h);
            if (hr.contains(x, y)) {
                return h;
            }
        }
        return 0;
    }

    public Rectangle rectForHandles() {
        // Handle placement uses the integer bounds of the path itself.
        return path().getBounds();
    }

    public void setDlocationSelectionProperty(LXSelectionLocationProperty slp) {
        int h = slp.getHandle();
        // Handle 0 is a plain move. Any other handle is written into LXView's drag state first.
        // deltaBounds then derives a new rectangle from the path's current float bounds and the
        // delta, and the path is scaled from the old rectangle to the new one.
        if (h == 0) {
            offsetLocation(slp.getX(), slp.getY());
        } else {
            LXView.setDragState(slp.getHandle());
            Rectangle2D nb = path().getBounds2D();
            Rectangle2D nbb = deltaBounds((float) nb.getX(), (float) nb.getY(), (float) nb.getWidth(), (float) nb.getHeight(), slp.getX(), slp.getY(), slp.getConstrained());
            repaint();
            scaleElementsFromRectToRect(nb, nbb);
            repaint();
        }
    }

    public float centerX() {
        return (float) GraphicUtil.centerOfRectangle(bounds()).getX();
    }

    public float centerY() {
        return (float) GraphicUtil.centerOfRectangle(bounds()).getY();
    }

    /**
     * The int casts truncate toward zero, so x = -0.5 is tested as 0. A point outside bounds()
     * still counts when it falls in a handle rectangle.
     */
    public boolean containsPoint(float x, float y) {
        if (bounds().contains((int) x, (int) y)) {
            return true;
        }
        int hx = handleAt(x, y);
        if (hx > 0) {
            return true;
        }
        return false;
    }

    public boolean includesRectangle(Rectangle2D r) {
        // Returns true when r holds either end point, or when the path crosses r within the 1.0
        // tolerance passed to rectIntersectsPath.
        if (r.contains(start())) {
            return true;
        }
        if (r.contains(end())) {
            return true;
        }
        return GraphicUtil.rectIntersectsPath(r, path(), 1.0f);
    }

    /**
     * Maps every stored point, control points included, from nb to nbb and rebuilds the path with
     * close segments kept. Each point variable is reassigned to whatever scalePointFromRectToRect
     * returns.
     */
    public void scaleElementsFromRectToRect(Rectangle2D nb, Rectangle2D nbb) {
        GeneralPath p = new GeneralPath();
        Point2D.Float pt = new Point2D.Float();
        Point2D.Float cpt = new Point2D.Float(), dpt = new Point2D.Float();
        PathIterator pit = path().getPathIterator(null);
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
            }
            pit.next();
        }
        setPath(p);
    }

    /**
     * Reflects every x across the line x = mx using 2·mx − x: with mx = 10, an x of 4 becomes 16.
     * y values are untouched. All three x values of a cubic are reflected, so the curve keeps its
     * shape mirrored.
     */
    public void mirrorAboutX(float mx) {
        GeneralPath p = new GeneralPath();
        PathIterator pit = path().getPathIterator(null);
        float[] coords = new float[6];
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                coords[0] = 2.0f * mx - coords[0];
                p.moveTo(coords[0], coords[1]);
            } else if (seg == PathIterator.SEG_LINETO) {
                coords[0] = 2.0f * mx - coords[0];
                p.lineTo(coords[0], coords[1]);
            } else if (seg == PathIterator.SEG_CUBICTO) {
                coords[0] = 2.0f * mx - coords[0];
                coords[2] = 2.0f * mx - coords[2];
                coords[4] = 2.0f * mx - coords[4];
                p.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
            } else if (seg == PathIterator.SEG_CLOSE) {
                p.closePath();
            }
            pit.next();
        }
        setPath(p);
        fields().mirrorAboutX(mx);
        // When point mapping is on, the stored map start and end x values are reflected the same
        // way, so the mapping stays with the mirrored path.
        if (mapPoints()) {
            float pmx = XMLObject.safeParseFloat(info().get("map_st_x"));
            pmx = 2.0f * mx - pmx;
            info().put("map_st_x", Float.toString(pmx));
            pmx = XMLObject.safeParseFloat(info().get("map_ed_x"));
            pmx = 2.0f * mx - pmx;
            info().put("map_ed_x", Float.toString(pmx));
        }
    }

    /**
     * Same as mirrorAboutX but for y: each y becomes 2·my − y, and the map start and end y values
     * follow when mapping is on.
     */
    public void mirrorAboutY(float my) {
        GeneralPath p = new GeneralPath();
        PathIterator pit = path().getPathIterator(null);
        float[] coords = new float[6];
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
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
        fields().mirrorAboutY(my);
        if (mapPoints()) {
            float pmy = XMLObject.safeParseFloat(info().get("map_st_y"));
            pmy = 2.0f * my - pmy;
            info().put("map_st_y", Float.toString(pmy));
            pmy = XMLObject.safeParseFloat(info().get("map_ed_y"));
            pmy = 2.0f * my - pmy;
            info().put("map_ed_y", Float.toString(pmy));
        }
    }

    public boolean isNotEmptyObject() {
        // Reports non-empty whatever the path contains.
        return true;
    }

    public void setInitialInfo() {
        super.setInitialInfo();
    }

    /**
     * Projects pt onto the path after flattening it with flatness 0.6, so curves are handled as
     * chains of short line pieces. cd < 0 means no candidate yet, and the first point seeds
     * closest, anchor and the distances.
     */
    public static Point2D.Float closestPointOnPathToPoint(GeneralPath fpath, Point2D.Float pt) {
        PathIterator pit = fpath.getPathIterator(null, 0.6f);
        float[] coords = new float[6];
        Point2D.Float anchor = new Point2D.Float(0, 0);
        Point2D.Float last = new Point2D.Float(0, 0);
        Point2D.Float temp = new Point2D.Float(0, 0);
        Point2D.Float closest = new Point2D.Float(0, 0);
        double pd = 0.0, d = 0.0, td = 0.0, cd = -1.0;
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_CUBICTO) {
                if (cd < 0) {
                    closest = new Point2D.Float(coords[4], coords[5]);
                    cd = GraphicUtil.distanceBetweenPoints(closest, pt);
                } else {
                    temp = new Point2D.Float(coords[4], coords[5]);
                    d = GraphicUtil.distanceBetweenPoints(temp, pt);
                    if (d < cd) {
                        closest = temp;
                        cd = d;
                    }
                }
            } else {
                if (cd < 0) {
                    closest = new Point2D.Float(coords[0], coords[1]);
                    anchor = new Point2D.Float(coords[0], coords[1]);
                    cd = GraphicUtil.distanceBetweenPoints(closest, pt);
                    d = cd;
                } else {
                    // A close carries no coordinates, so its end is taken as the path's first
                    // point, stored in anchor.
                    if (seg == PathIterator.SEG_CLOSE) {
                        temp = anchor;
                    } else {
                        temp = new Point2D.Float(coords[0], coords[1]);
                    }
                    d = GraphicUtil.distanceBetweenPoints(temp, pt);

                    if (seg != PathIterator.SEG_MOVETO) {
                        // d is pt's distance to the current end (temp), pd its distance to the
                        // previous end (last), and sd the length of the piece between them.
                        double sd = GraphicUtil.distanceBetweenPoints(temp, last);
                        // When pt is nearer to each end than the piece is long, the foot of the
                        // perpendicular is treated as lying within the piece and tried as a
                        // candidate. Otherwise only the end point itself is tried.
                        if (d < sd && pd < sd) {
                            // project the point onto the segment using the distances to both ends
                            double b = (d * d - pd * pd + sd * sd) / (2 * sd);
                            // b is measured from temp toward last. With ends 10 apart, pt 6 from
                            // temp and 8 from last, b = (36 − 64 + 100) / 20 = 3.6, so the
                            // candidate lies 3.6 units from temp along the piece.
                            float bt = GraphicUtil.degreesBetweenPoints(temp, last);
                            Point2D.Float ppoint = GraphicUtil.pointFromStartWithLengthDirection(temp, (float) b, bt);
                            td = GraphicUtil.distanceBetweenPoints(ppoint, pt);
                            if (td < cd) {
                                closest = ppoint;
                                cd = td;
                            }
                        } else {
                            if (d < cd) {
                                closest = temp;
                                cd = d;
                            }
                        }

                    } else {
                        if (d < cd) {
                            closest = temp;
                            cd = d;
                        }
                    }
                }
                // last is updated after each non-cubic segment so the next piece is measured from
                // it.
                last = new Point2D.Float(coords[0], coords[1]);
            }
            // pd carries this segment's end distance into the next pass, where it becomes the
            // distance to that piece's start.
            pd = d;
            pit.next();
        }
        return closest;
    }

    /**
     * Returns the end of the last piece in the flattened path. A trailing close returns the first
     * moveto point, and a path with only movetos gives (0,0).
     */
    public static Point2D.Float lastPointOnPath(GeneralPath fpath) {
        PathIterator pit = fpath.getPathIterator(null, 0.6f);
        float[] coords = new float[6];
        Point2D.Float last = new Point2D.Float(0, 0);
        Point2D.Float anchor = null;
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_CUBICTO) {
                last = new Point2D.Float(coords[4], coords[5]);
            } else if (seg == PathIterator.SEG_MOVETO) {
                if (anchor == null) {
                    anchor = new Point2D.Float(coords[0], coords[1]);
                }
            } else if (seg == PathIterator.SEG_CLOSE) {
                if (anchor != null) {
                    last = anchor;
                }
            } else {
                last = new Point2D.Float(coords[0], coords[1]);
            }
            pit.next();
        }
        return last;
    }

    /**
     * Projects the point onto the path, then rounds its distance along the path to a multiple of
     * the "space" spacing, shifted by "l_off". For layout "s", spacing 5, offset 1 and a distance
     * of 12.4: 12.4 − 1 = 11.4, round(2.28) = 2, giving 10, then 11.
     */
    public Point2D.Float snapPoint(float ptx, float pty) {
        GeneralPath fpath = this.path();
        Point2D.Float pt = new Point2D.Float(ptx, pty);

        Point2D.Float tpoint = closestPointOnPathToPoint(fpath, pt);
        float d = distanceToPointOnPath(tpoint, fpath);

        float spacing = document().world().floatFromDocUnitsString(this.infoForKey("space"));
        // A negative d means the projected point was not found on the path. It, or a spacing of
        // zero or less, returns the unsnapped projection.
        if (d < 0 || spacing <= 0) {
            return tpoint;
        }

        float td = 0.0f;
        // "l_o" must be present, since equals is called on it directly. For layouts other than
        // "s", distance is measured back from td: the full length, or half of it for "c". It is
        // converted back after rounding, so snapping is aligned to that origin.
        String layout = this.infoForKey("l_o");
        if (layout.equals("s") == false) {
            Point2D.Float endpt = lastPointOnPath(this.path());
            td = distanceToPointOnPath(endpt, this.path());
            if (layout.equals("c")) {
                td /= 2;
            }
            d = (td - d);
        }
        float offset = XMLObject.safeParseFloat(this.info().get("l_off"));
        d -= offset;
        // Math.round on a float yields an int, so d becomes a whole multiple of spacing before the
        // offset is added back.
        d = spacing * Math.round(d / spacing);
        d += offset;
        if (layout.equals("s") == false) {
            d = (td - d);
        }
        return closestPointToDistanceOnPath(d, fpath);
    }

    /**
     * Gives the projected point's distance from the layout origin minus "l_off", as a ruler
     * string. The origin is the start for "s", the midpoint for "c" and the end, counting
     * backwards, for "e". With length 100 and d = 70, "c" gives 20 and "e" gives 30; any other
     * layout returns an empty string.
     */
    public String offsetStringWithPoint(Point2D.Float pt) {
        float os = 0.0f;
        Point2D.Float tpoint = closestPointOnPathToPoint(path(), pt);
        float d = distanceToPointOnPath(tpoint, path());

        String layout = this.infoForKey("l_o");
        float offset = XMLObject.safeParseFloat(this.info().get("l_off"));
        if (layout.equals("s")) {
            os = d - offset;
        } else {
            Point2D.Float endpt = lastPointOnPath(this.path());
            float td = distanceToPointOnPath(endpt, this.path());
            if (layout.equals("c")) {
                float hp = td / 2;
                os = d - hp - offset;
            } else if (layout.equals("e")) {
                os = td - d - offset;
            } else {
                return "";
            }
        }
        return document().world().rulerStringFromFloat(os);
    }

    /**
     * Turns a distance string into a point on the path. The string is upper-cased and trimmed, and
     * a leading "-" is stripped and remembered. Layout type 0 measures from the start, 1 back from
     * the end, and 2 from the midpoint in the sign's direction; other types return null.
     */
    public Point2D.Float locationUsingOffsetString(String pstr) {
        int layoutType = this.layoutType();
        String cleanStr = pstr.toUpperCase().trim();
        String dstr = cleanStr;
        boolean negativeDirection = false;
        if (cleanStr.startsWith("-")) {
            negativeDirection = true;
            dstr = cleanStr.substring(1);
        }
        float d = document().world().floatWithUnitsString(dstr);
        if (layoutType != 0) {
            Point2D.Float endpt = lastPointOnPath(this.path());
            float totalDist = distanceToPointOnPath(endpt, this.path());
            if (layoutType == 2) {
                float centerDist = totalDist / 2;
                // The sign matters only for type 2. With a total length of 80, "-10" gives 40 − 10
                // = 30 and "10" gives 50.
                if (negativeDirection) {
                    d = centerDist - d;
                } else {
                    d = centerDist + d;
                }
            } else if (layoutType == 1) {
                d = totalDist - d;
            } else {
                return null;
            }
        }
        return closestPointToDistanceOnPath(d, this.path());
    }

    /**
     * Without point mapping, returns lpt lifted to height "ht", plus adjpt. With mapping, each
     * coordinate is interpolated from the map start toward the map end by how far lpt lies from
     * start(), relative to the path's own x or y extent. With start (0,0), end (10,0), map x from
     * 100 to 200 and lpt.x = 4, nx = 4·100/10 = 40, giving 140.
     */
    public LXPoint3d mapPoint(Point2D.Float lpt, boolean byName, LXPoint3d adjpt) {
        float z = XMLObject.safeParseFloat(this.info().get("ht"));

        if (mapPoints()) {
            float mex = XMLObject.safeParseFloat(this.info().get("map_ed_x"));
            float mey = XMLObject.safeParseFloat(this.info().get("map_ed_y"));
            float msx = XMLObject.safeParseFloat(this.info().get("map_st_x"));
            float msy = XMLObject.safeParseFloat(this.info().get("map_st_y"));
            float msz = XMLObject.safeParseFloat(this.info().get("map_st_z"));
            float mez = XMLObject.safeParseFloat(this.info().get("map_ed_z"));
            float mx = mex - msx;
            float my = mey - msy;
            float mz = mez - msz;

            float px = this.end().x - this.start().x;
            float py = this.end().y - this.start().y;
            float qx = lpt.x - this.start().x;
            float qy = lpt.y - this.start().y;
            float nx = 0.0f;
            // A zero extent on an axis leaves that component at the map start instead of dividing
            // by zero.
            if (px != 0.0f) {
                nx = qx * mx / px;
            }
            float ny = 0.0f;
            if (py != 0.0f) {
                ny = qy * my / py;
            }
            float nz = 0.0f;
            // "map_axis" must be set when mapping is on. "x" makes z follow the x ratio; any other
            // value makes it follow the y ratio.
            if (this.info().get("map_axis").equals("x")) {
                if (px != 0.0f) {
                    nz = qx * mz / px;
                }
            } else {
                if (py != 0.0f) {
                    nz = qy * mz / py;
                }
            }
            return new LXPoint3d(msx + nx + adjpt.x(), msy + ny + adjpt.y(), msz + nz + adjpt.z());
        } else {
            return new LXPoint3d(lpt.getX() + adjpt.x(), lpt.getY() + adjpt.y(), z + adjpt.z());
        }
    }

    /**
     * Walks the flattened path summing piece lengths. It returns the running length when pt equals
     * a vertex exactly, or lies within 0.5 of a line piece, in which case it returns the partial
     * length up to pt. It returns -1 when neither happens.
     */
    public static float distanceToPointOnPath(Point2D.Float pt, GeneralPath fpath) {
        PathIterator pit = fpath.getPathIterator(null, 0.6f);
        float[] coords = new float[6];
        Point2D.Float anchor = new Point2D.Float(0, 0);
        Point2D.Float last = new Point2D.Float(0, 0);
        Point2D.Float plast = new Point2D.Float(0, 0);
        Point2D.Float temp;
        boolean started = false;
        float d = 0.0f, pd = 0.0f;
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                last = new Point2D.Float(coords[0], coords[1]);
                // The first moveto also becomes anchor for close segments; later movetos move last
                // without adding length.
                if (started == false) {
                    anchor = new Point2D.Float(coords[0], coords[1]);
                    last = anchor;
                    started = true;
                }
            } else if (seg == PathIterator.SEG_LINETO) {
                temp = new Point2D.Float(coords[0], coords[1]);
                d += GraphicUtil.distanceBetweenPoints(last, temp);
                last = temp;
            } else if (seg == PathIterator.SEG_CUBICTO) {
                temp = new Point2D.Float(coords[4], coords[5]);
                d += GraphicUtil.distanceBetweenPoints(last, temp);
                last = temp;
            } else if (seg == PathIterator.SEG_CLOSE) {
                // A close adds the distance from the current point back to the first point.
                d += GraphicUtil.distanceBetweenPoints(anchor, last);
            }
            if (last.equals(pt)) {
                return d;
            } else if ((seg == PathIterator.SEG_LINETO || seg == PathIterator.SEG_CLOSE)
                    && GraphicUtil.lineFromPointsIntersectsPoint(plast, last, (float) pt.getX(), (float) pt.getY(), 0.5f)) {
                // plast and pd are the piece's start point and the running length before it, so
                // the result is pd plus the distance from that start to pt.
                return pd + GraphicUtil.distanceBetweenPoints(plast, pt);
            }
            plast = last;
            pd = d;
            pit.next();
        }
        return -1.0f;
    }

    /**
     * Finds the point at a given arc length by adding up piece lengths until the total reaches
     * distance, then stepping from the piece's start toward its end. For pieces
     * (0,0)→(10,0)→(10,10) and a distance of 15, the second piece brings the total to 20, rd = 5,
     * and the result is (10,5).
     */
    public static Point2D.Float closestPointToDistanceOnPath(float distance, GeneralPath fpath) {
        PathIterator pit = fpath.getPathIterator(null, 0.6f);
        float[] coords = new float[6];
        Point2D.Float anchor = new Point2D.Float(0, 0);
        Point2D.Float temp;
        Point2D.Float last = new Point2D.Float(0, 0);
        Point2D.Float plast = last;
        boolean started = false;
        float d = 0.0f, pd = 0.0f;
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                last = new Point2D.Float(coords[0], coords[1]);
                if (started == false) {
                    anchor = new Point2D.Float(coords[0], coords[1]);
                    last = anchor;
                    started = true;
                }
            } else if (seg == PathIterator.SEG_LINETO) {
                temp = new Point2D.Float(coords[0], coords[1]);
                d += GraphicUtil.distanceBetweenPoints(last, temp);
                last = temp;
            } else if (seg == PathIterator.SEG_CUBICTO) {
                temp = new Point2D.Float(coords[4], coords[5]);
                d += GraphicUtil.distanceBetweenPoints(last, temp);
                last = temp;
            } else if (seg == PathIterator.SEG_CLOSE) {
                d += GraphicUtil.distanceBetweenPoints(anchor, last);
            }
            if (d >= distance) {
                if (seg == PathIterator.SEG_LINETO || seg == PathIterator.SEG_CLOSE) {
                    float rd = distance - pd;
                    float theta = GraphicUtil.degreesBetweenPoints(plast, last);
                    return GraphicUtil.pointFromStartWithLengthDirection(plast, rd, theta);
                } else {
                    // For a moveto, the vertex whose running length is nearer to distance is
                    // returned. A distance of zero or less stops at the first moveto and returns
                    // it.
                    if (Math.abs(d - distance) > Math.abs(distance - pd)) {
                        return plast;
                    } else {
                        return last;
                    }
                }
            }
            plast = last;
            pd = d;
            pit.next();
        }
        // Reached when distance exceeds the path's total length, giving the first point, or when
        // the path is empty, giving (0,0).
        return anchor;
    }
}
