/*
 * Turns keyboard input on the view into editing actions. Key presses handle Escape, shift-arrow
 * nudges of the selection by one unit, and digit keys that pick a toolbar tool. Typed letters open
 * inspector fields: each lowercase letter calls editInfoForKey and the matching uppercase letter
 * calls toggleTextFieldForKey with the same key name. All work goes through the view given to the
 * constructor.
 */
package jlx;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class LXViewKeyListener extends KeyAdapter {
    /**
     * View whose selection manager, frame toolbar and inspector receive the key actions; set once
     * in the constructor.
     */
    LXView _view;

    public LXViewKeyListener(LXView lxv) {
	_view = lxv;
    }

    public LXView view() {
	return _view;
    }

    @Override
    public void keyPressed(KeyEvent e) {
	int kc = e.getKeyCode();
	// Escape passes zero to setNextClickSets, the same call a mouse release makes after a point
	// click; consuming stops other listeners from also handling the key.
	if (kc == KeyEvent.VK_ESCAPE) {
	    view().setNextClickSets(0);
	    e.consume();
	} else if ((kc == KeyEvent.VK_UP || kc == KeyEvent.VK_KP_UP) && e.isShiftDown()) {
	    // Shift with a main or keypad arrow moves the selection one unit, with y growing downward
	    // so up is -1. selectionChange follows each offset so the move is announced; arrows
	    // without Shift fall through unhandled.
	    view().selectionManager().offsetSelection(0, -1);
	    view().selectionManager().selectionChange();
	    e.consume();
	} else if ((kc == KeyEvent.VK_DOWN || kc == KeyEvent.VK_KP_DOWN) && e.isShiftDown()) {
	    view().selectionManager().offsetSelection(0, 1);
	    view().selectionManager().selectionChange();
	    e.consume();
	} else if ((kc == KeyEvent.VK_RIGHT || kc == KeyEvent.VK_KP_RIGHT) && e.isShiftDown()) {
	    view().selectionManager().offsetSelection(1, 0);
	    view().selectionManager().selectionChange();
	    e.consume();
	} else if ((kc == KeyEvent.VK_LEFT || kc == KeyEvent.VK_KP_LEFT) && e.isShiftDown()) {
	    view().selectionManager().offsetSelection(-1, 0);
	    view().selectionManager().selectionChange();
	    e.consume();
	} else if (kc >= KeyEvent.VK_1 && kc <= KeyEvent.VK_8) {
	    // Keys 1 to 8 map to tool indexes 0 to 7, for example VK_5 minus VK_1 gives 4; 9 and 0 are
	    // not handled, and this branch does not consume the event.
	    int ki = kc - KeyEvent.VK_1;
	    view().frame().toolbar().selectToolAtIndex(ki);
	}
    }

    // The letters act on the typed key, so the cell edit they start cannot receive the letter.
    @Override
    public void keyTyped(KeyEvent e) {
	char kh;
	// Works on typed characters, so case picks the action: 'k' edits "color" and 'K' toggles its
	// text field; characters not listed are ignored.
	if ((kh = e.getKeyChar()) == 'k') {
	    view().frame().inspector().editInfoForKey("color");
	} else if (kh == 'K') {
	    view().frame().inspector().toggleTextFieldForKey("color");
	} else if (kh == 'c') {
	    view().frame().inspector().editInfoForKey("chan");
	} else if (kh == 'C') {
	    view().frame().inspector().toggleTextFieldForKey("chan");
	} else if (kh == 'm') {
	    view().frame().inspector().editInfoForKey("dim");
	} else if (kh == 'M') {
	    view().frame().inspector().toggleTextFieldForKey("dim");
	} else if (kh == 'p') {
	    view().frame().inspector().editInfoForKey("cir");
	} else if (kh == 'P') {
	    view().frame().inspector().toggleTextFieldForKey("cir");
	} else if (kh == 'u') {
	    view().frame().inspector().editInfoForKey("use");
	} else if (kh == 'U') {
	    view().frame().inspector().toggleTextFieldForKey("use");
	} else if (kh == 't') {
	    view().frame().inspector().editInfoForKey("gobo");
	} else if (kh == 'T') {
	    view().frame().inspector().toggleTextFieldForKey("gobo");
	} else if (kh == 'g') {
	    view().frame().inspector().editInfoForKey("grp");
	} else if (kh == 'G') {
	    view().frame().inspector().toggleTextFieldForKey("grp");
	}
    }
}
