package jlx;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * The context of an AdditiveComposite: each colour channel of the destination
 * gets the source channel (weighted by the source alpha) added to it, and the
 * alphas are summed; every sum saturates at 255.
 */

public class AdditiveCompositeContext implements CompositeContext {

	public AdditiveCompositeContext () {
	}

	public void compose (Raster src, Raster dstIn, WritableRaster dstOut) {
		// Only the overlapping area is composed.
		int w = Math.min(src.getWidth(), dstIn.getWidth());
		int h = Math.min(src.getHeight(), dstIn.getHeight());
		int sb = src.getNumBands();
		int db = dstIn.getNumBands();
		int[] sp = new int[w * sb];
		int[] dp = new int[w * db];
		for (int y = 0; y < h; y++) {
			src.getPixels(src.getMinX(), src.getMinY() + y, w, 1, sp);
			dstIn.getPixels(dstIn.getMinX(), dstIn.getMinY() + y, w, 1, dp);
			for (int x = 0; x < w; x++) {
				int s = x * sb;
				int d = x * db;
				// A source with no fourth band counts as opaque. Bands 0 to 2 are taken as colour
				// and band 3 as alpha.
				int sa = (sb > 3) ? sp[s + 3] : 255;
				for (int c = 0; c < 3; c++) {
					// For example, destination 200 plus source 100 at alpha 128 gives 200 + 50 =
					// 250. Any sum above 255 is clamped to 255.
					dp[d + c] = Math.min(255, dp[d + c] + sp[s + c] * sa / 255);
				}
				if (db > 3) {
					dp[d + 3] = Math.min(255, dp[d + 3] + sa);
				}
			}
			dstOut.setPixels(dstOut.getMinX(), dstOut.getMinY() + y, w, 1, dp);
		}
	}

	public void dispose () {
	}

}
