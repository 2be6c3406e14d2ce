/*
 * Supplies the current layer, brackets grouped operations, and finds the shape at a point, with a
 * flag for multiple hits.
 */
package jlx;

public interface LXLayerSelectionProvider {
	public LXLayer currentLayer();
	public void beginGroupOperation();
	public void endGroupOperation();
	public LXShape objectAtPoint(float x, float y, boolean multiple);
}
