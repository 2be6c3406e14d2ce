package gnu.jpdf;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.Deflater;

/**
 * A PDF document written page by page through PDFGraphics.
 * The document is assembled in memory; end() writes it to the stream.
 * Object 1 is the page tree and object 2 the catalog.
 */

public class PDFJob {
	/**
	 * Rows are sans (Helvetica), serif and monospaced. Columns are Java style bits: PLAIN 0, BOLD
	 * 1, ITALIC 2, BOLD|ITALIC 3.
	 */
	private static final String[][] BASE14 = {
		{"Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique"},
		{"Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic"},
		{"Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique"}};

	private OutputStream _os;
	/**
	 * The whole document is built here so that xref offsets are byte positions in _buf. The stream
	 * receives it only in end().
	 */
	private ByteArrayOutputStream _buf = new ByteArrayOutputStream();
	private List<PDFXref> _xrefs = new ArrayList<PDFXref>();
	/**
	 * Object numbers start at 3, because 1 and 2 are reserved for the page tree and the catalog
	 * written by end().
	 */
	private int _next = 3;
	private StringBuilder _kids = new StringBuilder();
	private int _pagecount = 0;
	private Map<String, String> _fonts = new HashMap<String, String>();
	private StringBuilder _fontres = new StringBuilder();
	private TreeSet<Integer> _alphas = new TreeSet<Integer>();
	private StringBuilder _xobjects = new StringBuilder();

	// the page being drawn: its content, its graphics and the graphics state left by text
	StringBuilder page;
	PDFGraphics pageGraphics;
	boolean inText;
	/**
	 * 255 at page start, -1 after a Q when the state is unknown.
	 */
	int alpha;
	private double _pageW, _pageH;

	public PDFJob(OutputStream os) {
		_os = os;
		// out() writes one byte per char, so each escape on the second line becomes one byte above
		// 127.
		out("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
	}

	/** Starts a new page of the format's size, finishing the previous page if still open. */
	public Graphics getGraphics(PageFormat pf) {
		// Starting a page finishes the previous one.
		if (pageGraphics != null)
			pageGraphics.dispose();
		page = new StringBuilder();
		inText = false;
		alpha = 255;
		_pageW = pf.getWidth();
		_pageH = pf.getHeight();
		pageGraphics = new PDFGraphics(this, _pageH);
		return pageGraphics;
	}

	/** Finishes the document and writes it to the stream, which is flushed but left open. */
	public void end() throws IOException {
		if (pageGraphics != null)
			pageGraphics.dispose();
		// The page tree and catalog are written last, once all kids are known. The xref is then
		// sorted, as objects were added out of number order.
		object(1, "/Type /Pages /Kids [" + _kids + "] /Count " + _pagecount, null);
		object(2, "/Type /Catalog /Pages 1 0 R", null);
		int startxref = _buf.size();
		_xrefs.sort(Comparator.comparingInt(x -> x.id));
		// "0 _next" covers objects 0 to _next - 1. Every number handed out by _next++ is written
		// at once, so no entry is missing. Entry 0 is the free-list head with generation 65535.
		StringBuilder s = new StringBuilder("xref\n0 " + _next + "\n" + new PDFXref(0, 0, 65535) + "\n");
		for (PDFXref x : _xrefs)
			s.append(x).append('\n');
		s.append("trailer\n<< /Size " + _next + " /Root 2 0 R >>\nstartxref\n" + startxref + "\n%%EOF\n");
		out(s.toString());
		_buf.writeTo(_os);
		_os.flush();
	}

	// called by the page graphics' dispose()
	void endPage() {
		pageGraphics = null;
		// Content is stored one byte per char, which keeps the WinAnsi bytes from drawString
		// unchanged.
		int contents = object(_next++, "/Filter /FlateDecode", deflate(page.toString().getBytes(StandardCharsets.ISO_8859_1)));
		StringBuilder gstates = new StringBuilder();
		// Alphas, fonts and images collect across the whole document. Each page lists every one
		// used so far, in ascending order for alphas.
		for (int a : _alphas)
			gstates.append("/GA" + a + " << /CA " + PDFGraphics.num(a / 255.0) + " /ca " + PDFGraphics.num(a / 255.0) + " >> ");
		int id = object(_next++, "/Type /Page /Parent 1 0 R /MediaBox [0 0 " + PDFGraphics.num(_pageW) + " " + PDFGraphics.num(_pageH)
			+ "] /Contents " + contents + " 0 R /Resources << /ProcSet [/PDF /Text /ImageB /ImageC] /Font << " + _fontres
			+ ">> /XObject << " + _xobjects + ">> /ExtGState << " + gstates + ">> >>", null);
		_kids.append(id + " 0 R ");
		_pagecount++;
		page = null;
	}

	// resource name of the standard Type1 font standing in for a Java font
	String font(java.awt.Font f) {
		String fam = f.getName().toLowerCase();
		// Matched by name prefix. Any other family falls back to Helvetica.
		int row = (fam.startsWith("serif") || fam.startsWith("times")) ? 1 : (fam.startsWith("monospaced") || fam.startsWith("courier")) ? 2 : 0;
		String base = BASE14[row][f.getStyle() & 3];
		String name = _fonts.get(base);
		if (name == null) {
			int id = object(_next++, "/Type /Font /Subtype /Type1 /BaseFont /" + base + " /Encoding /WinAnsiEncoding", null);
			_fonts.put(base, name = "/F" + id);
			_fontres.append(name + " " + id + " 0 R ");
		}
		return name;
	}

	// resource name of the graphics state setting the alpha (0-255) of strokes and fills
	String alpha(int a) {
		// Each alpha is named by its value: 128 becomes /GA128 with CA 0.502.
		_alphas.add(a);
		return "/GA" + a;
	}

	// writes the image as an XObject, with its alpha as a soft mask, and returns its resource name
	String image(BufferedImage bi) {
		int w = bi.getWidth(), h = bi.getHeight();
		int[] argb = bi.getRGB(0, 0, w, h, null, 0, w);
		byte[] rgb = new byte[w * h * 3], a = new byte[w * h];
		boolean masked = false;
		for (int i = 0; i < argb.length; i++) {
			rgb[3 * i] = (byte) (argb[i] >> 16);
			rgb[3 * i + 1] = (byte) (argb[i] >> 8);
			rgb[3 * i + 2] = (byte) argb[i];
			// The unsigned shift keeps alpha in 0..255.
			a[i] = (byte) (argb[i] >>> 24);
			// A soft mask is written only when some pixel is not fully opaque.
			masked |= (argb[i] >>> 24) != 255;
		}
		String dict = "/Type /XObject /Subtype /Image /Width " + w + " /Height " + h + " /BitsPerComponent 8 /Filter /FlateDecode";
		String smask = masked ? " /SMask " + object(_next++, dict + " /ColorSpace /DeviceGray", deflate(a)) + " 0 R" : "";
		int id = object(_next++, dict + " /ColorSpace /DeviceRGB" + smask, deflate(rgb));
		_xobjects.append("/Im" + id + " " + id + " 0 R ");
		return "/Im" + id;
	}

	// writes object id with the given dictionary entries and optional stream data
	private int object(int id, String dict, byte[] data) {
		// The offset is recorded before the object is written, as the xref needs its start.
		_xrefs.add(new PDFXref(id, _buf.size()));
		if (data == null) {
			out(id + " 0 obj\n<< " + dict + " >>\nendobj\n");
		}
		else {
			// /Length is the length of the deflated data.
			out(id + " 0 obj\n<< " + dict + " /Length " + data.length + " >>\nstream\n");
			_buf.write(data, 0, data.length);
			out("\nendstream\nendobj\n");
		}
		return id;
	}

	private void out(String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		_buf.write(b, 0, b.length);
	}

	private static byte[] deflate(byte[] b) {
		Deflater d = new Deflater();
		d.setInput(b);
		d.finish();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] t = new byte[65536];
		// Deflates into 64 KiB chunks until the input is used up.
		while (!d.finished())
			o.write(t, 0, d.deflate(t));
		d.end();
		return o.toByteArray();
	}
}
