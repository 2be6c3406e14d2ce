/*
 * A two-column table model over a snapshot of a property list library's keys and values, held in
 * parallel vectors. setLibrary copies each pair at load time, so edits stay in the vectors until
 * properties() builds a new Properties from them; the library itself is not changed. Editing,
 * adding and deleting set a wasEdited flag that stays set, and callers read it to decide whether
 * to save.
 */
package jlx;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class LXPropertyListLibraryTableModel extends AbstractTableModel
{
  /**
   * keys and values are parallel: row i is keys[i] and values[i], and every insert, remove and set
   * uses the same index in both.
   */
  Vector<Object> keys = new Vector<Object>();
  Vector<Object> values = new Vector<Object>();
  boolean _wasEdited = false;
  /**
   * Controls isCellEditable, addEntry and deleteEntry; setValueAt does not check it.
   */
  boolean editable = false;

  public LXPropertyListLibraryTableModel() {}

  public LXPropertyListLibraryTableModel(LXPropertyListLibrary lxpll, boolean editable)
    {
      setLibrary(lxpll);
      setEditable(editable);
    }

  /**
   * Rows are put in order, so if two rows share a key the later row's value wins and the result
   * has fewer entries than rows.
   */
  public Properties properties()
    {
      Properties rps = new Properties();

      int kc = keys.size();
      if (kc > 0)
	{
	  for (int ki = 0; ki < kc; ki++)
	    {
	      rps.put(keys.elementAt(ki), values.elementAt(ki));
	    }
    
	  return rps;
	}

      return rps;
    }

  public void setLibrary(LXPropertyListLibrary lxpll)
    {
      keys = new Vector<Object>();
      values = new Vector<Object>();
      
      // Row order follows the Hashtable's key enumeration rather than the order of the source
      // text.
      for (Enumeration<Object> ken = lxpll.properties().keys(); ken.hasMoreElements();)
	{
	  Object k = ken.nextElement();
	  keys.add(k);
	  values.add(lxpll.properties().get(k));
	}
      
      // Loading does not set _wasEdited, so a fresh model reports no edits.
      fireTableDataChanged();
    }

    public boolean editable()
    {
    	return editable;
    }
    
    public void setEditable(boolean e)
    {
      editable = e;
    }
    
  public int getRowCount()
    {
      return keys.size();
    }

  public int getColumnCount()
    {
      return 2;
    }

  public Object getValueAt(int row, int column)
    {
      switch (column)
	{
	case 0:
	  return keys.elementAt(row);
	case 1:
	  return values.elementAt(row);
	}
      return null;
    }
  
  public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      return editable;
    }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
      switch (columnIndex)
	{
	case 0:
	  // A key may be renamed to one used by another row; properties() then keeps the later row.
	  keys.setElementAt(aValue, rowIndex);
	  _wasEdited = true;
	  break;
	case 1:
	  values.setElementAt(aValue, rowIndex);
	  _wasEdited = true;
	  break;
	}
    }


  public String getColumnName(int column)
    {
      switch (column)
	{
	case 0:
	  return "Item";
	case 1:
	  return "Value";
	default:
	  return null;
	}
    }
  
  /**
   * Adds a placeholder "item"/"value" row at index, with the same index rules as the method below.
   */
  public void addEntry(int index)
    {
      addEntry(index, "item", "value");
    }

  public void addEntry(int index, String key, String value)
    {
      if (editable())
	{
	  // A negative index appends. Otherwise insertElementAt places the row at index and throws
	  // ArrayIndexOutOfBoundsException if index is greater than the size.
	  if (index < 0)
	    {
	      keys.add(key);
	      values.add(value);
	    }
	  else
	    {
	      keys.insertElementAt(key, index);
	      values.insertElementAt(value, index);
	    }
	  fireTableDataChanged();
	  _wasEdited = true;
	}
    }

  public void deleteEntry(int index)
    {
      if (editable())
	{
	  // A negative index (no selection) is ignored, and a non-editable model ignores every add and
	  // delete.
	  if (index >= 0)
	    {
	      keys.removeElementAt(index);
	      values.removeElementAt(index);
	      fireTableDataChanged();
	      _wasEdited = true;
	    }
	}
    }

  public boolean wasEdited()
    {
      return _wasEdited;
    }

}
