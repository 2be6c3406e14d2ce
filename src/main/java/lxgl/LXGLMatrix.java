package lxgl;

/**
 * A 4x4 float matrix stored column-major (element row r, column c at m[c*4+r]), the order
 * glUniformMatrix4fv takes with transpose false.
 */
public class LXGLMatrix {
	/**
	 * The array is always 16 long. The default constructor starts from all zeros and sets the
	 * diagonal.
	 */
	float[] m = new float[16];

	/**
	 * The identity matrix.
	 */
	public LXGLMatrix() {
		m[0] = m[5] = m[10] = m[15] = 1f;
	}

	/**
	 * A perspective projection, as gluPerspective: fov is the vertical field of view in degrees.
	 */
	public LXGLMatrix(float fov, float aspect, float zNear, float zFar) {
		// f is the cotangent of half the field of view. Example: fov 90 gives f = 1.
		float f = (float) (1.0 / Math.tan(Math.toRadians(fov) / 2.0));
		m[0] = f / aspect;
		m[5] = f;
		m[10] = (zFar + zNear) / (zNear - zFar);
		// This row copies -z into w, giving the perspective divide.
		m[11] = -1f;
		m[14] = 2f * zFar * zNear / (zNear - zFar);
	}

	/**
	 * A view matrix looking from eye toward at, as gluLookAt.
	 */
	public LXGLMatrix(LXGLVector eye, LXGLVector at, LXGLVector up) {
		LXGLVector f = at.subtractVector(eye).normalize();
		// When up is parallel to the view direction the cross product is zero, so up must not
		// point along at - eye.
		LXGLVector s = f.crossProduct(up).normalize();
		LXGLVector u = s.crossProduct(f);
		m[0] = s.x;  m[4] = s.y;  m[8] = s.z;
		m[1] = u.x;  m[5] = u.y;  m[9] = u.z;
		m[2] = -f.x; m[6] = -f.y; m[10] = -f.z;
		m[12] = -(s.x * eye.x + s.y * eye.y + s.z * eye.z);
		m[13] = -(u.x * eye.x + u.y * eye.y + u.z * eye.z);
		// The third row is -f, so its translation is +f·eye rather than -f·eye.
		m[14] = f.x * eye.x + f.y * eye.y + f.z * eye.z;
		m[15] = 1f;
	}

	/**
	 * Answers the product this x b, so b is applied to a vector first.
	 */
	public LXGLMatrix multiplyMatrix(LXGLMatrix b) {
		LXGLMatrix r = new LXGLMatrix();
		for (int c = 0; c < 4; c++) {
			for (int row = 0; row < 4; row++) {
				float sum = 0f;
				for (int k = 0; k < 4; k++) {
					// Row `row` of this times column c of b. Both are indexed column-major.
					sum += m[k * 4 + row] * b.m[c * 4 + k];
				}
				r.m[c * 4 + row] = sum;
			}
		}
		return r;
	}

	/**
	 * The 16 elements in column-major order.
	 */
	public float[] array() {
		// This is the backing array itself, so writing into it changes the matrix.
		return m;
	}
}
