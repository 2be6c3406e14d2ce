/*
 * A mutable three-component float vector with subtraction, cross product, scaling and
 * normalization.
 */
package lxgl;

public class LXGLVector {
	public float x, y, z;
	
	public LXGLVector(float fx, float fy, float fz) {
		x = fx; y = fy; z = fz;
	}
	
	public LXGLVector subtractVector( LXGLVector vb ) {
		return new LXGLVector( x-vb.x, y-vb.y, z-vb.z);
	}
	
	public LXGLVector crossProduct( LXGLVector vb ) {
		float a = ( y * vb.z) - ( z * vb.y);
	    float b = ( z * vb.x) - ( x * vb.z);
	    float c = ( x * vb.y) - ( y * vb.x);
	    return new LXGLVector(a,b,c);
	}
	
	/**
	 * Changes this vector in place and returns it, so that calls can be chained.
	 */
	public LXGLVector scale(float s) {
		x *= s; y *= s; z *= s;
		return this;
	}
	
	public LXGLVector normalize() {
		double d = Math.sqrt(x*x + y*y + z*z);
		// A zero-length vector is scaled by 1 and stays zero.
		if (d==0) d = 1.0;
		return this.scale((float)(1/d));
	}
	
	public float[] array() {
		float[] fa = new float[3];
		fa[0]=x; fa[1]=y; fa[2]=z;
		return fa;
	}
}
