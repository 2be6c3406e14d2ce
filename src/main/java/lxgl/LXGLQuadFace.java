/*
 * Represents a four-vertex face with a single normal, built from points or parsed through the
 * LXGLFace setup methods. divideAndAddToVector splits a face recursively into four quads at its
 * edge midpoints and center. It stops when checkSize accepts a face or the depth limit is reached,
 * and appends the resulting faces to the caller's vector. reversedFace flips the vertex order and
 * recomputes the normal.
 */
package lxgl;

import java.util.Vector;

import jlx.LXPoint3d;

public class LXGLQuadFace extends LXGLFace {

	LXPoint3d[] _vertex;
	LXPoint3d   _normal;

	public LXGLQuadFace() {
		_vertex = new LXPoint3d[4];
	}
	
	/**
	 * The slots are cleared before parsing, so any point the parse does not set stays null.
	 */
	public LXGLQuadFace(String str) {
		this();
		setPointsToNull();
		_valid = setupWithString(str);
	}

	public LXGLQuadFace(Vector<String> v) {
		this();
		setPointsToNull();
		_valid = setupWithVector(v);
	}
	
	public static LXGLQuadFace quadFaceWithPoints(LXPoint3d pta, LXPoint3d ptb, LXPoint3d ptc, LXPoint3d ptd, LXPoint3d ptn) {
		LXGLQuadFace nf = new LXGLQuadFace();
		nf.setVertexAt(0,pta);
		nf.setVertexAt(1, ptb);
		nf.setVertexAt(2, ptc);
		nf.setVertexAt(3, ptd);
		nf.setNormalAt(0,ptn);
		return nf;
	}

	/**
	 * Listing the vertices in reverse order reverses the winding, so the normal is passed as null
	 * and recomputed by findNormal.
	 */
	public LXGLFace reversedFace() {
		LXGLFace nf;
		nf = LXGLQuadFace.quadFaceWithPoints(
				vertexAt(3), vertexAt(2), vertexAt(1), vertexAt(0), null);

		nf.findNormal();
		return nf;
	}
	
	public void appendToStringBuffer(StringBuffer str) {
		str.append("QF, ");
		for (int i = 0; i < 4; i++) {
			str.append(_vertex[i].string());
			str.append(", ");
		}
		str.append(_normal.string());
	}

	public void setPointsToNull() {
		for (int i = 0; i < 4; i++) _vertex[i] = null;
		_normal = null;
	}

	public int numberOfVertices() { 
		return 4;
	}
	public LXPoint3d vertexAt(int i) {
		return _vertex[i];
	}
	public void setVertexAt(int i, LXPoint3d pt) {
		_vertex[i] = pt;
	}

	public int numberOfNormals() {
		return 1;
	}
	public LXPoint3d normalAt(int i) {
		return _normal;
	}
	public void setNormalAt(int i, LXPoint3d pt) {
		_normal = pt;
	}

	/**
	 * Tracks the longest (dl) and shortest (ds) of the four edges. Returns true only when the
	 * shortest edge is below smin and no edge exceeds smax. For example, edges 1, 2, 1, 2 pass
	 * with smin 3 and smax 5, but fail with smin 1.
	 */
	public boolean checkSize(float smin, float smax)
	{
		float dl,ds,dc;

		// get lengths of sides
		dl = (float)LXPoint3d.distancePointToPoint(vertexAt(0),vertexAt(1));
		dc = (float)LXPoint3d.distancePointToPoint(vertexAt(1),vertexAt(2));
		if (dc > dl) { ds = dl; dl = dc; } else ds = dc;
		dc = (float)LXPoint3d.distancePointToPoint(vertexAt(2),vertexAt(3));
		if (dc > dl) { dl = dc; } else { if (dc < ds) ds = dc; }
		dc = (float)LXPoint3d.distancePointToPoint(vertexAt(3),vertexAt(0));
		if (dc > dl) { dl = dc; } else { if (dc < ds) ds = dc; }

		if ((ds >= smin) || (dl > smax)) return false;
		return true;
	}

	public void divideAndAddToVector(Vector<LXGLFace> arr, float smin, float smax, int r, int limit) {
		// r counts the depth from the caller's starting value. Once r reaches limit, the face is
		// kept whatever its size.
		if ((r >= limit) || checkSize(smin, smax))
		{
			arr.addElement(this);

		}
		else
		{
			LXPoint3d ptab,ptcc;

			LXPoint3d ptbc, ptcd, ptda;
			LXGLQuadFace qfa, qfb, qfc, qfd;

			// divide into 4
			ptab = LXPoint3d.pointAtCenterOfPoints(vertexAt(0),vertexAt(1));
			ptbc = LXPoint3d.pointAtCenterOfPoints(vertexAt(1),vertexAt(2));
			ptcd = LXPoint3d.pointAtCenterOfPoints(vertexAt(2),vertexAt(3));
			ptda = LXPoint3d.pointAtCenterOfPoints(vertexAt(3),vertexAt(0));
			// The center is the midpoint of the two opposite edge midpoints. Each child starts at
			// one original corner and keeps this face's normal and winding.
			ptcc = LXPoint3d.pointAtCenterOfPoints(ptab, ptcd);
			
			qfa = quadFaceWithPoints(vertexAt(0),ptab,ptcc,ptda, normalAt(0));
			qfb = quadFaceWithPoints(vertexAt(1), ptbc, ptcc, ptab, normalAt(0));
			qfc = quadFaceWithPoints(vertexAt(2), ptcd, ptcc, ptbc, normalAt(0));
			qfd = quadFaceWithPoints(vertexAt(3), ptda, ptcc, ptcd, normalAt(0));

			qfa.divideAndAddToVector(arr,smin,smax,r + 1,limit);
			qfb.divideAndAddToVector(arr,smin,smax,r + 1,limit);
			qfc.divideAndAddToVector(arr,smin,smax,r + 1,limit);
			qfd.divideAndAddToVector(arr,smin,smax,r + 1,limit);
		}
	}

	public void printFace() {
		System.out.println("------- quad face -------");
		LXPoint3d.printPoint(vertexAt(0));
		LXPoint3d.printPoint(vertexAt(1));
		LXPoint3d.printPoint(vertexAt(2));
		LXPoint3d.printPoint(vertexAt(3));
		LXPoint3d.printPoint(normalAt(0));
		System.out.println("-------");
	}
}
