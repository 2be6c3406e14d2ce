/*
 * Static helpers for AWT drawing: scaling and combining points, sizes and rectangles, approximate
 * hit tests between segments, rectangles and paths, compass-style angles, installed-font lookup
 * with fallbacks, a text form for fonts, elliptical arc paths and lighter colors. The hit tests
 * nest. rectIntersectsPath walks rectangle edges into lineFromPointsIntersectsPath, which walks
 * flattened path edges into linesFromPointsIntersect, which checks a computed crossing with
 * lineFromPointsIntersectsPoint. Angles use one convention throughout: 0 degrees points along
 * increasing y and 90 along increasing x, so degreesBetweenPoints and
 * pointFromStartWithLengthDirection invert each other. No state is shared between calls.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Every method is static and none writes to its arguments.
 */
public class GraphicUtil {
    public static Point2D.Float point2D2float(Point2D p) {
        return new Point2D.Float((float) p.getX(), (float) p.getY());
    }

    /**
     * Casts truncate toward zero rather than round, so (2.7, -2.7) becomes (2, -2).
     */
    public static Point point2D2point(Point2D.Float p) {
        return new Point((int) p.getX(), (int) p.getY());
    }

    public static Dimension scaleDimension(Dimension d, float z) {
        // Copying d first leaves the caller's Dimension untouched.
        Dimension rd = new Dimension(d);
        // Dimension.setSize(double,double) rounds each side up, so 10 by 7 scaled by 1.25 gives 13
        // by 9, while the float overload below truncates the same input to 12 by 8.
        rd.setSize(d.getWidth() * z, d.getHeight() * z);
        return rd;
    }

    public static Dimension scaleDimension(float w, float h, float z) {
        Dimension rd = new Dimension((int) (w * z), (int) (h * z));
        return rd;
    }

    public static Point scalePoint(Point p, float z) {
        Point rp = new Point(p);
        // Point.setLocation(double,double) rounds to the nearest integer, so (3,5) scaled by 1.5
        // becomes (5,8) from 4.5 and 7.5.
        rp.setLocation(p.getX() * z, p.getY() * z);
        return rp;
    }

    public static Rectangle scaleRectangle(Rectangle r, float z) {
        Rectangle rx = new Rectangle(r);
        // The origin is scaled too, so the rectangle moves away from (0,0) as it grows;
        // Rectangle.setRect keeps the smallest integer rectangle enclosing the values, e.g.
        // (1,1,3,3) by 1.5 gives (1,1,5,5).
        rx.setRect(r.getX() * z, r.getY() * z, r.getWidth() * z, r.getHeight() * z);
        return rx;
    }

    // Returns a new rectangle containing both of these rects.
    public static Rectangle combineRectangles(Rectangle ra, Rectangle rb) {
        // The result spans from the smaller origin to the larger far edge on each axis, e.g.
        // (0,0,10,10) and (5,5,10,10) give (0,0,15,15); an empty rectangle still counts, so its
        // position can stretch the result.
        int ox = (int) Math.min(ra.getX(), rb.getX());
        int oy = (int) Math.min(ra.getY(), rb.getY());
        int ow = (int) Math.max(ra.getX() + ra.getWidth(), rb.getX() + rb.getWidth()) - ox;
        int oh = (int) Math.max(ra.getY() + ra.getHeight(), rb.getY() + rb.getHeight()) - oy;
        return new Rectangle(ox, oy, ow, oh);
    }

    public static Rectangle2D.Float combine2DRectangles(Rectangle2D.Float ra, Rectangle2D.Float rb) {
        float ox = (float) Math.min(ra.getX(), rb.getX());
        float oy = (float) Math.min(ra.getY(), rb.getY());
        float ow = (float) Math.max(ra.getX() + ra.getWidth(), rb.getX() + rb.getWidth()) - ox;
        float oh = (float) Math.max(ra.getY() + ra.getHeight(), rb.getY() + rb.getHeight()) - oy;
        return new Rectangle2D.Float(ox, oy, ow, oh);
    }

    public static Rectangle combine2DRectangleRectangle(Rectangle2D ra, Rectangle rb) {
        // Origins are rounded down, so a fractional origin still leaves all of ra inside the
        // result.
        int ox = (int) Math.floor(Math.min(ra.getX(), rb.getX()));
        int oy = (int) Math.floor(Math.min(ra.getY(), rb.getY()));
        // Width runs from the far edge to the already floored origin and is then rounded up: ra
        // (0.5,0.5,4,4) with rb (3,3,1,1) gives origin 0 and width ceil(4.5) = 5.
        int ow = (int) Math.ceil(Math.max(ra.getX() + ra.getWidth(), rb.getX() + rb.getWidth()) - ox);
        int oh = (int) Math.ceil(Math.max(ra.getY() + ra.getHeight(), rb.getY() + rb.getHeight()) - oy);
        return new Rectangle(ox, oy, ow, oh);
    }

    /**
     * The points may be any two opposite corners since min and abs are used; origin and size are
     * truncated separately, so (1.6,0) and (3.4,0) give x 1 and width 1.
     */
    public static Rectangle rectangleFromTwoPoints(Point2D.Float pa, Point2D.Float pb) {
        int ox = (int) Math.min(pa.getX(), pb.getX());
        int oy = (int) Math.min(pa.getY(), pb.getY());
        int ow = (int) Math.abs(pa.getX() - pb.getX());
        int oh = (int) Math.abs(pa.getY() - pb.getY());
        return new Rectangle(ox, oy, ow, oh);
    }

    // these return points for particular points on the perimeter of the rect
    public static float RectMaxX(Rectangle2D r) {
        return (float) (r.getX() + r.getWidth());
    }

    public static float RectMaxY(Rectangle2D r) {
        return (float) (r.getY() + r.getHeight());
    }

    public static float RectMinX(Rectangle2D r) {
        return (float) r.getX();
    }

    public static float RectMinY(Rectangle2D r) {
        return (float) r.getY();
    }

    /**
     * Negative dx or dy grow the rectangle instead; insetting by more than half the width leaves a
     * negative width, e.g. width 10 with dx 6 gives -2.
     */
    public static Rectangle2D.Double RectInset2D(Rectangle2D r, int dx, int dy) {
        double x = r.getX() + dx;
        double y = r.getY() + dy;
        // The origin moves by dx,dy and the size shrinks by twice that, so each side moves in.
        double w = r.getWidth() - 2 * dx;
        double h = r.getHeight() - 2 * dy;
        Rectangle2D.Double rr = new Rectangle2D.Double(x, y, w, h);
        return rr;
    }

    public static float RectMidX(Rectangle2D r) {
        return (float) (r.getX() + r.getWidth() / 2.0);
    }

    public static float RectMidY(Rectangle2D r) {
        return (float) (r.getY() + r.getHeight() / 2.0);
    }

    // R E C T A N G L E

    public static float RectMaxX(Rectangle r) {
        return (float) (r.getX() + r.getWidth());
    }

    public static float RectMaxY(Rectangle r) {
        return (float) (r.getY() + r.getHeight());
    }

    public static float RectMinX(Rectangle r) {
        return (float) r.getX();
    }

    /**
     * Returns the top edge (smallest y) of r, the Rectangle counterpart of RectMinY.
     */
    public static float placedByOutline(Rectangle r) {
        return (float) r.getY();
    }

    public static float RectMidX(Rectangle r) {
        return (float) (r.getX() + r.getWidth() / 2.0);
    }

    public static float RectMidY(Rectangle r) {
        return (float) (r.getY() + r.getHeight() / 2.0);
    }

    // L I N E S

    public static boolean linesFromPointsIntersect(Point2D a, Point2D b, Point2D c, Point2D d, float e) {
        // returns true if the line through points a,b intersects c,d
        // e is the largest possible "hypotenuse" length that we call intersection (if no actual
        // interescting point can be found.. this is used to determine if shapes are touching)
        double m1 = (a.getY() - b.getY()) / (a.getX() - b.getX());
        double m2 = (c.getY() - d.getY()) / (c.getX() - d.getX());

        if (c.getX() == d.getX()) {
            if (a.getX() == b.getX()) {
                // all vertical
                if (Math.abs(a.getX() - c.getX()) > e)
                    return false; // None of the lines within range of eachother.
                // Overlap is judged only by c or d lying strictly inside the y span of a,b, so an
                // endpoint that merely touches does not count.
                double mny = Math.min(a.getY(), b.getY());
                double mxy = Math.max(a.getY(), b.getY());
                if ((c.getY() > mny && c.getY() < mxy) || (d.getY() > mny && d.getY() < mxy))
                    return true;
                return false;
            }
            // Only c,d is vertical here: the crossing is line a,b evaluated at c's x and must lie
            // inside both segments' boxes exactly, without the e tolerance. Example: a(0,0) b(4,4)
            // with c(2,-1) d(2,5) gives iy 2, inside both, so true.
            double ix = c.getX(); // vert line
            double b1 = a.getY() - (m1 * a.getX());
            double iy = m1 * ix + b1;

            double mny = Math.min(c.getY(), d.getY());
            double mxy = Math.max(c.getY(), d.getY());
            double mnx = Math.min(a.getX(), b.getX());
            double mxx = Math.max(a.getX(), b.getX());
            if (iy >= mny && iy <= mxy && ix >= mnx && ix <= mxx)
                return true;
            return false;
        } else if (a.getX() == b.getX()) {
            // Mirror of the case above, with a,b vertical and c,d sloped.
            double ix = a.getX(); // vert line
            double b2 = c.getY() - (m2 * c.getX());
            double iy = m2 * ix + b2;

            double mny = Math.min(a.getY(), b.getY());
            double mxy = Math.max(a.getY(), b.getY());
            double mnx = Math.min(c.getX(), d.getX());
            double mxx = Math.max(c.getX(), d.getX());
            if (iy >= mny && iy <= mxy && ix >= mnx && ix <= mxx)
                return true;
            return false;
        } // no vertical lines
        double b1 = a.getY() - (m1 * a.getX());
        double b2 = c.getY() - (m2 * c.getX());

        if (m1 == m2) { // both lines have same slope, then b1 should = b2 if collinear
            if (b1 != b2)
                return false;

            // Coincident lines are judged on y alone with strict bounds, so two collinear
            // horizontal segments, whose y values are all equal, return false.
            double mny = Math.min(a.getY(), b.getY());
            double mxy = Math.max(a.getY(), b.getY());

            if ((c.getY() > mny && c.getY() < mxy) || (d.getY() > mny && d.getY() < mxy))
                return true;
            return false;
        }

        // calculate x & y intersection

        double ix = (b1 - b2) / (m2 - m1);
        // The crossing solves m1*x+b1 = m2*x+b2; e.g. a(0,0) b(2,2) and c(0,2) d(2,0) give m1 1,
        // b1 0, m2 -1, b2 2, so ix = (0-2)/(-1-1) = 1 and iy = 1.
        double iy = m1 * ix + b1;

        // The crossing of the infinite lines counts only if it lies within e of both segments,
        // which rejects crossings beyond either segment's ends.
        if (lineFromPointsIntersectsPoint(a, b, (float) ix, (float) iy, e)) {
            // check c,d
            return lineFromPointsIntersectsPoint(c, d, (float) ix, (float) iy, e);
        }
        return false;
    }

    public static boolean lineFromPointsIntersectsRect(Point2D a, Point2D b, Rectangle2D r, float e) {
        // Edges are tried top, right, bottom, left and the first hit returns; only edges are
        // checked, so lying inside r is not by itself a hit.
        Point2D.Double tl = new Point2D.Double(r.getX(), r.getY());
        Point2D.Double tr = new Point2D.Double(r.getX() + r.getWidth(), r.getY());

        if (linesFromPointsIntersect(a, b, tl, tr, e))
            return true;

        Point2D.Double br = new Point2D.Double(r.getX() + r.getWidth(), r.getY() + r.getHeight());
        if (linesFromPointsIntersect(a, b, tr, br, e))
            return true;
        Point2D.Double bl = new Point2D.Double(r.getX(), r.getY() + r.getHeight());
        if (linesFromPointsIntersect(a, b, br, bl, e))
            return true;
        if (linesFromPointsIntersect(a, b, bl, tl, e))
            return true;
        return false;
    }

    /**
     * The point is first rejected if it falls outside the segment's bounding box grown by d on
     * every side; only then are gaps to the infinite line measured.
     */
    public static boolean lineFromPointsIntersectsPoint(Point2D a, Point2D b, float x, float y, float d) {
        // returns true if the line through points a,b intersects x,y within a distance of d

        if (y < Math.min(a.getY(), b.getY()) - d)
            return false;
        if (y > Math.max(a.getY(), b.getY()) + d)
            return false;
        if (x < Math.min(a.getX(), b.getX()) - d)
            return false;
        if (x > Math.max(a.getX(), b.getX()) + d)
            return false;

        // dx becomes the vertical gap between the point and the line at the point's x, dxx the
        // horizontal gap at the point's y, and the smaller must be within d. Example: a(0,0)
        // b(10,10), point (5,6), d 1 gives both gaps 1, so true.
        double dx, dxx;
        dxx = 0.0;

        double run = a.getX() - b.getX();
        // For a vertical segment dxx stays 0, and for a horizontal one it is set to 0, so in
        // either case the grown bounding box alone decides the result.
        if (run == 0) {
            dx = Math.abs(x - a.getX());
        } else {
            double rise = a.getY() - b.getY();
            double m = rise / run;
            // bd = y intercept
            double bd = a.getY() - (m * a.getX());
            dx = Math.abs(y - (m * x + bd));
            if (m == 0) {
                dxx = 0.0;
            } else {
                dxx = Math.abs(x - ((y - bd) / m));
            }
        }
        if (Math.min(dxx, dx) <= d)
            return true;
        return false;

    }

    public static boolean lineFromPointsIntersectsPath(Point2D a, Point2D b, GeneralPath fpath, float e) {
        // Flattening with tolerance 0.6 turns curves into straight pieces within that distance of
        // the curve, so each edge reaches linesFromPointsIntersect as a segment; six floats hold
        // the most coordinates any segment type writes.
        PathIterator pit = fpath.getPathIterator(null, 0.6f);
        float[] coords = new float[6];
        // anchor and last start at the origin and are replaced at the first MOVETO.
        Point2D anchor = new Point2D.Float(0, 0);
        Point2D last = new Point2D.Float(0, 0);
        while (!pit.isDone()) {
            int seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                last = new Point2D.Float(coords[0], coords[1]);
                // The anchor is reset at each MOVETO, so SEG_CLOSE joins back to the start of
                // the current subpath.
                anchor = new Point2D.Float(coords[0], coords[1]);
            } else if (seg == PathIterator.SEG_CUBICTO) {
                Point2D temp = new Point2D.Float(coords[4], coords[5]);
                if (linesFromPointsIntersect(a, b, last, temp, e)) {
                    return true;
                }
                last = temp;
            } else if (seg == PathIterator.SEG_LINETO) {
                Point2D temp = new Point2D.Float(coords[0], coords[1]);
                if (linesFromPointsIntersect(a, b, last, temp, e)) {
                    return true;
                }
                last = temp;
            } else if (seg == PathIterator.SEG_CLOSE) {
                if (linesFromPointsIntersect(a, b, last, anchor, e)) {
                    return true;
                }
            }
            pit.next();
        }
        return false;
    }

    public static boolean rectIntersectsPath(Rectangle2D r, GeneralPath fpath, float e) {
        // Same edge order as lineFromPointsIntersectsRect; a path wholly inside r, or r wholly
        // inside the path, has no edge crossings and returns false unless an edge comes within the
        // tolerance e.
        Point2D.Double tl = new Point2D.Double(r.getX(), r.getY());
        Point2D.Double tr = new Point2D.Double(r.getX() + r.getWidth(), r.getY());

        if (lineFromPointsIntersectsPath(tl, tr, fpath, e))
            return true;

        Point2D.Double br = new Point2D.Double(r.getX() + r.getWidth(), r.getY() + r.getHeight());
        if (lineFromPointsIntersectsPath(tr, br, fpath, e))
            return true;
        Point2D.Double bl = new Point2D.Double(r.getX(), r.getY() + r.getHeight());
        if (lineFromPointsIntersectsPath(br, bl, fpath, e))
            return true;
        if (lineFromPointsIntersectsPath(bl, tl, fpath, e))
            return true;
        return false;
    }

    public static float distanceBetweenPoints(Point2D.Float a, Point2D.Float b) {
        // Euclidean distance, e.g. (0,0) to (3,4) gives 5.
        double ah = a.getX() - b.getX(), av = a.getY() - b.getY();
        return (float) Math.sqrt(ah * ah + av * av);
    }

    public static float degreesBetweenPoints(Point2D.Float a, Point2D.Float b) {

        // Function returns the angle from a to b on the X-Y plane,
        // where 0 is "up"(north),90 is east, 180 is south, 270 is west
        // ie 270 = 90 + 180
        //

        double dx, dy, t;
        dx = b.getX() - a.getX();
        dy = b.getY() - a.getY();
        // Axis-aligned cases are settled first so atan never sees a division by zero; identical
        // points take the dx 0 branch and give 0.
        if (dx == 0.0) {
            if (dy < 0.0) {
                t = 180.0;
            } else {
                t = 0.0;
            }
        } else if (dy == 0.0) {
            if (dx > 0.0) {
                t = 90.0;
            } else {
                t = 270.0;
            }
        } else {
            // atan yields -90 to 90 degrees and the sign of dx recovers the quadrant: from (0,0),
            // (1,1) gives 90-45 = 45, (1,-1) gives 90+45 = 135 and (-1,1) gives 270+45 = 315, so
            // results lie in [0, 360).
            t = Math.toDegrees(Math.atan(dy / dx));
            if (dx < 0.0) {
                t = 270.0 - t;
            } else {
                // dx positive
                t = 90.0 - t;
            }
        }
        return (float) t;
    }

    public static float normalizeDegrees(float d) {
        // Whole turns are added or subtracted until the value lies in [0, 360): -30 becomes 330
        // and 725 becomes 5; each loop pass removes one turn.
        float rt = d;
        while (rt < 0.0f)
            rt += 360.0f;
        while (rt >= 360.0f)
            rt -= 360.0f;
        return rt;
    }

    public static float angleFromAngleReflected(float a, float ra) {
        // The result is ra + (ra - a), a mirrored across ra: a 30 with ra 90 gives 150. A
        // difference of exactly 0 or 180 returns a unchanged.
        float da = ra - a;

        if (da == 0 || da == 180) // 0 = nocolinear, 180 = reflected exactly
            return a;
        return normalizeDegrees(ra + da);
    }

    /**
     * True when angle is within degrees of 90 or 270, for angles in [0, 360): with degrees 10, 85
     * and 265 pass while 180 and -90 fail.
     */
    public static boolean angleIsWithinDegreesOfXAxis(float angle, float degrees) {
        // for x axis, means range from 90 to 270 of target

        if (angle >= (90.0f - degrees)) {
            if (angle <= (90.0f + degrees)) {
                return true;
            }
            if (angle >= (270.0f - degrees) && angle <= (270.0f + degrees)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when angle is within degrees of 0, 180 or 360, for angles in [0, 360): with degrees 10,
     * 5, 175 and 355 pass and 90 fails.
     */
    public static boolean angleIsWithinDegreesOfYAxis(float angle, float degrees) {
        // for y axis, means + or - 90 of 0
        if (angle <= degrees) {
            return true;
        }
        if (angle >= 180.0f - degrees) {
            if (angle <= 180.0f + degrees) {
                return true;
            }
            if (angle >= 360.0f - degrees) {
                return true;
            }
        }
        return false;
    }

    public static Point2D.Float pointFromStartWithOffset(Point2D.Float spt, float dx, float dy) {
        return new Point2D.Float((float) spt.getX() + dx, (float) spt.getY() + dy);
    }

    public static Point2D.Float pointFromStartWithLengthDirection(Point2D spt, float ln, float t) {
        // Narrows to float and delegates, so a double point loses precision before the offset is
        // added.
        return pointFromStartWithLengthDirection(new Point2D.Float((float) spt.getX(), (float) spt.getY()), ln, t);
    }

    public static Point2D.Float pointFromStartWithLengthDirection(Point2D.Float spt, float ln, float t) {
        double dx = 0, dy = 0, rt;

        // Exact cardinal headings skip trigonometry so the offset is exact; Math.cos of 90 degrees
        // in radians is a tiny nonzero value, not 0.
        if (t == 0f) {
            dy = (double) ln;
        } else if (t == 90f) {
            dx = (double) ln;
        } else if (t == 180f) {
            dy = 0.0f - (double) ln;
        } else if (t == 270f) {
            dx = 0.0f - (double) ln;
        } else {
            // Sine drives x and cosine drives y, matching degreesBetweenPoints: t 45 with ln 10
            // moves by about (7.07, 7.07). Headings such as 360 or -90 are not normalized and take
            // this branch.
            rt = Math.toRadians(t);
            dx = ln * Math.sin(rt);
            dy = ln * Math.cos(rt);
        }
        return new Point2D.Float((float) (spt.getX() + dx), (float) (spt.getY() + dy));

    }

    public static Point2D.Float rotatePointAboutPointByDegrees(Point2D.Float b, Point2D.Float a, float t) {

        // returns new point after rotating b by t degrees around a

        float d = distanceBetweenPoints(a, b);
        float nt = degreesBetweenPoints(a, b) + t;
        return pointFromStartWithLengthDirection(a, d, nt);

    }

    public static Point2D.Float rotatePointAboutPointByDegrees(float x, float y, Point2D.Float a, float t) {
        return rotatePointAboutPointByDegrees(new Point2D.Float(x, y), a, t);
    }

    public static Point2D.Float arrowPointFromPoints(Point2D.Float ptA, Point2D.Float ptB, float ln, float dt) {
        // The heading from ptA toward ptB is turned by dt: ptA(0,0), ptB(0,10), ln 5, dt 30 gives
        // heading 30 and about (2.5, 4.33).
        float tt = degreesBetweenPoints(ptA, ptB) + dt;
        return pointFromStartWithLengthDirection(ptA, ln, tt);
    }

    public static Point2D.Float dimensionArrowHeadPointFromPoints(Point2D.Float ptA, Point2D.Float ptB, float width) {
        // Walks from ptB back toward ptA by width: ptA(0,0), ptB(0,10), width 2 gives (0,8).
        float tt = degreesBetweenPoints(ptB, ptA);
        return pointFromStartWithLengthDirection(ptB, width, tt);
    }

    public static Point2D.Float lineEndpointFromPoints(Point2D.Float start, Point2D.Float end, float width, int style) {
        // With an arrow at the end or at both ends, end is pulled back toward start by width along
        // the line; otherwise end itself is returned, not a copy.
        if (style == LXShape.LXLineStyleArrowEnd || style == LXShape.LXLineStyleArrowBoth) {
            float tt = degreesBetweenPoints(end, start);
            return pointFromStartWithLengthDirection(end, width, tt);
        }
        return end;
    }

    public static Point2D.Float lineStartpointFromPoints(Point2D.Float start, Point2D.Float end, float width, int style) {
        // Mirror of lineEndpointFromPoints for arrows at the start, moving start toward end by
        // width.
        if (style == LXShape.LXLineStyleArrowStart || style == LXShape.LXLineStyleArrowBoth) {
            float tt = degreesBetweenPoints(start, end);
            return pointFromStartWithLengthDirection(start, width, tt);
        }
        return start;
    }

    public static float fixPrecision(float f, int p) {
        // p is a scale factor, not a digit count: f 3.14159 with p 100 rounds 314.159 to 314 and
        // returns 3.14. Math.round of a float yields an int, so products beyond the int range are
        // clamped.
        return (float) Math.round(f * p) / p;
    }

    public static float fixPrecision(double f, int p) {
        // The double overload rounds through a long, so larger products survive before the result
        // is narrowed to float.
        return (float) Math.round(f * p) / p;
    }

    public static Point2D.Float centerOfPoints(Point2D a, Point2D b) {
        double cx = (a.getX() + b.getX()) / 2.0;
        double cy = (a.getY() + b.getY()) / 2.0;
        return new Point2D.Float((float) cx, (float) cy);
    }

    /**
     * Both centerOfRectangle overloads give the same double-precision centre;
     * floatCenterOfRectangle returns it narrowed to float.
     */
    public static Point2D centerOfRectangle(Rectangle r) {
        double rx = r.getX() + r.getWidth() / 2.0;
        double ry = r.getY() + r.getHeight() / 2.0;

        return new Point2D.Double(rx, ry);
    }

    public static Point2D centerOfRectangle(Rectangle2D r) {
        double rx = r.getX() + r.getWidth() / 2.0;
        double ry = r.getY() + r.getHeight() / 2.0;

        return new Point2D.Double(rx, ry);
    }

    public static Point2D.Float floatCenterOfRectangle(Rectangle r) {
        double rx = r.getX() + r.getWidth() / 2.0;
        double ry = r.getY() + r.getHeight() / 2.0;

        return new Point2D.Float((float) rx, (float) ry);
    }

    public static Rectangle centerRectOnPoint(Rectangle r, Point2D.Float pt) {
        // The origin is the point minus half the size; setFrame keeps the enclosing integer
        // rectangle, so r 5 by 5 on (10,10) gives origin 7.5 floored to 7 and width ceil(5.5) = 6.
        double x = pt.x - (r.getWidth() / 2.0);
        double y = pt.y - (r.getHeight() / 2.0);
        Rectangle rr = new Rectangle(0, 0, 0, 0);
        rr.setFrame(x, y, r.getWidth(), r.getHeight());
        return rr;
    }

    public static Rectangle scaleRectangle(Rectangle r, double hsf, double vsf) {
        // Unlike the one-factor scaleRectangle, this keeps the centre fixed by taking it before
        // resizing and re-centring on it. Example: (0,0,10,10) with hsf 2 and vsf 0.5 gives
        // (-5,2,20,6) after y 2.5 is enclosed.
        Point2D.Float cp = floatCenterOfRectangle(r);
        double nw = r.getWidth() * hsf;
        double nh = r.getHeight() * vsf;
        Rectangle rr = new Rectangle(0, 0, 0, 0);
        rr.setFrame(r.getX(), r.getY(), nw, nh);
        return centerRectOnPoint(rr, cp);
    }

    public static String matchingFontNameInCurrentGraphics(String desiredFont) {
        // Case-insensitive exact match over installed family names; returns the installed spelling
        // of the first match, or null. Each call queries the graphics environment again.
        String[] ffnames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int fi = 0; fi < ffnames.length; fi++) {
            if (ffnames[fi].equalsIgnoreCase(desiredFont)) {
                return ffnames[fi];
            }
        }
        return null;
    }

    public static String similarFontNameInCurrentGraphics(String desiredFont) {
        String[] ffnames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int fi = 0; fi < ffnames.length; fi++) {
            // Case-sensitive prefix match; the first family in the returned order wins.
            if (ffnames[fi].startsWith(desiredFont)) {
                return ffnames[fi];
            }
        }
        return null;
    }

    public static String fontNameIncludingStringInCurrentGraphics(String includeString) {
        String[] ffnames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int fi = 0; fi < ffnames.length; fi++) {
            // Case-sensitive substring match anywhere in the family name.
            if (ffnames[fi].indexOf(includeString) >= 0) {
                return ffnames[fi];
            }
        }
        return null;
    }

    public static String sansSerifFontNameInCurrentGraphics() {
        // Exact families are tried first, then a prefix, then substrings, each only if the
        // previous found nothing; the logical name SansSerif is the last fallback, so null is
        // never returned.
        String fname = matchingFontNameInCurrentGraphics("Arial");
        if (fname == null) {
            if ((fname = matchingFontNameInCurrentGraphics("Helvetica")) == null) {
                if ((fname = matchingFontNameInCurrentGraphics("Microsoft Sans Serif")) == null) {
                    if ((fname = similarFontNameInCurrentGraphics("Helvetica")) == null) {
                        if ((fname = fontNameIncludingStringInCurrentGraphics("Sans Serif")) == null) {
                            if ((fname = fontNameIncludingStringInCurrentGraphics("Sans")) == null) {
                                fname = "SansSerif";
                            }
                        }
                    }
                }
            }
        }
        return fname;
    }

    public static String dialogFontNameInCurrentGraphics() {
        // Falls back to the logical name Dialog when no family matches SansSerif ignoring case.
        String fname = matchingFontNameInCurrentGraphics("SansSerif");
        if (fname == null) {
            fname = "Dialog";
        }
        return fname;
    }

    public static String serifFontNameInCurrentGraphics() {
        // Same fallback pattern as the sans-serif lookup, ending with the logical name Serif, so
        // null is never returned.
        String fname = matchingFontNameInCurrentGraphics("Times");
        if (fname == null) {
            if ((fname = similarFontNameInCurrentGraphics("Times")) == null) {
                if ((fname = fontNameIncludingStringInCurrentGraphics("Roman")) == null) {
                    fname = "Serif";
                }
            }
        }
        return fname;
    }

    public static Font dialogFontWithSize(int ptsize) {
        // Each of these factories resolves the family name again by scanning installed fonts on
        // every call.
        return new Font(dialogFontNameInCurrentGraphics(), Font.PLAIN, ptsize);
    }

    public static Font sansFontWithSize(int ptsize) {
        return new Font(sansSerifFontNameInCurrentGraphics(), Font.PLAIN, ptsize);
    }

    public static Font sansFontWithSizeAndStyle(int style, int ptsize) {
        return new Font(sansSerifFontNameInCurrentGraphics(), style, ptsize);
    }

    public static Font convertFontToLogicalFont(String name, int style, int size) {
        String rn = name;
        // Case-sensitive prefixes map to logical names; any other name is used as given.
        if (name.startsWith("Times")) {
            rn = "Serif";
        } else if (name.startsWith("Helvetica")) {
            rn = "SansSerif";
        } else if (name.startsWith("Arial")) {
            rn = "SansSerif";
        }
        return new Font(rn, style, size);
    }

    public static Font convertFontToLogicalFont(String name, int size) {
        String rn = name;
        if (name.startsWith("Times")) {
            rn = "Serif";
        } else if (name.startsWith("Helvetica")) {
            rn = "SansSerif";
        } else if (name.startsWith("Arial")) {
            rn = "SansSerif";
        }

        // Style is rebuilt from words found after the name's first character, so
        // Helvetica-BoldOblique gives SansSerif with style 1 + 2 = 3, bold and italic.
        int style = Font.PLAIN;
        if (name.indexOf("Bold") > 0) {
            style++; // (Font.BOLD is really 1)
        }
        if (name.indexOf("Oblique") > 0) {
            style += 2; // (Font.ITALIC is really 2)
        }
        if (name.indexOf("Italic") > 0) {
            style += 2; // (Font.ITALIC is really 2)
        }

        return new Font(rn, style, size);
    }

    public static String fontToStringProperty(Font f) {
        // Produces name,style,size, e.g. face N bold at 12 points gives N,1,12;
        // fontFromStringProperty reads this form back, which needs a name without commas.
        return f.getFontName() + "," + Integer.toString(f.getStyle()) + "," + Integer.toString(f.getSize());
    }

    public static Font fontFromStringProperty(String s) {
        String fn;
        int style, size;
        // The name runs to the first comma and the style to the next; a missing comma, an empty
        // name or style field, or a size that XMLObject.safeParseInt yields as 0 all lead to the
        // default. Example: Serif,2,14 gives Serif italic at 14.
        int ni = s.indexOf(",");
        if (ni > 0) {
            fn = s.substring(0, ni);
            String rs = s.substring(ni + 1, s.length());
            ni = rs.indexOf(",");
            if (ni > 0) {
                style = XMLObject.safeParseInt(rs.substring(0, ni));
                size = XMLObject.safeParseInt(rs.substring(ni + 1, rs.length()));
                if (size != 0) {
                    return new Font(fn, style, size);
                }
            }
        }
        // default font
        return new Font("SansSerif", Font.PLAIN, 12);
    }

    public static GeneralPath ellipticalPathWithCenter(float cx, float cy, float mx, float my, float rt, float sr,
            float er) {
        GeneralPath path = new GeneralPath();
        float cr = sr;

        // mx,my = "major" axis point
        Point2D.Float pt = new Point2D.Float(mx, my);
        Point2D.Float zeropt = new Point2D.Float((float) 0, (float) 0);
        // The vector from the origin to (mx,my) gives radius rX and heading pan, which rotates the
        // whole curve; the other radius rY is rX scaled by rt.
        float rX = distanceBetweenPoints(zeropt, pt);
        float pan = degreesBetweenPoints(zeropt, pt);
        float rY = rX * rt;

        // in radians...
        while (cr <= er) {
            // Each sample is (rX sin cr, rY cos cr), rotated by pan about the origin in this
            // class's heading convention, then moved to the centre cx,cy.
            float ptx = (float) (rX * Math.sin(cr));
            float pty = (float) (rY * Math.cos(cr));
            pt = rotatePointAboutPointByDegrees(new Point2D.Float(ptx, pty), zeropt, pan);
            ptx = (float) pt.getX() + cx;
            pty = (float) pt.getY() + cy;
            // The first sample starts the subpath and later ones add lines; if sr equals er the
            // path is a single moveTo, and if sr exceeds er the loop never runs and the path is
            // empty.
            if (cr == sr) {
                path.moveTo(ptx, pty);
            } else {
                path.lineTo(ptx, pty);
            }
            if (cr == er) {
                cr += 1.0f; // well past the end...
            } else {
                // increment by 1/10 radian, a little less than 6 degrees
                cr += 0.1f;
                // Clamping makes the final sample land exactly on er, whatever rounding the
                // repeated 0.1 float steps have built up.
                if (cr > er) {
                    cr = er;
                }
            }
        }

        return path;
    }

    public static Color lighterColor(Color clr, float t) {
        // t is the fraction of the way from each component to 1: 0.2 with t 0.5 becomes 0.6. t of
        // exactly 1.0 returns clr itself; alpha is not passed on, so the result is opaque. A
        // component pushed outside 0 to 1 makes the Color constructor throw.
        if (t == 1.0)
            return clr;
        float[] colors = clr.getComponents(null);
        colors[0] = colors[0] + ((1.0f - colors[0]) * t);
        colors[1] = colors[1] + ((1.0f - colors[1]) * t);
        colors[2] = colors[2] + ((1.0f - colors[2]) * t);

        return new Color(colors[0], colors[1], colors[2]);
    }

    public static boolean colorIsBlack(Color clr) {
        // Only the first three components must be exactly 0; alpha is ignored, so a transparent
        // black also counts.
        float[] colors = clr.getComponents(null);
        if (colors[0] == 0 && colors[1] == 0 && colors[2] == 0)
            return true;
        return false;
    }

}
