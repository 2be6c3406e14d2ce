/*
 * Checks that a plot drawn through the toolbar reaches the PDF, SVG and DXF exports, and that the
 * Eos magic sheet gets a target for a light with a channel but not for one without. It also checks
 * that a DXF import adds a new layer holding its entities, and that printing fits the plot onto a
 * single page. Each test starts from newDocument on the shared frame and makes every UI call
 * through onEDT. The helpers read exported files as single-byte text and inflate the PDF's first
 * stream.
 */
package jlx;

import static jlx.JLXFrameTest.drawWithTool;
import static jlx.LXPlanRunner.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.Inflater;

import javax.swing.SwingUtilities;

import org.junit.Test;

import ALVIDOR.XMLObject;

public class ExportImportTest {

	static String read(File f) throws Exception {
		// ISO-8859-1 maps each byte to exactly one char, so string indices equal byte offsets even
		// in binary parts of the file.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	/** The inflated content stream of the PDF's single page. */
	static String pageContent(File f) throws Exception {
		byte[] b = Files.readAllBytes(f.toPath());
		// Takes the first "stream\n" in the file; adding its 7 characters gives the byte offset of
		// the compressed data, which pageContent relies on being the page's content.
		int i = read(f).indexOf("stream\n") + 7;
		Inflater inf = new Inflater();
		inf.setInput(b, i, b.length - i);
		// A single inflate call fills at most these 64 KiB, which is enough for the small test
		// page.
		byte[] out = new byte[1 << 16];
		return new String(out, 0, inf.inflate(out), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void theExportsHoldThePlotsObjects() throws Exception {
		JLXFrame f = newDocument();
		drawWithTool(f, 4, 100, 100, 400, 100);
		drawWithTool(f, 1, 250, 90, 250, 90);
		LXTextField t = (LXTextField) drawWithTool(f, 7, 100, 300, 100, 300);
		File pdf = File.createTempFile("plot", ".pdf"), svg = File.createTempFile("plot", ".svg"), dxf = File.createTempFile("plot", ".dxf");
		onEDT(() -> {
			// Ends any editing still open on the view before the text field's text is set and the
			// files are written.
			f.mainView().endEditing();
			t.setText("Upstage");
			f.exportPDF(pdf);
			f.exportSVG(svg);
			f.exportDXF(dxf);
			return null;
		});
		String page = pageContent(pdf);
		assertTrue(page.contains("(Upstage) Tj"));
		// PDF path operators m and l, at the same coordinates as the drag, so the line is written
		// to the page content unscaled.
		assertTrue(page.contains("100 100 m\n400 100 l"));
		assertTrue(read(svg).contains("Upstage"));
		String d = read(dxf);
		assertTrue(d.contains("Upstage"));
		// A DXF INSERT entity is a block reference, so at least one object is exported as an
		// inserted block.
		assertTrue(d.contains("\nINSERT"));
	}

	@Test
	public void theMagicSheetTargetsALightsChannelAndSkipsALightWithoutOne() throws Exception {
		JLXFrame f = newDocument();
		LXLight l = (LXLight) drawWithTool(f, 1, 200, 90, 200, 90);
		drawWithTool(f, 1, 300, 90, 300, 90);
		// Only the light at (200, 90) gets channel "12" under key "chan"; the one at (300, 90) has
		// none.
		XMLObject sheet = onEDT(() -> { l.setInfoForKey("12", "chan"); return f.document().eosMagicSheet(0, null); });
		String item = "<MAGICSHEET><ETCGRAPHICSSCENE><ITEMLIST><ITEM><ITEMDATA>";
		// Exactly one nested MAGICSHEET target shows that the light without a channel was skipped.
		Vector<XMLObject> targets = sheet.query(item + "<MAGICSHEET>");
		assertEquals(1, targets.size());
		XMLObject m = targets.firstElement();
		assertEquals("12", m.oneChildWithIdent("TARGETID").getData());
		assertEquals("20", m.oneChildWithIdent("TARGETTYPE").getData());
		assertEquals("1", m.oneChildWithIdent("MODE").getData());
		assertEquals("1", m.oneChildWithIdent("FIELD").oneChildWithIdent("TYPE").getData());
		// The rectangle height is the light's bounds height times LXSVG.ETC_SCALAR, truncated to
		// an int.
		assertEquals(Integer.toString((int) (l.bounds().height * LXSVG.ETC_SCALAR)), sheet.queryOne(item + "<RECT><H>").getData());
	}

	@Test
	public void anImportedDXFAddsItsEntities() throws Exception {
		JLXFrame f = newDocument();
		File dxf = File.createTempFile("drawing", ".dxf");
		// One LINE from (10, 10) to (200, 100) and three 12-unit TEXT entities; only the last has
		// group 72 set to 1, which in DXF is centred horizontal justification.
		Files.write(dxf.toPath(), ("0\nSECTION\n2\nENTITIES\n0\nLINE\n8\n0\n10\n10.0\n20\n10.0\n30\n0.0\n11\n200.0\n21\n100.0\n31\n0.0\n"
			+ "0\nTEXT\n8\n0\n10\n20.0\n20\n50.0\n30\n0.0\n40\n12.0\n1\nStage Left\n"
			+ "0\nTEXT\n8\n0\n10\n100.0\n20\n150.0\n30\n0.0\n40\n12.0\n1\nCentre\n"
			+ "0\nTEXT\n8\n0\n10\n100.0\n20\n180.0\n30\n0.0\n40\n12.0\n1\nCentre\n72\n1\n0\nENDSEC\n0\nEOF\n").getBytes(StandardCharsets.US_ASCII));
		// The layer count is read first so the layer the import adds can be told apart from
		// existing ones.
		int layers = onEDT(() -> f.document().layers().layers().size());
		// Run with invokeLater, not onEDT, because the import shows a dialog that press("OK") must
		// answer from this thread.
		SwingUtilities.invokeLater(() -> f.importDXF(dxf));
		press("OK");
		LXLayer l = waitFor(() -> onEDT(() -> f.document().layers().layers().size() > layers ? f.document().layers().layers().lastElement() : null));
		// One line plus three texts.
		assertEquals(4, l.objects().size());
		assertTrue(l.objects().stream().anyMatch(s -> s instanceof LXTextField && "Stage Left".equals(((LXTextField) s).text())));
		// the second "Centre" is centred on the point where the first one starts
		LXShape[] centre = l.objects().stream().filter(s -> s instanceof LXTextField && "Centre".equals(((LXTextField) s).text())).toArray(LXShape[]::new);
		// The tolerance of 1.0 allows for rounding in the text bounds.
		assertEquals(centre[0].bounds().getX(), centre[1].bounds().getCenterX(), 1.0);
	}

	@Test
	public void printingScalesThePlotOntoOnePage() throws Exception {
		JLXFrame f = newDocument();
		drawWithTool(f, 4, 100, 100, 400, 100);
		// 612 by 792 matches the Letter paper of a default PageFormat in points, so the whole page
		// fits in the image.
		BufferedImage bi = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		PageFormat pf = new PageFormat();
		int[] r = onEDT(() -> {
			f.world().setScaleToOnePageBeforePrinting(true);
			JLXFrame.LXPlotPrintable p = f.new LXPlotPrintable(f.mainView());
			// With scaling to one page on, index 0 must print and index 1 must report no such
			// page.
			return new int[] { p.print(bi.getGraphics(), pf, 0), p.print(bi.getGraphics(), pf, 1) };
		});
		assertArrayEquals(new int[] { Printable.PAGE_EXISTS, Printable.NO_SUCH_PAGE }, r);
		// The smaller ratio keeps the whole world inside the imageable area, so (250, 100), the
		// middle of the drawn line, maps to this point.
		double s = Math.min(pf.getImageableWidth() / f.world().getWidth(), pf.getImageableHeight() / f.world().getHeight());
		int x = (int) (pf.getImageableX() + 250 * s), y = (int) (pf.getImageableY() + 100 * s);
		// -1 is opaque white as getRGB reports it; a new TYPE_INT_RGB image starts black, so this
		// pixel shows the page background was painted.
		assertEquals(-1, bi.getRGB(x, y - 10));
		// Either of two rows is accepted because truncating the scaled y can land one pixel off
		// the line.
		assertTrue(bi.getRGB(x, y) != -1 || bi.getRGB(x, y + 1) != -1);
	}
}
