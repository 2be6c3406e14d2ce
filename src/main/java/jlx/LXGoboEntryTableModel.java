/*
 * Presents one gobo entry's properties as a two-column Swing table of label and value. Rows are
 * laid out in a fixed key order, name through image file, with absent keys skipped. Label and
 * value lookups walk that order in step, so row `n` in both columns refers to the same key. When
 * `editable` is on, edits to the value column go straight into the entry's property table and flag
 * the frame as needing a save.
 */
package jlx;

import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

public class LXGoboEntryTableModel extends AbstractTableModel
{
	LXGoboEntry entry;
	/**
	 * Only column 1 follows this flag, and it starts off.
	 */
	boolean editable=false;
	/**
	 * Set only by the frame constructor, and used by `setValueAt`.
	 */
	JLXFrame _frame;
	
	public LXGoboEntryTableModel(JLXFrame f)
	{ 
		super(); 
		_frame=f; 
	}
	public LXGoboEntryTableModel(LXGoboEntry e)
	{
		super();
		setGoboEntry(e);
	}
	
	public LXGoboEntry goboEntry() { return entry; } 
	/**
	 * Notifies listeners so the table reloads rows for the new entry, which may be null.
	 */
	public void setGoboEntry(LXGoboEntry e) { entry=e; fireTableDataChanged(); }

	public String getValueForKey(String k)
	{
		if(entry!=null)
			return entry.properties().get(k);
		else
			return null;
	}
	
	public boolean editable() { return editable; }
	public void setEditable(boolean e) { editable=e; }

	/**
	 * The count is every property, including keys outside the fixed order. Rows past those keys
	 * get "" from both lookups.
	 */
	public int getRowCount()
	{
		LXGoboEntry e=goboEntry();
		if(e!=null)
			return e.properties().size();
		else
			return 0;
	}
	public int getColumnCount() { return 2; }

	/**
	 * Unknown keys, including "", get an empty label.
	 */
	static public String humanKeyForGoboPropertyKey(String key)
	{
		if(key.equals(LXGoboEntry.LXGOBO_NAME)) return "Name:";
		else if(key.equals(LXGoboEntry.LXGOBO_DESCRIPTION)) return "Description:";
		else if(key.equals(LXGoboEntry.LXGOBO_CATEGORY)) return "Category:";
		else if(key.equals(LXGoboEntry.LXGOBO_MFG)) return "Mfg:";
		else if(key.equals(LXGoboEntry.LXGOBO_SKU)) return "#:";
		else if(key.equals(LXGoboEntry.LXGOBO_IMAGE_FILE)) return "Image:";
		else if(key.equals(LXGoboEntry.LXGOBO_HAVE)) return "Have:";
		else return "";
	}

	/**
	 * Counts only keys present in the entry. For a default entry, row 2 is `gtype`, because name
	 * and description come first. `getValueForRow` must keep this same order.
	 */
	public String getKeyForRow(int row)
	{
		if(entry!=null)
		{
			Hashtable<String, String> ep=goboEntry().properties();
			int ri=0;
			if(ep.get(LXGoboEntry.LXGOBO_NAME)!=null) { if(row==ri) return LXGoboEntry.LXGOBO_NAME; ri++; }
			if(ep.get(LXGoboEntry.LXGOBO_DESCRIPTION)!=null) { if(row==ri) return LXGoboEntry.LXGOBO_DESCRIPTION; ri++; }
			if(ep.get(LXGoboEntry.LXGOBO_CATEGORY)!=null) { if(row==ri) return LXGoboEntry.LXGOBO_CATEGORY; ri++; }
			if(ep.get(LXGoboEntry.LXGOBO_MFG)!=null) { if(row==ri) return LXGoboEntry.LXGOBO_MFG; ri++; }
			if(ep.get(LXGoboEntry.LXGOBO_SKU)!=null) { if(row==ri) return LXGoboEntry.LXGOBO_SKU; ri++; }
			if(ep.get(LXGoboEntry.LXGOBO_HAVE)!=null) { if(row==ri) return LXGoboEntry.LXGOBO_HAVE; ri++; }
			if(ep.get(LXGoboEntry.LXGOBO_IMAGE_FILE)!=null) { if(row==ri) return LXGoboEntry.LXGOBO_IMAGE_FILE; }
		}
		return "";
	}
	public String getValueForRow(int row)
	{
		if(entry!=null)
		{
			Hashtable<String, String> ep=goboEntry().properties();
			int ri=0;
			if(ep.get(LXGoboEntry.LXGOBO_NAME)!=null) { if(row==ri) return getValueForKey(LXGoboEntry.LXGOBO_NAME); ri++; }
			if(ep.get(LXGoboEntry.LXGOBO_DESCRIPTION)!=null) { if(row==ri) return getValueForKey(LXGoboEntry.LXGOBO_DESCRIPTION); ri++; }
			if(ep.get(LXGoboEntry.LXGOBO_CATEGORY)!=null) { if(row==ri) return getValueForKey(LXGoboEntry.LXGOBO_CATEGORY); ri++; }
			if(ep.get(LXGoboEntry.LXGOBO_MFG)!=null) { if(row==ri) return getValueForKey(LXGoboEntry.LXGOBO_MFG); ri++; }
			if(ep.get(LXGoboEntry.LXGOBO_SKU)!=null) { if(row==ri) return getValueForKey(LXGoboEntry.LXGOBO_SKU); ri++; }
			if(ep.get(LXGoboEntry.LXGOBO_HAVE)!=null) { if(row==ri) return getValueForKey(LXGoboEntry.LXGOBO_HAVE); ri++; }
			if(ep.get(LXGoboEntry.LXGOBO_IMAGE_FILE)!=null) { if(row==ri) return getValueForKey(LXGoboEntry.LXGOBO_IMAGE_FILE); }
		}
		return "";
	}

	/**
	 * Column 0 shows the human label for the row's key, and column 1 shows its value.
	 */
	public Object getValueAt(int row,int column)
	{
		switch(column)
		{
		case 0: return humanKeyForGoboPropertyKey(getKeyForRow(row));
		case 1: return getValueForRow(row);
		}
		return "";
	}
	public boolean isCellEditable(int rowIndex,int columnIndex)
	{
		if(columnIndex==1) return editable;
		return false;
	}
	/**
	 * Stores the edited text under the row's key, then marks the frame as changed.
	 */
	public void setValueAt(Object aValue,int rowIndex,int columnIndex)
	{
		LXGoboEntry e=goboEntry();
		if(e!=null && columnIndex==1)
		{ 
			e.properties().put(getKeyForRow(rowIndex),(String)aValue); 
			_frame.setWantsSave(true);
		}
	}
	public String getColumnName(int column)
	{
		switch(column)
		{
		case 0: return "Property";
		case 1: return "Value";
		}
		return null;
	}	
}
