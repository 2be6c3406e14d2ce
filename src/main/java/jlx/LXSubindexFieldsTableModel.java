/*
 * Shows an LXSubindexFields list as a four-column Swing table of subindex, abbreviation, display
 * name and attribute names, one row per field in list order. Edits go straight into the field
 * objects and flag the owning JLXFrame as wanting a save. With no field list the table has zero
 * rows and every cell reads as null.
 */
package jlx;

import javax.swing.table.AbstractTableModel;

public class LXSubindexFieldsTableModel extends AbstractTableModel{
    
    /**
     * Leaves both references null, so the table stays empty and setValueAt does nothing until
     * setSubindexFields is called.
     */
    public LXSubindexFieldsTableModel(){
        super();
        _subindexFields = null;
        _frame = null;
    }
    
    /**
     * _frame is assigned after setSubindexFields, so listeners notified by that call run before
     * the frame is set.
     */
    public LXSubindexFieldsTableModel(LXSubindexFields pfs, JLXFrame f){
        super();
        setSubindexFields(pfs);
        _frame = f;
    }
    
    public LXSubindexFields subindexFields(){ return _subindexFields; }
    /**
     * Notifies the table's listeners so views reload every row after the list is swapped.
     */
    public void setSubindexFields(LXSubindexFields pfs){
        _subindexFields = pfs;
        fireTableDataChanged();
    }
    
    public int getRowCount(){ 
        LXSubindexFields pfs = subindexFields();
        if (pfs != null){
            return pfs.fields().size();
        }
        return 0;
    }
    public int getColumnCount(){ return 4; }
    /**
     * Rows index fields() directly, so row order follows list order, for example after
     * sortBySubindex; column 0 returns the subindex boxed as an Integer.
     */
    public Object getValueAt(int row, int column){
        LXSubindexFields pfs = subindexFields();
        if (pfs != null){
            LXSubindexField pf = (LXSubindexField)pfs.fields().elementAt(row);
            switch(column){
                case 0: return pf.subindex();
                case 1: return pf.abbreviation();
                case 2: return pf.humanKey();
                case 3: return pf.attribute_names;
            }
        }
        return null;
    }
    
    /**
     * Column 3 and rows with subindex above 1000 report editable; setValueAt stores columns 1 to
     * 3, and an edit of the subindex column is dropped.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex){
        if (columnIndex==3){
            return true; // the attributes column is always editable
        }
        LXSubindexFields pfs = subindexFields();
        if (pfs != null){
            LXSubindexField pf = (LXSubindexField)pfs.fields().elementAt(rowIndex);
            if (pf.subindex()>1000){
                return true;   // customs above 1000 are editable
            }
        }
        return false;
    }
    
    /**
     * Column 0 and unknown columns change nothing and do not flag a save. aValue is converted with
     * toString(), so it must be non-null, and _frame must be set for a stored edit.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex){
        LXSubindexFields pfs = subindexFields();
        if (pfs != null){
            LXPropertyField pf = pfs.fields().elementAt(rowIndex);
            switch(columnIndex){
                case 1: ((LXSubindexField)pf).setAbbreviation(aValue.toString()); _frame.setWantsSave(true); break;
                case 2: pf.setHumanKey(aValue.toString()); _frame.setWantsSave(true); break;
                case 3: ((LXSubindexField)pf).attribute_names = aValue.toString(); _frame.setWantsSave(true); break;
            }
        }
    }
    
    /**
     * Header order matches the column numbers used in getValueAt and setValueAt.
     */
    public String getColumnName(int column){
        switch(column){
            case 0: return ".";
            case 1: return "Abbr.";
            case 2: return "Name";
            case 3: return "Attribute(s)";
        }
        return null;
    }

    /**
     * Receives setWantsSave(true) after every stored edit.
     */
    JLXFrame _frame;
    LXSubindexFields _subindexFields;
    
}
