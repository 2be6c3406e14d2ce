/*
 * A swatch built on LXColorPanel that keeps the press/release click detection. Instead of opening
 * a color chooser, it reports its integer tag to an LXColorSwatchListener, which is kept in the
 * inherited _listener field.
 */
package jlx;

import java.awt.event.MouseEvent;

public class LXColorSwatch extends LXColorPanel {
    int _tag;
    /**
     * The inherited mousePressed and mouseReleased read and write LXColorPanel's field of this
     * name, not this one.
     */
    boolean mouseDownInside;

    public LXColorSwatch() {
        super();
        mouseDownInside = false;
        addMouseListener(this);
    }

    public LXColorSwatch(LXColorSwatchListener ccl) {
        super();
        _listener = ccl;
    }

    public LXColorSwatch(LXColorSwatchListener ccl,int t) {
        super();
        _listener = ccl;
        _tag = t;
    }

    public int tag() { return _tag; }

    public void setTag(int t) { _tag = t; }

    public LXColorSwatchListener swatchListener() { return (LXColorSwatchListener)_listener; }

    public void setColorSwatchListener(Object ccl) { _listener = ccl; }

    /**
     * swatchListener() casts _listener, so a swatch listener must be set before a click reaches
     * this method.
     */
    public void doMouseAction() {
        swatchListener().swatchClicked(tag());
    }

    public void mouseClicked(MouseEvent e) { }
    
    public void mouseEntered(MouseEvent e) { }

    public void mouseExited(MouseEvent e) { }

}
