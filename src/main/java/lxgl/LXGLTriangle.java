package lxgl;

import ALVIDOR.XMLObject;

import java.util.Vector;

import jlx.LXPoint3d;

/**
 * This class is designed to structure 3D triangles using the LXPoint3d class
 */

public class LXGLTriangle extends LXGLFace {

  /*******************************
   * Ivars
   *******************************/

  /**
   * An array to hold vertex points belonging to this object
   */
  LXPoint3d _vertex[] = new LXPoint3d[3];
	/**
	 * An array to hold normal points belonging to this object
	 */
	LXPoint3d _normal[] = new LXPoint3d[3];

	/*******************************
	 * Constructors
	 *******************************/
	/**
	 * creates an empty triangle
	 */
	public LXGLTriangle() {
		super();
	}
	
	public LXGLTriangle(String str) {
		this();
		// The points are nulled before parsing, so a failed parse leaves no stale vertices behind.
		this.setPointsToNull();
		this._valid = this.setupWithString(str);
	}

	
	public LXGLTriangle(Vector<String> v) {
	  this();
	  this.setPointsToNull();
	  this._valid = this.setupWithVector(v);
	}

	public static LXGLTriangle triangleWithPoints(LXPoint3d one
			, LXPoint3d two
	  	, LXPoint3d three) {
		LXGLTriangle nt = new LXGLTriangle();
		nt.setVertexAt(0, one);
		nt.setVertexAt(1, two);
		nt.setVertexAt(2, three);
		
		//the ordering 0,1,2 counter clock wise
		nt.findNormal();
		
		return nt;
		
	}
	
	/**
	 * reverse orientation of face by exchanging vertices at positions 0 and 2
	 */
	public LXGLFace reversedFace() {
		// Swapping vertices 0 and 2 reverses the winding order. The normal is then recomputed from
		// the new order.
		LXGLFace nf = LXGLTriangle.triangleWithPoints(
				this.vertexAt(2),
				this.vertexAt(1),
				this.vertexAt(0));
		nf.findNormal();
		return nf;
	}

	
	/**
	 * answers true if this face can initialize itself successfully from this
	 * native vector data
	 */
	public boolean setupWithVector(Vector<String> arr) {
		int cnt = arr.size();
		// Exactly 18 values are required: three groups of 6, each holding a vertex x, y, z and
		// then a normal x, y, z. Any other count leaves the points null and marks the face
		// invalid.
		if (cnt == 18) {
			int j,k;
			double x, y, z;
			
			for (int i=0; i < 3; i++) {
				//vertex positions 0,6,12
				j = i * 6; 
				//normal positions 3,9,15
				k = j + 3;

				//1. vertex positions
			  x = XMLObject.safeParseDouble(arr.elementAt(j));
			  y = XMLObject.safeParseDouble(arr.elementAt(j+1));
				z = XMLObject.safeParseDouble(arr.elementAt(j+2));
				
		  	this.setVertexAt(i,new LXPoint3d(x,y,z));

				//2. normal positions
			  x = XMLObject.safeParseDouble(arr.elementAt(k));
			  y = XMLObject.safeParseDouble(arr.elementAt(k+1));
				z = XMLObject.safeParseDouble(arr.elementAt(k+2));
				

		  	this.setNormalAt(i,new LXPoint3d(x,y,z));
			}
		  
		  return true;
		}
		
		return false;
	}

	
	/**
	 * append objects vertex and normal data to this string buffer,
	 * separated by <code>", "</code>.  Here, methods of LXPoint3d are
	 * used
	 */
	public void appendToStringBuffer(StringBuffer str) {
		for (int i=0; i<3; i++) {
			// The output is vertex, normal, vertex, normal, and so on. This is the same layout
			// setupWithVector reads, but every point must be non-null or toString fails.
			str.append(_vertex[i].toString()+", "+_normal[i].toString());
			if (i < 2) {
				str.append(", ");
			}
		}		
	}

	
	/**
	 * sets all vertex and normal points to null
	 */
	public void setPointsToNull() {
		for (int i=0; i<3; i++) {
			this._vertex[i]=null;
			this._normal[i]=null;
		}
	}

	/**
	 * answers the number of vertices/points that have been created and setup
	 * for this LXGLFace object
	 */
	public int numberOfVertices() {
		// This is always 3, even when the points are still null.
		return 3;
	}
	
	/**
	 * answers the vertex at a given position
	 */
	public LXPoint3d vertexAt(int i) {
		return this._vertex[i];
	}

	/**
	 * points the LXPoint3d object at i to the specified point
	 */
	public void setVertexAt(int i,LXPoint3d pt) {
		this._vertex[i] = pt;
	}

	/**
	 * answers the number of normals that have been created and setup
	 * for this LXGLFace object
	 */
	public int numberOfNormals() {
		return 3;
	}


	/**
	 * answers the normal at a given position
	 */
	public LXPoint3d normalAt(int i) {
		return this._normal[i];
	}
	
	
	/**
	 * points the LXPoint3d object at i to the specified point
	 */
	public void setNormalAt(int i,LXPoint3d pt) {
		this._normal[i] = pt;
	}

	
}
