/*
 * A triangular face holding three corner points and a single normal, built either from parsed text
 * via the inherited setup methods or directly from points. It can produce a copy with reversed
 * corner order, write itself as a "TF" record, and recursively split into four smaller triangles
 * at the edge midpoints. The split stops when checkSize accepts a face or the recursion depth
 * reaches the limit, and it collects the resulting faces in a caller-supplied vector.
 */
package lxgl;

import java.util.Vector;

import jlx.LXPoint3d;

public class LXGLTriangleFace extends LXGLFace {

	 // corner points
     LXPoint3d _vertex[] = new LXPoint3d[3];
     LXPoint3d _normal;
    
    public LXGLTriangleFace() {
    	super();
    }
    
    public LXGLTriangleFace( String str) {
    	this();
    	setPointsToNull();
    	// Corners are cleared first, so any corner the parser does not fill stays null, and the
    	// parse outcome is kept in _valid.
    	_valid = setupWithString(str);
    }
    
    public LXGLTriangleFace(Vector<String> array) {
    	this();
    	setPointsToNull();
    	_valid = setupWithVector(array);
    }
    
    /**
     * The normal is stored as given, so it may be null, and no normal is computed from the
     * corners.
     */
    public static LXGLTriangleFace triangleFaceWithPoints(LXPoint3d pta, LXPoint3d ptb, LXPoint3d ptc, LXPoint3d ptn) {
    	LXGLTriangleFace nf = new LXGLTriangleFace();
    	nf.setVertexAt(0, pta);
    	nf.setVertexAt(1, ptb);
    	nf.setVertexAt(2, ptc);
    	nf.setNormalAt(0, ptn);
    	return nf;
    }
    
    public LXGLFace reversedFace() {     
    	// Corners 2,1,0 flip the winding order, and no normal is copied; findNormal is called on
    	// the new face instead.
    	LXGLFace nf = triangleFaceWithPoints( vertexAt(2), vertexAt(1), vertexAt(0), null );
        nf.findNormal();
        return nf;
    }
     
    /**
     * Writes the "TF" tag, then the three corners and the normal, separated by commas, so a normal
     * must already be set.
     */
    public void appendToStringBuffer(StringBuffer buffer) {
    	buffer.append("TF, ");
    	for (int i = 0; i < 3; i++) {
    		buffer.append( _vertex[i].string() ); buffer.append(", ");
    	}
    	buffer.append( _normal.string() );
    }
    
    public void setPointsToNull() {
        for ( int i = 0; i < 3; i ++) _vertex[i] = null;
        _normal = null;
    }
    
    
    public int numberOfVertices() { return 3; }
    public LXPoint3d vertexAt(int i) { return _vertex[i]; }
    public void setVertexAt(int i, LXPoint3d pt) { _vertex[i] = pt; }
    public int numberOfNormals() { return 1; }
    /**
     * The index is ignored because a triangle keeps just one normal.
     */
    public LXPoint3d normalAt(int i) { return _normal; }
    public void setNormalAt(int i, LXPoint3d pt) { _normal = pt; }
    
    /**
     * ds ends as the shortest edge and dl as the longest; e.g. edges 1, 3 and 2 with smin 0.5 and
     * smax 2.5 give ds=1 and dl=3, which returns false.
     */
    public boolean checkSize( float smin, float smax ) {
    	float ds;
    	float dl = (float)LXPoint3d.distancePointToPoint(vertexAt(0), vertexAt(1));
    	float dc = (float)LXPoint3d.distancePointToPoint(vertexAt(1), vertexAt(2));
    	if (dc > dl) { ds = dl; dl = dc; } else ds = dc;
    	dc = (float)LXPoint3d.distancePointToPoint(vertexAt(2), vertexAt(0));
    	if (dc > dl) { dl = dc; } else if (dc < ds) { ds = dc; }
    	if (ds < smin || dl <= smax) return true;
    	else return false;
    }
    
    /**
     * Each split puts a smaller triangle at each corner and one in the middle, and all four share
     * the parent's normal; with limit 2 and r starting at 0, at most 16 faces are added.
     */
    public void divideAndAddToVector( Vector<LXGLFace> arr, float smin, float smax, int r, int limit ) {
    	if (r < limit && !checkSize( smin, smax ) ) {
         LXPoint3d ptab = LXPoint3d.pointAtCenterOfPoints( vertexAt(0), vertexAt(1) );
         LXPoint3d ptbc = LXPoint3d.pointAtCenterOfPoints( vertexAt(1), vertexAt(2) );
         LXPoint3d ptca = LXPoint3d.pointAtCenterOfPoints( vertexAt(2), vertexAt(0) );
        
         LXGLTriangleFace tfa = triangleFaceWithPoints( vertexAt(0), ptab, ptca, normalAt(0) );
         LXGLTriangleFace tfb = triangleFaceWithPoints( vertexAt(1), ptbc, ptab, normalAt(0) );
         LXGLTriangleFace tfc = triangleFaceWithPoints( vertexAt(2), ptca, ptbc, normalAt(0) );
         LXGLTriangleFace tfd = triangleFaceWithPoints( ptab, ptbc, ptca, normalAt(0) );
			
         tfa.divideAndAddToVector(arr, smin, smax, r+1, limit);
         tfb.divideAndAddToVector(arr, smin, smax, r+1, limit);
         tfc.divideAndAddToVector(arr, smin, smax, r+1, limit);
         tfd.divideAndAddToVector(arr, smin, smax, r+1, limit);
        }
		else
		{
			// A face that is small enough or at the depth limit is added whole.
			arr.addElement(this);
		}
    }
    
    public void printFace() {
        System.out.println("------- triangle face -------");
        LXPoint3d.printPoint( vertexAt(0) );
        LXPoint3d.printPoint( vertexAt(1) );
        LXPoint3d.printPoint( vertexAt(2) );
        LXPoint3d.printPoint( normalAt(0) );
        System.out.println("-------");
    }
    
}
