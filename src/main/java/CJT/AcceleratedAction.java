/*
 * Makes a Swing action whose label comes from the global resources under its key, and whose key
 * stroke comes from the key plus "_acc".
 */
package CJT;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public abstract class AcceleratedAction extends AbstractAction {
	public AcceleratedAction(String s) { 
		super(GlobalResource.getResource(s));
		ks = KeyStroke.getKeyStroke(GlobalResource.getResource(s + "_acc"));
	}
	KeyStroke ks;
	public KeyStroke getKeyStroke() {return ks;}
	
	public boolean handleKeyEvent(KeyEvent e) {
		KeyStroke ke = KeyStroke.getKeyStrokeForEvent(e);
		// A stroke text that does not parse leaves ks null, so no key event matches.
		if(ke.equals(ks)) {
			this.actionPerformed(null);
			return true;
		}
		return false;
	}

	private static final long serialVersionUID = 1L;

}
