/*
 * A line segment with two endpoints and no normals, which takes part in the face interface without
 * adding geometry. It can be built from parsed text or from two points. Its reverse swaps the
 * endpoints, and it writes itself as a "VL" record. writeToVertexBuffer deliberately adds nothing,
 * so lines never contribute triangles.
 */
package lxgl;

import com.jogamp.opengl.GL2;

import java.util.Vector;

import jlx.LXPoint3d;

public class LXGLVectorLine extends LXGLFace {

	 // end points
     LXPoint3d _vertex[] = new LXPoint3d[2];
     
     public LXGLVectorLine() {
    	super();
     }
     
     public LXGLVectorLine( String str) {
    	this();
    	setPointsToNull();
    	// Both endpoints are nulled before parsing, and the parse outcome is kept in _valid.
    	_valid = setupWithString(str);
     }
     
     public LXGLVectorLine(Vector<String> array) {
    	this();
    	setPointsToNull();
    	_valid = setupWithVector(array);
     }
     
     public static LXGLVectorLine vectorLineWithPoints(LXPoint3d pta, LXPoint3d ptb) {
     	LXGLVectorLine nf = new LXGLVectorLine();
     	nf.setVertexAt(0, pta);
     	nf.setVertexAt(1, ptb);
     	return nf;
     }
        
     public LXGLFace reversedFace() {
    	 // Swapping the endpoints is all that reversing does, since a line has no normal to
    	 // recompute.
    	 LXGLFace nf = vectorLineWithPoints( vertexAt(1), vertexAt(0) );
         return nf;
     }
     
     public void appendToStringBuffer(StringBuffer buffer) {
    	 // Uses toString on the endpoints, whereas the triangle record uses string().
    	 buffer.append("VL, " + _vertex[0].toString() + ", " + _vertex[1].toString() );
     }
     
     public void setPointsToNull() {
         _vertex[0] = null;
         _vertex[1] = null;
     }
     
     public int numberOfVertices() { return 2; }
     public LXPoint3d vertexAt(int i) { return _vertex[i]; }
     public void setVertexAt(int i, LXPoint3d pt) { _vertex[i] = pt; }
     /**
      * With no normals, any caller that loops over normals does nothing for a line.
      */
     public int numberOfNormals() { return 0; }
     public void writeToVertexBuffer(LXGLVertexBuffer vertexBuffer, GL2 gl) {
        // lines add no triangles to the buffer
     }
     public void printFace() {
         System.out.println("------- vector line -------");
         LXPoint3d.printPoint( vertexAt(0) );
         LXPoint3d.printPoint( vertexAt(1) );
         System.out.println("-------");
     }
}
