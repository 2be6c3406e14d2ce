/*
 * Base class for parsed face records. Vertex and normal storage belongs to subclasses, reached
 * through accessors that return zero or null here. faceWithString picks the subclass from the text
 * prefix and returns null if parsing fails. Parsing strips whitespace, splits on commas and reads
 * three numbers per vertex, then one normal if the subclass has normals. The shared transforms all
 * work through vertexAt and normalAt, and each one that moves vertices clears the cached center.
 */
package lxgl;

import ALVIDOR.XMLObject;

import com.jogamp.opengl.GL2;

import java.util.Vector;

import jlx.CTStringUtil;
import jlx.LXPoint3d;

/**

	Base class for faces
	
*/

public class LXGLFace {

	/**
	 * Set only from the parse result in the String and Vector constructors; the no-argument
	 * constructor leaves it false.
	 */
	boolean 			_valid = false;
	/**
	 * Filled lazily by cachedCenterofFace and cleared by every transform.
	 */
	LXPoint3d			_cachedcenter = null;
	
	public LXGLFace() {}
	
	public LXGLFace(String str) {
		setPointsToNull();
		_valid = setupWithString(str);
	}
	
	public LXGLFace(Vector<String> v) {
		setPointsToNull();
		_valid = setupWithVector(v);
	}
	
	public LXGLFace reversedFace() {
		return(null);
	}
	
	public static LXGLFace faceWithString(String s) {
		LXGLFace nt = null;
		// Prefixes are matched with their comma and are case-sensitive; any other text is parsed
		// as an LXGLTriangle.
		if (s.startsWith("TF,")) {
			nt = new LXGLTriangleFace(s);
		} else
		if (s.startsWith("QF,")) {
			nt = new LXGLQuadFace(s);
		} else
		if (s.startsWith("FC,")) { // -- color string
			nt = new LXGLFaceColor(s);
		} else
		if (s.startsWith("VL,")) { // -- vector line
			nt = new LXGLVectorLine(s);
		} else { // default assume triange
			nt = new LXGLTriangle(s);
		}
		if (nt.valid()) {
			return nt;
		} else {
			return null;
		}
	}
	
	public boolean setupWithString(String s) {
		String ts = CTStringUtil.removeWhiteSpace(s);
		Vector<String> arr = CTStringUtil.substringsUsingSeperator(ts,",");
		return(setupWithVector(arr));
	}
	
	/**
	 * Element 0 is the tag, then x, y, z for each vertex, then the normal if there is one. A
	 * triangle with a normal needs 13 elements, with the normal at index 10; without one it needs
	 * 10. Only normal 0 is read, and a size mismatch leaves the face invalid.
	 */
	public boolean setupWithVector(Vector<String> arr) {
		int vc = numberOfVertices();
		int ni = (vc*3) + 1;
		if (numberOfNormals() == 0) ni -= 3;
		if (arr.size() == ni + 3) {
			for (int i = 0; i < vc; i++) {
				int vi = i*3 + 1;
				double x = XMLObject.safeParseDouble(arr.elementAt(vi));
				double y = XMLObject.safeParseDouble(arr.elementAt(vi+1));
				double z = XMLObject.safeParseDouble(arr.elementAt(vi+2));
				setVertexAt(i,new LXPoint3d(x,y,z));
			}
			if (numberOfNormals() > 0) {
				double x = XMLObject.safeParseDouble(arr.elementAt(ni));
				double y = XMLObject.safeParseDouble(arr.elementAt(ni + 1));
				double z = XMLObject.safeParseDouble(arr.elementAt(ni + 2));
				setNormalAt(0,new LXPoint3d(x,y,z));
			}
			return true;
		} else {
			return false;
		}
	}
	
	public boolean valid() {
		return _valid;
	}
	
	public String stringValue() {
		StringBuffer str = new StringBuffer("");
		appendToStringBuffer(str);
		return(str.toString());
	}
	
	public void appendToStringBuffer(StringBuffer str) {
	}
	
	public void setPointsToNull() {
	}
	
	public int numberOfVertices()  {
		return 0;
	}
	
	public LXPoint3d vertexAt(int i) {
		return null;
	}
	
	public void setVertexAt(int i,LXPoint3d pt) {
	}
	
	/**
	 * Coordinates as strings, three per vertex in vertex order.
	 */
	public Vector<String> vertices() {
		int nv = numberOfVertices();
		Vector<String> rarr = new Vector<String>(nv*3);
		for (int n = 0; n < nv; n++) {
			LXPoint3d cp = vertexAt(n);
			rarr.add(Float.toString(cp.x()));
			rarr.add(Float.toString(cp.y()));
			rarr.add(Float.toString(cp.z()));
		}
		return(rarr);
	}
	
	/**
	 * Returns null rather than an empty vector when there are no vertices; the importer checks for
	 * null.
	 */
	public Vector<LXPoint3d> vertexPoints() {
		if (numberOfVertices() > 0) {
			int nv = numberOfVertices();
			Vector<LXPoint3d> rarr = new Vector<LXPoint3d>(nv);
			for (int n = 0; n < nv; n++) {
				rarr.add(vertexAt(n));
			}
			return(rarr);
		} else {
			return(null);
		}
	}
	
	public int numberOfNormals()  {
		return 0;
	}

	public LXPoint3d normalAt(int i) {
		return null;
	}
	
	public void setNormalAt(int i,LXPoint3d pt) {
	}
	
	/**
	 * Takes vertices 2 and 0 relative to vertex 1, crosses them in that order and normalizes the
	 * result. Needs at least three vertices and stores only normal 0.
	 */
	public void findNormal() {
		// -- second point is vertex of rotation
		LXPoint3d a = LXPoint3d.translatePointToOrigin(vertexAt(2),vertexAt(1));
		LXPoint3d b = LXPoint3d.translatePointToOrigin(vertexAt(0),vertexAt(1));
		LXPoint3d n = a.crossProduct(b);
		n.normalize();
		setNormalAt(0,n);
	}
	
	public Vector<String> normals() {
		int nv = numberOfNormals();
		Vector<String> rarr = new Vector<String>(nv*3);
		for (int n = 0; n < nv; n++) {
			LXPoint3d cp = normalAt(n);
			rarr.add(Float.toString(cp.x()));
			rarr.add(Float.toString(cp.y()));
			rarr.add(Float.toString(cp.z()));
		}
		return(rarr);
	}
	
	/**
		Apply simple transformations to face data, including vertices and normals
	
	*/
	
	public void translateBy(float tx,float ty,float tz) {
		int fct = numberOfVertices();
		for (int i = 0; i < fct; i++) {
			LXPoint3d vertex = vertexAt(i);
			vertex.translate(tx,ty,tz);
		}
		setCachedCenterOfFace(null);
	}
	
	public void rotateAboutOrigin(float theta) {
		// A zero angle returns early and keeps the cache, since nothing has moved.
		if (theta == 0.0f) return;
		int fct = numberOfVertices();
		for (int i = 0; i < fct; i++) {
			LXPoint3d vertex = vertexAt(i);
			vertex.rotateAboutOrigin(theta);
		}
		fct = numberOfNormals();
		for (int i = 0; i < fct; i++) {
			LXPoint3d normal = normalAt(i);
			normal.rotateAboutOrigin(theta);
		}
		setCachedCenterOfFace(null);
	}
	
	public void scaleBy(float s) {
		int fct = numberOfVertices();
		for (int i = 0; i < fct; i++) {
			LXPoint3d vertex = vertexAt(i);
			vertex.scale(s);
		}
		setCachedCenterOfFace(null);
	}
	
	public void flipZ() {
		int fct = numberOfVertices();
		for (int i = 0; i < fct; i++) {
			LXPoint3d vertex = vertexAt(i);
			vertex.flipz();
		}
		fct = numberOfNormals();
		for (int i = 0; i < fct; i++) {
			LXPoint3d normal = normalAt(i);
			normal.flipz();
		}
		setCachedCenterOfFace(null);
	}
	
	public void rotateWorld() {
		int fct = numberOfVertices();
		for (int i = 0; i < fct; i++) {
			LXPoint3d vertex = vertexAt(i);
			vertex.rotateWorld();
		}
		fct = numberOfNormals();
		for (int i = 0; i < fct; i++) {
			LXPoint3d normal = normalAt(i);
			normal.rotateWorld();
		}
		setCachedCenterOfFace(null);
	}
	
	public void addToCubeSpace(LXGLCubeSpace cs) {
		int fct = numberOfVertices();
		for (int i = 0; i < fct; i++) {
			cs.add(vertexAt(i));
		}
	}
	
	public boolean isLargerThan(float mindim) {
		// Builds a new box on every call, so repeated tests cost one pass over the vertices each
		// time.
		LXGLCubeSpace cs = new LXGLCubeSpace();
		addToCubeSpace(cs);
		return(cs.isLargerThan(mindim));
	}
	
	/**
	 * A plain average of the vertices, so (0,0,0), (3,0,0) and (0,3,0) give (1,1,0). With no
	 * vertices every coordinate is 0/0, which is NaN.
	 */
	public LXPoint3d centerofFace() {
		double fct = (double)numberOfVertices();
		double rx = 0.0d;
		double ry = 0.0d;
		double rz = 0.0d;
		for (int i = 0; i < fct; i++) {
			LXPoint3d vertex = vertexAt(i);
			rx += vertex.x();
			ry += vertex.y();
			rz += vertex.z();
		}
		return new LXPoint3d(rx/fct,ry/fct,rz/fct);
	}
	
	/**
	 * Only the transform methods clear this cache; setVertexAt does not.
	 */
	public LXPoint3d cachedCenterofFace() {
		if (_cachedcenter != null) {
			return _cachedcenter;
		} else {
			setCachedCenterOfFace(centerofFace());
			return _cachedcenter;
		}
	}
	
	public void setCachedCenterOfFace(LXPoint3d cp) {
		_cachedcenter = cp;
	}
	
	/**
	 * Faces with fewer than three vertices add nothing. A quad adds a second triangle from
	 * vertices 0, 2 and 3, splitting along the 0–2 diagonal, and a face with more than four
	 * vertices adds only its first triangle. Each vertex takes normalAt at its own index, so
	 * subclasses must return a normal for every index used.
	 */
	public void writeToVertexBuffer(LXGLVertexBuffer vertexBuffer,GL2 gl) {
		int fct = numberOfVertices();
		if (fct > 2) {
			for (int i = 0; i < 3; i++) {
				LXPoint3d vertex = vertexAt(i);
				LXPoint3d normal = normalAt(i);
				vertexBuffer.setCurrentNormal(normal.x(),normal.y(),normal.z());
				vertexBuffer.addVertex(vertex.x(),vertex.y(),vertex.z(),gl);
			}
			// -- handle quad
			if (fct == 4) {
				LXPoint3d vertex = vertexAt(0);
				LXPoint3d normal = normalAt(0);
				vertexBuffer.setCurrentNormal(normal.x(),normal.y(),normal.z());
				vertexBuffer.addVertex(vertex.x(),vertex.y(),vertex.z(),gl);
				vertex = vertexAt(2);
				normal = normalAt(2);
				vertexBuffer.setCurrentNormal(normal.x(),normal.y(),normal.z());
				vertexBuffer.addVertex(vertex.x(),vertex.y(),vertex.z(),gl);
				vertex = vertexAt(3);
				normal = normalAt(3);
				vertexBuffer.setCurrentNormal(normal.x(),normal.y(),normal.z());
				vertexBuffer.addVertex(vertex.x(),vertex.y(),vertex.z(),gl);
			}
		}
	}
	
	/**
	
		Methods for Testing/Debugging
	
	*/
	
	public void printFace() {
	}
	
}
