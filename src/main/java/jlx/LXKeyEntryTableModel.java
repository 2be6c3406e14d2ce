/*
 * Table model showing one key entry as two columns, property names and values, with one row per
 * key field of the entry's kind in that order. Column 0 is the database manager's human-readable
 * name for the field, and column 1 is the stored value. Edits to column 1 go through
 * setObjectForKey so conversions apply, and only after the frame's feature check passes.
 */
package jlx;

import java.util.UUID;

import javax.swing.table.AbstractTableModel;

public class LXKeyEntryTableModel extends AbstractTableModel {

	LXKeyEntry _keyentry;

	public LXKeyEntry keyEntry() { return _keyentry; }
	public void setKeyEntry(LXKeyEntry ke) {
		_keyentry = ke;
		fireTableDataChanged();
	}

	public int getRowCount() {
		LXKeyEntry ke = keyEntry();
		if (ke != null) {
			// Rows come from the kind's key fields rather than the dictionary, so a field absent
			// from the dictionary shows a null value.
			return ke.kind().keyFields().size();
		} else {
			return 0;
			}
	}

	public int getColumnCount() { return 2; }

	public Object getValueAt(int row, int column) {
		LXKeyEntry ke = keyEntry();
		if (ke != null) {
			String key = ke.kind().keyFields().elementAt(row);
			if (column == 1) {
				// Weight is parsed to a float and reformatted by the owning document, so the key's
				// owner must be an LXDocument.
				if (key.equals("wt")) {
					float w = LXDocument.weightWithString((String)ke.objectForKey(key));
					return ((LXDocument) ke.owner().owner()).weightString(w);
					}
				else {
					return ke.objectForKey(key);
					}
				}
			else {
				return ke.owner().databaseManager().humanKeyForKeyFieldKey(key);
					}
			}
		return null;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) { return JLXFrame.hasFeatures(); }

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		LXKeyEntry ke = keyEntry();
		if (ke != null) {
			// The feature check runs before any change, and edits to column 0 are ignored.
			if (ke.owner().owner().frame().checkForFeaturesAndNotify(JLXFrame.masterFrame, 0) ) {
				String key = ke.kind().keyFields().elementAt(rowIndex);
				if (columnIndex == 1) {
					// check for special entries handled by LXKeyEntry
					if (key.equals("id")) {
						// generate a random UUID if an empty string is provided
						if (CTStringUtil.isEmptyString((String) aValue)) {
							ke.setObjectForKey( UUID.randomUUID().toString(), key);
						} else {
							ke.setObjectForKey(aValue, key);
						}
					} else {
						// offsets are entered in world units and stored as ruler strings
						Object value = aValue;
						// Offsets are parsed with their units by the world space and stored in its
						// ruler format.
						if ((key.equals("d_adj_z")) || (key.equals("d_adj_x")) || (key.equals("d_adj_y"))) {
							LXDocumentWorldSpace w = ke.owner().owner().world();
							value = w.rulerStringFromFloat( w.floatWithUnitsString((String)aValue) );
						}
						ke.setObjectForKey(value, key);
					}
				}
			}
		}
	}

	public String getColumnName(int column) {
		switch (column) {
		case 0:	return "Property";
		case 1:	return "Value";
		}
		return null;
	}

	/**
	 * Throws when no entry has been set, unlike the other accessors.
	 */
	public String keyForRow(int row) {
		return keyEntry().kind().keyFields().elementAt(row);
	}

}
