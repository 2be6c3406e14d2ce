package jlx;

import ALVIDOR.XMLObject;

import gnu.jpdf.PDFGraphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A plain text shape. The box (location and size) holds the text, which may have several lines
 * separated by '\n'. The lines are aligned inside the box by alignment() (0 left, 1 right, 2
 * center) and the block is centred vertically. drawPoint() is the baseline start of the last line
 * after rotation, the point the text is drawn from.
 *
 * While the field is creating, setters only store; afterwards text and font changes grow the box
 * to fit the text (they never shrink it; sizeToFit and findBoundsIfNeeded fit it exactly).
 */
public class LXTextField extends LXShape implements LXEditableTextShape {

	static final float MARGIN_X = 2;
	static final float MARGIN_Y = 1;
	static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 12);
	/**
	 * No transform, with antialiasing and fractional metrics, so measurements do not depend on the
	 * screen or the zoom.
	 */
	static final FontRenderContext FRC = new FontRenderContext(null, true, true);
	/**
	 * Static, so it applies to every text field at once.
	 */
	static boolean _resizeOnScaleBounds = false;

	protected int _alignment = 0;
	String _text = "";
	Font _font = DEFAULT_FONT;
	Point2D.Float _drawPoint = new Point2D.Float();

	public LXTextField(LXShapeContainer c) {
		super(c);
	}

	public LXTextField(LXShapeContainer c, LXInspectorPanel clouseau) {
		super(c, clouseau);
		_font = clouseau.font();
		_alignment = clouseau.alignment();
	}

	/**
	 * Fields are set directly, without the setters, because subclasses are not initialised yet.
	 * finishXMLInit is the last step.
	 */
	public LXTextField(XMLObject r, LXShapeContainer c) {
		super(r, c);
		XMLObject x = r.queryOne("<shape><drawptx>");
		if (x != null) {
			float fx = x.getFloatData();
			x = r.queryOne("<shape><drawpty>");
			if (x != null)
				_drawPoint = new Point2D.Float(fx, layer().flipIfNeeded(x.getFloatData()));
		}
		x = r.queryOne("<shape><align>");
		if (x != null)
			_alignment = x.getIntData();
		x = r.queryOne("<shape><font_size>");
		if (x != null) {
			float fs = x.getFloatData();
			x = r.queryOne("<shape><font_name>");
			if (x != null) {
				String fn = x.getData();
				x = r.queryOne("<shape><font_style>");
				int st = (x != null) ? x.getIntData() : Font.PLAIN;
				// The Font constructor takes an int size, so the font is made at 1 and derived to
				// keep a fractional size such as 10.5.
				_font = new Font(fn, st, 1).deriveFont(fs);
			}
		}
		x = r.queryOne("<shape><text>");
		if ((x != null) && (x.getData() != null))
			_text = x.getData();
		// This recomputes the draw point from the box, replacing the one read above.
		finishXMLInit();
	}

	public void finishXMLInit() {
		updateDrawPoint();
	}

	public XMLObject xmlobject() {
		XMLObject root = super.xmlobject();
		root.addChild("drawptx", _drawPoint.x);
		root.addChild("drawpty", layer().flipIfNeeded(_drawPoint.y));
		root.addChild("align", _alignment);
		root.addChild("font_size", font().getSize2D());
		root.addChild("font_name", font().getName());
		root.addChild("font_style", font().getStyle());
		if (shouldAddTextToXML() && (text() != null))
			root.addChild("text", text());
		return root;
	}

	public void addClassToXML(XMLObject r) {
		r.addChild("class", "LXTextfield");
	}

	public boolean shouldAddTextToXML() {
		return true;
	}

	public XMLObject svgXML() {
		if (drawFill()) {
			XMLObject root = new XMLObject("g");
			root.adoptChild(LXSVG.svgPathFromPath(path(), LXSVG.shapeStyleString(this)));
			XMLObject s_svg = svgTextXML();
			if (s_svg != null)
				root.adoptChild(s_svg);
			return root;
		}
		return svgTextXML();
	}

	/**
	 * The text alone, or null when there is none or the stroke (which draws the text) is off.
	 */
	public XMLObject svgTextXML() {
		String t = text();
		if (!drawStroke() || (t == null) || (t.length() == 0))
			return null;
		Vector<String> lines = new Vector<String>();
		for (String s : t.split("\n", -1))
			lines.addElement(s);
		return LXSVG.svgFromTextLines(lines, lineHeight(font()), drawPoint(), rotation(),
				LXSVG.styleStringWithFont(font(), strokeColor()));
	}

	// copying

	/**
	 * Copies geometry and style, then font, alignment and text from a text field or text area.
	 */
	public void setWithShape(LXShape s) {
		super.setWithShape(s);
		// Copied first so that the creating state decides whether the box grows to the text.
		_isCreating = s.isCreating();
		if (s instanceof LXTextField) {
			LXTextField tf = (LXTextField) s;
			_font = tf.font();
			_alignment = tf.alignment();
			// This stores the text without textChanged; the createPath below recomputes the draw
			// point. A text area's text goes through setText instead and may grow the box.
			setTextWithLXTextField(tf);
		} else if (s instanceof LXTextArea) {
			LXTextArea ta = (LXTextArea) s;
			_font = ta.font();
			_alignment = ta.alignment();
			setText(ta.plainString());
		}
		createPath();
	}

	public void setTextWithLXTextField(LXTextField tf) {
		String t = tf.text();
		_text = (t != null) ? t : "";
	}

	// text

	public String text() {
		return _text;
	}

	public void setText(String t) {
		_text = (t != null) ? t : "";
		textChanged();
	}

	public void textChanged() {
		updateDrawPoint();
		repaint();
	}

	/** A field without text is empty, whatever the size of its box. */
	public boolean isNotEmptyObject() {
		return CTStringUtil.isNotEmptyString(text());
	}

	// font

	public Font font() {
		return _font;
	}

	public void setFont(Font f) {
		_font = f;
		updateDrawPoint();
		repaint();
	}

	/** Sets the font without any further changes. */
	public void setDirectFont(Font f) {
		_font = f;
	}

	public void setFontRemainCentered(Font f) {
		// The centre is taken before the font changes the box.
		Point2D cp = GraphicUtil.centerOfRectangle(bounds());
		_font = f;
		findBoundsForDrawPoint();
		centerOnPoint(cp);
	}

	// alignment

	public int alignment() {
		return _alignment;
	}

	/** The box stays; the text moves inside it. */
	public void setAlignment(int a) {
		_alignment = a;
		updateDrawPoint();
		repaint();
	}

	// geometry

	public Point2D.Float drawPoint() {
		return _drawPoint;
	}

	/**
	 * While creating, only stores the point; otherwise fits the box to the text so that its draw
	 * point lands on (x, y).
	 */
	public void setDrawPoint(float x, float y) {
		_drawPoint = new Point2D.Float(x, y);
		if (!_isCreating)
			findBoundsForDrawPoint();
	}

	/**
	 * Grows the box if the text no longer fits (not while creating) and recomputes the draw point
	 * from the box, alignment and font metrics.
	 */
	public void updateDrawPoint() {
		if (!_isCreating)
			fitToText(false);
		createPath();
	}

	/** Fits the box exactly to the text, unless the field is still being created. */
	public void findBoundsIfNeeded() {
		if (!_isCreating)
			fitToText(true);
	}

	/** Fits the box exactly to the text, keeping the current draw point. */
	public void findBoundsForDrawPoint() {
		// createPath assigns a new point object, so dp keeps the old values. The box is then moved
		// by the difference: an old draw point of (10,20) and a new one of (12,20) move the box 2
		// to the left.
		Point2D.Float dp = _drawPoint;
		fitToText(true);
		createPath();
		setLocation(getX() + dp.x - _drawPoint.x, getY() + dp.y - _drawPoint.y);
	}

	/** Fits the box exactly to the text, keeping the aligned edge (or centre) in place. */
	public void sizeToFit() {
		fitToText(true);
	}

	/**
	 * Sizes the box to the text plus margins (or only grows it when shrink is false). Horizontally
	 * the left edge, right edge or centre stays, after alignment 0, 1 or 2; vertically the centre
	 * stays. The new centre is turned about the old one by the rotation.
	 */
	void fitToText(boolean shrink) {
		Rectangle2D.Float tb = measure();
		float nw = tb.width + 2 * MARGIN_X;
		float nh = tb.height + 2 * MARGIN_Y;
		if (!shrink) {
			nw = Math.max(nw, width());
			nh = Math.max(nh, height());
		}
		// An unchanged size returns early, so the box does not move.
		if ((nw == width()) && (nh == height()))
			return;
		float ncx = centerX();
		// Alignment 0 keeps the left edge: x 10 with new width 80 gives centre 50. Alignment 1
		// keeps the right edge; otherwise the centre stays.
		if (_alignment == 0)
			ncx = getX() + nw / 2;
		else if (_alignment == 1)
			ncx = getX() + width() - nw / 2;
		// The new centre is turned by the rotation, so a rotated box keeps the same edge in place
		// on screen.
		Point2D.Float nc = rotatedPoint(ncx, centerY());
		setBounds(nc.x - nw / 2, nc.y - nh / 2, nw, nh);
	}

	/** The point (x, y) of the unrotated box turned about the box centre by the rotation. */
	Point2D.Float rotatedPoint(float x, float y) {
		Point2D.Float p = new Point2D.Float(x, y);
		if (rotation() != 0)
			AffineTransform.getRotateInstance(Math.toRadians(rotation()), centerX(), centerY()).transform(p, p);
		return p;
	}

	static float lineHeight(Font f) {
		return f.getSize2D() * LXSVG.LINE_HEIGHT_SCALAR;
	}

	/**
	 * Size of the text block (width of the widest line; ascent and descent plus a line height
	 * per extra line) at the origin, with y the top and height the full block.
	 */
	Rectangle2D.Float measure() {
		String t = text();
		if (t == null)
			t = "";
		// A limit of -1 keeps trailing empty lines: "a\n" measures as two lines.
		String[] lines = t.split("\n", -1);
		float w = 0;
		for (String s : lines)
			w = Math.max(w, (float) _font.getStringBounds(s, FRC).getWidth());
		// Fixed sample text, so the height depends on the line count, not on which letters appear.
		LineMetrics lm = _font.getLineMetrics("Xg", FRC);
		// Three lines give ascent plus descent plus 2 line heights.
		float h = lm.getAscent() + lm.getDescent() + (lines.length - 1) * lineHeight(_font);
		return new Rectangle2D.Float(0, 0, w, h);
	}

	/**
	 * The unrotated rectangle of the text block inside the box, in document coordinates.
	 */
	public Rectangle2D textBounds() {
		Rectangle2D.Float tb = measure();
		float bx = getX() + MARGIN_X;
		if (_alignment == 1)
			bx = getX() + width() - MARGIN_X - tb.width;
		else if (_alignment == 2)
			bx = centerX() - tb.width / 2;
		return new Rectangle2D.Float(bx, centerY() - tb.height / 2, tb.width, tb.height);
	}

	/** Rebuilds the rotated box and the draw point (the baseline start of the last line). */
	public void createPath() {
		super.createPath();
		if (_font == null)	// still inside the LXShape constructor
			return;
		Rectangle2D tb = textBounds();
		float descent = _font.getLineMetrics("Xg", FRC).getDescent();
		// The baseline of the last line is the bottom of the block minus the descent.
		_drawPoint = rotatedPoint((float) tb.getX(), (float) (tb.getMaxY() - descent));
	}

	public void centerOnPoint(Point2D pt) {
		offsetLocation((float) (pt.getX() - centerX()), (float) (pt.getY() - centerY()));
	}

	public Point2D referencePoint() {
		return new Point2D.Float(centerX(), centerY());
	}

	public static void setResizeOnScaleBounds(boolean b) {
		_resizeOnScaleBounds = b;
	}

	/**
	 * Only the centre moves with the scale, unless setResizeOnScaleBounds(true) is in force; then
	 * the box and the font scale too.
	 */
	public void scaleBoundsFromRectToRect(Rectangle obr, Rectangle nbr) {
		if (_resizeOnScaleBounds) {
			super.scaleBoundsFromRectToRect(obr, nbr);
			// The font scales with the height ratio of the two rects.
			_font = _font.deriveFont((float) scaleHeightFromRectToRect(_font.getSize2D(), obr, nbr));
			createPath();
		} else
			centerOnPoint(scalePointFromRectToRect(new Point2D.Float(centerX(), centerY()), obr, nbr));
	}

	/** Like LXShape, but text is kept from reading upside down. */
	public void mirrorAboutX(float mx) {
		// Moves x to the mirror image of the box. With mx 100, x 80 and width 30, the offset is
		// 10, so the box goes from 80..110 to 90..120.
		offsetAbsoluteLocation((2 * (mx - getX())) - width(), 0, true);
		setRotation(uprightAngle(GraphicUtil.angleFromAngleReflected(rotation(), 90)));
	}

	public void mirrorAboutY(float my) {
		offsetAbsoluteLocation(0, (2 * (my - getY())) - height(), true);
		setRotation(uprightAngle(GraphicUtil.angleFromAngleReflected(rotation(), 180)));
	}

	static float uprightAngle(float a) {
		// Angles strictly between 90 and 270 turn by 180: 120 becomes -60.
		return ((a > 90) && (a < 270)) ? a - 180 : a;
	}

	// properties

	public boolean setValueForKey(String key, String value) {
		if ("text".equals(key)) {
			setText(value);
			return true;
		} else if ("font".equals(key)) {
			setFont(GraphicUtil.fontFromStringProperty(value));
			return true;
		}
		return super.setValueForKey(key, value);
	}

	public String getValueForKey(String key) {
		if ("text".equals(key))
			return text();
		else if ("font".equals(key))
			return GraphicUtil.fontToStringProperty(font());
		return super.getValueForKey(key);
	}

	// conversion

	void replaceWithShape(LXShape ns) {
		// Replaced only if this field is still in its container.
		int index = container().indexOfShape(this);
		if (index >= 0) {
			container().removeObject(this);
			container().addObject(ns, index);
		}
	}

	public void convertToPlain() {
	}

	public void convertToStyled() {
		LXTextArea ta = new LXTextArea(container());
		ta.setWithShape(this);
		ta.setIsCreating(false);
		replaceWithShape(ta);
	}

	/** The new field takes this text as its channel (or circuit) string. */
	public void convertToChannel() {
		// The new field is built from this field's XML, which copies geometry, font and alignment;
		// the text then goes through its own setter.
		LXTextField ntf = new LXChannelTextField(xmlobject(), container());
		ntf.setText(text());
		replaceWithShape(ntf);
	}

	public void convertToCircuit() {
		LXTextField ntf = new LXCircuitTextField(xmlobject(), container());
		ntf.setText(text());
		replaceWithShape(ntf);
	}

	// mouse

	/** A new field is sized to its (empty) text and opened for editing; so is one double-clicked. */
	public void mouseUp(float x, float y, LXView v) {
		boolean creating = isCreating();
		super.mouseUp(x, y, v);
		if (creating) {
			updateDrawPoint();
			v.beginEditingTextField(this);
		} else if (v.shouldBeginEditingOnMouseUp()) {
			v.setBeginEditingOnMouseUp(false);
			v.beginEditingTextField(this);
		}
	}

	// drawing

	public void draw(Graphics g) {
		drawWithColors(g, fillColor(), strokeColor());
	}

	public void draw(Graphics g, float ltf) {
		drawWithColors(g, GraphicUtil.lighterColor(fillColor(), ltf), GraphicUtil.lighterColor(strokeColor(), ltf));
	}

	/** The fill fills the box; the stroke draws the text (there is no outline). */
	void drawWithColors(Graphics g, Color fc, Color sc) {
		if (path() == null)
			return;
		Rectangle cr = g.getClipBounds();
		if ((cr != null) && !cr.intersects(drawBounds()))
			return;
		if (drawFill()) {
			g.setColor(fc);
			((Graphics2D) g).fill(path());
		}
		String txt = text();
		if (drawStroke() && (txt != null) && (txt.length() != 0)) {
			g.setColor(sc);
			g.setFont(font());
			drawTextAtDrawPoint(g, txt);
		}
	}

	/** Draws txt from drawPoint() with the rotation, for screen and PDF. */
	void drawTextAtDrawPoint(Graphics g, String txt) {
		Point2D.Float dp = drawPoint();
		if (rotation() == 0) {
			// The draw point is truncated to whole pixels.
			drawStringAtPoint(g, txt, (int) dp.x, (int) dp.y);
			if (g instanceof PDFGraphics)
				((PDFGraphics) g).closeBlock();
		} else if (g instanceof PDFGraphics) {
			PDFGraphics pg = (PDFGraphics) g;
			pg.writeSaveState();
			Point2D.Double rref = pg.originWithRotation(Math.toRadians(rotation()));
			pg.writeTranslate(dp.x - rref.getX(), pg.flipY(rref.getY()) - dp.y);
			// The angle is negated because PDF's y axis points up.
			pg.writeRotate(Math.toRadians(-rotation()));
			drawStringAtPoint(pg, txt, 0, 0);
			pg.writeRestoreState();
		} else {
			AffineTransform savt = ((Graphics2D) g).getTransform();
			((Graphics2D) g).translate(dp.x, dp.y);
			((Graphics2D) g).rotate(Math.toRadians(rotation()));
			drawStringAtPoint(g, txt, 0, 0);
			((Graphics2D) g).setTransform(savt);
		}
	}

	/**
	 * Draws s in g's font with the baseline of its last line at y and the block starting at x.
	 * Lines are stacked upward and aligned within the block by alignment().
	 */
	public void drawStringAtPoint(Graphics g, String s, int x, int y) {
		String[] lines = s.split("\n", -1);
		// A single line is drawn at x whatever the alignment, since the block is as wide as that
		// line.
		if (lines.length == 1) {
			g.drawString(s, x, y);
			return;
		}
		FontMetrics fm = g.getFontMetrics();
		int bw = 0;
		for (String l : lines)
			bw = Math.max(bw, fm.stringWidth(l));
		float lh = lineHeight(g.getFont());
		for (int i = 0; i < lines.length; i++) {
			int dx = 0;
			if (_alignment == 1)
				dx = bw - fm.stringWidth(lines[i]);
			else if (_alignment == 2)
				dx = (bw - fm.stringWidth(lines[i])) / 2;
			// Line i sits (n-1-i) line heights above y. With 3 lines and lh 14, the baselines are
			// y-28, y-14 and y.
			g.drawString(lines[i], x + dx, (int) (y - (lines.length - 1 - i) * lh));
		}
	}

	/** Bounds of (multi-line) s in g's current font, at the origin. */
	public static Rectangle2D getBoundsOfString(Graphics g, String s) {
		FontMetrics fm = g.getFontMetrics();
		String[] lines = s.split("\n", -1);
		int w = 0;
		for (String l : lines)
			w = Math.max(w, fm.stringWidth(l));
		// The same block height rule as measure(), but using g's metrics.
		float h = fm.getAscent() + fm.getDescent() + (lines.length - 1) * lineHeight(g.getFont());
		return new Rectangle2D.Float(0, 0, w, h);
	}
}
