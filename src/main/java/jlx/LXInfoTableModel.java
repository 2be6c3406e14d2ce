/*
 * Table model for the inspector's info properties, one row per property and three columns:
 * readable key, value, and a flag for whether the property has a text field. Value edits are
 * written back through the selection manager and the report tab is reloaded. Flag edits add or
 * remove that key's info text field and then signal a selection change.
 */
package jlx;

import javax.swing.table.AbstractTableModel;

/**
    The LXInfoTableModel provides the table model presenting
    the info properties of the selection.
    */
   public class LXInfoTableModel extends AbstractTableModel {
    
    LXSelectionInfoProperties _properties;
    LXInspectorPanel _clouseau;
    
    public LXInfoTableModel(LXSelectionInfoProperties sips,LXInspectorPanel clouseau) {
        _properties = sips;
        _clouseau = clouseau;
    }
    
    LXSelectionInfoProperties properties() {
        return _properties;
    }
    
    LXInspectorPanel inspector() {
        return _clouseau;
    }
    
    LXSelectionManager selectionManager() {
            return inspector().selectionManager();
    }
    
	@Override
	public int getRowCount() {
		// Rows are indexes into the properties collection, read back through propertyAtIndex.
		return properties().properties().size();
	}
	
    @Override
    public int getColumnCount() {
        return 3;
    }

        @Override
        public Class<?> getColumnClass(int column){
            // Declaring column 2 as Boolean lets JTable draw and edit it as a checkbox, which is
            // why setValueAt can cast its value to Boolean.
            if (column ==  2) {
                return Boolean.class;
            } else {
                return String.class;
            }
        }

    @Override
    public Object getValueAt(int row, int column) {
        LXSelectionInfoProperty csp = (LXSelectionInfoProperty)properties().propertyAtIndex(row);
        if (csp != null) {
            if (column == 0) {
                return csp.humanKeyForTable(_clouseau.document().databaseManager());
            } else if (column == 1) {
                return csp.value();
            } else  {
                return csp.hasTextField();
            }
        } else {
            // An empty row still returns false for the Boolean column and an empty string
            // elsewhere, so the values match getColumnClass.
            if (column > 1) {return false;}
            return "";
        }
    }

    @Override
    public String getColumnName(int column) {
        return "";
    }
    
    // every cell except those of the key column is editable
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 0) return false;
        return true;
    }
    
    // if the set value is a color, it is matched against the document's color library
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
         if (columnIndex == 1) { 
            LXSelectionInfoProperty sp = (LXSelectionInfoProperty)properties().propertyAtIndex(rowIndex);
                // The typed text is stored as is unless the key is color and the finder returns an
                // entry, in which case that entry's name is stored instead.
                String setValue = aValue.toString();
                if (sp.key().equals("color")) {
                    LXColorEntryFinder cef = new LXColorEntryFinder();
                    LXColorLibrary docLibrary = inspector().document().key().colors();
                    // look up a matching color entry in the document's library
                    LXColorEntry fe = cef.findColorEntryWithString((String)aValue,
                                docLibrary.entries(),inspector().frame());
                    if (fe != null) {
                        setValue = fe.name();
                    }
                }
                // The value is set on the row's property first, so the selection manager applies
                // the new value and the report tab shows it.
                sp.setValue(setValue);
                selectionManager().setWithInfoProperty(sp);
                _clouseau.frame().reloadReportTab();
            } else if (columnIndex == 2) { // toggle text access controls
                LXSelectionInfoProperty sp = (LXSelectionInfoProperty)properties().propertyAtIndex(rowIndex);
                if (((Boolean)aValue).booleanValue() == true) {
                    selectionManager().addInfoTextFieldForKey(sp.key());
                } else {
                    selectionManager().removeInfoTextFieldForKey(sp.key());
                }  
                // After a text field is added or removed, the selection change is signalled so the
                // display picks it up.
                selectionManager().selectionChange();
            }
    }

    public String keyForRow(int row) {
        LXSelectionInfoProperty csp = (LXSelectionInfoProperty)properties().propertyAtIndex(row);
        // Null tells the caller there is no property at this row.
        if (csp != null) return csp.key();
        return null;
    }
    
  	public String propertyForRow(int row) {
        LXSelectionInfoProperty csp = (LXSelectionInfoProperty)properties().propertyAtIndex(row);
        if (csp != null) return csp.value();
        return null;
    }
  	
  	public void setPropertyForRow(String pstr,int row) {
  		// Routing through column 1 means callers get the same color matching, selection update and
  		// report reload as an edit typed in the table.
  		setValueAt(pstr,row,1);
  	}
                    
}
