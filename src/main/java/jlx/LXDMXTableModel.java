package jlx;

import javax.swing.table.AbstractTableModel;

import velvedex.LXSubchannel;

/**
 * Two columns of a channel's defined values: the level (percent when level_display_mode is 0, hex
 * "Hxx" when it is 1) and the value. Editing is gated on the licensed features, as in the other
 * tables of the fixture profile dialog.
 */
public class LXDMXTableModel extends AbstractTableModel
{
	LXDMXTable _table;
	/**
	 * Only the value 1 selects hex; any other value shows percent.
	 */
	int level_display_mode = 0;

	public LXDMXTableModel()
	{
		super();
	}

	public LXDMXTable dmxTable() { return _table; }

	public void setDMXTable(LXDMXTable t)
	{
		_table = t;
		// This does a full refresh because the number of rows may change.
		fireTableDataChanged();
	}

	public int getRowCount()
	{
		return (_table != null) ? _table.numberOfDMXEntries() : 0;
	}

	public int getColumnCount() { return 2; }

	public Object getValueAt(int row, int column)
	{
		if (_table != null)
		{
			LXDMXTableEntry te = _table.dmxTableEntryAtIndex(row);
			if (column == 0) return LXSubchannel.stringWithLevel(te.level(), level_display_mode == 1);
			return te.value();
		}
		return null;
	}

	/**
	 * The gate applies to every cell in both columns.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) { return JLXFrame.hasFeatures(); }

	/** A level accepts percent ("50") or hex ("H80"). */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// With no table set, the edit is dropped.
		if (_table != null)
		{
			LXDMXTableEntry te = _table.dmxTableEntryAtIndex(rowIndex);
			// Column 0 is the level and any other column is the value; aValue must not be null.
			if (columnIndex == 0)
				te.setLevel(CTStringUtil.decodeLevelString(aValue.toString()));
			else
				te.setValue(aValue.toString());
		}
	}

	public String getColumnName(int column)
	{
		return (column == 0) ? "Level" : "Value";
	}
}
