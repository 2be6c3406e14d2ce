/*
 * Holds the values a GL renderer reads for one light: color, position, focus point, beam angle,
 * edge type, candela and an optional beam texture. The default constructor makes a white 15-degree
 * light at the origin, aimed at the origin. The full constructor stores the given objects by
 * reference. The accessors return new LXGLVector objects or a 0..1 RGB float triple.
 */
package lxgl;

import java.awt.Color;

import jlx.LXLight;
import jlx.LXPoint3d;

// light information that is specific to OpenGL
public class LXGLLight {

	public Color color;
	public LXPoint3d position;
	public LXPoint3d focuspoint;
	public float angle;

	public int edgeType = 0;
	public double cd;

	public LXGLBeamTexture beamTexture = null;

	public LXGLLight() {
		position = new LXPoint3d(0.0f,0.0f,0.0f);
		focuspoint = new LXPoint3d(0.0f,0.0f,0.0f);
		color = Color.WHITE;
		angle = (float)15.0;
		cd = 200000.0;

	}

	public LXGLLight(Color beamcolor, LXPoint3d loc, LXPoint3d foc, float beamangle, int edge, double candela) {
		position = loc;
		focuspoint = foc;
		color = beamcolor;
		angle = beamangle;
		edgeType = edge;
		cd = candela;
	}

	public LXPoint3d focusFromLocation() {
		// returns the position of the focus point,
		// but relative to the location of the light
		return LXPoint3d.translatePoint(focuspoint, -position.x(), -position.y(), -position.z());
	}

	public LXGLVector lightPosition() {
		return new LXGLVector(position.x(), position.y(), position.z());
	}

	public LXGLVector lightFocus() {
		return new LXGLVector(focuspoint.x(), focuspoint.y(), focuspoint.z());
	}

	public float[] lightColor() {
		return color2glvec3(color);
	}

	public void createBeamTextureWithLight(LXLight lt) {
		beamTexture = LXGLBeamTexture.LXGLBeamTextureWithLight(lt);
	}

	/**
	 * Scales each 0..255 channel into 0..1 and drops alpha. For example, red 255, green 128, blue
	 * 0 gives 1.0, about 0.502 and 0.0.
	 */
	public static float[] color2glvec3(Color color) {
		float[] c = new float[3];
		c[0] = (float)((double)color.getRed()/255.0);
		c[1] = (float)((double)color.getGreen()/255.0);
		c[2] = (float)((double)color.getBlue()/255.0);
		return c;
	}
}
