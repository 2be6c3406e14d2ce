/*
 * A clickable color well that shows its color as its background. While it is enabled, a press and
 * a release that both land inside it open LXColorChooser, seeded with the current color. A
 * non-null choice updates the panel and is passed to the change listener. mousePressed sets
 * mouseDownInside and mouseReleased checks and then clears it, so a release whose press fell
 * outside does nothing. Subclasses replace doMouseAction to change what a click does.
 */
package jlx;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

//
// class LXColorPanel
//
// implements MouseListener
public class LXColorPanel extends JPanel implements MouseListener {
    //
    Color _color; // background color
    /**
     * The field is typed Object so that subclasses can store other listener kinds in it;
     * listener() casts it, so it must hold an LXColorChangeListener or null when this class's
     * doMouseAction runs.
     */
    Object _listener; // listens for changes
    String _dialogstring; // for the color chooser
    boolean _enabled;
    boolean mouseDownInside;
    
    public LXColorPanel() {
        super();
        _color = Color.black;
        _listener = null;
        _dialogstring = "Pick Color";
        _enabled = true;
        mouseDownInside = false;
        addMouseListener(this);
    }

    public LXColorPanel(LXColorChangeListener ccl) {
        super();
        _color = Color.black;
        _listener = ccl;
        _dialogstring = "Pick Color";
        _enabled = true;
        mouseDownInside = false;
        addMouseListener(this);
    }

    public Color color() { return _color; }

    public void setColor(Color c) {
        _color = c;
        setBackground(c);
        repaint();
    }

    /**
     * Replaces JPanel's setEnabled without calling super; the only effect is on the flag that
     * mousePressed reads.
     */
    public void setEnabled(boolean e) {
        _enabled = e;
    }

    public LXColorChangeListener listener() { return (LXColorChangeListener)_listener; }

    public void setColorChangeListener(Object ccl) { _listener = ccl; }

    public String dialogString() { return _dialogstring; }

    public void setDialogString(String s) { _dialogstring = s; }

    public void doMouseAction() {
        Color n = LXColorChooser.chooseColor(this,dialogString(),color());
        if (n != null) {
            setColor(n);
            if (listener() != null) {
                listener().ColorChanged(this,n);
            }
        }
    }

    public void mousePressed(MouseEvent e) {
        if (_enabled) {
            // make current
            setFocusable(true);
            requestFocus(true);
            // respond to mouse
            Rectangle br = getBounds();
            br.x = 0;
            br.y = 0;
            if (br.contains(e.getX(),e.getY()))  {
                mouseDownInside = true;
            }
        }
    }
    
    public void mouseReleased(MouseEvent e) {
        if (mouseDownInside) {
            Rectangle br = getBounds();
            br.x = 0;
            br.y = 0;
            if (br.contains(e.getX(),e.getY()))  {
                // Holding Ctrl at release resets the chooser before it opens.
                if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0) {
                    LXColorChooser.resetColorChooser();
                }
                doMouseAction();
            }
        }
        // Cleared on every release, so each click needs a fresh press inside the panel.
        mouseDownInside = false;
    }

    public void mouseClicked(MouseEvent e) { }
    
    public void mouseEntered(MouseEvent e) { }

    public void mouseExited(MouseEvent e) { }

}
