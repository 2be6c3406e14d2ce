/*
 * Tracks an axis-aligned bounding box of points that are added one at a time. The first point sets
 * both corners through checkEmpty, and later points only widen the box. The box answers size
 * tests, gives its corners and the distance to its farthest corner, and can take in another box.
 */
package lxgl;

import jlx.LXPoint3d;

/**
	Cube space constructed out of points to allow determination
	of center.
	
*/

public class LXGLCubeSpace {

	/**
	 * These zeros mean nothing while empty is true.
	 */
	public float maxx = 0.0f,maxy = 0.0f,maxz = 0.0f,minx = 0.0f,miny = 0.0f,minz = 0.0f;
	public boolean empty = true;
		
	public void add(float x,float y,float z) {
		// The else-if is sound because min ≤ max holds after the first point, so no value can be
		// above max and below min at once.
		if (checkEmpty(x,y,z)) return;
		if (x > maxx) {
			maxx = x;
		} else
		if (x < minx) {
			minx = x;
		};
		if (y > maxy) {
			maxy = y;
		} else
		if (y < miny) {
			miny = y;
		};
		if (z > maxz) {
			maxz = z;
		} else
		if (z < minz) {
			minz = z;
		};
	}
	
	public void addMax(float x,float y,float z) {
		if (checkEmpty(x,y,z)) return;
		if (x > maxx) maxx = x;
		if (y > maxy) maxy = y;
		if (z > maxz) maxz = z;
	}
	
	public void addMin(float x,float y,float z) {
		if (checkEmpty(x,y,z)) return;
		if (x < minx) minx = x;
		if (y < miny) miny = y;
		if (z < minz) minz = z;
	}	
	
	/**
	 * Returns true only for the first point, which has then been stored as both min and max, so
	 * the caller must skip its own comparisons.
	 */
	public boolean checkEmpty(float x,float y,float z) {
		if (empty) {
			minx = x;
			maxx = x;
			miny = y;
			maxy = y;
			minz = z;
			maxz = z;
			empty = false;
			return true;
		}
		return false;
	}
	
	public void add(LXPoint3d pt) {
		add(pt.x(),pt.y(),pt.z());
	}
	
	/**
	 * If this box is empty, addMax sets both corners to cs's maximum, and addMin then lowers the
	 * minimum.
	 */
	public void add(LXGLCubeSpace cs) {
		addMax(cs.maxx,cs.maxy,cs.maxz);
		addMin(cs.minx,cs.miny,cs.minz);
	}
	
	/**
		Returns distance to the farthest corner of the cubespace from the point pt
		
	*/
	public float farthestCornerToPoint(LXPoint3d pt) {
		LXPoint3d ptb = new LXPoint3d(minx,miny,minz);
		double d = LXPoint3d.distancePointToPoint(pt,ptb);
		ptb = new LXPoint3d(maxx,miny,minz);
		double tz = LXPoint3d.distancePointToPoint(pt,ptb);
		if (tz > d) d = tz;
		ptb = new LXPoint3d(minx,maxy,minz);
		tz = LXPoint3d.distancePointToPoint(pt,ptb);
		if (tz > d) d = tz;
		ptb = new LXPoint3d(maxx,maxy,minz);
		tz = LXPoint3d.distancePointToPoint(pt,ptb);
		if (tz > d) d = tz;
		ptb = new LXPoint3d(minx,miny,maxz);
		tz = LXPoint3d.distancePointToPoint(pt,ptb);
		if (tz > d) d = tz;
		ptb = new LXPoint3d(maxx,miny,maxz);
		tz = LXPoint3d.distancePointToPoint(pt,ptb);
		if (tz > d) d = tz;
		ptb = new LXPoint3d(minx,maxy,maxz);
		tz = LXPoint3d.distancePointToPoint(pt,ptb);
		if (tz > d) d = tz;
		ptb = new LXPoint3d(maxx,maxy,maxz);
		tz = LXPoint3d.distancePointToPoint(pt,ptb);
		if (tz > d) d = tz;
		return(((float)d));
	}
	
	/**
	 * Needs a strictly greater extent on at least one axis. A face spanning 0 to 5 in x and flat
	 * in y and z passes for 4 but not for 5.
	 */
	public boolean isLargerThan(float mindim) {
		if (Math.abs(maxx - minx) > mindim) return true;
		if (Math.abs(maxy - miny) > mindim) return true;
		if (Math.abs(maxz - minz) > mindim) return true;
		return false;
	}
	
	public LXPoint3d minimumCorner() {
		return(new LXPoint3d(minx,miny,minz));
	}
	
	public LXPoint3d maximumCorner() {
		return(new LXPoint3d(maxx,maxy,maxz));
	}
	
}
