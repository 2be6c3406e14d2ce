/*
 * Swing table model that shows a position's info property fields as five editable columns: name,
 * category, inner flag, angle and distance. Rows map one to one onto the entries of the fields
 * vector. Each edit writes through to the field and marks the owning frame as needing a save.
 */
package jlx;

import ALVIDOR.XMLObject;

public class LXPositionInfoPropertyFieldsTableModel extends LXPropertyFieldsTableModel
{
    JLXFrame _frame;
    LXInfoPropertyFields _propertyFields;
    
    public LXPositionInfoPropertyFieldsTableModel(LXInfoPropertyFields pfs, JLXFrame frame)
    {
        super();
        setPropertyFields(pfs);
        _frame = frame;
    }
    
    /**
     * Zero rows when no property fields are set, so an empty table is shown.
     */
    public int getRowCount()
    {
        LXInfoPropertyFields pfs = (LXInfoPropertyFields)propertyFields();
        if(pfs != null){
            return(pfs.fields().size());
        }
	else{
	    return(0);
	}
    }
    
    public int getColumnCount()
    {
        return(5);
    }
    
    public Object getValueAt(int row, int column)
    {
        LXInfoPropertyFields pfs = (LXInfoPropertyFields)propertyFields();
        if(pfs != null){
            LXInfoPropertyField pf = (LXInfoPropertyField)pfs.fields().elementAt(row);
            switch(column) {
                case 0: return(pf.humanKey());
                case 1: return(pf.categoryString());
                case 2: return(pf.inner());
                case 3: return(Float.toString(pf.angle()));
                case 4: return(Float.toString(pf.distance()));
            }
        }
        return(null);
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return(true);
    }
    
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        LXInfoPropertyFields pfs = (LXInfoPropertyFields)propertyFields();
        if(pfs != null){
            LXInfoPropertyField pf = (LXInfoPropertyField)pfs.fields().elementAt(rowIndex);
            switch(columnIndex) {
                case 0:
                    pf.setHumanKey(aValue.toString());
                    _frame.setWantsSave(true);
                    break;
                case 1:
                    pf.setCategoryByString(aValue.toString());
                    _frame.setWantsSave(true);
                    break;
                case 2:
                    // Column 2 is declared Boolean in getColumnClass, so the table edits it with a
                    // checkbox and hands back a Boolean here.
                    pf.setInner(((Boolean)aValue).booleanValue());
                    _frame.setWantsSave(true);
                    break;
                case 3:
                    // Angle and distance are edited as text and parsed with safeParseFloat before
                    // being stored.
                    pf.setAngle(XMLObject.safeParseFloat((String)aValue));
                    _frame.setWantsSave(true);
                    break;
                case 4:
                    pf.setDistance(XMLObject.safeParseFloat((String)aValue));
                    _frame.setWantsSave(true);
                    break;
            }
        }
    }
    
    public Class<?> getColumnClass(int column)
    {
        // Only the inner column gets a Boolean class; the rest fall back to the parent's class.
        if(column == 2) {
            return(Boolean.class);
        }
        else {
            return(super.getColumnClass(column));
        }
    }
    
    public String getColumnName(int column)
    {
        switch(column) {
            case 0: return("Name");
            case 1: return("Category");
            case 2: return("Inner");
            case 3: return("Angle");
            case 4: return("Distance");
        }
        return(null);
    }
}
