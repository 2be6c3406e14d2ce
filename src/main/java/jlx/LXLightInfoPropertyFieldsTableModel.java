/*
 * Table model that lets the user edit info property fields, one row per field and six columns:
 * name, category, report flag, inner flag, angle and distance. Each edit writes straight to the
 * field and marks the frame as needing a save. Columns 2 and 3 are declared Boolean so they show
 * as checkboxes. Angle and distance are shown as text and parsed back to floats on edit. With no
 * fields set, the table has no rows.
 */
package jlx;

import ALVIDOR.XMLObject;

public class LXLightInfoPropertyFieldsTableModel extends LXPropertyFieldsTableModel {

	/**
	 * Frame that is told through setWantsSave after every edit.
	 */
	JLXFrame _frame;
	LXInfoPropertyFields _propertyFields;

	public LXLightInfoPropertyFieldsTableModel(LXInfoPropertyFields pfs, JLXFrame f) {
		super();
		setPropertyFields(pfs);
		_frame = f;
	}

	public int getRowCount() {
		LXInfoPropertyFields pfs = (LXInfoPropertyFields) propertyFields();
		if (pfs != null)
			return pfs.fields().size();
		else
			return 0;
	}

	public int getColumnCount() {
		return 6;
	}

	public Object getValueAt(int row, int column) {
		LXInfoPropertyFields pfs = (LXInfoPropertyFields) propertyFields();
		if (pfs != null) {
			// The row index is the field's position in the fields vector.
			LXInfoPropertyField pf = (LXInfoPropertyField) pfs.fields().elementAt(row);
			switch (column) {
			case 0:
				return pf.humanKey();
			case 1:
				return pf.categoryString();
			case 2:
				return pf.reportable();
			case 3:
				return pf.inner();
			case 4:
				// Shown as a string, so setValueAt receives a String for columns 4 and 5 and must
				// parse it.
				return Float.toString(pf.angle());
			case 5:
				return Float.toString(pf.distance());
			}
		}
		return null;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		LXInfoPropertyFields pfs = (LXInfoPropertyFields) propertyFields();
		if (pfs != null) {
			LXInfoPropertyField pf = (LXInfoPropertyField) pfs.fields().elementAt(rowIndex);
			switch (columnIndex) {
			case 0:
				pf.setHumanKey(aValue.toString());
				_frame.setWantsSave(true);
				break;
			case 1:
				pf.setCategoryByString(aValue.toString());
				_frame.setWantsSave(true);
				break;
			case 2:
				// The cast relies on getColumnClass declaring Boolean for this column, so the
				// editor hands back a Boolean.
				pf.setReportable((Boolean) aValue);
				_frame.setWantsSave(true);
				break;
			case 3:
				pf.setInner((Boolean) aValue);
				_frame.setWantsSave(true);
				break;
			case 4:
				pf.setAngle(XMLObject.safeParseFloat((String) aValue));
				_frame.setWantsSave(true);
				break;
			case 5:
				pf.setDistance(XMLObject.safeParseFloat((String) aValue));
				_frame.setWantsSave(true);
				break;
			}
		}
	}

	public Class<?> getColumnClass(int column) {
		if (column == 2)
			return Boolean.class;
		else if (column == 3)
			return Boolean.class;
		else
			return super.getColumnClass(column);
	}

	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return "Name";
		case 1:
			return "Category";
		case 2:
			return "Report";
		case 3:
			return "Inner";
		case 4:
			return "Angle";
		case 5:
			return "Distance";
		}
		// Any column outside 0 to 5 has no name.
		return null;
	}

}
