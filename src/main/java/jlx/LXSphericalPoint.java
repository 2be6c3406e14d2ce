/*
 * Converts between Cartesian points and spherical coordinates and uses the pair to rotate points.
 * Theta is a heading in radians measured from +y toward +x, phi is the elevation above the x-y
 * plane, and radius is the distance from the origin, so theta PI/2, phi 0, radius 1 is <1,0,0>.
 * Every rotation converts to Cartesian, rotates a unit vector about an axis given in spherical
 * form, and converts back.
 */
package jlx;

public class LXSphericalPoint {
	float _theta, _phi, _radius;

	LXSphericalPoint(float at, float ap, float r) {
		setTheta(at);
		setPhi(ap);
		setRadius(r);
	}

	LXSphericalPoint(double at, double ap, double r) {
		setTheta(at);
		setPhi(ap);
		setRadius(r);
	}

	LXSphericalPoint(LXSphericalPoint sp) {
		setTheta(sp.theta());
		setPhi(sp.phi());
		setRadius(sp.radius());
	}

	public float theta() {
		return (_theta);
	}

	public void setTheta(float at) {
		_theta = at;
	}

	public void setTheta(double at) {
		_theta = (float) at;
	}

	public float phi() {
		return (_phi);
	}

	public void setPhi(float ap) {
		_phi = ap;
	}

	public void setPhi(double ap) {
		_phi = (float) ap;
	}

	public float radius() {
		return (_radius);
	}

	public void setRadius(float r) {
		_radius = r;
	}

	public void setRadius(double r) {
		_radius = (float) r;
	}

	/**
	 * Every quadrant branch reduces to x = h sin(theta), y = h cos(theta), where h is the length
	 * projected onto the x-y plane; theta PI, phi 0, radius 1 gives <0,-1,0>.
	 */
	public static LXPoint3d cartesianWithSpherical(LXSphericalPoint sp) {
		float x, y, z;
		float at = sp.theta();
		float ap = sp.phi();
		float r = sp.radius();
		if (ap == -(Math.PI / 2)) {
			x = 0;
			y = 0;
			z = -r;
		} else if (ap == (Math.PI / 2)) {
			x = 0;
			y = 0;
			z = r;
		} else {
			// ap is not +/-90 degrees
			if (at < 0) {
				// Shifts negative theta by a full turn for the quadrant tests, so -PI/2 becomes
				// 3PI/2.
				at = ((float) (Math.PI * 2)) + at;
			}
			float h = (float) (r * Math.cos(Math.abs(ap)));
			// check the range of theta
			if (at >= 0 && at < (Math.PI / 2)) {
				x = (float) (h * Math.sin(at));
				y = (float) (h * Math.cos(at));
			} else if (at >= (Math.PI / 2) && at < Math.PI) {
				x = h * (float) Math.cos(at - (Math.PI / 2));
				y = (float) (-h * Math.sin(at - (Math.PI / 2)));
			} else if (at >= Math.PI && at < (3 * (Math.PI / 2))) {
				x = (float) (-h * Math.sin(at - Math.PI));
				y = (float) (-h * Math.cos(at - Math.PI));
			} else {
				// at has to be >= (3 * (Math.PI / 2))
				x = (float) (-h * Math.cos(at - (3 * (Math.PI / 2))));
				y = (float) (h * Math.sin(at - (3 * (Math.PI / 2))));
			}
			z = (float) (r * Math.sin(ap));
		}
		return (new LXPoint3d(x, y, z));
	}

	/**
	 * Picks the atan offset from the signs of x and y so theta lands in 0 to 2PI; <-1,-1,0> gives
	 * PI/4 + PI = 5PI/4.
	 */
	public static LXSphericalPoint sphericalWithCartesian(LXPoint3d sp) {
		float at, ap, r;
		float x = sp.x();
		float y = sp.y();
		float z = sp.z();
		// r should be sqrt(x^2+y^2+z^2)
		r = (float) Math.sqrt((x * x) + (y * y) + (z * z));
		if (x < 0) {
			if (y < 0) {
				at = (float) (Math.atan((-x) / (-y)) + Math.PI);
			} else {
				at = (float) (Math.atan(y / (-x)) + Math.PI + (Math.PI / 2));
			}
		} else {
			if (y < 0) {
				if (x == 0) {
					// definitely 180 degrees == PI radians
					at = (float) Math.PI;
				} else {
					at = (float) (Math.atan((-y) / x) + (Math.PI / 2));
				}
			} else {
				if (x == 0) {
					// definitely zero
					at = (float) 0.0;
				} else {
					// With y zero and x positive, x / y is positive infinity and atan yields PI/2.
					at = (float) (Math.atan(x / y));
				}
			}
		}
		/* ap is phi angle (pitch up or down - can be negative for down) */
		if (x == 0 && y == 0) {
			// angle is +/-(Math.PI/2))
			ap = (float) (Math.PI / 2);
		} else {
			// Gives an elevation from 0 to PI/2; the sign of z is applied below, so the negative z
			// axis ends at -PI/2.
			ap = (float) (Math.atan(Math.abs(z)
					/ Math.sqrt((x * x) + (y * y))));
		}
		if (z < 0) {
			ap = -ap;
		}
		return (new LXSphericalPoint(at, ap, r));
	}

	/**
	 * Rotates by d degrees with Rodrigues' formula about the unit axis built from ap's angles,
	 * ignoring ap's radius, following the right-hand rule: <0,1,0> about <0,0,1> by 90 gives
	 * <-1,0,0>. The point is rotated at unit length and its radius is restored afterward.
	 */
	public static LXPoint3d rotatePointOnAxisByDegrees(LXPoint3d sp,
			LXSphericalPoint ap, float d) {
		LXSphericalPoint aspt = sphericalWithCartesian(sp);
		final float radius = aspt.radius();
		// set unit vector for cartesian calc
		aspt.setRadius(1);
		LXPoint3d ptax = cartesianWithSpherical(aspt);
		LXSphericalPoint rspt = new LXSphericalPoint(ap.theta(), ap.phi(), 1);
		LXPoint3d rpt = cartesianWithSpherical(rspt);
		float c1 = rpt.x();
		float c2 = rpt.y();
		float c3 = rpt.z();
		float x = ptax.x();
		float y = ptax.y();
		float z = ptax.z();
		double a = Math.toRadians(d);
		double ca = 1.0D - Math.cos(a);
		float xp = (float) ((x * Math.cos(a))
				+ (ca * ((c1 * c1 * x) + (c1 * c2 * y) + (c1 * c3 * z))) + (((c2
				* z) - (c3 * y)) * Math.sin(a)));
		float yp = (float) ((y * Math.cos(a))
				+ (ca * ((c2 * c1 * x) + (c2 * c2 * y) + (c2 * c3 * z))) + (((c3
				* x) - (c1 * z)) * Math.sin(a)));
		float zp = (float) ((z * Math.cos(a))
				+ (ca * ((c3 * c1 * x) + (c3 * c2 * y) + (c3 * c3 * z))) + (((c1
				* y) - (c2 * x)) * Math.sin(a)));
		LXPoint3d rcpt = new LXPoint3d(xp, yp, zp);
		aspt = sphericalWithCartesian(rcpt);
		aspt.setRadius(radius);
		rcpt = cartesianWithSpherical(aspt);
		return (rcpt);
	}

	public static LXSphericalPoint rotatePointAboutAxisByDegrees(
			LXSphericalPoint sp, LXSphericalPoint ap, float d) {
		LXPoint3d cpt = cartesianWithSpherical(sp);
		cpt = rotatePointOnAxisByDegrees(cpt, ap, d);
		LXSphericalPoint result = sphericalWithCartesian(cpt);
		return (result);
	}

	/**
	 * Rotates about +x by x, then about -y by y, then about +z; changing this order changes the
	 * result.
	 */
	public static LXSphericalPoint sphericalPointFromPointWithRotation(
			LXSphericalPoint startPt, float x, float y, float z, boolean flip) {
		// z rotation is negated unless flip is set
		float pz = -z;
		if (flip)
			pz = -pz;

		LXSphericalPoint fspt = startPt;
		LXSphericalPoint tspt = new LXSphericalPoint(Math.toRadians(90), 0, 1); // <1,0,0>
		// x rotation
		fspt = rotatePointAboutAxisByDegrees(fspt, tspt, x);

		// y rotation
		tspt = new LXSphericalPoint(Math.toRadians(180), (double) 0, 1); // <0,-1,0>
		fspt = rotatePointAboutAxisByDegrees(fspt, tspt, y);

		// z rotation
		tspt = new LXSphericalPoint(0, Math.toRadians(90), 1); // <0,0,1>
		fspt = rotatePointAboutAxisByDegrees(fspt, tspt, pz);
		return (fspt);
	}
}
