/*
 * Mutable float 3D point, also used as a vector, with in-place transforms and static helpers that
 * return new points. The helpers cover translation, rotation about a 2D anchor, distances,
 * products and interpolation by z. The 2D rotation and interpolation work on x and y through
 * GraphicUtil and leave z to be set apart.
 */
package jlx;

import java.awt.geom.Point2D;

public class LXPoint3d {
	float _x, _y, _z;
	
	public LXPoint3d(float x, float y, float z) {
		setLocation(x, y, z);
	}
	public LXPoint3d(double x, double y, double z) {
		setLocation((float)x, (float)y, (float)z);
	}
	public LXPoint3d(Point2D pt, double z) {
	    setLocation((float)pt.getX(), (float)pt.getY(), (float)z);
	}
	public LXPoint3d(LXPoint3d pt) {
	    setLocation(pt.x(), pt.y(), pt.z());
	}
	public float x() { return _x; }
	public void setX(float x) { _x = x; }
	public float y() { return _y; }
	public void setY(float y) { _y = y; }
	public float z() { return _z; }
	public void setZ(float z) { _z = z; }
	public void setLocation(float x, float y, float z) {
		_x = x; _y = y; _z = z;
	}
	public Point2D.Float point2d() {
	    return new Point2D.Float(_x, _y);
    }
	public void translate(float x, float y, float z) {
		_x += x; _y += y; _z += z;
	}
	public void rotateAboutOrigin(float theta) {
		// Rotates only x and y about (0,0); z stays as it is.
		Point2D.Float rp = GraphicUtil.rotatePointAboutPointByDegrees(_x, _y, new Point2D.Float(0,0), theta);
		_x = rp.x; _y = rp.y;
	}
	public void scale(float sf) {
		_x *= sf;
		_y *= sf;
		_z *= sf;
	}
	public void flipy() {
		setY(-y());
    }
	public void flipz() {
		setZ(-z());
	}
	/**
	 * Converts between a y-up and a z-up axis layout by exchanging the two values; applying it
	 * twice restores the point.
	 */
	public void rotateWorld() {
	    // swap the y & z dimensions
	    float z = z();
	    setZ(y());
	    setY(z);
	}
	public void normalize() {
		double x = x();
		double y = y();
		double z = z();
		double d = Math.sqrt((x*x)+(y*y)+(z*z));
		// A zero-length vector would divide by zero, so d becomes 1 and the point stays at
		// (0,0,0).
		if (d == 0.0) { d = 1.0; }
		setX((float)(x/d));
		setY((float)(y/d));
		setZ((float)(z/d));
	}
	public LXPoint3d crossProduct(LXPoint3d pt) {
		// Standard right-handed cross product; for example (1,0,0) crossed with (0,1,0) gives
		// (0,0,1).
		double x = (y()*pt.z()) - (z()*pt.y());
		double y = (z()*pt.x()) - (x()*pt.z());
		double z = (x()*pt.y()) - (y()*pt.x());
		return new LXPoint3d(x, y, z);
	}
	public double dotProduct(LXPoint3d pt) {
		return (x()*pt.x()) + (y()*pt.y()) + (z()*pt.z());
	}
	public String toString() {
		// Prefixes the default object identity to the "x, y, z" text from string().
		return super.toString() + string();
	}
	public String string() {
	    return _x+", "+_y+", "+_z;
	}
	// class methods:
	public static LXPoint3d translatePoint(LXPoint3d pt, float x, float y, float z) {
		return new LXPoint3d(pt.x()+x, pt.y()+y, pt.z()+z);
	}
	public static LXPoint3d translatePoint(LXPoint3d pt, LXPoint3d opt) {
	    return new LXPoint3d(pt.x()+opt.x(), pt.y()+opt.y(), pt.z()+opt.z());
	}
	// given a start and end point of a line, and a z between the range,
	// determine the point along the line that has the new z
	public static LXPoint3d interpolatePoint(LXPoint3d pta, LXPoint3d ptb, double nz) {
		double bz = ptb.z();
		// Returns the given endpoint object itself, not a copy, when nz matches its z, so changing
		// the result changes that endpoint.
		if (nz==bz) 
			return ptb;
		double az = pta.z();
		if(nz==az)
			return pta;
		else if (az==bz) 
			return null; // can't be on a plane parallel to the view plane
		else if (az > bz) {
			if (nz > az)
				return null;	// can't be outside of the range
			else {
				Point2D.Float ptna = pta.point2d();
				Point2D.Float ptnb = ptb.point2d();
				double d = GraphicUtil.distanceBetweenPoints(ptna, ptnb);
				double dt = GraphicUtil.degreesBetweenPoints(ptna, ptnb);
				double dz = az - bz;
				double dnz = az - nz;
				// Distance along the xy line grows in proportion to the z change. Example: pta
				// (0,0,10), ptb (10,0,0), nz 5 gives d 10, dz 10, dnz 5, so rd 5 and the point
				// (5,0,5).
				double rd = (d / dz) * dnz;
				Point2D rp =GraphicUtil.pointFromStartWithLengthDirection(ptna, (float)rd, (float)dt); 
				return new LXPoint3d(rp, nz);
			}
		}
		else {
			// In this branch z rises from pta to ptb, so the check is mirrored: null when nz is
			// below pta's z.
			if (nz < az)
				return null;	// can't be outside of the range
			else {
				Point2D.Float ptna = pta.point2d();
				Point2D.Float ptnb = ptb.point2d();
				double d = GraphicUtil.distanceBetweenPoints(ptna, ptnb);
				double dt = GraphicUtil.degreesBetweenPoints(ptna, ptnb);
				double dz = bz - az;
				double dnz = nz - az;
				double rd = (d / dz) * dnz;
				Point2D.Float rp = GraphicUtil.pointFromStartWithLengthDirection(ptna, (float)rd, (float)dt); 
				return new LXPoint3d(rp, nz);
			}
		}
	}
	public static LXPoint3d translatePointToOrigin(LXPoint3d pta, LXPoint3d ptb) {
	    return translatePoint(pta, -ptb.x(), -ptb.y(), -ptb.z());
	}
	public static LXPoint3d translatePointFromOrigin(LXPoint3d pta, LXPoint3d ptb) {
	    return translatePoint(pta, ptb.x(), ptb.y(), ptb.z());
	}
	public static LXPoint3d rotatePointAround2DPoint(LXPoint3d pta, Point2D.Float anchor, float theta) {
	    Point2D.Float np = new Point2D.Float(pta.x(), pta.y());
	    np = GraphicUtil.rotatePointAboutPointByDegrees(np, anchor, theta);
	    return new LXPoint3d(np.x, np.y, pta.z());
	}
	public static double distancePointToPoint(LXPoint3d pta, LXPoint3d ptb) {
	    double dx = pta.x() - ptb.x();
	    double dy = pta.y() - ptb.y();
	    double dz = pta.z() - ptb.z();
	    return Math.sqrt((dx*dx)+(dy*dy)+(dz*dz));
	}
	public static double distanceSquaredPointToPoint(LXPoint3d pta, LXPoint3d ptb) {
	    double dx = pta.x() - ptb.x();
	    double dy = pta.y() - ptb.y();
	    double dz = pta.z() - ptb.z();
	    return ((dx*dx)+(dy*dy)+(dz*dz));
	}
	public static double radiansPointToOriginToNormalizedPoint(LXPoint3d pta, LXPoint3d pto, LXPoint3d ptb) {
	    // Law of cosines with the side from pto to ptb taken as length 1, as for a normalized ptb:
	    // cos = (1 + b² − c²) / (2b), giving the angle at pto in radians.
	    double b = distancePointToPoint(pto, pta);
	    double c2 = distanceSquaredPointToPoint(pta,ptb);
	    
	    return Math.acos((1+(b*b)-c2)/(2*b));
	}
	public static LXPoint3d pointAtCenterOfPoints(LXPoint3d pta, LXPoint3d ptb) {
	    return new LXPoint3d((pta.x() + ptb.x())/2.0f, (pta.y()+ptb.y())/2.0f, (pta.z()+ptb.z())/2.0f);
	}
	public static void printPoint(LXPoint3d pt) {
	    System.out.println(pt.toString());
	}
}
