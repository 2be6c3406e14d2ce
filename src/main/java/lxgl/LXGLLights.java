package lxgl;

import java.util.Vector;

// this class is a wrapper for a collection of LXGLLight objects
// This is useful for returning all the lights in a Studio
public class LXGLLights {
	Vector<LXGLLight> lights;

	public LXGLLights() {
		lights = new Vector<LXGLLight>();
	}
	
	public LXGLLight lightAt(int index) {
		return lights.elementAt(index);
	}
	
	public int numberOfLights() {
		return lights.size();
	}
	
	public void addLight(LXGLLight lt) {
		lights.addElement(lt);
	}
	
	/**
	 * An index at or past the end returns defaults instead of throwing. A negative index still
	 * throws from Vector.
	 */
	public float[] lightColorAt(int index) {
		if (index < lights.size()) return lightAt(index).lightColor();
		float[] dc = {1,1,1};
		return dc;
	}
	
	public LXGLVector lightPositionAt(int index) {
		if (index < lights.size()) return lightAt(index).lightPosition();
		return new LXGLVector(-10.0f,-10.0f,10.0f);
	}

	public LXGLVector lightFocusAt(int index) {
		if (index < lights.size()) return lightAt(index).lightFocus();
		return new LXGLVector(0.0f,0.0f,0.0f);
	}

	public float lightAngleAt(int index) {
		if (index < lights.size()) return lightAt(index).angle;
		return 15.0f;
	}
	
	/**
	 * Edge type 1 gives 0.5 and 2 gives 0.6. Any other edge type, or an index with no light, gets
	 * the hard-edge 0.95.
	 */
	public float lightFalloffAt(int index) {
		if (index < lights.size()) {
			int et = lightAt(index).edgeType;
			if (et == 1) return 0.5f; // linear edge - linear falloff at edge
			if (et == 2) return 0.6f; // smooth edge - smooth falloff at edge
		}
		// default falloff (hard edge)
		return 0.95f;
	}
	
	/**
	 * Falls back to 0.00025 when there is no light or it has no beam texture.
	 */
	public float lightShadowBiasAt(int index) {
		if (index < lights.size()) {
			LXGLBeamTexture btex = lightAt(index).beamTexture;
			if (btex != null) return btex.shadowBias; // shadow bias based on beam and light type
		}
		return 0.00025f;
	}

	public double lightCandelaAt(int index) {
		if (index < lights.size()) return lightAt(index).cd;
		return 50000.0;
	}

	public LXGLBeamTexture beamTextureAt(int index) {
		if (index < lights.size()) return lightAt(index).beamTexture;
		return null;
	}
}
