package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Multi-line styled text in a box (the text tool's styled mode). The content is a Swing styled
 * document whose default style carries the base font and alignment; it is saved as RTF. It is
 * edited in a dialog, and each document edit is recorded as an LXTextAreaDocumentEdit.
 */
public class LXTextArea extends LXShape {

	/**
	 * One kit is shared by all text areas.
	 */
	static final RTFEditorKit RTF_KIT = new RTFEditorKit();

	DefaultStyledDocument _doc;
	JTextPane _pane = null;		// renderer, created on first draw
	/**
	 * Only edits made while the edit dialog is open are recorded, so loading and copying text
	 * never reaches the undo stack.
	 */
	boolean _recordEdits = false;

	public LXTextArea(LXShapeContainer c) {
		super(c);
		// The document is made first because the base font lives in its default style.
		newDocument();
	}

	public LXTextArea(LXShapeContainer c, LXInspectorPanel clouseau) {
		super(c, clouseau);
		newDocument();
		setBaseFont(clouseau.font(), clouseau.alignment());
	}

	public LXTextArea(XMLObject r, LXShapeContainer c) {
		super(r, c);
		newDocument();
		XMLObject x = r.queryOne("<shape><font_size>");
		XMLObject nx = r.queryOne("<shape><font_name>");
		if ((x != null) && (nx != null)) {
			XMLObject sx = r.queryOne("<shape><font_style>");
			XMLObject ax = r.queryOne("<shape><align>");
			// A missing style means plain and a missing alignment means left; the size is
			// truncated to whole points.
			setBaseFont(new Font(nx.getData(), (sx != null) ? sx.getIntData() : Font.PLAIN, (int) x.getFloatData()),
					(ax != null) ? ax.getIntData() : 0);
		}
		// RTF wins; plain text is read only when there is no RTF.
		x = r.queryOne("<shape><rtf>");
		if (x != null)
			setRTF(x.getData());
		else {
			x = r.queryOne("<shape><text>");
			if (x != null)
				insertPlain(x.getData());
		}
	}

	public XMLObject xmlobject() {
		XMLObject root = super.xmlobject();
		Font f = font();
		root.addChild("font_size", f.getSize2D());
		root.addChild("font_name", f.getName());
		root.addChild("font_style", f.getStyle());
		root.addChild("align", alignment());
		root.addChild("rtf", rtf());
		if (document().frame().getBooleanProperty("lxxIncludePlainText"))
			root.addChild("text", plainString());
		return root;
	}

	public void addClassToXML(XMLObject r) {
		r.addChild("class", "LXTextarea");
	}

	/**
	 * A fresh document: a clone gets its own, filled from the RTF of s (or the text of a text
	 * field).
	 */
	public void setWithShape(LXShape s) {
		super.setWithShape(s);
		newDocument();
		if (s instanceof LXTextArea) {
			LXTextArea ta = (LXTextArea) s;
			setBaseFont(ta.font(), ta.alignment());
			setRTF(ta.rtf());
		} else if (s instanceof LXTextField) {
			LXTextField tf = (LXTextField) s;
			setBaseFont(tf.font(), tf.alignment());
			insertPlain(tf.text());
		}
	}

	// document

	void newDocument() {
		_doc = new DefaultStyledDocument();
		// The old renderer shows the old document, so it is dropped and the next draw builds one
		// on the new document.
		_pane = null;
		_doc.addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent e) {
				if (_recordEdits)
					document().view().selectionManager().addEdit(new LXTextAreaDocumentEdit(LXTextArea.this, e.getEdit()));
			}
		});
	}

	Style defaultStyle() {
		return _doc.getStyle(StyleContext.DEFAULT_STYLE);
	}

	/** Base font and alignment (0 left, 1 right, 2 center) of text without its own style. */
	public void setBaseFont(Font f, int alignment) {
		Style st = defaultStyle();
		StyleConstants.setFontFamily(st, f.getFamily());
		// StyleConstants takes whole points, so fractional font sizes are lost here.
		StyleConstants.setFontSize(st, f.getSize());
		StyleConstants.setBold(st, f.isBold());
		StyleConstants.setItalic(st, f.isItalic());
		StyleConstants.setAlignment(st, (alignment == 1) ? StyleConstants.ALIGN_RIGHT
				: ((alignment == 2) ? StyleConstants.ALIGN_CENTER : StyleConstants.ALIGN_LEFT));
	}

	public Font font() {
		// Built from the default style only, so it ignores styles set on parts of the text.
		return _doc.getFont(defaultStyle());
	}

	public int alignment() {
		int a = StyleConstants.getAlignment(defaultStyle());
		if (a == StyleConstants.ALIGN_RIGHT)
			return 1;
		if (a == StyleConstants.ALIGN_CENTER)
			return 2;
		return 0;
	}

	public String plainString() {
		try {
			return _doc.getText(0, _doc.getLength());
		} catch (Exception e) {
			return "";
		}
	}

	void insertPlain(String s) {
		try {
			// Appends at the end; null appends nothing and failures are ignored.
			_doc.insertString(_doc.getLength(), (s != null) ? s : "", null);
		} catch (Exception e) {
		}
	}

	public String rtf() {
		try {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			RTF_KIT.write(o, _doc, 0, _doc.getLength());
			// ISO-8859-1 maps each byte to one char and back, so setRTF reads exactly the bytes
			// written here.
			return o.toString("ISO-8859-1");
		} catch (Exception e) {
			return "";
		}
	}

	/** Appends RTF content, dropping the paragraph end the reader adds after the last line. */
	void setRTF(String rtf) {
		try {
			RTF_KIT.read(new ByteArrayInputStream(rtf.getBytes("ISO-8859-1")), _doc, _doc.getLength());
			int n = _doc.getLength();
			// The reader ends the text with a newline: "ab" comes back as "ab\n". Removing it
			// keeps a save and reload from adding a line each time.
			if ((n > 0) && _doc.getText(n - 1, 1).equals("\n"))
				_doc.remove(n - 1, 1);
		} catch (Exception e) {
			// On failure the document keeps whatever the reader inserted before the error.
			System.out.println("LXTextArea: unreadable rtf " + e);
		}
	}

	// editing

	/** Edits the text in a modal dialog; each change is an undoable edit. */
	public void beginEditing() {
		JTextPane ep = new JTextPane(_doc);
		ep.setForeground(strokeColor());
		JScrollPane sp = new JScrollPane(ep);
		// The dialog is at least 320 by 160, and larger for a larger box.
		sp.setPreferredSize(new Dimension(Math.max(320, (int) width()), Math.max(160, (int) height())));
		// Snapshot that decides afterwards whether the document needs saving.
		String before = rtf();
		_recordEdits = true;
		// The text box, not OK, takes the focus when the dialog opens.
		JOptionPane op = new JOptionPane(sp, JOptionPane.PLAIN_MESSAGE) {
			public void selectInitialValue() {
				ep.requestFocusInWindow();
			}
		};
		JDialog d = op.createDialog(layer().view(), "Text");
		// The dialog is modal: this blocks until it is closed.
		d.setVisible(true);
		d.dispose();
		_recordEdits = false;
		if (!before.equals(rtf()))
			document().frame().setWantsSave(true);
		repaint();
		// The view marks this area as being edited after this returns; end that state then.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				LXView v = layer().view();
				if ((v != null) && (v.editingField() == LXTextArea.this))
					v.endEditing();
			}
		});
	}

	public void endEditing() {
		_recordEdits = false;
		repaint();
	}

	/**
	 * A new area made by a click (no drag) gets a default size; a new area opens for editing, and
	 * so does one double-clicked.
	 */
	public void mouseUp(float x, float y, LXView v) {
		boolean creating = isCreating();
		super.mouseUp(x, y, v);
		if (creating) {
			if ((width() == 0) || (height() == 0))
				setSize(144, 48);
			v.beginEditingTextField(this);
		} else if (v.shouldBeginEditingOnMouseUp()) {
			v.setBeginEditingOnMouseUp(false);
			v.beginEditingTextField(this);
		}
	}

	// conversion

	void replaceWithTextField(LXTextField tf) {
		tf.setWithShape(this);
		tf.setIsCreating(false);
		tf.updateDrawPoint();
		// The swap happens only if this area is still in its container; otherwise tf is filled but
		// never inserted.
		int index = container().indexOfShape(this);
		if (index >= 0) {
			container().removeObject(this);
			container().addObject(tf, index);
		}
	}

	public void convertToPlain() {
		replaceWithTextField(new LXTextField(container()));
	}

	public void convertToStyled() {
	}

	public void convertToChannel() {
		replaceWithTextField(new LXChannelTextField(container()));
	}

	public void convertToCircuit() {
		replaceWithTextField(new LXCircuitTextField(container()));
	}

	// drawing

	public void draw(Graphics g) {
		drawWithColors(g, fillColor(), strokeColor());
	}

	public void draw(Graphics g, float ltf) {
		drawWithColors(g, GraphicUtil.lighterColor(fillColor(), ltf), GraphicUtil.lighterColor(strokeColor(), ltf));
	}

	/**
	 * The fill fills the box; the stroke draws the text, laid out by a text pane in the rotated
	 * box. Text without a colour of its own takes the stroke colour.
	 */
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
		if (drawStroke() && (width() > 0) && (height() > 0) && (_doc.getLength() > 0)) {
			if (_pane == null) {
				_pane = new JTextPane(_doc);
				_pane.setOpaque(false);
				_pane.setBorder(null);
			}
			_pane.setForeground(sc);
			// The pane is laid out at the box size, so lines wrap at the box width.
			_pane.setSize((int) width(), (int) height());
			Graphics2D g2 = (Graphics2D) g;
			AffineTransform savt = g2.getTransform();
			// The rotation is about the box centre, then the origin moves to the unrotated
			// top-left corner where the pane paints.
			g2.translate(centerX(), centerY());
			g2.rotate(Math.toRadians(rotation()));
			g2.translate(-width() / 2, -height() / 2);
			_pane.paint(g2);
			g2.setTransform(savt);
		}
	}

	/** Plain lines in the base font, from the top-left of the box. */
	public XMLObject svgXML() {
		XMLObject root = new XMLObject("g");
		if (drawFill())
			root.adoptChild(LXSVG.svgPathFromPath(path(), LXSVG.shapeStyleString(this)));
		String t = plainString();
		if (drawStroke() && (t.length() > 0)) {
			Vector<String> lines = new Vector<String>();
			// A limit of -1 keeps trailing empty strings, so a final newline counts as an empty
			// last line.
			for (String s : t.split("\n", -1))
				lines.addElement(s);
			Font f = font();
			float lh = f.getSize2D() * LXSVG.LINE_HEIGHT_SCALAR;
			// This is the baseline of the last line. With size 12 and 3 lines it is y + 12 + 2 ×
			// lh, before rotation about the centre.
			Point2D.Float pt = new Point2D.Float(getX(), getY() + f.getSize2D() + (lines.size() - 1) * lh);
			AffineTransform.getRotateInstance(Math.toRadians(rotation()), centerX(), centerY()).transform(pt, pt);
			root.adoptChild(LXSVG.svgFromTextLines(lines, lh, pt, rotation(), LXSVG.styleStringWithFont(f, strokeColor())));
		}
		return root;
	}
}
