/*
 * Supplies what LXGLImageMaker.renderImage reads. Camera matrices and scene-wide factors take no
 * argument, light values are keyed by ltref, and drawGLSceneUsingVertexBuffer is called twice per
 * render: first in depth mode, then in normal mode.
 */
package lxgl;

import com.jogamp.opengl.GL2;

public interface LXGLImageMakerSceneDrawer {

	public LXGLMatrix projectionMatrix ();
    public LXGLMatrix modelViewMatrix ();

    public float shadowFactor();
    public float uniformFLimit();
    public float uniformFCScale();
    public double uniformCaneldaUsingReference(int ltref);
    public float uniformFalloffUsingReference(int ltref);
    public float uniformShadowBiasUsingReference(int ltref);
    public float spotCutoffUsingReference(int ltref);
    public float[] lightColorUsingReference(int ltref);
    public LXGLVector lightPositionUsingReference(int ltref);
    public LXGLVector lightFocusUsingReference(int ltref);
    public LXGLMatrix projectionMatrixUsingReference(int ltref);
    public LXGLMatrix modelViewMatrixUsingReference(int ltref);
    /**
     * May return null; then no depth pixels are overridden.
     */
    public LXGLBeamTexture beamTextureUsingReference(int ltref);

	public void		drawGLSceneUsingVertexBuffer(LXGLVertexBuffer vb,GL2 gl);

	
}
