/*
 * Groups selection property edits into one undoable step and puts the selection back after undo or
 * redo. Each direction clears the selection, lets CompoundEdit replay its children, selects every
 * edited shape that is not inside an LXGroup, and then sends one selectionChange. Both loops cast
 * every child, so only LXSelectionPropertyEdit instances may be added.
 */
package jlx;

import java.util.Enumeration;

import javax.swing.undo.CompoundEdit;

public class LXCompoundSelectionEdit extends CompoundEdit {
    //
    LXSelectionManager _selectionmgr;

    public LXCompoundSelectionEdit(LXSelectionManager sm) {
        super();
        _selectionmgr = sm;
    }

    public LXSelectionManager selectionManager() { return _selectionmgr;}

    public void undo() {
	// Deselects with the change flag false; the single selectionChange() call at the end reports
	// the restored selection.
	selectionManager().deselectAllSendChange(false);
        super.undo();
        for (Enumeration en = edits.elements();en.hasMoreElements();) {
            LXSelectionPropertyEdit spe = (LXSelectionPropertyEdit)en.nextElement();
            LXShape ss = spe.shape();
            // Shapes whose container is an LXGroup are not selected individually.
            if (!(ss.container() instanceof LXGroup)) {
                selectionManager().selectShape(ss);
            }
        }
        selectionManager().selectionChange();
    }

    public void redo() {
	selectionManager().deselectAllSendChange(false);
        super.redo();
        for (Enumeration en = edits.elements();en.hasMoreElements();) {
            LXSelectionPropertyEdit spe = (LXSelectionPropertyEdit)en.nextElement();
            LXShape ss = spe.shape();
            if (!(ss.container() instanceof LXGroup)) {
                selectionManager().selectShape(ss);
            }
        }
        selectionManager().selectionChange();
    }

}
