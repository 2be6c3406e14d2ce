/*
 * Models a straight line as two mutable endpoints and rebuilds a GeneralPath from them whenever
 * the geometry, style or stroke width changes. The endpoint setters change the points in place,
 * call createPath, which draws the chosen style through the static linePathWithEndpoints, and
 * repaint before and after. Moving, rotating, mirroring, scaling, length and direction edits, and
 * handle drags all go through those setters, so the path stays in step with the points. The class
 * also reads and writes its endpoints as XML, offers them as key/value inspector properties, and
 * can swap itself in its container for a dimension line, a position or a 3D line.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class LXLineShape extends LXShape
{
  /**
   * The two endpoint fields are mutable and handed out directly by start() and end(). setStart and
   * setEnd change them in place, so any reference a caller holds sees later moves; replaceStart
   * and replaceEnd swap in a different object.
   */
  Point2D.Float		_startPt;
  Point2D.Float		_endPt;
  
  /**
   * Both endpoints begin at the origin, so the line has zero length until they are set.
   */
  public LXLineShape(LXShapeContainer c) 
    {
      super(c);
      _startPt = new Point2D.Float(0,0);
      _endPt = new Point2D.Float(0,0);
    }
  public LXLineShape(LXShapeContainer c, LXInspectorPanel clouseau) 
    {
      super(c, clouseau);
      _startPt = new Point2D.Float(0,0);
      _endPt = new Point2D.Float(0,0);
    }

    /**
     * An endpoint is set only when both its x and its y child are present. Each y goes through
     * layer().flipIfNeeded, as xmlobject does when it writes the value. The lock state is cleared
     * while the endpoints are loaded and restored afterwards.
     */
    public LXLineShape(XMLObject r, LXShapeContainer c)
    {
      super(r, c);
      _startPt = new Point2D.Float(0,0);
      _endPt = new Point2D.Float(0,0);
      boolean savelocked = locked();
      setLocked(false);
      XMLObject x = r.queryOne("<shape><startx>");
      if (x != null) {
          float fx = x.getFloatData();
          x = r.queryOne("<shape><starty>");
          if (x != null) setStart(fx,layer().flipIfNeeded(x.getFloatData()));
        }
      x = r.queryOne("<shape><endx>");
      if (x != null) {
          float fx = x.getFloatData();
          x = r.queryOne("<shape><endy>");
          if (x != null) setEnd(fx,layer().flipIfNeeded(x.getFloatData()));
        }
      setLocked(savelocked);
    }

    public XMLObject xmlobject()
    {
      // The y values get the same flipIfNeeded call that the XML constructor applies when it reads
      // them.
      XMLObject root = super.xmlobject();
      root.addChild("startx",(float)start().getX());
      root.addChild("starty",layer().flipIfNeeded((float)start().getY()));
      root.addChild("endx",(float)end().getX());
      root.addChild("endy",layer().flipIfNeeded((float)end().getY()));
      return root;
    }

    public void addClassToXML(XMLObject r)
    {
      r.addChild("class","LXLineShape");
    }

    /**
     * s must be an LXLineShape, or the cast throws. New point objects are copied in, so this shape
     * never shares endpoint objects with s. replaceStart and replaceEnd neither rebuild nor
     * repaint, so createPath has to run afterwards.
     */
    public void setWithShape(LXShape s)
    {
      super.setWithShape(s);
      LXLineShape sl = (LXLineShape)s;
      replaceStart(new Point2D.Float(sl.start().x,sl.start().y));
      replaceEnd(new Point2D.Float(sl.end().x,sl.end().y));
      createPath();
    }

    /**
     * The path depends on the width, through the endpoint inset and the arrow and bar lengths, so
     * it is rebuilt before the repaint.
     */
    public void setStrokeWidth(float w)
    {
      _strokeWidth = w;
      createPath();
      repaint();
    }

    /**
     * The position and size come from the bounds() box, not from the endpoints, so the result
     * depends on the current path.
     */
    public float getX()
    {
      return (float)bounds().getX();
    }
    public float getY()
    {
      return (float)bounds().getY();
    }

    public float width()
      {
        return (float)bounds().getWidth();
      }
    public float height()
      {
        return (float)bounds().getHeight();
      }
    public float centerX()
    {
      // This is the midpoint of the two endpoints; for example, (0,0) and (10,4) give a center of
      // (5,2).
      return (float)(start().getX() + end().getX()) / 2.0f;
    }
    public float centerY()
    {
      return (float)(start().getY() + end().getY()) / 2.0f;
    }
    public float length()
    {
      return GraphicUtil.distanceBetweenPoints(start(), end());
    }
    /**
     * This undoes the 180-minus mapping in direction(). If degreesBetweenPoints gives 30, then
     * direction() is 150 and 180-150 gives back 30, so the end moves along the same ray while the
     * start stays fixed.
     */
    public void setLength(float l)
    {
      float t = GraphicUtil.normalizeDegrees(180-direction());
      setEnd(GraphicUtil.pointFromStartWithLengthDirection(start(), l, t));
    }
    public float direction()
    {
      // The direction is reported as 180 minus the raw angle between the points, normalized.
      // setLength and setDirection apply the same mapping in reverse.
      return GraphicUtil.normalizeDegrees(180-GraphicUtil.degreesBetweenPoints(start(), end()));
    }
    /**
     * The current length is kept and only the end point moves, so a zero-length line stays at its
     * start.
     */
    public void setDirection(float t)
    {
      float l = length();
      setEnd(GraphicUtil.pointFromStartWithLengthDirection(start(), l, GraphicUtil.normalizeDegrees(180-t)));
    }

    /**
     * The line counts as inside r when either endpoint lies in r, or when the segment crosses r
     * within a tolerance of 1.0.
     */
    public boolean includesRectangle(Rectangle2D r)
    {
      if (r.contains(start())) {
        return true;
      }
      if (r.contains(end())) {
        return true;
      }
      return GraphicUtil.lineFromPointsIntersectsRect(start(), end(), r, 1.0f);
    }

    /**
     * The hit tolerance is the stroke width, plus 1.8 for the double style, and never less than
     * 1.0. A stroke of 0.5 tests with 1.0, and a double line of width 1 tests with 2.8. Clicks on
     * either endpoint handle also count as hits.
     */
    public boolean containsPoint(float x, float y)
    {
      float w = strokeWidth();
      if (lineStyle() == LXLineStyleDouble) w += 1.8;
      if (GraphicUtil.lineFromPointsIntersectsPoint(start(), end(), x, y, Math.max(w, 1.0f))) {
        return true;
      }
      if (handleRect(1).contains(x,y)) return true;
      if (handleRect(2).contains(x,y)) return true;
      return false;
    }

    public void setLocation(float x, float y)
    {
      if (path() != null) {
        float dx = x-getX();
        float dy = y-getY();
        offsetLocation(dx, dy);
      } else if (start() != null) {
        setStart(x,y);
        setEnd(x,y);
      }
    }

    public void offsetLocation(float fx, float fy)
    {
      setStart((float)start().getX()+fx,(float)start().getY()+fy);
      setEnd((float)end().getX()+fx,(float)end().getY()+fy);
    }

   /**
    * The size of a line comes only from its endpoints, so this leaves it unchanged.
    */
   public void setSize(float w, float h)
   {
   }

    /**
     * Each endpoint is mapped on its own from the old rectangle to the new one, so the line keeps
     * its place relative to the box.
     */
    public void scaleBoundsFromRectToRect(Rectangle obr, Rectangle nbr)
    {
      setStart(LXShape.scalePointFromRectToRect(start(), obr, nbr));
      setEnd(LXShape.scalePointFromRectToRect(end(), obr, nbr));
    }

    /**
     * The endpoints turn about their midpoint by the difference between the stored rotation and r.
     * Going from 10 to 40 turns them by -30 before normalizing; then r is stored as the new
     * rotation. A locked line ignores the call.
     */
    public void setRotation(float r)
    {
      if (!locked()) {
          Point2D.Float cp = GraphicUtil.centerOfPoints(start(),end());
          float tr = GraphicUtil.normalizeDegrees(_rotation - r);
          setStart(GraphicUtil.rotatePointAboutPointByDegrees(start(), cp, tr));
          setEnd(GraphicUtil.rotatePointAboutPointByDegrees(end(),cp, tr));
          _rotation = r;
        }
    }

    public Point2D.Float start()
    {
      return _startPt;
    }
    /**
     * The repaint before the change clears the old area and the one after draws the new one. The
     * point object is kept, so references to it stay live.
     */
    public void setStart(Point2D.Float pt)
    {
      repaint();
      _startPt.setLocation(pt);
      createPath();
      repaint();
    }
    /**
     * This swaps in pt itself, with no repaint or path rebuild; the caller must call createPath.
     */
    public void replaceStart(Point2D.Float pt)
    {
      _startPt = pt;
    }
    public void setStart(float x, float y)
    {
      repaint();
      _startPt.setLocation(x,y);
      createPath();
      repaint();
    }
    public Point2D.Float end()
    {
      return _endPt;
    }
    public void setEnd(Point2D.Float pt)
    {
      repaint();
      _endPt.setLocation(pt);
      createPath();
      repaint();
    }
    public void replaceEnd(Point2D.Float pt)
    {
      _endPt = pt;
    }
    public void setEnd(float x, float y)
    {
      repaint();
      _endPt.setLocation(x,y);
      createPath();
      repaint();
    }

    /**
     * A dimension style needs a different class, so the shape is replaced in its container; any
     * other style is set in place.
     */
    public void changeLineStyle(int ls)
    {
      if (LXDimensionLine.isDimensionStyle(ls)) convertToLineStyle(ls, true);
      else setLineStyle(ls);
    }

    /**
     * The wave is built along the positive x axis, then rotated by 90 minus the point angle and
     * moved to the start point. Each loop pass draws one half-wave of two cubic curves, out to
     * depth 4.5 and back to the axis, and the passes alternate sides. For a length of 40, the
     * count is round(40/9) = 4 half-waves with a period length of 40/8 = 5, and four passes of 10
     * reach x = 40. Below a length of 4.5 the count is 0, the loop never runs and the path is just
     * the start point.
     */
    public void createCurtainPath()
    {
      if (start() != null) {
          float length = GraphicUtil.distanceBetweenPoints(start(), end());
          float degrees = GraphicUtil.degreesBetweenPoints(start(), end());
          long halfperiods = Math.round(length/9.0);
          float periodlength = length/(halfperiods*2);
          GeneralPath np = new GeneralPath();
          np.moveTo(0.0f,0.0f);
          float x = 0.0f;
          boolean firsthalf = true;
          for (int n=0; n<halfperiods; ++n) {
              if (firsthalf) {
                  np.curveTo(x,4.5f,x+periodlength,4.5f,x+periodlength,4.5f);
                  x += periodlength;
                  np.curveTo(x+periodlength,4.5f,x+periodlength,0,x+periodlength,0);
                  x += periodlength;
                  firsthalf = false;
                } else {
                  np.curveTo(x+periodlength,-4.5f,x,-4.5f,x+periodlength,-4.5f);
                  x += periodlength;
                  np.curveTo(x+periodlength,0,x+periodlength,-4.5f,x+periodlength,0);
                  x += periodlength;
                  firsthalf = true;
                }
            }
          java.awt.geom.AffineTransform at = java.awt.geom.AffineTransform.getRotateInstance(Math.toRadians(90-degrees));
          np.transform(at);
          at = java.awt.geom.AffineTransform.getTranslateInstance(start().getX(),start().getY());
          np.transform(at);
          setPath(np);
        }
    }

  /**
   * This is the same wave as createCurtainPath, but with depth 2.25, or 4.5 for the deep style.
   * The curtain branch returns early, so those styles never get arrowheads or bars.
   */
  public static GeneralPath linePathWithEndpoints(Point2D.Float start, Point2D.Float end, int style, float width)
    {
      if ((style == LXLineStyleCurtain) || (style == LXLineStyleDeepCurtain)) {
          float length = GraphicUtil.distanceBetweenPoints(start, end);
          float degrees = GraphicUtil.degreesBetweenPoints(start, end);
          float foldlength = 9.0f;
          float folddepth = 2.25f;
          if (style == LXLineStyleDeepCurtain) folddepth = 4.5f;
          long halfperiods = Math.round(length/foldlength);
          float periodlength = length/(halfperiods*2);
          GeneralPath np = new GeneralPath();
          np.moveTo(0.0f,0.0f);
          float x = 0.0f;
          boolean firsthalf = true;
          for (int n=0; n<halfperiods; ++n) {
              if (firsthalf) {
                  np.curveTo(x,folddepth,x+periodlength,folddepth,x+periodlength,folddepth);
                  x += periodlength;
                  np.curveTo(x+periodlength,folddepth,x+periodlength,0,x+periodlength,0);
                  x += periodlength;
                  firsthalf = false;
                } else {
                  np.curveTo(x,-folddepth,x+periodlength,-folddepth,x+periodlength,-folddepth);
                  x += periodlength;
                  np.curveTo(x+periodlength,-folddepth,x+periodlength,0,x+periodlength,0);
                  x += periodlength;
                  firsthalf = true;
                }
            }
          java.awt.geom.AffineTransform at = java.awt.geom.AffineTransform.getRotateInstance(Math.toRadians(90-degrees));
          np.transform(at);
          at = java.awt.geom.AffineTransform.getTranslateInstance(start.getX(),start.getY());
          np.transform(at);
          return np;
        }
      GeneralPath np = new GeneralPath();
      // The double style draws two separate subpaths, each offset 1.7 to one side along the
      // perpendicular (angle plus and minus 90), so the lines are 3.4 apart.
      if (style == LXLineStyleDouble) {
          float dv = GraphicUtil.degreesBetweenPoints(start, end);
          Point2D.Float sv = GraphicUtil.pointFromStartWithLengthDirection(start, 1.7f, dv+90);
          Point2D.Float ev = GraphicUtil.pointFromStartWithLengthDirection(end, 1.7f, dv+90);
          np.moveTo((float)sv.getX(), (float)sv.getY());
          np.lineTo((float)ev.getX(), (float)ev.getY());
          sv = GraphicUtil.pointFromStartWithLengthDirection(start, 1.7f, dv-90);
          ev = GraphicUtil.pointFromStartWithLengthDirection(end, 1.7f, dv-90);
          np.moveTo((float)sv.getX(), (float)sv.getY());
          np.lineTo((float)ev.getX(), (float)ev.getY());
        } else {
          // For the other styles, the drawn start and end come from GraphicUtil, which takes the
          // width and style into account.
          Point2D.Float apt = GraphicUtil.lineStartpointFromPoints(start, end, width, style);
          np.moveTo((float)apt.getX(), (float)apt.getY());
          apt = GraphicUtil.lineEndpointFromPoints(start, end, width, style);
          np.lineTo((float)apt.getX(), (float)apt.getY());
        }
      // Each arrowhead is two barbs at plus and minus 30 degrees, each of length al plus the
      // width, joined at the tip. Width 2 gives barbs of 11. Dimension arrows use a tip point from
      // GraphicUtil and shorter barbs: 5 at the end and 7 at the start.
      if ((style == LXShape.LXLineStyleArrowEnd) ||
          (style == LXShape.LXLineStyleArrowBoth) ||
          (style == LXLineStyleDimensionArrows)) {
          Point2D.Float ahpt = end;
          float al = 9.0f;
          if (style == LXLineStyleDimensionArrows) {
              ahpt = GraphicUtil.dimensionArrowHeadPointFromPoints(start, end, width);
              al = 5.0f;
            }
          Point2D.Float ap = GraphicUtil.arrowPointFromPoints(end, start, al+width, 30);
          np.moveTo((float)ap.getX(), (float)ap.getY());
          np.lineTo((float)ahpt.getX(), (float)ahpt.getY());
          ap = GraphicUtil.arrowPointFromPoints(end, start, al+width, -30);
          np.lineTo((float)ap.getX(), (float)ap.getY());
        }
      if ((style == LXShape.LXLineStyleArrowStart) ||
          (style == LXShape.LXLineStyleArrowBoth) ||
          (style == LXShape.LXLineStyleDimensionArrows)) {
          Point2D.Float ahpt = start;
          float al = 9.0f;
          if (style == LXLineStyleDimensionArrows) {
              ahpt = GraphicUtil.dimensionArrowHeadPointFromPoints(end, start, width);
              al = 7.0f;
            }
          Point2D.Float ap = GraphicUtil.arrowPointFromPoints(start, end, al+width, 30);
          np.moveTo((float)ap.getX(), (float)ap.getY());
          np.lineTo((float)ahpt.getX(), (float)ahpt.getY());
          ap = GraphicUtil.arrowPointFromPoints(start, end, al+width, -30);
          np.lineTo((float)ap.getX(), (float)ap.getY());
        }
      // cross bars at both ends
      if ((style == 5) ||
          (style == 6)) {
          // Each bar runs across its endpoint at plus and minus 90 degrees, reaching 6 plus the
          // width on each side.
          Point2D.Float ap = GraphicUtil.arrowPointFromPoints(start, end, 6.0f+width, 90);
          np.moveTo((float)ap.getX(), (float)ap.getY());
          ap = GraphicUtil.arrowPointFromPoints(start, end, 6.0f+width, -90);
          np.lineTo((float)ap.getX(), (float)ap.getY());
          ap = GraphicUtil.arrowPointFromPoints(end, start, 6.0f+width, 90);
          np.moveTo((float)ap.getX(), (float)ap.getY());
          ap = GraphicUtil.arrowPointFromPoints(end, start, 6.0f+width, -90);
          np.lineTo((float)ap.getX(), (float)ap.getY());
        }
      return np;
    }

    public void createPath()
    {
      // Lines with no start point get no path at all.
      if (start() != null) {
          setPath(linePathWithEndpoints(start(),end(),lineStyle(),strokeWidth()));
        }
    }

    public void reversePath(LXView v)
    {
      repaint();
      // The undo edit is recorded before the endpoints swap. The point objects themselves trade
      // places, so no copy is made and the arrow styles come out reversed.
      v.selectionManager().addEdit(new LXReversePathEdit(this, null, null, v));
      Point2D.Float sp = start();
      replaceStart(end());
      replaceEnd(sp);
      createPath();
      repaint();
    }

    public int numberOfHandles()
    {
      return 2;
    }

    /**
     * Handle 1 is the live start point and handle 2 the live end point. Any other number gives a
     * new point at (x,y).
     */
    public Point2D.Float handlePoint(int which,float x, float y)
    {
      switch (which) {
        case 1:
        return start();
        case 2:
        return end();
        default:
        return new Point2D.Float(x,y);
        }
    }

  public boolean setValueForKey(String key, String value)
    {
      // A null key returns false without reaching the superclass. The x and y values are parsed by
      // the inherited xFromString and yFromString, len is read in document units, and dir is a
      // plain float.
      if (key != null) {
          if (key.equals("start_x")) { setStart(xFromString(value),start().y); return true; }
          if (key.equals("start_y")) { setStart(start().x,yFromString(value)); return true; }
          if (key.equals("end_x")) { setEnd(xFromString(value),end().y); return true; }
          if (key.equals("end_y")) { setEnd(end().x,yFromString(value)); return true; }
          if (key.equals("len")) { setLength(document().world().floatFromDocUnitsString(value)); return true; }
          if (key.equals("dir")) { setDirection(XMLObject.safeParseFloat(value)); return true; }
          return super.setValueForKey(key, value);
        }
      return false;
    }

  public String getValueForKey(String key)
    {
      // dir is not read here and falls through to the superclass, as does a null key.
      if (key != null) {
          if (key.equals("start_x")) { return stringFromX(start().x); }
          if (key.equals("start_y")) { return stringFromY(start().y); }
          if (key.equals("end_x")) { return stringFromX(end().x); }
          if (key.equals("end_y")) { return stringFromY(end().y); }
          if (key.equals("len")) { return document().world().rulerStringFromFloat(length()); }
        }
      return super.getValueForKey(key);
    }

  public void addToInspectableProperties(LXSelectionProperties sps, boolean multiple)
    {
      sps.addSelectionProperty(new LXSelectionProperty("start_x",getValueForKey("start_x")));
      sps.addSelectionProperty(new LXSelectionProperty("start_y",getValueForKey("start_y")));
      sps.addSelectionProperty(new LXSelectionProperty("end_x",getValueForKey("end_x")));
      sps.addSelectionProperty(new LXSelectionProperty("end_y",getValueForKey("end_y")));
      // Length and direction are listed only for a single selection, since they describe one line.
      if (!multiple) addToSingularInspectableProperties(sps);
    }

  public void addToSingularInspectableProperties(LXSelectionProperties sps)
    {
      sps.addSelectionProperty(new LXSelectionProperty("len",document().world().rulerStringFromFloat(length())));
      sps.addSelectionProperty(new LXSelectionProperty("dir",Float.toString(direction())));
    }

    public void setDlocationSelectionProperty(LXSelectionLocationProperty slp)
    {
      // Handle 0 moves the whole line by the delta, while handles 1 and 2 drag one endpoint. When
      // constrained, the line snaps to horizontal if its x span is the larger one, and to vertical
      // otherwise. Dragging the end of (0,0)-(10,3) gives an x span of 10 against 3, so the end
      // becomes (10,0). Any other handle number, or a locked line, is ignored.
      if (!locked()) {
          int h = slp.getHandle();
          switch (h) {
                case 0:
                offsetLocation(slp.getX(),slp.getY());
                break;
                case 1:
                setStart(slp.getX()+(float)start().getX(),slp.getY()+(float)start().getY());
                if (slp.getConstrained()) {
                    if (Math.abs(start().getX()-end().getX()) > Math.abs(start().getY()-end().getY())) {
                        setStart((float)start().getX(),(float)end().getY());
                      } else {
                        setStart((float)end().getX(),(float)start().getY());
                      }
                  }
                break;
                case 2:
                setEnd(slp.getX()+(float)end().getX(),slp.getY()+(float)end().getY());
                if (slp.getConstrained()) {
                    if (Math.abs(start().getX()-end().getX()) > Math.abs(start().getY()-end().getY())) {
                        setEnd((float)end().getX(),(float)start().getY());
                      } else {
                        setEnd((float)start().getX(),(float)end().getY());
                      }
                  }
                break;
              }
        }
    }

  public boolean isNotEmptyObject()
    {
      // A zero-length line counts as empty.
      if (length() != 0.0f) return true;
      return false;
    }

    public boolean addToPath(GeneralPath p)
    {
      // The loop keeps only the last segment of p. A line or cubic gives its end point, found in
      // coords 0-1 or 4-5 respectively. Any other last segment, or an empty p, leaves test false
      // and the whole path is appended as a separate subpath.
      boolean test = false;
      PathIterator pit = p.getPathIterator(null);
      float[] coords = new float[6];
      int seg=-1;
      float x=0,y=0;
      // find the last point of the given path
      while (!pit.isDone()) {
          seg = pit.currentSegment(coords);
          pit.next();
        }
      if (seg == PathIterator.SEG_LINETO) {
          test = true;
          x=coords[0];
          y=coords[1];
        } else if (seg == PathIterator.SEG_CUBICTO) {
          test = true;
          x=coords[4];
          y=coords[5];
        }
      if (test) {
          // continue from whichever end of this line touches that point
          int hi = handleAt(x,y);
          if (hi == 1) {
              pit = path().getPathIterator(null);
              boolean first = true;
              while (!pit.isDone()) {
                  seg = pit.currentSegment(coords);
                  if (first) {
                      first = false;
                    } else if (seg == PathIterator.SEG_MOVETO) {
                      p.moveTo(coords[0],coords[1]);
                    } else if (seg == PathIterator.SEG_LINETO) {
                      p.lineTo(coords[0],coords[1]);
                    } else if (seg == PathIterator.SEG_CUBICTO) {
                      p.curveTo(coords[0],coords[1],coords[2],coords[3],coords[4],coords[5]);
                    } else if (seg == PathIterator.SEG_CLOSE) {
                      p.closePath();
                    }
                  pit.next();
                }
              return true;
            } else if (hi == 2) {
              pit = LXPathElement.reversedPath(path()).getPathIterator(null);
              boolean first = true;
              while (!pit.isDone()) {
                  seg = pit.currentSegment(coords);
                  if (first) {
                      first = false;
                    } else if (seg == PathIterator.SEG_MOVETO) {
                      p.moveTo(coords[0],coords[1]);
                    } else if (seg == PathIterator.SEG_LINETO) {
                      p.lineTo(coords[0],coords[1]);
                    } else if (seg == PathIterator.SEG_CUBICTO) {
                      p.curveTo(coords[0],coords[1],coords[2],coords[3],coords[4],coords[5]);
                    } else if (seg == PathIterator.SEG_CLOSE) {
                      p.closePath();
                    }
                  pit.next();
                }
              return true;
            }
        }
      // Passing false means this path starts a new subpath instead of joining p's last point.
      p.append(path(),false);
      return true;
    }

  public void convertPathToShapes()
    {
    }

  public void convertToPosition()
    {
	// The new position takes this line's place at the same index. If the line is not in the
	// container, nothing changes.
	LXShapeContainer container = container();
	int index = container.indexOfShape(this);
	if (index >= 0) {
	    LXPosition ns = new LXPosition(container);
	    ns.setWithLineShape(this);
	    ns.setInitialInfo();
	    container.removeObject(this);
	    container.addObject(ns,index);
	  }
    }

  public LXShape convertTo3D()
    {
	// Returns the new 3D line, or null when this shape is not in its container.
	LXShapeContainer container = container();
	int index = container.indexOfShape(this);
	if (index >= 0) {
	    LXLine3d ns = new LXLine3d(container);
	    ns.setWithLXLineShape(this);
	    container.removeObject(this);
	    container.addObject(ns,index);
	    return ns;
	  }
        return null;
    }

  public void cleanUpLocation()
    {
      // If the x values differ by under 5, takeMode 1 makes the line vertical; otherwise, if the y
      // values differ by under 5, takeMode 2 makes it horizontal. The start is snapped first, so
      // the alignment uses the snapped start. For example, start (100.4,50) snapped to (100,50)
      // and end (102,200) give the end (100,200) before the end itself is snapped.
      int takeMode = 0;
      float diff = Math.abs(start().x-end().x);
      if (diff < 5.0f) {
          takeMode = 1;
        } else {
          diff = Math.abs(start().y-end().y);
          if (diff < 5.0f) {
              takeMode = 2;
            }
        }
      Point2D.Float xcp = start();
      float scpx = layer().view().snapX(xcp.x);
      float scpy = layer().view().snapY(xcp.y);
      if ((scpx != xcp.x) || (scpy != xcp.y)) {
          setStart(scpx,scpy);
        }
      // This is the live end point, so it follows the alignment below.
      xcp = end();
      if (takeMode == 1) {
          setEnd(start().x,xcp.y);
        } else if (takeMode == 2) {
          setEnd(xcp.x,start().y);
        }
      scpx = layer().view().snapX(xcp.x);
      scpy = layer().view().snapY(xcp.y);
      if ((scpx != xcp.x) || (scpy != xcp.y)) {
          setEnd(scpx,scpy);
        }
    }

  public void mirrorAboutX(float mx)
    {
      // Each x is reflected as 2*mx - x; with mx 10, an x of 4 becomes 16. The y values are
      // unchanged.
      float sdx = (float)start().getX();
      float sdy = (float)start().getY();
      sdx = (2.0f*mx - sdx);
      setStart(sdx,sdy);
      float edx = (float)end().getX();
      float edy = (float)end().getY();
      edx = (2.0f*mx - edx);
      setEnd(edx,edy);
    }

  public void mirrorAboutY(float my)
    {
      // Each y is reflected as 2*my - y; the x values are unchanged.
      float sdx = (float)start().getX();
      float sdy = (float)start().getY();
      sdy = (2.0f*my - sdy);
      setStart(sdx,sdy);
      float edx = (float)end().getX();
      float edy = (float)end().getY();
      edy = (2.0f*my - edy);
      setEnd(edx,edy);
    }

     public void convertToLineStyle(int ls, boolean dimension)
    {
      // The copy is made with setWithShape while this shape is still in place; it is then inserted
      // at the same index, so the stacking order is kept. The style is set only after the swap,
      // and dimension lines also get a length label and a path rebuilt after it.
      LXShapeContainer container = container();
      int index = container.indexOfShape(this);
      if (index >= 0) {
          LXLineShape ns;
          if (dimension) {
              ns = new LXDimensionLine(container);
            } else {
              ns = new LXLineShape(container);
            }
          ns.setWithShape(this);
          repaint();
          container.removeObject(this);
          container.addObject(ns,index);
          ns.setLineStyle(ls);
          if (dimension) {
              ((LXDimensionLine)ns).createLengthLabel();
              ns.createPath();
            }
          ns.repaint();
        }
    }

  public void addToEOSMagicSheetItems(XMLObject itemsx, int symbolMode, String symdir)
    {
	// The item is positioned at the minimum x and y of the endpoints, and its size is the absolute
	// span times the LXSVG scalar, cut to int. A zero-length line returns before the item is
	// adopted, so nothing is added.
	XMLObject root = new XMLObject("ITEM");
	root.addAttributeChild("KEY","Pipe");
	float stx = _startPt.x;
	float sty = _startPt.y;
	float x_dir = _endPt.x-_startPt.x;
	float y_dir = _endPt.y-_startPt.y;
	if (x_dir < 0) stx = _endPt.x;
	if (y_dir < 0) sty = _endPt.y;
	Dimension svgdim = new Dimension((int)(LXSVG.ETC_SCALAR*Math.abs(x_dir)),(int)(LXSVG.ETC_SCALAR*Math.abs(y_dir)));
	if ((x_dir == 0) && (y_dir == 0)) return;
	Point2D.Float sloc = document().world().pointForSVGFromLocationAndSize(new Point2D.Float(stx,sty),new Dimension(0,0),LXSVG.ETC_SCALAR);
	root.addAttributeChild("POSX",Float.toString(sloc.x));
	root.addAttributeChild("POSY",Float.toString(sloc.y));
	root.addAttributeChild("ROT","0");
	XMLObject datax = root.addChild("ITEMDATA");
	float x1,x2;
	// The POLY points place the endpoints at 0 or 1 inside the item's box. Start (10,5) and end
	// (4,9) give x_dir -6 and y_dir 4, so x1=1, x2=0, y1=0, y2=1: a line from top-right to
	// bottom-left, at origin (4,5).
	if (x_dir == 0) {
	    x1 = 0;
	    x2 = 0;
	  } else if (x_dir < 0) {
	    x1 = 1;
	    x2 = 0;
	  } else {
	    x1 = 0;
	    x2 = 1;
	  }
	float y1,y2;
	if (y_dir == 0) {
	    y1 = 0;
	    y2 = 0;
	  } else if (y_dir > 0) {
	    y1 = 0;
	    y2 = 1;
	  } else {
	    y1 = 1;
	    y2 = 0;
	  }
	XMLObject polyx = datax.addChild("POLY");
	XMLObject pointx = polyx.addChild("POINT");
	pointx.addAttributeChild("X",x1);
	pointx.addAttributeChild("Y",y1);
	pointx = polyx.addChild("POINT");
	pointx.addAttributeChild("X",x2);
	pointx.addAttributeChild("Y",y2);
	XMLObject rectx = datax.addChild("RECT");
	rectx.addAttributeChild("X","0");
	rectx.addAttributeChild("Y","0");
	rectx.addAttributeChild("W",Integer.toString(svgdim.width));
	rectx.addAttributeChild("H",Integer.toString(svgdim.height));
	XMLObject penx = datax.addChild("PEN");
	penx.addAttributeChild("JOIN","64");
	// When stroke or fill is turned off, the color is written as "0".
	if (drawStroke()) penx.addAttributeChild("COLOR",LXSVG.colorToETC(strokeColor(),LXSVG.ETC_REPLACE_BLACK_INVERT));
	else penx.addAttributeChild("COLOR","0");
	penx.addAttributeChild("CAP","16");
	penx.addAttributeChild("WIDTH","3");
	penx.addAttributeChild("STYLE","1");
	XMLObject brushx = datax.addChild("BRUSH");
	Color fillc = fillColor();
	if (drawFill()) brushx.addAttributeChild("COLOR",LXSVG.colorToETC(fillc));
	else brushx.addAttributeChild("COLOR","0");
	brushx.addAttributeChild("STYLE","1");
	XMLObject magicx = datax.addChild("MAGICSHEET");
	magicx.addAttributeChild("PARTID","-1");
	magicx.addAttributeChild("TARGETID","-1");
	magicx.addAttributeChild("TARGETTYPE","0");
	magicx.addAttributeChild("TARGETLISTID","-1");
	magicx.addAttributeChild("DECORATIONS","0");
	magicx.addAttributeChild("PENLINK","0");
	magicx.addAttributeChild("MODE","0");
	magicx.addAttributeChild("BRUSHLINK","0");
	magicx.addAttributeChild("PLACEMENT","1");
	magicx.addAttributeChild("STREAMINGINPUTTYPE","0");
	magicx.addAttributeChild("CMD","");
	itemsx.adoptChild(root);
    }

}
