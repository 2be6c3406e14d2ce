/*
 * Supplies the JPopupMenu to show when a popup is requested.
 */
package jlx;

import javax.swing.JPopupMenu;

public interface LXPopupListenerDelegate
{
    public JPopupMenu menuForPopup();
}
