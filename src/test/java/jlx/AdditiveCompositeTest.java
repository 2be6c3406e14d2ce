/*
 * Checks that drawing through AdditiveComposite adds each source channel onto the destination,
 * clamping at 255.
 */
package jlx;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class AdditiveCompositeTest {

	/**
	 * A 4 by 4 ARGB image filled with c.
	 */
	private static BufferedImage filled (Color c) {
		BufferedImage bi = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 4, 4);
		g.dispose();
		return bi;
	}

	@Test
	public void drawingTwoImagesGivesTheSaturatedSum () {
		BufferedImage dst = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		g.setComposite(new AdditiveComposite());
		g.drawImage(filled(new Color(100, 200, 30)), 0, 0, null);
		g.drawImage(filled(new Color(50, 100, 40)), 0, 0, null);
		g.dispose();
		// Per channel: red 100 + 50 = 150, green 200 + 100 = 300 clamped to 255, blue 30 + 40 =
		// 70, with the alpha expected at 255.
		assertEquals(new Color(150, 255, 70, 255), new Color(dst.getRGB(2, 2), true));
	}
}
