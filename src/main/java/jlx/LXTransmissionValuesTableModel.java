/*
 * Shows a color entry's transmission values as a two-column table. Column 0 holds the wavelength
 * for each row and is never editable. Column 1 holds the stored value and is editable only while
 * the editable flag is set. With no entry, the table has zero rows and cells read as null.
 */
package jlx;

import javax.swing.table.AbstractTableModel;

public class LXTransmissionValuesTableModel extends AbstractTableModel {
	LXColorEntry colorEntry;
	boolean editable = false;


public LXTransmissionValuesTableModel(LXColorEntry lxce) {
	super();

	setColorEntry(lxce);
}

public LXTransmissionValuesTableModel() {
	super();
}

public LXColorEntry colorEntry() { return colorEntry; }
/**
 * Firing a data-changed event makes attached tables reload their rows for the new entry.
 */
public void setColorEntry(LXColorEntry lxce) { 
	colorEntry = lxce;

	fireTableDataChanged();
}

public boolean editable() { return editable; }
/**
 * No event is fired here; the new setting takes effect the next time isCellEditable is asked.
 */
public void setEditable(boolean e) { editable = e; }

public int getRowCount() {
	LXColorEntry lxce = colorEntry();

	if (lxce != null) return lxce.transmissionValues().size();

	return 0;
}
public int getColumnCount() {
	return 2;
}
public Object getValueAt(int row, int column) {
	LXColorEntry lxce = colorEntry();

	if (lxce != null) {
		switch(column) {
		case 0:
			return lxce.transmissionWavelengthForIndex(row);
		case 1:
			return lxce.transmissionValues().elementAt(row);
		}
	}

	return null;
}

public boolean isCellEditable(int rowIndex, int columnIndex) {
	if (columnIndex == 0)  {
		return false;
	}

	return editable;
}

/**
 * Writes to column 0, or while there is no entry, are dropped. No table event is fired after a
 * write.
 */
public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	if (columnIndex == 1) {
		LXColorEntry lxce = colorEntry();
		if (lxce != null) {
			lxce.setTransmissionValueAtIndex(aValue, rowIndex);
		}
	}
}

public String getColumnName(int column) {
	switch(column) {
	case 0:
		return "NM";
	case 1:
		return "% transmission";
	}

	return null;
}

}
