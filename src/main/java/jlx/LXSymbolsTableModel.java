/*
 * Presents a key's entries as a one-column read-only table, one row per entry showing its name and
 * fname, and reorders entries on request. A null key yields zero rows. Moving a row edits the
 * key's entry list in place and then notifies the owning panel.
 */
package jlx;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class LXSymbolsTableModel extends AbstractTableModel 
{
	LXKey _key;
	LXSymbolsPanel _owner;
	
	public LXSymbolsTableModel(LXSymbolsPanel sp)
	{
		_owner = sp;
	}

	/**
	 * Models built this way have no owner panel, and moveRowToRow needs one to report the change.
	 */
	public LXSymbolsTableModel(LXKey key)
	{
		setKey(key);
	}
	
	public LXKey key()									{ return _key; }
	public void setKey(LXKey key)						{ _key = key; fireTableDataChanged(); }
	
	public int getRowCount() 
	{
		LXKey key = key();
		if (key != null) return key.entries().size();
		return 0; 
	}

	public int getColumnCount() 
	{
		return 1; 
	}

	public Object getValueAt(int row,int column) 
	{ 
		LXKey key = key();
		if (key != null) 
		{
			switch (column)
			{
				case 0:
					// Values are joined by string concatenation, so a missing value shows as
					// "null".
					return key.entryAtIndex(row).objectForKey("name") + ", " + 
								key.entryAtIndex(row).objectForKey("fname");
			}
		}
		
		return null; 
	}
	
    public boolean isCellEditable(int rowIndex,int columnIndex) 
	{
        return false;
    }

    public void setValueAt(Object aValue,int rowIndex,int columnIndex) 
	{
		switch (columnIndex)
		{
			case 1:
				key();
				break;
		}
    }
	
    public String getColumnName(int column) 
	{
        switch (column)
		{
			case 0:
				return "Type";
		}   
		
		return null;
    }
	
	public void moveRowToRow(int rowStart,int rowEnd)
	{
		// The drop row is an insertion point counted before removal; moving down, the removal
		// shifts later rows up by one, so row 1 dropped at 4 lands at index 3, while row 3 dropped
		// at 0 lands at 0.
		int targetIndex = rowEnd;
		if (rowStart < rowEnd) --targetIndex;
		
		LXKeyEntry entry = key().entries().elementAt(rowStart);
		key().entries().removeElementAt(rowStart);
		key().entries().insertElementAt(entry,targetIndex);
		
		_owner.keyHasChanged(key());
	}
}
