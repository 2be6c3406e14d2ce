package lxgl;

import java.util.Hashtable;

/**
 * Enforces implementation of a studio model data producer.
 */
public interface LXGLStudioDataProvider {
	/**
	 * Fills the given lights object, which the studio always creates new for each call.
	 */
	public void updateLXGLLights(LXGLLights lxglLights);
	public void writeObjectsToLXGLFaces(LXGLFaces faces);
	public Hashtable<String, String> modelStudioDictionary();
}
