/*
 * Scroll pane holding an LXView, with optional rulers as column and row headers and a print clip
 * limited to the page's imageable area. Rulers exist only while shown, and the ruler update and
 * caret methods do nothing for absent rulers.
 */
package jlx;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class LXViewScrollPane extends JScrollPane implements LXPrintableView {
    LXView view;
    LXRuler horizontalRuler      = null;
    LXRuler verticalRuler        = null;

    
    public LXViewScrollPane(JComponent c) {
        super(c);
        // The component is cast to LXView, so any other component throws ClassCastException here.
        view = (LXView) c;
    }


    public void setShowingRulers(boolean s) {
        if (s == true) {
	    // New rulers are created each time they are shown; passing null headers below removes
	    // earlier ones, and the corner is added or removed alongside.
	    horizontalRuler = new LXRuler(0);
	    verticalRuler = new LXRuler(1);
	} else {
	    horizontalRuler = null;
	    verticalRuler = null;
	}
	setColumnHeaderView(horizontalRuler);
	setRowHeaderView(verticalRuler);
	if (s == true) {
		setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new LXRulerCorner());
	} else {
		setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, null);
	}
    }

    
    public void updateRulers() {
	// Both rulers must exist before the view updates them.
	if (horizontalRuler != null && verticalRuler != null) {
		view.updateRulers(horizontalRuler, verticalRuler);
	}
    }

    
    public void updateMousePosition(int x, int y) {
	if (horizontalRuler != null) {
	    horizontalRuler.setCaret(x);
	}
	if (verticalRuler != null) {
	    verticalRuler.setCaret(y);
	}
    }


    @Override
    public int printableWidth() {
	return printingClipRect().width;
    }


    @Override
    public int printableHeight() {
	return printingClipRect().height;
    }


    public Rectangle printingClipRect() {
	// Each dimension shrinks to the page's imageable size when that is smaller, truncated to int,
	// so width 900 with imageable 540.7 becomes 540; without a page format the bounds are
	// unchanged.
	Rectangle clipRect = super.getViewportBorderBounds();
	PageFormat pf = view.frame().getPageFormat();
	if (pf != null) {
	    int w = (int) pf.getImageableWidth();
	    if (w < clipRect.width) {
		    clipRect.width = w;
	    }
	    int h = (int) pf.getImageableHeight();
	    if (h < clipRect.height) {
		    clipRect.height = h;
	    }
	}
	return clipRect;
    }


    @Override
    public void printAll(Graphics g) {
	// The clip is set before painting so nothing outside the page-sized rectangle is printed.
	g.setClip(printingClipRect());
	super.printAll(g);
    }
}
