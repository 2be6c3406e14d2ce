package jlx;

import ALVIDOR.XMLObject;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Enumeration;

/**
 * A group showing the document info (show, venue, lighting designer) as one outlined cell per
 * item: a small caption at the top left and the live document-info field centred below it. Cells
 * are stacked for the vertical sidebar and placed side by side otherwise.
 */
public class LXTitleBlock extends LXGroup {

	/**
	 * The three arrays are parallel: index i of KEYS, CAPTIONS and FONT_SIZES describes one cell,
	 * so they must keep the same length and order.
	 */
	static final String[] KEYS = { "docinfo_show", "docinfo_venue", "docinfo_ld" };
	static final String[] CAPTIONS = { "Show", "Venue", "Lighting Designer" };
	static final int[] FONT_SIZES = { 18, 12, 12 };

	public LXTitleBlock(LXShapeContainer c) {
		super(c);
	}

	public LXTitleBlock(XMLObject r, LXShapeContainer c) {
		super(r, c);
	}

	public void addClassToXML(XMLObject r) {
		r.addChild("class", "LXTitleBlock");
	}

	/**
	 * Builds a title block in the current layer, or returns null when there is no current layer.
	 * Fonts of the info fields are kept from an existing block, which also gives the position.
	 * The cells are as wide as the sidebar (wider if a text needs it).
	 */
	public static LXGroup titleBlockWithLXDocument(LXDocument doc, LXTitleBlock etb) {
		LXLayer layer = doc.layers().currentLayer();
		if (layer == null)
			return null;
		LXTitleBlock group = new LXTitleBlock(layer);
		boolean vertical = doc.getBooleanPreference("title_block_vertical_aspect", true);
		int n = KEYS.length;
		LXTextField[] captions = new LXTextField[n];
		LXDocumentInfoTextField[] fields = new LXDocumentInfoTextField[n];
		// The cell width starts at the sidebar length and only grows, so every cell gets the same
		// width.
		float cw = doc.lengthOfSidebarInOutlineLayer();
		float maxh = 0;
		for (int i = 0; i < n; i++) {
			captions[i] = new LXTextField(group);
			captions[i].setText(CAPTIONS[i]);
			captions[i].setFont(GraphicUtil.sansFontWithSize(8));
			captions[i].setIsCreating(false);
			captions[i].findBoundsIfNeeded();
			fields[i] = new LXDocumentInfoTextField(group, KEYS[i]);
			fields[i].setAlignment(2);
			Font f = (etb != null) ? etb.fontForInfoKey(KEYS[i]) : null;
			// Without a font kept from an existing block, the first cell (the show) is bold and
			// the others are plain.
			fields[i].setFont((f != null) ? f : GraphicUtil.sansFontWithSizeAndStyle((i == 0) ? Font.BOLD : Font.PLAIN, FONT_SIZES[i]));
			fields[i].findBoundsIfNeeded();
			// A cell must fit its wider text plus 10. Example: a 140-wide field in a 120 sidebar
			// gives cells 150 wide.
			cw = Math.max(cw, Math.max(captions[i].width(), fields[i].width()) + 10);
			// This is the tallest cell. In the horizontal layout every cell uses it, so the row
			// has one height.
			maxh = Math.max(maxh, captions[i].height() + fields[i].height() + 8);
		}
		float x = 0, y = 0;
		for (int i = 0; i < n; i++) {
			// Vertical cells take their own height. Example: caption 10 and field 20 give 38.
			float ch = vertical ? (captions[i].height() + fields[i].height() + 8) : maxh;
			LXShape box = new LXShape(group);
			box.setIsCreating(false);
			box.setDrawFill(false);
			box.setBounds(x, y, cw, ch);
			captions[i].setLocation(x + 3, y + 2);
			float top = y + 2 + captions[i].height();
			// The field is centred across the cell and, vertically, in the space between the
			// caption's bottom and the cell's bottom. Example: y=0, ch=38 and caption height 10
			// give top=12 and a centre at y=25.
			fields[i].centerOnPoint(new Point2D.Float(x + cw / 2, top + (y + ch - top) / 2));
			group.addObject(box);
			group.addObject(captions[i]);
			group.addObject(fields[i]);
			if (vertical)
				y += ch;
			else
				x += cw;
		}
		// The path is built only after every child is added, and before centring, so the group's
		// bounds cover all cells.
		group.createPath();
		// The new block takes the old block's centre, not its corner, so a block of another size
		// stays centred in the same place.
		if (etb != null)
			group.centerOnPoint(new Point2D.Float(etb.centerX(), etb.centerY()));
		return group;
	}

	/** Font of this block's document-info field for key, or null. */
	Font fontForInfoKey(String key) {
		// The first info field with a matching key wins.
		Enumeration<LXShape> en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if ((cs instanceof LXDocumentInfoTextField) && key.equals(((LXDocumentInfoTextField) cs).field()))
				return ((LXDocumentInfoTextField) cs).font();
		}
		return null;
	}

	/**
	 * Expects the outline at index 0 of the outline layer and the sidebar line at index 1. Puts
	 * in vcr the offset that moves the block into the outline's bottom-right corner (vertical
	 * sidebar) or bottom-left corner (horizontal sidebar), and returns true, whenever the sidebar
	 * is a line.
	 */
	public static boolean positionTitleBlockAccordingToOutline(LXTitleBlock tb, LXDocument doc, Point2D.Float vcr) {
		LXLayer ol = doc.layers().outlineLayer();
		if ((ol != null) && (ol.objects().size() > 1)) {
			LXShape sidebarShape = ol.objects().elementAt(1);
			// This is an exact class test, so a subclass of LXLineShape at index 1 does not count
			// as a sidebar.
			if (sidebarShape.getClass() == LXLineShape.class) {
				LXLineShape sidebarLine = (LXLineShape) sidebarShape;
				Rectangle ob = ol.objects().elementAt(0).bounds();
				Rectangle tbb = tb.bounds();
				// The y offset lines up the block's bottom edge with the outline's bottom edge in
				// both cases.
				float y = GraphicUtil.RectMaxY(ob) - GraphicUtil.RectMaxY(tbb);
				// Equal x at both ends means the sidebar line is vertical.
				if (sidebarLine.end().x == sidebarLine.start().x)
					vcr.setLocation(GraphicUtil.RectMaxX(ob) - GraphicUtil.RectMaxX(tbb), y);
				else
					vcr.setLocation(GraphicUtil.RectMinX(ob) - GraphicUtil.RectMinX(tbb), y);
				return true;
			}
		}
		return false;
	}
}
