/*
 * Editable two-column table over property fields: column 0 is the display name and column 1 a
 * reportable flag. Declaring Boolean as column 1's class makes the table show it as a checkbox.
 * Every accepted edit marks the frame as needing a save.
 */
package jlx;

public class LXKeyPropertyFieldsTableModel extends LXPropertyFieldsTableModel {

	JLXFrame _frame;
	LXPropertyFields _propertyFields;

	public LXKeyPropertyFieldsTableModel(LXPropertyFields pfs, JLXFrame f){ setPropertyFields(pfs); _frame = f;}

	public int getRowCount() {
		LXPropertyFields pfs = propertyFields();
		if (pfs != null) return pfs.fields().size();
		else return 0;
	}

	public int getColumnCount() { return 2; }

	public Object getValueAt(int row, int column) {
		LXPropertyFields pfs = propertyFields();
		if (pfs != null) {
			LXPropertyField pf = pfs.fields().elementAt(row);
			switch (column) {
			case 0: return pf.humanKey();
			case 1: return pf.reportable();
			default:
				return null;
			}
		}
		else return null;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) { return true; }

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		LXPropertyFields pfs = propertyFields();
		if (pfs != null) {
			LXPropertyField pf = pfs.fields().elementAt(rowIndex);
			switch (columnIndex) {
			case 0:
				// property name
				pf.setHumanKey( aValue.toString());
				_frame.setWantsSave(true);
				break;
			case 1:
				// The cast holds because the Boolean column class makes the editor return a
				// Boolean.
				pf.setReportable( (Boolean)aValue );
				_frame.setWantsSave(true);
				break;
				}
			}
		}

	public Class<?> getColumnClass(int column) {
        if (column == 1) {
            return Boolean.class;
        } else {
            return super.getColumnClass(column);
        }
    }

	public String getColumnName(int column) {
		switch (column) {
		case 0:	return "Name";
		case 1:	return "Report";
		}
		return null;
	}
}
