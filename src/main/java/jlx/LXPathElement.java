/*
 * Wraps each segment of a Java2D path as a segment type plus its coordinates, and builds a path
 * that traces the same segments in reverse order. pathElements walks a GeneralPath's iterator into
 * a Vector of these elements. reversedPath first patches every close element with the start point
 * of its subpath. It then walks the vector backwards, choosing what to emit from the current
 * element's end point and from the element that followed it in the original path.
 */
package jlx;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.Vector;

public class LXPathElement {
    public int      segmentType;
    /**
     * Six floats hold the largest segment, a cubic with two control points and an end point, so
     * currentSegment can fill any segment type.
     */
    public float    coords[] = new float[6];
    
    public LXPathElement(PathIterator pit) {
        super();
        // Reads the iterator's current segment only; the caller must advance the iterator between
        // constructions.
        segmentType = pit.currentSegment(coords);
    }
    
    public static Vector<LXPathElement> pathElements(GeneralPath p) {
        Vector<LXPathElement>  rv = new Vector<LXPathElement>();
        // A null transform passes through the path's coordinates unchanged.
        PathIterator pit = p.getPathIterator(null);

        while (pit.isDone() == false)
        {
            rv.add(new LXPathElement(pit));
            pit.next();
        }
        return rv;
    }
    
    public static GeneralPath reversedPath(GeneralPath p) {
        Vector  pv = pathElements(p);
        int c = pv.size();
        float ax = 0, ay = 0;
        int i;
        
        // A close segment reports no coordinates, so this pass copies the most recent moveTo point
        // into it; the reverse pass then uses that point as the place the reversed subpath starts.
        for(i = 0; i < c; i++) {
            LXPathElement currentElement = (LXPathElement)pv.elementAt(i);
            
            if(currentElement.segmentType == PathIterator.SEG_MOVETO)
            {
                ax = currentElement.coords[0];
                ay = currentElement.coords[1];
            }
            else if(currentElement.segmentType == PathIterator.SEG_CLOSE)
            {
                currentElement.coords[0] = ax;
                currentElement.coords[1] = ay;
            }
        }   
        
        LXPathElement prevElement = null;
        // Keeps the original winding rule so fills of the reversed path match the original.
        GeneralPath rp = new GeneralPath(p.getWindingRule());

        // The end point of each original segment becomes a vertex of the reversed path, and the
        // segment that led away from it in the original decides how to get there. Example: moveTo
        // A, lineTo B, lineTo C gives moveTo C (no later element), lineTo B, then lineTo A, so the
        // result is C to B to A.
        for(i = c; i > 0; i--) {
            LXPathElement currentElement = (LXPathElement)pv.elementAt(i-1);
            
            if(currentElement.segmentType == PathIterator.SEG_MOVETO) {
		if (prevElement == null || prevElement.segmentType == PathIterator.SEG_MOVETO) {
		}
		else if (prevElement.segmentType == PathIterator.SEG_LINETO) {
		    rp.lineTo(currentElement.coords[0], currentElement.coords[1]);// set current point to start
		}
		else if (prevElement.segmentType == PathIterator.SEG_QUADTO) {
		}
		else if (prevElement.segmentType == PathIterator.SEG_CUBICTO) {
		    // The later cubic's control points are emitted in swapped order, second then first, so
		    // the curve keeps its shape when it is traced backwards to this move point.
		    rp.curveTo(prevElement.coords[2], prevElement.coords[3], prevElement.coords[0], prevElement.coords[1], currentElement.coords[0], currentElement.coords[1]);
		}
		else if (prevElement.segmentType == PathIterator.SEG_CLOSE) {
		}
            }
            else if(currentElement.segmentType == PathIterator.SEG_LINETO) {
		if (prevElement != null) {
		    if (prevElement.segmentType == PathIterator.SEG_MOVETO) {
			rp.moveTo(currentElement.coords[0], currentElement.coords[1]);
		    }
		    else if (prevElement.segmentType == PathIterator.SEG_LINETO) {
			rp.lineTo(currentElement.coords[0], currentElement.coords[1]);
		    }
		    else if (prevElement.segmentType == PathIterator.SEG_QUADTO) {
		    }
		    else if (prevElement.segmentType == PathIterator.SEG_CUBICTO) {
			// A cubic ending at this line's end point is reversed here, with its control points
			// swapped and its target set to this line's end point.
			rp.curveTo(prevElement.coords[2], prevElement.coords[3], prevElement.coords[0], prevElement.coords[1], currentElement.coords[0], currentElement.coords[1]);
		    }
		    else if (prevElement.segmentType == PathIterator.SEG_CLOSE) {
			rp.lineTo(currentElement.coords[0], currentElement.coords[1]);
		    }
		}
		else {
		    rp.moveTo(currentElement.coords[0], currentElement.coords[1]);
		}
            }
            else if(currentElement.segmentType == PathIterator.SEG_QUADTO) {
		//@TODO: implement quadto curves
            }
            else if(currentElement.segmentType == PathIterator.SEG_CUBICTO) {
		if (prevElement != null) {
		    if (prevElement.segmentType == PathIterator.SEG_MOVETO) {
			// The end point of a cubic sits in coords 4 and 5, unlike the 0 and 1 used for moveTo
			// and lineTo.
			rp.moveTo(currentElement.coords[4], currentElement.coords[5]);   // just move to previous point (end point)
		    }
		    else if (prevElement.segmentType == PathIterator.SEG_LINETO) {
			rp.lineTo(currentElement.coords[4], currentElement.coords[5]);   // line from previous point (end point)
		    }
		    else if (prevElement.segmentType == PathIterator.SEG_QUADTO) {
		    }
		    else if (prevElement.segmentType == PathIterator.SEG_CUBICTO) {
			rp.curveTo(prevElement.coords[2], prevElement.coords[3], prevElement.coords[0], prevElement.coords[1], currentElement.coords[4], currentElement.coords[5]);
		    }
		    else if (prevElement.segmentType == PathIterator.SEG_CLOSE) {
			rp.lineTo(currentElement.coords[4], currentElement.coords[5]);   // line to start point (start point)
		    }
		}
		else {
		    rp.moveTo(currentElement.coords[4], currentElement.coords[5]);   // just move to previous point (end point)
		}
	    }
            else if(currentElement.segmentType == PathIterator.SEG_CLOSE) {
		// The coordinates are the subpath start written in by the first pass, so the reversed
		// subpath begins where the original one closed.
		rp.moveTo(currentElement.coords[0], currentElement.coords[1]);
            }
            prevElement = currentElement;
        }
        return rp;
    }
}
