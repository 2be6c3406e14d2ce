/*
 * Draws a red rectangle and a line of text on a 300 by 200 page through PDFJob, then rasterizes
 * the file with ICEImageImporter to check the page size and two pixel colours.
 */
package gnu.jpdf;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import jlx.ICEImageImporter;

public class PDFJobTest {

	@Test
	public void pageDrawnThroughPDFJobReadsBackAsImage() throws Exception {
		File f = File.createTempFile("pdfjob", ".pdf");
		f.deleteOnExit();
		// The stream is closed only after job.end has finished the document, and before the file
		// is read back.
		try (FileOutputStream fos = new FileOutputStream(f)) {
			PDFJob job = new PDFJob(fos);
			PageFormat pf = new PageFormat();
			Paper paper = new Paper();
			paper.setSize(300, 200);
			pf.setPaper(paper);
			Graphics g = job.getGraphics(pf);
			g.setColor(Color.red);
			g.fillRect(50, 40, 100, 60);
			g.setColor(Color.black);
			g.setFont(new Font("SansSerif", Font.PLAIN, 14));
			g.drawString("Lighting plot (page 1)", 20, 180);
			g.dispose();
			job.end();
		}
		BufferedImage image = ICEImageImporter.importPDF(f.getPath());
		// The expected size equals the paper size, so the importer is taken to give one pixel per
		// page unit.
		assertEquals(300, image.getWidth());
		assertEquals(200, image.getHeight());
		// (100,70) lies inside the rectangle spanning x 50 to 150 and y 40 to 100, and (100,130)
		// lies below it and above the text; OR-ing 0xff000000 forces full alpha so only RGB is
		// compared.
		assertEquals(Color.red.getRGB(), image.getRGB(100, 70) | 0xff000000);
		assertEquals(Color.white.getRGB(), image.getRGB(100, 130) | 0xff000000);
	}
}
