/*
 * With an oval mask at path ratio 0.5 on a 300 by 100 texture, the centre pixel is unshadowed,
 * while one 40 pixels left is masked.
 */
package lxgl;

import static org.junit.Assert.*;

import org.junit.Test;

public class LXGLBeamTextureTest {

	@Test
	public void anOvalMaskIsCenteredLikeTheShutterSquare() {
		LXGLBeamTexture t = new LXGLBeamTexture();
		t.useOvalMask = true;
		t.ovalPathRatio = 0.5f;
		t.setTextureDimensions(300, 100);
		assertEquals(LXGLBeamTexture.LXBEAMTEX_NO_SHADOW, t.shouldShadowPixel(150, 50));
		assertEquals(LXGLBeamTexture.LXBEAMTEX_OVAL, t.shouldShadowPixel(110, 50));
	}
}
