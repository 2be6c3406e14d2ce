/*
 * Drawing calls become PDF operators appended to the page buffer that PDFJob opened in
 * getGraphics. Fonts, images and alpha states are registered with the job, which hands back their
 * resource names. Two pieces of page state live in PDFJob and are shared by the page graphics and
 * every copy made by create(): whether a text block is open, and the alpha last set outside a q
 * (-1 when unknown). Each graphics keeps its own transform, colour, stroke, font and clip.
 * Disposing the graphics the job handed out ends the page through PDFJob.endPage.
 */
package gnu.jpdf;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Map;
import javax.swing.ImageIcon;

/**
 * Graphics2D drawing one page of a PDFJob into its content stream.
 * Java's y-down user space is flipped point by point to PDF's y-up page space
 * (y becomes pageHeight - y); no flip is applied to the page's own CTM, so the
 * raw writeTranslate/writeRotate operators act directly in PDF page space.
 * Each path or image is written inside q ... Q with the current transform as cm;
 * strings share a text block (BT ... ET) until closeBlock() or any other operator.
 */

public class PDFGraphics extends Graphics2D implements Cloneable {
	/**
	 * A 1x1 raster stands in for a screen, since the page itself has nothing to measure with: font
	 * metrics, the device configuration and the font render context all come from it.
	 */
	private static final Graphics2D METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
	/**
	 * Strings become windows-1252 bytes to match the /WinAnsiEncoding that PDFJob.font declares; a
	 * character with no byte in that set becomes the charset's replacement byte.
	 */
	private static final Charset WINANSI = Charset.forName("windows-1252");

	private PDFJob _job;
	/**
	 * The job's page buffer as it was when this graphics was made; dispose compares it with
	 * job.page to tell whether that page is still open.
	 */
	private StringBuilder _page;
	private double _h;
	/**
	 * _child marks copies made by create(), which never end the page; _clipped is true while this
	 * graphics has a clip q on the page that has not yet been matched by a Q.
	 */
	private boolean _child, _clipped;
	private AffineTransform _tx = new AffineTransform();
	private Color _color = Color.black, _background = Color.white;
	private Paint _paint = Color.black;
	private Stroke _stroke = new BasicStroke();
	private Font _font = new Font("Dialog", Font.PLAIN, 12);
	private Shape _clip;	// in device space: after the transform, before the flip
	private Composite _composite = AlphaComposite.SrcOver;
	private RenderingHints _hints = new RenderingHints(null);

	PDFGraphics(PDFJob job, double pageHeight) {
		_job = job;
		_page = job.page;
		_h = pageHeight;
	}

	// ---- operators written directly in PDF page space

	/** Ends the open text block, if any. */
	public void closeBlock() {
		if (_job.inText) {
			emit("ET\n");
			_job.inText = false;
		}
	}

	public void writeSaveState() {
		// A q may not appear inside a text object, so an open BT block is ended first; every raw
		// operator below does the same.
		closeBlock();
		emit("q\n");
	}

	public void writeRestoreState() {
		closeBlock();
		emit("Q\n");
		// Q brings back an alpha this code no longer knows; -1 matches no alpha from 0 to 255, so
		// the next string or path writes its gs again.
		_job.alpha = -1;
	}

	public void writeTranslate(double tx, double ty) {
		closeBlock();
		// Unlike the drawing calls, this cm bypasses both _tx and the flip. It goes straight into
		// the page CTM and shifts everything drawn after it until a matching Q.
		emit("1 0 0 1 " + num(tx) + " " + num(ty) + " cm\n");
	}

	public void writeRotate(double radians) {
		closeBlock();
		emit(matrix(AffineTransform.getRotateInstance(radians)) + "cm\n");
	}

	/** The page y of a user y, and back. */
	public double flipY(double y) {
		return _h - y;
	}

	/** Where the point drawn at user (0,0), page (0,pageHeight), goes after writeRotate(-radians). */
	public Point2D.Double originWithRotation(double radians) {
		// Rotating page point (0, _h) by -radians gives (_h sin r, _h cos r); _h = 792 with r =
		// PI/2 gives (792, 0).
		return new Point2D.Double(_h * Math.sin(radians), _h * Math.cos(radians));
	}

	// ---- output

	static String num(double d) {
		// Three decimals, rounded half up, trailing zeros removed, and never in exponent form: 1.0
		// gives 1, 0.33333 gives 0.333, 2.0005 gives 2.001, and 1500.0 gives 1500 rather than
		// 1.5E+3. NaN or an infinite value makes BigDecimal.valueOf throw NumberFormatException.
		return BigDecimal.valueOf(d).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static String matrix(AffineTransform a) {
		double[] m = new double[6];
		// getMatrix fills m00 m10 m01 m11 m02 m12, the a b c d e f order of a PDF cm or Tm
		// operand. Each number is followed by a space so callers can append the operator at once.
		a.getMatrix(m);
		StringBuilder s = new StringBuilder();
		for (double d : m)
			s.append(num(d)).append(' ');
		return s.toString();
	}

	private static String rgb(Color c) {
		return num(c.getRed() / 255.0) + " " + num(c.getGreen() / 255.0) + " " + num(c.getBlue() / 255.0);
	}

	private void emit(String s) {
		_page.append(s);
	}

	// the current transform followed by the flip to page space
	private AffineTransform device() {
		// The flip (x, y) -> (x, _h - y) is applied after _tx: with _tx the identity and _h = 792,
		// user (10, 20) lands on page (10, 772).
		AffineTransform d = new AffineTransform(1, 0, 0, -1, 0, _h);
		d.concatenate(_tx);
		return d;
	}

	// the path's segments as PDF operators, quadratic curves raised to cubic ones
	private static String segments(PathIterator it) {
		StringBuilder b = new StringBuilder();
		double[] c = new double[6];
		// x, y track the current point, which the quadratic conversion needs; mx, my hold the
		// subpath start, where the current point returns after a close.
		double x = 0, y = 0, mx = 0, my = 0;
		for (; !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				b.append(num(mx = x = c[0]) + " " + num(my = y = c[1]) + " m\n");
				break;
			case PathIterator.SEG_LINETO:
				b.append(num(x = c[0]) + " " + num(y = c[1]) + " l\n");
				break;
			case PathIterator.SEG_QUADTO:
				// A quadratic with ends P0 and P2 and control Q becomes a cubic with controls P0 +
				// 2/3 (Q - P0) and P2 + 2/3 (Q - P2). From (0,0) over (3,3) to (6,0), the controls
				// are (2,2) and (4,2).
				b.append(num(x + 2 * (c[0] - x) / 3) + " " + num(y + 2 * (c[1] - y) / 3) + " " + num(c[2] + 2 * (c[0] - c[2]) / 3) + " "
					+ num(c[3] + 2 * (c[1] - c[3]) / 3) + " " + num(x = c[2]) + " " + num(y = c[3]) + " c\n");
				break;
			case PathIterator.SEG_CUBICTO:
				b.append(num(c[0]) + " " + num(c[1]) + " " + num(c[2]) + " " + num(c[3]) + " " + num(x = c[4]) + " " + num(y = c[5]) + " c\n");
				break;
			case PathIterator.SEG_CLOSE:
				b.append("h\n");
				x = mx;
				y = my;
			}
		}
		return b.toString();
	}

	// strokes (with the BasicStroke) or fills the shape in the current colour
	private void path(Shape s, boolean stroke) {
		// The path is taken in user space; _tx and the flip reach it through the cm below, which
		// also scales the line width with the transform.
		String p = segments(s.getPathIterator(null));
		if (p.isEmpty())
			return;
		closeBlock();
		StringBuilder b = new StringBuilder("q ").append(matrix(device())).append("cm ");
		// This gs sits inside the q ... Q and is undone with it, so job.alpha is left as it was,
		// unlike in drawString.
		if (_color.getAlpha() != _job.alpha)
			b.append(_job.alpha(_color.getAlpha())).append(" gs ");
		if (stroke) {
			BasicStroke bs = (BasicStroke) _stroke;
			// BasicStroke's cap codes (butt 0, round 1, square 2) and join codes (miter 0, round
			// 1, bevel 2) are the numbers that PDF's J and j take.
			b.append(rgb(_color) + " RG " + num(bs.getLineWidth()) + " w " + bs.getEndCap() + " J " + bs.getLineJoin() + " j "
				+ num(bs.getMiterLimit()) + " M [");
			if (bs.getDashArray() != null)
				for (float f : bs.getDashArray())
					b.append(num(f)).append(' ');
			b.append("] " + num(bs.getDashPhase()) + " d\n" + p + "S Q\n");
		}
		else
			b.append(rgb(_color) + " rg\n" + p + (s.getPathIterator(null).getWindingRule() == PathIterator.WIND_EVEN_ODD ? "f* Q\n" : "f Q\n"));
		// A fill is written as rg plus f, or f* when the shape's winding rule is even-odd.
		emit(b.toString());
	}

	// places the image; unit maps its unit square (rows bottom up) to user space
	private void place(BufferedImage bi, AffineTransform unit) {
		closeBlock();
		String name = _job.image(bi);
		AffineTransform m = device();
		m.concatenate(unit);
		// An image carries its transparency in its soft mask, so 255 is set inside the q whenever
		// job.alpha is anything else, including -1.
		emit("q " + (_job.alpha != 255 ? _job.alpha(255) + " gs " : "") + matrix(m) + "cm " + name + " Do Q\n");
	}

	private static BufferedImage buffered(Image img) {
		if (img instanceof BufferedImage)
			return (BufferedImage) img;
		img = new ImageIcon(img).getImage();
		BufferedImage bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return bi;
	}

	// replaces the PDF clip: pops the previous one, pushes the new one
	private void applyClip() {
		closeBlock();
		// Each graphics holds at most one clip q open: the old one is popped before the new one is
		// pushed, and that pop also drops the alpha cache.
		if (_clipped) {
			emit("Q\n");
			_job.alpha = -1;
		}
		_clipped = _clip != null;
		if (_clipped) {
			String p = segments(_clip.getPathIterator(new AffineTransform(1, 0, 0, -1, 0, _h)));
			// An empty clip shape becomes a zero-size rectangle, so nothing shows rather than
			// nothing being clipped. W n sets the clip without painting the path.
			emit("q\n" + (p.isEmpty() ? "0 0 0 0 re\n" : p) + (_clip.getPathIterator(null).getWindingRule() == PathIterator.WIND_EVEN_ODD ? "W* n\n" : "W n\n"));
		}
	}

	// ---- Graphics

	public Graphics create() {
		try {
			PDFGraphics g = (PDFGraphics) clone();
			g._tx = new AffineTransform(_tx);
			g._hints = (RenderingHints) _hints.clone();
			g._child = true;
			// The copy keeps the clip shape in effect when it was made, but it owns no q for it,
			// so its dispose pops nothing.
			g._clipped = false;
			return g;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	/** Pops this graphics' clip; the page's own graphics also finishes the page. */
	public void dispose() {
		// Once the page has ended, job.page is null or a newer buffer, so a late or repeated
		// dispose writes nothing.
		if (_page != _job.page)
			return;
		closeBlock();
		if (_clipped) {
			emit("Q\n");
			_job.alpha = -1;
			_clipped = false;
		}
		// Only the graphics the job handed out for this page ends it; copies made by create()
		// never do.
		if (!_child && _job.pageGraphics == this)
			_job.endPage();
	}

	public Color getColor() {
		return _color;
	}

	public void setColor(Color c) {
		if (c != null)
			_paint = _color = c;
	}

	// XOR drawing has no PDF equivalent: painting stays in paint mode
	public void setPaintMode() {
	}

	public void setXORMode(Color c) {
	}

	public Font getFont() {
		return _font;
	}

	public void setFont(Font f) {
		if (f != null)
			_font = f;
	}

	public FontMetrics getFontMetrics(Font f) {
		return METRICS.getFontMetrics(f);
	}

	public Rectangle getClipBounds() {
		Shape c = getClip();
		return c == null ? null : c.getBounds();
	}

	public void clipRect(int x, int y, int w, int h) {
		clip(new Rectangle(x, y, w, h));
	}

	public void setClip(int x, int y, int w, int h) {
		setClip(new Rectangle(x, y, w, h));
	}

	public Shape getClip() {
		try {
			// The device-space clip is mapped back through the current transform. A clip set as
			// (0,0,100,100) under the identity reads (-10,-10,100,100) after translate(10,10); a
			// transform that cannot be inverted reports null.
			return _clip == null ? null : _tx.createInverse().createTransformedShape(_clip);
		}
		catch (NoninvertibleTransformException e) {
			return null;
		}
	}

	public void setClip(Shape s) {
		// The shape is fixed in device space now, so later transforms do not move the clip.
		_clip = s == null ? null : _tx.createTransformedShape(s);
		applyClip();
	}

	// a written page cannot be read back
	public void copyArea(int x, int y, int w, int h, int dx, int dy) {
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		draw(new Line2D.Float(x1, y1, x2, y2));
	}

	public void fillRect(int x, int y, int w, int h) {
		fill(new Rectangle(x, y, w, h));
	}

	public void clearRect(int x, int y, int w, int h) {
		Color c = _color;
		_color = _background;
		fillRect(x, y, w, h);
		_color = c;
	}

	public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
		draw(new RoundRectangle2D.Float(x, y, w, h, aw, ah));
	}

	public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
		fill(new RoundRectangle2D.Float(x, y, w, h, aw, ah));
	}

	public void drawOval(int x, int y, int w, int h) {
		draw(new Ellipse2D.Float(x, y, w, h));
	}

	public void fillOval(int x, int y, int w, int h) {
		fill(new Ellipse2D.Float(x, y, w, h));
	}

	public void drawArc(int x, int y, int w, int h, int start, int extent) {
		draw(new Arc2D.Float(x, y, w, h, start, extent, Arc2D.OPEN));
	}

	public void fillArc(int x, int y, int w, int h, int start, int extent) {
		fill(new Arc2D.Float(x, y, w, h, start, extent, Arc2D.PIE));
	}

	public void drawPolyline(int[] xs, int[] ys, int n) {
		Path2D.Float p = new Path2D.Float();
		for (int i = 0; i < n; i++)
			if (i == 0)
				p.moveTo(xs[i], ys[i]);
			else
				p.lineTo(xs[i], ys[i]);
		draw(p);
	}

	public void drawPolygon(int[] xs, int[] ys, int n) {
		draw(new Polygon(xs, ys, n));
	}

	public void fillPolygon(int[] xs, int[] ys, int n) {
		fill(new Polygon(xs, ys, n));
	}

	public void drawString(String s, int x, int y) {
		drawString(s, (float) x, (float) y);
	}

	public void drawString(AttributedCharacterIterator it, int x, int y) {
		drawString(it, (float) x, (float) y);
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver o) {
		BufferedImage bi = buffered(img);
		return drawImage(bi, x, y, bi.getWidth(), bi.getHeight(), null, o);
	}

	public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver o) {
		return drawImage(img, x, y, w, h, null, o);
	}

	public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver o) {
		BufferedImage bi = buffered(img);
		return drawImage(bi, x, y, bi.getWidth(), bi.getHeight(), bg, o);
	}

	public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver o) {
		BufferedImage bi = buffered(img);
		return drawImage(bi, x, y, x + w, y + h, 0, 0, bi.getWidth(), bi.getHeight(), bg, o);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver o) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, o);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver o) {
		if (bg != null) {
			Color c = _color;
			_color = bg;
			fill(new Rectangle(dx1, dy1, dx2 - dx1, dy2 - dy1));
			_color = c;
		}
		// The source corners must lie inside the image with sx2 > sx1 and sy2 > sy1, or
		// getSubimage throws. For dx1 10, dy1 20, dx2 110, dy2 70, the unit transform is scale
		// (100, -50) then shift (10, 70): unit (0,0) lands on (10, 70) and (1,1) on (110, 20).
		place(buffered(img).getSubimage(sx1, sy1, sx2 - sx1, sy2 - sy1), new AffineTransform(dx2 - dx1, 0, 0, dy1 - dy2, dx1, dy2));
		return true;
	}

	// ---- Graphics2D

	public void draw(Shape s) {
		if (_stroke instanceof BasicStroke)
			path(s, true);
		else
			fill(_stroke.createStrokedShape(s));
	}

	public void fill(Shape s) {
		path(s, false);
	}

	public boolean drawImage(Image img, AffineTransform xform, ImageObserver o) {
		BufferedImage bi = buffered(img);
		AffineTransform u = new AffineTransform(xform);
		// (w, 0, 0, -h, 0, h) takes the unit square to pixel space with rows bottom up, and xform
		// then takes pixels to user space. For a 40 x 30 image, unit (0,0) becomes pixel (0,30).
		u.concatenate(new AffineTransform(bi.getWidth(), 0, 0, -bi.getHeight(), 0, bi.getHeight()));
		place(bi, u);
		return true;
	}

	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		drawImage(op == null ? img : op.filter(img, null), x, y, null);
	}

	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		drawImage(img instanceof BufferedImage ? (BufferedImage) img
			: new BufferedImage(img.getColorModel(), img.copyData(null), img.getColorModel().isAlphaPremultiplied(), null), xform, null);
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		drawRenderedImage(img.createDefaultRendering(), xform);
	}

	/** Writes the string in the standard Type1 font standing in for the current font, upright at the baseline point. */
	public void drawString(String s, float x, float y) {
		if (!_job.inText) {
			emit("BT\n");
			_job.inText = true;
		}
		// This gs is outside any q, so it is recorded in job.alpha, and later strings in the same
		// alpha skip it.
		if (_color.getAlpha() != _job.alpha) {
			emit(_job.alpha(_color.getAlpha()) + " gs\n");
			_job.alpha = _color.getAlpha();
		}
		AffineTransform m = device();
		m.translate(x, y);
		// device() flips y, so without scale(1, -1) the glyphs would be mirrored. With it they
		// stand upright, baseline at (x, y), turned and scaled by _tx.
		m.scale(1, -1);
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes(WINANSI)) {
			int ch = c & 0xff;
			// Backslash and parentheses delimit PDF literal strings and are escaped. Bytes below
			// 32 become three octal digits, so a tab is written as \011. Bytes from 128 up stay
			// chars 128-255, which PDFJob writes back as single bytes.
			if (ch == '\\' || ch == '(' || ch == ')')
				b.append('\\');
			b.append(ch < 32 ? String.format("\\%03o", ch) : String.valueOf((char) ch));
		}
		emit(_job.font(_font) + " " + num(_font.getSize2D()) + " Tf " + rgb(_color) + " rg " + matrix(m) + "Tm (" + b + ") Tj\n");
	}

	public void drawString(AttributedCharacterIterator it, float x, float y) {
		StringBuilder b = new StringBuilder();
		for (char c = it.first(); c != CharacterIterator.DONE; c = it.next())
			b.append(c);
		drawString(b.toString(), x, y);
	}

	public void drawGlyphVector(GlyphVector g, float x, float y) {
		fill(g.getOutline(x, y));
	}

	public boolean hit(Rectangle r, Shape s, boolean onStroke) {
		return _tx.createTransformedShape(onStroke ? _stroke.createStrokedShape(s) : s).intersects(r);
	}

	public GraphicsConfiguration getDeviceConfiguration() {
		return METRICS.getDeviceConfiguration();
	}

	public void setComposite(Composite c) {
		_composite = c;
	}

	public Composite getComposite() {
		return _composite;
	}

	public void setPaint(Paint p) {
		if (p instanceof Color)
			setColor((Color) p);
		else if (p != null)
			_paint = p;
	}

	public Paint getPaint() {
		return _paint;
	}

	public void setStroke(Stroke s) {
		_stroke = s;
	}

	public Stroke getStroke() {
		return _stroke;
	}

	public void setRenderingHint(RenderingHints.Key k, Object v) {
		_hints.put(k, v);
	}

	public Object getRenderingHint(RenderingHints.Key k) {
		return _hints.get(k);
	}

	public void setRenderingHints(Map<?, ?> m) {
		_hints = new RenderingHints(null);
		_hints.putAll(m);
	}

	public void addRenderingHints(Map<?, ?> m) {
		_hints.putAll(m);
	}

	public RenderingHints getRenderingHints() {
		return (RenderingHints) _hints.clone();
	}

	public void translate(int x, int y) {
		// Transform calls write no operator; they only change the cm that later paths, images and
		// strings carry.
		_tx.translate(x, y);
	}

	public void translate(double x, double y) {
		_tx.translate(x, y);
	}

	public void rotate(double theta) {
		_tx.rotate(theta);
	}

	public void rotate(double theta, double x, double y) {
		_tx.rotate(theta, x, y);
	}

	public void scale(double sx, double sy) {
		_tx.scale(sx, sy);
	}

	public void shear(double shx, double shy) {
		_tx.shear(shx, shy);
	}

	public void transform(AffineTransform at) {
		_tx.concatenate(at);
	}

	public void setTransform(AffineTransform at) {
		_tx = new AffineTransform(at);
	}

	public AffineTransform getTransform() {
		return new AffineTransform(_tx);
	}

	public void setBackground(Color c) {
		_background = c;
	}

	public Color getBackground() {
		return _background;
	}

	public void clip(Shape s) {
		// A null shape clears the clip, and a first clip is simply set. Otherwise the new shape,
		// moved into device space, is intersected with the current clip as an Area.
		if (s == null || _clip == null) {
			setClip(s);
			return;
		}
		Area a = new Area(_clip);
		a.intersect(new Area(_tx.createTransformedShape(s)));
		_clip = a;
		applyClip();
	}

	public FontRenderContext getFontRenderContext() {
		return METRICS.getFontRenderContext();
	}
}
