/*
 * Swing table model that shows an LXColorLibrary as two columns, Name and Full Name, with one row
 * per entry. With no library set there are zero rows and every cell is null. Cells are read-only
 * until setEditable(true). Edits are then written straight to the entry and mark the frame as
 * needing a save. setColorLibrary fires a data-changed event so an attached table reloads.
 */
package jlx;

import javax.swing.table.AbstractTableModel;

//
// LXColorLibraryTableModel
//
public class LXColorLibraryTableModel extends AbstractTableModel {
    //
    LXColorLibrary colorLibrary;
    boolean editable;
    JLXFrame _frame;

    public LXColorLibraryTableModel(JLXFrame f) {
        editable = false;
        _frame = f;
    }

    public LXColorLibraryTableModel(LXColorLibrary lxcl,JLXFrame f) {
        editable = false;
        setColorLibrary(lxcl);
        _frame = f;
    }

    public LXColorLibrary colorLibrary() { return colorLibrary; }

    public void setColorLibrary(LXColorLibrary lxcl) {
        colorLibrary = lxcl;
        fireTableDataChanged();
    }

    public boolean editable() { return editable; }

    /**
     * No event is fired here; isCellEditable reads the flag on every query, so the change applies
     * to the next edit attempt.
     */
    public void setEditable(boolean e) { editable = e; }

    public int getRowCount()        {
        LXColorLibrary lxcl = colorLibrary();
        if (lxcl != null) {
            return lxcl.numberOfEntries();
        }
        return 0;
    }
    public int getColumnCount()     {
        return 2;
    }
    /**
     * The row index is passed straight to colorEntryAtIndex. Any column other than 0 or 1 falls
     * out of the switch to null.
     */
    public Object getValueAt(int row,int column)    {
        LXColorLibrary lxcl = colorLibrary();
        if (lxcl != null) {
            LXColorEntry ce = lxcl.colorEntryAtIndex(row);
            switch (column) {
            case 0:
                return ce.name();
            case 1:
                return ce.fullName();
            }
        }
        return null;
    }
    public boolean isCellEditable(int rowIndex,int columnIndex) {
        return editable;
    }
    /**
     * The new value is stored as its toString() text. Only the two real columns mark the frame as
     * wanting a save.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        LXColorLibrary lxcl = colorLibrary();
        if (lxcl != null) {
            LXColorEntry ce = lxcl.colorEntryAtIndex(rowIndex);
            switch(columnIndex) {
            case 0:
                ce.setName(aValue.toString());
                _frame.setWantsSave(true);
                break;
            case 1:
                ce.setFullName(aValue.toString());
                _frame.setWantsSave(true);
                break;
            }
        }
    }
    /**
     * Header names follow the same column order as getValueAt and setValueAt.
     */
    public String getColumnName(int column) {
            switch (column) {
            case 0: return "Name";
            case 1: return "Full Name";
            default: return null;
        }
    }
}
